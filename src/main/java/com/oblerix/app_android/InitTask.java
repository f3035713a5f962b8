/*
 * Runs the saved-credential login off the main thread and posts the integer result as the message
 * code one second later, so SplashHandler gets 0 for success and negative codes for errors.
 */
package com.oblerix.app_android;

import android.os.Message;

import com.oblerix.app_android.util.UserService;

class InitTask implements Runnable {
	final SplashActivity activity;

	InitTask(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 初始化系统数据
		UserService.setAppContext(activity.getApplicationContext());
		int result = UserService.loginUser(activity.loginName, activity.pwdMd5,
				true);
		Message msg = new Message();
		msg.what = result;
		activity.handler.sendMessageDelayed(msg, 1000);
	}
}
