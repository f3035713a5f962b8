/*
 * Turns numeric codes posted to the fragment's handler into changes of MeterDetailFragment state
 * and user feedback. The BLE callbacks post 100004, SyncTimeoutTask posts 100007 and RetryRunnable
 * posts 100005 or 100027. A typical case cancels refreshTimer, resets waitTicks, clears
 * refreshing, reports success or failure through onSyncFinished, and shows a toast or dialog. Five
 * codes, 100004 included, also delete the device's switch0 to switch2 rows from UserMessageInfo.
 * Codes without a case are ignored.
 */
package com.oblerix.app_android.view.profile;

import android.os.Handler;
import android.os.Message;

import com.oblerix.app_android.R;
import com.oblerix.app_android.db.DeviceDatabase;
import com.oblerix.app_android.util.AppUtils;

class MessageHandler extends Handler {
    final MeterDetailFragment owner;

    MessageHandler(MeterDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // msg.obj must be non-null, since its text becomes the dialog body. The dialog gets an
            // empty second button label and no click listener.
            case 100026:
                AppUtils.showDialog(this.owner.mainActivity,
                        this.owner.mainActivity.getApplicationContext().getString(
                                R.string.mydevicelinking2_title), msg.obj.toString(),
                        this.owner.mainActivity.getApplicationContext().getString(
                                R.string.mydevicelinking2_ok), "", null);
                return;
            case 100004:
                this.owner.refreshing = false;
                this.owner.updateDeviceInfo();
                // The WHERE clause is built by string concatenation. For deviceNum 1234 it reads
                // meterNum='1234' and (reserve = 'switch0' or reserve = 'switch1' or reserve =
                // 'switch2'). Only that meter's switch records are removed.
                DeviceDatabase.getInstance(this.owner.mainActivity).delete("UserMessageInfo",
                        "meterNum='" + this.owner.deviceInfo.deviceNum
                                + "' and (reserve = 'switch0' or reserve = 'switch1' or reserve = 'switch2')");
                return;
            case 100005:
                // On success the timer is cancelled and waitTicks is reset first, so
                // SyncTimeoutTask can no longer reach its limit and post 100007. Only this case
                // sets dataReceived.
                this.owner.refreshTimer.cancel();
                this.owner.waitTicks = 0;
                this.owner.dataReceived = true;
                this.owner.refreshing = false;
                this.owner.onSyncFinished(true);
                AppUtils.showToast(this.owner.mainActivity.getApplicationContext(),
                        this.owner.mainActivity.getApplicationContext().getString(
                                R.string.success_bluetooth_msg));
                return;
            case 100007:
                // SyncTimeoutTask posts this code after it has already disconnected. The sync ends
                // as failed and no toast is shown.
                this.owner.refreshTimer.cancel();
                this.owner.waitTicks = 0;
                this.owner.refreshing = false;
                this.owner.onSyncFinished(false);
                DeviceDatabase.getInstance(this.owner.mainActivity).delete("UserMessageInfo",
                        "meterNum='" + this.owner.deviceInfo.deviceNum
                                + "' and (reserve = 'switch0' or reserve = 'switch1' or reserve = 'switch2')");
                return;
            case 100009:
                this.owner.refreshTimer.cancel();
                this.owner.waitTicks = 0;
                this.owner.refreshing = false;
                this.owner.onSyncFinished(false);
                DeviceDatabase.getInstance(this.owner.mainActivity).delete("UserMessageInfo",
                        "meterNum='" + this.owner.deviceInfo.deviceNum
                                + "' and (reserve = 'switch0' or reserve = 'switch1' or reserve = 'switch2')");
                AppUtils.showToast(this.owner.mainActivity.getApplicationContext(),
                        this.owner.mainActivity.getApplicationContext().getString(
                                R.string.error_bluetooth_msg03));
                return;
            // Same steps as 100009; only the error text in the toast differs.
            case 100008:
                this.owner.refreshTimer.cancel();
                this.owner.waitTicks = 0;
                this.owner.refreshing = false;
                this.owner.onSyncFinished(false);
                DeviceDatabase.getInstance(this.owner.mainActivity).delete("UserMessageInfo",
                        "meterNum='" + this.owner.deviceInfo.deviceNum
                                + "' and (reserve = 'switch0' or reserve = 'switch1' or reserve = 'switch2')");
                AppUtils.showToast(this.owner.mainActivity.getApplicationContext(),
                        this.owner.mainActivity.getApplicationContext().getString(
                                R.string.error_bluetooth_msg04));
                return;
            case 100015:
                // No sync state changes here; the message count is recomputed before the unread
                // count display is refreshed.
                this.owner.countMessages();
                this.owner.refreshUnreadCount();
                return;
            case 100006:
                // Unlike the other failure codes, this one leaves refreshTimer running and
                // waitTicks unchanged.
                this.owner.refreshing = false;
                this.owner.onSyncFinished(false);
                DeviceDatabase.getInstance(this.owner.mainActivity).delete("UserMessageInfo",
                        "meterNum='" + this.owner.deviceInfo.deviceNum
                                + "' and (reserve = 'switch0' or reserve = 'switch1' or reserve = 'switch2')");
                AppUtils.showToast(this.owner.mainActivity.getApplicationContext(),
                        this.owner.mainActivity.getApplicationContext().getString(
                                R.string.error_bluetooth_msg02));
                return;
            case 100027:
                // RetryRunnable posts this code when its sync result is not "success". The switch
                // records are kept. The dialog's RetryClickListener can start another retry, which
                // can post 100027 again, so the user can repeat the cycle any number of times.
                this.owner.refreshTimer.cancel();
                this.owner.waitTicks = 0;
                this.owner.refreshing = false;
                this.owner.onSyncFinished(false);
                AppUtils.showDialog(this.owner.mainActivity,
                        this.owner.mainActivity.getApplicationContext().getString(
                                R.string.mydevicelinking2_title),
                        this.owner.mainActivity.getApplicationContext().getString(
                                R.string.success_bluetooth_sync_error),
                        this.owner.mainActivity.getApplicationContext().getString(
                                R.string.success_bluetooth_sync_retry),
                        this.owner.mainActivity.getApplicationContext().getString(
                                R.string.success_bluetooth_sync_cancel), new RetryClickListener(
                                this));
                return;
        }
    }
}
