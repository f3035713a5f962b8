/*
 * Binds each entry of owner.cartItems to a recycled list row and attaches per-row listeners: the
 * checkbox, the plus and minus buttons, the delete button and a touch listener for tap and swipe.
 * The listeners share selectedPosition, downX and upX through this adapter. Every count and row is
 * read live from owner.cartItems, so changes to that list need notifyDataSetChanged.
 */
package com.oblerix.app_android.view.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerix.app_android.App;
import com.oblerix.app_android.R;

class CartItemAdapter extends BaseAdapter {
	
	final BLShopCartActivity owner;
    /**
     * Holds the index of the only row whose delete button is shown. A left swipe in
     * CartItemTouchListener sets it, and a right swipe or a delete resets it to -1.
     */
    int selectedPosition = -1;//选中的位置 这里定义成-1，是为了初始化启动时，不要出现删除按钮
    /**
     * These horizontal touch coordinates are shared by all rows because every row's touch listener
     * writes to this single adapter.
     */
    double downX;
    double upX;
	
	CartItemAdapter(BLShopCartActivity owner) {
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return owner.cartItems.size();
	}

	@Override
	public Object getItem(int position) {
		return owner.cartItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when a row above is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view keeps its old state, so each property, tag and listener below is set
			// again for this position.
			convertView = LayoutInflater.from(owner).inflate(
					R.layout.activity_blshop_cart_listitem, parent, false);
		}
		
		final CartItem item = owner.cartItems.get(position);
		
		// 选择框
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_blshopcart_listitem_select);
		// The tag lets CartItemCheckListener tell whether this checkbox still belongs to the
		// position it was created for.
		checkBox.setTag(Integer.valueOf(position));
		// This runs before the new listener is attached, so a recycled view's previous listener
		// receives the change. The tag already holds the new position, so that listener's tag
		// check fails and it does nothing.
		checkBox.setChecked(item.selected);
		owner.ignoreCheckChange = false;
		checkBox.setOnCheckedChangeListener( new CartItemCheckListener(this, position) );

		// 各种资料
		ImageView photo = (ImageView) convertView.findViewById(R.id.img_blshopcart_listitem_photo);
		photo.setTag(item.imageUrl);
		App.getImageLoader().setHandler(owner.handler);
		App.getImageLoader().loadImage(photo, null, 2);

		TextView name = (TextView) convertView.findViewById(R.id.tx_blshopcart_good_des);
		name.setText(item.description);

		TextView size = (TextView) convertView.findViewById(R.id.tx_blshopcart_good_type);
		size.setText(item.type);

		TextView price = (TextView) convertView.findViewById(R.id.tx_blshopcart_good_price);
		price.setText(item.gmFPrice);

		TextView count = (TextView) convertView.findViewById(R.id.tv_blshopcart_quantity);
		count.setText(item.quantity);

		// 加数量
		Button addQuantity = (Button) convertView
				.findViewById(R.id.btn_blshopcart_add);
		addQuantity.setTag(Integer.valueOf(position));
		// The count view is passed in so the listener can update the displayed number directly
		// without redrawing the list.
		addQuantity.setOnClickListener( new CartAddClickListener(this, item, count) );

		// 减数量
		Button minusQuantity = (Button) convertView.findViewById(R.id.btn_blshopcart_delete);
		minusQuantity.setTag(Integer.valueOf(position));
		minusQuantity.setOnClickListener( new CartMinusClickListener(this, item, count) );

		//delete
        Button delete =(Button) convertView.findViewById(R.id.btn_blshopcart_delete_item);
        // Only the row matching selectedPosition shows delete. Every other row, recycled ones
        // included, is hidden.
        if (selectedPosition != position) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
        }
        delete.setOnClickListener( new CartDeleteClickListener(this, position) );
	    convertView .setOnTouchListener( new CartItemTouchListener(this, position));
        
		return convertView;
	}

}
