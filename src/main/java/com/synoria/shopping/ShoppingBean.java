package com.synoria.shopping;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ordered item of the shop: the product, its buyer and seller, price, count, payment and state. Parcelable, as order screens hand it on.
 */
public class ShoppingBean implements Parcelable {
    private String orderId;
    private long productId;
    private String name;
    private String imgUrl;
    private String buyerId;
    private String sellerId;
    private float price;
    private int totalNum;
    private float totalPrice;
    private int currency;
    private int payMode;
    private int promoId;
    private int state;
    private String message;
    private String cancelReason;
    private long createTime;

    public ShoppingBean() {
    }

    protected ShoppingBean(Parcel in) {
        orderId = in.readString();
        productId = in.readLong();
        name = in.readString();
        imgUrl = in.readString();
        buyerId = in.readString();
        sellerId = in.readString();
        price = in.readFloat();
        totalNum = in.readInt();
        totalPrice = in.readFloat();
        currency = in.readInt();
        payMode = in.readInt();
        promoId = in.readInt();
        state = in.readInt();
        message = in.readString();
        cancelReason = in.readString();
        createTime = in.readLong();
    }

    public static final Creator<ShoppingBean> CREATOR = new Creator<ShoppingBean>() {
        @Override
        public ShoppingBean createFromParcel(Parcel in) {
            return new ShoppingBean(in);
        }

        @Override
        public ShoppingBean[] newArray(int size) {
            return new ShoppingBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeLong(productId);
        dest.writeString(name);
        dest.writeString(imgUrl);
        dest.writeString(buyerId);
        dest.writeString(sellerId);
        dest.writeFloat(price);
        dest.writeInt(totalNum);
        dest.writeFloat(totalPrice);
        dest.writeInt(currency);
        dest.writeInt(payMode);
        dest.writeInt(promoId);
        dest.writeInt(state);
        dest.writeString(message);
        dest.writeString(cancelReason);
        dest.writeLong(createTime);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setPromoId(int promoId) {
        this.promoId = promoId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
