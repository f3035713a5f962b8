/*
 * Background task that syncs bound devices through ServerApi with the application context, then
 * sends 3 to the activity's handler, so the move to the main screen waits for the sync call to
 * return.
 */
package com.oblerix.app_android.view.activity;

import com.oblerix.app_android.util.ServerApi;

class RegisterSuccessInitRunnable implements Runnable {

	/** 所属的Handler */
	final RegisterSuccessHandler owner;
	
	/**
	 * 构造器
	 * @param owner 所属Handler的引用
	 */
	RegisterSuccessInitRunnable(final RegisterSuccessHandler owner)
	{
		this.owner = owner;
	}
	@Override
	public void run() {
		//拉取绑定的设备
		ServerApi.setContext(owner.activity.getApplicationContext());
		ServerApi.syncBoundDevices();
		owner.activity.handler.sendEmptyMessage(3);
	}
}
