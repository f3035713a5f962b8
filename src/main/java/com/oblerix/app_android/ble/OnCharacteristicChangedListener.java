/*
 * Callback for a characteristic whose value changed, with its GATT connection.
 */
package com.oblerix.app_android.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface OnCharacteristicChangedListener {
	void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
