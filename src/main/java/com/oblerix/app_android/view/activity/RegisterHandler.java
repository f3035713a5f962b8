/*
 * Main-thread handler for the phone step of registration, acting on codes from background tasks
 * and the countdown timer. Code 0 opens RegisterPwActivity with the phone number, and -1 shows the
 * number-in-use error. Code 21 ticks the retry countdown, and -2 and 6 cancel the countdown and
 * re-enable the code button.
 */
package com.oblerix.app_android.view.activity;

import android.os.Handler;
import android.os.Message;

import org.apache.http.message.BasicNameValuePair;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class RegisterHandler extends Handler
{
	/** 父亲Activity,指向唯一目标 */
	final RegisterActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	RegisterHandler(final RegisterActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) 
	{
		switch(msg.what)
		{
			case 0:
			{
				AppUtils.finishActivity(activity);
				//验证手机号合法
				AppUtils.startActivityWithParams(activity, RegisterPwActivity.class, 
						new BasicNameValuePair("userPhoneNum", activity.telInput.getText().toString()));
				//切换动画效果
				activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				
				break;
			}
			case -1:
			{
				//手机号已经被占用
				activity.errorText.setText(R.string.tel_num_used);
				break;
			}
			case 21:
			{
				//更新60秒Count_Down
				activity.countdown = activity.countdown - 1;
				// Each tick subtracts one before the check, so a countdown of 60 shows 59 first.
				// At 0, or at any value outside 1 to 59, the timer is cancelled and the button is
				// reset.
				if(activity.countdown < 60 && activity.countdown > 0)
				{
					String countDownStr = Integer.toString(activity.countdown) + activity.getApplication().getString(R.string.sec_before_retry);
					activity.identifyButton.setText(countDownStr);
				}
				else
				{
					activity.countDownTask.cancel();
					activity.identifyButton.setEnabled(true);
					activity.identifyButton.setText(R.string.indentify_get);
				}
				break;
			}
			// Message -2 (no code came) shows it, then goes on as 6.
			case -2:
				activity.errorText.setText(R.string.net_failed);
			case 6:
			{
				activity.countDownTask.cancel();
				activity.identifyButton.setEnabled(true);
				activity.identifyButton.setText(R.string.indentify_get);
				break;
			}
			default:
		}
	}
}
