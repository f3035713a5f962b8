/*
 * Robolectric tests of the shop opened from the convenience tab: home banners, goods and cart
 * count, the goods detail with ratings and model choice, and the cart's quantities, selection,
 * deletion and checkout. Before each test, start logs "buyer" in and waits for MainActivity. A
 * test seeds server state through server(), opens the screens and waits for the app's background
 * loads with until, shown or settleUntil. server() reads the oblerix.server system property on
 * every call, so a test that changes that property also redirects its own direct calls.
 */
package com.oblerix.app_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.util.UserService;
import com.oblerix.app_android.view.activity.BLShopActivity;
import com.oblerix.app_android.view.activity.BLShopCartActivity;
import com.oblerix.app_android.view.activity.BLShopConfirmOrderActivity;
import com.oblerix.app_android.view.activity.BLShopDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 11: the shop home, the goods detail and the cart, from the convenience tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

	/**
	 * Set again for each test by start; main is the MainActivity that startLoggedIn waited for.
	 */
	private AppHost host;
	private Activity main;

	@Before
	public void start() {
		host = new AppHost();
		main = startLoggedIn(host);
	}

	/** Registers the user "buyer" (wallet 200.00, 1000 beans), saves the login prefs and launches the app. */
	static Activity startLoggedIn(AppHost host) {
		Context app = RuntimeEnvironment.getApplication();
		UserService.setAppContext(app);
		// Same saved-login steps as in ShellTest but for "buyer". registerUser must return 0, and
		// the saved hash signs the same password so the startup login succeeds.
		assertEquals(0, UserService.registerUser("buyer", "13800000002", "secret1"));
		AppUtils.saveBooleanPref(app, "userLoginState", true);
		AppUtils.saveStringPref(app, "userLoginName", "buyer");
		AppUtils.saveStringPref(app, "userPwdMD5", SignUtil.sign("secret1"));
		host.launch();
		return host.settleUntil(() -> host.top() instanceof MainActivity);
	}

	/** The convenience tab's shop tile. */
	static Activity openShop(AppHost host, Activity main) {
		main.findViewById(R.id.re_main_tab2).performClick();
		// 1000 ms lets the tab's fragment show before the tile inside its view is clicked. The
		// wait then lasts until the goods list has at least one child, meaning its data arrived.
		host.settle(1000);
		host.shownFragment().getView().findViewById(R.id.re_conv_11).performClick();
		return host.settleUntil(() -> host.top() instanceof BLShopActivity
				&& ((ViewGroup) host.top().findViewById(R.id.ll_blshop_goods)).getChildCount() > 0);
	}

	/** Runs the app until the top screen is of a type and its view id holds a text or child views (its data came). */
	static Activity until(AppHost host, Class<? extends Activity> type, int id) {
		// Two alternatives, each requiring the top screen's type: a TextView with non-empty text,
		// or a ViewGroup with at least one child. && binds tighter than ||, so the type check
		// applies to both branches.
		return host.settleUntil(() -> type.isInstance(host.top()) && host.top().findViewById(id) instanceof TextView
				&& text(host.top(), id).length() > 0 || type.isInstance(host.top()) && host.top().findViewById(id) instanceof ViewGroup
				&& ((ViewGroup) host.top().findViewById(id)).getChildCount() > 0);
	}

	/** A call to the server stand-in, e.g. what an earlier session left there. */
	static JSONObject server(String call) throws Exception {
		// The reply is parsed as one JSON object, so a reply that is not JSON throws here.
		return new JSONObject(HttpUtil.httpGet(System.getProperty("oblerix.server") + "/service1.svc/" + call));
	}

	static JSONArray cart() throws Exception {
		// The cart rows the server holds for buyer, independent of what the screen shows.
		return server("GetShoppingCart?userLoginName=buyer").getJSONArray("GetShoppingCartResult");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The colour of an image's middle pixel: the stand-in's images are one solid colour each. */
	static int colour(ImageView view) {
		// 0 while the drawable is not a bitmap. 0 is fully transparent, so it never equals a
		// colour parsed from six hex digits, which is opaque.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Samples the centre pixel: for a 100×60 bitmap that is (50, 30).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Runs the app until the image shows the expected colour (its download ran); the colour shown. */
	static int shown(AppHost host, ImageView view, String expected) {
		// Returning the colour read after the wait lets the caller's assertEquals report the
		// actual value if no match came.
		host.settleUntil(() -> colour(view) == Color.parseColor(expected));
		return colour(view);
	}

	static void swipe(View row, float fromX, float toX) {
		// All three events share down time t, with event times t, t+50 and t+100 at y 10. From 250
		// to 100 the drag is 150 px leftwards, which the cart tests use before pressing a row's
		// delete button.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	private Activity openCart(String... gmIds) throws Exception {
		// Inserts each gm_id on the server before the shop opens, so the cart screen loads them.
		for (String gmId : gmIds) {
			server("InsertShoppingCart?userLoginName=buyer&gm_id=" + gmId);
		}
		Activity shop = openShop(host, main);
		shop.findViewById(R.id.img_blshop_cart).performClick();
		// With no ids, waits for the empty view instead of row 0, then settles 200 ms more and
		// returns the top activity.
		host.settleUntil(() -> host.top() instanceof BLShopCartActivity
				&& (host.top().findViewById(R.id.re_blshopcart_empty).isShown() || row(host.top(), 0) != null));
		return host.settle(200);
	}

	private static View row(Activity cart, int position) {
		// getChildAt counts the views now laid out, so position is a screen position, equal to the
		// data index only while the list is at its top.
		return ((ListView) cart.findViewById(R.id.lv_blshopcart_list)).getChildAt(position);
	}

	@Test
	public void homeShowsScrollingBannersGoodsAndCartCountAndOpensDetail() throws Exception {
		// One seeded cart row must show as cart count 1. Two banners start at item 0 and after
		// 2500 ms the pager is on item 1. There are three goods rows, and tapping the second opens
		// its detail.
		server("InsertShoppingCart?userLoginName=buyer&gm_id=203");
		Activity shop = openShop(host, main);
		ViewPager banners = (ViewPager) shop.findViewById(R.id.vp_blshop_browser);
		assertEquals(2, banners.getAdapter().getCount());
		assertEquals(0, banners.getCurrentItem());
		host.settle(2500);
		// two seconds after the banners came, the pager moved on by itself
		assertEquals(1, banners.getCurrentItem());
		assertEquals(Color.parseColor("#4C9BE8"), shown(host, (ImageView) banners.getChildAt(1), "#4C9BE8"));
		ViewGroup goods = (ViewGroup) shop.findViewById(R.id.ll_blshop_goods);
		assertEquals(3, goods.getChildCount());
		assertEquals("口径15mm，适合家庭", text(goods.getChildAt(0), R.id.tv_blshop_good_des));
		assertEquals("¥259.00", text(goods.getChildAt(0), R.id.tv_blshop_good_realprice));
		assertEquals("¥299.00", text(goods.getChildAt(0), R.id.tv_blshop_good_dummyprice));
		assertEquals(Color.parseColor("#3F6FBF"), shown(host, (ImageView) goods.getChildAt(0).findViewById(R.id.listitem_blshop_good_img), "#3F6FBF"));
		assertEquals("1", text(shop, R.id.tx_blshop_cart_count));
		assertTrue(shop.findViewById(R.id.tx_blshop_cart_count).isShown());

		goods.getChildAt(1).performClick();
		Activity detail = until(host, BLShopDetailActivity.class, R.id.tx_blshopdetail_title);
		assertTrue(detail instanceof BLShopDetailActivity);
		assertEquals("净水滤芯", text(detail, R.id.tx_blshopdetail_title));
	}

	@Test
	public void detailShowsGoodsAndRatingsAddsChosenModelToCartAndBuysIt() throws Exception {
		// The order number is the result text from index 3 on. It is used to seed one 4-star
		// rating for goods 201 before the app loads that detail.
		String order = server("CreateGoodsOrder?O_BuyerID=buyer&O_GoodsM_ID=201&O_GoodsCount=1&O_Fee=259")
				.getString("CreateGoodsOrderResult").substring(3);
		server("InsertOrderValuation?O_Num=" + order + "&g_id=201&gv_valuation=读数很准&gv_star=4&userLoginName=buyer");
		Activity shop = openShop(host, main);
		((ViewGroup) shop.findViewById(R.id.ll_blshop_goods)).getChildAt(0).performClick();
		Activity detail = until(host, BLShopDetailActivity.class, R.id.ll_blshopdetail_good_val_itemlist);

		ViewPager images = (ViewPager) detail.findViewById(R.id.vp_blshopdetail_browser);
		assertEquals(3, images.getAdapter().getCount());
		assertEquals(Color.parseColor("#3F6FBF"), shown(host, (ImageView) images.getChildAt(0), "#3F6FBF"));
		assertEquals("手机蓝牙抄表、在线充值的预付费水表", text(detail, R.id.tx_blshopdetail_small_des));
		assertEquals("¥259.00", text(detail, R.id.tv_blshopdetail_good_realprice));
		assertEquals("¥299.00", text(detail, R.id.tv_blshopdetail_good_dummyprice));
		assertTrue(host.texts().contains("包装清单：水表一只、说明书一份"));
		assertEquals("商品评价（1）", text(detail, R.id.tx_blshopdetail_good_val_01));
		assertTrue(host.texts().contains("读数很准"));
		// A 4-star rating shows the fourth star and hides the fifth.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.img_blshopdetail_good_val_04).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.img_blshopdetail_good_val_05).getVisibility());

		detail.findViewById(R.id.tv_blshopdetail_good_type).performClick();
		host.settle(200);
		AlertDialog models = (AlertDialog) host.dialog();
		// Picks the second model. Its name must appear on the type field, the cart must then hold
		// gm_id 202, and the confirm screen must show 309.00.
		models.getListView().performItemClick(models.getListView().getChildAt(1), 1, 1);
		host.settle(200);
		assertEquals("DN20", text(detail, R.id.tv_blshopdetail_good_type));

		detail.findViewById(R.id.btn_blshopdetail_joincart).performClick();
		host.settleUntil(() -> text(detail, R.id.tx_blshopdetail_cart_count).equals("1"));
		// By the time the cart count reads 1, the join-cart image must be GONE again.
		assertEquals(View.GONE, detail.findViewById(R.id.img_blshopdetail_joincart_anim).getVisibility());
		assertEquals("202", cart().getJSONObject(0).getString("gm_id"));

		detail.findViewById(R.id.btn_blshopdetail_buy).performClick();
		Activity confirm = until(host, BLShopConfirmOrderActivity.class, R.id.ll_blshopconfirm_goods_info);
		assertTrue(confirm instanceof BLShopConfirmOrderActivity);
		assertTrue(host.texts().contains("DN20"));
		assertTrue(host.texts().contains("309.00"));
	}

	@Test
	public void aDetailThatGetsNoAnswerClosesItsLoadingDialogAndStays() {
		Activity shop = openShop(host, main);
		// The property changes only after the shop has loaded, so the detail's request is the
		// first to fail. The wait ends once the detail is on top with no dialog, and pressing buy
		// must leave the detail on top.
		System.setProperty("oblerix.server", "http://127.0.0.1:9"); // the server is out of reach
		((ViewGroup) shop.findViewById(R.id.ll_blshop_goods)).getChildAt(0).performClick();
		Activity detail = host.settleUntil(() -> host.top() instanceof BLShopDetailActivity && host.dialog() == null);
		detail.findViewById(R.id.btn_blshopdetail_buy).performClick();
		assertTrue(host.settle(500) == detail);
	}

	@Test
	public void cartChangesCountDeletesARowAndChecksOutTheSelected() throws Exception {
		// Rows for 201, 203 and 205. Plus on row 0 and selecting it gives quantity 2 and ¥518.0 =
		// 2 × 259.00 with one item to pay. Deleting row 2 leaves two rows on screen and on the
		// server. Checkout shows ×2 and ¥518.00 and removes only the ordered row, leaving 203.
		Activity cart = openCart("201", "203", "205");
		assertTrue(cart instanceof BLShopCartActivity);
		assertEquals("DN15", text(row(cart, 0), R.id.tx_blshopcart_good_type));
		assertEquals("259.00", text(row(cart, 0), R.id.tx_blshopcart_good_price));

		row(cart, 0).findViewById(R.id.btn_blshopcart_add).performClick();
		row(cart, 0).findViewById(R.id.cb_blshopcart_listitem_select).performClick();
		host.settle(200);
		assertEquals("2", text(row(cart, 0), R.id.tv_blshopcart_quantity));
		assertEquals("¥518.0", text(cart, R.id.tx_blshopcart_money));
		assertEquals("去结算(1)", text(cart, R.id.btn_blshopcart_topay));

		swipe(row(cart, 2), 250, 100);
		host.settle(200);
		row(cart, 2).findViewById(R.id.btn_blshopcart_delete_item).performClick();
		host.settleUntil(() -> ((ListView) cart.findViewById(R.id.lv_blshopcart_list)).getChildCount() == 2);
		assertEquals(2, cart().length());

		cart.findViewById(R.id.btn_blshopcart_topay).performClick();
		Activity confirm = until(host, BLShopConfirmOrderActivity.class, R.id.ll_blshopconfirm_goods_info);
		assertTrue(confirm instanceof BLShopConfirmOrderActivity);
		assertTrue(host.texts().contains("×2"));
		assertTrue(host.texts().contains("¥518.00"));
		// only the ordered row leaves the cart
		assertEquals(1, cart().length());
		assertEquals("203", cart().getJSONObject(0).getString("gm_id"));
	}

	@Test
	public void cartTotalFollowsSelectAllMinusAndDeletes() throws Exception {
		Activity cart = openCart("201", "203");
		// Minus at quantity 1 keeps the quantity at 1.
		row(cart, 1).findViewById(R.id.btn_blshopcart_delete).performClick();
		assertEquals("1", text(row(cart, 1), R.id.tv_blshopcart_quantity));

		// select one row, then all
		row(cart, 0).findViewById(R.id.cb_blshopcart_listitem_select).performClick();
		host.settle(200);
		cart.findViewById(R.id.cb_blshopcart_selectall).performClick();
		host.settle(200);
		assertEquals("去结算(2)", text(cart, R.id.btn_blshopcart_topay));
		// Both rows come to ¥294.0; with row 0 at 259.0, the other row adds 35.0. Deleting that
		// row brings the total back to ¥259.0.
		assertEquals("¥294.0", text(cart, R.id.tx_blshopcart_money));

		// a deleted row leaves the total
		swipe(row(cart, 1), 250, 100);
		host.settle(200);
		row(cart, 1).findViewById(R.id.btn_blshopcart_delete_item).performClick();
		host.settleUntil(() -> text(cart, R.id.btn_blshopcart_topay).equals("去结算(1)"));
		assertEquals("¥259.0", text(cart, R.id.tx_blshopcart_money));
	}

	@Test
	public void emptyCartShowsItsEmptyView() throws Exception {
		// With no rows inserted, the empty view must show and the list must be GONE.
		Activity cart = openCart();
		assertTrue(cart.findViewById(R.id.re_blshopcart_empty).isShown());
		assertEquals(View.GONE, cart.findViewById(R.id.lv_blshopcart_list).getVisibility());
		assertTrue(host.texts().contains("购物车还是空的"));
	}
}
