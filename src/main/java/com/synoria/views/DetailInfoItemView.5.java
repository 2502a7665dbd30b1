package com.synoria.views;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.tools.CommonTools;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.jnibean.TravelBookDetailBean;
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
import com.dorlanor.bean.AdminBean;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;
import com.dorlanor.bean.PoiBean;
import java.util.LinkedList;
import java.util.List;

/**
 * Detail panel for one POI: fills the top info views and appends rows to dataAdapter's list, where
 * each RecommendPOIBean's viewType picks the row kind. infoItem, poiDetailInfoBean and latLngPoint
 * must be set before the fill methods run, and mHanler before any online search returns.
 */
public class DetailInfoItemView extends LinearLayout implements View.OnClickListener  {

    private DetailInfoItemAdapter dataAdapter;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private TextView userNameTv, userTimeTv, telValueTv, addrValueTv, typeValueTv;
    private TextView addressTextView;
    private CustomUrlTextView userDescTv;
    private CircleImageView userAvatarImg;
    Handler mHanler;
    private View view;
    private POIDetailInfoBean poiDetailInfoBean;
    private ImageView hotelStarImage;
    private Context mContext;
    private NewTripBean tripBean;
    private TravelBookDetailBean travelBookDetailBean;
    private TourPoiView tourPoiView;
    private PlacePatnerView placePartnerView;
    private InfoBarItem infoItem;
    private List<RecommendPOIBean> partnerList = new LinkedList<RecommendPOIBean>();
    private View rlTel;
    private View topView;
    private LatLngPoint latLngPoint;

