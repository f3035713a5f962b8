/*
 * One wallet detail entry kept as strings, amounts included. The constructor sets each string to
 * "" and keeps the WalletDetailFragment that made it in walletDetailFragment.
 */
package com.oblerix.app_android.view.profile;

class WalletDetailRecord {
	final WalletDetailFragment walletDetailFragment;
	public String balance;
	public String bean;
	public String describe;
	public String fee;
	public String reserve;
	public String reserve1;
	public String state;
	public String sumBean;
	public String time;
	public String type;
	public String userNameId;

	WalletDetailRecord(WalletDetailFragment walletDetailFragment) {
		super();
		this.walletDetailFragment = walletDetailFragment;
		balance = "";
		bean = "";
		describe = "";
		fee = "";
		reserve = "";
		reserve1 = "";
		state = "";
		sumBean = "";
		time = "";
		type = "";
		userNameId = "";
	}
}
