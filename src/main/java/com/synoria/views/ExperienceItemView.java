/*
 * Shows one shared moment as a page: a photo pager header above a RecyclerView that later gains a
 * comments entry and nearby partner and place entries. The moment is looked up by the item's
 * experienceId in SynoriaApplication.momentBeanList or fetched with getMomentsByUserlist. The HTTP
 * callbacks, the picture Timer and the TTS end listener never change views themselves; they post
 * codes to mHandler, which switches between the progress, content, load-failed and deleted layouts
 * and drives playback. fillView renders a moment once, and later server results only go through
 * updateView. The owner drives the rest through lazyData, setTopInfoAlpha, showBottomView,
 * setDisplayingStatus, addListener and recycleView, which releases timers, callbacks and
 * listeners.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.RecommendationBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.chat.utils.PlayVoiceListening;
import com.synoria.chat.views.ImgRecordViews;
import com.synoria.chat.views.RecordButton;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.db.NotificationOperDb;
import com.synoria.db.SendReviewOperDb;
import com.synoria.map.BrowserActivity;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.ExperienceDetailAdapter;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.MomentId;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.MomentUtils;
import com.synoria.map.logics.RecListener;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.map.logics.TrafficTypeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.PoiDetailViews.ExperienceTopView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for most of its own child views; onClick dispatches on the clicked
 * view's id.
 */
public class ExperienceItemView extends LinearLayout implements View.OnClickListener {
    /**
     * 封面内的详细信息
     */
    private View view;
    /**
     * 信息条目对象
     */
    private InfoBarItem mInfoItem;
    /**
     * 语音按钮
     */
    private ImageView img_hear;
    /**
     * 查看详情
     */
    private TextView tv_look_detail;
    /**
     * Found inside photoView by initPhotoView; a click on it is forwarded to clickListener with
     * its id.
     */
    View check_map_layout;

    /**
     * 语音录入
     */
    private ImgRecordViews imageReader;
    /**
     * 上下文配置
     */
    private Context mContext;
    /**
     * view 的配置
     */
    private LayoutInflater mInflater;
    /**
     * 时间显示控件
     */
    private TextView timeText;
    /**
     * detailNameTv and boldPoiTitle get the same title text from fillTopView. setTopInfoAlpha and
     * the scroll listener show one and hide the other: boldPoiTitle for the transparent header,
     * detailNameTv for the opaque one.
     */
    private TextView detailNameTv;
    private TextView boldPoiTitle;
    /**
     * POi top view
     */
    private View topInfoView;
    /**
     * POi Topview top view
     */
    private View topFl;
    /**
     *POi Top innerScrollView
     */
    private InnerScrollView innerScrollView;
    /**
     * Previous and next buttons, shown only when isShowLeftBtn or isShowRightBtn is set, and
     * hidden whenever the header turns transparent.
     */
    private ImageView rightBtn;
    private ImageView leftBtn;

    /**
     * The icon is chosen by showDetailIconImage from the transport type. Its container starts GONE
     * and is shown by setDetailIconIsShow or when the header turns opaque.
     */
    private ImageView detailIconBtn;
    private View detail_iconbutton_social_container;

    /**
     * The divider's background alpha follows the header: 0 and GONE when transparent, 255 and
     * VISIBLE when opaque.
     */
    private View topDivider;
    private LinearLayout scrollLayout;

    /**
     * 是否显示左按钮
     */
    private boolean isShowLeftBtn;
    /**
     * 是否显示右按钮
     */
    private boolean isShowRightBtn;
    /**
     * 当前点的坐标
     */
    private MPoint point;
    /**
     * 当此条目的位置
     */
    private int position;

    /**
     * poi 分类
     */
    int poiType;
    /**
     * detailCallBack receives the id and mInfoItem for back and icon clicks, while clickListener
     * receives only the id for navigation and title clicks. Both are also handed to child views in
     * initView and initPhotoView.
     */
    private DetailViewCallBack detailCallBack;
    private PoiDetailInfoItemView.DetailItemClickListener clickListener;
    /**
     * Created lazily by startAutoPlayThread, then cancelled and nulled by stopAutoPlayThread and
     * recycleView, because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer playTimer;
    /**
     * 是否播放图片
     */
    private boolean isPlaying;
    /**
     * 设置vp的adapter 和相关监听
     */
    private PoiViewPagerAdapter adapter;
    /**
     * 图片自动轮播任务
     */
    private PlayTask playTask;
    /***
     * 最大展示高度
     */
    private int showMaxHeight;
    /**
     * Filled only when mHandler handles GET_SCREEN_HEIGHT.
     */
    private int screenHeight;
    /**
     * 当前位置
     */
    private int currPos;

    /**
     * content  view
     */
    private View contentView;
    /**
     * progress view
     */
    private View progressView;
    /**
     * load fail view
     */
    private View loadFailedView;
    /**
     * delete view show
     */
    private View deleteView;
    /**
     * 是否已被删除
     */
    private boolean isExperienceDelete;
    /**
     * 是否是点击通知进来
     */
    private boolean isFromNotification;
    /**
     * 缓存中是否存在
     */
    private boolean isCacheExisted;
    /**
     * 是否加载失败
     */
    private boolean isLoadFailed;
    /**
     * 感知第一次回调
     */
    private boolean firstHasFocus;
    /**
     * 改变滑动状态
     */
    private boolean isSlide=true;
    /**
     * Registered by addListener and removed by removeListener. Only addSendReview acts: it folds
     * an online voice comment on this moment into the cached average rank and count.
     */
    RecListener recListener=new RecListener() {

        @Override
        public void flushRecList(long commentTime,boolean isFromPoi) {

        }

        @Override
        public void addSendReview(SendReviewBean sendReviewBean) {
            if(sendReviewBean.isOnline){
                if(sendReviewBean == null || momentBean == null){
                    return;
                }
                RecommendationBean recommendationBean = SendReviewUtils.sendReviewBean2RecBean(sendReviewBean);
                // Only a converted bean for this moment id whose sendStatus is 0 is counted.
                if(sendReviewBean.getPoiId() == momentBean.getMomentId() && recommendationBean.sendStatus == 0){
                    int count = momentBean.getCommentNum() + 1;
                    // Running average: with rank 4.0 over 3 comments and a new rank of 5, count is
                    // 4 and the new rank is (4.0 × 3 + 5) / 4 = 4.25.
                    float rank = (momentBean.getRank() * momentBean.getCommentNum() + sendReviewBean.getRank()) / count;
                    momentBean.setRank(rank);
                    momentBean.setCommentNum(count);
                    // The new rank and count are written to both the in-memory cache and the
                    // database.
                    MomentUtils.updateMomentCacheAndDb(momentBean);
                }
            }
        }
    };

