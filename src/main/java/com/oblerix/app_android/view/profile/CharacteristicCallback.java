/*
 * Receives the results of GATT characteristic reads and writes for a MeterDetailFragment and
 * copies what came back into that fragment's package-visible fields. A successful read is decoded
 * as trimmed UTF-8 text and compared with a fixed set of characteristic UUIDs. Each UUID selects
 * the owner field that receives the text. One further UUID goes to the owner's parseNrf52Packet,
 * and the result of that call either posts message 100004 to the owner's uiHandler or disconnects
 * through its bleManager. A successful write only sets the owner's writeConfirmed flag.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;
import android.util.Log;

import com.oblerix.app_android.ble.OnCharacteristicReadWriteListener;

import java.io.UnsupportedEncodingException;

class CharacteristicCallback implements OnCharacteristicReadWriteListener {
    /**
     * The fragment whose fields this callback fills; it is set once in the constructor and, being
     * final, is never replaced.
     */
    final MeterDetailFragment owner;

    CharacteristicCallback(MeterDetailFragment owner) {
        this.owner = owner;
    }

    /**
     * Only a read with GATT_SUCCESS stores anything; any other status is logged and ignored. The
     * UUID is lower-cased before the comparisons below, which all use lower-case literals.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                  BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            String uuid = characteristic.getUuid().toString().toLowerCase();
            try {
                // getValue holds the bytes just read; they are decoded as UTF-8 and then trimmed.
                // Trimming drops every character up to the space character at both ends, including
                // NUL padding, so the bytes 31 32 00 become the text "12".
                String value = new String(characteristic.getValue(), "UTF-8")
                        .trim();
                // These are separate ifs rather than else-ifs, but every literal is a different
                // UUID, so at most one branch matches a read. The 2a05 and 2a25 UUIDs both store
                // into packetHeader, and 2a29 and bcb4aaa4 both store into rawCmdA, so whichever
                // of each pair was read last holds the value.
                if (uuid.equals("00002a05-0000-1000-8000-00805f9b34fb")) {
                    this.owner.packetHeader = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value4  " + this.owner.packetHeader);
                }
                if (uuid.equals("00002a24-0000-1000-8000-00805f9b34fb")) {
                    this.owner.rawCmdB = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value5  " + this.owner.rawCmdB);
                }
                if (uuid.equals("00002a25-0000-1000-8000-00805f9b34fb")) {
                    this.owner.packetHeader = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value6  " + this.owner.packetHeader);
                }
                if (uuid.equals("00002a26-0000-1000-8000-00805f9b34fb")) {
                    this.owner.rawExtra = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value7  " + this.owner.rawExtra);
                }
                if (uuid.equals("00002a29-0000-1000-8000-00805f9b34fb")) {
                    this.owner.rawCmdA = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value8  " + this.owner.rawCmdA);
                }
                if (uuid.equals("0000aaa0-0000-1000-8000-00805f9b34fb")) {
                    this.owner.batteryRaw = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value9  " + this.owner.batteryRaw);
                }
                if (uuid.equals("0000aaa2-0000-1000-8000-00805f9b34fb")) {
                    this.owner.balanceRaw = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value10  " + this.owner.balanceRaw);
                }
                if (uuid.equals("0000aaa3-0000-1000-8000-00805f9b34fb")) {
                    this.owner.totalRaw = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value11  " + this.owner.totalRaw);
                }
                if (uuid.equals("0000aaa4-0000-1000-8000-00805f9b34fb")) {
                    this.owner.totalFeeRaw = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value12  " + this.owner.totalFeeRaw);
                }
                if (uuid.equals("0000aaa5-0000-1000-8000-00805f9b34fb")) {
                    this.owner.errorCodeRaw = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value13  " + this.owner.errorCodeRaw);
                }
                if (uuid.equals("0000aaa6-0000-1000-8000-00805f9b34fb")) {
                    this.owner.ladderRaw = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value14  " + this.owner.ladderRaw);
                    // Reading this characteristic also posts 100004 to the owner's uiHandler.
                    // MessageHandler handles that code by clearing refreshing, calling
                    // updateDeviceInfo and deleting the device's switch records.
                    Message message = new Message();
                    message.what = 100004;
                    this.owner.uiHandler.sendMessage(message);
                }
                if (uuid.equals("0000aaa7-0000-1000-8000-00805f9b34fb")) {
                    this.owner.priceRaw = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value15  " + this.owner.priceRaw);
                }
                if (uuid.equals("bcb4aaa4-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawCmdA = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value16  " + this.owner.rawCmdA);
                }
                if (uuid.equals("bcb4aaa5-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.stateRaw = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value17  " + this.owner.stateRaw);
                }
                if (uuid.equals("bcb4aaa6-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawPriceB = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value18  " + this.owner.rawPriceB);
                }
                if (uuid.equals("bcb4aaa7-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawTimeA = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value19  " + this.owner.rawTimeA);
                }
                if (uuid.equals("bcb4aaa8-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawTimeB = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value20  " + this.owner.rawTimeB);
                }
                if (uuid.equals("bcb4aaab-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawUsageA = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value22  " + this.owner.rawUsageA);
                }
                if (uuid.equals("bcb4aaac-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawUsageB = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value23  " + this.owner.rawUsageB);
                }
                if (uuid.equals("bcb4aaaa-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawFlagB = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value21  " + this.owner.rawFlagB);
                }
                if (uuid.equals("bcb4aaa9-e37c-1dd3-8080-d4d59382baf8")) {
                    this.owner.rawFlagA = value;
                    Log.e(this.owner.logTag,
                            "-------->desc value24  " + this.owner.rawFlagA);
                }
                // The value of this UUID is only logged; no owner field changes.
                if (uuid.equals("49535343-8841-43f4-a8d4-ecbe34729bb3")) {
                    Log.e(this.owner.logTag,
                            "-------->desc value25  " + value);
                }
                // Every UUID handled above, and any unknown UUID, ends the method here. Only the
                // UUID tested here goes on to packet parsing, and because it matches none of the
                // earlier checks, its text is never stored directly in a field by this method.
                if (!uuid.equals("6e400003-b5a3-f393-e0a9-e50e24dcca9e")) {
                    return;
                }
                Log.e(this.owner.logTag, "-------->desc NRF52: " + value);
                // The boolean from parseNrf52Packet decides the outcome. True posts 100004 so that
                // MessageHandler runs updateDeviceInfo. False drops the link through bleManager
                // without posting anything.
                if (this.owner.parseNrf52Packet(value)) {
                    Message message = new Message();
                    message.what = 100004;
                    this.owner.uiHandler.sendMessage(message);
                    return;
                }
                this.owner.bleManager.disconnect();
            } catch (UnsupportedEncodingException e) {
                return;
            }
            return;
        }
        Log.e(this.owner.logTag, "onCharacteristicRead error");
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                  BluetoothGattCharacteristic characteristic, int status) {
        // Only a successful write sets writeConfirmed. A failed status leaves the flag unchanged,
        // so this method never sets it back to false.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.owner.writeConfirmed = true;
        }
    }
}
