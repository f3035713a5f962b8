/*
 * Cloud-icon click handler. CloudLoginRunnable reaches the credentials and the handler through
 * this listener's activity field, and each tap starts one more login thread.
 */
package com.oblerix.app_android.view.activity;

import android.view.View;

class RegisterSuccessClickListener implements View.OnClickListener {

	/** 父亲Activity,指向唯一目标 */
	final RegisterSuccessActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	RegisterSuccessClickListener(final RegisterSuccessActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(final View view)
	{
		//开线程用注册时的用户名和密码在后台登录
		new Thread(new CloudLoginRunnable(this)).start();
	}
}
