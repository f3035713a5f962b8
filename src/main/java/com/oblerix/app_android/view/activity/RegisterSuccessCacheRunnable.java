/*
 * Background task, started by RegisterSuccessHandler after a successful login, that gives
 * ServerApi the application context and then calls registerDeviceToken.
 */
package com.oblerix.app_android.view.activity;

import com.oblerix.app_android.util.ServerApi;

class RegisterSuccessCacheRunnable implements Runnable {

	/** 所属的Handler */
	final RegisterSuccessHandler owner;
	
	/**
	 * 构造器
	 * @param owner 所属Handler的引用
	 */
	RegisterSuccessCacheRunnable(final RegisterSuccessHandler owner)
	{
		this.owner = owner;
	}
	@Override
	public void run()
	{
		ServerApi.setContext(owner.activity.getApplicationContext());
		ServerApi.registerDeviceToken();
	}

}
