package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

/**
 * Any message redraws the header and the list. The "what" code is ignored.
 */
class RecordRefreshHandler extends Handler {
    final RecordDetailFragment this$0;

    RecordRefreshHandler(RecordDetailFragment recordDetailFragment) {
        this.this$0 = recordDetailFragment;
    }

    @Override
    public void handleMessage(Message message) {
        this.this$0.refreshHeader();
        this.this$0.adapter.notifyDataSetChanged();
    }
}
