package com.oblerix.app_android.badge;

import android.content.Context;
import android.content.Intent;

/**
 * Puts a count on the app's launcher icon through the launcher's badge broadcast.
 */
public class CartBadgeUtil {

	public static void updateBadge(Context context, int count) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		// The badge is attached to the launcher entry, which is SplashActivity.
		intent.putExtra("badge_count_class_name", "com.oblerix.app_android.SplashActivity");
		context.sendBroadcast(intent);
	}

	/**
	 * Same as updateBadge, with the same count.
	 */
	public static void setBadgeCount(Context context, int count) {
		updateBadge(context, count);
	}
}
