/*
 * GattCallback calls this with the gatt when the connected state is reached, before discovery is
 * requested.
 */
package com.oblerix.app_android.ble;

import android.bluetooth.BluetoothGatt;

public interface OnGattConnectedListener {
	void onGattConnected(BluetoothGatt gatt);
}
