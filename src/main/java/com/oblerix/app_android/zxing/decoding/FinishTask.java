package com.oblerix.app_android.zxing.decoding;

import java.util.TimerTask;

import android.app.Activity;

class FinishTask extends TimerTask {

	final Activity activity;

	FinishTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
