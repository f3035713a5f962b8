/*
 * Keeps the order and payment values a coin-pay request needs, captured when the password dialog
 * is built. On the positive button, it reads the typed password from et_coinpay and starts a
 * CoinPayTask thread, which hands both to the activity reached through handler. Any other button
 * does nothing. The fields are package-visible because CoinPayTask reads them directly.
 */
package com.oblerix.app_android.view.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.oblerix.app_android.R;

/**
 * 金币支付密码框的确定和取消监听, 确定时在后台线程提交金币支付
 */
class CoinPayConfirmListener implements DialogInterface.OnClickListener {
	final PayOrderHandler handler;
	private final View dialogView;
	final String O_Num;
	final String appid;
	final String O_Fee;
	final String body;
	final String service;
	final String notify_url;
	final String trade_type;
	final String nonceStr;
	final String partnerId;
	final String O_BuyerID;
	final String sign;

	CoinPayConfirmListener(PayOrderHandler handler, View dialogView,
			String O_Num, String appid, String O_Fee, String body,
			String service, String notify_url, String trade_type,
			String nonceStr, String partnerId, String O_BuyerID, String sign) {
		this.handler = handler;
		this.dialogView = dialogView;
		this.O_Num = O_Num;
		this.appid = appid;
		this.O_Fee = O_Fee;
		this.body = body;
		this.service = service;
		this.notify_url = notify_url;
		this.trade_type = trade_type;
		this.nonceStr = nonceStr;
		this.partnerId = partnerId;
		this.O_BuyerID = O_BuyerID;
		this.sign = sign;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// 支付密码
			String payPwd = ((EditText) dialogView.findViewById(R.id.et_coinpay))
					.getText().toString();
			// The pay call runs on a new thread, so the dialog click returns at once.
			new Thread(new CoinPayTask(this, payPwd)).start();
		}
	}
}
