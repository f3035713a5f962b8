package com.oblerix.app_android.view.profile;

import android.os.Message;

class RetryRunnable implements Runnable {
    final RetryClickListener listener;

    RetryRunnable(RetryClickListener paramRetryClickListener) {
        this.listener = paramRetryClickListener;
    }

    @Override
    public void run() {
        String str = this.listener.handler.owner.synchDeviceInfo();
        this.listener.handler.owner.sendPushCommand(
                this.listener.handler.owner.deviceInfo.deviceNum,
                this.listener.handler.owner.contentBuffer);
        Message localMessage = new Message();
        localMessage.obj = str;
        if (str.equals("success")) {
            localMessage.what = 100005;
        } else {
            localMessage.what = 100027;
        }
        this.listener.handler.owner.uiHandler.sendMessage(localMessage);
    }
}
