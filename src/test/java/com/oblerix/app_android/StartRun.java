package com.oblerix.app_android;

import android.app.Activity;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start under its host: launches SplashActivity, lets it run until the screens settle,
 * then prints what is on screen and saves a PNG of the window (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		// Run time comes from -Dstart.millis, 8000 ms by default, so a slow start can be given
		// longer.
		Activity activity = host.settle(Long.getLong("start.millis", 8000));
		Fragment fragment = host.shownFragment();
		System.out.println("Activity: " + activity.getClass().getSimpleName());
		System.out.println("Fragment: " + (fragment == null ? "-" : fragment.getClass().getSimpleName()));
		System.out.println("Dialog: " + (host.dialog() == null ? "-" : "showing"));
		System.out.println("Texts: " + host.texts());
		// The PNG path can be set with -Dstart.png; target/start.png otherwise.
		File png = new File(System.getProperty("start.png", "target/start.png"));
		host.screenshot(png);
		System.out.println("Screenshot: " + png.getPath());
	}
}
