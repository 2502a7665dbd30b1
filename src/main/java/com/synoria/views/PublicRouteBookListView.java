/*
 * Builds a vertical list of public-transport route segments, one inflated row per
 * PublicRoadbookBean, each of which can expand into a list of its stations. setDatas clears the
 * layout and calls fillView for every entry with a theme TypedArray. fillView fills the row
 * according to the entry's nModeType and wires click listeners that either toggle the station
 * list, filled on demand by fillChildItemView, or open RoadViewActivity with the converted route.
 * currLightPos, trafficType, mList and now are shared between these calls and the listeners, which
 * read them when clicked. notifyHightLight moves the highlight between rows, using getIds and
 * getPosition to pick the station matching CTopWnd.GetCurrentPathIndex().
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.jnibean.PublicStationBean;
import com.synoria.map.RoadViewActivity;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.List;

/**
 * Child views of this layout are the rows in list order, so getChildAt(i) is the row for
 * mList.get(i); notifyHightLight depends on that one-to-one mapping.
 */
public class PublicRouteBookListView extends LinearLayout {

	/**
	 * Index of the highlighted row; setDatas treats -1 as no highlight. notifyHightLight reads the
	 * old value to clear that row before storing the new one.
	 */
	private int currLightPos;

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * View-wide mode set by setDatas; the value 6 switches every row to expand/collapse behaviour,
	 * and listeners read it when clicked, not when built.
	 */
	private int trafficType;

	/**
	 * Kept after setDatas because click listeners call mList.get(position) and convert the whole
	 * list when opening the map.
	 */
	private List<PublicRoadbookBean> mList;
	
	/**
	 * Clock reading taken per row in fillView; fillChildItemView adds station offsets to it, so it
	 * must have been set by fillView first.
	 */
	private long now;
	public PublicRouteBookListView(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
        initView();
    }

