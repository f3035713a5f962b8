/*
 * Requests coin-payment parameters with requestPaySign(3), copies them from the returned JSON into
 * a Bundle and posts it to the fragment's handler with what 4, where PayResultHandler shows a
 * confirmation dialog built from them.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class CoinPayRunnable implements Runnable {

	final OrderPayFragment fragment;

	CoinPayRunnable(OrderPayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		String paySign = fragment.requestPaySign(3);

		Message msg = new Message();
		// These are the same five error strings as in the other pay runnables, and each is
		// forwarded as its negative number.
		if (paySign.equals("-1") || paySign.equals("-2") || paySign.equals("-3") || paySign.equals("-4") || paySign.equals("-8")) {
			msg.what = Integer.parseInt(paySign);
			fragment.handler.sendMessage(msg);
		} else {
			try {
				// Every field is required. getString throws JSONException when a key is absent,
				// and then none of the partial bundle is sent, only what -8, the same code a
				// returned "-8" produces.
				JSONObject payObj = new JSONObject(paySign);
				String appid = payObj.getString("appid");
				String partnerId = payObj.getString("partnerid");
				String nonceStr = payObj.getString("noncestr");
				String O_Num = payObj.getString("O_Num");
				String O_Fee = payObj.getString("O_Fee");
				String body = payObj.getString("body");
				String service = payObj.getString("service");
				String notify_url = payObj.getString("notify_url");
				String tradeType = payObj.getString("trade_type");
				String O_BuyerID = payObj.getString("O_BuyerID");
				String sign = payObj.getString("sign");

				Bundle bundle = new Bundle();
				// partnerid and noncestr are renamed to partnerId and nonceStr, the keys case 4 of
				// PayResultHandler reads; all other keys keep their JSON names.
				bundle.putString("appid", appid);
				bundle.putString("partnerId", partnerId);
				bundle.putString("nonceStr", nonceStr);
				bundle.putString("O_Num", O_Num);
				bundle.putString("O_Fee", O_Fee);
				bundle.putString("body", body);
				bundle.putString("service", service);
				bundle.putString("notify_url", notify_url);
				bundle.putString("trade_type", tradeType);
				bundle.putString("O_BuyerID", O_BuyerID);
				bundle.putString("sign", sign);

				msg.setData(bundle);
				msg.what = 4;
				fragment.handler.sendMessage(msg);
			} catch (JSONException e) {
				msg.what = -8;
				fragment.handler.sendMessage(msg);

			}
		}
	}
}
