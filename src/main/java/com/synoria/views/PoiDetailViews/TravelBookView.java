/*
 * A LinearLayout that shows a travel-book panel: four overview links, up to five popular
 * destinations, a virtual-city strip of landmark tiles, a summary list, and shortcut tiles that
 * open other activities. The constructor inflates the layout and caches its widgets;
 * setInfoBarItemList chooses between content and no-result views; setTravelBookBean stores the
 * first non-null detail bean and fillData copies it into the widgets. fillData ends by starting
 * the virtual-city load. That load resolves a package id on CommonApplication.zorroHandler and
 * passes it to mHandler as GET_CITY_ID, which loads the landmark data and sends LOAD_TRAVEL_FINISH
 * to draw the strip. Taps go through onClick or per-row listeners to jumpToMap, jumpToWebView or
 * other activities.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.TravelBookLinkBean;
import com.makeramen.roundedimageview.RoundedImageView;
import com.synoria.CTopWnd;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.TravelSummaryPartBean;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.PlaceBrandNearbyActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.TravelBookDetailActivity;
import com.synoria.map.TravelBookListActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.MapHotelReservationFragment;
import com.synoria.map.fragments.MapNearAttractionFragment;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Tools;
import com.synoria.views.TripPositionView;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so one onClick serves the tiles, title bars and images registered in
 * initView and fillData; summary rows in fillSumarryContent get their own anonymous listeners
 * instead.
 */
public class TravelBookView extends LinearLayout implements View.OnClickListener{

    /**
     * Wrapper of the summary section, made visible by fillSumarryContent only when there is at
     * least one summary part.
     */
    private View enContentView;
	private LinearLayout sumarryContainer;
    private RoundedImageView pop1;
    private RoundedImageView pop2;
    private RoundedImageView pop3;
    private RoundedImageView pop4;
    private RoundedImageView pop5;
    private RoundedImageView virtualCity1;
    private RoundedImageView virtualCity2;
    private RoundedImageView virtualCity3;
    private RoundedImageView virtualCity4;
    private RoundedImageView virtualCity5;
	/**
	 * Links behind the five popular-destination images, taken from popularArray[0..4]; fillData
	 * resets them to null on every fill, and onClick reads them when an image is tapped.
	 */
	TravelBookLinkBean pop1Bean;
	TravelBookLinkBean pop2Bean;
	TravelBookLinkBean pop3Bean;
	TravelBookLinkBean pop4Bean;
	TravelBookLinkBean pop5Bean;

	private View pop4pop5;
	private View pop2pop3;
	private InfoBarItem mInfoItem;
	private View viewMoreSum;
	private View virtualCityViewMore;
	private TextView pop1TextView;
	private TextView pop2TextView;
	private TextView pop3TextView;
	private TextView pop4TextView;
	private TextView pop5TextView;
	/**
	 * Assigned by fillData from a four-entry overview array in the order tourism, information,
	 * history, geography.
	 */
	TravelBookLinkBean historyBean;
	TravelBookLinkBean geoeraphyBean;
	TravelBookLinkBean tourismBean;
	TravelBookLinkBean informationBean;
	private TextView top1TextView;
	private TextView top2TextView;
	private TextView top3TextView;
	private TextView top4TextView;
	private TextView top5TextView;
    private TextView city1Name;
    private TextView city2Name;
    private TextView city3Name;
    private TextView city4Name;
    private TextView city5Name;
    private View attractionTitleLayout;
    private View viewMorePop;
    private View viewAllAttraction;
    private Context mContext;
    private LayoutInflater mInflater;
    private View contentLayout;
    private View noResultLayout;
    private TripPositionView tripPositionView;
    private List<InfoBarItem> infoBarItemList;
    private TravelBookCallback travelBookCallback;
    private TravelBookDetailBean travelBookDetailBean;
    private View popularContainer;
    /**
     * Latch that makes setTravelBookBean accept only the first non-null bean; the
     * LOAD_TRAVEL_BOOK_BY_ID branch of mHandler replaces travelBookDetailBean directly and does
     * not consult it.
     */
    private boolean isSetTravelBookBean = false;
    private View virtualCityLayout;
    private MPoint mPoint;
    /**
     * Package id at the car position, read once in the constructor.
     */
    private int carPackageId;
    /**
     * Display density truncated to int, so 2.75 becomes 2 and 1.5 becomes 1; passed to the
     * zip-picture and landmark bitmap loaders.
     */
    private int screenDensity;
    /**
     * Landmark list for the virtual-city strip. createVirtualCityDataAndDisplay inserts a
     * synthetic entry at index 0, so tile n of the strip shows element n. removeLoadRunnable
     * clears the list and sets it to null.
     */
    private List<HeliVisitBean> heliVisitBeen;
    /**
     * Package id delivered by the GET_CITY_ID message; it keys the helicopter-data lookups and is
     * passed to the list activity.
     */
    private int cityId;

