/*
 * Bundles point-of-interest details so they can be passed between Android components as a
 * Parcelable: the id, type codes, static coordinates, online relative path, summary and two flags.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * parcel values carry no names. CREATOR is the hook Android uses to rebuild instances. Five fields
 * are public and also have accessors, so they can be set either way.
 */
package com.common.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonInfoJumpBean implements Parcelable {

    /**
     * These public ints start at 0, so a bean built without setting them carries 0 for each type
     * code.
     */
    public int m_OrigPoitype = 0; //原始poi类型
    public int m_poiSponsorType = 0;  // 赞助poi的类型   d点 酒店  餐馆
    public int m_poiRecommendedType = 0; // 旅游推荐点类型
    private int recommendPoiType;
    private double staticLat;
    private double staticLng;
    private boolean isOnLinePOI;
    private boolean isTripShare;
    private String infoSummary; //POI简介信息


    public long poiId;
    public String m_sOnlineRelativePath;   //多媒体相对路径

    public String getM_sOnlineRelativePath() {
        return m_sOnlineRelativePath;
    }

    public void setM_sOnlineRelativePath(String m_sOnlineRelativePath) {
        this.m_sOnlineRelativePath = m_sOnlineRelativePath;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public int getM_OrigPoitype() {
        return m_OrigPoitype;
    }

    public void setM_OrigPoitype(int m_OrigPoitype) {
        this.m_OrigPoitype = m_OrigPoitype;
    }

    public int getM_poiSponsorType() {
        return m_poiSponsorType;
    }

    public void setM_poiSponsorType(int m_poiSponsorType) {
        this.m_poiSponsorType = m_poiSponsorType;
    }

    public int getM_poiRecommendedType() {
        return m_poiRecommendedType;
    }

    public void setM_poiRecommendedType(int m_poiRecommendedType) {
        this.m_poiRecommendedType = m_poiRecommendedType;
    }

    public int getRecommendPoiType() {
        return recommendPoiType;
    }

    public void setRecommendPoiType(int recommendPoiType) {
        this.recommendPoiType = recommendPoiType;
    }

    public double getStaticLat() {
        return staticLat;
    }

    public void setStaticLat(double staticLat) {
        this.staticLat = staticLat;
    }

    public double getStaticLng() {
        return staticLng;
    }

    public void setStaticLng(double staticLng) {
        this.staticLng = staticLng;
    }

    public boolean isOnLinePOI() {
        return isOnLinePOI;
    }

    public void setOnLinePOI(boolean onLinePOI) {
        isOnLinePOI = onLinePOI;
    }

    public boolean isTripShare() {
        return isTripShare;
    }

    public void setTripShare(boolean tripShare) {
        isTripShare = tripShare;
    }

    public String getInfoSummary() {
        return infoSummary;
    }

    public void setInfoSummary(String infoSummary) {
        this.infoSummary = infoSummary;
    }

    public CommonInfoJumpBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the summary, the two doubles, the two flag
     * bytes, four ints, the long id and finally the relative path. Any new field must be added at
     * the same position in both methods, or every later value is read from the wrong offset.
     */
    protected CommonInfoJumpBean(Parcel in) {
        infoSummary = in.readString();
        staticLat = in.readDouble();
        staticLng = in.readDouble();
        // Each boolean is sent as one byte, and any nonzero byte reads back as true, which matches
        // the 1 or 0 written in writeToParcel.
        isTripShare = in.readByte() != 0;
        isOnLinePOI = in.readByte() != 0;
        recommendPoiType = in.readInt();

        m_OrigPoitype = in.readInt();
        m_poiSponsorType = in.readInt();
        m_poiRecommendedType = in.readInt();

        poiId = in.readLong();
        m_sOnlineRelativePath = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate typed arrays.
     * The framework finds this field only because it is public static final and named CREATOR.
     */
    public static final Creator<CommonInfoJumpBean> CREATOR = new Creator<CommonInfoJumpBean>() {
        @Override
        public CommonInfoJumpBean createFromParcel(Parcel in) {
            return new CommonInfoJumpBean(in);
        }

        @Override
        public CommonInfoJumpBean[] newArray(int size) {
            return new CommonInfoJumpBean[size];
        }
    };

    /**
     * An overload taking a long, which is widened to double when stored, so setStaticLng(5L)
     * stores 5.0. Java picks this version for long or int arguments and the double version for
     * double arguments.
     */
    public void setStaticLng(long staticLng) {
        this.staticLng = staticLng;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(infoSummary);
        dest.writeDouble(staticLat);
        dest.writeDouble(staticLng);
        dest.writeByte((byte) (isTripShare ? 1 : 0));
        dest.writeByte((byte) (isOnLinePOI ? 1 : 0));
        dest.writeInt(recommendPoiType);
        dest.writeInt(m_OrigPoitype);
        dest.writeInt(m_poiSponsorType);
        dest.writeInt(m_poiRecommendedType);
        dest.writeLong(poiId);

        // Written last, after poiId, which is where the constructor reads it back.
        dest.writeString(m_sOnlineRelativePath);
    }
}
