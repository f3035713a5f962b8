/*
 * Background job that asks the device service for the devices registered at an address. It appends
 * each entry to fragment.deviceList, then tells fragment.handler how many entries the list holds:
 * -1 for none, 2 for one, 3 for several. The request carries a random salt and a signature built
 * from it, and any failure sends -8.
 */
package com.oblerix.app_android.view.profile;

import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.util.SignUtil;

class FetchDeviceListTask implements Runnable {
	final ManualAddDeviceFragment fragment;
	private final String address;

	FetchDeviceListTask(ManualAddDeviceFragment fragment, String address) {
		this.fragment = fragment;
		this.address = address;
	}

	@Override
	public void run() {
		try {
			Random random = new Random();
			// Example: nextInt returns 123456789, which gives 23456789 + 1 = 23456790 as the salt
			// text.
			String salt = Integer.toString((Math.abs(random.nextInt()) % 100000000) + 1);
			// The signature covers the raw address, while the URL carries it UTF-8 encoded.
			String sign = SignUtil.sign(this.address + salt + "YOUR_SIGN_SECRET");
			
			String httpUrl = "http://203.0.113.10:8800/service1.svc/GetDeviceListByAddress?d_address="
					+ URLEncoder.encode(this.address, "UTF-8") + "&salt=" + salt +"&sign=" + sign;
			String result = HttpUtil.httpGet(httpUrl);

			JSONObject jsonObject = new JSONObject(result);

			JSONArray fieldArray = jsonObject
					.getJSONArray("GetDeviceListByAddressResult");

			// Only the name, number, type and both address fields are read for each entry.
			for (int i = 0; i < fieldArray.length(); i++) {
				JSONObject objectResult = fieldArray.getJSONObject(i);

				DeviceInfo info = new DeviceInfo();
				info.deviceName = objectResult.getString("d_Name");
				info.deviceNum = objectResult.getString("d_Num");
				info.deviceType = objectResult.getString("d_Type");
				info.deviceAddress = objectResult.getString("d_Address");
				info.deviceAdd = objectResult.getString("d_Add");
				fragment.deviceList.add(info);
			}
			// The list is not cleared here, so entries already in fragment.deviceList count toward
			// the size; for message 2 the handler takes entry 0.
			if (fragment.deviceList.size() <= 0) {
				// 地址下无设备
				fragment.handler.sendEmptyMessage(-1);
			} else if (fragment.deviceList.size() == 1) {
				// 地址下只有一个设备
				fragment.handler.sendEmptyMessage(2);
			} else {
				// 地址下有多个设备
				fragment.handler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			fragment.handler.sendEmptyMessage(-8);
		}
	}
}
