/*
 * Requests the Alipay order string with requestPaySign(1) and posts the outcome to the fragment's
 * handler as a Message whose codes match those PayResultHandler switches on.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Message;

class AlipayCheckRunnable implements Runnable {

	final OrderPayFragment fragment;

	AlipayCheckRunnable(OrderPayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		String paySign = fragment.requestPaySign(1);

		Message msg = new Message();
		// The five listed strings are error codes and become msg.what as numbers, so "-3" gives
		// -3. Any other string is taken as the order string and sent with what 1 under the key
		// alipayStr.
		if (paySign.equals("-1") || paySign.equals("-2") || paySign.equals("-3") || paySign.equals("-4") || paySign.equals("-8")) {
			msg.what = Integer.parseInt(paySign);
			fragment.handler.sendMessage(msg);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("alipayStr", paySign);
			msg.setData(bundle);
			msg.what = 1;
			fragment.handler.sendMessage(msg);
		}

	}
}
