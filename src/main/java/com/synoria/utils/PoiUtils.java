/*
 * Static helpers that turn server and native beans into the POI, product, search, trip,
 * recommendation and footprint beans used by lists and detail pages, and that put POI images on
 * views. Image loading splits the work: a shared thread pool reads pictures out of zip files, and
 * the class-wide main-looper handler mHandler receives those bitmaps in Message bundles. The
 * handler and the download callbacks apply a picture only while the view tag still equals the row
 * position. The read-aloud helpers share the play id kept in SynoriaApplication, so start must
 * record it before stop can find it. Search converters build a name map per item, pass it to
 * CommonTools.getOnlineResult for display texts, and add a distance from CTopWnd.GetPosition().
 */
package com.synoria.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.JniMethods;
import com.common.beans.MainPageCommonBean;
import com.common.beans.OnLinePicInfo;
import com.common.beans.OnlinePoiInfoBean;
import com.common.beans.hotelbean.HotelSummary;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.jnibean.SearchResultItem;
import com.common.jnibean.TravelBookLinkBean;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.CommonUnitConvert;
import com.synoria.CTopWnd;
import com.synoria.ShopItemBean;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.PoiHolderBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.FootprintBean;
import com.synoria.map.bean.SnapshotFootprintBean;
import com.synoria.map.fragments.FootprintFragment;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.ProductInfoBean;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.login.R;
import com.dorlanor.bean.AddressBean;
import com.dorlanor.bean.AdminBean;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.CrossroadBean;
import com.dorlanor.bean.GuidBaseInfo;
import com.dorlanor.bean.GuidImgInfo;
import com.dorlanor.bean.GuidObjBean;
import com.dorlanor.bean.GuidSpecificInfo;
import com.dorlanor.bean.HotelGuidBaseInfo;
import com.dorlanor.bean.HouseNumBean;
import com.dorlanor.bean.PoiBean;
import com.dorlanor.bean.ReviewBean;
import com.dorlanor.bean.TravelbookBaseDetail;
import com.dorlanor.bean.TripBaseDetail;
import com.dorlanor.bean.TripSpecificDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Almost every member is static. The exceptions are setDetailPagePoiIcon and
 * initPoiDetailBeanList, which need an instance. The only state the class holds itself is
 * mHandler; the read-aloud play id lives in SynoriaApplication.
 */
public class PoiUtils {	
	/**
	 * Message code for a zip picture read for a list row that has a position. mHandler compares
	 * the row tag with the bundled position before using the bitmap.
	 */
	public static final int GET_IMAGE = 1;
	/**
	 * Message code for a zip picture read for an info bar item. mHandler sets the bitmap without
	 * any position check.
	 */
	public static final int GET_OFFLINE_IMAGE = 2;

	/**
	 * Copies the array into a mutable list and lets PoiLogic set each item's view type. It then
	 * puts a header bean at index 0 whose own view type comes from the switch below. Null input
	 * gives a list that holds only the header.
	 */
	public static List<RecommendPOIBean> recommendPOIArrsToListByViewType(RecommendPOIBean[] recommends, int viewType){
		List<RecommendPOIBean> recomPOIArray = null;
		if(null == recommends){
			recomPOIArray = new ArrayList<RecommendPOIBean>();
		} else {
			// Arrays.asList alone returns a fixed-size list, and the add(0, ...) at the end would
			// throw UnsupportedOperationException. Wrapping it in an ArrayList allows the insert.
			recomPOIArray = new ArrayList<RecommendPOIBean>(Arrays.asList(recommends));
		}
		// PoiLogic is called before the header is added, so only the real items get the list view
		// type and the header keeps its own.
		PoiLogic.getInstance().setRecommendPOiViewType(recomPOIArray, viewType);
		RecommendPOIBean poiHeaderBean = new RecommendPOIBean();
		// Maps the list view type to the header view type: 1 gives 3, 2 gives 4, 6 gives 13 and 15
		// gives 16. Any value not listed leaves the header with the view type a new
		// RecommendPOIBean starts with.
		switch (viewType) {
		case 1:
			poiHeaderBean.viewType = 3;
			break;
		case 2:
			poiHeaderBean.viewType = 4;
			break;
		case 6:
			poiHeaderBean.viewType = 13;
			break;
		case 7:
			poiHeaderBean.viewType = 10;
			break;
		case 8:
			poiHeaderBean.viewType = 11;
			break;
		case 9:
			poiHeaderBean.viewType = 12;
			break;
		case 14:
			poiHeaderBean.viewType = 17;
			break;
		case 15:
			poiHeaderBean.viewType = 16;
			break;
		}
		// Inserting at index 0 shifts every item down by one. Adapters see the header first and
		// the real items at positions 1 to n.
		recomPOIArray.add(0, poiHeaderBean);
		return recomPOIArray;
	}
	
	/**
	 * Turns each product into a bookable option bean, in the same order as the list. A null or
	 * empty list returns null, not an empty array, so callers must check for null.
	 */
	public static POIDetailBookInfoBean[] getProductOptions(List<ProductInfoBean> mPackItemList){
		if (mPackItemList == null || mPackItemList.size()<=0)
		{
			return null;
		}
		
		int nItemCount = mPackItemList.size();
		POIDetailBookInfoBean[] productOptions = new POIDetailBookInfoBean[nItemCount]; 
		for (int i = 0; i < mPackItemList.size(); i++) {
			POIDetailBookInfoBean poiDetailBookInfoBean = new POIDetailBookInfoBean();
			// Every option built here is marked as an online product, not a local one.
			poiDetailBookInfoBean.isOnLine = true;
			poiDetailBookInfoBean.m_bIsLocal = false;
			poiDetailBookInfoBean.m_bIsProduct = true;
			ProductInfoBean productInfoBean = mPackItemList.get(i);
			// Keywords replace the summary only when present, so an empty keyword string leaves
			// m_Summary at its default.
			if(!TextUtils.isEmpty(productInfoBean.getKeyWords())){
				poiDetailBookInfoBean.m_Summary = productInfoBean.getKeyWords();
			}
			poiDetailBookInfoBean.m_Detailinfo = productInfoBean.getDescription();
			int nCount = 1;//为2时表示有多组选项
			// Price and option details are filled only when RELEASE_VERSION is false. Otherwise
			// the option gets only the no-options flag and the shared fields after this block.
			if (!VersionDef.RELEASE_VERSION) {
				List<ProductDetail> productDetailList = productInfoBean.getProductDetails();
				//存放所有产品明细
				if (productDetailList != null) {
					// The array is sized to the list, so toArray fills it in place and keeps every
					// detail for later price selection.
					poiDetailBookInfoBean.m_priceInfoBeans = new ProductDetail[productDetailList.size()];
					productDetailList.toArray(poiDetailBookInfoBean.m_priceInfoBeans);
				}
				String [][] detailArrayDescArr = null;
				// No details: the option shows no choices, and the coupon is set to 100.
				if (productDetailList == null || productDetailList.size() == 0) {
					poiDetailBookInfoBean.m_bHasOptions = false;
					poiDetailBookInfoBean.m_nCoupon = 100;
				} else if (productDetailList.size() == 1) {
					// With a single detail, its price and discount are taken as they are. Its
					// size_desc then decides whether there are option groups.
					String size_desc = productDetailList.get(0).getSize_desc();
					poiDetailBookInfoBean.m_fPrice = productDetailList.get(0).getPrice();
					poiDetailBookInfoBean.m_nCoupon = productDetailList.get(0).getDiscount();

					if (size_desc != null) {
						// Tools.strToArray turns size_desc into rows. The first row with more than
						// one entry sets nCount to 2 and stops the scan. If every row has one
						// entry, nCount stays 1.
						detailArrayDescArr = Tools.strToArray(size_desc);
						//判断是否有多组搭配
						for (int detailArrayDescArrIndex = 0; detailArrayDescArrIndex < detailArrayDescArr.length; detailArrayDescArrIndex++) {
							String[] detailArrayDesc = detailArrayDescArr[detailArrayDescArrIndex];
							if (detailArrayDesc != null && detailArrayDesc.length > 1) {
								nCount = 2;
								break;
							}
						}
					} else {
						// A single detail without size_desc has no choices to offer.
						poiDetailBookInfoBean.m_bHasOptions = false;
					}

				} else if (productDetailList.size() > 1){
					// With several details, the cheapest price wins. Only a strictly lower price
					// replaces the current one, so ties keep the earlier detail. For prices 30,
					// 20, 25 the result is price 20, position 1, and the discount of that detail.
					poiDetailBookInfoBean.m_bHasMultiPrice = true;
					poiDetailBookInfoBean.m_bHasMultiOptions = false;
					//取最小的value显示
					for (int productDetailListIndex = 0; productDetailListIndex < productDetailList.size(); productDetailListIndex++) {
						if (productDetailListIndex == 0) {
							poiDetailBookInfoBean.m_fPrice = productDetailList.get(productDetailListIndex).getPrice();
							poiDetailBookInfoBean.m_nCoupon = productDetailList.get(productDetailListIndex).getDiscount();
						} else {
							if (productDetailList.get(productDetailListIndex).getPrice() < poiDetailBookInfoBean.m_fPrice) {
								poiDetailBookInfoBean.m_fPrice = productDetailList.get(productDetailListIndex).getPrice();
								poiDetailBookInfoBean.m_nLowPricePosition = productDetailListIndex;
								poiDetailBookInfoBean.m_nCoupon = productDetailList.get(productDetailListIndex).getDiscount();
							}  
						}
					}
				}
				// nCount only becomes 2 in the single-detail branch, which is also the only branch
				// that sets detailArrayDescArr, so the array stored here is filled. The flags are
				// set so that multi-option and multi-price never both hold.
				if (nCount == 2) {
					poiDetailBookInfoBean.m_bHasMultiPrice = false;
					poiDetailBookInfoBean.m_bHasMultiOptions = true;
					poiDetailBookInfoBean.m_MultiOptionsArray = detailArrayDescArr;
				}
			} else {
				poiDetailBookInfoBean.m_bHasOptions = false;
			}
			
			// Id, currency, photos and name are copied whatever the version or the detail count.
			poiDetailBookInfoBean.m_lProductId = productInfoBean.getId();
			poiDetailBookInfoBean.m_nUnit = productInfoBean.getCurrency();
			poiDetailBookInfoBean.m_strOnlineUrl = productInfoBean.getPhotos();
			poiDetailBookInfoBean.m_PartnerName = productInfoBean.getProductName();
			productOptions[i]=poiDetailBookInfoBean;
	 	}			
		return productOptions;
	}
	
	/**
	 * Like getProductOptions, except for products with several details. These become a map from
	 * column index to the distinct values seen in that column of size_desc, and the shown price is
	 * the first detail's, not the cheapest. The lint suppression covers the HashMap keyed by
	 * Integer.
	 */
	@SuppressLint("UseSparseArrays")
	public static POIDetailBookInfoBean[] getProductOptions2(List<ProductInfoBean> mPackItemList){
		if (mPackItemList == null || mPackItemList.size()<=0)
		{
			return null;
		}
		
		int nItemCount = mPackItemList.size();
		POIDetailBookInfoBean[] productOptions = new POIDetailBookInfoBean[nItemCount]; 
		for (int i = 0; i < mPackItemList.size(); i++) {
			POIDetailBookInfoBean poiDetailBookInfoBean = new POIDetailBookInfoBean();
			poiDetailBookInfoBean.isOnLine = true;
			poiDetailBookInfoBean.m_bIsLocal = false;
			poiDetailBookInfoBean.m_bIsProduct = true;
			ProductInfoBean productInfoBean = mPackItemList.get(i);
			if(!TextUtils.isEmpty(productInfoBean.getKeyWords())){
				poiDetailBookInfoBean.m_Summary = productInfoBean.getKeyWords();
			}
			poiDetailBookInfoBean.m_Detailinfo = productInfoBean.getDescription();
			// As in getProductOptions, details are read only outside the release build.
			if (!VersionDef.RELEASE_VERSION) {
				List<ProductDetail> productDetailList = productInfoBean.getProductDetails();
				//存放所有产品明细
				if (productDetailList != null) {
					poiDetailBookInfoBean.m_priceInfoBeans = new ProductDetail[productDetailList.size()];
					productDetailList.toArray(poiDetailBookInfoBean.m_priceInfoBeans);
				}
				if (productDetailList == null || productDetailList.size() == 0) {//没有明细
					poiDetailBookInfoBean.m_bHasOptions = false;
					poiDetailBookInfoBean.m_nCoupon = 100;
				} else if (productDetailList.size() == 1) {//只有一个价格
					poiDetailBookInfoBean.m_bHasOptions = false;
					poiDetailBookInfoBean.m_fPrice = productDetailList.get(0).getPrice();
					// The discount is capped at 100: 120 becomes 100 and 85 stays 85.
					poiDetailBookInfoBean.m_nCoupon = productDetailList.get(0).getDiscount() > 100? 100 : productDetailList.get(0).getDiscount();
					poiDetailBookInfoBean.m_nCount = productDetailList.get(0).getCount();
				} else if (productDetailList.size() > 1){ //有多个价格
					// Columns are split on ';'. For details "red;L", "blue;L" and "red;M" the map
					// ends as 0 -> [red, blue] and 1 -> [L, M].
					poiDetailBookInfoBean.options= new HashMap<Integer, List<String>>();
					String sizeValues = productDetailList.get(0).getSize_desc();
					//设置价格分类个数
					int colunmCount =  sizeValues == null ? 0 : sizeValues.split(";").length; 
					for (int i2 = 0; i2 < colunmCount; i2++) {
						poiDetailBookInfoBean.options.put(i2, new ArrayList<String>());
					}
					// Set before the scan. The check after this block turns it back off when no
					// column list was made.
					poiDetailBookInfoBean.m_bHasOptions = true;
					for (int productDetailListIndex = 0; productDetailListIndex < productDetailList.size(); productDetailListIndex++) {
						ProductDetail productDetail = productDetailList.get(productDetailListIndex);
						//取多种分类的单个内容
						String[] singleSizeDescArr = productDetailList.get(productDetailListIndex).getSize_desc() == null ? null :  productDetailList.get(productDetailListIndex).getSize_desc().split(";");
						if (singleSizeDescArr != null) {
							//循环一个价格的多属性
							for (int sizeDescArrIndex = 0; sizeDescArrIndex < singleSizeDescArr.length; sizeDescArrIndex++) {
								// A later detail with more columns than the first gets its extra
								// lists created here, so every index has a list.
								List<String> list = poiDetailBookInfoBean.options.get(sizeDescArrIndex);
								if (list == null) {
									list = new ArrayList<String>();
									poiDetailBookInfoBean.options.put(sizeDescArrIndex, list);
								}
								// contains keeps each value once per column and preserves the
								// order in which values were first seen.
								if (!list.contains(singleSizeDescArr[sizeDescArrIndex])) {
									list.add(singleSizeDescArr[sizeDescArrIndex]);
								}
							}
						}
						//取第一条的价格显示
						if (productDetailListIndex == 0) {
							poiDetailBookInfoBean.m_fPrice = productDetail.getPrice();
							poiDetailBookInfoBean.m_nCoupon = productDetail.getDiscount() > 100 ? 100 :  productDetail.getDiscount();
						}
					}
				}
				// Turns the flag set above back off when no column was built, for example when no
				// detail has a size_desc. It also covers the zero-detail and one-detail
				// branches, where options is never created.
				if (poiDetailBookInfoBean.options == null ||
						poiDetailBookInfoBean.options.size() == 0) {
					poiDetailBookInfoBean.m_bHasOptions = false;
				}
			} else {
				poiDetailBookInfoBean.m_bHasOptions = false;
			}
			
			poiDetailBookInfoBean.m_lProductId = productInfoBean.getId();
			poiDetailBookInfoBean.m_nUnit = productInfoBean.getCurrency();
			poiDetailBookInfoBean.m_strOnlineUrl = productInfoBean.getPhotos();
			poiDetailBookInfoBean.m_PartnerName = productInfoBean.getProductName();
			productOptions[i]=poiDetailBookInfoBean;
	 	}			
		return productOptions;
	}
	
