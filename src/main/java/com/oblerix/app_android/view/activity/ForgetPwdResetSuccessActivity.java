/*
 * Final recovery screen: tapping the cloud icon is handled by ResetSuccessClickListener, and the
 * back key finishes the screen with the pull-down transition.
 */
package com.oblerix.app_android.view.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.BaseActivity;

public class ForgetPwdResetSuccessActivity extends BaseActivity {
	private ImageView cloudIcon;
	
	
	@Override
	public Resources getResources() {//禁止应用字体大小随系统字体大小的改变而改变
	    // Keeps the default font scale on every lookup, as the other recovery screens do.
	    Resources res = super.getResources();
	    Configuration config=new Configuration();
	    config.setToDefaults();
	    res.updateConfiguration(config,res.getDisplayMetrics() );
	    return res;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Unlike the other recovery screens, BaseActivity.onCreate runs here before the layout is
		// set.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_forget_pwd_reset_success);
		cloudIcon = (ImageView)this.findViewById(R.id.fowgetpwdreset_msg_icon_cloud);
		cloudIcon.setOnClickListener(new ResetSuccessClickListener(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AppUtils.finishActivity(this);
			this.overridePendingTransition(R.anim.pull_down_in, R.anim.pull_down_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
