/*
 * Shows downloaded maps as rows of a flat list, one row for each DownloadInfo, using a ViewHolder
 * whose fillMapView decides which widgets each row shows. A row takes one of four layouts: a
 * title-only TTS row; an in-progress row when the map is in the download queue; a purchase row
 * when isNewVersion is true; or an update row otherwise. For in-progress rows, showDownloadState
 * turns the numeric download state into progress, size and status text. Buy and update taps go to
 * the OnMapPurchaseClick and OnMapUpdateClick listeners, which are read at click time and so can
 * be set after rows are built.
 */
package com.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.beans.CityItemInfo;
import com.common.beans.DownloadInfo;
import com.common.download.DownloadMapUtils;
import com.common.download.DownloadQueueUtils;
import com.common.utils.R;
import com.common.utils.tools.Tools;

import java.util.List;

public class MapDownloadedListViewAdapter extends BaseAdapter {

	/**
	 * Held by reference; getCount and getView read it directly, so changes the owner makes appear
	 * after notifyDataSetChanged.
	 */
	private List<DownloadInfo> downloadInfoList;

	private Context context;

	private ListView mListView;

	/**
	 * Either listener may stay null; the row click handlers check for null, so an unset listener
	 * makes its button do nothing.
	 */
	private OnMapUpdateClick updateClick;

	private OnMapPurchaseClick click;

	@Override
	public int getCount() {
		return downloadInfoList.size();
	}

	/**
	 * getItem always returns null and getItemId 0; the map id is placed on the row view itself in
	 * getView.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public MapDownloadedListViewAdapter(Context context, List<DownloadInfo> downloadInfoList, ListView downloadListView) {
		this.downloadInfoList = downloadInfoList;
		this.context = context;
		this.mListView = downloadListView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// New rows inflate the layout and cache every child view in a ViewHolder stored as the
		// tag. Recycled rows take the holder back from the tag, so fillMapView must reset every
		// widget it cares about.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_download_downloaded_layout, null);
			holder.cityIcon = (ImageView) view.findViewById(R.id.city_icon);
			holder.cityName = (TextView) view.findViewById(R.id.city_name);
			holder.countryName = (TextView) view.findViewById(R.id.country_name);
			holder.downloadUpdateText = (TextView) view.findViewById(R.id.update_download_text);
			holder.dateText = (TextView) view.findViewById(R.id.date);
			holder.cityListInfo = (TextView) view.findViewById(R.id.city_list_info_1);
			holder.downloadingMapSize = (TextView) view.findViewById(R.id.downloading_size_text);
			holder.downloadingState = (TextView) view.findViewById(R.id.downloading_state_text);
			holder.downloadProgressBar = (ProgressBar) view.findViewById(R.id.downloading_progressbar);
			holder.buyBtn = view.findViewById(R.id.buy_map_btn);
			holder.downloadBtn = (ImageView) view.findViewById(R.id.download_map_btn);
			holder.updateBtn = (ImageView) view.findViewById(R.id.update_map_btn);
			holder.mapSizeText = (TextView) view.findViewById(R.id.map_size_text);
			holder.cityListInfo2 = (TextView) view.findViewById(R.id.city_list_info_2);
			holder.downloadingLayout = view.findViewById(R.id.downloading_layout);
			holder.updatingText = (TextView) view.findViewById(R.id.updating);
			holder.ttsIcon = (ImageView) view.findViewById(R.id.tts_icon);
			holder.remainTime = (TextView) view.findViewById(R.id.downloading_remain_time_text);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		final DownloadInfo downloadInfo = downloadInfoList.get(position);
		holder.fillMapView(downloadInfo);
		// The listeners are replaced on every bind so that a recycled row's buttons act on the
		// DownloadInfo now at this position.
		holder.buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (click != null) {
					click.click(downloadInfo);
				}
			}
		});
		holder.updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (updateClick != null) {
					updateClick.click(downloadInfo);
				}
			}
		});
		// The row's view id becomes the map id, so the row can be found with findViewById on that
		// id.
		view.setId(downloadInfo.getMapId());
		return view;
	}


	/**
	 * Fills the in-progress widgets for one state. Byte sizes are divided by 1024 and cast to int
	 * before formatting; for example, a complete size of 5,242,880 is passed as 5120. When the
	 * total size is 0, the online size string is shown after the slash instead. A state value not
	 * listed below leaves all the widgets as they were, so a recycled row keeps its earlier
	 * settings.
	 */
	public void showDownloadState(int downloadState, CityItemInfo cityItemInfo, ProgressBar downloadProgressBar, TextView downloadingMapSize, TextView downloadingState, TextView remainTime) {
		String downloadingSize = " " + DownloadMapUtils.getDownloadMapSize((int) (cityItemInfo.getCompleteSize() / 1024), true)
				+ " / "
				+ (cityItemInfo.getTotalSize() != 0 ? DownloadMapUtils.getDownloadMapSize((int) (cityItemInfo.getTotalSize() / 1024), true) : cityItemInfo.getOnlineMapSize());
		// Only state 1 writes the size string; states 1 and 3 show the progress bar; 7 and 8 share
		// the network_error_paused text.
		switch (downloadState) {
			case 1:
				//如果正在下载中,
				downloadProgressBar.setVisibility(View.VISIBLE);
				downloadingMapSize.setVisibility(View.VISIBLE);
				downloadingMapSize.setText(downloadingSize);
				downloadingState.setText(context.getString(R.string.downloading));
				break;
			case 3:
				downloadProgressBar.setVisibility(View.VISIBLE);
				downloadingState.setText(context.getString(R.string.waiting));
				break;
			case 4:
				//下载完成
				downloadingState.setVisibility(View.VISIBLE);
				downloadingState.setText(context.getString(R.string.sCompleted));
				downloadingMapSize.setVisibility(View.GONE);
				break;
			case 7:
				remainTime.setVisibility(View.GONE);
				downloadingState.setText(context.getString(R.string.network_error_paused));
				downloadingMapSize.setVisibility(View.GONE);
				break;
			case 8:
				//下载暂停
				remainTime.setVisibility(View.GONE);
				downloadingState.setText(context.getString(R.string.network_error_paused));
				downloadingMapSize.setVisibility(View.GONE);
				break;
			case 11:
				remainTime.setVisibility(View.GONE);
				downloadingMapSize.setVisibility(View.GONE);
				downloadingState.setText(context.getString(R.string.decompress_completed));
				break;
			case 12:
				remainTime.setVisibility(View.GONE);
				downloadingState.setText(context.getString(R.string.decompress_error));
				downloadingMapSize.setVisibility(View.GONE);
				break;
		}
	}

