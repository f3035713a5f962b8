/*
 * Hides the soft keyboard through the owning fragment whenever the view it is attached to is
 * clicked.
 */
package com.oblerix.app_android.view.profile;

import android.view.View;

class KeyboardHideListener implements View.OnClickListener {
    final FeedbackFragment owner;

    KeyboardHideListener(FeedbackFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.hideKeyboard(v);
    }
}
