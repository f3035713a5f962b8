package com.oblerix.app_android.view.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerix.app_android.App;
import com.oblerix.app_android.R;

/**
 * One row per entry in fragment.orders. getItem always returns null, so callers must read the
 * orders list directly.
 */
class OrderListAdapter extends BaseAdapter {
	
	final OrderDetailFragment fragment;
	
	OrderListAdapter(OrderDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return fragment.orders.size();
	};

	@Override
	public Object getItem(int position) {
		return null;
	};

	@Override
	public long getItemId(int position) {
		return position;
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // Recycled rows keep their old listeners and texts. Every branch below therefore resets
		 // btn_fp_06 and the visibility of btn_fp_07.
		 if (convertView == null) {
             convertView = LayoutInflater.from(fragment.activity.getApplicationContext()).inflate(
                     R.layout.profile_orderdetail_item, parent, false);
         }
		 TextView tv_fp_01 = (TextView) convertView.findViewById(R.id.tv_od_01);
		 TextView tv_fp_02 = (TextView) convertView.findViewById(R.id.tv_od_02);
		 TextView tv_fp_03 = (TextView) convertView.findViewById(R.id.tv_od_03);
		 TextView tv_fp_04 = (TextView) convertView.findViewById(R.id.tv_od_04);
		 ImageView img_fp_01 = (ImageView) convertView.findViewById(R.id.img_od_01);
		 TextView tv_fp_05 = (TextView) convertView.findViewById(R.id.tv_od_05);
		 Button btn_fp_06 = (Button) convertView.findViewById(R.id.btn_od_06);
		 Button btn_fp_07 = (Button) convertView.findViewById(R.id.btn_od_07);
		 
		 if (fragment.orders.size() > 0) {
			ValuationItem valuationItem = (ValuationItem) fragment.orders.get(position);
			tv_fp_01.setText(valuationItem.goodsName);
			tv_fp_02.setText(valuationItem.orderTime);
			tv_fp_03.setText(fragment.activity.getApplicationContext().getString(R.string.od_money_flag) + valuationItem.orderFee);
			// Throws NumberFormatException if orderGoodsCount is empty or not numeric, for example "" or
			// "3.0".
			int temp = Integer.parseInt(valuationItem.orderGoodsCount);
			tv_fp_05.setText(String.format(fragment.getString(R.string.str_profile_od_count), temp));
			// Each order state picks a label, the action for btn_fp_06 and, only for "5", a second
			// button. State "0" and "1" lead to pay (1), "2" and "4" to action 2, "3" and "6" to
			// buy again (5), and "-1", "-2" or any unknown state to delete (6). A null state
			// throws.
			if (valuationItem.state.equals("0")) 
			{
				tv_fp_04.setText(fragment.activity.getApplicationContext().getString(R.string.od_state0));
				btn_fp_06.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_01));
				btn_fp_06.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 1, position));
				btn_fp_07.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("1")) 
			{
				tv_fp_04.setText(fragment.activity.getApplicationContext().getString(R.string.od_state1));
				btn_fp_06.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_01));
				btn_fp_06.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 1, position));
				btn_fp_07.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("2")) 
			{
				tv_fp_04.setText(fragment.activity.getApplicationContext().getString(R.string.od_state2));
				btn_fp_06.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_02));
				btn_fp_06.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 2, position));
				btn_fp_07.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("3")) 
			{
				tv_fp_04.setText(fragment.activity.getApplicationContext().getString(R.string.od_state3));
				btn_fp_06.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_05));
				btn_fp_06.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 5, position));
				btn_fp_07.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("4")) 
			{
				tv_fp_04.setText(fragment.activity.getApplicationContext().getString(R.string.od_state4));
				btn_fp_06.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_02));
				btn_fp_06.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 2, position));
				btn_fp_07.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("5")) 
			{
				tv_fp_04.setText(fragment.activity.getApplicationContext().getString(R.string.od_state5));
				btn_fp_06.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_04));
				// btn_fp_07 is only made visible here. Every other branch must hide it, or a
				// recycled row would keep a stale listener.
				btn_fp_06.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 4, position));
				btn_fp_07.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_05));
				btn_fp_07.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 5, position));
				btn_fp_07.setVisibility(View.VISIBLE);
			}
			else if (valuationItem.state.equals("6")) 
			{
				tv_fp_04.setText(fragment.activity.getApplicationContext().getString(R.string.od_state6));
				btn_fp_06.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_05));
				btn_fp_06.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 5, position));
				btn_fp_07.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("-2")) 
			{
				tv_fp_04.setText(fragment.activity.getApplicationContext().getString(R.string.od_state2m));
				btn_fp_06.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_06));
				btn_fp_06.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 6, position));
				btn_fp_07.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("-1")) 
			{
				tv_fp_04.setText(fragment.activity.getApplicationContext().getString(R.string.od_state1m));
				btn_fp_06.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_06));
				btn_fp_06.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 6, position));
				btn_fp_07.setVisibility(View.INVISIBLE);
			}
			else
			{
				tv_fp_04.setText(fragment.activity.getApplicationContext().getString(R.string.od_state_default));
				btn_fp_06.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_06));
				btn_fp_06.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 6, position));
				btn_fp_07.setVisibility(View.INVISIBLE);
			}
			// The tag holds the URL the loader should fetch. Setting it on each bind keeps a
			// recycled view from showing another row's image.
			img_fp_01.setTag(valuationItem.imageUrl);
			img_fp_01.setScaleType(ImageView.ScaleType.FIT_XY);
			// The shared loader is pointed at this fragment's handler on every bind, so it reports
			// to whichever list drew last.
			App.getImageLoader().setHandler(fragment.handler);
			App.getImageLoader().loadImage(img_fp_01, fragment.defaultImage, 1);
		}
		return convertView;
	};
}
