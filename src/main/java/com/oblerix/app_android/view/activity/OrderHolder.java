package com.oblerix.app_android.view.activity;

class OrderHolder {
    public int addressId;
    public int couponId;
    public int count;
    public double freight;
    public int payType;
    public double totalPrice;
    public String receiverName;
    public String receiverPhone;
    public String receiverAddress;
    public String remark;
    final BLShopConfirmOrderActivity activity;

    OrderHolder(BLShopConfirmOrderActivity activity) {
        super();
        this.activity = activity;
        this.totalPrice = 0.0;
        this.count = 0;
        this.remark = "";
        this.freight = 0.0;
        this.addressId = 0;
        this.payType = 0;
        this.receiverName = "";
        this.receiverPhone = "";
        this.receiverAddress = "";
        this.couponId = 0;
    }

}
