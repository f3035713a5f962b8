/*
 * Registers the device token with the server on a background thread after login succeeds. The
 * context is set before registering, and it is the application context, so ServerApi receives no
 * reference to the login activity.
 */
package com.oblerix.app_android.view.activity;

import com.oblerix.app_android.util.ServerApi;

class LoginLoadRunnable implements Runnable {

	final LoginHandler handler;
	
	LoginLoadRunnable(LoginHandler handler) {
		this.handler = handler;
	}
	
    @Override
    public void run() {
    	
        ServerApi.setContext( handler.activity.getApplicationContext() );
        ServerApi.registerDeviceToken();
    }

}
