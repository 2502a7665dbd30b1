package com.synoria.views;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;
import java.util.LinkedList;
import java.util.List;

/**
 * Travel book item view. Fills the recommendation list and the nearby-partner data,
 * and binds the header, address, type and user information views of a travel book item.
 */
public class TravelBookInfoItemView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private POIDetailInfoBean poiDetailInfoBean;

    private InfoBarItem infoItem;
    private LatLngPoint latLngPoint;

    private View view;
    private TextView addressTextView;

    private CustomUrlTextView userDescTv;
    private TextView userNameTv;
    private TextView userTimeTv;
    private CircleImageView userAvatarImg;

    private TextView telValueTv;
    private View rlTel;

    private TourPoiView tourPoiView ;
    private PlacePatnerView placePartnerView ;
    Handler mHanler;

    private View topView;
    private DetailInfoItemAdapter dataAdapter;
    private LRecyclerViewAdapter recyclerViewAdapter;


    /**
     * Runs fillPartnerNearby on mHanler's thread 200 ms after the recommend rows are added, so the
     * partner rows always come after them.
     */
    private Runnable loadBootomDataRunnable = new Runnable() {
        @Override
        public void run() {
            fillPartnerNearby() ;
        }
    };


    /**
     * Appends placeholder rows that the adapter renders by viewType. Type 902 gets row 19 and
     * never row 21. Row 21 needs either the online-load flag, or a POI that is not photo-text and
     * has a nonzero id.
     */
    private void fillRecommendPOIData(){
        if(902 == infoItem.m_OrigPoitype ){
            RecommendPOIBean infoObj = new RecommendPOIBean();
            infoObj.viewType = 19;
            dataAdapter.getDataList().add(infoObj) ;
        }

        if (infoItem.isLoadOnLineInfo && infoItem.m_OrigPoitype != 902) {
            RecommendPOIBean infoObj = new RecommendPOIBean();
            infoObj.viewType = 21;
            dataAdapter.getDataList().add(infoObj) ;// recycler view add item
        } else if (!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && 0 != infoItem.m_nPoiId && infoItem.m_OrigPoitype != 902) {
            RecommendPOIBean infoObj = new RecommendPOIBean();
            infoObj.viewType = 21;
            dataAdapter.getDataList().add(infoObj) ;// recycler view add item
        }

        recyclerViewAdapter.notifyDataSetChanged() ;

        //load partner info
        mHanler.postDelayed(loadBootomDataRunnable,200);
    }

    /**
     * Returns true on every path, so the result carries no information. Does nothing if the
     * adapter or its list is null.
     */
    private boolean fillPartnerNearby(){
        if(dataAdapter==null || dataAdapter.getDataList()==null){
            return true;
        }
        // The online branch keys row 5 on a nonzero POI id and does not call notifyDataSetChanged
        // itself.
        if(poiDetailInfoBean.isOnLineInfo){
            if(902 != infoItem.m_OrigPoitype ){
                RecommendPOIBean infoObj = new RecommendPOIBean();
                infoObj.viewType = 22;
                dataAdapter.getDataList().add(infoObj) ;
            }
            if(0 != infoItem.m_lTripId ){
                RecommendPOIBean infoObj = new RecommendPOIBean();
                infoObj.viewType = 20;
                dataAdapter.getDataList().add(infoObj) ;// recycler view add item
            }
            if(0 != infoItem.m_nPoiId ){
                RecommendPOIBean infoObj = new RecommendPOIBean();
                infoObj.viewType = 5;
                dataAdapter.getDataList().add(infoObj) ;// recycler view add item
            }
            //load online nearby
            fillOnlinePlaceNearby() ;
            return true ;
        }

        if(!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && 902 != infoItem.m_OrigPoitype ) {
            RecommendPOIBean infoObj = new RecommendPOIBean();
            infoObj.viewType = 22;
            dataAdapter.getDataList().add(infoObj);
            // recycler view add item
        }
        if(0 != infoItem.m_lTripId ){
            RecommendPOIBean infoObj = new RecommendPOIBean();
            infoObj.viewType = 20;
            dataAdapter.getDataList().add(infoObj) ;// recycler view add item
        }
        // Unlike the online branch, row 5 here depends only on online info not being loaded.
        if (!infoItem.isLoadOnLineInfo) {
            RecommendPOIBean infoObj = new RecommendPOIBean();
            infoObj.viewType = 5;
            dataAdapter.getDataList().add(infoObj) ;// recycler view add item
        }
        recyclerViewAdapter.notifyDataSetChanged() ;// fresh
        //tour poi view or place partner view
        try {
            // This condition and the one guarding PlacePatnerView are exact complements, so
            // exactly one of the two views is created. Any exception thrown while creating them is
            // swallowed and the rows added above stay.
            if (Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType) ||
                    902 == infoItem.m_OrigPoitype || 901 == infoItem.m_OrigPoitype) {
                tourPoiView = new TourPoiView(mContext,infoItem,new LoadDataCallBack() {
                    @Override
                    public void loadDataSuccess(List<RecommendPOIBean[]> list) {
                        // Expects exactly six arrays in this fixed order; any other size is
                        // ignored. Rows are appended as recommended (15), affiliate (14), user
                        // (9), restaurant (8), hotel (7), attraction (6).
                        if(list!=null && list.size()==6){
                            RecommendPOIBean[] recommendedList = list.get(0);
                            RecommendPOIBean[] affilitateList = list.get(1);
                            RecommendPOIBean[] userList = list.get(2);
                            RecommendPOIBean[] restaurantList = list.get(3);
                            RecommendPOIBean[] hotelList = list.get(4);
                            RecommendPOIBean[] attractionlist = list.get(5);

                            List<RecommendPOIBean> affilitate = PoiUtils.recommendPOIArrsToListByViewType(affilitateList, 14);
                            List<RecommendPOIBean> tList = PoiUtils.recommendPOIArrsToListByViewType(recommendedList, 15);
                            List<RecommendPOIBean> userNearbyList = PoiUtils.recommendPOIArrsToListByViewType(userList, 9);
                            List<RecommendPOIBean> restaurantLists = PoiUtils.recommendPOIArrsToListByViewType(restaurantList, 8);
                            List<RecommendPOIBean> hotelListL = PoiUtils.recommendPOIArrsToListByViewType(hotelList, 7);
                            List<RecommendPOIBean> attractionLists = PoiUtils.recommendPOIArrsToListByViewType(attractionlist, 6);

                            if(restaurantLists!=null){
                                userNearbyList.addAll(restaurantLists) ;
                            }
                            if(hotelListL!=null){
                                userNearbyList.addAll(hotelListL) ;
                            }
                            if(attractionLists!=null){
                                userNearbyList.addAll(attractionLists) ;
                            }

                            if(affilitate!=null){
                                tList.addAll(affilitate) ;
                            }
                            if(userNearbyList!=null){
                                tList.addAll(userNearbyList) ;
                            }
                            if(dataAdapter!=null){
                                dataAdapter.getDataList().addAll(tList);
                                recyclerViewAdapter.notifyDataSetChanged() ;
                            }

                        }
                    }
                });
            }

            //place partner view
            if (902 != infoItem.m_OrigPoitype && 901 != infoItem.m_OrigPoitype &&
                    !Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)) {
                placePartnerView = new PlacePatnerView(mContext, infoItem, new LoadDataCallBack() {
                    @Override
                    public void loadDataSuccess(List<RecommendPOIBean[]> list) {
                        // Expects exactly two arrays: recommended rows (type 1) are appended
                        // before affiliate rows (type 2).
                        if(list!=null && list.size()==2){
                            RecommendPOIBean[] recommendedList = list.get(0);
                            RecommendPOIBean[] affilitateList = list.get(1);
                            List<RecommendPOIBean> affilitate = PoiUtils.recommendPOIArrsToListByViewType(affilitateList, 2);
                            List<RecommendPOIBean> tList = PoiUtils.recommendPOIArrsToListByViewType(recommendedList, 1);
                            if(affilitate!=null){
                                tList.addAll(affilitate) ;
                            }
                            if(dataAdapter!=null && dataAdapter.getDataList()!=null){
                                dataAdapter.getDataList().addAll(tList);
                                recyclerViewAdapter.notifyDataSetChanged() ;
                            }

                        }
                    }
                });
            }

        }catch (Exception m){//nearpoi load error.
        }
        return true  ;
    }

    /**
     * Shared by both online searches. Each successful response clears and refills it, so it holds
     * whichever response finished last. The sponsor search always starts after the recommend
     * search, so the sponsor result usually replaces the recommend one.
     */
    private List<RecommendPOIBean> partnerList = new LinkedList<RecommendPOIBean>();
    public void fillOnlinePlaceNearby(){
        int language = Tools.getRequestLanguage();
        // Needs latLngPoint to be set before this call. Results are used only when online and the
        // payload is an OnlineObjBean; anything else is ignored.
        OnlineMapLogic.getInstance().asyncSearchByRecommAround("",latLngPoint.dlat,latLngPoint.dlng,100000.0,0,5,language,new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj,boolean isOnline) {
                // Starts the sponsor search before this response is inspected. It therefore runs
                // whether this result is usable, offline or failed.
                fillOnLinePartnerNeaby() ;
                if(isOnline && null!=obj && obj instanceof BasePoiSearcBean ){
                    BasePoiSearcBean galleryInfo  =  (BasePoiSearcBean)obj ;
                    if(galleryInfo.getObj()!=null && galleryInfo.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean onlineObjBean = (OnlineObjBean) galleryInfo.getObj();
                        List poiBeans = onlineObjBean.getPoilist();
                        List guideBeans = onlineObjBean.getGuidelist();
                        List<RecommendPOIBean> recommendPOIBeans = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),poiBeans,guideBeans,true) ;
                        PoiLogic.getInstance().setRecommendPOiViewType(recommendPOIBeans,1) ;
                        partnerList.clear();
                        partnerList.addAll(recommendPOIBeans);
                        RecommendPOIBean infoObj = new RecommendPOIBean();
                        infoObj.viewType = 3;
                        // The header row (type 3) goes to index 0 so it precedes the type 1
                        // entries.
                        partnerList.add(0,infoObj) ;// recycler view add item
                        mHanler.post(loadOnlineNearbyRun);
                    }
                }
            }
            @Override
            public void onFailure(Exception e,String url) {
                fillOnLinePartnerNeaby() ;
            }
        });
    }

    public void fillOnLinePartnerNeaby(){
        int language = Tools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchAroundSponsor("",latLngPoint.dlat,latLngPoint.dlng,100000.0,0,5,language,new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj,boolean isOnline) {
                if(isOnline && null!=obj && obj instanceof BasePoiSearcBean ){
                    BasePoiSearcBean galleryInfo  =  (BasePoiSearcBean)obj ;
                    if(galleryInfo.getObj()!=null && galleryInfo.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean onlineObjBean = (OnlineObjBean) galleryInfo.getObj();
                        List poiBeans = onlineObjBean.getPoilist();
                        List guideBeans = onlineObjBean.getGuidelist();
                        List<RecommendPOIBean> recommendPOIBeans = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),poiBeans,guideBeans,true) ;
                        PoiLogic.getInstance().setRecommendPOiViewType(recommendPOIBeans,2) ;// add partner type
                        partnerList.clear();
                        partnerList.addAll(recommendPOIBeans);
                        RecommendPOIBean infoObj = new RecommendPOIBean();
                        infoObj.viewType = 4;
                        // The sponsor header (type 4) goes to index 0 ahead of the type 2 entries.
                        partnerList.add(0,infoObj) ;// recycler view add item
                        mHanler.post(loadOnlineNearbyRun);
                    }
                }
            }

            @Override
            public void onFailure(Exception e,String url) {

            }
        });
    }

    /**
     * Returns early when the detail bean is null. For type 902 the address and description views
     * are hidden instead of filled.
     */
    private void fillPhotoInfoView(boolean isPhotoText) {
        if (null == poiDetailInfoBean) return;
        if(902 != infoItem.m_OrigPoitype &&
                !Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype,infoItem.m_nPoiId,infoItem.m_lOnlinePoiId)) {
            if(null!=topView) {
                // The read counter is shown for POIs that are neither 902 nor online photo-text;
                // topView may be null.
                topView.findViewById(com.synoria.worldlist.R.id.show_read_layout).setVisibility(View.VISIBLE);
                ((TextView)topView.findViewById(com.synoria.worldlist.R.id.read_value)).setText(""+poiDetailInfoBean.m_nReadNum);
            }
        }
        if(902 != infoItem.m_OrigPoitype) {
            if (!TextUtils.isEmpty(infoItem.m_sContent)) {
                userDescTv.setText(infoItem.m_sContent);
            }

            // Runs after the m_sContent text, so a non-empty description overwrites it.
            if (!TextUtils.isEmpty(poiDetailInfoBean.m_strDescription)) {
                userDescTv.setText(poiDetailInfoBean.m_strDescription);
                userDescTv.setTextLongClick(poiDetailInfoBean.m_strDescription);
            }

            if (!TextUtils.isEmpty(poiDetailInfoBean.m_strAddress)) {
                this.addressTextView.setText(" " + poiDetailInfoBean.m_strAddress);
            }
        }else{
            View userAddress =view.findViewById(com.synoria.worldlist.R.id.user_address_view) ;
            if(userAddress!=null){
                userAddress.setVisibility(View.GONE);
            }
            View userDescTv =view.findViewById(com.synoria.worldlist.R.id.user_desc) ;
            if(userDescTv!=null){
                userDescTv.setVisibility(View.GONE);
            }
        }
        userNameTv.setText(poiDetailInfoBean.m_strUser);
        // A time of zero or less leaves the field empty.
        userTimeTv.setText(poiDetailInfoBean.m_lDateTime > 0 ? Tools.getChatShowTimeStr(mContext,poiDetailInfoBean.m_lDateTime) : "");

        if(isPhotoText){
            long userId = poiDetailInfoBean.m_nUserId;
            Tools.fillUserInfo(mContext,userId,this.userNameTv,this.userAvatarImg,null);
        }else{
            // Writes the booboz user id into the detail bean; the avatar click handler reads that
            // field later.
            if(0 != infoItem.m_lBoobuzUserId){
                poiDetailInfoBean.m_nUserId = infoItem.m_lBoobuzUserId;
                Tools.fillUserInfo(mContext,poiDetailInfoBean.m_nUserId,this.userNameTv,this.userAvatarImg,null);
            }else{
                int defaultId = R.drawable.poiphoto_loading_s;
                // Density is truncated to int, e.g. 2.75 becomes 2.
                Tools.getPoiZipPicByPathInTask(userAvatarImg, Tools.getTourUserPicName(poiDetailInfoBean.m_nUserPhotoPicId), poiDetailInfoBean.m_sUserPhotoZipFullPath, (int)mContext.getResources().getDisplayMetrics().density, defaultId);
            }
        }
        userAvatarImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read at click time, so changes made to the bean after binding are
                // seen. The contact page opens only for an online POI with a positive id;
                // otherwise a toast is shown.
                long userId = poiDetailInfoBean.m_nUserId;
                //only online POIs with a user open the contact page
                if(poiDetailInfoBean.m_bOnlinePOI){
                    if(userId>0){
                        ContactLogic.getInstance().jump2contactInfoPage(mContext,userId, null, null, 0);
                    }else{
                        Tools.showToast(R.string.sNoPersoanlPage);
                    }
                }else{
                    Tools.showToast(R.string.sNoPersoanlPage);
                }
            }
        });
    }

    private ImageView hotelStarImage;
    private TextView typeValueTv;
    private TextView addrValueTv;
    /**
     * Does nothing when the detail bean is null. The read row appears only for a count above zero.
     */
    private void fillGeneraTopInfo(){
        if(null!=poiDetailInfoBean ){
            if(poiDetailInfoBean.m_nReadNum>0) {
                View showReadLay = topView.findViewById(com.synoria.worldlist.R.id.rl_read) ;
                if(showReadLay!=null){
                    showReadLay.setVisibility(View.VISIBLE);
                }
                TextView showReadValue =  (TextView) topView.findViewById(com.synoria.worldlist.R.id.read_value) ;
                if(showReadValue!=null){
                    showReadValue.setText(""+poiDetailInfoBean.m_nReadNum);
                }
            }

            //tel
            if(TextUtils.isEmpty(poiDetailInfoBean.m_telephone)){
                rlTel.setVisibility(View.GONE);
            }else{
                // With a number present but m_bShowTelOnTop false, the row's visibility is left as
                // it was.
                if(poiDetailInfoBean.m_bShowTelOnTop) {
                    rlTel.setVisibility(View.VISIBLE);
                }
            }
            //add address
            if(TextUtils.isEmpty(poiDetailInfoBean.m_strAddress)){
                topView.findViewById(com.synoria.worldlist.R.id.rl_address).setVisibility(View.GONE);
            }else{
                addrValueTv.setText(poiDetailInfoBean.m_strAddress);
            }

            if(Constant.IsRecom_RESTAURANT(infoItem.m_poiRecommendedType)){
                if(poiDetailInfoBean.m_nStarCusine!=0){
                    // Looks up a string resource named "s" plus 10000 plus the star value, e.g.
                    // star 3 gives "s10003". If no such resource exists, getIdentifier returns 0,
                    // getString throws, and the catch falls back to the type name.
                    final int stype = 10000+poiDetailInfoBean.m_nStarCusine;
                    try {
                        String typeStr = mContext.getString(mContext.getResources().getIdentifier("s" + stype, "string", mContext.getPackageName()));
                        typeValueTv.setText(typeStr+"");
                    }catch (Exception e){
                        if(infoItem.m_poiRecommendedType!=0){
                            setTypeByPoitype(typeValueTv,infoItem.m_poiRecommendedType) ;
                        }else{
                            setTypeByPoitype(typeValueTv,infoItem.m_poiRecommendedType) ;
                        }
                    }
                }else{
                    if(infoItem.m_poiRecommendedType!=0){
                        setTypeByPoitype(typeValueTv,infoItem.m_poiRecommendedType) ;
                    }else{
                        setTypeByPoitype(typeValueTv,infoItem.m_poiRecommendedType) ;
                    }
                }
            }else if(Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType)){
                if(poiDetailInfoBean.m_nStarCusine!=0) {
                    hotelStarImage.setVisibility(View.VISIBLE);
                    // The star image replaces the type text; INVISIBLE keeps the text's space in
                    // the layout.
                    hotelStarImage.setImageResource(showHotelStar(poiDetailInfoBean.m_nStarCusine));
                    typeValueTv.setVisibility(INVISIBLE);
                }else{
                    setTypeByPoitype(typeValueTv,infoItem.m_poiRecommendedType) ;
                }

            }else if(Constant.isSponsorType(infoItem.m_poiSponsorType)){
                // Sponsor POIs take their type from the detail bean, not from infoItem.
                setTypeByPoitype(typeValueTv,poiDetailInfoBean.m_nOrigPoiType) ;
            }else{
                if(infoItem.m_poiRecommendedType!=0){
                    setTypeByPoitype(typeValueTv,infoItem.m_poiRecommendedType) ;
                }else{
                    setTypeByPoitype(typeValueTv,infoItem.m_OrigPoitype) ;
                }
            }

            // Runs after the type logic above, so a nonzero trip id always overrides the type
            // text.
            if(0 != infoItem.m_lTripId){
                typeValueTv.setText(""+mContext.getString(R.string.sTrip)) ;
            }

            // Uses the same flag that shows the telephone row, so text is set only when the row
            // can be visible.
            if(poiDetailInfoBean.m_bShowTelOnTop) {
                telValueTv.setText(poiDetailInfoBean.m_telephone);
            }

        }
    }
}
