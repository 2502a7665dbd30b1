package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiFlushBean;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.POIOnlineDataLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.map.logics.TrafficTypeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailInfoItemView extends LinearLayout implements View.OnClickListener {
    private View view;
    private Context mContext;
    private View bottomView;
    private TextView showLikeView;
    private InfoBarItem infoItem;
    private TextView detailNameTv;
    private POIDetailInfoBean poiDetailInfoBean;
    private int currPos;
    private View topView;
    TrafficTypeChangeListener trafficTypeChangeListener;
    private FilterConditionBean filterBean;
    private TextView hotelBoldPrice;
    Handler mHanler;
    private List<PhotoInfo> linePicture = new ArrayList<>();
    private String photoName = "";
    private int pagePosition = 0;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private boolean isOpen;
    private ViewPager.OnPageChangeListener viewPageChangeListener;
    private PlacePatnerView placePartnerView;
    private TourPoiView tourPoiView;
    private PoiViewPagerAdapter poiAdapter;
    private View bottomInfoView;
    private int updatePoiCode;
    private View llTakePicture;
    private RoundedImageView poiImg;
    private ImageView preImg;
    private ImageView nextImg;
    private String fuzzyIconName;
    private int resId;
    private RecyclerView recyclerView;
    private boolean bFlushPhoto;
    private PoiBottomInfoView poiBottomInfoView;
    private boolean isHotel = false;
    private TextView boldPoiTitle;
    private View giftLL;
    private TextView giftTv;
    private BitmapUtils bitmapUtils;
    private ImageView topBigSponsorImg;
    private Timer timer = new Timer();
    private AutoPlayTask autoTask;

    private DetailInfoItemAdapter dataAdapter;
    private LRecyclerViewAdapter recyclerViewAdapter;

    boolean isHavaOnLinePicture;
    public interface  DetailItemClickListener{
        void onClick(int type);
    }

    /**
     * Applies the fetched online data to the view. With no online data, an online POI switches to
     * the snapshot-deleted layout. Otherwise it rebuilds linePicture from the online photos and
     * picks a layout by total photo count: none, one, or several.
     */
    private void fillPoiOnlineInfo() {
        if (poiOnlineInfoBean == null) {
            if (poiDetailInfoBean.m_bOnlinePOI) {
                if (bottomView != null)
                    bottomView.setVisibility(View.GONE);
                view.findViewById(com.synoria.worldlist.R.id.layout_snapshot_delete).setVisibility(View.VISIBLE);
                View layout = view.findViewById(com.synoria.worldlist.R.id.scroll_linearlayout);
                layout.setVisibility(View.GONE);
            }
        } else {
            List<PhotoInfo> photoList = poiOnlineInfoBean.getPhotos();
            if (linePicture != null) {
                linePicture.clear();
                if (photoList != null && photoList.size() > 0) {
                    // Removes every null entry from the bean's own list, not from a copy. The size
                    // is checked again afterwards because the list may have held only nulls.
                    photoList.removeAll(Collections.singleton(null));
                    if (photoList.size() != 0) {
                        linePicture.addAll(photoList);
                    }
                }
                if (linePicture.size() > 0 && Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)) {
                    String thumUrl = linePicture.get(0).getThumUrl();
                    isHavaOnLinePicture = true;
                    Tools.setImageViewBitmap(mContext, poiImg, thumUrl);
                }


                // Counts local photo ids plus online photos. For example, 2 local ids and 3 online
                // photos give 5, which takes the several-photos branch.
                int photoSize = (poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length) + linePicture.size();
                preImg.setVisibility(GONE);
                if (photoSize == 0) {
                    // The take-picture prompt appears only when updatePoiCode is 1, which
                    // loadUpdatePoi sets when the server answers code 1. It is also skipped for
                    // photo-text and sponsor POIs.
                    if (llTakePicture.getVisibility() == View.GONE
                            && !Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && updatePoiCode == 1 && !Constant.isSponsorType(infoItem.m_poiSponsorType))
                        llTakePicture.setVisibility(View.VISIBLE);

                    poiAdapter.setNoPic(true, resId);
                    poiAdapter.setFuzzyIcon(fuzzyIconName);

                    stopAutoPlayThread();
                    preImg.setVisibility(GONE);
                    poiAdapter.notifyDataSetChanged();
                    nextImg.setVisibility(GONE);
                } else if (photoSize == 1) {
                    if (llTakePicture.getVisibility() == View.VISIBLE) {
                        llTakePicture.setVisibility(View.GONE);
                    }
                    if (topBigSponsorImg != null) {
                        topBigSponsorImg.setVisibility(GONE);
                    }
                    stopAutoPlayThread();
                    poiAdapter.setNoPic(false, resId);
                    poiAdapter.setFuzzyIcon(fuzzyIconName);

                    poiAdapter.notifyDataSetChanged();
                    preImg.setVisibility(GONE);
                    nextImg.setVisibility(GONE);


                } else {

                    if (llTakePicture.getVisibility() == View.VISIBLE) {

                        llTakePicture.setVisibility(View.GONE);
                    }
                    if (topBigSponsorImg != null) {
                        topBigSponsorImg.setVisibility(GONE);
                    }
                    poiAdapter.setNoPic(false, resId);
                    poiAdapter.setFuzzyIcon(fuzzyIconName);

                    // Any running auto-play is stopped before it may be restarted below, so a
                    // refill never leaves two tasks scheduled. With zero or one photo it stays
                    // stopped.
                    stopAutoPlayThread();
                    poiAdapter.notifyDataSetChanged();
                    nextImg.setVisibility(View.VISIBLE);
                    preImg.setVisibility(GONE);
                    // Auto-play starts only for the page whose tag equals currPos, or after a
                    // photo flush. getTag() must hold an Integer here. bFlushPhoto is cleared only
                    // once auto-play has started.
                    if (currPos == ((Integer) getTag()).intValue() || bFlushPhoto) {
                        startAutoPlayThread();
                        bFlushPhoto = false;
                    }

                }
                if (poiOnlineInfoBean.getLikeNum() != 0) {
                    if (showLikeView != null) {
                        if (poiDetailInfoBean != null)
                            poiOnlineInfoBean.setLikeNum(poiDetailInfoBean.m_nLikeNum + poiOnlineInfoBean.getLikeNum());
                        showLikeView.setText(poiOnlineInfoBean.getLikeNum() + "");
                    }
                }
                if (poiOnlineInfoBean.getReadNum() > 0 && topView != null&&Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype,infoItem.m_nPoiId,infoItem.m_lOnlinePoiId)) {
                    topView.findViewById(com.synoria.worldlist.R.id.view_number_layout).setVisibility(View.VISIBLE);
                    // The read-count row is shown for online photo-text POIs. Its number is
                    // replaced only when the online count exceeds the local one.
                    if (poiOnlineInfoBean.getReadNum() > poiDetailInfoBean.m_nReadNum) {
                        TextView readText = (TextView) topView.findViewById(com.synoria.worldlist.R.id.view_number_text);
                        if (readText != null) {
                            readText.setText(poiOnlineInfoBean.getReadNum() + "");
                        }
                    }

                }
                if (showLikeView != null && (poiDetailInfoBean.m_nLikeNum < poiOnlineInfoBean.getLikeNum())) {
                    showLikeView.setText(poiOnlineInfoBean.getLikeNum() + "");
                }

                ProfileBean profileBean = poiOnlineInfoBean.getProfile();

                if (profileBean != null) {
                    if (!TextUtils.isEmpty(profileBean.getSummary())) {
                        poiDetailInfoBean.m_strSummary = profileBean.getSummary();
                        photoName = profileBean.getSummary();
                    }
                    if (Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype, infoItem.m_nPoiId, infoItem.m_lOnlinePoiId)) {
                        if (!TextUtils.isEmpty(profileBean.getContent())) {
                            poiDetailInfoBean.m_strDescription = profileBean.getContent();
                            poiDetailInfoBean.m_bLocalInfo = false;
                        }
                        poiDetailInfoBean.m_nUserId = poiOnlineInfoBean.getUserId();
                        // The create time arrives in milliseconds and is stored in seconds, so
                        // 1500000000000 becomes 1500000000.
                        poiDetailInfoBean.m_lDateTime = poiOnlineInfoBean.getCreateTime() / 1000L;
                        if (!TextUtils.isEmpty(profileBean.getContent())) {
                            SpannableString spannableString = NewExpressionUtil.getText(mContext, profileBean.getContent(), 0.5f);
                            detailNameTv.setText(spannableString);
                            boldPoiTitle.setText(spannableString);
                            infoItem.m_strSimpleName = profileBean.getContent();
                            infoItem.m_strResultText = profileBean.getContent();
                        }
                        fillPhotoInfoView(true);
                    }
                }

                PoiGenInfoBean poiGenInfoBean = poiOnlineInfoBean.getGenInfo();
                if (dataAdapter != null) {
                    dataAdapter.setOnLinePoiInformation(poiGenInfoBean);
                    dataAdapter.setInformationPoiOnlineInfo(poiOnlineInfoBean);
                    dataAdapter.setOnlinePhotoData(poiOnlineInfoBean.getProfile());
                }
            }
        }

    }

    /**
     * Releases this page: pending handler messages, child loaders, the auto-play timer, listeners,
     * adapters and child views. A cancelled Timer cannot schedule again, so the view is not meant
     * to be reused after this. mHanler must be non-null here.
     */
    public void recycleView() {
        if (recyclerViewAdapter != null) {
            recyclerViewAdapter = null;
        }

        if (recyclerView != null) {
            recyclerView.destroyDrawingCache();
            recyclerView.removeAllViews();
            recyclerView = null;
        }
        viewPageChangeListener=null;
        // Message 6 is the auto-play page step and 16 the allow-update result. Removing them keeps
        // queued work from reaching the released view.
        mHanler.removeMessages(4);
        mHanler.removeMessages(6);
        mHanler.removeMessages(9);
        mHanler.removeMessages(13);
        mHanler.removeMessages(14);
        mHanler.removeMessages(16);
        if(placePartnerView!=null){
            placePartnerView.removeLoadRunnable();
            placePartnerView=null;
        }
        if (tourPoiView!=null) {
            tourPoiView.removeLoadRunnable();
            tourPoiView=null;
        }
        bitmapUtils=null;
        if (timer != null) {
            timer.cancel();
            timer = null;
            autoTask=null;
        }
        if(trafficTypeChangeListener!=null){
            TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
            trafficTypeChangeListener=null;
        }
        if(lineDataListener!=null){
            POIOnlineDataLogic.getInstance().removeRecListener(lineDataListener);
            lineDataListener=null;
        }
        filterBean=null;
        lazyLoadRunn=null;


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

        this.removeAllViews();
        System.gc();

    }


    /**
     * Asks the server whether this POI may be updated. This happens only outside a trip (m_lTripId
     * == 0) and when the POI has online info or a server id. Both callbacks post message 16, with
     * a null result on failure, so loadUpdatePoi runs through the handler.
     */
    public void getAllowUpdatePoi(){
        if ((poiDetailInfoBean.isOnLineInfo|| (poiDetailInfoBean!=null&&poiDetailInfoBean.m_lServerPoiId!=0))&&infoItem.m_lTripId==0) {
            HttpServicesImp.getInstance().allowUpdateOfflinePOI(poiDetailInfoBean.m_sStaticName, poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    mHanler.sendMessage(mHanler.obtainMessage(16,result));
                }

                @Override
                public void onFailure(HttpException exception, String result) {
                    Debuglog.i("result",result);
                    mHanler.sendMessage(mHanler.obtainMessage(16,null));
                }
            });
        }

    }
    /**
     * Code 1 enables updating: it may show the take-picture prompt, turns on share info and makes
     * the bottom button clickable with the themed background. Any other code is stored, hides the
     * prompt and greys out the button. A missing "code" throws JSONException, which is only
     * logged, leaving the state unchanged.
     */
    public void loadUpdatePoi(String result){
        if(result != null&& view!=null&&infoItem.m_lTripId==0) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getInt("code") == 1) {
                    updatePoiCode=1;
                    if (llTakePicture!=null) {
                        // By this point updatePoiCode is already 1. Returning here skips the
                        // share-info and bottom-button updates.
                        if (poiDetailInfoBean == null) return;
                        int photoSize = (linePicture == null ? 0 : linePicture.size()) + (poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length);
                        if (llTakePicture.getVisibility() == View.GONE&&photoSize==0&&
                               !Constant.isSponsorType(infoItem.m_poiSponsorType)) {
                            llTakePicture.setVisibility(View.VISIBLE);
                        }
                    }
                    if(dataAdapter!=null){
                        dataAdapter.setIsShowShareInfo(1);
                    }
                    if (bottomInfoView != null) {
                        bottomInfoView.setClickable(true);
                        // mContext must be an Activity for this cast.
                        final TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
                        bottomInfoView.setBackgroundDrawable(typeArray.getDrawable(427));
                        typeArray.recycle();
                    }
                }else{
                    updatePoiCode=obj.getInt("code");
                    if(llTakePicture!=null&&llTakePicture.getVisibility()==View.VISIBLE){
                        llTakePicture.setVisibility(View.GONE);
                    }
                    if(dataAdapter!=null){
                        dataAdapter.setIsShowShareInfo(updatePoiCode);
                    }
                    if(bottomInfoView!=null){
                        bottomInfoView.setClickable(false);
                        bottomInfoView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_round_corner_gray_btn_normal));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any modification flag triggers a refetch. A photo change also sets bFlushPhoto, so the next
     * fill restarts auto-play even when this page is not the current one.
     */
    public void flushData(PoiFlushBean flushEntity) {
        if (flushEntity != null && (flushEntity.isbPoiGeneInfoModify() || flushEntity.isbPoiInfoModify() || flushEntity.isbPoiPhotoModify())) {
            getPoiOnlineInfo();
            if (flushEntity.isbPoiPhotoModify()) {
                bFlushPhoto = true;
            }
        }
    }
    /**
     * Runs on the Timer thread and hands each page index to the handler as message 6. The index
     * wraps over local plus online photos. For example, with 5 photos, pagePosition 7 gives page
     * 2. A total of 0 would divide by zero; fillPoiOnlineInfo starts this task only when there are
     * two or more photos.
     */
    public class AutoPlayTask extends TimerTask {

        @Override
        public void run() {
            if (linePicture != null) {
                mHanler.sendMessage(mHanler.obtainMessage(6, pagePosition % ((poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length) + linePicture.size()), 0));
                pagePosition++;
            }
        }
    }

    public InfoBarItem getInfoBaritem(){
        return infoItem;
    }
    public void addListener(){
        TrafficTypeChangeLogic.getInstance().addListener(trafficTypeChangeListener);
    }
    public void removeListener(){

        TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
    }
    /**
     * isOpen is recorded even when bottomView is null.
     */
    public void showBottomView(boolean isShow){
        isOpen=isShow;
        if(bottomView!=null){
            if(isShow){
                bottomView.setVisibility(View.VISIBLE);
            }else{
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An orgPrice of 0 hides the price and the gift row and marks the item as not a hotel. A
     * non-zero discountPrice shows the gift text. When discountPrice is 0, the gift row keeps
     * whatever visibility it had. Any exception is swallowed, so the views may be left partly
     * updated.
     */
    public void setHotelPrice(float orgPrice, float discountPrice, int unit) {
        try {

            if (hotelBoldPrice == null) {

                hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
            }
            if (orgPrice == 0) {
                isHotel = false;
                giftLL.setVisibility(View.GONE);
                hotelBoldPrice.setVisibility(View.GONE);
                hotelBoldPrice.setText("");
            } else {
                if (discountPrice!=0) {
                    String showPriceWithUnit=UnitConvert.getShowPriceWithUnit(discountPrice,unit,false,true);
                    giftTv.setText(String.format(mContext.getString(R.string.sIncludedBoobuzGift),showPriceWithUnit));
                    giftLL.setVisibility(VISIBLE);
                }
                hotelBoldPrice.setVisibility(View.VISIBLE);
                isHotel = true;
                String priceText=Tools.setPrice(mContext, hotelBoldPrice, orgPrice,unit, true,false,true);
                poiBottomInfoView.setPrice(priceText);
            }
        } catch (Exception e) {

        }
    }
    /**
     * Marks the item as a viator POI and posts it on EventBus before reading the price, so
     * subscribers receive it even when the price is 0. price must be non-null, since m_nPrice is
     * read outside the try.
     */
    public void setViatorPrice(PoiPriceBean price){

        infoItem.isViatorPoi=true;
        infoItem.isShowHoverBtn=true;
        infoItem.hoverType = 2;

        EventBus.getDefault().post(infoItem);
        int viatorPrice=price.m_nPrice;
        try {

            if (hotelBoldPrice == null) {

                hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
            }
            if (viatorPrice == 0) {
                isHotel = false;
                hotelBoldPrice.setVisibility(View.GONE);
                hotelBoldPrice.setText("");
            } else {
                hotelBoldPrice.setVisibility(View.VISIBLE);
                isHotel = true;
                // The displayed price is 0.9 of the given price, and the rest is shown as the
                // gift. For example, 100 shows 90 with a gift of 10.
                String viatorPriceStr=Tools.operFloat(viatorPrice+"", "0.9",3);
                float showPrice=Float.parseFloat(viatorPriceStr);
                String priceStr=Tools.setPrice(mContext, hotelBoldPrice,showPrice, price.m_nUnit,false,false,true);
                poiBottomInfoView.setPrice(priceStr);

                float giftPrice=price.m_nPrice-showPrice;
                String showPriceWithUnit=UnitConvert.getShowPriceWithUnit(giftPrice, price.m_nUnit,false,true);
                giftTv.setText(String.format(mContext.getString(R.string.sBoobuzGift),showPriceWithUnit));
                giftLL.setVisibility(VISIBLE);
            }
        } catch (Exception e) {

        }
    }
}
