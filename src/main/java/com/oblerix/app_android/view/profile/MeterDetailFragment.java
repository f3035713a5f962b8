/*
 * Shows one meter's stored readings, lets the user open or close its valve over Bluetooth LE,
 * deletes the device, and posts readings and payments to a web service. A valve tap goes from
 * onClick(View) to toggleValve, which queues a valve message in the local message table, starts a
 * repeating timer task and a 60-second LE scan. parseNrf52Packet checks a signed text packet and
 * splits it into the raw string fields, which updateDeviceInfo then scales into deviceInfo, saves
 * as a record and the DeviceInfo row, and hands to a sync thread. The raw fields, refreshing,
 * pendingSwitch and meterMode are shared between these steps and the helper tasks built with this
 * fragment. onCreate must run before the rest, since it sets mainActivity and bleManager, and
 * setDeviceInfo must be called before onCreateView.
 */
package com.oblerix.app_android.view.profile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.model.DeviceRecodeInfo;
import com.oblerix.app_android.model.MessageInfo;
import com.oblerix.app_android.ble.OnGattDisconnectedListener;
import com.oblerix.app_android.ble.OnCharacteristicChangedListener;
import com.oblerix.app_android.ble.BleManager;
import com.oblerix.app_android.ble.OnCharacteristicReadWriteListener;
import com.oblerix.app_android.ble.OnServicesDiscoveredListener;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.db.DeviceDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeterDetailFragment extends BaseFragment implements DialogInterface.OnClickListener, View.OnClickListener
{
	/**
	 * Single shared fragment, created on the first getInstance call and then reused, so rootView,
	 * deviceRecords and every other field carry over between showings.
	 */
	private static MeterDetailFragment instance = null;
    
    private View rootView;
    
    private TextView nameText;
    private TextView deviceNumText;
    private TextView typeText;
    private TextView switchStateText;
    private TextView volumeText;
    private TextView balanceText;
    private TextView priceText;
    private TextView batteryText;
    private TextView totalFeeText;
    private TextView statusText;
    
    private ImageView switchImage;
    private RelativeLayout deleteLayout;
    private ImageView waitingImage;
    private Button callButton;
    
    private RelativeLayout backLayout;
    
    private TextView changeLabel1;
    private TextView changeLabel2;
    private TextView changeLabel3;
    private TextView changeLabel4;
    private TextView switchLabel;
   
    
	/**
	 * Returns the shared fragment, creating it only when none exists yet.
	 */
	public static MeterDetailFragment getInstance() 
	{
		if (instance == null) 
		{
			instance = new MeterDetailFragment();
		}
		return instance;	        
	}
	
	/**
	 * Runs three GET requests in order: create the order, fetch pay parameters, then pay with
	 * coins. Each result string starts with a two-character status code, "00" meaning success, and
	 * any payload starts at index 3, after one more character. Returns the user-facing message for
	 * the first step that fails, or the success text with the fee; any exception in any step gives
	 * guangai_msg02 instead. It returns only after all the responses it needs have arrived.
	 */
	String rechargeByCoin(String coinFee)
	{
		String rechargeResult = "";
		String orderUrl;
		
		try
		{
			// Salt for the sign: for example nextInt() of -250000007 gives abs 250000007, mod
			// 100000000 gives 50000007, plus one gives 50000008.
			Random rand = new Random();  
			int randValue = Math.abs(rand.nextInt());			
			int randNum = randValue % 100000000 + 1; 
			String saltStr = Integer.toString(randNum);	
			
			String userLoginName = AppUtils.getStringPref(mainActivity.getApplicationContext(), "userLoginName");
			// The same salt string goes into the URL as salt, next to the sign built from it.
			String mySign = SignUtil.sign(userLoginName + saltStr + "SIGN_KEY_PLACEHOLDER");
			
			//创建订单
			JSONArray jsonArray = new JSONArray();
			// One-item goods list whose id and count match O_GoodsM_ID and O_GoodsCount in the
			// URL; it is URL-encoded because the JSON text holds braces and quotes.
			JSONObject jsonObjectChild = new JSONObject();
			jsonObjectChild.put("gm_id", "188");
			jsonObjectChild.put("count", "1");		
			jsonArray.put(jsonObjectChild);
			
			orderUrl = "http://203.0.113.10:8800/service1.svc/CreateGoodsOrder?" +
				   "O_BuyerID=" + userLoginName +"&O_DNum=" + deviceInfo.deviceNum + "&O_SellerID=88888888&O_Fee=" + coinFee + "&O_GoodsM_ID=188" + "&O_GoodsCount=1" + 
				   "&O_Type=3&O_use_coupon=0&O_use_bean=0&O_discount=1" +
				   "&goodsJsonArray=" + URLEncoder.encode(jsonArray.toString(), "UTF-8") +
				   "&O_AddressID=0&O_buyerMessage=&O_ExpressType=&salt=" + saltStr + "&sign=" + mySign;
			
			String orderResponse = HttpUtil.httpGet(orderUrl); 
			JSONObject orderJson = new JSONObject(orderResponse);
			String orderRetStr = orderJson.getString("CreateGoodsOrderResult"); 
			
			// An empty result or any status other than "00" stops here with guangai_msg01, before
			// the order number is read.
			if (orderRetStr.equals("") || !orderRetStr.substring(0, 2).equals("00"))
			{	
				rechargeResult = mainActivity.getApplicationContext().getString(R.string.guangai_msg01);
				return rechargeResult;
			}
			
			//生成支付参数
			String orderNum = orderRetStr.substring(3);
			
			// No order number gives an empty message rather than an error text.
			if (orderNum.equals(""))  
			{
				rechargeResult = "";
				return rechargeResult;
			}
			
			String paySignUrl = "http://203.0.113.10:8800/service1.svc/CreatePaySign?" +
					"O_Num=" + orderNum + "&Pay_Type=3&mac=";
			
			String paySignResponse = HttpUtil.httpGet(paySignUrl); 
			JSONObject paySignJson = new JSONObject(paySignResponse);
			String payRetStr = paySignJson.getString("CreatePaySignResult"); 
			// An empty pay-sign result is reported with the same text as the unknown-code case
			// below.
			if (payRetStr.equals(""))  //支付失败
			{
				rechargeResult = mainActivity.getApplicationContext().getString(R.string.pay_error_08);
				return rechargeResult;
			}
			else if (payRetStr.substring(0, 2).equals("00"))
			{
				// The pay parameters are a JSON object after the status code; their fields are
				// copied unchanged into the CoinCZ query below.
				JSONObject payParams = new JSONObject(payRetStr.substring(3));
				
				payParams.getString("appid");
				String partnerid = payParams.getString("partnerid");
				String noncestr = payParams.getString("noncestr");
				String paySignO_Num = payParams.getString("O_Num");
				String paySignO_Fee = payParams.getString("O_Fee");
				
				String coinPayUrl = "http://203.0.113.10:8800/service1.svc/CoinCZ?" +
						"payPWD=" +	"&O_Num=" + paySignO_Num + "&O_Fee=" + paySignO_Fee + 
						"&body=" + payParams.getString("body") + "&serviceUrl=" + payParams.getString("service") + 
						"&notify_url=" + payParams.getString("notify_url") + "&trade_type=" + payParams.getString("trade_type") + 
						"&nonceStr=" + noncestr + "&partnerid=" + partnerid + 
						"&buyerID=" + payParams.getString("O_BuyerID") + "&sign=" + payParams.getString("sign");
				
				String coinPayResponse = HttpUtil.httpGet(coinPayUrl);
				JSONObject coinPayJson = new JSONObject(coinPayResponse);
				String coinPayResult = coinPayJson.getString("CoinCZResult"); 
				
				// A non-"00" coin payment status is mapped to its own message for codes -1 to -7
				// and -9; any other code gets coincz_msg_errdef.
				if (coinPayResult.equals("") || !coinPayResult.substring(0, 2).equals("00"))
				{
					//生成支付参数成功，但充值失败，返回错误信息
					if (coinPayResult.substring(0, 2).equals("-1"))
					{
						rechargeResult = mainActivity.getApplicationContext().getString(R.string.coincz_msg_err1);
					}
					else if (coinPayResult.substring(0, 2).equals("-2"))
					{
						rechargeResult = mainActivity.getApplicationContext().getString(R.string.coincz_msg_err2);
					}
					else if (coinPayResult.substring(0, 2).equals("-3"))
					{
						rechargeResult = mainActivity.getApplicationContext().getString(R.string.coincz_msg_err3);
					}
					else if (coinPayResult.substring(0, 2).equals("-4"))
					{
						rechargeResult = mainActivity.getApplicationContext().getString(R.string.coincz_msg_err4);
					}
					else if (coinPayResult.substring(0, 2).equals("-5"))
					{
						rechargeResult = mainActivity.getApplicationContext().getString(R.string.coincz_msg_err5);
					}
					else if (coinPayResult.substring(0, 2).equals("-6"))
					{
						rechargeResult = mainActivity.getApplicationContext().getString(R.string.coincz_msg_err6);
					}
					else if (coinPayResult.substring(0, 2).equals("-7"))
					{
						rechargeResult = mainActivity.getApplicationContext().getString(R.string.coincz_msg_err7);
					}
					else if (coinPayResult.substring(0, 2).equals("-9"))
					{
						rechargeResult = mainActivity.getApplicationContext().getString(R.string.coincz_msg_err9);
					}
					else
					{
						rechargeResult = mainActivity.getApplicationContext().getString(R.string.coincz_msg_errdef);
					}
				}
				else
				{	
					// The success text formats the fee returned by the pay-sign step, for example
					// "12.5" parsed to 12.5, not the coinFee argument.
					rechargeResult = String.format(mainActivity.getApplicationContext().getString(R.string.coincz_msg_ok), Double.parseDouble(paySignO_Fee));
				}
			}
			else //ReCharge Failed
			{
				// Codes -1 to -4 from the pay-sign step each have a message; any other status
				// falls back to pay_error_08.
				if (payRetStr.substring(0, 2).equals("-1"))
				{
					rechargeResult = mainActivity.getApplicationContext().getString(R.string.pay_error_01);
				}
				else if (payRetStr.substring(0, 2).equals("-2"))
				{
					rechargeResult = mainActivity.getApplicationContext().getString(R.string.pay_error_coin_02);
				}
				else if (payRetStr.substring(0, 2).equals("-3"))
				{
					rechargeResult = mainActivity.getApplicationContext().getString(R.string.pay_error_03);
				}
				else if (payRetStr.substring(0, 2).equals("-4"))
				{
					rechargeResult = mainActivity.getApplicationContext().getString(R.string.pay_error_04);
				}
				else
				{
					rechargeResult = mainActivity.getApplicationContext().getString(R.string.pay_error_08);
				}
			}		
		}
		catch (Exception ex)
		{
			rechargeResult = mainActivity.getApplicationContext().getString(R.string.guangai_msg02);
		}
		
		return rechargeResult;
	}
	
	/**
	 * Stores one message row in the local UserMessageInfo table, putting the arguments into
	 * MessageInfo fields: Buyer goes into doSomething, Seller into urlString, RecentTime into
	 * describe, channel into head, meterType into title and tag into reserve. The row starts
	 * unread (state 0) and its vTime is one day after now. If the UTF-8 conversion throws, nothing
	 * is stored and the call returns quietly.
	 */
	private void insertUserMessage(int SendType, String MeterNum, String MsgType, String MsgBody, String Buyer, String Seller, String RecentTime, String channel, String meterType, String tag)
	{
		try
		{
			String userLoginName = AppUtils.getStringPref(mainActivity, "userLoginName");
			// An empty login name is stored as "no user"; otherwise the UTF-8 encode and decode
			// round trip returns the same text.
			if (userLoginName.equals(""))
				userLoginName = "no user";
			else
				userLoginName = new String(userLoginName.getBytes("UTF-8"), "UTF-8");
			
			//Insert User Message
			MessageInfo messageInfo = new MessageInfo();
			messageInfo.id = SendType;
			messageInfo.userLoginName = userLoginName;
			messageInfo.time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
			messageInfo.messageType = MsgType;
			messageInfo.content = MsgBody;
			messageInfo.messageState = 0; //未读
			messageInfo.doSomething = Buyer; //买家
			messageInfo.urlString = Seller; //卖家
			messageInfo.reserve = tag;
			messageInfo.meterNum = MeterNum;
			messageInfo.describe = RecentTime;
			messageInfo.head = channel;
			messageInfo.title = meterType;
			
			// vTime is the current time plus one calendar day, for example 10:00 today becomes
			// 10:00 tomorrow.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.add(Calendar.DATE, +1);
			messageInfo.vTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(calendar.getTime());
			
			DeviceDatabase.getInstance(mainActivity).insertRecord(
					"UserMessageInfo", null, messageInfo);
		}
		catch (UnsupportedEncodingException e) 
		{
		}
	}
	
	/**
	 * Sized to the ten content slots that sendPushCommand sends.
	 */
	String[] contentBuffer = new String[10];
	
	/**
	 * Sends ten content strings for one device in a single GET. commandArray needs at least ten
	 * elements; a shorter array throws inside the try and returns -8. Returns 0 for a "00" result,
	 * -1 for any other status, -8 on any exception.
	 */
	int sendPushCommand(String DeviceNum, String[] commandArray)
	{
		int retCode = 0;
		
		try 
		{
			String httpRet = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/UpdatePushCommandByContent10?" +
		            "d_Num=" + DeviceNum + "&content1=" + commandArray[0] + "&content2=" + commandArray[1] +
		            "&content3=" + commandArray[2] + "&content4=" + commandArray[3] +
		            "&content5=" + commandArray[4] + "&content6=" + commandArray[5] +
		            "&content7=" + commandArray[6] + "&content8=" + commandArray[7] +
		            "&content9=" + commandArray[8] + "&content10=" + commandArray[9] + "&salt=&mac=");
			
			JSONObject json = new JSONObject(httpRet);
		    String pushResult = json.getString("UpdatePushCommandResult"); 
		    if (!pushResult.substring(0, 2).equals("00"))
		    {
		    	retCode = -1; //失败
		    }		    	
		    else
		    	retCode = 0; //成功
		}
		catch (Exception ex)
		{
			retCode = -8; //Exception
		}
		
		return retCode;
	}	
	
	/**
	 * Turns queued messages into at most three signed NRF52 packets, rebuilding the caller's list
	 * in place. Each packet has the form [{HD:channel}{CT:content}...] followed by the first 16
	 * characters of the sign over the packet text plus PACKET_KEY. Packet one holds a Time entry
	 * and up to three messages, packet two up to four, packet three up to three. For example, five
	 * messages give packet one with three and packet two with two plus the END marker, so the list
	 * ends with two entries. An empty list gives one packet holding only Time and END.
	 */
	void packMessages(ArrayList<MessageInfo> messageInfoArray)
	{
		String firstPacket = "";
		String secondPacket = "";
		String thirdPacket = "";
		boolean loopFinished = false;
		
		String[] writeStringArray = new String[3];
		for (int i = 0; i < writeStringArray.length; i++) 
			writeStringArray[i] = "";
		
		int arrayLen = messageInfoArray.size();
		
		//Time		
		String nowStr = "[";
		nowStr += "{HD:Time}";
		nowStr += "{CT:" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()) + "}";

		//发送命令 - 数组1
		firstPacket = nowStr;
		int cnt = 0;
		String channel = "";
		String content = "";
		if (arrayLen > 0)
		{	
			// cnt runs 0, 1, 2, so at most three messages go into the first packet.
			while (cnt <= 2)
			{
				channel = messageInfoArray.get(0).head;
				content = messageInfoArray.get(0).content.trim();
				
				firstPacket += "{HD:" + channel + "}{CT:" + content + "}";
				messageInfoArray.remove(0);
				
				cnt++;
				if (messageInfoArray.size() == 0)  //已经发完
					break;
			}
		}
		// The END entry marks the last packet; a packet without it tells the caller that another
		// one follows.
		if (messageInfoArray.size() == 0)  //已经发完
		{
			firstPacket += "{HD:END}{CT:1}]";
			firstPacket += SignUtil.sign(firstPacket + MyDeviceFragment.PACKET_KEY).substring(0, 16);
			loopFinished = true;
		}
		else
		{
			firstPacket += "]";
			firstPacket += SignUtil.sign(firstPacket + MyDeviceFragment.PACKET_KEY).substring(0, 16);
			loopFinished = false;
		}
		writeStringArray[0] = firstPacket;
		Log.i(logTag, "writeStringArray[0]: " + writeStringArray[0]);
		
		//发送命令 - 数组2
		if (!loopFinished)
		{
			secondPacket = "[";
			cnt = 0;
			// cnt runs 0 to 3, so the second packet takes up to four messages.
			while (cnt <= 3)
			{
				channel = messageInfoArray.get(0).head;
				content = messageInfoArray.get(0).content.trim();
				
				secondPacket += "{HD:" + channel + "}{CT:" + content + "}";
				messageInfoArray.remove(0);
				
				cnt++;
				if (messageInfoArray.size() == 0)  //已经发完
					break;
			}
			if (messageInfoArray.size() == 0)  //已经发完
			{
				secondPacket += "{HD:END}{CT:1}]";
				secondPacket += SignUtil.sign(secondPacket + MyDeviceFragment.PACKET_KEY).substring(0, 16);
				loopFinished = true;
			}
			else
			{
				secondPacket += "]";
				secondPacket += SignUtil.sign(secondPacket + MyDeviceFragment.PACKET_KEY).substring(0, 16);
				loopFinished = false;
			}
			writeStringArray[1] = secondPacket;
			Log.i(logTag, "writeStringArray[1]: " + writeStringArray[1]);
		}
		
		//发送命令 - 数组3
		if (!loopFinished)
		{
			thirdPacket = "[";
			cnt = 0;
			while (cnt <= 2)
			{
				channel = messageInfoArray.get(0).head;
				content = messageInfoArray.get(0).content.trim();
				
				thirdPacket += "{HD:" + channel + "}{CT:" + content + "}";
				messageInfoArray.remove(0);
				
				cnt++;
				if (messageInfoArray.size() == 0)  //已经发完
					break;
			}
			// The third packet always ends with END, so at most ten messages are carried; any
			// still left are removed by the clear below.
			thirdPacket += "{HD:END}{CT:1}]";
			thirdPacket += SignUtil.sign(thirdPacket + MyDeviceFragment.PACKET_KEY).substring(0, 16);
			
			writeStringArray[2] = thirdPacket;
			Log.i(logTag, "writeStringArray[2]: " + writeStringArray[2]);
		}
		
		//发送消息		
		messageInfoArray.clear();
		
		MessageInfo messageInfo = new MessageInfo();
		messageInfo.content = writeStringArray[0];
		messageInfo.head = "NRF52";
		messageInfoArray.add(messageInfo);
		
		// Slots one and two are added only when their packets were built above.
		if (writeStringArray[1] != "")
		{
			messageInfo = new MessageInfo();
			messageInfo.content = writeStringArray[1];
			messageInfo.head = "NRF52";
			messageInfoArray.add(messageInfo);
		}
		
		if (writeStringArray[2] != "")
		{
			messageInfo = new MessageInfo();
			messageInfo.content = writeStringArray[2];
			messageInfo.head = "NRF52";
			messageInfoArray.add(messageInfo);
		}
	}
    
    /**
     * Posts the scan timeout; created in onCreate.
     */
    private Handler handler;
    
    BluetoothAdapter bluetoothAdapter;
    boolean scanning;
    
    BleManager bleManager;
    
    BluetoothGattCharacteristic czCharacteristic;
    BluetoothGattCharacteristic nrf52Characteristic;
    BluetoothGattCharacteristic price1Characteristic;
    BluetoothGattCharacteristic price2Characteristic;
    BluetoothGattCharacteristic price3Characteristic;
    BluetoothGattCharacteristic price4Characteristic;
    BluetoothGattCharacteristic paramCharacteristic;
    
    BluetoothGattCharacteristic valveCharacteristic;
    BluetoothGattCharacteristic configCharacteristic;
    BluetoothGattCharacteristic ledCharacteristic;
    
    MainActivity mainActivity;
    private int lastMessageType = 0;
    private String lastMessageData = "";
    private String statusMessage = "";
    
    /**
     * On a new connection, clears every raw field and packetMode so values from an earlier read
     * are not reused, then does the characteristic lookup on a new thread with the services and
     * the gatt. A null service list does nothing.
     */
    void onServicesDiscovered(final List<BluetoothGattService> services, final BluetoothGatt gatt) 
    {       
        if (services != null) 
        {
        	rawCmdA = "";
        	rawCmdB = "";
        	rawExtra = "";
        	packetHeader = "";
        	batteryRaw = "";
        	balanceRaw = "";
        	totalRaw = "";
        	totalFeeRaw = "";
        	errorCodeRaw = "";
        	ladderRaw = "";
        	priceRaw = "";
        	stateRaw = "";
        	rawPriceB = "";
        	rawTimeA = "";
        	rawTimeB = "";
        	rawUsageA = "";
        	rawUsageB = "";
        	rawFlagA = "";
        	rawFlagB = "";
        	packetMode = false;
        	
        	Thread thread = new Thread(new CharacteristicDiscoverTask(this, services, gatt));
			thread.start();
        }
    }
    
    /**
     * Posted 60 seconds after a scan starts by scanDevices(true).
     */
    private Runnable timeoutTask = new ScanStopTask(this);
    /**
     * Starting posts timeoutTask first and then starts the LE scan; stopping clears scanning and
     * stops the scan using the same callback object.
     */
    private void scanDevices(boolean enable) 
    {
        if (enable) 
        {
            //Stops scanning after a pre-defined scan period. 默认60sec
            handler.postDelayed(timeoutTask, 60000);
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
        } 
        else 
        {
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);                
        }
    }   
    
    /**
     * stopLeScan must get the same callback object that startLeScan got, so one instance is kept
     * in this field.
     */
    BluetoothAdapter.LeScanCallback scanCallback= new DeviceScanCallback(this);
    
    /**
     * Replaced in onCreate by the list held by MyDeviceFragment, so both fragments share it.
     */
    ArrayList<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();            
    int waitTicks;
    boolean busy;
    
    private OnGattDisconnectedListener disconnectedListener = new DisconnectListener(this);
    
	private OnServicesDiscoveredListener servicesDiscoveredListener = new ConnectedListener(this);
    
    DeviceInfo deviceInfo;	
    private ArrayList<DeviceRecodeInfo> deviceRecords = new ArrayList<DeviceRecodeInfo>();
    boolean refreshing = false;
    boolean dataReceived = false;
    
    String logTag = "com.oblerix.msg";
    
    Timer refreshTimer;
    
    /**
     * Starts a valve change: a timer runs SyncTimeoutTask after 1000 ms and then every 600 ms, the
     * spinner shows, a type "5" valve message is queued in the local table, the switch is disabled
     * and a scan starts. Irrigation meters in mode 1 queue "3," plus the padded login name; other
     * meters queue "0,-100" to close an open valve or "1,-100" to open a closed one, and flip the
     * switch image before the meter answers.
     */
    final void toggleValve()
	{    	
    	refreshTimer = new Timer();
		refreshTimer.scheduleAtFixedRate(new SyncTimeoutTask(this), 1000, 600);
		refreshing = true;
		
		waitingImage.setVisibility(View.VISIBLE);
		waitingImage.setAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.rotate));
					
		deviceInfo.czCodeInfoList.clear();    
    	
		if ((deviceInfo.deviceType.equals("蓝牙灌溉表") || deviceInfo.deviceType.equals("蓝牙灌溉大表")) && meterMode == 1)  //灌溉表，模式1
		{
			String userLoginName = AppUtils.getStringPref(mainActivity, "userLoginName");
			if (userLoginName.equals(""))
				userLoginName = "no user";
			String paddedLoginName = userLoginName;
			// Padding with sixteen zeros and taking sixteen characters fixes the length: "alice"
			// becomes "alice00000000000", while longer names are cut to sixteen characters.
			paddedLoginName += "0000000000000000";
			
			String newContent = "";    			
			newContent = paddedLoginName.substring(0, 16);
			
			insertUserMessage(0, deviceInfo.deviceNum, "5", "3," + newContent, "", "", "", "valve", deviceInfo.deviceType, "switch2");
		}
		else
		{
			if (deviceInfo.valveState != 0)
    		{
    			switchImage.setImageResource(R.drawable.mydevice_detail_switchoff);
    			insertUserMessage(0, deviceInfo.deviceNum, "5", "0,-100", "", "", "", "valve", deviceInfo.deviceType, "switch0");
    		}
    		else
    		{
    			switchImage.setImageResource(R.drawable.mydevice_detail_switchon);  			
    			insertUserMessage(0, deviceInfo.deviceNum, "5", "1,-100", "", "", "", "valve", deviceInfo.deviceType, "switch1");
    		}
		}
		
		switchImage.setEnabled(false);
		
		scanDevices(true);
	}
    
    /**
     * Ends a sync: clears refreshing and scanning, hides the spinner, re-enables the switch and
     * redraws the valve state from deviceInfo. It changes views, so it has to run on the UI
     * thread. On success, an irrigation meter with pendingSwitch 1 has that flag reset and starts
     * CoinRechargeTask, and DeviceReadyTask starts on every success.
     */
    void onSyncFinished(boolean success)
    {
    	refreshing = false;
    	
    	scanning = false;
    	
    	waitingImage.setAnimation(null);
    	waitingImage.setVisibility(View.INVISIBLE);
    	
    	switchImage.setEnabled(true);    		
		
	    if (deviceInfo.valveState != 0)
	    {		    	
    		switchStateText.setText(mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_switchon));
    		switchImage.setImageResource(R.drawable.mydevice_detail_switchon);
	    }
	    else
	    {	
	    	switchStateText.setText(mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_switchoff));
    		switchImage.setImageResource(R.drawable.mydevice_detail_switchoff);
	    }
    	
		if (success)
		{	
			if ((deviceInfo.deviceType.equals("蓝牙灌溉表") || deviceInfo.deviceType.equals("蓝牙灌溉大表")) && pendingSwitch == 1)
			{
				pendingSwitch = 0;				
				Thread thread = new Thread(new CoinRechargeTask(this));
				thread.start();
			}
			
			Thread thread = new Thread(new DeviceReadyTask(this));
			thread.start();
		}
    }
    
    private OnCharacteristicReadWriteListener characteristicListener = new CharacteristicCallback(this);
    
    private OnCharacteristicChangedListener characteristicChangedListener = new CharacteristicChangeListener(this);
    
    Handler uiHandler = new MessageHandler(this);
            
    /**
     * Raw string fields from the last meter packet; cleared in onServicesDiscovered and read by
     * updateDeviceInfo and saveRecord.
     */
    String rawCmdA;
    String rawCmdB;
    String rawExtra;
    String packetHeader;
    boolean packetMode;
    
    String batteryRaw;
    String balanceRaw;
    String totalRaw;
    String totalFeeRaw;
    String errorCodeRaw;
    String ladderRaw;
    String priceRaw;
    String stateRaw;
    
    String rawPriceB;
    String rawTimeA;
    String rawTimeB;
    String rawUsageA;
    String rawUsageB;
    String rawFlagA;
    String rawFlagB;
    
    /**
     * Checks and splits one NRF52 text packet. A packet must be longer than 80 characters. Its
     * last 8 characters, lowercased, must appear in the sign of everything except the last 14
     * characters plus PACKET_KEY; for a 100-character packet the sign covers characters 0 to 85
     * and the tail is 92 to 99. The packet is then split on "&" into at least eleven fields, each
     * with a fixed-length prefix removed, and true is returned. Fewer fields throw an index
     * exception to the caller.
     */
    boolean parseNrf52Packet(String packet) 
    {
    	boolean result = false;
    	
    	int packetLength = packet.length();
    	if (packetLength <= 80) 
    	{
			Log.e(logTag, "Recived NRF52 Data length Error!");
		} 
    	else 
    	{
			String receivedSign = packet.substring(packetLength - 8, packetLength).toLowerCase();
			String expectedSign = SignUtil.sign(packet.substring(0, packetLength - 14)+MyDeviceFragment.PACKET_KEY);
			
			// indexOf accepts the 8-character tail anywhere inside the computed sign, not only at
			// its start.
			if (expectedSign.indexOf(receivedSign) != -1) 
			{
				String[] fields = packet.split("&");
				
				// Fields 0 and 8 have five-character prefixes removed; the others have three
				// removed.
				packetHeader = fields[0].substring(5, fields[0].length());
				balanceRaw = fields[1].substring(3, fields[1].length());
				batteryRaw = fields[2].substring(3, fields[2].length());
				priceRaw = fields[3].substring(3, fields[3].length());
				errorCodeRaw = fields[4].substring(3, fields[4].length());
				ladderRaw = fields[5].substring(3, fields[5].length());
				totalRaw = fields[6].substring(3, fields[6].length());
				totalFeeRaw = fields[7].substring(3, fields[7].length());
				stateRaw = fields[8].substring(5, fields[8].length());
				String stateSuffix = fields[9].substring(3, fields[9].length());
				
				// stateRaw becomes "field8,field9"; updateDeviceInfo reads the valve flag from its
				// first character and the meter password from index 2 on.
				stateRaw += "," + stateSuffix;
				
				rawExtra = fields[10].substring(3, fields[10].length());
				
				result = true;
			} 
			else  //验签不通过
			{
				Log.e(logTag, "Recived NRF52 Data MD5 Error!");
			}
		}
		
		return result;
    }
            
    /**
     * Writes the first queued message to the characteristic picked by its head: CZ, price1 to
     * price4, param, valve or NRF52. The message stays in the list, and its id and messageType are
     * kept as the last message. Returns what writeCharacteristic returns; an empty list or any
     * other channel writes nothing and returns true. The chosen characteristic field must already
     * be set.
     */
    boolean writeNextMessage(ArrayList<MessageInfo> messageInfoArray) 
    {
    	boolean success = true;
    	
    	if (messageInfoArray.size() > 0) 
    	{
			MessageInfo messageInfo = messageInfoArray.get(0);
			
			lastMessageType = messageInfo.id;
	    	lastMessageData = messageInfo.messageType;
	    	
	    	String channel = messageInfo.head;
	    	String writeStr = messageInfo.content;
	    	
	    	Log.e(logTag, "writeStr = " + writeStr);
			if (channel.equals("CZ")) 
			{
				czCharacteristic.setValue(writeStr);				
				success = bleManager.writeCharacteristic(czCharacteristic);
			} 
			else if (channel.equals("price1")) 
			{
				price1Characteristic.setValue(writeStr);				
				success = bleManager.writeCharacteristic(price1Characteristic);
			}
			else if (channel.equals("price2")) 
			{
				price2Characteristic.setValue(writeStr);				
				success = bleManager.writeCharacteristic(price2Characteristic);
			} 
			else if (channel.equals("price3")) 
			{
				price3Characteristic.setValue(writeStr);				
				success = bleManager.writeCharacteristic(price3Characteristic);
			} 
			else if (channel.equals("price4")) 
			{
				price4Characteristic.setValue(writeStr);				
				success = bleManager.writeCharacteristic(price4Characteristic);
			} 
			else if (channel.equals("param")) 
			{
				paramCharacteristic.setValue(writeStr);				
				success = bleManager.writeCharacteristic(paramCharacteristic);
			} 
			else if (channel.equals("valve")) 
			{
				valveCharacteristic.setValue(writeStr);				
				success = bleManager.writeCharacteristic(valveCharacteristic);
			}
			else if (channel.equals("NRF52")) 
			{
				nrf52Characteristic.setValue(writeStr);				
				success = bleManager.writeCharacteristic(nrf52Characteristic);
			}
			else
				success = true;
		}
    	else
    		success = true;
		
		return success;
	}
	
    /**
     * Asks the server to unbind this device from the logged-in user; returns 0 when the result
     * text contains "ok", and -1 for any other text or any exception.
     */
    final int releaseBinding() 
    {
    	int retCode = -1;
		
    	try 
		{
    		String userLoginName = AppUtils.getStringPref(mainActivity, "userLoginName");
    		userLoginName = new String(userLoginName.getBytes("UTF-8"), "UTF-8");
    		
    		String dNum = deviceInfo.deviceNum;

    		final String url = "http://203.0.113.10:8800/service1.svc/ReleaseDeviceBound?" + 
    				"userLoginName=" + userLoginName + 
    				"&dNum=" +  dNum +
    				"&mac=";
    		
    		// 发起网络请求    				
    		String httpRet = HttpUtil.httpGet(url);
		    JSONObject json = new JSONObject(httpRet);
		    String releaseResult = json.getString("ReleaseDeviceBoundResult"); 
		    if (releaseResult.contains("ok"))
		    	retCode = 0;		    	
		    else
		    	retCode = -1;
		}
		catch (Exception ex)
		{
		}
		
		return retCode;
	}
	
	/**
	 * For a logged-in user, counts that user's unread rows of message types 1, 2 and 4 and passes
	 * the count to the activity as text; otherwise nothing changes.
	 */
	final void refreshUnreadCount()
	{
		if (AppUtils.getBooleanPref(mainActivity, "userLoginState")) 
	    {
			try 
			{
				String userLoginName = AppUtils.getStringPref(mainActivity, "userLoginName");
				
				userLoginName = new String(userLoginName.getBytes("UTF-8"), "UTF-8");
				// sqlEscapeString quotes the login name, so a quote inside it cannot end the SQL
				// string.
				int unreadCount = DeviceDatabase.getInstance(
						mainActivity).count("UserMessageInfo",
								" and userLoginName = " + DatabaseUtils.sqlEscapeString(userLoginName) + 
								" and messageState = 0 and (messageType = '1' or messageType = '2' or messageType = '4')");
				
				String unreadCountStr = "" + unreadCount;
				mainActivity.setUnreadMessageCount(unreadCountStr);
			}
			catch (UnsupportedEncodingException e) 
			{
			}
	    }		
	}
	
	/**
	 * Counts the logged-in user's rows of types 1, 3 and 5 whether read or not, shows the count
	 * and returns it; returns 0 when logged out or when the encoding step throws.
	 */
	final int countMessages() 
	{
		if (AppUtils.getBooleanPref(mainActivity, "userLoginState")) 
	    {
			try 
			{
				String userLoginName = AppUtils.getStringPref(mainActivity, "userLoginName");
				
				userLoginName = new String(userLoginName.getBytes("UTF-8"), "UTF-8");
				int messageCount = DeviceDatabase.getInstance(
						mainActivity).count("UserMessageInfo",
								" and userLoginName = " + DatabaseUtils.sqlEscapeString(userLoginName) + 
								" and (messageType = '1' or messageType = '3' or messageType = '5')");
				
				String messageCountStr = "" + messageCount;
				mainActivity.setMessageCount(messageCountStr);
				
				return messageCount;
			}
			catch (UnsupportedEncodingException e) 
			{
			}
	    }
		
		return 0;
	}
			
	/**
	 * Adds one history record built from the raw fields and appends it to deviceRecords, which
	 * grows with each read for as long as this fragment lives. Price, balance and total fee are
	 * divided by 10000 and battery by 100, so a priceRaw of "35000" saves 3.5. Ladder and volume
	 * come from deviceInfo already scaled, so this must run after updateDeviceInfo sets them. A
	 * non-numeric raw field throws NumberFormatException.
	 */
	private void saveRecord() 
	{
		//保存记录 
		DeviceRecodeInfo deviceRecodeInfo = new DeviceRecodeInfo();
		double price = 0.0;
		price = Double.parseDouble(priceRaw)/10000.0;		
		deviceRecodeInfo.currPrice = price;
		
		String nowStr = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
		deviceRecodeInfo.datetime = nowStr;
		
		double ladder = deviceInfo.ladder;
		deviceRecodeInfo.jtSumCount = ladder;
		
		double balance = Double.parseDouble(balanceRaw);
		balance = balance/10000.0;
		deviceRecodeInfo.meterBalanceFee = balance;
		
		double battery = Double.parseDouble(batteryRaw);
		battery = battery/100.0;
		deviceRecodeInfo.meterBattery = battery;
		
		int errorCode = Integer.parseInt(errorCodeRaw);
		deviceRecodeInfo.meterErrCode = errorCode;

		double total = deviceInfo.volume;
		deviceRecodeInfo.meterSumCount = total;
		
		double totalFee = Double.parseDouble(totalFeeRaw);
		totalFee = totalFee/10000.0;
		deviceRecodeInfo.meterSumFee = totalFee;
		
		// Only a first state character of "0" counts as closed; any other character saves 1.0.
		if (stateRaw.substring(0, 1).equals("0")) 
		{
			deviceRecodeInfo.meterVlvState = 0.0;
		} 
		else 
		{
			deviceRecodeInfo.meterVlvState = 1.0;
		}
		
		deviceRecords.add(deviceRecodeInfo);
		deviceInfo.recodeInfoList = deviceRecords;
		DeviceDatabase.getInstance(mainActivity).insertRecord(
				"DeviceRecodeInfo", deviceInfo, null);
	}
    /**
     * Uploads the current deviceInfo readings with the user name and meter password; the status
     * text, user name and password are URL-encoded. Returns "success" for a "00" result, "error"
     * for any other status, or the exception text on failure.
     */
    final String synchDeviceInfo() 
    {
    	String ret = "";
		
    	try 
		{
    		String userLoginName = AppUtils.getStringPref(mainActivity, "userLoginName");
    		if (userLoginName.equals(""))
    			userLoginName = "no user";
    		
    		int vlvState = 0;
    		if (deviceInfo.valveState != 0)
    			vlvState = 1;
    		
    		final String url = "http://203.0.113.10:8800/service1.svc/SynchDeviceInfo2?" + 
    				"dNum=" + deviceInfo.deviceNum + "&BalanceFee=" + deviceInfo.balanceFee + 
    				"&BatterV=" + deviceInfo.battery + "&CurrPrice=" + deviceInfo.price + 
    				"&ErrCode=" + deviceInfo.errorCode + "&LadderMeasur=" + deviceInfo.ladder + 
    				"&StateString=" + URLEncoder.encode(deviceInfo.statusDesc, "UTF-8") +
    				"&TotalMeasur=" + deviceInfo.volume + "&TotalFee=" + deviceInfo.totalFee + 
    				"&VLVState=" + vlvState + "&userLoginName=" + URLEncoder.encode(userLoginName, "UTF-8") + 
    				"&meterPWD=" + URLEncoder.encode(deviceInfo.meterPassword, "UTF-8") +
					"&sign=";
    		
    		// 发起网络请求    				
    		String httpRet = HttpUtil.httpGet(url);
		    JSONObject json = new JSONObject(httpRet);
		    String syncResult = json.getString("SynchDeviceInfo2Result"); 
		    if (!syncResult.substring(0, 2).equals("00"))
		    	ret = "error";		    	
		    else
		    {
		    	ret = "success";
		    }
		}
		catch (Exception ex)
		{
			ret = ex.toString();			
		}
		
		return ret;
	}
    
    
    
    /**
     * Reset to -9 on each switch tap; only the value 1 sends toggleValve down the irrigation
     * branch.
     */
    int meterMode = -9;
	
	/**
	 * Handles a completed read: disconnects, stamps the sync time, scales the raw fields into
	 * deviceInfo, builds the status text and alert messages, saves a record, updates the
	 * DeviceInfo row and starts DataSyncTask. Types containing "大" and the pure-water type divide
	 * volume and ladder by 100, others by 10000, so a totalRaw of "123456" gives 1234.56 or
	 * 12.3456.
	 */
	final void updateDeviceInfo() 
	{ 
		dataReceived = true;
		
		bleManager.disconnect();
				 
		//读表成功，更新表信息
		deviceInfo.deviceSynchDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
		
		//Volume
		if (deviceInfo.deviceType.contains("大") || deviceInfo.deviceType.contains("蓝牙纯水表"))  //大表
		{
			deviceInfo.volume = Double.parseDouble(totalRaw);
			deviceInfo.volume = deviceInfo.volume/100.0;
		} 
		else 
		{
			deviceInfo.volume = Double.parseDouble(totalRaw);
			deviceInfo.volume = deviceInfo.volume/10000.0;
		}
		
		//Price
		deviceInfo.price = Double.parseDouble(priceRaw)/10000;
		
		//BALANCE		
		deviceInfo.balanceFee = Double.parseDouble(balanceRaw);
		deviceInfo.balanceFee = deviceInfo.balanceFee/10000.0;
		
		// Valve state comes only from the first character of stateRaw: "0" is closed, anything
		// else is open.
		if (stateRaw.substring(0, 1).equals("0")) 
		{
			deviceInfo.valveState = 0;
		} 
		else 
		{
			deviceInfo.valveState = 1;
		}
		
		//secretKey
		if(stateRaw.length() >= 3)
		{
			deviceInfo.meterPassword = stateRaw.substring(2);
			deviceInfo.meterPassword = String.format("%-16s", deviceInfo.meterPassword);
		}
		else
		{
			deviceInfo.meterPassword = "NO_USER000000000";
		}
		
		deviceInfo.readState = 1;
		
		//Battery
		double battery = Double.parseDouble(batteryRaw);
		battery = battery/100.0;
		deviceInfo.battery = battery; 
		
		//ErrorCode
		int errorCode = Integer.parseInt(errorCodeRaw);
		deviceInfo.errorCode = errorCode;
		
		//梯度
		if (deviceInfo.deviceType.contains("大") || deviceInfo.deviceType.contains("蓝牙纯水表")) //大表
		{
			deviceInfo.ladder = Double.parseDouble(ladderRaw);
			deviceInfo.ladder = deviceInfo.ladder/100.0;
		} 
		else 
		{
			deviceInfo.ladder = Double.parseDouble(ladderRaw);
			deviceInfo.ladder = deviceInfo.ladder/10000.0;
		}
		
		//累计费用
		deviceInfo.totalFee = Double.parseDouble(totalFeeRaw);
		deviceInfo.totalFee = deviceInfo.totalFee/10000.0;
		
		// With a recharge pending, the read balance is kept as text in balanceSnapshot, for
		// example "25.5", and balanceFee is set to 0.
		if (pendingSwitch == 1)
		{
			deviceInfo.balanceSnapshot = deviceInfo.balanceFee + "";
			deviceInfo.balanceFee = 0;
		}
		else
		{
			deviceInfo.balanceSnapshot = 0.0 + "";
		}
			
		deviceInfo.extraInfo = rawExtra;
		deviceInfo.credit = 0;
		
		// Each of bits 0 to 9 adds its text to statusDesc and stores a type "4" message, so
		// several set bits join their texts in bit order. For example errorCode 17 (0x11) sets
		// bits 0 and 4: the closed-valve text and the low-balance text, and two messages.
		if (errorCode == 0) 
		{
			deviceInfo.statusDesc = "状态正常";
		} 
		else 
		{					
			deviceInfo.statusDesc = "";
			
			if ((errorCode & 0x0001) == 0x0001)  //关阀故障
			{
				deviceInfo.statusDesc += "关阀，请联系管理员";
				insertUserMessage(0, deviceInfo.deviceNum, "4", "", "", "", deviceInfo.deviceName + "关阀，请联系管理员", "", deviceInfo.deviceType, "");
			}
			
			// Shift binds tighter than &, so this reads (errorCode >> 1) & 1, that is bit 1.
			if ((errorCode >>1 & 0x0001) == 0x0001)  //阀门故障
			{
				deviceInfo.statusDesc += "阀门故障，请联系管理员";
				insertUserMessage(0, deviceInfo.deviceNum, "4", "", "", "", deviceInfo.deviceName + "阀门故障，请联系管理员", "", deviceInfo.deviceType, "");
			}
			
			
			if ((errorCode >>2 & 0x0001) == 0x0001)  //电磁干扰
			{
				deviceInfo.statusDesc += "电磁干扰，请联系管理员";
				insertUserMessage(0, deviceInfo.deviceNum, "4", "", "", "", deviceInfo.deviceName + "电磁干扰，请联系管理员", "", deviceInfo.deviceType, "");
			}
			
			if ((errorCode >>3 & 0x0001) == 0x0001)  //单脉冲
			{
				deviceInfo.statusDesc += "单脉冲";
				insertUserMessage(0, deviceInfo.deviceNum, "4", "", "", "", deviceInfo.deviceName + "单脉冲", "", deviceInfo.deviceType, "");
			}
				
			if ((errorCode >>4 & 0x0001) == 0x0001)  //余额不足
			{
				deviceInfo.statusDesc += "余额不足，请尽快充值";
				insertUserMessage(0, deviceInfo.deviceNum, "4", "", "", "", deviceInfo.deviceName + "余额不足，请尽快充值", "", deviceInfo.deviceType, "");
			}
			
			if ((errorCode >>5 & 0x0001) == 0x0001)  //透支关阀
			{
				deviceInfo.statusDesc += "透支关阀，请尽快充值";
				insertUserMessage(0, deviceInfo.deviceNum, "4", "", "", "", deviceInfo.deviceName + "透支关阀，请尽快充值", "", deviceInfo.deviceType, "");
			}
				
			if ((errorCode >>6 & 0x0001) == 0x0001)  //电池电量不足
			{
				deviceInfo.statusDesc += "电池电量不足，请联系管理员";
				insertUserMessage(0, deviceInfo.deviceNum, "4", "", "", "", deviceInfo.deviceName + "电池电量不足，请联系管理员", "", deviceInfo.deviceType, "");
			}
				
			if ((errorCode >>7 & 0x0001) == 0x0001)  //电池电量用尽
			{
				deviceInfo.statusDesc += "电池电量用尽，请联系管理员";
				insertUserMessage(0, deviceInfo.deviceNum, "4", "", "", "", deviceInfo.deviceName + "电池电量用尽，请联系管理员", "", deviceInfo.deviceType, "");
			}
			
			if ((errorCode >>8 & 0x0001) == 0x0001)  //参数读写错误
			{
				deviceInfo.statusDesc += "参数读写错误，请联系管理员";
				insertUserMessage(0, deviceInfo.deviceNum, "4", "", "", "", deviceInfo.deviceName + "参数读写错误，请联系管理员", "", deviceInfo.deviceType, "");
			}
			
			if ((errorCode >>9 & 0x0001) == 0x0001)  //电池掉电
			{
				deviceInfo.statusDesc += "电池掉电，请联系管理员";
				insertUserMessage(0, deviceInfo.deviceNum, "4", "", "", "", deviceInfo.deviceName + "电池掉电，请联系管理员", "", deviceInfo.deviceType, "");
			}				
		}
		
		// Runs after the scaling above because saveRecord reads deviceInfo.ladder and
		// deviceInfo.volume.
		saveRecord();
		
		// The row is matched by the escaped device number.
		DeviceDatabase.getInstance(mainActivity).updateRecord(
					"DeviceInfo", deviceInfo, null, " deviceNum = "
							+ DatabaseUtils.sqlEscapeString(deviceInfo.deviceNum));
		
		Thread thread = new Thread(new DataSyncTask(this));
		thread.start();	    
	}

	/**
	 * When 1, updateDeviceInfo zeroes the balance and onSyncFinished starts the coin recharge for
	 * irrigation meters and then sets it back to 0.
	 */
	int pendingSwitch = 0;
	
	boolean writeConfirmed = false;
	
	//删除设备消息
	@Override
	public void onClick(DialogInterface dialog,
            int which) 
	{
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			DeviceDatabase.getInstance(mainActivity).delete(
					"DeviceInfo", "deviceNum = " + DatabaseUtils.sqlEscapeString(deviceInfo.deviceNum));
			
			DeviceDatabase.getInstance(mainActivity).delete(
					"UserMessageInfo", "meterNum = " + DatabaseUtils.sqlEscapeString(deviceInfo.deviceNum)
							+ " AND (messageType = '1' OR messageType = '3' OR messageType = '5')");
			
			//删除缓存
			if(AppUtils.containsPref(mainActivity, deviceInfo.deviceNum))
				AppUtils.removePref(mainActivity, deviceInfo.deviceNum);
			
			Thread thread = new Thread(new ReleaseBindingTask(this));
			thread.start();
			
			countMessages();	//更新消息公告
			refreshUnreadCount(); //更新消息	
			
			MyDeviceFragment.getInstance().setCurrentIndex(0);
			
			Message msg = new Message();
			msg.what = 100000;
			mainActivity.getMessageHandler().sendMessage(msg);
		}
	}
	
	/**
	 * Must be set before onCreateView, which reads deviceInfo at once.
	 */
	public void setDeviceInfo(DeviceInfo deviceInfo)
	{
		this.deviceInfo = deviceInfo;
	}
	
	/**
	 * Back sends message 100000 to the activity. A switch tap stops with a dialog when the phone
	 * lacks Bluetooth LE or the type contains any of four resource strings; irrigation meters then
	 * get a mode list and the others go straight to toggleValve. The call button opens the dialer
	 * with the stored phone number, and delete opens a confirm dialog whose answer comes to
	 * onClick(DialogInterface, int).
	 */
	@Override
	public void onClick(View v) 
	{
		Intent intent;
		
		switch (v.getId()) 
		{
		case R.id.re_back_control_mydevice_meterdetail: //返回
			Message msg = new Message();
			msg.what = 100000;
			mainActivity.getMessageHandler().sendMessage(msg);
			break;
		case R.id.img_mydevice_meterdetail_switch: //开/关 阀
			if (!AppUtils.hasBluetoothLe(mainActivity.getApplicationContext())) 
			{
				AppUtils.showDialog(this.getActivity(), mainActivity.getApplicationContext().getString(R.string.not_support_ble_title), 
						mainActivity.getApplicationContext().getString(R.string.not_support_ble), "", 
						mainActivity.getApplicationContext().getString(R.string.not_support_ble_cancel), null);
				return;
			}
			
			if(deviceInfo.deviceType.indexOf(mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic)) != -1)
			{
				AppUtils.showDialog(this.getActivity(), mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic_title), 
						mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic_msg), "", 
						mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic_cancel), null);
				return;
			}
			
			if(deviceInfo.deviceType.indexOf(mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic2)) != -1)
			{
				AppUtils.showDialog(this.getActivity(), mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic_title), 
						mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic2_msg), "", 
						mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic_cancel), null);
				return;
			}
			
			if(deviceInfo.deviceType.indexOf(mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic4)) != -1)
			{
				AppUtils.showDialog(this.getActivity(), mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic_title), 
						mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic4_msg), "", 
						mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic_cancel), null);
				return;
			}
			
			if(deviceInfo.deviceType.indexOf(mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic5)) != -1)
			{
				AppUtils.showDialog(this.getActivity(), mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic_title), 
						mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic5_msg), "", 
						mainActivity.getApplicationContext().getString(R.string.mydevice_meter_mechanic_cancel), null);
				return;
			}
			
			meterMode = -9;
			
			if ((deviceInfo.deviceType.equals("蓝牙灌溉表") || deviceInfo.deviceType.equals("蓝牙灌溉大表")) ) //灌溉表
			{
				//选择控制方式
				String[] strArray = {mainActivity.getString(R.string.guangai_dlg_which01),
						mainActivity.getString(R.string.guangai_dlg_which02)};
				
				AppUtils.showListDialog(mainActivity, mainActivity.getString(R.string.guangai_dlg_title), strArray, "", 
						mainActivity.getString(R.string.guangai_dlg_negative), new ModeSelectClickListener(this));
			}
			else
				toggleValve();
			// Returning here ends the switch case just as break would.
			return;
		case R.id.mydevice_meterdetail_btn12: //拨打电话
			intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + deviceInfo.phone));
			startActivity(intent);
			break;
		case R.id.re_mydevice_meterdetail_delete: //删除设备
			AppUtils.showDialog(
					this.getActivity(),
					mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_delete_title),
					mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_delete_msg),
					mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_delete_ok),
					mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_delete_cancel), this);
			break;

		default:
			break;
		}
		
	}
	
    /**
     * Registers this fragment's four listeners on the activity's shared BleManager, so GATT events
     * from then on arrive here. It needs the hosting MainActivity, so it works only once the
     * fragment is attached.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
          
        mainActivity = (MainActivity) getActivity();
        
        handler = new Handler();
        
        bleManager = mainActivity.getBleManager();
        bluetoothAdapter = bleManager.getBluetoothAdapter();
                
        bleManager.setGattDisconnectedListener(disconnectedListener);
        bleManager.setServicesDiscoveredListener(servicesDiscoveredListener);
        bleManager.setCharacteristicListener(characteristicListener);
        bleManager.setCharacteristicChangedListener(characteristicChangedListener);
        
        scannedDevices = MyDeviceFragment.getInstance().getScannedDevices();
    }
    
    /**
     * Inflates the layout and looks up its views only the first time; later calls reuse rootView
     * after removing it from its old parent, since a view can only have one parent. Every call
     * then refills the texts from deviceInfo, with labels and fields picked by meter type. The
     * last branch shows what is left of each filter, such as volume 12.5 minus filter flow 10.0
     * shown as "2.500".
     */
    @Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	if (rootView == null) 
		{
    		rootView = inflater.inflate(
					R.layout.fragment_my_device_meter_detail, container, false);
    		
    		nameText = (TextView) rootView
					.findViewById(R.id.mydevice_meterdetail_01);

    		deviceNumText = (TextView) rootView
					.findViewById(R.id.mydevice_meterdetail_02);

    		typeText = (TextView) rootView
					.findViewById(R.id.mydevice_meterdetail_03);

    		switchStateText = (TextView) rootView
					.findViewById(R.id.mydevice_meterdetail_04);

    		volumeText = (TextView) rootView
					.findViewById(R.id.mydevice_meterdetail_05);

    		balanceText = (TextView) rootView
					.findViewById(R.id.mydevice_meterdetail_06);

    		priceText = (TextView) rootView
					.findViewById(R.id.mydevice_meterdetail_07);

    		batteryText = (TextView) rootView
					.findViewById(R.id.mydevice_meterdetail_08);

    		totalFeeText = (TextView) rootView
					.findViewById(R.id.mydevice_meterdetail_09);

    		statusText = (TextView) rootView
					.findViewById(R.id.mydevice_meterdetail_10);

    		switchImage = (ImageView) rootView
					.findViewById(R.id.img_mydevice_meterdetail_switch);

    		deleteLayout = (RelativeLayout) rootView
					.findViewById(R.id.re_mydevice_meterdetail_delete);
    		
    		waitingImage = (ImageView) rootView
					.findViewById(R.id.img_mydevice_meterdetail_waiting);    			
			
    		backLayout = (RelativeLayout) rootView
					.findViewById(R.id.re_back_control_mydevice_meterdetail);
    		
    		changeLabel1 = (TextView) rootView
					.findViewById(R.id.tv_mydevice_meterdetail_change01);
    		
    		changeLabel2 = (TextView) rootView
					.findViewById(R.id.tv_mydevice_meterdetail_change02);
    		
    		changeLabel3 = (TextView) rootView
					.findViewById(R.id.tv_mydevice_meterdetail_change03);
    		
    		changeLabel4 = (TextView) rootView
					.findViewById(R.id.tv_mydevice_meterdetail_change04);
    		
    		switchLabel = (TextView) rootView
					.findViewById(R.id.tx_mydevice_meterdetail_switch);
    		
    		callButton = (Button) rootView.findViewById(R.id.mydevice_meterdetail_btn12);
    		
    		switchImage.setOnClickListener(this);
    		deleteLayout.setOnClickListener(this);
    		backLayout.setOnClickListener(this);
    		callButton.setOnClickListener(this);
		} 
    	else 
		{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) 
			{
				parent.removeView(rootView);
			}
		}
    	
    	callButton.setText(deviceInfo.phone);	
		nameText.setText(deviceInfo.deviceName);
		deviceNumText.setText(deviceInfo.deviceNum);
		typeText.setText(deviceInfo.deviceType);
		
		if (deviceInfo.valveState != 0) {
			switchStateText.setText(mainActivity.getApplicationContext()
					.getString(R.string.mydevice_meterdetail_switchon));
			switchImage.setImageResource(R.drawable.mydevice_detail_switchon);
		} else {
			switchStateText.setText(mainActivity.getApplicationContext()
					.getString(R.string.mydevice_meterdetail_switchoff));
			switchImage.setImageResource(R.drawable.mydevice_detail_switchoff);
		}
		
		String meterType = deviceInfo.deviceType;
		if (meterType.equals("蓝牙水表")
				|| meterType.equals("蓝牙电表") || meterType.equals("蓝牙燃气表")  
				|| meterType.equals("蓝牙热力表") || meterType.equals("WIFI水表") 				
				|| meterType.equals("蓝牙气体流量计") || meterType.equals("蓝牙电磁流量计") ||
				
				meterType.equals("GSM电磁流量计") || meterType.equals("GSM水表") || meterType.equals("GSM电表") || meterType.equals("GSM燃气表") 
				|| meterType.equals("GSM热力表") || meterType.equals("GSM气体流量计") ||
				
				meterType.equals("蓝牙大电表") || meterType.equals("蓝牙大燃气表"))
		{
			changeLabel1.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg06));
			changeLabel2.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg07));
			changeLabel3.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg08));
			changeLabel4.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg09));
			switchLabel.setText(mainActivity.getString(R.string.mydevice_meterdetail_switch));
			balanceText.setText(Double.toString(deviceInfo.balanceFee) + 
					mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_yen));
			priceText.setText(Double.toString(deviceInfo.price));
			// Battery is stored as raw/100 and shown times 100 with two decimals, so 0.87 shows
			// "87.00".
			batteryText.setText(String.format("%.2f", (deviceInfo.battery * 100.0)) + mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_battery));
			totalFeeText.setText(Double.toString(deviceInfo.totalFee) + 
					mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_yen));
		}
		else if(meterType.equals("蓝牙大水表") || meterType.equals("GSM大水表")
				 || meterType.equals("WIFI大水表") || meterType.equals("蓝牙纯水表"))
		{
			changeLabel1.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg06));
			changeLabel2.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg07));
			changeLabel3.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg08));
			changeLabel4.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg09));
			switchLabel.setText(mainActivity.getString(R.string.mydevice_meterdetail_switch));
			balanceText.setText(Double.toString(deviceInfo.balanceFee) + 
					mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_yen));
			priceText.setText(Double.toString(deviceInfo.price));
			batteryText.setText(String.format("%.2f", (deviceInfo.battery * 100.0)) + mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_battery));
			totalFeeText.setText(Double.toString(deviceInfo.totalFee) + 
					mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_yen));
		}
		else if(meterType.equals("蓝牙灌溉表") || meterType.equals("蓝牙灌溉大表"))
		{
			changeLabel1.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg06));
			changeLabel2.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg07));
			changeLabel3.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg08));
			changeLabel4.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg092));
			switchLabel.setText(mainActivity.getString(R.string.mydevice_meterdetail_switch2));
			balanceText.setText(Double.toString(deviceInfo.balanceFee) + 
					mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_yen));
			priceText.setText(Double.toString(deviceInfo.price));
			batteryText.setText(String.format("%.2f", (deviceInfo.battery * 100.0)) + mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_battery));
			// Irrigation meters show statusMessage in the total-fee slot instead of a fee.
			totalFeeText.setText(statusMessage);
		}
		else if(meterType.equals("机械水表") || meterType.equals("电子式电表") || meterType.equals("膜式燃气表")
				 || meterType.equals("机械热力表") || meterType.equals("机械大水表")
				 || meterType.equals("气体流量计") || meterType.equals("电磁流量计")
				 || meterType.equals("电子式大电表") || meterType.equals("膜式大燃气表"))
		{
			changeLabel1.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg06));
			changeLabel2.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg07));
			changeLabel3.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg08));
			changeLabel4.setText(mainActivity.getString(R.string.mydevice_meterdetail_msg09));
			switchLabel.setText(mainActivity.getString(R.string.mydevice_meterdetail_switch));
			balanceText.setText(Double.toString(deviceInfo.balanceFee) + 
					mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_yen));
			priceText.setText(Double.toString(deviceInfo.price));
			batteryText.setText(String.format("%.2f", (deviceInfo.battery * 100.0)) + mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_battery));
			totalFeeText.setText(Double.toString(deviceInfo.totalFee) + 
					mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_yen));
		}
		else
		{
			changeLabel1.setText(mainActivity.getString(R.string.mydevice_meterdetail_change01));
			changeLabel2.setText(mainActivity.getString(R.string.mydevice_meterdetail_change02));
			changeLabel3.setText(mainActivity.getString(R.string.mydevice_meterdetail_change03));
			changeLabel4.setText(mainActivity.getString(R.string.mydevice_meterdetail_change04));
			switchLabel.setText(mainActivity.getString(R.string.mydevice_meterdetail_switch));
			balanceText.setText(Double.toString(deviceInfo.balanceFee)
					+ " " + mainActivity.getApplicationContext().getString(R.string.mydevice_wf_10));
			priceText.setText(String.format("%.03f", (deviceInfo.volume - deviceInfo.filter1.filterFlow)) 
					+ " "+ mainActivity.getApplicationContext().getString(R.string.mydevice_wf_23));
			batteryText.setText(String.format("%.03f", (deviceInfo.volume - deviceInfo.filter2.filterFlow)) 
					+ " "+ mainActivity.getApplicationContext().getString(R.string.mydevice_wf_23));
			totalFeeText.setText(String.format("%.03f", (deviceInfo.volume - deviceInfo.filter3.filterFlow)) 
					+ " "+ mainActivity.getApplicationContext().getString(R.string.mydevice_wf_23));
		}
		
		// Only the pure-water type uses the other volume unit string.
		if(meterType.equals("蓝牙纯水表"))
		{
			volumeText.setText(Double.toString(deviceInfo.volume)+ 
					mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_volumeL));
		}
		else
		{
			volumeText.setText(Double.toString(deviceInfo.volume)+ 
					mainActivity.getApplicationContext().getString(R.string.mydevice_meterdetail_volume));
		}
		
		if(deviceInfo.statusDesc.equals("状态正常"))
		{
			statusText.setText(mainActivity.getApplicationContext()
					.getString(R.string.mydevice_recoce_noproblem));
		}
		else
			statusText.setText(deviceInfo.statusDesc);
		
		// A view built during a sync shows the spinner again so it matches refreshing.
		if (refreshing) 
		{
			waitingImage.setVisibility(View.VISIBLE);
			waitingImage.setAnimation(AnimationUtils.loadAnimation(
					mainActivity, R.anim.rotate));
		} 
		else 
		{
			waitingImage.setAnimation(null);
			waitingImage.setVisibility(View.INVISIBLE);			
		}
		    	
		return rootView;
    }

	@Override
	public void onPause() {
		super.onPause();	
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}
	
    /**
     * Keeps the whole activity window's screen on while this fragment is started; onStop clears
     * the same flag.
     */
    @Override
    public void onStart() 
    {
    	super.onStart();   
    	
    	WindowManager.LayoutParams params = mainActivity.getWindow().getAttributes();
    	params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    	mainActivity.getWindow().setAttributes(params); 
    }
  
    @Override
    public void onStop() 
    {
    	super.onStop();
    	
    	WindowManager.LayoutParams params = mainActivity.getWindow().getAttributes();
    	// ANDing with the inverted flag clears only FLAG_KEEP_SCREEN_ON and leaves the other
    	// window flags as they are.
    	params.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; 
    	mainActivity.getWindow().setAttributes(params); 
    }
    
}
