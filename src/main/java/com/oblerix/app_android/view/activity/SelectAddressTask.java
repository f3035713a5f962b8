/*
 * Reloads the address list and then posts 2, so ConfirmHandler opens the address picker with that
 * reloaded list.
 */
package com.oblerix.app_android.view.activity;

class SelectAddressTask implements Runnable {
	
	final BLShopConfirmOrderActivity activity;
	
	SelectAddressTask(BLShopConfirmOrderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		
		activity.loadAddresses();

		activity.payHandler.sendEmptyMessage(2);
	}
}
