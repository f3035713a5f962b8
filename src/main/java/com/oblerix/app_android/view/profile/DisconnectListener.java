/*
 * Reacts to a GATT disconnect for a MeterDetailFragment only by writing a log line. A dropped link
 * leaves the owner's flags, counters and timer as they were.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.oblerix.app_android.ble.OnGattDisconnectedListener;

class DisconnectListener implements OnGattDisconnectedListener {
    final MeterDetailFragment owner;

    DisconnectListener(MeterDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGattDisconnected(BluetoothGatt gatt) {
        Log.e(this.owner.logTag, "onDisconnect");
    }
}
