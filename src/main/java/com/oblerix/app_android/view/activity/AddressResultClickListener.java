/*
 * Click handler that ends the address-management activity with result code 0. It always puts a
 * changed flag under "bRetrunResult" and, only when resultChanged is true, puts the whole
 * addresses list under "retrunResult".
 */
package com.oblerix.app_android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class AddressResultClickListener implements View.OnClickListener {

	/** 父亲Activity,指向唯一目标 */
	final BLShopManageAddressActivity activity;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	AddressResultClickListener(final BLShopManageAddressActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		Bundle b = new Bundle();
		if(activity.resultChanged == true)
		{
			b.putSerializable("retrunResult", activity.addresses);
			b.putBoolean("bRetrunResult", true);
		}else
		{
			b.putBoolean("bRetrunResult", false);
		}
		i.putExtras(b);
		activity.setResult(0, i);
		activity.finish();
	}

}
