/*
 * Runs on the thread started by CoinPayConfirmListener. It only forwards the password and the
 * listener's captured fields to coinPay on the activity reached through handler, in coinPay's
 * parameter order.
 */
package com.oblerix.app_android.view.activity;

/**
 * 金币支付请求, 结果由 coinPay 直接打开支付结果页面
 */
class CoinPayTask implements Runnable {
	final CoinPayConfirmListener listener;
	private final String payPwd;

	CoinPayTask(CoinPayConfirmListener listener, String payPwd) {
		this.listener = listener;
		this.payPwd = payPwd;
	}

	@Override
	public void run() {
		listener.handler.activity.coinPay(payPwd, listener.O_Num,
				listener.appid, listener.O_Fee, listener.body,
				listener.service, listener.notify_url, listener.trade_type,
				listener.nonceStr, listener.partnerId, listener.O_BuyerID,
				listener.sign);
	}
}
