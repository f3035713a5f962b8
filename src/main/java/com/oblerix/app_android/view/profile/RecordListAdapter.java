/*
 * Fills ListView rows from the fragment's records list of UsageRecordItem, one row per record,
 * setting the time, total and state texts. State "0" shows the mydevice_recoce_noproblem text, and
 * any other state is shown as it is.
 */
package com.oblerix.app_android.view.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerix.app_android.R;

class RecordListAdapter extends BaseAdapter 
{
	final RecordDetailFragment fragment;

	RecordListAdapter(RecordDetailFragment recorddetailfragment) {
		fragment = recorddetailfragment;
	}

	@Override
	public int getCount() {
		return fragment.records.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; getView reads fragment.records by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(fragment.activity.getApplicationContext()).inflate(
					R.layout.fragment_recodedetail_item, parent, false);
		}
		TextView timeText = (TextView) convertView.findViewById(R.id.tx_mydevice_recodedetail_time);
		TextView totalText = (TextView) convertView.findViewById(R.id.tx_mydevice_recodedetail_totalm);
		TextView stateText = (TextView) convertView.findViewById(R.id.tx_mydevice_recodedetail_state);
		// When the records list is empty, the row is returned with whatever its views held before.
		if (fragment.records.size() > 0)
		{
			UsageRecordItem item = fragment.records.get(position);
			timeText.setText(item.time);
			totalText.setText(item.total);
			// equals on a null state throws. A new UsageRecordItem starts with "", which falls to
			// the else branch and shows as blank.
			if(item.state.equals("0")) {
				stateText.setText(fragment.activity.getApplicationContext().getString(R.string.mydevice_recoce_noproblem));
			} else {
				stateText.setText(item.state);
			}
		}
		return convertView;
	}

}
