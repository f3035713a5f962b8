/*
 * Shows the logged-in user's messages of types 1, 2 and 4 from the local UserMessageInfo table and
 * keeps the main activity's message counts current. One instance is shared through getInstance,
 * and its root view is inflated once and then reused. Each onStart reloads the list and marks
 * those messages read. Each onStop recounts unread and total messages and pushes both numbers to
 * MainActivity.
 */
package com.oblerix.app_android.view.profile;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.model.MessageInfo;
import com.oblerix.app_android.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class MessageCenterFragment extends BaseFragment {
	/**
	 * Lazily created single instance; after the first getInstance call every caller gets the same
	 * fragment and its cached views.
	 */
	private static MessageCenterFragment instance = null;
	MainActivity activity;
    private View rootView;
	private RelativeLayout backButton;
	private Button deleteAllButton;
	private ListView msgListView;
	MessageListAdapter msgAdapter;
    /**
     * The rows shown in the list; this list is emptied and then replaced on every onStart.
     */
    ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
    Handler handler = new MessageCenterHandler(this);
	
	public static MessageCenterFragment getInstance(){
		if ( instance == null ){
			instance = new MessageCenterFragment();
		}
		return instance;
	}
	
	/**
	 * Counts this user's rows still at messageState 0 among types 1, 2 and 4, the same set the
	 * list shows, and hands the number to the activity as text. When logged out nothing is sent,
	 * so the activity keeps its previous value.
	 */
	final void refreshUnreadBadge(){
	    int unreadCount = 0;
	    boolean loggedIn = AppUtils.getBooleanPref(activity, "userLoginState");
	    if ( loggedIn == true ){
	    	try{
	    		String loginName = AppUtils.getStringPref(activity, "userLoginName");	    		
		    	// The UTF-8 round trip gives back the same text and is why
		    	// UnsupportedEncodingException must be caught; doubling quotes turns O'Neil into
		    	// O''Neil inside the SQL literal.
		    	String userName  = new String( loginName.getBytes("UTF-8"), "UTF-8").replace("'", "''");
		    	String additional = " and userLoginName = '"+userName+"' and messageState = 0 and (messageType = '1' or messageType = '2' or messageType = '4')";
		    	DeviceDatabase database = DeviceDatabase.getInstance(activity);
				unreadCount = database.count("UserMessageInfo", additional);
				activity.setUnreadMessageCount("" + unreadCount);
			}catch(UnsupportedEncodingException ex){}
		}
	}
	
	/**
	 * Counts every message of types 1, 3 or 5 for this user, read or not, reports it through
	 * setMessageCount and returns it; returns 0 when logged out or if the encoding step throws.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached for the click listeners and queries; the cast throws if the host is any activity
		// other than MainActivity.
		activity = (MainActivity)getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call inflates and wires the views; later calls reuse rootView and the views
		// found from it.
		if ( rootView == null ){
			rootView = inflater.inflate(R.layout.fragment_profile_msg_center, container, false);
			msgListView = (ListView)rootView.findViewById(R.id.msgcenter_list);
			backButton = (RelativeLayout) rootView.findViewById(R.id.msg_center_back);
			backButton.setOnClickListener(new MessageCenterBackClickListener(this));
			deleteAllButton = (Button) rootView.findViewById(R.id.btn_msg_center_deleteall);
			deleteAllButton.setOnClickListener(new DeleteAllClickListener(this));
		}else{
			// A reused view may still sit in the container from an earlier call, and Android
			// refuses to add a view that already has a parent, so it is detached first.
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if ( parent != null ){
				parent.removeView(rootView);
			}
		}
		// A new adapter is built on every call, including when the view is reused.
		msgAdapter = new MessageListAdapter(this);
		msgListView.setAdapter(msgAdapter);
		return rootView;
	}
 
	@Override 
	public void onStart() {
		super.onStart();
		// The query result replaces the list object, so this clear only matters when something
		// throws first, which leaves the list empty.
		messages.clear();
	    try{
			String loginName = AppUtils.getStringPref(activity.getApplicationContext(),
	    			"userLoginName");					
	    	String userName = new String(loginName.getBytes("UTF-8"), "UTF-8").replace("'", "''");
	    	DeviceDatabase db = DeviceDatabase.getInstance(activity);
	    	String query = "select * from UserMessageInfo where userLoginName='"
	    	+ userName + "' and (messageType = '1' or messageType = '2' or messageType = '4') order by time desc";
	    	messages = db.query("UserMessageInfo", query);
	    	// everything shown here now counts as read
	    	ContentValues updateValues = new ContentValues();
	    	updateValues.put("messageState", 1);
	    	// The query ran before this update, so rows that were unread still hold messageState 0
	    	// in the loaded list.
	    	DeviceDatabase.getInstance(activity).update("UserMessageInfo"
	    	 ,updateValues,"userLoginName='" + userName + "' and messageState = 0 and (messageType = '1' or messageType = '2' or messageType = '4')");
	    }catch(Exception ex){
	    	// Any failure, including a null login name, is only logged; the list stays empty or as
	    	// loaded.
	    	Log.e("com.oblerix.msg",ex.toString());
	    }
	}
 
	@Override
	public void onStop() {
		super.onStop();
		// Runs after onStart marked types 1, 2 and 4 read, so the unread count is normally 0
		// unless new unread rows were written in between.
		refreshUnreadBadge();
		getUnreadCount();
	}
	
}
