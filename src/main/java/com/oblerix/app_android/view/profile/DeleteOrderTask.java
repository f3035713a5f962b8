/*
 * Calls the fragment's updateOrderState with "-9" for one order. Only a result of 0 sends what 9,
 * with the row position in arg1, to the fragment's handler; any other result sends nothing.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

class DeleteOrderTask implements Runnable {
	DeleteOrderTask(final OrderMessageHandler handler, final String orderNum, final int position) {
		this.handler = handler;
		this.orderNum = orderNum;
		this.position = position;
	}
	
	final OrderMessageHandler handler;
	private final String orderNum;
	private final int position;
	
	@Override
	public void run() {
		int result = handler.fragment.updateOrderState(orderNum, "-9");
		if (result == 0) 
		{
			Message msg = new Message();
			msg.arg1 = position;
			msg.what = 9;
			handler.fragment.handler.sendMessage(msg);
		}
	}

}
