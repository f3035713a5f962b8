/*
 * List adapter that draws the parent activity's addresses list, one row per AddressItem, and
 * tracks which row shows its delete button. Each getView call binds the name, phone and address
 * text. It shows the delete button only on selectedPosition, then attaches a new delete listener
 * and a new swipe touch listener bound to that row's position. A change to selectedPosition or to
 * the list shows only after notifyDataSetChanged.
 */
package com.oblerix.app_android.view.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.oblerix.app_android.R;
import com.oblerix.app_android.model.AddressItem;

class AddressListAdapter extends BaseAdapter
{
	/** 父亲Activity,指向唯一目标 */
	final BLShopManageAddressActivity activity;
	
	/**
	 * Row whose delete button is visible; -1 means no row, since no position equals -1.
	 */
	int   selectedPosition = -1;
	
	double downX;
	double upX;
	
	/**
	 * 构造器
	 * @param activity 父亲Activity的引用
	 */
	AddressListAdapter(final BLShopManageAddressActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public int getCount() {
		return activity.addresses.size();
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
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView; /* 重用 */
		
		// 判断convertView是否为空, 如果不为空则直接对convertView进行重用
		if (v == null)
		{
			LayoutInflater inflater = LayoutInflater.from(activity);
			v = inflater.inflate(R.layout.activity_blshop_manageaddr_listitem, parent, false);
		}
		
		TextView name    = (TextView) v.findViewById(R.id.tx_blshopmanageaddr_recv_name);
		TextView tel     = (TextView) v.findViewById(R.id.tx_blshopmanageaddr_recv_tel);
		TextView addr    = (TextView) v.findViewById(R.id.tx_blshopmanageaddr_recv_addr);
		Button deleteButton = (Button) v.findViewById(R.id.btn_blshopmanageaddr_delete);
		
		if(activity.addresses.size() > 0)
		{
			//填充数据
			AddressItem item = activity.addresses.get(position);
			name.setText(item.name);
			tel.setText(item.phone);
			addr.setText(item.address);
	
		}

		//只有选中的条目显示删除按钮
		if (selectedPosition != position)
		{
			deleteButton.setVisibility(View.GONE);
		}
		else
		{
			deleteButton.setVisibility(View.VISIBLE);
		}
	
		// Listeners are rebuilt on every bind because a recycled row view may now stand for a
		// different position.
		deleteButton.setOnClickListener(new AddressDeleteClickListener(this, position));
		
		v.setOnTouchListener(new SwipeDeleteTouchListener(this, position));

		return v;
	}
}
