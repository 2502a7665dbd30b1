/*
 * Adapts a list of RecommendPOIBean rows into a point-of-interest detail screen, choosing what to
 * draw from each row's viewType. Plain rows are filled with title, price, rating, distance and
 * image, and section-title rows get a label, a "more" indicator and a click target. The remaining
 * types each host one large panel (reviews, trip, reservation, information, profile, footer) that
 * is built on its first bind and added to a LinearLayout inside the row. The setters cache data in
 * fields and also forward it to a panel that already exists, so most data can arrive before or
 * after that panel is built; destroyAdapterView stops the pending loads of three panels.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.MapActivity;
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.fragments.MapNewNearRecommendFragment;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.Tools;
import com.synoria.views.BoobuzProfileView;
import com.synoria.views.PoiDetailInfoItemView;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.PoiDetailViews.ReservationView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.PoiDetailViews.TravelBookView;
import com.synoria.views.PoiDetailViews.TripView;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.shopplatform.ui.views.RecyclerView.SuperViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.login.R;

import java.util.LinkedList;
import java.util.List;

public class TripShareingDetailAdapter extends ListBaseAdapter<RecommendPOIBean> {

    private LayoutInflater mInflater ;
    private Context mContext;
    private InfoBarItem mInfoItem;
    private ReservationView cusReservationView;
    private InformationView cusInformationView;
    private BoobuzProfileView boobuzProfileView;
    private ReviewsView cusReviewView;
    private TravelBookDetailBean travelBookDetailBean;
    private POIDetailInfoBean poiDetailInfoBean;
    /**
     * Position read once in the constructor; every later distance and every panel given mPoint
     * uses this snapshot, not a fresh reading.
     */
    private MPoint mPoint;
    private  DetailViewCallBack detailCallBack;
    private TripPoiInfoBean[] tripInfos;
    private  View detailItemView;
    private View bottomView;
    private TripView tripView;
    private TravelBookView travelBookView;
    private FilterConditionBean filterBean;
    private PoiDetailInfoItemView detailView;
    private BitmapUtils bitmapUtils;
    /**
     * Zero means "not set": fillInformation forwards it to a new information panel only when it is
     * non-zero.
     */
    private int updateCode;
    private PoiGenInfoBean poiGenInfoBean;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private ProfileBean onLinPoiInfoBean;
    private POIDetailInfoBean profileDetailBean;
    private BoobuzInfoBean boobuzInfoBean;
    /**
     * One-shot guard for the footer row; once set, later binds of type 25 add nothing.
     */
    private boolean isFooterLoad = false;
    /**
     * Captures the inflater and the current position up front; infoItem is handed to the profile,
     * information, reservation, review and trip panels and put into the nearby-list intents.
     */
    public TripShareingDetailAdapter(Context context, InfoBarItem infoItem) {
        super(context);
        this.mContext= context;
        mInflater = LayoutInflater.from(this.mContext);
        mPoint = CTopWnd.GetPosition();
        mInfoItem = infoItem;
    }

    public void setDetailItemView(View detailItemView){
        this.detailItemView = detailItemView;
    }

    /**
     * Replaces the shared detail bean, which the reservation, information, trip and review panels
     * read only when they are first built; only an existing profile panel gets the new bean right
     * away.
     */
    public void setPoiDetailInfoBean(POIDetailInfoBean poiDetailInfoBean){
        this.poiDetailInfoBean = poiDetailInfoBean;
        if(boobuzProfileView != null){
            boobuzProfileView.setPoiDetailBean(poiDetailInfoBean);
        }
    }

    /**
     * Both beans are cached for a profile panel built later; an existing panel gets them through
     * fillMile at once, even if one of them is null.
     */
    public void setProfileDetailBean(POIDetailInfoBean profileDetailBean,BoobuzInfoBean boobuzInfoBean){
        this.profileDetailBean = profileDetailBean;
        this.boobuzInfoBean = boobuzInfoBean;
        if(boobuzProfileView!=null){
            boobuzProfileView.fillMile(profileDetailBean,boobuzInfoBean);
        }
    }

    /**
     * Not cached: if the reservation panel has not been built yet, the date and people data is
     * dropped.
     */
    public void setDateAndPeople(int position,Intent data){
        if(cusReservationView != null){
            cusReservationView.setDateAndPeople(position, data);
        }
    }

    /**
     * Must run before the reservation row is bound, because fillReservation passes these values to
     * the panel only once. The BitmapUtils given here is also reused by every list row; without it
     * fillPlaceNearby builds its own.
     */
    public void setReservationData(DetailViewCallBack detailCallBack,BitmapUtils bitmapUtils,PoiDetailInfoItemView  piDetailInfoView,FilterConditionBean filterSet){
        this.detailCallBack = detailCallBack;
        this.filterBean = filterSet;
        this.detailView = piDetailInfoView;
        this.bitmapUtils = bitmapUtils;
     }

     /**
      * Cached and forwarded, so the bottom view reaches the reservation panel whether it is set
      * before or after that panel is created.
      */
     public void setBottomView(View bottomView){
         this.bottomView = bottomView;
         if(cusReservationView!=null){
             cusReservationView.setBottomView(bottomView);
         }
     }

    /**
     * Only stores the values with no forwarding, so it has to be called before the information,
     * reservation, trip or review row is first bound for those panels to see it.
     */
    public void setInformationData(POIDetailInfoBean poiDetailInfoBean,FilterConditionBean filterBean){
        this.poiDetailInfoBean = poiDetailInfoBean;
        this.filterBean = filterBean;
    }

    /**
     * Forwarded only to an information panel that already exists; the bean is not kept for one
     * built later.
     */
    public void setTripSharingBean(TripSharBean tripSharBean){
        if(cusInformationView != null){
           cusInformationView.setTripShareBean(tripSharBean);
       }
    }

    /**
     * Cached in poiGenInfoBean and replayed by fillInformation when the panel is created after
     * this call.
     */
    public void setOnLinePoiInformation(PoiGenInfoBean poiGenInfoBean){
        this.poiGenInfoBean = poiGenInfoBean;
        if(cusInformationView != null){
            cusInformationView.setOnlineBaseData(poiGenInfoBean);
        }
    }

    public void setInformationPoiOnlineInfo(PoiOnlineInfoBean poiOnlineInfoBean){
        this.poiOnlineInfoBean = poiOnlineInfoBean;
        if(cusInformationView != null){
            cusInformationView.setPoiOnlineInfo(poiOnlineInfoBean);
        }
    }

    /**
     * A value of zero is stored but is not replayed to a panel created later, since
     * fillInformation skips a zero code.
     */
    public void setIsShowShareInfo(int updateCode){
        this.updateCode = updateCode;
        if(cusInformationView!=null){
            cusInformationView.setIsShowShareInfo(updateCode);
        }
    }

    public void setOnlinePhotoData(ProfileBean profileBean){
       this.onLinPoiInfoBean = profileBean;
        if(cusInformationView!=null){
            cusInformationView.setOnlinePhotoData(profileBean);
        }
    }


    /**
     * Read only when the trip row (type 20) is first bound, so this must run before that bind.
     */
    public void setTripInfos(TripPoiInfoBean[] tripInfos){
        this.tripInfos = tripInfos;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }


    @Override
    public int getItemViewType(int position) {
        // The row's own viewType is the adapter view type, so onCreateViewHolder and
        // onBindItemHolder see the same code for a given position.
        return mDataList.get(position).viewType;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // A type not listed here, for example 23, hits the empty default and the row is left as
        // inflated; type 19 reaches fillTravelBookView, whose body is empty.
        switch (getItemViewType(position)) {
            // list items
            case 1:
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
            case 14:
            case 15:
                fillPlaceNearby(holder, position);
                break;
            // section titles
            case 3:
            case 4:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
                fillTitle(holder,position);
                break;
            case 5:
                fillReview(holder,position);
                break;
            case 20:
                fillTrip(holder,position);
                break;
            case 19:
                fillTravelBookView(holder,position);
                break;
            case 21:
                fillReservation(holder,position);
                break;
            case 22:
                fillInformation(holder,position);
                break;
            case 24:
                fillBoobuzProfile(holder,position);
                break;
            case 25:
                fillFooterView(holder,position);
                break;
            default:
        }
    }

    /**
     * Creates a view for each type code that onBindItemHolder knows: list rows keep the
     * nearby-place item layout, title rows get the common title layout, and each panel type gets a
     * review_container whose reviews_container LinearLayout takes the panel later.
     */
    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The item layout is inflated first so that list-row types and any unlisted type fall
        // through with it.
        View view = mInflater.inflate(com.synoria.worldlist.R.layout.poi_nearby_place_item_layout, null);
        switch (viewType) {
            case 1:
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
            case 14:
            case 15:
                break;
            case 3:
            case 4:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
                view = mInflater.inflate(R.layout.common_title, null);
                break;
            case 5:
                view = mInflater.inflate(com.synoria.worldlist.R.layout.review_container, null);
                break;
            case 20:
                view = mInflater.inflate(com.synoria.worldlist.R.layout.review_container, null);
                break;
            case 19:
                view = mInflater.inflate(com.synoria.worldlist.R.layout.review_container, null);
                break;
            case 21:
                view = mInflater.inflate(com.synoria.worldlist.R.layout.review_container, null);
                break;
            case 22:
                view = mInflater.inflate(com.synoria.worldlist.R.layout.review_container, null);
                break;
            case 24:
                view = mInflater.inflate(com.synoria.worldlist.R.layout.review_container, null);
                break;
            case 25:
                view = mInflater.inflate(com.synoria.worldlist.R.layout.review_container, null);
                break;
            default:
                break;
        }
        return new SuperViewHolder(view);
    }

    /**
     * Adds the footer layout once into the reviews_container of the first holder bound with type
     * 25.
     */
    public void fillFooterView(SuperViewHolder holder,int position){
        if(isFooterLoad){
            return;
        }
        isFooterLoad = true;
        LinearLayout reviewContainer = (LinearLayout) holder.getView(com.synoria.worldlist.R.id.reviews_container);
        View footerView = mInflater.inflate(R.layout.footer_view,null,false);
        reviewContainer.addView(footerView);
    }

    /**
     * Set on the first bind of type 24; later binds of that type add nothing, so the profile panel
     * lives only in the container of the first holder bound.
     */
    boolean isBoobuzProfileLoad = false;
    /**
     * Builds the profile panel and replays any detail and profile beans set before it existed, so
     * setter order does not matter for this panel.
     */
    public void fillBoobuzProfile(SuperViewHolder holder,int position){
        if(!isBoobuzProfileLoad){
            isBoobuzProfileLoad = true;
            LinearLayout reviewContainer = (LinearLayout) holder.getView(com.synoria.worldlist.R.id.reviews_container);
            boobuzProfileView = new BoobuzProfileView(mContext,mInfoItem);
            if(poiDetailInfoBean!=null)
              boobuzProfileView.setPoiDetailBean(poiDetailInfoBean);
            // fillMile runs when at least one of the two beans is present, so it may receive a
            // null for the other.
            if(profileDetailBean!=null||boobuzInfoBean!=null)
               boobuzProfileView.fillMile(profileDetailBean,boobuzInfoBean);
            reviewContainer.addView(boobuzProfileView);
        }
    }

    boolean isInformationLoaded = false;
    /**
     * Creates the information panel on first bind, seeding it with the offline detail bean, filter
     * and position, then replaying each online value the setters cached before it existed.
     */
    public void fillInformation(SuperViewHolder holder,int position){
        if(!isInformationLoaded){
            isInformationLoaded = true;
            cusInformationView = new InformationView(mContext,mInfoItem);
            // The detail bean and filter are passed as they are at this moment, which may be null
            // if setInformationData or setPoiDetailInfoBean has not run.
            cusInformationView.setOffineData(poiDetailInfoBean,filterBean,mPoint);
            if(updateCode!=0)
                cusInformationView.setIsShowShareInfo(updateCode);
            if(poiGenInfoBean!=null)
                cusInformationView.setOnlineBaseData(poiGenInfoBean);
            if(poiOnlineInfoBean!=null)
                cusInformationView.setPoiOnlineInfo(poiOnlineInfoBean);
            if(onLinPoiInfoBean!=null)
                cusInformationView.setOnlinePhotoData(onLinPoiInfoBean);
            LinearLayout informationCotainer = (LinearLayout) holder.getView(com.synoria.worldlist.R.id.reviews_container);
            informationCotainer.addView(cusInformationView);
        }

    }

    boolean isReservationLoad = false;
    /**
     * Builds the reservation panel once, wiring in the detail item view, the optional bottom view
     * and the values from setReservationData and the shared detail bean.
     */
    public void fillReservation(SuperViewHolder holder,int position){
        if(!isReservationLoad){
            isReservationLoad = true;
            LinearLayout reservationContainer = (LinearLayout) holder.getView(com.synoria.worldlist.R.id.reviews_container);
            cusReservationView = new ReservationView(mContext);
            cusReservationView.setDetailItemView(detailItemView);
            if(bottomView!=null)
                cusReservationView.setBottomView(bottomView);
            cusReservationView.setOfflineData(poiDetailInfoBean,mInfoItem,bitmapUtils,detailCallBack,this.detailView,this.filterBean);
            reservationContainer.addView(cusReservationView);
        }
    }

    boolean isTripLoaded = false;
    /**
     * Builds the trip panel once from tripInfos, the detail bean, the info item and the snapshot
     * position.
     */
    public void fillTrip(SuperViewHolder holder,int position){
        if(!isTripLoaded){
            isTripLoaded  = true;
            LinearLayout tripcontainer = (LinearLayout) holder.getView(com.synoria.worldlist.R.id.reviews_container);
            tripView = new TripView(mContext);
            tripView.setData(tripInfos,poiDetailInfoBean,mInfoItem,mPoint);
            tripcontainer.addView(tripView);
        }
    }

    /**
     * Does nothing until the trip row has been bound and tripView exists.
     */
    public void clickTripRoutePlan(){
        if(tripView!=null){
            tripView.clickRoutePlan();
        }
    }

     public void fillTravelBookView(SuperViewHolder holder,int position){
     }

    boolean isTravleBookLoad = false;
    boolean isReviewLoad = false;
    /**
     * Builds the review panel once from the detail bean current at first bind; a later
     * setPoiDetailInfoBean does not reach it.
     */
    public void fillReview(SuperViewHolder holder,int position){
        if(!isReviewLoad){
            isReviewLoad = true;
            cusReviewView = new ReviewsView(mContext,mInfoItem);
            cusReviewView.setPoiInfoBeanData(poiDetailInfoBean);
            LinearLayout reviewContainer = (LinearLayout) holder.getView(com.synoria.worldlist.R.id.reviews_container);
            reviewContainer.addView(cusReviewView);
        }
    }


    /**
     * Sets the section label and click target for a title row; for most sections it counts how
     * many rows of the matching list type exist in the whole data list to decide whether to show
     * the "more" view. The view is only ever made visible here; its starting state comes from the
     * layout.
     */
    public void fillTitle(SuperViewHolder holder,int position){
        final RecommendPOIBean recommendPOIBean = mDataList.get(position);
        View titleRoot = holder.getView(R.id.title_layout);
        TextView title = (TextView) holder.getView(R.id.title_text);
        View moreView = holder.getView(R.id.view_more);
        switch (recommendPOIBean.viewType){
            case 3:
                title.setText(mContext.getString(R.string.sPlaceNearby));
                int placenearNum = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    if(getDataList().get(i).viewType==1){
                        placenearNum++;
                    }
                }
                // Nearby places need at least five type-1 rows: with four the indicator stays as
                // laid out, with five it appears. The click listener is attached either way.
                if(placenearNum>=5){
                    moreView.setVisibility(View.VISIBLE);
                }
                titleRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
                        intent.putExtra("infoItem", mInfoItem);
                        // The same activity serves both nearby places and nearby partners; this
                        // flag picks which list it shows.
                        intent.putExtra("isPlaceNearby",true);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 4:
                title.setText(mContext.getString(R.string.sPartnerNearby));
                int partnearNum  = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    if(getDataList().get(i).viewType==2){
                        partnearNum ++;
                    }
                }
                // Partners use the same threshold of five, counted over type-2 rows.
                if(partnearNum>=5){
                    moreView.setVisibility(View.VISIBLE);
                }
                titleRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
                        intent.putExtra("infoItem",mInfoItem);
                        intent.putExtra("isPlaceNearby",false);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 17:
                title.setText(mContext.getString(R.string.sTrip));
                // Trip and travel-book titles show "more" as soon as one matching row exists, and
                // the loop stops at the first hit.
                boolean hasTrip = false;
                for (int i = 0; i < getDataList().size(); i++) {
                    if(getDataList().get(i).viewType==14){
                        hasTrip =true;
                        break;
                    }

                }
                if(hasTrip){
                    moreView.setVisibility(View.VISIBLE);
                }
                titleRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent itent = new Intent(mContext, TripFragmentActivity.class);
                        // The trip title opens TripFragmentActivity on page 1, while the "my trip"
                        // title below opens page 0.
                        itent.putExtra("currentItem", 1);
                        mContext.startActivity(itent);
                    }
                });
                break;
            case 18:
                title.setText(mContext.getString(R.string.sMyTrip));
                titleRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent itent = new Intent(mContext, TripFragmentActivity.class);
                        itent.putExtra("currentItem", 0);
                        mContext.startActivity(itent);
                    }
                });
                break;
            case 10:
                title.setText(mContext.getString(R.string.sAttraction));
                int attractionNum = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    if(getDataList().get(i).viewType==7){
                        attractionNum++;
                    }
                }
                // Category sections use a lower threshold of three rows: attractions count type 7,
                // restaurants type 8, hotels type 9 and shopping type 6.
                if(attractionNum>=3){
                    moreView.setVisibility(View.VISIBLE);
                }
                titleRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the map with the near-recommend fragment for this category; the
                        // same string resource id is passed as both the category and the title id,
                        // with sort type 6.
                        Bundle bundle = new Bundle();
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        bundle.putInt("category", R.string.s3001);
                        bundle.putInt("nameResId", R.string.s3001);
                        bundle.putInt("sortType", 6);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext,bundle);
                    }
                });
                break;
            case 11:
                title.setText(mContext.getString(R.string.sRestaurant));
                int restaurantNum = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    if(getDataList().get(i).viewType==8){
                        restaurantNum++;
                    }
                }
                if(restaurantNum >=3){
                    moreView.setVisibility(View.VISIBLE);
                }
                titleRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        bundle.putInt("category", R.string.s3003);
                        bundle.putInt("nameResId", R.string.s3003);
                        bundle.putInt("sortType", 6);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext,bundle);
                    }
                });
                break;
            case 12:
                title.setText(mContext.getString(R.string.sHotel));
                int hotelNum = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    if(getDataList().get(i).viewType==9){
                        hotelNum++;
                    }
                }
                if(hotelNum >=3){
                    moreView.setVisibility(View.VISIBLE);
                }
                titleRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        bundle.putInt("category", R.string.s3002);
                        bundle.putInt("nameResId", R.string.s3002);
                        bundle.putInt("sortType", 6);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext,bundle);
                    }
                });
                break;
            case 13:
                title.setText(mContext.getString(R.string.sShopping));
                int shoppingNum = 0;
                for (int i = 0; i < getDataList().size(); i++) {
                    if(getDataList().get(i).viewType==6){
                        shoppingNum++;
                    }
                }
                if(shoppingNum >=3){
                    moreView.setVisibility(View.VISIBLE);
                }
                titleRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("fragmentName", MapNewNearRecommendFragment.class.getName());
                        bundle.putInt("category", R.string.s3005);
                        bundle.putInt("nameResId", R.string.s3005);
                        bundle.putInt("sortType", 6);
                        MapActivity.startMapActivityWithNearSearchFragment(mContext,bundle);
                    }
                });
                break;
            case 16:
                title.setText(mContext.getString(R.string.sTravelBook));
                boolean hasTravelbook = false;
                for (int i = 0; i < getDataList().size(); i++) {
                    if(getDataList().get(i).viewType==15){
                        hasTravelbook = true;
                        break;
                    }
                }
                if(hasTravelbook){
                    moreView.setVisibility(View.VISIBLE);
                }
                titleRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext,TravelBookFragmentActivity.class));
                    }
                });
                break;
        }
    }

    /**
     * Fills one list row, used for nearby places, partners, category items, trips and travel books
     * alike. Visibility is set in both branches for each optional field so a recycled holder does
     * not keep the previous row's state.
     */
    public void fillPlaceNearby(SuperViewHolder holder, int position) {
        final RecommendPOIBean recommendPOIBean = mDataList.get(position);
        TextView time = (TextView) holder.getView(R.id.textview_time);
        TextView content = (TextView) holder.getView(R.id.textview_content);
        // Only travel-book rows (type 15) show a formatted time from m_lDateTime.
        if (recommendPOIBean.viewType == 15) {
            time.setVisibility(View.VISIBLE);
            time.setText(Tools.getShowTimeString(mContext, recommendPOIBean.m_lDateTime));
        }
        else {
            time.setVisibility(View.GONE);
        }
        TextView like = (TextView) holder.getView(R.id.textview_like);
        TextView view = (TextView) holder.getView(R.id.textview_read);
        // Like and read counters are hidden when zero or negative, and shown as plain numbers
        // otherwise.
        if(recommendPOIBean.m_nLikeNumber >0){
            holder.getView(R.id.layout_like).setVisibility(View.VISIBLE);
            like.setText(""+recommendPOIBean.m_nLikeNumber);
        }else{
            holder.getView(R.id.layout_like).setVisibility(View.GONE);
        }
        if(recommendPOIBean.m_nReadNumber >0){
            holder.getView(R.id.layout_read).setVisibility(View.VISIBLE);
            view.setText(""+recommendPOIBean.m_nReadNumber);
        }else{
            holder.getView(R.id.layout_read).setVisibility(View.GONE);
        }

        TextView title = (TextView) holder.getView(R.id.textview_title);
        title.setText(recommendPOIBean.m_strTitle);
        TextView price = (TextView) holder.getView(R.id.price);
        price.setVisibility(View.VISIBLE);
        // Price text comes from Tools.setPrice using the row's amount and unit, and the price view
        // is always made visible first.
        Tools.setPrice(mContext,price,recommendPOIBean.m_nPrice,recommendPOIBean.m_nUnit,true,false,true);
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.footprint_rating);
        ratingBar.setRating(recommendPOIBean.m_fRank);
        TextView percentageText = (TextView) holder.getView(R.id.percentage);
        percentageText.setVisibility(View.VISIBLE);
        // m_nCoupon is treated as the percent still paid: 100 hides the badge, and 80 shows
        // "-20%".
        if(recommendPOIBean.m_nCoupon == 100){
            percentageText.setVisibility(View.GONE);
        }else{
            percentageText.setVisibility(View.VISIBLE);
            percentageText.setText("-"+(100 - recommendPOIBean.m_nCoupon)+"%");
        }
        // Line breaks in the summary are flattened so it reads as one line of text.
        content.setText(recommendPOIBean.getM_strSummary().replace("\r\n"," "));
        TextView distance =  (TextView) holder.getView(R.id.textview_distance);
        // Distance runs from the row's coordinates to the position captured when the adapter was
        // built, not the current one.
        distance.setText(SearchLogic.getInstance().getDis(recommendPOIBean.m_fPtX,recommendPOIBean.m_fPtY,mPoint.x,mPoint.y));
        TextView avis =  (TextView) holder.getView(R.id.textview_avis);
        if(recommendPOIBean.m_nReviewNumber >0){
            avis.setVisibility(View.VISIBLE);
            avis.setText(recommendPOIBean.m_nReviewNumber +mContext.getString(R.string.sAvis));
        }else{
            holder.getView(R.id.textview_avis).setVisibility(View.GONE);
        }
        final ImageView netImageView = (ImageView) holder.getView(R.id.img_net);
        // Falls back to a locally configured BitmapUtils when setReservationData did not supply
        // one; the result is kept for the following rows.
        if(bitmapUtils==null){
            bitmapUtils =  Utils.configBitmapUtil(mContext,bitmapUtils,true, Tools.getPhotoPath(mContext));
        }
        final ImageView photoImg = (ImageView) holder.getView(com.synoria.worldlist.R.id.img);
        // The local photo starts visible and the network image hidden; the network image takes
        // over only after it loads.
        photoImg.setVisibility(View.VISIBLE);
        netImageView.setVisibility(View.GONE);
        // With a picture id, the local zip picture is shown at once with a loading placeholder
        // while the online version is fetched; a zero id uses a type-based placeholder instead.
        if (recommendPOIBean.m_lPicId != 0) {
            Tools.getPoiZipPicByPathInTask(photoImg,recommendPOIBean.m_lPicId ,recommendPOIBean.m_sZipFullPath,(int) mContext.getResources().getDisplayMetrics().density,R.drawable.poiphoto_loading_s);
            // Replaces the last character of the relative path with "s/", so "photos/1/" becomes
            // "photos/1s/". The path must be non-empty, since substring(0, -1) throws.
            String OnlineRelativePath = recommendPOIBean.m_sOnlineRelativePath.substring(0,recommendPOIBean.m_sOnlineRelativePath.length()-1)+"s/";
            String fullPicUrl = Tools.getOnlinePicUrl(OnlineRelativePath, "" + recommendPOIBean.m_lPicId, false);
            bitmapUtils.display(netImageView,fullPicUrl, new BitmapLoadCallBack<ImageView>() {

                @Override
                public void onLoadCompleted(ImageView container,
                                            String uri,
                                            Bitmap bitmap,
                                            BitmapDisplayConfig config,
                                            BitmapLoadFrom from) {
                    // On success the network bitmap replaces the local picture; on failure nothing
                    // changes and the local one stays shown.
                    if (bitmap != null) {
                        photoImg.setVisibility(View.GONE);
                        netImageView.setVisibility(View.VISIBLE);
                        netImageView.setImageBitmap(bitmap);
                    }

                }

                @Override
                public void onLoadFailed(ImageView container,
                                         String uri,
                                         Drawable drawable) {

                }
            });
        } else {
            // A throwaway InfoBarItem carries only the three type fields PoiLogic needs to choose
            // the placeholder image.
            InfoBarItem item = new InfoBarItem();
            item.m_OrigPoitype = recommendPOIBean.m_OrigPoitype;
            item.m_poiRecommendedType = recommendPOIBean.m_poiRecommendedType;
            item.m_poiSponsorType = recommendPOIBean.m_poiSponsorType;
            PoiLogic.getInstance().setPoiListImgPicture2(mContext, null, photoImg, item);
        }

        // Travel-book rows make the whole row clickable and open full info for that single row
        // with a final argument of 0; other types attach separate handlers to the image and to the
        // info area.
        if(recommendPOIBean.viewType ==15){
            holder.getView(R.id.root_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<RecommendPOIBean> recommendList = new LinkedList<RecommendPOIBean>();
                    recommendList.add(recommendPOIBean);
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(recommendList), PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean), 1, 0);

                }
            });
        }else {
            holder.getView(R.id.layout_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trip rows (type 14) pass only the tapped row; other types pass the whole
                    // data list, title and panel rows included.
                    if(recommendPOIBean.viewType==14){
                        List<RecommendPOIBean> recommendList = new LinkedList<RecommendPOIBean>();
                        recommendList.add(recommendPOIBean);
                        SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(recommendList), PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean), 1, -1);
                    }
                    else{
                        SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mDataList), PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean), 1, -1);
                        // The network image starts forwarding taps to the local picture only after
                        // this handler has run once.
                        netImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                photoImg.performClick();
                            }
                        });
                    }
                }
            });
            holder.getView(com.synoria.worldlist.R.id.layout_fooptprint_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(recommendPOIBean.viewType==14){
                        List<RecommendPOIBean> recommendList = new LinkedList<RecommendPOIBean>();
                        recommendList.add(recommendPOIBean);
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(recommendList), PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean), 1, -1);
                    }
                    else{
                        // Builds a list of just the rows sharing the tapped row's type, so tapping
                        // a hotel (type 9) pages through hotels only.
                        List<RecommendPOIBean> recommendList = new LinkedList<RecommendPOIBean>();
                        for (int i = 0; i < mDataList.size(); i++) {
                            if(mDataList.get(i).viewType==recommendPOIBean.viewType){
                                recommendList.add(mDataList.get(i));
                            }
                        }
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(recommendList),PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean), 1, -1);
                        netImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                photoImg.performClick();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Stops pending loads in the review, reservation and information panels and drops those
     * references; the profile and trip panels are left as they are. The one-shot flags are not
     * reset, so binding again after this does not rebuild any panel.
     */
    public void destroyAdapterView(){
        if(cusReviewView!=null){
            cusReviewView.removeLoadRunnable();
            cusReviewView = null;
        }
        if(cusReservationView!=null){
            cusReservationView.removeLoadRunnable();
            cusReservationView = null;
        }
        if(cusInformationView!=null){
            cusInformationView.removeLoadRunnable();
            cusInformationView.removeListener();
            cusInformationView = null;
        }

    }
}
