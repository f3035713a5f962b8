/*
 * Shows a device's records for a chosen date range, fetched from a web service. onCreateView
 * inflates the layout once and reuses it, fills the header, sets the start date to one month
 * before today and the end date to today, then starts InitialLoader on a worker thread.
 * loadRecords builds a GET query from deviceNum and the two date texts, parses the
 * "GetCZRecordResult" array into RecordItem objects and posts them to UpdateHandler, which swaps
 * them into records on the handler's thread and refreshes the adapter. Tapping a date text opens
 * the shared DatePicker bound to that field's listener, and the search icon hides it and starts
 * ReloadTask.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CzDetailFragment extends BaseFragment implements View.OnClickListener {
	private String deviceNum;
	private String deviceName;
	/**
	 * updateHeader calls indexOf on this, so setMeterType must run before onCreateView or it
	 * throws NullPointerException.
	 */
	private String meterType;
	TextView startDateView;
	TextView endDateView;
	private Calendar startCalendar;
	private Calendar endCalendar;
	/**
	 * Scratch values for DatePicker.init; month is zero-based here, as DatePicker expects.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Lazily created single fragment, so rootView, records and the handler survive between uses of
	 * the screen.
	 */
	private static CzDetailFragment instance;
	MainActivity activity;
	private View rootView;
	private LinearLayout rootLayout;
	private ImageView meterImage;
	private ImageView glassImage;
	private TextView meterNameView;
	private DatePicker datePicker;
	private RelativeLayout backLayout;
	/**
	 * Backing list for RecordAdapter; it is replaced only by UpdateHandler and cleared in
	 * onDestroyView.
	 */
	ArrayList<RecordItem> records;
	private ListView recordListView;
	RecordAdapter adapter;
	Handler handler;

    public CzDetailFragment() {
        records = new ArrayList<RecordItem>();
        // Handler's no-argument constructor binds to the Looper of the thread that builds the
        // fragment, which is where UpdateHandler then runs.
        handler = new UpdateHandler(this);
    }
	public static CzDetailFragment getInstance() {
		if (instance == null) {
			instance = new CzDetailFragment();
		}

		return instance;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept for string resources, the row inflater context and the activity handler used for
		// back navigation.
		activity = (MainActivity) getActivity();
	}

	 @Override 
	  public void onStart(){
		 super.onStart();
	 }
	 
	 @Override 
	 public void onStop() {
		 super.onStop();
	 }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up and listeners attached only on first creation; later calls reuse the
		// cached view.
		if (rootView == null){
			rootView = inflater.inflate(R.layout.fragment_my_device_czdetail,
					container, false);

			rootLayout = (LinearLayout)rootView.findViewById(R.id.ll_mydevice_czdetail_rootview);
			meterImage = (ImageView)rootView.findViewById(R.id.img_czdetail_meter);
			meterNameView = (TextView) rootView.findViewById(R.id.txt_czdetail_metername);
			startDateView = (TextView) rootView.findViewById(R.id.txt_czdetail_searchdatestart);
			endDateView = (TextView) rootView.findViewById(R.id.txt_czdetail_searchdateend);
			glassImage = (ImageView)rootView.findViewById(R.id.img_czdetail_search);
			recordListView = (ListView)rootView.findViewById(R.id.czdetail_listview);
			datePicker = (DatePicker)rootView.findViewById(R.id.dp_mydevice_czdetail_dateselecter);
			backLayout = (RelativeLayout)rootView.findViewById(R.id.re_back_control_mydevice_czdetail);
			
			rootLayout.setOnClickListener(this);
			startDateView.setOnClickListener(this);
			endDateView.setOnClickListener(this);
			glassImage.setOnClickListener(this);
			backLayout.setOnClickListener(this);
			
			adapter = new RecordAdapter(this);
			recordListView.setAdapter(adapter);
		}
		else {
			// A view can have only one parent, so the cached root is detached from its previous
			// container before being returned again; otherwise adding it throws
			// IllegalStateException.
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if (parent != null){
				parent.removeView(rootView);
			}
		}
		
		// Run on every creation because the setters may have changed name or type since the view
		// was built.
		updateHeader();
		
		startCalendar = Calendar.getInstance();
		startCalendar.add(Calendar.MONTH, -1);
		// The yyyy-MM-dd form matters: onClick slices these texts at fixed positions 0-4, 5-7 and
		// 8-10.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = sdf.format(startCalendar.getTime());
		startDateView.setText(strDate);
		
		endCalendar = Calendar.getInstance();
		strDate = sdf.format(endCalendar.getTime());
		endDateView.setText(strDate);
		
		// Network work must stay off the main thread, where Android throws
		// NetworkOnMainThreadException.
		new Thread(new InitialLoader(this)).start();
		
		return rootView;
	}
	
	@Override public void onDestroyView() {
	    super.onDestroyView();
	    records.clear();
	}
	
