/*
 * One device row: deviceId becomes the chosen deviceNum, deviceInfo is the row text, and
 * deviceType picks the icon.
 */
package com.oblerix.app_android.view.profile;

class DeviceItem {
	final WalletFragment walletFragment;

	public String deviceId;

	public String deviceInfo;

	public String deviceType;

	DeviceItem(WalletFragment walletFragment) {
		super();
		this.walletFragment = walletFragment;
	}
}
