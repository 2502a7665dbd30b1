/*
 * Shows four shopping lists as swipeable tabs that all share one FilterConditionBean. onCreate
 * registers with EventBus, reads the intent extras and wires the views. initData then posts native
 * CTopWnd queries to CommonApplication.zorroHandler, and mHandler receives the INIT_FILTER reply.
 * The reply makes initFragmentList build the filter and the tabs. Sorting, filter results, the
 * local-name switch and search-result events each forward the same call to all four fragments.
 * isClickMap records a trip to the map, so the next onResume re-reads the map centre and updates
 * the existing filter instead of rebuilding the tabs.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.EventViewController;
import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.CouponFragment;
import com.synoria.map.fragments.DutyfreeFragment;
import com.synoria.map.fragments.FamousFragment;
import com.synoria.map.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.fragments.TraditionFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Fields such as sortBtn, filterBtn, viewPager, mPoint, centerName, mapCenterPoint and
 * halfTransparentView are not declared here and come from SearchBaseSlideFragmentActivity.
 */
public class CouponFragmentActivity extends SearchBaseSlideFragmentActivity{
	/**
	 * The four fragments are created together in fillTab and stay null until the first INIT_FILTER
	 * message; the event and resume paths check them for null.
	 */
	private TraditionFragment traditionFragment;
	private FamousFragment famousFragment;
	private DutyfreeFragment dutyfreeFragment;
	private CouponFragment couponFragment;
	private Context mContext;

