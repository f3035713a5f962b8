/*
 * On the positive dialog button, copies the current meter's volume into filter filterId's
 * filterFlow and stamps filterTime with the local time. It writes both to that filter's
 * DeviceFilterInfo row, matched by meter number and id.
 */
package com.oblerix.app_android.view.profile;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DatabaseUtils;

import com.oblerix.app_android.db.DeviceDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

class FilterSaveListener implements DialogInterface.OnClickListener {
    final MyDeviceFragment owner;
    private final int filterId;

    FilterSaveListener(MyDeviceFragment myDeviceFragment, int filterId) {
        this.owner = myDeviceFragment;
        this.filterId = filterId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Any button other than the positive one leaves both memory and the database unchanged.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The in-memory filter is updated before the database, so it changes even if the
            // update matches no row.
            this.owner.currentFilter.filterFlow = this.owner.currentMeter.volume;
            this.owner.currentFilter.filterTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            ContentValues contentValues = new ContentValues();
            contentValues.put("filterFlow", Double.valueOf(this.owner.currentFilter.filterFlow));
            contentValues.put("filterTime", this.owner.currentFilter.filterTime);
            // filterId is an int and is concatenated directly; deviceNum is quoted with
            // sqlEscapeString.
            DeviceDatabase.getInstance(this.owner.mainActivity).update("DeviceFilterInfo", contentValues, " deviceNum = " + DatabaseUtils.sqlEscapeString(this.owner.currentMeter.deviceNum) + " and id = " + this.filterId);
        }
    }
}
