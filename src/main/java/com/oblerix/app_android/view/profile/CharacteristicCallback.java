package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;
import android.util.Log;

import com.oblerix.app_android.ble.BleNotifyListener;

import java.io.UnsupportedEncodingException;

class CharacteristicCallback implements BleNotifyListener {
    final MeterDetailFragment owner;

    CharacteristicCallback(MeterDetailFragment paramDeviceSyncController) {
        this.owner = paramDeviceSyncController;
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt paramBluetoothGatt,
                  BluetoothGattCharacteristic paramBluetoothGattCharacteristic, int paramInt) {
        if (paramInt == 0) {
            String str2 = paramBluetoothGattCharacteristic.getUuid().toString().toLowerCase();
            try {
                String str3 = new String(paramBluetoothGattCharacteristic.getValue(), "UTF-8")
                        .trim();
                if (str2.equals("00002a05-0000-1000-8000-00805f9b34fb")) {
                    this.owner.packetHeader = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value4  " + this.owner.packetHeader);
                }
                if (str2.equals("00002a24-0000-1000-8000-00805f9b34fb")) {
                    this.owner.rawCmdB = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value5  " + this.owner.rawCmdB);
                }
                if (str2.equals("00002a25-0000-1000-8000-00805f9b34fb")) {
                    this.owner.packetHeader = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value6  " + this.owner.packetHeader);
                }
                if (str2.equals("00002a26-0000-1000-8000-00805f9b34fb")) {
                    this.owner.rawExtra = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value7  " + this.owner.rawExtra);
                }
                if (str2.equals("00002a29-0000-1000-8000-00805f9b34fb")) {
                    this.owner.rawCmdA = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value8  " + this.owner.rawCmdA);
                }
                if (str2.equals("0000aaa0-0000-1000-8000-00805f9b34fb")) {
                    this.owner.batteryRaw = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value9  " + this.owner.batteryRaw);
                }
                if (str2.equals("0000aaa2-0000-1000-8000-00805f9b34fb")) {
                    this.owner.balanceRaw = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value10  " + this.owner.balanceRaw);
                }
                if (str2.equals("0000aaa3-0000-1000-8000-00805f9b34fb")) {
                    this.owner.totalRaw = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value11  " + this.owner.totalRaw);
                }
                if (str2.equals("0000aaa4-0000-1000-8000-00805f9b34fb")) {
                    this.owner.totalFeeRaw = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value12  " + this.owner.totalFeeRaw);
                }
                if (str2.equals("0000aaa5-0000-1000-8000-00805f9b34fb")) {
                    this.owner.errorCodeRaw = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value13  " + this.owner.errorCodeRaw);
                }
                if (str2.equals("0000aaa6-0000-1000-8000-00805f9b34fb")) {
                    this.owner.ladderRaw = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value14  " + this.owner.ladderRaw);
                    Message localMessage = new Message();
                    localMessage.what = 100004;
                    this.owner.uiHandler.sendMessage(localMessage);
                }
                if (str2.equals("0000aaa7-0000-1000-8000-00805f9b34fb")) {
                    this.owner.priceRaw = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value15  " + this.owner.priceRaw);
                }
                if (str2.equals("bcb4aaa4-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawCmdA = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value16  " + this.owner.rawCmdA);
                }
                if (str2.equals("bcb4aaa5-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.stateRaw = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value17  " + this.owner.stateRaw);
                }
                if (str2.equals("bcb4aaa6-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawPriceB = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value18  " + this.owner.rawPriceB);
                }
                if (str2.equals("bcb4aaa7-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawTimeA = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value19  " + this.owner.rawTimeA);
                }
                if (str2.equals("bcb4aaa8-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawTimeB = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value20  " + this.owner.rawTimeB);
                }
                if (str2.equals("bcb4aaab-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawUsageA = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value22  " + this.owner.rawUsageA);
                }
                if (str2.equals("bcb4aaac-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawUsageB = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value23  " + this.owner.rawUsageB);
                }
                if (str2.equals("bcb4aaaa-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawFlagB = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value21  " + this.owner.rawFlagB);
                }
                if (str2.equals("bcb4aaa9-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawFlagA = str3;
                    Log.e(this.owner.logTag,
                            "-------->desc value24  " + this.owner.rawFlagA);
                }
                if (str2.equals("49535343-8841-43f4-a8d4-ecbe34729bb3")) {
                    Log.e(this.owner.logTag,
                            "-------->desc value25  " + str3);
                }
                if (!str2.equals("6e400003-b5a3-f393-e0a9-e50e24dcca9e")) {
                    return;
                }
                Log.e(this.owner.logTag, "-------->desc NRF52: " + str3);
                if (this.owner.parseNrf52Packet(str3)) {
                    Message localMessage = new Message();
                    localMessage.what = 100004;
                    this.owner.uiHandler.sendMessage(localMessage);
                    return;
                }
                this.owner.bleManager.disconnect();
            } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                return;
            }
            return;
        }
        Log.e(this.owner.logTag, "onCharacteristicRead error");
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt paramBluetoothGatt,
                  BluetoothGattCharacteristic paramBluetoothGattCharacteristic, int paramInt) {
        if (paramInt == 0) {
            this.owner.writeConfirmed = true;
        }
    }
}
