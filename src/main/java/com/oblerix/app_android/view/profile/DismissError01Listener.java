/*
 * Button handler for the -1 error dialog shown by ManualAddHandler. It reaches the fragment
 * through the handler and resets the form: image hidden, animation cleared, device number and
 * input emptied.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;
import android.view.View;

class DismissError01Listener implements DialogInterface.OnClickListener {
	final ManualAddHandler handler;

	DismissError01Listener(ManualAddHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.fragment.deviceImage.setVisibility(View.INVISIBLE);
		handler.fragment.deviceImage.setAnimation(null);
		handler.fragment.deviceNumber = "";
		handler.fragment.numberInput.setText(handler.fragment.deviceNumber);
	}
}
