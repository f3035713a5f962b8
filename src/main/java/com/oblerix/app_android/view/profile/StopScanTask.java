/*
 * Ends a BLE scan for MyDeviceFragment when run, unless refreshing is off and linkingDone is set,
 * in which case it only logs. Otherwise, if a scan is active, it clears scanning, stops the scan
 * and posts 100006 to messageHandler.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;

import com.oblerix.app_android.util.FileLogger;

class StopScanTask implements Runnable {
    final MyDeviceFragment scanFragment;

    StopScanTask(MyDeviceFragment scanFragment) {
        this.scanFragment = scanFragment;
    }

    public void run() {
        if (! this.scanFragment.refreshing && this.scanFragment.linkingDone) {
            FileLogger.info("stopScanRunnable isTBHandling=false and isTBOK=true");
        } else if (this.scanFragment.scanning) {
            this.scanFragment.scanning = false;
            this.scanFragment.bluetoothAdapter.stopLeScan(this.scanFragment.leScanCallback);
            FileLogger.info("Send Constants.HANDLE_MSG_MYDEVICE_STOPSCAN");
            Message msg = new Message();
            msg.what = 100006;
            this.scanFragment.messageHandler.sendMessage(msg);
        }
    }
}
