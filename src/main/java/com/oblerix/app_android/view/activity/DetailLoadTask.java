/*
 * Fetches a product's info, images, descriptions and reviews for the activity's goodId in sequence
 * on a worker thread, then posts code 1 so the handler builds the detail views from the filled
 * lists.
 */
package com.oblerix.app_android.view.activity;

class DetailLoadTask implements Runnable {
	final BLShopDetailActivity activity;

	DetailLoadTask(BLShopDetailActivity act) {
		activity = act;
	}

	@Override
	public void run() {
		activity.fetchGoodInfo(activity.goodId); // 获取商品信息
		activity.fetchGoodImages(activity.goodId); // 获取商品图片
		activity.fetchGoodDescribes(activity.goodId); // 获取商品介绍信息
		activity.fetchValuations(activity.goodId); // 获取用户评价


		activity.handler.sendEmptyMessage(1);
	}
}
