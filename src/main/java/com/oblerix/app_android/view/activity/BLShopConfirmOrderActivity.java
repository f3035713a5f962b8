/*
 * Confirms a shop order before payment. onCreate takes the goods list and any existing order
 * number from the launching intent, binds the views and, for a logged-in user, starts
 * LoadWalletTask on a new thread. refreshTotals derives the goods total, item count, bean
 * deduction and payable amount. submitOrder sends those same fields, so it reflects whatever the
 * latest refresh left. The pay button needs an address chosen through onActivityResult. When
 * orderNum is already set it posts RESULT_OK to payHandler; otherwise it starts SubmitOrderTask.
 */
package com.oblerix.app_android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import com.oblerix.app_android.R;
import com.oblerix.app_android.model.AddressItem;
import com.oblerix.app_android.model.GoodsItem;
import com.oblerix.app_android.badge.CartBadgeUtil;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.view.BaseActivity;

public class BLShopConfirmOrderActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView backButton;
	private final int TYPE_ONE=1;
	private final int TYPE_TWO=2;
	
	private RelativeLayout addressLayout;
	TextView receiverNameText, receiverPhoneText, receiverAddressText;
	LinearLayout goodsInfoLayout;
	
	private RelativeLayout sendTypeLayout;
	TextView sendTypeText;
	private EditText noteEdit;
	TextView totalCountText, totalPriceText;//商品数量和价格
	private TextView moneyText;
	private Button payButton;
	
	TextView ticketText, bean03Text, bean04Text;
	
	private String userName = "no user";
	int totalCount = 0;
	double goodsTotal = 0;//商品总价
	private double payable =0;//应付金额
	private double couponDiscount = 0;//优惠券抵扣金额
	int beanUsed = 0;//可抵扣的星豆数
	private int beanDeduction = 0;//实际使用的星豆数，默认不使用
	double beanMoney = 0;//星豆抵扣金额
	private boolean useBean = false;// 是否使用星豆
	
	/**
	 * Beans offered per unit of goods total; with 1, a total of 30.0 offers 30 beans before
	 * refreshTotals caps them by the wallet.
	 */
	private double beanPercent = 1;
	private double beanRate = 0.002;//默认1元钱可以抵500星豆
	String orderNum = "";
	
	/**
	 * Private status codes for the handler and tasks, not Activity result codes:
	 * Activity.RESULT_OK is -1, while here 0 means success.
	 */
	private final int RESULT_OK        =        0;//结果成功
	private final int RESULT_FAILED    =        -1;//结果失败
	private final int RESULT_ERROR     =        -8;//出错
	
	private int sendType = 2;//配送方式
	int expressType = 0;//快递类型
	ArrayList<GoodsItem> goodsList;
	
	ArrayList<AddressItem> addressList = new ArrayList<AddressItem>();
	/**
	 * Null until onActivityResult delivers an address; the pay button checks it before any order
	 * can be submitted.
	 */
	AddressItem selectedAddress;
	
	WalletInfo walletInfo = new WalletInfo(this);//钱包数据
	
	private void initViews(){
		addressLayout = (RelativeLayout) findViewById(R.id.re_blshopconfirm_nameandaddr);//详细收货地址
		backButton = (ImageView) findViewById(R.id.img_blshopconfirm_back);//返回按钮
		receiverNameText = (TextView) findViewById(R.id.tx_blshopconfirm_recv_name);//收货人姓名
		receiverPhoneText = (TextView) findViewById(R.id.tx_blshopconfirm_recv_tel);//收货人电话
		receiverAddressText = (TextView) findViewById(R.id.tx_blshopconfirm_recv_addr);//收货人地址
		goodsInfoLayout = (LinearLayout) findViewById(R.id.ll_blshopconfirm_goods_info);//商品信息布局
		
		sendTypeLayout = (RelativeLayout) findViewById(R.id.re_blshopconfirm_sendtype);//配送方式布局
		sendTypeText = (TextView) findViewById(R.id.tx_blshopconfirm_sendtype);
		noteEdit = (EditText) findViewById(R.id.et_blshopconfirm_note);//备注编辑框
		totalCountText = (TextView) findViewById(R.id.tx_blshopconfirm_total_count03);//商品总数
		totalPriceText = (TextView) findViewById(R.id.tx_blshopconfirm_total_price01);//商品总价
		moneyText = (TextView) findViewById(R.id.tx_blshopconfirm_money);//应付金额
		payButton = (Button) findViewById(R.id.btn_blshopconfirm_topay);//支付按钮
		
		ticketText = (TextView) findViewById(R.id.tx_blshopconfirm_ticket02);
		bean03Text = (TextView) findViewById(R.id.tx_blshopconfirm_bean03);
		bean04Text = (TextView) findViewById(R.id.tx_blshopconfirm_bean04);
		
		addressLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		sendTypeLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}
	
	/**
	 * Recomputes the totals from the intent's goods list rather than the goodsList field. Bean
	 * percent and exchange rate are read from preferences on every call, falling back to 1 and
	 * 0.002 when the stored string is empty; a non-numeric stored value throws
	 * NumberFormatException.
	 */
	final void refreshTotals(){
		//刷新商品总价和商品总数
		goodsTotal = 0;
		totalCount = 0;
		//重新取最新值
		String percent = AppUtils.getStringPref(getApplicationContext(), "useBeanPercent");
		if (percent.equals("")) {
			beanPercent = 1;
		}else {
			beanPercent = Double.parseDouble(percent);
		}
		
		String rate = AppUtils.getStringPref(getApplicationContext(), "BeanExchangeRate");
		if (rate.equals("")) {
			beanRate = 0.002;
		}else {
			beanRate = Double.parseDouble(rate);
		}
		
		//商品总价
		@SuppressWarnings("unchecked")
		List<GoodsItem> goodsList = (List<GoodsItem>) getIntent().getExtras().getSerializable("dataFromOthers");
		for (int i = 0; i < goodsList.size(); i++) {
			GoodsItem goodsItem = goodsList.get(i);
			// Price and count are strings; e.g. items (12.5, 2) and (5, 1) give goodsTotal 30.0
			// and totalCount 3, and a non-numeric value throws.
			goodsTotal += Double.parseDouble(goodsItem.price)*Integer.parseInt(goodsItem.count);
			totalCount += Integer.parseInt(goodsItem.count);
		}

		// Beans are the truncated product of goods total and beanPercent, capped by the wallet's
		// count: 30.0 at percent 1 offers 30 beans, cut to 20 if the wallet holds 20, so beanMoney
		// is 20 × 0.002 = 0.04.
		beanUsed = (int)(goodsTotal*beanPercent*1);
		if (beanUsed > walletInfo.beanCount) {
			beanUsed = walletInfo.beanCount;
		}
		beanMoney = beanUsed*beanRate;
		//更新应付金额
		if (useBean) {
			payable = goodsTotal - couponDiscount - beanMoney ;
			beanDeduction = beanUsed;
		}else {
			payable = goodsTotal - couponDiscount;
			beanDeduction = 0;
		}
		moneyText.setText(getString(R.string.str_blshop_yen)+String.format("%.2f", payable));
	}
	
	/**
	 * Fetches the user's addresses with a signed GET and rebuilds addressList. It returns
	 * RESULT_OK, or RESULT_ERROR on any exception, including a response lacking
	 * GetUserAddressResult or any listed field.
	 */
	final int loadAddresses(){
		//获取地址
		try {
			// Salt is the absolute nextInt mod 100000000 plus one, e.g. 123456789 gives 23456790;
			// the same salt goes into the signed string and the URL.
			String random = Integer.toString(Math.abs(new Random().nextInt())%100000000+1);
			
			String userName = AppUtils.getStringPref(this, "userLoginName");
			String mac = userName + random + "YOUR_SIGN_SECRET";
			String encodeMac = SignUtil.sign(mac);
			String urlStr = "http://203.0.113.10:8800/service1.svc/GetUserAddress?userLoginName=" + userName + "&salt=" + random + "&sign=" + encodeMac;
			
			String respData = HttpUtil.httpGet(urlStr);
			JSONObject respJO = new JSONObject(respData);
			JSONArray  respArray = respJO.getJSONArray("GetUserAddressResult");				
			// Cleared only after the response and its array have parsed, so a failed request keeps
			// the old entries; a bad entry mid-loop leaves the earlier ones in the list.
			addressList.clear();
			for (int i = 0; i < respArray.length(); i++) {
				JSONObject addressJO = respArray.getJSONObject(i);
				AddressItem addressItem = new AddressItem();
				addressItem.address = addressJO.getString("ua_Address");
				addressItem.addressId = addressJO.getString("ua_id");
				addressItem.name = addressJO.getString("ua_Name");
				addressItem.phone = addressJO.getString("ua_PhoneNum");
				addressItem.reserve1 = addressJO.getString("ua_reserve1");
				addressItem.reserve2 = addressJO.getString("ua_reserve2");
				addressItem.userLoginName = addressJO.getString("ua_UserLoginName");
				addressList.add(addressItem);
			}

			return RESULT_OK;
		} catch (Exception e) {
		}
		return RESULT_ERROR;
	}
	
	/**
	 * Fills walletInfo from GetUserWallet only when the returned login name is non-empty. Any
	 * exception is swallowed and walletInfo keeps its prior values, which refreshTotals uses to
	 * cap the beans.
	 */
	final void loadWallet(){
		//获取钱包
		try {
			String userName = AppUtils.getStringPref(this, "userLoginName");
			// Encoding to UTF-8 and decoding back yields the same string.
			byte[] bytes = userName.getBytes("UTF-8");
			userName = new String(bytes, "UTF-8");
			String mac = "";
			String urlStr = "http://203.0.113.10:8800/service1.svc/GetUserWallet?userLoginName=" + userName + "&mac="+mac;
			String respStr = HttpUtil.httpGet(urlStr);
			JSONObject jsonObject = new JSONObject(respStr);
			JSONObject result = jsonObject.getJSONObject("GetUserWalletResult");
			String username = result.getString("w_userLoginName");
			if (!username.equals("")) {
				walletInfo.balance = result.getDouble("w_balance");//余额
				walletInfo.beanCount = result.getInt("w_Bean");//星豆数量
				walletInfo.id = result.getInt("w_ID");
				walletInfo.interest = result.getDouble("w_interest");
				walletInfo.mac = result.getString("w_mac");
				walletInfo.reserve = result.getString("w_reserve");
				walletInfo.state = result.getInt("w_state");
				walletInfo.time = result.getString("w_time");
				walletInfo.type = result.getInt("w_type");
				walletInfo.userLoginName = result.getString("w_userLoginName");
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Creates the order from the goodsList field and the payable, totalCount and beanDeduction
	 * values left by refreshTotals. It expects a non-empty list, because the first item's id is
	 * sent as O_GoodsM_ID, and a non-null selectedAddress.
	 */
	final int submitOrder(){
		//提交订单
		try {

			String random = Integer.toString(Math.abs(new Random().nextInt())%100000000+1);
			String userName = AppUtils.getStringPref(this, "userLoginName");
			String sign = SignUtil.sign(userName + random + "YOUR_SIGN_SECRET");
			//封装商品信息
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < goodsList.size(); i++) {
				GoodsItem goodsItem = goodsList.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("gm_id", goodsItem.goodsId);
				jsonObject.put("count", goodsItem.count);
				jsonArray.put(jsonObject);
			}
			String goodsJson = jsonArray.toString();
			
			String goodsData = URLEncoder.encode(goodsJson, "UTF-8");
			
			String urlStr = "http://203.0.113.10:8800/service1.svc/CreateGoodsOrder?O_BuyerID=" + userName + "&O_DNum=&O_SellerID=88888888"
				+ "&O_Fee=" + payable
				+ "&O_GoodsM_ID=" + goodsList.get(0).goodsId
				+ "&O_GoodsCount=" + totalCount
				+ "&O_Type=" + sendType
				+ "&O_use_coupon=0"
				+ "&O_use_bean="+ beanDeduction
				+ "&O_discount=1"
				+ "&goodsJsonArray=" + goodsData
				+ "&O_AddressID=" + selectedAddress.addressId //地址
				+ "&O_buyerMessage=" + URLEncoder.encode(noteEdit.getText().toString(), "UTF-8")
			    + "&O_ExpressType=" + expressType
				+ "&salt=" + random
				+ "&sign=" + sign;
			
			String respStr = HttpUtil.httpGet(urlStr);
		    JSONObject json = new JSONObject(respStr);
		    respStr = json.getString("CreateGoodsOrderResult");
		    if (!respStr.equals("")) {
		    	// The result starts with a two-character code, and "00" is success. The order
		    	// number is taken from index 3 on, skipping one separator, so 00x1234 gives 1234.
		    	// Any other code returns RESULT_FAILED, and a result shorter than two characters
		    	// throws and returns RESULT_ERROR.
		    	String code = respStr.substring(0, 2);
		    	if (code.equals("00")) {
				    orderNum = respStr.substring(3);
					return RESULT_OK;
				}
			}
		} catch (Exception e) {
			return RESULT_ERROR;
		}
		return RESULT_FAILED;
	}
	
	Handler payHandler = new ConfirmHandler(this);


    /**
     * Request code 0 carries the picked address under retrunResult; a null extra leaves the
     * current selection and labels unchanged.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
		case 0:
			AddressItem addressItem = (AddressItem) data.getSerializableExtra("retrunResult");
			if (addressItem == null)
				break;
			selectedAddress = addressItem;
			receiverNameText.setText(addressItem.name);
			receiverPhoneText.setText(addressItem.phone);
			receiverAddressText.setText(addressItem.address);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_blshopconfirm_back://返回按钮
		{
			finish();
			break;
		}
		
		case R.id.btn_blshopconfirm_topay://支付按钮
		{
			//未选择地址，弹出提示框
			if (selectedAddress == null || selectedAddress.addressId.equals("0")) {
				String message = getString(R.string.str_blshopconfirm_alertmsg01);
				AppUtils.showDialog(BLShopConfirmOrderActivity.this, getString(R.string.mydevice_addmannual_title), message, "", getString(R.string.wallet_select_device_negative), null);
				return;
			}
			
			//已经提交了订单
			if (orderNum != null && !orderNum.equals("")) {
				payHandler.sendEmptyMessage(RESULT_OK);
				return;
			}
			
			//提交订单
			new Thread(new SubmitOrderTask(this)).start();
			break;
		}
			
		case R.id.re_blshopconfirm_nameandaddr://详细收货地址区域
		{
			//读取地址信息
			new Thread(new SelectAddressTask(this)).start();
			break;
		}
		
		case R.id.re_blshopconfirm_sendtype://配送方式区域
		{
			//弹出选择框选择配送方式
			String[] items = new String[]{getString(R.string.str_blshopconfirm_send_type01),getString(R.string.str_blshopconfirm_send_type02)};
			AppUtils.showListDialog(BLShopConfirmOrderActivity.this, getString(R.string.str_blshopconfirm_send_type_title), items, "", getString(R.string.wallet_select_device_negative), new SendTypeListener(this, items));			
			break;
		}
			
		default:
			break;
		}
	}
    

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		//要先设置，预先显示的界面
		setContentView(R.layout.activity_blshop_confirm_order);
		super.onCreate(savedInstanceState);
		
		// Unchecked cast of the Serializable extra; submitOrder reads this field, while
		// refreshTotals re-reads the extra itself.
		goodsList = (ArrayList<GoodsItem>) getIntent().getSerializableExtra("dataFromOthers");		
		// Null when the extra is absent, which the pay button's null check allows for.
		orderNum = getIntent().getStringExtra("orderNum");

		initViews();
		
		//判断有没有登录
		boolean isLogged = AppUtils.getBooleanPref(this, "userLoginState");
		// Without login no wallet is loaded, so walletInfo keeps its initial values.
		if (!isLogged) {

			userName = "no user";
			
		}else {
			userName = AppUtils.getStringPref(this, "userLoginName");
			
			new Thread(new LoadWalletTask(this)).start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		int unreadMessageCount=0;
		unreadMessageCount=AppUtils.getUnreadMessageCount(BLShopConfirmOrderActivity.this);
		// The badge is set only for a positive count, so a count of zero leaves any earlier badge
		// in place.
		if (unreadMessageCount>0) {
			CartBadgeUtil.setBadgeCount(getApplicationContext(), unreadMessageCount);
		}
	}

}
