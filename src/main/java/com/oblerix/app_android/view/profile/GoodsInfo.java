/*
 * Holds one goods entry as strings; each field starts as an empty string, so an unset field reads
 * as empty rather than null. Only price, discountPrice, description, goodsName, goodsId and
 * imageUrl1 are filled by RechargeFragment.loadGoodsInfo.
 */
package com.oblerix.app_android.view.profile;

class GoodsInfo {
    public String price;
    public String discountPrice;
    public String description;
    public String goodsName;
    public String goodsId;
    public String imageUrl1;
    public String model;
    public String reserve;
    public String outTime;
    public String reserve1;

    GoodsInfo(BaseFragment fragment) {
        this.price = "";
        this.discountPrice = "";
        this.description = "";
        this.goodsName = "";
        this.goodsId = "";
        this.imageUrl1 = "";
        this.model = "";
        this.reserve = "";
        this.outTime = "";
        this.reserve1 = "";
    }
}
