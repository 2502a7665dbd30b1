package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.POITYPE;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.chat.utils.PlayVoiceListening;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;
import java.text.DecimalFormat;
import java.util.List;

public class PoiDetailInfoItemView extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    private View picShowPoiNameStarLayout;
    private LinearLayout picShowHotelStarContainer;
    private View read_layout;
    private TextView read_tv;

    private TextView picShowPoiNameTv;
    private TextView baseInfoPoiNameTv;
    private View picOverlayLayout;
    private TextView picScoreTv;
    private View taxiIconLayout;
    private RelativeLayout rlLoudSpeak;
    private ImageView ivLoudSpeak;
    TextView lookDetail;

    private View actionBarView;
    private View llTakePicture;
    private View fl_photo_buttons;
    private ImageView taxiImage;

    private ViewPager poiViewpager;
    private ViewPager.OnPageChangeListener viewPageChangeListener;
    private DetailInfoItemAdapter dataAdapter;
    private PageSelectView pageSelectView;
    private ImageView topBigSponsorImg;

    private boolean isShowLeftBtn;
    private boolean isShowRightBtn;

    private BitmapUtils bitmapUtils;
    Handler mHandler;

    private PlacePatnerView placePartnerView;


    private LRecyclerViewAdapter recyclerViewAdapter;

    private RecommendPoiBottomView recommendPoiBottomView;

    private boolean isShowPoiBottomInfoView=true;

    private MPoint point;

    private InfoBarItem infoItem;
    private POIDetailInfoBean poiDetailInfoBean;

    private DetailViewCallBack detailCallBack;
    private DetailItemClickListener clickListener;

    private PoiBaseInfoView poiBaseInfoView;
    private PoiBaseInfoView.PoiBaseBtnClickCallback poiBaseBtnClickCallback;

    private PoiBottomInfoView poiBottomInfoView;

    /**
     * Binds the views in contentView. infoItem, clickListener, detailCallBack and
     * poiBaseBtnClickCallback must be set first, and poiBottomInfoView must be non-null before the
     * recommended-type branch or a like change runs.
     */
    private void initGeneraTopView(View contentView){


        recommendPoiBottomView=(RecommendPoiBottomView)contentView.findViewById(com.synoria.worldlist.R.id.recommend_poi_bottom_view);
        recommendPoiBottomView.setInfoBarItem(infoItem);
        recommendPoiBottomView.setDetailItemClickListener(clickListener);
        recommendPoiBottomView.setDetailViewCallBack(detailCallBack);
        recommendPoiBottomView.setChangeCallback(new PoiBottomInfoView.ChangeCallback() {
            @Override
            public void onFavoriteChange() {
                // After a favorite change, the favorite state is checked again.
                isExistFavorite();
            }

            @Override
            public void onLikeChange(boolean bLike) {
                // A like change is mirrored in both the base info view and the bottom bar so they
                // stay in agreement.
                poiBaseInfoView.setLikeView(bLike);
                poiBottomInfoView.setLike(bLike);
            }
        });

        // The previous and next arrows follow isShowLeftBtn and isShowRightBtn.
        recommendPoiBottomView.setIsShowPreImg(isShowLeftBtn);
        recommendPoiBottomView.setIsShowNextImg(isShowRightBtn);


        // recommended POIs show the recommend bottom bar instead of the regular one
        if(Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)&&!isHelicopterMode()){
            recommendPoiBottomView.setVisibility(VISIBLE);
            poiBottomInfoView.setVisibility(GONE);
            isShowPoiBottomInfoView=false;
        }


        picOverlayLayout = contentView.findViewById(com.synoria.worldlist.R.id.pic_overlay_layout);

        pageSelectView = (PageSelectView) contentView.findViewById(com.synoria.worldlist.R.id.pageSelectView);
        picScoreTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.score_tv);
        // "##0.0" always keeps one decimal, so the fixed score 5 is shown as "5.0".
        DecimalFormat df = new DecimalFormat("##0.0");
        final double temp=5;
        final String scoreStr =df.format(temp);
        String scoresUnit = mContext.getString(R.string.sScore);
        String srcStr = scoreStr + " " + scoresUnit;
        SpannableString smessageSString = new SpannableString(srcStr);
        // The size span covers only the unit: for "5.0 Score" it starts at index 4, the length of
        // "5.0 ", so the number keeps the view's text size and the unit is drawn at 12 dip.
        smessageSString.setSpan(new AbsoluteSizeSpan(12, true), (scoreStr + " ").length(), srcStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        picScoreTv.setText(smessageSString);
        read_layout = contentView.findViewById(com.synoria.worldlist.R.id.read_layout);
        read_tv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.read_tv);

        picShowPoiNameStarLayout = contentView.findViewById(com.synoria.worldlist.R.id.poi_name_star_layout);
        picShowPoiNameTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.poi_name_tv);

        picShowHotelStarContainer = (LinearLayout) contentView.findViewById(com.synoria.worldlist.R.id.pic_hotel_star_container);

        taxiIconLayout = contentView.findViewById(com.synoria.worldlist.R.id.taxi_icon_layout);

        baseInfoPoiNameTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.base_info_poi_name_tv);
        poiBaseInfoView = (PoiBaseInfoView) contentView.findViewById(com.synoria.worldlist.R.id.poi_base_info_view);
        poiBaseInfoView.setInfoBarItem(infoItem);
        poiBaseInfoView.setSearchOrModifyView();
        poiBaseInfoView.setPoiBaseBtnClickCallback(poiBaseBtnClickCallback);

        actionBarView = contentView.findViewById(com.synoria.worldlist.R.id.actionbarLayout);
        llTakePicture = contentView.findViewById(com.synoria.worldlist.R.id.ll_take_pitcure);
        poiViewpager = (ViewPager) contentView.findViewById(com.synoria.worldlist.R.id.poi_pager);
        poiViewpager.setOnPageChangeListener(viewPageChangeListener);

        taxiImage = (ImageView) contentView.findViewById(com.synoria.worldlist.R.id.taxi_icon_btn);
        taxiImage.setOnClickListener(this);

        topBigSponsorImg = (ImageView) contentView.findViewById(com.synoria.worldlist.R.id.topBigSponsorImg);
        fl_photo_buttons = contentView.findViewById(com.synoria.worldlist.R.id.fl_photo_buttons);

        contentView.findViewById(com.synoria.worldlist.R.id.take_photo_btn).setOnClickListener(this);
        llTakePicture.setOnClickListener(this);


        this.lookDetail = ((TextView) ((View) contentView).findViewById(com.synoria.worldlist.R.id.tv_look_detail));
        this.rlLoudSpeak = ((RelativeLayout) ((View) contentView).findViewById(com.synoria.worldlist.R.id.rl_loudspeaker));
        this.ivLoudSpeak = ((ImageView) ((View) contentView).findViewById(com.synoria.worldlist.R.id.iv_loudspeaker));
        // These views may be absent from the layout, so listeners are attached only when they are
        // found.
        if (this.lookDetail != null) {
            this.lookDetail.setOnClickListener(this);
        }
        if (this.rlLoudSpeak != null) {
            this.rlLoudSpeak.setOnClickListener(this);
        }


        // The distance is shown only outside a trip (trip id at most 0) and only after a position
        // fix. It is measured from the car position to the POI, with both coordinates narrowed to
        // float.
        if (this.infoItem.m_lTripId <= 0 && SynoriaApplication.isPositionSuccess) {
            poiBaseInfoView.setDistanceLayoutVisibility(VISIBLE);
            MPoint currentLocation = CTopWnd.GetCarPosition();
            String distanceString = SearchLogic.getInstance().getDis(((float) this.infoItem.m_fx), ((float) this.infoItem.m_fy), currentLocation.x, currentLocation.y);
            String distString = String.format(mContext.getString(R.string.sDistanceToYou), distanceString);
            // Map-clicked POIs show only the computed distance. Others show the stored poiDistance
            // with the computed text in parentheses after it.
            if (this.infoItem.isClickMapPOI){
                poiBaseInfoView.setDistanceValueTv(distString);
            }else {
                // A missing poiDistance, or the literal text "null", hides the distance layout.
                if (this.infoItem.poiDistance==null || this.infoItem.poiDistance.equals("null")){
                    poiBaseInfoView.setDistanceLayoutVisibility(GONE);
                }
                poiBaseInfoView.setDistanceValueTv(this.infoItem.poiDistance + " (" + distString + ")");
            }
        }


        // Types that show a top icon use that icon in place of the take-picture entry.
        if (Constant.isPoiPageShowTopIconType(infoItem)) {
            String paramIcon = Tools.getPoiTypeWithSubImgId2(infoItem.m_poiSponsorType, infoItem.m_iconName, "");
            if (POITYPE.isSubwayTrainType(infoItem.m_OrigPoitype)) {
                String typeIcon = CTopWnd.ConvertTrainSubwayIcons(infoItem.m_OrigPoitype, infoItem.nAdminId, (int) infoItem.provinceId);
                String iconName = Tools.convertPicName(typeIcon);
                // When the converter returns the raw type number unchanged, the "_w" variant of
                // the converted name is used instead.
                if (typeIcon.equals("" + infoItem.m_OrigPoitype)) {
                    paramIcon = iconName + "_w";
                } else {
                    paramIcon = iconName;
                }
            }
            PoiLogic.getInstance().displayPoiBrandPic(mContext, paramIcon, bitmapUtils, topBigSponsorImg, true);
            topBigSponsorImg.setVisibility(View.VISIBLE);
            llTakePicture.setVisibility(View.GONE);
        }
    }

    //Voice
    private AnimationDrawable voiceAnimation;

    public void startPlayInfoVoice() {
        // Nothing is played or animated when the summary is empty. The listener is registered
        // before TTS starts so that the end of playback reaches this view.
        if (!TextUtils.isEmpty(this.poiDetailInfoBean.m_strSummary)) {
            PlayVoiceListening.addPlayVoiceListener(listener);
            PoiUtils.startInformationTTS(this.infoItem.m_nPoiId, this.poiDetailInfoBean.m_strSummary);
            // The animation starts on a later pass of the calling thread's looper, so this must be
            // called from a thread that has a Looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    startVoiceAnim();
                }
            });
        }
    }

    private PlayVoiceListening.PlayFinishedListener listener = new PlayVoiceListening.PlayFinishedListener() {
        @Override
        public void notificationClosed() {
            // The end of playback is passed to mHandler as message 22; no view is changed here.
            mHandler.sendEmptyMessage(22);
        }
    };

    public void startVoiceAnim() {
        // Both drawables are cast to AnimationDrawable, so each resource must be an animation
        // list.
        if (DateUtils.isDayNight()) {
            ivLoudSpeak.setImageResource(R.drawable.information_voice_anim);
            voiceAnimation = (AnimationDrawable) ivLoudSpeak.getDrawable();
            voiceAnimation.start();
        } else {
            ivLoudSpeak.setImageResource(R.drawable.information_voice_anim_night);
            voiceAnimation = (AnimationDrawable) ivLoudSpeak.getDrawable();
            voiceAnimation.start();
        }
    }

    public void stopVoiceAnim() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        // Every TypedArray obtained here must be recycled. The stop icon is the same whichever
        // theme is active.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        ivLoudSpeak.setImageResource(R.drawable.icon_voice_play_night);
        typedArray.recycle();
    }

    /**
     * The listener is removed first, so stopping TTS afterwards does not send the playback-end
     * message.
     */
    public void stopPlayInfoVoice() {
        PlayVoiceListening.removePlayVoiceListener(listener);
        stopVoiceAnim();
        PoiUtils.stopInformationTTS();
    }

    /**
     * Type 902 gets row 19 and never row 21. Other types get row 21 when online info is being
     * loaded, or when the type is not photo-text and the POI id is nonzero.
     */
    private void fillRecommendPOIData() {
        if(902 == infoItem.m_OrigPoitype)
        {
            RecommendPOIBean bean = new RecommendPOIBean();
            bean.viewType = 19;
            dataAdapter.getDataList().add(bean);
        }
        if (infoItem.isLoadOnLineInfo && 902!=infoItem.m_OrigPoitype){
            RecommendPOIBean bean = new RecommendPOIBean();
            bean.viewType = 21;
            dataAdapter.getDataList().add(bean);
        }else if (!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)&&infoItem.m_nPoiId!=0&&902!=infoItem.m_OrigPoitype){
            RecommendPOIBean bean = new RecommendPOIBean();
            bean.viewType = 21;
            dataAdapter.getDataList().add(bean);
        }

        recyclerViewAdapter.notifyDataSetChanged();

        // The remaining rows are added 200 ms later, after this first notify has been issued.
        mHandler.postDelayed(loadBootomDataRunnable, (int)(200));
    }

    private Runnable loadBootomDataRunnable=new Runnable() {
        @Override
        public void run() {
            fillPartnerNearby();
        }
    };

    /**
     * Appends the trailing rows after those added by fillRecommendPOIData, in the order 22, 20, 5,
     * 26, 27, 28, 29, so row order follows call order. It always returns true, including when the
     * adapter or its list is null and nothing is added.
     */
    private boolean fillPartnerNearby() {

        if(dataAdapter==null||dataAdapter.getDataList()==null){
            return true;
        }

        // The two branches differ in three ways. Online, row 5 needs a nonzero POI id and the
        // nearby rows come from fillOnlinePlaceNearby. Offline, row 5 needs isLoadOnLineInfo to be
        // false, and nearby rows come from PlacePatnerView.
        if(poiDetailInfoBean.isOnLineInfo) {

            if (!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)&&902!=infoItem.m_OrigPoitype&&!Constant.isStreetOrRoad(infoItem.m_OrigPoitype)) {
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 22;
                dataAdapter.getDataList().add(bean);
            }
            if (infoItem.m_lTripId != 0) {
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 20;
                dataAdapter.getDataList().add(bean);
            }
            if (infoItem.m_nPoiId != 0) {
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 5;
                dataAdapter.getDataList().add(bean);
            }
            //增加赞助图标
            if(Constant.isSponsorType(infoItem.m_poiSponsorType)){
                // A sponsor row is added only for a positive brand type. It copies the sponsor
                // type, POI type, icon name and brand type the row needs.
                if(infoItem.m_brandtype>0){
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.setM_poiSponsorType(infoItem.m_poiSponsorType);
                    bean.setM_OrigPoitype(infoItem.m_OrigPoitype);
                    bean.setM_sStaticName(infoItem.m_iconName);
                    bean.setM_brandtype(infoItem.m_brandtype);
                    bean.viewType = 26;

                    dataAdapter.getDataList().add(bean);
                }
            }

            //最后几个item
            RecommendPOIBean bean = new RecommendPOIBean();
            bean.viewType = 27;
            dataAdapter.getDataList().add(bean);

            RecommendPOIBean bean2 = new RecommendPOIBean();
            bean2.viewType = 28;
            dataAdapter.getDataList().add(bean2);
            //非旅游图界面显示搜索更多内容
            if(infoItem.m_lTripId==0){
                RecommendPOIBean bean3 = new RecommendPOIBean();
                bean3.viewType = 29;
                dataAdapter.getDataList().add(bean3);
            }

            fillOnlinePlaceNearby();

        }else {

            if (!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)&&902!=infoItem.m_OrigPoitype&&!Constant.isStreetOrRoad(infoItem.m_OrigPoitype)) {
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 22;
                dataAdapter.getDataList().add(bean);
            }
            if (infoItem.m_lTripId != 0) {
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 20;
                dataAdapter.getDataList().add(bean);
            }
            if (!infoItem.isLoadOnLineInfo) {
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 5;
                dataAdapter.getDataList().add(bean);
            }
            //增加赞助图标
            if(Constant.isSponsorType(infoItem.m_poiSponsorType)){
                if(infoItem.m_brandtype>0){
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.setM_poiSponsorType(infoItem.m_poiSponsorType);
                    bean.setM_OrigPoitype(infoItem.m_OrigPoitype);
                    bean.setM_sStaticName(infoItem.m_iconName);
                    bean.setM_brandtype(infoItem.m_brandtype);
                    bean.viewType = 26;

                    dataAdapter.getDataList().add(bean);
                }
            }

            //最后几个item
            RecommendPOIBean bean = new RecommendPOIBean();
            bean.viewType = 27;
            dataAdapter.getDataList().add(bean);

            RecommendPOIBean bean2 = new RecommendPOIBean();
            bean2.viewType = 28;
            dataAdapter.getDataList().add(bean2);
            //非旅游图界面显示搜索更多内容
            if(infoItem.m_lTripId==0){
                RecommendPOIBean bean3 = new RecommendPOIBean();
                bean3.viewType = 29;
                dataAdapter.getDataList().add(bean3);
            }

            recyclerViewAdapter.notifyDataSetChanged();
            try {
                placePartnerView = new PlacePatnerView(mContext, infoItem,
                        new LoadDataCallBack<List<RecommendPOIBean[]>>() {

                            @Override
                            public void loadDataSuccess(List<RecommendPOIBean[]> recommendLists) {
                                if (recommendLists != null) {

                                    // Only a result of exactly two arrays is used. The first holds
                                    // nearby rows (view type 1) and the second holds comparison
                                    // rows (view type 2), and both are appended after the fixed
                                    // rows.
                                    if (recommendLists.size() == 2) {
                                        List<RecommendPOIBean> NbrList = PoiUtils.recommendPOIArrsToListByViewType(recommendLists.get(0), 1);
                                        List<RecommendPOIBean> comparisonList = PoiUtils.recommendPOIArrsToListByViewType(recommendLists.get(1), 2);
                                        if (comparisonList != null) {
                                            NbrList.addAll(comparisonList);
                                        }
                                        // The result arrives after the fixed rows were shown, so
                                        // the adapter and its list are checked again before
                                        // appending.
                                        if (PoiDetailInfoItemView.this.dataAdapter != null && PoiDetailInfoItemView.this.dataAdapter.getDataList() != null) {
                                            PoiDetailInfoItemView.this.dataAdapter.getDataList().addAll(NbrList);
                                            PoiDetailInfoItemView.this.recyclerViewAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        });
            }
            catch(Exception e) {}
        }

        return true;
    }


}
