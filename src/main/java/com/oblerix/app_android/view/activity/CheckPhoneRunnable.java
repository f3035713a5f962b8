/*
 * Checks off the caller's thread whether the typed phone number is registered. It sends 0 if it is
 * and -1 if not to ForgetPwdHandler, which then either moves on to resetting the password or shows
 * an error.
 */
package com.oblerix.app_android.view.activity;

import android.os.Message;

import com.oblerix.app_android.util.UserService;

class CheckPhoneRunnable implements Runnable {
	final ForgetPwdActivity activity;

	CheckPhoneRunnable(ForgetPwdActivity activity) {
		this.activity = activity;
	}

	public void run() {
		String phoneNumber = activity.telInput.getText().toString();
		Message msg = new Message();
		// Only these two codes are sent, so a failed lookup looks the same as an unregistered
		// number.
		if (UserService.isPhoneNumberUsed(phoneNumber)) {
			// 手机号存在
			msg.what = 0;
		} else {
			msg.what = -1;
		}
		activity.handler.sendMessage(msg);
	}
}
