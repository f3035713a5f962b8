/*
 * Shows a menu of six tiles. The first tile sends code 200001 to the main activity's handler. The
 * other five show one shared dialog built from string resources, with only a cancel label. The
 * root view and its listeners are created once and reused, and the view is detached from its old
 * parent before being returned.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

public class ConvenienceFragment extends BaseFragment implements OnClickListener {

	private View rootView;
	private MainActivity mainActivity;
	private static ConvenienceFragment instance;

	private RelativeLayout conv11Layout;
	private RelativeLayout conv12Layout;

	private RelativeLayout conv21Layout;
	private RelativeLayout conv22Layout;

	private RelativeLayout conv31Layout;
	private RelativeLayout conv32Layout;
	

	/**
	 * Returns one shared instance, created on the first call.
	 */
	public static ConvenienceFragment getInstance() {
		if(instance == null) {
			instance = new ConvenienceFragment();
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
		// Inflated only the first time; later calls reuse the view and its six listeners.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_convience, container,
					false);
			
			conv11Layout = (RelativeLayout) rootView.findViewById(R.id.re_conv_11);
			conv12Layout = (RelativeLayout) rootView.findViewById(R.id.re_conv_12);
			
			conv21Layout = (RelativeLayout) rootView.findViewById(R.id.re_conv_21);
			conv22Layout = (RelativeLayout) rootView.findViewById(R.id.re_conv_22);
			
			conv31Layout = (RelativeLayout) rootView.findViewById(R.id.re_conv_31);
			conv32Layout = (RelativeLayout) rootView.findViewById(R.id.re_conv_32);

			conv11Layout.setOnClickListener(this);
			conv12Layout.setOnClickListener(this);
			
			conv21Layout.setOnClickListener(this);
			conv22Layout.setOnClickListener(this);
			
			conv31Layout.setOnClickListener(this);
			conv32Layout.setOnClickListener(this);
			
		} else {
			// Detaches the reused view first, because a view that still has a parent cannot be
			// added to a new container.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		Message msg; 
		
		switch(v.getId()) {
		// Only this tile navigates, by posting code 200001.
		case R.id.re_conv_11:
			msg = new Message();
	        msg.what = 200001;
	        mainActivity.getMainHandler().sendMessage(msg);
			break;
		// The other five tiles fall through to the same dialog.
		case R.id.re_conv_12:
		case R.id.re_conv_21:
		case R.id.re_conv_22:
		case R.id.re_conv_31:
		case R.id.re_conv_32:
			String title = mainActivity.getApplicationContext().getString(R.string.mydevice_cz_title);
			String cancel = mainActivity.getApplicationContext().getString(R.string.mydevice_cz_cancel);
			String content = mainActivity.getApplicationContext().getString(R.string.development_waiting);
			// Passes an empty confirm label and no listener, so the dialog carries only the cancel
			// text.
			AppUtils.showDialog(this.getActivity(), title, content, "", cancel, null); 
			break;	
		default: break;			
		}		
	}	
}
