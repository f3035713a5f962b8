/*
 * Turns result codes posted to OrderSubmitFragment's handler into UI on the handler's thread.
 * SubmitStatusTask posts the submit result: each negative code shows an error dialog, and 0
 * continues to payment according to submitMode. BeanReloadTask posts 1, which redraws the bean
 * label and price. Any other code is ignored. Every value read comes from fields the fragment must
 * fill before the code is posted.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.model.GoodsItem;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.view.activity.BLShopPayOrderActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

class SubmitResultHandler extends Handler {
    final OrderSubmitFragment fragment;

    SubmitResultHandler(OrderSubmitFragment orderSubmitFragment) {
        this.fragment = orderSubmitFragment;
    }

    @Override
    public void handleMessage(Message message) {
        // Codes -3 to 0 are returned by submitOrder through SubmitStatusTask.
        switch (message.what) {
            // -3 takes its title and message from literal text; -2 and -1 take theirs from string
            // resources and differ only in the message.
            case -3:
                AppUtils.showDialog(this.fragment.getActivity(), "提示", "您要支付的表号不正确，可能是已注销的表具，请确认后重新提交订单！", "", "取消", null);
                return;
            case -2:
                AppUtils.showDialog(this.fragment.getActivity(), this.fragment.activity.getApplicationContext().getString(R.string.order_submit_error_title), this.fragment.activity.getApplicationContext().getString(R.string.order_submit_error_002), "", this.fragment.activity.getApplicationContext().getString(R.string.order_submit_error_cancel), null);
                return;
            case -1:
                AppUtils.showDialog(this.fragment.getActivity(), this.fragment.activity.getApplicationContext().getString(R.string.order_submit_error_title), this.fragment.activity.getApplicationContext().getString(R.string.order_submit_error_001), "", this.fragment.activity.getApplicationContext().getString(R.string.order_submit_error_cancel), null);
                return;
            // Success on a bill (1) or prepay (6) order goes to the in-app pay screen; a recharge
            // package order builds a single-item order, with count fixed at "1" and type "1", and
            // hands it to the shop's payment screen with the order number.
            case 0:
                // Every non-zero submitMode takes this branch, not only 1 and 6. Mode 6 becomes
                // message 60004 and every other value 100022, both sent to the main activity's
                // handler.
                if (this.fragment.submitMode != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderNum", this.fragment.orderId);
                    bundle.putDouble("orderTolal", this.fragment.payAmount);
                    bundle.putInt("goodsCount", this.fragment.count);
                    bundle.putString("goodsName", this.fragment.goodsName);
                    bundle.putInt("meterKind", this.fragment.submitMode);
                    Message msg = new Message();
                    msg.what = this.fragment.submitMode == 6 ? 60004 : 100022;
                    msg.setData(bundle);
                    this.fragment.activity.getMainHandler().sendMessage(msg);
                    return;
                }
                try {
                    GoodsItem goodsItem = new GoodsItem();
                    goodsItem.goodsId = this.fragment.goodsId;
                    goodsItem.goodsName = this.fragment.goodsName;
                    // price holds the whole pay amount as text, so 25.5 becomes "25.5". fee is
                    // converted the same way.
                    goodsItem.price = Double.toString(this.fragment.payAmount);
                    goodsItem.count = "1";
                    goodsItem.imageUrl = this.fragment.goodsUnit;
                    // Encoding the resource text to UTF-8 and decoding it again is what declares
                    // the UnsupportedEncodingException caught below.
                    goodsItem.description = new String(this.fragment.activity.getApplicationContext().getString(R.string.mydevice_wf_29).getBytes("UTF-8"), "UTF-8");
                    goodsItem.fee = Double.toString(this.fragment.fee);
                    goodsItem.type = "1";
                    ArrayList goodsItems = new ArrayList();
                    goodsItems.add(goodsItem);
                    AppUtils.startActivityWithDataAndParams(this.fragment.activity, BLShopPayOrderActivity.class, goodsItems, new BasicNameValuePair("orderNum", this.fragment.orderId));
                    return;
                } catch (UnsupportedEncodingException unused) {
                    return;
                }
            // Code 1 is sent by BeanReloadTask after the user's beans and bean parameters have
            // been reloaded.
            case 1:
                // userBeans is boxed as the format's single integer argument. refreshPrice runs
                // after the label, on the same thread.
                this.fragment.beanCheckLabel.setText(String.format(this.fragment.activity.getApplicationContext().getString(R.string.order_submit_info053), Integer.valueOf(this.fragment.userBeans)));
                this.fragment.refreshPrice();
                return;
            default:
                return;
        }
    }
}
