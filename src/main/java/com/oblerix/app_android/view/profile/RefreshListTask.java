/*
 * Calls the fragment's loadRecords with 1 and 200, then sends an empty what 0 to its uiHandler.
 */
package com.oblerix.app_android.view.profile;

class RefreshListTask implements Runnable {
	
	final RecordDetailFragment fragment;

	RefreshListTask(RecordDetailFragment recorddetailfragment) {
		fragment = recorddetailfragment;
	}

	@Override
	public void run() {
		fragment.loadRecords(1, 200);
		fragment.uiHandler.sendEmptyMessage(0);
	}

}
