/*
 * Serializable filter record for one device, stamped with the local time when it is created;
 * DeviceInfo creates six of them.
 */
package com.oblerix.app_android.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceFilterInfo implements Serializable {
	public String deviceNum;
	public double filterFlow;
	public int id;
	public String filterTime; // 初始时间
	
	public DeviceFilterInfo() {
		this.filterFlow = 0.0001;
		// HH is the 24-hour clock, so a creation at 8:05:09 PM gives a string ending in 20:05:09.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		this.filterTime = formatter.format(curDate);
	}
}
