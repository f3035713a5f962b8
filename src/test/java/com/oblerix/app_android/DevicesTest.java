/*
 * Drives the device tab end to end under Robolectric with native graphics. It runs against an HTTP
 * server at SERVER and against stub meters that answer over Bluetooth LE. Each test calls login to
 * seed the account, then start to launch the app and reach the list. The helpers until, click,
 * answer and type push the main looper forward through host.settle and check what host.texts()
 * reports. The tests check results in three places: the screen, the local DeviceDatabase tables
 * and the server's bound list, read back with bound(). Several private fields and methods of the
 * fragments are read by name through ReflectionHelpers, so renaming them in the app breaks these
 * tests.
 */
package com.oblerix.app_android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.model.DeviceFilterInfo;
import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.model.MessageInfo;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.view.activity.LoginActivity;
import com.oblerix.app_android.view.profile.AddDeviceSweepFragment;
import com.oblerix.app_android.view.profile.ManualAddDeviceFragment;
import com.oblerix.app_android.view.profile.ManualDeviceSelectFragment;
import com.oblerix.app_android.view.profile.MeterDetailFragment;
import com.oblerix.app_android.view.profile.MyDeviceFragment;
import com.oblerix.app_android.view.profile.RechargeFragment;
import com.oblerix.app_android.zxing.camera.CameraManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.meter.StubMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device tab: the meter list, adding by QR code or by hand, unbinding, and the Bluetooth refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesTest {

	/**
	 * Base URL that bound() and meterWithRechargeWaiting add method names and query strings to;
	 * they add no slash of their own, so the trailing slash must stay.
	 */
	static final String SERVER = "http://203.0.113.10:8800/service1.svc/";
	/**
	 * Sixteen-digit meter numbers. The tests expect the server to name them as asserted below, for
	 * example WATER lists as "3栋101水表", POWER as "3栋101电表" and GAS as "8号502燃气表".
	 */
	static final String WATER = "2025000000000001", POWER = "2025000000000002", GAS = "2025000000000003",
			PURIFIER = "2025000000000005", MECHANICAL = "2025000000000007";

	/**
	 * JUnit makes a new instance for each test method, so each test drives its own host.
	 */
	final AppHost host = new AppHost();

	/** Registers "tester", binds the meters on the server, saves the login and gives the phone BLE and sound. */
	void login(String... meters) throws Exception {
		// With no arguments the account has no meters. The adding tests rely on this when they
		// read index 0 of bound() as the meter just added.
		AppHost.savedLogin(meters);
		// The app checks for the BLE feature before it starts a Bluetooth sync; MeterDetailTest
		// shows the not-supported message when this is false.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// Gives every data source an empty MediaInfo. Robolectric's shadow media player needs one
		// before any sound the app plays can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Starts the app and waits for the device list. */
	MyDeviceFragment start() throws InterruptedException {
		// Waits up to 10 s for the list fragment, then settles one more second so the list can
		// fill in before the tests read it.
		host.launch();
		until(() -> host.shownFragment() instanceof MyDeviceFragment, 10000);
		host.settle(1000);
		// The cast holds because until has already asserted the fragment's type.
		return (MyDeviceFragment) host.shownFragment();
	}

	/** Runs the app until done holds, at most max ms; the app's threads (Bluetooth pacing, server calls) get real time. */
	void until(BooleanSupplier done, long max) throws InterruptedException {
		// Each round moves the looper 100 ms forward and sleeps 50 ms of real time for the app's
		// own threads. t counts looper time, so max = 10000 means at most 100 rounds and about 5 s
		// of real sleep.
		for (long t = 0; t < max && !done.getAsBoolean(); t += 100) {
			host.settle(100);
			Thread.sleep(50);
		}
		// Checked once more after the loop, so a timeout fails the test with the screen's texts in
		// the message.
		assertTrue("waited " + max + " ms; on screen: " + host.texts(), done.getAsBoolean());
	}

	void click(int id) {
		View view = host.top().findViewById(id);
		// A missing or hidden view fails the test here instead of being clicked without effect.
		assertTrue("no view " + id + " in " + host.texts(), view != null && view.isShown());
		view.performClick();
		// Lets the handlers that the click posted run before the caller checks anything.
		host.settle(100);
	}

	/** Presses a button of the latest dialog, which must show the message. */
	void answer(String message, int button) {
		// Takes the latest dialog from the host. The message is then looked for among all texts on
		// screen, not only inside that dialog.
		Dialog dialog = host.dialog();
		assertTrue("no dialog: " + host.texts(), dialog != null);
		assertTrue(message + " not in " + host.texts(), host.texts().contains(message));
		((AlertDialog) dialog).getButton(button).performClick();
		// Runs whatever the button's listener posts, such as a fragment change, before the next
		// step.
		host.settle(100);
	}

	/**
	 * Works only on the manual-add screen, where this field and its button are found. It fails in
	 * click if the button is not shown.
	 */
	void type(String text) {
		((EditText) host.top().findViewById(R.id.et_mydevicesweepmannual)).setText(text);
		click(R.id.btn_mydevicesweepmannual);
	}

	/** The usage digits of the meter page shown. */
	String digits() {
		// Concatenates the seven digit views in the order listed. The tests expect "0000128" for
		// the first listed meter and "0000131" after a read of 131.2.
		StringBuilder digits = new StringBuilder();
		for (int id : new int[] { R.id.tv_mydevice_meter_num5, R.id.tv_mydevice_meter_num4, R.id.tv_mydevice_meter_num3,
				R.id.tv_mydevice_meter_num2, R.id.tv_mydevice_meter_num1, R.id.tv_mydevice_meter_num01, R.id.tv_mydevice_meter_num001 }) {
			digits.append(((TextView) host.top().findViewById(id)).getText());
		}
		return digits.toString();
	}

	/**
	 * Reads the app's own string resources, so assertions follow the app's texts rather than
	 * copies of them.
	 */
	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The same database instance the app writes to, so tests see its rows directly.
	 */
	static DeviceDatabase db() {
		return DeviceDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Asks the server itself for tester's bound meters, bypassing the app, with an empty mac
	 * parameter.
	 */
	static JSONArray bound() throws Exception {
		return new JSONObject(HttpUtil.httpGet(SERVER + "GetBoundDeviceList?userLoginName=tester&mac="))
				.getJSONArray("GetBoundDeviceListResult");
	}

	// ---- the list

	@Test
	public void listShowsEachBoundMeterOnItsPage() throws Exception {
		// One electronic water meter and one mechanical meter, so the two page layouts can be
		// compared.
		login(WATER, MECHANICAL);
		MyDeviceFragment list = start();

		// The fragment's private list of pages, one per bound meter; its name must match the field
		// in MyDeviceFragment.
		List<View> pages = ReflectionHelpers.getField(list, "meterViews");
		assertEquals(2, pages.size());
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("3栋101水表", "35.50", "老城区9号水表", "15.00")));
		// The digits of the first page.
		assertEquals("0000128", digits());
		ImageView valve = (ImageView) pages.get(0).findViewById(R.id.img_mydevice_meter_onoff);
		// getCreatedFromResId tells which drawable the valve image was made from; here it is the
		// open-valve icon.
		assertEquals(R.drawable.mydevice_meter_on, shadowOf(valve.getDrawable()).getCreatedFromResId());
		// a mechanical meter is read by hand: no valve, battery or signal
		assertEquals(View.INVISIBLE, pages.get(1).findViewById(R.id.img_mydevice_meter_onoff).getVisibility());
		assertEquals(View.INVISIBLE, pages.get(1).findViewById(R.id.img_mydevice_meter_battery).getVisibility());

		((ViewPager) host.top().findViewById(R.id.vp_mydevice_meter)).setCurrentItem(1);
		// Gives the page-change callback time to update currentMeter before it is read.
		host.settle(1000);
		DeviceInfo shown = ReflectionHelpers.getField(list, "currentMeter");
		assertEquals(MECHANICAL, shown.deviceNum);
	}

	/** The login screen is up: its agreement is accepted and its home button leads back to the list. */
	void loginScreenThenHome() throws Exception {
		// The login screen's agreement dialog must be accepted before its home button can be
		// clicked. The helper then waits to be back on MainActivity.
		until(() -> host.top() instanceof LoginActivity, 3000);
		answer("服务协议和隐私政策", DialogInterface.BUTTON_POSITIVE);
		click(R.id.btn_login_homepage);
		until(() -> host.top() instanceof MainActivity, 3000);
	}

	/**
	 * The left button first asks to change user. Accepting logs out and opens the login screen,
	 * and the later steps run logged out.
	 */
	@Test
	public void loggedOutTheListButtonsAskToLogInFirst() throws Exception {
		login(WATER, PURIFIER);
		start();
		click(R.id.img_left_mydevice);
		answer(text(R.string.mydevice_changeuser_msg), DialogInterface.BUTTON_POSITIVE);
		loginScreenThenHome();

		// the meters stay in the local tables; every guarded control asks to log in, then opens the login screen
		int[] guarded = { R.id.img_right_mydevice, R.id.re_mydevice_czcode, R.id.re_mydevice_recode, R.id.re_mydevice_detail,
				R.id.tv_mydevice_meter_withdraw, R.id.tv_wf_q01 };
		// PURIFIER is the second meter, so its filter control is only on page 1; the pager is
		// moved there before that id is clicked.
		for (int id : guarded) {
			if (id == R.id.tv_wf_q01) {
				((ViewPager) host.top().findViewById(R.id.vp_mydevice_meter)).setCurrentItem(1);
				host.settle(1000);
			}
			click(id);
			// Each guarded control must bring up the login prompt. Accepting it opens the login
			// screen, and loginScreenThenHome returns to the list.
			answer(text(R.string.mydevice_login_msg), DialogInterface.BUTTON_POSITIVE);
			loginScreenThenHome();
		}
		// Logged out, the left button goes straight to the login screen with no dialog; no answer
		// is given here.
		click(R.id.img_left_mydevice);
		until(() -> host.top() instanceof LoginActivity, 3000);
	}

	@Test
	public void filterResetStampsTheFilterWithTheCurrentUsage() throws Exception {
		login(PURIFIER);
		start();
		// Before the reset, the purifier page shows the mydevice_wf_02 text.
		assertTrue(host.texts().contains(text(R.string.mydevice_wf_02)));

		click(R.id.tv_wf_q01);
		answer(text(R.string.mydevice_wf_24), DialogInterface.BUTTON_POSITIVE);
		// Filter row with id 0 of the purifier. The test expects its filterFlow to hold the
		// meter's current usage, 2.5, after the confirmation.
		List<DeviceFilterInfo> filters = db().query("DeviceFilterInfo",
				"select * from DeviceFilterInfo where deviceNum = '" + PURIFIER + "' and id = 0");
		assertEquals(2.5, filters.get(0).filterFlow, 0.0001);

		// Leaving for the second tab and coming back makes the page show the filter state again,
		// which must now be the mydevice_wf_04 text.
		click(R.id.re_main_tab2);
		host.settle(1000);
		click(R.id.re_main_tab1);
		host.settle(1000);
		assertEquals(text(R.string.mydevice_wf_04), ((TextView) host.top().findViewById(R.id.tv_wf_q01)).getText().toString());
	}

	// ---- adding

	/** The camera shows a QR code: a greyscale 640x480 preview frame (NV21 size) with the code black on white. */
	void showCode(String code) throws Exception {
		// The camera the app's CameraManager singleton opened; the frame must match its preview
		// size.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
		// An NV21 frame holds width*height luminance bytes plus half as many chroma bytes. For
		// 640x480 that is 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 0xFF in the luminance part reads as white; only modules set in the QR matrix are turned
		// black below.
		Arrays.fill(frame, (byte) 0xFF);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					// Centres the code in row-major order. With a 640x480 preview and a 300x300
					// code, rows shift by (480-300)/2 = 90 and columns by (640-300)/2 = 170.
					frame[(y + (size.height - qr.getHeight()) / 2) * size.width + x + (size.width - qr.getWidth()) / 2] = 0;
				}
			}
		}
		// Hands the frame to whatever preview callback the app registered on the shadow camera, as
		// a real preview frame would arrive.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** From the list's add button to the scanner, whose surface the phone then creates. */
	void openScanner() throws InterruptedException {
		// Opens the scanner from the list's add button.
		click(R.id.img_right_mydevice);
		until(() -> host.shownFragment() instanceof AddDeviceSweepFragment, 3000);
		SurfaceView preview = (SurfaceView) host.top().findViewById(R.id.preview_view);
		// The fake surface holder creates no surface by itself. Calling surfaceCreated on each
		// registered callback is what lets the scanner start its camera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
	}

	@Test
	public void scannedMeterNumberIsConfirmedAndTheMeterAdded() throws Exception {
		// No meters at first, so the scanned meter is the only one bound afterwards.
		login();
		start();
		openScanner();
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		// Each click toggles the torch; the flash mode is read back from the camera's parameters
		// after each click.
		click(R.id.img_torch_mydevicesweep);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		click(R.id.img_torch_mydevicesweep);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		host.settle(1500);

		showCode(GAS);
		until(() -> host.dialog() != null, 5000);
		// The confirmation dialog repeats the scanned number. Accepting it passes the number on to
		// the manual-add screen.
		answer("扫描到的表号:" + GAS + "请确认此表号是否正确！", DialogInterface.BUTTON_POSITIVE);
		until(() -> host.shownFragment() instanceof ManualAddDeviceFragment, 3000);
		// The manual-add screen shows the scanned number, then returns to the list without further
		// input once the meter is added.
		assertTrue(host.texts().contains(GAS));
		until(() -> host.shownFragment() instanceof MyDeviceFragment, 10000);
		host.settle(1000);
		assertTrue(host.texts().contains("8号502燃气表"));
		// Index 0 is the new meter, since login() bound none.
		assertEquals(GAS, bound().getJSONObject(0).getString("d_Num"));
	}

	@Test
	public void scannedCodeThatIsNoMeterNumberIsRefusedAndScanningGoesOn() throws Exception {
		login();
		start();
		openScanner();
		// Eleven digits are refused with a toast and no dialog, and scanning continues.
		showCode("20250000001"); // 11 digits
		until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("此二维码不是表号!", ShadowToast.getTextOfLatestToast());
		assertTrue(host.dialog() == null);

		// Five seconds of looper time pass before the next frame is shown.
		host.settle(5000);
		// Seventeen digits are refused as well; the toast count confirms a second toast was shown.
		showCode("20250000000000012"); // 17 digits
		until(() -> ShadowToast.shownToastCount() == 2, 5000);
		assertEquals("此二维码不是表号!", ShadowToast.getTextOfLatestToast());
		host.settle(5000);
		// Twelve digits are accepted for confirmation. Declining that dialog goes back to the
		// list.
		showCode("202500000001"); // 12 digits
		until(() -> host.dialog() != null, 5000);
		answer("扫描到的表号:202500000001请确认此表号是否正确！", DialogInterface.BUTTON_NEGATIVE);
		until(() -> host.shownFragment() instanceof MyDeviceFragment, 3000);
	}

	@Test
	public void addingByAddressLetsTheUserChooseAmongTheMetersThere() throws Exception {
		// No meters at first, so the meter chosen here becomes index 0 of bound().
		login();
		start();
		openScanner();
		click(R.id.btn_add_mydevicesweep);
		until(() -> host.shownFragment() instanceof ManualAddDeviceFragment, 3000);
		// An address rather than a number; the app answers with the select screen listing the
		// meters there.
		type("幸福小区3栋");
		until(() -> host.shownFragment() instanceof ManualDeviceSelectFragment, 5000);
		host.settle(1000);
		assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("3栋101水表", "3栋101电表")));

		ListView list = (ListView) host.top().findViewById(R.id.mannualseldev_listview);
		// Position 1 of the list is the electricity meter, POWER, which is what gets bound.
		list.performItemClick(list.getChildAt(1), 1, 1);
		until(() -> host.shownFragment() instanceof MyDeviceFragment, 10000);
		host.settle(1000);
		assertTrue(host.texts().contains("3栋101电表"));
		assertEquals(POWER, bound().getJSONObject(0).getString("d_Num"));
		// count adds its second argument as a condition; an empty one counts all rows, so exactly
		// one meter is stored.
		assertEquals(1, db().count("DeviceInfo", ""));
	}

	@Test
	public void manualAddRefusesShortTextAndReportsUnknownNumbers() throws Exception {
		// No meters, so nothing can be bound before the checks below.
		login();
		start();
		openScanner();
		click(R.id.btn_add_mydevicesweep);
		until(() -> host.shownFragment() instanceof ManualAddDeviceFragment, 3000);

		// Four characters are refused with a dialog before any lookup.
		type("2025");
		answer("您输入的字符必须大于5个！", DialogInterface.BUTTON_NEGATIVE);
		// A well-formed number that the server does not know. The error01 dialog appears, and
		// nothing is bound or stored.
		type("2025999999999999");
		until(() -> host.dialog() != null, 5000);
		answer(text(R.string.mydevice_addmannual_error01), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, bound().length());
		assertEquals(0, db().count("DeviceInfo", ""));
	}

	// ---- unbinding

	@Test
	public void unbindingRemovesTheMeterFromTheListAndTheTables() throws Exception {
		// A single bound meter, so unbinding it leaves the list empty.
		login(WATER);
		start();
		click(R.id.re_mydevice_detail);
		until(() -> host.shownFragment() instanceof MeterDetailFragment, 3000);
		host.settle(1000);
		click(R.id.re_mydevice_meterdetail_delete);
		answer(text(R.string.mydevice_meterdetail_delete_msg), DialogInterface.BUTTON_POSITIVE);
		until(() -> host.shownFragment() instanceof MyDeviceFragment, 3000);
		host.settle(1000);

		// With no meters left, the no-device layout is shown in place of the pages.
		assertTrue(host.top().findViewById(R.id.ly_mydevice_nodevice).isShown());
		assertEquals(0, db().count("DeviceInfo", ""));
		// The server is polled for up to 3 s. A request that throws counts as "not yet", so a
		// brief failure retries instead of failing the test.
		until(() -> {
			try {
				return bound().length() == 0;
			} catch (Exception e) {
				return false;
			}
		}, 3000);
	}

	// ---- refresh over Bluetooth

	/** A recharge of 50 waits on the server; the meter has used some water since the last sync. */
	StubMeter meterWithRechargeWaiting() throws Exception {
		// One bound meter; the recharge below is queued for it.
		login(WATER);
		// Queues a recharge of 50 on the server for WATER under one card number. The refresh must
		// then write it to the meter.
		HttpUtil.httpGet(SERVER + "DeviceCZ?dNum=" + WATER + "&CZFee=50&CZCard=100000000001&CZType=1&userLoginName=tester");
		StubMeter meter = new StubMeter(WATER);
		// The stub meter starts at 30, so writing the recharge should bring it to 30 + 50 = 80.
		meter.balance = 30;
		meter.usage = 131.2;
		return meter;
	}

	/**
	 * Clicks refresh and waits until the success text appears.
	 */
	void refresh() throws InterruptedException {
		click(R.id.re_mydevice_refresh);
		synced();
	}

	void synced() throws InterruptedException {
		// Thirty seconds allows for the scan, the reads, the upload and the recharge write.
		until(() -> host.texts().contains(text(R.string.success_bluetooth_msg2)), 30000);
	}

	@Test
	public void refreshReadsTheMeterUploadsAndWritesTheRecharge() throws Exception {
		StubMeter meter = meterWithRechargeWaiting();
		start();
		// The stub comes into reach before the refresh starts, so the first scan finds it.
		meter.inReach();
		click(R.id.re_mydevice_refresh);
		synced();

		// Exactly one command reached the meter: the recharge, with a 16-digit prefix and the
		// amount 50.00.
		assertEquals(1, meter.commands.size());
		assertTrue(meter.commands.get(0), meter.commands.get(0).matches("CZ:\\d{16},50.00"));
		assertEquals(80, meter.balance, 0.001);
		assertTrue(host.texts().contains("80.00"));
		// The usage digits follow the read of 131.2, not the server's older value.
		assertEquals("0000131", digits());
		JSONObject server = bound().getJSONObject(0);
		assertEquals(80, server.getDouble("d_BalanceFee"), 0.001);
		assertEquals(131.2, server.getDouble("d_TotalMeasur"), 0.001);
		// Asks for tester's pushed messages with state 1 since an early vTime, so every such
		// message comes back.
		JSONArray pushed = new JSONObject(HttpUtil.httpGet(SERVER + "GetPushMessage2?UserLoginName=tester&state=1&vTime=2000-01-01 00:00:00&mac="))
				.getJSONArray("GetPushMessage2Result");
		for (int i = 0; i < pushed.length(); i++) {
			// None of the pushed messages may have type 3.
			assertFalse("the recharge is reported written", pushed.getJSONObject(i).getString("pm_type").equals("3"));
		}

		// read, the meter can now be recharged
		answer(text(R.string.success_bluetooth_msg2), DialogInterface.BUTTON_POSITIVE);
		// Once the success dialog is acknowledged, the withdraw control opens the recharge screen.
		click(R.id.tv_mydevice_meter_withdraw);
		until(() -> host.shownFragment() instanceof RechargeFragment, 3000);
	}

	@Test
	public void refreshWorksWithTheOlderMeterProtocolToo() throws Exception {
		StubMeter meter = meterWithRechargeWaiting();
		// Switches the stub to the older protocol; the same recharge and upload are expected.
		meter.packets = false;
		start();
		meter.inReach();
		refresh();

		assertEquals(1, meter.commands.size());
		assertEquals(80, meter.balance, 0.001);
		assertTrue(host.texts().contains("80.00"));
		assertEquals(80, bound().getJSONObject(0).getDouble("d_BalanceFee"), 0.001);
	}

	@Test
	public void meterOutOfReachEndsWithTheTimeoutAndTheListUsableAgain() throws Exception {
		// The stub exists but is never put in reach before the first refresh, so the scan can only
		// time out.
		login(WATER);
		StubMeter meter = new StubMeter(WATER);
		MyDeviceFragment list = start();
		click(R.id.re_mydevice_refresh);
		// The refresh button stays disabled while a refresh is running.
		assertFalse(host.top().findViewById(R.id.re_mydevice_refresh).isEnabled());
		// Moves the looper 61 s forward, past the point where the app reports
		// error_bluetooth_msg02.
		host.settle(61000);
		answer(text(R.string.error_bluetooth_msg02), DialogInterface.BUTTON_POSITIVE);

		// The fragment's private waiting dialog; after the timeout its hint shows the refresh
		// timeout text.
		Dialog waiting = ReflectionHelpers.getField(list, "refreshDialog");
		TextView hint = (TextView) waiting.findViewById(R.id.tv_mydevice_refresh_waiting_hint);
		assertEquals(text(R.string.mydevice_refresh_timeout), hint.getText().toString());
		// Its back control closes the dialog and enables refresh again.
		waiting.findViewById(R.id.re_back_mydevice_refresh_waiting).performClick();
		assertFalse(waiting.isShowing());
		assertTrue(host.top().findViewById(R.id.re_mydevice_refresh).isEnabled());
		// With the meter now in reach, a second refresh must succeed, so the timeout left nothing
		// blocking.
		meter.inReach();
		refresh();
	}

	@Test
	public void backDuringARefreshStopsItAndFreesTheList() throws Exception {
		login(WATER);
		MyDeviceFragment list = start();
		click(R.id.re_mydevice_refresh);
		// Back is pressed at once, while the refresh is still waiting for the meter.
		Dialog waiting = ReflectionHelpers.getField(list, "refreshDialog");
		waiting.findViewById(R.id.re_back_mydevice_refresh_waiting).performClick();
		assertFalse(waiting.isShowing());
		assertTrue(host.top().findViewById(R.id.re_mydevice_refresh).isEnabled());
	}

	@Test
	public void syncsOnBothScreensKeepTheMetersAlarms() throws Exception {
		login(WATER);
		StubMeter meter = new StubMeter(WATER);
		// 1 << 4 = 16 sets one status bit, the low-balance alarm in the bit list of
		// MeterDetailTest.
		meter.errorCode = 1 << 4;
		start();
		meter.inReach();
		// First sync, on the list.
		refresh();
		answer(text(R.string.success_bluetooth_msg2), DialogInterface.BUTTON_POSITIVE);
		click(R.id.re_mydevice_detail);
		until(() -> host.shownFragment() instanceof MeterDetailFragment, 3000);
		host.settle(1000);
		// Second sync, from the detail screen's valve switch.
		click(R.id.img_mydevice_meterdetail_switch);
		until(() -> text(R.string.success_bluetooth_msg).equals(ShadowToast.getTextOfLatestToast()), 30000);
		click(R.id.re_back_control_mydevice_meterdetail);
		until(() -> host.shownFragment() instanceof MyDeviceFragment, 3000);
		host.settle(1000);
		// Third sync, on the list again.
		refresh();
		// Each of the three syncs stores one type-4 alarm row for the meter, even though the same
		// bit is set every time.
		assertEquals(3, db().count("UserMessageInfo", " and meterNum = '" + WATER + "' and messageType = '4'"));
	}

	@Test
	public void statusBitsBecomeTheStateTextAndAlarmMessages() throws Exception {
		login(WATER);
		StubMeter meter = new StubMeter(WATER);
		meter.packets = false;
		// 1 | 1 << 4 | 1 << 9 = 529 sets bits 0, 4 and 9. Their phrases, joined in bit order, make
		// the state string below.
		meter.errorCode = 1 | 1 << 4 | 1 << 9;
		start();
		meter.inReach();
		refresh();

		String state = "关阀，请联系管理员余额不足，请尽快充值电池掉电，请联系管理员";
		DeviceInfo row = (DeviceInfo) db().query("DeviceInfo", "select * from DeviceInfo").get(0);
		assertEquals(state, row.statusDesc);
		// The same state string is stored in the local row and uploaded to the server.
		assertEquals(state, bound().getJSONObject(0).getString("d_StateString"));
		List<MessageInfo> alarms = db().query("UserMessageInfo", "select * from UserMessageInfo where messageType = '4'");
		// One alarm row per set bit: three.
		assertEquals(3, alarms.size());
	}

	@Test
	public void statusPacketIsReadOnlyWhenLongAndSignedWithTheKey() throws Exception {
		login(WATER);
		MyDeviceFragment list = start();
		StubMeter meter = new StubMeter(WATER);
		meter.balance = 12.34;
		// A correctly signed packet from the stub. Its last 8 characters are the signature, and
		// body is everything before them.
		String good = meter.statusPacket();
		String body = good.substring(0, good.length() - 8);

		assertTrue(parse(list, good));
		// The packet's BF field carries 12.34 as "123400", and the fragment keeps that raw text.
		assertEquals("123400", ReflectionHelpers.getField(list, "balanceValue"));
		assertEquals("1,NO_USER000000000", ReflectionHelpers.getField(list, "valveValue"));
		// The signature is the first 8 hex characters of the MD5 of the packet before its
		// 6-character "&SIGN:" plus the key. Signing with another key must be refused.
		assertFalse(parse(list, body + SignUtil.md5(body.substring(0, body.length() - 6) + "another key").substring(0, 8)));
		// Changing a field while keeping the old signature must be refused too.
		assertFalse(parse(list, body.replace("BF:123400", "BF:999900") + good.substring(good.length() - 8)));
		// Every field is present and the signature is correct, yet this packet must be refused for
		// being too short.
		String shortPacket = "[HEAD01&BF:1&BV:1&CP:1&EC:0&LM:1&TM:1&TF:1&VLVS:1&PW:X&VR:1&SIGN:";
		assertFalse(parse(list, shortPacket + SignUtil.md5(shortPacket.substring(0, shortPacket.length() - 6) + StubMeter.KEY).substring(0, 8)));
	}

	/**
	 * Calls the fragment's private parseNrfData by name and returns whether it accepted the
	 * packet.
	 */
	static boolean parse(MyDeviceFragment list, String packet) {
		return ReflectionHelpers.callInstanceMethod(list, "parseNrfData", ReflectionHelpers.ClassParameter.from(String.class, packet));
	}

	@Test
	public void refreshingAnotherMeterReleasesTheFirstOnesConnection() throws Exception {
		// Two meters, each with its own stub in reach.
		login(WATER, POWER);
		new StubMeter(WATER).inReach();
		new StubMeter(POWER).inReach();
		start();
		refresh();
		// The GATT connection the BLE manager holds after the first meter's refresh.
		BluetoothGatt first = ReflectionHelpers.getField(((MainActivity) host.top()).getBleManager(), "bluetoothGatt");
		answer(text(R.string.success_bluetooth_msg2), DialogInterface.BUTTON_POSITIVE);
		((ViewPager) host.top().findViewById(R.id.vp_mydevice_meter)).setCurrentItem(1);
		// Gives the pager time to make the second meter, POWER, current before it is refreshed.
		host.settle(1000);
		refresh();
		// Refreshing the second meter must close the first meter's connection.
		assertTrue(shadowOf(first).isClosed());
	}
}
