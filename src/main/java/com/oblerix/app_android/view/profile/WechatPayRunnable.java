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
		String r = fragment.requestPaySign(0);

		Message msg_s = new Message();
		if (r.equals("-1") || r.equals("-2") || r.equals("-3") || r.equals("-4") || r.equals("-8")) {
			msg_s.what = Integer.parseInt(r);
			fragment.handler.sendMessage(msg_s);
		} else {
			try {
				JSONObject payObj = new JSONObject(r);
				String wx_appId = payObj.getString("appid");
				String wx_partnerId = payObj.getString("partnerid");
				String wx_prepayId = payObj.getString("prepayid");
				String wx_package = payObj.getString("package");
				String wx_nonceStr = payObj.getString("noncestr");
				String wx_timeStamp = payObj.getString("timestamp");
				String wx_sign = payObj.getString("sign");

				Bundle bd = new Bundle();
				bd.putString("appId", wx_appId);
				bd.putString("partnerId", wx_partnerId);
				bd.putString("prepayId", wx_prepayId);
				bd.putString("wechat_package", wx_package);
				bd.putString("nonceStr", wx_nonceStr);
				bd.putString("timeStamp", wx_timeStamp);
				bd.putString("sign", wx_sign);

				msg_s.setData(bd);
				msg_s.what = 3;
				fragment.handler.sendMessage(msg_s);
			} catch (JSONException e) {
				msg_s.what = -11;
				fragment.handler.sendMessage(msg_s);

			}
		}
	}
}
