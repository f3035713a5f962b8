/*
 * Closes the contact screen by finishing the BLShopContactActivity passed in, whenever its back
 * view is clicked.
 */
package com.oblerix.app_android.view.activity;

import android.view.View;

class ContactBackListener implements View.OnClickListener {
    final BLShopContactActivity activity;

    ContactBackListener(BLShopContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
