/*
 * Hosts four tab screens and swaps which fragment fills the container when a tab is tapped,
 * colouring the chosen tab's label. Back-key presses become handler messages in a fixed priority:
 * the pay screen, then order submit, then the anticipate screen, then a tab deeper than its root.
 * At a root screen, the first press shows a hint and sets counter, and a further press while
 * counter is above zero exits the app. The static running and inForeground flags let other classes
 * ask whether this screen exists or is visible. onDestroy clears running, unregisters from App and
 * closes the BLE manager.
 */
package com.oblerix.app_android;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.oblerix.app_android.ble.BleManager;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.profile.ConvenienceFragment;
import com.oblerix.app_android.view.profile.MyDeviceFragment;
import com.oblerix.app_android.view.profile.ProfileFragment;
import com.oblerix.app_android.view.profile.StoreFragment;

import java.util.HashMap;
import java.util.Timer;

/**
 * The main screen: four tabs (devices "1", convenience "2", store "3", profile "4") over
 * R.id.fragment_container. Each tab keeps the path of the screen it shows in fragmentTags and
 * fragmentIds; MainHandler moves along those paths.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * True from onCreate until onDestroy. SplashActivity reads it and, when it is set, skips its
	 * version check.
	 */
	private static boolean running = false;

	/**
	 * True only between onResume and onPause.
	 */
	private static boolean inForeground = false;

	private final MainHandler handler = new MainHandler(this);

	private BleManager bleManager;

	/**
	 * Maps each tab tag, "1" to "4", to that tab's root fragment.
	 */
	final HashMap<String, Fragment> fragmentMap = new HashMap<String, Fragment>();

	final String[] fragmentTags = { "1", "2", "3", "4" };

	/**
	 * The id of the screen each tab shows. Root screens are 1 to 4; any value of 10 or more makes
	 * the back key send 100000 instead of heading for exit.
	 */
	final int[] fragmentIds = { 1, 2, 3, 4 };

	/**
	 * Index 0 to 3, shared by fragmentTags, fragmentIds and tabTexts.
	 */
	int tabIndex = 0;

	MyDeviceFragment rootDeviceFragment;

	boolean isSwitching = false;

	boolean isAnticipateShowing = false;

	boolean isOrderSubmitShowing = false;

	boolean isOrderPayShowing = false;

	/**
	 * 0 means the next back press shows the exit hint, and above 0 means it exits. It is volatile
	 * because ResetFlagTask runs on a Timer thread.
	 */
	volatile int counter = 0;

	private String userId;

	private String loginStatus;

	private final TextView[] tabTexts = new TextView[4];

	private TextView messageBadge;

	private TextView unreadBadge;

	public static boolean isRunning() {
		return running;
	}

	public static boolean isInForeground() {
		return inForeground;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		running = true;
		App.getInstance().addActivity(this);

		bleManager = new BleManager(this);
		bleManager.initialize();

		rootDeviceFragment = MyDeviceFragment.getInstance();
		fragmentMap.put("1", rootDeviceFragment);
		fragmentMap.put("2", ConvenienceFragment.getInstance());
		fragmentMap.put("3", StoreFragment.getInstance());
		fragmentMap.put("4", ProfileFragment.getInstance());

		// Both arrays are index-aligned with tabTexts: entry i is tab i's click area and its
		// label.
		int[] tabIds = { R.id.re_main_tab1, R.id.re_main_tab2, R.id.re_main_tab3, R.id.re_main_tab4 };
		int[] textIds = { R.id.tx_main_tab1, R.id.tx_main_tab2, R.id.tx_main_tab3, R.id.tx_main_tab4 };
		for (int i = 0; i < 4; i++) {
			findViewById(tabIds[i]).setOnClickListener(this);
			tabTexts[i] = (TextView) findViewById(textIds[i]);
		}
		messageBadge = (TextView) findViewById(R.id.tx_main_badge_notice);
		unreadBadge = (TextView) findViewById(R.id.tx_main_badge_unread);

		// counted before the device tab starts, whose message sync empties the table while it reloads
		handler.dispatchMessage(handler.obtainMessage(500001));
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_main_tab1:
			showTab(0);
			break;
		case R.id.re_main_tab2:
			showTab(1);
			break;
		case R.id.re_main_tab3:
			showTab(2);
			break;
		case R.id.re_main_tab4:
			showTab(3);
			break;
		}
	}

	private void showTab(int index) {
		tabIndex = index;
		// Switching tabs clears all three overlay flags, so the next back press falls through to
		// the tab and exit checks.
		isAnticipateShowing = false;
		isOrderSubmitShowing = false;
		isOrderPayShowing = false;
		for (int i = 0; i < 4; i++) {
			// Only the selected label gets rgb(0x1E, 0x88, 0xE5); every other label is dark grey.
			tabTexts[i].setTextColor(i == index ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
		}
		Fragment fragment = fragmentMap.get(fragmentTags[index]);
		if (fragment.isAdded())
			return; // the tab's screen is already shown
		// replace detaches whatever fragment is in the container, so only one tab's screen is
		// attached at a time.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment, fragmentTags[index]).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back get the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// The order of these checks sets priority. For example, if both the pay and submit flags
		// are true, only 60006 is sent.
		if (isOrderPayShowing) {
			handler.sendEmptyMessage(60006);
		} else if (isOrderSubmitShowing) {
			handler.sendEmptyMessage(60005);
		} else if (isAnticipateShowing) {
			handler.sendEmptyMessage(60002);
		} else if (fragmentIds[tabIndex] >= 10) {
			handler.sendEmptyMessage(100000);
		} else if (counter > 0) {
			App.getInstance().exit();
		} else {
			counter = 1;
			AppUtils.showToast(getApplicationContext(), getString(R.string.main_exit_hint));
			// A new Timer is created for each hint; ResetFlagTask runs 2000 ms later.
			new Timer().schedule(new ResetFlagTask(this), 2000);
		}
		// Back is always consumed here, so the default back handling never finishes this activity.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		inForeground = true;
	}

	@Override
	protected void onPause() {
		inForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		running = false;
		App.getInstance().removeActivity(this);
		// Closes the BleManager that onCreate created and initialized.
		bleManager.close();
		super.onDestroy();
	}

	/**
	 * getHandler, getMainHandler and getMessageHandler all return the same MainHandler.
	 */
	public Handler getHandler() {
		return handler;
	}

	public Handler getMainHandler() {
		return handler;
	}

	public Handler getMessageHandler() {
		return handler;
	}

	public BleManager getBleManager() {
		return bleManager;
	}

	public int getUnreadMessageCount() {
		return AppUtils.getUnreadMessageCount(this);
	}

	public void setMessageCount(String count) {
		showBadge(messageBadge, count);
	}

	public void setUnreadMessageCount(String count) {
		showBadge(unreadBadge, count);
	}

	private void showBadge(TextView badge, String count) {
		badge.setText(count);
		// The badge is hidden only for exactly "0". An empty string, null or "00" leaves it
		// visible.
		badge.setVisibility("0".equals(count) ? View.GONE : View.VISIBLE);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setLoginStatus(String loginStatus) {
		this.loginStatus = loginStatus;
	}
}
