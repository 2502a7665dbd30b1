/*
 * Shows a swipeable pager of roadbook steps (turn icon, distance, road names) over a map and keeps
 * the native map in CTopWnd on the selected step. The roadbook list and the clicked entry come
 * from the starting Intent, and fillViewPage builds one page per entry, opening on the clicked
 * one. Selecting a page posts map work to CommonApplication.zorroHandler, which then messages
 * mHandler to turn the compass icon. Map drags hide the overlay panels and a lifted touch shows
 * them again. A GPS status receiver swaps the compass icon, and leaving by the back image or a key
 * resets the map for route planning.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.RoadbookInfoBean;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.ViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PoiDetailInfoItemView;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands its map container and gesture callback to BaseMapActivity through the overrides at the
 * end, and handles clicks on the arrows, compass, recenter and back views.
 */
public class RoadViewActivity extends BaseMapActivity implements View.OnClickListener{

	private ImageView leftBtn;
	private ImageView rightBtn;
	private ViewPager roadViewPage;
	private List<View> pageViews;
	private List<RoadbookInfoBean> roadBooklist;
	/**
	 * Roadbook entry on the map: read from the Intent and replaced on each page change; its nIndex
	 * is what ShowRoadViewByIndex and showRoadView receive.
	 */
	private RoadbookInfoBean clickRoadBook;
	/**
	 * Index of the selected page; pageViews matches roadBooklist one to one because fillViewPage
	 * adds one view per entry.
	 */
	private int currPos = 0;
	private LinearLayout headImageLin;
	private FrameLayout mMapContainer;
	private View infoListView,bottomView,llCompass,recenterImg,backImg;
	/**
	 * Pointer position at the most recent down event, used as the origin of the drag distance in
	 * ACTION_MOVE.
	 */
	float lastX,lastY;
	/**
	 * Map angle read from CTopWnd on create, on resume and after each page change; a compass tap
	 * rotates the map back to it.
	 */
	private float mapAngle;
	private ImageView compassImg;
	private InfoBarItem mInfoBarItem;
	private int flagType;
	/**
	 * From the isAnalogNavi extra; when true, the navigation button only shows a warning toast.
	 */
	private boolean isAnalogNavi;
	private int trafficType;
	/** Info bar item chosen in the detail view **/
	public static InfoBarItem mapInfoBarItem;
	
	/**
	 * Static flag set together with mapInfoBarItem just before finishing, so code that runs later
	 * can tell that the navigation button closed this screen; nothing here clears it.
	 */
	public static boolean isRoadClickNaviBtn;
	
