/*
 * Runs submitOrder and posts its return value unchanged as the message code to ConfirmHandler.
 */
package com.oblerix.app_android.view.activity;

/**
 * 提交订单
 */
class SubmitOrderTask implements Runnable {
	
	final BLShopConfirmOrderActivity activity;
	
	SubmitOrderTask(BLShopConfirmOrderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		
		int result = activity.submitOrder();
		// A result of 1 or 2 would trigger the page-fill or address branches, and codes with no
		// case are ignored.
		activity.payHandler.sendEmptyMessage(result);
	}
}
