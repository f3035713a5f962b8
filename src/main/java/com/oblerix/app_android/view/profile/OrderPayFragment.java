/*
 * Shows an order's amount and points, lets the user pick one of four payment methods and starts
 * the chosen payment. onClick keeps payType and the four check marks in step, and the confirm
 * button hands payType to startPay. startPay either shows a dialog for the card option or starts a
 * worker thread for the Alipay, WeChat or wallet option. requestPaySign and coinPay call the
 * payment web service with HTTP GET and reduce its answer to a two-character result code; coinPay
 * reports its outcome to the MainActivity handler as message 100018. One shared instance comes
 * from getInstance, and its view is inflated once and then reused.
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
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.view.addin.ProgressDialog;

import java.net.URLEncoder;

import org.json.JSONObject;

public class OrderPayFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created lazily by getInstance and held in a static field, so every later call returns the
     * same fragment together with its cached rootView and the values set on it.
     */
    private static OrderPayFragment instance = null;
    private final int codeMinus1 = -1;
    private final int codeMinus11 = -11;
    private final int codeMinus2 = -2;
    private final int codeMinus3 = -3;
    private final int codeMinus4 = -4;
    private final int codeMinus8 = -8;
    private RelativeLayout backLayout;
    private Button cancelButton;
    private ImageView checkCard;
    private ImageView checkAlipay;
    private ImageView checkWechat;
    private ImageView checkWallet;
    private Button confirmButton;
    private RelativeLayout cardLayout;
    private RelativeLayout alipayLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout walletLayout;
    private double amount;
    MainActivity activity;
    private int points = 0;
    private double fee = 0.0D;
    private String prefix = "";
    private String meterNumber = "";
    private String payUrl = "";
    private String message = "";
    private String orderNo;
    private int payMode = 0;
    /**
     * The selected payment method, as onClick sets it from the tapped row and startPay dispatches
     * it: 1 card, 2 Alipay, 3 WeChat, 4 wallet. It defaults to 2 and is package-visible.
     */
    int payType = 2;
    private TextView info001Text;
    private TextView info002Text;
    /**
     * Set and shown only on startPay's payType 3 path; nothing in this class dismisses it.
     */
    ProgressDialog loadingDialog = null;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    private final int modeFour = 4;
    private View rootView;
    Handler handler = new PayResultHandler(this);

    public static OrderPayFragment getInstance() {
        if (instance == null) {
            instance = new OrderPayFragment();
        }
        return instance;
    }

    /**
     * Builds the CoinPay request, waits for HttpUtil.httpGet to return the response and posts the
     * mapped status under the key orderPayResultStatus as message 100018 to the activity's
     * handler. Exactly one message is posted per call, either here or from the catch.
     */
    final void coinPay(String payPwd, String orderNum, String appId,
                 String orderFee, String body, String serviceUrl,
                 String notifyUrl, String tradeType, String nonceStr,
                 String partnerId, String buyerId, String sign) {
        try {
            // The password is encoded twice: first on its own, then again with nonceStr appended.
            // For password p and nonce n, the request carries encode(encode(p) + n), so the sent
            // value changes with every nonce.
            String pwdHash = SignUtil.encode(payPwd);
            // Only body, serviceUrl and notifyUrl are URL-encoded as UTF-8. The other values are
            // inserted as given, so they must already be safe to place in a query string.
            String url = "http://203.0.113.10:8800/service1.svc/CoinPay?payPWD="
                    + SignUtil.encode(pwdHash + nonceStr) + "&O_Num=" + orderNum + "&O_Fee="
                    + orderFee + "&body=" + URLEncoder.encode(body, "UTF-8") + "&serviceUrl=" + URLEncoder.encode(serviceUrl, "UTF-8")
                    + "&notify_url=" + URLEncoder.encode(notifyUrl, "UTF-8") + "&trade_type=" + tradeType + "&nonceStr="
                    + nonceStr + "&partnerid=" + partnerId + "&buyerID=" + buyerId
                    + "&sign=" + sign;
            String response = HttpUtil.httpGet(url);
            JSONObject json = new JSONObject(response);
            // Only the first two characters of CoinPayResult are compared. "00..." becomes COIN_00
            // and "-3..." becomes COIN_M3. A result shorter than two characters throws here, and
            // so does a response without that key; both end in the catch.
            String resultCode = json.getString("CoinPayResult").substring(0, 2);
            String status;
            if (resultCode.equals("00")) {
                status = "COIN_00";
            } else if (resultCode.equals("-1")) {
                status = "COIN_M1";
            } else if (resultCode.equals("-2")) {
                status = "COIN_M2";
            } else if (resultCode.equals("-3")) {
                status = "COIN_M3";
            } else if (resultCode.equals("-4")) {
                status = "COIN_M4";
            } else if (resultCode.equals("-5")) {
                status = "COIN_M5";
            } else if (resultCode.equals("-6")) {
                status = "COIN_M6";
            } else if (resultCode.equals("-7")) {
                status = "COIN_M7";
            } else if (resultCode.equals("-9")) {
                status = "COIN_M9";
            } else {
                // Any other prefix, including "-8", becomes COIN_M8.
                status = "COIN_M8";
            }

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("orderPayResultStatus", status);
            msg.setData(bundle);
            msg.what = 100018;
            this.activity.getHandler().sendMessage(msg);
        } catch (Exception e) {
            // no answer to read: shown as the failed coin payment (-8), like an unknown code
            Message failedMessage = new Message();
            Bundle failedBundle = new Bundle();
            failedBundle.putString("orderPayResultStatus", "COIN_M8");
            failedMessage.setData(failedBundle);
            failedMessage.what = 100018;
            this.activity.getHandler().sendMessage(failedMessage);
        }
    }

    /**
     * Dispatches on payType. 1 shows a dialog with the card error text and a cancel label and
     * starts nothing. 2, 3 and 4 each start a new thread with the matching runnable. Any other
     * value does nothing.
     */
    private void startPay(int type) {
        switch (type) {
            case 1:
                AppUtils.showDialog(getActivity(),
                        this.activity.getApplicationContext().getString(R.string.mydevice_cz_title),
                        this.activity.getApplicationContext().getString(
                                R.string.order_pay_card_error_01),
                        "", this.activity.getApplicationContext().getString(
                                R.string.mydevice_cz_cancel), null);
                return;
            case 2:
                new Thread(new AlipayCheckRunnable(this)).start();
                return;
            case 3:
                // Only the WeChat option shows a progress dialog. It is shown on the calling
                // thread before the worker thread starts.
                this.loadingDialog = new ProgressDialog(this.activity);
                this.loadingDialog.show();
                new Thread(new WechatPayRunnable(this)).start();
                return;
            case 4:
                new Thread(new CoinPayRunnable(this)).start();
                return;
        }
    }

    /**
     * Asks CreatePaySign for a signature of orderNo under the given pay type and waits for the
     * answer. A result starting with "00" returns everything from index 3 on, so "00|abc" returns
     * "abc". The prefixes "-1" to "-4" return that code. An empty result, any other prefix or any
     * exception returns "-8". The mac parameter is sent empty.
     */
    String requestPaySign(int type) {
        String result = "-8";
        try {
            String response = HttpUtil.httpGet(new StringBuilder(
                    "http://203.0.113.10:8800/service1.svc/CreatePaySign?O_Num=").append(
                    this.orderNo).append("&Pay_Type=").append(type).append("&mac=")
                    .toString());
            JSONObject json = new JSONObject(response);
            String signResult = json.getString("CreatePaySignResult");
            if (!signResult.equals("")) {
                // A result of exactly "00" has no character at index 3, so substring(3) throws and
                // the method returns "-8". A one-character result already throws at substring(0,
                // 2) with the same outcome.
                if (signResult.substring(0, 2).equals("00"))
                    result = signResult.substring(3);
                else if (signResult.substring(0, 2).equals("-1"))
                    result = "-1";
                else if (signResult.substring(0, 2).equals("-2"))
                    result = "-2";
                else if (signResult.substring(0, 2).equals("-3"))
                    result = "-3";
                else if (signResult.substring(0, 2).equals("-4"))
                    result = "-4";
                else
                    result = "-8";
            } else {
                result = "-8";
            }
        } catch (Exception e) {
        }
        return result;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * amount, points and prefix are read each time onCreateView runs. A value set after the view
     * exists appears only the next time the view is created.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * A payMode of 6 makes the back row post 60006 instead of 100000.
     */
    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setMeterNumber(String meterNumber) {
        this.meterNumber = meterNumber;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Each row tap sets payType and shows only the matching check mark, so the visible mark always
     * names the method that confirm will start. Confirm passes the current payType to startPay.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.re_back_control_mydevice_order_pay:
                // Back only posts a code to the activity's handler: 60006 when payMode is 6, and
                // 100000 otherwise.
                if (this.payMode == 6) {
                    Message msg = new Message();
                    msg.what = 60006;
                    this.activity.getHandler().sendMessage(msg);
                    return;
                }
                Message msg = new Message();
                msg.what = 100000;
                this.activity.getHandler().sendMessage(msg);
                return;
            case R.id.btn_order_pay_confirm:
                startPay(this.payType);
                return;
            case R.id.re_order_pay_info3:
                this.payType = 1;
                this.checkCard.setVisibility(View.VISIBLE);
                this.checkAlipay.setVisibility(View.INVISIBLE);
                this.checkWechat.setVisibility(View.INVISIBLE);
                this.checkWallet.setVisibility(View.INVISIBLE);
                return;
            case R.id.re_order_pay_info4:
                this.payType = 2;
                this.checkCard.setVisibility(View.INVISIBLE);
                this.checkAlipay.setVisibility(View.VISIBLE);
                this.checkWechat.setVisibility(View.INVISIBLE);
                this.checkWallet.setVisibility(View.INVISIBLE);
                return;
            case R.id.re_order_pay_info5:
                this.payType = 3;
                this.checkCard.setVisibility(View.INVISIBLE);
                this.checkAlipay.setVisibility(View.INVISIBLE);
                this.checkWechat.setVisibility(View.VISIBLE);
                this.checkWallet.setVisibility(View.INVISIBLE);
                return;
            case R.id.re_order_pay_info_wallet:
                this.payType = 4;
                this.checkCard.setVisibility(View.INVISIBLE);
                this.checkAlipay.setVisibility(View.INVISIBLE);
                this.checkWechat.setVisibility(View.INVISIBLE);
                this.checkWallet.setVisibility(View.VISIBLE);
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a MainActivity, because this cast throws for any other
        // activity. coinPay, startPay, onClick and onCreateView all depend on this reference.
        this.activity = ((MainActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree is inflated and its listeners are wired only on the first call, and the
        // result is cached in rootView. On later calls the cached view is first detached from its
        // old parent, because a view can have only one parent and adding it again would throw.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_my_device_order_pay,
                    container, false);
            this.backLayout = ((RelativeLayout) this.rootView
                    .findViewById(R.id.re_back_control_mydevice_order_pay));
            this.cancelButton = ((Button) this.rootView
                    .findViewById(R.id.btn_mydevice_order_pay_cancel));
            this.info001Text = ((TextView) this.rootView
                    .findViewById(R.id.tv_order_pay_info001));
            this.info002Text = ((TextView) this.rootView
                    .findViewById(R.id.tv_order_pay_info002));
            this.cardLayout = ((RelativeLayout) this.rootView
                    .findViewById(R.id.re_order_pay_info3));
            this.checkCard = ((ImageView) this.rootView
                    .findViewById(R.id.img_order_pay_info_checkon31));
            this.alipayLayout = ((RelativeLayout) this.rootView
                    .findViewById(R.id.re_order_pay_info4));
            this.checkAlipay = ((ImageView) this.rootView
                    .findViewById(R.id.img_order_pay_info_checkon41));
            this.wechatLayout = ((RelativeLayout) this.rootView
                    .findViewById(R.id.re_order_pay_info5));
            this.checkWechat = ((ImageView) this.rootView
                    .findViewById(R.id.img_order_pay_info_checkon51));
            this.walletLayout = ((RelativeLayout) this.rootView
                    .findViewById(R.id.re_order_pay_info_wallet));
            this.checkWallet = ((ImageView) this.rootView
                    .findViewById(R.id.img_order_pay_info_checkon_wallet));
            this.confirmButton = ((Button) this.rootView
                    .findViewById(R.id.btn_order_pay_confirm));
            this.backLayout.setOnClickListener(this);
            this.cardLayout.setOnClickListener(this);
            this.alipayLayout.setOnClickListener(this);
            this.wechatLayout.setOnClickListener(this);
            this.walletLayout.setOnClickListener(this);
            this.confirmButton.setOnClickListener(this);
        } else {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null)
                parent.removeView(this.rootView);
        }
        // This text and the check marks are refreshed on every call, including when the cached
        // view is reused, so the latest amount, points and prefix appear.
        this.cancelButton.setVisibility(View.INVISIBLE);
        String amountText = String.format(this.activity.getApplicationContext().getString(
                R.string.order_pay_info001), Double.valueOf(this.amount));
        this.info001Text.setText(amountText);
        String pointsText = String.format(this.activity.getApplicationContext().getString(
                R.string.order_pay_info002), Integer.valueOf(this.points));
        this.info002Text.setText(this.prefix + pointsText);
        // Restores the check mark for the current payType, so a reused view shows the last method
        // the user chose.
        switch (this.payType) {

            case 1:
                this.checkCard.setVisibility(View.VISIBLE);
                this.checkAlipay.setVisibility(View.INVISIBLE);
                this.checkWechat.setVisibility(View.INVISIBLE);
                this.checkWallet.setVisibility(View.INVISIBLE);
                return this.rootView;

            case 2:
                this.checkCard.setVisibility(View.INVISIBLE);
                this.checkAlipay.setVisibility(View.VISIBLE);
                this.checkWechat.setVisibility(View.INVISIBLE);
                this.checkWallet.setVisibility(View.INVISIBLE);
                return this.rootView;

            case 3:
                this.checkCard.setVisibility(View.INVISIBLE);
                this.checkAlipay.setVisibility(View.INVISIBLE);
                this.checkWechat.setVisibility(View.VISIBLE);
                return this.rootView;

            case 4:
                this.checkCard.setVisibility(View.INVISIBLE);
                this.checkAlipay.setVisibility(View.INVISIBLE);
                this.checkWechat.setVisibility(View.INVISIBLE);
                this.checkWallet.setVisibility(View.VISIBLE);
                return this.rootView;
        }
        // A payType outside 1 to 4 shows the wallet mark.
        this.checkCard.setVisibility(View.INVISIBLE);
        this.checkAlipay.setVisibility(View.INVISIBLE);
        this.checkWechat.setVisibility(View.INVISIBLE);
        this.checkWallet.setVisibility(View.VISIBLE);
        return this.rootView;
    }
}
