/*
 * Shows brand POI categories near the user, hosted by either SearchActivity or
 * PlaceBrandNearbyActivity. onCreateView inflates one shared layout and posts a country lookup to
 * zorroHandler. The lookup reports COUNTRY_ID to mHandler, which calls initData while the fragment
 * is still added. initData gets brand types from local brand data through CTopWnd or from an
 * online search grouped by parent type, builds a BrandAdapter, and sends INIT_DATA to attach it or
 * NO_DATA to show the empty view. switchScreen later flips the adapter between portrait and
 * landscape.
 */
package com.synoria.map.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.jnibean.BrandPoiTypes;
import com.synoria.map.PlaceBrandNearbyActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.BrandAdapter;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.PoiTypeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NearbyBrandFragment extends Fragment {
	private View noResultView;
	private TextView firstToolTipTv;
	private TextView secondToolTipTv;

	/**
	 * Message codes handled by mHandler; all of them are sent from worker callbacks.
	 */
	private final int NO_DATA = 1;
	private final int INIT_DATA = 2;	
	private final int COUNTRY_ID = 3;
	private BrandPoiTypes[] brandPoiTypes;
	private List<BrandPoiTypes> onlineBrandPoiTypes;	
	private BrandAdapter mAdapter;
	private Context mContext;
	private LinearLayout mapContainer;
	private boolean isShowLocalButton;
	private boolean bPortrait;	
	private ListView mListView;	
	private SearchActivity mSearchActivity ;
	private PlaceBrandNearbyActivity mActivity ;	
	//国家ID
	private int countryId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The position is read before posting and captured for the online lookup.
		final MPoint point = CTopWnd.GetPosition();
		// countryId keeps its earlier value (0 at first) until this resolves it. With a PAN file
		// it is read from the map center offline; otherwise it comes from an online lookup at the
		// current position. The brands are loaded (initData) once it is resolved.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
				if (Tools.isPANfileExist()) {
					countryId = JniMethods.GetCountryIdByMapCenter();
					mHandler.sendEmptyMessage(COUNTRY_ID);
				} else {
					Tools.getAdminId(point.x,point.y,new OnlineMapLogic.OnlineMapCallback() {
						@Override
						public void onSuccess(Object object, boolean isForeignIp) {
							Map map = (Map)object;
							// Only a response whose "isSucess" value is the string "true" sets
							// countryId and continues; any other response or a failure sends
							// nothing, so initData never runs.
							if (map != null && map.get("isSucess")!=null){
								if (((String)map.get("isSucess")).equals("true")){
									// parseInt throws NumberFormatException if "countryId" is not
									// a decimal integer.
									countryId = Integer.parseInt(((String)map.get("countryId")));
									mHandler.sendEmptyMessage(COUNTRY_ID);
								}
							}
						}

						@Override
						public void onFailure(Exception exception, String strErrorCode) {

						}
					});
				}
			}
		});
		
		// Both branches inflate the same layout and bind the same views; only a SearchActivity
		// host also gets its touch listener. Any other host is cast to PlaceBrandNearbyActivity,
		// and the cast throws ClassCastException for a different type.
		if (getActivity() instanceof SearchActivity) {			
			mSearchActivity = (SearchActivity)getActivity();
			mContext = mSearchActivity;		
			View nearByView = inflater.inflate(R.layout.fragment_search_brandnearby, container, false);
			mListView = (ListView) nearByView.findViewById(R.id.listView);		
			mListView.setOnTouchListener(mSearchActivity.getTounchListener());			
			noResultView = nearByView.findViewById(com.login.R.id.no_result_view);
			firstToolTipTv = (TextView) nearByView.findViewById(com.login.R.id.first_tooltip_tv);
			secondToolTipTv = (TextView) nearByView.findViewById(com.login.R.id.second_tooltip_tv);
			mapContainer = (LinearLayout) nearByView.findViewById(R.id.map_download_container);
			return nearByView;
		} else {			
			mActivity = (PlaceBrandNearbyActivity)getActivity();
			mContext = mActivity;			
			View nearByView = inflater.inflate(R.layout.fragment_search_brandnearby, container, false);
			mListView = (ListView) nearByView.findViewById(R.id.listView);				
			noResultView = nearByView.findViewById(com.login.R.id.no_result_view);
			firstToolTipTv = (TextView) nearByView.findViewById(com.login.R.id.first_tooltip_tv);
			secondToolTipTv = (TextView) nearByView.findViewById(com.login.R.id.second_tooltip_tv);
			mapContainer = (LinearLayout) nearByView.findViewById(R.id.map_download_container);
			return nearByView;
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initData() {
		// Needs getActivity() to be non-null, which the isAdded check before the call provides.
		bPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (Tools.isBrandDataExist()) {
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					brandPoiTypes = CTopWnd.GetBrandPoiTypes();
					// A null or zero-length result from native data shows the empty view instead
					// of a list.
					if((null == brandPoiTypes) || (0 == brandPoiTypes.length)){
						mHandler.sendEmptyMessage(NO_DATA);
					} else {
						// Built on the zorroHandler thread but attached to the ListView only when
						// mHandler handles INIT_DATA.
						mAdapter = new BrandAdapter(mContext, brandPoiTypes,countryId);
						mAdapter.setBPortit(bPortrait);
						mHandler.sendEmptyMessage(INIT_DATA);
					}
				}
			});
		} else {
			OnlineMapLogic.getInstance().asyncSearchByCountryID(countryId, new OnlineMapLogic.OnlineMapCallback() {
				@Override
				public void onSuccess(Object object, boolean isForeignIp) {
					// Six slots, one per distinct parent ID in key order; slots beyond the number
					// of groups stay null.
					brandPoiTypes = new BrandPoiTypes[6];
					Debuglog.i("在线品牌","response"+object);
					Map<String,Object> mMap = (Map<String,Object>) ((BasePoiSearcBean) object).getObj();
					List<PoiTypeBean> mList = (List<PoiTypeBean>) mMap.get("lpoitype");
					PoiTypeBean addbean = new PoiTypeBean();// 手动加入类型3999（父类3003）
					addbean.setId(3999);
					addbean.setParentID(3003);
					mList.add(0,addbean);
					// Groups types by parent ID as a string key. Example: parents 3003, 3003, 3010
					// give "3003" holding two ids and "3010" holding one.
					Map<String,List<PoiTypeBean>> mSortMap = new HashMap<>();
					for (PoiTypeBean bean : mList) {
						if (mSortMap.get(bean.getParentID()+"")==null){
							List<PoiTypeBean> mMapList = new ArrayList<>();
							mMapList.add(bean);
							mSortMap.put(bean.getParentID()+"",mMapList);
						}else {
							mSortMap.get(bean.getParentID()+"").add(bean);
						}
					}
					// Keys are strings, so TreeMap sorts them lexicographically: "10" comes before
					// "9".
					TreeMap<String,List<PoiTypeBean>> mTreeMap = new TreeMap<>(mSortMap);
					int index = 0;
					for (Object key : mTreeMap.keySet()) {
						List<PoiTypeBean> mPoiTypeBeans = mTreeMap.get(key);
						BrandPoiTypes brandPoiTypes = new BrandPoiTypes();
						brandPoiTypes.setM_nPoiCategory(Integer.parseInt((String)key));

						List<Integer> subTypeList = new ArrayList<>();
						for (int i = 0; i < mPoiTypeBeans.size(); i++) {
							subTypeList.add(mPoiTypeBeans.get(i).getId());
						}
						// Copies the boxed ids into the int array the brand type needs.
						Integer[] subTypesArray = subTypeList.toArray(new Integer[]{});
						int[] m_PoiTypes = new int[subTypesArray.length];
						for (int i = 0; i < subTypesArray.length; i++) {
							m_PoiTypes[i] = subTypesArray[i];
						}
						brandPoiTypes.setM_PoiTypes(m_PoiTypes);
						// Qualified because the local variable brandPoiTypes shadows the field
						// here.
						NearbyBrandFragment.this.brandPoiTypes[index] = brandPoiTypes;
						index++;
					}
					// Outside the loop, brandPoiTypes is the field array again.
					mAdapter = new BrandAdapter(mContext, brandPoiTypes,countryId);
					mAdapter.setBPortit(bPortrait);
					mHandler.sendEmptyMessage(INIT_DATA);
				}

				@Override
				public void onFailure(Exception exception, String strErrorCode) {

				}
			});
		}
	}
	
	public void switchScreen(boolean isPort) {
        // Does nothing until initData has built an adapter.
        if (null != mAdapter) {
        	mAdapter.setBPortit(isPort);
        	mAdapter.notifyDataSetChanged();
        }
    }

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {			
			case NO_DATA:
				mListView.setVisibility(View.GONE);
				noResultView.setVisibility(View.VISIBLE);
				// NO_DATA hides the list and the second tooltip line, leaving the empty view with
				// its first line.
				secondToolTipTv.setVisibility(View.GONE);
				break;			
			case INIT_DATA:
				mListView.setAdapter(mAdapter);
				break;
			case COUNTRY_ID:
				// The country lookup can finish after the fragment is detached; skipping initData
				// then avoids getActivity() returning null.
				if (isAdded()) {
					initData();
				}
				break;
			default:
				break;
			}
		}
	};
}
