package com.oblerix.app_android.bluetooth;

import android.bluetooth.BluetoothGatt;

/**
 * Called on STATE_CONNECTED, before service discovery is started. The status is not passed.
 */
public interface OnGattConnectedListener {
	void onGattConnected(BluetoothGatt gatt);
}