    /**
     * The time label and the recorder are shown exactly when the photo header's action bar is
     * hidden, and hidden when it is shown. photoView must already have been built by
     * initPhotoView.
     */
    public void setActionbarLayoutIsVisible(boolean isVisible) {
        photoView.setActionbarLayoutIsVisible(isVisible);
        if (isVisible) {
            timeText.setVisibility(View.GONE);
        } else {
            timeText.setVisibility(View.VISIBLE);
        }
        if (isVisible) {
            imageReader.setVisibility(View.GONE);
        } else {
            imageReader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These three constructors only call the superclass. They set no fields and inflate nothing,
     * so only the full constructor below yields a usable item.
     */
    public ExperienceItemView(Context context) {
        super(context);
    }

    public ExperienceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExperienceItemView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters here. The cached bean is looked up before initView so the bottom panel and
     * photo header receive it, and initView builds every view that fillView and the handler cases
     * touch.
     */
    public ExperienceItemView(Context context, InfoBarItem infoItem,
                              boolean isShowLeft, boolean isShowRight, int currPos, boolean isrepeatTop, DetailViewCallBack detailCallBack,
                              PoiDetailInfoItemView.DetailItemClickListener clickListener, int transToolType, int position) {
        super(context);
        this.mContext = context;
        this.mInfoItem = infoItem;
        this.mInflater = LayoutInflater.from(mContext);
        this.clickListener = clickListener;
        this.detailCallBack = detailCallBack;
        this.isShowLeftBtn = isShowLeft;
        this.isShowRightBtn = isShowRight;
        this.position = position;
        this.currPos = currPos;
        this.point = CTopWnd.GetPosition();

        long experienceId = mInfoItem.experienceId;
        int momentType = mInfoItem.momentType;
        this.poiType = mInfoItem.m_OrigPoitype;
        // Linear scan of the shared cache: the first bean whose moment id equals experienceId
        // wins. momentBean stays null when none matches or when the list is null.
        if (SynoriaApplication.momentBeanList != null) {
            for (int i = 0; i < SynoriaApplication.momentBeanList.size(); i++) {
                if (experienceId == SynoriaApplication.momentBeanList.get(i).getMomentId()) {
                    momentBean = SynoriaApplication.momentBeanList.get(i);
                    break;
                }
            }
        }
        this.transToolType = transToolType;
        // Configured against the photo path before initView; the returned instance replaces the
        // field.
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        initView();


        // A cached bean is rendered at once and then refreshed from the server. A later
        // GET_EXPERIENCE_SUCCESS takes the updateView path, because isFillView is already true by
        // then.
        if (momentBean != null) {//缓存中存在
            isCacheExisted = true;
            linePictures=momentBean.getAttachments();
            fillView();

            getMoments();
        } else {
            // Without a cached bean, isFromNotification is set in both branches, which makes the
            // later fillView start lazyData(0) on the current page. Offline, the failure message
            // is queued rather than handled here, so the failure layout appears on the next
            // handler pass.
            if (Tools.isNetworkConnected()) {
                isFromNotification = true;
                progressView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                getMoments();
            } else {
                isFromNotification = true;
                mHandler.sendEmptyMessage(LOAD_EXPERIENCE_FAILED);
            }
        }
        //currPos 为 -1 时关闭正在显示的dialog
        if (currPos == -1) {
            if (DialogShowLogic.isDialogShowing()) {
                DialogShowLogic.dimissDialog();
            }
        }
        //当前view显示 角标置空
        if (currPos == position) {
            // Marks this moment's notification as read only for the page being shown, for example
            // when currPos and position are both 2; other pages keep theirs.
            cancelNoticAndToReaded();
        }
    }

    public InfoBarItem getInfoBaritem() {
        return mInfoItem;
    }

    /**
     * Returns true when there is no item at all, and false when either coordinate is exactly 0.
     * For example, m_fx 0 with m_fy 5 gives false.
     */
    public boolean isHavePosition() {
        if (mInfoItem == null) {
            return true;
        }
        if (mInfoItem.m_fx == 0 || mInfoItem.m_fy == 0) {
            return false;
        } else {
            return true;
        }
    }

    public void cancelNoticAndToReaded() {
        // Both database updates run on a new background thread, keyed by experienceId, and the
        // view does not wait for them.
        new Thread(new Runnable() {

            @Override
            public void run() {
                NotificationOperDb.getInstance().unreadToReadedByMsgId(mInfoItem.experienceId);
                NotificationOperDb.getInstance().cancelNotificationByMsgId(mInfoItem.experienceId);
            }
        }).start();
    }

    /**
     * 获取Moment的所有信息
     */
    public void getMoments() {
        // The request carries a one-element list holding this item's id and type.
        List<MomentId> momentIdList = new LinkedList<MomentId>();
        MomentId momentId = new MomentId();
        momentId.momentId = mInfoItem.experienceId;
        momentId.momentType = mInfoItem.momentType;
        momentIdList.add(momentId);
        HttpServicesImp.getInstance().getMomentsByUserlist(momentIdList, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String json, boolean isComplete) {

                // An incomplete response or an empty body counts as a load failure. Otherwise the
                // JSON is passed through RevertJSONPhotoSequence before it is parsed.
                if (isComplete) {
                    if (TextUtils.isEmpty(json)) {
                        mHandler.sendEmptyMessage(LOAD_EXPERIENCE_FAILED);
                        return;
                    }
                    json = CTopWnd.RevertJSONPhotoSequence(json);
                    getMomentSuccess(json);
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = LOAD_EXPERIENCE_FAILED;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Every failure path ends in LOAD_EXPERIENCE_FAILED on mHandler, so the UI changes
                // happen on the handler's thread.
                Message message = mHandler.obtainMessage();
                message.what = LOAD_EXPERIENCE_FAILED;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Parses the momentObjs array into MomentBean objects with Gson and reports the outcome to
     * mHandler: a non-empty array means success, an empty one means the moment was deleted.
     */
    public void getMomentSuccess(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optJSONArray returns null when the key is missing. The exception from length() then
            // falls into the catch below and is reported as a load failure, like malformed JSON.
            JSONArray array = jsonObject.optJSONArray("momentObjs");
            if (array.length() != 0) {
                Gson gson = new Gson();
                List<MomentBean> list = gson.fromJson(array.toString(), new TypeToken<List<MomentBean>>() {
                }.getType());
                Message msg = mHandler.obtainMessage();
                msg.obj = list;
                msg.what = GET_EXPERIENCE_SUCCESS;
                mHandler.sendMessage(msg);
            } else {
                Message message = mHandler.obtainMessage();
                message.what = EXPERIENCE_DELETEED;
                mHandler.sendMessage(message);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Message msg = mHandler.obtainMessage();
            msg.what = LOAD_EXPERIENCE_FAILED;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Guards lazyLoadRunn so the comments entry and the nearby data are added at most once per
     * view.
     */
    boolean isLazyData = false;//是否请求过 评论和附近景点的数据

    /**
     * With a bean available, schedules lazyLoadRunn after time milliseconds. Without one it
     * requests the moment again instead, and the lazy load then only comes through fillView, when
     * isFromNotification is set and the tag matches position.
     */
    public void lazyData(long time) {
        if (momentBean != null) {//缓存中存在momentBean
            mHandler.postDelayed(lazyLoadRunn, time);
        } else {
            getMoments();
        }
    }

    /**
     * Runs on mHandler's thread. recycleView removes it, so it cannot run after the adapters are
     * released.
     */
    private Runnable lazyLoadRunn = new Runnable() {
        @Override
        public void run() {
            if (!isLazyData) {
                isLazyData = true;
                fillReview();
                fillPartnerNearbyView();
            }
        }
    };
    /**
     * Message codes handled by mHandler. Each value is distinct, so one switch can route picture,
     * voice and load events.
     */
    private final int START_PLAY = 13;
    private final int STOP_PLAY = 10;
    private final int PIC_CHANGE = 3;
    private final int GET_SCREEN_HEIGHT = 6;
    private final int GET_EXPERIENCE_SUCCESS = 7;
    private final int LOAD_EXPERIENCE_FAILED = 8;
    private final int EXPERIENCE_DELETEED = 9;
    private static final int TTS_COMPLETE = 2;
    private final int START_ANIM = 5;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds this view. Background callbacks reach the views only through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // START_PLAY and START_ANIM both start voice playback; TTS_COMPLETE and STOP_PLAY
                // both stop it.
                case START_PLAY:
                    startPlayInfoVoice();
                    break;
                case TTS_COMPLETE:
                    stopPlayInfoVoice();
                    break;
                case STOP_PLAY:
                    stopPlayInfoVoice();
                    break;
                case PIC_CHANGE:
                    // arg1 carries the picture index computed by PlayTask.
                    viewPager.setCurrentItem(msg.arg1);
                    break;
                case START_ANIM:
                    startPlayInfoVoice();
                    break;
                case GET_SCREEN_HEIGHT:
                    screenHeight = Tools.getScreenHeight(mContext);
                    break;
                case GET_EXPERIENCE_SUCCESS:
                    // Success clears the failure flag and shows the content layout before the
                    // first moment of the list is applied.
                    isLoadFailed = false;
                    progressView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    List<MomentBean> list = (List<MomentBean>) msg.obj;
                    if (list != null && list.size() > 0) {
                        // This local bean shadows the field until it is assigned to
                        // ExperienceItemView.this.momentBean. The item's name and user id are then
                        // taken from the server copy.
                        MomentBean momentBean = list.get(0);
                        ExperienceItemView.this.momentBean = momentBean;
                        mInfoItem.m_strSimpleName = momentBean.getContent();
                        mInfoItem.m_lBoobuzUserId = momentBean.getUserId();
                        // The first data for this view builds everything with fillView. Data
                        // arriving after a fill only saves the bean and refreshes the bottom panel
                        // and the like and read counts.
                        if (isFillView) {//已初始化
                            MomentUtils.updateMomentCacheAndDb(momentBean);
                            updateView(momentBean);
                        } else {
                            fillView();
                        }
                    }
                    break;
                case LOAD_EXPERIENCE_FAILED:
                    // A failure is shown only when nothing was cached, so a failed refresh over
                    // cached content leaves the page as it is.
                    if (!isCacheExisted) {
                        isLoadFailed = true;
                        progressView.setVisibility(View.GONE);
                        contentView.setVisibility(View.GONE);
                        loadFailedView.setVisibility(View.VISIBLE);
                        if (DateUtils.isDayNight()) {
                            poiImg.setImageResource(R.drawable.icon_snapshot);
                        } else {
                            poiImg.setImageResource(R.drawable.icon_snapshot_night);
                        }
                        showBottomView(false);
                        // Tapping the failure layout retries: the progress view shows again and
                        // getMoments repeats the request.
                        loadFailedView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                progressView.setVisibility(View.VISIBLE);
                                loadFailedView.setVisibility(View.GONE);
                                getMoments();
                            }
                        });
                    }
                    break;
                case EXPERIENCE_DELETEED:
                    // Unlike the failure case, the deleted layout is shown even when a cached copy
                    // was already displayed.
                    isExperienceDelete = true;
                    progressView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                    if (DateUtils.isDayNight()) {
                        poiImg.setImageResource(R.drawable.icon_snapshot);
                    } else {
                        poiImg.setImageResource(R.drawable.icon_snapshot_night);
                    }
                    showBottomView(false);
                    break;
            }
        }
    };
    /**
     * Keeps the transport icon in step with TrafficTypeChangeLogic. showDetailIconImage recycles
     * the TypedArray fetched here.
     */
    TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {

        @Override
        public void tranficTypeChanged(int tranType) {
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            showDetailIconImage(tranType, typedArray);
        }
    };

    /**
     * The last state passed to showBottomView. onWindowFocusChanged reads it to set the report
     * margin the first time.
     */
    private boolean isOpen = false;

    /**
     * Builds the whole view tree. It must run before fillView, because fillView writes to timeText
     * and photoView, which initPhotoView creates at the end of this method.
     */
    private void initView() {
        view = mInflater.inflate(com.synoria.worldlist.R.layout.item_experience, null);
        addView(view);
        poiBottomInfoView = (PoiBottomInfoView) view.findViewById(com.synoria.worldlist.R.id.poi_bottom_info_view);
        poiBottomInfoView.setIsPoi(false);
        // Sets the bottom panel up for a moment rather than a POI, using 903, the same value
        // sendRecommendation compares poiType with.
        poiBottomInfoView.setIsMoment(true);
        poiBottomInfoView.setIsMomentOrBoobbuz(903);
        poiBottomInfoView.setMomentbean(momentBean);
        poiBottomInfoView.setInfoBarItem(mInfoItem);
        // The read count shown is the item's m_nReadNum plus one.
        poiBottomInfoView.setMomentViewNum(mInfoItem.m_nReadNum + 1);
        /**
         *POI统一音频录入实现
         */
        imageReader = (ImgRecordViews) findViewById(com.synoria.worldlist.R.id.recordbutton);
        poiBottomInfoView.setDetailItemClickListener(clickListener);
        poiBottomInfoView.setDetailViewCallBack(detailCallBack);
        progressView = findViewById(com.synoria.worldlist.R.id.progress_view);
        scrollLayout = (LinearLayout) findViewById(com.synoria.worldlist.R.id.scroll_linearlayout);

        recyclerView = (RecyclerView) view
                .findViewById(com.synoria.worldlist.R.id.experience_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The detail adapter is wrapped in LRecyclerViewAdapter so that fillPhotoView can add
        // photoView as a header above its rows.
        dataAdapter = new ExperienceDetailAdapter(mContext, mInfoItem);
        dataAdapter.setReviewsViewCallback(reviewsViewCallback);
        recyclerViewAdapter = new LRecyclerViewAdapter(dataAdapter, mContext);
        recyclerView.setAdapter(recyclerViewAdapter);
        poiBottomInfoView.setIsShowPreImg(isShowLeftBtn);
        poiBottomInfoView.setIsShowNextImg(isShowRightBtn);
        detailNameTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.detail_TextView);
        boldPoiTitle = (TextView) view.findViewById(com.synoria.worldlist.R.id.poi_title);
        innerScrollView = (InnerScrollView) view
                .findViewById(com.synoria.worldlist.R.id.poi_scroll);
        detailIconBtn = (ImageView) view
                .findViewById(com.synoria.worldlist.R.id.detail_iconbutton_social);
        detail_iconbutton_social_container = view.findViewById(com.synoria.worldlist.R.id.detail_iconbutton_social_container);
        // The transport icon container starts hidden; setDetailIconIsShow or an opaque header
        // shows it.
        detail_iconbutton_social_container.setVisibility(View.GONE);
        leftBtn = (ImageView) view
                .findViewById(com.synoria.worldlist.R.id.detail_slide_left_button);
        rightBtn = (ImageView) view
                .findViewById(com.synoria.worldlist.R.id.detail_slide_right_button);
        leftBtn.setVisibility(isShowLeftBtn ? View.VISIBLE
                : View.GONE);
        rightBtn.setVisibility(isShowRightBtn ? View.VISIBLE
                : View.GONE);
        poiBackBtn = (ImageView) view.findViewById(com.synoria.worldlist.R.id.poi_back_btn);
        poiBackBtn.setOnClickListener(this);
        topDivider = view.findViewById(com.synoria.worldlist.R.id.top_divider);

        hideImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.hide_img);
        hideImg.setVisibility(View.VISIBLE);
        poiImg = (RoundedImageView) view.findViewById(com.synoria.worldlist.R.id.poi_img);
        topInfoView = view.findViewById(com.synoria.worldlist.R.id.poi_top_view);
        poiImgBg = view.findViewById(com.synoria.worldlist.R.id.poi_img_bg);
        poiImgBg.setVisibility(View.VISIBLE);
        topFl = view.findViewById(com.synoria.worldlist.R.id.top_fl);
        // Scroll changes drive the header's switch between transparent and opaque styles in
        // innerScrollListener.
        innerScrollView
                .setScrollViewListener(innerScrollListener);
        view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);

