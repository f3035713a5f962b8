/*
 * Auto-advances a banner ViewPager every 2000 ms by rescheduling message 1; message 3 starts the
 * loop and message 4 records a position.
 */
package com.oblerix.app_android.view.addin;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.view.BaseActivity;

import java.lang.ref.WeakReference;

public class BannerAutoScrollHandler extends Handler {

	private int currentPosition = 0;

	/**
	 * Held weakly so pending messages don't keep the activity alive; a collected activity ends the
	 * loop.
	 */
	private WeakReference<BaseActivity> activityRef;

	public BannerAutoScrollHandler(WeakReference<BaseActivity> ref) {

		activityRef = ref;

	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		BaseActivity activity = activityRef.get();
		if (activity == null) {
			return;
		}
		// Clears any pending advance first, so at most one is queued; message 4 therefore also
		// pauses the loop until a 3 arrives.
		if (activity.getScrollHandler().hasMessages(1)) {
			activity.getScrollHandler().removeMessages(1);
		}
		switch (msg.what) {
		case 4:
			currentPosition = msg.arg1;
			break;
		case 1:
			// Wraps past the last page: with 3 pages, position 2 goes to 0.
			if (currentPosition == activity.getViewPager().getAdapter().getCount() - 1) {
				currentPosition = 0;
				activity.getViewPager().setCurrentItem(currentPosition);
			} else {
				currentPosition++;
				activity.getViewPager().setCurrentItem(currentPosition);
			}
			activity.getScrollHandler().sendEmptyMessageDelayed(1, 2000);
			break;
		case 3:
			activity.getScrollHandler().sendEmptyMessageDelayed(1, 2000);
			break;

		}
	}
}
