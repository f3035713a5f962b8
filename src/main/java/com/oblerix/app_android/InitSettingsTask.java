/*
 * Runs on a worker thread after a successful login: it sets the ServerApi context first, runs the
 * blocking syncs in order, then posts message 3 so the splash opens the main screen.
 */
package com.oblerix.app_android;

import com.oblerix.app_android.util.ServerApi;

class InitSettingsTask implements Runnable {
	final SplashHandler handler;

	InitSettingsTask(SplashHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		ServerApi.setContext(handler.activity.getApplicationContext());
		ServerApi.syncBoundDevices();
		ServerApi.syncUserMessages();
		ServerApi.syncSysParam("ServicePhone");
		ServerApi.syncSysParam("taobaoShopID");
		handler.activity.handler.sendEmptyMessage(3);
	}
}
