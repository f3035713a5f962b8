/*
 * Sets the ServerApi context, then registers the device token on its own thread; nothing is posted
 * back, so no splash step waits for it.
 */
package com.oblerix.app_android;

import com.oblerix.app_android.util.ServerApi;

class RegisterTokenTask implements Runnable {
	final SplashHandler handler;

	RegisterTokenTask(SplashHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		ServerApi.setContext(handler.activity.getApplicationContext());
		ServerApi.registerDeviceToken();
	}
}
