/*
 * Posts message 100000 to the main activity's handler when tapped, through the settings fragment's
 * activity field.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class SettingBackClickListener implements View.OnClickListener {
	final SettingFragment fragment;

	SettingBackClickListener(SettingFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public void onClick(View v) {
		Message msg = new Message();
		msg.what = 100000;
		fragment.activity.getHandler().sendMessage(msg);
	}
}
