/*
 * Handles the buttons of the no-goods dialog that RechargeHandler shows for status -1. Positive
 * sends message 60001 carrying the current meter; negative sends 100000, the same code as the back
 * button, to the activity's main handler.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

class RechargeDialogListener implements
        android.content.DialogInterface.OnClickListener {

    final RechargeHandler handler;

    RechargeDialogListener(RechargeHandler h) {

        this.handler = h;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both checks are separate ifs, but which holds only one value, so at most one branch
        // runs, and any other button does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {

            Bundle bundle = new Bundle();
            bundle.putSerializable("currentDeviceinfo",
                    handler.fragment.meter);
            Message msg = new Message();
            msg.setData(bundle);
            msg.what = 60001;
            handler.fragment.activity.getMainHandler()
                    .sendMessage(msg);


        } if (which == DialogInterface.BUTTON_NEGATIVE) {
            Message msg = new Message();
            msg.what = 100000;
            handler.fragment.activity.getMainHandler().sendMessage(msg);

        }
    }
}
