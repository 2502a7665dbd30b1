/*
 * Shows one saved trip: its place name and date, the list of its stops, and a title naming the
 * area around the current map position. Each time the screen resumes, initData loads the stops
 * from OperDb on the zorroHandler thread, resolves one POI id per stop into ids, and hands the
 * list and title back to the UI thread through mHandler. Tapping a row or a view inside a row
 * builds an InfoBarItem for that stop and opens MapActivity on it. The route button either opens
 * AddNewTripActivity when there are no stops, or checks every stop for path support and then draws
 * the whole trip on the map from ids.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.views.MarqueeTextView;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.db.OperDb;
import com.synoria.map.adapters.TripInfoListAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.login.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TripInfoActivity extends BaseActivity implements View.OnClickListener{
	private View backBtn;
	private TextView titleTv;
	private ListView listView;
	private TripInfoListAdapter mAdapter;
	/**
	 * Stops of the trip, in the order OperDb returns them. This is null until the first load
	 * finishes and is only assigned on the UI thread.
	 */
	private List<TripDetailBean> mList;
	private TripRecordBean tripRecordBean;
	/**
	 * POI ids resolved from each stop's static info, in the same order as the stops. ShowTripOnMap
	 * reads it when the route is drawn. It is left unchanged when a load returns no stops.
	 */
	private long[] ids;
	private MarqueeTextView nearbyTitle;
    private TextView timeView;
	/**
	 * The two message codes handled by mHandler. Background threads use them to get UI work done
	 * on the main thread.
	 */
	private final int SET_NEARBY_TITLE=2;
	private final int NO_SUPPORT_PATH_CALC = 3;
	/**
	 * Built with the no-argument constructor while the activity is being created, so it runs on
	 * the main thread's looper. Posting to it is how zorroHandler work reaches the views.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NEARBY_TITLE:
                    nearbyTitle.setText((String) msg.obj);
                    // The new list is handed to the adapter only here, after the title is set.
                    // mList has already been assigned by the Runnable posted just before this
                    // message.
                    mAdapter.setData(mList);
                    break;
                case NO_SUPPORT_PATH_CALC:
                    // A progress dialog may be open when a route is refused, so it is dismissed
                    // before the toast is shown.
                    DialogShowLogic.dimissDialog();
                    Toast.makeText(TripInfoActivity.this,R.string.sPathCalNotSupprt,Toast.LENGTH_SHORT).show();
                    break;
            }
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_tripinfo_view);
		// The trip record must be read before initView, because initView uses it right away for
		// the title and the time.
		getIntentData();
        initView();
    }
	private void getIntentData() {
		tripRecordBean = (TripRecordBean) getIntent().getSerializableExtra("tripRecord");
	}
	private void initView() {
		backBtn = findViewById(R.id.btnBack);
		titleTv = (TextView) findViewById(R.id.title);
		// The launching intent must carry a "tripRecord" extra; otherwise tripRecordBean is null
		// when it is used here.
		titleTv.setText(tripRecordBean.gettPlaceName());
		nearbyTitle = (MarqueeTextView)findViewById(R.id.nearby_title);
        timeView = (TextView)findViewById(R.id.time);
		listView = (ListView) findViewById(com.synoria.worldlist.R.id.listView);
		// mList is usually still null here. The rows arrive later through setData once initData
		// finishes.
		mAdapter = new TripInfoListAdapter(this, mList);
		mAdapter.setOnClickViewListener(new TripInfoListAdapter.ClickViewListener() {
			@Override
			public void onClick(final int position, final int id) {
				if (ActivityUtils.isExist2Map()) {
					ActivityUtils.clearMap2Map();
				}
				// The stop is taken here on the UI thread, from the list the row was drawn from.
				// The rest runs on the zorroHandler thread.
				final TripDetailBean detailBean = mList.get(position);
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						// A one-item list is sent along with the item itself, so MapActivity gets
						// the same pair of extras that a search result would give it.
						List<InfoBarItem> infoBarsList = new ArrayList<>();
						InfoBarItem infoBarItem = new InfoBarItem();
						StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
						staticPOIInfo.m_sStaticName = detailBean.getM_sStaticName();
						staticPOIInfo.m_nStaticLat = detailBean.getM_nStaticLat();
						staticPOIInfo.m_nStaticLng = detailBean.getM_nStaticLng();
						infoBarItem.m_nPoiId = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
						infoBarItem.m_strResultText = detailBean.getName();
						infoBarItem.m_fx = detailBean.getPointx();
						infoBarItem.m_fy = detailBean.getPointy();
						infoBarItem.m_OrigPoitype = detailBean.getM_OrigPoitype();
						infoBarItem.m_poiRecommendedType = detailBean.m_poiRecommendedType;
						infoBarItem.m_poiSponsorType = detailBean.m_poiSponsorType;
						infoBarItem.m_strSimpleName = detailBean.getName();
						infoBarItem.m_nSmallPicId = detailBean.getM_nPicId();
						infoBarItem.m_nPackageId = detailBean.getM_nPackageId();
						infoBarItem.m_sZipFullPath = detailBean.m_sZipFullPath;
						infoBarItem.m_sOnlineRelativePath = detailBean.m_sOnlineRelativePath;
						infoBarsList.add(infoBarItem);
						Intent intent = new Intent(TripInfoActivity.this, MapActivity.class);
						intent.setAction("search_result");
						intent.putExtra("InfoBarItem", infoBarItem);
						intent.putExtra("InfoBarList", (Serializable) infoBarsList);
						intent.putExtra("mode", 1);
						// Only a tap on the content area asks for the full POI page. Taps on other
						// views in the row open the map without that flag.
						if (id==com.synoria.worldlist.R.id.contentLayout){
							//首部+内容 点击打开full poi
							intent.putExtra("isShowFullPoi", true);
						}
						intent.putExtra("poiHighLight", 1);
						startActivity(intent);
					}
				});
			}
		});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(onItemclick);
		findViewById(com.synoria.worldlist.R.id.trip_view).setOnClickListener(this);
		findViewById(com.synoria.worldlist.R.id.route_plan).setOnClickListener(this);
		backBtn.setOnClickListener(this);
        timeView.setText(DateUtils.longToStr(tripRecordBean.getTripTime(), DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The stops and title are reloaded every time the screen returns to the foreground, not
        // only when it is created.
        initData();
    }
    private void initData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Loads on the zorroHandler thread. mList itself is only reassigned on the UI
                // thread, where click handlers read it.
                final List<TripDetailBean> list = OperDb.getInstance().getTripDetailBeans(tripRecordBean.getId());
                // When there are no stops, ids keeps its old value: null on the first load,
                // otherwise the previous array. mList still becomes the null or empty result.
                if (list!=null&&list.size()>0) {
                    ids = new long[list.size()];
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(list.get(0).getName());
                    for (int i = 0; i < list.size(); i++) {
                        TripDetailBean detailBean = list.get(i);
                        StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
                        staticPOIInfo.m_sStaticName = detailBean.getM_sStaticName();
                        staticPOIInfo.m_nStaticLat = detailBean.getM_nStaticLat();
                        staticPOIInfo.m_nStaticLng = detailBean.getM_nStaticLng();
                        stringBuffer.append("-" + list.get(i).getName());
                        ids[i] = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
                    }
                }
                // The current position becomes the search center and the current admin area, and
                // the title is built from the name of that center. For example, it becomes the
                // sSearchAroundxxx text filled with the center's name.
                MPoint mPoint = CTopWnd.GetPosition();
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                String title = Tools.formateString(R.string.sSearchAroundxxx, CTopWnd.GetSearchCenterName());
                // Both the post and the message go to the same main-thread queue in this order, so
                // mList is set before SET_NEARBY_TITLE passes it to the adapter.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mList = list;
                    }
                });
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE,title));
            }
        });
    }

	@Override
	public void onClick(View v) {
		// The back button finishes the screen. trip_view opens AddNewTripActivity with this trip
		// as parentID and tripFlag 2.
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else if (id == com.synoria.worldlist.R.id.trip_view) {
			Intent intent = new Intent(TripInfoActivity.this, AddNewTripActivity.class);
			intent.putExtra("parentID", tripRecordBean.getId());
			intent.putExtra("tripFlag", 2);
			startActivity(intent);
		} else if (id == com.synoria.worldlist.R.id.route_plan) {
			// With no stops loaded there is nothing to route. The button then behaves like
			// trip_view, so stops can be added.
			if (mList == null || mList.size() == 0) {
				Intent intent = new Intent(TripInfoActivity.this, AddNewTripActivity.class);
				intent.putExtra("parentID", tripRecordBean.getId());
				intent.putExtra("tripFlag", 2);
				startActivity(intent);
			} else {
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean flag = true;
						// Each stop's coordinates, cast to float, are checked in turn. The first
						// unsupported stop ends the loop, and a toast then replaces the map.
						for (TripDetailBean detailBean : mList) {
							if (!CTopWnd.IsPathCalcSupported((float) detailBean.getPointx(), (float) detailBean.getPointy())) {
								flag = false;
								break;
							}
						}
						if (flag) {
							// The map is prepared before MapActivity opens: its view style is
							// changed, position icons are hidden, and the trip is drawn from the
							// ids gathered by initData.
							CTopWnd.OnMapViewStyleChanged(3);
							PositionLogic.hideAllIconOnMap();
							CTopWnd.ShowTripOnMap(ids);
							Intent intent = new Intent(TripInfoActivity.this, MapActivity.class);
							intent.setAction("my_trip");
							intent.putExtra("showRoute", true);
							TripInfoActivity.this.startActivity(intent);
						} else {
							// Showing a toast has to happen on the UI thread, so the refusal goes
							// through mHandler.
							mHandler.sendEmptyMessage(NO_SUPPORT_PATH_CALC);
						}
					}
				});
			}
		}
	}

    /**
     * A tap on the row itself, not on a view inside it. It runs fully on the UI thread and always
     * requests the full POI page.
     */
    private AdapterView.OnItemClickListener onItemclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
			if (ActivityUtils.isExist2Map()) {
				ActivityUtils.clearMap2Map();
			}
            TripDetailBean detailBean = mList.get(position);
            List<InfoBarItem> infoBarsList = new ArrayList<>();
            InfoBarItem infoBarItem = new InfoBarItem();
            StaticPOIInfo staticPOIInfo=new StaticPOIInfo();
            staticPOIInfo.m_sStaticName=detailBean.getM_sStaticName();
            staticPOIInfo.m_nStaticLat=detailBean.getM_nStaticLat();
            staticPOIInfo.m_nStaticLng=detailBean.getM_nStaticLng();
            infoBarItem.m_nPoiId=CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
            infoBarItem.m_strResultText = detailBean.getName();
            infoBarItem.m_fx =detailBean.getPointx();
            infoBarItem.m_fy = detailBean.getPointy();
			// This assignment replaces the id resolved from static info a few lines above, so the
			// stop's stored POI id is the one that is sent.
			infoBarItem.m_nPoiId = detailBean.getM_PoiId();
            infoBarItem.m_OrigPoitype= detailBean.getM_OrigPoitype();
            infoBarItem.m_poiRecommendedType = detailBean.m_poiRecommendedType;
            infoBarItem.m_poiSponsorType = detailBean.m_poiSponsorType;
            infoBarItem.m_strSimpleName = detailBean.getName();
            infoBarItem.m_nSmallPicId = detailBean.getM_nPicId();
            infoBarItem.m_nPackageId = detailBean.getM_nPackageId();
			infoBarItem.m_sZipFullPath = detailBean.m_sZipFullPath;
			infoBarItem.m_sOnlineRelativePath = detailBean.m_sOnlineRelativePath;
            infoBarsList.add(infoBarItem);
            Intent intent = new Intent(TripInfoActivity.this, MapActivity.class);
            intent.setAction("search_result");
            intent.putExtra("InfoBarItem", infoBarItem);
            intent.putExtra("InfoBarList", (Serializable) infoBarsList);
            intent.putExtra("mode", 1);
            intent.putExtra("isShowFullPoi", true);
            intent.putExtra("poiHighLight", 1);
            startActivity(intent);
        }
    };
}
