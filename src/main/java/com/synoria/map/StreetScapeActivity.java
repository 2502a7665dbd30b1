/*
 * Shows a rotating sequence of panoramic street-scape images on the map and narrates each
 * landmark. On first resume it loads a landmark data file from dataUrl, downloading it when it is
 * not cached, builds visitBeanList and starts at index 0. isExist then loads or downloads the
 * panorama for visitListPosition and, while autopilot is selected, queues
 * getLandmarkDetailRunnable. That runnable sends GET_POI_INFO_BY_ID to mHandler, which fills the
 * detail panel and calls startRotationLandmark. rotationRunnable turns the view one full circle,
 * then advances the index and calls isExist again, which closes the loop. visitListPosition is the
 * shared index into visitBeanList, streetScapeBeans and the list adapter, and
 * isStartVisitRotation, isAutoRotation and isClicked stop or hold that cycle.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.WayPointInfo;
import com.dravifen.db.CustomerServiceOperDb;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.db.NotificationOperDb;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.HelicopterVisitAdapter;
import com.synoria.map.adapters.UpAndDownListener;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.shopplatform.ui.fragment.HomeFragment;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GestureDetector.GestureUtil;
import com.synoria.utils.MapHeliUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PoiDetailInfoItemView;
import com.synoria.views.PoiDetailInfoView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorlanor.OnlineMapJniMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Hosts the map for the base activity through getMapContainer and getMapGestureCallback, and
 * routes every clickable control registered in initView and initFlightModeViews to onClick.
 */
public class StreetScapeActivity extends BaseFragmentMapActivity implements View.OnClickListener {
	private Context mContext;
	private Activity mActivity;
	private FrameLayout mapContainer;
	private ImageView quitIv;
	/**
	 * Transport setting read once in onCreate and passed unchanged to every showDetail call.
	 */
	private int trafficType;

	private boolean isFromMapHeli;
	/**
	 * Current landmark index, used at the same time for visitBeanList, streetScapeBeans and
	 * adapter.position, so all three must stay in the same order.
	 */
	private int visitListPosition;
	/**
	 * Sent as the "cityId" extra to TravelBookListActivity and never changed in this class.
	 */
	private int currentPackageID = 1000;
	/**
	 * Static hand-off lists set just before TravelBookListActivity starts and cleared in
	 * onDestroy, so the next screen can read them without putting them in the intent.
	 */
	public static List<StreetScapeBean> streetScapeBeanData;
	public static List<HeliVisitBean> heliVisitBeanList;
	/**
	 * Panorama entries from the "streetScapeBeans" intent extra; the entry at visitListPosition is
	 * the one isExist loads.
	 */
	private List<StreetScapeBean> streetScapeBeans;
	private String dataUrl;
	private boolean shopping = false;
	private int select = 0;
	/**
	 * Set by mHandler just before showDetailView, so the onPageSelected that the panel fires
	 * itself only records infoBarItem instead of restarting the rotation.
	 */
	private boolean isPageSelect = false;
	/**
	 * Set when the user swipes the detail pager, so the next GET_POI_INFO_BY_ID message restarts
	 * the rotation without rebuilding the detail panel.
	 */
	private boolean isPageSelectSelf = false;
	private InfoBarItem infoBarItem;
	private List<InfoBarItem> mInfoBartList;

	private POIDetailInfoBean poiDetailInfoBean;

	//底部景点列表
	private View landmarkListLL;
	private RecyclerView visitRecyclerView;
	private HelicopterVisitAdapter adapter;
	private LinearLayoutManager layoutManager;

	private View leftTopView;

    private ImageView iv_audio;

    private TextView chatUnreadMsgView;

    private ChatDbChangeReceiver dbChangeReceiver;

    private View flightControlLayout;
	private ImageView flightPause;
	private ImageView flightGoBack;
	private ImageView flightGoAhead;
	private View helicopterLayout;
	private View helicopterBottomBar;
	private ImageView showFlightControl;
	private TextView heliSpeedUnitTv;
	private TextView heliSpeedTv;
	private TextView heliHeight;
	private TextView heliDistance;
	private TextView heliHeightUnitTv;
	private TextView heliDisUnitTv;
	//回到当前位置
	private ImageView heliRecenterView;
	private RelativeLayout heliLookMore;
	private ImageView autoPilotBtn;
	private ImageView enterExitFlightMode;
	private ImageView moreLandmark;
	private ImageView chatImg;
	private boolean onCreateType = false;
	/**
	 * Filled from CTopWnd.LoadHelicopterdata into a new list on each load, and set to null in
	 * onDestroy.
	 */
	private List<HeliVisitBean> visitBeanList,visitBeanListFromTravelBook;
	private SeekBar speedSeekBar;
	private HttpUtils http = new HttpUtils();
	/**
	 * Total byte count last reported by onLoading; onSuccess compares it with the file size on
	 * disk to decide whether the panorama download is complete.
	 */
	private long totaliSize = 0L;
	private final String streetScapePath = Utils.getStreetScapePath();

	RelativeLayout.LayoutParams topMapParams;
	private View ar_normal;

	private View landmarkBottomView;
	private View llTopMapModeImg;
	private ImageView topMapModeImg;
	private PoiDetailInfoView detailView;
	private MapHeliUtils heliUtils;

	/**
	 * Starts as the base data folder; ddtIsexist appends the package folder name, and every later
	 * read of landmark intros uses the extended path.
	 */
	private String streetScapeDDTPath = Utils.getStreetScapeDDTPath();
	private long ddtTotaliSize = 0L;

	/**
	 * Read by setPanoramicMode when it runs, not when it is posted, so the last value written
	 * wins.
	 */
	private boolean mode = false;

	/**
	 * Applies the panorama flag on the shared handler and redraws the map; setPanoramicMode
	 * removes a pending copy before posting, so only one copy is ever queued.
	 */
	private Runnable setPanoramicMode = new Runnable() {
		public void run() {
			CTopWnd.SetPanoramicMode(mode);
			MapLogic.refreshMap();
		}
	};

