/*
 * Background task that calls the register activity's requestSmsSalt with the current text of the
 * phone field.
 */
package com.oblerix.app_android.view.activity;

class RegisterSendCodeRunnable implements Runnable {

	/** 父亲Activity,指向唯一目标 */
	final RegisterActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	RegisterSendCodeRunnable(final RegisterActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.requestSmsSalt(activity.telInput.getText().toString());
	}

}
