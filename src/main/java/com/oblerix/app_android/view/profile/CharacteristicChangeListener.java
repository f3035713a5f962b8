package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;
import android.util.Log;

import com.oblerix.app_android.ble.OnCharacteristicChangedListener;

import java.io.UnsupportedEncodingException;

class CharacteristicChangeListener implements OnCharacteristicChangedListener {
    final MeterDetailFragment owner;

    CharacteristicChangeListener(MeterDetailFragment paramDeviceSyncController) {
        this.owner = paramDeviceSyncController;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt paramBluetoothGatt,
                  BluetoothGattCharacteristic paramBluetoothGattCharacteristic) {
        try {
            String str = new String(paramBluetoothGattCharacteristic.getValue(), "UTF-8").trim();
            Log.e(this.owner.logTag, "onCharacteristicValueChange : " + str);
            if (this.owner.parseNrf52Packet(str)) {
                Message localMessage = new Message();
                localMessage.what = 100004;
                this.owner.uiHandler.sendMessage(localMessage);
                return;
            }
            this.owner.bleManager.disconnect();
            return;
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            localUnsupportedEncodingException.printStackTrace();
        }
    }
}
