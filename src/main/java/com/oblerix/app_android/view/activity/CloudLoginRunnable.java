/*
 * Background login after registration. It signs the activity's stored password, gives UserService
 * the application context, and logs in with the stored login name. It then sends the returned code
 * as the message what to the activity's handler, where 0 starts the post-login setup.
 */
package com.oblerix.app_android.view.activity;

import android.os.Message;

import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.util.UserService;

class CloudLoginRunnable implements Runnable {

	/** 所属的点击监听器 */
	final RegisterSuccessClickListener owner;
	
	/**
	 * 构造器
	 * @param owner 所属监听器的引用
	 */
	CloudLoginRunnable(final RegisterSuccessClickListener owner)
	{
		this.owner = owner;
	}
	@Override
	public void run() {
		String signedPwd = SignUtil.sign(owner.activity.password); 
		UserService.setAppContext(owner.activity.getApplicationContext());
		int errorCode = UserService.loginUser(owner.activity.loginName, signedPwd, true);
		Message msg = new Message();
		msg.what = errorCode;
		owner.activity.handler.sendMessage(msg);
	}

}
