/*
 * First screen of password recovery: the user enters an 11-character phone number, asks for an SMS
 * code, and submits that code. Requesting a code disables the button, starts a one-second Timer
 * countdown from 60, and runs requestSmsCode on a worker thread, which stores the returned code.
 * Submitting compares the typed code with the stored one and, on a match, runs the phone check on
 * another thread. Worker threads report only by posting message codes to handler, a
 * ForgetPwdHandler.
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
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.view.BaseActivity;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout rootView;
    TextView errorText;
    EditText telInput;
    EditText identifyInput;
    Button submitButton;
    Button getIdentifyButton;
    private TextView backLink;

    //验证码 demo
    private String identifyCode = "4352655676758";

    /**
     * A new Timer is created for every code request.
     */
    private Timer timer;
    TimerTask timerTask;

    // 再次获取验证码间隔时间为60秒
    private final int retryInterval = 60;

    /**
     * Seconds left before another code may be requested; it is set to retryInterval when a code is
     * requested.
     */
    int countdown = 0;


    private void hideKeyboard(View v){
        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Runs CheckPhoneRunnable off the UI thread, and only after the typed code matches
     * identifyCode.
     */
    private Runnable verifyTask = new CheckPhoneRunnable(this);

    /**
     * 请求短信验证码
     * */
    private Runnable sendSmsTask = new SendCodeRunnable(this);

    /**
     * 请求短信验证码
     * */
    void requestSmsCode(String phone){
        // Runs on a worker thread. The phone number is URL-encoded as UTF-8 into the query string
        // and fetched with HttpUtil.httpGet.
        try{
            String getSmsUrl = "http://203.0.113.10:8800/service1.svc/getSMSSalt?phoneNumStr="+
                    URLEncoder.encode(phone, "UTF-8");
            String respStr = HttpUtil.httpGet(getSmsUrl);
            JSONObject respObj = new JSONObject(respStr);
            String smsResult = respObj.getString("getSMSSaltResult");
            // A result that contains "true" anywhere counts as success. The code kept is
            // everything from index 5 onward, that is, the result minus its first five characters.
            if(smsResult.contains("true")){

                identifyCode = smsResult.substring(5);
                // Blocks this worker thread for 50 seconds before posting message 6; the main
                // thread is not held.
                Thread.sleep(1000*50);
                handler.sendEmptyMessage(6);
            }else{
                handler.sendEmptyMessage(-2);
            }
        }catch(Exception e){
            // Any exception, such as a network error, unparsable JSON or a missing key, posts -2,
            // the same code as a result without "true".
            handler.sendEmptyMessage(-2);
        }
    }

    Handler handler = new ForgetPwdHandler(this);
    /**
     * 初始化各个控件并给相应的控件添加监听事件
     */
    private void initViews() {
        rootView = (LinearLayout)this.findViewById(R.id.forgetpwd_rootview);
        errorText = (TextView)this.findViewById(R.id.check_forgetpwd_error);
        telInput = (EditText)this.findViewById(R.id.et_forgetpwd_tel_input);
        identifyInput = (EditText)this.findViewById(R.id.forgetpwd_indentify_input);
        submitButton = (Button)this.findViewById(R.id.btn_forgetpwd);
        getIdentifyButton = (Button)this.findViewById(R.id.button_forgetpwd_get_indentify);
        backLink = (TextView)this.findViewById(R.id.blzh_forgetpwd_back);
        // The same watcher type is attached to both inputs, each input with its own instance.
        telInput.addTextChangedListener(new ForgetPwdPhoneWatcher(this));
        identifyInput.addTextChangedListener(new ForgetPwdPhoneWatcher(this));
        rootView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        getIdentifyButton.setOnClickListener(this);
        backLink.setOnClickListener(this);

        errorText.setText("");
    }


    @Override
    public Resources getResources() {//禁止应用字体大小随系统字体大小的改变而改变
        // Runs on every resource lookup: a default Configuration, whose font scale is 1, is
        // applied before the resources are returned.
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    @Override
    public void onClick(View v) {
        // Every click hides the keyboard first, whichever view was tapped.
        hideKeyboard(v);
        switch(v.getId()){
        case R.id.forgetpwd_rootview://空白处收起键盘
            hideKeyboard(v);
            break;
        case R.id.blzh_forgetpwd_back://返回
            AppUtils.finishActivity(this);
            this.overridePendingTransition(R.anim.pull_down_in, R.anim.pull_down_out);
            break;
        case R.id.button_forgetpwd_get_indentify://获取验证码
            // Only the text length is checked, so any 11 characters pass, while a 10-digit number
            // shows register_error3.
            if(telInput.getText().length() == 11){
                timer = new Timer();

                this.countdown = retryInterval;
                getIdentifyButton.setEnabled(false);
                // The label starts as 60 followed by the retry-suffix string.
                getIdentifyButton.setText(retryInterval + getApplication().getString(R.string.sec_before_retry));

                // 设置计时器任务
                timerTask = new ForgetPwdTimerTask(this);

                // 每秒执行一次
                timer.scheduleAtFixedRate(timerTask, 1000, 1000);

                // The SMS request runs on its own thread alongside the countdown.
                new Thread(sendSmsTask).start(); // 发送短信
            }else{
                errorText.setText(R.string.register_error3);
            }
            break;
        case R.id.btn_forgetpwd: //提交手机号
            // The typed code must be an exact, case-sensitive match, with no trimming, against the
            // last stored identifyCode.
            if(identifyInput.getText().toString().equals(identifyCode)){
                new Thread(verifyTask).start();
            }else{
                errorText.setText(R.string.register_error1);
            }
            break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before BaseActivity.onCreate runs, and the views are looked up
        // afterward.
        setContentView(R.layout.activity_forget_pwd);
        super.onCreate(savedInstanceState);
        this.initViews();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed: the activity is finished with the pull-down transition instead
        // of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
            this.overridePendingTransition(R.anim.pull_down_in, R.anim.pull_down_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
