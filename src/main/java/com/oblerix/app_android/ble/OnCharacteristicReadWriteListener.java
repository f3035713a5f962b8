/*
 * Callbacks for the outcome of a characteristic read or write, each carrying the GATT status code.
 */
package com.oblerix.app_android.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface OnCharacteristicReadWriteListener {
	void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status); 
	void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status);
}
