/*
 * On click, sends a Message whose what is 100000 to the handler returned by the owning
 * MessageCenterFragment's activity.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class MessageCenterBackClickListener implements View.OnClickListener {
	final MessageCenterFragment owner;

	MessageCenterBackClickListener(MessageCenterFragment fragment) {
		owner = fragment;
	}

	public void onClick(View v) {
		Message msg = new Message();
		msg.what = 100000;
		owner.activity.getHandler().sendMessage(msg);
	}
}
