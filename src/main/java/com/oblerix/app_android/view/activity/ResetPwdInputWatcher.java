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
		int length1 = activity.newPwdInput.getText().length();
		int length2 = activity.confirmPwdInput.getText().length();
		
		if ((length1>=1) && (length2>=1)) {
			activity.submitButton.setEnabled(true);
        } else {
        	activity.submitButton.setEnabled(false);
        }
	}

}
