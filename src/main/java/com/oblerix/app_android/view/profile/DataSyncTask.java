/*
 * Runs on a worker thread and posts the sync result string to owner.uiHandler as the obj of either
 * message 100005 or message 100027.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

/**
 * Synchronizes the device info, sends the push command and reports the result.
 */
class DataSyncTask implements Runnable {
    final MeterDetailFragment owner;

    DataSyncTask(MeterDetailFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void run() {
        String syncResult = owner.synchDeviceInfo();
        // The push command is sent whatever synchDeviceInfo returned, using the contentBuffer that
        // CharacteristicDiscoverTask filled.
        owner.sendPushCommand(owner.deviceInfo.deviceNum, owner.contentBuffer);
        Message message = new Message();
        message.obj = syncResult;

        // Only the exact string "success" selects 100005; any other result selects 100027.
        if (syncResult.equals("success")) {
            message.what = 100005;
        } else {
            message.what = 100027;
        }

        owner.uiHandler.sendMessage(message);
    }
}
