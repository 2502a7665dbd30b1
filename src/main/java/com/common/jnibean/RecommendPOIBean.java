/*
 * Mutable, serializable record for one recommended point of interest, filled field by field and
 * read through public fields or getters. Besides plain accessors, it derives a summary that falls
 * back to raw bytes, a booking id taken from hotelId or parsed from m_sBookingId, a hotel price
 * parsed from hotelSummary's low rate, and display prices converted into the shared
 * CommonApplication.currentCurrency. Hotel-type recommendations, as judged by
 * POITYPE.IsRecom_HOTEL on m_poiRecommendedType, take prices from hotelSummary; every other type
 * uses m_nPrice with m_nUnit. isOpenToday parses m_sOpeningTime once and caches the answer in
 * m_bOpenToday under bGetOpenStatus, so both must be reset when the opening time changes. Equality
 * and hashing rest on m_lItemId alone.
 */
package com.common.jnibean;

import android.text.TextUtils;

import com.common.CommonApplication;
import com.common.beans.hotelbean.HotelSummary;
import com.common.utils.POITYPE;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.CommonUnitConvert;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据类
 */
public class RecommendPOIBean implements Serializable {

    public String m_strTitle = "";
    public String m_strSummary = "";
    /**
     * Raw summary bytes, read by getM_strSummary only when m_strSummary is null or empty, and
     * decoded with the platform default charset.
     */
    public byte[] m_byteSummary = null;
    /**
     * Price for non-hotel types, converted together with m_nUnit through
     * CommonTools.getPriceByUnit; a converted result of 0 or less makes the price getters return
     * empty text or 0.
     */
    public int m_nPrice = 0;
    /** -1 为有唯一币值,0以上为多币值类型,当m_nPrice为0则显示free **/
    public int m_nUnit = -1;
    /** -1 为无图id,0以上为模板id **/
    public int m_nPicId = 0;
    /** -1 为无图id,0以上为图片id **/
    public long m_lPicId = 0;
    /** //x **/
    public float m_fPtX = 0;
    /** //y **/
    public float m_fPtY = 0;
    /** //唯一标示符 **/
    public long m_lItemId = 0;
    /** // 0普通poi, 1, for more **/
    public int m_poiType = 0;
    /** //原始poitype **/
    public int m_OrigPoitype = 0;
    // TODO enum POI_SPONSOR_TYPE
    /** //赞助 poitype 0普通 1外链 2网站 3澳门 4 导购**/
    public int m_poiSponsorType = 0;
    // TODO enum POIRECOMMENDED
    /** //推荐 poitype 0普通 1金 2银 3铜 4车,5健身，6饮食 7娱乐 8住宿 9酒店 **/
    public int m_poiRecommendedType = 0;
    /** //品牌项型: 若为连锁品牌，返回品牌类型0为其它 **/
    public int m_brandtype = 0;
    public int m_nCoupon = 100;
    public int m_nPhotoNum = 0;
    public float m_fRank = 5;
    public int m_nPackageId = 0;
    public String m_sZipFullPath = "";
    public int m_nLikeNumber = 0;
    public int m_nReadNumber = 0;
    public int m_nReviewNumber = 0;
    public long m_lDateTime = 0;
    public int m_nStarCuisine = 0;
    public boolean m_bHasStarCuisine = false;
    public boolean isHaveOnlieInfo = true;

    /**
     * GetExpediaBookingId reads this as one leading character, then the id, then a ";E" marker.
     * For example, "H123;E9" yields "123".
     */
    public String m_sBookingId = "";
    public String m_sOnlineRelativePath = "";
    public String m_sStaticName = "";
    public int m_nStaticLat = 0;
    public int m_nStaticLng = 0;
    public String m_strAddress = "";
    /**
     * JSON text for isOpenToday, which expects an object whose "shop" array holds one entry per
     * weekday starting Monday, each with a "time" array.
     */
    public String m_sOpeningTime = "";
    /**
     * Cached result of isOpenToday, meaningful only once bGetOpenStatus is true.
     */
    public boolean m_bOpenToday;
    /**
     * isOpenToday sets this before parsing, so later calls return the cached m_bOpenToday even
     * after a parse failure; clear it to force a new evaluation after changing m_sOpeningTime.
     */
    public boolean bGetOpenStatus;
    public boolean bGetAttractionPrice;
    public boolean isOnlineInfo = false;// 本地关键字搜索使用
    public String onLinePoiDistance = "";// 本地关键字搜索使用
    public String distanceStr;
    public int searchResult = 0;// 本地关键字搜索包含高级查询数据是否返回

