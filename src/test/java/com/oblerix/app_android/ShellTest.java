/*
 * Robolectric tests of the app's start and main shell, each driving a fresh AppHost against
 * StubServer. A test prepares server replies or saved login prefs, launches the app and then acts
 * through taps, dialog buttons and back keys. Between steps it lets the host run the app for a
 * fixed time or until a condition holds, so background work has finished before each assertion.
 * The tests cover the upgrade dialog and its install session, tab stacks and back navigation, the
 * two-press exit, unread-message badges, switching user and the convenience shop tile.
 */
package com.oblerix.app_android;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.util.UserService;
import com.oblerix.app_android.view.activity.BLShopActivity;
import com.oblerix.app_android.view.activity.LoginActivity;
import com.oblerix.app_android.view.profile.AnticipateFragment;
import com.oblerix.app_android.view.profile.ConvenienceFragment;
import com.oblerix.app_android.view.profile.MyDeviceFragment;
import com.oblerix.app_android.view.profile.OrderSubmitFragment;
import com.oblerix.app_android.view.profile.ProfileFragment;
import com.oblerix.app_android.view.profile.BillPayFragment;
import com.oblerix.app_android.view.profile.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the main shell (issue 5), run from SplashActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellTest {

	/**
	 * The Robolectric application, used for the saved-login prefs, string resources and the shadow
	 * checks, so the launched app reads the prefs written here.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** A user the server knows, with the login the app saved last time. */
	private void savedLogin(String name, String phone, String pwd) {
		// UserService needs its context before registerUser, which must return 0 here.
		UserService.setAppContext(app);
		assertEquals(0, UserService.registerUser(name, phone, pwd));
		AppUtils.saveBooleanPref(app, "userLoginState", true);
		AppUtils.saveStringPref(app, "userLoginName", name);
		// The saved hash is SignUtil.sign of the same password just registered, which is what lets
		// the app's startup login succeed.
		AppUtils.saveStringPref(app, "userPwdMD5", SignUtil.sign(pwd));
	}

	private MainActivity startMain(AppHost host) {
		host.launch();
		// Returns the activity that settleUntil reports once the splash has handed over to
		// MainActivity.
		return (MainActivity) host.settleUntil(() -> host.top() instanceof MainActivity);
	}

	/**
	 * Presses a button of the shown AlertDialog, such as DialogInterface.BUTTON_POSITIVE or
	 * BUTTON_NEGATIVE, then runs the app 100 ms so the button's handler and the dialog's dismissal
	 * take effect.
	 */
	private static void click(AppHost host, int which) {
		((AlertDialog) host.dialog()).getButton(which).performClick();
		host.settle(100);
	}

	private static void back(AppHost host) {
		// Calls onKeyDown on the top activity directly with only an ACTION_DOWN event. The 700 ms
		// settle lets fragment pops and toasts appear before the next assertion.
		host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle(700);
	}


	/**
	 * The server reports version 1.1 with a download URL, and mounted external storage lets the
	 * download go ahead. Confirming must leave exactly one install session and the splash still on
	 * top.
	 */
	@Test
	public void newerVersionOffersUpgradeAndOkInstallsIt() throws Exception {
		AppHost host = new AppHost();
		StubServer.setParam("AndroidVersion",
				"{\"version\": \"1.1\", \"description\": \"修复问题\", \"downloadUrl\": \"{base}/apk/app-release.apk\"}");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.launch();
		host.settleUntil(() -> host.dialog() != null);
		assertTrue(host.texts().contains("发现新版本：1.1"));
		assertTrue(host.texts().contains("修复问题"));

		// the installer of the screen that asks for it (each context has its own), taken before the download
		// thread looks it up: both would otherwise make it at once, each its own, and the test could read the other
		PackageInstaller installer = host.top().getPackageManager().getPackageInstaller();
		click(host, DialogInterface.BUTTON_POSITIVE);
		// Waits for both the session and the closing of the dialog, since the download finishes on
		// its own thread.
		host.settleUntil(() -> !installer.getAllSessions().isEmpty() && host.dialog() == null);
		assertEquals(1, installer.getAllSessions().size());
		assertTrue(host.top() instanceof SplashActivity);

		// the installer asks for the user's confirmation through the status receiver the app gave it
		IntentSender status = ReflectionHelpers.getField(Shadow.extract(
				installer.openSession(installer.getAllSessions().get(0).getSessionId())), "statusReceiver");
		// Sends the app's status receiver a STATUS_PENDING_USER_ACTION result carrying a confirm
		// intent. After the main looper idles, the app must have started that intent, read as the
		// next started activity.
		Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
		status.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
				.putExtra(Intent.EXTRA_INTENT, confirm), null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(confirm.getAction(), shadowOf((Application) app).getNextStartedActivity().getAction());
	}

	/**
	 * With storage removed, confirming shows the upgrade_error toast. On a second launch,
	 * declining the upgrade kills the process while the splash stays on top.
	 */
	@Test
	public void upgradeWithoutStorageWarnsAndCancelLeavesTheApp() {
		AppHost host = new AppHost();
		StubServer.setParam("AndroidVersion", "{\"version\": \"1.1\", \"description\": \"\", \"downloadUrl\": \"\"}");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.launch();
		host.settleUntil(() -> host.dialog() != null);
		click(host, DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.upgrade_error), ShadowToast.getTextOfLatestToast());

		host.launch();
		host.settleUntil(() -> host.dialog() != null);
		click(host, DialogInterface.BUTTON_NEGATIVE);
		// 1000 ms gives the cancel handler time to reach the process kill, which ShadowProcess
		// records.
		host.settle(1000);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(host.top() instanceof SplashActivity);
	}

	/**
	 * Tab 4 then its setting entry opens SettingFragment. Switching to tab 2 and back must show
	 * SettingFragment again, so each tab keeps its own screen. At the tab root, the first back
	 * only shows main_exit_hint and the second kills the process and finishes the activity.
	 */
	@Test
	public void tabsKeepTheirScreensAndBackGoesUpThenLeaves() throws Exception {
		AppHost host = new AppHost();
		savedLogin("tester", "13800000001", "secret1");
		MainActivity main = startMain(host);
		main.findViewById(R.id.re_main_tab4).performClick();
		host.settle(700);
		main.findViewById(R.id.setting_info).performClick();
		host.settle(700);
		assertTrue(host.shownFragment() instanceof SettingFragment);

		main.findViewById(R.id.re_main_tab2).performClick();
		host.settle(700);
		assertTrue(host.shownFragment() instanceof ConvenienceFragment);
		main.findViewById(R.id.re_main_tab4).performClick();
		host.settle(700);
		assertTrue(host.shownFragment() instanceof SettingFragment);

		back(host);
		assertTrue(host.shownFragment() instanceof ProfileFragment);

		back(host);
		assertEquals(app.getString(R.string.main_exit_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		back(host);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(main.isFinishing());
	}

	@Test
	public void tappingTheShownTabLeavesItsScreenAsItIs() throws Exception {
		AppHost host = new AppHost();
		savedLogin("tester", "13800000001", "secret1");
		MainActivity main = startMain(host);
		// Tab 1, tab 2, tab 1: coming back to tab 1 must still show MyDeviceFragment with its view
		// shown.
		for (int tab : new int[] { R.id.re_main_tab1, R.id.re_main_tab2, R.id.re_main_tab1 }) {
			main.findViewById(tab).performClick();
			host.settle(700);
		}
		assertTrue(host.shownFragment() instanceof MyDeviceFragment);
		assertTrue(host.shownFragment().getView().isShown());
	}

	@Test
	public void backAtATabRootAgainAfterTwoSecondsOnlyWarns() throws Exception {
		AppHost host = new AppHost();
		savedLogin("tester", "13800000001", "secret1");
		MainActivity main = startMain(host);
		back(host);
		// Real time, so the two back presses are more than 2300 ms apart. The second press
		// therefore counts as a first press again: no kill and no finish.
		Thread.sleep(2300);
		back(host);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(main.isFinishing());
	}

	@Test
	public void backKeyStepsBackThroughThePrepayFlow() throws Exception {
		AppHost host = new AppHost();
		// PayTest.payPrepay ends at the last step of the prepay flow for 30. Each back must step
		// one screen: OrderSubmitFragment with the 1000 balance text, then AnticipateFragment,
		// then BillPayFragment, then MyDeviceFragment.
		PayTest.payPrepay(host, "30");
		back(host);
		RechargeTest.shows(host, OrderSubmitFragment.class, "当前金币：1000");
		back(host);
		assertTrue(host.shownFragment() instanceof AnticipateFragment);
		back(host);
		assertTrue(host.shownFragment() instanceof BillPayFragment);
		back(host);
		assertTrue(host.shownFragment() instanceof MyDeviceFragment);
	}

	@Test
	public void unreadMessagesAreAnnouncedAndBadged() throws Exception {
		AppHost host = new AppHost();
		savedLogin("tester", "13800000001", "secret1");
		// Binds the device and makes a DeviceCZ call through direct server calls before the app
		// starts. The app must then announce two unread messages, with the notice badge at 2 and
		// the unread badge at 1.
		String base = StubServer.start();
		HttpUtil.httpGet(base + "/service1.svc/DeviceAndUser?userLoginName=tester&dNum=2025000000000001");
		HttpUtil.httpGet(base + "/service1.svc/DeviceCZ?userLoginName=tester&dNum=2025000000000001&CZCard=100000000001");
		MainActivity main = startMain(host);
		host.settleUntil(() -> host.dialog() != null);
		assertTrue(host.texts().contains("您有2条未读消息"));
		click(host, DialogInterface.BUTTON_NEGATIVE);
		assertNull(host.dialog());

		TextView notices = (TextView) main.findViewById(R.id.tx_main_badge_notice);
		TextView unread = (TextView) main.findViewById(R.id.tx_main_badge_unread);
		assertTrue(notices.isShown() && notices.getText().toString().equals("2"));
		assertTrue(unread.isShown() && unread.getText().toString().equals("1"));
		main.findViewById(R.id.re_main_tab4).performClick();
		host.settle(700);
		main.findViewById(R.id.msg_center_info).performClick();
		host.settle(700);
		// Opening the message centre from the profile tab and backing out must hide the unread
		// badge.
		back(host);
		assertTrue(host.shownFragment() instanceof ProfileFragment);
		assertFalse(unread.isShown());
	}

	@Test
	public void changeUserLogsOutAndOpensLogin() {
		AppHost host = new AppHost();
		savedLogin("tester", "13800000001", "secret1");
		MainActivity main = startMain(host);
		main.findViewById(R.id.img_left_mydevice).performClick();
		assertTrue(host.texts().contains("确定要切换用户吗？"));
		// Confirming the switch must open LoginActivity, clear the login state and set the saved
		// name and hash prefs to empty strings.
		click(host, DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.settleUntil(() -> host.top() instanceof LoginActivity) instanceof LoginActivity);
		assertFalse(AppUtils.isUserLoggedIn(app));
		assertEquals("", AppUtils.getStringPref(app, "userLoginName"));
		assertEquals("", AppUtils.getStringPref(app, "userPwdMD5"));

		// Back from login returns to the same MainActivity instance, and the switch button opens
		// login again, this time without a dialog being clicked.
		back(host);
		assertTrue(host.top() == main);
		main.findViewById(R.id.img_left_mydevice).performClick();
		assertTrue(host.settleUntil(() -> host.top() instanceof LoginActivity) instanceof LoginActivity);
	}

	@Test
	public void convenienceShopTileOpensTheShopOthersShowANotice() throws Exception {
		AppHost host = new AppHost();
		savedLogin("tester", "13800000001", "secret1");
		MainActivity main = startMain(host);
		main.findViewById(R.id.re_main_tab2).performClick();
		host.settle(700);
		// Tile re_conv_21 shows the development_waiting dialog, while re_conv_11 opens
		// BLShopActivity.
		main.findViewById(R.id.re_conv_21).performClick();
		assertTrue(host.texts().contains(app.getString(R.string.development_waiting)));
		click(host, DialogInterface.BUTTON_NEGATIVE);
		main.findViewById(R.id.re_conv_11).performClick();
		assertTrue(host.settleUntil(() -> host.top() instanceof BLShopActivity) instanceof BLShopActivity);
	}

	@Test
	public void aTwoDigitVersionPartIsNewerThanAOneDigitOne() throws Exception {
		AppHost host = new AppHost();
		PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		// Installs versionName 1.9 against the server's 1.10. The upgrade is offered only if the
		// parts compare as numbers (10 > 9); a plain string compare would put "1.10" before "1.9".
		installed.versionName = "1.9";
		shadowOf(app.getPackageManager()).installPackage(installed);
		StubServer.setParam("AndroidVersion", "{\"version\": \"1.10\", \"description\": \"\", \"downloadUrl\": \"\"}");
		host.launch();
		// Also stops on LoginActivity, so a run with no upgrade dialog ends the wait and fails on
		// the text check.
		host.settleUntil(() -> host.dialog() != null || host.top() instanceof LoginActivity);
		assertTrue(host.texts().contains("发现新版本：1.10"));
	}
}
