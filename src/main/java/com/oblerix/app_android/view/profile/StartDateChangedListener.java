/*
 * Writes the date picked in a DatePicker into the fragment's start-date view as year-month-day
 * text.
 */
package com.oblerix.app_android.view.profile;

import android.widget.DatePicker;

class StartDateChangedListener implements DatePicker.OnDateChangedListener {
	
	final RecordDetailFragment fragment;

	StartDateChangedListener(RecordDetailFragment recorddetailfragment) {
		fragment = recorddetailfragment;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		String tmpYear = String.format("%d", year);
		// DatePicker months count from 0, so 1 is added, and %02d pads to two digits; monthOfYear
		// 2 and dayOfMonth 5 give "03" and "05".
		String tmpMonth = String.format("%02d", monthOfYear + 1);
		String tmpDay = String.format("%02d", dayOfMonth);
		fragment.startDateView.setText(tmpYear + "-" + tmpMonth + "-" + tmpDay);
	}

}
