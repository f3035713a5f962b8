/*
 * Handles the password reset result on the handler's thread. Message 0 closes the reset screen and
 * opens the success screen with a push-up animation. Message -1 shows the password error text. Any
 * other code is ignored.
 */
package com.oblerix.app_android.view.activity;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class ForgetPwdResetHandler extends Handler {
	
	final ForgetPwdResetPwdActivity activity;
	
	ForgetPwdResetHandler(ForgetPwdResetPwdActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			AppUtils.finishActivity(activity);
			AppUtils.startActivityWithParams( 
				activity,
				ForgetPwdResetSuccessActivity.class );
			// This call comes after the finish and the start so the push-up animation applies to
			// that transition.
			activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case -1:
			activity.pwdLengthText.setText(R.string.fowgetpwdresetpwd_pw_error);
			break;
		}
	}
}
