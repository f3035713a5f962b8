/*
 * An image of the detail page's carousel. Each string field starts empty, and owner holds the
 * creating activity.
 */
package com.oblerix.app_android.view.activity;

// 商品详情页轮播的图片
class GoodImage {

	final BLShopDetailActivity owner;

	GoodImage(BLShopDetailActivity owner) {
		this.owner = owner;
		goodId = "";
		imageId = "";
		imageUrl = "";
		reserve = "";
		state = "";
		time = "";
		type = "";
	}

	String goodId;
	String imageId;
	String imageUrl;
	String reserve;
	String state;
	String time;
	String type;

}
