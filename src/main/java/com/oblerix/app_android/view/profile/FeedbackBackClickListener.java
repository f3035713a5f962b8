/*
 * Posts a message with code 100000 to the host activity's handler whenever the back area of the
 * feedback screen is clicked.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class FeedbackBackClickListener implements View.OnClickListener {
    final FeedbackFragment owner;

    FeedbackBackClickListener(FeedbackFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        msg.what = 100000;
        owner.activity.getHandler().sendMessage(msg);
    }
}
