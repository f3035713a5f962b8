/*
 * Handles a click on the About screen's back control by sending a Message with what 100000 to the
 * hosting activity's handler.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class AboutBackListener implements View.OnClickListener {
	
	final AboutFragment fragment;
	
	AboutBackListener(AboutFragment aboutfragment) {
		fragment = aboutfragment;
	}

	@Override
	public void onClick(View v) {
		Message msg = new Message();
		msg.what = 100000;
		fragment.activity.getHandler().sendMessage(msg);
	}

}
