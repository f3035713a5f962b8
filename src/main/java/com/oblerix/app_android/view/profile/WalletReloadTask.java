/*
 * Reloads wallet totals and bean records off the UI thread, then posts code 1 so the handler
 * refreshes the counts and the list.
 */
package com.oblerix.app_android.view.profile;

class WalletReloadTask implements Runnable {
	final WalletFragment walletFragment;

	WalletReloadTask(WalletFragment walletFragment) {
		super();
		this.walletFragment = walletFragment;
	}

	public void run() {
		walletFragment.loadWallet();
		walletFragment.loadBeanExchange();
		walletFragment.handler.sendEmptyMessage(1);
	}
}
