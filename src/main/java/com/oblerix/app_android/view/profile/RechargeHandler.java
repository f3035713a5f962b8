/*
 * Applies the outcome of a bill load to BillPayFragment's views. Message 0 fills meter name, time
 * and amount due, then picks a meter image and unit suffixes by matching the meter type against
 * three string resources. Codes -1 and -8 blank the bill fields, disable confirm and show an error
 * dialog. The handler reads and writes the fragment's package-private fields directly, so its
 * messages must be handled on the thread that owns those views.
 */
package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class RechargeHandler extends Handler {

    /**
     * Fragment whose fields this handler reads and whose views it updates; RechargeDialogListener
     * also reaches the fragment through it.
     */
    final BillPayFragment fragment;

    RechargeHandler(BillPayFragment f) {

        this.fragment = f;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
        // On success, goods holds the last item's details, with price replaced by the amount due
        // and imageUrl1 by the summed amount.
        case 0:
            fragment.meterNameView.setText(fragment.meter.deviceName);
            fragment.outTimeView.setText(fragment.goods.outTime);
            // The price shown is the amount due after credit, such as "35.0" followed by the unit
            // string.
            fragment.priceView.setText(new StringBuilder().append(
                    fragment.goods.price).append(
                    fragment.activity
                            .getApplicationContext()
                            .getString(R.string.mydevice_czjf_item03_content00))
                    .toString());
            // The branches test in order with indexOf, so the first resource string contained in
            // the type wins; a type containing none of them falls to the last else.
            if (fragment.meter.deviceType.indexOf(fragment.activity
                    .getApplicationContext()
                    .getString(R.string.mydevice_czdetail_meter01)) != -1) {
                fragment.meterImage
                        .setImageResource(R.drawable.mydevice_detail_watermeter);
                fragment.reserve1View
                        .setText(new StringBuilder()
                                .append(fragment.goods.reserve1)
                                .append(
                                        fragment.activity
                                                .getApplicationContext()
                                                .getString(
                                                        R.string.mydevice_czjf_item03_content11))
                                .toString());
                fragment.reserveView
                        .setText(new StringBuilder()
                                .append(fragment.goods.reserve)
                                .append(
                                        fragment.activity
                                                .getApplicationContext()
                                                .getString(
                                                        R.string.mydevice_czjf_item03_content12))
                                .toString());
                // The amount reuses the same suffix as reserve1 in each branch.
                fragment.amountView
                        .setText(new StringBuilder()
                                .append(fragment.goods.imageUrl1)
                                .append(
                                        fragment.activity
                                                .getApplicationContext()
                                                .getString(
                                                        R.string.mydevice_czjf_item03_content11))
                                .toString());

            } else if (fragment.meter.deviceType.indexOf(fragment.activity
                    .getApplicationContext()
                    .getString(R.string.mydevice_czdetail_meter02)) != -1) {
                fragment.meterImage
                        .setImageResource(R.drawable.mydevice_detail_electricmeter);
                fragment.reserve1View
                        .setText(new StringBuilder()
                                .append(fragment.goods.reserve1)
                                .append(
                                        fragment.activity
                                                .getApplicationContext()
                                                .getString(
                                                        R.string.mydevice_czjf_item03_content21))
                                .toString());
                fragment.reserveView
                        .setText(new StringBuilder()
                                .append(fragment.goods.reserve)
                                .append(
                                        fragment.activity
                                                .getApplicationContext()
                                                .getString(
                                                        R.string.mydevice_czjf_item03_content22))
                                .toString());

                fragment.amountView
                        .setText(new StringBuilder()
                                .append(fragment.goods.imageUrl1)
                                .append(
                                        fragment.activity
                                                .getApplicationContext()
                                                .getString(
                                                        R.string.mydevice_czjf_item03_content21))
                                .toString());

            } else if (fragment.meter.deviceType.indexOf(fragment.activity
                    .getApplicationContext()
                    .getString(R.string.mydevice_czdetail_meter03)) != -1) {
                fragment.meterImage
                        .setImageResource(R.drawable.mydevice_detail_gasmeter);
                fragment.reserve1View
                        .setText(new StringBuilder()
                                .append(fragment.goods.reserve1)
                                .append(
                                        fragment.activity
                                                .getApplicationContext()
                                                .getString(
                                                        R.string.mydevice_czjf_item03_content31))
                                .toString());

                fragment.reserveView
                        .setText(new StringBuilder()
                                .append(fragment.goods.reserve)
                                .append(
                                        fragment.activity
                                                .getApplicationContext()
                                                .getString(
                                                        R.string.mydevice_czjf_item03_content32))
                                .toString());
                fragment.amountView
                        .setText(new StringBuilder()
                                .append(fragment.goods.imageUrl1)
                                .append(
                                        fragment.activity
                                                .getApplicationContext()
                                                .getString(
                                                        R.string.mydevice_czjf_item03_content31))
                                .toString());

            } else {
                // Types that match no resource get the same image and suffixes as the first
                // branch.
                fragment.meterImage
                        .setImageResource(R.drawable.mydevice_detail_watermeter);
                fragment.reserve1View
                        .setText(new StringBuilder()
                                .append(fragment.goods.reserve1)
                                .append(
                                        fragment.activity
                                                .getApplicationContext()
                                                .getString(
                                                        R.string.mydevice_czjf_item03_content11))
                                .toString());
                fragment.reserveView
                        .setText(new StringBuilder()
                                .append(fragment.goods.reserve)
                                .append(
                                        fragment.activity
                                                .getApplicationContext()
                                                .getString(
                                                        R.string.mydevice_czjf_item03_content12))
                                .toString());
                fragment.amountView
                        .setText(new StringBuilder()
                                .append(fragment.goods.imageUrl1)
                                .append(
                                        fragment.activity
                                                .getApplicationContext()
                                                .getString(
                                                        R.string.mydevice_czjf_item03_content11))
                                .toString());

            }

            // Confirm is enabled only on this success path, so onClick normally parses a price set
            // by a successful load.
            fragment.confirmButton.setEnabled(true);
            break;
        // -8 (request or parse failure) and -1 (no goods) share the clearing below and differ only
        // in the dialog shown.
        case -8:
        case -1: {
            // Only the meter name is kept; every bill field is blanked.
            fragment.meterNameView.setText(fragment.meter.deviceName);
            fragment.outTimeView.setText("");
            fragment.reserve1View.setText("");
            fragment.reserveView.setText("");
            fragment.amountView.setText("");
            fragment.priceView.setText("");

            // Disabling confirm stops payment from being requested with missing goods data.
            fragment.confirmButton.setEnabled(false);

            String errorDlgTitle = fragment.activity
                    .getApplicationContext()
                    .getString(R.string.mydevice_czjf_dlg_title);

            String errorDlgPositive;
            String errorDlgNegative;
            String errorDlgMsg;

            // No goods gives a two-button dialog handled by RechargeDialogListener, which sends
            // 60001 with the meter or 100000.
            if (msg.what == -1) {
                errorDlgMsg = fragment.activity
                        .getApplicationContext()
                        .getString(R.string.mydevice_czjf_error01);
                errorDlgPositive = fragment.activity
                        .getApplicationContext()
                        .getString(
                                R.string.mydevice_czjf_sel_continue);
                errorDlgNegative = fragment.activity
                        .getApplicationContext()
                        .getString(R.string.mydevice_czjf_sel_cancel);

                AppUtils.showDialog(fragment.getActivity(), errorDlgTitle,
                        errorDlgMsg, errorDlgPositive, errorDlgNegative,
                        new RechargeDialogListener(this));

            } else {
                errorDlgMsg = fragment.activity
                        .getApplicationContext()
                        .getString(R.string.mydevice_czjf_error02);
                // Empty positive text and a null listener leave only a close button, with no
                // follow-up message.
                errorDlgPositive = "";
                errorDlgNegative = fragment.activity
                        .getApplicationContext()
                        .getString(R.string.mydevice_czjf_cancel);

                AppUtils.showDialog(fragment.getActivity(), errorDlgTitle,
                        errorDlgMsg, errorDlgPositive, errorDlgNegative, null);

            }
            break;
        }
        // Any other message code is ignored.
        default:
            break;
        }

    }
}
