/*
 * Login screen that builds its views, shows a service-agreement dialog with agree and disagree
 * buttons handled by LoginDialogClickListener, and routes clicks from one listener. The login
 * button runs LoginRunnable on a new thread, sharing this activity and its handler. The auto-login
 * toggle is kept in both a field and the "autologinFlag" preference. Leaving by the home-page
 * button or Back reopens MainActivity only when it is not already running.
 */
package com.oblerix.app_android.view.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.BaseActivity;

public class LoginActivity extends BaseActivity implements android.view.View.OnClickListener {

	/**
	 * Root layout of the screen, registered for clicks so that tapping outside the fields
	 * dismisses the keyboard.
	 */
	private LinearLayout rootView;
	TextView userMsgText;
	TextView pwdMsgText;
	EditText userEdit;
	EditText pwdEdit;
	TextView infoText;
	Button loginButton;
	private Button autoLoginButton;
	private Button homepageButton;
	private Button forgetPwdButton;
	private Button signinButton;
	/**
	 * Mirrors the "autologinFlag" preference; the two are always written together, so the button
	 * image, field and preference stay in step.
	 */
	boolean autoLoginFlag =true;
	
	/**
	 * Built with this activity; LoginRunnable and other helpers in the package can post to it from
	 * their threads.
	 */
	Handler handler = new LoginHandler(this);

	
	/**
	 * Any view on this screen can serve as the source, since the method only uses its window token
	 * to close the soft keyboard.
	 */
	private void hideKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		initViews();
		// Each creation resets auto-login to on, overwriting any value saved from an earlier
		// visit.
		autoLoginFlag = true;
		AppUtils.saveBooleanPref(this, "autologinFlag", true);
	}

	

	/**
	 * The views must be bound before the listeners are attached, since every listener call below
	 * dereferences a found view.
	 */
	private void initViews() {
		rootView = (LinearLayout) findViewById(R.id.login_rootview);
		
		userMsgText = (TextView) findViewById(R.id.txt_login_user_msg);
		pwdMsgText = (TextView) findViewById(R.id.txt_login_pwd_msg);

		userEdit = (EditText) findViewById(R.id.et_login_user);
		pwdEdit = (EditText) findViewById(R.id.et_login_pwd);
		
		infoText = (TextView) findViewById(R.id.txt_login_info);
		
		loginButton = (Button) findViewById(R.id.btn_login);
		autoLoginButton = (Button) findViewById(R.id.btn_login_autologin);
		homepageButton = (Button) findViewById(R.id.btn_login_homepage);
		forgetPwdButton = (Button) findViewById(R.id.btn_login_forgetpwd);
		signinButton = (Button) findViewById(R.id.btn_login_signin);
		
		// Each field gets its own watcher instance, both bound to this activity.
		userEdit.addTextChangedListener(new LoginTextWatcher(this));
		pwdEdit.addTextChangedListener(new LoginTextWatcher(this));
		
		rootView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		autoLoginButton.setOnClickListener(this);
		homepageButton.setOnClickListener(this);
		forgetPwdButton.setOnClickListener(this);
		signinButton.setOnClickListener(this);

		// The agreement dialog opens on every call to initViews, and so on every creation of this
		// screen.
		AppUtils.showDialog(this, "服务协议和隐私政策", "您在使用我们的服务时，我们可能会收集和使用您的相关信息。"
				+ "我们希望通过本《隐私政策》向您说明，在使用我们的服务时，我们如何收集、使用、储存和分享这些信息，以及"
				+ "我们为您提供的访问、更新、控制和保护这些信息的方式。本《隐私政策》与您所使用的服务息息相关，希望您仔"
				+ "细阅读，在需要时，按照本《隐私政策》的指引，作出您认为适当的选择。隐私权是您的重要权利。向我们提供您"
				+ "的个人信息是基于对我们的信任，相信我们会负责的态度对待您的个人信息。我们认为您提供的信息只能用于帮助我们"
				+ "为您提供更好的服务。因此，我们制定了本APP的个人信息保密制度以保护您的个人信息。我们的个人信息保密制度摘要如下： " 
				+ "我们收集哪类个人信息？   " 
				+ "通常，您能在匿名的状态下访问我们的网站并获取信息。在我们请求您提供有关信息之前，我们会解释这些信息"
				+ "的用途我们有些站点需要注册才能加入。在通常情况下，这类注册只要求您提供一个电话号码和一些诸如您的工作，"
				+ "职务一类的基本信息。有时我们也会请您提供更多的信息。我们这样做是为了使我们更好的理解您的需求，以便向您"
				+ "提供有效的服务。我们站点收集的信息包括姓名，地址、电话号码和位置信息。您有权随时决定不接受来自我们的任"
				+ "何资料。 " 
				+ "保护您的隐私 " 
				+ "我们将采取适当的步骤保护您的隐私。每当您提供给我们敏感信息时，我们将采取合理的步骤保护您的敏感信息，"
				+ "我们也将采取合理的安全手段保护已存储的个人信息。除非根据法律或政府的强制性规定，在未得到您的许可之前，"
				+ "我们不会把您的任何个人信息提供给无关的第三方（包括公司或个人）。但是，如果您要求我们提供特定客户支援"
				+ "服务或把一些物品送交给您，我们则需要把您的姓名和地址提供给第三者如运输公司。我们的网站将会提供第三者"
				+ "网站的链接。由于我们不能控制这些网站，所以我们建议您细阅这些第三者网站的个人信息保密制度。 " 
				+ "隐私权原则   " 
				+ "由于您的隐私权对我们而言是相当重要的，因此，公布这份隐私权声明的示例公司会根据下列五项原则管理涉及隐私的信息。"
				+ "原则1:每当示例公司需要识别您的身份或与您联络时，会明确的询问所需的资料，即个人资料。"
				+ "一般而言，当您在网站上注册，要求提供特别服务，或是如参加奖金竞赛，便会被询问到这项资料。可能的话，"
				+ "示例公司会利用一些方法，确认您的个人资料的正确性与时效性。" 
				+ "原则2:示例公司及其必要的服务伙伴使用您的个人资料来运作网站和服务，并且会通知您各项新的功能"
				+ "与服务，以及示例公司和其附属公司的各类产品。示例公司也会谨慎地挑选来自其他公司的产品或服务"
				+ "资料传送给您，通常是有关于站点本身的服务，但对作业并非必要（次要用途）."
				+ "原则3:如果示例公司想要将个人资料用在次要用途上，示例公司会提供您如何拒绝这项服务的说明。"
				+ "您可以依照示例公司寄给您的资料或促销信件上的说明，终止这些信件的发送。"
				+ "原则4:示例公司也许会因法律要求公开个人资料，或者因善意确信这样的作法对于下列各项有其必要"
				+ "性： "
				+ "• 符合法律公告或遵守适用于示例公司的合法程序； "
				+ "• 保护示例公司的用户之权利或财产； "
				+ "在紧急的情况下，为了保护示例公司及其用户之个人或公众安全。"
				+ "原则5:任何时候如果您认为示例公司没有遵守这些原则时，请利用电子邮件privacy@mail.example "
				+ "通知我们，我们会尽一切努力，请合理适当的范围内立即改善这个问题。"
				+ " " 
				+ "如何更新您已经提供给示例公司的个人信息   " 
				+ "如果您的地址，职务（职称），电话或e_mail地址发生变化，您可以按示例公司中公布的联系方式 "
				+ "通知示例公司，以帮助我们保持您的资料的准确性。 " 
				+ "示例公司欢迎您对这项保密制度给予评论并提出质疑。我们将致力于保护您的个人信息，尽全力保证这些信息的安全。"
				+ "我们将致力于保护您的个人信息，尽全力保证这些信息的安全。"
				+ "由于网上技术的发展突飞猛进，我们会随时更新我们的信息保密制度。所有的修订将在此站点公布。请将与本声明有关的所有评论和质疑发往privacy@mail.example "
				+ "", 
				"同意", 
				"不同意", 
				
				new LoginDialogClickListener(this)
				
				);
	}
	
	@Override
	public Resources getResources() {   
	    Resources res = super.getResources();
	    Configuration config=new Configuration();
	    config.setToDefaults();
	    res.updateConfiguration(config,res.getDisplayMetrics() );
	    return res;
	}

	@Override
	public void onClick(View view) {
		// The keyboard is closed for every click before the switch, so each branch starts with it
		// hidden.
		hideKeyboard(view);
		switch (view.getId()) {
		case R.id.login_rootview:
			hideKeyboard(view);
			break;
		case R.id.btn_login:
			// Login runs off the main thread; LoginRunnable receives this activity to reach its
			// fields and handler.
			new Thread(new LoginRunnable(this)).start();
			break;
		case R.id.btn_login_autologin:
			// Flips the flag, saves it and swaps the check image; on to off shows
			// login_btn_checkoff, off to on shows login_btn_checkon.
			if (autoLoginFlag)
			{
				autoLoginFlag = false;
				AppUtils.saveBooleanPref(this, "autologinFlag", false);
				autoLoginButton.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.login_btn_checkoff), null, null, null);
				
			}
			else
			{
				autoLoginFlag = true;
				AppUtils.saveBooleanPref(this, "autologinFlag", true);
				autoLoginButton.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.login_btn_checkon), null, null, null);
			}
			break;
		case R.id.btn_login_homepage:
			// When MainActivity is already in the back stack, finishing is enough to return to it;
			// otherwise it is started so the user does not leave the app.
			if(!MainActivity.isRunning())
			{
				AppUtils.finishActivity(this);
				AppUtils.startActivityWithParams(this, MainActivity.class);
			}
			else
				AppUtils.finishActivity(this);
			overridePendingTransition(R.anim.pull_down_in, R.anim.pull_down_out);
			break;
		case R.id.btn_login_forgetpwd:
			AppUtils.startActivityWithParams(this, ForgetPwdActivity.class);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.btn_login_signin:
			AppUtils.startActivityWithParams(this, RegisterActivity.class);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the home-page button and returns true so the default back handling does not
		// also finish the activity.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if(!MainActivity.isRunning())
			{
				AppUtils.finishActivity(this);
				AppUtils.startActivityWithParams(this, MainActivity.class);
			}
			else
				AppUtils.finishActivity(this);
			overridePendingTransition(R.anim.pull_down_in, R.anim.pull_down_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
