package com.oblerix.app_android.model;

import java.io.Serializable;

public class CzCodeInfo implements Serializable {
	public String deviceNum;
	public String command;
	
	/**
	 * command defaults to empty; deviceNum stays null until set.
	 */
	public CzCodeInfo() {
		command = "";
	}
}
