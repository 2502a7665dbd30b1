/*
 * Shows a trip's points of interest on a POI detail page: a comma-joined summary of every name,
 * plus up to five item rows with picture, counters, rating and distance from a reference point.
 * setData stores the beans and builds the views only on its first call. Tapping the header, the
 * summary or the show-all link opens TripDetailInfoActivity with the full array. The route button
 * turns each trip point into a RecommendPOIBean, asks CTopWnd for a multi-point path on
 * CommonApplication.zorroHandler, then starts MapActivity on the UI thread.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.MapActivity;
import com.synoria.map.TripDetailInfoActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TripView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private TripPoiInfoBean[] mTripInfoBeans;
	private POIDetailInfoBean poiDetailBean;
	private InfoBarItem mInfoBarItem;
	private LayoutInflater mInflater;
	private LinearLayout tripItemContainer;
	private TextView tripDescTv;
	private View viewMore;
	private View clickShowAllView;
	private MPoint mPoint;
	/**
	 * Set on the first setData call even when the array is null, so every later call is ignored
	 * and the shown data can never be replaced.
	 */
	private boolean isLoad;
	private BitmapUtils bitmapUtils;
	private final int FILL_TRIP=1;
	/**
	 * A FILL_TRIP message runs fillView again with the stored array, which appends rows to the
	 * container without clearing the ones already there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILL_TRIP:
				fillView(mTripInfoBeans);
				break;
			}
		}
	};
	private long[] ids;
	public TripView(Context context) {
		super(context);
		mContext=context;
	}
	

	
	public TripView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}


	/**
	 * Must run before fillView, which relies on mInflater, tripDescTv, viewMore, clickShowAllView,
	 * tripItemContainer and bitmapUtils all being set here.
	 */
	private void initView(){
		mInflater=LayoutInflater.from(mContext);
		View tripView=mInflater.inflate(R.layout.poi_trip_layout_model_temp, null);
		addView(tripView);
	
		tripView.findViewById(R.id.trip_top_layout).setOnClickListener(this);
		tripView.findViewById(R.id.route_plan_view).setOnClickListener(this);
		tripDescTv=(TextView)tripView.findViewById(R.id.trip_name);
		tripDescTv.setOnClickListener(this);
		
		tripItemContainer=(LinearLayout)tripView.findViewById(R.id.trip_item_container);
		
		clickShowAllView=tripView.findViewById(R.id.click_show_all);
		clickShowAllView.setOnClickListener(this);
		// findViewById on this layout finds these views only because the template was added as a
		// child just above.
		viewMore = findViewById(com.login.R.id.view_more);
		TextView title =(TextView) findViewById(com.login.R.id.title_text);
		title.setText(mContext.getString(com.login.R.string.sTrip));
		bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
	}
	
	/**
	 * If tripPoiArray is null the fields are still stored but no views are inflated, so none of
	 * the click listeners exist; clickRoutePlan can still be called directly.
	 */
	public void setData(TripPoiInfoBean[] tripPoiArray,POIDetailInfoBean poiDetailBean,InfoBarItem mInfoBarItem,MPoint mPoint){
		if (!isLoad) {
			isLoad=true;
			 this.mTripInfoBeans=tripPoiArray;
			 this.poiDetailBean=poiDetailBean;
			 this.mInfoBarItem=mInfoBarItem;
			 this.mPoint=mPoint;
			if (mTripInfoBeans!=null) {
				initView();
				fillView(tripPoiArray);
			}
		}
	}
	
	private void fillView(TripPoiInfoBean[] tripPoiArray){
	    // An empty or null array returns before any view changes, so the show-all link keeps its
	    // default visibility from the layout.
	    if(tripPoiArray==null||tripPoiArray.length<=0){
	    	return;
	    }
		int nSize=tripPoiArray.length;
		// The thresholds differ: viewMore appears at five or more, while the show-all link stays
		// only above five. With exactly 5 items viewMore is visible, the show-all link is gone and
		// 5 rows are drawn.
		if (nSize>=5) {
			viewMore.setVisibility(View.VISIBLE);
		}
		StringBuffer sb=new StringBuffer();
		// Joins every name, not just the listed five. Names A, B, C give "A, B, C", with no
		// separator after the last one.
		for (int i = 0; i < nSize; i++) {
			if (i!=nSize-1) {
				sb.append(tripPoiArray[i].name);
				sb.append(", ");
			}else {
				sb.append(tripPoiArray[i].name);
			}
			
		}
		tripDescTv.setMaxLines(5);
		tripDescTv.setVisibility(View.VISIBLE);
		tripDescTv.setText(sb.toString());
		// Only the first five items are listed inline
		if (nSize>5) {
			nSize=5;
		}else {
			clickShowAllView.setVisibility(View.GONE);
		}
		// The sublist holds only the displayed beans. Each row uses it to detect the last row and
		// to build the InfoBar list for navigation, so tapping a row pages only among the shown
		// items. With 8 beans, rows #1 to #5 are drawn and index 4 counts as last.
		final List<TripPoiInfoBean> list= new ArrayList<TripPoiInfoBean>(Arrays.asList(tripPoiArray)).subList(0, nSize);
        for (int i = 0; i < nSize; i++) {
        	final TripPoiInfoBean bean=tripPoiArray[i];
        	fillItemView(list, bean, i, tripItemContainer);
		}
		
		
	}
	/**
	 * Inflates one row, appends it to the container and fills it from the bean; i is the row's
	 * 0-based position within list.
	 */
	private void fillItemView(final List<TripPoiInfoBean> list,final TripPoiInfoBean bean,int i,LinearLayout tripItemContainer){
		View item=mInflater.inflate(R.layout.item_trip_layout, null);
	  	tripItemContainer.addView(item);
	  	// The last row hides its bottom dash line and divider, and the first row hides its top
	  	// dash line, so a single-item list hides both dash lines.
	  	if (i==list.size()-1) {
	  		item.findViewById(R.id.bottom_dashline).setVisibility(View.GONE);
	  		item.findViewById(R.id.item_divider).setVisibility(View.GONE);
		}
		if (i==0) {
			item.findViewById(R.id.top_dashline).setVisibility(View.GONE);
		}
		
		View viewFootPrint=item.findViewById(R.id.layout_fooptprint_info);
		CircleImageView img=(CircleImageView)item.findViewById(R.id.img);
		TextView title=(TextView)item.findViewById(com.login.R.id.textview_title);
		TextView content=(TextView)item.findViewById(com.login.R.id.textview_content);
		TextView time=(TextView)item.findViewById(com.login.R.id.textview_time);
		TextView distance=(TextView)item.findViewById(com.login.R.id.textview_distance);
		
		TextView avis=(TextView)item.findViewById(com.login.R.id.textview_avis);
		TextView like=(TextView)item.findViewById(com.login.R.id.textview_like);
		TextView read=(TextView)item.findViewById(com.login.R.id.textview_read);
		RatingBar ratingBar = (RatingBar) item.findViewById(com.login.R.id.footprint_rating);
		

		avis.setText(bean.m_nReviewNumber+mContext.getString(com.login.R.string.sAvis));
		like.setText(""+bean.m_nLikeNumber);
		read.setText(""+bean.m_nReadNumber);
		
		ratingBar.setRating(bean.m_fRank);
		
		title.setText(bean.name);
		time.setVisibility(View.GONE);
		TextView textNumber=(TextView)item.findViewById(R.id.text_number);
		// Rows are numbered from 1, so index 0 shows "#1".
		textNumber.setText("#"+(i+1));
		
		if (!TextUtils.isEmpty(bean.m_strSummary)) {
			content.setText(bean.m_strSummary.trim());
		}
		// Distance from the bean's point to mPoint; mPoint must be non-null, as passed to setData.
		distance.setText(SearchLogic.getInstance().getDis(bean.pointx, bean.pointy, mPoint.x, mPoint.y));
		
		// A non-zero picture id loads either an online URL through bitmapUtils or a bitmap from
		// the zip file. A zero id falls back to the brand or type picture derived from the
		// original POI type.
		long imgIndex = bean.m_lPicId;
		if (imgIndex != 0) {
			if (bean.isOnline) {
				String url = Tools.getOnlinePicUrl(bean.m_sOnlineRelativePath, ""+bean.m_lPicId, true);
				bitmapUtils.display(img, url);
			}else{
				// The screen density is cast to int and so truncated: 1.5 becomes 1 and 2.75
				// becomes 2.
				Bitmap bitmap=Tools.getZipPicByZipPath(imgIndex, bean.m_sZipFullPath,(int)mContext.getResources().getDisplayMetrics().density);
				if (bitmap!=null) {
					img.setImageBitmap(bitmap);
				}else {
					Drawable defDrawable = mContext.getResources().getDrawable(com.login.R.drawable.z_poi_image);
					img.setImageDrawable(defDrawable);
				}
			}
		}else{
			String smallClassId = Tools.getPoiTypeImgId2(bean.m_OrigPoitype, 1);
			PoiLogic.getInstance().displayPoiBrandPic(mContext, smallClassId, bitmapUtils, img,true);
		}
		// Both listeners convert the list and the bean into InfoBar items under the "my trip"
		// label. The picture tap uses clickItemIntentLogic and the row body uses
		// clickItemShowFullPoiInfo. Both cast mContext to Activity, so the view must live in an
		// Activity context.
		img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(list,mContext.getString(com.login.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(bean,mContext.getString(com.login.R.string.sMyTrip)), 1, -1);
				
			}
		});
		viewFootPrint.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(list,mContext.getString(com.login.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(bean,mContext.getString(com.login.R.string.sMyTrip)), 1, -1);
			}
		});
	}

	/**
	 * The header, the summary and the show-all link all open the detail activity with the full
	 * array, not the five-item sublist. This requires mInfoBarItem and poiDetailBean to be
	 * non-null.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trip_top_layout:
		case R.id.trip_name:
		case R.id.click_show_all:
		{
			Intent intent = new Intent(mContext,TripDetailInfoActivity.class);
			intent.putExtra("title", mInfoBarItem.m_strSimpleName);
			intent.putExtra("newTripBean", poiDetailBean.m_tripBean);
			intent.putExtra("zipFullPath", poiDetailBean.m_sZipFullPath);
			intent.putExtra("isOnline", poiDetailBean.isOnLineInfo);
			intent.putExtra("tripPoiInfo", mTripInfoBeans);
			mContext.startActivity(intent);
		}
		break;
		case R.id.route_plan_view:
			clickRoutePlan();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns silently when setData has never supplied a POI detail bean. Otherwise it switches to
	 * car mode, shows a loading dialog, and posts the path calculation to zorroHandler.
	 */
	public void clickRoutePlan(){
		if (poiDetailBean==null) {
			return;
		}
		Tools.changeToCarModeForOnlinePathCal();
		DialogShowLogic.showDialog(mContext, getResources().getString(com.login.R.string.sLoading), false);
		CommonApplication.zorroHandler.post(new Runnable() {
            
            @Override
            public void run() {
                CTopWnd.OnMapViewStyleChanged(3);
                PositionLogic.hideAllIconOnMap();
                final Intent mapintent = new Intent(mContext,MapActivity.class);
                // With no trip points the map opens without a route and no path is calculated.
                if (mTripInfoBeans == null || mTripInfoBeans.length == 0) {
                    mapintent.putExtra("showRoute", false);
                } else {
                    // Copies each point's title, address, coordinates, id and type fields into a
                    // new bean, keeping the array order as the waypoint order passed to
                    // CalcPathWithMultiPt.
                    RecommendPOIBean[] tmpArray = new RecommendPOIBean[mTripInfoBeans.length];
                    for(int nIndex = 0; nIndex < mTripInfoBeans.length;nIndex++){
                        TripPoiInfoBean bean = mTripInfoBeans[nIndex];
                        RecommendPOIBean item = new RecommendPOIBean();
                        item.m_strTitle = bean.name;
                        item.m_strAddress = bean.strAddress;
                        item.m_fPtX = bean.pointx;
                        item.m_fPtY = bean.pointy;
                        item.m_lItemId = bean.m_PoiId;
                        item.m_OrigPoitype = bean.m_OrigPoitype;
                        item.m_poiSponsorType = bean.m_poiSponsorType;
                        item.m_poiRecommendedType = bean.m_poiRecommendedType;
                        tmpArray[nIndex] = item;
                    }
                    CTopWnd.CalcPathWithMultiPt(tmpArray);
                    mapintent.putExtra("showRoute", true);
                }
                mapintent.setAction("my_trip");
                // The activity start is handed to the top activity's UI thread. The dialog is then
                // dismissed right after posting, on the handler's thread, so it may close before
                // MapActivity appears.
                ActivityUtils.getTopActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mContext.startActivity(mapintent);
                        
                    }
                });
                DialogShowLogic.dimissDialog(); 
            }
        }); 
	}
}
