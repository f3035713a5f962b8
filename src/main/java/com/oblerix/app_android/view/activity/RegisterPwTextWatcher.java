/*
 * Text watcher for the password step. On each change it enables the register button only when the
 * user, password and confirm fields each hold at least one character. It also clears the hint
 * whenever the user field is empty.
 */
package com.oblerix.app_android.view.activity;

import android.text.Editable;
import android.text.TextWatcher;

class RegisterPwTextWatcher implements TextWatcher {

	/** 父亲Activity,指向唯一目标 */
	final RegisterPwActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	RegisterPwTextWatcher(final RegisterPwActivity activity)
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
		
		int nUsrLength     = activity.userInput.getText().length();
		int nPwLength      = activity.pwInput.getText().length();
		int nConfirmLength = activity.confirmPwInput.getText().length();
		
		if(nUsrLength < 1)
		{
			//隐藏提示信息
			activity.hintText.setText("");
		}
		
		// This only checks that the fields are non-empty; the 6-to-16 length rule and the match
		// check happen on the register click.
		if (nUsrLength >= 1 && nPwLength >= 1 && nConfirmLength >= 1)
		{
			//用户名，密码和确认密码都有值，激活"注册按钮"
			activity.registerButton.setEnabled(true);
		}
		else
		{
			activity.registerButton.setEnabled(false);
		}
	}
}
