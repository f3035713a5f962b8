/*
 * A tap on the user button opens the user profile page when logged in, or launches LoginActivity
 * with the push_up transition animations when not.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.activity.LoginActivity;

class ProfileUserClickListener implements View.OnClickListener{
	
	final ProfileFragment owner;
	
	ProfileUserClickListener(ProfileFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		if ( owner.loggedIn ){
			Message message = new Message();
			// asks the main activity to show the user profile page
	        message.what = 400001;
	        owner.activity.getHandler().sendMessage(message);
		}else 
			{
	        // overridePendingTransition comes after the launch because it applies to the activity
	        // change just requested.
	        AppUtils.startActivityWithParams(owner.activity,LoginActivity.class);
			owner.activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
	}
}
