/*
 * Handles the answer to the delete-all dialog. On the positive button it deletes the logged-in
 * user's UserMessageInfo rows of messageType 2 or 4, empties the fragment's in-memory list, and
 * refreshes the adapter and the unread counters.
 */
package com.oblerix.app_android.view.profile;

import android.content.DialogInterface;

import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.util.AppUtils;

import java.io.UnsupportedEncodingException;

class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
	final DeleteAllClickListener owner;

	DeleteAllConfirmListener(DeleteAllClickListener listener) {
		owner = listener;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Any other button leaves both the database and the list untouched.
		if (which == DialogInterface.BUTTON_POSITIVE)
			try {
				String userLoginName = AppUtils.getStringPref(
						owner.owner.activity.getApplicationContext(),
						"userLoginName");
				// The UTF-8 round trip declares the checked UnsupportedEncodingException, which is
				// why the whole block sits inside try.
				userLoginName = new String(userLoginName.getBytes("UTF-8"),
						"UTF-8");

				// single quotes are doubled so the name stays inside the SQL literal
				DeviceDatabase.getInstance(owner.owner.activity).delete(
						"UserMessageInfo",
						"userLoginName='" + userLoginName.replace("'", "''") + "'"
								+ " and (messageType = '2' or messageType = '4')");

				// The list is cleared before notifyDataSetChanged so that the adapter's getCount,
				// which returns messages.size(), is 0 on the redraw.
				owner.owner.messages.clear();
				owner.owner.msgAdapter.notifyDataSetChanged();
				owner.owner.refreshUnreadBadge();
				owner.owner.getUnreadCount();
			} catch (UnsupportedEncodingException e) {
			}
	}
}
