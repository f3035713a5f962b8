/*
 * Turns the outcome code of an address create or edit into UI. Code 0 returns to the caller, -1 or
 * -8 shows an error dialog, and any other code is ignored.
 */
package com.oblerix.app_android.view.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

/**
 * 处理创建或修改地址的结果
 */
class CreateAddressHandler extends Handler
{

	final BLShopCreateAndEditAddressActivity activity;

	CreateAddressHandler(BLShopCreateAndEditAddressActivity blShopCreateAndEditAddressActivity)
	{
		super();
		this.activity = blShopCreateAndEditAddressActivity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		String message = "";
		switch (msg.what)
		{
		case 0:
			// hasChanged is set before it is put into the intent, so the caller receives
			// "retrunResult" as true, which BLShopManageAddressActivity uses to reload.
			activity.hasChanged = true;
			Intent intent = new Intent();
			intent.putExtra("retrunResult", activity.hasChanged);
			activity.setResult(0, intent);
			activity.finish();
			break;
		// No break here, so -1 falls through to the same error dialog as -8.
		case -1:

		case -8:
			message = activity.getString(R.string.str_blshopcreateandupdateaddr_error04);// 创建/修改地址出错

			AppUtils.showDialog(activity, activity.getString(R.string.mydevice_addmannual_title), message, "",
					activity.getString(R.string.wallet_select_device_negative), null);
			break;
		}

	}
}
