/*
 * On click, sends message 100000 to the activity's handler. ManualAddDeviceFragment's back control
 * sends the same message.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class WalletDetailBackClickListener implements View.OnClickListener {

    WalletDetailBackClickListener(WalletDetailFragment owner){
        this.owner = owner;
    }

    final WalletDetailFragment owner;

    @Override
    public void onClick(View view){
        Message message = new Message();
        message.what = 100000;
        this.owner.activity.getHandler().sendMessage(message);
    }
}
