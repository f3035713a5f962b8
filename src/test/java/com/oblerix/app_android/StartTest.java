package com.oblerix.app_android;

import android.support.v4.app.Fragment;

import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.util.UserService;
import com.oblerix.app_android.view.activity.LoginActivity;
import com.oblerix.app_android.view.profile.MyDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallGoesToLogin() {
		AppHost host = new AppHost();
		assertTrue(host.launch() instanceof LoginActivity);
	}

	@Test
	public void savedLoginOpensDeviceTab() {
		AppHost host = new AppHost();
		UserService.setAppContext(RuntimeEnvironment.getApplication());
		assertEquals(0, UserService.registerUser("tester", "13800000001", "secret1"));
		AppUtils.saveBooleanPref(RuntimeEnvironment.getApplication(), "userLoginState", true);
		AppUtils.saveStringPref(RuntimeEnvironment.getApplication(), "userLoginName", "tester");
		AppUtils.saveStringPref(RuntimeEnvironment.getApplication(), "userPwdMD5", SignUtil.sign("secret1"));

		assertTrue(host.launch() instanceof MainActivity);
		Fragment shown = host.shownFragment();
		assertTrue(shown instanceof MyDeviceFragment);
	}
}
