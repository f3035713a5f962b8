/*
 * Handles the buttons of the upgrade dialog from SplashHandler case 6. Confirm starts the APK
 * download through UpdateManager when external storage is mounted. Cancel exits the whole app.
 */
package com.oblerix.app_android;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Environment;

import com.oblerix.app_android.update.UpdateManager;
import com.oblerix.app_android.util.AppUtils;

class UpgradeClickListener implements OnClickListener {
	final SplashHandler handler;

	UpgradeClickListener(SplashHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// BUTTON1 and BUTTON2 are the positive and negative buttons; any other button does
		// nothing, and neither branch posts a message back to the splash.
		if (which == DialogInterface.BUTTON1) {
			// 点击确定开始下载
			String storageState = Environment.getExternalStorageState();
			// If external storage is not mounted, no download starts and only the error toast is
			// shown.
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				UpdateManager.downloadApk(handler.activity, handler.activity.versionInfo.getDownloadUrl(),
						handler.activity.getApplicationContext().getString(
								R.string.upgrade_downloading_title),
						handler.activity.getApplicationContext().getString(
								R.string.upgrade_downloading_msg));
			} else {
				AppUtils.showToast(handler.activity.getApplicationContext(),
						handler.activity.getApplicationContext().getString(
								R.string.upgrade_error));
			}
		}
		if (which == DialogInterface.BUTTON2) {
			// 点击取消退出系统
			App.getInstance().exit();
		}
	}
}
