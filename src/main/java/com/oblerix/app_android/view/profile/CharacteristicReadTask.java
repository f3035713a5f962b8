/*
 * Issues a read request for every characteristic of every given service, one at a time, through
 * owner.owner.bluetoothService; the values come back through a read callback, not through this
 * task.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

/** Background task: enumerate all characteristics and read each one */
class CharacteristicReadTask implements Runnable {
    private final List services;
    final BleServiceDiscoveryTask owner;

    CharacteristicReadTask(BleServiceDiscoveryTask owner, List serviceList) {
        this.owner = owner;
        services = serviceList;
    }

    @Override
    public void run() {
        try {
            for (Iterator iter = services.iterator(); iter.hasNext(); ) {
                BluetoothGattService svc = (BluetoothGattService)iter.next();
                List chars = svc.getCharacteristics();

                Iterator charIter = chars.iterator();
                while (charIter.hasNext()) {
                    BluetoothGattCharacteristic ch = (BluetoothGattCharacteristic) charIter.next();
                    owner.owner.bluetoothService.readCharacteristic(ch);
                    // This fixed 350 ms pause between requests is the only pacing; nothing here
                    // waits for the previous read's callback.
                    Thread.sleep(350L);
                }
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt stops the remaining reads; it is only logged, not reported to any
            // handler.
            Log.e("com.oblerix.msg", "InterruptedException" + e.toString());
        }
    }
}
