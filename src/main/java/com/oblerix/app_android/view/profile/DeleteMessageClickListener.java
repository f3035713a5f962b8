/*
 * Handles a tap on a row's delete button. A message of type "1" is never deleted; the user sees a
 * notice instead. Any other message is deleted from UserMessageInfo by login name and time (types
 * 2 and 4 only), removed from the fragment's list, and the swipe state and unread counters are
 * reset.
 */
package com.oblerix.app_android.view.profile;

import android.view.View;

import com.oblerix.app_android.R;
import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.model.MessageInfo;
import com.oblerix.app_android.util.AppUtils;

class DeleteMessageClickListener implements View.OnClickListener {
	final MessageListAdapter owner;
	/**
	 * Row index captured when getView built this listener; it is looked up in owner.owner.messages
	 * only at click time.
	 */
	private final int position;

	DeleteMessageClickListener(MessageListAdapter messageListAdapter,
			int position) {
		owner = messageListAdapter;
		this.position = position;
	}

	public void onClick(View view) {
		MessageInfo mi = owner.owner.messages.get(position);
		if (mi.messageType.equals("1")) {
			String strTitle = owner.owner.activity.getApplicationContext()
					.getString(R.string.msgcenter_deleteal_title);
			String strMsg = owner.owner.activity.getApplicationContext()
					.getString(R.string.msgcenter_deleteone_msg);
			String strOK = owner.owner.activity.getApplicationContext()
					.getString(R.string.msgcenter_deleteal_ok);
			// The notice is shown with a null listener, so dismissing it changes nothing.
			AppUtils.showDialog(owner.owner.getActivity(), strTitle, strMsg, "",
					strOK, null);
		} else {
			view.setVisibility(View.GONE);

			String userLoginName = mi.userLoginName;
			// single quotes are doubled so the values stay inside the SQL literals
			DeviceDatabase.getInstance(owner.owner.activity).delete(
					"UserMessageInfo",
					"userLoginName='" + String.valueOf(userLoginName).replace("'", "''") + "'" + " and time='"
							+ String.valueOf(owner.owner.messages.get(position).time).replace("'", "''")
							+ "'"
							+ " and (messageType = '2' or messageType = '4')");

			// Removing by index shifts the later rows down by one. swipedPosition goes back to -1
			// so that no row shows a delete button after the redraw.
			owner.owner.messages.remove(position);
			owner.swipedPosition = -1;
			owner.notifyDataSetChanged();
			owner.owner.refreshUnreadBadge();
			owner.owner.getUnreadCount();
		}
	}
}
