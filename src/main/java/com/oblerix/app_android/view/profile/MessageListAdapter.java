/*
 * Builds the message center rows from the owning fragment's messages list. Each row gets a fresh
 * DeleteMessageClickListener and SwipeTouchListener bound to its position. These listeners share
 * this adapter's touch fields and swipedPosition, and a swipe sets swipedPosition so that the next
 * redraw shows the delete button on that row only. Attached images load through an ImageLoader
 * built on the fragment's handler.
 */
package com.oblerix.app_android.view.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerix.app_android.R;
import com.oblerix.app_android.model.MessageInfo;
import com.oblerix.app_android.util.ImageLoader;

class MessageListAdapter extends BaseAdapter {
	final MessageCenterFragment owner;
	private ImageLoader imageLoader;
	/**
	 * Shared by all rows' SwipeTouchListeners: the x of the latest ACTION_DOWN and of the latest
	 * ACTION_MOVE, in pixels.
	 */
	double touchDownX;
	double touchMoveX;
	/**
	 * Index of the one row whose delete button is shown, or -1 when no row shows it.
	 */
	int swipedPosition;

	public MessageListAdapter(MessageCenterFragment fragment) {
		swipedPosition = -1;
		owner = fragment;
		// owner.handler is read here, so the fragment must create its handler before it builds
		// this adapter.
		imageLoader = new ImageLoader(owner.handler);
	}

	public int getCount() {
		return this.owner.messages.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps the previous row's state, so every visibility, background and
		// listener below is set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(owner.activity
					.getApplicationContext()).inflate(
					R.layout.msg_list_item, parent, false);
		}
		ImageView imageMsgIcon = (ImageView) convertView
				.findViewById(R.id.img_msg_icon);
		TextView textMsgTime = (TextView) convertView
				.findViewById(R.id.tx_msg_timestamp);
		TextView textMsgContent = (TextView) convertView
				.findViewById(R.id.tx_msg_content);
		ImageView imageMsgUrl = (ImageView) convertView
				.findViewById(R.id.img_msg_url);
		ImageView imageMsgUnread = (ImageView) convertView
				.findViewById(R.id.img_msg_unread);
		Button deleteMsgButton = (Button) convertView
				.findViewById(R.id.btn_msg_delete);
		deleteMsgButton.setOnClickListener(new DeleteMessageClickListener(this,
				position));
		MessageInfo messageInfo = this.owner.messages
				.get(position);
		// icon and bubble colour follow the meter named in the message
		int i = messageInfo.title.indexOf(this.owner.activity
				.getApplicationContext()
				.getString(R.string.mydevice_czdetail_meter01));
		// The title is checked for three meter strings in turn and the first match wins: meter01
		// gives the water icon on blue, meter02 the electric icon on orange, meter03 the gas icon
		// on red. A title with none of them gets the generic icon on blue.
		if (i != -1) {
			imageMsgIcon
					.setBackgroundResource(R.drawable.mydevice_detail_watermeter);
			textMsgContent.setBackgroundResource(R.drawable.msg_bg_blue);
		} else {
			i = messageInfo.title
					.indexOf(this.owner.activity
							.getApplicationContext()
							.getString(R.string.mydevice_czdetail_meter02));
			if (i != -1) {
				imageMsgIcon
						.setBackgroundResource(R.drawable.mydevice_detail_electricmeter);
				textMsgContent.setBackgroundResource(R.drawable.msg_bg_orange);
			} else {
				i = messageInfo.title
						.indexOf(this.owner.activity
								.getApplicationContext()
								.getString(R.string.mydevice_czdetail_meter03));
				if (i != -1) {
					imageMsgIcon
							.setBackgroundResource(R.drawable.mydevice_detail_gasmeter);
					textMsgContent.setBackgroundResource(R.drawable.msg_bg_red);
				} else {
					imageMsgIcon.setBackgroundResource(R.drawable.msg_icon);
					textMsgContent.setBackgroundResource(R.drawable.msg_bg_blue);
				}
			}
		}
		// Drops the last three characters of time, so "10:20:30" at the end shows as "10:20". time
		// must be at least three characters long.
		textMsgTime.setText(messageInfo.time.substring(0,
				messageInfo.time.length() - 3));
		// a meter's own messages carry their text in describe and leave content empty
		textMsgContent.setText(messageInfo.content.equals("") ? messageInfo.describe : messageInfo.content);
		if (!messageInfo.urlString.equals("")) {
			imageMsgUrl.setVisibility(View.VISIBLE);
			// The URL is stored as the view's tag before loadImage is called with null and 2; the
			// tag is the only way the URL is passed along.
			imageMsgUrl.setTag(messageInfo.urlString);
			imageLoader.loadImage(imageMsgUrl, null, 2);
		} else
			imageMsgUrl.setVisibility(View.GONE);

		// Only messageState 0 shows img_msg_unread. INVISIBLE keeps the view's space in the
		// layout, which GONE would not.
		if (messageInfo.messageState == 0)
			imageMsgUnread.setVisibility(View.VISIBLE);
		else
			imageMsgUnread.setVisibility(View.INVISIBLE);

		if (swipedPosition != position) {
			deleteMsgButton.setVisibility(View.GONE);
		} else {
			deleteMsgButton.setVisibility(View.VISIBLE);
		}

		SwipeTouchListener swipeTouchListener = new SwipeTouchListener(this,
				position);
		convertView.setOnTouchListener(swipeTouchListener);
		return convertView;
	}
}
