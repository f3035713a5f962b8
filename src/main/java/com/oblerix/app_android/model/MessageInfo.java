package com.oblerix.app_android.model;

import java.io.Serializable;

/**
 * One row of the UserMessageInfo table: a message from the server or from a meter.
 */
public class MessageInfo implements Serializable {
	/**
	 * There is no constructor, so the strings start as null and id and messageState as 0, unlike
	 * the other models.
	 */
	public int id;
	public String meterNum;
	public String userLoginName;
	public String time;
	public String messageType;
	public String content;
	public int messageState;
	public String doSomething;
	public String urlString;
	public String reserve;
	public String describe;
	public String head;
	public String title;
	public String vTime;
}
