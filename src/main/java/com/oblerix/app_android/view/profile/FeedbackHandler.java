/*
 * Turns a submitFeedback result code into an alert dialog on the handler's thread, with a shared
 * title and cancel label and a message chosen by the code.
 */
package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class FeedbackHandler extends Handler {
    final FeedbackFragment fragment;

    FeedbackHandler(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        String title = fragment.activity.getString(R.string.profile_alert_title);
        String cancel = fragment.activity.getString(R.string.mydevice_alert_cancel);
        String content = "";
        // Codes other than 0, -1 and -2 leave content as an empty string, so the dialog gets no
        // message text.
        switch (message.what) {
            case 0: // success
                content = fragment.activity.getString(R.string.feedback_submit_msg01);
                break;
            case -1: // failure
                content = fragment.activity.getString(R.string.feedback_submit_msg02);
                break;
            case -2: // no content
                content = fragment.activity.getString(R.string.feedback_submit_msg03);
                break;
        }
        AppUtils.showDialog(fragment.getActivity(), title, content, "", cancel, null);
    }
}
