/*
 * Dialog button handler that resets the manual-add form: it hides the fragment's device image,
 * drops its animation and empties the stored device number.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;
import android.view.View;

class ClearFormClickListener implements DialogInterface.OnClickListener {
	final ManualAddDeviceFragment fragment;

	ClearFormClickListener(ManualAddDeviceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.deviceImage.setVisibility(View.INVISIBLE);
		fragment.deviceImage.setAnimation(null);
		fragment.deviceNumber = "";
		// The field was just cleared, so the input box also ends up empty.
		fragment.numberInput.setText(fragment.deviceNumber);
	}
}
