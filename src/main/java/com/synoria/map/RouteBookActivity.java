/*
 * Shows the current route's roadbook as a list, highlights the entry at or after the engine's
 * current path position, and offers navigation, simulation, deletion and back actions. Engine
 * calls on CTopWnd run as Runnables posted to CommonApplication.zorroHandler, and their results
 * return to the UI thread as mHandler messages that refresh the adapter or the description text. A
 * position broadcast receiver, registered in onCreate and unregistered in onDestroy, triggers a
 * recompute of the highlighted entry on each update. Tapping an entry opens RoadViewActivity with
 * that entry and every entry of the same traffic-book kind.
 */
package com.synoria.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.RoadbookInfoBean;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.RouteBookAdapter;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteBookActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Static, so it outlives this screen: set true when a confirmed delete succeeds, just before
	 * finishing, and false when the delete fails.
	 */
	static public boolean isClickItemDel = false;
	
	/**
	 * What-codes for mHandler; KEY_GETDATA follows the initial load and KEY_GETINDEX follows a
	 * position update, and both simply re-push mRoadList with the current lightPosition.
	 */
	private final int MSG_POI_INFO = 3;
	private final static int SHOW_TOAST = 4;

	private final static int KEY_GETDATA = 1;
	private final static int KEY_GETINDEX = 2;
	
	private List<RoadbookInfoBean> mRoadList;
	private RouteBookAdapter routeAdapter;
	private ListView listView;
	private TextView textview;
	private View iconBtn;
	int transToolType =0;
	private GPSBroadcastReceiver gpsReceiver;
	/**
	 * Index into mRoadList of the entry to highlight; written on the zorroHandler thread and read
	 * when mHandler pushes it to the adapter.
	 */
	private int lightPosition;
	/**
	 * nPathIndex of each roadbook entry in list order, kept so position updates can map a path
	 * index to a list position without re-reading the roadbook.
	 */
	private int[] ids;
	/**
	 * Values 1, 2 and 3 choose which buttons findView shows and what the icon button does in
	 * onClick; any other value keeps the layout's default visibility.
	 */
	private int fromFlag;
	private int trafficType;
	/**
	 * Asks for confirmation, then deletes item pos on the engine handler; a failure posts
	 * SHOW_TOAST so the toast is shown from the UI thread, not the engine thread.
	 */
	private ClickCallBack clickback = new ClickCallBack() {
		public void onCallBack(final int pos) {
			AlertDialog.Builder builder = new AlertDialog.Builder(RouteBookActivity.this)
					.setMessage(R.string.sDeletePartItineraryPrompt)
					.setPositiveButton(R.string.sOK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									CommonApplication.zorroHandler
											.post(new Runnable() {
												public void run() {
													boolean isSuccess = CTopWnd.DeleteRoadBookItem(pos);
													if (isSuccess == true)						
													{
														isClickItemDel = true;
														finish();
													}
													else
													{
														isClickItemDel = false;
														mHandler.sendEmptyMessage(SHOW_TOAST);
													}
												}
											});
								}
							}).setNegativeButton(R.string.sCancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
			builder.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_book);

		// getIntentData must come before findView, because findView switches on fromFlag.
		getIntentData();
		findView();
		initListener();
		gpsReceiver = new GPSBroadcastReceiver(gpsListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.synoria.action.service.position");
		registerReceiver(gpsReceiver, filter);
		// Loading runs last, after the adapter exists, since its results are delivered to
		// routeAdapter through mHandler.
		initDataList();

	}

	private void getIntentData() {

		Intent intent = getIntent();
		fromFlag = intent.getIntExtra("fromFlag", 0);
		trafficType = intent.getIntExtra("traffictype", 0);

	}

	private void initDataList() {

		// The engine queries run on zorroHandler, not the UI thread, so views are only touched
		// later in mHandler.
		CommonApplication.zorroHandler.post(new Runnable() {

			public void run() {
				int index = CTopWnd.GetCurrentPathIndex();
				RoadbookInfoBean[] roadinfolist = CTopWnd.GetRoadbookInfo();
				ids = getIds(roadinfolist);
				lightPosition = getPosition(ids, index);
				// Arrays.asList wraps the returned array as a fixed-size list backed by it.
				mRoadList = Arrays.asList(roadinfolist);
				Message msg = new Message();
				msg.what = KEY_GETDATA;
				mHandler.sendMessage(msg);
				String string = CTopWnd.GetPathDescription();
				// The path description travels as msg.obj and is shown in textview by the
				// MSG_POI_INFO case.
				Message msg2=mHandler.obtainMessage(MSG_POI_INFO, string);
				mHandler.sendMessage(msg2);
			}
		});

	}

	private void initListener() {

		findViewById(R.id.detail_slide_left_button)
				.setOnClickListener(RouteBookActivity.this);
		findViewById(R.id.detail_iconbutton).setOnClickListener(this);
		findViewById(R.id.textview).setOnClickListener(RouteBookActivity.this);
		findViewById(R.id.delete_route).setOnClickListener(this);
		findViewById(R.id.navigation).setOnClickListener(this);
		findViewById(R.id.detail_slide_left_button).setOnClickListener(this);
		findViewById(R.id.detail_slide_left_button).setOnClickListener(this);
		findViewById(R.id.detail_slide_left_button).setOnClickListener(this);

	}

	private void findView() {
		listView = (ListView) findViewById(R.id.listView_routebook);
		listView.setOnItemClickListener(new ItemClick());
		textview = (TextView) findViewById(R.id.textview);
		iconBtn = findViewById(R.id.detail_iconbutton);
		View relBtn = findViewById(R.id.rel_btn);

		// Built before initDataList's results exist; the loaded list reaches the adapter later
		// through setData on KEY_GETDATA.
		routeAdapter = new RouteBookAdapter(RouteBookActivity.this, mRoadList,2);
		listView.setAdapter(routeAdapter);

		switch (fromFlag) {
		case 1:
			relBtn.setVisibility(View.VISIBLE);
			iconBtn.setVisibility(View.VISIBLE);
			break;

		case 2:
			relBtn.setVisibility(View.GONE);
			iconBtn.setVisibility(View.INVISIBLE);
			break;

		case 3:
			relBtn.setVisibility(View.GONE);
			iconBtn.setVisibility(View.VISIBLE);
			break;
		}

	}
	class ItemClick implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			Intent intent = new Intent(RouteBookActivity.this,
					RoadViewActivity.class);
			// The tapped entry goes as roadBook, and ResultList carries only entries whose
			// bIsTrafficBook matches the tapped entry's.
			intent.putExtra("roadBook",
					(Serializable) mRoadList.get(position));
			intent.putExtra("ResultList",
					(Serializable) getTrimList(mRoadList,
							mRoadList.get(position).bIsTrafficBook));

			startActivity(intent);
		}
	}

	/**
	 * Keeps list order and returns a new ArrayList; for flags [true, false, true] and
	 * bIsTrafficBook true it returns entries 0 and 2, and an empty input gives an empty list.
	 */
	private List<RoadbookInfoBean> getTrimList(List<RoadbookInfoBean> list,
			boolean bIsTrafficBook) {
		List<RoadbookInfoBean> vector = new ArrayList<RoadbookInfoBean>();
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			RoadbookInfoBean info = list.get(i);
			if (info.bIsTrafficBook == bIsTrafficBook) {
				vector.add(info);
			}
		}
		return vector;
	}

	/**
	 * A no-argument Handler binds to the looper of the thread creating the activity, the UI
	 * thread, so every case here runs where views may be changed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KEY_GETDATA:
				routeAdapter.setData(mRoadList, lightPosition);
				break;
			case KEY_GETINDEX:
				routeAdapter.setData(mRoadList, lightPosition);
				break;
			case MSG_POI_INFO:
				textview.setText((String)msg.obj);
				break;
			case SHOW_TOAST:
				Toast.makeText(RouteBookActivity.this,R.string.sCheckPathOptionNotCar,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * On each position broadcast, re-reads the current path index on the engine handler and maps
	 * it through the ids saved by initDataList.
	 */
	private GPSBroadcastReceiver.GpsListener gpsListener = new GPSBroadcastReceiver.GpsListener() {

		public void onGpsReceive(Context context, Intent intent) {
			CommonApplication.zorroHandler.post(new Runnable() {

				public void run() {
					int index = CTopWnd.GetCurrentPathIndex();
					lightPosition = getPosition(ids, index);
					Message msg = new Message();
					msg.what = KEY_GETINDEX;
					mHandler.sendMessage(msg);
				}
			});
		}
	};

	/**
	 * Copies each entry's nPathIndex, in order, into a parallel array.
	 */
	private int[] getIds(RoadbookInfoBean[] ids2) {
		int [] ids = new int[ids2.length];
		if (null != ids2) {

			for (int i = 0; i < ids2.length; i++) {
				ids[i] = ids2[i].nPathIndex;
			}
			return ids;
		}
		return null;
	}

	/**
	 * Returns the first list position whose path index is at least index, or 0 when none is; with
	 * ids [0, 3, 7], index 3 gives 1, index 4 gives 2 and index 9 gives 0.
	 */
	private int getPosition(int[] ids, int index) {
		final int size = ids.length;
		for (int i = 0; i < size; i++) {
			if (ids[i] < index) {
				continue;
			}
			return i;
		}

		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (null != gpsReceiver) {
			unregisterReceiver(gpsReceiver);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_iconbutton:
			// Only when opened with fromFlag 1 is the intent's traffic type saved as the transport
			// choice before navigation starts.
			if (fromFlag == 1) {
				SettingUtil.getInstance().saveTransSpecies(trafficType);
			}

			// With fromFlag 3, simulation is started through OnNaviSimu(true, true) and the caller
			// gets RESULT_OK; other values clear the other activities, open NavigationActivity
			// with key false and then post OnNaviSimu(false, true).
			if (fromFlag == 3) {
				CommonApplication.zorroHandler.post(new Runnable() {

					public void run() {
						CTopWnd.OnNaviSimu(true, true);
					}
				});
				setResult(RESULT_OK);
				finish();
			} else {
				clearAllExcepterSynoria();
				Intent intent = new Intent(RouteBookActivity.this,
						NavigationActivity.class);
				intent.putExtra("key", false);
				// Read back after the possible save above, so with fromFlag 1 it equals
				// trafficType.
				transToolType = SettingUtil.getInstance().getTransSpecies();
				intent.putExtra("transport", transToolType);
				startActivity(intent);
				CommonApplication.zorroHandler.post(new Runnable() {

					public void run() {
						CTopWnd.OnNaviSimu(false, true);
					}
				});
				finish();
			}

			break;

		// Tapping the path description closes the screen.
		case R.id.textview:
			finish();
			break;
		case R.id.delete_route:
			// The flag is set before clearAllExcepterSynoria runs. This screen does not call
			// finish() itself here.
			SynoriaApplication.isRestoreMainMap=true;
			clearAllExcepterSynoria();	
			break;
		case R.id.navigation:
			clearAllExcepterSynoria();
			Intent intent = new Intent(this, NavigationActivity.class);
			intent.putExtra("key", true);// direct to navigation
			startActivity(intent);
			finish();
			break;
		case R.id.detail_slide_left_button:
			finish();
			break;
		}
	}

}
