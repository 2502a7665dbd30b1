/*
 * Binds each city entry of one Country to a row of the download list, choosing which row views to
 * show from the entry's type and, for downloadable maps, from its download state. getCount and
 * getView both read country.getCityItemInfoList() on each call, so the adapter shows that list as
 * it stands whenever the list view asks. Rows are recycled through a ViewHolder kept in the row's
 * tag, which is why every bind first hides the optional views. The only action a row sends out is
 * the cancel button, which posts a message to the handler given to the constructor.
 */
package com.synoria.worldlist;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import com.synoria.worldlist.cityinfo.CityItemInfo;
import com.synoria.worldlist.cityinfo.Country;

public class SecondListViewAdapter extends BaseAdapter {
	private Context context;
	private Country country;
	/**
	 * May be null, in which case sendState drops every message.
	 */
	private Handler mHandler;

	public SecondListViewAdapter(Context context, Country country, Handler handler){
		this.context = context;
		this.country = country;
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		return country.getCityItemInfoList().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads entries straight from the country's list
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// On the first use of this row view, the layout is inflated once and its child views are
		// cached in a ViewHolder stored as the tag, so recycled rows skip the findViewById
		// lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			convertView = inflater.inflate(R.layout.file_download_row, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.mTitleView = (TextView)convertView.findViewById(R.id.downloadTitle);
			viewHolder.mImageView = (ImageView)convertView.findViewById(R.id.downloadImage);
			viewHolder.mMapSizeView = (TextView)convertView.findViewById(R.id.downloadFileSize);
			viewHolder.mDescriptionView = (TextView)convertView.findViewById(R.id.downloadDescription);
			viewHolder.mCancelButton = (ImageButton)convertView.findViewById(R.id.cancelButton);
			viewHolder.mProcessTextView = (TextView)convertView.findViewById(R.id.downloadStateText);
			viewHolder.mProgressBar = (ProgressBar)convertView.findViewById(R.id.downloadProgressBar);
			viewHolder.mCommonTitleView = (TextView)convertView.findViewById(R.id.commontitle);
			viewHolder.mCommonTipView = (TextView)convertView.findViewById(R.id.commontip);
			viewHolder.mNoMapTipView = (TextView)convertView.findViewById(R.id.nomaptip);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// A recycled row keeps whatever visibility its last entry set, so every optional view is
		// hidden here and each branch below turns on only the views it needs; mTitleView is not
		// reset here because both branches below set it.
		viewHolder.mMapSizeView.setVisibility(View.GONE);
		viewHolder.mDescriptionView.setVisibility(View.GONE);
		viewHolder.mCancelButton.setVisibility(View.GONE);
		viewHolder.mProcessTextView.setVisibility(View.GONE);
		viewHolder.mProgressBar.setVisibility(View.GONE);
		viewHolder.mCommonTitleView.setVisibility(View.GONE);
		viewHolder.mCommonTipView.setVisibility(View.GONE);
		viewHolder.mNoMapTipView.setVisibility(View.GONE);

		CityItemInfo cityInfo = country.getCityItemInfoList().get(position);
		int type = cityInfo.getType();
		if(type == 4)//downloadable map item
		{
			viewHolder.mTitleView.setVisibility(View.VISIBLE);
			viewHolder.mTitleView.setTextColor(context.getResources().getColor(R.color.dark_blue));
			viewHolder.mTitleView.setText(cityInfo.getTitle());

			// States not listed in any case leave only the title visible.
			switch (cityInfo.getState())
			{
			case CityItemInfo.STATE_NODOWNLOAD:
			case CityItemInfo.STATE_READYTOOPEN:
			case CityItemInfo.STATE_NEEDUPDATEMAP:
			case CityItemInfo.STATE_NOUNZIP:
			{
				viewHolder.mMapSizeView.setVisibility(View.VISIBLE);
				viewHolder.mDescriptionView.setVisibility(View.VISIBLE);

				// Integer division truncates: 52,428,800 bytes / 1024 = 51200, and / 1000 = 51,
				// shown as "51 MB"; any size under 1,024,000 bytes shows "0 MB".
				viewHolder.mMapSizeView.setText(""+(cityInfo.getMapSize()/1024/1000) + " MB");
				if(cityInfo.getState() == CityItemInfo.STATE_NEEDUPDATEMAP)//旧版本更新为新版本
				{
					viewHolder.mDescriptionView.setText("离线地图需要更新，点击更新");
					viewHolder.mDescriptionView.setTextColor(0xffb42828);
				}
				else if(cityInfo.getState() == CityItemInfo.STATE_NOUNZIP)
				{
					viewHolder.mDescriptionView.setText("点击解压缩");
					viewHolder.mDescriptionView.setTextColor(0xff7b7979);
				}
				else
				{
					// The remaining states in this group show the entry's own description.
					viewHolder.mDescriptionView.setText(cityInfo.getDescription());
					viewHolder.mDescriptionView.setTextColor(0xff7b7979);
				}

				break;
			}
			case CityItemInfo.STATE_DOWNLOAD:
			case CityItemInfo.STATE_DOWNLOADING:
			case CityItemInfo.STATE_DOWNLOADCONNECTING:
			case CityItemInfo.STATE_DOWNLOADFAILED:
			case CityItemInfo.STATE_DOWNLOADSTARTED:
			case CityItemInfo.STATE_DOWNLOADPAUSED:
			case CityItemInfo.STATE_UNZIP:
			{
				viewHolder.mCancelButton.setVisibility(View.VISIBLE);
				viewHolder.mProcessTextView.setVisibility(View.VISIBLE);
				viewHolder.mProgressBar.setVisibility(View.VISIBLE);
				// Copied into a final local so the listener captures this entry's ID; the listener
				// is set again on each bind, so a recycled row never cancels the city it showed
				// before.
				final int cityID = cityInfo.getCityID();
				viewHolder.mCancelButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// cancel the map download
						sendState(CityItemInfo.STATE_DOWNLOADCANCEL,cityID,0);
					}

				});

				// Status wording and an ARGB text color are picked from the exact state;
				// STATE_DOWNLOADSTARTED and STATE_DOWNLOADPAUSED both fall through to the final
				// else.
				String statusStr;
				if(cityInfo.getState() == CityItemInfo.STATE_DOWNLOADING)
				{
					viewHolder.mProcessTextView.setTextColor(0xff00a5eb);
					statusStr = "下载中";
				}
				else if(cityInfo.getState() == CityItemInfo.STATE_DOWNLOAD)
				{
					viewHolder.mProcessTextView.setTextColor(0xff00a5eb);
					statusStr = "等待下载";
				}
				else if(cityInfo.getState() == CityItemInfo.STATE_DOWNLOADCONNECTING)
				{
					viewHolder.mProcessTextView.setTextColor(0xff00a5eb);
					statusStr = "连接中";
				}
				else if(cityInfo.getState() == CityItemInfo.STATE_DOWNLOADFAILED)
				{
					viewHolder.mProcessTextView.setTextColor(0xffa0783c);
					statusStr = "下载出错，已暂停";
				}
				else if(cityInfo.getState() == CityItemInfo.STATE_UNZIP)
				{
					viewHolder.mProcessTextView.setTextColor(0xffa0783c);
					statusStr = "等待解压缩开始";
				}
				else
				{
					viewHolder.mProcessTextView.setTextColor(0xffa0783c);
					statusStr = "已暂停";
				}
				// Each size prints as a whole part, bytes/1024/1000, and a two-digit fraction,
				// bytes/1024/10 % 100; for 5,242,880 bytes that is 5120/1000 = 5 and 512 % 100 =
				// 12, giving "5.12 MB".
				viewHolder.mProcessTextView.setText(statusStr + " " + cityInfo.getProgress()/1024/1000+"."+String.format(Locale.US, "%02d", cityInfo.getProgress()/1024/10%100)+" MB / "
						+cityInfo.getMapSize()/1024/1000+"."+String.format(Locale.US, "%02d", cityInfo.getMapSize()/1024/10%100)+" MB");
	
				
				// The bar's range is the raw byte count, so the progress and the map size must use
				// the same unit.
				viewHolder.mProgressBar.setMax(cityInfo.getMapSize());
				viewHolder.mProgressBar.setProgress(cityInfo.getProgress());

				break;
			}
			// Unzipping shows the status text and the progress bar but no cancel button.
			case CityItemInfo.STATE_UNZIPPING:
			{				
				viewHolder.mProcessTextView.setVisibility(View.VISIBLE);
				viewHolder.mProgressBar.setVisibility(View.VISIBLE);
				viewHolder.mProcessTextView.setTextColor(0xff00a5eb);
				viewHolder.mProcessTextView.setText("解压中，请稍候 ");

				viewHolder.mProgressBar.setMax(cityInfo.getMapSize());
				viewHolder.mProgressBar.setProgress(cityInfo.getProgress());
				break;
			}

			}
		}
		else
		{
			// Types other than 4 hide the title unless type 3 turns it back on; types 0 and 2 show
			// the same views, and any other type shows nothing.
			viewHolder.mTitleView.setVisibility(View.GONE);
			if(type == 3)
			{
				viewHolder.mTitleView.setVisibility(View.VISIBLE);
				viewHolder.mTitleView.setText(cityInfo.getTitle());
				viewHolder.mTitleView.setTextColor(0xff000000);
			}
			else if(type == 0)
			{
				viewHolder.mCommonTitleView.setVisibility(View.VISIBLE);
				viewHolder.mCommonTipView.setVisibility(View.VISIBLE);
				viewHolder.mCommonTitleView.setText(cityInfo.getTitle());
				viewHolder.mCommonTipView.setText(cityInfo.getDescription());
			}
			else if(type == 1)
			{
				viewHolder.mNoMapTipView.setVisibility(View.VISIBLE);	
				viewHolder.mNoMapTipView.setText(cityInfo.getTitle());
			}
			else if(type == 2)
			{
				viewHolder.mCommonTitleView.setVisibility(View.VISIBLE);
				viewHolder.mCommonTipView.setVisibility(View.VISIBLE);
				viewHolder.mCommonTitleView.setText(cityInfo.getTitle());
				viewHolder.mCommonTipView.setText(cityInfo.getDescription());
			}
			
		}

		return convertView;
	}

	/**
	 * Caches the row's child views; mImageView is looked up, but getView never changes it.
	 */
	public class ViewHolder {
		public TextView mTitleView;
		public ImageView mImageView;
		public TextView mMapSizeView;
		public TextView mDescriptionView;
		public ImageButton mCancelButton;
		public TextView mProcessTextView;
		public ProgressBar mProgressBar;

		public TextView mNoMapTipView;
		public TextView mCommonTitleView;
		public TextView mCommonTipView;
	}
	
	/**
	 * Posts a message whose what is the state, arg1 the city ID and arg2 taskState; the cancel
	 * button passes STATE_DOWNLOADCANCEL and 0.
	 */
	private void sendState(int state, int cityId, int taskState)
	{
		if(mHandler != null)
		{
			mHandler.sendMessage(mHandler.obtainMessage(state, cityId, taskState));
		}
		
	} 
}
