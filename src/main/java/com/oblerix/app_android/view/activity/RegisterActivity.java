/*
 * Drives a phone-number registration screen with a phone field, a code field and buttons to
 * request a code and to register. Tapping the code button with an 11-digit number disables it,
 * starts a once-per-second countdown from 60 and runs the send-code runnable on a new thread.
 * Tapping register compares the typed code with smsSalt and, on a match, runs the register
 * runnable on another thread. The helper runnables, text watchers, countdown task and handler each
 * receive this activity, and background results reach the screen as handler messages.
 */
package com.oblerix.app_android.view.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.view.BaseActivity;

/**
 * 注册Activity
 * **/
public class RegisterActivity extends BaseActivity implements OnClickListener {

	/**
	 * These fields are package-private, so same-package helpers that are given this activity can
	 * reach them.
	 */
	EditText identifyInput, telInput;

	LinearLayout registerRootView;

	Button registerButton, identifyButton;

	private TextView backText;

	TextView errorText;

	private TextView privacyText;

	/**
	 * requestSmsSalt overwrites this, and the register click compares the typed code with it.
	 */
	private String smsSalt = "4352655676758";

	/**
	 * Countdown length in seconds, copied into countdown on each code request.
	 */
	private final int retryInterval = 60;

	private Timer timer;

	/**
	 * Seconds left before a new code can be requested. It is set to retryInterval, and the
	 * CountdownTask scheduled on the timer receives this activity.
	 */
	int countdown = 0;

	/**
	 * Built once with the activity, then started on a fresh Thread for each accepted register tap.
	 */
	private Runnable registerTask = new RegisterCheckRunnable(this);

	TimerTask countDownTask;

	private Runnable sendSmsTask = new RegisterSendCodeRunnable(this);

	/**
	 * Created as a field, so it belongs to the thread that builds the activity. Background work
	 * posts message codes to it instead of touching views directly.
	 */
	Handler handler = new RegisterHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it already exists when BaseActivity's
		// onCreate runs.
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * 初始化视图控件
	 * **/
	private void initViews() {

		registerRootView = (LinearLayout) findViewById(R.id.register_rootview);
		errorText = (TextView) findViewById(R.id.check_register_error);
		telInput = (EditText) findViewById(R.id.tel_input);
		identifyInput = (EditText) findViewById(R.id.indentify_input);
		registerButton = (Button) findViewById(R.id.btn_register);
		identifyButton = (Button) findViewById(R.id.button_get_indentify);
		backText = (TextView) findViewById(R.id.blzh_register_back);
		privacyText = (TextView) findViewById(R.id.or);

		// 监听
		telInput.addTextChangedListener(new RegisterPhoneTextWatcher(this));
		// Each field gets its own watcher instance of the same type.
		identifyInput.addTextChangedListener(new RegisterPhoneTextWatcher(this));

		registerRootView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		identifyButton.setOnClickListener(this);
		backText.setOnClickListener(this);
		privacyText.setOnClickListener(this);
		errorText.setText("");
	}

