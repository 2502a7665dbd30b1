/*
 * Shows a titled grid of up to four recommended places for one of four category codes (3001, 3002,
 * 3003, 3005), and stays hidden until a search returns something to show. Construction builds the
 * layout once and starts an online hot search. The search callback stores the parsed beans in
 * mLoadList and posts INIT_SHOW_DATA to mHandler, which trims the list into data, fills the grid
 * through HotMapAdapter and makes the view visible. Tapping a cell handles the chosen place
 * according to the app-wide SynoriaApplication.currState, while the "more" row opens MapActivity
 * on the nearby recommend fragment. setType reruns the search for another category.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class HotRecommendView extends LinearLayout {
    private Context mContext;
    private View view,view_head,view_bottom;
    private String title;
    private TextView tvTitle;
    private NoScrollGridView gridview;
    private LayoutInflater mInflater;
    private LinearLayout ll_more;

    private int type;
    private BitmapUtils bitmapUtils;
    /**
     * Full parsed search result, replaced wholesale by the search callback rather than filled in
     * place.
     */
    private List<RecommendPOIBean> mLoadList = new LinkedList<>();
    /**
     * The subset actually shown and clicked; it can be the very same list object as mLoadList when
     * three or fewer results arrive.
     */
    private List<RecommendPOIBean> data = new LinkedList<>();

    private HotMapAdapter hotMapAdapter;
    /**
     * Message code that mHandler reacts to; other message codes are ignored.
     */
    private final int INIT_SHOW_DATA = 2;
    /**
     * Guards initView so the layout is inflated and added only once per instance.
     */
    private boolean isInitView;
    private int poiType;
    private BaseStickyMapNearbyFragment.OnListItemClickCallback onListItemClickCallback;
    /**
     * Unlike the two-argument constructor, this one also stores poiType. Both start the search at
     * once, so tvTitle and gridview must already exist, which is why initView runs before
     * initData.
     */
    public HotRecommendView(Context context, int type, int poiType) {
        super(context);
        this.mContext=context;
        this.type=type;
        this.poiType = poiType;
        bitmapUtils=new BitmapUtils(mContext);
        initView();
        initData();
        setVisibility(View.GONE);
        Log.i("HotRecommendView", type+"");
    }

    public HotRecommendView(Context context, int type) {
        super(context);
        this.mContext=context;
        this.type=type;
        bitmapUtils=new BitmapUtils(mContext);
        initView();
        initData();
        setVisibility(View.GONE);
        Log.i("HotRecommendView", type+"");
    }
    private void initView(){
        if (isInitView)return;
        isInitView = true;
        mInflater=LayoutInflater.from(mContext);
        // Inflated without a parent, then attached to this LinearLayout by addView below.
        view = mInflater.inflate(R.layout.brand_recomment_layout, null);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
        view_head = view.findViewById(R.id.view_head);
        view_bottom = view.findViewById(R.id.view_bottom);
        ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
        addView(view);
        ll_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("showPos", 0);//默认选中第一个tab
                bundle.putBoolean("showBrand", true);
                bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                // The target fragment may scroll only when the global state is 0; any other state
                // passes false.
                if(SynoriaApplication.currState==0){
                    bundle.putBoolean("canScroll",true);
                }else {
                    bundle.putBoolean("canScroll",false);
                }
                bundle.putInt("sortType",6);
                // Types 3001, 3002 and 3003 pass their own string resource as both category and
                // nameResId, while 3005 and any other type send only the common keys.
                if (type == 3002){
                    bundle.putInt("bigHotType", 3002);
                    bundle.putInt("category", com.login.R.string.s3002);
                    bundle.putInt("nameResId",com.login.R.string.s3002);
                }else if (type == 3003){
                    bundle.putInt("bigHotType", 3003);
                    bundle.putInt("category", com.login.R.string.s3003);
                    bundle.putInt("nameResId",com.login.R.string.s3003);
                }else if (type == 3005){
                    // no category is passed for this type
                }else if (type == 3001){
                    bundle.putInt("bigHotType", 3001);
                    bundle.putInt("category", com.login.R.string.s3001);
                    bundle.putInt("nameResId",com.login.R.string.s3001);
                }
                MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
            }
        });
    }

    private void initData(){

        mLoadList.clear();
        setVisibility(GONE);
        // Each supported type maps to a search id and a title; for example, 3002 searches id 11
        // under the top-hotel title. An unsupported type returns early, leaving the old title and
        // grid untouched and the view GONE.
        int poiId=0;
        if (type == 3002){
            poiId= 11;
            title=mContext.getString(com.login.R.string.sTopHotel);
        }else if (type == 3003){
            poiId=12;
            title =mContext.getString(com.login.R.string.sTopTourPrefix)+mContext.getString(com.login.R.string.sRestaurantCategory104);
        }else if (type == 3005){
            poiId= 20;
            title=mContext.getString(com.login.R.string.sFamous);
        }else if (type == 3001){
            poiId=10;
            title =mContext.getString(com.login.R.string.sTopTourPrefix)+mContext.getString(com.login.R.string.sMore514);
        }else {
            return;
        }
        tvTitle.setText(title);

        String textValue="";

        // The stored language setting is an index into Constant.LANGUAGE_LIST, which yields the
        // code sent with the search.
        int nLanguage = Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()];

        // The province comes from the current map center, so results follow where the map is
        // looking when the search starts.
        int iProvinceId = JniMethods.GetProvinceIdByMapCenter();
        textValue = String.valueOf(poiId);
        int iStartIndex = 0;
        int iRequestCount = 50;
        boolean isOnlyId = true;
        // Requests up to 50 results from index 0 with the id-only flag set, though at most four
        // are ever displayed.
        OnlineMapLogic.getInstance().asyncSearchHot(textValue, iProvinceId,
                iStartIndex, iRequestCount, isOnlyId, nLanguage, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object response, boolean isCache) {

                        // Only a response marked as cached and carrying an OnlineObjBean is
                        // parsed; anything else, and any failure, leaves the view hidden.
                        if (isCache){
                            if (response !=null && response instanceof BasePoiSearcBean){
                                BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) response;
                                if (basePoiSearcBean.getObj() != null){
                                    if (basePoiSearcBean.getObj() instanceof OnlineObjBean){
                                        OnlineObjBean mOnlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                                        List poilist = mOnlineObjBean.getPoilist();
                                        List guidelist = mOnlineObjBean.getGuidelist();
                                        List adminlist = mOnlineObjBean.getAdminlist();
                                        // Admin, POI and guide lists are merged into one list of
                                        // beans, which replaces mLoadList before the message is
                                        // posted.
                                        mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(adminlist,poilist, guidelist, false);
                                        // Drawing is handed to mHandler, which runs its messages
                                        // on the looper of the thread that created this view
                                        // rather than on the callback's thread.
                                        mHandler.sendEmptyMessage(INIT_SHOW_DATA);
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Exception e, String msg) {

                    }
                });

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INIT_SHOW_DATA){
                if(mLoadList!=null){
                    // Three or fewer results are used as they are. From four results upward, only
                    // the first four are copied, so 50 results give a four-cell grid and 2 results
                    // give two cells.
                    if( mLoadList.size()<=3){
                        data=mLoadList;
                    }else{
                        data = new LinkedList<>();
                        data.add(mLoadList.get(0));
                        data.add(mLoadList.get(1));
                        data.add(mLoadList.get(2));
                        data.add(mLoadList.get(3));
                    }
                }
                // An empty result keeps the view GONE, but the grid still gets an empty adapter.
                if(data.size()>0) setVisibility(View.VISIBLE);
                hotMapAdapter=new HotMapAdapter(mContext,data);
                gridview.setAdapter(hotMapAdapter);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position indexes the field data here, since the local list of the same
                        // name is declared only two lines below.
                        RecommendPOIBean bean = data.get(position);
                        InfoBarItem item = PoiLogic.getInstance().recommendPOI2InfoBar(bean);
                        // From here on, data means this one-item list, which goes into the bundle
                        // and is passed in the default branch below.
                        List<InfoBarItem> data = new LinkedList<>();
                        data.add(item);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("InfoBarItem", item);
                        bundle.putSerializable("InfoBarList", (Serializable) data);
                        bundle.putInt("mode", 1);
                        bundle.putInt("poiHighLight", 2);
                        bundle.putInt("poitype", type);
                        bundle.putInt("brandId",0);
                        // The action depends on the global state: 0 hands the bundle to the
                        // registered callback if there is one, 1 adds the place as a route point,
                        // 10 broadcasts its coordinates on EventBus, and every other value opens
                        // it through SearchLogic.
                        switch (SynoriaApplication.currState){
                            case 0:
                                if (null != onListItemClickCallback) {
                                    onListItemClickCallback.onItemClickCallback(bundle);
                                }
                                break;
                            case 1:
                                // The route point takes its name and coordinates from the bean,
                                // with a fixed poi id of 0.
                                RouteBean routeBean = new RouteBean();
                                routeBean.setX(bean.m_fPtX);
                                routeBean.setY(bean.m_fPtY);
                                routeBean.setName(bean.getM_sStaticName());
                                routeBean.setPoiId(0L);
                                routeBean.setStaticName(bean.getM_sStaticName());
                                routeBean.setStaticLng(bean.getM_nStaticLng());
                                routeBean.setStaticLat(bean.getM_nStaticLat());
                                RouteLogic.getInstance().add(routeBean);
                                break;
                            case 10:
                                EventBus.getDefault().post(new MPoint(bean.getM_fPtX(), bean.getM_fPtY()));
                                break;
                            default:
                                // Casts mContext to MapActivity, so in this state the view must
                                // have been built with that activity as its context.
                                SearchLogic.getInstance().clickHightItemIntentLogic((MapActivity) mContext, data, item, 2, position, 0, type);
                                break;
                        }
                    }
                });
            }
        }
    };
    /**
     * Keeps a reference to the list it was built with; a new adapter is created for each result
     * set instead of swapping its list.
     */
    private class HotMapAdapter extends BaseAdapter{

        private List<RecommendPOIBean> data;
        private Context context;
        LayoutInflater mInflater;

        HotMapAdapter(Context context, List<RecommendPOIBean> data){
            this.context=context;
            this.data=data;
            mInflater=LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            if(data==null){
                return 0;
            }
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            if(data==null){
                return null;
            }
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView==null) {
                // Recycled rows are reused without a holder, so each call looks up the child views
                // again.
                convertView=LayoutInflater.from(getContext()).inflate(R.layout.item_hotview, parent,false);
            }
            TextView textView =(TextView) convertView.findViewById(R.id.tv_brand);
            ImageView ivHot =(ImageView) convertView.findViewById(R.id.ivHot);
            SimpleDraweeView ivOnlineHotel =(SimpleDraweeView) convertView.findViewById(R.id.online_hotel_img);
            RecommendPOIBean obj = data.get(position);
            textView.setText(obj.m_strTitle);
            // Both image views are set on every call, since a recycled row may still show the
            // other kind of image.
            if (obj.isOnlineInfo){
                ivHot.setVisibility(View.GONE);
                ivOnlineHotel.setVisibility(View.VISIBLE);
                String onlineUrl = Tools.getOnlinePicUrl(obj.m_sOnlineRelativePath, obj.m_lPicId+"", true);
                // An empty URL from Tools.getOnlinePicUrl falls back to the bundled placeholder
                // drawable instead of a network load.
                if (onlineUrl.isEmpty()) {
                    ImageLoader.loadDrawable(ivOnlineHotel, com.login.R.drawable.poiphoto_100);
                } else {
                    ImageLoader.loadImage(ivOnlineHotel,onlineUrl);
                }

            }else {
                ivHot.setVisibility(View.VISIBLE);
                ivOnlineHotel.setVisibility(View.GONE);
                // Offline entries are drawn through the view's shared BitmapUtils instance, with
                // ivHot passed for both image arguments.
                PoiUtils.setPoiListImage(context,bitmapUtils,position,obj,ivHot,ivHot);
            }



            return convertView;
        }

    }
    /**
     * Hides the view and restarts the search for the new type; the grid keeps its old cells until
     * a new result is handled.
     */
    public void setType(int type) {
        this.type = type;
        setVisibility(View.GONE);
        initData();
    }

    /**
     * Used only when a cell is tapped while the global state is 0; without it, such taps do
     * nothing.
     */
    public void setOnListItemClickListener(BaseStickyMapNearbyFragment.OnListItemClickCallback onListItemClickCallback) {
        this.onListItemClickCallback = onListItemClickCallback;
    }
}
