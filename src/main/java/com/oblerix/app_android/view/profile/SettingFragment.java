/*
 * Shows the settings screen as a lazily created singleton fragment whose view is inflated once and
 * kept for later showings. The back control gets a SettingBackClickListener.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;

public class SettingFragment extends BaseFragment {

	private static SettingFragment instance;
	
	public static SettingFragment getInstance() {
		if (instance == null) {
			instance = new SettingFragment();
		}
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast throws ClassCastException if the host activity is not a MainActivity.
		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView survives between showings, so later calls reuse it without inflating again.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_profile_setting, container, false);
			backLayout = (RelativeLayout) rootView.findViewById(R.id.setting_back);
			backLayout.setOnClickListener(new SettingBackClickListener(this));		
		} else {
			// reuse the cached view, detaching it from its previous parent
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				// A view that still has a parent can't be added to another container, so
				// removeView frees it before it is returned.
				parent.removeView(rootView);
			}
		}
 
		return rootView;
	}
	
	MainActivity activity;
	private View rootView;
	private RelativeLayout backLayout;
}
