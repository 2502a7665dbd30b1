/*
 * Loads travel book recommendations, looks up their details and opens the map on one of them,
 * behind a single lazily created instance. A list request checks whether the map package at the
 * current map centre is downloaded. If it is, records are read locally through CTopWnd. If not, a
 * province id is found, from the PAN file or by an online lookup by position, and a ranked list is
 * requested online. Detail lookups send online items to OnLineRequest, and merge local detail
 * records into a POIDetailInfoBean. Local work is posted to CommonApplication.zorroHandler, so
 * callbacks run on that handler or on the online request's callback thread.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.jnibean.TravelBookLinkBean;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.onlinemap.OnLineRequest;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TravelBookLogic {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static TravelBookLogic instance;

    private TravelBookLogic() {
    }

    /**
     * Checks for null again inside the class lock so that two threads racing on the first call
     * build only one instance.
     */
    public static TravelBookLogic getInstance() {
        if (instance == null) {
            synchronized (TravelBookLogic.class) {
                if (instance == null) {
                    instance = new TravelBookLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; the result arrives later through the callback, and only when the callback
     * is non-null.
     */
    public void getTravelBookDataList(final TravelbookCallback callback) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // A downloaded package at the map centre selects the local source; otherwise the
                // online path runs.
                if (DownloadMapUtils.isMapDownloaded(CTopWnd.GetMapCenterPackageId())) {
                    RecommendPOIBean[] allTravelBookInfoType = CTopWnd.GetTravelbookByPageType(3);
                    if (callback != null) {
                        if (allTravelBookInfoType != null) {
                            // The array is copied into a mutable ArrayList; a null array is still
                            // reported as a local success, with a null list.
                            callback.onDataCallback(false, true, new ArrayList<>(Arrays.asList(allTravelBookInfoType)));
                        } else {
                            callback.onDataCallback(false, true, null);
                        }
                    }
                } else {
                    CTopWnd.GetMapCenterPackageId();
                    MPoint position = CTopWnd.GetPosition();
                    // With a PAN file present, the province id comes from the map centre locally,
                    // so no admin lookup is made.
                    if (Tools.isPANfileExist()) {
                        int adminId = JniMethods.GetProvinceIdByMapCenter();
                        loadOnlineTravelbookDataSortByRank(adminId, callback);
                    } else {
                        Tools.getAdminId(position.x, position.y, new OnlineMapLogic.OnlineMapCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean isOnline) {
                                // The lookup result is read as a string map whose "isSucess" value
                                // is compared to "true" and whose "provinceId" is parsed as an
                                // int, for example "12" becomes 12.
                                Map<String, String> params = (Map<String, String>) obj;
                                String isSucess = params.get("isSucess");
                                if (isSucess.equals("true")) {
                                    String prvId = params.get("provinceId");
                                    int adminId = Integer.parseInt(prvId);
                                    loadOnlineTravelbookDataSortByRank(adminId, callback);
                                } else {
                                    if (callback != null) {
                                        // An answered lookup without a province is reported as
                                        // success with no data; only onFailure reports isSuccess
                                        // false.
                                        callback.onDataCallback(true,true, null);
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Exception e, String error) {
                                if (callback != null) {
                                    callback.onDataCallback(true,false, null);
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * 获取在线推荐数据
     */
    private void loadOnlineTravelbookDataSortByRank(int adminId, final TravelbookCallback callback) {
        String lastPageTime = "3";
        OnlineMapLogic.getInstance().asyncSearchTravelBookSortByRankInCity(lastPageTime, adminId, true, 0, 10000, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean isOnline) {
                // Only online answers are parsed; any other answer is delivered as success with a
                // null list.
                if (isOnline) {
                    if (object instanceof BasePoiSearcBean) {
                        BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) object;
                        Map objectMap = (Map) poiSearcBean.getObj();
                        if (objectMap != null && objectMap.size() > 0) {
                            // Entries under the "TBlist" key are turned into RecommendPOIBean
                            // objects by PoiUtils.
                            List tblist = (List) objectMap.get("TBlist");
                            List<RecommendPOIBean> recommendPOIBeans = PoiUtils.getTravelBookRecommendPOIBean(tblist);

                            if (callback != null) {
                                callback.onDataCallback(true,true, recommendPOIBeans);
                            }
                        } else {
                            if (callback != null) {
                                callback.onDataCallback(true,true, null);
                            }
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onDataCallback(true,true, null);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String error) {
                if (callback != null) {
                    callback.onDataCallback(true,false, null);
                }
            }
        });

    }


    /**
     * travelbook数据获取结果回调
     */
    public interface TravelbookCallback {
        /**
         * isOnline is false only for results read from the local package, isSuccess is false only
         * when an online request failed, and list may be null in either case.
         */
        void onDataCallback(boolean isOnline,boolean isSuccess, List<RecommendPOIBean> list);
    }




    /**
     * Online items are handed to OnLineRequest along with the callback; local items are built on
     * the zorroHandler thread, and the passed bean is updated in place.
     */
    public void getTravelBookDetailById(final RecommendPOIBean recommendPOIBean, final TravelbookDetailInfoCallback callback){
        if (recommendPOIBean.isOnlineInfo){
            OnLineRequest.getTravelBookDetailById(recommendPOIBean.m_lItemId + "",recommendPOIBean.travelBookPoiIds,recommendPOIBean.travelBookSubIds,recommendPOIBean,callback);
        }else {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    int cityId = 0;
                    // A city id is looked up only for hotel recommendation types; for all others
                    // the detail keeps 0.
                    if (Constant.IsRecom_HOTEL(recommendPOIBean.m_poiRecommendedType)) {
                        cityId = CTopWnd.GetCityIdByPosition(recommendPOIBean.m_fPtX, recommendPOIBean.m_fPtY);
                    }
                    //get travelbook detail info
                    TravelBookDetailBean travelBookDetailBean = CTopWnd.GetTravelbookDetailInfoById(recommendPOIBean.m_lItemId);
                    POIDetailInfoBean poiDetailInfo = CTopWnd.GetPoiDetailById(recommendPOIBean.m_lItemId, recommendPOIBean.m_fPtX, recommendPOIBean.m_fPtY, 0, recommendPOIBean.m_OrigPoitype, recommendPOIBean.m_lItemId, 0);
                    // Static map name and coordinates are copied from the recommendation only when
                    // it has a name and the detail record lacks one.
                    if (poiDetailInfo != null && !TextUtils.isEmpty(recommendPOIBean.m_sStaticName) && TextUtils.isEmpty(poiDetailInfo.m_sStaticName)) {
                        poiDetailInfo.m_sStaticName = recommendPOIBean.m_sStaticName;
                        poiDetailInfo.m_nStaticLat = recommendPOIBean.m_nStaticLat;
                        poiDetailInfo.m_nStaticLng = recommendPOIBean.m_nStaticLng;
                    }
                    // A non-zero x on the recommendation replaces the detail's position; an x of 0
                    // is taken as no position and leaves the detail's own.
                    if (poiDetailInfo != null && recommendPOIBean.m_fPtX != 0) {
                        poiDetailInfo.m_fx = recommendPOIBean.m_fPtX;
                        poiDetailInfo.m_fy = recommendPOIBean.m_fPtY;
                    }
                    if (poiDetailInfo != null) {
                        // The recommendation's title always overrides the detail name, and the
                        // description and summary getters are stored into their fields.
                        poiDetailInfo.name = recommendPOIBean.m_strTitle;
                        poiDetailInfo.m_strDescription = poiDetailInfo.getDescription();
                        poiDetailInfo.m_strSummary = poiDetailInfo.getSummary();
                        poiDetailInfo.m_nCityId = cityId;
                        // Non-zero types and a non-empty zip path flow back into the caller's
                        // recommendation, so later users of that bean see the merged values.
                        if (poiDetailInfo.m_poiRecommendedType != 0) {
                            recommendPOIBean.m_poiRecommendedType = poiDetailInfo.m_poiRecommendedType;
                        }
                        if (poiDetailInfo.m_poiSponsorType != 0) {
                            recommendPOIBean.m_poiSponsorType = poiDetailInfo.m_poiSponsorType;
                        }
                        if (!TextUtils.isEmpty(poiDetailInfo.m_sZipFullPath)) {
                            recommendPOIBean.m_sZipFullPath = poiDetailInfo.m_sZipFullPath;
                        }
                        // The booking id is copied even when it is empty or null.
                        recommendPOIBean.m_sBookingId = poiDetailInfo.m_sBookingId;
                    }
                    // Only items whose original POI type is 902 receive the server id and time;
                    // photo, package, user and path fields come from the travel book detail when
                    // that record was found.
                    if (poiDetailInfo != null && 902 == recommendPOIBean.m_OrigPoitype) {
                        poiDetailInfo.m_lServerPoiId = recommendPOIBean.m_lItemId;
                        poiDetailInfo.m_lDateTime = recommendPOIBean.m_lDateTime;
                        if (travelBookDetailBean != null) {
                            poiDetailInfo.m_lLocalPhotoIds = travelBookDetailBean.m_lLocalPhotoIds;
                            poiDetailInfo.m_nPackageId = travelBookDetailBean.m_nPackageId;
                            poiDetailInfo.m_nUserPhotoPicId = travelBookDetailBean.m_nUserPhotoPicId;
                            poiDetailInfo.m_strUser = travelBookDetailBean.m_strUser;
                            poiDetailInfo.m_sOnlineRelativePath = travelBookDetailBean.m_sOnlineRelativePath;
                        }
                    }

                    if (callback != null){
                        // The first argument is true exactly when a detail record was found, not
                        // whether the data came from online.
                        callback.onDataCallBack(poiDetailInfo != null,poiDetailInfo,recommendPOIBean,travelBookDetailBean);
                    }
                }
            });
        }

    }

    public interface TravelbookDetailInfoCallback{

        void onDataCallBack(boolean isOnline,POIDetailInfoBean poiDetailInfo, RecommendPOIBean recommendPOIBean, TravelBookDetailBean travelBookDetailBean);
    }


    public interface TravelbookByIdCallback{

        void onDataCallBack(TravelBookDetailBean travelBookDetailBean);
    }


    /**
     * Runs on the zorroHandler thread, so startActivity is called from there rather than from the
     * caller's thread.
     */
    public void jumpToMap(final Context context, final TravelBookLinkBean travelBookLinkBean){
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // An existing map-to-map activity chain is cleared before the new map is opened.
                if (ActivityUtils.isExist2Map()) {
                    ActivityUtils.clearMap2Map();
                }
                List<InfoBarItem> list = new ArrayList<>();
                Intent intent = new Intent(context, MapActivity.class);
                // Online links are converted straight into an info bar item; local links first
                // load the tour POI by item id and convert that.
                if (travelBookLinkBean.isOnline){
                    InfoBarItem infoBar = PoiLogic.getInstance().travelBookLinkBean2InfoBarItem(travelBookLinkBean);
                    list.add(infoBar);
                    intent.putExtra("InfoBarItem", infoBar);
                }else {
                    TripPoiInfoBean poiInfo = CTopWnd.GetTourPoiDescById(travelBookLinkBean.m_nItemId);
                    InfoBarItem infoBar = PoiLogic.getInstance().tripPoiInfo2InfoBar(poiInfo,"");
                    list.add(infoBar);
                    intent.putExtra("InfoBarItem", infoBar);
                }

                // The map is opened in search-result mode with a one-item list and that item
                // highlighted.
                intent.setAction("search_result");
                intent.putExtra("InfoBarList", (Serializable) list);
                intent.putExtra("mode", 1);
                intent.putExtra("poiHighLight", 1);
                context.startActivity(intent);
            }
        });
    }
}
