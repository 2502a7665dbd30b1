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

public class TravelBookInfoItemView extends LinearLayout implements View.OnClickListener
{

	private Context mContext;
	private View llTakePicture;
	private RoundedImageView poiImg;
	private ViewPager poiViewpager;
	private ImageView nextImg;
	private Timer timer = new Timer();
	private boolean isPlaying = false;
	private int pagePosition = 0;//当前位置
	private PoiViewPagerAdapter poiAdapter;
	private POIDetailInfoBean poiDetailInfoBean;
	private InfoBarItem infoItem;
	private List<PhotoInfo> linePicture = new ArrayList<PhotoInfo>();
	private  String fuzzyIconName;
	private int resId;
	private ImageView topBigSponsorImg;
	private String sThumbURL;
	
	private View.OnTouchListener filpperTouchListener;
    private InnerScrollView innerScrollView;
    private int showMaxHeight;
    private AutoPlayTask autoTask;

    private void loadTopView() {
		if (poiDetailInfoBean.isOnLineInfo)
		     setPoiIcon(poiImg,DateUtils.isDayNight(),true);
		/* ----------图片集-------------- */
		getPicture(poiDetailInfoBean);
		// 头部title和buttons
		initActionBar();

		/* ------------poi信息------------ */
		// 设置poi信息
		getPoiOnlineInfo();
		// Photo-text POIs and type 902 use the photo layout. All others get the general top info,
		// with the edit option only when the share button rules allow it and the POI is not a
		// traffic sign.
		if (Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)||902==infoItem.m_OrigPoitype) {
			fillPhotoInfoView(false);
		} else {
			// 可以修改poi信息
			if (Constant.isShowShareInformationBtn(
					poiDetailInfoBean.m_lServerPoiId, infoItem.m_OrigPoitype,
					infoItem.m_lTripId, !TextUtils.isEmpty(poiDetailInfoBean.m_strSummary)||
					(!TextUtils.isEmpty(poiDetailInfoBean.m_sOpeningTime)&&poiDetailInfoBean.m_sOpeningTime.contains("shop")))
					&&!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)
					) {
				getAllowUpdatePoi();
			}
			fillGeneraTopInfo();
		}
		// Shared POIs of type 902 also take nPoiId as their server id before the icon is set. Type
		// 901 only copies the zip path.
		if (infoItem.isSharePoi&&infoItem.m_OrigPoitype==902) {
			infoItem.m_sZipFullPath=poiDetailInfoBean.m_sZipFullPath;
			poiDetailInfoBean.m_lServerPoiId=infoItem.m_nPoiId;
			setPoiIcon(poiImg,DateUtils.isDayNight(),true);
		}else if (infoItem.isSharePoi&&infoItem.m_OrigPoitype==901) {
			infoItem.m_sZipFullPath=poiDetailInfoBean.m_sZipFullPath;
			setPoiIcon(poiImg,DateUtils.isDayNight(),true);
		}

	}
	public void removeGetDetailRunn() {
				// Drops any pending getDetailRunn post, so it will not run after this call.
				CommonApplication.zorroHandler.removeCallbacks(getDetailRunn);
		
	}

	public void scrollToTop(int mShowMaxHeight)
	{
		// The height is stored before scrolling the inner view back to the top.
		showMaxHeight = mShowMaxHeight;
		innerScrollView.scrollTo(0, 0);
	}

	private void checkInSuccess(String result)
	{
		// No response counts as a send failure.
		if(result == null)
		{
			Tools.showToast(R.string.sSendFail);
			DialogShowLogic.dimissDialog();
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			int ret = object.getInt("code");
			// Only code 1 is success. The dialog is dismissed on every path, including after
			// success.
			if(ret == 1)
				Tools.showToast(R.string.sSendSuccess);
			else
			{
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

	private void getPicture(POIDetailInfoBean bean) {
		if (Constant.isShowShareInformationBtn(poiDetailInfoBean.m_lServerPoiId,infoItem.m_OrigPoitype,infoItem.m_lTripId,
				!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary))&&!Constant.isSponsorType(infoItem.m_poiSponsorType)) {
			llTakePicture.setVisibility(View.VISIBLE);
		}
		if (bean == null)
			return;
		// Online data is expected but not yet loaded, so only the hotel summary thumbnail, if any,
		// is shown.
		if ((infoItem.isLoadOnLineInfo && !infoItem.isHaveOnlineData)) {
			List<PhotoInfo> onlinelinePicture = new LinkedList<PhotoInfo>();
			if (infoItem.hotelSummary != null) {
				PhotoInfo info = new PhotoInfo();
				info.setThumUrl(CommonUtils.getExpediaPicUrl(
						infoItem.hotelSummary.getThumbNailUrl(), true));
				info.setUrl(CommonUtils.getExpediaPicUrl(
						infoItem.hotelSummary.getThumbNailUrl(), false));
				onlinelinePicture.add(info);
				sThumbURL=info.getThumUrl();
				downloadPoiPhotoForMap();
			}
			poiAdapter = new PoiViewPagerAdapter(mContext, null, 0,
					onlinelinePicture);
		} else if (bean.isOnLineInfo
				&& bean.m_lLocalPhotoIds != null
				&& bean.m_lLocalPhotoIds.length > 0) {
			List<PhotoInfo> onlinelinePicture = new LinkedList<PhotoInfo>();
			// Online ids and photo paths are paired by index. If their lengths differ, the list
			// stays empty rather than mixing unrelated entries.
			if (bean.m_lLocalPhotoIds.length == bean.m_sOnlinePhotoPaths.length) {
				for (int i = 0; i < bean.m_lLocalPhotoIds.length; i++) {
					PhotoInfo info = new PhotoInfo();
					String path=bean.m_sOnlinePhotoPaths[i];
					String originalUrl = Tools.getOnlinePicUrl(path, bean.m_lLocalPhotoIds[i] + "", false);
					String thumbUrl = Tools.getOnlinePicUrl(path, bean.m_lLocalPhotoIds[i] + "", true);
					info.setThumUrl(thumbUrl);
					info.setUrl(originalUrl);
					onlinelinePicture.add(info);
					// Only the first photo's thumbnail is sent to the map.
					if (i==0) {
						//第一张
						sThumbURL=thumbUrl;
						downloadPoiPhotoForMap();
					}
					
				}
			}
			poiAdapter = new PoiViewPagerAdapter(mContext, null, 0,
					onlinelinePicture);
		} else {
			poiAdapter = new PoiViewPagerAdapter(mContext,
					bean.m_lLocalPhotoIds,
					bean.m_nPackageId, linePicture);
			if (bean.m_lLocalPhotoIds!=null&&bean.m_lLocalPhotoIds.length>0) {
				sThumbURL=Tools.getOnlinePicUrl(bean.m_sOnlineRelativePath,bean.m_lLocalPhotoIds[0] + "", true);
				downloadPoiPhotoForMap();
			}
		}
		// These setters apply to whichever adapter the branches above built.
		poiAdapter.setZipFullPath(bean.m_sZipFullPath);
		poiAdapter.setLocalPhotoPaths(bean.m_slocalPhotoPath);
		poiAdapter.setOnlineRelativePaths(bean.m_sOnlinePhotoPaths);
		poiViewpager.setOnTouchListener(filpperTouchListener);
		poiAdapter.setOnlineRelativePath(bean.m_sOnlineRelativePath);
		poiAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
			
			@Override
			public void play() {
				// Auto-play is stopped so the pager does not turn away from a playing video.
				stopAutoPlayThread();
				
			}
		});
		poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {

			@Override
			public void imageClick(boolean isMultiImage,int currentItem,List<PhotoInfo> linePicture) {
				stopAutoPlayThread();
				// One image opens the preview at the tapped position. Several open the grid.
				if (!isMultiImage) {
					Intent intent = new Intent(mContext,
							ImgPreviewActivity.class);
					intent.putExtra("clickPos",currentItem);
					intent.putExtra("title", infoItem.m_strSimpleName);

					if (poiDetailInfoBean.isOnLineInfo) {
						intent.putExtra("linePictures", (Serializable)linePicture);
					} else {
						intent.putExtra("packageId",
								poiDetailInfoBean.m_nPackageId);
						intent.putExtra("localPictures",
								poiDetailInfoBean.m_lLocalPhotoIds);
						intent.putExtra("linePictures", (Serializable)linePicture);
						intent.putExtra("zipFullPath",poiDetailInfoBean.m_sZipFullPath);
						intent.putExtra("paths",poiDetailInfoBean.m_slocalPhotoPath);
						intent.putExtra("onlinePaths",poiDetailInfoBean.m_sOnlinePhotoPaths);
						intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
					}
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							ShowImageGridViewActivity.class);
					intent.putExtra("title", infoItem.m_strSimpleName);

					if (poiDetailInfoBean.isOnLineInfo) {
						intent.putExtra("linePictures", (Serializable)linePicture);
					} else {
						intent.putExtra("packageId",
								poiDetailInfoBean.m_nPackageId);
						intent.putExtra("localPictures",
								poiDetailInfoBean.m_lLocalPhotoIds);
						intent.putExtra("paths",poiDetailInfoBean.m_slocalPhotoPath);
						intent.putExtra("onlinePaths",poiDetailInfoBean.m_sOnlinePhotoPaths);
						intent.putExtra("linePictures",(Serializable)linePicture);
						intent.putExtra("zipFullPath", infoItem.m_sZipFullPath);
						intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
					}
					mContext.startActivity(intent);
				}

			}
		});

		if (infoItem.isLoadOnLineInfo && !infoItem.isHaveOnlineData) {
			llTakePicture.setVisibility(View.GONE);
			if (topBigSponsorImg!=null) {
				topBigSponsorImg.setVisibility(View.GONE);
			}
			
			poiViewpager.setAdapter(poiAdapter);
		} else if (bean.m_lLocalPhotoIds != null
				&& bean.m_lLocalPhotoIds.length > 0) {
			llTakePicture.setVisibility(View.GONE);
			
			if (topBigSponsorImg!=null) {
				topBigSponsorImg.setVisibility(View.GONE);
			}
			poiViewpager.setAdapter(poiAdapter);
			// A single photo gets no next arrow and no auto-play.
			if (bean.m_lLocalPhotoIds.length > 1) {
				nextImg.setVisibility(View.VISIBLE);
				// Auto-play starts only for the item whose Integer tag matches currPos. Every
				// other item stays still.
				if (currPos==(Integer)this.getTag()) {
					startAutoPlayThread();
				}
			}
		} else {
			noPicture(bean);
		}
	}

	private void noPicture(POIDetailInfoBean poiDetailInfoBean) {
		// A negative type falls back to 0. Type 2 gives the icon name "poiphoto_2".
		if (poiDetailInfoBean.m_nTopFuzzyPhotoType < 0) {
			// 默认显示第0种
			poiDetailInfoBean.m_nTopFuzzyPhotoType = 0;
		}
		resId = -1;
		fuzzyIconName = "poiphoto_" + poiDetailInfoBean.m_nTopFuzzyPhotoType;

		poiAdapter.setNoPic(true, resId);
		poiAdapter.setFuzzyIcon(fuzzyIconName);
		poiViewpager.setAdapter(poiAdapter);
	}

	@Override
	public void setAnimationCacheEnabled(boolean enabled){
		super.setAnimationCacheEnabled(enabled);
	}

	public void startAutoPlayThread() {
		try{
			// Starts only with more than one page and when not already playing, so a repeat call
			// never stacks a second task. pagePosition restarts at 0.
			if ((poiViewpager.getAdapter().getCount() > 1)&& (!isPlaying)) {
				isPlaying = true;
				pagePosition = 0;
				// A cancelled Timer cannot schedule again, so the old one is dropped and a new
				// Timer and task are built on every start.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				autoTask = new AutoPlayTask();
				// First tick fires at once, then every 1500 ms.
				timer.schedule(autoTask, 0, 1500);
			}
		   }catch(Exception e){

       }
	}

	public void stopAutoPlayThread() {
		// The timer stays non-null after cancel, and startAutoPlayThread replaces it.
		if (isPlaying) {
			isPlaying = false;
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
		}
	}
	public class AutoPlayTask extends TimerTask
	{

		@Override
		public void run() {
			if (linePicture!=null) {
				// Runs on the Timer's background thread, so the page index goes out as message 6
				// (arg1) instead of touching the ViewPager here. The index wraps over local photo
				// ids plus linePicture. With 3 ids and 0 line pictures it sends 0,1,2,0,1,…
				mHanler.sendMessage(mHanler.obtainMessage(6, pagePosition%((poiDetailInfoBean.m_lLocalPhotoIds == null ? 0	: poiDetailInfoBean.m_lLocalPhotoIds.length)+linePicture.size()), 0));
				pagePosition++;
				
			}
			
		}
		
	}
	
	
	private boolean bDisplaying;
	private int currPos;
	private Runnable getDetailRunn;
	/*
	 * 显示中且有缩略图地址时下载图片到地图
	 */
	public void downloadPoiPhotoForMap(){
		// Needs both a thumbnail URL and a displaying view. If the URL is set while hidden,
		// setDisplayingStatus(true) retries the download.
		if (!TextUtils.isEmpty(sThumbURL)&&bDisplaying) {
			MapLogic.downloadClickPoiPhoto(mContext, sThumbURL, infoItem);
		}
	}
	/*
	 * 是否是当前状态
	 */
	public void setDisplayingStatus(boolean isDisplaying) {
		bDisplaying = isDisplaying;
		// Catches a thumbnail URL that getPicture set before this view was shown.
		downloadPoiPhotoForMap();
	}
}
