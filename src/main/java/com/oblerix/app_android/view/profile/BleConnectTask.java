package com.oblerix.app_android.view.profile;

import android.os.Message;

/**
 * Runs off the UI thread. It pushes the meter info, uploads the queued write strings and GPS, then
 * reports 100005 when the push returned exactly "success" and 100027 otherwise.
 */
class BleConnectTask implements Runnable {
    final MyDeviceFragment this$0;

    BleConnectTask(MyDeviceFragment myDeviceFragment) {
        this.this$0 = myDeviceFragment;
    }

    @Override
    public void run() {
        // pushMeterInfo must not return null, because equals is called on the result.
        String pushMeterInfo = this.this$0.pushMeterInfo();
        this.this$0.uploadPushCommand(this.this$0.currentMeter.deviceNum, this.this$0.writeStrings);
        this.this$0.uploadGps();
        Message message = new Message();
        message.obj = pushMeterInfo;
        if (pushMeterInfo.equals("success")) {
            message.what = 100005;
        } else {
            message.what = 100027;
        }
        this.this$0.messageHandler.sendMessage(message);
    }
}
