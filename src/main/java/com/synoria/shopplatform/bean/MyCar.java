/*
 * Mutable holder of several dozen independent values (ids, coordinates, counters, strings and
 * flags) with no logic linking them. Each field has a getter and a setter, and each setter stores
 * its argument unchanged with no checks, so writing a public field directly has the same effect as
 * calling its setter. Defaults come from field initialisers, and fields without one start at
 * Java's zero values: 0, false or null. The only work done beyond storage is selfId, which reads
 * the current user id from SettingUtil each time an instance is constructed.
 */
package com.synoria.shopplatform.bean;

import com.synoria.utils.SettingUtil;

public class MyCar {
    /**
     * Private, unlike most fields here, so it is reached only through getId and setId; starts at
     * 0.
     */
    private int id;
    /**
     * The initialiser runs once for each new instance and copies whatever user id SettingUtil
     * reports at that moment. Later changes to that setting do not reach objects already built,
     * and setSelfId can overwrite the value. Anything thrown by SettingUtil.getInstance or
     * getUserId propagates out of the constructor.
     */
    private long selfId = SettingUtil.getInstance().getUserId(); //用户自己的ID
    public int momentType; //朋友圈的类型
    public long snapShotId;
    public String poiAddress;
    /**
     * Defaults to null rather than to an empty string like most text fields here, so code reading
     * it before it is set must handle null.
     */
    public String m_strResultText = null;  //原始地址
    /**
     * Both doubles start at 0, so an instance whose coordinates were never set cannot be told
     * apart from one explicitly set to 0, 0.
     */
    public double m_fx = 0;
    public double m_fy = 0;
    public int m_OrigPoitype = 0;
    public int m_poiSponsorType = 0;
    public int m_poiRecommendedType = 0;
    /**
     * With these empty-string defaults, the getters return "" rather than null until the field is
     * assigned, though any setter may still store null.
     */
    public String m_sBookingId = "";
    public boolean isLoadOnLineInfo = false;
    public long m_nPoiId = 0;
    public String remark = "";
    public String typeNameRemark = "";
    public String m_strSimpleName = "";
    public long m_nSmallPicId = 0;
    public int m_nPackageId = 0;
    public String m_iconName = "";
    public int m_nLikeNum = 0;
    public int m_nDisLikeNum = 0;
    public int m_nReadNum = 0;
    /**
     * The int and the long trip ids are separate fields with separate accessors; setting one
     * leaves the other unchanged, so code writing one must not expect the other to follow.
     */
    public int m_nTripId = 0;
    public long m_lTripId = 0;
    public int m_brandtype = 0;

    /**
     * No initialiser, so it starts at 0, as do provinceId, m_lDateTime, experienceId and the
     * static coordinates below.
     */
    public int m_eItemCategory;
    public boolean m_bContainHouseNumber = false;
    public boolean m_bPureDigitHouseBlock = false;
    public long provinceId;
    public long m_lOnlinePoiId = 0;
    public boolean isBoobuz = false;
    public long m_lBoobuzUserId = 0L;
    public long next_poiId = 0;
    public long m_lDateTime;
    public String m_sZipFullPath = "";
    /**
     * This flag is false by default, while isHaveOnlineData is true by default; they are distinct
     * fields and nothing here keeps them in step.
     */
    public boolean m_bHasOnlineInfo = false;
    /**
     * Starts null, as do userString, poiDistance, m_sStaticName, localAddress and nickName, so
     * their getters return null until assigned.
     */
    public String m_sContent;
    /**
     * These two flags default to true, so a fresh instance reports true until the setters clear
     * them.
     */
    public boolean showPosition = true;
    public boolean isClickJump2Boobuz = true;
    public String userString; //用户自己的名字
    public boolean isCacheSnapShot = false;
    public String userAvatar = "";  //头像地址
    public String photoString = "";
    public boolean isSharePoi = false; //是否分享的POI
    public boolean isClickMapPOI = false;  //是否在地图上点击了 POI对象

