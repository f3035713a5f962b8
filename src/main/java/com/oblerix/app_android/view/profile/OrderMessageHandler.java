/*
 * Runs each message on the Looper of the thread that created it, because the no-argument Handler
 * constructor binds it there, and switches on msg.what. Code 0 refreshes the orders list; 1 and 5
 * turn the loaded detailOrders into GoodsItem lists for the pay or confirm-order activity; 2 and 6
 * start background tasks that report back as 8 and 9; and 4 hands the details to
 * ValuationFragment. Codes 1 to 6 arrive from OrderActionTask with "o_num" and "position" in the
 * data bundle. Any other code falls to default and is dropped.
 */
package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.model.GoodsItem;
import com.oblerix.app_android.view.activity.BLShopConfirmOrderActivity;
import com.oblerix.app_android.view.activity.BLShopPayOrderActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class OrderMessageHandler extends Handler {
	
	final OrderDetailFragment fragment;
	
	OrderMessageHandler(OrderDetailFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		ValuationItem valuationItem = null;
		GoodsItem goodsItem = null;
		String orderNumTemp = "";
		String title = "";
		int position = 0;
		switch (msg.what)
		{
		case 0:
			// what 0 comes from fetchOrderRecords with the loaded orders, put into the list here on
			// this thread, and again from the records loaders after it, to redraw
			if (msg.obj != null) {
				fragment.orders.clear();
				// The cast to ArrayList is checked only at runtime, and its element type not at
				// all, so an obj of another type throws ClassCastException here.
				fragment.orders.addAll((ArrayList<ValuationItem>) msg.obj);
			}
			fragment.adapter.notifyDataSetChanged();
			break;
		case 1:
			//提交支付
			if (fragment.detailOrders.size() > 0) {
				// When detailOrders is empty, this case does nothing and shows no message.
				ArrayList<GoodsItem> goodsItems = null;
				goodsItems = new ArrayList<GoodsItem>();
				for (int j = 0; j < fragment.detailOrders.size(); j++) 
				{
					valuationItem = fragment.detailOrders.get(j);
					goodsItem = new GoodsItem();
					goodsItem.goodsCode = valuationItem.goodsCode;
					goodsItem.goodsName = valuationItem.goodsName;	//商品名称
					goodsItem.description = valuationItem.goodsDescribe;	//详细说明
					// Each detail row becomes one GoodsItem, with goodsFPrice as its price and
					// orderSellerId as its merchant.
					goodsItem.price = valuationItem.goodsFPrice;
					goodsItem.imageUrl = valuationItem.imageUrl;
					goodsItem.merchantId = valuationItem.orderSellerId;
					goodsItem.totalPrice = valuationItem.totalPrice;	//单笔订单单一商品总金额
					goodsItem.count = valuationItem.buyCount;	//单笔订单单一商品购买数量
					goodsItem.goodsId = valuationItem.goodsId;
					goodsItems.add(goodsItem);
				}
				// The clicked order's number goes along as "orderNum"; case 5 sends an empty one
				// instead.
				AppUtils.startActivityWithDataAndParams(fragment.activity, BLShopPayOrderActivity.class, 
						goodsItems, new BasicNameValuePair("orderNum", msg.getData().getString("o_num")));
			}
			break;
		case 2:
			//更新订单状态
			orderNumTemp = msg.getData().getString("o_num");
			position = msg.getData().getInt("position");
			// The update runs on its own thread; on success it returns here as what 8, with the
			// order number in obj.
			new Thread(new UpdateOrderStateTask(this, orderNumTemp, position)).start();
			break;
		case 4:
			//查看评价
			orderNumTemp = msg.getData().getString("o_num");
			// The ValuationFragment singleton gets the order number and detailOrders before the
			// activity handler is sent what 400010.
			ValuationFragment.getInstance().setOrderNo(orderNumTemp);
			ValuationFragment.getInstance().setValuations(fragment.detailOrders);
			Message eventItem = new Message();
			eventItem.what = 400010;
			fragment.activity.getHandler().sendMessage(eventItem);
			break;
		case 5:
			//再次购买
			if (fragment.detailOrders.size() > 0) {
				ArrayList<GoodsItem> goodsItems = null;
				goodsItems = new ArrayList<GoodsItem>();
				for (int j = 0; j < fragment.detailOrders.size(); j++) 
				{						
					
					valuationItem = fragment.detailOrders.get(j);
					goodsItem = new GoodsItem();
					goodsItem.goodsCode = valuationItem.goodsCode;
					goodsItem.goodsName = valuationItem.goodsName;	//商品名称
					goodsItem.description = valuationItem.goodsDescribe;	//详细说明
					goodsItem.price = valuationItem.goodsFPrice;
					goodsItem.imageUrl = valuationItem.imageUrl;
					goodsItem.merchantId = valuationItem.orderSellerId;
					goodsItem.totalPrice = valuationItem.totalPrice;	//单笔订单单一商品总金额
					goodsItem.count = valuationItem.buyCount;	//单笔订单单一商品购买数量
					goodsItem.goodsId = valuationItem.goodsId;
					goodsItems.add(goodsItem);
				}
				// An empty "orderNum" goes with these goods, unlike the clicked order number in
				// case 1.
				AppUtils.startActivityWithDataAndParams(fragment.activity, BLShopConfirmOrderActivity.class, 
						goodsItems, new BasicNameValuePair("orderNum", ""));
			}
			break;
		case 6:
			//删除
			orderNumTemp = msg.getData().getString("o_num");
			position = msg.getData().getInt("position");
			// The delete runs on its own thread; on success it returns here as what 9.
			new Thread(new DeleteOrderTask(this, orderNumTemp, position)).start();
			break;
		case 8:
			//订单状态更新成功
			title = fragment.activity.getApplicationContext().getString(R.string.msgcenter_deleteal_title);
			String msgConfirm = fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_08);
			// okText is empty, so only the cancel text in this dialog comes from resources.
			String okText = "";
			String cancel = fragment.activity.getApplicationContext().getString(R.string.mydevice_addmannual_cancel);
			AppUtils.showDialog(fragment.activity, title, msgConfirm, okText, cancel, null);
			// obj carries the order number; the row is found by it, as the list may have been
			// reloaded since the button was bound and a row position may point at another order.
			for (ValuationItem item : fragment.orders) {
				// item.orderNum.equals throws for an order whose number is null, and every row
				// with a matching number is set to "5".
				if (item.orderNum.equals(msg.obj))
					item.state = "5";
			}
			fragment.adapter.notifyDataSetChanged();
			break;
		case 9:
			//deleteOrder success
			title = fragment.activity.getApplicationContext().getString(R.string.msgcenter_deleteal_title);
			msgConfirm = fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_09);
			okText = "";
			cancel = fragment.activity.getApplicationContext().getString(R.string.mydevice_addmannual_cancel);
			// Only the dialog is shown; the orders list and its rows are left unchanged.
			AppUtils.showDialog(fragment.activity, title, msgConfirm, okText, cancel, null);
			break;
		default:
			break;
		}
	}
}
