/*
 * Delete-button handler for one address row. It flags the parent activity's result as changed,
 * hides every delete button, deletes the address on a background thread, and removes the row from
 * the local list at once.
 */
package com.oblerix.app_android.view.activity;

import android.view.View;

class AddressDeleteClickListener implements View.OnClickListener {

	/** 所属的Adapter */
	final AddressListAdapter adapter;
	
	private final int position;
	
	/**
	 * 构造器
	 * @param adapter 所属Adapter的引用
	 * @param position 要删除的条目位置
	 */
	AddressDeleteClickListener(final AddressListAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}
	@Override
	public void onClick(View v) {
		adapter.activity.resultChanged = true;
		adapter.selectedPosition = -1;
		
		// The id is read before remove(position), because removing the row shifts every later row
		// down by one index.
		String addrId = adapter.activity.addresses.get(position).addressId;
		
		Thread thread = new Thread(new AddressDeleteRunnable(this, addrId));
		thread.start();
		adapter.activity.addresses.remove(position);
		adapter.notifyDataSetChanged();
	}

}
