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
		String r = fragment.requestPaySign(3);

		Message msg_s = new Message();
		if (r.equals("-1") || r.equals("-2") || r.equals("-3") || r.equals("-4") || r.equals("-8")) {
			msg_s.what = Integer.parseInt(r);
			fragment.handler.sendMessage(msg_s);
		} else {
			try {
				JSONObject payObj = new JSONObject(r);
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

				Bundle bd = new Bundle();
				bd.putString("appid", appid);
				bd.putString("partnerId", partnerId);
				bd.putString("nonceStr", nonceStr);
				bd.putString("O_Num", O_Num);
				bd.putString("O_Fee", O_Fee);
				bd.putString("body", body);
				bd.putString("service", service);
				bd.putString("notify_url", notify_url);
				bd.putString("trade_type", tradeType);
				bd.putString("O_BuyerID", O_BuyerID);
				bd.putString("sign", sign);

				msg_s.setData(bd);
				msg_s.what = 4;
				fragment.handler.sendMessage(msg_s);
			} catch (JSONException e) {
				msg_s.what = -8;
				fragment.handler.sendMessage(msg_s);

			}
		}
	}
}
