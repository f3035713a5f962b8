package com.oblerix.app_android;

import android.app.Activity;
import android.os.Bundle;

import com.oblerix.app_android.update.VersionInfo;

/**
 * Launcher screen: checks for a new version, then logs in again with the saved login or goes on
 * to the login screen (see SplashHandler). It is not tracked in App.
 */
public class SplashActivity extends Activity {

	SplashHandler handler = new SplashHandler(this);

	Runnable initTask = new InitTask(this);

	String loginName;

	String pwdMd5;

	boolean loginState;

	VersionInfo versionInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// When the main screen already exists, the version check and login are skipped and
		// SplashHandler gets message 2.
		if (MainActivity.isRunning()) {
			handler.sendEmptyMessage(2);
		} else {
			// The version check runs on its own thread, not the UI thread.
			new Thread(new VersionCheckTask(this)).start();
		}
	}
}
