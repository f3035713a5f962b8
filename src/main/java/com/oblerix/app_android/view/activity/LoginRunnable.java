/*
 * Background login task. It reads the user name and password from the login activity's fields,
 * signs the password with SignUtil, and calls UserService.loginUser with the activity's auto-login
 * flag. The returned code goes to the activity's handler as the message what.
 */
package com.oblerix.app_android.view.activity;

import android.os.Message;

import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.util.UserService;

class LoginRunnable implements Runnable {

	/** 父亲Activity,指向唯一目标 */
	final LoginActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	LoginRunnable(final LoginActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void run() 
	{
		String password = activity.pwdEdit.getText().toString();
		String signedPwd = SignUtil.sign(password);
		
		UserService.setAppContext(activity.getApplicationContext());
		int errorCode = UserService.loginUser(activity.userEdit.getText().toString(), signedPwd, activity.autoLoginFlag);
		
		Message msg = new Message();
		msg.what = errorCode;
		activity.handler.sendMessage(msg);
	}
}
