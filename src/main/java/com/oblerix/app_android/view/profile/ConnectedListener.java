package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;

import com.oblerix.app_android.ble.BleConnectedListener;

class ConnectedListener implements BleConnectedListener {
    final DeviceSyncController owner;

    ConnectedListener(DeviceSyncController paramDeviceSyncController) {
        this.owner = paramDeviceSyncController;
    }

    @Override
    public void onConnected(BluetoothGatt paramBluetoothGatt) {
        DeviceSyncController
                .access$4800(this.owner, this.owner.bleManager.getServices(), paramBluetoothGatt);
    }
}
