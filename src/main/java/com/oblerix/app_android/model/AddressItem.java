/*
 * A serializable record of one delivery address. The constructor sets every field to an empty
 * string, so no field starts null.
 */
package com.oblerix.app_android.model;

import java.io.Serializable;

/**
 * 用户的一条收货地址 (GetUserAddress 的 ua_* 字段)
 */
public class AddressItem implements Serializable {
	public String address;
	public String addressId;
	public String name;
	public String phone;
	public String reserve1;
	public String reserve2;
	public String userLoginName;

	public AddressItem() {
		address = "";
		addressId = "";
		name = "";
		phone = "";
		reserve1 = "";
		reserve2 = "";
		userLoginName = "";
	}
}
