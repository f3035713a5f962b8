/*
 * Feeds the fragment's records list to the ListView, reusing recycled rows and filling each with
 * the record's time, fee and the text getStateText gives for its state. Count and rows both read
 * that list directly, so it must be changed only on the handler's thread before
 * notifyDataSetChanged.
 */
package com.oblerix.app_android.view.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerix.app_android.R;

class RecordAdapter extends BaseAdapter 
{

    public int getCount() {
        return fragment.records.size();
    }

    public Object getItem(int position) {
        // Rows are read straight from fragment.records, so this returns null.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View view, ViewGroup parent) 
    {
			View convertView = view;

			// A recycled row is reused as is; only a missing one is inflated.
			if (view == null) 
			{
				convertView = LayoutInflater.from(fragment.activity.getApplicationContext()).inflate(
						R.layout.fragment_czdetail_item, parent, false);
			}
	
			TextView txtTime = (TextView) convertView.findViewById(R.id.tx_mydevice_czdetail_time);
			TextView txtFee = (TextView) convertView.findViewById(R.id.tx_mydevice_czdetail_fee);
			TextView txtState = (TextView) convertView.findViewById(R.id.tx_mydevice_czdetail_state);

			// Guards the get call; positions come from getCount, which reads the same list.
			if (fragment.records.size() > 0) 
			{
				RecordItem item = fragment.records.get(position);
				txtTime.setText(item.time);
				txtFee.setText(item.fee);
				txtState.setText(fragment.getStateText(item.state));
			}

			return convertView;
	 }
    
    final CzDetailFragment fragment;

    RecordAdapter(CzDetailFragment czdetailfragment) {
        super();
        fragment = czdetailfragment;
    }
}
