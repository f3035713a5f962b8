/*
 * Lists the wallet's bean-exchange records, each row showing an image, the record name and its
 * description. Images go through the app-wide loader from App.getImageLoader, with the fragment's
 * default bitmap.
 */
package com.oblerix.app_android.view.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerix.app_android.App;
import com.oblerix.app_android.R;
import com.oblerix.app_android.util.ImageLoader;

class WalletRecordAdapter extends BaseAdapter {
	private ImageLoader imageLoader;
	final WalletFragment walletFragment;

	public WalletRecordAdapter(WalletFragment walletFragment) {
		super();
		this.walletFragment = walletFragment;
		imageLoader = new ImageLoader(walletFragment.handler);
	}

	public int getCount() {
		return walletFragment.beanExchanges.size();
	}

	public Object getItem(int i) {
		return walletFragment.beanExchanges.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutinflater = LayoutInflater.from(walletFragment.activity
					.getApplicationContext());
			convertView = layoutinflater.inflate(R.layout.profile_wallet_item, null);
		}
		WalletRecord walletRecord = walletFragment.beanExchanges.get(i);
		ImageView imageview = (ImageView) convertView
				.findViewById(R.id.listitem_wallet_img);
		// loadImage gets no URL argument, so the row's URL travels in its tag. The tag is reset on
		// every call because a recycled row still carries the tag of the position it showed
		// before.
		imageview.setTag(walletRecord.imageUrl);
		// Re-targets the shared loader at this fragment's handler on every row.
		App.getImageLoader().setHandler(walletFragment.handler);
		App.getImageLoader().loadImage(imageview, walletFragment.defaultImage, 2);
		TextView nameText = (TextView) convertView
				.findViewById(R.id.listitem_wallet_txt01);
		nameText.setText(walletRecord.name);
		TextView describeText = (TextView) convertView
				.findViewById(R.id.listitem_wallet_txt02);
		describeText.setText(walletRecord.describe);
		return convertView;
	}
	
}
