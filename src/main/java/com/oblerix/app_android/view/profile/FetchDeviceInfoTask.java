/*
 * Background job that waits 600 ms, fetches the record for fragment.deviceNumber from the device
 * service and caches it before reporting to fragment.handler. It follows the same steps as
 * FetchDeviceBasicTask, with two differences. First, a retV of -1 is sent as 1, which makes
 * ManualAddHandler call fragment.startSearch instead of showing an error. Second, six
 * DeviceFilterInfo rows, ids 0 to 5, are rewritten between the price table and checkDevice.
 * Success sends 0, an empty d_Name or retV -2 sends -2, and retV -8 or any exception sends -8.
 */
package com.oblerix.app_android.view.profile;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import org.json.JSONObject;

import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;

class FetchDeviceInfoTask implements Runnable {

	final ManualAddDeviceFragment fragment;

	FetchDeviceInfoTask(ManualAddDeviceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {

		try {
			// 100 * 6 is a 600 ms pause on this worker thread before the request; an interrupt
			// during the pause throws and is reported as -8.
			Thread.sleep(100 * 6);

			String userLoginName = AppUtils.getStringPref(fragment.activity,
					"userLoginName");
			// An empty stored login name becomes "no user" before it is passed to checkDevice.
			if (userLoginName.equals("")) {
				userLoginName = "no user";
			}

			String httpUrl = "http://203.0.113.10:8800/service1.svc/GetDeviceInfo?dNum="
					+ fragment.deviceNumber;
			String result = HttpUtil.httpGet(httpUrl);

			JSONObject jsonObject = new JSONObject(result);

			JSONObject objectResult = jsonObject
					.getJSONObject("GetDeviceInfoResult");
			int retV = objectResult.getInt("retV");

			// Unlike FetchDeviceBasicTask, -1 is not an error here: message 1 makes
			// ManualAddHandler call fragment.startSearch with the same device number.
			if (retV == -1) {
				fragment.handler.sendEmptyMessage(1);
			} else if (retV == -2) {
				fragment.handler.sendEmptyMessage(-2);
			} else if (retV == -8) {
				fragment.handler.sendEmptyMessage(-8);
			} else {
				String d_Name = objectResult.getString("d_Name");
				// An empty name is reported the same way as retV -2, even though retV passed.
				if (d_Name.equals("")) {
					fragment.handler.sendEmptyMessage(-2);
				} else {
					// Every getter below throws on a missing key or a value it cannot coerce, so
					// the job ends in the catch with -8; for example, d_TotalMeasur must parse as
					// a double.
					DeviceInfo device = new DeviceInfo();
					device.deviceNum = fragment.deviceNumber;
					device.deviceCode = objectResult.getString("d_Code");
					device.deviceUuid = objectResult.getString("d_UUID");
					device.deviceName = objectResult.getString("d_Name");
					device.meterPassword = objectResult.getString("d_PWD");
					device.statusDesc = objectResult.getString("d_StateString");
					device.deviceType = objectResult.getString("d_Type");
					device.deviceAddress = objectResult.getString("d_Address");
					device.deviceAdd = objectResult.getString("d_Add");
					device.deviceCreationDate = objectResult.getString("d_CreationDate");
					device.deviceRegisterDate = objectResult.getString("d_RegisterDate");
					device.deviceSynchDate = objectResult.getString("d_SynchDate");
					device.volume = objectResult.getDouble("d_TotalMeasur");
					device.balanceFee = objectResult.getDouble("d_BalanceFee");
					device.price = objectResult.getDouble("d_CurrPrice");
					device.deviceVersion = objectResult.getString("d_Version");
					device.deviceFactory = objectResult.getString("d_Factory");
					device.deviceModel = objectResult.getString("d_Model");
					device.balanceSnapshot = objectResult.getString("A_reserve");
					device.deviceUserNum = objectResult.getInt("d_UserID");
					device.optId = objectResult.getInt("d_OPTID");
					device.errorCode = objectResult.getInt("d_ErrCode");
					device.deviceLowLimit = objectResult.getDouble("dp_lowLimit");
					device.deviceOverDraft = objectResult.getDouble("dp_overDraftLimit");
					device.deviceOverFLimit = objectResult.getInt("dp_OverFLimit");
					device.valveState = objectResult.getInt("d_VLVState");
					device.battery = objectResult.getDouble("d_BatterV");
					device.enableOnlinePay = objectResult.getInt("EnableOnlinePay");

					// device number as an escaped SQL literal for the where clauses
					String quotedNumber = DatabaseUtils.sqlEscapeString(String
							.valueOf(fragment.deviceNumber));

					// Delete-then-insert keyed on the escaped number replaces any earlier
					// DeviceInfo rows for this device.
					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceInfo",
							"deviceNum = " + quotedNumber);
					DeviceDatabase.getInstance(fragment.activity).insertRecord(
							"DeviceInfo", device, null);

					// 价格表
					device.priceInfo.price1 = objectResult.getDouble("p_Price1");
					device.priceInfo.price2 = objectResult.getDouble("p_Price2");
					device.priceInfo.price3 = objectResult.getDouble("p_Price3");
					device.priceInfo.price4 = objectResult.getDouble("p_Price4");
					device.priceInfo.jt1 = objectResult.getDouble("p_Ladder1");
					device.priceInfo.jt2 = objectResult.getDouble("p_Ladder2");
					device.priceInfo.jt3 = objectResult.getDouble("p_Ladder3");
					// The price and ladder values are set on the object after the DeviceInfo
					// insert and are written with it to MeterPriceInfo.
					DeviceDatabase.getInstance(fragment.activity).delete(
							"MeterPriceInfo",
							"deviceNum = " + quotedNumber);
					DeviceDatabase.getInstance(fragment.activity).insertRecord(
							"MeterPriceInfo", device, null);

					// 滤芯信息
					ContentValues values = new ContentValues();
					// Filter rows are built as ContentValues, not through insertRecord. filterFlow
					// and filterTime are read from device.filter1 to filter6, which nothing in
					// this method fills from the response.
					values.put("deviceNum", device.deviceNum);
					values.put("id", 0);
					values.put("filterFlow", device.filter1.filterFlow);
					values.put("filterTime", device.filter1.filterTime);
					// Each delete matches both deviceNum and id, so only the slot being rewritten
					// is removed; slot 0 builds the clause deviceNum = <quoted number> and id = 0.
					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceFilterInfo",
							"deviceNum = " + quotedNumber + " and "
									+ "id = " + 0);
					DeviceDatabase.getInstance(fragment.activity).insert(
							"DeviceFilterInfo", values);

					// Slots 1 to 5 repeat the same pattern, with slot id n taking the values of
					// filter n+1.
					values = new ContentValues();
					values.put("deviceNum", device.deviceNum);
					values.put("id", 1);
					values.put("filterFlow", device.filter2.filterFlow);
					values.put("filterTime", device.filter2.filterTime);
					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceFilterInfo",
							"deviceNum = " + quotedNumber + " and "
									+ "id = " + 1);
					DeviceDatabase.getInstance(fragment.activity).insert(
							"DeviceFilterInfo", values);

					values = new ContentValues();
					values.put("deviceNum", device.deviceNum);
					values.put("id", 2);
					values.put("filterFlow", device.filter3.filterFlow);
					values.put("filterTime", device.filter3.filterTime);
					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceFilterInfo",
							"deviceNum = " + quotedNumber + " and "
									+ "id = " + 2);
					DeviceDatabase.getInstance(fragment.activity).insert(
							"DeviceFilterInfo", values);

					values = new ContentValues();
					values.put("deviceNum", device.deviceNum);
					values.put("id", 3);
					values.put("filterFlow", device.filter4.filterFlow);
					values.put("filterTime", device.filter4.filterTime);
					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceFilterInfo",
							"deviceNum = " + quotedNumber + " and "
									+ "id = " + 3);
					DeviceDatabase.getInstance(fragment.activity).insert(
							"DeviceFilterInfo", values);

