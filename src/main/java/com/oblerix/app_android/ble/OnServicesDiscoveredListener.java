/*
 * Callback for when a GATT connection's services have been discovered.
 */
package com.oblerix.app_android.ble;

import android.bluetooth.BluetoothGatt;

public interface OnServicesDiscoveredListener {
	void onServicesDiscovered(BluetoothGatt gatt);
}
