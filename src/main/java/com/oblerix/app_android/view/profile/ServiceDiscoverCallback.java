/*
 * On service discovery, logs the event and passes owner.bluetoothService's supported services,
 * with the gatt that raised the callback, to owner.startServiceDiscovery.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;

import com.oblerix.app_android.ble.OnServicesDiscoveredListener;
import com.oblerix.app_android.util.FileLogger;

class ServiceDiscoverCallback implements OnServicesDiscoveredListener {
    final MyDeviceFragment owner;

    ServiceDiscoverCallback(MyDeviceFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt) {
        FileLogger.info("onServiceDiscover");
        owner.startServiceDiscovery(owner.bluetoothService.getSupportedGattServices(), gatt);
    }
}
