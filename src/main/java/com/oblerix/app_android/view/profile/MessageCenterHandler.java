/*
 * Handler that holds its MessageCenterFragment; handleMessage has an empty body, so delivered
 * messages cause no action.
 */
package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

class MessageCenterHandler extends Handler {
	final MessageCenterFragment owner;
	MessageCenterHandler(MessageCenterFragment fragment) {
		owner = fragment;
	}

	public void handleMessage(Message msg) {
	}
}
