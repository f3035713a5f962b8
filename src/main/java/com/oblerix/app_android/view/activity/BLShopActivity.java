/*
 * Shop home screen: it wires the header buttons and a banner pager, then fills three lists
 * (shopItems, goodsItems, cartItems) from signed HTTP GET calls that return JSON arrays. Each load
 * method blocks on the network, rebuilds its list and returns 0 on success or -8 on any exception.
 * onCreate shows a progress dialog and starts a ShopLoadRunnable thread, and onStart starts a
 * ShopRefreshRunnable thread each time the screen starts. Pager scroll callbacks drive the
 * auto-scroll handler and keep the dot indicators in step with the selected page, while the
 * default bitmap lives from initViews until onDestroy.
 */
package com.oblerix.app_android.view.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.R;
import com.oblerix.app_android.badge.CartBadgeUtil;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.view.BaseActivity;
import com.oblerix.app_android.view.addin.BannerAutoScrollHandler;
import com.oblerix.app_android.view.addin.MyViewPager;
import com.oblerix.app_android.view.addin.ProgressDialog;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the banner pager's page listener and as the one click listener for every header view.
 */
public class BLShopActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private ImageView backButton;
    private TextView searchText;
    private RelativeLayout cartLayout;
    private ImageView cartIcon;
    private ImageView settingIcon;

    MyViewPager bannerPager;
    LinearLayout pageControl;
    LinearLayout goodsLayout;
    TextView cartCountView;
    ShopPagerAdapter pagerAdapter;
    /**
     * Index of the dot currently shown as selected; it starts at 0, the pager's first page.
     */
    int currentPage;

    Bitmap defaultBitmap;
    ProgressDialog progressDialog;

    ArrayList<ImageView> pagerViews = new ArrayList<>();
    /**
     * Indexed by pager position in onPageSelected, so it needs one dot per page.
     */
    ArrayList<ImageView> dotViews = new ArrayList<>();
    ArrayList<ShopItemInfo> shopItems = new ArrayList<>();
    ArrayList<GoodsItem> goodsItems = new ArrayList<>();
    ArrayList<CartItem> cartItems = new ArrayList<>();

    /**
     * Message codes for autoScrollHandler: resumeMsg after the pager settles to idle, pauseMsg
     * when the user starts dragging.
     */
    private final int resumeMsg = 1;
    private final int pauseMsg = 2;

    Handler handler = new BLShopActivityHandler(this);
    /**
     * It holds this activity only through a WeakReference, and getHandler returns it rather than
     * the handler field above.
     */
    BannerAutoScrollHandler autoScrollHandler = new BannerAutoScrollHandler(new WeakReference<>(this));

    /**
     * Must run after setContentView, since findViewById searches the inflated layout; it registers
     * this activity on five views and on the pager.
     */
    private void initViews() {
        this.backButton = (ImageView) findViewById(R.id.img_blshop_back);
        this.searchText = (TextView) findViewById(R.id.tx_blshop_search);
        this.cartIcon = (ImageView) findViewById(R.id.img_blshop_cart);
        this.cartLayout = (RelativeLayout) findViewById(R.id.re_blshop_cart);
        this.settingIcon = (ImageView) findViewById(R.id.img_blshop_setting);
        this.bannerPager = (MyViewPager) findViewById(R.id.vp_blshop_browser);
        this.pageControl = (LinearLayout) findViewById(R.id.ly_blshop_pagecontrol);
        this.goodsLayout = (LinearLayout) findViewById(R.id.ll_blshop_goods);
        this.cartCountView = (TextView) findViewById(R.id.tx_blshop_cart_count);
        this.backButton.setOnClickListener(this);
        this.cartIcon.setOnClickListener(this);
        this.cartLayout.setOnClickListener(this);
        this.settingIcon.setOnClickListener(this);
        this.searchText.setOnClickListener(this);
        this.bannerPager.setOnPageChangeListener(this);
        // Decoded once here and recycled in onDestroy.
        this.defaultBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.blshop_default));
    }

    /**
     * Fetches a system-parameter list and rebuilds shopItems, one ShopItemInfo per array entry; it
     * returns 0, or -8 if the request, the JSON parse or a number parse throws.
     */
    final int loadBanners() {
        int flag;
        JSONObject itemJson;
        try {
            flag = 0;
            String url = "http://203.0.113.10:8800/service1.svc/GetSysParam?s_name=AD_Shop_URL&mac=";
            String response = HttpUtil.httpGet(url);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("GetSysParamResult");
            // Cleared only after the response parses, so a failed request keeps the previous
            // items, while a failure inside the loop leaves only the items added so far.
            shopItems.clear();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    itemJson = jsonArray.getJSONObject(i);
                    ShopItemInfo item = new ShopItemInfo(this);
                    item.name = itemJson.getString("s_content");
                    // An empty s_reserve2 means 0; otherwise it must be a decimal integer, e.g.
                    // "3" gives 3, and text like "3a" throws, making the method return -8.
                    if (itemJson.getString("s_reserve2").equals(""))
                        item.count = 0;
                    else
                        item.count = Integer.parseInt(itemJson.getString("s_reserve2"));
                    shopItems.add(item);
                }
            }
        } catch (Exception e) {
            flag = -8;
        }
        return flag;
    }

    /**
     * Rebuilds goodsItems from the signed home-page goods request; every key read below must be
     * present, since JSONObject.getString throws on a missing key and the call then returns -8.
     */
    final int loadGoods() {
        int flag;
        try {
            // Random value reduced modulo 100000000, plus 1; e.g. nextInt 123456789 gives 23456789
            // + 1 = 23456790.
            String salt = Integer.toString(Math.abs(new SecureRandom().nextInt()) % 100000000 + 1);
            String username = AppUtils.getStringPref(this, "userLoginName");
            // request signature: hash of user name, salt and shared key
            String sign = SignUtil.sign(username + salt + "SIGN_KEY_PLACEHOLDER");
            // The sign covers this exact salt, so both must come from the same call and be sent
            // together.
            String url = "http://203.0.113.10:8800/service1.svc/GetShopHomePageGoods?userLoginName=" + username +
                    "&salt=" + salt +
                    "&sign=" + sign;
            String response = HttpUtil.httpGet(url);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("GetShopHomePageGoodsResult");
            goodsItems.clear();
            // Set only after the array is read, so reaching the loop means the request and outer
            // parse succeeded.
            flag = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJson = jsonArray.getJSONObject(i);
                GoodsItem goodsItem = new GoodsItem(this);
                goodsItem.description = itemJson.getString("gm_describe");
                goodsItem.realPrice = itemJson.getString("gm_fPrice");
                goodsItem.imageUrl = itemJson.getString("gm_imageURL");
                goodsItem.name = itemJson.getString("gm_name");
                goodsItem.dummyPrice = itemJson.getString("gm_price");
                goodsItem.hgDescribe = itemJson.getString("hg_describe");
                goodsItem.hgGmId = itemJson.getString("hg_gm_id");
                goodsItem.hgId = itemJson.getString("hg_id");
                goodsItem.hgImageUrl = itemJson.getString("hg_imageURL");
                goodsItem.hgReserve = itemJson.getString("hg_reserve");
                goodsItem.hgReserve1 = itemJson.getString("hg_reserve1");
                goodsItem.hgState = itemJson.getString("hg_state");
                goodsItem.hgTime = itemJson.getString("hg_time");
                goodsItem.hgType = itemJson.getString("hg_type");
                goodsItem.hgUserType = itemJson.getString("hg_User_type");
                goodsItem.goodsId = itemJson.getString("g_id");
                goodsItem.gmId = itemJson.getString("gm_id");
                goodsItems.add(goodsItem);
            }
        } catch (Exception e) {
            flag = -8;
        }
        return flag;
    }

    /**
     * Same signed request pattern as loadGoods, filling cartItems; sc_count goes to quantity and
     * gm_fPrice to gmFPrice, the two strings BLShopCartActivity.updateTotal multiplies.
     */
    final int loadCart() {
        int flag;
        try {
            String salt = Integer.toString(Math.abs(new SecureRandom().nextInt()) % 100000000 + 1);
            String username = AppUtils.getStringPref(this, "userLoginName");
            String sign = SignUtil.sign(username + salt + "SIGN_KEY_PLACEHOLDER");
            String url = "http://203.0.113.10:8800/service1.svc/GetShoppingCart?userLoginName=" + username +
                    "&salt=" + salt +
                    "&sign=" + sign;
            String response = HttpUtil.httpGet(url);
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("GetShoppingCartResult");
            cartItems.clear();
            flag = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJson = jsonArray.getJSONObject(i);
                CartItem item = new CartItem();
                item.gmCount = itemJson.getString("gm_count");
                item.description = itemJson.getString("gm_describe");
                item.gmFPrice = itemJson.getString("gm_fPrice");
                item.goodsId = itemJson.getString("gm_g_id");
                item.gmId = itemJson.getString("gm_id");
                item.imageUrl = itemJson.getString("gm_imageURL");
                item.gmImageUrl1 = itemJson.getString("gm_imageURL1");
                item.gmImageUrl2 = itemJson.getString("gm_imageURL2");
                item.gmImageUrl3 = itemJson.getString("gm_imageURL3");
                item.type = itemJson.getString("gm_model");
                item.gmName = itemJson.getString("gm_name");
                item.gmPrice = itemJson.getString("gm_price");
                item.gmReserve = itemJson.getString("gm_reserve");
                item.gmReserve1 = itemJson.getString("gm_reserve1");
                item.gmState = itemJson.getString("gm_state");
                item.gmType = itemJson.getString("gm_type");
                item.quantity = itemJson.getString("sc_count");
                item.scGmId = itemJson.getString("sc_gm_id");
                item.scId = itemJson.getString("sc_id");
                item.scReserve = itemJson.getString("sc_reserve");
                item.scReserve1 = itemJson.getString("sc_reserve1");
                item.scState = itemJson.getString("sc_state");
                item.scTime = itemJson.getString("sc_time");
                item.scType = itemJson.getString("sc_type");
                item.scUserLoginName = itemJson.getString("sc_userLoginName");
                cartItems.add(item);
            }
        } catch (Exception e) {
            flag = -8;
        }
        return flag;
    }

    @Override
    public Handler getHandler() {
        return autoScrollHandler;
    }

    @Override
    public MyViewPager getViewPager() {
        // Returns the pager found in initViews, so it is null until initViews runs.
        return bannerPager;
    }

    @Override
    public void onClick(View v) {
        // The cart icon and its surrounding layout share one case; other registered views, such as
        // search and setting, match no case and do nothing.
        switch (v.getId()) {
            case R.id.img_blshop_back:
                AppUtils.finishActivity(this);
                break;
            case R.id.img_blshop_cart:
            case R.id.re_blshop_cart:
                AppUtils.startActivityWithParams(this, BLShopCartActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, and initViews must follow it because it looks
        // views up in that layout.
        setContentView(R.layout.activity_blshop);
        super.onCreate(savedInstanceState);
        initViews();
        this.progressDialog = new ProgressDialog(this);
        // Shown before the worker thread starts, so it covers the first load.
        this.progressDialog.show();
        new Thread(new ShopLoadRunnable(this)).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null and isRecycled checks make a second call harmless; once recycled, the bitmap
        // can no longer be drawn.
        if (defaultBitmap != null) {
            if (!defaultBitmap.isRecycled()) {
                defaultBitmap.recycle();
                defaultBitmap = null;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // idle: resume auto-scroll after a delay; dragging: pause it
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // The 2000L is a delay in milliseconds before resumeMsg is delivered; the settling
                // state has no case and sends nothing.
                autoScrollHandler.sendEmptyMessageDelayed(resumeMsg, 2000L);
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                autoScrollHandler.sendEmptyMessage(pauseMsg);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The old dot is cleared before the new one is set, so when position equals currentPage
        // the dot still ends up selected; a position with no dot makes get throw.
        dotViews.get(this.currentPage).
                setImageResource(R.drawable.mydevice_dot_normal);
        dotViews.get(position).
                setImageResource(R.drawable.mydevice_dot_selected);
        if (this.currentPage != position) {
            this.currentPage = position;
        }
        // Message code 4 carries the new position in arg1 to the auto-scroll handler.
        autoScrollHandler.sendMessage(Message.obtain(autoScrollHandler, 4, position, 0));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new ShopRefreshRunnable thread starts on every start, including each return from the
        // cart screen.
        new Thread(new ShopRefreshRunnable(this)).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The badge is updated only for a positive count; zero leaves the current badge as it is.
        int badgeCount = AppUtils.getUnreadMessageCount(this);
        if (badgeCount > 0)
            CartBadgeUtil.updateBadge(getApplicationContext(), badgeCount);
    }

}