    /**
     * Appends rows in a fixed order: type 22, then type 20 when there is a trip id, then type 5.
     * Rows from the async loaders are added after them. Nothing is added when the adapter or its
     * list is null, and the result is always true.
     */
    private boolean fillPartnerNearby()
    {
        if(dataAdapter != null && dataAdapter.getDataList() != null)
        {
            if(poiDetailInfoBean.isOnLineInfo)
            {
                // Online branch: type 22 is skipped only for type 902. Type 5 is always added. The
                // nearby search then chains into the sponsor search.
                if(902 != infoItem.m_OrigPoitype)
                {
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.viewType = 22;
                    dataAdapter.getDataList().add(bean);
                }
                if(infoItem.m_lTripId != 0)
                {
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.viewType = 20;
                    dataAdapter.getDataList().add(bean);
                }
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 5;
                dataAdapter.getDataList().add(bean);

                fillOnlinePlaceNearby();
            }
            else
            {
                // Offline branch: type 22 is also skipped for photo-text POI types.
                if(!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && 902 != infoItem.m_OrigPoitype)
                {
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.viewType = 22;
                    dataAdapter.getDataList().add(bean);
                }
                if(infoItem.m_lTripId != 0)
                {
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.viewType = 20;
                    dataAdapter.getDataList().add(bean);
                }
                // Type 5 is left out when the online info has already been loaded for this item.
                if(!infoItem.isLoadOnLineInfo)
                {
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.viewType = 5;
                    dataAdapter.getDataList().add(bean);
                }
                // Refreshes here so the header rows appear before either async loader answers.
                recyclerViewAdapter.notifyDataSetChanged();
                try
                {
                    // This condition and the one below are exact complements, so exactly one of
                    // TourPoiView and PlacePatnerView is created.
                    if(Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType) || 902 == infoItem.m_OrigPoitype || 901 == infoItem.m_OrigPoitype)
                    {
                        tourPoiView = new TourPoiView(mContext, infoItem, new LoadDataCallBack() {
                            @Override
                            public void loadDataSuccess(List<RecommendPOIBean[]> beanList) {
                                // Expects exactly six arrays in this order: travel book, trip,
                                // hotel, restaurant, attraction, shopping. Any other size is
                                // ignored.
                                if(beanList != null && beanList.size() == 6)
                                {
                                    RecommendPOIBean[] travelBookBean = beanList.get(0);
                                    RecommendPOIBean[] tripBean = beanList.get(1);
                                    RecommendPOIBean[] hotelBean = beanList.get(2);
                                    RecommendPOIBean[] restBean = beanList.get(3);
                                    RecommendPOIBean[] attractionBean = beanList.get(4);
                                    RecommendPOIBean[] shoppingBean = beanList.get(5);
                                    List<RecommendPOIBean> tripList = PoiUtils.recommendPOIArrsToListByViewType(tripBean, 14);
                                    List<RecommendPOIBean> travelBookList = PoiUtils.recommendPOIArrsToListByViewType(travelBookBean, 15);
                                    List<RecommendPOIBean> hotelList = PoiUtils.recommendPOIArrsToListByViewType(hotelBean, 9);
                                    List<RecommendPOIBean> resList = PoiUtils.recommendPOIArrsToListByViewType(restBean, 8);
                                    List<RecommendPOIBean> attractionList = PoiUtils.recommendPOIArrsToListByViewType(attractionBean, 7);
                                    List<RecommendPOIBean> shoppingList = PoiUtils.recommendPOIArrsToListByViewType(shoppingBean, 6);

                                    // Final row order: travel books (15), trips (14), hotels (9),
                                    // restaurants (8), attractions (7), shopping (6).
                                    if (resList != null)
                                        hotelList.addAll(resList);

                                    if (attractionList != null)
                                        hotelList.addAll(attractionList);

                                    if (shoppingList != null)
                                        hotelList.addAll(shoppingList);

                                    if (tripList != null)
                                        travelBookList.addAll(tripList);

                                    if (hotelList != null)
                                        travelBookList.addAll(hotelList);

                                    if (dataAdapter != null) {
                                        dataAdapter.getDataList().addAll(travelBookList);
                                        recyclerViewAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                    if( 902 != infoItem.m_OrigPoitype && 901 != infoItem.m_OrigPoitype && !Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType))
                    {
                        placePartnerView = new PlacePatnerView(mContext, infoItem, new LoadDataCallBack() {
                            @Override
                            public void loadDataSuccess(List<RecommendPOIBean[]> beanArrs) {
                                // Expects two arrays: places, which become type 1 rows, and
                                // partners, which become type 2 rows appended after the places.
                                if(beanArrs != null && beanArrs.size() == 2)
                                {
                                    List<RecommendPOIBean> placeList = PoiUtils.recommendPOIArrsToListByViewType(beanArrs.get(0), 1);
                                    // This partnerList is a local list, separate from the field
                                    // the online searches fill.
                                    List<RecommendPOIBean> partnerList = PoiUtils.recommendPOIArrsToListByViewType(beanArrs.get(1), 2);
                                    if(partnerList != null)
                                        placeList.addAll(partnerList);

                                    if(dataAdapter != null && dataAdapter.getDataList() != null)
                                    {
                                        dataAdapter.getDataList().addAll(placeList);
                                        recyclerViewAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }catch (Exception e){}
            }
        }
        return true;
    }

    public void fillOnlinePlaceNearby()
    {
        int langId= CommonTools.getRequestLanguage();
        // The sponsor search is started first on every success, and also on failure, so it runs
        // whatever this search returns.
        OnlineMapLogic.getInstance().asyncSearchByRecommAround("", latLngPoint.dlat,latLngPoint.dlng, 100000.0, 0, 5, langId, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object response, boolean isSuccess) {
                fillOnLinePartnerNeaby();
                if(isSuccess && response != null && response instanceof BasePoiSearcBean) {
                    BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
                    if (searchBean.getObj() != null && searchBean.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
                        List<PoiBean> poilist = onlineObjBean.getPoilist();
                        List<Object> guidelist = onlineObjBean.getGuidelist();
                        List<AdminBean> adminlist = onlineObjBean.getAdminlist();
                        List<RecommendPOIBean> list = PoiUtils.getRecommendBeanByPoiGuideList(adminlist, poilist, guidelist, true);
                        PoiLogic.getInstance().setRecommendPOiViewType(list, 1);
                        // Both searches clear and refill the shared partnerList and post the same
                        // runnable. The list holds whichever result was written last.
                        partnerList.clear();
                        partnerList.addAll(list);
                        RecommendPOIBean detailInfobean = new RecommendPOIBean();
                        detailInfobean.viewType = 3;
                        // Header row at index 0: type 3 marks the nearby-place results. The
                        // sponsor search uses type 4.
                        partnerList.add(0, detailInfobean);
                        // Posting hands the row update to the handler's thread instead of the
                        // network callback thread.
                        mHanler.post(loadOnlineNearbyRun);
                    }
                }
            }

            @Override
            public void onFailure(Exception exception, String result) {
                fillOnLinePartnerNeaby();
            }
        });
    }

    public void fillOnLinePartnerNeaby()
    {
        int langId= CommonTools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchAroundSponsor("", latLngPoint.dlat,latLngPoint.dlng, 100000.0, 0, 5, langId, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object response, boolean isSuccess) {
                if(isSuccess && response != null && response instanceof BasePoiSearcBean) {
                    BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
                    if (searchBean.getObj() != null && searchBean.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
                        List<PoiBean> poilist = onlineObjBean.getPoilist();
                        List<Object> guidelist = onlineObjBean.getGuidelist();
                        List<AdminBean> adminlist = onlineObjBean.getAdminlist();
                        List<RecommendPOIBean> list = PoiUtils.getRecommendBeanByPoiGuideList(adminlist, poilist, guidelist, true);
                        PoiLogic.getInstance().setRecommendPOiViewType(list, 2);
                        partnerList.clear();
                        partnerList.addAll(list);
                        RecommendPOIBean detailInfobean = new RecommendPOIBean();
                        detailInfobean.viewType = 4;
                        partnerList.add(0, detailInfobean);
                        mHanler.post(loadOnlineNearbyRun);
                    }
                }
            }
            @Override
            public void onFailure(Exception exception, String result) {

            }
        });
    }

    private void fillPhotoInfoView(boolean isOnLine) {
        if(poiDetailInfoBean != null) {
            // The read count is shown only when the POI is not type 902 and is not an online
            // photo-text POI.
            if(902 != infoItem.m_OrigPoitype)
            {
                if(!(Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype, infoItem.m_nPoiId, infoItem.m_lOnlinePoiId)))
                {
                    if (topView != null) {
                        View show_read_layout = topView.findViewById(com.synoria.worldlist.R.id.show_read_layout);
                        show_read_layout.setVisibility(View.VISIBLE);
                        TextView readText = (TextView) (topView.findViewById(com.synoria.worldlist.R.id.read_value));
                        readText.setText("" + poiDetailInfoBean.m_nReadNum);
                    }
                }
            }

            if(902 != infoItem.m_OrigPoitype)
            {
                // m_sContent is overwritten when a description exists. Only the description is
                // given to the long-click handler.
                if (!TextUtils.isEmpty(infoItem.m_sContent))
                    userDescTv.setText(infoItem.m_sContent);
                if (!TextUtils.isEmpty(poiDetailInfoBean.m_strDescription)) {
                    userDescTv.setText(poiDetailInfoBean.m_strDescription);
                    userDescTv.setTextLongClick(poiDetailInfoBean.m_strDescription);
                }
                if (!TextUtils.isEmpty(poiDetailInfoBean.m_strAddress))
                    addressTextView.setText(" " + poiDetailInfoBean.m_strAddress);
            }else {
                // Type 902 shows no address or description, so both views are hidden.
                View addressView = view.findViewById(com.synoria.worldlist.R.id.user_address_view);
                if(addressView != null)
                    addressView.setVisibility(View.GONE);
                View userDescView = view.findViewById(com.synoria.worldlist.R.id.user_desc);
                if(userDescView != null)
                    userDescView.setVisibility(View.GONE);
            }

            userNameTv.setText(poiDetailInfoBean.m_strUser);
            // A non-positive timestamp leaves the time blank.
            userTimeTv.setText(poiDetailInfoBean.m_lDateTime > 0 ? Tools.getChatShowTimeStr(mContext, poiDetailInfoBean.m_lDateTime) : "");

            if (isOnLine) {
                long lBoobuzUserId = poiDetailInfoBean.m_nUserId;
                Tools.fillUserInfo(mContext, lBoobuzUserId, userNameTv, userAvatarImg, null);
            } else {
                // Copies the Boobuz id into the bean so the avatar click below reads the same id.
                if(infoItem.m_lBoobuzUserId != 0l)
                {
                    poiDetailInfoBean.m_nUserId = infoItem.m_lBoobuzUserId;
                    Tools.fillUserInfo(mContext,poiDetailInfoBean.m_nUserId , userNameTv, userAvatarImg, null);
                }
                else
                {
                    // Density is truncated to int: 2.75 becomes 2, and 0.75 becomes 0.
                    Tools.getPoiZipPicByPathInTask(userAvatarImg, Tools.getTourUserPicName(poiDetailInfoBean.m_nUserPhotoPicId),
                            poiDetailInfoBean.m_sUserPhotoZipFullPath, (int) mContext.getResources().getDisplayMetrics().density, R.drawable.poiphoto_loading_s);
                }
            }

            userAvatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contact page opens only for online POIs with a positive user id. Every
                    // other case shows the no-personal-page toast.
                    long userId = poiDetailInfoBean.m_nUserId;
                    if (poiDetailInfoBean.m_bOnlinePOI) {
                        if (userId > 0)
                            ContactLogic.getInstance().jump2contactInfoPage(mContext, userId, null, null, 0);
                        else
                            Tools.showToast(R.string.sNoPersoanlPage);
                    } else
                        Tools.showToast(R.string.sNoPersoanlPage);
                }
            });

        }
    }

    private void fillGeneraTopInfo() {
        if(poiDetailInfoBean != null){
            // The read row is only ever made visible here. A zero count leaves it in its layout
            // state.
            if (poiDetailInfoBean.m_nReadNum > 0) {
                View rlRead = topView.findViewById(com.synoria.worldlist.R.id.rl_read);
                if(rlRead != null)
                    rlRead.setVisibility(View.VISIBLE);
                TextView readText = (TextView) (topView.findViewById(com.synoria.worldlist.R.id.read_value));
                if(readText != null)
                    readText.setText("" + poiDetailInfoBean.m_nReadNum);
            }

            // An empty phone hides the row. A non-empty phone shows it only when m_bShowTelOnTop
            // is set, otherwise its visibility is left unchanged.
            if(TextUtils.isEmpty(poiDetailInfoBean.m_telephone))
                rlTel.setVisibility(View.GONE);
            else {
                if (poiDetailInfoBean.m_bShowTelOnTop)
                    rlTel.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(poiDetailInfoBean.m_strAddress))
                topView.findViewById(com.synoria.worldlist.R.id.rl_address).setVisibility(View.GONE);
            else
                addrValueTv.setText(poiDetailInfoBean.m_strAddress);

            if (Constant.IsRecom_RESTAURANT(infoItem.m_poiRecommendedType)) {
                if (poiDetailInfoBean.m_nStarCusine != 0) {
                    String strCusineString = "";
                    // cuisine names are string resources named "s" + (10000 + cuisine id)
                    int cusineId = poiDetailInfoBean.m_nStarCusine + 10000;
                    // If no string resource has that name, getIdentifier returns 0 and getString
                    // throws. The catch then falls back to the type name.
                    try {
                        strCusineString += mContext.getString(mContext.getResources().getIdentifier("s" + cusineId, "string", mContext.getPackageName()));
                        typeValueTv.setText(strCusineString);
                    } catch (Exception e) {
                        if (infoItem.m_poiRecommendedType != 0)
                            setTypeByPoitype(typeValueTv, infoItem.m_poiRecommendedType);
                        else {
                            setTypeByPoitype(typeValueTv, infoItem.m_poiRecommendedType);
                        }
                    }
                } else {
                    if (infoItem.m_poiRecommendedType != 0)
                        setTypeByPoitype(typeValueTv, infoItem.m_poiRecommendedType);
                    else {
                        setTypeByPoitype(typeValueTv, infoItem.m_poiRecommendedType);
                    }
                }
            } else if (Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType)) {
                // A star image replaces the type text. INVISIBLE keeps the text's space in the
                // layout.
                if (poiDetailInfoBean.m_nStarCusine != 0) {
                    hotelStarImage.setVisibility(View.VISIBLE);
                    hotelStarImage.setImageResource(showHotelStar(poiDetailInfoBean.m_nStarCusine));
                    typeValueTv.setVisibility(INVISIBLE);
                } else
                    setTypeByPoitype(typeValueTv, infoItem.m_poiRecommendedType);
            } else if (Constant.isSponsorType(infoItem.m_poiSponsorType)) {
                // Sponsor POIs take their type from the detail bean, not from infoItem.
                setTypeByPoitype(typeValueTv, poiDetailInfoBean.m_nOrigPoiType);
            } else {
                if (infoItem.m_poiRecommendedType != 0)
                    setTypeByPoitype(typeValueTv, infoItem.m_poiRecommendedType);
                else {
                    setTypeByPoitype(typeValueTv, infoItem.m_OrigPoitype);
                }
            }

            // A trip id overrides whatever type text was set above. For starred hotels the text
            // stays invisible.
            if (infoItem.m_lTripId != 0) {
                typeValueTv.setText(mContext.getString(R.string.sTrip));
            }

            // The phone text is set only when it is shown on top.
            if (poiDetailInfoBean.m_bShowTelOnTop)
                telValueTv.setText(poiDetailInfoBean.m_telephone);
        }
    }

}
