/*
 * Runs the device exchange on a worker thread for the current deviceNum. On result 0 it resyncs
 * messages and reloads the wallet and bean records before posting code 0, so the success case
 * reads fresh walletData. Result -9 posts -9 and any other failure posts -1, each after a 500 ms
 * delay.
 */
package com.oblerix.app_android.view.profile;

import com.oblerix.app_android.util.ServerApi;

class WalletExchangeTask implements Runnable {
	final WalletSelectHandler handler;

	WalletExchangeTask(WalletSelectHandler handler) {
		super();
		this.handler = handler;
	}

	public void run() {
		int result = handler.walletFragment.checkExchangeResult(handler.walletFragment.deviceNum);
		if (result == 0) {
			ServerApi.setContext(handler.walletFragment.activity.getApplicationContext());
			ServerApi.syncUserMessages();
			handler.walletFragment.loadWallet();
			handler.walletFragment.loadBeanExchange();
			handler.walletFragment.handler.sendEmptyMessageDelayed(0, 500L);
		} else {
			if (result == -9)
				handler.walletFragment.handler.sendEmptyMessageDelayed(-9, 500L);
			else
				handler.walletFragment.handler.sendEmptyMessageDelayed(-1, 500L);
		}
	}
}
