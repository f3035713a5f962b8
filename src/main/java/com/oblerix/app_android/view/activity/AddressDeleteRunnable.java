package com.oblerix.app_android.view.activity;

/**
 * This task deletes the address whose id it was built with, by calling the activity reached
 * through the click listener's adapter.
 */
class AddressDeleteRunnable implements Runnable{
	 private final String addressId;
	final AddressDeleteClickListener listener;

	 
	 AddressDeleteRunnable(AddressDeleteClickListener listener,String addressId) {
			this.listener = listener;
			this.addressId=addressId;
		}
	 
	
	 /**
	  * The id is fixed when the task is built, so later list changes do not alter which address is
	  * deleted.
	  */
	 public void run() {
		// 删除某个收货地址
		listener.adapter.activity.deleteAddress(addressId);
	 }	
}
