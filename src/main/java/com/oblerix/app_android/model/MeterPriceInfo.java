package com.oblerix.app_android.model;

import java.io.Serializable;

public class MeterPriceInfo implements Serializable {
	public String name;
	public double minWidth;
	public double midWidth;
	public double lowHeight;
	public double highHeight;
	public double minAngle;
	public double maxAngle;
	public double topAngle;
	public double stopAngle;
	public double factor;
	
	/**
	 * Default angles rise in order: 180 < 260 < 270 < 280 (min, max, top, stop).
	 */
	public MeterPriceInfo() {
		this.minWidth = 5;
		this.midWidth = 7;
		this.lowHeight = 9;
		this.highHeight = 9;
		this.minAngle = 180;
		this.maxAngle = 260;
		this.topAngle = 270;
		this.stopAngle = 280;
		this.factor = 1;
	}
}