    /**
     * Source for getExpediaPrice; its low rate is the price used for hotel-type recommendations.
     */
    public HotelSummary hotelSummary;
    public boolean m_bHasExpediaPrice;
    /**
     * Held apart from getExpediaPrice, which reads hotelSummary rather than this field.
     */
    public float m_fExpediaPrice;
    public boolean bNoVacancy;

    private String onLineUri;

    public String poiSequence;
    public String travelBookPoiIds;
    public String travelBookSubIds;
    public int viewType;

    public int viatorCoupon;
    public float viatorPrice;
    public float viatorUnit;
    public boolean isViatorPriceLoad = false;


    public String getDistanceStr() {
        return distanceStr;
    }

    public void setDistanceStr(String distanceStr) {
        this.distanceStr = distanceStr;
    }

    /**
     * Prefers the string summary; when that is null or empty it decodes m_byteSummary, and it
     * returns "" when neither is present, so the result is never null.
     */
    public String getM_strSummary() {
        if (!TextUtils.isEmpty(m_strSummary)) {
            return m_strSummary;
        } else if (m_byteSummary == null) {
            return "";
        } else {
            return new String(m_byteSummary);
        }
    }

    public void setM_strSummary(String m_strSummary) {
        this.m_strSummary = m_strSummary;
    }

    public int getM_nPrice() {
        return m_nPrice;
    }

    public void setM_nPrice(int m_nPrice) {
        this.m_nPrice = m_nPrice;
    }

    public int getM_nUnit() {
        return m_nUnit;
    }

    public void setM_nUnit(int m_nUnit) {
        this.m_nUnit = m_nUnit;
    }

    public int getM_nPicId() {
        return m_nPicId;
    }

    public void setM_nPicId(int m_nPicId) {
        this.m_nPicId = m_nPicId;
    }

    public long getM_lPicId() {
        return m_lPicId;
    }

    public void setM_lPicId(long m_lPicId) {
        this.m_lPicId = m_lPicId;
    }

    public float getM_fPtX() {
        return m_fPtX;
    }

    public void setM_fPtX(float m_fPtX) {
        this.m_fPtX = m_fPtX;
    }

    public float getM_fPtY() {
        return m_fPtY;
    }

    public void setM_fPtY(float m_fPtY) {
        this.m_fPtY = m_fPtY;
    }

    public long getM_lItemId() {
        return m_lItemId;
    }

    public void setM_lItemId(long m_lItemId) {
        this.m_lItemId = m_lItemId;
    }

    public int getM_poiType() {
        return m_poiType;
    }

