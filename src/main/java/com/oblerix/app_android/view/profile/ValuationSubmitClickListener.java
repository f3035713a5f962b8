/*
 * Validates before submitting. The first item whose valuation text is shorter than 4 characters,
 * such as "abc", triggers a warning dialog and ends the click. Only when every item passes, or the
 * list is empty, does it start ValuationSubmitTask on a new thread, keeping the network calls off
 * the UI thread.
 */
package com.oblerix.app_android.view.profile;

import android.view.View;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class ValuationSubmitClickListener implements View.OnClickListener {
	final ValuationFragment fragment;

	ValuationSubmitClickListener(ValuationFragment fragment) {
		super();
		this.fragment = fragment;
	}

	// click user feedback submit button
	public void onClick(View v) {
		String title;
		
		for (int i= 0 ;i<fragment.valuations.size();i++){
			if (fragment.valuations.get(i).valuation.length() < 4){
				title = fragment.activity.getApplicationContext().getString(
						R.string.msgcenter_deleteal_title);
				String content = fragment.activity.getApplicationContext().getString(
						R.string.profile_valuation_info_01);
				String cancel = fragment.activity.getApplicationContext().getString(
						R.string.mydevice_addmannual_cancel);
				AppUtils.showDialog(fragment.activity, title, content, "", cancel, null);
				return;
			}
		}
		
		new Thread(new ValuationSubmitTask(this)).start();
	}
}
