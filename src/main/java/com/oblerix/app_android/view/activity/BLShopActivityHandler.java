/*
 * Updates the shop page on the UI thread from two messages. Code 1 runs once the shop data is
 * loaded. It builds one banner image and one page dot per shop item, attaches the pager adapter,
 * and starts auto-scroll. It then inflates one row per goods item into goodsLayout and closes the
 * progress dialog. Code 2 syncs the cart badge with the size of cartItems.
 */
package com.oblerix.app_android.view.activity;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.oblerix.app_android.App;
import com.oblerix.app_android.R;

// 商店页面的监听Handler,用于刷新手机的界面
class BLShopActivityHandler extends Handler{
	final BLShopActivity activity;

	BLShopActivityHandler(BLShopActivity activity) {
		this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// 填充内容
			for (int i = 0; i < activity.shopItems.size(); i++) {
				ImageView iv = new ImageView(activity);
				iv.setScaleType(ScaleType.FIT_XY);
				iv.setTag(activity.shopItems.get(i).name);
				// The shared image loader is pointed at the activity's handler before each load,
				// so load results reach that handler.
				App.getImageLoader().setHandler(activity.handler);
				App.getImageLoader().loadImage(iv, activity.defaultBitmap, 2);
				activity.pagerViews.add(iv);
				ImageView dot = new ImageView(activity);
				dot.setImageResource(R.drawable.mydevice_dot_normal);
				activity.dotViews.add(dot);
				// pagerViews and dotViews grow in step, so index i of each refers to the same shop
				// item. Dot i then marks banner page i.
				activity.pageControl.addView(dot);
			}
			activity.pagerAdapter = new ShopPagerAdapter(activity);
			activity.bannerPager.setAdapter(activity.pagerAdapter);
			// Code 1 is posted to autoScrollHandler 2000 ms from now to begin the banner rotation.
			activity.autoScrollHandler.sendEmptyMessageDelayed(1, 2 * 1000);
			activity.currentPage = 0;
			// The guard skips highlighting when there are no shop items, because get(0) on an
			// empty list would throw.
			if (activity.dotViews.size() > 0)
				activity.dotViews.get(activity.currentPage).setImageResource(
						R.drawable.mydevice_dot_selected);
			// 填充商品数据
			for (int i = 0; i < activity.goodsItems.size(); i++) {
				View goodsView = LayoutInflater.from(activity).inflate(R.layout.activity_blshop_goods_list, null);
				// 这里添加一个监听,用来跳转到商品详情页.
				goodsView.setTag(i);
				// The view carries its goods index i as its tag. The listener gets both this
				// handler and the view.
				goodsView.setOnClickListener(new ShopDetailClickListener(this,goodsView));
				
				ImageView sampleImg = (ImageView)goodsView.findViewById(R.id.listitem_blshop_good_img);
				TextView sampleDesc = (TextView)goodsView.findViewById(R.id.tv_blshop_good_des);
				TextView realPrice = (TextView)goodsView.findViewById(R.id.tv_blshop_good_realprice);
				TextView dummyPrice = (TextView)goodsView.findViewById(R.id.tv_blshop_good_dummyprice);
				GoodsItem item = activity.goodsItems.get(i);
				
				sampleImg.setTag(item.imageUrl);
				App.getImageLoader().setHandler(activity.handler);
				App.getImageLoader().loadImage(sampleImg, activity.defaultBitmap, 2);
				
				sampleDesc.setText(item.description);
				if(!item.realPrice.equals(item.realPrice)){
					// 如果商品的原价和打折价不同，显示原价
					realPrice.setText(activity.getString(R.string.str_blshop_yen)+item.realPrice);
					dummyPrice.setText(activity.getString(R.string.str_blshop_yen)+item.dummyPrice);
				}else{
					//否则不显示原价
					realPrice.setText(activity.getString(R.string.str_blshop_yen)+item.realPrice);
					dummyPrice.setText("");
				}
				realPrice.setText(activity.getString(R.string.str_blshop_yen)+item.realPrice);
				dummyPrice.setText(activity.getString(R.string.str_blshop_yen)+item.dummyPrice);
				// The strike-through flag goes on the dummy price's own Paint, so only this
				// TextView shows the original price crossed out.
				dummyPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
				activity.goodsLayout.addView(goodsView);
			}

			// The dialog is set to null after dismissing, so it is closed only once.
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
			break;
			// 更新购物车上的数字
		case 2:
			// With 3 cart items the badge shows "3". With none it is made INVISIBLE rather than
			// GONE, so the layout keeps its space.
			if (activity.cartItems.size() > 0) {
				activity.cartCountView.setText(activity.cartItems.size()+"");
				activity.cartCountView.setVisibility(View.VISIBLE);
			} else {
				activity.cartCountView.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}
}
