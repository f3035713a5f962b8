/*
 * Gets a WeChat pay sign and forwards it to the pay page's handler. Error codes go out as they are
 * and also close the progress dialog. A valid JSON reply is copied into a Bundle and sent as code
 * 3, where PayOrderHandler builds and sends the PayReq.
 */
package com.oblerix.app_android.view.activity;

import android.os.Bundle;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class WechatPayRequestRunnable implements Runnable{
	final BLShopPayOrderActivity activity;

	WechatPayRequestRunnable(BLShopPayOrderActivity activity) {
		this.activity=activity;
	}

	
	public void run() {
		String orderPayResult = activity.fetchPaySign(0);
		Message msg = new Message();
		// 要根据不同的支付结果的返回错误码,弹出不同的错误框.,正是这里,才需要使用到错误码这个模块.
		if (orderPayResult.equals("-1") || orderPayResult.equals("-2")
				|| orderPayResult.equals("-3")
				|| orderPayResult.equals("-4")
				|| orderPayResult.equals("-8")) {
			// 支付结果返回错误码,这里返回给自己监听handler
			msg.what = Integer.parseInt(orderPayResult);
			activity.handler.sendMessage(msg);
			// The dialog is closed only on the error path. On success, PayOrderHandler case 3
			// closes it.
			if (activity.dialog != null) {
				activity.dialog.dismiss();
				activity.dialog = null;
			}
		} else {
			// 成功后启动回调页面
			try {
				JSONObject jsonObject = new JSONObject(
						orderPayResult);
				// Keys are renamed for PayOrderHandler: "appid" becomes "appId", "package" becomes
				// "wechat_package" and "timestamp" becomes "timeStamp". Both sides must change
				// together.
				String appId = jsonObject.getString("appid");
				String partnerId = jsonObject
						.getString("partnerid");
				String prepayId = jsonObject.getString("prepayid");
				String wechatPackage = jsonObject.getString("package");
				String nonceStr = jsonObject.getString("noncestr");
				String timeStamp = jsonObject.getString("timestamp");
				String sign = jsonObject.getString("sign");

				Bundle bd = new Bundle();
				bd.putString("appId", appId);
				bd.putString("partnerId", partnerId);
				bd.putString("prepayId", prepayId);
				bd.putString("wechat_package", wechatPackage);
				bd.putString("nonceStr", nonceStr);
				bd.putString("timeStamp", timeStamp);
				bd.putString("sign", sign);
				msg.setData(bd);

				msg.what = 3;
				activity.handler.sendMessage(msg);
			} catch (JSONException e) {
				// A reply that is not JSON, or lacks one of the seven keys, is reported as -11.
				msg.what = -11;
				activity.handler.sendMessage(msg);
			}
		}
	}
}
