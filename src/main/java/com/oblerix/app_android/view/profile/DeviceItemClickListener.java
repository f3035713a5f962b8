package com.oblerix.app_android.view.profile;

import android.view.View;
import android.widget.AdapterView;

class DeviceItemClickListener implements AdapterView.OnItemClickListener{
	final WalletFragment walletFragment;

	DeviceItemClickListener(WalletFragment p0) {
		super();
		walletFragment =p0;
	}

	public void onItemClick(AdapterView<?> av, View p1, int p2, long p3) {
		walletFragment.selectedDevice = p2;
		walletFragment.deviceNum = ((DeviceItem) walletFragment.devices.get(p2)).deviceId;
		walletFragment.deviceAdapter.notifyDataSetChanged();	
	}
}
