/*
 * On each timer tick, posts message what 21 to the activity's handler. This moves the tick's work
 * from the Timer thread to the handler's thread.
 */
package com.oblerix.app_android.view.activity;

import android.os.Message;

import java.util.TimerTask;

class ForgetPwdTimerTask extends TimerTask {
	
	final ForgetPwdActivity activity;
	
	ForgetPwdTimerTask(ForgetPwdActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Message message = new Message();
		message.what = 21;
		activity.handler.sendMessage( message );
	}
	
}
