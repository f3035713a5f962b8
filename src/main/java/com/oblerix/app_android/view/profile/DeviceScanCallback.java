/*
 * Reacts to BLE scan results for MeterDetailFragment. A device whose advertised name equals the
 * meter's deviceUuid is added to scannedDevices once, and on that first sighting its MAC address
 * goes into deviceInfo and into AppUtils.saveStringPref under the meter's deviceNum. The scan is
 * then stopped and a connection is started.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.oblerix.app_android.util.AppUtils;

class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
    final MeterDetailFragment owner;

    DeviceScanCallback(MeterDetailFragment owner) {
        this.owner = owner;
    }

    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device != null && device.getName() != null && device.getName().equals(this.owner.deviceInfo.deviceUuid)) {
            boolean found = false;
            // Duplicates are found by name, not by address, so a second device with the same name
            // is never added.
            for (int i = 0; i < this.owner.scannedDevices.size(); ++i) {

                BluetoothDevice knownDevice = this.owner.scannedDevices.get(i);
                if (knownDevice == null || knownDevice.getName() == null || ! knownDevice.getName().equals(device.getName())) {

                } else {
                    found = true;
                    break;
                }
            }

            if (! found) {
                this.owner.scannedDevices.add(device);
                this.owner.deviceInfo.macAddress = device.getAddress();
                AppUtils.saveStringPref(this.owner.mainActivity, this.owner.deviceInfo.deviceNum, this.owner.deviceInfo.macAddress);
            }

            if (this.owner.scanning) {
                this.owner.bluetoothAdapter.stopLeScan(this.owner.scanCallback);
                this.owner.scanning = false;
            }

            // Connect runs for every matching result, including devices already in the list.
            this.owner.bleManager.connect(device.getAddress());
        }
    }
}
