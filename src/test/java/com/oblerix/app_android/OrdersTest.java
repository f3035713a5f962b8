/*
 * Tests the profile order list under Robolectric: each test puts orders on the test server in a
 * chosen state through order(), opens the list, taps row buttons, and checks both the screen and
 * what the server reads back through state() or valuations(). The rating part reaches the
 * ValuationFragment through receivedOrder and checks that each goods item keeps its own text and
 * star. WalletTest.register() runs in the constructor, before any test method, and the other
 * WalletTest helpers start the app and wait on the screen.
 */
package com.oblerix.app_android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerix.app_android.model.GoodsItem;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.view.activity.BLShopConfirmOrderActivity;
import com.oblerix.app_android.view.activity.BLShopDetailActivity;
import com.oblerix.app_android.view.activity.BLShopPayOrderActivity;
import com.oblerix.app_android.view.profile.OrderDetailFragment;
import com.oblerix.app_android.view.profile.ValuationFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import static com.oblerix.app_android.WalletTest.SERVER;
import static com.oblerix.app_android.WalletTest.openFromProfile;
import static com.oblerix.app_android.WalletTest.until;
import static com.oblerix.app_android.WalletTest.untilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The order list from the profile tab, its actions, and rating an order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own AppHost.
	 */
	final AppHost host = new AppHost();

	public OrdersTest() throws Exception {
		WalletTest.register();
	}

	/** An order of the user on the server, as the shop places it, put in the given state; its number. */
	static String order(String state, String goodsJson, int count, String fee) throws Exception {
		// Places the order the way the shop does through CreateGoodsOrder; the goods JSON is
		// URL-encoded because it holds quotes, braces and commas.
		String r = new JSONObject(HttpUtil.httpGet(SERVER + "CreateGoodsOrder?O_BuyerID=tester&O_DNum=&O_SellerID=88888888&O_Fee="
				+ fee + "&O_GoodsM_ID=0&O_GoodsCount=" + count + "&O_Type=2&O_use_coupon=0&O_use_bean=0&O_discount=1&goodsJsonArray="
				+ URLEncoder.encode(goodsJson, "UTF-8") + "&O_AddressID=0&O_buyerMessage=&O_ExpressType=&salt=1&sign="))
				.getString("CreateGoodsOrderResult");
		// The order number is the reply with its first three characters dropped.
		String num = r.substring(3);
		// The state is then set directly; in these tests 0 shows 待付款, 2 shows 待发货, 5 shows 待评价 and
		// -1 shows 已取消.
		HttpUtil.httpGet(SERVER + "UpdateOrderState?o_Num=" + num + "&o_state=" + state + "&salt=1&mac=");
		return num;
	}

	static String state(String num) throws Exception {
		JSONArray rows = new JSONObject(HttpUtil.httpGet(SERVER + "GetOrderDetail?o_Num=" + num + "&salt=1&mac="))
				.getJSONArray("GetOrderDetailResult");
		// Only the first detail row's O_State is read; after a delete the tests expect -9.
		return rows.getJSONObject(0).getString("O_State");
	}

	/** Starts the app and opens the order list from the profile tab. */
	Activity openOrders() throws Exception {
		Activity main = WalletTest.start(host);
		openFromProfile(host, main, R.id.orderdetail_info, OrderDetailFragment.class);
		return main;
	}

	/** The order row that shows text. */
	static View row(Activity main, String text) {
		// Only rows currently laid out are searched, matching tv_od_01 or tv_od_04 exactly; a row
		// out of view is not found and fails with AssertionError.
		ListView list = (ListView) main.findViewById(R.id.orderdetail_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			for (int id : new int[] { R.id.tv_od_01, R.id.tv_od_04 }) {
				if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
					return row;
				}
			}
		}
		throw new AssertionError("no order row shows " + text);
	}

	static void tap(Activity main, String rowText, int button) {
		row(main, rowText).findViewById(button).performClick();
	}

	@Test
	public void ordersShowByDayMonthYearAndAll() throws Exception {
		order("0", "[{\"gm_id\":\"203\",\"count\":2}]", 2, "70.00");
		order("2", "[{\"gm_id\":\"205\",\"count\":1}]", 1, "119.00");
		Activity main = openOrders();

		untilShown(host, "净水滤芯", "¥70.00", "待付款", "去付款", "共2件商品", "智能阀门控制器", "¥119.00", "待发货", "确认收货", "共1件商品");
		ListView list = (ListView) main.findViewById(R.id.orderdetail_listview);
		for (int tab : new int[] { R.id.btn_od_search_month, R.id.btn_od_search_year, R.id.btn_od_search_all }) {
			main.findViewById(tab).performClick();
			// Checked before any settle, so the adapter must be cleared as soon as the tab is
			// clicked.
			assertEquals(0, list.getAdapter().getCount());
			until(host, () -> list.getAdapter().getCount() == 2);
			assertTrue(main.findViewById(tab).isSelected());
		}
	}

	@Test
	public void payingAnUnpaidOrderOpensThePayScreenForIt() throws Exception {
		String num = order("0", "[{\"gm_id\":\"203\",\"count\":2}]", 2, "70.00");
		Activity main = openOrders();
		untilShown(host, "去付款");

		// For state 0, btn_od_06 is 去付款 and opens the pay screen with the order number and goods
		// list as extras.
		tap(main, "待付款", R.id.btn_od_06);
		until(host, () -> host.top() instanceof BLShopPayOrderActivity);

		Intent intent = host.top().getIntent();
		assertEquals(num, intent.getStringExtra("orderNum"));
		GoodsItem goods = ((ArrayList<GoodsItem>) intent.getSerializableExtra("dataFromOthers")).get(0);
		assertEquals("203", goods.goodsId);
		assertEquals("2", goods.count);
		untilShown(host, "第一级过滤", "×2", "¥70.00");
	}

	@Test
	public void confirmingReceiptOffersRatingAndBuyingAgain() throws Exception {
		String num = order("2", "[{\"gm_id\":\"205\",\"count\":1}]", 1, "119.00");
		Activity main = openOrders();
		untilShown(host, "确认收货");

		// For state 2 the same btn_od_06 confirms receipt; the server then reads 5, and the row
		// switches to 待评价 with 评价 and 再次购买.
		tap(main, "待发货", R.id.btn_od_06);
		untilShown(host, "已确认收货");
		assertEquals("5", state(num));
		host.dialog().dismiss();
		host.settle(300);
		assertTrue(host.texts().containsAll(Arrays.asList("待评价", "评价", "再次购买")));

		// btn_od_07 is 再次购买; it opens the confirm screen for goods 205 with an empty orderNum,
		// unlike the pay path, which carries the order number.
		tap(main, "待评价", R.id.btn_od_07);
		until(host, () -> host.top() instanceof BLShopConfirmOrderActivity);
		GoodsItem goods = ((ArrayList<GoodsItem>) host.top().getIntent().getSerializableExtra("dataFromOthers")).get(0);
		assertEquals("205", goods.goodsId);
		assertEquals("", host.top().getIntent().getStringExtra("orderNum"));
	}

	@Test
	public void deletingAClosedOrderRemovesItOnTheServer() throws Exception {
		String num = order("-1", "[{\"gm_id\":\"203\",\"count\":1}]", 1, "35.00");
		Activity main = openOrders();
		untilShown(host, "已取消", "删除订单");

		// For state -1, btn_od_06 deletes the order; the server then reads -9, and a reload must
		// no longer list it.
		tap(main, "已取消", R.id.btn_od_06);
		untilShown(host, "订单已删除");
		assertEquals("-9", state(num));

		main.findViewById(R.id.btn_od_search_all).performClick();
		host.settle(1000);
		assertFalse(host.texts().contains("已取消"));
	}

	@Test
	public void aReceiptConfirmedWhileTheListReloadsMarksItsOwnOrder() throws Exception {
		order("2", "[{\"gm_id\":\"205\",\"count\":1}]", 1, "119.00");
		Activity main = openOrders();
		untilShown(host, "确认收货");
		// a newer order, first in the list once it reloads
		order("0", "[{\"gm_id\":\"203\",\"count\":2}]", 2, "70.00");

		tap(main, "待发货", R.id.btn_od_06);
		main.findViewById(R.id.btn_od_search_all).performClick();
		// Waits in real time so the confirmation and the reload can both finish before the screen
		// is checked.
		Thread.sleep(1500);
		untilShown(host, "已确认收货");
		host.dialog().dismiss();
		host.settle(300);
		assertTrue(host.texts().containsAll(Arrays.asList("待付款", "待评价")));
	}

	@Test
	public void anActionWhoseOrderDetailsFailToLoadOpensNothing() throws Exception {
		// An unpaid order is added next to the received one; the rating screen is left by its back
		// control so the list shows 去付款 again.
		order("0", "[{\"gm_id\":\"203\",\"count\":2}]", 2, "70.00");
		Activity main = receivedOrder();
		main.findViewById(R.id.re_back_control_valuation).performClick();
		untilShown(host, "去付款");

		// The server is out of reach only around the tap; finally restarts it through
		// AppHost.startServer even if the tap throws.
		System.setProperty("oblerix.server", "http://127.0.0.1:9");
		try {
			tap(main, "待付款", R.id.btn_od_06);
			host.settle(1000);
		} finally {
			AppHost.startServer();
		}
		assertTrue(host.top() == main);
	}

	// ---- rating

	/** An order received (state 5) with two goods; the order list is open. */
	Activity receivedOrder() throws Exception {
		// State 5 with goods 203 and 205, fee 154.00 being 35.00 plus 119.00.
		order("5", "[{\"gm_id\":\"203\",\"count\":1},{\"gm_id\":\"205\",\"count\":1}]", 2, "154.00");
		Activity main = openOrders();
		untilShown(host, "待评价", "评价");
		// For state 5, btn_od_06 is 评价 and shows ValuationFragment inside the main activity.
		tap(main, "待评价", R.id.btn_od_06);
		until(host, () -> host.shownFragment() instanceof ValuationFragment);
		host.settle(500);
		return main;
	}

	/**
	 * Indexes laid-out children only, so after scrolling index 0 is the first visible row, not the
	 * first goods item.
	 */
	static View item(Activity main, int i) {
		return ((ListView) main.findViewById(R.id.valuation_listview)).getChildAt(i);
	}

	static JSONArray valuations(String goodId) throws Exception {
		return new JSONObject(HttpUtil.httpGet(SERVER + "GetGoodsValuation?g_id=" + goodId + "&mac="))
				.getJSONArray("GetGoodsValuationResult");
	}

	@Test
	public void ratingAnOrderRatesEachGoodsAndShowsOnTheGoodsDetail() throws Exception {
		Activity main = receivedOrder();
		assertEquals(2, ((ListView) main.findViewById(R.id.valuation_listview)).getAdapter().getCount());
		((EditText) item(main, 0).findViewById(R.id.et_valuation_item)).setText("滤芯很好用 & 便宜");
		item(main, 0).findViewById(R.id.btn_valuation_high).performClick();
		((EditText) item(main, 1).findViewById(R.id.et_valuation_item)).setText("阀门反应太慢");
		item(main, 1).findViewById(R.id.btn_valuation_low).performClick();

		main.findViewById(R.id.btn_valuation_submit).performClick();
		untilShown(host, "评价提交成功");

		// The first item's rating is stored under g_id 3 and the second's under 4: high gives star
		// 5, low gives star 1, and the & in the text arrives intact.
		JSONObject filter = valuations("3").getJSONObject(0), valve = valuations("4").getJSONObject(0);
		assertEquals(Arrays.asList("滤芯很好用 & 便宜", "5"), Arrays.asList(filter.getString("gv_valuation"), filter.getString("gv_star")));
		assertEquals(Arrays.asList("阀门反应太慢", "1"), Arrays.asList(valve.getString("gv_valuation"), valve.getString("gv_star")));

		// Opening the detail screen for g_id 3 directly must show the new rating text.
		host.launch(new Intent().setClassName("com.oblerix.app_android", BLShopDetailActivity.class.getName())
				.putExtra("select_g_id", "3").putExtra("isFromCart", "no"));
		untilShown(host, "滤芯很好用 & 便宜");
	}

	@Test
	public void aRatingRowScrolledIntoShowsItsOwnText() throws Exception {
		// Six copies of the 35.00 goods make 210.00 and enough rows that scrolling 600 pixels
		// brings new ones into view.
		order("5", "[" + String.join(",", java.util.Collections.nCopies(6, "{\"gm_id\":\"203\",\"count\":1}")) + "]", 6, "210.00");
		Activity main = openOrders();
		untilShown(host, "评价");
		tap(main, "待评价", R.id.btn_od_06);
		until(host, () -> host.shownFragment() instanceof ValuationFragment);
		host.settle(500);
		((EditText) item(main, 0).findViewById(R.id.et_valuation_item)).setText("滤芯很好用");
		ListView list = (ListView) main.findViewById(R.id.valuation_listview);
		list.scrollListBy(600);
		host.settle(300);
		// The last row after scrolling must start empty, and after scrolling back the first row
		// must show its own text again, so each text stays with its goods item even when row views
		// are reused.
		EditText last = (EditText) item(main, list.getChildCount() - 1).findViewById(R.id.et_valuation_item);
		assertEquals("", last.getText().toString());
		last.setText("阀门反应太慢");
		list.scrollListBy(-600);
		host.settle(300);
		assertEquals("滤芯很好用", ((EditText) item(main, 0).findViewById(R.id.et_valuation_item)).getText().toString());
	}

	@Test
	public void aRatingTextShorterThanFourIsRefused() throws Exception {
		Activity main = receivedOrder();
		((EditText) item(main, 0).findViewById(R.id.et_valuation_item)).setText("滤芯很好用");
		((EditText) item(main, 1).findViewById(R.id.et_valuation_item)).setText("太慢");

		main.findViewById(R.id.btn_valuation_submit).performClick();
		host.settle(1000);

		assertTrue(host.texts().contains("评价内容不能少于4个字"));
		assertEquals(0, valuations("3").length());
	}
}
