/*
 * Main-thread handler for RegisterPwRunnable's outcome code. Codes -1, -2 and -3 each write a
 * matching hint on the password screen. Code 0 closes the screen and opens RegisterSuccessActivity
 * with the login name and password. Any other code is ignored.
 */
package com.oblerix.app_android.view.activity;

import android.os.Handler;
import android.os.Message;

import org.apache.http.message.BasicNameValuePair;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class RegisterPwHandler extends Handler {

	/** 父亲Activity,指向唯一目标 */
	final RegisterPwActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	RegisterPwHandler(final RegisterPwActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		
		switch ( msg.what)
		{
			case -1:
			{
				//用户名已经存在
				activity.hintText.setText(R.string.existed_user);
				break;
			}
			case -2:
			{
				//网络连接失败
				activity.hintText.setText(R.string.net_failed);
				break;
			}
			case -3:
			{
				//算法合成密码失败
				activity.hintText.setText(R.string.encrypt_failed);
				break;
			}
			case 0:
			{
				//注册成功，跳转到下一个Activity
				AppUtils.finishActivity(activity);
				// These extra keys must match the ones RegisterSuccessActivity reads in onCreate.
				AppUtils.startActivityWithParams(activity, RegisterSuccessActivity.class,
						new BasicNameValuePair("userLoginName", activity.userInput.getText().toString()),
						new BasicNameValuePair("userPassword" , activity.pwInput.getText().toString()));
        		
        		//切换动画效果
        		activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			}
			default:
				break;
		}
	}
}
