/*
 * Wallet totals for the wallet fragment. WalletSelectHandler formats money and beanCount into the
 * two count texts, and every field starts at zero or empty, so formatting before a load shows
 * zero.
 */
package com.oblerix.app_android.view.profile;

class WalletSummary {
	final WalletFragment walletFragment;
	public double money;
	public int beanCount;
	public String userLoginName;
	public double interest;
	public int type;
	public int state;
	public String time;
	public String mac;
	public String reserve;
	public int id;
	
	WalletSummary(WalletFragment walletFragment) {
		super();
		this.walletFragment = walletFragment;
		money = 0.0;
		beanCount = 0;
		userLoginName = "";
		interest = 0.0;
		type = 0;
		state = 0;
		time = "";
		mac = "";
		reserve = "";
		id = 0;
	}
}
