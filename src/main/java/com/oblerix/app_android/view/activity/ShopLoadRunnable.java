/*
 * Loads banners and then goods off the UI thread. Message 1 is sent only after both calls return.
 */
package com.oblerix.app_android.view.activity;

class ShopLoadRunnable implements Runnable {
	
	final BLShopActivity activity;
	
	ShopLoadRunnable(BLShopActivity activity) {
		this.activity= activity;
	}

	@Override
	public void run() {
		activity.loadBanners();
		activity.loadGoods();
		activity.handler.sendEmptyMessage( 1 );
	}

}
