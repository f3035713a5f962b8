/*
 * Final registration screen. onCreate takes the login name and password from the extras that
 * RegisterPwHandler puts in, and a tap on the cloud icon starts a background login with them. The
 * activity's RegisterSuccessHandler then takes the login result and the later sync signal, and
 * moves on to MainActivity.
 */
package com.oblerix.app_android.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.BaseActivity;

/**
 * <p>注册成功: 通过RegisterPwActivity的点击"注册"进入
 * <ol> Activity转换逻辑：
 *      <li>点击"云登录"后在后台登录，成功后进入MainActivity</li>
 *  </ol>
 */
public class RegisterSuccessActivity extends BaseActivity
{
    //保存正在登录的用户登录名
    String          loginName = "";
    
    //保存正在登录的用户密码
    String          password = "";
    
    //云登录图标，点击后在后台登录
    private ImageView        cloudIcon;
    
    /**
     * Shared with the background tasks: CloudLoginRunnable and RegisterSuccessInitRunnable post
     * their codes here, so the UI changes run on the main thread.
     */
    Handler         handler = new RegisterSuccessHandler(this);
    
    /**
     *  重写getResources()方法，防止系统字体影响
     */
    @Override
    public Resources getResources()
    {
        // Each call resets the configuration to defaults, so the system font scale does not
        // enlarge this screen's text.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        
        return res;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        
        //使用Intent对象传递注册信息
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // These keys must match those RegisterPwHandler sets; with no extras, bundle would be null
        // here.
        loginName = bundle.getString("userLoginName");
        password  = bundle.getString("userPassword") ;
        
        cloudIcon = (ImageView) findViewById(R.id.msg_icon_cloud);
        cloudIcon.setOnClickListener(new RegisterSuccessClickListener(this));
    }
    
    /**
     * <p>Description: 按下Back键，下滑关闭当前Activity</p>
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ( keyCode == KeyEvent.KEYCODE_BACK)
        {
            //1.单纯的关闭当前Activity
            AppUtils.finishActivity(this);
            
            //2.切换动画效果
            overridePendingTransition(R.anim.pull_down_in, R.anim.pull_down_out);
            // Back only finishes the activity and does not open another screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
