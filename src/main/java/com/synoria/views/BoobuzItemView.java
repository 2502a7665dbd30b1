/*
 * Shows one user's detail page inside a swipeable panel: a top bar with avatar and title, a shared
 * header moved between five tab scroll views, a bottom info strip and a row of friend, chat and
 * review buttons. The constructor builds every view and registers a friend-change receiver.
 * getDetailInfo loads local detail and then, through the FILL_TOP_VIEW message, runs loadData,
 * which starts the network loads. Their results arrive on worker threads and reach the views
 * through mHanler messages, merged into one shared POIDetailInfoBean and pushed into the header,
 * bottom view and info strip, whichever already exist. Callers set the top-bar style with
 * setTopInfoAlpha and must call recycleView to unregister the receiver and release child views.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.receivers.FriendReciver;
import com.synoria.db.NotificationOperDb;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.BrowserActivity;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.TalksListActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.map.logics.TrafficTypeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.synoria.views.PoiDetailViews.BoobuzMomentView;
import com.synoria.views.PoiDetailViews.BoobuzPlaceView;
import com.synoria.views.PoiDetailViews.BoobuzSettingView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so every clickable child in the inflated layout goes through the
 * single onClick below, which branches on view id.
 */
public class BoobuzItemView extends LinearLayout implements View.OnClickListener{
    /**
     * Bottom action buttons. They are looked up only in initBottomView, which runs only for a
     * non-zero user id, so they stay null for an item without a user.
     */
    private View addBottomView,agreeBottomView,refuseBottomView,positionBottomView,chatBottomView,reviewBottomView, converseBottomView,myPageBottomView,topFl;
    private TextView addTv;
    private View view;
    private InnerScrollView innerScrollView;
    private InnerScrollView momentScrollView;
    private InnerScrollView settingScrollView;
    private InnerScrollView reviewScrollView;
    private InnerScrollView placeScrollView;
    private LinearLayout momentTopContainer;
    private LinearLayout reviewTopContainer;
    private LinearLayout placeTopContainer;
    private LinearLayout settingTopContainer;
    private LinearLayout momentContainer;
    private LinearLayout pageTopContainer;
    private LinearLayout reviewContainer;
    private LinearLayout placeContainer;
    private BoobuzTopView boobuzTopView;
    private TextView cityTv;
    private BoobuzSettingView boobuzSettingView;
    private BoobuzMomentView boobuzMomentView;
    private BoobuzPlaceView boobuzPlaceView;
    private BoobuzPlaceView boobuzReviewView;
    private ImageView leftBtn, rightBtn,poiBackBtn;
    private ImageView hideImg, poiImg;
    private CircleImageView userImage, userPhoto;
    private ImageView detailIconBtn,detailIconSocial;
    private TextView detailNameTv,boldPoiTitle;
    private PoiBottomInfoView poiBottomInfoView;
    private LinearLayout pageContainer;
    private InfoBarItem mInfoItem;
    private View detail_iconbutton_container;
    /**
     * poiDetailInfoBean collects local detail, online counts, contact fields and profile data from
     * several loaders; getBoobuzInfoSuccess assigns boobuzProfilebean the same reference, not a
     * copy.
     */
    private POIDetailInfoBean poiDetailInfoBean, boobuzProfilebean;
    private PoiOnlineInfoBean onlinePoiInfoBean;
    private BoobuzInfoBean boobuzInfoBean;
    private boolean isSlide = true;

    private ImageView countryImg, genderImg;
    private String avartUrl;
    /**
     * Holds the non-null photos from each loadBoobuzInfo call and is handed to the header; once
     * recycleView sets it to null, the null check skips appending.
     */
    private List<PhotoInfo> onlinePictures = new ArrayList<PhotoInfo>();
    private PoiGenInfoBean poiGenInfoBean;
    private RelativeLayout report;
    private ProfileBean profileBean;
    /**
     * Whether this user's position may be shown: always true when the item always shows position,
     * otherwise copied from the item. It gates the map jump, the taxi and detail icon clicks, and
     * the user-info request at the end of initView.
     */
    private boolean showPosition = false;
    private boolean isHavePermission = true;
    private View bottomView;
    private View contentView;
    private BoobuzBottomView boobuzBottomView;
    /**
     * Cleared when the item has no user id; showCountryImg and the solid style in setTopInfoAlpha
     * check it before showing the flag again.
     */
    private boolean isShowCountryImg = true;
    /**
     * Cleared when the item is the signed-in user, which keeps the icon container and the header's
     * taxi icon from being shown on scroll.
     */
    private boolean isShowTaxiImage = true;
    /**
     * Tab to open after loadData: 0 page, 1 moment, 2 place, 3 review, 4 setting, taken from the
     * item's buzSelectTab.
     */
    private int currentSelectTab = 0;

    private View noPermissionView;
    private View progressView;

