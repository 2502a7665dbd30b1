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
import com.synoria.map.logics.DialogShowLogic;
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
 * Page view for one info-bar item. It fills poiDetailInfoBean from an online request or a local
 * CTopWnd lookup, then sends message 4 on mHanler and, when this view is the current page, queues
 * lazyLoadRunn.
 */
public class TravelBookInfoItemView extends LinearLayout implements
		View.OnClickListener {
	private InfoBarItem infoItem;
	private POIDetailInfoBean poiDetailInfoBean;
	private NewTripBean tripBean;
	private TripPoiInfoBean[] tripInfos;

	private TravelBookDetailBean travelBookDetailBean;
	/**
	 * Compared with the Integer held in getTag() before lazy loading, so only the page whose tag
	 * equals currPos runs lazyLoadRunn.
	 */
	private int currPos;
	private Runnable getDetailRunn;
	private Context mContext;
	Handler mHanler;
    private View loadingView;
    private View view;

	/**
	 * Chooses one source in a fixed order: type 902, shared POI, type 901 with a trip id, favorite
	 * or history (not 801 or 802), hotel summary without online data, non-zero POI id, then the
	 * item alone. Each asynchronous branch returns, so the local runnable at the end is not posted
	 * for it.
	 */
	public void getDetailInfo() {
		if (infoItem.isLoadOnLineInfo) {
            int requestLanguage = Tools.getRequestLanguage();
			if(infoItem.m_OrigPoitype == 902){
			    // Type 902 goes to the travel book request first, so a shared, trip or favorite
			    // item of this type never reaches the branches below.
			    OnLineRequest.asyncGetTravelBookDetailById(""+infoItem.m_nPoiId,infoItem.travelBookPoiIds,infoItem.travelBookSubIds,infoItem,new IMergePOIDataCallBack() {
                    @Override
                    public void mergeDataCallBack(boolean success, POIDetailInfoBean pDetailBean, InfoBarItem item, TravelBookDetailBean bean) {
                        // Assigned even when success is false. Only a successful result sends
                        // message 4 and stores travelBookDetailBean.
                        poiDetailInfoBean=pDetailBean;
                        loadingView.setVisibility(GONE);
                        if (success)
                        {
                            travelBookDetailBean=bean;
                            mHanler.sendEmptyMessage(4);
                            // getTag() must hold an Integer here, or the cast and unboxing throw.
                            if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                                // A zero delay on the same handler queues this after message 4, so
                                // the detail is handled before the lazy load starts.
                                mHanler.postDelayed(lazyLoadRunn , 0);
                            }
                        }
                        // Runs on success and on failure.
                        DialogShowLogic.dimissDialog();
                    }
                });
				return;
			}
			if (infoItem.isSharePoi) {
                OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName((float) infoItem.m_fx, (float) infoItem.m_fy, infoItem.m_sStaticName, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object tag, boolean findSame) {
                        loadingView.setVisibility(GONE);
                        if (tag instanceof BasePoiSearcBean) {
                            BasePoiSearcBean baseBean=(BasePoiSearcBean)tag;
                            if (baseBean.getObj() != null) {
                                poiDetailInfoBean = PoiUtils.initPoiDetailBean(baseBean);
                                // The item is updated from the search result first, because the
                                // conversion on the next line reads the updated item.
                                infoItem = PoiUtils.changeSearch2InfobarItem(infoItem, baseBean);
                                poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                mHanler.sendEmptyMessage(4);
                                if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                                    mHanler.postDelayed(lazyLoadRunn , 0);
                                }
                            }else{
                                // An empty search result still produces a detail built from the
                                // item alone, so the page is filled instead of left loading.
                                poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                                mHanler.sendEmptyMessage(4);
                                if(currPos == (Integer)getTag() && !infoItem.isLandMark)
                                {
                                    mHanler.postDelayed(lazyLoadRunn , 0);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Exception e, String strErrorMsg) {
                    }
                });

				return;
			}
			if (infoItem.m_OrigPoitype == 901 && infoItem.m_lTripId != 0) {
                OnlineMapLogic.getInstance().asyncGettripDetailById("" + infoItem.m_lTripId, infoItem.poiSequence,requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

                    @Override
                    public void onSuccess(Object tag, boolean findSame) {
                        loadingView.setVisibility(GONE);
                        // Trip data is used only when the server reports a match (findSame).
                        // Otherwise nothing is assigned.
                        if (findSame && tag != null && tag instanceof BasePoiSearcBean)
                        {
                            BasePoiSearcBean baseBean = (BasePoiSearcBean) tag;
                            if (baseBean.getObj() != null && baseBean.getObj() instanceof OnlineObjBean)
                            {

                                OnlineObjBean obj = (OnlineObjBean) baseBean.getObj();

                                TripSpecificDetail trip = obj.getTrip();
                                List<GuidBaseInfo> guidelist = obj.getGuidelist();
                                List<PoiBean> poilist = obj.getPoilist();
                                // tripInfos is built before the detail bean because
                                // getPoiInfoByTripDetail takes it as input.
                                tripInfos = PoiUtils.getTripInfo(poilist, guidelist,mContext);
                                poiDetailInfoBean = PoiUtils.getPoiInfoByTripDetail(trip, infoItem, tripInfos);
                                poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                mHanler.sendEmptyMessage(4);
                                if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                                    mHanler.postDelayed(lazyLoadRunn, 0);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Exception e, String strErrorMsg) {

                    }
                });
		       return ;
			}
			// Favorite or history items of types 801 and 802 skip this search and go on to the
			// hotel or POI id checks below.
			if (infoItem.isFavoriteOrHistory && infoItem.m_OrigPoitype != 802   && infoItem.m_OrigPoitype != 801) {
                OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName((float) infoItem.m_fx, (float) infoItem.m_fy, infoItem.m_sStaticName, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object tag, boolean findSame) {
                        loadingView.setVisibility(GONE);
                        if (tag instanceof BasePoiSearcBean) {
                            BasePoiSearcBean basePoiSearchBean = (BasePoiSearcBean) tag;
                            if (basePoiSearchBean.getObj() != null) {
                                poiDetailInfoBean = PoiUtils.initPoiDetailBean(basePoiSearchBean);
                                poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                if (basePoiSearchBean.getObj() instanceof GuidObjBean) {
                                    GuidObjBean guidbean = (GuidObjBean) basePoiSearchBean.getObj();
                                    PoiBean poibean = guidbean.getPoi();
                                    GuidBaseInfo baseinfo = guidbean.getGuidebasic();
                                    PoiUtils.initExpdiaData(poiDetailInfoBean, infoItem, poibean, baseinfo);
                                    // Replaces the local POI id with the online guide POI's id, so
                                    // later id-based lookups use the server record.
                                    infoItem.m_nPoiId = poibean.getId();
                                }
                                mHanler.sendEmptyMessage(4);
                                if (currPos == (Integer) getTag() && !infoItem.isLandMark) {
                                    mHanler.postDelayed(lazyLoadRunn, 0);
                                }
                            } else {
                                poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                                // initExpdiaData is still called with null POI and guide info when
                                // the search returns no object.
                                PoiUtils.initExpdiaData(poiDetailInfoBean, infoItem, null, null);
                                mHanler.sendEmptyMessage(4);
                                if (currPos == (Integer) getTag() && !infoItem.isLandMark) {
                                    mHanler.postDelayed(lazyLoadRunn, 0);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Exception e, String strErrorMsg) {
                        loadingView.setVisibility(GONE);
                    }
                });
                return;
			} else {
                // A hotel summary without online data is turned into a detail directly, with no
                // network request.
                if (!infoItem.isHaveOnlineData && infoItem.hotelSummary != null)
                {
                    loadingView.setVisibility(GONE);
                    poiDetailInfoBean = new POIDetailInfoBean();
                    poiDetailInfoBean.isOnLineInfo = true;
                    poiDetailInfoBean.m_sBookingId = infoItem.hotelSummary.getHotelId() + "";
                    String countryCode = infoItem.hotelSummary.getCountryCode();
                    String countryName = Tools.getCountryNameByCode(mContext, countryCode);
                    // The format is "address1, city, country". For example "1 Main St", "Paris"
                    // and code "FR" give "1 Main St, Paris, France" if the lookup returns that
                    // name.
                    poiDetailInfoBean.m_strAddress = infoItem.hotelSummary.getAddress1() + ", " + infoItem.hotelSummary.getCity() + ", " + countryName;
                    // An empty array, not null, so code that reads the photo ids can iterate
                    // without a null check.
                    poiDetailInfoBean.m_lLocalPhotoIds = new long[0];
                    // The cast drops the fraction, so a rating of 3.5 is stored as 3.
                    poiDetailInfoBean.m_nStarCusine = (int) infoItem.hotelSummary.getHotelRating();
                    poiDetailInfoBean.m_poiRecommendedType = infoItem.m_poiRecommendedType;
                    poiDetailInfoBean.m_nOrigPoiType = infoItem.m_OrigPoitype;
                    poiDetailInfoBean.m_poiSponsorType = infoItem.m_poiSponsorType;
                    // The map package id at the hotel's point is stored as the city id.
                    int packageId = CTopWnd.GetPackageIdByPt((float) infoItem.m_fx, (float) infoItem.m_fy);
                    poiDetailInfoBean.m_nCityId = packageId;
                    // CRLF pairs become spaces before the HTML is parsed, and any tags left after
                    // parsing are stripped.
                    String summary = CommonUtils.removeHtmlFlag(Html.fromHtml(infoItem.hotelSummary.getShortDescription().replace("\r\n", " ")).toString());
                    poiDetailInfoBean.m_strSummary = summary;
                    mHanler.sendEmptyMessage(4);
                    if (currPos == (Integer) getTag() && !infoItem.isLandMark) {
                        mHanler.postDelayed(lazyLoadRunn, 0);
                    }
                    return;
                }
                else if (infoItem.m_nPoiId != 0){

                    OnlineMapLogic.getInstance().asyncGetGuidDetailById(infoItem.m_nPoiId, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object tag, boolean findSame) {
                            loadingView.setVisibility(GONE);
                            if (tag instanceof BasePoiSearcBean) {
                                BasePoiSearcBean guidBean=(BasePoiSearcBean)tag;
                                if (guidBean.getObj() != null) {
                                    poiDetailInfoBean = PoiUtils.initPoiDetailBean(guidBean);
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                    mHanler.sendEmptyMessage(4);
                                    if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                                        mHanler.postDelayed(lazyLoadRunn, 0);
                                    }

                                }else
                                {
                                    poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
                                    mHanler.sendEmptyMessage(4);
                                    if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                                        mHanler.postDelayed(lazyLoadRunn, 0);
                                    }
                                }
                            }

                        }

                        @Override
                        public void onFailure(Exception e, String strErrorMsg) {
                            // On failure the detail falls back to the item's own data, so the page
                            // is still filled.
                            poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
                            mHanler.sendEmptyMessage(4);
                            if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                                mHanler.postDelayed(lazyLoadRunn, 0);
                            }
                        }
                    });
                    return;
                }
                else{
                    // This branch has no return, so the local lookup runnable below is still
                    // posted after it.
                    loadingView.setVisibility(GONE);
                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                    mHanler.sendEmptyMessage(4);
                    // Unlike the callbacks, this path does not compare currPos with the tag before
                    // lazy loading.
                    if (!infoItem.isLandMark) {
                        mHanler.postDelayed(lazyLoadRunn, 0);
                    }

                }
			}
		}
        // Local lookup through CTopWnd. postAtFrontOfQueue puts it ahead of any work already
        // queued on zorroHandler.
        getDetailRunn=new Runnable()
        {

            @Override
            public void run() {
                int cityId = 0;
                // cityId stays 0 unless the item is a recommended hotel. The value is written to
                // m_nCityId further down in every case.
                if (Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType))
                {
                    cityId = CTopWnd.GetCityIdByPosition((float) infoItem.m_fx, (float) infoItem.m_fy);
                }
                if (902 == infoItem.m_OrigPoitype) {
                    travelBookDetailBean = CTopWnd.GetTravelbookDetailInfoById(infoItem.m_nPoiId);
                }
                // Favorite or history items look the POI id up again from their stored name and
                // coordinates. A result of 0 means no match, and the existing id is kept.
                if (infoItem.isFavoriteOrHistory) {
                    StaticPOIInfo staticPOI=new StaticPOIInfo();
                    staticPOI.m_nStaticLng = (int)infoItem.m_nStaticLng;
                    staticPOI.m_nStaticLat = (int)infoItem.m_nStaticLat;
                    staticPOI.m_sStaticName=infoItem.m_sStaticName;

                    int poiId = CTopWnd.GetPoiIDByStaticInfo(staticPOI);
                    if (poiId != 0) {
                        infoItem.m_nPoiId = poiId;
                    }

                }
                poiDetailInfoBean = CTopWnd.GetPoiDetailById(infoItem.m_nPoiId, (float) infoItem.m_fx, (float) infoItem.m_fy, infoItem.m_lTripId, infoItem.m_OrigPoitype, infoItem.m_lOnlinePoiId, infoItem.next_poiId);

                // The item's static name and coordinates are copied only when the item has a name
                // and the detail has none.
                if (!TextUtils.isEmpty(infoItem.m_sStaticName)) {
                    if (TextUtils.isEmpty(poiDetailInfoBean.m_sStaticName)) {
                        poiDetailInfoBean.m_sStaticName = infoItem.m_sStaticName;
                        poiDetailInfoBean.m_nStaticLat = (int) infoItem.m_nStaticLat;
                        poiDetailInfoBean.m_nStaticLng = (int) infoItem.m_nStaticLng;
                    }
                }
                // An m_fx of 0 counts as "no position", so the detail keeps the coordinates from
                // the lookup.
                if (infoItem.m_fx != 0) {
                    poiDetailInfoBean.m_fx = infoItem.m_fx;
                    poiDetailInfoBean.m_fy = infoItem.m_fy;
                }
                poiDetailInfoBean.name = infoItem.m_strSimpleName;
                if (poiDetailInfoBean != null) {
                    poiDetailInfoBean.m_strDescription = poiDetailInfoBean.getDescription();
                    poiDetailInfoBean.m_strSummary = poiDetailInfoBean.getSummary();
                    poiDetailInfoBean.m_nCityId = cityId;
                    // Recommended type, sponsor type and zip path are copied back to the item only
                    // when set. Zero or empty values never overwrite the item.
                    if (poiDetailInfoBean.m_poiRecommendedType != 0) {
                        infoItem.m_poiRecommendedType = poiDetailInfoBean.m_poiRecommendedType;
                    }
                    if (poiDetailInfoBean.m_poiSponsorType != 0) {
                        infoItem.m_poiSponsorType = poiDetailInfoBean.m_poiSponsorType;
                    }
                    if (!TextUtils.isEmpty(poiDetailInfoBean.m_sZipFullPath)) {
                        infoItem.m_sZipFullPath = poiDetailInfoBean.m_sZipFullPath;
                    }
                    // The booking id is copied every time, even when empty.
                    infoItem.m_sBookingId = poiDetailInfoBean.m_sBookingId;
                    if (infoItem.IsExpediaPOI()) {
                        infoItem.isShowHoverBtn = true;
                        infoItem.hoverType = 1;
                        // Posts the item itself on the default EventBus with hover type 1, so
                        // subscribers receive the updated item.
                        EventBus.getDefault().post(infoItem);
                    }

                }
                if (infoItem.isSharePoi) {

                    poiDetailInfoBean.m_bOnlinePOI = true;
                    // A shared POI uses its snapshot id as the server POI id.
                    poiDetailInfoBean.m_lServerPoiId = infoItem.snapShotId;
                } else if (infoItem.isCacheSnapShot) {
                    if(poiDetailInfoBean!=null) {
                        poiDetailInfoBean.m_lServerPoiId = infoItem.m_lOnlinePoiId;
                        poiDetailInfoBean.m_bOnlinePOI = true;
                    }
                }
                if (poiDetailInfoBean != null) {
                    tripBean = poiDetailInfoBean.m_tripBean;
                    if (tripBean != null)
                    {
                        // The trip id comes from the item before the tour POI descriptions are
                        // loaded for the trip's POI ids.
                        tripBean.m_lTripId = infoItem.m_lTripId;
                        tripInfos = CTopWnd.GetTourPoiDescByIds(tripBean.m_nPoiIds);
                    }
                }

                if (902 == infoItem.m_OrigPoitype) {
                    // For type 902 the item's POI id becomes the server id. The extra travel book
                    // fields are copied only when the lookup above returned a bean.
                    poiDetailInfoBean.m_lServerPoiId = infoItem.m_nPoiId;
                    poiDetailInfoBean.m_lDateTime = infoItem.m_lDateTime;
                    if (travelBookDetailBean != null) {
                        poiDetailInfoBean.m_lLocalPhotoIds = travelBookDetailBean.m_lLocalPhotoIds;
                        poiDetailInfoBean.m_nPackageId = travelBookDetailBean.m_nPackageId;
                        poiDetailInfoBean.m_nUserPhotoPicId = travelBookDetailBean.m_nUserPhotoPicId;
                        poiDetailInfoBean.m_strUser = travelBookDetailBean.m_strUser;
                        poiDetailInfoBean.m_sOnlineRelativePath = travelBookDetailBean.m_sOnlineRelativePath;
                    }
                }
                if (poiDetailInfoBean != null) {
                    mHanler.sendEmptyMessage(4);
                    if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                        mHanler.postDelayed(lazyLoadRunn , 0);
                    }
                }
            }
        };
        CommonApplication.zorroHandler.postAtFrontOfQueue(getDetailRunn);
	}

}
