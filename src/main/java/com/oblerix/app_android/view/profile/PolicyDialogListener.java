/*
 * Dialog button listener that keeps a PrivacyPolicyListener reference; its click handler takes no
 * action of its own.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;

class PolicyDialogListener implements DialogInterface.OnClickListener {
    final PrivacyPolicyListener owner;

    PolicyDialogListener(PrivacyPolicyListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
