package com.oblerix.app_android.view.profile;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.ble.OnGattDisconnectedListener;
import com.oblerix.app_android.ble.OnCharacteristicChangedListener;
import com.oblerix.app_android.ble.BleManager;
import com.oblerix.app_android.ble.OnCharacteristicReadWriteListener;
import com.oblerix.app_android.ble.OnServicesDiscoveredListener;
import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.model.DeviceFilterInfo;
import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.model.DeviceRecodeInfo;
import com.oblerix.app_android.model.MessageInfo;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.FileLogger;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.view.addin.BottomDialog;
import com.oblerix.app_android.view.addin.MyViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * The fragment is its own accelerometer listener (shake-to-refresh), its own page-change listener
 * (dot indicator and current meter) and the click listener for every control and for the per-page
 * buttons created in refreshMeterList; onClick dispatches on view id.
 */
public class MyDeviceFragment extends BaseFragment implements
        SensorEventListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    // the meter packets' signing key, the one both meter screens use
    static final String PACKET_KEY = "PACKET_KEY_PLACEHOLDER";
    /**
     * Created lazily by getInstance and then returned on every later call, so the fragment, its
     * retained rootView and all the state below outlive view recreation.
     */
    private static MyDeviceFragment instance;
    /**
     * Assigned the hosting activity in onCreate; uploadGps reads preferences through it, so
     * uploadGps must not run before onCreate.
     */
    private static Context appContext = null;
    /**
     * These three location values are static and are overwritten from preferences on each
     * uploadGps call; they hold whatever the last call read.
     */
    private static String locationDescribe = "";
    private static String locationLongitude = "";
    private static String locationLatitude = "";

    private View rootView;
    MainActivity mainActivity;

    private TextView titleText;
    private RelativeLayout linkingLayout;
    private ImageView linkingIcon;
    private TextView linkingText;

    BluetoothAdapter bluetoothAdapter;

    private ImageView leftImage;
    private ImageView rightImage;
    /**
     * Index into meters, meterViews and dotViews at the same time; refreshMeterList clamps it to
     * the last page, and onPageSelected moves it.
     */
    private int currentIndex;
    /**
     * Row count of the DeviceInfo table, re-read by refreshMeterList and finishRefresh; zero
     * switches the screen to the add-device view.
     */
    private int deviceCount;
    private LinearLayout noDeviceLayout;
    private ImageView addImage;
    private AnimationDrawable noDeviceAnimation;
    private LinearLayout meterLayout;
    private LinearLayout meterOptLayout;
    private RelativeLayout czCodeLayout;
    private RelativeLayout recodeLayout;
    private RelativeLayout detailLayout;
    private RelativeLayout refreshLayout;
    private ImageView czCodeImage;
    private ImageView recodeImage;
    private ImageView detailImage;
    private ImageView refreshImage;
    private TextView refreshCountText;
    private AnimationDrawable refreshAnimation;

    private MyViewPager meterPager;
    ArrayList<View> meterViews = new ArrayList<View>();
    private LinearLayout pageControlLayout;
    private ArrayList<ImageView> dotViews = new ArrayList<ImageView>();
    private MeterPagerAdapter pagerAdapter;

    private SensorManager sensorManager;
    private Vibrator vibrator;

    BleManager bluetoothService;
    ArrayList<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();
    /**
     * True while an LE scan started by setScanning(true) is running; cleared by setScanning(false)
     * and by both non-empty paths of finishRefresh.
     */
    boolean scanning;
    /**
     * Set when a refresh starts and cleared only when the user swipes to another page;
     * refreshMeterList uses it to decide whether to keep showing the spinning linking indicator in
     * the title.
     */
    boolean refreshing = false;
    /**
     * Set by applyCommandResults once readings have been applied, and cleared when the user swipes
     * to a different meter.
     */
    boolean linkingDone = false;
    /**
     * Blocks shake-to-refresh in onSensorChanged; true when no devices exist and while a refresh
     * is running, false again after finishRefresh with devices present.
     */
    private boolean busy = false;
    /**
     * Id and type of the message most recently handed to writeNextCharacteristic, kept so later
     * steps can tell which queued message a write belonged to.
     */
    private int pendingMessageId = 0;
    private String pendingMessageType = "";

    /**
     * Rows of DeviceInfo in table order; position i here corresponds to page i of the pager and
     * dot i of the indicator.
     */
    private ArrayList<DeviceInfo> meters;
    int refreshResult = -1;
    /**
     * Ten slots, one per content1 to content10 query parameter that uploadPushCommand reads, so
     * any array passed there needs at least ten entries.
     */
    String[] writeStrings = new String[10];
    DeviceFilterInfo currentFilter = null;

    /**
     * Raw text values read from the meter; startServiceDiscovery resets each to an empty string
     * and parseNrfData fills most of them, and applyCommandResults and saveRecode parse them as
     * numbers, so a field still empty at that point throws NumberFormatException.
     */
    String reservedValue;
    String modelNumberValue;
    String extraInfoValue;
    String serialNumberValue;
    String batteryValue;
    String balanceValue;
    String totalMeasureValue;
    String totalFeeValue;
    String errorCodeValue;
    String ladderValue;
    String priceValue;
    String valveValue;
    String timeValue;
    String price1Value;
    String price2Value;
    String price3Value;
    String price4Value;
    String paramValue;
    String czValue;
    /**
     * Reset to false at the start of each service discovery, together with the value strings
     * above.
     */
    boolean nrfAvailable;

    Dialog refreshDialog;
    TextView refreshPercentText;
    TextView refreshHintText;
    private RelativeLayout refreshBackLayout;
    private ImageView refreshWaitingIcon;

    /**
     * Repeating timer created per refresh click, ticking every 600 ms after a 1 s delay with a
     * RetryTimerTask bound to this fragment.
     */
    Timer refreshTimer;
    boolean writeInProgress = false;
    /**
     * Percentage shown in the waiting dialog; the dialog text itself is set to 0% at start and to
     * 0% or 100% in finishRefresh.
     */
    int refreshPercent;
    Handler handler;
    /**
     * The DeviceInfo shown on the current page; set from meters.get(currentIndex) and, after a
     * successful refresh, replaced by the freshly reloaded row.
     */
    DeviceInfo currentMeter;

    /**
     * GATT characteristics that writeNextCharacteristic picks by message head; each must be
     * assigned before a message with the matching head is written, because setValue is called on
     * it directly.
     */
    BluetoothGattCharacteristic timeCharacteristic;
    BluetoothGattCharacteristic valveCharacteristic;
    BluetoothGattCharacteristic uartCharacteristic;
    BluetoothGattCharacteristic price1Characteristic;
    BluetoothGattCharacteristic price3Characteristic;
    BluetoothGattCharacteristic price2Characteristic;
    BluetoothGattCharacteristic price4Characteristic;
    BluetoothGattCharacteristic paramCharacteristic;
    BluetoothGattCharacteristic czCharacteristic;
    BluetoothGattCharacteristic nrfCharacteristic;

    /**
     * Helper objects built with a reference to this fragment; the first two go to the Handler and
     * the LE scan, the four listeners are registered on the BleManager in onCreate.
     */
    Runnable refreshTimeoutTask = new StopScanTask(this);
    BluetoothAdapter.LeScanCallback leScanCallback = new BleScanCallback(this);
    private OnCharacteristicChangedListener changedListener = new GattChangeCallback(this);
    private OnCharacteristicReadWriteListener readListener = new GattReadCallback(this);
    /**
     * Records built by saveRecode accumulate here for the lifetime of the fragment instance and
     * the whole list is attached to currentMeter before each insert.
     */
    private ArrayList<DeviceRecodeInfo> recodes = new ArrayList<DeviceRecodeInfo>();
    /**
     * Handler bound to this fragment for messages from worker threads, since views may only be
     * touched on the main thread.
     */
    Handler messageHandler = new SyncHandler(this);
    private OnGattDisconnectedListener disconnectListener = new DisconnectCallback(this);
    private OnServicesDiscoveredListener discoveryListener = new ServiceDiscoverCallback(this);

    /**
     * Lazy singleton: the first call creates the fragment and every later call returns that same
     * object.
     */
    public static MyDeviceFragment getInstance() {
        if (instance == null) {
            instance = new MyDeviceFragment();
        }

        return instance;
    }

    /**
     * Returns the live list rather than a copy, so callers see and can change the same devices
     * this fragment holds.
     */
    public ArrayList<BluetoothDevice> getScannedDevices() {
        return scannedDevices;
    }

    /**
     * Takes effect at the next refreshMeterList, which clamps an index past the last meter to the
     * last page.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Runs once per inflation of rootView, from onCreateView; finds every control, registers this
     * fragment as their click listener and resets the page index to zero.
     */
    private void bindViews() {
        leftImage = (ImageView) rootView.findViewById(R.id.img_left_mydevice);
        rightImage = (ImageView) rootView.findViewById(R.id.img_right_mydevice);
        noDeviceLayout = (LinearLayout) rootView
                .findViewById(R.id.ly_mydevice_nodevice);
        addImage = (ImageView) rootView
                .findViewById(R.id.img_mydevice_nodevice_add);
        meterLayout = (LinearLayout) rootView
                .findViewById(R.id.ly_mydevice_meter);
        meterOptLayout = (LinearLayout) rootView
                .findViewById(R.id.ly_mydevice_meter_opt);
        czCodeLayout = (RelativeLayout) rootView
                .findViewById(R.id.re_mydevice_czcode);
        recodeLayout = (RelativeLayout) rootView
                .findViewById(R.id.re_mydevice_recode);
        detailLayout = (RelativeLayout) rootView
                .findViewById(R.id.re_mydevice_detail);
        refreshLayout = (RelativeLayout) rootView
                .findViewById(R.id.re_mydevice_refresh);
        czCodeImage = (ImageView) rootView
                .findViewById(R.id.img_mydevice_czcode);
        recodeImage = (ImageView) rootView
                .findViewById(R.id.img_mydevice_recode);
        detailImage = (ImageView) rootView
                .findViewById(R.id.img_mydevice_detail);
        refreshImage = (ImageView) rootView
                .findViewById(R.id.img_mydevice_refresh);
        meterPager = (MyViewPager) rootView.findViewById(R.id.vp_mydevice_meter);
        pageControlLayout = (LinearLayout) rootView
                .findViewById(R.id.ly_mydevice_pagecontrol);
        refreshCountText = (TextView) rootView
                .findViewById(R.id.tx_mydevice_refreshcount);

        titleText = (TextView) rootView.findViewById(R.id.txt_title_mydevice);
        linkingLayout = (RelativeLayout) rootView
                .findViewById(R.id.re_title_mydevice_linking);
        linkingIcon = (ImageView) rootView
                .findViewById(R.id.img_title_mydevice_linking);
        linkingText = (TextView) rootView
                .findViewById(R.id.txt_title_mydevice_linking);

        // The linking indicator in the title stays hidden until a refresh starts or
        // refreshMeterList finds one in progress.
        linkingLayout.setVisibility(View.GONE);

        // The animation objects are taken from the drawables declared in the layout before
        // refreshImage is switched to a still frame; the refresh click loads the animated drawable
        // again and re-reads it.
        noDeviceAnimation = (AnimationDrawable) addImage.getDrawable();
        refreshAnimation = (AnimationDrawable) refreshImage.getDrawable();
        refreshImage.setImageResource(R.drawable.mydevice_refresh01);

        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        addImage.setOnClickListener(this);
        czCodeLayout.setOnClickListener(this);
        recodeLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);

        // Starts on the first meter; onCreateView calls bindViews only when rootView is null, so
        // later view recreations keep the index.
        currentIndex = 0;
    }

    /**
     * Rebuilds the whole meter area from the database: counts DeviceInfo rows, then either shows
     * the animated add-device view or inflates one page and one dot per row, installs a new
     * adapter, restores the selected page and starts a DeviceInitTask thread.
     */
    private void refreshMeterList() {
        this.deviceCount = DeviceDatabase.getInstance(mainActivity).count(
                "DeviceInfo", "");

        // With no devices the shake refresh is disabled by busy = true and the meter controls are
        // hidden; nothing else in this method runs.
        if (this.deviceCount == 0) {
            this.busy = true;

            noDeviceLayout.setVisibility(View.VISIBLE);
            noDeviceAnimation.start();

            meterLayout.setVisibility(View.GONE);
            meterOptLayout.setVisibility(View.GONE);
        } else {
            this.busy = false;
            noDeviceLayout.setVisibility(View.GONE);
            if (noDeviceAnimation.isRunning()) {
                noDeviceAnimation.stop();
            }
            meterLayout.setVisibility(View.VISIBLE);
            meterOptLayout.setVisibility(View.VISIBLE);

            // Pages, dots and dot views are cleared before rebuilding, otherwise each onResume
            // would append another copy of every page.
            meterViews.clear();
            dotViews.clear();
            pageControlLayout.removeAllViews();

            // The loop below reads deviceCount entries, so it relies on this query returning at
            // least as many rows as the count made just before.
            this.meters = DeviceDatabase.getInstance(mainActivity).query(
                    "DeviceInfo", "select * from DeviceInfo");

            for (int i = 0; i < deviceCount; i++) {
                DeviceInfo meterinfo = meters.get(i);
                View meterView = null;
                // Every type other than 蓝牙智能净水机 gets the meter layout with odometer digits, valve,
                // battery, signal and balance; the purifier gets the filter layout.
                if (!(meterinfo.deviceType.equals("蓝牙智能净水机"))) {
                    meterView = LayoutInflater.from(mainActivity).inflate(
                            R.layout.mydevice_meter, null);
                    TextView meterInfo = (TextView) meterView
                            .findViewById(R.id.mydevice_meter_info);
                    meterInfo.setText(meterinfo.deviceName);

                    ImageView meterImage = (ImageView) meterView
                            .findViewById(R.id.img_mydevice_meter_image);
                    setMeterBackground(meterinfo.deviceType, meterImage);

                    TextView onoffinfoText = (TextView) meterView
                            .findViewById(R.id.tv_mydevice_meter_onoff_info);

                    ImageView onoffImage = (ImageView) meterView
                            .findViewById(R.id.img_mydevice_meter_onoff);
                    // Any non-zero valveState shows the valve-on icon, zero shows valve-off.
                    if (meterinfo.valveState != 0)
                        onoffImage.setImageResource(R.drawable.mydevice_meter_on);
                    else
                        onoffImage
                                .setImageResource(R.drawable.mydevice_meter_off);

                    ImageView batteryImage = (ImageView) meterView
                            .findViewById(R.id.img_mydevice_meter_battery);
                    setBatteryIcon(meterinfo.battery, batteryImage);

                    TextView signalText = (TextView) meterView
                            .findViewById(R.id.tv_mydevice_meter_signal);
                    signalText.setText(meterinfo.signal);

                    // The volume is truncated to an integer and zero-padded to seven characters;
                    // for example 1234.56 gives 1234 and then "0001234", so the seven digit views
                    // from num5 to num001 show 0, 0, 0, 1, 2, 3, 4. A volume of 10,000,000 or more
                    // gives eight characters and only the first seven are shown.
                    String measurementum = String
                            .format("%07d", (int) meterinfo.volume);

                    TextView num5 = (TextView) meterView
                            .findViewById(R.id.tv_mydevice_meter_num5);
                    TextView num4 = (TextView) meterView
                            .findViewById(R.id.tv_mydevice_meter_num4);
                    TextView num3 = (TextView) meterView
                            .findViewById(R.id.tv_mydevice_meter_num3);
                    TextView num2 = (TextView) meterView
                            .findViewById(R.id.tv_mydevice_meter_num2);
                    TextView num1 = (TextView) meterView
                            .findViewById(R.id.tv_mydevice_meter_num1);
                    TextView num01 = (TextView) meterView
                            .findViewById(R.id.tv_mydevice_meter_num01);
                    TextView num001 = (TextView) meterView
                            .findViewById(R.id.tv_mydevice_meter_num001);

                    TextView custompayText = (TextView) meterView
                            .findViewById(R.id.tv_mydevice_meter_withdraw);
                    custompayText.setOnClickListener(this);

                    num5.setText(measurementum.substring(0, 1));
                    num4.setText(measurementum.substring(1, 2));
                    num3.setText(measurementum.substring(2, 3));
                    num2.setText(measurementum.substring(3, 4));
                    num1.setText(measurementum.substring(4, 5));
                    num01.setText(measurementum.substring(5, 6));
                    num001.setText(measurementum.substring(6, 7));

                    TextView moneyText = (TextView) meterView
                            .findViewById(R.id.tv_mydevice_meter_money);
                    // Balance is rounded to two decimals, for example 12.345 displays as 12.35
                    // with the default locale rounding of String.format.
                    moneyText.setText(String.format("%.2f", meterinfo.balanceFee));

                    // Kind 1 meters, as classified by getMeterKind, have no valve, battery or
                    // signal readout on this screen, so those views are hidden and only the
                    // balance stays visible; the other branch does not touch the signal text,
                    // which keeps its inflated visibility.
                    if (getMeterKind(meterinfo.deviceType) == 1) {
                        onoffinfoText.setVisibility(View.INVISIBLE);
                        onoffImage.setVisibility(View.INVISIBLE);
                        batteryImage.setVisibility(View.INVISIBLE);
                        moneyText.setVisibility(View.VISIBLE);
                        signalText.setVisibility(View.INVISIBLE);
                    } else {
                        onoffinfoText.setVisibility(View.VISIBLE);
                        onoffImage.setVisibility(View.VISIBLE);
                        batteryImage.setVisibility(View.VISIBLE);
                        moneyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The purifier page shows the total volume with three decimals, a quality icon
                    // and four filter status rows.
                    meterView = LayoutInflater.from(mainActivity).inflate(
                            R.layout.mydevice_meter_waterfilter, null);
                    TextView meterInfo = (TextView) meterView
                            .findViewById(R.id.mydevice_meter_info_waterfilter);
                    meterInfo.setText(meterinfo.deviceName);

                    TextView wfvalue = (TextView) meterView
                            .findViewById(R.id.tv_wf_value);
                    wfvalue.setText(String.format("%.3f",
                            meterinfo.volume));

                    ImageView wfQuality = (ImageView) meterView
                            .findViewById(R.id.img_wf_quality);

                    // The quality icon is chosen from balanceFee in steps of 50: up to 100 uses q1
                    // (the first two ranges share it), then q2 to q5 for each further 50 up to
                    // 300, and q6 above 300; for example 175 falls in (150, 200] and gets q3.
                    if (meterinfo.balanceFee <= 50.0) {
                        wfQuality
                                .setBackgroundResource(R.drawable.mydevice_waterfilter_q1);
                    } else if (meterinfo.balanceFee > 50.0
                            && meterinfo.balanceFee <= 100.0) {
                        wfQuality
                                .setBackgroundResource(R.drawable.mydevice_waterfilter_q1);
                    } else if (meterinfo.balanceFee > 100.0
                            && meterinfo.balanceFee <= 150.0) {
                        wfQuality
                                .setBackgroundResource(R.drawable.mydevice_waterfilter_q2);
                    } else if (meterinfo.balanceFee > 150.0
                            && meterinfo.balanceFee <= 200.0) {
                        wfQuality
                                .setBackgroundResource(R.drawable.mydevice_waterfilter_q3);
                    } else if (meterinfo.balanceFee > 200.0
                            && meterinfo.balanceFee <= 250.0) {
                        wfQuality
                                .setBackgroundResource(R.drawable.mydevice_waterfilter_q4);
                    } else if (meterinfo.balanceFee > 250.0
                            && meterinfo.balanceFee <= 300.0) {
                        wfQuality
                                .setBackgroundResource(R.drawable.mydevice_waterfilter_q5);
                    } else {
                        wfQuality
                                .setBackgroundResource(R.drawable.mydevice_waterfilter_q6);
                    }

                    // The four filter rows are read by position 0 to 3 below, so a purifier needs
                    // at least four DeviceFilterInfo rows with its deviceNum, otherwise get throws
                    // IndexOutOfBoundsException.
                    ArrayList<DeviceFilterInfo> filters = DeviceDatabase
                            .getInstance(mainActivity)
                            .query("DeviceFilterInfo",
                                    "select * from DeviceFilterInfo where deviceNum = '"
                                            + meterinfo.deviceNum + "'");
                    ImageView q01img = (ImageView) meterView
                            .findViewById(R.id.img_wf_q01);
                    TextView q01text = (TextView) meterView
                            .findViewById(R.id.tv_wf_q01);
                    q01text.setOnClickListener(this);
                    DeviceFilterInfo q01filter = filters.get(0);
                    // Usage since the filter's recorded flow is volume minus filterFlow; for
                    // filter 1 below 1.2 is green, 1.2 up to 1.8 yellow and anything higher red.
                    // Example: volume 10.5 and filterFlow 9.0 give 1.5, so the row shows
                    // mydevice_wf_03 with the yellow icon.
                    double q01f = meterinfo.volume
                            - q01filter.filterFlow;
                    if (q01f < 1.2) {
                        q01text.setText(mainActivity.getApplicationContext()
                                .getString(R.string.mydevice_wf_04));
                        q01img.setBackgroundResource(R.drawable.mydevice_waterfilter_green);
                    } else if (q01f >= 1.2
                            && q01f < 1.8) {
                        q01text.setText(mainActivity.getApplicationContext()
                                .getString(R.string.mydevice_wf_03));
                        q01img.setBackgroundResource(R.drawable.mydevice_waterfilter_yellow);
                    } else {
                        q01text.setText(mainActivity.getApplicationContext()
                                .getString(R.string.mydevice_wf_02));
                        q01img.setBackgroundResource(R.drawable.mydevice_waterfilter_red);
                    }

                    ImageView q02img = (ImageView) meterView
                            .findViewById(R.id.img_wf_q02);
                    TextView q02text = (TextView) meterView
                            .findViewById(R.id.tv_wf_q02);
                    q02text.setOnClickListener(this);
                    DeviceFilterInfo q02filter = filters.get(1);
                    double q02f = meterinfo.volume
                            - q02filter.filterFlow;
                    // Filters 2 and 3 use the same difference with thresholds 2.4 and 3.6, twice
                    // those of filter 1.
                    if (q02f < 2.4) {
                        q02text.setText(mainActivity.getApplicationContext()
                                .getString(R.string.mydevice_wf_04));
                        q02img.setBackgroundResource(R.drawable.mydevice_waterfilter_green);
                    } else if (q02f >= 2.4
                            && q02f < 3.6) {
                        q02text.setText(mainActivity.getApplicationContext()
                                .getString(R.string.mydevice_wf_03));
                        q02img.setBackgroundResource(R.drawable.mydevice_waterfilter_yellow);
                    } else {
                        q02text.setText(mainActivity.getApplicationContext()
                                .getString(R.string.mydevice_wf_02));
                        q02img.setBackgroundResource(R.drawable.mydevice_waterfilter_red);
                    }

                    ImageView q03img = (ImageView) meterView
                            .findViewById(R.id.img_wf_q03);
                    TextView q03text = (TextView) meterView
                            .findViewById(R.id.tv_wf_q03);
                    q03text.setOnClickListener(this);
                    DeviceFilterInfo q03filter = filters.get(2);
                    double q03f = meterinfo.volume
                            - q03filter.filterFlow;
                    if (q03f < 2.4) {
                        q03text.setText(mainActivity.getApplicationContext()
                                .getString(R.string.mydevice_wf_04));
                        q03img.setBackgroundResource(R.drawable.mydevice_waterfilter_green);
                    } else if (q03f >= 2.4
                            && q03f < 3.6) {
                        q03text.setText(mainActivity.getApplicationContext()
                                .getString(R.string.mydevice_wf_03));
                        q03img.setBackgroundResource(R.drawable.mydevice_waterfilter_yellow);
                    } else {
                        q03text.setText(mainActivity.getApplicationContext()
                                .getString(R.string.mydevice_wf_02));
                        q03img.setBackgroundResource(R.drawable.mydevice_waterfilter_red);
                    }

                    ImageView q04img = (ImageView) meterView
                            .findViewById(R.id.img_wf_q04);
                    TextView q04text = (TextView) meterView
                            .findViewById(R.id.tv_wf_q04);
                    q04text.setOnClickListener(this);
                    DeviceFilterInfo q04filter = filters.get(3);
                    double q04f = meterinfo.volume
                            - q04filter.filterFlow;
                    // Filter 4 uses thresholds 7.3 and 11.0 on the same difference.
                    if (q04f < 7.3) {
                        q04text.setText(mainActivity.getApplicationContext()
                                .getString(R.string.mydevice_wf_04));
                        q04img.setBackgroundResource(R.drawable.mydevice_waterfilter_green);
                    } else if (q04f >= 7.3
                            && q04f < 11.0) {
                        q04text.setText(mainActivity.getApplicationContext()
                                .getString(R.string.mydevice_wf_03));
                        q04img.setBackgroundResource(R.drawable.mydevice_waterfilter_yellow);
                    } else {
                        q04text.setText(mainActivity.getApplicationContext()
                                .getString(R.string.mydevice_wf_02));
                        q04img.setBackgroundResource(R.drawable.mydevice_waterfilter_red);
                    }
                }
                // The page and its dot are appended in the same iteration, which keeps index i
                // aligned across meters, meterViews and dotViews.
                meterViews.add(meterView);

                ImageView dotImageView = new ImageView(mainActivity);
                dotImageView
                        .setImageResource(R.drawable.mydevice_dot_normal);
                dotViews.add(dotImageView);
                pageControlLayout.addView(dotImageView);
            }

            // The adapter is created only after meterViews is filled, and a new adapter replaces
            // the old one on every rebuild.
            this.pagerAdapter = new MeterPagerAdapter(this);
            meterPager.setAdapter(pagerAdapter);
            meterPager.setOnPageChangeListener(this);
            // If a refresh was started and the user has not swiped away since, the rebuilt screen
            // keeps the rotating linking indicator instead of the title.
            if (refreshing) {
                titleText.setVisibility(View.GONE);
                linkingLayout.setVisibility(View.VISIBLE);
                linkingIcon.setAnimation(AnimationUtils.loadAnimation(
                        mainActivity, R.anim.rotate));
            } else {
                titleText.setVisibility(View.VISIBLE);
                linkingLayout.setVisibility(View.GONE);
                linkingIcon.setAnimation(null);
            }

            // Clamps an index left over from a larger list; for example with 3 devices and
            // currentIndex 5, the pager opens page 2. deviceCount is at least 1 here, so the
            // result is not negative for non-negative input.
            if (currentIndex >= deviceCount)
                currentIndex = deviceCount - 1;
            currentMeter = this.meters.get(currentIndex);
            meterPager.setCurrentItem(currentIndex);
            dotViews.get(currentIndex).setImageResource(
                    R.drawable.mydevice_dot_selected);
            pageControlLayout.setVisibility(View.VISIBLE);

            (new Thread(new DeviceInitTask(this))).start();
        }
    }

    /**
     * Builds one history record from the latest meter readings, using the same scale factors as
     * applyCommandResults for price, balance, total fee and battery, and takes ladder and volume
     * from currentMeter, which applyCommandResults has already updated before calling this.
     */
    private void saveRecode() {
        DeviceRecodeInfo record = new DeviceRecodeInfo();
        // Money values arrive as integers in ten-thousandths; for example priceValue "35000"
        // becomes 3.5, and batteryValue "360" becomes 3.6 after dividing by 100.
        record.currPrice = (Double.parseDouble(this.priceValue) / 10000);
        record.datetime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                .format(new Date());
        record.jtSumCount = currentMeter.ladder;
        record.meterBalanceFee = (Double.parseDouble(this.balanceValue) / 10000);
        record.meterBattery = (Double.parseDouble(this.batteryValue) / 100);
        record.meterErrCode = (Integer.parseInt(this.errorCodeValue));
        record.meterSumCount = currentMeter.volume;
        record.meterSumFee = (Double.parseDouble(this.totalFeeValue) / 10000);

        // Only the first character of valveValue decides the valve state: "0" means closed, any
        // other character open; an empty valveValue throws StringIndexOutOfBoundsException here.
        if (this.valveValue.substring(0, 1).equals("0")) {
            record.meterVlvState = 0;
        } else
            record.meterVlvState = 1;

        // The record joins every earlier record made by this fragment, and the whole list is
        // attached to currentMeter for the database insert.
        this.recodes.add(record);

        currentMeter.recodeInfoList = this.recodes;

        DeviceDatabase.getInstance(this.mainActivity).insertRecord(
                "DeviceRecodeInfo", currentMeter, null);
    }

    /**
     * Maps a device type string to its meter drawable; types not listed, including 蓝牙灌溉表 and WIFI
     * types other than the two water meters, fall back to the water meter image.
     */
    private void setMeterBackground(String type, ImageView meterImage) {
        if (type.equals("蓝牙水表") || type.equals("蓝牙大水表")
                || type.equals("蓝牙电磁流量计") || type.equals("GSM水表")
                || type.equals("GSM大水表") || type.equals("GSM电磁流量计")
                || type.equals("WIFI水表") || type.equals("WIFI大水表")) {
            meterImage
                    .setBackgroundResource(R.drawable.mydevice_water_meter_nodot);
        } else if (type.equals("蓝牙纯水表")) {
            meterImage
                    .setBackgroundResource(R.drawable.mydevice_waterpure_meter_nodot);
        } else if (type.equals("蓝牙电表")) {
            meterImage
                    .setBackgroundResource(R.drawable.mydevice_electric_meter_nodot);
        } else if (type.equals("蓝牙大电表")) {
            meterImage
                    .setBackgroundResource(R.drawable.mydevice_electric_meter_nodot);
        } else if (type.equals("蓝牙燃气表") || type.equals("蓝牙热力表")
                || type.equals("蓝牙气体流量计") || type.equals("GSM电表")
                || type.equals("GSM燃气表") || type.equals("GSM热力表")
                || type.equals("GSM气体流量计")) {
            meterImage
                    .setBackgroundResource(R.drawable.mydevice_gas_meter_nodot);
        } else if (type.equals("蓝牙大燃气表")) {
            meterImage
                    .setBackgroundResource(R.drawable.mydevice_gas_meter_nodot);
        } else if (type.equals("机械水表")) {
            meterImage
                    .setBackgroundResource(R.drawable.mydevice_water2_meter_nodot);
        } else if (type.equals("机械大水表")) {
            meterImage
                    .setBackgroundResource(R.drawable.mydevice_water2_meter_nodot);
        } else if (type.equals("电子式电表")) {
            meterImage
                    .setBackgroundResource(R.drawable.mydevice_electric2_meter_nodot);
        } else if (type.equals("电子式大电表")) {
            meterImage
                    .setBackgroundResource(R.drawable.mydevice_electric2_meter_nodot);
        } else if (type.equals("膜式燃气表")) {
            meterImage
                    .setBackgroundResource(R.drawable.mydevice_gas2_meter_nodot);
        } else if (type.equals("膜式大燃气表")) {
            meterImage
                    .setBackgroundResource(R.drawable.mydevice_gas2_meter_nodot);
        } else {
            meterImage
                    .setBackgroundResource(R.drawable.mydevice_water_meter_nodot);
        }
    }

    /**
     * Returns 1 for meters that are read manually (mechanical, electronic,
     * diaphragm), 0 otherwise.
     */
    private int getMeterKind(String type) {
        // Any type matching neither list also yields 0, so the long first condition only documents
        // the types that need a Bluetooth read; it does not change the result.
        int meterKind = 0;

        if (type.equals("蓝牙水表") || type.equals("蓝牙大水表")
                || type.equals("蓝牙电磁流量计") || type.equals("GSM水表")
                || type.equals("GSM大水表") || type.equals("GSM电磁流量计")
                || type.equals("蓝牙纯水表") || type.equals("蓝牙电表")
                || type.equals("蓝牙大电表") || type.equals("蓝牙燃气表")
                || type.equals("蓝牙热力表") || type.equals("蓝牙气体流量计")
                || type.equals("GSM电表") || type.equals("GSM燃气表")
                || type.equals("GSM热力表") || type.equals("GSM气体流量计")
                || type.equals("蓝牙大燃气表") || type.equals("WIFI水表")
                || type.equals("WIFI电表") || type.equals("WIFI燃气表")
                || type.equals("WIFI热力表") || type.equals("WIFI大水表")
                || type.equals("WIFI气体流量计") || type.equals("WIFI电磁流量计")
                || type.equals("蓝牙灌溉表") || type.equals("蓝牙灌溉大表")) {
            meterKind = 0;
        } else if (type.equals("机械水表")) {
            meterKind = 1;
        } else if (type.equals("机械大水表")) {
            meterKind = 1;
        } else if (type.equals("电子式电表")) {
            meterKind = 1;
        } else if (type.equals("电子式大电表")) {
            meterKind = 1;
        } else if (type.equals("膜式燃气表")) {
            meterKind = 1;
        } else if (type.equals("膜式大燃气表")) {
            meterKind = 1;
        }

        return meterKind;
    }

    /**
     * The level is battery times five, truncated: 0.0 to 0.19 gives icon 01, 0.5 gives case 2 and
     * icon 03, 1.0 to 1.19 gives icon 06. Values at or above 1.2, or negative, match no case and
     * leave the previous image in place.
     */
    private void setBatteryIcon(double battery, ImageView batteryImage) {
        switch ((int) (battery * 5)) {
            case 0:
                batteryImage.setImageResource(R.drawable.mydevice_battery01);
                break;
            case 1:
                batteryImage.setImageResource(R.drawable.mydevice_battery02);
                break;
            case 2:
                batteryImage.setImageResource(R.drawable.mydevice_battery03);
                break;
            case 3:
                batteryImage.setImageResource(R.drawable.mydevice_battery04);
                break;
            case 4:
                batteryImage.setImageResource(R.drawable.mydevice_battery05);
                break;
            case 5:
                batteryImage.setImageResource(R.drawable.mydevice_battery06);
                break;
        }
    }

    /**
     * Stores one unread (messageState 0) message in UserMessageInfo for the logged-in user, or for
     * "no user" when no login name is stored; applyCommandResults uses it with type "4", which
     * getPendingMessageCount counts.
     */
    private void insertUserMessage(int id, String meterNum,
            String messageType, String content,
            String doSomething, String url, String messageText,
            String head, String kind) {
        String userName = "";

        try {
            userName = AppUtils.getStringPref(mainActivity, "userLoginName");
            // Encoding to UTF-8 and decoding again yields the same text; the checked
            // UnsupportedEncodingException it declares is why the body sits in a try block whose
            // catch inserts nothing.
            userName = new String(userName.getBytes("UTF-8"), "UTF-8");
            if (userName.equals(""))
                userName = "no user";

            MessageInfo messageInfo = new MessageInfo();
            messageInfo.id = id;
            messageInfo.userLoginName = userName;
            messageInfo.time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                    .format(new Date());
            messageInfo.messageType = messageType;
            messageInfo.content = content;
            messageInfo.messageState = 0;
            messageInfo.doSomething = doSomething;
            messageInfo.urlString = url;
            messageInfo.reserve = "";
            messageInfo.meterNum = meterNum;
            messageInfo.describe = messageText;
            messageInfo.head = head;
            messageInfo.title = kind;

            DeviceDatabase.getInstance(mainActivity).insertRecord(
                    "UserMessageInfo", null, messageInfo);
        } catch (UnsupportedEncodingException e1) {
        }
    }

    /**
     * Sends the ten command strings for a device to the server in one GET and returns 0 when the
     * result field starts with "00", -1 for any other result, and -8 for any exception such as a
     * network failure, invalid JSON, a missing field or a result shorter than two characters.
     */
    int uploadPushCommand(String deviceNum, String[] writeStr) {
        int res = 0;

        try {
            String putUrl = "http://203.0.113.10:8800/service1.svc/UpdatePushCommandByContent10?d_Num="
                    + deviceNum
                    + "&content1="
                    + writeStr[0]
                    + "&content2="
                    + writeStr[1]
                    + "&content3="
                    + writeStr[2]
                    + "&content4="
                    + writeStr[3]
                    + "&content5="
                    + writeStr[4]
                    + "&content6="
                    + writeStr[5]
                    + "&content7="
                    + writeStr[6]
                    + "&content8="
                    + writeStr[7]
                    + "&content9="
                    + writeStr[8]
                    + "&content10=" + writeStr[9] + "&salt=&mac=";

            // HttpUtil.httpGet performs blocking network I/O, so this method must run off the main
            // thread.
            String jsonString = HttpUtil.httpGet(putUrl);

            JSONObject object = new JSONObject(jsonString);

            String putResult = object
                    .getString("UpdatePushCommandResult")
                    .substring(0, 2);
            if (!putResult.equals("00"))
                res = -1;
        } catch (Exception e) {
            res = -8;
        }

        return res;
    }

    /**
     * Packs the queued messages into at most three signed NRF52 frames and
     * replaces the queue with them.
     */
    void packWriteStrings(ArrayList<MessageInfo> messages) {
        // Frame 0 always starts with a Time entry carrying the current timestamp and takes up to
        // three queued messages; frame 1 takes up to four more and frame 2 up to three, so at most
        // ten messages fit. The frame that empties the queue gets the end marker {HD:END}{CT:1},
        // frame 2 gets it regardless, and the final clear discards anything left after the tenth
        // message.
        String[] writeStringArray = { "", "", "" };
        String now = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                .format(new Date());
        // Each entry has the form {HD:head}{CT:content}, with content trimmed of surrounding
        // whitespace; the frame is wrapped in square brackets before signing.
        writeStringArray[0] = "[{HD:Time}{CT:" + now + "}";
        String tempString = "";
        String head = "";
        MessageInfo frame;

        // Example with five messages: frame 0 holds Time plus messages 1 to 3 and ends with "]"
        // because two remain; frame 1 holds messages 4 and 5 and then the end marker; frame 2
        // stays empty and is not added.
        if (messages.size() > 0) {
            for (int i = 0; i <= 2; i++) {
                head = messages.get(0).head;
                tempString = messages.get(0).content.trim();
                writeStringArray[0] = writeStringArray[0] + "{HD:" + head
                        + "}{CT:" + tempString + "}";
                messages.remove(0);
                if (messages.size() == 0)
                    break;
            }
        }
        // With an empty queue frame 0 holds only the Time entry and the end marker, so the caller
        // still receives one frame.
        if (messages.size() == 0)
            writeStringArray[0] = writeStringArray[0] + "{HD:END}{CT:1}]";
        else
            writeStringArray[0] = writeStringArray[0] + "]";

        // Signature: MD5 of the bracketed frame followed by PACKET_KEY, of which only the first 16
        // characters are appended after the closing bracket.
        tempString = writeStringArray[0] + PACKET_KEY;
        tempString = SignUtil.md5(tempString);
        tempString = tempString.substring(0, 16);
        writeStringArray[0] = writeStringArray[0] + tempString;

        Log.i("com.oblerix.msg", "writeStringArray[0]: " + writeStringArray[0]);

        if (messages.size() > 0) {
            writeStringArray[1] = "[";
            for (int i = 0; i <= 3; i++) {
                head = messages.get(0).head;
                tempString = messages.get(0).content.trim();
                writeStringArray[1] = writeStringArray[1] + "{HD:" + head
                        + "}{CT:" + tempString + "}";
                messages.remove(0);
                if (messages.size() == 0)
                    break;
            }
            if (messages.size() == 0)
                writeStringArray[1] = writeStringArray[1] + "{HD:END}{CT:1}]";
            else
                writeStringArray[1] = writeStringArray[1] + "]";

            tempString = writeStringArray[1] + PACKET_KEY;
            tempString = SignUtil.md5(tempString);
            tempString = tempString.substring(0, 16);
            writeStringArray[1] = writeStringArray[1] + tempString;

            Log.i("com.oblerix.msg", "writeStringArray[1]: " + writeStringArray[1]);
        }

        // The third frame is built only if messages remain after frame 1, and it is signed the
        // same way as the first two.
        if (messages.size() > 0) {
            writeStringArray[2] = "[";
            for (int i = 0; i <= 2; i++) {
                head = messages.get(0).head;
                tempString = messages.get(0).content.trim();
                writeStringArray[2] = writeStringArray[2] + "{HD:" + head
                        + "}{CT:" + tempString + "}";
                messages.remove(0);
                if (messages.size() == 0)
                    break;
            }
            writeStringArray[2] = writeStringArray[2] + "{HD:END}{CT:1}]";
            tempString = writeStringArray[2] + PACKET_KEY;
            tempString = SignUtil.md5(tempString);
            tempString = tempString.substring(0, 16);
            writeStringArray[2] = writeStringArray[2] + tempString;

            Log.i("com.oblerix.msg", "writeStringArray[2]: " + writeStringArray[2]);
        }

        // The caller's list is replaced in place by one to three frames with head NRF52, which
        // writeNextCharacteristic routes to nrfCharacteristic.
        messages.clear();
        frame = new MessageInfo();
        frame.content = writeStringArray[0];
        frame.head = "NRF52";
        messages.add(frame);
        // A slot never assigned still holds the initial empty literal and is skipped, so only
        // built frames are queued.
        if (writeStringArray[1] != "") {
            frame = new MessageInfo();
            frame.content = writeStringArray[1];
            frame.head = "NRF52";
            messages.add(frame);
        }
        if (writeStringArray[2] != "") {
            frame = new MessageInfo();
            frame.content = writeStringArray[2];
            frame.head = "NRF52";
            messages.add(frame);
        }
    }

    /**
     * Applies a completed meter read: marks linking done, disconnects, stamps the sync time,
     * converts the raw value strings into currentMeter fields, builds the status text and user
     * messages from the error bits, then saves a history record, updates the DeviceInfo row and
     * starts a MeterUploadTask thread. Every numeric field must hold a parsable number by now or
     * NumberFormatException is thrown.
     */
    final void applyCommandResults() {
        this.linkingDone = true;

        // The connection is closed before any parsing, so a parse exception below leaves the meter
        // disconnected with none of the new values saved.
        bluetoothService.disconnect();
        this.currentMeter.deviceSynchDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                .format(new Date());

        // Types containing 大 or equal to 蓝牙纯水表 report volume in hundredths, others in
        // ten-thousandths; for example totalMeasureValue "123456" becomes 1234.56 for a large
        // meter and 12.3456 otherwise. The ladder value below uses the same rule.
        if (this.currentMeter.deviceType.contains("大")
                || this.currentMeter.deviceType.contains("蓝牙纯水表"))
            this.currentMeter.volume = Double
                    .parseDouble(this.totalMeasureValue) / 100;
        else
            this.currentMeter.volume = Double
                    .parseDouble(this.totalMeasureValue) / 10000;
        this.currentMeter.price = Double
                .parseDouble(this.priceValue) / 10000;
        this.currentMeter.balanceFee = Double
                .parseDouble(this.balanceValue) / 10000;

        // Same valve rule as saveRecode: a leading "0" is closed, anything else open.
        if (this.valveValue.substring(0, 1).equals("0")) {
            this.currentMeter.valveState = 0;
        } else
            this.currentMeter.valveState = 1;

        // parseNrfData stores valveValue as the valve field, a comma and the following field, so
        // with a one-character valve field substring(2) is that following field.
        if (this.valveValue.length() >= 3) {
            this.currentMeter.meterPassword = this.valveValue
                    .substring(2);

            // The password is padded with trailing spaces to 16 characters; for example "ABC"
            // becomes ABC followed by 13 spaces. A longer value is kept whole.
            this.currentMeter.meterPassword = String.format("%-16s", this.currentMeter.meterPassword);
        } else {
            // Sentinel checked by the withdraw branch of onClick for irrigation meters.
            this.currentMeter.meterPassword = "NO_USER000000000";
        }

        // readState 1 is what lets the withdraw button open the recharge screen for meters that
        // are not kind 1.
        this.currentMeter.readState = 1;
        this.currentMeter.battery = Double
                .parseDouble(this.batteryValue) / 100;

        // errorCode is a bit mask of ten flags, bits 0 to 9; for example 17 has bits 0 and 4 set,
        // so the status text gets two phrases and two type 4 user messages are stored. Bits above
        // 9 alone give an empty status text.
        int errorCode = Integer.parseInt(this.errorCodeValue);
        this.currentMeter.errorCode = errorCode;
        if (this.currentMeter.deviceType.contains("大")
                || this.currentMeter.deviceType.contains("蓝牙纯水表"))
            this.currentMeter.ladder = Double
                    .parseDouble(this.ladderValue) / 100;
        else
            this.currentMeter.ladder = Double
                    .parseDouble(this.ladderValue) / 10000;
        this.currentMeter.totalFee = Double
                .parseDouble(this.totalFeeValue) / 10000;
        this.currentMeter.balanceSnapshot = this.reservedValue;
        this.currentMeter.extraInfo = this.extraInfoValue;
        this.currentMeter.credit = 0;

        if (errorCode == 0) {
            this.currentMeter.statusDesc = "状态正常";
        } else {
            // each error bit appends its text and stores a user message
            this.currentMeter.statusDesc = "";
            if ((errorCode & 1) == 1) {
                this.currentMeter.statusDesc += "关阀，请联系管理员";
                insertUserMessage(0, this.currentMeter.deviceNum, "4", "", "", "",
                        this.currentMeter.deviceName+"关阀，请联系管理员", "", this.currentMeter.deviceType);
            }
            if ((errorCode >> 1 & 1) == 1) {
                this.currentMeter.statusDesc += "阀门故障，请联系管理员";
                insertUserMessage(0, this.currentMeter.deviceNum, "4", "", "", "",
                        this.currentMeter.deviceName+"阀门故障，请联系管理员", "", this.currentMeter.deviceType);
            }
            if ((errorCode >> 2 & 1) == 1) {
                this.currentMeter.statusDesc += "电磁干扰，请联系管理员";
                insertUserMessage(0, this.currentMeter.deviceNum, "4", "", "", "",
                        this.currentMeter.deviceName+"电磁干扰，请联系管理员", "", this.currentMeter.deviceType);
            }
            if ((errorCode >> 3 & 1) == 1) {
                this.currentMeter.statusDesc += "单脉冲";
                insertUserMessage(0, this.currentMeter.deviceNum, "4", "", "", "",
                        this.currentMeter.deviceName+"单脉冲", "", this.currentMeter.deviceType);
            }
            if ((errorCode >> 4 & 1) == 1) {
                this.currentMeter.statusDesc += "余额不足，请尽快充值";
                insertUserMessage(0, this.currentMeter.deviceNum, "4", "", "", "",
                        this.currentMeter.deviceName+"余额不足，请尽快充值", "", this.currentMeter.deviceType);
            }
            if ((errorCode >> 5 & 1) == 1) {
                this.currentMeter.statusDesc += "透支关阀，请尽快充值";
                insertUserMessage(0, this.currentMeter.deviceNum, "4", "", "", "",
                        this.currentMeter.deviceName+"透支关阀，请尽快充值", "", this.currentMeter.deviceType);
            }
            if ((errorCode >> 6 & 1) == 1) {
                this.currentMeter.statusDesc += "电池电量不足，请联系管理员";
                insertUserMessage(0, this.currentMeter.deviceNum, "4", "", "", "",
                        this.currentMeter.deviceName+"电池电量不足，请联系管理员", "", this.currentMeter.deviceType);
            }
            if ((errorCode >> 7 & 1) == 1) {
                this.currentMeter.statusDesc += "电池电量用尽，请联系管理员";
                insertUserMessage(0, this.currentMeter.deviceNum, "4", "", "", "",
                        this.currentMeter.deviceName+"电池电量用尽，请联系管理员", "", this.currentMeter.deviceType);
            }
            if ((errorCode >> 8 & 1) == 1) {
                this.currentMeter.statusDesc += "参数读写错误，请联系管理员";
                insertUserMessage(0, this.currentMeter.deviceNum, "4", "", "", "",
                        this.currentMeter.deviceName+"参数读写错误，请联系管理员", "", this.currentMeter.deviceType);
            }
            if ((errorCode >> 9 & 1) == 1) {
                this.currentMeter.statusDesc += "电池掉电，请联系管理员";
                insertUserMessage(0, this.currentMeter.deviceNum, "4", "", "", "",
                        this.currentMeter.deviceName+"电池掉电，请联系管理员", "", this.currentMeter.deviceType);
            }
        }

        // saveRecode reads ladder and volume from currentMeter, so it must run after those fields
        // are set above.
        saveRecode();

        // The row is matched by deviceNum, and the upload thread starts only after the database
        // holds the new values.
        DeviceDatabase.getInstance(mainActivity).updateRecord("DeviceInfo",
                currentMeter, null,
                " deviceNum = '" + this.currentMeter.deviceNum + "'");

        Thread thread = new Thread(new MeterUploadTask(this));
        thread.start();
    }

    /**
     * A null service list does nothing; otherwise every value field is cleared so values from an
     * earlier connection cannot be mixed into this read, and a BleServiceDiscoveryTask is run on a
     * new thread with the list and the GATT handle.
     */
    void startServiceDiscovery(List<BluetoothGattService> serviceList,
            BluetoothGatt gatt) {
        if (serviceList != null) {
            reservedValue = "";
            modelNumberValue = "";
            extraInfoValue = "";
            serialNumberValue = "";
            batteryValue = "";
            balanceValue = "";
            totalMeasureValue = "";
            totalFeeValue = "";
            errorCodeValue = "";
            ladderValue = "";
            priceValue = "";
            valveValue = "";
            timeValue = "";
            price1Value = "";
            price2Value = "";
            price3Value = "";
            price4Value = "";
            paramValue = "";
            czValue = "";
            nrfAvailable = false;

            Thread thread = new Thread(new BleServiceDiscoveryTask(this,
                    serviceList, gatt));
            thread.start();
        }
    }

    /**
     * Checks and parses one received frame. Frames of 80 characters or fewer are rejected;
     * otherwise the text without its last 14 characters is hashed with PACKET_KEY, and the last 8
     * characters, lowercased, must occur somewhere in that MD5 hex. On a match it returns true and
     * splits the frame on "&" into eleven fields whose fixed prefixes of 5 or 3 characters are
     * stripped.
     */
    boolean parseNrfData(String recivedNrfData) {
        boolean res = false;

        int dataLen = recivedNrfData.length();

        if (dataLen <= 80) {
            // 长度不够
            Log.e("com.oblerix.msg", "Recived NRF52 Data length Error!");
        } else {
            // The hashed part ends 14 characters before the end, while only the final 8 are
            // compared; the 6 characters between them take part in neither.
            String part = recivedNrfData.substring(0, dataLen - 14);
            part = part + PACKET_KEY;
            part = SignUtil.md5(part);

            // indexOf accepts the 8 characters at any position in the 32-character digest, not
            // only at its start.
            if (part.indexOf(recivedNrfData.substring(dataLen - 8, dataLen)
                    .toLowerCase()) == -1) {
                // MD5 error
                Log.e("com.oblerix.msg", "Recived NRF52 Data MD5 Error!");
            } else {
                res = true;

                String[] strings;
                // res is set before splitting, so a frame with fewer than eleven &-separated parts
                // or a part shorter than its prefix throws an exception instead of returning.
                strings = recivedNrfData.split("&");

                // Field order: serial (5-character prefix), balance, battery, price, error code,
                // ladder, total measure, total fee, each with a 3-character prefix, then valve
                // (5-character prefix), one more field and extra info. reservedValue and
                // modelNumberValue are not set here.
                serialNumberValue = strings[0].substring(5, strings[0].length());
                balanceValue = strings[1].substring(3, strings[1].length());
                batteryValue = strings[2].substring(3, strings[2].length());
                priceValue = strings[3].substring(3, strings[3].length());
                errorCodeValue = strings[4].substring(3, strings[4].length());
                ladderValue = strings[5].substring(3, strings[5].length());
                totalMeasureValue = strings[6].substring(3, strings[6].length());
                totalFeeValue = strings[7].substring(3, strings[7].length());
                valveValue = strings[8].substring(5, strings[8].length());
                part = strings[9].substring(3, strings[9].length());

                // Valve and the following field are joined with a comma; applyCommandResults reads
                // the valve state from the first character and the password from index 2 onward.
                valveValue = valveValue + "," + part;
                extraInfoValue = strings[10].substring(3, strings[10].length());
            }
        }

        return res;
    }

    /**
     * Writes the first queued message to the characteristic named by its
     * head.
     *
     * @param messages
     *            queued messages to write
     */
    boolean writeNextCharacteristic(ArrayList<MessageInfo> messages) {
        boolean writeResult = false;
        String head = "";
        String writeStr = "";

        // The head message is read but not removed from the list; the caller advances the queue.
        // The returned value is BleManager's result for the write request.
        if (messages.size() > 0) {
            MessageInfo message = messages.get(0);
            // Id and type are recorded before the write, so they describe this message even if the
            // write request fails.
            this.pendingMessageId = message.id;
            this.pendingMessageType = message.messageType;
            head = message.head;
            writeStr = message.content;
            Log.i("com.oblerix.msg", "writeStr = " + writeStr);
            if (head.equals("CZ")) {
                czCharacteristic.setValue(writeStr);
                writeResult = bluetoothService.writeCharacteristic(czCharacteristic);
            } else if (head.equals("price1")) {
                price1Characteristic.setValue(writeStr);
                writeResult = bluetoothService.writeCharacteristic(price1Characteristic);
            } else if (head.equals("price2")) {
                price2Characteristic.setValue(writeStr);
                writeResult = bluetoothService.writeCharacteristic(price2Characteristic);
            } else if (head.equals("price3")) {
                price3Characteristic.setValue(writeStr);
                writeResult = bluetoothService.writeCharacteristic(price3Characteristic);
            } else if (head.equals("price4")) {
                price4Characteristic.setValue(writeStr);
                writeResult = bluetoothService.writeCharacteristic(price4Characteristic);
            } else if (head.equals("param")) {
                paramCharacteristic.setValue(writeStr);
                writeResult = bluetoothService.writeCharacteristic(paramCharacteristic);
            } else if (head.equals("valve")) {
                valveCharacteristic.setValue(writeStr);
                writeResult = bluetoothService.writeCharacteristic(valveCharacteristic);
            } else if (head.equals("NRF52")) {
                nrfCharacteristic.setValue(writeStr);
                writeResult = bluetoothService.writeCharacteristic(nrfCharacteristic);
            } else
                writeResult = true;
        } else {
            // An empty queue, like an unknown head above, reports success without writing, so a
            // caller treating true as done moves on.
            writeResult = true;
        }

        return writeResult;
    }

    /**
     * Enabling posts refreshTimeoutTask to run 60 s later and then starts the LE scan with
     * leScanCallback; disabling stops the scan but does not remove the posted task, which still
     * runs when its delay ends.
     */
    void setScanning(boolean enable) {
        if (enable) {
            handler.postDelayed(refreshTimeoutTask, 60000);
            scanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Selects filter 1 to 4 of currentMeter as currentFilter along with its prompt text, then asks
     * for confirmation if the user is logged in (FilterSaveListener receives the index) or shows
     * the login prompt otherwise. An index outside 0 to 3 keeps the previous currentFilter and
     * shows an empty message.
     */
    private void showFilterResetDialog(int filterIndex) {
        String message = "";
        switch (filterIndex) {
            case 0:
                currentFilter = currentMeter.filter1;
                message = mainActivity.getApplicationContext()
                        .getString(R.string.mydevice_wf_24);
                break;
            case 1:
                currentFilter = currentMeter.filter2;
                message = mainActivity.getApplicationContext()
                        .getString(R.string.mydevice_wf_25);
                break;
            case 2:
                currentFilter = currentMeter.filter3;
                message = mainActivity.getApplicationContext()
                        .getString(R.string.mydevice_wf_26);
                break;
            case 3:
                currentFilter = currentMeter.filter4;
                message = mainActivity.getApplicationContext()
                        .getString(R.string.mydevice_wf_27);
                break;
            default:
                break;
        }
        if (AppUtils.isUserLoggedIn(mainActivity.getApplicationContext())) {
            AppUtils.showDialog(getActivity(),
                    mainActivity.getApplicationContext().getString(R.string.mydevice_changeuser_title),
                    message,
                    mainActivity.getApplicationContext().getString(R.string.mydevice_changeuser_ok),
                    mainActivity.getApplicationContext().getString(R.string.mydevice_changeuser_cancel),
                    new FilterSaveListener(this, filterIndex));
        } else {
            AppUtils.showDialog(getActivity(),
                    mainActivity.getApplicationContext().getString(R.string.mydevice_login_title),
                    mainActivity.getApplicationContext().getString(R.string.mydevice_login_msg),
                    mainActivity.getApplicationContext().getString(R.string.mydevice_login_ok),
                    mainActivity.getApplicationContext().getString(R.string.mydevice_login_cancel),
                    new BleWarnDialogListener(this));
        }
    }

    /**
     * Ends a refresh. With no devices left it only sets busy; on failure it re-enables the
     * controls, refreshes the three badges and shows the timeout hint at 0%; on success it reloads
     * the meters, redraws the current page, starts a MessageSyncTask thread, re-enables the
     * controls and shows 100%. refreshDialog must already exist, since isShowing is called on it
     * in both non-empty paths.
     */
    void finishRefresh(boolean success) {
        deviceCount = DeviceDatabase.getInstance(mainActivity).count(
                "DeviceInfo", "");
        // With zero devices the controls stay locked and the waiting dialog is left as it is.
        if (deviceCount == 0) {
            busy = true;
        } else if (!success) {
            scanning = false;
            meterPager.setTouchDisabled(false);
            if (!currentMeter.deviceType.equals("蓝牙智能净水机")) {
                meterViews.get(currentIndex)
                        .findViewById(R.id.tv_mydevice_meter_withdraw)
                        .setEnabled(true);
            }
            detailLayout.setEnabled(true);
            detailImage.setEnabled(true);
            refreshLayout.setEnabled(true);
            czCodeLayout.setEnabled(true);
            czCodeImage.setEnabled(true);
            recodeLayout.setEnabled(true);
            recodeImage.setEnabled(true);
            titleText.setVisibility(View.VISIBLE);
            linkingLayout.setVisibility(View.GONE);
            linkingIcon.setAnimation(null);
            refreshAnimation.stop();
            refreshImage.setImageResource(R.drawable.mydevice_refresh01);
            // The badge methods read currentMeter and the login preferences; they run only in the
            // failure path here.
            getUserMessageCount();
            updateRecodeBadge();
            getPendingMessageCount();
            busy = false;
            // The percentage and hint views may be null if the dialog was never filled, so each is
            // checked before use.
            if (refreshDialog.isShowing()) {
                if (refreshPercentText != null)
                    refreshPercentText.setText("0%");
                if (refreshHintText != null) {
                    refreshHintText.setText(mainActivity
                            .getApplicationContext().getString(
                                    R.string.mydevice_refresh_timeout));
                }
                // The waiting animation is stopped only if it is still running, then replaced by
                // the last static frame so the dialog shows a finished state.
                if ((refreshWaitingIcon != null)
                        && (refreshWaitingIcon.getBackground() instanceof AnimationDrawable)) {
                    if (((AnimationDrawable) refreshWaitingIcon
                            .getBackground()).isRunning()) {
                        ((AnimationDrawable) refreshWaitingIcon
                                .getBackground()).stop();
                    }
                    refreshWaitingIcon
                            .setBackgroundResource(R.drawable.mydevice_refresh_waiting_04);
                }
            }
        } else {
            scanning = false;
            refreshAnimation.stop();
            refreshImage.setImageResource(R.drawable.mydevice_refresh01);
            titleText.setVisibility(View.VISIBLE);
            linkingLayout.setVisibility(View.GONE);
            linkingIcon.setAnimation(null);

            // keep the runtime tag across the reload from the database
            String linkTag = currentMeter.linkTag;
            // The whole list is reloaded because applyCommandResults wrote the new readings to the
            // database, not to the objects in meters.
            meters = DeviceDatabase.getInstance(mainActivity).query(
                    "DeviceInfo", "select * from DeviceInfo");
            // Only the current page is redrawn; it assumes the reloaded list still has a row at
            // currentIndex in the same order as the pages.
            View meterView = meterViews.get(currentIndex);
            currentMeter = meters.get(currentIndex);
            currentMeter.linkTag = linkTag;

            // The meter page gets the same digit, valve, battery and balance rendering as
            // refreshMeterList; the purifier page only gets its name updated.
            if (!currentMeter.deviceType.equals("蓝牙智能净水机")) {
                ((TextView) meterView.findViewById(R.id.mydevice_meter_info))
                        .setText(currentMeter.deviceName);

                ImageView onoffImage = (ImageView) meterView
                        .findViewById(R.id.img_mydevice_meter_onoff);
                if (currentMeter.valveState != 0)
                    onoffImage.setImageResource(R.drawable.mydevice_meter_on);
                else
                    onoffImage.setImageResource(R.drawable.mydevice_meter_off);

                ImageView batteryImage = (ImageView) meterView
                        .findViewById(R.id.img_mydevice_meter_battery);
                setBatteryIcon(currentMeter.battery, batteryImage);

                String measurementum = String.format("%07d",
                        (int) currentMeter.volume);
                TextView num5 = (TextView) meterView
                        .findViewById(R.id.tv_mydevice_meter_num5);
                TextView num4 = (TextView) meterView
                        .findViewById(R.id.tv_mydevice_meter_num4);
                TextView num3 = (TextView) meterView
                        .findViewById(R.id.tv_mydevice_meter_num3);
                TextView num2 = (TextView) meterView
                        .findViewById(R.id.tv_mydevice_meter_num2);
                TextView num1 = (TextView) meterView
                        .findViewById(R.id.tv_mydevice_meter_num1);
                TextView num01 = (TextView) meterView
                        .findViewById(R.id.tv_mydevice_meter_num01);
                TextView num001 = (TextView) meterView
                        .findViewById(R.id.tv_mydevice_meter_num001);
                num5.setText(measurementum.substring(0, 1));
                num4.setText(measurementum.substring(1, 2));
                num3.setText(measurementum.substring(2, 3));
                num2.setText(measurementum.substring(3, 4));
                num1.setText(measurementum.substring(4, 5));
                num01.setText(measurementum.substring(5, 6));
                num001.setText(measurementum.substring(6, 7));

                ((TextView) meterView.findViewById(R.id.tv_mydevice_meter_money))
                        .setText(String.format("%.2f", currentMeter.balanceFee));
            } else {
                ((TextView) meterView
                        .findViewById(R.id.mydevice_meter_info_waterfilter))
                        .setText(currentMeter.deviceName);
            }

            // The sync thread starts before the controls are re-enabled in the lines that follow.
            new Thread(new MessageSyncTask(this)).start();
            meterPager.setTouchDisabled(false);
            if (!currentMeter.deviceType.equals("蓝牙智能净水机")) {
                meterViews.get(currentIndex)
                        .findViewById(R.id.tv_mydevice_meter_withdraw)
                        .setEnabled(true);
            }
            detailLayout.setEnabled(true);
            detailImage.setEnabled(true);
            refreshLayout.setEnabled(true);
            czCodeLayout.setEnabled(true);
            czCodeImage.setEnabled(true);
            recodeLayout.setEnabled(true);
            recodeImage.setEnabled(true);
            busy = false;
            // Success mirrors the failure path's dialog handling but shows 100% and the finished
            // hint.
            if (refreshDialog.isShowing()) {
                if (refreshPercentText != null)
                    refreshPercentText.setText("100%");
                if (refreshHintText != null) {
                    refreshHintText.setText(mainActivity
                            .getApplicationContext().getString(
                                    R.string.mydevice_refresh_finished));
                }
                if ((refreshWaitingIcon != null)
                        && (refreshWaitingIcon.getBackground() instanceof AnimationDrawable)) {
                    if (((AnimationDrawable) refreshWaitingIcon
                            .getBackground()).isRunning()) {
                        ((AnimationDrawable) refreshWaitingIcon
                                .getBackground()).stop();
                    }
                    refreshWaitingIcon
                            .setBackgroundResource(R.drawable.mydevice_refresh_waiting_04);
                }
            }
        }
    }

    /**
     * Counts UserMessageInfo rows of types 1, 3 and 5 for the logged-in user, of any state, and
     * shows the number on the activity's badge; when logged out it shows 0 and returns 0.
     */
    final int getUserMessageCount() {
        String userName = "";
        String sql = "";
        int count = 0;

        // The count filter is appended to the base query by DeviceDatabase.count, so the text
        // starts with " and".
        if (AppUtils.getBooleanPref(mainActivity, "userLoginState")) {
            try {
                userName = AppUtils.getStringPref(mainActivity, "userLoginName");
                userName = new String(userName.getBytes("UTF-8"), "UTF-8");
                sql += " and userLoginName = '" + userName
                        + "' and (messageType = '1' or messageType = '3' or messageType = '5')";
                count = DeviceDatabase.getInstance(mainActivity).count(
                        "UserMessageInfo", sql);

                mainActivity.setMessageCount(count + "");
            } catch (UnsupportedEncodingException e) {
            }
        } else
            mainActivity.setMessageCount("0");
        return count;
    }

    /**
     * Sets the refresh control's badge for the current meter: listed GSM, WIFI, mechanical and
     * similar types, and logged-out users, get no badge; other types show how many type 1, 3 or 5
     * messages exist for this user and meter, hiding the badge at zero.
     */
    final int updateRecodeBadge() {
        String userName = "", sql = "";
        int count = 0;
        if (AppUtils.getBooleanPref(mainActivity, "userLoginState")) {
            // currentMeter must be set, since its deviceType is read without a null check; the
            // screen with no devices never reaches here through finishRefresh.
            if (currentMeter.deviceType.equals("GSM水表")
                    || currentMeter.deviceType.equals("GSM电表")
                    || currentMeter.deviceType.equals("GSM燃气表")
                    || currentMeter.deviceType.equals("GSM热力表")
                    || currentMeter.deviceType.equals("GSM大水表")
                    || currentMeter.deviceType.equals("GSM气体流量计")
                    || currentMeter.deviceType.equals("GSM电磁流量计")
                    || currentMeter.deviceType.equals("WIFI水表")
                    || currentMeter.deviceType.equals("WIFI电表")
                    || currentMeter.deviceType.equals("WIFI燃气表")
                    || currentMeter.deviceType.equals("WIFI热力表")
                    || currentMeter.deviceType.equals("WIFI大水表")
                    || currentMeter.deviceType.equals("WIFI气体流量计")
                    || currentMeter.deviceType.equals("WIFI电磁流量计")
                    || currentMeter.deviceType.equals("机械水表")
                    || currentMeter.deviceType.equals("电子式电表")
                    || currentMeter.deviceType.equals("膜式燃气表")
                    || currentMeter.deviceType.equals("机械热力表")
                    || currentMeter.deviceType.equals("机械大水表")
                    || currentMeter.deviceType.equals("气体流量计")
                    || currentMeter.deviceType.equals("电磁流量计")) {
                refreshCountText.setText("");
                refreshCountText.setVisibility(View.INVISIBLE);
            } else {
                try {
                    userName = AppUtils.getStringPref(mainActivity,
                            "userLoginName");
                    userName = new String(userName.getBytes("UTF-8"), "UTF-8");
                    // Unlike getUserMessageCount, this count is limited to messages whose meterNum
                    // equals the current meter's deviceNum.
                    sql += " and userLoginName = '" + userName
                            + "' and meterNum = '" + currentMeter.deviceNum
                            + "' and (messageType = '1' or messageType = '3' or messageType = '5')";
                    count = DeviceDatabase.getInstance(mainActivity)
                            .count("UserMessageInfo", sql);

                    if (count > 0) {
                        refreshCountText.setText(count + "");
                        refreshCountText.setVisibility(View.VISIBLE);
                    } else {
                        refreshCountText.setText("");
                        refreshCountText.setVisibility(View.INVISIBLE);
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }
        } else {
            refreshCountText.setText("");
            refreshCountText.setVisibility(View.INVISIBLE);
        }

        return count;
    }

    /**
     * Counts unread (messageState 0) messages of types 1, 2 and 4 for the logged-in user and shows
     * them as the activity's unread badge; type 4 includes the error messages stored by
     * applyCommandResults.
     */
    final int getPendingMessageCount() {
        String userName = "";
        String sql = "";
        int count = 0;

        if (AppUtils.getBooleanPref(mainActivity, "userLoginState")) {
            try {
                userName = AppUtils.getStringPref(mainActivity, "userLoginName");
                userName = new String(userName.getBytes("UTF-8"), "UTF-8");

                // A message of type 1 is counted both here, while unread, and in
                // getUserMessageCount, whatever its state.
                sql += " and userLoginName = '" + userName
                        + "' and messageState = 0 and (messageType = '1' or messageType = '2' or messageType = '4')";

                count = DeviceDatabase.getInstance(mainActivity).count(
                        "UserMessageInfo", sql);

                mainActivity.setUnreadMessageCount(count + "");
            } catch (UnsupportedEncodingException e) {
            }
        } else
            mainActivity.setUnreadMessageCount("0");
        return count;
    }

    /**
     * Uploads the current meter's readings to the server and returns "success" when the result
     * field starts with "00", "error" for other results, or the exception's text on any failure,
     * logging each outcome to FileLogger.
     */
    final String pushMeterInfo() {
        String res = "";
        int valveState = 0;

        try {
            String userName = AppUtils
                    .getStringPref(mainActivity, "userLoginName");
            userName = new String(userName.getBytes("UTF-8"), "UTF-8");
            if (userName.equals(""))
                userName = "no user";

            // The server gets valve state as 0 or 1, so any non-zero valveState is sent as 1.
            if (currentMeter.valveState != 0)
                valveState = 1;

            // Numeric fields are appended with Java's default double formatting, for example 3.5
            // or 1234.56; only the status text, user name and password are URL-encoded.
            String putUrl = "http://203.0.113.10:8800/service1.svc/SynchDeviceInfo2?"
                    + "dNum="
                    + currentMeter.deviceNum
                    + "&BalanceFee="
                    + currentMeter.balanceFee
                    + "&BatterV="
                    + currentMeter.battery
                    + "&CurrPrice="
                    + currentMeter.price
                    + "&ErrCode="
                    + currentMeter.errorCode
                    + "&LadderMeasur="
                    + currentMeter.ladder
                    + "&StateString="
                    + URLEncoder.encode(currentMeter.statusDesc, "UTF-8")
                    + "&TotalMeasur="
                    + currentMeter.volume
                    + "&TotalFee="
                    + currentMeter.totalFee
                    + "&VLVState="
                    + valveState
                    + "&userLoginName="
                    + URLEncoder.encode(userName, "UTF-8")
                    + "&meterPWD="
                    + URLEncoder.encode(currentMeter.meterPassword, "UTF-8")
                    + "&sign=";

            // Blocking network call; this method must run off the main thread, as
            // MeterUploadTask's thread does when started by applyCommandResults.
            String jsonString = HttpUtil.httpGet(putUrl);

            JSONObject object = new JSONObject(jsonString);

            String putResult = object
                    .getString("SynchDeviceInfo2Result")
                    .substring(0, 2);
            if (putResult.equals("00")) {
                FileLogger.info("putMeterInfoToBG success");
                res = "success";
            } else {
                FileLogger.info("putMeterInfoToBG error");
                res = "error";
            }

        } catch (Exception e) {
            FileLogger.info("putMeterInfoToBG exception");
            res = e.toString();
        }

        return res;
    }

    /**
     * Reads the stored location and, when a latitude is stored, posts it with the current meter's
     * number; returns the result text after its third character when it starts with "00", for
     * example "00,abc" gives "abc", and an empty string when no latitude is stored, on any other
     * result or on any exception.
     */
    final String uploadGps() {
        String res = "";

        try {
            // appContext is set in onCreate, so this must not run before the fragment has been
            // created.
            locationDescribe = AppUtils.getStringPref(appContext,
                    "Location_Describe");
            locationLongitude = AppUtils.getStringPref(appContext,
                    "Location_Longitude");
            locationLatitude = AppUtils.getStringPref(appContext,
                    "Location_Latitude");
            // An empty stored latitude skips the request entirely.
            if (locationLatitude == "") {
                res = "";
            } else {
                String putUrl = "http://203.0.113.10:8800/service1.svc/InsertDeviceGPS?"
                        + "dNum="
                        + currentMeter.deviceNum
                        + "&LAT="
                        + locationLatitude
                        + "&NorS="
                        + locationDescribe
                        + "&LONG="
                        + locationLongitude + "&EorW=bd09ll&Hight=0.0&speed=0.0&course=0.0&salt=&mac=";

                String jsonString = HttpUtil.httpGet(putUrl);

                JSONObject object = new JSONObject(jsonString);

                String putResult = object
                        .getString("InsertDeviceGPSResult");
                // The result must be at least three characters for substring(3); a shorter "00"
                // result throws and the catch returns an empty string.
                if (putResult.substring(0, 2).equals("00")) {
                    res = putResult.substring(3);
                } else {
                    res = "";
                }
            }
        } catch (Exception e) {
        }

        return res;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Most actions follow one pattern: when the user is logged in, a message with an action code
     * and the current meter's data is sent to MainActivity's handler; otherwise a login dialog is
     * shown with a listener bound to this fragment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // For the left button the pattern is reversed: a logged-in user gets a confirmation
            // dialog, and a logged-out user sends code 9999 at once.
            case R.id.img_left_mydevice: {
                if (AppUtils.isUserLoggedIn(mainActivity.getApplicationContext())) {
                    AppUtils.showDialog(getActivity(),
                            mainActivity.getApplicationContext()
                                    .getString(R.string.mydevice_changeuser_title),
                            mainActivity.getApplicationContext()
                                    .getString(R.string.mydevice_changeuser_msg),
                            mainActivity.getApplicationContext()
                                    .getString(R.string.mydevice_changeuser_ok),
                            mainActivity.getApplicationContext()
                                    .getString(R.string.mydevice_changeuser_cancel),
                            new ExitDialogListener(this));
                    break;
                }
                // A fresh Message is built for each click; sendMessage delivers it to the
                // activity's handler on its looper.
                Message message = new Message();
                message.what = 9999;
                mainActivity.getHandler().sendMessage(message);
                break;
            }
            // The right button and the add-device image in the empty view share one action, code
            // 100001.
            case R.id.img_right_mydevice:
            case R.id.img_mydevice_nodevice_add:
                if (AppUtils.isUserLoggedIn(mainActivity.getApplicationContext())) {
                    Message message = new Message();
                    message.what = 100001;
                    mainActivity.getHandler().sendMessage(message);
                    break;
                }
                AppUtils.showDialog(getActivity(),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_title),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_msg),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_ok),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_cancel),
                        new ReturnDialogListener(this));
                break;
            // The czcode and history screens receive the meter's number, name and type as strings;
            // the detail screen below receives the whole DeviceInfo as a Serializable.
            case R.id.re_mydevice_czcode:
                if (AppUtils.isUserLoggedIn(mainActivity.getApplicationContext())) {
                    Message message = new Message();
                    message.what = 100009;
                    Bundle bundle = new Bundle();
                    bundle.putString("meterNum", currentMeter.deviceNum);
                    bundle.putString("meterName", currentMeter.deviceName);
                    bundle.putString("meterType", currentMeter.deviceType);
                    message.setData(bundle);
                    mainActivity.getHandler().sendMessage(message);
                    break;
                }
                AppUtils.showDialog(getActivity(),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_title),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_msg),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_ok),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_cancel),
                        new RetryDialogListener(this));
                break;
            case R.id.re_mydevice_recode:
                if (AppUtils.isUserLoggedIn(mainActivity.getApplicationContext())) {
                    Message message = new Message();
                    message.what = 100010;
                    Bundle bundle = new Bundle();
                    bundle.putString("meterNum", currentMeter.deviceNum);
                    bundle.putString("meterName", currentMeter.deviceName);
                    bundle.putString("meterType", currentMeter.deviceType);
                    message.setData(bundle);
                    mainActivity.getHandler().sendMessage(message);
                    break;
                }
                AppUtils.showDialog(getActivity(),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_title),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_msg),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_ok),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_cancel),
                        new BleConfirmDialogListener(this));
                break;
            case R.id.re_mydevice_detail:
                if (AppUtils.isUserLoggedIn(mainActivity.getApplicationContext())) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("currentDeviceinfo", currentMeter);
                    Message message = new Message();
                    message.setData(bundle);
                    message.what = 100011;
                    mainActivity.getHandler().sendMessage(message);
                    break;
                }
                AppUtils.showDialog(getActivity(),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_title),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_msg),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_ok),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_cancel),
                        new BleFailDialogListener(this));
                break;
            // Refresh is refused, with a dialog, when the phone lacks BLE support or when the
            // current meter's type does not contain 蓝牙; in both cases nothing is locked.
            case R.id.re_mydevice_refresh: {
                if (!AppUtils.hasBluetoothLe(mainActivity.getApplicationContext())) {
                    AppUtils.showDialog(getActivity(),
                            mainActivity.getApplicationContext()
                                    .getString(R.string.not_support_ble_title),
                            mainActivity.getApplicationContext()
                                    .getString(R.string.not_support_ble), "",
                            mainActivity.getApplicationContext()
                                    .getString(R.string.not_support_ble_cancel), null);
                    break;
                }
                if (!currentMeter.deviceType.contains("蓝牙")) {
                    AppUtils.showDialog(getActivity(),
                            mainActivity.getApplicationContext()
                                    .getString(R.string.mydevicelinking2_title),
                            mainActivity.getApplicationContext()
                                    .getString(R.string.mydevicelinking2_noneed), "",
                            mainActivity.getApplicationContext()
                                    .getString(R.string.mydevicelinking2_ok),
                            null);
                    break;
                }
                // Locks the screen for the duration of the refresh: every action control is
                // disabled, swiping is turned off and the withdraw button on a meter page is
                // disabled; finishRefresh undoes these.
                refreshing = true;
                busy = true;
                refreshLayout.setEnabled(false);
                detailLayout.setEnabled(false);
                detailImage.setEnabled(false);
                czCodeLayout.setEnabled(false);
                czCodeImage.setEnabled(false);
                recodeLayout.setEnabled(false);
                recodeImage.setEnabled(false);
                meterPager.setTouchDisabled(true);
                if (!currentMeter.deviceType.equals("蓝牙智能净水机")) {
                    meterViews.get(currentIndex)
                            .findViewById(R.id.tv_mydevice_meter_withdraw)
                            .setEnabled(false);
                }
                refreshImage.setImageResource(R.drawable.mydevice_refresh);
                // bindViews replaced the animated drawable with a still frame, so the animated
                // resource is loaded again and its AnimationDrawable re-read before starting it.
                refreshAnimation = (AnimationDrawable) refreshImage.getDrawable();
                refreshAnimation.start();
                titleText.setVisibility(View.GONE);
                linkingLayout.setVisibility(View.VISIBLE);
                linkingIcon.setAnimation(AnimationUtils.loadAnimation(
                        mainActivity, R.anim.rotate));

                // A new waiting dialog is built for each refresh and kept in refreshDialog, where
                // finishRefresh and onSensorChanged look at it.
                refreshDialog = new BottomDialog(mainActivity);
                View waitingView = LayoutInflater.from(
                        mainActivity.getApplicationContext()).inflate(
                        R.layout.mydevice_refresh_waiting, null);
                refreshPercentText = (TextView) waitingView
                        .findViewById(R.id.tv_mydevice_refresh_waiting);
                refreshHintText = (TextView) waitingView
                        .findViewById(R.id.tv_mydevice_refresh_waiting_hint);
                refreshBackLayout = (RelativeLayout) waitingView
                        .findViewById(R.id.re_back_mydevice_refresh_waiting);
                refreshWaitingIcon = (ImageView) waitingView
                        .findViewById(R.id.img_mydevice_refresh_waiting);
                refreshWaitingIcon
                        .setBackgroundResource(R.anim.mydevice_refresh_waiting_anima);
                ((AnimationDrawable) refreshWaitingIcon.getBackground()).start();
                // setContentView comes after show here, and the dialog cannot be dismissed with
                // the back key; the back area inside the layout gets CancelWaitClickListener
                // instead.
                refreshDialog.show();
                refreshDialog.setCancelable(false);
                refreshDialog.setContentView(waitingView);
                if (refreshPercentText != null)
                    refreshPercentText.setText("0%");
                if (refreshHintText != null) {
                    refreshHintText.setText(mainActivity.getApplicationContext()
                            .getString(R.string.mydevice_refresh_scan));
                }
                refreshBackLayout.setOnClickListener(new CancelWaitClickListener(this));
                // A new Timer is created per refresh, with its task first running after 1000 ms
                // and then every 600 ms.
                refreshTimer = new Timer();
                refreshTimer.scheduleAtFixedRate(new RetryTimerTask(this), 1000L, 600L);
                // Scanning starts last, after the UI lock and the timer are in place.
                setScanning(true);
                break;
            }
            // A logged-in user can open recharge only for a meter read in this session (readState
            // 1) or a kind 1 meter; otherwise an explanatory hint is shown, and logged-out users
            // get the login prompt.
            case R.id.tv_mydevice_meter_withdraw:
                if (AppUtils.isUserLoggedIn(mainActivity.getApplicationContext())) {
                    // meters read by hand (kind 1) need no Bluetooth read before a recharge
                    if (currentMeter.readState == 1 || getMeterKind(currentMeter.deviceType) == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("currentDeviceinfo", currentMeter);
                        Message message = new Message();
                        message.setData(bundle);
                        // Non-irrigation types open code 100020 for kind 1 meters and code 100012
                        // for the rest.
                        int meterKind = getMeterKind(currentMeter.deviceType);
                        if (!currentMeter.deviceType.equals("蓝牙灌溉表")
                                && !currentMeter.deviceType.equals("蓝牙灌溉大表")) {
                            if (meterKind == 1) {
                                message.what = 100020;
                            } else {
                                message.what = 100012;
                            }
                            mainActivity.getHandler().sendMessage(message);
                            break;
                        }
                        // Irrigation meters (蓝牙灌溉表, 蓝牙灌溉大表) open recharge only when their password
                        // contains the NO_USER000000000 sentinel set by applyCommandResults;
                        // otherwise a hint dialog is shown.
                        if (currentMeter.meterPassword.contains("NO_USER000000000")) {
                            message.what = 100012;
                            mainActivity.getHandler().sendMessage(message);
                            break;
                        }
                        AppUtils.showDialog(mainActivity,
                                mainActivity.getApplicationContext()
                                        .getString(R.string.mydevicelinking2_title),
                                mainActivity.getApplicationContext()
                                        .getString(R.string.mydeviceguangai_hint),
                                mainActivity.getApplicationContext()
                                        .getString(R.string.mydevicelinking2_ok),
                                "", null);
                        break;
                    }
                    AppUtils.showDialog(getActivity(),
                            mainActivity.getApplicationContext()
                                    .getString(R.string.mydevicelinking2_title),
                            mainActivity.getApplicationContext()
                                    .getString(R.string.mydevice_withdraw_unable_hint),
                            mainActivity.getApplicationContext()
                                    .getString(R.string.mydevicelinking2_ok), "",
                            null);
                    break;
                }
                AppUtils.showDialog(getActivity(),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_title),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_msg),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_ok),
                        mainActivity.getApplicationContext().getString(R.string.mydevice_login_cancel),
                        new BleTimeoutDialogListener(this));
                break;
            // Each filter row of the purifier page opens the reset confirmation for its own
            // filter, indexed 0 to 3.
            case R.id.tv_wf_q01:
                showFilterResetDialog(0);
                break;
            case R.id.tv_wf_q02:
                showFilterResetDialog(1);
                break;
            case R.id.tv_wf_q03:
                showFilterResetDialog(2);
                break;
            case R.id.tv_wf_q04:
                showFilterResetDialog(3);
                break;
            default:
                break;
        }
    }

    /**
     * Requires the host activity to be MainActivity with a BleManager; the four listeners built in
     * field initializers are registered on it here, and the sensor and vibrator services are
     * fetched for shake detection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        handler = new Handler();
        bluetoothService = mainActivity.getBleManager();
        bluetoothAdapter = bluetoothService.getBluetoothAdapter();
        // Registering here, in onCreate rather than in onResume, keeps the callbacks attached
        // while the fragment is paused.
        bluetoothService.setCharacteristicChangedListener(changedListener);
        bluetoothService.setCharacteristicListener(readListener);
        bluetoothService.setGattDisconnectedListener(disconnectListener);
        bluetoothService.setServicesDiscoveredListener(discoveryListener);
        sensorManager = (SensorManager) mainActivity
                .getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) mainActivity
                .getSystemService(Context.VIBRATOR_SERVICE);
        appContext = mainActivity;
    }

    /**
     * The first call inflates the layout and binds the views; later calls reuse the same rootView
     * so page state and references survive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_device,
                    container, false);
            bindViews();
        } else {
            // A View can have only one parent, so the retained rootView is detached from its
            // previous container before being returned, or adding it again would throw
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    /**
     * The old dot is reset before the new one is marked, so selecting the same page keeps it
     * marked; a real page change also clears the refresh flags, switches currentMeter and updates
     * the badge for the new meter.
     */
    @Override
    public void onPageSelected(int position) {
        dotViews.get(currentIndex).setImageResource(
                R.drawable.mydevice_dot_normal);
        dotViews.get(position).setImageResource(
                R.drawable.mydevice_dot_selected);
        if (currentIndex != position) {
            refreshing = false;
            linkingDone = false;
            currentIndex = position;
            currentMeter = meters.get(currentIndex);
            updateRecodeBadge();
        }
    }

    /**
     * The accelerometer listener is active only between onResume and onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    /**
     * The meter list is rebuilt from the database each time the fragment becomes visible, before
     * shake detection resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshMeterList();
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // shaking the phone starts a refresh
        if (!busy && (refreshDialog == null || !refreshDialog.isShowing())) {
            // Ignored while busy or while the waiting dialog is showing, so a shake cannot start a
            // second refresh.
            int type = event.sensor.getType();
            float[] values = event.values;
            // Any axis above 60 m/s², about six times gravity, counts as a shake; values of
            // ordinary handling stay far below that.
            if (type == Sensor.TYPE_ACCELEROMETER
                    && (Math.abs(values[0]) > 60.0F
                            || Math.abs(values[1]) > 60.0F
                            || Math.abs(values[2]) > 60.0F)) {
                vibrator.vibrate(500L);
                // busy is set before the simulated click so that further sensor events in the same
                // shake do nothing.
                busy = true;
                refreshLayout.performClick();
            }
        }
    }

    /**
     * Keeps the screen on while the fragment is started; onStop clears the same window flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams attributes = mainActivity.getWindow()
                .getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mainActivity.getWindow().setAttributes(attributes);
    }

    @Override
    public void onStop() {
        super.onStop();
        WindowManager.LayoutParams attributes = mainActivity.getWindow()
                .getAttributes();
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mainActivity.getWindow().setAttributes(attributes);
    }
}
