/*
 * Shows the download screen as an expandable list of regions, with a header that stacks three
 * vertical containers of progress rows: map downloads, TTS packs and downloads owned by other
 * apps. Rows are built from the shared queues on CommonApplication and get their map id through
 * setId. Progress callbacks from DownloadLogic, unzip broadcasts and MapUpdateLogic events use
 * that id to find a row and update or remove it. Starting an item takes it out of the selectable
 * list, deleting it puts it back, and the adapter is refreshed only when the list changed. The
 * listeners and the receiver registered in onCreateView are released in onDestroyView.
 */
package com.common.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.adapters.ExpandListViewAdapter;
import com.common.beans.AppJumpInfoBean;
import com.common.beans.Country;
import com.common.beans.DownloadInfo;
import com.common.beans.MapDownloadEvent;
import com.common.beans.WordCity;
import com.synoria.map.adapters.ClickCallBack;
import com.common.callback.DownloadingViewClickBack;
import com.common.callback.ExpandleListViewCallback;
import com.common.callback.IsDownloadMapCallBack;
import com.common.callback.ListViewClickCallback;
import com.common.download.DownloadLogic;
import com.common.download.DownloadMapUtils;
import com.common.download.DownloadQueueUtils;
import com.common.download.DownloadTTSUtils;
import com.common.download.MapUpdateLogic;
import com.common.utils.R;
import com.synoria.map.logics.DialogShowLogic;
import com.common.utils.tools.SwitchAppUtils;
import com.common.utils.tools.Tools;
import com.synoria.views.CustomListView;
import com.common.views.SelectDownloadMapDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * initView passes this fragment to the adapter as both callbacks, so region clicks and item clicks
 * both come back here.
 */
