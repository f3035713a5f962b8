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
		case 0: {
			String s0 = String.format(walletFragment.activity
					.getApplicationContext().getString(
							R.string.wallet_money_count),
					walletFragment.walletData.money);
			walletFragment.moneyCount.setText(s0);
			String s1 = String.format(walletFragment.activity
					.getApplicationContext().getString(
							R.string.wallet_bean_count),
					walletFragment.walletData.beanCount);
			walletFragment.beanCount.setText(s1);
			walletFragment.refreshUnreadBadge();
			walletFragment.getUnreadCount();
			String s2 = walletFragment.activity.getApplicationContext()
					.getString(R.string.wallet_select_device_alert_title);
			String s3 = walletFragment.activity.getApplicationContext()
					.getString(
							R.string.wallet_select_device_alert_exchange_success);
			String s4 = walletFragment.activity.getApplicationContext()
					.getString(
							R.string.wallet_select_device_alert_cancel);
			AppUtils.showDialog(walletFragment.getActivity(), s2, s3, "",
					s4, null);
			break;
		}

		case 1: {
			String s0 = String.format(walletFragment.activity
					.getApplicationContext().getString(
							R.string.wallet_money_count),
					walletFragment.walletData.money);
			walletFragment.moneyCount.setText(s0);
			String s1 = String.format(walletFragment.activity
					.getApplicationContext().getString(
							R.string.wallet_bean_count),
					walletFragment.walletData.beanCount);
			walletFragment.beanCount.setText(s1);
			walletFragment.beanAdapter = new WalletRecordAdapter(walletFragment);
			walletFragment.walletList
					.setAdapter(walletFragment.beanAdapter);
			break;
		}

		case 2:
			if (!walletFragment.deviceNum.equals(""))
				new Thread(new WalletExchangeTask(this)).start();
			break;

		case -1: {
			String s0 = walletFragment.activity.getApplicationContext()
					.getString(R.string.wallet_select_device_alert_title);
			String s1 = walletFragment.activity.getApplicationContext()
					.getString(
							R.string.wallet_select_device_alert_exchange_failed);
			String s2 = walletFragment.activity.getApplicationContext()
					.getString(R.string.wallet_select_device_alert_cancel);
			AppUtils.showDialog(walletFragment.getActivity(), s0, s1, "",
					s2, null);
			break;
		}

		case -9: {
			String s0 = walletFragment.activity.getApplicationContext()
					.getString(R.string.wallet_select_device_alert_title);
			String s1 = walletFragment.activity.getApplicationContext()
					.getString(
							R.string.wallet_select_device_alert_exchange_failed2);
			String s2 = walletFragment.activity.getApplicationContext()
					.getString(R.string.wallet_select_device_alert_cancel);
			AppUtils.showDialog(walletFragment.getActivity(), s0, s1, "",
					s2, null);
			break;
		}
		}
	}
}
