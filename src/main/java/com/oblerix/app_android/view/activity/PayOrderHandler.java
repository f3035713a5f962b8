/*
 * Handles every pay-page message on the UI thread. Negative codes from the request runnables show
 * an error dialog. Codes 1 and 2 run the Alipay flow: 1 starts the SDK payment on a new thread,
 * and 2 parses its result and opens the result page. Code 3 sends a WeChat PayReq built from the
 * Bundle. Code 4 shows the coin-pay dialog with an input field. The Bundle keys read here must
 * match the keys each runnable writes.
 */
package com.oblerix.app_android.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.oblerix.app_android.App;
import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.FileLogger;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.Timer;

import org.apache.http.message.BasicNameValuePair;

// 支付订单页面监听Handler
class PayOrderHandler extends Handler{
	final BLShopPayOrderActivity activity;

	PayOrderHandler(BLShopPayOrderActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Code -11 comes from WechatPayRequestRunnable when the sign reply is not valid JSON or
		// lacks a key.
		case -11:
			// 微信系统调用出错
			String title = activity.getString(R.string.mydevice_cz_title);
			String text = activity.getString(R.string.mydevice_cz_cancel);
			String message = activity.getString(R.string.order_pay_wechat_6);
			AppUtils.showDialog(activity, title, message, "",
					text, null);
			break;
		case -8:
			// 金币获取失败
			title = activity.getString(R.string.mydevice_cz_title);
			text = activity.getString(R.string.mydevice_cz_cancel);
			message = activity.getString(R.string.pay_error_08);
			AppUtils.showDialog(activity, title, message, "", text, null);
			break;
		case -4:
			title = activity.getString(R.string.mydevice_cz_title);
			text = activity.getString(R.string.mydevice_cz_cancel);
			message = activity.getString(R.string.pay_error_04);
			AppUtils.showDialog(activity, title, message, "", text,
					null);
			break;
		case -3:
			// 其它错误，如服务器错误
			title = activity.getString(R.string.mydevice_cz_title);
			text = activity.getString(R.string.mydevice_cz_cancel);
			message = activity.getString(R.string.pay_error_03);
			AppUtils.showDialog(activity, title, message, "", text, null);
			break;
		// The -2 message depends on activity.payType, so the same server code gives a dialog for
		// the method in use.
		case -2:
			title = activity.getString(R.string.mydevice_cz_title);
			text = activity.getString(R.string.mydevice_cz_cancel);
			String errorMessage = "";
			if (activity.payType == 1) {
				errorMessage = activity.getString(R.string.pay_error_wechat_02);
			} else if (activity.payType == 4) {
				errorMessage = activity.getString(R.string.pay_error_coin_02);
			} else if (activity.payType == 2) {
				errorMessage = activity.getString(R.string.pay_error_ali_02);
			} else if (activity.payType == 3) {
				// 智能卡支付的错误
				errorMessage = activity.getString(R.string.order_pay_card_error_01);
			}else{
				// Any payType other than 1, 2 and 4 gets the card error text, the same as payType
				// 3.
				errorMessage=activity.getString(R.string.order_pay_card_error_01);
			}
			AppUtils
					.showDialog(activity, title, errorMessage, "", text, null);
			break;
		case -1:
			// 取消操作
			title = activity.getString(R.string.mydevice_cz_title);
			text = activity.getString(R.string.mydevice_cz_cancel);
			message = activity.getString(R.string.pay_error_01);
			AppUtils.showDialog(activity, title, message, "", text, null);
			break;
		case 1:
			Bundle bd = msg.getData();
			final String alipayStr = bd.getString("alipayStr");

			// 在这里将需要支付的支付信息发送给支付宝
			Runnable alipayRunnable = new AlipayRunnable(this,alipayStr);
			// The Alipay SDK pay call blocks until the user finishes, so it runs on its own
			// thread. Its result returns here as code 2.
			Thread alipayThread = new Thread(alipayRunnable);
			alipayThread.start();
			break;
		case 2:
			// The raw SDK result string arrives in msg.obj, and AlipayResultParser reduces it to a
			// status.
			AlipayResultParser parseHelper = new AlipayResultParser(
					activity, (String) msg.obj);
			parseHelper.parse();
			String result = parseHelper.getStatus();
			// 将支付结果状态传给支付结果页面
			AppUtils.startActivityWithParams(activity,
					OrderPayResultActivity.class, new BasicNameValuePair(
							"orderPayResultStatus", result));
			break;
		// 微信支付页面
		case 3:
			bd = msg.getData();
			String appId = bd.getString("appId");
			String partnerId = bd.getString("partnerId");
			String prepayId = bd.getString("prepayId");
			String wechatPackage = bd.getString("wechat_package");
			String nonceStr = bd.getString("nonceStr");
			String timeStamp = bd.getString("timeStamp");
			String sign = bd.getString("sign");
			// 配置微信的支付参数
			PayReq req = new PayReq();
			req.appId = appId; // 设置微信端显示到的公众号的appId
			req.partnerId = partnerId; // 商户编号
			req.prepayId = prepayId; // 微信端会给生成的一个prepayid
			req.packageValue = wechatPackage;
			req.nonceStr = nonceStr; // 生成签名的随机串
			req.timeStamp = timeStamp; // 签名的时间戳
			req.sign = sign; // 签名

			// The progress dialog is closed before WeChat takes over the screen.
			if (activity.dialog != null) {
				activity.dialog.dismiss();
				activity.dialog = null;
			}
			FileLogger.info("appId = " + appId);
			FileLogger.info("partnerId = " + partnerId);
			FileLogger.info("sign = " + sign);

			// The API is re-registered with the appId from this reply before sendReq, so the
			// request goes out under the server-supplied app id.
			App.getWxApi().unregisterApp();
			App.getWxApi().registerApp(appId);
			// 发送微信支付的请求
			App.getWxApi().sendReq(req);
			break;
		// 金币支付请求
		case 4:

			// Eleven fields are unpacked using the key names CoinPayRequestRunnable writes, and
			// all of them are handed to CoinPayConfirmListener.
			final String O_Num = msg.getData().getString("O_Num");
			final String appid = msg.getData().getString("appid");
			final String O_Fee = msg.getData().getString("O_Fee");
			final String body = msg.getData().getString("body");
			final String service = msg.getData().getString("service");
			final String notify_url = msg.getData().getString("notify_url");
			final String trade_type = msg.getData().getString("trade_type");
			final String coinNonceStr = msg.getData().getString("nonceStr");
			final String coinPartnerId = msg.getData().getString(
					"partnerId");
			final String O_BuyerID = msg.getData().getString("O_BuyerID");
			final String coinSign = msg.getData().getString("sign");

			// 自定义dialog,以及添加监听,监听确定,和取消操作
			final View dialogView = activity.getLayoutInflater().inflate(
					R.layout.dialog_edittext_coinpay, null);
			// The message shows order_pay_coin_msg followed by a space and the fee. For example,
			// O_Fee "20" is shown as the text, then " 20".
			AppUtils.showDialogWithView(
					activity,
					activity.getString(R.string.order_pay_coin_title),
					activity.getString(R.string.order_pay_coin_msg) + " "
							+ O_Fee,
					activity.getString(R.string.order_pay_coin_ok),
					activity.getString(R.string.order_pay_coin_cancel),
					dialogView, new CoinPayConfirmListener(
							this, dialogView,
							O_Num,
							appid, O_Fee,
							body, service,
							notify_url,
							trade_type,
							coinNonceStr,
							coinPartnerId,
							O_BuyerID, coinSign));
			// 延时200毫秒以强制弹出键盘
			Timer keyboardTimer = new Timer();
			// 延迟200毫秒后强制弹出键盘
			keyboardTimer.schedule(new ShowKeyboardTask(this,dialogView,
					keyboardTimer), 200);
			break;
		}
	}
}
