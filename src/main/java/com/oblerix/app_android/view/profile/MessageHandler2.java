package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

class MessageHandler2 extends Handler {
	final MessageCenterFragment owner;
	MessageHandler2(MessageCenterFragment fragment) {
		owner = fragment;
	}

	public void handleMessage(Message msg) {
	}
}