        report = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.rl_report);
        report.setVisibility(View.VISIBLE);
        report.setOnClickListener(this);
        detailIconBtn.setOnClickListener(this);
        topFl.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        detailNameTv.setOnClickListener(this);
        boldPoiTitle.setOnClickListener(this);
        // Sets the first transport icon from transToolType, which the constructor stored before
        // calling initView.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        showDetailIconImage(transToolType, typedArray);

        deleteView = view.findViewById(com.synoria.worldlist.R.id.experience_delete_layout);
        contentView = view.findViewById(com.synoria.worldlist.R.id.content_view);
        loadFailedView = view.findViewById(com.synoria.worldlist.R.id.load_failed_view);
        snapshotBottomView = view.findViewById(com.synoria.worldlist.R.id.layout_snapshot_bottom);
        if (isOpen) {
            snapshotBottomView.setVisibility(VISIBLE);
        }
        // initPhotoView runs last because it assigns timeText and the pager that fillView and
        // fillPhotoView use.
        initPhotoView();
        initReaderVoice();
    }


    /**
     * 描述 初始化音频
     */
    private void initReaderVoice() {
        // A finished recording becomes a voice comment. timeInMillis / 1000 is integer division,
        // so 4500 becomes 4.
        imageReader.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long timeInMillis) {
                sendRecommendation(audioPath, timeInMillis / 1000);

            }
        });
    }

    private boolean isShowPoiBottomInfoView = true;

    /**
     * The flag is also read by setTopInfoAlpha, which restores the panel to this choice whenever
     * the header becomes opaque.
     */
    public void setIsShowPoiBottomInfoView(boolean isShowPoiBottomInfoView) {
        this.isShowPoiBottomInfoView = isShowPoiBottomInfoView;
        poiBottomInfoView.setVisibility(isShowPoiBottomInfoView ? VISIBLE : GONE);
    }


    /**
     * Set once by fillView. Later data goes through updateView, and fillView returns early on
     * every further call.
     */
    private boolean isFillView = false;

    /**
     * Renders the bean once: time label and date, adapter and header data, title, thumbnail and
     * photos. It does nothing while momentBean is null.
     */
    public void fillView() {
        if (momentBean == null) {
            return;
        }
        if (isFillView) {
            return;
        }
        isFillView = true;
        // A createTime of 0 leaves both time labels untouched; otherwise the value is divided by
        // 1000 before formatting.
        if (momentBean.getCreateTime() != 0) {
            timeText.setText(Tools.getChatShowTimeStr(mContext, momentBean.getCreateTime() / 1000));
            poiBottomInfoView.setDateTv(Tools.getChatShowTimeStr(mContext, momentBean.getCreateTime()/1000));
        }
        if(dataAdapter != null) {
            dataAdapter.setMomentBean(momentBean);
        }
        if(photoView != null) {
            photoView.getExpSuccess(momentBean);
        }

        fillTopView();
        fillPhotoView();

        // Because of the &&, getTag is only read for items opened without a cached bean. For
        // those, fillView on the shown page starts the comments and nearby load at once.
        if (isFromNotification && position == ((Integer) getTag())) {
            lazyData(0);//加载评论和附近数据
        }
        recyclerViewAdapter.notifyDataSetChanged();

    }

    /**
     * Refreshes only the bottom panel and the like and read counts; the title, photos and time
     * stay as first filled.
     */
    public void updateView(MomentBean momentBean) {
        poiBottomInfoView.setMomentbean(momentBean);
        if(photoView != null) {
            photoView.updateLikeAndReadNum(momentBean);
        }
    }

    private RoundedImageView poiImg;
    /**
     * 返回按钮
     */
    private ImageView poiBackBtn;

    /**
     * 图片切换按钮
     */
    private ImageView preImg, nextImg;


    /**
     * photo view
     */

    private ViewPager viewPager;

    private ExperienceTopView photoView;

    /**
     * 举报按钮布局参数
     */
    private LinearLayout.LayoutParams reportParams;
    private RelativeLayout report;

    /**
     * Creates the photo header from the item and the possibly null cached bean, then takes its
     * time label, pager, arrows, map entry and speaker icon. fillPhotoView later adds the header
     * to the list.
     */
    private void initPhotoView() {
        photoView = new ExperienceTopView(mContext, mInfoItem, momentBean);
        photoView.setDetailCallBack(detailCallBack);
        photoView.setMomentCallback(momentCallback);
        timeText = (TextView) photoView.findViewById(com.synoria.worldlist.R.id.time_tv);
        /**
         * vp
         */
        viewPager = (ViewPager) photoView.findViewById(com.synoria.worldlist.R.id.poi_pager);
        /**
         * next
         */
        nextImg = (ImageView) photoView.findViewById(com.synoria.worldlist.R.id.nextImg);
        /**
         * pre
         */
        preImg = (ImageView) photoView.findViewById(com.synoria.worldlist.R.id.preImg);
        /**
         * pre
         */
        preImg = (ImageView) photoView.findViewById(com.synoria.worldlist.R.id.preImg);
        check_map_layout = photoView
                .findViewById(com.synoria.worldlist.R.id.check_map_layout);
        img_hear = (ImageView) photoView.findViewById(com.synoria.worldlist.R.id.img_hear);
        tv_look_detail = (TextView) photoView
                .findViewById(com.synoria.worldlist.R.id.tv_look_detail);
        tv_look_detail.setOnClickListener(this);
        // 名称为空或为默认标题时隐藏语音喇叭icon
        if (mInfoItem != null) {
            if (TextUtils.isEmpty(mInfoItem.m_strSimpleName)
                    || mInfoItem.m_strSimpleName.equals(mContext
                    .getString(R.string.sExperience))) {
                img_hear.setVisibility(View.GONE);
            } else {
                img_hear.setVisibility(View.VISIBLE);
            }
        }
        // Taps are checked on CommonApplication.zorroHandler and routed back through mHandler. If
        // speech is running for this experienceId it stops; in every other case playback starts
        // for this item.
        img_hear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SynoriaApplication.m_topWnd.JavaIsSpeaking()) {
                            if (SynoriaApplication.informationTTSPlayId == mInfoItem.experienceId) {

                                mHandler.sendEmptyMessage(STOP_PLAY);

                            } else {
                                mHandler.sendEmptyMessage(START_PLAY);

                            }
                        } else {
                            mHandler.sendEmptyMessage(START_PLAY);
                        }
                    }
                });
            }
        });
        check_map_layout.setOnClickListener(this);
        nextImg.setOnClickListener(this);
        preImg.setOnClickListener(this);

    }

    /**
     * Builds a fresh pager adapter from the attachments. With none, the adapter shows the
     * poiphoto_1005 placeholder, and no click handling or map thumbnail is set up.
     */
    private void fillPhotoView() {
        if (momentBean == null) {
            return;
        }
        /**
         * 设置Adapter内容
         */
        adapter = new PoiViewPagerAdapter(
                mContext, null, 0, momentBean.getAttachments());
        adapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
            @Override
            public void play() {
                stopAutoPlayThread();
            }
        });
        if (momentBean.getAttachments() == null
                || momentBean.getAttachments().size() == 0) {
            adapter.setNoPic(true, R.drawable.poiphoto_1005);
        } else {
            setViewPageClickEvent();
            // The first attachment's thumbnail is also sent to the map, but only once
            // setDisplayingStatus(true) has been called.
            sThumbURL = momentBean.getAttachments().get(0).getThumUrl();
            downloadPoiPhotoForMap();
        }
		linePictures=momentBean.getAttachments();
        // numPicture is the modulus used by PlayTask and the arrow clicks; it is 0 when
        // attachments are null or empty.
        numPicture = linePictures == null ? 0 : linePictures.size();
        if (numPicture != 0) {
            adapter.setNoPic(false, 0);
            adapter.notifyDataSetChanged();
        }
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(changeListener);
        viewPager.setOnTouchListener(viewPageTouchListener);
        // The next arrow and auto play need two or more pictures. Auto play starts only for the
        // page currently shown, that is when currPos equals position.
        if (numPicture > 1) {
            nextImg.setVisibility(View.VISIBLE);
            if (currPos == position) {
                // 当前页时自动播放图片
                startAutoPlayThread();
            }
        }
        if(photoView != null) {
            // Adds photoView as the list header. This runs from fillView, which isFillView limits
            // to one call.
            recyclerViewAdapter.addHeaderView(photoView);
        }
    }

    /**
     * Takes the title from mInfoItem.m_strSimpleName, falling back to the moment's content, and
     * puts the same spannable text in three places. NewExpressionUtil.getText builds it with a
     * scale of 0.5f.
     */
    private void fillTopView() {
        if (!TextUtils.isEmpty(mInfoItem.m_strSimpleName)) {
            SpannableString spannableString = NewExpressionUtil.getText(mContext, mInfoItem.m_strSimpleName, 0.5f);
            detailNameTv.setText(spannableString);
            poiBottomInfoView.setTitleNameTv(spannableString);
            boldPoiTitle.setText(spannableString);
        } else {
            SpannableString spannableString = NewExpressionUtil.getText(mContext, momentBean.getContent(), 0.5f);
            detailNameTv.setText(spannableString);
            poiBottomInfoView.setTitleNameTv(spannableString);
            boldPoiTitle.setText(spannableString);
        }

        // No attachments hides the round thumbnail and its background; otherwise the first
        // attachment's thumbnail is loaded into it.
        if (momentBean.getAttachments() == null
                || momentBean.getAttachments().size() == 0) {
            poiImg.setVisibility(View.GONE);
            poiImgBg.setVisibility(View.GONE);
        } else {
            List<PhotoInfo> photoInfos = momentBean.getAttachments();
            if (photoInfos != null && photoInfos.size() > 0) {
                PhotoInfo photoInfo = photoInfos.get(0);
                Tools.setImageViewBitmap(mContext, poiImg, photoInfo.getThumUrl());
            }
        }
    }



    /**
     * 图片变化监听
     */
    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (position == numPicture - 1) {
                nextImg.setVisibility(View.GONE);
                preImg.setVisibility(View.VISIBLE);
            } else if (position == 0) {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.GONE);
            } else {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.VISIBLE);
            }
            if (adapter != null) {
                adapter.setCurrentPosition(position);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };
    /**
     * Any touch on the pager stops auto play. Returning false leaves the event to the pager, so
     * swiping still works.
     */
    private View.OnTouchListener viewPageTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            stopAutoPlayThread();
            return false;
        }
    };
    /**
     * bDisplaying and sThumbURL must both be set before the map thumbnail is downloaded; whichever
     * is set last triggers downloadPoiPhotoForMap.
     */
    private boolean bDisplaying = false;
    private String sThumbURL = "";

    /**
     * 下载图片显示图片
     */
    public void downloadPoiPhotoForMap() {
        if (!TextUtils.isEmpty(sThumbURL) && bDisplaying) {
            MapLogic.downloadClickPoiPhoto(mContext, sThumbURL, mInfoItem);
        }
    }

    /**
     * Can be called before or after fillPhotoView; each call retries the download with the current
     * URL.
     */
    public void setDisplayingStatus(boolean isdisplay) {
        this.bDisplaying = isdisplay;
        downloadPoiPhotoForMap();
    }

    // 当音频播放完的时候会调用此方法
    private PlayVoiceListening.PlayFinishedListener listener = new PlayVoiceListening.PlayFinishedListener() {

        @Override
        public void notificationClosed() {
            // Posts to mHandler so the stop and the animation reset happen on its thread.
            mHandler.sendEmptyMessage(TTS_COMPLETE);
        }
    };
    private View snapshotBottomView;

    /**
     * 播放资讯
     */
    public void startPlayInfoVoice() {
        // Nothing is played for an empty name. The listener is registered before TTS starts, so
        // the end event reaches TTS_COMPLETE. The animation is posted through a new Handler on the
        // calling thread.
        if (!TextUtils.isEmpty(mInfoItem.m_strSimpleName)) {
            PlayVoiceListening.addPlayVoiceListener(listener);
            Handler tempHandler = new Handler();
            tempHandler.post(new Runnable() {

                @Override
                public void run() {
                    startVoiceAnim();
                }
            });

            // experienceId identifies this playback; the speaker click compares it with
            // SynoriaApplication.informationTTSPlayId.
            PoiUtils.startInformationTTS(mInfoItem.experienceId, mInfoItem.m_strSimpleName);
        }
    }

    private AnimationDrawable voiceAnimation;

    /**
     * 开始播放动画
     */
    public void startVoiceAnim() {
        // Day and night use different animation resources. getDrawable must return an
        // AnimationDrawable for the cast below to succeed.
        if (DateUtils.isDayNight()) {
            img_hear
                    .setImageResource(R.drawable.information_voice_anim);
        } else {
            img_hear
                    .setImageResource(R.drawable.information_voice_anim_night);
        }
        voiceAnimation = (AnimationDrawable) img_hear.getDrawable();
        voiceAnimation.start();
    }

    /**
     * 停止播放动画
     */
    public void stopVoiceAnim() {
        // The stopped icon comes from the current theme attributes, and the TypedArray is recycled
        // right after use.
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }

        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        img_hear.setImageDrawable(typedArray
                .getDrawable(com.synoria.worldlist.R.styleable.myView_voice_stopped_icon));
        typedArray.recycle();
    }

    /**
     * 描述 停止播放资讯
     */
    public void stopPlayInfoVoice() {
        // Unregisters first, so a late end event does not post TTS_COMPLETE for a stop already
        // done.
        PlayVoiceListening.removePlayVoiceListener(listener);
        stopVoiceAnim();
        PoiUtils.stopInformationTTS();
    }

    /**
     * 销毁view
     */
    public void recycleView() {
        // Releases the adapters, the picture timer, the pending lazy load, the voice listener, the
        // nearby loader, the photo header and the global listeners, and finally removes the child
        // views. dataAdapter is nulled so the nearby callback skips it.
        if (adapter != null) {
            adapter.recycleView();
        }
        if (dataAdapter != null) {
            dataAdapter.destroyExperienceView();
            dataAdapter = null;
        }
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
            playTask = null;
        }
        // Without this, a delayed lazyLoadRunn could still call fillReview after the adapter was
        // destroyed.
        mHandler.removeCallbacks(lazyLoadRunn);
        PlayVoiceListening.removePlayVoiceListener(listener);
        if (placePartnerView != null) {
            placePartnerView.removeLoadRunnable();
            placePartnerView = null;
        }
        if (photoView != null) {
            photoView = null;
        }

        removeListener();
        removeAllViews();
        System.gc();

    }

    /**
     * Sets the pager to 9/16 of height, so 1920 gives 1080. The cast requires the pager's layout
     * params to be FrameLayout.LayoutParams. showMaxHeight is stored for the scroll listener.
     */
    public void initViewP(int height, int showMaxHeight) {
        if (viewPager != null) {
            this.showMaxHeight = showMaxHeight;
            FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) viewPager
                    .getLayoutParams();
            mParams.height = (int) (height * .5625);
            viewPager.setLayoutParams(mParams);
        }
    }

    private ImageView hideImg;

    public void setHideImg(int resId) {
        hideImg.setImageResource(resId);
    }

    public void setHideImg(Drawable drawable) {
        hideImg.setImageDrawable(drawable);
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop(int showMaxHeight) {
        // showMaxHeight is the height the scroll listener compares with innerScrollView's height
        // before it switches header styles.
        this.showMaxHeight = showMaxHeight;
        innerScrollView.scrollTo(0, 0);
    }

    /**
     * 设置 innerScrollView 的父布局
     */
    public void setInnerScrollParent(
            UpAndDownRelativeLayout parentView) {
        // Stored on innerScrollView's public field; removeInnerScrollParent sets it back to null.
        innerScrollView.parentView = parentView;
    }

    /**
     * remove innerScrollParent
     */
    public void removeInnerScrollParent() {
        innerScrollView.parentView = null;
    }

    /**
     * get innerScrollView y
     */
    public int getInnerScrollY() {
        return innerScrollView.getScrollY();
    }

    /**
     * Registers the transport and recommendation listeners with their singletons; removeListener
     * undoes both.
     */
    public void addListener() {
        TrafficTypeChangeLogic.getInstance().addListener(trafficTypeChangeListener);
        RecommendationLogic.getInstance().addRecListener(recListener);
    }

    /**
     * Each listener field is nulled after removal, so a second call does nothing.
     */
    public void removeListener() {
        if (trafficTypeChangeListener != null) {
            TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
            trafficTypeChangeListener = null;
        }
        if(recListener != null) {
            RecommendationLogic.getInstance().removeRecListener(recListener);
            recListener = null;
        }
    }

    /**
     * Maps transport types 0, 1, 2, 4, 6 and 9 to the car, walk, bike, bus, transit and taxi theme
     * drawables for detailIconBtn and, if set, taxiImage. Any other value leaves the icons
     * unchanged. The TypedArray is always recycled here, so callers must not use it afterwards.
     */
    public void showDetailIconImage(int tranType, TypedArray typedArray) {
        switch (tranType) {
            case 0:
                detailIconBtn.setImageDrawable(typedArray
                        .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_car));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(typedArray
                            .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_car));
                }
                break;
            case 1:
                detailIconBtn.setImageDrawable(typedArray
                        .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_walk));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(typedArray
                            .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_walk));
                }
                break;
            case 2:
                detailIconBtn.setImageDrawable(typedArray
                        .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bike));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(typedArray
                            .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bike));
                }
                break;
            case 4:
                detailIconBtn.setImageDrawable(typedArray
                        .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bus));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(typedArray
                            .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bus));
                }
                break;
            case 6:
                detailIconBtn.setImageDrawable(typedArray
                        .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_transit));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(typedArray
                            .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_transit));
                }
                break;
            case 9:
                detailIconBtn.setImageDrawable(typedArray
                        .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_taxi));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(typedArray
                            .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_taxi));
                }
                break;
        }
        typedArray.recycle();
    }

    /**
     * Only switches between GONE and VISIBLE. A container left INVISIBLE by setTopInfoAlpha(0) is
     * not changed by either branch.
     */
    public void setDetailIconIsShow(boolean isShow) {
        if (isShow) {
            if(detail_iconbutton_social_container.getVisibility() == GONE ) {
                detail_iconbutton_social_container.setVisibility(VISIBLE);
            }
        } else {
            if(detail_iconbutton_social_container.getVisibility() == VISIBLE ) {
                detail_iconbutton_social_container.setVisibility(GONE );
            }
        }
    }

    /**
     * The snapshot bottom view is shown only when open and the moment neither failed to load nor
     * was deleted; the report button then gets a 50 dp bottom margin, otherwise 0. reportParams
     * stays null until the first window focus, so earlier calls only record isOpen and set the
     * visibility.
     */
    public void showBottomView(boolean isOpen) {
        this.isOpen = isOpen;
        if (snapshotBottomView != null) {
            if (isOpen && !isExperienceDelete && !isLoadFailed) {
                snapshotBottomView.setVisibility(VISIBLE);
                if (reportParams != null) {
                    reportParams.bottomMargin = Tools.dip2px(mContext, 50);
                }
            } else {
                snapshotBottomView.setVisibility(View.GONE);
                if (reportParams != null) {
                    reportParams.bottomMargin = 0;
                }
            }
            if (report != null && reportParams != null) {
                report.setLayoutParams(reportParams);
            }

        }
    }

    private View sendReviewLayout;

    /**
     * Restarts from picture 0, beginning at once and then every 1500 ms. isPlaying keeps a second
     * call from scheduling another task. A fresh Timer is created once stopAutoPlayThread has
     * nulled the old one.
     */
    public void startAutoPlayThread() {
        if (numPicture > 1) {
            if (!isPlaying) {
                isPlaying = true;
                picturePos = 0;
                playTask = new PlayTask();
                if (playTimer == null) {
                    playTimer = new Timer();
                }
                playTimer.schedule(playTask, 0, 1500);
            }
        }
    }

    /**
     * Cancel and purge drop the scheduled PlayTask. The Timer is nulled because a cancelled Timer
     * rejects new tasks.
     */
    public void stopAutoPlayThread() {
        isPlaying = false;
        if (playTimer != null) {
            playTimer.cancel();
            playTimer.purge();
            playTimer = null;
        }
    }

    /**
     * Runs on the Timer thread and only posts PIC_CHANGE; the page change itself happens on
     * mHandler. With 3 pictures, ticks 0, 1, 2 and 3 send pages 0, 1, 2 and 0.
     */
    public class PlayTask extends TimerTask {

        @Override
        public void run() {
            if (mContext != null) {
                try {
                    mHandler.sendMessage(mHandler.obtainMessage(PIC_CHANGE,
                            picturePos % numPicture, 0));
                    picturePos++;
                } catch (Exception e) {
                }
            }
        }
    }

    private int picturePos;
    private int numPicture;

    /**
     * The first focus event is where report's layout params are first read. They are kept in
     * reportParams and set from isOpen; later focus changes are ignored. The cast needs report to
     * sit in a LinearLayout.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        if (!firstHasFocus) {
            firstHasFocus = true;
            reportParams = (LinearLayout.LayoutParams) report.getLayoutParams();
            if (isOpen) {
                reportParams.bottomMargin = Tools.dip2px(mContext, 50);
            } else {
                reportParams.bottomMargin = 0;
            }
            report.setLayoutParams(reportParams);
        }
    }

    private List<PhotoInfo> linePictures;

    /**
     * Images open either a single preview at clickpos or a grid, depending on isGrid. The
     * emptiness check uses the field linePictures, while the extras carry the list passed in by
     * the adapter; the Serializable cast requires that list to implement Serializable.
     */
    private void setViewPageClickEvent() {
        adapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {

            @Override
            public void imageClick(boolean isGrid, int clickpos,
                                   List<PhotoInfo> linePictures) {
                if (ExperienceItemView.this.linePictures == null
                        || ExperienceItemView.this.linePictures.size() == 0) {
                    return;
                }
                stopAutoPlayThread();
                if (!isGrid) {
                    Intent intent = new Intent(mContext,
                            ImgPreviewActivity.class);
                    intent.putExtra("clickPos", clickpos);
                    intent.putExtra("title",
                            mInfoItem.m_strSimpleName);
                    intent.putExtra("linePictures",
                            (Serializable) linePictures);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext,
                            ShowImageGridViewActivity.class);
                    intent.putExtra("title",
                            mInfoItem.m_strSimpleName);
                    intent.putExtra("linePictures",
                            (Serializable) linePictures);
                    mContext.startActivity(intent);
                }
            }

        });
    }

    /**
     * Every voice comment sent from this view gets this rank of 5.
     */
    private int poiRank = 5;

    /**
     * Dispatches by view id. The first test stands apart from the else-if chain that follows, so
     * tv_look_detail goes to clickListener and is then checked against the other ids, none of
     * which match.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.synoria.worldlist.R.id.tv_look_detail) {
            clickListener.onClick(v.getId());

        }
        if (i == com.synoria.worldlist.R.id.check_map_layout) {
            clickListener.onClick(v.getId());
        } else if (i == com.synoria.worldlist.R.id.detail_slide_left_button
                || i == com.synoria.worldlist.R.id.poi_title
                || i == com.synoria.worldlist.R.id.detail_TextView
                || i == com.synoria.worldlist.R.id.detail_slide_right_button
                || i == com.synoria.worldlist.R.id.top_fl) {
            if (clickListener != null) {
                clickListener.onClick(v.getId());
            }
        } else if (i == com.synoria.worldlist.R.id.confirm_text
                || i == com.synoria.worldlist.R.id.poi_back_btn
                || i == com.synoria.worldlist.R.id.taxi_icon_btn
                || i == com.synoria.worldlist.R.id.detail_iconbutton_social) {
            if(detailCallBack != null) {
                detailCallBack.onClick(v.getId(),mInfoItem);
            }
        } else if (i == com.synoria.worldlist.R.id.layout_bottom_review) {
            // Opens ImageTextActivity for a result with request code 206, passing this item's type
            // and id and a style of 6.
            Intent intent = new Intent();
            intent.setClass(mContext, ImageTextActivity.class);
            intent.putExtra("isPoi", true);
            intent.putExtra("poiType", mInfoItem.m_OrigPoitype);
            intent.putExtra("momentType", mInfoItem.momentType);
            intent.putExtra("poiId", mInfoItem.experienceId);
            intent.putExtra("style",6);
            ((Activity) mContext).startActivityForResult(intent,
                    206);
        } else if (i == com.synoria.worldlist.R.id.nextImg) {
            // Manual paging stops auto play first. Next wraps with modulo, so with 3 pictures page
            // 2 goes to page 0.
            stopAutoPlayThread();
            viewPager.setCurrentItem(
                    (viewPager.getCurrentItem() + 1) % numPicture);
        } else if (i == com.synoria.worldlist.R.id.preImg) {
            // With 3 pictures, page 2 goes to page 1.
            stopAutoPlayThread();
            viewPager.setCurrentItem(
                    (viewPager.getCurrentItem() - 1) % numPicture);
        } else if(i == com.synoria.worldlist.R.id.rl_report){
            // Only items with a nonzero m_lBoobuzUserId can be reported. The page address carries
            // the user id, type 2, the reported id and a language code: setting 0 gives cn, 2
            // gives fr, and any other value gives en.
            if(mInfoItem.m_lBoobuzUserId != 0) {
                String reportUrl = "www.report-site.example/report.html?userId="+SettingUtil.getInstance().getUserId();
                reportUrl += "&type="+2;
                reportUrl += "&reportId="+mInfoItem.m_lBoobuzUserId;
                int languageIndex = SettingUtil.getInstance().getLanguage();
                String languageStr = "en";
                if(languageIndex == 0) {//中文
                    languageStr = "cn";
                }else if (languageIndex == 2){//法文
                    languageStr = "fr";
                }
                reportUrl += "&language="+languageStr;
                Intent intent = new Intent();
                intent.setClass(mContext,BrowserActivity.class);
                intent.putExtra("url",reportUrl);
                mContext.startActivity(intent);
            }

        }

    }

    /**
     * Alpha 0 and 255 are the only values that restyle the header; any other value just sets the
     * background alphas and hides the bottom panel. At 255 the bottom panel follows
     * isShowPoiBottomInfoView.
     */
    public void setTopInfoAlpha(int alpha, boolean showHide) {
        if (topInfoView != null) {
            topInfoView.getBackground().setAlpha(alpha);
            topDivider.getBackground().setAlpha(alpha);
        }

        if (alpha == 255) {
            poiBottomInfoView.setVisibility(isShowPoiBottomInfoView ? VISIBLE : GONE);
        } else {
            poiBottomInfoView.setVisibility(GONE);
        }

        // Transparent header: night-style back, arrow and image background drawables; arrows
        // hidden and back shown; transport icon made unclickable and INVISIBLE; bold title shown.
        // showHide picks the show or hide arrow.
        if (alpha == 0) {
            topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);

            leftBtn.setImageResource(R.drawable.z_slide_to_left_night);
            rightBtn.setImageResource(R.drawable.z_slide_to_right_night);
            poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
            leftBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
            poiBackBtn.setImageResource(R.drawable.z_back_night);
            poiBackBtn.setVisibility(View.VISIBLE);
            detailIconBtn.setClickable(false);
            detail_iconbutton_social_container.setVisibility(View.INVISIBLE);
            if (showHide) {
                hideImg.setImageResource(R.drawable.poi_show_night);
            } else {
                hideImg.setImageResource(R.drawable.poi_hide_night);
            }
            detailNameTv.setVisibility(View.GONE);
            boldPoiTitle.setVisibility(View.VISIBLE);

            topDivider.getBackground().setAlpha(0);
            topDivider.setVisibility(View.GONE);
        } else if (alpha == 255) {
            // Opaque header: drawables come from the theme TypedArray, arrows return only where
            // allowed, the plain title replaces the bold one, and the divider comes back.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);

            leftBtn.setImageDrawable(typedArray
                    .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_previous));
            rightBtn.setImageDrawable(typedArray
                    .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_next));
            hideImg.setImageDrawable(typedArray
                    .getDrawable(com.synoria.worldlist.R.styleable.myView_panel_arrow_up));
            poiImgBg.setBackgroundDrawable(typedArray
                    .getDrawable(com.synoria.worldlist.R.styleable.myView_travelbook_picture_bg));
            if (isShowLeftBtn) {
                leftBtn.setVisibility(View.VISIBLE);
            }
            if (isShowRightBtn) {
                rightBtn.setVisibility(View.VISIBLE);
            }
            detailNameTv.setVisibility(View.VISIBLE);
            detailIconBtn.setClickable(true);
            poiBackBtn.setVisibility(View.GONE);
            topFl.setBackgroundDrawable(typedArray
                    .getDrawable(com.synoria.worldlist.R.styleable.myView_page_bg));
            typedArray.recycle();
            boldPoiTitle.setVisibility(View.GONE);
            detailNameTv.setVisibility(View.VISIBLE);
            topDivider.getBackground().setAlpha(255);
            topDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing back also hides both arrows; hiding it leaves the arrows as they are.
     */
    public void setBackShow(boolean isShow) {
        if (poiBackBtn != null) {
            poiBackBtn.setVisibility(isShow ? VISIBLE : GONE);
            if (isShow) {
                leftBtn.setVisibility(GONE);
                rightBtn.setVisibility(GONE);
            }
        }
    }

    private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {
        @Override
        public void scrollBottom() {

        }

        @Override
        public void onScrollChanged(int x, int y, int oldx, int oldy) {
            // Nothing happens until initPhotoView has created the pager.
            if (viewPager == null) {
                return;
            }
            // Header styles switch only while the scroll view is at showMaxHeight. The threshold
            // is 20 dp: scrolling past it makes the header opaque, scrolling above it makes it
            // transparent, and a y of exactly the threshold changes nothing.
            if (innerScrollView.getHeight() == showMaxHeight) {
                int top = 0;

                top = Tools.dp2Px(mContext, 20);
                if (y > top) {
                    if (topInfoView.getAlpha() != 255) {
                        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);

                        rightBtn.setVisibility(View.GONE);
                        poiBackBtn.setVisibility(View.VISIBLE);

                        poiBackBtn.setImageDrawable(typedArray
                                .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_back));
                        leftBtn.setImageDrawable(typedArray
                                .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_previous));
                        rightBtn.setImageDrawable(typedArray
                                .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_next));
                        hideImg.setImageDrawable(typedArray
                                .getDrawable(com.synoria.worldlist.R.styleable.myView_panel_arrow_up));
                        poiImgBg.setBackgroundDrawable(typedArray
                                .getDrawable(com.synoria.worldlist.R.styleable.myView_travelbook_picture_bg));

                        if (boldPoiTitle.getVisibility() == View.VISIBLE) {
                            boldPoiTitle.setVisibility(View.GONE);
                        }
                        if (detailNameTv.getVisibility() == View.GONE) {
                            detailNameTv.setVisibility(View.VISIBLE);
                        }
                        detailIconBtn.setClickable(true);
                        // Traffic sign items do not get the transport icon container back here.
                        if (!Constant.IsTrafficSignPoi(mInfoItem.m_OrigPoitype)) {
                            detail_iconbutton_social_container.setVisibility(VISIBLE);
                        }

                        topInfoView.getBackground().setAlpha(255);
                        topFl.setBackgroundColor(Color.TRANSPARENT);
                        topDivider.getBackground().setAlpha(255);
                        topDivider.setVisibility(View.VISIBLE);
                        detailIconBtn.setAlpha(255);
                        // taxiImage, when set, takes the opposite alpha of detailIconBtn.
                        if(taxiImage != null) {
                            taxiImage.setAlpha(0);
                        }
                        typedArray.recycle();
                    }
                } else if (y < top) {

                    if (topInfoView.getAlpha() != 0) {
                        leftBtn.setVisibility(View.GONE);
                        rightBtn.setVisibility(View.GONE);
                        poiBackBtn.setVisibility(View.VISIBLE);
                        poiBackBtn
                                .setImageResource(R.drawable.z_back_night);
                        poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
                        hideImg.setImageResource(R.drawable.poi_hide_night);
                        if (boldPoiTitle.getVisibility() == View.GONE) {
                            boldPoiTitle.setVisibility(View.VISIBLE);
                        }
                        if (detailNameTv.getVisibility() == View.VISIBLE) {
                            detailNameTv.setVisibility(View.GONE);
                        }
                        detailIconBtn.setClickable(false);


                        topInfoView.getBackground().setAlpha(0);
                        topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
                        topDivider.getBackground().setAlpha(0);
                        topDivider.setVisibility(View.GONE);

                        detailIconBtn.setAlpha(0);
                        detail_iconbutton_social_container.setVisibility(View.GONE);

                        if(taxiImage != null) {
                            taxiImage.setAlpha(255);
                        }
                    }
                }
            }
        }
    };

    long tripId = 0;

    boolean isSending = false;
    private boolean isExperience = false;

    /**
     * 描述 发送一条短语
     *
     * @param audioPath 音频地址
     * @param audioTime 音频时间
     */
    private void sendRecommendation(String audioPath, long audioTime) {
        // The Wi-Fi state is read before the row is stored. Together with the network state and
        // the snapshot setting, it decides whether the comment is sent now.
        boolean wifiFlag = Utils.isWifiOk();
        SendReviewBean sendReviewBean = new SendReviewBean();
        sendReviewBean.setRank(poiRank);
        // While a recording is being stored and sent, isSending drops further recordings, so no
        // second review row is written for it. It is cleared once this one is handed on.
        if (isSending) {
            return;
        }
        isSending = true;
        sendReviewBean.setContent("");
        sendReviewBean.setUserId(SettingUtil.getInstance().getUserId());
        sendReviewBean.nickName = SettingUtil.getInstance().getUserNick();
        // Only items whose poiType is 903 are marked online with this moment's id as target. A
        // momentType of -1 leaves nType unset.
        if (poiType == 903) {
            if (mInfoItem.momentType != -1) {
                sendReviewBean.setnType(mInfoItem.momentType);
            }
            sendReviewBean.setOnline(true);
            sendReviewBean.setPoiId(mInfoItem.experienceId);
            isExperience = true;
        }

        sendReviewBean.setSendTime(System.currentTimeMillis());
        sendReviewBean
                .setStatus(0);
        if (!TextUtils.isEmpty(audioPath)) {
            sendReviewBean.setExpand1(audioPath);
            sendReviewBean.setExpand6(audioTime);
        }
        // The row is stored with status 0 and read back by its send time. The returned copy is the
        // one that gets updated and sent; if the read-back fails, the method ends here after
        // clearing isSending.
        SendReviewOperDb.getInstance().insert(sendReviewBean);
        sendReviewBean = SendReviewOperDb.getInstance()
                .getReviewByTime(sendReviewBean);

        if (sendReviewBean == null) {
            isSending = false;
            return;
        }

        Utils.writeLog("reviewContent: " + sendReviewBean.getContent() + "  photoString: " + sendReviewBean.getPhotosString(), "reviewPhotoString.txt", Utils.getZipPath());
        //记录发送的点评状态
        if (wifiFlag || (Utils.isNetworkConnected() && SettingUtil.getInstance().getSnapshotTrafficshotShowState())) {//满足发送条件

            // Sendable now: status 1, listeners notified, row updated, and sending started with
            // false as the second argument.
            sendReviewBean
                    .setStatus(1);
            RecommendationLogic.getInstance().notificeChange(sendReviewBean);
            SendReviewOperDb.getInstance().updateReviewBean(sendReviewBean);
            SendReviewUtils.sendReview(sendReviewBean, false);
        } else {//等待用户操作提交
            // Otherwise the row waits with status 3 for the user to submit it.
            sendReviewBean
                    .setStatus(3);
            SendReviewOperDb.getInstance().updateReviewBean(sendReviewBean);
            RecommendationLogic.getInstance().notificeChange(sendReviewBean);
        }
        isSending = false;
    }

    /**
     * Nulled by recycleView; code that reads it after construction checks for null first.
     */
    private ExperienceDetailAdapter dataAdapter;

    /**
     * 添加评论条目并更新浏览数
     */
    private void fillReview() {
        // Appends one entry with viewType 5 to the adapter list and counts a view: with a network
        // connection, a viewNum of 10 becomes 11 and is saved to cache and database.
        RecommendPOIBean bean = new RecommendPOIBean();
        bean.viewType = 5;
        if (dataAdapter != null && dataAdapter.getDataList() != null) {
            dataAdapter.getDataList().add(bean);
            recyclerViewAdapter.notifyDataSetChanged();
        }
        if (Utils.isNetworkConnected()) {
            int readNum = momentBean.getViewNum() + 1;
            momentBean.setViewNum(readNum);
            MomentUtils.updateMomentCacheAndDb(momentBean);
        }
    }

    private LRecyclerViewAdapter recyclerViewAdapter;
    private RecyclerView recyclerView;
    private PlacePatnerView placePartnerView;

    /**
     * 加载附近的伙伴和地点
     */
    private void fillPartnerNearbyView() {
        // The loader reports a list of exactly two arrays. The first becomes viewType 1 rows and
        // the second viewType 2 rows, appended in that order; any other size is ignored. The
        // loader is kept so recycleView can remove its pending runnable.
        placePartnerView = new PlacePatnerView(mContext,
                mInfoItem, new LoadDataCallBack() {
            @Override
            public void loadDataSuccess(List<RecommendPOIBean[]> viewList) {
                if (viewList != null && viewList.size() == 2) {
                    List<RecommendPOIBean> partnerList = PoiUtils.recommendPOIArrsToListByViewType(viewList.get(0), 1);
                    partnerList.addAll(PoiUtils.recommendPOIArrsToListByViewType(viewList.get(1), 2));
                    if (dataAdapter != null) {
                        dataAdapter.getDataList().addAll(partnerList);
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Passes the total rank and count reported by the comments view to the bottom panel.
     */
    private ReviewsView.ReviewsViewCallback reviewsViewCallback = new ReviewsView.ReviewsViewCallback() {
        @Override
        public void callReviewValue(float totalRank, int size) {
            poiBottomInfoView.setMomentReviewCountTv(totalRank, size);
        }
    };
    /**
     * The photo header reports the resolved address and the user id whose name and avatar the
     * bottom panel should show.
     */
    private ExperienceTopView.MomentCallback momentCallback = new ExperienceTopView.MomentCallback() {
        @Override
        public void onAdressCallback(CharSequence str) {
            poiBottomInfoView.setAddressStr(str);
        }

        @Override
        public void onLoadAvatar(long userId) {
            Tools.fillUserInfo(mContext, userId, poiBottomInfoView.getMomentBoobuzUserNameTv(), poiBottomInfoView.getBoobuzUserImg(), null);
        }
    };

    /**
     * The bottom panel also receives the title, date, address, avatar and rank summary from the
     * callbacks above.
     */
    private PoiBottomInfoView poiBottomInfoView;
    private ImageView taxiImage;
    /**
     * Transport type from the constructor, used once by initView for the first icon.
     */
    private int transToolType;
    private View poiImgBg;


    BitmapUtils bitmapUtils;

    /**
     * Null until it is found in the cache or fetched. Methods that read it either check for null
     * or run only after it is set.
     */
    private MomentBean momentBean;


    public void setViewPagerMargTop(int footerHeight, int bottomHeight) {
    }
}
