package com.synoria.taxi.bean;

import com.google.gson.annotations.SerializedName;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * A product of a user page, as the product services send it (Gson). photos are the pictures already
 * on the server, images the local ones still to upload. Used as its own comparator: by orderNum.
 */
public class ProductInfoBean implements Serializable, Comparator<ProductInfoBean> {
    private long id;
    private long poiId;
    private int poiResourceType;
    @SerializedName("name")
    private String productName;
    private String keyWords;
    private String description;
    private String url;
    private String category;
    private String brand;
    private String productType;
    private int orderNum;
    private int rank;
    private int currency;
    private int sailed;
    private int likeNum;
    private boolean add;
    private int sendType;
    private List<ProductDetail> productDetails;
    private List<PhotoInfo> photos;
    private List<ImageItem> images;

    @Override
    public int compare(ProductInfoBean lhs, ProductInfoBean rhs) {
        return lhs.getOrderNum() - rhs.getOrderNum();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public int getPoiResourceType() {
        return poiResourceType;
    }

    public void setPoiResourceType(int poiResourceType) {
        this.poiResourceType = poiResourceType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public int getSailed() {
        return sailed;
    }

    public void setSailed(int sailed) {
        this.sailed = sailed;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public List<ProductDetail> getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(List<ProductDetail> productDetails) {
        this.productDetails = productDetails;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }
}
