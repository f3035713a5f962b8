/*
 * Background check of the entered phone number. It sends what -1 to the register activity's
 * handler if UserService reports the number in use, or 0 otherwise, which moves registration on to
 * the password step.
 */
package com.oblerix.app_android.view.activity;

import android.os.Message;

import com.oblerix.app_android.util.UserService;

class RegisterCheckRunnable implements Runnable {

	/** 父亲Activity,指向唯一目标 */
	final RegisterActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	RegisterCheckRunnable(final RegisterActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void run() {

		Message msg  = new Message();
		
		if (UserService.isPhoneNumberUsed(activity.telInput.getText().toString()))
		{
			//手机号被占用，注册失败
			msg.what = -1;
		}
		else
		{
			//手机号合法，可以继续流程
			msg.what = 0;
		}
		
		activity.handler.sendMessage(msg);
	}
}
