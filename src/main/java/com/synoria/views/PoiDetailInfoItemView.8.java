package com.synoria.views;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.common.CommonApplication;
import com.common.utils.CommonUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.onlinemap.IMergePOIDataCallBack;
import com.synoria.map.onlinemap.OnLineRequest;
import com.synoria.utils.Constant;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.GuidBaseInfo;
import com.dorlanor.bean.GuidObjBean;
import com.dorlanor.bean.OnlineObjBean;
import com.dorlanor.bean.PoiBean;
import com.dorlanor.bean.TripSpecificDetail;

import de.greenrobot.event.EventBus;
import java.util.List;

/**
 * One page of POI detail. It fills poiDetailInfoBean from an online service or from the local
 * CTopWnd lookup, then sends message 4 to mHandler. When this page is the current one, it also
 * queues lazyLoadRunn.
 */
public class PoiDetailInfoItemView extends LinearLayout implements View.OnClickListener {
	private InfoBarItem infoItem;
	Handler mHandler;
	private Context mContext;
	private View view;

	private Runnable getDetailRunn;


	private NewTripBean tripBean;
	private TripPoiInfoBean[] tripInfos;
	private TravelBookDetailBean travelBookDetailBean;

	private POIDetailInfoBean poiDetailInfoBean;

	private View loadingView;
	private int currPos;

/**
 * When isLoadOnLineInfo is set, the branches below are tried in order and the first match returns.
 * That order is travel book, shared POI, online trip, favorite or history, hotel summary, and then
 * a nonzero POI id. Reordering them changes which source wins for an item that matches several.
 */
public void getDetailInfo() {
		if (infoItem.isLoadOnLineInfo) {
			int mLanguageCode = Tools.getRequestLanguage();
			if (infoItem.m_OrigPoitype==902) {//travel book poi
			OnLineRequest.asyncGetTravelBookDetailById(""+infoItem.m_nPoiId,
			infoItem.travelBookPoiIds,infoItem.travelBookSubIds
			,infoItem, new IMergePOIDataCallBack() {		
				@Override
				public void mergeDataCallBack(boolean isOnlineData, POIDetailInfoBean item, InfoBarItem poiItem,
						TravelBookDetailBean travelBookDetailBean) {
					poiDetailInfoBean=item;
					loadingView.setVisibility(View.GONE);
					if (isOnlineData) {
						PoiDetailInfoItemView.this.travelBookDetailBean=travelBookDetailBean;
						mHandler.sendEmptyMessage(4);
						// The bean is stored even for offline results, but the handler is only
						// signalled when the data is online.
						if(currPos == (Integer)getTag() && !infoItem.isLandMark){
			    			// A zero delay still defers lazyLoadRunn until after the current
			    			// message, so it runs after message 4 is queued.
			    			mHandler.postDelayed(lazyLoadRunn,0);
			    		}
					}
				}
			});
			return;
			}
			
			if(infoItem.isSharePoi){//if click the share poi,make a request to get detail info
				OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName((float)infoItem.m_fx, (float)infoItem.m_fy, infoItem.m_sStaticName, mLanguageCode, new OnlineMapLogic.OnlineMapCallback(){
					@Override
					public void onSuccess(Object list, boolean isCanceled) {
						loadingView.setVisibility(View.GONE);
						if (list instanceof BasePoiSearcBean) {
							BasePoiSearcBean obj=(BasePoiSearcBean) list;
							if(obj.getObj()!=null){
								poiDetailInfoBean=PoiUtils.initPoiDetailBean(obj);
								// The item is rebuilt from the search result before it is merged.
								// As a result, the merged bean carries the searched values and not
								// the old ones.
								infoItem = PoiUtils.changeSearch2InfobarItem(infoItem,obj);
								poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,poiDetailInfoBean);
								mHandler.sendEmptyMessage(4);
								if(currPos == (Integer)getTag() && !infoItem.isLandMark){
					    			mHandler.postDelayed(lazyLoadRunn,0);
					    		}
							}else{
								poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
								mHandler.sendEmptyMessage(4);
								if(currPos == (Integer)getTag()&& !infoItem.isLandMark){
					    			mHandler.postDelayed(lazyLoadRunn,0);
					    		}
							}
						}		
					}
					@Override
					public void onFailure(Exception ex, String message) {
						
					}
				
				});
				return;
			}

			//if doing an online trip mode
      if(infoItem.m_OrigPoitype==901&&infoItem.m_lTripId!=0){
				OnlineMapLogic.getInstance().asyncGettripDetailById(""+infoItem.m_lTripId, infoItem.poiSequence, mLanguageCode ,new OnlineMapLogic.OnlineMapCallback() {
					
					@Override
					public void onSuccess(Object list, boolean isOk) {
						loadingView.setVisibility(View.GONE);
						if (isOk&&list!=null) {
							if (list instanceof BasePoiSearcBean) {
								BasePoiSearcBean obj=(BasePoiSearcBean) list;
								if(obj.getObj()!=null){
									if (obj.getObj() instanceof OnlineObjBean) {
										OnlineObjBean onLineObjBean = (OnlineObjBean) obj.getObj();
										TripSpecificDetail tripBean = onLineObjBean.getTrip();			
										List<GuidBaseInfo> guidebasics= onLineObjBean.getGuidelist();
										List<PoiBean> poilists= onLineObjBean.getPoilist();
										// tripInfos must be built first, because
										// getPoiInfoByTripDetail consumes it.
										tripInfos=PoiUtils.getTripInfo(poilists, guidebasics,mContext);								
										poiDetailInfoBean=PoiUtils.getPoiInfoByTripDetail(tripBean,infoItem,tripInfos);
										poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,poiDetailInfoBean);
										mHandler.sendEmptyMessage(4);
										if(currPos == (Integer)getTag()&& !infoItem.isLandMark){
							    			mHandler.postDelayed(lazyLoadRunn,0);
							    		}
									}
								}
							}
						}	
					}
					@Override
					public void onFailure(Exception ex, String message) {

					}
				});
				return;
			}else if(infoItem.isFavoriteOrHistory && infoItem.m_OrigPoitype != 802 && infoItem.m_OrigPoitype != 801){
				OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName((float)infoItem.m_fx, (float)infoItem.m_fy, infoItem.m_sStaticName, mLanguageCode, new OnlineMapLogic.OnlineMapCallback(){
					@Override
					public void onSuccess(Object list, boolean isCanceled) {
						loadingView.setVisibility(View.GONE);
						if (list instanceof BasePoiSearcBean) {
							BasePoiSearcBean obj=(BasePoiSearcBean) list;
							if(obj.getObj()!=null){
								poiDetailInfoBean=PoiUtils.initPoiDetailBean(obj);
								poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,poiDetailInfoBean);
								if (obj.getObj() instanceof GuidObjBean) {
									GuidObjBean guidBean=(GuidObjBean) obj.getObj();
									PoiBean poi=guidBean.getPoi();
									GuidBaseInfo guidebasic=guidBean.getGuidebasic();
									PoiUtils.initExpdiaData(poiDetailInfoBean, infoItem, poi, guidebasic);
									// After this, the item holds the server's POI id, not the one
									// it arrived with.
									infoItem.m_nPoiId=poi.getId();
								}
								mHandler.sendEmptyMessage(4);
								if(currPos == (Integer)getTag()&& !infoItem.isLandMark){
					    			mHandler.postDelayed(lazyLoadRunn,0);
					    		}
							}else{
								poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
								PoiUtils.initExpdiaData(poiDetailInfoBean, infoItem, null, null);
								mHandler.sendEmptyMessage(4);
								if(currPos == (Integer) getTag() && !infoItem.isLandMark){
					    			mHandler.postDelayed(lazyLoadRunn,0);
					    		}
							}
						}		
					}
					@Override
					public void onFailure(Exception ex, String message) {
						loadingView.setVisibility(View.GONE);
					}
				});
				return;
			}else if (!infoItem.isHaveOnlineData&&infoItem.hotelSummary != null) {
				loadingView.setVisibility(View.GONE);
				poiDetailInfoBean=new POIDetailInfoBean();
				poiDetailInfoBean.isOnLineInfo=true;
				poiDetailInfoBean.m_sBookingId=infoItem.hotelSummary.getHotelId()+"";
				String countryCode = infoItem.hotelSummary.getCountryCode();
				String countryName = Tools.getCountryNameByCode(mContext, countryCode);
				// The address is joined as "address1, city, country name", with the country name
				// resolved from the country code.
				poiDetailInfoBean.m_strAddress=infoItem.hotelSummary.getAddress1()+", "+infoItem.hotelSummary.getCity()+", "+countryName;
				// An empty photo array is used here, not null.
				poiDetailInfoBean.m_lLocalPhotoIds=new long[]{};
				// The hotel rating is truncated toward zero, so 3.5 becomes 3.
				poiDetailInfoBean.m_nStarCusine=(int) infoItem.hotelSummary.getHotelRating();
				poiDetailInfoBean.m_poiRecommendedType=infoItem.m_poiRecommendedType;
				poiDetailInfoBean.m_nOrigPoiType=infoItem.m_OrigPoitype;
				poiDetailInfoBean.m_poiSponsorType=infoItem.m_poiSponsorType;
				int poiCityId =CTopWnd.GetPackageIdByPt((float)infoItem.m_fx, (float)infoItem.m_fy);
				poiDetailInfoBean.m_nCityId = poiCityId;
				// CRLF pairs become spaces before HTML is parsed and remaining tags are stripped.
				// getShortDescription() must not return null here.
				String notes= infoItem.hotelSummary.getShortDescription().replace("\r\n", " ");
				poiDetailInfoBean.m_strSummary=CommonUtils.removeHtmlFlag(Html.fromHtml(notes).toString());
				mHandler.sendEmptyMessage(4);
				if(currPos == (Integer)getTag() && !infoItem.isLandMark){
	    			mHandler.postDelayed(lazyLoadRunn,0);
	    		}
				return;
			}else if(infoItem.m_nPoiId != 0){
				OnlineMapLogic.getInstance().asyncGetGuidDetailById(infoItem.m_nPoiId, mLanguageCode, new OnlineMapLogic.OnlineMapCallback() {
					
					@Override
					public void onSuccess(Object list, boolean isCanceled) {
						loadingView.setVisibility(View.GONE);
						if (list instanceof BasePoiSearcBean) {
							BasePoiSearcBean obj=(BasePoiSearcBean) list;
							if(obj.getObj()!=null){
								poiDetailInfoBean=PoiUtils.initPoiDetailBean(obj);
								poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,poiDetailInfoBean);
								// The category is filled in later on zorroHandler, so message 4
								// may be handled before m_nPoiCategory is set.
								CommonApplication.zorroHandler.post(new Runnable() {
									
									@Override
									public void run() {
										int categoryId = CTopWnd.GetCategoryInfoPoiTypes(poiDetailInfoBean.m_nPoiType,false); //get the category
										poiDetailInfoBean.m_nPoiCategory = categoryId;	
									}
								});	
								mHandler.sendEmptyMessage(4);
								if(currPos == (Integer)getTag()&& !infoItem.isLandMark){
					    			mHandler.postDelayed(lazyLoadRunn,0);
					    		}
								
							}else{
								poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
								CommonApplication.zorroHandler.post(new Runnable() {
											
											@Override
											public void run() {

												// With no server object, the category comes from the
												// item's original POI type.
												int categoryId = CTopWnd.GetCategoryInfoPoiTypes(infoItem.m_OrigPoitype,false); //get the category
													poiDetailInfoBean.m_nPoiCategory = categoryId;
											}
										});
								mHandler.sendEmptyMessage(4);
								if(currPos == (Integer)getTag()&& !infoItem.isLandMark){
					    			mHandler.postDelayed(lazyLoadRunn,0);
					    		}
							}
						}	
					}
					
					@Override
					public void onFailure(Exception ex, String message) {
						// On failure the page still shows what the item itself carries.
						poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
						mHandler.sendEmptyMessage(4);
						if(currPos == (Integer)getTag() && !infoItem.isLandMark){
		    			   mHandler.postDelayed(lazyLoadRunn,0);
		    		    }
					}
				});
				return;
			} else {                   //infoItem.m_nPoiId = 0
				loadingView.setVisibility(View.GONE);
				poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
				mHandler.sendEmptyMessage(4);
				if(!infoItem.isLandMark){
					mHandler.postDelayed(lazyLoadRunn,0);
				}
			}
		}
		
		//runnable to get detail info
		getDetailRunn = new Runnable() {

			@Override
			public void run() {
				// The city id is resolved only for recommended hotels; otherwise it is 0. Either
				// value overwrites m_nCityId further down.
				int poiCityId = Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType)?CTopWnd.GetCityIdByPosition((float)infoItem.m_fx, (float)infoItem.m_fy):0;
				if(902==infoItem.m_OrigPoitype){
					travelBookDetailBean=CTopWnd.GetTravelbookDetailInfoById(infoItem.m_nPoiId);
				}

//for favorite poi,get poiID by static info				
				if(infoItem.isFavoriteOrHistory){
					StaticPOIInfo mStaticPOIInfo=new StaticPOIInfo();
					mStaticPOIInfo.m_nStaticLng=(int) infoItem.m_nStaticLng;
					mStaticPOIInfo.m_nStaticLat=(int) infoItem.m_nStaticLat;
					mStaticPOIInfo.m_sStaticName=infoItem.m_sStaticName;
					int poiId = CTopWnd.GetPoiIDByStaticInfo(mStaticPOIInfo);
					// A zero result keeps the existing POI id.
					if (poiId!=0) {
						infoItem.m_nPoiId=poiId;
					}
				}
				poiDetailInfoBean = CTopWnd.GetPoiDetailById(infoItem.m_nPoiId,(float)infoItem.m_fx, (float)infoItem.m_fy,infoItem.m_lTripId,infoItem.m_OrigPoitype,infoItem.m_lOnlinePoiId,infoItem.next_poiId);
				
				// For type 141 the admin id and level come from the item, not from the lookup.
				if (infoItem.m_OrigPoitype == 141) {
					poiDetailInfoBean.m_nAdminId = infoItem.nAdminId;
		            poiDetailInfoBean.m_nAdminLevel = infoItem.nAdminLevel;
				}
				
//for shared pois,static info
		        if(!TextUtils.isEmpty(infoItem.m_sStaticName)&&TextUtils.isEmpty(poiDetailInfoBean.m_sStaticName)){
		        	poiDetailInfoBean.m_sStaticName=infoItem.m_sStaticName;
		        	poiDetailInfoBean.m_nStaticLat=(int)infoItem.m_nStaticLat;
		        	poiDetailInfoBean.m_nStaticLng=(int)infoItem.m_nStaticLng;
		        }
		        // A zero m_fx counts as no position, so the lookup's coordinates are kept. Both x
		        // and y are replaced only together.
		        if (infoItem.m_fx!=0) {
		        	poiDetailInfoBean.m_fx = infoItem.m_fx;
		        	poiDetailInfoBean.m_fy = infoItem.m_fy;
				}
		        
				poiDetailInfoBean.name = infoItem.m_strSimpleName;
		        if(poiDetailInfoBean!=null){
		        	poiDetailInfoBean.m_strDescription = poiDetailInfoBean.getDescription();
		        	poiDetailInfoBean.m_strSummary = poiDetailInfoBean.getSummary();
		        	// The item's content text is used only when the detail summary is empty.
		        	if (TextUtils.isEmpty(poiDetailInfoBean.m_strSummary) && !TextUtils.isEmpty(infoItem.m_sContent)) {
		        		poiDetailInfoBean.m_strSummary = infoItem.m_sContent;
					}
		        	poiDetailInfoBean.m_nCityId = poiCityId;
		            
		            // Only nonzero recommended and sponsor types overwrite the item, so a lookup
		            // returning 0 never clears them.
		            if (poiDetailInfoBean.m_poiRecommendedType != 0) {
		            	infoItem.m_poiRecommendedType = poiDetailInfoBean.m_poiRecommendedType;
		            }
		            if(poiDetailInfoBean.m_poiSponsorType != 0){
		            	infoItem.m_poiSponsorType = poiDetailInfoBean.m_poiSponsorType;
		            }

		            if (TextUtils.isEmpty(poiDetailInfoBean.m_sZipFullPath)) {
		            	infoItem.m_sZipFullPath = poiDetailInfoBean.m_sZipFullPath;
					}

					// The booking id is always copied, even when it is empty or null, before the
					// Expedia check reads it.
					infoItem.m_sBookingId = poiDetailInfoBean.m_sBookingId;
					if(infoItem.IsExpediaPOI()){
						infoItem.isShowHoverBtn = true;
						infoItem.hoverType = 1;
						// Subscribers receive the item with the hover button enabled and hoverType
						// 1.
						EventBus.getDefault().post(infoItem);
					}
		        }
		        
		        //if this is shared poi,set onlinePoi to true
		        if(infoItem.isSharePoi){
		        	// Shared POIs are marked online, with the snapshot id as their server id.
		        	poiDetailInfoBean.m_bOnlinePOI = true;
		        	poiDetailInfoBean.m_lServerPoiId = infoItem.snapShotId;
		        }else if(infoItem.isCacheSnapShot){
		        	if (poiDetailInfoBean != null) {
		        		poiDetailInfoBean.m_lServerPoiId = infoItem.m_lOnlinePoiId;
		        		poiDetailInfoBean.m_bOnlinePOI = true;
					}
		        
				}
		        
		        if (poiDetailInfoBean!=null) {
					tripBean = poiDetailInfoBean.m_tripBean;
					
					if(tripBean != null){
						tripBean.m_lTripId = infoItem.m_lTripId;
						// The trip's POI descriptions are loaded from its id list, and the trip is
						// given the item's trip id.
						tripInfos = CTopWnd.GetTourPoiDescByIds(tripBean.m_nPoiIds);
					}
				}
		        
		      

		        if(902==infoItem.m_OrigPoitype){
		        	// For travel book POIs, the local POI id doubles as the server id, and the
		        	// item's timestamp is kept.
		        	poiDetailInfoBean.m_lServerPoiId = infoItem.m_nPoiId;
		        	poiDetailInfoBean.m_lDateTime = infoItem.m_lDateTime;
		        	if(travelBookDetailBean!=null){
		        		poiDetailInfoBean.m_lLocalPhotoIds = travelBookDetailBean.m_lLocalPhotoIds;
		        		poiDetailInfoBean.m_nPackageId = travelBookDetailBean.m_nPackageId;
		        		poiDetailInfoBean.m_nUserPhotoPicId = travelBookDetailBean.m_nUserPhotoPicId;
		        		poiDetailInfoBean.m_strUser = travelBookDetailBean.m_strUser;
		        		poiDetailInfoBean.m_sOnlineRelativePath = travelBookDetailBean.m_sOnlineRelativePath;
		        	}
		        }
		        
		        if(poiDetailInfoBean != null){
		        	mHandler.sendEmptyMessage(4);
		        	if(currPos == (Integer)getTag()&& !infoItem.isLandMark){
			    		mHandler.postDelayed(lazyLoadRunn,0);
			    	}
		        }
			}
		};
		// The lookup is put ahead of any work already pending on zorroHandler.
		CommonApplication.zorroHandler.postAtFrontOfQueue(getDetailRunn);
	}

}
