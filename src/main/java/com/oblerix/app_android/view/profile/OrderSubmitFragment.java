/*
 * Order-confirmation screen for a goods purchase. It shows the item name, unit price and quantity,
 * computes the total with an optional deduction paid in beans, and creates the order on the
 * server. Values set through the setters are read when the view is built and when the order is
 * sent. onCreateView builds or reuses the view, resets quantity and the bean choice, and starts
 * BeanReloadTask. Quantity and bean clicks call refreshPrice, which sets payAmount and beanUsed;
 * submitOrder then sends those values with the goods data in a signed GET request.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;

import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSubmitFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Single shared instance: getInstance creates it on first use and afterwards returns the same
	 * object. Setter values and fields such as userBeans and orderId therefore carry over between
	 * displays until they are overwritten.
	 */
	private static OrderSubmitFragment instance = null;

	private View rootView;
	private String dealNumber = "";
	private String walletName = "";
	private String remark = "";
	private int sellerId = 0;
	double fee = 0;
	private double price = 0.00;
	String goodsName = "";
	String goodsId = "";
	String goodsUnit = "";
	int count = 1;
	private double couponAmount = 0;
	private int rewardCount = 0;
	private double beanDeduction = 0.0;// 金豆折现
	int userBeans = 0; // 用户金豆数
	private double totalPrice = 0.0;
	double payAmount = 0;
	String orderId = "";
	private int orderType = 1;
	int submitMode = 0;// 0:提现订单
	private int beanUseCount = 0; // 使用金币数量
	private int beanUsed = 0;
	private boolean useBeans = false;
	/**
	 * refreshPrice overwrites these from the useBeanPercent and BeanExchangeRate preferences on
	 * every call, so the initial values apply only before its first run or when a preference is
	 * empty.
	 */
	private double beanPercent = 1.0;
	private double exchangeRate = 0.002;
	MainActivity activity;

	/**
	 * 装载信息的容器
	 */
	private RelativeLayout backLayout;
	private TextView titleText;
	private RelativeLayout couponLayout;
	private RelativeLayout beanLayout;
	private TextView infoTextOne;
	private TextView infoTextTwo;
	private Button addButton;
	private TextView countText;
	private Button minusButton;
	private TextView priceText;
	private TextView feeText;
	private TextView couponCountText;
	private ImageView couponCheck;
	private TextView beanDeductText;
	TextView beanCheckLabel;
	private ImageView beanCheckImage;
	private TextView totalText;
	private Button submitButton;

	static public OrderSubmitFragment getInstance() {

		if (instance == null) {
			instance = new OrderSubmitFragment();
		}

		return instance;
	}

	Handler resultHandler = new SubmitResultHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the views made for an earlier, since recreated activity are not shown in this one
		if (activity != getActivity())
			rootView = null;
		activity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The hierarchy is inflated and wired only once per instance. Later calls reuse it, so the
		// view fields stay bound to the first layout.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my_device_order_submit,
					container, false);
			this.backLayout = (RelativeLayout) rootView
					.findViewById(R.id.re_back_control_mydevice_order_submit);
			this.titleText = (TextView) rootView
					.findViewById(R.id.txt_back_mydevice_order_submit);
			this.couponLayout = (RelativeLayout) rootView
					.findViewById(R.id.re_order_submit_info4);
			this.beanLayout = (RelativeLayout) rootView
					.findViewById(R.id.re_order_submit_info5);
			this.infoTextOne = (TextView) rootView
					.findViewById(R.id.tv_order_submit_info011);
			this.infoTextTwo = (TextView) rootView
					.findViewById(R.id.tv_order_submit_info012);
			this.addButton = (Button) rootView
					.findViewById(R.id.btn_order_submit_info0221);
			this.countText = (TextView) rootView
					.findViewById(R.id.tv_order_submit_info0222);
			this.minusButton = (Button) rootView
					.findViewById(R.id.btn_order_submit_info0223);
			this.priceText = (TextView) rootView
					.findViewById(R.id.tv_order_submit_info032);
			this.feeText = (TextView) rootView
					.findViewById(R.id.tv_order_submit_info042);
			this.couponCountText = (TextView) rootView
					.findViewById(R.id.tv_order_submit_info043);
			this.couponCheck = (ImageView) rootView
					.findViewById(R.id.img_order_submit_info043_check);
			this.beanDeductText = (TextView) rootView
					.findViewById(R.id.tv_order_submit_info052);
			this.beanCheckLabel = (TextView) rootView
					.findViewById(R.id.tv_order_submit_info053);
			this.beanCheckImage = (ImageView) rootView
					.findViewById(R.id.img_order_submit_info053_check);
			this.totalText = (TextView) rootView
					.findViewById(R.id.tv_order_submit_info062);
			this.submitButton = (Button) rootView
					.findViewById(R.id.btn_order_submit_submit);
			backLayout.setOnClickListener(this);
			couponLayout.setOnClickListener(this);
			beanLayout.setOnClickListener(this);
			addButton.setOnClickListener(this);
			minusButton.setOnClickListener(this);
			submitButton.setOnClickListener(this);

		} else {
			// A reused view may still be attached to the container of an earlier display. A View
			// can have only one parent, so it is removed before being returned to be attached
			// again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		// Each display starts from a quantity of 1 with beans not applied, while other fields keep
		// their previous values.
		count = 1;

		useBeans = false;

		// Runs on its own thread; the rest of this method does not wait for it.
		new Thread(new BeanReloadTask(this)).start();

		// submitMode 0 and 6 each have their own title, and any other mode uses the recharge
		// title.
		if (this.submitMode == 0) {
			this.titleText.setText(activity.getApplicationContext().getString(
					R.string.mydevice_withdraw));
		} else if (this.submitMode == 6) {
			this.titleText.setText(activity.getApplicationContext().getString(
					R.string.mydevice_cz2_anti_title));
		}else{
			this.titleText.setText(activity.getApplicationContext().getString(
					R.string.mydevice_czjf_title));
		}
		
		this.infoTextOne.setText(this.goodsName);

		String price_text = String
				.format(activity
						.getApplicationContext()
						.getString(R.string.order_submit_info012), price);
		this.infoTextTwo.setText(price_text);

		this.countText.setText(count + "");

		String couponCountLabel = String
				.format(activity
						.getApplicationContext()
						.getString(R.string.order_submit_info043), rewardCount);
		this.couponCountText.setText(couponCountLabel);

		return rootView;
	}

	/**
	 * 加载用户金币数
	 */
	final void loadUserBeans() {

		try {

			String userLoginName = AppUtils.getStringPref(
					activity.getApplicationContext(), "userLoginName");

			String requestUrl = "";

			String encodedLoginName = URLEncoder.encode(userLoginName, "UTF-8");

			requestUrl = "http://203.0.113.10:8800/service1.svc/GetUserWallet?userLoginName="
					+ encodedLoginName + "&mac=";

			String result = HttpUtil.httpGet(requestUrl);

			JSONObject dataJson = new JSONObject(result);

			JSONObject infoJson = dataJson.getJSONObject("GetUserWalletResult");

			// A response with an empty w_userLoginName leaves userBeans unchanged rather than
			// setting it to zero.
			if (!infoJson.getString("w_userLoginName").equals("")) {
				this.userBeans = infoJson.getInt("w_Bean");
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * 更新金币抵扣
	 */
	final void refreshPrice() {

		this.totalPrice = price * count;
		String price_text = String
				.format(activity
						.getApplicationContext()
						.getString(R.string.order_submit_info032), totalPrice);
		this.priceText.setText(price_text);

		String percent = AppUtils.getStringPref(
				activity.getApplicationContext(), "useBeanPercent");

		if (percent.equals("")) {
			this.beanPercent = 1.0;
		} else {
			this.beanPercent = Double.parseDouble(percent);
		}

		String rate = AppUtils.getStringPref(activity.getApplicationContext(),
				"BeanExchangeRate");

		if (rate.equals("")) {
			this.exchangeRate = 0.002;
		} else {
			this.exchangeRate = Double.parseDouble(rate);
		}

		// The cast truncates, and the result is then capped at the user's balance. Example: price
		// 25.5 and count 2 give totalPrice 51.0; a beanPercent of 1.0 makes that 51 beans, capped
		// to 30 when userBeans is 30, so beanDeduction is 30 × 0.002 = 0.06.
		beanUseCount = (int) (totalPrice * this.beanPercent);

		if (beanUseCount > this.userBeans) {
			beanUseCount = userBeans;
		}

		this.beanDeduction = beanUseCount * this.exchangeRate;

		String deductPrefix = String
				.format(activity
						.getApplicationContext()
						.getString(
								R.string.order_submit_info052_exchange1),
						beanUseCount);

		String deductText = deductPrefix
				+ String.format("%.2f", this.beanDeduction);

		this.beanDeductText.setText(deductText);

		// The deduction is always shown, but it is subtracted and recorded in beanUsed only when
		// the bean option is checked. Continuing the example with couponAmount 0, payAmount is
		// 51.0 − 0 − 0.06 = 50.94 with beans and 51.0 without.
		if (this.useBeans) {
			this.payAmount = this.totalPrice - this.couponAmount
					- this.beanDeduction;
			beanUsed = beanUseCount;
		} else {
			this.payAmount = this.totalPrice - this.couponAmount;
			beanUsed = 0;
		}

		String total_text = String
				.format(activity
						.getApplicationContext()
						.getString(R.string.order_submit_info062), payAmount);
		this.totalText.setText(total_text);

	}

	/**
	 * 提交订单
	 * 
	 * @return 返回值意义：0成功，-1系统错误，-2异常，-3编号长度不为16
	 */
	final int submitOrder() {
		String createOrderUrl = "";
		int result = 0;

		if (this.dealNumber.length() != 16) {
			return -3;
		}

		try {

			Random rand = new Random();

			// A random salt, sent as the salt parameter. The signature covers the login name, this
			// salt and a fixed key, concatenated in that order.
			String disturb = Integer.toString(Math.abs(rand.nextInt()) % 100000000 + 1);

			String userLoginName = AppUtils.getStringPref(
					activity.getApplicationContext(), "userLoginName");

			String key = "SIGN_SALT_PLACEHOLDER";
			
			String sign = SignUtil.sign(userLoginName + disturb + key);

			// The goods list holds a single entry with goodsId and count. It is serialized and
			// URL-encoded because it travels inside the query string.
			JSONArray goodsJsonArray = new JSONArray();

			JSONObject goodsObj = new JSONObject();

			goodsObj.put("gm_id", goodsId);
			goodsObj.put("count", count);

			goodsJsonArray.put(goodsObj);

			String goodsJsonString = goodsJsonArray.toString();

			goodsJsonString = URLEncoder.encode(goodsJsonString, "UTF-8");

			// O_Fee and O_use_bean take payAmount and beanUsed as the last refreshPrice call left
			// them, or 0 if it never ran on this instance. The login name and goods JSON are
			// URL-encoded, while the express-type text goes in as is, since its UTF-8 round trip
			// returns the same string.
			createOrderUrl = "http://203.0.113.10:8800/service1.svc/"
					+ "CreateGoodsOrder?O_BuyerID=" + URLEncoder.encode(userLoginName, "UTF-8")
					+ "&O_DNum=" + dealNumber + "&O_SellerID=" + this.sellerId
					+ "&O_Fee=" + this.payAmount + "&O_GoodsM_ID=" + goodsId
					+ "&O_GoodsCount=" + count + "&O_Type=" + orderType
					+ "&O_use_coupon=0&O_use_bean=" + this.beanUsed
					+ "&O_discount=1&goodsJsonArray=" + goodsJsonString
					+ "&O_AddressID=0&O_buyerMessage=&O_ExpressType="
					+ new String(activity
							.getApplicationContext()
							.getString(R.string.mydevice_wf_28)
							.getBytes("UTF-8"), "UTF-8") + "&salt=" + disturb + "&sign="
					+ sign;

			String response = HttpUtil.httpGet(createOrderUrl);

			// 解析返回信息
			JSONObject json = new JSONObject(response);

			String orderResult = json
					.getString("CreateGoodsOrderResult");

			// Success needs a result starting with 00, and the id is taken from the fourth
			// character on, so "00,A17" gives orderId "A17". A non-empty result shorter than three
			// characters makes substring throw, which ends as -2 in the catch.
			if (orderResult.equals("")
					|| !orderResult.substring(0, 2).equals("00")) {

				result = -1;
			} else {
				// 订单创建成功
				this.orderId = orderResult.substring(3);

			}
		} catch (Exception ex) {

			result = -2;
		}

		return result;

	}

	/**
	 * 设置默认支付信息
	 * 
	 * @param fee
	 */
	public void setFee(double fee) {

		this.fee = fee;
	}

	public void setSellerId(int sellerId) {
		this.sellerId = sellerId;
	}

	public void setDealNumber(String dealNumber) {

		this.dealNumber = dealNumber;
	}

	public void setPrice(double price) {

		this.price = price;
	}

	public void setOrderType(int type) {
		this.orderType = type;
	}

	public void setWalletName(String walletName) {
		this.walletName = walletName;
	}

	public void setSubmitMode(int mode) {

		this.submitMode = mode;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setGoodsName(String name) {
		this.goodsName = name;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setGoodsUnit(String unit) {
		this.goodsUnit = unit;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_back_control_mydevice_order_submit:
			// Back asks the activity's main handler to navigate, using code 60005 in submitMode 6
			// and 100000 otherwise.
			Message msg = new Message();
			if (this.submitMode == 6) {
				msg.what = 60005;
			} else {
				msg.what = 100000;
			}
			activity.getMainHandler().sendMessage(msg);
			break;
		case R.id.btn_order_submit_info0221:
			// Quantity has no upper limit. Each change re-runs refreshPrice so the totals and the
			// bean cap follow the new count.
			this.count = this.count + 1;
			countText.setText(this.count + "");
			refreshPrice();
			break;
		case R.id.btn_order_submit_info0223:
			this.count = this.count - 1;
			// Quantity never drops below 1, because decrementing from 1 resets it to 1.
			if (this.count <= 0) {
				count = 1;
			}
			countText.setText(count + "");
			refreshPrice();
			break;
		case R.id.re_order_submit_info5:
			// Toggles whether the bean deduction is applied, with the check image showing the
			// current state.
			if (this.useBeans) {
				this.useBeans = false;
				this.beanCheckImage.setVisibility(View.INVISIBLE);
			} else {
				this.useBeans = true;
				this.beanCheckImage.setVisibility(View.VISIBLE);
			}
			refreshPrice();
			break;
		case R.id.btn_order_submit_submit:
			// Submission runs on a new thread, so the click handler returns at once.
			new Thread(new SubmitStatusTask(this)).start();
			break;
		}
	}
}
