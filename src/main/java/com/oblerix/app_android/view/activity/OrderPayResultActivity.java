/*
 * Shows the outcome of an order payment and sends the user back to the main screen. onStart reads
 * a status string from the launching intent and maps it to two string resources, which it shows in
 * the back01 and back02 text views; onCreate must have bound those views first. Every tappable
 * view runs the same exit sequence in onClick, while the back key only starts MainActivity when it
 * is not already running. onStop refreshes the cart badge from the unread message count.
 */
package com.oblerix.app_android.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerix.app_android.App;
import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.badge.CartBadgeUtil;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.BaseActivity;

public class OrderPayResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Both images act only as exit buttons; they are kept so the click listener can be attached.
	 */
	private ImageView finishSuccessFish, cloud;
	/**
	 * back is a plain exit button; back01 and back02 are also exit buttons and additionally show
	 * the first and second lines of the status message set in onStart.
	 */
	private TextView back, back01, back02;

	/**
	 * Raw status from the intent extra; it is compared against fixed codes in onStart and not used
	 * elsewhere.
	 */
	private String orderPayResultStatus;

	@Override
	public void onClick(View v) {
		// All five registered ids run the identical sequence: clear the activities tracked by App,
		// finish this one, start MainActivity and play the push-up transition, so any change to
		// this exit flow must be copied into every case.
		switch (v.getId()) {
		case R.id.order_pay_reslut_success_fish:
			App.getInstance().finishAllActivities();
			AppUtils.finishActivity(this);
			AppUtils.startActivityWithParams(this, com.oblerix.app_android.MainActivity.class);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.order_pay_reslut_cloud:
			App.getInstance().finishAllActivities();
			AppUtils.finishActivity(this);
			AppUtils.startActivityWithParams(this, com.oblerix.app_android.MainActivity.class);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.order_pay_result_back:
			App.getInstance().finishAllActivities();
			AppUtils.finishActivity(this);
			AppUtils.startActivityWithParams(this, com.oblerix.app_android.MainActivity.class);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.order_pay_result_back01:
			App.getInstance().finishAllActivities();
			AppUtils.finishActivity(this);
			AppUtils.startActivityWithParams(this, com.oblerix.app_android.MainActivity.class);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.order_pay_result_back02:
			App.getInstance().finishAllActivities();
			AppUtils.finishActivity(this);
			AppUtils.startActivityWithParams(this, com.oblerix.app_android.MainActivity.class);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		// Only the five views registered in onCreate send clicks here, so default just ignores any
		// other id.
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay_result);

		// The casts rely on the layout declaring these ids with these view types; a mismatch
		// throws ClassCastException when the screen opens.
		finishSuccessFish = (ImageView) findViewById(R.id.order_pay_reslut_success_fish);
		cloud = (ImageView) findViewById(R.id.order_pay_reslut_cloud);
		back = (TextView) findViewById(R.id.order_pay_result_back);
		back01 = (TextView) findViewById(R.id.order_pay_result_back01);
		back02 = (TextView) findViewById(R.id.order_pay_result_back02);

		// Registering this activity as the listener is what routes taps into onClick's switch; a
		// view left unregistered does nothing when tapped.
		finishSuccessFish.setOnClickListener(this);
		cloud.setOnClickListener(this);
		back.setOnClickListener(this);
		back01.setOnClickListener(this);
		back02.setOnClickListener(this);

	}

	/* 返回键关闭页面, 主页未运行时先打开主页 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// isRunning decides whether a fresh MainActivity is needed; when one is already
			// running, finishing this activity is enough.
			if (!com.oblerix.app_android.MainActivity.isRunning()) {
				AppUtils.finishActivity(this);
				AppUtils.startActivityWithParams(this, com.oblerix.app_android.MainActivity.class);
			} else {
				AppUtils.finishActivity(this);
			}
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			// Returning true consumes the back key so the superclass does not also handle it; all
			// other keys fall through to super.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * onStart runs each time the screen becomes visible, so the message is re-derived from the
	 * same intent every time rather than once in onCreate.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// 根据支付结果显示提示信息
		orderPayResultStatus = getIntent().getStringExtra("orderPayResultStatus");

		// Both lines default to empty, so a status that sets only mark1, such as COIN_00, leaves
		// back02 showing no text.
		String mark1 = "";
		String mark2 = "";

		// The extra must be present, since equals is called on it directly. Each known code
		// selects a fixed resource pair; for example, "COIN_M3" takes the M3_01 and M3_02 strings,
		// and any code not listed falls to the others pair.
		if (orderPayResultStatus.equals("9000")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_ali_9000_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_ali_9000_02);
		} else if (orderPayResultStatus.equals("8000")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_ali_8000_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_ali_8000_02);
		} else if (orderPayResultStatus.equals("4000")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_ali_4000_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_ali_4000_02);
		} else if (orderPayResultStatus.equals("6001")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_ali_6001_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_ali_6001_02);
		} else if (orderPayResultStatus.equals("6002")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_ali_6002_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_ali_6002_02);
		} else if (orderPayResultStatus.equals("COIN_00")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_coin_payresult_00_01);
		} else if (orderPayResultStatus.equals("COIN_M1")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M1_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M1_02);
		} else if (orderPayResultStatus.equals("COIN_M2")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M2_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M2_02);
		} else if (orderPayResultStatus.equals("COIN_M3")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M3_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M3_02);
		} else if (orderPayResultStatus.equals("COIN_M4")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M4_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M4_02);
		} else if (orderPayResultStatus.equals("COIN_M5")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M5_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M5_02);
		} else if (orderPayResultStatus.equals("COIN_M6")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M6_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M6_02);
		} else if (orderPayResultStatus.equals("COIN_M7")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M7_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M7_02);
		} else if (orderPayResultStatus.equals("COIN_M8")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M8_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M8_02);
		} else if (orderPayResultStatus.equals("COIN_M9")) {
			mark1 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M9_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_coin_payresult_M9_02);
		} else {
			mark1 = getApplicationContext().getString(R.string.order_pay_ali_others_01);
			mark2 = getApplicationContext().getString(R.string.order_pay_ali_others_02);
		}
		// back01 and back02 were bound in onCreate, which always runs before onStart.
		back01.setText(mark1);
		back02.setText(mark2);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The badge is set only for a positive count; with zero it keeps whatever value it had and
		// is not cleared.
		int num = AppUtils.getUnreadMessageCount(this);
		if (num > 0) {
			CartBadgeUtil.setBadgeCount(getApplicationContext(), num);
		}
	}
}
