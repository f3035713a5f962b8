/*
 * Applies the select-all checkbox to every cart row by setting each entry of selectedFlags to 1 or
 * 0, then recomputes the total and redraws the list.
 */
package com.oblerix.app_android.view.activity;

import android.widget.CompoundButton;

class CartCheckAllListener implements CompoundButton.OnCheckedChangeListener {
	
	final BLShopCartActivity activity;
	
	CartCheckAllListener(BLShopCartActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// While ignoreCheckChange is set, the bulk update is skipped. The flag is cleared below in
		// both branches, so it suppresses at most this one callback.
		if (!activity.ignoreCheckChange) {
			for (int i = 0; i < activity.cartItems.size(); i++) {

				if (isChecked) {
					activity.selectedFlags[i] = 1;
				} else {
					activity.selectedFlags[i] = 0;
				}
			}
			activity.updateTotal();
			activity.adapter.notifyDataSetChanged();
		}
		activity.ignoreCheckChange = false;
	}

}
