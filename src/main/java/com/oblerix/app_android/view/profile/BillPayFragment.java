/*
 * Shows the bill for one meter and starts its payment. After setMeter supplies the meter,
 * onCreateView starts a background thread running BillLoadTask. loadGoods fetches the goods list
 * for the meter, totals price and amount into the shared goods object, and returns 0, -1 or -8,
 * the same message codes RechargeHandler handles. RechargeHandler then fills or clears the views
 * and enables or disables confirm. onClick sends either a back message or a payment bundle to the
 * activity's main handler.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillPayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Single shared instance handed out by getInstance; its cached rootView and view fields
     * persist for as long as this object does.
     */
    private static BillPayFragment instance;
    /**
     * Inflated once and reused by later onCreateView calls; see the detach step there.
     */
    private View rootView;
    MainActivity activity;
    /**
     * Meter being billed; it must be set through setMeter before the view is created, because
     * loadGoods and the handler read its fields.
     */
    DeviceInfo meter;
    /**
     * Holds the last fetched item's details; loadGoods overwrites its price and imageUrl1 with
     * totals, and the handler and onClick read it.
     */
    GoodsInfo goods = new GoodsInfo(this);

    ImageView meterImage;
    TextView meterNameView;
    TextView outTimeView;
    TextView reserve1View;
    TextView reserveView;
    TextView amountView;
    TextView priceView;
    Button confirmButton;

    private RelativeLayout backLayout;

    /**
     * Receives the load status messages and updates this fragment's views; it is built with the
     * fragment so it can reach the fragment's fields.
     */
    Handler handler = new RechargeHandler(this);

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static BillPayFragment getInstance() {

        if (instance == null) {
            instance = new BillPayFragment();
        }

        return instance;

    }

    // Returns 0 on success, -1 when no goods were found, -8 when the request or parsing failed.
    final int loadGoods() {

        int status = 0;
        try {

            // The salt lies in 1..100000000; for example, nextInt returning -123456789 gives abs
            // 123456789, mod 100000000 gives 23456789, and adding one gives 23456790.
            String salt = Integer
                    .toString((Math.abs((new Random()).nextInt()) % 100000000) + 1);
            // Request signature over meter number, salt and the shared key
            String mac = SignUtil.sign(meter.deviceNum + salt
                    + "SIGN_KEY_PLACEHOLDER");
            StringBuilder url = new StringBuilder();
            url.append("http://203.0.113.10:8800/service1.svc/SearchGoodsInfo?g_name=");
            url.append(meter.deviceNum);
            url.append("&g_type=");
            url.append("2");
            url.append("&salt=");
            url.append(salt);
            url.append("&mac=");
            url.append(mac);

            // Any network, JSON or number-format error from here to the end of the loop lands in
            // the catch and yields -8.
            String response = HttpUtil.httpGet(url.toString());
            JSONObject json = new JSONObject(response);
            JSONArray array = json.getJSONArray("SearchGoodsInfoResult");
            if (array.length() != 0) {
                double totalPrice = 0;
                double totalAmount = 0;

                // Each item overwrites the same goods fields, so name, id, time and reserves come
                // from the last item, while price and gm_imageURL1 are summed over all items.
                for (int i = 0; i < array.length(); i++) {

                    JSONObject item = array.getJSONObject(i);
                    goods.goodsId = item.getString("gm_id");
                    goods.model = item.getString("gm_model");
                    goods.reserve = item.getString("gm_reserve");
                    goods.outTime = item.getString("g_outTime");
                    goods.reserve1 = item.getString("gm_reserve1");
                    goods.imageUrl1 = item.getString("gm_imageURL1");
                    // gm_imageURL1 is parsed as a number and summed as the amount; a non-numeric
                    // value throws and ends the load with -8.
                    totalAmount += Double.parseDouble(goods.imageUrl1);
                    goods.price = item.getString("gm_fPrice");
                    totalPrice += Double.parseDouble(goods.price);
                    goods.goodsName = item.getString("gm_name");

                }

                // Amount due after subtracting the meter's credit, never below zero
                double money = totalPrice - meter.credit;
                // Example: items priced 30 and 20 with a credit of 60 give -10, stored as 0; with
                // a credit of 15 they give 35.
                if (money < 0) {
                    money = 0;
                }
                // These replace the last item's strings, so after success price holds the amount
                // due and imageUrl1 the summed amount, both as Double strings such as "35.0".
                goods.price = Double.toString(money);
                goods.imageUrl1 = Double.toString(totalAmount);

            } else {
                // An empty result array means there is nothing to pay for this meter.
                status = -1;
            }
        } catch (Exception e) {
            status = -8;
        }
        return status;

    }

    public void setMeter(DeviceInfo meter) {
        this.meter = meter;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.re_back_control_mydevice_czjf: {
            Message msg = new Message();
            msg.what = 100000;
            activity.getMainHandler().sendMessage(msg);
            break;
        }
        case R.id.btn_mydevice_czjf_confirm:

            String errorDlgTitle = "提示";
            String errorDlgMsg = "";
            String errorDlgPositive = "";
            String errorDlgNegative;

            // Parses the amount due set by loadGoods; the handler enables confirm only after a
            // successful load and disables it on -1 or -8.
            double currentPrice = Double.parseDouble(goods.price);

            // Same value as currentPrice, so the bundle carries equal old and current prices.
            double oldPrice = Double.parseDouble(goods.price);
            String goodsName = goods.goodsName;
            String goodsID = goods.goodsId;

            // loadGoods clamps negative totals to exactly 0, so this exact comparison catches the
            // case where credit covers the whole bill.
            if (currentPrice == 0) {

                errorDlgMsg = "应缴金额为0，费用将自动从余额中扣除！";
                errorDlgNegative = activity
                        .getApplicationContext()
                        .getString(R.string.mydevice_czjf_cancel);
                // Empty positive text and a null listener leave only the dismiss button, and
                // returning here sends no payment message.
                AppUtils.showDialog(getActivity(), errorDlgTitle, errorDlgMsg,
                        errorDlgPositive, errorDlgNegative, null);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("meterNum", meter.deviceNum);
            bundle.putString("meterName", meter.deviceName);
            bundle.putString("meterType", meter.deviceType);

            bundle.putInt("meterOPT_ID", meter.optId);
            bundle.putDouble("goodsOldPrice", oldPrice);
            bundle.putDouble("goodsCurrentPrice", currentPrice);
            bundle.putString("goodsName", goodsName);
            bundle.putString("goodsID", goodsID);
            // Kind 1 and order type 3 are fixed for every payment sent from this screen.
            bundle.putInt("meterKind", 1);
            bundle.putInt("orderType", 3);
            bundle.putString("goodsImage", "");

            Message msg = new Message();
            msg.what = 100021;
            msg.setData(bundle);
            activity.getMainHandler().sendMessage(msg);

            break;

        default:
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity, whose getMainHandler the click and dialog
        // paths use.
        this.activity = (MainActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Views are looked up and listeners wired only on the first inflation; later calls reuse
        // them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_device_cz2,
                    container, false);

            backLayout = (RelativeLayout) rootView
                    .findViewById(R.id.re_back_control_mydevice_czjf);

            meterImage = (ImageView) rootView
                    .findViewById(R.id.img_mydevice_czjf_meter);
            meterNameView = (TextView) rootView
                    .findViewById(R.id.mydevice_czjf_01);
            outTimeView = (TextView) rootView.findViewById(R.id.mydevice_czjf_02);
            reserve1View = (TextView) rootView
                    .findViewById(R.id.mydevice_czjf_03);
            reserveView = (TextView) rootView.findViewById(R.id.mydevice_czjf_04);
            amountView = (TextView) rootView.findViewById(R.id.mydevice_czjf_05);
            priceView = (TextView) rootView.findViewById(R.id.mydevice_czjf_06);

            confirmButton = (Button) rootView
                    .findViewById(R.id.btn_mydevice_czjf_confirm);

            backLayout.setOnClickListener(this);
            confirmButton.setOnClickListener(this);

        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        }

        // Runs on every onCreateView, so the bill reloads each time the view is created, and the
        // results reach the UI through handler.
        final Thread loadDataThread = new Thread(new BillLoadTask(this));

        loadDataThread.start();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The singleton keeps these views, so blanking them makes a reused view start empty until
        // the next load fills it.
        meterNameView.setText("");
        outTimeView.setText("");
        reserve1View.setText("");
        reserveView.setText("");
        amountView.setText("");
        priceView.setText("");

    }

}
