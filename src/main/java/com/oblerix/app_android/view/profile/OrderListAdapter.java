/*
 * Turns the fragment's orders list into ListView rows, one per order. getView reads each
 * ValuationItem by position, fills the name, time, fee and count texts, and picks a state label
 * and a button action. Each button gets its own OrderActionListener holding the order number,
 * action code and row position; a click runs OrderActionTask on a new thread, which sends the code
 * to the fragment's handler. The adapter keeps no data of its own and reads fragment.orders on
 * every call, so whatever changes that list must also call notifyDataSetChanged.
 */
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

class OrderListAdapter extends BaseAdapter {
	
	final OrderDetailFragment fragment;
	
	OrderListAdapter(OrderDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// Counts fragment.orders live, so a list that changes without a following
		// notifyDataSetChanged leaves the ListView with a stale count.
		return fragment.orders.size();
	};

	@Override
	public Object getItem(int position) {
		// Always returns null, so an order can't be fetched through getItem; getView reads
		// fragment.orders by position instead.
		return null;
	};

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after a reload the same id names a different order.
		return position;
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // Recycled rows keep their old listeners and texts. Every branch below therefore resets
		 // actionButton and the visibility of secondButton.
		 if (convertView == null) {
             // A new row is inflated only when no recycled one is passed in; attachToRoot is false
             // because the ListView attaches the row itself.
             convertView = LayoutInflater.from(fragment.activity.getApplicationContext()).inflate(
                     R.layout.profile_orderdetail_item, parent, false);
         }
		 TextView nameText = (TextView) convertView.findViewById(R.id.tv_od_01);
		 TextView timeText = (TextView) convertView.findViewById(R.id.tv_od_02);
		 TextView feeText = (TextView) convertView.findViewById(R.id.tv_od_03);
		 TextView stateText = (TextView) convertView.findViewById(R.id.tv_od_04);
		 ImageView goodsImage = (ImageView) convertView.findViewById(R.id.img_od_01);
		 TextView countText = (TextView) convertView.findViewById(R.id.tv_od_05);
		 Button actionButton = (Button) convertView.findViewById(R.id.btn_od_06);
		 Button secondButton = (Button) convertView.findViewById(R.id.btn_od_07);
		 
		 // When the orders list is empty, the row is returned with whatever its views held before.
		 if (fragment.orders.size() > 0) {
			ValuationItem valuationItem = fragment.orders.get(position);
			nameText.setText(valuationItem.goodsName);
			timeText.setText(valuationItem.orderTime);
			// The od_money_flag text is placed in front of the fee string; for example, a flag "X"
			// and a fee "12.50" show "X12.50".
			feeText.setText(fragment.activity.getApplicationContext().getString(R.string.od_money_flag) + valuationItem.orderFee);
			// Throws NumberFormatException if orderGoodsCount is empty or not numeric, for example "" or
			// "3.0".
			int goodsCount = Integer.parseInt(valuationItem.orderGoodsCount);
			// The parsed count is passed as an int to the str_profile_od_count format.
			countText.setText(String.format(fragment.getString(R.string.str_profile_od_count), goodsCount));
			// Each order state picks a label, the action for actionButton and, only for "5", a second
			// button. State "0" and "1" lead to pay (1), "2" and "4" to action 2, "3" and "6" to
			// buy again (5), and "-1", "-2" or any unknown state to delete (6). A null state
			// throws.
			if (valuationItem.state.equals("0")) 
			{
				stateText.setText(fragment.activity.getApplicationContext().getString(R.string.od_state0));
				actionButton.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_01));
				// Action 1 makes OrderActionTask load the order details first, and handler case 1
				// turns them into the goods list for payment.
				actionButton.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 1, position));
				secondButton.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("1")) 
			{
				stateText.setText(fragment.activity.getApplicationContext().getString(R.string.od_state1));
				actionButton.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_01));
				actionButton.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 1, position));
				secondButton.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("2")) 
			{
				stateText.setText(fragment.activity.getApplicationContext().getString(R.string.od_state2));
				actionButton.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_02));
				// Action 2 skips the detail load in OrderActionTask and goes straight to the
				// handler, which starts UpdateOrderStateTask.
				actionButton.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 2, position));
				secondButton.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("3")) 
			{
				stateText.setText(fragment.activity.getApplicationContext().getString(R.string.od_state3));
				actionButton.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_05));
				// Action 5 loads the details first; handler case 5 builds goods from them for a
				// new order with an empty order number.
				actionButton.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 5, position));
				secondButton.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("4")) 
			{
				stateText.setText(fragment.activity.getApplicationContext().getString(R.string.od_state4));
				actionButton.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_02));
				actionButton.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 2, position));
				secondButton.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("5")) 
			{
				stateText.setText(fragment.activity.getApplicationContext().getString(R.string.od_state5));
				actionButton.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_04));
				// secondButton is only made visible here. Every other branch must hide it, or a
				// recycled row would keep a stale listener.
				actionButton.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 4, position));
				secondButton.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_05));
				secondButton.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 5, position));
				secondButton.setVisibility(View.VISIBLE);
			}
			else if (valuationItem.state.equals("6")) 
			{
				stateText.setText(fragment.activity.getApplicationContext().getString(R.string.od_state6));
				actionButton.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_05));
				actionButton.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 5, position));
				secondButton.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("-2")) 
			{
				stateText.setText(fragment.activity.getApplicationContext().getString(R.string.od_state2m));
				actionButton.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_06));
				// Action 6 is neither 2 nor 3, so OrderActionTask fetches the details before the
				// delete and stops if that fetch fails.
				actionButton.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 6, position));
				secondButton.setVisibility(View.INVISIBLE);
			}
			else if (valuationItem.state.equals("-1")) 
			{
				stateText.setText(fragment.activity.getApplicationContext().getString(R.string.od_state1m));
				actionButton.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_06));
				actionButton.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 6, position));
				secondButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				stateText.setText(fragment.activity.getApplicationContext().getString(R.string.od_state_default));
				actionButton.setText(fragment.activity.getApplicationContext().getString(R.string.str_profile_od_btn_06));
				actionButton.setOnClickListener(new OrderActionListener(fragment, valuationItem.orderNum, 6, position));
				secondButton.setVisibility(View.INVISIBLE);
			}
			// The URL travels on the view's tag because loadImage gets only the view, the default
			// image and a 1. Setting it on every call keeps a recycled ImageView from holding
			// another order's URL.
			goodsImage.setTag(valuationItem.imageUrl);
			goodsImage.setScaleType(ImageView.ScaleType.FIT_XY);
			// The shared App image loader is given this fragment's handler on every row, before
			// each load.
			App.getImageLoader().setHandler(fragment.handler);
			App.getImageLoader().loadImage(goodsImage, fragment.defaultImage, 1);
		}
		return convertView;
	};
}
