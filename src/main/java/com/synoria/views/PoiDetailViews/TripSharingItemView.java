/*
 * Builds a scrolling detail panel for one trip-sharing entry. The constructor finds the matching
 * TripSharBean in the global SynoriaApplication list by the item's experienceId, then initView
 * wires the recycler adapter and, through addPhotoView, the title, thumbnail and photo-pager
 * header. It then seeds the list with placeholder rows, requests detailed info over HTTP and, when
 * this page is the current one, calls lazyData to append nearby recommendations. A Timer-driven
 * PlayTask posts page changes through mHandler so the pager auto-advances, and any pager touch,
 * arrow tap or video play stops it. Scroll position and setTopInfoAlpha switch the header between
 * a transparent style and an opaque one, and recycleView releases the adapters, timer and partner
 * loader.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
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
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.CTopWnd;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.activitys.SingleChatActivity;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.map.BaseMapActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.TripShareingDetailAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.tripsharing.TripSharingSuccessActivity;
import com.synoria.tripsharing.bean.BuyerBuyBean;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.InnerScrollView;
import com.synoria.views.PlacePatnerView;
import com.synoria.views.PoiDetailInfoItemView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.synoria.views.UpAndDownRelativeLayout;
import com.google.gson.Gson;
import com.login.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Acts as the click listener for every tappable child wired in initView and addPhotoView, and
 * onClick tells them apart by view id.
 */