	/**
	 * Gesture callback returned by getMapGestureCallback; only callBack, onRotating and upCallBack
	 * act.
	 */
	private GestureCallBack mapGesture = new GestureCallBack() {
		@Override
		public void doubleClick() {

		}

		@Override
		public void singleClickBlankMap() {

		}

		@Override
		public void callBack(int type, int count,MotionEvent event) {
			// A drag of more than 10 pixels hides the info list, bottom bar and compass and shows
			// the recenter image; a lift brings back the three panels but leaves recenter visible
			// until it is tapped.
			switch (type) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP: {
				// A new Handler on the calling thread's looper delays the restore by 100 ms.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if(infoListView.getVisibility() == View.GONE){
							infoListView.setVisibility(View.VISIBLE);
						}
						if(bottomView.getVisibility() == View.GONE){
							bottomView.setVisibility(View.VISIBLE);
						}
						if(llCompass.getVisibility() == View.GONE){
							llCompass.setVisibility(View.VISIBLE);
						}
					}
				}, 100);
				
				break;
			}
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// Each down, including a second finger, resets the origin, so the distance is
				// measured from the latest down.
				lastX = event.getX();
				lastY = event.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				// Only pointer counts 2 to 5 are checked; other counts never hide the panels.
				if(count == 3 || count== 5 || count == 4 || count == 2){
					float currX = event.getX();
					float currY = event.getY();
					// Straight-line distance, e.g. from (100,100) to (106,108) it is
					// sqrt(36+64)=10, which does not exceed 10f, so nothing hides.
					float f = (float) Math.sqrt((currX - lastX)*(currX - lastX) + (currY - lastY)*(currY - lastY));
					if(f> 10f){
						if(infoListView.getVisibility() ==View.VISIBLE)
							infoListView.setVisibility(View.GONE);
						if(recenterImg.getVisibility() == View.GONE)
							recenterImg.setVisibility(View.VISIBLE);
						if(bottomView.getVisibility() == View.VISIBLE)
							bottomView.setVisibility(View.GONE);
						if(llCompass.getVisibility() ==View.VISIBLE)
							llCompass.setVisibility(View.GONE);
					}
				}
			}
			break;
			}
		}

		@Override
		public void clickSubway() {

		}
		@Override
		public void callResult(Object obj, boolean pressDone) {

		}
		@Override
		public void onScrollEnd() {

		}

		@Override
		public void onRotating() {
			// Keeps the compass icon following the live map angle while the map rotates.
			Tools.setIconRotate(Tools.compassDegree(CTopWnd.GetAngle()), compassImg);
		}

		@Override
		public void onGestureEnd(int gesture) {
			
		}

		@Override
		public void upCallBack(int gesture) {
			// 5: rotation gesture
			if(gesture == 5)
				Tools.setIconRotate(Tools.compassDegree(CTopWnd.GetAngle()), compassImg);
		}
	};
	
	private ViewPager.OnPageChangeListener roadViewPageListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int pos) {
			// The native calls run on zorroHandler; the compass update goes back through mHandler
			// so the view changes in handleMessage.
			currPos = pos;
			clickRoadBook = roadBooklist.get(pos);
			
			CommonApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					CTopWnd.ShowRoadViewByIndex(clickRoadBook.nIndex);
					MapLogic.refreshMap();
					// Sent after the new step is shown, so the angle read in CHANGE_COMPASS_ANGLE
					// is the one for that step.
					mHandler.sendEmptyMessage(CHANGE_COMPASS_ANGLE);
				}
			});
			
			setRoadViewButtonState(pageViews.size(),currPos);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	
	
	/**
	 * Hides the left arrow on the first page and the right arrow on the last; INVISIBLE keeps
	 * their layout space. With pageNum 1 and curr 0 both tests match, so both arrows hide.
	 */
	public void setRoadViewButtonState(int pageNum , int curr){
		if(curr == 0){
			leftBtn.setVisibility(View.INVISIBLE);
		}else{
			leftBtn.setVisibility(View.VISIBLE);
		}
		if(curr == pageNum - 1){
			rightBtn.setVisibility(View.INVISIBLE);
		}else{
			rightBtn.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Detail view callback; only onClick acts.
	 */
	private DetailViewCallBack detailClickback = new  DetailViewCallBack() {
		
		@Override
		public void routeItemDel(boolean deleteall) {
			
		}
		
		@Override
		public void onPageSelected(int currentPosition, Object mPoiItems) {
			
		}
		
		@Override
		public void onClick(int clickId, Object value) {
			
			// The value is cast and kept in the static field for every click id, before the id is
			// checked.
			mapInfoBarItem=(InfoBarItem) value;
		   
			if(clickId==R.id.detail_iconbutton||clickId==R.id.taxi_icon_btn){
				
				// In simulated navigation the button only toasts; otherwise the screen closes with
				// isRoadClickNaviBtn set, provided an item was passed.
				if(isAnalogNavi){
					Toast.makeText(RoadViewActivity.this, com.login.R.string.sGPRS_SimuWarn, Toast.LENGTH_SHORT).show();
				
				}else{
					if(mapInfoBarItem!=null){
						isRoadClickNaviBtn=true;
						finish();
					}
				}
			}
		}

		@Override
		public void getInfoBarItem(InfoBarItem infoBarItem) {
			
		}
		
		@Override
		public void getChildView(PoiDetailInfoItemView poiDetailInfoItemView) {
				
		}

		@Override
		public void updataItem(int mCurrentPage,boolean isNeedScroll) {
			
		}
		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_view);
		// Intent data must be read before initView, which ends by calling fillViewPage with
		// roadBooklist and clickRoadBook.
		getIntentData();
		initView();

		// Listens for the app's GPS status broadcast; onDestroy unregisters it.
		gpsStatusChangeReceiver = new GpsStatusChangeReceiver(GpsListener);
		IntentFilter statusChangeFilter = new IntentFilter();
		statusChangeFilter.addAction("com.synoria.buz.action.gps.status.change");
		this.registerReceiver(gpsStatusChangeReceiver, statusChangeFilter);
	}
	private GpsStatusChangeReceiver gpsStatusChangeReceiver;
	/**
	 * Starts at 4 and holds the last status received, so only a change of status posts an icon
	 * change.
	 */
	private int lastGpsStatue = 4;
	private GpsStatusChangeReceiver.GpsStatueChangeListener GpsListener = new GpsStatusChangeReceiver.GpsStatueChangeListener()
	{
		@Override
		public void gpsStatueChange(int status) {
			// Status 1 selects the gps-ok icon and any other status the error icon; the Boolean
			// rides in the message obj.
			if (lastGpsStatue != status) {
				lastGpsStatue = status;
				mHandler.sendMessage(mHandler.obtainMessage(CHANGE_COMPASS_ICON, status == 1));
			}
		}
	};

	/**
	 * Reads the clicked entry, the full list, the simulation flag and the transport extra (default
	 * 0), and records the current map angle as the compass reset target.
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		clickRoadBook = (RoadbookInfoBean)intent.getSerializableExtra("roadBook");
		roadBooklist = (List<RoadbookInfoBean>) intent.getSerializableExtra("ResultList");
		isAnalogNavi = intent.getBooleanExtra("isAnalogNavi", false);
		trafficType = intent.getIntExtra("transport", 0);
		mapAngle = CTopWnd.GetAngle();
	}

	private void initView() {
		CustomRelativeLayout rootLayout = (CustomRelativeLayout) findViewById(R.id.road_layout);
		// After a size change the map is redrawn 100 ms later through mHandler.
		rootLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						MapLogic.refreshMap();
					}
				}, 100);

			}
		});
		roadViewPage =(ViewPager)findViewById(R.id.roadview_viewpager);
		leftBtn = (ImageView)findViewById(R.id.roadview_slide_left_button);
		rightBtn = (ImageView)findViewById(R.id.roadview_slide_right_button);
		mMapContainer = (FrameLayout)findViewById(R.id.map_container);
		infoListView = findViewById(R.id.info_list_view);
		llCompass = findViewById(R.id.ll_compass);
		bottomView = findViewById(R.id.bottom_view);
		recenterImg = findViewById(R.id.recenter_img);
		compassImg = (ImageView) findViewById(com.login.R.id.compass);
		backImg = findViewById(R.id.back_img);

		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		roadViewPage.setOnPageChangeListener(roadViewPageListener);

		compassImg.setOnClickListener(this);
		recenterImg.setOnClickListener(this);
		backImg.setOnClickListener(this);

		fillViewPage(roadBooklist,clickRoadBook);
	}
	
	/**
	 * Sets the compass icon from whether GPS is on, switches the map to position style 2 centred
	 * at half width and height, shows the selected step, and rotates the icon to the current angle
	 * 100 ms later.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(Tools.isGpsEnable()){
			compassImg.setImageResource(com.login.R.drawable.map_compass_green);
		}else{
			compassImg.setImageResource(com.login.R.drawable.map_compass_red);
		}
		// The icon above shows only whether GPS is on, so the next status is applied again.
		lastGpsStatue = 4;
		CTopWnd.SetPosStyle(2);
		CTopWnd.SetCenterRatio(0.5f, 0.5f);
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.OnMapViewStyleChanged(2);
			}
		});
		mapAngle = CTopWnd.GetAngle();
		if(clickRoadBook != null)
			MapLogic.showRoadView(clickRoadBook.nIndex);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				Tools.setIconRotate(Tools.compassDegree(mapAngle), compassImg);
			}
		}, 100);
	}
	/**
	 * Message codes for mHandler; CHANGE_COMPASS_ICON carries a Boolean obj and
	 * CHANGE_COMPASS_ANGLE carries none.
	 */
	private final int CHANGE_COMPASS_ICON = 1;
	private final int REFRESH_SELECT_DATE = 2;
	private final int CHANGE_COMPASS_ANGLE = 3;
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			TypedArray a;
			switch (msg.what) {
			case CHANGE_COMPASS_ICON:
				a = ThemeChangeLogic.getViewTyped(RoadViewActivity.this);
				// The GPS listener always sends a Boolean here; any other obj type would fail this
				// cast.
				boolean on = (Boolean) msg.obj;
				// theme attributes: normal compass icon / simple compass icon
				if (on)
					compassImg.setImageDrawable(a.getDrawable(R.styleable.myView_compass_gps_ok));
				else 
					compassImg.setImageDrawable(a.getDrawable(R.styleable.myView_compass_gps_error));
				break;
			case CHANGE_COMPASS_ANGLE:
				// Re-reads the angle so later compass taps return to the angle of the step now
				// shown.
				mapAngle = CTopWnd.GetAngle();
				Tools.setIconRotate(Tools.compassDegree(mapAngle), compassImg);
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the selected page index across recreation.
		outState.putInt("currPos", currPos);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currPos = savedInstanceState.getInt("currPos");
	}

	/**
	 * Inflates one page per roadbook entry using the layout for the current orientation and fills
	 * it in. currPos becomes the last index whose nIndex equals the clicked entry's, so the pager
	 * opens there; if none matches, currPos keeps its earlier value.
	 */
	private void fillViewPage(List<RoadbookInfoBean> roadbookList,RoadbookInfoBean clickRoadBook){
		LayoutInflater inflater = getLayoutInflater();
		int ori = getResources().getConfiguration().orientation;
		pageViews = new ArrayList<View>();
		RoadbookInfoBean rb = null;
		int size = roadbookList.size();

		for(int i = 0 ; i < size ;i++){
			rb = roadbookList.get(i);
			View view = null;
			if(ori == Configuration.ORIENTATION_LANDSCAPE){
				view = inflater.inflate(R.layout.item_routeview_land, null);
			}else if(ori == Configuration.ORIENTATION_PORTRAIT){
				view = inflater.inflate(R.layout.item_routeview, null);
			}

			headImageLin = (LinearLayout)view.findViewById(R.id.guidance_view);
			headImageLin.setVisibility(View.VISIBLE);

			TextView distance = (TextView)view.findViewById(R.id.tvDistanceValue);
			distance.setText("");
			// Traffic entries show the traffic flow length and others the distance; -1 in the
			// chosen field leaves the text empty. For example, bIsTrafficBook false with nDistance
			// 1500 shows UnitConvert.ChangeUnit(1500).
			if(rb.bIsTrafficBook == false && rb.nDistance != -1){
				distance.setText(UnitConvert.ChangeUnit(rb.nDistance));
			}else if(rb.bIsTrafficBook == true && rb.nTrafficFlowLength != -1){
				distance.setText(UnitConvert.ChangeUnit(rb.nTrafficFlowLength));
			}

			ImageView iv = (ImageView)view.findViewById(R.id.exit_img_1);
			iv.setVisibility(View.VISIBLE);
			// Tools.cutPicName turns the entry's picture name into a drawable name, which is
			// looked up by name in this package; getIdentifier returns 0 when no drawable has that
			// name.
			int turnIconId = getResources().getIdentifier(Tools.cutPicName(rb.sTurnPic),"drawable",getPackageName());
			iv.setBackgroundResource(turnIconId);

			String curName = rb.sCurRoadName;
			String nextName = rb.sNextRoadName;
			View downIcon1 = view.findViewById(R.id.streetPanel1);
			View downIcon2 = view.findViewById(R.id.streetPanel2);
			TextView street_name = (TextView)view.findViewById(R.id.tvStreetName);
			TextView street_from = (TextView)view.findViewById(R.id.tvFrom);
			TextView street_to = (TextView)view.findViewById(R.id.tvTo);
			TextView street_name1 = (TextView)view.findViewById(R.id.tvStreetName1);
			TextView street_name2 = (TextView)view.findViewById(R.id.tvStreetName2);

            // Equal current and next names (case ignored) use the single street panel; otherwise
            // the second panel shows both names. Road type 1 gets light green, type 2 light blue,
            // and other types keep the layout's background.
            if(curName.equalsIgnoreCase(nextName)){
				downIcon1.setVisibility(View.VISIBLE);
				downIcon2.setVisibility(View.INVISIBLE);
				street_name.setText(curName);
				if(rb.nCurRoadType == 1){
					street_name.setBackgroundColor(getResources().getColor(com.login.R.color.speed_green_light));
				}else if(rb.nCurRoadType == 2){
					street_name.setBackgroundColor(getResources().getColor(com.login.R.color.speed_blue_light));
				}
			}else{
				downIcon1.setVisibility(View.INVISIBLE);
				downIcon2.setVisibility(View.VISIBLE);
				street_name1.setText(curName);
				if(rb.nCurRoadType == 1){
					street_name1.setBackgroundColor(getResources().getColor(com.login.R.color.speed_green_light));
				}else if(rb.nCurRoadType == 2){
					street_name1.setBackgroundColor(getResources().getColor(com.login.R.color.speed_blue_light));
				}
				street_name2.setText(nextName);
				if(rb.nNextRoadType == 1){
					street_name2.setBackgroundColor(getResources().getColor(com.login.R.color.speed_green_light));
				}else if(rb.nNextRoadType == 2){
					street_name2.setBackgroundColor(getResources().getColor(com.login.R.color.speed_blue_light));
				}
			}

			pageViews.add(view);
			if(roadbookList.get(i).nIndex == clickRoadBook.nIndex) {
				currPos = i;
			}
		}

		ViewPagerAdapter adapter = new ViewPagerAdapter(pageViews);
		roadViewPage.setAdapter(adapter);
		roadViewPage.setOnPageChangeListener(roadViewPageListener);
		// Button state is set here directly because selecting the item that is already current
		// does not call onPageSelected.
		roadViewPage.setCurrentItem(currPos);
		setRoadViewButtonState(pageViews.size(),currPos);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Finishes, then asks the native map to show the planned route path again.
		if(id == R.id.back_img){
			this.finish();
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					CTopWnd.ShowRouteplanPathOnMap();
				}
			});
		}else if(id == R.id.recenter_img){
			// Hides the recenter image and, on zorroHandler, centres the map on the car with angle
			// 0 and asks for a redraw.
			recenterImg.setVisibility(View.GONE);
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					MPoint p = CTopWnd.GetCarPosition();
					CTopWnd.SetPosition(p.x, p.y);
					CTopWnd.SetCenterRatio(0.5f, 0.5f);
					CTopWnd.SetAngle(0);
					SynoriaApplication.m_topWnd.requestJavaUpdate();
				}
			});
		}else if(id == R.id.roadview_slide_left_button){
				// ViewPager clamps out-of-range items, and the arrows are hidden at either end.
				int pos = roadViewPage.getCurrentItem();
				roadViewPage.setCurrentItem(pos - 1);
		}else if(id == R.id.roadview_slide_right_button){
				int posR = roadViewPage.getCurrentItem();
				roadViewPage.setCurrentItem(posR + 1);
		}else if(id == com.login.R.id.compass){
				// Nothing to do when the map already has the saved angle; otherwise the map turns
				// back on zorroHandler and the icon turns at once.
				if(CTopWnd.GetAngle() == mapAngle)
					return;
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.SetAngle(mapAngle);
						SynoriaApplication.m_topWnd.requestJavaUpdate();
					}
				});
				Tools.setIconRotate(Tools.compassDegree(mapAngle), compassImg);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each key press, not only back, posts the route-plan reset: route level and centre,
		// position style 2, mode 0, compass mode 1, angle 0, then a redraw. The key is then
		// handled as usual.
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CTopWnd.SetLevelCenterForRouteplan();
				CTopWnd.SetPosStyle(2);
				CTopWnd.SetMode(0);
				CTopWnd.SetCompassMode(1);
				CTopWnd.SetAngle(0);
				SynoriaApplication.m_topWnd.requestJavaUpdate();
			}
		});
		return super.onKeyDown(keyCode, event);
	}
	
   	@Override
	protected void onDestroy() {
		super.onDestroy();
		// GpsListener serves as the registered flag and is nulled after unregistering, so a second
		// call does not unregister again.
		if (GpsListener != null) {
			this.unregisterReceiver(gpsStatusChangeReceiver);
			GpsListener = null;
		}
	}
	
	@Override
	public FrameLayout getMapContainer() {
		return mMapContainer;
	}


	@Override
	public GestureCallBack getMapGestureCallback() {
		return mapGesture;
	}

	@Override
	public boolean isScale() {
		return false;
	}

}
