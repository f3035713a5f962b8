package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

/**
 * Opens the card info page without a login check; the page switch goes through the main activity's
 * handler.
 */
class CardInfoClickListener implements View.OnClickListener{
	
	final ProfileFragment owner;
	
	CardInfoClickListener(ProfileFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		 Message message = new Message();
		 // asks the main activity to show the card info page
         message.what = 400002;
         owner.activity.getHandler().sendMessage(message);
		
	}
}
