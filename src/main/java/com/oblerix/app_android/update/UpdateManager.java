/*
 * checkVersion makes a blocking GET, takes the first entry of GetSysParamResult and parses its
 * s_content string as a second JSON object. Any exception, or an empty array, yields null, so
 * callers cannot tell a failure from a missing entry. downloadApk shows a progress dialog, then on
 * a worker thread streams the APK into a PackageInstaller session and commits it with a broadcast
 * PendingIntent. The receiver it registers opens the confirmation screen the installer hands back.
 * Afterwards the dialog is dismissed on the UI thread, with an error toast when the commit was not
 * reached.
 */
package com.oblerix.app_android.update;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;

/**
 * Asks the server for the newest version (the system parameter "AndroidVersion", whose content is
 * {"version", "description", "downloadUrl"}) and downloads and installs a new one.
 */
public class UpdateManager {

	public static VersionInfo checkVersion() {
		try {
			// A blocking network call, so it belongs off the main thread.
			String jsonStr = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/GetSysParam?s_name=AndroidVersion&mac=");
			JSONArray jsonArray = new JSONObject(jsonStr).getJSONArray("GetSysParamResult");
			if (jsonArray.length() == 0) {
				return null;
			}
			// s_content is itself a JSON string, hence the second parse. optString gives "" for a
			// missing key, so VersionInfo never holds null.
			JSONObject info = new JSONObject(jsonArray.getJSONObject(0).getString("s_content"));
			return new VersionInfo(info.optString("version"), info.optString("description"),
					info.optString("downloadUrl"));
		} catch (Exception e) {
			return null;
		}
	}

	public static void downloadApk(final Activity activity, final String url, String title, String message) {
		// indeterminate is true and cancelable is false, so the user cannot dismiss the dialog
		// while the download runs.
		final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays false unless the session was committed, and drives the error toast below.
				boolean installing = false;
				try {
					HttpEntity entity = HttpUtil.httpGetEntity(url);
					if (entity != null) {
						PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
						int sessionId = installer.createSession(new PackageInstaller.SessionParams(
								PackageInstaller.SessionParams.MODE_FULL_INSTALL));
						PackageInstaller.Session session = installer.openSession(sessionId);
						// Writes the stream as "update.apk" from offset 0. A content length of -1
						// tells the installer the size is unknown.
						OutputStream out = session.openWrite("update.apk", 0, entity.getContentLength());
						entity.writeTo(out);
						// fsync before close, so the bytes are on disk before the session is
						// committed.
						session.fsync(out);
						out.close();
						String action = "com.oblerix.app_android.UPDATE_INSTALLED";
						activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent status) {
								// the installer hands back the screen where the user confirms the install
								if (status.getIntExtra(PackageInstaller.EXTRA_STATUS, 0) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
									Intent confirm = (Intent) status.getParcelableExtra(Intent.EXTRA_INTENT);
									// NEW_TASK is needed because the receiver's context is not an
									// activity.
									confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(confirm);
								}
							}
						}, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
						// mutable, so that the installer can put its status in
						Intent intent = new Intent(action).setPackage(activity.getPackageName());
						// sessionId as the request code gives each install session its own
						// PendingIntent.
						session.commit(PendingIntent.getBroadcast(activity, sessionId, intent,
								PendingIntent.FLAG_MUTABLE).getIntentSender());
						session.close();
						installing = true;
					}
				} catch (Exception e) {
				}
				// Copied into a final local so the anonymous Runnable can read it.
				final boolean started = installing;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (!started) {
							AppUtils.showToast(activity.getApplicationContext(),
									activity.getString(R.string.upgrade_error));
						}
					}
				});
			}
		}).start();
	}
}
