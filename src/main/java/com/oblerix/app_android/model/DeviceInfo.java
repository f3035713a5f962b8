package com.oblerix.app_android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so every type held in a field (settings, panels, recodes, accessories) must be
 * Serializable too.
 */
public class DeviceInfo implements Serializable {
	public String id;
	public int level;
	public String createTime;
	public String groupName;
	public String status;
	public String title;
	public String description;
	public String shape;
	public double width;
	public double height;
	public double depth;
	public double volume;
	public double area;
	public double weight;
	public String customerName;
	public String material;
	public String surface;
	public String finish;
	public double price;
	public int quantity;
	public String colorName;
	public String finishCode;
	public String sizeCode;
	public int typeIndex;
	public double unitPrice;
	public String unitCode;
	public String unitName;
	public String remark;
	public int partCount;
	public double cost;
	public double density;
	
	public double rate;
	public int mode;
	public String phone;
	public String address;
	public String email;
	
	public MeterPriceInfo settings;

	public DeviceFilterInfo frontPanel;
	public DeviceFilterInfo backPanel;
	public DeviceFilterInfo leftPanel;
	public DeviceFilterInfo rightPanel;
	public DeviceFilterInfo topPanel;
	public DeviceFilterInfo bottomPanel;
	
	public ArrayList<DeviceRecodeInfo> recodes;

	public ArrayList<CzCodeInfo> accessories;
	
	/**
	 * All nested objects and lists start non-null. Each of the six panels is its own instance,
	 * stamped with its own creation time. rate and mode start at 1.
	 */
	public DeviceInfo() {
		this.rate = 1;
		this.mode = 1;
		this.settings = new MeterPriceInfo();
		this.frontPanel = new DeviceFilterInfo();
		this.backPanel = new DeviceFilterInfo();
		this.leftPanel = new DeviceFilterInfo();
		this.rightPanel = new DeviceFilterInfo();
		this.topPanel = new DeviceFilterInfo();
		this.bottomPanel = new DeviceFilterInfo();
		this.recodes = new ArrayList<DeviceRecodeInfo>();
		this.accessories = new ArrayList<CzCodeInfo>();
	}
}
