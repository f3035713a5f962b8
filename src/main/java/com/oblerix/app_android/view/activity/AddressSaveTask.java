package com.oblerix.app_android.view.activity;

class AddressSaveTask implements Runnable {
	final AddressSubmitListener outer;

	AddressSaveTask(AddressSubmitListener l) {
		outer = l;
	}

	@Override
	public void run() {
		int ret;
		if (outer.activity.isEdit) {
			ret = outer.activity.updateAddress();
		} else {
			ret = outer.activity.createAddress();
		}
		outer.activity.handler.sendEmptyMessage(ret);
	}
}
