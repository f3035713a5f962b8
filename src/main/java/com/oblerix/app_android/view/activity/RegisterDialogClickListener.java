/*
 * Dialog button listener for the register activity; its onClick does nothing with the dialog or
 * with the button that was pressed.
 */
package com.oblerix.app_android.view.activity;

import android.content.DialogInterface;

class RegisterDialogClickListener implements DialogInterface.OnClickListener {

	/** 父亲Activity,指向唯一目标 */
	final RegisterActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	RegisterDialogClickListener(final RegisterActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