	/**
	 * Builds options from shop items, with the same release-build gate as the other builders. The
	 * currency unit is fixed at 2, and the single photo is built from the item's image URL.
	 */
	public static POIDetailBookInfoBean[] getProductOptions3(List<ShopItemBean> mPackItemList){
		if (mPackItemList == null || mPackItemList.size()<=0)
		{
			return null;
		}
		
		int nItemCount = mPackItemList.size();
		POIDetailBookInfoBean[] productOptions = new POIDetailBookInfoBean[nItemCount]; 
		for (int i = 0; i < mPackItemList.size(); i++) {
			POIDetailBookInfoBean poiDetailBookInfoBean = new POIDetailBookInfoBean();
			poiDetailBookInfoBean.isOnLine = true;
			poiDetailBookInfoBean.m_bIsLocal = false;
			poiDetailBookInfoBean.m_bIsProduct = true;
			ShopItemBean productInfoBean = mPackItemList.get(i);
			// Only the description is taken as detail text; m_Summary is left untouched here.
			poiDetailBookInfoBean.m_Detailinfo = productInfoBean.getDescribe();
			if (!VersionDef.RELEASE_VERSION) {
				List<ProductDetail> productDetailList = new ArrayList<ProductDetail>(mPackItemList.size());
				
				if (productDetailList.size() == 0) {//没有明细
					poiDetailBookInfoBean.m_bHasOptions = false;
					poiDetailBookInfoBean.m_nCoupon = 100;
				} else if (productDetailList.size() == 1) {//只有一个价格
					poiDetailBookInfoBean.m_bHasOptions = false;
					poiDetailBookInfoBean.m_fPrice = productDetailList.get(0).getPrice();
					poiDetailBookInfoBean.m_nCoupon = productDetailList.get(0).getDiscount() > 100? 100 : productDetailList.get(0).getDiscount();
					poiDetailBookInfoBean.m_nCount = productDetailList.get(0).getCount();
				} else if (productDetailList.size() > 1){ //有多个价格
					poiDetailBookInfoBean.options= new HashMap<Integer, List<String>>();
					String sizeValues = productDetailList.get(0).getSize_desc();
					//设置价格分类个数
					int colunmCount =  sizeValues == null ? 0 : sizeValues.split(";").length; 
					for (int i2 = 0; i2 < colunmCount; i2++) {
						poiDetailBookInfoBean.options.put(i2, new ArrayList<String>());
					}
					poiDetailBookInfoBean.m_bHasOptions = true;
					for (int productDetailListIndex = 0; productDetailListIndex < productDetailList.size(); productDetailListIndex++) {
						ProductDetail productDetail = productDetailList.get(productDetailListIndex);
						//取多种分类的单个内容
						String[] singleSizeDescArr = productDetailList.get(productDetailListIndex).getSize_desc() == null ? null :  productDetailList.get(productDetailListIndex).getSize_desc().split(";");
						if (singleSizeDescArr != null) {
							//循环一个价格的多属性
							for (int sizeDescArrIndex = 0; sizeDescArrIndex < singleSizeDescArr.length; sizeDescArrIndex++) {
								List<String> list = poiDetailBookInfoBean.options.get(sizeDescArrIndex);
								if (!list.contains(singleSizeDescArr[sizeDescArrIndex])) {
									list.add(singleSizeDescArr[sizeDescArrIndex]);
								}
							}
						}
						//取第一条的价格显示
						if (productDetailListIndex == 0) {
							poiDetailBookInfoBean.m_fPrice = productDetail.getPrice();
							poiDetailBookInfoBean.m_nCoupon = productDetail.getDiscount() > 100 ? 100 :  productDetail.getDiscount();
						}
					}
				}
				if (poiDetailBookInfoBean.options == null ||
						poiDetailBookInfoBean.options.size() == 0) {
					poiDetailBookInfoBean.m_bHasOptions = false;
				}
			} else {
				poiDetailBookInfoBean.m_bHasOptions = false;
			}
			
			poiDetailBookInfoBean.m_lProductId = productInfoBean.getId();
			// The unit is a fixed code for every shop item rather than a value read from the item.
			poiDetailBookInfoBean.m_nUnit = 2;
			// The image URL is wrapped in a PhotoInfo and appended to the option's photo list.
			// That list must already exist on a new POIDetailBookInfoBean, since add is called on
			// it directly.
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setFullPhotoUrl(productInfoBean.getImage());
			poiDetailBookInfoBean.m_strOnlineUrl.add(photoInfo);
			poiDetailBookInfoBean.m_PartnerName = productInfoBean.getName();
			productOptions[i]=poiDetailBookInfoBean;
	 	}			
		return productOptions;
	}	
	
	/**
	 * Picks an icon in priority order: sponsor type, zip picture, recommended type, original type.
	 * The sponsor icon always uses the day resource. The others add the "_w" suffix when
	 * DateUtils.isDayNight() is false.
	 */
	public static void setPoiIcon(Context mContext, ImageView imgIcon,  InfoBarItem item)
	{
        // Read once so every branch uses the same mode.
        boolean isDayMode = DateUtils.isDayNight();
		if(item.m_poiSponsorType != 0){
			// Sponsor icons come from resources alone, and no zip file is read.
			imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_poiSponsorType, item.m_iconName, mContext.getPackageName(),""));
		}else if(item.m_nSmallPicId != 0){
			// Density is cast to int, so a density of 2.75 asks for scale 2 and 1.5 asks for 1.
			// The zip read runs on the calling thread.
			Bitmap bitmap = Tools.getZipPicByZipPath(item.m_nSmallPicId, item.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density);
			if(bitmap != null)
			{
				imgIcon.setImageBitmap(bitmap);
			}else{
                // A picture id that yields no bitmap falls back to the original type icon, not the
                // recommended one.
                if(isDayMode)
					imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_OrigPoitype, item.m_iconName, mContext.getPackageName(),""));
                else
					imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_OrigPoitype, item.m_iconName, mContext.getPackageName(),"_w"));
			}	
		}
		else if(item.m_poiRecommendedType != 0){
            // Reached only when there is neither a sponsor type nor a picture id.
            if(isDayMode)
				imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_poiRecommendedType, item.m_iconName, mContext.getPackageName(),""));
            else
				imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_poiRecommendedType, item.m_iconName, mContext.getPackageName(),"_w"));
		}
		else{
            if(isDayMode)
				imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_OrigPoitype, item.m_iconName, mContext.getPackageName(),""));
            else
				imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_OrigPoitype, item.m_iconName, mContext.getPackageName(),"_w"));
		}
	}
	

	/**
	 * Asynchronous variant for info bar items. A zip picture is read on the pool and handed to
	 * mHandler, while sponsor and recommended icons are set at once. When the picture id, sponsor
	 * type and recommended type are all zero, the view is left unchanged.
	 */
	public static void setPoiListmage(final Context mContext, final InfoBarItem infoBarItem,final  ImageView imageView) {
		if (infoBarItem.m_nSmallPicId != 0) {
			// The pool thread does only the zip read. The view is touched later on the main thread
			// through mHandler.
			ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					Bitmap bitmap = Tools.getZipPicByZipPath(infoBarItem.m_nSmallPicId, infoBarItem.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density);
					Message msg = new Message();
					msg.obj = bitmap;
					Bundle bundle = new Bundle();
					msg.what = GET_OFFLINE_IMAGE;
					// The type fields travel in the bundle with the view holder, so the handler
					// needs no reference to the item.
					bundle.putInt("m_OrigPoitype", infoBarItem.m_OrigPoitype);
					bundle.putInt("m_poiSponsorType", infoBarItem.m_poiSponsorType);
					bundle.putInt("m_poiRecommendedType" ,infoBarItem.m_poiRecommendedType);
					PoiHolderBean poiHolderBean = new PoiHolderBean();
					poiHolderBean.setImgView(imageView);
					poiHolderBean.setmContext(mContext);
					bundle.putSerializable("holderview", poiHolderBean);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});
		} else if (infoBarItem.m_poiSponsorType != 0) {
			// Sponsor icons use the day resource in both modes, as in setPoiIcon.
			imageView
					.setImageResource(Tools.getPoiTypeWithSubImgId(
							mContext.getResources(),
							infoBarItem.m_poiSponsorType, infoBarItem.m_iconName,
							mContext.getPackageName(), ""));
		} else if (infoBarItem.m_poiRecommendedType != 0) {
			// Day mode is read only in this branch, since the sponsor branch does not depend on
			// it.
			boolean isDayMode = DateUtils.isDayNight();
			if (isDayMode)
				imageView
						.setImageResource(Tools.getPoiTypeWithSubImgId(
								mContext.getResources(),
								infoBarItem.m_poiRecommendedType,
								infoBarItem.m_iconName, mContext.getPackageName(), ""));
			else
				imageView
						.setImageResource(Tools.getPoiTypeWithSubImgId(
								mContext.getResources(),
								infoBarItem.m_poiRecommendedType,
								infoBarItem.m_iconName, mContext.getPackageName(), "_w"));
		}
	} 
	
	/**
	 * List-row loader for RecommendPOIBean. It tags the view with the row position and shows a
	 * loading placeholder. For a picture id it starts an online download and a zip read, and each
	 * result is applied only if the tag still equals position, so a recycled row ignores late
	 * results. Without a picture id it sets a type icon through PoiLogic.
	 */
	public static void setPoiListImage(final Context mContext, com.lidroid.xutils.BitmapUtils xUtilsBitmap, final int position, final RecommendPOIBean recommendPOIBean, final ImageView imgView) {
		// The tag must be set before any load starts, since both callbacks and mHandler compare
		// against it.
		imgView.setTag(position);
		// The placeholder is shown at once, so a reused row does not keep the previous row's
		// picture while loading.
		if(DateUtils.isDayNight())
			imgView.setImageResource(R.drawable.poiphoto_loading_s);
		else
			imgView.setImageResource(R.drawable.poiphoto_loading_s_night);
		
		if (recommendPOIBean.m_lPicId != 0) {
			// An empty relative path skips the download, but the zip read below still runs.
			if(!TextUtils.isEmpty(recommendPOIBean.m_sOnlineRelativePath))
			{
				// The URL replaces the last character of the relative path with "s/": "photo/12/"
				// becomes "photo/12s/". The picture id is passed as a decimal string.
				xUtilsBitmap.display(imgView, Tools.getOnlinePicUrl(recommendPOIBean.m_sOnlineRelativePath.substring(0, recommendPOIBean.m_sOnlineRelativePath.length()-1) + "s/", recommendPOIBean.m_lPicId + "", false), new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						// getTag() is cast to Integer and unboxed for the comparison, so the view
						// must carry an Integer tag, which the setTag above provides.
						if(bitmap != null && (Integer)container.getTag() == position){
							container.setVisibility(android.view.View.GONE);
							imgView.setVisibility(android.view.View.VISIBLE);
							imgView.setImageBitmap(bitmap);
						}
					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						// Failure for a row that has since moved on changes nothing.
						if((Integer)container.getTag() == position)
							container.setVisibility(android.view.View.VISIBLE);
							
					}
				});
			}
			// Runs whether or not the online load was started. Its result reaches mHandler under
			// GET_IMAGE with the same position.
			ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					Bitmap bitmap = Tools.getZipPicByZipPath(recommendPOIBean.m_lPicId, recommendPOIBean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density);
					Message msg = new Message();
					msg.obj = bitmap;
					Bundle bundle = new Bundle();
					msg.what = GET_IMAGE;
					bundle.putInt("position", position);
					bundle.putInt("m_OrigPoitype", recommendPOIBean.m_OrigPoitype);
					bundle.putInt("m_poiSponsorType", recommendPOIBean.m_poiSponsorType);
					bundle.putInt("m_poiRecommendedType" ,recommendPOIBean.m_poiRecommendedType);
					PoiHolderBean poiHolderBean = new PoiHolderBean();
					poiHolderBean.setImgView(imgView);
					// This overload has a single view, so both holder slots get it and mHandler's
					// tag check reads the same tag.
					poiHolderBean.setNetImageView(imgView);
					poiHolderBean.setmContext(mContext);
					bundle.putSerializable("holderview", poiHolderBean);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});
		} else {
			// Only the three type fields are copied. The icon PoiLogic chooses depends on them
			// alone.
			InfoBarItem infoBarItem = new InfoBarItem();
			infoBarItem.m_poiSponsorType = recommendPOIBean.m_poiSponsorType;
			infoBarItem.m_poiRecommendedType = recommendPOIBean.m_poiRecommendedType;
			infoBarItem.m_OrigPoitype = recommendPOIBean.m_OrigPoitype;
			PoiLogic.getInstance().setPoiListImgPicture2(mContext, null, imgView, infoBarItem);
		}
	}
	
	/**
	 * Two-view variant: netImageView shows the downloaded picture, and imgView shows the zip
	 * picture or the type icon. Both views are tagged with position, so either check can detect a
	 * recycled row.
	 */
	public static void setPoiListImage(final Context mContext, com.lidroid.xutils.BitmapUtils xUtilsBitmap, final int position, final RecommendPOIBean recommendPOIBean, final ImageView imgView, final ImageView netImageView) {
		netImageView.setTag(position);
		imgView.setTag(position);
		// The placeholder goes on imgView only. The online view gets content only when the
		// download succeeds.
		if(DateUtils.isDayNight())
			imgView.setImageResource(R.drawable.poiphoto_loading_s);
		else
			imgView.setImageResource(R.drawable.poiphoto_loading_s_night);
		
		if (recommendPOIBean.m_lPicId != 0) {
			if(!TextUtils.isEmpty(recommendPOIBean.m_sOnlineRelativePath))
			{
				// Same URL rule as the single-view overload, but the picture is loaded into
				// netImageView.
				xUtilsBitmap.display(netImageView, Tools.getOnlinePicUrl(recommendPOIBean.m_sOnlineRelativePath.substring(0, recommendPOIBean.m_sOnlineRelativePath.length()-1) + "s/", recommendPOIBean.m_lPicId + "", false), new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						// The bitmap is shown only for the current row. A row scrolled away before
						// the download ended keeps its new content.
						if(bitmap != null && (Integer)container.getTag() == position){
							container.setVisibility(android.view.View.GONE);
							netImageView.setVisibility(android.view.View.VISIBLE);
							netImageView.setImageBitmap(bitmap);
						}
					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						// On failure for the current row, the online view ends up hidden, which
						// leaves imgView to show the zip picture or icon.
						if((Integer)container.getTag() == position){
							container.setVisibility(android.view.View.VISIBLE);
							netImageView.setVisibility(android.view.View.GONE);
						}
					}
				});
			}
			ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					Bitmap bitmap = Tools.getZipPicByZipPath(recommendPOIBean.m_lPicId, recommendPOIBean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density);
					Message msg = new Message();
					msg.obj = bitmap;
					Bundle bundle = new Bundle();
					msg.what = GET_IMAGE;
					bundle.putInt("position", position);
					bundle.putInt("m_OrigPoitype", recommendPOIBean.m_OrigPoitype);
					bundle.putInt("m_poiSponsorType", recommendPOIBean.m_poiSponsorType);
					bundle.putInt("m_poiRecommendedType" ,recommendPOIBean.m_poiRecommendedType);
					PoiHolderBean poiHolderBean = new PoiHolderBean();
					poiHolderBean.setImgView(imgView);
					// Separate views in the holder let mHandler hide the online view when the zip
					// read finds nothing.
					poiHolderBean.setNetImageView(netImageView);
					poiHolderBean.setmContext(mContext);
					bundle.putSerializable("holderview", poiHolderBean);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});
		} else {
			InfoBarItem infoBarItem = new InfoBarItem();
			infoBarItem.m_poiSponsorType = recommendPOIBean.m_poiSponsorType;
			infoBarItem.m_poiRecommendedType = recommendPOIBean.m_poiRecommendedType;
			infoBarItem.m_OrigPoitype = recommendPOIBean.m_OrigPoitype;
			PoiLogic.getInstance().setPoiListImgPicture2(mContext, null, imgView, infoBarItem);
		}
	}
	
	//////////////////////////////////////////////////////MainPageCommonBean  start////////////////////////
    public static void setMainPoiListImage(final Context mContext, com.lidroid.xutils.BitmapUtils xUtilsBitmap, final int position, final MainPageCommonBean recommendPOIBean, final ImageView imgView,final ImageView netImageView)
    {
        // Same flow as the two-view setPoiListImage, applied to MainPageCommonBean items; the bean
        // type is the only difference.
        netImageView.setTag(position);
        imgView.setTag(position);
        if(DateUtils.isDayNight())
            imgView.setImageResource(R.drawable.poiphoto_loading_s);
        else
            imgView.setImageResource(R.drawable.poiphoto_loading_s_night);
        
        if (recommendPOIBean.m_lPicId != 0) 
        {
            // As in the other loaders, an empty path skips the download, and the picture id alone
            // still drives the zip read.
            if(!TextUtils.isEmpty(recommendPOIBean.m_sOnlineRelativePath))
            {
                xUtilsBitmap.display(netImageView, Tools.getOnlinePicUrl(recommendPOIBean.m_sOnlineRelativePath.substring(0, recommendPOIBean.m_sOnlineRelativePath.length()-1) + "s/", recommendPOIBean.m_lPicId + "", false), new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView container,
                            String uri, Bitmap bitmap,
                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                        if(bitmap != null && (Integer)container.getTag() == position){
                            container.setVisibility(android.view.View.GONE);
                            netImageView.setVisibility(android.view.View.VISIBLE);
                            netImageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri,
                            Drawable drawable) {
                        if((Integer)container.getTag() == position){
                            container.setVisibility(android.view.View.VISIBLE);
                            netImageView.setVisibility(android.view.View.GONE);
                        }
                    }
                });
            }
            // Both loads for this row meet in the GET_IMAGE path of mHandler, keyed on the bundled
            // position.
            ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                
                @Override
                public void run() {
                    Bitmap bitmap = Tools.getZipPicByZipPath(recommendPOIBean.m_lPicId, recommendPOIBean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density);
                    Message msg = new Message();
                    msg.obj = bitmap;
                    Bundle bundle = new Bundle();
                    msg.what = GET_IMAGE;
                    bundle.putInt("position", position);
                    bundle.putInt("m_OrigPoitype", recommendPOIBean.m_OrigPoitype);
                    bundle.putInt("m_poiSponsorType", recommendPOIBean.m_poiSponsorType);
                    bundle.putInt("m_poiRecommendedType" ,recommendPOIBean.m_poiRecommendedType);
                    PoiHolderBean poiHolderBean = new PoiHolderBean();
                    poiHolderBean.setImgView(imgView);
                    poiHolderBean.setNetImageView(netImageView);
                    poiHolderBean.setmContext(mContext);
                    bundle.putSerializable("holderview", poiHolderBean);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            // With no picture id, the type icon is set through PoiLogic, as in the
            // RecommendPOIBean loaders.
            InfoBarItem infoBarItem = new InfoBarItem();
            infoBarItem.m_poiSponsorType = recommendPOIBean.m_poiSponsorType;
            infoBarItem.m_poiRecommendedType = recommendPOIBean.m_poiRecommendedType;
            infoBarItem.m_OrigPoitype = recommendPOIBean.m_OrigPoitype;
            PoiLogic.getInstance().setPoiListImgPicture2(mContext, null, imgView, infoBarItem);
        }
    }
    