public class TripSharingItemView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private InfoBarItem mInfoItem;
    private LayoutInflater mInflater;
    private TextView detailNameTv;
    private TextView boldPoiTitle;
    private ImageView leftBtn;
    private ImageView rightBtn;
    private InnerScrollView innerScrollView;
    /**
     * Index of this page among its siblings; it is compared with currPos to decide whether
     * autoplay and the lazy load start right away.
     */
    private int position;
    private ImageView hideImg;
    /**
     * Panel height at which the scroll listener reacts. It is set by scrollToTop or initViewP, and
     * the header is restyled only while innerScrollView's height equals it exactly.
     */
    private int showMaxHeight;
    private TripSharingPhotoView photoView;
    private TripShareingDetailAdapter tripShareingDetailAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private RecyclerView tripShareRecycler;
    private int currPos;
    private DetailViewCallBack detailCallBack;
    private PoiViewPagerAdapter adapter;
    private View bottomView;
    private boolean isOpen = false;
    private ImageView poiBackBtn;
    private View topDivider;
    private RoundedImageView poiImg;
    private View topInfoView;
    private View poiImgBg;
    private View topFl;
    private View view;
    /**
     * Photo list of the matched bean; image taps do nothing while it is null or empty.
     */
    private List<PhotoInfo> linePictures;
    /**
     * Count of linePictures, 0 when that list is null. It is the modulus for arrow wrapping and
     * autoplay, and autoplay only starts when it is above 1.
     */
    private int numPicture;
    private ViewPager viewPager;
    private ImageView nextImg;
    private ImageView preImg;
    /**
     * Entry matched by oid in the constructor. It stays null when no global entry matches, and
     * then no photo header, HTTP request or lazy load happens.
     */
    private TripSharBean tripSharBean;
    private LinearLayout llChat;
    private LinearLayout llcheckout;
    private PlacePatnerView placePartnerView;
    /**
     * Restyles the header when the scroll passes a 20dp threshold: past it comes the opaque themed
     * look with the small title, and above it the transparent night look with the bold title.
     */
    private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(int x, int y, int oldX, int oldY) {
            // Ignored until the pager exists and the scroll view has reached the full
            // showMaxHeight, so a partly opened panel keeps its style.
            if (viewPager == null || innerScrollView.getHeight() != showMaxHeight) {
                return;
            }
            // A scroll offset exactly equal to this pixel threshold matches neither branch, so the
            // current style is kept.
            int py = Tools.dp2Px(mContext, 20);
            if (y > py) {
                if (topInfoView.getAlpha() != 255) {
                    // Themed drawables come from a TypedArray obtained on each call; it is
                    // recycled at the end of this branch, after every drawable has been read.
                    TypedArray ta = ThemeChangeLogic.getViewTyped((Activity) mContext);
                    rightBtn.setVisibility(GONE);
                    poiBackBtn.setVisibility(VISIBLE);
                    poiBackBtn.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_back));
                    leftBtn.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_previous));
                    rightBtn.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_next));
                    hideImg.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_panel_arrow_up));
                    poiImgBg.setBackgroundDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_travelbook_picture_bg));
                    if (boldPoiTitle.getVisibility() == View.VISIBLE) {
                        boldPoiTitle.setVisibility(GONE);
                    }
                    if (detailNameTv.getVisibility() == View.GONE) {
                        detailNameTv.setVisibility(View.VISIBLE);
                    }

                    // Background alpha 255 makes the top bar opaque, and the frame behind it drops
                    // its gradient to a transparent color.
                    topInfoView.getBackground().setAlpha(255);
                    topFl.setBackgroundColor(Color.TRANSPARENT);
                    topDivider.getBackground().setAlpha(255);
                    topDivider.setVisibility(View.VISIBLE);
                    ta.recycle();
                }
            } else if (y < py) {
                if (topInfoView.getAlpha() != 0) {
                    leftBtn.setVisibility(GONE);
                    rightBtn.setVisibility(GONE);
                    poiBackBtn.setVisibility(VISIBLE);
                    poiBackBtn.setImageResource(R.drawable.z_back_night);
                    poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
                    hideImg.setImageResource(R.drawable.poi_hide_night);
                    if (boldPoiTitle.getVisibility() == GONE) {
                        boldPoiTitle.setVisibility(View.VISIBLE);
                    }
                    if (detailNameTv.getVisibility() == VISIBLE) {
                        detailNameTv.setVisibility(GONE);
                    }

                    // Alpha 0 hides the bar's background, and the gradient drawable goes back onto
                    // topFl so the night icons stay readable over the photo.
                    topInfoView.getBackground().setAlpha(0);
                    topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
                    topDivider.getBackground().setAlpha(0);
                    topDivider.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void scrollBottom() {

        }
    };

    private boolean isShowLeftBtn;
    private boolean isShowRightBtn;
    private PoiDetailInfoItemView.DetailItemClickListener clickListener;
    /**
     * Toggles the arrows by page. With numPicture 3, page 0 shows only next, page 1 shows both,
     * and page 2 shows only previous.
     */
    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (position == numPicture - 1) {
                nextImg.setVisibility(View.GONE);
                preImg.setVisibility(View.VISIBLE);
            } else {
                if (position == 0) {
                    nextImg.setVisibility(View.VISIBLE);
                    preImg.setVisibility(View.GONE);
                } else {
                    nextImg.setVisibility(View.VISIBLE);
                    preImg.setVisibility(View.VISIBLE);
                }
            }
            // The adapter is null after recycleView, so it is only told the current page while it
            // exists.
            if (adapter != null)
                adapter.setCurrentPosition(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    /**
     * Guards startAutoPlayThread against scheduling a second task; stopAutoPlayThread clears it.
     */
    private boolean isPlaying = false;
    private MPoint point;
    /**
     * Any touch on the pager stops autoplay. Returning false leaves the event to the pager, so
     * swiping still works.
     */
    private OnTouchListener viewPageTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            stopAutoPlayThread();
            return false;
        }
    };
    private Timer playTimer;
    private PlayTask playTask;
    /**
     * Message code that PlayTask posts from the timer thread.
     */
    private final int PIC_CHANGE = 3;
    /**
     * A Handler made without a Looper binds to the thread that constructs this view, so
     * setCurrentItem runs there and not on the Timer's own thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PIC_CHANGE:
                    viewPager.setCurrentItem(msg.arg1);
                    break;
            }
        }
    };

    /**
     * The framework constructors only call super. They inflate nothing and leave every field
     * unset; only the full constructor below builds the content.
     */
    public TripSharingItemView(Context context) {
        super(context);
    }

    public TripSharingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TripSharingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the paging and callback arguments, resolves the bean, builds the views, seeds the
     * list, starts the detail request and, for the current page, the lazy load. The isReInitPtView
     * argument is not read here.
     */
    public TripSharingItemView(Context context, InfoBarItem item, boolean isShowLeftBtn, boolean isShowRightBtn, int currPos, boolean isReInitPtView, int position, PoiDetailInfoItemView.DetailItemClickListener clickListener, DetailViewCallBack detailCallBack) {
        super(context);
        mContext = context;
        mInfoItem = item;
        mInflater = LayoutInflater.from(context);
        this.isShowLeftBtn = isShowLeftBtn;
        this.isShowRightBtn = isShowRightBtn;
        this.position = position;
        this.currPos = currPos;
        this.clickListener = clickListener;
        this.detailCallBack = detailCallBack;
        point = CTopWnd.GetPosition();
        // Linear search of the shared list by oid. The first match wins, and later entries with
        // the same oid are ignored.
        long id = item.experienceId;
        if (SynoriaApplication.tripSharBeanList != null) {
            for (int i = 0; i < SynoriaApplication.tripSharBeanList.size(); i++) {
                if (id == SynoriaApplication.tripSharBeanList.get(i).getOid()) {
                    tripSharBean = SynoriaApplication.tripSharBeanList.get(i);
                    break;
                }
            }
        }
        // Must come after the lookup, because initView and the photo header it builds read
        // tripSharBean.
        initView();
        if (tripSharBean != null) {
            linePictures = tripSharBean.getPhotos();
        }

        // Seeds the detail list with two rows of view type 22 and one of view type 5 before any
        // network data arrives; the adapter decides what each one renders.
        RecommendPOIBean topRmdBean = new RecommendPOIBean();
        topRmdBean.viewType = 22;
        tripShareingDetailAdapter.getDataList().add(topRmdBean);
        RecommendPOIBean recommendNearJOIN = new RecommendPOIBean();
        recommendNearJOIN.viewType = 22;
        tripShareingDetailAdapter.getDataList().add(recommendNearJOIN);
        lRecyclerViewAdapter.notifyDataSetChanged();
        RecommendPOIBean nearByPoi = new RecommendPOIBean();
        nearByPoi.viewType = 5;
        tripShareingDetailAdapter.getDataList().add(nearByPoi);
        lRecyclerViewAdapter.notifyDataSetChanged();
        if (tripSharBean != null) {
            // Asks for just this oid as an array-style string, so oid 42 is sent as "[42]", with
            // the detailed info included.
            Map<String, String> param = new HashMap<>();
            param.put("sharingIds", "[" + tripSharBean.getOid() + "]");
            param.put("needDetailedInfo", "true");
            // A failed request is ignored, and the list keeps whatever detailed info the bean
            // already had.
            HttpUtiils.queryTripSharingByIds(param, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {

                }

                @Override
                public void onResponse(String s, int i) {
                    try {
                        Gson gso = new Gson();
                        // A parse failure, a null result or missing sharingObjs throws inside the
                        // try and is only printed, so nothing on screen changes.
                        MysharingBean shareBean = gso.fromJson(s, MysharingBean.class);

                        if (tripSharBean != null) {
                            if (shareBean.sharingObjs.size() > 0) {
                                // Only the first returned object is used. Its detailedInfo is
                                // written onto the shared bean, which is the same object held in
                                // the global list, and then pushed to the adapter.
                                String detailedInfo = shareBean.sharingObjs.get(0).detailedInfo;
                                tripSharBean.setDetailedInfo(detailedInfo);
                                tripShareingDetailAdapter.setTripSharingBean(tripSharBean);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        // Only the page that is current when built loads nearby data at once; any other page waits
        // for a later lazyData call.
        if (currPos == position) {
            lazyData(0);
        }
    }

    /**
     * Inflates the item layout, caches the child views and sets their listeners. It builds the
     * recycler adapter chain before addPhotoView, because fillPhotoView adds its header through
     * lRecyclerViewAdapter.
     */
    public void initView() {
        view = mInflater.inflate(com.synoria.worldlist.R.layout.poi_trip_shareing_item, null);
        addView(view);
        detailNameTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.detail_TextView);
        boldPoiTitle = (TextView) view.findViewById(com.synoria.worldlist.R.id.poi_title);
        innerScrollView = (InnerScrollView) view.findViewById(com.synoria.worldlist.R.id.poi_scroll);
        leftBtn = (ImageView) view.findViewById(com.synoria.worldlist.R.id.detail_slide_left_button);
        rightBtn = (ImageView) view.findViewById(com.synoria.worldlist.R.id.detail_slide_right_button);
        leftBtn.setVisibility(isShowLeftBtn ? VISIBLE : GONE);
        rightBtn.setVisibility(isShowRightBtn ? VISIBLE : GONE);
        poiBackBtn = (ImageView) view.findViewById(com.synoria.worldlist.R.id.poi_back_btn);
        poiBackBtn.setOnClickListener(this);
        topDivider = view.findViewById(com.synoria.worldlist.R.id.top_divider);
        hideImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.hide_img);
        setHideImgIsVisable(true);
        poiImg = (RoundedImageView) view.findViewById(com.synoria.worldlist.R.id.poi_img);
        topInfoView = view.findViewById(com.synoria.worldlist.R.id.poi_top_view);
        poiImgBg = view.findViewById(com.synoria.worldlist.R.id.poi_img_bg);
        poiImgBg.setVisibility(VISIBLE);
        topFl = view.findViewById(com.synoria.worldlist.R.id.top_fl);
        innerScrollView.setScrollViewListener(innerScrollListener);
        bottomView = view.findViewById(com.synoria.worldlist.R.id.trip_share_bottom_view);
        llChat = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_chat);
        llcheckout = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.ll_checkd);
        // Checkout is clickable and blue only for another user's entry. For the user's own entry,
        // or when no bean matched, it stays gray with no listener.
        if (tripSharBean != null && tripSharBean.getUserId() != SettingUtil.getInstance().getUserId()) {
            llcheckout.setOnClickListener(this);
            llcheckout.setBackground(getResources().getDrawable(R.drawable.selector_bg_round_corner_dark_blue_btn));
        } else {
            llcheckout.setBackground(getResources().getDrawable(R.drawable.bg_round_corner_gray_btn_normal));
        }
        llChat.setOnClickListener(this);
        topFl.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        detailNameTv.setOnClickListener(this);
        boldPoiTitle.setOnClickListener(this);
        innerScrollView = (InnerScrollView) findViewById(com.synoria.worldlist.R.id.poi_scroll);
        innerScrollView.setScrollViewListener(innerScrollListener);
        tripShareRecycler = (RecyclerView) findViewById(com.synoria.worldlist.R.id.trip_share_recycler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tripShareRecycler.setLayoutManager(mLayoutManager);
        // LRecyclerViewAdapter wraps the detail adapter so the photo view can be added as a
        // header, which is why list changes are notified through the wrapper.
        tripShareingDetailAdapter = new TripShareingDetailAdapter(mContext, mInfoItem);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(tripShareingDetailAdapter, mContext);
        tripShareRecycler.setAdapter(lRecyclerViewAdapter);
        addPhotoView();

    }

    /**
     * Creates the photo header and caches its pager and arrow views. Title and thumbnail are
     * filled before the pager, and fillPhotoView then adds the header to the list.
     */
    public void addPhotoView() {
        photoView = new TripSharingPhotoView(mContext, mInfoItem, tripSharBean);
        photoView.setDetailCallBack(detailCallBack);
        viewPager = (ViewPager) photoView.findViewById(com.synoria.worldlist.R.id.poi_pager);
        nextImg = (ImageView) photoView.findViewById(com.synoria.worldlist.R.id.nextImg);
        preImg = (ImageView) photoView.findViewById(com.synoria.worldlist.R.id.preImg);
        nextImg.setOnClickListener(this);
        preImg.setOnClickListener(this);
        fillTopView();
        fillPhotoView();
    }

    /**
     * Runs only with a matched bean; otherwise there is no pager adapter and no header, and
     * numPicture stays 0.
     */
    private void fillPhotoView() {
        if (null != tripSharBean) {
            adapter = new PoiViewPagerAdapter(mContext, null, 0, tripSharBean.getPhotos());
            // Starting a video stops autoplay, so the pager does not move away from it.
            adapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
                @Override
                public void play() {
                    stopAutoPlayThread();
                }
            });
            // Without photos the adapter shows a placeholder image, and image taps are left
            // unwired.
            if (tripSharBean.getPhotos() == null || tripSharBean.getPhotos().size() == 0) {
                adapter.setNoPic(true, R.drawable.poiphoto_1005);
            } else {
                setViewPageClickEvent();
            }
            linePictures = tripSharBean.getPhotos();
            numPicture = linePictures == null ? 0 : linePictures.size();
            if (linePictures != null && numPicture != 0) {
                adapter.setNoPic(false, 0);
                adapter.notifyDataSetChanged();
            }
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(changeListener);
            viewPager.setOnTouchListener(viewPageTouchListener);
            // The arrow and autoplay appear only with more than one photo, and autoplay also needs
            // this page to be the current one.
            if (numPicture > 1) {
                nextImg.setVisibility(VISIBLE);
                if (currPos == position) {
                    startAutoPlayThread();
                }
            }
            lRecyclerViewAdapter.addHeaderView(photoView);
        }

    }

    /**
     * The title uses the item's simple name and falls back to the bean's detailed info.
     * NewExpressionUtil turns that text into a span scaled by 0.5f, which both title views share.
     */
    private void fillTopView() {
        if (!TextUtils.isEmpty(mInfoItem.m_strSimpleName)) {
            SpannableString spanString = NewExpressionUtil.getText(mContext, mInfoItem.m_strSimpleName, 0.5f);
            detailNameTv.setText(spanString);
            boldPoiTitle.setText(spanString);
        } else if (tripSharBean != null) {
            SpannableString spanString = NewExpressionUtil.getText(mContext, tripSharBean.getDetailedInfo(), 0.5f);
            detailNameTv.setText(spanString);
            boldPoiTitle.setText(spanString);
        }

        // The thumbnail shows the first photo's thumbnail URL; with no bean or no photos, the
        // thumbnail and its frame are both hidden.
        if (tripSharBean == null || tripSharBean.getPhotos() == null || tripSharBean.getPhotos().size() == 0) {
            poiImg.setVisibility(View.GONE);
            poiImgBg.setVisibility(View.GONE);
        } else {
            List<PhotoInfo> photoInfoList = tripSharBean.getPhotos();
            if (photoInfoList != null && photoInfoList.size() > 0) {
                PhotoInfo photoInfo = photoInfoList.get(0);
                Tools.setImageViewBitmap(mContext, poiImg, photoInfo.getThumUrl());
            }
        }

    }

    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        if (clickId == com.synoria.worldlist.R.id.ll_checkd) {
            // Checkout goes ahead only after the login check passes, and the user's own entry just
            // gets the gray background again.
            if (UserLogic.isLoginSuccess(mContext, null)) {
                if (tripSharBean.getUserId() == SettingUtil.getInstance().getUserId()) {
                    llcheckout.setBackground(getResources().getDrawable(R.drawable.bg_round_corner_gray_btn_normal));
                } else {
                    // Builds a one-item order list for the success screen. The bean's price is
                    // converted with UnitConvert from its currency to a display amount labelled
                    // CNY, and the raw price is kept as the receipt amount; the list and the bean
                    // go in as extras.
                    BuyerBuyBean buyerBuyBean = new BuyerBuyBean();
                    buyerBuyBean.setId(tripSharBean.getOid() + "");
                    buyerBuyBean.setOrderType("TRIPSHARING");
                    Map<String, String> param = new HashMap<>();
                    String userId = SettingUtil.getInstance().getUserId() + "";
                    String loginId = SettingUtil.getInstance().getLoginId() + "";
                    param.put("userId", userId);
                    param.put("loginId", loginId);
                    param.put("orderInfo", new Gson().toJson(buyerBuyBean));
                    DialogShowLogic.showDialog(mContext, "", true);
                    String totalAmount = tripSharBean.getSharingPrice() + "";
                    List<NewOrderBean> result = new ArrayList<>();
                    NewOrderBean newOrderBean = new NewOrderBean();
                    newOrderBean.setId(tripSharBean.getOid());
                    newOrderBean.setTotalAmount(UnitConvert.getShowRmbPrice(Float.parseFloat(totalAmount), UnitConvert.getCurrencyByStr(tripSharBean.getCurrency())) + "");
                    newOrderBean.setCurrency("CNY");
                    newOrderBean.setOrderType("TRIPSHARING");
                    newOrderBean.setReceiptAmount(tripSharBean.getSharingPrice() + "");
                    result.add(newOrderBean);
                    Intent intent = new Intent(mContext, TripSharingSuccessActivity.class);
                    intent.putExtra("list", (Serializable) result);
                    intent.putExtra("tripSharBean", tripSharBean);
                    mContext.startActivity(intent);


                }
            }
        } else if (clickId == com.synoria.worldlist.R.id.ll_chat) {
            // A loginSuccess result of -1 counts as logged out; a toast is shown and nothing
            // opens.
            if (SettingUtil.getInstance().loginSuccess() == -1) {
                Tools.showToast(R.string.sFriendLogin);
                return;
            }

            // An owner missing from the local contact table opens their profile page. A known
            // contact opens a direct chat carrying the user id and the nickname.
            if (null == ImDb.getContact(tripSharBean.getUserId(), 1)) {
                Tools.jump2BoobuzPage(mContext, tripSharBean.getUserId());
            } else {
                Intent toChatIntent = new Intent();
                toChatIntent.setClass(mContext, SingleChatActivity.class);
                toChatIntent.putExtra("toUserId", tripSharBean.getUserId());
                if (null != tripSharBean) {
                    toChatIntent.putExtra("toUserNickname", tripSharBean.getBoobuzInfoBean().getNickname());
                }
                mContext.startActivity(toChatIntent);
            }

        } else if (clickId == com.synoria.worldlist.R.id.detail_slide_left_button
                || clickId == com.synoria.worldlist.R.id.poi_title
                || clickId == com.synoria.worldlist.R.id.detail_TextView
                || clickId == com.synoria.worldlist.R.id.detail_slide_right_button
                || clickId == com.synoria.worldlist.R.id.top_fl) {
            // Slide arrows, both titles and the top frame are passed on by id to the owning
            // listener, if one was given.
            if (clickListener != null) {
                clickListener.onClick(view.getId());
            }
        } else if (clickId == com.synoria.worldlist.R.id.nextImg) {
            stopAutoPlayThread();
            // Wraps forward: with 4 photos, page 3 plus one gives page 0.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % numPicture);
        } else if (clickId == com.synoria.worldlist.R.id.preImg) {
            stopAutoPlayThread();
            // Steps back one page, so with 4 photos page 2 goes to page 1.
            viewPager.setCurrentItem((viewPager.getCurrentItem() - 1) % numPicture);
        } else if (clickId == com.synoria.worldlist.R.id.poi_back_btn) {
            // The back button hands both the id and the item to the detail callback.
            if (detailCallBack != null) {
                detailCallBack.onClick(view.getId(), mInfoItem);
            }
        }
    }

    /**
     * Records the panel height that the scroll listener compares against, then animates to the
     * top. The scroll events this produces restyle the header through onScrollChanged.
     */
    public void scrollToTop(int showMaxHeight) {
        this.showMaxHeight = showMaxHeight;
        innerScrollView.smoothScrollTo(0, 0);
    }

    /**
     * 详情页手势滑动功能1/2（此方法在需要滑动处理的Fragment中调用）
     */
    public void setInnerScrollParent(UpAndDownRelativeLayout upAndDownRelativeLayout) {
        innerScrollView.parentView = upAndDownRelativeLayout;
    }

    /**
     * 详情页手势滑动功能2/2（此方法在不需要滑动处理的Fragment中调用）
     */
    public void removeInnerScrollParent() {
        innerScrollView.parentView = null;
    }

    /**
     * The open state is recorded even when bottomView has not been found, and the view is shown or
     * hidden to match it.
     */
    public void showBottomView(boolean isOpen) {
        this.isOpen = isOpen;
        if (bottomView != null) {
            if (isOpen) {
                bottomView.setVisibility(View.VISIBLE);
            } else {
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only 0 and 255 restyle the header; any other value changes just the two background alphas.
     * With 255, the arrows come back only as isShowLeftBtn and isShowRightBtn allow.
     */
    public void setTopInfoAlpha(int i, boolean isVisabHide) {
        if (topInfoView != null) {
            topInfoView.getBackground().setAlpha(i);
            topDivider.getBackground().setAlpha(i);
        }
        if (i == 0)//白天转为黑夜主题
        {
            topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
            leftBtn.setImageResource(R.drawable.z_slide_to_left_night);
            rightBtn.setImageResource(R.drawable.z_slide_to_right_night);
            poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
            leftBtn.setVisibility(GONE);
            rightBtn.setVisibility(GONE);
            poiBackBtn.setImageResource(R.drawable.z_back_night);
            poiBackBtn.setVisibility(VISIBLE);
            // isVisabHide picks between the show and the hide arrow icon.
            if (isVisabHide) {
                hideImg.setImageResource(R.drawable.poi_show_night);
            } else {
                hideImg.setImageResource(R.drawable.poi_hide_night);
            }
            detailNameTv.setVisibility(View.GONE);
            boldPoiTitle.setVisibility(View.VISIBLE);
            topDivider.getBackground().setAlpha(0);
            topDivider.setVisibility(View.GONE);
        } else if (i == 255)//黑夜转为白天主题
        {
            // The theme's TypedArray is recycled once its last drawable has been read, so any new
            // read must come before that call.
            TypedArray ta = ThemeChangeLogic.getViewTyped((Activity) mContext);
            leftBtn.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_previous));
            rightBtn.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_next));
            hideImg.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_panel_arrow_up));
            poiImgBg.setBackgroundDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_travelbook_picture_bg));

            if (isShowLeftBtn)
                leftBtn.setVisibility(VISIBLE);
            if (isShowRightBtn)
                rightBtn.setVisibility(View.VISIBLE);
            detailNameTv.setVisibility(VISIBLE);
            poiBackBtn.setVisibility(GONE);
            topFl.setBackgroundDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_page_bg));
            ta.recycle();
            boldPoiTitle.setVisibility(View.GONE);
            detailNameTv.setVisibility(View.VISIBLE);

            topDivider.getBackground().setAlpha(255);
            topDivider.setVisibility(View.VISIBLE);
        }
    }

    public void setHideImg(int resId) {
        hideImg.setImageResource(resId);
    }

    public void setHideImg(Drawable drawable) {
        hideImg.setImageDrawable(drawable);
    }

    public void setHideImgIsVisable(boolean visable) {
        hideImg.setVisibility(visable ? VISIBLE : GONE);
    }

    /**
     * Schedules PlayTask at once and then every 1500 ms, starting again from picture 0. It does
     * nothing with one picture or while already playing, and creates a new Timer when stop has
     * cleared the old one, since a cancelled Timer accepts no new tasks.
     */
    public void startAutoPlayThread() {
        if (numPicture > 1 && !isPlaying) {
            isPlaying = true;
            picturePos = 0;
            playTask = new PlayTask();
            if (playTimer == null) {
                playTimer = new Timer();
            }
            playTimer.schedule(playTask, 0, 1500);
        }
    }

    /**
     * Cancelling the Timer drops its scheduled task, and clearing isPlaying lets
     * startAutoPlayThread schedule again later.
     */
    public void stopAutoPlayThread() {
        isPlaying = false;
        if (playTimer != null) {
            playTimer.cancel();
            playTimer.purge();
            playTimer = null;
        }
    }

    public int getInnerScrollY() {
        return innerScrollView.getScrollY();
    }

    /**
     * Tick counter that PlayTask advances; startAutoPlayThread resets it to 0.
     */
    private int picturePos;

    /**
     * Runs on the Timer thread and only posts a message, so the page itself changes on mHandler's
     * thread. With 3 pictures, successive ticks show pages 0, 1, 2 and then 0 again.
     */
    public class PlayTask extends TimerTask {

        @Override
        public void run() {
            if (mContext == null)
                return;
            // A tick is skipped, without advancing the counter, unless the host is a
            // BaseMapActivity that reports itself resumed.
            if (((Activity) mContext instanceof BaseMapActivity && ((BaseMapActivity) mContext).isResume())) {
                try {
                    // Exceptions are swallowed here because an exception escaping a TimerTask ends
                    // the Timer's thread and with it every later tick.
                    mHandler.sendMessage(mHandler.obtainMessage(PIC_CHANGE, picturePos % numPicture, 0));
                    picturePos++;
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Showing the back button hides both arrows; hiding it leaves the arrows as they were.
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

    /**
     * Sets the pager height to 0.5625 of the given height, so 1920 gives 1080. The cast means the
     * pager's parent must be a FrameLayout, and showMaxHeight is only stored once the pager
     * exists.
     */
    public void initViewP(int height, int showMaxHeight) {
        if (viewPager != null) {
            this.showMaxHeight = showMaxHeight;
            FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            para.height = (int) (height * 0.5625);
            viewPager.setLayoutParams(para);
        }
    }

    public void setViewPagerMargTop(int marginTop, int margBottom) {
    }

    /**
     * An image tap stops autoplay and opens the preview at the tapped index, or the grid of all
     * photos when isCheckAll is set. The list passed on is the one the adapter supplies.
     */
    private void setViewPageClickEvent() {

        adapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
            @Override
            public void imageClick(boolean isCheckAll, int picPos, List<PhotoInfo> list) {
                if (linePictures == null || linePictures.size() == 0) {
                    return;
                }
                stopAutoPlayThread();

                if (!isCheckAll) {
                    Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                    intent.putExtra("clickPos", picPos);
                    intent.putExtra("title", mInfoItem.m_strSimpleName);
                    intent.putExtra("linePictures", (Serializable) list);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ShowImageGridViewActivity.class);
                    intent.putExtra("title", mInfoItem.m_strSimpleName);
                    intent.putExtra("linePictures", (Serializable) list);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Releases the pager adapter, detail adapter, recycler, timer and partner loader, then removes
     * all children. Callers must not use the view afterwards, because the cached adapters and
     * recycler are null.
     */
    public void recycleView() {
        if (null != adapter) {
            adapter.recycleView();
            adapter = null;
        }
        if (tripShareingDetailAdapter != null) {
            tripShareingDetailAdapter.destroyAdapterView();
            tripShareingDetailAdapter = null;
        }
        if (tripShareRecycler != null) {
            tripShareRecycler.destroyDrawingCache();
            tripShareRecycler.removeAllViews();
            tripShareRecycler = null;
        }
        changeListener = null;
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
            playTask = null;
        }
        if (placePartnerView != null) {
            placePartnerView.removeLoadRunnable();
            placePartnerView = null;
        }
        removeAllViews();
        System.gc();
    }

    /**
     * TripSharing详情页懒加载网络数据
     */
    boolean isLazyData = false;

    /**
     * Posts the loader on mHandler after delaMil milliseconds, and schedules nothing when no bean
     * matched. Each call posts another runnable, but only the first one does any work.
     */
    public void lazyData(long delaMil) {
        if (tripSharBean != null) {
            mHandler.postDelayed(lazyLoadRunn, delaMil);
        }
    }

    private Runnable lazyLoadRunn = new Runnable() {
        @Override
        public void run() {
            if (!isLazyData) {
                isLazyData = true;
                fillPartnerNearbyView();
            }
        }
    };

    /**
     * PlacePatnerView loads the data and is kept so recycleView can stop its loader. Only a
     * two-element result is used: the first array is mapped with view type 1 and the second with
     * view type 2, and they are appended with a closing view type 25 row. After recycleView the
     * null adapter check makes the callback add nothing.
     */
    private void fillPartnerNearbyView() {
        placePartnerView = new PlacePatnerView(mContext, mInfoItem, new LoadDataCallBack() {
            @Override
            public void loadDataSuccess(List<RecommendPOIBean[]> poiAndPlaceList) {
                if (poiAndPlaceList != null && poiAndPlaceList.size() == 2) {
                    List<RecommendPOIBean> datas = PoiUtils.recommendPOIArrsToListByViewType(poiAndPlaceList.get(0), 1);
                    datas.addAll(PoiUtils.recommendPOIArrsToListByViewType(poiAndPlaceList.get(1), 2));
                    if (tripShareingDetailAdapter != null) {
                        tripShareingDetailAdapter.getDataList().addAll(datas);
                        RecommendPOIBean empty = new RecommendPOIBean();
                        empty.viewType = 25;
                        tripShareingDetailAdapter.getDataList().add(empty);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    /**
     * True when there is no item, or when both coordinates are non-zero; a point with either
     * coordinate exactly 0 counts as having no position.
     */
    public boolean isHavePosition() {
        return mInfoItem == null
                || (mInfoItem.m_fx != 0 && mInfoItem.m_fy != 0);
    }
}
