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
	Bitmap defaultImage;
    MainActivity activity;
    private View rootView;
    private static OrderDetailFragment instance;
    private RelativeLayout backControl;
    
    private Button dayButton;
    private Button monthButton;
    private Button yearButton;
    private Button allButton;
    int searchType = 1;
    private ListView listView;
    OrderListAdapter adapter;
    
    ArrayList<ValuationItem> orders = new ArrayList<ValuationItem>();
    ArrayList<ValuationItem> detailOrders = new ArrayList<ValuationItem>();
    
    Handler handler = new OrderMessageHandler(this);
    
    final int updateOrderState(String onum, String ostate)
    {
    	String szResult, str4, strJson, str1, str2;
    	JSONObject jsonobj;
    	String sz1 = "UpdateOrderState";
    	int iResult = -1;
		try 
		{	
	    	SecureRandom rand = new SecureRandom();
			szResult = Integer.toString(Math.abs(rand.nextInt())%100000000+1); 
			// mac signs the order number, the salt and the shared secret
			str1 = onum + szResult;
			str2 = SignUtil.sign(str1 + "YOUR_MAC_SECRET");
			strJson = sz1+"?o_Num="+onum 
					+"&o_state="+ostate
					+"&salt="+szResult
					+"&mac="+str2;
			
			szResult = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/" + strJson);
			jsonobj = new JSONObject(szResult);
			str4 = jsonobj.getString("UpdateOrderStateResult");
			if((str4.equals("")==true)||(str4.substring(0, 2).equals("00")==false))
				iResult = -1;
			else
				iResult = 0;
		} 
		catch (Exception e) 
		{
			iResult = -8;
		} 
		return iResult;
    }
    
    int fetchOrderRecords(String Type)
    {
    	String szResult;
    	String strJson;
    	String str1, str2,str3;
    	JSONArray jsonarray;
    	JSONObject jsonobj,jsobj;
    	int i, iResult;
    	ValuationItem item;
    	iResult = 0;
    	String sz1 = "GetOrderRecode";

		try 
		{	
			SecureRandom rand = new SecureRandom();
			szResult = Integer.toString(Math.abs(rand.nextInt())%100000000+1);
			str3 = AppUtils.getStringPref(this.activity, "userLoginName");
			
			// mac signs the login name, the salt and the shared secret
			str1 = str3 + szResult;
			str2 = SignUtil.sign(str1 + "YOUR_MAC_SECRET");
			strJson = sz1+"?userLoginName="+URLEncoder.encode(str3, "UTF-8")
					+"&timeType=" + Type
					+"&salt="+szResult
					+"&mac="+str2;
			
			szResult = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/"+strJson);
			jsonobj = new JSONObject(szResult);
			jsonarray = jsonobj.getJSONArray("GetOrderRecodeResult");
			// filled off the UI thread; OrderMessageHandler puts them into the list the adapter shows
			ArrayList<ValuationItem> loaded = new ArrayList<ValuationItem>();
			for(i=0;i<jsonarray.length();i++)
			{
				jsobj = jsonarray.getJSONObject(i);
				item = new ValuationItem();
				item.goodsDescribe = jsobj.getString("gm_describe");
				item.goodsFPrice = jsobj.getString("gm_fPrice");
				item.goodsName = jsobj.getString("gm_name");
				item.goodsPrice = jsobj.getString("gm_price");
				item.orderBuyerId = jsobj.getString("O_BuyerID");
				item.orderCzCode = jsobj.getString("O_CZCode");
				item.orderFee = jsobj.getString("O_Fee");
				item.orderGoodsCount = jsobj.getString("O_GoodsCount");
				item.orderGoodsMId = jsobj.getString("O_GoodsM_ID");
				item.orderId = jsobj.getString("O_id");
				item.orderNum = jsobj.getString("O_Num");
				item.orderReserved01 = jsobj.getString("O_Reserved01");
				item.orderReserved02 = jsobj.getString("O_Reserved02");
				item.orderRespCode = jsobj.getString("O_RespCode");
				item.orderSellerId = jsobj.getString("O_SellerID");
				item.orderSettDate = jsobj.getString("O_SettDate");
				item.state = jsobj.getString("O_State");
				item.orderSystemSsn = jsobj.getString("O_SystemSSN");
				item.orderTime= jsobj.getString("O_Time");
				item.orderType = jsobj.getString("O_Type");
				item.payBuyerEmail = jsobj.getString("p_buyer_email");
				item.payBuyerId = jsobj.getString("p_buyer_id");
				item.payDiscount = jsobj.getString("p_discount");
				item.payGmtCreate = jsobj.getString("p_gmt_create");
				item.payGmtPayment = jsobj.getString("p_gmt_payment");
				item.payGmtRefund = jsobj.getString("p_gmt_refund");
				item.payIsTotalFeeAdjust = jsobj.getString("p_is_total_fee_adjust");
				item.payNotifyId = jsobj.getString("p_notify_id");
				item.payNotifyTime = jsobj.getString("p_notify_time");
				item.payNotifyType = jsobj.getString("p_notify_type");
				item.payNotifyUrl = jsobj.getString("P_notify_url");
				item.payPartner = jsobj.getString("P_partner");
				item.payPaymentType = jsobj.getString("p_payment_type");
				item.payRefundStatus = jsobj.getString("p_refund_status");
				item.paySellerEmail = jsobj.getString("p_seller_email");
				item.paySellerId = jsobj.getString("p_seller_id");
				item.payServiceUrl = jsobj.getString("P_serviceUrl");
				item.payTradeNo = jsobj.getString("p_trade_no");
				item.payTradeStatus = jsobj.getString("p_trade_status");
				item.payUseCoupon = jsobj.getString("p_use_coupon");
				item.imageUrl = jsobj.getString("gm_imageURL");
				loaded.add(item);
			}
			handler.obtainMessage(0, loaded).sendToTarget();
		} 
		catch (Exception e) 
		{
			iResult = -8;
		} 
		return iResult;
    }
    
    final int fetchOrderDetail(String ONum)
    {
    	String szResult;
    	String strJson;
    	String str1, str2;
    	JSONArray jsonarray;
    	JSONObject jsonobj,jsobj;
    	int i, iResult;
    	ValuationItem item;
    	iResult = 0;
    	String sz1 = "GetOrderDetail";

		try 
		{	
			SecureRandom rand = new SecureRandom();
			szResult = Integer.toString(Math.abs(rand.nextInt())%100000000+1);
			
			// mac signs the order number, the salt and the shared secret
			str1 = ONum + szResult;
			str2 = SignUtil.sign(str1 + "YOUR_MAC_SECRET");
			strJson = sz1+"?o_Num="+ONum
					+"&salt="+szResult
					+"&mac="+str2;
			
			szResult = HttpUtil.httpGet("http://203.0.113.10:8800/service1.svc/"+strJson);
			jsonobj = new JSONObject(szResult);
			jsonarray = jsonobj.getJSONArray("GetOrderDetailResult");
			// a new list for each load, so that two clicks' threads never fill the same one
			ArrayList<ValuationItem> loaded = new ArrayList<ValuationItem>();
			for(i=0;i<jsonarray.length();i++)
			{
				jsobj = jsonarray.getJSONObject(i);
				item = new ValuationItem();
		
				item.goodsDescribe = jsobj.getString("gm_describe");
				item.goodsFPrice = jsobj.getString("gm_fPrice");
				item.goodsName = jsobj.getString("gm_name");
				item.goodsPrice = jsobj.getString("gm_price");
				item.orderBuyerId = jsobj.getString("O_BuyerID");
				item.orderCzCode = jsobj.getString("O_CZCode");
				item.orderFee = jsobj.getString("O_Fee");
				item.orderGoodsCount = jsobj.getString("O_GoodsCount");
				item.orderGoodsMId = jsobj.getString("O_GoodsM_ID");
				item.orderId = jsobj.getString("O_id");
				item.orderNum = jsobj.getString("O_Num");
				item.orderReserved01 = jsobj.getString("O_Reserved01");
				item.orderReserved02 = jsobj.getString("O_Reserved02");
				item.orderRespCode = jsobj.getString("O_RespCode");
				item.orderSellerId = jsobj.getString("O_SellerID");
				item.orderSettDate = jsobj.getString("O_SettDate");
				item.state = jsobj.getString("O_State");
				item.orderSystemSsn = jsobj.getString("O_SystemSSN");
				item.orderTime= jsobj.getString("O_Time");
				item.orderType = jsobj.getString("O_Type");
				item.payBuyerEmail = jsobj.getString("p_buyer_email");
				item.payBuyerId = jsobj.getString("p_buyer_id");
				item.payDiscount = jsobj.getString("p_discount");
				item.payGmtCreate = jsobj.getString("p_gmt_create");
				item.payGmtPayment = jsobj.getString("p_gmt_payment");
				item.payGmtRefund = jsobj.getString("p_gmt_refund");
				item.payIsTotalFeeAdjust = jsobj.getString("p_is_total_fee_adjust");
				item.payNotifyId = jsobj.getString("p_notify_id");
				item.payNotifyTime = jsobj.getString("p_notify_time");
				item.payNotifyType = jsobj.getString("p_notify_type");
				item.payNotifyUrl = jsobj.getString("P_notify_url");
				item.payPartner = jsobj.getString("P_partner");
				item.payPaymentType = jsobj.getString("p_payment_type");
				item.payRefundStatus = jsobj.getString("p_refund_status");
				item.paySellerEmail = jsobj.getString("p_seller_email");
				item.paySellerId = jsobj.getString("p_seller_id");
				item.payServiceUrl = jsobj.getString("P_serviceUrl");
				item.payTradeNo = jsobj.getString("p_trade_no");
				item.payTradeStatus = jsobj.getString("p_trade_status");
				item.payUseCoupon = jsobj.getString("p_use_coupon");
				item.imageUrl = jsobj.getString("gm_imageURL");
				
				item.buyCount = jsobj.getString("og_count");
				item.goodsId = jsobj.getString("gm_id");
				item.goodsModel = jsobj.getString("gm_model");
				item.goodsGId = jsobj.getString("gm_g_id");
						
				loaded.add(item);
			}
			detailOrders = loaded;
		} 
		catch (Exception e) 
		{
			iResult = -8;
		} 
		return iResult;
    }
    
    public static OrderDetailFragment getInstance()
    {
        if(instance == null)
        {
        	instance = new OrderDetailFragment();
        }
        return instance;
    }
    
    public void setSearchType(int i)
    {
    	searchType = i;
    }
    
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
    
    @Override
	public void onCreate(Bundle bundle) 
	{
		super.onCreate(bundle);
 		activity = (MainActivity) getActivity();
 		
 		defaultImage = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_image));
	}
    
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
