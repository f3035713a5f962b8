/*
 * Shows the user's wallet records for the day, month, year or all time, chosen with four toggle
 * buttons. Each choice clears walletRecords, selects one button and starts a worker thread that
 * calls loadWalletRecords. That method fetches and parses the records off the UI thread and posts
 * them as a list to handler, and WalletDetailHandler swaps them into walletRecords and refreshes
 * WalletDetailAdapter. One shared instance keeps its view, adapter and records between shows.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 钱包记录页面
 */
public class WalletDetailFragment extends BaseFragment implements View.OnClickListener{

    MainActivity activity;
    private View rootView;
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static WalletDetailFragment instance;
    private RelativeLayout backLayout;
    private Button dayButton;
    private Button monthButton;
    private Button yearButton;
    private Button allButton;
    private ListView listView;
    /**
     * Created once along with rootView and used by WalletDetailHandler. onCreateView sets it
     * before starting the first load.
     */
    WalletDetailAdapter adapter;

    /**
     * Cleared on the UI thread before each load. New records arrive only through
     * WalletDetailHandler, from a list that loadWalletRecords posts.
     */
    ArrayList<WalletDetailRecord> walletRecords = new ArrayList<>();

    //网络返回处理句柄
    Handler handler = new WalletDetailHandler(this);

    /**
     *加载钱包记录
     * @param timeType 时间类型 day month year all
     * @return 0 成功，-8 异常；结果保存在walletRecords中
     */
    final int loadWalletRecords(String timeType) {
        try {
            // A new salt is drawn for each request. For example, nextInt() returning 123456789
            // gives 123456789 % 100000000 = 23456789, plus 1 = 23456790.
            String salt = Integer.toString(Math.abs(new Random().nextInt()) % 100000000 + 1);
            String userLoginName = AppUtils.getStringPref(this.activity, "userLoginName");
            // The mac is the SignUtil signature of login name, salt and a fixed suffix joined in
            // that order. The salt and mac are both sent in the query.
            String mac = SignUtil.sign(userLoginName + salt + "MAC_SECRET_PLACEHOLDER");
            // Only the login name is URL-encoded. timeType is one of the fixed words the runnables
            // pass: day, month, year or all.
            String url =  "http://203.0.113.10:8800/service1.svc/GetWalletRecode?userLoginName=" + URLEncoder.encode(userLoginName, "UTF-8") + "&timeType="
                    + timeType + "&salt=" + salt + "&mac=" + mac;

            // A blocking network call, so every caller shown runs this method on a worker thread.
            String response = HttpUtil.httpGet(url);

            JSONObject json = new JSONObject(response);

            JSONArray array = json.getJSONArray("GetWalletRecodeResult");
            // filled off the UI thread; WalletDetailHandler puts them into the list the adapter shows
            ArrayList<WalletDetailRecord> loaded = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {

                JSONObject recordJson = array.getJSONObject(i);
                // Every field is read with getString, so any missing field throws. The adapter
                // later looks for "-" in fee and bean.
                WalletDetailRecord record = new WalletDetailRecord(this);
                record.balance = recordJson.getString("wr_balance");
                record.bean = recordJson.getString("wr_been");
                record.describe = recordJson.getString("wr_describe");
                record.fee = recordJson.getString("wr_Fee");
                record.reserve = recordJson.getString("wr_reserve");
                record.reserve1 = recordJson.getString("wr_reserve1");
                record.state = recordJson.getString("wr_state");
                record.sumBean = recordJson.getString("wr_SumBean");
                record.time = recordJson.getString("wr_time");
                record.type = recordJson.getString("wr_type");
                record.userNameId = recordJson.getString("wr_userNameID");
                loaded.add(record);
            }
            // The list travels as msg.obj, so walletRecords is only replaced on the handler's
            // thread. The runnables' empty message queues after it.
            this.handler.obtainMessage(0, loaded).sendToTarget();
            return 0;

        } catch (Exception e) {
            // A failure in signing, the request or parsing ends here. No list is posted, so
            // walletRecords stays as the click left it.
            return -8;
        }
    }

    public static WalletDetailFragment getInstance(){
        if(instance == null)
            instance = new WalletDetailFragment();
        return instance;
    }

    /**
     * 控件点击事件处理
     * @param view 控件id
     */
    @Override
    public void onClick(View view) {
        // The four cases differ only in which button is selected and which runnable starts.
        // Clicking again during a load starts another thread, and the list last posted to the
        // handler wins.
        switch (view.getId()){
            case R.id.btn_wd_search_day:
                walletRecords.clear();

                dayButton.setSelected(true);
                monthButton.setSelected(false);
                yearButton.setSelected(false);
                allButton.setSelected(false);

                new Thread(new LoadDayRecordsRunnable(this)).start();

                break;
            case R.id.btn_wd_search_month:
                walletRecords.clear();

                dayButton.setSelected(false);
                monthButton.setSelected(true);
                yearButton.setSelected(false);
                allButton.setSelected(false);

                new Thread(new LoadMonthRecordsRunnable(this)).start();

                break;
            case R.id.btn_wd_search_year:
                walletRecords.clear();

                dayButton.setSelected(false);
                monthButton.setSelected(false);
                yearButton.setSelected(true);
                allButton.setSelected(false);

                new Thread(new LoadYearRecordsRunnable(this)).start();

                break;
            case R.id.btn_wd_search_all:
                walletRecords.clear();

                dayButton.setSelected(false);
                monthButton.setSelected(false);
                yearButton.setSelected(false);
                allButton.setSelected(true);

                new Thread(new LoadAllRecordsRunnable(this)).start();

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated and wired once. Later calls detach the cached view from its old parent, because
        // a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile_wallet_detail, container, false);

            this.backLayout = (RelativeLayout) rootView.findViewById(R.id.re_back_control_mydevice_walletdetail);
            this.backLayout.setOnClickListener(new WalletDetailBackClickListener(this));

            this.dayButton = (Button)rootView.findViewById(R.id.btn_wd_search_day);
            this.monthButton = (Button)rootView.findViewById(R.id.btn_wd_search_month);
            this.yearButton = (Button)rootView.findViewById(R.id.btn_wd_search_year);
            this.allButton = (Button)rootView.findViewById(R.id.btn_wd_search_all);

            this.dayButton.setOnClickListener(this);
            this.monthButton.setOnClickListener(this);
            this.yearButton.setOnClickListener(this);
            this.allButton.setOnClickListener(this);

            this.listView = (ListView)rootView.findViewById(R.id.walletdetail_listview);
            this.adapter = new WalletDetailAdapter(this);

            this.listView.setAdapter(this.adapter);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        //当前页面显示
        this.walletRecords.clear();

        // Each time the view is created, the page resets to the day view and starts a fresh day
        // load, whatever button was selected before.
        this.dayButton.setSelected(true);
        this.monthButton.setSelected(false);
        this.yearButton.setSelected(false);
        this.allButton.setSelected(false);

        new Thread(new LoadDayRecordsTask(this)).start();

        return rootView;
    }
}
