/*
 * Handler that turns the codes sent by the fetch tasks into actions on the manual-add fragment.
 * Codes 0 and 3 forward a new message to the activity's handler after 600 ms. Code 1 restarts a
 * search, and code 2 loads the single device found. Codes -1, -2 and -8 show an error dialog whose
 * button resets the form, and any other code does nothing.
 */
package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.util.AppUtils;

class ManualAddHandler extends Handler {

	final ManualAddDeviceFragment fragment;

	ManualAddHandler(ManualAddDeviceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// A new message is created for every call but is sent only in cases 0 and 3.
		Message forward = new Message();
		switch (msg.what) {
		case 0: {
			int count = DeviceDatabase.getInstance(fragment.activity).count("DeviceInfo", "");
			// Points MyDeviceFragment at the last DeviceInfo row; with 3 rows cached, the index
			// becomes 2.
			MyDeviceFragment.getInstance().setCurrentIndex(count - 1);
			forward.what = 100003;
			fragment.activity.getHandler().sendMessageDelayed(forward, 600);
			break;
		}
		case -1: {
			// The three error dialogs differ only in their message string and listener, and each
			// passes an empty string for one button label.
			AppUtils.showDialog(
					fragment.getActivity(),
					fragment.activity.getApplicationContext().getString(
							R.string.mydevice_addmannual_title),
					fragment.activity.getApplicationContext().getString(
							R.string.mydevice_addmannual_error01),
					"",
					fragment.activity.getApplicationContext().getString(
							R.string.mydevice_addmannual_cancel),
					new DismissError01Listener(this));
			break;
		}
		case 1: {
			// Sent by FetchDeviceInfoTask when the service returns -1; the current deviceNumber is
			// searched again.
			fragment.startSearch(fragment.deviceNumber);
			break;
		}
		case -2: {
			AppUtils.showDialog(
					fragment.getActivity(),
					fragment.activity.getApplicationContext().getString(
							R.string.mydevice_addmannual_title),
					fragment.activity.getApplicationContext().getString(
							R.string.mydevice_addmannual_error02),
					"",
					fragment.activity.getApplicationContext().getString(
							R.string.mydevice_addmannual_cancel),
					new DismissError02Listener(this));
			break;
		}
		case 2: {
			// Code 2 comes from FetchDeviceListTask when the list holds exactly one entry, so
			// entry 0 is the device to load.
			fragment.deviceNumber = fragment.deviceList.get(0).deviceNum;
			fragment.loadSelectedDevice();
			break;
		}
		case 3: {
			forward.what = 100019;
			fragment.activity.getHandler().sendMessageDelayed(forward, 600);
			break;
		}
		case -8: {
			AppUtils.showDialog(
					fragment.getActivity(),
					fragment.activity.getApplicationContext().getString(
							R.string.mydevice_addmannual_title),
					fragment.activity.getApplicationContext().getString(
							R.string.mydevice_addmannual_error08),
					"",
					fragment.activity.getApplicationContext().getString(
							R.string.mydevice_addmannual_cancel),
					new DismissError08Listener(this));
			break;
		}

		}
	}
}
