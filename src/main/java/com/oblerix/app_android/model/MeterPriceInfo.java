/*
 * Serializable set of four prices and four jt limits for one device number; each DeviceInfo
 * creates one in its constructor.
 */
package com.oblerix.app_android.model;

import java.io.Serializable;

public class MeterPriceInfo implements Serializable {
	public String deviceNum;
	public double price1;
	public double price2;
	public double price3;
	public double price4;
	public double jt1;
	public double jt2;
	public double jt3;
	public double jt4;
	public double time;
	
	/**
	 * Default ladder limits rise in order: 180 < 260 < 270 < 280 (jt1 to jt4).
	 */
	public MeterPriceInfo() {
		// Prices default to 5, 7 and 9, and price4 repeats 9.
		this.price1 = 5;
		this.price2 = 7;
		this.price3 = 9;
		this.price4 = 9;
		this.jt1 = 180;
		this.jt2 = 260;
		this.jt3 = 270;
		this.jt4 = 280;
		this.time = 1;
	}
}
