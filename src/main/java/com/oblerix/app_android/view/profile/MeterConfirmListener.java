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
			Message msg2 = new Message();
			msg2.what = 100002;
			Bundle data2 = new Bundle();
			data2.putString("meterNum", fragment.scanResult);
			msg2.setData(data2);
			fragment.mainActivity.getMainHandler().sendMessage(msg2);
		}
			
		if(which == DialogInterface.BUTTON_NEGATIVE) {
			Message msg3 = new Message();
			msg3.what = 100000;
			fragment.mainActivity.getMainHandler().sendMessage(msg3);
		}
	}
}
