/*
 * Routes a tap on the wallet row to the wallet page via a handler message when logged in, or else
 * warns with a dialog.
 */
package com.oblerix.app_android.view.profile;

import android.os.Message;
import android.view.View;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class WalletClickListener implements View.OnClickListener{
	
	final ProfileFragment owner;
	
	WalletClickListener(ProfileFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		
		// sendMessage only queues the request; the activity's handler acts on it later on its
		// looper.
		if ( owner.loggedIn ){
			Message message = new Message();
			// asks the main activity to show the wallet page
	         message.what = 400003;
	         owner.activity.getHandler().sendMessage(message);
		}else {
			String title = owner.activity.getApplicationContext().getString(R.string.profile_alert_title);
	    	String msg = owner.activity.getApplicationContext().getString(R.string.mydevice_alert_msg);
	    	String cancel = owner.activity.getApplicationContext().getString(R.string.mydevice_alert_cancel);
	    	// The empty string leaves the positive button label blank, so only the cancel text is
	    	// offered.
	    	AppUtils.showDialog(owner.getActivity(), title, msg, "", cancel, null);
		}	
	}
}
