/*
 * Fetches the shopping cart on the thread it runs on, then signals the activity's handler with
 * message 2.
 */
package com.oblerix.app_android.view.activity;

class ShopDetailRunnable implements Runnable {
	final BLShopDetailActivity activity;
	ShopDetailRunnable(BLShopDetailActivity detailActivity)
	{
		activity = detailActivity;
	}
	@Override
	public void run() {
		activity.fetchShoppingCart();
		activity.handler.sendEmptyMessage(2);	
	}

}
