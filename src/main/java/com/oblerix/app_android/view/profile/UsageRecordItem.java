/*
 * Holds one usage record's time, total and state strings, all starting empty, together with the
 * fragment passed at creation.
 */
package com.oblerix.app_android.view.profile;

class UsageRecordItem {

	public String time;
	public String total;
	public String state;
	
	final RecordDetailFragment owner;
	
	UsageRecordItem (RecordDetailFragment recorddetailfragment) {
		owner = recorddetailfragment;
		time = "";
		total = "";
		state = "";
	}
}
