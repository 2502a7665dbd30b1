/*
 * Holds the detail data for one point of interest as a Serializable set of public fields: identity
 * and type codes, coordinates, contact details, photo ids and paths, rating totals, arrays of
 * nested booking, recommendation and nearby-place beans, and user fields. The constructor puts
 * each field it touches into a known empty state. Callers then fill fields directly and read them
 * back through the getters. Those getters decode the byte-array text on demand. Two booking checks
 * classify the entry from its recommended type, original type and booking id, and toString prints
 * a one-line dump for logging.
 */
package com.synoria.bean;

import android.text.TextUtils;

import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.Constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements Serializable, so every non-transient field here must hold serializable objects at run
 * time, or writing an instance throws NotSerializableException. This covers the nested bean
 * arrays, the trip and travel-book beans and the photo list.
 */
public class POIDetailInfoBean implements Serializable
{
    public boolean m_bOnlinePOI;                //true-在线poi，false-本地poi

    public long m_lServerPoiId;
    public String m_sStaticName ;
    public int m_nStaticLat;
    public int m_nStaticLng;
    public int m_nPoiType;
    public int m_nOrigPoiType;
    public int m_nAdminId;
    public int m_nAdminLevel;
    public  int m_poiSponsorType;
    public int m_poiRecommendedType;
    public int m_brandType;

    public String m_telephone;
    public boolean m_bShowTelOnTop;			//电话在列表中第一个显示。
    public String m_strAddress;
    public boolean m_bShowLatLng;
    public double m_Longitude;
    public double m_Latitude;
    public int m_nLikeNum;
    public int m_nReadNum;
    public int m_nTalkNum ;
    public int m_nSmallPicId;
    public int m_nPicId;
    public int m_nPackageId;
    public String	m_sZipFullPath;
    public String m_sOnlineRelativePath;
    /**
     * Local photos are described by id and path arrays and online ones by path strings. All three
     * stay null until filled, so readers must null-check before indexing.
     */
    public long[] m_lLocalPhotoIds;
    public String[] m_slocalPhotoPath;
    public String[]	m_sOnlinePhotoPaths;
    public String m_strDescription ;
    /**
     * getDescription reads only this array, not m_strDescription. Setting only the string
     * therefore leaves getDescription returning an empty string.
     */
    public byte[] m_byteDescription ;
    public int m_nStarCusine;
    public String m_strSummary;
    /**
     * getSummary reads only this array; m_strSummary starts as an empty string and is not
     * consulted by that getter.
     */
    public byte[] m_byteSummary;

    public POIDetailBookInfoBean[]	m_bookinfoBeans;
    public POIDetailBookInfoBean[] m_nextbookinfoBeans;

    public RecommendationBean[] m_recommendationBeans;
    public int m_nTopFuzzyPhotoType;		//photo type, CULTURAL 1, FOOD 2, PERSON 3, NATURAL 4
    public int m_nPoiCategory;      //POI大类型
    public String m_strUser;
    public long m_nUserId;
    public long m_nUserPhotoPicId;
    public String m_sUserPhotoZipFullPath;
    public long m_lDateTime;
    public String m_strCity;
    public int m_nRecommendedType;
    public String m_strEmail;
    public String m_strWebsite;
    public boolean m_bHasPoiRank;
    public float m_fRank;
    public int m_nReviewNum;
    public int m_nRank1Total;
    public int m_nRank2Total;
    public int m_nRank3Total;
    public int m_nRank4Total;
    public int m_nRank5Total;
    public boolean m_bHasTourContent;

    public NewTravelBookBean travelBookBean;
    public NewTripBean recommenedTripBean;

    public TicketBean[]	m_attractionBeans;
    public TicketBean[]	m_playBeans;      //娱乐
    public RestaurantBean[]	m_reataurantBeans;
    public ShoppingBean[] m_shoppingBeans;
    public HotelBean[] m_hotelBeans;
    public PlaceNearbyBean[] m_placeNearbyBeans;
    public PlaceNearbyBean[] m_partnerNearbyBeans;
    public PlaceNearbyBean[] m_placepartnerNearbyBeans;
    public String m_snapTitle;
    public int[] m_photoIDs;
    public String[] m_photoUrls;
    public String[] m_photoThumbUrls;
    public NewTripBean m_tripBean;

    //下面两个为方便状态转为写，读用
    public   boolean m_bLocalInfo;
    /**
     * Created empty by the constructor rather than left null, so callers can add to it without a
     * null check.
     */
    public List<PhotoInfo> m_onlineInfoPhoto;


    public long m_lBoobuzUserId;
    public int m_nBoobuzHatType;
    public int m_nBoobuzMilesValue;
    public boolean m_bBoobuzMale ;
    public int m_nBoobuzProfileType;

    public boolean m_bBoobuzFollowed;        //true-已关注，false-未关注