    /**
     * Inflation constructor: it only calls super, so mContext, mInflater and every widget field
     * stay null. The setters in this class need the three-argument constructor.
     */
    public TravelBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The order matters: mContext and mInflater must be assigned before initView, because initView
     * inflates through mInflater.
     */
    public TravelBookView(Context context, InfoBarItem infoBarItem, MPoint mPoint) {
        super(context);
        mInfoItem = infoBarItem;
        this.mPoint = mPoint;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The cast truncates the fractional density instead of rounding it.
        screenDensity = (int) mContext.getResources().getDisplayMetrics().density;
        MPoint point = CTopWnd.GetCarPosition();
        carPackageId = CTopWnd.GetPackageIdByPt(point.x, point.y);
        initView();
    }

    /**
     * A null list shows the no-result layout. Any non-null list, even an empty one, shows the
     * content layout. initData then wires the position selector only in the non-null case.
     * initView must already have run, which the three-argument constructor ensures.
     */
    public void setInfoBarItemList(List<InfoBarItem> infoBarItemList){
        this.infoBarItemList = infoBarItemList;
        if(infoBarItemList == null) {
            noResultLayout.setVisibility(VISIBLE);
            contentLayout.setVisibility(GONE);
        } else {
            noResultLayout.setVisibility(GONE);
            contentLayout.setVisibility(VISIBLE);
        }
        initData();
    }

    /**
     * Inflates travelbook_view, attaches it as the only child and caches the widgets. The three
     * title bars (attractions, summary, virtual city) reuse one layout with title_text and
     * view_more. Each view_more is made visible only by the fill methods once a count threshold is
     * met. Virtual-city images get their click listener here; popular images get theirs in
     * fillData, only for filled slots.
     */
    private void initView() {
        View parentView = mInflater.inflate(R.layout.travelbook_view, null);
        addView(parentView);
        tripPositionView = (TripPositionView) parentView.findViewById(R.id.trip_position_view);
        noResultLayout = parentView.findViewById(R.id.no_result_layout);
        contentLayout = parentView.findViewById(R.id.content_layout);
        viewAllAttraction = parentView.findViewById(R.id.view_all_attraction);
        viewAllAttraction.setOnClickListener(this);
        attractionTitleLayout = parentView.findViewById(R.id.attraction_title_layout);
        ((TextView)attractionTitleLayout.findViewById(com.login.R.id.title_text)).setText(mContext.getString(com.login.R.string.sPopularDestinations));
        viewMorePop = attractionTitleLayout.findViewById(com.login.R.id.view_more);
        // Tapping the whole attraction title bar behaves like view_all_attraction: both open
        // TravelBookListActivity in onClick.
        attractionTitleLayout.setOnClickListener(this);

        View sumarryTitleLayout = parentView.findViewById(R.id.sumarry_title_layout);
        ((TextView)sumarryTitleLayout.findViewById(com.login.R.id.title_text)).setText(mContext.getString(com.login.R.string.sSummary));
        viewMoreSum = sumarryTitleLayout.findViewById(com.login.R.id.view_more);
        sumarryTitleLayout.setOnClickListener(this);

        // The four shortcut tiles are dispatched by id in onClick.
        parentView.findViewById(R.id.mytrip_layout).setOnClickListener(this);
        parentView.findViewById(R.id.attraction_layout).setOnClickListener(this);
        parentView.findViewById(R.id.tour_layout).setOnClickListener(this);
        parentView.findViewById(R.id.hotel_booking_layout).setOnClickListener(this);

        pop1TextView = (TextView) parentView.findViewById(R.id.pop1_text);
        pop2TextView = (TextView) parentView.findViewById(R.id.pop2_text);
        pop3TextView = (TextView) parentView.findViewById(R.id.pop3_text);
        pop4TextView = (TextView) parentView.findViewById(R.id.pop4_text);
        pop5TextView = (TextView) parentView.findViewById(R.id.pop5_text);

        pop1 = (RoundedImageView) parentView.findViewById(R.id.popular1);
        pop2 = (RoundedImageView) parentView.findViewById(R.id.popular2);
        pop3 = (RoundedImageView) parentView.findViewById(R.id.popular3);
        pop4 = (RoundedImageView) parentView.findViewById(R.id.popular4);
        pop5 = (RoundedImageView) parentView.findViewById(R.id.popular5);

        top1TextView = (TextView) parentView.findViewById(R.id.trip_pop_top1);
        top2TextView = (TextView) parentView.findViewById(R.id.trip_pop_top2);
        top3TextView = (TextView) parentView.findViewById(R.id.trip_pop_top3);
        top4TextView = (TextView) parentView.findViewById(R.id.trip_pop_top4);
        top5TextView = (TextView) parentView.findViewById(R.id.trip_pop_top5);

        pop4pop5 = parentView.findViewById(R.id.pop4_pop5);
        pop2pop3 = parentView.findViewById(R.id.pop2_pop3);
        enContentView = parentView.findViewById(R.id.travel_book_content_cn);
        sumarryContainer = (LinearLayout) parentView.findViewById(R.id.sumarry_container);
        popularContainer = parentView.findViewById(R.id.popular_container);

        virtualCity1 = (RoundedImageView) parentView.findViewById(com.login.R.id.city1_img);
        virtualCity1.setOnClickListener(this);
        virtualCity2 = (RoundedImageView) parentView.findViewById(com.login.R.id.city2_img);
        virtualCity2.setOnClickListener(this);
        virtualCity3 = (RoundedImageView) parentView.findViewById(com.login.R.id.city3_img);
        virtualCity3.setOnClickListener(this);
        virtualCity4 = (RoundedImageView) parentView.findViewById(com.login.R.id.city4_img);
        virtualCity4.setOnClickListener(this);
        virtualCity5 = (RoundedImageView) parentView.findViewById(com.login.R.id.city5_img);
        virtualCity5.setOnClickListener(this);

        city1Name = (TextView) parentView.findViewById(com.login.R.id.city1_name);
        city2Name = (TextView) parentView.findViewById(com.login.R.id.city2_name);
        city3Name = (TextView) parentView.findViewById(com.login.R.id.city3_name);
        city4Name = (TextView) parentView.findViewById(com.login.R.id.city4_name);
        city5Name = (TextView) parentView.findViewById(com.login.R.id.city5_name);
        virtualCityLayout = parentView.findViewById(com.login.R.id.city_virtual_layout);
        ((TextView)virtualCityLayout.findViewById(com.login.R.id.title_text)).setText(com.login.R.string.sVirtualCity);
        virtualCityViewMore = virtualCityLayout.findViewById(com.login.R.id.view_more);
    }

