/*
 * Reloads cart data off the UI thread, then posts message 2 to the activity's handler once loading
 * has finished.
 */
package com.oblerix.app_android.view.activity;

class ShopRefreshRunnable implements Runnable {
	
	final BLShopActivity activity;
	
	ShopRefreshRunnable(BLShopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.loadCart();
		activity.handler.sendEmptyMessage( 2 );
	}

}
