package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

/**
 * Opens the About page without a login check, unlike most other profile entries.
 */
class AboutClickListener implements View.OnClickListener{
	
	final ProfileFragment owner;
	
	AboutClickListener(ProfileFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		Message message = new Message();
		// asks the main activity to show the about page
        message.what = 400006;
        owner.activity.getHandler().sendMessage(message);
	}
}
