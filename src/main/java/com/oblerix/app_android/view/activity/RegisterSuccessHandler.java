/*
 * Main-thread handler for the post-registration login. Code 0 clears the local DeviceInfo and
 * MeterPriceInfo tables and starts two threads: one registers the device token and one syncs bound
 * devices. The sync thread later sends 3, which sets the device fragment to index 0 and leaves for
 * MainActivity. Any other code, failed logins included, is ignored.
 */
package com.oblerix.app_android.view.activity;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.profile.MyDeviceFragment;

class RegisterSuccessHandler extends Handler {

	/** 父亲Activity,指向唯一目标 */
	final RegisterSuccessActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	RegisterSuccessHandler(final RegisterSuccessActivity activity)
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
				//登录成功
				//1.清空本地设备和价格信息
				DeviceDatabase.getInstance(activity).delete("DeviceInfo","");
				DeviceDatabase.getInstance(activity).delete("MeterPriceInfo", "");
				//2.向服务器注册本机
				Thread tokenThread = new Thread(new RegisterSuccessCacheRunnable(this));
				tokenThread.start();
				//3.拉取绑定的设备
				Thread syncThread = new Thread(new RegisterSuccessInitRunnable(this));
				syncThread.start();
				break;
			}
			case 3:
			{
				//登录完成，进入主界面
				MyDeviceFragment.getInstance().setCurrentIndex(0);
				// If MainActivity is already running, it is not started again; only this activity
				// finishes.
				if (MainActivity.isRunning() == false)
				{
    				AppUtils.finishActivity(activity);
    				AppUtils.startActivityWithParams(activity, MainActivity.class);
        		}
				else
				{
					AppUtils.finishActivity(activity);
				}
				
        		//切换动画效果
        		activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			}
			default:
				break;
		}
	}
}
