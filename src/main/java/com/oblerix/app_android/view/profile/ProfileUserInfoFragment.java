/*
 * Shows the signed-in user's profile, read from stored preferences. Taps go to separate listener
 * classes for address management, back and logout, and these read this fragment's activity and
 * addresses fields. One shared instance comes from getInstance, and its view is inflated once and
 * reused; later onCreateView calls detach it from its old parent and only rebind the text.
 * onCreate must set activity before onCreateView runs.
 */
package com.oblerix.app_android.view.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.model.AddressItem;
import com.oblerix.app_android.util.AppUtils;

import java.util.ArrayList;

public class ProfileUserInfoFragment extends BaseFragment {
	/**
	 * Created lazily on the first getInstance call and kept for the process, so the cached
	 * rootView and addresses survive between displays.
	 */
	private static ProfileUserInfoFragment instance = null;
	MainActivity activity;
	private View rootView;
	private RelativeLayout backLayout;
	private Button logoutButton;
	private TextView realName;
	private TextView usrName_info;
	private TextView usrTel_info;
	private TextView usrAddress;
	private TextView usrAddress_info;
	private TextView usrSex_info;
	private TextView usrMail_info;
	
	ArrayList<AddressItem> addresses = new ArrayList<AddressItem>();
	
	public static ProfileUserInfoFragment getInstance() {
		if (instance == null)
			instance = new ProfileUserInfoFragment();
		return instance;
	}

	/**
	 * Refills every text view from preferences. A u_sex value of "1" shows the man string, and any
	 * other value, including an empty one, shows the woman string.
	 */
	private void bindUserInfo(Context context) {
		realName.setText(AppUtils.getStringPref(context, "u_name"));
		usrName_info.setText(AppUtils.getStringPref(context, "userLoginName"));
		usrTel_info.setText(AppUtils.getStringPref(context, "userPhoneNum"));
		usrAddress_info.setText(AppUtils.getStringPref(context, "u_address"));
		String sexString = AppUtils.getStringPref(context, "u_sex");
		
		if (sexString.equals("1")){
			sexString = activity.getString(R.string.man);
		}else{
			sexString = activity.getString(R.string.woman);
		}
		usrSex_info.setText(sexString);
		usrMail_info.setText(AppUtils.getStringPref(context, "u_email"));	
	}
	
	/**
	 * Replaces the list reference rather than copying it; the address listeners read the field at
	 * click time.
	 */
	public void setAddresses(ArrayList<AddressItem> input){
		this.addresses = input;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity)getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_profile_user_info,
					container, false);
			
			realName = (TextView) rootView.findViewById(R.id.real_name_info);
			usrName_info = (TextView) rootView.findViewById(R.id.usr_name_info);
			usrTel_info = (TextView) rootView.findViewById(R.id.usr_tel_info);
			usrAddress = (TextView) rootView.findViewById(R.id.usr_address);
			usrAddress_info = (TextView) rootView.findViewById(R.id.usr_address_info);
			usrSex_info = (TextView) rootView.findViewById(R.id.usr_sex_info);
			usrMail_info = (TextView) rootView.findViewById(R.id.usr_mail_info);
			
			usrAddress.setOnClickListener(new AddressManageClickListener(this));
			usrAddress_info.setOnClickListener(new AddressManageLinkClickListener(this));
			
			backLayout = (RelativeLayout)rootView.findViewById(R.id.usr_info_back);
			backLayout.setOnClickListener(new ProfileBackClickListener(this));
			
			logoutButton = (Button)rootView.findViewById(R.id.btn_user_logout);
			logoutButton.setOnClickListener(new LogoutClickListener(this));
			
		} else {
			// A view can have only one parent, so a reused rootView must leave its previous
			// container before the framework attaches it again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		
		// Runs on both paths, so edits to stored profile data appear each time the view is
		// requested.
		bindUserInfo(activity.getApplicationContext());

		return rootView;
	}
}
