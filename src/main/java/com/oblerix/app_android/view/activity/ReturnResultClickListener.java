/*
 * On click, returns the activity's hasChanged flag as the boolean "retrunResult" with result code
 * 0 and closes it, which is the form BLShopManageAddressActivity.onActivityResult checks.
 */
package com.oblerix.app_android.view.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 返回时把地址是否变化的结果交给上一个界面
 */
class ReturnResultClickListener implements OnClickListener
{

	final BLShopCreateAndEditAddressActivity activity;

	ReturnResultClickListener(BLShopCreateAndEditAddressActivity blShopCreateAndEditAddressActivity)
	{
		this.activity = blShopCreateAndEditAddressActivity;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		intent.putExtra("retrunResult", activity.hasChanged);
		activity.setResult(0, intent);
		activity.finish();
	}
}
