/*
 * Loads addresses and wallet, syncs the "useBeanPercent" and "BeanExchangeRate" parameters, then
 * posts 1 so ConfirmHandler fills the page only after all the data is loaded.
 */
package com.oblerix.app_android.view.activity;

import com.oblerix.app_android.util.ServerApi;

class LoadWalletTask implements Runnable {
	
	final BLShopConfirmOrderActivity activity;
	
	LoadWalletTask(BLShopConfirmOrderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		
		activity.loadAddresses();
		
		activity.loadWallet();
		// The context must be set before the syncSysParam calls that follow.
		ServerApi.setContext(activity.getApplicationContext());
		ServerApi.syncSysParam("useBeanPercent");
		ServerApi.syncSysParam("BeanExchangeRate");
		activity.payHandler.sendEmptyMessage(1);
	}
}
