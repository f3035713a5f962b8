package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

/**
 * Any message redraws the header and the list; one that carries loaded records puts them into the
 * list first. The "what" code is ignored.
 */
class RecordRefreshHandler extends Handler {
    final RecordDetailFragment this$0;

    RecordRefreshHandler(RecordDetailFragment recordDetailFragment) {
        this.this$0 = recordDetailFragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message message) {
        if (message.obj != null) {
            this.this$0.records.clear();
            this.this$0.records.addAll((java.util.List<RecordItem2>) message.obj);
        }
        this.this$0.refreshHeader();
        this.this$0.adapter.notifyDataSetChanged();
    }
}
