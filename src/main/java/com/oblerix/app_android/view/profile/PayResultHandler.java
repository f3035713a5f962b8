/*
 * Turns the codes posted by the pay runnables into UI actions. What 1 starts AlipayRunnable on a
 * new thread; 2 parses its result and forwards the status to the activity; 3 hands the prepared
 * parameters to the WeChat API; 4 asks the user to confirm a coin payment; the handled negative
 * codes show an error dialog. Any other code does nothing beyond the loading-dialog cleanup. The
 * state shared with the fragment is its loadingDialog, which is dismissed and set to null once a
 * result ends the wait.
 */
package com.oblerix.app_android.view.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.oblerix.app_android.App;
import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Uses the implicit no-argument Handler constructor, so messages are handled on the Looper of the
 * thread that constructs it. The dialogs shown here need that to be the main thread.
 */
class PayResultHandler extends Handler {

	final OrderPayFragment fragment;

	PayResultHandler(OrderPayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		Message resultMessage;
		String status;
		Bundle bundle;
		String error_title;
		String error_msg;
		String error_ok_button;

		// Negative codes end the wait, so the loading dialog is closed here before the switch.
		// Positive codes leave it to their own case, and only case 3 closes it.
		if (msg.what < 0 && fragment.loadingDialog != null) {
			fragment.loadingDialog.dismiss();
			fragment.loadingDialog = null;
		}

		switch (msg.what) {
		case 1:
			String alipayStr = msg.getData().getString("alipayStr");
			// A new thread runs the payment, and its result comes back here as what 2.
			new Thread(new AlipayRunnable(this, alipayStr)).start();

			break;
		case 2:

			// The activity rather than the fragment reacts to the outcome: the parsed status is
			// sent under the key orderPayResultStatus.
			PayResultParser parser = new PayResultParser(fragment,
					(String) msg.obj);
			parser.parse();
			status = parser.getStatus();
			resultMessage = new Message();

			bundle = new Bundle();
			bundle.putString("orderPayResultStatus", status);

			resultMessage.setData(bundle);
			resultMessage.what = 100018;
			fragment.activity.getMainHandler().sendMessage(resultMessage);

			break;
		case -1:
			error_title = fragment.activity.getApplicationContext().getString(
					R.string.mydevice_cz_title);
			error_ok_button = fragment.activity.getApplicationContext()
					.getString(R.string.mydevice_cz_cancel);

			error_msg = fragment.activity.getApplicationContext().getString(
					R.string.pay_error_01);

			AppUtils.showDialog(fragment.getActivity(), error_title, error_msg,
					"", error_ok_button, null);
			break;
		case -2:
			error_title = fragment.activity.getApplicationContext().getString(
					R.string.mydevice_cz_title);
			error_ok_button = fragment.activity.getApplicationContext()
					.getString(R.string.mydevice_cz_cancel);
			// The message depends on fragment.payType: 3, 4 and 2 each have their own text, and
			// any other value falls back to the card error text.
			if (fragment.payType == 3) {
				error_msg = fragment.activity.getApplicationContext()
						.getString(R.string.pay_error_wechat_02);
			} else if (fragment.payType == 4) {
				error_msg = fragment.activity.getApplicationContext()
						.getString(R.string.pay_error_coin_02);
			} else if (fragment.payType == 2) {
				error_msg = fragment.activity.getApplicationContext()
						.getString(R.string.pay_error_ali_02);
			} else {
				error_msg = fragment.activity.getApplicationContext()
						.getString(R.string.order_pay_card_error_01);
			}

			AppUtils.showDialog(fragment.getActivity(), error_title, error_msg,
					"", error_ok_button, null);

			if (fragment.loadingDialog != null) {
				fragment.loadingDialog.dismiss();
				fragment.loadingDialog = null;
			}
			break;
		case -3:
			error_title = fragment.activity.getApplicationContext().getString(
					R.string.mydevice_cz_title);
			error_ok_button = fragment.activity.getApplicationContext()
					.getString(R.string.mydevice_cz_cancel);

			error_msg = fragment.activity.getApplicationContext().getString(
					R.string.pay_error_03);

			AppUtils.showDialog(fragment.getActivity(), error_title, error_msg,
					"", error_ok_button, null);
			break;

		case 3:

			String wx_appId = msg.getData().getString("appId");
			String wx_partnerId = msg.getData()
					.getString("partnerId");
			String wx_prepayId = msg.getData().getString("prepayId");
			String wx_packageValue = msg.getData().getString(
					"wechat_package");
			String wx_nonceStr = msg.getData().getString("nonceStr");
			String wx_timeStamp = msg.getData().getString("timeStamp");
			String wx_sign = msg.getData().getString("sign");

			// These bundle keys match the ones WechatPayRunnable writes, including package, which
			// arrives under wechat_package.
			PayReq req = new PayReq();
			req.appId = wx_appId;
			req.partnerId = wx_partnerId;
			req.prepayId = wx_prepayId;
			req.packageValue = wx_packageValue;
			req.nonceStr = wx_nonceStr;
			req.timeStamp = wx_timeStamp;
			req.sign = wx_sign;

			// Positive codes skip the dismissal at the top, so the loading dialog is closed here
			// before the request is sent.
			if (fragment.loadingDialog != null) {
				fragment.loadingDialog.dismiss();
				fragment.loadingDialog = null;
			}

			// registerApp runs on each payment with the app id received for that payment, before
			// sendReq.
			App.getWxApi().registerApp(wx_appId);
			App.getWxApi().sendReq(req);
			break;

		case -4:
			error_title = fragment.activity.getApplicationContext().getString(
					R.string.mydevice_cz_title);
			error_ok_button = fragment.activity.getApplicationContext()
					.getString(R.string.mydevice_cz_cancel);

			error_msg = fragment.activity.getApplicationContext().getString(
					R.string.pay_error_04);

			AppUtils.showDialog(fragment.getActivity(), error_title, error_msg,
					"", error_ok_button, null);
			break;

		case 4:

			final String coin_O_Num = msg.getData().getString("O_Num");
			final String coin_appid = msg.getData().getString("appid");
			final String coin_O_Fee = msg.getData().getString("O_Fee");
			final String coin_body = msg.getData().getString("body");
			final String coin_service = msg.getData().getString(
					"service");
			final String coin_notify_url = msg.getData().getString(
					"notify_url");
			final String coin_trade_type = msg.getData().getString(
					"trade_type");
			final String coin_nonceStr = msg.getData().getString(
					"nonceStr");
			final String coin_partnerId = msg.getData().getString(
					"partnerId");
			final String coin_O_BuyerID = msg.getData().getString(
					"O_BuyerID");
			final String coin_sign = msg.getData().getString("sign");
			// The dialog body is inflated here and passed both to the dialog and to
			// CoinPayConfirmListener, along with all eleven coin parameters. The dialog text shows
			// O_Fee after the message.
			View dialogView = fragment.activity.getLayoutInflater().inflate(
					R.layout.dialog_edittext_coinpay, null);

			AppUtils.showDialogWithView(
					fragment.getActivity(),
					fragment.activity.getApplicationContext().getString(
							R.string.order_pay_coin_title),
					fragment.activity.getApplicationContext().getString(
							R.string.order_pay_coin_msg)
							+ " " + coin_O_Fee,
					fragment.activity.getApplicationContext().getString(
							R.string.order_pay_coin_ok),
					fragment.activity.getApplicationContext().getString(
							R.string.order_pay_coin_cancel),
					dialogView,
					new CoinPayConfirmListener(this, dialogView, coin_O_Num,
							coin_appid, coin_O_Fee, coin_body, coin_service,
							coin_notify_url, coin_trade_type, coin_nonceStr,
							coin_partnerId, coin_O_BuyerID, coin_sign));
			break;

		// -8 comes either from a returned "-8" sign result or from coin JSON that CoinPayRunnable
		// could not read.
		case -8:
			error_title = fragment.activity.getApplicationContext().getString(
					R.string.mydevice_cz_title);
			error_ok_button = fragment.activity.getApplicationContext()
					.getString(R.string.mydevice_cz_cancel);

			error_msg = fragment.activity.getApplicationContext().getString(
					R.string.pay_error_08);

			AppUtils.showDialog(fragment.getActivity(), error_title, error_msg,
					"", error_ok_button, null);
			break;
		// Within these runnables, only WechatPayRunnable posts -11, when its JSON cannot be read.
		case -11:
			error_title = fragment.activity.getApplicationContext().getString(
					R.string.mydevice_cz_title);
			error_ok_button = fragment.activity.getApplicationContext()
					.getString(R.string.mydevice_cz_cancel);

			error_msg = fragment.activity.getApplicationContext().getString(
					R.string.order_pay_wechat_6);

			AppUtils.showDialog(fragment.getActivity(), error_title, error_msg,
					"", error_ok_button, null);
			break;
		}
		
	}

}
