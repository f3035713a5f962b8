/*
 * Checks the phone and code fields on every text change. It shows a length error unless the phone
 * field is empty or exactly 11 characters. The submit button is enabled only for an 11-character
 * phone with a code of at least 6 characters.
 */
package com.oblerix.app_android.view.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.oblerix.app_android.R;

class ForgetPwdPhoneWatcher implements TextWatcher {
	
	final ForgetPwdActivity activity;
	
	ForgetPwdPhoneWatcher(ForgetPwdActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both lengths are read from the fields rather than from s, so the outcome is the same
		// whichever input fired.
		int length = activity.telInput.getText().length();
		int codeLength = activity.identifyInput.getText().length();
		
        String errorTxt;
        if (length < 1 || length == 11) {
            errorTxt = "";
            activity.errorText.setText(errorTxt);
        }else {
        	// With 7 characters, the error text is the tel_num_count string, then "7", then the
        	// length_unit string.
        	errorTxt = activity.getApplication().getString(R.string.tel_num_count) + length + activity.getApplication().getString(R.string.length_unit);
        	activity.errorText.setText(errorTxt);
        }
        
        // A phone of 11 with a code of 5 leaves submit disabled. A phone of 11 with a code of 6
        // enables it.
        if(length==11 && codeLength>=6) {
        	activity.submitButton.setEnabled(true);
        } else {
        	activity.submitButton.setEnabled(false);
        }

	}
	
}
