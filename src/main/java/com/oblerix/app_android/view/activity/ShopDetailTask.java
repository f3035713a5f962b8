/*
 * Adds the activity's selected item to the cart and posts the integer result to the activity's
 * handler.
 */
package com.oblerix.app_android.view.activity;

class ShopDetailTask implements Runnable {

	final BLShopDetailActivity shopDetailActivity;

	ShopDetailTask(BLShopDetailActivity blShopDetailActivity) {
		this.shopDetailActivity = blShopDetailActivity;
	}

	@Override
	public void run() {

		int result = shopDetailActivity
				.addToCart(shopDetailActivity.selectedIndex);

		// The result travels as the message's what code, with no other payload.
		shopDetailActivity.handler.sendEmptyMessage(result);

	}

}
