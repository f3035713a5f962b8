package com.oblerix.app_android.view.profile;

class WalletRecord {
	final WalletFragment walletFragment;
	public int kind;
	public String tag;
	public String title;
	public int amount;
	public int quantity;
	public int count;
	public String extra;
	public String primaryLabel;
	public String secondaryLabel;
	public String note;

	WalletRecord(WalletFragment walletFragment) {
		super();
		this.walletFragment = walletFragment;
		kind = 0;
		tag = "";
		title = "";
		amount = 0;
		quantity = 0;
		count = 0;
		extra = "";
		primaryLabel = "";
		secondaryLabel = "";
		note = "";
	}
}
