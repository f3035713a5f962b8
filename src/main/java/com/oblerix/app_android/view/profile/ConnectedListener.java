package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;

import com.oblerix.app_android.ble.OnServicesDiscoveredListener;

class ConnectedListener implements OnServicesDiscoveredListener {
    final MeterDetailFragment owner;

    ConnectedListener(MeterDetailFragment paramDeviceSyncController) {
        this.owner = paramDeviceSyncController;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt paramBluetoothGatt) {
        this.owner.onServicesDiscovered(this.owner.bleManager.getSupportedGattServices(), paramBluetoothGatt);
    }
}
