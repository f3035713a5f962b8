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
			// Compared part by part as numbers (the longer part, or the one with more parts, is the
			// larger), so 1.10 counts as newer than 1.9.
			String[] curParts = curVersion.split("\\."), newParts = newVersion.split("\\.");
			int flag = 0;
			for (int i = 0; flag == 0 && i < Math.max(curParts.length, newParts.length); i++) {
				String a = i < curParts.length ? curParts[i] : "", b = i < newParts.length ? newParts[i] : "";
				flag = a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
			}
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
