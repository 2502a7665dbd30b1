/*
 * Shows nearby places as swipeable tabs, one NearFragment per POI type (or brand) of a category.
 * The type list either comes from the launching Intent together with brand ids, names and icons,
 * or, when that is absent, is fetched from CTopWnd on CommonApplication.zorroHandler and handed
 * back to the UI thread through mHandler, which then builds the tabs with fillFragment.
 * fillFragment keeps three index-aligned icon arrays that the page listener swaps so only the
 * selected tab shows its highlighted icon, and each selected type is written to POI history. A
 * toggle flips the saved local-name setting, pushes it to CTopWnd in the background, then makes
 * every tab reset.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.CommonApplication;
import com.common.beans.SearchResultClickEvent;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.NearFragment;
import com.synoria.map.logics.PoiHistoryLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewNearbyFragmentActivity extends BaseSlideTabFragmentActivity implements View.OnClickListener {
	
	private List<Fragment> fragmentList;
	/**
	 * Stays null unless the Intent carries usable poitypes and brandIds arrays; initView treats
	 * null as the signal to load the types from CTopWnd instead. Its index order matches the tab
	 * order, which onPageSelected relies on.
	 */
	private List<Integer> poiTypeList = null;
	private int mCategory;
	private int mPoiType;
	private LinearLayout linearlayoutSearch;
	private int subType;
	private int subBrandType = 0;
	/**
	 * imgIds holds each tab's normal icon and lightimgIds its highlighted icon; tempImgIds is what
	 * the tabs actually show, the light icon at lastPos and the normal one elsewhere.
	 */
	private String[] imgIds;
	private String[] tempImgIds;
	/**
	 * Index of the tab currently highlighted; it starts at 0 to match tempImgIds[0] being set to
	 * the light icon in fillFragment.
	 */
	private int lastPos;
	private String[] lightimgIds;
	private final int SET_NEARBY_TITLE=1;
	private final int LOAD_POI_TYPE_DATA=2;
	private final int LOCAL_IMAGE=3;
	private final int LOCAL=4;
	private ImageView localImg;
	private boolean isShowLocalButton;
	/**
	 * Created on the UI thread with no explicit Looper, so runnables posted to zorroHandler report
	 * back here before any view is touched.
	 */
	private Handler mHandler=new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SET_NEARBY_TITLE:
				String title=(String)msg.obj;
				setNearTitleText(title);
				break;
			case LOAD_POI_TYPE_DATA:
				// This path runs only when the Intent had no usable poitypes, so the category
				// title is set here instead of in getIntentData.
				int mTitleId=Tools.getPoiTypeTextId(getResources(), mCategory, getPackageName());
				if(mTitleId!=0)
					setTitleText(mTitleId);
				List<Integer> arrayList=(List<Integer>)msg.obj;
				fillFragment(arrayList, null, null,null);
				break;
			case LOCAL_IMAGE:
				// isShowLocalButton is written by the runnable in onResume just before this
				// message is sent.
				if(isShowLocalButton)
				{
					boolean showLocalNameState=SettingUtil.getInstance().getShowLocalNameState();
					if(showLocalNameState)
	        			localImg.setImageResource(R.drawable.icon_local_switch_on);
					else
						localImg.setImageResource(R.drawable.icon_local_switch_off);
				}else
				{
					localImg.setVisibility(View.GONE);
				}
				break;
			case LOCAL:
				// Sent after the local-name preference has been passed to CTopWnd, so every
				// existing tab reloads with the new value; the cast relies on fillFragment
				// creating only NearFragment tabs.
				if(fragmentList==null||fragmentList.size()==0)
					return;
				for(Fragment fragment:fragmentList)
				{
					if(fragment!=null)
					((NearFragment)fragment).resetDate();
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts until onDestroy, letting a SearchResultClickEvent close this screen.
		EventBus.getDefault().register(this);
		setPagerSlidingPageChangeListener(onPageChangeListener);
		// Must run before initView, which decides from a null poiTypeList whether to query CTopWnd
		// for the types.
		getIntentData();
		initView();
		// Every CTopWnd call in this class runs on zorroHandler; this one centres the search and
		// the current admin area on the current position.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				MPoint point = CTopWnd.GetPosition();
				CTopWnd.SetSearchCenter(point.x, point.y);
				CTopWnd.SetCurAdmin(point.x, point.y);

			}
		});
	}
	private void getIntentData()
	{
		Intent intent =getIntent();
		mCategory = intent.getIntExtra( "category", 0);
		subType = intent.getIntExtra("subType", 0);
		subBrandType = intent.getIntExtra("brandId", 0);
		mPoiType = intent.getIntExtra("poitype", 0);
		int[] poitypes = intent.getIntArrayExtra("poitypes");
		int[] brandIds = intent.getIntArrayExtra("brandIds");
		// All arrays are needed together: a missing or empty poitypes, or brandIds that is missing
		// or of a different length (e.g. 3 types with 2 brand ids), returns with poiTypeList still
		// null, and initView loads the types by category.
		if(poitypes==null||poitypes.length<=0||brandIds==null||brandIds.length!=poitypes.length)
			return;
		poiTypeList = new ArrayList<Integer>();
		List<Integer> brandList = new ArrayList<Integer>();
		for(int type : poitypes) {
			poiTypeList.add(type);
		}
		for(int id : brandIds) {
			brandList.add(id);
		}
		int mTitleId=Tools.getPoiTypeTextId(getResources(), mCategory, getPackageName());
		if(mTitleId!=0)
			setTitleText(mTitleId);
		// brandNames and brandPics may be null; fillFragment handles both cases.
		String[] brandNames = intent.getStringArrayExtra("brandNames");
		int[] brandsImaes = intent.getIntArrayExtra("brandPics");
		fillFragment(poiTypeList, brandList, brandNames,brandsImaes);
	}
	@Override
	protected void onResume() {
		super.onResume();
        CommonApplication.zorroHandler.post(new Runnable() {
        	public void run() {
        		// Read again on each resume on zorroHandler; LOCAL_IMAGE then applies the flag on
        		// the UI thread.
        		isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
        		mHandler.sendEmptyMessage(LOCAL_IMAGE);
        	}
		});
	}
	@Subscribe
	public void onEventMainThread(SearchResultClickEvent searchResultClickEvent) {
		if (null != searchResultClickEvent && searchResultClickEvent.isFinish()) {
			finish();
		}
	}
	private void initView() {
		localImg=(ImageView)findViewById(R.id.local_img);
		localImg.setOnClickListener(this);
		if(poiTypeList==null)
		{
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					
					// An empty array yields an empty list and no tabs; the list is handed over in
					// the message so fillFragment runs on the UI thread.
					int[] pois=CTopWnd.GetPoiTypesByCategory(mCategory);
					poiTypeList=new ArrayList<Integer>();
					for(int poi:pois)
					{
						poiTypeList.add(poi);
					}
					mHandler.sendMessage(mHandler.obtainMessage(LOAD_POI_TYPE_DATA, poiTypeList));
				}
			});
		}
		linearlayoutSearch =(LinearLayout) findViewById(R.id.linearlayout_search);
		TypedArray typedArray = ThemeChangeLogic.getViewTyped(this);
		// index of the search bar background in the theme's typed array
		Drawable drawable = typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_search_bar_bg);
		linearlayoutSearch.setBackground(drawable);
		// The drawable is read before recycling; the typed array must not be used afterwards.
		typedArray.recycle();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else if (id == R.id.map_btn) {
			// Nothing happens when no tabs exist or the current tab has no results.
			if(fragmentList==null||fragmentList.size()==0)
				return;
			NearFragment nearFragment = (NearFragment)fragmentList.get(getCurrItem());
			List<SearchResultItem> searchList = nearFragment.getNearbyList();
			if(searchList.size()>0)
			{
				Intent intent = new Intent(this, MapActivity.class);
				intent.setAction("search_result");

				// InfoBarList is built from the list returned by getTrimList, while InfoBarItem
				// uses the first item of the untrimmed list.
				List<SearchResultItem> searchResultList = SearchLogic.getInstance().getTrimList(searchList);
				SearchResultItem searchItem = searchList.get(0);
				intent.putExtra("InfoBarItem", PoiLogic.getInstance().searchResult2Inforbar(searchItem,0L,""));

				intent.putExtra("InfoBarList", (Serializable)PoiLogic.getInstance().searchResult2InforbarList(searchResultList, 0L, ""));
				intent.putExtra("mode", MapActivity.SEARCH_MODE_VALUE);
				intent.putExtra("poiHighLight", 2);
				intent.putExtra("clickMapBtn", true);
				startActivity(intent);
			}
		} else if (id == R.id.local_img) {
			// Inverts the saved state and updates the icon at once, then sends the new value to
			// CTopWnd off the UI thread; LOCAL refreshes the tabs only after CTopWnd has received
			// it.
			boolean showLocalNameState=SettingUtil.getInstance().getShowLocalNameState();
				if(showLocalNameState)
				{
					SettingUtil.getInstance().saveShowLocalNameState(false);
					localImg.setImageResource(R.drawable.icon_local_switch_off);
					CommonApplication.zorroHandler.post(new Runnable() {
						
						@Override
						public void run() {
							CTopWnd.setPrefValue(4, 0, false);
							mHandler.sendEmptyMessage(LOCAL);
						}
					});
				}else
				{
					SettingUtil.getInstance().saveShowLocalNameState(true);
    				localImg.setImageResource(R.drawable.icon_local_switch_on);
    				CommonApplication.zorroHandler.post(new Runnable() {
						
						@Override
						public void run() {
							CTopWnd.setPrefValue(4, 1, false);
							mHandler.sendEmptyMessage(LOCAL);
						}
					});
				}
		}
	}
	
	/**
	 * nearList must be non-null; brandList, brandNames and brandsImaes may be null. One
	 * NearFragment is built per type in list order, with every icon array and title aligned to the
	 * same index.
	 */
	private void fillFragment(List<Integer> nearList,List<Integer> brandList,String[] brandNames,int[] brandsImaes)
	{
		fragmentList=new ArrayList<Fragment>();
		int length = nearList.size();
		lightimgIds=new String[length];
		imgIds=new String[length];
		tempImgIds=new String[length];
		int[] titles = new int[length];
		int index = 0;
		for (Integer poiType : nearList) {
			int titleId = 0;
            // Titles are resolved only without brand names; with brand names, titles stays all
            // zeros and the names label the tabs instead.
            if (brandNames == null) {
                titleId = Tools.getPoiTypeTextId(getResources(), poiType, getPackageName());
                if (titleId != 0) {
                    titles[index] = titleId;
                }
            }
			

			String imgId = null;
			String lightImgId = null;
			// Sponsor types use the same unsuffixed icon for both normal and highlighted states
			// and ignore brandPics.
			if(Constant.isSponsorType(poiType)) {
				imgId = Tools.getPoiTypeImgId2(poiType, "");
				lightImgId = Tools.getPoiTypeImgId2(poiType, "");
			}else {
                int poiImagePoiType = poiType;
                // A brand picture id at the same index replaces the type when choosing the icon.
                if (brandsImaes != null && index < brandsImaes.length) {
                    poiImagePoiType = brandsImaes[index];
                }
				// When isDayNight is true the normal icon has no suffix and the highlighted one
				// "_b"; otherwise they are "_w" and "_lb".
				if(DateUtils.isDayNight()) {
					imgId = Tools.getPoiTypeImgId2(poiImagePoiType, "");
					lightImgId = Tools.getPoiTypeImgId2(poiImagePoiType, "_b");
				}else{
					imgId = Tools.getPoiTypeImgId2(poiImagePoiType, "_w");
					lightImgId = Tools.getPoiTypeImgId2(poiImagePoiType, "_lb");
				}
			}
			
			imgIds[index]=imgId;
			// Tab 0 starts highlighted, matching lastPos 0.
			if(index==0)
				tempImgIds[index]=lightImgId;
			else{
				tempImgIds[index]=imgId;
			}
			lightimgIds[index]=lightImgId;
			
			NearFragment nearActivity=new NearFragment();
			nearActivity.setPoiType(poiType);
			if(brandList != null && index<brandList.size()) {
				nearActivity.setBrandId(brandList.get(index));
			}
			if (0 != titleId && brandNames == null) {
				nearActivity.setCategoryName(getString(titleId));
			}else if (brandNames != null){
				nearActivity.setCategoryName(brandNames[index]);
			}
			fragmentList.add(nearActivity);
			index++;
		}
		
		setFragmentTabs2(fragmentList, tempImgIds, titles,brandNames,0);

        // Only the first tab's type is recorded on opening; later selections are recorded in
        // onPageSelected. poiTypeList is the same list as nearList on both call paths.
        if (poiTypeList != null && poiTypeList.size() > 0) {
            PoiHistoryLogic.insertPoiHistory(poiTypeList.get(0));
        }
		
		// Position 0 is already the default, so setCurrItem is needed only for a later match.
		int pos = getPoiPos(subType, subBrandType, nearList, brandList);
		if(pos>0){
			setCurrItem(pos);
		}
	}
	
	/**
	 * Returns the index of the last match, or 0 when nothing matches. A positive brandId searches
	 * brandList, which must then be non-null; e.g. brandList [7, 9, 7] with brandId 7 gives 2.
	 * Otherwise type is matched against list.
	 */
	private int getPoiPos(int type, int brandId, List<Integer> list, List<Integer> brandList) {
		int i=0;
		int pos=0;
		if(brandId>0)
		{
			for(int brand : brandList) {
				if(brandId == brand) {
					pos = i;
				}
				i++;
			}
		}
		else
		{
			for(int poi : list) {
				if(type==poi) {
					pos = i;
				}
				i++;
			}
		}
		
		return pos;
	}

	private ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int pos) {
              // Moving from tab 0 to tab 2 sets tempImgIds[0] to imgIds[0] and tempImgIds[2] to
              // lightimgIds[2], so only one icon is lit.
              tempImgIds[lastPos]=imgIds[lastPos];
              tempImgIds[pos]=lightimgIds[pos];
              changeTabIcon2(tempImgIds, lastPos, pos);
		    lastPos=pos;
            // Tab position and poiTypeList index are the same, since tabs are built in list order.
            PoiHistoryLogic.insertPoiHistory(poiTypeList.get(pos));
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly, and the event is still passed to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	
}