					values = new ContentValues();
					values.put("deviceNum", device.deviceNum);
					values.put("id", 4);
					values.put("filterFlow", device.filter5.filterFlow);
					values.put("filterTime", device.filter5.filterTime);
					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceFilterInfo",
							"deviceNum = " + quotedNumber + " and "
									+ "id = " + 4);
					DeviceDatabase.getInstance(fragment.activity).insert(
							"DeviceFilterInfo", values);

					values = new ContentValues();
					values.put("deviceNum", device.deviceNum);
					values.put("id", 5);
					values.put("filterFlow", device.filter6.filterFlow);
					values.put("filterTime", device.filter6.filterTime);
					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceFilterInfo",
							"deviceNum = " + quotedNumber + " and "
									+ "id = " + 5);
					DeviceDatabase.getInstance(fragment.activity).insert(
							"DeviceFilterInfo", values);

					// checkDevice runs after all filter slots are written and before
					// DeviceCzCodeInfo is replaced.
					fragment.checkDevice(fragment.deviceNumber,userLoginName);

					// DeviceCzCodeInfo is replaced the same delete-then-insert way, keyed on the
					// escaped number only.
					DeviceDatabase
							.getInstance(fragment.activity)
							.delete("DeviceCzCodeInfo",
									"deviceNum = " + quotedNumber);
					DeviceDatabase.getInstance(fragment.activity).insertRecord(
							"DeviceCzCodeInfo", device, null);

					// 0 follows all table writes, and the handler then points MyDeviceFragment at
					// the last DeviceInfo row.
					fragment.handler.sendEmptyMessage(0);
				}
			}
		} catch (Exception e) {
			// Interrupt, network, JSON and database failures all collapse into -8, and writes made
			// earlier in the job are not undone here.
			fragment.handler.sendEmptyMessage(-8);
		}
	}
}