public class MapDownloadingFragment extends Fragment implements 
	ExpandleListViewCallback, ListViewClickCallback{

	/**
	 * Set from the activity in onAttach. It builds every row and registers the receiver, so
	 * onDestroyView must unregister through the same object.
	 */
	private Context mContext;
	private ExpandListViewAdapter cityListViewAdapter;
	/**
	 * Public and static, so the last country picked in expandleListViewClickPos is shared by every
	 * instance and read back through getCountry.
	 */
	public static Country country;
	private ExpandableListView cityListView;
	/**
	 * Records only the last id passed to addMapCenterMap.
	 */
	private int currentMapId;
	private LinearLayout downloadingMapContainer;
	private LinearLayout ttsContainer;
	private DownloadMapReceiver receiver;
	/**
	 * Static copy of CommonApplication.showWordCity taken in initView; the bounds checks in
	 * expandleListViewClickPos index into it.
	 */
	private static WordCity city;
	private int statePosPos;
	private int countryPosPso;
	private int cityPosPos;
	
	private LinearLayout otherDownloadContainer;
	
	/**
	 * Handles MapUpdateLogic events; it is registered in initReceiver and removed in
	 * onDestroyView.
	 */
	MapUpdateLogic.MapUpdateListener mapUpdateListener = new MapUpdateLogic.MapUpdateListener() {

		@Override
		public void mapUpdate(MapDownloadEvent mapUpdateCallbackEvent) {
			int mapId = mapUpdateCallbackEvent.getCityId();
			
			// The branches are checked in order: a delete event wins over an existing-download
			// event, and pause-all or state-change events fall through with no action.
			if (mapUpdateCallbackEvent.isDeleteData()) {
				DownloadInfo downloadInfo = DownloadQueueUtils.
						getDownloadQueueById(mapUpdateCallbackEvent.getCityId());
				if (downloadInfo != null) {
					deleteDownloadView(downloadInfo);
				}
			} else if (mapUpdateCallbackEvent.isExistDownload()) {
				// An existing download is replayed as a forced click, which skips the disk check
				// in onClick.
				DownloadInfo info = DownloadQueueUtils.getDownloadQueueById(mapId);
				mapDownloadingViewClick.onClick(info,true);
			} else if(!mapUpdateCallbackEvent.isPauseAll() && !mapUpdateCallbackEvent.isChangeDownloadState()){
				// Any other event is handled like a list click that starts the map.
				getClickInfo(mapUpdateCallbackEvent.getCityId());
			}
		}
		
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map_downloading_common, container,false);
		// The progress listener is attached before any rows exist; loading drops ids it cannot
		// find, so early callbacks are ignored.
		DownloadLogic.getInstance().setDownloadListener(downloadingListener);
		
		// initView must run first, because initDownloadQueueData adds rows to its containers and
		// refreshes the adapter it creates.
		initView(view);
		initDownloadQueueData();
		
		// Created before initReceiver, which registers whatever this field holds.
		receiver = new DownloadMapReceiver();
		initReceiver();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume; initOtherApkDownloadQueue clears the old rows first, so changes
		// made to the other-app queue while paused show up.
		initOtherApkDownloadQueue();
	}


	/**
	 * Returns the new row only when the map has info and is neither queued nor downloaded;
	 * otherwise it returns null and changes nothing. Example: a map already in the queue gives
	 * downloadQueueExist true, so the result is null.
	 */
	public View addMapCenterMap(int currentMapId) {
		this.currentMapId = currentMapId;
		DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(currentMapId);
		if(downloadInfo == null){
			return null;
		}
		// 判断下载列表有没有
		boolean downloadQueueExist = DownloadQueueUtils.isDownloadQueueExist(downloadInfo.getMapId());
		// 判断该地图已下载
		boolean isMapDownloaded = DownloadMapUtils.isMapDownloaded(currentMapId);
		if (!downloadQueueExist && !isMapDownloaded) {
			View cityDownloadingView = DownloadMapUtils.getMapDownloadingView(mContext,downloadInfo, mapDownloadingViewClick);
			// The row id equals the map id, so loading and the unzip receiver can find the row
			// later with findViewById.
			cityDownloadingView.setId(currentMapId);
			DownloadQueueUtils.addDownloadQueue(downloadInfo);
			downloadingMapContainer.addView(cityDownloadingView);
			// Removing the list item keeps a map from showing both as a row and as a choice.
			DownloadMapUtils.removeCityItemById(currentMapId);
			return cityDownloadingView;
		}
		return null;
	}
	
	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// The map update listener is registered together with the receiver, so both last as long
		// as this view.
		MapUpdateLogic.getInstance().addMapUpdateListener(mapUpdateListener);
		// 设置解压完成动作
		intentFilter.addAction("unzip_done");
		intentFilter.addAction("unzip_error");
		mContext.registerReceiver(receiver, intentFilter);
	}

	public void initView(View view) {
		// 可扩展ExpandList
		cityListView = (ExpandableListView) view.findViewById(R.id.downloading_expand_listView);
		cityListView.setGroupIndicator(null);
		// 已选择国家
		LinearLayout downloading_count_state_city = new LinearLayout(mContext);
		downloading_count_state_city.setOrientation(LinearLayout.VERTICAL);
		
		downloadingMapContainer = new LinearLayout(mContext);
		downloadingMapContainer.setOrientation(LinearLayout.VERTICAL);
		downloading_count_state_city.addView(downloadingMapContainer);
		// The map and TTS containers are published as static fields on CommonApplication;
		// onDestroyView sets both back to null.
		CommonApplication.mapDownloadingContainer = downloadingMapContainer;
		
		ttsContainer = new LinearLayout(mContext);
		ttsContainer.setOrientation(LinearLayout.VERTICAL);
		downloading_count_state_city.addView(ttsContainer);
		CommonApplication.ttsDownloadingContainer = ttsContainer;
	
		//第三方下载任务
		otherDownloadContainer = new LinearLayout(mContext);
		otherDownloadContainer.setOrientation(LinearLayout.VERTICAL);
		downloading_count_state_city.addView(otherDownloadContainer);
		
		cityListView.addHeaderView(downloading_count_state_city);

		city = CommonApplication.showWordCity;
		cityListViewAdapter = new ExpandListViewAdapter(mContext, city, this, this);
		cityListView.setAdapter(cityListViewAdapter);
		// This touch listener only hides the keyboard and never consumes events.
		cityListView.setOnTouchListener(listTouchListener);
		
		cityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Tools.hideKeyBoard(mContext);
				// Returning false lets the list do its normal expand or collapse.
				return false;
			}
		});
	}

	/**
	 * 初始化已下载任务及等待任务视图
	 */
	public void initDownloadQueueData() {
		// Set when any queued or downloaded item leaves the list, so the adapter is refreshed once
		// at the end instead of once per item.
		boolean hasDelete = false;
		if(CommonApplication.downloadQueue != null && CommonApplication.downloadQueue.size() > 0){
			for (int i = 0; i < CommonApplication.downloadQueue.size(); i++) {
				DownloadInfo downloadInfo = CommonApplication.downloadQueue.get(i);
				// Entries with map id 0 get no row.
				if(downloadInfo.getMapId() == 0){
					continue;
				}
				
				View cityDownloadingView = DownloadMapUtils.getMapDownloadingView(mContext,downloadInfo,mapDownloadingViewClick);
				cityDownloadingView.setId(downloadInfo.getMapId());
				// Rows with id 9999 are added like the others, but no city item is removed for
				// them.
				if(downloadInfo.getMapId() == 9999){
					downloadingMapContainer.addView(cityDownloadingView);
				}else{
					downloadingMapContainer.addView(cityDownloadingView);
					if(DownloadMapUtils.removeCityItemById(downloadInfo.getMapId())){
						hasDelete = true;
					}
				}
			}
		}
		
		// Each TTS queue entry gets a row in the TTS container, and its TTS item leaves the list.
		if(CommonApplication.ttsDownloadQueue != null && CommonApplication.ttsDownloadQueue.size() > 0){
			for (int i = 0; i < CommonApplication.ttsDownloadQueue.size(); i++) {
				DownloadInfo downloadInfo = CommonApplication.ttsDownloadQueue.get(i);
				View cityDownloadingView = DownloadMapUtils.getMapDownloadingView(mContext,downloadInfo,mapDownloadingViewClick);
				cityDownloadingView.setId(downloadInfo.getMapId());
				ttsContainer.addView(cityDownloadingView);
				if(DownloadTTSUtils.removeTTSItem(downloadInfo.getMapId())){
					hasDelete = true;
				}
			}
		}
		
		// Downloaded maps also leave the list, although they get no row.
		ArrayList<Integer> downloadedMaplist = DownloadMapUtils.getDownloadedMaplist();
		for (int i = 0; i < downloadedMaplist.size(); i++) {
			Integer mapId = downloadedMaplist.get(i);
			if(DownloadMapUtils.removeCityItemById(mapId)){
				hasDelete = true;
			}
		}
		if(hasDelete){
			cityListViewAdapter.notifyDataSetChanged();
		}
		
	}
	
	public void initOtherApkDownloadQueue(){
		// Stays null until initView has run, so a call before the view exists does nothing.
		if(otherDownloadContainer != null){
			otherDownloadContainer.removeAllViews();
			boolean hasDelete = false;
			if(CommonApplication.otherApkDownloadQueue != null && CommonApplication.otherApkDownloadQueue.size() > 0){
				for (int i = 0; i < CommonApplication.otherApkDownloadQueue.size(); i++) {
					DownloadInfo downloadInfo = CommonApplication.otherApkDownloadQueue.get(i);
					View cityDownloadingView = DownloadMapUtils.getOtherApkDownloadView(mContext,downloadInfo,otherApkDownloadClick);
					cityDownloadingView.setId(downloadInfo.getMapId());
					// For id 9999 a view is built but never added to the container.
					if(downloadInfo.getMapId() == 9999){
					}else{
						otherDownloadContainer.addView(cityDownloadingView);
						if(DownloadMapUtils.removeCityItemById(downloadInfo.getMapId())){
							hasDelete = true;
						}
					}
				}
			}
			
			if(hasDelete){
				cityListViewAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 获取选中国家
	 * @return
	 */
	public static Country getCountry(){
		return country;
	}
	/**
	 * Measures vertical travel from the touch-down point; a move of more than 2 dp hides the
	 * keyboard. Returning false leaves scrolling and clicks to the list.
	 */
	private View.OnTouchListener listTouchListener;
	private float downY;
	{
		listTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Stored once per gesture; each move event is compared against this point.
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float y = event.getY();
					if (Math.abs(y-downY)>Tools.dp2Px(mContext, 2)) {
						Tools.hideKeyBoard(mContext);
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
				}
				return false;
			}
		};
	}

	@Override
	public void expandleListViewClickPos(int groupPos, int childPos, CustomListView elv, boolean isDownload) {
		
		// Indexes past the end of the state list or of its country list are ignored before
		// anything is stored.
		if(groupPos >= city.getStateList().size()){
			return;
		}
		
		if(childPos >= city.getStateList().get(groupPos).getCountryList().size()){
			return;
		}
		
		// The chosen country stays in the static field even if the download check fails later.
		country = city.getStateList().get(groupPos).getCountryList().get(childPos);
		this.statePosPos = groupPos;
		this.countryPosPso = childPos;
		
		if(isDownload){
			// The TTS pack is queued only after preDownloadJudge answers true.
			DownloadMapUtils.preDownloadJudge(mContext, new IsDownloadMapCallBack() {
				
				@Override
				public void isDownload(boolean isOk) {
					// The pack id comes from the static country as it is when the check answers,
					// not as it was at click time.
					if (isOk) {
						// 配置TTS包信息
						DownloadInfo downloadInfo = DownloadTTSUtils.
								getTTSDownloadInfo(MapDownloadingFragment.country.getCountryId());
						View mapDownloadingView = DownloadMapUtils.
								getMapDownloadingView(mContext,downloadInfo,mapDownloadingViewClick);
						ttsContainer.addView(mapDownloadingView);
						// The row gets the pack's map id, which is how loading finds it.
						mapDownloadingView.setId(downloadInfo.getMapId());
						if(DownloadTTSUtils.removeTTSItem(downloadInfo.getMapId())){
							cityListViewAdapter.notifyDataSetChanged();
						}
						// The download starts only after the row exists, so progress callbacks
						// have a row to update.
						DownloadTTSUtils.startDownloadTTS(downloadInfo);
					}
				}
			});
		}
	}

	/**
	 * Rows of other apps are not controlled here. A click opens the owning app by package name,
	 * passing action "click_map_download_jump" and the map id; a long click does nothing.
	 */
	DownloadingViewClickBack otherApkDownloadClick = new DownloadingViewClickBack() {
		@Override
		public void onClick(DownloadInfo downloadInfo, boolean isForceClick) {
			AppJumpInfoBean jumpBean = new AppJumpInfoBean();
			jumpBean.setAction("click_map_download_jump");
			jumpBean.setClickJumpMapId(downloadInfo.getMapId());
			SwitchAppUtils.jump2OtherAppWithContent(mContext, downloadInfo.getFromPackageName(), jumpBean);
		}

		@Override
		public void onLongClick(DownloadInfo downloadInfo) {
			
		}
	};
	
	@Override
	public void getClickInfo(int mapId) {
		// Scrolls to the top, where the header with the download rows sits.
		cityListView.setSelection(0);
		DownloadInfo mapInfo = DownloadMapUtils.getDownloadInfoById(mapId);

		//增加一次当前是否下载基础包
		if(!DownloadMapUtils.isBasePackageDownloaded()){
			// Runs on every click while the base package is still not downloaded.
			DownloadMapUtils.addBasePackageView(mContext,mapDownloadingViewClick);
			//下载基础包
			DownloadMapUtils.downloadBasePackage(DownloadMapUtils.getBasePacakgeDownloadInfo());
		}
		
		if(mapInfo != null){
			// The row is built from the info that clickMapItem returns, not from mapInfo.
			DownloadInfo downloadInfo = DownloadMapUtils.clickMapItem(mapInfo);
			View mapDownloadingView = DownloadMapUtils.getMapDownloadingView(mContext,downloadInfo,mapDownloadingViewClick);
			mapDownloadingView.setId(mapId);
			downloadingMapContainer.addView(mapDownloadingView);
			
			downloadInfo.isStartDownload();
		}
	}
	
	/**
	 * Shared click handler, passed to every map, TTS and base package row in this fragment but not
	 * to rows of other apps.
	 */
	DownloadingViewClickBack mapDownloadingViewClick = new DownloadingViewClickBack() {
		@Override
		public void onClick(final DownloadInfo downInfo, boolean isForceClick) {
			final DownloadInfo clickInfo;
			
			// The passed info supplies only the id. The live entry is fetched from the TTS queue
			// or the map queue, and clicks on ids in neither queue are dropped.
			if(DownloadMapUtils.isTTSId(downInfo.getMapId())){
				clickInfo = DownloadTTSUtils.getDownloadQueueById(downInfo.getMapId());
			}else{
				clickInfo = DownloadQueueUtils.getDownloadQueueById(downInfo.getMapId());
			}
			if(clickInfo == null){
				return;
			}
			
			//强制点击判断,前面已经判断过磁盘容量大小
			if(!isForceClick){
				//判断磁盘容量大小
				if (clickInfo.getDownloadState() == 0 || 
						clickInfo.getDownloadState() == 7  ||
						clickInfo.getDownloadState() == 8 ) {
					// In state 0, 7 or 8 the click must first pass preDownloadJudge; any other
					// state acts at once. Example: state 7 with a failing check does nothing.
					DownloadMapUtils.preDownloadJudge(mContext, new IsDownloadMapCallBack() {
						@Override
						public void isDownload(boolean isOk) {
							if (isOk) {
								clickDownloadingViewAction(clickInfo);
							}
						}
					});
				} else {
					clickDownloadingViewAction(clickInfo);
				}
			}else{
				clickDownloadingViewAction(clickInfo);
			}
		}
		
		// TTS clicks go to DownloadTTSUtils. Map clicks also make sure the base package is
		// fetched, then post a MapDownloadEvent carrying the map id. Both paths end with
		// flushDownloadQueueState.
		public void clickDownloadingViewAction(DownloadInfo clickInfo) {
			
			if(DownloadMapUtils.isTTSId(clickInfo.getMapId())){
				DownloadTTSUtils.clickDownloadingView(clickInfo);
				DownloadMapUtils.flushDownloadQueueState();
			}else{
				//检测基础包是否下载下载拉取,若未拉取则重新拉取
				if(clickInfo.getMapId() != 9999 && !DownloadMapUtils.isBasePackageDownloaded()){
					// Prevents a second base package row when one is already showing.
					if(!DownloadMapUtils.isBaseViewExist()){
						DownloadMapUtils.addBasePackageView(mContext,mapDownloadingViewClick);
					}
					DownloadMapUtils.downloadBasePackage(DownloadMapUtils.getBasePacakgeDownloadInfo());
				}
				
				DownloadMapUtils.clickDownloadingView(clickInfo);
				MapDownloadEvent event = new MapDownloadEvent();
				event.setCityId(clickInfo.getMapId());
				// Subscribers on the default EventBus receive the id of the clicked row.
				EventBus.getDefault().post(event);
				DownloadMapUtils.flushDownloadQueueState();
			}
			
		}
		
		@Override
		public void onLongClick(final DownloadInfo downloadInfo) {
			final SelectDownloadMapDialog svd = new SelectDownloadMapDialog(mContext);
			svd.showDownloadingDialog(downloadInfo, new SelectDownloadMapDialog.DelDialogCallback() {
				@Override
				public void onClickBack(int viewId) {
					if (viewId == R.id.delete_view) {
						// The auto-download task is dropped first; deleteDownloadView then handles
						// the row, the zip package and the list item.
						DownloadMapUtils.deleteAutoDownloadTask(downloadInfo.getMapId());
						deleteDownloadView(downloadInfo);
						svd.dismiss();
					} else if (viewId == R.id.cancel_view) {
						svd.dismiss();
					} else if (viewId == R.id.pause_start_view) {
						// Off Wi-Fi, starting from state 0, 7 or 8 first shows the 4G dialog,
						// whose callback clicks the row whatever result it gets.
						if (!Tools.isWifiOk() && (downloadInfo.getDownloadState() == 0 || 
								downloadInfo.getDownloadState() == 7  ||
								downloadInfo.getDownloadState() == 8)) {
							DialogShowLogic.showUse4GDialog(R.string.sUsing4G,mContext,new ClickCallBack() {
								@Override
								public void onCallBack(int result) {
									DownloadMapUtils.clickDownloadingView(downloadInfo);
								}
							});
						} else {
							DownloadMapUtils.clickDownloadingView(downloadInfo);
						}
						// Dismissed right after the 4G dialog is shown, not after that dialog is
						// answered.
						svd.dismiss();
					}
				}
			});
		}
	};
	
	/**
	 * 1.监听下载大小，改变下载进度条大小
	 * @param mapId
	 * @param completeSize 完成大小
	 * @param totalSize 总大小
	 * @param currentSpeed 当前速度
	 */
	DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {
		@Override
		public void loading(int mapId, long completeSize,long totalSize,String currentSpeed) {
			int completeSizeMB = (int)completeSize;
			String loadMbDown = DownloadMapUtils.getDownloadMapSize(
					completeSizeMB/(1024), true);
			
			int totalSizeMB = (int)totalSize;
			String totalSizeLoad = DownloadMapUtils.getDownloadMapSize(
					totalSizeMB/(1024), true);
			
			DownloadInfo downloadInfo;
			
			View cityDownloadingView;
			// TTS ids and map ids use separate queues and containers; an id missing from its queue
			// is ignored.
			if(DownloadMapUtils.isTTSId(mapId)){
				int queuePos = DownloadTTSUtils.getDownloadQueuePos(mapId);
				if(queuePos == -1){
					return;
				}
				
				// A zero completeSize leaves the stored sizes as they were.
				if(completeSize != 0){
					CommonApplication.ttsDownloadQueue.get(queuePos).
						getCityItemInfo().setCompleteSize(completeSize);
					
					CommonApplication.ttsDownloadQueue.get(queuePos).
						getCityItemInfo().setTotalSize(totalSize);
				}
				
				downloadInfo = CommonApplication.ttsDownloadQueue.get(queuePos);
				cityDownloadingView = ttsContainer.findViewById(mapId);
			}else{
				int queuePos = DownloadQueueUtils.getDownloadQueuePos(mapId);
				if(queuePos == -1){
					return;
				}
				
				if(completeSize != 0){
					CommonApplication.downloadQueue.get(queuePos).
						getCityItemInfo().setCompleteSize(completeSize);
					
					CommonApplication.downloadQueue.get(queuePos).
						getCityItemInfo().setTotalSize(totalSize);
				}
				
				downloadInfo = CommonApplication.downloadQueue.get(queuePos);
				cityDownloadingView = downloadingMapContainer.findViewById(mapId);
			}
			
			// If no row is on screen, there is nothing to update.
			if(downloadInfo == null || cityDownloadingView == null){
				return;
			}
			TextView downloadingStateText = (TextView) cityDownloadingView.findViewById(R.id.downloading_state_text);
			TextView downloadingSizeText = (TextView) cityDownloadingView.findViewById(R.id.downloading_size_text);
			downloadingSizeText.setVisibility(View.VISIBLE);
			TextView downloadingRemainTimeTextView = (TextView) cityDownloadingView.findViewById(R.id.downloading_remain_time_text);
			downloadingRemainTimeTextView.setVisibility(View.VISIBLE);
			downloadingRemainTimeTextView.setText(currentSpeed);
			// Below 2000 only the connecting text shows. Example: 1500 shows connecting; 3000
			// shows downloading, the size text and the progress bar.
			if (completeSize < 2000) {
				downloadingStateText.setText(mContext.getString(R.string.connecting));
			} else {
				downloadingStateText.setText(
						mContext.getString(R.string.downloading)+" ");
				downloadingSizeText.setText(loadMbDown+"/"+totalSizeLoad);
				ProgressBar progressbar_down = (ProgressBar)
						cityDownloadingView.findViewById(R.id.downloading_progressbar);
				progressbar_down.setVisibility(View.VISIBLE);
				progressbar_down.setMax(totalSizeMB);
				progressbar_down.setProgress(completeSizeMB);
			}
		}
	};
	
	/**
	 * For map rows, the row and zip package are deleted, and for ids other than 9999 the city
	 * returns to the list and a delete event goes to MapUpdateLogic. For TTS rows, the row is
	 * deleted and the TTS item restored.
	 */
	private void deleteDownloadView(DownloadInfo downloadInfo){
		if(!downloadInfo.isTTS()){
			DownloadMapUtils.deleteDownloadingView(downloadInfo);
			DownloadMapUtils.deleteZipPackage(downloadInfo);
			if (downloadInfo.getMapId() != 9999) {
				if(DownloadMapUtils.addCityItem(downloadInfo)){
					cityListViewAdapter.notifyDataSetChanged();
				}
				
				MapDownloadEvent notification = new MapDownloadEvent();
				notification.setDeleteData(true);
				// The event carries only the delete flag, no city id.
				MapUpdateLogic.getInstance().notification(notification);
			}
		}else{
			DownloadTTSUtils.deleteDownloadingView(downloadInfo);
			DownloadTTSUtils.addTTSItemInfo(mContext, downloadInfo.getMapId());
		}
	}
	
	/**
	 * Removes the row of a map or TTS pack whose unzip is done; any other action, "unzip_error"
	 * included, does nothing here.
	 */
	class DownloadMapReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			// -10 is used when the intent has no "cityId" extra.
			int mapId = intent.getIntExtra("cityId", -10);
			switch (action) {
			case "unzip_done":
				// 删除已下载
					View view;
					// The id decides which container is searched, matching how the rows were
					// added.
					if(DownloadMapUtils.isTTSId(mapId)){
						view = ttsContainer.findViewById(mapId);
						if(view != null){
							ttsContainer.removeView(view);
						}
					}else{
						view = downloadingMapContainer.findViewById(mapId);
						if(view != null){
							downloadingMapContainer.removeView(view);
						}
					}
				break;
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the statics published in initView once their views are gone.
		CommonApplication.mapDownloadingContainer = null;
		CommonApplication.ttsDownloadingContainer = null;
		// 下载进度回调接口
		// 取消注册
		mContext.unregisterReceiver(receiver);
		DownloadLogic.getInstance().removeDownloadListener(downloadingListener);
		MapUpdateLogic.getInstance().removeMapUpdateListener(mapUpdateListener);
	}
	
}
