/*
 * Stores one address-history entry as get/set pairs over place, coordinate, POI and display
 * fields, plus the string slots expand1 to expan6, which a few helper methods use as encoded
 * storage. The online POI id is kept in expand3 as decimal text, a hotel id in expand2, and an
 * online flag in expand1 as the text "true". The typed getters parse these back and return 0 or
 * false when the text is missing or malformed. These slots are separate from the typed fields
 * bOnlinePOI and m_lServerPoiId, so setting one side does not change the other.
 */
package com.synoria.map.bean;

import android.text.TextUtils;

import com.common.beans.BaseSearchItem;

import java.io.Serializable;

/**
 * Being Serializable, every non-transient field declared here, including the public expand slots,
 * is written with a serialized instance.
 */
public class AdressHistoryRecordBean extends BaseSearchItem implements Serializable {
    private int id;
    private String sPlaceName;
    private String sImageName;

    private long recordTime;
    private double pointx;
    private long m_lServerPoiId;
    private boolean bOnlinePOI;

    public int getM_nStaticLat() {
        return m_nStaticLat;
    }

    public void setM_nStaticLat(int m_nStaticLat) {
        this.m_nStaticLat = m_nStaticLat;
    }

    private int m_nStaticLat;

    public int getM_eItemCategory() {
        return m_eItemCategory;
    }

    public void setM_eItemCategory(int m_eItemCategory) {
        this.m_eItemCategory = m_eItemCategory;
    }

    private int m_eItemCategory;

    private int m_nStaticLng;

    private boolean m_bContainHouseNumber = false;
    public long getM_lServerPoiId() {
        return m_lServerPoiId;
    }
    public void setM_lServerPoiId(long m_lServerPoiId) {
        this.m_lServerPoiId = m_lServerPoiId;
    }

    public boolean isbOnlinePOI() {
        return bOnlinePOI;
    }

    public void setbOnlinePOI(boolean bOnlinePOI) {
        this.bOnlinePOI = bOnlinePOI;
    }

    public boolean isM_bContainHouseNumber() {
        return m_bContainHouseNumber;
    }

    public void setM_bContainHouseNumber(boolean m_bContainHouseNumber) {
        this.m_bContainHouseNumber = m_bContainHouseNumber;
    }

    public double getPointx() {
        return pointx;
    }

    public void setPointx(double pointx) {
        this.pointx = pointx;
    }

    public double getPointy() {
        return pointy;
    }

    public void setPointy(double pointy) {
        this.pointy = pointy;
    }

    private double pointy;
    private int m_poiId;
    public int getM_poiId() {
        return m_poiId;
    }

    public void setM_poiId(int m_poiId) {
        this.m_poiId = m_poiId;
    }

    public String getM_sStaticName() {
        return m_sStaticName;
    }

    public void setM_sStaticName(String m_sStaticName) {
        this.m_sStaticName = m_sStaticName;
    }

    /**
     * Starts as an empty string, so getM_sStaticName returns "" until it is set, while sPlaceName
     * and simpleName start as null.
     */
    private String m_sStaticName = "";
    public int getM_nStaticLng() {
        return m_nStaticLng;
    }

    public void setM_nStaticLng(int m_nStaticLng) {
        this.m_nStaticLng = m_nStaticLng;
    }

    private int m_poiType;

    public boolean isM_bPureDigitHouseBlock() {
        return m_bPureDigitHouseBlock;
    }

    public void setM_bPureDigitHouseBlock(boolean m_bPureDigitHouseBlock) {
        this.m_bPureDigitHouseBlock = m_bPureDigitHouseBlock;
    }

    private boolean m_bPureDigitHouseBlock = false;

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    private String simpleName;

    public int getM_brandtype() {
        return m_brandtype;
    }

    public void setM_brandtype(int m_brandtype) {
        this.m_brandtype = m_brandtype;
    }



    private int m_brandtype = 0;

    public long getM_nSmallPicId() {
        return m_nSmallPicId;
    }

    public void setM_nSmallPicId(long m_nSmallPicId) {
        this.m_nSmallPicId = m_nSmallPicId;
    }

    private long m_nSmallPicId;

    public int getM_nPackageId() {
        return m_nPackageId;
    }

    public void setM_nPackageId(int m_nPackageId) {
        this.m_nPackageId = m_nPackageId;
    }

    private int m_nPackageId = 0;

    public String getM_sZipFullPath() {
        return m_sZipFullPath;
    }

    public void setM_sZipFullPath(String m_sZipFullPath) {
        this.m_sZipFullPath = m_sZipFullPath;
    }

    public String m_sZipFullPath = "";
    /**
     * Reads m_OrigPoitype rather than the m_poiType field declared above, so this getter and
     * getM_OrigPoitype always return the same value.
     */
    public int getM_poiType() {
        return m_OrigPoitype;
    }

