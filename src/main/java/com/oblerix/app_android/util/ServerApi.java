/*
 * Copies backend data into the local DeviceDatabase and the app preferences. Each sync method
 * builds a GET URL, fetches JSON through HttpUtil.httpGet, parses the named result array and
 * writes the rows. setContext must be called first, because every method reads preferences and
 * reaches the database through the static appContext. Each method returns 0 on success and -8 if
 * any step throws; nothing written before the failure is undone here.
 */
package com.oblerix.app_android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.oblerix.app_android.App;
import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.model.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerApi
{

    private static Context appContext = null;

    /**
     * Replaces the locally stored messages of types 1 and 3 with the server's list. The delete is
     * issued before the request and is not undone here if a later step fails.
     */
    public static int syncUserMessages()
    {
        int result = 0;
        String urlStr;
        try
        {

            // The types are quoted in the where clause, so it matches the text values '1' and '3'
            // in messageType.
            DeviceDatabase.getInstance(appContext).delete("UserMessageInfo",
                    "messageType = " + "'" + "1" + "'" + " or messageType = " + "'" + "3"
                            + "'");

            String userName = AppUtils.getStringPref(appContext, "userLoginName");

            userName = new String(userName.getBytes("UTF-8"), "UTF-8");

            String versionName = AppUtils.getVersionName(appContext.getApplicationContext());

            String stateString = "1";
            String vTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

            // Query values are concatenated without URL encoding, apart from HttpUtil turning
            // spaces into %20; the space inside vTime is sent that way. vTime is the local time to
            // the second, and the mac parameter carries the app's version name.
            urlStr = "http://203.0.113.10:8800/service1.svc/GetPushMessage2?" + "UserLoginName=" + userName + "&state="
                    + stateString + "&vTime=" + vTime + "&mac=" + versionName;
            // A non-200 reply comes back as a short phrase such as "Not Found". That phrase fails
            // JSON parsing, so the method returns -8.
            String jsonStr = HttpUtil.httpGet(urlStr);

            JSONObject jsonObject = new JSONObject(jsonStr);

            JSONArray jsonArray = jsonObject.getJSONArray("GetPushMessage2Result");

            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject item = jsonArray.getJSONObject(i);

                MessageInfo messageInfo = new MessageInfo();
                messageInfo.meterNum = item.getString("pm_dNum");
                // pm_id arrives as a string and is parsed to an int. A non-numeric value throws
                // and ends the sync with -8, leaving the messages already inserted in place.
                messageInfo.id = Integer.parseInt(item.getString("pm_id"));
                messageInfo.userLoginName = item.getString("pm_UserloginName");
                messageInfo.time = item.getString("pm_time");
                messageInfo.messageType = item.getString("pm_type");
                messageInfo.content = item.getString("pm_Content");
                // Every fetched message is stored with state 0, whatever the server reports.
                messageInfo.messageState = 0;
                messageInfo.urlString = item.getString("pm_url");
                messageInfo.doSomething = item.getString("pm_doSomething");
                messageInfo.reserve = item.getString("pm_reserve");
                messageInfo.describe = item.getString("pm_describe");
                messageInfo.head = item.getString("pm_head");
                messageInfo.title = item.getString("pm_sender");
                messageInfo.vTime = item.getString("pm_vTime");

                DeviceDatabase.getInstance(appContext).insertRecord("UserMessageInfo", null, messageInfo);

            }
        }
        catch (Exception e)
        {
            result = -8;
        }

        return result;
    }

    /**
     * Fetches one system parameter by name and saves its s_content in preferences under the same
     * key.
     */
    public static int syncSysParam(String key)
    {
        int result = 0;
        String urlStr;

        try
        {
            // key is appended without encoding; HttpUtil escapes only its spaces.
            urlStr = "http://203.0.113.10:8800/service1.svc/GetSysParam?s_name=" + key + "&mac=";
            String jsonStr = HttpUtil.httpGet(urlStr);

            String value = "";
            JSONObject jsonObject = new JSONObject(jsonStr);

            JSONArray jsonArray = jsonObject.getJSONArray("GetSysParamResult");
            // When the result array is empty, the whole response text becomes the stored value.
            // For example, the saved value would be the literal {"GetSysParamResult":[]}.
            if (jsonArray.length() > 0)
            {
                JSONObject item = jsonArray.getJSONObject(0);
                value = item.getString("s_content");
            }
            else
            {
                value = jsonStr;
            }

            AppUtils.saveStringPref(appContext, key, value);

        }
        catch (Exception e)
        {
            result = -8;
        }

        return result;
    }

    public static void setContext(Context context)
    {
        appContext = context;
    }

    /**
     * Downloads the devices bound to the stored user. For each one it writes a DeviceInfo row, a
     * MeterPriceInfo row and six DeviceFilterInfo rows.
     */
    public static int syncBoundDevices()
    {
        String urlStr;

        int result = 0;
        try
        {

            String userLoginName = AppUtils.getStringPref(appContext, "userLoginName");

            // An empty stored login is sent as noUserLogin.
            if (userLoginName.equals(""))
            {
                userLoginName = "noUserLogin";
            }
            else
            {
                userLoginName = new String(userLoginName.getBytes("UTF-8"), "UTF-8");
            }

            urlStr = "http://203.0.113.10:8800/service1.svc/GetBoundDeviceList?userLoginName=" + userLoginName + "&mac="
                    + "";

            // Logs the full request URL, including the user name, at error level under the tag
            // that FileLogger also uses.
            Log.e("com.oblerix.msg", urlStr);
            String jsonStr = HttpUtil.httpGet(urlStr);

            // 解析JSON 同步表:
            // DeviceInfo
            // MeterPriceInfo
            // DeviceFilterInfo

            JSONObject jsonObject = new JSONObject(jsonStr);

            // As in the other calls, the array key is the service method name followed by Result.
            JSONArray jsonArray = jsonObject.getJSONArray("GetBoundDeviceListResult");

            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject item = jsonArray.getJSONObject(i);

                // getString, getDouble and getInt throw JSONException when a key is missing or a
                // value cannot be converted; getDouble and getInt accept numeric strings. Any such
                // failure ends the loop with -8, and the devices already written stay stored.
                DeviceInfo deviceInfo = new DeviceInfo();
                // 从服务器获取查询到的 通用参数部分的数据，并赋值给deviceInfo
                deviceInfo.deviceNum = item.getString("d_Num");
                deviceInfo.deviceCode = item.getString("d_Code");
                deviceInfo.deviceUuid = item.getString("d_UUID");

                deviceInfo.deviceName = item.getString("d_Name");
                deviceInfo.meterPassword = item.getString("d_PWD");
                deviceInfo.statusDesc = item.getString("d_StateString");

                deviceInfo.deviceType = item.getString("d_Type");
                deviceInfo.deviceAddress = item.getString("d_Address");

                deviceInfo.deviceAdd = item.getString("d_Add");
                deviceInfo.deviceCreationDate = item.getString("d_CreationDate");
                deviceInfo.deviceRegisterDate = item.getString("d_RegisterDate");
                deviceInfo.deviceSynchDate = item.getString("d_SynchDate");

                deviceInfo.volume = item.getDouble("d_TotalMeasur");
                deviceInfo.balanceFee = item.getDouble("d_BalanceFee");
                deviceInfo.price = item.getDouble("d_CurrPrice");

                deviceInfo.deviceVersion = item.getString("d_Version");
                deviceInfo.deviceFactory = item.getString("d_Factory");
                deviceInfo.deviceModel = item.getString("d_Model");
                deviceInfo.balanceSnapshot = item.getString("A_reserve");

                deviceInfo.deviceUserNum = item.getInt("d_UserID");
                deviceInfo.optId = item.getInt("d_OPTID");
                deviceInfo.errorCode = item.getInt("d_ErrCode");

                deviceInfo.deviceLowLimit = item.getDouble("dp_lowLimit");
                deviceInfo.deviceOverDraft = item.getDouble("dp_overDraftLimit");
                deviceInfo.deviceOverFLimit = item.getInt("dp_OverFLimit");

                deviceInfo.valveState = item.getInt("d_VLVState");
                deviceInfo.battery = item.getDouble("d_BatterV");
                deviceInfo.enableOnlinePay = item.getInt("EnableOnlinePay");

                // DeviceInfo is written before the price fields are filled. The same object is
                // then completed with the p_Price1 to p_Price4 and p_Ladder1 to p_Ladder3 values
                // and passed to the MeterPriceInfo insert.
                DeviceDatabase.getInstance(appContext).insertRecord("DeviceInfo", deviceInfo, null);

                // 从服务器获取查询到的 价格参数部分的数据，并赋值给deviceInfo
                deviceInfo.priceInfo.price1 = item.getDouble("p_Price1");
                deviceInfo.priceInfo.price2 = item.getDouble("p_Price2");
                deviceInfo.priceInfo.price3 = item.getDouble("p_Price3");
                deviceInfo.priceInfo.price4 = item.getDouble("p_Price4");
                deviceInfo.priceInfo.jt1 = item.getDouble("p_Ladder1");
                deviceInfo.priceInfo.jt2 = item.getDouble("p_Ladder2");
                deviceInfo.priceInfo.jt3 = item.getDouble("p_Ladder3");

                // 根据获取到的deviceInfo,插入表MeterPriceInfo
                DeviceDatabase.getInstance(appContext).insertRecord("MeterPriceInfo", deviceInfo, null);

                // 同步滤芯信息 --------------------------------------------
                // 替换表DeviceFilterInfo中滤芯1的记录
                ContentValues initialValues01 = new ContentValues();
                // Filter slots 0 to 5 take their flow and time from deviceInfo.filter1 to filter6.
                // Each slot is replaced by a delete followed by an insert keyed on deviceNum and
                // id, so repeated syncs keep one row per slot.
                initialValues01.put("deviceNum", deviceInfo.deviceNum);
                initialValues01.put("id", 0);
                initialValues01.put("filterFlow", deviceInfo.filter1.filterFlow);
                initialValues01.put("filterTime", deviceInfo.filter1.filterTime);
                // sqlEscapeString wraps the device number in quotes and doubles any single quote
                // inside it, so O'1 becomes 'O''1'.
                DeviceDatabase.getInstance(appContext).delete("DeviceFilterInfo",
                        "deviceNum = " + DatabaseUtils.sqlEscapeString(deviceInfo.deviceNum) + " and id = 0");

                DeviceDatabase.getInstance(appContext).insert("DeviceFilterInfo", initialValues01);

                // 替换表DeviceFilterInfo中滤芯2的记录
                ContentValues initialValues02 = new ContentValues();
                initialValues02.put("deviceNum", deviceInfo.deviceNum);
                initialValues02.put("id", 1);
                initialValues02.put("filterFlow", deviceInfo.filter2.filterFlow);
                initialValues02.put("filterTime", deviceInfo.filter2.filterTime);
                DeviceDatabase.getInstance(appContext).delete("DeviceFilterInfo",
                        "deviceNum = " + DatabaseUtils.sqlEscapeString(deviceInfo.deviceNum) + " and id = 1");

                DeviceDatabase.getInstance(appContext).insert("DeviceFilterInfo", initialValues02);

                // 替换表DeviceFilterInfo中滤芯3的记录
                ContentValues initialValues03 = new ContentValues();
                initialValues03.put("deviceNum", deviceInfo.deviceNum);
                initialValues03.put("id", 2);
                initialValues03.put("filterFlow", deviceInfo.filter3.filterFlow);
                initialValues03.put("filterTime", deviceInfo.filter3.filterTime);
                DeviceDatabase.getInstance(appContext).delete("DeviceFilterInfo",
                        "deviceNum = " + DatabaseUtils.sqlEscapeString(deviceInfo.deviceNum) + " and id = 2");

                DeviceDatabase.getInstance(appContext).insert("DeviceFilterInfo", initialValues03);

                // 替换表DeviceFilterInfo中滤芯4的记录
                ContentValues initialValues04 = new ContentValues();
                initialValues04.put("deviceNum", deviceInfo.deviceNum);
                initialValues04.put("id", 3);
                initialValues04.put("filterFlow", deviceInfo.filter4.filterFlow);
                initialValues04.put("filterTime", deviceInfo.filter4.filterTime);
                DeviceDatabase.getInstance(appContext).delete("DeviceFilterInfo",
                        "deviceNum = " + DatabaseUtils.sqlEscapeString(deviceInfo.deviceNum) + " and id = 3");

                DeviceDatabase.getInstance(appContext).insert("DeviceFilterInfo", initialValues04);

                // 替换表DeviceFilterInfo中滤芯5的记录
                ContentValues initialValues05 = new ContentValues();
                initialValues05.put("deviceNum", deviceInfo.deviceNum);
                initialValues05.put("id", 4);
                initialValues05.put("filterFlow", deviceInfo.filter5.filterFlow);
                initialValues05.put("filterTime", deviceInfo.filter5.filterTime);
                DeviceDatabase.getInstance(appContext).delete("DeviceFilterInfo",
                        "deviceNum = " + DatabaseUtils.sqlEscapeString(deviceInfo.deviceNum) + " and id = 4");

                DeviceDatabase.getInstance(appContext).insert("DeviceFilterInfo", initialValues05);

                // 替换表DeviceFilterInfo中滤芯6的记录
                ContentValues initialValues06 = new ContentValues();
                initialValues06.put("deviceNum", deviceInfo.deviceNum);
                initialValues06.put("id", 5);
                initialValues06.put("filterFlow", deviceInfo.filter6.filterFlow);
                initialValues06.put("filterTime", deviceInfo.filter6.filterTime);
                DeviceDatabase.getInstance(appContext).delete("DeviceFilterInfo",
                        "deviceNum = " + DatabaseUtils.sqlEscapeString(deviceInfo.deviceNum) + " and id = 5");

                DeviceDatabase.getInstance(appContext).insert("DeviceFilterInfo", initialValues06);

            }

        }
        catch (Exception e)
        {
            result = -8;
        }

        return result;
    }

    /**
     * Registers the push token from App.getDeviceToken for the stored user, with DeviceType=2.
     * result starts at -8 and becomes 0 only after the request returns.
     */
    public static int registerDeviceToken()
    {
        String urlStr;

        int result = -8;
        try
        {
            String userName = AppUtils.getStringPref(appContext, "userLoginName");
            userName = new String(userName.getBytes("UTF-8"), "UTF-8");

            urlStr = "http://203.0.113.10:8800/service1.svc/DeviceToken?" + "DeviceToken=" + App.getDeviceToken() + "&UserName="
                    + userName + "&DeviceType=2&mac=";
            // The reply is ignored. Because httpGet returns a phrase rather than throwing for a
            // non-200 status, any reply that arrives counts as success.
            HttpUtil.httpGet(urlStr);

            result = 0;

        }
        catch (Exception e)
        {
        }
        return result;
    }
}