/*************************************************************************************/
/* Data Operations                                                                                                                 */
/*************************************************************************************/
	final void loadRecords(int beginNo, int endNo) {
		try {
			// The end date gets " 23:59:59" appended so records from the whole last day fall
			// inside the range; the start date is sent as bare text.
			String url = "http://203.0.113.10:8800/service1.svc/GetCZRecord?dNum="
					+ deviceNum
					+ "&beginTime="
					+ startDateView.getText().toString()
					+ "&endTime="
					+ endDateView.getText().toString()
					+ " 23:59:59&beginCount=" + beginNo + "&endCount=" + endNo
					+ "&mac=";

			String content = HttpUtil.httpGet(url);
			JSONObject jObject = new JSONObject(content);
			// getJSONArray throws JSONException if the key is absent, which lands in the catch
			// below.
			JSONArray array = jObject.getJSONArray("GetCZRecordResult");

			// filled off the UI thread; UpdateHandler puts them into the list the adapter shows
			ArrayList<RecordItem> loaded = new ArrayList<RecordItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// getString throws on a missing field, so one incomplete entry aborts the whole
				// load rather than skipping that entry.
				RecordItem record = new RecordItem(this);
				record.time = item.getString("cz_Time");
				record.fee = item.getString("cz_Fee");
				record.state = item.getString("cz_State");
				loaded.add(record);
			}
			// Message 0 with the list as obj; UpdateHandler replaces records only when obj is
			// non-null.
			handler.obtainMessage(0, loaded).sendToTarget();
		} catch (Exception e) {
			Log.e("com.oblerix.msg", e.toString());
		}
	}

/*************************************************************************************/
/* UI Operations                                                                                                                   */
/*************************************************************************************/
	final void updateHeader() {
		meterNameView.setText(this.deviceName);
		// The first of the three resource strings found inside meterType chooses the icons; a type
		// matching none falls back to the same icons as the first branch.
		if (meterType.indexOf(activity.getApplicationContext().getString(R.string.mydevice_czdetail_meter01))!=-1){
			meterImage.setImageResource(R.drawable.mydevice_detail_watermeter);
			glassImage.setImageResource(R.drawable.mydevice_detail_glass_blue);
		}
		else if (meterType.indexOf(activity.getApplicationContext().getString(R.string.mydevice_czdetail_meter02))!=-1){
			meterImage.setImageResource(R.drawable.mydevice_detail_electricmeter);
			glassImage.setImageResource(R.drawable.mydevice_detail_glass_orange);
		}
		else if (meterType.indexOf(activity.getApplicationContext().getString(R.string.mydevice_czdetail_meter03))!=-1){
			meterImage.setImageResource(R.drawable.mydevice_detail_gasmeter);
			glassImage.setImageResource(R.drawable.mydevice_detail_glass_red);
		}
		else{
			meterImage.setImageResource(R.drawable.mydevice_detail_watermeter);
			glassImage.setImageResource(R.drawable.mydevice_detail_glass_blue);
		}
	}
 
	/**
	 * "0" maps to state01, "-1" to state02, and anything else, including the empty default from
	 * RecordItem, to state03; a null state would throw.
	 */
	final String getStateText(String state){
		String stateText;
		
		if (state.equals("0"))
			stateText = activity.getApplicationContext().getString(R.string.mydevice_czdetail_state01);
		else if (state.equals("-1"))
			stateText = activity.getApplicationContext().getString(R.string.mydevice_czdetail_state02);
		else
			stateText = activity.getApplicationContext().getString(R.string.mydevice_czdetail_state03);
		
		return stateText;
	}
	
/*************************************************************************************/
/* Public Operations                                                                                                         */
/*************************************************************************************/
	public void setDeviceNum(String deviceNum) {
		this.deviceNum = deviceNum;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public void setMeterType(String meterType) {
		this.meterType = meterType;
	}
	
/*************************************************************************************/
/* Event Handlers                                                                                                                   */
/*************************************************************************************/


	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.ll_mydevice_czdetail_rootview:
			// Tapping the background dismisses the open picker without changing either date.
			datePicker.setVisibility(View.GONE);
			break;
		case R.id.txt_czdetail_searchdatestart:
			datePicker.setVisibility(View.VISIBLE);
			datePicker.setCalendarViewShown(false);
			// Parses the shown yyyy-MM-dd text by position; a month of "03" becomes 2 because
			// DatePicker months start at 0.
			year = Integer.parseInt(startDateView.getText().toString().substring(0,4));
			month = Integer.parseInt(startDateView.getText().toString().substring(5,7))-1;
			day = Integer.parseInt(startDateView.getText().toString().substring(8,10));
			// init also replaces the listener, so the one shared picker writes only into the field
			// tapped last.
			datePicker.init(year, month, day, new StartDateListener(this));
			break;
		case R.id.txt_czdetail_searchdateend:
			datePicker.setVisibility(View.VISIBLE);
			datePicker.setVisibility(View.VISIBLE);
			datePicker.setCalendarViewShown(false);
			year = Integer.parseInt(endDateView.getText().toString().substring(0,4));
			month = Integer.parseInt(endDateView.getText().toString().substring(5,7))-1;
			day = Integer.parseInt(endDateView.getText().toString().substring(8,10));
			datePicker.init(year, month, day, new EndDateListener(this));
			break;
		case R.id.img_czdetail_search:
			datePicker.setVisibility(View.GONE);
			// Reloads with whatever dates the two texts now show.
			new Thread(new ReloadTask(this)).start();
			break;
		case R.id.re_back_control_mydevice_czdetail:
			Message msg = new Message();
			msg.what = 100000;
			// Posts what=100000 to the activity's handler.
			activity.getHandler().sendMessage(msg);
			break;
		default:
			break;
		}
		

	}

}
