/*
 * Builds the profile screen, routes each row's taps to its own listener, and on every resume
 * refreshes the shown user name and unread-message badge from preferences and the local
 * UserMessageInfo table. The loggedIn field it sets is read by several listeners to choose between
 * opening a page and showing a login alert, so they act on the state from the latest onResume. The
 * fragment is a lazily created shared instance whose views are inflated once and reattached on
 * later calls.
 */
package com.oblerix.app_android.view.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.util.AppUtils;

import java.io.UnsupportedEncodingException;

public class ProfileFragment extends BaseFragment {
	
	private static ProfileFragment instance = null;
	MainActivity activity = null;
	private View rootView;
	
	private Button userButton;
	private TextView cardInfo;
	private TextView walletInfo;
	private TextView orderDetailInfo;
	private TextView svTelInfo;
	private TextView msgCenterInfo;
	
	private TextView feedbackInfo;
	private TextView settingInfo;
	private TextView aboutInfo;
	private TextView userNameInfo;
	private TextView unreadMsgNumber;
	
	/**
	 * Set only by updateUserInfo; it is false until the first onResume, so taps before then are
	 * treated as logged out.
	 */
	boolean loggedIn = false;
	/**
	 * Last count read from the database; it is not cleared when the user is logged out.
	 */
	private int unreadCount;
	
	public static ProfileFragment getInstance(){
		if ( instance == null ){
			instance = new ProfileFragment();
		}
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept because the listeners reach the main handler through this field; it assumes the
		// host is MainActivity.
		activity = (MainActivity)getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if ( rootView == null ){
			rootView = inflater.inflate(R.layout.fragment_profile, container, false);
			
			userButton = (Button) rootView.findViewById(R.id.btn_profile_user);
			userButton.setOnClickListener(new ProfileUserClickListener(this));
			
			cardInfo = (TextView) rootView.findViewById(R.id.card_info);
			cardInfo.setOnClickListener(new CardInfoClickListener(this));
			
			walletInfo = (TextView) rootView.findViewById(R.id.wallet_info);
			walletInfo.setOnClickListener(new WalletClickListener(this));
			
			orderDetailInfo = (TextView) rootView.findViewById(R.id.orderdetail_info);
			orderDetailInfo.setOnClickListener(new OrderDetailClickListener(this));
			
			svTelInfo = (TextView) rootView.findViewById(R.id.sv_tel_info);
			svTelInfo.setOnClickListener(new ShopContactClickListener(this));
			
			msgCenterInfo = (TextView) rootView.findViewById(R.id.msg_center_info);
			msgCenterInfo.setOnClickListener(new MsgCenterClickListener(this));
			
			feedbackInfo = (TextView) rootView.findViewById(R.id.feedback_info);
			feedbackInfo.setOnClickListener(new FeedbackClickListener(this));
				
			settingInfo = (TextView) rootView.findViewById(R.id.setting_info);
			settingInfo.setOnClickListener(new SettingClickListener(this));
			
			aboutInfo = (TextView) rootView.findViewById(R.id.about_info);
			aboutInfo.setOnClickListener(new AboutClickListener(this));
			userNameInfo = (TextView) rootView.findViewById(R.id.usr_name_info);
			unreadMsgNumber = (TextView) rootView.findViewById(R.id.unread_msg_number);
		}else{
			// Reusing rootView means detaching it from its old parent before returning it, or
			// adding it to the new container would throw.
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if ( parent != null ){
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
	@Override 
	public void onStart() {
		super.onStart(); 
	}
 
	@Override
	public void onResume(){
		super.onResume();
	    // Refreshing here, not in onCreateView, picks up login changes made while another screen
	    // was in front.
	    updateUserInfo(activity.getApplicationContext());
	}
	
	private void updateUserInfo(Context context){
		// The login flag is read from the given context, while the name and the database use the
		// cached activity.
		loggedIn = AppUtils.getBooleanPref(context, "userLoginState");
		if ( loggedIn == true ){
			try{
				String loginName = AppUtils.getStringPref(activity, "userLoginName");
				userNameInfo.setText(loginName);
				// quotes are doubled so the name stays inside the SQL string literal
				String userName  = new String( loginName.getBytes("UTF-8"), "UTF-8").replace("'", "''");
				// Unread means messageState 0 with messageType 1, 2 or 4 for this user, matching
				// the rows the message center lists.
				String additional = " and userLoginName = '"+userName+"' and messageState = 0 and (messageType = '1' or messageType = '2' or messageType = '4')";
				unreadCount = DeviceDatabase.getInstance(activity).count("UserMessageInfo", additional);
				// A count of 3 shows "3"; a count of 0 clears the text and hides the badge with
				// INVISIBLE, which keeps its space in the layout.
				if ( unreadCount > 0 ){
					unreadMsgNumber.setText(Integer.toString(unreadCount));
					unreadMsgNumber.setVisibility(View.VISIBLE);
				}else{
					unreadMsgNumber.setText("");
					unreadMsgNumber.setVisibility(View.INVISIBLE);
				}
			}catch(UnsupportedEncodingException ex){}
		}else {
			// Logged out shows the placeholder name and hides the badge; the old count text stays
			// but is not visible.
			userNameInfo.setText(R.string.unlogin_info);
			unreadMsgNumber.setVisibility(View.INVISIBLE);
		}
		
	}
}
