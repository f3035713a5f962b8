/*
 * On click, sends a new Message with what set to 100000 to the handler of the owning fragment's
 * activity, the same value MessageCenterBackClickListener sends.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class DeviceSelectBackClickListener implements View.OnClickListener
{	
	final ManualDeviceSelectFragment owner;
    DeviceSelectBackClickListener(ManualDeviceSelectFragment manualdevice)
    {
    	owner = manualdevice;
    }
	 public void onClick(View view)
     {
     	Message message;
     	message = new Message();
     	message.what = 100000;
     	owner.activity.getHandler().sendMessage(message);
     }
}
