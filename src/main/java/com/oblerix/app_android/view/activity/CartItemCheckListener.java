package com.oblerix.app_android.view.activity;

import android.widget.CompoundButton;

/**
 * Records one row's checkbox state in selectedFlags and recomputes the total. The tag check
 * filters out callbacks that belong to a recycled view now bound to another row.
 */
class CartItemCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final CartItemAdapter adapter;
	private final int position;
	
	CartItemCheckListener(CartItemAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int tag = ((Integer) buttonView.getTag()).intValue();
		// For example, a listener made for row 2 on a view now tagged 5 ignores the change.
		if (tag == position) {
			// ignoreCheckChange stays raised while the box is set and the total is updated, then
			// it is cleared.
			adapter.owner.ignoreCheckChange = true;
			buttonView.setChecked(isChecked);
			if (isChecked) {
				adapter.owner.selectedFlags[position] = 1;
			} else {
				adapter.owner.selectedFlags[position] = 0;
			}
			adapter.owner.updateTotal();
			adapter.owner.ignoreCheckChange = false;
		}
	}
	
}
