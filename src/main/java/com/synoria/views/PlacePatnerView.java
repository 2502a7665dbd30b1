/*
 * Loads two arrays of recommended points near the place in an info item, places and partners, and
 * hands them to a LoadDataCallBack on the thread that built the view. Building the view with an
 * item starts the work. A task on the shared zorroHandler checks whether the offline map package
 * for the item's coordinates is downloaded, then queries either the native engine or the online
 * search service. Both paths end by sending a message to mHandler, which calls the callback. The
 * online path chains the place search into the partner search and collects results in the shared
 * rets list.
 */
package com.synoria.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import java.util.LinkedList;
import java.util.List;

public class PlacePatnerView extends LinearLayout {
    private InfoBarItem mInfoItem;
    private MPoint mPoint;
    private LoadDataCallBack callBack;
    private Runnable loadOfflineRunnable;
    private RecommendPOIBean[] placeBeans;
    private RecommendPOIBean[] partnerBeans;
    private boolean isHasOfflineMap = false;
     /**
      * Filled only by the online path, in call order: first the place array, then the partner
      * array but only when its result parses, so it can hold one or two entries; nothing clears
      * it, so a second online fetch on the same view appends to it.
      */
     List<RecommendPOIBean[]> rets = new LinkedList<>();
    /**
     * Message codes for mHandler: GET_SUCCESS ends the offline path, GET_ONLINE_DATA_SUCCESS the
     * online one.
     */
    private final int GET_SUCCESS = 2;
    private final int GET_ONLINE_DATA_SUCCESS = 4;

    public PlacePatnerView(Context context, InfoBarItem mInfoItem, LoadDataCallBack callBack) {
        super(context);
        this.mInfoItem = mInfoItem;
        this.callBack = callBack;
        // Read once here; the offline path later uses it as its fallback location.
        this.mPoint = CTopWnd.GetCarPosition();
        // mHandler already exists at this point because field initializers run before the
        // constructor body.
        getPlaceAndPartnerData();
    }

