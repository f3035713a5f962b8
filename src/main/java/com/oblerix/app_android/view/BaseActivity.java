package com.oblerix.app_android.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.oblerix.app_android.App;

/**
 * Base of the app's activities: tracks each one in App while it lives. Screens with a scrolling
 * banner override getHandler and getViewPager for BannerAutoScrollHandler.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added after super.onCreate and removed before super.onDestroy, so App tracks the
		// activity only while it is alive.
		App.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		App.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public Handler getHandler() {
		// null by default, meaning no banner scrolling. Banner screens return their own handler.
		return null;
	}

	public Handler getScrollHandler() {
		// Delegates, so overriding getHandler is enough.
		return getHandler();
	}

	public ViewPager getViewPager() {
		return null;
	}
}