    /**
     * When the user picks another position, the item replaces mInfoItem. jumpToMap and the title
     * extras read mInfoItem later. A modal processing dialog is then shown and the callback is
     * told. In this class the only dismissal is in the LOAD_TRAVEL_BOOK_BY_ID branch of mHandler.
     */
    private void initData() {
        if(infoBarItemList != null) {
            tripPositionView.setSelectedListener(new TripPositionView.SelectedListener() {
                @Override
                public void select(int index,InfoBarItem infoBarItem) {
                    mInfoItem = infoBarItem;
                    DialogShowLogic.showDialog(mContext, mContext.getString(com.login.R.string.sProcessing), false);
                    if(travelBookCallback != null) {
                        travelBookCallback.onDataChange(infoBarItem);
                    }
                }
            });
        }

    }

    /**
     * A null argument returns before the latch is set, so a later non-null bean is still accepted.
     * After the first non-null bean, every later call is ignored.
     */
    public void setTravelBookBean(TravelBookDetailBean travelBook){
        if(isSetTravelBookBean) {
            return;
        }
        if (travelBook == null) {
            return;
        }
        isSetTravelBookBean = true;
        travelBookDetailBean = travelBook;
        fillData();
    }

    /**
     * Fills the overview, then the popular slots, then starts the virtual-city load and builds the
     * summary. When the popular array is null the method returns early, so neither fillVirtualCity
     * nor fillSumarryContent runs.
     */
    private void fillData() {
        if (travelBookDetailBean == null) {
            return;
        }
        TravelBookLinkBean[] over = travelBookDetailBean.m_4OverView;
        // Only an array of exactly four entries is used. Any other length leaves the overview
        // beans and the container visibility unchanged.
        if (over != null && over.length == 4) {
            tourismBean = over[0];

            informationBean = over[1];

			historyBean =over[2];

			geoeraphyBean = over[3];


            popularContainer.setVisibility(VISIBLE);
        }


        TravelBookLinkBean[] popularArray = travelBookDetailBean.m_5PopularDestinations;
        if (popularArray == null) {
            return;
        }

        // The view-more marker is shown for five or more destinations and is never hidden here.
        if (popularArray.length >= 5) {
            viewMorePop.setVisibility(VISIBLE);
        }


        // Both rows are reset to visible and then hidden by count. With 3 entries only pop4pop5
        // goes; with 1 entry both rows go; with 4 or more both stay. With 0 entries both rows stay
        // visible, but every slot below is emptied.
        pop2pop3.setVisibility(VISIBLE);
        pop4pop5.setVisibility(VISIBLE);
        if (popularArray.length >= 2 && popularArray.length <= 3) {
            pop4pop5.setVisibility(GONE);
        } else if (popularArray.length == 1) {
            pop2pop3.setVisibility(GONE);
            pop4pop5.setVisibility(GONE);
        }


		// Clearing the beans first means a refill with a shorter array cannot keep stale links in
		// the higher slots.
		pop1Bean = pop2Bean = pop3Bean = pop4Bean = pop5Bean = null;
		if (popularArray != null && popularArray.length != 0) {
			// Only the first five entries are copied; the switch ignores the rest. The container
			// becomes visible as soon as the array has any element.
			for(int i = 0; i<popularArray.length; ++i) {

                popularContainer.setVisibility(VISIBLE);
				switch (i) {
				case 0:
					pop1Bean =popularArray[0];

					break;
				case 1:
					pop2Bean =popularArray[1];
					break;
				case 2:
					pop3Bean =popularArray[2];
					break;
				case 3:
					pop4Bean =popularArray[3];
					break;
				case 4:
					pop5Bean =popularArray[4];
					break;

				default:
					break;
				}
			}
		}
		

		// A filled slot first shows the bitmap from the zip package. setImageView may then replace
		// it with the online image, using the zip bitmap as placeholder and error image. An empty
		// slot clears the image and its listener, so onClick never calls jumpToMap for that slot.
		if (pop1Bean != null) {
			Bitmap bmp = Tools.getZipPicByZipPath(pop1Bean.m_photoId, pop1Bean.m_sZipFullPath, screenDensity);
			pop1.setImageBitmap(bmp);
			pop1.setOnClickListener(this);
			pop1TextView.setText(pop1Bean.m_strName);
			pop1TextView.setVisibility(VISIBLE);
			top1TextView.setVisibility(VISIBLE);
			setImageView(pop1Bean.m_sOnlineRelativePath, pop1Bean.m_photoId, pop1, bmp);
		}else {
			pop1TextView.setVisibility(GONE);
			top1TextView.setVisibility(GONE);
			pop1.setImageBitmap(null);
			pop1.setOnClickListener(null);
		}
		
		if (pop2Bean != null) {
			Bitmap bmp = Tools.getZipPicByZipPath(pop2Bean.m_photoId, pop2Bean.m_sZipFullPath, screenDensity);
			pop2.setImageBitmap(bmp);
			pop2.setOnClickListener(this);
			pop2TextView.setText(pop2Bean.m_strName);
			pop2TextView.setVisibility(VISIBLE);
			top2TextView.setVisibility(VISIBLE);
			setImageView(pop2Bean.m_sOnlineRelativePath, pop2Bean.m_photoId, pop2, bmp);
		}else {
			pop2TextView.setVisibility(GONE);
			top2TextView.setVisibility(GONE);
			pop2.setImageBitmap(null);
			pop2.setOnClickListener(null);
		}
		
		if (pop3Bean != null) {
			Bitmap bmp = Tools.getZipPicByZipPath(pop3Bean.m_photoId, pop3Bean.m_sZipFullPath, screenDensity);
	    	pop3.setImageBitmap(bmp);
	    	pop3.setOnClickListener(this);
	    	pop3TextView.setText(pop3Bean.m_strName);
	    	pop3TextView.setVisibility(VISIBLE);
	    	top3TextView.setVisibility(VISIBLE);
			setImageView(pop3Bean.m_sOnlineRelativePath, pop3Bean.m_photoId, pop3, bmp);
		}else {
			pop3TextView.setVisibility(GONE);
			top3TextView.setVisibility(GONE);
			pop3.setImageBitmap(null);
			pop3.setOnClickListener(null);
		}

		if (pop4Bean != null) {
			Bitmap bmp = Tools.getZipPicByZipPath(pop4Bean.m_photoId, pop4Bean.m_sZipFullPath, screenDensity);
	    	pop4.setImageBitmap(bmp);
	    	pop4.setOnClickListener(this);
	    	pop4TextView.setText(pop4Bean.m_strName);
	    	pop4TextView.setVisibility(VISIBLE);
	    	top4TextView.setVisibility(VISIBLE);
			setImageView(pop4Bean.m_sOnlineRelativePath, pop4Bean.m_photoId, pop4, bmp);
		}else {
			pop4TextView.setVisibility(GONE);
			top4TextView.setVisibility(GONE);
			pop4.setImageBitmap(null);
			pop4.setOnClickListener(null);
		}
		
		if (pop5Bean != null) {
			Bitmap bmp = Tools.getZipPicByZipPath(pop5Bean.m_photoId, pop5Bean.m_sZipFullPath, screenDensity);
	    	pop5.setImageBitmap(bmp);
	    	pop5.setOnClickListener(this);
	    	pop5TextView.setText(pop5Bean.m_strName);
	    	pop5TextView.setVisibility(VISIBLE);
	    	top5TextView.setVisibility(VISIBLE);

			setImageView(pop5Bean.m_sOnlineRelativePath, pop5Bean.m_photoId, pop5, bmp);
		}else {
			pop5TextView.setVisibility(GONE);
			top5TextView.setVisibility(GONE);
			pop5.setImageBitmap(null);
			pop5.setOnClickListener(null);
		}
        // These run only when the popular array was non-null, because of the early return above.
        fillVirtualCity();
		fillSumarryContent();
	}

