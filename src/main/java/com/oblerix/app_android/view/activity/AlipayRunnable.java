/*
 * Runs the Alipay SDK payment for an order string on its own thread. The raw result goes back to
 * the pay page's handler as code 2, where it is parsed and shown.
 */
package com.oblerix.app_android.view.activity;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

class AlipayRunnable implements Runnable{
	final PayOrderHandler handler;
	 private final String payInfo;
	 
	 AlipayRunnable(PayOrderHandler alipayHandler,String payInfo) {
		this.handler = alipayHandler;
		this.payInfo=payInfo;
	 }

	
	 public void run() {
		 // 构造PayTask 对象
	     PayTask alipay = new PayTask(handler.activity);
	     // 调用支付接口，获取支付结果
	     String result = alipay.pay(payInfo, true);
	     Message msg = new Message();
	     // Code 2 sends the result to the AlipayResultParser case in PayOrderHandler. The result
	     // string travels in obj, not in a Bundle.
	     msg.what = 2;
	     msg.obj = result;
	     handler.activity.handler.sendMessage(msg);
	 }	
}
