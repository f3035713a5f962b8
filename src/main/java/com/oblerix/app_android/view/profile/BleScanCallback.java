/*
 * Handles BLE scan results for MyDeviceFragment and accepts only the device whose advertised name
 * matches the current meter. The first time a name is seen, the device is added to the fragment's
 * scannedDevices list and its MAC address is saved in preferences under the meter number. On every
 * accepted result it stops an active scan, posts 100025 to the fragment's handler and asks the
 * Bluetooth service to connect.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Message;

import com.oblerix.app_android.util.AppUtils;

class BleScanCallback implements BluetoothAdapter.LeScanCallback {
    final MyDeviceFragment owner;

    BleScanCallback(MyDeviceFragment myDeviceFragment) {
        this.owner = myDeviceFragment;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // Results with no device or no name are dropped, as is any name other than
        // currentMeter.deviceUuid.
        if (bluetoothDevice == null || bluetoothDevice.getName() == null || !bluetoothDevice.getName().equals(this.owner.currentMeter.deviceUuid)) {
            return;
        }
        boolean known = false;
        int index = 0;
        // Linear search by name. A match means the device was already recorded, so the list and
        // the saved address stay unchanged.
        while (true) {
            if (index >= this.owner.scannedDevices.size()) {
                break;
            }
            BluetoothDevice scannedDevice = this.owner.scannedDevices.get(index);
            if (scannedDevice != null && scannedDevice.getName() != null && scannedDevice.getName().equals(bluetoothDevice.getName())) {
                known = true;
                break;
            }
            index++;
        }
        if (!known) {
            this.owner.scannedDevices.add(bluetoothDevice);
            // currentMeter.macAddress is set before the save, because the save reads it back as
            // the value stored under the deviceNum key.
            this.owner.currentMeter.macAddress = bluetoothDevice.getAddress();
            AppUtils.saveStringPref(this.owner.mainActivity, this.owner.currentMeter.deviceNum, this.owner.currentMeter.macAddress);
        }
        // Checking the flag first means stopLeScan runs at most once, even if more results arrive.
        if (this.owner.scanning) {
            this.owner.bluetoothAdapter.stopLeScan(this.owner.leScanCallback);
            this.owner.scanning = false;
        }
        Message message = new Message();
        message.what = 100025;
        this.owner.messageHandler.sendMessage(message);
        // connect is called for every accepted result, including devices already in the list.
        this.owner.bluetoothService.connect(bluetoothDevice.getAddress());
    }
}
