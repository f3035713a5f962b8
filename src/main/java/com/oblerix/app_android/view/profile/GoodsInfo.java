package com.oblerix.app_android.view.profile;

class GoodsInfo {
    public String price;
    public String discountPrice;
    public String description;
    public String goodsName;
    public String goodsId;
    public String imageUrl;

    GoodsInfo(RechargeFragment fragment) {
        this.price = "";
        this.discountPrice = "";
        this.description = "";
        this.goodsName = "";
        this.goodsId = "";
        this.imageUrl = "";
    }
}
