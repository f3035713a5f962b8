/*
 * A wallet record for the confirm-order screen. Numeric fields start at 0 or 0.0 and string fields
 * at "", so an unfilled record has a zero balance and no nulls. balance and interest are doubles,
 * while beanCount is an int.
 */
package com.oblerix.app_android.view.activity;

class WalletInfo {
    public int type;
    public int id;
    public int beanCount;
    public double interest;
    public int state;
    public double balance;
    public String time;
    public String mac;
    public String reserve;
    public String userLoginName;
    final BLShopConfirmOrderActivity activity;

    WalletInfo(BLShopConfirmOrderActivity activity) {
        super();
        this.activity = activity;
        this.balance = 0.0;
        this.beanCount = 0;
        this.userLoginName = "";
        this.interest = 0.0;
        this.type = 0;
        this.state = 0;
        this.time = "";
        this.mac = "";
        this.reserve = "";
        this.id = 0;
    }

}
