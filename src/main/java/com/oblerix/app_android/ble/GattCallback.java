/*
 * Passes the platform's GATT events to the listener fields of its BleManager, checking each field
 * for null when the event arrives. Reaching the connected state also requests service discovery,
 * whose result comes back through onServicesDiscovered.
 */
package com.oblerix.app_android.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class GattCallback extends BluetoothGattCallback {
	final BleManager owner;
	
	GattCallback(BleManager owner){
		this.owner = owner;
	}
	
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
		if (owner.characteristicChangedListener != null)
			owner.characteristicChangedListener.onCharacteristicChanged(gatt, characteristic);
	}

	@Override
    public void onCharacteristicRead(BluetoothGatt gatt,
				     BluetoothGattCharacteristic characteristic,
				     int status) {
		if (owner.characteristicListener != null)
            owner.characteristicListener.onCharacteristicRead(gatt, characteristic, status);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
		if (owner.characteristicListener != null)
            owner.characteristicListener.onCharacteristicWrite(gatt, characteristic, status);
	}

	@Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status,
            int newState) {
			
		// Only newState decides here; states other than connected and disconnected are ignored.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			// The connected listener runs before discovery is requested.
			if (owner.gattConnectedListener != null)
				owner.gattConnectedListener.onGattConnected(gatt);
			Log.i(BleManager.TAG, "Connected to GATT server.");
			// discoverServices is called inside the log call, and the boolean it returns only
			// tells whether the request started.
			Log.i(BleManager.TAG, "Attempting to start service discovery:" +
				gatt.discoverServices());
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			if (owner.gattDisconnectedListener != null)
				owner.gattDisconnectedListener.onGattDisconnected(gatt);
			Log.i(BleManager.TAG, "Disconnected from GATT server.");
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// A successful discovery with no listener set is logged the same way as a failed one.
		if (status == BluetoothGatt.GATT_SUCCESS && owner.servicesDiscoveredListener != null) {
            owner.servicesDiscoveredListener.onServicesDiscovered(gatt);
		} else {
			Log.w(BleManager.TAG, "onServicesDiscovered received: " + status);
		}
	}
};
