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
    private static OrderPayFragment instance = null;
    private final int codeMinus1 = -1;
    private final int codeMinus11 = -11;
    private final int codeMinus2 = -2;
    private final int codeMinus3 = -3;
    private final int codeMinus4 = -4;
    private final int codeMinus8 = -8;
    private RelativeLayout backLayout;
    private Button cancelButton;
    private ImageView check31;
    private ImageView check41;
    private ImageView check51;
    private ImageView checkWallet;
    private Button confirmButton;
    private RelativeLayout payInfo3Layout;
    private RelativeLayout payInfo4Layout;
    private RelativeLayout payInfo5Layout;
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
    int payType = 2;
    private TextView info001Text;
    private TextView info002Text;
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

    // Lets the payment runnables request a pay sign.
    static String access$2800(OrderPayFragment fragment, int paramInt) {
        return fragment.requestPaySign(paramInt);
    }

    final void coinPay(String paramString1, String paramString2, String paramString3,
                 String paramString4, String paramString5, String paramString6,
                 String paramString7, String paramString8, String paramString9,
                 String paramString10, String paramString11, String paramString12) {
        try {
            String str1 = SignUtil.encode(paramString1);
            String str2 = "http://203.0.113.10:8800/service1.svc/CoinPay?payPWD="
                    + SignUtil.encode(str1 + paramString9) + "&O_Num=" + paramString2 + "&O_Fee="
                    + paramString4 + "&body=" + URLEncoder.encode(paramString5, "UTF-8") + "&serviceUrl=" + URLEncoder.encode(paramString6, "UTF-8")
                    + "&notify_url=" + URLEncoder.encode(paramString7, "UTF-8") + "&trade_type=" + paramString8 + "&nonceStr="
                    + paramString9 + "&partnerid=" + paramString10 + "&buyerID=" + paramString11
                    + "&sign=" + paramString12;
            String str3 = HttpUtil.httpGet(str2);
            JSONObject localJSONObject = new JSONObject(str3);
            String str4 = localJSONObject.getString("CoinPayResult").substring(0, 2);
            String str6;
            if (str4.equals("00")) {
                str6 = "COIN_00";
            } else if (str4.equals("-1")) {
                str6 = "COIN_M1";
            } else if (str4.equals("-2")) {
                str6 = "COIN_M2";
            } else if (str4.equals("-3")) {
                str6 = "COIN_M3";
            } else if (str4.equals("-4")) {
                str6 = "COIN_M4";
            } else if (str4.equals("-5")) {
                str6 = "COIN_M5";
            } else if (str4.equals("-6")) {
                str6 = "COIN_M6";
            } else if (str4.equals("-7")) {
                str6 = "COIN_M7";
            } else if (str4.equals("-9")) {
                str6 = "COIN_M9";
            } else {
                str6 = "COIN_M8";
            }

            Message localMessage = new Message();
            Bundle localBundle1 = new Bundle();
            localBundle1.putString("orderPayResultStatus", str6);
            localMessage.setData(localBundle1);
            localMessage.what = 100018;
            this.activity.getHandler().sendMessage(localMessage);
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

    private void startPay(int paramInt) {
        switch (paramInt) {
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
                this.loadingDialog = new ProgressDialog(this.activity);
                this.loadingDialog.show();
                new Thread(new WechatPayRunnable(this)).start();
                return;
            case 4:
                new Thread(new CoinPayRunnable(this)).start();
                return;
        }
    }

    String requestPaySign(int paramInt) {
        String str = "-8";
        try {
            String r = HttpUtil.httpGet(new StringBuilder(
                    "http://203.0.113.10:8800/service1.svc/CreatePaySign?O_Num=").append(
                    this.orderNo).append("&Pay_Type=").append(paramInt).append("&mac=")
                    .toString());
            JSONObject localJSONObject = new JSONObject(r);
            String str2 = localJSONObject.getString("CreatePaySignResult");
            if (!str2.equals("")) {
                if (str2.substring(0, 2).equals("00"))
                    str = str2.substring(3);
                else if (str2.substring(0, 2).equals("-1"))
                    str = "-1";
                else if (str2.substring(0, 2).equals("-2"))
                    str = "-2";
                else if (str2.substring(0, 2).equals("-3"))
                    str = "-3";
                else if (str2.substring(0, 2).equals("-4"))
                    str = "-4";
                else
                    str = "-8";
            } else {
                str = "-8";
            }
        } catch (Exception localException) {
        }
        return str;
    }

    public void setFee(double paramDouble) {
        this.fee = paramDouble;
    }

    public void setPoints(int paramInt) {
        this.points = paramInt;
    }

    public void setPrefix(String paramString) {
        this.prefix = paramString;
    }

    public void setAmount(double paramDouble) {
        this.amount = paramDouble;
    }

    public void setPayMode(int paramInt) {
        this.payMode = paramInt;
    }

    public void setMeterNumber(String paramString) {
        this.meterNumber = paramString;
    }

    public void setPayUrl(String paramString) {
        this.payUrl = paramString;
    }

    public void setMessage(String paramString) {
        this.message = paramString;
    }

    public void setOrderNo(String paramString) {
        this.orderNo = paramString;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.re_back_control_mydevice_order_pay:
                if (this.payMode == 6) {
                    Message localMessage = new Message();
                    localMessage.what = 60006;
                    this.activity.getHandler().sendMessage(localMessage);
                    return;
                }
                Message localMessage = new Message();
                localMessage.what = 100000;
                this.activity.getHandler().sendMessage(localMessage);
                return;
            case R.id.btn_order_pay_confirm:
                startPay(this.payType);
                return;
            case R.id.re_order_pay_info3:
                this.payType = 1;
                this.check31.setVisibility(View.VISIBLE);
                this.check41.setVisibility(View.INVISIBLE);
                this.check51.setVisibility(View.INVISIBLE);
                this.checkWallet.setVisibility(View.INVISIBLE);
                return;
            case R.id.re_order_pay_info4:
                this.payType = 2;
                this.check31.setVisibility(View.INVISIBLE);
                this.check41.setVisibility(View.VISIBLE);
                this.check51.setVisibility(View.INVISIBLE);
                this.checkWallet.setVisibility(View.INVISIBLE);
                return;
            case R.id.re_order_pay_info5:
                this.payType = 3;
                this.check31.setVisibility(View.INVISIBLE);
                this.check41.setVisibility(View.INVISIBLE);
                this.check51.setVisibility(View.VISIBLE);
                this.checkWallet.setVisibility(View.INVISIBLE);
                return;
            case R.id.re_order_pay_info_wallet:
                this.payType = 4;
                this.check31.setVisibility(View.INVISIBLE);
                this.check41.setVisibility(View.INVISIBLE);
                this.check51.setVisibility(View.INVISIBLE);
                this.checkWallet.setVisibility(View.VISIBLE);
                return;
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.activity = ((MainActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup,
                             Bundle paramBundle) {
        if (this.rootView == null) {
            this.rootView = paramLayoutInflater.inflate(R.layout.fragment_my_device_order_pay,
                    paramViewGroup, false);
            this.backLayout = ((RelativeLayout) this.rootView
                    .findViewById(R.id.re_back_control_mydevice_order_pay));
            this.cancelButton = ((Button) this.rootView
                    .findViewById(R.id.btn_mydevice_order_pay_cancel));
            this.info001Text = ((TextView) this.rootView
                    .findViewById(R.id.tv_order_pay_info001));
            this.info002Text = ((TextView) this.rootView
                    .findViewById(R.id.tv_order_pay_info002));
            this.payInfo3Layout = ((RelativeLayout) this.rootView
                    .findViewById(R.id.re_order_pay_info3));
            this.check31 = ((ImageView) this.rootView
                    .findViewById(R.id.img_order_pay_info_checkon31));
            this.payInfo4Layout = ((RelativeLayout) this.rootView
                    .findViewById(R.id.re_order_pay_info4));
            this.check41 = ((ImageView) this.rootView
                    .findViewById(R.id.img_order_pay_info_checkon41));
            this.payInfo5Layout = ((RelativeLayout) this.rootView
                    .findViewById(R.id.re_order_pay_info5));
            this.check51 = ((ImageView) this.rootView
                    .findViewById(R.id.img_order_pay_info_checkon51));
            this.walletLayout = ((RelativeLayout) this.rootView
                    .findViewById(R.id.re_order_pay_info_wallet));
            this.checkWallet = ((ImageView) this.rootView
                    .findViewById(R.id.img_order_pay_info_checkon_wallet));
            this.confirmButton = ((Button) this.rootView
                    .findViewById(R.id.btn_order_pay_confirm));
            this.backLayout.setOnClickListener(this);
            this.payInfo3Layout.setOnClickListener(this);
            this.payInfo4Layout.setOnClickListener(this);
            this.payInfo5Layout.setOnClickListener(this);
            this.walletLayout.setOnClickListener(this);
            this.confirmButton.setOnClickListener(this);
        } else {
            ViewGroup localViewGroup = (ViewGroup) this.rootView.getParent();
            if (localViewGroup != null)
                localViewGroup.removeView(this.rootView);
        }
        this.cancelButton.setVisibility(View.INVISIBLE);
        String str1 = String.format(this.activity.getApplicationContext().getString(
                R.string.order_pay_info001), Double.valueOf(this.amount));
        this.info001Text.setText(str1);
        String str2 = String.format(this.activity.getApplicationContext().getString(
                R.string.order_pay_info002), Integer.valueOf(this.points));
        String str3 = this.prefix + str2;
        this.info002Text.setText(str3);
        switch (this.payType) {

            case 1:
                this.check31.setVisibility(View.VISIBLE);
                this.check41.setVisibility(View.INVISIBLE);
                this.check51.setVisibility(View.INVISIBLE);
                this.checkWallet.setVisibility(View.INVISIBLE);
                return this.rootView;

            case 2:
                this.check31.setVisibility(View.INVISIBLE);
                this.check41.setVisibility(View.VISIBLE);
                this.check51.setVisibility(View.INVISIBLE);
                this.checkWallet.setVisibility(View.INVISIBLE);
                return this.rootView;

            case 3:
                this.check31.setVisibility(View.INVISIBLE);
                this.check41.setVisibility(View.INVISIBLE);
                this.check51.setVisibility(View.VISIBLE);
                return this.rootView;

            case 4:
                this.check31.setVisibility(View.INVISIBLE);
                this.check41.setVisibility(View.INVISIBLE);
                this.check51.setVisibility(View.INVISIBLE);
                this.checkWallet.setVisibility(View.VISIBLE);
                return this.rootView;
        }
        this.check31.setVisibility(View.INVISIBLE);
        this.check41.setVisibility(View.INVISIBLE);
        this.check51.setVisibility(View.INVISIBLE);
        this.checkWallet.setVisibility(View.VISIBLE);
        return this.rootView;
    }
}
