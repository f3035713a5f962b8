/*
 * Runs on a worker thread after GATT service discovery. It checks every characteristic of the
 * discovered services, stores those with known UUIDs on the MeterDetailFragment and turns on
 * notifications for one of them. It then loads up to 10 pending messages for the meter from
 * UserMessageInfo and writes them to the device. A write counts as delivered only if
 * owner.writeConfirmed is true 350 ms later; this task clears that flag, and code outside it sets
 * it. In packet mode the loaded rows are deleted only after every write is confirmed. Otherwise
 * the date-time is written first and each row is deleted as soon as it is confirmed. On failure
 * the Bluetooth link is dropped.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Message;

import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.model.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Lists and iterators are raw, so each element is cast to BluetoothGattService,
 * BluetoothGattCharacteristic or MessageInfo; a wrong element type throws ClassCastException,
 * which the catch at the end of run() handles.
 */
@SuppressWarnings("rawtypes")
class CharacteristicDiscoverTask implements Runnable {
    /**
     * The fragment whose characteristic fields, packetMode, contentBuffer, writeConfirmed and
     * dataReceived this task both reads and writes while it runs.
     */
    final MeterDetailFragment owner;
    private final BluetoothGatt gatt;
    /**
     * Expected to hold BluetoothGattService objects; it is passed unchanged to
     * ServiceCharacteristicsTask.
     */
    private final List services;

    CharacteristicDiscoverTask(MeterDetailFragment ownerFrag, List serviceList, BluetoothGatt gattIn) {
        this.owner = ownerFrag;
        this.services = serviceList;
        this.gatt = gattIn;
    }

