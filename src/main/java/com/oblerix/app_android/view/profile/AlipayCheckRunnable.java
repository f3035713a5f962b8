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
		String r = fragment.requestPaySign(1);

		Message msg_s = new Message();
		if (r.equals("-1") || r.equals("-2") || r.equals("-3") || r.equals("-4") || r.equals("-8")) {
			msg_s.what = Integer.parseInt(r);
			fragment.handler.sendMessage(msg_s);
		} else {
			Bundle bd = new Bundle();
			bd.putString("alipayStr", r);
			msg_s.setData(bd);
			msg_s.what = 1;
			fragment.handler.sendMessage(msg_s);
		}

	}
}
