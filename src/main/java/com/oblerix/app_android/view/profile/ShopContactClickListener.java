/*
 * Launches BLShopContactActivity on every tap, with no login check and no handler message, unlike
 * the gated profile rows.
 */
package com.oblerix.app_android.view.profile;

import android.view.View;

import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.activity.BLShopContactActivity;

class ShopContactClickListener implements View.OnClickListener{
	
	final ProfileFragment owner;
	
	ShopContactClickListener(ProfileFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
	    AppUtils.startActivityWithParams(owner.activity,BLShopContactActivity.class);
	}
}
