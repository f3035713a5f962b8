/*
 * Lets the user type a device number and starts background tasks that check it or bind it to the
 * logged-in user over HTTP. One shared instance from getInstance keeps its view and fields between
 * shows, so deviceNumber and restoring carry state across the lifecycle. A number set through
 * setDeviceNumber before onStart starts a check automatically, and onStop clears both fields. The
 * worker tasks receive this fragment, while the back control hands control to the activity's
 * handler with message 100000.
 */
package com.oblerix.app_android.view.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.model.DeviceInfo;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 手动添加设备碎片
 */
public class ManualAddDeviceFragment extends BaseFragment implements View.OnClickListener{

    MainActivity activity;
    private View rootView;
    private Button submitButton;
    EditText numberInput;
    /**
     * Created by the first getInstance call and reused afterwards, so every caller shares one
     * fragment and its fields.
     */
    private static ManualAddDeviceFragment instance;
    private RelativeLayout backLayout;
    ImageView deviceImage;

    /**
     * The number being checked. A non-empty value at onStart triggers verification or restore, and
     * both onStop and the back control reset it to "".
     */
    String deviceNumber = "";
    /**
     * Makes onStart call loadSelectedDevice instead of verifyDevice. onStop clears it, so it
     * applies to one start only.
     */
    private boolean restoring = false;
    /**
     * Cleared by startSearch before each search. getDeviceList returns this same list object
     * rather than a copy.
     */
    ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();

    //网络返回处理句柄
    Handler handler = new ManualAddHandler(this);

    /**
     * 绑定设备与用户的网络请求，设备编号取自当前的deviceNumber字段
     * @param deviceNumber 未使用
     * @param userLoginName 查询用户（手机号）
     * @return -1表示失败，0表示成功，-8表示其他异常
     */
    final int checkDevice(String deviceNumber, String userLoginName){
        try {
            userLoginName = new String(userLoginName.getBytes("UTF-8"), "UTF-8");
            String mac = "";
            // Only the login name is URL-encoded; the number is inserted exactly as stored in the
            // field.
            String url = "http://203.0.113.10:8800/service1.svc/DeviceAndUser?dNum=" + this.deviceNumber + "&userLoginName=" + URLEncoder.encode(userLoginName, "UTF-8") + "&mac=" + mac;

            String response = HttpUtil.httpGet(url);

            JSONObject json = new JSONObject(response);

            // Any result containing "ok" counts as success: "bind ok" gives 0 and "exists" gives
            // -1. A missing key throws and ends in -8.
            return json.getString("DeviceAndUserResult").indexOf("ok") != -1 ? 0 : -1;

        } catch (Exception e) {
            return -8;
        }
    }

    public static ManualAddDeviceFragment getInstance(){
        if(instance == null)
            instance = new ManualAddDeviceFragment();
        return instance;
    }

    /**
     * 强制隐藏软键盘
     * @param view 控件
     */
    private void hideKeyboard(View view) {
        ((InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    final int startSearch(String area) {
        this.deviceList.clear();
        // The list is cleared on the calling thread before the worker starts, and 0 is returned
        // without waiting for any result.
        new Thread(new FetchDeviceListTask(this, area)).start();
        return 0;
    }

    private void verifyDevice() {
        new Thread(new FetchDeviceInfoTask(this)).start();
    }

    final void loadSelectedDevice() {
        new Thread(new FetchDeviceBasicTask(this)).start();
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }

    public ArrayList<DeviceInfo> getDeviceList() {
        return this.deviceList;
    }

    /**
     * 控件点击事件处理
     * @param view 控件id
     */
    @Override
    public void onClick(View view) {

        Message message = new Message();
        if(view.getId() == R.id.btn_mydevicesweepmannual){
            this.deviceImage.setVisibility(View.VISIBLE);
            this.deviceImage.setAnimation(AnimationUtils.loadAnimation(this.activity,
                    R.anim.rotate));
            // Upper-cased before the length check. "ab12c" becomes "AB12C" and passes, while
            // "ab12" has four characters and stops at the dialog.
            this.deviceNumber = this.numberInput.getText().toString().toUpperCase();
            this.hideKeyboard(view);
            if (this.deviceNumber.length() < 5) {
                AppUtils.showDialog(getActivity(),
                        "提示",
                        "您输入的字符必须大于5个！",
                        "",
                        this.activity.getApplicationContext().getString(R.string.mydevice_addmannual_cancel),
                        new ClearFormClickListener(this));
                return;
            }
            // verifyDevice only starts a worker thread and returns at once; its result arrives
            // later.
            this.verifyDevice();
        }
        if(view.getId() == R.id.img_back_control_mydevicesweepmannual){
            // Clearing the number here means the next onStart leaves submit enabled instead of
            // re-running a check.
            this.deviceNumber = "";
            message.what = 100000;
            this.activity.getHandler().sendMessage(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The view is inflated and wired once, then reused. On later calls it is first detached
        // from its old parent, because Android throws when a view that already has a parent is
        // added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_add_device_mannual, container, false);

            this.deviceImage = (ImageView) this.rootView.findViewById(R.id.img_mydevicemannual);
            this.submitButton = (Button) rootView.findViewById(R.id.btn_mydevicesweepmannual);
            this.submitButton.setOnClickListener(this);
            this.numberInput = (EditText) rootView.findViewById(R.id.et_mydevicesweepmannual);
            this.backLayout = (RelativeLayout) rootView.findViewById(R.id.img_back_control_mydevicesweepmannual);
            this.backLayout.setOnClickListener(this);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Runs on every onCreateView. onStart runs afterwards and refills the field when
        // deviceNumber is set.
        this.numberInput.setText("");

        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A number set before the fragment starts disables submit, shows the spinning image and
        // runs restore or verification right away.
        if (!this.deviceNumber.equals("")) {
            this.submitButton.setEnabled(false);
            this.deviceImage.setVisibility(View.VISIBLE);
            this.deviceImage.setAnimation(AnimationUtils.loadAnimation(this.activity,
                    R.anim.rotate));
            this.numberInput.setText(this.deviceNumber);
            if (this.restoring)
                this.loadSelectedDevice();
            else
                this.verifyDevice();
        } else {
            this.submitButton.setEnabled(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets state so the next start begins with an empty field and an enabled button, unless
        // setDeviceNumber is called again before it.
        this.deviceImage.setVisibility(View.INVISIBLE);
        this.deviceNumber = "";
        this.restoring = false;
        this.numberInput.setText(this.deviceNumber);
    }

}
