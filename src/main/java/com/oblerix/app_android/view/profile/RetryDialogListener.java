/*
 * When the dialog's positive button is pressed, posts message 9999 to the main activity's handler;
 * every other button does nothing.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;
import android.os.Message;

class RetryDialogListener implements DialogInterface.OnClickListener {
    final MyDeviceFragment owner;

    RetryDialogListener(MyDeviceFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Message msg = new Message();
            msg.what = 9999;

            owner.mainActivity.getHandler().sendMessage(msg);
        }
    }
}