	/**
	 * Recomputes the chat badge whenever the receiver reports an unread-message or notification
	 * change.
	 */
	private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
		@Override
		public void onChange(Context context, Intent intent) {
			getUnreadMsg();
		}
	};
	/**
	 * Request code for TravelBookListActivity; onActivityResult reads the chosen position without
	 * checking it.
	 */
	private final int HELICOPTER_MODE = 404;
	/**
	 * -1 means no position to restore; any other value makes onResume jump to that landmark and
	 * restart the rotation.
	 */
	private int positionFromTravelBook = -1;
	/**
	 * Height in dp subtracted from the panel's default height to place the top map-mode icon, for
	 * example 145 - 40 = 105 dp.
	 */
	private final int topModeDescHeight = 40;
	/**
	 * Keeps the top map-mode icon and the look-more button in step with the detail panel: both
	 * hide while the panel is open and come back when it closes to its default size.
	 */
	private PoiDetailInfoView.DetailSizeChangeListener detailSizeChangeListener = new PoiDetailInfoView.DetailSizeChangeListener() {
		@Override
		public void onDefaultHeightChange(int height) {

		}

		@Override
		public void onOpen() {

		}

		@Override
		public void onAssignHeight() {

		}

		@Override
		public void onClose() {

		}

		@Override
		public void onDetailOpen(InfoBarItem itemBar) {
			llTopMapModeImg.setVisibility(View.GONE);
			heliLookMore.setVisibility(View.GONE);
		}

		@Override
		public void onDetailClose(InfoBarItem itemBar) {
			// Traffic-sign POIs and an open route book keep both buttons hidden even after the
			// panel closes.
			if ((itemBar != null && Constant.IsTrafficSignPoi(itemBar.m_OrigPoitype)) || (detailView != null && detailView.isRouteBookShow())) {
				if (llTopMapModeImg.getVisibility() == View.VISIBLE) {
					llTopMapModeImg.setVisibility(View.GONE);
					heliLookMore.setVisibility(View.GONE);
				}
			} else {
				if (detailView != null && detailView.getVisibility() == View.VISIBLE) {
					llTopMapModeImg.setVisibility(View.VISIBLE);
					// 105 dp is the panel's 145 dp default height minus topModeDescHeight.
					setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), 105));
					heliLookMore.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void isShowHoverBtn(boolean isShow, InfoBarItem itemBar) {

		}

		@Override
		public void isShowTopMapModBtn(boolean isShow, int detailViewHeight) {
			if (!isShow) {
				if (llTopMapModeImg.getVisibility() == View.VISIBLE) {
					llTopMapModeImg.setVisibility(View.GONE);
					heliLookMore.setVisibility(View.GONE);
				}
			} else {
				// The buttons reappear only when the panel reports the 145 dp default height; any
				// other height leaves them as they are.
				if (detailViewHeight == 145) {
					setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), 105));
					llTopMapModeImg.setVisibility(View.VISIBLE);
					heliLookMore.setVisibility(View.VISIBLE);
				}
			}
		}
	};


	/**
	 * Handles buttons on the detail panel: route planning, back, and direct navigation to the
	 * shown landmark, and keeps the list in step when the user swipes between pages.
	 */
	private DetailViewCallBack detailClickback = new DetailViewCallBack() {
		@Override
		public void onClick(int viewId, Object object) {
			InfoBarItem itemBar = (InfoBarItem) object;
			if (viewId == R.id.detail_iconbutton || viewId == R.id.taxi_icon_btn){
				// Stores the current index so that onResume, after path calculation returns,
				// restarts the rotation at the same landmark.
				positionFromTravelBook = visitListPosition;
				MapLogic.getInstance().jumpToMapPathCalculation(mContext, itemBar);
			} else if (viewId == R.id.poi_back_btn) {
				if (detailView!=null&&detailView.isShow()) {
					detailView.hideView();
				}
			} else if (viewId == R.id.nav_layout) {
				// The progress dialog is shown before the work is posted and dismissed on both the
				// full-waypoint exit and the normal path.
				DialogShowLogic.showDialog(StreetScapeActivity.this, getString(com.login.R.string.sReCalcOnlinePath), false);
				if (infoBarItem != null)
					CommonApplication.zorroHandler.post(new Runnable() {
						public void run() {
							WayPointInfo[] list = CTopWnd.GetWayPointList();
							// A full waypoint list of 6 entries stops here with a toast and no
							// route calculation.
							if (list != null && list.length == 6) {
								DialogShowLogic.dimissDialog();
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(StreetScapeActivity.this, com.login.R.string.sAllWayPointFull, Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}                        /***reset searched poi id**/
							// Clears any earlier search selection so that the flag set next is the
							// only target.
							CTopWnd.SetSearchedPoiId(-1);
							CTopWnd.SetPoiShowType(-1);
							// Places the flag at the landmark's map position; the trailing comment
							// says this is what the distance is measured from.
							MapLogic.setFlagPositionNoRefresh(false, 8, (float) infoBarItem.m_fx, (float) infoBarItem.m_fy);//*set local to cal dist
							CTopWnd.CopyFromNavigationPath();
							CTopWnd.SetCenterRatio(0.5f, 0.5f);
							int nextPointType = CTopWnd.GetNextPtType();
							StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
							staticPOIInfo.m_nStaticLat = (int) infoBarItem.m_nStaticLat;
							staticPOIInfo.m_nStaticLng = (int) infoBarItem.m_nStaticLng;
							staticPOIInfo.m_sStaticName = infoBarItem.m_sStaticName;
							// Resolves the engine's POI id from the landmark's stored coordinates
							// and name before it is set as the calculation point.
							int poiIdFromStaticInfo = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
							MapLogic.getInstance().SetPathCalPoint(infoBarItem, poiIdFromStaticInfo, nextPointType);
							boolean isSucc = CTopWnd.startRoutePlanPathCalculation(); //*算路
							CTopWnd.OnNaviSimu(true, false);
							MapLogic.refreshMap();
							DialogShowLogic.dimissDialog();
							// On success the navigation screen opens and this activity finishes;
							// on failure only a toast is shown and the user stays on the panorama.
							if (isSucc) {
								runOnUiThread(new Runnable() {
									public void run() {
										Intent intent1 = new Intent(mContext, NavigationActivity.class);
										intent1.putExtra("transport", SettingUtil.getInstance().getTransSpecies());
										intent1.putExtra("key", false);
										mContext.startActivity(intent1);
										finish();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										Tools.showToast(com.login.R.string.sReCalcOnlinePathFail);
									}
								});
							}
							if (OnlineMapJniMethods.IsOnlineCalcPath()) {
								runOnUiThread(new Runnable() {
									public void run() {
									}
								});
							}
						}
					});
			}
		}
		@Override
		public void getInfoBarItem(InfoBarItem itemBar) {
		}
		@Override
		public void updataItem(int position, boolean isCollected) {
		}
		// A swipe that this activity did not trigger moves the list highlight and loads that
		// landmark. The page index is used directly as visitListPosition, which matches only while
		// mInfoBartList has one entry per visit bean.
		@Override
		public void onPageSelected(int position, Object object) {
			if (mInfoBartList == null)
				return;
			if (!isPageSelect) {
				adapter.position=position;
				adapter.notifyDataSetChanged();
				landmarkRotationClick(position);
				isPageSelectSelf=true;
			} else {
				// A page change fired by showDetailView only records the item, so the rotation
				// already started by mHandler is not started a second time.
				infoBarItem= mInfoBartList.get(position);
			}
			isPageSelect = false;
		}
		@Override
		public void getChildView(PoiDetailInfoItemView childView) {
		}
		@Override
		public void routeItemDel(boolean isDelAll) {
		}
	};

    private boolean isClicked = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tells onResume that this is the first resume, so the landmark data load runs once per
		// creation.
		onCreateType = true;
		mActivity = this;
		mContext = this;
		// mContext must be set before initView, because the badge query, MapHeliUtils and the
		// layout manager all use it.
		initView();
		trafficType = SettingUtil.getInstance().getTransSpecies();
		setHeliLookMoreBottoMargin();
		// Intent extras are read after the views exist but before onResume, where
		// enterHelicopterMode needs dataUrl.
		getIntentData();
	}

	private void getIntentData() {
		Intent intent=getIntent();
		if(null!=intent){
			dataUrl=intent.getStringExtra("dataUrl");
			shopping=intent.getBooleanExtra("shopping", false);
			streetScapeBeans= (List<StreetScapeBean>) intent.getSerializableExtra("streetScapeBeans");
		}
	}

	private Runnable getLandmarkDetailRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the shared handler; it reads the current landmark's narration text and hands
			// the POI bean to mHandler, which updates the panel and restarts the rotation.
			try {
				if (null == visitBeanList || visitBeanList.isEmpty()) {
					return;
				}
				// Landmarks with POI id 0 send no message, so the rotation chain does not go on
				// from them through this path.
				HeliVisitBean currentBean = visitBeanList.get(visitListPosition);
				if (currentBean.getPoiID() != 0) {
					TripPoiInfoBean tripPoiInfoBean = currentBean.tripPoiInfoBean;
					byte[] by = Tools.get720PoiTTSIntro(streetScapeDDTPath, currentBean.getPoiID());
					// The intro bytes are decoded with the platform default charset; a null result
					// becomes an empty summary.
					String str = by == null ? "" : new String(by);
					tripPoiInfoBean.m_strSummary = str;
					Message msg = new Message();
					msg.what = GET_POI_INFO_BY_ID;
					msg.obj = tripPoiInfoBean;
					mHandler.sendMessage(msg);
				}
			} catch(Exception e ){
			}
		}
	};

	private void isExist(StreetScapeBean bean){
		String url = bean.getUrl();
		// Takes the last URL segment as the local file name, for example "a/b/pano1.jpg" gives
		// "pano1.jpg".
		final String name = url.substring(url.lastIndexOf("/")+1);
		File file2 = new File(streetScapePath + name);
		// A cached file is shown at once on the shared handler; otherwise download fetches it and
		// shows it when the size check passes.
		if(file2.exists()){
			CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
				public void run() {
					CTopWnd.SetPanoramicMode(true);
					CTopWnd.SetPanoramicImageFullPath(streetScapePath+name);
					MapLogic.refreshMap();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.position=visitListPosition;
							adapter.notifyDataSetChanged();
						}
					});
					// Detail loading, and with it the next rotation, only follows while autopilot
					// is selected.
					if(autoPilotBtn.isSelected()){
						CommonApplication.zorroHandler.postAtFrontOfQueue(getLandmarkDetailRunnable);
					}

				}
			});
		}else{
			download(bean);
		}
	}

	/**
	 * Downloads into a temporary name and renames it only when complete, so isExist never finds a
	 * partial file under the final name.
	 */
	private void download(StreetScapeBean bean) {
		showLoading();
		final String url = bean.getUrl();
		final String name = url.substring(url.lastIndexOf("/") + 1);
		String finalTemp;
		// For example "pano1.jpg" is written as "pano1.temp"; names without ".jpg" are downloaded
		// under their own name.
		if(-1 != name.lastIndexOf(".jpg")){
			finalTemp = name.replace(".jpg", ".temp");
		}else{
			finalTemp = name;
		}
		new File(streetScapePath).mkdirs();
		final String finalTemp2 = finalTemp;
		final File tempFile = new File(streetScapePath + finalTemp);
		// Removes a leftover temp file from an earlier incomplete download before starting over.
		if (tempFile.exists()) {
			tempFile.delete();
		}
		http.download(url, streetScapePath + finalTemp, true, true, new RequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				disMissLoading();
				long downloadSize = DownloadMapUtils.getFileSize(streetScapePath + finalTemp2);
				// Only a file whose size equals the total reported by onLoading is renamed and
				// shown. A larger file is deleted, and a smaller one stays until the next download
				// removes it.
				if (downloadSize == totaliSize) {
					tempFile.renameTo(new File(streetScapePath + name));
					CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
						public void run() {
							CTopWnd.SetPanoramicMode(true);
							CTopWnd.SetPanoramicImageFullPath(streetScapePath + name);
							MapLogic.refreshMap();
							CommonApplication.zorroHandler.postAtFrontOfQueue(getLandmarkDetailRunnable);
						}
					});
				} else if (downloadSize > totaliSize) {
					tempFile.delete();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				disMissLoading();

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Keeps the total from each progress callback; onSuccess relies on onLoading
				// having run at least once for this download.
				totaliSize = total;
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				disMissLoading();
			}
		});
	}


	@Override
	public ViewGroup getMapContainer() {
		return mapContainer;
	}

	@Override
	public GestureCallBack getMapGestureCallback() {
		return gesture;
	}

	private GestureCallBack gesture = new GestureCallBack() {
		public void singleClickBlankMap() {

		}

		@Override
		public void onRotating() {

		}



		public void onGestureEnd(int type) {
			if(visitBeanList!=null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setControlButtonsSelected(false,false,false,true);
					}
				});
				startRotationLandmark();
			}
		}

		public void doubleClick() {



		}

		@Override
		public void upCallBack(int index) {

		}

		@Override
		public void callResult(Object object, boolean isSingleClick) {
		}

		@Override
		public void clickSubway() {

		}

		public void onScrollEnd() {
		}

		public void callBack(int type, int gesture, MotionEvent event) {
			// Ignores gestures that arrive while the activity is finishing or already destroyed.
			if ( null == StreetScapeActivity.this||isFinishing()||isDestroyed()) {
				return;
			}
			// Gesture types 0 and 5 pause the rotation and narration when autopilot is on.
			if (type == 0 || type == 5) {
				if(autoPilotBtn.isSelected()){
					pauseHeliMode();
				}
			}
		}

	};

	/**
	 * Reorders landmarks nearest-first to the car's position, but only in shopping mode and only
	 * when the car is inside HomeFragment's polygon.
	 */
	private void sortbyShoppingPosition(){
		if(isFinishing()){
			return;
		}
		if(!shopping||HomeFragment.mPoints==null)
			return;
		final MPoint mPoint= CTopWnd.GetCarPosition();
		// Both lists are sorted by the same distance rule, so the shared visitListPosition index
		// stays ordered nearest-first in each.
		if(CTopWnd.isPtInPolygon(HomeFragment.mPoints,mPoint.x,mPoint.y)){
			Collections.sort(visitBeanList, new Comparator<HeliVisitBean>() {
				public int compare(HeliVisitBean arg0, HeliVisitBean arg1) {
					MPoint mPoint1=arg0.getmPoint();
					MPoint mPoint2=arg1.getmPoint();
					int distance1=Tools.CalMeterDist(mPoint1.x,mPoint1.y,mPoint.x,mPoint.y);
					int distance2=Tools.CalMeterDist(mPoint2.x,mPoint2.y,mPoint.x,mPoint.y);
					// Ascending distance: a landmark 50 m away gives 50 - 200 = -150 against one
					// 200 m away, so it sorts first.
					return distance1 - distance2;
				}
			});
			Collections.sort(streetScapeBeans, new Comparator<StreetScapeBean>() {
				public int compare(StreetScapeBean arg0, StreetScapeBean arg1) {
					MPoint mPoint1=new MPoint(arg0.getX(),arg0.getY());
					MPoint mPoint2=new MPoint(arg1.getX(),arg1.getY());
					int distance1=Tools.CalMeterDist(mPoint1.x,mPoint1.y,mPoint.x,mPoint.y);
					int distance2=Tools.CalMeterDist(mPoint2.x,mPoint2.y,mPoint.x,mPoint.y);
					return distance1 - distance2;
				}
			});
		}
	}


	//下载DDT数据
	private void downloadDDT(){
		// Runs only when a data URL was passed in and the activity is not finishing.
		if(TextUtils.isEmpty(dataUrl)){
			return;
		}
		if(isFinishing()){
			return;
		}
		String url = dataUrl;
		final String name = url.substring(url.lastIndexOf("/") + 1);
		String finalTemp;
		// For example "data.ddt" downloads as "data.temp" and is renamed to "data.ddt" once its
		// size matches ddtTotaliSize.
		if(-1 != name.lastIndexOf(".ddt")){
			finalTemp = name.replace(".ddt", ".temp");
		}else{
			finalTemp = name;
		}
		new File(streetScapeDDTPath).mkdirs();
		final String finalTemp2 = finalTemp;
		final File tempFile = new File(streetScapeDDTPath + finalTemp);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		http.download(url, streetScapeDDTPath + finalTemp, true, true, new RequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				long downloadSize = DownloadMapUtils.getFileSize(streetScapeDDTPath + finalTemp2);
				if (downloadSize == ddtTotaliSize) {
					tempFile.renameTo(new File(streetScapeDDTPath + name));
					CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
						public void run() {
							// Loads the landmark set from the extended folder, then returns to the
							// UI thread to build the list and start at the first landmark.
							HeliVisitBean[] beans = CTopWnd.LoadHelicopterdata(streetScapeDDTPath);
							visitBeanList = new ArrayList<HeliVisitBean>();
							for (int i = 0; i < beans.length; i++) {
								visitBeanList.add(beans[i]);
							}
							// Sorting runs before initLandmarkAdapter, so the adapter receives the
							// reordered lists.
							sortbyShoppingPosition();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									initLandmarkAdapter();
									startAutoRotationFromFirstOne();
								}
							});
						}
					});
				} else if (downloadSize > ddtTotaliSize) {
					tempFile.delete();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed download hides the autopilot button, because there is no landmark list
				// to rotate through.
				Tools.showToast(com.login.R.string.sLoadFailed);
				autoPilotBtn.setVisibility(View.GONE);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				ddtTotaliSize = total;
			}

			@Override
			public void onCancelled() {
				super.onCancelled();

			}
		});
	}

	/**
	 * Returns the second-to-last path segment of dataUrl, for example "a/b/c.ddt" gives "b"; a URL
	 * with fewer than three segments gives "".
	 */
	private String getPathName(){
		String[] result=dataUrl.split("/");
		if(result.length>2){
			return result[result.length-2];
		}
		return "";
	}

	private void showLoading(){
		DialogShowLogic.showDialog(this,getString(com.login.R.string.sProcessing),false);
	}

	private void disMissLoading(){
		DialogShowLogic.dimissDialog();
	}


	/**
	 * Inflates the layout and wires the top bar, detail panel and flight views; onCreate calls it
	 * first, so later setup can use these fields.
	 */
	private void initView() {
		setContentView(R.layout.activity_street_scape);
		mapContainer = (FrameLayout)findViewById(R.id.map_container);
		((CustomRelativeLayout)findViewById(R.id.relativeLayout1)).setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// Caps the detail panel at the layout height minus the status bar, so a fully
				// opened panel never reaches under the status bar.
				detailView.setMaxHeight(h - Tools.getStatusBarHeight(mContext));
			}
		});
		findViewById(R.id.top_divider).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.iv_back)).setOnClickListener(this);
		chatImg = (ImageView)findViewById(R.id.chat_img);
		chatImg.setOnClickListener(this);
		chatImg.setAlpha(0.85f);
		chatUnreadMsgView = (TextView)findViewById(com.login.R.id.chat_unread_msg_view);
		// The badge is filled once here; after that it is refreshed only while the receiver
		// registered in onResume is active.
		getUnreadMsg();
		iv_audio = (ImageView)findViewById(R.id.iv_audio);
		// Restores the saved narration on/off state into the selection state of the audio button.
		iv_audio.setSelected(SettingUtil.getInstance().getTourTTsState());
		iv_audio.setOnClickListener(this);
		heliLookMore = (RelativeLayout) findViewById(R.id.rl_heli_look_more);
		heliLookMore.setOnClickListener(this);
		llTopMapModeImg = findViewById(R.id.ll_top_map_mode_img);
		topMapModeImg = (ImageView) findViewById(R.id.top_map_mode_img);
		topMapModeImg.setOnClickListener(this);
		detailView = (PoiDetailInfoView) findViewById(R.id.info_detail_view);
		detailView.setDetailSizeChangeListener(detailSizeChangeListener);
		detailView.setOpenCloseListener(new UpAndDownListener() {
			@Override
			public void onOpen() {
				Tools.setStatusBarStyle(StreetScapeActivity.this, Color.BLACK, false);
			}

			@Override
			public void onClose() {
				Tools.setStatusBarStyle(StreetScapeActivity.this, 0, true);
			}

			@Override
			public void onAssignHeight(int height) {

			}
		});
		initFlightModeViews();
	}

	/**
	 * Listens for chat unread-message and notification-change broadcasts; registered in onResume
	 * and removed in onPause.
	 */
	private void registerReceiver() {
		dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("db.chat.action.unread.msg");
		intentFilter.addAction("db.notification.action.change");
		registerReceiver(dbChangeReceiver, intentFilter);
	}

	private void unregisterReceiver() {
		if(dbChangeReceiver != null) {
			unregisterReceiver(dbChangeReceiver);
			dbChangeReceiver = null;
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void getUnreadMsg() {
		new AsyncTask<String, Void, Map<String, Long>>() {

			@Override
			protected Map<String, Long> doInBackground(String... strings) {
				Map<String, Long> map = new HashMap<>();
				long newMsg = ImDb.getAllUnreadMsgCount() + ImDb.getNewInvitedCount() + NotificationOperDb.getInstance().getAllUnreadNotificationCount();
				map.put("notifi_chat", newMsg);
				long count = CustomerServiceOperDb.getInstance()
						.findUnReadCount(SynoriaApplication.getInstance());
				map.put("customer.unread.count", count);
				return map;
			}
			@Override
			protected void onPostExecute(Map<String, Long> map) {
				super.onPostExecute(map);
				// The badge shows the exact count up to 998; a count of 999 or more shows "999+",
				// and 0 hides the badge.
				long size =  map.get("notifi_chat");
				if(size > 0){
					chatUnreadMsgView.setVisibility(View.VISIBLE);
					chatUnreadMsgView.setPadding(13,4,13,4);
					if(size >= 999){
						chatUnreadMsgView.setText("999+");
					}else{
						chatUnreadMsgView.setText(size + "");
					}
				}else{
					chatUnreadMsgView.setText("");
					chatUnreadMsgView.setVisibility(View.GONE);
				}
				map.get("customer.unread.count").longValue();
			}

		}.execute();
	}


	private void initFlightModeViews() {
		// Looks up the flight controls, hides the flight control bar and sets up the horizontal
		// landmark list.
		heliUtils = new MapHeliUtils(mContext);
		helicopterLayout = findViewById(com.login.R.id.heli_control_layout);
		findViewById(com.login.R.id.flight_control_layout).setVisibility(View.GONE);
		flightPause = (ImageView) findViewById(com.login.R.id.pause_btn);
		flightPause.setOnClickListener(this);
		//飞行模式底部工具栏
		helicopterBottomBar = findViewById(com.login.R.id.flight_bottombar);
		//收起飞行工具栏按钮
		showFlightControl = (ImageView) findViewById(com.login.R.id.show_control);
		showFlightControl.setOnClickListener(this);
		//飞行模式时的工具栏
		flightControlLayout = findViewById(com.login.R.id.flight_control_layout);

		//飞行控制
		flightGoAhead = (ImageView) findViewById(com.login.R.id.go_ahead_btn);
		flightGoAhead.setOnClickListener(this);
		flightGoBack = (ImageView) findViewById(com.login.R.id.go_back_btn);
		flightGoBack.setOnClickListener(this);
		quitIv = (ImageView) findViewById(com.login.R.id.quit);
		quitIv.setOnClickListener(this);
		heliRecenterView = (ImageView) findViewById(com.login.R.id.heli_recenter_btn);
		heliRecenterView.setOnClickListener(this);
		autoPilotBtn = (ImageView) findViewById(R.id.auto_pilot_btn1);
		autoPilotBtn.setOnClickListener(this);

		heliSpeedUnitTv = (TextView) findViewById(com.login.R.id.speedunittv);
		heliDistance = (TextView) findViewById(com.login.R.id.distance);
		heliDisUnitTv = (TextView) findViewById(com.login.R.id.distanceunittv);
		heliHeight = (TextView) findViewById(com.login.R.id.height);
		heliHeightUnitTv = (TextView) findViewById(com.login.R.id.height_unit);

		visitRecyclerView = (RecyclerView) findViewById(com.login.R.id.visitRecyclerview);
		// A horizontal layout manager is kept in a field because rotationRunnable reads its last
		// visible position to choose where to scroll.
		layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		visitRecyclerView.setLayoutManager(layoutManager);
		landmarkListLL = findViewById(com.login.R.id.landmark_list_ll);
		landmarkBottomView = findViewById(com.login.R.id.landmark_bottom_view);

		moreLandmark = (ImageView) findViewById(com.login.R.id.more_landmark);
		moreLandmark.setOnClickListener(this);
    }

	private void setTopModeIconBottomDis(int disDP) {
		// The layout params are fetched once and reused; callers pass a value already converted to
		// pixels.
		if (topMapParams == null) {
			topMapParams = (RelativeLayout.LayoutParams) llTopMapModeImg.getLayoutParams();
		}
		topMapParams.bottomMargin = disDP;
		llTopMapModeImg.setLayoutParams(topMapParams);
	}


	/**
	 * Sizes and opens the detail panel for one landmark in portrait mode, moves the top map-mode
	 * icon to sit above the panel, and places the map flag.
	 */
	private void showDetailView(List<InfoBarItem> list, final InfoBarItem itemBar) {
		//景点列表按钮定位
		if(detailView == null || list == null) {
			return;
		}
		RelativeLayout.LayoutParams detailParam = (RelativeLayout.LayoutParams)detailView.getLayoutParams();
		// The size and position branches run only in portrait; in landscape the panel is shown
		// without changing its height.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			detailView.setIsSupportAssignHeight(false);
			// Type 904 uses a 115 dp default and opens to the middle height, so the icon sits at
			// 115 - 40 = 75 dp.
			if (itemBar.m_OrigPoitype == 904) {
				detailView.setDefaultShowHeight(115);
				detailView.showDetail(list, itemBar, detailClickback, true, true, trafficType);
				detailParam.height = Tools.dip2px(this, Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
				detailView.setLayoutParams(detailParam);
				detailView.scrollToMid(Tools.dp2Px(this,Constant.POI_DEFAULT_SHOW_HEIGHT_MID));
				setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), detailView.getDefaultShowHeight()-topModeDescHeight));
			} else {
				detailView.setDefaultShowHeight(145);
				if(itemBar.m_OrigPoitype == 171
						|| (itemBar.m_OrigPoitype == 174)
						|| (itemBar.m_OrigPoitype == 173)
						|| (itemBar.m_OrigPoitype == 183)
						|| (itemBar.m_OrigPoitype == 903)) {
					detailView.setIsSupportAssignHeight(true);
					detailView.setMidHeight(Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
					detailView.showDetail(list, itemBar, detailClickback, false, true, trafficType);
					detailParam.height = Tools.dip2px(this, Constant.POI_DEFAULT_SHOW_HEIGHT_MID);
					// The second assignment replaces the first, so for these types the panel ends
					// at 145 dp.
					detailParam.height = Tools.dip2px(this, 145);
					detailView.setLayoutParams(detailParam);
					detailView.scrollToBottom();
					setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(),detailView.getDefaultShowHeight()-topModeDescHeight));
				}else if (Constant.IsRecommendedPoiType(itemBar.m_poiRecommendedType)){
					detailView.setIsSupportAssignHeight(true);
					detailView.setDefaultShowHeight(145);
					detailView.setMidHeight(Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
					detailParam.height = Tools.dip2px(this, Constant.RECOMMEND_POI_DEFAULT_SHOW_HEIGHT_BOTTOM);
					detailParam.height = Tools.dip2px(this, 145);
					detailView.setLayoutParams(detailParam);
					detailView.showDetail(list, itemBar, detailClickback, false, true, trafficType);
					detailView.scrollToBottom();
					setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), 105));
				} else {
					detailParam.height = Tools.dip2px(mContext, 145);
					detailView.setLayoutParams(detailParam);
					detailView.showDetail(list, itemBar, detailClickback, false, true, trafficType);
					detailView.scrollToBottom();
					setTopModeIconBottomDis(Tools.dp2Px(SynoriaApplication.getInstance(), detailView.getDefaultShowHeight()-topModeDescHeight));
				}
			}
			// The look-more button is shown only while the landmark list is visible.
			if(visitRecyclerView.getVisibility()==View.VISIBLE){
				heliLookMore.setVisibility(View.VISIBLE);
			}else{
				heliLookMore.setVisibility(View.GONE);
			}
        }
		llTopMapModeImg.setVisibility(View.VISIBLE);

		detailView.setVisibility(View.VISIBLE);
		// Finds the index of the item by POI id; if no id matches, the index stays 0.
		int itemSelect = 0;
		int detailListSize = list.size();
		for (int i = 0; i < detailListSize; i++) {
			if (list.get(i).m_nPoiId == itemBar.m_nPoiId) {
				itemSelect = i;
				break;
			}
		}
		// The flag is placed only for the first item or a single-item list; for any other index
		// this method does not move the map.
		if (itemSelect == 0 || list.size() <= 1) {
			CommonApplication.zorroHandler.post(new Runnable(){
				@Override
				public void run() {
					setPostion(itemBar,(float)itemBar.m_fx,(float)itemBar.m_fy);
				}
			});
		}
		detailView.showBottom();
	}

	private void setHeliLookMoreBottoMargin() {
		RelativeLayout.LayoutParams lookMoreParams = (RelativeLayout.LayoutParams) heliLookMore.getLayoutParams();
		// Centres the button on the panel's 145 dp top edge: with 2 px per dp and a 60 px button
		// this is 290 - 30 = 260 px.
		lookMoreParams.bottomMargin = Tools.dip2px(mContext, 145)-(int)mContext.getResources().getDimension(com.login.R.dimen.heli_look_more_height)/2;
		heliLookMore.setLayoutParams(lookMoreParams);
	}

	public void setPostion(InfoBarItem itemBar,float mbox_x, float mbox_y){
		// Traffic-sign POIs only switch the position style; other POIs get a flag at the given map
		// coordinates.
		if (Constant.IsTrafficSignPoi(itemBar.m_OrigPoitype)) {
			CTopWnd.SetPosStyle(1);
		} else {
			MapLogic.setFlagPosition(true,CTopWnd.GetNextPtType(),mbox_x, mbox_y,mContext,itemBar);
		}
	}

	private void initLandmarkAdapter() {
		if(isFinishing()){
			return;
		}
		// With no landmarks, every helicopter control and the list are hidden and no adapter is
		// created; later code that uses adapter depends on this list being non-empty.
		if (null == visitBeanList || visitBeanList.isEmpty()) {
			helicopterLayout.setVisibility(View.GONE);
			heliRecenterView.setVisibility(View.GONE);

			landmarkListLL.setVisibility(View.GONE);
			visitRecyclerView.setVisibility(View.GONE);
			return;
		}
		adapter = new HelicopterVisitAdapter(mContext, visitBeanList, true,streetScapeBeans,true);
		adapter.setOnRecyclerViewItemClickListener(new HelicopterVisitAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(int pos) {
                // Marks a user pick, so a rotation loop that is stopped by this click does not
                // then move the index past the chosen landmark.
                isClicked = true;
				landmarkRotationClick(pos);
				adapter.notifyDataSetChanged();
			}
		});
		visitRecyclerView.setAdapter(adapter);
		visitRecyclerView.setVisibility(View.VISIBLE);


		landmarkListLL.setVisibility(View.VISIBLE);
		helicopterLayout.setVisibility(View.VISIBLE);
		heliRecenterView.setVisibility(View.VISIBLE);
		iv_audio.setVisibility(View.VISIBLE);
	}

	/**
	 * Jumps to a chosen landmark. Clearing isStartVisitRotation makes a running rotation loop exit
	 * at its next 80 ms step before the new panorama loads.
	 */
	private void landmarkRotationClick(final int position){
		if(helicopterBottomBar.getVisibility() == View.VISIBLE){
			helicopterBottomBar.setVisibility(View.GONE);
		}
		isStartVisitRotation = false;
		heliRecenterView.setVisibility(View.VISIBLE);
		setControlButtonsSelected(false,false,false,true);
		visitListPosition = position;
		if(streetScapeBeans!=null&&streetScapeBeans.size()>0){
			isExist(streetScapeBeans.get(visitListPosition));
		}
	}


    /**
     * Sets the selection state of the four flight buttons together; autoPilotBtn's selection is
     * what isExist and the gesture callback read as "autopilot on".
     */
    private void setControlButtonsSelected(boolean goBack, boolean pause, boolean goAhead, boolean autopilot) {
		flightGoAhead.setSelected(goAhead);
		flightPause.setSelected(pause);
		flightGoBack.setSelected(goBack);
		autoPilotBtn.setSelected(autopilot);
    }
	/**
	 * Resumes rotation at the current index, for example after returning from another screen;
	 * adapter must already exist, which initLandmarkAdapter ensures once landmarks are loaded.
	 */
	private void startAutoRotation(){
		if (visitBeanList==null||visitBeanList.isEmpty()) {
			return;
		}
		helicopterBottomBar.setVisibility(View.GONE);
		isStartVisitRotation = true;
		isAutoRotation = true;
		setControlButtonsSelected( false,false, false,true);
		if(streetScapeBeans!=null&&streetScapeBeans.size()>0){
			isExist(streetScapeBeans.get(visitListPosition));
		}
		// Moves the list highlight to the resumed landmark.
		adapter.position=visitListPosition;
		adapter.notifyDataSetChanged();
	}

	//暂停自动滚动舱位
	public void stopAutoRotation() {
		// Clearing isStartVisitRotation ends the current rotation loop, and clearing
		// isAutoRotation stops it from advancing to the next landmark.
		isStartVisitRotation = false;
		isAutoRotation = false;
		setControlButtonsSelected( false,true, false,false);
	}

	/**
	 * Starts the tour from index 0 after the landmark data is loaded; clearing isClicked lets each
	 * finished rotation advance automatically.
	 */
	private void startAutoRotationFromFirstOne(){
		if(isFinishing()){
			return;
		}
		if (visitBeanList==null||visitBeanList.isEmpty()) {
			return;
		}
		helicopterBottomBar.setVisibility(View.GONE);
		isStartVisitRotation = true;
		isAutoRotation = true;
        isClicked = false;
		setControlButtonsSelected( false,false, false,true);
		visitListPosition = 0;
		if(streetScapeBeans!=null&&streetScapeBeans.size()>0){
			isExist(streetScapeBeans.get(visitListPosition));
		}
	}

    /**
     * Called once from the first onResume; without a data URL no landmarks are loaded and the list
     * stays hidden.
     */
    private void enterHelicopterMode(){
		if(!TextUtils.isEmpty(dataUrl)){
			ddtIsexist();
		}
    }

    private void ddtIsexist() {
		if(TextUtils.isEmpty(dataUrl)){
			return;
		}
		if(TextUtils.isEmpty(dataUrl)){
			return;
		}
		if(isFinishing()){
			return;
		}
		// Each landmark package gets its own subfolder, named by getPathName, under the data
		// folder.
		streetScapeDDTPath = streetScapeDDTPath + getPathName() + "/";
		String url = dataUrl;
		final String name = url.substring(url.lastIndexOf("/") + 1);
		File file2 = new File(streetScapeDDTPath + name);
		if(file2.exists()){
			CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
				public void run() {
					HeliVisitBean[] beans = CTopWnd.LoadHelicopterdata(streetScapeDDTPath);
					visitBeanList = new ArrayList<HeliVisitBean>();
					for (int i = 0; i < beans.length; i++) {
						visitBeanList.add(beans[i]);
					}
					// A cached data file takes the same load, sort and start path as a fresh
					// download.
					sortbyShoppingPosition();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initLandmarkAdapter();
							startAutoRotationFromFirstOne();
						}
					});
				}
			});
		}else{
			downloadDDT();
		}
    }

	@Override
	protected void onResume() {
		// The receiver is registered here and removed in onPause, so the badge stays current only
		// while the screen is in front.
		registerReceiver();
		setPanoramicMode(true);
		helicopterLayout.setVisibility(View.VISIBLE);
		heliRecenterView.setVisibility(View.VISIBLE);
		// The landmark load starts only on the first resume after onCreate; later resumes keep the
		// loaded list.
		if (onCreateType) {
			onCreateType = false;
			enterHelicopterMode();
		}

		ViewGroup.LayoutParams lp2 = landmarkBottomView.getLayoutParams();
		lp2.height= Tools.dip2px(mContext,145);
		landmarkBottomView.setLayoutParams(lp2);

		// Restores the landmark remembered before leaving for chat, path calculation or the travel
		// book list, then restarts the rotation there.
		if (positionFromTravelBook!=-1){
			visitListPosition=positionFromTravelBook;
			positionFromTravelBook=-1;
			startAutoRotation();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the static hand-off lists so they do not keep the landmark data after this screen
		// is gone.
		visitBeanList = null;
		heliVisitBeanList = null;
		streetScapeBeanData = null;
		setPanoramicMode(false);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Leaving the screen turns panorama mode off and stops narration and rotation; onResume
		// turns panorama mode back on.
		unregisterReceiver();
		setPanoramicMode(false);
		pauseHeliMode();
		super.onPause();
	}

	/**
	 * Records the wanted panorama state and queues one apply at the front of the shared handler,
	 * dropping a pending apply with an older value.
	 */
	private void setPanoramicMode(boolean isPanoramicMode) {
		mode = isPanoramicMode;
		CommonApplication.zorroHandler.removeCallbacks(setPanoramicMode);
		CommonApplication.zorroHandler.postAtFrontOfQueue(setPanoramicMode);
	}

	@Override
	public boolean isExistDemView() {
		return false;
	}

	@Override
	public boolean isScale() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.auto_pilot_btn1:  //开始旋转
				// The autopilot button toggles: when selected it pauses, otherwise it reloads the
				// current landmark, which restarts the isExist, detail and rotation chain.
				if(autoPilotBtn.isSelected()){
					pauseHeliMode();
				}else {
					isAutoRotation = true;
					CTopWnd.OnClick(0,0);
					landmarkRotationClick(visitListPosition);
				}
				break;
			case R.id.chat_img:
				positionFromTravelBook = visitListPosition;
				BaseContactUtil.getInstance().jump2Chat(this);
				break;
			case R.id.iv_audio:
				stopStartAudio();
				break;
			case R.id.iv_back:
				CTopWnd.OnClick(0,0);
				GestureUtil.removeFromHandle();
				setPanoramicMode(false);
				pauseHeliMode();
				finish();
				break;
			case R.id.rl_heli_look_more: {
				// The lists travel to TravelBookListActivity through the static fields; the picked
				// index comes back as the "visitBeanPos" result.
				heliVisitBeanList = visitBeanList;
				streetScapeBeanData = streetScapeBeans;
				Intent intent = new Intent(mContext, TravelBookListActivity.class);
				intent.putExtra("cityId", currentPackageID);
				intent.putExtra("isFromMapHeli", true);
				intent.putExtra("streetScapeNeedGetData", true);
				startActivityForResult(intent, HELICOPTER_MODE);
				break;
			}
			case R.id.top_map_mode_img:
				positionFromTravelBook = visitListPosition;
				MapLogic.getInstance().jumpToMapPathCalculation(mContext, infoBarItem);
				break;
			default:
				break;
		}
	}

	/**
	 * Toggles narration: turning it off stops speech at once, and turning it on saves the setting
	 * and speaks the current landmark.
	 */
	private void stopStartAudio() {
		if (iv_audio.isSelected()) {
			iv_audio.setSelected(false);
			SynoriaApplication.m_topWnd.JavaStopTTS();
			SettingUtil.getInstance().saveTourTTsState(false);
		} else {
			iv_audio.setSelected(true);
			SettingUtil.getInstance().saveTourTTsState(true);
			playTTS();
		}
	}

	private String ttsStr = "";

	/**
	 * Speaks the intro of the current landmark; an out-of-range or empty list does nothing.
	 */
	private void playTTS() {
		if(null == visitBeanList || visitBeanList.isEmpty()
				|| visitListPosition < 0 || visitListPosition >= visitBeanList.size()) {
			return;
		}
		// Any speech already playing is stopped first, so only one intro plays at a time.
		SynoriaApplication.m_topWnd.JavaStopTTS();
		final HeliVisitBean bean = visitBeanList.get(visitListPosition);
		if(bean.getPoiID() != 0) {
			byte[] by = Tools.get720PoiTTSIntro(streetScapeDDTPath, bean.getPoiID());
			String str = by == null ? "" : new String(by);
			// When the data file has no intro for this POI, the text from setTTSStr is used.
			if(TextUtils.isEmpty(str)) {
				str = ttsStr;
			}
			if(!TextUtils.isEmpty(str)){
				final String finalTts = str;
				// The 100 ms delay lets rotationRunnable set isStartVisitRotation just after
				// calling this; speech starts only if rotation is still running and the audio
				// button is on.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isStartVisitRotation&&iv_audio.isSelected()) {
							SynoriaApplication.m_topWnd.JavaSpeak(finalTts, 0);
						}
					}
				},100);
			}
		}
	}

	/**
	 * Stores fallback narration text and speaks the current landmark at once.
	 */
	public void setTTSStr(String str) {
		this.ttsStr = str;
		playTTS();
	}


	//全景图滚动定时器
    private boolean isStartVisitRotation = false;
    private float angle = 0;
	/**
	 * Turns the panorama one degree every 80 ms from its current angle down to -361, on the thread
	 * that runs zorroHandler. Starting at 0 that is 361 steps, about 29 s, after a 500 ms pause.
	 */
	private Runnable rotationRunnable = new Runnable() {
		@Override
		public void run() {
			// The turn starts from the engine's current angle, so a view the user has rotated
			// carries on from there.
			angle = CTopWnd.GetPanoYAngle();
			if (visitBeanList != null && !visitBeanList.isEmpty() && visitListPosition >= 0 && visitListPosition < visitBeanList.size()) {
				playTTS();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Keeps the current landmark in view: it scrolls back one item once
							// the list has scrolled past index 4, and otherwise scrolls one item
							// ahead unless it is at the end.
							if (layoutManager.findLastVisibleItemPosition() > 4 && layoutManager.findLastVisibleItemPosition() > visitListPosition) {
								visitRecyclerView.scrollToPosition(visitListPosition - 1);
							} else if (visitListPosition < visitBeanList.size() - 1) {
								visitRecyclerView.scrollToPosition(visitListPosition + 1);
							} else {
                                visitRecyclerView.scrollToPosition(visitListPosition);
							}
						} catch (Exception e) {
						}

					}
				});
				// Marks the loop as running; pauseHeliMode, landmarkRotationClick and
				// stopAutoRotation clear it to end the loop early.
				isStartVisitRotation = true;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				CTopWnd.SetPanoramicAngle(angle);

				// The loop ends after the angle passes -360, so one run turns the view a full
				// circle from wherever it started.
				while (angle >= -360) {
					// Each step drops every pending task on the shared handler, so work queued
					// there during a rotation is discarded.
					CommonApplication.zorroHandler.removeCallbacksAndMessages(null);
					CTopWnd.SetPanoramicAngle(--angle);
					CTopWnd.Apply();
					SynoriaApplication.m_topWnd.JavaUpdate(0);
					//android 刷新屏的代码
					try {
						Thread.sleep(80);
					} catch (Exception e) {
					}
					// Checked after each 80 ms step, so a stop request takes effect within one
					// step.
					if(!isStartVisitRotation){
						break;
					}
				}
				isStartVisitRotation = false;
				// Moves to the next landmark only when autorotation is on and the loop was not
				// stopped by a list tap; after the last landmark the tour stops.
				if (visitBeanList != null && isAutoRotation && !isClicked){
					if (visitListPosition + 1 < visitBeanList.size()) {
						visitListPosition++;
						CommonApplication.zorroHandler.removeCallbacksAndMessages(null);
						if(streetScapeBeans!=null&&streetScapeBeans.size()>0&&visitListPosition<streetScapeBeans.size()){
							isExist(streetScapeBeans.get(visitListPosition));
						}
					}
				}
			}
		}
	};
	public void startRotationLandmark() {
		isClicked = false;
		// Queues the rotation loop on the shared handler; isClicked is cleared first so a finished
		// loop may advance again.
		CommonApplication.zorroHandler.postAtTime(rotationRunnable,100);
	}

	private final int GET_POI_INFO_BY_ID = 35;
	/**
	 * Created on the activity's thread when the activity is constructed, so handleMessage runs on
	 * the UI thread and can touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == GET_POI_INFO_BY_ID) {
				// After the first message only the landmark for this message is converted and made
				// current; mInfoBartList is not rebuilt.
				if (null != mInfoBartList && mInfoBartList.size() > 0){
					TripPoiInfoBean tripPoiInfo = (TripPoiInfoBean)msg.obj;
					if(tripPoiInfo != null) {
						InfoBarItem infoBar = PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfo, "");
						infoBar.isLandmarkRotation = true;
						infoBar.isLandMark = true;
						infoBarItem = infoBar;
					}
				} else {
					// The first message builds the pager list from every landmark with a non-zero
					// POI id, reading each intro from the data folder, and selects the first.
					mInfoBartList = new LinkedList<InfoBarItem>();
					for(int i = 0; i < visitBeanList.size(); i++) {
						HeliVisitBean currentBean = visitBeanList.get(i);
						if (currentBean.getPoiID() != 0) {
							TripPoiInfoBean tripPoiInfoBean = currentBean.tripPoiInfoBean;
							byte[] by = Tools.get720PoiTTSIntro(streetScapeDDTPath, currentBean.getPoiID());
							String str = by == null ? "" : new String(by);
							tripPoiInfoBean.m_strSummary = str;
							InfoBarItem infoBar = PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, "");
							infoBar.isLandmarkRotation = true;
							infoBar.isLandMark = true;
							mInfoBartList.add(infoBar);
						}
					}
					// mInfoBartList.get(0) expects at least one landmark with a non-zero POI id.
					infoBarItem = mInfoBartList.get(0);
				}
				// A swipe in the pager only restarts the rotation; otherwise the route book is
				// closed, the panel is shown and the rotation starts.
				if(isPageSelectSelf){
					isPageSelectSelf = false;
					startRotationLandmark();
				} else {
					isPageSelect=true;
					if(detailView != null && detailView.isRouteBookShow()) {
						detailView.hideRouteBook();
					}
					showDetailView(mInfoBartList, infoBarItem);
					landmarkBottomView.setVisibility(View.VISIBLE);
					startRotationLandmark();
				}
            }
		}
	};

	/**
	 * Stops narration and rotation and shows the pause button as selected, which makes the next
	 * autopilot tap resume.
	 */
	public void pauseHeliMode() {
		SynoriaApplication.m_topWnd.JavaStopTTS();
		stopAutoRotation();
		setControlButtonsSelected(false,true, false,false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back turns panorama mode off and finishes; rotation and narration are stopped by onPause
		// as the activity goes away.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CTopWnd.OnClick(0,0);
			GestureUtil.removeFromHandle();
			setPanoramicMode(false);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * True while the tour should advance on its own after each full turn; cleared by
	 * stopAutoRotation.
	 */
	private boolean isAutoRotation = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, with or without data, sets a position to restore, so the next onResume
		// always restarts the rotation, defaulting to the current index.
		if (data!=null) {
			positionFromTravelBook = data.getIntExtra("visitBeanPos",visitListPosition);
		} else {
			positionFromTravelBook = visitListPosition;
		}
	}
}
