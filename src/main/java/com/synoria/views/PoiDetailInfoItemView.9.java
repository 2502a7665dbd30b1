package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.utils.CommonUtils;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiDetailInfoItemView extends LinearLayout implements View.OnClickListener{
	private ViewPager poiViewpager;
	private PoiViewPagerAdapter poiAdapter;
	private PageSelectView pageSelectView;
	private int picLimited=10;
	private POIDetailInfoBean poiDetailInfoBean;
	private InfoBarItem infoItem;
	private Context mContext;
	private int showMaxHeight;
	private View llTakePicture;
	private Timer timer=new Timer();
	private AutoPlayTask autoTask;
	private boolean isPlaying=false;
	private int pagePosition = 0;
	private InnerScrollView innerScrollView;
	private int currPos;
	private List<PhotoInfo> linePicture=new ArrayList<PhotoInfo>();
	private String sThumbURL;
	private boolean bDisplaying;
	private RelativeLayout rlLoudSpeak;
	private TextView read_tv;
	private int resId;
	private String fuzzyIconName;
	private ImageView topBigSponsorImg;
	private android.view.View.OnTouchListener filpperTouchListener;
	
	private void loadTopView()
	{
		// Outside recommended types, or in helicopter mode, the speaker row's visibility is left
		// as it was.
		if(Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)&&!isHelicopterMode())
		{
			if(!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary))
			{
				rlLoudSpeak.setVisibility(View.VISIBLE);
			}
			else
				rlLoudSpeak.setVisibility(View.GONE);
		}
		if(read_tv!=null)
		{
			if(Utils.isNetworkConnected())
			{
				// When online, the stored read count is shown plus one, so a stored 41 shows as
				// 42.
				read_tv.setText(""+(poiDetailInfoBean.m_nReadNum+1));
			}
			else
				read_tv.setText(""+poiDetailInfoBean.m_nReadNum);
		}

		getPicture(poiDetailInfoBean);
		initActionBar();
		getPoiOnlineInfo();
		
		if (Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)||902 == infoItem.m_OrigPoitype)
			fillPhotoInfoView(false);
		else{
			boolean bShowShareInformationBtn =false;
			if(Constant.isShowShareInformationBtn(poiDetailInfoBean.m_lServerPoiId , infoItem.m_OrigPoitype, infoItem.m_lTripId,
					(!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary) || (!TextUtils.isEmpty(poiDetailInfoBean.m_sOpeningTime) && poiDetailInfoBean.m_sOpeningTime.contains("shop")))))
				bShowShareInformationBtn = true;
			if(bShowShareInformationBtn&&!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype))
				getAllowUpdatePoi();
			fillGeneraTopInfo();
		}
	}
	
	public void removeGetDetailRunn(){
		CommonApplication.zorroHandler.removeCallbacks(getDetailRunn);
	}
	
	private Runnable getDetailRunn;

	public void scrollToTop(int showMaxHeight) {
		this.showMaxHeight = showMaxHeight;
		// Posting defers the scroll until the view is laid out. fling(0) replaces a running fling
		// so it cannot override the scroll to the top.
		innerScrollView.post(new Runnable() {
			@Override
			public void run() {
				innerScrollView.fling(0);
				innerScrollView.smoothScrollTo(0, 0);
			}
		});
	}
	
	private void checkInSuccess(String info){
		if(info == null){
			Tools.showToast(R.string.sSendFail);
			DialogShowLogic.dimissDialog();
			return;
		}
		try {
			JSONObject json = new JSONObject(info);
			int code = json.getInt("code");
			// Only code 1 counts as success. A null reply, malformed JSON or any other code shows
			// the failure toast. The dialog is dismissed on every path.
			if(code == 1)
				Tools.showToast(R.string.sSendSuccess);
			else{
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

	private void getPicture(POIDetailInfoBean poiBean) {
		// This reads the field rather than poiBean, so it runs before the null check below.
		if(Constant.isShowShareInformationBtn(poiDetailInfoBean.m_lServerPoiId , infoItem.m_OrigPoitype, infoItem.m_lTripId, 
				(!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary))) && !Constant.isPoiPageShowTopIconType(infoItem))
		{
			llTakePicture.setVisibility(View.VISIBLE);
			Debuglog.i("setalp", "getPicture");
		}

		if (poiBean == null) return;
		// The order matters: an online load still pending uses the hotel summary thumbnail, then
		// online photos, then local package photos.
		if(infoItem.isLoadOnLineInfo && !infoItem.isHaveOnlineData)
		{
			List<PhotoInfo> onlinPictures=new LinkedList<PhotoInfo>();
			if(infoItem.hotelSummary!=null)
			{
				PhotoInfo photoinfo=new PhotoInfo();
				photoinfo.setThumUrl(CommonUtils.getExpediaPicUrl(infoItem.hotelSummary.getThumbNailUrl(), true));
				photoinfo.setUrl(CommonUtils.getExpediaPicUrl(infoItem.hotelSummary.getThumbNailUrl(), false));
				onlinPictures.add(photoinfo);
				sThumbURL = photoinfo.getThumUrl();
				downloadPoiPhotoForMap();
			}
			poiAdapter = new PoiViewPagerAdapter(mContext, null, 0,onlinPictures);
			poiAdapter.setLimited(picLimited);
		}
		else if(poiBean.isOnLineInfo && poiBean.m_lLocalPhotoIds != null && poiBean.m_lLocalPhotoIds.length > 0)
		{
			List<PhotoInfo> onlinPictures=new LinkedList<PhotoInfo>();
			
			// Online photos are built only when the ids and paths arrays have the same length.
			// Otherwise the adapter gets an empty list.
			if(poiBean.m_lLocalPhotoIds.length == poiBean.m_sOnlinePhotoPaths.length)
			{
				for(int i = 0; i < poiBean.m_lLocalPhotoIds.length; i++)
				{
					PhotoInfo photoinfo=new PhotoInfo();
					String onlinePicPath = poiBean.m_sOnlinePhotoPaths[i];
					String picUrl = Tools.getOnlinePicUrl(onlinePicPath, ""+poiBean.m_lLocalPhotoIds[i], false);
					String picThumbUrl = Tools.getOnlinePicUrl(onlinePicPath, ""+poiBean.m_lLocalPhotoIds[i], true);
					photoinfo.setThumUrl(picThumbUrl);
					photoinfo.setUrl(picUrl);
					onlinPictures.add(photoinfo);
					// Only the first photo's thumbnail is sent to the map download.
					if(i == 0){
						sThumbURL = picThumbUrl;
						downloadPoiPhotoForMap();
					}
				}
			}
			poiAdapter = new PoiViewPagerAdapter(mContext, null, 0,onlinPictures);
			poiAdapter.setLimited(picLimited);
		}
		else
		{
			poiAdapter = new PoiViewPagerAdapter(mContext, poiBean.m_lLocalPhotoIds, poiBean.m_nPackageId,linePicture);
			poiAdapter.setLimited(picLimited);
			if(poiBean.m_lLocalPhotoIds!=null && poiBean.m_lLocalPhotoIds.length > 0)
			{
				String sOnlinePicThumbPath = Tools.getOnlinePicUrl(poiBean.m_sOnlineRelativePath, ""+poiBean.m_lLocalPhotoIds[0], true);
				sThumbURL = sOnlinePicThumbPath;
				downloadPoiPhotoForMap();
			}
		}
		poiAdapter.setZipFullPath(poiBean.m_sZipFullPath);
		poiAdapter.setLocalPhotoPaths(poiBean.m_slocalPhotoPath);
		poiAdapter.setOnlineRelativePaths(poiBean.m_sOnlinePhotoPaths);
		poiViewpager.setOnTouchListener(filpperTouchListener);
		poiAdapter.setOnlineRelativePath(poiBean.m_sOnlineRelativePath);
		poiAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener(){
			@Override
			public void play() {
				// Starting a video stops page auto-play.
				stopAutoPlayThread();
			}
		});

		poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
			@Override
			public void imageClick(boolean flag,int id,List<PhotoInfo> list) {
				stopAutoPlayThread();
				// Every image click stops auto-play. A false flag opens the preview at the clicked
				// position, and true opens the grid.
				if(!flag){
					Intent intent = new Intent(mContext , ImgPreviewActivity.class);
					intent.putExtra("clickPos", id);
					intent.putExtra("title", infoItem.m_strSimpleName);
					if(poiDetailInfoBean.isOnLineInfo){
						intent.putExtra("linePictures", (Serializable) list);
					}else{
						intent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
						intent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
						intent.putExtra("linePictures", (Serializable) list);
						intent.putExtra("zipFullPath", poiDetailInfoBean.m_sZipFullPath);
						intent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
						intent.putExtra("onlinePaths", poiDetailInfoBean.m_sOnlinePhotoPaths);
						intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
					}
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent(mContext, ShowImageGridViewActivity.class);
					intent.putExtra("title", infoItem.m_strSimpleName);
					if(poiDetailInfoBean.isOnLineInfo){
						intent.putExtra("linePictures", (Serializable) list);
					}else{
						intent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
						intent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
						intent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
						intent.putExtra("onlinePaths", poiDetailInfoBean.m_sOnlinePhotoPaths);
						intent.putExtra("linePictures", (Serializable) list);
						intent.putExtra("zipFullPath", infoItem.m_sZipFullPath);
						intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
					}
					mContext.startActivity(intent);
				}
			}
		});

		// A pending online load sets the adapter without a page indicator or auto-play.
		if(infoItem.isLoadOnLineInfo && !infoItem.isHaveOnlineData){
			llTakePicture.setVisibility(View.GONE);
			if(topBigSponsorImg!=null)
				topBigSponsorImg.setVisibility(View.GONE);
			poiViewpager.setAdapter(poiAdapter);
		}
		else if (poiBean.m_lLocalPhotoIds != null && poiBean.m_lLocalPhotoIds.length > 0) 
		{
			llTakePicture.setVisibility(View.GONE);
			if(topBigSponsorImg!=null)
				topBigSponsorImg.setVisibility(View.GONE);
			poiViewpager.setAdapter(poiAdapter);
			// The page indicator and auto-play need more than one local photo id.
			if(poiBean.m_lLocalPhotoIds.length > 1){
                pageSelectView.setVisibility(View.VISIBLE);
				pageSelectView.setPageCount(poiAdapter.getCount(), com.synoria.worldlist.R.layout.page_select_white_blue_view);
				pageSelectView.setSelectIndex(0);
				// Auto-play starts only for the item whose Integer tag equals currPos. The tag
				// must be set before this runs.
				if(currPos == (Integer) this.getTag())
					startAutoPlayThread();
			}
		}else{
			noPicture(poiBean);
		}
	}
	
	private void noPicture(POIDetailInfoBean poiBean){
			// A negative fuzzy type is stored back into the bean as 0. So -2 gives "poiphoto_0"
			// and 3 gives "poiphoto_3".
			if(poiBean.m_nTopFuzzyPhotoType < 0)
				poiBean.m_nTopFuzzyPhotoType = 0;
			resId = -1;
            fuzzyIconName = "poiphoto_" + poiBean.m_nTopFuzzyPhotoType;
			poiAdapter.setNoPic(true,resId);
			poiAdapter.setFuzzyIcon(fuzzyIconName);
			poiViewpager.setAdapter(poiAdapter);
	}

	

	@Override
	public void setAnimationCacheEnabled(boolean enabled) {
		super.setAnimationCacheEnabled(enabled);
	}
	
	
	
	// Posts the next page index (wrapped to the picture count) to the handler
	public class AutoPlayTask extends TimerTask{
		@Override
		public void run() {
			if(linePicture!=null)
			{
				// Count is the local photo ids plus linePicture, capped at picLimited. For
				// example, 7 ids and 5 extra pictures give 12, capped to 10, so pagePosition 13
				// sends page 3. With no pictures it returns without advancing.
				int nLocalPictrueLen = (poiDetailInfoBean.m_lLocalPhotoIds==null)?0:poiDetailInfoBean.m_lLocalPhotoIds.length;
				int count = nLocalPictrueLen + linePicture.size();
				if(count >= picLimited)
					count = picLimited;
				if(count == 0)
					return;
				// This runs on the Timer thread, so the page index goes to mHandler as message 6
				// with the index in arg1 instead of touching the pager here.
				mHandler.sendMessage(mHandler.obtainMessage(6, (pagePosition % count), 0));
				pagePosition ++;
			}
		}
	}
	
	public void startAutoPlayThread() {
		try {
			// The isPlaying guard keeps a second task from running beside the first. Exceptions
			// here, such as a null adapter, are swallowed.
			if(poiViewpager.getAdapter().getCount() > 1 && !isPlaying)
			{
				isPlaying=true;
				pagePosition = 0;
				// A cancelled Timer cannot schedule again, so any old one is dropped and a new one
				// is made. The first page is posted at once, then one every 1500 ms.
				if(timer != null) {
					timer.cancel();
					timer = null;
				}
				timer=new Timer();
				autoTask= new AutoPlayTask();
				timer.schedule(autoTask, 0, 1500);
			}
		} catch (Exception e) {
		}
	}
	
	public void stopAutoPlayThread()
	{
		if(isPlaying){
			// Clearing isPlaying lets startAutoPlayThread create a fresh timer the next time it is
			// called.
			isPlaying=false;
			if(timer!=null)
			{
				timer.cancel();
				timer.purge();
			}
		}
	}
	
	public void downloadPoiPhotoForMap(){
		if(!TextUtils.isEmpty(sThumbURL) && bDisplaying)
			MapLogic.downloadClickPoiPhoto(mContext, sThumbURL, infoItem);
	}
	
	public void setDisplayingStatus(boolean bDisplaying){
		this.bDisplaying = bDisplaying;
		// Retrying here fetches a thumbnail found before the view was displayed.
		downloadPoiPhotoForMap();
	}
	
}
