/*
 * Posts message 100000 to the main activity's handler from the valuation page. It reads
 * fragment.activity, which ValuationFragment sets in onCreate.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class ValuationBackClickListener implements View.OnClickListener {
	final ValuationFragment fragment;

	ValuationBackClickListener(ValuationFragment fragment) {
		super();
		this.fragment = fragment;
	}

	// click valuation page back button
	public void onClick(View v) {
		Message msg = new Message();
		msg.what = 100000;
		fragment.activity.getHandler().sendMessage(msg);
	}
}
