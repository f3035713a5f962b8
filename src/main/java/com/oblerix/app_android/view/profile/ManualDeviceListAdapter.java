/*
 * Binds the owning ManualDeviceSelectFragment's devices list to a list view: one row per
 * DeviceInfo, name on the left and address on the right. getItem returns null and row ids are
 * positions, so callers must index devices themselves to find the chosen device.
 */
package com.oblerix.app_android.view.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerix.app_android.R;
import com.oblerix.app_android.model.DeviceInfo;

class ManualDeviceListAdapter extends BaseAdapter {

    /**
     * 给设备列表绑定数据
     */
    ManualDeviceListAdapter(ManualDeviceSelectFragment owner){
        this.owner = owner;
    }

    final ManualDeviceSelectFragment owner;

    @Override
    public int getCount() {
        return this.owner.devices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Rows are inflated with the application context and reused. When devices is non-empty
        // both texts are overwritten on each bind, so a recycled row does not keep the previous
        // device's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.owner.activity.getApplicationContext()).inflate(
                    R.layout.fragment_add_device_manaual_sel_dev_item,
                    viewGroup,
                    false);
        }

        TextView left_tv = (TextView) convertView.findViewById(R.id.mannualseldev_item_left);
        TextView right_tv = (TextView) convertView.findViewById(R.id.mannualseldev_item_right);

        if (this.owner.devices.size() > 0) {
            DeviceInfo deviceinfo = this.owner.devices.get(position);
            left_tv.setText(deviceinfo.deviceName);
            right_tv.setText(deviceinfo.deviceAddress);
        }
        return convertView;
    }
}
