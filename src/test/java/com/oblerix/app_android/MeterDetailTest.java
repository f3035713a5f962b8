/*
 * Tests the meter detail screen. Each test starts the app with one bound meter, may put a
 * StubMeter in reach, opens the detail from the list and taps the valve switch. That tap starts a
 * Bluetooth LE sync: read the meter, upload to the server, write queued recharges and the valve
 * command. Results are checked on the stub's command list, on screen, in the local tables and on
 * the server. until here takes no time limit of its own and relies on host.settleUntil; the
 * timeout tests instead move the looper 61 s forward.
 */
package com.oblerix.app_android;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ScrollView;

import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.model.MessageInfo;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.view.profile.MeterDetailFragment;
import com.oblerix.app_android.view.profile.MyDeviceFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import stubs.meter.StubMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meter detail screen (MainHandler 100011): reading and syncing the meter over Bluetooth LE, and its valve controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeterDetailTest {

	/**
	 * Same server base as DevicesTest; onServer appends method names to it directly.
	 */
	static final String SERVER = "http://203.0.113.10:8800/service1.svc/";
	/**
	 * IRRIGATION uses the mode dialog; MECHANICAL has no remote valve.
	 */
	static final String WATER = "2025000000000001", IRRIGATION = "2025000000000006", MECHANICAL = "2025000000000007";

	final AppHost host = new AppHost();

	/** "tester" with the meter bound on the server, logged in, on a phone with BLE; the app started on the device list. */
	void start(String meter) throws Exception {
		// Binds only the given meter, so onServer's index 0 is that meter.
		AppHost.savedLogin(meter);
		// BLE is declared before launch; valveSwitchNeedsBluetoothLe... turns it off later in the
		// test.
		ble(true);
		host.launch();
		until(() -> host.shownFragment() instanceof MyDeviceFragment);
		host.settle(1000);
		if (host.dialog() != null) {
			host.dialog().dismiss(); // the unread-messages notice
		}
	}

	/**
	 * Sets the package manager's BLE feature, which the detail screen checks each time the switch
	 * is tapped.
	 */
	static void ble(boolean supported) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, supported);
	}

	/** From the device list to the meter's detail screen. */
	void openDetail() {
		// Opens the detail from the list and settles one second so it can fill in from the tables.
		click(R.id.re_mydevice_detail);
		until(() -> host.shownFragment() instanceof MeterDetailFragment);
		host.settle(1000);
	}

	void until(BooleanSupplier done) {
		// Settles until done holds, then asserts it, so a wait that never ends fails with the
		// screen's texts.
		host.settleUntil(done);
		assertTrue("on screen: " + host.texts(), done.getAsBoolean());
	}

	void click(int id) {
		View view = host.top().findViewById(id);
		// A missing or hidden view fails the test here instead of being clicked without effect.
		assertTrue("no view " + id + " in " + host.texts(), view != null && view.isShown());
		view.performClick();
		host.settle(100);
	}

	/** Taps the valve switch and waits for the toast that ends the Bluetooth sync. */
	void switchValve(int toast) {
		// Taps the switch, then waits for the given toast, which marks the end of the sync.
		click(R.id.img_mydevice_meterdetail_switch);
		until(() -> text(toast).equals(ShadowToast.getTextOfLatestToast()));
	}

	void shows(String... texts) {
		// Every given text must be on screen.
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList(texts)));
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static DeviceDatabase db() {
		return DeviceDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Index 0 of tester's bound list; start binds only one meter.
	 */
	static JSONObject onServer() throws Exception {
		return new JSONObject(HttpUtil.httpGet(SERVER + "GetBoundDeviceList?userLoginName=tester&mac="))
				.getJSONArray("GetBoundDeviceListResult").getJSONObject(0);
	}

	// ---- the jobs

	@Test
	public void switchingTheValveReadsTheMeterUploadsAndWritesTheRecharges() throws Exception {
		// Three recharges are queued on the server, each with its own card number. The sync must
		// write all three before the valve command.
		for (String card : new String[] { "100000000001", "100000000002", "100000000003" }) {
			HttpUtil.httpGet(SERVER + "DeviceCZ?dNum=" + WATER + "&CZFee=0&CZCard=" + card + "&CZType=1&userLoginName=tester");
		}
		StubMeter meter = new StubMeter(WATER);
		meter.balance = 30;
		meter.usage = 131.2;
		// 1 << 4 = 16 sets one status bit, the low-balance alarm shown on the second visit.
		meter.errorCode = 1 << 4;
		start(WATER);
		meter.inReach();
		openDetail();
		// Before any sync the screen shows the server's values, 205.5 and 128.4, not the stub's.
		shows("3栋101水表", WATER, "蓝牙水表", "已开阀", "205.5元", "128.4吨");

		click(R.id.img_mydevice_meterdetail_switch);
		// While the sync runs, the waiting image is shown and the switch is disabled.
		assertTrue(host.top().findViewById(R.id.img_mydevice_meterdetail_waiting).isShown());
		assertFalse(host.top().findViewById(R.id.img_mydevice_meterdetail_switch).isEnabled());
		until(() -> text(R.string.success_bluetooth_msg).equals(ShadowToast.getTextOfLatestToast()));

		// the three recharges waiting on the server and the valve command reached the meter, in two signed frames
		assertEquals(4, meter.commands.size());
		// The first three commands are the recharges, each a 16-digit prefix and an amount.
		assertTrue(meter.commands.toString(), meter.commands.subList(0, 3).stream().allMatch(c -> c.matches("CZ:\\d{16},\\d+\\.00")));
		// The meter was open, so the switch sends the close command and the valve ends closed.
		assertEquals("valve:0,-100", meter.commands.get(3));
		assertEquals(200, meter.balance, 0.001);
		assertFalse(meter.valveOpen);
		shows("已关阀");
		assertTrue(host.top().findViewById(R.id.img_mydevice_meterdetail_switch).isEnabled());
		// what the meter said went to the server, and the recharges are done there
		JSONObject server = onServer();
		// The balance after the three recharges, as the meter reported it, reached the server.
		assertEquals(200, server.getDouble("d_BalanceFee"), 0.001);
		assertEquals(131.2, server.getDouble("d_TotalMeasur"), 0.001);
		assertEquals(0, server.getInt("d_VLVState"));
		// No messages of types 1, 3 or 5 remain for the meter after the sync.
		assertEquals(0, db().count("UserMessageInfo", " and meterNum = '" + WATER + "' and messageType in ('1','3','5')"));

		// back on the list and in again: the detail shows what the meter said
		click(R.id.re_back_control_mydevice_meterdetail);
		// Back on the list, its page shows the new balance 200.00.
		until(() -> host.shownFragment() instanceof MyDeviceFragment);
		host.settle(1000);
		shows("200.00");
		openDetail();
		// On opening the detail again, it shows the values the meter reported, plus the
		// low-balance text.
		shows("已关阀", "131.2吨", "200.0元", "85.00%", "余额不足，请尽快充值");
		// Scrolls the detail down to its last button.
		View call = host.top().findViewById(R.id.mydevice_meterdetail_btn12);
		((ScrollView) call.getParent().getParent()).scrollTo(0, call.getBottom());
		host.settle(100);
	}

	@Test
	public void irrigationMeterAsksForTheModeAndPaysTheReadBalanceInCoins() throws Exception {
		StubMeter meter = new StubMeter(IRRIGATION);
		// The stub's balance differs from the server's 20.0 shown before the sync.
		meter.balance = 12.5;
		start(IRRIGATION);
		meter.inReach();
		openDetail();
		shows("灌溉开关", "20.0元", "90.00%");

		click(R.id.img_mydevice_meterdetail_switch);
		// The switch asks for a mode first; clickOnItem(1) picks the second choice.
		shows(text(R.string.guangai_dlg_title), text(R.string.guangai_dlg_which01), text(R.string.guangai_dlg_which02));
		shadowOf((AlertDialog) host.dialog()).clickOnItem(1);
		until(() -> text(R.string.success_bluetooth_msg).equals(ShadowToast.getTextOfLatestToast()));

		// mode 1 gives the meter to this user; the balance it read is paid for in coins
		assertEquals(Arrays.asList("valve:3,tester0000000000"), meter.commands);
		assertEquals("tester0000000000", meter.password);
		// The app reports a coin recharge of the balance read, 12.5.
		until(() -> host.texts().contains(String.format(text(R.string.coincz_msg_ok), 12.5)));
		// the upload set it to 0, and the coin recharge of 12.50 now waits on the server for the meter
		assertEquals(12.5, onServer().getDouble("d_BalanceFee"), 0.001);
	}

	// ---- the rules and error paths they rest on

	@Test
	public void valveSwitchNeedsBluetoothLeAndAMeterWithARemoteValve() throws Exception {
		// A mechanical meter first: its switch only explains that it has no remote valve.
		start(MECHANICAL);
		openDetail();
		click(R.id.img_mydevice_meterdetail_switch);
		shows(text(R.string.mydevice_meter_mechanic_msg));
		((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// BLE is turned off mid-test, and the next tap must stop at the not-supported message.
		ble(false);
		click(R.id.img_mydevice_meterdetail_switch);
		shows(text(R.string.not_support_ble));
		// No type-5 message is stored, and no LE scan callback is registered, so no sync has
		// begun.
		assertEquals(0, db().count("UserMessageInfo", " and messageType = '5'"));
		BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void meterOutOfReachEndsTheWaitWithTheScanTimeout() throws Exception {
		// No stub is put in reach, so the scan can only time out.
		start(WATER);
		openDetail();
		click(R.id.img_mydevice_meterdetail_switch);
		// Tapping the switch stores a pending row with reserve 'switch0' for the meter.
		assertEquals(1, db().count("UserMessageInfo", " and meterNum = '" + WATER + "' and reserve = 'switch0'"));

		// Moves the looper 61 s forward, past the scan timeout.
		host.settle(61000);
		assertEquals(text(R.string.error_bluetooth_msg02), ShadowToast.getTextOfLatestToast());
		// The valve text is unchanged, the waiting image is gone, the switch is enabled, and the
		// pending row has been removed.
		shows("已开阀");
		assertFalse(host.top().findViewById(R.id.img_mydevice_meterdetail_waiting).isShown());
		assertTrue(host.top().findViewById(R.id.img_mydevice_meterdetail_switch).isEnabled());
		assertEquals(0, db().count("UserMessageInfo", " and meterNum = '" + WATER + "' and reserve = 'switch0'"));
		// the screen's own 61 s timer (real time) still runs after the scan timeout; stop it so it reaches no later test
		((Timer) ReflectionHelpers.getField(MeterDetailFragment.getInstance(), "refreshTimer")).cancel();
	}

	@Test
	public void failedUploadOffersARetryThatSendsItAgain() throws Exception {
		StubMeter meter = new StubMeter(WATER);
		meter.balance = 42;
		start(WATER);
		meter.inReach();
		openDetail();
		// The app now sends its server calls to this address, so the upload after the meter read
		// fails.
		System.setProperty("oblerix.server", "http://127.0.0.1:9"); // the server is out of reach
		click(R.id.img_mydevice_meterdetail_switch);
		// The read works, but the upload fails, and the app shows its sync-error dialog.
		until(() -> host.texts().contains(text(R.string.success_bluetooth_sync_error)));
		AppHost.startServer(); // back in reach
		// The server still holds the balance from before the read, so the failed upload changed
		// nothing there.
		assertEquals(35.5, onServer().getDouble("d_BalanceFee"), 0.001);

		((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the retry uploads again; now the server gets the 42 the meter reported.
		until(() -> text(R.string.success_bluetooth_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(42, onServer().getDouble("d_BalanceFee"), 0.001);
	}

	@Test
	public void statusPacketIsReadOnlyWhenLongAndSignedWithTheKey() throws Exception {
		start(WATER);
		openDetail();
		// The screen's instance, whose private packet parser is called below.
		MeterDetailFragment detail = MeterDetailFragment.getInstance();
		StubMeter meter = new StubMeter(WATER);
		meter.balance = 12.34;
		// With the valve closed, the state field starts with 0 instead of 1.
		meter.valveOpen = false;
		String good = meter.statusPacket();
		String body = good.substring(0, good.length() - 8);

		assertTrue(parse(detail, good));
		// The same raw fields as on the list: BF carries 12.34 as "123400". The extra field holds
		// "1.0.0".
		assertEquals("123400", ReflectionHelpers.getField(detail, "balanceRaw"));
		assertEquals("0,NO_USER000000000", ReflectionHelpers.getField(detail, "stateRaw"));
		assertEquals("1.0.0", ReflectionHelpers.getField(detail, "rawExtra"));
		// Same signing rule as on the list: MD5 of the packet before "&SIGN:" plus the key, first
		// 8 hex characters. Another key must be refused.
		assertFalse(parse(detail, body + SignUtil.md5(body.substring(0, body.length() - 6) + "another key").substring(0, 8)));
		// Changing a field while keeping the old signature must be refused.
		assertFalse(parse(detail, body.replace("BF:123400", "BF:999900") + good.substring(good.length() - 8)));
		// Correctly signed but too short, so it must be refused.
		String shortPacket = "[HEAD01&BF:1&BV:1&CP:1&EC:0&LM:1&TM:1&TF:1&VLVS:1&PW:X&VR:1&SIGN:";
		assertFalse(parse(detail, shortPacket + SignUtil.md5(shortPacket.substring(0, shortPacket.length() - 6) + StubMeter.KEY).substring(0, 8)));
	}

	/**
	 * Calls the screen's private parseNrf52Packet by name and returns whether it accepted the
	 * packet.
	 */
	static boolean parse(MeterDetailFragment detail, String packet) {
		return ReflectionHelpers.callInstanceMethod(detail, "parseNrf52Packet", ReflectionHelpers.ClassParameter.from(String.class, packet));
	}

	@Test
	public void olderProtocolReadsEachValueAndEveryStatusBitBecomesAnAlarm() throws Exception {
		StubMeter meter = new StubMeter(WATER);
		// Older protocol: the values are read one at a time rather than from one signed packet.
		meter.packets = false;
		meter.balance = 7.25;
		meter.usage = 140.5;
		// The server receives battery 15 as 0.15.
		meter.battery = 15;
		// 0x3FF sets the ten lowest status bits, so each of the ten alarms must appear once.
		meter.errorCode = 0x3FF;
		start(WATER);
		meter.inReach();
		openDetail();
		switchValve(R.string.success_bluetooth_msg);
		// The meter was open, so the only command is to close it.
		assertEquals(Arrays.asList("valve:0,-100"), meter.commands);

		// The alarm phrase for each bit, from bit 0 to bit 9.
		String[] bits = { "关阀，请联系管理员", "阀门故障，请联系管理员", "电磁干扰，请联系管理员", "单脉冲", "余额不足，请尽快充值",
				"透支关阀，请尽快充值", "电池电量不足，请联系管理员", "电池电量用尽，请联系管理员", "参数读写错误，请联系管理员", "电池掉电，请联系管理员" };
		List<String> alarms = new ArrayList<String>();
		// Ordering by rowid gives the rows in the order they were inserted, which must be bit
		// order.
		for (Object m : db().query("UserMessageInfo", "select * from UserMessageInfo where messageType = '4' order by rowid")) {
			alarms.add(((MessageInfo) m).describe);
		}
		List<String> expected = new ArrayList<String>();
		for (String bit : bits) {
			// Each stored alarm description is the meter's name followed by the bit's phrase.
			expected.add("3栋101水表" + bit);
		}
		assertEquals(expected, alarms);
		JSONObject server = onServer();
		// The server's state string is the ten phrases joined with nothing between them.
		assertEquals(String.join("", bits), server.getString("d_StateString"));
		assertEquals(7.25, server.getDouble("d_BalanceFee"), 0.001);
		assertEquals(140.5, server.getDouble("d_TotalMeasur"), 0.001);
		assertEquals(0.15, server.getDouble("d_BatterV"), 0.001);
	}
}
