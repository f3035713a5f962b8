/*
 * Closes the cart screen by finishing its activity when the back control is tapped.
 */
package com.oblerix.app_android.view.activity;

import android.view.View;

class CartBackClickListener implements View.OnClickListener {

	final BLShopCartActivity activity;
	
	CartBackClickListener(BLShopCartActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
