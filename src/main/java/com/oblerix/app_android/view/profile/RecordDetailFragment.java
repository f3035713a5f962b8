/*
 * A single reused screen that lists one meter's usage records for a date range. setDeviceNum,
 * setMeterName and setMeterType must be called before the view is created. onCreateView fills the
 * header, sets the range to the last month and starts RecordLoadTask. loadRecords runs on a worker
 * thread and hands the parsed list to uiHandler, so records is only changed on the handler's
 * thread. Tapping a date shows the DatePicker, seeded from that field's text, with a listener for
 * that field. The search icon hides the picker and starts RefreshListTask on a new thread.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class RecordDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created by getInstance and kept, so the fields, view and records outlive a single visit.
     */
    private static RecordDetailFragment instance = null;
    MainActivity activity;
    RecordListAdapter adapter;
    private RelativeLayout backLayout;
    private DatePicker datePicker;
    private String deviceNum;
    private View rootView;
    private LinearLayout rootLayout;
    private ImageView meterIcon;
    private TextView meterNameView;
    TextView startDateView;
    TextView endDateView;
    private ImageView searchButton;
    private ListView recordListView;
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Handler's no-argument constructor binds to the creating thread's looper, so the fragment
     * must be constructed on the UI thread.
     */
    Handler uiHandler = new RecordRefreshHandler(this);
    /**
     * Changed only by uiHandler and onDestroyView; loadRecords fills its own list and sends it
     * over.
     */
    ArrayList<UsageRecordItem> records = new ArrayList<>();
    /**
     * Date the picker opens with. The month is zero-based, as DatePicker expects: "03" in the text
     * gives 2.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private String meterName;
    private String meterType;

    public static RecordDetailFragment getInstance() {
        if (instance == null) {
            instance = new RecordDetailFragment();
        }
        return instance;
    }

    /**
     * beginNo and endNo are the server's begin and end counts; RecordLoadTask asks for 1 to 200.
     * The end date gets " 23:59:59" so the whole last day is included. The list is replaced only
     * after the response parses, and any failure is swallowed and leaves the old records in place.
     */
    final void loadRecords(int beginNo, int endNo) {
        try {
            String url = "http://203.0.113.10:8800/service1.svc/GetDeviceRecord?dNum=" + this.deviceNum + "&beginTime=" + this.startDateView.getText().toString() + "&endTime=" + this.endDateView.getText().toString() + " 23:59:59&beginCount=" + beginNo + "&endCount=" + endNo + "&mac=";
            JSONArray array = new JSONObject(HttpUtil.httpGet(url)).getJSONArray("GetDeviceRecordResult");
            // filled off the UI thread; uiHandler puts them into the list the adapter shows
            ArrayList<UsageRecordItem> loaded = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                UsageRecordItem record = new UsageRecordItem(this);
                record.time = item.getString("dr_Time");
                record.total = item.getString("dr_TotalAmount");
                record.state = item.getString("dr_stateString");
                loaded.add(record);
            }
            // obj carries the new list, and RecordRefreshHandler then replaces records with it.
            // This is reached only if every item parsed.
            this.uiHandler.obtainMessage(0, loaded).sendToTarget();
        } catch (Exception unused) {
        }
    }

    /**
     * Must run on the UI thread. meterType is searched for the three type strings in order, and
     * the first match sets both images; no match uses the same images as the first type. A null
     * meterType throws here.
     */
    final void refreshHeader() {
        this.meterNameView.setText(this.meterName);
        if (this.meterType.indexOf(this.activity.getApplicationContext().getString(R.string.mydevice_recodedetail_meter01)) != -1) {
            this.meterIcon.setImageResource(R.drawable.mydevice_detail_watermeter);
            this.searchButton.setImageResource(R.drawable.mydevice_detail_glass_blue);
        } else if (this.meterType.indexOf(this.activity.getApplicationContext().getString(R.string.mydevice_recodedetail_meter02)) != -1) {
            this.meterIcon.setImageResource(R.drawable.mydevice_detail_electricmeter);
            this.searchButton.setImageResource(R.drawable.mydevice_detail_glass_orange);
        } else if (this.meterType.indexOf(this.activity.getApplicationContext().getString(R.string.mydevice_recodedetail_meter03)) != -1) {
            this.meterIcon.setImageResource(R.drawable.mydevice_detail_gasmeter);
            this.searchButton.setImageResource(R.drawable.mydevice_detail_glass_red);
        } else {
            this.meterIcon.setImageResource(R.drawable.mydevice_detail_watermeter);
            this.searchButton.setImageResource(R.drawable.mydevice_detail_glass_blue);
        }
    }

    /**
     * Read by the next loadRecords, refreshHeader and onCreateView, so set it before the screen is
     * shown.
     */
    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public void setMeterName(String meterName) {
        this.meterName = meterName;
    }

    public void setMeterType(String meterType) {
        this.meterType = meterType;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Hides the picker, then starts RefreshListTask on its own thread.
            case R.id.img_recodedetail_search:
                this.datePicker.setVisibility(View.GONE);
                new Thread(new RefreshListTask(this)).start();
                return;
            // A tap on the background only closes the picker.
            case R.id.ll_mydevice_recodedetail_rootview:
                this.datePicker.setVisibility(View.GONE);
                return;
            // Back only posts 100000 to the main activity's handler; records stay until
            // onDestroyView.
            case R.id.re_back_control_mydevice_recodedetail: {
                Message message = new Message();
                message.what = 100000;
                this.activity.getMainHandler().sendMessage(message);
                return;
            }
            case R.id.txt_recodedetail_searchdateend:
                this.datePicker.setVisibility(View.VISIBLE);
                this.datePicker.setVisibility(View.VISIBLE);
                this.datePicker.setCalendarViewShown(false);
                // The date text is split by fixed positions: characters 0 to 3 are the year, 5 to
                // 6 the month and 8 to 9 the day. Any layout other than yyyy-MM-dd throws here,
                // and the month is reduced by one, so "07" gives 6.
                this.selectedYear = Integer.parseInt(this.endDateView.getText().toString().substring(0, 4));
                this.selectedMonth = Integer.parseInt(this.endDateView.getText().toString().substring(5, 7)) - 1;
                this.selectedDay = Integer.parseInt(this.endDateView.getText().toString().substring(8, 10));
                // init both shows the date and replaces the change listener, so
                // EndDateChangedListener gets this opening's edits.
                this.datePicker.init(this.selectedYear, this.selectedMonth, this.selectedDay, new EndDateChangedListener(this));
                return;
            case R.id.txt_recodedetail_searchdatestart:
                this.datePicker.setVisibility(View.VISIBLE);
                this.datePicker.setCalendarViewShown(false);
                // Same fixed-position parsing as the end date, read from the start field.
                this.selectedYear = Integer.parseInt(this.startDateView.getText().toString().substring(0, 4));
                this.selectedMonth = Integer.parseInt(this.startDateView.getText().toString().substring(5, 7)) - 1;
                this.selectedDay = Integer.parseInt(this.startDateView.getText().toString().substring(8, 10));
                // StartDateChangedListener receives this opening's edits.
                this.datePicker.init(this.selectedYear, this.selectedMonth, this.selectedDay, new StartDateChangedListener(this));
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = (MainActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ViewGroup parent;
        View view = this.rootView;
        // Views and listeners are set up only on first inflation. The adapter is created once and
        // keeps working with the same records list.
        if (view == null) {
            this.rootView = layoutInflater.inflate(R.layout.fragment_my_device_recode_detail, viewGroup, false);
            this.rootLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_mydevice_recodedetail_rootview);
            this.meterIcon = (ImageView) this.rootView.findViewById(R.id.img_recodedetail_meter);
            this.meterNameView = (TextView) this.rootView.findViewById(R.id.txt_recodedetail_metername);
            this.startDateView = (TextView) this.rootView.findViewById(R.id.txt_recodedetail_searchdatestart);
            this.endDateView = (TextView) this.rootView.findViewById(R.id.txt_recodedetail_searchdateend);
            this.searchButton = (ImageView) this.rootView.findViewById(R.id.img_recodedetail_search);
            this.recordListView = (ListView) this.rootView.findViewById(R.id.recodedetail_listview);
            this.datePicker = (DatePicker) this.rootView.findViewById(R.id.dp_mydevice_recodedetail_dateselecter);
            this.backLayout = (RelativeLayout) this.rootView.findViewById(R.id.re_back_control_mydevice_recodedetail);
            this.rootLayout.setOnClickListener(this);
            this.startDateView.setOnClickListener(this);
            this.endDateView.setOnClickListener(this);
            this.searchButton.setOnClickListener(this);
            this.backLayout.setOnClickListener(this);
            this.adapter = new RecordListAdapter(this);
            this.recordListView.setAdapter(this.adapter);
        } else if (view != null && (parent = (ViewGroup) view.getParent()) != null) {
            parent.removeView(this.rootView);
        }
        // The header is redrawn on every onCreateView because the setters may have changed the
        // meter since the last visit.
        refreshHeader();
        this.startCalendar = Calendar.getInstance();
        // The default range is one month back until today. It is reset every time the view is
        // created.
        this.startCalendar.add(Calendar.MONTH, -1);
        // Both dates are shown as yyyy-MM-dd, the layout onClick and loadRecords expect.
        this.startDateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(this.startCalendar.getTime()));
        this.endCalendar = Calendar.getInstance();
        this.endDateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(this.endCalendar.getTime()));
        // The first load runs on a new thread because loadRecords makes an HTTP request, and
        // Android rejects network calls on the main thread.
        new Thread(new RecordLoadTask(this)).start();
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the data is cleared; rootView is kept and reused by the next onCreateView.
        this.records.clear();
    }
}
