/*
 * Binds each CityItemInfo in the list to a reused download row through a ViewHolder. Before every
 * bind it hides all optional children, then shows only the ones that the item type needs. For type
 * 4 the download state also decides which children appear. Type 4 rows show a flag, title, size or
 * progress text and a progress bar. Types 0 to 3 show section or tip rows with their own
 * backgrounds. Pressing cancel during a download sends a message through the Handler given at
 * construction.
 */
package com.synoria.worldlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.worldlist.cityinfo.CityItemInfo;

import java.util.List;

public class CityListViewAdapter extends ArrayAdapter<CityItemInfo> {
	private static final String TAG = "CityListViewAdapter";
	
	/**
	 * Holds the child views of a row, found once at inflation and stored as the row's tag, so
	 * recycled rows skip findViewById.
	 */
	public class ViewHolder{
		public TextView mTitleView;
		public ImageView mImageView;
		public TextView mMapSizeView;		
		public TextView mDescriptionView;
		public ImageButton mCancelButton;
		public TextView mProcessTextView;
		public ProgressBar mProgressBar;
		
		public TextView mCommonTitleView;
		public TextView mCommonTipView;
		public TextView mNoMapTipView;
	}
	
	private Context mContext = null;
	/**
	 * May be null, and sendState then drops every message.
	 */
	private Handler mHandler = null;
	
