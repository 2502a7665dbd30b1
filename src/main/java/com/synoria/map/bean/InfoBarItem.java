/*
 * Carries the data behind one map info-bar entry: a place or item with map coordinates, ids,
 * display text, counters, group and trip references, hotel and price details, and UI flags. Every
 * field is public and mutable, so callers fill in and read the fields directly. equals chooses its
 * key from this item's own fields. It first tries an online-info match on the poi id or result
 * text, then compares one type-specific id, the coordinates, or the poi id and type. Because equal
 * items can hold different ids and slightly different coordinates, hashCode is a constant.
 */
package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import android.text.TextUtils;

import com.common.beans.hotelbean.HotelSummary;
import com.synoria.chat.bean.ExperienceInfo;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.utils.Constant;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Every non-static field is part of the serialized form, including the nested lists and beans, so
 * serializing fails if any non-null field holds an object of a non-serializable type.
 */
public class InfoBarItem implements Serializable {

    public InfoBarItem() {
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String m_strResultText = null;//poiname
    /**
     * Map x and y. For types 801 and 802, and whenever the other item has a static name, equals
     * counts two items as the same point when both axes differ by less than 1e-8.
     */
    public double m_fx = 0; //map coordinates
    public double m_fy = 0;
    /**
     * Selects the equals branch; it is compared as a key only in the final fallback, together with
     * m_nPoiId.
     */
    public int m_OrigPoitype = 0;
    public String nickName;
    public int m_poiSponsorType = 0;
    public int m_poiRecommendedType = 0;


    /**
     * Starts as an empty string, so GetExpediaBookingId can call indexOf on a freshly built item.
     */
    public String m_sBookingId = "";
    /**
     * When this is 0, the online-info match in equals compares m_strResultText instead.
     */
    public long m_nPoiId = 0;//poi id
    public String remark = "";
    public String typeNameRemark = "";


    public String m_strSimpleName = "";//simple poi name
    public long m_nSmallPicId = 0;
    public int m_nPackageId = 0;
    public String m_iconName = "";
    public int m_nLikeNum = 0;//点赞数
    public int m_nDisLikeNum = 0;
    public int m_nReadNum = 0;

    public boolean isFromShop;
    public String shopActionStr;


    public FilterConditionBean filterBean;//筛选条件
    public int m_nTripId = 0;//玩图行程
    /**
     * Compared by equals for type 901 items; the int m_nTripId above is not used there.
     */
    public long m_lTripId = 0;
    public float showPrice;//金额
    public int showUnit;//单位
    public long snapShotId;//快照id


    public int m_brandtype = 0;
    public int m_eItemCategory;
    public boolean m_bContainHouseNumber = false;
    public boolean m_bPureDigitHouseBlock = false;
    public int nAdminLevel;
    public int nAdminId;

    /**
     * Compared together with m_nPoiId for type 174 items.
     */
    public long m_lOnlinePoiId = 0;
    public boolean isBoobuz = false;//盒子
    public boolean isMineBoobuz = false;
    /**
     * Compared by equals for type 171 items.
     */
    public long m_lBoobuzUserId = 0;

    public long next_poiId = 0;
    public int next_poiType = 0;

    public List<InfoBarItem> infoBarItemList;
    public List<ExperienceInfo> experienceInfos;//添加行程的poi行程信息
    public ExperienceInfo experienceInfo;

    /**
     * Compared by equals for type 900 items.
     */
    public int m_nFootprintPos;


    public long m_lDateTime;//时间
    public String m_sZipFullPath = "";
    public boolean m_bOpen = false;//品客展开和收缩
    public String address;
    public String localAddress;

    public long roomId;//群Id
    public String roomJid;
    public String roomName;
    /**
     * Compared by equals for types 903 and 904.
     */
    public long experienceId;//行程id
    public boolean m_bHasOnlineInfo = false;

    public String m_sContent;
    public boolean bProduct = false;//在线poi是否是产品
    public long productId;
    public boolean showPosition = true;//boobuz头部控制 是否显示人和时间位置
    public boolean experienceDeleted = false;
    public boolean isClickNotification = false;//点击通知
    public boolean isClickJump2Boobuz = true;//点击消息跳到盒子
    public String userString;
    public boolean m_bHasGeneInfo = false;
    public boolean m_bAutoLike = false;
    public boolean isCacheSnapShot = false;


    public long m_nStaticLat;
    public long m_nStaticLng;

    /**
     * When the other item's m_sStaticName is non-empty, equals requires the names to match as well
     * as the coordinates.
     */
    public String m_sStaticName;


    public String userAvatar = "";
    public String poiAddress;


    public String photoString = "";
    public List<PhotoInfo> momentAttachments;
    public int momentType;
    public boolean hasLoad;
    public boolean hasPicture;

    public boolean isSharePoi = false;

    public boolean m_bBoobuzMale = true;
    public int m_nBoobuzProfileType = 0;

    public boolean isShowPrice;


    public boolean bAlwaysShowPosition = false;



    public String notificationMsgType;



    //Recommended Poi
    public boolean isShowRecommendedPoi = false;

    public boolean isClickMapPOI = false;
    public String poiDistance;
    public boolean isLandmarkRotation = false;

    public boolean isLandMark = false;

    public boolean isViatorPoi = false;
    public boolean isShowHoverBtn = false;
    public int hoverType = 0;
    public String onLineHotelUrl="";


    public long hotelId;
    public HotelSummary hotelSummary;
    public String tripSummary;
    public int m_nStarCusine;
    public int coupon;
    public float m_fRank;
    public int m_nReviewNum;
    public String poiSequence;
    public int buzSelectTab = 0;//盒子界面打开行程时选中的tab

    public boolean isFavoriteOrHistory;

    public boolean isHaveOnlineData = true;
    public String travelBookPoiIds;
    public String travelBookSubIds;
    /**
     * Starts as an empty list, so callers can add routes without creating the list first.
     */
    public List<PublicRouteBean> publicRouteBeanList = new LinkedList<>();
    public long provinceId;



    /**
     * other's m_OrigPoitype is checked only in the final fallback. For example, with
     * isLoadOnLineInfo false, an item of type 171 with m_lBoobuzUserId 5 equals any item whose
     * m_lBoobuzUserId is 5, whatever that item's type.
     */
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (obj == null){
            return false;
        }
        if (!(obj instanceof InfoBarItem)){
            return false;
        }

        InfoBarItem other = (InfoBarItem) obj;
        // online info: a match short-circuits, otherwise fall through to the type checks
        if (isLoadOnLineInfo) {
            if (m_nPoiId != 0) {
                if (m_nPoiId == other.m_nPoiId) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(m_strResultText) && m_strResultText.equals(other.m_strResultText)) {
                return true;
            }
        }

        if (m_OrigPoitype == 904) {
            return experienceId == other.experienceId;
        }

        if (m_OrigPoitype == 900) {
            return m_nFootprintPos == other.m_nFootprintPos;
        } else if (m_OrigPoitype == 171) {
            return m_lBoobuzUserId == other.m_lBoobuzUserId;
        } else if (m_OrigPoitype == 174) {
            return other.m_nPoiId == this.m_nPoiId
                    && other.m_lOnlinePoiId == this.m_lOnlinePoiId;
        } else if (m_OrigPoitype == 903 || m_OrigPoitype == 904) {
            return other.experienceId == this.experienceId;
        } else if (m_OrigPoitype == 901) {
            return other.m_lTripId == this.m_lTripId;
        } else if (m_OrigPoitype == 801 || m_OrigPoitype == 802) {
            // Example: x values 10.000000001 and 10.000000009 differ by 8e-9 and count as equal,
            // while a difference of 1e-7 does not; both axes must pass.
            return Math.abs(other.m_fx - this
                    .m_fx) < 0.00000001
                    && Math.abs(other.m_fy - this.m_fy) < 0.00000001;
        } else if (!TextUtils.isEmpty(other.m_sStaticName)) {
            return Math.abs(other.m_fx - this.m_fx) < 0.00000001
                    && Math.abs(other.m_fy - this.m_fy) < 0.00000001
                    && other.m_sStaticName.equals(this.m_sStaticName);
        }
        // Fallback for every remaining case: both the poi id and the type must match.
        return other.m_nPoiId == this.m_nPoiId
                && other.m_OrigPoitype == this.m_OrigPoitype;
    }

