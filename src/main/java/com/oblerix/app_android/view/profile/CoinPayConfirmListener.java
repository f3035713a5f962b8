/*
 * Unlike the shop's version, this listener is also the Runnable. onClick stores the typed password
 * in pwd and starts a thread on itself, and run passes that password with the captured fields to
 * coinPay on the fragment reached through handler. The constructor only captures values; nothing
 * is sent until the positive button is pressed.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.oblerix.app_android.R;

/**
 * OK on the coin-pay password dialog: pays with the typed password on a worker thread.
 * Cancel does nothing.
 */
class CoinPayConfirmListener implements DialogInterface.OnClickListener, Runnable {

	final PayResultHandler handler;
	private final View dialogView;
	private final String O_Num;
	private final String appid;
	private final String O_Fee;
	private final String body;
	private final String service;
	private final String notify_url;
	private final String trade_type;
	private final String nonceStr;
	private final String partnerId;
	private final String O_BuyerID;
	private final String sign;
	/**
	 * Written on the UI thread just before Thread.start, which guarantees that run sees the value.
	 */
	private String pwd;

	CoinPayConfirmListener(PayResultHandler handler, View dialogView, String O_Num, String appid,
			String O_Fee, String body, String service, String notify_url,
			String trade_type, String nonceStr, String partnerId, String O_BuyerID,
			String sign) {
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
			pwd = ((EditText) dialogView.findViewById(R.id.et_coinpay)).getText().toString();
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		// Arguments follow coinPay's parameter order, with the password first.
		handler.fragment.coinPay(pwd, O_Num, appid, O_Fee, body, service, notify_url,
				trade_type, nonceStr, partnerId, O_BuyerID, sign);
	}
}
