/*
 * Robolectric tests of the wallet opened from the profile tab: balance and beans, exchanging beans
 * onto a chosen meter, failed exchanges, and the wallet records by day, month, year and all. login
 * binds meters through AppHost.savedLogin and starts the app. until polls a condition, settling
 * 200 ms at a time, and the other helpers tap rows and dialog buttons and then wait with it.
 * Server state is read and changed through direct HttpUtil calls to SERVER, apart from the
 * screens.
 */
package com.oblerix.app_android;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.view.profile.WalletDetailFragment;
import com.oblerix.app_android.view.profile.WalletFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Wallet (balance, beans, bean exchange to a meter) and wallet records, from the profile tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest {

	static final String SERVER = "http://203.0.113.10:8800/service1.svc/";
	/**
	 * The meter bound in most tests and read back by meterBalance.
	 */
	static final String METER = "2025000000000001";

	/** Registers "tester", binds the given meters on the server, saves the login and starts the app. */
	static Activity login(AppHost host, String... meters) throws Exception {
		register(meters);
		return start(host);
	}

	static void register(String... meters) throws Exception {
		AppHost.savedLogin(meters);
	}

	/** Starts the app as its launcher does and waits for the main screen. */
	static Activity start(AppHost host) {
		host.launch();
		until(host, () -> host.top() instanceof MainActivity);
		return host.top();
	}

	/** Runs the app until cond holds (the app's threads answer in real time), at most 20 s of its time. */
	static void until(AppHost host, BooleanSupplier cond) {
		// At most 100 rounds of 200 ms, so 20 s of app time. The condition is checked once more
		// after the loop so a failure message lists the texts on screen.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			host.settle(200);
		}
		assertTrue("on screen: " + host.texts(), cond.getAsBoolean());
	}

	static void untilShown(AppHost host, String... texts) {
		until(host, () -> host.texts().containsAll(Arrays.asList(texts)));
	}

	/** Taps the profile tab, then one of its entries, and waits for its screen. */
	static void openFromProfile(AppHost host, Activity main, int entry, Class<?> screen) {
		main.findViewById(R.id.re_main_tab4).performClick();
		host.settle(700);
		main.findViewById(entry).performClick();
		// Waits for the fragment type, then 700 ms more so its first load runs before the caller
		// reads it.
		until(host, () -> screen.isInstance(host.shownFragment()));
		host.settle(700);
	}

	static void tapRow(Activity main, int list, int row) {
		ListView view = (ListView) main.findViewById(list);
		// Passes the laid-out child at that screen position, with the same number as both position
		// and id.
		view.performItemClick(view.getChildAt(row), row, row);
	}

	/** Taps the first exchange row, picks the first meter when asked to, confirms. */
	static void exchange(AppHost host, Activity main, boolean pickMeter) {
		tapRow(main, R.id.listview_wallet, 0);
		host.settle(300);
		Dialog picker = host.dialog();
		// Without pickMeter, confirm is pressed with no meter chosen.
		if (pickMeter) {
			ListView meters = (ListView) picker.findViewById(R.id.listview_select_device);
			meters.performItemClick(meters.getChildAt(0), 0, 0);
		}
		picker.findViewById(R.id.btn_sel_device_positive).performClick();
	}

	static double meterBalance() throws Exception {
		return new JSONObject(HttpUtil.httpGet(SERVER + "GetDeviceInfo?dNum=" + METER + "&mac="))
				.getJSONObject("GetDeviceInfoResult").getDouble("d_BalanceFee");
	}

	static String badge(Activity main, int id) {
		TextView badge = (TextView) main.findViewById(id);
		// Empty when the badge is not shown, so a hidden badge and an empty one compare the same.
		return badge.isShown() ? badge.getText().toString() : "";
	}

	@Test
	public void walletShowsBalanceAndExchangesBeansOntoTheChosenMeter() throws Exception {
		AppHost host = new AppHost();
		Activity main = login(host, METER);
		openFromProfile(host, main, R.id.wallet_info, WalletFragment.class);

		untilShown(host, "余额：200.00元", "金币：1000", "1元表计充值", "2元钱包余额");

		tapRow(main, R.id.listview_wallet, 0);
		host.settle(300);
		assertTrue(host.texts().contains("3栋101水表"));
		ListView meters = (ListView) host.dialog().findViewById(R.id.listview_select_device);
		meters.performItemClick(meters.getChildAt(0), 0, 0);
		host.dialog().findViewById(R.id.btn_sel_device_positive).performClick();

		untilShown(host, "兑换成功", "金币：500");
		// The meter's balance read back from the server after the exchange.
		assertEquals(36.50, meterBalance(), 0.001);
		// the exchange's notices are synced: two unread, three notices with the meter's command
		assertEquals("2", badge(main, R.id.tx_main_badge_unread));
		assertEquals("3", badge(main, R.id.tx_main_badge_notice));
	}

	@Test
	public void exchangeWithoutABoundMeterShowsTheNotice() throws Exception {
		AppHost host = new AppHost();
		Activity main = login(host);
		openFromProfile(host, main, R.id.wallet_info, WalletFragment.class);
		untilShown(host, "金币：1000");

		tapRow(main, R.id.listview_wallet, 0);
		host.settle(300);

		assertTrue(host.texts().contains("您还没有可兑换的设备，请先添加设备"));
	}

	@Test
	public void confirmingAgainWithoutChoosingAMeterExchangesNothing() throws Exception {
		AppHost host = new AppHost();
		Activity main = login(host, METER);
		openFromProfile(host, main, R.id.wallet_info, WalletFragment.class);
		untilShown(host, "金币：1000");
		exchange(host, main, true);
		untilShown(host, "兑换成功", "金币：500");
		// Closes the result dialog so that host.dialog() returns the new picker in the next
		// exchange.
		host.dialog().dismiss();

		exchange(host, main, false);
		// 5 s gives any exchange sent by mistake time to reach the server. The meter must still
		// read 36.50 from the first exchange.
		host.settle(5000);

		assertEquals(36.50, meterBalance(), 0.001);
		assertFalse(host.texts().contains("兑换成功"));
	}

	@Test
	public void failedExchangesShowTheirDialogs() throws Exception {
		AppHost host = new AppHost();
		Activity main = login(host, METER);
		// the wallet exchange spends all 1000 beans
		HttpUtil.httpGet(SERVER + "BeanExchangeWallet?userLoginName=tester&dNum=&mac=");
		openFromProfile(host, main, R.id.wallet_info, WalletFragment.class);
		untilShown(host, "金币：0");

		exchange(host, main, true);
		untilShown(host, "兑换失败（错误-9）");
		host.dialog().dismiss();

		// Then no server answers, so the request itself fails. startServer runs in finally
		// whatever the outcome.
		System.setProperty("oblerix.server", "http://127.0.0.1:9");
		try {
			exchange(host, main, true);
			untilShown(host, "兑换失败");
		} finally {
			AppHost.startServer();
		}
		// Neither failure may have added to the meter.
		assertEquals(35.50, meterBalance(), 0.001);
	}

	@Test
	public void walletRecordsShowByDayMonthYearAndAll() throws Exception {
		AppHost host = new AppHost();
		Activity main = login(host, METER);
		// 1000 beans become 2.00 yuan: one bean record and one money record
		HttpUtil.httpGet(SERVER + "BeanExchangeWallet?userLoginName=tester&dNum=&mac=");
		openFromProfile(host, main, R.id.wallet_info, WalletFragment.class);
		main.findViewById(R.id.btn_wallet_detail).performClick();
		until(host, () -> host.shownFragment() instanceof WalletDetailFragment);

		untilShown(host, "星豆兑换 2元钱包余额", "+2.00", "-1000");
		ListView list = (ListView) main.findViewById(R.id.walletdetail_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView amount = (TextView) list.getChildAt(i).findViewById(R.id.tv_wd_03);
			// Negative amounts must be red, all others green.
			assertEquals(amount.getText().toString().startsWith("-") ? Color.RED : Color.GREEN, amount.getCurrentTextColor());
		}
		// Each period button must empty the adapter at once, then load two records and leave that
		// button selected.
		for (int tab : new int[] { R.id.btn_wd_search_month, R.id.btn_wd_search_year, R.id.btn_wd_search_all }) {
			main.findViewById(tab).performClick();
			assertEquals(0, list.getAdapter().getCount());
			until(host, () -> list.getAdapter().getCount() == 2);
			assertTrue(main.findViewById(tab).isSelected());
		}
	}
}
