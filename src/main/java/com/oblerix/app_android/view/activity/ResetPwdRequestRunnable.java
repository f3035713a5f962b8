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
    		String addrStr = "http://203.0.113.10:8800/service1.svc/ChangeUserPwd?u_phoneNum="+activity.phoneNum+"&new_Pwd="+activity.encryptedPwd;
            String resultStr = HttpUtil.httpGet(addrStr);
            JSONObject jsResult = new JSONObject(resultStr);
            String resultStr2 = jsResult.getString("ChangeUserPwdResult");
            if (resultStr2.contains("ok")) { 
                activity.handler.sendEmptyMessage(0);	                	
            } else {
                activity.handler.sendEmptyMessage(-1);
            }
    	} catch (Exception e) {
                activity.handler.sendEmptyMessage(-1);
    	}

    }
    
}
