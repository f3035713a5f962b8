/*
 * Shows the shop's contact screen. After the layout is set, initViews attaches a back listener, a
 * long-press listener on the QR code image and a tap listener on the service-phone row. It also
 * fills the phone text from the ServicePhone preference.
 */
package com.oblerix.app_android.view.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.BaseActivity;

/**
 * 联系方式
 *
 */
public class BLShopContactActivity extends BaseActivity{
    ImageView qrCodeImage;
    private RelativeLayout serviceLayout;
    private ImageView backButton;
    private TextView phoneText;

    private void initViews(){
        //返回按钮
    	backButton = (ImageView) findViewById(R.id.img_blshopcontact_back);
    	backButton.setOnClickListener(new ContactBackListener(this));
    	
    	//二维码按钮
    	qrCodeImage = (ImageView) findViewById(R.id.img_blshopcontact_qrcode);
    	qrCodeImage.setOnLongClickListener(new SaveQrCodeListener(this));
    	
    	//联系客服按钮
    	serviceLayout = (RelativeLayout) findViewById(R.id.re_blshopcontact_servicephone);
    	serviceLayout.setOnClickListener(new DialPhoneListener(this));
    	
    	//服务电话
    	phoneText = (TextView) findViewById(R.id.tx_blshopcontact_phone);
    	
    	// The number is read once when the views are built, so a later change to the preference
    	// shows only when the activity is created again.
    	String number = AppUtils.getStringPref(getApplicationContext(), "ServicePhone");
    	phoneText.setText(number);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //要先设置，预先显示的界面
        setContentView(R.layout.activity_blshop_contact);
        super.onCreate(savedInstanceState);
        initViews();
    }
}
