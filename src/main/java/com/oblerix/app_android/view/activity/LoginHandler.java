/*
 * Handles login outcomes on the handler's thread. Code 0 shows success, clears four local tables
 * and starts two background jobs. Code 3 leaves the login screen. Codes -1 to -5 each show a
 * matching error message.
 */
package com.oblerix.app_android.view.activity;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.profile.MyDeviceFragment;

class LoginHandler extends Handler {
	
	final LoginActivity activity;
	
	LoginHandler(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				activity.infoText.setText(R.string.loginSuccess);
				// The four tables are cleared before either background thread starts.
				DeviceDatabase.getInstance( activity ).delete("DeviceInfo", "");
				DeviceDatabase.getInstance( activity ).delete("MeterPriceInfo", "");
				DeviceDatabase.getInstance( activity ).delete("UserMessageInfo", "");
				DeviceDatabase.getInstance( activity ).delete("DeviceFilterInfo", "");
				new Thread( new LoginLoadRunnable(this)).start();
				// The two threads run in parallel with no ordering between them.
				new Thread( new StartupInitRunnable(this)).start();
				break;
				
			case 3:
				MyDeviceFragment.getInstance().setCurrentIndex(0);
				// A new MainActivity is started only when none is running. Otherwise the login
				// activity is just finished.
				if (!MainActivity.isRunning()) {
					AppUtils.finishActivity(activity);
					AppUtils.startActivityWithParams(activity,  MainActivity.class);
				} else {
					AppUtils.finishActivity(activity);
				}
				// This call comes after finishing and starting so the push-up animation applies.
				activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
		
			case -1:
				activity.infoText.setText(R.string.loginError01);
				break;
				
			case -2:
				activity.infoText.setText(R.string.loginError02);
				break;
				
			case -3:
				activity.infoText.setText(R.string.loginError03);
				break;
				
			case -4:
				activity.infoText.setText(R.string.loginError04);
				break;
				
			case -5:
				activity.infoText.setText(R.string.loginError05);
				break;
		}

	}
}
