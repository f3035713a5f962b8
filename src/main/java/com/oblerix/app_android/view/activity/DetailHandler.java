/*
 * Applies results from background tasks to BLShopDetailActivity's views, choosing the work by
 * message code. Code 1, the code DetailLoadTask posts after fetching, fills the title, image
 * carousel, prices, description blocks and reviews from the activity's lists, then dismisses the
 * loading dialog. Code 0 flies the add-to-cart image from the button to the cart badge. When that
 * animation ends, JoinCartAnimationListener refetches the cart on a worker thread, and
 * RefreshDetailTask then posts code 2 to update the badge count. Code -1 shows an add-to-cart
 * failure dialog.
 */
package com.oblerix.app_android.view.activity;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerix.app_android.App;
import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

/**
 * Reads and writes the activity's fields directly, so a background task must finish filling a list
 * before it posts the code that reads that list.
 */
class DetailHandler extends Handler {
	final BLShopDetailActivity activity;

	DetailHandler(BLShopDetailActivity act) {
		activity = act;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 加入购物车失败
		case -1:
			AppUtils.showDialog(
					activity,
					activity.getString(R.string.mydevice_addmannual_title),
					activity.getString(R.string.str_blshopdetail_joincart_fail),
					"", activity.getString(R.string.wallet_select_device_negative), null);

			break;

		// 加入购物车的动画
		case 0: {
			// 获取加入购物车按钮坐标
			int[] location = new int[2];
			// Both points are window coordinates. They are passed to TranslateAnimation as its
			// from and to deltas, so the animation view is shifted by these amounts relative to
			// its own laid-out position.
			activity.joinCartButton.getLocationInWindow(location);
			// 获取购物车图标坐标
			int[] targetLocation = new int[2];
			activity.cartCountText.getLocationInWindow(targetLocation);
			TranslateAnimation translateAnimation = new TranslateAnimation(
					location[0], targetLocation[0], location[1],
					targetLocation[1]);
			// The flight lasts one second; at its end the listener hides the view and triggers the
			// cart refresh.
			translateAnimation.setDuration(1000);
			translateAnimation.setAnimationListener(new JoinCartAnimationListener(this));
			// The animation view is made visible before the animation starts and is hidden again
			// in onAnimationEnd.
			activity.joinCartAnimView.setVisibility(View.VISIBLE);
			activity.joinCartAnimView.startAnimation(translateAnimation);
			break;
		}
		// 加载并显示商品详细
		case 1: {
			// 没有取到商品信息时只关闭加载框
			if (activity.goodInfos.isEmpty()) {
				activity.loadingDialog.dismiss();
				activity.loadingDialog = null;
				break;
			}
			// Only the first GoodInfo is shown; any further entries are ignored.
			GoodInfo info = activity.goodInfos.get(0);
			activity.titleText.setText(info.title);

			// 用于轮播器的图片列表
			for (int i = 0; i < activity.goodImages.size(); i++) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				ImageView iv = (ImageView) inflater
						.inflate(
								R.layout.activity_blshop_detail_viewpager_image,
								null);
				// The image URL is stored as the view's tag before loadImage is called, with the
				// activity's defaultBitmap passed along.
				iv.setTag(activity.goodImages.get(i).imageUrl);
				// The shared loader from App.getImageLoader() has the activity's handler set again
				// before every load.
				App.getImageLoader().setHandler(activity.handler);
				App.getImageLoader().loadImage(iv, activity.defaultBitmap, 2);
				activity.imageViews.add(iv);

				ImageView dot = new ImageView(activity);
				dot.setImageResource(R.drawable.mydevice_dot_normal);
				activity.dotViews.add(dot);
				activity.pageControlLayout.addView(dot);
			}
			// The adapter is notified only after all pages are added, and message 1 is queued on
			// weakHandler two seconds later.
			activity.pagerAdapter.notifyDataSetChanged();
			activity.weakHandler.sendEmptyMessageDelayed(1, 2000);
			activity.currentPage = 0;
			// The page-0 dot is marked selected only when at least one image exists, because
			// get(0) on an empty list would throw.
			if (activity.dotViews.size() > 0)
				activity.dotViews.get(activity.currentPage).setImageResource(R.drawable.mydevice_dot_selected);
			 

			// 商品标题
			activity.smallTitleText.setText(info.title);
			// 商品解说
			activity.smallDescText.setText(info.description);
			// 商品卖价
			activity.realPriceText.setText(activity
					.getString(R.string.str_blshop_yen) + info.price);
			// 商品原价
			if (info.originalPrice.equals(info.price)) {
				// An original price equal to the selling price leaves the old-price text empty.
				// This is a String comparison, so "10" and "10.0" count as different.
				activity.dummyPriceText.setText("");
			} else {
				// A differing original price, for example 120 against a price of 99, is shown with
				// the currency string in front and drawn struck through.
				activity.dummyPriceText.setText(activity
						.getString(R.string.str_blshop_yen) + info.originalPrice);
				activity.dummyPriceText.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
			}

			// 商品型号|尺寸或色彩
			activity.goodTypeText.setText(info.goodType);

			// 用于详细介绍
			for (int i = 0; i < activity.goodDescribes.size(); i++) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				View view = inflater
						.inflate(
								R.layout.activity_blshop_detail_good_detail_info,
								null);

				TextView text = (TextView) view
						.findViewById(R.id.tx_blshopdetail_good_detail_info_01);
				// An empty description text hides its TextView with GONE so it takes no space; the
				// block's image is still loaded.
				if (activity.goodDescribes.get(i).text.equals("")) {
					text.setText("");
					text.setVisibility(View.GONE);
				} else {
					text.setText(activity.goodDescribes.get(i).text);
					text.setVisibility(View.VISIBLE);
				}

				ImageView detailImg = (ImageView) view
						.findViewById(R.id.img_blshopdetail_good_detail_info_02);
				detailImg.setTag(activity.goodDescribes.get(i).imageUrl);
				App.getImageLoader().setHandler(activity.handler);
				// Description images and reviewer avatars pass null where the carousel passes
				// defaultBitmap.
				App.getImageLoader().loadImage(detailImg, null, 2);
				activity.detailInfoLayout.addView(view);
			}

