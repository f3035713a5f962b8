/*
 * Feeds the wallet's device list into a list view, one row per DeviceItem. The row whose position
 * equals walletFragment.selectedDevice gets a dark background. Rows are recycled, so every call
 * resets the background, icon and text. The icon is picked by testing deviceType against three
 * resource strings in order.
 */
package com.oblerix.app_android.view.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerix.app_android.R;

class DeviceListAdapter extends BaseAdapter {
	final WalletFragment walletFragment;

	DeviceListAdapter(WalletFragment walletFragment) {
		super();
		this.walletFragment = walletFragment;
	}

	public int getCount() {
		return walletFragment.devices.size();
	}

	public Object getItem(int i) {
		return walletFragment.devices.get(i);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		// A recycled row still carries the previous position's colour and icon, which is why both
		// branches below always set them.
		if (convertView == null) {
			LayoutInflater layoutinflater = LayoutInflater.from(walletFragment.activity
					.getApplicationContext());
			convertView = layoutinflater.inflate(
					R.layout.profile_wallet_select_device_item, null);
		}
		if (walletFragment.selectedDevice == pos) {
			convertView.setBackgroundColor(walletFragment.activity
					.getApplicationContext().getResources()
					.getColor(R.color.black2));
		} else {
			convertView.setBackgroundColor(walletFragment.activity
					.getApplicationContext().getResources()
					.getColor(R.color.white));
		}
		ImageView imageview = (ImageView) convertView
				.findViewById(R.id.img_selectdevice_icon);
		DeviceItem device = walletFragment.devices.get(pos);
		// The first match wins, so a type containing the meter01 string gets the water meter icon
		// even if it also contains meter02. A type matching none of the three also falls back to
		// the water meter icon.
		if (device.deviceType.indexOf(walletFragment.activity
				.getApplicationContext().getString(
						R.string.mydevice_czdetail_meter01)) != -1) {
			imageview
					.setBackgroundResource(R.drawable.mydevice_detail_watermeter);
		} else if (device.deviceType.indexOf(walletFragment.activity
				.getApplicationContext().getString(
						R.string.mydevice_czdetail_meter02)) != -1) {
			imageview
					.setBackgroundResource(R.drawable.mydevice_detail_electricmeter);
		} else if (device.deviceType.indexOf(walletFragment.activity
				.getApplicationContext().getString(
						R.string.mydevice_czdetail_meter03)) != -1) {
			imageview
					.setBackgroundResource(R.drawable.mydevice_detail_gasmeter);
		} else {
			imageview
					.setBackgroundResource(R.drawable.mydevice_detail_watermeter);
		}
		TextView textview = (TextView) convertView
				.findViewById(R.id.tx_selectdevice_info);
		textview.setText(device.deviceInfo);
		
		return convertView;
	}
}
