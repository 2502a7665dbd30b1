/*
 * Shows the bookable products of one place passed in by intent, with a header for dates and people
 * and, for hotel-type places, a switch between pay-now and pay-later rooms. onCreate reads the
 * intent, builds the views and then lets initData fill a ProductAdapter. For hotels the items are
 * split into payNowList and payLaterList, and bPayNow decides which list the adapter shows. Date
 * and people pickers report back through onActivityResult, which updates filterConditionBean,
 * stores a DBFilterBean, posts a FilterChangeBean on the default EventBus and calls
 * getExpediaAvailableRoom to reload rooms. A draggable float button opens an agreement screen on a
 * tap, and onDestroy saves the shared cart list on a background thread.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.CartOperDb;
import com.synoria.db.FilterOperDb;
import com.synoria.map.adapters.ProductAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.logics.HotelLogic;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.AddCountView;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.HotelPaySelectView;
import com.synoria.views.SelectDialog;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ReservationActivity extends SwipeBackActivity implements View.OnClickListener {
	private Context mContext;
	private HotelPaySelectView paySelectView;
	private ListView productListView;
	private RelativeLayout.LayoutParams alertImgBtnParams;
	/**
	 * maxLeftMargin and maxTopMargin are the largest margins that keep the 60dp float button
	 * inside the root layout; onSizeChanged sets them and onConfigurationChanged clamps the button
	 * to them.
	 */
	private int maxLeftMargin;
	private int maxTopMargin;
	public ImageButton alertWinImg;
	private ProductIntentBean productIntentBean;
	/**
	 * True when the last touch on the float button ended within 5 pixels of its press point; the
	 * click listener acts only when this is true, so a drag does not open the agreement screen.
	 */
	private boolean clickormove;
	/**
	 * screenWidth and screenHeight are the root layout size from its size-change listener and
	 * bound the drag; both stay 0 until the first callback.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * lastX and lastY hold the raw position of the previous touch event, for per-move deltas;
	 * downX and downY keep the press point for the tap test.
	 */
	private int lastX;
	private int lastY;
	private int downX;
	private int downY;
	private ProductAdapter productAdapter;
	/**
	 * All items from the intent or from the last successful room search; set to null when a search
	 * fails or returns no rooms.
	 */
	private List<POIDetailBookInfoBean> productList;
	/**
	 * For hotels, payNowList holds the items that have a pay-now rate and payLaterList the items
	 * that have a pay-later rate, so one item can sit in both; a successful search replaces both
	 * with the callback's lists.
	 */
	private List<POIDetailBookInfoBean> payNowList = new ArrayList<POIDetailBookInfoBean>();
	private List<POIDetailBookInfoBean> payLaterList = new ArrayList<POIDetailBookInfoBean>();
	private View noVacancyView;
	private View loadingView;
	private View loadFailView;
	private View headView;
	/**
	 * Selects which of the two lists the adapter shows; starts from the intent and changes through
	 * the pay switch or when a search leaves only one list with items.
	 */
	private boolean bPayNow;
	private int cityId;
	
	private TextView nextDateTv;
	private TextView preDateTv;
	private TextView adultTv;
	private TextView childTv;
	private ImageView childImage;
	private TextView lineTv;
	
	private LinearLayout filterLayout;
	/**
	 * Current filter: check-in and check-out in milliseconds, guest counts and room group; a
	 * check-in of 0 means no date has been picked, which shows placeholder text and blocks booking
	 * of m_bIsExpedia items.
	 */
	private FilterConditionBean filterConditionBean;
	
	/**
	 * Stored filter record for this city with type 2; null until getIntentData loads it or
	 * setDateAndPeople first creates it.
	 */
	private DBFilterBean dbFilterBean;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int TICKET_FILTER = 201;
	private final int HOTEL_FILTER = 202;

	
	private final int PEOPLE_SELECT = 1000;
	
	private boolean isFirst = true;
	private TextView reservationTv;

	private String checkInStructionStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation);
		mContext = this;
		getIntentData();
		initView();
		initData();
	}

	/**
	 * Shows the float button with a background picked from bExpedia and the build flag. The touch
	 * listener moves the view by calling layout on each move, clamped to screenWidth and
	 * screenHeight. On release it fixes the position into new LayoutParams so a later layout pass
	 * keeps it there.
	 */
	public void showFloatButton(final boolean bExpedia) {
		alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
		alertWinImg.setVisibility(View.VISIBLE);
		if (VersionDef.RELEASE_VERSION) {
			alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia : R.drawable.partner_viator);
		} else {
			alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia_debug : R.drawable.partner_viator);
		}
		alertWinImg.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) ev.getRawX();
					lastY = (int) ev.getRawY();
					downX = lastX;
					downY = lastY;
					break;
				case MotionEvent.ACTION_MOVE:
					// Delta since the previous event; with a last raw X of 100 and a new one of
					// 130, dx is 30 and the button shifts 30 pixels right.
					int dx = (int) ev.getRawX() - lastX;
					int dy = (int) ev.getRawY() - lastY;

					// Here b holds the new top edge and t the new bottom edge, which matches the
					// left, top, right, bottom order of layout below.
					int l = v.getLeft() + dx;
					int b = v.getTop() + dy;
					int r = v.getRight() + dx;
					int t = v.getBottom() + dy;
					// 下面判断移动是否超出屏幕
					if (l < 0) {
						l = 0;
						r = l + v.getWidth();
					}
					if (r > screenWidth) {
						r = screenWidth;
						l = r - v.getWidth();
					}
					if (b < 0) {
						b = 0;
						t = b + v.getHeight();
					}
					if (t > screenHeight) {
						t = screenHeight;
						b = t - v.getHeight();
					}

					// layout moves the view at once without a relayout request, so a later layout
					// pass would undo the move unless the release handler stores it.
					v.layout(l, b, r, t);

					// Updating the last position makes the next delta relative to this event
					// rather than to the press.
					lastX = (int) ev.getRawX();
					lastY = (int) ev.getRawY();
					break;

				// A release within 5 raw pixels of the press on both axes counts as a tap; a press
				// at (200,300) and a release at (204,297) gives a tap, while (210,300) counts as a
				// move.
				case MotionEvent.ACTION_UP:
					// 处理拖动事件
					
					if(Math.abs((int) (ev.getRawX() - downX)) <= 5 && Math.abs((int) (ev.getRawY() - downY)) <=5 )
						clickormove = true;
					else
						clickormove = false;
					// New 60dp params take the current left and top as margins so the dragged
					// position survives relayout; onConfigurationChanged reuses these same params.
					alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(ReservationActivity.this, 60), Tools.dip2px(ReservationActivity.this, 60));
					
					alertImgBtnParams.leftMargin = v.getLeft();
					alertImgBtnParams.topMargin = v.getTop();
					Debuglog.i("buttonmargin", "onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop());
					alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
					v.setLayoutParams(alertImgBtnParams);
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after ACTION_UP.
				return false;
			}
		});
		alertWinImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the agreement screen only after a tap, with the extra type set to 5 when
				// bExpedia is true and to 6 otherwise.
				if(clickormove){
					Intent intent=new Intent(ReservationActivity.this,UserAgreementActivity.class);
					intent.putExtra("type", bExpedia ? 5:6);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Expects a serializable productIntentBean extra and takes the filter, city id and pay mode
	 * from it. For hotel types the stored filter record for this city with type 2 is loaded and,
	 * if it exists, handed to filterConditionBean.setDbFilterBean.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		productIntentBean = (ProductIntentBean) intent.getSerializableExtra("productIntentBean");
		checkInStructionStr =  intent.getStringExtra("checkInStructionStr");
		filterConditionBean = productIntentBean.filterBean;
		cityId = productIntentBean.cityId;
		bPayNow = productIntentBean.bPayNow;
		if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType))
		{
			dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
			if(dbFilterBean != null)
			{
				filterConditionBean.setDbFilterBean(dbFilterBean);
			}
		}
	}
	
	
	/**
	 * With no items, the list is hidden and the method returns before the adapter, its listeners
	 * or the filter header are set up. Otherwise it builds the adapter from the list that fits the
	 * type and pay mode, then fills the date and people header from filterConditionBean.
	 */
	private void initData() {
		if(productIntentBean == null || productIntentBean.bookInfoBeans == null || productIntentBean.bookInfoBeans.length == 0)
		{
			productListView.setVisibility(View.GONE);
			return;
		}
		// The array is copied into a new ArrayList so productList can be changed apart from the
		// intent's array.
		productList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(productIntentBean.bookInfoBeans));
		if (productList.size()>0) {
			if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
				// Each item goes into payNowList if getRateInfoBean(true) is non-null and into
				// payLaterList if getRateInfoBean(false) is non-null; with three rooms that all
				// have a pay-later rate but only two have a pay-now rate, the lists get 2 and 3
				// items.
				for(int i=0; i<productList.size(); i++){
					POIDetailBookInfoBean poiDetailBookInfoBean = productList.get(i);
					if(poiDetailBookInfoBean.getRateInfoBean(true) != null){
						payNowList.add(poiDetailBookInfoBean);
					}
					if(poiDetailBookInfoBean.getRateInfoBean(false) != null){
						payLaterList.add(poiDetailBookInfoBean);
					}
				}
				if(bPayNow){
					productAdapter = new ProductAdapter(mContext, payNowList);
					if(payNowList.size() == 0){
						noVacancyView.setVisibility(View.VISIBLE);
						productListView.setVisibility(View.GONE);
					}
				}else{
					productAdapter = new ProductAdapter(mContext, payLaterList);
					if(payLaterList.size() == 0){
						noVacancyView.setVisibility(View.VISIBLE);
						productListView.setVisibility(View.GONE);
					}
				}
				// The pay switch is shown only when both lists have items, since switching to an
				// empty list would offer nothing.
				if(payNowList.size() == 0 || payLaterList.size() == 0){
					paySelectView.setVisibility(View.GONE);
				}else{
					paySelectView.setVisibility(View.VISIBLE);
				}
				productAdapter.setbPayNow(bPayNow);
			}else{
				productAdapter = new ProductAdapter(mContext, productList);
			}
			productAdapter.setProductIntentBean(productIntentBean);
			productListView.setVisibility(View.VISIBLE);
			productAdapter.setHotelId(productIntentBean.expediaBookingId);
			productAdapter.setPoiType(productIntentBean.poiRecommendedType);
			productListView.setAdapter(productAdapter);
			productAdapter.setOnItemViewClickListerner(new ProductAdapter.OnItemViewClickListerner() {
				@Override
				public void viewClick(int position, boolean isViator) {
					if (productList == null || productList.size() == 0) {
						return;
					}
					POIDetailBookInfoBean poiDetailBookInfoBean = null;
					if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
						if(bPayNow){
							poiDetailBookInfoBean = payNowList.get(position);
						}else{
							poiDetailBookInfoBean = payLaterList.get(position);
						}
					}else{
						poiDetailBookInfoBean = productList.get(position);
					}
					
					Intent intent = new Intent();
					if (isViator && !TextUtils.isEmpty(poiDetailBookInfoBean.m_sBookingId)) {
						intent.setClass(mContext, ViatorPriceDisplayActivity.class);
						intent.putExtra("productCode", poiDetailBookInfoBean.m_sBookingId);
						intent.putExtra("tripName", poiDetailBookInfoBean.m_PartnerName);
						intent.putExtra("pictureId", poiDetailBookInfoBean.m_lBigPicId);
						intent.putExtra("path", poiDetailBookInfoBean.m_sZipFullPath);
						ReservationActivity.this.startActivity(intent);
					} else if(poiDetailBookInfoBean.m_bIsExpedia && filterConditionBean.getCheckIn() == 0){
						preDateTv.setTextColor(getResources().getColor(com.login.R.color.red));
						nextDateTv.setTextColor(getResources().getColor(com.login.R.color.red));
					}else {
						intent.setClass(mContext, ProductDetailActivity.class);
						productIntentBean.currBookInfoBean = poiDetailBookInfoBean;
						intent.putExtra("productIntentBean", productIntentBean);
						intent.putExtra("position", position);
						ReservationActivity.this.startActivity(intent);
					}
				}
			});
			productAdapter.setOnCountChangedListener(new ProductAdapter.OnCountChangedListener() {
				@Override
				public void countChange(AddCountView addCountView, POIDetailBookInfoBean poiDetailBookInfoBean, CartBean cartBean, int count, boolean isReduce) {
					// With no check-in for an m_bIsExpedia item, the dates turn red and the count
					// passed in moves one step, down when isReduce and up otherwise (2 becomes 1
					// on a reduce); the result goes to both the view and m_nSelectCount.
					// Otherwise, for hotels, the cart entry gets type 1, the place title and the
					// item.
					if(poiDetailBookInfoBean.m_bIsExpedia && filterConditionBean.getCheckIn() == 0){
						preDateTv.setTextColor(getResources().getColor(com.login.R.color.red));
						nextDateTv.setTextColor(getResources().getColor(com.login.R.color.red));
						count = isReduce ? count-1 : count+1;
						addCountView.setCount(count);
						poiDetailBookInfoBean.m_nSelectCount = count;
					}else{
						if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
							cartBean.setType(1);
							cartBean.setName(productIntentBean.title);
							cartBean.poiDetailBookInfoBean = poiDetailBookInfoBean;
						}
					}
				}
			});
		} else {
			productListView.setVisibility(View.GONE);
		}
		// Restaurant types skip this whole block, so their header keeps the layout's defaults and
		// gets no click listeners.
		if(filterConditionBean == null)
		{
			filterLayout.setVisibility(View.GONE);
		}
		else if(filterConditionBean != null && !Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType))
		{
			// Hotels show the filter row, and types that are neither attraction nor origPoitype
			// 901 hide it; attractions and 901 keep the layout's own visibility.
			if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType))
			{
				filterLayout.setVisibility(View.VISIBLE);
			}
			else if(!Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType) && productIntentBean.origPoitype != 901)
			{
				filterLayout.setVisibility(View.GONE);
			}
			
			// resIdOne and resIdTwo hold placeholder strings used when no check-in is set; a value
			// of 0 means the branch already wrote a real date.
			int resIdOne = 0;
			int resIdTwo = 0;
			if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType))
			{
				if(filterConditionBean.getCheckIn() == 0)
				{
					resIdOne = com.login.R.string.sHotelCheckIn;
					resIdTwo = com.login.R.string.sHotelCheckOut;	
				}
				else
				{
					preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
					nextDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckOut(), DateUtils.TIME_FORMAT_TWO));
				}
				adultTv.setText(filterConditionBean.getAdultCount()+"");
				childTv.setText(filterConditionBean.getChildCount()+"");
			}
			else if(Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType))
			{
				if(filterConditionBean.getCheckIn() == 0)
				{
					resIdOne = com.login.R.string.sRestaurantCheckIn;
				}
				else
				{
					preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_ONE));
				}
				adultTv.setText(filterConditionBean.getPeopleCount()+"");
			}
			else if(Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType))
			{
				if(filterConditionBean.getCheckIn() == 0)
				{
					resIdOne = com.login.R.string.sAttractionCheckIn;
				}
				else
				{
					preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
				}
				adultTv.setText(filterConditionBean.getPeopleCount()+"");
			}
			else if(productIntentBean.origPoitype == 901)
			{
				if(filterConditionBean.getCheckIn() == 0)
				{
					resIdOne = com.login.R.string.sTravelDate;
				}
				else
				{
					preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
				}
				adultTv.setText(filterConditionBean.getPeopleCount()+"");
			}
			// Placeholders are applied after the branches and only when non-zero, so a date
			// written above is not overwritten.
			if(resIdOne != 0)
			{
				preDateTv.setText(resIdOne);
			}
			if(resIdTwo != 0)
			{
				nextDateTv.setText(resIdTwo);
			}
			
			// Hotels open CalendarActivity with the current range and get HOTEL_FILTER back.
			// Restaurants pick a date in a dialog that writes check-in directly, without a search.
			// Other types open TripCalendarActivity and get TICKET_FILTER back. With no check-in
			// set, new Date(0) is passed as the start date.
			findViewById(com.login.R.id.layout_filter_date).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, CalendarActivity.class);
					
					if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType))
					{
						Bundle bundle = new Bundle();
						bundle.putSerializable("firstdate",new Date(filterConditionBean.getCheckIn()));
						bundle.putSerializable("lastdate", new Date(filterConditionBean.getCheckOut()));
						
						intent.putExtras(bundle);
						((Activity)mContext).startActivityForResult(intent, HOTEL_FILTER);
					}
					else if(Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType))
					{
						final SelectDialog selectDialog = new SelectDialog(mContext, SelectDialog.STYLE_DATE_WITHOUT_NOW);
						selectDialog.showDialog(new SelectDialog.SelectDialogCallback() {
							
							@Override
							public void onClickCallback(int id) {
								if(id == R.id.btn_ok)
								{
									ReservationActivity.this.preDateTv.setText(DateUtils.longToStr(selectDialog.getDateTime(), DateUtils.TIME_FORMAT_TWO));
									filterConditionBean.setCheckIn(selectDialog.getDateTime());
								}
								selectDialog.dismiss();
							}
						});
					}
					else
					{
						intent.setClass(mContext, TripCalendarActivity.class);
						intent.putExtra("date",new Date(filterConditionBean.getCheckIn()));
						((Activity)mContext).startActivityForResult(intent, TICKET_FILTER);
					}
				}
			});
			
			// Hotels open HotelPeopleSetActivity with the people list built from the room group
			// and get PEOPLE_SELECT back. Other types use a people dialog built with 12 and preset
			// to the current count; OK writes the chosen count into the filter and adultTv.
			findViewById(com.login.R.id.layout_filter_people).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType))
					{
						Intent intent = new Intent(mContext, HotelPeopleSetActivity.class);
						intent.putExtra("list",(Serializable)Tools.getPeoleListByRooms(filterConditionBean.getRoomGroup()));
						((Activity)mContext).startActivityForResult(intent, PEOPLE_SELECT);
					}
					else
					{
						final SelectDialog selectDialog = new SelectDialog(mContext,SelectDialog.STYLE_PEOPLE, 12);
						selectDialog.setCurrentItem(filterConditionBean.getPeopleCount(), 0);
						selectDialog.showDialog(new SelectDialog.SelectDialogCallback() {
							
							@Override
							public void onClickCallback(int id) {
								if(id == R.id.btn_ok)
								{
							    	int peopleCount = selectDialog.getPeopleCount();
									filterConditionBean.setPeopleCount(peopleCount);
									adultTv.setText(selectDialog.getPeopleCount()+"");
								}
								selectDialog.dismiss();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Sets the title by place type, binds the back button, list, header and status views, and
	 * tracks the root layout size. If dip2px gives 180 for 60dp and the width is 1080,
	 * maxLeftMargin becomes 900.
	 */
	private void initView() {
		TextView titleView = (TextView) findViewById(com.login.R.id.top_bar_title);
		if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
			titleView.setText(com.login.R.string.sRoomBooking);
			
		}else{
			titleView.setText(com.login.R.string.sShop);
			Log.e("====c","1");
		}
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);
		productListView = (ListView) findViewById(R.id.listview_product);
		initHeadView();

		loadingView = findViewById(com.login.R.id.progress_img);
		loadFailView = findViewById(R.id.textview_load_failed);
		loadFailView.setOnClickListener(this);
		noVacancyView = findViewById(R.id.textview_no_vacancy);
		CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) findViewById(com.login.R.id.fragment_layout);
		customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
				screenWidth = newWidth;
				screenHeight = newHeight;
				maxLeftMargin = screenWidth - Tools.dip2px(ReservationActivity.this, 60);
				maxTopMargin = screenHeight-Tools.dip2px(ReservationActivity.this, 60);
			}
		});		
		
		// In release builds the total and price texts are made invisible, which keeps their space
		// in the layout; each is hidden only if it is found.
		if(CommonVersionDef.RELEASE_VERSION){
			//隐藏底部按钮
			View textView_total = findViewById(R.id.textview_total);
			if(textView_total != null){
				textView_total.setVisibility(View.INVISIBLE);
			}
			View textView_price = findViewById(R.id.textview_price);
			if(textView_price != null){
				textView_price.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Must run after productListView is assigned, because it adds the inflated header to that list
	 * at the end. It binds the header views, sets up the pay switch listener and shows the float
	 * button for hotel and attraction types.
	 */
	private void initHeadView()
	{
		headView = LayoutInflater.from(mContext).inflate(R.layout.headview_reservation, null);
		preDateTv = (TextView)headView.findViewById(com.login.R.id.show_pre_date);
		nextDateTv = (TextView)headView.findViewById(com.login.R.id.show_lat_date);
		adultTv = (TextView)headView.findViewById(com.login.R.id.txt_show_adultes_count);
		childTv = (TextView)headView.findViewById(com.login.R.id.txt_show_child_count);
		filterLayout = (LinearLayout)headView.findViewById(com.login.R.id.filter_layout);
		lineTv = (TextView)headView.findViewById(com.login.R.id.lineview);
		childImage = (ImageView)headView.findViewById(com.login.R.id.child_left_img);
		filterLayout.setOnClickListener(this);
		reservationTv = (TextView)headView.findViewById(R.id.reservation_text);
		if(!Constant.IsRecommendedPoiType(productIntentBean.poiRecommendedType)){
			reservationTv.setText(getString(com.login.R.string.sShop));
			Log.e("====d","1");
		}
		paySelectView = (HotelPaySelectView)headView.findViewById(R.id.layout_pay_select);
		paySelectView.setPayStatus(bPayNow);
		// Swaps the adapter data to the chosen list and relies on productAdapter, which initData
		// creates. An empty list shows the no-vacancy text and returns before the switch is made
		// visible; otherwise all status views are hidden and the switch shown.
		paySelectView.setOnHotelPayModeChangeListener(new HotelPaySelectView.OnHotelPayModeChangeListener() {
			@Override
			public void payModeChange(boolean isPayNow) {
				bPayNow = isPayNow;

				productAdapter.setbPayNow(bPayNow);
				if(bPayNow){
					productAdapter.addDatas(payNowList);
					if(payNowList.size() == 0){
						loadingView.setVisibility(View.GONE);
						noVacancyView.setVisibility(View.VISIBLE);
						loadFailView.setVisibility(View.GONE);
						return;
					}
				}else{
					productAdapter.addDatas(payLaterList);
					if(payLaterList.size() == 0){
						loadingView.setVisibility(View.GONE);
						noVacancyView.setVisibility(View.VISIBLE);
						loadFailView.setVisibility(View.GONE);
						return;
					}
				}
				loadingView.setVisibility(View.GONE);
				noVacancyView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				paySelectView.setVisibility(View.VISIBLE);
			}
		});
		
		if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType))
		{
			showFloatButton(true);
			paySelectView.setVisibility(View.VISIBLE);
		}
		else if(Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType))
		{
			showFloatButton(false);
		}
			
		productListView.addHeaderView(headView);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.login.R.id.btnBack) {
			finish();
		} else if (id == R.id.button_buy || id == R.id.layout_price) {
			startActivity(new Intent(this, CheckOutActivity.class));
		} else if (id == R.id.textview_load_failed) {
			getExpediaAvailableRoom();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CartOperDb.getInstance().saveAll(CartUtils.cartBeanList);
			}
		}).start();
		
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( (   requestCode == HOTEL_FILTER 
        		|| requestCode == TICKET_FILTER
        		|| requestCode == PEOPLE_SELECT
        		) && data != null) 
        {
        	setDateAndPeople( requestCode, data);
        }
    }
    
    /**
     * Applies a picker result to the filter and header. Hotel dates and hotel people changes also
     * store the filter and reload rooms, while a ticket date only updates the check-in and its
     * text.
     */
    public void setDateAndPeople(int requestCode,Intent data){
    	List<Date> date;
    	Date firstdate,lastdate;
        // Restores the hint colour, which undoes any red set when booking without dates; the first
        // and last entries of "dates" become check-in and check-out.
        if(requestCode == HOTEL_FILTER){
        	date = (List<Date>) data.getSerializableExtra("dates");
    		preDateTv.setTextColor(preDateTv.getHintTextColors());
    		nextDateTv.setTextColor(nextDateTv.getHintTextColors());
    		SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy",Tools.getAppLocale());

    		// At least one date is expected; a single-date list gives equal check-in and
    		// check-out.
    		firstdate = date.get(0);
    		lastdate = date.get(date.size() - 1);

    		long firstLong = firstdate.getTime();
    		long lastLong = lastdate.getTime();

    		// An unchanged range returns here, so nothing is stored, posted or searched again.
    		if(filterConditionBean.getCheckIn() == firstLong
    				&& filterConditionBean.getCheckOut() == lastLong)
    			return;

    		if(dbFilterBean == null)
    		{
    			dbFilterBean = new DBFilterBean();
    			dbFilterBean.setCityId(cityId);
    			dbFilterBean.setType(2);
    		}
    		dbFilterBean.setCheckIn(firstLong);
    		dbFilterBean.setCheckOut(lastLong);
    		// insert runs for both new and loaded records with the new range.
    		FilterOperDb.getInstance().insert(dbFilterBean);
    		
    		FilterChangeBean filterChangeBean = new FilterChangeBean();
    		filterChangeBean.cityId = cityId;
    		// The event carries only the city id.
    		EventBus.getDefault().post(filterChangeBean);
    		
    		filterConditionBean.setCheckOut(lastLong);
    		filterConditionBean.setCheckIn(firstLong);
    		preDateTv.setText(formatDate.format(firstdate));
    		nextDateTv.setText(formatDate.format(lastdate));
    		getExpediaAvailableRoom();
        }else if(requestCode == TICKET_FILTER){
        	long preFirstData = ((Date) data.getSerializableExtra("date")).getTime();
        	filterConditionBean.setCheckIn(preFirstData);
    		preDateTv.setText(new SimpleDateFormat("dd-MM-yyyy").format(preFirstData));
        }else if(PEOPLE_SELECT == requestCode){
        	if(data == null) return;
        	List list = (List) data
        			.getSerializableExtra("people");
        	String roomGroupStr = Tools.getRoomGroupStr(list);
        	String filterRoomGroupStr = filterConditionBean.getRoomGroup();
        	if (TextUtils.equals(roomGroupStr, filterRoomGroupStr)) {
        		return;
        	}
        	// countArr[0] is the adult count and countArr[1] the child count, as they are written
        	// to adultTv and childTv.
        	int[] countArr = Tools.getChildAndAdultCount(list);
        	filterConditionBean.setAdultCount(countArr[0]);
        	filterConditionBean.setChildCount(countArr[1]);
        	adultTv.setText(countArr[0]+"");
        	childTv.setText(countArr[1]+"");
        	filterConditionBean.setRoomGroup(roomGroupStr);
        	
        	// The filter is stored and the event posted only once a check-in exists, but the room
        	// search below runs either way.
        	if (filterConditionBean.getCheckIn() != 0) {
        		if (dbFilterBean == null) {
        			dbFilterBean = new DBFilterBean();
        			dbFilterBean.setCityId(cityId);
        			dbFilterBean.setType(2);
        		}
        		dbFilterBean.setAdultCount(countArr[0]);
        		dbFilterBean.setChildCount(countArr[1]);
        		dbFilterBean.setRoomGroup(roomGroupStr);
        		FilterOperDb.getInstance().insert(dbFilterBean);

        		FilterChangeBean filterChangeBean = new FilterChangeBean();
        		filterChangeBean.cityId = cityId;
        		EventBus.getDefault().post(filterChangeBean);
        	}
        	getExpediaAvailableRoom();
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(alertImgBtnParams != null)
				{
					int leftMargin = alertImgBtnParams.leftMargin;
					int topMargin = alertImgBtnParams.topMargin;
					Debuglog.i("buttonmargin", "leftMargin="+leftMargin+",topMargin="+topMargin);
					if(maxTopMargin <= topMargin)
						alertImgBtnParams.topMargin = maxTopMargin;
					else
						alertImgBtnParams.topMargin = topMargin;

					if(maxLeftMargin <= leftMargin)
						alertImgBtnParams.leftMargin = maxLeftMargin;
					else
						alertImgBtnParams.leftMargin = leftMargin;
					Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin+",maxTop="+maxTopMargin+",leftMargin="+alertImgBtnParams.leftMargin+",topMargin="+alertImgBtnParams.topMargin);
					alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
					alertWinImg.setLayoutParams(alertImgBtnParams);
				}
			}
		}, 100);
	}
	
	
	/**
	 * Shows only the loading view, then asks HotelLogic for rooms using the filter's range and
	 * room group. The callback is moved to the UI thread before it touches views or lists.
	 */
	private void getExpediaAvailableRoom()
	{
		paySelectView.setVisibility(View.GONE);
		noVacancyView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		productListView.setVisibility(View.GONE);
		long checkInLong = 0;
		long checkOutLong = 0;

		FilterConditionBean filter = this.filterConditionBean;
		if(filter != null)
		{
			checkInLong = filter.getCheckIn();
			checkOutLong = filter.getCheckOut();
		}
		String roomGroup = this.filterConditionBean.getRoomGroup();
		// With no check-in, the search uses tomorrow through the day after, at the current time of
		// day; called on the 10th, it searches the 11th to the 12th.
		if(checkInLong == 0)
		{
			Date curDate = new Date();
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(curDate);
			calendar.add(calendar.DATE, 1);//把日期往后增加一天.整数往后推,负数往前移动
			checkInLong = calendar.getTime().getTime();
			calendar.add(calendar.DATE, 1);
			checkOutLong = calendar.getTime().getTime();
		}
		// Both lists are cleared before the request; on success they are replaced by the
		// callback's own lists.
		payLaterList.clear();
		payNowList.clear();
		HotelLogic.getInstance().searchAvailableRoom(productIntentBean.expediaBookingId, checkInLong, checkOutLong, roomGroup, productIntentBean.title, "", new HotelLogic.HotelRoomCallBack() {
			@Override
			public void callBack(final boolean isSuccess, final HotelRoomCallBackBean hotelRoomCallBackBean) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isSuccess) {
							// A success with null rooms is shown as no vacancy, with an empty
							// adapter.
							productIntentBean.bookInfoBeans = hotelRoomCallBackBean.rooms;
							if (productIntentBean.bookInfoBeans == null) {
								productList = null;
								productAdapter.notifyDataSetChanged();
								loadingView.setVisibility(View.GONE);
								noVacancyView.setVisibility(View.VISIBLE);
								loadFailView.setVisibility(View.GONE);
								productListView.setVisibility(View.VISIBLE);
								productAdapter.addDatas(null);
								return;
							}
							productList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(productIntentBean.bookInfoBeans));
							payNowList = hotelRoomCallBackBean.payNowList;
							payLaterList = hotelRoomCallBackBean.payLaterList;
							// When only one list has items, bPayNow is forced to that side and the
							// switch is hidden; when both are empty the adapter gets the empty
							// list. When both have items, the switch is shown and the current mode
							// is kept.
							if(payNowList.size() == 0 || payLaterList.size() == 0){
								paySelectView.setVisibility(View.GONE);

								if(payNowList.size() == 0 && payLaterList.size() != 0){
									bPayNow = false;
									paySelectView.setPayStatus(false);
									productAdapter.setbPayNow(bPayNow);
									productAdapter.addDatas(payLaterList);
								}
								if(payNowList.size() != 0 && payLaterList.size() == 0){
									bPayNow = true;
									paySelectView.setPayStatus(true);
									productAdapter.setbPayNow(bPayNow);
									productAdapter.addDatas(payNowList);
								}
								if(payNowList.size() == 0 && payLaterList.size() == 0){
									productAdapter.addDatas(payNowList);
								}
							}else{
								paySelectView.setVisibility(View.VISIBLE);
								if(bPayNow){
									productAdapter.addDatas(payNowList);
								}else{
									productAdapter.addDatas(payLaterList);
								}
							}
							loadingView.setVisibility(View.GONE);
							// The no-vacancy text shows only when both lists are empty after the
							// search.
							noVacancyView.setVisibility(payNowList.size() == 0 && payLaterList.size() == 0 ? View.VISIBLE : View.GONE);
							loadFailView.setVisibility(View.GONE);
							productListView.setVisibility(View.VISIBLE);
						} else {
							// A failed search clears the data and shows the load-failed text,
							// which onClick turns into a retry.
							productIntentBean.bookInfoBeans = null;
							productList = null;
							productListView.setVisibility(View.VISIBLE);
							productAdapter.addDatas(null);
							productAdapter.notifyDataSetChanged();
							loadingView.setVisibility(View.GONE);
							noVacancyView.setVisibility(View.GONE);
							loadFailView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
	}
}
