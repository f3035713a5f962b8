/*
 * Wraps a single GATT connection. initialize obtains the adapter, connect opens or reuses
 * bluetoothGatt, and reads, writes and service lists all go through that one object. Events reach
 * the shared GattCallback, which forwards them to the listener fields set at that moment.
 * initialize must run first, because connect, readCharacteristic and disconnect stop while the
 * adapter is null.
 */
package com.oblerix.app_android.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class BleManager {

    final static String TAG = BleManager.class.getSimpleName();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Null until connect creates a connection, and null again after close.
     */
    BluetoothGatt bluetoothGatt;
    /**
     * Holds the last address used for a new connection and is kept after close, so it does not
     * show on its own that a connection exists.
     */
    private String deviceAddress; 
    private Context context;

    /********* 定义监听 ************/
    OnCharacteristicReadWriteListener characteristicListener;
    /**
     * GattCallback reads these fields at each event, so a listener set later only sees later
     * events, and a null field drops the event.
     */
    OnGattConnectedListener gattConnectedListener;
    OnGattDisconnectedListener gattDisconnectedListener;
    OnCharacteristicChangedListener characteristicChangedListener;
    OnServicesDiscoveredListener servicesDiscoveredListener;
    
    private final BluetoothGattCallback gattCallback = new GattCallback(this);

    public BleManager(Context context) {
        this.context = context;
    }

    public BluetoothAdapter getBluetoothAdapter(){
    	return this.bluetoothAdapter;
    }
    
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The value arrives later in onCharacteristicRead; the platform call's boolean is not
        // returned to the caller.
        bluetoothGatt.readCharacteristic(characteristic);
    }

    public void setCharacteristicListener(OnCharacteristicReadWriteListener listener) {
    	this.characteristicListener = listener;
    }

    public void setGattDisconnectedListener(OnGattDisconnectedListener listener) {
    	this.gattDisconnectedListener = listener;
    }

    public void setCharacteristicChangedListener(OnCharacteristicChangedListener listener) {
    	this.characteristicChangedListener = listener;
    }
    
    public void setServicesDiscoveredListener(OnServicesDiscoveredListener listener) {
    	this.servicesDiscoveredListener = listener;
    }
    
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG,
				  "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            // The gatt is reused only when the address matches and the gatt is still held, as
            // after disconnect but not after close.
            return bluetoothGatt.connect();
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // Connect directly to the device, so the autoConnect
        // parameter is false. A connection to another address is released before it is replaced.
        close();
        // For example, connect(A), then close(), then connect(A) comes here, because close nulled
        // bluetoothGatt while deviceAddress stayed A.
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        deviceAddress = address;
        return true;
    }

    public boolean initialize(){
    	if (bluetoothManager == null) {
    		bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        // enable() only asks for Bluetooth to be switched on; true reports that an adapter exists,
        // not that the radio is on.
        bluetoothAdapter.enable();
        return true;
    }
    
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
	    // bluetoothGatt must already be set by connect; the result of the write arrives later in
	    // onCharacteristicWrite.
	    return bluetoothGatt.writeCharacteristic(characteristic);
	}

    public boolean enableTethering(){
    	if (bluetoothAdapter != null){
    		// ProfileServiceListener receives the proxy and switches tethering on. The method
    		// returns true even when there is no adapter and nothing was requested.
    		bluetoothAdapter.getProfileProxy(this.context, new ProfileServiceListener(this), 5);
    	}
	    return true;
    }
    
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The gatt object is kept, so a later connect to the same address reuses it; the
        // disconnected state arrives in onConnectionStateChange.
        bluetoothGatt.disconnect();
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            // Setting the field to null makes the next connect create a new connection and makes
            // getSupportedGattServices return null.
            bluetoothGatt = null;
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null){
        	return null;
        }
        else {
	        return bluetoothGatt.getServices();
        }
    }
}
