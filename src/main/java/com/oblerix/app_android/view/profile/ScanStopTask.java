package com.oblerix.app_android.view.profile;

import android.os.Message;

/**
 * Stops a BLE scan that is still running and reports the stop to the handler.
 */
class ScanStopTask implements Runnable {
    final MeterDetailFragment owner;

    ScanStopTask(MeterDetailFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void run() {
        // Stops only when a scan is still running and a refresh is in progress or no data has
        // arrived yet.
        if ((owner.refreshing || !owner.dataReceived)
                && owner.scanning) {
            // The flag is cleared before stopLeScan so a second run of this task does nothing.
            owner.scanning = false;
            owner.bluetoothAdapter.stopLeScan(owner.scanCallback);
            Message message = new Message();
            message.what = 100006;

            owner.uiHandler.sendMessage(message);
        } else {
            return;
        }
    }
}