	public class ViewHolder {
		/**
		 * Works through the cached views from top to bottom. TTS rows return early. Otherwise it
		 * writes the icon, names, size, city list and date, and at the end the queue check picks
		 * the in-progress layout or the purchase/update layout. The context must be an Activity
		 * for the cast, and the TypedArray is recycled on both exits.
		 */
		public void fillMapView(DownloadInfo downloadInfo) {
			TypedArray tta = Tools.getViewTyped((Activity) context);
			int cityId = downloadInfo.getMapId();
			//如果下载队列中存在的话,
			boolean exist = DownloadQueueUtils.isDownloadQueueExist(downloadInfo.getMapId());
			boolean isTTS = DownloadMapUtils.isTTSId(cityId);
			// TTS rows show only the title, placed in countryName, and the TTS icon; every other
			// widget is hidden before the early return.
			if (isTTS) {
				mapSizeText.setVisibility(View.GONE);
				countryName.setText(downloadInfo.getCityItemInfo().getTitle());
				cityIcon.setVisibility(View.GONE);
				cityListInfo.setVisibility(View.GONE);
				cityListInfo2.setVisibility(View.GONE);
				ttsIcon.setVisibility(View.VISIBLE);
				downloadUpdateText.setVisibility(View.GONE);
				downloadingMapSize.setVisibility(View.GONE);
				dateText.setVisibility(View.GONE);
				buyBtn.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.GONE);
				updateBtn.setVisibility(View.GONE);
				cityName.setVisibility(View.GONE);
				updatingText.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.GONE);
				tta.recycle();
				return;
			} else {
				mapSizeText.setVisibility(View.VISIBLE);
				ttsIcon.setVisibility(View.GONE);
			}
			//设置图标
			if (downloadInfo.isShowIcon()) {
				cityIcon.setVisibility(View.VISIBLE);
				DownloadMapUtils.addCountryIcon(context, cityIcon, DownloadMapUtils.getCountryIcon(downloadInfo));
			} else {
				// INVISIBLE keeps the icon's space in the layout, unlike GONE.
				cityIcon.setVisibility(View.INVISIBLE);
			}
			// When the country name equals the map title, only one name is shown. getCountryName
			// must not return null here.
			if (downloadInfo.getCountryName().equals(downloadInfo.getCityItemInfo().getTitle())) {
				countryName.setText(downloadInfo.getCountryName());
				cityName.setVisibility(View.GONE);
			} else {
				countryName.setText(downloadInfo.getCountryName());
				cityName.setText(downloadInfo.getCityItemInfo().getTitle());
				cityName.setVisibility(View.VISIBLE);
			}
			try {
				// The stored size is multiplied by 1024 before formatting, e.g. "120" becomes
				// 122,880. A missing or non-numeric value clears the text.
				String formatSize = DownloadMapUtils.getDownloadMapSize(Long.parseLong(downloadInfo.getCityItemInfo().getMapSize()) * 1024, false);
				mapSizeText.setText(formatSize);
			} catch (Exception e) {
				mapSizeText.setText("");
			}
			// Both city-list views get the same text; the branches below decide which of them is
			// visible.
			cityListInfo.setText(downloadInfo.getCityItemInfo().getCityList());
			cityListInfo2.setText(downloadInfo.getCityItemInfo().getCityList());
			// An empty native date clears and hides the date; the non-queued branch below sets
			// dateText visible again, with its text still empty.
			if (!TextUtils.isEmpty(downloadInfo.getNaviveDate())) {
				String naviveUpdateDate = DownloadMapUtils.getDate(downloadInfo.getNaviveDate());
				dateText.setText(naviveUpdateDate);
			} else {
				dateText.setText("");
				dateText.setVisibility(View.GONE);
			}
			// Queued maps show the progress area and hide every button except downloadBtn. That
			// button shows the pause icon, which is swapped for the download icon in states 7 and
			// 8. remainTime is hidden here, and showDownloadState only ever hides it.
			if (exist) {
				remainTime.setVisibility(View.GONE);
				downloadingLayout.setVisibility(View.VISIBLE);
				updatingText.setVisibility(View.VISIBLE);
				cityListInfo.setVisibility(View.GONE);
				cityListInfo2.setVisibility(View.GONE);
				dateText.setVisibility(View.GONE);
				downloadUpdateText.setVisibility(View.GONE);
				updatingText.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.VISIBLE);
				updateBtn.setVisibility(View.GONE);
				buyBtn.setVisibility(View.GONE);
				mapSizeText.setVisibility(View.GONE);
				downloadBtn.setImageDrawable(tta.getDrawable(R.styleable.myView_icon_map_pause));
				if (downloadInfo.getDownloadState() == 7 || downloadInfo.getDownloadState() == 8) {
					downloadBtn.setImageDrawable(tta.getDrawable(R.styleable.myView_icon_map_download));
				}
				showDownloadState(downloadInfo.getDownloadState(), downloadInfo.getCityItemInfo(), downloadProgressBar, downloadingMapSize, downloadingState, remainTime);
			} else {
				downloadingLayout.setVisibility(View.GONE);
				updatingText.setVisibility(View.GONE);
				dateText.setVisibility(View.VISIBLE);
				mapSizeText.setVisibility(View.VISIBLE);
				// isNewVersion rows show the buy button and the second city-list view; other rows
				// show the update button, the first city-list view and an update label.
				if (downloadInfo.isNewVersion()) {
					downloadUpdateText.setVisibility(View.GONE);
					cityListInfo.setVisibility(View.GONE);
					cityListInfo2.setVisibility(View.VISIBLE);
					downloadBtn.setVisibility(View.GONE);
					buyBtn.setVisibility(View.VISIBLE);
					updateBtn.setVisibility(View.GONE);
					remainTime.setVisibility(View.GONE);
				} else {
					remainTime.setVisibility(View.GONE);
					cityListInfo.setVisibility(View.VISIBLE);
					cityListInfo2.setVisibility(View.GONE);
					downloadUpdateText.setVisibility(View.VISIBLE);
					dateText.setVisibility(View.VISIBLE);
					downloadBtn.setVisibility(View.GONE);
					buyBtn.setVisibility(View.GONE);
					updateBtn.setVisibility(View.VISIBLE);
					downloadUpdateText.setVisibility(View.VISIBLE);
					// With an online date, the label is the sMapUpdateWithColon text, a space and
					// the formatted date; without one, it is the sMapUpdateAvailable text.
					if (!TextUtils.isEmpty(downloadInfo.getOnlineDate())) {
						String updateDate = DownloadMapUtils.getDate(downloadInfo.getOnlineDate());
						downloadUpdateText.setText(context.getString(R.string.sMapUpdateWithColon) + " " + updateDate);
					} else {
						downloadUpdateText.setText(context.getString(R.string.sMapUpdateAvailable));
					}
				}
			}
			tta.recycle();
		}

		private ImageView cityIcon;
		private TextView countryName;
		private TextView cityName;
		private TextView cityListInfo;
		private TextView dateText;
		private TextView downloadUpdateText;
		private TextView mapSizeText;
		private ImageView downloadBtn;
		private ImageView updateBtn;
		private View buyBtn;
		private ProgressBar downloadProgressBar;
		private TextView downloadingState;
		private TextView downloadingMapSize;
		private TextView downloadingText;
		private ImageView downloadingImg;
		private TextView cityListInfo2;
		private View downloadingLayout;
		private TextView updatingText;
		private ImageView ttsIcon;
		private TextView remainTime;
	}

	/**
	 * Fired by updateBtn with the DownloadInfo of the row.
	 */
	public interface OnMapUpdateClick {
		void click(DownloadInfo downloadInfo);
	}

	public void setOnMapUpdateClick(OnMapUpdateClick updateClick) {
		this.updateClick = updateClick;
	}

	/**
	 * Fired by buyBtn with the DownloadInfo of the row.
	 */
	public interface OnMapPurchaseClick {
		void click(DownloadInfo downloadInfo);
	}

	public void setOnMapPurchaseClick(OnMapPurchaseClick click) {
		this.click = click;
	}


}
