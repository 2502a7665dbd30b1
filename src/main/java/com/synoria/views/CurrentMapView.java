/*
 * Shows the download entry for the map package at the current map centre, reusing the
 * download-list row layout. refreshData posts to CommonApplication.zorroHandler, which asks
 * CTopWnd for the centre package id and sends it to mHandler. mHandler looks up the DownloadInfo
 * and calls fillData. fillData fills the row only when that map is not yet downloaded; otherwise
 * it only updates the optional tip text.
 */
package com.synoria.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.download.DownloadMapUtils;
import com.synoria.CTopWnd;
import com.synoria.utils.UnitConvert;
import com.login.R;

public class CurrentMapView extends LinearLayout  {
	private static final int CURRENT_MAP_CENTER = 1;
	private Context mContext;
	private ImageView countryIcon;
	private TextView cityName;
	private TextView mapSize;
	private TextView cityInfo;
	private LayoutInflater mInflater;
	private View view;
	private TextView tipTextView;
	private TextView countryname;
	
	/**
	 * Created with the no-argument constructor, so it delivers on the looper of the thread that
	 * constructs the view.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what)
			{
			case CURRENT_MAP_CENTER:
				int mapId = msg.arg1;
				// Ids of 0 or less, and entries without city info, leave the row as it was.
				if(mapId>0){
					DownloadInfo downloadInfo = DownloadMapUtils.getDownloadInfoById(mapId);
					if(downloadInfo!=null&&downloadInfo.getCityItemInfo()!=null){
						fillData(downloadInfo);
					}
				}
				break;			
			}
		}
	};
	public void DisplayLine(){
		view.findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
	}
	/**
	 * The tip text view is set only here; the other constructors leave it null, and fillData then
	 * skips the tip.
	 */
	public CurrentMapView(Context context,TextView tipTextView) {
		super(context);
		this.mContext = context;
		this.tipTextView = tipTextView;
		initView();
	}
	public CurrentMapView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}
    public CurrentMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

	/**
	 * This constructor also calls initView, like the others.
	 */
	public CurrentMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }
    
    private void initView(){
    	mInflater = LayoutInflater.from(mContext);
    	// Inflated without a parent, so the root may have no layout params; the block below gives
    	// it match-parent width in either case.
    	view = mInflater.inflate(R.layout.item_download_downloading_layout, null,false);
    	LinearLayout constantLayout = (LinearLayout)view.findViewById(R.id.root_layout);
    	ViewGroup.LayoutParams params = constantLayout.getLayoutParams();
		if(params==null){
			params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);	
		}else{
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		constantLayout.setLayoutParams(params);
		countryIcon = (ImageView)view.findViewById(R.id.city_icon);
		cityName = (TextView)view.findViewById(R.id.city_name);
		mapSize = (TextView)view.findViewById(R.id.map_size_text);
		cityInfo = (TextView)view.findViewById(R.id.city_list_info);
		countryname = (TextView)view.findViewById(R.id.country_name);
		// The divider starts hidden; DisplayLine and hideDividerLine toggle it later.
		view.findViewById(R.id.divider_line).setVisibility(View.GONE);
    	addView(view);
    }
    
    public void refreshData(){
    	CommonApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				int curMapId = CTopWnd.GetMapCenterPackageId();
				Message msg = mHandler.obtainMessage();
				msg.what = CURRENT_MAP_CENTER;
				msg.arg1 = curMapId;
				mHandler.sendMessage(msg);
			}
		});
    }
    
    public void fillData(DownloadInfo downloadInfo){
    	if(!DownloadMapUtils.isMapDownloaded(downloadInfo.getMapId())){
    		if(tipTextView!=null){
        		tipTextView.setText(mContext.getString(R.string.sNoMoreData));
        	}
    		DownloadMapUtils.addCountryIcon(mContext, countryIcon, DownloadMapUtils.getCountryIcon(downloadInfo.getMapId()));
    		// Hidden when empty or equal to the city title, and shown again otherwise.
    		if(TextUtils.isEmpty(downloadInfo.getCountryName()) || downloadInfo.getCountryName().equals(downloadInfo.getCityItemInfo().getTitle())){
    			countryname.setVisibility(View.GONE);
    		}else{
    			countryname.setText(downloadInfo.getCountryName());
    			countryname.setVisibility(View.VISIBLE);
    		}
    		cityName.setText(downloadInfo.getCityItemInfo().getTitle());
    		cityInfo.setText(downloadInfo.getCityItemInfo().getCityList());
    		try {
    			// getNaviMapSize is read as kilobytes and scaled to bytes, e.g. "2048" becomes
    			// 2097152 before UnitConvert formats it; a value that fails to parse leaves the
    			// size text unchanged.
    			String size = UnitConvert.getFileSizeStr(Long.parseLong(downloadInfo.getNaviMapSize())*1024, false);
    			mapSize.setText(size);
			} catch (Exception e) {
			}
    		return;
    	}
    	// Reached only for a downloaded map, where the row's views keep their previous contents.
    	if(tipTextView!=null){
    		tipTextView.setText(mContext.getString(R.string.sNoInformation));
    	}
    }
    
    public void hideDividerLine(){
    	view.findViewById(R.id.divider_line).setVisibility(View.GONE);
    }

	
}
