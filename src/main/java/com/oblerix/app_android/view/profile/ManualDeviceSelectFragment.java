/*
 * A single, lazily created fragment that shows the devices from ManualAddDeviceFragment's device
 * list for the user to choose from. Its view is inflated once and reused. Each onCreateView
 * re-reads the list and installs a new adapter and item-click listener, while the back area keeps
 * the DeviceSelectBackClickListener set at first inflation.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.model.DeviceInfo;

import java.util.ArrayList;

public class ManualDeviceSelectFragment extends BaseFragment {
    private static ManualDeviceSelectFragment instance = null;
    MainActivity activity;
    private ManualDeviceListAdapter adapter;
    private RelativeLayout backLayout;
    ArrayList<DeviceInfo> devices;
    private ListView listView;
    private View rootView;

    /**
     * Returns the same object on every call, so the fields and the inflated view persist between
     * visits.
     */
    public static ManualDeviceSelectFragment getInstance() {
        if (instance == null) {
            instance = new ManualDeviceSelectFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ViewGroup parent;
        View view = this.rootView;
        // The view is inflated and the back listener set only once; later calls reuse rootView.
        if (view == null) {
            this.rootView = layoutInflater.inflate(R.layout.fragment_add_device_manaual_sel_dev, viewGroup, false);
            this.backLayout = (RelativeLayout) this.rootView.findViewById(R.id.re_back_control_mydevice_mannualseldev);
            this.backLayout.setOnClickListener(new DeviceSelectBackClickListener(this));
            this.listView = (ListView) this.rootView.findViewById(R.id.mannualseldev_listview);
        } else if (view != null && (parent = (ViewGroup) view.getParent()) != null) {
            parent.removeView(this.rootView);
        }
        // Re-read on every onCreateView so the current contents of ManualAddDeviceFragment's list
        // are used.
        this.devices = ManualAddDeviceFragment.getInstance().getDeviceList();
        this.adapter = new ManualDeviceListAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new DeviceSelectListener(this));
        return this.rootView;
    }
}
