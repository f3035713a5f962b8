/*
 * Enables the reset submit button only when both the new password field and the confirmation field
 * hold at least one character.
 */
package com.oblerix.app_android.view.activity;

import android.text.Editable;
import android.text.TextWatcher;

class ResetPwdInputWatcher implements TextWatcher {
	
	final ForgetPwdResetPwdActivity activity;
	
	ResetPwdInputWatcher(ForgetPwdResetPwdActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields are read on every change, so the watcher gives the same result on either
		// input.
		int newPwdLength = activity.newPwdInput.getText().length();
		int confirmPwdLength = activity.confirmPwdInput.getText().length();
		
		// For example, lengths 3 and 0 disable the button, while 3 and 1 enable it. Only the
		// lengths are checked here; the two values are not compared.
		if ((newPwdLength>=1) && (confirmPwdLength>=1)) {
			activity.submitButton.setEnabled(true);
        } else {
        	activity.submitButton.setEnabled(false);
        }
	}

}
