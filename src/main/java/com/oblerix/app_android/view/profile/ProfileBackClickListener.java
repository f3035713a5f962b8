/*
 * Posts message 100000 to the main activity's handler when tapped. The logout, settings, valuation
 * and wallet back listeners send the same code.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class ProfileBackClickListener implements View.OnClickListener {
	final ProfileUserInfoFragment fragment;

	ProfileBackClickListener(ProfileUserInfoFragment fragment) {
		super();
		this.fragment = fragment;
	}

	// click user profile data back button
	public void onClick(View v) {
		Message msg = new Message();
		msg.what = 100000;
		fragment.activity.getHandler().sendMessage(msg);
	}
}
