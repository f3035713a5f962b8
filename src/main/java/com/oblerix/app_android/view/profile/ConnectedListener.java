package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;

import com.oblerix.app_android.ble.BleNotifyListener2;

class ConnectedListener implements BleNotifyListener2 {
    final MeterDetailFragment owner;

    ConnectedListener(MeterDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt) {
        this.owner.onServicesDiscovered(this.owner.bleManager.getSupportedGattServices(), gatt);
    }
}
