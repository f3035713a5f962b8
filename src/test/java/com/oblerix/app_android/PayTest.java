/*
 * Drives the in-app payment screen end to end under Robolectric, reaching it through
 * RechargeTest's helpers from either a bill or a prepay order, then choosing a pay method and
 * confirming. Each test builds its own AppHost, and the stub server keeps orders and the wallet
 * between steps, so several tests read them back over HTTP to check what a payment changed. Every
 * wait goes through until, which settles the host until a condition holds and then asserts it, so
 * a screen that never appears fails the test. The last test feeds status strings straight to the
 * main activity's handler to check the result screen's text for each status.
 */
package com.oblerix.app_android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;

import com.oblerix.app_android.view.activity.OrderPayResultActivity;
import com.oblerix.app_android.view.profile.AnticipateFragment;
import com.oblerix.app_android.view.profile.OrderPayFragment;
import com.oblerix.app_android.view.profile.OrderSubmitFragment;
import com.oblerix.app_android.view.profile.BillPayFragment;
import com.oblerix.app_android.util.HttpUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.oblerix.app_android.RechargeTest.BILLED;
import static com.oblerix.app_android.RechargeTest.SERVER;
import static com.oblerix.app_android.RechargeTest.UNBILLED;
import static com.oblerix.app_android.RechargeTest.answer;
import static com.oblerix.app_android.RechargeTest.click;
import static com.oblerix.app_android.RechargeTest.dialog;
import static com.oblerix.app_android.RechargeTest.shows;
import static com.oblerix.app_android.RechargeTest.start;
import static com.oblerix.app_android.RechargeTest.str;
import static com.oblerix.app_android.RechargeTest.tapRecharge;
import static com.oblerix.app_android.RechargeTest.type;
import static com.oblerix.app_android.RechargeTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** In-app pay (OrderPayFragment) after a bill or prepay order, and the pay-result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest {

	/** The two bills of a meter read by hand, from its 充值 tap, submitted: the order goes to in-app pay (100022). */
	static void payBill(AppHost host) throws Exception {
		// BILLED has two open bills that sum to 78.75, so the bill screen has to show that total
		// before its confirm button is tapped.
		start(host, BILLED);
		tapRecharge(host);
		shows(host, BillPayFragment.class, "78.75元");
		click(host, R.id.btn_mydevice_czjf_confirm);
		// Order submit shows the user's 1000 coins, yet the pay screen below still expects the
		// full 78.75 due.
		shows(host, OrderSubmitFragment.class, "当前金币：1000");
		click(host, R.id.btn_order_submit_submit);
		shows(host, OrderPayFragment.class, "应付金额：78.75元");
	}

	/** A prepayment for a meter read by hand that has no bill, from its 充值 tap, submitted: the order goes to in-app pay (60004). */
	static void payPrepay(AppHost host, String amount) throws Exception {
		start(host, UNBILLED);
		tapRecharge(host);
		// UNBILLED has no open bill, so the recharge tap raises the no-bill dialog, and its
		// positive button leads on to the prepay screen.
		answer(host, str(R.string.mydevice_czjf_error01), AlertDialog.BUTTON_POSITIVE);
		shows(host, AnticipateFragment.class, "老城区9号电表" + str(R.string.mydevice_cz2_anti_title));
		type(host, R.id.et_mydevice_cz2_anti_metermoney, amount);
		click(host, R.id.btn_mydevice_cz2_anti_confirm);
		shows(host, OrderSubmitFragment.class, "当前金币：1000");
		click(host, R.id.btn_order_submit_submit);
		// The amount due is expected with two decimals, so "30" must show as 30.00 and "300" as
		// 300.00.
		shows(host, OrderPayFragment.class, String.format("应付金额：%.2f元", Double.parseDouble(amount)));
	}

	/**
	 * Waits until OrderPayResultActivity is on top and shows first, and also second unless second
	 * is empty; the empty case is for the success status, whose screen has only one line.
	 */
	static void result(AppHost host, String first, String second) {
		until(host, () -> host.top() instanceof OrderPayResultActivity && host.texts().contains(first)
				&& (second.isEmpty() || host.texts().contains(second)));
	}

	/** Neither a message nor the spinner is left up. */
	static void noDialogShowing() {
		// Each dialog is checked with isShowing rather than expecting the list to be empty, so
		// dialogs that were opened and then closed earlier in the test still pass.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	static void pressBack(AppHost host) {
		// The back key goes straight to the top activity's onKeyDown instead of being dispatched,
		// and the settle after it lets the screen change finish before the next check.
		host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle(300);
	}

	@Test
	public void alipayEndsOnTheResultScreenUnpaid() throws Exception {
		AppHost host = new AppHost();
		payBill(host);
		// The bill's points line has to be on the pay screen before any method is chosen.
		assertTrue(host.texts().contains("2025年2月水费可获得积分：1"));

		// No pay row is tapped first, so the screen's default method is used; the test expects the
		// result for status 6001, which the stub pay flow returns unpaid.
		click(host, R.id.btn_order_pay_confirm);
		result(host, str(R.string.order_pay_ali_6001_01), str(R.string.order_pay_ali_6001_02));
		// After the unpaid return, the server's order list must still show O_State "0" for the
		// order.
		assertTrue(HttpUtil.httpGet(SERVER + "GetOrderRecode?userLoginName=tester&timeType=all&salt=1&mac=").contains("\"O_State\":\"0\""));
	}

	@Test
	public void wechatGetsThePayRequest() throws Exception {
		AppHost host = new AppHost();
		payBill(host);
		final List<PayReq> sent = new ArrayList<PayReq>();
		// Puts a fake into App's static wxApi by reflection. The fake records every PayReq it is
		// sent, which lets the test inspect the request without any WeChat client.
		ReflectionHelpers.setStaticField(App.class, "wxApi", new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public void unregisterApp() {
			}

			public boolean sendReq(PayReq req) {
				sent.add(req);
				return false;
			}
		});

		click(host, R.id.re_order_pay_info5);
		click(host, R.id.btn_order_pay_confirm);
		until(host, () -> sent.size() == 1);
		// orderNo is read by reflection from the pay fragment's singleton, and the prepay id must
		// be that number with "wx" in front.
		String orderNum = ReflectionHelpers.getField(OrderPayFragment.getInstance(), "orderNo");
		assertEquals("wx" + orderNum, sent.get(0).prepayId);
		assertEquals("Sign=WXPay", sent.get(0).packageValue);
		// Once the request is sent, no spinner or message may be left up and the pay screen must
		// still be shown.
		noDialogShowing();
		assertTrue(host.shownFragment() instanceof OrderPayFragment);
	}

	@Test
	public void coinPayTakesThePayPassword() throws Exception {
		AppHost host = new AppHost();
		payPrepay(host, "30");
		// Choosing the wallet row makes confirm ask for the pay password, and the prompt ends with
		// the amount in two decimals, for example " 30.00".
		click(host, R.id.re_order_pay_info_wallet);
		String ask = str(R.string.order_pay_coin_msg) + " 30.00";

		click(host, R.id.btn_order_pay_confirm);
		((EditText) dialog(host, ask).findViewById(R.id.et_coinpay)).setText("wrong");
		// A wrong password gives the M1 result screen, and back returns to the same pay screen,
		// where the order can be paid again.
		answer(host, ask, AlertDialog.BUTTON_POSITIVE);
		result(host, str(R.string.order_pay_coin_payresult_M1_01), str(R.string.order_pay_coin_payresult_M1_02));
		pressBack(host);
		shows(host, OrderPayFragment.class, "应付金额：30.00元");

		click(host, R.id.btn_order_pay_confirm);
		((EditText) dialog(host, ask).findViewById(R.id.et_coinpay)).setText("secret1");
		// The correct password gives the success status, whose result screen has a single line, so
		// the second text is empty.
		answer(host, ask, AlertDialog.BUTTON_POSITIVE);
		result(host, str(R.string.order_pay_coin_payresult_00_01), "");
		// The wallet starts at 200 and this order is 30, so the server balance must now read 170.
		assertTrue(HttpUtil.httpGet(SERVER + "GetUserWallet?userLoginName=tester&mac=").contains("\"w_balance\":170"));
	}

	@Test
	public void coinPayWithoutAnAnswerShowsTheFailedPayment() throws Exception {
		AppHost host = new AppHost();
		payPrepay(host, "30");
		click(host, R.id.re_order_pay_info_wallet);
		String ask = str(R.string.order_pay_coin_msg) + " 30.00";
		click(host, R.id.btn_order_pay_confirm);
		((EditText) dialog(host, ask).findViewById(R.id.et_coinpay)).setText("secret1");

		// Points the server property at an address the test expects no answer from, so the pay
		// request fails and the M8 result appears. The restore call sits in finally so it runs
		// even when the result check fails.
		System.setProperty("oblerix.server", "http://127.0.0.1:9");
		try {
			answer(host, ask, AlertDialog.BUTTON_POSITIVE);
			result(host, str(R.string.order_pay_coin_payresult_M8_01), str(R.string.order_pay_coin_payresult_M8_02));
		} finally {
			AppHost.startServer();
		}
	}

	@Test
	public void cardPayNoticeAndBack() throws Exception {
		AppHost host = new AppHost();
		payBill(host);
		// Card payment only shows a notice. Its negative button closes the notice, and the back
		// control returns to order submit with the bill's month.
		click(host, R.id.re_order_pay_info3);
		click(host, R.id.btn_order_pay_confirm);
		answer(host, str(R.string.order_pay_card_error_01), AlertDialog.BUTTON_NEGATIVE);
		click(host, R.id.re_back_control_mydevice_order_pay);
		shows(host, OrderSubmitFragment.class, "2025年2月水费");
	}

	@Test
	public void paySignRefusalsShowTheirDialogs() throws Exception {
		AppHost host = new AppHost();
		// 300 is more than the wallet's 200.00, so the wallet attempt just below is refused with
		// the pay_error_coin_02 message.
		payPrepay(host, "300");

		// more than the wallet's 200.00
		click(host, R.id.re_order_pay_info_wallet);
		click(host, R.id.btn_order_pay_confirm);
		answer(host, str(R.string.pay_error_coin_02), AlertDialog.BUTTON_NEGATIVE);

		// paid meanwhile: Alipay and WeChat are told so, and the WeChat spinner goes away
		String orderNum = ReflectionHelpers.getField(OrderPayFragment.getInstance(), "orderNo");
		// PayNotify marks this order as paid on the server, so later sign requests for Alipay (row
		// 4) and WeChat (row 5) are refused with pay_error_04.
		HttpUtil.httpGet(SERVER + "PayNotify?O_Num=" + orderNum + "&Pay_Type=1");
		for (int row : new int[] { R.id.re_order_pay_info4, R.id.re_order_pay_info5 }) {
			click(host, row);
			click(host, R.id.btn_order_pay_confirm);
			answer(host, str(R.string.pay_error_04), AlertDialog.BUTTON_NEGATIVE);
			noDialogShowing();
			assertTrue(host.shownFragment() instanceof OrderPayFragment);
		}
	}

	@Test
	public void resultScreenNamesEachStatus() throws Exception {
		AppHost host = new AppHost();
		// Only the main activity and its handler are needed here, so any bound meter will do.
		MainActivity main = start(host, "2025000000000001");
		// Each pair maps a status string to a string-resource prefix, and the expected lines are
		// that prefix plus "_01" and "_02"; the empty status must show the "others" text.
		String[][] statuses = { { "9000", "order_pay_ali_9000" }, { "8000", "order_pay_ali_8000" }, { "4000", "order_pay_ali_4000" },
				{ "6001", "order_pay_ali_6001" }, { "6002", "order_pay_ali_6002" }, { "", "order_pay_ali_others" },
				{ "COIN_M1", "order_pay_coin_payresult_M1" }, { "COIN_M2", "order_pay_coin_payresult_M2" },
				{ "COIN_M3", "order_pay_coin_payresult_M3" }, { "COIN_M4", "order_pay_coin_payresult_M4" },
				{ "COIN_M5", "order_pay_coin_payresult_M5" }, { "COIN_M6", "order_pay_coin_payresult_M6" },
				{ "COIN_M7", "order_pay_coin_payresult_M7" }, { "COIN_M8", "order_pay_coin_payresult_M8" },
				{ "COIN_M9", "order_pay_coin_payresult_M9" }, { "COIN_00", "order_pay_coin_payresult_00" } };
		for (String[] status : statuses) {
			Bundle bundle = new Bundle();
			bundle.putString("orderPayResultStatus", status[0]);
			Message message = new Message();
			message.setData(bundle);
			// Message code 100018 carries the status under the key "orderPayResultStatus", the
			// same bundle key the result flow reads.
			message.what = 100018;
			main.getHandler().sendMessage(message);
			String first = str(id(status[1] + "_01"));
			// COIN_00 has only an "_01" line, so its second text stays empty and result skips that
			// check.
			String second = status[0].equals("COIN_00") ? "" : str(id(status[1] + "_02"));
			result(host, first, second);
			// Every status except COIN_00 goes back to the original main activity. The COIN_00
			// screen is left open for the final tap below.
			if (!status[0].equals("COIN_00")) {
				pressBack(host);
				until(host, () -> host.top() == main);
			}
		}

		// a tap anywhere on the message starts the main screen afresh
		click(host, R.id.order_pay_result_back01);
		// Tapping the result message must start a new MainActivity and finish the old one, which
		// is why main is checked with isFinishing.
		until(host, () -> host.top() instanceof MainActivity && host.top() != main);
		assertTrue(main.isFinishing());
	}

	static int id(String name) {
		// Looks up an R.string field by name through reflection, for example
		// "order_pay_ali_9000_01", so the table above can hold plain resource names.
		return ReflectionHelpers.getStaticField(R.string.class, name);
	}
}
