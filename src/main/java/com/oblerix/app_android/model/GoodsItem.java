/*
 * Carries one goods line as strings only, numbers included, so a reader must parse price, count,
 * totalPrice and fee itself and treat an empty string as unset. Being Serializable lets it be
 * passed between screens.
 */
package com.oblerix.app_android.model;

import java.io.Serializable;

/**
 * 要下单或支付的一件商品, 从商品详情、购物车或订单交给确认订单和支付页面
 */
public class GoodsItem implements Serializable {
	public String goodsId;// 商品型号编号 gm_id
	public String goodId;// 商品编号 g_id
	public String goodsName;
	public String description;
	public String imageUrl;
	public String type;// 型号
	public String price;// 单价
	public String count;// 购买数量
	public String remark;
	public String goodsCode;
	public String merchantId;
	public String totalPrice;
	public String fee;

	public GoodsItem() {
		goodsId = "";
		goodId = "";
		goodsName = "";
		description = "";
		imageUrl = "";
		type = "";
		price = "";
		count = "";
		remark = "";
		goodsCode = "";
		merchantId = "";
		totalPrice = "";
		fee = "";
	}
}
