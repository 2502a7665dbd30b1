/*
 * Displays a product's review section: a title, a review count, and a column of review rows built
 * from ApraiseBean items. setPoiInfoBeanData stores the list and calls fillReview. fillReview sets
 * the count and adds one row per item through fillReviewItemView, which fills each row's text,
 * avatar, like count and picture strip (via fillReviewPicture). flushReview removes the rows and
 * clears the cached CommentInfoBean lists, then refills with null so the count reads 0. Every
 * constructor runs initView, which looks up the views the other methods use.
 */
package com.synoria.shopplatform.widget;

import android.app.Activity;
import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.synoria.shopplatform.bean.ApraiseBean;
import com.synoria.shopplatform.bean.CommentInfoBean;
import com.synoria.shopplatform.ui.adapter.ReviewsPicAdapter;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.shopplatform.utils.Tools;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsLayout extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The items fillReview renders. Null means no rows and a count of 0.
     */
    private List<ApraiseBean> mAppraiseList;

    private View view;
    private boolean isInitScoreView = false;
    private boolean isInitView = false;
    private boolean isFlushScoreView = false;
    private ProgressBar excellentRating, goodRating, averageRating, poorRating, terribleRating;
    private RatingBar ratingBar;
    private TextView terribleText, terribleNum, poorText, poorNum, averageText, averageNum,
            goodText, goodNum, excellentText, excellentNum, recoScoreTextView;
    private boolean bProduct = false;
    private boolean bBoobuz = false;
    /**
     * Read by hasReview. When this list has entries, the placeholder tagged noReviewView is
     * removed.
     */
    private List<CommentInfoBean> reviewBeanList = new LinkedList<CommentInfoBean>();
    private LinearLayout reviewsScoreContainer;

    /**
     * 离线微评论
     */
    private List<CommentInfoBean> offLineBeanList = new LinkedList<CommentInfoBean>();
    /**
     * 在线微评论
     */
    private List<CommentInfoBean> onLineBeanList = new LinkedList<CommentInfoBean>();
    /**
     * 加载数据库微评论
     */
    private List<CommentInfoBean> dataBaseBeanList = new LinkedList<CommentInfoBean>();

    private List<CommentInfoBean> dataBaseReplys = new LinkedList<CommentInfoBean>();

    /**
     * Set true by setPoiInfoBeanData. flushReview clears it just before calling that method, so
     * after a flush it is true again.
     */
    private boolean isLoaded = false;
    private boolean isOnLine = false;
    private boolean isOnLinePoi;
    private Runnable loadOfflineRunnable;
    private long productId;

    private RelativeLayout allReviews;
    private LinearLayout reviewsItemContainer;
    private View progressReviews;

    public float m_fRank = 0.0f;
    public int m_nReviewNum = 0;

    public int m_nRank1Total = 0;
    public int m_nRank2Total = 0;
    public int m_nRank3Total = 0;
    public int m_nRank4Total = 0;
    public int m_nRank5Total = 0;
    TextView reviewNumber;
    int offlineReviewCount = 0;

    private final int GET_ONLINE_RECOMMENDATION_SUCCESS = 1;

    private final int GET_OFFLINE_REVIEW = 2;

    private final int FILL_DATABASE_REVIEW = 3;

    private final int NO_OFFLINE_REVIEW = 4;

    private final int FILL_ONLINE_NATIVE_REVIEW = 5;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
        }
    };

    private List<CommentInfoBean> onLineNativieBeanList = new LinkedList<CommentInfoBean>();
    private ReviewsViewCallback reviewsViewCallback;
    private Activity mActivity;

    /**
     * initView assigns mContext itself, so this constructor needs no separate assignment.
     */
    public ReviewsLayout(Context context) {
        super(context);
        initView(context);
    }

    public ReviewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(this.mContext);
    }

    public ReviewsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(this.mContext);
    }

    public void setReviewCallback(ReviewsViewCallback reviewsViewCallback) {
        this.reviewsViewCallback = reviewsViewCallback;
    }

    public interface ReviewsViewCallback {
        public void callReviewValue(float score, int reviewSum);
    }

    /**
     * Inflates with this view as parent and attachToRoot true. The layout's views therefore become
     * children of this LinearLayout, and the returned view is this layout.
     */
    private void initView(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.product_reviews_layout, this, true);

        TextView title_text = (TextView) view.findViewById(com.login.R.id.title_text);
        TextView writeText = (TextView) view.findViewById(R.id.write_text);

        title_text.setText("评论");
        // Clicks on reviews_layout and write_review both reach onClick, which switches on the view
        // id.
        view.findViewById(com.login.R.id.reviews_layout).setOnClickListener(this);
        progressReviews = view.findViewById(R.id.progress_reviews);
        allReviews = (RelativeLayout) view.findViewById(R.id.rl_look_all_review);
        reviewsItemContainer = (LinearLayout) view.findViewById(R.id.reviews_item_container);
        reviewNumber = (TextView) view.findViewById(R.id.review_number);
        view.findViewById(R.id.write_review).setOnClickListener(this);

        // Looked up on this layout rather than on view. Both are the same tree because the
        // inflated content was attached to this.
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        // The count starts at 0 until fillReview runs. The null check covers layouts without a
        // review_number view.
        if (reviewNumber != null) {
            reviewNumber.setText("0");
        }

    }

    /*** 刷新界面 ***/
    public void flushReview() {
        // Rows are removed before the lists are cleared. setPoiInfoBeanData(null) then resets the
        // count text to 0 and runs hasReview against the empty lists.
        reviewsItemContainer.removeAllViews();
        isLoaded = false;
        offLineBeanList.clear();
        reviewBeanList.clear();
        dataBaseBeanList.clear();
        dataBaseReplys.clear();
        setPoiInfoBeanData(null);
    }

    /**
     * Keeps the caller's list reference and renders at once. New rows are added to whatever the
     * container already holds, which is why flushReview empties it first.
     */
    public void setPoiInfoBeanData(List<ApraiseBean> list) {
        isLoaded = true;
        this.mAppraiseList = list;
        fillReview();
    }

    int size;

    public void fillReview() {
        // The count is reset first so a null list shows 0. Otherwise the count becomes the list
        // size.
        reviewNumber.setText("0");
        if (mAppraiseList != null) {
            size = mAppraiseList.size();
            reviewNumber.setText(Integer.toString(size));
            for (int i = 0; i < size; i++) {
                ApraiseBean appraiseBean = mAppraiseList.get(i);
                // Each row goes in at index 0 (isFront true, position -1), so the container shows
                // the list reversed. For [A, B, C], the rows end up C, B, A.
                fillReviewItemView(appraiseBean, reviewsItemContainer, false, true, -1);
            }
        }
        hasReview();
    }

    /**
     * mContext must be an Activity for this cast. The commentInfoList array is parsed by Gson and
     * replaces dataBaseBeanList.
     */
    private void loadData() {
        String json = Tools.getJson((Activity) mContext, "getLegoWareDetailComment.json");
        JSONObject jo = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                jo = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String commentInfoList = jo.optString("commentInfoList");
            // If the key is missing, optString returns an empty string, and dataBaseBeanList keeps
            // its current contents.
            if (!TextUtils.isEmpty(commentInfoList)) {
                Gson gson = new Gson();
                dataBaseBeanList = gson.fromJson(commentInfoList,
                        new TypeToken<List<CommentInfoBean>>() {
                        }.getType());
            }
        }
    }

    /**
     * 添加评论
     */
    private void fillReviewItemView(ApraiseBean commentInfoBean, LinearLayout reviewsItemContainer, boolean isSimple,
                                    boolean isFront, int postion) {
        // The look-all-reviews row gets a listener on every call, even when commentInfoBean is
        // null and no row is added.
        allReviews.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        if (commentInfoBean == null) {
            return;
        }

        // Before a row is added, any placeholder tagged noReviewView is removed from the field
        // container. The field can differ from the parameter of the same name.
        if (this.reviewsItemContainer != null) {
            View noRightView = this.reviewsItemContainer.findViewWithTag("noReviewView");
            if (noRightView != null) {
                this.reviewsItemContainer.removeView(noRightView);
            }
        }

        View headerView = mInflater.inflate(R.layout.item_recommendations, null);

        int childCount = reviewsItemContainer.getChildCount();
        allReviews.setVisibility(View.VISIBLE);
        // addView throws for an index past the child count, so the method stops here. The inflated
        // row is discarded, but allReviews has already been made visible.
        if (postion > childCount) {
            return;
        }
        // An explicit position wins. With -1, the row goes to the front when isFront is true and
        // to the end otherwise. For example, with 2 rows, position 1 places the new row between
        // them.
        if (postion != -1) {
            reviewsItemContainer.addView(headerView, postion);
        } else {
            if (isFront) {
                reviewsItemContainer.addView(headerView, 0);
            } else {
                reviewsItemContainer.addView(headerView);
            }
        }
        TextView name = (TextView) headerView.findViewById(R.id.rec_name);
        TextView time = (TextView) headerView.findViewById(R.id.rec_time);
        final CustomUrlTextView describeTextView = (CustomUrlTextView) headerView.findViewById(R.id.rec_info);
        // The description is capped at two lines and ends with an ellipsis. An empty content hides
        // the view entirely below.
        describeTextView.setMaxLines(2);
        describeTextView.setMovementMethod();
        describeTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        CircleImageView imageView = (CircleImageView) headerView.findViewById(R.id.rec_image);
        RatingBar ratingBar = (RatingBar) headerView.findViewById(R.id.rec_score);

        ratingBar.setRating(4.5f);
        name.setText(commentInfoBean.getMemberName());

        RecyclerView recyclerView = (RecyclerView) headerView.findViewById(R.id.rec_recycler);
        View likeView = headerView.findViewById(R.id.reply_like_view);
        // Simple rows move the avatar 10dp right and hide the rating and like views. Full rows
        // reset the margin to 0 and show the like view.
        if (isSimple) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.leftMargin = Tools.dp2Px(mContext, 10);
            imageView.setLayoutParams(params);
            ratingBar.setVisibility(View.GONE);
            likeView.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.leftMargin = 0;
            imageView.setLayoutParams(params);
            likeView.setVisibility(View.VISIBLE);
        }
        // Tools.getChatShowTimeStr receives ctime divided by 1000.
        time.setText(Tools.getChatShowTimeStr(mContext, commentInfoBean.getCtime() / 1000));
        if (TextUtils.isEmpty(commentInfoBean.getContent())) {
            describeTextView.setVisibility(View.GONE);
        } else {
            describeTextView.setVisibility(View.VISIBLE);
            describeTextView.setText(commentInfoBean.getContent());
        }

        TextView comment_text_view = (TextView) headerView.findViewById(R.id.comment_text_view);
        comment_text_view.setText(Integer.toString(commentInfoBean.getReplyNum()));

        // The like count is shown as text and also sets the like icon: 0 leaves it unselected, and
        // 1 or more selects it.
        String zanNum = Integer.toString(commentInfoBean.getZanNum());
        TextView correctTextView = (TextView) headerView.findViewById(R.id.correct_text_view);
        correctTextView.setText(zanNum);
        ImageView like_iamge = (ImageView) headerView.findViewById(R.id.like_iamge);
        if (Integer.parseInt(zanNum) >= 1) {
            like_iamge.setSelected(true);
        } else {
            like_iamge.setSelected(false);
        }
        // With no member image URL, a bundled no-photo drawable is used. Otherwise Glide loads the
        // URL into the circular avatar.
        if (TextUtils.isEmpty(commentInfoBean.getMemberImage())) {
            imageView.setImageResource(com.login.R.drawable.login_nophoto);
        } else {
            Glide.with(mContext).load(commentInfoBean.getMemberImage()).into(imageView);
        }
        fillReviewPicture(mContext, recyclerView, commentInfoBean);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * 评论图片
     */
    public void fillReviewPicture(Context context, RecyclerView recyclerView, final ApraiseBean commentInfoBean) {
        // Both branches give the list a horizontal LinearLayoutManager and a ReviewsPicAdapter.
        // With no image string, the adapter stays empty and the list is hidden. Otherwise the bean
        // itself becomes the adapter's one item and the list is shown.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        if (TextUtils.isEmpty(commentInfoBean.getImage())) {
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(new ReviewsPicAdapter(null));
            recyclerView.setHasFixedSize(true);
            recyclerView.setVisibility(View.GONE);
        } else {
            ReviewsPicAdapter adapter = new ReviewsPicAdapter(null);
            recyclerView.setLayoutManager(manager);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.addData(commentInfoBean);
        }
    }


    /**
     * Returns early if either the list or the container is null. When reviewBeanList has entries,
     * the placeholder tagged noReviewView is removed from the container.
     */
    private void hasReview() {
        if (reviewBeanList == null) {
            return;
        }
        if (reviewsItemContainer == null) {
            return;
        }
        if (reviewBeanList.size() > 0) {
            View noRightView = reviewsItemContainer.findViewWithTag("noReviewView");
            if (noRightView != null) {
                reviewsItemContainer.removeView(noRightView);
            }
        } else {
            if (offLineBeanList.size() <= 0 &&
                    onLineBeanList.size() <= 0 && dataBaseBeanList.size() <= 0
                    && dataBaseReplys.size() <= 0 && onLineNativieBeanList.size() <= 0) {
                reviewsItemContainer.findViewWithTag("noReviewView");
            }
        }
    }

    FlowLayout flowLayout;

    private void setReviewScore(Float score) {
        if (recoScoreTextView != null) {
            // Rounds to one decimal place. For example, 4.26 times 10 is 42.6, which rounds to 43
            // and shows as 4.3. A null Float fails on unboxing.
            recoScoreTextView.setText("" + Math.round(score * 10) / 10.0);
        }

    }

    private void setReviewNumber(int number) {
        if (reviewNumber != null) {
            reviewNumber.setText("2");
        }
    }

    public void getOnLineReview() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
