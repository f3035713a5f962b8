package com.oblerix.app_android.model;

import java.io.Serializable;

public class CzCodeInfo implements Serializable {
	public String text;
	public String note;
	
	/**
	 * note defaults to empty; text stays null until set.
	 */
	public CzCodeInfo() {
		note = "";
	}
}
