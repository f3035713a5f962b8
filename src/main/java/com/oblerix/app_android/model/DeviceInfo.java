package com.oblerix.app_android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so every type held in a field (price info, filters, records, recharge codes) must be
 * Serializable too.
 */
public class DeviceInfo implements Serializable {
	public String deviceNum;
	public String deviceName;
	public String deviceType;
	public String deviceRegisterDate;
	public String deviceAdd;
	public String deviceAddress;
	public double deviceAlarmCount;
	public double balanceFee;
	public double battery;
	public String deviceCode;
	public String deviceCreationDate;
	public double price;
	public String deviceCzCode;
	public double deviceCzTimes;
	public String deviceFactory;
	public String deviceFactoryGuangaiYuer;
	public String deviceGroupNum;
	public String deviceImageName;
	public double deviceLowLimit;
	public double ladder;
	public String deviceModel;
	public int optId;
	public double deviceOverDraft;
	public double deviceOverFLimit;
	public String meterPassword;
	public String statusDesc;
	public double volume;
	public String deviceSynchDate;
	public int deviceUserNum;
	public String deviceUuid;
	public String deviceVersion;
	public int valveState;
	public int errorCode;
	public double totalFee;

	public int enableOnlinePay;
	public String balanceSnapshot;
	public String extraInfo;
	public int readState;
	public double credit;
	public String linkTag;
	public String signal;
	public String phone;
	public String macAddress;

	public MeterPriceInfo priceInfo;

	public DeviceFilterInfo filter1;
	public DeviceFilterInfo filter2;
	public DeviceFilterInfo filter3;
	public DeviceFilterInfo filter4;
	public DeviceFilterInfo filter5;
	public DeviceFilterInfo filter6;
	
	public ArrayList<DeviceRecodeInfo> recodeInfoList;

	public ArrayList<CzCodeInfo> czCodeInfoList;
	
	/**
	 * All nested objects and lists start non-null. Each of the six filters is its own instance,
	 * stamped with its own creation time. battery and valveState start at 1.
	 */
	public DeviceInfo() {
		this.battery = 1;
		this.valveState = 1;
		this.priceInfo = new MeterPriceInfo();
		this.filter1 = new DeviceFilterInfo();
		this.filter2 = new DeviceFilterInfo();
		this.filter3 = new DeviceFilterInfo();
		this.filter4 = new DeviceFilterInfo();
		this.filter5 = new DeviceFilterInfo();
		this.filter6 = new DeviceFilterInfo();
		this.recodeInfoList = new ArrayList<DeviceRecodeInfo>();
		this.czCodeInfoList = new ArrayList<CzCodeInfo>();
	}
}
