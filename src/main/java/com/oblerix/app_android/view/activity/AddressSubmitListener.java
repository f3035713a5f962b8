/*
 * Click handler for the address form's submit button. It checks the trimmed name, phone and
 * address lengths in turn and shows an error dialog for the first one that is too short. Only when
 * all three pass does it start AddressSaveTask on a new thread, which saves the address and
 * reports back through the activity's handler.
 */
package com.oblerix.app_android.view.activity;

import android.view.View;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class AddressSubmitListener implements View.OnClickListener {
	final BLShopCreateAndEditAddressActivity activity;

	AddressSubmitListener(BLShopCreateAndEditAddressActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int nameLen = activity.nameEdit.getText().toString().trim()
				.length();
		int telLen = activity.telEdit.getText().toString().trim().length();
		int addressLen = activity.addressEdit.getText().toString()
				.trim().length();
		
		// Checks run in order and stop at the first failure. For example, a name of "A" (trimmed
		// length 1) shows the name error even if the phone is also empty. The minimums are 2 for
		// the name, 6 for the phone and 4 for the address.
		if(nameLen<2){
			AppUtils.showDialog(
					activity,
					activity.getString(R.string.mydevice_addmannual_title),
					activity.getString(R.string.str_blshopcreateandupdateaddr_error01),
					"",activity.getString(R.string.wallet_select_device_negative),
					null); 
		}else if(telLen<6){
			AppUtils.showDialog(
					activity,
					activity.getString(R.string.mydevice_addmannual_title),
					activity.getString(R.string.str_blshopcreateandupdateaddr_error02),
					"",activity.getString(R.string.wallet_select_device_negative),
					null); 
		}else if(addressLen<4){
			AppUtils.showDialog(
					activity,
					activity.getString(R.string.mydevice_addmannual_title),
					activity.getString(R.string.str_blshopcreateandupdateaddr_error03),
					"",
					activity.getString(R.string.wallet_select_device_negative),
					null); 
		}else{
			// AddressSaveTask does the save off the UI thread and reports its result only through
			// the activity's handler.
			new Thread(new AddressSaveTask(this)).start();
		}
	}
}
