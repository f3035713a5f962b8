package com.oblerix.app_android.view.activity;

/**
 * This task deletes the address whose text it was built with, by calling the activity reached
 * through the click listener's adapter.
 */
class PayMessageRunnable implements Runnable{
	 private final String text;
	final AddressDeleteClickListener holder;

	 
	 PayMessageRunnable(AddressDeleteClickListener holder,String text) {
			this.holder = holder;
			this.text=text;
		}
	 
	
	 public void run() {
		// 删除某个收货地址
		holder.adapter.activity.deleteAddress(text);
	 }	
}
