/*
 * Handles result codes from PriceRequestTask on the handler's thread. Code 0 packs the meter
 * fields and the goods fields stored by createGoods into a Bundle, then sends it as code 60003 to
 * the main activity's handler. Code -8 shows the error03 dialog, and any other code is ignored.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class AnticipateHandler extends Handler 
 {
	 final AnticipateFragment fragment;
	 AnticipateHandler(AnticipateFragment fragment) {
		 this.fragment = fragment;
	 }

	 @Override  
	 public void handleMessage(Message message) {
		 switch(message.what) {
		 case 0:     
			Bundle data = new Bundle();	
			data.putString("meterNum", fragment.meter.deviceNum);
			data.putString("meterName", fragment.meter.deviceName);
			data.putString("meterType", fragment.meter.deviceType);
			data.putInt("meterOPT_ID", fragment.meter.optId);
			
			// The old and current price both take goodsPrice, the amount the user entered.
			data.putDouble("goodsOldPrice", fragment.goodsPrice);
			data.putDouble("goodsCurrentPrice", fragment.goodsPrice);
			data.putString("goodsName", fragment.goodsName);
			data.putString("goodsID", fragment.goodsId); 
			// meterKind and orderType are fixed values for this screen, and goodsImage is always
			// empty.
			data.putInt("meterKind", 6);
			data.putInt("orderType", 4);
			data.putString("goodsImage", "");
			Message msg = new Message();
	        msg.what = 60003;
	        msg.setData(data);
	        fragment.mainActivity.getMainHandler().sendMessage(msg);					
			break; 
			
		case -8:
			 String title = fragment.mainActivity.getApplicationContext().getString(R.string.mydevice_cz2_anti_dlg_title);
			 String tip = fragment.mainActivity.getApplicationContext().getString(R.string.mydevice_cz2_anti_dlg_error03);
			 String cancelText = fragment.mainActivity.getApplicationContext().getString(R.string.mydevice_cz2_anti_dlg_cancel);
			 AppUtils.showDialog(fragment.getActivity(), title, tip, "", cancelText, null);  	 
			 
			 break;			 
		 }
	 }
 }
