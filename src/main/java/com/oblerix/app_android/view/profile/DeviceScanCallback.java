package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.oblerix.app_android.util.AppUtils;

class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
    final MeterDetailFragment binder;

    DeviceScanCallback(MeterDetailFragment binder) {
        this.binder = binder;
    }

    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device != null && device.getName() != null && device.getName().equals(this.binder.deviceInfo.deviceUuid)) {
            boolean check = false;
            for (int i = 0; i < this.binder.scannedDevices.size(); ++i) {

                BluetoothDevice tmpDevice = (BluetoothDevice)this.binder.scannedDevices.get(i);
                if (tmpDevice == null || tmpDevice.getName() == null || ! tmpDevice.getName().equals(device.getName())) {

                } else {
                    check = true;
                    break;
                }
            }

            if (! check) {
                this.binder.scannedDevices.add(device);
                this.binder.deviceInfo.macAddress = device.getAddress();
                AppUtils.saveStringPref(this.binder.mainActivity, this.binder.deviceInfo.deviceNum, this.binder.deviceInfo.macAddress);
            }

            if (this.binder.scanning) {
                this.binder.bluetoothAdapter.stopLeScan(this.binder.scanCallback);
                this.binder.scanning = false;
            }

            this.binder.bleManager.connect(device.getAddress());
        }
    }
}