    public boolean isLandmarkRotation = false; //旋转的三维地标
    public boolean isLandMark = false; //是否分享的是 普通的地标，不是标注地点，不是搜索地点

    public String m_sOnlineRelativePath = "";
    public String poiDistance;
    /**
     * The static latitude and longitude are longs held apart from the double m_fx/m_fy pair;
     * nothing in this class converts between or syncs the two.
     */
    public long m_nStaticLat;
    public long m_nStaticLng;
    public String m_sStaticName;
    public String localAddress; //人物自己的地址
    
    /**
     * The accessors keep the field's lowercase n, so the pair is named getnAdminId/setnAdminId
     * rather than getNAdminId.
     */
    public int nAdminId;
    public int nAdminLevel;
    public String nickName;
    
    public boolean isExpedia = false;
    public long experienceId; //从Expedia 获取的 酒店ID
    
    /**
     * The float showPrice and the boolean isShowPrice share the overloaded setter name
     * setShowPrice, and the argument type picks the field. For example, setShowPrice(true) sets
     * the flag, setShowPrice(12.5f) sets the price, and setShowPrice(3) widens the int to 3.0f and
     * also sets the price.
     */
    public float showPrice; 
    public int showUnit;

    /**
     * Read through isShowPrice(), while getShowPrice() returns the float price.
     */
    public boolean isShowPrice; //是否显示  价格
    public boolean isHaveOnlineData = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getSelfId() {
        return selfId;
    }

    /**
     * Replaces the value captured from SettingUtil at construction; nothing here restores it
     * afterwards.
     */
    public void setSelfId(long selfId) {
        this.selfId = selfId;
    }

    public String getM_strResultText() {
        return m_strResultText;
    }

    public void setM_strResultText(String m_strResultText) {
        this.m_strResultText = m_strResultText;
    }

    public double getM_fx() {
        return m_fx;
    }

    public void setM_fx(double m_fx) {
        this.m_fx = m_fx;
    }

    public double getM_fy() {
        return m_fy;
    }

