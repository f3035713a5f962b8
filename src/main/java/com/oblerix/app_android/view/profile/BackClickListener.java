/*
 * Handles the order screen's back click by resetting the fragment's searchType to 1 and then
 * sending what 100000 to the hosting activity's handler.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class BackClickListener implements View.OnClickListener {
	BackClickListener(OrderDetailFragment fragment) {
		this.fragment = fragment;
	}
	
	final OrderDetailFragment fragment;
	@Override
	public void onClick(View v) {
		fragment.searchType = 1;
		Message msg = new Message();
		msg.what = 100000;
		fragment.activity.getHandler().sendMessage(msg);
	}
}
