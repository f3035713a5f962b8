package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {

    public void handleMessage(Message message) {
        fragment.updateHeader();
        fragment.adapter.notifyDataSetChanged();
    }

    final CzDetailFragment fragment;

    UpdateHandler(CzDetailFragment czdetailfragment) {
        fragment = czdetailfragment;
    }
}