	public PublicRouteBookListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	    initView();
    }
	
	/**
	 * Both constructors call this so the list stacks rows vertically and spans the parent's width
	 * whatever the XML says.
	 */
	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
	/**
	 * 设置数据
	 */
	@SuppressWarnings("deprecation")
	public void setDatas(List<PublicRoadbookBean> list, int hightLight, int type) {
		// Old rows are dropped first, so every call rebuilds from scratch and child index i always
		// matches list index i.
		removeAllViews();
		currLightPos = hightLight;
		trafficType = type;
		mList = list;
		
		// The cast needs mContext to be an Activity; a plain Context here throws
		// ClassCastException.
		TypedArray array = ThemeChangeLogic.getViewTyped((Activity)mContext);

		// theme attribute index of the list background
		setBackgroundDrawable(array.getDrawable(R.styleable.myView_panel_bg));
		if(mList != null && mList.size() > 0) {
			int nSize = mList.size();
			for(int i=0; i<nSize; i++) {
				fillView(mList.get(i), i, hightLight, array);
			}
		}
		// Recycled only after the loop because every fillView call reads drawables from the same
		// array; none of the listeners touch it later.
		array.recycle();
    }
	
	/**
	 * Inflates one row, appends it, then sets texts and visibility by entry.nModeType and attaches
	 * click handlers according to trafficType and nModeType.
	 */
	private void fillView(final PublicRoadbookBean entity, final int position, int hightLight, final TypedArray array){
		// Added to this layout before being filled, so the row's index equals position even if a
		// later step throws.
		View view = mInflater.inflate(R.layout.public_route_book_list_item, null);
		addView(view);
		final View itemView = view.findViewById(R.id.item_view);
		final View topItem = view.findViewById(R.id.top_item);
		final TextView timeText = (TextView) view.findViewById(R.id.time_tv); 
		final ImageView img = (ImageView) view.findViewById(R.id.route_img); 
		final TextView disText = (TextView) view.findViewById(R.id.dis_tv);
		final TextView trafficIconText = (TextView) view.findViewById(R.id.traffic_icon_tv);
		final ImageView nextIcon = (ImageView) view.findViewById(R.id.next_icon);
		final TextView nextStationName = (TextView) view.findViewById(R.id.next_station_tv);
		final TextView stationCount = (TextView) view.findViewById(R.id.station_count_tv);
		
		final View llStartEnd = view.findViewById(R.id.ll_start_end);
		final TextView startText = (TextView) view.findViewById(R.id.start_tv);
		final TextView endText = (TextView) view.findViewById(R.id.end_tv);
		final ImageView openCloseImg = (ImageView) view.findViewById(R.id.open_close_img);
		
		final LinearLayout metroView = (LinearLayout) view.findViewById(R.id.metro_view);
		final LinearLayout childItemContainer = (LinearLayout) view.findViewById(R.id.child_item_container);
		
		
		
		
		llStartEnd.setVisibility(View.VISIBLE);
		if( position != 0 && position != (mList.size() -1)){
			timeText.setVisibility(View.VISIBLE);
		}else{
			timeText.setVisibility(View.VISIBLE);
		}
		
		// A row is highlighted only when its position equals hightLight; -1 turns highlighting off
		// for every row. Day and night use different highlight colours.
		if(position == hightLight && hightLight != -1){
			if(DateUtils.isDayNight())
			itemView.setBackgroundColor(mContext.getResources().getColor(com.login.R.color.item_click_bg));
			else
			itemView.setBackgroundColor(mContext.getResources().getColor(com.login.R.color.item_click_bg_night));
		}else{
			// theme attribute index of the list item background
			itemView.setBackgroundDrawable(array.getDrawable(R.styleable.myView_list_item_bg_theme));

		}
		
		// Arrival time is shown as now + nTime * 1000; for example nTime 90 puts the label 90,000
		// ms after the current time.
		now = System.currentTimeMillis();
		timeText.setText(DateUtils.getTimeStr(now + entity.nTime*1000, DateUtils.TIME_FORMAT_TREE));
		
		int type = entity.nModeType;
		String ModePicName = entity.strModePic;
		int res;
		// The mode picture name is trimmed by Tools.cutPicName and looked up as a drawable in the
		// app package; Resources.getIdentifier returns 0 when no such drawable exists.
		ModePicName = Tools.cutPicName(ModePicName);
		res = mContext.getResources().getIdentifier(ModePicName, "drawable", SynoriaApplication.getInstance().getPackageName());
		img.setImageResource(res);
		
		switch (type) {
		case 1:
			
			nextStationName.setVisibility(View.VISIBLE);
			nextStationName.setText(entity.strlinename);
			
			nextStationName.setVisibility(View.VISIBLE);
			nextStationName.setText(entity.strlinename);
			break;
		case 2:
			nextStationName.setVisibility(View.VISIBLE);
			nextStationName.setText(entity.strlinename);
			break;
		// Mode 3 shows a distance instead of a line name, plus the first and last station names
		// when the station array is non-empty.
		case 3:
			disText.setVisibility(View.VISIBLE);
			disText.setText(UnitConvert.GetDistanceValue(mContext, entity.nDistance).m_strNumberWithUnit);
			
			if (entity.stations.length > 0) {
				startText.setVisibility(View.VISIBLE);
				startText.setText(entity.stations[0].stationName);
				endText.setVisibility(View.VISIBLE);
				endText.setText(entity.stations[entity.stations.length-1].stationName);
			}
			openCloseImg.setVisibility(View.VISIBLE);
			break;
		case 4:
			trafficIconText.setVisibility(View.VISIBLE);
			trafficIconText.setText(entity.strlinename);
			
			nextIcon.setVisibility(View.VISIBLE);
			nextStationName.setVisibility(View.VISIBLE);
			nextStationName.setText(entity.strDirection);
			
			stationCount.setVisibility(View.VISIBLE);
			// Counts stops between first and last station as length - 1, clamped at 0; the
			// singular string is used for 0 or 1. Five stations give "4" with sStations, two give
			// "1" with sStation.
			int numberCount = 0;
			if(entity.stations.length-1 >=0){
				numberCount = entity.stations.length-1;
			}
			stationCount.setText(numberCount + " " + (numberCount <= 1 ? (mContext.getString(com.login.R.string.sStation)) : mContext.getString(com.login.R.string.sStations)));

			if(entity.stations.length > 0){
				startText.setVisibility(View.VISIBLE);
				startText.setText(entity.stations[0].stationName);
				endText.setVisibility(View.VISIBLE);
				endText.setText(entity.stations[entity.stations.length-1].stationName);
			}
			
			openCloseImg.setVisibility(View.VISIBLE);

			
			break;
		case 5:

			trafficIconText.setVisibility(View.VISIBLE);
			trafficIconText.setText(entity.strlinename);
			
			nextIcon.setVisibility(View.VISIBLE);
			nextStationName.setVisibility(View.VISIBLE);
			nextStationName.setText(entity.strDirection);
			
			stationCount.setVisibility(View.VISIBLE);
			
			int stationCountNumber = 0;
			if(entity.stations.length-1 >=0){
				stationCountNumber = entity.stations.length-1;
			}
			stationCount.setText(stationCountNumber + " " + (stationCountNumber <= 1 ? (mContext.getString(com.login.R.string.sStation)) : mContext.getString(com.login.R.string.sStations)));

			if(entity.stations.length > 0){
				startText.setVisibility(View.VISIBLE);
				startText.setText(entity.stations[0].stationName);
				endText.setVisibility(View.VISIBLE);
				endText.setText(entity.stations[entity.stations.length-1].stationName);
			}

			openCloseImg.setVisibility(View.VISIBLE);

			break;
		case 6:
			trafficIconText.setVisibility(View.VISIBLE);
			trafficIconText.setText(entity.strlinename);
			
			nextIcon.setVisibility(View.VISIBLE);
			nextStationName.setVisibility(View.VISIBLE);
			nextStationName.setText(entity.strDirection);
			
			stationCount.setVisibility(View.VISIBLE);
			
			// Unlike modes 4 and 5, this uses the singular string only for exactly 1. An empty
			// array gives 0.
			if(entity.stations.length-1 == 1)
			   stationCount.setText((entity.stations.length-1) + " " + mContext.getString(com.login.R.string.sStation));
			else
				stationCount.setText(Math.max(0, entity.stations.length-1) + " " + mContext.getString(com.login.R.string.sStations));

			if(entity.stations.length > 0){
				startText.setVisibility(View.VISIBLE);
				startText.setText(entity.stations[0].stationName);
				endText.setVisibility(View.VISIBLE);
				endText.setText(entity.stations[entity.stations.length-1].stationName);
			}

			openCloseImg.setVisibility(View.VISIBLE);
			
			break;
		case 7:
			
			trafficIconText.setVisibility(View.VISIBLE);
			trafficIconText.setText(entity.strlinename);
			
			nextIcon.setVisibility(View.VISIBLE);
			nextStationName.setVisibility(View.VISIBLE);
			nextStationName.setText(entity.strDirection);
			
			stationCount.setVisibility(View.VISIBLE);
			
			// Same counting rule as mode 6: two stations give "1" with sStation, one station gives
			// "0" with sStations.
			if(entity.stations.length-1 == 1)
				stationCount.setText((entity.stations.length-1) + " " + mContext.getString(com.login.R.string.sStation));
			else
				stationCount.setText(Math.max(0, entity.stations.length-1) + " " + mContext.getString(com.login.R.string.sStations));

			if(entity.stations.length > 0){
				startText.setVisibility(View.VISIBLE);
				startText.setText(entity.stations[0].stationName);
				endText.setVisibility(View.VISIBLE);
				endText.setText(entity.stations[entity.stations.length-1].stationName);
			}

			openCloseImg.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// In mode 6 the station list is toggled once while building, so its starting state is the
		// opposite of the layout's default; the same toggle runs again on each topItem click.
		if (trafficType == 6) {
			if (childItemContainer.getVisibility() == View.VISIBLE) {
				llStartEnd.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.VISIBLE);
				childItemContainer.setVisibility(View.GONE);
				openCloseImg.setImageResource(com.login.R.drawable.download_showlist);
			}else{
				llStartEnd.setVisibility(View.GONE);
				timeText.setVisibility(View.INVISIBLE);
				childItemContainer.setVisibility(View.VISIBLE);
				openCloseImg.setImageResource(com.login.R.drawable.download_hidelist);
			}
			
			// Stations are inflated only the first time the list is shown or toggled, so repeated
			// toggles do not duplicate child rows.
			if (childItemContainer.getChildCount() == 0) {
				fillChildItemView(entity.stations, childItemContainer, position);
			}
			
			int childCount = childItemContainer.getChildCount();
			
			// Only the highlighted row that is expanded gets a station highlight; the child at the
			// index from getPosition is coloured and every other child gets the plain list
			// background.
			if (currLightPos == position && childItemContainer.getVisibility() == View.VISIBLE) {
				int[] ids = getIds(entity.stations);
				int posit = getPosition(ids, CTopWnd.GetCurrentPathIndex());
				if (posit != -1) {
					for (int i = 0; i < childCount; i++) {
						View child = childItemContainer.getChildAt(i);
						if (child != null) {
							if (posit == i) {
								if(DateUtils.isDayNight())
								child.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.login.R.color.item_click_bg));
								else
								child.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.login.R.color.item_click_bg_night));
							}else {
								if(DateUtils.isDayNight())
								child.findViewById(R.id.public_item_child_view).setBackgroundResource(com.login.R.drawable.list_item_bg);
								else
								child.findViewById(R.id.public_item_child_view).setBackgroundResource(com.login.R.drawable.list_item_bg_night);
								
							}
						}
					}
				}
			}
		}
		

		// Clicking the station list collapses it in mode 6; in any other mode it opens the map for
		// this row instead.
		childItemContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(trafficType == 6) {  //展开折叠列表
					if (childItemContainer.getVisibility() == View.VISIBLE) {
						llStartEnd.setVisibility(View.VISIBLE);
						timeText.setVisibility(View.VISIBLE);
						childItemContainer.setVisibility(View.GONE);
						openCloseImg.setImageResource(com.login.R.drawable.download_showlist);
					}
				}else{//进入地图模式
					// The map screen receives this row converted by RouteLogic, the whole list
					// converted the same way, and the current trafficType.
					Intent intent = new Intent(mContext, RoadViewActivity.class);
					intent.putExtra("roadBook", RouteLogic.getInstance().publicToRoadbook(mList.get(position)));
					// The cast to Serializable throws ClassCastException if publicToRoadbookList
					// returns a list type that does not implement it.
					intent.putExtra("ResultList", (Serializable) RouteLogic.getInstance().publicToRoadbookList(mList));
					intent.putExtra("transport", trafficType);
					mContext.startActivity(intent);
				}
			}
		});
		
		// Mode 6 puts the expand/collapse toggle on the top part of the row; other modes choose
		// handlers by the entry's own nModeType.
		if(trafficType == 6){
			topItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {   //展开折叠列表
					
					if (childItemContainer.getVisibility() == View.VISIBLE) {
						llStartEnd.setVisibility(View.VISIBLE);
						timeText.setVisibility(View.VISIBLE);
						childItemContainer.setVisibility(View.GONE);
						openCloseImg.setImageResource(com.login.R.drawable.download_showlist);
					}else{
						llStartEnd.setVisibility(View.GONE);
						timeText.setVisibility(View.INVISIBLE);
						childItemContainer.setVisibility(View.VISIBLE);
						openCloseImg.setImageResource(com.login.R.drawable.download_hidelist);
					}
					
					if (childItemContainer.getChildCount() == 0) {
						fillChildItemView(entity.stations, childItemContainer, position);
					}
					
					int childCount = childItemContainer.getChildCount();
					
					if (currLightPos == position && childItemContainer.getVisibility() == View.VISIBLE) {
						int[] ids = getIds(entity.stations);
						int posit = getPosition(ids, CTopWnd.GetCurrentPathIndex());
						if (posit != -1) {
							for (int i = 0; i < childCount; i++) {
								View child = childItemContainer.getChildAt(i);
								if (child != null) {
									if (posit == i) {
										if(DateUtils.isDayNight())
										child.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.login.R.color.item_click_bg));
										else
										child.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.login.R.color.item_click_bg_night));

									}else {
										if(DateUtils.isDayNight())
										child.findViewById(R.id.public_item_child_view).setBackgroundResource(com.login.R.drawable.list_item_bg);
										else
										child.findViewById(R.id.public_item_child_view).setBackgroundResource(com.login.R.drawable.list_item_bg_night);

									}
								}
							}
						}
					}
					
				}
			});
		}else{
			// Mode types 1 and 2 have no station list to expand, so the whole row opens the map.
			switch (entity.nModeType) {
				case 1:
				case 2:
					itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, RoadViewActivity.class);
							intent.putExtra("roadBook", RouteLogic.getInstance().publicToRoadbook(mList.get(position)));
							intent.putExtra("ResultList", (Serializable) RouteLogic.getInstance().publicToRoadbookList(mList));
							intent.putExtra("transport", trafficType);
							mContext.startActivity(intent);
							
						}
					});
					break;

				// For every other mode type the row body toggles the station list while the top
				// part opens the map; the toggle code repeats the mode 6 handler.
				default:
					itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {   //展开折叠列表
							
							if (childItemContainer.getVisibility() == View.VISIBLE) {
								llStartEnd.setVisibility(View.VISIBLE);
								timeText.setVisibility(View.VISIBLE);
								childItemContainer.setVisibility(View.GONE);
								openCloseImg.setImageResource(com.login.R.drawable.download_showlist);
							}else{
								llStartEnd.setVisibility(View.GONE);
								timeText.setVisibility(View.INVISIBLE);
								childItemContainer.setVisibility(View.VISIBLE);
								openCloseImg.setImageResource(com.login.R.drawable.download_hidelist);
							}
							
							if (childItemContainer.getChildCount() == 0) {
								fillChildItemView(entity.stations, childItemContainer, position);
							}
							
							int childCount = childItemContainer.getChildCount();
							
							if (currLightPos == position && childItemContainer.getVisibility() == View.VISIBLE) {
								int[] ids = getIds(entity.stations);
								int posit = getPosition(ids, CTopWnd.GetCurrentPathIndex());
								if (posit != -1) {
									for (int i = 0; i < childCount; i++) {
										View child = childItemContainer.getChildAt(i);
										if (child != null) {
											if (posit == i) {
												if(DateUtils.isDayNight())
												child.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.login.R.color.item_click_bg));
												else
												child.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.login.R.color.item_click_bg_night));

											}else {
												if(DateUtils.isDayNight())
												child.findViewById(R.id.public_item_child_view).setBackgroundResource(com.login.R.drawable.list_item_bg);
												else
												child.findViewById(R.id.public_item_child_view).setBackgroundResource(com.login.R.drawable.list_item_bg_night);

											}
										}
									}
								}
							}
							
						}
					});
					
					
					// Registered after itemView's listener; each view keeps its own, so a tap on
					// topItem opens the map rather than toggling.
					topItem.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, RoadViewActivity.class);
							intent.putExtra("roadBook", RouteLogic.getInstance().publicToRoadbook(mList.get(position)));
							intent.putExtra("ResultList", (Serializable) RouteLogic.getInstance().publicToRoadbookList(mList));
							intent.putExtra("transport", trafficType);
							mContext.startActivity(intent);
						}
					});
					
					break;
			}
		}
		
		
	}
	
	/**
	 * Returns each station's nPathIndex in the same order as the array, or null for a null array,
	 * so index i matches child row i.
	 */
	private int[] getIds(PublicStationBean[] stations) {
    	if (stations != null) {
    		int[] ids  = new int[stations.length];
    		for (int i = 0; i < stations.length; i++) {
    			ids[i] = stations[i].nPathIndex;
			}
    		return ids;
    	}
		return null;
    }
    
	/**
	 * Returns the first index whose path index is at least d. With ids {3, 7, 12}: d 8 gives 1, d
	 * 3 gives 0.
	 */
	private int getPosition(int[] ids, int d) {
     	if (ids != null && ids.length > 0) {
     		int le = ids.length;
     		for (int j = 0; j < le; j++) {
				if (ids[j] >= d) {
					return j;
				}
			}
		}
    	// Reached for null or empty ids or when every id is below d, so d 20 with {3, 7, 12} gives
    	// 0 and the first station is chosen.
    	return 0;
    }
	
	/**
	 * Moves the highlight to the row at position; -1 is ignored and leaves the current highlight
	 * in place.
	 */
	public void notifyHightLight(int position) {

		if (position != -1 ) {
			// The previous row is cleared first, including all its station children when its list
			// is expanded; getChildAt returns null for an index outside the list, which skips this
			// step.
			View view = getChildAt(currLightPos);
			if (view != null) {
				if(DateUtils.isDayNight())
				view.findViewById(R.id.item_view).setBackgroundResource(com.login.R.drawable.list_item_bg);
				else
				view.findViewById(R.id.item_view).setBackgroundResource(com.login.R.drawable.list_item_bg_night);

				LinearLayout childItemContainer = (LinearLayout) view.findViewById(R.id.child_item_container);
				
				if (childItemContainer.getVisibility() == View.VISIBLE) {
					int childCount = childItemContainer.getChildCount();
					if (childCount > 0) {
						for (int i = 0; i < childCount; i++) {
							View child = childItemContainer.getChildAt(i);
							if(DateUtils.isDayNight())
							child.findViewById(R.id.public_item_child_view).setBackgroundResource(com.login.R.drawable.list_item_bg);
							else
							child.findViewById(R.id.public_item_child_view).setBackgroundResource(com.login.R.drawable.list_item_bg_night);

						}
					}
				}
			}
			
			// Stored before the new row is looked up, so currLightPos changes even when position
			// has no row.
			currLightPos = position;
			view = getChildAt(currLightPos);
			if (view != null) {
				if(DateUtils.isDayNight())
				view.findViewById(R.id.item_view).setBackgroundColor(getResources().getColor(com.login.R.color.item_click_bg));
				else
				view.findViewById(R.id.item_view).setBackgroundColor(getResources().getColor(com.login.R.color.item_click_bg_night));

				LinearLayout childItemContainer = (LinearLayout) view.findViewById(R.id.child_item_container);
				
				if (childItemContainer.getVisibility() == View.VISIBLE) {
					int childCount = childItemContainer.getChildCount();
					if (childCount > 0) {
						// Uses mList, so the list passed to setDatas must still match the rows
						// shown; the station whose path index first reaches the current path index
						// is highlighted.
						int[] ids = getIds(mList.get(currLightPos).stations);
						int ppp = getPosition(ids, CTopWnd.GetCurrentPathIndex());
						for (int i = 0; i < childCount; i++) {
							View child = childItemContainer.getChildAt(i);
							if (ppp == i) {
								if(DateUtils.isDayNight())
								child.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.login.R.color.item_click_bg));
								else
								child.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.login.R.color.item_click_bg_night));

							}else {
								if(DateUtils.isDayNight())
								child.findViewById(R.id.public_item_child_view).setBackgroundResource(com.login.R.drawable.list_item_bg);
								else
								child.findViewById(R.id.public_item_child_view).setBackgroundResource(com.login.R.drawable.list_item_bg_night);

							}
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Appends one child row per station in array order, with time, turn picture and name; a null
	 * or empty array adds nothing.
	 */
	public void fillChildItemView(PublicStationBean[] stations, LinearLayout childItemContainer, int position) {
		if (stations != null && stations.length > 0) {
			int ln = stations.length;
			for (int i = 0; i < ln; i++) {
				PublicStationBean station = stations[i];
				View childView = mInflater.inflate(R.layout.public_route_station_list_item, null);
				// Added in station order, so child i corresponds to stations[i] and to ids[i] from
				// getIds.
				childItemContainer.addView(childView);
				
				TextView timeTextView = (TextView) childView.findViewById(com.login.R.id.time);
				ImageView iconImageView = (ImageView) childView.findViewById(R.id.img);
				TextView stopName = (TextView) childView.findViewById(R.id.stationName);
				
				// Uses the now value from the most recent fillView call, so station times share
				// the same clock reading as that row's time.
				timeTextView.setText(DateUtils.getTimeStr(now + station.nTime*1000, DateUtils.TIME_FORMAT_TREE));
				String picName = stations[i].strTurnPic;
				int res;
				picName = Tools.cutPicName(picName);
				res = mContext.getResources().getIdentifier(picName, "drawable", SynoriaApplication.getInstance().getPackageName());
				iconImageView.setImageResource(res);
				stopName.setText(station.stationName);
				
			}
		}
	}
	
	public void setPublicTextLanguage() {
		
    }
	
	public void publicDayNight(TypedArray array) {
	}
	
	public void recycleRouteBook(){
	}

}
