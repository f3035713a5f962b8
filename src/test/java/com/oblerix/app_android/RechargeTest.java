/*
 * Tests the recharge paths that begin on the meter screen: card recharge and its errors, bill
 * payment, prepay amounts, and order submit with coin pricing. The file also holds the static
 * helpers that PayTest imports. start logs in and waits for a loaded meter. The click, type,
 * answer, shows and dialog helpers act on the top activity, then settle or wait. State is shared
 * through the stub server at SERVER, whose meters, cards, orders and wallet persist within a test,
 * and through the "oblerix.server" system property, which some tests change so the app gets no
 * answer. start must run before any other helper, because every helper works on the activity it
 * leaves on top.
 */
package com.oblerix.app_android;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;

import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.view.activity.BLShopPayOrderActivity;
import com.oblerix.app_android.view.profile.AnticipateFragment;
import com.oblerix.app_android.view.profile.MyDeviceFragment;
import com.oblerix.app_android.view.profile.OrderSubmitFragment;
import com.oblerix.app_android.view.profile.RechargeFragment;
import com.oblerix.app_android.view.profile.BillPayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Card recharge, bill payment, prepay and order submit, from the meter screen on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RechargeTest {

	/**
	 * Base of the service endpoints the tests call directly with HttpUtil.httpGet to seed or read
	 * server state; each call appends an endpoint name and its query string.
	 */
	static final String SERVER = "http://203.0.113.10:8800/service1.svc/";

	/** Meters read by hand: one with two open bills, one with none. */
	static final String BILLED = "2025000000000007", UNBILLED = "2025000000000008";

	// ---- helpers shared with PayTest

	/** Registers "tester", binds the meters on the server, logs in and waits for the meter screen. */
	static MainActivity start(AppHost host, String... meters) throws Exception {
		// The login and meters are saved before launch, so the app starts already signed in.
		AppHost.savedLogin(meters);
		host.launch();
		// A MainActivity alone is not enough; MyDeviceFragment must also have loaded a current
		// meter, or later taps would find no meter.
		until(host, () -> host.top() instanceof MainActivity && meter() != null);
		return (MainActivity) host.top();
	}

	static DeviceInfo meter() {
		// Reads the private currentMeter of MyDeviceFragment's singleton. It stays null until the
		// device list has loaded, which start relies on.
		return ReflectionHelpers.getField(MyDeviceFragment.getInstance(), "currentMeter");
	}

	/** What MyDeviceFragment's recharge button sends for a Bluetooth meter it has read (100012). */
	static void openMeter(AppHost host, int what, DeviceInfo meter) {
		Bundle bundle = new Bundle();
		// The meter is passed as a Serializable under "currentDeviceinfo". The caller chooses the
		// message code, and the tests pass 100012.
		bundle.putSerializable("currentDeviceinfo", meter);
		Message message = new Message();
		message.setData(bundle);
		message.what = what;
		((MainActivity) host.top()).getHandler().sendMessage(message);
	}

	/** Taps 充值 under the (only) meter of the device list. */
	static void tapRecharge(AppHost host) {
		// findViewById returns the first matching view, so this reaches the right button only
		// while the device list shows one meter.
		click(host, R.id.tv_mydevice_meter_withdraw);
	}

	static void until(AppHost host, BooleanSupplier done) {
		// settleUntil may return with the condition still false; the assert makes that a test
		// failure instead of a silent pass.
		host.settleUntil(done);
		assertTrue(done.getAsBoolean());
	}

	/** Waits until a fragment of this type is shown with this text and the slide lock is off. */
	static void shows(AppHost host, Class<?> type, String text) {
		// isSwitching must also be false, so the next click does not land while the slide between
		// fragments is still running.
		until(host, () -> type.isInstance(host.shownFragment()) && host.texts().contains(text)
				&& !((MainActivity) host.top()).isSwitching);
	}

	/** Waits for a dialog showing this text. */
	static AlertDialog dialog(AppHost host, String text) {
		// The text is looked up in host.texts(), and the result is cast to AlertDialog, so a
		// dialog of another kind would make the cast fail.
		until(host, () -> host.dialog() != null && host.texts().contains(text));
		return (AlertDialog) host.dialog();
	}

	static void answer(AppHost host, String text, int button) {
		// button takes AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. The settle afterwards lets
		// the dialog's handler run before the next step.
		dialog(host, text).getButton(button).performClick();
		host.settle(100);
	}

	static void click(AppHost host, int id) {
		// A missing id gives a null view and a NullPointerException, which fails the test where
		// the wrong screen is shown.
		host.top().findViewById(id).performClick();
		host.settle(100);
	}

	/**
	 * Only sets the text and does not settle, so callers click right after to act on it.
	 */
	static void type(AppHost host, int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	static String str(int id) {
		// Expected texts come from the app's own string resources, so the assertions match
		// whatever those resources hold.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	// ---- jobs

	@Test
	public void cardRechargeFromTheMeterScreen() throws Exception {
		AppHost host = new AppHost();
		start(host, "2025000000000001");
		openMeter(host, 100012, meter());
		shows(host, RechargeFragment.class, "50.00元");
		// Before any option is tapped, the recharge screen must show the meter name, its balance,
		// and the prices of the options, such as 49.50 for the 50.00 card.
		assertTrue(host.texts().containsAll(Arrays.asList("3栋101水表", "35.5元", "20.00元", "优惠价：49.50", "200.00元")));

		// Option 002 is the 50 yuan card at 49.50. Going back from order submit must return to the
		// same recharge screen.
		click(host, R.id.re_mydevice_cz_002);
		shows(host, OrderSubmitFragment.class, "充值50元");
		assertTrue(host.texts().contains("单价：49.50元"));
		click(host, R.id.re_back_control_mydevice_order_submit);
		shows(host, RechargeFragment.class, "50.00元");

		// A 12-digit card number passes the local check. The first dialog confirms the number, and
		// the second reports the card's value, 100.00, before returning to the device list.
		type(host, R.id.et_mydevice_cz_card, "100000000002");
		click(host, R.id.img_mydevice_cz_btn);
		answer(host, str(R.string.mydevice_cz_guainfo31) + "100000000002" + str(R.string.mydevice_cz_guainfo32), AlertDialog.BUTTON_POSITIVE);
		dialog(host, str(R.string.mydevice_cz_061) + "100.00" + str(R.string.mydevice_cz_062));
		answer(host, str(R.string.mydevice_cz_061) + "100.00" + str(R.string.mydevice_cz_062), AlertDialog.BUTTON_POSITIVE);
		shows(host, MyDeviceFragment.class, "3栋101水表");
	}

	@Test
	public void cardNumberAndRefusedCardsShowTheirErrors() throws Exception {
		AppHost host = new AppHost();
		start(host, "2025000000000001");
		// Another user spends card 100000000003 first, so the loop below finds it already used.
		HttpUtil.httpGet(SERVER + "DeviceCZ?dNum=2025000000000001&CZFee=0.0&CZCard=100000000003&CZType=2&userLoginName=other&mac=");
		openMeter(host, 100012, meter());
		shows(host, RechargeFragment.class, "50.00元");

		// 11 digits gives guaerror11. The 13-digit case shows a message that begins with
		// guaerror21 and has more text after it, so it is matched with startsWith and dismissed
		// directly.
		type(host, R.id.et_mydevice_cz_card, "10000000000");
		click(host, R.id.img_mydevice_cz_btn);
		answer(host, str(R.string.mydevice_cz_guaerror11), AlertDialog.BUTTON_NEGATIVE);
		type(host, R.id.et_mydevice_cz_card, "1000000000011");
		click(host, R.id.img_mydevice_cz_btn);
		until(host, () -> host.dialog() != null && host.texts().stream().anyMatch(t -> t.startsWith(str(R.string.mydevice_cz_guaerror21))));
		host.dialog().dismiss();

		// a card the server doesn't know (-1), then one already used (-5)
		String[][] refused = { { "999999999999", str(R.string.mydevice_cz_error3) }, { "100000000003", str(R.string.mydevice_cz_error1) } };
		// Each refused card first passes the number confirmation, and only then does the server's
		// refusal text appear.
		for (String[] card : refused) {
			type(host, R.id.et_mydevice_cz_card, card[0]);
			click(host, R.id.img_mydevice_cz_btn);
			answer(host, str(R.string.mydevice_cz_guainfo31) + card[0] + str(R.string.mydevice_cz_guainfo32), AlertDialog.BUTTON_POSITIVE);
			dialog(host, card[1]).dismiss();
		}
	}

	@Test
	public void billPaymentGoesToOrderSubmit() throws Exception {
		AppHost host = new AppHost();
		start(host, BILLED);
		tapRecharge(host);
		shows(host, BillPayFragment.class, "78.75元");
		// Besides the total, the bill screen must show the meter name, the read time and the
		// usage.
		assertTrue(host.texts().containsAll(Arrays.asList("老城区9号水表", "2025-03-15 00:00:00", "22.5吨")));

		click(host, R.id.btn_mydevice_czjf_confirm);
		// The order is titled with the bill's month, and its unit price equals the bill total,
		// 78.75.
		shows(host, OrderSubmitFragment.class, "2025年2月水费");
		assertTrue(host.texts().containsAll(Arrays.asList(str(R.string.mydevice_czjf_title), "单价：78.75元")));
	}

	@Test
	public void noServerAndCreditOverTheBills() throws Exception {
		AppHost host = new AppHost();
		start(host, BILLED);

		// no answer from the server: nothing can be confirmed
		String server = System.getProperty("oblerix.server");
		System.setProperty("oblerix.server", "http://127.0.0.1:9");
		tapRecharge(host);
		answer(host, str(R.string.mydevice_czjf_error02), AlertDialog.BUTTON_NEGATIVE);
		// With no bill data loaded, the confirm button must stay disabled after the error is
		// closed.
		assertFalse(host.top().findViewById(R.id.btn_mydevice_czjf_confirm).isEnabled());
		System.setProperty("oblerix.server", server);
		// Waits for the slide to finish before tapping back, or the tap could land on the old
		// screen.
		until(host, () -> !((MainActivity) host.top()).isSwitching);
		click(host, R.id.re_back_control_mydevice_czjf);
		shows(host, MyDeviceFragment.class, "老城区9号水表");

		// a credit larger than the bills leaves nothing to pay and no order
		meter().credit = 100;
		// The credit of 100 is set on the meter object the fragment holds. Bills of 78.75 minus
		// that credit leave 0.0 to pay, and confirm shows the zero-amount notice instead of making
		// an order.
		tapRecharge(host);
		shows(host, BillPayFragment.class, "0.0元");
		click(host, R.id.btn_mydevice_czjf_confirm);
		dialog(host, "应缴金额为0，费用将自动从余额中扣除！");
		assertTrue(host.shownFragment() instanceof BillPayFragment);
	}

	@Test
	public void prepayBecomesAnOrder() throws Exception {
		AppHost host = new AppHost();
		start(host, UNBILLED);
		tapRecharge(host);
		answer(host, str(R.string.mydevice_czjf_error01), AlertDialog.BUTTON_POSITIVE);
		shows(host, AnticipateFragment.class, "老城区9号电表" + str(R.string.mydevice_cz2_anti_title));
		type(host, R.id.et_mydevice_cz2_anti_metermoney, "30");
		click(host, R.id.btn_mydevice_cz2_anti_confirm);
		// A prepay of "30" becomes an order titled with 30.00, whose unit price is also 30.00.
		shows(host, OrderSubmitFragment.class, "预交费30.00元");
		assertTrue(host.texts().containsAll(Arrays.asList(str(R.string.mydevice_cz2_anti_title), "单价：30.00元")));
	}

	@Test
	public void noBillCancelAndPrepayAmountErrors() throws Exception {
		AppHost host = new AppHost();
		start(host, UNBILLED);

		// no open bill: cancel goes back, continue offers the prepay screen
		tapRecharge(host);
		// The negative button goes back to the device list, and a second tap with the positive
		// button opens the prepay screen.
		answer(host, str(R.string.mydevice_czjf_error01), AlertDialog.BUTTON_NEGATIVE);
		shows(host, MyDeviceFragment.class, "老城区9号电表");
		tapRecharge(host);
		answer(host, str(R.string.mydevice_czjf_error01), AlertDialog.BUTTON_POSITIVE);
		shows(host, AnticipateFragment.class, "老城区9号电表" + str(R.string.mydevice_cz2_anti_title));

		// empty, zero, no number, and an amount the server turns down (it rounds to 0.00)
		String[][] amounts = { { "", str(R.string.mydevice_cz2_anti_dlg_error01) }, { "0", str(R.string.mydevice_cz2_anti_dlg_error02) },
				{ ".", str(R.string.mydevice_cz2_anti_dlg_error02) }, { "0.001", str(R.string.mydevice_cz2_anti_dlg_error03) } };
		// Each amount is typed over the previous one. "" and "0" or "." are refused locally;
		// "0.001" reaches the server, which refuses it. After each refusal the prepay screen must
		// stay.
		for (String[] amount : amounts) {
			type(host, R.id.et_mydevice_cz2_anti_metermoney, amount[0]);
			click(host, R.id.btn_mydevice_cz2_anti_confirm);
			answer(host, amount[1], AlertDialog.BUTTON_NEGATIVE);
			assertTrue(host.shownFragment() instanceof AnticipateFragment);
		}
	}

	@Test
	public void orderSubmitUsesBeansAndOpensShopPay() throws Exception {
		AppHost host = new AppHost();
		start(host, "2025000000000001");
		openMeter(host, 100012, meter());
		// Option 003 costs 98.00. The coin line already offers 98 coins for 0.20, but the amount
		// paid stays 98.00 until the coin row is tapped.
		shows(host, RechargeFragment.class, "100.00元");
		click(host, R.id.re_mydevice_cz_003);
		shows(host, OrderSubmitFragment.class, "当前金币：1000");
		assertTrue(host.texts().containsAll(Arrays.asList(str(R.string.mydevice_withdraw), "充值100元", "单价：98.00元",
				"总价：98.00元", "使用98金币，抵扣¥0.20", "实付：98.00元")));

		// The count goes up to 2 and the coin row is switched on: 2 × 98.00 = 196.00, and 196.00 −
		// 0.39 = 195.61.
		click(host, R.id.btn_order_submit_info0221);
		click(host, R.id.re_order_submit_info5);
		assertTrue(host.texts().containsAll(Arrays.asList("2", "总价：196.00元", "使用196金币，抵扣¥0.39", "实付：195.61元")));

		click(host, R.id.btn_order_submit_submit);
		// Submitting opens the shop pay activity with 195.61. The server must then hold an order
		// with that fee, a count of 2 and O_Type "1".
		until(host, () -> host.top() instanceof BLShopPayOrderActivity && host.texts().contains("¥195.61"));
		String orders = HttpUtil.httpGet(SERVER + "GetOrderRecode?userLoginName=tester&timeType=all&salt=1&mac=");
		assertTrue(orders, orders.contains("\"O_Fee\":\"195.61\"") && orders.contains("\"O_GoodsCount\":\"2\"") && orders.contains("\"O_Type\":\"1\""));
	}

	@Test
	public void priceRulesFollowCountAndBeanParameters() throws Exception {
		AppHost host = new AppHost();
		// The stub server's coin parameters are set before start, so this test's prices use a
		// share of 0.5 and a rate of 0.01 per coin.
		StubServer.setParam("useBeanPercent", "0.5");
		StubServer.setParam("BeanExchangeRate", "0.01");
		start(host, "2025000000000001");
		openMeter(host, 100012, meter());
		shows(host, RechargeFragment.class, "200.00元");
		click(host, R.id.re_mydevice_cz_004);
		// With rate 0.01, 97 coins deduct 0.97 from the 195.00 price of option 004.
		shows(host, OrderSubmitFragment.class, "使用97金币，抵扣¥0.97");

		// the count stops at 1; the beans a price may use stop at the user's 1000
		click(host, R.id.btn_order_submit_info0223);
		// Decrementing at a count of 1 leaves the total at 195.00, so the count cannot go below 1.
		assertTrue(host.texts().contains("总价：195.00元"));
		// Ten increments make the count 11, so the total is 11 × 195.00 = 2145.00. The coins are
		// capped at the user's 1000, giving 1000 × 0.01 = 10.00 and a paid amount of 2135.00. A
		// second tap on the coin row turns the deduction off again.
		for (int i = 0; i < 10; i++) {
			click(host, R.id.btn_order_submit_info0221);
		}
		click(host, R.id.re_order_submit_info5);
		assertTrue(host.texts().containsAll(Arrays.asList("总价：2145.00元", "使用1000金币，抵扣¥10.00", "实付：2135.00元")));
		click(host, R.id.re_order_submit_info5);
		assertTrue(host.texts().contains("实付：2145.00元"));
	}

	@Test
	public void submitErrorsShowTheirDialogs() throws Exception {
		AppHost host = new AppHost();
		start(host, "2025000000000001");
		DeviceInfo meter = meter();
		openMeter(host, 100012, meter);
		shows(host, RechargeFragment.class, "20.00元");
		click(host, R.id.re_mydevice_cz_001);
		shows(host, OrderSubmitFragment.class, "当前金币：1000");

		// the server refuses a buyer it doesn't know
		AppUtils.saveStringPref(RuntimeEnvironment.getApplication(), "userLoginName", "nobody");
		// The saved login name is switched to one the server does not know before submitting, then
		// set back to "tester" after the error.
		click(host, R.id.btn_order_submit_submit);
		answer(host, str(R.string.order_submit_error_001), AlertDialog.BUTTON_NEGATIVE);
		AppUtils.saveStringPref(RuntimeEnvironment.getApplication(), "userLoginName", "tester");

		// no answer from the server
		String server = System.getProperty("oblerix.server");
		// Points the server property at an address that gives no answer, so submit shows
		// order_submit_error_002. The saved value is put back afterwards.
		System.setProperty("oblerix.server", "http://127.0.0.1:9");
		click(host, R.id.btn_order_submit_submit);
		answer(host, str(R.string.order_submit_error_002), AlertDialog.BUTTON_NEGATIVE);
		System.setProperty("oblerix.server", server);

		// a meter number that is not 16 digits
		click(host, R.id.re_back_control_mydevice_order_submit);
		shows(host, RechargeFragment.class, "20.00元");
		click(host, R.id.re_back_control_mydevice_cz);
		shows(host, MyDeviceFragment.class, "3栋101水表");
		// The meter number is changed on the object the fragment holds and the meter is reopened.
		// The 11-digit number is refused by the app, and the server must hold no order at all.
		meter.deviceNum = "20250000001";
		openMeter(host, 100012, meter);
		shows(host, RechargeFragment.class, "20.00元");
		click(host, R.id.re_mydevice_cz_001);
		shows(host, OrderSubmitFragment.class, "当前金币：1000");
		click(host, R.id.btn_order_submit_submit);
		dialog(host, "您要支付的表号不正确，可能是已注销的表具，请确认后重新提交订单！");
		assertFalse(HttpUtil.httpGet(SERVER + "GetOrderRecode?userLoginName=tester&timeType=all&salt=1&mac=").contains("O_Num"));
	}
}
