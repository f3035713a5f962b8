/*
 * Background task that runs the parent activity's loadAddresses and then sends message 0 to its
 * handler, so the list redraws only after loading returns.
 */
package com.oblerix.app_android.view.activity;

class AddressLoadRunnable implements Runnable {

	/** 父亲Activity,指向唯一目标 */
	final BLShopManageAddressActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	AddressLoadRunnable(final BLShopManageAddressActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.loadAddresses();
		activity.handler.sendEmptyMessage(0);
	}

}
