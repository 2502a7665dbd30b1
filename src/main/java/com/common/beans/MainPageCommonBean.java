/*
 * Mutable public-field record for main-page list items: title and distance text, image URL, type
 * codes, hotel id and flags, and many POI fields (title, summary, price, picture ids, coordinates,
 * rank, counters, static-image data, address, online path, an optional HotelSummary). Callers read
 * and write the fields directly; accessors exist only for titleName, distanceStr, imgUrl, type and
 * subType.
 */
package com.common.beans;

import com.common.beans.hotelbean.HotelSummary;

public class MainPageCommonBean {

    /**
     * Both constants are static but not final, so any code can reassign them; IS_TRIP has no
     * initializer and starts at 0.
     */
    public static int IS_BOOKING = 1;
    public static int IS_TRIP;

    /**
     * titleName, distanceStr and imgUrl start as null, while the m_ string fields start as "", so
     * empty checks must handle both.
     */
    public String titleName; // 名字
    public String distanceStr; // 距离
    public String imgUrl;
    public int type;
    public int subType;
    public long hotelId;
    public boolean isOnLinePoiInfo;
    public boolean bNoVacancy;


    public String m_strTitle = ""; // poi名
    public String m_strSummary = ""; // poi 信息，详细内容
    public int m_nPrice = 0; // poi 门票价格
    public int m_nPicId = 0; // poi图片资源Id
    public long m_lPicId = 0;
    /**
     * POI的位置
     */
    public float m_fPtX = 0; // poi x坐标
    public float m_fPtY = 0; // poi y坐标
    public long m_lItemId = 0;
    public int m_poiType = 0;
    public int m_OrigPoitype = 0;
    /**
     * 标志poi赞助的等级
     */
    public int m_poiSponsorType = 0;
    /**
     * 标志poi推荐的等级
     */
    public int m_poiRecommendedType = 0;
    /**
     * 标志poi是否有优惠券
     */
    public int m_nCoupon = 100;
    /**
     * 标志poi photo num
     */
    public int m_nPhotoNum = 0;

    public float m_fRank = 0;

    public int m_nPackageId = 0;

    public String m_sZipFullPath = "";

    public int m_nLikeNumber = 0;
    public int m_nReadNumber = 0;
    public int m_nReviewNumber = 0;

    public long m_lDateTime = 0;

    public int m_nStarCuisine = 0;
    public boolean m_bHasStarCuisine = false;
    public String m_sBookingId = "";

    /**
     * 距离单位
     */
    public int m_nUnit = 0;

    /**
     * 静态库图片的名字
     */
    public String m_sStaticName = "";
    /**
     * 静态库图片经纬度
     */
    public int m_nStaticLat = 0;
    public int m_nStaticLng = 0;

    public String m_strAddress = "";
    public String m_sOnlineRelativePath = "";
    /**
     * hotelSummary stays null unless assigned; this flag is not tied to it here.
     */
    public boolean isHaveOnlineHotel = false;
    public boolean m_bHasExpediaPrice;
    public float m_fExpediaPrice;
    public HotelSummary hotelSummary;

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDistanceStr() {
        return distanceStr;
    }

    public void setDistanceStr(String distanceStr) {
        this.distanceStr = distanceStr;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
