/*
 * Converts favorite records (OnlineBatchFavoriteBean) to and from the app's trip, trip-POI,
 * POI-detail, search-result and info-bar beans by copying fields one at a time: Mercator x/y,
 * names, address, static name/lat/lng, type codes and photo references. Most methods only read
 * their argument and build new beans. The two list builders reassign the shared static
 * onlineBatchFavoriteList, and the trip-record mapper overwrites the static additionInfo. A
 * favorite's addition info can hold MyTripBean JSON, which getTripDetailBean turns back into trip
 * details. Item type 2 marks POI types 801/802, and the sub-type slot holds an admin level for
 * some POI types.
 */
package com.synoria.utils;

import android.text.TextUtils;

import com.common.jnibean.SearchResultItem;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MyTripBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.google.gson.Gson;
import com.dorlanor.bean.OnlineBatchFavoriteBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OnlineRecordTools {
	/**
	 * Reassigned to a new list by getOnlineBatchFavoriteList and by the list overload of
	 * getOnLineFavoriteBean, and returned by them. A list returned earlier is not changed by a
	 * later call, but the field then points to the newer list.
	 */
	static List<OnlineBatchFavoriteBean> onlineBatchFavoriteList;
	
	/**
	 * Only getOnLineFavoriteBean(TripRecordBean) writes this. It sets it to empty before copying
	 * it into the bean.
	 */
	static String additionInfo;
	
	
	
	//======================================TripDetailBean to OnlineBatchFavoriteBean=======================================

	public static List<OnlineBatchFavoriteBean> getOnlineBatchFavoriteList(List<TripDetailBean> tripDetails)
	{
		// Builds one favorite per trip detail, in list order. An empty list gives an empty result,
		// and a null list throws at size(). The sponsor type goes into the sub-type slot and the
		// recommended type into the recommendation slot, which is the mapping getTripDetailBean
		// reverses.
		onlineBatchFavoriteList = new ArrayList<OnlineBatchFavoriteBean>();
		
		for (int i = 0; i < tripDetails.size(); i++)
		{
			OnlineBatchFavoriteBean on = new OnlineBatchFavoriteBean();
			on.setMercatX(tripDetails.get(i).getPointx());
			on.setMercatY(tripDetails.get(i).getPointy());
			on.setName(tripDetails.get(i).getName());
			on.setAddressName(tripDetails.get(i).getPoiAddress());
			on.setMainPhoto(tripDetails.get(i).getM_nPicId());
			on.setOfflinePhotoPath(tripDetails.get(i).getM_sZipFullPath());
			on.setOnlinePhotoUrl(tripDetails.get(i).getM_sOnlineRelativePath());
			on.setPoiStaticName(tripDetails.get(i).getM_sStaticName());
			on.setPoiStaticLng(tripDetails.get(i).getM_nStaticLng());
			on.setPoiStaticLat(tripDetails.get(i).getM_nStaticLat());
			on.setPoiType(tripDetails.get(i).getM_OrigPoitype());
			on.setPoiSubType(tripDetails.get(i).getM_poiSponsorType());
			on.setPoiRecomType(tripDetails.get(i).getM_poiRecommendedType());
			onlineBatchFavoriteList.add(on);
		}
		
		return onlineBatchFavoriteList;
	}
	
	public static OnlineBatchFavoriteBean getOnLineFavoriteBean(TripRecordBean tripBean)
	{
		// Wraps a whole trip record as one favorite with favorite type 5 and Mercator position
		// 0,0. The record id is copied into every numeric type and static-coordinate field and
		// into the item type, and the place name into every name field.
		OnlineBatchFavoriteBean onlineBean = new OnlineBatchFavoriteBean();
		
		onlineBean.setFavoriteType(5);
		onlineBean.setMercatX(0);
		onlineBean.setMercatY(0);
		onlineBean.setPoiRecomType(tripBean.getId());
		onlineBean.setPoiType(tripBean.getId());
		onlineBean.setPoiSubType(tripBean.getId());
		onlineBean.setPoiStaticLat(tripBean.getId());
		onlineBean.setPoiStaticLng(tripBean.getId());
		onlineBean.setPoiStaticName(tripBean.gettPlaceName());
		onlineBean.setItemType(tripBean.getId());
		onlineBean.setNameEN(tripBean.gettPlaceName());
		onlineBean.setName(tripBean.gettPlaceName());
		onlineBean.setNameZH(tripBean.gettPlaceName());
		onlineBean.setNameLOCAL(tripBean.gettPlaceName());
		
		//======================addAddressName====================
		onlineBean.setAddressName("");
		
		// Addition info is reset to empty, so this favorite carries no trip-point JSON and
		// getTripDetailBean returns an empty list for it.
		additionInfo = "";
		
		onlineBean.setAddtionInfo(additionInfo);
		Debuglog.i("additionInfo", "======"+additionInfo);
		return onlineBean;
	}
	
	
	
	
	public static List<TripDetailBean> getTripDetailBean(OnlineBatchFavoriteBean bean)
	{
		// Reverses the trip mapping: the favorite's addition info is parsed as a MyTripBean, and
		// each entry of its trip array becomes one TripDetailBean.
		List<TripDetailBean> list = new ArrayList<TripDetailBean>();
		String addtionInfo = bean.getAddtionInfo();
		
		// Null or empty addition info gives an empty list, never null.
		if (TextUtils.isEmpty(addtionInfo))
		{
			return list;
		}
		else
		{
			try
			{
				Gson gson = new Gson();
				// Any exception here (malformed JSON, or a missing trip array that makes size()
				// throw) is caught. The method then returns the details mapped before the failure,
				// or none.
				MyTripBean myTripBean = gson.fromJson(addtionInfo, MyTripBean.class);
				List<OnlineBatchFavoriteBean> tripArr = myTripBean.getTripArr();
				
				for (int i = 0; i < tripArr.size(); i++)
				{
					TripDetailBean tripDetail = new TripDetailBean();
					
					tripDetail.setName(tripArr.get(i).getName());
					tripDetail.setStreet("");
					tripDetail.setPoiAddress(tripArr.get(i).getAddressName());
					tripDetail.setPointx(tripArr.get(i).getMercatX());
					tripDetail.setPointy(tripArr.get(i).getMercatY());
					// The parent id is the id of the inner favorite entry.
					tripDetail.setParentID(tripArr.get(i).getId());
					
					tripDetail.setM_poiType(tripArr.get(i).getPoiType());
					// POI id, package id and server POI id are zeroed and the online flag is
					// cleared, so a rebuilt detail is tied only to its coordinates and names.
					tripDetail.setM_PoiId(0);
					
					tripDetail.setM_nPicId(tripArr.get(i).getMainPhoto());
					// The address name also fills the city name, and the street is set to empty.
					tripDetail.setCityName(tripArr.get(i).getAddressName());
					tripDetail.setM_nPackageId(0);
					tripDetail.setM_lServerPoiId(0);
					tripDetail.setbOnlinePOI(false);
					tripDetail.setM_sStaticName(tripArr.get(i).getPoiStaticName());
					tripDetail.setM_nStaticLat(tripArr.get(i).getPoiStaticLat());
					tripDetail.setM_nStaticLng(tripArr.get(i).getPoiStaticLng());
					tripDetail.setM_sZipFullPath(tripArr.get(i).getOfflinePhotoPath());
					tripDetail.setM_sOnlineRelativePath(tripArr.get(i).getOnlinePhotoUrl());
					// The POI type fills both m_poiType and m_OrigPoitype, and the sub type goes
					// back to the sponsor type, mirroring getOnlineBatchFavoriteList.
					tripDetail.setM_OrigPoitype(tripArr.get(i).getPoiType());
					tripDetail.setM_poiSponsorType(tripArr.get(i).getPoiSubType());
					tripDetail.setM_poiRecommendedType(tripArr.get(i).getPoiRecomType());
					
					list.add(tripDetail);
				}
				
				
				
			} catch (Exception e) {
			}
		}
		
		
		return list;
	}

	
	//======================================TripPoiInfoBean to OnlineBatchFavoriteBean=======================================
	
	public static List<OnlineBatchFavoriteBean> getOnLineFavoriteBean(List<TripPoiInfoBean> poiInfo)
	{
		// Same field mapping as getOnlineBatchFavoriteList, but read from TripPoiInfoBean's public
		// fields. This also replaces the shared static list.
		onlineBatchFavoriteList = new ArrayList<OnlineBatchFavoriteBean>();
		
		for (int i = 0; i < poiInfo.size(); i++)
		{
			OnlineBatchFavoriteBean on = new OnlineBatchFavoriteBean();
			// The coordinates go through String.valueOf and then Double.parseDouble, so any
			// numeric field type ends up as a double. For example, 12.5f becomes "12.5" and then
			// 12.5.
			on.setMercatX(Double.parseDouble(String.valueOf(poiInfo.get(i).pointx)));
			on.setMercatY(Double.parseDouble(String.valueOf(poiInfo.get(i).pointy)));
			on.setName(poiInfo.get(i).name);
			on.setAddressName(poiInfo.get(i).strAddress);
			on.setMainPhoto(poiInfo.get(i).m_lPicId);
			on.setOfflinePhotoPath(poiInfo.get(i).m_sZipFullPath);
			on.setOnlinePhotoUrl(poiInfo.get(i).m_sOnlineRelativePath);
			on.setPoiStaticName(poiInfo.get(i).m_sStaticName);
			on.setPoiStaticLng(poiInfo.get(i).m_nStaticLng);
			on.setPoiStaticLat(poiInfo.get(i).m_nStaticLat);
			on.setPoiType(poiInfo.get(i).m_OrigPoitype);
			on.setPoiSubType(poiInfo.get(i).m_poiSponsorType);
			on.setPoiRecomType(poiInfo.get(i).m_poiRecommendedType);
			onlineBatchFavoriteList.add(on);
		}
		
		return onlineBatchFavoriteList;
	}
	
	//======================================POIDetailInfoBean to OnlineBatchFavoriteBean=======================================
	
	public static OnlineBatchFavoriteBean getOnLineFavoriteBean(POIDetailInfoBean poiBean)
	{
		OnlineBatchFavoriteBean onlineBean = new OnlineBatchFavoriteBean();
		
		// The favorite type is taken from the detail bean, unlike the fixed 5 used for trip
		// records.
		onlineBean.setFavoriteType(poiBean.favoriteType);
		onlineBean.setMercatX(poiBean.m_fx);
		onlineBean.setMercatY(poiBean.m_fy);
		onlineBean.setPoiRecomType(poiBean.m_poiRecommendedType);
		onlineBean.setPoiType(poiBean.m_nPoiType);
		
		// For original POI type 141, the sub-type slot carries the admin level instead of the
		// sponsor type. searchResult2OnlineBean and onlineFav2InfoBar use the same convention.
		// This test reads m_nOrigPoiType, while the item-type test below reads m_nPoiType.
		if(poiBean.m_nOrigPoiType == 141)
		{
			onlineBean.setPoiSubType(poiBean.m_nAdminLevel);
		}
		else{
			onlineBean.setPoiSubType(poiBean.m_poiSponsorType);
		}
		
		onlineBean.setPoiStaticLat(poiBean.m_nStaticLat);
		onlineBean.setPoiStaticLng(poiBean.m_nStaticLng);
		onlineBean.setPoiStaticName(poiBean.m_sStaticName);
		// The admin id is stored twice: in oid, and as a decimal string in expand7.
		// onlineFav2InfoBar reads nAdminId back from expand7.
		onlineBean.setOid(poiBean.m_nAdminId);//区划
		
		// Same rule as setItemType: types 801 and 802 give item type 2, and everything else gives
		// 1.
		if(poiBean.m_nPoiType == 801||poiBean.m_nPoiType == 802)
		{
			onlineBean.setItemType(2);	
		}else {
			onlineBean.setItemType(1);
		}
		
		onlineBean.setName(poiBean.name);
		
		//=======================AddressName======================
		if(TextUtils.isEmpty(poiBean.m_strAddress))
		{
			// A null or empty address is replaced by "" in the caller's POI bean itself, not only
			// in the favorite.
			poiBean.m_strAddress = "";
		}
		onlineBean.setAddressName(poiBean.m_strAddress);
		//=========================================================
	
		
		if(poiBean.isOnLineInfo)
		{
			onlineBean.setOnlinePhotoUrl(poiBean.m_sOnlineRelativePath);
			onlineBean.setMainPhoto(poiBean.onlinePicId);
		}
		else
		{
			onlineBean.setOfflinePhotoPath(poiBean.m_sZipFullPath);
			onlineBean.setMainPhoto(poiBean.m_nSmallPicId);
		}
		
		//===================AddtionInfo====================
		onlineBean.setAddtionInfo(poiBean.additionInfo);		
		//==================================================
		
		//======区划==========
		onlineBean.expand7 = poiBean.m_nAdminId+"";
		
		
		return onlineBean;
	}
	
	
	//=============================onlineFavorite2DetailInfo==================================

	public static POIDetailInfoBean onlineFavorite2DetailInfo(OnlineBatchFavoriteBean onlineBatchFavoriteBean)
	{
		// Maps a favorite back to a POI detail bean. Admin id and item type are not read back.
		POIDetailInfoBean poiDetailInfoBean = new POIDetailInfoBean();
		
		poiDetailInfoBean.favoriteType = onlineBatchFavoriteBean.getFavoriteType();
		poiDetailInfoBean.m_fx = onlineBatchFavoriteBean.getMercatX();
		poiDetailInfoBean.m_fy = onlineBatchFavoriteBean.getMercatY();

		poiDetailInfoBean.m_sStaticName = onlineBatchFavoriteBean.getPoiStaticName();
		poiDetailInfoBean.m_nStaticLat = onlineBatchFavoriteBean.getPoiStaticLat();
		poiDetailInfoBean.m_nStaticLng = onlineBatchFavoriteBean.getPoiStaticLng();

		poiDetailInfoBean.m_poiRecommendedType = onlineBatchFavoriteBean.getPoiRecomType();
		poiDetailInfoBean.m_nPoiType = onlineBatchFavoriteBean.getPoiType();
		// The stored POI type fills both the POI type and the original POI type.
		poiDetailInfoBean.m_nOrigPoiType = onlineBatchFavoriteBean.getPoiType();
		poiDetailInfoBean.m_poiSponsorType = onlineBatchFavoriteBean.getPoiSubType();

		poiDetailInfoBean.name = onlineBatchFavoriteBean.getName();
		poiDetailInfoBean.addressName = onlineBatchFavoriteBean.getAddressName();

		poiDetailInfoBean.m_sZipFullPath = onlineBatchFavoriteBean.getOfflinePhotoPath();
		poiDetailInfoBean.m_sOnlineRelativePath = onlineBatchFavoriteBean.getOnlinePhotoUrl();

		// The main photo id goes to the small picture id when an offline path exists, and to the
		// online picture id when an online path exists. It goes to both when both paths are set,
		// and to neither when both are empty.
		if (!TextUtils.isEmpty(poiDetailInfoBean.m_sZipFullPath))
			poiDetailInfoBean.m_nSmallPicId = (int)onlineBatchFavoriteBean.getMainPhoto();
		if (!TextUtils.isEmpty(poiDetailInfoBean.m_sOnlineRelativePath))
			poiDetailInfoBean.onlinePicId = onlineBatchFavoriteBean.getMainPhoto();

		
		
		return poiDetailInfoBean;
	}
	
	
	
	
	
	//==================================SearchResultItem to OnlineBatchFavoriteBean========================================
	
	public static List<OnlineBatchFavoriteBean> searchResult2OnlineBean(List<SearchResultItem> searchResultItems)
	{
		// Null or empty input returns an empty LinkedList, never null.
		List<OnlineBatchFavoriteBean> onlineFavBeans = new LinkedList<>();
		if(searchResultItems == null || searchResultItems.size() == 0)
		{
			return onlineFavBeans;
		}
		for(int i = 0; i < searchResultItems.size();i++)
		{
			OnlineBatchFavoriteBean fav = new OnlineBatchFavoriteBean();
			SearchResultItem searchResultItem = searchResultItems.get(i);
			fav.setName(searchResultItem.getM_strSimpleName());
			fav.setAddressName(searchResultItem.m_strAddress);
			fav.setMercatX(searchResultItem.getM_fx());
			fav.setMercatY(searchResultItem.getM_fy());
			fav.setPoiStaticLng(searchResultItem.getStaticLng());
			fav.setPoiStaticLat(searchResultItem.getStaticLat());
			fav.setPoiStaticName(searchResultItem.getStaticName());
			fav.setPoiType(searchResultItem.getM_OrigPoitype());
			fav.setPoiRecomType(searchResultItem.getM_poiRecommendedType());
			// Type 141 puts the admin level in the sub-type slot, the same as the POI-detail
			// mapping.
			if(searchResultItem.getM_OrigPoitype() == 141)
			{
				fav.setPoiSubType(searchResultItem.getnAdminLevel());
			}
			else{
				fav.setPoiSubType(searchResultItem.getM_poiSponsorType());
			}
			
			// Only the online photo URL and the small picture id are copied. The offline photo
			// path stays unset.
			fav.setOnlinePhotoUrl(searchResultItem.getOnlinePhotoPath());
			fav.setMainPhoto(searchResultItem.getM_lSmallPicId());
			Debuglog.i("tag","=== searchResult2OnlineBean() searchResultItem.getnAdminId()= "+searchResultItem.getnAdminId()+"   searchResultItem.getnAdminLevel() = "+searchResultItem.getnAdminLevel()+"   searchResultItem.getM_poisubtype() = "+searchResultItem.getM_poisubtype()+"   searchResultItem.getM_poiSponsorType() = "+searchResultItem.getM_poiSponsorType());
			// The admin id goes to oid, but expand7 is not set here, so onlineFav2InfoBar will
			// read admin id 0 from such a favorite.
			fav.setOid(searchResultItem.getnAdminId());

			if(searchResultItem.getM_OrigPoitype() == 801||searchResultItem.getM_OrigPoitype() == 802)
				fav.setItemType(2);	
			else
				fav.setItemType(1);
			onlineFavBeans.add(fav);
		}
		return onlineFavBeans;
	}
	
	public static OnlineBatchFavoriteBean infoIte2OnlineBatch(InfoBarItem infoBarItem)
	{
		OnlineBatchFavoriteBean onlineBatchFavoriteBean = new OnlineBatchFavoriteBean();
		// The item type is derived from the original POI type before any other field is filled.
		setItemType(onlineBatchFavoriteBean, infoBarItem.m_OrigPoitype);

		//===========================================
		onlineBatchFavoriteBean.expand7 = infoBarItem.nAdminId+"";
		//===========================================
		onlineBatchFavoriteBean.setOid(infoBarItem.m_nPoiId);
		// Types 141 and 22 both store the admin level in the sub-type slot.
		if (infoBarItem.m_OrigPoitype == 141||infoBarItem.m_OrigPoitype == 22)
		{
			onlineBatchFavoriteBean.setPoiSubType(infoBarItem.nAdminLevel);
		}
		else
		{
			onlineBatchFavoriteBean.setPoiSubType(infoBarItem.m_poiSponsorType);
		}

		onlineBatchFavoriteBean.setMercatX(infoBarItem.m_fx);
		onlineBatchFavoriteBean.setMercatY(infoBarItem.m_fy);
		// Creation time and user id are stamped only by this mapper: the current time from
		// DateUtils and the user id from SettingUtil.
		onlineBatchFavoriteBean.setCreateTime(DateUtils.getCurrTime());
		onlineBatchFavoriteBean.setName(infoBarItem.m_strSimpleName);
		onlineBatchFavoriteBean.setAddressName(infoBarItem.poiAddress);
		// The static lat/lng are cast to int before storing.
		onlineBatchFavoriteBean.setPoiStaticLat((int)infoBarItem.m_nStaticLat);
		onlineBatchFavoriteBean.setPoiStaticLng((int)infoBarItem.m_nStaticLng);
		onlineBatchFavoriteBean.setPoiStaticName(infoBarItem.m_sStaticName);
		onlineBatchFavoriteBean.setUserId(SettingUtil.getInstance().getUserId());
		onlineBatchFavoriteBean.setPoiRecomType(infoBarItem.m_poiRecommendedType);
		onlineBatchFavoriteBean.setPoiType(infoBarItem.m_OrigPoitype);
		onlineBatchFavoriteBean.setOnlinePhotoUrl(infoBarItem.m_sOnlineRelativePath);
        onlineBatchFavoriteBean.setOfflinePhotoPath(infoBarItem.m_sZipFullPath);
        onlineBatchFavoriteBean.setMainPhoto(infoBarItem.m_nSmallPicId);
        onlineBatchFavoriteBean.setAddtionInfo("");

		Debuglog.i("tag","=== OnlineBatchFavoriteBean item.nAdminId = "+infoBarItem.nAdminId+"    item.m_nPoiId ="+infoBarItem.m_nPoiId+"   item.poisubtype = "+infoBarItem.m_poiSponsorType);
		return onlineBatchFavoriteBean;
	}

    /**
     * Item type 2 for POI types 801 and 802, and 1 for everything else. An info bar built from
     * such a favorite comes back as type 802, so 801 is not preserved.
     */
    private static void setItemType(OnlineBatchFavoriteBean onlineBatchFavoriteBean, int poiType) {
        if (poiType == 802 || poiType == 801)
            onlineBatchFavoriteBean.setItemType(2);
        else
            onlineBatchFavoriteBean.setItemType(1);
    }


	//===========================OnlineBatchFavoriteBean to InfobarItem================================
	
	public static List<InfoBarItem> onLinefavList2InfoBarList(List<OnlineBatchFavoriteBean> onlineFavBeans,String typeName)
	{
		List<InfoBarItem> infoBarItems = new LinkedList<>();
		// Every favorite is converted with the same type name. An empty list gives an empty
		// result, and a null list throws at size().
		for(int i = 0; i < onlineFavBeans.size();i++)
		{
			infoBarItems.add(onlineFav2InfoBar(onlineFavBeans.get(i),typeName));
		}
		return infoBarItems;
	}
	
	public static  InfoBarItem onlineFav2InfoBar(OnlineBatchFavoriteBean favBean,String typeName)
	{
		InfoBarItem item = new InfoBarItem();
		item.m_fx = favBean.getMercatX();
		item.m_fy = favBean.getMercatY();
		item.m_strResultText = favBean.getName();

		// Item type 2 overrides the stored POI type with 802. For example, itemType 2 with poiType
		// 801 yields m_OrigPoitype 802.
		if (favBean.getItemType()==2)
			item.m_OrigPoitype = 802;
		else
			item.m_OrigPoitype = favBean.getPoiType();
		item.m_poiRecommendedType = favBean.getPoiRecomType();
		// When the resolved type is 141, the sub-type slot is read as the admin level and the
		// sponsor type is zeroed.
		if (item.m_OrigPoitype == 141)
		{
			item.nAdminLevel = favBean.getPoiSubType();
			item.m_poiSponsorType = 0;
		}else
		{
			item.m_poiSponsorType = favBean.getPoiSubType();
		}
		
		
		item.m_sBookingId = "";
		item.m_strSimpleName = favBean.getName();
		item.typeNameRemark = typeName;
		// Flags the item as a map-clicked POI that comes from favorites/history and should load
		// online info.
		item.isClickMapPOI = true; 
		item.m_sStaticName = favBean.getPoiStaticName();
		item.m_nStaticLat = favBean.getPoiStaticLat();
		item.m_nStaticLng = favBean.getPoiStaticLng();
		item.m_sZipFullPath = favBean.getOfflinePhotoPath();
		item.m_sOnlineRelativePath = favBean.getOnlinePhotoUrl();
		item.m_nSmallPicId = favBean.getMainPhoto();
		item.isFavoriteOrHistory = true;
		item.isLoadOnLineInfo = true;
		item.poiAddress = favBean.getAddressName();
		Debuglog.i("tag OnlineRecordTools","=== onlineFav2InfoBar favBean.getOid() ="+favBean.getOid()+"  favBean.getPoiSubType() = "+favBean.getPoiSubType());

		// Null or empty expand7 gives admin id 0. Otherwise Integer.parseInt is used, so "1234"
		// gives 1234 and non-numeric text throws NumberFormatException.
		item.nAdminId = TextUtils.isEmpty(favBean.getExpand7())? 0 : Integer.parseInt(favBean.getExpand7()) ;
		// The POI id comes from oid, which matches infoIte2OnlineBatch but holds an admin id for
		// favorites from the POI-detail or search mappings.
		item.m_nPoiId = favBean.getOid();
		return item;
	}
	
	
	
	
	
	
	
	
}
