package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.login.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail item for a travel book POI: a photo pager with previous/next arrows, a header that turns
 * from a transparent overlay into a compact title bar as the inner scroll view moves, and a
 * handler that applies results to the views.
 */
public class TravelBookInfoItemView extends LinearLayout implements View.OnClickListener {


    private View view;
    private ViewPager poiViewpager;
    private PoiViewPagerAdapter poiAdapter;
    private POIDetailInfoBean poiDetailInfoBean;
    private ImageView poiBackBtn;
    private ImageView leftBtn;
    private ImageView rightBtn;
    private ImageView hideImg;
    private RoundedImageView poiImg;
    private ImageView taxiImage;

    private View topInfoView;

    private View topFl;
    private TextView hotelBoldPrice;
    private TextView boldPoiTitle;
    private TextView detailNameTv;
    private ImageView detailIconBtn;

    private View detail_iconbutton_container;
    private View detail_iconbutton_social_container;
    private View poiImgBg;
    private InnerScrollView innerScrollView;
    private TravelbookPoiBottomInfoView poiBottomInfoView;

    private ImageView preImg;
    private ImageView nextImg;

    private View llInCorrectView;
    private View llCorrectView;
    private ImageView favImg;
    private TextView favTv;
    private Context mContext;

    private View topDivider;
    private int showMaxHeight;
    private InfoBarItem infoItem;
    private List<PhotoInfo> linePicture = new ArrayList<>();
    private boolean isHotel = false;
    private boolean isShowTopPrice = false;

    public final int TRAFFIC_LIKE = -3;
    public final int TRAFFINC_UNLIKE = -2;
    public final int TRIP_LIKE = -4;

    /**
     * Message codes for mHanler; each must stay distinct, since handleMessage dispatches on what
     * alone.
     */
    private final int COMPLETE = 2;
    private final int CANCLE = 3;
    private final int FILL_TOP_VIEW = 4;
    private final int SHOW_TOAST = 5;
    private final int PAGE_CODE = 6;
    private final int LOAD_INFO = 9;
    private final int LOAD_PRODUCT = 13;
    private final int ONLINE_RECOMMENDATION = 14;
    private final int LIKE_CLICK = 15;
    private final int LOAD_UPDATE = 16;
    private final int CHECK_IN = 18;
    private final int DISLIKE = 19;
    private final int IS_EXIST_FAVORITE = 17;

    public TravelBookInfoItemView(Context context) {
        super(context);
    }

    /**
     * Handler built without a Looper, so it binds to the thread that creates this view (normally
     * the UI thread). Work done elsewhere posts here by message code so that views are only
     * touched on that thread.
     */
    Handler mHanler = new Handler() {
        @Override
        public void handleMessage(Message msgValue) {
            switch (msgValue.what) {
                case CANCLE:
                    Toast.makeText(mContext, "取消", Toast.LENGTH_SHORT).show();
                    break;
                case COMPLETE:
                    Toast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
                    break;
                case FILL_TOP_VIEW:
                    if (poiDetailInfoBean != null) {
                        poiBottomInfoView.setPOIDetailInfoBean(poiDetailInfoBean);
                        loadTopView();
                    }
                    break;
                case SHOW_TOAST:
                    Toast.makeText(mContext, R.string.sCheckPathOptionNotCar, Toast.LENGTH_SHORT).show();
                    break;
                case PAGE_CODE:
                    // arg1 carries the page index to show.
                    poiViewpager.setCurrentItem(msgValue.arg1);
                    break;
                case LOAD_INFO:
                    fillPoiOnlineInfo();
                    break;
                case LIKE_CLICK:
                    // LIKE_CLICK, LOAD_UPDATE, CHECK_IN and DISLIKE all expect a String in obj;
                    // any other type throws ClassCastException here.
                    clickLikeCallBack((String) msgValue.obj);
                    break;
                case LOAD_UPDATE:
                    loadUpdatePoi((String) msgValue.obj);
                    break;
                case IS_EXIST_FAVORITE:
                    // Both this cast and the ones in the listeners require mContext to be an
                    // Activity.
                    TypedArray array = ThemeChangeLogic.getViewTyped((Activity) mContext);
                    // obj must be a Boolean; a null would throw while unboxing. In the true branch
                    // favTv keeps its current text.
                    if ((Boolean) msgValue.obj) {
                        favImg.setImageResource(R.drawable.z_plus_favorite_active);
                    } else {
                        favImg.setImageResource(R.drawable.z_favorite_night);
                        favTv.setText(R.string.sAddToFavorite);
                    }
                    array.recycle();
                    break;
                case CHECK_IN:
                    checkInSuccess((String) msgValue.obj);
                    break;
                case DISLIKE:
                    dislikeCallback((String) msgValue.obj);
                    break;
            }
        }
    };

