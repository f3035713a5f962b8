package com.oblerix.app_android.view.profile;

class RecordLoadTask implements Runnable {
    final RecordDetailFragment this$0;

    RecordLoadTask(RecordDetailFragment recordDetailFragment) {
        this.this$0 = recordDetailFragment;
    }

    @Override
    public void run() {
        // Fetches records 1 to 200 for the current date range, then posts to the UI thread to
        // redraw.
        this.this$0.loadRecords(1, 200);
        this.this$0.uiHandler.sendEmptyMessage(0);
    }
}
