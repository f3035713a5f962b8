/*
 * Saves the address form on a worker thread: when the activity is editing it updates the address,
 * otherwise it creates one, and the int result is posted to the activity's handler as the message
 * code.
 */
package com.oblerix.app_android.view.activity;

class AddressSaveTask implements Runnable {
	final AddressSubmitListener listener;

	AddressSaveTask(AddressSubmitListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		int ret;
		if (listener.activity.isEdit) {
			ret = listener.activity.updateAddress();
		} else {
			ret = listener.activity.createAddress();
		}
		listener.activity.handler.sendEmptyMessage(ret);
	}
}
