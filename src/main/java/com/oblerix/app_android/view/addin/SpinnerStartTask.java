/*
 * Starts whichever spinner animation the dialog holds when the task runs.
 */
package com.oblerix.app_android.view.addin;

class SpinnerStartTask implements Runnable {
	final ProgressDialog dialog;

	SpinnerStartTask(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		dialog.spinnerAnimation.start();
	}

}
