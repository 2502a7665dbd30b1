/*
 * A bottom bar for a recommended point of interest: it shows distance and address, price,
 * previous/next arrows, and buttons for nearby search, navigation, sharing, favoriting and liking.
 * Callers are expected to pass the InfoBarItem first, which fills the distance text and reads the
 * like state from the local database, and then the POIDetailInfoBean, which puts that distance
 * text in front of the address. Every button goes to onClick, which chooses an action by view id.
 * Navigation and previous/next are handed to the callbacks. Favorite toggles a local record
 * tracked by favoriteDbId, and like sends a network request whose success updates the local like
 * record and the count text.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.PoiLikeRecordBean;
import com.synoria.db.PoiLikeOperDb;
import com.synoria.im.activity.ImCreateGroupActivity;
import com.synoria.map.NearPoiActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

public class RecommendPoiBottomView extends LinearLayout implements View.OnClickListener{
	private POIDetailInfoBean poiDetailInfoBean;
	private InfoBarItem infoBarItem;
	private ImageView recommendFavoriteImg;
	private TextView recommendFavoriteTv;
	/**
	 * -1 or 0 means the point is not favorited; any other value is the record id that a second
	 * click deletes.
	 */
	public int favoriteDbId;
	private View recommendFavoriteLayout;
	private View recommendNavLayout;
	private View recommendShareLayout;
	private PoiDetailInfoItemView.DetailItemClickListener detailItemClickListener;
	private PoiBottomInfoView.ChangeCallback changeCallback;
	private DetailViewCallBack detailCallBack;
	private Context mContext;
	private LayoutInflater mInflater;
	private View recommendSearchNearbyLayout;
	private TextView priceTv;
	/**
	 * Filled only when the distance is shown, then reused as the prefix in setPOIDetailInfoBean;
	 * otherwise it stays empty.
	 */
	private String disStr = "";
	private CharSequence addressStr = "";
	private TextView distanceContentTv;
	
	private View recommendPreImg;
	private View recommendNextImg;
	
	//点赞
	private View like_layout;
	private ImageView like_img;
	private TextView like_tv;
	private ProgressBar like_progress;
	/**
	 * Chooses between the like and dislike requests. It is read from the local database in
	 * initLike and changed afterwards only by a successful request or setLike.
	 */
	private boolean isLike;
	/**
	 * Key for local like records (user id, static latitude/longitude, name), built in initLike, so
	 * it exists only once setInfoBarItem has run.
	 */
	private PoiLikeRecordBean poiLikeRecordBean;
	
	public RecommendPoiBottomView(Context context,AttributeSet attrs){
		super(context,attrs);
		this.mContext = context;
		initView();
	}
	public RecommendPoiBottomView(Context context){
		super(context);
		this.mContext = context;
		initView();
	}
	
	/**
	 * The layout is inflated with no parent and then added as a child. findView wires fields and
	 * listeners, so both constructors run this before any setter can touch a view.
	 */
	public void initView(){
		mInflater = LayoutInflater.from(mContext);
		View rootView = mInflater.inflate(R.layout.recommend_poi_bottom_view, null,false);
		this.addView(rootView);
		findView(rootView);
	}
	
	public void setInfoBarItem(InfoBarItem infoBarItem){
		this.infoBarItem = infoBarItem;
		Debuglog.i("ddd","info="+infoBarItem.toString());
		MPoint carPoint = CTopWnd.GetCarPosition();
		// With no position fix, or with a point at exactly 0,0 (treated as having no coordinates),
		// the distance is hidden and disStr keeps its previous value.
		if(!SynoriaApplication.isPositionSuccess || (Float.compare((float) infoBarItem.m_fx, 0)==0 && Float.compare((float) infoBarItem.m_fy, 0)==0)){
			distanceContentTv.setVisibility(View.GONE);
		}else{
			distanceContentTv.setVisibility(View.VISIBLE);
			disStr = SearchLogic.getInstance().getDis((float) infoBarItem.m_fx, (float) infoBarItem.m_fy, carPoint.x, carPoint.y);
			distanceContentTv.setText(disStr);
		}
		// initLike reads infoBarItem, so it must come after the field is assigned.
		initLike();
	}
	
	private void initLike(){
		poiLikeRecordBean = new PoiLikeRecordBean();
		poiLikeRecordBean.setSelfId(SettingUtil.getInstance().getUserId());
		poiLikeRecordBean.setStaticLat((int)infoBarItem.m_nStaticLat);
		poiLikeRecordBean.setStaticLng((int)infoBarItem.m_nStaticLng);
		poiLikeRecordBean.setStaticName(infoBarItem.m_sStaticName);
		
		// The like state comes only from the local record; no request is made here.
		isLike = PoiLikeOperDb.getInstance().hasPoiLikeRecord(poiLikeRecordBean);
		if(isLike){
			like_img.setImageResource(com.login.R.drawable.icon_like_selected_night);
		}else{
			like_img.setImageResource(com.login.R.drawable.icon_like);
		}
	}
	
	public void setPOIDetailInfoBean(POIDetailInfoBean infoBean){
		poiDetailInfoBean = infoBean;
		
		if(!TextUtils.isEmpty(poiDetailInfoBean.m_strAddress)){
			addressStr = poiDetailInfoBean.m_strAddress;
			// With a position fix, the text becomes "distance  |  address". For disStr "1.2km"
			// (length 5), the grey span covers indexes 5 to 8: two spaces, the bar and one space.
			// If the distance view was hidden in setInfoBarItem, this text stays hidden too.
			if(SynoriaApplication.isPositionSuccess){
				SpannableString spanString;
				spanString = new SpannableString(disStr+"  |  "+addressStr);
				spanString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(com.login.R.color.gray1)), disStr.length(), disStr.length()+4,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				distanceContentTv.setText(spanString);
			}else{
				distanceContentTv.setText(addressStr);
			}
		}
	}
	public void setPrice(String priceStr){
		priceTv.setText(priceStr);
	}
	
	public void setIsShowPreImg(boolean isShowPre){
		recommendPreImg.setVisibility(isShowPre?VISIBLE:INVISIBLE);
	}
	public void setIsShowNextImg(boolean isShowNext){
		recommendNextImg.setVisibility(isShowNext?VISIBLE:INVISIBLE);
	}
	
	/**
	 * The id is stored before the icon is swapped, because the favorite click decides between
	 * adding and deleting from this id alone.
	 */
	public void setFavoriteView(boolean isFavorited,int favoriteId){
		this.favoriteDbId = favoriteId;
		if(isFavorited){
			recommendFavoriteImg.setImageResource(com.login.R.drawable.icon_poi_collect_down);
			recommendFavoriteTv.setText(com.login.R.string.sAddedFavorite);
		}else{
			recommendFavoriteImg.setImageResource(com.login.R.drawable.icon_poi_collect);
			recommendFavoriteTv.setText(com.login.R.string.sAddToFavorite);
		}
	}
	
	public void setDetailItemClickListener(PoiDetailInfoItemView.DetailItemClickListener detailItemClickListener){
		this.detailItemClickListener = detailItemClickListener;
	}
	public void setChangeCallback(PoiBottomInfoView.ChangeCallback  changeCallback){
		this.changeCallback = changeCallback;
	}
	public void setDetailViewCallBack(DetailViewCallBack callBack){
		this.detailCallBack = callBack;
	}
	
	private void findView(View view){
		distanceContentTv = (TextView) view.findViewById(R.id.distance_content_tv);
		priceTv = (TextView) view.findViewById(R.id.price_tv);
		recommendPreImg = view.findViewById(R.id.pre_img);
		recommendNextImg = view.findViewById(R.id.next_img);
		recommendSearchNearbyLayout = view.findViewById(R.id.search_nearby_layout);
		recommendShareLayout = view.findViewById(R.id.share_layout);
		recommendNavLayout = view.findViewById(R.id.nav_layout);
		recommendFavoriteLayout = view.findViewById(R.id.favorite_layout);
		recommendFavoriteTv = (TextView) view.findViewById(R.id.favorite_tv);
		recommendFavoriteImg = (ImageView) view.findViewById(R.id.favorite_img);
		
		like_layout = view.findViewById(R.id.like_layout);
		like_img = (ImageView) view.findViewById(R.id.like_img);
		like_tv = (TextView) view.findViewById(R.id.like_tv);
		like_progress = (ProgressBar) view.findViewById(R.id.like_progress);
		
		initListener();
	}
	
	/**
	 * All of these go to onClick, which tells them apart by view id.
	 */
	private void initListener(){
		recommendPreImg.setOnClickListener(this);
		recommendNextImg.setOnClickListener(this);
		recommendSearchNearbyLayout.setOnClickListener(this);
		recommendShareLayout.setOnClickListener(this);
		recommendShareLayout.setOnClickListener(this);
		recommendNavLayout.setOnClickListener(this);
		recommendFavoriteLayout.setOnClickListener(this);
		like_layout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.search_nearby_layout) {
			Intent nearbyIntent = new Intent(mContext,NearPoiActivity.class);
			// The nearby screen gets "type" true, and the name only when detail info has been
			// loaded.
			nearbyIntent.putExtra("type", true);
			if(poiDetailInfoBean!=null){
				nearbyIntent.putExtra("name", poiDetailInfoBean.m_sStaticName);
			}
			mContext.startActivity(nearbyIntent);
		} else if (id == R.id.nav_layout) {
			if(detailCallBack!=null){
				detailCallBack.onClick(R.id.nav_layout,infoBarItem);
			}
		} else if (id == R.id.share_layout) {
			// Type 171 is shared into a chat-group screen as JSON and needs a logged-in user (id
			// above 0). Without one, a toast is shown and nothing is shared.
			if(infoBarItem.m_OrigPoitype == 171){
				if(SettingUtil.getInstance().getUserId()<=0){
					Tools.showToast(com.login.R.string.sFriendLogin);
					return;
				}
				Tools.fillUserInfo(mContext, infoBarItem.m_lBoobuzUserId, null, null,new SetUserInfoCallBack(){
					@Override
					public void setUserInfo(String name, String url, long distance) {
						infoBarItem.nickName = name;
					    infoBarItem.userAvatar=url;
					}});
				String shareMsgJson = ToJsonUtils.getShareMsgJson(infoBarItem);
				Intent intent=new Intent(mContext,ImCreateGroupActivity.class);
				intent.putExtra("bPoi", true);
				intent.putExtra("content", shareMsgJson);
				mContext.startActivity(intent);
				return;
			}
			// Types 903 and 174 share nothing.
			if(infoBarItem.m_OrigPoitype == 903||infoBarItem.m_OrigPoitype == 174){
				return;
			}
			// A trip item with loaded detail takes the summary and online path from the detail
			// before it is shared.
			if(infoBarItem.m_lTripId!=0&&poiDetailInfoBean!=null){
				infoBarItem.m_sContent = poiDetailInfoBean.m_strSummary;
				infoBarItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
				Tools.sharePoi(mContext,infoBarItem);
				return;
			}
			if(infoBarItem.m_OrigPoitype == 902&&poiDetailInfoBean!=null){
				infoBarItem.m_sContent = poiDetailInfoBean.m_strSummary;
				// The first local photo id becomes the small picture; with no photos it is reset
				// to 0.
				if(poiDetailInfoBean.m_lLocalPhotoIds!=null&&poiDetailInfoBean.m_lLocalPhotoIds.length>0){
					infoBarItem.m_nSmallPicId = poiDetailInfoBean.m_lLocalPhotoIds[0];
				}else{
					infoBarItem.m_nSmallPicId = 0;
				}
				infoBarItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
				Tools.sharePoi(mContext,infoBarItem);
				return;
			}
			// Default path: the address, server id, coordinates, name and paths are copied from
			// the detail when present; without a detail the item is shared as it is.
			if(poiDetailInfoBean!=null){
				infoBarItem.poiAddress = poiDetailInfoBean.m_strAddress;
				infoBarItem.snapShotId = poiDetailInfoBean.m_lServerPoiId;
				infoBarItem.m_nStaticLat = poiDetailInfoBean.m_nStaticLat;
				infoBarItem.m_nStaticLng = poiDetailInfoBean.m_nStaticLng;
				infoBarItem.m_sStaticName = poiDetailInfoBean.m_sStaticName;
				infoBarItem.m_sOnlineRelativePath = poiDetailInfoBean.m_sOnlineRelativePath;
				infoBarItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
			}
			Tools.sharePoi(mContext,infoBarItem);
		} else if (id == R.id.favorite_layout) {
			// Add branch. It needs the detail bean, sets favoriteType 3, prefers the simple name
			// over the static name, and copies picture ids only when they are nonzero, so existing
			// ones are kept. The id returned by addFavorite is stored so that the next click
			// deletes that record.
			if(favoriteDbId==-1||favoriteDbId==0){//收藏
				if(poiDetailInfoBean==null){
					return;
				}
				poiDetailInfoBean.favoriteType = 3;
				if(!TextUtils.isEmpty(infoBarItem.m_strSimpleName)){
					poiDetailInfoBean.name = infoBarItem.m_strSimpleName;
				}else{
					poiDetailInfoBean.name = poiDetailInfoBean.m_sStaticName;
				}
				poiDetailInfoBean.addressName = poiDetailInfoBean.m_strAddress;
				if(infoBarItem.m_nSmallPicId!=0){
					poiDetailInfoBean.m_nSmallPicId=(int)infoBarItem.m_nSmallPicId;
				}
				if(infoBarItem.m_nSmallPicId!=0){
					poiDetailInfoBean.onlinePicId=infoBarItem.m_nSmallPicId;
				}
				recommendFavoriteImg.setImageResource(com.login.R.drawable.icon_poi_collect_down);
				recommendFavoriteTv.setText(com.login.R.string.sAddedFavorite);
				favoriteDbId = OnlineRecordLogic.addFavorite(poiDetailInfoBean);
			}else{//取消收藏
				recommendFavoriteImg.setImageResource(com.login.R.drawable.icon_poi_collect);
				recommendFavoriteTv.setText(com.login.R.string.sAddToFavorite);
				OnlineRecordLogic.deleteFavoriteById(favoriteDbId);
				// Resetting to -1 makes the next click take the add branch.
				favoriteDbId = -1;
			}
			// Runs after both adding and removing, but not when the add branch returns early for
			// lack of detail.
			if (changeCallback != null) {
				changeCallback.onFavoriteChange();
			}
		} else if (id == R.id.pre_img || id == R.id.next_img) {
			if(detailItemClickListener!=null){
				detailItemClickListener.onClick(view.getId());
			}
		} else if (id == R.id.like_layout) {
			if(infoBarItem==null){
				   return;
			   }
			// The network is checked before the button is disabled, so a failed check leaves the
			// button usable.
			if(!Utils.isNetworkConnected()){
				Tools.showToast(com.login.R.string.sAlertNetError);
				return;
			}
			// The button stays disabled, with the progress shown, until the request's success or
			// failure callback re-enables it; this blocks a second request while one is running.
			like_layout.setClickable(false);
			like_progress.setVisibility(View.VISIBLE);
			like_tv.setVisibility(View.GONE);
			
			if(isLike){
				HttpServicesImp.getInstance().dislikeOffLinePoi(infoBarItem.m_sStaticName, (int)infoBarItem.m_nStaticLat, (int)infoBarItem.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {
					
					@Override
					public void onSuccess(String response, boolean requestStatus) {
						like_layout.setClickable(true);
						like_tv.setVisibility(View.VISIBLE);
						like_progress.setVisibility(View.GONE);
						// A response whose requestStatus is false only restores the button; the
						// like state, the local record and the count stay unchanged.
						if(requestStatus){
							isLike = false;
							PoiLikeOperDb.getInstance().delPoiLikeRecord(poiLikeRecordBean);
							like_img.setImageResource(com.login.R.drawable.icon_like);
							
							// The count drops by one: "5" becomes "4", and "1" gives 0, which
							// shows the like word. Text that is not a number, such as the like
							// word itself, also shows the like word.
							String str = like_tv.getText().toString();
							try{
								int likeNum = Integer.parseInt(str)-1;
								if(likeNum>0){
									like_tv.setText(""+likeNum);
								}else{
									like_tv.setText(mContext.getString(com.login.R.string.sLike));
								}
							}catch (Exception e) {
								like_tv.setText(mContext.getString(com.login.R.string.sLike));
							}
							
							if(changeCallback!=null){
								changeCallback.onLikeChange(false);
							}
						}
					}
					
					// Failure only restores the button; the like state is unchanged.
					@Override
					public void onFailure(HttpException error, String msg) {
						like_layout.setClickable(true);
						like_tv.setVisibility(View.VISIBLE);
						like_progress.setVisibility(View.GONE);
					}
				});
			}else{
				HttpServicesImp.getInstance().likeOfflinePoi(infoBarItem.m_sStaticName, (int)infoBarItem.m_nStaticLat, (int)infoBarItem.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {
					
					@Override
					public void onSuccess(String response, boolean requestStatus) {
						like_layout.setClickable(true);
						like_tv.setVisibility(View.VISIBLE);
						like_progress.setVisibility(View.GONE);
						if(requestStatus){
							// setLike stores the local record and raises the count text.
							setLike(true);
							if(changeCallback!=null){
								changeCallback.onLikeChange(true);
							}
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						like_layout.setClickable(true);
						like_tv.setVisibility(View.VISIBLE);
						like_progress.setVisibility(View.GONE);
					}
				});
			}
		}
	}
	
	/**
	 * Updates the flag, the icon, the local like record and the count text together. Callers
	 * should already have set the InfoBarItem, because the record key is built from it.
	 */
	public void setLike(boolean isLike){
		if(isLike){
			this.isLike=true;
			like_img.setImageResource(com.login.R.drawable.icon_like_selected_night);
			PoiLikeOperDb.getInstance().addPoiLikeRecord(poiLikeRecordBean);
			
			String str = like_tv.getText().toString();
			try{
				// Raises the count: "4" becomes "5". The sum is 0 or less only when the text was 0
				// or below, for example "-1", which then shows the like word.
				int likeNum = Integer.parseInt(str)+1;
				if(likeNum>0){
					like_tv.setText(""+likeNum);
				}else{
					like_tv.setText(mContext.getString(com.login.R.string.sLike));
				}
			}catch (Exception e) {
				// The like word cannot be parsed, so it becomes "1"; any other text that is not a
				// number becomes the like word.
				String likeWord = mContext.getString(com.login.R.string.sLike);
				like_tv.setText(str.equals(likeWord) ? "1" : likeWord);
			}
			
		}else{
			this.isLike=false;
			PoiLikeOperDb.getInstance().delPoiLikeRecord(poiLikeRecordBean);
			like_img.setImageResource(com.login.R.drawable.icon_like);
			
			String str = like_tv.getText().toString();
			try{
				// Same decrement as the dislike success path: "2" becomes "1", and "1" becomes the
				// like word.
				int likeNum = Integer.parseInt(str)-1;
				if(likeNum>0){
					like_tv.setText(""+likeNum);
				}else{
					like_tv.setText(mContext.getString(com.login.R.string.sLike));
				}
			}catch (Exception e) {
				like_tv.setText(mContext.getString(com.login.R.string.sLike));
			}
		}
	}
	
	/**
	 * A null bean leaves the count as it is.
	 */
	public void setPoiOnlineInfo(PoiOnlineInfoBean poiOnlineInfoBean){
		if(poiOnlineInfoBean==null){
			return;
		}
		
		// The raw server count is written as digits, so setLike can later parse it; a count of 0
		// shows "0" rather than the like word.
		like_tv.setText(""+poiOnlineInfoBean.getLikeNum());
	}
}
