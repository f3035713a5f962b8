package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

/**
 * Lazy singleton that is not thread-safe. Unlike SettingFragment, it inflates a new view on every
 * onCreateView, so nothing has to be detached; it keeps nothing between showings, so the singleton
 * lets go of it at onDestroy, and with it its activity and views.
 */
public class AboutFragment extends BaseFragment {
	
	private static AboutFragment instance;
	
	public static AboutFragment getInstance() {
		if (instance == null) {
			instance = new AboutFragment();
		}
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = (MainActivity) getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_profile_about, container, false);
			versionInfo = (TextView) rootView.findViewById(R.id.version_info);
			// activity comes from onCreate. If this runs before onCreate, activity is null and the
			// call throws.
			versionInfo.setText(String.format(activity.getString(R.string.version_is), AppUtils.getVersionName(activity.getApplicationContext())));
			backLayout = (RelativeLayout) rootView.findViewById(R.id.about_back);
			backLayout.setOnClickListener(new AboutBackListener(this));
			copyRight = (TextView) rootView.findViewById(R.id.copy_right_profile);
			copyRight.setOnClickListener(new PrivacyPolicyListener(this));
 
		return rootView;
	}
	
	MainActivity activity;
	private View rootView;
	private TextView versionInfo, copyRight;
	private RelativeLayout backLayout;
}