    private Context mContext;
    private LayoutInflater mInflater;
    private DetailViewCallBack detailCallBack;
    private PoiDetailInfoItemView.DetailItemClickListener clickListener;
    private boolean isShowLeftBtn, isShowRightBtn;//显示左边右边按钮以切换不同poi
    private int currPos;
    private MPoint point;
    private float centerx;
    private float centery;
    /**
     * Map coordinates of the user. They start from the item and are replaced by the converted
     * server latitude and longitude in getBoobuzInfoSuccess; getPositionInformation reports them
     * and the map jump uses them.
     */
    double userFx = 0, userFy = 0;
    private long nPoiId;
    private int transToolType;
    /**
     * Message codes for mHanler. Network callbacks and worker threads send them so that view
     * changes run on the handler's thread.
     */
    private final int ONLINE_INFO = 9;
    private final int BOOBUZ_INFO = 12;
    private final int GET_BOOBUZ_INFO_FAINED = 15;
    public int getBoobuzInfoFlag = 0;//0 not start ,1 starting,2:success,3:fainded
    private final int FILL_TOP_VIEW = 14;
    private final int REFUSE_SUCCESS = 18;
    private final int REFUSE_FAIL = 19;
    private final int AGREE_SUCCESS = 20;
    private final int AGREE_FAIL = 21;
    private final int ADD_FAIL = 22;
    private final int ADD_SUCCESS = 23;
    private boolean isShowPoiBottomInfoView = true;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this view, and every case below runs there.
     */
    Handler mHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String strError = (String) msg.obj;
            switch (msg.what) {
                // loadBoobuzInfo reads onlinePoiInfoBean, which the worker thread in
                // getOnlinePoiInfor writes just before sending this message.
                case ONLINE_INFO:
                    loadBoobuzInfo(onlinePoiInfoBean);
                    break;
                case BOOBUZ_INFO:
                    getBoobuzInfoSuccess();
                    break;
                // Sent by getDetailInfo once poiDetailInfoBean holds the local detail. Both top
                // views are fed first and only then does loadData start, so the loaders merge into
                // the filled bean. After recycleView nulls boobuzTopView this message does
                // nothing.
                case FILL_TOP_VIEW:
                    if (boobuzTopView != null){
                        boobuzTopView.setPoiDetailInfoBean(poiDetailInfoBean);
                        poiBottomInfoView.setPOIDetailInfoBean(poiDetailInfoBean);
                        loadData();
                    }
                    break;
                case GET_BOOBUZ_INFO_FAINED:
                    getBoobuzInfoFlag = 3;
                    break;
                // Returns to the not-yet-friends state: the add button is shown and clickable
                // again. The try block absorbs any failure while changing the buttons, for example
                // when they were never looked up.
                case REFUSE_SUCCESS:
                    try {
                        positionBottomView.setVisibility(GONE);
                        chatBottomView.setVisibility(GONE);
                        addBottomView.setVisibility(VISIBLE);
                        addBottomView.setOnClickListener(BoobuzItemView.this);
                        reviewBottomView.setVisibility(VISIBLE);
                        agreeBottomView.setVisibility(GONE);
                        refuseBottomView.setVisibility(GONE);
                    } catch (Exception e) {
                    }

                    break;
                // contactBean was set by the worker thread in agreeFriend before this message was
                // sent. The setting tab opens through clickCallBack, and chat replaces add.
                case AGREE_SUCCESS:
                    showSettingView();
                    boobuzSettingView.setContactBean(contactBean);
                    if (clickCallBack != null){
                    	clickCallBack.onCallBack(R.id.action_setting);
                    }
                    positionBottomView.setVisibility(GONE);
                    chatBottomView.setVisibility(VISIBLE);
                    addBottomView.setVisibility(GONE);
                    reviewBottomView.setVisibility(VISIBLE);
                    agreeBottomView.setVisibility(GONE);
                    refuseBottomView.setVisibility(GONE);
                    break;
                // All three failures share one toast, and the button state is left as it was.
                case REFUSE_FAIL:
                case AGREE_FAIL:
                case ADD_FAIL:
                    Tools.showToast(com.login.R.string.sSendFail);
                    break;
                // The add button turns gray, becomes unclickable and reads as added, matching the
                // already-invited branch of initBottomView.
                case ADD_SUCCESS:
                    addBottomView.setClickable(false);
                    addTv.setText(com.login.R.string.sAdded);
                    addBottomView.setBackgroundDrawable(BoobuzItemView.this.getResources().getDrawable(com.login.R.drawable.bg_round_corner_gray_btn_normal));
                    Tools.showToast(com.login.R.string.sSendSuccess);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Both autoplay controls forward to the header and do nothing once recycleView has nulled it.
     */
    public void startAutoPlayThread(){
        if (boobuzTopView != null){
            boobuzTopView.startAutoPlayThread();
        }
    }
    public void stopAutoPlayThread(){
        if (boobuzTopView != null){
            boobuzTopView.stopAutoPlayThread();
        }
    }

    /**
     * Marks this user's notifications as read and cancels them on a new background thread, keyed
     * by the user id. Items with an id of 0 or below are skipped.
     */
    public void cancelNoticAndToReaded() {
        if (mInfoItem.m_lBoobuzUserId > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NotificationOperDb.getInstance().unreadToReadedByMsgId(mInfoItem.m_lBoobuzUserId);
                    NotificationOperDb.getInstance().cancelNotificationByMsgId(mInfoItem.m_lBoobuzUserId);
                }
            }).start();
        }
    }

    /**
     * Stores maxHeight, which the scroll listener compares with the scroll view height before
     * changing the top-bar style, and passes both sizes to the header.
     */
    public void initViewP(int height, int maxHeight) {
        this.showMaxHeight = maxHeight;
        if (boobuzTopView != null)
            boobuzTopView.initViewP(height, maxHeight);
    }

    /**
     * Contact record for this user, or null when the user is not a contact. It is loaded in
     * initView and replaced on agreement, and it decides the bottom buttons in initBottomView and
     * whether the converse button shows.
     */
    private BaseContactBean contactBean;
    /**
     * Tab switch shared by the header's tab bar, loadData and the friend handlers. Choosing the
     * tab that is already selected returns early; selectBtnId starts at 0, so the first real tab
     * id always gets through.
     */
    ClickCallBack clickCallBack = new ClickCallBack() {
		@Override
		public void onCallBack(int selectId) {
			 // The taxi icon is not a tab. It is routed to the detail icon button so that onClick
			 // applies the same showPosition check.
			 if(selectId==R.id.taxi_icon_btn)
             {
                 detailIconBtn.performClick();
                 return;
             }
			if (selectBtnId == selectId)
				return;
			selectBtnId = selectId;
			if (boobuzTopView!=null)
				boobuzTopView.changeSelectBar(selectId);
			// Each tab has its own scroll view, so all five are reset to the top before one is
			// shown; a tab left scrolled down would otherwise reappear with the header out of
			// view.
			innerScrollView.scrollTo(0, 0);
			momentScrollView.scrollTo(0, 0);
			placeScrollView.scrollTo(0, 0);
			reviewScrollView.scrollTo(0, 0);
			settingScrollView.scrollTo(0, 0);
			if (selectId == R.id.action_place) {
				// The single boobuzTopView header has to be detached before it is added to another
				// container, because an Android view can have only one parent and addView throws
				// otherwise.
				removeHeaderViews();
				placeTopContainer.addView(boobuzTopView);
				innerScrollView.setVisibility(View.GONE);
				reviewScrollView.setVisibility(View.GONE);
				momentScrollView.setVisibility(View.GONE);
				placeScrollView.setVisibility(View.VISIBLE);
				settingScrollView.setVisibility(View.GONE);
			} else if (selectId == R.id.action_review) {
				removeHeaderViews();
				reviewTopContainer.addView(boobuzTopView);
				innerScrollView.setVisibility(View.GONE);
				momentScrollView.setVisibility(View.GONE);
				placeScrollView.setVisibility(View.GONE);
				reviewScrollView.setVisibility(View.VISIBLE);
				settingScrollView.setVisibility(View.GONE);
			} else if (selectId == R.id.action_setting) {
				removeHeaderViews();
				settingTopContainer.addView(boobuzTopView);
				innerScrollView.setVisibility(View.GONE);
				momentScrollView.setVisibility(View.GONE);
				placeScrollView.setVisibility(View.GONE);
				settingScrollView.setVisibility(View.VISIBLE);
				reviewScrollView.setVisibility(View.GONE);
			} else if (selectId == R.id.action_moment) {
				removeHeaderViews();
				momentTopContainer.addView(boobuzTopView);
				innerScrollView.setVisibility(View.GONE);
				momentScrollView.setVisibility(View.VISIBLE);
				reviewScrollView.setVisibility(View.GONE);
				placeScrollView.setVisibility(View.GONE);
				settingScrollView.setVisibility(View.GONE);
			} else if (selectId == R.id.action_page) {
				removeHeaderViews();
				pageTopContainer.addView(boobuzTopView);
				placeScrollView.setVisibility(View.GONE);
				momentScrollView.setVisibility(View.GONE);
				innerScrollView.setVisibility(View.VISIBLE);
				reviewScrollView.setVisibility(View.GONE);
				settingScrollView.setVisibility(View.GONE);
			}

		}
	};

    
    
    /**
     * Inflation constructor. It does not call initView, so every view field stays null.
     */
    public BoobuzItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Full constructor: it stores the item and callbacks, derives the display flags from the item,
     * builds the views and registers friendReciver, which recycleView must later unregister.
     */
    public BoobuzItemView(Context context, InfoBarItem mInfoItem,
                          DetailViewCallBack detailCallBack,
                          PoiDetailInfoItemView.DetailItemClickListener detailItemClickListener,
                          boolean isShowLeftBtn, boolean isShowRightBtn, int currPos, boolean isSlide,int transToolType) {
        super(context);

        this.mContext = context;
        this.mInfoItem = mInfoItem;
        this.detailCallBack = detailCallBack;
        this.clickListener = detailItemClickListener;
        this.isShowLeftBtn = isShowLeftBtn;
        this.isShowRightBtn = isShowRightBtn;
        this.currPos = currPos;

        this.isSlide = isSlide;
        mInflater = LayoutInflater.from(context);
        point = CTopWnd.GetPosition();
        centerx = point.x;
        centery = point.y;

        nPoiId = mInfoItem.m_nPoiId;
        this.transToolType = transToolType;
        // Display density truncated to an int, so 2.75 becomes 2.
        density = (int) this.mContext.getResources().getDisplayMetrics().density;
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));


        if(mInfoItem.bAlwaysShowPosition)
        {
            showPosition = true;
        }
        else
        {
            showPosition = mInfoItem.showPosition;
        }
        if (mInfoItem.m_lBoobuzUserId == 0){
            isShowCountryImg = false;
        }
        if (SettingUtil.getInstance().getUserId() == mInfoItem.m_lBoobuzUserId){
            isShowTaxiImage = false;
        }
        userFx = mInfoItem.m_fx;
        userFy = mInfoItem.m_fy;
        currentSelectTab = mInfoItem.buzSelectTab;
        // Order matters here. initView inflates view and loads contactBean, which fillBottomButton
        // and initBottomView read. The receiver is registered last so friendChangeListener never
        // meets views that are not built yet.
        initView();
        fillBottomButton();
        friendReciver = new FriendReciver(friendChangeListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.refuse.become.friend");
        filter.addAction("action.agree.become.friend");
        context.registerReceiver(friendReciver, filter);
    }
    /**
     * Handles the agree and refuse broadcasts that FriendReciver receives on the registered
     * context.
     */
    FriendReciver.FriendChangeListener friendChangeListener = new FriendReciver.FriendChangeListener(){

		@Override
		public void onChange(Context context, Intent intent) {
			String action = intent.getAction();
			// Items without a user are ignored. The extra defaults to this view's own user id, so
			// an intent without a userId extra is accepted, while one carrying another user's id
			// is dropped.
			if (mInfoItem.m_lBoobuzUserId == 0 || intent.getLongExtra("userId", mInfoItem.m_lBoobuzUserId) != mInfoItem.m_lBoobuzUserId)
				return;
			if("action.agree.become.friend".equals(action)){//同意消息
				// The contact is built from data already loaded here. poiDetailInfoBean must have
				// been filled by getDetailInfo or a loader, or the rid assignment throws. nickName
				// and avartUrl may still be empty if the user-info callback has not run.
				contactBean = new BaseContactBean();
				contactBean.rid = poiDetailInfoBean.m_lBoobuzUserId;
				contactBean.ctype = 1;
				contactBean.name = nickName;
				contactBean.image = avartUrl;
				contactBean.relation = 3;
                boobuzSettingView.setContactBean(contactBean);
                showSettingView();
                if (clickCallBack != null){
                	clickCallBack.onCallBack(R.id.action_setting);
                }
                positionBottomView.setVisibility(GONE);
                chatBottomView.setVisibility(VISIBLE);
                addBottomView.setVisibility(GONE);
                converseBottomView.setVisibility(GONE);
                reviewBottomView.setVisibility(VISIBLE);
                agreeBottomView.setVisibility(GONE);
                refuseBottomView.setVisibility(GONE);
			}else if("action.refuse.become.friend".equals(action)){//拒绝
				// Restores the add button with its selected state and blue background, and sends a
				// broadcast so chat screens recount unread messages.
				addTv.setText(com.login.R.string.sAdd);
                addTv.setSelected(true);
                try
                {
                	Intent intent1 = new Intent();
                	intent1.setAction("db.chat.action.unread.msg");
                	SynoriaApplication.getInstance().sendBroadcast(intent1);
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                }
                addBottomView.setBackgroundDrawable(BoobuzItemView.this.getResources().getDrawable(com.login.R.drawable.selector_bg_round_corner_dark_blue_btn));
                addBottomView.setVisibility(VISIBLE);
                addBottomView.setOnClickListener(BoobuzItemView.this);
                reviewBottomView.setVisibility(VISIBLE);
                positionBottomView.setVisibility(GONE);
                chatBottomView.setVisibility(GONE);
                agreeBottomView.setVisibility(GONE);
                refuseBottomView.setVisibility(GONE);
			}
		}
    };
    private FriendReciver friendReciver;
    private boolean isOpen;
    /**
     * Handed to BoobuzBottomView in fillBottomView; each review total it reports is copied onto
     * the bottom info strip.
     */
    private ReviewsView.ReviewsViewCallback reviewsViewCallback = new ReviewsView.ReviewsViewCallback(){
		@Override
		public void callReviewValue(float reviewValue, int reviewNumber) {
			poiBottomInfoView.setReviewValue(reviewValue,reviewNumber);
		}
    	
    };

    // switches the top bar between the transparent and the solid style while scrolling
    private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {
        @Override
        @SuppressLint("Range")
        public void onScrollChanged(int x, int y, int oldx, int oldy) {
            // Reacts only while the scroll view's height equals showMaxHeight, the value last
            // passed to initViewP or scrollToTop.
            if (innerScrollView.getHeight() != showMaxHeight)
                return;
            // Threshold of 20 dp in pixels. Above it the solid themed style is applied, below it
            // the transparent style, and exactly at it nothing changes. If dp2Px returned 60, y =
            // 61 would switch to solid, y = 59 to transparent, and y = 60 would leave the style as
            // it is.
            int dp2Px = Tools.dp2Px(mContext, 20);
            if (y > dp2Px) {
                // Themed attributes come from the Activity, so mContext must be an Activity. The
                // TypedArray is recycled after use, as Android requires.
                TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                leftBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_detail_previous));
                rightBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_detail_next));
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
                poiBackBtn.setVisibility(View.VISIBLE);
                poiBackBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_detail_back));
                hideImg.setImageDrawable(typedArray.getDrawable(R.styleable.myView_panel_arrow_up));
                userImage.setBorderColor(typedArray.getColor(R.styleable.myView_avatar_border_color, Color.BLACK));
                typedArray.recycle();
                if (boldPoiTitle.getVisibility() == View.VISIBLE)
                    boldPoiTitle.setVisibility(View.GONE);
                if (detailNameTv.getVisibility() == View.GONE)
                    detailNameTv.setVisibility(View.VISIBLE);
                topFl.setBackgroundColor(Color.TRANSPARENT);
                topInfoView.getBackground().setAlpha(255);
                topDivider.getBackground().setAlpha(255);
                // The icon container appears only on another user's page. The header's taxi icon
                // gets 0 in this style and 255 in the transparent style.
                if (isShowTaxiImage) {
                    detail_iconbutton_container.setAlpha(255);
                    detail_iconbutton_container.setVisibility(View.VISIBLE);
                }
                isDetailIconshow = true;
                countryImg.setVisibility(View.GONE);
                if (boobuzTopView != null)
                    boobuzTopView.showTaxiIcon(0);
            } else if (y < dp2Px) {
                leftBtn.setImageResource(com.login.R.drawable.z_slide_to_left_night);
                rightBtn.setImageResource(com.login.R.drawable.z_slide_to_right_night);
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
                poiBackBtn.setVisibility(View.VISIBLE);
                poiBackBtn.setImageResource(com.login.R.drawable.z_back_night);
                hideImg.setImageResource(com.login.R.drawable.poi_hide_night);
                userImage.setBorderColor(getResources().getColor(com.login.R.color.white));
                boldPoiTitle.setVisibility(View.VISIBLE);
                detailNameTv.setVisibility(View.GONE);
                topInfoView.getBackground().setAlpha(0);
                topFl.setBackgroundResource(com.login.R.drawable.bg_gradual_transparent_down);
                topDivider.getBackground().setAlpha(0);
                detail_iconbutton_container.setVisibility(View.GONE);
                countryImg.setVisibility(View.VISIBLE);
                isDetailIconshow = true;
                if (isShowTaxiImage && boobuzTopView != null)
                    boobuzTopView.showTaxiIcon(255);
            }
        }

        @Override
        public void scrollBottom() {
        }
    };

    public BoobuzItemView(Context context) {
        super(context);
    }
    /**
     * Builds the whole content: it inflates the layout and wires the info strip, the five scroll
     * views and the top bar. It creates the shared header and, for a real user, the moment, place,
     * review and setting tab views, and ends with the header in the page tab.
     */
    private void initView() {
        // Inflated with a null root and then added, so the layout root's own layout_ parameters
        // are not applied.
        view = mInflater.inflate(R.layout.my_poi_boobuz_item, null);
        addView(view);
        poiBottomInfoView = (PoiBottomInfoView) view.findViewById(R.id.poi_bottom_info_view);
        poiBottomInfoView.setIsPoi(false);
        poiBottomInfoView.setIsMomentOrBoobbuz(171);
        poiBottomInfoView.setInfoBarItem(mInfoItem);
        poiBottomInfoView.setIsBoobuz(true);
        poiBottomInfoView.setDetailItemClickListener(clickListener);
        poiBottomInfoView.setDetailViewCallBack(detailCallBack);
        topInfoView = ViewHolder.get(view,R.id.poi_top_view);
        topFl = ViewHolder.get(view, R.id.top_fl);
        topFl.setOnClickListener(this);
        topDivider = ViewHolder.get(view,R.id.top_divider);
        poiBackBtn = (ImageView) view.findViewById(R.id.poi_back_btn);
        poiBackBtn.setVisibility(View.GONE);
        poiBackBtn.setOnClickListener(this);
        poiBottomInfoView.setIsShowPreImg(isShowLeftBtn);
        poiBottomInfoView.setIsShowNextImg(isShowRightBtn);
        innerScrollView = ViewHolder.get(view,R.id.poi_scroll);
        momentScrollView = ViewHolder.get(view,R.id.moment_scroll);
        placeScrollView = ViewHolder.get(view,R.id.place_scroll);
        reviewScrollView = ViewHolder.get(view,R.id.review_scroll);
        settingScrollView = ViewHolder.get(view,R.id.setting_scroll);
        
        // All five scroll views share innerScrollListener, so scrolling any tab changes the
        // top-bar style.
        innerScrollView.setScrollViewListener(this.innerScrollListener);
        this.momentScrollView.setScrollViewListener(this.innerScrollListener);
        this.reviewScrollView.setScrollViewListener(this.innerScrollListener);
        this.placeScrollView.setScrollViewListener(this.innerScrollListener);
        this.settingScrollView.setScrollViewListener(this.innerScrollListener);
        
        // fillTopBar looks up the title, avatar, navigation and icon views and sets the title
        // text. hideImg is then forced visible, whatever isSlide chose there.
        fillTopBar();
        hideImg = ViewHolder.get(view,R.id.hide_img);
        hideImg.setVisibility(View.VISIBLE);

        noPermissionView = view.findViewById(R.id.no_permission_view);
        progressView = view.findViewById(R.id.progress_view);
        countryImg = (ImageView) view.findViewById(R.id.img_country);
        genderImg = (ImageView) view.findViewById(R.id.img_gender);
        // Only real users are looked up among contacts; for id 0 contactBean stays null.
        if (mInfoItem.m_lBoobuzUserId != 0)
            contactBean = ImDb.getSingleContactFriend(mInfoItem.m_lBoobuzUserId);
        pageContainer = (LinearLayout) BoobuzItemView.this.findViewById(R.id.page_content_layout);
        // The header is created once and moved between tab containers by clickCallBack. It gets
        // the same callback so that its own tab bar drives those moves.
        boobuzTopView = new BoobuzTopView(mContext,mInfoItem,clickCallBack);
 
        cityTv = (TextView)boobuzTopView.findViewById(R.id.city_tv);
        boobuzTopView.setDetailViewCallBack(detailCallBack);
        pageTopContainer = (LinearLayout)BoobuzItemView.this.findViewById(R.id.page_top_container);
        momentTopContainer = (LinearLayout)BoobuzItemView.this.findViewById(R.id.moment_top_container);
        reviewTopContainer = (LinearLayout)BoobuzItemView.this.findViewById(R.id.review_top_container);
        placeTopContainer = (LinearLayout)BoobuzItemView.this.findViewById(R.id.place_top_container);
        settingTopContainer = (LinearLayout)BoobuzItemView.this.findViewById(R.id.setting_top_container);
       
        report = (RelativeLayout) findViewById(R.id.rl_report);
        // The moment, place, review and setting tabs are built only for a real user, with place
        // and review sharing one view class in modes 0 and 1. Otherwise the report row is hidden
        // and boobuzSettingView stays null.
        if (mInfoItem.m_lBoobuzUserId != 0){
        	momentContainer = (LinearLayout) BoobuzItemView.this.findViewById(R.id.moment_bottom_container);
            boobuzMomentView = new BoobuzMomentView(mContext,mInfoItem.m_lBoobuzUserId);
            momentContainer.addView(boobuzMomentView);
            placeContainer = (LinearLayout) BoobuzItemView.this.findViewById(R.id.place_bottom_container);
            boobuzPlaceView = new BoobuzPlaceView(mContext, 0,mInfoItem.m_lBoobuzUserId);
            boobuzPlaceView.setUserId(mInfoItem.m_lBoobuzUserId,0);
            placeContainer.addView(boobuzPlaceView);
            reviewContainer = (LinearLayout) BoobuzItemView.this.findViewById(R.id.review_bottom_container);
            boobuzReviewView = new BoobuzPlaceView(mContext,1,mInfoItem.m_lBoobuzUserId);
            boobuzReviewView.setUserId(mInfoItem.m_lBoobuzUserId,1);
            reviewContainer.addView(boobuzReviewView);

            LinearLayout settingContainer = (LinearLayout)BoobuzItemView.this.findViewById(R.id.setting_bottom_container);
            boobuzSettingView = new BoobuzSettingView(mContext);
            if (contactBean != null)
            boobuzSettingView.setContactBean(contactBean);
            boobuzSettingView.hideSetingTitle();
            settingContainer.addView(boobuzSettingView);
            report.setOnClickListener(this);
            TextView tv_Report = (TextView) findViewById(R.id.tv_report);
            String reportStr = mContext.getResources().getString(com.login.R.string.sReport) + "/"+mContext.getResources().getString(com.login.R.string.sBoobuzBannedUser);
            tv_Report.setText(reportStr);
        }else{
            report.setVisibility(GONE);
        }
        // Starts with the header in the page tab; removeHeaderViews clears every container first.
        removeHeaderViews();
        pageTopContainer.addView(boobuzTopView);
        if (detailIconBtn != null)
        {
            showDetailIconImage(transToolType);
        }
        // Applies the initial transport type to the header's icon. Once trafficTypeChangeListener
        // is registered, it repeats this on later changes.
        setShowTaxiImage(transToolType);

        // When the position is hidden, the header is asked to show the user's info by id instead.
        if (!isShowPosition()){
            boobuzTopView.setBoobuzUserInfo(mInfoItem.m_lBoobuzUserId);
        }

    }

    /**
     * Kept so that setTopInfoAlpha at 255 restores the chosen visibility rather than always
     * showing the strip.
     */
    public void setIsShowPoiBottomInfoView(boolean isShow){
        isShowPoiBottomInfoView = isShow;
        poiBottomInfoView.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    public void setShowTaxiImage(int transtype){
        if (boobuzTopView !=null){
            boobuzTopView.showDetailIconImage(transtype);
        }
    }

    /**
     * Starts the loaders for this page and restores the saved tab. It normally runs through
     * FILL_TOP_VIEW after getDetailInfo has filled poiDetailInfoBean. The getTag cast needs an
     * Integer tag set by the caller, because unboxing a null tag throws.
     */
    public void loadData() {
        if(mInfoItem.bAlwaysShowPosition)
            noPermissionView.setVisibility(View.GONE);
        getOnlinePoiInfor();
        if (mInfoItem.m_lBoobuzUserId != 0){
            getBoobuzInfo();
        }
        getBoobuzNickAndAvar();
        // Only the page at the current position builds its bottom view now; the others wait for
        // lazyData or a later call.
        if (currPos == ((Integer) getTag()))
            fillBottomView();
        // Tab 0 needs no call because initView already placed the header in the page tab. For
        // example, buzSelectTab 3 calls clickCallBack with action_review, which moves the header
        // into the review container and shows that scroll view.
        switch (currentSelectTab) {
            case 0:
                break;
            case 1:
            	if (clickCallBack != null){
            		clickCallBack.onCallBack(R.id.action_moment);
            	}
                break;
            case 2:
            	if (clickCallBack != null){
            		clickCallBack.onCallBack(R.id.action_place);
            	}
                break;
            case 3:
            	if (clickCallBack != null){
            		clickCallBack.onCallBack(R.id.action_review);
            	}
                break;
            case 4:
            	if (clickCallBack != null){
            		clickCallBack.onCallBack(R.id.action_setting);
            	}
                break;
            default:
                break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Fetches the user's server record and uses only the first element of the boobuzInfo array. A
     * missing or empty array sends no message, so getBoobuzInfoFlag stays 1; a JSON error or an
     * HTTP failure sets it to 3 through GET_BOOBUZ_INFO_FAINED.
     */
    private void getBoobuzInfo() {
        getBoobuzInfoFlag = 1;
        HttpServicesImp.getInstance().getBoobuzInforList(mInfoItem.m_lBoobuzUserId + "", new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean bInterrupt) {

                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray array = object.optJSONArray("boobuzInfo");
                    if (array != null && array.length() > 0) {
                        Gson gson = new Gson();
                        List<BoobuzInfoBean> boobuzInfoBeen = gson.fromJson(array.toString(), new TypeToken<List<BoobuzInfoBean>>() {
                        }.getType());
                        if (boobuzInfoBeen != null && boobuzInfoBeen.size() > 0) {
                            boobuzInfoBean = boobuzInfoBeen.get(0);
                            if (boobuzInfoBean!=null){
                                // updateTime is divided by 1000 before formatting, so it is
                                // treated as milliseconds and passed as seconds. A time of zero
                                // leaves the city text unchanged.
                                if(boobuzInfoBean.getUpdateTime() != 0)
                                   cityTv.setText(Tools.getChatShowTimeStr(mContext,boobuzInfoBean.getUpdateTime()/1000));//设置boobuz列表时间
                            }

                            mHanler.sendEmptyMessage(BOOBUZ_INFO);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHanler.sendEmptyMessage(GET_BOOBUZ_INFO_FAINED);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mHanler.sendEmptyMessage(GET_BOOBUZ_INFO_FAINED);
            }

        });
    }

    public boolean isShowPosition() {
        return showPosition;
    }

    /**
     * Semicolon-separated state for callers: load flag, user id, x, y, isClickJump2Boobuz and
     * showPosition, for example "2;1001;1.5E7;4.2E6;true;false". It is empty until
     * poiDetailInfoBean exists, and empty again after recycleView clears it.
     */
    public String getPositionInformation(){
        StringBuilder sb = new StringBuilder();
        if (poiDetailInfoBean != null && mInfoItem!=null){
            sb.append(getBoobuzInfoFlag).append(";").append(poiDetailInfoBean.m_lBoobuzUserId).append(";").append(userFx).append(";")
                    .append(userFy).append(";").append(mInfoItem.isClickJump2Boobuz).append(";").append(isShowPosition());
        }
        return sb.toString();
    }

    /**
     * Only real users get the bottom button row. isOpen is the value last passed to showBottom.
     */
    private void fillBottomButton() {
        if (mInfoItem.m_lBoobuzUserId != 0) {
            bottomView = view.findViewById(R.id.layout_bottom);
            if(isOpen)
            	bottomView.setVisibility(View.VISIBLE);
            initBottomView();
        }
    }

    /**
     * Switches only between GONE and VISIBLE, so a container that fillTopBar left INVISIBLE is
     * unchanged by either call.
     */
    public void setDetailIconIsShow(boolean isShow)
    {
        if (isShow)
        {
            if (detail_iconbutton_container.getVisibility() == View.GONE)
                detail_iconbutton_container.setVisibility(VISIBLE);
        }
        else
        {
            if (detail_iconbutton_container.getVisibility() == View.VISIBLE)
                detail_iconbutton_container.setVisibility(GONE);
        }
    }

    private void fillTopBar() {
        hideImg = (ImageView) ViewHolder.get(view,R.id.hide_img);
        if (isSlide)//根据是否让容器可以滑动来决定hideImg可见不可见
            hideImg.setVisibility(View.VISIBLE);
        else
            hideImg.setVisibility(View.GONE);

        poiImg = (ImageView) ViewHolder.get(view,R.id.poi_img);
        poiImg.setVisibility(View.GONE);
        userImage = (CircleImageView) ViewHolder.get(view,R.id.boobuz_user_img);
        userImage.setVisibility(View.VISIBLE);
        userImage.setOnClickListener(this);

        detailNameTv = (TextView) ViewHolder.get(view,R.id.detail_TextView);
        boldPoiTitle = (TextView) ViewHolder.get(view,R.id.poi_title);
        detailNameTv.setOnClickListener(this);
        boldPoiTitle.setOnClickListener(this);
        detailIconBtn = (ImageView) ViewHolder.get(view,R.id.detail_iconbutton);
        detail_iconbutton_container = ViewHolder.get(view,R.id.detail_iconbutton_container);
        // For a user item whose coordinates are both exactly 0 after the float cast, the detail
        // icon is hidden but keeps its space (INVISIBLE).
        boolean hideIcon = mInfoItem.isBoobuz && Float.compare((float) mInfoItem.m_fx, 0f) == 0
                && Float.compare((float) mInfoItem.m_fy, 0f) == 0; // m_fx  and m_fy  are zero
        detail_iconbutton_container.setVisibility(hideIcon ? View.INVISIBLE : View.VISIBLE);

        detailIconBtn.setOnClickListener(this);

        leftBtn = (ImageView) ViewHolder.get(view,R.id.detail_slide_left_button);
        rightBtn = (ImageView) ViewHolder.get(view,R.id.detail_slide_right_button);
        leftBtn.setVisibility(isShowLeftBtn ? View.VISIBLE : View.GONE);
        rightBtn.setVisibility(isShowRightBtn ? View.VISIBLE : View.GONE);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        // Title fallback order: remark, then simple name, then result text, then the default
        // string. With an empty remark and a simple name of "Cafe", both title views show "Cafe".
        // getBoobuzNickAndAvar later overwrites both with the user's name.
        if (!TextUtils.isEmpty(mInfoItem.remark)) {
            detailNameTv.setText(mInfoItem.remark);
            boldPoiTitle.setText(mInfoItem.remark);
        }
        else if (!TextUtils.isEmpty(mInfoItem.m_strSimpleName)) {
            detailNameTv.setText(mInfoItem.m_strSimpleName);
            boldPoiTitle.setText(mInfoItem.m_strSimpleName);
        } else if (!TextUtils.isEmpty(mInfoItem.m_strResultText)) {
            detailNameTv.setText(mInfoItem.m_strResultText);
            boldPoiTitle.setText(mInfoItem.m_strResultText);
        } else{
            detailNameTv.setText(mContext.getString(com.login.R.string.sBoobuz));
            boldPoiTitle.setText(mContext.getString(com.login.R.string.sBoobuz));
        }
        // The bottom strip copies whichever title was chosen.
        poiBottomInfoView.setTitleNameTv(detailNameTv.getText());
    }

    /**
     * Dispatches on view id. The branches that return early come first: the talks list, then
     * clicks forwarded to clickListener, then clicks allowed only when Tools.guide returns true.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.talks_layout){
            Intent intent = new Intent(mContext,TalksListActivity.class);
            mContext.startActivity(intent);
            return;
        }
        if(v.getId()==R.id.detail_slide_left_button
                || v.getId() == R.id.top_fl
                ||v.getId()==R.id.detail_slide_right_button
                ||v.getId()==R.id.boobuz_user_img
                ){
            if( clickListener!=null)
                clickListener.onClick(v.getId());
            return;
        }
        if(v.getId() == R.id.layout_bottom_position || v.getId() == R.id.poi_title||v.getId()==R.id.detail_TextView){
            if(Tools.guide(mContext)){
                if( clickListener!=null)
                    clickListener.onClick(v.getId());
            }
            return;
        }
        if (v.getId() == R.id.poi_back_btn){
            if(detailCallBack!=null)
                detailCallBack.onClick(v.getId(), mInfoItem);
        }
        else if ((v.getId() == R.id.taxi_icon_btn || v.getId() == R.id.detail_iconbutton_social)){
            // These icons act only when the position may be shown; otherwise a toast says the user
            // is invisible.
            if (this.showPosition){
                if(detailCallBack!=null)
                    detailCallBack.onClick(v.getId(), mInfoItem);
            }else {
                Tools.showToast(com.login.R.string.sBoobuzInvisible);
            }
        }
        else if (v.getId() == R.id.detail_iconbutton){
            // Also requires isDetailIconshow, which the scroll listener sets to true in both
            // styles.
            if (isDetailIconshow) {
                if (this.showPosition){
                    if(detailCallBack!=null)
                        detailCallBack.onClick(v.getId(), mInfoItem);
                }else {
                    Tools.showToast(com.login.R.string.sBoobuzInvisible);
                }
            }
        }
        else if (v.getId() == R.id.modifyInfoLayout||v.getId() == R.id.layout_bottom_personal) {
            if (Tools.isNetworkConnected()) {
                Tools.jumpToPersonalPage(mContext);
            } else {
                Tools.showToast(com.login.R.string.sGPRSNetException);
            }
        }
        else if (v.getId() == R.id.layoutPrivate
                || v.getId() == R.id.layout_bottom_chat) {
            // A loginSuccess result of -1 shows the login prompt instead of opening chat.
            if (SettingUtil.getInstance().loginSuccess() == -1) {
                Tools.showToast(com.login.R.string.sFriendLogin);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mContext, ImTabChatActivity.class);
            intent.putExtra("rid", mInfoItem.m_lBoobuzUserId);
            intent.putExtra("ctype", 1);
            mContext.startActivity(intent);
        }
        else if (v.getId() == R.id.layout_bottom_converse){
            if (SettingUtil.getInstance().loginSuccess() == -1)
            {
                Tools.showToast(com.login.R.string.sFriendLogin);
                return;
            }
            // A conversation row is written first with the loaded nickname and avatar, so the chat
            // screen opens on a conversation for this user even when none existed.
            ConversationBean conversationBean = new ConversationBean();
            conversationBean.nickName = nickName;
            conversationBean.image =avartUrl;
            conversationBean.rid=mInfoItem.m_lBoobuzUserId;
            conversationBean.ctype=1;
            ImDb.insertOrUpdateConversation(conversationBean);
            Intent intent = new Intent();
            intent.setClass(mContext, ImTabChatActivity.class);
            intent.putExtra("rid", mInfoItem.m_lBoobuzUserId);
            intent.putExtra("ctype", 1);
            mContext.startActivity(intent);
        }
        else if (v.getId() == R.id.layout_bottom_review) {
            // The review screen is started for a result with request code 206, which needs
            // mContext to be an Activity. When the detail bean is loaded it is attached, with
            // style 19 for an online point and 6 otherwise; without the bean no style extra is
            // sent.
            Intent intent = new Intent();
            intent.setClass(mContext, ImageTextActivity.class);
            intent.putExtra("isPoi", true);
            intent.putExtra("poiType", mInfoItem.m_OrigPoitype);
            intent.putExtra("poiId", mInfoItem.m_nPoiId);
            if (poiDetailInfoBean != null)
            {
                intent.putExtra("poiDetailBean", poiDetailInfoBean);
                if (poiDetailInfoBean.m_bOnlinePOI)
                    intent.putExtra("style", 19);
                else
                    intent.putExtra("style", 6);
            }
            ((Activity) mContext).startActivityForResult(intent, 206);
        }
        else if (v.getId() == R.id.layout_bottom_agree) {
            agreeFriend();
        } else if (v.getId() == R.id.layout_bottom_refuse) {
            refuseFriend();
        }
        else if (v.getId() == R.id.layout_bottom_add) {
            if(UserLogic.isLoginSuccess(mContext, null)){
                addFriend();
            }
        }
        else if (v.getId() == R.id.rl_report) {
            // The report/ban chooser is offered only for real users. Its first item opens a page
            // built from the current user's id, type 4, the reported user's id and a language
            // code; the second asks to confirm a ban.
            if (mInfoItem.m_lBoobuzUserId != 0) {
                final GeneralDialog personalPageDialog = new GeneralDialog(mContext);
                personalPageDialog.setCancelStr(mContext.getResources().getString(com.login.R.string.cancel));
                String[] items = new String[]{mContext.getResources().getString(com.login.R.string.sReport), mContext.getResources().getString(com.login.R.string.sBoobuzBannedUser)};
                personalPageDialog.setItems(items, new GeneralDialog.OnDilagItemClickLister() {
                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            case 0:
                                String reportWord = "www.maps-service.example/report.html?userId=";
                                String userId = SettingUtil.getInstance().getUserId() + "";
                                String url = reportWord + userId;
                                url += "&type=" + 4;//4是举报boobuz
                                url += "&reportId=" + mInfoItem.m_lBoobuzUserId;
                                int language = SettingUtil.getInstance().getLanguage();
                                String lStr = "en";
                                // Language setting 2 maps to fr, 0 maps to cn, and anything else
                                // maps to en.
                                switch (language) {
                                    case 2:
                                        lStr = "fr";
                                        break;
                                    case 0:
                                        lStr = "cn";
                                        break;
                                    default:
                                        lStr = "en";
                                        break;
                                }
                                url += "&language=" + lStr;
                                Intent intent = new Intent();
                                intent.setClass(mContext, BrowserActivity.class);
                                intent.putExtra("url", url);
                                mContext.startActivity(intent);
                                personalPageDialog.dismiss();
                                break;
                            case 1:
                                personalPageDialog.dismiss();
                                banUser();
                                break;
                            default:
                                personalPageDialog.dismiss();
                                break;
                        }
                    }
                });
                personalPageDialog.show();
            }
        }
    }

    /**
     * Confirmation dialog with its own title and message views. The text sizes are dp2Px(9) and
     * dp2Px(7) pixels, set with COMPLEX_UNIT_PX so they are not scaled again. Only the positive
     * button calls banUserNet.
     */
    private void banUser() {
        TextView tvTitle = new TextView(mContext);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.dp2Px(mContext, 9));
        tvTitle.setTextColor(mContext.getResources().getColor(com.login.R.color.white));
        tvTitle.setText(mContext.getResources().getString(com.login.R.string.sTip));
        TextView tvContent = new TextView(mContext);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.dp2Px(mContext, 7));
        tvContent.setTextColor(mContext.getResources().getColor(com.login.R.color.white));
        tvContent.setText(mContext.getResources().getString(com.login.R.string.sConfirmToBanUser));
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setCustomTitle(tvTitle);
        alertDialog.setView(tvContent);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(com.login.R.string.sOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                banUserNet();
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(com.login.R.string.sCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Reports the result with a toast. Exceptions thrown while starting the request are printed
     * and otherwise ignored.
     */
    private void banUserNet() {
        try {
            HttpServicesImp.getInstance().banUser(SettingUtil.getInstance().getUserId(), mInfoItem.m_lBoobuzUserId, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean bInterrupt) {
                    Tools.showToast(com.login.R.string.sSetSuccess);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Tools.showToast(com.login.R.string.sFailed);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends request code 2 for this user. On success the pending invitation row is deleted and an
     * unread-count broadcast goes out before REFUSE_SUCCESS resets the buttons. A false success
     * flag and a failure both lead to REFUSE_FAIL.
     */
    private void refuseFriend() {
        ChatHttpImp.becomeFriendRequest(2, mInfoItem.m_lBoobuzUserId, new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object object, boolean isSuccess) {
                if (isSuccess) {
                    ImDb.delInvitedFriendBean(mInfoItem.m_lBoobuzUserId);
                    Intent intent = new Intent();
                    intent.setAction("db.chat.action.unread.msg");
                    SynoriaApplication.getInstance().sendBroadcast(intent);
                    mHanler.sendEmptyMessage(REFUSE_SUCCESS);
                }else {
                    mHanler.sendEmptyMessage(REFUSE_FAIL);
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {
                mHanler.sendEmptyMessage(REFUSE_FAIL);
            }
        });
    }


    /**
     * Sends request code 3. On success a new thread reads the invitation record, stores it as a
     * contact with ctype 1 and relation 3, and broadcasts the contact change. Only then does it
     * send AGREE_SUCCESS, so the handler sees contactBean already set.
     */
    private void agreeFriend() {
        ChatHttpImp.becomeFriendRequest(3, mInfoItem.m_lBoobuzUserId, new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object object, boolean isSuccess) {
                if (isSuccess) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            contactBean = ImDb.getNewInvitedInfoById(mInfoItem.m_lBoobuzUserId);
                            contactBean.ctype = 1;
                            contactBean.relation = 3;
                            ImDb.insertContact(contactBean);
                            Intent intent1 = new Intent();
                            intent1.setAction("db.chat.action.contact");
                            SynoriaApplication.getInstance().sendBroadcast(intent1);
                            mHanler.sendEmptyMessage(AGREE_SUCCESS);
                        }
                    }.start();
                }else {
                    mHanler.sendEmptyMessage(AGREE_FAIL);
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {
                mHanler.sendEmptyMessage(AGREE_FAIL);
            }
        });
    }

    /**
     * Sends request code 1. On success the button update is queued first, then an invitation row
     * with relation -1 is saved locally. The local contactBean shadows the field, so the field
     * does not change.
     */
    private void addFriend() {
        ChatHttpImp.becomeFriendRequest(1, mInfoItem.m_lBoobuzUserId, new ChatHttpImp.ChatCallback() {
            @Override
            public void onSuccess(Object object, boolean isSuccess) {
                if (isSuccess) {
                    mHanler.sendEmptyMessage(ADD_SUCCESS);
                    BaseContactBean contactBean = new BaseContactBean();
                    contactBean.image = avartUrl;
                    contactBean.name = nickName;
                    contactBean.rid = mInfoItem.m_lBoobuzUserId;
                    contactBean.relation = -1;
                    contactBean.ctype = 1;
                    ImDb.insertInvitedFriendBean(contactBean);
                }else {
                    mHanler.sendEmptyMessage(ADD_FAIL);
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {
                mHanler.sendEmptyMessage(ADD_FAIL);
            }
        });
    }

    /**
     * Asks the header to show its setting action before the setting tab is selected.
     */
    public void showSettingView() {
        if (boobuzTopView != null)
            boobuzTopView.showActionSetting();
    }

    /**
     * Runs on the handler thread after BOOBUZ_INFO. The converse button shows only for another
     * user who is not a contact. Everything after the flag update happens only when boobuzInfoBean
     * is set, merging the server record into poiDetailInfoBean and into the views that already
     * exist.
     */
    public void getBoobuzInfoSuccess() {
        if (mInfoItem.m_lBoobuzUserId != SettingUtil.getInstance().getUserId() && contactBean == null){
            converseBottomView.setVisibility(VISIBLE);
        }else {
            converseBottomView.setVisibility(GONE);
        }
        getBoobuzInfoFlag = 2;
        if (poiDetailInfoBean == null){
            poiDetailInfoBean = new POIDetailInfoBean();
        }
        if (boobuzInfoBean != null){
            // Latitude and longitude are converted to map coordinates and written back into the
            // item, so detailCallBack and later getDetailInfo calls see the server position.
            MPoint point = MathLib.LatLon2Mercat(boobuzInfoBean.getLat(),boobuzInfoBean.getLng());
            mInfoItem.m_fx = point.x;
            mInfoItem.m_fy = point.y;
            if(detailCallBack!=null)
                detailCallBack.getInfoBarItem(mInfoItem);
            userFx = point.x;
            userFy = point.y;

        // The map jumps to the user only when both coordinates are non-zero, this is the current
        // page, the position may be shown and the item was opened by a jump to this user. The move
        // runs on zorroHandler, the same handler getDetailInfo uses for CTopWnd.
        if (boobuzInfoBean.getLat() != 0 && boobuzInfoBean.getLng() != 0){
            if (currPos == ((Integer) getTag())) {
                if (showPosition && mInfoItem.isClickJump2Boobuz) {
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.SetPosition((float) userFx, (float) userFy);
                            MapLogic.poi2MapSet(mInfoItem, false);
                        }
                    });
                }
            }
        }

        // The country field must parse as an integer, which selects a drawable named country_ plus
        // that number; "86" looks up country_86. A non-numeric value leaves the flag as it was.
        try {
            int country = Integer.parseInt(boobuzInfoBean.getCountry());
            countryImg.setImageResource(mContext.getResources().getIdentifier("country_" + country, "drawable", mContext.getPackageName()));
            countryImg.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // no valid country code, keep the flag as it is
        }
        // Gender 0 hides the icon, 2 shows the female icon, and any other value shows the male
        // icon. Separately, m_bBoobuzMale is true only for 1.
        int gender = boobuzInfoBean.getGender();
        if (genderImg != null) {
            if (gender == 0) {
                genderImg.setVisibility(View.GONE);
            } else {
                genderImg.setVisibility(View.VISIBLE);
                if (gender == 2) {
                    genderImg.setImageDrawable(getResources().getDrawable(com.login.R.drawable.icon_female));
                } else {
                    genderImg.setImageDrawable(getResources().getDrawable(com.login.R.drawable.icon_male));
                }
            }
        }
            poiDetailInfoBean.m_nBoobuzMilesValue = boobuzInfoBean.getMiles();
            try {
                poiDetailInfoBean.m_bBoobuzMale = boobuzInfoBean.getGender() == 1;
                // A non-numeric category throws here and is ignored, leaving the previous profile
                // type; m_bBoobuzMale has already been set by then.
                poiDetailInfoBean.m_nBoobuzProfileType = Integer.parseInt(boobuzInfoBean.getCategory());
            } catch (Exception e) {
            }
            poiDetailInfoBean.m_nBoobuzHatType = Constant.GetBoobuzHatByMile(boobuzInfoBean.getMiles());
            boobuzProfilebean = poiDetailInfoBean;
            // The bottom views get this data only if fillBottomView has already run. Otherwise
            // fillBottomView passes boobuzProfilebean and boobuzInfoBean itself when it builds
            // them.
            if (boobuzBottomView != null){
                boobuzBottomView.setProfileDetailBean(boobuzProfilebean, boobuzInfoBean);
                poiBottomInfoView.fillBoobuzInfo(boobuzProfilebean, boobuzInfoBean);
            }
            // The follower count goes to both the header and the bottom strip.
            if (boobuzTopView != null){
                boobuzTopView.fillFansNum(boobuzInfoBean.getFollowerCounts());
                poiBottomInfoView.fillFansNum(boobuzInfoBean.getFollowerCounts());
            }
        }

    }

    /**
     * Entry point for a page. It marks notifications as read when this is the current page, then
     * loads the local detail on zorroHandler. The item is then marked for the hover button and
     * announced on EventBus, and FILL_TOP_VIEW is sent, which leads to loadData.
     */
    public void getDetailInfo(){
		if (currPos == ((Integer) getTag()))
			cancelNoticAndToReaded();
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
            	poiDetailInfoBean = CTopWnd.GetPoiDetailById(mInfoItem.m_nPoiId,
                        (float) mInfoItem.m_fx, (float) mInfoItem.m_fy,
                        mInfoItem.m_nTripId, mInfoItem.m_OrigPoitype,
                        mInfoItem.m_lOnlinePoiId, 0);
                // For user items the bean's user id is set from the item; getPositionInformation
                // and the agree handler read it from the bean.
                if (mInfoItem.isBoobuz)
                	poiDetailInfoBean.m_lBoobuzUserId = mInfoItem.m_lBoobuzUserId;
                mInfoItem.hoverType = 3;
                mInfoItem.isShowHoverBtn = true;
                EventBus.getDefault().post(mInfoItem);
                mHanler.sendEmptyMessage(FILL_TOP_VIEW);
            }
        });
	}
    /**
     * Builds the bottom view after delayMillis on mHanler; removeLazyRunn cancels it if it has not
     * run yet.
     */
    public void lazyData(long delayMillis){
        mHanler.postDelayed(lazyLoadRunn, delayMillis);
    }



    private boolean isLazyData = false;

    private Runnable lazyLoadRunn = new Runnable() {
        @Override
        public void run() {
            // Runs at most once. fillBottomView has its own guard too, so a direct call beforehand
            // also prevents a second build.
            if (isLazyData)
                return;
            isLazyData = true;
            fillBottomView();
        }
    };

    public void removeLazyRunn(){
        if (this.lazyLoadRunn != null)
            mHanler.removeCallbacks(this.lazyLoadRunn);
    }

    /**
     * Requests this user's online data as a single parameter with resource type 3, and only on
     * Wi-Fi or when the 4G live setting is on. The response is handled only when bInterrupt is
     * true: on a new thread CTopWnd adjusts the photo order, the first element of infor is parsed
     * and ONLINE_INFO is sent. A missing or empty infor and parse errors send nothing, and
     * failures are ignored.
     */
    private void getOnlinePoiInfor() {
        if(mInfoItem.m_lBoobuzUserId==0)
            return;
       if(Utils.isWifiOk()||SettingUtil.getInstance().is4GLiveFuncOpen()) {
        List<BoobuzParamInfo> boobuzParamInfoBeens = new ArrayList<BoobuzParamInfo>();
        BoobuzParamInfo boobuzParamInfo = new BoobuzParamInfo();
        boobuzParamInfo.setPoiId(mInfoItem.m_lBoobuzUserId);
        boobuzParamInfo.setPoiResourceType(3);//3代表是boobuz
        boobuzParamInfoBeens.add(boobuzParamInfo);

        Gson gson = new Gson();
        HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(),gson.toJson(boobuzParamInfoBeens), new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(final String result, boolean bInterrupt) {
                if (bInterrupt){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String path = CTopWnd.RevertJSONPhotoSequence(result);
                            JSONObject reader;
                            try {
                                reader = new JSONObject(path);
                                JSONArray jsonArray = reader.optJSONArray("infor");
                                if (jsonArray == null || jsonArray.length() == 0)
                                    return;
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                Gson gson = new Gson();
                                onlinePoiInfoBean = gson.fromJson(jsonObject.toString(), PoiOnlineInfoBean.class);
                                mHanler.sendEmptyMessage(ONLINE_INFO);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

        });
        }
    }

    /**
     * Merges the online data into poiDetailInfoBean, creating the bean if needed, and hands parts
     * of it to the header and bottom view. Every step sits inside one try whose exceptions are
     * ignored, so a failure part-way leaves the earlier fields merged.
     */
    private void loadBoobuzInfo(PoiOnlineInfoBean poiOnlineInfoBean){
        if (poiOnlineInfoBean == null)
            return;
        try{
        if (poiDetailInfoBean == null){
            poiDetailInfoBean = new POIDetailInfoBean();
        }

        if (boobuzTopView != null)
            boobuzTopView.setPoiOnlineInfoBean(poiOnlineInfoBean);
        poiDetailInfoBean.m_nLikeNum = poiOnlineInfoBean.getLikeNum();
        poiDetailInfoBean.m_nReadNum = poiOnlineInfoBean.getReadNum();
        poiDetailInfoBean.m_nTalkNum = poiOnlineInfoBean.getTalkNum();
        if (poiOnlineInfoBean.getPhotos() != null){
            // Null entries are removed from the server's photo list; the rest are appended to
            // onlinePictures, and the header receives the combined list.
            poiOnlineInfoBean.getPhotos().removeAll(Collections.<PhotoInfo>singleton(null));
            if (poiOnlineInfoBean.getPhotos().size() > 0) {
                if (onlinePictures != null)
                    onlinePictures.addAll(poiOnlineInfoBean.getPhotos());
                if (boobuzTopView!=null)
                    boobuzTopView.getPicture(poiDetailInfoBean, onlinePictures);
            }
        }
        poiGenInfoBean = poiOnlineInfoBean.getGenInfo();
        if (poiGenInfoBean != null){
            if (boobuzBottomView != null)
                boobuzBottomView.setOnlineBaseData(poiGenInfoBean);
            if (poiGenInfoBean != null) {

                if(poiDetailInfoBean == null)
                    return;
                // Online telephone, email and website replace the local values only when
                // non-empty, so an empty online field keeps the local one.
                if (!TextUtils.isEmpty(poiGenInfoBean.getTelephone()))
                    poiDetailInfoBean.m_telephone = poiGenInfoBean.getTelephone();

                if (!TextUtils.isEmpty(poiGenInfoBean.getEmail()))
                    poiDetailInfoBean.m_strEmail = poiGenInfoBean.getEmail();

                if (!TextUtils.isEmpty(poiGenInfoBean.getWebSite()))
                    poiDetailInfoBean.m_strWebsite = poiGenInfoBean.getWebSite();

            }
        }

        profileBean = poiOnlineInfoBean.getProfile();
        if (profileBean != null){
            if (boobuzBottomView != null)
                boobuzBottomView.setOnlinePhotoData(profileBean);
            if (profileBean != null){
                if(poiDetailInfoBean == null)
                    return;
                // A non-empty online description replaces the local one and clears m_bLocalInfo.
                // Summary and photos are copied only when present.
                if (!TextUtils.isEmpty(profileBean.getContent())) {
                    poiDetailInfoBean.m_strDescription = profileBean.getContent();
                    poiDetailInfoBean.m_bLocalInfo = false;

                }
                if (!TextUtils.isEmpty(profileBean.getSummary())){
                    poiDetailInfoBean.m_strSummary = profileBean.getSummary();
                }
                if (profileBean.getPhotos() != null){
                    if (profileBean.getPhotos().size() > 0){
                        poiDetailInfoBean.m_onlineInfoPhoto = profileBean.getPhotos();
                    }
                }
            }
        }
    } catch (Exception e){
    }}
    /**
     * The user's display name from the user-info callback. It is empty until that callback arrives
     * and is used for the conversation and contact records.
     */
    String nickName = "";
    /**
     * Needs both a non-empty avatar URL and displaying status. It is called from
     * setDisplayingStatus and from the user-info callback, so whichever of the two happens second
     * starts the download.
     */
    public void downloadPoiPhotoForMap() {
        if (sThumbURL == null || sThumbURL.isEmpty())
            return;
        if(bDisplaying){
            MapLogic.downloadClickPoiPhoto(mContext, this.sThumbURL, mInfoItem);
        }
    }
    private boolean bDisplaying = false;
    public void setDisplayingStatus(boolean isDisplaying) {
        this.bDisplaying = isDisplaying;
        downloadPoiPhotoForMap();
    }
    private boolean isFillBottom = false;
    /**
     * Builds the bottom view once, passing whatever data has already arrived. Data that arrives
     * later is pushed in by loadBoobuzInfo and getBoobuzInfoSuccess, which check for a non-null
     * boobuzBottomView.
     */
    public void fillBottomView() {
        if (isFillBottom)
            return;
        isFillBottom = true;
        boobuzBottomView = new BoobuzBottomView(mContext,mInfoItem,true, reviewsViewCallback);
        if (profileBean!=null)
            boobuzBottomView.setOnlinePhotoData(profileBean);
        if (poiDetailInfoBean!=null)
            boobuzBottomView.setPoiDetailInfoBean(poiDetailInfoBean);
        if (poiGenInfoBean!=null)
            boobuzBottomView.setOnlineBaseData(poiGenInfoBean);
        if (boobuzProfilebean!=null || boobuzInfoBean != null){
            boobuzBottomView.setProfileDetailBean(boobuzProfilebean, boobuzInfoBean);
            poiBottomInfoView.fillBoobuzInfo(boobuzProfilebean, boobuzInfoBean);
        }
        pageContainer.addView(boobuzBottomView);
    }


    private String sThumbURL = "";
    private View topInfoView;
    private View topDivider;

    public InfoBarItem getInfoBaritem() {

        return mInfoItem;
    }
    /**
     * Applies the top-bar style for a panel alpha: 0 selects the transparent style, 255 the solid
     * themed style, and other values change only the background alpha. For example, alpha 128 sets
     * the background to 128, hides the icon container and the bottom strip, and leaves the divider
     * at 255.
     */
    public void setTopInfoAlpha(int alpha, boolean isRecommend){
        if(topInfoView!=null) {
            topInfoView.getBackground().setAlpha(alpha);
            this.topDivider.getBackground().setAlpha(255);
            detail_iconbutton_container.setAlpha(alpha);
            detail_iconbutton_container.setVisibility(GONE);
        }
        // The bottom strip shows only in the fully solid state, and then only if
        // setIsShowPoiBottomInfoView allowed it.
        if(alpha==255)
            poiBottomInfoView.setVisibility(isShowPoiBottomInfoView?VISIBLE:GONE);
        else
            poiBottomInfoView.setVisibility(GONE);

        if(alpha==0) {
        	topDivider.getBackground().setAlpha(0);
            topFl.setBackgroundResource(com.login.R.drawable.bg_gradual_transparent_down);
        	leftBtn.setImageResource(com.login.R.drawable.z_slide_to_left_night);
        	rightBtn.setImageResource(com.login.R.drawable.z_slide_to_right_night);
        	leftBtn.setVisibility(GONE);
        	rightBtn.setVisibility(GONE);
        	poiBackBtn.setImageResource(com.login.R.drawable.z_back_night);
        	poiBackBtn.setVisibility(View.VISIBLE);
        	// isRecommend picks the show arrow instead of the hide arrow.
        	if(isRecommend)
        		hideImg.setImageResource(com.login.R.drawable.poi_show_night);
        	else
        		hideImg.setImageResource(com.login.R.drawable.poi_hide_night);
        	userImage.setBorderColor(getResources().getColor(com.login.R.color.white));
        	setDetailIconIsShow(true);
        	this.detailNameTv.setVisibility(View.GONE);
        	this.boldPoiTitle.setVisibility(View.VISIBLE);
        }else{
        	// Solid style: themed arrows and border, previous and next buttons restored as
        	// configured, back button hidden, and the country flag shown only for items with a
        	// user.
        	if(alpha == 255){
        		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
        		if(boobuzTopView != null)
        			boobuzTopView.showTaxiIcon(255);
                leftBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_detail_previous));
                rightBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_detail_next));
                hideImg.setImageDrawable(typedArray.getDrawable(R.styleable.myView_panel_arrow_up));
                userImage.setBorderColor(typedArray.getColor(R.styleable.myView_avatar_border_color,Color.BLACK));
                setDetailIconIsShow(false);
                if(this.isShowLeftBtn)
                	leftBtn.setVisibility(View.VISIBLE);
                if(this.isShowRightBtn)
                	rightBtn.setVisibility(View.VISIBLE);
                poiBackBtn.setVisibility(View.GONE);
                topFl.setBackgroundDrawable(typedArray.getDrawable(R.styleable.myView_page_bg));
                typedArray.recycle();
            	this.boldPoiTitle.setVisibility(View.GONE);
            	if(this.isShowCountryImg)
            		countryImg.setVisibility(View.VISIBLE);
                this.detailNameTv.setVisibility(View.VISIBLE);
                this.detailIconBtn.setClickable(true);
        	}
        	this.topDivider.getBackground().setAlpha(255);
        }

    }

    /**
     * Records the new maximum height, then returns the page tab to the top instantly and the
     * moment, place and review tabs with smooth scrolls.
     */
    public void scrollToTop(int maxHeight){
    	this.showMaxHeight = maxHeight;
    	this.innerScrollView.scrollTo(0, 0);
    	this.momentScrollView.smoothScrollTo(0, 0);
    	this.placeScrollView.smoothScrollTo(0, 0);
    	this.reviewScrollView.smoothScrollTo(0, 0);
    }
    private boolean isDetailIconshow = true;

    private int showMaxHeight;

    /**
     * Gives the scroll offset of the page tab only; the other tabs are not considered.
     */
    public int getInnerScrollY() {
        return innerScrollView.getScrollY();
    }

    /**
     * Showing the back button hides the previous and next buttons; hiding it leaves them as they
     * are.
     */
    public void setBackShow(boolean isShow){
        if(poiBackBtn!=null){
            poiBackBtn.setVisibility(isShow?View.VISIBLE:View.GONE);
            if(isShow)
            {
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Only ONLINE_INFO and BOOBUZ_INFO messages and the lazy build are removed. friendReciver is nulled after
     * unregistering, so a second call skips it. boobuzTopView is null afterwards, so
     * setActionbarLayoutIsVisible cannot be used after this.
     */
    public void recycleView(){
        mHanler.removeMessages(ONLINE_INFO);
        mHanler.removeMessages(BOOBUZ_INFO);
        removeLazyRunn();
        bitmapUtils = null;

        if (trafficTypeChangeListener != null){
            TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
            trafficTypeChangeListener = null;
        }

        if (onlinePictures != null){
            onlinePictures = null;
        }
        if (boobuzTopView != null){
        	boobuzTopView.recyclerView();
            boobuzTopView = null;

            // A one-element String array is posted on the default EventBus once the header has
            // been released.
            EventBus.getDefault().post(new String[]{"msg"});
        }

        if (boobuzBottomView != null){
        	boobuzBottomView.recyclerView();
            // The bottom view is emptied, but the field still refers to it, so loaders that finish
            // later still call into it.
            boobuzBottomView.removeAllViews();
        }

        if (boobuzReviewView != null){
            boobuzReviewView.recyclerView();
            boobuzReviewView = null;
        }
        if (boobuzMomentView != null){
            boobuzMomentView.recyclerView();
            boobuzMomentView = null;
        }
    	if(friendReciver!=null)
		{
    		mContext.unregisterReceiver(friendReciver);
    		friendReciver = null;
		}
        removeHeaderViews();
        poiDetailInfoBean = null;
        removeAllViews();
        // Only a request for garbage collection, which the runtime may ignore.
        System.gc();
    }

    /**
     * Forwards each transport-type change to the icon methods. It is active only between
     * addTrafficToolChangeListener and removeTrafficChangeListener or recycleView.
     */
    TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {
        @Override
        public void tranficTypeChanged(int transType) {
            showDetailIconImage(transType);
            setShowTaxiImage(transType);
        }
    };

    public void showDetailIconImage(int transType){
    }
    public void addTrafficToolChangeListener(){
        TrafficTypeChangeLogic.getInstance().addListener(trafficTypeChangeListener);
    }
    public void removeTrafficChangeListener(){
        TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
    }
    private BitmapUtils bitmapUtils;
    private int density;
    /**
     * Gives all five scroll views the same parent reference and skips any that are null;
     * removeInnerScrollParent clears it again.
     */
    public void setInnerScrollParent(UpAndDownRelativeLayout parentView){
    	if(innerScrollView!=null)
    		innerScrollView.parentView = parentView;
    	if(momentScrollView!=null)
    		momentScrollView.parentView = parentView;
    	if(placeScrollView!=null)
    		placeScrollView.parentView = parentView;
    	if(reviewScrollView!=null)
    		reviewScrollView.parentView = parentView;
    	if(settingScrollView!=null)
    		settingScrollView.parentView = parentView;
    }
    public void removeInnerScrollParent(){
    	if(innerScrollView!=null)
    		innerScrollView.parentView = null;
    	if(momentScrollView!=null)
    		momentScrollView.parentView = null;
    	if(placeScrollView!=null)
    		placeScrollView.parentView = null;
    	if(reviewScrollView!=null)
    		reviewScrollView.parentView = null;
    	if(settingScrollView!=null)
    		settingScrollView.parentView = null;
    }
    /**
     * Removes every child of the five header containers, which detaches boobuzTopView from
     * whichever one holds it so it can be added elsewhere.
     */
    public void removeHeaderViews() {
        pageTopContainer.removeAllViews();
        momentTopContainer.removeAllViews();
        placeTopContainer.removeAllViews();
        reviewTopContainer.removeAllViews();
        settingTopContainer.removeAllViews();

    }

    /**
     * Asks the server whether the current user may view this user's space; nothing happens offline
     * or for items without a user. The progress view shows until the reply. Code 00 allows access.
     * Code 01 denies it: the no-permission view appears, the bottom row hides, and showBottom then
     * keeps it hidden. An empty reply, a parse error or a failure all hide the no-permission view.
     */
    public void isHavePermission(){
        if(!Utils.isNetworkConnected() || mInfoItem.m_lBoobuzUserId == 0){
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        noPermissionView.setVisibility(View.GONE);
        HttpServicesImp.getInstance().getViewBoobuzSpace(mInfoItem.m_lBoobuzUserId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean bInterrupt) {
                progressView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(result)){
                    noPermissionView.setVisibility(View.GONE);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.getString("code");
                    if (code.equals("00")){
                        noPermissionView.setVisibility(View.GONE);
                    }else if(code.equals("01")){
                        isHavePermission = false;
                        noPermissionView.setVisibility(View.VISIBLE);
                        if (bottomView != null){
                            bottomView.setVisibility(View.GONE);
                        }
                    }else {
                        contentView.setVisibility(View.VISIBLE);
                        noPermissionView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    noPermissionView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                progressView.setVisibility(View.GONE);
                noPermissionView.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Id of the tab last chosen through clickCallBack; it is 0 before any choice.
     */
    private int selectBtnId;
    /**
     * Items without a user get the themed default avatar. The bitmap is cleared first so no
     * earlier image remains.
     */
    private void getBoobuzNickAndAvar() {
        if (mInfoItem.m_lBoobuzUserId == 0){
        	TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
            userImage.setImageBitmap(null);
            userImage.setImageDrawable(typedArray.getDrawable(R.styleable.myView_user_default_avatar));
            typedArray.recycle();
            return;
        }
        // The callback replaces both titles with the user's name and stores the avatar URL and
        // nickname. A non-empty avatar also becomes the map thumbnail and may start its download.
        Tools.fillUserInfo(mContext, mInfoItem.m_lBoobuzUserId, null, userImage, new SetUserInfoCallBack() {
            @Override
            public void setUserInfo(String name, String photo, long userId) {
                detailNameTv.setText(name);
                boldPoiTitle.setText(name);
                avartUrl = photo;
                nickName = name;
                if (!TextUtils.isEmpty(avartUrl)){
                    sThumbURL = avartUrl;
                    downloadPoiPhotoForMap();
                }
            }
        });
        // Second lookup for the bottom strip's title and avatar, with no callback.
        Tools.fillUserInfo(mContext, mInfoItem.m_lBoobuzUserId, poiBottomInfoView.getTitleNameTv(), poiBottomInfoView.getBoobuzUserImg(), null);

    }

    /**
     * Records the requested state. The row is visible only when it is requested and permission was
     * not denied; before fillBottomButton finds the row, nothing changes on screen.
     */
    public void showBottom(boolean isShow) {
    	isOpen = isShow;
        if (bottomView != null) {
        	if(isShow&&isHavePermission)
        		bottomView.setVisibility(View.VISIBLE);
        	else
        		bottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the flag only if it is hidden and the item has a user, and hides it only if it is
     * visible.
     */
    public void showCountryImg(boolean isShow){
        if (countryImg != null){
            if (isShow){
                if (countryImg.getVisibility() == View.GONE && isShowCountryImg){
                    countryImg.setVisibility(View.VISIBLE);
                }
            }else {
                if (countryImg.getVisibility() == View.VISIBLE){
                    countryImg.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setHideImg(int res) {
        hideImg.setImageResource(res);
    }
    public void setHideImg(Drawable drawable) {
        hideImg.setImageDrawable(drawable);
    }
    /**
     * Finds the bottom buttons and sets their state from who the user is: the signed-in user, an
     * always-visible position, a contact, the sender of a pending invitation, or a stranger.
     */
    private void initBottomView() {
        chatBottomView = view.findViewById(R.id.layout_bottom_chat);
        converseBottomView = view.findViewById(R.id.layout_bottom_converse);
        reviewBottomView = view.findViewById(R.id.layout_bottom_review);
        // Type 171 relabels the review button with the news string.
        if(mInfoItem.m_OrigPoitype==171){
            TextView reviewTv=(TextView) view.findViewById(R.id.write_review_text);
            reviewTv.setText(mContext.getString(com.login.R.string.sNews));
        }
        positionBottomView = view.findViewById(R.id.layout_bottom_position);
        addBottomView = view.findViewById(R.id.layout_bottom_add);
        agreeBottomView = view.findViewById(R.id.layout_bottom_agree);
        refuseBottomView = view.findViewById(R.id.layout_bottom_refuse);
        myPageBottomView = view.findViewById(R.id.layout_bottom_personal);
        addTv = (TextView) view.findViewById(R.id.textview_chat_add);
        chatBottomView.setOnClickListener(this);
        converseBottomView.setOnClickListener(this);
        reviewBottomView.setOnClickListener(this);
        refuseBottomView.setOnClickListener(this);
        agreeBottomView.setOnClickListener(this);
        myPageBottomView.setOnClickListener(this);
        // Own page: the position and personal-page buttons are active, and chat and converse are
        // hidden.
        if (mInfoItem.m_lBoobuzUserId == SettingUtil.getInstance().getUserId())
        {
            positionBottomView.setOnClickListener(this);
            reviewBottomView.setVisibility(VISIBLE);
            myPageBottomView.setVisibility(VISIBLE);
            chatBottomView.setVisibility(GONE);
            converseBottomView.setVisibility(GONE);
        }
        else
        {
            // Always-visible position for another user: only the position button is clickable, and
            // chat, add, review, agree and refuse are hidden.
            if (mInfoItem.bAlwaysShowPosition)
            {
                positionBottomView.setOnClickListener(this);
                chatBottomView.setVisibility(GONE);
                addBottomView.setVisibility(GONE);
                reviewBottomView.setVisibility(GONE);
                agreeBottomView.setVisibility(GONE);
                refuseBottomView.setVisibility(GONE);
                chatBottomView.setVisibility(GONE);
            }
            else
            {
                // Contact: the position button is active only if the contact's permission allows
                // it, and is otherwise gray and unclickable; chat replaces add.
                if (contactBean != null) {
                    if (BaseContactUtil.getInstance().isShowPosition(contactBean.getPermission())){
                        positionBottomView.setOnClickListener(this);
                    }else {
                        positionBottomView.setClickable(false);
                        positionBottomView.setBackgroundDrawable(getResources().getDrawable(com.login.R.drawable.bg_round_corner_gray_btn_normal));
                    }
                    chatBottomView.setVisibility(VISIBLE);
                    addBottomView.setVisibility(GONE);
                    reviewBottomView.setVisibility(VISIBLE);
                    agreeBottomView.setVisibility(GONE);
                    refuseBottomView.setVisibility(GONE);
                } else {
                    // A pending invitation from this user shows agree and refuse instead of add
                    // and chat.
                    if (ImDb.isNewInvted(mInfoItem.m_lBoobuzUserId)) {// 新的朋友邀请
                        positionBottomView.setVisibility(GONE);
                        chatBottomView.setVisibility(GONE);
                        addBottomView.setVisibility(GONE);
                        reviewBottomView.setVisibility(VISIBLE);
                        agreeBottomView.setVisibility(VISIBLE);
                        refuseBottomView.setVisibility(VISIBLE);
                    } else {
                        // Stranger: add is shown, gray and unclickable when an invitation already
                        // exists, and the position button is disabled either way.
                        boolean isExistMeInvited = ImDb
                                .isExistMeInvited(mInfoItem.m_lBoobuzUserId);
                        addBottomView.setVisibility(VISIBLE);
                        if (isExistMeInvited) {
                            addTv.setText(com.login.R.string.sAdded);
                            addBottomView.setClickable(false);
                            addBottomView.setBackgroundDrawable(getResources().getDrawable(com.login.R.drawable.bg_round_corner_gray_btn_normal));
                        } else {
                            addBottomView.setOnClickListener(this);
                        }
                        chatBottomView.setVisibility(GONE);
                        reviewBottomView.setVisibility(VISIBLE);
                        agreeBottomView.setVisibility(GONE);
                        refuseBottomView.setVisibility(GONE);

                        positionBottomView.setClickable(false);
                        positionBottomView.setBackgroundDrawable(getResources().getDrawable(com.login.R.drawable.bg_round_corner_gray_btn_normal));
                    }

                }
            }
        }

    }

    public void setActionbarLayoutIsVisible(boolean isVisible){
    	boobuzTopView.setActionbarLayoutIsVisible(isVisible);
    }
    public void setViewPagerMargTop(int headerHeight,int actionBarHeight){

    }

}
