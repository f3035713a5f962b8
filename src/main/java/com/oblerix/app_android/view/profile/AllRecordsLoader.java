/*
 * Fetches the "all" order records, then sends an empty what 0, which makes the fragment's handler
 * redraw the list.
 */
package com.oblerix.app_android.view.profile;

class AllRecordsLoader implements Runnable {
	AllRecordsLoader(OrderDetailFragment fragment) {
		this.fragment = fragment;
	}
	
	final OrderDetailFragment fragment;
	@Override
	public void run() {
		fragment.fetchOrderRecords("all");
		fragment.handler.sendEmptyMessage(0);
	}
}
