/*
 * Drives the device-refresh UI of MyDeviceFragment. After the final read, 100004 validates four
 * read values and either applies command results or turns the case into a write error. 100005
 * reports success. 100006, 100007, 100008, 100009 and 100027 each reset the progress text, record
 * a distinct refreshResult, cancel refreshTimer and show a dialog. All these terminal cases except
 * 100027 clear refreshing; for 100027 that is left to SyncErrorDialogListener's buttons. 100014,
 * 100024 and 100025 only update counts, the percentage and the hint.
 */
package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.util.FileLogger;

class SyncHandler extends Handler {
    final MyDeviceFragment owner;

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, so this
     * must be created on a looper thread such as the main thread.
     */
    SyncHandler(MyDeviceFragment ownerFrag) {
        this.owner = ownerFrag;
    }

    @Override
    public void handleMessage(Message message) {
        // Each case ends with return except 100027, which reaches the empty default.
        switch (message.what) {
            case 100004:
                FileLogger.info("myDeviceHandle HANDLE_MSG_MYDEVICE_AFTERREAD");
                // Text is changed only while refreshDialog is showing and the view exists;
                // refreshDialog itself is not null-checked.
                if (owner.refreshDialog.isShowing()) {
                    if (owner.refreshHintText != null) {
                        owner.refreshHintText.setText(owner.mainActivity.getApplicationContext().getString(R.string.mydevice_refresh_updatebg));
                    }
                }
                // If any of the four values is still empty, 100008 is posted to messageHandler and
                // applyCommandResults is skipped; the four values must not be null.
                if (owner.totalMeasureValue.equals("") || owner.totalFeeValue.equals("") || owner.balanceValue.equals("") || owner.priceValue.equals("")) {
                    Message writeError = new Message();
                    writeError.what = 100008;
                    owner.messageHandler.sendMessage(writeError);
                    return;
                }
                owner.applyCommandResults();
                return;
            case 100005:
                FileLogger.info("myDeviceHandle HANDLE_MSG_MYDEVICE_AFTERSYNC");
                if (owner.refreshDialog.isShowing()) {
                    if (owner.refreshPercentText != null) {
                        owner.refreshPercentText.setText("100%");
                    }
                    if (owner.refreshHintText != null) {
                        owner.refreshHintText.setText(owner.mainActivity.getApplicationContext().getString(R.string.mydevice_refresh_finished));
                    }
                }
                // This is the only finishRefresh(true) call; refreshResult 0 marks success,
                // against 1, 2, 3, 4 and 6 in the failure cases.
                owner.finishRefresh(true);
                owner.refreshResult = 0;
                // Every terminal case cancels refreshTimer and zeroes refreshPercent, though the
                // order relative to finishRefresh differs between cases.
                owner.refreshTimer.cancel();
                owner.refreshPercent = 0;
                // The listener is null, so pressing the dialog's button runs no follow-up code
                // here.
                AppUtils
                        .showDialog(owner.mainActivity,
                                owner.mainActivity
                                        .getApplicationContext().getString(
                                                R.string.mydevicelinking2_title),
                                owner.mainActivity
                                        .getApplicationContext().getString(
                                                R.string.success_bluetooth_msg2),
                                owner.mainActivity.getApplicationContext()
                                        .getString(
                                                R.string.mydevicelinking2_ok),
                                "", null);
                owner.refreshing = false;
                return;
            // Resets the text to 0% with the timeout hint, records refreshResult 1 and shows
            // error_bluetooth_msg02.
            case 100006:
                FileLogger.info("myDeviceHandle Constants.HANDLE_MSG_MYDEVICE_STOPSCAN");
                if (owner.refreshDialog.isShowing()) {
                    if (owner.refreshPercentText != null) {
                        owner.refreshPercentText.setText("0%");
                    }
                    if (owner.refreshHintText != null) {
                        owner.refreshHintText.setText(owner.mainActivity.getApplicationContext().getString(R.string.mydevice_refresh_timeout));
                    }
                }
                owner.finishRefresh(false);
                owner.refreshResult = 1;
                owner.refreshTimer.cancel();
                owner.refreshPercent = 0;
                AppUtils
                        .showDialog(owner.mainActivity,
                                owner.mainActivity
                                        .getApplicationContext().getString(
                                                R.string.mydevicelinking2_title),
                                owner.mainActivity
                                        .getApplicationContext().getString(
                                                R.string.error_bluetooth_msg02),
                                owner.mainActivity.getApplicationContext()
                                        .getString(
                                                R.string.mydevicelinking2_ok),
                                "", null);
                owner.refreshing = false;
                return;
            // Same display as 100006, including error_bluetooth_msg02, but records refreshResult 2
            // and cancels the timer before finishRefresh.
            case 100007:
                FileLogger.info("myDeviceHandle HANDLE_MSG_MYDEVICE_SUSPENDED");
                if (owner.refreshDialog.isShowing()) {
                    if (owner.refreshPercentText != null) {
                        owner.refreshPercentText.setText("0%");
                    }
                    if (owner.refreshHintText != null) {
                        owner.refreshHintText.setText(owner.mainActivity.getApplicationContext().getString(R.string.mydevice_refresh_timeout));
                    }
                }
                owner.refreshTimer.cancel();
                owner.refreshPercent = 0;
                owner.finishRefresh(false);
                owner.refreshResult = 2;
                AppUtils
                        .showDialog(owner.mainActivity,
                                owner.mainActivity
                                        .getApplicationContext().getString(
                                                R.string.mydevicelinking2_title),
                                owner.mainActivity
                                        .getApplicationContext().getString(
                                                R.string.error_bluetooth_msg02),
                                owner.mainActivity.getApplicationContext()
                                        .getString(
                                                R.string.mydevicelinking2_ok),
                                "", null);
                owner.refreshing = false;
                return;
            // The refresh ends and the index is set before the dialog checks, unlike the other failure
            // cases.
            case 100008:
                FileLogger.info("myDeviceHandle HANDLE_MSG_MYDEVICE_WRITEERROR");
                owner.finishRefresh(false);
                // refreshResult 4; this case is also reached through the empty-value check in
                // 100004 above, and its dialog shows error_bluetooth_msg04.
                owner.refreshResult = 4;
                if (owner.refreshDialog.isShowing()) {
                    if (owner.refreshPercentText != null) {
                        owner.refreshPercentText.setText("0%");
                    }
                    if (owner.refreshHintText != null) {
                        owner.refreshHintText.setText(owner.mainActivity.getApplicationContext().getString(R.string.mydevice_refresh_timeout));
                    }
                }
                owner.refreshTimer.cancel();
                owner.refreshPercent = 0;
                AppUtils
                        .showDialog(owner.mainActivity,
                                owner.mainActivity
                                        .getApplicationContext().getString(
                                                R.string.mydevicelinking2_title),
                                owner.mainActivity
                                        .getApplicationContext().getString(
                                                R.string.error_bluetooth_msg04),
                                owner.mainActivity.getApplicationContext()
                                        .getString(
                                                R.string.mydevicelinking2_ok),
                                "", null);
                owner.refreshing = false;
                return;
            // Same timeout display, but records refreshResult 3 and shows error_bluetooth_msg03.
            case 100009:
                FileLogger.info("myDeviceHandle HANDLE_MSG_MYDEVICE_NOT_CURRENT_DEVICE");
                if (owner.refreshDialog.isShowing()) {
                    if (owner.refreshPercentText != null) {
                        owner.refreshPercentText.setText("0%");
                    }
                    if (owner.refreshHintText != null) {
                        owner.refreshHintText.setText(owner.mainActivity.getApplicationContext().getString(R.string.mydevice_refresh_timeout));
                    }
                }
                owner.finishRefresh(false);
                owner.refreshResult = 3;
                owner.refreshTimer.cancel();
                owner.refreshPercent = 0;
                AppUtils
                        .showDialog(owner.mainActivity,
                                owner.mainActivity
                                        .getApplicationContext().getString(
                                                R.string.mydevicelinking2_title),
                                owner.mainActivity
                                        .getApplicationContext().getString(
                                                R.string.error_bluetooth_msg03),
                                owner.mainActivity.getApplicationContext()
                                        .getString(
                                                R.string.mydevicelinking2_ok),
                                "", null);
                owner.refreshing = false;
                return;
            case 100014: // Call back after the user messages have been synchronized
                // Runs in this order: count user messages, update the badge, then count pending
                // messages.
                owner.getUserMessageCount();
                owner.updateRecodeBadge();
                owner.getPendingMessageCount();
                return;
            // Shows refreshPercent directly as a percentage, so it is expected to stay within 0 to
            // 100; refreshPercentText is not null-checked here.
            case 100024: // Percentage incremental
                owner.refreshPercentText.setText(owner.refreshPercent + "%");
                return;
            case 100025:
                // Sets the in-progress hint; refreshHintText is not null-checked here.
                owner.refreshHintText.setText(owner.mainActivity.getApplicationContext().getString(R.string.mydevice_refresh_process));
                return;
            case 100027: // meter information upload error, enter here
                FileLogger.info("myDeviceHandle HANDLE_MSG_MYDEVICE_AFTERSYNC_ERROR");
                if (owner.refreshDialog.isShowing() && owner.refreshPercentText != null) {
                    // Shows 99% rather than 0%, and refreshResult becomes 6.
                    owner.refreshPercentText.setText("99%");
                }
                owner.finishRefresh(false);
                owner.refreshResult = 6;
                owner.refreshTimer.cancel();
                owner.refreshPercent = 0;

                // This dialog's buttons go to SyncErrorDialogListener: the positive button reruns
                // the upload on a new thread, and any other button only clears refreshing.
                AppUtils.showDialog(
                        owner.mainActivity,
                        owner.mainActivity.getApplicationContext().getString(R.string.mydevicelinking2_title),
                        owner.mainActivity.getApplicationContext().getString(R.string.success_bluetooth_sync_error),
                        owner.mainActivity.getApplicationContext().getString(R.string.success_bluetooth_sync_retry),
                        owner.mainActivity.getApplicationContext().getString(R.string.success_bluetooth_sync_cancel),
                        new SyncErrorDialogListener(this));
            // Reached only by falling through from 100027; nothing happens here.
            default:
        }
    }
}
