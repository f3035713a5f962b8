/*
 * Receives characteristic read and write results for MyDeviceFragment. A successful read is
 * decoded as trimmed UTF-8 and stored in the owner's string field chosen by the characteristic
 * UUID. One UUID's read also posts 100004, after which SyncHandler checks the collected values. A
 * successful write sets owner.writeInProgress.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;
import android.util.Log;

import com.oblerix.app_android.ble.OnCharacteristicReadWriteListener;
import com.oblerix.app_android.util.FileLogger;

import java.io.UnsupportedEncodingException;

class GattReadCallback implements OnCharacteristicReadWriteListener {
    final MyDeviceFragment owner;

    GattReadCallback(MyDeviceFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        // On any status other than success no field changes.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Lowercasing keeps the comparisons against the lowercase literals below exact.
            String uuid = characteristic.getUuid().toString().toLowerCase();
            String stringValue;
            try {
                // trim strips leading and trailing characters up to the space character, including
                // NUL padding; for example "12.5  " is stored as "12.5".
                stringValue = new String(characteristic.getValue(), "UTF-8").trim();
                // The tests are separate if statements, but every literal is distinct, so at most
                // one field changes per read.
                if (uuid.equals("00002a05-0000-1000-8000-00805f9b34fb")) {
                    // Both this UUID and 00002a25 write serialNumberValue, so the later of the two
                    // reads decides the stored value.
                    owner.serialNumberValue = stringValue;
                }
                if (uuid.equals("00002a24-0000-1000-8000-00805f9b34fb")) {
                    owner.modelNumberValue = stringValue;
                }
                if (uuid.equals("00002a25-0000-1000-8000-00805f9b34fb")) {
                    owner.serialNumberValue = stringValue;
                }
                if (uuid.equals("00002a26-0000-1000-8000-00805f9b34fb")) {
                    owner.extraInfoValue = stringValue;
                }
                if (uuid.equals("00002a29-0000-1000-8000-00805f9b34fb")) {
                    // bcb4aaa4 below also writes reservedValue, so the later read wins.
                    owner.reservedValue = stringValue;
                }
                if (uuid.equals("0000aaa0-0000-1000-8000-00805f9b34fb")) {
                    owner.batteryValue = stringValue;
                }
                if (uuid.equals("0000aaa2-0000-1000-8000-00805f9b34fb")) {
                    owner.balanceValue = stringValue;
                }
                if (uuid.equals("0000aaa3-0000-1000-8000-00805f9b34fb")) {
                    owner.totalMeasureValue = stringValue;
                }
                if (uuid.equals("0000aaa4-0000-1000-8000-00805f9b34fb")) {
                    owner.totalFeeValue = stringValue;
                }
                if (uuid.equals("0000aaa5-0000-1000-8000-00805f9b34fb")) {
                    owner.errorCodeValue = stringValue;
                }
                if (uuid.equals("0000aaa6-0000-1000-8000-00805f9b34fb")) {
                    // Only this read posts 100004; SyncHandler then requires totalMeasureValue,
                    // totalFeeValue, balanceValue and priceValue to be non-empty, so those reads
                    // must have landed before this one.
                    owner.ladderValue = stringValue;
                    FileLogger.info("SEND HANDLE_MSG_MYDEVICE_AFTERREAD");
                    Message message = new Message();
                    message.what = 100004;
                    owner.messageHandler.sendMessage(message);
                }
                if (uuid.equals("0000aaa7-0000-1000-8000-00805f9b34fb")) {
                    owner.priceValue = stringValue;
                }
                if (uuid.equals("bcb4aaa4-e37c-1dd3-8080-d4d59382baf8")) {
                    owner.reservedValue = stringValue;
                }
                if (uuid.equals("bcb4aaa5-e37c-1dd3-8080-d4d59382baf8")) {
                    owner.valveValue = stringValue;
                }
                if (uuid.equals("bcb4aaa6-e37c-1dd3-8080-d4d59382baf8")) {
                    owner.timeValue = stringValue;
                }
                if (uuid.equals("bcb4aaa7-e37c-1dd3-8080-d4d59382baf8")) {
                    owner.price1Value = stringValue;
                }
                if (uuid.equals("bcb4aaa8-e37c-1dd3-8080-d4d59382baf8")) {
                    owner.price2Value = stringValue;
                }
                if (uuid.equals("bcb4aaab-e37c-1dd3-8080-d4d59382baf8")) {
                    owner.price3Value = stringValue;
                }
                if (uuid.equals("bcb4aaac-e37c-1dd3-8080-d4d59382baf8")) {
                    owner.price4Value = stringValue;
                }
                if (uuid.equals("bcb4aaaa-e37c-1dd3-8080-d4d59382baf8")) {
                    owner.czValue = stringValue;
                }
                if (uuid.equals("bcb4aaa9-e37c-1dd3-8080-d4d59382baf8")) {
                    owner.paramValue = stringValue;
                }
                // These two UUIDs match but store nothing.
                if (uuid.equals("49535343-8841-43f4-a8d4-ecbe34729bb3")) {
                }
                if (uuid.equals("6e400003-b5a3-f393-e0a9-e50e24dcca9e"))
                {
                }
            } catch (UnsupportedEncodingException e) {}
        } else {
            // Failed reads are only logged; fields keep their earlier values and no handler is
            // told.
            Log.e("com.oblerix.msg", "onCharacteristicRead error");
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Other statuses leave writeInProgress unchanged; this callback never sets it back to
            // false.
            owner.writeInProgress = true;
        }
    }
}
