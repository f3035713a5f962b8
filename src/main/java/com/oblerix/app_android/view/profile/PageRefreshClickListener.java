package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class PageRefreshClickListener implements View.OnClickListener {
	final SettingFragment fragment;

	PageRefreshClickListener(SettingFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void onClick(View v) {
		Message msg = new Message();
		msg.what = 100000;
		fragment.activity.getHandler().sendMessage(msg);
	}
}
