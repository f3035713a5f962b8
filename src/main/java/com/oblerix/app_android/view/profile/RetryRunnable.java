/*
 * Retries a device sync on the thread that RetryClickListener starts. It calls the owner's
 * synchDeviceInfo and then sendPushCommand with the device number and contentBuffer, whatever the
 * sync returned.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

class RetryRunnable implements Runnable {
    final RetryClickListener listener;

    RetryRunnable(RetryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        String syncResult = this.listener.handler.owner.synchDeviceInfo();
        this.listener.handler.owner.sendPushCommand(
                this.listener.handler.owner.deviceInfo.deviceNum,
                this.listener.handler.owner.contentBuffer);
        Message message = new Message();
        message.obj = syncResult;
        // syncResult must not be null. Exactly "success" posts 100005, and any other text posts
        // 100027. The text rides along in obj either way.
        if (syncResult.equals("success")) {
            message.what = 100005;
        } else {
            message.what = 100027;
        }
        this.listener.handler.owner.uiHandler.sendMessage(message);
    }
}
