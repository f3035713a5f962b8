/*
 * Handles the splash screen's steps as message codes posted by background tasks: VersionCheckTask
 * posts 5 or 6, InitTask posts the login result and InitSettingsTask posts 3. Case 5 loads
 * loginName and pwdMd5 into the activity, InitTask logs in with them, and case 0 stores them back
 * into preferences. Most paths end by finishing the splash activity and starting the next screen.
 */
package com.oblerix.app_android;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.activity.LoginActivity;

/**
 * Drives the splash flow by message code: 5 starts auto-login, 6 shows the upgrade dialog, 0 means
 * login succeeded, 3 opens the main screen and 1 opens the login screen, which also follows a failed login.
 */
class SplashHandler extends Handler {
	final SplashActivity activity;

	SplashHandler(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// No Looper is passed to the Handler constructor, so messages run on the looper of the
		// thread that built this handler, whichever thread posted them.
		switch (msg.what) {
		case 0: // 等于0表示初始化系统成功
			// Stores the loginName and pwdMd5 that InitTask just logged in with, so case 5 can log
			// in again on the next launch.
			AppUtils.saveStringPref(activity.getApplicationContext(),
					"userLoginName", activity.loginName);
			AppUtils.saveStringPref(activity.getApplicationContext(),
					"userPwdMD5", activity.pwdMd5);
			AppUtils.saveBooleanPref(activity.getApplicationContext(),
					"userLoginState", true);
			// Both delete calls finish on this thread before either sync thread is started.
			DeviceDatabase.getInstance(activity).delete("DeviceInfo", "");
			DeviceDatabase.getInstance(activity).delete("MeterPriceInfo", "");
			// 同步服务器数据
			new Thread(new RegisterTokenTask(this)).start();
			// InitSettingsTask posts 3 when its syncs return, so the main screen opens only after
			// them. RegisterTokenTask is not waited for.
			new Thread(new InitSettingsTask(this)).start();
			break;
		case 1: // 转入登录界面
			// The splash finishes before the login screen starts, and overridePendingTransition
			// comes after the start so the fade applies to this switch.
			AppUtils.finishActivity(activity);
			AppUtils.startActivityWithParams(activity, LoginActivity.class);
			activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case 2: // 后台启动当前Activity
			// When MainActivity is already in front, case 2 only finishes the splash; otherwise it
			// reopens App's top activity, or MainActivity if none is reported, without setting a
			// transition.
			if (MainActivity.isInForeground()){
				AppUtils.finishActivity(activity);
			}
			else {
				AppUtils.finishActivity(activity);
				if (App.getInstance().getTopActivity() == null)
					AppUtils.startActivityWithParams(activity, MainActivity.class);
				else 
					AppUtils.startActivityWithParams(activity, App.getInstance().getTopActivity().getClass());
			}
			break;
		case 3: // 转入主界面
			AppUtils.finishActivity(activity);
			if (App.getInstance().getTopActivity() == null)
				AppUtils.startActivityWithParams(activity, MainActivity.class);
			else 
				AppUtils.startActivityWithParams(activity, App.getInstance().getTopActivity().getClass());
			activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case 5: // 启动时自动登录（登录前先检查升级）
			// InitTask starts only when the stored login state is true and both stored credentials
			// are non-empty; every other case posts 1 after 1000 ms.
			activity.loginState = AppUtils.getBooleanPref(
					activity.getApplicationContext(), "userLoginState");
			if (activity.loginState) {
				activity.loginName = AppUtils.getStringPref(
						activity.getApplicationContext(), "userLoginName");
				activity.pwdMd5 = AppUtils.getStringPref(
						activity.getApplicationContext(), "userPwdMD5");
				if (TextUtils.isEmpty(activity.loginName) || TextUtils.isEmpty(activity.pwdMd5)) {
					// Removing the state sends the next launch straight to the else branch,
					// without reading the credentials again.
					AppUtils.removePref(activity.getApplicationContext(), "userLoginState");
					activity.handler.sendEmptyMessageDelayed(1, 1000);
					return;
				}
				// The login runs on a new thread, and its result code comes back here as a message
				// about one second later.
				new Thread(activity.initTask).start();
			} else {
				activity.handler.sendEmptyMessageDelayed(1, 1000);
			}
			break;
		case 6: // 下载新版本
			String upTitle = activity.getApplicationContext().getString(
					R.string.upgrade_title);
			// The new version is appended directly to the upgrade_title string, with no separator
			// added.
			upTitle += activity.versionInfo.getVersion();
			String upYes = activity.getApplicationContext().getString(
					R.string.upgrade_ok);
			String upNo = activity.getApplicationContext().getString(
					R.string.upgrade_cancel);
			// Both dialog buttons go to UpgradeClickListener, which downloads on confirm and exits
			// the app on cancel.
			AppUtils.showDialog(activity, upTitle,
					activity.versionInfo.getDescription(), upYes, upNo,
					new UpgradeClickListener(this));
			break;
		// Login error codes show a toast, then the login screen follows (below the switch).
		case -1: // 用户名不存在
			AppUtils.showToast(activity.getApplicationContext(), "用户名不存在!");
			break;
		case -2: // 登录密码错误
			AppUtils.showToast(activity.getApplicationContext(), "密码错误!");
			break;
		case -3: // 系统错误
			AppUtils.showToast(activity.getApplicationContext(), "系统错误!");
			break;
		case -4: // 取盐值错误
			AppUtils.showToast(activity.getApplicationContext(), "取盐值错误!");
			break;
		case -5: // 网络出错
			String errInternet = activity.getApplicationContext().getString(
					R.string.error_internet_not_supported);
			AppUtils.showToast(activity.getApplicationContext(), errInternet);
			break;
		default:
			break;
		}
		// Covers every negative code, including ones without a case: -6 reaches default, shows no
		// toast, and still opens the login screen after 1000 ms.
		if (msg.what < 0)
			activity.handler.sendEmptyMessageDelayed(1, 1000);
	}
}
