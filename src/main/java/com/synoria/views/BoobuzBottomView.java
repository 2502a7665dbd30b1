/*
 * A LinearLayout that wraps a RecyclerView listing the detail sections for one map item. The
 * constructor adds placeholder rows to the DetailInfoItemAdapter's list in a fixed order: view
 * type 24, 21, then 22 (only when the item's user id is non-zero), then 5. The list sits inside an
 * LRecyclerViewAdapter, which can carry a single header view. When nearby items are requested, a
 * PlacePatnerView loads them and its callback appends rows of view types 1 and 2 at the end.
 * Callers push data in later through the set methods, and recyclerView() tears the list down.
 */
package com.synoria.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.common.jnibean.RecommendPOIBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.utils.Constant;
import com.synoria.utils.PoiUtils;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.worldlist.R;

import java.util.List;

public class BoobuzBottomView  extends LinearLayout{

    private Context m_Context;
    private LayoutInflater mInflater;
    private RecyclerView recyclerView;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private DetailInfoItemAdapter dataAdapter;
    private PlacePatnerView placePartnerView;
    private POIDetailInfoBean poiDetailInfoBean;
    private InfoBarItem infoItem;
    /**
     * infoItem and mInfoItem both hold the bean passed to the main constructor.
     */
    private InfoBarItem mInfoItem;
    private ReviewsView.ReviewsViewCallback reviewsViewCallback;

    /**
     * The order of the fill calls sets the order of the rows. The nearby rows always arrive last,
     * since they are appended from a callback.
     */
    public BoobuzBottomView(Context context, InfoBarItem bean, boolean showNearby, ReviewsView.ReviewsViewCallback callback){
        super(context);
        this.m_Context = context;
        this.mInfoItem=bean;
        this.infoItem = bean;
        this.reviewsViewCallback = callback;
        this.mInflater = LayoutInflater.from(m_Context);
        initView();
        fillProfile();
        fillReservation();
        fillInformation();
        fillReview();
        if (showNearby)
            fillPartnerNearby();
    }


    public void addHeaderView(View headerView){
        if (recyclerViewAdapter != null){
            recyclerViewAdapter.addHeaderView(headerView);
        }
    }
    public View getHeaderView(){
        if (recyclerViewAdapter != null){
            return recyclerViewAdapter.getHeaderView();
        }
        return null;
    }

