/*
 * Runs after GATT service discovery. It walks the discovered services, stores each recognised
 * characteristic on MyDeviceFragment by lowercase UUID, and turns on notifications for the receive
 * characteristic. It then loads up to ten pending messages for the current meter from
 * UserMessageInfo and writes them to the meter. A write counts as confirmed only if the fragment's
 * writeInProgress flag is true after a 350 ms Thread.sleep; the task resets the flag after each
 * confirmation, so the task blocks between writes. With the packed characteristic it sends every
 * message and only then deletes the rows. Otherwise it writes the current time first, then writes
 * and deletes each message in turn, and finally starts CharacteristicReadTask.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.database.DatabaseUtils;
import android.os.Message;

import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.model.MessageInfo;
import com.oblerix.app_android.util.FileLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

class BleServiceDiscoveryTask implements Runnable {
    private final BluetoothGatt gatt;
    /**
     * Discovered GATT services; the same list is later handed to CharacteristicReadTask.
     */
    private final List services;
    final MyDeviceFragment owner;

    BleServiceDiscoveryTask(MyDeviceFragment myDeviceFragment, List list, BluetoothGatt bluetoothGatt) {
        this.owner = myDeviceFragment;
        this.services = list;
        this.gatt = bluetoothGatt;
    }

    @Override
    public void run() {
        BluetoothGattDescriptor descriptor;
        String logMessage;
        try {
            Iterator it = this.services.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                // Every characteristic of every service is checked against all UUIDs. If a UUID
                // appears in several services, the last one seen is kept.
                for (BluetoothGattCharacteristic characteristic : ((BluetoothGattService) it.next()).getCharacteristics()) {
                    String uuid = characteristic.getUuid().toString().toLowerCase();
                    // uuid was lowercased, so these literals must stay lowercase or nothing will
                    // match.
                    if (uuid.equals("bcb4aaa5-e37c-1dd3-8080-d4d59382baf8")) {
                        this.owner.valveCharacteristic = characteristic;
                    }
                    if (uuid.equals("bcb4aaa6-e37c-1dd3-8080-d4d59382baf8")) {
                        this.owner.timeCharacteristic = characteristic;
                    }
                    if (uuid.equals("bcb4aaa7-e37c-1dd3-8080-d4d59382baf8")) {
                        this.owner.price1Characteristic = characteristic;
                    }
                    if (uuid.equals("bcb4aaa8-e37c-1dd3-8080-d4d59382baf8")) {
                        this.owner.price2Characteristic = characteristic;
                    }
                    if (uuid.equals("bcb4aaab-e37c-1dd3-8080-d4d59382baf8")) {
                        this.owner.price3Characteristic = characteristic;
                    }
                    if (uuid.equals("bcb4aaac-e37c-1dd3-8080-d4d59382baf8")) {
                        this.owner.price4Characteristic = characteristic;
                    }
                    if (uuid.equals("bcb4aaa9-e37c-1dd3-8080-d4d59382baf8")) {
                        this.owner.paramCharacteristic = characteristic;
                    }
                    if (uuid.equals("bcb4aaaa-e37c-1dd3-8080-d4d59382baf8")) {
                        this.owner.czCharacteristic = characteristic;
                    }
                    if (uuid.equals("49535343-8841-43f4-a8d4-ecbe34729bb3")) {
                        this.owner.uartCharacteristic = characteristic;
                    }
                    if (uuid.equals("6e400002-b5a3-f393-e0a9-e50e24dcca9e")) {
                        this.owner.nrfCharacteristic = characteristic;
                        // nrfAvailable selects the packed-write path below. Set it only when this
                        // write characteristic exists.
                        this.owner.nrfAvailable = true;
                    }
                    // Only this characteristic gets notifications. If the configuration descriptor
                    // is missing, only the local setCharacteristicNotification call takes effect
                    // and no descriptor write is sent.
                    if (uuid.equals("6e400003-b5a3-f393-e0a9-e50e24dcca9e")) {
                        // Subscribe to notifications via the client characteristic configuration descriptor
                        this.gatt.setCharacteristicNotification(characteristic, true);
                        descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            this.gatt.writeDescriptor(descriptor);
                        }
                    }
                }
            }
            ArrayList arrayList = new ArrayList();
            arrayList.clear();
            // Returns at most the ten newest rows, by id descending, of message types 1, 3 and 5
            // for this meter. deviceNum is quoted with sqlEscapeString.
            ArrayList<MessageInfo> messages = DeviceDatabase.getInstance(this.owner.mainActivity).query("UserMessageInfo", "select * from UserMessageInfo where meterNum=" + DatabaseUtils.sqlEscapeString(this.owner.currentMeter.deviceNum) + " and (messageType = '1' or messageType = '3' or messageType = '5') order by id desc limit 10");
            // Resets the first ten slots to "0" so nothing from an earlier run stays behind.
            // MeterUploadTask later uploads writeStrings with the meter number.
            for (int i = 0; i < 10; i++) {
                this.owner.writeStrings[i] = "0";
            }
            // Number of contents copied, capped at ten. For example, 3 rows fill slots 0 to 2 and
            // leave slots 3 to 9 as "0".
            int size = messages.size() <= 10 ? messages.size() : 10;
            for (int i = 0; i < size; i++) {
                this.owner.writeStrings[i] = messages.get(i).content;
            }
            // On the packed path, each write must be confirmed within 350 ms. If not, the link is
            // disconnected and no row is deleted.
            if (this.owner.nrfAvailable) {
                this.owner.packWriteStrings(messages);
                Thread.sleep(350L);
                // Clears the flag after the packing pause so the first message write starts from
                // false.
                this.owner.writeInProgress = false;
                // The head of the list is removed after each confirmed write, so the loop ends
                // once every message is sent. A refused or unconfirmed write disconnects and
                // returns with all rows still stored.
                while (messages.size() > 0) {
                    if (this.owner.writeNextCharacteristic(messages)) {
                        Thread.sleep(350L);
                        if (this.owner.writeInProgress) {
                            this.owner.writeInProgress = false;
                            messages.remove(0);
                        } else {
                            this.owner.bluetoothService.disconnect();
                            return;
                        }
                    } else {
                        this.owner.bluetoothService.disconnect();
                        return;
                    }
                }
                // The messages loaded above are deleted only after every queued write was
                // confirmed; the meter's other rows stay.
                for (int i = 0; i < size; i++) {
                    // messages is empty by now, so the contents are read from writeStrings. Rows
                    // match by meter and content, so every row with the same text is deleted.
                    DeviceDatabase.getInstance(this.owner.mainActivity).delete("UserMessageInfo", "meterNum=" + DatabaseUtils.sqlEscapeString(this.owner.currentMeter.deviceNum) + " and messageContent=" + DatabaseUtils.sqlEscapeString(this.owner.writeStrings[i]));
                }
                return;
            } else {
                // Non-packed path: the phone's local time is written first, and messages are sent
                // only if that write is confirmed.
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                this.owner.timeCharacteristic.setValue(now);
                if (this.owner.bluetoothService.writeCharacteristic(this.owner.timeCharacteristic)) {
                    FileLogger.info("mBLE.writeCharacteristic start");
                    Thread.sleep(350L);
                    // The flag must be true after the wait for the time write to count as
                    // confirmed.
                    if (this.owner.writeInProgress) {
                        this.owner.writeInProgress = false;
                        // Each confirmed message has its row deleted at once and is then removed
                        // from the list. A failure part way leaves only the unsent rows in the
                        // database.
                        while (messages.size() > 0) {
                            boolean written = this.owner.writeNextCharacteristic(messages);
                            Thread.sleep(350L);
                            if (written) {
                                if (this.owner.writeInProgress) {
                                    this.owner.writeInProgress = false;
                                    DeviceDatabase.getInstance(this.owner.mainActivity).delete("UserMessageInfo", "meterNum=" + DatabaseUtils.sqlEscapeString(this.owner.currentMeter.deviceNum) + " and messageContent=" + DatabaseUtils.sqlEscapeString(messages.get(0).content));
                                    messages.remove(0);
                                } else {
                                    // Clearing linkingDone and closing the service ends the link.
                                    // The code posted, 100008, is the same one the exception
                                    // handler sends.
                                    this.owner.linkingDone = false;
                                    this.owner.bluetoothService.close();
                                    Message message = new Message();
                                    message.what = 100008;
                                    this.owner.messageHandler.sendMessage(message);
                                    return;
                                }
                            } else {
                                this.owner.linkingDone = false;
                                this.owner.bluetoothService.close();
                                Message message = new Message();
                                message.what = 100008;
                                this.owner.messageHandler.sendMessage(message);
                                return;
                            }
                        }
                        // Runs only after every message was confirmed. CharacteristicReadTask gets
                        // this task and the services on a new thread.
                        new Thread(new CharacteristicReadTask(this, this.services)).start();
                        FileLogger.info("mBLE.writeCharacteristic end");
                        return;
                    } else {
                        this.owner.linkingDone = false;
                        this.owner.bluetoothService.close();
                        Message message = new Message();
                        message.what = 100008;
                        this.owner.messageHandler.sendMessage(message);
                        return;
                    }
                } else {
                    // A refused time write only logs this message and closes the link below; no
                    // handler message is posted on this path.
                    logMessage = "mBLE.writeCharacteristic error";
                }
            }
            FileLogger.info(logMessage);
            this.owner.linkingDone = false;
            this.owner.bluetoothService.close();
        } catch (Exception e) {
            FileLogger.info("mBLE.writeCharacteristic exception");
            this.owner.linkingDone = false;
            this.owner.bluetoothService.close();
            this.owner.messageHandler.sendEmptyMessage(100008);
        }
    }
}
