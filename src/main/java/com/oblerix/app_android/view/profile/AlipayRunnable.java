/*
 * Passes an order string to PayTask.pay and posts the returned result string to the fragment's
 * handler as msg.obj with what 2, where PayResultHandler parses it.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class AlipayRunnable implements Runnable {
	
	final PayResultHandler handler;
	private final String payInfo;
	
	AlipayRunnable(PayResultHandler handler, String payInfo) {
		this.handler = handler;
		this.payInfo = payInfo;
	}
	
	@Override
	public void run() {
		
		PayTask task = new PayTask(handler.fragment.activity);

		String result = task.pay(payInfo, true);

		Message msg = new Message();
		msg.what = 2;
		msg.obj = result;
		handler.fragment.handler.sendMessage(msg);
	}
}
