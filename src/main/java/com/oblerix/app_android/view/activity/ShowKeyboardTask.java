/*
 * TimerTask that opens the soft keyboard for the coin-pay dialog's input field, then stops its
 * Timer.
 */
package com.oblerix.app_android.view.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.oblerix.app_android.R;

import java.util.Timer;
import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
	private final Timer timer ;
	private final View dialogView;
	final PayOrderHandler handler;

	ShowKeyboardTask(PayOrderHandler handler,View dialogView,
			Timer timer) {
		this.handler=handler;
		this.dialogView=dialogView;
		this.timer=timer;
	}

	@Override
	public void run() {
		// This runs on the Timer's thread, and the input method service is fetched from the pay
		// activity.
		InputMethodManager inputManager = (InputMethodManager) handler.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(
				(EditText) dialogView
						.findViewById(R.id.et_coinpay), 0);
		// The Timer is cancelled after the single run, which ends its thread.
		timer.cancel();
	}
}
