/*
 * Lets the user review each item of one order. The submit button validates the entries and starts
 * a worker thread that calls submitValuation once per item; the handler then reports the outcome
 * on the thread that created the fragment. orderNo and valuations are injected through setters,
 * and the listener and task read them. The fragment is a lazily created shared instance whose view
 * is inflated once and reused.
 */
package com.oblerix.app_android.view.profile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.InputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONObject;

public class ValuationFragment extends BaseFragment {
	private static ValuationFragment instance = null;
	MainActivity activity;
	private View rootView;
	private RelativeLayout backLayout;
	private Button submitButton;
	private ListView valuationList;
	private ValuationAdapter valuationAdapter;
	ArrayList<ValuationItem> valuations = new ArrayList<ValuationItem>();
	Bitmap defaultImage ;
	String orderNo;
	/**
	 * Created with the no-argument Handler constructor in a field initializer, so it is bound to
	 * the looper of the thread that constructs the fragment.
	 */
	Handler handler = new  ValuationMessageHandler(this);
	
	public static ValuationFragment getInstance() {
		if (instance == null)
			instance = new ValuationFragment();
		return instance;
	}
	
	public void setOrderNo(String input){
		orderNo = input;
	}
	
	public void setValuations(ArrayList<ValuationItem> input){
		valuations = input;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity)getActivity();
		Resources res =getResources(); 
        InputStream is = res.openRawResource(R.drawable.default_image); 
        defaultImage = BitmapFactory.decodeStream(is); 
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_profile_valuation,
					container, false);	
		
			backLayout = (RelativeLayout)rootView.findViewById(R.id.re_back_control_valuation);
			backLayout.setOnClickListener(new ValuationBackClickListener(this));
			
			submitButton = (Button)rootView.findViewById(R.id.btn_valuation_submit);
			submitButton.setOnClickListener(new ValuationSubmitClickListener(this));
			
			valuationList = (ListView)rootView.findViewById(R.id.valuation_listview);
			valuationAdapter = new ValuationAdapter(this);
			valuationList.setAdapter(valuationAdapter);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		
			
		return rootView;
	}
	
	/**
	 * A blocking network call, run from ValuationSubmitTask's worker thread. It returns 0 when the
	 * service result starts with "00" and -1 for any other result, including an empty one. It
	 * returns -8 when anything throws, for example a one-character result, where substring(0, 2)
	 * fails.
	 */
	final int submitValuation(String orderNo,String goodsId,String valuation,String star){
		int returnValue = 0;
		try{
			SecureRandom rd = new SecureRandom(); 
			// nextInt(100000000) yields 0 to 99999999, so the salt ranges from 1 to 100000000. It
			// is sent in the query and also mixed into the signature.
			int saltNum = rd.nextInt(100000000)+1;
			String salt = Integer.toString(saltNum);
			String sign = SignUtil.sign(orderNo+ salt + "YOUR_SIGN_SECRET");
			String serviceUrl = "http://203.0.113.10:8800/service1.svc/InsertOrderValuation";
			// Only the login name and the review text are URL-encoded as UTF-8; the five image
			// parameters are always sent empty.
			String url = serviceUrl + "?o_Num=" + orderNo + "&g_id=" + goodsId + "&userLoginName=" + URLEncoder.encode(AppUtils.getStringPref(activity,"userLoginName"), "UTF-8")
					+ "&gv_valuation=" + URLEncoder.encode(valuation, "UTF-8") + "&gv_star=" + star + "&gv_imageURL1=" + "&gv_imageURL2=" + "&gv_imageURL3="
					+ "&gv_imageURL4=" + "&gv_imageURL5=" + "&salt=" + salt + "&sign=" + sign;
			
			String response = HttpUtil.httpGet(url);
			
			JSONObject jsonObject = new JSONObject(response);
			String result = jsonObject.getString("InsertOrderValuationResult");
			Boolean success;
			if (!result.equals("")&& result.substring(0, 2).equals("00")){ 
				success = true; 
			}else{ 
				success = false; 
			}
			
			if (!success){
				returnValue = -1;
			}else {
				returnValue = 0 ;
			}
		}catch(Exception exc){
			returnValue = -8;
		}
		
		return returnValue;
	}
}
