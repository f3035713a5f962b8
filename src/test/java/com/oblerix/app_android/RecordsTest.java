/*
 * Checks the usage-record and recharge-record lists opened from the device list, and that moving a
 * date bound runs the query again and changes the row count. start seeds the stub server with one
 * card recharge and one sync for meter 1 before launch, so each list begins with one row. search
 * then moves a date picker by a number of days and waits for the expected number of rows.
 */
package com.oblerix.app_android;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.view.profile.CzDetailFragment;
import com.oblerix.app_android.view.profile.MyDeviceFragment;
import com.oblerix.app_android.view.profile.RecordDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Usage records (RecordDetailFragment) and recharge records (CzDetailFragment), opened from the device list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordsTest {

	private static final String METER = "2025000000000001";

	/** A user with meter 1 bound, recharged once by card and synced once, on the device list. */
	private static AppHost start() throws Exception {
		AppHost host = new AppHost();
		AppHost.savedLogin(METER);
		// The base address is built from the system property, so these calls reach whichever
		// server the property names.
		String server = System.getProperty("oblerix.server") + "/service1.svc/";
		// One card recharge of 50 yields the single recharge row. The sync below supplies the
		// single usage row, with a total of 130.25.
		HttpUtil.httpGet(server + "DeviceCZ?dNum=" + METER + "&CZFee=50&CZCard=100000000001&CZType=1&userLoginName=tester");
		HttpUtil.httpGet(server + "SynchDeviceInfo2?dNum=" + METER + "&BalanceFee=85.5&BatterV=0.9&CurrPrice=3.5&ErrCode=0"
				+ "&LadderMeasur=0&StateString=0&TotalMeasur=130.25&TotalFee=0&VLVState=1&userLoginName=tester&meterPWD=&sign=");
		host.launch();
		host.settleUntil(() -> host.shownFragment() instanceof MyDeviceFragment);
		// The extra settle lets a late notice appear, so the check below can close it.
		host.settle();
		if (host.dialog() != null) {
			host.dialog().dismiss(); // the unread-messages notice, when the messages arrived before it
		}
		return host;
	}

	/** Opens a date text's picker, turns it to the day `days` from today, searches again and waits for `count` rows. */
	private static void search(AppHost host, int dateText, int picker, int search, int days, ListView list, int count) {
		// Tapping the date text must show the picker. Turning the picker must write the chosen day
		// back into the text as yyyy-MM-dd.
		host.top().findViewById(dateText).performClick();
		DatePicker datePicker = (DatePicker) host.top().findViewById(picker);
		assertEquals(View.VISIBLE, datePicker.getVisibility());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()),
				((TextView) host.top().findViewById(dateText)).getText().toString());
		host.top().findViewById(search).performClick();
		// Searching hides the picker again and reloads the list. The wait ends once the list has
		// the expected number of rows, and the assert checks it.
		assertEquals(View.GONE, datePicker.getVisibility());
		host.settleUntil(() -> list.getCount() == count);
		assertEquals(count, list.getCount());
	}

	@Test
	public void usageRecordsBetweenChosenDates() throws Exception {
		AppHost host = start();
		host.top().findViewById(R.id.re_mydevice_recode).performClick();
		host.settle();

		assertTrue(host.shownFragment() instanceof RecordDetailFragment);
		ListView list = (ListView) host.top().findViewById(R.id.recodedetail_listview);
		host.settleUntil(() -> list.getCount() == 1);
		assertEquals(1, list.getCount());
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("3栋101水表", "130.25", "状态正常")));

		// The seeded record is dated today, so an end date of yesterday must empty the list, and
		// an end date of today brings the row back.
		search(host, R.id.txt_recodedetail_searchdateend, R.id.dp_mydevice_recodedetail_dateselecter,
				R.id.img_recodedetail_search, -1, list, 0);
		search(host, R.id.txt_recodedetail_searchdateend, R.id.dp_mydevice_recodedetail_dateselecter,
				R.id.img_recodedetail_search, 0, list, 1);
	}

	@Test
	public void rechargeRecordsBetweenChosenDates() throws Exception {
		AppHost host = start();
		host.top().findViewById(R.id.re_mydevice_czcode).performClick();
		host.settle();

		assertTrue(host.shownFragment() instanceof CzDetailFragment);
		ListView list = (ListView) host.top().findViewById(R.id.czdetail_listview);
		host.settleUntil(() -> list.getCount() == 1);
		assertEquals(1, list.getCount());
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("3栋101水表", "50.00", "成功")));

		// The start-date text is tapped and settled once before search taps it again to open the
		// picker; a start date of tomorrow must leave no recharge rows.
		host.top().findViewById(R.id.txt_czdetail_searchdatestart).performClick();
		host.settle(100);
		search(host, R.id.txt_czdetail_searchdatestart, R.id.dp_mydevice_czdetail_dateselecter,
				R.id.img_czdetail_search, 1, list, 0);
	}
}