////////////////////////////////////////////////MainPageCommonBean  end////////////////////////////////
    
	static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main looper, so views may be updated here. Ints missing from a bundle
			// read as 0, and GET_OFFLINE_IMAGE messages carry no position.
			Bitmap bitmap = (Bitmap) msg.obj;
			Bundle bundle = msg.getData();
			PoiHolderBean holderView = (PoiHolderBean) bundle.getSerializable("holderview");
			int orig_poitype = bundle.getInt("m_OrigPoitype");
			int poiSponsorType = bundle.getInt("m_poiSponsorType");
			int poiRecommendedType = bundle.getInt("m_poiRecommendedType");

			switch (msg.what) {
			case GET_IMAGE:
				// For the single-view loader both views are the same object, so the visibility
				// changes below act on one view.
				ImageView imageViewForLocalImg = holderView.getImgView();
				ImageView imageViewForNetImg = holderView.getNetImageView();
				Context context = holderView.getmContext();
				// Drops the result when the online view now belongs to another row. The tag is an
				// Integer, and equals compares it with the boxed bundled position.
				if (imageViewForNetImg.getTag() != null
						&& imageViewForNetImg.getTag().equals(
								bundle.getInt("position"))) {
					// No zip picture: show the local view, hide the online view, and draw a type
					// icon from the three bundled types through setPoiIcon.
					if (bitmap == null) {
						InfoBarItem infoBarItem = new InfoBarItem();
						infoBarItem.m_OrigPoitype = orig_poitype;
						infoBarItem.m_poiRecommendedType = poiRecommendedType;
						infoBarItem.m_poiSponsorType = poiSponsorType;
						imageViewForLocalImg
								.setVisibility(android.view.View.VISIBLE);
						imageViewForNetImg.setVisibility(android.view.View.GONE);
						setPoiIcon(context, imageViewForLocalImg, infoBarItem);
					} else {
						// An exception while setting the bitmap is swallowed, and the view stays
						// as it was.
						try {
							imageViewForLocalImg.setImageBitmap(bitmap);
						} catch (Exception e) {
						}
					}
				}
				break;

			// Info bar pictures carry no position, so the bitmap is set without a recycling check.
			case GET_OFFLINE_IMAGE:
				ImageView imageViewForOffLine = holderView.getImgView();

				// A null bitmap leaves whatever icon the view already shows.
				if (bitmap != null) {
					imageViewForOffLine.setImageBitmap(bitmap);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Lets other classes run code on the main thread through the same handler.
	 */
	public static void mHandlerPostRunnable(Runnable runnable){
		mHandler.post(runnable);
	}
	
	/**
	 * A non-zero play id marks an active read-aloud. Listeners get a not-playing event for that
	 * id, the id is cleared, and then the engine is stopped. With id 0 nothing happens.
	 */
	public static void stopInformationTTS(){
		if(SynoriaApplication.informationTTSPlayId != 0){
			DetailInfoEventBean bean = new DetailInfoEventBean();
			bean.setPoiId(SynoriaApplication.informationTTSPlayId);
			bean.setPlaying(false);
			// The instance is fetched before the static notify call, which may ensure the logic
			// object exists before listeners are notified.
			InformationTTSLogic.getInstance();
			InformationTTSLogic.notifyLanguageChange(bean);
			SynoriaApplication.informationTTSPlayId = 0;
			SynoriaApplication.m_topWnd.JavaStopTTS();
		}
	}
	
	/**
	 * Starts reading contentSummary aloud for item decId. An id of 0 or empty text is ignored
	 * before any state changes.
	 */
	public static void startInformationTTS(long decId, String contentSummary){
		if(decId == 0)
			return;
		if(TextUtils.isEmpty(contentSummary))
			return;
		
		// Only the five characters "&nbsp" are replaced, so "a&nbsp;b" is spoken as "a ;b".
		final String replace = contentSummary.replace("&nbsp", " ");
		// The id is stored before speech starts, so stopInformationTTS can report the right item.
		// Current speech is stopped first, so only one text plays.
		SynoriaApplication.informationTTSPlayId = decId;
		SynoriaApplication.m_topWnd.JavaStopTTS();
		// JavaSpeak is posted to the main thread rather than called on the caller's thread.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				SynoriaApplication.m_topWnd.JavaSpeak(replace, 0);
				// The background thread polls JavaIsSpeaking every 500 ms until speech ends. An
				// interrupt only prints the trace, and polling continues.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						while(SynoriaApplication.m_topWnd.JavaIsSpeaking()){
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		});
	}
	
	/**
	 * Instance twin of setPoiIcon with the same priority. The only difference is that the day flag
	 * comes from the caller instead of DateUtils.
	 */
	public void setDetailPagePoiIcon(Context mContext, ImageView imgIcon,  InfoBarItem item, boolean isDayNight)
	{
		if(item.m_poiSponsorType != 0){
			imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_poiSponsorType, item.m_iconName, mContext.getPackageName(),""));
		}else if(item.m_nSmallPicId != 0){
			// As in setPoiIcon, the zip is read on the calling thread, with density cast to int.
			Bitmap bitmap = Tools.getZipPicByZipPath(item.m_nSmallPicId, item.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density);
			if(bitmap != null)
			{
				imgIcon.setImageBitmap(bitmap);
			}else{
				if(isDayNight)
					imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_OrigPoitype, item.m_iconName, mContext.getPackageName(),""));
				else
					imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_OrigPoitype, item.m_iconName, mContext.getPackageName(),"_w"));
			}	
		}
		else if(item.m_poiRecommendedType != 0){
			if(isDayNight)
				imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_poiRecommendedType, item.m_iconName, mContext.getPackageName(),""));
			else
				imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_poiRecommendedType, item.m_iconName, mContext.getPackageName(),"_w"));
		}
		else{
			if(isDayNight)
				imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_OrigPoitype, item.m_iconName, mContext.getPackageName(),""));
			else
				imgIcon.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), item.m_OrigPoitype, item.m_iconName, mContext.getPackageName(),"_w"));
		}
			
	}
	
	/**
	 * Fills a detail bean from an info bar item and sets its isExpedia flag. The guide photo path
	 * and main photo are written back into infoBarItem, so the caller's item changes too.
	 */
	public static POIDetailInfoBean initExpediaData(POIDetailInfoBean poiDetailInfoBean, InfoBarItem infoBarItem, PoiBean poiBean, GuidBaseInfo guidBaseInfo){
		poiDetailInfoBean.m_strAddress = infoBarItem.poiAddress;
		if(guidBaseInfo != null){
			infoBarItem.m_sOnlineRelativePath = guidBaseInfo.getPhotoPath();
			infoBarItem.m_nSmallPicId = guidBaseInfo.getMainPhoto();
		}
		poiDetailInfoBean.isExpedia = true;
		// The POI id doubles as the booking id, as a decimal string: id 5012 becomes "5012".
		poiDetailInfoBean.m_sBookingId = infoBarItem.m_nPoiId + "";
		poiDetailInfoBean.m_nOrigPoiType = infoBarItem.m_OrigPoitype;
		poiDetailInfoBean.m_poiRecommendedType = infoBarItem.m_poiRecommendedType;
		poiDetailInfoBean.m_poiSponsorType = infoBarItem.m_poiSponsorType;
		poiDetailInfoBean.m_sStaticName = infoBarItem.m_sStaticName; 
		// The static lat and lng are cast to int, so any fraction is dropped.
		poiDetailInfoBean.m_nStaticLat = (int)infoBarItem.m_nStaticLat;
		poiDetailInfoBean.m_nStaticLng = (int)infoBarItem.m_nStaticLng;
		poiDetailInfoBean.m_nAdminId = infoBarItem.nAdminId;
		poiDetailInfoBean.m_nAdminLevel = infoBarItem.nAdminLevel;
		return poiDetailInfoBean;
	}
	
	/**
	 * Changes only infoBarItem (coordinates, photo path, main photo) and the telephone on the
	 * detail bean. It returns the same detail bean it was given.
	 */
	public static POIDetailInfoBean initExpdiaData(POIDetailInfoBean poiDetailInfoBean, InfoBarItem infoBarItem, PoiBean poiBean, GuidBaseInfo guidBaseInfo){
		// The poi position is copied through an MPoint into the item's x and y.
		if(poiBean != null){
			MPoint mPoint = new MPoint();
			mPoint.x = poiBean.getX();
			mPoint.y = poiBean.getY();
			infoBarItem.m_fx = mPoint.x;
			infoBarItem.m_fy = mPoint.y;
			poiDetailInfoBean.m_telephone = poiBean.getPhone();
		}
		if(guidBaseInfo != null){
			infoBarItem.m_sOnlineRelativePath = guidBaseInfo.getPhotoPath();
			infoBarItem.m_nSmallPicId = guidBaseInfo.getMainPhoto();
		}
		return poiDetailInfoBean;
	}

	/**
	 * Builds a detail bean from a search result that wraps a GuidObjBean. Any other input gives a
	 * bean with only isOnLineInfo set. Sections are read in the order basic, description, poi, so
	 * a poi phone overrides the description phone.
	 */
	public static POIDetailInfoBean initPoiDetailBean(BasePoiSearcBean basePoiSearcBean) {
		POIDetailInfoBean poiDetailInfoBean = new POIDetailInfoBean();
		poiDetailInfoBean.isOnLineInfo = true;
		if(basePoiSearcBean == null || basePoiSearcBean.getObj() == null || !(basePoiSearcBean.getObj() instanceof GuidObjBean))
		{
			return poiDetailInfoBean;
		}
		GuidObjBean guidObjBean = (GuidObjBean) basePoiSearcBean.getObj();
		
		// Collects the main photo and the description's photo string into one space-separated text
		// for getPhotoId.
		StringBuilder strBuilder = new StringBuilder();
		String onlinePath = "";
		int reviewNum = 0;
		if(guidObjBean.getGuidebasic() != null){
			GuidBaseInfo guidBaseInfo = guidObjBean.getGuidebasic();
			poiDetailInfoBean.m_nLikeNum = guidBaseInfo.getLike();
			poiDetailInfoBean.m_nReadNum = guidBaseInfo.getReadNumber();
			poiDetailInfoBean.m_nStarCusine = guidBaseInfo.getStar();
			poiDetailInfoBean.m_sOnlineRelativePath = guidBaseInfo.getPhotoPath();
			onlinePath = guidBaseInfo.getPhotoPath();
			poiDetailInfoBean.m_lServerPoiId = guidBaseInfo.getLinkPoiId();
			// A hotel id of 0 means none and becomes an empty booking id; 77 becomes "77".
			poiDetailInfoBean.m_sBookingId = guidBaseInfo.getHotelId() == 0 ? ""
					: guidBaseInfo.getHotelId() + "";
			if(!TextUtils.isEmpty(guidBaseInfo.getSummary())){
				poiDetailInfoBean.m_strSummary = guidBaseInfo.getSummary();
			}
			poiDetailInfoBean.m_fRank = guidBaseInfo.getRank();
			reviewNum = guidBaseInfo.getReviewNumber();		
			poiDetailInfoBean.m_nReviewNum = reviewNum;
			// Rank display is turned on only when at least one review exists.
			if(reviewNum != 0){
				poiDetailInfoBean.m_bHasPoiRank = true;
			}
			// The main photo goes first, followed by a space, so it leads the photo list. Main 42
			// with photo string "7 9" gives "42 7 9" and ids 42, 7, 9. A main photo of 0 or less
			// is left out.
			if(guidBaseInfo.getMainPhoto() > 0)
				strBuilder.append(guidBaseInfo.getMainPhoto() + " ");
		}
		if(guidObjBean.getGuidedesc() != null){
			GuidSpecificInfo guidSpecificInfo = guidObjBean.getGuidedesc();
			poiDetailInfoBean.m_strDescription = guidSpecificInfo.getDescription();
			poiDetailInfoBean.m_telephone = guidSpecificInfo.getPhotoNumber();
			poiDetailInfoBean.m_strEmail = guidSpecificInfo.getEmail();
			strBuilder.append(guidSpecificInfo.getPhotoArr());
			poiDetailInfoBean.m_sOpeningTime = guidSpecificInfo.getOpenTime();	
			poiDetailInfoBean.m_nRank2Total = guidSpecificInfo.getStar2RN();
			poiDetailInfoBean.m_nRank3Total = guidSpecificInfo.getStar3RN();
			poiDetailInfoBean.m_nRank4Total = guidSpecificInfo.getStar4RN();
			poiDetailInfoBean.m_nRank5Total = guidSpecificInfo.getStar5RN();
			// The one-star count is derived from the total. For 10 reviews with 2, 3, 1, 1 at two
			// to five stars, it comes out as 3.
			if(reviewNum != 0){
				poiDetailInfoBean.m_nRank1Total = reviewNum - guidSpecificInfo.getStar2RN() -
					guidSpecificInfo.getStar3RN() - guidSpecificInfo.getStar4RN() - guidSpecificInfo.getStar5RN();
			}
			
			// Photo ids are parsed only here, so a main photo without a description section is
			// never turned into an id.
			OnLinePicInfo onLinePicInfo = PoiUtils.getPhotoId(strBuilder.toString(), onlinePath);
			poiDetailInfoBean.m_lLocalPhotoIds =onLinePicInfo.getPhotoArray();
			poiDetailInfoBean.m_sOnlinePhotoPaths = onLinePicInfo.getPathArray();
		}	
		// Only the phone is taken from the poi section in this overload.
		if(guidObjBean.getPoi() != null){
			PoiBean poiBean = guidObjBean.getPoi();
			poiDetailInfoBean.m_telephone = poiBean.getPhone();
		}
		return poiDetailInfoBean;
	}

	/**
	 * Converts in list order through the GuidObjBean overload, so null entries become null
	 * elements. A null list throws, since size() is called directly.
	 */
	public List<POIDetailInfoBean> initPoiDetailBeanList(List<GuidObjBean> guidObjBeans) {
		List<POIDetailInfoBean> poiDetailInfoBeans = new LinkedList<POIDetailInfoBean>();

		for (int i = 0; i < guidObjBeans.size(); i++){
			GuidObjBean guidObjBean = guidObjBeans.get(i);
			poiDetailInfoBeans.add(PoiUtils.initPoiDetailBean(guidObjBean));
		}
		return poiDetailInfoBeans;

	}

	/**
	 * Unlike the search overload, null input returns null. Besides the shared fields, it adds
	 * address, ids, types, coordinates and name from the poi section.
	 */
	public static POIDetailInfoBean initPoiDetailBean(GuidObjBean guidObjBean) {
		POIDetailInfoBean poiDetailInfoBean = new POIDetailInfoBean();
		poiDetailInfoBean.isOnLineInfo = true;
		if(guidObjBean == null){
			return null;
		}
		StringBuilder strBuilder = new StringBuilder();
		String onlinePath = "";
		int reviewNum = 0;
		if(guidObjBean.getGuidebasic() != null){
			GuidBaseInfo guidBaseInfo = guidObjBean.getGuidebasic();
			poiDetailInfoBean.m_nLikeNum = guidBaseInfo.getLike();
			poiDetailInfoBean.m_nReadNum = guidBaseInfo.getReadNumber();
			poiDetailInfoBean.m_nStarCusine = guidBaseInfo.getStar();
			poiDetailInfoBean.m_sOnlineRelativePath = guidBaseInfo.getPhotoPath();
			onlinePath = guidBaseInfo.getPhotoPath();
			poiDetailInfoBean.m_lServerPoiId = guidBaseInfo.getLinkPoiId();
			poiDetailInfoBean.m_sBookingId = guidBaseInfo.getHotelId() == 0 ? ""
					: guidBaseInfo.getHotelId() + "";
			if(!TextUtils.isEmpty(guidBaseInfo.getSummary())){
				poiDetailInfoBean.m_strSummary = guidBaseInfo.getSummary();
			}
			poiDetailInfoBean.m_fRank = guidBaseInfo.getRank();
			reviewNum = guidBaseInfo.getReviewNumber();		
			poiDetailInfoBean.m_nReviewNum = reviewNum;
			if(reviewNum != 0){
				poiDetailInfoBean.m_bHasPoiRank = true;
			}
			if(guidBaseInfo.getMainPhoto() > 0)
				strBuilder.append(guidBaseInfo.getMainPhoto() + " ");
		}
		if(guidObjBean.getGuidedesc() != null){
			GuidSpecificInfo guidSpecificInfo = guidObjBean.getGuidedesc();
			poiDetailInfoBean.m_strDescription = guidSpecificInfo.getDescription();
			poiDetailInfoBean.m_telephone = guidSpecificInfo.getPhotoNumber();
			poiDetailInfoBean.m_strEmail = guidSpecificInfo.getEmail();
			strBuilder.append(guidSpecificInfo.getPhotoArr());
			poiDetailInfoBean.m_sOpeningTime = guidSpecificInfo.getOpenTime();	
			poiDetailInfoBean.m_nRank2Total = guidSpecificInfo.getStar2RN();
			poiDetailInfoBean.m_nRank3Total = guidSpecificInfo.getStar3RN();
			poiDetailInfoBean.m_nRank4Total = guidSpecificInfo.getStar4RN();
			poiDetailInfoBean.m_nRank5Total = guidSpecificInfo.getStar5RN();
			// Same derived one-star count as the search overload: total reviews minus the two- to
			// five-star counts.
			if(reviewNum != 0){
				poiDetailInfoBean.m_nRank1Total = reviewNum - guidSpecificInfo.getStar2RN() -
					guidSpecificInfo.getStar3RN() - guidSpecificInfo.getStar4RN() - guidSpecificInfo.getStar5RN();
			}
			
			OnLinePicInfo onLinePicInfo = PoiUtils.getPhotoId(strBuilder.toString(), onlinePath);
			poiDetailInfoBean.m_lLocalPhotoIds =onLinePicInfo.getPhotoArray();
			poiDetailInfoBean.m_sOnlinePhotoPaths = onLinePicInfo.getPathArray();
		}
		if(guidObjBean.getPoi() != null){
			PoiBean poiBean = guidObjBean.getPoi();
			poiDetailInfoBean.m_telephone = poiBean.getPhone();
			// The address prefers the Chinese address and falls back to the Chinese name. If both
			// are null, the address is left unset.
			if(poiBean.getAddressZH() != null)
			{
				poiDetailInfoBean.m_strAddress = poiBean.getAddressZH();
			}else{
				if(poiBean.getNameZH() != null)
				{
					poiDetailInfoBean.m_strAddress = poiBean.getNameZH();
				}
			}
			// A zero poi id keeps the link id taken from the basic section.
			if(poiBean.getId() != 0){
				poiDetailInfoBean.m_lServerPoiId = poiBean.getId();
			}
			poiDetailInfoBean.m_nOrigPoiType = poiBean.getType();
			poiDetailInfoBean.m_fx = poiBean.getX();
			poiDetailInfoBean.m_fy = poiBean.getY();
			poiDetailInfoBean.m_poiRecommendedType = poiBean.getRecomType();
			poiDetailInfoBean.m_poiSponsorType = poiBean.getSubType();
			poiDetailInfoBean.m_brandType = poiBean.getBrandType();
			// The admin id is cast to int, so values above the int range would wrap.
			poiDetailInfoBean.m_nAdminId = (int) poiBean.getAdminId();
			poiDetailInfoBean.name = poiBean.getNameZH();
		}
		return poiDetailInfoBean;
	}
	
	/**
	 * Copies info bar fields into the given bean, or into a new one when it is null. Coordinates,
	 * address and summary are copied only when set, so a zero x or empty text keeps what the bean
	 * already had.
	 */
	public static POIDetailInfoBean changeInfobar2PoiDetailbean(InfoBarItem infoBarItem, POIDetailInfoBean poiDetailInfoBean) {
		if(poiDetailInfoBean == null)
			poiDetailInfoBean = new POIDetailInfoBean();
		poiDetailInfoBean.isOnLineInfo = true;
		poiDetailInfoBean.m_sStaticName = infoBarItem.m_sStaticName; 
		poiDetailInfoBean.m_nStaticLat = (int)infoBarItem.m_nStaticLat;
		poiDetailInfoBean.m_nStaticLng = (int)infoBarItem.m_nStaticLng;
		poiDetailInfoBean.m_poiRecommendedType = infoBarItem.m_poiRecommendedType;
		poiDetailInfoBean.m_poiSponsorType = infoBarItem.m_poiSponsorType;
		poiDetailInfoBean.m_nOrigPoiType = infoBarItem.m_OrigPoitype;
		poiDetailInfoBean.m_lServerPoiId = infoBarItem.m_lOnlinePoiId;
		// The fuzzy photo category is derived from the original type by CommonTools, and the same
		// type also fills m_nPoiType.
		poiDetailInfoBean.m_nTopFuzzyPhotoType = CommonTools.GetPoiCategoryType(infoBarItem.m_OrigPoitype);
		poiDetailInfoBean.m_nPoiType = infoBarItem.m_OrigPoitype;
		poiDetailInfoBean.m_brandType = infoBarItem.m_brandtype;
		poiDetailInfoBean.m_nAdminId = infoBarItem.nAdminId;
		Debuglog.i("tag changeInfobar2PoiDetailbean", "=== poiDetailInfoBean.m_nAdminId = "+poiDetailInfoBean.m_nAdminId + "    poiDetailInfoBean.m_nOrigPoiType = " + poiDetailInfoBean.m_nOrigPoiType);
		poiDetailInfoBean.m_nAdminLevel = infoBarItem.nAdminLevel;
		
		// Only x is tested, and y follows it, so a point with x 0 and any y is treated as unset.
		if(infoBarItem.m_fx != 0){
			poiDetailInfoBean.m_fx = infoBarItem.m_fx;
			poiDetailInfoBean.m_fy = infoBarItem.m_fy;
		}
		poiDetailInfoBean.name = infoBarItem.m_strSimpleName;
		if(!TextUtils.isEmpty(infoBarItem.poiAddress)){
			poiDetailInfoBean.m_strAddress = infoBarItem.poiAddress;
		}
		if(!TextUtils.isEmpty(infoBarItem.m_sContent)){
			poiDetailInfoBean.m_strSummary = infoBarItem.m_sContent;
		}
		
		return poiDetailInfoBean;
		
	}
	
	/**
	 * Reverse of changeInfobar2PoiDetailbean. Every field is copied unconditionally except the
	 * hotel id, so null or zero values overwrite the item.
	 */
	public static InfoBarItem changePoiDetailbean2Infobar(POIDetailInfoBean poiDetailInfoBean, InfoBarItem infoBarItem) {
		if(infoBarItem == null)
			infoBarItem = new InfoBarItem();
		infoBarItem.m_nLikeNum = poiDetailInfoBean.m_nLikeNum;
		infoBarItem.m_nReadNum = poiDetailInfoBean.m_nReadNum;
		infoBarItem.m_nStarCusine = poiDetailInfoBean.m_nStarCusine;
		infoBarItem.m_sOnlineRelativePath = poiDetailInfoBean.m_sOnlineRelativePath;
		infoBarItem.m_nPoiId = poiDetailInfoBean.m_lServerPoiId;
		// Long.parseLong throws NumberFormatException for a non-numeric booking id such as "H12",
		// so only numeric ids may reach here.
		if(!TextUtils.isEmpty(poiDetailInfoBean.m_sBookingId)){
			infoBarItem.hotelId = Long.parseLong(poiDetailInfoBean.m_sBookingId);
		}
		infoBarItem.m_sContent = poiDetailInfoBean.m_strSummary;
		infoBarItem.m_fRank = poiDetailInfoBean.m_fRank;
		infoBarItem.m_nReviewNum = poiDetailInfoBean.m_nReviewNum;
		infoBarItem.m_fx = poiDetailInfoBean.m_fx;
		infoBarItem.m_fy = poiDetailInfoBean.m_fy;
		infoBarItem.poiAddress = poiDetailInfoBean.m_strAddress;
		infoBarItem.m_OrigPoitype = poiDetailInfoBean.m_nOrigPoiType;
		infoBarItem.m_poiRecommendedType = poiDetailInfoBean.m_poiRecommendedType;
		infoBarItem.m_poiSponsorType = poiDetailInfoBean.m_poiSponsorType;
		infoBarItem.m_sStaticName = poiDetailInfoBean.m_sStaticName;
		infoBarItem.m_brandtype = poiDetailInfoBean.m_brandType;
		infoBarItem.nAdminId = poiDetailInfoBean.m_nAdminId;
		infoBarItem.m_strSimpleName = poiDetailInfoBean.name;
		infoBarItem.m_nStaticLat = poiDetailInfoBean.m_nStaticLat;
		infoBarItem.m_nStaticLng = poiDetailInfoBean.m_nStaticLng;
		return infoBarItem;
	}
	
	/**
	 * Copies ids and types from a guide search result, and other inputs return infoBarItem
	 * unchanged. The poi section is read without a null check, so it must be present.
	 */
	public static InfoBarItem changeSearch2InfobarItem(InfoBarItem infoBarItem, BasePoiSearcBean basePoiSearcBean){
		if(basePoiSearcBean == null || basePoiSearcBean.getObj() == null || !(basePoiSearcBean.getObj() instanceof GuidObjBean))
			return infoBarItem;
		
		GuidObjBean guidObjBean = (GuidObjBean) basePoiSearcBean.getObj();
		PoiBean poiBean = guidObjBean.getPoi();
		infoBarItem.m_nPoiId = poiBean.getId();
		infoBarItem.m_poiRecommendedType = poiBean.getRecomType();
		infoBarItem.m_OrigPoitype = poiBean.getType();
		infoBarItem.m_poiSponsorType = poiBean.getSubType();
		GuidBaseInfo guidBaseInfo = guidObjBean.getGuidebasic();
		// The hotel id is updated only when basic guide info exists; otherwise the item keeps its
		// old value.
		if(guidBaseInfo != null)
			infoBarItem.hotelId = guidBaseInfo.getHotelId();
		
		return infoBarItem;
	}
	
	/**
	 * Builds one recommendation per review, in list order. A null list throws, since size() is
	 * called directly.
	 */
	public static List<RecommendationBean> getOnLineReview(List<ReviewBean> reviewList) {
		List<RecommendationBean> recommendationBeans = new LinkedList<RecommendationBean>();
		for (int i = 0; i < reviewList.size(); i++) {
			RecommendationBean recommendationBean = new RecommendationBean();
			ReviewBean reviewBean = reviewList.get(i);
			// The user name is a fixed placeholder; the owner id below identifies the user.
			recommendationBean.m_strUser = "user";
			recommendationBean.m_sOnlineRelativePath = reviewBean.getPhotoPath();
			// The value from getOnLineReviewTime is divided by 1000 before being stored.
			recommendationBean.m_lDateTime = CommonTools.getOnLineReviewTime(reviewBean.getPublishDate())/1000;
			
			recommendationBean.m_nLikeNum = reviewBean.getLike();
			recommendationBean.m_strTitle = reviewBean.getDescription();
			recommendationBean.m_strContent = reviewBean.getSummary();
			recommendationBean.m_nUserId = reviewBean.getOwnerId();
			// Adding 0.5 and then casting rounds half up for positive ranks: 3.5 gives 4 and 3.4
			// gives 3.
			recommendationBean.m_fRank = (int) (reviewBean.getRank() + 0.5);
			recommendationBean.isOnlineInfo = true;
			// Photo ids are parsed only when a photo string exists; otherwise m_localPhotoIds
			// keeps its default.
			if(!TextUtils.isEmpty(reviewBean.getPhotoArr()))
			recommendationBean.m_localPhotoIds = PoiUtils.getPhotoId(reviewBean.getPhotoArr(), reviewBean.getPhotoPath()).getPhotoArray();
			
			recommendationBeans.add(recommendationBean);
		}
		
		return recommendationBeans;
	}
	
	//////////////////////////////    Search  start ////////////////////////
	public static List<SearchResultItem> getSearchAdminBean(List<AdminBean> adminBeans) {
		// Turns admin areas into search rows. The current position is read once before the loop
		// and used for every distance. getOnlineResult is called with the same map in several
		// modes: mode 2 feeds the online text, mode 0 the result and simple name, mode 3 the
		// static name and mode 1 the address.
		AdminBean adminBean = null;
		SearchResultItem searchResultItem;
		List<SearchResultItem> list = new ArrayList<SearchResultItem>();
        Map<String, String> map = null;
        MPoint mPoint = null;
        LatLngPoint point = null;
        String onlineResult = null;
        MPoint bearMPoint =CTopWnd.GetPosition();
		for (int i = 0; i < adminBeans.size(); i++) {
			searchResultItem = new SearchResultItem();
			adminBean = adminBeans.get(i);
			searchResultItem.setM_eItemCategory(11);
			map = new HashMap<String, String>();
			// All language variants go into one map, and getOnlineResult picks what it needs from
			// the keys.
			map.put("name", adminBean.getName());
			map.put("nameZH", adminBean.getNameZH());
			map.put("nameEN", adminBean.getNameEN());
			map.put("namePY", adminBean.getNamePY());
			map.put("nameFR", adminBean.getNameFR());
			
			map.put("parentName", adminBean.getParentName());
			map.put("parentNameZH", adminBean.getParentNameZH());
			map.put("parentNameEN", adminBean.getParentNameEN());
			map.put("parentNamePY", adminBean.getParentNamePY());
			map.put("parentNameFR", adminBean.getParentNameFR());
			map.put("higField", adminBean.getHigField());
			
			searchResultItem.setOnlineResultText(CommonTools.getOnlineResult(map, (int)adminBeans.get(i).getId(), 1, 2));
			onlineResult = CommonTools.getOnlineResult(map, (int)adminBeans.get(i).getId(), 1, 0);
			
			searchResultItem.setM_strResultText(onlineResult);
			searchResultItem.setM_strSimpleName(onlineResult);
			searchResultItem.setM_fx(adminBean.getX());
			searchResultItem.setM_fy(adminBean.getY());
			searchResultItem.setOnlineType(501);
			searchResultItem.setM_eItemCategory(1);
			searchResultItem.setM_OrigPoitype(141);
			mPoint = new MPoint();
			mPoint.x = adminBean.getX();
			mPoint.y = adminBean.getY();
			// Converts Mercator to lat/lng. The casts to int drop fractions.
			point = MathLib.Mercat2LatLon(mPoint);
			searchResultItem.staticLat = (int) point.dlat;
			searchResultItem.staticLng = (int) point.dlng;
	        searchResultItem.staticName = CommonTools.getOnlineResult(map, (int)adminBeans.get(i).getId(), 1, 3);
	        searchResultItem.m_strAddress = CommonTools.getOnlineResult(map, (int)adminBeans.get(i).getId(), 1, 1);
	        searchResultItem.setM_strDistance(SearchLogic.getInstance().getDis(adminBeans.get(i).getX(), adminBeans.get(i).getY(), bearMPoint.x, bearMPoint.y));
	        // The admin id is cast to int here and in each getOnlineResult call.
	        searchResultItem.setnAdminId((int) adminBeans.get(i).getId());
			searchResultItem.setOnline(true);
			
			list.add(searchResultItem);
		}
		return list;
	}

	
	/**
	 * Builds address search rows. Admin names come from adminMap, keyed by the admin id as a
	 * string, and these keys match the ones mergePoiBean writes. Each row is formatted in mode 2.
	 */
	public static List<SearchResultItem> getSearchAddressByKeywordBean(List<AddressBean> addressBeans, Map<String, Map<String, String>> adminMap) {
		SearchResultItem searchResultItem;
		List<SearchResultItem> list = new ArrayList<SearchResultItem>();
		AddressBean addressBean = null;
		Map<String, String> adminBeanMap = null;
		String onlineResult = null;
		Map<String, String> onlineMap = null;
	
		String adminName = "";
		String onlineAddressResult = "";
		String onlineResultText = "";
		for (int i = 0; i < addressBeans.size(); i++) {
			addressBean = addressBeans.get(i);
			searchResultItem = new SearchResultItem();
			onlineMap = new HashMap<String, String>();
			adminBeanMap = CommonTools.adminNameMap(addressBeans.get(i).getAdminId() + "", adminMap);
			// The AdminlistName keys are renamed to adminName keys for the formatter.
			onlineMap.put("adminName", adminBeanMap.get("AdminlistName"));
			onlineMap.put("adminNameZH", adminBeanMap.get("AdminlistNameZH"));
			onlineMap.put("adminNameEN", adminBeanMap.get("AdminlistNameEN"));
			onlineMap.put("adminNamePY", adminBeanMap.get("AdminlistNamePY"));
			onlineMap.put("adminNameFR", adminBeanMap.get("AdminlistNameFR"));
			onlineMap.put("name", addressBeans.get(i).getName());
			onlineMap.put("nameZH", addressBeans.get(i).getNameZH());
			onlineMap.put("nameEN", addressBeans.get(i).getNameEN());
			onlineMap.put("namePY", addressBeans.get(i).getNamePY());
			onlineMap.put("nameFR", addressBeans.get(i).getNameFR());
			
			onlineMap.put("HN", addressBean.getHN());
			onlineMap.put("HNZH", addressBean.getHNZH());
			onlineMap.put("HNEN", addressBean.getHNEN());
			onlineMap.put("HNPY", addressBean.getHNPY());
			onlineMap.put("higField", addressBeans.get(i).getHigField());
			onlineResult = CommonTools.getOnlineResult(onlineMap, (int)addressBeans.get(i).getAdminId(), 2, 0);
			onlineResultText = CommonTools.getOnlineResult(onlineMap, (int)addressBeans.get(i).getAdminId(), 2, 2);
			onlineAddressResult = CommonTools.getOnlineResult(onlineMap, (int)addressBeans.get(i).getAdminId(), 2, 1);
			
			searchResultItem.setM_strSimpleName(onlineResult);
			searchResultItem.setM_strAddress(onlineAddressResult);
			// The province id is parsed only when present. A non-numeric value would throw
			// NumberFormatException.
			adminName = adminBeanMap.get("ProvinceId");
			if(!TextUtils.isEmpty(adminName))
				searchResultItem.setProvinceId(Long.parseLong(adminName));
			searchResultItem.setHNFlag(addressBeans.get(i).getHNFlag());
			
			searchResultItem.setOnlineResultText(onlineResultText);
			searchResultItem.setM_strResultText(onlineResult);
			
			searchResultItem.setM_fx(addressBeans.get(i).getX());
			searchResultItem.setM_fy(addressBeans.get(i).getY());
			searchResultItem.setSegIds(addressBeans.get(i).getSegIds());
			searchResultItem.setHNFlag(addressBeans.get(i).getHNFlag());
			searchResultItem.setnAdminId((int) addressBeans.get(i).getAdminId());
			// The address id fills both the two-road id and m_poiId.
			searchResultItem.setTwoRoadId(addressBeans.get(i).getId());
            searchResultItem.setM_poitype(801);
			searchResultItem.setOnlineType(502);
			searchResultItem.setM_OrigPoitype(801);
			searchResultItem.setM_eItemCategory(1);
			searchResultItem.m_poiId = addressBeans.get(i).getId();
			// The position is read for every row here, unlike getSearchAdminBean, which reads it
			// once.
			MPoint bearMPoint =CTopWnd.GetPosition();
			searchResultItem.setM_strDistance(SearchLogic.getInstance().getDis(addressBeans.get(i).getX(), addressBeans.get(i).getY(), bearMPoint.x, bearMPoint.y));
			searchResultItem.setOnline(true);
			list.add(searchResultItem);
		}
		return list;
	}
	
	/**
	 * Builds trip beans for recommendation lists, formatted with getOnlineResult mode 5 and marked
	 * online.
	 */
	public static List<RecommendPOIBean> getSearchTripByKeywordBean(List<TripBaseDetail> tripBaseDetails) {
		List<RecommendPOIBean> list = new ArrayList<RecommendPOIBean>();
		TripBaseDetail tripBaseDetail = null;
		RecommendPOIBean recommendPOIBean = null;
		Map<String, String> map = null;
		for (int i = 0; i < tripBaseDetails.size(); i++) {
			tripBaseDetail = tripBaseDetails.get(i);
			recommendPOIBean = new RecommendPOIBean();
			recommendPOIBean.m_lPicId = tripBaseDetail.getPictureId();
			recommendPOIBean.m_nLikeNumber = tripBaseDetail.getLike();
			recommendPOIBean.m_nReadNumber = tripBaseDetail.getReadNumber();
			recommendPOIBean.m_sOnlineRelativePath = tripBaseDetail.getPhotoPath();
			recommendPOIBean.m_lItemId = tripBaseDetail.getId();
			recommendPOIBean.m_fRank = tripBaseDetail.getRank(); 
			recommendPOIBean.m_nUnit = tripBaseDetail.getCurrencyUnit();
			recommendPOIBean.m_nCoupon = tripBaseDetail.getDiscount();
			recommendPOIBean.poiSequence = tripBaseDetail.getPoiSequence();
			// A price of 0 is stored as -100, and any other price is kept.
			recommendPOIBean.m_nPrice = tripBaseDetail.getPrice() == 0?-100:tripBaseDetail.getPrice();
			// A booking id of "0" becomes empty. getBookId must not return null, since equals is
			// called on it.
			recommendPOIBean.m_sBookingId = tripBaseDetail.getBookId().equals("0") ? "" : tripBaseDetail.getBookId();
			if(!TextUtils.isEmpty(tripBaseDetail.getSummary()))
				recommendPOIBean.setM_strSummary(tripBaseDetail.getSummary());
			map = new HashMap<String, String>();
			map.put("nameFR", tripBaseDetail.getNameFR());
			map.put("nameZH", tripBaseDetail.getNameZH());
			map.put("nameEN", tripBaseDetail.getNameEN());
			recommendPOIBean.m_strTitle = CommonTools.getOnlineResult(map, (int)tripBaseDetail.getAdminId(), 5, 0);
			recommendPOIBean.m_fPtX = tripBaseDetail.getX();
			recommendPOIBean.m_fPtY = tripBaseDetail.getY();
			recommendPOIBean.m_nUnit = tripBaseDetail.getCurrencyUnit();
			recommendPOIBean.m_nCoupon = tripBaseDetail.getDiscount();
			recommendPOIBean.m_nReviewNumber = tripBaseDetail.getReviewNumber();
			// The fixed type constant is written as both the original and the recommended type of
			// every trip bean.
			recommendPOIBean.m_OrigPoitype = 0x385;
			recommendPOIBean.m_poiRecommendedType = 0x385;
			recommendPOIBean.m_OrigPoitype = 0x385;
			recommendPOIBean.isOnlineInfo = true;
			list.add(recommendPOIBean);
		}
		return list;
	}
	
	/**
	 * Builds the detail bean for a trip opened from an info bar item. Photos are the trip's own
	 * photo ids, each with the item's path, followed by each trip POI's main photo and path, so
	 * the two arrays stay parallel.
	 */
	public static POIDetailInfoBean getPoiInfoByTripDetail(TripSpecificDetail data, InfoBarItem infoBarItem, TripPoiInfoBean[] tripPoiInfoBeans){
		POIDetailInfoBean poiDetailInfoBean = new POIDetailInfoBean();
		poiDetailInfoBean.isOnLineInfo = true;
		poiDetailInfoBean.m_strSummary = infoBarItem.tripSummary;
		if(data != null){
			poiDetailInfoBean.m_strDescription = data.getDescription();
			List<Long> poiIds = new LinkedList<Long>();
			List<String> path = new LinkedList<String>();
			// getPhotoId returns empty lists for an empty photo string, so addAll has nothing to
			// add in that case.
			OnLinePicInfo onLinePicInfo = PoiUtils.getPhotoId(data.getPhotoArr(), infoBarItem.m_sOnlineRelativePath);
			if(onLinePicInfo.getPicIds() != null){
				poiIds.addAll(onLinePicInfo.getPicIds());
			}
			if(onLinePicInfo.getOnlinePaths() != null){
				path.addAll(onLinePicInfo.getOnlinePaths());
			}
			if(tripPoiInfoBeans != null && tripPoiInfoBeans.length > 0){
				// An empty item summary falls back to the first trip POI's summary.
				if(TextUtils.isEmpty(poiDetailInfoBean.m_strSummary)){
					poiDetailInfoBean.m_strSummary = tripPoiInfoBeans[0].m_strSummary;
				}
				for (int j = 0; j < tripPoiInfoBeans.length; j++) {
					TripPoiInfoBean tripPoiInfoBean = tripPoiInfoBeans[j];
					poiIds.add(tripPoiInfoBean.m_lPicId);
					path.add(tripPoiInfoBean.m_sOnlineRelativePath);
				}
			}
			// Unboxes the id list and copies the paths into the primitive and String arrays the
			// bean holds.
			long[] ldds = new long[poiIds.size()];
			for (int i = 0; i < poiIds.size(); i++) {
				ldds[i] = poiIds.get(i);
			}
			String[] pathStr = new String[path.size()];
			for (int i = 0; i < path.size(); i++) {
				pathStr[i] = path.get(i);
			}
			poiDetailInfoBean.m_lLocalPhotoIds = ldds;
			poiDetailInfoBean.m_sOnlinePhotoPaths = pathStr;
			poiDetailInfoBean.m_nLikeNum = infoBarItem.m_nLikeNum;
			poiDetailInfoBean.m_nReadNum = infoBarItem.m_nReadNum;
			poiDetailInfoBean.m_fRank = infoBarItem.m_fRank;
			poiDetailInfoBean.m_sOnlineRelativePath = infoBarItem.m_sOnlineRelativePath;
			poiDetailInfoBean.m_nReviewNum = infoBarItem.m_nReviewNum;
			poiDetailInfoBean.m_poiRecommendedType = infoBarItem.m_poiRecommendedType;
			poiDetailInfoBean.m_nOrigPoiType = infoBarItem.m_OrigPoitype;
			poiDetailInfoBean.m_poiSponsorType = infoBarItem.m_poiSponsorType;
			// Replaces the true set at the top with the item's own flag.
			poiDetailInfoBean.isOnLineInfo = infoBarItem.isLoadOnLineInfo;
			poiDetailInfoBean.m_sBookingId = infoBarItem.m_sBookingId;
		}
		// The star totals read data, so a non-zero review count requires data to be present. The
		// one-star count is derived as in initPoiDetailBean.
		if(poiDetailInfoBean.m_nReviewNum != 0){
			poiDetailInfoBean.m_bHasPoiRank = true;
			poiDetailInfoBean.m_nRank1Total = poiDetailInfoBean.m_nReviewNum - 
					data.getStar2Rn() - data.getStar3Rn() - data.getStar4Rn() - data.getStar5Rn();
			poiDetailInfoBean.m_nRank2Total = data.getStar2Rn();
			poiDetailInfoBean.m_nRank3Total = data.getStar3Rn();
			poiDetailInfoBean.m_nRank4Total = data.getStar4Rn();
			poiDetailInfoBean.m_nRank5Total = data.getStar5Rn();
		}
		
		return poiDetailInfoBean;
	}
	
	/**
	 * Same as the info bar overload, but using the recommendation bean's fields. It also copies
	 * the static name, position, ids and title.
	 */
	public static POIDetailInfoBean getPoiInfoByTripDetail(TripSpecificDetail data, RecommendPOIBean infoBarItem, TripPoiInfoBean[] tripPoiInfoBeans){
		POIDetailInfoBean poiDetailInfoBean = new POIDetailInfoBean();
		poiDetailInfoBean.isOnLineInfo = true;
		poiDetailInfoBean.m_strSummary = infoBarItem.m_strSummary;
		if(data != null){
			poiDetailInfoBean.m_strDescription = data.getDescription();
			List<Long> poiIds = new LinkedList<Long>();
			List<String> path = new LinkedList<String>();
			OnLinePicInfo onLinePicInfo = PoiUtils.getPhotoId(data.getPhotoArr(), infoBarItem.m_sOnlineRelativePath);
			if(onLinePicInfo.getPicIds() != null){
				poiIds.addAll(onLinePicInfo.getPicIds());
			}
			if(onLinePicInfo.getOnlinePaths() != null){
				path.addAll(onLinePicInfo.getOnlinePaths());
			}
			if(tripPoiInfoBeans != null && tripPoiInfoBeans.length > 0){
				if(TextUtils.isEmpty(poiDetailInfoBean.m_strSummary)){
					poiDetailInfoBean.m_strSummary = tripPoiInfoBeans[0].m_strSummary;
				}
				for (int j = 0; j < tripPoiInfoBeans.length; j++) {
					TripPoiInfoBean tripPoiInfoBean = tripPoiInfoBeans[j];
					poiIds.add(tripPoiInfoBean.m_lPicId);
					path.add(tripPoiInfoBean.m_sOnlineRelativePath);
				}
			}
			long[] ldds = new long[poiIds.size()];
			for (int i = 0; i < poiIds.size(); i++) {
				ldds[i] = poiIds.get(i);
			}
			String[] pathStr = new String[path.size()];
			for (int i = 0; i < path.size(); i++) {
				pathStr[i] = path.get(i);
			}
			poiDetailInfoBean.m_lLocalPhotoIds = ldds;
			poiDetailInfoBean.m_sOnlinePhotoPaths = pathStr;
			poiDetailInfoBean.m_nLikeNum = infoBarItem.m_nLikeNumber;
			poiDetailInfoBean.m_nReadNum = infoBarItem.m_nReadNumber;
			poiDetailInfoBean.m_fRank = infoBarItem.m_fRank;
			poiDetailInfoBean.m_sOnlineRelativePath = infoBarItem.m_sOnlineRelativePath;
			poiDetailInfoBean.m_nReviewNum = infoBarItem.m_nReviewNumber;
			poiDetailInfoBean.m_poiRecommendedType = infoBarItem.m_poiRecommendedType;
			poiDetailInfoBean.m_nOrigPoiType = infoBarItem.m_OrigPoitype;
			poiDetailInfoBean.m_poiSponsorType = infoBarItem.m_poiSponsorType;
			poiDetailInfoBean.isOnLineInfo = infoBarItem.isOnlineInfo;
			poiDetailInfoBean.m_sBookingId = infoBarItem.m_sBookingId;
		}
		if(poiDetailInfoBean.m_nReviewNum != 0){
			poiDetailInfoBean.m_bHasPoiRank = true;
			poiDetailInfoBean.m_nRank1Total = poiDetailInfoBean.m_nReviewNum - 
					data.getStar2Rn() - data.getStar3Rn() - data.getStar4Rn() - data.getStar5Rn();
			poiDetailInfoBean.m_nRank2Total = data.getStar2Rn();
			poiDetailInfoBean.m_nRank3Total = data.getStar3Rn();
			poiDetailInfoBean.m_nRank4Total = data.getStar4Rn();
			poiDetailInfoBean.m_nRank5Total = data.getStar5Rn();
		}
		// These fields are copied even when data is null.
		poiDetailInfoBean.m_sStaticName = infoBarItem.m_sStaticName;
		poiDetailInfoBean.m_nStaticLat = infoBarItem.m_nStaticLat;
		poiDetailInfoBean.m_nStaticLng = infoBarItem.m_nStaticLng;
		
		poiDetailInfoBean.m_lServerPoiId = infoBarItem.m_lItemId;
		poiDetailInfoBean.m_nTopFuzzyPhotoType = CommonTools.GetPoiCategoryType(infoBarItem.m_OrigPoitype);
		poiDetailInfoBean.m_nPoiType = infoBarItem.m_OrigPoitype;
		poiDetailInfoBean.m_brandType = infoBarItem.m_brandtype;
		Debuglog.i("tag changeInfobar2PoiDetailbean", "=== poiDetailInfoBean.m_nAdminId = "+poiDetailInfoBean.m_nAdminId + "    poiDetailInfoBean.m_nOrigPoiType = " + poiDetailInfoBean.m_nOrigPoiType);
		// Coordinates are copied only when x is non-zero, and y follows x.
		if(infoBarItem.m_fPtX != 0){
			poiDetailInfoBean.m_fx = infoBarItem.m_fPtX;
			poiDetailInfoBean.m_fy = infoBarItem.m_fPtY;
		}
		poiDetailInfoBean.name = infoBarItem.m_strTitle;
		if(!TextUtils.isEmpty(infoBarItem.m_strAddress)){
			poiDetailInfoBean.m_strAddress = infoBarItem.m_strAddress;
		}
		
		return poiDetailInfoBean;
	}
	
	/**
	 * Builds one trip POI entry per poi, in the same order. A null list returns null.
	 */
	public static TripPoiInfoBean[] getTripInfo(List<PoiBean> point, List<GuidBaseInfo> guidBaseInfoList, Context context) {
		TripPoiInfoBean[] tripPoiInfoBeans = null;
		if (point != null) {
			tripPoiInfoBeans = new TripPoiInfoBean[point.size()];
			for (int i = 0; i < point.size(); i++) {
				PoiBean poiBean = point.get(i);
				TripPoiInfoBean tripPoiInfoBean = new TripPoiInfoBean();
				tripPoiInfoBean.pointx = poiBean.getX();
				tripPoiInfoBean.pointy = poiBean.getY();
				tripPoiInfoBean.m_OrigPoitype = poiBean.getType();
				tripPoiInfoBean.m_poiRecommendedType = poiBean.getRecomType();
				tripPoiInfoBean.m_poiSponsorType = poiBean.getSubType();
				tripPoiInfoBean.m_PoiId = poiBean.getId();
				MPoint mPoint = new MPoint();
				mPoint.x = poiBean.getX();
				mPoint.y = poiBean.getY();
				// Lat and lng come from the Mercator point through MathLib.
				LatLngPoint latLngPoint = MathLib.Mercat2LatLon(mPoint);
				tripPoiInfoBean.m_nStaticLat = latLngPoint.getnStaticLat();
				tripPoiInfoBean.m_nStaticLng = latLngPoint.getnStaticLng();
				
        		Map<String, String> map = new HashMap<String, String>();
				map.put("name", poiBean.getName());
				map.put("nameZH", poiBean.getNameZH());
				map.put("nameEN", poiBean.getNameEN());
				map.put("namePY", poiBean.getNamePY());
				map.put("nameFR", poiBean.getNameFR());
				map.put("type", poiBean.getType() + "");
				map.put("address", point.get(i).getAddress());
				map.put("adminName", point.get(i).getAdminName());
				
				map.put("addressZH", point.get(i).getAddressZH());
				map.put("addressEN", point.get(i).getAddressEN());
				map.put("addressPY", point.get(i).getAddressPY());
				map.put("addressFR", point.get(i).getAddressFR());
				
				map.put("adminNameZH", point.get(i).getAdminNameZH());
				map.put("adminNameEN", point.get(i).getAdminNameEN());
				map.put("adminNamePY", point.get(i).getAdminNamePY());
				map.put("adminNameFR", point.get(i).getAdminNameFR());
				map.put("higField", point.get(i).getHigField());
				map.put("subtype", point.get(i).getSubType() + "");
				// Type names come from string resources named "s" plus the type: type 120 looks up
				// "s120". A missing resource leaves typeName out of the map.
				String nameStr = "s" + point.get(i).getType();
				int identifier = context.getResources().getIdentifier(nameStr, "string", context.getPackageName());
				if (identifier != 0) {
					map.put("typeName", context.getString(identifier));
				}
				// Mode 0,0 gives the display name, 1,3 the static name and 0,1 the address.
				String destName = CommonTools.getOnlineResult(map, (int)point.get(i).getAdminId(), 0, 0);
				String staticName = CommonTools.getOnlineResult(map, (int)point.get(i).getAdminId(), 1, 3);
				String strAddress = CommonTools.getOnlineResult(map, (int)point.get(i).getAdminId(), 0, 1);
				tripPoiInfoBean.m_sStaticName = staticName;
				tripPoiInfoBean.strAddress = strAddress;
				tripPoiInfoBean.name = destName;
				if(guidBaseInfoList != null && guidBaseInfoList.size() > 0){
					// Guide entries are matched on link id. The loop does not stop at a match, so
					// the last match wins.
					for (int j = 0; j < guidBaseInfoList.size(); j++) {
						if(guidBaseInfoList.get(j).getLinkPoiId() == tripPoiInfoBean.m_PoiId){
							GuidBaseInfo guidBaseInfo = guidBaseInfoList.get(j);
							tripPoiInfoBean.m_nLikeNumber = guidBaseInfo.getLike();
							tripPoiInfoBean.m_nReadNumber = guidBaseInfo.getReadNumber();
							tripPoiInfoBean.m_fRank = guidBaseInfo.getRank();
							tripPoiInfoBean.m_nReviewNumber = guidBaseInfo.getReviewNumber();
							tripPoiInfoBean.m_sOnlineRelativePath = guidBaseInfo.getPhotoPath();
							tripPoiInfoBean.m_lPicId = guidBaseInfo.getMainPhoto();
							tripPoiInfoBean.m_strSummary = guidBaseInfo.getSummary();
						}
					}
				}
				tripPoiInfoBean.isOnline = true;
				tripPoiInfoBeans[i] = tripPoiInfoBean;
			}
		}
		return tripPoiInfoBeans;
	}
	
	/**
	 * POI-driven merge: every POI yields a row, and guide data is attached where the ids match.
	 */
	public static List<RecommendPOIBean> getPlaceRecommendPOIBean(List<AdminBean> adminlist, List<PoiBean> poilist, List<Object> moguidlist) {
		return getRecommendBeanByPoiGuideList(adminlist, poilist, moguidlist, true);
	}
	
	/**
	 * Builds travel book beans in input order, one per detail. The top POIs and the directory are
	 * parsed by JniMethods, and their item ids are joined with commas.
	 */
	public static List<RecommendPOIBean> getTravelBookRecommendPOIBean(List<TravelbookBaseDetail> travelbookBaseDetails) {
		List<RecommendPOIBean> list = new LinkedList<RecommendPOIBean>();
		
		for(int i = 0; i<travelbookBaseDetails.size(); i++){
			TravelbookBaseDetail travelbook = travelbookBaseDetails.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("nameZH", travelbook.getNameZH());
			map.put("nameEN", travelbook.getNameEN());
			map.put("nameFR", travelbook.getNameFR());
			// Mode 6 formats the title from the three language names.
			String onlineResult = CommonTools.getOnlineResult(map, (int)travelbook.getAdminId(), 6, 0);
			RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
			recommendPOIBean.m_sOnlineRelativePath = travelbook.getPhotoPath();
			recommendPOIBean.m_lPicId = travelbook.getMainphoto();
			recommendPOIBean.m_nLikeNumber = travelbook.getLike();
			recommendPOIBean.m_nReadNumber = travelbook.getReadNumber();
			recommendPOIBean.m_poiType = travelbook.getType();
			recommendPOIBean.m_nReviewNumber= travelbook.getReviewNumber();
			recommendPOIBean.m_fRank = travelbook.getRank();
			recommendPOIBean.m_strTitle = onlineResult;
			recommendPOIBean.setM_strSummary(travelbook.getSummary());
			recommendPOIBean.m_fPtX = travelbook.getX();
			recommendPOIBean.m_fPtY = travelbook.getY();
			recommendPOIBean.m_OrigPoitype = 0x386;//旅游书类型
			recommendPOIBean.m_poiRecommendedType = 0x386;
			recommendPOIBean.m_lItemId = travelbook.getId();
			TravelBookLinkBean[] top5Pois = JniMethods.ParseTravelBookLinks(travelbook.getTop5POI(), 0);
			// Ids 11, 22, 33 give "11,22,33", with no comma after the last one. A null or empty
			// parse leaves the field unset.
			if (top5Pois != null && top5Pois.length != 0) {
	            StringBuilder builder = new StringBuilder();
	            for (int j = 0; j < top5Pois.length; j++) {
	                if (j != (top5Pois.length-1)) {
	                	builder.append(top5Pois[j].m_nItemId + ",");
	                } else {
	                	builder.append(top5Pois[j].m_nItemId);
	                }
	            }
	            recommendPOIBean.travelBookPoiIds = String.valueOf(builder);
			}
			// The directory goes through the same parse and join as the top POIs.
			TravelBookLinkBean[] directory = JniMethods.ParseTravelBookLinks(travelbook.getDirectory(), 0);
			if (directory != null && directory.length != 0) {
				StringBuilder builder = new StringBuilder();
	            for (int j = 0; j < directory.length; j++) {
	                if (j != (directory.length - 1)) {
	                	builder.append(directory[j].m_nItemId + ",");
	                } else {
	                	builder.append(directory[j].m_nItemId);
	                }
	            }
	            recommendPOIBean.travelBookSubIds = String.valueOf(builder);
			}
			
			recommendPOIBean.setOnlineInfo(true);
			list.add(recommendPOIBean);
		}
		
		return list;
	}

	/**
	 * Builds crossroad rows. For each crossroad, the address whose id equals roadId2 supplies the
	 * second road name, and that address's admin supplies the admin names. Later matches overwrite
	 * earlier ones. The lookups are nested loops, so the cost grows with crossroads times
	 * addresses times admins.
	 */
	public static List<SearchResultItem> getSearchCrossByRoadIdBean(List<CrossroadBean> crossroadBeans, List<AdminBean> adminBeans,
			List<AddressBean> addressBeans, int catId, long roadId2) {
		SearchResultItem searchResultItem;
		List<SearchResultItem> list = new ArrayList<SearchResultItem>();
		for (int i = 0; i < crossroadBeans.size(); i++) {
			searchResultItem = new SearchResultItem();
			Map<String, String> map = new HashMap<String, String>();
			for (int j = 0; j < addressBeans.size(); j++) {
				if(crossroadBeans.get(i).getRoadId2() == addressBeans.get(j).getId()){
					map.put("roadId2", crossroadBeans.get(i).getRoadId2() + "");
					map.put("roadName2", addressBeans.get(j).getName());
					map.put("roadName2ZH", addressBeans.get(j).getNameZH());
					map.put("roadName2EN", addressBeans.get(j).getNameEN());
					map.put("roadName2PY", addressBeans.get(j).getNamePY());
					map.put("roadName2FR", addressBeans.get(j).getNameFR());
				}
				// The admin test repeats the road match, so only admins of the matching address
				// are used.
				for (int k = 0; k < adminBeans.size(); k++) {
					if(crossroadBeans.get(i).getRoadId2() == addressBeans.get(j).getId() && addressBeans.get(j).getAdminId() == adminBeans.get(k).getId()){
						map.put("adminName2", adminBeans.get(k).getName() + ", " + adminBeans.get(k).getParentName());
						map.put("adminNameZH2", adminBeans.get(k).getNameZH() + ", " + adminBeans.get(k).getParentNameZH());
						map.put("adminNameEN2", adminBeans.get(k).getNameEN() + ", " + adminBeans.get(k).getParentNameEN());
						map.put("adminNamePY2", adminBeans.get(k).getNamePY() + ", " + adminBeans.get(k).getParentNamePY());
						map.put("adminNameFR2", adminBeans.get(k).getNameFR() + ", " + adminBeans.get(k).getParentNameFR());
						map.put("higField", adminBeans.get(k).getHigField());
					}
				}
			}
			map.put("cross1or2", "2");
			// catId, not an admin id, is passed as the id argument here and for the mode 2 text.
			String onlineResult = CommonTools.getOnlineResult(map, catId, 3, 0);
			searchResultItem.setM_strSimpleName(onlineResult);
			searchResultItem.setOnlineResultText(CommonTools.getOnlineResult(map, catId, 3, 2));
			searchResultItem.setM_fx(crossroadBeans.get(i).getX());
			searchResultItem.setM_fy(crossroadBeans.get(i).getY());
			searchResultItem.setM_poitype(801);
			searchResultItem.setM_strResultText(onlineResult);
			searchResultItem.setM_poiRecommendedType(801);
			searchResultItem.setM_OrigPoitype(801);
			searchResultItem.setOnline(true);
			// The position is read for every row.
			MPoint bearMPoint =CTopWnd.GetPosition();
			searchResultItem.setM_strDistance(SearchLogic.getInstance().getDis(crossroadBeans.get(i).getX(), crossroadBeans.get(i).getY(), bearMPoint.x, bearMPoint.y));
			list.add(searchResultItem);
		}
		return list;
	}
	
	/**
	 * Builds house number rows. The mode 0 text becomes the simple name and the mode 2 text the
	 * online text, which is the reverse of what the variable names suggest.
	 */
	public static List<SearchResultItem> getSearchHouseNumByRoadIdBean(int catId, List<HouseNumBean> houseNumBeans) {
		SearchResultItem searchResultItem;
		List<SearchResultItem> list = new ArrayList<SearchResultItem>();
		for(int i=0; i<houseNumBeans.size(); i++){
			searchResultItem = new SearchResultItem();
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", houseNumBeans.get(i).getName());
			map.put("nameZH", houseNumBeans.get(i).getNameZH());
			map.put("nameEN", houseNumBeans.get(i).getNameEN());
			map.put("namePY", houseNumBeans.get(i).getNamePY());
			map.put("segName", houseNumBeans.get(i).getSegName());
			map.put("segNameZH", houseNumBeans.get(i).getSegNameZH());
			map.put("segNameEN", houseNumBeans.get(i).getSegNameEN());
			map.put("segNamePY", houseNumBeans.get(i).getSegNamePY());
			map.put("adminName", houseNumBeans.get(i).getAdminName());
			map.put("adminNameZH", houseNumBeans.get(i).getAdminNameZH());
			map.put("adminNameEN", houseNumBeans.get(i).getAdminNameEN());
			map.put("adminNamePY", houseNumBeans.get(i).getAdminNamePY());
			
			String onlineResultText = CommonTools.getOnlineResult(map, catId, 4, 0);
			String onlineResult = CommonTools.getOnlineResult(map, catId, 4, 2);
			searchResultItem.setM_strSimpleName(onlineResultText);
			searchResultItem.setOnlineResultText(onlineResult);
			searchResultItem.setM_fx(houseNumBeans.get(i).getX());
			searchResultItem.setM_fy(houseNumBeans.get(i).getY());
			searchResultItem.setM_poitype(9999);
			searchResultItem.setM_OrigPoitype(801);
			// The segment id is stored as the two-road id.
			searchResultItem.setTwoRoadId(houseNumBeans.get(i).getSegId());
			searchResultItem.setOnline(true);
			MPoint bearMPoint =CTopWnd.GetPosition();
			searchResultItem.setM_strDistance(SearchLogic.getInstance().getDis(houseNumBeans.get(i).getX(), houseNumBeans.get(i).getY(), bearMPoint.x, bearMPoint.y));
			
			list.add(searchResultItem);
		}
		return list;
	}
	
	/**
	 * Builds nearby POI rows by type. Each row gets admin names and ids from adminMap, five texts
	 * from getOnlineResult, lat/lng, and a picture from the guide entry with the same link id,
	 * where the last match wins.
	 */
	public static List<SearchResultItem> getSearchByTypeAroundBean(Map<String, Map<String, String>> adminMap, List<PoiBean> poiBeans, List<GuidImgInfo> guidImgInfos, Context context) {
		List<SearchResultItem> list = new ArrayList<SearchResultItem>();
		Map<String, String> adminBeanMap = null;
        SearchResultItem searchResultItem;
	    Map<String, String> map = null;
	    String onlineTextResult = null;
        String onlineAddress = null;
        String onlineResult = null;
        String onlineStaticName = null;
        String localAddress = null;
        MPoint mPoint = null;
        LatLngPoint point = null;
		for (int i = 0; i < poiBeans.size(); i++) {
			adminBeanMap = CommonTools.adminNameMap(poiBeans.get(i).getAdminId() + "", adminMap);
			searchResultItem = new SearchResultItem();
			map = new HashMap<String, String>();
			map.put("name", poiBeans.get(i).getName());
			map.put("nameZH", poiBeans.get(i).getNameZH());
			map.put("nameEN", poiBeans.get(i).getNameEN());
			map.put("namePY", poiBeans.get(i).getNamePY());
			map.put("nameFR", poiBeans.get(i).getNameFR());
			map.put("address", poiBeans.get(i).getAddress());
			map.put("addressZH", poiBeans.get(i).getAddressZH());
			map.put("addressEN", poiBeans.get(i).getAddressEN());
			map.put("addressPY", poiBeans.get(i).getAddressPY());
			map.put("addressFR", poiBeans.get(i).getAddressFR());
			map.put("adminName", adminBeanMap.get("AdminlistName"));
			map.put("adminNameZH", adminBeanMap.get("AdminlistNameZH"));
			map.put("adminNameEN", adminBeanMap.get("AdminlistNameEN"));
			map.put("adminNamePY", adminBeanMap.get("AdminlistNamePY"));
			map.put("adminNameFR", adminBeanMap.get("AdminlistNameFR"));
			// The admin and province ids are read as strings from the admin entry and converted by
			// the Tools helpers.
			searchResultItem.setnAdminId(Tools.safeConvertIntFromString(adminBeanMap.get("adminId")));
			searchResultItem.setProvinceId(Tools.safeConvertLongFromString(adminBeanMap.get("provinceId")));
			map.put("higField", poiBeans.get(i).getHigField());
			map.put("type", poiBeans.get(i).getType() + "");
			String nameStr1 = "s" + poiBeans.get(i).getType();
			int identifier = context.getResources().getIdentifier(nameStr1, "string", context.getPackageName());
			if (identifier != 0) {
				map.put("typeName", context.getString(identifier));
			}
						
			// Modes 0 to 4 give the result text, address, online text, static name and local
			// address.
			onlineTextResult = CommonTools.getOnlineResult(map, (int)poiBeans.get(i).getAdminId(), 0, 0);
			onlineAddress = CommonTools.getOnlineResult(map, (int)poiBeans.get(i).getAdminId(), 0, 1);
			onlineResult = CommonTools.getOnlineResult(map, (int)poiBeans.get(i).getAdminId(), 0, 2);
			onlineStaticName = CommonTools.getOnlineResult(map, (int)poiBeans.get(i).getAdminId(), 0, 3);
			localAddress = CommonTools.getOnlineResult(map, (int)poiBeans.get(i).getAdminId(), 0, 4);
			
			searchResultItem.setOnlineResultText(onlineResult);
			searchResultItem.m_strAddress =  onlineAddress;
			searchResultItem.setM_strResultText(onlineTextResult);
			searchResultItem.setM_fx(poiBeans.get(i).getX());
			searchResultItem.setM_fy(poiBeans.get(i).getY());
			searchResultItem.setM_strSimpleName(onlineTextResult);
			// Lat/lng are computed from the row's stored Mercator coordinates.
			mPoint = new MPoint();
			mPoint.x = searchResultItem.getM_fx();
			mPoint.y = searchResultItem.getM_fy();
			
			point = MathLib.Mercat2LatLon(mPoint);
			searchResultItem.setStaticLat(point.getnStaticLat());
			searchResultItem.setStaticLng(point.getnStaticLng());
			searchResultItem.setStaticName(onlineStaticName);
			searchResultItem.setLocalAddress(localAddress);
			searchResultItem.setOnline(true);
			searchResultItem.setM_poiRecommendedType(poiBeans.get(i).getRecomType());
			searchResultItem.setM_poiSponsorType(poiBeans.get(i).getSubType());
			searchResultItem.setM_OrigPoitype(poiBeans.get(i).getType());
			searchResultItem.m_poiId = poiBeans.get(i).getId();
			// The poi id fills both m_poiId and onlinePoiId.
			searchResultItem.onlinePoiId = poiBeans.get(i).getId();
			searchResultItem.setOnlineType(509);
			searchResultItem.setM_eItemCategory(1);
			searchResultItem.setM_brandtype(poiBeans.get(i).getBrandType());
			if(guidImgInfos != null){
				for (int j = 0; j < guidImgInfos.size(); j++) {
					if(guidImgInfos.get(j).getLinkPoiId() == poiBeans.get(i).getId()){
						searchResultItem.setM_lSmallPicId(guidImgInfos.get(j).getMainPhoto());
						searchResultItem.setOnlinePhotoPath(guidImgInfos.get(j).getPhotoPath());
					}
				}
			}
			MPoint bearMPoint =CTopWnd.GetPosition();
			searchResultItem.setM_strDistance(SearchLogic.getInstance().getDis(poiBeans.get(i).getX(), poiBeans.get(i).getY(), bearMPoint.x, bearMPoint.y));
			list.add(searchResultItem);
		}
		return list;
	}
	
	/**
	 * Like getSearchByTypeAroundBean, but with fewer name fields, no lat/lng, and the raw poi name
	 * as the static name.
	 */
	public static List<SearchResultItem> getSearchByTypeAroundRecommendBean(Map<String, Map<String, String>> adminMap, List<PoiBean> poiBeans, List<GuidBaseInfo> guidImgInfos, Context context) {
		List<SearchResultItem> list = new ArrayList<SearchResultItem>();
		Map<String, String> adminBeanMap = null;
        SearchResultItem searchResultItem;
	    Map<String, String> map = null;
        String onlineAddress = null;
        String onlineResult = null;
		for (int i = 0; i < poiBeans.size(); i++) {
			PoiBean poiBean = poiBeans.get(i);
			searchResultItem = new SearchResultItem();
			map = new HashMap<String, String>();
			adminBeanMap = CommonTools.adminNameMap(poiBeans.get(i).getAdminId() + "", adminMap);
			map.put("adminName", adminBeanMap.get("AdminlistName"));
			map.put("adminNameZH", adminBeanMap.get("AdminlistNameZH"));
			map.put("adminNameEN", adminBeanMap.get("AdminlistNameEN"));
			map.put("adminNamePY", adminBeanMap.get("AdminlistNamePY"));
			map.put("adminNameFR", adminBeanMap.get("AdminlistNameFR"));
			map.put("name", poiBean.getName());
			map.put("address", poiBean.getAddress());
			map.put("nameZH", poiBean.getNameZH());
			map.put("addressZH", poiBean.getAddressZH());
			map.put("nameEN", poiBean.getNameEN());
			map.put("nameFR", poiBean.getNameFR());
			map.put("type", poiBean.getType() + "");
			String nameStr1 = "s" + poiBeans.get(i).getType();
			int identifier = context.getResources().getIdentifier(nameStr1, "string", context.getPackageName());
			if (identifier != 0) {
				map.put("typeName", context.getString(identifier));
			}
			
			// Mode 1 gives the address and mode 0 the result and simple name.
			onlineAddress = CommonTools.getOnlineResult(map, (int)poiBeans.get(i).getAdminId(), 0, 1);
			onlineResult = CommonTools.getOnlineResult(map, (int)poiBeans.get(i).getAdminId(), 0, 0);
			
			searchResultItem.setOnlineResultText(CommonTools.getOnlineResult(map, (int)poiBeans.get(i).getAdminId(), 0, 2));
			searchResultItem.setM_strResultText(onlineResult);
			searchResultItem.setM_strSimpleName(onlineResult);
			searchResultItem.setM_fx(poiBean.getX());
			searchResultItem.setM_fy(poiBean.getY());
			searchResultItem.setStaticName(poiBean.getName());
			searchResultItem.setOnline(true);
			searchResultItem.setM_poiRecommendedType(poiBean.getRecomType());
			searchResultItem.setM_poiSponsorType(poiBean.getSubType());
			searchResultItem.setM_OrigPoitype(poiBean.getType());
			searchResultItem.m_poiId = poiBean.getId();
			searchResultItem.staticName = poiBean.getName();
			searchResultItem.m_strAddress = onlineAddress;
			if(guidImgInfos != null){
				for (int j = 0; j < guidImgInfos.size(); j++) {
					if(guidImgInfos.get(j).getLinkPoiId() == poiBean.getId()){
                        searchResultItem.setM_lSmallPicId(guidImgInfos.get(j).getMainPhoto());
						searchResultItem.setOnlinePhotoPath(guidImgInfos.get(j).getPhotoPath());
					}
				}
			}
			MPoint bearMPoint =CTopWnd.GetPosition();
			searchResultItem.setM_strDistance(SearchLogic.getInstance().getDis(poiBean.getX(), poiBean.getY(), bearMPoint.x, bearMPoint.y));
			searchResultItem.setOnlineType(509);
			searchResultItem.setM_eItemCategory(1);
			list.add(searchResultItem);
		}
		return list;
	}
	
	/**
	 * Builds trip rows for nearby search. Category 104 and online type 507 tell them apart from
	 * POI rows.
	 */
	public static List<SearchResultItem> getSearchByTypeAroundTripBean(List<TripBaseDetail> tripBaseDetails) {
		List<SearchResultItem> list = new ArrayList<SearchResultItem>();
		for (int i = 0; i < tripBaseDetails.size(); i++) {
			TripBaseDetail tripBaseDetail = tripBaseDetails.get(i);
			SearchResultItem searchResultItem = new SearchResultItem();
			Map<String, String> map = new HashMap<String, String>();
			map.put("nameZH", tripBaseDetail.getNameZH());
			map.put("nameEN", tripBaseDetail.getNameEN());
			map.put("nameFR", tripBaseDetail.getNameFR());
			map.put("nameFR", tripBaseDetail.getNameFR());
			
			// Mode 5 is the trip format, used for both the result text and the online text.
			String onlineResult = CommonTools.getOnlineResult(map, (int)tripBaseDetail.getAdminId(), 5, 0);
			
			searchResultItem.setOnlineResultText(CommonTools.getOnlineResult(map, (int)tripBaseDetail.getAdminId(), 5, 2));
			searchResultItem.setM_strResultText(onlineResult);
			searchResultItem.setM_fx(tripBaseDetail.getX());
			searchResultItem.setM_fy(tripBaseDetail.getY());
			searchResultItem.setOnline(true);
			searchResultItem.setM_lSmallPicId(tripBaseDetail.getPictureId());
			searchResultItem.setOnlinePhotoPath(tripBaseDetail.getPhotoPath());
			searchResultItem.setM_eItemCategory(104);
			searchResultItem.setOnlineType(507);
			searchResultItem.setM_poitype(901);
			searchResultItem.setM_poiId(tripBaseDetail.getId());
			searchResultItem.setPoiSequence(tripBaseDetail.getPoiSequence());
			list.add(searchResultItem);
		}
		return list;
	}
	
	/**
	 * Builds travel book rows from getTravelBookRecommendPOIBean, which keeps the input order and
	 * size. Index i therefore also addresses the matching source detail for its raw top POI and
	 * directory strings.
	 */
	public static List<SearchResultItem> getSearchByTypeAroundTravelbookBean(List<TravelbookBaseDetail> travelbookBaseDetails) {
		List<RecommendPOIBean> travelBookRecommendPOIBeans = PoiUtils.getTravelBookRecommendPOIBean(travelbookBaseDetails);
		List<SearchResultItem> list = new ArrayList<SearchResultItem>();
		
		for (int i = 0; i < travelBookRecommendPOIBeans.size(); i++) {
			RecommendPOIBean recommendPOIBean = travelBookRecommendPOIBeans.get(i);
			SearchResultItem searchResultItem = new SearchResultItem();
			searchResultItem.setOnlineType(506);
			searchResultItem.setM_eItemCategory(103);
			searchResultItem.setOnlineResultText(recommendPOIBean.m_strTitle);
			searchResultItem.setM_strResultText(recommendPOIBean.m_strTitle);
			searchResultItem.setM_fx(recommendPOIBean.m_fPtX);
			searchResultItem.setM_fy(recommendPOIBean.m_fPtY);
			searchResultItem.setOnline(true);
			searchResultItem.m_poiId = recommendPOIBean.m_lItemId;
			searchResultItem.setOnlinePhotoPath(recommendPOIBean.m_sOnlineRelativePath);
			searchResultItem.setM_lSmallPicId(recommendPOIBean.m_lPicId);
			searchResultItem.setM_poiId(recommendPOIBean.m_lItemId);
			searchResultItem.setM_poitype(902); //保存类型
			
			// The bounds check guards the index into the source list, which has the same size as
			// the converted list.
			if (i >= 0 && i < travelbookBaseDetails.size()) {
				searchResultItem.setTop5POI(travelbookBaseDetails.get(i).getTop5POI());
				searchResultItem.setDirectory(travelbookBaseDetails.get(i).getDirectory());
			}
			
			searchResultItem.setOnline(true);
			list.add(searchResultItem);
		}
		return list;
	}
	
	/**
	 * Builds brand search rows with the same fields as the type search, plus lat/lng. The static
	 * name ends as the raw poi name, because it is assigned after the formatted one.
	 */
	public static List<SearchResultItem> getSearchByBrandAroundBean(Map<String, Map<String, String>> adminMap, List<PoiBean> poiBeans, List<GuidBaseInfo> guidImgInfos, Context context) {
		List<SearchResultItem> list = new ArrayList<SearchResultItem>();
		for(int i=0; i<poiBeans.size(); i++){
			SearchResultItem searchResultItem  = new SearchResultItem();
			Map<String, String> adminBeanMap = CommonTools.adminNameMap(poiBeans.get(i).getAdminId() + "", adminMap);
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", poiBeans.get(i).getName());
			map.put("address", poiBeans.get(i).getAddress());
			map.put("nameZH", poiBeans.get(i).getNameZH());
			map.put("addressZH", poiBeans.get(i).getAddressZH());
			map.put("nameEN", poiBeans.get(i).getNameEN());
			map.put("addressEN", poiBeans.get(i).getAddressEN());
			map.put("namePY", poiBeans.get(i).getNamePY());
			map.put("addressPY", poiBeans.get(i).getAddressPY());
			map.put("nameFR", poiBeans.get(i).getNameFR());
			map.put("addressFR", poiBeans.get(i).getAddressFR());
			map.put("type", poiBeans.get(i).getType()+"");
			map.put("higField", poiBeans.get(i).getHigField());
			map.put("adminName", adminBeanMap.get("AdminlistName"));
			map.put("adminNameZH", adminBeanMap.get("AdminlistNameZH"));
			map.put("adminNameEN", adminBeanMap.get("AdminlistNameEN"));
			map.put("adminNamePY", adminBeanMap.get("AdminlistNamePY"));
			map.put("adminNameFR", adminBeanMap.get("AdminlistNameFR"));
			String nameStr1 = "s" + poiBeans.get(i).getType();
			int identifier = context.getResources().getIdentifier(nameStr1, "string", context.getPackageName());
			if (identifier != 0) {
				map.put("typeName", context.getString(identifier));
			}
			// Mode 2 gives the online text, 0 the result, 1 the address and 3 the static name.
			String onlineResult = CommonTools.getOnlineResult(map, (int)poiBeans.get(i).getAdminId(), 0, 2);
			String onlineTextResult = CommonTools.getOnlineResult(map, (int)poiBeans.get(i).getAdminId(), 0, 0);
			String onlineAddress = CommonTools.getOnlineResult(map, (int)poiBeans.get(i).getAdminId(), 0, 1);
			String staticName = CommonTools.getOnlineResult(map, (int)poiBeans.get(i).getAdminId(), 0, 3);
			searchResultItem.m_strAddress = onlineAddress;
			searchResultItem.setM_fx(poiBeans.get(i).getX());
			searchResultItem.setM_fy(poiBeans.get(i).getY());

			MPoint mPoint = new MPoint();
			mPoint.x = searchResultItem.getM_fx();
			mPoint.y = searchResultItem.getM_fy();
			LatLngPoint point = MathLib.Mercat2LatLon(mPoint);
			searchResultItem.staticName = staticName;
			searchResultItem.staticLng = point.getnStaticLng();
			searchResultItem.staticLat = point.getnStaticLat();
			
			searchResultItem.setM_strResultText(onlineTextResult);
			searchResultItem.setM_strSimpleName(onlineTextResult);
			searchResultItem.setOnlineResultText(onlineResult);
			searchResultItem.setOnline(true);
			searchResultItem.setM_poiRecommendedType(poiBeans.get(i).getRecomType());
			searchResultItem.setM_poiSponsorType(poiBeans.get(i).getSubType());
			searchResultItem.setM_OrigPoitype(poiBeans.get(i).getType());
			searchResultItem.onlinePoiId = poiBeans.get(i).getId();
			searchResultItem.m_poiId = poiBeans.get(i).getId();
			searchResultItem.staticName = poiBeans.get(i).getName();
			
			// The picture comes from the last guide entry whose link id equals the poi id.
			if(guidImgInfos != null){
				for (int j = 0; j < guidImgInfos.size(); j++) {
					if(guidImgInfos.get(j).getLinkPoiId() == poiBeans.get(i).getId()){
                        searchResultItem.setM_lSmallPicId(guidImgInfos.get(j).getMainPhoto());
						searchResultItem.setOnlinePhotoPath(guidImgInfos.get(j).getPhotoPath());
					}
				}
			}
			MPoint bearMPoint =CTopWnd.GetPosition();
			searchResultItem.setM_strDistance(SearchLogic.getInstance().getDis(poiBeans.get(i).getX(), poiBeans.get(i).getY(), bearMPoint.x, bearMPoint.y));
			list.add(searchResultItem);
		}
		return list;
	}
	
	//////////////////////////////    Search  end ////////////////////////
	
	public static OnLinePicInfo getPhotoId(String strPhotoArr, String onlinePath){
		// Splits a space-separated id string. Each numeric token becomes an id paired with
		// onlinePath, and other tokens are skipped. "42 7 x" gives ids 42 and 7 with two copies of
		// the path. Two spaces in a row give an empty token, which fails the parse and is skipped.
		// Null or empty input gives empty lists, never null.
		OnLinePicInfo onLinePicInfo = new OnLinePicInfo();
		List<Long> picList = new LinkedList<Long>();
		List<String> picPathList = new LinkedList<String>();
		long id = 0;
		if (!TextUtils.isEmpty(strPhotoArr)){
			// The outer trim drops leading and trailing spaces, so " 5 6 " yields just 5 and 6.
			strPhotoArr = strPhotoArr.trim();
			String[] array = strPhotoArr.split(" ");
			if(array != null && array.length > 0){
				for(int i = 0; i < array.length; i++){
					String temp = array[i].trim();
					// A failed parse skips the token, so the id and path lists stay the same
					// length.
					try {
						id = Long.parseLong(temp);
						picList.add(id);
						picPathList.add(onlinePath);
					} catch (Exception e) {
						continue;
					}
				}
			}
		}
		onLinePicInfo.setPicIds(picList);
		onLinePicInfo.setOnlinePaths(picPathList);
		return onLinePicInfo;
	}
	
	/**
	 * Joins POIs with guide entries. Admin names are first put in a map keyed by admin id as a
	 * string. With isPoiBean false, each guide entry gives one bean joined with the first POI
	 * whose id equals its link id. With it true, each POI gives one bean joined with the first
	 * guide entry that links to it. Unmatched items keep only their own fields.
	 */
	public static List<OnlinePoiInfoBean> mergePoiBean(List<AdminBean> adminlist, List<PoiBean> poilist, List<Object> moguidlist, boolean isPoiBean){
		Map<String, Map<String, String>> adminMap = new HashMap<String, Map<String,String>>();
		if(adminlist != null && adminlist.size() > 0){
			for(int i = 0;i < adminlist.size(); i++){
				AdminBean adminBean = adminlist.get(i);
				Map<String, String> adminBeanMap = new HashMap<String, String>();
		        // jointAdminName gives "name, parent", or whichever part is non-empty.
		        adminBeanMap.put("AdminlistName", PoiUtils.jointAdminName(adminBean.getName(), adminBean.getParentName()));
		        adminBeanMap.put("AdminlistNameZH", PoiUtils.jointAdminName(adminBean.getNameZH(), adminBean.getParentNameZH()));
		        adminBeanMap.put("AdminlistNameEN", PoiUtils.jointAdminName(adminBean.getNameEN(), adminBean.getParentNameEN()));
		        adminBeanMap.put("AdminlistNamePY", PoiUtils.jointAdminName(adminBean.getNamePY(), adminBean.getParentNamePY()));
		        adminBeanMap.put("AdminlistNameFR", PoiUtils.jointAdminName(adminBean.getNameFR(), adminBean.getParentNameFR()));
		        
		        adminBeanMap.put("higField", adminBean.getHigField());
		        // The province id is stored as text: 12 becomes "12".
		        adminBeanMap.put("ProvinceId", adminlist.get(i).getProvinceId() + "");
		        adminMap.put(adminBean.getId()+"", adminBeanMap);
			}
		}
		List<OnlinePoiInfoBean> list = new LinkedList<OnlinePoiInfoBean>();
		if(!isPoiBean){
			if(moguidlist != null && moguidlist.size() > 0){
				for(int i = 0;i < moguidlist.size(); i++){
					OnlinePoiInfoBean onlinePoiInfoBean = new OnlinePoiInfoBean();
					Object object = moguidlist.get(i);
					// GuidBaseInfo and HotelGuidBaseInfo fill the same fields.
					if(object instanceof GuidBaseInfo){
						GuidBaseInfo guidBaseInfo = (GuidBaseInfo) object;
						onlinePoiInfoBean.setLinkPoiId(guidBaseInfo.getLinkPoiId());
						onlinePoiInfoBean.setCuisine(guidBaseInfo.getCuisine());
						onlinePoiInfoBean.setStar(guidBaseInfo.getStar());
						onlinePoiInfoBean.setLike(guidBaseInfo.getLike());
						onlinePoiInfoBean.setReviewNumber(guidBaseInfo.getReviewNumber());
						onlinePoiInfoBean.setReadNumber(guidBaseInfo.getReadNumber());
						onlinePoiInfoBean.setRank(guidBaseInfo.getRank());
						onlinePoiInfoBean.setMainPhoto(guidBaseInfo.getMainPhoto());
						onlinePoiInfoBean.setPhotoPath(guidBaseInfo.getPhotoPath());
						onlinePoiInfoBean.setSummary(guidBaseInfo.getSummary());
						onlinePoiInfoBean.setHotelId(guidBaseInfo.getHotelId());
					}else if(object instanceof HotelGuidBaseInfo){
						HotelGuidBaseInfo guidBaseInfo = (HotelGuidBaseInfo) object;
						onlinePoiInfoBean.setLinkPoiId(guidBaseInfo.getLinkPoiId());
						onlinePoiInfoBean.setCuisine(guidBaseInfo.getCuisine());
						onlinePoiInfoBean.setStar(guidBaseInfo.getStar());
						onlinePoiInfoBean.setLike(guidBaseInfo.getLike());
						onlinePoiInfoBean.setReviewNumber(guidBaseInfo.getReviewNumber());
						onlinePoiInfoBean.setReadNumber(guidBaseInfo.getReadNumber());
						onlinePoiInfoBean.setRank(guidBaseInfo.getRank());
						onlinePoiInfoBean.setMainPhoto(guidBaseInfo.getMainPhoto());
						onlinePoiInfoBean.setPhotoPath(guidBaseInfo.getPhotoPath());
						onlinePoiInfoBean.setSummary(guidBaseInfo.getSummary());
						onlinePoiInfoBean.setHotelId(guidBaseInfo.getHotelId());
					}
					
					if(poilist != null && poilist.size() > 0){
						for (int j = 0; j < poilist.size(); j++) {
							PoiBean poiBean = poilist.get(j);
							// The break keeps the first POI with a matching id.
							if(poiBean.getId() == onlinePoiInfoBean.getLinkPoiId()){
								onlinePoiInfoBean.setId(poiBean.getId());
								onlinePoiInfoBean.setAdminId(poiBean.getAdminId());
								onlinePoiInfoBean.setX(poiBean.getX());
								onlinePoiInfoBean.setY(poiBean.getY());
								onlinePoiInfoBean.setRecomType(poiBean.getRecomType());
								onlinePoiInfoBean.setSubType(poiBean.getSubType());
								onlinePoiInfoBean.setType(poiBean.getType());
								onlinePoiInfoBean.setName(poiBean.getName());
								onlinePoiInfoBean.setNameZH(poiBean.getNameZH());
								onlinePoiInfoBean.setNameEN(poiBean.getNameEN());
								onlinePoiInfoBean.setNamePY(poiBean.getNamePY());
								onlinePoiInfoBean.setNameFR(poiBean.getNameFR());
								onlinePoiInfoBean.setAddress(poiBean.getAddress());
								onlinePoiInfoBean.setAddressZH(poiBean.getAddressZH());
								onlinePoiInfoBean.setAddressEN(poiBean.getAddressEN());
								onlinePoiInfoBean.setAddressPY(poiBean.getAddressPY());
								onlinePoiInfoBean.setAddressFR(poiBean.getAddressFR());
								onlinePoiInfoBean.setHigField(poiBean.getHigField());
								// Admin names are looked up by the POI's admin id in the map built
								// above.
								Map<String, String> adminBeanMap = CommonTools.adminNameMap(poiBean.getAdminId() + "", adminMap);
								onlinePoiInfoBean.setAdminName(adminBeanMap.get("AdminlistName"));
								onlinePoiInfoBean.setAdminNameZH(adminBeanMap.get("AdminlistNameZH"));
								onlinePoiInfoBean.setAdminNameEN(adminBeanMap.get("AdminlistNameEN"));
								onlinePoiInfoBean.setAdminNamePY(adminBeanMap.get("AdminlistNamePY"));
								onlinePoiInfoBean.setAdminNameFR(adminBeanMap.get("AdminlistNameFR"));
								onlinePoiInfoBean.setPrice(poiBean.getPrice());
								onlinePoiInfoBean.setCurrencyUnit(poiBean.getCurrencyUnit());
								break;
							}
						}
					}
					list.add(onlinePoiInfoBean);
				}
			}
		}else {
			if(poilist != null && poilist.size() > 0){
				for (int i = 0; i < poilist.size(); i++) {
					OnlinePoiInfoBean onlinePoiInfoBean = new OnlinePoiInfoBean();
					PoiBean poiBean = poilist.get(i);
					onlinePoiInfoBean.setId(poiBean.getId());
					onlinePoiInfoBean.setAdminId(poiBean.getAdminId());
					onlinePoiInfoBean.setX(poiBean.getX());
					onlinePoiInfoBean.setY(poiBean.getY());
					onlinePoiInfoBean.setRecomType(poiBean.getRecomType());
					onlinePoiInfoBean.setSubType(poiBean.getSubType());
					onlinePoiInfoBean.setType(poiBean.getType());
					onlinePoiInfoBean.setName(poiBean.getName());
					onlinePoiInfoBean.setNameZH(poiBean.getNameZH());
					onlinePoiInfoBean.setNameEN(poiBean.getNameEN());
					onlinePoiInfoBean.setNamePY(poiBean.getNamePY());
					onlinePoiInfoBean.setNameFR(poiBean.getNameFR());
					onlinePoiInfoBean.setAddress(poiBean.getAddress());
					onlinePoiInfoBean.setAddressZH(poiBean.getAddressZH());
					onlinePoiInfoBean.setAddressEN(poiBean.getAddressEN());
					onlinePoiInfoBean.setAddressPY(poiBean.getAddressPY());
					onlinePoiInfoBean.setAddressFR(poiBean.getAddressFR());
					onlinePoiInfoBean.setHigField(poiBean.getHigField());
					Map<String, String> adminBeanMap = CommonTools.adminNameMap(poiBean.getAdminId() + "", adminMap);
					onlinePoiInfoBean.setAdminName(adminBeanMap.get("AdminlistName"));
					onlinePoiInfoBean.setAdminNameZH(adminBeanMap.get("AdminlistNameZH"));
					onlinePoiInfoBean.setAdminNameEN(adminBeanMap.get("AdminlistNameEN"));
					onlinePoiInfoBean.setAdminNamePY(adminBeanMap.get("AdminlistNamePY"));
					onlinePoiInfoBean.setAdminNameFR(adminBeanMap.get("AdminlistNameFR"));
					onlinePoiInfoBean.setPrice(poiBean.getPrice());
					onlinePoiInfoBean.setCurrencyUnit(poiBean.getCurrencyUnit());
					// The break after a match keeps the first guide entry that links to this POI.
					if(moguidlist != null && moguidlist.size() > 0){
						for (int j = 0; j < moguidlist.size(); j++) {
							Object object = moguidlist.get(j);
							if(object instanceof GuidBaseInfo){
								GuidBaseInfo guidBaseInfo = (GuidBaseInfo) object;
								if(poiBean.getId() == guidBaseInfo.getLinkPoiId()){
									onlinePoiInfoBean.setLinkPoiId(guidBaseInfo.getLinkPoiId());
									onlinePoiInfoBean.setCuisine(guidBaseInfo.getCuisine());
									onlinePoiInfoBean.setStar(guidBaseInfo.getStar());
									onlinePoiInfoBean.setLike(guidBaseInfo.getLike());
									onlinePoiInfoBean.setReviewNumber(guidBaseInfo.getReviewNumber());
									onlinePoiInfoBean.setReadNumber(guidBaseInfo.getReadNumber());
									onlinePoiInfoBean.setRank(guidBaseInfo.getRank());
									onlinePoiInfoBean.setMainPhoto(guidBaseInfo.getMainPhoto());
									onlinePoiInfoBean.setPhotoPath(guidBaseInfo.getPhotoPath());
									onlinePoiInfoBean.setSummary(guidBaseInfo.getSummary());
									onlinePoiInfoBean.setHotelId(guidBaseInfo.getHotelId());
									break;
								}
							}else if(object instanceof HotelGuidBaseInfo){
								HotelGuidBaseInfo guidBaseInfo = (HotelGuidBaseInfo) object;
								if(poiBean.getId() == guidBaseInfo.getLinkPoiId()){
									onlinePoiInfoBean.setLinkPoiId(guidBaseInfo.getLinkPoiId());
									onlinePoiInfoBean.setCuisine(guidBaseInfo.getCuisine());
									onlinePoiInfoBean.setStar(guidBaseInfo.getStar());
									onlinePoiInfoBean.setLike(guidBaseInfo.getLike());
									onlinePoiInfoBean.setReviewNumber(guidBaseInfo.getReviewNumber());
									onlinePoiInfoBean.setReadNumber(guidBaseInfo.getReadNumber());
									onlinePoiInfoBean.setRank(guidBaseInfo.getRank());
									onlinePoiInfoBean.setMainPhoto(guidBaseInfo.getMainPhoto());
									onlinePoiInfoBean.setPhotoPath(guidBaseInfo.getPhotoPath());
									onlinePoiInfoBean.setSummary(guidBaseInfo.getSummary());
									onlinePoiInfoBean.setHotelId(guidBaseInfo.getHotelId());
									break;
								}
							}
						}
					}
					list.add(onlinePoiInfoBean);
				}
			}
		}
		
		
		return list;
	}
	
	/**
	 * Merges the lists, then converts each merged bean, using the application context for
	 * type-name resources.
	 */
	public static List<RecommendPOIBean> getRecommendBeanByPoiGuideList(List<AdminBean> adminlist, List<PoiBean> poilist, List<Object> moguidlist, boolean isPoiBean){
		List<OnlinePoiInfoBean> poiInfoBeans = PoiUtils.mergePoiBean(adminlist, poilist, moguidlist, isPoiBean);
		List<RecommendPOIBean> list = new LinkedList<RecommendPOIBean>();
		for (int i = 0; i < poiInfoBeans.size(); i++) {
			list.add(onlinePoiInfo2RecPoIBean(SynoriaApplication.getInstance().getApplicationContext(), poiInfoBeans.get(i)));
		}
		return list;
	}
	
	/**
	 * Copies ids, types, stats and price, builds texts from a name map, and computes lat/lng from
	 * the Mercator point.
	 */
	private static RecommendPOIBean onlinePoiInfo2RecPoIBean(Context context, OnlinePoiInfoBean onlinePoiInfoBean){
		RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
		recommendPOIBean.m_fPtX = onlinePoiInfoBean.getX();
		recommendPOIBean.m_fPtY = onlinePoiInfoBean.getY();
		recommendPOIBean.m_OrigPoitype = onlinePoiInfoBean.getType();
		recommendPOIBean.m_poiRecommendedType = onlinePoiInfoBean.getRecomType();
		recommendPOIBean.m_poiSponsorType = onlinePoiInfoBean.getSubType();
		recommendPOIBean.m_poiType = onlinePoiInfoBean.getType();
		recommendPOIBean.m_sOnlineRelativePath = onlinePoiInfoBean.getPhotoPath();
		recommendPOIBean.m_lPicId = onlinePoiInfoBean.getMainPhoto();
		recommendPOIBean.m_fRank = onlinePoiInfoBean.getRank();
		recommendPOIBean.m_nReviewNumber = onlinePoiInfoBean.getReviewNumber();
		recommendPOIBean.m_nReadNumber = onlinePoiInfoBean.getReadNumber();
		recommendPOIBean.m_nLikeNumber = onlinePoiInfoBean.getLike();
		recommendPOIBean.m_lItemId = onlinePoiInfoBean.getId();
		recommendPOIBean.hotelId = onlinePoiInfoBean.getHotelId();
		recommendPOIBean.isOnlineInfo = true;
		
		recommendPOIBean.m_nStarCuisine = onlinePoiInfoBean.getStar();
		// Star cuisine is always marked present, even when the star is 0.
		recommendPOIBean.m_bHasStarCuisine = true;
		// The cast drops any fraction: a price of 12.9 becomes 12.
		recommendPOIBean.m_nPrice = (int) onlinePoiInfoBean.getPrice();
		// The currency text is turned into a unit code by CommonUnitConvert.
		recommendPOIBean.m_nUnit = CommonUnitConvert.getCurrencyByStr(onlinePoiInfoBean.getCurrencyUnit());
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", onlinePoiInfoBean.getName());
		map.put("address", onlinePoiInfoBean.getAddress());
		map.put("adminName", onlinePoiInfoBean.getAdminName());
		map.put("nameZH", onlinePoiInfoBean.getNameZH());
		map.put("addressZH", onlinePoiInfoBean.getAddressZH());
		map.put("adminNameZH", onlinePoiInfoBean.getAdminNameZH());
		map.put("nameEN", onlinePoiInfoBean.getNameEN());
		map.put("addressEN", onlinePoiInfoBean.getAddressEN());
		map.put("adminNameEN", onlinePoiInfoBean.getAdminNameEN());
		map.put("namePY", onlinePoiInfoBean.getNamePY());
		map.put("nameFR", onlinePoiInfoBean.getNameFR());
		map.put("addressPY", onlinePoiInfoBean.getAddressPY());
		map.put("addressFR", onlinePoiInfoBean.getAddressFR());
		map.put("adminNamePY", onlinePoiInfoBean.getAdminNamePY());
		map.put("adminNameFR", onlinePoiInfoBean.getAdminNameFR());
		map.put("type", onlinePoiInfoBean.getType() + "");
		String nameStr = "s"+onlinePoiInfoBean.getType();
		int identifier = context.getResources().getIdentifier(nameStr, "string", context.getPackageName());
		if (identifier != 0) {
			map.put("typeName", context.getString(identifier));
		}
		
		// Mode 2 gives the online text, 0 the title, 1 the address and 3 the static name.
		String onlineResult = CommonTools.getOnlineResult(map, (int)onlinePoiInfoBean.getAdminId(), 0, 2);
		String onlineTextResult = CommonTools.getOnlineResult(map, (int)onlinePoiInfoBean.getAdminId(), 0, 0);
		String onlineAddress = CommonTools.getOnlineResult(map, (int)onlinePoiInfoBean.getAdminId(), 0, 1);
		String staticName = CommonTools.getOnlineResult(map, (int)onlinePoiInfoBean.getAdminId(), 0, 3);
		recommendPOIBean.m_strAddress = onlineAddress;
		recommendPOIBean.m_strTitle = onlineTextResult;
		// An empty summary is replaced by the formatted address.
		if(!TextUtils.isEmpty(onlinePoiInfoBean.getSummary()))
			recommendPOIBean.setM_strSummary(onlinePoiInfoBean.getSummary());
		else
			recommendPOIBean.setM_strSummary(onlineAddress);
		recommendPOIBean.m_sStaticName = staticName;
		MPoint mPoint = new MPoint();
		mPoint.x = onlinePoiInfoBean.getX();
		mPoint.y = onlinePoiInfoBean.getY();
		LatLngPoint point = MathLib.Mercat2LatLon(mPoint);
		recommendPOIBean.m_nStaticLat = point.getnStaticLat();
		recommendPOIBean.m_nStaticLng = point.getnStaticLng();
		return recommendPOIBean;
	}
	/**
	 * The result follows hotelSummaries order. A summary whose hotel id matches a bean is attached
	 * to that bean in place, and the bean is flagged. Otherwise PoiLogic builds a new bean from
	 * the summary. Beans in data that have no summary are left out, and null for either list gives
	 * an empty list.
	 */
	public static List<RecommendPOIBean> mergeRecPoiHotelSum(List<RecommendPOIBean> data, List<HotelSummary> hotelSummaries){
		List<RecommendPOIBean> list = new LinkedList<RecommendPOIBean>();
		if(hotelSummaries == null || data == null)
			return list;
		for (int i = 0; i < hotelSummaries.size(); i++) {
			HotelSummary hotelSummary = hotelSummaries.get(i);
			boolean isHave = false;
			for (int j = 0; j < data.size(); j++) {
				if(data.get(j).hotelId == hotelSummary.getHotelId()){
					isHave = true;
					data.get(j).hotelSummary = hotelSummary;
					data.get(j).isHaveOnlieInfo = true;
					list.add(data.get(j));
					// The break attaches each summary to the first bean with that hotel id only.
					break;
				}
			}
			if(!isHave){
				RecommendPOIBean recommendPOIBean = PoiLogic.getInstance().hotelSummaryRecPOIBean(hotelSummary);
				recommendPOIBean.isHaveOnlieInfo = false;
				list.add(recommendPOIBean);
			}
		}
		
		return list;
	}
	
	/**
	 * "Lyon" and "France" give "Lyon, France". An empty name gives the parent, an empty parent
	 * gives the name, and both empty give "".
	 */
	public static String jointAdminName(String adminName, String parentName){
		StringBuilder strBuilder = new StringBuilder();
		if(TextUtils.isEmpty(adminName))
			if(TextUtils.isEmpty(parentName))
				return "";
			else
				return parentName;
		else
			if(TextUtils.isEmpty(parentName))
				if(TextUtils.isEmpty(adminName))
					return "";
				else
					return adminName;
			else
				return strBuilder.append(adminName + ", " + parentName).toString();
	}
	
	/**
	 * Copies only the title, position, id and types; other fields keep their defaults.
	 */
	public static RecommendPOIBean searchResult2RecommendPOI(SearchResultItem searchResultItem){
		RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
		recommendPOIBean.m_strTitle = searchResultItem.getM_strSimpleName();
		recommendPOIBean.m_fPtX = searchResultItem.getM_fx();
		recommendPOIBean.m_fPtY = searchResultItem.getM_fy();
		recommendPOIBean.m_lItemId = searchResultItem.getM_poiId();
		recommendPOIBean.m_OrigPoitype = searchResultItem.getM_OrigPoitype();
		recommendPOIBean.m_poiSponsorType = searchResultItem.getM_poiSponsorType();
		recommendPOIBean.m_poiRecommendedType = searchResultItem.getM_poiRecommendedType();
		return recommendPOIBean;
	}
	
	/**
	 * Converts lat/lng to Mercator. The type is fixed at 171, and the sponsor and recommended
	 * types at 0.
	 */
	public static RecommendPOIBean searchResult2RecommendPOI(BoobuzInfoBean boobuz){
		RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
		recommendPOIBean.m_strTitle = boobuz.getNickname();
		MPoint mPoint = MathLib.LatLon2Mercat(boobuz.getLat(), boobuz.getLng());
		recommendPOIBean.m_fPtX = mPoint.x;
		recommendPOIBean.m_fPtY = mPoint.y;
		recommendPOIBean.m_lItemId = boobuz.getPoiId();
		recommendPOIBean.m_OrigPoitype = 171;
		recommendPOIBean.m_poiSponsorType = 0;
		recommendPOIBean.m_poiRecommendedType = 0;
		return recommendPOIBean;
	}

	/**
	 * One footprint per user: the photos of all the user's snapshots, and the place and time of
	 * the latest one. A user without an id gets userId -1, which the caller drops.
	 */
	public static List<FootprintBean> createListFootprint(List<FootprintFragment.UserFootPrintBean> userFootPrintList) {
		List<FootprintBean> footprints = new ArrayList<FootprintBean>();
		// A null list throws, since the loop iterates over it directly.
		for (FootprintFragment.UserFootPrintBean userFootPrint : userFootPrintList) {
			FootprintBean footprint = new FootprintBean();
			// Ids of 0 or below become -1.
			footprint.setUserId(userFootPrint.userId > 0 ? userFootPrint.userId : -1);
			List<PhotoInfo> picts = new ArrayList<PhotoInfo>();
			SnapshotFootprintBean latest = null;
			if (userFootPrint.snapshotfootprint != null) {
				for (SnapshotFootprintBean snapshot : userFootPrint.snapshotfootprint) {
					// Null snapshots are skipped and add neither photos nor position.
					if (snapshot == null) {
						continue;
					}
					if (snapshot.poiPhotos != null) {
						picts.addAll(snapshot.poiPhotos);
					}
					// The strict > keeps the first of several snapshots with equal createTime.
					if (latest == null || snapshot.createTime > latest.createTime) {
						latest = snapshot;
					}
				}
			}
			footprint.setPicts(picts);
			// Without any snapshot, the footprint gets an empty photo list but no position, time
			// or address.
			if (latest != null) {
				footprint.setPtX(latest.posx);
				footprint.setPtY(latest.posy);
				footprint.setCreateTime(latest.createTime);
				footprint.setAddr(latest.address);
			}
			footprints.add(footprint);
		}
		return footprints;
	}
}
