/*
 * Turns a tap on a listed device into a request to the main activity to open the manual add device
 * page for that device.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

class DeviceSelectListener implements AdapterView.OnItemClickListener {
	
	final ManualDeviceSelectFragment owner;
	
	DeviceSelectListener(ManualDeviceSelectFragment m) {
		owner = m;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The shared add-device fragment is primed before the message is queued, so its restoring
		// flag and device number are already set when the page is shown.
		ManualAddDeviceFragment.getInstance().setRestoring(true);
		ManualAddDeviceFragment.getInstance().setDeviceNumber(owner.devices.get(position).deviceNum);
		Message message = new Message();
		// asks the main activity to show the manual add device page
        message.what = 100000;
        owner.activity.getHandler().sendMessage(message);
	}
}
