/*
 * Adapts a list of trip legs for an expandable list: each group row describes one leg, and each
 * child row is one stop with its name and time. All times are milliseconds added to the base time
 * given at construction and formatted with one shared pattern. The leg's type code selects which
 * parts of the group row appear and how the line is drawn. The adapter drives the rows by position
 * only, and getGroup, getChild and the ids are not used for binding.
 */
package com.synoria.taxi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.StationBook;
import com.synoria.taxi.bean.StationInfo;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.CircleView;
import com.synoria.worldlist.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BuzAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<StationBook> datas;
	/**
	 * Base epoch time in milliseconds; every leg and stop time is an offset added to it.
	 */
	private long curr;
	
	
	public BuzAdapter(Context context, List<StationBook> datas, long curr) {
		this.context = context;
		this.datas = datas;
		this.curr = curr;
	}

	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A leg with a null stop list has no children and does not expand.
		List<StationInfo> info = datas.get(groupPosition).getStations();
		return info==null?0:info.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder ;
		//always inflate a fresh view, recycled views are not reused
		if(true){
			groupHolder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.buz, null);

			groupHolder.time = (TextView) convertView.findViewById(R.id.time);
			groupHolder.ll_time = (LinearLayout) convertView.findViewById(R.id.ll_time);
			groupHolder.style = (ImageView) convertView.findViewById(R.id.style);
			groupHolder.departure_station  = (TextView) convertView.findViewById(R.id.departure_station);
			groupHolder.line = (RelativeLayout) convertView.findViewById(R.id.line);
			groupHolder.metro = (LinearLayout) convertView.findViewById(R.id.metro);
			groupHolder.transit = (TextView) convertView.findViewById(R.id.transit);
			groupHolder.final_station = (TextView) convertView.findViewById(R.id.final_station);
			groupHolder.station = (TextView) convertView.findViewById(R.id.station);
			groupHolder.start_end = (LinearLayout) convertView.findViewById(R.id.start_end);
			groupHolder.start = (TextView) convertView.findViewById(R.id.start);
			groupHolder.end = (TextView) convertView.findViewById(R.id.end);
			groupHolder.transit = (TextView) convertView.findViewById(R.id.transit);
			groupHolder.open = (ImageView) convertView.findViewById(R.id.open);
			groupHolder.next = (TextView) convertView.findViewById(R.id.next); 

			convertView.setTag(groupHolder);
		}else{
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		// The activity's theme supplies the open and closed arrow drawables, so the context must
		// be an Activity.
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)context);
		if(isExpanded){
			//展开
			groupHolder.open.setImageDrawable(typedArray.getDrawable(301));
			// Only legs in between hide their time and start/end rows when expanded: with nine
			// legs, positions 0 and 8 keep them and 1 to 7 hide them, so the child rows take their
			// place.
			if(groupPosition!=0 && groupPosition !=getGroupCount()-1){
				groupHolder.start_end.setVisibility(View.GONE);
				groupHolder.time.setVisibility(View.GONE);

			}
		}else{
			//缩小
			groupHolder.open.setImageDrawable(typedArray.getDrawable(300));
			groupHolder.start_end.setVisibility(View.VISIBLE);
			groupHolder.time.setVisibility(View.VISIBLE);
		}
		
		StationBook book = datas.get(groupPosition);
		if(book!=null){
			// Example: a base of 1000000 and a leg time of 60000 give 1060000, one minute later on
			// the clock.
			long time = curr+book.getTime();
			Date nowTime = new Date(time);
	        SimpleDateFormat sdFormatter = new SimpleDateFormat(DateUtils.TIME_FORMAT_TREE);
	        String retStrFormatNowDate = sdFormatter.format(nowTime);
	        groupHolder.time.setText(retStrFormatNowDate);
	        
	        int type = book.getType();
	        String picName = "publictype" + type;
			// The icon is looked up by name, so type 5 needs a drawable named publictype5;
			// getIdentifier returns 0 when none exists.
			int id = context.getResources().getIdentifier(picName, "drawable", SynoriaApplication.getInstance().getPackageName());
	        groupHolder.style.setImageResource(id);
	       
	        // Types 1 and 2 only show the leg's final station; both have no stop list.
	        if(type == 1){
	            //步行
	        	groupHolder.end.setVisibility(View.VISIBLE);
	        	groupHolder.end.setText(book.getFinalStation());
	        }else if(type == 2){
	        	groupHolder.end.setVisibility(View.VISIBLE);
	        	groupHolder.end.setText(book.getFinalStation());
	        }else if(type == 3){
	        	//其他模式,汽车
	        	//出发站点距离离开时间
	        	groupHolder.line.setVisibility(View.VISIBLE);
	        	groupHolder.departure_station.setVisibility(View.VISIBLE);
	        	
	        	// The distance is shown as a raw number of metres.
	        	groupHolder.departure_station.setText(book.getnDistance()+" m");
	        	List<StationInfo> info = book.getStations();
	        	groupHolder.start.setVisibility(View.VISIBLE);
	        	// Start and end labels come from the first and last stops, so a type 3 leg needs
	        	// at least one stop.
	        	groupHolder.start.setText(info.get(0).getStationName());
	        	groupHolder.end.setVisibility(View.VISIBLE);
	        	groupHolder.end.setText(info.get(info.size()-1).getStationName());
	        	groupHolder.open.setVisibility(View.VISIBLE);

	        }else{
	        	//轨道交通
	        	//换乘量，下一站，终点
	        	groupHolder.line.setVisibility(View.VISIBLE);
	        	// Type 4 shows the line as a circle badge; every other type from this branch shows
	        	// it as plain text.
	        	if(book.getType()==4){
		        	groupHolder.metro.setVisibility(View.VISIBLE);
		        	// Each bind adds a new badge, which is safe only because the group view is
		        	// inflated fresh every time.
		        	CircleView circle = new CircleView(context, book.getLine(), Color.BLUE, false, new int [] {0x0f,0x44,0x94});
		        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		        	circle.setLayoutParams(params);
		        	groupHolder.metro.addView(circle);
	        	}else{
		        	groupHolder.transit.setVisibility(View.VISIBLE);
		        	groupHolder.transit.setText(book.getLine());
	        	}
	        	groupHolder.next.setVisibility(View.VISIBLE);
	        	groupHolder.final_station.setVisibility(View.VISIBLE);
	        	groupHolder.final_station.setText(book.getFinalStation());
	        	groupHolder.station.setVisibility(View.VISIBLE);
	        	// The stop count is the child list size, so these types also require a non-null
	        	// stop list.
	        	groupHolder.station.setText(book.getStations().size()+" stations");
	        	groupHolder.open.setVisibility(View.VISIBLE);
	        	List<StationInfo> info = book.getStations();
	        	groupHolder.start.setVisibility(View.VISIBLE);
	        	groupHolder.start.setText(info.get(0).getStationName());
	        	groupHolder.end.setVisibility(View.VISIBLE);
	        	groupHolder.end.setText(info.get(info.size()-1).getStationName());
	        	groupHolder.open.setVisibility(View.VISIBLE);
	        }
		}

	        
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childHolder ;
		//always inflate a fresh view, recycled views are not reused
		if(true){
			childHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.station, null);
			childHolder.time = (TextView) convertView.findViewById(R.id.time);
			childHolder.stationName = (TextView) convertView.findViewById(R.id.stationName);
			convertView.setTag(childHolder);
		}else{
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		// Child positions index straight into the leg's stop list, matching getChildrenCount.
		StationInfo info = datas.get(groupPosition).getStations().get(childPosition);
		childHolder.stationName.setText(info.getStationName());
		long time = curr+info.getTime();
		Date nowTime = new Date(time);
        // A formatter is built on every call, so the shared pattern is used on the main thread
        // without sharing an instance.
        SimpleDateFormat sdFormatter = new SimpleDateFormat(DateUtils.TIME_FORMAT_TREE);
        String retStrFormatNowDate = sdFormatter.format(nowTime);
        childHolder.time.setText(retStrFormatNowDate);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Stop rows do not respond to selection.
		return false;
	}

	public class GroupViewHolder{
		/**
		 * Group views reference these by holder; transit is looked up twice in getGroupView with
		 * the same id.
		 */
		TextView time,station,end;//时间，清单，终点
		LinearLayout start_end,metro;//起点终点，地铁
		ImageView style,open;//样式（小图标）
		TextView departure_station,transit,start,next,final_station;//出发车站，换乘，起点，下一站，终点(文字)
		RelativeLayout line;//包含文字的那几条显示内容
		/**
		 * ll_time is found but never changed by the binding code.
		 */
		LinearLayout ll_time;
	}
	public class ChildViewHolder{
		TextView time,stationName;
	}
}
