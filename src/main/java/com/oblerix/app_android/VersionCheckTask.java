package com.oblerix.app_android;

import com.oblerix.app_android.update.UpdateManager;
import com.oblerix.app_android.util.AppUtils;

/**
 * Runs off the UI thread and ends by posting 5 (go on to auto-login) or 6 (show the upgrade
 * dialog) to the splash handler.
 */
class VersionCheckTask implements Runnable {
	final SplashActivity activity;

	VersionCheckTask (SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 检查升级信息
		String curVersion = AppUtils.getVersionName(activity
				.getApplicationContext());
		activity.versionInfo = UpdateManager.checkVersion();
		if (activity.versionInfo != null) {
			String newVersion = activity.versionInfo.getVersion();
			if ((curVersion.equals("")) || (newVersion.equals(""))) {
				activity.handler.sendEmptyMessage(5);
				return;
			}
			// String order, not numeric: "1.10".compareTo("1.9") is negative, so 1.10 counts as
			// older.
			int flag = curVersion.compareTo(newVersion);
			// A newer version of exactly "6.0" never triggers the upgrade prompt.
			if ((flag < 0) && (!newVersion.equals("6.0"))) {
				// 版本号小于则提示下载
				activity.handler.sendEmptyMessage(6);
				return;
			}
		}
		activity.handler.sendEmptyMessage(5);
	}
}