	/**
	 * 隐藏软键盘
	 * **/
	private void hideSoftInput(View rootview) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 asks for the keyboard to be hidden with no extra conditions.
		imm.hideSoftInputFromWindow(rootview.getWindowToken(), 0);
	}

	/**
	 * 向服务器端请求短信验证的盐
	 * 
	 * @param phoneNumber
	 *            请求盐的手机号码
	 * **/
	void requestSmsSalt(String phoneNumber) {
		// The phone number is appended as the phoneNumStr query value.
		String httpRequestUrl = "http://203.0.113.10:8800/service1.svc/getSMSSalt?phoneNumStr="
				+ phoneNumber;
		try {

			String result = HttpUtil.httpGet(httpRequestUrl);

			String responseString = new JSONObject(result)
					.getString("getSMSSaltResult");
			// On success, substring(5) keeps everything after the first five characters. For
			// example, "true:1234" becomes "1234".
			if (responseString.contains("true")) {
				smsSalt = responseString.substring(5);
				// 等待50秒后通知界面
				Thread.sleep(50000);
				handler.sendEmptyMessage(6);
			} else {
				handler.sendEmptyMessage(-2);
			}
		} catch (Exception e) {
			// Any failure, whether from the request, JSON parsing or an interrupted sleep, sends
			// the same -2 message as a response without "true".
			handler.sendEmptyMessage(-2);
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every click before the view id is checked.
		hideSoftInput(v);
		switch (v.getId()) {
		// 如果输入完成，就隐藏键盘
		case R.id.register_rootview:
			hideSoftInput(v);
			break;
		// 返回按钮，结束当前activity
		case R.id.blzh_register_back:
			AppUtils.finishActivity(this);
			overridePendingTransition(R.anim.pull_down_in, R.anim.pull_down_out);
			break;
		// 获取验证码按钮
		case R.id.button_get_indentify:

			// Only exactly 11 characters start a request. Any other length shows register_error3
			// and leaves the button and timer untouched.
			if (telInput.getText().length() == 11) {

				// 请求盐,倒计时60秒显示
				timer = new Timer();
				countdown = retryInterval;
				identifyButton.setEnabled(false);
				// The label starts as the count followed by the sec_before_retry string, for
				// example "60" plus that text.
				String retryText = new StringBuilder(
						String.valueOf(countdown))
						.append(getApplication().getString(
								R.string.sec_before_retry)).toString();
				identifyButton.setText(retryText);

				countDownTask = new CountdownTask(this);
				// The first tick comes after 1000 ms, and later ticks come every 1000 ms at a
				// fixed rate.
				timer.scheduleAtFixedRate(countDownTask, 1000, 1000);

				new Thread(sendSmsTask).start();

			} else {
				errorText.setText(R.string.register_error3);
			}
			break;
		// 立即注册按钮
		case R.id.btn_register:
			// This is an exact, case-sensitive string match against the current smsSalt.
			if (identifyInput.getText().toString().equals(smsSalt)) {
				// 注册
				new Thread(registerTask).start();
			} else {
				errorText.setText(R.string.register_error1);
			}
			break;
		// 设置注册页面 服务协议和隐私政策点击事件
		case R.id.or:
			// A tap shows the agreement dialog with agree and disagree buttons, both routed to one
			// listener that holds this activity.
			AppUtils.showDialog(RegisterActivity.this, "服务协议和隐私政策",
					"您在使用我们的服务时，我们可能会收集和使用您的相关信息。我们希望通过本《隐私政策》向您说明，在使用我们的服务时，我们如何收集、使用、储存和分享这些信息，以及我们为您提供的访问、更新、控制和保护这些信息的方式。本《隐私政策》与您所使用的服务息息相关，希望您仔细阅读，在需要时，按照本《隐私政策》的指引，作出您认为适当的选择。隐私权是您的重要权利。向我们提供您的个人信息是基于对我们的信任，相信我们会负责的态度对待您的个人信息。我们认为您提供的信息只能用于帮助我们为您提供更好的服务。因此，我们制定了本APP的个人信息保密制度以保护您的个人信息。我们的个人信息保密制度摘要如下： 我们收集哪类个人信息？   通常，您能在匿名的状态下访问我们的网站并获取信息。在我们请求您提供有关信息之前，我们会解释这些信息的用途我们有些站点需要注册才能加入。在通常情况下，这类注册只要求您提供一个电话号码和一些诸如您的工作，职务一类的基本信息。有时我们也会请您提供更多的信息。我们这样做是为了使我们更好的理解您的需求，以便向您提供有效的服务。我们站点收集的信息包括姓名，地址、电话号码和位置信息。您有权随时决定不接受来自我们的任何资料。 保护您的隐私 我们将采取适当的步骤保护您的隐私。每当您提供给我们敏感信息时，我们将采取合理的步骤保护您的敏感信息，我们也将采取合理的安全手段保护已存储的个人信息。除非根据法律或政府的强制性规定，在未得到您的许可之前，我们不会把您的任何个人信息提供给无关的第三方（包括公司或个人）。但是，如果您要求我们提供特定客户支援服务或把一些物品送交给您，我们则需要把您的姓名和地址提供给第三者如运输公司。我们的网站将会提供第三者网站的链接。由于我们不能控制这些网站，所以我们建议您细阅这些第三者网站的个人信息保密制度。 隐私权原则   由于您的隐私权对我们而言是相当重要的，因此，公布这份隐私权声明的星海科技会根据下列五项原则管理涉及隐私的信息。原则1:每当星海科技需要识别您的身份或与您联络时，会明确的询问所需的资料，即个人资料。一般而言，当您在网站上注册，要求提供特别服务，或是如参加奖金竞赛，便会被询问到这项资料。可能的话，星海科技会利用一些方法，确认您的个人资料的正确性与时效性。原则2:星海科技及其必要的服务伙伴使用您的个人资料来运作网站和服务，并且会通知您各项新的功能与服务，以及星海科技和其附属公司的各类产品。星海科技也会谨慎地挑选来自其他公司的产品或服务资料传送给您，通常是有关于站点本身的服务，但对作业并非必要（次要用途）.原则3:如果星海科技想要将个人资料用在次要用途上，星海科技会提供您如何拒绝这项服务的说明。您可以依照星海科技寄给您的资料或促销信件上的说明，终止这些信件的发送。原则4:星海科技也许会因法律要求公开个人资料，或者因善意确信这样的作法对于下列各项有其必要性： • 符合法律公告或遵守适用于星海科技的合法程序； • 保护星海科技的用户之权利或财产； 在紧急的情况下，为了保护星海科技及其用户之个人或公众安全。原则5:任何时候如果您认为星海科技没有遵守这些原则时，请利用电子邮件privacy@mail.example 通知我们，我们会尽一切努力，请合理适当的范围内立即改善这个问题。 如何更新您已经提供给星海科技的个人信息   如果您的地址，职务（职称），电话或e_mail地址发生变化，您可以按星海科技中公布的联系方式 通知星海科技，以帮助我们保持您的资料的准确性。 星海科技欢迎您对这项保密制度给予评论并提出质疑。我们将致力于保护您的个人信息，尽全力保证这些信息的安全。我们将致力于保护您的个人信息，尽全力保证这些信息的安全。由于网上技术的发展突飞猛进，我们会随时更新我们的信息保密制度。所有的修订将在此站点公布。请将与本声明有关的所有评论和质疑发往privacy@mail.example ",
					"同意", "不同意", new RegisterDialogClickListener(this));

			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity with the same pull-down animation as the back text.
		// Returning true consumes the event, so super is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(this);
			overridePendingTransition(R.anim.pull_down_in, R.anim.pull_down_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		// setToDefaults resets values such as fontScale to 1, so every call replaces the shared
		// Resources configuration and the user's system font size is ignored on this screen.
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

}