			// 用户评价池
			activity.valueText.setText(String.format( 
					activity.getString(R.string.str_blshopdetail_good_detail_valuation),
					activity.valuations.size()));
			// 显示平均星级
			ImageView[] valueImages = activity.valueImages;
			// The summary stars come from the activity's averageStar(), while each review row
			// below uses that review's own star field.
			int starNum = activity.averageStar();
			activity.showValueImages(valueImages, starNum);

			// Each review inflates its own row with name, time, text, avatar and a five-star
			// strip, then appends it to the list layout in list order.
			for (int i = 0; i < activity.valuations.size(); i++) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				View view = inflater.inflate(
						R.layout.activity_blshop_detail_good_val_item, null);
				// 显示商品评价
				GoodValuation item = activity.valuations.get(i);
				// 评论人
				((TextView) view.findViewById(R.id.tx_blshopdetail_val_item_name))
						.setText(item.userName);
				// 评论日期
				((TextView) view.findViewById(R.id.tx_blshopdetail_val_item_time))
						.setText(item.time);
				// 评论内容
				((TextView) view.findViewById(R.id.tx_blshopdetail_val_item_content))
						.setText(item.content);
				// 评论人头像
				ImageView userImg = (ImageView) view
						.findViewById(R.id.tx_blshopdetail_val_item_small_img);
				userImg.setTag(item.userImageUrl);
				App.getImageLoader().setHandler(activity.handler);
				App.getImageLoader().loadImage(userImg, null, 2);
				// 星级
				ImageView[] valueImageitem = new ImageView[5];
				valueImageitem[0] = (ImageView) view
						.findViewById(R.id.img_blshopdetail_good_val_item_01);
				valueImageitem[1] = (ImageView) view
						.findViewById(R.id.img_blshopdetail_good_val_item_02);
				valueImageitem[2] = (ImageView) view
						.findViewById(R.id.img_blshopdetail_good_val_item_03);
				valueImageitem[3] = (ImageView) view
						.findViewById(R.id.img_blshopdetail_good_val_item_04);
				valueImageitem[4] = (ImageView) view
						.findViewById(R.id.img_blshopdetail_good_val_item_05);
				// star is a string parsed here on the handler's thread; a non-numeric value throws
				// NumberFormatException out of handleMessage.
				activity.showValueImages(valueImageitem, Integer.parseInt(item.star));

				activity.valueItemListLayout.addView(view);
			}

			// Because the dialog is closed last, it stays up while all the views above are built.
			activity.loadingDialog.dismiss();
			activity.loadingDialog = null;
			break;
		}
		// 统计购物车数量
		case 2:
			// Reads the cart list filled by the refetch. Zero items hides the badge with
			// INVISIBLE, which keeps its place in the layout; 3 items shows "3".
			int count = activity.cartItems.size();
			if (count > 0) {
				activity.cartCountText.setText("" + count);
				activity.cartCountText.setVisibility(View.VISIBLE);
			} else {
				activity.cartCountText.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

}
