package com.oblerix.app_android.view.profile;

class WalletReloadTask implements Runnable {
	final WalletFragment walletFragment;

	WalletReloadTask(WalletFragment p0) {
		super();
		walletFragment = p0;
	}

	public void run() {
		walletFragment.loadWallet();
		walletFragment.loadBeanExchange();
		walletFragment.handler.sendEmptyMessage(1);
	}
}
