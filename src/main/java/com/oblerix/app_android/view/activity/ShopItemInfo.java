/*
 * Holds a name and a count for a BLShopActivity owner, starting as an empty name and zero.
 */
package com.oblerix.app_android.view.activity;

class ShopItemInfo {
	
	final BLShopActivity owner;
	
	ShopItemInfo(BLShopActivity owner) {
		this.owner = owner;
		name = "";
		count = 0;
	}

	String name;
	int count;	
	
}
