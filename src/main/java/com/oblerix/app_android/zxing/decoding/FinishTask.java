package com.oblerix.app_android.zxing.decoding;

import java.util.TimerTask;

import android.app.Activity;

import com.oblerix.app_android.MainActivity;

class FinishTask extends TimerTask {

	final Activity activity;

	FinishTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The activity must be a MainActivity, or run throws ClassCastException on the timer thread.
	 */
	@Override
	public void run() {
		// leaves the scan screen the way its back button does
		((MainActivity) activity).getMainHandler().sendEmptyMessage(100000);
	}
}
