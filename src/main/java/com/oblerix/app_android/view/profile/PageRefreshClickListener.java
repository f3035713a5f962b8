package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class PageRefreshClickListener implements View.OnClickListener {
	final SettingFragment fragment;

	PageRefreshClickListener(SettingFragment p0) {
		super();
		fragment = p0;
	}

	public void onClick(View v) {
		Message msg = new Message();
		msg.what = 100000;
		fragment.activity.getHandler().sendMessage(msg);
	}
}
