/*
 * Requests WeChat payment parameters with requestPaySign(0), copies them from the returned JSON
 * into a Bundle and posts it with what 3, which PayResultHandler turns into a PayReq.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class WechatPayRunnable implements Runnable {

	final OrderPayFragment fragment;

	WechatPayRunnable(OrderPayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// 生成签名
		String paySign = fragment.requestPaySign(0);

		Message msg = new Message();
		// Error strings are forwarded as their numeric code, and any other result must be the JSON
		// object.
		if (paySign.equals("-1") || paySign.equals("-2") || paySign.equals("-3") || paySign.equals("-4") || paySign.equals("-8")) {
			msg.what = Integer.parseInt(paySign);
			fragment.handler.sendMessage(msg);
		} else {
			try {
				JSONObject payObj = new JSONObject(paySign);
				// Keys are renamed for the bundle, for example appid to appId and package to
				// wechat_package, to match what case 3 of PayResultHandler reads. A missing key
				// throws, and the handler then gets what -11 instead.
				String wx_appId = payObj.getString("appid");
				String wx_partnerId = payObj.getString("partnerid");
				String wx_prepayId = payObj.getString("prepayid");
				String wx_package = payObj.getString("package");
				String wx_nonceStr = payObj.getString("noncestr");
				String wx_timeStamp = payObj.getString("timestamp");
				String wx_sign = payObj.getString("sign");

				Bundle bundle = new Bundle();
				bundle.putString("appId", wx_appId);
				bundle.putString("partnerId", wx_partnerId);
				bundle.putString("prepayId", wx_prepayId);
				bundle.putString("wechat_package", wx_package);
				bundle.putString("nonceStr", wx_nonceStr);
				bundle.putString("timeStamp", wx_timeStamp);
				bundle.putString("sign", wx_sign);

				msg.setData(bundle);
				msg.what = 3;
				fragment.handler.sendMessage(msg);
			} catch (JSONException e) {
				msg.what = -11;
				fragment.handler.sendMessage(msg);

			}
		}
	}
}
