package com.oblerix.app_android.view.profile;

class DeviceItem {
	final WalletFragment walletFragment;

	public String deviceId;

	public String deviceInfo;

	public String deviceType;

	DeviceItem(WalletFragment p0) {
		super();
		walletFragment = p0;
	}
}