    /**
     * Runs on CommonApplication.zorroHandler and reports back only through a GET_CITY_ID message
     * to mHandler. When Tools.isPANfileExist is true the package id comes from the map centre.
     * Otherwise Tools.getAdminId resolves it from the current position, and the result map must
     * carry the exact keys read below. onFailure sends nothing, and a result without success sends
     * nothing either, so the strip is not drawn in those cases.
     */
    public void fillVirtualCity() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if(Tools.isPANfileExist()) {
                    Message message = new Message();
                    message.what = GET_CITY_ID;
                    // The id is boxed into an Integer, and the GET_CITY_ID branch of mHandler
                    // unboxes it with an (int) cast.
                    message.obj = CTopWnd.GetMapCenterPackageId();
                    mHandler.sendMessage(message);
                } else {
                    MPoint mPoint = CTopWnd.GetPosition();
                    Tools.getAdminId(mPoint.x, mPoint.y, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object result, boolean isOnline) {
                            Map<String, String> adminMap = (Map<String, String>) result;
                            String isSuccess = adminMap.get("isSucess");
                            if(isSuccess.equals("true")) {
                                String packageIdStr = adminMap.get("packageId");
                                Message message = new Message();
                                message.what = GET_CITY_ID;
                                // parseInt throws NumberFormatException if packageId is missing or
                                // not numeric.
                                message.obj = Integer.parseInt(packageIdStr);
                                mHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String message) {

                        }
                    });
                }

            }
        });

    }

    /**
     * A null or empty list draws nothing. Otherwise a synthetic entry named by the sVirtualCity
     * string goes in at index 0, so tile 1 is a header with the default drawable and the landmarks
     * shift to tiles 2 to 5. For example, 7 landmarks give a list of 8, so tiles show landmarks 0
     * to 3 and view more appears.
     */
    private void createVirtualCityDataAndDisplay() {
        if(heliVisitBeen == null || heliVisitBeen.isEmpty()) {
            return;
        }
        HeliVisitBean virtualCityBean = new HeliVisitBean();
        virtualCityBean.setLandMarkName(mContext.getString(com.login.R.string.sVirtualCity));
        heliVisitBeen.add(0, virtualCityBean);
        fillVirtualCityView(cityId);
    }

    /**
     * Shows the strip and registers the title-bar click. The size >= 6 test means five real
     * landmarks plus the prepended entry. Tile 1 always gets the default drawable; the others load
     * through setVirtualCityImage. A name is written only when it is non-empty. Tiles at or beyond
     * the list size are left as they were.
     */
    public void fillVirtualCityView(final int packageId) {
        if(heliVisitBeen.size() > 0) {
            virtualCityLayout.setVisibility(VISIBLE);
            virtualCityLayout.setOnClickListener(this);
            if(heliVisitBeen.size() >= 6) {
                virtualCityViewMore.setVisibility(VISIBLE);
            }
            int size = heliVisitBeen.size();
            if (size > 0){
                HeliVisitBean bean = heliVisitBeen.get(0);
                virtualCity1.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(bean.getLandMarkName())){
                    city1Name.setVisibility(View.VISIBLE);
                    city1Name.setText(bean.getLandMarkName());
                }
                if(virtualCity1 != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), com.login.R.drawable.heli_default);
                    virtualCity1.setImageBitmap(bitmap);
                }
            }
            if (1 < size){
                HeliVisitBean bean = heliVisitBeen.get(1);
                virtualCity2.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(bean.getLandMarkName())){
                    city2Name.setVisibility(View.VISIBLE);
                    city2Name.setText(bean.getLandMarkName());
                }
                setVirtualCityImage(bean, virtualCity2);
            }
            if (2 < size) {
                HeliVisitBean bean = heliVisitBeen.get(2);
                virtualCity3.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(bean.getLandMarkName())){
                    city3Name.setVisibility(View.VISIBLE);
                    city3Name.setText(bean.getLandMarkName());
                }
                setVirtualCityImage(bean, virtualCity3);
            }
            if(3 < size){
                HeliVisitBean bean = heliVisitBeen.get(3);
                virtualCity4.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(bean.getLandMarkName())){
                    city4Name.setVisibility(View.VISIBLE);
                    city4Name.setText(bean.getLandMarkName());
                }
                setVirtualCityImage(bean, virtualCity4);
            }
            if(4 < size){
                HeliVisitBean bean = heliVisitBeen.get(4);
                virtualCity5.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(bean.getLandMarkName())){
                    city5Name.setVisibility(View.VISIBLE);
                    city5Name.setText(bean.getLandMarkName());
                }
                setVirtualCityImage(bean, virtualCity5);
            }

        }

    }

    /**
     * When offline helicopter data exists for cityId, the bitmap is read from it, and a null
     * result keeps the current image. Otherwise Tools.displayOnlineHelicopterPhoto loads the
     * picture into the view.
     */
    private void setVirtualCityImage(HeliVisitBean bean, RoundedImageView imageView) {
        if(imageView == null) {
            return;
        }
        boolean isOfflineHeliData = Tools.hasOfflineHelicopterData(cityId);
        if(isOfflineHeliData){
            Bitmap bmp = Tools.getLandMarkBitmap(bean.getPicName(),cityId, screenDensity);
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
            }
        }else{
            Tools.displayOnlineHelicopterPhoto(mContext, bean.getPicName(), cityId, imageView);
        }
    }

	/**
	 * An empty path or an id of 0 returns at once, so the caller's zip bitmap stays shown. The URL
	 * is built from the path and the id as a decimal string.
	 */
	public void setImageView(String mOnlinePath, long id, RoundedImageView imageView, Bitmap defaultBitmap) {
		if(TextUtils.isEmpty(mOnlinePath) || id == 0) {
			return;
		}

		String imageUrl = Tools.getOnlinePicUrl(mOnlinePath, 
				id+"", false);
        try{
            // With a local bitmap, it serves as both placeholder and error image, so a failed
            // download still shows the zip picture. Without one, Glide loads the URL with no
            // fallback.
            if (defaultBitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(defaultBitmap);
                Glide.with(mContext)
                        .load(imageUrl)
                        .apply(new RequestOptions()
                                .placeholder(bitmapDrawable)
                                .error(bitmapDrawable))
                        .into(imageView);
            }else{
                Glide.with(mContext).load(imageUrl).into(imageView);
            }
        }catch (Exception e){
            //Do nothing
        }

	}

	/**
	 * Rebuilds the summary list after clearing the old rows. It requires a non-null
	 * travelBookDetailBean; fillData checks for that before calling it.
	 */
	public void fillSumarryContent() {
		sumarryContainer.removeAllViews();
		TravelSummaryPartBean[] summaries = travelBookDetailBean.m_Summary;
		if (summaries == null || summaries.length == 0) {
			return;
		}
		boolean needViewMore = false;
		int index = 0;
		int linesChild = 0;
		// Count title lines plus child lines; stop once 20 lines are reached
		for (int i = 0; i < summaries.length; i++) {
			index ++;
			TravelSummaryPartBean travelSummaryPartBean = summaries[i];
			linesChild +=travelSummaryPartBean.m_2ndSummaries.length+1;
			if (linesChild >= 20) {
				needViewMore = true;
				break;
			}
		}
		// View more appears only when parts remain after the cut. In the example above with
		// exactly 3 parts, index equals the length, so it stays hidden.
		if (index < summaries.length && needViewMore) {
			viewMoreSum.setVisibility(VISIBLE);
		}
		if (!needViewMore) {
			index = summaries.length;
		}
		enContentView.setVisibility(VISIBLE);
		

        for (int i = 0;i < index; i++) {
            View view = mInflater.inflate(R.layout.travel_book_sumarry_item_layout, null);
            final TravelSummaryPartBean travelSummaryPartBean = summaries[i];
            TextView titleTextView = (TextView) view.findViewById(R.id.sumarry_title);
            titleTextView.setText(travelSummaryPartBean.m_1stSummary.m_strName);
            LinearLayout contentContainer = (LinearLayout) view.findViewById(R.id.sumarry_content_container);
            for(int j = 0;j < travelSummaryPartBean.m_2ndSummaries.length; j++){
                View childView = mInflater.inflate(R.layout.travel_book_sumarry_textview, null);
                TextView contentTextView = (TextView) childView.findViewById(R.id.sumarry_text);
                // Each child link is forced to one line regardless of the length of its name.
                contentTextView.setSingleLine(true);
                final TravelBookLinkBean m_2ndSummary = travelSummaryPartBean.m_2ndSummaries[j];
                contentTextView.setText("- "+m_2ndSummary.m_strName);
                contentContainer.addView(childView);
                // There are three cases. A sub-book that is not global opens the web view. A link
                // that is not a sub-book opens the map. A global sub-book becomes an InfoBarItem,
                // which opens the full POI page as a one-item list. The three conditions cover
                // every combination of the two flags.
                childView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(m_2ndSummary.m_bSubBook && !m_2ndSummary.m_bSubGlobalBook){
                            jumpToWebView(m_2ndSummary);
						}else if(!m_2ndSummary.m_bSubBook){
						    jumpToMap(m_2ndSummary);
						}else if(m_2ndSummary.m_bSubBook &&m_2ndSummary.m_bSubGlobalBook ){
                            InfoBarItem item = PoiLogic.getInstance().travelBook2InfoBarItem(m_2ndSummary);
                            List<InfoBarItem> infolist = new LinkedList<InfoBarItem>();
                            infolist.add(item);
                            SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, infolist, item, 1, 0);
						}
                    }
                });
            }
            // The title row uses the same three-way dispatch on the part's m_1stSummary link.
            titleTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TravelBookLinkBean m_1stSummary = travelSummaryPartBean.m_1stSummary;
                    if(m_1stSummary.m_bSubBook && !m_1stSummary.m_bSubGlobalBook){
                        jumpToWebView(m_1stSummary);
                    }else if(!m_1stSummary.m_bSubBook){
                        jumpToMap(m_1stSummary);
                    }else if(m_1stSummary.m_bSubBook &&m_1stSummary.m_bSubGlobalBook ){
						InfoBarItem item = PoiLogic.getInstance().travelBook2InfoBarItem(m_1stSummary);
						List<InfoBarItem> infolist = new LinkedList<InfoBarItem>();
						infolist.add(item);
						SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, infolist, item, 1, 0);
					}
                }
            });
            sumarryContainer.addView(view);
        }
    }

	
	@Override
	public void onClick(View v) {
		// Popular images carry a listener only when their bean is non-null, so these cases never
		// pass null to jumpToMap.
		switch (v.getId()) {
		case R.id.popular1:
			jumpToMap(pop1Bean);
			break;
		case R.id.popular2:
			jumpToMap(pop2Bean);
			break;
		case R.id.popular3:
			jumpToMap(pop3Bean);
			break;
		case R.id.popular4:
			jumpToMap(pop4Bean);
			break;
		case R.id.popular5:
			jumpToMap(pop5Bean);
			break;
		case R.id.attraction_title_layout:
		// Titles for this intent and the detail intent come from mInfoItem, which is either the
		// constructor argument or the last item picked in TripPositionView.
		case R.id.view_all_attraction:
			Intent intent = new Intent(mContext, TravelBookListActivity.class);
			intent.putExtra("travelBookbean", travelBookDetailBean);
			intent.putExtra("title",mInfoItem.m_strSimpleName);
			mContext.startActivity(intent);
			break;
		case R.id.sumarry_title_layout:
		case R.id.show_all_travelbook:

			Intent intent2 = new Intent();
			intent2.setClass(mContext, TravelBookDetailActivity.class);
			intent2.putExtra("title", mInfoItem.m_strSimpleName);
			intent2.putExtra("travelBookBean", travelBookDetailBean);
			intent2.putExtra("infoBarItem", mInfoItem);
			mContext.startActivity(intent2);
			break;
        // The tile indices 0 to 4 map directly into heliVisitBeen, so city1 refers to the
        // prepended virtual-city entry.
        case com.login.R.id.city1_img:
            Tools.jump2VirtualCity(mContext, heliVisitBeen, 0, false);
            break;
        case com.login.R.id.city2_img:
            Tools.jump2VirtualCity(mContext, heliVisitBeen, 1, false);
            break;
        case com.login.R.id.city3_img:
            Tools.jump2VirtualCity(mContext, heliVisitBeen, 2, false);
            break;
        case com.login.R.id.city4_img:
            Tools.jump2VirtualCity(mContext, heliVisitBeen, 3, false);
            break;
        case com.login.R.id.city5_img:
            Tools.jump2VirtualCity(mContext, heliVisitBeen, 4, false);
            break;
        case com.login.R.id.city_virtual_layout:
            Intent virtualIntent = new Intent(mContext, TravelBookListActivity.class);
            // The cast needs the list object to be Serializable at runtime; otherwise it throws
            // ClassCastException.
            virtualIntent.putExtra("heliVisitBeanList", (Serializable)heliVisitBeen);
            virtualIntent.putExtra("cityId", cityId);
            mContext.startActivity(virtualIntent);
			break;


            case com.login.R.id.boobuz_btn:
                Intent boobuzIntent= new Intent(mContext, BoobuzFragmentActivity.class);
                mContext.startActivity(boobuzIntent);
                break;


		case R.id.mytrip_layout:
            Intent mytripIntent = new Intent(mContext, PlaceBrandNearbyActivity.class);
            mytripIntent.putExtra("showType", 3);
            mContext.startActivity(mytripIntent);
			break;
		case R.id.tour_layout:
            Intent tripIntent = new Intent(mContext, TripFragmentActivity.class);
            mContext.startActivity(tripIntent);
			break;

		case R.id.attraction_layout:
            // The near-search map screen reads the fragment class name and a title resource id
            // from this bundle.
            Bundle bundle = new Bundle();
            bundle.putString("fragmentName", MapNearAttractionFragment.class.getName());
            bundle.putInt("nameResId", com.login.R.string.sAttraction);
            MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
			break;
		case R.id.hotel_booking_layout:
            Bundle hotelBundle = new Bundle();
            hotelBundle.putString("fragmentName", MapHotelReservationFragment.class.getName());
            hotelBundle.putInt("nameResId", com.login.R.string.sMainPageHotel);
            MapActivity.startMapActivityWithNearSearchFragment(mContext, hotelBundle);
			break;
		default:
			break;
		}
		
	}

	/**
	 * The folder path and, for offline links, the zip path come from the detail bean, while the
	 * HTML position, title and ids come from the link. Online links send isOnline and
	 * onlineTravelBookId. Offline links send travelBookId and packageId instead.
	 * travelBookDetailBean must be non-null, so this cannot follow removeLoadRunnable.
	 */
	public void jumpToWebView(TravelBookLinkBean travelBookLinkBean){
        Intent intent = new Intent(mContext, TbWebViewActivity.class);
		intent.putExtra("onlinefolderPath", travelBookDetailBean.m_sOnlineRelativePath);
        intent.putExtra("htmlPos", travelBookLinkBean.m_strHTMLPos);
        intent.putExtra("title", travelBookLinkBean.m_strName);
		if(travelBookLinkBean.isOnline) {
            intent.putExtra("isOnline", true);
            intent.putExtra("onlineTravelBookId", travelBookLinkBean.m_nItemId);
        } else {
            intent.putExtra("travelBookId", travelBookLinkBean.m_nItemId);
            intent.putExtra("packageId", travelBookLinkBean.m_nPackageId);
            intent.putExtra("zipFullPath", travelBookDetailBean.m_sZipFullPath);
        }
        mContext.startActivity(intent);
		
	}
	/**
	 * Builds the map intent on CommonApplication.zorroHandler. An existing map screen is cleared
	 * first through ActivityUtils. mInfoItem.isLoadOnLineInfo is read when the runnable runs, not
	 * at tap time, and picks between converting the link itself and looking up the trip POI by its
	 * item id. The target gets a single-item list, action search_result, mode 1 and poiHighLight
	 * 1.
	 */
	private void jumpToMap(final TravelBookLinkBean travelBookLinkBean) {
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				if(ActivityUtils.isExist2Map()) {
					ActivityUtils.clearMap2Map();
				}
				List<InfoBarItem> list = new ArrayList<InfoBarItem>();
				Intent intent = new Intent(mContext, MapActivity.class);
				InfoBarItem infoBarItem = null;
				if(mInfoItem.isLoadOnLineInfo) {
					infoBarItem = PoiLogic.getInstance().travelBookLinkBean2InfoBarItem(travelBookLinkBean);
					list.add(infoBarItem);
                    intent.putExtra("InfoBarItem", infoBarItem);
				} else {
					TripPoiInfoBean tourPoiDescById = CTopWnd.GetTourPoiDescById(travelBookLinkBean.m_nItemId);
					infoBarItem = PoiLogic.getInstance().tripPoiInfo2InfoBar(tourPoiDescById, "");
					list.add(infoBarItem);
                    intent.putExtra("InfoBarItem", infoBarItem);
				}
                intent.setAction("search_result");
                intent.putExtra("InfoBarList", (Serializable) list);
                intent.putExtra("mode", 1);
                intent.putExtra("poiHighLight", 1);
				mContext.startActivity(intent);
			}
		});
	}



	
	/**
	 * A null token removes every pending message and posted runnable on mHandler. Work already
	 * posted to CommonApplication.zorroHandler is not affected. The landmark list and detail bean
	 * are then dropped.
	 */
	public void removeLoadRunnable(){		
		mHandler.removeCallbacksAndMessages(null);
        if(heliVisitBeen!=null){
            heliVisitBeen.clear();
            heliVisitBeen = null;
        }
        travelBookDetailBean = null;
    }

    /**
     * Passed to Tools.initOnlineOfflineHeliData. On success it reloads the landmarks for the given
     * package and redraws the strip through createVirtualCityDataAndDisplay.
     */
    private Tools.DownloadHeliDataCallback downloadHeliDataCallback = new Tools.DownloadHeliDataCallback() {
        @Override
        public void onSuccess(int packageId) {
            heliVisitBeen = Tools.initLandMarkPosition(packageId);
            createVirtualCityDataAndDisplay();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. GET_CITY_ID
     * stores cityId and posts the landmark load to CommonApplication.zorroHandler, and that load
     * sends LOAD_TRAVEL_FINISH back here. LOAD_TRAVEL_BOOK_BY_ID swaps in a new detail bean,
     * bypassing the setTravelBookBean latch, refills the panel and dismisses the dialog shown by
     * the position selector.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case GET_CITY_ID:
                    // Unboxes the Integer placed in msg.obj by fillVirtualCity; any other object
                    // type throws ClassCastException.
                    cityId = (int) msg.obj;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            heliVisitBeen = Tools.initOnlineOfflineHeliData(cityId, downloadHeliDataCallback);
                            mHandler.sendEmptyMessage(LOAD_TRAVEL_FINISH);
                        }
                    };
                    CommonApplication.zorroHandler.post(runnable);
                    break;
                case LOAD_TRAVEL_BOOK_BY_ID:
                    travelBookDetailBean = (TravelBookDetailBean) msg.obj;
                    fillData();
                    DialogShowLogic.dimissDialog();
                    break;
                case LOAD_TRAVEL_FINISH:
                    createVirtualCityDataAndDisplay();
                    break;
            }


        }
    };
    /**
     * Message codes for mHandler. They are public, so other classes can use LOAD_TRAVEL_BOOK_BY_ID
     * to deliver a detail bean.
     */
    public static final int GET_CITY_ID = 1;
    public static final int LOAD_TRAVEL_BOOK_BY_ID = 2;
    public static final int LOAD_TRAVEL_FINISH = 3;
    public void setTravelBookCallback(TravelBookCallback travelBookCallback) {
        this.travelBookCallback = travelBookCallback;
    }

    /**
     * Receives the InfoBarItem the user selects in TripPositionView, right after the processing
     * dialog is shown.
     */
    public interface TravelBookCallback {
        public void onDataChange(InfoBarItem infoBarItem);
    }
}
