/*
 * Asks for an Alipay pay sign and reports the outcome to the pay page's handler. An error code is
 * sent as the message code. Any other string is passed on as the order string under "alipayStr"
 * with code 1, which makes PayOrderHandler start the Alipay payment.
 */
package com.oblerix.app_android.view.activity;

import android.os.Bundle;
import android.os.Message;

class AlipayRequestRunnable implements Runnable{
	final BLShopPayOrderActivity activity;

	AlipayRequestRunnable(BLShopPayOrderActivity activity) {
		this.activity=activity;
	}

	
	public void run() {
		// 支付宝支付请求
		String orderPayResult = activity.fetchPaySign(1);
		Message msg = new Message();
		// fetchPaySign must not return null here, because equals is called on its result.
		if (orderPayResult.equals("-1") || orderPayResult.equals("-2")
				|| orderPayResult.equals("-3") || orderPayResult.equals("-4")
				|| orderPayResult.equals("-8")) {
			// parseInt cannot fail here, because only the five listed codes reach this line. For
			// example, "-3" becomes code -3, and the handler shows the pay_error_03 dialog.
			msg.what = Integer.parseInt(orderPayResult);
			activity.handler.sendMessage(msg);
		} else {
			// 成功后启动回调页面
			Bundle bd = new Bundle();
			bd.putString("alipayStr", orderPayResult);
			msg.setData(bd);
			msg.what = 1;
			activity.handler.sendMessage(msg);
		}
	}
}
