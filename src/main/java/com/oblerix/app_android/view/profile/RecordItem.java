/*
 * Holds one record's time, fee and state strings, empty until loadRecords fills them from JSON.
 */
package com.oblerix.app_android.view.profile;

class RecordItem {

    public String time;
    public String fee;
    public String state;

	final CzDetailFragment fragment;

	RecordItem(CzDetailFragment czdetailfragment) {
		fragment = czdetailfragment;
		time = "";
		fee = "";
		state = "";
	}

}