    public String sImageUrl;
	/**
	 * Decoded to text by getNickname; null until set.
	 */
	public byte[] byteNickName;
	
	public String m_sBookingId;
	public String hotelId;

    /**
     * Selects the branch in GetExpediaBookingId: true returns m_sBookingId as stored, false parses
     * it.
     */
    public boolean isOnLineInfo;
    public String m_sOpeningTime;//营业时间
    public int m_nCityId;
    /**
     * Not read by IsExpediaPOI, which works out its answer from the recommended type and the
     * booking id instead.
     */
    public boolean isExpedia;
    public double m_fx;
    public double m_fy;

    /**
     * Like m_nCityId, m_fx and m_fy above, the fields from here to onlinePicId are not assigned in
     * the constructor, so they start at 0 or null. Unlike most strings in this class, the name and
     * address variants can therefore be null.
     */
    public int favoriteType;
    public String name;
    public String nameZH;
    public String nameEN;
    public String nameLOCAL;
    public String addressName;
    public String addressNameZH;
    public String addressNameEN;
    public String addressNameLOCAL;

    public long onlinePicId;
    public String additionInfo;


    /**
     * Gives most text fields an empty string. It leaves m_telephone, m_strAddress,
     * m_strDescription, every array and the nested trip and travel-book beans null, so code
     * reading those must handle null. The display flags m_bShowTelOnTop and m_bShowLatLng start
     * true.
     */
    public POIDetailInfoBean()
    {
        m_bOnlinePOI= false;
        m_lServerPoiId = 0;
        m_sStaticName = "";
        m_nStaticLat = 0;
        m_nStaticLng = 0;
        m_nPoiType = 0;
        m_nOrigPoiType = 0;
        m_nAdminId = 0;
        m_nAdminLevel = 0;
        m_poiSponsorType = 0;
        m_poiRecommendedType = 0;
        m_brandType = 0;
        m_telephone = null ;
        m_bShowTelOnTop=true			;//电话在列表中第一个显示。
        m_strAddress = null;
        m_bShowLatLng = true;
        m_Longitude = 0;
        m_Latitude =0;
        m_nLikeNum = 0;
        m_nReadNum = 0;
        m_nTalkNum = 0;
        m_nSmallPicId = 0;
        m_nPicId =0;
        m_nPackageId = 0;
        m_sZipFullPath = "";
        m_sOnlineRelativePath = "";
        m_lLocalPhotoIds = null;
        m_slocalPhotoPath = null;
        m_sOnlinePhotoPaths = null;
        m_strDescription = null;
        m_byteDescription = null;
        m_nStarCusine = 0;
        m_strSummary = "";
        m_byteSummary = null;
        m_bookinfoBeans =null;
        m_nextbookinfoBeans = null;
        m_recommendationBeans= null;
        m_nTopFuzzyPhotoType = 0;		//photo type, CULTURAL 1, FOOD 2, PERSON 3, NATURAL 4
        m_nPoiCategory = 0	;
        m_strUser = "";
        m_nUserId = 0;
        m_nUserPhotoPicId =0;
        m_sUserPhotoZipFullPath="";
        m_lDateTime = 0;
        m_strCity = "";
        m_nRecommendedType = 0;
        m_strEmail = "";
        m_strWebsite = "";
        m_bHasPoiRank = false;
        m_fRank = 0;
        m_nReviewNum = 0;
        m_nRank1Total = 0;
        m_nRank2Total = 0;
        m_nRank3Total = 0;
        m_nRank4Total = 0;
        m_nRank5Total = 0;
        m_bHasTourContent = false;

        travelBookBean = null;
        recommenedTripBean = null;

        m_attractionBeans = null;
        m_playBeans = null;
        m_reataurantBeans =null;
        m_shoppingBeans = null;
        m_hotelBeans = null;
        m_placeNearbyBeans = null;
        m_partnerNearbyBeans = null;
        m_placepartnerNearbyBeans = null;
        m_snapTitle = "";
        m_photoIDs = null;
        m_photoUrls = null;
        m_photoThumbUrls = null;
        m_tripBean = null;

        // New instances start with m_bLocalInfo true and isOnLineInfo false. GetExpediaBookingId
        // therefore takes its parsing branch until isOnLineInfo is set.
        m_bLocalInfo = true;
        m_onlineInfoPhoto = new ArrayList<PhotoInfo>();
        m_lBoobuzUserId = 0;
        m_nBoobuzHatType = 0;            //没有帽子
        m_nBoobuzMilesValue = 0;
        m_bBoobuzMale = true;
        m_nBoobuzProfileType = 0;
        m_bBoobuzFollowed = false;
        sImageUrl = "";
        byteNickName = null;
        m_sBookingId = "";
        hotelId = "";
        isOnLineInfo = false;
        m_sOpeningTime = "";
        isExpedia = false;
        additionInfo = "";
    }

