/*
 * Forwards service discovery to the owning MeterDetailFragment. It hands over both the gatt object
 * and the list of supported GATT services that the owner's bleManager reports at that moment.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;

import com.oblerix.app_android.ble.OnServicesDiscoveredListener;

class ConnectedListener implements OnServicesDiscoveredListener {
    final MeterDetailFragment owner;

    ConnectedListener(MeterDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt) {
        this.owner.onServicesDiscovered(this.owner.bleManager.getSupportedGattServices(), gatt);
    }
}
