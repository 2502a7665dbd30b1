package com.synoria.views;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.CommonApplication;
import com.common.utils.CommonUtils;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the POI detail pager: a photo pager with autoplay, the top info and the map
 * thumbnail download.
 */
public class DetailInfoItemView extends LinearLayout implements View.OnClickListener{
	private PoiViewPagerAdapter poiAdapter;
	private List<PhotoInfo> linePicture = new ArrayList<PhotoInfo>();
	private String fuzzyIconName;
	private InnerScrollView innerScrollView;
	private View llTakePicture;
	private POIDetailInfoBean poiDetailInfoBean;
	private RoundedImageView poiImg;
	private int resId;
	private ImageView topBigSponsorImg;
	private View.OnTouchListener filpperTouchListener;
	private InfoBarItem infoItem;
	private Context mContext;
	private int currPos;
	
	/**
	 * Fills the top part of the POI detail view.
	 */
	private void loadTopView(){
		if(poiDetailInfoBean.isOnLineInfo){
			setPoiIcon(poiImg,  DateUtils.isDayNight(), true);
		}
		getPicture(poiDetailInfoBean);
		initActionBar();
		getPoiOnlineInfo();
		// Photo-text POIs and type 902 use the photo info layout instead of the general top info.
		if (!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && 902 != infoItem.m_OrigPoitype){
			boolean needCheckSponsor=false;
			// The sponsor check applies when there is a summary or the opening time mentions
			// "shop".
			if(!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary)||(!TextUtils.isEmpty(poiDetailInfoBean.m_sOpeningTime)&&poiDetailInfoBean.m_sOpeningTime.contains("shop")))
				needCheckSponsor=true;
			if(Constant.isShowShareInformationBtn(poiDetailInfoBean.m_lServerPoiId, infoItem.m_OrigPoitype, infoItem.m_lTripId, needCheckSponsor)){
				if (!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype))
					getAllowUpdatePoi();
			}
			
