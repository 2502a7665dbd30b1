/*
 * Lists map packages being downloaded in a header above an expandable city list, and runs their
 * transfers one at a time. A city click builds a DownloadInfo, queues the base package first when
 * it is missing, and calls startDownload. That either takes the single active slot and starts the
 * HTTP transfer in download, or marks the task waiting. The transfer callbacks update the row and
 * the status-bar notification and send broadcasts that MyReceiver, registered only between onStart
 * and onStop, mirrors onto the rows. On success startWait frees the slot and startWaittingTask
 * launches the next task, and the queue is saved through DownloadUtils after completion and in
 * onPause.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.StorageManager;
import com.synoria.map.Utils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.DelDialog;
import com.synoria.worldlist.CustomListView;
import com.synoria.worldlist.ExpandListViewAdapter;
import com.synoria.worldlist.ExpandleListViewCallback;
import com.synoria.worldlist.ListViewClickCallback;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.worldlist.R;
import com.synoria.worldlist.cityinfo.CityItemInfo;
import com.synoria.worldlist.cityinfo.Country;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.synoria.worldlist.cityinfo.State;
import com.synoria.worldlist.cityinfo.WordCity;
import com.synoria.worldlist.download.DownloadUtils;
import com.synoria.worldlist.download.UnzipThreadOld;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MapDownloadingFragment extends Fragment implements ExpandleListViewCallback,ListViewClickCallback {

	//记录悬空窗口上面的item信息
	private List<DownloadInfo> downloadingList=new LinkedList<DownloadInfo>();
	/**
	 * Every task that has a row in the header, looked up by city id through getDownloadQueuePos
	 * and saved by DownloadUtils.saveDownloadData.
	 */
	private List<DownloadInfo> downloadQueueList=new LinkedList<DownloadInfo>();
	/**
	 * Tasks waiting for the slot, in first-in first-out order: startWaittingTask always starts
	 * index 0.
	 */
	private List<DownloadInfo> waittingList = new LinkedList<DownloadInfo>();
	/**
	 * startWait appends each finished task here.
	 */
	private List<DownloadInfo> completeList=new LinkedList<DownloadInfo>();
	
	/**
	 * Row for the base package. addBasePakcageView creates it only when the base package is not
	 * yet downloaded, and the methods that change its visibility rely on that having happened.
	 */
	private View baseView;
	/**
	 * Package id of the map now in use; a row with this id gets the current-map label.
	 */
	private int currentId;
	/**
	 * Task for the base package, created together with baseView.
	 */
	private DownloadInfo baseInfo;
	/**
	 * Child list handed over by expandleListViewClickPos. removeItem calls requestLayout on it, so
	 * a group click has to come before a city click.
	 */
	private CustomListView listview;
	
	private ExpandableListView cityListView;
	private ExpandListViewAdapter cityListViewAdapter;
	private LinearLayout downloadingLayout;
	
	/**
	 * Indices of the last clicked state, country and city, recorded by the two click callbacks.
	 */
	private int cityPosPos;
	private int countryPosPso;
	private int statePosPos;
	/**
	 * Serves both as the city id and as the row view id of the base package. The receiver also
	 * uses it as the default viewId, so broadcasts without that extra and base-package broadcasts
	 * are ignored.
	 */
	private static final int BASEPACKAGE_ID = -2;
	/**
	 * Broadcast actions that MyReceiver listens for; the download callbacks send the first two.
	 */
	public static final String DOWNLOAD_ACTION="start_download";
	public static final String DOWNLOAD_SUCCESS="download_success";
	public static final String UNZIP_ACTION="unzip_loading";
	public static final String UNZIP_DONE_ACTION="unzip_done";
	public static final String UNZIP_ERROR="unzip_error";
	
	
	/**
	 * Download states kept on each DownloadInfo. The switch statements in this class use the
	 * literals 0 to 4, which match these values.
	 */
	public final static int DOWNLOAD_STATE_DEFAULT=0;
	public final static int DOWNLOAD_STATE_DOWNLOADING=1;
	public final static int DOWNLOAD_STATE_PAUSE=2;
	public final static int DOWNLOAD_STATE_WAITING=3;
	public final static int DOWNLOAD_STATE_COMPLETE=4;
	
	/**
	 * One fixed id, so each notify replaces the same status-bar entry.
	 */
	public static final int NOTIFICATION_ID = 6; 
	private NotificationManager mNotificationManager;
	/**
	 * Rebuilt by showCustomNotification; progress updates change its contentView and post it
	 * again.
	 */
	private Notification notification;
	/**
	 * Status text that downloadingViewClick last put in the notification.
	 */
	private String downloadString;
	private String downloadName;
	private boolean isBasePackageDownload = false;
	
	/**
	 * State value whose entries onPause drops before saving; it matches none of the DOWNLOAD_STATE
	 * constants.
	 */
	private static final int  COMPLETE_DONE = 11;
	/**
	 * Static, so the selection is shared by every instance and readable through getCountry.
	 */
	private static Country country;
	private static WordCity city;
	
	/**
	 * Storage root picked in the storage dialog, stored by setPath and read back by getPath.
	 */
	private String savePath;

	private MyReceiver receiver;
	
	private Context context;
	private boolean isDownload;
	DownloadInfo downloadInfo = null;
	/**
	 * Becomes true once the base row has been added, and false again when that row is deleted.
	 */
	private boolean isBaseViewShow = false;
	/**
	 * Tasks queued behind the base package during auto-start. startWaittingTask takes from here
	 * only when waittingList is empty.
	 */
	private LinkedList<DownloadInfo> prepareList = new LinkedList<DownloadInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView has to run first because it sets context, which every later step uses.
		View view = inflater.inflate(R.layout.fragment_map_downloading, container, false);
		initView(view);
		setStoragePath();
		currentId = Tools.GetCurrentPackageId();
		receiver = new MyReceiver();
		city = SynoriaApplication.showWordCity;
		cityListViewAdapter = new ExpandListViewAdapter(context,city,this,this);
		cityListView.setAdapter(cityListViewAdapter);
		
		isBasePackageDownload = Tools.isBasePackageDownloaded(context);
		// addBasePakcageView sets isBaseViewShow, so when the base package is missing the
		// auto-start block below takes its else branch.
		if(!isBasePackageDownload)
			addBasePakcageView();
		
		DownloadInfo downloadInfo;
		// Auto-start for the map id handed over by NewMapDownloadActivity. When the base package
		// is missing and nothing is running, the base package takes the slot. The map task is then
		// parked in prepareList with a waiting row built with isClick true, so it is not also put
		// in waittingList. startWaittingTask moves it into the queue once the base package is
		// done.
		if(NewMapDownloadActivity.isAutoStart)
		{
			int id = NewMapDownloadActivity.currentMapId;
			downloadInfo = new DownloadInfo();
			CityItemInfo cityItemInfo = DownloadUtils.getCityItemById(id, context);
			downloadInfo.setCityItemInfo(cityItemInfo);
			downloadInfo.setCityId(id);
			if(!isBasePackageDownload)
			{
				if(!isBaseViewShow)
				{
					baseView.setVisibility(View.VISIBLE);
					if(getDownloadQueuePos(BASEPACKAGE_ID)==-1)
						downloadQueueList.add(baseInfo);
					startDownload(baseInfo, Utils.getZipPath(context), false);//download base package first.
				}
				else 
				{
					if(downloadingList.size()==0)
					{
						if(getDownloadQueuePos(BASEPACKAGE_ID)==-1)
							downloadQueueList.add(baseInfo);
						getDownloadQueuePos(downloadInfo.getCityId());
						startDownload(baseInfo, Utils.getZipPath(context), false);//download base package first.
						prepareList.add(downloadInfo);
						downloadInfo.setDownloadState(DOWNLOAD_STATE_WAITING);
						addDownloadingView(downloadInfo,true,true);
					}
				}
			}
			else
			{
				// With the base package present, the map is started directly, and addView true
				// builds its row and queues it.
				startDownload(downloadInfo, Utils.getZipPath(context), true);
			}
		}
		
		
		String packageNmae = context.getPackageName();
		// Only this package name restores saved rows; the SD-card package skips the restore.
		if(packageNmae.equals("com.synoria"))
		{
			addViewFromDatabase();
		}else if(packageNmae.equals("com.synoria.wd.sd"))
		{
			
		}
		
		
		isDownload = Tools.IsMapDownloaded(currentId);
		// When a saved record exists for the current map, pauseAllTask marks every queued task
		// paused and empties both lists before the record goes back to the default state. It does
		// not touch the HTTP handle.
		downloadInfo = DownloadUtils.getDownloadInfoById(currentId,context);
		if(downloadInfo!=null)
		{
			pauseAllTask();
			downloadInfo.setDownloadState(DOWNLOAD_STATE_DEFAULT);
		}
		
		if(getDownloadQueuePos(currentId)==-1&&currentId!=0)
		{
		}
		return view;
	}
	

	@SuppressLint("NewApi")
	private void addBasePakcageView()
	{
		// Builds the base-package row and its task by hand, giving both the reserved id and a
		// nominal size of 30 MB for display.
		baseView = LayoutInflater.from(context).inflate(R.layout.my_file_download_row, null);

		baseInfo = new DownloadInfo();
		CityItemInfo cityItemInfo = new CityItemInfo();
		cityItemInfo.setmCityID(BASEPACKAGE_ID);
		cityItemInfo.setmTitle("Base package");
		cityItemInfo.setmMapSizeMB(30);
		baseInfo.setCityItemInfo(cityItemInfo);
		baseInfo.setCityId(BASEPACKAGE_ID);
		baseInfo.setDownloadState(DOWNLOAD_STATE_DEFAULT);
		baseInfo.setView(baseView);
		baseView.setId(BASEPACKAGE_ID);
		baseView.setBackgroundDrawable(null);
		
		final TextView baseMessage = (TextView)baseView.findViewById(R.id.download_message);
		final TextView baseName = (TextView)baseView.findViewById(R.id.city_name);
		ProgressBar mProgressBar = (ProgressBar) baseView.findViewById(R.id.progressbar);
		
		baseName.setText(baseInfo.getCityItemInfo().getmTitle());
		// The nominal size is shown until real progress arrives; download makes the progress bar
		// visible again.
		baseMessage.setText(baseInfo.getCityItemInfo().getmMapSizeMB()+"MB");
		mProgressBar.setVisibility(View.GONE);
		baseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Queuing first ensures that pos is never -1 for the get below.
				if(getDownloadQueuePos(BASEPACKAGE_ID)==-1)
					downloadQueueList.add(baseInfo);
				
				int pos = getDownloadQueuePos(BASEPACKAGE_ID);
				int downloadState = downloadQueueList.get(pos).getDownloadState();
				// The literals are the download states. Default and paused start the transfer,
				// downloading pauses it, and waiting or complete do nothing.
				switch (downloadState) {
				case 0:
					startDownload(baseInfo, Utils.getZipPath(context), false);
					break;
				case 1:
					// pauseAllTask empties the waiting list and marks everything paused.
					// pauseDownload then clears the slot and cancels the handle, and for the base
					// package it starts no waiting task.
					pauseAllTask();
					pauseDownload(baseInfo);				
					break;
				case 2:
					startDownload(baseInfo, Utils.getZipPath(context), false);
					break;

				default:
					break;
				}
				
			}
		});
		baseView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final DelDialog delDialog = new DelDialog(context);
				delDialog.showDelDialog(getString(R.string.deletemap_tip1), new DelDialog.DelDialogCallback() {
					
					@Override
					public void onClickBack(int resId) {
						switch (resId) {
						case R.id.del_view:
							// The row is hidden and the entry dropped first, then the transfer is
							// stopped, and the notification is removed in case it belonged to this
							// task.
							deleteDownloadingQueue(baseInfo);
							delDialog.dismiss();
							pauseAllTask();
							pauseDownload(baseInfo);
							if(mNotificationManager != null)
								mNotificationManager.cancel(NOTIFICATION_ID);
							break;

						case R.id.cancel_view:
							delDialog.dismiss();
							break;

						default:
							break;
						}
						
					}
				});
				return true;
			}
		});
		isBaseViewShow = true;
		downloadingLayout.addView(baseView);
	}
	
	private void initView(View view)
	{
		// context comes from the hosting activity, so this can only run while the fragment is
		// attached.
		context = getActivity();
		cityListView = (ExpandableListView)view.findViewById(R.id.downloading_expand_listView);
		cityListView.setGroupIndicator(null);
		// Every download row goes into this vertical layout, which sits as a header view and
		// scrolls above the city groups.
		downloadingLayout = new LinearLayout(context);
		downloadingLayout.setOrientation(LinearLayout.VERTICAL);
		cityListView.addHeaderView(downloadingLayout);
		
	}
	
	/**
	 * Rebuilds the header from the saved queue. Each stored record is dropped from the city list
	 * when its map is already downloaded. Records that are not yet downloaded are queued again
	 * with a row built with isClick false. That lets a saved downloading or waiting state put the
	 * task back into downloadingList or waittingList.
	 */
	private void addViewFromDatabase()
	{
		ArrayList<Integer> downLoaedMapList = Tools.GetDownloadedMaplist();
		List<DownloadInfo> downList = DownloadUtils.getDownloadData();
		for(int i= 0;i<downList.size();i++)
		{
			Debuglog.d("**","add Data from database->"+downList.get(i).getCityItemInfo().getmTitle()+"state-->"+downList.get(i).getDownloadState());
			CityItemInfo cityItemInfo = downList.get(i).getCityItemInfo();
			boolean isDown = false;
			// This pass also removes each downloaded map id from the city list, and it runs again
			// for every stored record.
			for(int j = 0;j < downLoaedMapList.size();j++)
			{
				removeItemById(downLoaedMapList.get(j));
				if(downLoaedMapList.get(j)==downList.get(i).getCityId())
				{
					isDown = true;
				}
			}
			// The base record reuses the base row already built in onCreateView instead of getting
			// a new one.
			if(downList.get(i).getCityId()==BASEPACKAGE_ID)
			{
				isBasePackageDownload = Tools.isBasePackageDownloaded(context);
				if(!isBasePackageDownload)
				{
					ProgressBar progessBar = (ProgressBar) baseView.findViewById(R.id.progressbar);
					TextView textView = (TextView) baseView.findViewById(R.id.download_message);
					long totalMb = cityItemInfo.getTotalSize();
					long completeMb = cityItemInfo.getCompleteSize();
					String totalSize = DownloadUtils.kb2Mb(totalMb);
					String completeSize = DownloadUtils.kb2Mb(completeMb);
					// Saved byte counts are cast to int for the progress bar and formatted for
					// text by kb2Mb.
					progessBar.setMax((int)cityItemInfo.getTotalSize());
					progessBar.setProgress((int)cityItemInfo.getCompleteSize());

					if(downList.get(i).getDownloadState()==DOWNLOAD_STATE_PAUSE)
					{
						textView.setText(getString(R.string.paused));
						progessBar.setVisibility(View.VISIBLE);
					}
					else
					{
						textView.setText(completeSize+"/"+totalSize);
					}
					// When SynoriaApplication.handleName is null, the row shows paused whatever
					// the stored state is.
					if(SynoriaApplication.handleName==null)
					{
						textView.setText(getString(R.string.paused));
					}
					baseView.setId(BASEPACKAGE_ID);
					
					// The queued base entry is this stored record, not baseInfo. The base row's
					// click handler reads its state from this record, while starting and pausing
					// still act on baseInfo.
					downList.get(i).setView(baseView);
					downloadQueueList.add(downList.get(i));
				}
			}
			else if(!isDown)
			{
				// Row, queue entry and removal from the city list are done together, so a restored
				// task is not offered twice.
				downloadQueueList.add(downList.get(i));
				addDownloadingView(downList.get(i),false,false);
				removeItemById(downList.get(i).getCityId());
			}
		}
		
	}
	
	//用户开始下载，添加下载控件
	public void listViewClickBack(View view, int groupPos, int childPos,
			int clickNumber) {
		// The SD-card package never downloads and only shows a toast.
		String packageName = context.getPackageName();
		if(packageName.equals("com.synoria.wd.sd"))
		{
			showToast("SD card version do not support download!");
			return;
		}
		
		statePosPos = groupPos;
		countryPosPso = childPos;
		cityPosPos = clickNumber;
		// Both branches below first make sure the base package is queued and owns the slot if it
		// is missing. Then they start the city with addView true. If the base package holds the
		// slot, the city task sees one running entry, becomes waiting with a waiting label, and is
		// appended to waittingList, so it starts after the base package completes.
		country = city.getStateList().get(groupPos).getCountryList().get(childPos);
		final CityItemInfo cityItemInfo = country.getCityItemInfoList().get(clickNumber);
		downloadInfo = new DownloadInfo();
		downloadInfo.setCityPos(clickNumber);
		downloadInfo.setStatePos(groupPos);
		downloadInfo.setCountryPos(childPos);
		downloadInfo.setCityId(cityItemInfo.getmCityID());
		downloadInfo.setCityItemInfo(cityItemInfo);
		int count = StorageManager.count;
		if(count>1)
		{
			isBasePackageDownload = Tools.isBasePackageDownloaded(context);
			if(!isBasePackageDownload&&!isBaseViewShow){
				baseView.setVisibility(View.VISIBLE);
				downloadQueueList.add(baseInfo);
				startDownload(baseInfo, Utils.getZipPath(context), false);//download base package first.
			}
			if(!isBasePackageDownload&&downloadingList.size()==0)
			{
				if(getDownloadQueuePos(BASEPACKAGE_ID)==-1)
					downloadQueueList.add(baseInfo);
				startDownload(baseInfo, Utils.getZipPath(context), false);//download base package first.
			}
			startDownload(downloadInfo, Utils.getZipPath(context), true);
			// Takes the city out of the browse list so it cannot be clicked twice; this relies on
			// listview having been set by a group click.
			removeItem(downloadInfo);
		}else
		{
			//确保基础包加入下载队列
			isBasePackageDownload = Tools.isBasePackageDownloaded(context);
			if(!isBasePackageDownload)
			{
				if(!isBaseViewShow)
				{
					baseView.setVisibility(View.VISIBLE);
					int pos  =getDownloadQueuePos(BASEPACKAGE_ID);
					if(pos==-1)
						downloadQueueList.add(baseInfo);
					startDownload(baseInfo, Utils.getZipPath(context), false);//download base package first.
				}
				else 
				{
					if(downloadingList.size()==0)
					{
						int pos  =getDownloadQueuePos(BASEPACKAGE_ID);
						if(pos==-1)
							downloadQueueList.add(baseInfo);
						startDownload(baseInfo, Utils.getZipPath(context), false);//download base package first.
					}
				}
			}
			String zipPath = Utils.getZipPath(context);
			startDownload(downloadInfo, zipPath, true);
			removeItem(downloadInfo);
		}
	}
	
	/**
	 * Chooses the zip folder. With more than one storage the first path is forced into the config.
	 * With one storage and no saved choice, the first path is saved and the folder is built under
	 * its app data directory. Otherwise the saved choice is used.
	 */
	private void setStoragePath()
	{
		String zipPath ;
		String[] path = StorageManager.paths;
		String storePath = Utils.getConfig(context, "storageDisk");
		if(StorageManager.count>1)
		{
			Utils.setConfig(context, "storageDisk", path[0]);
			zipPath = Utils.getZipPath(context);
		}
		else if(storePath.equals(""))
		{
			Utils.setConfig(context, "storageDisk", path[0]);
			zipPath = path[0]+"/Android/data/"+context.getPackageName()+"/"+"storageDisk"+"/";
		}
		else
		{
			zipPath = Utils.getZipPath(context);
		}
		//构建下载ZIP文件夹
		File ff = new File(zipPath);
		// mkdir creates only the last folder level, so its parent has to exist already.
		if(!ff.exists()){
			ff.mkdir();
		}
	}
	
	/**
	 * Takes the slot when it is free, otherwise queues the task as waiting. addView true builds a
	 * row and queues the task. Callers pass false when the row and queue entry already exist.
	 */
	public void startDownload(DownloadInfo downloadInfo,String filePath,boolean addView)
	{
		if(downloadingList.size()==0)
		{
			downloadInfo.setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
			if(addView)
			{
				addDownloadingView(downloadInfo,true,false);
				downloadQueueList.add(downloadInfo);
			}
			downloadingList.add(downloadInfo);
			// The file is stored as the city id plus .zip, joined straight onto filePath, so
			// filePath has to end with a separator. City 123 gives filePath followed by 123.zip.
			int cityId = downloadInfo.getCityId();
			View view = downloadInfo.getView();
			// The transfer starts only when the task has a row, because download takes its widgets
			// from it.
			if(view!=null)
			{
				String url = "https://mdownload.maps.example/zip/"+cityId+".zip";
				String savePath = filePath+cityId+".zip";
				download(view,url,savePath,cityId);
			}
		}else{
			if(addView)
				downloadQueueList.add(downloadInfo);
			int pos = getDownloadQueuePos(downloadInfo.getCityId());
			if(pos!=-1&&downloadInfo.getCityId()!=-1)
			{
				downloadQueueList.get(pos).setDownloadState(DOWNLOAD_STATE_WAITING);
			}
			//向下载容器的view里面添加下载控件
			if(addView)
				addDownloadingView(downloadInfo,true,false);
			View view = downloadInfo.getView();
			if(view!=null)
			{
				TextView textView = (TextView) view.findViewById(R.id.download_message);
				textView.setText(getString(R.string.waiting));
			}
			// Appended even when addView is false, so resumed tasks rejoin the waiting line at its
			// end.
			waittingList.add(downloadInfo);
		}
	}
	public void listViewLongClickCallback(CityItemInfo cityItemInfo) {
		
	}
	private void showToast(String info)
	{
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
	@SuppressLint("NewApi")
	private void addDownloadingView(final DownloadInfo downloadInfo,boolean isClick,boolean isUable)
	{
		if(downloadInfo!=null)
		{
			CityItemInfo cityItemInfo = downloadInfo.getCityItemInfo();
			View baseView = LayoutInflater.from(context).inflate(R.layout.my_file_download_row, null);
			baseView.setBackgroundDrawable(null);
			int cityId = downloadInfo.getCityId();
			baseView.setId(cityId);
			final TextView cityName = (TextView)baseView.findViewById(R.id.city_name);
			final TextView downloadMessage = (TextView)baseView.findViewById(R.id.download_message);
			final ImageView downloadIcon = (ImageView)baseView.findViewById(R.id.city_down);
			ProgressBar progressBar = (ProgressBar) baseView.findViewById(R.id.progressbar);
			
			cityName.setText(cityItemInfo.getmTitle());
			downloadInfo.setView(baseView);
			String mapSize = downloadInfo.getCityItemInfo().getmMapSizeMB()+"MB";
			if(downloadInfo.getCityId()==currentId)
			{
				cityName.setText(cityItemInfo.getmTitle()+" "+getString(R.string.sCurrentMap));
			}
			// A null handle means no transfer has run in this process. Any non-default state is
			// then shown as paused and changed to paused.
			if(SynoriaApplication.handleName==null)
			{
				if(downloadInfo.getDownloadState()==DOWNLOAD_STATE_DEFAULT)
				{
					progressBar.setVisibility(View.GONE);
					downloadMessage.setText(mapSize);
				}else{
					downloadMessage.setText(getString(R.string.paused));
					downloadIcon.setImageResource(R.drawable.download_start);
					downloadInfo.setDownloadState(DOWNLOAD_STATE_PAUSE);
				}
				
			}
			else
			{
				switch (downloadInfo.getDownloadState()) {
					case 0:
						progressBar.setVisibility(View.GONE);
						downloadMessage.setText(mapSize);
						if(isUable)
						{
							cityName.setText(cityItemInfo.getmTitle()+getString(R.string.sCurrentMap));
						}
						break;
					// No progress is drawn for a running task here; the next progress callback or
					// broadcast fills it in.
					case 1:
						if(!isClick)
							downloadingList.add(downloadInfo);
						break;
					case 2:
						downloadMessage.setText(getString(R.string.paused));		
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax((int)downloadInfo.getCityItemInfo().getTotalSize());
						progressBar.setProgress((int)downloadInfo.getCityItemInfo().getCompleteSize());
						if(isUable)
						{
							cityName.setText(cityItemInfo.getmTitle()+getString(R.string.sCurrentMap));
						}
						break;
					case 3:
						downloadMessage.setText(getString(R.string.waiting));
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax((int)downloadInfo.getCityItemInfo().getTotalSize());
						progressBar.setProgress((int)downloadInfo.getCityItemInfo().getCompleteSize());
						if(!isClick)
							waittingList.add(downloadInfo);
						break;
					case 4:
						progressBar.setVisibility(View.GONE);
						downloadMessage.setText(mapSize);
						break;
					default:
						break;
				}
			}

			baseView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each row's click and long-click act on the DownloadInfo captured when the
					// row was built.
					downloadingViewClick(downloadInfo);
				}
			});
			baseView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					final DelDialog delDialog = new DelDialog(context);
					delDialog.showDelDialog(getString(R.string.deletemap_tip1), new DelDialog.DelDialogCallback() {
						
						@Override
						public void onClickBack(int resId) {

							switch (resId) {
							case R.id.del_view:
								// Deleting the base package through this row also clears the flag,
								// so a later add can show it again.
								deleteDownloadingQueue(downloadInfo);
								if(downloadInfo.getCityId()==BASEPACKAGE_ID)
									isBaseViewShow = false;
								delDialog.dismiss();
								break;

							case R.id.cancel_view:
								delDialog.dismiss();
								break;

							default:
								break;
							}
							
						}
					});
					return true;
				}
			});
			downloadingLayout.addView(baseView);
		}
	}
		
	/**
	 * Toggles a row. If the base package is missing it is queued first, and it takes the slot when
	 * the slot is empty. Running then becomes paused, and paused or default becomes running when
	 * the slot is free or waiting otherwise. Waiting becomes paused and leaves the waiting list,
	 * and complete is left unchanged.
	 */
	private void downloadingViewClick(final DownloadInfo downloadInfo)
	{
		isBasePackageDownload = Tools.isBasePackageDownloaded(context);
		if(!isBasePackageDownload)
		{
			if(!isBaseViewShow)
				baseView.setVisibility(View.VISIBLE);
			
			if(getDownloadQueuePos(BASEPACKAGE_ID)==-1)
				downloadQueueList.add(baseInfo);
			
			if(downloadingList.size()==0&&baseInfo!=null)
			{
				startDownload(baseInfo, Utils.getZipPath(context), false);//download base package first.
			}
		}
		
		int pos = getDownloadQueuePos(downloadInfo.getCityId());
		// Adds the task only when it is absent, so the second lookup finds a valid index.
		if(pos==-1||pos >= downloadQueueList.size())
			downloadQueueList.add(downloadInfo);
		pos = getDownloadQueuePos(downloadInfo.getCityId());
		if(pos !=-1&&pos < downloadQueueList.size())
		{
			// The state is read from the argument but written through the queue entry; these are
			// the same object when the row's own task was queued.
			int state = downloadInfo.getDownloadState();
			int cityId = downloadInfo.getCityId();
			Debuglog.d("!!", "downloading View Click   cityId-->"+cityId);
			Debuglog.d("!!", "downloading View Click   getmTitle-->"+downloadInfo.getCityItemInfo().getmTitle());
			Debuglog.d("!!", "downloading View Click   getDownloadState-->"+downloadInfo.getDownloadState());
			Debuglog.d("!!", "--------------------------------------------------------");
			View view = downloadInfo.getView();
			if(view!=null)
			{
				TextView textView = (TextView) view.findViewById(R.id.download_message);
				TextView cityNameView = (TextView) view.findViewById(R.id.city_name);
				ImageView imageView = (ImageView) view.findViewById(R.id.city_down);
				downloadInfo.setView(view);
				if(state==DOWNLOAD_STATE_DOWNLOADING)
				{
					Debuglog.d("@@", "click to pause ");
					// pauseDownload also hands the slot to the next waiting task.
					pauseDownload(downloadInfo);
					textView.setText(getString(R.string.paused));
					downloadString = (String) getText(R.string.paused);
					imageView.setImageResource(R.drawable.download_start);
					// 2 is the paused state.
					downloadQueueList.get(pos).setDownloadState(2);
				}else if(state == DOWNLOAD_STATE_PAUSE)
				{
					
					if(downloadingList.size()==0)
					{
						Debuglog.d("@@", "click to downloading");
						startDownload(downloadInfo, Utils.getZipPath(context), false);
						downloadQueueList.get(pos).setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
					}
					else
					{
						textView.setText(getString(R.string.waiting));
						downloadString = (String) getText(R.string.waiting);
						downloadQueueList.get(pos).setDownloadState(DOWNLOAD_STATE_WAITING);
						waittingDownload(downloadInfo);
						Debuglog.d("@@", "click to waitting");
					}
				}else if(state == DOWNLOAD_STATE_WAITING)
				{
					imageView.setImageResource(R.drawable.download_start);
					downloadQueueList.get(pos).setDownloadState(DOWNLOAD_STATE_PAUSE);
					Debuglog.d("@@", "click change waitting to pauses");
					textView.setText(getString(R.string.paused));
					downloadString=(String)getText(R.string.paused);
					
					int waitting = getWaittingIndex(downloadInfo);
					if(waitting!=-1)
					{
						Debuglog.d("!!", "waitting.remove-->"+downloadInfo.getCityItemInfo().getmTitle());
						waittingList.remove(downloadInfo);
					}	
					
				}else if(state == DOWNLOAD_STATE_DEFAULT)
				{	
					imageView.setImageResource(R.drawable.download_start);
					Debuglog.d("!!", "default to waitting");
					if(downloadingList.size()==0)
					{
						Debuglog.d("@@", "click to downloading");
						startDownload(downloadInfo, Utils.getZipPath(context), false);
						downloadQueueList.get(pos).setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
					}
					else
					{
						textView.setText(getString(R.string.waiting));
						downloadString = (String) getText(R.string.waiting);
						downloadQueueList.get(pos).setDownloadState(DOWNLOAD_STATE_WAITING);
						waittingDownload(downloadInfo);
						Debuglog.d("@@", "click to waitting");
					}
				}
				
				// The notification names the task in the slot when there is exactly one, and
				// otherwise keeps the last name. Its progress is always reset to 0 of 100 here.
				if(downloadingList.size()==1)
				{
					downloadName = downloadingList.get(0).getCityItemInfo().getmTitle();
				}
				
				showCustomNotification(context,downloadName,downloadString,100,0);			
			}
		}	
	}
	
	/**
	 * Starts the HTTP transfer. The handle is stored in SynoriaApplication.handleName so pause
	 * and delete can cancel it. A single Intent is reused for every broadcast of this task, so its
	 * extras are overwritten each time.
	 */
	private void download(final View view,final String target,String savePath,final int cityId)
	{
		// The callbacks below capture these widgets, so updates go to the row that existed when
		// the transfer started.
		final TextView downloadMessage = (TextView) view.findViewById(R.id.download_message);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.VISIBLE);
		final ImageView imageView = (ImageView) view.findViewById(R.id.city_down);
		// The task has to be in the queue already; otherwise no request is made.
		final int pos = getDownloadQueuePos(cityId);
		if (pos != -1&&pos < downloadQueueList.size())
		{
			final String downloadName = downloadQueueList.get(pos)
					.getCityItemInfo().getmTitle();
			this.downloadName = downloadName;
			final int length = downloadQueueList.get(pos).getCityItemInfo()
					.getmMapSizeMB();
			HttpUtils_2 http = new HttpUtils_2();
			final Intent intent = new Intent();
			SynoriaApplication.handleName = http.download(target, savePath,
					true, true, new RequestCallBack<File>() {

						@Override
						public void onStart() {
							if (cityId == BASEPACKAGE_ID) {
								Toast.makeText(context,
										getString(R.string.sBasePackageTip),
										Toast.LENGTH_SHORT).show();
							}
							// netWorkJudge returning false is treated as no usable network. The
							// row is labelled as paused by a network error and its queue entry is
							// set to paused.
							boolean isCheck = netWorkJudge();
							if (!isCheck) {
								TextView textView = (TextView) view
										.findViewById(R.id.download_message);
								textView.setText(R.string.network_error_paused);
								int pos = getDownloadQueuePos(cityId);
								downloadQueueList.get(pos).setDownloadState(
										DOWNLOAD_STATE_PAUSE);

							} else {
								showToast(downloadName
										+ context.getResources()
												.getString(
														R.string.map_startdownload));
								TextView textView = (TextView) view
										.findViewById(R.id.download_message);
								textView.setText(R.string.connecting);
								imageView
										.setImageResource(R.drawable.download_pause);
								showCustomNotification(context, downloadName,
										length + "MB", 100, 0);
							}

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// A progress tick is skipped once the task has left the queue, for
							// example after a delete.
							int tempPos = getDownloadQueuePos(cityId);
							if (tempPos != -1 && tempPos < downloadQueueList.size()) {
								String completeSize = DownloadUtils
										.kb2Mb(current);
								String totalSize = DownloadUtils.kb2Mb(total);
								String showMessage = completeSize + "/"
										+ totalSize;
								
								downloadMessage.setText(showMessage);
								intent.setAction(DOWNLOAD_ACTION);
								intent.putExtra("total", total);
								intent.putExtra("current", current);
								intent.putExtra("viewId", view.getId());
								// MyReceiver gets the same numbers and repeats the row update,
								// also setting the state back to downloading; it ignores
								// base-package broadcasts.
								context.sendBroadcast(intent);
								Debuglog.d(
										"!!",
										downloadQueueList.get(tempPos)
												.getCityItemInfo().getTitle()
												+ "downloading");
								// Storing the sizes on the task lets onPause and later restores
								// show the progress reached so far.
								downloadQueueList.get(tempPos)
										.getCityItemInfo().setTotalSize(total);
								downloadQueueList.get(tempPos)
										.getCityItemInfo()
										.setCompleteSize(current);
								progressBar.setMax((int) total);
								progressBar.setProgress((int) current);
								if (notification != null) {
								notification.contentView.setTextViewText(
										R.id.noti_message, showMessage);
								notification.contentView.setProgressBar(
										R.id.noti_progressbar, (int) total,
										(int) current, false);
								mNotificationManager.notify(NOTIFICATION_ID,
										notification);
								}

							}
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {

							int tempPos = getDownloadQueuePos(cityId);
							if (tempPos != -1) {
								downloadQueueList.get(tempPos).setDownloadState(
										DOWNLOAD_STATE_COMPLETE);
							}

							// The same Intent object is reused, so earlier total and current
							// extras travel along with this action.
							intent.setAction(DOWNLOAD_SUCCESS);
							intent.putExtra("viewId", view.getId());
							intent.putExtra("downloadQueuePos", tempPos);
							context.sendBroadcast(intent);

							// Only map packages are unzipped; the base package is just saved.
							if (cityId != BASEPACKAGE_ID && tempPos != -1) {
								UnzipThreadOld thread = new UnzipThreadOld(
										context, downloadQueueList
												.get(tempPos), tempPos);
								thread.start();
							}
							// startWait empties the slot, removes the finished row and entry, and
							// starts the next task. The store is rewritten afterwards, so the
							// saved queue no longer holds this task.
							startWait(view.getId());
							progressBar.setVisibility(View.GONE);
							imageView
									.setImageResource(R.drawable.download_finish);

							DownloadUtils.clearDownloadData();
							DownloadUtils.saveDownloadData(downloadQueueList);
						}

						@Override
						public void onCancelled() {
							super.onCancelled();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							error.printStackTrace();
							boolean isCheck = netWorkJudge();
							if (!isCheck) {
								// Failure frees the slot by removing its head when it holds this
								// task. No next task is started here.
								if (!downloadingList.isEmpty()
										&& downloadingList.get(0).getCityId() == cityId)
									downloadingList.remove(0);
								showToast(getString(R.string.network_error_paused));
								for (int i = 0; i < downloadingList.size(); i++) {
									downloadingList.get(i).setDownloadState(
											DOWNLOAD_STATE_PAUSE);
								}

								downloadMessage
										.setText(R.string.network_error_paused);
							} else {
								// Outside a network error only this row is labelled as failed, and
								// the slot is freed if it still holds this task.
								downloadMessage
										.setText(R.string.download_failed_try_again);
								if (!downloadingList.isEmpty()
										&& downloadingList.get(0).getCityId() == cityId)
									downloadingList.remove(0);
							}

						}
					});

		}
	}
	
	/**
	 * Clears the slot and moves the finished task to completeList. Its row and queue entry are
	 * removed only when it has a view. Then the next task is launched and the queue is saved.
	 */
	private void startWait(int id)
	{
		downloadingList.clear();
		int pos = getDownloadQueuePos(id);
		if(pos!=-1)
		{
			DownloadInfo downloadInfo = downloadQueueList.get(pos);
			completeList.add(downloadInfo);
			View view = downloadInfo.getView();
			if(view!=null)
			{
				downloadingLayout.removeView(view);
				downloadQueueList.remove(pos);
			}
			
			startWaittingTask();
			DownloadUtils.clearDownloadData();
			DownloadUtils.saveDownloadData(downloadQueueList);
		}
	}
	
	/**
	 * Labels and queues a task as waiting. It does not change the state, which callers set to
	 * waiting themselves.
	 */
	public void waittingDownload(DownloadInfo downloadInfo)
	{
		waittingList.add(downloadInfo);
		View view = downloadInfo.getView();
		if(view!=null)
		{
			final TextView downloadMessage = (TextView) view.findViewById(R.id.download_message);
			downloadMessage.setText(getString(R.string.waiting));
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			progressBar.setVisibility(View.VISIBLE);
		}	
	}

	/**
	 * Records the selected state and country and the child list that removeItem later refreshes;
	 * the flag argument is not stored.
	 */
	public void expandleListViewClickPos(int statePos, int countryPos,
			CustomListView listView,boolean isBasePackageDownload) {
		country = city.getStateList().get(statePos).getCountryList().get(countryPos);
		statePosPos = statePos;
		countryPosPso = countryPos;
		listview = listView;
	}
	
	/**
	 * For the base package this empties the slot and cancels the HTTP handle. Any other
	 * task cancels the shared handle, is marked paused, and hands the slot to the next waiting
	 * task.
	 */
	private void pauseDownload(DownloadInfo downloadInfo)
	{
		if(downloadInfo.getCityId()==BASEPACKAGE_ID)
		{
			downloadingList.clear();
			if(SynoriaApplication.handleName!=null)
				SynoriaApplication.handleName.cancel();
		}
		else 
		{
			downloadingList.clear();
			if(SynoriaApplication.handleName!=null)
				SynoriaApplication.handleName.cancel();
			int pos = getDownloadQueuePos(downloadInfo.getCityId());
			if(pos!=-1)
			{
				downloadQueueList.get(pos).setDownloadState(DOWNLOAD_STATE_PAUSE);
			}
			View view = downloadInfo.getView();
			if(view!=null)
			{
				TextView textView = (TextView) view.findViewById(R.id.download_message);
				textView.setText(getString(R.string.paused));
				downloadString = getString(R.string.paused);
			}
			// A task with id -1 only updates the notification text and does not pass the slot on.
			if(downloadInfo.getCityId()!=-1)
				startWaittingTask();
			else
			{
				if(notification!=null)
				{
					notification.contentView.setTextViewText(R.id.noti_message, getString(R.string.paused));
					mNotificationManager.notify(NOTIFICATION_ID, notification);
				}
				
			}
		}	
		
	}
	
	/**
	 * The head of waittingList is started before it is removed. The callers have already cleared
	 * the slot, so startDownload starts it right away.
	 */
	private void startWaittingTask()
	{
		if(waittingList.size()>0){
			String filePath = Utils.getZipPath(context);
			startDownload(waittingList.get(0), filePath, false);
			waittingList.remove(0);
		}else
		{
			// A prepared task has a row but no queue entry, so it is queued before starting;
			// download needs to find it by id. The notification text is set to completed in this
			// branch in every case.
			if(prepareList.size()>0)
			{
				String filePath = Utils.getZipPath(context);
				DownloadInfo downloadInfo = prepareList.get(0);
				downloadQueueList.add(downloadInfo);
				startDownload(downloadInfo, filePath, false);
				prepareList.remove(0);
			}
			
			if(notification != null)
			{
				notification.contentView.setTextViewText(R.id.noti_message, getString(R.string.download_completed));
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}
		}
	}
	
	private void deleteDownloadingQueue(DownloadInfo downloadInfo)
	{
		
		// Queuing an absent task first gives a valid index for the removals below.
		int cityId = downloadInfo.getCityId();
		int pos = getDownloadQueuePos(cityId);
		if(pos==-1)
			downloadQueueList.add(downloadInfo);
		pos = getDownloadQueuePos(cityId);
		if(pos!=-1&&pos < downloadQueueList.size())
		{
			View view = downloadQueueList.get(pos).getView();
			if(view!=null)
			{
				// The base row is only hidden, because baseView is reused; other rows are removed
				// from the header.
				if(cityId==BASEPACKAGE_ID)
				{
					baseView.setVisibility(View.GONE);
					isBaseViewShow = false;
				}
				else
				{
					downloadingLayout.removeView(view);
				}
			}
			int state = downloadInfo.getDownloadState();
			switch (state) {
				// A running task frees the slot and cancels the shared handle, then the next
				// waiting task is started or the notification is removed. startWaittingTask can
				// only append to the queue, so tempPos still points at this task when it is
				// removed.
				case 1:
					int tempPos = getDownloadQueuePos(cityId);
					if(tempPos!=-1)
					{
						downloadingList.clear();
						if(SynoriaApplication.handleName!=null)
							SynoriaApplication.handleName.cancel();
						if(waittingList.size()>0)
							startWaittingTask();
						else
						{
							if(mNotificationManager!=null)
								mNotificationManager.cancel(NOTIFICATION_ID);
						}
						downloadQueueList.remove(tempPos);
					}else{
						return;
					}
					break;
				// A waiting task also has to leave waittingList, or startWaittingTask would start
				// it later.
				case 3:
					int waittingPos = getWaittingIndex(downloadInfo);
					if(waittingPos!=-1)
						waittingList.remove(waittingPos);
					downloadQueueList.remove(pos);
					break;
	
				default:
					downloadQueueList.remove(pos);
					break;
			}
			// Map tasks go back into the city list at their original position.
			if(cityId!=BASEPACKAGE_ID)
				addDownloadInfoItem(downloadInfo);
			
			// Removes the partial file at the same path that startDownload wrote to.
			String filePath = Utils.getZipPath(context);
			String path = filePath+cityId+".zip";
			File file = new File(path);
			Utils.deleteFile(file);
			if(mNotificationManager!=null)
			mNotificationManager.cancel(NOTIFICATION_ID);
		}
		
		
	}
	
	/**
	 * Inserts the city item back into the shared city tree, the same object that onCreateView
	 * assigned to city. List.add accepts an index equal to the size, so with 5 items cityPos 5
	 * appends at index 5, while cityPos 7 takes the plain append branch.
	 */
	public void addDownloadInfoItem(DownloadInfo downloadInfo)
	{
		
		if(downloadInfo!=null)
		{
			int statePos = downloadInfo.getStatePos();
			int countryPos = downloadInfo.getCountryPos();
			int cityPos = downloadInfo.getCityPos();
			int size = SynoriaApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().size();
			if(cityPos>size)
			{
					SynoriaApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().add(downloadInfo.getCityItemInfo());
			}else
			{
				SynoriaApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().add(cityPos, downloadInfo.getCityItemInfo());
			}
		}
	}
	@Override
	public void onPause() {
		// Entries with the COMPLETE_DONE value are dropped before the whole queue is written back
		// through DownloadUtils.
		for(int i = 0;i<downloadQueueList.size();i++)
		{
			CityItemInfo cityInfo = downloadQueueList.get(i).getCityItemInfo();
			String saveTitle = cityInfo.getmTitle();
			Debuglog.d("**", "save Data -->"+saveTitle+"----->totalSize-->"+cityInfo.getMapSize()+"completeSize--->"+cityInfo.getCompleteSize());
			
			if(downloadQueueList.get(i).getDownloadState()==COMPLETE_DONE)
			{
				downloadQueueList.remove(i);
			}
		}
		DownloadUtils.clearDownloadData();
		DownloadUtils.saveDownloadData(downloadQueueList);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Paired with the registration in onStart.
		context.unregisterReceiver(receiver); 
	}

	/**
	 * Linear scan by city id that returns the last matching index, or -1 when none matches. For
	 * ids [5, -2, 5], looking up 5 gives 2.
	 */
	private int getDownloadQueuePos(int id)
	{
		int pos = -1;
		for(int i = 0;i<downloadQueueList.size();i++)
		{
			DownloadInfo download = downloadQueueList.get(i);
			if(download.getCityId()==id)
				pos = i;
		}
		return pos;
	}
	
	/**
	 * Returns true only when Utils reports a connection and Utils.isMobileOk returns false. Both
	 * callers treat false as a network error.
	 */
	private boolean netWorkJudge()
	{
		boolean isTrue;
		boolean isConnect = Utils.isNetworkConnected(context);
		if(isConnect)
		{
			boolean con = Utils.isMobileOk(context);
			if(con){
					isTrue=false;
			}
			else{
				isTrue=true;
			}
		}
		else
			isTrue=false;
		return isTrue;
	}
	public static Country getCountry() {
		return country;
	}
	/**
	 * Same last-match scan as getDownloadQueuePos, applied to the waiting list.
	 */
	private int getWaittingIndex(DownloadInfo downloadInfo)
	{
		int pos = -1;
		if(waittingList.size()>0)
		for(int i = 0;i<waittingList.size();i++)
		{
			DownloadInfo info = waittingList.get(i);
			if(info.getCityId()==downloadInfo.getCityId())
				pos = i;
		}
		return pos;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Registration here and removal in onStop keep the receiver active only while the fragment
		// is started, so broadcasts sent at other times never reach the rows.
		IntentFilter intentFilter = new IntentFilter();  
	    intentFilter.addAction(DOWNLOAD_ACTION);
	    intentFilter.addAction(DOWNLOAD_SUCCESS);
	    intentFilter.addAction(UNZIP_ACTION);
	    intentFilter.addAction(UNZIP_DONE_ACTION);
	    intentFilter.addAction(UNZIP_ERROR);
		context.registerReceiver(receiver, intentFilter);  
	}
	
	private void removeItem(DownloadInfo downloadInfo)
	{
		int statePos = downloadInfo.getStatePos();
		int countryPos =  downloadInfo.getCountryPos();
		int cityPos =  downloadInfo.getCityPos();
		int size = city.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().size();
		// Removes only when the stored index is still inside the list, then refreshes both the
		// child list and the group adapter.
		if(cityPos<size)
		{
			city.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().remove(cityPos);
			listview.requestLayout();
			cityListViewAdapter.notifyDataSetChanged();
		}
										
	}
	
	/**
	 * Scans every state, country and city for the id and removes matches without refreshing any
	 * adapter.
	 */
	private void removeItemById(int id)
	{
		for(int i = 0;i < city.getStateList().size();i++)
		{
			for(int j = 0;j < city.getStateList().get(i).getCountryList().size();j++)
			{
				for(int k = 0;k < city.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().size();k++)
				{
					if(city.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().get(k).getCityID()==id)
					{
						city.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().remove(k);
					}
				}
				
			}
		}
	}
	private void showStorageOption(final DownloadInfo downloadInfo) {
			
			String strAvailable = getString(R.string.available_space);
			String strChoose = getString(R.string.storate_option);
			String strOK = getString(R.string.ok);
			String[] list = new String[StorageManager.count];
			// Each choice shows three lines: the storage label, its path and its free space.
			for ( int i=0; i<StorageManager.count; i++ ) {
				list[i] = StorageManager.labels[i] + "\r\n" +
						  	StorageManager.paths[i] + "\r\n" +
						  	strAvailable + StorageManager.sizes[i];			  	
			}
		
			new AlertDialog.Builder( context )
				.setCancelable(false)
		 	    .setTitle( strChoose )
		 	    .setIcon(R.drawable.statusbaricon) 
		 	    .setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
		 	    		// A choice is recorded only when an item is tapped.
		 	    		public void onClick(DialogInterface dialog, int which) {
		 	    			String target = StorageManager.paths[which];
		 	    			setPath(target);
		 	   				
		 	    		}
		})
		.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
        // OK saves the chosen root as the storage setting, starts the task with a new row and sets
        // the show-dialog flag.
        public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss(); 
			String zipPath = getPath();
			Utils.setConfig(context, "storageDisk", zipPath);
			startDownload(downloadInfo, Utils.getZipPath(context), true);
			Utils.setShowStorageDialog(context, "showDialog", true);
			return;
        	}
       }).show();
			                
				                 
	}
	private void setPath(String path)
	{
		savePath = path;
	}
	private String getPath()
	{
		return savePath;
	}
	private void showCustomNotification(Context context,String title,String message,int total,int complete) {
		// 创建自定义Notification
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		// A new Notification is built on every call and posted under the shared id, so it replaces
		// the previous one. Tapping it opens NewMapDownloadActivity.
		notification = new Notification(R.drawable.icon, title, when);
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.layout_notification);
		notification.contentView = contentView;
		notification.contentView.setTextViewText(R.id.noti_name,title);
		notification.contentView.setTextViewText(R.id.noti_message,message);
		notification.contentView.setProgressBar(R.id.noti_progressbar, total, complete, false);
		// 指定单击Notification后启动的Intent
		Intent notiIntent = new Intent();
		notiIntent.setClass(context, NewMapDownloadActivity.class);
		notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notiIntent, 0);
		notification.contentIntent = pendingIntent;
		//显示自定义的通知
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
	
	/**
	 * Mirrors the transfer and unzip broadcasts onto the rows. Each branch reads viewId with the
	 * base id as default and skips the base package.
	 */
	class MyReceiver extends BroadcastReceiver {
		/**
		 * Keeps the last total text between broadcasts so the success branch can show it.
		 */
		String totalSize = null;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DOWNLOAD_ACTION)) {
				long total = intent.getLongExtra("total", 0);
				long current = intent.getLongExtra("current", 0);
				int viewId = intent.getIntExtra("viewId", BASEPACKAGE_ID);
				if(viewId==BASEPACKAGE_ID)
					return;
				String completeSize = DownloadUtils.kb2Mb(current);
				totalSize = DownloadUtils.kb2Mb(total);
				int pos = getDownloadQueuePos(viewId);
				if(pos!=-1)
				{
					// Setting downloading on every tick also restores that state on tasks that
					// were changed to paused while bytes were still coming in.
					downloadQueueList.get(pos).setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
					downloadQueueList.get(pos).getCityItemInfo().setCompleteSize(current);
					downloadQueueList.get(pos).getCityItemInfo().setTotalSize(total);
					View view = downloadQueueList.get(pos).getView();
					if(view!= null)
					{
						TextView downloadMessage = (TextView) view.findViewById(R.id.download_message);
						downloadMessage.setText(completeSize+"/"+totalSize);
						ProgressBar mProgressbar = (ProgressBar) view.findViewById(R.id.progressbar);
						mProgressbar.setVisibility(View.VISIBLE);
						mProgressbar.setMax((int)total);
						mProgressbar.setProgress((int)current);				
					}

				}	
			}else if(action.equals(DOWNLOAD_SUCCESS))
			{
				int viewId = intent.getIntExtra("viewId", BASEPACKAGE_ID);
				if(viewId==BASEPACKAGE_ID)
					return;
				int pos  =getDownloadQueuePos(viewId);
				if(pos!=-1)
				{
					View view = downloadQueueList.get(pos).getView();
					if(view!=null)
					{
						// A finished row leaves the header but keeps its finished look in case it
						// is shown again.
						downloadingLayout.removeView(view);
						TextView downloadMessage = (TextView) view.findViewById(R.id.download_message);
						downloadMessage.setText(totalSize);
						ImageView imageView = (ImageView) view.findViewById(R.id.city_down);
						imageView.setImageResource(R.drawable.download_finish);
						ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
						mProgressBar.setVisibility(View.GONE);
					}
				}
			}else if(action.equals(UNZIP_ACTION))
			{
				int viewId = intent.getIntExtra("viewId", BASEPACKAGE_ID);
				if(viewId==BASEPACKAGE_ID)
					return;
				int pos  =getDownloadQueuePos(viewId);
				if(pos!=-1)
				{
					View view = downloadQueueList.get(pos).getView();
					if(view!=null)
					{
						TextView textView = (TextView) view.findViewById(R.id.download_message);
						textView.setText(R.string.decompressing_wait);
					}
				}
			}else if(action.equals(UNZIP_DONE_ACTION))
			{
				int viewId = intent.getIntExtra("viewId", BASEPACKAGE_ID);
				if(viewId==BASEPACKAGE_ID)
					return;
				int pos  =getDownloadQueuePos(viewId);
				if(pos!=-1)
				{
					View view = downloadQueueList.get(pos).getView();
					if(view!=null)
					{
						// Unzip completion removes the row and saves the queue; no next task is
						// started here.
						downloadingLayout.removeView(view);
						
						showToast(getString(R.string.decompress_completed));
						DownloadUtils.clearDownloadData();
						DownloadUtils.saveDownloadData(downloadQueueList);
					}
				}
			}else if(action.equals(UNZIP_ERROR))
			{
				int viewId = intent.getIntExtra("viewId", BASEPACKAGE_ID);
				if(viewId==BASEPACKAGE_ID)
					return;
				int pos  =getDownloadQueuePos(viewId);
				if(pos!=-1)
				{
					TextView textView = (TextView) downloadQueueList.get(pos).getView().findViewById(R.id.download_message);
					textView.setText(getString(R.string.decompress_error));
					// An unzip error labels the row and passes the slot on.
					startWaittingTask();
				}
			}
		}
	}
	
	/**
	 * Empties the waiting list and the slot, then marks and labels every queued task as paused.
	 * The HTTP handle is not cancelled here, which is why callers that stop a transfer also call
	 * pauseDownload.
	 */
	private void pauseAllTask()
	{
		waittingList.clear();
		downloadingList.clear();
		for(int i = 0; i < downloadQueueList.size();i++)
		{
			DownloadInfo downloadInfo = downloadQueueList.get(i);
			downloadQueueList.get(i).setDownloadState(DOWNLOAD_STATE_PAUSE);
			View view = downloadInfo.getView();
			if(view!=null)
			{
				TextView downloadMessage = (TextView) view.findViewById(R.id.download_message);
				downloadMessage.setText(getString(R.string.paused));
			}
		}
	}
}
