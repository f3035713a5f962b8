/*
 * Applies load results on the handler's thread: a message carrying a list replaces the records,
 * and every message refreshes the header and redraws the list.
 */
package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {

    @SuppressWarnings("unchecked")
    public void handleMessage(Message message) {
        // The empty message 0 from the loader tasks has no obj, so it only refreshes header and
        // list.
        if (message.obj != null) {
            fragment.records.clear();
            fragment.records.addAll((java.util.List<RecordItem>) message.obj);
        }
        fragment.updateHeader();
        fragment.adapter.notifyDataSetChanged();
    }

    final CzDetailFragment fragment;

    UpdateHandler(CzDetailFragment czdetailfragment) {
        fragment = czdetailfragment;
    }
}