    public void removeHeaderView(){
        if (recyclerViewAdapter != null){
            recyclerViewAdapter.removeHeaderView();
        }
    }
    public void setPoiDetailInfoBean(POIDetailInfoBean poiDetailInfoBean){
        this.poiDetailInfoBean = poiDetailInfoBean;
        if (dataAdapter != null){
            dataAdapter.setPoiDetailInfoBean(poiDetailInfoBean);
        }
    }
    /**
     * The XML constructors skip initView, so both adapters stay null and every public method below
     * does nothing.
     */
    public BoobuzBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoobuzBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    private void initView(){

        View contentView = mInflater.inflate(R.layout.boobuz_bottom_recyclerview,null,false);
        recyclerView = (RecyclerView) contentView.findViewById(com.login.R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(m_Context);
        recyclerView.setLayoutManager(layoutManager);
        dataAdapter = new DetailInfoItemAdapter(m_Context, mInfoItem);
        dataAdapter.setReviewsViewCallback(this.reviewsViewCallback);
        recyclerViewAdapter = new LRecyclerViewAdapter(dataAdapter,m_Context);
        recyclerView.setAdapter(recyclerViewAdapter);
        addView(contentView);

    }

    /**
     * Passes through to the adapter. It does nothing after recyclerView() has cleared the adapter.
     */
    public void setProfileDetailBean(POIDetailInfoBean poiDetailInfoBean, BoobuzInfoBean boobuzInfoBean){
        if (dataAdapter != null) {
            dataAdapter.setProfileDetailBean(poiDetailInfoBean, boobuzInfoBean);
        }
    }

    public void scroll2Top(){
        if (recyclerView != null){
            recyclerView.scrollToPosition(0);
        }

    }
    private void fillProfile() {

        RecommendPOIBean recommendPOIBean1 = new RecommendPOIBean();
        // A placeholder row with no data of its own. The adapter picks how to draw it from
        // viewType.
        recommendPOIBean1.viewType = 24;
        dataAdapter.getDataList().add(recommendPOIBean1);
        recyclerViewAdapter.notifyDataSetChanged();
    }
    private void fillInformation(){
        // The row of view type 22 is added only when the item has a non-zero user id.
        if (mInfoItem.m_lBoobuzUserId != 0){
            RecommendPOIBean recommendPOIBean1 = new RecommendPOIBean();
            recommendPOIBean1.viewType = 22;
            dataAdapter.getDataList().add(recommendPOIBean1);
            recyclerViewAdapter.notifyDataSetChanged();
        }

    }
    private void fillReservation() {

        RecommendPOIBean recommendPOIBean1 = new RecommendPOIBean();
        recommendPOIBean1.viewType = 21;
        dataAdapter.getDataList().add(recommendPOIBean1);
        recyclerViewAdapter.notifyDataSetChanged();
    }

    private void fillReview(){

        RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
        // Seeds the adapter with a minimal detail bean holding only the user id and rank. A later
        // setPoiDetailInfoBean call replaces it.
        POIDetailInfoBean poiDetailInfoBean = new POIDetailInfoBean();
        poiDetailInfoBean.m_lBoobuzUserId = mInfoItem.m_lBoobuzUserId;
        poiDetailInfoBean.m_fRank = mInfoItem.m_fRank;

        dataAdapter.setPoiDetailInfoBean(poiDetailInfoBean);
        recommendPOIBean.viewType = 5;
        dataAdapter.getDataList().add(recommendPOIBean);
        recyclerViewAdapter.notifyDataSetChanged();
    }

    private void fillPartnerNearby() {
        // Nearby loading is skipped for original POI types 901 and 902 and for recommended POI
        // types.
        if (902 != infoItem.m_OrigPoitype && 901 != infoItem.m_OrigPoitype
                && !Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)) {
            //拿到当前poi的数据
            placePartnerView = new PlacePatnerView(m_Context, infoItem, new LoadDataCallBack() {
                @Override
                public void loadDataSuccess(List<RecommendPOIBean[]> list) {
                    // Uses the result only when exactly two arrays arrive. The first becomes rows
                    // of view type 1 and the second rows of view type 2, appended in that order.
                    if (list != null && list.size() == 2) {
                        List<RecommendPOIBean> sameCategoryList = PoiUtils.recommendPOIArrsToListByViewType(list.get(0),1);
                        sameCategoryList.addAll(PoiUtils.recommendPOIArrsToListByViewType(list.get(1),2));
                        // The adapter may already be null here if recyclerView() ran before the
                        // load finished.
                        if (dataAdapter != null && dataAdapter.getDataList() != null){
                            dataAdapter.getDataList().addAll(sameCategoryList);
                            recyclerViewAdapter.notifyDataSetChanged();

                        }
                    }
                }
            });
        }
    }

    public void setOnlineBaseData(PoiGenInfoBean genInfoBean){
        if (dataAdapter != null){
            dataAdapter.setOnLinePoiInformation(genInfoBean);
        }
    }
    public void setOnlinePhotoData(ProfileBean genInfoBean){
        if (dataAdapter != null){
            dataAdapter.setOnlinePhotoData(genInfoBean);
        }
    }

    /**
     * Teardown: stops the nearby loader and destroys the adapter's views. Afterwards the set
     * methods and the nearby callback no longer touch the list.
     */
    public void recyclerView(){
        if (placePartnerView != null){
            placePartnerView.removeLoadRunnable();
            placePartnerView = null;
        }
        if (dataAdapter != null){
            dataAdapter.destroyAdapterView();
            dataAdapter = null;
        }
    }

}
