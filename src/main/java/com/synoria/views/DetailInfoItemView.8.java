package com.synoria.views;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.common.CommonApplication;
import com.common.utils.CommonUtils;
import com.common.utils.tools.CommonTools;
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
 * This view shows the detail of one InfoBarItem. It loads the detail online or from local data,
 * reports readiness to mHanler with message 4, and triggers lazy loading only for the current
 * position.
 */
public class DetailInfoItemView extends LinearLayout implements View.OnClickListener
{

    /**
     * This handler receives message 4 every time poiDetailInfoBean is ready. It is called from
     * network callbacks and from the background runnable.
     */
    Handler mHanler;

    private InfoBarItem infoItem;
    /**
     * currPos is compared with this view's tag to decide whether lazy loading should start.
     */
    private int currPos;
    private Runnable getDetailRunn;
    private Context mContext;

    private POIDetailInfoBean poiDetailInfoBean;

    private View loadingView;
    private TripPoiInfoBean[] tripInfos;
    private NewTripBean tripBean;
    private TravelBookDetailBean travelBookDetailBean;

        /**
         * Loads the detail information of the item, online or from local data,
         * and notifies the handler when it is ready.
         */
        public void getDetailInfo()
        {

            // The branches are tried in order, and each one that matches answers asynchronously
            // and returns. The local lookup runnable below runs only when isLoadOnLineInfo is
            // false or no branch applies, for example m_nPoiId is 0 and there is no hotel summary.
            if (infoItem.isLoadOnLineInfo)// the information is loaded online
            {
                int lan = CommonTools.getRequestLanguage();
                if (infoItem.m_OrigPoitype == 902) {
                    OnLineRequest.asyncGetTravelBookDetailById(infoItem.m_nPoiId + "",
                            infoItem.travelBookPoiIds, infoItem.travelBookSubIds, infoItem, new IMergePOIDataCallBack() {
                                @Override
                                public void mergeDataCallBack(boolean isSuccess, POIDetailInfoBean detailBean, InfoBarItem mInfoItem, TravelBookDetailBean travelDetailbean) {
                                    // The bean is assigned even when isSuccess is false, but only
                                    // a success notifies the handler.
                                    poiDetailInfoBean = detailBean;
                                    loadingView.setVisibility(GONE);
                                    if (isSuccess) {

                                        travelBookDetailBean = travelDetailbean;
                                        mHanler.sendEmptyMessage(4);
                                        // The view's tag must hold an Integer, because it is
                                        // unboxed for this comparison. Lazy loading is posted only
                                        // while the tag still equals currPos, and never for
                                        // landmark items.
                                        if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                            mHanler.postDelayed(lazyLoadRunn, 0);
                                    }

                                }
                            });
                    return;
                } else if (infoItem.isSharePoi) {
                    OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName((float) infoItem.m_fx, (float) infoItem.m_fy, infoItem.m_sStaticName, lan, new OnlineMapLogic.OnlineMapCallback() {

                        @Override
                        public void onSuccess(Object obj, boolean isRefreshUi) {
                            loadingView.setVisibility(GONE);
                            if (obj instanceof BasePoiSearcBean) {
                                BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) obj;
                                if (poiSearcBean.getObj() != null) {

                                    poiDetailInfoBean = PoiUtils.initPoiDetailBean(poiSearcBean);
                                    // infoItem is replaced by the search result first, so the
                                    // following conversion fills the bean from the updated item.
                                    infoItem = PoiUtils.changeSearch2InfobarItem(infoItem, poiSearcBean);
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);

                                    mHanler.sendEmptyMessage(4);
                                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                        mHanler.postDelayed(lazyLoadRunn, 0);


                                } else {
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                                    mHanler.sendEmptyMessage(4);
                                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                        mHanler.postDelayed(lazyLoadRunn, 0);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String str) {

                        }
                    });
                    return;
                } else if (infoItem.m_OrigPoitype == 901 && infoItem.m_lTripId != 0) {
                    OnlineMapLogic.getInstance().asyncGettripDetailById(infoItem.m_lTripId + "", infoItem.poiSequence, lan, new OnlineMapLogic.OnlineMapCallback() {

                        @Override
                        public void onSuccess(Object obj, boolean isRefreshUi) {
                            loadingView.setVisibility(GONE);
                            // Results with isRefreshUi false are ignored, but the loading view is
                            // hidden anyway.
                            if (isRefreshUi && obj != null && obj instanceof BasePoiSearcBean) {
                                BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) obj;
                                // A result that is not an OnlineObjBean returns without notifying
                                // the handler.
                                if (poiSearcBean.getObj() == null || !(poiSearcBean.getObj() instanceof OnlineObjBean))
                                    return;
                                OnlineObjBean objBean = (OnlineObjBean) poiSearcBean.getObj();
                                TripSpecificDetail detail = objBean.getTrip();
                                List<GuidBaseInfo> entityList = objBean.getGuidelist();
                                List<PoiBean> poiList = objBean.getPoilist();
                                // tripInfos must be built before getPoiInfoByTripDetail, which
                                // takes them as input.
                                tripInfos = PoiUtils.getTripInfo(poiList, entityList, mContext);
                                poiDetailInfoBean = PoiUtils.getPoiInfoByTripDetail(detail, infoItem, tripInfos);
                                poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                mHanler.sendEmptyMessage(4);
                                if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                    mHanler.postDelayed(lazyLoadRunn, 0);
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String str) {
                        }


                    });
                    return;
                } else if (infoItem.isFavoriteOrHistory && infoItem.m_OrigPoitype != 802 && infoItem.m_OrigPoitype != 801) {
                    OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName((float) infoItem.m_fx, (float) infoItem.m_fy, infoItem.m_sStaticName, lan, new OnlineMapLogic.OnlineMapCallback() {

                        @Override
                        public void onSuccess(Object obj, boolean isRefreshUi) {
                            loadingView.setVisibility(GONE);
                            if (obj instanceof BasePoiSearcBean) {
                                BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) obj;
                                if (poiSearcBean.getObj() != null) {
                                    poiDetailInfoBean = PoiUtils.initPoiDetailBean(poiSearcBean);
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                    if (poiSearcBean.getObj() instanceof GuidObjBean) {
                                        GuidObjBean guidObjBean = (GuidObjBean) poiSearcBean.getObj();
                                        PoiBean poiBean = guidObjBean.getPoi();
                                        GuidBaseInfo guidBaseInfo = guidObjBean.getGuidebasic();
                                        PoiUtils.initExpdiaData(poiDetailInfoBean, infoItem, poiBean, guidBaseInfo);
                                        // The id from the server result replaces the item's id, so
                                        // later lookups use it.
                                        infoItem.m_nPoiId = poiBean.getId();
                                    }
                                    mHanler.sendEmptyMessage(4);
                                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                        mHanler.postDelayed(lazyLoadRunn, 0);


                                } else {
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                                    // With no result object, initExpdiaData still runs, with null
                                    // poi and guide data.
                                    PoiUtils.initExpdiaData(poiDetailInfoBean, infoItem, null, null);
                                    mHanler.sendEmptyMessage(4);
                                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                        mHanler.postDelayed(lazyLoadRunn, 0);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String str) {
                            // On failure the loading view is hidden, but the handler is not
                            // notified.
                            loadingView.setVisibility(GONE);

                        }
                    });
                    return;
                } else if (!infoItem.isHaveOnlineData && infoItem.hotelSummary != null) {
                    loadingView.setVisibility(GONE);
                    poiDetailInfoBean = new POIDetailInfoBean();
                    poiDetailInfoBean.isOnLineInfo = true;
                    poiDetailInfoBean.m_sBookingId = "" + infoItem.hotelSummary.getHotelId();
                    String countryCode = infoItem.hotelSummary.getCountryCode();
                    String countryName = Tools.getCountryNameByCode(mContext, countryCode);
                    // The address is "address1, city, countryName", for example "10 Rue X, Paris,
                    // France" for country code FR.
                    poiDetailInfoBean.m_strAddress = infoItem.hotelSummary.getAddress1()
                            + ", " + infoItem.hotelSummary.getCity() + ", " + countryName;
                    // An empty array is used, not null, so readers can iterate it without a check.
                    poiDetailInfoBean.m_lLocalPhotoIds = new long[0];
                    // The cast truncates the rating, so 3.5 becomes 3.
                    poiDetailInfoBean.m_nStarCusine = (int) infoItem.hotelSummary.getHotelRating();
                    poiDetailInfoBean.m_nRecommendedType = infoItem.m_poiRecommendedType;
                    poiDetailInfoBean.m_nOrigPoiType = infoItem.m_OrigPoitype;
                    poiDetailInfoBean.m_poiSponsorType = infoItem.m_poiSponsorType;
                    int m_nCityId = CTopWnd.GetPackageIdByPt((float)infoItem.m_fx, (float)infoItem.m_fy);
                    poiDetailInfoBean.m_nCityId = m_nCityId;
                    String m_strShortDesc = infoItem.hotelSummary.getShortDescription();
                    // getShortDescription must not return null here. Line breaks become spaces,
                    // then the HTML is parsed to plain text. Because fromHtml decodes entities,
                    // text such as &lt;b&gt; comes out as <b>, and removeHtmlFlag is applied to
                    // that result.
                    m_strShortDesc = m_strShortDesc.replace("\r\n", " ");
                    Spanned spanned = Html.fromHtml(m_strShortDesc);
                    m_strShortDesc = spanned.toString();
                    m_strShortDesc = CommonUtils.removeHtmlFlag(m_strShortDesc);
                    poiDetailInfoBean.m_strSummary = m_strShortDesc;
                    mHanler.sendEmptyMessage(4);
                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                        mHanler.postDelayed(lazyLoadRunn, 0);
                    return;
                } else if (infoItem.m_nPoiId != 0) {
                    OnlineMapLogic.getInstance().asyncGetGuidDetailById(infoItem.m_nPoiId, lan, new OnlineMapLogic.OnlineMapCallback() {

                        @Override
                        public void onSuccess(Object obj, boolean isRefreshUi) {
                            loadingView.setVisibility(GONE);
                            if (obj instanceof BasePoiSearcBean) {
                                BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) obj;
                                if (poiSearcBean.getObj() != null) {

                                    poiDetailInfoBean = PoiUtils.initPoiDetailBean(poiSearcBean);
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                    mHanler.sendEmptyMessage(4);
                                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                        mHanler.postDelayed(lazyLoadRunn, 0);


                                } else {
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                                    mHanler.sendEmptyMessage(4);
                                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                        mHanler.postDelayed(lazyLoadRunn, 0);
                                }
                            }
                        }

                        // On failure the bean is built from infoItem alone, so the view still
                        // receives something to show.
                        @Override
                        public void onFailure(Exception e, String str) {
                            poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                            mHanler.sendEmptyMessage(4);
                            if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                mHanler.postDelayed(lazyLoadRunn, 0);

                        }

                    });
                    return;
                }
            }
            // local data is read on the background handler
            getDetailRunn = new Runnable() {

                @Override
                public void run() {
                    // The city id stays 0 unless the recommended type is a hotel. It is written
                    // onto the bean below without any condition, so other items end up with city
                    // id 0.
                    int m_nCityId = 0;
                    if (Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType))
                        m_nCityId = CTopWnd.GetCityIdByPosition((float) infoItem.m_fx, (float) infoItem.m_fy);
                    if (902 == infoItem.m_OrigPoitype) {
                        travelBookDetailBean = CTopWnd.GetTravelbookDetailInfoById(infoItem.m_nPoiId);
                    }
                    // The poi id is looked up from the stored name and position. It is replaced
                    // only when the lookup returns nonzero, otherwise the existing m_nPoiId is
                    // used.
                    if (infoItem.isFavoriteOrHistory) {
                        StaticPOIInfo item = new StaticPOIInfo();
                        // These casts drop any fractional part of the stored coordinates.
                        item.m_nStaticLng = (int) infoItem.m_nStaticLng;
                        item.m_nStaticLat = (int) infoItem.m_nStaticLat;
                        item.m_sStaticName = infoItem.m_sStaticName;
                        int PoiId = CTopWnd.GetPoiIDByStaticInfo(item);
                        if (PoiId != 0)
                            infoItem.m_nPoiId = PoiId;
                    }
                    poiDetailInfoBean = CTopWnd.GetPoiDetailById(infoItem.m_nPoiId, (float) infoItem.m_fx, (float) infoItem.m_fy, infoItem.m_lTripId, infoItem.m_OrigPoitype, infoItem.m_lOnlinePoiId, infoItem.next_poiId);
                    // The item's static name and position are used only when the lookup returned
                    // no name of its own.
                    if (!TextUtils.isEmpty(infoItem.m_sStaticName) && TextUtils.isEmpty(poiDetailInfoBean.m_sStaticName)) {
                        poiDetailInfoBean.m_sStaticName = infoItem.m_sStaticName;
                        poiDetailInfoBean.m_nStaticLat = (int) infoItem.m_nStaticLat;
                        poiDetailInfoBean.m_nStaticLng = (int) infoItem.m_nStaticLng;
                    }
                    // An m_fx of 0 is treated as no position, and the bean keeps the coordinates
                    // it was given.
                    if (infoItem.m_fx != 0) {
                        poiDetailInfoBean.m_fx = infoItem.m_fx;
                        poiDetailInfoBean.m_fy = infoItem.m_fy;
                    }
                    poiDetailInfoBean.name = infoItem.m_strSimpleName;

                    if (poiDetailInfoBean != null) {
                        poiDetailInfoBean.m_strDescription = poiDetailInfoBean.getDescription();
                        poiDetailInfoBean.m_strSummary = poiDetailInfoBean.getSummary();
                        poiDetailInfoBean.m_nCityId = m_nCityId;
                        // Recommended and sponsor types are copied back to the item only when
                        // nonzero, so an existing value is kept. The booking id, by contrast, is
                        // always copied, even when empty.
                        if(poiDetailInfoBean.m_poiRecommendedType!=0){
                            infoItem.m_poiRecommendedType = poiDetailInfoBean.m_poiRecommendedType;
                        }


                        if (poiDetailInfoBean.m_poiSponsorType != 0) {
                            infoItem.m_poiSponsorType = poiDetailInfoBean.m_poiSponsorType;
                        }
                        if(!TextUtils.isEmpty(poiDetailInfoBean.m_sZipFullPath)){
                            infoItem.m_sZipFullPath = poiDetailInfoBean.m_sZipFullPath;
                        }
                        infoItem.m_sBookingId = poiDetailInfoBean.m_sBookingId;


                        // The item is posted on EventBus from this background thread after its
                        // hover fields are set, so subscribers see the updated values.
                        if (infoItem.IsExpediaPOI()) {
                            infoItem.isShowHoverBtn = true;
                            infoItem.hoverType = 1;

                            EventBus.getDefault().post(infoItem);
                        }
                    }
                    // For shared items the server id comes from snapShotId; for cached snapshots
                    // it comes from m_lOnlinePoiId.
                    if (infoItem.isSharePoi) {
                        poiDetailInfoBean.m_bOnlinePOI = true;
                        poiDetailInfoBean.m_lServerPoiId = infoItem.snapShotId;

                    } else if(infoItem.isCacheSnapShot){
                        if(poiDetailInfoBean!=null){
                            poiDetailInfoBean.m_lServerPoiId = infoItem.m_lOnlinePoiId;
                            poiDetailInfoBean.m_bOnlinePOI = true;

                        }

                    }
                    if (poiDetailInfoBean != null) {
                        tripBean = poiDetailInfoBean.m_tripBean;
                        // The trip id is copied from the item before the tour descriptions are
                        // fetched by the trip's poi ids.
                        if (tripBean != null) {
                            tripBean.m_lTripId = infoItem.m_lTripId;
                            tripInfos = CTopWnd.GetTourPoiDescByIds(tripBean.m_nPoiIds);
                        }
                    }
                    // The photo and user fields come from the travel book detail read at the start
                    // of run. When that detail is null, the bean keeps what GetPoiDetailById
                    // returned.
                    if (902 == infoItem.m_OrigPoitype) {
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
                        if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                            mHanler.postDelayed(lazyLoadRunn, 0);
                    }
                }
            };
            // postAtFrontOfQueue runs this lookup ahead of any work already queued on that
            // handler.
            CommonApplication.zorroHandler.postAtFrontOfQueue(getDetailRunn);

        }

}
