/*
 * Binds one order row's button to an order number, an action code and a row position. Each click
 * starts a new thread that runs OrderActionTask with these values.
 */
package com.oblerix.app_android.view.profile;

import android.view.View;

class OrderActionListener implements View.OnClickListener {
	
	final OrderDetailFragment fragment;
	String orderNum = "";
	int position = 0;
	int action = 1;
	
	public OrderActionListener(OrderDetailFragment fragment, String orderNum, int action, int position) 
	{
		this.fragment = fragment;
		this.orderNum = orderNum;
		this.action = action;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		new Thread(new OrderActionTask(this)).start();
	}

}
