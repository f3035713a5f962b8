/*
 * Starts a new thread running SubmitTask on each click, so the network request stays off the UI
 * thread.
 */
package com.oblerix.app_android.view.profile;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final FeedbackFragment owner;

    SubmitClickListener(FeedbackFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        new Thread(new SubmitTask(this)).start();
    }
}
