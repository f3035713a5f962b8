/*
 * Records the tapped device as the wallet's selection by storing both its position and its id. It
 * then redraws the list so DeviceListAdapter moves the highlight to the new row.
 */
package com.oblerix.app_android.view.profile;

import android.view.View;
import android.widget.AdapterView;

class DeviceItemClickListener implements AdapterView.OnItemClickListener{
	final WalletFragment walletFragment;

	DeviceItemClickListener(WalletFragment walletFragment) {
		super();
		this.walletFragment = walletFragment;
	}

	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		walletFragment.selectedDevice = position;
		walletFragment.deviceNum = walletFragment.devices.get(position).deviceId;
		walletFragment.deviceAdapter.notifyDataSetChanged();	
	}
}
