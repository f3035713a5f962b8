/*
 * One model entry of the detail page, all strings, so price and originalPrice must be parsed
 * before any arithmetic. imageUrl1 to imageUrl5 and gmImageUrl to gmImageUrl3 hold image links.
 * The constructor empties every string field so none is null, and owner keeps the creating
 * BLShopDetailActivity.
 */
package com.oblerix.app_android.view.activity;

// 商品详情页的商品信息, 每个型号一条
class GoodInfo {

	final BLShopDetailActivity owner;

	GoodInfo(BLShopDetailActivity owner) {
		this.owner = owner;
		addTime = "";
		description = "";
		describeUrl = "";
		goodId = "";
		imageUrl1 = "";
		imageUrl2 = "";
		imageUrl3 = "";
		imageUrl4 = "";
		imageUrl5 = "";
		title = "";
		goodReserve = "";
		goodState = "";
		storeId = "";
		goodType = "";
		count = "";
		gmDescribe = "";
		price = "";
		gmId = "";
		gmImageUrl = "";
		gmImageUrl1 = "";
		gmImageUrl2 = "";
		gmImageUrl3 = "";
		model = "";
		gmName = "";
		originalPrice = "";
		gmReserve = "";
		gmReserve1 = "";
		gmState = "";
		gmType = "";
		param = "";
	}

	String addTime;
	String description;
	String describeUrl;
	String goodId;
	String imageUrl1;
	String imageUrl2;
	String imageUrl3;
	String imageUrl4;
	String imageUrl5;
	String title;// 商品名称
	String goodReserve;
	String goodState;
	String storeId;
	String goodType;
	String count;
	String gmDescribe;
	String price;// 卖价
	String gmId;
	String gmImageUrl;
	String gmImageUrl1;
	String gmImageUrl2;
	String gmImageUrl3;
	String model;// 型号
	String gmName;
	String originalPrice;// 原价
	String gmReserve;
	String gmReserve1;
	String gmState;
	String gmType;
	String param;

}