    /**
     * Writes m_OrigPoitype, so a value set here comes back from both getM_poiType and
     * getM_OrigPoitype; m_OrigPoitype has no setter of its own but is public.
     */
    public void setM_poiType(int m_poiType) {this.m_OrigPoitype = m_poiType; }
    public int m_OrigPoitype = 0;

    public int getM_OrigPoitype() {
        return m_OrigPoitype;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getsPlaceName() {
        return sPlaceName;
    }

    public void setsPlaceName(String sPlaceName) {
        this.sPlaceName = sPlaceName;
    }

    public String getsImageName() {
        return sImageName;
    }

    public void setsImageName(String sImageName) {
        this.sImageName = sImageName;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }



   /**
    * Meant for logging. m_sZipFullPath, the expand slots, m_poiSponsorType and
    * m_poiRecommendedType are left out, so two records that differ only in those fields print
    * identically.
    */
   @Override
    public String toString() {
        return "AdressHistoryRecordBean [id=" + id + ", sPlaceName="
                + sPlaceName + ", sImageName=" + sImageName + ", recordTime="
                + recordTime + ", pointx=" + pointx + ", m_lServerPoiId="
                + m_lServerPoiId + ", bOnlinePOI=" + bOnlinePOI + ", m_poiId="
                + m_poiId + ", pointy=" + pointy + ", m_OrigPoitype=" + m_OrigPoitype
                + ", simpleName=" + simpleName + ", m_eItemCategory="
                + m_eItemCategory + ", m_nSmallPicId=" + m_nSmallPicId
                + ", m_bContainHouseNumber=" + m_bContainHouseNumber
                + ", m_bPureDigitHouseBlock=" + m_bPureDigitHouseBlock
                + ", m_brandtype=" + m_brandtype + ", m_nPackageId="
                + m_nPackageId + ", m_sStaticName=" + m_sStaticName
                + ", m_nStaticLng=" + m_nStaticLng + ", m_nStaticLat="
                + m_nStaticLat + "]";
    }
    /**
     * expand3 holds the online POI id, expand2 the hotel id and expand1 the online flag, all read
     * and written by the helpers below. expand4, expand5 and expan6 are not used by any method in
     * this class.
     */
    public String expand3;
    public String expand2;

    public String expand1;
    public String expand4,expand5,expan6;

    /**
     * Stores the id as decimal text, so 987 becomes "987"; getPoiId parses it back.
     */
    public void setOnlinePoiId(long poiId){
        expand3 = poiId + "";
    }
    /**
     * Returns 0 when expand3 is null, empty or not a valid long such as "12a", because
     * Long.parseLong throws and the exception is swallowed. A stored "0" therefore looks the same
     * as a missing id.
     */
    public long getPoiId(){
        long poiId = 0;
        try{
            poiId = Long.parseLong(expand3);
        }catch(Exception e){

        }
        return poiId;

    }
    /**
     * Any call, even with 0, leaves expand2 non-empty, so the non-empty check below then reports
     * true.
     */
    public void setHotelId(long hotelId){
        this.expand2 = hotelId + "";
    }
    /**
     * Only a true argument writes anything. Passing false leaves expand1 unchanged, so a record
     * already marked online stays marked; setExpand1 is the only way to clear the flag.
     */
    public void setIsOnline(boolean isOnline){
        if(isOnline){
            this.expand1 = "true";
        }
    }
    /**
     * True only for the exact, case-sensitive text "true". The isEmpty test keeps equals from
     * being called on a null expand1.
     */
    public boolean isOnlinePoi(){
        if(!TextUtils.isEmpty(expand1) && expand1.equals("true")){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Checks only that expand2 holds some text, not that the text parses. "abc" yields true here,
     * while getHotelId returns 0 for it.
     */
    public boolean isExpedia(){
        if(TextUtils.isEmpty(expand2)){
            return false;
        }
        return true;

    }
    /**
     * Parses expand2 only when the check above passes. "4521" gives 4521, while null, "" or "x1"
     * give 0.
     */
    public long getHotelId(){
        long hotelId = 0;
        if(isExpedia()){
            try{
                hotelId = Long.parseLong(expand2);
            }catch(Exception e){

            }
        }
        return hotelId;

    }

    public String getExpand3() {
        return expand3;
    }

    public void setExpand3(String expand3) {
        this.expand3 = expand3;
    }

    public String getExpand2() {
        return expand2;
    }

    public void setExpand2(String expand2) {
        this.expand2 = expand2;
    }

    public String getExpand1() {
        return expand1;
    }

    public void setExpand1(String expand1) {
        this.expand1 = expand1;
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

    /**
     * Both start at 0 and are public, so they can be written directly as well as through the
     * setters above.
     */
    public int m_poiSponsorType = 0;
    public int m_poiRecommendedType = 0;
}
