package com.oblerix.app_android.model;

import java.io.Serializable;

public class DeviceRecodeInfo implements Serializable {
	public String code;
	public String name;
	public double startX;
	public double startY;
	public double endX;
	public double endY;
	public double offset;
	public double scale;
	public double ratio;
	public int kind;
	
	/**
	 * Coordinates and offset start at 0, scale at 1 and ratio at 0.5; code and name stay null.
	 */
	public DeviceRecodeInfo() {
		this.startX = 0;
		this.startY = 0;
		this.endX = 0;
		this.endY = 0;
		this.offset = 0;
		this.scale = 1;
		this.ratio = 0.5;
		this.kind = 0;
	}
}
