/*
 * Handles change notifications for a MeterDetailFragment. It decodes the new value as trimmed
 * UTF-8 and passes the text to the owner's parseNrf52Packet, the same parse step the read callback
 * uses. A packet that parses posts 100004 to the owner's uiHandler; one that fails disconnects
 * through bleManager.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;
import android.util.Log;

import com.oblerix.app_android.ble.OnCharacteristicChangedListener;

import java.io.UnsupportedEncodingException;

class CharacteristicChangeListener implements OnCharacteristicChangedListener {
    final MeterDetailFragment owner;

    CharacteristicChangeListener(MeterDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                  BluetoothGattCharacteristic characteristic) {
        // Unlike the read callback, this listener never checks the characteristic's UUID, so every
        // notification it receives is parsed as a packet.
        try {
            String value = new String(characteristic.getValue(), "UTF-8").trim();
            Log.e(this.owner.logTag, "onCharacteristicValueChange : " + value);
            if (this.owner.parseNrf52Packet(value)) {
                Message message = new Message();
                message.what = 100004;
                this.owner.uiHandler.sendMessage(message);
                return;
            }
            this.owner.bleManager.disconnect();
            return;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
