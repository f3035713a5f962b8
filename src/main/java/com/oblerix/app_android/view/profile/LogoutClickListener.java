/*
 * Logs the user out by saving the login flag as false and setting user id and login status to "0"
 * on the main activity. The state is reset before message 100000 is posted to the activity's
 * handler.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

import com.oblerix.app_android.util.AppUtils;

class LogoutClickListener implements View.OnClickListener {
	final ProfileUserInfoFragment fragment;

	LogoutClickListener(ProfileUserInfoFragment fragment) {
		super();
		this.fragment = fragment;
	}

	// click logout button: clear login state and go back
	public void onClick(View v) {
		AppUtils.saveBooleanPref(
				fragment.activity.getApplicationContext(),
				"userLoginState", false);
		fragment.activity.setUserId("0");
		fragment.activity.setLoginStatus("0");
		Message msg = new Message();
		msg.what = 100000;
		fragment.activity.getHandler().sendMessage(msg);
	}
}
