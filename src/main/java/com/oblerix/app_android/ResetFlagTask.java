/*
 * Timer task that resets the activity's counter to zero whenever it runs.
 */
package com.oblerix.app_android;

import java.util.TimerTask;

class ResetFlagTask extends TimerTask {
	final MainActivity activity;

	ResetFlagTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.counter = 0;
	}
}
