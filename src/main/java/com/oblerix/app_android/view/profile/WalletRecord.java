/*
 * One bean-exchange record shown by WalletRecordAdapter, which uses name, describe and imageUrl.
 * Every field starts at zero or an empty string, so an unfilled record shows empty text.
 */
package com.oblerix.app_android.view.profile;

class WalletRecord {
	final WalletFragment walletFragment;
	public int id;
	public String imageUrl;
	public String url;
	public int bean;
	public int type;
	public int state;
	public String validTime;
	public String name;
	public String describe;
	public String reserve;

	WalletRecord(WalletFragment walletFragment) {
		super();
		this.walletFragment = walletFragment;
		id = 0;
		imageUrl = "";
		url = "";
		bean = 0;
		type = 0;
		state = 0;
		validTime = "";
		name = "";
		describe = "";
		reserve = "";
	}
}
