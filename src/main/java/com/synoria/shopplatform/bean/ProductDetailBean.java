/*
 * Holds one product entry as a flat, serializable set of mutable fields, each read and written
 * through a plain getter and setter pair with no validation, conversion or defaulting. Three
 * nested objects, sourceValue, sourceValueFeedback and sourceValueSimilar, plus an array of
 * ProductFeedBackReasonBean hang off the entry, and the three nested classes defined alongside
 * implement Serializable too. Nothing links the fields to each other, so they can be set in any
 * order. toString turns the whole entry, nested objects included, into a single line in field
 * declaration order.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Default Java serialization writes every non-transient field, so the nested objects are written
 * with this one. Because no serialVersionUID is declared, the JVM computes one from the class
 * structure, and adding, removing or retyping members changes it.
 */
public class ProductDetailBean implements Serializable {

    /**
     * An unset int reads as 0 and an unset boolean reads as false. So a 0 or false in any
     * primitive field of this class cannot be told apart from a value that was never set.
     */
    private int itemType;
    private int rt;
    private String wareId;
    private String wname;
    private int markType;
    /**
     * Because the field name starts with is, the accessors are isMonetized and setMonetized, which
     * gives the JavaBeans property name monetized while the field name is isMonetized. Tools that
     * map by accessors and tools that map by fields therefore see different names. The same split
     * applies to isSamWare, isPlusWare, isPinGouWare and isDotScheme.
     */
    private boolean isMonetized;
    private String imageurl;
    private int imageurlType;
    private String good;
    /**
     * Counts are kept as String, so the text is stored exactly as given and is never parsed or
     * compared numerically here. followCount and wareHouseNum are handled the same way.
     */
    private String commentCount;
    /**
     * Prices are held as text, not numbers, so no rounding, parsing or arithmetic happens in this
     * class. tryPlusPrice, opPrice and icon3Price are kept the same way.
     */
    private String jdPrice;
    private boolean isSamWare;
    private boolean isPlusWare;
    private boolean isPinGouWare;
    private String tryPlusPrice;
    private String priceColor;
    private String priceIcon;
    private String book;
    private String promotion;
    private int mp;
    /**
     * Unlike the is-prefixed booleans, this field and jdShop match the property name implied by
     * their isFeminine and isJdShop getters.
     */
    private boolean feminine;
    private String samePicPid;
    private String opPrice;
    private String interactive;
    private boolean canClipTitleImg;
    private String flow;
    private String adword;
    /**
     * Both remaining-time values are plain ints with no range check, so zero or negative values
     * are stored unchanged.
     */
    private int startRemainTime;
    private int endRemainTime;
    /**
     * sid, flow, source, expid and reqsig also exist in the nested source value beans. Each object
     * keeps its own copy, and setting one here does not change the nested ones, or the reverse.
     */
    private String sid;
    /**
     * Despite the is prefix, this is an int with accessors getIsFeedBackSlide and
     * setIsFeedBackSlide, so its property name keeps the is prefix, unlike the boolean fields.
     */
    private int isFeedBackSlide;
    private String followCount;
    private String category1;
    private String category2;
    private String category3;
    private int stockStateId;
    private int remainNum;
    private String wareHouseNum;
    private String clickUrl;
    private String similarEnter;
    /**
     * canAddCart and canNegFeedback, like isCoupon, are Strings rather than booleans. Any text is
     * accepted, and null means the value was never set.
     */
    private String canAddCart;
    private int couponSortType;
    private String canNegFeedback;
    private String reqsig;
    private String abt;
    private boolean isDotScheme;
    private int presaleWare;
    private String icon2;
    private String icon3;
    private String icon3Price;
    private String venderId;
    /**
     * The nested beans are held by reference: the getter returns the same object the setter
     * received. A change made through either reference is therefore seen by both.
     */
    private ProductSourceValueBean sourceValue;
    private ProductSourceValueFeedbackBean sourceValueFeedback;
    private ProductSourceValueSimilarBean sourceValueSimilar;
    private String source;
    private String exposureSourceValue;
    private String expid;
    /**
     * The setter stores the caller's array itself, and the getter hands back that same array.
     * Writing into an element after setting the array changes this bean's contents.
     */
    private ProductFeedBackReasonBean[] feedBackReason;
    /**
     * Since this is a String with getIsCoupon and setIsCoupon, its property name is isCoupon, not
     * coupon as it would be for an is-prefixed boolean.
     */
    private String isCoupon;
    private String spu;
    private boolean jdShop;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getRt() {
        return rt;
    }

