/*
 * Converts between the app's many POI-like beans and InfoBarItem, the item the map and list
 * screens display, and maps a few of those back into favorite, history, trip, booking and car
 * beans. It also reorders RecommendPOIBean lists in place by a caller-chosen sort index, and loads
 * a POI's icon into an ImageView. One instance is reached through getInstance, and the class keeps
 * no other state, so its methods can be called in any order. The list converters loop over a
 * per-item converter and keep the input order. The per-item converters copy fields and set type
 * codes and flags, such as 900 to 904, 171 and 174, that later branches here read when choosing
 * ids, trip fields and icons.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.JniMethods;
import com.common.beans.MainPageCommonBean;
import com.common.beans.hotelbean.HotelSummary;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.jnibean.SearchResultItem;
import com.common.jnibean.TravelBookLinkBean;
import com.common.utils.CommonUtils;
import com.common.utils.POITYPE;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.FollowerBean;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.bean.HotelBean;
import com.synoria.bean.PlaceNearbyBean;
import com.synoria.bean.RestaurantBean;
import com.synoria.bean.ShoppingBean;
import com.synoria.bean.TicketBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.FavoriteBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.FootprintBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.OnlinePhotoBean;
import com.synoria.map.bean.SnapshotFootprintBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.shopplatform.bean.MyCar;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Converter, sorter and icon loader for POI items; every public method works only on its arguments
 * and on static helpers, so one shared instance serves all callers.
 */
public class PoiLogic {
	/**
	 * The single shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static PoiLogic instance;
	/**
	 * Search results whose m_OrigPoitype equals this value take their sponsor type from
	 * m_poisubtype instead of m_poiSponsorType (see searchResult2Inforbar).
	 */
	private static final int ORIGPOITYPE = 141;
	private PoiLogic() {}

	/**
	 * Creates the instance on first use and returns the same object on every later call.
	 */
	public static PoiLogic getInstance() {
		if (instance == null) {
			instance = new PoiLogic();
		}
		return instance;
	}

	/**
	 * Maps each bean with the four-argument recommendPOI2InfoBar, so every item gets the same
	 * filter, type remark and price flag. The result has one item per input bean, in input order;
	 * an empty list gives an empty list.
	 */
	public List<InfoBarItem> recommendPOI2InfoBarList(List<RecommendPOIBean> list, FilterConditionBean bean,
			String typeNameRemark, boolean isShowPrice) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();

		for (RecommendPOIBean b : list) {
			InfoBarItem barItem = recommendPOI2InfoBar(b, bean,
					typeNameRemark, isShowPrice);
			infoBarList.add(barItem);
		}

