/*
 * Full-screen, swipeable image preview with two modes chosen by the "bNavi" extra. In navigation
 * mode it requests a POI's photos over the network into linePicture, refreshes the pager through
 * mHandler, and closes itself after eight seconds without touch, the timer being cancelled on
 * press and restarted on release. Otherwise the images come from intent extras: local ids, online
 * and local paths, a zip path and a start position. The "isMyTrip" extra swaps in
 * TripViewPagerAdapter over the trip photo beans, and a page indicator appears only for two to ten
 * pages.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.synoria.bean.TripPhotoBean;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.TripViewPagerAdapter;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.taxi.bean.GetPOIPhotosBean;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.HackyViewPager;
import com.synoria.views.PageSelectView;
import com.synoria.worldlist.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImgPreviewActivity extends  BaseFragmentActivity implements View.OnClickListener,View.OnTouchListener
{
  
	private HackyViewPager mPager;
	private int pagerPosition,packageId;
	private String fromStr;
	PoiViewPagerAdapter adapter;
	private String[] paths,onlinePaths;
	private String zipFullPath="";
	private long [] localPictures;
	private List<PhotoInfo> linePicture=new ArrayList<PhotoInfo>();
	/**
	 * Message code mHandler handles after online photos have been loaded into linePicture.
	 */
	private final int PICTURE_CODE = 2;
	private boolean isMyTrip=false,bNavi;
	private String OnlineRelativePath;
	private TripViewPagerAdapter tripAdapter;
	private PageSelectView pageSelectView;
	private long poiId;
	private List<TripPhotoBean> tripDetailBeans;
	private Timer timer;
	private boolean autoPlay=false;
	private boolean bDisplayPage;
	/**
	 * Bound to the thread that creates the activity, so the adapter and indicator are updated on
	 * that thread's looper whichever thread sends the message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PICTURE_CODE:
				if(linePicture != null && linePicture.size() >= 1){
					if(adapter != null){

						adapter.notifyDataSetChanged();
						// Same two-to-ten rule as initView, e.g. 12 loaded photos refresh the
						// adapter but show no indicator.
						if(adapter.getCount()>1 && adapter.getCount()<=10){
							bDisplayPage=true;
							pageSelectView.setPageCount(adapter.getCount(), true);
						}
					}
				}
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_img_preview);
		getIntentData();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume restarts the eight-second countdown, cancelling any earlier timer first so
		// only one FinishTask is pending.
		if(bNavi){
			if(timer!=null){
				timer.cancel();
				timer.purge();
			}
			timer = new Timer();
			timer.schedule(new FinishTask(), 8000);
		}
	}
	private void getIntentData(){
		Intent intent = getIntent();
		OnlineRelativePath = intent.getStringExtra("OnlineRelativePath");
		isMyTrip = intent.getBooleanExtra("isMyTrip", false);
		tripDetailBeans = (List<TripPhotoBean>) intent.getSerializableExtra("tripBeans");
		bNavi=intent.getBooleanExtra("bNavi", false);
		// In navigation mode pagerPosition stays 0 and linePicture keeps its initial empty list
		// until the request fills it.
		if(bNavi){
			poiId=intent.getLongExtra("poiId", 0);
		if(Utils.isNetworkOK(this)){
			SocketServiceImp.getOnlinePOIPhotoByPage(poiId, 2, 1, 30, new SocketServiceImp.SendServiceCallBack(){

				@Override
				public void callback(String jsonString) {
					if(jsonString!=null){
						try {
				        	Gson gson = new Gson();
				        	GetPOIPhotosBean tempInfo = gson.fromJson(jsonString, GetPOIPhotosBean.class);
				        	if(tempInfo!=null && tempInfo.getPhotos()!=null){
				        		// Nulls are stripped before the size check, so a response of only
				        		// nulls leaves the current pictures untouched; a parse exception
				        		// is caught and also leaves them untouched.
				        		tempInfo.getPhotos().removeAll(Collections.singleton(null));
				        		if(tempInfo.getPhotos().size()>0){
				        		if(linePicture==null)
									return;
				        		// Clears and refills the same list instance that initView passed
				        		// to PoiViewPagerAdapter instead of assigning a new one.
				        		linePicture.clear();
				        		linePicture.addAll(tempInfo.getPhotos());
				        		mHandler.sendEmptyMessage(PICTURE_CODE);
				        		}
				        	}
						}catch (Exception e) {
							
						}
		        	}
		        	
				}
				
			});}
		}else{
			zipFullPath = intent.getStringExtra("zipFullPath");
			pagerPosition = intent.getIntExtra("clickPos",0);
			localPictures=intent.getLongArrayExtra("localPictures");
			packageId=intent.getIntExtra("packageId", 0);
			linePicture=(List<PhotoInfo>)intent.getSerializableExtra("linePictures");
			paths = intent.getStringArrayExtra("paths");
			onlinePaths=intent.getStringArrayExtra("onlinePaths");
		}
		autoPlay=intent.getBooleanExtra("autoPlay", false);
		fromStr= intent.getStringExtra("chat");
	}

	private void initView()
	{
		pageSelectView=(PageSelectView) findViewById(R.id.pageSelectView);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		// Only navigation mode watches raw pager touches, to hold and restart the auto-close
		// timer.
		if(bNavi)
			mPager.setOnTouchListener(this);
		// Both adapters are built and configured, but only one is attached below, picked by
		// isMyTrip.
		adapter =new PoiViewPagerAdapter(ImgPreviewActivity.this, localPictures, packageId, linePicture);
		adapter.setOnlineRelativePaths(onlinePaths);
		adapter.setOnlineRelativePath(OnlineRelativePath);
		if(autoPlay){
			adapter.setAutoPlayPosition(pagerPosition);
		}
		adapter.setZipFullPath(zipFullPath);
		adapter.setLocalPhotoPaths(paths);
		adapter.setCurrentPosition(pagerPosition);
		tripAdapter=new TripViewPagerAdapter(ImgPreviewActivity.this, tripDetailBeans);
		
		if(bNavi){
			// Appends an empty PhotoInfo to the list given to the adapter; the callback's clear()
			// drops it once real photos arrive.
			linePicture.add(new PhotoInfo());
			adapter.setOnImageTouchListener(new PhotoViewAttacher.ImageTouchListener()
			{

				@Override
				public void onTouch(int action) {
					
					// Touches on an image behave like pager touches: press cancels the pending
					// close, release schedules a fresh eight-second one.
					if(action ==MotionEvent.ACTION_DOWN){
						timer.cancel();
						timer.purge();
					}else if(action ==MotionEvent.ACTION_UP){
						timer = new Timer();
						timer.schedule(new FinishTask(), 8000);
					}
					
				}
				
			});
		}
		adapter.setCanZoom(true);
		tripAdapter.setCanZoom(true);
		if(isMyTrip)
			mPager.setAdapter(tripAdapter);
		else 
		mPager.setAdapter(adapter);
		// One page or more than ten leaves bDisplayPage false, so later page changes never touch
		// the indicator.
		if(mPager.getAdapter().getCount()>1 && mPager.getAdapter().getCount()<=10){
			bDisplayPage=true;
			pageSelectView.setPageCount(mPager.getAdapter().getCount(), true);
		}
		mPager.setOnPageChangeListener(pageChangeListener);
		mPager.setCurrentItem(pagerPosition);
		pageSelectView.setSelectIndex(pagerPosition);

	}
	
	@Override
	public void onClick(View v) {
        if(v.getId()==com.login.R.id.btnBack)
        	finish();
	}
	/**
	 * finish() runs on the Timer's own thread when the countdown ends.
	 */
	public class FinishTask extends TimerTask{

		@Override
		public void run() {
			finish();
		}
		
	}
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			if(bDisplayPage){
            	pageSelectView.setSelectIndex(position);
            }
			// The adapter is always told the current page, even when the indicator is hidden.
			if(adapter != null)
			   adapter.setCurrentPosition(position);
		}

	};
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(Tools.isLandscape(ImgPreviewActivity.this))
		{
			Log.i("zxd", "ImgPreviewActivity land");
		}
		else
		{
			Log.i("zxd", "ImgPreviewActivity por");
		}
		super.onConfigurationChanged(newConfig);
		// After a configuration change the window width is reset to the display's current width
		// and each loaded page's image view is made to fill its parent before the adapter adjusts.
		Display display = getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
		int curWeight = display.getWidth();
		params.width = curWeight;
		this.getWindow().setAttributes(params);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		for(int i =0;i<mPager.getChildCount();i++)
		{
			View image = mPager.getChildAt(i).findViewById(R.id.fragment_show_image);
			image.setLayoutParams(layoutParams);
		}
		if(adapter != null)
		    adapter.switchScreen();
		
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			timer.cancel();
			timer.purge();
		}else if(event.getAction() == MotionEvent.ACTION_UP){
            timer = new Timer();
			timer.schedule(new FinishTask(), 8000);
		}
		// Returning false leaves the event to the pager, so swiping still works while the timer is
		// reset.
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer only exists in navigation mode, hence the null check.
		if(timer!=null){
			timer.cancel();
			timer.purge();
		}
		if(adapter!=null)
			adapter.recycleView();
	}
	/**
	 * Returns the "chat" extra read at creation, or null when it was absent.
	 */
	public String getFrom(){
		return fromStr;
	}
}
