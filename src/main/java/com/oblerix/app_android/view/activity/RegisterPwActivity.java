/*
 * Second registration step, where the user sets and confirms a password for a login name built
 * from the current time plus a random number; the name field is kept hidden and read-only. A
 * register click checks the name with AppUtils, a password length of 6 to 16, and that both
 * entries match. It then runs RegisterPwRunnable on a new thread, and RegisterPwHandler receives
 * the result on the main thread. Back, by key or by the back area, finishes this activity and
 * starts RegisterActivity again.
 */
package com.oblerix.app_android.view.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.BaseActivity;

/**
 * 注册第二步：设置密码
 * <p> Activity转换逻辑：
 *                 1.注册成功，到RegisterSuccessActivity
 *                 2.点击"返回"按钮，返回到RegisterActivity
 *
 */
public class RegisterPwActivity extends BaseActivity implements View.OnClickListener
{
    //Activity的根布局
    private LinearLayout      rootLayout;
    
    //返回按钮
    private RelativeLayout    backLayout;
    
    //保存用户注册的随机生成的用户名
    EditText                  userInput;
    
    //用户输入的密码
    EditText                  pwInput;
    
    //用户再次输入的密码，用于二次密码确认
    EditText                  confirmPwInput;
    
    //注册按钮
    Button                    registerButton;
    
    //校验提示语
    TextView                  hintText;
    
    //Handler对象，接收子线程消息，并根据实际情况调用屏幕刷新方法
    Handler                   pwHandler             = new RegisterPwHandler(this);
    
    //用户输入的手机号码
    String                    phoneNum;
    
    /**
     * One runnable instance serves every register click; each run reads the fields afresh, so it
     * always sends the current input.
     */
    private Runnable          registerRunnable      = new RegisterPwRunnable(this);
    
    /**
     * <p>Description: 隐藏底部软键盘</p> 
     */
    private void hideSoftKeyboard(View view)
    {
        // Uses the tapped view's window token, so it hides the keyboard of the window that holds
        // that view.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 初始化各控件，为响应各种事件而注册相应的监听器
     */
    private void initViews()
    {
        //获取各种View
        rootLayout     = (LinearLayout)   findViewById(R.id.register_pw_rootview);
        hintText       = (TextView)       findViewById(R.id.pw_length);
        userInput      = (EditText)       findViewById(R.id.et_input_user);
        pwInput        = (EditText)       findViewById(R.id.et_input_pw);
        confirmPwInput = (EditText)       findViewById(R.id.et_comfirm_pw);
        registerButton = (Button)         findViewById(R.id.btn_register_pw);
        backLayout     = (RelativeLayout) findViewById(R.id.re_pw_input_back);
        
        //注册监听器
        userInput.addTextChangedListener(new RegisterPwTextWatcher(this));
        // Like the user field, the password and confirm fields get their own watcher. Each watcher
        // reads all three fields, so which field fired makes no difference.
        pwInput.addTextChangedListener(new RegisterPwTextWatcher(this));
        confirmPwInput.addTextChangedListener(new RegisterPwTextWatcher(this));
        
        // The root layout, the register button and the back area all route their clicks to this
        // activity's onClick.
        rootLayout.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        
        //初始化
        hintText.setText("");
        
        //随机生成用户名
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
        // The pattern yields 12 digits, from the two-digit year through to the seconds.
        String dateTimeText = df.format(new Date());
        // Takes the absolute value of a random int, mod 10000, plus 1, with no zero padding; for
        // example, a random 123456 appends "3457" to the date text.
        String randomStr  = Integer.toString((Math.abs(new Random().nextInt())) % 10000 + 1);
        String userLoginName = dateTimeText + randomStr;
        
        userInput.setText(userLoginName);
        // The user cannot edit the name. The field is disabled and hidden, yet its text is what
        // the validation and the registration read.
        userInput.setEnabled(false);
        
        userInput.setVisibility(View.INVISIBLE);
    }
    
    /**
     *  重写getResources()方法，防止系统字体影响
     */
    @Override
    public Resources getResources()
    {
        // Each call resets the configuration to defaults, including the font scale, and applies it
        // with the current display metrics, so the system font size does not change this screen's
        // text.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        
        return res;
    }

    /**
     * 响应点击事件：先隐藏软键盘，再返回注册界面或校验输入后开线程注册
     */
    @Override
    public void onClick(View v)
    {
        // Every click hides the keyboard first, whichever view was tapped.
        hideSoftKeyboard(v);
        
        switch (v.getId())
        {
            //点击触屏，隐藏键盘
            case R.id.register_rootview:
            {
                //隐藏底部软键盘
                hideSoftKeyboard(v);
                break;
            }
            //回退到注册界面
            case R.id.re_pw_input_back:
            {
                //依次完成：①关闭当前Activity ②开启RegisterActivity
                AppUtils.finishActivity(this);
                // This activity closes and RegisterActivity is started anew, and the pull-down
                // animation marks it as a step back.
                AppUtils.startActivityWithParams(this, RegisterActivity.class);
                
                //切换动画效果
                overridePendingTransition(R.anim.pull_down_in, R.anim.pull_down_out);
                break;
            }
            //注册
            case R.id.btn_register_pw:
            {
                //开线程注册，若注册成功则跳转到RegisterSuccessActivity
                //若用户名已经存在，在该界面给出提示
                //1.检测用户名合法性
                boolean isUserLegal = AppUtils.isValidUsername(userInput.getText().toString());
                // The checks run in order (name, then length, then match) and stop at the first
                // failure, each writing its own hint. For example, a 5-character password gets
                // invalid_pw_length even when the confirm field differs.
                if (isUserLegal)
                {
                    //检测密码合法性
                    if(pwInput.getText().length() < 6 ||pwInput.getText().length() > 16)
                    {
                        hintText.setText(R.string.invalid_pw_length);
                    }
                    else
                    {
                        //密码长度验证通过
                        if (pwInput.getText().toString().equals(confirmPwInput.getText().toString()))
                        {
                            //2次密码相同，开始注册
                            hintText.setText("");
                            // The network work runs off the main thread, and RegisterPwHandler
                            // shows its outcome.
                            new Thread(registerRunnable).start();
                        }
                        else
                        {
                            hintText.setText(R.string.diff_pw);
                        }
                    }
                }
                else
                {
                    //用户名不合法，给出提示
                    hintText.setText(R.string.invalid_usr_length);
                }
                break;
            }
        }
    }

    //加载布局，初始化控件
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_register_pw);
        
        super.onCreate(savedInstanceState);
        
        initViews();
        
        Bundle bundle = this.getIntent().getExtras();
        // The caller must put userPhoneNum in the extras, as RegisterHandler does; with no extras,
        // bundle is null here.
        phoneNum = bundle.getString("userPhoneNum");
    }
    /**
     * <p>Description: 按下返回键时关闭当前Activity，回到RegisterActivity</p>
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here, so the default back handling never runs; other keys go to the
        // superclass.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            //关闭RegisterPwActivity，开启RegisterActivity
            AppUtils.finishActivity(RegisterPwActivity.this);
            AppUtils.startActivityWithParams(RegisterPwActivity.this, RegisterActivity.class);
            
            //切换动画效果
            overridePendingTransition(R.anim.pull_down_in, R.anim.pull_down_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
