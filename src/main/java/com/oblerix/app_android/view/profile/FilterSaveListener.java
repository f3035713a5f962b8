package com.oblerix.app_android.view.profile;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DatabaseUtils;

import com.oblerix.app_android.db.DeviceDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * On confirm, it stamps the current filter with the meter's running total flow and the current
 * time, then writes both to the row for this meter and filterId. The meter number is escaped with
 * sqlEscapeString, while filterId is an int.
 */
class FilterSaveListener implements DialogInterface.OnClickListener {
    final MyDeviceFragment owner;
    private final int filterId;

    FilterSaveListener(MyDeviceFragment myDeviceFragment, int i) {
        this.owner = myDeviceFragment;
        this.filterId = i;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // -1 is DialogInterface.BUTTON_POSITIVE; any other button leaves both memory and the
        // database unchanged.
        if (i == -1) {
            this.owner.currentFilter.filterFlow = this.owner.currentMeter.volume;
            this.owner.currentFilter.filterTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            ContentValues contentValues = new ContentValues();
            contentValues.put("filterFlow", Double.valueOf(this.owner.currentFilter.filterFlow));
            contentValues.put("filterTime", this.owner.currentFilter.filterTime);
            DeviceDatabase.getInstance(this.owner.mainActivity).update2("DeviceFilterInfo", contentValues, " deviceNum = " + DatabaseUtils.sqlEscapeString(this.owner.currentMeter.deviceNum) + " and id = " + this.filterId);
        }
    }
}
