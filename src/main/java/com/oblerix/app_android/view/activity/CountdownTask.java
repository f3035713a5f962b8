/*
 * Timer task that sends message 21 to the register activity's handler on each run; that handler
 * decrements the countdown and cancels this task when the count ends.
 */
package com.oblerix.app_android.view.activity;

import android.os.Message;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

	/** 父亲Activity,指向唯一目标 */
	final RegisterActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	CountdownTask(final RegisterActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 21;
		activity.handler.sendMessage(msg);
	}

}
