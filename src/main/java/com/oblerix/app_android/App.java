/*
 * Holds process-wide state that onCreate sets up once: the single App instance, an image loader, a
 * WeChat API handle and a device token. The token is read from preferences; when the stored value
 * is empty, a UUID is generated and saved, so later launches reuse it. MainActivity and
 * BaseActivity add themselves in onCreate and remove themselves in onDestroy, so the list is in
 * creation order and its last entry is the top activity. exit finishes the tracked activities and
 * then kills the process.
 */
package com.oblerix.app_android;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.FileLogger;
import com.oblerix.app_android.util.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The application: keeps the live activities (the splash is not tracked, so a fresh start has no
 * top activity), the shared image loader, the WeChat API and this device's push token.
 */
public class App extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application object has been created.
	 */
	private static App instance;

	private static ImageLoader imageLoader;

	private static IWXAPI wxApi;

	private static String deviceToken;

	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		FileLogger.init(this);
		imageLoader = new ImageLoader();
		wxApi = WXAPIFactory.createWXAPI(this, null);
		deviceToken = AppUtils.getStringPref(this, "deviceToken");
		// An empty stored value means no token yet. A UUID with its four dashes removed is 32 hex
		// characters, and saving it keeps the token stable across launches.
		if (deviceToken.equals("")) {
			deviceToken = UUID.randomUUID().toString().replace("-", "");
			AppUtils.saveStringPref(this, "deviceToken", deviceToken);
		}
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public Activity getTopActivity() {
		// Returns null when nothing is tracked, for example while only the splash screen exists.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public void finishAllActivities() {
		// A copy is iterated, so removals from the live list by finishing activities cannot
		// disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Empties the list at once instead of waiting for each activity's onDestroy to remove
		// itself.
		activities.clear();
	}

	public void exit() {
		finishAllActivities();
		Process.killProcess(Process.myPid());
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static IWXAPI getWxApi() {
		return wxApi;
	}

	public static String getDeviceToken() {
		return deviceToken;
	}
}
