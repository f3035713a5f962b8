/*
 * Tracks horizontal drags on one message row through the adapter's shared touchDownX and
 * touchMoveX. Once the finger has moved more than 30 pixels from where it went down, it shows or
 * hides that row's delete button.
 */
package com.oblerix.app_android.view.profile;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.oblerix.app_android.R;

class SwipeTouchListener implements View.OnTouchListener {
	final MessageListAdapter owner;
	private final int position;

	SwipeTouchListener(MessageListAdapter messageListAdapter, int position) {
		owner = messageListAdapter;
		this.position = position;
	}

	public boolean onTouch(View view, MotionEvent motionevent) {
		if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
			owner.touchDownX = motionevent.getX();
		} else if (motionevent.getAction() == MotionEvent.ACTION_UP) {
		} else {
			if (motionevent.getAction() == MotionEvent.ACTION_MOVE) {
				// For example, down at 200 and move to 160 gives 40, which is above 30, so this
				// row becomes swipedPosition and the adapter redraws. Only the leftward branch
				// calls notifyDataSetChanged.
				owner.touchMoveX = motionevent.getX();
				// swiping left shows the delete button, swiping right hides it
				if (owner.touchDownX - owner.touchMoveX > 30D) {
					Button btnDelete = (Button) view
							.findViewById(R.id.btn_msg_delete);
					btnDelete.setVisibility(View.VISIBLE);
					owner.swipedPosition = position;
					owner.notifyDataSetChanged();
				}

				if (owner.touchMoveX - owner.touchDownX > 30D) {
					Button btnDelete = (Button) view
							.findViewById(R.id.btn_msg_delete);
					btnDelete.setVisibility(View.GONE);
					owner.swipedPosition = -1;
				}
			}
		}

		// Returning true consumes every event, ACTION_UP included, so the row's view gets no click
		// from the gesture.
		return true;
	}
}
