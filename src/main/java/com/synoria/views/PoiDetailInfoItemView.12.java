package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiFlushBean;
import com.synoria.map.logics.POIOnlineDataLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.map.logics.TrafficTypeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View showing the detail information of a POI: releasing views and listeners,
 * applying online POI updates, showing prices, and the timed photo auto-play task.
 */
public class PoiDetailInfoItemView extends LinearLayout implements View.OnClickListener {
    private AutoPlayTask autoTask;
    private boolean bFlushPhoto;
    private View bottomInfoView;
    private View bottomView;
    private DetailInfoItemAdapter dataAdapter;
    private TextView hotelBoldPrice;
    private View llTakePicture;
    private PlacePatnerView placePartnerView;
    private PoiViewPagerAdapter poiAdapter;
    private PoiBaseInfoView poiBaseInfoView;
    private PoiBottomInfoView poiBottomInfoView;
    private POIDetailInfoBean poiDetailInfoBean;
    private RecommendPoiBottomView recommendPoiBottomView;
    private RecyclerView recyclerView;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private TourPoiView tourPoiView;
    private TravelBookDetailBean travelBookDetailBean;
    private View view;
    private int picLimited = 10;
    private Timer timer = new Timer();
    private int pagePosition = 0;
    private List<PhotoInfo> linePicture = new ArrayList<>();
    private boolean isHotel = false;
    /**
     * Forwards business hours parsed by InformationView to the bottom info bar. recycleView()
     * clears it.
     */
    private InformationView.InformationViewCallback informationViewCallback = new InformationView.InformationViewCallback() {
        @Override
        public void informationCallback(String businessHours) {
            poiBottomInfoView.setBusinessHours(businessHours);
        }
    };
    Handler mHandler;
    private boolean showTitle;
    private ViewPager.OnPageChangeListener viewPageChangeListener;
    private int updatePoiCode;
    TrafficTypeChangeListener trafficTypeChangeListener;
    private boolean isOpen;
    private PoiBaseInfoView.PoiBaseBtnClickCallback poiBaseBtnClickCallback;
    private InfoBarItem infoItem;
    private FilterConditionBean filterBean;
    private Context mContext;
    private BitmapUtils bitmapUtils;

    public void recycleView() {
        informationViewCallback = null;
        poiBaseBtnClickCallback = null;
        if (recyclerViewAdapter != null) {
            recyclerViewAdapter = null;
        }
        if (recyclerView != null) {
            recyclerView.destroyDrawingCache();
            recyclerView.removeAllViews();
            recyclerView = null;
        }
        viewPageChangeListener = null;
        // mHandler must be non-null here. Dropping pending messages stops queued work, including
        // the message 16 from getAllowUpdatePoi() and the message 6 from AutoPlayTask, from
        // running against the fields cleared below.
        mHandler.removeMessages(4);
        mHandler.removeMessages(6);
        mHandler.removeMessages(9);
        mHandler.removeMessages(13);
        mHandler.removeMessages(14);
        mHandler.removeMessages(16);
        mHandler.sendEmptyMessage(21);
        if (placePartnerView != null) {
            placePartnerView.removeLoadRunnable();
            placePartnerView = null;
        }
        if (tourPoiView != null) {
            tourPoiView.removeLoadRunnable();
            tourPoiView = null;
        }
        if (null != bitmapUtils) {
            bitmapUtils = null;
        }

        // A cancelled Timer cannot schedule again, so both timer and autoTask are dropped. Photo
        // auto-play stays off for good after this call.
        if (timer != null) {
            timer.cancel();
            timer = null;
            autoTask = null;
        }
        if (null != trafficTypeChangeListener) {
            TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
            trafficTypeChangeListener = null;
        }
        if (null != lineDataListener) {
            POIOnlineDataLogic.getInstance().removeRecListener(lineDataListener);
            lineDataListener = null;
        }
        if (filterBean != null) {
            filterBean = null;
        }
        lazyLoadRunn = null;
        if (linePicture != null) {
            linePicture = null;
        }
        if (poiAdapter != null) {
            poiAdapter.recycleView();
            poiAdapter = null;
        }
        if (dataAdapter != null) {
            dataAdapter.destroyAdapterView();
            dataAdapter.getDataList().clear();
            dataAdapter = null;
        }
        travelBookDetailBean = null;
        removeLazyRunn();
        removeAllViews();
        System.gc();

    }