    public void setM_poiType(int m_poiType) {
        this.m_poiType = m_poiType;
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

    public int getM_nCoupon() {
        return m_nCoupon;
    }

    public void setM_nCoupon(int m_nCoupon) {
        this.m_nCoupon = m_nCoupon;
    }

    public int getM_nPhotoNum() {
        return m_nPhotoNum;
    }

    public void setM_nPhotoNum(int m_nPhotoNum) {
        this.m_nPhotoNum = m_nPhotoNum;
    }

    public float getM_fRank() {
        return m_fRank;
    }

    public void setM_fRank(float m_fRank) {
        this.m_fRank = m_fRank;
    }

    public int getM_nPackageId() {
        return m_nPackageId;
    }

    public void setM_nPackageId(int m_nPackageId) {
        this.m_nPackageId = m_nPackageId;
    }

    public String getM_sZipFullPath() {
        return m_sZipFullPath;
    }

    public void setM_sZipFullPath(String m_sZipFullPath) {
        this.m_sZipFullPath = m_sZipFullPath;
    }

    public int getM_nLikeNumber() {
        return m_nLikeNumber;
    }

    public void setM_nLikeNumber(int m_nLikeNumber) {
        this.m_nLikeNumber = m_nLikeNumber;
    }

    public int getM_nReadNumber() {
        return m_nReadNumber;
    }

    public void setM_nReadNumber(int m_nReadNumber) {
        this.m_nReadNumber = m_nReadNumber;
    }

    public int getM_nReviewNumber() {
        return m_nReviewNumber;
    }

    public void setM_nReviewNumber(int m_nReviewNumber) {
        this.m_nReviewNumber = m_nReviewNumber;
    }

    public long getM_lDateTime() {
        return m_lDateTime;
    }

    public void setM_lDateTime(long m_lDateTime) {
        this.m_lDateTime = m_lDateTime;
    }

    public int getM_nStarCuisine() {
        return m_nStarCuisine;
    }

    public void setM_nStarCuisine(int m_nStarCuisine) {
        this.m_nStarCuisine = m_nStarCuisine;
    }

    public boolean isM_bHasStarCuisine() {
        return m_bHasStarCuisine;
    }

    public void setM_bHasStarCuisine(boolean m_bHasStarCuisine) {
        this.m_bHasStarCuisine = m_bHasStarCuisine;
    }

    public String getM_sBookingId() {
        return m_sBookingId;
    }

    public void setM_sBookingId(String m_sBookingId) {
        this.m_sBookingId = m_sBookingId;
    }

    public String getM_sOnlineRelativePath() {
        return m_sOnlineRelativePath;
    }

    public void setM_sOnlineRelativePath(String m_sOnlineRelativePath) {
        this.m_sOnlineRelativePath = m_sOnlineRelativePath;
    }

    public String getM_sStaticName() {
        return m_sStaticName;
    }

    public void setM_sStaticName(String m_sStaticName) {
        this.m_sStaticName = m_sStaticName;
    }

    public int getM_nStaticLat() {
        return m_nStaticLat;
    }

    public void setM_nStaticLat(int m_nStaticLat) {
        this.m_nStaticLat = m_nStaticLat;
    }

    public int getM_nStaticLng() {
        return m_nStaticLng;
    }

    public void setM_nStaticLng(int m_nStaticLng) {
        this.m_nStaticLng = m_nStaticLng;
    }

    public String getM_strAddress() {
        return m_strAddress;
    }

    public void setM_strAddress(String m_strAddress) {
        this.m_strAddress = m_strAddress;
    }

    public String getM_sOpeningTime() {
        return m_sOpeningTime;
    }

    public void setM_sOpeningTime(String m_sOpeningTime) {
        this.m_sOpeningTime = m_sOpeningTime;
    }

    public boolean isM_bOpenToday() {
        return m_bOpenToday;
    }

    public void setM_bOpenToday(boolean m_bOpenToday) {
        this.m_bOpenToday = m_bOpenToday;
    }

    public boolean isbGetOpenStatus() {
        return bGetOpenStatus;
    }

    public void setbGetOpenStatus(boolean bGetOpenStatus) {
        this.bGetOpenStatus = bGetOpenStatus;
    }

    public boolean isbGetAttractionPrice() {
        return bGetAttractionPrice;
    }

    public void setbGetAttractionPrice(boolean bGetAttractionPrice) {
        this.bGetAttractionPrice = bGetAttractionPrice;
    }

    public boolean isOnlineInfo() {
        return isOnlineInfo;
    }

    public void setOnlineInfo(boolean onlineInfo) {
        isOnlineInfo = onlineInfo;
    }

    public String getOnLinePoiDistance() {
        return onLinePoiDistance;
    }

    public void setOnLinePoiDistance(String onLinePoiDistance) {
        this.onLinePoiDistance = onLinePoiDistance;
    }

    public HotelSummary getHotelSummary() {
        return hotelSummary;
    }

    public void setHotelSummary(HotelSummary hotelSummary) {
        this.hotelSummary = hotelSummary;
    }

    public boolean isM_bHasExpediaPrice() {
        return m_bHasExpediaPrice;
    }

    public void setM_bHasExpediaPrice(boolean m_bHasExpediaPrice) {
        this.m_bHasExpediaPrice = m_bHasExpediaPrice;
    }

    public float getM_fExpediaPrice() {
        return m_fExpediaPrice;
    }

    public void setM_fExpediaPrice(float m_fExpediaPrice) {
        this.m_fExpediaPrice = m_fExpediaPrice;
    }

    public boolean isbNoVacancy() {
        return bNoVacancy;
    }

    public void setbNoVacancy(boolean bNoVacancy) {
        this.bNoVacancy = bNoVacancy;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(int searchResult) {
        this.searchResult = searchResult;
    }

    public String getM_strTitle() {
        return m_strTitle;
    }

    public void setM_strTitle(String m_strTitle) {
        this.m_strTitle = m_strTitle;
    }

    public String getOnLineUri() {
        return onLineUri;
    }

    public void setOnLineUri(String onLineUri) {
        this.onLineUri = onLineUri;
    }

    /**
     * Returns a positive hotelId as text; otherwise it parses m_sBookingId and returns "" when no
     * id can be cut out.
     */
    public String GetExpediaBookingId() {
        if (hotelId > 0) {
            return "" + hotelId;
        }
        // nSplit must be above 0: an absent marker (-1) or one at index 0 leaves no id. The
        // substring always drops the first character, and a marker at index 1 gives "".
        int nSplit = m_sBookingId.indexOf(";E");
        if (nSplit > 0) {
            return m_sBookingId.substring(1, nSplit);
        }
        return "";
    }

    /**
     * When positive, takes precedence over the id parsed from m_sBookingId in GetExpediaBookingId.
     */
    public long hotelId;

    /**
     * Parses hotelSummary's low rate as a float, returning 0 when there is no summary, no rate, or
     * text that is not a number, such as "abc".
     */
    public float getExpediaPrice() {
        if (hotelSummary != null && hotelSummary.getLowRate() != null) {
            try {
                return Float.parseFloat(hotelSummary.getLowRate());
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Chooses the price source by recommendation type. A positive price is formatted in
     * CommonApplication.currentCurrency; anything else gives an empty string.
     */
    public String GetIntPriceWithUnit() {
        if (POITYPE.IsRecom_HOTEL(m_poiRecommendedType)) {
            float price = getExpediaPrice();
            if (price > 0) {
                return CommonUnitConvert.getShowPriceWithUnit(price, CommonApplication.currentCurrency, false, true);
            } else {
                return "";
            }
        } else {
            float price = CommonTools.getPriceByUnit(m_nPrice, m_nUnit);
            if (price > 0) {
                return CommonUnitConvert.getShowPriceWithUnit(price, CommonApplication.currentCurrency, false, true);
            } else {
                return "";
            }
        }
    }

    /**
     * Uses the same source choice as GetIntPriceWithUnit, but the int cast truncates the converted
     * amount toward zero (12.9 becomes 12); a price that is not positive gives 0.
     */
    public int GetIntPrice() {
        if (POITYPE.IsRecom_HOTEL(m_poiRecommendedType)) {
            float price = getExpediaPrice();
            int iPrice = 0;
            if (price > 0) {
                iPrice = (int) CommonUnitConvert.getShowPrice(price, CommonApplication.currentCurrency);
            }
            return iPrice;
        } else {
            float price = CommonTools.getPriceByUnit(m_nPrice, m_nUnit);
            if (price > 0) {
                return (int) CommonUnitConvert.getShowPrice(price, CommonApplication.currentCurrency);
            }
            return 0;
        }
    }


    /**
     * Beans are equal exactly when they are the same class with the same m_lItemId; title, prices
     * and every other field are ignored, so hashed collections deduplicate by item id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecommendPOIBean that = (RecommendPOIBean) o;

        return !(m_lItemId != that.m_lItemId);

    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its high and low halves, which keeps it
     * consistent with equals. For example, id 0x100000002 gives 2 XOR 1 = 3.
     */
    @Override
    public int hashCode() {
        return (int) (m_lItemId ^ (m_lItemId >>> 32));
    }

    /**
     * Decides once whether today has any opening-time entry and caches the answer; "today" follows
     * the device's default time zone through Calendar.
     */
    public boolean isOpenToday() {
        if (bGetOpenStatus) {
            return m_bOpenToday;
        }
        // Because the flag is set before parsing, a missing or malformed m_sOpeningTime is also
        // cached as closed.
        bGetOpenStatus = true;
        if (TextUtils.isEmpty(m_sOpeningTime)) {
            m_bOpenToday = false;
        }

        // Starts from closed, and only a non-empty time list for today turns it true. An empty or
        // invalid string makes the JSONObject constructor throw, and the catch absorbs it.
        m_bOpenToday = false;
        try {
            String strOpenTime = m_sOpeningTime;
            JSONObject jsonObject = new JSONObject(strOpenTime);
            // optJSONArray gives null when "shop" is absent or not an array, which leaves the
            // result closed.
            JSONArray openArray = jsonObject.optJSONArray("shop");
            if (openArray != null && openArray.length() > 0) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                // Calendar numbers days from Sunday 1 to Saturday 7. The two decrements move
                // Monday to 0 and Friday (6) to 4, while Sunday reaches -1 before wrapping.
                int nDAY_OF_WEEK = c.get(Calendar.DAY_OF_WEEK);
                nDAY_OF_WEEK -= 1;
                nDAY_OF_WEEK -= 1;
                // Monday maps to index 0, Sunday wraps around to index 6
                nDAY_OF_WEEK = (nDAY_OF_WEEK + 7) % 7;
                // optJSONObject gives null for an index past the array's end, so a shop list
                // shorter than seven entries reads as closed on the missing days.
                JSONObject today = openArray.optJSONObject(nDAY_OF_WEEK);
                if (today != null) {
                    JSONArray todayArray = today.optJSONArray("time");
                    // Any non-empty time list counts as open for the whole day; the listed hours
                    // are never compared with the current clock time.
                    if (todayArray != null && todayArray.length() > 0) {
                        m_bOpenToday = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return m_bOpenToday;
    }

    public int getM_brandtype() {
        return m_brandtype;
    }

    public void setM_brandtype(int m_brandtype) {
        this.m_brandtype = m_brandtype;
    }

}
