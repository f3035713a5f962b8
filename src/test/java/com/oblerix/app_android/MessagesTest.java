/*
 * Tests the message center: two notices from the server after a bean exchange, plus an unread
 * meter alarm stored locally. It checks the list, the unread dots, the main screen's badges, and
 * deleting by swipe. Much of the setup and waiting comes from WalletTest, including METER, SERVER,
 * register, start, openFromProfile, until, untilShown and badge, so changes there affect these
 * tests.
 */
package com.oblerix.app_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.model.MessageInfo;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.view.profile.MessageCenterFragment;
import com.oblerix.app_android.view.profile.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.oblerix.app_android.WalletTest.METER;
import static com.oblerix.app_android.WalletTest.SERVER;
import static com.oblerix.app_android.WalletTest.badge;
import static com.oblerix.app_android.WalletTest.openFromProfile;
import static com.oblerix.app_android.WalletTest.until;
import static com.oblerix.app_android.WalletTest.untilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The message center: the server's notices and a meter's alarm, deleting them, and the badges. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest {

	/**
	 * The text of one of the two notices the bean exchange leaves on the server.
	 */
	static final String NOTICE = "您已用500星豆兑换1元表计充值";
	/**
	 * The content of the alarm that storeAlarm inserts.
	 */
	static final String ALARM = "3栋101水表余额不足，请尽快充值";

	/**
	 * A new host for each test, since JUnit creates a new instance per test method.
	 */
	final AppHost host = new AppHost();

	/**
	 * The user has the two notices of a bean exchange on the server (synced at the start) and, in the
	 * local table, an unread alarm of the meter (type 4, the kind the device list stores when it reads one).
	 */
	Activity start() throws Exception {
		WalletTest.register(METER);
		// Exchanging beans on the server for METER produces the two notices that the start syncs.
		HttpUtil.httpGet(SERVER + "BeanExchangeMeter?userLoginName=tester&dNum=" + METER + "&mac=");
		Activity main = WalletTest.start(host);
		// The alarm is inserted after launch, straight into the table the message center reads.
		storeAlarm();
		return main;
	}

	static void storeAlarm() {
		MessageInfo alarm = new MessageInfo();
		alarm.userLoginName = "tester";
		// The current local time, in the format the other stored messages use.
		alarm.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		alarm.messageType = "4";
		alarm.content = ALARM;
		alarm.meterNum = METER;
		alarm.title = "蓝牙水表";
		alarm.urlString = "";
		// The second argument is passed as null.
		DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).insertRecord("UserMessageInfo", null, alarm);
	}

	/**
	 * count adds its second argument as a condition, so this counts the stored messages of one
	 * type.
	 */
	static int stored(String type) {
		return DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).count("UserMessageInfo",
				" and messageType = '" + type + "'");
	}

	/** The row of the message center that shows text. */
	static View row(Activity main, String text) {
		// Only rows the ListView has laid out are children, so a row off screen is not found and
		// null comes back.
		ListView list = (ListView) main.findViewById(R.id.msgcenter_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.tx_msg_content)).getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Swipes a row to the left and taps the delete button that it shows. */
	void delete(Activity main, String text) {
		View row = row(main, text);
		// Touch down at x = 250, then move to x = 150 ten ms later: a 100 px swipe to the left,
		// with no ACTION_UP.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 20, 0));
		host.settle(100);
		// The row is looked up again after settling, then its delete button must be shown.
		View button = row(main, text).findViewById(R.id.btn_msg_delete);
		assertTrue(button.isShown());
		button.performClick();
		host.settle(100);
	}

	/** The main screen's "unread messages" notice, when the start brought one. */
	void closeStartNotice() {
		// Dismisses the notice only if one is up; if none is up, nothing happens.
		if (host.dialog() != null) {
			host.dialog().dismiss();
			host.settle(100);
		}
	}

	/**
	 * Counts the unread markers shown among the laid-out rows.
	 */
	static int unreadDots(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.msgcenter_list);
		int dots = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			dots += list.getChildAt(i).findViewById(R.id.img_msg_unread).isShown() ? 1 : 0;
		}
		return dots;
	}

	@Test
	public void messageCenterShowsNoticesAndAlarmsAndMarksThemRead() throws Exception {
		Activity main = start();
		openFromProfile(host, main, R.id.msg_center_info, MessageCenterFragment.class);

		// The third text is the exchange's own message, naming the meter and the 1.00 amount.
		untilShown(host, NOTICE, ALARM, "3栋101水表（2025000000000001）星豆兑换充值1.00元，下次同步时写入表计");
		// Three dots: the two notices and the alarm, all unread on first opening.
		assertEquals(3, unreadDots(main));
		closeStartNotice();

		main.findViewById(R.id.msg_center_back).performClick();
		until(host, () -> host.shownFragment() instanceof ProfileFragment);
		// After the visit the unread badge is empty and the notice badge reads "3". The
		// unread-message number is not shown.
		assertEquals("", badge(main, R.id.tx_main_badge_unread));
		assertEquals("3", badge(main, R.id.tx_main_badge_notice));
		assertFalse(main.findViewById(R.id.unread_msg_number).isShown());

		main.findViewById(R.id.msg_center_info).performClick();
		until(host, () -> host.shownFragment() instanceof MessageCenterFragment);
		untilShown(host, NOTICE, ALARM);
		// On the second visit no row is marked unread.
		assertEquals(0, unreadDots(main));
	}

	@Test
	public void deletingRemovesTheMeterMessagesButNotTheNotices() throws Exception {
		Activity main = start();
		openFromProfile(host, main, R.id.msg_center_info, MessageCenterFragment.class);
		untilShown(host, NOTICE, ALARM);
		closeStartNotice();

		// A notice cannot be deleted; a dialog says so, and its negative button closes it.
		delete(main, NOTICE);
		assertTrue(host.texts().contains("系统通知不能删除"));
		((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle(100);
		assertNull(host.dialog());
		assertTrue(host.texts().contains(NOTICE));
		// Both notices are still stored as type "1".
		assertEquals(2, stored("1"));

		// The alarm can be deleted, which removes it from both the list and the table.
		delete(main, ALARM);
		assertFalse(host.texts().contains(ALARM));
		assertEquals(0, stored("4"));

		// A fresh alarm is stored, so delete-all has a meter message to remove.
		storeAlarm();
		main.findViewById(R.id.btn_msg_center_deleteall).performClick();
		host.settle(100);
		assertTrue(host.texts().contains("确定删除全部消息吗？"));
		((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(100);
		// After delete-all the list's adapter is empty and no type-4 rows remain.
		assertEquals(0, ((ListView) main.findViewById(R.id.msgcenter_list)).getAdapter().getCount());
		assertEquals(0, stored("4"));
	}
}
