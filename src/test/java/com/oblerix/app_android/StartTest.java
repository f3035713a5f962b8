/*
 * Robolectric tests of where the app lands after launch. A fresh install ends at LoginActivity. A
 * saved login with a bound meter reaches MainActivity on MyDeviceFragment and stores one device
 * row and the service phone. A saved login whose hash the server refuses shows the server's reason
 * and then opens login. Each test prepares state through AppHost, UserService and AppUtils prefs,
 * launches and waits with settleUntil.
 */
package com.oblerix.app_android;

import android.support.v4.app.Fragment;

import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.util.UserService;
import com.oblerix.app_android.view.activity.LoginActivity;
import com.oblerix.app_android.view.profile.MyDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallGoesToLogin() {
		AppHost host = new AppHost();
		host.launch();
		assertTrue(host.settleUntil(() -> host.top() instanceof LoginActivity) instanceof LoginActivity);
	}

	@Test
	public void savedLoginOpensDeviceTab() throws Exception {
		AppHost host = new AppHost();
		AppHost.savedLogin("2025000000000001");

		host.launch();
		assertTrue(host.settleUntil(() -> host.top() instanceof MainActivity) instanceof MainActivity);
		Fragment shown = host.shownFragment();
		assertTrue(shown instanceof MyDeviceFragment);
		// Startup must have stored exactly one DeviceInfo row and the service phone from the
		// server in prefs.
		assertEquals(1, DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).count("DeviceInfo", ""));
		assertEquals("4008800000", AppUtils.getStringPref(RuntimeEnvironment.getApplication(), "ServicePhone"));
	}

	@Test
	public void savedLoginTheServerRefusesShowsWhyThenGoesToLogin() {
		AppHost host = new AppHost();
		UserService.setAppContext(RuntimeEnvironment.getApplication());
		assertEquals(0, UserService.registerUser("tester", "13800000001", "secret1"));
		AppUtils.saveBooleanPref(RuntimeEnvironment.getApplication(), "userLoginState", true);
		AppUtils.saveStringPref(RuntimeEnvironment.getApplication(), "userLoginName", "tester");
		// The saved hash signs a different password from the registered one, so the server refuses
		// the login.
		AppUtils.saveStringPref(RuntimeEnvironment.getApplication(), "userPwdMD5", SignUtil.sign("changed"));
		host.launch();
		// Waits for any toast first, so the assertion reads the refusal text and not null.
		host.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
		assertTrue(host.settleUntil(() -> host.top() instanceof LoginActivity) instanceof LoginActivity);

		// Removing the hash and launching again must also end at login, with no userLoginState
		// pref left.
		AppUtils.removePref(RuntimeEnvironment.getApplication(), "userPwdMD5");
		host.launch();
		assertTrue(host.settleUntil(() -> host.top() instanceof LoginActivity) instanceof LoginActivity);
		assertFalse(AppUtils.containsPref(RuntimeEnvironment.getApplication(), "userLoginState"));
	}
}
