/*
 * Lets the user pick an address for an order and returns it when the back key is pressed. The
 * starting list comes from the intent. The back button, title button and list item clicks go to
 * listeners that receive this activity. When BLShopManageAddressActivity returns "bRetrunResult"
 * as true, its "retrunResult" list replaces the field. The choice is held in the static
 * selectedIndex, which every instance shares.
 */
package com.oblerix.app_android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerix.app_android.R;
import com.oblerix.app_android.model.AddressItem;
import com.oblerix.app_android.view.BaseActivity;

import java.util.ArrayList;

/**
 * 订单填写时，选取要使用的地址功能
 */
public class BLShopSelectAddressActivity extends BaseActivity
{

	private ImageView backButton;
	private TextView titleRight;
	private ListView addressList;
	

	ArrayList<AddressItem> addresses;
	public static int selectedIndex = 0;



	private void initViews()
	{

		backButton = (ImageView) findViewById(R.id.img_blshopseladdr_back);
		titleRight = (TextView) findViewById(R.id.tx_blshopseladdr_title_right);
		addressList = (ListView) findViewById(R.id.lv_blshopseladdr_list);
		backButton.setOnClickListener(new ConfirmAddressClickListener(this));
		titleRight.setOnClickListener(new ManageAddressClickListener(this));
		adapter=new SelectAddressAdapter(this);
		addressList.setAdapter(adapter);
		addressList.setOnItemClickListener(new AddressItemClickListener(this));
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 0 is handled. Data is null when the manage screen closed without
		// changes, so the current list stays.
		if (requestCode == 0)
		{
			if (data != null)
			{
				boolean result = data.getBooleanExtra("bRetrunResult", false);
				if (result)
				{
					addresses = (ArrayList<AddressItem>) data.getSerializableExtra("retrunResult");
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_blshop_select_address);
		super.onCreate(savedInstanceState);
		addresses = (ArrayList<AddressItem>) getIntent().getSerializableExtra("dataFromOthers");
		initViews();
	}

	private SelectAddressAdapter adapter;


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Clamps a stale index: with 2 addresses, an index of 3 becomes 0. With no addresses
			// the bundle stays empty, so the caller receives no address.
			if (selectedIndex > addresses.size() - 1)
			{
				selectedIndex = 0;
			}
			if (addresses.size() > 0)
				bundle.putSerializable("retrunResult", addresses.get(selectedIndex));
			intent.putExtras(bundle);

			setResult(0, intent);
			this.finish();

		}
		// Returns true for every key, so no key event reaches the base class.
		return true;
	}




}
