/*
 * Second recovery step: the user types a new password twice for the phone number passed in as the
 * userPhoneNum extra. Submit checks that the length is 6 to 16 and that both entries match, and
 * otherwise shows the matching error in pwdLengthText. On success it encrypts the password with
 * SignUtil and sends the reset on a worker thread through ResetPwdRequestRunnable. Going back
 * reopens ForgetPwdActivity.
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

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.view.BaseActivity;

public class ForgetPwdResetPwdActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout rootView;
	EditText newPwdInput;
	EditText confirmPwdInput;
	TextView pwdLengthText; //显示密码的错误提示
    Button submitButton;
    private RelativeLayout backLayout;
 
	String phoneNum;
	/**
    * 密码加密后的结果
    * */
	String encryptedPwd;
	
  /**
    * 临时隐藏软键盘
    * */
   @SuppressWarnings({ "deprecation" })
private void hideKeyboard(View v){
	    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
   }

   Handler handler = new ForgetPwdResetHandler(this);

   @SuppressWarnings("deprecation")
private void initViews() {
	   rootView = (LinearLayout)this.findViewById(R.id.fowgetpwdresetpwd_pw_rootview);
	   newPwdInput  = (EditText)this.findViewById(R.id.et_fowgetpwdresetpwd_input_pw);
	   confirmPwdInput = (EditText)this.findViewById(R.id.et_fowgetpwdresetpwd_comfirm_pw);
	   pwdLengthText = (TextView)this.findViewById(R.id.fowgetpwdresetpwd_pw_length);
	   submitButton = (Button)this.findViewById(R.id.btn_fowgetpwdresetpwd_pw);
	   backLayout = (RelativeLayout)this.findViewById(R.id.re_fowgetpwdresetpwd_pw_input_back);

	   newPwdInput.addTextChangedListener(new ResetPwdInputWatcher(this));
	   confirmPwdInput.addTextChangedListener(new ResetPwdInputWatcher(this));
	   rootView.setOnClickListener(this);
	   submitButton.setOnClickListener(this);
	   backLayout.setOnClickListener(this);
	   
	   pwdLengthText.setText("");
      
   }
   
@Override
public Resources getResources() {//禁止应用字体大小随系统字体大小的改变而改变
    // Applied on every lookup, so the font scale stays at its default of 1.
    Resources res = super.getResources();
    Configuration config=new Configuration();
    config.setToDefaults();
    res.updateConfiguration(config,res.getDisplayMetrics() );
    return res;
}

	@Override
	public void onClick(View v) {
		
		hideKeyboard(v);
		switch(v.getId()){
		case R.id.fowgetpwdresetpwd_pw_rootview://空白处收起键盘
			hideKeyboard(v);
			break;
		
		case R.id.re_fowgetpwdresetpwd_pw_input_back: 
			// Going back finishes this screen and starts ForgetPwdActivity again, so the user must
			// re-enter the phone number and code.
			AppUtils.finishActivity(this);
			AppUtils.startActivityWithParams(this, ForgetPwdActivity.class); 
			this.overridePendingTransition(R.anim.pull_down_in, R.anim.pull_down_out);

			break;

        /**
        * 1.确认密码;2.发起对应接口的处理
        */
		case R.id.btn_fowgetpwdresetpwd_pw:
			// Length is checked first, in characters and inclusive at both ends: 5 shows
			// invalid_pw_length, while 6 or 16 go on to the match check.
			if(newPwdInput.getText().length() >=6 && newPwdInput.getText().length() <=16){

				// The confirmation is compared only after the length passes, so a too-short pair
				// that also mismatches reports the length error.
				if(!newPwdInput.getText().toString().equals(confirmPwdInput.getText().toString())){
					pwdLengthText.setText(R.string.diff_pw);
				}else{//提前判定两次密码匹配情况
					pwdLengthText.setText(""); //消除已经显示的坏文本

					// 发起重置密码请求
					encryptedPwd="";//避免污染
					// Only the encrypted form is stored in a field for the request thread.
					encryptedPwd = SignUtil.encrypt(this.newPwdInput.getText().toString());
					
					// The reset request runs off the UI thread.
					new Thread(new ResetPwdRequestRunnable(this)).start();
				}
			}else{
				pwdLengthText.setText(R.string.invalid_pw_length);	
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_pwd_reset_pwd);
		super.onCreate(savedInstanceState);
		this.initViews();	
		// The starting intent must carry extras with userPhoneNum; without any extras, getExtras()
		// returns null and this line throws.
		this.phoneNum=this.getIntent().getExtras().getString("userPhoneNum");
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The hardware back key behaves like the back link: it finishes this screen, reopens
    	// ForgetPwdActivity, applies the pull-down transition and consumes the event.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		AppUtils.finishActivity(this);
    		AppUtils.startActivityWithParams(this, ForgetPwdActivity.class); 
    		this.overridePendingTransition(R.anim.pull_down_in, R.anim.pull_down_out);
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

}
