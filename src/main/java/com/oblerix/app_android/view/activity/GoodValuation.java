/*
 * One review on the detail page. star is a string and must be parsed before it is used as a
 * number. Up to five review images go in imageUrl1 to imageUrl5, and every string field starts as
 * "".
 */
package com.oblerix.app_android.view.activity;

// 商品详情页的一条用户评价
class GoodValuation {

	final BLShopDetailActivity owner;

	GoodValuation(BLShopDetailActivity owner) {
		this.owner = owner;
		addValuation = "";
		addValuationTime = "";
		goodId = "";
		id = "";
		imageUrl1 = "";
		imageUrl2 = "";
		imageUrl3 = "";
		imageUrl4 = "";
		imageUrl5 = "";
		reserve1 = "";
		reserve2 = "";
		star = "";
		state = "";
		time = "";
		type = "";
		content = "";
		userName = "";
		orderNum = "";
		userImageUrl = "";
	}

	String addValuation;
	String addValuationTime;
	String goodId;
	String id;
	String imageUrl1;
	String imageUrl2;
	String imageUrl3;
	String imageUrl4;
	String imageUrl5;
	String reserve1;
	String reserve2;
	String star;// 星级
	String state;
	String time;
	String type;
	String content;// 评价内容
	String userName;
	String orderNum;
	String userImageUrl;// 评论人头像

}
