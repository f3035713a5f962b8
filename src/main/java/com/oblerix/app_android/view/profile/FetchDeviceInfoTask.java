package com.oblerix.app_android.view.profile;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import org.json.JSONObject;

import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.model.DeviceDetail;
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
			Thread.sleep(100 * 6);

			String userLoginName = AppUtils.getStringPref(fragment.activity,
					"userLoginName");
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

			if (retV == -1) {
				fragment.handler.sendEmptyMessage(1);
			} else if (retV == -2) {
				fragment.handler.sendEmptyMessage(-2);
			} else if (retV == -8) {
				fragment.handler.sendEmptyMessage(-8);
			} else {
				String d_Name = objectResult.getString("d_Name");
				if (d_Name.equals("")) {
					fragment.handler.sendEmptyMessage(-2);
				} else {
					DeviceDetail device = new DeviceDetail();
					device.deviceNum = fragment.deviceNumber;
					device.code = objectResult.getString("d_Code");
					device.uuid = objectResult.getString("d_UUID");
					device.name = objectResult.getString("d_Name");
					device.password = objectResult.getString("d_PWD");
					device.stateString = objectResult.getString("d_StateString");
					device.type = objectResult.getString("d_Type");
					device.address = objectResult.getString("d_Address");
					device.addInfo = objectResult.getString("d_Add");
					device.creationDate = objectResult.getString("d_CreationDate");
					device.registerDate = objectResult.getString("d_RegisterDate");
					device.synchDate = objectResult.getString("d_SynchDate");
					device.totalMeasure = objectResult.getDouble("d_TotalMeasur");
					device.balanceFee = objectResult.getDouble("d_BalanceFee");
					device.currentPrice = objectResult.getDouble("d_CurrPrice");
					device.version = objectResult.getString("d_Version");
					device.factory = objectResult.getString("d_Factory");
					device.model = objectResult.getString("d_Model");
					device.reserve = objectResult.getString("A_reserve");
					device.userId = objectResult.getInt("d_UserID");
					device.optId = objectResult.getInt("d_OPTID");
					device.errCode = objectResult.getInt("d_ErrCode");
					device.lowLimit = objectResult.getDouble("dp_lowLimit");
					device.overdraftLimit = objectResult.getDouble("dp_overDraftLimit");
					device.overFLimit = objectResult.getInt("dp_OverFLimit");
					device.valveState = objectResult.getInt("d_VLVState");
					device.batteryVoltage = objectResult.getDouble("d_BatterV");
					device.enableOnlinePay = objectResult.getInt("EnableOnlinePay");

					// device number as an escaped SQL literal for the where clauses
					String quotedNumber = DatabaseUtils.sqlEscapeString(String
							.valueOf(fragment.deviceNumber));

					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceInfo",
							"deviceNum = " + quotedNumber);
					DeviceDatabase.getInstance(fragment.activity).insertDevice(
							"DeviceInfo", device, null);

					// 价格表
					device.priceInfo.price1 = objectResult.getDouble("p_Price1");
					device.priceInfo.price2 = objectResult.getDouble("p_Price2");
					device.priceInfo.price3 = objectResult.getDouble("p_Price3");
					device.priceInfo.price4 = objectResult.getDouble("p_Price4");
					device.priceInfo.ladder1 = objectResult.getDouble("p_Ladder1");
					device.priceInfo.ladder2 = objectResult.getDouble("p_Ladder2");
					device.priceInfo.ladder3 = objectResult.getDouble("p_Ladder3");
					DeviceDatabase.getInstance(fragment.activity).delete(
							"MeterPriceInfo",
							"deviceNum = " + quotedNumber);
					DeviceDatabase.getInstance(fragment.activity).insertDevice(
							"MeterPriceInfo", device, null);

					// 滤芯信息
					ContentValues values = new ContentValues();
					values.put("deviceNum", device.deviceNum);
					values.put("id", 0);
					values.put("filterFlow", device.filter0.flow);
					values.put("filterTime", device.filter0.time);
					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceFilterInfo",
							"deviceNum = " + quotedNumber + " and "
									+ "id = " + 0);
					DeviceDatabase.getInstance(fragment.activity).insertValues(
							"DeviceFilterInfo", values);

					values = new ContentValues();
					values.put("deviceNum", device.deviceNum);
					values.put("id", 1);
					values.put("filterFlow", device.filter1.flow);
					values.put("filterTime", device.filter1.time);
					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceFilterInfo",
							"deviceNum = " + quotedNumber + " and "
									+ "id = " + 1);
					DeviceDatabase.getInstance(fragment.activity).insertValues(
							"DeviceFilterInfo", values);

					values = new ContentValues();
					values.put("deviceNum", device.deviceNum);
					values.put("id", 2);
					values.put("filterFlow", device.filter2.flow);
					values.put("filterTime", device.filter2.time);
					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceFilterInfo",
							"deviceNum = " + quotedNumber + " and "
									+ "id = " + 2);
					DeviceDatabase.getInstance(fragment.activity).insertValues(
							"DeviceFilterInfo", values);

					values = new ContentValues();
					values.put("deviceNum", device.deviceNum);
					values.put("id", 3);
					values.put("filterFlow", device.filter3.flow);
					values.put("filterTime", device.filter3.time);
					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceFilterInfo",
							"deviceNum = " + quotedNumber + " and "
									+ "id = " + 3);
					DeviceDatabase.getInstance(fragment.activity).insertValues(
							"DeviceFilterInfo", values);

					values = new ContentValues();
					values.put("deviceNum", device.deviceNum);
					values.put("id", 4);
					values.put("filterFlow", device.filter4.flow);
					values.put("filterTime", device.filter4.time);
					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceFilterInfo",
							"deviceNum = " + quotedNumber + " and "
									+ "id = " + 4);
					DeviceDatabase.getInstance(fragment.activity).insertValues(
							"DeviceFilterInfo", values);

					values = new ContentValues();
					values.put("deviceNum", device.deviceNum);
					values.put("id", 5);
					values.put("filterFlow", device.filter5.flow);
					values.put("filterTime", device.filter5.time);
					DeviceDatabase.getInstance(fragment.activity).delete(
							"DeviceFilterInfo",
							"deviceNum = " + quotedNumber + " and "
									+ "id = " + 5);
					DeviceDatabase.getInstance(fragment.activity).insertValues(
							"DeviceFilterInfo", values);

					fragment.checkDevice(fragment.deviceNumber,userLoginName);

					DeviceDatabase
							.getInstance(fragment.activity)
							.delete("DeviceCzCodeInfo",
									"deviceNum = " + quotedNumber);
					DeviceDatabase.getInstance(fragment.activity).insertDevice(
							"DeviceCzCodeInfo", device, null);

					fragment.handler.sendEmptyMessage(0);
				}
			}
		} catch (Exception e) {
			fragment.handler.sendEmptyMessage(-8);
		}
	}
}
