package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Message;

/**
 * Builds the action message off the main thread. It carries "o_num" and "position" in the bundle.
 */
class OrderActionTask implements Runnable {
	OrderActionTask(OrderActionListener listener) {
		this.listener = listener;
	}
	
	final OrderActionListener listener;
	@Override
	public void run() {
		// actions 2 and 3 don't need the order details loaded first; the others go no further
		// when they could not be loaded, as they would work on an earlier order's details
		if (listener.action != 2 && listener.action != 3) 
		{
			if (listener.fragment.fetchOrderDetail(listener.orderNum) != 0)
				return;
		}
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("o_num", listener.orderNum);
		bundle.putInt("position", listener.position);
		msg.setData(bundle);
		// The action code is used directly as what, so it must match a case in
		// OrderMessageHandler.
		msg.what = listener.action;
		listener.fragment.handler.sendMessage(msg);
	}

}
