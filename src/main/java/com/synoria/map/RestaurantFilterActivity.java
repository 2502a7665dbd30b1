/*
 * Lets the user edit restaurant search filters taken from the launching intent's
 * FilterConditionBean and returns the updated bean as the activity result. Values are copied from
 * the bean into fields at start and edited through a seek bar, a range bar, dialogs and a cuisine
 * sub-activity. On search they are written back to the bean and to a DBFilterBean that is inserted
 * into FilterOperDb. Map-center changes arrive through a MapCenterLogic listener. City and admin
 * lookups run on CommonApplication.zorroHandler, and their results are posted back to mHandler,
 * which updates the admin row.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.RangeBar.RangeBar;
import com.synoria.views.SelectAdminDialog;
import com.synoria.views.SelectDialog;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class RestaurantFilterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for CuisineListActivity; onActivityResult matches it to read the returned
	 * cuisine selection.
	 */
	public static final int REQUEST_CODE_CUISINE = 201;

	private TextView timeTv;
	private SelectDialog peopleDialog;
	private SelectDialog dateDialog;
	private TextView peopleTv;
	
	private SeekBar discountBar;
	private RangeBar priceBar;
	private TextView maxDiscountTv,minDiscountTv;
	private TextView minPriceTv, maxPriceTv;

	private FilterConditionBean filterBean;
	private TextView topTitle;
	
	/**
	 * Check-in time, where 0 means none was chosen and the search button refuses to proceed.
	 * initData divides it by 1000 before formatting, so it is held in milliseconds.
	 */
	private long checkInValue;
	private int cityId;
	private int peopleCount;
	private int maxDiscount, minDiscount;
	private int maxPrice, minPrice;
	private TextView cuisinesSelectTv;
	private List<CuisineFilterBean> selectCuisineList;
	private boolean isSelectedAllCuisines;
	private SelectAdminDialog adminDialog;
	private AdminInfo[] adminInfos;
	private AdminInfo selectAdminInfo;
	private View adminLayout;
	private TextView adminTv,centerTv;
	/**
	 * Set when a center change yields an admin array that differs from adminInfos; SET_ADMIN only
	 * touches the admin views while it is true, then clears it.
	 */
	private boolean bChangeAdmin = false;
	/**
	 * Range bar thumb indices from the last drag. Both stay 0 until the range bar listener fires,
	 * and these are the values saved on search.
	 */
	private int leftIndex = 0, rightIndex = 0;
	private MPoint mPoint;
	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * the activity; results from the zorroHandler runnables update views here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEARBY_TITLE:
				centerTv.setText((String) msg.obj);
				break;
			// Takes the first admin level as the default selection and shows the row, or hides the
			// row when the new array is null or empty.
			case SET_ADMIN:
				if(bChangeAdmin){
					if(adminInfos!= null && adminInfos.length != 0){
						adminLayout.setVisibility(View.VISIBLE);
						selectAdminInfo = adminInfos[0];
						filterBean.setSelectAdmin(selectAdminInfo);
						if(selectAdminInfo!=null &&selectAdminInfo.m_sAdminName!=null)
							adminTv.setText(selectAdminInfo.m_sAdminName);
					}else{
						adminLayout.setVisibility(View.GONE);
					}
				}
				bChangeAdmin = false;
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resturant_filter_layout);
		getIntentData();
		initView();
		initData();
	}
	private final int SET_NEARBY_TITLE= 1;
	private final int SET_ADMIN= 2;
	/**
	 * MapCenterLogic calls this with a CenterMapBean. An unchanged point only clears the bean's
	 * center-change flag. A new point is stored in the field and the bean and passed to
	 * CTopWnd.SetPosition. City id and admin levels are then fetched on zorroHandler and applied
	 * on mHandler.
	 */
	private DataChangeListener mDataChangeListener = new DataChangeListener(){

		@Override
		public void onChange(Object data) {
			SynoriaApplication.currState = 0;
			CenterMapBean centerMapBean = ((CenterMapBean)data);
			if(mPoint.equals(centerMapBean.mPoint)){
				filterBean.setCenterChange(false);
			}else{
				filterBean.setCenterChange(true);
				mPoint = centerMapBean.mPoint;
				filterBean.setmPoint(mPoint);
				CTopWnd.SetPosition(mPoint.x, mPoint.y);
			}
			// Copies the point into a final local so the background runnable reads this value even
			// if mPoint is replaced by a later change.
			final MPoint point = mPoint;
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					final int newCityId = CTopWnd.GetCityIdByPosition(point.x, point.y);
					final AdminInfo[] infos = CTopWnd.GetAdminLevels();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							cityId = newCityId;
							// Arrays.equals compares element by element and treats two nulls as
							// equal, so only a different set of levels counts as a change and
							// resets the selection.
							bChangeAdmin = !Arrays.equals(infos, adminInfos);
							adminInfos = infos;
							if(bChangeAdmin){
								if(adminInfos!= null && adminInfos.length != 0){
									selectAdminInfo = adminInfos[0];
								}else{
									selectAdminInfo = null;
								}
							}
							// dispatchMessage runs handleMessage at once on this thread instead of
							// queueing it, so the admin row updates inside this posted runnable.
							mHandler.dispatchMessage(mHandler.obtainMessage(SET_ADMIN));
						}
					});
				}
			});	
			// Runs before the background lookup finishes, so the center name shows at once while
			// the city and admin values arrive later.
			centerTv.setText(centerMapBean.centerMapName);
		}
	};
	/**
	 * Sets the search center and current admin from the point on zorroHandler, then sends the
	 * resulting center name to mHandler as SET_NEARBY_TITLE, so only mHandler changes the label.
	 */
	private void getCenterName(final MPoint mPoint) {
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
				CTopWnd.SetCurAdmin(mPoint.x,mPoint.y);
				mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, CTopWnd.GetSearchCenterName() ));
			}
		});
	}
	/**
	 * Must run before initView and initData, which read filterBean and the copied fields. Expects
	 * the "filterBean" extra to be present; the listener is registered here and removed in
	 * onDestroy.
	 */
	private void getIntentData() {
		MapCenterLogic.getInstance().addListener(mDataChangeListener);

		filterBean = (FilterConditionBean) getIntent().getSerializableExtra("filterBean");

		peopleCount = filterBean.getPeopleCount();
		isSelectedAllCuisines = filterBean.isSelectedAllCuisines();
		selectCuisineList = filterBean.getCuisinesFilterList();
		minDiscount = filterBean.getMinDiscount();
		maxDiscount = filterBean.getMaxDiscount();
		minPrice = filterBean.getMinPrice();
		maxPrice = filterBean.getMaxPrice();
		checkInValue = filterBean.getCheckIn();
		cityId = filterBean.getCityId();
		selectAdminInfo = filterBean.getSelectAdmin();
		adminInfos = filterBean.getAdminInfos();
        mPoint = filterBean.getmPoint();
	}

	private void initView() {
		adminTv = (TextView) findViewById(R.id.textview_admin);
		adminLayout = findViewById(R.id.layout_admin);
		adminLayout.setOnClickListener(this);
		centerTv = (TextView) findViewById(R.id.textview_center);
		findViewById(R.id.layout_center).setOnClickListener(this);
		topTitle = (TextView)findViewById(com.login.R.id.top_bar_title);
		topTitle.setText(com.login.R.string.sFilter);
		findViewById(com.login.R.id.viewId).setOnClickListener(this);
		timeTv = (TextView)findViewById(R.id.show_date);
		maxDiscountTv = (TextView)findViewById(R.id.zhe_max_show);
		minDiscountTv = (TextView)findViewById(R.id.zhe_min_show);
		minPriceTv = (TextView)findViewById(R.id.price_min_show);
		maxPriceTv = (TextView)findViewById(R.id.price_max_show);
		peopleTv = (TextView)findViewById(R.id.txt_show_people_count);
		cuisinesSelectTv = (TextView)findViewById(R.id.txt_cuisines_select);
		// Shows the "all" label when every cuisine is selected, else the comma-joined names from
		// subCuisineName.
		if (filterBean.isSelectedAllCuisines()) {
			cuisinesSelectTv.setText(com.login.R.string.sTotal);
		} else {
			String cuisineNames = subCuisineName(filterBean.getCuisinesFilterList());
			cuisinesSelectTv.setText(cuisineNames);
		}
		
		discountBar = (SeekBar)findViewById(R.id.zhe_kou_seek);
		
		priceBar = (RangeBar)findViewById(R.id.price_seek);
		// The bar runs from 0 to 50. Its progress is the minimum discount, and the listener fixes
		// the maximum at 50.
		discountBar.setMax(50);
		discountBar.setProgress(minDiscount);
		discountBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				maxDiscount = 50;
				minDiscount = progress;
            	// Example: progress 20 shows ">-20%", while 0 shows ">0%" without the minus sign.
            	if(minDiscount!=0){
            		minDiscountTv.setText(">-"+ minDiscount + "%");
            	}else{
            		minDiscountTv.setText(">"+ minDiscount + "%");
            		
            	}
            	
			}
		});
		
		priceBar = Utils.initRangeBar(priceBar);
		priceBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
					int rightThumbIndex) {
				leftIndex = leftThumbIndex;
				rightIndex = rightThumbIndex;
				// Utils.showRangebar updates both price labels and returns the prices for the
				// thumbs. Only a two-element list replaces minPrice and maxPrice; otherwise the
				// earlier values stay.
				List<Integer> priceList = Utils.showRangebar(maxPriceTv, minPriceTv, leftThumbIndex, rightThumbIndex);
				if(priceList!=null && priceList.size()==2){
					 minPrice = priceList.get(0);
					 maxPrice = priceList.get(1);
				}
				}
		});
		findViewById(R.id.calendar_layout).setOnClickListener(this);
		
		findViewById(R.id.cuisines_layout).setOnClickListener(this);
		findViewById(R.id.people_layout).setOnClickListener(this);
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.searchBtn).setOnClickListener(this);
	}
	
	private void initData(){
		//===展示价格
		if (filterBean.getMinDiscount() != 0) {
			minDiscountTv.setText(">-" + filterBean.getMinDiscount() + "%");
		} else {
			minDiscountTv.setText(">" + filterBean.getMinDiscount() + "%");
		}
		// The bean returned by Utils.getFilterBean is used from here on, and the price fields and
		// thumb positions are read from it.
		filterBean = Utils.getFilterBean(filterBean, maxPriceTv);
		maxPrice = filterBean.getMaxPrice();
		minPrice = filterBean.getMinPrice();
	    priceBar = Utils.initRangeBar(priceBar);
	    priceBar.setThumbIndices(filterBean.getThumbLeftIndex(), filterBean.getThumbRightIndex());
		minPriceTv.setText(minPrice + "");
		
		peopleTv.setText(peopleCount+" "+ getString(com.login.R.string.sPeople));
		// A zero check-in leaves the date label at its layout default.
		if(checkInValue!=0){
			String time = DateUtils.showTime(checkInValue/1000, "dd-MM-yyyy  HH:mm");
			timeTv.setText(time);
		}
		// A stored center name is shown directly. Otherwise, if there is a point, the name is
		// looked up asynchronously through getCenterName.
		if(filterBean.getCenterName()!=null){
			centerTv.setText(filterBean.getCenterName());
		}else if(mPoint!=null){
			getCenterName(mPoint);
		}
		// Hides the admin row when no admin levels are known; otherwise shows the selected level's
		// name if it has one.
		if(adminInfos!= null && adminInfos.length != 0){
			if(selectAdminInfo!=null &&selectAdminInfo.m_sAdminName!=null)
				adminTv.setText(selectAdminInfo.m_sAdminName);
		}else{
			adminLayout.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Dispatches by view id to the date, cuisine and people pickers, back, search, center
	 * switching and admin picking.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if(id ==R.id.calendar_layout){
			
			dateDialog = new SelectDialog(this, SelectDialog.STYLE_DATE_WITHOUT_NOW);
			dateDialog.showDialog(new SelectDialog.SelectDialogCallback() {
				@Override
				public void onClickCallback(int vId) {
					if (vId == R.id.btn_ok) {
						timeTv.setText(dateDialog.getDateTextInfo());
						checkInValue = dateDialog.getDateTime();
						// After a date is confirmed, the text takes the hint's default color,
						// replacing the red set when search was tried without a date.
						ColorStateList csl = timeTv.getHintTextColors();
						int hintColor = csl.getDefaultColor();
						timeTv.setTextColor(hintColor);
						
					}
					dateDialog.dismiss();
				}
			});
		}else if(id ==R.id.cuisines_layout){
			//美食

			Intent intent = new Intent(RestaurantFilterActivity.this, CuisineListActivity.class);
			intent.putExtra("selectedCuisines", (Serializable)selectCuisineList);
			startActivityForResult(intent, REQUEST_CODE_CUISINE);
		}else if(id ==R.id.people_layout){
			//人
			peopleDialog = new SelectDialog(this, SelectDialog.STYLE_PEOPLE, 12);
			// Reads the current count from the label text up to the first space. This relies on
			// the "count people" format that initData writes.
			peopleDialog.setCurrentItem(Integer.parseInt(peopleTv.getText().toString().substring(0,peopleTv.getText().toString().indexOf(" "))), 0);
			peopleDialog.showDialog(new SelectDialog.SelectDialogCallback() {
				@Override
				public void onClickCallback(int vId) {
					if (vId == R.id.btn_ok) {
						peopleTv.setText(peopleDialog.getPeopelInfo());
						peopleCount = peopleDialog.getPeopleCount();
						filterBean.setPeopleCount(peopleCount);
					}
						peopleDialog.dismiss();
				}
			});
		}else if(id ==com.login.R.id.viewId || id ==com.login.R.id.btnBack){
			finish();
		}else if (id ==R.id.searchBtn){
			
			// Search is blocked until a check-in time exists, and the date label turns red
			// instead.
			if(checkInValue==0){
				timeTv.setTextColor(getResources().getColor(com.login.R.color.red));
				return;
			}
			DBFilterBean dbFilterBean = new DBFilterBean();
			dbFilterBean.setCheckIn(checkInValue);
			dbFilterBean.setCityId(cityId);
			dbFilterBean.setAdultCount(peopleCount);
			dbFilterBean.setType(1);
			// Cuisine ids are saved only for a partial, non-empty selection. Example: ids 3, 7 and
			// 9 become "3,7,9", with no trailing comma.
			if (!isSelectedAllCuisines && selectCuisineList != null && selectCuisineList.size() != 0) {
					String cueiids = "";
					for(int j=0; j<selectCuisineList.size(); j++){
						cueiids += selectCuisineList.get(j).getId();
						if(j != (selectCuisineList.size()-1)){
							cueiids += ",";
						}
					}
					dbFilterBean.setCuisineIds(cueiids);
			}
			dbFilterBean.setMaxPrice(maxPrice);
			dbFilterBean.setMinPrice(minPrice);
			dbFilterBean.setLeftIndex(leftIndex);
			dbFilterBean.setRightIndex(rightIndex);
			dbFilterBean.setMaxCoupon(maxDiscount);
			dbFilterBean.setMinCoupon(minDiscount);
			dbFilterBean.setCurrencyCode(SettingUtil.getInstance().getCurrency());
			// The filter record is inserted into FilterOperDb before the bean is updated and
			// returned.
			FilterOperDb.getInstance().insert(dbFilterBean);
			filterBean.setCheckIn(checkInValue);
			filterBean.setPeopleCount(peopleCount);
			filterBean.setCuisinesFilterList(selectCuisineList);
			filterBean.setSelectedAllCuisines(isSelectedAllCuisines);
			filterBean.setMinDiscount(minDiscount);
			filterBean.setMaxDiscount(maxDiscount);
			filterBean.setMinPrice(minPrice);
			filterBean.setMaxPrice(maxPrice);
			filterBean.setmPoint(mPoint);
			filterBean.setCityId(cityId);
			filterBean.setAdminInfos(adminInfos);
			filterBean.setSelectAdmin(selectAdminInfo);
			filterBean.setThumbLeftIndex(leftIndex);
			filterBean.setThumbRightIndex(rightIndex);
			// The saved center name is whatever the label shows, so initData can display it next
			// time without a lookup.
			filterBean.setCenterName(centerTv.getText().toString());
		
			Intent data = new Intent();
			data.putExtra("filterBean", filterBean);
			setResult(RESULT_OK, data);
			finish();
		}else if(id == R.id.layout_center){
			SwitchCityActivity.actionStart(RestaurantFilterActivity.this);
		}else if(id ==R.id.layout_admin){
			// The tapped position indexes adminInfos directly, which is the same array handed to
			// the dialog.
			adminDialog = new SelectAdminDialog(this, adminInfos);
			adminDialog.setSelectAdmin(selectAdminInfo);
			adminDialog.showDialog(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectAdminInfo = adminInfos[position];
					filterBean.setSelectAdmin(selectAdminInfo);
					adminTv.setText(selectAdminInfo.m_sAdminName);
					adminDialog.dismiss();
				}
			});
		
		}
	}
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Any result without data is ignored, and resultCode is not checked.
			if (data == null) return;
			switch (requestCode) {
			case REQUEST_CODE_CUISINE: {
				List<CuisineFilterBean> tempCuisineList = (List<CuisineFilterBean>)data.getSerializableExtra("selectedCuisines");
				// The "all" flag defaults to false when the extra is absent. The list is stored as
				// returned, even when it is null.
				isSelectedAllCuisines = data.getBooleanExtra("isSelectedAllCuisine", false);
				
				selectCuisineList = tempCuisineList;
				
				if (isSelectedAllCuisines) {
					cuisinesSelectTv.setText(com.login.R.string.sTotal);
				} else {
					String cuisineNames = subCuisineName(tempCuisineList);
					cuisinesSelectTv.setText(cuisineNames);
				}
			}
				break;

			default:
				break;
			}
		};
		
		
		/**
		 * Joins cuisine names with commas. A bean with no name falls back to the string resource
		 * found for its id through Tools.getPoiTypeTextId, with "Cuisine " removed. A null or
		 * empty list gives an empty string.
		 */
		private String subCuisineName(List<CuisineFilterBean> list) {
			String result = "";
			if (list != null && list.size() > 0) {
				int size = list.size();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < size; i++) {
					CuisineFilterBean key = list.get(i);
					String name = key.getName();
					if (name == null)
					 name = getString(Tools.getPoiTypeTextId(getResources(), key.getId(), getPackageName())).replace("Cuisine ", "");
					sb.append(name + ",");
				}
				result = sb.toString();
				// Drops the trailing comma left by the loop, so "Thai,Sushi," becomes
				// "Thai,Sushi".
				result = result.substring(0, result.length() - 1);
			}
			return result;
		}	
		
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Each dialog that is still showing is given this activity again through setWindow after
		// the configuration change.
		if (dateDialog != null && dateDialog.isShowing()) {
			dateDialog.setWindow(this);
		}

		if (peopleDialog != null && peopleDialog.isShowing()) {
			peopleDialog.setWindow(this);
		}

		if (adminDialog != null && adminDialog.isShowing()) {
			adminDialog.setWindow(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener stops MapCenterLogic from calling into this finished activity.
		MapCenterLogic.getInstance().removeListener(mDataChangeListener);
		SynoriaApplication.currState = 0; 
	}
}
