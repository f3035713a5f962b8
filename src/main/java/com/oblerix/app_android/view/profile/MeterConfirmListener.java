/*
 * Handles the meter-number confirm dialog from the scan screen. The positive button sends code
 * 100002 with the scanned text as meterNum; the negative button sends code 100000, the same code
 * as the scan screen's back tap. Any other button does nothing.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

class MeterConfirmListener implements DialogInterface.OnClickListener {

	final AddDeviceSweepFragment fragment;
	MeterConfirmListener(AddDeviceSweepFragment fragment) {
		this.fragment = fragment;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		if(which == DialogInterface.BUTTON_POSITIVE) {
			Message msg = new Message();
			msg.what = 100002;
			Bundle data = new Bundle();
			// Reads scanResult at the moment of the click, which is the text from the latest
			// decode.
			data.putString("meterNum", fragment.scanResult);
			msg.setData(data);
			fragment.mainActivity.getMainHandler().sendMessage(msg);
		}
			
		if(which == DialogInterface.BUTTON_NEGATIVE) {
			Message msg = new Message();
			msg.what = 100000;
			fragment.mainActivity.getMainHandler().sendMessage(msg);
		}
	}
}
