/*
 * Text watcher for the login fields. On every change it recomputes both field lengths and updates
 * the UI from them. Each hint text shows once its field holds a character. The login button is
 * enabled only for a user name of at least 2 characters and a password of at least 6.
 */
package com.oblerix.app_android.view.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class LoginTextWatcher implements TextWatcher {

	/** 父亲Activity,指向唯一目标 */
	final LoginActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	LoginTextWatcher(final LoginActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		//用户名和密码输入框中字符长度
		int nUserLength = activity.userEdit.getText().length();
		int nPwdLength  = activity.pwdEdit.getText().length();
		
		if(nUserLength >= 1)
		{
			activity.userMsgText.setVisibility(View.VISIBLE);
		}else
		{
			activity.userMsgText.setVisibility(View.INVISIBLE);
		}
		
		if(nPwdLength >= 1)
		{
			activity.pwdMsgText.setVisibility(View.VISIBLE);
		}else
		{
			activity.pwdMsgText.setVisibility(View.INVISIBLE);
		}
		
		// For example, 1 user character with 8 password characters leaves login disabled even
		// though both hints are visible.
		if (nUserLength >= 2 && nPwdLength >= 6)
		{
			//两个输入框中都有数据，激活"登录按钮"
			activity.loginButton.setEnabled(true);
		}
		else
		{
			activity.loginButton.setEnabled(false);
		}
	}
}
