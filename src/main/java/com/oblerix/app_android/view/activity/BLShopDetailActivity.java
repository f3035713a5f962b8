/*
 * Shows one shop item in an image pager with a dot indicator, its variants, an average star rating
 * and buttons to add it to the cart or buy it. Each fetch method sends a GET request to the shop
 * service, parses the named JSON result array into one of the member lists and returns 0, or -8 on
 * any exception. onCreate binds the views, shows a loading dialog, reads the item id from the
 * intent and starts a background load task, while onStart starts a second worker every time the
 * screen becomes visible. Page changes drive the auto-scroll handler through message codes, and
 * the buy button reads the variant at selectedIndex.
 */
package com.oblerix.app_android.view.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.R;
import com.oblerix.app_android.badge.CartBadgeUtil;
import com.oblerix.app_android.model.GoodsItem;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.view.BaseActivity;
import com.oblerix.app_android.view.addin.BannerAutoScrollHandler;
import com.oblerix.app_android.view.addin.MyViewPager;
import com.oblerix.app_android.view.addin.ProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a shop item with its images, description and ratings, and lets the
 * user add it to the cart or buy it.
 */
public class BLShopDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private MyViewPager browserPager;
	private ImageView backButton;
	private RelativeLayout cartLayout;
	private ImageView cartImage;
	private ImageView settingImage;
	private ImageView contactImage;
	Button joinCartButton;
	private Button buyButton;
	TextView titleText;
	TextView smallTitleText;
	TextView smallDescText;
	TextView realPriceText;
	TextView dummyPriceText;
	TextView goodTypeText;
	LinearLayout pageControlLayout;
	LinearLayout detailInfoLayout;
	TextView valueText;
	ImageView[] valueImages;
	LinearLayout valueItemListLayout;

	/**
	 * Adapter for the image pager, created and attached in bindViews.
	 */
	DetailPagerAdapter pagerAdapter;

	/**
	 * Fallback image decoded from a drawable in bindViews and recycled in onDestroy, so it is only
	 * usable between those two calls.
	 */
	Bitmap defaultBitmap;
	ProgressDialog loadingDialog;
	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	ArrayList<ImageView> dotViews = new ArrayList<ImageView>();

	/**
	 * Item id, -1 until onCreate parses the "select_g_id" extra; it is the value the fetch methods
	 * are meant to receive as their goodId argument.
	 */
	int goodId = -1;

	/**
	 * Index of the page whose dot is currently highlighted; onPageSelected resets this dot before
	 * highlighting the new one.
	 */
	int currentPage;
	TextView cartCountText;
	ImageView joinCartAnimView;

	/**
	 * Message codes for weakHandler: 1 is sent when the pager goes idle and 2 when the user starts
	 * dragging.
	 */
	final private int msgAutoScroll = 1;
	final private int msgStopScroll = 2;
	final private int initialIndex = 0;
	final private int noneIndex = -1;
	/**
	 * Index into goodInfos of the variant that the buy button orders, starting at the first
	 * variant.
	 */
	int selectedIndex = 0;

	/**
	 * Holds "yes" when this screen was opened from the cart, which makes the cart icon close this
	 * screen instead of opening a new cart screen.
	 */
	private String fromCart = "";
	
	Handler handler = new DetailHandler(this);
	/**
	 * getHandler returns this handler, not the one above, so code that asks the activity for its
	 * handler receives the one that takes the pager scroll messages.
	 */
	BannerAutoScrollHandler weakHandler = new BannerAutoScrollHandler(
			new WeakReference<>(this));

	/**
	 * Result lists written by the fetch methods; each fetch clears its own list before refilling
	 * it.
	 */
	ArrayList<GoodInfo> goodInfos = new ArrayList<GoodInfo>();
	ArrayList<GoodImage> goodImages = new ArrayList<GoodImage>();
	ArrayList<GoodDescribe> goodDescribes = new ArrayList<GoodDescribe>();
	ArrayList<GoodValuation> valuations = new ArrayList<GoodValuation>();
	ArrayList<CartItem> cartItems = new ArrayList<CartItem>();

	/**
	 * Loads every variant row of the item into goodInfos. Unlike the other fetches, this request
	 * carries no salt or signature.
	 */
	final int fetchGoodInfo(int goodId) {
		try {
			String url = "http://203.0.113.10:8800/service1.svc/GetGoodsInfo?g_id="
					+ goodId + "&mac=";
			String response = HttpUtil.httpGet(url);
			// A missing "GetGoodsInfoResult" array or any missing field throws and ends in the -8
			// return. An error before clear() keeps the old list, while one partway through the
			// loop leaves a partly filled list.
			JSONObject responseObject = new JSONObject(response);
			JSONArray resultArray = responseObject
					.getJSONArray("GetGoodsInfoResult");
			goodInfos.clear();
			if (resultArray.length() > 0) {
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject responseJson = resultArray.getJSONObject(i);
					GoodInfo info = new GoodInfo(this);
					info.addTime = responseJson.getString("g_addTime");
					info.description = responseJson.getString("g_discribe");
					info.describeUrl = responseJson.getString("g_discribeURL");
					info.goodId = responseJson.getString("g_id");
					info.imageUrl1 = responseJson.getString("g_imageURL1");
					info.imageUrl2 = responseJson.getString("g_imageURL2");
					info.imageUrl3 = responseJson.getString("g_imageURL3");
					info.imageUrl4 = responseJson.getString("g_imageURL4");
					info.imageUrl5 = responseJson.getString("g_imageURL5");
					info.title = responseJson.getString("g_Name");
					info.goodReserve = responseJson.getString("g_reserve");
					info.goodState = responseJson.getString("g_state");
					info.storeId = responseJson.getString("g_storeID");
					info.goodType = responseJson.getString("g_type");
					info.count = responseJson.getString("gm_count");
					info.gmDescribe = responseJson.getString("gm_describe");
					info.price = responseJson.getString("gm_fPrice");
					info.gmId = responseJson.getString("gm_id");
					info.gmImageUrl = responseJson.getString("gm_imageURL");
					info.gmImageUrl1 = responseJson.getString("gm_imageURL1");
					info.gmImageUrl2 = responseJson.getString("gm_imageURL2");
					info.gmImageUrl3 = responseJson.getString("gm_imageURL3");
					info.model = responseJson.getString("gm_model");
					info.gmName = responseJson.getString("gm_name");
					info.originalPrice = responseJson.getString("gm_price");
					info.gmReserve = responseJson.getString("gm_reserve");
					info.gmReserve1 = responseJson.getString("gm_reserve1");
					info.gmState = responseJson.getString("gm_state");
					info.gmType = responseJson.getString("gm_type");
					info.param = responseJson.getString("g_param");
					goodInfos.add(info);
				}
			}
		} catch (Exception e) {
			// Every failure, whether network, JSON or a missing key, maps to this single code, so
			// a caller cannot tell the causes apart.
			return -8;
		}
		return 0;
	}

	/**
	 * Shows the first number star images and hides the rest, so number must be between 0 and 5
	 * because imageViews is indexed directly. For example, 3 leaves images 0 to 2 visible and
	 * images 3 and 4 invisible.
	 */
	final void showValueImages(ImageView[] imageViews, int number) {
		// Hiding all five first clears a higher star count left over from an earlier call.
		for (int i = 0; i < 5; i++) {
			imageViews[i].setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < number; i++) {
			imageViews[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the pager images for the item into goodImages, using a signed request.
	 */
	final int fetchGoodImages(int goodId) {
		try {
			// A fresh random salt is made on every call, so each request carries a different
			// signature. For a non-negative draw the result lands in 1 to 100000000; for example,
			// 1234567890 % 100000000 + 1 gives 34567891.
			String salt = Integer.toString(Math.abs(new SecureRandom().nextInt())
					% 100000000 + 1);
			String userName = AppUtils
					.getStringPref(this, "userLoginName");
			// Requests are signed over the user name, a random salt and the shared key
			String sign = SignUtil.sign(userName
					+ salt
					+ "SIGN_SECRET_PLACEHOLDER");

			// The salt and the signature are both sent, so the server can recompute the signature
			// from the same inputs and compare it.
			String url = "http://203.0.113.10:8800/service1.svc/GetGoodsImages?g_id="
					+ goodId + "&salt=" + salt + "&sign=" + sign;
			String response = HttpUtil.httpGet(url);
			JSONObject responseObject = new JSONObject(response);
			JSONArray resultArray = responseObject
					.getJSONArray("GetGoodsImagesResult");
			// Cleared only after the response has parsed, so a failed request keeps the previous
			// images.
			goodImages.clear();
			if (resultArray.length() > 0) {
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject responseJson = resultArray.getJSONObject(i);
					GoodImage image = new GoodImage(this);
					image.goodId = responseJson.getString("gi_g_id");
					image.imageId = responseJson.getString("gi_id");
					image.imageUrl = responseJson.getString("gi_imageURL");
					image.reserve = responseJson.getString("gi_reserve");
					image.state = responseJson.getString("gi_state");
					image.time = responseJson.getString("gi_time");
					image.type = responseJson.getString("gi_type");
					goodImages.add(image);
				}
			}
		} catch (Exception e) {
			return -8;
		}
		return 0;
	}

	/**
	 * Loads the description blocks (text plus an image URL) into goodDescribes. It signs the
	 * request the same way as fetchGoodImages.
	 */
	final int fetchGoodDescribes(int goodId) {
		try {
			String salt = Integer.toString(Math.abs(new SecureRandom().nextInt())
					% 100000000 + 1);
			String userName = AppUtils
					.getStringPref(this, "userLoginName");
			String sign = SignUtil.sign(userName
					+ salt
					+ "SIGN_SECRET_PLACEHOLDER");

			String url = "http://203.0.113.10:8800/service1.svc/GetGoodsDiscribe?g_id="
					+ goodId + "&salt=" + salt + "&sign=" + sign;
			String response = HttpUtil.httpGet(url);
			JSONObject responseObject = new JSONObject(response);
			JSONArray resultArray = responseObject
					.getJSONArray("GetGoodsDiscribeResult");
			goodDescribes.clear();
			if (resultArray.length() > 0) {
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject responseJson = resultArray.getJSONObject(i);
					GoodDescribe describe = new GoodDescribe(this);
					describe.text = responseJson.getString("gd_discribe");
					describe.goodId = responseJson.getString("gd_g_id");
					describe.id = responseJson.getString("gd_id");
					describe.imageUrl = responseJson.getString("gd_ImageURL");
					describe.reserve = responseJson.getString("gd_reserve");
					describe.state = responseJson.getString("gd_state");
					describe.time = responseJson.getString("gd_time");
					describe.type = responseJson.getString("gd_type");
					goodDescribes.add(describe);
				}
			}
		} catch (Exception e) {
			return -8;
		}
		return 0;
	}

	/**
	 * Must run after setContentView, since every findViewById here looks up the layout that
	 * onCreate set. It also registers this activity as the click and page-change listener.
	 */
	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.img_blshopdetail_back);
		titleText = (TextView) findViewById(R.id.tx_blshopdetail_title);
		cartLayout = (RelativeLayout) findViewById(R.id.re_blshopdetail_cart);
		cartImage = (ImageView) findViewById(R.id.img_blshopdetail_cart);
		cartCountText = (TextView) findViewById(R.id.tx_blshopdetail_cart_count);
		settingImage = (ImageView) findViewById(R.id.img_blshopdetail_setting);
		contactImage = (ImageView) findViewById(R.id.img_blshopdetail_contact);
		joinCartButton = (Button) findViewById(R.id.btn_blshopdetail_joincart);
		buyButton = (Button) findViewById(R.id.btn_blshopdetail_buy);
		smallTitleText = (TextView) findViewById(R.id.tx_blshopdetail_small_title);
		smallDescText = (TextView) findViewById(R.id.tx_blshopdetail_small_des);
		realPriceText = (TextView) findViewById(R.id.tv_blshopdetail_good_realprice);
		dummyPriceText = (TextView) findViewById(R.id.tv_blshopdetail_good_dummyprice);
		goodTypeText = (TextView) findViewById(R.id.tv_blshopdetail_good_type);
		browserPager = (MyViewPager) findViewById(R.id.vp_blshopdetail_browser);
		pageControlLayout = (LinearLayout) findViewById(R.id.ly_blshopdetail_pagecontrol);
		detailInfoLayout = (LinearLayout) findViewById(R.id.ll_blshopdetail_good_detail_info);
		valueText = (TextView) findViewById(R.id.tx_blshopdetail_good_val_01);
		// The five star images are stored in order, so showValueImages can reveal them from the
		// left.
		valueImages = new ImageView[5];
		valueImages[0] = (ImageView) findViewById(R.id.img_blshopdetail_good_val_01);
		valueImages[1] = (ImageView) findViewById(R.id.img_blshopdetail_good_val_02);
		valueImages[2] = (ImageView) findViewById(R.id.img_blshopdetail_good_val_03);
		valueImages[3] = (ImageView) findViewById(R.id.img_blshopdetail_good_val_04);
		valueImages[4] = (ImageView) findViewById(R.id.img_blshopdetail_good_val_05);
		valueItemListLayout = (LinearLayout) findViewById(R.id.ll_blshopdetail_good_val_itemlist);
		joinCartAnimView = (ImageView) findViewById(R.id.img_blshopdetail_joincart_anim);
		backButton.setOnClickListener(this);
		cartLayout.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		joinCartButton.setOnClickListener(this);
		contactImage.setOnClickListener(this);
		goodTypeText.setOnClickListener(this);
		// The adapter is attached before any data arrives, so the pager starts empty until the
		// load fills the lists.
		pagerAdapter = new DetailPagerAdapter(this);
		browserPager.setAdapter(pagerAdapter);
		browserPager.setOnPageChangeListener(this);
		// The stream is closed once decoding is done. A failure to close is ignored, because the
		// bitmap is already decoded.
		InputStream in = getResources().openRawResource(R.drawable.blshop_default);
		defaultBitmap = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Integer mean of the valuation stars, which truncates: stars 5, 4 and 4 sum to 13, and 13 / 3
	 * gives 4. With no valuations it returns 5. A star value that is not numeric makes parseInt
	 * throw out of this method, since nothing here catches it.
	 */
	final int averageStar() {
		int result = 5;
		int sum = 0;
		if (valuations.size() > 0) {
			for (int i = 0; i < valuations.size(); i++) {
				int star = Integer.parseInt(valuations.get(i).star);
				sum += star;
			}
			result = sum / valuations.size();
		}
		return result;
	}

	/**
	 * Loads the user reviews into valuations; averageStar reads the star field of these entries.
	 */
	final int fetchValuations(int goodId) {
		try {
			String salt = Integer.toString(Math.abs(new SecureRandom().nextInt())
					% 100000000 + 1);
			String userName = AppUtils
					.getStringPref(this, "userLoginName");
			String sign = SignUtil.sign(userName
					+ salt
					+ "SIGN_SECRET_PLACEHOLDER");

			String url = "http://203.0.113.10:8800/service1.svc/GetGoodsValuation?g_id="
					+ goodId + "&salt=" + salt + "&sign=" + sign;
			String response = HttpUtil.httpGet(url);
			JSONObject responseObject = new JSONObject(response);
			JSONArray resultArray = responseObject
					.getJSONArray("GetGoodsValuationResult");
			valuations.clear();
			if (resultArray.length() > 0) {
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject responseJson = resultArray.getJSONObject(i);
					GoodValuation valuation = new GoodValuation(this);
					valuation.addValuation = responseJson
							.getString("gv_addValuation");
					valuation.addValuationTime = responseJson
							.getString("gv_addValuationTime");
					valuation.goodId = responseJson.getString("gv_g_id");
					valuation.id = responseJson.getString("gv_id");
					valuation.imageUrl1 = responseJson.getString("gv_imageURL1");
					valuation.imageUrl2 = responseJson.getString("gv_imageURL2");
					valuation.imageUrl3 = responseJson.getString("gv_imageURL3");
					valuation.imageUrl4 = responseJson.getString("gv_imageURL4");
					valuation.imageUrl5 = responseJson.getString("gv_imageURL5");
					valuation.reserve1 = responseJson.getString("gv_reserve1");
					valuation.reserve2 = responseJson.getString("gv_reserve2");
					valuation.star = responseJson.getString("gv_star");
					valuation.state = responseJson.getString("gv_state");
					valuation.time = responseJson.getString("gv_time");
					valuation.type = responseJson.getString("gv_type");
					valuation.content = responseJson.getString("gv_valuation");
					valuation.userName = responseJson.getString("gv_userName");
					valuation.orderNum = responseJson.getString("gv_O_Num");
					valuations.add(valuation);
				}
			}
		} catch (Exception e) {
			return -8;
		}
		return 0;
	}

	/**
	 * Loads the logged-in user's cart into cartItems, signing over the login name read from
	 * preferences.
	 */
	final int fetchShoppingCart() {
		try {
			String salt = Integer.toString(Math.abs(new SecureRandom().nextInt())
					% 100000000 + 1);
			String userName = AppUtils
					.getStringPref(this, "userLoginName");
			String sign = SignUtil.sign(userName
					+ salt
					+ "SIGN_SECRET_PLACEHOLDER");

			// The login name is placed in the query string as it is, with no URL encoding.
			String url = "http://203.0.113.10:8800/service1.svc/GetShoppingCart?userLoginName="
					+ userName + "&salt=" + salt + "&sign=" + sign;
			String response = HttpUtil.httpGet(url);
			JSONObject responseObject = new JSONObject(response);
			JSONArray resultArray = responseObject
					.getJSONArray("GetShoppingCartResult");
			cartItems.clear();
			// There is no length guard here, since an empty array simply leaves cartItems empty.
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject responseJson = resultArray.getJSONObject(i);
				CartItem cartItem = new CartItem();
				cartItem.gmCount = responseJson.getString("gm_count");
				cartItem.description = responseJson.getString("gm_describe");
				cartItem.gmFPrice = responseJson.getString("gm_fPrice");
				cartItem.goodsId = responseJson.getString("gm_g_id");
				cartItem.gmId = responseJson.getString("gm_id");
				cartItem.imageUrl = responseJson.getString("gm_imageURL");
				cartItem.gmImageUrl1 = responseJson.getString("gm_imageURL1");
				cartItem.gmImageUrl2 = responseJson.getString("gm_imageURL2");
				cartItem.gmImageUrl3 = responseJson.getString("gm_imageURL3");
				cartItem.type = responseJson.getString("gm_model");
				cartItem.gmName = responseJson.getString("gm_name");
				cartItem.gmPrice = responseJson.getString("gm_price");
				cartItem.gmReserve = responseJson.getString("gm_reserve");
				cartItem.gmReserve1 = responseJson.getString("gm_reserve1");
				cartItem.gmState = responseJson.getString("gm_state");
				cartItem.gmType = responseJson.getString("gm_type");

				cartItem.quantity = responseJson.getString("sc_count");
				cartItem.scGmId = responseJson.getString("sc_gm_id");
				cartItem.scId = responseJson.getString("sc_id");
				cartItem.scReserve = responseJson.getString("sc_reserve");
				cartItem.scReserve1 = responseJson.getString("sc_reserve1");
				cartItem.scState = responseJson.getString("sc_state");
				cartItem.scTime = responseJson.getString("sc_time");
				cartItem.scType = responseJson.getString("sc_type");
				cartItem.scUserLoginName = responseJson
						.getString("sc_userLoginName");
				cartItems.add(cartItem);
			}
		} catch (Exception e) {
			return -8;
		}
		return 0;
	}

	/**
	 * Adds the variant at index to the user's cart. It returns 0 when the server accepts, -1 when
	 * it declines and -8 on any exception. An index outside goodInfos throws inside the try and so
	 * also gives -8.
	 */
	final int addToCart(int index) {
		try {
			String gmId = goodInfos.get(index).gmId;
			String salt = Integer.toString(Math.abs(new SecureRandom().nextInt())
					% 100000000 + 1);
			// This signature is computed over the variant id rather than the user name used by the
			// fetches.
			String sign = SignUtil.sign(gmId + salt
					+ "SIGN_SECRET_PLACEHOLDER");

			String url = "http://203.0.113.10:8800/service1.svc/InsertShoppingCart?userLoginName="
					+ AppUtils.getStringPref(this,
							"userLoginName")
					+ "&gm_id=" + gmId + "&salt=" + salt + "&sign=" + sign;
			String response = HttpUtil.httpGet(url);
			JSONObject responseObject = new JSONObject(response);
			// An empty result gives -1. A one-character result makes substring(0, 2) throw, which
			// lands in the catch and gives -8.
			String result = responseObject.getString("InsertShoppingCartResult");
			// A result starting with "00" means the item was added
			if (!result.equals("") && result.substring(0, 2).equals("00")) {
				return 0;
			} else {
				return -1;
			}
		} catch (Exception e) {
			return -8;
		}
	}

	/**
	 * The activity exposes the scroll handler and the pager through these overrides, so shared
	 * banner code can drive its scrolling.
	 */
	@Override
	public Handler getHandler() {
		return weakHandler;
	}

	@Override
	public MyViewPager getViewPager() {
		return browserPager;
	}

	/**
	 * Routes clicks from the views registered in bindViews.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_blshopdetail_back:
			finish();
			break;
		case R.id.re_blshopdetail_cart:
			// When opened from the cart, finishing returns to the cart screen that is already open
			// instead of stacking a second one.
			if (fromCart.equals("yes")) {
				finish();
			} else {
				AppUtils.startActivityWithParams(this,
						BLShopCartActivity.class);
			}
			break;
		case R.id.btn_blshopdetail_joincart:
			// Adding to the cart needs the stored login flag. The add runs on a new thread because
			// it does network work, which Android forbids on the main thread.
			if (AppUtils.getBooleanPref(this,
					"userLoginState")) {
				new Thread(new ShopDetailTask(this)).start();
			} else {
				AppUtils.showDialog(this,
						getString(R.string.mydevice_addmannual_title),
						getString(R.string.str_blshopdetail_notlogin),
						"",
						getString(R.string.wallet_select_device_negative), null);
			}
			break;
		case R.id.btn_blshopdetail_buy:
			if (selectedIndex >= goodInfos.size())
				break;
			GoodInfo good = goodInfos.get(selectedIndex);
			GoodsItem item = new GoodsItem();
			item.goodsId = good.gmId;
			item.description = good.gmDescribe;
			item.goodId = good.goodId;
			item.imageUrl = good.gmImageUrl;
			item.goodsName = good.gmName;
			item.type = good.model;
			item.price = good.price;
			// A direct buy always orders exactly one unit of the selected variant. The order
			// number sent is empty, as no order exists yet.
			item.count = "1";
			ArrayList<GoodsItem> items = new ArrayList<GoodsItem>();
			items.add(item);
			AppUtils.startActivityWithDataAndParams(this,
					BLShopConfirmOrderActivity.class, items,
					new BasicNameValuePair("orderNum", ""));
			break;
		case R.id.img_blshopdetail_contact:
			AppUtils.startActivityWithParams(this,
					BLShopContactActivity.class);
			break;
		case R.id.tv_blshopdetail_good_type:
			// The model names are listed in goodInfos order, so a position in the dialog matches
			// the same index in goodInfos.
			String[] models = new String[goodInfos.size()];
			for (int i = 0; i < goodInfos.size(); i++) {
				models[i] = goodInfos.get(i).model;
			}
			AppUtils.showListDialog(this,
					getString(R.string.str_blshopdetail_good_type),
					models,
					"",
					getString(R.string.wallet_select_device_negative),
					new ShopDetailItemClickListener(this));
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set here so that bindViews below can find its views.
		setContentView(R.layout.activity_blshop_detail);
		super.onCreate(savedInstanceState);
		bindViews();
		loadingDialog = new ProgressDialog(this);
		loadingDialog.show();
		// parseInt throws when the extra is missing or not numeric, so callers must pass the id as
		// a numeric string.
		goodId = Integer.parseInt(getIntent().getStringExtra("select_g_id"));
		fromCart = getIntent().getStringExtra("isFromCart");
		// Loading runs off the main thread while the dialog shown above stays visible.
		new Thread(new DetailLoadTask(this)).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null and isRecycled checks keep a second onDestroy-time recycle from acting on an
		// already freed bitmap.
		if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Auto-scroll restarts 2000 ms after the pager settles and stops as soon as the user
		// drags, so the two do not fight over the page.
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			weakHandler.sendEmptyMessageDelayed(msgAutoScroll, 2000);
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			weakHandler.sendEmptyMessage(msgStopScroll);
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// dotViews must hold an entry for both the old and the new index, otherwise get throws.
		dotViews.get(currentPage).setImageResource(
				R.drawable.mydevice_dot_normal);
		dotViews.get(position).setImageResource(R.drawable.mydevice_dot_selected);
		if (currentPage != position) {
			currentPage = position;
		}

		// Message code 4 carries the new page position in arg1 to the scroll handler.
		Message msg = Message.obtain(weakHandler, 4, position, 0);
		weakHandler.sendMessage(msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the screen becomes visible, including on return from the cart or order
		// screens.
		new Thread(new ShopDetailRunnable(this)).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		int count = AppUtils
				.getUnreadMessageCount(this);
		// The badge is updated only when there are unread messages; a count of zero leaves the
		// existing badge as it is.
		if (count > 0) {
			CartBadgeUtil.updateBadge(this.getApplicationContext(), count);
		}
	}
}
