package com.oblerix.app_android;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Entry point of the start command (README): runs StartRun under Robolectric.
 */
public class Start {

	public static void main(String[] args) {
		// Runs StartRun alone, prints every failure's trace, and exits 0 only when it passed.
		Result result = JUnitCore.runClasses(StartRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
