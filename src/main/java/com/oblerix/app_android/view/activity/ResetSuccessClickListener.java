/*
 * Closes the reset-success screen through AppUtils.finishActivity when its button is tapped.
 */
package com.oblerix.app_android.view.activity;

import android.view.View;

import com.oblerix.app_android.util.AppUtils;

class ResetSuccessClickListener implements View.OnClickListener {
	
	final ForgetPwdResetSuccessActivity activity;
	
	ResetSuccessClickListener(ForgetPwdResetSuccessActivity activity) {
		this.activity = activity;
	}
		
	@Override
	public void onClick(View v) {
		AppUtils.finishActivity(activity);
	}
    
}
