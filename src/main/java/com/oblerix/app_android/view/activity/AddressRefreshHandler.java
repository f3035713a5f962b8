/*
 * Handler that redraws the address list on message 0, which AddressLoadRunnable sends after
 * loading; it ignores every other message code.
 */
package com.oblerix.app_android.view.activity;

import android.os.Handler;
import android.os.Message;

class AddressRefreshHandler extends Handler {

	/** 父亲Activity,指向唯一目标 */
	final BLShopManageAddressActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	AddressRefreshHandler(final BLShopManageAddressActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 0)
		{
			activity.adapter.notifyDataSetChanged(); 
		}
	}

}
