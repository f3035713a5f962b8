/*
 * Sends an SMS code to the number currently typed into telInput via requestSmsCode.
 */
package com.oblerix.app_android.view.activity;

class SendCodeRunnable implements Runnable{
	final ForgetPwdActivity activity;

	SendCodeRunnable(ForgetPwdActivity activity) {
			this.activity=activity;
		}

	public void run() {
		String phoneNumber = activity.telInput.getText().toString();
		activity.requestSmsCode(phoneNumber);
	}
}
