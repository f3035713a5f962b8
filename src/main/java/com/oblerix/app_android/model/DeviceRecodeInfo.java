/*
 * Serializable reading record for one device; DeviceInfo keeps a list of these in recodeInfoList.
 */
package com.oblerix.app_android.model;

import java.io.Serializable;

public class DeviceRecodeInfo implements Serializable {
	public String deviceNum;
	public String datetime;
	public double meterSumCount;
	public double meterBalanceFee;
	public double currPrice;
	public double jtSumCount;
	public double meterSumFee;
	public double meterVlvState;
	public double meterBattery;
	public int meterErrCode;
	
	/**
	 * Readings start at 0, meterVlvState at 1 and meterBattery at 0.5; deviceNum and datetime stay null.
	 */
	public DeviceRecodeInfo() {
		// These zero assignments equal Java's field defaults, so only meterVlvState and
		// meterBattery change any starting value.
		this.meterSumCount = 0;
		this.meterBalanceFee = 0;
		this.currPrice = 0;
		this.jtSumCount = 0;
		this.meterSumFee = 0;
		this.meterVlvState = 1;
		this.meterBattery = 0.5;
		this.meterErrCode = 0;
	}
}
