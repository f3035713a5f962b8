/*
 * Once the profile proxy requested by BleManager.enableTethering connects, calls
 * setBluetoothTethering(true) on it through reflection.
 */
package com.oblerix.app_android.ble;

import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;

class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    final BleManager owner;

    ProfileServiceListener (BleManager owner) {
		this.owner = owner;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
		// Any exception from the class lookup, the method lookup or the invoke is caught and
		// dropped, so the callback returns normally either way.
		try {
			Class<?> paramClasses[] = new Class[1];
			paramClasses[0] = boolean.class;
			Class<?> clazz = Class.forName("android.bluetooth.BluetoothPan");
			Method method = clazz.getMethod("setBluetoothTethering", paramClasses);
			method.invoke(proxy, true);    
		} catch (Exception e) { 
		}
	}

	@Override
	public void onServiceDisconnected(int profile) {
	}
};