		return infoBarList;
	}

	public List<InfoBarItem> recommendPOI2InfoBarList(
			List<RecommendPOIBean> list) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
		for (RecommendPOIBean b : list) {
			InfoBarItem barItem = recommendPOI2InfoBar(b);
			infoBarList.add(barItem);
		}
		return infoBarList;
	}

	/**
	 * Copies a recommended POI into a new InfoBarItem with no filter, no type remark and no price
	 * flag. Several fields are copied more than once below; the last assignment is the one that
	 * stays. The type code then selects extra fields: 901 fills trip fields, any other type sets
	 * m_lOnlinePoiId to the item id, and 902 also copies the two travel-book id strings. When the
	 * bean carries online info and a HotelSummary, the hotel's id, thumbnail and name replace the
	 * earlier values.
	 */
	public InfoBarItem recommendPOI2InfoBar(RecommendPOIBean b) {
		InfoBarItem barItem = new InfoBarItem();
		barItem.m_fx = b.m_fPtX;
		barItem.m_fy = b.m_fPtY;
		barItem.m_strResultText = b.m_strTitle;
		// The item id first lands in m_nPoiId; the online branch below assigns it there again.
		barItem.m_nPoiId = b.m_lItemId;
		barItem.m_poiRecommendedType = b.m_poiRecommendedType;

		barItem.m_poiSponsorType = b.m_poiSponsorType;
		barItem.m_sBookingId = b.m_sBookingId;
		barItem.m_strSimpleName = b.m_strTitle;
		barItem.m_nSmallPicId = b.m_lPicId;
		barItem.m_nPackageId = b.m_nPackageId;
		barItem.m_sZipFullPath = b.m_sZipFullPath;
		barItem.showUnit = b.m_nUnit;
		barItem.m_OrigPoitype = b.m_OrigPoitype;
		barItem.m_nStaticLat = b.m_nStaticLat;
		barItem.m_nStaticLng = b.m_nStaticLng;
		barItem.m_sStaticName = b.m_sStaticName;

		barItem.m_strSimpleName = b.m_strTitle;
		barItem.poiAddress = b.m_strAddress;
		barItem.showPrice = b.m_nPrice;
		barItem.poiDistance = b.distanceStr;
		barItem.isLoadOnLineInfo = b.isOnlineInfo;
		barItem.m_nLikeNum = b.m_nLikeNumber;
		barItem.m_nReadNum = b.m_nReadNumber;
		barItem.m_nReviewNum = b.m_nReviewNumber;
		barItem.m_fRank = b.m_fRank;

		// For type 901 the item id is the trip id, and m_lOnlinePoiId is left as a new InfoBarItem
		// has it.
		if (b.m_OrigPoitype == 901) {
			barItem.m_lTripId = b.m_lItemId;
			barItem.m_sBookingId = b.m_sBookingId;
			barItem.tripSummary = b.getM_strSummary();
			if (barItem.isLoadOnLineInfo) {
				barItem.m_nLikeNum = b.m_nLikeNumber;
				barItem.m_nReadNum = b.m_nReadNumber;
				barItem.m_nReviewNum = b.m_nReviewNumber;
				barItem.m_fRank = b.m_fRank;
				barItem.poiSequence = b.poiSequence;
			}
		} else {
			// Every type but 901 treats the item id as the online POI id. A hotel summary below
			// can replace this value.
			barItem.m_lOnlinePoiId = b.m_lItemId;
		}

		// Only type 902 copies the comma-joined id strings that searchResult2Inforbar also builds
		// for that type.
		if (b.m_OrigPoitype == 902) {
			barItem.travelBookSubIds = b.travelBookSubIds;
			barItem.travelBookPoiIds = b.travelBookPoiIds;
		}

		// The online-only block: it copies the relative photo path that setPoiIcon and
		// setDetailPagePoiIcon2 need to build an online picture URL.
		if (barItem.isLoadOnLineInfo) {

			barItem.m_poiSponsorType = b.m_poiSponsorType;
			barItem.m_poiRecommendedType = b.m_poiRecommendedType;
			barItem.m_poiSponsorType = b.m_poiSponsorType;

			barItem.m_sOnlineRelativePath = b.m_sOnlineRelativePath;

			barItem.m_nPoiId = b.m_lItemId;
			barItem.m_nSmallPicId = b.m_lPicId;

			barItem.isHaveOnlineData = b.isHaveOnlieInfo;

			// A hotel summary turns the item into a hotel item: recommended type 15252 and orig
			// type 50 replace the bean's types. It also sets the flag that makes
			// setDetailPagePoiIcon2 load the hotel thumbnail first.
			if (b.hotelSummary != null) {

				// The summary object itself is kept only when the bean says it has no separate
				// online data.
				if (!b.isHaveOnlieInfo) {
					barItem.hotelSummary = b.hotelSummary;
				}

				// The hotel id becomes both the online POI id and hotelId, overwriting the item id
				// set earlier for non-901 types.
				barItem.m_lOnlinePoiId = b.hotelSummary.getHotelId();
				barItem.hotelId = b.hotelSummary.getHotelId();
				barItem.m_poiRecommendedType = 15252;
				barItem.m_OrigPoitype = 50;
				barItem.onLineHotelUrl = b.hotelSummary.getThumbNailUrl();
				barItem.m_sStaticName = b.hotelSummary.getName();

				barItem.isExpedia = true;
			}
		}
		return barItem;
	}

	/**
	 * Same mapping as the one-argument version, plus the filter and type remark. isShowPrice only
	 * ever sets the flag to true; passing false leaves it as a new InfoBarItem has it.
	 */
	public InfoBarItem recommendPOI2InfoBar(RecommendPOIBean b,
			FilterConditionBean filterBean, String typeNameRemark,
			boolean isShowPrice) {
		InfoBarItem barItem = new InfoBarItem();
		barItem.m_fx = b.m_fPtX;
		barItem.m_fy = b.m_fPtY;
		barItem.m_strResultText = b.m_strTitle;
		barItem.m_nPoiId = b.m_lItemId;
		barItem.m_OrigPoitype = b.m_OrigPoitype;
		barItem.m_poiRecommendedType = b.m_poiRecommendedType;

		barItem.m_poiSponsorType = b.m_poiSponsorType;
		barItem.m_sBookingId = b.m_sBookingId;
		barItem.m_strSimpleName = b.m_strTitle;
		barItem.m_nSmallPicId = b.m_lPicId;

		barItem.m_nPackageId = b.m_nPackageId;

		barItem.typeNameRemark = typeNameRemark;
		barItem.filterBean = filterBean;

		barItem.m_sZipFullPath = b.m_sZipFullPath;
		barItem.showUnit = b.m_nUnit;
		barItem.m_OrigPoitype = b.m_OrigPoitype;
		// There is no else branch, so false never clears a true value.
		if (isShowPrice) {
			barItem.isShowPrice = true;
		}

		barItem.m_nStaticLat = b.m_nStaticLat;
		barItem.m_nStaticLng = b.m_nStaticLng;
		barItem.m_sStaticName = b.m_sStaticName;

		barItem.m_strSimpleName = b.m_strTitle;
		barItem.poiAddress = b.m_strAddress;
		barItem.showPrice = b.m_nPrice;
		barItem.poiDistance = b.distanceStr;
		barItem.isLoadOnLineInfo = b.isOnlineInfo;
		barItem.m_nLikeNum = b.m_nLikeNumber;
		barItem.m_nReadNum = b.m_nReadNumber;
		barItem.m_nReviewNum = b.m_nReviewNumber;
		barItem.m_fRank = b.m_fRank;
		if (b.m_OrigPoitype == 901) {
			barItem.m_lTripId = b.m_lItemId;
			barItem.m_sBookingId = b.m_sBookingId;
			barItem.tripSummary = b.getM_strSummary();
			if (barItem.isLoadOnLineInfo) {
				barItem.m_nLikeNum = b.m_nLikeNumber;
				barItem.m_nReadNum = b.m_nReadNumber;
				barItem.m_nReviewNum = b.m_nReviewNumber;
				barItem.m_fRank = b.m_fRank;
				barItem.poiSequence = b.poiSequence;
			}
		} else {
			barItem.m_lOnlinePoiId = b.m_lItemId;
		}

		if (b.m_OrigPoitype == 902) {
			barItem.travelBookSubIds = b.travelBookSubIds;
			barItem.travelBookPoiIds = b.travelBookPoiIds;
		}

		if (barItem.isLoadOnLineInfo) {

			barItem.m_poiSponsorType = b.m_poiSponsorType;
			barItem.m_poiRecommendedType = b.m_poiRecommendedType;
			barItem.m_poiSponsorType = b.m_poiSponsorType;

			barItem.m_sOnlineRelativePath = b.m_sOnlineRelativePath;

			barItem.m_nPoiId = b.m_lItemId;
			barItem.m_nSmallPicId = b.m_lPicId;

			barItem.isHaveOnlineData = b.isHaveOnlieInfo;

			if (b.hotelSummary != null) {

				if (!b.isHaveOnlieInfo) {
					barItem.hotelSummary = b.hotelSummary;
				}

				barItem.m_lOnlinePoiId = b.hotelSummary.getHotelId();
				barItem.hotelId = b.hotelSummary.getHotelId();

				barItem.m_poiRecommendedType = 15252;
				barItem.m_OrigPoitype = 50;
				barItem.onLineHotelUrl = b.hotelSummary.getThumbNailUrl();
				barItem.m_sStaticName = b.hotelSummary.getName();

				barItem.isExpedia = true;
			}
		}

		return barItem;
	}

	/**
	 * Stamps the same view type on every bean. A null or empty list is left alone.
	 */
	public void setRecommendPOiViewType(List<RecommendPOIBean> list,
			int viewType) {
		if (list != null && list.size() > 0) {
			for (RecommendPOIBean b : list) {
				b.setViewType(viewType);
			}
		}
	}

	/**
	 * Builds a type 902 item from a travel-book link whatever type the bean has, with zero sponsor
	 * and recommended types and an empty booking id. Unlike travelBookLinkBean2InfoBarItem, it
	 * does not copy the bean's own types or online flag.
	 */
	public  InfoBarItem travelBook2InfoBarItem(TravelBookLinkBean b) {
		InfoBarItem barItem = new InfoBarItem();
		barItem.m_fx = b.m_fPtX;
		barItem.m_fy = b.m_fPtY;
		barItem.m_strResultText = b.m_strName;

		barItem.m_OrigPoitype = 902;
		barItem.m_poiSponsorType = 0;
		barItem.m_poiRecommendedType = 0;
		barItem.m_sBookingId = "";
		barItem.m_strSimpleName = b.m_strName;
		barItem.m_nSmallPicId = b.m_photoId;
		barItem.m_nPackageId = b.m_nPackageId;
		barItem.m_strSimpleName = b.m_strName;
		barItem.m_nPoiId = b.m_nItemId;
		barItem.m_sZipFullPath = b.m_sZipFullPath;
		barItem.m_sOnlineRelativePath = b.m_sOnlineRelativePath;
		return barItem;
	}

	/**
	 * Keeps the bean's own type codes and online flag, so the result is not forced to 902. The
	 * booking id is always empty.
	 */
	public  InfoBarItem travelBookLinkBean2InfoBarItem(TravelBookLinkBean b) {

		InfoBarItem barItem = new InfoBarItem();
		barItem.m_fx = b.m_fPtX;
		barItem.m_fy = b.m_fPtY;
		barItem.m_strResultText = b.m_strName;

		barItem.m_OrigPoitype = b.m_OrigPoitype;
		barItem.m_poiSponsorType = b.m_poiSponsorType;
		barItem.m_poiRecommendedType = b.m_poiRecommendedType;

		barItem.m_sOnlineRelativePath = b.m_sOnlineRelativePath;
		barItem.m_nSmallPicId = b.m_photoId;
		barItem.m_sBookingId = "";
		barItem.m_strSimpleName = b.m_strName;
		barItem.m_nPackageId = b.m_nPackageId;

		barItem.m_strSimpleName = b.m_strName;
		barItem.m_nPoiId = b.m_nItemId;
		barItem.m_sZipFullPath = b.m_sZipFullPath;
		barItem.isLoadOnLineInfo = b.isOnline;
		return barItem;
	}

	/**
	 * Copies a RecommendPOIBean field by field into a MainPageCommonBean; commRecPoi2RecommendPOI
	 * maps the other way.
	 */
	public MainPageCommonBean recommendPOI2CommonRecPOi(RecommendPOIBean recommendPOIBean){
		
			MainPageCommonBean b = new MainPageCommonBean();
			b.m_fPtX=recommendPOIBean.m_fPtX;
			b.m_fPtY=recommendPOIBean.m_fPtY;
			b.m_strTitle=recommendPOIBean.m_strTitle;
			// This narrowed copy is overwritten further down by the full item id, so the final
			// value is not truncated to int.
			b.m_lItemId=(int)recommendPOIBean.m_lItemId;
			b.m_OrigPoitype=recommendPOIBean.m_OrigPoitype;
			b.m_poiRecommendedType=recommendPOIBean.m_poiRecommendedType;
			b.m_poiSponsorType=recommendPOIBean.m_poiSponsorType;
			b.m_sBookingId=recommendPOIBean.m_sBookingId;
			b.m_strTitle=recommendPOIBean.m_strTitle;
			b.m_lPicId=recommendPOIBean.m_lPicId;
			b.m_nPackageId=recommendPOIBean.m_nPackageId;
			b.m_sZipFullPath=recommendPOIBean.m_sZipFullPath;
			b.m_nUnit=recommendPOIBean.m_nUnit;
			b.m_OrigPoitype=recommendPOIBean.m_OrigPoitype;
			b.m_strSummary=recommendPOIBean.getM_strSummary();
			b.m_nStaticLat=recommendPOIBean.m_nStaticLat;
			b.m_nStaticLng=recommendPOIBean.m_nStaticLng;
			b.m_sStaticName=recommendPOIBean.m_sStaticName;
			b.m_strTitle=recommendPOIBean.m_strTitle;
			b.m_strAddress=recommendPOIBean.m_strAddress;
			b.m_nPrice=recommendPOIBean.m_nPrice;
			b.m_lItemId=recommendPOIBean.m_lItemId;
			b.m_nReadNumber=recommendPOIBean.m_nReadNumber;
			b.m_nLikeNumber=recommendPOIBean.m_nLikeNumber;
			b.m_fRank=recommendPOIBean.m_fRank;
			b.m_nReviewNumber=recommendPOIBean.m_nReviewNumber;
			b.m_sOnlineRelativePath=recommendPOIBean.m_sOnlineRelativePath;
			b.m_nCoupon=recommendPOIBean.m_nCoupon;
			b.m_bHasStarCuisine=recommendPOIBean.m_bHasStarCuisine;
			b.m_nStarCuisine=recommendPOIBean.m_nStarCuisine;
			b.hotelSummary=recommendPOIBean.hotelSummary;
			b.bNoVacancy=recommendPOIBean.bNoVacancy;
			b.m_bHasExpediaPrice=recommendPOIBean.m_bHasExpediaPrice;
			b.m_fExpediaPrice=recommendPOIBean.m_fExpediaPrice;
			b.distanceStr=recommendPOIBean.distanceStr;
			b.isOnLinePoiInfo=recommendPOIBean.isOnlineInfo;
			return b;
		
	}

	/**
	 * Maps each common bean with commRecPoi2RecommendPOI into a LinkedList in input order. The
	 * list must not be null.
	 */
	public List<RecommendPOIBean> commRecPoi2RecommendPOIList(List<MainPageCommonBean> list) {
		List<RecommendPOIBean> poiList = new LinkedList<RecommendPOIBean>();
		for (int i = 0; i < list.size(); i++) {
			poiList.add(commRecPoi2RecommendPOI(list.get(i)));
		}

		return poiList;
	}


	/**
	 * Reverse of recommendPOI2CommonRecPOi. As there, the int-cast item id is later overwritten by
	 * the full value. The hotel summary and online flag are carried over, but the price-related
	 * star and vacancy fields are handled only as listed.
	 */
	public RecommendPOIBean commRecPoi2RecommendPOI(MainPageCommonBean b) {
		RecommendPOIBean r = new RecommendPOIBean();
		
		r.m_fPtX=b.m_fPtX;
		r.m_fPtY=b.m_fPtY;
		r.m_strTitle=b.m_strTitle;
		r.m_lItemId=(int)b.m_lItemId;
		r.m_OrigPoitype=b.m_OrigPoitype;
		r.m_poiRecommendedType=b.m_poiRecommendedType;
		r.m_poiSponsorType=b.m_poiSponsorType;
		r.m_sBookingId=b.m_sBookingId;
		r.m_strTitle=b.m_strTitle;
		r.m_lPicId=b.m_lPicId;
		r.m_nPackageId=b.m_nPackageId;
		r.m_sZipFullPath=b.m_sZipFullPath;
		r.m_nUnit=b.m_nUnit;
		r.m_OrigPoitype=b.m_OrigPoitype;
		r.setM_strSummary(b.m_strSummary);
		r.m_nStaticLat=b.m_nStaticLat;
		r.m_nStaticLng=b.m_nStaticLng;
		r.m_sStaticName=b.m_sStaticName;
		r.m_strTitle=b.m_strTitle;
		r.m_strAddress=b.m_strAddress;
		r.m_nPrice=b.m_nPrice;
		r.m_lItemId=b.m_lItemId;
		r.m_nReadNumber=b.m_nReadNumber;
		r.m_nLikeNumber=b.m_nLikeNumber;
		r.m_fRank=b.m_fRank;
		r.m_nReviewNumber=b.m_nReviewNumber;
		r.m_sOnlineRelativePath=b.m_sOnlineRelativePath;
		r.m_nCoupon=b.m_nCoupon;
		r.m_bHasStarCuisine=b.m_bHasStarCuisine;
		r.m_nStarCuisine=b.m_nStarCuisine;
		r.distanceStr=b.distanceStr;
		r.hotelSummary=b.hotelSummary;
		r.isOnlineInfo=b.isOnLinePoiInfo;
		return r;
	}

	/**
	 * Maps each trip POI with the same type remark, keeping input order.
	 */
	public  List<InfoBarItem> tripPoiInfo2InfoBarList(List<TripPoiInfoBean> list,String typeNameRemark) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
		for (TripPoiInfoBean b : list) {
			InfoBarItem barItem = tripPoiInfo2InfoBar(b, typeNameRemark);
			infoBarList.add(barItem);
		}

		return infoBarList;
	}

	/**
	 * Builds an item for a trip POI. It marks the item as a favorite or history entry, and takes
	 * its content only from a non-empty summary.
	 */
	public  InfoBarItem tripPoiInfo2InfoBar(TripPoiInfoBean b,
			String typeNameRemark) {
		InfoBarItem barItem = new InfoBarItem();
		barItem.m_strResultText = b.name;
		// Going through the decimal string keeps the printed value of a float. For example, 1.1f
		// becomes the double 1.1, not the 1.100000023841858 a plain widening would give.
		barItem.m_fx = new BigDecimal(b.pointx + "").doubleValue();
		barItem.m_fy = new BigDecimal(b.pointy + "").doubleValue();
		barItem.m_nPoiId = b.m_PoiId;
		barItem.m_strSimpleName = b.name;
		barItem.m_iconName = b.m_iconName;
		barItem.m_nSmallPicId = b.m_lPicId;
		barItem.m_sZipFullPath=b.m_sZipFullPath;
		barItem.typeNameRemark = typeNameRemark;

		barItem.m_OrigPoitype = b.m_OrigPoitype;
		barItem.m_poiSponsorType = b.m_poiSponsorType;
		barItem.m_poiRecommendedType = b.m_poiRecommendedType;
		barItem.m_sBookingId = "";
		barItem.isLoadOnLineInfo = b.isOnline;
		barItem.m_sOnlineRelativePath = b.m_sOnlineRelativePath;
		barItem.poiAddress = b.strAddress;
		barItem.m_sStaticName = b.m_sStaticName;
		barItem.m_nStaticLat = b.m_nStaticLat;
		barItem.m_nStaticLng = b.m_nStaticLng;
		// Set for every trip POI, whatever its type.
		barItem.isFavoriteOrHistory =true;

		// An empty or null summary leaves m_sContent as a new InfoBarItem has it.
		if (!TextUtils.isEmpty(b.m_strSummary)) {
			barItem.m_sContent = b.m_strSummary;
		}
		return barItem;
	}

	/**
	 * Maps each Boobuz bean with boobuz2InfoBarItem in index order. The list must not be null.
	 */
	public  List<InfoBarItem> boobuz2InfoBarList(List<BoobuzInfoBean> list,String typeNameRemark) {

		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();

		for (int i = 0; i < list.size(); i++) {

			BoobuzInfoBean b = list.get(i);
			InfoBarItem barItem = boobuz2InfoBarItem(b, typeNameRemark);
			infoBarList.add(barItem);
		}

		return infoBarList;
	}

	/**
	 * Builds a type 171 item for a Boobuz user. It puts the lat/lng through MathLib.LatLon2Mercat
	 * so the item uses the same x/y space as other map items.
	 */
	public  InfoBarItem boobuz2InfoBarItem(BoobuzInfoBean b,
			String typeNameRemark) {
		InfoBarItem barItem = new InfoBarItem();
		barItem.m_nPoiId = b.getPoiId();
		barItem.m_strSimpleName = b.getNickname();
		MPoint point = MathLib
				.LatLon2Mercat(b.getLat(), b.getLng());
		barItem.m_fx = point.x;
		barItem.m_fy = point.y;
		// Type 171 with isBoobuz set is the combination the follower mappers below also produce.
		barItem.m_OrigPoitype = 171;
		barItem.m_poiSponsorType = 0;
		barItem.m_poiRecommendedType = 0;
		barItem.m_sBookingId = "";

		barItem.m_lBoobuzUserId = b.getId();
		barItem.isBoobuz = true;
		barItem.typeNameRemark = typeNameRemark;
		return barItem;

	}

	/**
	 * Builds a type 901 item from a new trip. It uses the first of the trip's POI ids when there
	 * is one; m_nPoiIds must not be null.
	 */
	public  InfoBarItem newTrip2InfoBar(NewTripBean b) {

		InfoBarItem barItem = new InfoBarItem();
		barItem.m_strResultText = b.m_strTitle;
		barItem.m_fx = b.m_fPtX;
		barItem.m_fy = b.m_fPtY;
		barItem.m_strSimpleName = b.m_strTitle;
		barItem.m_nSmallPicId = b.m_lPicId;
		barItem.m_nPackageId = b.m_nPackageId;
		barItem.m_lTripId = b.m_lTripId;
		barItem.m_OrigPoitype = 901;
		barItem.m_poiSponsorType = 0;
		barItem.m_poiRecommendedType = 0;
		barItem.m_sBookingId = "";
		barItem.m_sZipFullPath = b.m_sZipFullPath;

		// An empty id array leaves m_nPoiId as a new InfoBarItem has it.
		if (b.m_nPoiIds.length > 0) {
			barItem.m_nPoiId = b.m_nPoiIds[0];
		}
		return barItem;
	}

	/**
	 * One newTrip2InfoBar item per trip, in list order.
	 */
	public  List<InfoBarItem> newTrip2InfoBarList(List<NewTripBean> trips) {
		List<InfoBarItem> list = new ArrayList<InfoBarItem>();
		for (int i = 0; i < trips.size(); i++) {
			NewTripBean b = trips.get(i);
			list.add(newTrip2InfoBar(b));
		}
		return list;
	}

	/**
	 * Does the same work as followBean2InforBar inline for each follower, so a change to one
	 * should be made to both.
	 */
	public  List<InfoBarItem> followBean2InforBarList(List<FollowerBean> list,String typeNameRemark) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();

		for (int i = 0; i < list.size(); i++) {
			FollowerBean b = list.get(i);
			InfoBarItem barItem = new InfoBarItem();
			barItem.m_nPoiId = b.getPoiId();
			// An empty or null nickname falls back to the app string resource sFollow.
			barItem.m_strSimpleName = TextUtils.isEmpty(b.getNickName()) ? SynoriaApplication
					.getInstance().getString(R.string.sFollow) : b
					.getNickName();
			MPoint point = MathLib
					.LatLon2Mercat(b.getLat(), b.getLng());
			barItem.m_fx = point.x;
			barItem.m_fy = point.y;
			barItem.m_OrigPoitype = 171;
			barItem.m_poiSponsorType = 0;
			barItem.m_poiRecommendedType = 0;
			barItem.m_sBookingId = "";
			barItem.m_lBoobuzUserId = b.getId();
			barItem.isBoobuz = true;
			barItem.typeNameRemark = typeNameRemark;
			infoBarList.add(barItem);
		}

		return infoBarList;
	}

	/**
	 * Builds a type 171 Boobuz-style item for one follower, projecting lat/lng with
	 * MathLib.LatLon2Mercat.
	 */
	public  InfoBarItem followBean2InforBar(FollowerBean b,
			String typeNameRemark) {
		InfoBarItem barItem = new InfoBarItem();
		barItem.m_nPoiId = b.getPoiId();
		barItem.m_strSimpleName = TextUtils.isEmpty(b.getNickName()) ? SynoriaApplication
				.getInstance().getString(R.string.sFollow) : b
				.getNickName();
		MPoint point = MathLib
				.LatLon2Mercat(b.getLat(), b.getLng());
		barItem.m_fx = point.x;
		barItem.m_fy = point.y;
		barItem.m_lBoobuzUserId = b.getId();
		barItem.isBoobuz = true;
		barItem.m_OrigPoitype = 171;
		barItem.m_poiSponsorType = 0;
		barItem.m_sBookingId = "";
		barItem.m_poiRecommendedType = 0;
		barItem.typeNameRemark = typeNameRemark;
		return barItem;
	}

	/**
	 * Returns an empty list for a null or empty input; otherwise one fav2InfoBar item per
	 * favorite.
	 */
	public  List<InfoBarItem> favList2InfoBarList(
			List<FavoriteBean> result,
			String typeNameRemark) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
		if (result != null && result.size() > 0) {
			for (FavoriteBean b : result) {
				InfoBarItem barItem = fav2InfoBar(b, typeNameRemark);
				infoBarList.add(barItem);
			}
		}
		return infoBarList;
	}

	/**
	 * Rebuilds an item from a stored favorite, marked as a clicked map POI and as a favorite or
	 * history entry.
	 */
	public  InfoBarItem fav2InfoBar(FavoriteBean favBean,
			String typeNameRemark) {

		InfoBarItem barItem = new InfoBarItem();
		barItem.m_fx = favBean.getPointx();
		barItem.m_fy = favBean.getPointy();
		barItem.m_nPackageId = favBean.getM_nPackageId();
		barItem.m_nSmallPicId = favBean.getM_nSmallPicId();
		barItem.m_strResultText = favBean.getsPlaceName();
		barItem.m_poiRecommendedType = favBean.getM_poiType();
		// For an online favorite the local id is forced to 0 and the server id goes to
		// m_lOnlinePoiId. An offline favorite keeps its local POI id.
		if(favBean.isbOnlinePOI()){
			barItem.m_nPoiId = 0;
			barItem.m_lOnlinePoiId=favBean.getM_lServerPoiId();
		}else{
			barItem.m_nPoiId=favBean.getM_poiId();
		}
		barItem.m_sZipFullPath=favBean.m_sZipFullPath;
		barItem.m_OrigPoitype = favBean.getM_OrigPoitype();
		barItem.m_poiRecommendedType=favBean.getM_poiType();
		barItem.m_poiSponsorType = favBean.getM_poiSponsorType();
		barItem.m_sBookingId = "";
		barItem.m_strSimpleName = favBean.getSimpleName();
		barItem.typeNameRemark = typeNameRemark;
		barItem.isClickMapPOI = true;
		barItem.m_sStaticName=favBean.getM_sStaticName();
		barItem.m_nStaticLat=favBean.getM_nStaticLat();
		barItem.m_nStaticLng=favBean.getM_nStaticLng();

		barItem.isFavoriteOrHistory=true;

		// Only sets the online-info flag; an offline favorite leaves it as a new InfoBarItem has
		// it.
		if (favBean.isOnLinePoi()) {
			barItem.isLoadOnLineInfo = true;
		}

		barItem.isExpedia=favBean.isExpedia();

		return barItem;
	}

	/**
	 * Builds a FavoriteBean from an item, stamped with the current time. Static name and position
	 * are copied only when staticPOIinfo is non-null.
	 */
	public FavoriteBean infobar2Fav(InfoBarItem barItem,String placeName,
			StaticPOIInfo staticPOIinfo, String m_sZipFullPath){
		FavoriteBean favBean = new FavoriteBean();
		favBean.setPointx(barItem.m_fx);
		favBean.setPointy(barItem.m_fy);
		favBean.setM_poiId(barItem.m_nPoiId);
		favBean.setM_nPackageId(barItem.m_nPackageId);
		favBean.setM_nSmallPicId(barItem.m_nSmallPicId);
		favBean.setRecordTime(DateUtils.getCurrTime());
		favBean.setsPlaceName(placeName);

		if (staticPOIinfo != null) {
			favBean.setM_sStaticName(staticPOIinfo.m_sStaticName);
			favBean.setM_nStaticLng(staticPOIinfo.m_nStaticLng);
			favBean.setM_nStaticLat(staticPOIinfo.m_nStaticLat);
		}

		// Always stored as not online; the online case is marked by expand1 below instead.
		favBean.setbOnlinePOI(false);
		// The item's orig type is stored as the favorite's POI type, which fav2InfoBar reads back
		// into both the orig and recommended types.
		favBean.setM_poiType(barItem.m_OrigPoitype);
		favBean.setSimpleName(barItem.m_strSimpleName);
		// Both branches assign the same argument, so an empty or null path is stored as given.
		if(!TextUtils.isEmpty(m_sZipFullPath)){
			favBean.m_sZipFullPath = m_sZipFullPath;
		}else{
			favBean.m_sZipFullPath = m_sZipFullPath;
		}

		// expand1 = "1" records that the item loaded online info.
		if (barItem.isLoadOnLineInfo) {
			favBean.setExpand1("1");
		}

		// expand2 gets a marker string for items flagged from a hotel summary.
		if (barItem.isExpedia) {
			favBean.setExpand2("expedia");
		}
		return favBean;
	}

	/**
	 * Reorders list in place by index. The early returns below mean that only indexes 1, 4, 6 and
	 * 7 sort anything here. The list must not be null when one of those indexes reaches
	 * Collections.sort.
	 */
	public  void sortHotel(int index,List<RecommendPOIBean> list,final MPoint point) {
		// Index 6 with no point returns unsorted, although case 6 below orders by stars and price
		// and does not read point.
		if(point==null&&index==6){
			return;
		}

		// these sort orders leave the list unchanged
		if(index==0||index==5||index==2||index==3){
			return;
		}

		// Indexes 0, 2, 3 and 5 never get here. Any index outside 0 to 7 falls to default and
		// leaves the list as it is.
		switch (index) {
		case 0:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// Most reviews first; equal review counts put more photos first.
					if(rhs.m_nReviewNumber==lhs.m_nReviewNumber){
						
						return rhs.m_nPhotoNum-lhs.m_nPhotoNum;
						
					}
					return rhs.m_nReviewNumber-lhs.m_nReviewNumber;
				}
			});

			break;
		case 1:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// Highest rank first. The difference is scaled by 1,000,000 and truncated:
					// ranks 4.5 and 4.2 give 300000, so the 4.5 item comes first. Ranks closer
					// than 0.000001 that are not exactly equal compare as 0 and skip the review
					// tiebreak.
					if(rhs.m_fRank==lhs.m_fRank){
						
						return rhs.m_nReviewNumber-lhs.m_nReviewNumber;
					}
					return (int)((rhs.m_fRank - lhs.m_fRank)*1000000);
				}
			});

			break;
		case 2:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {

					// Distance in whole meters from point to each item, computed again on every
					// comparison; the nearest comes first.
					int leftDist=Tools.CalMeterDist(point.x,point.y,lhs.m_fPtX,lhs.m_fPtY);

					int rightDist=Tools.CalMeterDist(point.x,point.y,rhs.m_fPtX,rhs.m_fPtY);

					return leftDist-rightDist;
				}
			});
			break;
		case 3:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// Fewest coupons first, then cheapest.
					if(lhs.m_nCoupon==rhs.m_nCoupon){
						return lhs.m_nPrice-rhs.m_nPrice;
					}

					return lhs.m_nCoupon-rhs.m_nCoupon;
				}
			});

			break;
		case 4:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {

					// Most expensive first; equal prices put fewer coupons first.
					if(lhs.m_nPrice==rhs.m_nPrice){
						return lhs.m_nCoupon-rhs.m_nCoupon;
					}
					return rhs.m_nPrice-lhs.m_nPrice;
				}
			});

		
			break;	
		case 5:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if(lhs.m_nPrice==rhs.m_nPrice){
						return lhs.m_nCoupon-rhs.m_nCoupon;
					}
					return lhs.m_nPrice-rhs.m_nPrice;
				}
			});
			break;
		case 6:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// Highest star count first; equal stars put the cheapest first.
					if(rhs.m_nStarCuisine==lhs.m_nStarCuisine){
						return lhs.m_nPrice-rhs.m_nPrice;
					}
					return rhs.m_nStarCuisine-lhs.m_nStarCuisine;
				}
			});

			break;	
		case 7:
			// The language setting is an index into Constant.LANGUAGE_LIST. Codes 4 and 10 select
			// the China and France collators; code 8 and any other code use English.
			int languageIndex = SettingUtil.getInstance().getLanguage();
			int lang=Constant.LANGUAGE_LIST[languageIndex];
			final Collator cmp;
			switch (lang) {
			case 4:
				cmp = Collator.getInstance(Locale.CHINA);
				 break;
			case 8:
				cmp = Collator.getInstance(Locale.ENGLISH);
				 break;
			case 10:
				cmp = Collator.getInstance(Locale.FRANCE);
				 break;
			default:
				cmp = Collator.getInstance(Locale.ENGLISH);
				 break;
			}
		
			
			// Locale-aware title order. Collections.sort is stable, so titles the collator treats
			// as equal keep their input order.
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {

					return cmp.compare(lhs.m_strTitle, rhs.m_strTitle);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Same orderings as sortHotel, but with no early return for 0, 3 or 5, every index from 0
	 * to 7 reorders the list here, except 2 and 6 when point is null. The list must not be null.
	 */
	public  void sortSearchListHotel(int index,List<RecommendPOIBean> list,final MPoint point) {

		// Only the two orders that read point, or the one that shares its guard with sortHotel,
		// need it. Index 2 would call CalMeterDist on a null point without this return.
		if(point==null&&(index==6||index==2)){
			
			return;
		}
		
		switch (index) {
		case 0:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if(rhs.m_nReviewNumber==lhs.m_nReviewNumber){
						
						return rhs.m_nPhotoNum-lhs.m_nPhotoNum;
						
					}
					return rhs.m_nReviewNumber-lhs.m_nReviewNumber;
				}
			});

			break;
		case 1:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if(rhs.m_fRank==lhs.m_fRank){
						
						return rhs.m_nReviewNumber-lhs.m_nReviewNumber;
					}
					// Same truncated 1,000,000 scaling as sortHotel: rank gaps under 0.000001
					// compare as equal.
					return (int)((rhs.m_fRank - lhs.m_fRank)*1000000);
				}
			});

			break;
		case 2:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {

					// Nearest to point first, by whole meters.
					int leftDist=Tools.CalMeterDist(point.x,point.y,lhs.m_fPtX,lhs.m_fPtY);

					int rightDist=Tools.CalMeterDist(point.x,point.y,rhs.m_fPtX,rhs.m_fPtY);

					return leftDist-rightDist;
				}
			});
			break;
		case 3:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if(lhs.m_nCoupon==rhs.m_nCoupon){
						return lhs.m_nPrice-rhs.m_nPrice;
					}

					return lhs.m_nCoupon-rhs.m_nCoupon;
				}
			});

			break;
		case 4:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					
					if(lhs.m_nPrice==rhs.m_nPrice){
						return lhs.m_nCoupon-rhs.m_nCoupon;
					}
					return rhs.m_nPrice-lhs.m_nPrice;
				}
			});

			
			break;
		case 5:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if(lhs.m_nPrice==rhs.m_nPrice){
						return lhs.m_nCoupon-rhs.m_nCoupon;
					}
					return lhs.m_nPrice-rhs.m_nPrice;
				}
			});
			break;
		case 6:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if(rhs.m_nStarCuisine==lhs.m_nStarCuisine){
						return lhs.m_nPrice-rhs.m_nPrice;
					}
					return rhs.m_nStarCuisine-lhs.m_nStarCuisine;
				}
			});

			break;	
		case 7:
			int languageIndex = SettingUtil.getInstance().getLanguage();
			int lang=Constant.LANGUAGE_LIST[languageIndex];
			final Collator cmp;
			switch (lang) {
			case 4:
				cmp = Collator.getInstance(Locale.CHINA);
				 break;
			case 8:
				cmp = Collator.getInstance(Locale.ENGLISH);
				 break;
			case 10:
				cmp = Collator.getInstance(Locale.FRANCE);
				 break;
			default:
				cmp = Collator.getInstance(Locale.ENGLISH);
				 break;
			}
		
			
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {

					return cmp.compare(lhs.m_strTitle, rhs.m_strTitle);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Reorders in place by sortType. Lists that are null or have fewer than two items return
	 * untouched; a type outside 0 to 4 changes nothing.
	 */
	public  void sortPhotoNearby(List<RecommendPOIBean> infoList, int sortType){
		if(infoList == null || infoList.size() <= 1){
			return;
		}
		
		switch (sortType) {
		case 0:
			// The reference point is the current position from CTopWnd, read once before sorting
			// so every comparison uses the same point.
			final MPoint p = CTopWnd.GetPosition();
			Collections.sort(infoList, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean o1, RecommendPOIBean o2) {
					int left= Tools.CalMeterDist(p.x, p.y, o1.m_fPtX, o1.m_fPtY);
					int right= Tools.CalMeterDist(p.x, p.y, o2.m_fPtX, o2.m_fPtY);
					return left - right;
				}
			});
			
			break;
		case 1:
			Collections.sort(infoList, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean o1, RecommendPOIBean o2) {
					// Larger m_lDateTime first. The long difference is narrowed to int, so only
					// gaps that fit in an int keep their sign.
					return (int)(o2.m_lDateTime - o1.m_lDateTime);
				}
			});
			
			break;
		case 2:
			Collections.sort(infoList, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean o1, RecommendPOIBean o2) {
					// Most likes first; equal counts keep their input order, since the sort is
					// stable.
					return o2.m_nLikeNumber-o1.m_nLikeNumber;
				}
			});
			
			break;
		case 3:
			Collections.sort(infoList, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean o1, RecommendPOIBean o2) {
					// Most reads first.
					return o2.m_nReadNumber - o1.m_nReadNumber;
				}
			});
			
			break;
		case 4:
			Collections.sort(infoList, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean o1, RecommendPOIBean o2) {
					// Rank descending; equal ranks keep their input order.
					return Double.compare(o2.m_fRank, o1.m_fRank);
				}
			});
			
			break;

		default:
			break;
		}
	}

	/**
	 * Reorders in place by index. Indexes 0 and 5 return before the switch, and 4 has no case, so
	 * only 1, 2, 3, 6 and 7 sort.
	 */
	public  void sortShopping(int index,List<RecommendPOIBean> list,final MPoint point) {

		// these sort orders leave the list unchanged
		if(index==0||index==5){
			return;
		}
		
		switch (index) {
		case 0:
			
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {

					if(rhs.m_nReviewNumber==lhs.m_nReviewNumber){
						
						return rhs.m_nPhotoNum-lhs.m_nPhotoNum;
						
					}
					return rhs.m_nReviewNumber-lhs.m_nReviewNumber;
				}
			});

			break;
		case 1:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// Fewest coupons first, then cheapest.
					if(lhs.m_nCoupon==rhs.m_nCoupon){
						return lhs.m_nPrice-rhs.m_nPrice;
					}
					return lhs.m_nCoupon-rhs.m_nCoupon;
				}
			});

			break;
		case 2:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if(lhs.m_nPrice==rhs.m_nPrice){
						return lhs.m_nCoupon-rhs.m_nCoupon;
					}
					// Cheapest first; equal prices put fewer coupons first.
					return lhs.m_nPrice-rhs.m_nPrice;
				}
			});
			break;
		case 3:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if(lhs.m_nPrice==rhs.m_nPrice){
						return lhs.m_nCoupon-rhs.m_nCoupon;
					}
					// Most expensive first; equal prices put fewer coupons first.
					return rhs.m_nPrice-lhs.m_nPrice;

				}
			});

			break;
		
		case 5:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				public  int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					
					if(rhs.m_fRank==lhs.m_fRank){
						
						return rhs.m_nReviewNumber-lhs.m_nReviewNumber;
					}
					return (int)((rhs.m_fRank - lhs.m_fRank)*1000000);
				}
			});

			
			break;	
		case 6:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// Unlike the other sorts, this one has no null guard, so index 6 needs a
					// non-null point.
					int leftDist=Tools.CalMeterDist(point.x,point.y,lhs.m_fPtX,lhs.m_fPtY);
					int rightDist=Tools.CalMeterDist(point.x,point.y,rhs.m_fPtX,rhs.m_fPtY);
					return leftDist-rightDist;
				}
			});
			break;
		case 7:
			// Same language-to-collator choice as sortHotel: codes 4 and 10 pick China and France,
			// anything else English.
			int languageIndex = SettingUtil.getInstance().getLanguage();
			int lang=Constant.LANGUAGE_LIST[languageIndex];
			final Collator cmp;
			switch (lang) {
			case 4:
				cmp = Collator.getInstance(Locale.CHINA);
				 break;
			case 8:
				cmp = Collator.getInstance(Locale.ENGLISH);
				 break;
			case 10:
				cmp = Collator.getInstance(Locale.FRANCE);
				 break;
			default:
				cmp = Collator.getInstance(Locale.ENGLISH);
				 break;
			}
		
			
			Collections.sort(list, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {

					return cmp.compare(lhs.m_strTitle, rhs.m_strTitle);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Reorders in place by index. Index 6 needs a point and returns without one. Indexes 0 and 5
	 * return unsorted, so 1, 2, 3, 6 and 7 are the orders that take effect.
	 */
	public  void sortAttraction(int index,List<RecommendPOIBean> list,final MPoint point) {

		if(point==null&&index==6){
			
			return;
		}

		// these sort orders leave the list unchanged
		if(index==0||index==5){
			return;
		}
		
		switch (index) {
		case 0:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if(rhs.m_nReviewNumber==lhs.m_nReviewNumber){
						
						return rhs.m_nPhotoNum-lhs.m_nPhotoNum;
						
					}
					return rhs.m_nReviewNumber-lhs.m_nReviewNumber;
				}
			});

			break;
		case 1:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// Fewest coupons first, then cheapest.
					if(lhs.m_nCoupon==rhs.m_nCoupon){
						return lhs.m_nPrice-rhs.m_nPrice;
					}
					return lhs.m_nCoupon-rhs.m_nCoupon;
				}
			});

			break;
		case 2:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean o1, RecommendPOIBean o2) {
					// Cheapest first, ties broken by fewer coupons.
					if(o1.m_nPrice==o2.m_nPrice){
						return o1.m_nCoupon-o2.m_nCoupon;
					}
					return o1.m_nPrice-o2.m_nPrice;
				}
			});
			break;
		case 3:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean o1, RecommendPOIBean o2) {
					if(o1.m_nPrice==o2.m_nPrice){
						return o1.m_nCoupon-o2.m_nCoupon;
					}
					// Most expensive first, ties broken by fewer coupons.
					return o2.m_nPrice-o1.m_nPrice;

				}
			});

			break;
		case 5:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					
					if(rhs.m_fRank==lhs.m_fRank){
						
						return rhs.m_nReviewNumber-lhs.m_nReviewNumber;
					}
					return (int)((rhs.m_fRank - lhs.m_fRank)*1000000);
				}
			});

			
			break;	
		case 6:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// Nearest to point first; the guard at the top makes point non-null here.
					int leftDist=Tools.CalMeterDist(point.x,point.y,lhs.m_fPtX,lhs.m_fPtY);
					int rightDist=Tools.CalMeterDist(point.x,point.y,rhs.m_fPtX,rhs.m_fPtY);
					return leftDist-rightDist;
				}
			});
			break;
		case 7:
			// Codes 4 and 10 pick the China and France collators; code 8 and any other code use
			// English.
			int languageIndex = SettingUtil.getInstance().getLanguage();
			int lang=Constant.LANGUAGE_LIST[languageIndex];
			final Collator cmp;
			switch (lang) {
			case 4:
				cmp = Collator.getInstance(Locale.CHINA);
				 break;
			case 8:
				cmp = Collator.getInstance(Locale.ENGLISH);
				 break;
			case 10:
				cmp = Collator.getInstance(Locale.FRANCE);
				 break;
			default:
				cmp = Collator.getInstance(Locale.ENGLISH);
				 break;
			}
		
			
			Collections.sort(list, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {

					return cmp.compare(lhs.m_strTitle, rhs.m_strTitle);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Same orders and guards as sortAttraction: 6 needs a point, 0 and 5 return unsorted, and 1,
	 * 2, 3, 6 and 7 reorder the list.
	 */
	public  void sortRestaurant(int index,List<RecommendPOIBean> list,final MPoint point) {
		
		// Case 6 reads point.x and point.y, so a null point returns before any sort.
		if(point==null&&index==6){
			
			return;
		}

		// these sort orders leave the list unchanged
		if(index==0||index==5){
			return;
		}
		
		switch (index) {
		case 0:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if(rhs.m_nReviewNumber==lhs.m_nReviewNumber){
						
						return rhs.m_nPhotoNum-lhs.m_nPhotoNum;
						
					}
					return rhs.m_nReviewNumber-lhs.m_nReviewNumber;
				}
			});

			break;
		case 1:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// Fewest coupons first, then cheapest.
					if(lhs.m_nCoupon==rhs.m_nCoupon){
						return lhs.m_nPrice-rhs.m_nPrice;
					}
					return lhs.m_nCoupon-rhs.m_nCoupon;
				}
			});

			break;
		case 2:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean o1, RecommendPOIBean o2) {
					if(o1.m_nPrice==o2.m_nPrice){
						return o1.m_nCoupon-o2.m_nCoupon;
					}
					return o1.m_nPrice-o2.m_nPrice;

				}
			});
			break;
		case 3:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean o1, RecommendPOIBean o2) {
					if(o1.m_nPrice==o2.m_nPrice){
						return o1.m_nCoupon-o2.m_nCoupon;
					}
					return o2.m_nPrice-o1.m_nPrice;

				}
			});

			break;
		case 5:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if(rhs.m_fRank==lhs.m_fRank){
						
						return rhs.m_nReviewNumber-lhs.m_nReviewNumber;
					}
					return (int)((rhs.m_fRank - lhs.m_fRank)*1000000);
				}
			});

			
			break;	
		case 6:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// Nearest to point first, in whole meters.
					int leftDist=Tools.CalMeterDist(point.x,point.y,lhs.m_fPtX,lhs.m_fPtY);
					int rightDist=Tools.CalMeterDist(point.x,point.y,rhs.m_fPtX,rhs.m_fPtY);
					return leftDist-rightDist;
				}
			});
			break;
		case 7:
			int languageIndex = SettingUtil.getInstance().getLanguage();
			int lang=Constant.LANGUAGE_LIST[languageIndex];
			final Collator cmp;
			switch (lang) {
			case 4:
				cmp = Collator.getInstance(Locale.CHINA);
				 break;
			case 8:
				cmp = Collator.getInstance(Locale.ENGLISH);
				 break;
			case 10:
				cmp = Collator.getInstance(Locale.FRANCE);
				 break;
			default:
				cmp = Collator.getInstance(Locale.ENGLISH);
				 break;
			}
		
			
			Collections.sort(list, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {

					return cmp.compare(lhs.m_strTitle, rhs.m_strTitle);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Reorders trips in place. There is no early return for 0 or 5 here, so indexes 0, 1, 2, 3, 5,
	 * 6 and 7 all sort, and several orders have no tiebreak.
	 */
	public  void sortTrip(int index,List<RecommendPOIBean> list,final MPoint point) {
		if(point==null&&index==6){
			
			return;
		}
		
		// A null list or one with a single item has nothing to reorder.
		if(list==null||list.size()<=1){
			
			return;
		}
		
		switch (index) {
		case 0:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					if(rhs.m_nReviewNumber==lhs.m_nReviewNumber){
						
						return rhs.m_nPhotoNum-lhs.m_nPhotoNum;
						
					}
					return rhs.m_nReviewNumber-lhs.m_nReviewNumber;
				}
			});

			break;
		case 1:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {

					// Fewest coupons first. There is no price tiebreak; equal counts keep their
					// input order because the sort is stable.
					return lhs.m_nCoupon-rhs.m_nCoupon;
				}
			});

			break;
		case 2:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean o1, RecommendPOIBean o2) {
					
					// Cheapest first, equal prices in input order.
					return o1.m_nPrice-o2.m_nPrice;
				}
			});
			break;
		case 3:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean o1, RecommendPOIBean o2) {
					return o2.m_nPrice-o1.m_nPrice;

				}
			});

			break;
		case 5:
			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// Highest rank first with the 1,000,000 scaling and no review tiebreak; ranks
					// closer than 0.000001 keep their input order.
					return (int)((rhs.m_fRank - lhs.m_fRank)*1000000);
				}
			});

			
			break;	
		case 6:

			Collections.sort(list, new Comparator<RecommendPOIBean>() {

				@Override
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {
					// Nearest to point first; the top guard leaves point non-null here.
					int leftDist=Tools.CalMeterDist(point.x,point.y,lhs.m_fPtX,lhs.m_fPtY);
					int rightDist=Tools.CalMeterDist(point.x,point.y,rhs.m_fPtX,rhs.m_fPtY);
					return leftDist-rightDist;
				}
			});
			break;
		case 7:
			int languageIndex = SettingUtil.getInstance().getLanguage();
			int lang=Constant.LANGUAGE_LIST[languageIndex];
			final Collator cmp;
			switch (lang) {
			case 4:
				cmp = Collator.getInstance(Locale.CHINA);
				 break;
			case 8:
				cmp = Collator.getInstance(Locale.ENGLISH);
				 break;
			case 10:
				cmp = Collator.getInstance(Locale.FRANCE);
				 break;
			default:
				cmp = Collator.getInstance(Locale.ENGLISH);
				 break;
			}
		
			
			Collections.sort(list, new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean lhs, RecommendPOIBean rhs) {

					return cmp.compare(lhs.m_strTitle, rhs.m_strTitle);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Maps each moment with the same context, type remark and nickname into a LinkedList in list
	 * order.
	 */
	public  List<InfoBarItem> moment2InfobarList(List<MomentBean> list,
			Context context,String typeNameRemark,String nickName) {
		List<InfoBarItem> infobarList = new LinkedList<InfoBarItem>();
		for(int i=0;i<list.size();i++){
			InfoBarItem barItem = moment2Infobar(list.get(i), context,typeNameRemark,nickName);
			infobarList.add(barItem);
		}
		return infobarList;
	}

	/**
	 * Builds a type 903 item from a moment. The moment id becomes experienceId and the user id
	 * becomes m_lBoobuzUserId.
	 */
	public  InfoBarItem moment2Infobar(MomentBean b, Context context,String typeNameRemark,String nickName) {
		InfoBarItem barItem = new InfoBarItem();
		barItem.momentAttachments = b.getAttachments();
		barItem.m_fx = b.getPosX();
		barItem.m_fy = b.getPosY();
		barItem.address = b.getAddress();
		// An empty content falls back to the app string sMoments from the given context.
		if (!TextUtils.isEmpty(b.getContent())) {
			barItem.m_strSimpleName = b.getContent();
		} else {
			barItem.m_strSimpleName = context.getString(R.string.sMoments);
		}

		barItem.m_OrigPoitype = 903;
		barItem.momentType = b.getMomentType();
		barItem.m_lBoobuzUserId = b.getUserId();
		barItem.experienceId = b.getMomentId();
		// The creation time is divided by 1000 before it is stored; for example, 1,500,000 becomes
		// 1500.
		barItem.m_lDateTime = b.getCreateTime() / 1000;
		barItem.typeNameRemark = typeNameRemark;

		barItem.userString = nickName;
		barItem.m_nReadNum=b.getViewNum();
		return barItem;
	}

	/**
	 * Builds a type 904 item holding only the sharing id, name and position. The context argument
	 * is not read.
	 */
	public  InfoBarItem tripShareBean2Infobar(TripSharBean tripBean,
			Context context) {
		InfoBarItem barItem=new InfoBarItem();
		barItem.m_OrigPoitype=904;
		barItem.experienceId=tripBean.getOid();
		barItem.m_strSimpleName=tripBean.getSharingName();
		barItem.m_fx=tripBean.getX();
		barItem.m_fy=tripBean.getY();
		return barItem;
	}

	/**
	 * One type 904 item per shared trip, in list order.
	 */
	public  List<InfoBarItem> tripShareList2Infobar(List<TripSharBean> list, Context context) {
		List<InfoBarItem> infoList = new LinkedList<InfoBarItem>();
		for(int i=0;i<list.size();i++){
			infoList.add(tripShareBean2Infobar(list.get(i), context));
		}
		return infoList;
	}

	/**
	 * Returns an empty LinkedList for a null or empty array; otherwise one trip POI per bean, in
	 * array order.
	 */
	public  List<TripPoiInfoBean> recBeans2TripPoiInfos(RecommendPOIBean[] recBeans) {

		List<TripPoiInfoBean> list = new LinkedList<TripPoiInfoBean>();
		if (recBeans == null || recBeans.length == 0) {
			return list;
		}

		for (int i = 0; i < recBeans.length; i++) {
			list.add(recBean2TripPoiBean(recBeans[i]));
		}

		return list;
	}

	/**
	 * Copies a recommended POI into a trip POI. It is not the reverse of tripPoiInfo2InfoBar; it
	 * fills the bean that method reads.
	 */
	public  TripPoiInfoBean recBean2TripPoiBean(RecommendPOIBean poiBean) {
		TripPoiInfoBean tripPoi = new TripPoiInfoBean();
		tripPoi.m_nReadNumber = poiBean.m_nReadNumber;

		tripPoi.m_nLikeNumber = poiBean.m_nLikeNumber;
		tripPoi.m_nReviewNumber = poiBean.m_nReviewNumber;
		tripPoi.m_sStaticName = poiBean.m_sStaticName;
		tripPoi.m_fRank = poiBean.m_fRank;
		tripPoi.m_nStaticLat = poiBean.m_nStaticLat;
		tripPoi.m_nStaticLng = poiBean.m_nStaticLng;
		tripPoi.pointx = poiBean.m_fPtX;
		tripPoi.pointy = poiBean.m_fPtY;

		// This value from m_nPicId is replaced on the next line by m_lPicId.
		tripPoi.m_lPicId = poiBean.m_nPicId;
		tripPoi.m_lPicId = poiBean.m_lPicId;
		tripPoi.name = poiBean.m_strTitle;
		tripPoi.m_nPackageId = poiBean.m_nPackageId;
		// The item id is narrowed to int for the trip POI's id.
		tripPoi.m_PoiId = (int) poiBean.m_lItemId;
		tripPoi.m_sZipFullPath = poiBean.m_sZipFullPath;
		tripPoi.m_sOnlineRelativePath = poiBean.m_sOnlineRelativePath;

		tripPoi.strAddress = poiBean.m_strAddress;

		tripPoi.m_OrigPoitype = poiBean.m_OrigPoitype;
		tripPoi.m_poiSponsorType = poiBean.m_poiSponsorType;
		tripPoi.m_poiRecommendedType = poiBean.m_poiRecommendedType;

		return tripPoi;

	}

	/**
	 * Builds a type 901 recommended POI from booking info, whatever type that booking had.
	 */
	public  RecommendPOIBean bookInfo2Recommend(
			POIDetailBookInfoBean bookInfoBean) {
		RecommendPOIBean r = new RecommendPOIBean();

		r.m_strTitle = bookInfoBean.m_PartnerName;
		r.m_lItemId = bookInfoBean.m_lTripId;
		r.m_lPicId = bookInfoBean.m_lSmallPicId;
		r.m_sZipFullPath = bookInfoBean.m_sZipFullPath;
		r.m_fPtX = bookInfoBean.m_fx;
		r.m_fPtY = bookInfoBean.m_fy;
		r.m_OrigPoitype = 901;
		// The price is truncated, not rounded: 12.9 becomes 12.
		r.m_nPrice = (int) bookInfoBean.m_fPrice;
		r.m_nUnit = bookInfoBean.m_nUnit;

		r.isOnlineInfo = bookInfoBean.isOnlinePoi;

		r.m_poiRecommendedType = bookInfoBean.m_poiRecommendedType;

		r.poiSequence = bookInfoBean.poiSequence;
		r.m_sOnlineRelativePath = bookInfoBean.m_sOnlineRelativePath;
		r.m_lPicId = bookInfoBean.m_lSmallPicId;
		r.m_sBookingId=bookInfoBean.m_sBookingId;

		return r;
	}

	/**
	 * Maps each recommended POI to booking info with a one-photo list. The list must not be null.
	 */
	public  List<POIDetailBookInfoBean> Recommend2bookInfo(
			List<RecommendPOIBean> poi) {
		List<POIDetailBookInfoBean> list = new ArrayList<POIDetailBookInfoBean>();

		for (int i = 0; i < poi.size(); i++) {
			RecommendPOIBean b = poi.get(i);
			POIDetailBookInfoBean bean = new POIDetailBookInfoBean();
			bean.m_PartnerName = b.m_strTitle;
			bean.m_lTripId = b.m_lItemId;
			bean.m_lSmallPicId = b.m_lPicId;
			bean.m_sZipFullPath = b.m_sZipFullPath;
			bean.m_fx = b.m_fPtX;
			bean.m_fy = b.m_fPtY;
			bean.m_sOnlineRelativePath = b.getM_sOnlineRelativePath();
			// The local flag is always the opposite of the bean's online flag.
			bean.m_bIsLocal=!b.isOnlineInfo;
			bean.isOnLine=b.isOnlineInfo;

			bean.m_fPrice = b.getM_nPrice();
			bean.m_nUnit = b.getM_nUnit();
			bean.m_nCoupon = b.getM_nCoupon();
			bean.m_nReviewNumber = b.m_nReviewNumber;
			bean.m_fRank = b.m_fRank;
			bean.m_Summary = b.getM_strSummary();
			bean.m_nUnit = b.m_nUnit;
			// Set to true for every entry, whatever isOnlineInfo holds.
			bean.isOnlinePoi = true;
			bean.poiSequence =b.poiSequence;
			bean.m_poiRecommendedType = b.m_poiRecommendedType;
			bean.m_poiSponsorType = b.m_poiSponsorType;
			bean.m_OrigPoitype = b.m_OrigPoitype;

			bean.m_sBookingId=b.m_sBookingId;

			// The single photo's thumbnail URL is built from the relative path and picture id,
			// with Tools.getOnlinePicUrl's final argument true.
			String url=Tools.getOnlinePicUrl(b.getM_sOnlineRelativePath(), ""+b.m_lPicId,true);

			List<PhotoInfo> picList = new ArrayList<PhotoInfo>();
			PhotoInfo p = new PhotoInfo();
			p.setThumUrl(url);
			picList.add(p);
			bean.m_strOnlineUrl = picList;
			bean.m_bHasOptions = false;

			list.add(bean);
		}
		return list;

	}

	/**
	 * Loads the detail-page icon through the shared instance, using the day or night choice from
	 * DateUtils.isDayNight and the given or a new BitmapUtils.
	 */
	public void setPoiListImgPicture2(Context context,BitmapUtils bitmapUtil,ImageView poiIcon, InfoBarItem item) {
		getInstance().setDetailPagePoiIcon2(context,bitmapUtil,poiIcon, item,DateUtils.isDayNight(),true);
	}

	/**
	 * Loads an item's icon. An online photo is used when both the relative path and the picture id
	 * are set; otherwise the icon comes from the item's type. A null item does nothing.
	 */
	public  void setPoiIcon(Context context,final ImageView imageView,
			final InfoBarItem infoBarItem,boolean isDay){
		
		
		if(infoBarItem==null){
			return;
		}
		
		// A relative path with a zero picture id cannot form a photo URL, so that case also falls
		// back to the type icon.
		if (!TextUtils.isEmpty(infoBarItem.m_sOnlineRelativePath)) {
			
			if (infoBarItem.m_nSmallPicId != 0) {
				final String url = Tools.getOnlinePicUrl(infoBarItem.m_sOnlineRelativePath, infoBarItem.m_nSmallPicId+"",true);
				Tools.setImageViewBitmap(context, imageView, url);
			} else {
				setPoiIconByType(context,imageView, infoBarItem,isDay);
			}
		} else {
			setPoiIconByType(context,imageView, infoBarItem,isDay);
		}
		
	}

	/**
	 * Chooses an icon name by type priority: sponsor type first, then recommended type, then orig
	 * type. The names then go through displayPoiBrandPic with BitmapUtils enabled.
	 */
	public void setPoiIconByType(Context context,final ImageView imageView, InfoBarItem infoBarItem,boolean isDay) {
		final String poiImageUrl_w;
		final String poiImageUrl;
		// Sponsor icons always use the name without a suffix, by day and by night.
		if (infoBarItem.m_poiSponsorType != 0){
			poiImageUrl_w=Tools.getPoiTypeWithSubImgId2(infoBarItem.m_poiSponsorType,infoBarItem.m_iconName,"");
			this.displayPoiBrandPic(context, poiImageUrl_w,null,imageView,true);
		}else if(infoBarItem.m_poiRecommendedType !=0){
			// poiImageUrl holds the "_w" name used at night; poiImageUrl_w holds the suffix-less
			// name used by day.
			poiImageUrl=Tools.getPoiTypeWithSubImgId2(infoBarItem.m_poiRecommendedType,infoBarItem.m_iconName, "_w");
			poiImageUrl_w=Tools.getPoiTypeWithSubImgId2(infoBarItem.m_poiRecommendedType,infoBarItem.m_iconName, "");

			if(isDay){
				this.displayPoiBrandPic(context, poiImageUrl_w,null,imageView,true);
			}else{
				this.displayPoiBrandPic(context, poiImageUrl,null,imageView,true);
			}
		} else {
			// Same day/night choice as above, keyed by the orig type.
			poiImageUrl=Tools.getPoiTypeWithSubImgId2(infoBarItem.m_OrigPoitype,infoBarItem.m_iconName, "_w");
			poiImageUrl_w=Tools.getPoiTypeWithSubImgId2(infoBarItem.m_OrigPoitype,infoBarItem.m_iconName, "");

			if(isDay){
				this.displayPoiBrandPic(context, poiImageUrl_w,null,imageView,true);
			}else{
				this.displayPoiBrandPic(context, poiImageUrl,null,imageView,true);
			}

		}
		
	}

	/**
	 * Shows the picture stored in the item's zip package. If it cannot be read, the type icon is
	 * shown instead.
	 */
	public  void setNativeBitmap(Context context,ImageView imageView, InfoBarItem infoBarItem,boolean isDay) {
		// The display density is truncated to int before it is passed on: 2.625 becomes 2 and 0.75
		// becomes 0.
		final Bitmap bitmap = Tools.getZipPicByZipPath(infoBarItem.m_nSmallPicId, infoBarItem.m_sZipFullPath, (int) context.getResources().getDisplayMetrics().density);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			setPoiIconByType(context,imageView, infoBarItem,isDay);
		}

		
	}

	/**
	 * Picks one source by priority: a hotel thumbnail or online photo for hotel-flagged items, an
	 * online photo for online items with a picture, a sponsor icon, the zip picture, a
	 * recommended-type icon, then an orig-type or subway and train icon. By day the name has no
	 * suffix; by night it ends in "_w".
	 */
	public void setDetailPagePoiIcon2(Context context,BitmapUtils bu,ImageView poiIcon, InfoBarItem infoBarItem, boolean isDay, boolean useBu) {
		
		// Hotel-flagged items use the online photo when they have no hotel thumbnail URL, and the
		// CommonUtils hotel picture URL otherwise.
		if(infoBarItem.isExpedia){
			
			if(TextUtils.isEmpty(infoBarItem.onLineHotelUrl)){
				Tools.setImageViewBitmap(context, poiIcon, Tools.getOnlinePicUrl(infoBarItem.m_sOnlineRelativePath,""+infoBarItem.m_nSmallPicId,true));
			}else{
				Tools.setImageViewBitmap(context, poiIcon, CommonUtils.getExpediaPicUrl(infoBarItem.onLineHotelUrl,true));
			}
			
		}else if(infoBarItem.isLoadOnLineInfo&&infoBarItem.m_nSmallPicId!=0){
			
			// Online items need a non-zero picture id; with id 0 they fall through to the
			// type-based choices below.
			Tools.setImageViewBitmap(context, poiIcon, Tools.getOnlinePicUrl(infoBarItem.m_sOnlineRelativePath,""+infoBarItem.m_nSmallPicId,true));
		
		}else if (infoBarItem.m_poiSponsorType != 0) {
			
			// A sponsor icon ignores isDay and always uses the suffix-less name.
			final String poiImageUrl=Tools.getPoiTypeWithSubImgId2(infoBarItem.m_poiSponsorType,infoBarItem.m_iconName, "");

			this.displayPoiBrandPic(context, poiImageUrl,bu,poiIcon,useBu);
		
		}else if (infoBarItem.m_nSmallPicId != 0) {
			
			// The zip picture path. When it cannot be read, the icon comes from a drawable
			// resource id by orig type, not through displayPoiBrandPic.
			final Bitmap bitmap =Tools.getZipPicByZipPath(infoBarItem.m_nSmallPicId, infoBarItem.m_sZipFullPath, (int) context.getResources().getDisplayMetrics().density);

			if (bitmap != null) {
				poiIcon.setImageBitmap(bitmap);
			} else if(isDay){
				poiIcon.setImageResource(Tools.getPoiTypeWithSubImgId(context.getResources(),
						infoBarItem.m_OrigPoitype, infoBarItem.m_iconName,
						context.getPackageName(),""));
			}else{
				poiIcon.setImageResource(Tools.getPoiTypeWithSubImgId(context.getResources(),
						infoBarItem.m_OrigPoitype, infoBarItem.m_iconName,
						context.getPackageName(),"_w"));
			}

		} else if(infoBarItem.m_poiRecommendedType!=0){
			// Used only when there is no sponsor type and no small picture id.
			final String poiImageUrl=Tools.getPoiTypeWithSubImgId2(infoBarItem.m_poiRecommendedType,infoBarItem.m_iconName, isDay?"" : "_w");
			this.displayPoiBrandPic(context, poiImageUrl,bu,poiIcon,useBu);
		} else {
			final String poiImageUrl=Tools.getPoiTypeWithSubImgId2(infoBarItem.m_OrigPoitype,infoBarItem.m_iconName, isDay?"" : "_w");

			String iconName=null;
			// Subway and train types get a name built from the admin and province ids by CTopWnd,
			// then passed through Tools.convertPicName. The day/night name computed above is not
			// used for them.
			if(POITYPE.isSubwayTrainType(infoBarItem.m_OrigPoitype)){
					iconName=CTopWnd.ConvertTrainSubwayIcons(infoBarItem.m_OrigPoitype,infoBarItem.nAdminId, (int)infoBarItem.provinceId);
					iconName=Tools.convertPicName(iconName);
			}else{
				iconName=poiImageUrl;
			}

			this.displayPoiBrandPic(context, iconName,bu,poiIcon,useBu);
		}
		
	}

	/**
	 * Shows a named icon. It reads from the brand-picture zip when that exists, and otherwise
	 * loads the file from the remote icon directory. poiImageRes must not be null.
	 */
	public  void displayPoiBrandPic(Context context,
			String poiImageRes,BitmapUtils bitmapUtil,ImageView poiIcon,boolean useBitmapUtil) {
		String poiImageName;
		// Names starting with "poiphoto_" are JPEG files; every other name gets .png. For example,
		// "poiphoto_12" becomes "poiphoto_12.jpg".
		if(poiImageRes.startsWith("poiphoto_")){
			poiImageName=poiImageRes+".jpg";
		}else{
			poiImageName=poiImageRes+".png";
		}
		
		
		// Once the brand-picture zip exists, every icon is read from it and nothing is fetched
		// remotely.
		if(Tools.isPoiBrandPicExist()){
			poiIcon.setImageBitmap(Tools.GetPoiBrandPicFromZip(poiImageName, context));
		}else{
			String url = "http://mdownload.example/icon/"+poiImageName;
			if(useBitmapUtil){
				// A missing BitmapUtils is created and configured here for this call; the caller's
				// reference is not updated, so the next call builds another.
				if(bitmapUtil==null){
					bitmapUtil = Utils.configBitmapUtil(context, new BitmapUtils(context), true, Tools.getPhotoPath(context));
				}
				bitmapUtil.display(poiIcon, url);
			}else{
				// With useBitmapUtil false, the remote file is loaded through
				// Tools.setImageViewBitmap instead.
				Tools.setImageViewBitmap(context, poiIcon,url);
			}
		}
	}

	/**
	 * Builds the remote icon address for an online POI: id 42 gives the file z_42.png in the same
	 * icon directory displayPoiBrandPic uses.
	 */
	public String getOnlinePoiPhotoURL(int poiID) {
		return "http://mdownload.example/icon/z_" + poiID + ".png";
	}

	/**
	 * Maps each search result with the same Boobuz id and type remark into a LinkedList. The list
	 * must not be null.
	 */
	public  List<InfoBarItem> searchResult2InforbarList(
			List<SearchResultItem> searchResults, long boobuzId,String typeNameRemark) {
		List<InfoBarItem> infobarList = new LinkedList<InfoBarItem>();
		for(int i=0;i<searchResults.size();i++){
			SearchResultItem sr = searchResults.get(i);
			InfoBarItem barItem = searchResult2Inforbar(sr, boobuzId,typeNameRemark);
			infobarList.add(barItem);
		}
		return infobarList;
	}

	/**
	 * Builds an item from a search result. It then adjusts ids for Boobuz users, moments (174),
	 * type 171, online results, trips (901) and travel books (902). Later steps overwrite earlier
	 * ones, so their order decides the final ids.
	 */
	public  InfoBarItem searchResult2Inforbar(SearchResultItem sr, long boobuzId,String typeNameRemark){
		InfoBarItem barItem = new InfoBarItem();
		// The coordinates go through their decimal strings, so a float such as 1.1f arrives as the
		// double 1.1.
		barItem.m_fx = new BigDecimal(sr.m_fx + "").doubleValue();
		barItem.m_fy = new BigDecimal(sr.m_fy + "").doubleValue();
		barItem.m_strResultText = sr.m_strResultText;
		barItem.m_nPoiId = sr.m_poiId;
		barItem.m_OrigPoitype = sr.m_OrigPoitype;
		// An orig type of 0 falls back to the result's plain POI type.
		if(barItem.m_OrigPoitype==0){
			barItem.m_OrigPoitype = sr.getM_poitype();
		}
		barItem.m_poiRecommendedType = sr.m_poiRecommendedType;
		// The test reads the result's own orig type, not the fallback value set just above.
		if(sr.m_OrigPoitype==ORIGPOITYPE){
			barItem.m_poiSponsorType = sr.m_poisubtype;
		}else{
			barItem.m_poiSponsorType = sr.m_poiSponsorType;
		}
		barItem.m_iconName = sr.m_iconName;
		barItem.m_nSmallPicId = sr.m_lSmallPicId;
		barItem.m_nPackageId = sr.m_nPackageId;
		barItem.m_sZipFullPath = sr.m_sZipFullPath;
		barItem.m_nDisLikeNum = sr.m_nDisLikeNum;
		barItem.m_nLikeNum = sr.m_nLikeNum;
		barItem.m_eItemCategory = sr.m_eItemCategory;
		barItem.m_bContainHouseNumber = sr.m_bContainHouseNumber;
		barItem.m_bPureDigitHouseBlock = sr.m_bPureDigitHouseBlock;
		barItem.m_brandtype = sr.m_brandtype;
		barItem.typeNameRemark=typeNameRemark;
		barItem.isClickMapPOI =false;
		barItem.poiDistance = sr.m_strDistance;
		barItem.m_strSimpleName = sr.m_strSimpleName;
		barItem.poiAddress = sr.m_strAddress;	
		// A non-zero Boobuz id marks the item as that user's. Its type remark is replaced with the
		// app string sBoobuz, whatever typeNameRemark was passed.
		if(boobuzId != 0l){
			barItem.m_lBoobuzUserId = boobuzId;
			barItem.typeNameRemark=SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sBoobuz);
			long loginUserId = SettingUtil.getInstance().loginSuccess();
			barItem.isBoobuz = true;
			// The item counts as the user's own only when someone is logged in and the login id
			// equals boobuzId.
			if(loginUserId>0 && loginUserId==boobuzId){
				barItem.isMineBoobuz=true;
			}
		}
		// Overrides the false assigned earlier, so every result leaves as a clicked map POI.
		barItem.isClickMapPOI = true;
		// The online id is first derived from the local POI id by CTopWnd. The online branch below
		// can replace it.
		barItem.m_lOnlinePoiId = CTopWnd.GetOnLinePoiId(barItem.m_nPoiId);
		// For type 174 the derived online id becomes the experience id with moment type 2. The
		// value is taken before the online branch replaces m_lOnlinePoiId.
		if(sr.m_OrigPoitype==174){
			barItem.experienceId = barItem.m_lOnlinePoiId;
			barItem.momentType = 2;
		}else if(sr.m_OrigPoitype==171 && barItem.m_lOnlinePoiId !=0){
			// For type 171, a non-zero derived id replaces the Boobuz user id, including one set
			// from the boobuzId argument.
			barItem.m_lBoobuzUserId = barItem.m_lOnlinePoiId;
		}
		// Online results take their ids, photo path and names from the result itself. Their static
		// lat/lng are computed back from the map x/y with MathLib.Mercat2LatLon.
		if(sr.isOnline){
			barItem.isLoadOnLineInfo = true;
			barItem.m_lOnlinePoiId = sr.onlinePoiId;
			barItem.m_sOnlineRelativePath = sr.getOnlinePhotoPath();
			
			barItem.m_nSmallPicId = sr.getM_lSmallPicId();
			MPoint pt = new MPoint();
			pt.x = sr.m_fx;
			pt.y = sr.m_fy;
			LatLngPoint latLngPoint = MathLib.Mercat2LatLon(pt);
			barItem.m_nStaticLat = latLngPoint.getnStaticLat();
			barItem.m_nStaticLng = latLngPoint.getnStaticLng();
			barItem.m_sStaticName = sr.getStaticName();
			barItem.localAddress = sr.getLocalAddress();
			barItem.m_strSimpleName = sr.getM_strSimpleName();
			barItem.poiAddress = sr.m_strAddress;
			barItem.m_nPoiId = sr.m_poiId;
		}else{
			// Offline results keep the static position and name that came with the search result.
			barItem.m_nStaticLat= sr.staticLat;
			barItem.m_nStaticLng=sr.staticLng;
			barItem.m_sStaticName=sr.staticName;
		}
		

		// Trips (901) use the POI id as the trip id, together with the result's POI sequence.
		if(barItem.m_OrigPoitype==901){
			barItem.m_lTripId=sr.m_poiId;
			barItem.poiSequence=sr.poiSequence;
		}
		
		if(barItem.m_OrigPoitype==902){
			barItem.m_lTripId=sr.m_poiId;

			// A null or empty parse leaves travelBookPoiIds as a new InfoBarItem has it. Otherwise
			// the item ids are joined by commas: ids 11, 12 and 13 give "11,12,13".
			TravelBookLinkBean []top5=JniMethods.ParseTravelBookLinks(sr.top5POI,0);

			if(top5==null||top5.length==0){

			}else{
				StringBuilder top5Builder=new StringBuilder();
				for(int i=0;i<top5.length;i++){
					if(i!=top5.length-1){
						top5Builder.append(top5[i].m_nItemId+",");
					}else{
						top5Builder.append(top5[i].m_nItemId);
					}

				}

				barItem.travelBookPoiIds=top5Builder.toString();
			}


			// The directory links are joined the same way into travelBookSubIds, which
			// recommendPOI2InfoBar also copies for 902.
			TravelBookLinkBean []directiory=JniMethods.ParseTravelBookLinks(sr.directory,0);


			if(directiory==null||directiory.length==0){

			}else{
				StringBuilder directioryBuilder=new StringBuilder();
				for(int i=0;i<directiory.length;i++){
					if(i!=directiory.length-1){
						directioryBuilder.append(directiory[i].m_nItemId+",");
					}else{
						directioryBuilder.append(directiory[i].m_nItemId);
					}

				}
				barItem.travelBookSubIds=directioryBuilder.toString();
			}

		}
		Debuglog.i("tag", "=== searchResult2Inforbar() barItem.nAdminId = "+barItem.nAdminId);
		// The admin, province and level ids are copied last. The subway and train icon choice in
		// setDetailPagePoiIcon2 reads the first two.
		barItem.nAdminId = sr.getnAdminId();
		barItem.provinceId = sr.getProvinceId();
		barItem.nAdminLevel = sr.getnAdminLevel();
		return barItem;
	}

	/**
	 * Copies an item into a MyCar, mirroring searchResult2Inforbar's id steps. The online id
	 * derived from the POI id drives the 174 and 171 branches, then is replaced by the item's own
	 * m_lOnlinePoiId.
	 */
	public MyCar inforbar2MyCar(InfoBarItem infoBarItem){
		MyCar myCar = new MyCar();
		myCar.m_fx = new BigDecimal(infoBarItem.m_fx + "").doubleValue();
		myCar.m_fy = new BigDecimal(infoBarItem.m_fy + "").doubleValue();
		myCar.m_strResultText = infoBarItem.m_strResultText;
		myCar.m_nPoiId = infoBarItem.m_nPoiId;
		myCar.m_OrigPoitype = infoBarItem.m_OrigPoitype;
		myCar.m_OrigPoitype = infoBarItem.m_OrigPoitype;
		myCar.m_poiRecommendedType = infoBarItem.m_poiRecommendedType;
		myCar.m_poiSponsorType = infoBarItem.m_poiSponsorType;
		myCar.m_iconName = infoBarItem.m_iconName;
		myCar.m_nSmallPicId = infoBarItem.m_nSmallPicId;
		myCar.m_nPackageId = infoBarItem.m_nPackageId;
		myCar.m_sZipFullPath = infoBarItem.m_sZipFullPath;
		myCar.m_nDisLikeNum = infoBarItem.m_nDisLikeNum;
		myCar.m_nLikeNum = infoBarItem.m_nLikeNum;
		myCar.m_eItemCategory = infoBarItem.m_eItemCategory;
		myCar.m_bContainHouseNumber = infoBarItem.m_bContainHouseNumber;
		myCar.m_bPureDigitHouseBlock = infoBarItem.m_bPureDigitHouseBlock;
		myCar.m_brandtype = infoBarItem.m_brandtype;
		myCar.isClickMapPOI =false;
		myCar.poiDistance = infoBarItem.poiDistance;
		myCar.m_strSimpleName = infoBarItem.m_strSimpleName;
		myCar.poiAddress = infoBarItem.poiAddress;
		myCar.isClickMapPOI = true;
		myCar.m_lOnlinePoiId = CTopWnd.GetOnLinePoiId(myCar.m_nPoiId);
		if(myCar.m_OrigPoitype==174){
			myCar.experienceId = myCar.m_lOnlinePoiId;
			myCar.momentType = 2;
		}else if(infoBarItem.m_OrigPoitype==171 && myCar.m_lOnlinePoiId !=0){
			myCar.m_lBoobuzUserId = myCar.m_lOnlinePoiId;
		}
		myCar.isLoadOnLineInfo = infoBarItem.isLoadOnLineInfo;
		
		myCar.m_lOnlinePoiId = infoBarItem.m_lOnlinePoiId;
		myCar.m_sOnlineRelativePath = infoBarItem.m_sOnlineRelativePath;
		myCar.m_nSmallPicId = infoBarItem.m_nSmallPicId;
		myCar.localAddress = infoBarItem.localAddress;
		myCar.m_strSimpleName = infoBarItem.m_strSimpleName;
		myCar.poiAddress = infoBarItem.poiAddress;
		myCar.m_nPoiId = infoBarItem.m_nPoiId;
		myCar.m_nStaticLat = infoBarItem.m_nStaticLat;
		myCar.m_nStaticLng = infoBarItem.m_nStaticLng;
		myCar.m_sStaticName = infoBarItem.m_sStaticName;
		
		myCar.nAdminId = infoBarItem.nAdminId;
		myCar.provinceId = infoBarItem.provinceId;
		myCar.nAdminLevel = infoBarItem.nAdminLevel;
		return myCar;
	}
	
	/**
	 * Reverse of inforbar2MyCar, with the same steps: the derived online id feeds the 174 and 171
	 * branches and is then replaced by the car's stored online id.
	 */
	public  InfoBarItem myCar2Inforbar(MyCar myCar){
		InfoBarItem infoBarItem = new InfoBarItem();
		infoBarItem.m_fx = new BigDecimal(myCar.m_fx + "").doubleValue();
		infoBarItem.m_fy = new BigDecimal(myCar.m_fy + "").doubleValue();
		infoBarItem.m_strResultText = myCar.m_strResultText;
		infoBarItem.m_nPoiId = myCar.m_nPoiId;
		infoBarItem.m_OrigPoitype = myCar.m_OrigPoitype;
		infoBarItem.m_OrigPoitype = myCar.m_OrigPoitype;
		infoBarItem.m_poiRecommendedType = myCar.m_poiRecommendedType;
		infoBarItem.m_poiSponsorType = myCar.m_poiSponsorType;
		infoBarItem.m_iconName = myCar.m_iconName;
		infoBarItem.m_nSmallPicId = myCar.m_nSmallPicId;
		infoBarItem.m_nPackageId = myCar.m_nPackageId;
		infoBarItem.m_sZipFullPath = myCar.m_sZipFullPath;
		infoBarItem.m_nDisLikeNum = myCar.m_nDisLikeNum;
		infoBarItem.m_nLikeNum = myCar.m_nLikeNum;
		infoBarItem.m_eItemCategory = myCar.m_eItemCategory;
		infoBarItem.m_bContainHouseNumber = myCar.m_bContainHouseNumber;
		infoBarItem.m_bPureDigitHouseBlock = myCar.m_bPureDigitHouseBlock;
		infoBarItem.m_brandtype = myCar.m_brandtype;
		infoBarItem.isClickMapPOI =false;
		infoBarItem.poiDistance = myCar.poiDistance;
		infoBarItem.m_strSimpleName = myCar.m_strSimpleName;
		infoBarItem.poiAddress = myCar.poiAddress;
		infoBarItem.isClickMapPOI = true;
		// The 174 and 171 ids below come from this derived value, not from myCar.m_lOnlinePoiId.
		infoBarItem.m_lOnlinePoiId = CTopWnd.GetOnLinePoiId(infoBarItem.m_nPoiId);
		if(myCar.m_OrigPoitype==174){
			infoBarItem.experienceId = infoBarItem.m_lOnlinePoiId;
			infoBarItem.momentType = 2;
		}else if(myCar.m_OrigPoitype==171 && infoBarItem.m_lOnlinePoiId !=0){
			infoBarItem.m_lBoobuzUserId = infoBarItem.m_lOnlinePoiId;
		}
		infoBarItem.isLoadOnLineInfo = myCar.isLoadOnLineInfo;
		infoBarItem.m_lOnlinePoiId = myCar.m_lOnlinePoiId;
		infoBarItem.m_sOnlineRelativePath = myCar.m_sOnlineRelativePath;
		infoBarItem.m_nSmallPicId = myCar.m_nSmallPicId;
		infoBarItem.localAddress = myCar.localAddress;
		infoBarItem.m_strSimpleName = myCar.m_strSimpleName;
		infoBarItem.poiAddress = myCar.poiAddress;
		infoBarItem.m_nPoiId = myCar.m_nPoiId;
		infoBarItem.m_nStaticLat = myCar.m_nStaticLat;
		infoBarItem.m_nStaticLng = myCar.m_nStaticLng;
		infoBarItem.m_sStaticName = myCar.m_sStaticName;
		
		infoBarItem.nAdminId = myCar.nAdminId;
		infoBarItem.provinceId = myCar.provinceId;
		infoBarItem.nAdminLevel = myCar.nAdminLevel;
		return infoBarItem;
	}

	/**
	 * Copies an item's position, ids, types, pictures and static location into a trip detail bean.
	 */
	public TripDetailBean info2TripDetail(InfoBarItem infoBarItem ){
		TripDetailBean newTripDetailBean = new TripDetailBean();
		newTripDetailBean.setName(infoBarItem.m_strSimpleName);
		newTripDetailBean.setPointx(infoBarItem.m_fx);
		newTripDetailBean.setPointy(infoBarItem.m_fy);
		newTripDetailBean.setM_PoiId(infoBarItem.m_nPoiId);
		newTripDetailBean.m_OrigPoitype=infoBarItem.m_OrigPoitype;
		newTripDetailBean.m_poiRecommendedType=infoBarItem.m_poiRecommendedType;
		newTripDetailBean.m_poiSponsorType=infoBarItem.m_poiSponsorType;
		newTripDetailBean.setM_nPackageId(infoBarItem.m_nPackageId);
		newTripDetailBean.setM_sZipFullPath(infoBarItem.m_sZipFullPath);
		newTripDetailBean.setM_sOnlineRelativePath(infoBarItem.m_sOnlineRelativePath);
		newTripDetailBean.setM_nPicId(infoBarItem.m_nSmallPicId);
		newTripDetailBean.setPoiAddress(infoBarItem.poiAddress);
		newTripDetailBean.setM_sStaticName(infoBarItem.m_sStaticName);
		// The static coordinates are narrowed to int for the trip detail setters.
		newTripDetailBean.setM_nStaticLat((int)infoBarItem.m_nStaticLat);
		newTripDetailBean.setM_nStaticLng((int)infoBarItem.m_nStaticLng);
		return newTripDetailBean;
	}

	/**
	 * Builds a favorite-or-history item from a common-use address. The place name serves as both
	 * the result text and the address, and the static name is also stored as the remark.
	 */
	public  InfoBarItem commUserAdd2Info(CommUseAddrBean commUseAddrBean) {
		InfoBarItem barItem=new InfoBarItem();
		barItem.m_strResultText=commUseAddrBean.getsPlaceName();
		barItem.poiAddress=commUseAddrBean.getsPlaceName();
		barItem.m_fx = commUseAddrBean.getPointx();
		barItem.m_fy = commUseAddrBean.getPointy();

		barItem.m_OrigPoitype=commUseAddrBean.getM_OrigPoitype();
		barItem.m_poiSponsorType=commUseAddrBean.getM_poiSponsorType();
		barItem.m_poiRecommendedType=commUseAddrBean.getM_poiRecommendedType();
		barItem.m_sBookingId="";
		barItem.m_strSimpleName=commUseAddrBean.getSimpleName();
		barItem.m_nPackageId=commUseAddrBean.getM_nPackageId();
		barItem.m_nSmallPicId=commUseAddrBean.getM_nSmallPicId();
		barItem.m_sZipFullPath=commUseAddrBean.getM_sZipFullPath();
		barItem.remark=commUseAddrBean.getM_sStaticName();
		barItem.m_nStaticLat=commUseAddrBean.getM_nStaticLat();
		barItem.m_sStaticName=commUseAddrBean.getM_sStaticName();
		barItem.m_nStaticLng=commUseAddrBean.getM_nStaticLng();
		barItem.m_sZipFullPath=commUseAddrBean.getM_sZipFullPath();
		barItem.m_sOnlineRelativePath= commUseAddrBean.getOnlinePhotoPath();
		barItem.m_nSmallPicId=commUseAddrBean.getM_nSmallPicId();
		barItem.m_lOnlinePoiId=commUseAddrBean.getM_lServerPoiId();
		barItem.isFavoriteOrHistory=true;
		return barItem;
	}

	/**
	 * Builds an address history record stamped with the current time. Constant.IsOnlinePOI on the
	 * local id decides whether the record stores a server id or static map info.
	 */
	public AdressHistoryRecordBean info2AddHis(InfoBarItem b){
		
		AdressHistoryRecordBean bean = new AdressHistoryRecordBean();
		bean.setPointx(b.m_fx);
		bean.setPointy(b.m_fy);
		bean.setRecordTime(DateUtils.getCurrTime());
		bean.setsPlaceName(b.m_strResultText);
		bean.setSimpleName(b.m_strSimpleName);
		bean.setM_nPackageId(b.m_nPackageId);
		bean.setM_nSmallPicId(b.m_nSmallPicId);
		bean.setM_eItemCategory(b.m_eItemCategory);
		bean.setM_bContainHouseNumber(b.m_bContainHouseNumber);
		bean.setM_bPureDigitHouseBlock(b.m_bPureDigitHouseBlock);
		bean.setM_brandtype(b.m_brandtype);
		bean.setM_sZipFullPath(b.m_sZipFullPath);
		bean.setM_poiSponsorType(b.m_poiSponsorType);
		bean.setM_poiRecommendedType(b.m_poiRecommendedType);
		bean.setM_poiType(b.m_OrigPoitype);
		
		if(Constant.IsOnlinePOI(b.m_nPoiId)){
			long onLinePoiId = 0;
			// A non-zero local id is turned into the online id by CTopWnd; with id 0 the item's
			// own online id is used.
			if(b.m_nPoiId != 0){
				onLinePoiId = CTopWnd.GetOnLinePoiId(b.m_nPoiId);
			}else{
				onLinePoiId = b.m_lOnlinePoiId;
			}
			bean.setM_lServerPoiId(onLinePoiId);
			bean.setbOnlinePOI(true);
		}else{
			// With no static info for the id, the record gets no static fields and its online flag
			// is not set here.
			StaticPOIInfo staticPOIinfo = CTopWnd.GetStaticInfoByPoiID(b.m_nPoiId);
			if (staticPOIinfo!= null) {
				bean.setM_sStaticName(staticPOIinfo.m_sStaticName);
				bean.setM_nStaticLng(staticPOIinfo.m_nStaticLng);
				bean.setM_nStaticLat(staticPOIinfo.m_nStaticLat);
				bean.setbOnlinePOI(false);
			}
		}
		
		return bean;
	}

	/**
	 * Rebuilds an item from an address history record, as a favorite-or-history entry.
	 */
	public  InfoBarItem addrHis2Info(AdressHistoryRecordBean bean) {
		
		InfoBarItem b=new InfoBarItem();
		
		b.m_strResultText=bean.getsPlaceName();
		// The coordinates pass through float, so doubles lose precision here: 116.3975 is kept
		// only to about seven significant digits.
		b.m_fx = (float) bean.getPointx();
		b.m_fy = (float) bean.getPointy();

		b.m_OrigPoitype=bean.m_OrigPoitype;
		b.m_poiSponsorType=bean.m_poiSponsorType;
		b.m_poiRecommendedType=bean.m_poiRecommendedType;
		b.m_sBookingId="";
		b.m_strSimpleName=bean.getSimpleName();
		b.m_nPackageId=bean.getM_nPackageId();
		b.m_nSmallPicId=bean.getM_nSmallPicId();
		b.m_eItemCategory=bean.getM_eItemCategory();
		b.m_bContainHouseNumber=bean.isM_bContainHouseNumber();
		b.m_bPureDigitHouseBlock=bean.isM_bPureDigitHouseBlock();
		b.m_brandtype=bean.getM_brandtype();
		b.m_sZipFullPath=bean.m_sZipFullPath;
		// Replaces the orig type assigned from the field above with the record's stored POI type,
		// which info2AddHis saves from the item's orig type.
		b.m_OrigPoitype=bean.getM_poiType();

		b.isLoadOnLineInfo=bean.isOnlinePoi();

		b.hotelId=bean.getHotelId();
		b.isExpedia=bean.isExpedia();

		// The online relative path is filled from the record's zip path; the record has no
		// separate online path field here.
		b.m_sOnlineRelativePath=bean.m_sZipFullPath;

		b.isFavoriteOrHistory=true;
		
			b.m_sStaticName = bean.getM_sStaticName();
			b.m_nStaticLat = bean.getM_nStaticLat();
			b.m_nStaticLng = bean.getM_nStaticLng();
			b.m_nPoiId=bean.getPoiId();
		
		return b;
	}
	
	/**
	 * Builds an online recommended POI from a hotel summary, with item id 0 and no separate online
	 * data. h and its short description must not be null.
	 */
	public RecommendPOIBean hotelSummaryRecPOIBean(HotelSummary h) {
		RecommendPOIBean r = new RecommendPOIBean();
		r.m_lItemId = 0;
		r.isOnlineInfo=true;
		r.hotelSummary = h;
		r.m_poiType = 15252;

		r.hotelId = h.getHotelId();
		r.m_strTitle = h.getName();

		
		// Line breaks become spaces before the HTML is parsed, and any markup left is then removed
		// by CommonUtils.removeHtmlFlag.
		String desc = CommonUtils.removeHtmlFlag(Html.fromHtml(h.getShortDescription().replace("\r\n"," ")).toString());
		r.setM_strSummary(desc);
		
		// The distance is truncated before the unit is appended: 1.8 with unit "km" gives "1km".
		int dis = (int) h.getProximityDistance();
		r.onLinePoiDistance = dis+h.getProximityUnit();
		// The hotel's lat/lng are adjusted by CTopWnd.ShiftPosition before being projected to the
		// map's x/y.
		LatLngPoint p = CTopWnd.ShiftPosition(h.getLatitude(), h.getLongitude());
		MPoint mPoint=MathLib.LatLon2Mercat(p.dlat,p.dlng);
		r.m_fPtX = mPoint.x;
		r.m_fPtY = mPoint.y;

		r.isHaveOnlieInfo = false;

		// A zero rating leaves the star fields unset. Any other rating is truncated, so 3.5
		// becomes 3 stars.
		if (h.getHotelRating()!=0) {
			r.m_bHasStarCuisine=true;
			r.m_nStarCuisine = (int) h.getHotelRating();
		}
		return r;
	}

	/**
	 * The four-argument mapping with this filter, an empty type remark and no price.
	 */
	public List<InfoBarItem> recommendPOI2InfoBarList(List<RecommendPOIBean> list, FilterConditionBean bean) {
		return recommendPOI2InfoBarList(list, bean, "", false);
	}

	/**
	 * The four-argument mapping for one bean, with an empty type remark and no price flag.
	 */
	public InfoBarItem recommendPOI2InfoBar(RecommendPOIBean b, FilterConditionBean filterBean) {
		return recommendPOI2InfoBar(b, filterBean, "", false);
	}

	/**
	 * One trip-style item per bean, in list order.
	 */
	public List<InfoBarItem> recommendPOI2TripInfoBarList(List<RecommendPOIBean> list) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
		for (RecommendPOIBean b : list) {
			infoBarList.add(recommendPOI2TripInfoBar(b));
		}
		return infoBarList;
	}

	/**
	 * A recommended POI shown as a trip (type 901): the item id is the trip id, whatever type the
	 * bean has.
	 */
	public InfoBarItem recommendPOI2TripInfoBar(RecommendPOIBean b) {
		InfoBarItem barItem = recommendPOI2InfoBar(b);
		barItem.m_OrigPoitype = 901;
		barItem.m_lTripId = b.m_lItemId;
		// Clears the online id that recommendPOI2InfoBar set from the item id or from a hotel
		// summary.
		barItem.m_lOnlinePoiId = 0;
		barItem.tripSummary = b.getM_strSummary();
		barItem.poiSequence = b.poiSequence;
		return barItem;
	}

	/**
	 * Same as the two-argument version with an empty type remark.
	 */
	public List<InfoBarItem> tripPoiInfo2InfoBarList(List<TripPoiInfoBean> list) {
		return tripPoiInfo2InfoBarList(list, "");
	}

	/**
	 * One trip POI as an item with an empty type remark.
	 */
	public InfoBarItem tripPoiInfo2InfoBar(TripPoiInfoBean b) {
		return tripPoiInfo2InfoBar(b, "");
	}

	/**
	 * Footprints are type 900. Each item's m_nFootprintPos is its index in list; showPosition
	 * says whether the detail header shows the person, time and place.
	 */
	public List<InfoBarItem> footList2InfoBarList(List<FootprintBean> list, boolean showPosition) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
		for (int i = 0; i < list.size(); i++) {
			InfoBarItem barItem = footprint2InfoBar(list.get(i));
			barItem.m_nFootprintPos = i;
			barItem.showPosition = showPosition;
			infoBarList.add(barItem);
		}
		return infoBarList;
	}

	/**
	 * A single footprint as a type 900 item. Its m_nFootprintPos is left 0; footList2InfoBarList
	 * numbers the items of a list.
	 */
	public InfoBarItem footprint2InfoBar(FootprintBean b) {
		InfoBarItem barItem = new InfoBarItem();
		barItem.m_OrigPoitype = 900;
		barItem.m_poiSponsorType = 0;
		barItem.m_poiRecommendedType = 0;
		barItem.m_sBookingId = "";
		barItem.m_fx = b.getPtX();
		barItem.m_fy = b.getPtY();
		barItem.m_strResultText = b.getAddr();
		barItem.m_strSimpleName = b.getAddr();
		barItem.address = b.getAddr();
		barItem.poiAddress = b.getAddr();
		barItem.remark = b.getUserName();
		barItem.setNickName(b.getUserName());
		barItem.userAvatar = b.getAvatar();
		barItem.m_lBoobuzUserId = b.getUserId();
		barItem.m_lDateTime = b.getCreateTime();
		barItem.momentAttachments = b.getPicts();
		// The thumbnail of the first picture becomes the item's photo string. No pictures, or a
		// null list, leaves hasPicture unset.
		if (b.getPicts() != null && b.getPicts().size() > 0) {
			barItem.hasPicture = true;
			barItem.photoString = b.getPicts().get(0).getThumUrl();
		}
		return barItem;
	}

	/**
	 * One online POI item per photo, in list order.
	 */
	public List<InfoBarItem> onlinePhoto2InfoBarList(List<OnlinePhotoBean> list) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
		for (OnlinePhotoBean b : list) {
			infoBarList.add(onlinePhoto2InfoBar(b));
		}
		return infoBarList;
	}

	/**
	 * An online photo as an online POI item; the title is the summary, else the address.
	 */
	public InfoBarItem onlinePhoto2InfoBar(OnlinePhotoBean b) {
		InfoBarItem barItem = new InfoBarItem();
		barItem.m_fx = b.getX();
		barItem.m_fy = b.getY();
		// The same POI id fills both the local and online id fields.
		barItem.m_nPoiId = b.getPoiId();
		barItem.m_lOnlinePoiId = b.getPoiId();
		barItem.m_OrigPoitype = b.getPoiType();
		barItem.m_sBookingId = "";
		barItem.isLoadOnLineInfo = true;
		String title = TextUtils.isEmpty(b.getSummary()) ? b.getAddress() : b.getSummary();
		barItem.m_strResultText = title;
		barItem.m_strSimpleName = title;
		barItem.m_sContent = b.getContent();
		barItem.poiAddress = b.getAddress();
		barItem.m_fRank = b.getRank();
		barItem.m_nLikeNum = b.getLikeNum();
		barItem.m_nReadNum = b.getReadNum();
		barItem.m_nReviewNum = b.getTalkNum();
		barItem.m_lDateTime = b.getCreateTime();
		// Only a non-null photo marks the item as having a picture.
		if (b.getPhoto() != null) {
			barItem.hasPicture = true;
			barItem.photoString = b.getPhoto().getThumUrl();
		}
		return barItem;
	}

	/**
	 * One online POI item per snapshot, in list order.
	 */
	public List<InfoBarItem> onlinePhoto3InfoBarList(List<SnapshotFootprintBean> list) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
		for (SnapshotFootprintBean b : list) {
			infoBarList.add(onlinePhoto3InfoBar(b));
		}
		return infoBarList;
	}

	/**
	 * A snapshot of a footprint as an online POI item: localPoiId is the map's POI, poiId the
	 * online one.
	 */
	public InfoBarItem onlinePhoto3InfoBar(SnapshotFootprintBean b) {
		InfoBarItem barItem = new InfoBarItem();
		barItem.m_fx = b.posx;
		barItem.m_fy = b.posy;
		barItem.m_nPoiId = b.localPoiId;
		barItem.m_lOnlinePoiId = b.poiId;
		barItem.m_OrigPoitype = b.poiType;
		barItem.m_sBookingId = "";
		barItem.isLoadOnLineInfo = true;
		String title = TextUtils.isEmpty(b.name) ? b.address : b.name;
		barItem.m_strResultText = title;
		barItem.m_strSimpleName = title;
		// The content is the summary when it is non-empty, and the full content otherwise.
		barItem.m_sContent = TextUtils.isEmpty(b.summary) ? b.content : b.summary;
		barItem.poiAddress = b.address;
		barItem.m_fRank = b.rank;
		barItem.m_nLikeNum = b.likeNum;
		barItem.m_nReadNum = b.readNum;
		barItem.m_nReviewNum = b.talkNum;
		barItem.m_lDateTime = b.createTime;
		barItem.snapShotId = b.id;
		barItem.momentAttachments = b.poiPhotos;
		// The first photo's thumbnail becomes the item's photo string; an empty or null list
		// leaves hasPicture unset.
		if (b.poiPhotos != null && b.poiPhotos.size() > 0) {
			barItem.hasPicture = true;
			barItem.photoString = b.poiPhotos.get(0).getThumUrl();
		}
		return barItem;
	}

	/**
	 * One coupon item per shop, in list order.
	 */
	public List<InfoBarItem> coupon2InfoBarList(List<ShoppingBean> list) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
		for (ShoppingBean b : list) {
			infoBarList.add(coupon2InfoBar(b));
		}
		return infoBarList;
	}

	/**
	 * A shop with a coupon near a trip item. These engine beans carry no POI id, so the item is
	 * placed by its position and title.
	 */
	public InfoBarItem coupon2InfoBar(ShoppingBean b) {
		InfoBarItem barItem = nearbyItem2InfoBar(b.m_strTitle, b.m_strSummary, b.m_fPtX, b.m_fPtY, b.m_nPicId,
				b.m_nPackageId, b.m_fRank, b.m_nLikeNumber, b.m_nReadNumber, b.m_nReviewNumber, null);
		// Shops get their POI type and coupon count but no price, unit or filter.
		barItem.m_OrigPoitype = b.m_poiType;
		barItem.coupon = b.m_nCoupon;
		return barItem;
	}

	public List<InfoBarItem> ticket2InfoBarList(List<TicketBean> list, FilterConditionBean filterBean) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
		for (TicketBean b : list) {
			infoBarList.add(ticket2InfoBar(b, filterBean));
		}
		return infoBarList;
	}

	/**
	 * Tickets get price, unit and coupon count, but no orig type: it stays as a new InfoBarItem
	 * has it.
	 */
	public InfoBarItem ticket2InfoBar(TicketBean b, FilterConditionBean filterBean) {
		InfoBarItem barItem = nearbyItem2InfoBar(b.m_strTitle, b.m_strSummary, b.m_fPtX, b.m_fPtY, b.m_nPicId,
				b.m_nPackageId, b.m_fRank, b.m_nLikeNumber, b.m_nReadNumber, b.m_nReviewNumber, filterBean);
		barItem.showPrice = b.m_nPrice;
		barItem.showUnit = b.m_nUnit;
		barItem.coupon = b.m_nCoupon;
		return barItem;
	}

	/**
	 * One restaurant item per bean, each with the same filter.
	 */
	public List<InfoBarItem> restauran2InfoBarList(List<RestaurantBean> list, FilterConditionBean filterBean) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
		for (RestaurantBean b : list) {
			infoBarList.add(restauran2InfoBar(b, filterBean));
		}
		return infoBarList;
	}

	/**
	 * Restaurants get price, unit and coupon count; like tickets, the orig type is not set.
	 */
	public InfoBarItem restauran2InfoBar(RestaurantBean b, FilterConditionBean filterBean) {
		InfoBarItem barItem = nearbyItem2InfoBar(b.m_strTitle, b.m_strSummary, b.m_fPtX, b.m_fPtY, b.m_nPicId,
				b.m_nPackageId, b.m_fRank, b.m_nLikeNumber, b.m_nReadNumber, b.m_nReviewNumber, filterBean);
		barItem.showPrice = b.m_nPrice;
		barItem.showUnit = b.m_nUnit;
		barItem.coupon = b.m_nCoupon;
		return barItem;
	}

	/**
	 * One hotel item per bean, each with the same filter.
	 */
	public List<InfoBarItem> hotel2InfoBarList(List<HotelBean> list, FilterConditionBean filterBean) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
		for (HotelBean b : list) {
			infoBarList.add(hotel2InfoBar(b, filterBean));
		}
		return infoBarList;
	}

	/**
	 * A hotel near a trip item; a starred hotel keeps its stars in m_nStarCusine.
	 */
	public InfoBarItem hotel2InfoBar(HotelBean b, FilterConditionBean filterBean) {
		InfoBarItem barItem = nearbyItem2InfoBar(b.m_strTitle, b.m_strSummary, b.m_fPtX, b.m_fPtY, b.m_nPicId,
				b.m_nPackageId, b.m_fRank, b.m_nLikeNumber, b.m_nReadNumber, b.m_nReviewNumber, filterBean);
		barItem.m_OrigPoitype = b.m_poiType;
		barItem.showPrice = b.m_nPrice;
		barItem.showUnit = b.m_nUnit;
		barItem.coupon = b.m_nCoupon;
		// Hotels without stars leave m_nStarCusine as a new InfoBarItem has it.
		if (b.m_bHasStar) {
			barItem.m_nStarCusine = b.m_nStar;
		}
		return barItem;
	}

	/**
	 * One item per nearby place, in list order, with no filter.
	 */
	public List<InfoBarItem> placeNearby2InfoBarList(List<PlaceNearbyBean> list) {
		List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
		for (PlaceNearbyBean b : list) {
			infoBarList.add(placeNearby2InfoBar(b));
		}
		return infoBarList;
	}

	/**
	 * Nearby places use their content as the summary and get their type, price, unit and coupon
	 * count.
	 */
	public InfoBarItem placeNearby2InfoBar(PlaceNearbyBean b) {
		InfoBarItem barItem = nearbyItem2InfoBar(b.m_strTitle, b.m_strContent, b.m_fPtX, b.m_fPtY, b.m_nPicId,
				b.m_nPackageId, b.m_fRank, b.m_nLikeNumber, b.m_nReadNumber, b.m_nReviewNumber, null);
		barItem.m_OrigPoitype = b.m_poiType;
		barItem.showPrice = b.m_nPrice;
		barItem.showUnit = b.m_nUnit;
		barItem.coupon = b.m_nCoupon;
		return barItem;
	}

	/**
	 * The fields the engine's nearby beans (tickets, shops, restaurants, hotels, places) share.
	 */
	private InfoBarItem nearbyItem2InfoBar(String title, String summary, float x, float y, int picId, int packageId,
			float rank, int likeNum, int readNum, int reviewNum, FilterConditionBean filterBean) {
		// Both text fields get the title, and the booking id is always empty. The filter may be
		// null.
		InfoBarItem barItem = new InfoBarItem();
		barItem.m_strResultText = title;
		barItem.m_strSimpleName = title;
		barItem.m_fx = x;
		barItem.m_fy = y;
		barItem.m_nSmallPicId = picId;
		barItem.m_nPackageId = packageId;
		barItem.m_sBookingId = "";
		barItem.m_fRank = rank;
		barItem.m_nLikeNum = likeNum;
		barItem.m_nReadNum = readNum;
		barItem.m_nReviewNum = reviewNum;
		barItem.filterBean = filterBean;
		// An empty or null summary leaves m_sContent as a new InfoBarItem has it.
		if (!TextUtils.isEmpty(summary)) {
			barItem.m_sContent = summary;
		}
		return barItem;
	}
}
