package com.oblerix.app_android.view.profile;

import android.os.Message;

/**
 * Sets the order's state to "5" in the background. Only a result of 0 counts as success, and then
 * what 8 goes back with the order number (and the row position). Any other result is silently ignored.
 */
class UpdateOrderStateTask implements Runnable {
	UpdateOrderStateTask(final OrderMessageHandler handler, final String orderNum, final int position) {
		this.handler = handler;
		this.orderNum = orderNum;
		this.position = position;
	}
	
	final OrderMessageHandler handler;
	private final String orderNum;
	private final int position;
	
	@Override
	public void run() {
		int result = handler.fragment.updateOrderState(orderNum, "5");
		if (result == 0)
		{
			Message msg = new Message();
			msg.arg1 = position;
			msg.obj = orderNum;
			msg.what = 8;
			handler.fragment.handler.sendMessage(msg);
		}
	}
}
