/*
 * Shows the feedback screen: a text box, a back area, a clickable root and a submit button, each
 * wired to a listener in this package. A submit click runs submitFeedback on a worker thread
 * through SubmitTask. That method sends the URL-encoded user name and text in an HTTP GET and maps
 * the JSON reply to a result code. The code then goes to the FeedbackHandler field, which shows
 * the matching dialog. The activity field is set in onCreate, and every one of these paths reads
 * it.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.HttpUtil;

import org.json.JSONObject;

import java.net.URLEncoder;

public class FeedbackFragment extends BaseFragment {
    /**
     * One shared instance is kept, so its cached view and typed text carry over between visits.
     */
    private static FeedbackFragment instance;
    private View view;
    private EditText contentInput;
    private RelativeLayout backLayout;
    private LinearLayout rootLayout;
    private Button submitButton;
    MainActivity activity;
    /**
     * Built when the fragment is constructed, so it uses that thread's Looper, and results sent
     * from SubmitTask are handled there.
     */
    Handler handler = new FeedbackHandler(this);

    public static FeedbackFragment getInstance() {
        if (instance == null) {
            instance = new FeedbackFragment();
        }

        return instance;
    }

    /**
     * Hides the soft keyboard for the window that the given view belongs to.
     */
    final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Returns 0 on success, -2 for empty content, -1 otherwise
    final int submitFeedback() {
        // Stays -1 unless a reply is parsed and matches; any exception below, from encoding, the
        // request or JSON parsing, leaves it at -1.
        int result = -1;

        try {
            String userName = AppUtils.getStringPref(activity, "userLoginName");
            String userUnicode = new String(userName.getBytes("UTF-8"),"UTF-8");

            String contentTmp = contentInput.getText().toString();
            // Only an exactly empty string counts as no content; text made only of spaces is still
            // sent.
            if (contentTmp.equals("")) {
                result = -2;
            } else {
                // Both values are percent-encoded so spaces or '&' in the text cannot split the
                // query, e.g. "a b&c" becomes a+b%26c; mac is sent empty.
                String url = "http://203.0.113.10:8800/service1.svc/setFeedbackInfo?userLoginName=" + URLEncoder.encode(userUnicode, "UTF-8") +
                        "&contentStr=" + URLEncoder.encode(new String(contentTmp.getBytes("UTF-8"),"UTF-8"), "UTF-8") + "&type=1&mac=";

                String response = HttpUtil.httpGet(url);
                JSONObject obj = new JSONObject(response);
                String submitResult = obj.getString("setFeedbackInfoResult");
                // Any result string containing the substring 00 counts as success, e.g. "00" or
                // "1001".
                if (submitResult.contains("00")) {
                    result = 0;
                }
            }
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a MainActivity, or a ClassCastException is
        // thrown.
        activity = (MainActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused; on later calls it is first removed from its old
        // parent, since a view with a parent cannot be added to another.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_profile_feedback, container, false);
            contentInput = (EditText) view.findViewById(R.id.et_feedback_content);
            backLayout = (RelativeLayout) view.findViewById(R.id.feedback_back);
            backLayout.setOnClickListener(new FeedbackBackClickListener(this));
            rootLayout = (LinearLayout) view.findViewById(R.id.feedback_rootview);
            rootLayout.setOnClickListener(new KeyboardHideListener(this));
            submitButton = (Button) view.findViewById(R.id.btn_feedback_submit);
            submitButton.setOnClickListener(new SubmitClickListener(this));
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }
}
