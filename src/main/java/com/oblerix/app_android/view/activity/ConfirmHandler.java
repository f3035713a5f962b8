/*
 * Drives the order-confirmation screen from messages its worker tasks post: code 1 fills the page
 * after loading, 2 opens address selection, 0 opens payment for the submitted order, and -1 or -8
 * show error dialogs. Because the handler is built with the no-argument constructor, it is bound
 * to the looper of the thread that creates it, so the view updates here run on that thread.
 */
package com.oblerix.app_android.view.activity;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerix.app_android.App;
import com.oblerix.app_android.R;
import com.oblerix.app_android.model.GoodsItem;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.profile.ProfileUserInfoFragment;

import org.apache.http.message.BasicNameValuePair;

class ConfirmHandler extends Handler {
	
	final BLShopConfirmOrderActivity activity;
	
	ConfirmHandler(BLShopConfirmOrderActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		LayoutInflater inflater;
		TextView content;
		switch (msg.what) {
		case 2:
			// Sent by SelectAddressTask after it reloads addressList, so the picker gets the fresh
			// list, with request code 0.
			AppUtils.startActivityForResultWithData(activity,BLShopSelectAddressActivity.class,0,activity.addressList);
			break;
		// -1 and -8 arrive as submitOrder's return value from SubmitOrderTask; each shows a dialog
		// with only the negative button label set.
		case -1:
			AppUtils.showDialog(
					activity, 
					activity.getString(R.string.mydevice_addmannual_title), 
					activity.getString(R.string.order_submit_error_001), 
					"", 
					activity.getString(R.string.wallet_select_device_negative), 
					null);
			break;
		case 1:
			// Recalculates the totals before the bean and total texts below are written.
			activity.refreshTotals();
			
			//地址默认显示默认地址
			if(activity.addressList.size() > 0){
				// The first stored address is the default; a null entry or an empty list leaves
				// all three receiver fields blank.
				activity.selectedAddress = activity.addressList.get(0);
				if(activity.selectedAddress != null){
					activity.receiverNameText.setText(activity.selectedAddress.name);
					activity.receiverPhoneText.setText(activity.selectedAddress.phone);
					activity.receiverAddressText.setText(activity.selectedAddress.address);
					//缓存到sp
					ProfileUserInfoFragment.getInstance().setAddresses(activity.addressList);
					AppUtils.saveStringPref(activity.getApplicationContext(), "u_address", activity.addressList.get(0).address);
				}else{
					activity.receiverNameText.setText("");
					activity.receiverPhoneText.setText("");
					activity.receiverAddressText.setText("");
				}
			}else{
				activity.receiverNameText.setText("");
				activity.receiverPhoneText.setText("");
				activity.receiverAddressText.setText("");
			}
			
			activity.getIntent().getExtras();
			
			// Inflates one row per goods item with no parent and appends it to goodsInfoLayout, so
			// each message 1 adds another set of rows.
			for (int i = 0; i < activity.goodsList.size(); i++) {
				inflater = LayoutInflater.from(activity);
				View infoView = inflater.inflate(
						R.layout.activity_blshop_confirm_good_info, null);
				GoodsItem goodsItem = activity.goodsList.get(i);
				ImageView imgView = (ImageView) infoView.findViewById(R.id.img_blshopconfirm_good);
				imgView.setTag(goodsItem.imageUrl);
				// Image loading reports back through payHandler, so the loader's messages reach
				// this same handler.
				App.getImageLoader().setHandler(activity.payHandler);
				App.getImageLoader().loadImage(imgView, null, 2);
				// 商品名称
				content = (TextView) infoView.findViewById(R.id.tx_blshopconfirm_good_des);
				content.setText(goodsItem.description);
				// 商品分类
				content = (TextView) infoView.findViewById(R.id.tx_blshopconfirm_good_type);
				content.setText(goodsItem.type);
				// 商品单价
				content = (TextView) infoView.findViewById(R.id.tx_blshopconfirm_good_price);
				content.setText(goodsItem.price);				
				// 商品数量
				content = (TextView) infoView.findViewById(R.id.tx_blshopconfirm_good_quality);
				content.setText(activity.getString(R.string.str_blshopconfirm_quantity)+ goodsItem.count);
				
				activity.goodsInfoLayout.addView(infoView);
			}
			
			// expressType is the index chosen in SendTypeListener: 1 shows the second send type,
			// and 0 or any other value shows the first.
			if(activity.expressType==1){
				activity.sendTypeText.setText(activity.getString(R.string.str_blshopconfirm_send_type02));
			}else{
				activity.sendTypeText.setText(activity.getString(R.string.str_blshopconfirm_send_type01));
			}
			
			//代金劵默认未选择
			activity.ticketText.setText(String.format(activity.getString(R.string.order_submit_info043), 0));

			//蜜豆信息
			activity.bean03Text.setText(String.format(activity.getString(R.string.order_submit_info052_exchange1), activity.beanUsed) + String.format("%.2f", activity.beanMoney));
			activity.bean04Text.setText(String.format(activity.getString(R.string.order_submit_info053), activity.walletInfo.beanCount));
			
			//订单总价
			activity.totalCountText.setText(String.format(activity.getString(R.string.str_blshopconfirm_total02), activity.totalCount));
			// The yen sign is prefixed to goodsTotal at two decimals, for example 12.5 becomes
			// "¥12.50".
			activity.totalPriceText.setText(activity.getString(R.string.str_blshop_yen) + String.format("%.2f", activity.goodsTotal));
			
			break;
		case -8:
			AppUtils.showDialog(activity,activity.getString(R.string.mydevice_addmannual_title),activity.getString(R.string.str_blshopconfirm_alertmsg02),"",activity.getString(R.string.wallet_select_device_negative),null);
			break;
		case 0:
			// Result 0 means the order was created, so the payment screen gets the goods list plus
			// the orderNum string.
			AppUtils.startActivityWithDataAndParams(
					activity, 
					BLShopPayOrderActivity.class, 
					activity.goodsList, 
					new BasicNameValuePair("orderNum", activity.orderNum));
			break;
		default:
			break;
		}
	}
}
