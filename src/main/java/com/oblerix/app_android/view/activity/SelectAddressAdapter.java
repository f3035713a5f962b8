/*
 * Feeds the address picker's list from the activity's addresses field. Each row shows the
 * receiver's name, phone and address, and row views are reused when Android passes one back.
 */
package com.oblerix.app_android.view.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerix.app_android.R;
import com.oblerix.app_android.model.AddressItem;

// 选择地址列表的适配器
class SelectAddressAdapter extends BaseAdapter{
	final BLShopSelectAddressActivity activity;

	SelectAddressAdapter(BLShopSelectAddressActivity activity) {
		this.activity=activity;
	}

	public int getCount() {
		return activity.addresses.size();
	}

	/**
	 * The adapter returns no item objects. Click handlers read activity.addresses by position
	 * instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * The row id is the position itself, so ids shift when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view. A reused view keeps its old
		// text until it is set below.
		if (null == convertView) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.activity_blshop_seladdr_listitem, parent, false);
		}
		TextView tv_name = (TextView) convertView
				.findViewById(R.id.tx_blshopseladdr_recv_name);
		TextView tv_tel = (TextView) convertView
				.findViewById(R.id.tx_blshopseladdr_recv_tel);
		TextView tv_address = (TextView) convertView
				.findViewById(R.id.tx_blshopseladdr_recv_addr);
		
		// 动态刷新列表内容
		if(activity.addresses.size()>0){
			 // The size check skips filling when the list is empty. With getCount at 0, getView is
			 // not normally called then anyway.
			 AddressItem item = activity.addresses.get(position);
			tv_name.setText(item.name);
			tv_tel.setText(item.phone);
			tv_address.setText(item.address);
		}
		return convertView;
	}
}
