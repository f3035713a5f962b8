/*
 * A store-home goods entry kept as strings. realPrice and dummyPrice hold the two prices, and
 * goodsId, not gmId, is the id that opens the detail page. All strings start empty, and owner
 * holds the BLShopActivity.
 */
package com.oblerix.app_android.view.activity;

// 商店首页的商品条目
class GoodsItem {

	final BLShopActivity owner;

	GoodsItem(BLShopActivity owner) {
		this.owner = owner;
		description = "";
		realPrice = "";
		imageUrl = "";
		name = "";
		dummyPrice = "";
		hgDescribe = "";
		hgGmId = "";
		hgId = "";
		hgImageUrl = "";
		hgReserve = "";
		hgReserve1 = "";
		hgState = "";
		hgTime = "";
		hgType = "";
		hgUserType = "";
		goodsId = "";
		gmId = "";
	}

	String description;
	String realPrice;// 卖价
	String imageUrl;
	String name;
	String dummyPrice;// 原价
	String hgDescribe;
	String hgGmId;
	String hgId;
	String hgImageUrl;
	String hgReserve;
	String hgReserve1;
	String hgState;
	String hgTime;
	String hgType;
	String hgUserType;
	String goodsId;// g_id, 用于打开商品详情
	String gmId;

}
