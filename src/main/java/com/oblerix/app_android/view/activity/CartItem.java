/*
 * Holds one cart row as plain strings, quantity and prices included, so totals need parsing by the
 * reader. The constructor sets each string to "" and selected to false, so a row that is built but
 * only partly filled still has no null fields.
 */
package com.oblerix.app_android.view.activity;

// 购物车中的一条商品
class CartItem {

	CartItem() {
		gmCount = "";
		description = "";
		gmFPrice = "";
		goodsId = "";
		gmId = "";
		imageUrl = "";
		gmImageUrl1 = "";
		gmImageUrl2 = "";
		gmImageUrl3 = "";
		type = "";
		gmName = "";
		gmPrice = "";
		gmReserve = "";
		gmReserve1 = "";
		gmState = "";
		gmType = "";
		quantity = "";
		scGmId = "";
		scId = "";
		scReserve = "";
		scReserve1 = "";
		scState = "";
		scTime = "";
		scType = "";
		scUserLoginName = "";
		remark = "";
		selected = false;
	}

	String gmCount;
	String description;
	String gmFPrice;// 卖价
	String goodsId;// gm_g_id, 用于打开商品详情
	String gmId;
	String imageUrl;
	String gmImageUrl1;
	String gmImageUrl2;
	String gmImageUrl3;
	String type;// 型号 gm_model
	String gmName;
	String gmPrice;
	String gmReserve;
	String gmReserve1;
	String gmState;
	String gmType;
	String quantity;// 购买数量 sc_count
	String scGmId;
	String scId;
	String scReserve;
	String scReserve1;
	String scState;
	String scTime;
	String scType;
	String scUserLoginName;
	String remark;
	boolean selected;// 是否选中

}