    /**
     * equals() matches on type-specific keys, across types and within a coordinate tolerance, so
     * every item shares one hash value to keep equal items in the same bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * The type test runs first, so the booking string is parsed only when Constant.IsRecom_HOTEL
     * accepts m_poiRecommendedType. The result is true only if that parse also gives a non-empty
     * id.
     */
    public boolean IsExpediaPOI(){
        return Constant.IsRecom_HOTEL(m_poiRecommendedType)
                && !TextUtils.isEmpty(GetExpediaBookingId());
    }

    /**
     * Returns the flag exactly as callers set it; nothing in this class derives it.
     */
    public boolean IsViatorPOI(){
        return isViatorPoi;
    }


    /**
     * Returns the text between the first character and the first ";E". For "A42;E7", indexOf gives
     * 3 and substring(1, 3) gives "42". The first character is always dropped, so "4;E" gives "".
     * A missing marker (-1) or a marker at position 0 also gives "".
     */
    public String GetExpediaBookingId()
    {
        int nPos=m_sBookingId.indexOf(";E");
        String bookingId = "";
        if (nPos > 0){
            bookingId = m_sBookingId.substring(1, nPos);
        }

        return bookingId;
    }

    @Override
    public String toString() {
        // Prints most fields for logging. isFromShop, shopActionStr, nAdminLevel, localAddress,
        // hasLoad and hasPicture are left out, and nested lists and beans print through their own
        // toString.
        return "InfoBarItem{" +
                "m_strResultText='" + m_strResultText + '\'' +
                ", m_fx=" + m_fx +
                ", m_fy=" + m_fy +
                ", m_OrigPoitype=" + m_OrigPoitype +
                ", m_poiSponsorType=" + m_poiSponsorType +
                ", m_poiRecommendedType=" + m_poiRecommendedType +
                ", m_sBookingId='" + m_sBookingId + '\'' +
                ", m_nPoiId=" + m_nPoiId +
                ", remark='" + remark + '\'' +
                ", typeNameRemark='" + typeNameRemark + '\'' +
                ", m_strSimpleName='" + m_strSimpleName + '\'' +
                ", m_nSmallPicId=" + m_nSmallPicId +
                ", m_nPackageId=" + m_nPackageId +
                ", m_iconName='" + m_iconName + '\'' +
                ", m_nLikeNum=" + m_nLikeNum +
                ", m_nDisLikeNum=" + m_nDisLikeNum +
                ", m_nReadNum=" + m_nReadNum +
                ", filterBean=" + filterBean +
                ", m_nTripId=" + m_nTripId +
                ", m_lTripId=" + m_lTripId +
                ", m_brandtype=" + m_brandtype +
                ", m_eItemCategory=" + m_eItemCategory +
                ", m_bContainHouseNumber=" + m_bContainHouseNumber +
                ", m_bPureDigitHouseBlock=" + m_bPureDigitHouseBlock +
                ", m_lOnlinePoiId=" + m_lOnlinePoiId +
                ", isBoobuz=" + isBoobuz +
                ", isMineBoobuz=" + isMineBoobuz +
                ", m_lBoobuzUserId=" + m_lBoobuzUserId +
                ", next_poiId=" + next_poiId +
                ", next_poiType=" + next_poiType +
                ", experienceInfos=" + experienceInfos +
                ", experienceInfo=" + experienceInfo +
                ", m_nFootprintPos=" + m_nFootprintPos +
                ", m_lDateTime=" + m_lDateTime +
                ", m_sZipFullPath='" + m_sZipFullPath + '\'' +
                ", m_bOpen=" + m_bOpen +
                ", address='" + address + '\'' +
                ", experienceId=" + experienceId +
                ", m_bHasOnlineInfo=" + m_bHasOnlineInfo +
                ", m_sContent='" + m_sContent + '\'' +
                ", bProduct=" + bProduct +
                ", productId=" + productId +
                ", showPosition=" + showPosition +
                ", experienceDeleted=" + experienceDeleted +
                ", isClickNotification=" + isClickNotification +
                ", isClickJump2Boobuz=" + isClickJump2Boobuz +
                ", userString='" + userString + '\'' +
                ", m_bHasGeneInfo=" + m_bHasGeneInfo +
                ", m_bAutoLike=" + m_bAutoLike +
                ", isCacheSnapShot=" + isCacheSnapShot +
                ", m_nStaticLat=" + m_nStaticLat +
                ", m_nStaticLng=" + m_nStaticLng +
                ", m_sStaticName='" + m_sStaticName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", poiAddress='" + poiAddress + '\'' +
                ", photoString='" + photoString + '\'' +
                ", snapShotId=" + snapShotId +
                ", isSharePoi=" + isSharePoi +
                ", m_bBoobuzMale=" + m_bBoobuzMale +
                ", m_nBoobuzProfileType=" + m_nBoobuzProfileType +
                ", momentType=" + momentType +
                ", momentAttachments=" + momentAttachments +
                ", isShowPrice=" + isShowPrice +
                ", showPrice=" + showPrice +
                ", showUnit=" + showUnit +
                ", notificationMsgType='" + notificationMsgType + '\'' +
                ", bAlwaysShowPosition=" + bAlwaysShowPosition +
                ", isShowRecommendedPoi=" + isShowRecommendedPoi +
                ", isClickMapPOI=" + isClickMapPOI +
                ", poiDistance='" + poiDistance + '\'' +
                ", isLandmarkRotation=" + isLandmarkRotation +
                ", isLandMark=" + isLandMark +
                ", isViatorPoi=" + isViatorPoi +
                ", isShowHoverBtn=" + isShowHoverBtn +
                ", hoverType=" + hoverType +
                ", onLineHotelUrl='" + onLineHotelUrl + '\'' +
                ", roomId=" + roomId +
                ", roomJid='" + roomJid + '\'' +
                ", roomName='" + roomName + '\'' +
                ", isLoadOnLineInfo=" + isLoadOnLineInfo +
                ", m_sOnlineRelativePath='" + m_sOnlineRelativePath + '\'' +
                ", isExpedia=" + isExpedia +
                ", hotelId=" + hotelId +
                ", tripSummary='" + tripSummary + '\'' +
                ", m_nStarCusine=" + m_nStarCusine +
                ", m_fRank=" + m_fRank +
                ", m_nReviewNum=" + m_nReviewNum +
                ", poiSequence='" + poiSequence + '\'' +
                ", buzSelectTab=" + buzSelectTab +
                ", isFavoriteOrHistory=" + isFavoriteOrHistory +
                ", isHaveOnlineData=" + isHaveOnlineData +
                ", hotelSummary=" + hotelSummary +
                ", coupon=" + coupon +
                ", travelBookPoiIds='" + travelBookPoiIds + '\'' +
                ", travelBookSubIds='" + travelBookSubIds + '\'' +
                ", publicRouteBeanList=" + publicRouteBeanList +
                ", provinceId=" + provinceId +
                ", nAdminId=" + nAdminId +
                ", infoBarItemList=" + infoBarItemList +
                '}';
    }

    /**
     * Turns on the poi-id or result-text match at the top of equals. It is declared here but read
     * in equals and printed by toString.
     */
    public boolean isLoadOnLineInfo;
    public String m_sOnlineRelativePath="";
    public boolean isExpedia = false;

}
