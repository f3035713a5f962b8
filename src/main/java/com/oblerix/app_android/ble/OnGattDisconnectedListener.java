/*
 * Callback for when a GATT connection is lost.
 */
package com.oblerix.app_android.ble;

import android.bluetooth.BluetoothGatt;

public interface OnGattDisconnectedListener {
	void onGattDisconnected(BluetoothGatt gatt);
}
