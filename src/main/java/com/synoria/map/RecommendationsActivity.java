/*
 * Shows the reviews for one target, chosen by an id and a type. The screen has a star-score
 * header, server comments loaded page by page with their replies, reviews stored on the device,
 * and a sort popup. getIntentData reads the launch data once from a static jump bean, builds the
 * views and calls fillReview. fillReview picks the target id and type, loads stored and bundled
 * reviews, and requests page 1. Server pages are parsed on a worker thread and handed to mHandler,
 * whose message code decides whether a page starts, extends or follows a re-sorted list. recList
 * backs the adapter throughout, and recListener folds send events from RecommendationLogic into
 * it.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.OnLineRecBean.ReplyBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.bean.RecommendationBeans;
import com.synoria.bean.SendReviewBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.db.SendReviewOperDb;
import com.synoria.jnibean.ReviewRankInfo;
import com.synoria.map.adapters.RecommendationListAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RecommendationItem;
import com.synoria.map.bean.ReviewJumpBean;
import com.synoria.map.logics.RecListener;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.RecommendationUtils;
import com.synoria.utils.SendReviewUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.GeneralDialog;
import com.synoria.views.PopView;
import com.synoria.views.SwipeBackActivity;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshExpandableListView;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class RecommendationsActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Message codes for mHandler. The values 4, 8 and 9 are also the flag passed to getOnlineData,
     * so the caller's flag decides which handler branch merges the parsed page. fillReview and
     * getNativeReview pass the literal 4, which is INIT_ONLINE_DATA.
     */
    private static final int FILL_ONLINE_NATIVE_REVIEW = 12;
    private static final int NO_MORE_DATA = 11;
    private static final int NO_OFFLINE_REVIEW = 1;
    private static final int NET_NOT_AVAILABLE = 2;
    private static final int INIT_ONLINE_DATA = 4;
    private static final int MORE_REPLY = 5;
    private static final int LOAD_MORE_DATA = 8;
    private static final int SORT_DATA = 9;
    private static final int GET_FAILED = 10;

    private PullToRefreshExpandableListView recoListView;
    private View progressView;
    private View contentView;
    private View textView;
    private View llSendToastView;
    /**
     * Set in onCreate before getIntentData runs, because initView inflates the footer and other
     * views with it.
     */
    private Context mContext;
    private long poiId;
    /**
     * Set only in the origin-type 902 branch of fillReview. reply forwards poiType as an intent
     * extra.
     */
    private int poiType;
    private long flushPoiId;
    private PopupWindow sortPopWindow;
    public PopView halfTransparentView;
    private View scoreView;
    private TextView excellentNum;
    private TextView goodNum;
    private TextView averageNum;
    private TextView poorNum;
    private TextView terribleNum;
    private TextView excellentText;
    private TextView goodText;
    private TextView averageText;
    private TextView poorText;
    private TextView terribleText;
    TextView reviewNumber;
    private TextView recoScoreTextView;

    private RatingBar recRatingBar;
    private ProgressBar excellentRating;
    private ProgressBar goodRating;
    private ProgressBar averageRating;
    private ProgressBar poorRating;
    private ProgressBar terribleRating;
    private ImageView sendToastImg;
    /**
     * The inner ExpandableListView of recoListView. Headers, footer, group expansion and group
     * selection go through it, while setSelection and onRefreshComplete go through the wrapper.
     */
    private ExpandableListView recoRefreshableView;
    private String fullZipPath;
    private POIDetailInfoBean poiDetailBean;
    private RecommendationLogic recLogic;
    private TypedArray typedArray;
    private int top;
    private View footerView;
    private TextView sortTv;
    private View failedView;
    private TextView popTv;
    private TextView rankDownTv;
    private TextView rankUpTv;
    private TextView recentTv;
    private TextView nameTv;
    /**
     * Index of the highlighted sort option, in the order getTextView uses: 0 popular, 1 rank down,
     * 2 rank up, 3 recent, 4 name. It is -1 until the popup first opens, and sortPopWindow then
     * treats it as 3.
     */
    private int preSortPosition = -1;
    private String title;
    private ReviewJumpBean reviewJumpBean;
    private RecommendationListAdapter adapter;
    /**
     * Holds the latest parsed server page and is replaced by every page message. flushScoreView
     * reads its star counts.
     */
    private RecommendationBeans recommendationBeans;

    private POIDetailBookInfoBean bookInfoBean;
    private long tripId;
    /**
     * Target-kind flags. tripId, bProduct and productId come from the jump bean. The is* flags are
     * set in getIntentData, only for online launches and only by origin type. isBoobuz changes the
     * titles and the reply style.
     */
    private boolean bProduct = false;
    private boolean isBoobuz = false;
    private boolean isTravelBook = false;
    private boolean isTrip = false;
    private boolean isExperience = false;
    private boolean isTripShare = false;

    private InfoBarItem mInfobarItem;

    /**
     * The rows the adapter shows. The adapter is built over this same list, and setData is called
     * with it after changes, so clearing, sorting or appending to it changes what is displayed.
     */
    private List<RecommendationItem> recList = new LinkedList<>();
    private boolean isgetonLineRec = false;
    private int momentType;
    private long productId;
    int selectPos = 0;
    /**
     * Score header state: one count per star rank from 1 to 5, their total, and the average. The
     * values are seeded from the jump bean. They are replaced from a server page when
     * isFlushScoreView is set, and moved by one in flushScoreView when a review is sent or
     * removed.
     */
    public float m_fRank = 0;
    public int m_nReviewNum = 0;
    public int m_nRank1Total = 0;
    public int m_nRank2Total = 0;
    public int m_nRank3Total = 0;
    public int m_nRank4Total = 0;
    public int m_nRank5Total = 0;
    private boolean isOnLine = false;
    /**
     * dataBaseBeanList holds locally stored replies until the first online page arrives and they
     * are attached under their parent rows. offLineBeanList holds the bundled reviews converted in
     * getNativeReview.
     */
    private List<RecommendationBean> dataBaseBeanList = new LinkedList<>();
    private List<RecommendationBean> onLineNativieBeanList = new LinkedList<>();
    private List<RecommendationBean> offLineBeanList = new LinkedList<>();
    /**
     * Registered on the list in initView, where the pull mode is set to DISABLED.
     */
    PullToRefreshBase.OnRefreshListener2 expandListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Posts an empty runnable with a one-second delay.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }

            }, 1000);
        }
    };
    /**
     * Receives send events for reviews and replies and mirrors them into recList and the score
     * header. A review row is matched to an event when the row's creation time equals the event's
     * send time. A reply is matched to its review through the parent id.
     */
    RecListener recListener = new RecListener() {

        @Override
        public void addSendReview(SendReviewBean sendBean) {
            int i;
            // Events that arrive before initView has built the adapter are dropped here.
            if (sendBean == null || adapter == null) {
                return;
            }
            // Only events whose getExpand8 is not 1 are handled. The rest leave the screen
            // unchanged.
            if (sendBean.getExpand8() != 1) {
                if (!TextUtils.isEmpty(sendBean.getExpand2()) && sendBean.getExpand2().equals("noReview")) {

                    // The "noReview" marker removes the score header. Clearing isScoreViewInit
                    // lets the next showScore inflate and add a fresh header.
                    if (recoRefreshableView != null && scoreView != null) {
                        recoRefreshableView.removeHeaderView(scoreView);
                        isScoreViewInit = false;
                    }
                } else if (sendBean.isExpand10()) {
                    // The expand10 case finds the first row with the event's send time. It
                    // subtracts that row's rank from the header counts by calling flushScoreView
                    // with add set to false.
                    for (i = 0; i < recList.size(); i++) {
                        if (recList.get(i).getCreateTime() == sendBean.getSendTime()) {
                            RecommendationBean recBean = new RecommendationBean();
                            recBean.m_fRank = recList.get(i).getRank();
                            flushScoreView(recBean, null, false);
                            break;
                        }
                    }
                } else if (sendBean.isReply) {
                    // Reply event. With status 0, a hand-sent reply updates the matching reply
                    // row: it takes status 0 and the converted bean's photos and id, and the
                    // parent's reply count rises by one. Any other status is written onto an
                    // existing reply, or added as a new reply row.
                    RecommendationBean recReplyBean = SendReviewUtils.sendReviewBean2RecBean(sendBean);
                    if (recReplyBean.sendStatus == 0) {
                        if (!sendBean.isAutoSend()) {
                            for (i = 0; i < recList.size(); i++) {
                                if (recList.get(i).getId() == sendBean.parentId) {
                                    int replyNum = recList.get(i).getReplyNum();
                                    replyNum++;
                                    recList.get(i).setReplyNum(replyNum);
                                    List<ReplyBean> replies = recList.get(i).getReplies();
                                    if (replies != null && replies.size() > 0) {
                                        for (int j = 0; j < replies.size(); j++) {
                                            if (replies.get(j).getCreateTime() == sendBean.getSendTime()) {
                                                recList.get(i).getReplies().get(j).setSendStatus(0);
                                                recList.get(i).getReplies().get(j).setPhotos(recReplyBean.photoInfos);
                                                recList.get(i).getReplies().get(j).setId((int) recReplyBean.replyId);
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // An auto-sent reply instead rebuilds from page 1. recList is emptied,
                            // the bottom flag and page counter are reset, and fillReview runs
                            // again.
                            recList.clear();
                            isScrollBottom = false;
                            currentPage = 0;
                            fillReview();
                        }
                    } else {
                        boolean hasReply = false;
                        for (i = 0; i < recList.size(); i++) {
                            if (recList.get(i).getId() == sendBean.parentId) {
                                // A parent without a reply list gets an empty one first, so the
                                // new reply can be appended to it.
                                if (recList.get(i).getReplies() == null) {
                                    List<ReplyBean> replies = new LinkedList<>();
                                    recList.get(i).setReplies(replies);
                                }
                                // A reply whose creation time equals the event time already has a
                                // row, so only its status changes. Otherwise a new reply row is
                                // built from the converted bean and appended at the end.
                                for (int j = 0; j < recList.get(i).getReplies().size(); j++) {
                                    if (recList.get(i).getReplies().get(j).getCreateTime() == recReplyBean.m_lDateTime) {
                                        hasReply = true;
                                        recList.get(i).getReplies().get(j).setSendStatus(recReplyBean.sendStatus);
                                        break;
                                    }
                                }
                                if (!hasReply) {
                                    ReplyBean reply = SendReviewUtils.sendReview2ReplyBean(recReplyBean);
                                    recList.get(i).getReplies().add(reply);
                                }
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if (sendBean.isOnline) {
                    // Rebuilds the screen's own id-type pair with the same pairs getOnlineData
                    // uses, defaulting to type 2. The event applies only when its poi id and type
                    // match this pair. Example: with tripId 42 the pair is (42, 6), so an event
                    // for poi 42 with type 6 is applied.
                    long clickPoiId = 0;
                    int clicPoiType = 2;
                    if (tripId > 0) {
                        clicPoiType = 6;
                        clickPoiId = tripId;
                    } else if (bProduct) {
                        clicPoiType = 4;
                        clickPoiId = productId;
                    } else if (903 == mInfobarItem.m_OrigPoitype || 174 == mInfobarItem.m_OrigPoitype) {
                        clicPoiType = momentType;
                        clickPoiId = mInfobarItem.experienceId;
                    } else if (171 == mInfobarItem.m_OrigPoitype) {
                        clicPoiType = 3;
                        if (poiDetailBean != null) {
                            clickPoiId = poiDetailBean.m_lBoobuzUserId;
                        }
                    } else if (902 == mInfobarItem.m_OrigPoitype) {
                        clickPoiId = poiDetailBean.m_lServerPoiId;
                        clicPoiType = 7;
                    } else if (901 == mInfobarItem.m_OrigPoitype) {
                        clickPoiId = poiDetailBean.m_lServerPoiId;
                    } else if (poiDetailBean.m_bOnlinePOI) {
                        clickPoiId = poiDetailBean.m_lServerPoiId;
                    } else if (mInfobarItem.m_OrigPoitype == 904) {
                        clickPoiId = mInfobarItem.experienceId;
                        clicPoiType = 9;
                    }
                    // A zero id fails this test, so events are ignored when no target id could be
                    // resolved.
                    if (clickPoiId != 0 && clickPoiId == sendBean.getPoiId() && clicPoiType == sendBean.getnType()) {
                        List<RecommendationBean> recBeans = new LinkedList<>();
                        RecommendationBean recBean = SendReviewUtils.sendReviewBean2RecBean(sendBean);
                        recBeans.add(recBean);
                        // Non-zero status. A row that already has the event's time only takes the
                        // new status. A new review is converted and inserted at the head, and the
                        // isFirstOnLine mark moves from any older row to it.
                        if (sendBean.getStatus() != 0) {
                            int index = -1;
                            for (i = 0; i < recList.size(); i++) {
                                if (recList.get(i).getCreateTime() == recBean.m_lDateTime) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index != -1) {
                                recList.get(index).setSendStatus(sendBean.getStatus());
                                adapter.notifyDataSetChanged();
                                return;
                            } else {
                                List<RecommendationItem> recItems = RecommendationUtils.recoBean2RecoItemBean(recBeans, poiDetailBean.m_sStaticName,
                                        poiDetailBean.m_nStaticLat, poiDetailBean.m_nStaticLng);
                                for (i = 0; i < recList.size(); i++) {
                                    if (recList.get(i).isFirstOnLine()) {
                                        recList.get(i).setFirstOnLine(false);
                                    }
                                }
                                for (i = 0; i < recItems.size(); i++) {
                                    recItems.get(i).setFirstOnLine(true);
                                }
                                recList.addAll(0, recItems);
                                adapter.setData(recList);
                                int groupCount = adapter.getGroupCount();
                                // Groups are expanded again after setData so each review shows its
                                // replies. A non-zero selectPos scrolls back to that group.
                                for (i = 0; i < groupCount; i++) {
                                    recoRefreshableView.expandGroup(i);
                                }
                                if (selectPos != 0) {
                                    recoRefreshableView.setSelectedGroup(selectPos);
                                }
                                return;
                            }
                        } else {
                            // Status 0 for a hand-sent review updates the placeholder row in place
                            // with the server id and photos. When the header tracks live counts,
                            // it also adds the review's rank. An auto-sent review reloads from
                            // page 1 instead.
                            if (!sendBean.isAutoSend()) {
                                for (i = 0; i < recList.size(); i++) {
                                    if (recList.get(i).getCreateTime() == sendBean.getSendTime()) {
                                        recList.get(i).setSendStatus(0);
                                        recList.get(i).setPhotos(recBean.photoInfos);
                                        recList.get(i).setId(recBean.m_nCommentId);
                                        break;
                                    }
                                }
                                adapter.setData(recList);
                                int groupCount = adapter.getGroupCount();
                                for (i = 0; i < groupCount; i++) {
                                    recoRefreshableView.expandGroup(i);
                                }
                                if (selectPos != 0) {
                                    recoRefreshableView.setSelectedGroup(selectPos);
                                }
                                // Counts are added only when isFlushScoreView is set. When the
                                // header shows bundled counts, it is left alone.
                                if (isFlushScoreView) {
                                    flushScoreView(recBean, null, true);
                                }
                            } else {
                                isLoadingMore = false;
                                isScrollBottom = false;
                                currentPage = 0;
                                fillReview();
                            }
                            return;
                        }
                    }
                } else {
                    // Offline targets have no id, so events are matched on the name and the exact
                    // static latitude and longitude.
                    if (sendBean.getPoiName().equals(poiDetailBean.m_sStaticName) && sendBean.getLat() == poiDetailBean.m_nStaticLat && sendBean.getLng() == poiDetailBean.m_nStaticLng) {
                        List<RecommendationBean> recBeans = new LinkedList<>();
                        RecommendationBean recBean = SendReviewUtils.sendReviewBean2RecBean(sendBean);
                        recBeans.add(recBean);
                        if (sendBean.getStatus() != 0) {
                            int index = -1;
                            for (i = 0; i < recList.size(); i++) {
                                if (recList.get(i).getCreateTime() == recBean.m_lDateTime) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index != -1) {
                                recList.get(index).setSendStatus(sendBean.getStatus());
                                adapter.setData(recList);
                                return;
                            } else {
                                List<RecommendationItem> recItems = RecommendationUtils.recoBean2RecoItemBean(recBeans, poiDetailBean.m_sStaticName,
                                        poiDetailBean.m_nStaticLat, poiDetailBean.m_nStaticLng);
                                // A new offline review goes to the head of the list, with no
                                // first-row marks changed.
                                recList.addAll(0, recItems);
                                adapter.setData(recList);
                                return;
                            }
                        } else {
                            // Status 0 sets isSendReviewSuccess, so when the reloaded first page
                            // arrives the list jumps to the first online row. resetSort forces the
                            // recent order and page 0 before fillReview requests page 1.
                            isSendReviewSuccess = true;
                            isLoadingMore = false;
                            isScrollBottom = false;
                            resetSort();
                            fillReview();
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void flushRecList(long poiId, boolean online) {

        }

    };

    private boolean isSendReviewSuccess = false;

    /**
     * The listener is registered before any view exists. addSendReview returns early while the
     * adapter is still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recLogic = RecommendationLogic.getInstance();
        recLogic.addRecListener(recListener);
        setContentView(com.synoria.worldlist.R.layout.activity_recommendations);
        halfTransparentView = (PopView) findViewById(R.id.viewId);
        halfTransparentView.setOnClickListener(this);
        // Any touch on the dimming overlay, whether down, move or up, closes the sort popup and
        // hides the overlay.
        halfTransparentView.setOnDownActionListener(new PopView.OnDownActionListener() {
            @Override
            public void OnDown(int x, int y) {
                if (sortPopWindow != null) {
                    sortPopWindow.dismiss();
                    halfTransparentView.setVisibility(View.GONE);
                }
            }
        });
        halfTransparentView.setOnMoveActionListener(new PopView.OnMoveActionListener() {
            @Override
            public void OnMove(int x, int y) {
                if (sortPopWindow != null) {
                    sortPopWindow.dismiss();
                    halfTransparentView.setVisibility(View.GONE);
                }
            }
        });
        halfTransparentView.setOnUpActionListener(new PopView.OnUpActionListener() {
            @Override
            public void OnUp(int x, int y) {
                if (sortPopWindow != null) {
                    sortPopWindow.dismiss();
                    halfTransparentView.setVisibility(View.GONE);
                }
            }
        });
        mContext = this;
        setPageName("ReviewList");
        getIntentData();
    }

    /**
     * Copies the launch data out of the static SynoriaApplication.reviewJumpBean, then clears the
     * static, so a later read finds null and returns. Nothing is built and no review is loaded
     * when the intent, the jump bean, the info bar item or the detail bean is missing.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (SynoriaApplication.reviewJumpBean == null) {
            return;
        }
        reviewJumpBean = new ReviewJumpBean();
        reviewJumpBean.setClickTitle(SynoriaApplication.reviewJumpBean.isClickTitle());
        mInfobarItem = SynoriaApplication.reviewJumpBean.getmInfoBarItem();
        poiDetailBean = SynoriaApplication.reviewJumpBean.getPoiDetailInfoBean();
        reviewJumpBean.setTitle(SynoriaApplication.reviewJumpBean.getTitle());
        reviewJumpBean.setRecommendationBeans(SynoriaApplication.reviewJumpBean.getRecommendationBeans());
        reviewJumpBean.setExperienceId(SynoriaApplication.reviewJumpBean.getExperienceId());
        reviewJumpBean.setReviewRankInfo(SynoriaApplication.reviewJumpBean.getReviewRankInfo());
        reviewJumpBean.setOnLineBeanList(SynoriaApplication.reviewJumpBean.getOnLineBeanList());
        reviewJumpBean.setOffLineBeanList(SynoriaApplication.reviewJumpBean.getOffLineBeanList());
        reviewJumpBean.setDataBaseBeanList(SynoriaApplication.reviewJumpBean.getDataBaseBeanList());
        reviewJumpBean.setOnLineNativeBeanList(SynoriaApplication.reviewJumpBean.getOnLineNativeBeanList());
        m_fRank = SynoriaApplication.reviewJumpBean.getM_fRank();
        m_nRank1Total = SynoriaApplication.reviewJumpBean.getM_nRank1Total();
        m_nRank2Total = SynoriaApplication.reviewJumpBean.getM_nRank2Total();
        m_nRank3Total = SynoriaApplication.reviewJumpBean.getM_nRank3Total();
        m_nRank4Total = SynoriaApplication.reviewJumpBean.getM_nRank4Total();
        m_nRank5Total = SynoriaApplication.reviewJumpBean.getM_nRank5Total();
        m_nReviewNum = SynoriaApplication.reviewJumpBean.getM_nReviewNum();
        selectPos = SynoriaApplication.reviewJumpBean.getClickPos();
        bProduct = SynoriaApplication.reviewJumpBean.bProduct;
        productId = SynoriaApplication.reviewJumpBean.productId;
        tripId = SynoriaApplication.reviewJumpBean.getTripId();
        // This local isOnLine only drives the type flags below. The field with the same name is
        // set later by fillReview.
        boolean isOnLine = SynoriaApplication.reviewJumpBean.isOnLine();
        SynoriaApplication.reviewJumpBean = null;

        // initView and fillReview both dereference mInfobarItem and poiDetailBean, so the method
        // stops here if either is missing.
        if (mInfobarItem == null || poiDetailBean == null) {
            return;
        }
        title = reviewJumpBean.getTitle();
        int origPoitype = mInfobarItem.m_OrigPoitype;
        momentType = mInfobarItem.momentType;
        if (isOnLine) {
            if (902 == origPoitype) {
                isTravelBook = true;
            }
            if (901 == origPoitype) {
                isTrip = true;
            }
            if (171 == origPoitype) {
                isBoobuz = true;
            }
            if (903 == origPoitype) {
                isExperience = true;
            }
            if (904 == origPoitype) {
                isTripShare = true;
            }
        }
        fullZipPath = poiDetailBean.m_sZipFullPath;
        initView();
        // get review
        fillReview();
    }

    /**
     * Picks the target id and type, loads the reviews stored on the device for it, and then
     * requests the first server page with flag 4. Only the last branch reads offline drafts
     * matched by POI and sets isOnLine to false. Example: a product with productId 7 reads drafts
     * for (7, 4) and fetches page 1 of type 4.
     */
    public void fillReview() {
        if (tripId > 0) { // online trip
            isFlushScoreView = true;
            isOnLine = true;
            // The trip branch goes through getNativeReview, which requests the first page itself
            // unless no rank info came with the jump bean.
            getDatabaseReview(true, tripId, 6);
            getNativeReview();
        } else if (bProduct) {
            isFlushScoreView = true;
            isOnLine = true;
            getDatabaseReview(true, productId, 4);
            getOnlineData(4);
        } else if (171 == mInfobarItem.m_OrigPoitype && poiDetailBean.m_lBoobuzUserId != 0) {
            isFlushScoreView = true;
            isOnLine = true;
            getDatabaseReview(true, poiDetailBean.m_lBoobuzUserId, 3);
            getOnlineData(4);
        } else if (mInfobarItem.m_OrigPoitype == 903 || mInfobarItem.m_OrigPoitype == 174) {
            getDatabaseReview(true, mInfobarItem.experienceId, momentType);
            isFlushScoreView = true;
            isOnLine = true;
            getOnlineData(4);
        } else if (mInfobarItem.m_OrigPoitype == 902) {
            poiId = poiDetailBean.m_lServerPoiId;
            getDatabaseReview(true, poiDetailBean.m_lServerPoiId, 7);
            isFlushScoreView = true;
            poiType = 7;
            isOnLine = true;
            getOnlineData(4);
        } else {
            if (poiDetailBean.m_bOnlinePOI) {
                getDatabaseReview(true, poiDetailBean.m_lServerPoiId, 2);
                isOnLine = true;
                isFlushScoreView = true;
                getOnlineData(4);
            } else if (mInfobarItem.m_OrigPoitype == 904) {
                getDatabaseReview(true, mInfobarItem.experienceId, 9);
                isOnLine = true;
                isFlushScoreView = true;
                getOnlineData(4);
            } else {
                // Offline target: stored drafts are matched through the detail bean, and
                // getNativeReview shows the bundled reviews before asking the name-and-coordinates
                // endpoint.
                getDatabaseReview(false, 0, 0);
                isOnLine = false;
                getNativeReview();
            }
        }
    }

    /**
     * Shows the reviews that came with the jump bean before the server answers. With no rank info,
     * it only sets isFlushScoreView and requests nothing. With zero reviews, it fetches page 1 and
     * lets the server counts fill the header. Otherwise it fills the list first and then fetches.
     */
    public void getNativeReview() {
        ReviewRankInfo reviewRankInfo = reviewJumpBean.getReviewRankInfo();
        if (reviewRankInfo == null) {
            isFlushScoreView = true;
            return;
        }
        if (reviewRankInfo == null || reviewRankInfo.m_nReviewNum == 0) {
            getOnlineData(4);
            isFlushScoreView = true;
            return;
        }
        // The header already holds the jump-bean counts, so isFlushScoreView is cleared and the
        // first server page will not overwrite them.
        if (reviewRankInfo.m_nReviewNum > 0) {
            isFlushScoreView = false;

            // Detail beans flagged isOnLineInfo supply ready-made beans. Others convert the raw
            // reviews held by the rank info.
            if (poiDetailBean != null && poiDetailBean.isOnLineInfo) {
                offLineBeanList = reviewJumpBean.getOnLineNativeBeanList();
            } else {
                offLineBeanList = RecommendationUtils.reviewBean2RecBean(reviewRankInfo.m_reviews);
            }
            List<RecommendationItem> recItems_offLine = RecommendationUtils.recoBean2RecoItemBean(offLineBeanList, poiDetailBean.m_sStaticName,
                    poiDetailBean.m_nStaticLat, poiDetailBean.m_nStaticLng);
            // Sorts newest first by creation time, and only the first item gets the first-offline
            // mark. Example: times 300, 100, 200 become 300, 200, 100, and the item with 300 is
            // marked.
            Collections.sort(recItems_offLine, new Comparator<RecommendationItem>() {

                @Override
                public int compare(RecommendationItem lhs, RecommendationItem rhs) {
                    return Long.compare(rhs.getCreateTime(), lhs.getCreateTime());
                }
            });
            for (int j = 0; j < recItems_offLine.size(); j++) {
                if (j == 0) {
                    recItems_offLine.get(j).setFirstOffline(true);
                } else {
                    recItems_offLine.get(j).setFirstOffline(false);
                }
            }
            // recList and nativeRecList receive the same item references. A flag set later through
            // one list is therefore seen through the other.
            recList.clear();
            recList.addAll(recItems_offLine);
            adapter.setData(recList);
            nativeRecList.clear();
            nativeRecList.addAll(recItems_offLine);
            showScore();
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            // The server request comes after the bundled rows are on screen. INIT_ONLINE_DATA then
            // rebuilds recList from nativeRecList followed by the server rows.
            getOnlineData(4);
        }
    }

    /**
     * The bundled reviews, kept apart from recList so that the first page and each sort can
     * rebuild the list from them before server rows are appended.
     */
    List<RecommendationItem> nativeRecList = new LinkedList<>();
    private boolean isScoreViewInit = false;

    /**
     * Requests one server page and routes the parsed page to mHandler under the code given in
     * flag. currentPage rises before each request and falls back on network failure, so pages
     * count from 1. pageCount asks for five comments per page, and sort carries the chosen order.
     */
    private void getOnlineData(final int flag) {
        if (!Utils.isNetworkConnected()) {
            mHandler.sendEmptyMessage(NET_NOT_AVAILABLE);
            return;
        }
        // Id and type are resolved in order. Trip gives type 6 and product gives 4. Origin 171
        // gives 3. An online POI not of origin 902, 903 or 174 gives 2. Origin 902 gives 7, origin
        // 903 or 174 gives momentType, and 904 gives 9. Anything else gives type 1, which uses the
        // name-and-coordinates endpoint.
        long parentId = 0;
        int parentType = 0;
        // online list
        if (tripId != 0) {
            parentId = tripId;
            parentType = 6;
        } else if (bProduct) {
            parentId = productId;
            parentType = 4;
        } else if (mInfobarItem.m_OrigPoitype == 171) {
            parentId = poiDetailBean.m_lBoobuzUserId;
            parentType = 3;
        } else {
            if (poiDetailBean.m_bOnlinePOI && mInfobarItem.m_OrigPoitype != 902 && mInfobarItem.m_OrigPoitype != 903 && mInfobarItem.m_OrigPoitype != 174) {
                parentId = poiDetailBean.m_lServerPoiId;
                parentType = 2;
            } else if (mInfobarItem.m_OrigPoitype == 902) {
                parentId = poiDetailBean.m_lServerPoiId;
                parentType = 7;
            } else if (mInfobarItem.m_OrigPoitype == 903 || mInfobarItem.m_OrigPoitype == 174) {
                parentId = mInfobarItem.experienceId;
                parentType = momentType;
            } else if (mInfobarItem.m_OrigPoitype == 904) {
                parentId = mInfobarItem.experienceId;
                parentType = 9;
            } else {
                parentId = 0;
                parentType = 1;
            }
        }
        final long finParentId = parentId;
        final int finParentType = parentType;
        HttpServicesImp.HttpRequestCallBack2 requestCallBack = new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(final String result, final boolean getSuccess) {
                // The response is parsed on a new thread, and the parsed page goes back to
                // mHandler in the message together with the message code, so each message
                // carries its own page.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // With no detail bean, the thread posts nothing, so the progress view and
                        // flags stay as they are.
                        if (poiDetailBean == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                int code = resultJson.optInt("code");
                                // Code 51 ends paging with NO_MORE_DATA before any parsing. A body
                                // that is not valid JSON is logged and still goes through the
                                // success path below.
                                if (code == 51) {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (getSuccess) {
                            String markedString = result;
                            if (markedString != null) {
                                markedString = CTopWnd.RevertJSONPhotoSequence(markedString);
                            }

                            RecommendationBeans pageBeans = RecommendationUtils.getRecommendationBeans(markedString);
                            pageBeans = RecommendationUtils.formatRecommendation(pageBeans, 1);
                            // Each parsed comment is stamped with the id and type this request
                            // used.
                            if (pageBeans != null && pageBeans.getComments() != null) {
                                for (int i = 0; i < pageBeans.getComments().size(); i++) {
                                    pageBeans.getComments().get(i).setParentId(finParentId);
                                    pageBeans.getComments().get(i).setPoiResourceType(finParentType);
                                }
                            }
                            // obtainMessage carries the page in obj, so each handler branch reads
                            // its own page. A null page is still posted, and the page branches
                            // treat it as empty.
                            mHandler.sendMessage(mHandler.obtainMessage(flag, pageBeans));
                        } else {
                            mHandler.sendEmptyMessage(GET_FAILED);
                        }
                    }
                }).start();
            }

            // A network failure undoes the page increment, so the next load-more asks for the same
            // page again.
            @Override
            public void onFailure(HttpException error, String msg) {
                currentPage--;
                mHandler.sendEmptyMessage(GET_FAILED);
            }
        };
        // Both branches increment currentPage before the call, so the first request after a reset
        // asks for page 1.
        if (finParentType == 1) {
            currentPage++;
            HttpServicesImp.getInstance().getOfflinePoiCommentByPage(poiDetailBean.m_sStaticName, poiDetailBean.m_nStaticLat, poiDetailBean.m_nStaticLng, sort, currentPage, pageCount, requestCallBack);
        } else {
            currentPage++;
            HttpServicesImp.getInstance().getOnlinePoiCommentByPage(finParentId, finParentType, sort, currentPage, pageCount, false, requestCallBack);
        }
        // Marks that a server request has been made. Sort changes re-request page 1 only once this
        // is set.
        isgetonLineRec = true;
    }

    /**
     * Loads the reviews and replies this device has stored for the target. Online mode looks them
     * up by id and type, and offline mode by the detail bean. Replies replace the contents of
     * dataBaseBeanList. Reviews are converted one at a time and appended to the end of recList. A
     * null result leaves both lists untouched.
     */
    public void getDatabaseReview(boolean online, long poiId, int type) {
        if (online) {
            List<SendReviewBean> SendReviewBeans = SendReviewOperDb.getInstance().getOnLineReviewBean(poiId, type);
            if (SendReviewBeans != null) {
                dataBaseBeanList.clear();
                for (int j = 0; j < SendReviewBeans.size(); j++) {
                    RecommendationBean recBean = SendReviewUtils.sendReviewBean2RecBean(SendReviewBeans.get(j));
                    if (recBean.isRecReply) {
                        dataBaseBeanList.add(recBean);
                    } else {
                        List<RecommendationBean> recBeans = new LinkedList<>();
                        recBeans.add(0, recBean);
                        List<RecommendationItem> recItems = RecommendationUtils.recoBean2RecoItemBean(recBeans, poiDetailBean.m_sStaticName,
                                poiDetailBean.m_nStaticLat, poiDetailBean.m_nStaticLng);
                        recList.addAll(recItems);
                    }
                }
            }
        } else {
            // Offline lookup needs the detail bean, so nothing is loaded without one.
            if (poiDetailBean != null) {
                List<SendReviewBean> SendReviewBeans = SendReviewOperDb.getInstance().getOfflineReviewBean(poiDetailBean);
                if (SendReviewBeans != null) {
                    dataBaseBeanList.clear();
                    for (int j = 0; j < SendReviewBeans.size(); j++) {
                        RecommendationBean recBean = SendReviewUtils.sendReviewBean2RecBean(SendReviewBeans.get(j));
                        if (recBean.isRecReply) {
                            dataBaseBeanList.add(recBean);
                        } else {
                            List<RecommendationBean> recBeans = new LinkedList<>();
                            recBeans.add(0, recBean);
                            List<RecommendationItem> recItems = RecommendationUtils.recoBean2RecoItemBean(recBeans, poiDetailBean.m_sStaticName,
                                    poiDetailBean.m_nStaticLat, poiDetailBean.m_nStaticLng);
                            recList.addAll(recItems);
                        }
                    }
                }
            }
        }
    }

    /**
     * Created with the activity, so messages are handled on the main thread, where recList, the
     * adapter and the views are changed.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            // Only MORE_REPLY carries a String in obj. The page codes carry the parsed page, and
            // the other codes carry null.
            String replyJson = msg.obj instanceof String ? (String) msg.obj : null;
            switch (msg.what) {
                case NO_OFFLINE_REVIEW:
                    isFlushScoreView = true;
                    break;
                // No network: the footer shows the error, and the content view is shown only if
                // local rows exist.
                case NET_NOT_AVAILABLE:
                    addFooterView(mContext.getString(R.string.sAlertNetError));
                    Tools.showToast(R.string.sAlertNetError);
                    progressView.setVisibility(View.GONE);
                    if (recList.size() > 0 || dataBaseBeanList.size() > 0) {
                        contentView.setVisibility(View.VISIBLE);
                    }
                    recoListView.onRefreshComplete();
                    break;
                // First page: recList is rebuilt as the bundled rows followed by the server rows.
                // An empty page ends paging at once. Otherwise the header takes the server counts
                // when isFlushScoreView is set, the first server row is marked, and stored replies
                // are attached.
                case INIT_ONLINE_DATA: {
                    recommendationBeans = (RecommendationBeans) msg.obj;
                    recList.clear();
                    progressView.setVisibility(View.GONE);
                    if (recommendationBeans == null || recommendationBeans.getComments() == null || recommendationBeans.getComments().size() == 0) {
                        recList.addAll(nativeRecList);
                        isScrollBottom = true;
                        addFooterView(mContext.getString(R.string.sNoMoreData));
                    } else {
                        isLoadingMore = false;
                        recList.addAll(nativeRecList);
                        if (isFlushScoreView) {
                            flushScoreView(null, recommendationBeans, true);
                        }
                        if (recommendationBeans.getComments().size() == 0) {
                            return;
                        }
                        recommendationBeans.getComments().get(0).setFirstOnLine(true);
                        // Called before the page rows are appended, with the count of bundled rows
                        // plus one.
                        recoListView.setSelection(recList.size() + 1);
                        recList.addAll(recommendationBeans.getComments());
                        // Each stored reply goes to the first row whose id equals its parentId, at
                        // the front of that row's replies. A reply with no matching row is not
                        // shown.
                        if (dataBaseBeanList != null && dataBaseBeanList.size() > 0) {
                            for (int j = 0; j < dataBaseBeanList.size(); j++) {
                                RecommendationBean recBean = dataBaseBeanList.get(j);
                                for (int k = 0; k < recList.size(); k++) {
                                    if (recBean.parentId == recList.get(k).getId()) {
                                        ReplyBean replys = SendReviewUtils.sendReview2ReplyBean(recBean);
                                        if (recList.get(k).getReplies() != null) {
                                            recList.get(k).getReplies().add(0, replys);
                                        } else {
                                            List<ReplyBean> replies = new LinkedList<>();
                                            replies.add(replys);
                                            recList.get(k).setReplies(replies);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Both the empty and the filled page end the refresh state and hand recList
                    // back to the adapter, with every group expanded.
                    recoListView.onRefreshComplete();
                    adapter.setData(recList);
                    int groupCount = adapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        recoRefreshableView.expandGroup(i);
                    }
                    // After a reload that followed a successful send, selectPos becomes the index
                    // of the first online row, and the view jumps there.
                    if (isSendReviewSuccess) {
                        isSendReviewSuccess = false;
                        for (int j = 0; j < recList.size(); j++) {
                            if (recList.get(j).isFirstOnLine()) {
                                selectPos = j;
                                break;
                            }
                        }
                    }
                    if (selectPos != 0) {
                        recoRefreshableView.setSelectedGroup(selectPos);
                    }
                    break;
                }
                // Next page: rows are appended. A missing or empty page sets isScrollBottom, so
                // the scroll callback stops asking. isLoadingMore is cleared only when rows come
                // back.
                case LOAD_MORE_DATA: {
                    recommendationBeans = (RecommendationBeans) msg.obj;
                    if (recommendationBeans == null || recommendationBeans.getComments() == null || recommendationBeans.getComments().size() == 0) {
                        isScrollBottom = true;
                        addFooterView(mContext.getString(R.string.sNoMoreData));
                        recoListView.onRefreshComplete();
                    } else {
                        isLoadingMore = false;
                        // The selection is moved to the first new row before the rows are
                        // appended.
                        recoListView.setSelection(recList.size() + 1);
                        recList.addAll(recommendationBeans.getComments());
                        adapter.setData(recList);
                        recoListView.onRefreshComplete();
                        int groupCount = adapter.getGroupCount();
                        for (int i = 0; i < groupCount; i++) {
                            recoRefreshableView.expandGroup(i);
                        }
                    }
                    break;
                }
                // Re-sorted first page: the sort listener has already filled recList with the
                // sorted bundled rows, so the server rows are appended after them.
                case SORT_DATA: {
                    recommendationBeans = (RecommendationBeans) msg.obj;
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                    if (recommendationBeans != null && recommendationBeans.getComments() != null) {
                        recList.addAll(recommendationBeans.getComments());
                    }
                    adapter.setData(recList);
                    int groupCount = adapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        recoRefreshableView.expandGroup(i);
                    }
                    break;
                }
                case MORE_REPLY:
                    loadMoreReply(replyJson);
                    break;
                // Failure: clearing isLoadingMore lets the scroll callback try again on the next
                // scroll to the end.
                case GET_FAILED:
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                    isLoadingMore = false;
                    break;
                case FILL_ONLINE_NATIVE_REVIEW:
                    break;

                // Server code 51: paging ends, and the footer says there is no more data.
                case NO_MORE_DATA:
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                    isScrollBottom = true;
                    addFooterView(mContext.getString(R.string.sNoMoreData));
                    break;
            }
        }


    };
    private int sort = 1;// 1--time 2--popular 3--score_up 4--score_down

    /**
     * Puts the sort back to recent at page 0 and moves the highlight to the recent option, unless
     * it is already selected. If preSortPosition has no option view, as before the popup first
     * opens, only the sort label is recoloured and the typed array is recycled before returning.
     */
    public void resetSort() {
        sort = 1;
        currentPage = 0;
        if (preSortPosition != 3) {
            typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            sortTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
            TextView selectedSortTv = getTextView(preSortPosition);
            if (selectedSortTv == null) {
                typedArray.recycle();
                return;
            }
            selectedSortTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
            preSortPosition = 3;
            selectedSortTv = getTextView(preSortPosition);
            selectedSortTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLACK));
            typedArray.recycle();
        }
    }

    /**
     * Adapter hook for loading more replies under one review. id is the review, page is the last
     * reply page loaded, and replyNumber is passed on to the reply parser.
     */
    public interface ClickMoreCommentsCallBack {
        void showMoreComment(long id, int page, int replyNumber);
    }

    /**
     * When true, the first server page replaces the header counts, and a review sent with status 0
     * adds to them. getNativeReview clears it when the header already holds the bundled counts.
     */
    private boolean isFlushScoreView = false;

    /**
     * Keeps the score header in step. With recBean, the count for its rank and the total move by
     * one, up when add is true and down otherwise. With recBeans, every count is read from the
     * recommendationBeans field, which INIT_ONLINE_DATA sets to that same page just before
     * calling. The average is the weighted sum divided by the total.
     */
    public void flushScoreView(RecommendationBean recBean, RecommendationBeans recBeans, boolean add) {
        if (recBean != null) {
            if (add) {
                m_nReviewNum++;
                // The float rank is cast to int, so 4.5 counts as 4. A rank outside 1 to 5 changes
                // only the total.
                switch ((int) recBean.m_fRank) {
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
                }
            } else {
                m_nReviewNum--;
                switch ((int) recBean.m_fRank) {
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
                }
            }
            // Example: counts of 2 for rank 5, 1 for rank 4 and 1 for rank 1 give a total of 4 and
            // an average of (10 + 4 + 1) / 4 = 3.75. Adding a rank 3 review makes the total 5 and
            // the average (10 + 4 + 3 + 1) / 5 = 3.6.
            m_fRank = (float) (m_nRank5Total * 5 + m_nRank4Total * 4 + m_nRank3Total * 3 + m_nRank2Total * 2 + m_nRank1Total * 1) / (m_nReviewNum);
            showScore();
        }

        if (recBeans != null) {
            // The total is the sum of the five server counts, not a separate field.
            m_nReviewNum = recommendationBeans.getRank1() + recommendationBeans.getRank2() + recommendationBeans.getRank3() + recommendationBeans.getRank4() + recommendationBeans.getRank5();
            m_nRank1Total = recommendationBeans.getRank1();
            m_nRank2Total = recommendationBeans.getRank2();
            m_nRank3Total = recommendationBeans.getRank3();
            m_nRank4Total = recommendationBeans.getRank4();
            m_nRank5Total = recommendationBeans.getRank5();
            m_fRank = (float) (m_nRank5Total * 5 + m_nRank4Total * 4 + m_nRank3Total * 3 + m_nRank2Total * 2 + m_nRank1Total * 1) / (m_nReviewNum);
            showScore();
        }
    }

    /**
     * Stores the clicked review, the next page number and replyNumber in fields, then asks the
     * socket service for that page. Example: page 1 requests page 2.
     */
    ClickMoreCommentsCallBack callBack = new ClickMoreCommentsCallBack() {

        @Override
        public void showMoreComment(long id, int page, int replyNumber) {
            pageNumber = page + 1;
            RecommendationsActivity.this.replyNumber = replyNumber;
            clickCommentId = id;
            SocketServiceImp.loadMoreReply(id, pageNumber, new SocketServiceImp.SendServiceCallBack() {

                @Override
                public void callback(String replyJson) {
                    // The reply JSON goes through mHandler as MORE_REPLY. loadMoreReply then reads
                    // whatever values these fields hold when the message arrives.
                    mHandler.sendMessage(mHandler.obtainMessage(MORE_REPLY, replyJson));
                }
            });
        }

    };
    /**
     * Shared between showMoreComment and loadMoreReply, and set by the latest click.
     */
    private int pageNumber;
    private int replyNumber;
    private long clickCommentId;
    /**
     * isScrollBottom is set once the server has no more rows, and blocks load-more until a sort or
     * reload clears it. isLoadingMore is set while a load-more request is pending, so repeated
     * scroll events send one request.
     */
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    /**
     * Tag set on footerView. addFooterView looks it up so the footer is added only once.
     */
    private String footerTag = "footerview";

    /**
     * Appends a parsed reply page to the clicked review and turns off "show more" on its previous
     * last reply. The row must already hold at least one reply, because the last index is size
     * minus one.
     */
    private void loadMoreReply(String replyJson) {
        List<ReplyBean> moreReplyBeans = RecommendationUtils.getReplyByPage(replyJson, pageNumber, replyNumber);
        for (int j = 0; j < recList.size(); j++) {
            if (recList.get(j).getId() == clickCommentId) {
                int size = recList.get(j).getReplies().size();
                recList.get(j).getReplies().get(size - 1).setShowMoreComments(false);
                recList.get(j).getReplies().addAll(moreReplyBeans);
            }
        }
        adapter.setData(recList);
    }

    /**
     * Adapter callback for reaching the end of the list. It allows one load-more at a time and
     * none after the last page. Without network, the footer shows the error instead.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {

        @Override
        public void onScrollToLast(Integer num) {
            if (Utils.isNetworkConnected()) {
                if (isLoadingMore || isScrollBottom) {
                    return;
                }
                // The flag is set and the loading footer shown before the request, so a second
                // scroll event returns early.
                isLoadingMore = true;
                addFooterView(mContext.getString(R.string.sLoading));
                getOnlineData(LOAD_MORE_DATA);
            } else {
                addFooterView(mContext.getString(R.string.sAlertNetError));
            }
        }
    };
    /**
     * The last page requested, where 0 means none yet, so the next request asks for page 1. Sorts
     * and reloads reset it to 0.
     */
    private int currentPage = 0;
    private int pageCount = 5;

    /**
     * Builds the list, the adapter over recList, the write-review header and the tagged footer. It
     * needs mInfobarItem, because the adapter takes its simple name. The score header is not built
     * here, since showScore adds it later.
     */
    @SuppressLint("ResourceAsColor")
    private void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        contentView = findViewById(com.synoria.worldlist.R.id.content_view);
        progressView = findViewById(com.synoria.worldlist.R.id.progress_view);
        failedView = findViewById(com.synoria.worldlist.R.id.load_failed_view);
        TextView mtvTopName = (TextView) findViewById(R.id.top_bar_title);
        if (isBoobuz) {
            mtvTopName.setText(R.string.sNews);
            TextView recReview = (TextView) findViewById(com.synoria.worldlist.R.id.wirte_review_text);
            recReview.setText(R.string.sNews);
        } else {
            mtvTopName.setText(R.string.sReviews);
        }
        recoListView = (PullToRefreshExpandableListView) findViewById(com.synoria.worldlist.R.id.reco_listview);
        recoListView.setShowIndicator(false);
        recoListView.setOnRefreshListener(expandListener);
        // Pull-to-refresh is turned off, so paging relies on the adapter's scroll-to-last
        // callback.
        recoListView.setMode(PullToRefreshBase.Mode.DISABLED);
        recoListView.setScrollingWhileRefreshingEnabled(true);
        adapter = new RecommendationListAdapter(this, recList, mInfobarItem.m_strSimpleName, callBack);
        adapter.setOnParentClickListener(new RecommendationListAdapter.OnParentItemClickListener() {

            @Override
            public void click(int position) {
                reviewOnclik(position);
            }
        });
        recoRefreshableView = recoListView.getRefreshableView();
        recoRefreshableView.setGroupIndicator(null);
        adapter.setListView(recoRefreshableView);
        adapter.setCallBack(callback);
        recoListView.setClickable(false);
        View bottomView = LayoutInflater.from(this).inflate(com.synoria.worldlist.R.layout.recommendation_bottom_view_layout, null);
        // Added before any score header, so the score header added later appears below this row.
        recoRefreshableView.addHeaderView(bottomView);
        if (isBoobuz) {
            TextView tv = (TextView) bottomView.findViewById(com.synoria.worldlist.R.id.write_review_text);
            tv.setText(mContext.getString(R.string.sNews));
        }
        // Inflated here, but attached to the list only through addFooterView.
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        recoRefreshableView.setAdapter(adapter);
        textView = bottomView.findViewById(com.synoria.worldlist.R.id.text_layout);
        textView.setOnClickListener(this);
        llSendToastView = findViewById(com.synoria.worldlist.R.id.ll_send_success_toast);
        sendToastImg = (ImageView) findViewById(com.synoria.worldlist.R.id.send_toast_img);

        sortTv = (TextView) findViewById(R.id.sort_tv);
        sortTv.setVisibility(View.VISIBLE);
        sortTv.setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.send_review).setOnClickListener(this);

    }

    /**
     * Opens the composer for a reply to the row at position. The style extra depends on the target
     * kind: 21 for isBoobuz, 22 for products, 17 otherwise. A row with text passes it as the
     * title, and a row without text passes its author's user id instead.
     */
    private void reply(int position) {

        Intent intent = new Intent(mContext, ImageTextActivity.class);
        intent.putExtra("momentType", momentType);
        intent.putExtra("poiId", flushPoiId);
        intent.putExtra("poiType", poiType);
        if (isBoobuz) {
            intent.putExtra("style", 21);
        } else if (bProduct) {
            intent.putExtra("style", 22);

        } else {
            intent.putExtra("style", 17);
        }
        intent.putExtra("poiDetailBean", poiDetailBean);
        if (mInfobarItem.m_OrigPoitype == 904) {
            intent.putExtra("tripShareId", mInfobarItem.experienceId);
        }
        String content = recList.get(position).getContent();
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra("title", content);
            intent.putExtra("parentId", recList.get(position).getId());
            mContext.startActivity(intent);
        } else {
            intent.putExtra("recUserId", recList.get(position).getUserId());
            intent.putExtra("parentId", recList.get(position).getId());
            mContext.startActivity(intent);
        }

    }

    /**
     * A tap on a review row offers Reply or Report. Report opens a report page in BrowserActivity,
     * with the user id, type 1, the review id and a language code in the query.
     */
    private void reviewOnclik(final int position) {
        final RecommendationItem recommendationItem = recList.get(position);
        final GeneralDialog dialog = new GeneralDialog(mContext);
        dialog.setCancelStr(mContext.getResources().getString(R.string.cancel));
        dialog.setItems(new String[]{mContext.getResources().getString(R.string.sReply), mContext.getResources().getString(R.string.sReport)}, new GeneralDialog.OnDilagItemClickLister() {

            @Override
            public void onClick(int postion) {
                switch (postion) {
                    case 0:
                        reply(position);
                        dialog.dismiss();
                        break;
                    case 1:
                        String reportUrl = "www.app.example/report.html?";
                        String userId = "userId=" + SettingUtil.getInstance().getUserId();
                        reportUrl += userId;
                        String typeAndId = "&type=" + 1 + "&reportId=" + recommendationItem.getId();
                        reportUrl += typeAndId;
                        // Unknown language codes keep the default "en".
                        int languageType = SettingUtil.getInstance().getLanguage();
                        String languageStr = "en";
                        switch (languageType) {
                            // 0:cn 1:en 2:fr
                            case 0:
                                languageStr = "cn";
                                break;
                            case 1:
                                languageStr = "en";
                                break;
                            case 2:
                                languageStr = "fr";
                                break;
                        }

                        reportUrl += "&language=" + languageStr;

                        Intent topicIntent = new Intent();
                        topicIntent.setClass(mContext, BrowserActivity.class);
                        topicIntent.putExtra("url", reportUrl);
                        mContext.startActivity(topicIntent);
                        dialog.dismiss();
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }

            }
        });
        dialog.show();
    }

    /**
     * Adds the footer at most once, found again by its tag, then sets its text. A null string
     * keeps the current text.
     */
    private void addFooterView(String str) {
        if (recoRefreshableView.findViewWithTag(footerTag) == null) {
            recoRefreshableView.addFooterView(footerView);
        }
        TextView moreText = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (str != null) {
            moreText.setText(str);
        }
    }

    /**
     * Inflates the score header once and adds it as a list header that cannot be selected.
     * isScoreViewInit stops a second add. addSendReview clears it after removing the header, so
     * the next call builds a new one.
     */
    private void initScoreView() {
        if (isScoreViewInit) {
            return;
        }
        isScoreViewInit = true;
        scoreView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.rating_layout, null);
        isScoreViewInit = true;
        scoreView.setClickable(false);
        recRatingBar = (RatingBar) scoreView.findViewById(com.synoria.worldlist.R.id.rec_score);
        recoScoreTextView = (TextView) scoreView.findViewById(com.synoria.worldlist.R.id.rec_score_text);
        excellentText = (TextView) scoreView.findViewById(com.synoria.worldlist.R.id.excellent_text);
        excellentNum = (TextView) scoreView.findViewById(com.synoria.worldlist.R.id.excellent_num);
        goodText = (TextView) scoreView.findViewById(com.synoria.worldlist.R.id.good_text);
        goodNum = (TextView) scoreView.findViewById(com.synoria.worldlist.R.id.good_num);
        averageText = (TextView) scoreView.findViewById(com.synoria.worldlist.R.id.average_text);
        averageNum = (TextView) scoreView.findViewById(com.synoria.worldlist.R.id.average_num);
        poorText = (TextView) scoreView.findViewById(com.synoria.worldlist.R.id.poor_text);
        poorNum = (TextView) scoreView.findViewById(com.synoria.worldlist.R.id.poor_num);
        terribleText = (TextView) scoreView.findViewById(com.synoria.worldlist.R.id.terrible_text);
        terribleNum = (TextView) scoreView.findViewById(com.synoria.worldlist.R.id.terrible_num);
        excellentRating = (ProgressBar) scoreView.findViewById(com.synoria.worldlist.R.id.excellent_progressBar);
        goodRating = (ProgressBar) scoreView.findViewById(com.synoria.worldlist.R.id.good_progressBar);
        averageRating = (ProgressBar) scoreView.findViewById(com.synoria.worldlist.R.id.average_progressBar);
        poorRating = (ProgressBar) scoreView.findViewById(com.synoria.worldlist.R.id.poor_progressBar);
        terribleRating = (ProgressBar) scoreView.findViewById(com.synoria.worldlist.R.id.terrible_progressBar);
        scoreView.setClickable(false);
        scoreView.setBackgroundDrawable(null);
        recoListView.getRefreshableView().addHeaderView(scoreView, null, false);
        reviewNumber = (TextView) scoreView.findViewById(com.synoria.worldlist.R.id.review_number);
        reviewNumber.setVisibility(View.VISIBLE);
    }

    /**
     * Handles back, write review, the sort label and a tap on the overlay.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            finish();
        } else if (id == com.synoria.worldlist.R.id.send_review || id == com.synoria.worldlist.R.id.text_layout) {
            // Writing a review first passes Tools.isSendReview. If that fails, a toast is shown
            // and nothing opens.
            boolean canSend = Tools.isSendReview(mContext, mInfobarItem);
            if (!canSend) {
                Tools.showToast(R.string.sTooFar);
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, ImageTextActivity.class);
                intent.putExtra("isPoi", true);
                intent.putExtra("poiType", mInfobarItem.m_OrigPoitype);
                intent.putExtra("momentType", momentType);
                // An extra with the same key replaces an earlier one. When poiDetailBean is
                // present, style ends as 19 or 6, and the 23 set here remains only without it.
                if (903 == mInfobarItem.m_OrigPoitype) {
                    intent.putExtra("poiId", mInfobarItem.experienceId);
                    intent.putExtra("style", 23);
                } else {
                    intent.putExtra("poiId", mInfobarItem.m_nPoiId);
                }
                if (bProduct) {
                    intent.putExtra("bProduct", true);
                    intent.putExtra("productId", productId);
                }
                if (poiDetailBean != null) {
                    intent.putExtra("poiDetailBean", poiDetailBean);
                    if (poiDetailBean.m_bOnlinePOI) {
                        intent.putExtra("style", 19);
                    } else {
                        intent.putExtra("style", 6);
                    }
                }
                if (mInfobarItem.m_OrigPoitype == 904) {
                    intent.putExtra("tripShareId", mInfobarItem.experienceId);
                }
                // The result comes back to onActivityResult under REVIEW_CODE_SUCCESS.
                startActivityForResult(intent, REVIEW_CODE_SUCCESS);

            }
        } else if (id == R.id.sort_tv) {
            sortPopWindow();
        } else if (id == R.id.viewId) {
            halfTransparentView.setVisibility(View.GONE);
        }
    }

    private static final int REVIEW_CODE_SUCCESS = 206;
    private static final int REPLAY_CODE_SUCCESS = 207;
    private static final int FLUSH_DETAILS = 205;

    /**
     * On an OK result for one of the three request codes, shows the banner with a themed image and
     * hides it six seconds later through toastRunn. The list itself is not touched here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The typed array is read for every result and recycled at the end of the method.
        typedArray = ThemeChangeLogic.getViewTyped(this);
        if (requestCode == REPLAY_CODE_SUCCESS && resultCode == Activity.RESULT_OK) {
            if (llSendToastView.getVisibility() == View.GONE) {
                llSendToastView.setVisibility(View.VISIBLE);
            }
            sendToastImg.setImageDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_toast_sent_text));
            // Each OK result posts its own delayed hide. An earlier pending hide can therefore
            // close a banner shown by a later result.
            mHandler.postDelayed(toastRunn, 6000);
        } else if (requestCode == REVIEW_CODE_SUCCESS && resultCode == Activity.RESULT_OK) {
            if (llSendToastView.getVisibility() == View.GONE) {
                llSendToastView.setVisibility(View.VISIBLE);
            }
            sendToastImg.setImageDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_toast_sent_review));
            mHandler.postDelayed(toastRunn, 6000);
        }  else if (requestCode == FLUSH_DETAILS && resultCode == Activity.RESULT_OK) {
            if (llSendToastView.getVisibility() == View.GONE) {
                llSendToastView.setVisibility(View.VISIBLE);
            }
            sendToastImg.setImageDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_toast_refreshed));
            mHandler.postDelayed(toastRunn, 6000);
        }
        typedArray.recycle();
    }

    /**
     * Hides the banner only if it is still visible.
     */
    private Runnable toastRunn = new Runnable() {
        @Override
        public void run() {
            if (llSendToastView.getVisibility() == View.VISIBLE) {
                llSendToastView.setVisibility(View.GONE);
            }

        }
    };

    /** 初始化排序 */
    private void sortPopWindow() {
        // Builds a new popup on every tap: 160 dp wide, placed at the top right 70 dp down, with
        // the dimming overlay shown behind it. The option views are looked up again each time, and
        // the current option is highlighted.
        sortPopWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(com.synoria.worldlist.R.layout.popupwindow_recomendation, null);
        sortPopWindow.setContentView(view);
        sortPopWindow.setWidth(Tools.dip2px(this, 160));
        sortPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        sortPopWindow.setBackgroundDrawable(new BitmapDrawable());
        top = Tools.dip2px(this, 70);
        sortPopWindow.showAtLocation(sortTv, Gravity.RIGHT | Gravity.TOP, 5, top);
        Tools.setHalfTransparentIsShow(halfTransparentView, true);
        view.findViewById(com.synoria.worldlist.R.id.ll_popular).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_rank_down).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_rank_up).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_recent).setOnClickListener(sortListener);
        view.findViewById(com.synoria.worldlist.R.id.ll_name).setOnClickListener(sortListener);
        popTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.popTv);
        rankDownTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.rankdownTv);
        rankUpTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.rankupTv);
        recentTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.recentTv);
        nameTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.nameTv);
        TextView selectedSortTv = new TextView(mContext);
        // -1 means the popup has never been opened and is mapped to recent, which matches the
        // default sort of 1.
        if (preSortPosition == -1 || preSortPosition == 3) {
            preSortPosition = 3;
            selectedSortTv = recentTv;
        } else if (preSortPosition == 0) {
            selectedSortTv = popTv;
        } else if (preSortPosition == 1) {
            selectedSortTv = rankDownTv;
        } else if (preSortPosition == 2) {
            selectedSortTv = rankUpTv;
        } else if (preSortPosition == 4) {
            selectedSortTv = nameTv;
        }
        typedArray = ThemeChangeLogic.getViewTyped(this);
        selectedSortTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLACK));
        typedArray.recycle();
    }

    /**
     * Handles a sort option click. It removes the highlight from the previous option, applies the
     * new order, then highlights the new option. The header label gets the primary text colour for
     * recent and the highlight colour otherwise. Picking the current option only highlights it
     * again.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            sortPopWindow.dismiss();
            halfTransparentView.setVisibility(View.GONE);
            typedArray = ThemeChangeLogic.getViewTyped(RecommendationsActivity.this);
            // preSortPosition is 0 to 4 here, because sortPopWindow has run and replaced -1.
            TextView selectedSortTv = getTextView(preSortPosition);
            selectedSortTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
            int id = view.getId();
            //热门
            if (id == com.synoria.worldlist.R.id.ll_popular) {
                if (preSortPosition != 0) {
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    isLoadingMore = false;
                    isScrollBottom = false;
                    // The server-backed options rebuild recList from nativeRecList sorted locally,
                    // clearing the first-row marks and the paging flags. When a server request has
                    // been made before, they ask for page 1 with the new sort, and SORT_DATA
                    // appends the server rows.
                    List<RecommendationItem> tempPopList = new LinkedList<>();
                    if (nativeRecList != null && nativeRecList.size() > 0) {
                        for (int j = 0; j < nativeRecList.size(); j++) {
                            nativeRecList.get(j).setFirstOffline(false);
                            nativeRecList.get(j).setFirstOnLine(false);
                        }
                        tempPopList.addAll(nativeRecList);


                    }
                    Collections.sort(tempPopList, new Comparator<RecommendationItem>() {
                        @Override
                        public int compare(RecommendationItem lhs, RecommendationItem rhs) {
                            // Most likes first.
                            return rhs.getLikeNum() - lhs.getLikeNum();
                        }

                    });
                    recList.clear();
                    recList.addAll(tempPopList);

                    // Server sort code 2.
                    sort = 2;

                    if (recList != null && recList.size() > 0) {
                        adapter.setData(recList);
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                    // Without an earlier server request, only the sorted bundled rows are shown.
                    if (isgetonLineRec) {
                        currentPage = 0;
                        getOnlineData(SORT_DATA);
                    }

                    // Scrolls back to the top after the order changes.
                    recoListView.setSelection(0);
                    preSortPosition = 0;
                }
            } else if (id == com.synoria.worldlist.R.id.ll_rank_down) {
                if (preSortPosition != 1) {
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    isLoadingMore = false;
                    isScrollBottom = false;

                    preSortPosition = 1;
                    List<RecommendationItem> rankDowntempList = new LinkedList<>();
                    if (nativeRecList.size() > 0) {
                        for (int j = 0; j < nativeRecList.size(); j++) {
                            nativeRecList.get(j).setFirstOffline(false);
                            nativeRecList.get(j).setFirstOnLine(false);
                        }
                        rankDowntempList.addAll(nativeRecList);
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                    Collections.sort(rankDowntempList, new Comparator<RecommendationItem>() {

                        @Override
                        public int compare(RecommendationItem lhs, RecommendationItem rhs) {
                            // Ranks are compared through BigDecimal values built from their
                            // decimal strings, so the sign follows the printed values. The
                            // comparator returns 1 when lhs is lower, which puts the highest rank
                            // first. Example: 4.5 comes before 3.0.
                            float f = new BigDecimal(Float.toString(lhs.getRank())).subtract(new BigDecimal(Float.toString(rhs.getRank()))).floatValue();
                            if (f < 0) {
                                return 1;
                            } else if (f == 0) {
                                return 0;
                            }
                            return -1;
                        }

                    });
                    recList.clear();

                    recList.addAll(rankDowntempList);

                    // Server sort code 4.
                    sort = 4;
                    adapter.setData(recList);
                    recoListView.setSelection(0);

                    if (isgetonLineRec) {
                        currentPage = 0;
                        getOnlineData(SORT_DATA);
                    }
                }
            } else if (id == com.synoria.worldlist.R.id.ll_rank_up) {
                if (preSortPosition != 2) {
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    isLoadingMore = false;
                    isScrollBottom = false;
                    preSortPosition = 2;
                    List<RecommendationItem> rankUpList = new LinkedList<>();

                    if (nativeRecList != null && nativeRecList.size() > 0) {
                        for (int j = 0; j < nativeRecList.size(); j++) {
                            nativeRecList.get(j).setFirstOffline(false);
                            nativeRecList.get(j).setFirstOnLine(false);
                        }
                        rankUpList.addAll(nativeRecList);
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                    Collections.sort(rankUpList, new Comparator<RecommendationItem>() {

                        @Override
                        public int compare(RecommendationItem lhs, RecommendationItem rhs) {
                            // The same comparison with the sign reversed, so the lowest rank comes
                            // first.
                            float f = new BigDecimal(Float.toString(lhs.getRank())).subtract(new BigDecimal(Float.toString(rhs.getRank()))).floatValue();
                            if (f > 0) {
                                return 1;
                            } else if (f == 0) {
                                return 0;
                            }
                            return -1;
                        }

                    });
                    recList.clear();
                    recList.addAll(rankUpList);

                    // Server sort code 3.
                    sort = 3;
                    adapter.setData(recList);
                    recoListView.setSelection(0);

                    if (isgetonLineRec) {
                        currentPage = 0;

                        getOnlineData(SORT_DATA);
                    }
                }
            } else if (id == com.synoria.worldlist.R.id.ll_recent) {
                if (preSortPosition != 3) {
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    isLoadingMore = false;
                    isScrollBottom = false;
                    preSortPosition = 3;
                    List<RecommendationItem> recentList = new LinkedList<>();
                    if (nativeRecList != null && nativeRecList.size() > 0) {
                        for (int j = 0; j < nativeRecList.size(); j++) {
                            nativeRecList.get(j).setFirstOffline(false);
                            nativeRecList.get(j).setFirstOnLine(false);
                        }
                        recentList.addAll(nativeRecList);

                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                    // Newest first, the same order the bundled rows had when first shown.
                    Collections.sort(recentList, new Comparator<RecommendationItem>() {

                        @Override
                        public int compare(RecommendationItem lhs, RecommendationItem rhs) {
                            return Long.compare(rhs.getCreateTime(), lhs.getCreateTime());
                        }

                    });
                    recList.clear();
                    recList.addAll(recentList);

                    // Server sort code 1, the default.
                    sort = 1;
                    adapter.setData(recList);
                    recoListView.setSelection(0);

                    if (isgetonLineRec) {
                        currentPage = 0;
                        getOnlineData(SORT_DATA);
                    }
                }
            } else if (id == com.synoria.worldlist.R.id.ll_name && preSortPosition != 4) {
                // Name order sorts the rows already in recList in place, server rows included, and
                // sends no request.
                preSortPosition = 4;
                Collections.sort(recList, new Comparator<RecommendationItem>() {

                    @Override
                    public int compare(RecommendationItem lhs, RecommendationItem rhs) {
                        // Any pair where either name is null returns -1.
                        if (lhs.getStrUser() != null && rhs.getStrUser() != null) {
                            return lhs.getStrUser().compareTo(rhs.getStrUser());
                        }
                        return -1;
                    }
                });
                adapter.notifyDataSetChanged();
                recoListView.setSelection(0);
            }
            selectedSortTv = getTextView(preSortPosition);
            selectedSortTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLACK));
            // The header label keeps its normal colour only for the default recent order.
            if (preSortPosition == 3) {
                sortTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
            } else {
                sortTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLACK));
            }
            typedArray.recycle();
        }

    };

    /**
     * Maps a sort position to its option view. Values outside 0 to 4 give null, and all five views
     * are null until sortPopWindow has run.
     */
    private TextView getTextView(int position) {
        switch (position) {
            case 0:
                return popTv;
            case 1:
                return rankDownTv;
            case 2:
                return rankUpTv;
            case 3:
                return recentTv;
            case 4:
                return nameTv;
            default:
                return null;
        }
    }

    /**
     * Builds a fresh detail bean and copies the summary, rank, review beans and star counts from
     * bookInfoBean when it is present. Without it, the new bean keeps its defaults.
     */
    private void bookToPoi() {
        poiDetailBean = new POIDetailInfoBean();
        if (bookInfoBean != null) {
            poiDetailBean.m_strSummary = bookInfoBean.m_Summary;
            poiDetailBean.m_fRank = bookInfoBean.m_fRank;
            poiDetailBean.m_recommendationBeans = bookInfoBean.m_recommendationBeans;
            poiDetailBean.m_nRank1Total = bookInfoBean.m_nRank1Total;
            poiDetailBean.m_nRank2Total = bookInfoBean.m_nRank2Total;
            poiDetailBean.m_nRank3Total = bookInfoBean.m_nRank3Total;
            poiDetailBean.m_nRank4Total = bookInfoBean.m_nRank4Total;
            poiDetailBean.m_nRank5Total = bookInfoBean.m_nRank5Total;
            poiDetailBean.m_nReviewNum = bookInfoBean.m_nReviewNumber;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate, so the shared logic object stops calling into
        // this activity.
        recLogic.removeRecListener(recListener);
    }

    /**
     * Rounds the average to one decimal for the header text. Example: 3.75 times 10 is 37.5,
     * Math.round gives 38, and dividing by 10.0 gives 3.8.
     */
    private void setReviewScore(Float score) {
        if (recoScoreTextView != null) {
            float avg = score;
            double roundScore = Math.round(avg * 10) / 10.0;
            String setLabScore = roundScore + "";
            recoScoreTextView.setText(setLabScore);
        }
    }

    /**
     * Redraws the score header, creating it first if needed. Each bar's maximum is the total, and
     * its progress is the count for one rank, from 5 for excellent down to 1 for terrible. A rank
     * with no reviews is shown in grey.
     */
    private void showScore() {
        initScoreView();
        recRatingBar.setRating(m_fRank);
        String reviewCountString = mContext.getString(R.string.sAvis);
        setReviewScore(m_fRank);
        reviewNumber.setText(m_nReviewNum + reviewCountString);
        terribleRating.setMax(m_nReviewNum);
        goodRating.setMax(m_nReviewNum);
        averageRating.setMax(m_nReviewNum);
        poorRating.setMax(m_nReviewNum);
        excellentRating.setMax(m_nReviewNum);
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        // Grey comes from a fixed colour resource. Non-zero ranks take the theme's primary text
        // colour.
        if (m_nRank1Total == 0) {
            terribleText.setTextColor(getResources().getColor(R.color.gray2));
            terribleNum.setTextColor(getResources().getColor(R.color.gray2));
        } else {
            terribleNum.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
            terribleText.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
        }
        if (m_nRank2Total == 0) {
            poorText.setTextColor(getResources().getColor(R.color.gray2));
            poorNum.setTextColor(getResources().getColor(R.color.gray2));
        } else {
            poorText.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
            poorNum.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
        }
        if (m_nRank3Total == 0) {
            averageText.setTextColor(getResources().getColor(R.color.gray2));
            averageNum.setTextColor(getResources().getColor(R.color.gray2));
        } else {
            averageText.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
            averageNum.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
        }
        if (m_nRank4Total == 0) {
            goodText.setTextColor(getResources().getColor(R.color.gray2));
            goodNum.setTextColor(getResources().getColor(R.color.gray2));
        } else {
            goodNum.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
            goodText.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
        }
        if (m_nRank5Total == 0) {
            excellentText.setTextColor(getResources().getColor(R.color.gray2));
            excellentNum.setTextColor(getResources().getColor(R.color.gray2));
        } else {
            excellentNum.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
            excellentText.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_primary_text_color, Color.BLACK));
        }
        typedArray.recycle();
        // Counts are written as plain numbers after the colours are set.
        excellentNum.setText(m_nRank5Total + "");
        goodNum.setText(m_nRank4Total + "");
        averageNum.setText(m_nRank3Total + "");
        poorNum.setText(m_nRank2Total + "");
        terribleNum.setText(m_nRank1Total + "");
        excellentRating.setProgress(m_nRank5Total);
        goodRating.setProgress(m_nRank4Total);
        averageRating.setProgress(m_nRank3Total);
        poorRating.setProgress(m_nRank2Total);
        terribleRating.setProgress(m_nRank1Total);

    }

}
