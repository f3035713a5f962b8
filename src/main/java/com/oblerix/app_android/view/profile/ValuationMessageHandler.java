/*
 * Runs on the looper the valuation fragment's handler was built on and reacts only to code 1.
 * ValuationSubmitTask sends that code after every item is submitted, and the handler then shows an
 * info dialog with a single cancel button. Other codes are ignored.
 */
package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class ValuationMessageHandler extends Handler {
	final ValuationFragment fragment;

	ValuationMessageHandler(ValuationFragment fragment) {
		super();
		this.fragment = fragment;
	}

	// wait for handle user feedback submit interface response
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String title = fragment.activity.getApplicationContext().getString(
					R.string.msgcenter_deleteal_title);
			String content = fragment.activity.getApplicationContext().getString(
					R.string.profile_valuation_info_02);
			String cancel = fragment.activity.getApplicationContext().getString(
					R.string.mydevice_addmannual_cancel);
			AppUtils.showDialog(fragment.activity, title, content, "", cancel, null);
			break;
		}
	}
}
