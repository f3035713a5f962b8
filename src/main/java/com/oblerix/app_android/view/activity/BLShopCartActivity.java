/*
 * Cart screen: loadCart rebuilds cartItems from a signed HTTP GET, deleteCartItem asks the server
 * to remove one entry, and updateTotal turns the selection into the total price, the checkout
 * label and the select-all box. Selection is held in selectedFlags, an int array parallel to
 * cartItems where 1 means selected, so it must cover every item before updateTotal runs. The
 * network methods return 0 on success, -1 when the server declines and -8 on any exception, and
 * onStart launches a CartReloadRunnable thread each time the screen starts.
 */
package com.oblerix.app_android.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.R;
import com.oblerix.app_android.badge.CartBadgeUtil;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.view.BaseActivity;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BLShopCartActivity extends BaseActivity {

    private ImageView backButton;

    RelativeLayout emptyLayout;
    private Button checkoutButton;
    private TextView totalText;
    CheckBox selectAllBox;
    ListView listView;
    CartItemAdapter adapter;
    int[] selectedFlags;

    ArrayList<CartItem> cartItems = new ArrayList<>();

    boolean ignoreCheckChange = false;
    private final int msgLoad = 1;
    private final int msgIdle = 0;

    Handler handler = new CartHandler(this);

    /**
     * Unlike the load calls, the signature covers goodsId, salt and key rather than the user name,
     * which is only sent in the query.
     */
    final int deleteCartItem(String goodsId) {
        int flag;
        try {
            String salt = Integer.toString(Math.abs(new SecureRandom().nextInt()) % 100000000 + 1);
            String sign = SignUtil.sign(goodsId + salt + "SIGN_KEY_PLACEHOLDER");
            String url = "http://203.0.113.10:8800/service1.svc/DeleteShoppingCart?" +
                    "userLoginName=" + AppUtils.getStringPref(this, "userLoginName") +
                    "&gm_id=" + goodsId +
                    "&salt=" + salt +
                    "&sign=" + sign;
            String response = HttpUtil.httpGet(url);
            JSONObject jsonObject = new JSONObject(response);
            response = jsonObject.getString("DeleteShoppingCartResult");
            // An empty result gives -1; otherwise the first two characters decide, so "00..."
            // gives 0 and "01..." gives -1, and a one-character result makes substring throw,
            // which returns -8.
            if (!response.equals("")) {
                if (response.substring(0, 2).equals("00")) {
                    flag = 0;
                } else {
                    flag = -1;
                }
            } else {
                flag = -1;
            }
        } catch (Exception e) {
            flag = -8;
        }
        return flag;
    }

    private void initViews() {
        this.backButton = (ImageView) findViewById(R.id.img_blshopcart_back);
        this.emptyLayout = (RelativeLayout) findViewById(R.id.re_blshopcart_empty);
        this.checkoutButton = (Button) findViewById(R.id.btn_blshopcart_topay);
        this.totalText = (TextView) findViewById(R.id.tx_blshopcart_money);
        this.selectAllBox = (CheckBox) findViewById(R.id.cb_blshopcart_selectall);
        this.listView = (ListView) findViewById(R.id.lv_blshopcart_list);

        this.backButton.setOnClickListener(new CartBackClickListener(this));
        // Starts at a count of 0 until updateTotal reformats it with the real selection.
        this.checkoutButton.setText(String.format(getString(R.string.str_blshopcart_topay), 0));
        this.checkoutButton.setOnClickListener(new CartCheckoutClickListener(this));
        this.selectAllBox.setOnCheckedChangeListener(new CartCheckAllListener(this));
    }

    /**
     * Walks cartItems in order, copying each flag into item.selected and adding price times
     * quantity for selected items; e.g. gmFPrice "12.5" and quantity "2" add 25.0. A non-numeric
     * price or quantity makes parseDouble throw NumberFormatException out of this method.
     */
    final void updateTotal() {
        int selectedCount = 0;
        double total = 0;
        for (int i = 0; i < cartItems.size(); i++) {

            CartItem item = cartItems.get(i);
            item.selected = (selectedFlags[i] == 1);
            if (item.selected) {
                selectedCount++;
                total += Double.parseDouble(item.gmFPrice) * Double.parseDouble(item.quantity);
            }
        }
        // The total is appended with Double's default text, so 25 shows as "25.0".
        this.totalText.setText(getString(R.string.od_money_flag) + total);
        this.checkoutButton.setText(String.format(getString(R.string.str_blshopcart_topay), selectedCount));
        // With an empty cart both counts are 0, so the box ends checked; setChecked calls the
        // listener set in initViews whenever the state changes.
        if (selectedCount == cartItems.size())
            this.selectAllBox.setChecked(true);
        else
            this.selectAllBox.setChecked(false);
    }

    /**
     * Same request and field mapping as BLShopActivity.loadCart, filling this screen's own list;
     * the list is cleared only after the response parses.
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
    protected void onCreate(Bundle savedInstanceState) {

        // Layout first, then super.onCreate, then initViews, which needs the inflated views.
        setContentView(R.layout.activity_blshop_cart);
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start launches a new CartReloadRunnable thread; loadCart blocks on HTTP, which
        // Android does not allow on the main thread.
        new Thread(new CartReloadRunnable(this)).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The badge is updated only when the count is above zero.
        int badgeCount = AppUtils.getUnreadMessageCount(this);
        if (badgeCount > 0)
            CartBadgeUtil.updateBadge(getApplicationContext(), badgeCount);
    }

}
