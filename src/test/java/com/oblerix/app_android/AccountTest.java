/*
 * Robolectric tests that drive the login, registration, password reset and profile screens through
 * an AppHost, the way a user would. Each test builds a fresh host, often seeds a user straight
 * through UserService, launches from the splash screen, types into views and taps them, and lets
 * the host run the looper until the expected screen or text appears. Results are checked on the
 * views, in the preferences saved through AppUtils, and in StubServer's request log, which is read
 * by reflection. Tests that need a failed request set the oblerix.server property to another
 * address and call AppHost.startServer in a finally block.
 */
package com.oblerix.app_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.util.UserService;
import com.oblerix.app_android.view.activity.BLShopContactActivity;
import com.oblerix.app_android.view.activity.ForgetPwdActivity;
import com.oblerix.app_android.view.activity.ForgetPwdResetPwdActivity;
import com.oblerix.app_android.view.activity.ForgetPwdResetSuccessActivity;
import com.oblerix.app_android.view.activity.LoginActivity;
import com.oblerix.app_android.view.activity.RegisterActivity;
import com.oblerix.app_android.view.activity.RegisterPwActivity;
import com.oblerix.app_android.view.activity.RegisterSuccessActivity;
import com.oblerix.app_android.view.profile.AboutFragment;
import com.oblerix.app_android.view.profile.FeedbackFragment;
import com.oblerix.app_android.view.profile.MyDeviceFragment;
import com.oblerix.app_android.view.profile.ProfileFragment;
import com.oblerix.app_android.view.profile.ProfileUserInfoFragment;
import com.oblerix.app_android.view.profile.SettingFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account jobs (issue 6), run from SplashActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/**
	 * Used to look up string resources and to read the preferences the app saves.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Creates an account without touching any screen; registerUser must return 0, so registering
	 * the same user twice in one test fails the assertion.
	 */
	private static void register(String name, String phone, String pwd) {
		UserService.setAppContext(RuntimeEnvironment.getApplication());
		assertEquals(0, UserService.registerUser(name, phone, pwd));
	}

	/** A fresh start: the splash opens the login screen, whose privacy dialog the user agrees to. */
	private LoginActivity startLogin(AppHost host) {
		host.launch();
		// If 60 seconds pass without the login screen appearing, the cast throws instead of the
		// test going on with another screen.
		LoginActivity login = (LoginActivity) host.settleUntil(() -> host.top() instanceof LoginActivity);
		assertTrue(host.texts().contains("服务协议和隐私政策"));
		click(host, DialogInterface.BUTTON_POSITIVE);
		return login;
	}

	/**
	 * Logs in through UserService before launching, and then waits for the splash to lead straight
	 * to MainActivity.
	 */
	private MainActivity startMain(AppHost host, String name, String phone, String pwd) {
		register(name, phone, pwd);
		UserService.loginUser(name, SignUtil.sign(pwd), true);
		host.launch();
		return (MainActivity) host.settleUntil(() -> host.top() instanceof MainActivity);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(AppHost host, Class<T> type) {
		// The cast is unchecked, but the wait is on type.isInstance, so it only goes wrong if the
		// wait times out.
		return (T) host.settleUntil(() -> type.isInstance(host.top()));
	}

	/**
	 * Presses a button on the dialog that is showing now; with no dialog showing, host.dialog() is
	 * null and the call throws.
	 */
	private static void click(AppHost host, int which) {
		((AlertDialog) host.dialog()).getButton(which).performClick();
		host.settle(100);
	}

	/**
	 * Setting the text fires the view's text watchers, so screens that enable buttons or show
	 * errors as the user types react at once.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the app 700 ms of simulated time after the click to open a screen or show a result.
	 */
	private static void tap(AppHost host, Activity activity, int id) {
		activity.findViewById(id).performClick();
		host.settle(700);
	}

	/** Waits for the app's thread to show text in the view. */
	private static void await(AppHost host, Activity activity, int id, String text) {
		// The assertion after the wait turns a timeout into a failure that shows the expected and
		// the actual text.
		host.settleUntil(() -> text.equals(text(activity, id)));
		assertEquals(text, text(activity, id));
	}

	/** What the stand-in was sent under the given name (its request log). */
	private static List<JSONObject> sent(String kind) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (StubServer.class) {
			for (JSONObject x : ReflectionHelpers.<List<JSONObject>>getStaticField(StubServer.class, "logs")) {
				if (x.getString("kind").equals(kind)) {
					found.add(x);
				}
			}
		}
		return found;
	}

	/** The SMS code the stand-in sent to the phone. */
	private static String smsCode(AppHost host, String phone) throws Exception {
		host.settleUntil(() -> {
			try {
				// A failed read counts as not yet sent, so the wait keeps polling instead of
				// aborting.
				return !sent("getSMSSalt").isEmpty();
			} catch (Exception e) {
				return false;
			}
		});
		List<JSONObject> sms = sent("getSMSSalt");
		// The newest request wins, so a test that asked for a code more than once gets the latest
		// one.
		JSONObject last = sms.get(sms.size() - 1);
		assertEquals(phone, last.getString("phonenumstr"));
		return last.getString("code");
	}

	@Test
	public void userLogsInAndSeesTheMainScreen() throws Exception {
		AppHost host = new AppHost();
		register("tester", "13800000001", "secret1");
		LoginActivity login = startLogin(host);
		type(login, R.id.et_login_user, "tester");
		// With a 5-character password the login button stays disabled; the 7-character one enables
		// it.
		type(login, R.id.et_login_pwd, "secre");
		Button button = (Button) login.findViewById(R.id.btn_login);
		assertFalse(button.isEnabled());
		type(login, R.id.et_login_pwd, "secret1");
		assertTrue(button.isEnabled());

		// A plain click is enough here, because next waits for MainActivity itself.
		button.performClick();
		next(host, MainActivity.class);
		assertTrue(host.shownFragment() instanceof MyDeviceFragment);
		assertTrue(login.isDestroyed());
		assertTrue(AppUtils.isUserLoggedIn(app));
		// The password is saved signed, never as typed, so the check compares against
		// SignUtil.sign of it.
		assertEquals(SignUtil.sign("secret1"), AppUtils.getStringPref(app, "userPwdMD5"));

		// the log-in fetched the settings too: the contact screen shows the server's service phone
		host.top().findViewById(R.id.re_main_tab4).performClick();
		host.settle(700);
		host.shownFragment().getView().findViewById(R.id.sv_tel_info).performClick();
		assertEquals("4008800000", text(next(host, BLShopContactActivity.class), R.id.tx_blshopcontact_phone));
	}

	@Test
	public void loginShowsWhyItFailed() {
		AppHost host = new AppHost();
		register("tester", "13800000001", "secret1");
		LoginActivity login = startLogin(host);
		type(login, R.id.et_login_user, "nobody");
		type(login, R.id.et_login_pwd, "secret1");
		tap(host, login, R.id.btn_login);
		await(host, login, R.id.txt_login_info, app.getString(R.string.loginError01));

		type(login, R.id.et_login_user, "13800000001");
		type(login, R.id.et_login_pwd, "secret2");
		tap(host, login, R.id.btn_login);
		await(host, login, R.id.txt_login_info, app.getString(R.string.loginError02));

		// The test expects any login sent to this address to fail.
		System.setProperty("oblerix.server", "http://127.0.0.1:9");
		try {
			type(login, R.id.et_login_pwd, "secret1");
			tap(host, login, R.id.btn_login);
			await(host, login, R.id.txt_login_info, app.getString(R.string.loginError05));
		} finally {
			AppHost.startServer();
		}
		// None of the three attempts may leave the user logged in.
		assertFalse(AppUtils.isUserLoggedIn(app));
	}

	@Test
	public void newUserRegistersWithAnSmsCodeAndIsLoggedIn() throws Exception {
		AppHost host = new AppHost();
		LoginActivity login = startLogin(host);
		tap(host, login, R.id.btn_login_signin);
		RegisterActivity register = next(host, RegisterActivity.class);
		type(register, R.id.tel_input, "13900000002");
		Button codeButton = (Button) register.findViewById(R.id.button_get_indentify);
		codeButton.performClick();
		// The code button is disabled and counts down from 60 seconds right after the request.
		assertFalse(codeButton.isEnabled());
		assertEquals("60秒后重新获取", codeButton.getText().toString());
		// The countdown runs in real time, so one and a half real seconds plus a short settle move
		// it into the fifties.
		Thread.sleep(1500);
		host.settle(100);
		assertTrue(codeButton.getText().toString().matches("5[0-9]秒后重新获取"));
		type(register, R.id.indentify_input, smsCode(host, "13900000002"));
		tap(host, register, R.id.btn_register);

		RegisterPwActivity pw = next(host, RegisterPwActivity.class);
		// The password screen fills in a user name, and the saved login name later has to equal
		// it.
		String name = text(pw, R.id.et_input_user);
		type(pw, R.id.et_input_pw, "secret2");
		type(pw, R.id.et_comfirm_pw, "secret2");
		tap(host, pw, R.id.btn_register_pw);

		RegisterSuccessActivity done = next(host, RegisterSuccessActivity.class);
		tap(host, done, R.id.msg_icon_cloud);
		next(host, MainActivity.class);
		assertTrue(host.shownFragment() instanceof MyDeviceFragment);
		assertEquals(name, AppUtils.getStringPref(app, "userLoginName"));
		assertEquals("13900000002", AppUtils.getStringPref(app, "userPhoneNum"));
	}

	@Test
	public void registerChecksPhoneCodeAndPassword() throws Exception {
		AppHost host = new AppHost();
		register("tester", "13800000001", "secret1");
		LoginActivity login = startLogin(host);
		tap(host, login, R.id.btn_login_signin);
		RegisterActivity register = next(host, RegisterActivity.class);
		type(register, R.id.tel_input, "138");
		// For input "138" the message counts 3 digits against the 11 required.
		assertEquals("手机号码应为11位，当前为3位", text(register, R.id.check_register_error));
		tap(host, register, R.id.button_get_indentify);
		assertEquals(app.getString(R.string.register_error3), text(register, R.id.check_register_error));

		type(register, R.id.tel_input, "13800000001");
		tap(host, register, R.id.button_get_indentify);
		String code = smsCode(host, "13800000001");
		type(register, R.id.indentify_input, "abcdef");
		tap(host, register, R.id.btn_register);
		// A non-numeric code is refused on the spot, with no wait, since the text is checked right
		// after the tap.
		assertEquals(app.getString(R.string.register_error1), text(register, R.id.check_register_error));
		type(register, R.id.indentify_input, code);
		tap(host, register, R.id.btn_register);
		// With the right code the server is asked, and it reports that the phone is taken, so this
		// message needs await.
		await(host, register, R.id.check_register_error, app.getString(R.string.tel_num_used));

		// The code already in the field is kept; only the phone changes to an unused one, and
		// registration moves on.
		type(register, R.id.tel_input, "13900000002");
		tap(host, register, R.id.btn_register);
		RegisterPwActivity pw = next(host, RegisterPwActivity.class);
		type(pw, R.id.et_input_pw, "12345");
		type(pw, R.id.et_comfirm_pw, "12345");
		tap(host, pw, R.id.btn_register_pw);
		// Passwords of 5 characters are refused with invalid_pw_length before the two fields are
		// compared.
		assertEquals(app.getString(R.string.invalid_pw_length), text(pw, R.id.pw_length));
		type(pw, R.id.et_input_pw, "secret2");
		tap(host, pw, R.id.btn_register_pw);
		// Only the first field changes, so the two no longer match and diff_pw replaces the length
		// message.
		assertEquals(app.getString(R.string.diff_pw), text(pw, R.id.pw_length));
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
		AppHost host = new AppHost();
		register("tester", "13800000001", "secret1");
		LoginActivity login = startLogin(host);
		tap(host, login, R.id.btn_login_forgetpwd);
		ForgetPwdActivity forget = next(host, ForgetPwdActivity.class);
		type(forget, R.id.et_forgetpwd_tel_input, "13800000001");
		tap(host, forget, R.id.button_forgetpwd_get_indentify);
		type(forget, R.id.forgetpwd_indentify_input, smsCode(host, "13800000001"));
		tap(host, forget, R.id.btn_forgetpwd);

		ForgetPwdResetPwdActivity reset = next(host, ForgetPwdResetPwdActivity.class);
		type(reset, R.id.et_fowgetpwdresetpwd_input_pw, "newpass1");
		type(reset, R.id.et_fowgetpwdresetpwd_comfirm_pw, "newpass1");
		tap(host, reset, R.id.btn_fowgetpwdresetpwd_pw);
		ForgetPwdResetSuccessActivity done = next(host, ForgetPwdResetSuccessActivity.class);
		tap(host, done, R.id.fowgetpwdreset_msg_icon_cloud);
		// Compared by identity: the reset screens must finish back down to the existing
		// LoginActivity, not open a new one.
		assertTrue(next(host, LoginActivity.class) == login);

		type(login, R.id.et_login_user, "tester");
		type(login, R.id.et_login_pwd, "secret1");
		tap(host, login, R.id.btn_login);
		await(host, login, R.id.txt_login_info, app.getString(R.string.loginError02));
		type(login, R.id.et_login_pwd, "newpass1");
		tap(host, login, R.id.btn_login);
		next(host, MainActivity.class);
		assertTrue(AppUtils.isUserLoggedIn(app));
	}

	@Test
	public void forgottenPasswordChecksPhoneAndNewPassword() throws Exception {
		AppHost host = new AppHost();
		register("tester", "13800000001", "secret1");
		LoginActivity login = startLogin(host);
		tap(host, login, R.id.btn_login_forgetpwd);
		ForgetPwdActivity forget = next(host, ForgetPwdActivity.class);
		type(forget, R.id.et_forgetpwd_tel_input, "13900000002");
		tap(host, forget, R.id.button_forgetpwd_get_indentify);
		type(forget, R.id.forgetpwd_indentify_input, smsCode(host, "13900000002"));
		tap(host, forget, R.id.btn_forgetpwd);
		await(host, forget, R.id.check_forgetpwd_error, app.getString(R.string.forgetpwd_tel_num_noregistered));

		type(forget, R.id.et_forgetpwd_tel_input, "13800000001");
		// The code typed earlier stays in the field, so fixing the phone alone moves on to the
		// reset screen.
		tap(host, forget, R.id.btn_forgetpwd);
		ForgetPwdResetPwdActivity reset = next(host, ForgetPwdResetPwdActivity.class);
		type(reset, R.id.et_fowgetpwdresetpwd_input_pw, "12345");
		type(reset, R.id.et_fowgetpwdresetpwd_comfirm_pw, "12345");
		tap(host, reset, R.id.btn_fowgetpwdresetpwd_pw);
		assertEquals(app.getString(R.string.invalid_pw_length), text(reset, R.id.fowgetpwdresetpwd_pw_length));
		type(reset, R.id.et_fowgetpwdresetpwd_input_pw, "newpass1");
		tap(host, reset, R.id.btn_fowgetpwdresetpwd_pw);
		assertEquals(app.getString(R.string.diff_pw), text(reset, R.id.fowgetpwdresetpwd_pw_length));

		// With the request failing, matching valid passwords still end on
		// fowgetpwdresetpwd_pw_error.
		System.setProperty("oblerix.server", "http://127.0.0.1:9");
		try {
			type(reset, R.id.et_fowgetpwdresetpwd_comfirm_pw, "newpass1");
			tap(host, reset, R.id.btn_fowgetpwdresetpwd_pw);
			await(host, reset, R.id.fowgetpwdresetpwd_pw_length, app.getString(R.string.fowgetpwdresetpwd_pw_error));
		} finally {
			AppHost.startServer();
		}
	}

	@Test
	public void profileShowsTheUserAndLogsOut() throws Exception {
		AppHost host = new AppHost();
		String base = StubServer.start();
		register("tester", "13800000001", "secret1");
		// Both calls go straight to the server's HTTP API, so the app first sees this data when it
		// starts.
		HttpUtil.httpGet(base + "/service1.svc/DeviceAndUser?userLoginName=tester&dNum=2025000000000001");
		HttpUtil.httpGet(base + "/service1.svc/DeviceCZ?userLoginName=tester&dNum=2025000000000001&CZCard=100000000001");
		UserService.loginUser("tester", SignUtil.sign("secret1"), true); // registered above: a second registration is refused
		host.launch();
		MainActivity main = (MainActivity) host.settleUntil(() -> host.top() instanceof MainActivity);
		// A dialog is shown after startup; the negative button dismisses it before the profile tab
		// is opened.
		host.settleUntil(() -> host.dialog() != null);
		click(host, DialogInterface.BUTTON_NEGATIVE);
		tap(host, main, R.id.re_main_tab4);
		assertEquals("tester", text(main, R.id.usr_name_info));
		// The badge on the profile tab reads 1 and is visible while logged in.
		assertEquals("1", text(main, R.id.unread_msg_number));
		assertTrue(main.findViewById(R.id.unread_msg_number).isShown());

		tap(host, main, R.id.btn_profile_user);
		assertTrue(host.shownFragment() instanceof ProfileUserInfoFragment);
		assertTrue(host.texts().contains("13800000001"));
		assertTrue(host.texts().contains("tester"));
		// Logging out returns to ProfileFragment, shows the logged-out text, hides the badge and
		// clears the saved login.
		tap(host, main, R.id.btn_user_logout);
		assertTrue(host.shownFragment() instanceof ProfileFragment);
		assertEquals(app.getString(R.string.unlogin_info), text(main, R.id.usr_name_info));
		assertFalse(main.findViewById(R.id.unread_msg_number).isShown());
		assertFalse(AppUtils.isUserLoggedIn(app));
	}

	@Test
	public void loggedOutProfileAsksToLogIn() throws Exception {
		AppHost host = new AppHost();
		LoginActivity login = startLogin(host);
		// Backing out of the login screen opens MainActivity with no one logged in.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MainActivity main = next(host, MainActivity.class);
		tap(host, main, R.id.re_main_tab4);
		assertEquals(app.getString(R.string.unlogin_info), text(main, R.id.usr_name_info));
		// While logged out, feedback shows the mydevice_alert_msg dialog instead of opening its
		// screen, and dismissing it leaves the profile shown.
		tap(host, main, R.id.feedback_info);
		assertTrue(host.texts().contains(app.getString(R.string.mydevice_alert_msg)));
		click(host, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.shownFragment() instanceof ProfileFragment);
		// The user button is what leads to LoginActivity.
		tap(host, main, R.id.btn_profile_user);
		next(host, LoginActivity.class);
	}

	@Test
	public void settingsAndAboutShowTheVersionAndPrivacyPolicy() throws Exception {
		AppHost host = new AppHost();
		MainActivity main = startMain(host, "tester", "13800000001", "secret1");
		tap(host, main, R.id.re_main_tab4);
		tap(host, main, R.id.setting_info);
		assertTrue(host.shownFragment() instanceof SettingFragment);
		tap(host, main, R.id.setting_back);
		assertTrue(host.shownFragment() instanceof ProfileFragment);

		tap(host, main, R.id.about_info);
		assertTrue(host.shownFragment() instanceof AboutFragment);
		assertEquals("版本号：1.0", text(main, R.id.version_info));
		tap(host, main, R.id.copy_right_profile);
		assertTrue(host.texts().contains("服务协议和隐私政策"));
		click(host, DialogInterface.BUTTON_POSITIVE);
		tap(host, main, R.id.about_back);
		assertTrue(host.shownFragment() instanceof ProfileFragment);
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		AppHost host = new AppHost();
		MainActivity main = startMain(host, "tester", "13800000001", "secret1");
		tap(host, main, R.id.re_main_tab4);
		tap(host, main, R.id.feedback_info);
		assertTrue(host.shownFragment() instanceof FeedbackFragment);
		tap(host, main, R.id.btn_feedback_submit);
		host.settleUntil(() -> host.dialog() != null);
		// Submitting with an empty box shows feedback_submit_msg03; the dialog is dismissed with
		// the negative button before typing.
		assertTrue(host.texts().contains(app.getString(R.string.feedback_submit_msg03)));
		click(host, DialogInterface.BUTTON_NEGATIVE);

		((EditText) main.findViewById(R.id.et_feedback_content)).setText("水表读数不准 请核实");
		tap(host, main, R.id.btn_feedback_submit);
		host.settleUntil(() -> host.dialog() != null);
		assertTrue(host.texts().contains(app.getString(R.string.feedback_submit_msg01)));
		JSONObject feedback = sent("setFeedbackInfo").get(0);
		assertEquals("tester", feedback.getString("userloginname"));
		assertEquals("水表读数不准 请核实", feedback.getString("contentstr"));
	}

	@Test
	public void registrationTheServerRefusesIsNotTakenForDone() throws Exception {
		AppHost host = new AppHost();
		LoginActivity login = startLogin(host);
		tap(host, login, R.id.btn_login_signin);
		RegisterActivity register = next(host, RegisterActivity.class);
		type(register, R.id.tel_input, "13900000002");
		tap(host, register, R.id.button_get_indentify);
		type(register, R.id.indentify_input, smsCode(host, "13900000002"));
		tap(host, register, R.id.btn_register);
		RegisterPwActivity pw = next(host, RegisterPwActivity.class);
		// Registering the same phone directly, while the password screen is open, makes the final
		// submit fail on the server's side.
		register("other", "13900000002", "secret1"); // the phone is taken meanwhile
		type(pw, R.id.et_input_pw, "secret2");
		type(pw, R.id.et_comfirm_pw, "secret2");
		tap(host, pw, R.id.btn_register_pw);
		// The refusal has to appear as existed_user on the password screen rather than lead to the
		// success screen.
		await(host, pw, R.id.pw_length, app.getString(R.string.existed_user));
	}
}
