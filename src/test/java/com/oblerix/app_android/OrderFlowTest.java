/*
 * Drives the shop's order screens end to end under Robolectric against the test server. Each test
 * starts logged in through ShopTest, walks from the home goods list to the confirm screen, and
 * then checks addresses, the order note, the payment choices with their result screen, or the
 * contact screen. The helpers chain: buy opens a goods item and taps buy now, pay seeds an address
 * before buy and submits, and coinPayDialog continues from that pay screen. Server state is seeded
 * and read back through ShopTest.server query strings, so assertions compare what the screens show
 * with what the server stored.
 */
package com.oblerix.app_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.oblerix.app_android.view.activity.BLShopConfirmOrderActivity;
import com.oblerix.app_android.view.activity.BLShopContactActivity;
import com.oblerix.app_android.view.activity.BLShopCreateAndEditAddressActivity;
import com.oblerix.app_android.view.activity.BLShopDetailActivity;
import com.oblerix.app_android.view.activity.BLShopManageAddressActivity;
import com.oblerix.app_android.view.activity.BLShopPayOrderActivity;
import com.oblerix.app_android.view.activity.BLShopSelectAddressActivity;
import com.oblerix.app_android.view.activity.OrderPayResultActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.oblerix.app_android.ShopTest.server;
import static com.oblerix.app_android.ShopTest.text;
import static com.oblerix.app_android.ShopTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: confirm order, addresses, pay order with its result, and the contact screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderFlowTest {

	/**
	 * Made fresh for every test in start(); every helper clicks, settles and reads screen texts
	 * and dialogs through it.
	 */
	private AppHost host;
	/**
	 * The main screen reached after login, kept so profileRow can switch its tabs and the alipay
	 * test can check it is finished.
	 */
	private Activity main;

	@Before
	public void start() {
		host = new AppHost();
		main = ShopTest.startLoggedIn(host);
	}

	/**
	 * Seeds one address for the buyer straight on the server, so the confirm screen finds it when
	 * it loads; it must run before buy to take effect.
	 */
	private static void addAddress() throws Exception {
		server("InsertUserAddress?UserLoginName=buyer&ua_Address=幸福小区5栋202&ua_Name=李四&ua_PhoneNum=13900000003");
	}

	/**
	 * Checked exceptions become IllegalStateException so this can be called inside settleUntil
	 * lambdas, which cannot throw them.
	 */
	private static JSONArray addresses() {
		try {
			return server("GetUserAddress?userLoginName=buyer").getJSONArray("GetUserAddressResult");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The coin pay tests compare this with 200, which it stays at after a refused password, and
	 * with 165 after paying the 35.00 order.
	 */
	private static double balance() throws Exception {
		return server("GetUserWallet?userLoginName=buyer").getJSONObject("GetUserWalletResult").getDouble("w_balance");
	}

	/** Home goods item (0: the 259.00 water meter, 1: the 35.00 filter), buy now: the confirm screen. */
	private Activity buy(int goods) {
		// The goods index is the child position in ll_blshop_goods, so the home list's order
		// decides which item is bought.
		Activity shop = ShopTest.openShop(host, main);
		((ViewGroup) shop.findViewById(R.id.ll_blshop_goods)).getChildAt(goods).performClick();
		// Waits for the detail screen and its title view, so the buy button exists before it is
		// clicked.
		Activity detail = until(host, BLShopDetailActivity.class, R.id.tx_blshopdetail_title);
		detail.findViewById(R.id.btn_blshopdetail_buy).performClick();
		return until(host, BLShopConfirmOrderActivity.class, R.id.ll_blshopconfirm_goods_info);
	}

	/** With a saved address, buys a goods item and submits the order: the pay screen. */
	private Activity pay(int goods) throws Exception {
		addAddress();
		// The submit passes the address check only because addAddress ran first; without it the
		// 请选择收货地址 alert appears instead, as withoutAddressTheOrderGoesThroughTheAddressStep shows.
		buy(goods).findViewById(R.id.btn_blshopconfirm_topay).performClick();
		return until(host, BLShopPayOrderActivity.class, R.id.ll_blshoppayorder_goods_info);
	}

	/** On the pay screen, chooses the wallet and confirms: the pay password dialog, with the password typed in. */
	private AlertDialog coinPayDialog(Activity pay, String password) {
		// The wallet row must be chosen before confirm, otherwise the preselected alipay runs
		// instead of the password dialog.
		pay.findViewById(R.id.re_blshoppayorder_wallet).performClick();
		pay.findViewById(R.id.btn_blshoppayorder_confirm).performClick();
		host.settleUntil(() -> host.dialog() != null);
		AlertDialog dialog = (AlertDialog) host.dialog();
		((EditText) dialog.findViewById(R.id.et_coinpay)).setText(password);
		return dialog;
	}

	/**
	 * Switches to the fourth main tab, taps the given row in the fragment it shows, and returns
	 * whatever activity is on top one second later.
	 */
	private Activity profileRow(int id) {
		main.findViewById(R.id.re_main_tab4).performClick();
		host.settle(1000);
		host.shownFragment().getView().findViewById(id).performClick();
		return host.settle(1000);
	}

	/**
	 * Reaches address management through the user row and its address entry, then settles 500 ms
	 * more so the list can load.
	 */
	private Activity openManageFromProfile() {
		profileRow(R.id.btn_profile_user);
		host.shownFragment().getView().findViewById(R.id.usr_address).performClick();
		host.settleUntil(() -> host.top() instanceof BLShopManageAddressActivity);
		return host.settle(500);
	}

	/**
	 * A swipe of only a few pixels acts as a tap on a row and opens the edit screen, unlike the
	 * 250-to-100 swipe used to reveal the delete button.
	 */
	private void tap(View row) {
		ShopTest.swipe(row, 100, 105);
	}

	/** Clicks a view and runs the app until another screen is on top. */
	private Activity clickAndSettle(Activity a, int id) {
		// Waits for any other activity on top, then 200 ms more so the new screen can fill its
		// views before it is returned.
		a.findViewById(id).performClick();
		host.settleUntil(() -> host.top() != a);
		return host.settle(200);
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * With a seeded address, the confirm screen for the 35.00 filter must show receiver, goods,
	 * count, send type and coin line; switching the send type and submitting must create a server
	 * order with fee 35.00 for goods 203.
	 */
	@Test
	public void confirmShowsOrderAndSubmitOpensPay() throws Exception {
		addAddress();
		Activity confirm = buy(1);
		assertEquals("李四", text(confirm, R.id.tx_blshopconfirm_recv_name));
		assertEquals("13900000003", text(confirm, R.id.tx_blshopconfirm_recv_tel));
		assertEquals("幸福小区5栋202", text(confirm, R.id.tx_blshopconfirm_recv_addr));
		assertTrue(host.texts().contains("PP棉"));
		assertTrue(host.texts().contains("×1"));
		assertEquals("快递配送", text(confirm, R.id.tx_blshopconfirm_sendtype));
		assertEquals("使用35金币，抵扣¥0.07", text(confirm, R.id.tx_blshopconfirm_bean03));
		assertEquals("当前金币：1000", text(confirm, R.id.tx_blshopconfirm_bean04));
		assertEquals("共1件商品", text(confirm, R.id.tx_blshopconfirm_total_count03));
		assertEquals("¥35.00", text(confirm, R.id.tx_blshopconfirm_money));

		confirm.findViewById(R.id.re_blshopconfirm_sendtype).performClick();
		host.settle(200);
		AlertDialog types = (AlertDialog) host.dialog();
		// Item 1 of the send type dialog is the second option, 上门自提; the settle above lays the
		// list out so getChildAt(1) is not null.
		types.getListView().performItemClick(types.getListView().getChildAt(1), 1, 1);
		assertEquals("上门自提", text(confirm, R.id.tx_blshopconfirm_sendtype));

		Activity pay = clickAndSettle(confirm, R.id.btn_blshopconfirm_topay);
		assertTrue(pay instanceof BLShopPayOrderActivity);
		assertEquals("¥35.00", text(pay, R.id.tx_blshoppayorder_total_price01));
		// The pay screen receives the new order number as the orderNum extra, which is used here
		// to read the order back from the server.
		JSONObject order = server("GetOrderDetail?o_Num=" + pay.getIntent().getStringExtra("orderNum"))
				.getJSONArray("GetOrderDetailResult").getJSONObject(0);
		assertEquals("35.00", order.getString("O_Fee"));
		assertEquals("203", order.getString("O_GoodsM_ID"));
	}

	/**
	 * The refused submit's alert is dismissed, then an address is created through select, manage
	 * and create, and picking it on select fills the confirm screen so the submit goes through.
	 */
	@Test
	public void withoutAddressTheOrderGoesThroughTheAddressStep() throws Exception {
		Activity confirm = buy(1);
		confirm.findViewById(R.id.btn_blshopconfirm_topay).performClick();
		host.settle(300);
		assertTrue(host.texts().contains("请选择收货地址"));
		((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		Activity select = clickAndSettle(confirm, R.id.re_blshopconfirm_nameandaddr);
		assertTrue(select instanceof BLShopSelectAddressActivity);
		Activity manage = clickAndSettle(select, R.id.tx_blshopseladdr_title_right);
		Activity create = clickAndSettle(manage, R.id.btn_blshopmangeaddr_addnewaddr);
		assertTrue(create instanceof BLShopCreateAndEditAddressActivity);
		type(create, R.id.et_blshopcuaddr_name, "张三");
		type(create, R.id.et_blshopcuaddr_tel, "13800000002");
		type(create, R.id.et_blshopcuaddr_addr, "北京市海淀区中关村大街1号");
		create.findViewById(R.id.btn_blshopcuaddr_save).performClick();
		// Waiting for 张三 on the manage screen, not just for it to be on top, ensures the list has
		// reloaded with the saved address.
		host.settleUntil(() -> host.top() == manage && host.texts().contains("张三"));

		// Back from manage must land on the same select instance, which also has to list the new
		// address.
		assertTrue(clickAndSettle(manage, R.id.img_blshopmangeaddr_back) == select);
		assertTrue(host.texts().contains("北京市海淀区中关村大街1号"));
		ListView list = (ListView) select.findViewById(R.id.lv_blshopseladdr_list);
		// Picking the first row closes select and returns to confirm with that receiver filled in.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(host.settle() == confirm);
		assertEquals("张三", text(confirm, R.id.tx_blshopconfirm_recv_name));
		assertEquals("13800000002", text(confirm, R.id.tx_blshopconfirm_recv_tel));

		assertTrue(clickAndSettle(confirm, R.id.btn_blshopconfirm_topay) instanceof BLShopPayOrderActivity);
	}

	/**
	 * Both ways out of an empty picker, its back button and the back key, must return to confirm
	 * with the receiver name still empty.
	 */
	@Test
	public void leavingAnEmptyAddressPickerKeepsTheOrderWithoutAddress() {
		Activity confirm = buy(1);
		Activity select = clickAndSettle(confirm, R.id.re_blshopconfirm_nameandaddr);
		assertTrue(clickAndSettle(select, R.id.img_blshopseladdr_back) == confirm);
		select = clickAndSettle(confirm, R.id.re_blshopconfirm_nameandaddr);
		select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(host.settle() == confirm);
		assertEquals("", text(confirm, R.id.tx_blshopconfirm_recv_name));
	}

	/**
	 * A seeded address is opened by a tap, its phone is edited and saved to the server, then a
	 * wide swipe and the delete button remove it.
	 */
	@Test
	public void addressesFromProfileAreListedEditedAndSwipedAway() throws Exception {
		addAddress();
		Activity manage = openManageFromProfile();
		ListView list = (ListView) manage.findViewById(R.id.lv_blshopmangeaddr_list);
		host.settleUntil(() -> host.texts().contains("李四"));
		assertTrue(host.texts().contains("13900000003"));

		tap(list.getChildAt(0));
		Activity edit = host.settle();
		assertTrue(edit instanceof BLShopCreateAndEditAddressActivity);
		assertEquals("13900000003", text(edit, R.id.et_blshopcuaddr_tel));
		type(edit, R.id.et_blshopcuaddr_tel, "13900000009");
		edit.findViewById(R.id.btn_blshopcuaddr_save).performClick();
		host.settleUntil(() -> host.top() == manage && host.texts().contains("13900000009"));
		assertEquals("13900000009", addresses().getJSONObject(0).getString("ua_PhoneNum"));

		// A 250-to-100 swipe slides the row open to show its delete button.
		ShopTest.swipe(list.getChildAt(0), 250, 100);
		host.settle(200);
		list.getChildAt(0).findViewById(R.id.btn_blshopmanageaddr_delete).performClick();
		// The count is checked right after the click and before any settle, so the row must leave
		// the adapter at once; the server deletion is awaited separately.
		assertEquals(0, list.getAdapter().getCount());
		host.settleUntil(() -> addresses().length() == 0);
		assertEquals(0, addresses().length());
	}

	/**
	 * # and & have special meaning in URLs; the address text holding them must reach the server
	 * unchanged on create and edit and still show on the select screen.
	 */
	@Test
	public void addressTextsWithHashAndAmpersandAreSavedEditedAndListedForSelection() throws Exception {
		Activity select = clickAndSettle(buy(1), R.id.re_blshopconfirm_nameandaddr);
		Activity manage = clickAndSettle(select, R.id.tx_blshopseladdr_title_right);
		Activity create = clickAndSettle(manage, R.id.btn_blshopmangeaddr_addnewaddr);
		type(create, R.id.et_blshopcuaddr_name, "张三");
		type(create, R.id.et_blshopcuaddr_tel, "13800000002");
		type(create, R.id.et_blshopcuaddr_addr, "中关村大街1号3#楼 A&B座");
		create.findViewById(R.id.btn_blshopcuaddr_save).performClick();
		host.settleUntil(() -> host.top() == manage && host.texts().contains("张三"));
		assertEquals("中关村大街1号3#楼 A&B座", addresses().getJSONObject(0).getString("ua_Address"));

		tap(((ListView) manage.findViewById(R.id.lv_blshopmangeaddr_list)).getChildAt(0));
		Activity edit = host.settle();
		type(edit, R.id.et_blshopcuaddr_addr, "中关村大街2号5#楼");
		edit.findViewById(R.id.btn_blshopcuaddr_save).performClick();
		host.settleUntil(() -> host.top() == manage && host.texts().contains("中关村大街2号5#楼"));
		assertEquals("张三", addresses().getJSONObject(0).getString("ua_Name"));
		assertEquals("中关村大街2号5#楼", addresses().getJSONObject(0).getString("ua_Address"));
		manage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(host.settle() == select);
		assertTrue(host.texts().contains("中关村大街2号5#楼"));
	}

	/**
	 * The % sign is another URL-special character; a note holding it must not stop the submit from
	 * reaching the pay screen.
	 */
	@Test
	public void aNoteWithAPercentSignGoesWithTheOrder() throws Exception {
		addAddress();
		Activity confirm = buy(1);
		type(confirm, R.id.et_blshopconfirm_note, "要100%新的");
		assertTrue(clickAndSettle(confirm, R.id.btn_blshopconfirm_topay) instanceof BLShopPayOrderActivity);
	}

	@Test
	public void addressSaveChecksEachField() throws Exception {
		Activity create = clickAndSettle(openManageFromProfile(), R.id.btn_blshopmangeaddr_addnewaddr);
		// Each step fills one more field and expects the message of the next unmet rule: a
		// one-character name fails the name check, a two-character name moves on to the phone, and
		// a valid phone moves on to the still empty address.
		String[][] steps = { { "et_blshopcuaddr_name", "王", "请填写收货人姓名（至少2个字）" },
				{ "et_blshopcuaddr_name", "王五", "请填写正确的联系电话" },
				{ "et_blshopcuaddr_tel", "13700000004", "请填写详细地址（至少4个字）" } };
		for (String[] step : steps) {
			// getIdentifier turns each step's id name into its R.id value at run time.
			type(create, create.getResources().getIdentifier(step[0], "id", create.getPackageName()), step[1]);
			create.findViewById(R.id.btn_blshopcuaddr_save).performClick();
			host.settle(300);
			assertTrue(step[2], host.texts().contains(step[2]));
			((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		// After all three refusals the create screen must still be on top and nothing stored.
		assertTrue(host.top() == create);
		assertEquals(0, addresses().length());
	}

	/**
	 * Alipay is preselected; its answer leads to the result screen showing a cancelled, unpaid
	 * order, and the first button there opens a new MainActivity and finishes the old one.
	 */
	@Test
	public void alipayAnswersUnpaidAndTheResultLeadsHome() throws Exception {
		Activity pay = pay(1);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.img_blshoppayorder_alipya_checkon).getVisibility());
		pay.findViewById(R.id.btn_blshoppayorder_confirm).performClick();
		Activity result = host.settleUntil(() -> host.top() instanceof OrderPayResultActivity);
		assertEquals("您已取消支付", text(result, R.id.order_pay_result_back01));
		assertEquals("订单未支付", text(result, R.id.order_pay_result_back02));

		Activity home = clickAndSettle(result, R.id.order_pay_result_back01);
		assertTrue(home instanceof MainActivity);
		assertTrue(home != main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void alipayForAnOrderPaidMeanwhileShowsItsError() throws Exception {
		Activity pay = pay(1);
		// Marks the order paid on the server before confirming, so the pay screen must show
		// pay_error_04 and stay on top.
		server("PayNotify?O_Num=" + pay.getIntent().getStringExtra("orderNum") + "&Pay_Type=1");
		pay.findViewById(R.id.btn_blshoppayorder_confirm).performClick();
		host.settleUntil(() -> host.dialog() != null);
		assertTrue(host.texts().contains(pay.getString(R.string.pay_error_04)));
		assertTrue(host.top() == pay);
	}

	/**
	 * Choosing WeChat and confirming leaves no dialog and no new screen; only the title's right
	 * button leaves, to the result screen with the cancelled text.
	 */
	@Test
	public void wechatSendsNothingSoThePayScreenStaysUntilCancelled() throws Exception {
		Activity pay = pay(1);
		pay.findViewById(R.id.re_blshoppayorder_wechat).performClick();
		pay.findViewById(R.id.btn_blshoppayorder_confirm).performClick();
		host.settleUntil(() -> host.dialog() == null);
		assertTrue(host.top() == pay);
		assertNull(host.dialog());

		Activity result = clickAndSettle(pay, R.id.tx_blshoppayorder_title_right);
		assertEquals("您已取消支付", text(result, R.id.order_pay_result_back01));
	}

	@Test
	public void coinPayWithThePasswordMovesTheWallet() throws Exception {
		Activity pay = pay(1);
		AlertDialog dialog = coinPayDialog(pay, "secret1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity result = host.settleUntil(() -> host.top() instanceof OrderPayResultActivity);
		assertEquals("金币支付成功", text(result, R.id.order_pay_result_back01));
		// 200 before paying minus the 35.00 order leaves 165.0; the 0.001 delta allows for double
		// rounding.
		assertEquals(165.0, balance(), 0.001);
	}

	@Test
	public void coinPayRefusesAWrongPassword() throws Exception {
		Activity pay = pay(1);
		AlertDialog dialog = coinPayDialog(pay, "wrong1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity result = host.settleUntil(() -> host.top() instanceof OrderPayResultActivity);
		// The refused password shows code -1 on the result screen and leaves the balance at 200.
		assertEquals("金币支付失败（-1）", text(result, R.id.order_pay_result_back01));
		assertEquals(200.0, balance(), 0.001);
	}

	@Test
	public void coinPayWithoutAnAnswerEndsOnItsFailure() throws Exception {
		Activity pay = pay(1);
		AlertDialog dialog = coinPayDialog(pay, "secret1");
		System.setProperty("oblerix.server", "http://127.0.0.1:9"); // the server is out of reach
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Even with no answer the result screen opens, showing code -8.
		Activity result = host.settleUntil(() -> host.top() instanceof OrderPayResultActivity);
		assertEquals("金币支付失败（-8）", text(result, R.id.order_pay_result_back01));
	}

	@Test
	public void coinPayAboveTheBalanceIsRefused() throws Exception {
		// Goods 0 is the 259.00 water meter, above the 200 balance, so confirm must show 金币余额不足
		// and keep the pay screen on top.
		Activity pay = pay(0);
		pay.findViewById(R.id.re_blshoppayorder_wallet).performClick();
		pay.findViewById(R.id.btn_blshoppayorder_confirm).performClick();
		host.settleUntil(() -> host.dialog() != null);
		assertTrue(host.texts().contains("金币余额不足"));
		assertTrue(host.top() == pay);
	}

	@Test
	public void contactShowsTheServicePhoneDialsItAndSavesTheQrImage() throws Exception {
		// The profile row sv_tel_info opens the contact screen with the service phone number.
		Activity contact = profileRow(R.id.sv_tel_info);
		assertTrue(contact instanceof BLShopContactActivity);
		assertEquals("4008800000", text(contact, R.id.tx_blshopcontact_phone));

		contact.findViewById(R.id.re_blshopcontact_servicephone).performClick();
		// Robolectric records started intents instead of running them; getNextStartedActivity
		// returns the dial intent sent by the phone row.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008800000", dial.getDataString());

		// The QR image must not exist before the long click, which must report it was handled;
		// afterwards the file must hold data and the saved message show.
		File saved = new File(Environment.getExternalStorageDirectory(), "blzx/qrcode.jpg");
		assertFalse(saved.exists());
		assertTrue(contact.findViewById(R.id.img_blshopcontact_qrcode).performLongClick());
		host.settle(300);
		assertTrue(saved.length() > 0);
		assertTrue(host.texts().contains("二维码已保存到相册"));
	}
}
