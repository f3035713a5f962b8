package com.oblerix.app_android.view.profile;

class WalletSummary {
	final WalletFragment walletFragment;
	public double money;
	public int beanCount;
	public String cardNo;
	public double deposit;
	public int level;
	public int rank;
	public String ownerName;
	public String nickname;
	public String memo;
	public int pointCount;
	
	WalletSummary(WalletFragment walletFragment) {
		super();
		this.walletFragment = walletFragment;
		money = 0.0;
		beanCount = 0;
		cardNo = "";
		deposit = 0.0;
		level = 0;
		rank = 0;
		ownerName = "";
		nickname = "";
		memo = "";
		pointCount = 0;
	}
}
