/*
 * Loads records 1 to 200 off the UI thread, then sends message 0 so uiHandler redraws, even when
 * the load failed.
 */
package com.oblerix.app_android.view.profile;

class RecordLoadTask implements Runnable {
    final RecordDetailFragment fragment;

    RecordLoadTask(RecordDetailFragment recordDetailFragment) {
        this.fragment = recordDetailFragment;
    }

    @Override
    public void run() {
        this.fragment.loadRecords(1, 200);
        this.fragment.uiHandler.sendEmptyMessage(0);
    }
}
