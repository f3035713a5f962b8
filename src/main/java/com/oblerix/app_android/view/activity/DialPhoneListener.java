/*
 * On click, opens the phone dialer with the service number stored under the "ServicePhone"
 * preference.
 */
package com.oblerix.app_android.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.oblerix.app_android.util.AppUtils;

/**
 * 点击时拨打客服电话
 */
class DialPhoneListener implements OnClickListener
{
	final BLShopContactActivity contactActivity;

	DialPhoneListener(BLShopContactActivity blShopContactActivity)
	{
		this.contactActivity = blShopContactActivity;
	}

	@Override
	public void onClick(View v)
	{
		String phoneNum = AppUtils.getStringPref(contactActivity.getApplicationContext(), "ServicePhone");
		// ACTION_DIAL only fills in the number; the user still has to place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
		contactActivity.startActivity(intent);
	}
}
