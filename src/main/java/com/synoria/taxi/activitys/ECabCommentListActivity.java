/*
 * Shows a driver's profile card above a paged list of rider comments. onCreate reads an
 * ECabOrderBean from the intent, builds the list with an empty vertical header, requests page 1,
 * then inflates the driver card into that header. Each response is parsed into beans for the
 * adapter and fills the rating bar and review count; once the card exists, a rank-distribution
 * view is added to it one time. The adapter's scroll-to-last callback fetches later pages, gated
 * by isLoadingMore and isScrollBottom, while pull-to-refresh stays disabled.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.adapters.ECabCommentListAdapter;
import com.synoria.taxi.bean.ECabCommentBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.ECabUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * E-CAB司机评论列表
 */
public class ECabCommentListActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {
    private final static String TAG = "ECabCommentListActivity";
    private Context mContext;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    /**
     * Tag set on footerView so addFooterView can tell whether the footer is already attached to
     * the list.
     */
    private String footerTag = "footerview";
    private View footerView;
    /**
     * Set once a page comes back with no comments; after that the scroll callback stops requesting
     * pages.
     */
    private boolean isScrollBottom = false;
    /**
     * True from the scroll trigger until the request succeeds or fails, so a second scroll cannot
     * start an overlapping request.
     */
    private boolean isLoadingMore = false;
    private ECabCommentListAdapter adapter;
    private List<ECabCommentBean> beans = new LinkedList<ECabCommentBean>();
    /**
     * Page size sent with every request.
     */
    private int pageCount = 5;
    /**
     * One-based page index: raised before each load-more request and lowered again on failure, so
     * the next scroll retries the same page.
     */
    private int page = 1;
    /**
     * Keeps the rank-distribution view from being added more than once across page responses.
     */
    private boolean isAddScoreView = false;
    private TextView carBrand;
    private TextView carColor;
    private RatingBar driverStarRatingBar;
    private TextView driverNameTv;
    private TextView driverScoreTv;
    private TextView driverLicensePlateTv;
    private TextView driverCarryPassCountTv;
    private View driverInfoView;
    private float avisScore;
    /**
     * Per-star comment counts from the latest response; their sum is shown as the total review
     * count.
     */
    private int rank1;
    private int rank2;
    private int rank3;
    private int rank4;
    private int rank5;
    private LinearLayout headerView;
    private ECabOrderBean mEcabOrderBean;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(com.synoria.worldlist.R.layout.activity_ecab_comment_list);
        mContext = this;
        // The order bean must be read first because the later steps use it, and initView must come
        // before addDriverView because it creates headerView.
        getIntentData();
        initView();
        initData();
        addDriverView();
    }

    public void addDriverView(){
        driverInfoView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.driver_info_layout_ecab,null);
        driverInfoView.setOnClickListener(this);
        carBrand = (TextView) driverInfoView.findViewById(com.synoria.worldlist.R.id.car_brand);
        carColor = (TextView) driverInfoView.findViewById(com.synoria.worldlist.R.id.car_color);
        driverStarRatingBar = (RatingBar) driverInfoView.findViewById(com.synoria.worldlist.R.id.show_star);
        driverScoreTv = (TextView)driverInfoView.findViewById(com.synoria.worldlist.R.id.score_tv);
        driverLicensePlateTv = (TextView)driverInfoView.findViewById(com.synoria.worldlist.R.id.license_plate_tv);
        driverCarryPassCountTv = (TextView)driverInfoView.findViewById(com.synoria.worldlist.R.id.carry_passenger_count_tv);
        // The card's views are looked up before this check, but without an order the card is never
        // added to the header and no request is made.
        if(mEcabOrderBean == null)
            return;
        // The phone counts as missing when null, empty or the literal text "null"; the call and
        // SMS rows are then hidden and never get a click listener.
        if(mEcabOrderBean.getDriverPhone()== null||TextUtils.isEmpty(mEcabOrderBean.getDriverPhone())||mEcabOrderBean.getDriverPhone().equals("null")){
            driverInfoView.findViewById(com.synoria.worldlist.R.id.rl_call).setVisibility(View.GONE);
            driverInfoView.findViewById(com.synoria.worldlist.R.id.rl_send_msg).setVisibility(View.GONE);
        }
        else{
            driverInfoView.findViewById(com.synoria.worldlist.R.id.rl_call).setOnClickListener(this);
            driverInfoView.findViewById(com.synoria.worldlist.R.id.rl_send_msg).setOnClickListener(this);
        }
        driverLicensePlateTv.setText(mEcabOrderBean.getCarRegistration());
        carBrand.setText(ECabUtils.getECabCarBrand(mContext, mEcabOrderBean.getCarBrand()));
        carColor.setText(ECabUtils.getECabCarColor(mContext, mEcabOrderBean.getCarColor()));
        headerView.addView(driverInfoView);
        CircleImageView driverImg = (CircleImageView) driverInfoView.findViewById(com.synoria.worldlist.R.id.driver_img);
        TextView driverNickName = (TextView) driverInfoView.findViewById(com.synoria.worldlist.R.id.driver_nick_name);
        TextView driverInfo = (TextView) driverInfoView.findViewById(com.synoria.worldlist.R.id.driver_info);
        // The driver id string is converted to a long so the shared helper can fill the nickname
        // and avatar.
        Tools.fillUserInfo(mContext, Tools.safeConvertLongFromString(mEcabOrderBean.getDriverId()), driverNickName, driverImg, null);
    }

    public void initData(){
        if(mEcabOrderBean == null)
            return;
        loadData(page);
    }

    public void loadData(int pageLocation) {
        // The end of the list is detected only by an empty page in parseCommentJson, not by the
        // isLastPage flag.
        HttpServicesImp.getInstance().getECabDriverComment(mEcabOrderBean.getDriverId(), pageLocation, pageCount, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result,boolean isLastPage) {
                isLoadingMore = false;
                parseCommentJson(result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                isLoadingMore = false;
                // Only the page index is rolled back; isScrollBottom is left unchanged, so
                // scrolling to the end again re-requests the page that failed.
                page--;
            }
        });
    }


    /**
     * Only a response whose code is "00" is parsed; anything else leaves dataList empty, which is
     * then handled as the end of the data.
     */
    public void parseCommentJson(String json){
        ECabCommentBean bean;
        List<ECabCommentBean> dataList = new LinkedList<>();
        try {
            JSONObject jsObject = new JSONObject(json);
            String code = jsObject.optString("code");
            if(code.equals("00")){
                JSONArray jsCommentArray = jsObject.optJSONArray("comments");
                float avgRank = (float) jsObject.optDouble("avgRank");
                driverStarRatingBar.setRating(avgRank);
                rank1 = jsObject.optInt("rank1");
                rank2 = jsObject.optInt("rank2");
                rank3 = jsObject.optInt("rank3");
                rank4 = jsObject.optInt("rank4");
                rank5 = jsObject.optInt("rank5");
                // Example: rank1 to rank5 of 3, 0, 1, 4 and 2 give totalAvis 10, which is shown as
                // "10" followed by the review label.
                int totalAvis = rank1+rank2+rank3+rank4+rank5;
                driverScoreTv.setText(totalAvis+mContext.getString(R.string.sAvis));
                int len = 0;
                if (jsCommentArray != null && (len = jsCommentArray.length()) > 0) {
                    for (int i = 0; i < len; i++) {
                        bean = new ECabCommentBean();
                        // getString and getInt throw when createDate, oid or fromUserId is
                        // missing; the catch then ends the loop, and the beans parsed so far are
                        // still given to the adapter.
                        JSONObject jb = (JSONObject) jsCommentArray.get(i);
                        String orderId = jb.optString("orderId");
                        String content = jb.optString("content");
                        String resouce = jb.optString("resouce");
                        String toUserId = jb.optString("toUserId");
                        String createDate = jb.getString("createDate");
                        int oid = jb.getInt("oid");
                        int grade = jb.optInt("grade");
                        int fromUserId = jb.getInt("fromUserId");
                        bean.setGrade(grade);
                        bean.setContent(content);
                        bean.setCreateDate(createDate);
                        bean.setFromUserId(fromUserId);
                        bean.setOid(oid);
                        bean.setOrderId(orderId);
                        bean.setResource(resouce);
                        bean.setToUserId(toUserId);
                        dataList.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.setData(dataList);
        // An empty page, including a failed code or an early parse error, ends paging and shows
        // the no-more-data text in the footer.
        if(dataList.size() == 0) {
            isScrollBottom = true;
            addFooterView(mContext.getString(R.string.sNoMoreData));
        }
        // Retried on every response until driverInfoView exists, since addScoreView sets the flag
        // only when it can add the view.
        if(!isAddScoreView)
            addScoreView();
    }

    public void addScoreView() {
        if(driverInfoView != null)
        {
            // The flag is set only inside this check, so a call made before the card is inflated
            // leaves it false and a later response adds the view.
            isAddScoreView = true;
            LinearLayout ll_score_container = ( LinearLayout)driverInfoView.findViewById(com.synoria.worldlist.R.id.reviews_score_container);
            View vCommentScore = Tools.getScoreView(mContext, rank1, rank2, rank3, rank4, rank5,false);
            // Listeners are cleared and the background made transparent so the embedded score view
            // is not clickable and blends into the driver card.
            vCommentScore.setOnClickListener(null);
            View vScroeLayout = vCommentScore.findViewById(com.synoria.worldlist.R.id.score_layout);
            vScroeLayout.setOnClickListener(null);
            vScroeLayout.setBackgroundColor(0);
            vScroeLayout.setPadding(0,Tools.dip2px(mContext,5), 0, 0);
            ll_score_container.addView(vCommentScore);
        }
    }

    public void initView(){
        TextView title = (TextView)findViewById(R.id.top_bar_title);
        title.setText(mContext.getString(R.string.sDriver));
        refreshListView = (PullToRefreshListView) findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        // With pull modes disabled, later pages load only through the adapter's scroll-to-last
        // callback.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        adapter = new ECabCommentListAdapter(mContext, beans);
        refreshableView.setAdapter(adapter);
        adapter.setCallback(callback);
        adapter.setListView(refreshableView);
        // Empty vertical container registered as the list header now; addDriverView puts the
        // driver card into it afterwards.
        headerView = new LinearLayout(mContext);
        headerView.setOrientation(LinearLayout.VERTICAL);
        refreshableView.addHeaderView(headerView);
    }

    ScrollToLastCallback callback = new ScrollToLastCallback(){
        @Override
        public void onScrollToLast(Integer readIndex) {
            // Example: after page 1 has loaded, reaching the last row shows the loading footer,
            // raises page to 2 and requests it; further scrolls are ignored until that request
            // finishes.
            if(!isLoadingMore&&!isScrollBottom){
                isLoadingMore  =true;
                addFooterView(mContext.getString(R.string.loading));
                page++;
                loadData(page);
            }
        }
    };

    private void addFooterView(String text) {
        // The footer is attached once and found again by its tag; a null text keeps whatever
        // message it already shows.
        if (refreshableView.findViewWithTag(footerTag) == null) {
            refreshableView.addFooterView(footerView);
        }
        TextView msg = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (text != null) {
            msg.setText(text);
        }
    }

    /**
     * Both refresh callbacks are empty because the list's pull mode is set to DISABLED.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The key must match the one used by the sender; with no intent or extra, the bean
            // stays null and the screen shows no card and no comments.
            mEcabOrderBean = (ECabOrderBean) intent.getSerializableExtra("eCabOrderBean");
        }
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.rl_send_msg) {
            // The phone is checked again here so a tap does nothing when the order or the number
            // is absent.
            if(mEcabOrderBean != null&& !TextUtils.isEmpty(mEcabOrderBean.getDriverPhone()))
                PhoneUtils.sendSMS(mContext,mEcabOrderBean.getDriverPhone());
        } else if (id == com.synoria.worldlist.R.id.rl_call) {
            if(mEcabOrderBean != null&& !TextUtils.isEmpty(mEcabOrderBean.getDriverPhone()))
                PhoneUtils.callPhoneNumber(mContext, mEcabOrderBean.getDriverPhone());
        }
    }
}
