/*
 * Logs "onDisconnect" to FileLogger when the GATT client reports a disconnect; no fragment state
 * changes here.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;

import com.oblerix.app_android.ble.OnGattDisconnectedListener;
import com.oblerix.app_android.util.FileLogger;

class DisconnectCallback implements OnGattDisconnectedListener {
    final MyDeviceFragment owner;

    DisconnectCallback(MyDeviceFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void onGattDisconnected(BluetoothGatt gatt) {
        FileLogger.info("onDisconnect");
    }
}
