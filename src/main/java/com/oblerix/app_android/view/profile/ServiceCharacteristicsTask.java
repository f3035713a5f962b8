/*
 * Runnable that goes through a list of Bluetooth GATT services and calls readCharacteristic on the
 * owner's bleManager for each characteristic, one at a time.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Iterator;
import java.util.List;

class ServiceCharacteristicsTask implements Runnable
{
    final CharacteristicDiscoverTask owner;
    /**
     * Raw List; run casts each element to BluetoothGattService.
     */
    private final List services;
    
    ServiceCharacteristicsTask(CharacteristicDiscoverTask task, List servicesList)
    {
        owner = task;
        services = servicesList;
    }
    
    public void run()
    {
        try
        {
            // hands every characteristic of every service over, 350 ms apart
            for(Iterator iterator = services.iterator(); iterator.hasNext();)
            {
                BluetoothGattService service = (BluetoothGattService) iterator.next();
                BluetoothGattCharacteristic characteristic;
                // The sleep sits in the loop's update clause, so it follows every read, including
                // the last one of each service. An interrupt during any sleep ends the whole walk
                // without an error.
                for(Iterator charIterator = service.getCharacteristics().iterator(); charIterator.hasNext(); Thread.sleep(350L))
                {
                    characteristic = (BluetoothGattCharacteristic)charIterator.next();
                    owner.owner.bleManager.readCharacteristic(characteristic);
                }
            }
            return;
        }
        catch(InterruptedException e)
        {
        	return;
        }
    }
}