    /**
     * Offline POIs without a server id are skipped. infoItem must be set, and only items with no
     * trip id send the request.
     */
    public void getAllowUpdatePoi() {
        if (poiDetailInfoBean == null) {
            return;
        }
        if (!poiDetailInfoBean.isOnLineInfo) {
            if (poiDetailInfoBean.m_lServerPoiId == 0) {
                return;
            }
        }
        if (infoItem.m_lTripId == 0) {
            HttpServicesImp.getInstance().allowUpdateOfflinePOI(poiDetailInfoBean.m_sStaticName,
                    poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {
                        @Override
                        public void onSuccess(String result, boolean isCache) {

                            // Success and failure both go through mHandler as message 16, so
                            // loadUpdatePoi() runs on the handler's thread. A failure passes null,
                            // which loadUpdatePoi() ignores.
                            mHandler.sendMessage(mHandler.obtainMessage(16, result));
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Debuglog.i("result", msg);

                            mHandler.sendMessage(mHandler.obtainMessage(16, null));
                        }
                    });
        }
    }

    /**
     * A reply whose "code" is 1 allows updates: it enables sharing and makes the bottom bar
     * clickable. Any other code is stored and disables both. A reply without "code" throws
     * JSONException and changes nothing.
     */
    public void loadUpdatePoi(String result) {
        if (result == null) {
            return;
        }
        if (view != null) {
            if (infoItem.m_lTripId == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        updatePoiCode = 1;
                        if (llTakePicture != null) {
                            if (poiDetailInfoBean == null) {
                                return;
                            }
                            int size = (linePicture == null) ? 0 : linePicture.size();
                            int i = (poiDetailInfoBean.m_lLocalPhotoIds == null) ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length;
                            int totalSize = size + i;
                            // The take-picture entry appears only when it is hidden, no online or
                            // local photo exists, and the item does not use the top-icon page
                            // type.
                            if (llTakePicture.getVisibility() == View.GONE && totalSize == 0 &&
                                    !Constant.isPoiPageShowTopIconType(infoItem)) {
                                llTakePicture.setVisibility(View.VISIBLE);
                            }
                        }
                        if (dataAdapter != null) {
                            dataAdapter.setIsShowShareInfo(1);
                        }

                        if (bottomInfoView != null) {
                            bottomInfoView.setClickable(true);
                            // The cast requires mContext to be an Activity. The TypedArray is
                            // recycled right after use.
                            TypedArray array = ThemeChangeLogic.getViewTyped((Activity) mContext);
                            bottomInfoView.setBackgroundDrawable(array.getDrawable(437));
                            array.recycle();
                        }
                    } else {
                        updatePoiCode = jsonObject.getInt("code");
                        if (llTakePicture != null) {
                            if (llTakePicture.getVisibility() == View.VISIBLE) {
                                llTakePicture.setVisibility(View.GONE);
                            }
                        }
                        if (dataAdapter != null) {
                            dataAdapter.setIsShowShareInfo(updatePoiCode);
                        }

                        if (bottomInfoView != null) {
                            bottomInfoView.setClickable(false);
                            bottomInfoView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_round_corner_gray_btn_normal));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must be paired with removeListener() or recycleView(). Otherwise the shared
     * TrafficTypeChangeLogic keeps a reference to this view.
     */
    public void addListener() {
        TrafficTypeChangeLogic.getInstance().addListener(trafficTypeChangeListener);
    }

    public void removeListener() {
        TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
    }

    /**
     * Any modify flag reloads the online info. The photo flag also sets bFlushPhoto, so photos are
     * refreshed when that data arrives.
     */
    public void flushData(PoiFlushBean poiFlushBean) {
        if (poiFlushBean == null)
            return;
        if (poiFlushBean.isbPoiGeneInfoModify() || poiFlushBean.isbPoiInfoModify() || poiFlushBean.isbPoiPhotoModify()) {
            getPoiOnlineInfo();
            if (poiFlushBean.isbPoiPhotoModify()) {
                bFlushPhoto = true;
            }
            return;
        }

    }


    /**
     * Runs on the Timer's thread, so it only posts message 6 to mHandler and leaves paging to the
     * handler. The linePicture check makes a run that starts after recycleView() return without
     * posting.
     */
    public class AutoPlayTask extends TimerTask {
        @Override
        public void run() {
            if (linePicture != null) {
                int imagCount = (poiDetailInfoBean.m_lLocalPhotoIds == null) ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length;
                int allSize = linePicture.size() + imagCount;
                // Cycles over at most picLimited photos, online and local together. With 3 online
                // and 2 local, pagePosition 7 posts index 2; with 8 and 5, the count caps at 10
                // and pagePosition 12 posts index 2.
                allSize = allSize >= picLimited ? picLimited : allSize;
                if (allSize == 0)
                    return;
                // page the photo viewer to the next picture, cycling within the limit
                mHandler.sendMessage(mHandler.obtainMessage(6, pagePosition % allSize, 0));
                pagePosition++;
            }
        }
    }

    /**
     * @return the infoItem
     */
    public InfoBarItem getInfoBaritem() {
        return infoItem;
    }


    public interface DetailItemClickListener {
        public void onClick(int action);

        public void updataItem(int right, boolean show);
    }

    public void showTitle(boolean showTitle) {

    }

    /**
     * Only hides the bottom view. Passing true just records isOpen.
     */
    public void showBottomView(boolean isShow) {
        isOpen = isShow;
        if (null != bottomView && !isShow) {
            bottomView.setVisibility(GONE);
        }
    }

    /**
     * set hotel's price
     *
     * @param originPrice
     * @param discount
     * @param currencyType
     */
    public void setHotelPrice(float originPrice, float discount, int currencyType) {
        try {
            // The price view is looked up once and cached for later calls. setViatorPrice() uses
            // the same lookup.
            if (hotelBoldPrice == null) {
                hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
            }
            // A zero price means no hotel price is shown. It clears the text and hides the
            // cashback badge. Exceptions below, for example when view is null, are swallowed, so
            // any remaining updates are skipped.
            if (originPrice == 0) {
                isHotel = false;
                poiBaseInfoView.setBoobuzCashBackVisibility(GONE);
                hotelBoldPrice.setVisibility(GONE);
                hotelBoldPrice.setText("");
                return;
            }
            hotelBoldPrice.setVisibility(View.VISIBLE);
            isHotel = true;
            String showPrice = Tools.setPrice(mContext, hotelBoldPrice, originPrice, currencyType, true, false, true);
            poiBottomInfoView.setPrice(showPrice);
            if (recommendPoiBottomView != null) {
                recommendPoiBottomView.setPrice(showPrice);
            }
        } catch (Exception e1) {
        }
    }

    public void onOpen() {

    }

    public void setHorizontalScrollParent(ViewPager parentView) {

    }

    /**
     * set viator price
     *
     * @param poiPrice
     */
    public void setViatorPrice(PoiPriceBean poiPrice) {
        // Marks the item as a Viator POI with a hover button and posts it on EventBus. This
        // happens before the price check, so subscribers are notified even when the price is zero.
        infoItem.isViatorPoi = true;
        infoItem.isShowHoverBtn = true;
        infoItem.hoverType = 2;
        EventBus.getDefault().post(infoItem);
        int originPrice;
        originPrice = poiPrice.m_nPrice;
        try {
            if (hotelBoldPrice == null) {
                hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
            }
            // Unlike setHotelPrice(), a zero price here leaves the cashback badge as it is.
            if (originPrice == 0) {
                isHotel = false;
                hotelBoldPrice.setVisibility(GONE);
                hotelBoldPrice.setText("");
                return;
            }
            hotelBoldPrice.setVisibility(View.VISIBLE);
            isHotel = true;
            float rate = Float.parseFloat(Tools.operFloat("" + originPrice, "0.9", 3));  // show 90% of the original Viator price
            String showPrice = Tools.setPrice(mContext, hotelBoldPrice, rate, poiPrice.m_nUnit, false, false, true);
            poiBottomInfoView.setPrice(showPrice);
            if (recommendPoiBottomView != null) {
                recommendPoiBottomView.setPrice(showPrice);
            }
        } catch (Exception e1) {
        }
    }
}
