/*
 * Writes the date picked in the DatePicker into the fragment's end-date text as yyyy-MM-dd, the
 * form loadRecords sends and onClick parses back by position.
 */
package com.oblerix.app_android.view.profile;

import android.widget.DatePicker;

class EndDateListener implements DatePicker.OnDateChangedListener
{
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) 
	{
		String s_year = String.format("%d", year);
		// monthOfYear is zero-based, so 1 is added; %02d pads, turning month index 2 into "03".
		String s_month = String.format("%02d", monthOfYear+1);
		String s_day = String.format("%02d", dayOfMonth);
		
		fragment.endDateView.setText(s_year + "-" + s_month + "-" + s_day);
	}
	
	final CzDetailFragment fragment;
	
	EndDateListener(CzDetailFragment fragment)
	{
		super();
		this.fragment = fragment;
	}
}
