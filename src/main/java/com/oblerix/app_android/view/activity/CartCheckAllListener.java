package com.oblerix.app_android.view.activity;

import android.widget.CompoundButton;

class CartCheckAllListener implements CompoundButton.OnCheckedChangeListener {
	
	final BLShopCartActivity activity;
	
	CartCheckAllListener(BLShopCartActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!activity.ignoreCheckChange) {
			for (int i_temp1 = 0; i_temp1 < activity.cartItems.size(); i_temp1++) {

				if (isChecked) {
					activity.selectedFlags[i_temp1] = 1;
				} else {
					activity.selectedFlags[i_temp1] = 0;
				}
			}
			activity.updateTotal();
			activity.adapter.notifyDataSetChanged();
		}
		activity.ignoreCheckChange = false;
	}

}
