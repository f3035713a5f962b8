package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Iterator;
import java.util.List;

class ServiceCharacteristicsTask implements Runnable
{
    final CharacteristicDiscoverTask owner;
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
                BluetoothGattService btservice = (BluetoothGattService) iterator.next();
                BluetoothGattCharacteristic btcchar;
                for(Iterator iterator1 = btservice.getCharacteristics().iterator(); iterator1.hasNext(); Thread.sleep(350L))
                {
                    btcchar = (BluetoothGattCharacteristic)iterator1.next();
                    owner.owner.bleManager.readCharacteristic(btcchar);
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
