/*
 * Rewinds the beep player to position 0 when it finishes, so the next start() plays the full sound
 * again.
 */
package com.oblerix.app_android.view.profile;

import android.media.MediaPlayer;

class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
	
		final AddDeviceSweepFragment fragment;
		
		BeepCompletionListener(AddDeviceSweepFragment fragment) {
			this.fragment = fragment;
		}
		
        @Override
		public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
        }
    }
