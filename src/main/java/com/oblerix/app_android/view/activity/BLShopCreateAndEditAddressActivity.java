/*
 * Lets the user create a new shipping address or edit one passed in the launching intent under
 * dataFromOthers. onCreate reads that extra before initViews, which uses it to choose the mode and
 * prefill the fields. createAddress and updateAddress each build a signed GET from the trimmed,
 * URL-encoded fields. Each maps the service's result string to RESULT_OK, RESULT_FAILED or
 * RESULT_ERROR. The back key returns hasChanged under retrunResult before finishing.
 */
package com.oblerix.app_android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONObject;

import com.oblerix.app_android.R;
import com.oblerix.app_android.model.AddressItem;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;
import com.oblerix.app_android.util.SignUtil;
import com.oblerix.app_android.view.BaseActivity;

// 新建或者修改地址
public class BLShopCreateAndEditAddressActivity extends BaseActivity {

	private ImageView backButton;
	private Button saveButton;
	
	EditText nameEdit;
	EditText telEdit;
	EditText addressEdit;

	boolean isEdit = false; // 是否是编辑模式
	boolean hasChanged = false; // 判断是否发生改变，默认没有修改
	
	private AddressItem editingAddress;
	
	/**
	 * Private status codes, not Activity result codes: Activity.RESULT_OK is -1, while here 0
	 * means success.
	 */
	private final int RESULT_OK = 0;
	private final int RESULT_FAILED = -1;
	private final int RESULT_ERROR = -8;

	private void initViews(){
		// 返回按钮
		backButton = (ImageView) findViewById(R.id.img_blshopcuaddr_back);
		// 姓名
		nameEdit = (EditText) findViewById(R.id.et_blshopcuaddr_name);
		// 电话
		telEdit = (EditText) findViewById(R.id.et_blshopcuaddr_tel);
		// 地址
		addressEdit = (EditText) findViewById(R.id.et_blshopcuaddr_addr);

		// 保存按钮
		saveButton = (Button) findViewById(R.id.btn_blshopcuaddr_save);

		backButton.setOnClickListener(new ReturnResultClickListener(this));

		// The mode follows only from whether an AddressItem arrived; new mode clears all three
		// fields.
		if (editingAddress != null) {
			// 编辑模式
			isEdit = true;
			nameEdit.setText(editingAddress.name);
			telEdit.setText(editingAddress.phone);
			addressEdit.setText(editingAddress.address);
		} else {
			// 新建模式
			isEdit = false;
			nameEdit.setText("");
			telEdit.setText("");
			addressEdit.setText("");
		}

		saveButton.setOnClickListener(new AddressSubmitListener(this));
	}

	//创建地址
	final int createAddress(){
		try {
			// Salt is the absolute nextInt mod 100000000 plus one, e.g. 42 gives 43; it is sent
			// next to the sign built from it.
			String salt = Integer.toString(Math.abs(new Random().nextInt())%100000000+1);
			String address = addressEdit.getText().toString().trim();
			// The signed string is the trimmed address, the salt and a fixed suffix; name and
			// phone are not part of it.
			String sign = SignUtil.sign(address + salt + "YOUR_SIGN_SECRET");
			String userName = AppUtils.getStringPref(BLShopCreateAndEditAddressActivity.this, "userLoginName");
			String urlStr = "http://203.0.113.10:8800/service1.svc/InsertUserAddress?"
					+ "UserLoginName=" + userName
					+"&ua_Address=" + URLEncoder.encode(address, "UTF-8")
					+ "&ua_Name=" +  URLEncoder.encode(nameEdit.getText().toString().trim(), "UTF-8")
					+ "&ua_PhoneNum=" + URLEncoder.encode(telEdit.getText().toString().trim(), "UTF-8")
					+ "&ua_reserve1="+ ""
					+ "&ua_reserve2="+""
					+ "&salt="+salt
					+ "&sign=" + sign;
		    String respStr = HttpUtil.httpGet(urlStr);
		    JSONObject json = new JSONObject(respStr);
		    respStr = json.getString("InsertUserAddressResult");
		    if (!respStr.equals("")) {
		    	String code = respStr.substring(0,2);
		    	if (code.equals("00")) {
					return RESULT_OK;
				}
			}
		} catch (Exception e) {
			return RESULT_ERROR;
		}
		return RESULT_FAILED;
	}
	
	//修改地址
	final int updateAddress(){
		try {
			String salt = Integer.toString(Math.abs(new Random().nextInt())%100000000+1);
			String address = addressEdit.getText().toString().trim();
			String sign = SignUtil.sign(address + salt + "YOUR_SIGN_SECRET");
			String userName = AppUtils.getStringPref(BLShopCreateAndEditAddressActivity.this, "userLoginName");
			String name = nameEdit.getText().toString().trim();
			String phone = telEdit.getText().toString().trim();
			String urlStr = "http://203.0.113.10:8800/service1.svc/UpdateUserAddress?"
					+ "ua_id="+editingAddress.addressId
					+ "&UserLoginName=" + userName
					+ "&ua_Address=" + URLEncoder.encode(address, "UTF-8")
					+ "&ua_Name=" + URLEncoder.encode(name, "UTF-8")
					+ "&ua_PhoneNum=" + URLEncoder.encode(phone, "UTF-8")
					+ "&ua_reserve1="
					+ "&ua_reserve2="
					+ "&salt="+salt
					+ "&sign=" + sign;
		    String respStr = HttpUtil.httpGet(urlStr);
		    JSONObject json = new JSONObject(respStr);
		    respStr = json.getString("UpdateUserAddressResult");
		    if (!respStr.equals("")) {
		    	String code = respStr.substring(0,2);
		    	if (code.equals("00")) {
					return RESULT_OK;
				}
			}
		} catch (Exception e) {
			return RESULT_ERROR;
		}
		return RESULT_FAILED;
	}
	
	Handler handler = new CreateAddressHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 要先设置，预先显示的界面
		setContentView(R.layout.activity_blshop_create_and_edit_address);
		super.onCreate(savedInstanceState);
		// Must be read before initViews, which decides the mode from this field; null means a new
		// address.
		editingAddress = (AddressItem) getIntent().getSerializableExtra("dataFromOthers");
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Result code 0 equals Activity.RESULT_CANCELED; the outcome travels in the hasChanged
			// boolean extra instead.
			Intent intent=new Intent();
			intent.putExtra("retrunResult", hasChanged);
			setResult(0,intent);
			AppUtils.finishActivity(this);
			return true;
		default:
			break;
		}
		// Keys other than back keep the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
