/*
 * Reloads the cart off the UI thread. Message 1 is sent only after loadCart returns, so
 * CartHandler rebuilds the list from fresh data.
 */
package com.oblerix.app_android.view.activity;

class CartReloadRunnable implements Runnable {
	
	final BLShopCartActivity activity;
	
	CartReloadRunnable(BLShopCartActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public void run() {
		activity.loadCart();
		activity.handler.sendEmptyMessage(1);
	}

}
