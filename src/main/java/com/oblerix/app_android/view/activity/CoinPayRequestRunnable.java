/*
 * Gets the pay sign for a coin payment and hands it to the pay page's handler. Error codes are
 * sent as they are. Otherwise the JSON reply is unpacked into a Bundle and sent as code 4, where
 * PayOrderHandler shows the coin-pay confirm dialog.
 */
package com.oblerix.app_android.view.activity;

import android.os.Bundle;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class CoinPayRequestRunnable implements Runnable{
	final BLShopPayOrderActivity activity;

	CoinPayRequestRunnable(BLShopPayOrderActivity activity) {
		this.activity=activity;
	}

	
	public void run() {
		String orderPayResult = activity.fetchPaySign(3);
		Message msg = new Message();
		// Only these five strings count as errors. Any other reply is parsed as JSON.
		if (orderPayResult.equals("-1") || orderPayResult.equals("-2")
				|| orderPayResult.equals("-3")
				|| orderPayResult.equals("-4")
				|| orderPayResult.equals("-8")) {
			msg.what = Integer.parseInt(orderPayResult);
			activity.handler.sendMessage(msg);
		} else {

			try {
				JSONObject jsonObject = new JSONObject(
						orderPayResult);
				String appid = jsonObject.getString("appid");
				// Several keys are renamed on the way: "partnerid" becomes "partnerId" and
				// "noncestr" becomes "nonceStr". These are the names PayOrderHandler case 4 reads,
				// so the two must change together.
				String partnerId = jsonObject
						.getString("partnerid");
				String nonceStr = jsonObject.getString("noncestr");
				String O_Num = jsonObject.getString("O_Num");
				String O_Fee = jsonObject.getString("O_Fee");
				String body = jsonObject.getString("body");
				String service = jsonObject.getString("service");
				String notify_url = jsonObject.getString("notify_url");
				String trade_type = jsonObject.getString("trade_type");
				String O_BuyerID = jsonObject.getString("O_BuyerID");
				String sign = jsonObject.getString("sign");

				Bundle bd = new Bundle();
				bd.putString("appid", appid);
				bd.putString("partnerId", partnerId);
				bd.putString("nonceStr", nonceStr);
				bd.putString("O_Num", O_Num);
				bd.putString("O_Fee", O_Fee);
				bd.putString("body", body);
				bd.putString("service", service);
				bd.putString("notify_url", notify_url);
				bd.putString("trade_type", trade_type);
				bd.putString("O_BuyerID", O_BuyerID);
				bd.putString("sign", sign);
				msg.setData(bd);

				msg.what = 4;

				activity.handler.sendMessage(msg);
			} catch (JSONException e) {
				// getString throws if any of the eleven keys is missing. A bad or incomplete reply
				// therefore shows the same -8 dialog as a server -8 code.
				msg.what = -8;
				activity.handler.sendMessage(msg);
			}
		}
	}
}
