/*
 * Holds one point of interest for the recommendation page as a serializable set of public fields,
 * most with a plain getter and setter. Three methods do more: getM_strSummary falls back to a
 * byte-array copy of the summary, GetExpediaBookingId derives an id from hotelId or from
 * m_sBookingId, and isOpenToday parses the m_sOpeningTime JSON once and caches the answer in
 * m_bOpenToday behind the bGetOpenStatus flag. Equality and hashing use m_lItemId alone, so beans
 * with the same item id count as one in sets and map keys whatever their other fields hold.
 */
package com.synoria.shopplatform.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POI bean for showing the recommendation page
 */
public class RecommendPOIBean implements Serializable {
    public int getM_brandtype() {
        return m_brandtype;
    }

    public void setM_brandtype(int m_brandtype) {
        this.m_brandtype = m_brandtype;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
    public int viewType;
    public String poiSequence;

    /**
     * When positive, GetExpediaBookingId returns this id as decimal text and ignores m_sBookingId.
     */
    public long hotelId;

    public String m_strTitle="";

    /**
     * getM_strSummary prefers this text; null or the empty default counts as unset and falls
     * through to m_byteSummary.
     */
    public String m_strSummary="";
    /**
     * Returns m_strSummary if it has text, else m_byteSummary decoded with the platform default
     * charset, else an empty string, so callers never get null.
     */
    public String getM_strSummary() {
        if (!TextUtils.isEmpty(m_strSummary))
            return m_strSummary;
        if (m_byteSummary == null)
            return "";
        return new String(m_byteSummary);
    }

    public void setM_strSummary(String m_strSummary) {
        this.m_strSummary = m_strSummary;
    }

    /**
     * Read only when m_strSummary is empty; the getter builds a new String from it without
     * changing either field.
     */
    public byte[] m_byteSummary=null;
    public int m_nPrice=0;

    public int getM_nPrice() {
        return m_nPrice;
    }

    public void setM_nPrice(int m_nPrice) {
        this.m_nPrice = m_nPrice;
    }

    /**
     * Starts at -1 rather than 0, so an unset unit can be told apart from a unit of 0.
     */
    public int m_nUnit=-1;

    public int getM_nUnit() {
        return m_nUnit;
    }

    public void setM_nUnit(int m_nUnit) {
        this.m_nUnit = m_nUnit;
    }

    public int m_nPicId=0;
    public int getM_nPicId() {
        return m_nPicId;
    }

    public void setM_nPicId(int m_nPicId) {
        this.m_nPicId = m_nPicId;
    }

    public long m_lPicId=0;
    public long getM_lPicId() {
        return m_lPicId;
    }

    public void setM_lPicId(long m_lPicId) {
        this.m_lPicId = m_lPicId;
    }

    public float m_fPtX=0;
    public float getM_fPtX() {
        return m_fPtX;
    }

    public void setM_fPtX(float m_fPtX) {
        this.m_fPtX = m_fPtX;
    }

    public float m_fPtY=0;

    public float getM_fPtY() {
        return m_fPtY;
    }

    public void setM_fPtY(float m_fPtY) {
        this.m_fPtY = m_fPtY;
    }

    public long m_lItemId=0;
    public long getM_lItemId() {
        return m_lItemId;
    }

    public void setM_lItemId(long m_lItemId) {
        this.m_lItemId = m_lItemId;
    }

    public int m_poiType=0;//the type of the poi -- Address, Contact, Service, Product
    public int getM_poiType() {
        return m_poiType;
    }
    public void setM_poiType(int m_poiType) {
        this.m_poiType = m_poiType;
    }

    public int m_OrigPoitype=0;
    public int getM_OrigPoitype() {
        return m_OrigPoitype;
    }

    public void setM_OrigPoitype(int m_OrigPoitype) {
        this.m_OrigPoitype = m_OrigPoitype;
    }

    public int m_poiSponsorType=0;//0: normal;1:sponsor;2:update
    public int getM_poiSponsorType() {
        return m_poiSponsorType;
    }

    public void setM_poiSponsorType(int m_poiSponsorType) {
        this.m_poiSponsorType = m_poiSponsorType;
    }

    public int m_poiRecommendedType=0;//reserved
    public int getM_poiRecommendedType() {
        return m_poiRecommendedType;
    }

    public void setM_poiRecommendedType(int m_poiRecommendedType) {
        this.m_poiRecommendedType = m_poiRecommendedType;
    }

    public int m_brandtype=0;
    /**
     * Starts at 100, so a new bean counts as carrying a fee until this is set to 0.
     */
    public int m_nCoupon=100;//for fee, 0 is free

    public int getM_nCoupon() {
        return m_nCoupon;
    }

    public void setM_nCoupon(int m_nCoupon) {
        this.m_nCoupon = m_nCoupon;
    }

    public int m_nPhotoNum=0;//how many photos this poi has

    public int getM_nPhotoNum() {
        return m_nPhotoNum;
    }

    public void setM_nPhotoNum(int m_nPhotoNum) {
        this.m_nPhotoNum = m_nPhotoNum;
    }

    public float m_fRank=5.0f;//User rank, 1 to 5
    public int viatorCoupon;

    public float getM_fRank() {
        return m_fRank;
    }
    public void setM_fRank(float m_fRank) {
        this.m_fRank = m_fRank;
    }
    public int m_nPackageId=0;//0 for not in package

    public int getM_nPackageId() {
        return m_nPackageId;
    }

    public void setM_nPackageId(int m_nPackageId) {
        this.m_nPackageId = m_nPackageId;
    }

    public String m_sZipFullPath="";//Zip photos path

    public String getM_sZipFullPath() {
        return m_sZipFullPath;
    }

    public void setM_sZipFullPath(String m_sZipFullPath) {
        this.m_sZipFullPath = m_sZipFullPath;
    }

    public int m_nLikeNumber=0;
    public int getM_nLikeNumber() {
        return m_nLikeNumber;
    }

    public void setM_nLikeNumber(int m_nLikeNumber) {
        this.m_nLikeNumber = m_nLikeNumber;
    }

    public int m_nReadNumber=0;
    public int getM_nReadNumber() {
        return m_nReadNumber;
    }

    public void setM_nReadNumber(int m_nReadNumber) {
        this.m_nReadNumber = m_nReadNumber;
    }

    public int m_nReviewNumber=0;
    public int getM_nReviewNumber() {
        return m_nReviewNumber;
    }

    public void setM_nReviewNumber(int m_nReviewNumber) {
        this.m_nReviewNumber = m_nReviewNumber;
    }

    public long m_lDateTime=0;
    public long getM_lDateTime() {
        return m_lDateTime;
    }

    public void setM_lDateTime(long m_lDateTime) {
        this.m_lDateTime = m_lDateTime;
    }

    public int m_nStarCuisine=0;

    public int getM_nStarCuisine() {
        return m_nStarCuisine;
    }

    public void setM_nStarCuisine(int m_nStarCuisine) {
        this.m_nStarCuisine = m_nStarCuisine;
    }

    public boolean m_bHasStarCuisine=false;
    public boolean isM_bHasStarCuisine() {
        return m_bHasStarCuisine;
    }

    public void setM_bHasStarCuisine(boolean m_bHasStarCuisine) {
        this.m_bHasStarCuisine = m_bHasStarCuisine;
    }

    public boolean isHaveOnlieInfo=true;

    /**
     * Starts empty rather than null because GetExpediaBookingId calls indexOf on it whenever
     * hotelId is not positive; storing null here makes that call throw NullPointerException.
     */
    public String m_sBookingId="";
    public int searchResult=0;
    public String getM_sBookingId() {
        return m_sBookingId;
    }
    public void setM_sBookingId(String m_sBookingId) {

        this.m_sBookingId = m_sBookingId;
    }

    public String m_sOnlineRelativePath="";
    public String getM_sOnlineRelativePath() {
        return m_sOnlineRelativePath;
    }

    public void setM_sOnlineRelativePath(String m_sOnlineRelativePath) {
        this.m_sOnlineRelativePath = m_sOnlineRelativePath;
    }

    public String m_sStaticName="";

    public String getM_sStaticName() {
        return m_sStaticName;
    }

    public void setM_sStaticName(String m_sStaticName) {
        this.m_sStaticName = m_sStaticName;
    }

    public int m_nStaticLat = 0;
    public int getM_nStaticLat() {
        return m_nStaticLat;
    }

    public void setM_nStaticLat(int m_nStaticLat) {
        this.m_nStaticLat = m_nStaticLat;
    }

    public int m_nStaticLng = 0;
    public int getM_nStaticLng() {
        return m_nStaticLng;
    }

    public void setM_nStaticLng(int m_nStaticLng) {
        this.m_nStaticLng = m_nStaticLng;
    }

    public String m_strAddress="";
    public String getM_strAddress() {
        return m_strAddress;
    }

    public void setM_strAddress(String m_strAddress) {
        this.m_strAddress = m_strAddress;
    }

    /**
     * isOpenToday reads this as a JSON object whose "shop" array lists days Monday first, each day
     * an object with a "time" array; a non-empty "time" array for today means open.
     */
    public String m_sOpeningTime="";
    public String getM_sOpeningTime() {
        return m_sOpeningTime;
    }

    public void setM_sOpeningTime(String m_sOpeningTime) {
        this.m_sOpeningTime = m_sOpeningTime;
    }

    /**
     * Cache written by isOpenToday; it only reflects m_sOpeningTime once bGetOpenStatus is true.
     */
    public boolean m_bOpenToday;
    public boolean isM_bOpenToday() {
        return m_bOpenToday;
    }

    public void setM_bOpenToday(boolean m_bOpenToday) {
        this.m_bOpenToday = m_bOpenToday;
    }

    /**
     * Once true, isOpenToday returns m_bOpenToday without parsing; set it back to false after
     * changing m_sOpeningTime or after the day changes, or the old answer keeps coming back.
     */
    public boolean bGetOpenStatus;
    public boolean isbGetOpenStatus() {
        return bGetOpenStatus;
    }

    public void setbGetOpenStatus(boolean bGetOpenStatus) {
        this.bGetOpenStatus = bGetOpenStatus;
    }


    public boolean bGetAttractionPrice;
    public boolean isbGetAttractionPrice() {
        return bGetAttractionPrice;
    }

    public void setbGetAttractionPrice(boolean bGetAttractionPrice) {
        this.bGetAttractionPrice = bGetAttractionPrice;
    }

    
    public boolean isOnlineInfo=false;
    public boolean isOnlineInfo() {
        return isOnlineInfo;
    }

    public void setOnlineInfo(boolean onlineInfo) {
        isOnlineInfo = onlineInfo;
    }

    public String onLinePoiDistance="";
    public String getOnLinePoiDistance() {
        return onLinePoiDistance;
    }
    public void setOnLinePoiDistance(String onLinePoiDistance) {
        this.onLinePoiDistance = onLinePoiDistance;
    }

    public boolean m_bHasExpediaPrice;
    public boolean isM_bHasExpediaPrice() {
        return m_bHasExpediaPrice;
    }

    public void setM_bHasExpediaPrice(boolean m_bHasExpediaPrice) {
        this.m_bHasExpediaPrice = m_bHasExpediaPrice;
    }

    public float m_fExpediaPrice;
    public float getM_fExpediaPrice() {
        return m_fExpediaPrice;
    }

    public float viatorPrice;

    public float viatorUnit;

    public void setM_fExpediaPrice(float m_fExpediaPrice) {
        this.m_fExpediaPrice = m_fExpediaPrice;
    }

    public boolean bNoVacancy;
    public boolean isbNoVacancy() {
        return bNoVacancy;
    }
    public void setbNoVacancy(boolean bNoVacancy) {
        this.bNoVacancy = bNoVacancy;
    }
    public String travelBookPoiIds;
    public String travelBookSubIds;
    public String distanceStr;
    public String getDistanceStr() {
        return distanceStr;
    }

    public void setDistanceStr(String distanceStr) {
        this.distanceStr = distanceStr;
    }




    /**
     * hotelId wins when positive; otherwise the result is the text between the first character of
     * m_sBookingId and the first ";E" marker. Example: hotelId 0 and m_sBookingId "X42;E7" give
     * "42"; no marker, or a marker at index 0, gives an empty string.
     */
    public String GetExpediaBookingId()
    {
        if(hotelId>0)
            return hotelId + "";
        int nRet=m_sBookingId.indexOf(";E");
        // The check must be above 0, not just non-negative: the substring starts at 1, so a marker
        // at index 0 would give substring(1, 0) and throw.
        if(nRet>0)
            return m_sBookingId.substring(1, nRet);
        return "";
    }

    /**
     * Beans are equal when they are the same class and share m_lItemId; title, price and every
     * other field are ignored, so contains, remove and sets treat differing copies of one item as
     * the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance never equals a plain
        // RecommendPOIBean, even with the same item id.
        if (o == null || getClass() != o.getClass()) return false;
        RecommendPOIBean that = (RecommendPOIBean) o;
        if (m_lItemId != that.m_lItemId) return false;
        return true;
    }
    //判断今天是否有营业时间
    public boolean isOpenToday(){

        // After the first call the answer is reused until bGetOpenStatus is reset through
        // setbGetOpenStatus(false).
        if(bGetOpenStatus){
            return m_bOpenToday;
        }
        // The flag is set before parsing, so a missing or malformed schedule is parsed once and
        // then reported closed from the cache.
        bGetOpenStatus = true;
        if(TextUtils.isEmpty(m_sOpeningTime)){
            m_bOpenToday =  false;
        }
        // Closed is the default; an empty or non-JSON m_sOpeningTime makes the JSONObject
        // constructor throw, the catch absorbs it, and false is returned.
        m_bOpenToday =  false;
        try {
            JSONObject object = new JSONObject(m_sOpeningTime);
            JSONArray shopArray = object.optJSONArray("shop");
            // A missing or empty "shop" array leaves the result closed.
            if(shopArray!=null && shopArray.length()>0){
                //因为calendar的2~7刚好是1~6，当1时为周日被认为是7
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Worked values: Monday (2+5)%7+1 = 1, Saturday (7+5)%7+1 = 6, Sunday (1+5)%7+1 =
                // 7.
                int day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
                // Index 0 is Monday; optJSONObject returns null when the array is too short for
                // today's index or the entry is not an object, which leaves the result closed.
                JSONObject dayObject = shopArray.optJSONObject(day - 1);
                if(dayObject!=null){
                    JSONArray timeArray = dayObject.optJSONArray("time");
                    // Any non-empty "time" array counts as open; the times are not compared with
                    // the current hour.
                    if(timeArray!=null && timeArray.length()>0){
                        m_bOpenToday =  true;
                    }
                }
            }
        } catch (JSONException e) {
            // Parse errors are only printed; the method still returns the closed default.
            e.printStackTrace();
        }
        return m_bOpenToday;
    }

    /**
     * Folds the 64-bit item id into 32 bits the way Long.hashCode does, so beans that are equal by
     * m_lItemId share a hash.
     */
    @Override
    public int hashCode() {
        return (int) (m_lItemId ^ (m_lItemId >>> 32));
    }

    /**
     * Private unlike the other fields and null until set, so it is reached only through its
     * accessors.
     */
    private String onLineUri;

    public String getOnLineUri() {
        return onLineUri;
    }

    public void setOnLineUri(String onLineUri) {
        this.onLineUri = onLineUri;
    }

    public boolean isViatorPriceLoad = false;
}