    /**
     * Decodes with the platform default charset through new String(byte[]). Both a null array and
     * an empty array give an empty string.
     */
    public String getDescription()
    {
        if (m_byteDescription == null)
            return "";
        else
            return new String(m_byteDescription);
    }

    /**
     * Same decoding rule as getDescription, applied to m_byteSummary.
     */
    public String getSummary()
    {
        if (m_byteSummary == null)
            return "";
        else
            return new String(m_byteSummary);
    }

    /**
     * Same decoding rule as getDescription, applied to byteNickName.
     */
    public String getNickname()
    {
        if(byteNickName == null)
        {
            return "";
        }
        else
        {
            return new String(byteNickName);
        }
    }

    /**
     * When isOnLineInfo is true the stored id is returned unchanged. Otherwise the text between
     * the first character and the first ";E" marker is returned: "#4711;E9" gives nPos 5 and
     * substring(1, 5) = "4711". This branch calls indexOf on m_sBookingId, so it needs a non-null
     * id; the constructor's empty string meets that.
     */
    public String GetExpediaBookingId()
    {
        if(isOnLineInfo)
            return m_sBookingId;

        int nPos = m_sBookingId.indexOf(";E");
        // nPos > 0 rejects both the not-found value -1 and a marker at index 0, where substring(1,
        // 0) would throw. Both cases fall through to an empty string.
        if(nPos>0)
        {
            return m_sBookingId.substring(1, nPos);
        }
        return "";
    }

    /**
     * True only when Constant.IsRecom_HOTEL accepts m_poiRecommendedType and m_sBookingId is
     * neither null nor empty. TextUtils.isEmpty treats null and "" alike.
     */
    public boolean IsExpediaPOI()
    {
        boolean bExpedia;
        if(Constant.IsRecom_HOTEL(m_poiRecommendedType) && !TextUtils.isEmpty(m_sBookingId))
            bExpedia = true;
        else
            bExpedia = false;

        return bExpedia;
    }

    /**
     * Uses the same booking-id requirement as IsExpediaPOI. The type test passes either for an
     * attraction recommended type or when m_nOrigPoiType equals 901, whatever the recommended type
     * is.
     */
    public boolean IsViatorPOI()
    {
        boolean bViator;

        if( (Constant.IsRecom_ATTRACTION(m_poiRecommendedType) || 901 == m_nOrigPoiType)
                && !TextUtils.isEmpty(m_sBookingId))
            bViator = true;
        else
            bViator = false;
        return bViator;
    }