	/**
	 * Rows of the sort popup, assigned in sortPopWindow; getTextViewByPosition maps sort codes 0
	 * to 7 onto them.
	 */
	private TextView popTv,discountTv,priceHighTv,priceLowTv,starTv,rankTv,nameTv, nearbyTv;
	private TypedArray  typedArray;
	/**
	 * Request code for CouponFilterActivity, matched again in onActivityResult.
	 */
	private final int REQUEST_COUPON_CODE = 1006;
	private LinearLayout topLayout;
	/**
	 * Current sort code as passed to each fragment's sort; it starts at 0, so popTv is highlighted
	 * the first time the popup is built.
	 */
	private int preSortPosition = 0;
	/**
	 * Set when the map layout is tapped; the next onResume re-queries the centre and
	 * initFragmentList updates the filter in place, then clears this flag.
	 */
	private boolean isClickMap = false;
	/**
	 * Vertical offset of the sort popup in pixels (50dp), computed in sortPopWindow and reused
	 * each time the popup is shown.
	 */
	private int bottom;
	private PopupWindow sortPopWindow;
	/**
	 * Tab index selected first, from the "showPos" extra, default 0.
	 */
	private int showPos;
	private FilterConditionBean filterBean,defautFilterBean;
	/**
	 * Admin id to preselect, from the "packageId" extra; -1 means take the first admin level.
	 */
	private int packageId;
	private List<Fragment> mFragmentList;
	private boolean isShowLocalButton;//是否显示本地名称切换键
	private boolean isShowLocalName;//是否显示本地名称
	/**
	 * Message codes for mHandler: INIT_FILTER carries a city id in arg1, LOCAL resets the lists,
	 * LOCAL_IMG refreshes the local-name switch icon.
	 */
	private final int INIT_FILTER = 2001;
	private final int LOCAL = 202;
	private final int LOCAL_IMG = 203;
	private ImageView localImg;
	private AdminInfo[] adminInfos;
	/**
	 * Admin chosen in initFragmentList; onActivityResult compares it with the admin returned by
	 * the filter screen.
	 */
	private AdminInfo selectAdmin;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before anything else so finish and search events are received; it is
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);
		mContext=this;
		getIntentData();
		initView();
		// initData is asynchronous, so the tabs exist only after its INIT_FILTER message is
		// handled, not when onCreate returns.
		initData();
		showSearchTitle(getString(R.string.sShopSearchTip));
	}

	@Subscribe
	public void onEventMainThread(EventViewController bean){
		// Closes this list page when another screen posts an event asking list pages to finish.
		if (null != bean && bean.isFinishListPage()) {
			finish();
		}
	}

	@Subscribe
	public void onEventMainThread(SearchResultClickEvent bean){
		if (null != bean) {
			// Moves the current package to the one under the map centre, recentres, then asks
			// every fragment that already exists to reload.
			int mapPackgeId = CTopWnd.GetMapCenterPackageId();
			Tools.SetCurrentPackageId(mapPackgeId);
			setMapCenter();

			if(null != famousFragment){
				famousFragment.flushData();
			}

			if(null != traditionFragment){
				traditionFragment.flushData();
			}

			if(null != dutyfreeFragment){
				dutyfreeFragment.flushData();
			}

			if(null != couponFragment){
				couponFragment.flushData();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key still reaches the superclass afterwards, so the default back handling
			// follows dealBackLogic.
			JumpUtils.dealBackLogic(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}

	
private void initFragmentList(int cityId){
	// After a map click only the search center is refreshed; otherwise the tabs are built
	if (!isClickMap) {
		defautFilterBean = new FilterConditionBean();
		defautFilterBean.setCityId(cityId);
		defautFilterBean.setAdminInfos(adminInfos);
		defautFilterBean.setmPoint(mPoint);
		defautFilterBean.setCenterName(centerName);
		// filterBean and defautFilterBean are the same object until onActivityResult replaces
		// filterBean with the filter screen's result.
		filterBean = defautFilterBean;
		mFragmentList = new ArrayList<Fragment>();
		if(adminInfos!=null&&adminInfos.length>0){
			if (packageId != -1) {
				//接收的参数should be equal
				for(int i=0;i< adminInfos.length;i++){
					if (adminInfos[i].m_nAdminId == packageId) {
						selectAdmin=adminInfos[i];
						break;
					}
				}
			}else{
				selectAdmin=adminInfos[0];
			}
		}
		defautFilterBean.setSelectAdmin(selectAdmin);
		// fillTab puts filterBean into the fragment arguments, so filterBean must be assigned
		// before this call.
		fillTab();
	}else{
		filterBean.setmPoint(mPoint);
		filterBean.setCenterName(centerName);
	}
	
	
	// Runs on both paths, so after a map trip the admin is picked again from the newly read
	// levels. With packageId 5 and admin ids [3, 5], the second entry is chosen; with no match,
	// selectAdmin keeps its previous value.
	if(adminInfos!=null&&adminInfos.length>0){
		if (packageId != -1) {
			//接收的参数should be equal
			for(int i=0;i< adminInfos.length;i++){
				if (adminInfos[i].m_nAdminId == packageId) {
					selectAdmin=adminInfos[i];
					break;
				}
			}
		}else{
			selectAdmin=adminInfos[0];
		}
	}
	filterBean.setSelectAdmin(selectAdmin);
	// Only reached after the first pass has run fillTab, so the fragments exist here.
	if (isClickMap) {
		famousFragment.setNearBy(filterBean);
		traditionFragment.setNearBy(filterBean);
		dutyfreeFragment.setNearBy(filterBean);
		couponFragment.setNearBy(filterBean);
	} 

	// Cleared so that a later onResume without a map trip does not query the centre again.
	isClickMap = false;
}

/**
 * Receives the results of the zorroHandler tasks on the thread that created the activity, where
 * the fragments and views can be touched.
 */
Handler mHandler = new Handler() {

	@Override
	public void handleMessage(android.os.Message msg) {
		if (msg.what == INIT_FILTER) {
			initFragmentList(msg.arg1);
		}else if(msg.what==LOCAL){
			// Sent after the local-name preference is written through CTopWnd, so the lists reload
			// with the new name setting.
			famousFragment.resetData();
			traditionFragment.resetData();
			dutyfreeFragment.resetData();
			couponFragment.resetData();
		}else if(msg.what==LOCAL_IMG){
			// localImg is assigned in fillTab, so this branch needs the INIT_FILTER message to
			// have been handled first.
			if (isShowLocalButton) {
				localImg.setVisibility(View.VISIBLE);
				if (SettingUtil.getInstance().getShowLocalNameState()) {
					localImg.setImageResource(R.drawable.icon_local_switch_on);
				}else{
					localImg.setImageResource(R.drawable.icon_local_switch_off);
				}
			}else{
				localImg.setVisibility(View.GONE);
			}
		}
	};
};

	/**
	 * Queries the position, centre name, city of that position and admin levels, then passes the
	 * city id to initFragmentList through INIT_FILTER.
	 */
	private void initData(){
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				mPoint = CTopWnd.GetPosition();
				centerName = CTopWnd.GetSearchCenterName();
				int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
				adminInfos = CTopWnd.GetAdminLevels();
				Message message = mHandler.obtainMessage();
				message.what = INIT_FILTER;
				message.arg1 = cityId;
				mHandler.sendMessage(message);
			}
		});
	}


