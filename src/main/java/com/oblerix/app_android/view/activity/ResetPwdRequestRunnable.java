/*
 * Sends the password change request on a background thread and reports the outcome to the
 * activity's handler. It sends 0 when ChangeUserPwdResult contains "ok" and -1 otherwise.
 */
package com.oblerix.app_android.view.activity;

import com.oblerix.app_android.util.HttpUtil;

import org.json.JSONObject;

class ResetPwdRequestRunnable implements Runnable {
	
	final ForgetPwdResetPwdActivity activity;
	
	ResetPwdRequestRunnable(ForgetPwdResetPwdActivity activity) {
		this.activity = activity;
	}

    @Override
    public void run() {
    	try {
    		// phoneNum and encryptedPwd are read from the activity, so both must be set before
    		// this runs.
    		String url = "http://203.0.113.10:8800/service1.svc/ChangeUserPwd?u_phoneNum="+activity.phoneNum+"&new_Pwd="+activity.encryptedPwd;
            String response = HttpUtil.httpGet(url);
            JSONObject json = new JSONObject(response);
            String result = json.getString("ChangeUserPwdResult");
            // The check uses contains, so any result text that includes "ok" counts as success.
            if (result.contains("ok")) { 
                activity.handler.sendEmptyMessage(0);	                	
            } else {
                activity.handler.sendEmptyMessage(-1);
            }
    	} catch (Exception e) {
                // Network, parse and missing-key errors all map to -1, so the screen shows the
                // same error for each.
                activity.handler.sendEmptyMessage(-1);
    	}

    }
    
}
