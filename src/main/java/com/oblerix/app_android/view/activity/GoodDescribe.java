/*
 * The detail page's description record. Every string starts as "", and owner keeps the
 * BLShopDetailActivity that built it.
 */
package com.oblerix.app_android.view.activity;

// 商品详情页的详细介绍, 一段文字和一张图片
class GoodDescribe {

	final BLShopDetailActivity owner;

	GoodDescribe(BLShopDetailActivity owner) {
		this.owner = owner;
		text = "";
		goodId = "";
		id = "";
		imageUrl = "";
		reserve = "";
		state = "";
		time = "";
		type = "";
	}

	String text;
	String goodId;
	String id;
	String imageUrl;
	String reserve;
	String state;
	String time;
	String type;

}