	public CityListViewAdapter(Context context, int textViewResourceId,
			List<CityItemInfo> objects, Handler handler) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mHandler = handler;
	}
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {     
			View rowView = convertView;
			ViewHolder holder = null;
			// A null convertView means a new row is inflated; otherwise the holder is taken from
			// the tag set here on an earlier call.
			if(rowView == null){
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.file_download_row, parent, false);
				
				holder = new ViewHolder();
				holder.mTitleView = (TextView) rowView.findViewById(R.id.downloadTitle);
				holder.mImageView = (ImageView) rowView.findViewById(R.id.downloadImage);
				holder.mMapSizeView = (TextView) rowView.findViewById(R.id.downloadFileSize);
				holder.mDescriptionView = (TextView) rowView.findViewById(R.id.downloadDescription);
				holder.mCancelButton = (ImageButton) rowView.findViewById(R.id.cancelButton);
				holder.mProcessTextView = (TextView) rowView.findViewById(R.id.downloadStateText);
				holder.mProgressBar = (ProgressBar) rowView.findViewById(R.id.downloadProgressBar);
				holder.mCommonTitleView = (TextView) rowView.findViewById(R.id.commontitle);
				holder.mCommonTipView = (TextView) rowView.findViewById(R.id.commontip);
				holder.mNoMapTipView = (TextView) rowView.findViewById(R.id.nomaptip);
				
				rowView.setTag(holder);
			}else{
				holder=(ViewHolder)rowView.getTag();
			}

			//first make all children gone (like recycle)
			holder.mMapSizeView.setVisibility(View.GONE);
			holder.mDescriptionView.setVisibility(View.GONE);
			holder.mCancelButton.setVisibility(View.GONE);
			holder.mProcessTextView.setVisibility(View.GONE);
			holder.mProgressBar.setVisibility(View.GONE);
			holder.mCommonTitleView.setVisibility(View.GONE);
			holder.mCommonTipView.setVisibility(View.GONE);
			holder.mNoMapTipView.setVisibility(View.GONE);
			
			CityItemInfo itemInfo = getItem(position);
			int type = itemInfo.getType();
			
			//handle city info
			if(4 == type){
				holder.mTitleView.setVisibility(View.VISIBLE);
				holder.mImageView.setVisibility(View.VISIBLE);
				// The flag is decoded from the file on every bind, on the calling thread.
				Bitmap flagMap = BitmapFactory.decodeFile(itemInfo.getImagePath());
				holder.mImageView.setImageBitmap(flagMap);
				
				// Type 3 rows set the title to black, so city rows restore their own color and
				// background on every bind.
				holder.mTitleView.setTextColor(mContext.getResources().getColor(R.color.dark_blue));
				holder.mTitleView.setText(itemInfo.getTitle());
				rowView.setBackgroundColor(0xFFFFFFFF);
				
				int state = itemInfo.getState();
				//handle download state
				if(CityItemInfo.STATE_NODOWNLOAD == state ||
					CityItemInfo.STATE_READYTOOPEN == state ||
					CityItemInfo.STATE_NEEDUPDATEMAP == state ||					
					CityItemInfo.STATE_NOUNZIP == state){
					holder.mMapSizeView.setVisibility(View.VISIBLE);
					holder.mDescriptionView.setVisibility(View.VISIBLE);
					holder.mMapSizeView.setText(String.valueOf(itemInfo.getMapSize()/1024/1000) + " MB");
					if(CityItemInfo.STATE_NEEDUPDATEMAP == state){
						holder.mDescriptionView.setText("离线地图需要更新，点击更新");
						holder.mDescriptionView.setTextColor(0xFFB42828);
					}else if(CityItemInfo.STATE_NOUNZIP == state){
						holder.mDescriptionView.setText("点击解压缩");
						holder.mDescriptionView.setTextColor(0xFF7B7979);
					}else{
						holder.mDescriptionView.setText(itemInfo.getDescription());
						holder.mDescriptionView.setTextColor(0xFF7B7979);
					}
				}else if(CityItemInfo.STATE_DOWNLOADING == state ||
						CityItemInfo.STATE_DOWNLOAD == state ||
						CityItemInfo.STATE_DOWNLOADCONNECTING == state ||
						CityItemInfo.STATE_DOWNLOADSTARTED == state ||
						CityItemInfo.STATE_DOWNLOADPAUSED == state ||
						CityItemInfo.STATE_DOWNLOADFAILED == state ||
						CityItemInfo.STATE_UNZIP == state){
					
					holder.mCancelButton.setVisibility(View.VISIBLE);
					holder.mProcessTextView.setVisibility(View.VISIBLE);
					holder.mProgressBar.setVisibility(View.VISIBLE);
					
					// Copied to a final local so the listener captures this row's city. The
					// listener is replaced on every bind, so a recycled row never cancels its
					// earlier city.
					final int cityID = itemInfo.getCityID();
					//set event listener of cancel button
					holder.mCancelButton.setOnClickListener(new View.OnClickListener(){  
					      @Override  
					      public void onClick(View arg0) {  
					                        
					    	  // Sends STATE_DOWNLOADCANCEL with arg1 set to the city ID.
					    	  sendState(CityItemInfo.STATE_DOWNLOADCANCEL, cityID, 0);
					  		} 					  }); 
					
					String strState;
					if(CityItemInfo.STATE_DOWNLOADING == state){
						strState = "下载中";
						holder.mProcessTextView.setTextColor(0xFF00A5EB);
					}else if(CityItemInfo.STATE_DOWNLOAD == state){
						strState = "等待下载";
						holder.mProcessTextView.setTextColor(0xFF00A5EB);
					}else if(CityItemInfo.STATE_DOWNLOADCONNECTING == state){
						strState = "连接中";	
						holder.mProcessTextView.setTextColor(0xFF00A5EB);
					}else if(CityItemInfo.STATE_DOWNLOADFAILED == state){
						strState = "下载出错，已暂停";	
						holder.mProcessTextView.setTextColor(0xFFA0783C);
					}else if(CityItemInfo.STATE_UNZIP == state) {
						strState = "等待解压缩开始";
						holder.mProcessTextView.setTextColor(0xFFA0783C);
					}else{
						strState = "已暂停";	
						holder.mProcessTextView.setTextColor(0xFFA0783C);
					}

					// Bytes are shown as MB with two decimals from integer math: 3,276,800 gives
					// 3200 KB, so 3 whole and 320 % 100 = 20, which is "3.20". For 1,034,240 the
					// remainder 1 is padded to "01", which is "1.01".
					strState += " " + String.valueOf(itemInfo.getProgress()/1024/1000)
							+ "." + (itemInfo.getProgress()/1024/10%100 < 10 ? "0" : "")
							+ String.valueOf(itemInfo.getProgress()/1024/10%100) + " MB / "
							+ String.valueOf(itemInfo.getMapSize()/1024/1000)
							+ "." + (itemInfo.getMapSize()/1024/10%100 < 10 ? "0" : "")
							+ String.valueOf(itemInfo.getMapSize()/1024/10%100) + " MB";

					holder.mProcessTextView.setText(strState);
					// The bar uses raw byte counts, with the map size as maximum, so progress
					// equals map size when the bar is full.
					holder.mProgressBar.setMax(itemInfo.getMapSize());
					holder.mProgressBar.setProgress(itemInfo.getProgress());
					
				}else if(CityItemInfo.STATE_UNZIPPING == state){
					holder.mProcessTextView.setVisibility(View.VISIBLE);
					holder.mProgressBar.setVisibility(View.VISIBLE);
										
					holder.mProcessTextView.setTextColor(0xFF00A5EB);
					holder.mProcessTextView.setText("解压中，请稍候 ");
					
					holder.mProgressBar.setMax(itemInfo.getMapSize());
					holder.mProgressBar.setProgress(itemInfo.getProgress());
				}
				
			}else{//handle others type
				holder.mTitleView.setVisibility(View.GONE);
				holder.mImageView.setVisibility(View.GONE);
				// Types 0 and 2 use the same two common views and differ only in background color.
				if(3 == type){
					holder.mTitleView.setVisibility(View.VISIBLE);
					holder.mTitleView.setText(itemInfo.getTitle());
					holder.mTitleView.setTextColor(0xFF000000);
					rowView.setBackgroundColor(0xFFEBEBEB);
				}else if(0 == type){
					holder.mCommonTitleView.setVisibility(View.VISIBLE);
					holder.mCommonTipView.setVisibility(View.VISIBLE);
					holder.mCommonTitleView.setText(itemInfo.getTitle());
					holder.mCommonTipView.setText(itemInfo.getDescription());
					rowView.setBackgroundColor(0xFF46B487);
				}else if(1 == type){
					holder.mNoMapTipView.setVisibility(View.VISIBLE);
					holder.mNoMapTipView.setText(itemInfo.getTitle());
					rowView.setBackgroundColor(0xFFEBEBEB);
				}else if(2 == type){
					holder.mCommonTitleView.setVisibility(View.VISIBLE);
					holder.mCommonTipView.setVisibility(View.VISIBLE);
					holder.mCommonTitleView.setText(itemInfo.getTitle());
					holder.mCommonTipView.setText(itemInfo.getDescription());
					rowView.setBackgroundColor(0xFF00AAA5);
				}
			}
			
	        return rowView;  
	    }
		/**
		 * Sends a message whose what is the state and whose args are arg1 and arg2, only if a
		 * handler was given.
		 */
		private void sendState(int state, int arg1, int arg2){
			if(mHandler != null){
				mHandler.sendMessage(mHandler.obtainMessage(state, arg1, arg2));	
			}
		}
}
