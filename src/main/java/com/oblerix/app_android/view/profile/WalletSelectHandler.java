/*
 * Applies wallet results on the handler's thread. Codes 0 and 1 refresh the money and bean texts
 * from walletData: 0 also refreshes unread counts and shows a success dialog, and 1 rebuilds the
 * record list adapter. Code 2 starts WalletExchangeTask, and -1 and -9 show the two failure
 * dialogs. For example, confirm posts 2, the task gets -9, and 500 ms later the exchange_failed2
 * dialog appears; unlisted codes do nothing.
 */
package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;

class WalletSelectHandler extends Handler{
	final WalletFragment walletFragment;

	WalletSelectHandler(WalletFragment walletFragment) {
		super();
		this.walletFragment = walletFragment;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Posted by WalletExchangeTask after a successful exchange and reload, so walletData
		// already holds the new totals.
		case 0: {
			String moneyText = String.format(walletFragment.activity
					.getApplicationContext().getString(
							R.string.wallet_money_count),
					walletFragment.walletData.money);
			walletFragment.moneyCount.setText(moneyText);
			String beanText = String.format(walletFragment.activity
					.getApplicationContext().getString(
							R.string.wallet_bean_count),
					walletFragment.walletData.beanCount);
			walletFragment.beanCount.setText(beanText);
			walletFragment.refreshUnreadBadge();
			walletFragment.getUnreadCount();
			String title = walletFragment.activity.getApplicationContext()
					.getString(R.string.wallet_select_device_alert_title);
			String content = walletFragment.activity.getApplicationContext()
					.getString(
							R.string.wallet_select_device_alert_exchange_success);
			String cancel = walletFragment.activity.getApplicationContext()
					.getString(
							R.string.wallet_select_device_alert_cancel);
			AppUtils.showDialog(walletFragment.getActivity(), title, content, "",
					cancel, null);
			break;
		}

		case 1: {
			String moneyText = String.format(walletFragment.activity
					.getApplicationContext().getString(
							R.string.wallet_money_count),
					walletFragment.walletData.money);
			walletFragment.moneyCount.setText(moneyText);
			String beanText = String.format(walletFragment.activity
					.getApplicationContext().getString(
							R.string.wallet_bean_count),
					walletFragment.walletData.beanCount);
			walletFragment.beanCount.setText(beanText);
			// A fresh adapter is built and set rather than notifying the old one, so the list
			// picks up whichever beanExchanges list the reload left in the fragment.
			walletFragment.beanAdapter = new WalletRecordAdapter(walletFragment);
			walletFragment.walletList
					.setAdapter(walletFragment.beanAdapter);
			break;
		}

		case 2:
			// An empty deviceNum, as DialogCancelClickListener leaves it, means no device was
			// chosen, so no thread starts.
			if (!walletFragment.deviceNum.equals(""))
				new Thread(new WalletExchangeTask(this)).start();
			break;

		case -1: {
			String title = walletFragment.activity.getApplicationContext()
					.getString(R.string.wallet_select_device_alert_title);
			String content = walletFragment.activity.getApplicationContext()
					.getString(
							R.string.wallet_select_device_alert_exchange_failed);
			String cancel = walletFragment.activity.getApplicationContext()
					.getString(R.string.wallet_select_device_alert_cancel);
			AppUtils.showDialog(walletFragment.getActivity(), title, content, "",
					cancel, null);
			break;
		}

		// Code -9 is the separate failure result from checkExchangeResult that WalletExchangeTask
		// forwards; it differs from -1 only in the message shown.
		case -9: {
			String title = walletFragment.activity.getApplicationContext()
					.getString(R.string.wallet_select_device_alert_title);
			String content = walletFragment.activity.getApplicationContext()
					.getString(
							R.string.wallet_select_device_alert_exchange_failed2);
			String cancel = walletFragment.activity.getApplicationContext()
					.getString(R.string.wallet_select_device_alert_cancel);
			AppUtils.showDialog(walletFragment.getActivity(), title, content, "",
					cancel, null);
			break;
		}
		}
	}
}
