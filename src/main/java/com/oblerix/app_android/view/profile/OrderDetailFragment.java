/*
 * Shows a user's order records in a list, filtered by four period buttons that map to searchType 1
 * to 4 (day, month, year, all). onCreateView and onClick mark one button as selected and start a
 * new thread with a loader Runnable for that period. fetchOrderRecords builds a signed GET request
 * from a random salt, maps the JSON reply into ValuationItem objects and posts the finished list
 * to handler instead of touching the adapter itself. fetchOrderDetail and updateOrderState send
 * the same kind of signed request for a single order number. getInstance keeps one shared
 * fragment, so the view and the chosen period are kept between uses.
 */
package com.oblerix.app_android.view.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Decoded from R.drawable.default_image each time onCreate runs.
	 */
	Bitmap defaultImage;
    MainActivity activity;
    private View rootView;
    /**
     * Backing field for getInstance. Once it is set, every call returns this same object.
     */
    private static OrderDetailFragment instance;
    private RelativeLayout backControl;
    
    private Button dayButton;
    private Button monthButton;
    private Button yearButton;
    private Button allButton;
    /**
     * Selected period: 1 day, 2 month, 3 year, 4 all. onClick sets it, and onCreateView chooses
     * the button and loader from it, falling back to day for any other value.
     */
    int searchType = 1;
    private ListView listView;
    OrderListAdapter adapter;
    
    /**
     * orders is cleared on the UI thread before each reload. detailOrders is replaced as a whole
     * by fetchOrderDetail, never filled in place.
     */
    ArrayList<ValuationItem> orders = new ArrayList<ValuationItem>();
    ArrayList<ValuationItem> detailOrders = new ArrayList<ValuationItem>();
    
    /**
     * Receives each list that fetchOrderRecords builds, as a message with what 0 and the list as
     * obj.
     */
    Handler handler = new OrderMessageHandler(this);
    
    /**
     * Sends a new state for order orderNum. Returns 0 when the reply string starts with "00", -1
     * when it is empty or starts with anything else, and -8 when any step throws (network, JSON,
     * or a one-character reply that substring cannot cut).
     */
    final int updateOrderState(String orderNum, String state)
    {
    	String szResult, updateResult, request, signText, mac;
    	JSONObject json;
    	String method = "UpdateOrderState";
    	int result = -1;
		try 
		{	
	    	SecureRandom rand = new SecureRandom();
			// Salt between 1 and 100000000: the absolute random int mod 100000000 gives 0 to
			// 99999999, then 1 is added. It is sent as salt and is also part of the signed text.
			szResult = Integer.toString(Math.abs(rand.nextInt())%100000000+1); 
			// mac signs the order number, the salt and the shared secret
			signText = orderNum + szResult;
			mac = SignUtil.sign(signText + "YOUR_MAC_SECRET");
			request = method+"?o_Num="+orderNum 
					+"&o_state="+state
					+"&salt="+szResult
					+"&mac="+mac;
			
			// The reply body must parse as a JSON object with an UpdateOrderStateResult string;
			// otherwise the exception leads to -8.
			szResult = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/" + request);
			json = new JSONObject(szResult);
			updateResult = json.getString("UpdateOrderStateResult");
			// The empty check comes first so that substring(0, 2) only sees non-empty replies; for
			// example "0012" gives 0 and "0112" gives -1.
			if((updateResult.equals("")==true)||(updateResult.substring(0, 2).equals("00")==false))
				result = -1;
			else
				result = 0;
		} 
		catch (Exception e) 
		{
			result = -8;
		} 
		return result;
    }
    
    /**
     * Loads the user's orders for one period. timeType is sent as given, each element of
     * GetOrderRecodeResult is mapped field by field into a ValuationItem, and the finished list is
     * posted to handler. Returns 0 on success and -8 if any step throws, in which case nothing is
     * posted; one missing key in any element stops the whole load.
     */
    int fetchOrderRecords(String timeType)
    {
    	String szResult;
    	String request;
    	String signText, mac,userLoginName;
    	JSONArray jsonarray;
    	JSONObject json,itemJson;
    	int i, result;
    	ValuationItem item;
    	result = 0;
    	String method = "GetOrderRecode";

		try 
		{	
			SecureRandom rand = new SecureRandom();
			szResult = Integer.toString(Math.abs(rand.nextInt())%100000000+1);
			// The login name is signed in raw form but URL-encoded when placed in the query
			// string.
			userLoginName = AppUtils.getStringPref(this.activity, "userLoginName");
			
			// mac signs the login name, the salt and the shared secret
			signText = userLoginName + szResult;
			mac = SignUtil.sign(signText + "YOUR_MAC_SECRET");
			request = method+"?userLoginName="+URLEncoder.encode(userLoginName, "UTF-8")
					+"&timeType=" + timeType
					+"&salt="+szResult
					+"&mac="+mac;
			
			szResult = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/"+request);
			json = new JSONObject(szResult);
			jsonarray = json.getJSONArray("GetOrderRecodeResult");
			// filled off the UI thread; OrderMessageHandler puts them into the list the adapter shows
			ArrayList<ValuationItem> loaded = new ArrayList<ValuationItem>();
			// An empty array still leads to an empty list being posted, so a successful request
			// always produces one message.
			for(i=0;i<jsonarray.length();i++)
			{
				itemJson = jsonarray.getJSONObject(i);
				item = new ValuationItem();
				item.goodsDescribe = itemJson.getString("gm_describe");
				item.goodsFPrice = itemJson.getString("gm_fPrice");
				item.goodsName = itemJson.getString("gm_name");
				item.goodsPrice = itemJson.getString("gm_price");
				item.orderBuyerId = itemJson.getString("O_BuyerID");
				item.orderCzCode = itemJson.getString("O_CZCode");
				item.orderFee = itemJson.getString("O_Fee");
				item.orderGoodsCount = itemJson.getString("O_GoodsCount");
				item.orderGoodsMId = itemJson.getString("O_GoodsM_ID");
				item.orderId = itemJson.getString("O_id");
				item.orderNum = itemJson.getString("O_Num");
				item.orderReserved01 = itemJson.getString("O_Reserved01");
				item.orderReserved02 = itemJson.getString("O_Reserved02");
				item.orderRespCode = itemJson.getString("O_RespCode");
				item.orderSellerId = itemJson.getString("O_SellerID");
				item.orderSettDate = itemJson.getString("O_SettDate");
				item.state = itemJson.getString("O_State");
				item.orderSystemSsn = itemJson.getString("O_SystemSSN");
				item.orderTime= itemJson.getString("O_Time");
				item.orderType = itemJson.getString("O_Type");
				item.payBuyerEmail = itemJson.getString("p_buyer_email");
				item.payBuyerId = itemJson.getString("p_buyer_id");
				item.payDiscount = itemJson.getString("p_discount");
				item.payGmtCreate = itemJson.getString("p_gmt_create");
				item.payGmtPayment = itemJson.getString("p_gmt_payment");
				item.payGmtRefund = itemJson.getString("p_gmt_refund");
				item.payIsTotalFeeAdjust = itemJson.getString("p_is_total_fee_adjust");
				item.payNotifyId = itemJson.getString("p_notify_id");
				item.payNotifyTime = itemJson.getString("p_notify_time");
				item.payNotifyType = itemJson.getString("p_notify_type");
				item.payNotifyUrl = itemJson.getString("P_notify_url");
				item.payPartner = itemJson.getString("P_partner");
				item.payPaymentType = itemJson.getString("p_payment_type");
				item.payRefundStatus = itemJson.getString("p_refund_status");
				item.paySellerEmail = itemJson.getString("p_seller_email");
				item.paySellerId = itemJson.getString("p_seller_id");
				item.payServiceUrl = itemJson.getString("P_serviceUrl");
				item.payTradeNo = itemJson.getString("p_trade_no");
				item.payTradeStatus = itemJson.getString("p_trade_status");
				item.payUseCoupon = itemJson.getString("p_use_coupon");
				item.imageUrl = itemJson.getString("gm_imageURL");
				loaded.add(item);
			}
			// The list is handed over only after the loop ends, so the handler never sees a partly
			// filled list.
			handler.obtainMessage(0, loaded).sendToTarget();
		} 
		catch (Exception e) 
		{
			result = -8;
		} 
		return result;
    }
    
    /**
     * Loads the line items of one order with the same salt and mac scheme. Each element maps to a
     * ValuationItem with the order fields plus og_count, gm_id, gm_model and gm_g_id. Unlike
     * fetchOrderRecords it posts nothing; results appear in detailOrders, which callers must read
     * after a 0 return. Any exception returns -8.
     */
    final int fetchOrderDetail(String orderNum)
    {
    	String szResult;
    	String request;
    	String signText, mac;
    	JSONArray jsonarray;
    	JSONObject json,itemJson;
    	int i, result;
    	ValuationItem item;
    	result = 0;
    	String method = "GetOrderDetail";

		try 
		{	
			SecureRandom rand = new SecureRandom();
			szResult = Integer.toString(Math.abs(rand.nextInt())%100000000+1);
			
			// mac signs the order number, the salt and the shared secret
			signText = orderNum + szResult;
			mac = SignUtil.sign(signText + "YOUR_MAC_SECRET");
			request = method+"?o_Num="+orderNum
					+"&salt="+szResult
					+"&mac="+mac;
			
			szResult = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/"+request);
			json = new JSONObject(szResult);
			jsonarray = json.getJSONArray("GetOrderDetailResult");
			// a new list for each load, so that two clicks' threads never fill the same one
			ArrayList<ValuationItem> loaded = new ArrayList<ValuationItem>();
			for(i=0;i<jsonarray.length();i++)
			{
				itemJson = jsonarray.getJSONObject(i);
				item = new ValuationItem();
		
				item.goodsDescribe = itemJson.getString("gm_describe");
				item.goodsFPrice = itemJson.getString("gm_fPrice");
				item.goodsName = itemJson.getString("gm_name");
				item.goodsPrice = itemJson.getString("gm_price");
				item.orderBuyerId = itemJson.getString("O_BuyerID");
				item.orderCzCode = itemJson.getString("O_CZCode");
				item.orderFee = itemJson.getString("O_Fee");
				item.orderGoodsCount = itemJson.getString("O_GoodsCount");
				item.orderGoodsMId = itemJson.getString("O_GoodsM_ID");
				item.orderId = itemJson.getString("O_id");
				item.orderNum = itemJson.getString("O_Num");
				item.orderReserved01 = itemJson.getString("O_Reserved01");
				item.orderReserved02 = itemJson.getString("O_Reserved02");
				item.orderRespCode = itemJson.getString("O_RespCode");
				item.orderSellerId = itemJson.getString("O_SellerID");
				item.orderSettDate = itemJson.getString("O_SettDate");
				item.state = itemJson.getString("O_State");
				item.orderSystemSsn = itemJson.getString("O_SystemSSN");
				item.orderTime= itemJson.getString("O_Time");
				item.orderType = itemJson.getString("O_Type");
				item.payBuyerEmail = itemJson.getString("p_buyer_email");
				item.payBuyerId = itemJson.getString("p_buyer_id");
				item.payDiscount = itemJson.getString("p_discount");
				item.payGmtCreate = itemJson.getString("p_gmt_create");
				item.payGmtPayment = itemJson.getString("p_gmt_payment");
				item.payGmtRefund = itemJson.getString("p_gmt_refund");
				item.payIsTotalFeeAdjust = itemJson.getString("p_is_total_fee_adjust");
				item.payNotifyId = itemJson.getString("p_notify_id");
				item.payNotifyTime = itemJson.getString("p_notify_time");
				item.payNotifyType = itemJson.getString("p_notify_type");
				item.payNotifyUrl = itemJson.getString("P_notify_url");
				item.payPartner = itemJson.getString("P_partner");
				item.payPaymentType = itemJson.getString("p_payment_type");
				item.payRefundStatus = itemJson.getString("p_refund_status");
				item.paySellerEmail = itemJson.getString("p_seller_email");
				item.paySellerId = itemJson.getString("p_seller_id");
				item.payServiceUrl = itemJson.getString("P_serviceUrl");
				item.payTradeNo = itemJson.getString("p_trade_no");
				item.payTradeStatus = itemJson.getString("p_trade_status");
				item.payUseCoupon = itemJson.getString("p_use_coupon");
				item.imageUrl = itemJson.getString("gm_imageURL");
				
				item.buyCount = itemJson.getString("og_count");
				item.goodsId = itemJson.getString("gm_id");
				item.goodsModel = itemJson.getString("gm_model");
				item.goodsGId = itemJson.getString("gm_g_id");
						
				loaded.add(item);
			}
			// Assigned only after every element has parsed, so a failure part-way leaves the
			// previous detailOrders in place.
			detailOrders = loaded;
		} 
		catch (Exception e) 
		{
			result = -8;
		} 
		return result;
    }
    
    /**
     * Creates the fragment on the first call and returns that same object afterwards, along with
     * its kept rootView, orders and searchType.
     */
    public static OrderDetailFragment getInstance()
    {
        if(instance == null)
        {
        	instance = new OrderDetailFragment();
        }
        return instance;
    }
    
    /**
     * Only stores the value; it takes effect the next time onCreateView reaches its switch.
     */
    public void setSearchType(int type)
    {
    	searchType = type;
    }
    
    /**
     * Each period button sets searchType, clears orders, marks only itself as selected and starts
     * loading that period on a new thread. Any other view id does nothing.
     */
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_od_search_day:
			searchType = 1;
			orders.clear();
			dayButton.setSelected(true);
			monthButton.setSelected(false);
			yearButton.setSelected(false);
			allButton.setSelected(false);
			new Thread(new DayRecordsReloader(this)).start();
			break;
			
		case R.id.btn_od_search_month:
			searchType = 2;
			orders.clear();
			dayButton.setSelected(false);
			monthButton.setSelected(true);
			yearButton.setSelected(false);
			allButton.setSelected(false);
			new Thread(new MonthRecordsReloader(this)).start();
			break;
			
		case R.id.btn_od_search_year:
			searchType = 3;
			orders.clear();
			dayButton.setSelected(false);
			monthButton.setSelected(false);
			yearButton.setSelected(true);
			allButton.setSelected(false);
			new Thread(new YearRecordsLoader(this)).start();
			break;
			
		case R.id.btn_od_search_all:
			searchType = 4;
			orders.clear();
			dayButton.setSelected(false);
			monthButton.setSelected(false);
			yearButton.setSelected(false);
			allButton.setSelected(true);
			new Thread(new AllRecordsLoader(this)).start();
			break;
		}
	}
    
    /**
     * activity is taken here; onCreateView's adapter and fetchOrderRecords's preference read both
     * depend on it being set.
     */
    @Override
	public void onCreate(Bundle bundle) 
	{
		super.onCreate(bundle);
 		activity = (MainActivity) getActivity();
 		
 		defaultImage = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_image));
	}
    
    /**
     * Inflates and wires the view only on the first call. On later calls the kept rootView is
     * first removed from its old parent, because a view can have only one parent, and then
     * returned again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null)
        {
        	rootView = inflater.inflate(R.layout.fragment_profile_order_detail, container, false);
        	backControl = (RelativeLayout) rootView.findViewById(R.id.re_back_control_mydevice_orderdetail);
        	backControl.setOnClickListener(new BackClickListener(this));
        
        	dayButton = (Button) rootView.findViewById(R.id.btn_od_search_day);
        	monthButton = (Button) rootView.findViewById(R.id.btn_od_search_month);
        	yearButton = (Button) rootView.findViewById(R.id.btn_od_search_year);
        	allButton = (Button) rootView.findViewById(R.id.btn_od_search_all);
        	dayButton.setOnClickListener(this);
        	monthButton.setOnClickListener(this);
        	yearButton.setOnClickListener(this);
        	allButton.setOnClickListener(this);
        	
        	listView = (ListView)rootView.findViewById(R.id.orderdetail_listview);
        	adapter = new OrderListAdapter(this);
        	listView.setAdapter(adapter);
        }
        else
        { 
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
            { 
                parent.removeView(rootView);
            }
        }
        
        // Cleared on every view creation, so old rows are dropped before the load started in the
        // switch below.
        orders.clear();
        
		switch (searchType) {
		case 1:
			dayButton.setSelected(true);
			monthButton.setSelected(false);
			yearButton.setSelected(false);
			allButton.setSelected(false);
			new Thread(new DayRecordsLoader(this)).start();
			break;
		case 2:
			dayButton.setSelected(false);
			monthButton.setSelected(true);
			yearButton.setSelected(false);
			allButton.setSelected(false);
			new Thread(new MonthRecordsLoader(this)).start();
			break;
		case 3:
			dayButton.setSelected(false);
			monthButton.setSelected(false);
			yearButton.setSelected(true);
			allButton.setSelected(false);
			new Thread(new YearRecordsRefresher(this)).start();
			break;
		case 4:
			dayButton.setSelected(false);
			monthButton.setSelected(false);
			yearButton.setSelected(false);
			allButton.setSelected(true);
			new Thread(new AllRecordsRefresher(this)).start();
			break;
		default:
			dayButton.setSelected(true);
			monthButton.setSelected(false);
			yearButton.setSelected(false);
			allButton.setSelected(false);
			new Thread(new DayRecordsRefresher(this)).start();
			break;
		}
		
        return rootView;
    }
}
