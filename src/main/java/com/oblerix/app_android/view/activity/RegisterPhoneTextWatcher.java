/*
 * Text watcher for the phone step that recomputes the phone and code lengths on each change. It
 * shows a length hint when the phone number is neither empty nor exactly 11 characters. It enables
 * the register button only when both lengths qualify.
 */
package com.oblerix.app_android.view.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.oblerix.app_android.R;

class RegisterPhoneTextWatcher implements TextWatcher {
	/** 父亲Activity,指向唯一目标 */
	final RegisterActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	RegisterPhoneTextWatcher(final RegisterActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		//手机号码和验证码输入框中字符长度
		int nPhoneLength   = activity.telInput.getText().length();
		int nCodeLength    = activity.identifyInput.getText().length();
		
		if (nPhoneLength < 1)
		{
			//0个，不给出提示
			activity.errorText.setText("");
		}
		else if (nPhoneLength == 11)
		{
			//如果输入框中有11个字符，清空提示文字
			activity.errorText.setText("");
		}
		else
		{
			//其余长度，给出提示
			String countText = activity.getApplication().getString(R.string.tel_num_count);
			// The hint joins the tel_num_count text, the current length and the length_unit text;
			// with 7 characters typed, the number 7 sits between the two strings.
			String countWithLength = countText + nPhoneLength;
			String lengthHint = countWithLength + activity.getApplication().getString(R.string.length_unit);
			
			activity.errorText.setText(lengthHint);
		}
		
		// Needs an 11-digit phone number plus a 6-character code before register is enabled.
		if (nPhoneLength == 11 && nCodeLength >= 6)
		{
			//电话号码验证码输入框中均有数据，激活"注册按钮"
			activity.registerButton.setEnabled(true);
		}
		else
		{
			activity.registerButton.setEnabled(false);
		}
	}
}