			fillGeneraTopInfo();
		}else{
			this.fillPhotoInfoView(false);
		}
		// Shared 902 POIs take the zip path and use the item's POI id as the server id before the
		// icon is set; shared 901 POIs take only the zip path.
		if(infoItem.isSharePoi&&infoItem.m_OrigPoitype==902){
			infoItem.m_sZipFullPath = poiDetailInfoBean.m_sZipFullPath;
			poiDetailInfoBean.m_lServerPoiId = infoItem.m_nPoiId;
			setPoiIcon(poiImg,  DateUtils.isDayNight(), true);
		}else if(infoItem.isSharePoi&&infoItem.m_OrigPoitype==901){
			infoItem.m_sZipFullPath = poiDetailInfoBean.m_sZipFullPath;
			setPoiIcon(poiImg,  DateUtils.isDayNight(), true);
		}
	}
	
	/**
	 * Drops a pending getDetailRunn so it does not run after this view is done.
	 */
	public void removeGetDetailRunn() {
		CommonApplication.zorroHandler.removeCallbacks(getDetailRunn);
	}
	
	private Runnable getDetailRunn;
	private int showMaxHeight;
	public void scrollToTop(int maxHeight){
		// Stored for later use; the scroll itself only returns to the top.
		this.showMaxHeight = maxHeight;
		innerScrollView.smoothScrollTo(0, 0);
	}

	/**
	 * A null result or any code other than 1 counts as a failure. The progress dialog is dismissed
	 * on every path.
	 */
	private void checkInSuccess(String jsonResult){
		if(jsonResult==null)
		{
			Tools.showToast(R.string.sSendFail);
			DialogShowLogic.dimissDialog();
			return;
		}else{
			try {
				JSONObject obj = new JSONObject(jsonResult);
				int result = obj.getInt("code");
				if(result==1){
					Tools.showToast(R.string.sSendSuccess);
				}else{
					DialogShowLogic.dimissDialog();
					Tools.showToast(R.string.sSendFail);
				}
			} catch (JSONException e) {
				DialogShowLogic.dimissDialog();
				Tools.showToast(R.string.sSendFail);
				e.printStackTrace();
			}
			
			DialogShowLogic.dimissDialog();
		}
	}
	
	private void getPicture(POIDetailInfoBean detailInfoBean) {
		// Shown here, but hidden again below whenever the POI has photos.
		if(Constant.isShowShareInformationBtn(poiDetailInfoBean.m_lServerPoiId, infoItem.m_OrigPoitype, infoItem.m_lTripId,!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary))&&!Constant.isSponsorType(infoItem.m_poiSponsorType))
			llTakePicture.setVisibility(View.VISIBLE);
		if(detailInfoBean!=null){
			// Online data is still pending, so the only picture is the hotel summary thumbnail, or
			// none at all.
			if(infoItem.isLoadOnLineInfo&&!infoItem.isHaveOnlineData){
				// expedia
				 List<PhotoInfo> photos = new LinkedList<PhotoInfo>();
				 if(infoItem.hotelSummary!=null){
					 final PhotoInfo photoInfo = new PhotoInfo();
					 photoInfo.setThumUrl(CommonUtils.getExpediaPicUrl(infoItem.hotelSummary.getThumbNailUrl(), true));
					 photoInfo.setUrl(CommonUtils.getExpediaPicUrl(infoItem.hotelSummary.getThumbNailUrl(), false));
					 photos.add(photoInfo);
				 }
				  poiAdapter = new PoiViewPagerAdapter(mContext, null, 0,photos);
			}else if(detailInfoBean.isOnLineInfo&&detailInfoBean.m_lLocalPhotoIds!=null&&detailInfoBean.m_lLocalPhotoIds.length>0)
			{
				List<PhotoInfo> photos = new LinkedList<PhotoInfo>();
				// Photos are built only when ids and online paths line up one to one; otherwise
				// the adapter gets an empty list.
				if(detailInfoBean.m_lLocalPhotoIds.length==detailInfoBean.m_sOnlinePhotoPaths.length){
					for(int i=0;i<detailInfoBean.m_lLocalPhotoIds.length;i++) {
						PhotoInfo photoInfo = new PhotoInfo();
						String onlinePicPath = detailInfoBean.m_sOnlinePhotoPaths[i];
						String url = Tools.getOnlinePicUrl(onlinePicPath, detailInfoBean.m_lLocalPhotoIds[i]+"", false);
						String thumUrl = Tools.getOnlinePicUrl(onlinePicPath, detailInfoBean.m_lLocalPhotoIds[i]+"", true);
						photoInfo.setThumUrl(thumUrl);
						photoInfo.setUrl(url);
						photos.add(photoInfo);
						// The first photo's thumbnail is also the one used for the map.
						if(i==0){
							
							sThumbURL = thumUrl;
							downloadPoiPhotoForMap();
						}
					}
				}
				poiAdapter = new PoiViewPagerAdapter(mContext,null, 0,photos);
			}else{
					// local poi
				poiAdapter = new PoiViewPagerAdapter(mContext,detailInfoBean.m_lLocalPhotoIds,detailInfoBean.m_nPackageId,linePicture);
				
				if(detailInfoBean.m_lLocalPhotoIds!=null&&detailInfoBean.m_lLocalPhotoIds.length>0){
					String thumUrl = Tools.getOnlinePicUrl(detailInfoBean.m_sOnlineRelativePath, detailInfoBean.m_lLocalPhotoIds[0]+"", true);
					sThumbURL = thumUrl;
					downloadPoiPhotoForMap();
				}
			}
			poiAdapter.setZipFullPath(detailInfoBean.m_sZipFullPath);
			poiAdapter.setLocalPhotoPaths(detailInfoBean.m_slocalPhotoPath);
			poiAdapter.setOnlineRelativePaths(detailInfoBean.m_sOnlinePhotoPaths);
			poiViewpager.setOnTouchListener(this.filpperTouchListener);
			poiAdapter.setOnlineRelativePath(detailInfoBean.m_sOnlineRelativePath);
			poiAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {

				@Override
				public void play() {
					stopAutoPlayThread();
				}
			});
			poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {

				@Override
				public void imageClick(boolean bDoubleClick, int position,List<PhotoInfo> onlinePictures) {
					stopAutoPlayThread();
					if(!bDoubleClick){
						if(poiDetailInfoBean.isOnLineInfo){
							Intent intent = new Intent(mContext, ImgPreviewActivity.class);
							intent.putExtra("clickPos", position);
							intent.putExtra("title", infoItem.m_strSimpleName);
							intent.putExtra("linePictures", (Serializable)onlinePictures);
							mContext.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext, ImgPreviewActivity.class);
							intent.putExtra("clickPos", position);
							intent.putExtra("title", infoItem.m_strSimpleName);
							intent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
							intent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
							intent.putExtra("linePictures", (Serializable)onlinePictures);
							intent.putExtra("zipFullPath", poiDetailInfoBean.m_sZipFullPath);
							intent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
							intent.putExtra("onlinePaths", poiDetailInfoBean.m_sOnlinePhotoPaths);
							intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
							mContext.startActivity(intent);
						}
					}else{
						Intent flIntent = new Intent(mContext,ShowImageGridViewActivity.class);
						flIntent.putExtra("title", infoItem.m_strSimpleName);
						if(poiDetailInfoBean.isOnLineInfo){
							flIntent.putExtra("linePictures", (Serializable)onlinePictures);
						}else{
							flIntent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
							flIntent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
							flIntent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
							flIntent.putExtra("onlinePaths", poiDetailInfoBean.m_sOnlinePhotoPaths);
							flIntent.putExtra("linePictures", (Serializable)onlinePictures);
							flIntent.putExtra("zipFullPath", infoItem.m_sZipFullPath);
							flIntent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
						}
						mContext.startActivity(flIntent);
					}
					
				}
			});
			// Any photos shown hide the take-picture entry and the sponsor banner.
			if(infoItem.isLoadOnLineInfo&&!infoItem.isHaveOnlineData)
			{
				llTakePicture.setVisibility(View.GONE);
				if(null!=topBigSponsorImg)
					topBigSponsorImg.setVisibility(View.GONE);
				poiViewpager.setAdapter(poiAdapter);
			}else if(detailInfoBean.m_lLocalPhotoIds!=null&&detailInfoBean.m_lLocalPhotoIds.length>0){
				llTakePicture.setVisibility(View.GONE);
				if(null!=topBigSponsorImg)
					topBigSponsorImg.setVisibility(View.GONE);
				poiViewpager.setAdapter(poiAdapter);
				if(detailInfoBean.m_lLocalPhotoIds.length>1)
				{
					nextImg.setVisibility(View.VISIBLE);
					// Autoplay needs more than one photo, and it starts only when this view's tag,
					// which must be an Integer, equals currPos.
					if(currPos==(Integer)getTag())
					{
						startAutoPlayThread();
					}
				}
			}else{
				noPicture(detailInfoBean);
			}
		}
	}

	private void noPicture(final POIDetailInfoBean poiDetailInfoBean) {
		// A negative category falls back to 0, so the icon is "poiphoto_0"; category 5 gives
		// "poiphoto_5".
		if(poiDetailInfoBean.m_nPoiCategory<0){
			poiDetailInfoBean.m_nPoiCategory = 0;
		}
		resId = -1;
		fuzzyIconName = "poiphoto_"+poiDetailInfoBean.m_nPoiCategory; 
		poiAdapter.setNoPic(true, resId);
		poiAdapter.setFuzzyIcon(fuzzyIconName);
		poiViewpager.setAdapter(poiAdapter);
	}


	@Override
	public void setAnimationCacheEnabled(boolean enabled) {
		super.setAnimationCacheEnabled(enabled);
	}

	private boolean isPlaying = false;//whether the pictures are auto-playing
	public void startAutoPlayThread() {
		try{
			// With no adapter set yet this throws inside the try, and autoplay just stays off.
			if(poiViewpager.getAdapter().getCount()>1&&!isPlaying) {  
				isPlaying = true;
				pagePosition = 0;
				// stopAutoPlayThread cancels the timer but keeps it, and a cancelled Timer cannot
				// schedule again, so a new one is made each time.
				if(timer != null) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				autoTask = new AutoPlayTask();
				// The first page change fires at once, then one every 1500 ms.
				timer.schedule(autoTask, 0, 1500);  
			}  
		}catch (Exception e) {
		}
	} 

	public void stopAutoPlayThread() {
		if(isPlaying) {  
			isPlaying = false;
			if(timer != null) {
				timer.cancel();
				timer.purge();
			}
			
		}  
	}  

	public class AutoPlayTask extends TimerTask {
		
		@Override  
		public void run() {
			if(linePicture!=null){
				// Runs on the Timer thread, so it only sends message 6 with the page index and
				// does not touch the pager. The index wraps over local photo ids plus linePicture,
				// e.g. 3 ids and 0 line pictures give 0,1,2,0,1,...
				mHanler.sendMessage(mHanler.obtainMessage(6, pagePosition
						% ((poiDetailInfoBean.m_lLocalPhotoIds == null ? 0
								: poiDetailInfoBean.m_lLocalPhotoIds.length)
								+ linePicture.size()), 0));
				pagePosition++;
				
			}
			
		}
	} 
	
	private ImageView nextImg;
	private ViewPager poiViewpager;
	private Timer timer = new Timer();
	private AutoPlayTask autoTask;
	private int pagePosition = 0;
	private String sThumbURL;
	private boolean bDisplaying;
	public void downloadPoiPhotoForMap(){
		// Does nothing until a thumbnail URL is known and the view is displayed.
		if(!TextUtils.isEmpty(sThumbURL)&&bDisplaying){
			MapLogic.downloadClickPoiPhoto(mContext,sThumbURL,infoItem);
		}
	}
	
	public void setDisplayingStatus(boolean bDisplay){
		bDisplaying = bDisplay;
		// Retries here, so a URL found while hidden is fetched once the view is shown.
		downloadPoiPhotoForMap();
	}
}
