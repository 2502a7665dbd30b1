/*
 * Shows a single-tab list of attractions inside a slide/search activity and lets the user sort it,
 * filter it, search, open a map, and toggle local place names. Startup reads intent extras, wires
 * the views, then posts work to CommonApplication.zorroHandler that reads the current position,
 * city and admin levels from CTopWnd and replies to mHandler with INIT_FILTER; initFragmentList
 * then builds the filter bean and the VisitFragment tab. Later user actions mostly change
 * filterBean or preSortPosition and forward the result to visitFragment. The activity stays
 * registered on the default EventBus from onCreate until onDestroy.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.EventViewController;
import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.chat.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.VisitFragment;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class BookingAttractionFragmentActivity extends SearchBaseSlideFragmentActivity implements View.OnClickListener{
	private static final boolean SHOW_TOP_ATTRACTION = false;
	private PopupWindow sortPopWindow;
	private TextView popTv;
	private TextView nameTv;
	private TextView discountTv;
	private TextView starTv;
	private TextView rankTv;
	private TextView priceLowTv;
	private TextView priceHighTv;
	/**
	 * Vertical offset in pixels for the sort popup, set to 50 dp when the popup is first built and
	 * reused whenever it is shown again.
	 */
	private int bottom;
	/**
	 * Comes from the intent, -1 when absent; initFragmentList uses it to pick the matching admin
	 * level.
	 */
	private int packageId;
	private Context mContext;
	private List<Fragment> mFragmentList;
	private int showPos = 0;
	/**
	 * Index of the active sort, 0 to 7, using the same numbering as visitFragment.sort and
	 * getTextViewByPosition; starts at 0.
	 */
	private int preSortPosition = 0;
	private TypedArray typedArray;
	private ImageView localImg;
	private boolean isShowLocalButton;
	private boolean isShowLocalName;
	/**
	 * Current filter; at first it is the same object as defautFilterBean, and it is replaced by
	 * the bean returned from TicketFilterActivity.
	 */
	private FilterConditionBean filterBean;
	private FilterConditionBean defautFilterBean;
	private VisitFragment visitFragment;
	private static final int REQUEST_TICKET_CODE = 1007;
	/**
	 * Set when the map layout is tapped; makes the next onResume re-read the position and makes
	 * initFragmentList update the existing fragment instead of building a new tab. Cleared at the
	 * end of initFragmentList.
	 */
	private boolean isClickMap = false;
	private String mapCenterStr;
	private AdminInfo[] adminInfos;
	private AdminInfo selectAdmin ;
	/**
	 * Message codes dispatched by mHandler.
	 */
	private final int INIT_FILTER = 2001;
	private final int LOCAL = 202;
	private final int LOCAL_IMG = 203;
	private final int RESET_DATA = 1;
	private final int SET_NEARBY_TITLE = 2;
	private TextView nearbyTv;
	private int showType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab does not exist when onCreate returns: initData only posts work, and the fragment
		// is built later when INIT_FILTER arrives on mHandler.
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mContext = this;
		getIntentData();
		initView();
		getMapCenter(false);
		setTabLayoutGone();
		initData();
	}
	@Subscribe
	public void onEventMainThread(EventViewController bean){
		// Closes this list page when an event asks for list pages to finish.
		if(bean != null ){
			if (bean.isFinishListPage()) {
				finish();
			}
		}
	}
	@Subscribe
	public void onEventMainThread(SearchResultClickEvent bean){
		// After a search result is chosen, adopts the map centre's package id as current,
		// refreshes the centre title, and reloads the list if the tab has been built.
		if (bean != null) {
			int mapPackgeId = CTopWnd.GetMapCenterPackageId();
			Tools.SetCurrentPackageId(mapPackgeId);
			setMapCenter();
			if (visitFragment != null) {
				visitFragment.flushData();
			}
		}
		
	}

	public void getMapCenter(boolean isChangeMapCenter){
		// Writes the centre name for the inherited mPoint into nearbyTitleTv through
		// MapCenterLogic; the flag argument is not passed on.
		MapCenterLogic.getInstance().SetMapCenterName(mContext, mPoint, nearbyTitleTv, null);
	}
	private void initFragmentList(int cityId){
		// Normal path: builds a fresh default filter for the city from the stored record and the
		// latest admin levels. On the map path the existing filterBean is reused.
		if (!isClickMap) {
			defautFilterBean = new FilterConditionBean();
			DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 4);//景点
			defautFilterBean.setDbFilterBean(dbFilterBean);
			defautFilterBean.setCityId(cityId);
			defautFilterBean.setCityId(cityId);
			defautFilterBean.setAdminInfos(adminInfos);
			filterBean = defautFilterBean;
			// Currency index 0 caps the price at 2000, indices 1 to 3 cap it at 300, and any other
			// index leaves the bean's own default.
			int currencyIndex = SettingUtil.getInstance().getCurrency();
			switch (currencyIndex) {
			case 0:
				defautFilterBean.setMaxPrice(2000);
				break;

			case 1:
			case 2:
			case 3:
				defautFilterBean.setMaxPrice(300);
				break;
			
			}
		}
		// Position and centre name are refreshed on both paths, so a bean returned by the filter
		// screen also picks up the new map position.
		filterBean.setmPoint(mPoint);
		filterBean.setCenterName(centerName);
		// Example: admin ids [10, 20] with packageId 20 selects the second entry, and packageId -1
		// selects the first. If no id matches, selectAdmin keeps its previous value, which is null
		// on the first run.
		if (adminInfos!= null && adminInfos.length > 0) {
			if (packageId != -1) {
				for (int i = 0; i < adminInfos.length; i++) {
					if (adminInfos[i].m_nAdminId == packageId) {
						selectAdmin = adminInfos[i];
						break;
					}
				}
			}else {
				selectAdmin = adminInfos[0];
			}
		}
		filterBean.setSelectAdmin(selectAdmin);
		// Normal path builds the tab. Map path refreshes the title and passes the updated filter
		// to the existing fragment.
		if (!isClickMap) {
			mFragmentList = new ArrayList<Fragment>();
			fillNewTab();
		}else {
			getMapCenter(true);
			visitFragment.setNearBy(filterBean);
		}
		isClickMap = false;
		setTabLayoutGone();
	}
	private void getIntentData() {
		Intent intent = getIntent();
		// Defaults are -1 for packageId and 0 for showType when the extras are absent.
		packageId = intent.getIntExtra("packageId", -1);
		showType = intent.getIntExtra("showType", 0);
	}
	private void initView() {
		// The sort button, search title, search icon and filter button are views inherited from
		// the base activity. The filter button is hidden here, but the filter layout is shown.
		sortBtn.setOnClickListener(this);
		filterBtn.setVisibility(View.GONE);
		searchTitle.setOnClickListener(this);
		searchIcon.setVisibility(View.VISIBLE);
		findViewById(R.id.filterLayout).setVisibility(View.VISIBLE);
		searchIcon.setOnClickListener(this);
		findViewById(R.id.layout_map).setOnClickListener(this);
		showFloatButton(false);
		setTabLayoutGone();
		if (searchTitle != null) {
			searchTitle.setText(R.string.sAttractionSearchTip);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		SynoriaApplication.currState = 0;
		// Returning from the map: re-reads the position, makes it the search centre, and sends
		// INIT_FILTER, which takes the map path in initFragmentList.
		if (isClickMap) {
			CommonApplication.zorroHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mPoint = CTopWnd.GetPosition();
					CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
					centerName = CTopWnd.GetSearchCenterName();
					int cityId = CTopWnd.GetCityIdByPosition(mPoint.x,mPoint.y);
					adminInfos = CTopWnd.GetAdminLevels();
					Message message = mHandler.obtainMessage();
					message.what = INIT_FILTER;
					message.arg1 = cityId;
					mHandler.sendMessage(message);
				}
			});
		}
		// Rechecks on every resume whether the local-name button should show. The initData
		// runnable is queued earlier on the same handler, so its INIT_FILTER reaches mHandler
		// first and creates localImg before LOCAL_IMG is handled.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();	
				mHandler.sendEmptyMessage(LOCAL_IMG);
			}
		});
		// If the stored setting was changed elsewhere, brings the field back in step with it and
		// reloads the list once.
		if (isShowLocalName != SettingUtil.getInstance().getShowLocalNameState()) {
			isShowLocalName = !isShowLocalName;
			if (visitFragment != null) {
				visitFragment.resetData();
			}
		}
	}
	/**
	 * Created on the activity's thread, so every reply posted from zorroHandler runs on that
	 * thread and can touch views.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == INIT_FILTER) {
				initFragmentList(msg.arg1);
			}else if (msg.what == LOCAL) {
				if (visitFragment != null) {
					visitFragment.resetData();
				}
			}else if (msg.what == LOCAL_IMG) {
				// Hides the button when CTopWnd reports it should not show. Otherwise the icon
				// reflects the stored on/off state.
				if (isShowLocalButton) {
					localImg.setVisibility(View.VISIBLE);
					boolean isShowLocalName = SettingUtil.getInstance().getShowLocalNameState();
					if (isShowLocalName) {
						localImg.setImageResource(R.drawable.icon_local_switch_on);
					}else {
						localImg.setImageResource(R.drawable.icon_local_switch_off);
					}
				}else {
					localImg.setVisibility(View.GONE);
				}
			}else if (msg.what == SET_NEARBY_TITLE) {
				// Expects a non-null obj, whose text becomes the centre title.
				mapCenterStr = msg.obj.toString();
				setNearTitleText(mapCenterStr);
			}
		};
	};
	private void initData() {
		// Theme attributes that supply the sort text colours. They are recycled in onDestroy.
		typedArray = ThemeChangeLogic.getViewTyped(this);
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mPoint = CTopWnd.GetPosition();
				centerName = CTopWnd.GetSearchCenterName();
				int cityId = CTopWnd.GetCityIdByPosition(mPoint.x,mPoint.y);
				adminInfos = CTopWnd.GetAdminLevels();
				Message message = mHandler.obtainMessage();
				message.what = INIT_FILTER;
				message.arg1 = cityId;
				mHandler.sendMessage(message);
			}
		});
	}
	private void fillNewTab() {
		mFragmentList = new ArrayList<Fragment>();
		// The fragment reads the current filter and the recommendation type from these arguments.
		Bundle bundle = new Bundle();
		bundle.putSerializable("filterBean", (Serializable)filterBean);
		bundle.putInt("nRecomType", 15250);
		visitFragment = new VisitFragment();
		// showType 2 from the intent puts the fragment in to-do mode.
		if (showType == 2) {
			visitFragment.setIsTodoFragment(true);
		}
		visitFragment.setArguments(bundle);
		mFragmentList.add(visitFragment);
		// The day theme passes a tab icon and a title, while the night theme passes only the night
		// icon.
		if (DateUtils.isDayNight()) {
			setFragmentTabs(mFragmentList, new int[]{com.synoria.worldlist.R.drawable.selector_ticket_visit}, new int[]{R.string.sAttraction}, null, showPos);
		}else{
			setFragmentTabs(mFragmentList, new int[]{com.synoria.worldlist.R.drawable.selector_ticket_visit_night},null,showPos);
		}
		// localImg exists only after the first tab build, which is why the LOCAL_IMG reply must
		// come after INIT_FILTER.
		localImg = (ImageView) findViewById(R.id.local_img);
		localImg.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
		case R.id.menu_list:
		case R.id.btn_back:
			finish();
			break;
		case R.id.layout_sort:
			// The first tap builds and shows the popup. Later taps reshow the same popup and dim
			// the background again.
			if (sortPopWindow == null) {
				sortPopWindow();
			}else {
			Tools.setHalfTransparentIsShow(halfTransparentView,true);
			sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom );
			}
			break;
		case R.id.search_icon:
		case R.id.search_textview:
		{
			Intent i = new Intent(mContext, RecomendSearchActivity.class);
			// Opens search limited to category 5, centred on the current filter's point and
			// carrying the whole filter.
			i.putExtra("searchMode", 2);
			List<Integer> list = new LinkedList<Integer>();
			list.add(5);
			i.putExtra("categoryList", (Serializable)list);
			i.putExtra("category", 5);
			i.putExtra("point", filterBean.getmPoint());
			i.putExtra("filter", filterBean);
			startActivity(i);
		}
			break;
		case R.id.layout_filter:
		{
			Intent intent5 = new Intent();
			intent5.setClass(this, TicketFilterActivity.class);
			intent5.putExtra("filterBean", filterBean);
			intent5.putExtra("requestCode", REQUEST_TICKET_CODE);
			startActivityForResult(intent5, REQUEST_TICKET_CODE);
		}
			break;
		case R.id.layout_map:
		{
			// Set before jumping, so the onResume that follows the map screen rebuilds the filter
			// from the map position.
			isClickMap = true;
			Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
			if (fragment instanceof VisitFragment) {
				((VisitFragment)fragment).jumpToMap();
			}
		}
			break;
		case R.id.local_img:
		{
			// Flips the field together with the stored setting so the comparison in onResume stays
			// equal and does not reload a second time. The local variable below reads the stored
			// value, and its opposite is then saved.
			isShowLocalName = !isShowLocalName;
			boolean isShowLocalName = SettingUtil.getInstance().getShowLocalNameState();
			if (isShowLocalName) {
				SettingUtil.getInstance().saveShowLocalNameState(false);;
				localImg.setImageResource(R.drawable.icon_local_switch_off);;
				// The stored setting and icon change at once. The CTopWnd preference is written on
				// zorroHandler, and the LOCAL reply reloads the list afterwards.
				CommonApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}else {
				SettingUtil.getInstance().saveShowLocalNameState(true);;
				localImg.setImageResource(R.drawable.icon_local_switch_on);;
				CommonApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 1, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}
		}
		break;
		}
	}
	public void sortPopWindow(){
		sortPopWindow = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(com.synoria.worldlist.R.layout.sort_dialog_layout, null);
		// 50 dp offset from the bottom and a 160 dp width.
		bottom = Tools.dip2px(this, 50);
		sortPopWindow.setWidth(Tools.dip2px(this, 160));
		// In landscape the popup fills the screen height minus the bottom offset and the title
		// height. In portrait it wraps its content.
		if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
			sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
		}else {
			sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView,true);
		// Dismissing in any way removes the dim overlay.
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView,false);
			}
		});
		// Rows left visible are popular, nearby and rank. Star, coupon, both price rows and name
		// are hidden.
		View starViwe = view.findViewById(com.synoria.worldlist.R.id.ll_star);
		starViwe.setOnClickListener(sortListener);
		starViwe.setVisibility(View.GONE);
		view.findViewById(com.synoria.worldlist.R.id.ll_popular).setOnClickListener(sortListener);
		View couponViwe = view.findViewById(com.synoria.worldlist.R.id.ll_coupon);
		couponViwe.setVisibility(View.GONE);
		view.findViewById(com.synoria.worldlist.R.id.ll_nearby).setOnClickListener(sortListener);
		View priceHighView = view.findViewById(com.synoria.worldlist.R.id.ll_price_high);
		priceHighView.setVisibility(View.GONE);
		View priceLowView = view.findViewById(com.synoria.worldlist.R.id.ll_price_low);
		priceLowView.setVisibility(View.GONE);
		View rankView = view.findViewById(com.synoria.worldlist.R.id.ll_rank);
		rankView.setOnClickListener(sortListener);
		View viewName = view.findViewById(com.synoria.worldlist.R.id.ll_name);
		viewName.setVisibility(View.GONE);	
		
		popTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.popTv);
		discountTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.discountTv);
		priceHighTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.priceHighTv);
		priceLowTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.priceLowTv);
		starTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.starTv);
		rankTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.rankTv);
		nearbyTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.nearbyTv);
		// Theme attribute selected_text_color marks the active sort and sort_text_color is the
		// normal colour. When the popup is built, only positions 0 and 6 are highlighted.
		if(preSortPosition==0){
			popTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color, Color.BLACK));
		}else if (preSortPosition == 6) {
			nearbyTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color, Color.BLACK));
		}
		nameTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.nameTv);
	}
	private void setSort(int id){
		// Clears the old highlight first. The text views come from the popup, so colours are
		// touched only once it has been built.
		if (sortPopWindow != null) {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_sort_text_color, Color.BLACK));
		}
		switch (id) {
		// Each case acts only when the choice changes. Some changes also refresh the centre title;
		// for example, going from 0 to nearby calls getMapCenter, sets 6 and sorts by 6.
		case com.synoria.worldlist.R.id.ll_popular:
			if (preSortPosition != 0) {
				if (preSortPosition != 5) {
					getMapCenter(false);
				}
				preSortPosition  = 0;
				visitFragment.sort(0);
			}
			break;
		
		case com.synoria.worldlist.R.id.ll_coupon:
			if (preSortPosition != 1) {
				if (preSortPosition == 0 || preSortPosition == 5) {
					getMapCenter(false);
				}
				preSortPosition  = 1;
				visitFragment.sort(1);
			}
			break;
		case com.synoria.worldlist.R.id.ll_price_high:
			if (preSortPosition != 2) {
				if (preSortPosition == 0 || preSortPosition == 5) {
					getMapCenter(false);
				}
				preSortPosition  = 2;
				visitFragment.sort(2);
			}
			break;
		case com.synoria.worldlist.R.id.ll_price_low:
			if (preSortPosition != 3) {
				if (preSortPosition == 0 || preSortPosition == 5) {
					getMapCenter(false);
				}
				preSortPosition  = 3;
				visitFragment.sort(3);
			}
			break;
		case com.synoria.worldlist.R.id.ll_star:
			if (preSortPosition != 4) {
				if (preSortPosition == 0 || preSortPosition == 5) {
					getMapCenter(false);
				}
				preSortPosition  = 4;
				visitFragment.sort(4);
			}
			break;
		case com.synoria.worldlist.R.id.ll_rank:
			if (preSortPosition != 5) {
				preSortPosition = 5;
				if (preSortPosition != 0) {
					getMapCenter(false);
				}
				visitFragment.sort(5);
			}
			break;
		case com.synoria.worldlist.R.id.ll_nearby:
			if (preSortPosition != 6) {
				if (preSortPosition == 0 || preSortPosition == 5) {
					getMapCenter(false);
				}
				preSortPosition  = 6;
				visitFragment.sort(6);
			}
			break;
		case com.synoria.worldlist.R.id.ll_name:
			if (preSortPosition != 7) {
				if (preSortPosition == 0 || preSortPosition == 5) {
					getMapCenter(false);
				}
				preSortPosition  = 7;
				visitFragment.sort(7);
			}
			break;
		}
		// Highlights the newly active row so it is already marked when the popup is next shown.
		if (sortPopWindow != null) {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color, Color.BLACK));
		}
	}
	public void setCurrSortType(int id){
		// Public entry to setSort, taking the id of a sort row.
		setSort(id);
	}
	@Override
	public void initFilterCondtion(int cityId, boolean isChangeMapCenter){
	}
	private TextView getTextViewByPosition(int position){
		// Maps a sort index to its popup row text. Any index outside 0 to 7 returns null.
		TextView textView = null;
		switch (position) {
		case 0:
			textView = popTv;
			break;
		case 1:
			textView = discountTv;
			break;
		case 2:
			textView = priceHighTv;
			break;
		case 3:
			textView = priceLowTv;
			break;
		case 4:
			textView = starTv;
			break;
		case 5:
			textView = rankTv;
			break;
		case 6:
			textView = nearbyTv;
			break;
		case 7:
			textView = nameTv;
			break;
		
		}
		return textView;
	}
	private View.OnClickListener sortListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dismisses first, which also removes the dim overlay, then applies the chosen sort.
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles any result from the filter screen that carries data.
		if (requestCode == REQUEST_TICKET_CODE && data != null) {
			filterBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
			mapCenterPoint = filterBean.getmPoint();
			AdminInfo newAdminInfo = filterBean.getSelectAdmin();
			// For sorts 0 and 5, a changed admin level is flagged on the bean and the title is
			// always refreshed. For other sorts the title is refreshed only when the centre name
			// changed.
			if (preSortPosition == 0 || preSortPosition == 5) {
				if (!Objects.equals(newAdminInfo, selectAdmin)) {
					filterBean.setAdminChange(true);
					selectAdmin = newAdminInfo;
				}
				getMapCenter(false);
			}else {
				if (!TextUtils.equals(centerName, filterBean.getCenterName())) {
					getMapCenter(false);
				}
			}
			
			// The change flags are cleared after the fragment has used them, so the next filter
			// call does not see them again.
			visitFragment.filter(filterBean);
			filterBean.setCenterChange(false);
			filterBean.setAdminChange(false);
		}
    }  
	@Override
	protected void onDestroy() {
		// Releases the theme array and unregisters from EventBus, matching the registration in
		// onCreate.
		super.onDestroy();
		viewPager = null;
		mFragmentList = null;
		sortPopWindow = null;
		typedArray.recycle();
		typedArray = null;
		filterBean = null;
		defautFilterBean = null;
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the popup height for the new orientation. A visible popup is dismissed and
		// reshown so the new size takes effect.
		if(sortPopWindow != null){
			if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
				sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
			}else {
				sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			if (sortPopWindow.isShowing()) {
				sortPopWindow.dismiss();
				sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom );
			}
			// The dismiss above ran the listener that removed the dim overlay, so it is restored
			// while the popup is showing.
			if (sortPopWindow.isShowing()) {
				Tools.setHalfTransparentIsShow(halfTransparentView,true);
			}
			
		}
		
	}
}