    // filpper touch listener
    private OnTouchListener filpperTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the pager stops auto-play.
            stopAutoPlayThread();
            // Returning false leaves the event unconsumed, so the pager still receives it and can
            // swipe.
            return false;
        }
    };

    private String sThumbURL = "";
    private boolean bDisplaying = false;
    private boolean isSendingLike = false;
    private boolean isSendingDislike = false;

    private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {

        @SuppressLint("Range")
        @Override
        public void onScrollChanged(int scrollX, int scrollY, int oldx, int oldy) {
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            Debuglog.i("setalp", " onScrollChanged alphavalue=" + topInfoView.getAlpha());
            // Every later step touches views, so nothing changes until the pager has been set.
            if (null == poiViewpager) {
                return;
            }
            // The header only switches while the scroll view is at showMaxHeight; at any other
            // height, scrolling leaves the header as it is.
            if (innerScrollView.getHeight()==showMaxHeight) {
                // Threshold in pixels; at a density of 3.0, 20 dp becomes 60 px. A scrollY exactly
                // equal to it matches neither branch, so the header keeps whatever state it
                // already has.
                int criticalHeight = Tools.dp2Px(mContext, 20);
                if (scrollY > criticalHeight) {
                    // scrolled down: show the compact title bar
                    if(topInfoView.getAlpha()!=255)
                    {
                        rightBtn.setVisibility(GONE);
                        poiBackBtn.setVisibility(VISIBLE);
                        poiBackBtn.setImageDrawable(typedArray.getDrawable(19));
                        leftBtn.setImageDrawable(typedArray.getDrawable(10));
                        rightBtn.setImageDrawable(typedArray.getDrawable(8));
                        hideImg.setImageDrawable(typedArray.getDrawable(13));
                        poiImgBg.setBackgroundDrawable(typedArray.getDrawable(428));
                        setPoiIcon(poiImg,DateUtils.isDayNight(),false);


                        if (boldPoiTitle.getVisibility() == View.VISIBLE) {
                            boldPoiTitle.setVisibility(View.GONE);
                        }
                        if (detailNameTv.getVisibility() == View.GONE) {
                            detailNameTv.setVisibility(View.VISIBLE);
                        }
                        if (isHotel || isShowTopPrice) {
                            hotelBoldPrice.setVisibility(View.GONE);
                        }
                        detailIconBtn.setClickable(true);
                        // Traffic sign POIs never show the icon button container. Photo/text types
                        // and type 902 use the social container instead of the regular one.
                        if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                            detail_iconbutton_container.setVisibility(View.GONE);
                        } else if (Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) || infoItem.m_OrigPoitype == 902) {
                            detail_iconbutton_social_container.setVisibility(View.VISIBLE);
                        } else {
                            detail_iconbutton_container.setVisibility(View.VISIBLE);
                        }
                        if (null != llInCorrectView) {
                            llInCorrectView.setVisibility(View.VISIBLE);
                            llInCorrectView.setClickable(true);
                        }

                        if (null != llCorrectView) {
                            llCorrectView.setClickable(true);
                            llCorrectView.setVisibility(View.VISIBLE);
                        }

                        // Background alpha is 0 to 255, so this makes the top bar opaque; the
                        // restore branch sets it back to 0.
                        topInfoView.getBackground().setAlpha(255);
                        topFl.setBackgroundColor(0x00000000);
                        topDivider.setVisibility(View.VISIBLE);
                        topDivider.getBackground().setAlpha(255);
                        detail_iconbutton_container.setAlpha(255 * 1.0f);
                        if (taxiImage != null) {
                            // ImageView's int alpha is also 0 to 255. The taxi icon is hidden
                            // while the compact bar is shown and made fully visible again near the
                            // top.
                            taxiImage.setAlpha(0);
                        }
                        typedArray.recycle();
                    }

                } else if (scrollY < criticalHeight) {
                    // near the top: restore the transparent overlay header
                    if(topInfoView.getAlpha()!=0)
                    {
                        leftBtn.setVisibility(GONE);
                        rightBtn.setVisibility(GONE);
                        poiBackBtn.setVisibility(VISIBLE);
                        poiBackBtn.setImageResource(R.drawable.z_back_night);
                        poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
                        setPoiIcon(poiImg,false,false);
                        hideImg.setImageResource(R.drawable.poi_hide_night);

                        if (boldPoiTitle.getVisibility() == View.GONE) {
                            boldPoiTitle.setVisibility(View.VISIBLE);
                        }

                        if (isHotel || isShowTopPrice) {
                            hotelBoldPrice.setVisibility(View.VISIBLE);
                        }

                        if (detailNameTv.getVisibility() == View.VISIBLE) {
                            detailNameTv.setVisibility(View.GONE);
                        }
                        if (isHotel || isShowTopPrice) {
                            hotelBoldPrice.setVisibility(View.VISIBLE);
                        }
                        detailIconBtn.setClickable(false);
                        if (null != llInCorrectView) {
                            llInCorrectView.setVisibility(View.GONE);
                            llInCorrectView.setClickable(false);
                        }

                        if (null != llCorrectView) {
                            llCorrectView.setClickable(false);
                            llCorrectView.setVisibility(View.GONE);
                        }

                        // Mirrors the compact-header branch and hides whichever container that
                        // branch may have shown. Line 277 then hides the regular container for
                        // every type.
                        if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                            detail_iconbutton_container.setVisibility(View.GONE);
                            detail_iconbutton_social_container.setVisibility(View.GONE);
                        } else if (!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)
                                && !Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && infoItem.m_OrigPoitype != 902) {
                            detail_iconbutton_container.setVisibility(View.GONE);
                        } else {
                            detail_iconbutton_social_container.setVisibility(View.GONE);
                        }
                        topInfoView.getBackground().setAlpha(0);
                        topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
                        topDivider.setVisibility(View.GONE);
                        topDivider.getBackground().setAlpha(0);
                        detail_iconbutton_container.setVisibility(View.GONE);
                        if (taxiImage != null) {
                            taxiImage.setAlpha(255);
                        }
                    }

                }
            }

        }

        @Override
        public void scrollBottom() {

        }
    };
    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

            // The last page index is the local photo count plus the online line pictures, minus
            // one. For example, 3 local and 2 online gives index 4, which hides the next arrow.
            // This test runs before the position 0 test, so with a single page only the previous
            // arrow shows. poiDetailInfoBean must be set before pages change.
            if (position == (poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length)
                    + (linePicture == null ? 0 : linePicture.size()) - 1) {
                nextImg.setVisibility(View.GONE);
                preImg.setVisibility(View.VISIBLE);
            } else if (position == 0) {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.GONE);
            } else {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.VISIBLE);
            }
            if (poiAdapter != null) {
                // Keeps the adapter's notion of the current page in step with the pager.
                poiAdapter.setCurrentPosition(position);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };


    boolean isHavaOnLinePicture = false;
    private int updatePoiCode = -1;


    /**
     * Refreshes the detail icon when the traffic type changes
     */
    TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {

        @Override
        public void tranficTypeChanged(int trafficType) {
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            // Redraws the detail icon for the new traffic type using the current theme's
            // attributes.
            showDetailIconImage(trafficType, typedArray);
        }
    };

    private boolean isOpen = false;


}
