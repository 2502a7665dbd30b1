/*
 * Shows up to three nearby shopping places for a point of interest in a detail panel. The
 * four-argument constructor builds the layout and then starts a query. getData posts a runnable to
 * CommonApplication.zorroHandler; it fetches nearby entries, stores them in recommendPOIBean and
 * sends mHandler a message that carries the runnable itself. mHandler fills the rows only if that
 * runnable is still the current query, and it notifies the callback with "shopping" in either
 * case. removeLoadRunnable cancels pending work and clears the current query, so any late result
 * is dropped.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.map.CouponFragmentActivity;
import com.synoria.map.adapters.LoadViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Debuglog;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShoppingView extends LinearLayout implements View.OnClickListener{

	
	/**
	 * The posted runnable writes this field and mHandler reads it after the message arrives, so
	 * rows are built from the latest fetch.
	 */
	private RecommendPOIBean[] recommendPOIBean;
	private Context mContext;
	private InfoBarItem mInfoItem;
	private LayoutInflater mInflater;
	private LoadViewCallBack callBack;
	private LinearLayout shoppingItemContainer;
	private View progressShopping;
	/**
	 * Reference point for each row's distance text; only the four-argument constructor sets it.
	 */
	private MPoint mPoint;
	/**
	 * Identifies the current query, and handleMessage compares each result message against it;
	 * null after removeLoadRunnable.
	 */
	private Runnable loadOfflineRunnable;


	public ShoppingView(Context context, InfoBarItem infoBarItem,MPoint point, LoadViewCallBack loadViewCallBack) {
		super(context);
		mContext = context;
		mInfoItem = infoBarItem;
		callBack = loadViewCallBack;
		this.mPoint =point;
		initView();
		// initView must run first so the container exists before any result is handled.
		getData();
	}

	public ShoppingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	private final int GET_DATA_SUCCESS = 1;
	/**
	 * A Handler built with no arguments uses the looper of the thread that creates this view, so
	 * fillView runs on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case GET_DATA_SUCCESS:
				// A result from a query that has since been dropped is ignored.
				if (msg.obj != loadOfflineRunnable) {
					break;
				}
				long currTime = System.currentTimeMillis();
				if (recommendPOIBean != null && recommendPOIBean.length > 0) {
					fillView();
				}
				// The callback fires even when no rows were filled, so the caller always learns
				// that loading ended for a query that was not cancelled.
				if (callBack != null) {
					callBack.loadViewComplete("shopping");
				}
				// currTime is taken after the message arrives, so the logged time covers only
				// filling the rows and running the callback.
				Debuglog.i("getPicRes", "shopping end time=="+(System.currentTimeMillis()-currTime));
				break;

			default:
				break;
			}	
		}

	};
	public void getData(){
		// Nearby POIs are loaded on the background handler, then shown via mHandler
		loadOfflineRunnable = new Runnable() {
			
			public void run() {
				recommendPOIBean = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float) mInfoItem.m_fx, (float) mInfoItem.m_fy, 3, 0f);
				// Sending the runnable as msg.obj lets the handler tell this query apart from a
				// newer or cancelled one.
				mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_SUCCESS, this));
			}
		};
		CommonApplication.zorroHandler.post(loadOfflineRunnable);
	}
	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		View v = mInflater.inflate(R.layout.poi_shopping_layout, null);
		addView(v);
		progressShopping = v.findViewById(R.id.progress_shopping);
		shoppingItemContainer = (LinearLayout)v.findViewById(R.id.shopping_item_container);
		v.findViewById(R.id.shopping_layout).setOnClickListener(this);
	}
	
	public void setLoadingIsShow(boolean isShow){
		if (progressShopping != null) {
			progressShopping.setVisibility(isShow?View.VISIBLE:View.GONE);
		}
	}
	private void fillView() {
		if (recommendPOIBean != null && recommendPOIBean.length > 0) {
			// The copy keeps every result, so the click handlers receive the full list while only
			// three rows are built; with five results there are three rows and a list of five.
			final List<RecommendPOIBean> shopList = new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIBean));
			int len = recommendPOIBean.length;
			int maxItem = 3;
			if(len > maxItem){
				len=maxItem;
			}
			shoppingItemContainer.removeAllViews();
			for (int i = 0; i < len; i++) {
				fillItemView(shopList, recommendPOIBean[i], shoppingItemContainer);
			}
		}
	}
	private void fillItemView(final List<RecommendPOIBean> shopList, final RecommendPOIBean bean, LinearLayout container) {
		View itemView = mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
		container.addView(itemView);

		ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
		itemView.findViewById(R.id.textview_time).setVisibility(View.GONE);
		TextView name = (TextView) itemView.findViewById(R.id.textview_title);
		RatingBar score = (RatingBar) itemView.findViewById(R.id.footprint_rating);
		TextView coupon = (TextView) itemView.findViewById(R.id.percentage);
		coupon.setVisibility(View.VISIBLE);
		TextView content = (TextView) itemView.findViewById(R.id.textview_content);
		TextView distance = (TextView) itemView.findViewById(R.id.textview_distance);
		TextView avisNum = (TextView) itemView.findViewById(R.id.textview_avis);
		TextView price = (TextView) itemView.findViewById(R.id.textview_price);
		TextView likeNumber = (TextView) itemView.findViewById(R.id.textview_like);
		TextView readNumber = (TextView) itemView.findViewById(R.id.textview_read);

		likeNumber.setText(""+ bean.m_nLikeNumber);
		readNumber.setText(""+ bean.m_nReadNumber);
		View shopInfoLayout = itemView.findViewById(R.id.layout_fooptprint_info);
		score.setRating(bean.m_fRank);
		avisNum.setText(bean.m_nReviewNumber + mContext.getString(R.string.sAvis));
		name.setText(bean.m_strTitle);
		content.setText(bean.m_strSummary.replace(("\r\n"), " "));
		String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, mPoint.x, mPoint.y);
		distance.setText(disStr);

		// m_nCoupon is read as a percent of the price: 100 hides the badge, and 80 shows "-20%".
		if (bean.m_nCoupon == 100) {
			coupon.setVisibility(View.GONE);
		} else {
			coupon.setVisibility(View.VISIBLE);
			coupon.setText("-" + (100 - bean.m_nCoupon) + "%");
		}

		// A nonzero picture id loads the image from the zip path in a task; otherwise the type
		// icon is used, or the default image when the icon id is 0.
		if(bean.m_nPicId!=0){
			// Density is cast to int, so a density of 1.5 is passed as 1.
			Tools.getPoiZipPicByPathInTask(imageView, bean.m_nPicId,bean.m_sZipFullPath,(int)(mContext.getResources().getDisplayMetrics().density), R.drawable.poiphoto_loading_s);
		}else{
			int iId = Tools.getPoiTypeImgId(mContext.getResources(), bean.m_poiType,  mContext.getPackageName(), 1);
			if (iId != 0){
				Drawable drawable = mContext.getResources().getDrawable(iId);
				imageView.setImageDrawable(drawable);
			}else{
				imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.z_poi_image));
			}
		}
		imageView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The cast requires the view to have been created with an Activity context.
				SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, 
						PoiLogic.getInstance().recommendPOI2InfoBarList(shopList), PoiLogic.getInstance().recommendPOI2InfoBar(bean), 1,-1);
			}
		});
		shopInfoLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext,
						PoiLogic.getInstance().recommendPOI2InfoBarList(shopList), PoiLogic.getInstance().recommendPOI2InfoBar(bean), 1,-1);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_layout:
			mContext.startActivity(new Intent(mContext, CouponFragmentActivity.class));
			break;

		default:
			break;
		}
	}
	
	public void removeLoadRunnable(){
		// Removing pending messages and the runnable, then clearing the reference, also makes the
		// check in handleMessage ignore a result from a fetch that was already running.
		mHandler.removeMessages(GET_DATA_SUCCESS);
		if(loadOfflineRunnable!=null){
		CommonApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
		}
		loadOfflineRunnable = null;
	}
}
