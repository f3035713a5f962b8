/*
 * Deletes one cart item off the UI thread. Only when deleteCartItem returns 0 does it post message
 * what 0 with the row position, so CartHandler removes that row on the handler's thread.
 */
package com.oblerix.app_android.view.activity;

import android.os.Message;

class CartDeleteRunnable implements Runnable {
	
	final CartDeleteClickListener listener;
	private final String itemId;
	private final int position;
	
	CartDeleteRunnable(CartDeleteClickListener listener, String itemId, int position) {
		this.listener = listener;
		this.itemId = itemId;
		this.position = position;
	}
	
	@Override
	public void run() {
		// For any other return value no message is sent, so the row stays in the list.
		if ( listener.adapter.owner.deleteCartItem(itemId) == 0) {
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = position;
			listener.adapter.owner.handler.sendMessage(msg);
		}
	}

}