    public void setRt(int rt) {
        this.rt = rt;
    }

    public String getWareId() {
        return wareId;
    }

    public void setWareId(String wareId) {
        this.wareId = wareId;
    }

    public String getWname() {
        return wname;
    }

    public void setWname(String wname) {
        this.wname = wname;
    }

    public int getMarkType() {
        return markType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public boolean isMonetized() {
        return isMonetized;
    }

    public void setMonetized(boolean monetized) {
        isMonetized = monetized;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public int getImageurlType() {
        return imageurlType;
    }

    public void setImageurlType(int imageurlType) {
        this.imageurlType = imageurlType;
    }

    public String getGood() {
        return good;
    }

    public void setGood(String good) {
        this.good = good;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getJdPrice() {
        return jdPrice;
    }

    public void setJdPrice(String jdPrice) {
        this.jdPrice = jdPrice;
    }

    public boolean isSamWare() {
        return isSamWare;
    }

    public void setSamWare(boolean samWare) {
        isSamWare = samWare;
    }

    public boolean isPlusWare() {
        return isPlusWare;
    }

    public void setPlusWare(boolean plusWare) {
        isPlusWare = plusWare;
    }

    public boolean isPinGouWare() {
        return isPinGouWare;
    }

    public void setPinGouWare(boolean pinGouWare) {
        isPinGouWare = pinGouWare;
    }

    public String getTryPlusPrice() {
        return tryPlusPrice;
    }

    public void setTryPlusPrice(String tryPlusPrice) {
        this.tryPlusPrice = tryPlusPrice;
    }

    public String getPriceColor() {
        return priceColor;
    }

    public void setPriceColor(String priceColor) {
        this.priceColor = priceColor;
    }

    public String getPriceIcon() {
        return priceIcon;
    }

    public void setPriceIcon(String priceIcon) {
        this.priceIcon = priceIcon;
    }

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public int getMp() {
        return mp;
    }

    public void setMp(int mp) {
        this.mp = mp;
    }

    public boolean isFeminine() {
        return feminine;
    }

    public void setFeminine(boolean feminine) {
        this.feminine = feminine;
    }

    public String getSamePicPid() {
        return samePicPid;
    }

    public void setSamePicPid(String samePicPid) {
        this.samePicPid = samePicPid;
    }

    public String getOpPrice() {
        return opPrice;
    }

    public void setOpPrice(String opPrice) {
        this.opPrice = opPrice;
    }

    public String getInteractive() {
        return interactive;
    }

    public void setInteractive(String interactive) {
        this.interactive = interactive;
    }

    public boolean isCanClipTitleImg() {
        return canClipTitleImg;
    }

    public void setCanClipTitleImg(boolean canClipTitleImg) {
        this.canClipTitleImg = canClipTitleImg;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getAdword() {
        return adword;
    }

    public void setAdword(String adword) {
        this.adword = adword;
    }

    public int getStartRemainTime() {
        return startRemainTime;
    }

    public void setStartRemainTime(int startRemainTime) {
        this.startRemainTime = startRemainTime;
    }

    public int getEndRemainTime() {
        return endRemainTime;
    }

    public void setEndRemainTime(int endRemainTime) {
        this.endRemainTime = endRemainTime;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getIsFeedBackSlide() {
        return isFeedBackSlide;
    }

    public void setIsFeedBackSlide(int isFeedBackSlide) {
        this.isFeedBackSlide = isFeedBackSlide;
    }

    public String getFollowCount() {
        return followCount;
    }

    public void setFollowCount(String followCount) {
        this.followCount = followCount;
    }

    public String getCategory1() {
        return category1;
    }

    public void setCategory1(String category1) {
        this.category1 = category1;
    }

    public String getCategory2() {
        return category2;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    public String getCategory3() {
        return category3;
    }

    public void setCategory3(String category3) {
        this.category3 = category3;
    }

    public int getStockStateId() {
        return stockStateId;
    }

    public void setStockStateId(int stockStateId) {
        this.stockStateId = stockStateId;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public void setRemainNum(int remainNum) {
        this.remainNum = remainNum;
    }

    public String getWareHouseNum() {
        return wareHouseNum;
    }

    public void setWareHouseNum(String wareHouseNum) {
        this.wareHouseNum = wareHouseNum;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getSimilarEnter() {
        return similarEnter;
    }

    public void setSimilarEnter(String similarEnter) {
        this.similarEnter = similarEnter;
    }

    public String getCanAddCart() {
        return canAddCart;
    }

    public void setCanAddCart(String canAddCart) {
        this.canAddCart = canAddCart;
    }

    public int getCouponSortType() {
        return couponSortType;
    }

    public void setCouponSortType(int couponSortType) {
        this.couponSortType = couponSortType;
    }

    public String getCanNegFeedback() {
        return canNegFeedback;
    }

    public void setCanNegFeedback(String canNegFeedback) {
        this.canNegFeedback = canNegFeedback;
    }

    public String getReqsig() {
        return reqsig;
    }

    public void setReqsig(String reqsig) {
        this.reqsig = reqsig;
    }

    public String getAbt() {
        return abt;
    }

    public void setAbt(String abt) {
        this.abt = abt;
    }

    public boolean isDotScheme() {
        return isDotScheme;
    }

    public void setDotScheme(boolean dotScheme) {
        isDotScheme = dotScheme;
    }

    public int getPresaleWare() {
        return presaleWare;
    }

    public void setPresaleWare(int presaleWare) {
        this.presaleWare = presaleWare;
    }

    public String getIcon2() {
        return icon2;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public String getIcon3() {
        return icon3;
    }

    public void setIcon3(String icon3) {
        this.icon3 = icon3;
    }

    public String getIcon3Price() {
        return icon3Price;
    }

    public void setIcon3Price(String icon3Price) {
        this.icon3Price = icon3Price;
    }

    public String getVenderId() {
        return venderId;
    }

    public void setVenderId(String venderId) {
        this.venderId = venderId;
    }

    public ProductSourceValueBean getSourceValue() {
        return sourceValue;
    }

    public void setSourceValue(ProductSourceValueBean sourceValue) {
        this.sourceValue = sourceValue;
    }

    public ProductSourceValueFeedbackBean getSourceValueFeedback() {
        return sourceValueFeedback;
    }

    public void setSourceValueFeedback(ProductSourceValueFeedbackBean sourceValueFeedback) {
        this.sourceValueFeedback = sourceValueFeedback;
    }

    public ProductSourceValueSimilarBean getSourceValueSimilar() {
        return sourceValueSimilar;
    }

    public void setSourceValueSimilar(ProductSourceValueSimilarBean sourceValueSimilar) {
        this.sourceValueSimilar = sourceValueSimilar;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getExposureSourceValue() {
        return exposureSourceValue;
    }

    public void setExposureSourceValue(String exposureSourceValue) {
        this.exposureSourceValue = exposureSourceValue;
    }

    public String getExpid() {
        return expid;
    }

    public void setExpid(String expid) {
        this.expid = expid;
    }

    public ProductFeedBackReasonBean[] getFeedBackReason() {
        return feedBackReason;
    }

    public void setFeedBackReason(ProductFeedBackReasonBean[] feedBackReason) {
        this.feedBackReason = feedBackReason;
    }

    public String getIsCoupon() {
        return isCoupon;
    }

    public void setIsCoupon(String isCoupon) {
        this.isCoupon = isCoupon;
    }

    public String getSpu() {
        return spu;
    }

    public void setSpu(String spu) {
        this.spu = spu;
    }

    public boolean isJdShop() {
        return jdShop;
    }

    public void setJdShop(boolean jdShop) {
        this.jdShop = jdShop;
    }

    /**
     * Builds one line in field declaration order. String fields are wrapped in single quotes,
     * while ints, booleans and nested beans are not. For example, wareId "100" prints as
     * wareId='100', and a null wareId prints as wareId='null'. Quotes inside values are not
     * escaped, and a new field appears here only if it is added to this chain by hand.
     */
    @Override
    public String toString() {
        // Nested beans print through their own toString, or as null. Arrays.toString lists each
        // feedBackReason element in brackets, such as [a, b], or prints null for a null array,
        // instead of the array's type and hash.
        return "ProductDetailBean{" +
                "itemType=" + itemType +
                ", rt=" + rt +
                ", wareId='" + wareId + '\'' +
                ", wname='" + wname + '\'' +
                ", markType=" + markType +
                ", isMonetized=" + isMonetized +
                ", imageurl='" + imageurl + '\'' +
                ", imageurlType=" + imageurlType +
                ", good='" + good + '\'' +
                ", commentCount='" + commentCount + '\'' +
                ", jdPrice='" + jdPrice + '\'' +
                ", isSamWare=" + isSamWare +
                ", isPlusWare=" + isPlusWare +
                ", isPinGouWare=" + isPinGouWare +
                ", tryPlusPrice='" + tryPlusPrice + '\'' +
                ", priceColor='" + priceColor + '\'' +
                ", priceIcon='" + priceIcon + '\'' +
                ", book='" + book + '\'' +
                ", promotion='" + promotion + '\'' +
                ", mp=" + mp +
                ", feminine=" + feminine +
                ", samePicPid='" + samePicPid + '\'' +
                ", opPrice='" + opPrice + '\'' +
                ", interactive='" + interactive + '\'' +
                ", canClipTitleImg=" + canClipTitleImg +
                ", flow='" + flow + '\'' +
                ", adword='" + adword + '\'' +
                ", startRemainTime=" + startRemainTime +
                ", endRemainTime=" + endRemainTime +
                ", sid='" + sid + '\'' +
                ", isFeedBackSlide=" + isFeedBackSlide +
                ", followCount='" + followCount + '\'' +
                ", category1='" + category1 + '\'' +
                ", category2='" + category2 + '\'' +
                ", category3='" + category3 + '\'' +
                ", stockStateId=" + stockStateId +
                ", remainNum=" + remainNum +
                ", wareHouseNum='" + wareHouseNum + '\'' +
                ", clickUrl='" + clickUrl + '\'' +
                ", similarEnter='" + similarEnter + '\'' +
                ", canAddCart='" + canAddCart + '\'' +
                ", couponSortType=" + couponSortType +
                ", canNegFeedback='" + canNegFeedback + '\'' +
                ", reqsig='" + reqsig + '\'' +
                ", abt='" + abt + '\'' +
                ", isDotScheme=" + isDotScheme +
                ", presaleWare=" + presaleWare +
                ", icon2='" + icon2 + '\'' +
                ", icon3='" + icon3 + '\'' +
                ", icon3Price='" + icon3Price + '\'' +
                ", venderId='" + venderId + '\'' +
                ", sourceValue=" + sourceValue +
                ", sourceValueFeedback=" + sourceValueFeedback +
                ", sourceValueSimilar=" + sourceValueSimilar +
                ", source='" + source + '\'' +
                ", exposureSourceValue='" + exposureSourceValue + '\'' +
                ", expid='" + expid + '\'' +
                ", feedBackReason=" + Arrays.toString(feedBackReason) +
                ", isCoupon='" + isCoupon + '\'' +
                ", spu='" + spu + '\'' +
                ", jdShop=" + jdShop +
                '}';
    }
}
