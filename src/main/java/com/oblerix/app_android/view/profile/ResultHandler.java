/*
 * Turns the codes that RechargeFragment.recharge posts into dialogs on the handler's thread. Codes
 * -1 to -5 each show their own error text with no listener, and 0 shows the recharged amount with
 * ResultDialogClickListener attached. Codes outside -5 to 0 show nothing.
 */
package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class ResultHandler extends Handler {
    final RechargeFragment fragment;

    ResultHandler(RechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // All texts are loaded for every message, though each case uses at most three of them.
        String title = this.fragment.activity.getApplicationContext().getString(R.string.mydevice_cz_title);
        String okText = this.fragment.activity.getApplicationContext().getString(R.string.mydevice_cz_ok);
        String cancelText = this.fragment.activity.getApplicationContext().getString(R.string.mydevice_cz_cancel);
        String czError5 = this.fragment.activity.getApplicationContext().getString(R.string.mydevice_cz_error5);
        String czError4 = this.fragment.activity.getApplicationContext().getString(R.string.mydevice_cz_error4);
        String czError3 = this.fragment.activity.getApplicationContext().getString(R.string.mydevice_cz_error3);
        String czError2 = this.fragment.activity.getApplicationContext().getString(R.string.mydevice_cz_error2);
        String czError1 = this.fragment.activity.getApplicationContext().getString(R.string.mydevice_cz_error1);
        String cz061 = this.fragment.activity.getApplicationContext().getString(R.string.mydevice_cz_061);
        String cz062 = this.fragment.activity.getApplicationContext().getString(R.string.mydevice_cz_062);

        switch (msg.what) {
            // -5 comes from an exception in recharge, such as a network or JSON failure or a short
            // reply.
            case -5: {
                AppUtils.showDialog(this.fragment.getActivity(), title, czError5, "", cancelText, null);
                break;
            }
            // -4 covers any server code other than 00, -5, -6 and -1.
            case -4: {
                AppUtils.showDialog(this.fragment.getActivity(), title, czError4, "", cancelText, null);
                break;
            }
            // -3, from server code -1, is the only error dialog that passes okText as its button
            // and an empty cancel text, the reverse of the other errors.
            case -3: {
                AppUtils.showDialog(this.fragment.getActivity(), title, czError3, okText, "", null);
                break;
            }
            case -2: {
                AppUtils.showDialog(this.fragment.getActivity(), title, czError2, "", cancelText, null);
                break;
            }
            case -1: {
                AppUtils.showDialog(this.fragment.getActivity(), title, czError1, "", cancelText, null);
                break;
            }
            case 0: {
                // czFeeStr is the server result from index 20 on, placed between the two message
                // texts.
                String showInfo = cz061 + msg.getData().getString("czFeeStr") + cz062;
                AppUtils.showDialog(this.fragment.getActivity(), title, showInfo, okText, "", new ResultDialogClickListener(this));
                break;
            }

            default:
                break;
        }
    }
}
