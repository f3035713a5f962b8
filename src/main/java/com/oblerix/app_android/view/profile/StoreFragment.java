/*
 * Shows a static store layout with no listeners. One shared instance comes from getInstance, and
 * its root view is inflated on the first onCreateView. Later calls return that same view after
 * detaching it from any old parent.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;

public class StoreFragment extends BaseFragment {

	private View rootView;
	private MainActivity mainActivity;
	private static StoreFragment instance;

	public static StoreFragment getInstance() {
		if(instance == null) {
			instance = new StoreFragment();
		}
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only once and kept for later calls.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_blstore, container,
					false);
			
		} else {
			// A view can have only one parent, so the kept view is detached before being returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

}
