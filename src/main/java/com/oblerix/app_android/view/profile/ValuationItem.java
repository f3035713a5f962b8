/*
 * Every field is a String initialised to "" at its declaration, so a row built from a reply that
 * lacks some keys still has no nulls. Amounts and counts such as orderFee, goodsPrice, buyCount
 * and totalPrice stay text and need parsing before arithmetic. valuation and level belong to the
 * detail rows and hold the rating text and level that ValuationFragment submits.
 */
package com.oblerix.app_android.view.profile;

/**
 * One order row of GetOrderRecode or GetOrderDetail; the detail rows also carry the rating
 * (valuation text and level) that ValuationFragment submits.
 */
class ValuationItem {
	public String goodsDescribe = "";
	public String goodsFPrice = "";
	public String goodsName = "";
	public String goodsPrice = "";
	public String orderBuyerId = "";
	public String orderCzCode = "";
	public String orderFee = "";
	public String orderGoodsCount = "";
	public String orderGoodsMId = "";
	public String orderId = "";
	public String orderNum = "";
	public String orderReserved01 = "";
	public String orderReserved02 = "";
	public String orderRespCode = "";
	public String orderSellerId = "";
	public String orderSettDate = "";
	public String state = "";
	public String orderSystemSsn = "";
	public String orderTime = "";
	public String orderType = "";
	public String payBuyerEmail = "";
	public String payBuyerId = "";
	public String payDiscount = "";
	public String payGmtCreate = "";
	public String payGmtPayment = "";
	public String payGmtRefund = "";
	public String payIsTotalFeeAdjust = "";
	public String payNotifyId = "";
	public String payNotifyTime = "";
	public String payNotifyType = "";
	public String payNotifyUrl = "";
	public String payPartner = "";
	public String payPaymentType = "";
	public String payRefundStatus = "";
	public String paySellerEmail = "";
	public String paySellerId = "";
	public String payServiceUrl = "";
	public String payTradeNo = "";
	public String payTradeStatus = "";
	public String payUseCoupon = "";
	public String imageUrl = "";
	public String buyCount = "";
	public String goodsId = "";
	public String goodsModel = "";
	public String goodsGId = "";
	public String goodsCode = "";
	public String totalPrice = "";
	/**
	 * Rating text; stays "" until a rating is given.
	 */
	public String valuation = "";
	/**
	 * Rating level, kept as text like the other fields.
	 */
	public String level = "";
}
