/*
 * Feeds a list view with a mixed list of subway entries using two row layouts. History entries
 * show only a name. Every other entry is treated as a station and shows a highlighted name
 * followed by a row of circular line badges. getView asks getItemViewType, which tests for
 * SubwayHistoryBean, and hands off to the matching create method. Each create method reuses a
 * recycled row through the holder stored in its tag, and setData and remove both change the
 * backing list and then trigger a redraw.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.bean.SubwayStationItemBean;
import com.synoria.map.bean.SubwayBean;
import com.synoria.map.bean.SubwayHistoryBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.synoria.views.CircleView;
import com.synoria.worldlist.R;

import java.util.List;

public class SubwayAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;	
	private List<SubwayBean> mList;
	private Context context;
	/**
	 * Two row kinds are reported so the list hands back only a recycled row of the same kind,
	 * which lets each create method cast the tag to its own holder type.
	 */
	private final int TYPE_COUNT = 2;
	private final int TYPE_HISTORY = 0;
	private final int TYPE_SUBWAY_LIST = 1;
	/**
	 * Badge size and gaps, each passed through Tools.dip2px; every badge is radius*2, so 26 before
	 * conversion, in both width and height.
	 */
	private int radius = 13;
	private int bigDis = 4;
	private int smallDis = 2;
	/**
	 * Passed as the last CircleView argument only for the "T" badge of a T-prefixed line.
	 */
	private int[] colorT = {15,68,148};

	public SubwayAdapter(Context context,List<SubwayBean> mList)
	{
		this.context = context;
		this.mList = mList;
		mInflater = LayoutInflater.from(context);
	}


	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	public void setData(List<SubwayBean> mList)
	{
		this.mList=mList;
		notifyDataSetChanged();
	}
	@Override
	public int getItemViewType(int position)
	{
		// Any entry that is not a SubwayHistoryBean is later cast to SubwayStationItemBean, so the
		// list must hold only those two kinds.
		SubwayBean subwayBean = (SubwayBean)getItem(position);
		if(subwayBean instanceof SubwayHistoryBean){
			return TYPE_HISTORY;
		}else{
			return TYPE_SUBWAY_LIST;
		}
	}
	@Override
	public int getCount() 
	{
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int i) 
	{
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) 
	{
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) 
	{
		int type = getItemViewType(i);
		switch (type) {
			case TYPE_HISTORY:{
				return createHistoryItem(v,i);
			}
			case TYPE_SUBWAY_LIST:{
				return createSubwayItem(v,i);
			}
		}
		return v;
	}
	private View createSubwayItem(View v,int i){
		HolderView holderView = null;
		if(v==null || v.getTag()==null){
			holderView = new HolderView();
			v=mInflater.inflate(R.layout.subway_station_item, null);
			holderView.stationNameView = (TextView)v.findViewById(R.id.station_name);
			holderView.lineContainer = (LinearLayout)v.findViewById(R.id.line_container);
			v.setTag(holderView);
		}else{
			holderView = (HolderView)v.getTag();
		}
		SubwayBean subwayBean = mList.get(i);
		holderView.fillView((SubwayStationItemBean)subwayBean);
		return v;
	}
	private View createHistoryItem(View v,int i)
	{
		HistoryHolderView historyHolderView = null;
		if(v==null || v.getTag()==null){
			historyHolderView = new HistoryHolderView();
			v=mInflater.inflate(R.layout.subway_history_item, null);
			historyHolderView.historyItem = v.findViewById(R.id.item_view);
			historyHolderView.nameView = (TextView)v.findViewById(R.id.name);
			v.setTag(historyHolderView);
		}else{
			historyHolderView = (HistoryHolderView)v.getTag();
		}
		SubwayHistoryBean subwayBean = (SubwayHistoryBean) mList.get(i);
		historyHolderView.fillView(subwayBean);
		return v;
	}

	public void remove(SubwayBean subwayBean) {
		mList.remove(subwayBean);
		notifyDataSetChanged();
	}

	class HistoryHolderView{
		TextView nameView;
		View historyItem;

		public void fillView(SubwayHistoryBean subwayHistoryBean){
			nameView.setText(subwayHistoryBean.getSubwayName());
		}
	}
	class HolderView {
		TextView stationNameView;
		LinearLayout lineContainer ;
		public void fillView(SubwayStationItemBean subwayBean){
			// The cast requires the adapter's context to be an Activity; the themed attributes
			// supply the highlight colour, falling back to blue, and are recycled at the end of
			// this method.
			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);

			stationNameView.setText(SearchLogic.getInstance().highLight(subwayBean.strName,subwayBean.m_arrHighLightPos
					,typedArray.getColor(R.styleable.myView_search_highlight_color, Color.BLUE)));
			// A recycled row still carries the previous station's badges, so they are cleared
			// before new ones are added.
			lineContainer.removeAllViews();
			String[] vLineNames = subwayBean.vLineName;
			int[] vLineColors = subwayBean.vLineColor;
			for (int i=0;i<vLineNames.length;i++){
				String ss = vLineNames[i];
				// Colour defaults to 0 when the colour array is shorter than the name array.
				int cc = vLineColors.length>i?vLineColors[i]:0;
				// A name such as "T2" becomes two badges, "T" with colorT and then "2"; replace
				// drops every T, not just the first. A bare "T" fails the length test and gets one
				// ordinary badge.
				if(ss.startsWith("T")&&ss.length()>1){
					CircleView bigView = new CircleView(context,"T",cc,true,colorT);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( Tools.dip2px(context,radius*2),Tools.dip2px(context,radius*2));
					params.leftMargin=Tools.dip2px(context,bigDis);
					bigView.setLayoutParams(params);
					lineContainer.addView(bigView);
					String substring = ss.replace("T","");
					CircleView smallView = new CircleView(context,substring,cc,true,null);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams( Tools.dip2px(context,radius*2),Tools.dip2px(context,radius*2));
					// The smaller gap keeps the number badge close to its "T" badge, while every
					// other badge starts with the bigDis gap.
					params1.leftMargin=Tools.dip2px(context,smallDis);
					smallView.setLayoutParams(params1);
					lineContainer.addView(smallView);
				}else{
					CircleView bigView = new CircleView(context,ss,cc,false,null);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( Tools.dip2px(context,radius*2),Tools.dip2px(context,radius*2));
					params.leftMargin=Tools.dip2px(context,bigDis);
					bigView.setLayoutParams(params);
					lineContainer.addView(bigView);
				}
			}
			typedArray.recycle();
		}

	}
}
