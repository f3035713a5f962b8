package com.oblerix.app_android.view.activity;

class ShopLoadRunnable implements Runnable {
	
	final BLShopActivity activity;
	
	ShopLoadRunnable(BLShopActivity activity) {
		this.activity= activity;
	}

	@Override
	public void run() {
		activity.loadBannerData();
		activity.loadGoodsData();
		activity.handler.sendEmptyMessage( 1 );
	}

}
