/*
 * Shows the user's wallet balance and bean count and a list of bean exchange offers, fetched from
 * a web service as JSON, and for offers of type 1 asks the user to pick one of the devices stored
 * in the local DeviceInfo table. Each onStart starts a WalletReloadTask on a new thread, while
 * loadWallet and loadBeanExchange fill walletData and beanExchanges. Tapping a type 1 offer
 * records selectedIndex and opens a device picker dialog, and checkExchangeResult builds a request
 * from the offer at selectedIndex and the current deviceNum. The unread and total message counts
 * are refreshed by the same rules as in the message center.
 */
package com.oblerix.app_android.view.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private static WalletFragment instance = null;
	MainActivity activity = null;
	private View rootView;
	private RelativeLayout walletBack;

	TextView moneyCount;
	TextView beanCount;
	
	ListView walletList;
	WalletRecordAdapter beanAdapter;
	WalletSummary walletData = new WalletSummary(this);
	/**
	 * onItemClick indexes this list by the tapped row position of walletList, so the two must stay
	 * in the same order.
	 */
	ArrayList<WalletRecord> beanExchanges = new ArrayList<WalletRecord>();
	
	/**
	 * Cleared and refilled in place from the DeviceInfo table each time the picker opens, so the
	 * same list object persists.
	 */
	ArrayList<DeviceItem> devices = new ArrayList<DeviceItem>();
	/**
	 * Device number put into the request by checkExchangeResult; it is reset to empty on each tap
	 * of an offer.
	 */
	String deviceNum = "";
	/**
	 * -1 means no device chosen; it is reset on each tap of an offer.
	 */
	int selectedDevice = -1;
	
	DeviceListAdapter deviceAdapter;
	Handler handler = new WalletSelectHandler(this);
	Bitmap defaultImage;
	
	/**
	 * Index into beanExchanges of the offer waiting for a device, or -1; while it is -1,
	 * checkExchangeResult throws inside its try and returns -8.
	 */
	private int selectedIndex = -1;
	
	private Button detailButton;
	
	public static WalletFragment getInstance(){
		if ( instance == null ){
			instance = new WalletFragment();
		}
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity)getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if ( rootView == null ){
			rootView = inflater.inflate(R.layout.fragment_profile_wallet, container, false);
			walletBack = (RelativeLayout) rootView.findViewById(R.id.wallet_back);
			walletBack.setOnClickListener(new WalletBackClickListener(this));
			moneyCount = (TextView) rootView.findViewById(R.id.txt_wallet_money_count);
			beanCount = (TextView) rootView.findViewById(R.id.txt_wallet_bean_count);
			detailButton = (Button) rootView.findViewById(R.id.btn_wallet_detail);
			detailButton.setOnClickListener(new WalletDetailClickListener(this));
			walletList = (ListView) rootView.findViewById(R.id.listview_wallet);
			walletList.setOnItemClickListener(this);
			// Decoded once, on the first inflation, and kept for as long as this instance lives.
			defaultImage = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_image));
			
		}else{
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if ( parent != null ){
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	long id) {
		// The three fields are cleared first, so a tap on a non-type-1 row, or one with no
		// devices, leaves no earlier selection behind.
		selectedDevice = -1;
		deviceNum = "";
		selectedIndex = -1;
		WalletRecord exchange = beanExchanges.get(position);
		// only type 1 exchanges need a target device
		if ( exchange.type == 1 ){
			DeviceDatabase db = DeviceDatabase.getInstance(activity);
			// An empty filter makes the count cover every stored device.
			int count = db.count("DeviceInfo", "");
			if ( count > 0 ){
				// Recorded only when a picker will actually be shown.
				selectedIndex = position;
				ArrayList<DeviceInfo> devicesInfo = db.query("DeviceInfo", "select * from DeviceInfo");
				devices.clear();
				for ( int k = 0; k < devicesInfo.size(); k++ ){
					DeviceInfo dev = devicesInfo.get(k);
					DeviceItem item = new DeviceItem(this);
					item.deviceInfo = dev.deviceName;
					item.deviceId = dev.deviceNum;
					item.deviceType = dev.deviceType;
					devices.add(item);
				}
				Context ctx = activity.getApplicationContext();
				WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				
				Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
				View dialogLayout = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.profile_wallet_select_device, null);
				dialog.setContentView(dialogLayout);
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// The division happens first: a 1080x1920 display gives 1080/4*3 = 810 by 1920/2 =
				// 960, and a width of 1082 also gives 810.
				lp.width = width/4*3;
				lp.height = height/2;
				dialogWindow.setAttributes(lp);
				
				ListView deviceListView = (ListView) dialogLayout.findViewById(R.id.listview_select_device);
				// Created once and reused by later dialogs.
				if ( deviceAdapter == null ){
					deviceAdapter = new DeviceListAdapter(this);
				}
				deviceListView.setAdapter(deviceAdapter);
				deviceListView.setOnItemClickListener(new DeviceItemClickListener(this));
				Button confirmButton = (Button) dialogLayout.findViewById((R.id.btn_sel_device_positive));
				confirmButton.setOnClickListener(new DialogConfirmClickListener(this,dialog));
				Button cancelButton = (Button) dialogLayout.findViewById(R.id.btn_sel_device_negative);
				cancelButton.setOnClickListener(new DialogCancelClickListener(this,dialog));
				dialog.show();   

			}else{
			    // With no stored devices there is nothing to pick, so only an alert with a cancel
			    // label is shown and selectedIndex stays -1.
			    String title = activity.getApplicationContext().getString(R.string.wallet_select_device_alert_title);
				String msg = activity.getApplicationContext().getString(R.string.wallet_select_device_alert_msg);
				String cancel = activity.getApplicationContext().getString(R.string.wallet_select_device_alert_cancel);
				AppUtils.showDialog(getActivity(), title, msg, "", cancel, null);
				
			}
			
		}
		
	}
	
	/**
	 * Returns 0 when the service's result string starts with "00", -9 when it starts with "-9", -1
	 * for any other prefix, and -8 if anything throws: no offer selected, a request or JSON error,
	 * or a result shorter than two characters.
	 */
	final int checkExchangeResult(String data){
		int ret = -8;
		try{
			String loginName = AppUtils.getStringPref(activity.getApplicationContext(), "userLoginName");
			// URL form encoding sends a name like "a b" as "a+b".
			String userName = URLEncoder.encode(loginName, "UTF-8");
			WalletRecord exchange = beanExchanges.get(selectedIndex);
			// The offer's url field names the service operation, and the reply is read back under
			// that name plus "Result", e.g. an operation X is read from key XResult.
			String endpoint = exchange.url;
		    String mac = "";
		    String url = "http://203.0.113.10:8800/service1.svc/"+endpoint+"?userLoginName=" + userName+ "&dNum=" + this.deviceNum + "&mac="+mac;
		    String json = HttpUtil.httpGet(url);
		    json = (new JSONObject(json)).getString(endpoint+"Result");
		    // the first two characters carry the result code
		    String result = json.substring(0,2);
		    if ( result.equals("00")){
		    	ret = 0;
		    }else if ( result.equals("-9")){
		    	ret = -9;
		    }else
		    	ret = -1;
		}catch(Exception ex){
			
		}
		return ret;
	}
	
	/**
	 * Fetches the wallet for the stored login name and copies its fields into walletData. An empty
	 * w_userLoginName leaves walletData untouched; a missing or mistyped field stops the copy
	 * there, so fields set before it keep their new values and the rest keep the old ones.
	 */
	final void loadWallet(){
		try{
			String loginName = AppUtils.getStringPref(activity.getApplicationContext(), "userLoginName");
			String userName = URLEncoder.encode(loginName, "UTF-8");
		    String mac = "";
		    String url = "http://203.0.113.10:8800/service1.svc/GetUserWallet?userLoginName=" + userName + "&mac="+mac;
		    String json = HttpUtil.httpGet(url);
		    // The nested object is turned back into text and then parsed again, giving the same
		    // content.
		    json = (new JSONObject(json)).getJSONObject("GetUserWalletResult").toString();
		    
		    JSONObject wallet = new JSONObject(json);
		    if ( !wallet.getString("w_userLoginName").equals("")){
		    	walletData.money = wallet.getDouble("w_balance");
		    	walletData.beanCount = wallet.getInt("w_Bean");
		    	walletData.id = wallet.getInt("w_ID");
		    	walletData.interest = wallet.getDouble("w_interest");
		    	walletData.mac = wallet.getString("w_mac");
		    	walletData.reserve = wallet.getString("w_reserve");
		    	walletData.state = wallet.getInt("w_state");
		    	walletData.time = wallet.getString("w_time");
		    	walletData.type = wallet.getInt("w_type");
		    	walletData.userLoginName = wallet.getString("w_userLoginName");
		    }
	    }catch(Exception ex){
			
		}
	}
	
	/**
	 * Replaces beanExchanges with the offers from the service. If the request or the top-level
	 * parse fails, the old list survives; if one offer is malformed, the list keeps only the
	 * offers parsed before it.
	 */
	final void loadBeanExchange(){
		try{
		    String mac = "";
		    String url = "http://203.0.113.10:8800/service1.svc/GetBeanExchange?mac="+mac;
		    String json = HttpUtil.httpGet(url);
		    json = (new JSONObject(json)).getJSONArray("GetBeanExchangeResult").toString();
		    
		    JSONArray arr = new JSONArray(json);
		    this.beanExchanges.clear();
		    for ( int k = 0; k < arr.length(); k++ ){
		    	JSONObject exchange = arr.getJSONObject(k);
		    	WalletRecord item = new WalletRecord(this);
		    	item.bean = exchange.getInt("e_bean");
		    	item.describe = exchange.getString("e_describe");
		    	item.id = exchange.getInt("e_id");
		    	item.imageUrl = exchange.getString("e_imageUrl");
		    	item.name = exchange.getString("e_name");
		    	item.reserve = exchange.getString("e_reserve");
		    	item.state = exchange.getInt("e_state");
		    	item.type = exchange.getInt("e_type");
		    	item.url = exchange.getString("e_url");
		    	item.validTime = exchange.getString("e_vTime");
		    	this.beanExchanges.add(item);
		    }
	    }catch(Exception ex){
			
		}
	}
	
	/**
	 * Same unread rule as the message center: types 1, 2 and 4 still at messageState 0, sent to
	 * the activity as text; nothing is sent when logged out.
	 */
	final void refreshUnreadBadge(){
	    int unreadCount = 0;
	    boolean loggedIn = AppUtils.getBooleanPref(activity, "userLoginState");
	    if ( loggedIn == true ){
	    	try{
	    		String loginName = AppUtils.getStringPref(activity, "userLoginName");
	    		
		    	String userName  = new String( loginName.getBytes("UTF-8"), "UTF-8").replace("'", "''");
		    	String additional = " and userLoginName = '"+userName+"' and messageState = 0 and (messageType = '1' or messageType = '2' or messageType = '4')";
		    	DeviceDatabase database = DeviceDatabase.getInstance(activity);
				unreadCount = database.count("UserMessageInfo", additional);
				activity.setUnreadMessageCount("" + unreadCount);
			}catch(UnsupportedEncodingException ex){}
		}
	}
	
	/**
	 * Counts all type 1, 3 and 5 messages whatever their state, sends the number to
	 * setMessageCount and returns it, or returns 0 when logged out.
	 */
	final int getUnreadCount(){
	    int unreadCount = 0;
	    boolean loggedIn = AppUtils.getBooleanPref(activity, "userLoginState");
	    if ( loggedIn == true ){
	    	try{
				String loginName = AppUtils.getStringPref(activity, "userLoginName");	    		
		    	String userName  = new String( loginName.getBytes("UTF-8"), "UTF-8").replace("'", "''");
		    	String additional = " and userLoginName = '"+userName+"' and (messageType = '1' or messageType = '3' or messageType = '5')";
		    	DeviceDatabase database = DeviceDatabase.getInstance(activity);
				unreadCount = database.count("UserMessageInfo", additional);
				activity.setMessageCount("" + unreadCount);
				return unreadCount;
			}catch(UnsupportedEncodingException ex){}
		}
		return 0;
	}
	
	@Override 
	public void onStart() {
		super.onStart();
		// A new thread is started on every onStart, so coming back to this screen reloads again
		// even if an earlier task has not finished.
		new Thread(new WalletReloadTask(this)).start();
	}
}
