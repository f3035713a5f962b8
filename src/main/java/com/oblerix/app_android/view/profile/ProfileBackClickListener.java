package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class ProfileBackClickListener implements View.OnClickListener {
	final ProfileUserInfoFragment fragment;

	ProfileBackClickListener(ProfileUserInfoFragment p0) {
		super();
		fragment = p0;
	}

	// click user profile data back button
	public void onClick(View p0) {
		Message msg = new Message();
		msg.what = 100000;
		fragment.activity.getHandler().sendMessage(msg);
	}
}