    /**
     * These constructors leave mInfoItem and callBack null and start no load, and
     * getPlaceAndPartnerData needs mInfoItem.
     */
    public PlacePatnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlacePatnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void getPlaceAndPartnerData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int packageId = CTopWnd.GetPackageIdByPt((float) mInfoItem.m_fx, (float) mInfoItem.m_fy);
                isHasOfflineMap = DownloadMapUtils.isMapDownloaded(packageId);
                if (isHasOfflineMap) {
                    getNativePlacePartnerNeaby();
                } else {
                    float x;
                    float y;
                    // A zero in either coordinate counts as no location; this branch falls back to
                    // GetPosition, while the offline path falls back to the car position read in
                    // the constructor.
                    if (mInfoItem.m_fx == 0 || mInfoItem.m_fy == 0) {
                        MPoint point = CTopWnd.GetPosition();
                        x = point.x;
                        y = point.y;
                    } else {
                        x = (float) mInfoItem.m_fx;
                        y = (float) mInfoItem.m_fy;
                    }
                    // The online searches take latitude and longitude, so the Mercator point is
                    // converted first.
                    LatLngPoint latLngPoint = MathLib.Mercat2LatLon(new MPoint(x, y));
                    getOnlinePlaceNearby(latLngPoint);
                }
            }
        });
    }
    public void getNativePlacePartnerNeaby() {
        loadOfflineRunnable = new Runnable() {
            @Override
            public void run() {
                long m_nPoiId = mInfoItem.m_nPoiId;
                if(903 == mInfoItem.m_OrigPoitype || 902 == mInfoItem.m_OrigPoitype){
                    m_nPoiId = 0;
                }

                float x, y;
                if(mInfoItem.m_fx == 0 || mInfoItem.m_fy == 0){
                    x = mPoint.x;
                    y = mPoint.y;
                }else{
                    x = (float) mInfoItem.m_fx;
                    y = (float) mInfoItem.m_fy;
                }
                // Both engine queries share id and location and differ only in the fourth
                // argument, 12 for partners and 5 for places; they run on the zorroHandler thread.
                partnerBeans = CTopWnd.GetPOINearbyInfo(m_nPoiId, x, y, 12, 0f);

                placeBeans = CTopWnd.GetPOINearbyInfo(m_nPoiId, x, y, 5, 0f);
                // mHandler reads placeBeans and partnerBeans later on its own thread; this message
                // is the hand-off.
                Message msg = mHandler.obtainMessage();
                msg.what = GET_SUCCESS;
                mHandler.sendMessage(msg);
            }
        };

        // Posted at the front so it runs before other queued zorroHandler work; keeping the
        // reference lets removeLoadRunnable drop it while it is still queued.
        CommonApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
    }


    public void getOnlinePlaceNearby(LatLngPoint latLngPoint){
        int language = Tools.getRequestLanguage();
        // Uses the same fixed search arguments as the partner search below.
        OnlineMapLogic.getInstance().asyncSearchByRecommAround("", latLngPoint.dlat, latLngPoint.dlng, 100000d, 0, 5, language, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object result, boolean isCache) {
                // Only a callback with isCache true is acted on; otherwise nothing is added and
                // the partner search is not started from this call.
                if (isCache){
                    // Reset first so a result that does not parse into an OnlineObjBean is
                    // recorded as null rather than as an earlier array.
                    placeBeans = null;
                    if (result != null && result instanceof BasePoiSearcBean) {
                        BasePoiSearcBean bean = (BasePoiSearcBean) result;
                        if (bean.getObj() != null && bean.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean obj = (OnlineObjBean) bean.getObj();
                            List poilist = obj.getPoilist();
                            List guidelist = obj.getGuidelist();
                            List<RecommendPOIBean> list = PoiUtils.getPlaceRecommendPOIBean(obj.getAdminlist(), poilist, guidelist);
                            placeBeans = new RecommendPOIBean[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                placeBeans[i] = list.get(i);
                            }
                        }
                    }
                    // Adding before the partner search starts keeps the place entry at index 0 of
                    // rets.
                    rets.add(placeBeans);
                    getOnlinePartnerNearby(latLngPoint);
                }
            }

            @Override
            public void onFailure(Exception error, String message) {
                // A failed place search still takes slot 0, as null, and the flow continues, so
                // the partner search runs after any failure.
                rets.add(null);
                getOnlinePartnerNearby(latLngPoint);
            }
        });
    }

    public void getOnlinePartnerNearby(LatLngPoint latLngPoint){
        int language = Tools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchAroundSponsor("", latLngPoint.dlat, latLngPoint.dlng, 100000d, 0, 5, language, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object result, boolean isCache) {
                // Partner results are added only when cached and parsed; otherwise rets keeps just
                // the place entry.
                if (isCache && result != null && result instanceof BasePoiSearcBean) {
                    BasePoiSearcBean bean = (BasePoiSearcBean) result;
                    if (bean.getObj() != null && bean.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean obj = (OnlineObjBean) bean.getObj();
                        List poilist = obj.getPoilist();
                        List guidelist = obj.getGuidelist();
                        List<RecommendPOIBean> list = PoiUtils.getPlaceRecommendPOIBean(obj.getAdminlist(), poilist, guidelist);
                        partnerBeans = new RecommendPOIBean[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            partnerBeans[i] = list.get(i);
                        }
                        rets.add(partnerBeans);
                    }
                }
                // Sent after every success callback, cached or not, so the callback receives
                // whatever rets holds at that moment.
                Message msg = mHandler.obtainMessage();
                msg.what = GET_ONLINE_DATA_SUCCESS;
                mHandler.sendMessage(msg);
            }
            @Override
            public void onFailure(Exception error, String message) {
                // A failure also ends the flow, delivering rets with only the place entry.
                Message msg = mHandler.obtainMessage();
                msg.what = GET_ONLINE_DATA_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });
    }

    public void removeLoadRunnable(){
        // Only the offline message and the offline task are cancelled; online searches and their
        // GET_ONLINE_DATA_SUCCESS message go ahead.
        mHandler.removeMessages(GET_SUCCESS);
        if(loadOfflineRunnable != null){
            CommonApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so callBack
     * runs there rather than on zorroHandler.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_SUCCESS:
                    if (callBack != null) {
                        // This local list shadows the field: offline results always arrive as two
                        // entries, places at 0 and partners at 1, each being what the engine
                        // returned.
                        List<RecommendPOIBean[]> rets = new LinkedList<>();
                        rets.add(placeBeans);
                        rets.add(partnerBeans);
                        callBack.loadDataSuccess(rets);
                    }
                    break;
                case GET_ONLINE_DATA_SUCCESS:
                    if (callBack != null) {
                        // The shared field goes out as is, so the receiver holds the same list
                        // object this view keeps appending to.
                        callBack.loadDataSuccess(rets);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
