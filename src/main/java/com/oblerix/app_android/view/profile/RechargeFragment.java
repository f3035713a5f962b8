/*
 * Shows a meter's name, balance and icon with up to six goods rows, and runs a card recharge
 * against an HTTP service. onCreateView reads the meter given to setMeter and starts
 * GoodsLoadTask, which fills goodsList off the UI thread and triggers refreshGoodsViews through
 * refreshHandler. Tapping a goods row sends that goods and the meter to the main activity's
 * handler. The recharge button checks the card length and asks for confirmation;
 * CardConfirmClickListener then runs recharge on a new thread, and its outcome code goes to
 * resultHandler, which shows a dialog.
 */
package com.oblerix.app_android.view.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.ServerApi;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Single shared instance handed out by getInstance; it keeps its inflated view and meter
     * between uses.
     */
    private static RechargeFragment instance = null;
    private RelativeLayout backLayout;
    private LinearLayout rootLayout;
    private View rootView;
    /**
     * Set in onCreate and read by the listener and handler classes, so it is null until onCreate
     * has run.
     */
    MainActivity activity;
    private ImageView meterImage;
    private TextView meterNameText;
    private TextView meterFeeText;
    private TextView option1PriceText;
    private TextView option1SendPriceText;
    private TextView option2PriceText;
    private TextView option2SendPriceText;
    private TextView option3PriceText;
    private TextView option3SendPriceText;
    private TextView option4PriceText;
    private TextView option4SendPriceText;
    private TextView option5PriceText;
    private TextView option5SendPriceText;
    private TextView option6PriceText;
    private TextView option6SendPriceText;
    private ImageView option1CheckIcon;
    private ImageView option2CheckIcon;
    private ImageView option3CheckIcon;
    private ImageView option4CheckIcon;
    private ImageView option5CheckIcon;
    private ImageView option6CheckIcon;
    /**
     * Filled by loadGoodsInfo on a worker thread; index i drives option row i+1 in
     * refreshGoodsViews and openGoodsDetail.
     */
    private ArrayList<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
    /**
     * Package-visible so RechargeTask and RefreshHandler can read and clear the card number.
     */
    EditText cardInput;
    private ImageView rechargeButton;
    private RelativeLayout option1Layout;
    private RelativeLayout option2Layout;
    private RelativeLayout option3Layout;
    private RelativeLayout option4Layout;
    private RelativeLayout option5Layout;
    private RelativeLayout option6Layout;
    /**
     * Last tapped row, 0 to 5.
     */
    private int selectedIndex;
    /**
     * Meter shown and recharged; it must be set through setMeter before onCreateView, which reads
     * its fields.
     */
    private DeviceInfo meter;
    /**
     * Both handlers bind to the looper of the thread that constructs the fragment, so that thread
     * must have a looper; messages sent from worker threads are handled there.
     */
    Handler refreshHandler = new RefreshHandler(this);
    private Handler resultHandler = new ResultHandler(this);

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static RechargeFragment getInstance() {
        if (RechargeFragment.instance == null)
            RechargeFragment.instance = new RechargeFragment();
        return RechargeFragment.instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across calls, so view lookups and listeners are wired only the
        // first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_device_cz, container, false);

            rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_mydevice_cz_rootview);
            backLayout = (RelativeLayout) rootView.findViewById(R.id.re_back_control_mydevice_cz);
            meterImage = (ImageView) rootView.findViewById(R.id.img_mydevice_cz_meter);
            meterNameText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_metername);
            meterFeeText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_meterfee);
            option1PriceText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_011);
            option1SendPriceText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_012);
            option1CheckIcon = (ImageView) rootView.findViewById(R.id.img_mydevice_cz_013);
            option2PriceText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_021);
            option2SendPriceText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_022);
            option2CheckIcon = (ImageView) rootView.findViewById(R.id.img_mydevice_cz_023);
            option3PriceText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_031);
            option3SendPriceText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_032);
            option3CheckIcon = (ImageView) rootView.findViewById(R.id.img_mydevice_cz_033);
            option4PriceText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_041);
            option4SendPriceText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_042);
            option4CheckIcon = (ImageView) rootView.findViewById(R.id.img_mydevice_cz_043);
            option5PriceText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_051);
            option5SendPriceText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_052);
            option5CheckIcon = (ImageView) rootView.findViewById(R.id.img_mydevice_cz_053);
            option6PriceText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_061);
            option6SendPriceText = (TextView) rootView.findViewById(R.id.tx_mydevice_cz_062);
            option6CheckIcon = (ImageView) rootView.findViewById(R.id.img_mydevice_cz_063);
            cardInput = (EditText) rootView.findViewById(R.id.et_mydevice_cz_card);
            rechargeButton = (ImageView) rootView.findViewById(R.id.img_mydevice_cz_btn);
            option1Layout = (RelativeLayout) rootView.findViewById(R.id.re_mydevice_cz_001);
            option2Layout = (RelativeLayout) rootView.findViewById(R.id.re_mydevice_cz_002);
            option3Layout = (RelativeLayout) rootView.findViewById(R.id.re_mydevice_cz_003);
            option4Layout = (RelativeLayout) rootView.findViewById(R.id.re_mydevice_cz_004);
            option5Layout = (RelativeLayout) rootView.findViewById(R.id.re_mydevice_cz_005);
            option6Layout = (RelativeLayout) rootView.findViewById(R.id.re_mydevice_cz_006);

            // rootLayout gets the listener too, so a tap on empty space reaches onClick, which
            // hides the keyboard and does nothing else.
            backLayout.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
            option1Layout.setOnClickListener(this);
            option2Layout.setOnClickListener(this);
            option3Layout.setOnClickListener(this);
            option4Layout.setOnClickListener(this);
            option5Layout.setOnClickListener(this);
            option6Layout.setOnClickListener(this);
            rechargeButton.setOnClickListener(this);

        } else {
            // A reused view may still be attached to the previous container; Android allows only
            // one parent per view, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Runs on every call, so a meter passed to setMeter since the last display is shown.
        this.refreshMeterInfo();

        // Goods are reloaded every time the view is created; the rows update once refreshHandler
        // gets the result.
        new Thread(new GoodsLoadTask(this)).start();

        return rootView;
    }

    /**
     * Packs the chosen goods and the meter into a Bundle and posts it as message 100016 to the
     * main activity's handler, with meterKind fixed at 0 and orderType at 1. A row with no loaded
     * goods, such as row index 4 when three goods arrived, is ignored.
     */
    private void openGoodsDetail(int goodsIndex) {
        if (goodsIndex >= this.goodsList.size()) {
            return;
        }

        GoodsInfo goods = this.goodsList.get(goodsIndex);
        // Both prices must be numeric strings; parseDouble throws NumberFormatException otherwise,
        // including on the empty defaults of GoodsInfo.
        double discountPrice = Double.parseDouble(goods.discountPrice);
        double oldPrice = Double.parseDouble(goods.price);
        String goodsName = goods.goodsName;
        String goodsID = goods.goodsId;
        String goodsImage = goods.imageUrl1;

        Bundle bundle = new Bundle();
        bundle.putString("meterNum", this.meter.deviceNum);
        bundle.putString("meterName", this.meter.deviceName);
        bundle.putString("meterType", this.meter.deviceType);
        bundle.putInt("meterOPT_ID", this.meter.optId);
        bundle.putDouble("goodsOldPrice", oldPrice);
        bundle.putDouble("goodsCurrentPrice", discountPrice);
        bundle.putString("goodsName", goodsName);
        bundle.putString("goodsID", goodsID);
        bundle.putInt("meterKind", 0);
        bundle.putInt("orderType", 1);
        bundle.putString("goodsImage", goodsImage);
        Message message = new Message();
        message.setData(bundle);
        message.what = 100016;
        this.activity.getMainHandler().sendMessage(message);
    }

    /**
     * Hides the soft keyboard for the window that holds the tapped view; onClick calls it before
     * handling any tap.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) this.activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Fills the name, balance and icon from meter. The icon comes from the first of three string
     * resources found inside deviceType, which selects the watermeter, electricmeter or gasmeter
     * drawable, with watermeter as the fallback.
     */
    private void refreshMeterInfo() {
        this.meterNameText.setText(this.meter.deviceName);
        String yuan = this.activity.getApplicationContext().getString(R.string.mydevice_meterdetail_yen);
        // Double.toString is used, so a balance of 12.5 shows as 12.5 followed by the currency
        // text, with no fixed number of decimals.
        this.meterFeeText.setText(Double.toString(this.meter.balanceFee) + yuan);

        if (this.meter.deviceType.indexOf(this.activity.getApplicationContext().getString(R.string.mydevice_czdetail_meter01)) != -1) {
            this.meterImage.setImageResource(R.drawable.mydevice_detail_watermeter);
        } else if (this.meter.deviceType.indexOf(this.activity.getApplicationContext().getString(R.string.mydevice_czdetail_meter02)) != -1) {
            this.meterImage.setImageResource(R.drawable.mydevice_detail_electricmeter);
        } else if (this.meter.deviceType.indexOf(this.activity.getApplicationContext().getString(R.string.mydevice_czdetail_meter03)) != -1) {
            this.meterImage.setImageResource(R.drawable.mydevice_detail_gasmeter);
        } else {
            this.meterImage.setImageResource(R.drawable.mydevice_detail_watermeter);
        }
    }

    /**
     * Writes each loaded goods into its row: the price plus the currency text, the discount label
     * plus the discount price, and a check icon shown only when the two prices differ. It must run
     * on the UI thread, as RefreshHandler does. Rows beyond the list keep their old contents, and
     * the list must hold at most six goods, the size of the row arrays.
     */
    final void refreshGoodsViews() {
        String yuan = this.activity.getApplicationContext().getString(R.string.mydevice_meterdetail_yen);
        String discount = this.activity.getApplicationContext().getString(R.string.mydevice_meterdetail_sendprice);
        TextView[] priceText = {this.option1PriceText, this.option2PriceText, this.option3PriceText, this.option4PriceText, this.option5PriceText, this.option6PriceText};
        TextView[] discountText = {this.option1SendPriceText, this.option2SendPriceText, this.option3SendPriceText, this.option4SendPriceText, this.option5SendPriceText, this.option6SendPriceText};
        ImageView[] checkIcon = {this.option1CheckIcon, this.option2CheckIcon, this.option3CheckIcon, this.option4CheckIcon, this.option5CheckIcon, this.option6CheckIcon};

        for (int i = 0; i < this.goodsList.size(); ++i) {
            GoodsInfo goods = this.goodsList.get(i);
            priceText[i].setText(goods.price + yuan);
            discountText[i].setText(discount + goods.discountPrice);

            // Example: price 100 and discount price 95 show the icon; "100" and "100.0" parse as
            // equal and hide it.
            if (Double.parseDouble(goods.price) != Double.parseDouble(goods.discountPrice)) {
                checkIcon[i].setVisibility(View.VISIBLE);
            } else {
                checkIcon[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fetches the goods list with an HTTP GET and rebuilds goodsList from the GetGoodsInfoResult
     * array. Returns 0 on success and -8 on any exception; GoodsLoadTask ignores the value.
     */
    final int loadGoodsInfo() {
        int ret = 0;

        try {
            String request = "http://203.0.113.10:8800/service1.svc/GetGoodsInfo?g_id=1&mac=";
            String result = HttpUtil.httpGet(request);

            JSONObject goodObj = new JSONObject(result);
            JSONArray goodsArray = goodObj.getJSONArray("GetGoodsInfoResult");

            // The list is cleared only after the reply parses, so a failed request keeps the
            // previous list, while a failure inside the loop leaves a partial list.
            this.goodsList.clear();
            for (int i = 0; i < goodsArray.length(); ++i) {
                JSONObject tmpGoods = goodsArray.getJSONObject(i);

                GoodsInfo goods = new GoodsInfo(this);
                goods.price = tmpGoods.getString("gm_price");
                goods.discountPrice = tmpGoods.getString("gm_fPrice");
                goods.description = tmpGoods.getString("gm_describe");
                goods.goodsName = tmpGoods.getString("gm_name");
                goods.goodsId = tmpGoods.getString("gm_id");
                goods.imageUrl1 = tmpGoods.getString("gm_imageURL1");
                this.goodsList.add(goods);
            }
        } catch (Exception e) {
            ret = -8;
        }

        return ret;
    }

    /**
     * Accepts only a card number of exactly 12 characters. Shorter or longer input shows an error
     * dialog with no listener; exactly 12 shows the number in a confirmation dialog whose OK
     * button starts the recharge through CardConfirmClickListener.
     */
    private void confirmCardAndRecharge() {
        String title = this.activity.getApplicationContext().getString(R.string.mydevice_cz_title);
        String cancelText = this.activity.getApplicationContext().getString(R.string.mydevice_cz_cancel);

        if (cardInput.getText().length() < 12) {
            String shortCardError = this.activity.getApplicationContext().getString(R.string.mydevice_cz_guaerror11);
            AppUtils.showDialog(this.getActivity(), title, shortCardError, "", cancelText, null);
        } else if (cardInput.getText().length() > 12) {
            String longCardErrorHead = this.activity.getApplicationContext().getString(R.string.mydevice_cz_guaerror21);
            String longCardErrorTail = this.activity.getApplicationContext().getString(R.string.mydevice_cz_guaerror22);
            // Example: 15 characters gives 15 - 11 = 4, which is placed between the two error
            // texts.
            String number = String.valueOf(cardInput.getText().length() - 11);

            String longCardError = longCardErrorHead + number + longCardErrorTail;
            AppUtils.showDialog(this.getActivity(), title, longCardError, "", cancelText, null);
        } else {
            String confirmHead = this.activity.getApplicationContext().getString(R.string.mydevice_cz_guainfo31);
            String confirmTail = this.activity.getApplicationContext().getString(R.string.mydevice_cz_guainfo32);
            String confirmMessage = confirmHead + cardInput.getText() + confirmTail;
            String confirmOk = this.activity.getApplicationContext().getString(R.string.mydevice_cz_guaok);
            String confirmCancel = this.activity.getApplicationContext().getString(R.string.mydevice_cz_guacancel);
            AppUtils.showDialog(this.getActivity(), title, confirmMessage, confirmOk, confirmCancel, new CardConfirmClickListener(this));
        }
    }

    /**
     * Sends the recharge request from a worker thread started for RechargeTask and reports the
     * outcome to resultHandler as a code. Returns 0, or -8 when an exception was caught;
     * RechargeTask discards the value.
     */
    final int recharge(double czFee, int czType, String czCard) {
        int ret = 0;
        int czResultInt = 0;
        String czFeeStr = "";
        String czResult = "";

        try {
            String userLoginName = AppUtils.getStringPref(this.activity, "userLoginName");
            userLoginName = new String(userLoginName.getBytes("UTF-8"), "UTF-8");
            // The card number and login name are URL-encoded, while deviceNum and the fee go in as
            // they are, so a fee of 0.0 appears as CZFee=0.0.
            String request = "http://203.0.113.10:8800/service1.svc/DeviceCZ?dNum=" + this.meter.deviceNum + "&CZFee=" + czFee
                + "&CZCard=" + URLEncoder.encode(czCard, "UTF-8") + "&CZType=" + czType
                + "&userLoginName=" + URLEncoder.encode(userLoginName, "UTF-8") + "&mac=";
            String result = HttpUtil.httpGet(request);

            JSONObject jObj = new JSONObject(result);
            // A missing DeviceCZResult key, or a reply under two characters, throws and ends in
            // the catch with code -5.
            czResult = jObj.getString("DeviceCZResult");
            // The first two characters carry the result code
            if (czResult.substring(0, 2).equals("00")) {
                czResultInt = 0;
                // The amount text is everything from index 20 on; for example, a 25-character
                // result yields its last 5 characters. A success reply shorter than 20 characters
                // throws here and is reported as -5 instead.
                czFeeStr = czResult.substring(20, czResult.length());
                ServerApi.setContext(this.activity.getApplicationContext());
                // User messages are synced on this worker thread before the success message is
                // posted.
                ServerApi.syncUserMessages();
                Message message = new Message();
                message.what = czResultInt;
                Bundle bundle = new Bundle();
                bundle.putString("czFeeStr", czFeeStr);
                message.setData(bundle);
                this.resultHandler.sendMessage(message);
            } else if (czResult.substring(0, 2).equals("-5")) {
                czResultInt = -1;
                Message message = new Message();
                message.what = czResultInt;
                resultHandler.sendMessage(message);
            } else if (czResult.substring(0, 2).equals("-6")) {
                czResultInt = -2;
                Message message = new Message();
                message.what = czResultInt;
                resultHandler.sendMessage(message);
            } else if (czResult.substring(0, 2).equals("-1")) {
                czResultInt = -3;
                Message message = new Message();
                message.what = czResultInt;
                resultHandler.sendMessage(message);
            } else {
                czResultInt = -4;
                Message message = new Message();
                message.what = czResultInt;
                resultHandler.sendMessage(message);
            }
        } catch (Exception e) {
            ret = -8;
            czResultInt = -5;
            Message message = new Message();
            message.what = czResultInt;
            resultHandler.sendMessage(message);
        }

        return ret;
    }

    /**
     * Must be called before the view is created or shown again; onCreateView and the other methods
     * that read meter assume it is set.
     */
    public void setMeter(DeviceInfo meter) {
        this.meter = meter;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Every tap hides the keyboard first. The back control posts 100000 to the main handler, the
     * six rows select index 0 to 5 and open that goods, and the button runs the card check;
     * rootLayout and any other id fall to default.
     */
    @Override
    public void onClick(View view) {
        hideKeyboard(view);

        switch (view.getId()) {
            case R.id.re_back_control_mydevice_cz: {
                Message message = new Message();
                message.what = 100000;
                this.activity.getMainHandler().sendMessage(message);
                break;
            }

            case R.id.re_mydevice_cz_001: {
                this.selectedIndex = 0;
                openGoodsDetail(this.selectedIndex);
                break;
            }

            case R.id.re_mydevice_cz_002: {
                this.selectedIndex = 1;
                openGoodsDetail(this.selectedIndex);
                break;
            }

            case R.id.re_mydevice_cz_003: {
                this.selectedIndex = 2;
                openGoodsDetail(this.selectedIndex);
                break;
            }

            case R.id.re_mydevice_cz_004: {
                this.selectedIndex = 3;
                openGoodsDetail(this.selectedIndex);
                break;
            }

            case R.id.re_mydevice_cz_005: {
                this.selectedIndex = 4;
                openGoodsDetail(this.selectedIndex);
                break;
            }

            case R.id.re_mydevice_cz_006: {
                this.selectedIndex = 5;
                openGoodsDetail(this.selectedIndex);
                break;
            }

            case R.id.img_mydevice_cz_btn: {
                confirmCardAndRecharge();
                break;
            }

            default:
                break;
        }
    }
}
