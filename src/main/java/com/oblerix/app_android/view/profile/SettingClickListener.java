package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

/**
 * Opens settings without a login check, through the main activity's handler.
 */
class SettingClickListener implements View.OnClickListener{
	
	final ProfileFragment owner;
	
	SettingClickListener(ProfileFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		Message message = new Message();
		// asks the main activity to show the settings page
        message.what = 400005;
        owner.activity.getHandler().sendMessage(message);
	}
}
