/*
 * Handles notifications for MyDeviceFragment: each changed value is decoded as trimmed UTF-8,
 * logged and passed to owner.parseNrfData. A true result posts 100004 to owner.messageHandler; a
 * false result disconnects owner.bluetoothService.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;
import android.util.Log;

import com.oblerix.app_android.ble.OnCharacteristicChangedListener;

import java.io.UnsupportedEncodingException;

class GattChangeCallback implements OnCharacteristicChangedListener {
    final MyDeviceFragment owner;

    GattChangeCallback(MyDeviceFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        try {

            String value = new String(characteristic.getValue(), "UTF-8").trim();
            Log.e("com.oblerix.msg", "onCharacteristicValueChange : " + value);

            // parse the value, provide notification on completion
            if (owner.parseNrfData(value))
            {
                // This is the same code GattReadCallback posts after its final read, so
                // SyncHandler runs the same empty-value check on the owner's fields.
                Message message = new Message();
                message.what = 100004;
                owner.messageHandler.sendMessage(message);
            }
            else
            {
                // No message is posted on this path; the refresh flow learns of the failure only
                // through the disconnect.
                owner.bluetoothService.disconnect();
            }

        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run.
            e.printStackTrace();
        }
    }
}