    /** Doubles single quotes so the value can be placed inside an SQL string literal. */
    private static String escapeSql(String value) {
        // Null passes through as null; for example ab'c becomes ab''c, so a quote in the value
        // stays inside the SQL literal.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void run() {
        try {
            // Each characteristic is tested against every UUID below with separate if statements,
            // so if the same UUID appears in two services, the one found later overwrites the
            // owner's field.
            for (Iterator iter = services.iterator(); iter.hasNext(); ) {
                BluetoothGattService svc = (BluetoothGattService)iter.next();
                List chars = svc.getCharacteristics();
                Iterator charIter = chars.iterator();

                while (charIter.hasNext()) {
                    BluetoothGattCharacteristic ch = (BluetoothGattCharacteristic) charIter.next();
                    // UUID.toString already yields lowercase hex; lowering it again keeps the
                    // exact comparisons against the lowercase literals below independent of that.
                    String chUUID = ch.getUuid().toString().toLowerCase();

                    if (chUUID.equals("bcb4aaa5-e37c-1dd3-8080-d4d59382baf8")) {
                        owner.valveCharacteristic = ch;
                    }

                    if (chUUID.equals("bcb4aaa6-e37c-1dd3-8080-d4d59382baf8")) {
                        // used for writing datetime
                        owner.ledCharacteristic = ch;
                    }

                    if (chUUID.equals("bcb4aaa7-e37c-1dd3-8080-d4d59382baf8")) {
                        owner.price1Characteristic = ch;
                    }

                    if (chUUID.equals("bcb4aaa8-e37c-1dd3-8080-d4d59382baf8")) {
                        owner.price2Characteristic = ch;
                    }

                    if (chUUID.equals("bcb4aaab-e37c-1dd3-8080-d4d59382baf8")) {
                        owner.price3Characteristic = ch;
                    }

                    if (chUUID.equals("bcb4aaac-e37c-1dd3-8080-d4d59382baf8")) {
                        owner.price4Characteristic = ch;
                    }

                    if (chUUID.equals("bcb4aaa9-e37c-1dd3-8080-d4d59382baf8")) {
                        owner.paramCharacteristic = ch;
                    }

                    if (chUUID.equals("bcb4aaaa-e37c-1dd3-8080-d4d59382baf8")) {
                        owner.czCharacteristic = ch;
                    }

                    if (chUUID.equals("49535343-8841-43f4-a8d4-ecbe34729bb3")) {
                        owner.configCharacteristic = ch;
                    }

                    if (chUUID.equals("6e400002-b5a3-f393-e0a9-e50e24dcca9e")) {
                        owner.nrf52Characteristic = ch; // Rx Characteristic
                        // packetMode is only ever set to true in this method; when this UUID is
                        // absent, the value the owner already held chooses the branch after the
                        // message query.
                        owner.packetMode = true;
                    }

                    if (chUUID.equals("6e400003-b5a3-f393-e0a9-e50e24dcca9e")) {
                        /*
                                   Since there is notify support, need to enable
                                   notification on the corresponding characteristic to ensure data
                                   arrives
                         */

                        // Enable notification for nRF52 device

                        this.gatt.setCharacteristicNotification(ch, true);

                        // On Android, setCharacteristicNotification only changes local delivery;
                        // the remote side is asked to notify by writing ENABLE_NOTIFICATION_VALUE
                        // to the descriptor with this UUID, and that step is skipped when the
                        // characteristic has no such descriptor.
                        BluetoothGattDescriptor bluetoothGattDescriptor = ch
                                .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                        if (null != bluetoothGattDescriptor) {
                            bluetoothGattDescriptor
                                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            // The boolean result is not checked, and the scan goes straight on to
                            // the next characteristic.
                            this.gatt.writeDescriptor(bluetoothGattDescriptor);
                        }

                    }

                }
            }

            // Load the latest pending messages of this meter from the local database
            ArrayList messageList = new ArrayList();
            messageList.clear();

            // Replaces the empty list built above with rows for this meter whose messageType is 1,
            // 3 or 5, newest id first, capped at 10 by the SQL; deviceNum is quote-escaped before
            // it is spliced in.
            messageList = DeviceDatabase.getInstance(
                    owner.mainActivity).query(
                    "UserMessageInfo",
                    "select * from UserMessageInfo where meterNum='"
                            + escapeSql(owner.deviceInfo.deviceNum)
                            + "' and (messageType = '1' or messageType = '3' or messageType = '5') order by id desc limit 10");

            // Store data to buffer
            int mIndex;
            // Slots 0 to 9 are reset to "0" first, so when fewer than 10 rows load, the later
            // slots hold nothing left over from an earlier run; contentBuffer must have at least
            // 10 entries.
            for (mIndex = 0; mIndex < 10; ++mIndex) {
                owner.contentBuffer[mIndex] = "0";
            }

            // For example, 3 loaded rows give bufferSize 3: slots 0 to 2 take the contents in
            // newest-first order, and slots 3 to 9 stay "0".
            int bufferSize = messageList.size() > 10 ? 10 : messageList
                    .size();

            for (mIndex = 0; mIndex < bufferSize; ++mIndex) {
                MessageInfo currentMessage = (MessageInfo) (messageList
                        .get(mIndex));
                owner.contentBuffer[mIndex] = currentMessage.content;
            }

            if (owner.packetMode) {
                // packet way
                owner.packMessages(messageList);

                Thread.sleep(350); // wait until message information sent

                // writeConfirmed is cleared before each write and must be set true again by the
                // response, so a stale true cannot count as delivery.
                owner.writeConfirmed = false; // check the response

                // Each pass writes the head of the list, waits 350 ms and removes the head only if
                // the flag came back true, so the loop ends only when every message is confirmed
                // or at one of the two early returns.
                while (messageList.size() > 0) {
                    if (!owner.writeNextMessage(messageList)) {
                        // This return and the one below disconnect without posting to uiHandler or
                        // deleting any rows, so the messages stay in the table for a later
                        // attempt.
                        owner.bleManager.disconnect();
                        return;
                    }
                    Thread.sleep(350);
                    if (owner.writeConfirmed) {
                        owner.writeConfirmed = false;
                        // message is correctly delivered
                        messageList.remove(0);
                    } else {
                        // message is not correctly delivered, drop the connection
                        owner.bleManager.disconnect();
                        return;
                    }

                }
                // Deletes the messages loaded above, and only after all writes are confirmed.
                for (mIndex = 0; mIndex < bufferSize; ++mIndex) {
                    // Deletion matches on meter number and exact content, so every row of this
                    // meter with the same content is removed, not only the loaded one; when
                    // bufferSize is 0, nothing is deleted.
                    DeviceDatabase.getInstance(owner.mainActivity).delete("UserMessageInfo",
                            "meterNum='" + escapeSql(owner.deviceInfo.deviceNum) + "' and messageContent='"
                                    + escapeSql(owner.contentBuffer[mIndex]) + "'");
                }

            } else {
                // datetime writing here
                String formattedDate = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss").format(new Date());

                // ledCharacteristic is assigned only if its UUID was found; otherwise this throws
                // and the catch below reports it as a write error.
                owner.ledCharacteristic.setValue(formattedDate);

                // A false return goes to the else branch that closes the client without sending
                // any UI message.
                if (owner.bleManager.writeCharacteristic(
                        owner.ledCharacteristic)) {
                    Thread.sleep(350);
                    // The date-time write must be confirmed within that single 350 ms wait before
                    // any message is sent; otherwise the client is closed and 100008 is posted.
                    if (owner.writeConfirmed) {
                        // send next value all the way to the end of the packet
                        owner.writeConfirmed = false;
                        // Once every message is confirmed and deleted, the loop exits and
                        // ServiceCharacteristicsTask is started on a new thread with this task and
                        // the same service list.
                        while (messageList.size() > 0) {
                            // wait until response is received
                            boolean written = owner.writeNextMessage(messageList);
                            // The write result is checked only after this pause, so a write that
                            // failed to start still costs 350 ms.
                            Thread.sleep(350);
                            if (written) {
                                if (owner.writeConfirmed) {
                                    // message delivered, delete its record
                                    owner.writeConfirmed = false;
                                    MessageInfo deliveredMessage = (MessageInfo) messageList
                                            .get(0);

                                    // Unlike packet mode, each row is deleted right after its own
                                    // confirmation, so a failure later in the loop leaves only
                                    // undelivered messages in the table.
                                    DeviceDatabase.getInstance(
                                            owner.mainActivity).delete(
                                            "UserMessageInfo",
                                            "meterNum='"
                                                    + escapeSql(owner.deviceInfo.deviceNum)
                                                    + "' and messageContent='"
                                                    + escapeSql(deliveredMessage.content)
                                                    + "'");

                                    // Remove first datapoint
                                    messageList
                                            .remove(0);
                                } else {
                                    // Unable to receive response data again
                                    // release Bluetooth connection
                                    owner.dataReceived = false;
                                    // These paths clear dataReceived and call close(), whereas
                                    // packet mode only calls disconnect().
                                    owner.bleManager.close();

                                    Message message = new Message();
                                    message.what = 100008;
                                    owner.uiHandler
                                            .sendMessage(message);

                                    return;
                                }
                            } else {
                                // failed to pass message, release Bluetooth
                                // connection
                                owner.dataReceived = false;
                                owner.bleManager.close();
                                Message message = new Message();
                                message.what = 100008;
                                owner.uiHandler
                                        .sendMessage(message);

                                return;
                            }
                        }

                        // synchronize data
                        new Thread(new ServiceCharacteristicsTask(this, services))
                                .start();
                    } else {
                        owner.dataReceived = false;
                        owner.bleManager.close();
                        Message message = new Message();
                        message.what = 100008;
                        owner.uiHandler
                                .sendMessage(message);
                    }

                } else {
                    // failed to pass message, release Bluetooth connection
                    owner.dataReceived = false;
                    // This path only closes the client; no message reaches uiHandler.
                    owner.bleManager.close();
                }

            }

        } catch (Exception e) {
            // as on the failed writes above: close the client and report write error 100008
            owner.dataReceived = false;
            // Every exception thrown in run() ends here, including an interrupted sleep and a
            // failed cast.
            owner.bleManager.close();
            owner.uiHandler.sendEmptyMessage(100008);
        }
    }
}
