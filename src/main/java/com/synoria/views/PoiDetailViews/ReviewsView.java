package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.OnLineRecBean;
import com.synoria.bean.OnLineRecoJsonBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.adapters.RespondCommentsAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.TextAutoLinkUtils;
import com.synoria.db.LikeOperDb;
import com.synoria.db.SendReviewOperDb;
import com.synoria.jnibean.ReviewRankInfo;
import com.synoria.map.BrowserActivity;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.RecommendationsActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.RecShowNativePicAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.ReviewJumpBean;
import com.synoria.map.logics.RecListener;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.RecommendationUtils;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.DelDialog;
import com.synoria.views.GeneralDialog;
import com.synoria.worldlist.R;
import com.google.gson.internal.LinkedTreeMap;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private View view;
	private POIDetailInfoBean poiDetailInfoBean;
	/**
	 * Guards initReviewScoreView so the rating layout is inflated and its child views looked up
	 * only once.
	 */
	private boolean isInitScoreView = false;
	/**
	 * Guards initView so the main layout is inflated and added once, even though fillReview,
	 * getNativeReview and mHandler all call it.
	 */
	private boolean isInitView = false;
	private InfoBarItem mInfoItem;
	/**
	 * Set once a loading path has settled the counts; fillOnLineReview only redraws the score when
	 * it is true, and recListener only adds a finished send to the star counts when it is true.
	 */
	private boolean isFlushScoreView = false;
	private boolean bProduct = false;
	private long productId;
	/**
	 * True for origin type 171, where jump2ReplyPage passes style 21 to the reply page.
	 */
	private boolean bBoobuz = false;
	/**
	 * Top-level reviews the preview knows about; addReview inserts new ones at index 0, and
	 * deletions match entries by m_lDateTime, the same value used as the row view's tag. It is
	 * null after removeLoadRunnable, which the posted callbacks check.
	 */
	private List<RecommendationBean> reviewBeanList = new LinkedList<RecommendationBean>();
	/**
	 * Native reviews sorted newest first; their count shrinks how many online rows
	 * fillOnlineReviewIitem may draw and is forwarded to the full review list page.
	 */
	private List<RecommendationBean>  offLineBeanList = new LinkedList<RecommendationBean>();
	/**
	 * The latest page of online comments; it is cleared and refilled each time getOnlineData
	 * returns.
	 */
	private List<RecommendationBean> onLineBeanList = new LinkedList<RecommendationBean>();
	/**
	 * Locally stored top-level reviews from SendReviewOperDb; their count is subtracted from the
	 * five-row budget of the other sources.
	 */
	private List<RecommendationBean> dataBaseBeanList = new LinkedList<RecommendationBean>();
	/**
	 * Locally stored replies; getOnlineData attaches each one to the review whose m_nCommentId
	 * equals the reply's parentId.
	 */
	private List<RecommendationBean> dataBaseReplys = new LinkedList<RecommendationBean>();
	/**
	 * Reviews returned by OnlineMapLogic in getOnLineReview, drawn by fillOnLineNativeReview.
	 */
	private List<RecommendationBean> onLineNativieBeanList = new LinkedList<RecommendationBean>();
	private RespondCommentsAdapter respondCommentsAdapter;
	private LinearLayout reviewsItemContainer;
	private LinearLayout reviewsScoreContainer;
	private RelativeLayout allReviews;
	/**
	 * Makes setPoiInfoBeanData run only once; flushReview resets it to allow a reload.
	 */
	private boolean isLoaded = false;
	/**
	 * When false, the like button shows a toast instead of calling the server, and deleteReview is
	 * sent with resource type 1.
	 */
	private boolean isOnLine = false;
	/**
	 * Per-star totals from native rank info or from the detail bean; fillScoreView adds them to
	 * the online counts.
	 */
	private int nativeReviewNumber = 0;
	private int nativeRank1 = 0;
	private int nativeRank2 = 0;
	private int nativeRank3 = 0;
	private int nativeRank4 = 0;
	private int nativeRank5 = 0;
	/**
	 * The combined average and totals on display; flushScoreView moves them by one per review sent
	 * or deleted, and jump2ReviewList forwards them.
	 */
	public float m_fRank = 0;
    public int m_nReviewNum = 0;
    public int m_nRank1Total = 0;
    public int m_nRank2Total = 0;
    public int m_nRank3Total = 0;
    public int m_nRank4Total = 0;
    public int m_nRank5Total = 0;
    /**
     * Parsed online response, kept so fillOnLineReview can pass its per-star counts to
     * fillScoreView.
     */
    private OnLineRecoJsonBean onLineRecommendations;
    private ReviewsViewCallback reviewsViewCallback;
    TextView reviewNumber;
    /**
     * "View more" marker, made visible when the loaded sources hold at least five reviews.
     */
    private View viewMore;
    /**
     * Receives review events from RecommendationLogic and patches the visible rows instead of
     * reloading: like updates, deletions, finished replies, online sends for this page, and
     * offline sends matched by name and position.
     */
    RecListener recListener = new RecListener() {

        // Branch order matters: a like update (expand8 == 1) or a deletion (expand10) is handled
        // before the reply and online flags are looked at.
        @Override
        public void addSendReview(SendReviewBean sendReviewBean) {
            if(sendReviewBean==null){
                return;
            }
            // Events carrying a non-empty expand2 are ignored.
            if(!TextUtils.isEmpty(sendReviewBean.getExpand2())){

                return;
            }
            // Like update: finds the row by its send-time tag, shows the new like count from
            // expand3, and sets the heart from the local like record stored under resource type -1
            // for this comment and user.
            if (sendReviewBean.expand8==1){
                View view = reviewsItemContainer.findViewWithTag(sendReviewBean.getSendTime());
                if (view!=null){
                    final TextView correctTextView = (TextView) view.findViewById(R.id.correct_text_view);
                    if (correctTextView!=null)
                    correctTextView.setText(sendReviewBean.getExpand3()+"");
                    LikeRecordBean likeRecordBean = new LikeRecordBean();
                    likeRecordBean.setPoiResourceType(-1);
                    likeRecordBean.setPoiId(sendReviewBean.getCommentId());
                    likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
                    boolean hasLikeRecord = LikeOperDb.getInstance().hasLikeRecord(likeRecordBean);
                    ImageView like_image = (ImageView)view.findViewById(R.id.like_iamge);
                    if (like_image!=null){
                        if (hasLikeRecord)
                            like_image.setSelected(true);
                        else
                            like_image.setSelected(false);
                    }


                }
            }else if(sendReviewBean.isExpand10()){

                // Deletion: the row is found by send time first and by comment id when that fails.
                if (reviewsItemContainer!=null){
                    View view = reviewsItemContainer.findViewWithTag(sendReviewBean.getSendTime());
                    if (view!=null)
                        reviewsItemContainer.removeView(view);
                    else {
                        View view2 = reviewsItemContainer.findViewWithTag(sendReviewBean.getCommentId());
                        if (view2!=null){
                            reviewsItemContainer.removeView(view2);
                        }
                    }
                    // For a top-level review the rows of its replies are removed too, then the
                    // counts are lowered and the bean dropped; once the list is empty the
                    // write-review placeholder returns.
                    if (!sendReviewBean.isReply){
                        for (int i = 0;i<reviewBeanList.size();i++){
                            if (reviewBeanList.get(i).m_lDateTime!=sendReviewBean.getSendTime()){
                                continue;
                            }else {
                                List<OnLineRecBean.ReplyBean> replys = reviewBeanList.get(i).replies;
                                if (replys!=null&&replys.size()>0){
                                    for (int j = 0;j<replys.size();j++){
                                        if (reviewsItemContainer!=null){
                                            View view3 = reviewsItemContainer.findViewWithTag(replys.get(j).getCreateTime());
                                            if (view3!=null)
                                                reviewsItemContainer.removeView(view3);
                                        }
                                    }
                                }
                                // flushScoreView must run before the remove because it reads the
                                // bean's rank to know which star total to lower.
                                flushScoreView(reviewBeanList.get(i),false);
                                reviewBeanList.remove(i);
                                break;
                            }

                        }
                        if (reviewBeanList.size()==0&&reviewsScoreContainer!=null){
                            addWriteReviewView();
                        }
                    }
                }

            }else if(sendReviewBean.isReply){
                // A reply only counts once its status is 0; with fewer than five reviews loaded
                // the whole section is cleared and rebuilt by fillReview before the reply row is
                // inserted by addReview.
                RecommendationBean reviewBean = SendReviewUtils.sendReviewBean2RecBean(sendReviewBean);
                if (reviewBean.sendStatus==0){
                    if (reviewBeanList.size()<5){
                        if (reviewsItemContainer!=null)
                            reviewsItemContainer.removeAllViews();
                        reviewBeanList.clear();
                        fillReview();

                    }
                    addReview(reviewBean);
                }
            }else if (sendReviewBean.isOnline){
                // Works out the type and id this page was loaded with, so an online send is only
                // applied to the page it belongs to; for example a trip id of 42 gives type 6 and
                // id 42.
                long poiId = 0;
                int type = 0;
                if (mInfoItem.m_lTripId>0){
                    type = 6;
                    poiId = mInfoItem.m_lTripId;
                }else if (bProduct){
                    type = 4;
                    poiId = productId;
                }else if (903 == mInfoItem.m_OrigPoitype){
                    type = mInfoItem.momentType;
                    poiId = mInfoItem.experienceId;
                }else if (171 == mInfoItem.m_OrigPoitype){
                    type = 3;
                    if (poiDetailInfoBean!=null)
                        poiId = poiDetailInfoBean.m_lBoobuzUserId;
                }else if(902 == mInfoItem.m_OrigPoitype){
                    type = 7;
                    poiId = poiDetailInfoBean.m_lServerPoiId;
                }else if (poiDetailInfoBean.m_bOnlinePOI){
                    type = 2;
                    poiId = poiDetailInfoBean.m_lServerPoiId;
                }else if (mInfoItem.m_OrigPoitype==904){
                    type = 9;
                    poiId = mInfoItem.experienceId;
                }

                // An event for another page, or a page with no id (poiId 0), is dropped.
                if (poiId!=0&&poiId==sendReviewBean.getPoiId()&&type==sendReviewBean.getnType()){
                    RecommendationBean reviewBean = SendReviewUtils.sendReviewBean2RecBean(sendReviewBean);
                    long lDateTime = reviewBean.m_lDateTime;
                    // A row tagged with the bean's time means a pending send is already shown, so
                    // it is updated in place; otherwise a new row is added.
                    View view = reviewsItemContainer.findViewWithTag(lDateTime);
                    if (view!=null){
                        if (reviewBean.sendStatus==0){
                            // An automatic send rebuilds the whole section, so the row appears in
                            // its loaded position with server data.
                            if(reviewBean.isAutoSend){
                                if (reviewsItemContainer!=null)
                                    reviewsItemContainer.removeAllViews();
                                reviewBeanList.clear();
                                fillReview();


                            }else {
                                // A manual send that finished refreshes the pictures and state
                                // line, marks the bean sent with its server ids, and counts its
                                // stars when the counts are settled.
                                View state_layout = view.findViewById(R.id.state_layout);
                                TextView send_state = (TextView) view.findViewById(R.id.send_state);
                                RecyclerView rec_recycler = (RecyclerView) view.findViewById(R.id.rec_recycler);
                                if (rec_recycler!=null)
                                    fillReviewPicture(mContext,rec_recycler,reviewBean);
                                showSendState(state_layout,send_state,reviewBean);
                                updateDataBaseReview(reviewBean);
                                if (isFlushScoreView){
                                    flushScoreView(reviewBean,true);
                                }
                            }
                        }else {
                            // Any non-zero status only refreshes the state line (sending, failed
                            // or mobile-network tip).
                            View state_layout = view.findViewById(R.id.state_layout);
                            TextView send_state = (TextView) view.findViewById(R.id.send_state);
                            showSendState(state_layout,send_state,reviewBean);

                        }


                    }else {
                        addReview(reviewBean);
                    }

                }


            }else {
                // Offline POI: nothing is done once more than five native reviews are held, or
                // when the event's name or coordinates differ from the page's static POI.
                if(offLineBeanList.size()>5){
                    return;
                }
                if (!sendReviewBean.getPoiName().equals(poiDetailInfoBean.m_sStaticName)||sendReviewBean.getLat()!=poiDetailInfoBean.m_nStaticLat||sendReviewBean.getLng()!=poiDetailInfoBean.m_nStaticLng){
                    return;
                }
                RecommendationBean reviewBean = SendReviewUtils.sendReviewBean2RecBean(sendReviewBean);
                long lDateTime = reviewBean.m_lDateTime;
                View view = reviewsItemContainer.findViewWithTag(lDateTime);
                if (view!=null){
                    if (reviewBean.sendStatus==0){
                        // On success the matching bean takes the server show time and comment id,
                        // and the row is retagged with the show time so later lookups by that time
                        // find it.
                        for (int i = 0;i<reviewBeanList.size();i++){
                            if (reviewBeanList.get(i).m_lDateTime==lDateTime){
                                reviewBeanList.get(i).m_lDateTime = sendReviewBean.getShowTime();
                                reviewBeanList.get(i).id = sendReviewBean.getCommentId();
                                reviewBeanList.get(i).m_nCommentId = (int) sendReviewBean.getCommentId();
                            }
                        }
                        if (sendReviewBean.getShowTime()!=0){
                            view.setTag(sendReviewBean.getShowTime());
                        }
                        if(reviewBean.isAutoSend){
                            if (reviewsItemContainer!=null)
                                reviewsItemContainer.removeAllViews();
                            reviewBeanList.clear();
                            fillReview();

                        }else {
                            View state_layout = view.findViewById(R.id.state_layout);
                            TextView send_state = (TextView) view.findViewById(R.id.send_state);
                            RecyclerView rec_recycler = (RecyclerView) view.findViewById(R.id.rec_recycler);
                            if (rec_recycler!=null)
                                fillReviewPicture(mContext,rec_recycler,reviewBean);
                            showSendState(state_layout,send_state,reviewBean);
                            updateDataBaseReview(reviewBean);
                            if (isFlushScoreView){
                                flushScoreView(reviewBean,true);
                            }
                        }
                    } else {
                        View state_layout = view.findViewById(R.id.state_layout);
                        TextView send_state = (TextView) view.findViewById(R.id.send_state);
                        showSendState(state_layout,send_state,reviewBean);

                    }


                }else {
                    addReview(reviewBean);
                }

             }
			
		}

		// Not used by this view; the interface requires it.
		@Override
		public void flushRecList(long poiId, boolean bRemoveLike) {

		}
	};
    /**
     * The last runnable posted to zorroHandler, kept so removeLoadRunnable can cancel it before it
     * runs.
     */
    private Runnable loadOfflineRunnable;

    /**
     * Copies the product flags and marks origin type 171 as bBoobuz; nothing is inflated until a
     * loader calls initView.
     */
    public ReviewsView(Context context, InfoBarItem infoItem) {
		super(context);
		mContext = context;
		mInfoItem = infoItem;
		bProduct = mInfoItem.bProduct;
		productId = mInfoItem.productId;
        if (infoItem.m_OrigPoitype == 171){
            bBoobuz = true;
        }

        registerListener();
    }

	/**
	 * Layout-inflation constructor: it leaves mInfoItem unset and registers no listener, while
	 * fillReview and the loaders read mInfoItem.
	 */
	public ReviewsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

    /**
     * The callback receives the average rank and total count; several failure paths report 5 and
     * 0.
     */
    public void setReviewCallback(ReviewsViewCallback reviewsViewCallback){
        this.reviewsViewCallback = reviewsViewCallback;
    }

	/**
	 * Fetches reviews from OnlineMapLogic, by trip id for origin type 901 and by m_nPoiId
	 * otherwise, asking for the first five. A map holding a "reviewlist" is converted and posted
	 * as FILL_ONLINE_NATIVE_REVIEW; an empty map or a failure falls back to the paged online
	 * comments. When the type is not 901 and the POI id is 0, nothing is requested.
	 */
	public void getOnLineReview(){
		if (mInfoItem.m_OrigPoitype == 901){

            OnlineMapLogic.getInstance().asyncGetReviewsById(mInfoItem.m_lTripId + "", 0, 5, new OnlineMapLogic.OnlineMapCallback() {
                @Override
                public void onSuccess(Object result, boolean isByPosition) {
                    if (result != null && result instanceof BasePoiSearcBean) {
                        BasePoiSearcBean poiDetailSearcBean = (BasePoiSearcBean) result;
                        LinkedTreeMap<String, Object> resultMap = (LinkedTreeMap<String, Object>) poiDetailSearcBean.getObj();
                        // A non-empty map without a "reviewlist" entry ends here with nothing
                        // posted.
                        if (resultMap != null && resultMap.size() > 0) {
                            List linkedTreeMapList = (List)resultMap.get("reviewlist");
                            if (linkedTreeMapList!=null) {
                                List<RecommendationBean> beanList = PoiUtils.getOnLineReview(linkedTreeMapList);
                                onLineNativieBeanList.clear();
                                onLineNativieBeanList.addAll(beanList);
                                mHandler.sendEmptyMessage(FILL_ONLINE_NATIVE_REVIEW);
                            }
                        } else {
                            // A non-null empty rank info lets fillScoreView draw the summary from
                            // the online counts alone.
                            rankInfo = new ReviewRankInfo();

                            isFlushScoreView = true;
                            getOnlineData();
                        }


                    }
                }

                @Override
                public void onFailure(Exception e, String errorMsg) {
                    rankInfo = new ReviewRankInfo();

                    isFlushScoreView = true;
                    getOnlineData();

                }
            });

        }else if(mInfoItem.m_nPoiId!=0){

            OnlineMapLogic.getInstance().asyncGetReviewDetail(mInfoItem.m_nPoiId + "", 0, 5, new OnlineMapLogic.OnlineMapCallback() {
                @Override
                public void onSuccess(Object result, boolean isByPosition) {
                    if (result != null && result instanceof BasePoiSearcBean) {
                        BasePoiSearcBean poiDetailSearcBean = (BasePoiSearcBean) result;
                        LinkedTreeMap<String, Object> resultMap = (LinkedTreeMap<String, Object>) poiDetailSearcBean.getObj();
                        if (resultMap != null && resultMap.size() > 0) {
                            List linkedTreeMapList = (List)resultMap.get("reviewlist");

                            if (linkedTreeMapList!=null) {
                                List<RecommendationBean> beanList = PoiUtils.getOnLineReview(linkedTreeMapList);
                                onLineNativieBeanList.clear();
                                onLineNativieBeanList.addAll(beanList);
                                mHandler.sendEmptyMessage(FILL_ONLINE_NATIVE_REVIEW);
                            }
                        } else {
                            rankInfo = new ReviewRankInfo();
                            isFlushScoreView = true;
                            getOnlineData();
                        }


                    }
                }

                @Override
                public void onFailure(Exception e, String errorMsg) {
                    rankInfo = new ReviewRankInfo();
                    isFlushScoreView = true;
                    getOnlineData();

                }
            });

        }
	}

	/**
	 * The current detail bean is passed again before reloading.
	 */
	public void flushReview() {
		// Clears the rows and every list except the online ones, which getOnlineData and
		// getOnLineReview clear themselves before refilling, and resets isLoaded so
		// setPoiInfoBeanData gets past its guard.
		reviewsItemContainer.removeAllViews();
		isLoaded = false;
		offLineBeanList.clear();
		reviewBeanList.clear();
		dataBaseBeanList.clear();
		dataBaseReplys.clear();
		setPoiInfoBeanData(poiDetailInfoBean);
	}

	/**
	 * Runs only while isLoaded is false; a null bean is replaced by an empty one so the field
	 * reads in fillReview and getOnlineData do not hit null.
	 */
	public void setPoiInfoBeanData(POIDetailInfoBean poiDetailInfoBean){
        if (!isLoaded){
            isLoaded = true;
            this.poiDetailInfoBean = poiDetailInfoBean;
            if (this.poiDetailInfoBean==null)
                this.poiDetailInfoBean = new POIDetailInfoBean();
            fillReview();


        }

    }

	/**
	 * Chooses where reviews come from; each branch first loads local database reviews for an (id,
	 * type) pair and then the online page or native reviews. The pairs are trip id with 6, product
	 * id with 4, the 171 user id with 3, the experience id with momentType for 903 and 174, the
	 * server POI id with 7 for 902 or 2 for online POIs, and the experience id with 9 for 904.
	 */
	public void fillReview(){
	    // Trip pages load native reviews rather than the online page; getNativeReview decides
	    // whether to go online.
	    if (mInfoItem.m_lTripId>0){
            initView();
	        isFlushScoreView = true;
	        isOnLine = true;
			getDatabaseReview(true,mInfoItem.m_lTripId,6);
			getNativeReview();

        }else if (mInfoItem.bProduct){
            initView();
            isFlushScoreView = true;
            getDatabaseReview(true,mInfoItem.productId,4);
            isOnLine = true;
            getOnlineData();
        }else if (171 == mInfoItem.m_OrigPoitype){
			isOnLine = true;
			// With no user id for origin type 171, nothing is inflated and the section stays
			// empty.
			if (poiDetailInfoBean.m_lBoobuzUserId!=0){
                initView();
                isFlushScoreView = true;
                getDatabaseReview(true,poiDetailInfoBean.m_lBoobuzUserId,3);
                getOnlineData();
            }
        }else if (903 == mInfoItem.m_OrigPoitype||(174 == mInfoItem.m_OrigPoitype)){
            initView();
			int type = mInfoItem.momentType;
			getDatabaseReview(true,mInfoItem.experienceId,type);
            isFlushScoreView = true;
			isOnLine = true;
            getOnlineData();
        }else if(mInfoItem.m_OrigPoitype==902){
            initView();
            getDatabaseReview(true,poiDetailInfoBean.m_lServerPoiId,7);
            isOnLine = true;
            isFlushScoreView = true;
            getOnlineData();
        }else if (poiDetailInfoBean.m_bOnlinePOI){
            initView();
			getDatabaseReview(true,poiDetailInfoBean.m_lServerPoiId,2);
            isOnLine = true;
            isFlushScoreView = true;
            getOnlineData();
        }else if (mInfoItem.m_OrigPoitype==904){
            initView();
            getDatabaseReview(true,mInfoItem.experienceId,9);
            isOnLine = true;
            isFlushScoreView = true;
            getOnlineData();
		}else {
	        // Plain offline POI: needs a POI id or a static name, and loads local reviews by name
	        // and position.
	        if (mInfoItem.m_nPoiId!=0||!TextUtils.isEmpty(mInfoItem.m_sStaticName)) {
                initView();
                getDatabaseReview(false,0,0);
                isOnLine = true;
                // getDatabaseReview fills dataBaseBeanList synchronously, so its size is already
                // known here; five or more local reviews skip the native load.
                if (dataBaseBeanList.size()<5)
                    getNativeReview();
            }
        }
	}

	/**
	 * Reads local reviews on the caller's thread, by (id, type) when bOnLine is set and by the
	 * POI's name and position otherwise. Top-level reviews are inserted at index 0, so database
	 * order A, B, C becomes C, B, A; replies go to dataBaseReplys. The rows are drawn later, when
	 * mHandler handles FILL_DATABASE_REVIEW, which is posted in both branches.
	 */
	public void getDatabaseReview(boolean bOnLine,long id,int type){
		List<SendReviewBean> dataBaseReviews = null;
		if (bOnLine){
			dataBaseReviews = SendReviewOperDb.getInstance().getOnLineReviewBean(id,type);
			if (dataBaseReviews!=null){
				dataBaseBeanList.clear();
				dataBaseReplys.clear();
				for (int i = 0;i<dataBaseReviews.size();i++){
					RecommendationBean reviewBean = SendReviewUtils.sendReviewBean2RecBean(dataBaseReviews.get(i));
					if (!reviewBean.isRecReply)
						dataBaseBeanList.add(0, reviewBean);
					else
						dataBaseReplys.add(reviewBean);
				}
				// Local reviews join reviewBeanList first, so later deletions and reply lookups
				// can find them.
				reviewBeanList.addAll(dataBaseBeanList);
			}
			

			mHandler.sendEmptyMessage(FILL_DATABASE_REVIEW);
		}else {
			if (poiDetailInfoBean!=null){
				dataBaseReviews = SendReviewOperDb.getInstance().getOfflineReviewBean(poiDetailInfoBean);
				if (dataBaseReviews!=null){
					dataBaseBeanList.clear();
					dataBaseReplys.clear();
					for (int i = 0;i<dataBaseReviews.size();i++){
						RecommendationBean reviewBean = SendReviewUtils.sendReviewBean2RecBean(dataBaseReviews.get(i));
						if (!reviewBean.isRecReply)
							dataBaseBeanList.add(0, reviewBean);
						else
							dataBaseReplys.add(reviewBean);
					}
				}
				reviewBeanList.addAll(dataBaseBeanList);

			}
			mHandler.sendEmptyMessage(FILL_DATABASE_REVIEW);
		}

	}
	
	/**
	 * Online-info pages go to getOnLineReview. Otherwise the native rank info is read in a
	 * runnable put at the front of zorroHandler's queue, and the result is handed back to mHandler
	 * as GET_OFFLINE_REVIEW or NO_OFFLINE_REVIEW.
	 */
	public void getNativeReview() {

        if (poiDetailInfoBean.isOnLineInfo){
            initView();
            getOnLineReview();
        }else {
            loadOfflineRunnable = new Runnable() {
                @Override
                public void run() {
                    rankInfo = CTopWnd.GetReviewRankInfo(mInfoItem.m_nPoiId, mInfoItem.m_OrigPoitype);
                    // No native info: an empty rank info is kept and no online page is requested
                    // on this path.
                    if (rankInfo==null){
                        rankInfo = new ReviewRankInfo();
                        mHandler.sendEmptyMessage(NO_OFFLINE_REVIEW);

                    } else {

                        // A positive count stores the native star totals and marks the counts
                        // settled; a negative count posts nothing.
                        if (rankInfo != null && rankInfo.m_nReviewNum != 0) {


                            if (rankInfo.m_nReviewNum > 0) {
                                nativeReviewNumber = rankInfo.m_nReviewNum;
                                nativeRank1 = rankInfo.m_nRank1Total;
                                nativeRank2 = rankInfo.m_nRank2Total;
                                nativeRank3 = rankInfo.m_nRank3Total;
                                nativeRank4 = rankInfo.m_nRank4Total;
                                nativeRank5 = rankInfo.m_nRank5Total;
                                isFlushScoreView = true;
                                if (rankInfo.m_reviews != null && reviewBeanList != null) {
                                    // Fewer than five native reviews: the online page is requested
                                    // to make up the preview.
                                    if (rankInfo.m_reviews.length < 5)
                                        getOnlineData();
                                    offLineBeanList = RecommendationUtils.reviewBean2RecBean(rankInfo.m_reviews);
                                    // Sorts native reviews newest first by m_lDateTime.
                                    Collections.sort(offLineBeanList, new Comparator<RecommendationBean>() {
                                        @Override
                                        public int compare(RecommendationBean lhs, RecommendationBean rhs) {
                                            return (int) (rhs.m_lDateTime - lhs.m_lDateTime);
                                        }
                                    });
                                    // Appended here already, so fillOfflineReview's containsAll
                                    // check keeps them from being added twice.
                                    if (reviewBeanList != null)
                                        reviewBeanList.addAll(offLineBeanList);
                                } else {
                                    getOnlineData();
                                }
                                mHandler.sendEmptyMessage(GET_OFFLINE_REVIEW);

                            }
                        } else {
                            // A zero count falls back to the online page and marks the counts
                            // settled through NO_OFFLINE_REVIEW.
                            getOnlineData();
                            mHandler.sendEmptyMessage(NO_OFFLINE_REVIEW);
                        }
                    }
                }
            };
            CommonApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
        }

	}
	
	/**
	 * The last native or synthesized rank info; fillScoreView reads its total and average, and
	 * jump2ReviewList forwards it. Background runnables and network callbacks write it.
	 */
	private ReviewRankInfo rankInfo;
	/**
	 * Origin type 903 always uses an empty rank info plus the online page; other types read native
	 * info and go online only when it is null. GET_OFFLINE_REVIEW is posted in every case.
	 */
	public void getData() {
		loadOfflineRunnable = new Runnable() {
			@Override
			public void run() {
                if (mInfoItem.m_OrigPoitype!=903){
                    rankInfo = CTopWnd.GetReviewRankInfo(mInfoItem.m_nPoiId, mInfoItem.m_OrigPoitype);
                    if (rankInfo==null)
                        getOnlineData();
                }else {
                    rankInfo = new ReviewRankInfo();
                    getOnlineData();
                }
                mHandler.sendEmptyMessage(GET_OFFLINE_REVIEW);
            }
		};
		CommonApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
		
	}
	
	/**
	 * Runs on mHandler: draws the score when native reviews exist, makes sure the native reviews
	 * are in reviewBeanList, shows "view more" at five or more, and draws the native rows.
	 */
	private void fillOfflineReview() {
        if(rankInfo!=null&&rankInfo.m_nReviewNum>0){
            fillScoreView(rankInfo, null);
        }
        if (reviewBeanList!=null&&!reviewBeanList.containsAll(offLineBeanList))
            reviewBeanList.addAll(offLineBeanList);
        if (offLineBeanList!=null&&offLineBeanList.size()>=5){
            viewMore.setVisibility(View.VISIBLE);
        }
        fillRecommendation(offLineBeanList,false);
	}

	/**
	 * Builds rank info from the detail bean's own totals rather than from the fetched list, stores
	 * them as the native totals and draws the score and rows.
	 */
	private void fillOnLineNativeReview(){
	    if (poiDetailInfoBean!=null){
	        rankInfo = new ReviewRankInfo();
	        rankInfo.m_nReviewNum = poiDetailInfoBean.m_nReviewNum;
	        rankInfo.m_nRank1Total = poiDetailInfoBean.m_nRank1Total;
	        rankInfo.m_nRank2Total = poiDetailInfoBean.m_nRank2Total;
	        rankInfo.m_nRank3Total = poiDetailInfoBean.m_nRank3Total;
	        rankInfo.m_nRank4Total = poiDetailInfoBean.m_nRank4Total;
	        rankInfo.m_nRank5Total = poiDetailInfoBean.m_nRank5Total;
	        rankInfo.m_fRank = poiDetailInfoBean.m_fRank;

            nativeReviewNumber = rankInfo.m_nReviewNum;
            nativeRank1 = rankInfo.m_nRank1Total;
            nativeRank2 = rankInfo.m_nRank2Total;
            nativeRank3 = rankInfo.m_nRank3Total;
            nativeRank4 = rankInfo.m_nRank4Total;
            nativeRank5 = rankInfo.m_nRank5Total;
            isFlushScoreView = true;
        }
        if (rankInfo!=null&&rankInfo.m_nReviewNum>0){
            fillScoreView(rankInfo, null);
        }
        if (onLineNativieBeanList!=null&&onLineNativieBeanList.size()>0)
            fillRecommendation(onLineNativieBeanList,false);
    }

	/**
	 * The score is drawn only after a path has set isFlushScoreView; "view more" appears when
	 * online plus native reviews reach five.
	 */
	private void fillOnLineReview(){
        if(isFlushScoreView)
            fillScoreView(rankInfo,onLineRecommendations);
        if (onLineBeanList!=null&&offLineBeanList!=null&&onLineBeanList.size()+offLineBeanList.size()>=5){
            viewMore.setVisibility(View.VISIBLE);
        }
        fillRecommendation(onLineBeanList,true);
    }

	/**
	 * Native rows are limited by the local rows already drawn: with 2 local and 7 native reviews,
	 * 5 - 2 = 3 native rows are drawn, and none with 5 or more local reviews.
	 */
	public void fillRecommendation(List<RecommendationBean> recommendationBeanList, boolean bOnLine) {
		if (bOnLine){
			fillOnlineReviewIitem(recommendationBeanList);
		}else {
			int size;
			if (dataBaseBeanList!=null){
				size = recommendationBeanList.size();
				size = 5 - dataBaseBeanList.size();
				if (size>5) size = 5;
				for (int i = 0; i < size; i++) {
					if(i< recommendationBeanList.size()){
						fillReviewItemView(recommendationBeanList.get(i), reviewsItemContainer,false,bOnLine,-1);
					}
				}
			}

		}
		
	}
	
	/**
	 * Shares a five-row budget between sources. Online reviews get 5 minus native minus local; if
	 * the online list is longer than that, no replies are shown, otherwise replies get 5 minus
	 * online reviews minus local, counted across all reviews through index.
	 */
	public void fillOnlineReviewIitem(List<RecommendationBean> recommendationBeanList){
		if (offLineBeanList==null||dataBaseBeanList==null)
			return;
		int size;
		int replysSize;
		if (recommendationBeanList!=null){
			 size = recommendationBeanList.size();
		}else {
			recommendationBeanList = new LinkedList<RecommendationBean>();
			size = 0;
		}
		// Example: 0 native, 1 local and 2 online reviews with 3 replies each give size 2 and
		// replysSize 2, so the first review shows two replies and the second none.
		if (size>(5-offLineBeanList.size()-dataBaseBeanList.size())){
			size = (5-offLineBeanList.size()-dataBaseBeanList.size());
			replysSize = 0;
		}else {
			replysSize = 5-size-dataBaseBeanList.size();
		}
		int index = 0;

		// Each review row is followed directly by its reply rows because they are appended in that
		// order.
		for (int i = 0;i<size;i++){
			RecommendationBean recommendationBean = recommendationBeanList.get(i);
			fillReviewItemView(recommendationBean, reviewsItemContainer,false,false,-1);
			List<OnLineRecBean.ReplyBean> replys = recommendationBean.replies;
			if (replys!=null&&replys.size()>0){
				if (replys.size()>replysSize){
					for (int  j = 0;j<replysSize;j++){
						if (index<replysSize){
							index++;
							RecommendationBean replyBean = RecommendationUtils.replyBean2RecoBean(replys.get(j));
							fillReviewItemView(replyBean, reviewsItemContainer,true,false,-1);
						}
					}
				}else {
					for (int j = 0;j<replys.size();j++){
						if (index<replysSize){
							index++;
							RecommendationBean replyBean = RecommendationUtils.replyBean2RecoBean(replys.get(j));
							fillReviewItemView(replyBean, reviewsItemContainer,true,false,-1);
						}
					}
				}

			}
		}
	}
	
	/**
	 * Inflates one review or reply row and wires all of its actions. The row is tagged with
	 * m_lDateTime, the key every later lookup and removal uses. layoutPos -1 appends, or puts the
	 * row first when isOnline is set; a layoutPos beyond the current child count drops the row.
	 */
	private void fillReviewItemView(final RecommendationBean bean,
			final LinearLayout container,boolean isReply,boolean isOnline,int layoutPos) {
		// Every call binds the "all reviews" bar to open the full list at position 0.
		allReviews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jump2ReviewList(true,0);
			}
		});
		if (bean==null) return;

		// A real row replaces the "no review" placeholder.
		if(reviewsItemContainer!=null){
			View view = reviewsItemContainer.findViewWithTag("noReviewView");
			if (view!=null){
				reviewsItemContainer.removeView(view);
			}
		}
		final View recommView = mInflater.inflate(
				R.layout.recommendations_item_layout, null);
		recommView.setTag(bean.m_lDateTime);
		int itemCount = container.getChildCount();

		if (itemCount>0)
			allReviews.setVisibility(View.VISIBLE);
		else {
			allReviews.setVisibility(View.GONE);
		}

		// When the row is dropped here, the bar's visibility stays as set from the earlier child
		// count.
		if (layoutPos>itemCount){
			return;
		}else {
			if (layoutPos!=-1){
				container.addView(recommView,layoutPos);
			}else {
				if (isOnline){
					container.addView(recommView,0);
				}else {
					container.addView(recommView);
				}
			}

		}
		allReviews.setVisibility(View.VISIBLE);
		View state_layout = recommView.findViewById(R.id.state_layout);
		final TextView soundView = (TextView)recommView.findViewById(R.id.soundView);
		final View voiceView = recommView.findViewById(R.id.voiceView);
		final ImageView img_voice = (ImageView)recommView.findViewById(R.id.img_voice);
		// The voice bar is shown only when a voice URL exists, with its duration followed by two
		// quote marks.
		if (TextUtils.isEmpty(bean.voiceUrl)){
			voiceView.setVisibility(View.GONE);
		}else {
			voiceView.setVisibility(View.VISIBLE);
			soundView.setText(bean.voiceTime+"''");
		}

		// A remote voice file is downloaded first, and the play listener is attached only once the
		// local path is known; the bean then keeps that path, so the next draw uses the file
		// directly.
		if (!Tools.isFile(bean.voiceUrl)){
			final String loadUrl = bean.voiceUrl;
			if (!TextUtils.isEmpty(loadUrl)) {
				downLoadVoice(loadUrl, bean, new DownLoadVoiceCallBack() {
					@Override
					public void callBack(String path) {
						bean.voiceUrl = path;
						ChatVoicePlayClickListener listener = new ChatVoicePlayClickListener(path,mContext,img_voice);
						voiceView.setOnClickListener(listener);
					}
				});
			}
		}else {
			voiceView.setOnClickListener(new ChatVoicePlayClickListener(bean.voiceUrl,mContext,img_voice));
		}

		TextView send_state = (TextView)recommView.findViewById(R.id.send_state);
		showSendState(state_layout,send_state,bean);
		TextView recommendNameView = (TextView) recommView
				.findViewById(R.id.rec_name);
		TextView recommendInfoTime = (TextView) recommView
				.findViewById(R.id.rec_time);
        RecyclerView recycler_respond_comments = (RecyclerView) recommView.findViewById(R.id.recycler_respond_comments);

		// A tap on the text is forwarded to the row, so it opens the same action as tapping the
		// row.
		final CustomUrlTextView recommendInfo = (CustomUrlTextView) recommView.findViewById(R.id.rec_info);
		recommendInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recommView.performClick();
			}
		});
		recommendInfo.setMaxLines(2);
		recommendInfo.setMovementMethod();
		recommendInfo.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		CircleImageView recommendPhoto = (CircleImageView) recommView
				.findViewById(R.id.rec_image);

		RatingBar recommendRatingBar = (RatingBar) recommView
				.findViewById(R.id.rec_score);

		recommendRatingBar.setRating(bean.m_fRank);
		// Refreshes the summary score text with the current overall average, not with this row's
		// rank.
		setReviewScore(m_fRank);
		recommendNameView.setText(bean.m_strUser);
		RecyclerView recPicture = (RecyclerView) recommView.findViewById(R.id.rec_recycler);
        View likeView = recommView.findViewById(R.id.reply_like_view);
        // Reply rows are indented 10 dp and hide the rating and like controls; top-level rows
        // reset the margin.
        if (isReply){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recommendPhoto.getLayoutParams();
            params.leftMargin = Tools.dp2Px(mContext,10);
            recommendPhoto.setLayoutParams(params);
            recommendRatingBar.setVisibility(View.GONE);
            likeView.setVisibility(View.GONE);
        }else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recommendPhoto.getLayoutParams();
            params.leftMargin = 0;
            recommendPhoto.setLayoutParams(params);
            likeView.setVisibility(View.VISIBLE);
        }
		// Online reviews hold milliseconds, so they are divided by 1000 before formatting; other
		// beans are passed as stored.
		if (bean.isOnLineReco){
			recommendInfoTime.setText(Tools.getChatShowTimeStr(
					SynoriaApplication.getInstance(), bean.m_lDateTime / 1000));
		} else {
			recommendInfoTime.setText(Tools.getChatShowTimeStr(
					SynoriaApplication.getInstance(), bean.m_lDateTime));
		}
		
		
		if(TextUtils.isEmpty(bean.m_strContent))
			recommendInfo.setVisibility(View.GONE);
		else {
			recommendInfo.setVisibility(View.VISIBLE);
			recommendInfo.setText(bean.m_strContent);
			TextAutoLinkUtils.addLinks(recommendInfo);
			recommendInfo.setTextLongClick(bean.m_strContent);
		}
		
		// Only online reviews with a positive user id open a contact page; all others show a "no
		// personal page" toast.
		recommendPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bean.isOnLineReco){
					if(bean.m_nUserId>0){
						ContactLogic.getInstance().jump2contactInfoPage(mContext, bean.m_nUserId,null,null,0);
					}else {
						Tools.showToast(com.login.R.string.sNoPersoanlPage);
					}
				}else {
					Tools.showToast(com.login.R.string.sNoPersoanlPage);
				}

			}
		});


		TextView commentTextView = (TextView)recommView.findViewById(R.id.comment_text_view);
		commentTextView.setText(bean.replyNum+"");
		final TextView correctText = (TextView)recommView.findViewById(R.id.correct_text_view);
		correctText.setText(bean.m_nLikeNum+"");
		final ImageView likeImg = (ImageView)recommView.findViewById(R.id.like_iamge);
		if (bean.m_bLikeByMe)
			likeImg.setSelected(true);
		else
			likeImg.setSelected(false);
		View correctView = recommView.findViewById(R.id.correct_view);
		// Likes are optimistic: the bean, heart and counter change at once, with the counter
		// parsed from its text and kept at 0 or above on unlike. After the server answers code 1,
		// the local like record (resource type -1, comment id, current user) is added or deleted
		// so later draws and like events agree; another code or bad JSON shows a failure toast and
		// leaves the toggled state in place.
		correctView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean.m_bLikeByMe){
					if (isOnLine){
						bean.m_bLikeByMe = false;
						likeImg.setSelected(false);
						String text = correctText.getText().toString();
						try {
							int i = Integer.parseInt(text);
							i--;
							if (i>=0){
								correctText.setText(i+"");
							}else {
								correctText.setText("0");
							}

						}catch (Exception e){

						}
						HttpServicesImp.getInstance().dislikeComment(bean.m_nCommentId, new HttpServicesImp.HttpRequestCallBack() {
							@Override
							public void onSuccess(String result,boolean isSuccess) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									int code = jsonObject.getInt("code");
									if(code==1){
										LikeRecordBean likeRecordBean = new LikeRecordBean();
										likeRecordBean.setPoiId(bean.m_nCommentId);
										likeRecordBean.setPoiResourceType(-1);
										likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
										LikeOperDb.getInstance().deleteLikeRecord(likeRecordBean);

									}else {
										Tools.showToast(com.login.R.string.sSendFail);
									}
								} catch (JSONException e) {
									Tools.showToast(com.login.R.string.sSendFail);
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException e, String msg) {
								Tools.showToast(com.login.R.string.sSendFail);
							}
						});
					}else {
						// Offline pages cannot like reviews and only show a toast.
						Tools.showToast(mContext.getString(com.login.R.string.sNotOfflineReviewLike));
					}
				}else {
					if (isOnLine){
						bean.m_bLikeByMe = true;
						likeImg.setSelected(true);
						String text = correctText.getText().toString();
						try {
							int i = Integer.parseInt(text);
							i++;
							correctText.setText(i+"");
						}catch (Exception e){

						}
					    HttpServicesImp.getInstance().likeComment(bean.m_nCommentId, new HttpServicesImp.HttpRequestCallBack2() {
					         @Override
					         public void onSuccess(String result,boolean isSuccess) {
					            try {
					                JSONObject jsonObject = new JSONObject(result);
					                    int code = jsonObject.getInt("code");
					                    if(code==1){
					                        LikeRecordBean likeRecordBean = new LikeRecordBean();
					                        likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
					                        likeRecordBean.setPoiId(bean.m_nCommentId);
					                        likeRecordBean.setPoiResourceType(-1);
											LikeOperDb.getInstance().addLikeRecord(likeRecordBean);


								        }else {
								            Tools.showToast(com.login.R.string.sSendFail);
								        }
					              } catch (JSONException e) {
								             Tools.showToast(com.login.R.string.sSendFail);
									 e.printStackTrace();
					               }
					        }

								@Override
								public void onFailure(HttpException e, String msg) {

								}
							});
					    }else {
						Tools.showToast(mContext.getString(com.login.R.string.sNotOfflineReviewLike));
				    }

				}
			}
		});

		// Online beans load name and avatar by user id; others load the avatar from a zip archive
		// by photo id, scaled by screen density.
		if (bean.isOnLineReco || bean.isOnlineInfo) {
			Tools.fillUserInfo(SynoriaApplication.getInstance()
					.getApplicationContext(), bean.m_nUserId, recommendNameView,
					recommendPhoto, null);

		}else {
			Tools.getPoiZipPicByPathInTask(recommendPhoto,
					Tools.getTourUserPicName(bean.m_nUserPhotoPicId),
					bean.m_sUserPhotoZipFullPath, (int) SynoriaApplication
							.getInstance().getResources().getDisplayMetrics().density,
					com.login.R.drawable.poiphoto_loading_s);
		}

		// Fills the picture strip from the bean's send status and photo fields.
		fillReviewPicture(mContext,recPicture,bean);
		// Long-press delete is offered only on online reviews written by the current user.
		if (bean.isOnLineReco&&bean.m_nUserId==SettingUtil.getInstance().getUserId()){
			recommView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					DelDialog delDialog = new DelDialog(mContext);
					delDialog.showDelReviewDialog(new DelDialog.DelDialogCallback() {
						@Override
						public void onClickBack(int id) {
							// The row and its bean, matched by m_lDateTime, are removed first;
							// then a bean with status above 1 is only deleted from the local
							// database by time, a reply is deleted on the server by parent and id,
							// and a top-level review also loses its reply rows and its share of
							// the counts before the server delete.
							if (id==R.id.del_view){
								View view = container.findViewWithTag(bean.m_lDateTime);
								if (view!=null)
									container.removeView(view);
								for (int i = 0;i<reviewBeanList.size();i++){
									if (reviewBeanList.get(i).m_lDateTime==bean.m_lDateTime){
                                        reviewBeanList.remove(i);
                                        break;
                                    }
								}
								if (reviewBeanList.size()==0&&reviewsScoreContainer!=null){
									addWriteReviewView();
								}
								if (bean.sendStatus>1){
									SendReviewOperDb.getInstance().deleteReviewByTime(bean.m_lDateTime);
								}else if (isReply){
									SocketServiceImp.deleteReply(SynoriaApplication.getInstance(), bean.parentId, bean.id, new SocketServiceImp.SendServiceCallBack3() {
										@Override
										public void callback(boolean isSuccess) {

										}
									});
								}else {
									if (bean.replies!=null&&bean.replies.size()>0){
										for (int i = 0; i< bean.replies.size(); i++){
											View view2 = container.findViewWithTag(bean.replies.get(i).getCreateTime());
											if (view2!=null)
												container.removeView(view2);
										}
									}
									SynoriaApplication.isExperienceChanged = true;
									flushScoreView(bean,false);
                                    // Offline pages send resource type 1; online ones keep the
                                    // type stamped by getOnlineData, together with the page's
                                    // static name and position.
                                    if (!isOnLine)
                                        bean.poiResourceType = 1;
									SocketServiceImp.deleteReview(SynoriaApplication.getInstance(), (int)bean.poiResourceType, bean.m_nCommentId, bean.parentId, poiDetailInfoBean.m_sStaticName, poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new SocketServiceImp.SendServiceCallBack3() {
										@Override
										public void callback(boolean isSuccess) {

										}
									});

								}
								delDialog.dismiss();
							}else if (id==com.login.R.id.cancel_view){
								delDialog.dismiss();
							}
						}
					},isReply);
					return true;
				}
			});
		}
		// A tap on an online top-level review opens the reply/report dialog; online replies and
		// all offline rows open the full list at layoutPos.
		recommView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (bean.isOnLineReco){
					if (bean.isRecReply){
						jump2ReviewList(false,layoutPos);
					}else {
						report(bean);
					}
				}else {
					jump2ReviewList(false,layoutPos);
				}

			}
		});
	}

    /**
     * Shows replies in a vertical list; long-pressing one opens the delete dialog, which hands the
     * reply to deleteReivewAndReply.
     */
    private void initRespondComments(final RecyclerView recycler_respond_comments,final List<OnLineRecBean.ReplyBean> m_replys) {

        recycler_respond_comments.setLayoutManager(new LinearLayoutManager(mContext));
        respondCommentsAdapter = new RespondCommentsAdapter(m_replys);
        respondCommentsAdapter.setLongPressDeleteMonitor(new RespondCommentsAdapter.LongPressDeleteMonitor() {
            @Override
            public void longPressDeletion(final int position,final OnLineRecBean.ReplyBean replyBean) {
                final DelDialog delDialog = new DelDialog(mContext);
                delDialog.show();
                delDialog.showDelReviewDialog(new DelDialog.DelDialogCallback() {
                    @Override
                    public void onClickBack(int id) {
                        if (id==R.id.del_view){
							deleteReivewAndReply(recycler_respond_comments,replyBean,position,true,m_replys);
                            delDialog.dismiss();
                        }else if (id==com.login.R.id.cancel_view){
                            delDialog.dismiss();
                        }
                    }
                },true);
            }
        });
        recycler_respond_comments.setAdapter(respondCommentsAdapter);
    }


	/**
	 * Broadcasts a deletion event (expand10, reply) through RecommendationLogic so recListener
	 * removes the row, then deletes the reply. A reply with status above 1 exists only in the
	 * local database and is removed there by create time; otherwise parent and id travel with the
	 * event and a server deleteReply is sent.
	 */
	public void deleteReivewAndReply(RecyclerView recycler_respond_comments,final OnLineRecBean.ReplyBean replyBean, final int position, boolean isDelete, List<OnLineRecBean.ReplyBean> m_replys) {
		SendReviewBean reviewBean = new SendReviewBean();
		reviewBean.setExpand10(true);
		if(isDelete){
			if (replyBean==null)
				return;
			reviewBean.setReply(true);
            if (replyBean.getSendStatus()>1){
                SendReviewOperDb.getInstance().deleteReviewByTime(replyBean.getCreateTime());
                reviewBean.setSendTime(replyBean.getCreateTime());
                RecommendationLogic.getInstance().notificeChange(reviewBean);
            } else {
                reviewBean.setSendTime(replyBean.getCreateTime());
                reviewBean.setParentId(replyBean.getCommentId());
                reviewBean.setId(replyBean.getId());
                RecommendationLogic.getInstance().notificeChange(reviewBean);
                SocketServiceImp.deleteReply(mContext, replyBean.getCommentId(), replyBean.getId(), new SocketServiceImp.SendServiceCallBack3() {
                    @Override
                    public void callback(boolean isSuccess) {

                    }
                });
            }
			// The list shrinks before the adapter is rebuilt, so positions reported to the next
			// long-press match the shortened list.
			m_replys.remove(position);
        }
		// The adapter is rebuilt with a fresh long-press handler, also when isDelete is false.
		respondCommentsAdapter = new RespondCommentsAdapter(m_replys);
		recycler_respond_comments.setAdapter(respondCommentsAdapter);
		respondCommentsAdapter.setLongPressDeleteMonitor(new RespondCommentsAdapter.LongPressDeleteMonitor() {
			@Override
			public void longPressDeletion(final int position,final OnLineRecBean.ReplyBean replyBean) {
				final DelDialog delDialog = new DelDialog(mContext);
				delDialog.show();
				delDialog.showDelReviewDialog(new DelDialog.DelDialogCallback() {
					@Override
					public void onClickBack(int id) {
						if (id==R.id.del_view){
							deleteReivewAndReply(recycler_respond_comments,replyBean,position,true,m_replys);
							delDialog.dismiss();
						}else if (id==com.login.R.id.cancel_view){
							delDialog.dismiss();
						}
					}
				},true);
			}
		});
	}

	/**
	 * Two-item dialog: item 0 opens the reply page; item 1 opens a report page in the in-app
	 * browser, with the user id, type 1, the comment id and a language code in the query.
	 */
	private void report(final RecommendationBean bean){
		if (bean == null) return;
		final GeneralDialog dialog = new GeneralDialog(mContext);
		dialog.setCancelStr(mContext.getResources().getString(com.login.R.string.cancel));
		dialog.setItems(new String[]{mContext.getResources().getString(com.login.R.string.sReply),
						mContext.getResources().getString(com.login.R.string.sReport)},
				new GeneralDialog.OnDilagItemClickLister() {
					@Override
					public void onClick(int which) {
						switch (which) {
							case 0:
								jump2ReplyPage(bean);
								dialog.dismiss();
								break;
							case 1:
								String baseUrl = "www.travelguide.example/report.html";
								String fullUrl = baseUrl + "?userId=" + SettingUtil.getInstance().getUserId();
								String typeUrl = fullUrl + "&type=" + 1;
								String messageUrl = typeUrl + "&reportId=" + bean.m_nCommentId;
								// Language setting 0 gives "cn", 1 "en", 2 "fr"; any other value
								// stays "en".
								String language = "en";
								switch (SettingUtil.getInstance().getLanguage()) {
									case 0:
										language = "cn";
										break;
									case 1:
										language = "en";
										break;
									case 2:
										language = "fr";
										break;
								}
								String languageUrl = messageUrl + "&language=" + language;
								Intent intent = new Intent();
								intent.setClass(mContext, BrowserActivity.class);
								intent.putExtra("url", languageUrl);
								mContext.startActivity(intent);
								dialog.dismiss();
								break;
							default:
								dialog.dismiss();
								break;
						}
					}
				}
		);
		dialog.show();
	}

	/**
	 * Adds the placeholder and hides the "all reviews" bar; until hasReview or initReviewScoreView
	 * has created the placeholder, only the bar changes.
	 */
	private void addWriteReviewView() {
		if(reviewsItemContainer!=null&&noReviewView!=null){
			reviewsItemContainer.addView(noReviewView);

		}
		if(allReviews!=null){
			allReviews.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the picture source by send status. A bean with status above 0 builds images from its
	 * photo and video strings; a bean with status 0 uses server photoInfos, or local photo ids for
	 * non-online beans. Each preview opens ImgPreviewActivity at the tapped position; with nothing
	 * to show the list is hidden behind an empty adapter.
	 */
	public void fillReviewPicture(Context context, RecyclerView recyclerView, RecommendationBean bean){
		LinearLayoutManager reLayoutManager = new LinearLayoutManager(context);
		reLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		if (bean.sendStatus>0){
			if (TextUtils.isEmpty(bean.photoString)){
				recyclerView.setLayoutManager(reLayoutManager);
				recyclerView.setAdapter(new ExperienceRecyclerAdapter(null,context));
				recyclerView.setHasFixedSize(true);
				recyclerView.setVisibility(View.GONE);
			}else {
				List<ImageItem> imageItems = ExperienceUtils.photoString2ImageItem(bean.photoString,bean.videoString);
				if (imageItems.size()>0){
					recyclerView.setVisibility(View.VISIBLE);
					PoiInfoPhotoAdapter recommendationAdapter = new PoiInfoPhotoAdapter(context, imageItems,null);
					recommendationAdapter.setMaxCount(imageItems.size());
					recyclerView.setLayoutManager(reLayoutManager);
					recyclerView.setAdapter(recommendationAdapter);
				}else {
					recyclerView.setLayoutManager(reLayoutManager);
					recyclerView.setAdapter(new ExperienceRecyclerAdapter(null,context));
					recyclerView.setHasFixedSize(true);
					recyclerView.setVisibility(View.GONE);
				}
			}
		}else {
			if (bean.photoInfos!=null&&bean.photoInfos.size()>0){
				ExperienceRecyclerAdapter experienceRecyclerAdapter = new ExperienceRecyclerAdapter(bean.photoInfos,context);
				recyclerView.setLayoutManager(reLayoutManager);
				experienceRecyclerAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Intent intent = new Intent(context, ImgPreviewActivity.class);
						intent.putExtra("clickPos", position);
						intent.putExtra("linePictures", (Serializable)bean.photoInfos);
						intent.putExtra("OnlineRelativePath",poiDetailInfoBean.m_sOnlineRelativePath);
						intent.putExtra("title", context.getString(com.login.R.string.sExperienceDetail));
						context.startActivity(intent);
					}
				});
				recyclerView.setAdapter(experienceRecyclerAdapter);
				recyclerView.setHasFixedSize(true);
				recyclerView.setVisibility(View.VISIBLE);
			}else {
				if (!bean.isOnLineReco&&bean.m_localPhotoIds!=null&&bean.m_localPhotoIds.length>0){
					recyclerView.setLayoutManager(reLayoutManager);
					recyclerView.setHasFixedSize(true);
					RecShowNativePicAdapter nativePicAdapter = new RecShowNativePicAdapter(context, bean.m_localPhotoIds, 0);
					nativePicAdapter.setOnLinePath(bean.m_sOnlineRelativePath);
					nativePicAdapter.setZipFullPath(bean.m_sZipFullPath);
					nativePicAdapter.setOnItemClickListener(new RecShowNativePicAdapter.RvOnItemClickListener() {
						@Override
						public void onItemClick(int position) {
							Intent intent = new Intent(context, ImgPreviewActivity.class);
							intent.putExtra("clickPos", position);
							intent.putExtra("isSnap", false);
							intent.putExtra("localPictures", bean.m_localPhotoIds);
							intent.putExtra("title", "");
							intent.putExtra("zipFullPath", bean.m_sZipFullPath);
							intent.putExtra("OnlineRelativePath", bean.m_sOnlineRelativePath);
							context.startActivity(intent);
						}
					});
					recyclerView.setVisibility(View.VISIBLE);
					recyclerView.setAdapter(nativePicAdapter);
				}else {
					recyclerView.setLayoutManager(reLayoutManager);
					recyclerView.setAdapter(new ExperienceRecyclerAdapter(null,context));
					recyclerView.setHasFixedSize(true);
					recyclerView.setVisibility(View.GONE);
				}
			}

		}

	}

	/**
	 * The cached name is the URL's tail from its last "/", so ".../voice/123.amr" becomes
	 * "/123.amr" under the voice folder. A cached file calls back at once on this thread;
	 * otherwise the callback runs after a successful download, and a failed download deletes the
	 * partial file without calling back.
	 */
	private void downLoadVoice(String url,RecommendationBean bean,DownLoadVoiceCallBack callBack){
		File file = new File(Tools.getVoicePath(mContext), url.substring(url.lastIndexOf("/")));
		if (Tools.isFile(file)){
			callBack.callBack(file.getAbsolutePath() );
			return;
		}else {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.download(url, file.getAbsolutePath(), true, true, new RequestCallBack<File>() {

				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long l, long l1, boolean b) {

				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					callBack.callBack(responseInfo.result.getPath());
				}

				@Override
				public void onFailure(HttpException e, String s) {
					Tools.deleteFile(file);
				}
			});
	
		}
	}

	/**
	 * Receives the local path of a voice file once it exists.
	 */
	private interface DownLoadVoiceCallBack{
		void callBack(String path);
	}

	/**
	 * Requests the first online page of five comments for the page's (id, type) pair. The default
	 * type 1 with id 0 means an offline POI, which is addressed by static name and coordinates
	 * instead. Parsing runs on a new thread, and list updates are posted to mHandler.
	 */
	private void getOnlineData() {
		long tripId = 0;
		int momentType = 1;
		if (mInfoItem.m_lTripId>0){
			tripId = mInfoItem.m_lTripId;
			momentType = 6;
		}else if (mInfoItem.bProduct){
			tripId = mInfoItem.productId;
			momentType = 4;
		}else if (171 == mInfoItem.m_OrigPoitype){
            tripId = poiDetailInfoBean.m_lBoobuzUserId;
            momentType = 3;
        }else if (903 == mInfoItem.m_OrigPoitype||(174 == mInfoItem.m_OrigPoitype)){
            momentType = mInfoItem.momentType;
            tripId = mInfoItem.experienceId;
        }else if(902 == mInfoItem.m_OrigPoitype){
            tripId = poiDetailInfoBean.m_lServerPoiId;
            momentType = 7;
        }else if (poiDetailInfoBean.m_bOnlinePOI){
            tripId = poiDetailInfoBean.m_lServerPoiId;
            momentType = 2;
        }else if (mInfoItem.m_OrigPoitype==904){
            tripId = mInfoItem.experienceId;
            momentType = 9;
        }
        // Final copies so the callback can stamp them on each review.
        final long type = momentType;
        final long poiId = tripId;
        final long startTime = System.currentTimeMillis();
        HttpServicesImp.HttpRequestCallBack2 httpRequestCallBack2 = new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(final String result,final boolean isOnline) {
                // The callback's early exits call reviewsViewCallback on this worker thread, not
                // on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long endTime = System.currentTimeMillis();
                        long n = endTime - startTime;

                        if (VersionDef.ENABLE_MTA_STATISTIC) {
                            String time = Tools.getSecondTime() + " -->" + n;
                            StatService.trackCustomEvent(SynoriaApplication.getInstance(), "getReview", time);
                        }
                        Utils.logCatTime("REVIEW", mInfoItem.m_lOnlinePoiId + " get Review End", startTime, endTime);
                        if (poiDetailInfoBean==null){
                            if (reviewsViewCallback!=null)
                                reviewsViewCallback.callReviewValue(5,0);
                            return;
                        }
                        // A reply that is not an online result reports 5 and 0 like the other
                        // failures.
                        if (!isOnline) {
                            if (reviewsViewCallback!=null)
                                reviewsViewCallback.callReviewValue(5,0);
                            return;
                        }
                        String jsonStr = result;
                        String utf8JsonStr = null;
                        if (jsonStr != null) {
                            utf8JsonStr = CTopWnd.RevertJSONPhotoSequence(jsonStr);
                        }
                        // The reply is passed through CTopWnd.RevertJSONPhotoSequence before
                        // parsing.
                        onLineRecommendations = RecommendationUtils.getOnLineRecommendations(utf8JsonStr);
                        if (onLineRecommendations==null||onLineRecommendations.getComments()==null||onLineRecommendations.getComments().size()==0){
                            if (reviewsViewCallback!=null)
                                reviewsViewCallback.callReviewValue(5,0);
                            return;
                        }

                        final RecommendationBean[] recommendationBean = RecommendationUtils.onLineRec2Rev(onLineRecommendations.getComments(), false);
                        // The list changes run on mHandler, so they are ordered with the drawing
                        // messages.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                        // removeLoadRunnable may have nulled the list before this post runs.
                        if (reviewBeanList==null)
                            return;
                        if (recommendationBean != null&&onLineBeanList!=null) {
                            onLineBeanList.clear();
                            // parentId and poiResourceType are stamped on each review because
                            // deleteReview later sends them.
                            List<RecommendationBean> beanList = Arrays.asList(recommendationBean);
                            for (int i = 0;i<beanList.size();i++){
                                beanList.get(i).parentId = (int) poiId;
                                beanList.get(i).poiResourceType = type;
                            }


                            onLineBeanList.addAll(beanList);
                            reviewBeanList.addAll(onLineBeanList);

                        }

                        // attach locally stored replies to their parent reviews
                        if (dataBaseReplys!=null){
                            // Each local reply goes to the front of the first review whose comment
                            // id equals its parentId; replies without a loaded parent are skipped.
                            for (int i = 0;i<dataBaseReplys.size();i++){
                                RecommendationBean replyBean = dataBaseReplys.get(i);
                                for (int j = 0;j<reviewBeanList.size();j++){
                                    if(reviewBeanList.get(j).m_nCommentId!=replyBean.parentId)
                                        continue;
                                    OnLineRecBean.ReplyBean replyBean1 = SendReviewUtils.sendReview2ReplyBean(replyBean);
                                    if (reviewBeanList.get(j).replies!=null){
                                        reviewBeanList.get(j).replies.add(0,replyBean1);

                                    }else {
                                        List<OnLineRecBean.ReplyBean> replyBeen = new LinkedList<OnLineRecBean.ReplyBean>();
                                        replyBeen.add(replyBean1);
                                        reviewBeanList.get(j).replies = replyBeen;
                                    }
                                    break;
                                }

                            }
                        }
                        mHandler.sendEmptyMessage(GET_ONLINE_RECOMMENDATION_SUCCESS);
                            }
                        });


                    }
                }).start();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (reviewsViewCallback!=null)
                    reviewsViewCallback.callReviewValue(5,0);
            }
        };
        // Type 1 means an offline POI, looked up by name and coordinates; every other type is
        // looked up by id.
        if (momentType == 1)
            HttpServicesImp.getInstance().getOfflinePoiCommentByPage(poiDetailInfoBean.m_sStaticName,poiDetailInfoBean.m_nStaticLat,poiDetailInfoBean.m_nStaticLng,1, 1, 5, httpRequestCallBack2);
		else
            HttpServicesImp.getInstance().getOnlinePoiCommentByPage(tripId,momentType,1,1,5,true,httpRequestCallBack2);
	}

	/**
	 * Created with the default constructor, so it runs on the looper of the thread that builds the
	 * view. Each message draws one source's rows, and hasReview then decides whether the
	 * placeholder is shown.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ONLINE_RECOMMENDATION_SUCCESS:
				initView();
				fillOnLineReview();
				hasReview();
				break;
			case GET_OFFLINE_REVIEW:
				initView();
				fillOfflineReview();
				hasReview();
				break;
			// Local rows are each inserted at index 0, so the reversed list C, B, A ends up on
			// screen as A, B, C.
			case FILL_DATABASE_REVIEW:
				if (dataBaseBeanList!=null){
					int size = dataBaseBeanList.size();
					for (int i = 0;i<size;i++){
						fillReviewItemView(dataBaseBeanList.get(i),reviewsItemContainer,false,true,-1);
					}
				}
				hasReview();
				break;
			case NO_OFFLINE_REVIEW:
				isFlushScoreView = true;
				hasReview();
				break;
			case FILL_ONLINE_NATIVE_REVIEW:
				fillOnLineNativeReview();
				hasReview();
				break;
			}
		}
	};
    /**
     * Message codes handled by mHandler; removeLoadRunnable drops pending codes 1 to 4.
     */
    private final int GET_ONLINE_RECOMMENDATION_SUCCESS = 1;
    private final int GET_OFFLINE_REVIEW = 2;
    private final int FILL_DATABASE_REVIEW = 3;
    private final int NO_OFFLINE_REVIEW = 4;
    private final int FILL_ONLINE_NATIVE_REVIEW = 5;

	/**
	 * Marks the bean matching a finished send as sent. A reply is matched by create time inside
	 * any review's replies and gets status 0, photos and its server id; a top-level review is
	 * matched by m_lDateTime and gets status 0, photos and its comment id, which later like and
	 * delete calls use.
	 */
	public void updateDataBaseReview(RecommendationBean dataBaseBean){

		for (int i = 0;i<reviewBeanList.size();i++){
			RecommendationBean reviewBean = reviewBeanList.get(i);
			if (dataBaseBean.isRecReply){
				if (reviewBean.replies!=null&&reviewBean.replies.size()>0){
					for (int j = 0;j<reviewBean.replies.size();j++){
						if (reviewBean.replies.get(j).getCreateTime()==dataBaseBean.m_lDateTime){
							reviewBeanList.get(i).replies.get(j).setSendStatus(0);
							reviewBeanList.get(i).replies.get(j).setPhotos(dataBaseBean.photoInfos);
							reviewBeanList.get(i).replies.get(j).setId((int)dataBaseBean.replyId);
							break;
						}
					}
				}
			}else {
				if (reviewBean.m_lDateTime==dataBaseBean.m_lDateTime){
					reviewBeanList.get(i).sendStatus = 0;
					reviewBeanList.get(i).photoInfos = dataBaseBean.photoInfos;
					reviewBeanList.get(i).m_nCommentId = dataBaseBean.m_nCommentId;
					break;
				}
			}

		}
	}

	/**
	 * Moves the totals by one review, up on success and down otherwise, then recomputes the
	 * average as the weighted star sum divided by the total.
	 */
	public void flushScoreView(RecommendationBean dataBaseBean,boolean isSuccess){
		if (isSuccess){
			m_nReviewNum++;
			// The rank is truncated to pick a star, so 4.5 counts as 4; a rank outside 1 to 5
			// changes only the total.
			int rank = (int) dataBaseBean.m_fRank;
			switch (rank){
				case 1:
					m_nRank1Total++;
					break;
				case 2:
					m_nRank2Total++;
					break;
				case 3:
					m_nRank3Total++;
					break;
				case 4:
					m_nRank4Total++;
					break;
				case 5:
					m_nRank5Total++;
					break;
				default:
					break;
			}
		}else {
			m_nReviewNum--;
			int rank = (int) dataBaseBean.m_fRank;
			switch (rank){
				case 1:
					m_nRank1Total--;
					break;
				case 2:
					m_nRank2Total--;
					break;
				case 3:
					m_nRank3Total--;
					break;
				case 4:
					m_nRank4Total--;
					break;
				case 5:
					m_nRank5Total--;
					break;
				default:
					break;
			}
		}
		// Example: two 5-star and one 4-star give (10 + 4) / 3 = 4.67; deleting a 5-star leaves (5
		// + 4) / 2 = 4.5.
		float rankTotalPoint = m_nRank5Total *5 + m_nRank4Total *4 + m_nRank3Total *3 + m_nRank2Total *2 +m_nRank1Total *1;
		m_fRank = rankTotalPoint / m_nReviewNum;

		// At zero reviews the rating view is removed, the header shows 0, and the callback
		// receives 5 and 0.
		if (m_nReviewNum==0&&reviewsScoreContainer!=null){
			reviewsScoreContainer.removeView(ratingView);
			setReviewNumber(m_nReviewNum);
			if (reviewsViewCallback!=null)
			reviewsViewCallback.callReviewValue(5,m_nReviewNum);
			return;
		}
		if (m_nReviewNum>0){
			showScore();
		}
	}
	
	/**
	 * Shows a newly sent review or reply and trims the section back toward five rows.
	 */
	public void addReview(RecommendationBean reviewBean) {
		// Replies are skipped once more than five reviews are listed; the row position is the
		// parent's index plus its reply count, so a parent at index 1 with 2 replies puts the new
		// one at 3, and fillReviewItemView drops it when that is past the end.
		if (reviewBean.isRecReply){
			int size = reviewBeanList.size();
			if (size>5){
				return;
			}
			long parentId = reviewBean.parentId;
			int position = -1;
			OnLineRecBean.ReplyBean replyBean = SendReviewUtils.sendReview2ReplyBean(reviewBean);
			for (int j = 0;j<size;j++){
				if (reviewBeanList.get(j).m_nCommentId!=parentId)
					continue;
				else {

					position = j;
					break;
				}
			}
			int position2 = -1;
			if (position!=-1&&position<reviewBeanList.size()){
				if (reviewBeanList.get(position).replies!=null){
					reviewBeanList.get(position).replies.add(replyBean);
				}else {
					List<OnLineRecBean.ReplyBean> replys = new LinkedList<OnLineRecBean.ReplyBean>();
					replys.add(replyBean);
					reviewBeanList.get(position).replies = replys;
				}
				if (reviewBeanList.get(position).replies!=null)
					position2 = position + reviewBeanList.get(position).replies.size() ;

			}
			if (position2!=-1){
				RecommendationBean replyBean2 = RecommendationUtils.replyBean2RecoBean(replyBean);
				fillReviewItemView(replyBean2, reviewsItemContainer,true,false,position2);
			}

		}else {
			// A new top-level review goes first on screen and first in the list.
			if (reviewBean!=null)
			fillReviewItemView(reviewBean, reviewsItemContainer,false,true,-1);
			reviewBeanList.add(0,reviewBean);

			// Over five reviews, the oldest beans are removed from the end along with their rows
			// and their replies' rows until five remain.
			if (reviewBeanList!=null&&reviewBeanList.size()>5){
				int size = reviewBeanList.size()-5;
				for (int i = 0;i<size;i++){
					RecommendationBean bean = reviewBeanList.remove(reviewBeanList.size()-1);
					long lDateTime = bean.m_lDateTime;
					View view = reviewsItemContainer.findViewWithTag(lDateTime);
					if (view!=null)
						reviewsItemContainer.removeView(view);
					if (bean.replies!=null&&bean.replies.size()>0){
						for (int j = 0;j<bean.replies.size();j++){
							long createTime = bean.replies.get(j).getCreateTime();
							View view1 = reviewsItemContainer.findViewWithTag(createTime);
							if (view1!=null)
								reviewsItemContainer.removeView(view1);
						}
					}
				}
			}else {
				// Otherwise reviews and replies are counted together; with 3 reviews and 3 replies
				// the total of 6 removes one reply row, the last reply of the last review whose
				// row is found, while the bean's reply list is left alone.
				int size = reviewBeanList.size();
				for (int i = 0;i<reviewBeanList.size();i++){
					if (reviewBeanList.get(i).replies!=null)
						size = size+reviewBeanList.get(i).replies.size();
				}
				if (size>5){
					for (int i = reviewBeanList.size()-1;i>=0;i--){
						if(reviewBeanList.get(i).replies!=null&&reviewBeanList.get(i).replies.size()>0){
							List<OnLineRecBean.ReplyBean> replys = reviewBeanList.get(i).replies;
							OnLineRecBean.ReplyBean replyBean = replys.get(replys.size() - 1);
							long createTime = replyBean.getCreateTime();
							View replyView = reviewsItemContainer.findViewWithTag(createTime);
							if (replyView!=null){
								reviewsItemContainer.removeView(replyView);
								return;
							}

						}

					}
				}


			}
		}
	}
	
	/**
	 * The placeholder is removed when any review is listed, and added (created on first use,
	 * tapping it opens the write page) only when every source list is empty too.
	 */
	private void hasReview(){

		if (reviewBeanList!=null&&reviewsItemContainer!=null){
			if (reviewBeanList.size()>0){
				View view = reviewsItemContainer.findViewWithTag("noReviewView");
				if (view!=null){
					reviewsItemContainer.removeView(view);

				}
			}else {
				if (offLineBeanList.size()<=0&&onLineBeanList.size()<=0&&dataBaseBeanList.size()<=0&&dataBaseReplys.size()<=0&&onLineNativieBeanList.size()<=0){
					View view1 = reviewsItemContainer.findViewWithTag("noReviewView");
					if (view1==null){
						if (noReviewView==null){
							noReviewView = mInflater.inflate(R.layout.no_review_layout,null);
							noReviewView.findViewById(R.id.rl_no_review).setOnClickListener(this);
							noReviewView.setTag("noReviewView");
						}
						reviewsItemContainer.addView(noReviewView);
					}
				}


			}
		}
	}
	
	/**
	 * Stops pending loads, nulls the lists and unregisters recListener; posted callbacks check
	 * reviewBeanList for null, but the load methods cannot be called afterwards.
	 */
	public void removeLoadRunnable() {
		mHandler.removeMessages(GET_ONLINE_RECOMMENDATION_SUCCESS);
		mHandler.removeMessages(GET_OFFLINE_REVIEW);
		mHandler.removeMessages(FILL_DATABASE_REVIEW);
		mHandler.removeMessages(NO_OFFLINE_REVIEW);
		if (loadOfflineRunnable != null) {
			CommonApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
		}
		reviewBeanList = null;
		offLineBeanList = null;
		onLineBeanList = null;
		if (dataBaseBeanList!=null) {
			dataBaseBeanList.clear();
			dataBaseBeanList = null;
		}
		if (dataBaseReplys!=null) {
			dataBaseReplys.clear();
			dataBaseReplys = null;
		}
		onLineRecommendations = null;
		removeListener();
	}

	/**
	 * Rounds to one decimal: 4.666 becomes round(46.66) / 10 = 4.7.
	 */
	private void setReviewScore(Float score){
		if(recoScoreTextView!=null)
			recoScoreTextView.setText(""+(Math.round(score*10.0f))/10.0);
	}
	
	/**
	 * Draws the summary from the m_n totals and reports the average and total to the callback.
	 * Each bar's maximum is the total and its progress is that star's count.
	 */
	private void showScore(){
		initReviewScoreView();
		ratingBar.setRating(m_fRank);
		setReviewScore(m_fRank);
		String avis = mContext.getString(com.login.R.string.sAvis);
		setReviewNumber(m_nReviewNum);
		ReviewValue reviewValue = new ReviewValue();
		reviewValue.setRank(m_fRank);
		reviewValue.setReviewCount(m_nReviewNum);
		if (reviewsViewCallback!=null)
		reviewsViewCallback.callReviewValue(m_fRank,m_nReviewNum);
		terribleRating.setMax(m_nReviewNum);
		goodRating.setMax(m_nReviewNum);
		averageRating.setMax(m_nReviewNum);
		poorRating.setMax(m_nReviewNum);
		excellentRating.setMax(m_nReviewNum);
		// mContext must be an Activity; the typed array supplies the theme text color and is
		// recycled once the labels are colored.
		TypedArray reviewTyped = ThemeChangeLogic.getViewTyped((Activity) mContext);
		// Labels for stars with no reviews are grayed; the others take the theme text color.
		if (m_nRank1Total==0){
			terribleText.setTextColor(getResources().getColor(com.login.R.color.gray2));
			terribleNum.setTextColor(getResources().getColor(com.login.R.color.gray2));
		}else {
			terribleNum.setTextColor(reviewTyped.getColor(R.styleable.myView_primary_text_color, Color.BLACK));
			terribleText.setTextColor(reviewTyped.getColor(R.styleable.myView_primary_text_color,Color.BLACK));
		}

		if (m_nRank2Total==0){
			poorText.setTextColor(getResources().getColor(com.login.R.color.gray2));
			poorNum.setTextColor(getResources().getColor(com.login.R.color.gray2));
		}else {
			poorText.setTextColor(reviewTyped.getColor(R.styleable.myView_primary_text_color,Color.BLACK));
			poorNum.setTextColor(reviewTyped.getColor(R.styleable.myView_primary_text_color,Color.BLACK));
		}

		if (m_nRank3Total==0){
			averageText.setTextColor(getResources().getColor(com.login.R.color.gray2));
			averageNum.setTextColor(getResources().getColor(com.login.R.color.gray2));
		}else {
			averageText.setTextColor(reviewTyped.getColor(R.styleable.myView_primary_text_color,Color.BLACK));
			averageNum.setTextColor(reviewTyped.getColor(R.styleable.myView_primary_text_color,Color.BLACK));
		}

		if (m_nRank4Total==0){
			goodText.setTextColor(getResources().getColor(com.login.R.color.gray2));
			goodNum.setTextColor(getResources().getColor(com.login.R.color.gray2));
		}else {
			goodNum.setTextColor(reviewTyped.getColor(R.styleable.myView_primary_text_color,Color.BLACK));
			goodText.setTextColor(reviewTyped.getColor(R.styleable.myView_primary_text_color,Color.BLACK));
		}

		if (m_nRank5Total==0){
			excellentText.setTextColor(getResources().getColor(com.login.R.color.gray2));
			excellentNum.setTextColor(getResources().getColor(com.login.R.color.gray2));
		}else {
			excellentNum.setTextColor(reviewTyped.getColor(R.styleable.myView_primary_text_color,Color.BLACK));
			excellentText.setTextColor(reviewTyped.getColor(R.styleable.myView_primary_text_color,Color.BLACK));
		}
		reviewTyped.recycle();

		excellentNum.setText(m_nRank5Total+"");
		goodNum.setText(m_nRank4Total+"");
		averageNum.setText(m_nRank3Total+"");
		poorNum.setText(m_nRank2Total+"");
		terribleNum.setText(m_nRank1Total+"");
		excellentRating.setProgress(m_nRank5Total);
		goodRating.setProgress(m_nRank4Total);
		averageRating.setProgress(m_nRank3Total);
		poorRating.setProgress(m_nRank2Total);
		terribleRating.setProgress(m_nRank1Total);
	}


    /**
     * The state line is visible for any non-zero status: 1 shows sending, 2 a failed send that can
     * be retried by tapping, 3 a mobile-network tip.
     */
    public void showSendState(View state_layout,TextView send_state,RecommendationBean reviewBean){
        if (send_state==null||state_layout==null||reviewBean==null) return;
		if (reviewBean.sendStatus!=0){
			state_layout.setVisibility(View.VISIBLE);
			send_state.setVisibility(View.VISIBLE);
		}else {
			state_layout.setVisibility(View.GONE);
			send_state.setVisibility(View.GONE);
		}
		if (reviewBean.sendStatus == 1) {
			send_state.setText(mContext.getString(com.login.R.string.sSending));
        } else if (reviewBean.sendStatus==2){
			send_state.setText(mContext.getString(com.login.R.string.sSendFailClickAgain));

		}else if (reviewBean.sendStatus==3){
			send_state.setText(mContext.getString(com.login.R.string.s3G4GSendTip));

		}
        // The retry sends a converted copy of the bean.
        final SendReviewBean sendReviewBean = SendReviewUtils.sendReviewBean2RecBean(reviewBean);
        // A retry only happens on Wi-Fi, or on any network when the mobile-traffic setting allows
        // it; havePicture is set from whether photos or video thumbnails exist.
        if (reviewBean.sendStatus==2){
			send_state.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sendReviewBean!=null&&(Utils.isWifiOk()||(Utils.isNetworkConnected()&&SettingUtil.getInstance().getSnapshotTrafficshotShowState()))){
						if (TextUtils.isEmpty(sendReviewBean.getPhotosString())&&TextUtils.isEmpty(sendReviewBean.getVideoThumString())){
							sendReviewBean.setHavePicture(false);
						}else {
							sendReviewBean.setHavePicture(true);
						}
						send_state.setText(mContext.getString(com.login.R.string.sSending));
						SendReviewUtils.sendReview(sendReviewBean,false);
					}
				}
			});
		}

    }


	/**
	 * Title or score opens the full list; the write buttons and placeholder open the write page;
	 * the combined button opens the list when the "all reviews" bar is visible, else the write
	 * page.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.login.R.id.reviews_layout || id == R.id.reviews_score_container) {
			jump2ReviewList(true,0);
		} else if (id == R.id.write_review || id == R.id.rl_no_review) {
			toWriteReview();
		} else if (id == R.id.rl_write_reviews) {
			if (allReviews!=null&&allReviews.getVisibility()==View.VISIBLE){
                jump2ReviewList(true,0);
			}else {
                toWriteReview();
            }
		}
		
	}

	/**
	 * Opens the reply page with style 21, 22 or 17, and always passes the parent comment id.
	 */
	public void jump2ReplyPage(RecommendationBean reviewBean){
		Intent intent = new Intent(mContext, ImageTextActivity.class);
		intent.putExtra("poiType", mInfoItem.m_OrigPoitype);
		intent.putExtra("momentType",mInfoItem.momentType);
		if (bBoobuz)
			intent.putExtra("style", 21);
		else if(bProduct)
			intent.putExtra("style", 22);
		else
			intent.putExtra("style", 17);
		intent.putExtra("poiDetailBean",poiDetailInfoBean);
		String recComment = reviewBean.m_strContent;

            intent.putExtra("isReply",true);
            if (!TextUtils.isEmpty(recComment)) {
                // Content longer than 50 characters is cut to its first 49 for the title; empty
                // content passes the review author's user id instead.
                if (recComment.length() > 50) {
                    recComment = recComment.substring(0, 49);
                }
                intent.putExtra("title", recComment);

                intent.putExtra("parentId", (long) reviewBean.m_nCommentId);
                mContext.startActivity(intent);
            } else {
                intent.putExtra("recUserId", reviewBean.m_nUserId);
                intent.putExtra("parentId", (long) reviewBean.m_nCommentId);
                mContext.startActivity(intent);
            }

		
	}

	/**
	 * The state is handed over through the static SynoriaApplication.reviewJumpBean, not through
	 * the intent, so a later jump overwrites it. A title click always uses position 0.
	 */
	public void jump2ReviewList(boolean click,int position) {
		// The jump bean carries the rank info, native lists, totals and page identity that the
		// list page reads.
		Intent intent = new Intent(mContext, RecommendationsActivity.class);
		ReviewJumpBean reviewJumpBean = new ReviewJumpBean();
		reviewJumpBean.setClickTitle(click);
		reviewJumpBean.setReviewRankInfo(rankInfo);
		reviewJumpBean.setOffLineBeanList(offLineBeanList);
		reviewJumpBean.setOnLineNativeBeanList(onLineNativieBeanList);
        reviewJumpBean.setM_fRank(m_fRank);
        reviewJumpBean.setM_nRank1Total(m_nRank1Total);
        reviewJumpBean.setM_nRank2Total(m_nRank2Total);
        reviewJumpBean.setM_nRank3Total(m_nRank3Total);
        reviewJumpBean.setM_nRank4Total(m_nRank4Total);
        reviewJumpBean.setM_nRank5Total(m_nRank5Total);
        reviewJumpBean.setM_nReviewNum(m_nReviewNum);
        reviewJumpBean.setTripId(mInfoItem.m_lTripId);
        reviewJumpBean.setOnLine(isOnLine);
        reviewJumpBean.setOnlineInfo(mInfoItem.isLoadOnLineInfo);
		if (bProduct){
			reviewJumpBean.setbProduct(bProduct);
			reviewJumpBean.setProductId(productId);

		}
		if (click){
			reviewJumpBean.setClickPos(0);
		}else {
			reviewJumpBean.setClickPos(position);
		}
		reviewJumpBean.setmInfoBarItem(mInfoItem);
		reviewJumpBean.setPoiDetailInfoBean(poiDetailInfoBean);
		SynoriaApplication.reviewJumpBean = reviewJumpBean;
		mContext.startActivity(intent);

	}

	/**
	 * Called from the InfoBarItem constructor.
	 */
	public void registerListener(){
		addRecListener();
	}
	
	public void addRecListener() {
		RecommendationLogic.getInstance().addRecListener(recListener);
	}

	/**
	 * Clearing the field makes a second call do nothing.
	 */
	public void removeListener(){
		if (recListener!=null){
			RecommendationLogic.getInstance().removeRecListener(recListener);
			recListener = null;
		}

	}

	/**
	 * Inflates the section once and binds its click targets. For origin type 171 without a user id
	 * it stops before viewMore is looked up and before the layout is attached, so the section
	 * stays hidden.
	 */
	private void initView() {
		if (isInitView) return;
		isInitView = true;
		mInflater = LayoutInflater.from(mContext);
		view = mInflater.inflate(R.layout.poi_reviews_layout, null);
		TextView title = (TextView) view.findViewById(com.login.R.id.title_text);
		TextView writeView  = (TextView)view.findViewById(R.id.write_text);
		if (mInfoItem.m_OrigPoitype == 171){
			title.setText(mContext.getString(com.login.R.string.sNews));
			writeView.setText(mContext.getString(com.login.R.string.sNews));
		}else {
            title.setText(mContext.getString(com.login.R.string.sReviews));
        }

		view.findViewById(com.login.R.id.reviews_layout).setOnClickListener(this);
		progressReviews = view.findViewById(R.id.progress_reviews);
		allReviews = (RelativeLayout) view.findViewById(R.id.rl_look_all_review);
		reviewsItemContainer = (LinearLayout) view
				.findViewById(R.id.reviews_item_container);
		reviewsScoreContainer = (LinearLayout) view.findViewById(R.id.reviews_score_container);
		reviewNumber = (TextView) view.findViewById(R.id.review_number);
		reviewsScoreContainer.setOnClickListener(this);
		view.findViewById(R.id.write_review).setOnClickListener(this);
		view.findViewById(R.id.rl_write_reviews).setOnClickListener(this);
        if ((poiDetailInfoBean!=null&&171 == mInfoItem.m_OrigPoitype)&&poiDetailInfoBean.m_lBoobuzUserId == 0){
            return;
        }
		viewMore = view.findViewById(com.login.R.id.view_more);
		if (reviewNumber!=null){
			reviewNumber.setText(String.format(mContext.getResources().getString(com.login.R.string.sReviewCount),0));
		}
		addView(view);
	}
	
	/**
	 * A positive count with listed reviews also removes the placeholder.
	 */
	private void setReviewNumber(int number){
		
		if (reviewNumber!=null){
			reviewNumber.setText(String.format(mContext.getResources().getString(com.login.R.string.sReviewCount), number));
		}
		if (number>0&&reviewBeanList!=null&&reviewBeanList.size()>0){
			if (reviewsItemContainer!=null&&noReviewView!=null)
				reviewsItemContainer.removeView(noReviewView);
		}
	}

	/**
	 * Both sources may be given; the online object is applied last, so its totals are the ones
	 * shown. With rank info alone, the total and average come from it, while the star counts come
	 * from the native fields.
	 */
	public void fillScoreView(ReviewRankInfo rankInfo, OnLineRecoJsonBean object) {
		initReviewScoreView();
		if (rankInfo!=null) {
            m_nReviewNum = rankInfo.m_nReviewNum;
            m_nRank1Total = nativeRank1;
            m_nRank2Total = nativeRank2;
            m_nRank3Total = nativeRank3;
            m_nRank4Total = nativeRank4;
            m_nRank5Total = nativeRank5;
            m_fRank = rankInfo.m_fRank;
			showScore();
		}
		// Online star counts are added to the native ones; for example online 5-star 3 and 4-star
		// 1 plus native 5-star 1 and 3-star 1 give 6 reviews and (20 + 4 + 3) / 6 = 4.5.
		if (object!=null){
			m_nReviewNum = object.getRank1()+object.getRank2()+object.getRank3()+object.getRank4()+object.getRank5()+nativeReviewNumber;
			m_nRank1Total = object.getRank1()+nativeRank1;
			m_nRank2Total = object.getRank2()+nativeRank2;
			m_nRank3Total = object.getRank3()+nativeRank3;
			m_nRank4Total = object.getRank4()+nativeRank4;
			m_nRank5Total = object.getRank5()+nativeRank5;
			m_fRank = (float)(m_nRank5Total *5 + m_nRank4Total *4 + m_nRank3Total *3 + m_nRank2Total *2 +m_nRank1Total *1)/m_nReviewNum;
			showScore();
		}
	}

	private View ratingView;
	private View noReviewView;
	private TextView recoScoreTextView,excellentText,excellentNum,goodText,goodNum,averageText,averageNum,poorText,poorNum,terribleText,terribleNum;
	private RatingBar ratingBar;
	private ProgressBar excellentRating,goodRating,averageRating,poorRating,terribleRating;
	/**
	 * First puts the rating view back when flushScoreView removed it at zero reviews, found by its
	 * "rating" tag; the one-time part inflates it and looks up the labels and bars that showScore
	 * uses.
	 */
	private void initReviewScoreView(){
		if (reviewsScoreContainer!=null&&reviewsScoreContainer.findViewWithTag("rating")==null&&ratingView!=null){
			reviewsScoreContainer.addView(ratingView);
		}
		if (isInitScoreView) return;
		isInitScoreView = true;
		reviewsScoreContainer.setVisibility(View.VISIBLE);
		ratingView = mInflater.inflate(R.layout.rating_layout, null);
		ratingView.setTag("rating");
		reviewsScoreContainer.addView(ratingView);
		if (noReviewView==null){
        	noReviewView = mInflater.inflate(R.layout.no_review_layout,null);
        	noReviewView.findViewById(R.id.rl_no_review).setOnClickListener(this);
        	noReviewView.setTag("noReviewView");
		}
		

		ratingBar = (RatingBar)ratingView.findViewById(R.id.rec_score);
		recoScoreTextView = (TextView)ratingView.findViewById(R.id.rec_score_text);
		excellentText = (TextView)ratingView.findViewById(R.id.excellent_text);
		excellentNum = (TextView)ratingView.findViewById(R.id.excellent_num);
		goodText = (TextView)ratingView.findViewById(R.id.good_text);
		goodNum = (TextView)ratingView.findViewById(R.id.good_num);
		averageText = (TextView)ratingView.findViewById(R.id.average_text);
		averageNum = (TextView)ratingView.findViewById(R.id.average_num);
		poorText = (TextView)ratingView.findViewById(R.id.poor_text);
		poorNum = (TextView)ratingView.findViewById(R.id.poor_num);
		terribleText = (TextView)ratingView.findViewById(R.id.terrible_text);
		terribleNum = (TextView)ratingView.findViewById(R.id.terrible_num);
		
		excellentRating = (ProgressBar)ratingView.findViewById(R.id.excellent_progressBar);
		goodRating = (ProgressBar)ratingView.findViewById(R.id.good_progressBar);
		averageRating = (ProgressBar)ratingView.findViewById(R.id.average_progressBar);
		poorRating = (ProgressBar)ratingView.findViewById(R.id.poor_progressBar);
		terribleRating = (ProgressBar)ratingView.findViewById(R.id.terrible_progressBar);
	}
	
	
	private View progressReviews;
	

	/**
	 * Receives the average rank and total review count; failure and zero-review paths pass 5 and
	 * 0.
	 */
	public interface ReviewsViewCallback{
        void callReviewValue(float rank,int reviewNumber);
    }

	/**
	 * Holds an average rank and review count.
	 */
	public class ReviewValue{
	    private float rank;
	    private int reviewCount;

        public float getRank() {
            return rank;
        }

        public void setRank(float rank) {
            this.rank = rank;
        }

        public int getReviewCount() {
            return reviewCount;
        }

        public void setReviewCount(int reviewCount) {
            this.reviewCount = reviewCount;
        }

        ReviewValue() {
        }

    }

	/**
	 * Opens the write page only when Tools.isSendReview accepts the info item, else shows a "too
	 * far" toast. A later "style" extra replaces an earlier one, so once a detail bean is set,
	 * style 19 or 6 replaces the 23 set for origin type 903.
	 */
	private void toWriteReview() {
		if (!Tools.isSendReview(SynoriaApplication.getInstance(), mInfoItem)){
			Tools.showToast(com.login.R.string.sTooFar);
			return;
		}
		Intent intent = new Intent();
		intent.setClass(mContext, ImageTextActivity.class);
		intent.putExtra("momentType", mInfoItem.momentType);
		intent.putExtra("isPoi", true);
		intent.putExtra("poiType", mInfoItem.m_OrigPoitype);
		intent.putExtra("tripId", mInfoItem.m_lTripId);
		if (903 == mInfoItem.m_OrigPoitype){
            intent.putExtra("poiId", mInfoItem.experienceId);
            intent.putExtra("style", 23);
        }else {
            intent.putExtra("poiId", mInfoItem.m_nPoiId);
        }
        if (mInfoItem.bProduct){
            intent.putExtra("bProduct",true);
            intent.putExtra("productId",mInfoItem.productId);
        }
		if (poiDetailInfoBean!=null){
			intent.putExtra("poiDetailBean",poiDetailInfoBean);
			if (poiDetailInfoBean.m_bOnlinePOI)
				intent.putExtra("style", 19);
			else {
				intent.putExtra("style", 6);
			}
		}

		// Origin type 904 also passes the experience id as tripShareId; the page starts for result
		// with request code 206, so mContext must be an Activity.
		if (mInfoItem.m_OrigPoitype == 904){
            intent.putExtra("tripShareId", mInfoItem.experienceId);
        }
		((Activity) mContext).startActivityForResult(intent, 206);
	}

}
