/*
 * Loads a recommendation list for one of four category codes from an online hot search and shows
 * at most four results in a horizontal RecyclerView. initData sets the title and starts the
 * asynchronous search. Its callback converts the result into mLoadList and sends INIT_SHOW_DATA to
 * mHandler. The handler trims that list into data, builds a new HotMapAdapter, and then, after a
 * post, either shows the view and posts a BestEvent with its measured height on EventBus, or hides
 * it and posts a zero-height event. Taps on items and on the more row act according to
 * SynoriaApplication.currState.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.JniMethods;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.fragments.BaseStickyMapNearbyFragment;
import com.synoria.map.fragments.MapNewNearRecommendFragment;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class BigHotRecommendView extends LinearLayout {
    private TextView tvTitle;
    private BitmapUtils bitmapUtils;
    private Context mContext;
    /**
     * mLoadList holds the whole converted search result; data is what the adapter shows, either
     * that same list or a four-item copy.
     */
    private List<RecommendPOIBean> mLoadList = new LinkedList<RecommendPOIBean>();
    private List<RecommendPOIBean> data = new LinkedList<RecommendPOIBean>();
    private RecyclerView recyclerView;
    /**
     * Code 3001, 3002, 3003 or 3005 selects the search id and title in initData and is passed on
     * with item taps; any other value makes initData stop right after clearing mLoadList.
     */
    private int type;
    private int poiType;
    private boolean isInitView;//boolean added to control initView
    private LayoutInflater mInflater;
    private HotMapAdapter hotMapAdapter;
    private String title;
    private View view;
    private View view_head;
    private View view_bottom;
    /**
     * Consulted only when an item is tapped while currState is 0.
     */
    private BaseStickyMapNearbyFragment.OnListItemClickCallback onListItemClickCallback;
    /**
     * The only message code mHandler acts on; other messages are ignored.
     */
    private final int INIT_SHOW_DATA = 2;
    private View.OnSystemUiVisibilityChangeListener listener;
    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * builds the view; the search callback reaches the list and views only through this handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == INIT_SHOW_DATA) {
                Debuglog.i("HotRecommendView", "INIT_SHOW_DATA");
                // If mLoadList is null, data keeps whatever it held before.
                if (mLoadList != null) {
                    // Three or fewer results are shown as they are, and data becomes the same list
                    // object as mLoadList. With more, data becomes a new list of the first four, so
                    // ten results show four.
                    if (mLoadList.size() <= 3) {
                        data = mLoadList;
                    } else {
                        data = new LinkedList<RecommendPOIBean>();
                        data.add(mLoadList.get(0));
                        data.add(mLoadList.get(1));
                        data.add(mLoadList.get(2));
                        data.add(mLoadList.get(3));
                    }
                }

                // A new adapter and layout manager are set for each message, so a later search
                // replaces the shown list instead of updating it.
                hotMapAdapter = new HotMapAdapter(mContext, data);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(hotMapAdapter);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // data is read when the posted task runs, which is the list set just above
                        // unless a later message has replaced it.
                        if (data.size() > 0) {
                            setVisibility(VISIBLE);
                            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Removed first so that each result posts exactly one
                                    // BestEvent rather than one per later layout pass; the
                                    // measured height read here already includes the new items.
                                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    EventBus.getDefault().post(new BestEvent(true, getMeasuredHeight()));
                                    Debuglog.i("HotRecommendView", "data.size()>0=" + getMeasuredHeight());
                                }
                            });
                        } else {
                            // With no items, the view is hidden and the event reports a height of
                            // 0.
                            setVisibility(GONE);
                            EventBus.getDefault().post(new BestEvent(false, 0));
                        }

                    }
                });
            }
        }
    };

    /**
     * For views built from XML, which do not search on creation. It stores the codes, creates the
     * BitmapUtils used for non-online item images, and starts the search.
     */
    public void setData(int type,int poiType){
        this.type = type;
        this.poiType = poiType;
        bitmapUtils= new BitmapUtils(mContext);
        initData();
    }

    /**
     * Only inflates; no search starts until setData or setType is called.
     */
    public BigHotRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Searches at once for the given code; poiType keeps its default of 0.
     */
    public BigHotRecommendView(Context context,int type) {
        super(context);
        mContext = context;
        this.type = type;
        bitmapUtils= new BitmapUtils(mContext);
        initView();
        initData();
        Log.i("HotRecommendView", ""+type);
    }

    public BigHotRecommendView(Context context,int type,int poiType) {
        super(context);
        mContext = context;
        this.type = type;
        this.poiType=poiType;
        bitmapUtils= new BitmapUtils(mContext);
        initView();
        initData();
        Log.i("HotRecommendView", ""+type);
    }
    private View rl_more;

    /**
     * The view is hidden until a result arrives. The flag means a repeated call only hides it
     * again and never inflates a second copy.
     */
    private void initView() {
        setVisibility(GONE);
        if(isInitView){
            return;
        }
        isInitView = true;
        mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.big_recomment_layout, null);
        tvTitle = (TextView) view.findViewById(com.login.R.id.title_tv);
        recyclerView = (RecyclerView)view.findViewById(R.id.best_recyclerView);
        view_head = view.findViewById(R.id.view_head);
        view_bottom = view.findViewById(R.id.view_bottom);
        rl_more = view.findViewById(R.id.rl_more);
        addView(view);
        // Opens the map screen with the recommend fragment. Scrolling is allowed only when
        // currState is 0. For codes 3001 to 3003, the code goes into bigHotType and its string
        // resource into category and nameResId; for example, type 3002 puts 3002 and s3002. For
        // 3005 or any other code, those three keys are left out.
        rl_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putInt("showPos", 0);
                data.putBoolean("showBrand", true);
                data.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                if (SynoriaApplication.currState == 0) {
                    data.putBoolean("canScroll", true);
                } else {
                    data.putBoolean("canScroll", false);
                }
                data.putBoolean("showNear", false);
                data.putInt("sortType", 0);
                if (type == 3002) {
                    data.putInt("bigHotType", 3002);
                    data.putInt("category", com.login.R.string.s3002);
                    data.putInt("nameResId", com.login.R.string.s3002);
                } else if (type == 3003) {
                    data.putInt("bigHotType", 3003);
                    data.putInt("category", com.login.R.string.s3003);
                    data.putInt("nameResId", com.login.R.string.s3003);
                } else if (type == 3001) {
                    data.putInt("bigHotType", 3001);
                    data.putInt("category", com.login.R.string.s3001);
                    data.putInt("nameResId", com.login.R.string.s3001);
                }
                MapActivity.startMapActivityWithNearSearchFragment(mContext, data);
            }
        });

    }

    /**
     * Registers the listener for system UI visibility changes on this view.
     */
    public void setVisableListener(View.OnSystemUiVisibilityChangeListener listener){
        this.listener = listener;
        setOnSystemUiVisibilityChangeListener(this.listener);
    }

    /**
     * Each call starts from an empty mLoadList. For example, type 3003 sends search id "12" and
     * uses the sBestRestaurant title. Unknown codes return before the title or the search is
     * touched.
     */
    private void initData(){
        mLoadList = new LinkedList<RecommendPOIBean>();
        int pid;
        if (type == 3002){
            pid= 11;
            title=mContext.getString(com.login.R.string.sBestHotel);
        }
        else if (type == 3003){
            pid= 12;
            title=mContext.getString(com.login.R.string.sBestRestaurant);
        }
        else if (type == 3005){
            pid=20;
            title=mContext.getString(com.login.R.string.sBestShoppings);
        }else if(type == 3001){
            pid=10;
            title=mContext.getString(com.login.R.string.sBestAttraction);
        }else{
            return;
        }
        Log.i("HotRecommendView", ""+title);
        tvTitle.setText(title);

        // The language setting's index selects the code from Constant.LANGUAGE_LIST; the province
        // id comes from the current map center through JniMethods.
        int language = Constant.LANGUAGE_LIST[SettingUtil.getInstance()
                .getLanguage()];
        int provinceId = JniMethods.GetProvinceIdByMapCenter();
        OnlineMapLogic.getInstance().asyncSearchHot(pid+"", provinceId, 0,
                50, true, language,
                new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object obj, boolean isOnline) {
                        // Anything other than an online BasePoiSearcBean carrying an OnlineObjBean
                        // is ignored, so the view stays as it was, which is hidden right after
                        // construction.
                        if (isOnline && obj instanceof BasePoiSearcBean) {
                            BasePoiSearcBean mBasePoiSearcBean = (BasePoiSearcBean) obj;
                            if (mBasePoiSearcBean.getObj() != null
                                    && mBasePoiSearcBean.getObj() instanceof OnlineObjBean) {
                                OnlineObjBean result = (OnlineObjBean) mBasePoiSearcBean
                                        .getObj();
                                List poilist = result.getPoilist();
                                List guidelist = result.getGuidelist();
                                // Admin, POI and guide lists are merged into recommendation beans.
                                // mLoadList is replaced before the message is sent, so the handler
                                // reads the new result.
                                mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(
                                        result.getAdminlist(), poilist, guidelist, false);
                                mHandler.sendEmptyMessage(INIT_SHOW_DATA);
                                Debuglog.i("HotRecommendView", "onSuccess");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception ex, String msg) {
                    }
                });
    }
    /**
     * Changing the code reruns the whole search with the new title.
     */
    public void setType(int type) {
        this.type=type;
        initData();
    }

    public void setOnListItemClickListener(BaseStickyMapNearbyFragment.OnListItemClickCallback onListItemClickCallback){
        this.onListItemClickCallback=onListItemClickCallback;
    }

    /**
     * Posted on the default EventBus after each handled result: isVisiable tells whether the view
     * is shown, and height is its measured height in pixels, 0 when hidden.
     */
    public class BestEvent {
        public boolean isVisiable;
        public int height;
        public BestEvent(boolean visiable,int measuredHeight) {
            this.isVisiable = visiable;
            this.height = measuredHeight;
        }
    }

    /**
     * Shows the list it was given by reference; getItemCount treats a null list as empty.
     */
    private class HotMapAdapter extends RecyclerView.Adapter {

        List<RecommendPOIBean> data;

        public HotMapAdapter(Context context, List<RecommendPOIBean> data) {
            this.data = data;

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent but not attached, because the RecyclerView attaches item
            // views itself.
            View view = mInflater.inflate(R.layout.item_big_hotview, parent, false);
            return new HolderView(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((HolderView) holder).fillView(position);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        class HolderView extends RecyclerView.ViewHolder implements Serializable {
            View itemView;

            TextView tv_brand;
            ImageView ivHot;
            ImageView onLineImg;

            public HolderView(View itemView) {
                super(itemView);
                this.itemView = itemView;

                tv_brand = (TextView) itemView.findViewById(R.id.tv_brand);
                ivHot = (ImageView) itemView.findViewById(R.id.ivHot);
                onLineImg = (ImageView) itemView.findViewById(R.id.online_hotel_img);
            }

            public void fillView(final int position) {
                final RecommendPOIBean recommendPOI = data.get(position);
                tv_brand.setText(recommendPOI.m_strTitle);
                // Online entries load a picture with Glide from a URL built from the relative path
                // and picture id, with loading and failure drawables. Other entries get their
                // image from PoiUtils using bitmapUtils. Each branch hides the other image view
                // because holders are reused.
                if (recommendPOI.isOnlineInfo) {
                    ivHot.setVisibility(GONE);
                    onLineImg.setVisibility(VISIBLE);
                    String url = Tools.getOnlinePicUrl(recommendPOI.m_sOnlineRelativePath, recommendPOI.m_lPicId + "", true);
                    Glide.with(mContext).load(url).apply(new RequestOptions()
                            .error(com.login.R.drawable.poiphoto_loading_fail)
                            .placeholder(com.login.R.drawable.poiphoto_loading_s))
                            .into(onLineImg);
                } else {
                    ivHot.setVisibility(VISIBLE);
                    onLineImg.setVisibility(GONE);
                    PoiUtils.setPoiListImage(mContext, bitmapUtils, position, recommendPOI, ivHot, ivHot);
                }
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Must stay above the Bundle below: from that declaration on, the name
                        // data refers to the Bundle and no longer to the adapter's list.
                        RecommendPOIBean bean = data.get(position);
                        InfoBarItem selectPOI = PoiLogic.getInstance().recommendPOI2InfoBar(bean);
                        List<InfoBarItem> InfoBarList = new LinkedList<>();
                        InfoBarList.add(selectPOI);

                        final Bundle data = new Bundle();
                        data.putSerializable("InfoBarItem", selectPOI);
                        data.putSerializable("InfoBarList", (Serializable) InfoBarList);
                        data.putInt("mode", 1);
                        data.putInt("poiHighLight", 2);
                        data.putInt("poitype", type);
                        data.putInt("brandId", 0);
                        // 0 hands the Bundle to the callback, 1 adds the place to the route, 10
                        // posts its MPoint on EventBus, and any other state opens the search item
                        // flow, which casts mContext to MapActivity. The default label is placed
                        // before case 10, but case 10 still matches its own value.
                        switch (SynoriaApplication.currState) {
                            case 0:
                                if (onListItemClickCallback!=null){
                                    onListItemClickCallback.onItemClickCallback(data);
                                }
                                break;
                            case 1:
                                // Built from the tapped bean's coordinates and its static name and
                                // location, with poi id 0.
                                RouteBean pRouteBean = new RouteBean();
                                pRouteBean.setX(bean.m_fPtX);
                                pRouteBean.setY(bean.m_fPtY);
                                pRouteBean.setName(bean.getM_sStaticName());
                                pRouteBean.setPoiId(0);
                                pRouteBean.setStaticName(bean.getM_sStaticName());
                                pRouteBean.setStaticLng(bean.getM_nStaticLng());
                                pRouteBean.setStaticLat(bean.getM_nStaticLat());
                                RouteLogic.getInstance().add(pRouteBean);
                                break;
                            default:
                                SearchLogic.getInstance().clickHightItemIntentLogic((MapActivity) mContext,
                                        InfoBarList, selectPOI,
                                        2,
                                        position, 0, type);

                                break;
                            case 10:
                                EventBus.getDefault().post(new MPoint(bean.m_fPtX, bean.m_fPtY));
                                break;
                        }
                    }
                });
            }
        }
    }
}
