package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

/**
 * Any message redraws the header and the list; one that carries loaded records puts them into the
 * list first. The "what" code is ignored.
 */
class RecordRefreshHandler extends Handler {
    final RecordDetailFragment fragment;

    RecordRefreshHandler(RecordDetailFragment recordDetailFragment) {
        this.fragment = recordDetailFragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message message) {
        if (message.obj != null) {
            this.fragment.records.clear();
            this.fragment.records.addAll((java.util.List<UsageRecordItem>) message.obj);
        }
        this.fragment.refreshHeader();
        this.fragment.adapter.notifyDataSetChanged();
    }
}
