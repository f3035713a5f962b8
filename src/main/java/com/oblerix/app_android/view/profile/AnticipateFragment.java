/*
 * Prepays for one meter. setMeter must run before the view is created, since onCreateView reads
 * meter.deviceName. Confirm checks the entered amount on the UI thread, then starts
 * PriceRequestTask on a new thread. That task runs createGoods, which signs and sends a request,
 * then stores goodsId, goodsName and goodsPrice on this fragment. AnticipateHandler reads those
 * fields when the task posts its result code. The root view is inflated once and reused.
 */
package com.oblerix.app_android.view.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;

import java.security.SecureRandom;

import org.json.JSONObject;

public class AnticipateFragment extends BaseFragment implements OnClickListener {
	
	private View rootView;
	private RelativeLayout rootLayout;
	private RelativeLayout backLayout;
	private TextView meterNameText;
	private Button confirmButton; 
	EditText moneyInput;
	
	MainActivity mainActivity;
	private static AnticipateFragment instance;
	
	String goodsName;
	double goodsPrice;
	String goodsId;
	
	/**
	 * Receives the result codes posted by PriceRequestTask and turns them into navigation or an
	 * error dialog.
	 */
	Handler handler = new AnticipateHandler(this);
	
	DeviceInfo meter;

	
	/**
	 * Returns 0 on success, -1 when the service returns a negative gm_id, and -8 for any exception
	 * (network, JSON or number parsing). It makes a blocking HTTP call, so it is run from
	 * PriceRequestTask's thread.
	 */
	int createGoods(double price) {
		int error = 0; 
		
		try {
			// Salt trace: if nextInt gives 123456789, then 123456789 % 100000000 = 23456789, plus
			// 1 gives 23456790.
			int randNum = 1+Math.abs(new SecureRandom().nextInt())%100000000; 		
			String salt = Integer.toString(randNum);	
		    // The signature covers the device number, the salt and a fixed key string; the salt
		    // and the signature are both sent so the service can check them.
		    String signSource = meter.deviceNum+salt+"YOUR_SIGN_KEY";
		    String sign = SignUtil.sign(signSource);
			
		    // The price is appended by double-to-string concatenation, so 50 becomes
		    // "G_Price=50.0".
		    String urlStr = "http://203.0.113.10:8800/service1.svc/CreateYJFGoods?D_Num=" + meter.deviceNum +"&G_Price=" + price +"&salt=" + salt +"&mac=" + sign;
		    
		    String jsonResult = HttpUtil.httpGet(urlStr);
		    JSONObject jsonObject = new JSONObject(jsonResult);
		    JSONObject createResult = jsonObject.getJSONObject("CreateYJFGoodsResult"); 
		        
		    goodsId = createResult.getString("gm_id");
		    // A negative id means the service refused; a non-numeric id throws and ends up as -8.
		    if(Integer.parseInt(goodsId) < 0) {
		    	error = -1; 
		    }
		    else {
			    goodsName = createResult.getString("gm_name");
		        goodsPrice = price; 
		    }		    
	    } catch(Exception e) {
	        error = -8;
	    }	
		return error; 		
	}
	
	 
	 public static AnticipateFragment getInstance() {
		 if(instance == null) {
			 instance = new AnticipateFragment();
		 }
		 return instance;
	 }
	  	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // Built only on the first call; later calls reuse the same view and listeners.
		 if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my_device_cz2_anticipate, container, false);
			
			rootLayout = (RelativeLayout) rootView.findViewById(R.id.re_mydevice_cz2_anti_rootview);
			backLayout = (RelativeLayout) rootView.findViewById(R.id.re_back_control_mydevice_cz2_anti);
			meterNameText = (TextView) rootView.findViewById(R.id.txt_mydevice_cz2_anti_metername);
			moneyInput = (EditText) rootView.findViewById(R.id.et_mydevice_cz2_anti_metermoney);  
			confirmButton = (Button) rootView.findViewById(R.id.btn_mydevice_cz2_anti_confirm);
			
			rootLayout.setOnClickListener(this);
			backLayout.setOnClickListener(this);
			confirmButton.setOnClickListener(this);
			
		 } else {
			 // A view can have only one parent, so the kept view is detached from its old
			 // container before being returned.
			 ViewGroup parent = (ViewGroup) rootView.getParent();
			 if(parent != null) {
				 parent.removeView(rootView);
			 }
		 }
		 
		 String msg = mainActivity.getApplicationContext().getString(R.string.mydevice_cz2_anti_title);
		 // The title is the device name followed by the string resource text.
		 meterNameText.setText(meter.deviceName + msg);
		 moneyInput.setText("");
		 return rootView;
	 }
	 
	 private void hideKeyboard(View v) {
		 InputMethodManager imm = (InputMethodManager)mainActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	 }
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 mainActivity = (MainActivity) getActivity();		 
	 }

	 @Override
	 public void onClick(View v) {
		 Message msg = new Message();
		 
		 switch(v.getId()) {
		 case R.id.re_mydevice_cz2_anti_rootview:
			 hideKeyboard(v);
			 break;
		 
		 case R.id.re_back_control_mydevice_cz2_anti:
			 hideKeyboard(v);
			 
			 msg.what = 60002;
			 mainActivity.getMainHandler().sendMessage(msg);
			 break;

		 case R.id.btn_mydevice_cz2_anti_confirm:
			 hideKeyboard(v);
			 
			 String moneyStr = moneyInput.getText().toString();
			 // An empty field shows the error01 dialog and stops before any request.
			 if(moneyStr.equals("")) {
				 String title = mainActivity.getApplicationContext().getString(R.string.mydevice_cz2_anti_dlg_title);
				 String tip = mainActivity.getApplicationContext().getString(R.string.mydevice_cz2_anti_dlg_error01);
				 String cancelText = mainActivity.getApplicationContext().getString(R.string.mydevice_cz2_anti_dlg_cancel);
				 AppUtils.showDialog(this.getActivity(), title, tip, "", cancelText, null);  

				 return; 
			 }
			 
			 double money = 0.0;
			 try {
				 money = Double.parseDouble(moneyStr);
			 } catch(NumberFormatException e) {
				 // no number (a lone decimal point): taken as 0 below
			 }
			 // Catches "0", "0.00" and input with no number (parsed as 0 above), and shows the
			 // error02 dialog.
			 if(money == 0.0) {
				 String title = mainActivity.getApplicationContext().getString(R.string.mydevice_cz2_anti_dlg_title);
				 String tip = mainActivity.getApplicationContext().getString(R.string.mydevice_cz2_anti_dlg_error02);
				 String cancelText = mainActivity.getApplicationContext().getString(R.string.mydevice_cz2_anti_dlg_cancel);
				 AppUtils.showDialog(this.getActivity(), title, tip, "", cancelText, null);  

				 return; 
			 }
			 
			 // The network request runs off the UI thread; the task re-reads the amount from
			 // moneyInput.
			 Thread thread = new Thread(new PriceRequestTask(this));
			 thread.start();		 
			 break; 
		 }
	 }
	 
 	 /**
 	  * Must be called before the view is shown; onCreateView and AnticipateHandler both read this
 	  * meter.
 	  */
 	 public void setMeter(DeviceInfo meter) {
		 this.meter = meter; 
	 }


	 @Override
	 public void onStop() {
		 super.onStop();
		 // Clears the amount so a stale value is not shown the next time.
		 moneyInput.setText("");
     }
	 
}
