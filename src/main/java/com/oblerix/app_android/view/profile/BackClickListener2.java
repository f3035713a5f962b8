package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

class BackClickListener2 implements View.OnClickListener {
    final FeedbackFragment owner;

    BackClickListener2(FeedbackFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        msg.what = 100000;
        owner.activity.getHandler().sendMessage(msg);
    }
}
