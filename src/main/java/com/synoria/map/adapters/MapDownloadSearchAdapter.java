/*
 * Shows map package search results in a list, one row per MapPackageInfoBean. getView recycles
 * rows by keeping a ViewHolder in the row's tag, then hands each bean to the holder's fillView.
 * fillView looks up download info by package id and fills the row one way for online beans and
 * another way for offline beans. setData swaps the list and refreshes the rows, and a null list
 * counts as empty.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.beans.DownloadInfo;
import com.common.download.DownloadMapUtils;
import com.synoria.bean.MapPackageInfoBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.login.R;

import java.util.List;

public class MapDownloadSearchAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<MapPackageInfoBean> beans;
	private Context mContext;
	/**
	 * The context is kept for icon loading and the theme lookup in fillView, which casts it to
	 * Activity, so offline rows need an Activity here.
	 */
	public MapDownloadSearchAdapter(Context context,List<MapPackageInfoBean> beans) {
		super();
		this.mContext = context;
		this.beans = beans;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the given list by reference, so later changes to it show up on the next refresh.
	 */
	public void setData(List<MapPackageInfoBean> list){
		this.beans = list;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return beans == null ? 0 : beans.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// A new row stores its child views in the holder once, so a recycled row can skip the
		// findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_download_normal_layout, null);
			holder.cityIcon = (ImageView) convertView.findViewById(R.id.city_icon);
			holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
			holder.cityListInfo = (TextView) convertView.findViewById(R.id.city_list_info);
			holder.downloadingMapSize = (TextView) convertView.findViewById(R.id.map_size_text);
			holder.buyBtn = convertView.findViewById(R.id.buy_map_btn);
			holder.downloadBtn = (ImageView) convertView.findViewById(R.id.download_map_btn);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// If the position is past the current list, a recycled row keeps whatever it showed
		// before.
		if (position < beans.size()) {
			MapPackageInfoBean bean = beans.get(position);
			holder.fillView(bean);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView cityName;
		private TextView cityListInfo;
		private ImageView cityIcon;
		private TextView downloadingMapSize;
		private View buyBtn;
		private ImageView downloadBtn;
		private TextView downloadingState;
		private View updateBtn;
		private ImageView downloadingImg;
		private TextView downloadingText;
		
		private void fillView(MapPackageInfoBean bean){
			// The info can be null, and the online branch fills nothing without it.
			DownloadInfo info = DownloadMapUtils.getDownloadInfoById(bean.m_nPackageId);
			// Online rows take every value from the download info. With country "A" and package
			// "B" the name reads "A - B", and with an empty package name it reads just "A". The
			// buttons are left as they were.
			if (bean.isOnline()) {
				if (info!=null && info.getCityItemInfo()!=null) {
					String cityname = info.getCountryName();
				    String packageName = info.getCityItemInfo().getTitle();
				    String cityList = info.getCityItemInfo().getCityList();
				    if (TextUtils.isEmpty(packageName)) {
				    	cityName.setText(cityname);
					}else{
						cityName.setText(cityname+" - "+ packageName);
					}
				    cityListInfo.setText(cityList);
				    downloadingMapSize.setText(info.getNaviMapSize()+" MB");
				    DownloadMapUtils.addCountryIcon(mContext, cityIcon, DownloadMapUtils.getCountryIcon(bean.m_nPackageId));
				}

			}else {
				if (info!=null && info.getCityItemInfo()!=null) {
					String cityList = info.getCityItemInfo().getCityList();
				    cityListInfo.setText(cityList);
				} else {
					cityListInfo.setText("");
				}

				cityName.setText(bean.m_packageName);
				downloadingMapSize.setText(bean.navSize);
				// The themed attributes supply the download button drawable, and recycle() is
				// called only after that drawable has been read.
				TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
				DownloadMapUtils.addCountryIcon(mContext, cityIcon, DownloadMapUtils.getCountryIcon(bean.m_nPackageId));
				// A downloaded package shows the buy view and hides the download button, and any
				// other package shows the reverse.
				if (bean.isDownloaded) {
					buyBtn.setVisibility(View.VISIBLE);
					downloadBtn.setVisibility(View.GONE);
				}else {
					downloadBtn.setImageDrawable(typedArray.getDrawable(R.styleable.myView_map_download_button));
					downloadBtn.setVisibility(View.VISIBLE);
					buyBtn.setVisibility(View.GONE);
				}
				typedArray.recycle();
			}


		}
	}

}
