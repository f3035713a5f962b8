/*
 * Background registration. If UserService says the generated login name is taken, it sends -1
 * without registering. Otherwise it registers the name, phone number and entered password and
 * sends UserService's code. Both paths send the code as the what of a message to pwHandler.
 */
package com.oblerix.app_android.view.activity;

import android.os.Message;

import com.oblerix.app_android.util.UserService;

class RegisterPwRunnable implements Runnable {

	/** 父亲Activity,指向唯一目标 */
	final RegisterPwActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	RegisterPwRunnable(final RegisterPwActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void run()
	{
		int errorCode;
		
		Message msg  = new Message();
		
		if (UserService.isLoginNameUsed(activity.userInput.getText().toString()))
		{
			//用户名被占用，注册失败
			errorCode = -1;
			msg.what = errorCode;
		}
		else
		{
			//用户名可用，开始注册
			errorCode = UserService.registerUser(activity.userInput.getText().toString(),
					activity.phoneNum, activity.pwInput.getText().toString());
			msg.what = errorCode;
		}
		activity.pwHandler.sendMessage(msg);
	}
}
