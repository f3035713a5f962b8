/*
 * Pushes meter info, uploads the push command with the meter's writeStrings, and uploads GPS. It
 * then posts 100005 to MyDeviceFragment's handler if pushMeterInfo returned "success", otherwise
 * 100027, with that result string as obj.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

class MeterUploadTask implements Runnable {
    final MyDeviceFragment owner;

    MeterUploadTask(MyDeviceFragment myDeviceFragment) {
        this.owner = myDeviceFragment;
    }

    @Override
    public void run() {
        String pushMeterInfo = this.owner.pushMeterInfo();
        this.owner.uploadPushCommand(this.owner.currentMeter.deviceNum, this.owner.writeStrings);
        this.owner.uploadGps();
        Message message = new Message();
        message.obj = pushMeterInfo;
        if (pushMeterInfo.equals("success")) {
            message.what = 100005;
        } else {
            message.what = 100027;
        }
        this.owner.messageHandler.sendMessage(message);
    }
}