    public void setM_fy(double m_fy) {
        this.m_fy = m_fy;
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

    public String getM_sBookingId() {
        return m_sBookingId;
    }

    public void setM_sBookingId(String m_sBookingId) {
        this.m_sBookingId = m_sBookingId;
    }

    /**
     * The getter shares its name with the field; Java keeps method and field names in separate
     * namespaces, so both can coexist.
     */
    public boolean isLoadOnLineInfo() {
        return isLoadOnLineInfo;
    }

    /**
     * The parameter name differs from the field name, so the bare assignment writes the field
     * without a this qualifier; the other is-prefixed setters follow the same pattern.
     */
    public void setLoadOnLineInfo(boolean loadOnLineInfo) {
        isLoadOnLineInfo = loadOnLineInfo;
    }

    public long getM_nPoiId() {
        return m_nPoiId;
    }

    public void setM_nPoiId(long m_nPoiId) {
        this.m_nPoiId = m_nPoiId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTypeNameRemark() {
        return typeNameRemark;
    }

    public void setTypeNameRemark(String typeNameRemark) {
        this.typeNameRemark = typeNameRemark;
    }

    public String getM_strSimpleName() {
        return m_strSimpleName;
    }

    public void setM_strSimpleName(String m_strSimpleName) {
        this.m_strSimpleName = m_strSimpleName;
    }

    public long getM_nSmallPicId() {
        return m_nSmallPicId;
    }

    public void setM_nSmallPicId(long m_nSmallPicId) {
        this.m_nSmallPicId = m_nSmallPicId;
    }

    public int getM_nPackageId() {
        return m_nPackageId;
    }

    public void setM_nPackageId(int m_nPackageId) {
        this.m_nPackageId = m_nPackageId;
    }

    public String getM_iconName() {
        return m_iconName;
    }

    public void setM_iconName(String m_iconName) {
        this.m_iconName = m_iconName;
    }

    public int getM_nLikeNum() {
        return m_nLikeNum;
    }

    public void setM_nLikeNum(int m_nLikeNum) {
        this.m_nLikeNum = m_nLikeNum;
    }

    public int getM_nDisLikeNum() {
        return m_nDisLikeNum;
    }

    public void setM_nDisLikeNum(int m_nDisLikeNum) {
        this.m_nDisLikeNum = m_nDisLikeNum;
    }

    public int getM_nReadNum() {
        return m_nReadNum;
    }

    public void setM_nReadNum(int m_nReadNum) {
        this.m_nReadNum = m_nReadNum;
    }

    public int getM_nTripId() {
        return m_nTripId;
    }

    public void setM_nTripId(int m_nTripId) {
        this.m_nTripId = m_nTripId;
    }

    public long getM_lTripId() {
        return m_lTripId;
    }

    public void setM_lTripId(long m_lTripId) {
        this.m_lTripId = m_lTripId;
    }

    public int getM_brandtype() {
        return m_brandtype;
    }

    public void setM_brandtype(int m_brandtype) {
        this.m_brandtype = m_brandtype;
    }

    public int getM_eItemCategory() {
        return m_eItemCategory;
    }

    public void setM_eItemCategory(int m_eItemCategory) {
        this.m_eItemCategory = m_eItemCategory;
    }

    public boolean isM_bContainHouseNumber() {
        return m_bContainHouseNumber;
    }

    public void setM_bContainHouseNumber(boolean m_bContainHouseNumber) {
        this.m_bContainHouseNumber = m_bContainHouseNumber;
    }

    public boolean isM_bPureDigitHouseBlock() {
        return m_bPureDigitHouseBlock;
    }

    public void setM_bPureDigitHouseBlock(boolean m_bPureDigitHouseBlock) {
        this.m_bPureDigitHouseBlock = m_bPureDigitHouseBlock;
    }

    public long getM_lOnlinePoiId() {
        return m_lOnlinePoiId;
    }

    public void setM_lOnlinePoiId(long m_lOnlinePoiId) {
        this.m_lOnlinePoiId = m_lOnlinePoiId;
    }

    public boolean isBoobuz() {
        return isBoobuz;
    }

    public void setBoobuz(boolean boobuz) {
        isBoobuz = boobuz;
    }

    public long getM_lBoobuzUserId() {
        return m_lBoobuzUserId;
    }

    public void setM_lBoobuzUserId(long m_lBoobuzUserId) {
        this.m_lBoobuzUserId = m_lBoobuzUserId;
    }

    public long getNext_poiId() {
        return next_poiId;
    }

    public void setNext_poiId(long next_poiId) {
        this.next_poiId = next_poiId;
    }

    public long getM_lDateTime() {
        return m_lDateTime;
    }

    public void setM_lDateTime(long m_lDateTime) {
        this.m_lDateTime = m_lDateTime;
    }

    public String getM_sZipFullPath() {
        return m_sZipFullPath;
    }

    public void setM_sZipFullPath(String m_sZipFullPath) {
        this.m_sZipFullPath = m_sZipFullPath;
    }

    public boolean isM_bHasOnlineInfo() {
        return m_bHasOnlineInfo;
    }

    public void setM_bHasOnlineInfo(boolean m_bHasOnlineInfo) {
        this.m_bHasOnlineInfo = m_bHasOnlineInfo;
    }

    public String getM_sContent() {
        return m_sContent;
    }

    public void setM_sContent(String m_sContent) {
        this.m_sContent = m_sContent;
    }

    public boolean isShowPosition() {
        return showPosition;
    }

    public void setShowPosition(boolean showPosition) {
        this.showPosition = showPosition;
    }

    public boolean isClickJump2Boobuz() {
        return isClickJump2Boobuz;
    }

    public void setClickJump2Boobuz(boolean clickJump2Boobuz) {
        isClickJump2Boobuz = clickJump2Boobuz;
    }

    public String getUserString() {
        return userString;
    }

    public void setUserString(String userString) {
        this.userString = userString;
    }

    public boolean isCacheSnapShot() {
        return isCacheSnapShot;
    }

    public void setCacheSnapShot(boolean cacheSnapShot) {
        isCacheSnapShot = cacheSnapShot;
    }

    public long getM_nStaticLat() {
        return m_nStaticLat;
    }

    public void setM_nStaticLat(long m_nStaticLat) {
        this.m_nStaticLat = m_nStaticLat;
    }

    public long getM_nStaticLng() {
        return m_nStaticLng;
    }

    public void setM_nStaticLng(long m_nStaticLng) {
        this.m_nStaticLng = m_nStaticLng;
    }

    public String getM_sStaticName() {
        return m_sStaticName;
    }

    public void setM_sStaticName(String m_sStaticName) {
        this.m_sStaticName = m_sStaticName;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getPoiAddress() {
        return poiAddress;
    }

    public void setPoiAddress(String poiAddress) {
        this.poiAddress = poiAddress;
    }

    public String getPhotoString() {
        return photoString;
    }

    public void setPhotoString(String photoString) {
        this.photoString = photoString;
    }

    public long getSnapShotId() {
        return snapShotId;
    }

    public void setSnapShotId(long snapShotId) {
        this.snapShotId = snapShotId;
    }

    public boolean isSharePoi() {
        return isSharePoi;
    }

    public void setSharePoi(boolean sharePoi) {
        isSharePoi = sharePoi;
    }

    public int getMomentType() {
        return momentType;
    }

    public void setMomentType(int momentType) {
        this.momentType = momentType;
    }

    public boolean isShowPrice() {
        return isShowPrice;
    }

    /**
     * This overload is chosen only for a boolean argument; any numeric argument goes to the float
     * overload below.
     */
    public void setShowPrice(boolean showPrice) {
        isShowPrice = showPrice;
    }

    public float getShowPrice() {
        return showPrice;
    }

    /**
     * Stores the price as given; a negative or NaN value is kept as is.
     */
    public void setShowPrice(float showPrice) {
        this.showPrice = showPrice;
    }

    public int getShowUnit() {
        return showUnit;
    }

    public void setShowUnit(int showUnit) {
        this.showUnit = showUnit;
    }

    public boolean isClickMapPOI() {
        return isClickMapPOI;
    }

    public void setClickMapPOI(boolean clickMapPOI) {
        isClickMapPOI = clickMapPOI;
    }

    public String getPoiDistance() {
        return poiDistance;
    }

    public void setPoiDistance(String poiDistance) {
        this.poiDistance = poiDistance;
    }

    public boolean isLandmarkRotation() {
        return isLandmarkRotation;
    }

    public void setLandmarkRotation(boolean landmarkRotation) {
        isLandmarkRotation = landmarkRotation;
    }

    public boolean isLandMark() {
        return isLandMark;
    }

    public void setLandMark(boolean landMark) {
        isLandMark = landMark;
    }

    public String getM_sOnlineRelativePath() {
        return m_sOnlineRelativePath;
    }

    public void setM_sOnlineRelativePath(String m_sOnlineRelativePath) {
        this.m_sOnlineRelativePath = m_sOnlineRelativePath;
    }

    public boolean isExpedia() {
        return isExpedia;
    }

    public void setExpedia(boolean expedia) {
        isExpedia = expedia;
    }

    public long getExperienceId() {
        return experienceId;
    }

    public void setExperienceId(long experienceId) {
        this.experienceId = experienceId;
    }

    public boolean isHaveOnlineData() {
        return isHaveOnlineData;
    }

    public void setHaveOnlineData(boolean haveOnlineData) {
        isHaveOnlineData = haveOnlineData;
    }

    public long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(long provinceId) {
        this.provinceId = provinceId;
    }

    /**
     * As with nAdminLevel, the accessor keeps the field's leading lowercase n.
     */
    public int getnAdminId() {
        return nAdminId;
    }

    public void setnAdminId(int nAdminId) {
        this.nAdminId = nAdminId;
    }

    public int getnAdminLevel() {
        return nAdminLevel;
    }

    public void setnAdminLevel(int nAdminLevel) {
        this.nAdminLevel = nAdminLevel;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
