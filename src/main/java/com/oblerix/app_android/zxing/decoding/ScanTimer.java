/*
 * Leaves the scan screen after five minutes with no activity: each call to onActivity cancels the
 * pending FinishTask and schedules a fresh one on a single timer.
 */
package com.oblerix.app_android.zxing.decoding;

import java.util.Timer;

import android.app.Activity;

/**
 * 扫码无操作计时: 5分钟没有扫到结果就退出扫码界面
 */
public final class ScanTimer {

	private static final long INACTIVITY_DELAY = 5 * 60 * 1000L;

	private final Activity activity;
	/**
	 * A daemon timer, so its thread does not keep the process alive.
	 */
	private final Timer timer = new Timer(true);
	private FinishTask finishTask;

	public ScanTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		if (finishTask != null) {
			finishTask.cancel();
		}
		finishTask = new FinishTask(activity);
		timer.schedule(finishTask, INACTIVITY_DELAY);
	}

	/**
	 * A cancelled Timer cannot schedule again, so onActivity throws IllegalStateException after
	 * shutdown.
	 */
	public void shutdown() {
		timer.cancel();
	}
}
