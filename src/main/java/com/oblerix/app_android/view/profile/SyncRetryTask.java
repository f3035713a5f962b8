/*
 * Retries the meter upload for the MyDeviceFragment behind the SyncHandler: it calls
 * pushMeterInfo, sends the push command, then posts 100005 or 100027 to messageHandler, and in
 * SyncHandler 100027 shows the retry dialog again.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

class SyncRetryTask implements Runnable {
    final SyncErrorDialogListener owner;

    SyncRetryTask(SyncErrorDialogListener synchErrorDialogListener) {
        this.owner = synchErrorDialogListener;
    }

    @Override
    public void run() {
        String syncResult = owner.owner.owner.pushMeterInfo();
        // The push command is sent with currentMeter.deviceNum and writeStrings whatever
        // pushMeterInfo returned.
        owner.owner.owner.uploadPushCommand(owner.owner.owner.currentMeter.deviceNum, owner.owner.owner.writeStrings);
        Message message = new Message();
        message.obj = syncResult;

        // Only the exact string "success" counts as success; the result string travels in obj
        // either way.
        if (syncResult.equals("success")) {
            message.what = 100005;
        } else {
            message.what = 100027;
        }

        owner.owner.owner.messageHandler.sendMessage(message);
    }
}
