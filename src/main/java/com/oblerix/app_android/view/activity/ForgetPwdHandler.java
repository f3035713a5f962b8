/*
 * Drives the forgot-password screen on the UI thread. CheckPhoneRunnable posts 0 or -1 for the
 * phone lookup. A timer posts 21 once per countdown step for the SMS-code button. Codes -2 and 6
 * stop that timer and re-enable the button. timerTask must be set before a -2, 6 or final 21
 * arrives, since each cancels it.
 */
package com.oblerix.app_android.view.activity;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

import org.apache.http.message.BasicNameValuePair;

// 忘记密码页面的Handler,用于更新界面
class ForgetPwdHandler extends Handler{
	final ForgetPwdActivity activity;

	ForgetPwdHandler(ForgetPwdActivity activity) {
		this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			activity.errorText.setText(R.string.forgetpwd_tel_num_noregistered);
			break;
		// 手机号存在，可以进行下一步内容
		case 0:
			// This screen is finished before the reset screen starts, so Back from there does not
			// return here.
			AppUtils.finishActivity(activity);
			// The typed number is passed on as "userPhoneNum", so the next screen needs no second
			// lookup.
			AppUtils.startActivityWithParams(activity,
					ForgetPwdResetPwdActivity.class,
					new BasicNameValuePair("userPhoneNum", activity.telInput
							.getText().toString()));
			activity.overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);
			break;
		// No code came: shows it, then goes on as 6
		case -2:
			activity.errorText.setText(R.string.net_failed);
		// 刷新获取验证码按钮的可使用状态
		case 6:
			activity.timerTask.cancel();
			activity.getIdentifyButton.setEnabled(true);
			activity.getIdentifyButton.setText(R.string.indentify_get);
			break;
		// 验证码倒计时
		case 21:
			// Each tick lowers countdown by one before it is shown. From 60 the first label is
			// "59", followed by the sec_before_retry text.
			--activity.countdown;
			// When the count drops to 0, it leaves the 1–59 range and the else branch resets the
			// button.
			if (activity.countdown < 60 && activity.countdown > 0) {
				String retryText = activity.countdown
						+ activity.getApplication().getString(
								R.string.sec_before_retry);
				activity.getIdentifyButton.setText(retryText);
			} else {
				// The task is cancelled here, so further ticks stop once the countdown ends.
				activity.timerTask.cancel();
				activity.getIdentifyButton.setEnabled(true);
				activity.getIdentifyButton
						.setText(R.string.indentify_get);
			}
			break;
		}
	}
}
