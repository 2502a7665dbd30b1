/*
 * Feeds a ListView with three kinds of map-download rows, chosen by which list is non-null: region
 * rows from the first package bean's state list, country rows from a country list, or city rows
 * from a city list. getCount and getView test the lists in the same order, so the package list
 * wins when the constructor receives both lists. Every row inflates one layout holding two panels,
 * and the binding helpers show one panel and fill it from NewMapDownLoadUtils lookups keyed by
 * city id. They also attach click and long-click listeners. Region rows open the country screen,
 * multi-city countries open the city screen, and single maps open the bottom download popup
 * through the clickAction helpers.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.CityItemInfo;
import com.common.beans.Country;
import com.common.beans.DownloadInfo;
import com.common.beans.NewMapDownBean;
import com.common.beans.State;
import com.common.download.DownloadMapUtils;
import com.common.download.newdownload.DownMapManger;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.synoria.bean.MapPackageInfoBean;
import com.synoria.map.NewMapCityDownActivity;
import com.synoria.map.NewMapCountryDownloadActivity;
import com.synoria.map.Utils;
import com.synoria.map.logics.ShowDownloadPopWindowLogic;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

public class NewMapDownloadAdapter extends BaseAdapter implements View.OnClickListener{
	private LayoutInflater mInflater;

	private ListView mListView;
	private Context mContext;
	private List<CityItemInfo> mCityItemInfos;
	private List<Country> mCountrybeans;
	private List<MapPackageInfoBean> mapPackageInfoBeans;
	OnAddClickListener onItemAddClick;
	
	/**
	 * When true, country rows skip refreshing the progress text colour and status images; the flag
	 * starts false.
	 */
	private boolean scrollState=false;
	long current;
	int cityId;

	public NewMapDownloadAdapter(Context context,
			List<MapPackageInfoBean> mapPackageInfoBeans, List<Country> countryitem) {
		this.mContext = context;
		this.mapPackageInfoBeans = mapPackageInfoBeans;
		this.mCountrybeans = countryitem;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the id that cityItem compares with each city row's id, plus a time value, then calls
	 * notifyDataSetChanged so the ListView rebinds every visible row with the new values.
	 */
	public void setData(int cityId,long current){
		this.cityId = cityId;
		this.current = current;
		this.notifyDataSetChanged();
	}
	
	public interface OnAddClickListener {
		void onItemClick(int pos);
	}
	
	
	@Override
	public int getCount() {
		// Package mode reports four rows whatever the list sizes, and packageItem indexes the
		// state list by position, so that list needs at least four states; these checks must stay
		// in the same order as in getView so counts and bindings agree.
		if (mapPackageInfoBeans != null) {
			return 4;
		}else if (mCountrybeans != null) {
		    return mCountrybeans.size();
		}else if (mCityItemInfos != null) {
			return mCityItemInfos.size();
		}else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Scratch update status shared by all rows: each bind and each single-map click overwrites it
	 * from NewMapDownLoadUtils.isUpdateMap and reads it straight after, so no value carries from
	 * one row to the next.
	 */
	int isUpDateMap = -1;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Log.i("newAdapter", "getview");
		ViewHolder mHolder = null;
		// A new row inflates the layout once and caches its child views in a ViewHolder stored as
		// the view's tag; a recycled row reuses that holder, so every binder must reset each
		// visibility and text it touches.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.new_item_download_normal,
					null);
			mHolder.stateName = (TextView) convertView
					.findViewById(com.login.R.id.textview_state);
			mHolder.linearLayoutTwo = (LinearLayout)convertView.findViewById(com.login.R.id.linearlayout_two);
			mHolder.linearLayoutOne = (LinearLayout)convertView.findViewById(com.login.R.id.linearlayout_one);

			mHolder.cityIcon = (ImageView) convertView
					.findViewById(com.login.R.id.city_icon);

			mHolder.cityName = (TextView) convertView
					.findViewById(com.login.R.id.city_name);
			mHolder.cityListInfo = (TextView) convertView
					.findViewById(com.login.R.id.city_list_info);
			mHolder.downloadingMapSize = (TextView) convertView
					.findViewById(com.login.R.id.map_size_text);
			mHolder.textviewProgress = (TextView) convertView
					.findViewById(com.login.R.id.textview_progress);
			mHolder.img_next_button = (ImageView) convertView
					.findViewById(com.login.R.id.img_next_button);
			mHolder.downloadBtn = (ImageView) convertView
					.findViewById(com.login.R.id.download_map_btn);
			mHolder.imageViewNvigation = (ImageView) convertView
					.findViewById(com.login.R.id.imageview_navigation);
			mHolder.imageViewNvigation = (ImageView) convertView
					.findViewById(com.login.R.id.imageview_navigation);
			mHolder.state_icon = convertView.findViewById(R.id.state_icon);
			mHolder.imageViewTrip = (ImageView) convertView
					.findViewById(com.login.R.id.imageview_trip);
			mHolder.textviewTripSize = (TextView) convertView
					.findViewById(com.login.R.id.textview_trip_size);
			mHolder.textviewNavigationSize = (TextView) convertView
					.findViewById(com.login.R.id.textview_navigation_size);
			mHolder.cb_showAllCity = (TextView) convertView
					.findViewById(R.id.cb_showAllCity);
			mHolder.divider = convertView.findViewById(R.id.view_divider);
			mHolder.divider1 = convertView.findViewById(R.id.view_divider1);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Same priority as getCount: package list, then countries, then cities; with none set, the
		// row is returned unbound.
		if (mapPackageInfoBeans != null) {
			packageItem(mHolder,position);
		}else if (mCountrybeans != null) {  //country item,contain countrybeans.size = 1 and > 1
			countryItem(mHolder, position);
		}else if (mCityItemInfos != null) { //city item
			cityItem(mHolder, position);
		}
		return convertView;
	}

	/**
	 * Shows the first panel for region rows, reading the state at this position from the first
	 * package bean's world city. State ids 1 to 4 select the region icon; a missing world city or
	 * an empty state list clears the name and falls back to the first icon.
	 */
	private void packageItem(final ViewHolder mHolder,final int position){
		mHolder.linearLayoutOne.setVisibility(View.VISIBLE);
		mHolder.linearLayoutTwo.setVisibility(View.GONE);
		
		mHolder.divider.setVisibility(View.VISIBLE);
		mHolder.divider1.setVisibility(View.GONE);
		
		if (mapPackageInfoBeans.get(0).getWordCity() != null) {
			List<State> mstateList = mapPackageInfoBeans.get(0).getWordCity().getStateList();
			if (mstateList != null && mstateList.size()>0) {
				mHolder.stateName.setText(mstateList.get(position).getStateName());
				int id = mstateList.get(position).getId();
				if (id == 1) {
					mHolder.state_icon.setImageDrawable(mContext.getDrawable(com.login.R.drawable.icon_mapdownload_europe));
				}else if (id == 2) {
					mHolder.state_icon.setImageDrawable(mContext.getDrawable(com.login.R.drawable.icon_mapdownload_america));
				}else if (id == 3) {
					mHolder.state_icon.setImageDrawable(mContext.getDrawable(com.login.R.drawable.icon_mapdownload_asiapacific));
				}else if (id == 4) {
					mHolder.state_icon.setImageDrawable(mContext.getDrawable(com.login.R.drawable.icon_mapdownload_middleeastafrica));
				}
			}else {
				mHolder.stateName.setText("");
				mHolder.state_icon.setImageDrawable(mContext.getDrawable(com.login.R.drawable.icon_mapdownload_europe));
			}
		}else {
			mHolder.stateName.setText("");
			mHolder.state_icon.setImageDrawable(mContext.getDrawable(com.login.R.drawable.icon_mapdownload_europe));
		}
		
		// Click and long-click do the same thing; the long-click returns true so the press is
		// consumed and no click follows it.
		mHolder.linearLayoutOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickAction1(position);
			}

		});
		
		mHolder.linearLayoutOne.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				clickAction1(position);
				return true;
			}
		});
		
	}
	
	/**
	 * Binds a country row in the second panel, keyed by the country's first city id. The progress
	 * text is hidden when the country has more than one city, because such rows open a city list
	 * instead of a single download.
	 */
	private void countryItem(final ViewHolder mHolder,final int position) {
	    	mHolder.linearLayoutOne.setVisibility(View.GONE);
			mHolder.linearLayoutTwo.setVisibility(View.VISIBLE);
			if (mCountrybeans.get(position).getCityItemInfoList().size() > 1) {
				mHolder.textviewProgress.setVisibility(View.GONE);
			}else {
				mHolder.textviewProgress.setVisibility(View.VISIBLE);
			}
			
			// Each country must list at least one city, since its first city id keys the whole
			// row.
			final int id = mCountrybeans.get(position).getCityItemInfoList().get(0).getCityId();
			
			// Id 9999 is shown with the base package title, tip, earth icon and a single size; its
			// download info is given map id 9999 before use, and taps go to clickAction2.
			if (id == 9999) {
				final DownloadInfo downloadInfo = NewMapDownLoadUtils.getDownloadInfoById(9999);
				downloadInfo.setMapId(9999);
				mHolder.cityName.setText(mContext.getString(com.login.R.string.sBasePackage));
				mHolder.cityListInfo.setText(mContext.getString(com.login.R.string.sBasePackageTip));
				mHolder.cityIcon.setImageResource(com.login.R.drawable.download_earth);
				mHolder.textviewNavigationSize.setVisibility(View.VISIBLE);
				mHolder.cityListInfo.setVisibility(View.VISIBLE);
				mHolder.imageViewNvigation.setVisibility(View.VISIBLE);
				mHolder.img_next_button.setVisibility(View.GONE);
				
				// The size comes from the first map version entry of the application's version
				// info, shown with an M suffix; without version info a fixed 402M is shown.
				if (CommonApplication.apkVersionInfo != null) {
					mHolder.textviewNavigationSize.setText(CommonApplication.apkVersionInfo.getMapVersionInfos().get(0).getBasepackagesize() + "M");
				}else {
					mHolder.textviewNavigationSize.setText(402 + "M");
				}
				
				mHolder.imageViewTrip.setVisibility(View.GONE);
				mHolder.textviewTripSize.setVisibility(View.GONE);
				
			    // This update status drives both the progress text colour and the navigation and
			    // trip icons for the base package.
			    isUpDateMap = NewMapDownLoadUtils.isUpdateMap(downloadInfo);
                NewMapDownLoadUtils.setTextColor(mHolder.textviewProgress,mContext, mCountrybeans.get(position).getCityItemInfoList().get(0).getCityId(), isUpDateMap);
                NewMapDownLoadUtils.getShowImage(mHolder.imageViewNvigation, mHolder.imageViewTrip, mCountrybeans.get(position).getCityItemInfoList().get(0).getCityId(),isUpDateMap);

                mHolder.linearLayoutTwo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        clickAction2(downloadInfo);
                    }

                });

                mHolder.linearLayoutTwo.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        clickAction2(downloadInfo);
                        return true;
                    }
                });

            } else if(mCountrybeans.get(position).getCityItemInfoList().get(0).getCityId() != 0){
				// Any other non-zero id: the download info for that id supplies the city list
				// text, and the country icon is looked up by the same id.
				final DownloadInfo downloadInfo = NewMapDownLoadUtils.getDownloadInfoById(id);

				//子项数据
				mHolder.cityListInfo.setText(downloadInfo.getCityItemInfo().getCityList());

				DownloadMapUtils.addCountryIcon(mContext, mHolder.cityIcon, DownloadMapUtils.getCountryIcon(id));
				// Several cities: show the country name and a next arrow and hide the sizes and
				// map icons. One city: show its title and both sizes.
				if (mCountrybeans.get(position).getCityItemInfoList().size() > 1) {
					mHolder.cityName.setText(downloadInfo.getCountryName());
					mHolder.textviewNavigationSize.setVisibility(View.GONE);
					mHolder.textviewTripSize.setVisibility(View.GONE);
					mHolder.cityListInfo.setVisibility(View.GONE);
					mHolder.imageViewNvigation.setVisibility(View.GONE);
					mHolder.imageViewTrip.setVisibility(View.GONE);
					mHolder.img_next_button.setVisibility(View.VISIBLE);
				}else {
					mHolder.cityName.setText(downloadInfo.getCityItemInfo().getTitle());
					mHolder.textviewNavigationSize.setVisibility(View.VISIBLE);
					mHolder.textviewTripSize.setVisibility(View.VISIBLE);
					mHolder.cityListInfo.setVisibility(View.VISIBLE);
					mHolder.imageViewNvigation.setVisibility(View.VISIBLE);
					mHolder.imageViewTrip.setVisibility(View.VISIBLE);
					mHolder.img_next_button.setVisibility(View.GONE);

					String strNaviMapSize = downloadInfo.getNaviMapSize();
					String strTripSize = downloadInfo.getTripSize();
					// Empty sizes fall back to Utils.getSizeOfId, with type 1 for the navigation
					// map and type 2 for the trip map; for example, an empty navi size with a
					// fallback of 120 yields the localized nav label followed by " 120MB".
					if( TextUtils.isEmpty(strNaviMapSize) )
						strNaviMapSize = "" + Utils.getSizeOfId(mContext,id, 1);
					if( TextUtils.isEmpty(strTripSize) )
						strTripSize = "" + Utils.getSizeOfId(mContext,id, 2);

					strNaviMapSize = mContext.getString(com.login.R.string.sNavMap) + " " + strNaviMapSize + "MB";
					strTripSize = mContext.getString(com.login.R.string.sTourMap) + " " + strTripSize + "MB";

					mHolder.textviewNavigationSize.setText(strNaviMapSize);
					mHolder.textviewTripSize.setText(strTripSize);

				}

					isUpDateMap = NewMapDownLoadUtils.isUpdateMap(downloadInfo);
					// Status text colour and images are refreshed only while scrollState is false.
					if (!scrollState) {
						if (mCountrybeans.get(position).getCityItemInfoList().get(0).getCityId() == id) {
							NewMapDownLoadUtils.setTextColor(mHolder.textviewProgress,mContext, id, isUpDateMap);
							NewMapDownLoadUtils.getShowImage(mHolder.imageViewNvigation, mHolder.imageViewTrip, id,isUpDateMap);
						}else{
							NewMapDownLoadUtils.setTextColor(mHolder.textviewProgress,mContext, id, isUpDateMap);
							NewMapDownLoadUtils.getShowImage(mHolder.imageViewNvigation, mHolder.imageViewTrip, id,isUpDateMap );
						}
					}

					// Taps go to clickAction3 with this position and download info, which picks
					// between the city list and the popup by the country's city count.
					mHolder.linearLayoutTwo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							clickAction3(position,downloadInfo);
						}

					});
					mHolder.linearLayoutTwo.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							clickAction3(position,downloadInfo);
							return true;
						}
					});
				}

			}


	/**
	 * Binds a city row in the second panel: title, city list, both sizes with the same empty-value
	 * fallback as country rows, the country icon and the status images, then routes taps to
	 * clickAction4.
	 */
	private void cityItem(final ViewHolder mHolder,int position) {
		final int id = mCityItemInfos.get(position).getCityId();
		DownloadInfo downloadInfo = NewMapDownLoadUtils.getDownloadInfoById(id);
		mHolder.linearLayoutOne.setVisibility(View.GONE);
		mHolder.linearLayoutTwo.setVisibility(View.VISIBLE);

		final DownloadInfo finalDownloadInfo = NewMapDownLoadUtils.getDownloadInfoById(id);

		mHolder.cityListInfo.setText(finalDownloadInfo.getCityItemInfo().getCityList());
		mHolder.cityName.setText(finalDownloadInfo.getCityItemInfo().getTitle());
		String strNaviMapSize = downloadInfo.getNaviMapSize();
		String strTripSize = downloadInfo.getTripSize();
		if( TextUtils.isEmpty(strNaviMapSize) )
			strNaviMapSize = "" + Utils.getSizeOfId(mContext,id, 1);
		if( TextUtils.isEmpty(strTripSize) )
			strTripSize = "" + Utils.getSizeOfId(mContext,id, 2);

		strNaviMapSize = mContext.getString(com.login.R.string.sNavMap) + " " + strNaviMapSize + "MB";
		strTripSize = mContext.getString(com.login.R.string.sTourMap) + " " + strTripSize + "MB";


		mHolder.textviewNavigationSize.setText(strNaviMapSize);
		mHolder.textviewTripSize.setText(strTripSize);

		// Status is computed before getShowImage and setTextColor so both show the same update
		// state for this row.
		isUpDateMap =  NewMapDownLoadUtils.isUpdateMap(finalDownloadInfo);;
		DownloadMapUtils.addCountryIcon(mContext, mHolder.cityIcon, DownloadMapUtils.getCountryIcon(id));
		NewMapDownLoadUtils.getShowImage(mHolder.imageViewNvigation, mHolder.imageViewTrip, id, isUpDateMap);
		if (id == cityId) {
			NewMapDownLoadUtils.setTextColor(mHolder.textviewProgress, mContext,id, isUpDateMap);
		}else {
			NewMapDownLoadUtils.setTextColor(mHolder.textviewProgress, mContext,id, isUpDateMap);
		}

		mHolder.linearLayoutTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickAction4(finalDownloadInfo);
			}

		});

		mHolder.linearLayoutTwo.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				clickAction4(finalDownloadInfo);
				return true;
			}
		});


	}

	/**
	 * Converts density-independent pixels to pixels, adding 0.5 before truncation to round to the
	 * nearest pixel: at density 1.5, 11dp gives 16.5 + 0.5 = 17 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}


	/**
	 * Caches a row's child views so recycled rows skip findViewById; the same holder serves all
	 * three row kinds.
	 */
	public class ViewHolder {
		private TextView stateName;
		private ImageView cityIcon;
		private TextView cityName;
		public TextView cityListInfo;
		private ImageView imageViewTrip;
		private ImageView imageViewNvigation;
		private TextView downloadingText;
		private TextView downloadingState;
		private ImageView downloadingImg;
		private TextView downloadingMapSize;
		private View updateBtn;
		private ImageView downloadBtn;
		private TextView cb_showAllCity;
		private TextView textviewProgress;
		private ImageView img_next_button;
		private ImageView state_icon;
		private TextView textviewTripSize;
		private TextView textviewNavigationSize;
		private View divider;
		private View divider1;
		private LinearLayout linearLayoutOne;
		private LinearLayout linearLayoutTwo;
	}


	@Override
	public void onClick(View v) {
		
	}
	
	//click different item,have different action
		private void clickAction1(final int position){
			// Opens the country screen for the tapped region, passing its country list as
			// countryItemList and its name as stateName; the list's runtime type must be
			// Serializable, or the cast throws ClassCastException.
			Intent intent = new Intent(mContext, NewMapCountryDownloadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("countryItemList", (Serializable)mapPackageInfoBeans.get(0).getWordCity().getStateList().get(position).getCountryList());
			bundle.putString("stateName", mapPackageInfoBeans.get(0).getWordCity().getStateList().get(position).getStateName());
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
		private void clickAction2(final DownloadInfo downloadInfo2){
			// Base-package taps look up the first download bean for id 9999 and show it with the
			// tapped info in the bottom popup.
			NewMapDownBean bean = DownMapManger.getInstance().findFirstBeanById(9999);
			ShowDownloadPopWindowLogic.getInstance(mContext).showPopwindowBottom(bean, downloadInfo2);
		}
		private void clickAction3(final int position,final DownloadInfo downloadInfo2){
			// A country with several cities opens the city screen with its city list and country
			// name; a single-city country looks up the download bean by that city's id and shows
			// the popup.
			if (mCountrybeans.get(position).getCityItemInfoList().size() > 1) {
				Intent intent = new Intent(mContext, NewMapCityDownActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("cityItemList", (Serializable)mCountrybeans.get(position).getCityItemInfoList());
				bundle.putString("countryName", mCountrybeans.get(position).getCountryName());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}else {
				NewMapDownBean bean = DownMapManger.getInstance().findFirstBeanById(downloadInfo2.getCityItemInfo().getCityId());
				isUpDateMap = NewMapDownLoadUtils.isUpdateMap(downloadInfo2);
				ShowDownloadPopWindowLogic.getInstance(mContext).showPopwindowBottom(bean, downloadInfo2);
			}
		}
		private void clickAction4(final DownloadInfo downloadInfo2){
			// Looks up the download bean by the tapped city's id and shows it, with the tapped
			// info, in the bottom popup.
			NewMapDownBean bean = DownMapManger.getInstance().findFirstBeanById(downloadInfo2.getCityItemInfo().getCityId());
			isUpDateMap = NewMapDownLoadUtils.isUpdateMap(downloadInfo2);
			ShowDownloadPopWindowLogic.getInstance(mContext).showPopwindowBottom(bean, downloadInfo2);
		}

}