    /**
     * Arrays are printed with Arrays.toString, so byte arrays appear as number lists rather than
     * decoded text, and null arrays print as null. Nested beans print through their own toString.
     */
    @Override public String toString() {
        return "POIDetailInfoBean{" + "m_bOnlinePOI=" + m_bOnlinePOI + ", m_lServerPoiId=" + m_lServerPoiId
                + ", m_sStaticName=" + "\'" + m_sStaticName + '\'' + ", m_nStaticLat=" + m_nStaticLat + ", m_nStaticLng="
                + m_nStaticLng + ", m_nPoiType=" + m_nPoiType + ", m_nOrigPoiType=" + m_nOrigPoiType
                + ", m_poiSponsorType=" + m_poiSponsorType + ", m_poiRecommendedType=" + m_poiRecommendedType
                + ", m_brandType=" + m_brandType + ", m_telephone=" + "\'" + m_telephone + '\'' + ", m_bShowTelOnTop="
                + m_bShowTelOnTop + ", m_strAddress=" + "\'" + m_strAddress + '\'' + ", m_bShowLatLng=" + m_bShowLatLng
                + ", m_Longitude=" + m_Longitude + ", m_Latitude=" + m_Latitude + ", m_nLikeNum=" + m_nLikeNum
                + ", m_nReadNum=" + m_nReadNum + ", m_nTalkNum=" + m_nTalkNum + ", m_nSmallPicId=" + m_nSmallPicId
                + ", m_nPicId=" + m_nPicId + ", m_nPackageId=" + m_nPackageId + ", m_sZipFullPath=" + "\'" + m_sZipFullPath
                + '\'' + ", m_sOnlineRelativePath=" + "\'" + m_sOnlineRelativePath + '\'' + ", m_lLocalPhotoIds="
                + Arrays.toString(m_lLocalPhotoIds) + ", m_slocalPhotoPath=" + Arrays.toString(m_slocalPhotoPath)
                + ", m_sOnlinePhotoPaths=" + Arrays.toString(m_sOnlinePhotoPaths) + ", m_strDescription=" + "\'"
                + m_strDescription + '\'' + ", m_byteDescription=" + Arrays.toString(m_byteDescription) + ", m_nStarCusine="
                + m_nStarCusine + ", m_strSummary=" + "\'" + m_strSummary + '\'' + ", m_byteSummary="
                + Arrays.toString(m_byteSummary) + ", m_bookinfoBeans=" + Arrays.toString(m_bookinfoBeans)
                + ", m_nextbookinfoBeans=" + Arrays.toString(m_nextbookinfoBeans) + ", m_recommendationBeans="
                + Arrays.toString(m_recommendationBeans) + ", m_nTopFuzzyPhotoType=" + m_nTopFuzzyPhotoType
                + ", m_nPoiCategory=" + m_nPoiCategory + ", m_strUser=" + "\'" + m_strUser + '\'' + ", m_nUserId="
                + m_nUserId + ", m_nUserPhotoPicId=" + m_nUserPhotoPicId + ", m_sUserPhotoZipFullPath=" + "\'"
                + m_sUserPhotoZipFullPath + '\'' + ", m_lDateTime=" + m_lDateTime + ", m_strCity=" + "\'" + m_strCity + '\''
                + ", m_nRecommendedType=" + m_nRecommendedType + ", m_strEmail=" + "\'" + m_strEmail + '\''
                + ", m_strWebsite=" + "\'" + m_strWebsite + '\'' + ", m_bHasPoiRank=" + m_bHasPoiRank + ", m_fRank="
                + m_fRank + ", m_nReviewNum=" + m_nReviewNum + ", m_nRank1Total=" + m_nRank1Total + ", m_nRank2Total="
                + m_nRank2Total + ", m_nRank3Total=" + m_nRank3Total + ", m_nRank4Total=" + m_nRank4Total + ", m_nRank5Total="
                + m_nRank5Total + ", m_bHasTourContent=" + m_bHasTourContent + ", travelBookBean=" + travelBookBean
                + ", recommenedTripBean=" + recommenedTripBean + ", m_attractionBeans=" + Arrays.toString(m_attractionBeans)
                + ", m_playBeans=" + Arrays.toString(m_playBeans) + ", m_reataurantBeans=" + Arrays.toString(m_reataurantBeans)
                + ", m_shoppingBeans=" + Arrays.toString(m_shoppingBeans) + ", m_hotelBeans=" + Arrays.toString(m_hotelBeans)
                + ", m_placeNearbyBeans=" + Arrays.toString(m_placeNearbyBeans) + ", m_partnerNearbyBeans=" + Arrays.toString(
                m_partnerNearbyBeans) + ", m_placepartnerNearbyBeans=" + Arrays.toString(m_placepartnerNearbyBeans)
                + ", m_snapTitle=" + "\'" + m_snapTitle + '\'' + ", m_photoIDs=" + Arrays.toString(m_photoIDs)
                + ", m_photoUrls=" + Arrays.toString(m_photoUrls) + ", m_photoThumbUrls=" + Arrays.toString(
                m_photoThumbUrls) + ", m_tripBean=" + m_tripBean + ", m_bLocalInfo=" + m_bLocalInfo + ", m_onlineInfoPhoto="
                + m_onlineInfoPhoto + ", m_lBoobuzUserId=" + m_lBoobuzUserId + ", m_nBoobuzHatType=" + m_nBoobuzHatType
                + ", m_nBoobuzMilesValue=" + m_nBoobuzMilesValue + ", m_bBoobuzMale=" + m_bBoobuzMale
                + ", m_nBoobuzProfileType=" + m_nBoobuzProfileType + ", m_bBoobuzFollowed=" + m_bBoobuzFollowed + ", sImageUrl="
                + "\'" + sImageUrl + '\'' + ", byteNickName=" + Arrays.toString(byteNickName) + ", m_sBookingId=" + "\'"
                + m_sBookingId + '\'' + ", hotelId=" + "\'" + hotelId + '\'' + ", isOnLineInfo=" + isOnLineInfo
                + ", m_sOpeningTime=" + "\'" + m_sOpeningTime + '\'' + ", m_nCityId=" + m_nCityId + ", isExpedia="
                + isExpedia + ", m_fx=" + m_fx + ", m_fy=" + m_fy + ", favoriteType=" + favoriteType + ", name=" + "\'" + name
                + '\'' + ", nameZH=" + "\'" + nameZH + '\'' + ", nameEN=" + "\'" + nameEN + '\'' + ", nameLOCAL=" + "\'"
                + nameLOCAL + '\'' + ", addressName=" + "\'" + addressName + '\'' + ", addressNameZH=" + "\'" + addressNameZH
                + '\'' + ", addressNameEN=" + "\'" + addressNameEN + '\'' + ", addressNameLOCAL=" + "\'" + addressNameLOCAL
                + '\'' + ", onlinePicId=" + onlinePicId + ", additionInfo=" + "\'" + additionInfo + '\'' + '}';
    }
}