@Override
protected void onResume() {
	super.onResume();
	
	SynoriaApplication.currState = 0;
	// After a map trip, the map centre becomes the search centre before the same queries that
	// initData runs are repeated.
	if (isClickMap) {
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				mPoint = CTopWnd.GetPosition();
				// 以地图的中心坐标作为搜索的中心点
				CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
				centerName = CTopWnd.GetSearchCenterName();
				int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
				adminInfos = CTopWnd.GetAdminLevels();

				Message message = mHandler.obtainMessage();
				message.what = INIT_FILTER;
				message.arg1 = cityId;
				mHandler.sendMessage(message);
			}
		});
		
	}
	//判断地图有无显示按钮与名称类型
	CommonApplication.zorroHandler.post(new Runnable() {
		
		@Override
		public void run() {
			// The button's visibility comes from CTopWnd on the posted task; the icon itself is
			// updated in the LOCAL_IMG branch of mHandler.
			isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
			mHandler.sendEmptyMessage(LOCAL_IMG);
		}
	});
	// The cached flag is compared with the stored setting, so a change made while this page was
	// hidden reloads the lists. On the first resume the fragments are still null, so only the flag
	// is synced.
	if (isShowLocalName!=SettingUtil.getInstance().getShowLocalNameState()) {
		isShowLocalName = !isShowLocalName;
		if(famousFragment!=null){
			famousFragment.resetData();
		}
		if(traditionFragment!=null){
			traditionFragment.resetData();
		}
        if(dutyfreeFragment!=null){
			dutyfreeFragment.resetData();
		}
        if(couponFragment!=null){
			couponFragment.resetData();
		}
	}
}

	private void initView() {
		View btnback = findViewById(R.id.btn_back);
		// This activity is the click listener for every control; onClick dispatches on the view
		// id.
		btnback.setOnClickListener(this);
		setOffscreenPageLimit(4);

		sortBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		searchTitle.setOnClickListener(this);
		filterLayout.setVisibility(View.VISIBLE);
		searchIcon.setVisibility(View.VISIBLE);
		// Theme colours used for the sort highlight; recycled in onDestroy.
		typedArray = ThemeChangeLogic.getViewTyped(this);
		searchIcon.setOnClickListener(this);
		findViewById(R.id.layout_map).setOnClickListener(this);
		topLayout = (LinearLayout) findViewById(R.id.common_top_title_layout);
	}


	private void getIntentData() {
		Intent intent = getIntent();
		// Defaults: first tab, and packageId -1 for "use the first admin level".
		showPos = intent.getIntExtra("showPos", 0);
		packageId = intent.getIntExtra("packageId", -1);
	}

	/**
	 * fill tab data
	 */
	private void fillTab() {
		// All four fragments receive the same Bundle holding filterBean. The order in which they
		// are added sets the tab order, which must match the icon and title arrays below.
		mFragmentList = new ArrayList<Fragment>();
		Bundle bundle = new Bundle();
		bundle.putSerializable("filterBean", filterBean);
		famousFragment = new FamousFragment();
		famousFragment.setArguments(bundle);
		mFragmentList.add(famousFragment);
		
		traditionFragment = new TraditionFragment();
		traditionFragment.setArguments(bundle);
		mFragmentList.add(traditionFragment);
		
		dutyfreeFragment = new DutyfreeFragment();
		dutyfreeFragment.setArguments(bundle);
		mFragmentList.add(dutyfreeFragment);
		
		couponFragment = new CouponFragment();
		couponFragment.setArguments(bundle);
		mFragmentList.add(couponFragment);
		// The two branches differ only in the icon set, with the night variants in the else
		// branch; titles and showPos are the same.
		if (DateUtils.isDayNight()) {
			setFragmentTabs(mFragmentList, new int[]{
					com.synoria.worldlist.R.drawable.selector_shopping_mall,
					com.synoria.worldlist.R.drawable.selector_shopping_cosmetics,
					com.synoria.worldlist.R.drawable.selector_shopping_clotheswear,
					com.synoria.worldlist.R.drawable.selector_shopping_outlet, 
					}, new int[]{ R.string.sShoppingMall,R.string.sCosmetics,R.string.sClothesAndWear,
					R.string.sOutletStores}, null,showPos);
		}else{
			setFragmentTabs(mFragmentList, new int[]{
					com.synoria.worldlist.R.drawable.selector_shopping_mall_night,
					com.synoria.worldlist.R.drawable.selector_shopping_cosmetics_night,
					com.synoria.worldlist.R.drawable.selector_shopping_clotheswear_night,
					com.synoria.worldlist.R.drawable.selector_shopping_outlet_night, 
					}, new int[]{ R.string.sShoppingMall,R.string.sCosmetics,R.string.sClothesAndWear,
					R.string.sOutletStores}, null,showPos);
		}
		// The local-name switch is wired here, after the tabs exist, rather than in initView.
		localImg = (ImageView) findViewById(R.id.local_img);
		localImg.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.backBtn) {
			finish();
		}else if (id == R.id.layout_filter) {
			// Opens the filter screen with the current filter; the edited filter comes back in
			// onActivityResult.
			Intent intent = new Intent();
			intent.setClass(this, CouponFilterActivity.class);
			intent.putExtra("filterBean",filterBean);
			startActivityForResult(intent,REQUEST_COUPON_CODE);
		} else if (id == R.id.map_btn) {
			// the map button needs no handling here
		}else if (id == R.id.layout_sort) {
			// The popup is built and shown on first use and only shown again afterwards, keeping
			// its row views and highlight.
			if (sortPopWindow == null) {
				sortPopWindow();
			}else{
				Tools.setHalfTransparentIsShow(halfTransparentView,true);
				sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT|Gravity.BOTTOM, 0,bottom);
			}
		}else if (id == R.id.search_textview || id == R.id.search_icon) {			
			// Passes the current filter and its point to the search screen.
			Intent mIntent = new Intent(mContext,RecomendSearchActivity.class);
			mIntent.putExtra("searchMode", 2);
			List<Integer>	categoryList = new LinkedList<Integer>();
			categoryList.add(6);
			mIntent.putExtra("categoryList", (java.io.Serializable)categoryList);
			mIntent.putExtra("category",6);
			mIntent.putExtra("point", filterBean.getmPoint());
			mIntent.putExtra("filter", filterBean);
			startActivity(mIntent);
		}else if (id == R.id.local_img) {
			// Flips the cached flag and the stored setting together and swaps the icon. The
			// preference write to CTopWnd runs on zorroHandler, and LOCAL is sent only after it,
			// so the reset sees the new value.
			isShowLocalName = !isShowLocalName;
			if (SettingUtil.getInstance().getShowLocalNameState()) {
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.icon_local_switch_off);
				CommonApplication.zorroHandler.post(new Runnable() {
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}else{
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setImageResource(R.drawable.icon_local_switch_on);
				CommonApplication.zorroHandler.post(new Runnable() {
					public void run() {
						CTopWnd.setPrefValue(4, 1, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}
		}else if (id == R.id.layout_map) {
			// Flagged before leaving so that onResume refreshes the centre; the current page's
			// fragment opens the map.
			isClickMap = true;
			Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
			if (fragment instanceof FamousFragment) {
				famousFragment.jumpToMap();
			}else if (fragment instanceof TraditionFragment) {
				traditionFragment.jumpToMap();
			}else if (fragment instanceof DutyfreeFragment) {
				dutyfreeFragment.jumpToMap();
			}else if (fragment instanceof CouponFragment) {
				couponFragment.jumpToMap();
			}
		}
	}

	public void sortPopWindow(){
		sortPopWindow = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate
				(com.synoria.worldlist.R.layout.sort_dialog_layout, null);
		// Offset above the bottom edge, also subtracted from the landscape height. For example,
		// with bottom at 150 px and a 168 px title on a 1080 px high screen, the popup is 762 px
		// high.
		bottom =Tools.dip2px(CouponFragmentActivity.this, 50);
		sortPopWindow.setWidth(Tools.dip2px(CouponFragmentActivity.this, 160));
		if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
			sortPopWindow.setHeight(Tools.getScreenHeight(CouponFragmentActivity.this)-bottom-getTitleHeight());
		}else{
			sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT|Gravity.BOTTOM, 0,bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView,true);
		// Dismissing the popup, by a row tap or an outside touch, hides the half-transparent
		// overlay shown with it.
		sortPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView,false);
			}
		});
		
		// Only the popular, nearby and rank rows get sortListener; the star, coupon, price and
		// name rows are hidden.
		View starViwe = view.findViewById(com.synoria.worldlist.R.id.ll_star);
		starViwe.setOnClickListener(sortListener);
		starViwe.setVisibility(View.GONE);
		view.findViewById(com.synoria.worldlist.R.id.ll_popular).setOnClickListener(sortListener);
		view.findViewById(com.synoria.worldlist.R.id.ll_coupon).setVisibility(View.GONE);
		view.findViewById(com.synoria.worldlist.R.id.ll_price_high).setVisibility(View.GONE);
		view.findViewById(com.synoria.worldlist.R.id.ll_price_low).setVisibility(View.GONE);
		view.findViewById(com.synoria.worldlist.R.id.ll_nearby).setOnClickListener(sortListener);
		view.findViewById(com.synoria.worldlist.R.id.ll_rank).setOnClickListener(sortListener);
		view.findViewById(com.synoria.worldlist.R.id.ll_name).setVisibility(View.GONE);
		popTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.popTv);
		discountTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.discountTv);
		priceHighTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.priceHighTv);
		priceLowTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.priceLowTv);
		starTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.starTv);
		rankTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.rankTv);
		nearbyTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.nearbyTv);
		
		// Colour selected_text_color marks the chosen sort and sort_text_color the normal one; see setSort.
		if (preSortPosition == 0) {
			popTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color, Color.BLACK));
		}else if (preSortPosition==6) {
			nearbyTv.setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color, Color.BLACK));
		}
		nameTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.nameTv);
	}

	private OnClickListener sortListener = new OnClickListener() {
		public void onClick(View v) {
			// The popup is dismissed before sorting, which also clears the overlay through the
			// dismiss listener.
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};
	
	private void setSort(int id){
		// The row views exist only once the popup has been built, so the highlight is skipped
		// before then.
		if (sortPopWindow != null) {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_sort_text_color, Color.BLACK));
		}
		
		// Each branch returns early when its code is already active; otherwise it stores the code
		// and sends it to all four fragments. For example, tapping nearby while popular is active
		// resets popTv, calls sort(6) and highlights nearbyTv.
		if (id == com.synoria.worldlist.R.id.ll_popular) {
			if(preSortPosition == 0){
				return;
			}
			preSortPosition = 0;
			famousFragment.sort(0);
			traditionFragment.sort(0);
			dutyfreeFragment.sort(0);
			couponFragment.sort(0);
		}else if(id == com.synoria.worldlist.R.id.ll_coupon) {
			if(preSortPosition == 1){
				return;
			}
			preSortPosition = 1;
			famousFragment.sort(1);
			traditionFragment.sort(1);
			dutyfreeFragment.sort(1);
			couponFragment.sort(1);
		}else if(id == com.synoria.worldlist.R.id.ll_price_high){
			if(preSortPosition == 2){
				return;
			}
			preSortPosition = 2;
			famousFragment.sort(2);
			traditionFragment.sort(2);
			dutyfreeFragment.sort(2);
			couponFragment.sort(2);
		}else if(id == com.synoria.worldlist.R.id.ll_price_low){
			if(preSortPosition == 3){
				return;
			}
			preSortPosition = 3;
			famousFragment.sort(3);
			traditionFragment.sort(3);
			dutyfreeFragment.sort(3);
			couponFragment.sort(3);
		}else if(id == com.synoria.worldlist.R.id.ll_star){
			if(preSortPosition == 4){
				return;
			}
			preSortPosition = 4;
			famousFragment.sort(4);
			traditionFragment.sort(4);
			dutyfreeFragment.sort(4);
			couponFragment.sort(4);
		}else if(id == com.synoria.worldlist.R.id.ll_rank){
			if(preSortPosition == 5){
				return;
			}
			preSortPosition = 5;
			famousFragment.sort(5);
			traditionFragment.sort(5);
			dutyfreeFragment.sort(5);
			couponFragment.sort(5);
		} else if(id == com.synoria.worldlist.R.id.ll_nearby){
			if(preSortPosition == 6){ 
				return;
			}
			preSortPosition = 6;
			famousFragment.sort(6);
			traditionFragment.sort(6);
			dutyfreeFragment.sort(6);
			couponFragment.sort(6);
		}else if(id == com.synoria.worldlist.R.id.ll_name) {
			if(preSortPosition == 7){ 
				return;
			}
			preSortPosition = 7;
			famousFragment.sort(7);
			traditionFragment.sort(7);
			dutyfreeFragment.sort(7);
			couponFragment.sort(7);
		}
		if (sortPopWindow != null) {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(com.synoria.worldlist.R.styleable.myView_selected_text_color, Color.BLACK));
		}
	}
	
	/**
	 * Same path as a popup row tap; id must be one of the sort row ids for anything to change.
	 */
	public void setCurrSortType(int id){
		setSort(id);
	}
	
	/**
	 * Returns null for a position outside 0 to 7.
	 */
	private TextView getTextViewByPosition(int position){
		TextView tv = null;
		switch (position) {
		case 0:
			tv = popTv;
			break;
		case 1:
			tv = discountTv;
			break;
		case 2:
			tv = priceHighTv;
			break;
		case 3:
			tv = priceLowTv;
			break;
		case 4:
			tv = starTv;
			break;
		case 5:
			tv = rankTv;
			break;
		case 6:
			tv = nearbyTv;
			break;
		case 7:
			tv = nameTv;
			break;
		default:
			break;
		}
		return tv;
	}
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is ignored. Otherwise the returned filter replaces filterBean and
		// its point becomes the map centre point.
		if (requestCode == REQUEST_COUPON_CODE && data!=null) {
			filterBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
			mapCenterPoint = filterBean.getmPoint();
			// admin change is only flagged for the popularity and rank sorts
			AdminInfo newAdminInfo = filterBean.getSelectAdmin();
			// An admin change is flagged only under sort codes 0 and 5; Objects.equals lets either
			// admin be null.
			if (preSortPosition ==0 || preSortPosition == 5) {
				if (!Objects.equals(newAdminInfo, selectAdmin)) {
					filterBean.setAdminChange(true);
					selectAdmin = newAdminInfo;
				}
			}
			famousFragment.filter(filterBean);
			traditionFragment.filter(filterBean);
			dutyfreeFragment.filter(filterBean);
			couponFragment.filter(filterBean);
			
			// Both change flags are cleared after the four filter calls, so they affect only this
			// pass.
			filterBean.setCenterChange(false);
			filterBean.setAdminChange(false);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered to match the register call in onCreate; typedArray is recycled once here.
		EventBus.getDefault().unregister(this);
		viewPager = null;
		mFragmentList = null;
		sortPopWindow = null;
		typedArray.recycle();
		typedArray = null;
		filterBean = null;
		defautFilterBean = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (sortPopWindow != null) {
			if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
				// Recomputes the popup height for the new orientation, as sortPopWindow does.
				sortPopWindow.setHeight(Tools.getScreenHeight(CouponFragmentActivity.this)-bottom-getTitleHeight());
			}else{
				sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
			}
			// A visible popup is dismissed and shown again so the new height takes effect. The
			// dismiss hides the overlay through the dismiss listener, so the next check shows it
			// again.
			if (sortPopWindow.isShowing()) {
				sortPopWindow.dismiss();
				sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT|Gravity.BOTTOM, 0,bottom);
			}
			if (sortPopWindow.isShowing()) {
				Tools.setHalfTransparentIsShow(halfTransparentView,true);
			}
		}
	}
	
}
