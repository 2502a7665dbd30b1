/*
 * Builds a two-level expandable list from a WordCity: states are the groups and their countries
 * are the children. Each country row also holds its own CustomListView of cities, filled by a
 * MySecondListViewAdapter. Group rows show the state name and an arrow that matches the expanded
 * flag. Child rows notify expandleListViewCallback with the row's state and country positions and
 * only then read the country to draw from MapDownloadingFragment.getCountry(). Tapping a country
 * row toggles its inner city list, flips that country's show-list flag and attaches a new city
 * adapter, while city taps are handled in MySecondListViewAdapter through the
 * ListViewClickCallback passed in here.
 */
package com.common.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.Country;
import com.common.beans.State;
import com.common.beans.WordCity;
import com.common.callback.ExpandleListViewCallback;
import com.common.callback.ListViewClickCallback;
import com.common.download.DownloadMapUtils;
import com.common.fragments.MapDownloadingFragment;
import com.common.utils.R;
import com.common.utils.tools.Tools;
import com.synoria.views.CustomListView;

public class ExpandListViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Source of all groups and children; getGroupCount allows a null WordCity or state list, while
	 * the other lookups index into it directly.
	 */
	private WordCity wordCity;
	private Context context;
	private ListViewClickCallback callback;
	private ExpandleListViewCallback expandleListViewCallback;
	/**
	 * Reassigned on every getChildView call, so it holds only the city adapter of the most
	 * recently built country row.
	 */
	private MySecondListViewAdapter adapter;

	public ExpandListViewAdapter(Context context, WordCity wordCity, ListViewClickCallback callback, ExpandleListViewCallback expandleListViewCallback) {
		this.wordCity = wordCity;
		this.context = context;
		this.callback = callback;
		this.expandleListViewCallback = expandleListViewCallback;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return wordCity.getStateList().get(groupPosition).getCountryList().size();
	}

	/**
	 * Group and child ids are all 0, which goes with hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getGroupCount() {
		if (wordCity != null && wordCity.getStateList() != null) {
			return wordCity.getStateList().size();
		}
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return wordCity.getStateList().get(groupPosition).getCountryList()
				.get(childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return wordCity.getStateList().get(groupPosition);
	}
	/**
	 * Inflates a new row on every call without reusing convertView, writes the state name at
	 * groupPosition, and picks the arrow from isExpanded: the hidelist image when expanded, the
	 * showlist image when collapsed.
	 */
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		//加载第二层
		View itemView = LayoutInflater.from(context).inflate(R.layout.download_state_item, null);
		ImageView img = (ImageView) itemView.findViewById(R.id.isExpand);
		TextView textView = (TextView) itemView.findViewById(R.id.state_title);
		textView.setText(wordCity.getStateList().get(groupPosition).getStateName());
		if (isExpanded) {
			img.setImageResource(R.drawable.download_hidelist);
		} else {
			img.setImageResource(R.drawable.download_showlist);
		}
		return itemView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Builds a new country row on each call. The callback first receives this row's positions with
	 * a TTS flag of false, and only after that is MapDownloadingFragment.getCountry() read; that
	 * country, not getChild, supplies the icon, title, city adapter and starting expanded state.
	 */
	@Override
	public View getChildView(final int statePos, final int countryPos, final boolean isLastChild,
							 View convertView, ViewGroup parent) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.download_country_layout, null);
		final CustomListView secondListView = (CustomListView) itemView.findViewById(R.id.country_listview);
		if (expandleListViewCallback != null) {
			expandleListViewCallback.expandleListViewClickPos(statePos, countryPos, secondListView, false);
		}
		final ImageView img = (ImageView) itemView.findViewById(R.id.country_expand);
		final Country country = MapDownloadingFragment.getCountry();
		ImageView countryIcon = (ImageView) itemView.findViewById(R.id.country_icon);
		String iconName = country.getCountryIcon();
		// TTS countries get a themed drawable from a TypedArray, which is recycled right after
		// use; other countries load their icon by name.
		if (country.isTTS()) {
			TypedArray tta = Tools.getViewTyped(CommonApplication.mActivity);
			countryIcon.setImageDrawable(tta.getDrawable(R.styleable.myView_icon_preference_no_navigation_guidance));
			tta.recycle();
		}else{
			DownloadMapUtils.addCountryIcon(context, countryIcon, iconName);
		}

		TextView textView = (TextView) itemView.findViewById(R.id.country_title);
		textView.setText(country.getCountryName());
		adapter = new MySecondListViewAdapter(context, wordCity, country, statePos, countryPos, callback);
		// TTS rows hide the expand arrow.
		if (country.isTTS()) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
		}
		//默认情况下展示第二层
		if (country.isShowListView()) {
			// showListView sets the show-list flag to true again and refreshes the adapter; the
			// collapsed branch leaves the flag as it is.
			showListView(secondListView, adapter);
			img.setImageResource(R.drawable.download_hidelist);
		} else {
			secondListView.setVisibility(View.GONE);
			img.setImageResource(R.drawable.download_showlist);
		}
		//点击国家事件
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toggle is driven by the inner list's current visibility, not by the stored
				// flag.
				if (secondListView.getVisibility() == View.GONE) {

					boolean isTTS = DownloadMapUtils.isTTSId(country.getCountryId());
					// A non-TTS country with a null or empty city list does nothing, not even the
					// callback. Here TTS is decided from the country id, while the rest of the
					// method uses country.isTTS().
					if (!isTTS && (country.getCityItemInfoList() == null || country.getCityItemInfoList().size() == 0)) return;
					if (expandleListViewCallback != null) {
						expandleListViewCallback.expandleListViewClickPos(statePos, countryPos, secondListView, country.isTTS());
					}
					// The flag is set on the fragment's current country, and that country, read
					// again after the callback, feeds the new city adapter; the country captured
					// when the row was built is not used for it.
					MapDownloadingFragment.getCountry().setIsShowListView(true);
					Country country = MapDownloadingFragment.getCountry();
					MySecondListViewAdapter secondAdapter = new MySecondListViewAdapter(context, wordCity, country, statePos, countryPos, callback);
					img.setImageResource(R.drawable.download_hidelist);
					secondListView.setVisibility(View.VISIBLE);
					showListView(secondListView, secondAdapter);
				} else if (secondListView.getVisibility() == View.VISIBLE) {
					if (expandleListViewCallback != null) {
						expandleListViewCallback.expandleListViewClickPos(statePos, countryPos, secondListView, country.isTTS());
					}
					MapDownloadingFragment.getCountry().setIsShowListView(false);
					secondListView.setVisibility(View.GONE);
					Country country = MapDownloadingFragment.getCountry();
					MySecondListViewAdapter secondAdapter = new MySecondListViewAdapter(context, wordCity, country, statePos, countryPos, callback);
					img.setImageResource(R.drawable.download_showlist);
					secondListView.setAdapter(secondAdapter);
				}
			}
		});
		//点击城市

		secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		return itemView;
	}

	/**
	 * Marks the fragment's current country as showing its list, makes the list visible, attaches
	 * the adapter and asks it to redraw. Callers pass an adapter built for the same state and
	 * country positions.
	 */
	private void showListView(CustomListView secondListView, MySecondListViewAdapter secondAdapter) {
		MapDownloadingFragment.getCountry().setIsShowListView(true);
		secondListView.setVisibility(View.VISIBLE);
		secondListView.setAdapter(secondAdapter);
		secondAdapter.notifyDataSetChanged();
	}


}
