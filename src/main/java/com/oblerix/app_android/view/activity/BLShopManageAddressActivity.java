/*
 * Shows the user's saved addresses and deletes them through signed GET requests to the address
 * service. onCreate takes the starting list from the intent, wires the views and starts
 * AddressLoadRunnable on a new thread. loadAddresses refills the shared addresses list in place,
 * and deleteAddress reports 0 or a negative code. When a child screen returns the boolean
 * "retrunResult" as true, the list is reloaded and resultChanged is set. The back key then hands
 * the list back under "retrunResult", with "bRetrunResult" set to true.
 */
package com.oblerix.app_android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblerix.app_android.R;
import com.oblerix.app_android.model.AddressItem;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.view.BaseActivity;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理地址，提供对地址列表的查询和删除功能
 */
public class BLShopManageAddressActivity extends BaseActivity
{
	
	private ListView addressList;
	private ImageView backButton;
	private Button addAddressButton;


	//标识地址列表内容是否发生变化
	boolean resultChanged = false;

	//要显示的地址信息列表
	ArrayList<AddressItem> addresses;

	//成功码-0
	private final int resultOk = 0;


	/**
	 *
	 * 删除地址
	 * @param addressId  地址ID
	 */
	final int deleteAddress(String addressId)
	{
		// Starts at -8, so any exception ends as -8. The method returns -1 when the service
		// answers without the "00" prefix, and 0 when the address was deleted.
		int result = -8;
		try
		{
			Random random = new Random();
			int rand = Math.abs(random.nextInt());
			// Salt for the signature, from 1 to 100000000 for a non-negative rand. For example,
			// rand 123456789 gives 23456789 + 1, so salt is "23456790".
			int number = rand % 100000000 + 1;
			String salt = Integer.toString(number);
			
			// The signature covers the id, then the salt, then the key string, and the same salt
			// also goes into the query.
			String sign = SignUtil.sign(addressId + salt + "YOUR_SIGN_KEY");
			String response = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/DeleteUserAddress?ua_id="
						+ addressId + "&salt=" + salt + "&sign=" + sign);
			JSONObject jsonObject = new JSONObject(response);
			final String deleteResult = jsonObject.getString("DeleteUserAddressResult");
			// An empty result gives -1. A one-character result makes substring throw, which the
			// catch turns into -8.
			if (!deleteResult.equals("") && deleteResult.substring(0, 2).equals("00") )
			{
		
				result = resultOk;
			}
			else
			{
				result = -1;
			}

		}
		catch (Exception e)
		{
			result = -8;
		}

		return result;
	}

	private void initViews()
	{

		backButton = (ImageView) findViewById(R.id.img_blshopmangeaddr_back);
		addAddressButton = (Button) findViewById(R.id.btn_blshopmangeaddr_addnewaddr);
		addressList = (ListView) findViewById(R.id.lv_blshopmangeaddr_list);

		backButton.setOnClickListener(new AddressResultClickListener(this));
		addAddressButton.setOnClickListener(new AddressAddClickListener(this));

		adapter=new AddressListAdapter(this);
		addressList.setAdapter(adapter);

	}

	/**
	 *
	 * 查询所有地址信息
	 * 返回结果		int:0成功，<0失败
	 */
	final int loadAddresses()
	{
		int result;
		try
		{

			
			// The login name from preferences is both part of the signed text and the query value,
			// so the two must match.
			String userLoginName = AppUtils.getStringPref(this, "userLoginName");	
			Random random = new Random();
			int rand = Math.abs(random.nextInt());
			int number = rand % 100000000 + 1;
			String salt = Integer.toString(number);
	
			String sign = SignUtil.sign(userLoginName + salt + "YOUR_SIGN_KEY");
			
			String url = "http://203.0.113.10:8800/service1.svc/GetUserAddress?userLoginName="
							+ userLoginName
							+ "&salt=" + salt + "&sign=" + sign;
			String response = HttpUtil.httpGet(url);
			JSONObject jsonObject = new JSONObject(response);
			JSONArray addressArray = jsonObject.getJSONArray("GetUserAddressResult");
			// The list is cleared only after the response has parsed into an array, so a failed
			// request keeps the previous list. A bad entry midway leaves a partial list and
			// returns -8. A null list, when there was no "dataFromOthers" extra, also ends as -8.
			addresses.clear();
			for (int i = 0; i < addressArray.length(); i++)
			{
				JSONObject addressJson = addressArray.getJSONObject(i);
				AddressItem item = new AddressItem();
				item.address = addressJson.getString("ua_Address");
				item.addressId = addressJson.getString("ua_id");
				item.name = addressJson.getString("ua_Name");
				item.phone = addressJson.getString("ua_PhoneNum");
				item.reserve1 = addressJson.getString("ua_reserve1");
				item.reserve2 = addressJson.getString("ua_reserve2");
				item.userLoginName = addressJson.getString("ua_UserLoginName");
				addresses.add(item);
			}

			result = resultOk;

		}
		catch (Exception e)
		{
			result = -8;
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 0 (resultOk) is handled. The boolean "retrunResult" is the extra that
		// CreateAddressHandler and ReturnResultClickListener send.
		if (requestCode == resultOk)
		{
			if (data != null)
			{
				boolean result = data.getBooleanExtra("retrunResult", false);
				if (result)
				{
					resultChanged = true;
					Thread thread = new Thread(new AddressLoadRunnable(this));
					thread.start();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_blshop_manage_address);
		super.onCreate(savedInstanceState);
		// The list comes from the caller and must be set before the load thread starts, because
		// loadAddresses clears and refills this same object.
		addresses = (ArrayList<AddressItem>) getIntent().getSerializableExtra("dataFromOthers");
		initViews();
		new Thread(new AddressLoadRunnable(this)).start();
	}

	Handler handler=new AddressRefreshHandler(this);


	/**
	 * 地址列表适配器
	 */
	AddressListAdapter adapter;


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Without a change, setResult is not called and the caller gets null data, which
			// BLShopSelectAddressActivity.onActivityResult ignores.
			if (resultChanged)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The key names match what BLShopSelectAddressActivity reads: the list under
				// "retrunResult" and the flag under "bRetrunResult".
				bundle.putSerializable("retrunResult", addresses);
				bundle.putBoolean("bRetrunResult", true);
				intent.putExtras(bundle);

				setResult(resultOk, intent);
			}
			AppUtils.finishActivity(this);

		}
		// Returns true for every key, so no key event reaches the base class.
		return true;
	}
}
