package com.oblerix.app_android.view.activity;

import com.oblerix.app_android.util.ServerApi;

class StartupInitRunnable implements Runnable {

	/** 所属的Handler */
	final LoginHandler owner;
	
	/**
	 * 构造器
	 * @param owner 所属Handler的引用
	 */
	StartupInitRunnable(final LoginHandler owner)
	{
		this.owner = owner;
	}
	@Override
	public void run() {
		//拉取绑定的设备
		ServerApi.setContext(owner.activity.getApplicationContext());
		// Bound devices are synced before user messages and the two settings, and what 3 is sent
		// only after all four calls return.
		ServerApi.syncBoundDevices();
		ServerApi.syncUserMessages();
		ServerApi.syncSysParam("ServicePhone");
		ServerApi.syncSysParam("taobaoShopID");
		owner.activity.handler.sendEmptyMessage(3);
	}
}
