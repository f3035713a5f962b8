/*
 * Confirms payment for an order. It lists the goods passed in by intent with their totals, lets
 * the user choose one of five payment methods and starts the chosen one. onCreate reads the goods
 * and order number and decodes the default image. initViews then builds one row per item and
 * preselects Alipay. Each method row click sets payType and shows only its own check icon, and the
 * confirm button hands payType to startPay. coinPay and fetchPaySign make the network calls and
 * turn the two-character result prefix from the service into status codes.
 */
package com.oblerix.app_android.view.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.App;
import com.oblerix.app_android.R;
import com.oblerix.app_android.model.GoodsItem;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.view.BaseActivity;
import com.oblerix.app_android.view.addin.ProgressDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 确认支付订单，显示支付信息、支付方式选择以及支付操作功能
 */
public class BLShopPayOrderActivity extends BaseActivity implements
		android.view.View.OnClickListener 
{
	private ImageView backButton;// 返回按钮
	private TextView titleRight;// 标题栏右侧按钮
	private LinearLayout goodsContainer;// 要支付的物品列表容器
	private TextView totalPrice;// 总金额
	private TextView totalCount;// 总件数

	private RelativeLayout wechatLayout;// 支付方式——微信
	private ImageView wechatCheck;// 支付方式——微信选择框
	private RelativeLayout alipayLayout;// 支付方式——支付宝
	private ImageView alipayCheck;// 支付方式——支付宝选择框
	private RelativeLayout vcardLayout;// 支付方式——虚拟卡支付
	private ImageView vcardCheck;// 支付方式——虚拟卡支付选择框
	private RelativeLayout walletLayout;// 支付方式——钱包支付
	private ImageView walletCheck;// 支付方式——钱包支付选择框
	private RelativeLayout cashLayout;// 支付方式——现金支付
	private ImageView cashCheck;// 支付方式——现金支付选择框

	private Button confirmButton;// 支付方式——支付按钮
	private String orderNum;// 订单编号
	private ArrayList<GoodsItem> goods;// 要支付的物品列表
	private Bitmap defaultImage;// 默认商品图标

	/**
	 * Payment method code: 1 WeChat, 2 Alipay, 3 virtual card, 4 wallet, 5 cash. initViews sets it
	 * to 2 again, together with the matching check icon.
	 */
	int payType = 2;
	/**
	 * Only the WeChat branch of startPay creates and shows this dialog; it stays null for the
	 * other methods.
	 */
	ProgressDialog dialog = null;

	// 根据选择的不同支付方式，进行不同的支付请求
	private void startPay(int type)
	{
		// Types 1, 2 and 4 each start a runnable on a new thread, while 3 and 5 send no request
		// and only show a dialog. A value outside 1 to 5 does nothing.
		switch (type)
		{

		case payTypeOne:
			// The progress dialog is shown on the calling thread before the request thread starts.
			dialog = new ProgressDialog(this);
			dialog.show();
			Thread thread = new Thread(new WechatPayRequestRunnable(this));
			thread.start();
			break;
		case payTypeTwo:
			Thread alipayThread = new Thread(new AlipayRequestRunnable(this));
			alipayThread.start();
			break;
		case payTypeThree:

			// 弹框提示用户无权限
			String dialogTitle = getApplicationContext().getString(
					R.string.mydevice_cz_title);
			String cancelMsg = getApplicationContext().getString(
					R.string.mydevice_cz_cancel);// 取消
			String msg = getApplicationContext().getString(
					R.string.order_pay_card_error_01);
			AppUtils.showDialog(this, dialogTitle, msg, "", cancelMsg, null);
			break;

		case payTypeFour:
			Thread coinThread = new Thread(new CoinPayRequestRunnable(this));
			coinThread.start();
			break;

		case 5:
			String cashDialogTitle = getApplicationContext().getString(
					R.string.mydevice_cz_title);
			String cashCancelMsg = getApplicationContext().getString(
					R.string.mydevice_cz_cancel);// 取消
			String cashMessage = getApplicationContext().getString(
					R.string.order_pay_cash_error_01);
			AppUtils.showDialog(this, cashDialogTitle, cashMessage, "", cashCancelMsg, null);
		}

	}

	private final int codeNeg1 = -1;
	private final int codeNeg2 = -2;
	private final int codeNeg3 = -3;
	private final int codeNeg4 = -4;
	private final int codeNeg8 = -8;
	private final int codeNeg11 = -11;
	private final int payTypeOne = 1;
	private final int payTypeTwo = 2;
	private final int payTypeThree = 3;
	private final int payTypeFour = 4;

	/**
	 * 
	 * 使用电子现金支付API
	 * 
	 */
	final void coinPay(String payPwd, String oNum, String appId, String oFee, String body,
			String serviceUrl, String notifyUrl, String tradeType,
			String nonceStr, String partnerId, String buyerId, String sign)
	{
		try
		{
			// The password is signed, the nonce appended and the result signed again. For nonce
			// "n", the value sent is sign(sign(payPwd) + "n").
			String signedPwd = SignUtil.sign(payPwd);
			String saltedPwd = signedPwd + nonceStr;// 加上nonce_str再加密
			String payPassword = SignUtil.sign(saltedPwd);
			// Only body, serviceUrl and notifyUrl are URL-encoded as UTF-8; the other values go
			// into the query as given.
			String url = "http://203.0.113.10:8800/service1.svc/CoinPay?payPWD="
					+ payPassword
					+ "&O_Num="
					+ oNum
					+ "&O_Fee="
					+ oFee
					+ "&body="
					+ URLEncoder.encode(body, "UTF-8")
					+ "&serviceUrl="
					+ URLEncoder.encode(serviceUrl, "UTF-8")
					+ "&notify_url="
					+ URLEncoder.encode(notifyUrl, "UTF-8")
					+ "&trade_type="
					+ tradeType
					+ "&nonceStr="
					+ nonceStr
					+ "&partnerid="
					+ partnerId
					+ "&buyerID="
					+ buyerId + "&sign=" + sign;
			String responseString = HttpUtil.httpGet(url);
			JSONObject jsonObject = new JSONObject(responseString);
			String resultString = jsonObject.getString("CoinPayResult");

			// Only the first two characters decide the status. A result shorter than two
			// characters throws here and ends as COIN_M8.
			resultString = resultString.substring(0, 2);

			String code = "";
			if (resultString.equals("00"))
			{
				code = "COIN_00";
			}
			else if (resultString.equals("-1"))
			{
				code = "COIN_M1";
			}
			else if (resultString.equals("-2"))
			{
				code = "COIN_M2";
			}
			else if (resultString.equals("-3"))
			{
				code = "COIN_M3";
			}
			else if (resultString.equals("-4"))
			{
				code = "COIN_M4";
			}
			else if (resultString.equals("-5"))
			{
				code = "COIN_M5";
			}
			else if (resultString.equals("-6"))
			{
				code = "COIN_M6";
			}
			else if (resultString.equals("-7"))
			{
				code = "COIN_M7";
			}
			else if (resultString.equals("-9"))
			{
				code = "COIN_M9";
			}
			else
			{
				// Any prefix not listed above, including "-8", maps to COIN_M8.
				code = "COIN_M8";
			}

			// The outcome code is passed as "orderPayResultStatus". Both this path and the
			// exception path open OrderPayResultActivity.
			AppUtils.startActivityWithParams(this,
					OrderPayResultActivity.class, new BasicNameValuePair(
							"orderPayResultStatus", code));

		}
		catch (Exception e)
		{
			// Network, JSON and encoding failures are all reported as COIN_M8.
			AppUtils.startActivityWithParams(this,
					OrderPayResultActivity.class, new BasicNameValuePair(
							"orderPayResultStatus", "COIN_M8"));
		}

	}

	/**
	 * 
	 * 请求支付签名制作，成功时返回签名内容，失败时返回错误码（"-1"、"-2"、"-3"、"-4"、"-8"）
	 * 
	 */
	final String fetchPaySign(int payType)
	{
		// Starts at "-8", so every path that is not handled below returns it.
		String result = "-8";
		try
		{
			String mac = "";
			String url = "http://203.0.113.10:8800/service1.svc/CreatePaySign?O_Num="
					+ orderNum + "&Pay_Type=" + payType + "&mac=" + mac;
			String responseString = HttpUtil.httpGet(url);
			JSONObject jsonObject = new JSONObject(responseString);
			String resultString = jsonObject.getString("CreatePaySignResult");

			if (!resultString.equals(""))
			{
				if (resultString.substring(0, 2).equals("00"))
				{
					// Skips the two-character code and one separator character, so "00,ABC"
					// returns "ABC". A bare "00" makes substring(3) throw, and the method returns
					// "-8".
					result = resultString.substring(3);
				}
				else if (resultString.substring(0, 2).equals("-1"))
				{
					result = "-1";
				}
				else if (resultString.substring(0, 2).equals("-2"))
				{
					result = "-2";
				}
				else if (resultString.substring(0, 2).equals("-3"))
				{
					result = "-3";
				}
				else if (resultString.substring(0, 2).equals("-4"))
				{
					result = "-4";
				}
				else
				{
					// Prefixes other than "00" and "-1" to "-4" all collapse into "-8".
					result = "-8";
				}
			}
			else
			{
				result = "-8";
			}
		}
		catch (Exception e)
		{
			result = "-8";
		}

		return result;
	}

	private void initViews()
	{

		backButton = (ImageView) findViewById(R.id.img_blshoppayorder_back);
		titleRight = (TextView) findViewById(R.id.tx_blshoppayorder_title_right);
		goodsContainer = (LinearLayout) findViewById(R.id.ll_blshoppayorder_goods_info);
		totalPrice = (TextView) findViewById(R.id.tx_blshoppayorder_total_price01);
		totalCount = (TextView) findViewById(R.id.tx_blshopconfirm_total_count03);

		wechatLayout = (RelativeLayout) findViewById(R.id.re_blshoppayorder_wechat);
		wechatCheck = (ImageView) findViewById(R.id.img_blshoppayorder_wechat_checkon);
		alipayLayout = (RelativeLayout) findViewById(R.id.re_blshoppayorder_alipay);
		alipayCheck = (ImageView) findViewById(R.id.img_blshoppayorder_alipya_checkon);
		vcardLayout = (RelativeLayout) findViewById(R.id.re_blshoppayorder_vcard);
		vcardCheck = (ImageView) findViewById(R.id.img_blshoppayorder_vcard_checkon);
		walletLayout = (RelativeLayout) findViewById(R.id.re_blshoppayorder_wallet);
		walletCheck = (ImageView) findViewById(R.id.img_blshoppayorder_wallet_checkon);
		cashLayout = (RelativeLayout) findViewById(R.id.re_blshoppayorder_cash);
		cashCheck = (ImageView) findViewById(R.id.img_blshoppayorder_cash_checkon);

		confirmButton = (Button) findViewById(R.id.btn_blshoppayorder_confirm);

		// 设置显示的商品信息
		double totalPriceVar = 0;
		int totalCountVar = 0;
		// Each row adds its count to the piece total and price times count to the money total. For
		// example, "12.50" x "2" and "3.00" x "1" give 3 pieces and 28.0. A price or count that is
		// not a number throws NumberFormatException, which is not caught here.
		for (int i = 0; i < goods.size(); i++)
		{
			View layout = LayoutInflater.from(this).inflate(
					R.layout.activity_blshop_payorder_good_info, null);// 商品列表信息项布局

			GoodsItem good = goods.get(i);

			ImageView goodIcon = (ImageView) layout
					.findViewById(R.id.img_blshoppayorder_good);
			// The image URL is stored as the view tag before loadImage is called with
			// defaultImage, so defaultImage must be decoded before initViews.
			goodIcon.setTag(good.imageUrl);
			// handler is a field initialized at construction, so it is already set here even
			// though it is declared at the end of the class.
			App.getImageLoader().setHandler(handler);
			App.getImageLoader()
					.loadImage(goodIcon, defaultImage, 1);

			TextView description = (TextView) layout
					.findViewById(R.id.tx_blshoppayorder_good_des);
			description.setText(good.description);

			TextView type = (TextView) layout
					.findViewById(R.id.tx_blshoppayorder_good_type);
			type.setText(good.type);

			TextView price = (TextView) layout
					.findViewById(R.id.tx_blshoppayorder_good_price);
			price.setText(good.price);

			TextView quantity = (TextView) layout
					.findViewById(R.id.tx_blshoppayorder_good_quality);
			quantity.setText(getString(R.string.str_blshopconfirm_quantity)
					+ good.count);

			goodsContainer.addView(layout);

			totalCountVar += Integer.parseInt(good.count);
			totalPriceVar += Double.parseDouble(good.price)
					* Double.parseDouble(good.count);

		}

		// 设置统计信息
		String totalCountContent = String.format(
				getString(R.string.str_blshopconfirm_total02), totalCountVar);
		totalCount.setText(totalCountContent);
		// The currency string is placed before the total formatted with two decimals, for example
		// "28.00".
		totalPrice.setText(getString(R.string.str_blshop_yen)
				+ String.format("%.2f", totalPriceVar));

		// 设置默认支付方式为支付宝
		payType = payTypeTwo;
		wechatCheck.setVisibility(View.INVISIBLE);
		alipayCheck.setVisibility(View.VISIBLE);
		vcardCheck.setVisibility(View.INVISIBLE);
		walletCheck.setVisibility(View.INVISIBLE);
		cashCheck.setVisibility(View.INVISIBLE);

		backButton.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		vcardLayout.setOnClickListener(this);
		walletLayout.setOnClickListener(this);
		cashLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.img_blshoppayorder_back:
			this.finish();
			break;
		case R.id.tx_blshoppayorder_title_right:
			// Opens the result screen with status "6001" directly, without any payment request.
			AppUtils.startActivityWithParams(this,
					OrderPayResultActivity.class, new BasicNameValuePair(
							"orderPayResultStatus", "6001"));

			break;
		case R.id.re_blshoppayorder_wechat:
			// Each method row sets payType and makes its own check icon the only visible one,
			// keeping the screen and the selection in step.
			payType = payTypeOne;
			wechatCheck.setVisibility(View.VISIBLE);
			alipayCheck.setVisibility(View.INVISIBLE);
			vcardCheck.setVisibility(View.INVISIBLE);
			walletCheck.setVisibility(View.INVISIBLE);
			cashCheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.re_blshoppayorder_alipay:
			payType = payTypeTwo;
			wechatCheck.setVisibility(View.INVISIBLE);
			alipayCheck.setVisibility(View.VISIBLE);
			vcardCheck.setVisibility(View.INVISIBLE);
			walletCheck.setVisibility(View.INVISIBLE);
			cashCheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.re_blshoppayorder_vcard:
			payType = payTypeThree;
			wechatCheck.setVisibility(View.INVISIBLE);
			alipayCheck.setVisibility(View.INVISIBLE);
			vcardCheck.setVisibility(View.VISIBLE);
			walletCheck.setVisibility(View.INVISIBLE);
			cashCheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.re_blshoppayorder_wallet:
			payType = payTypeFour;
			wechatCheck.setVisibility(View.INVISIBLE);
			alipayCheck.setVisibility(View.INVISIBLE);
			vcardCheck.setVisibility(View.INVISIBLE);
			walletCheck.setVisibility(View.VISIBLE);
			cashCheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.re_blshoppayorder_cash:
			payType = 5;
			wechatCheck.setVisibility(View.INVISIBLE);
			alipayCheck.setVisibility(View.INVISIBLE);
			vcardCheck.setVisibility(View.INVISIBLE);
			walletCheck.setVisibility(View.INVISIBLE);
			cashCheck.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_blshoppayorder_confirm:
			// Payment starts only here, with the method selected at that moment.
			startPay(payType);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_blshop_pay_order);
		super.onCreate(savedInstanceState);

		// If the "dataFromOthers" extra is missing, goods is null and initViews throws on
		// goods.size().
		goods = (ArrayList<GoodsItem>) getIntent().getSerializableExtra(
				"dataFromOthers");
		orderNum = getIntent().getStringExtra("orderNum");
		// Decoded before initViews, which passes it to the image loader for every goods row.
		defaultImage = BitmapFactory.decodeStream(this.getResources()
				.openRawResource(R.drawable.blshop_default));


		initViews();
	}

	// 用于接收消息的Handler
	Handler handler = new PayOrderHandler(this);
}
