/*
 * Backs an editable route list where each row shows a waypoint name in the theme's primary text
 * color, a position icon, a drag button that moves the row up and a remove button. Clicks post
 * CTopWnd calls with the row index onto CommonApplication.zorroHandler and then send "onchange" to
 * the DataChangeListener. names is only replaced through setData, which also passes the list and
 * scroll views to Tools.setListViewHeightBasedOnChildren. trafficType decides whether rows can be
 * edited at all, and the theme TypedArray field feeds the icons.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class RouteSetListAdapter extends BaseAdapter {

	private Context context;
	private List<String> names;
	private ImageView addView;
	private ListView listView;
	private ScrollView scrollView;
	private DataChangeListener listener;
	private LayoutInflater mInflater;
	private TypedArray typedArray;
	private int trafficType;

	public RouteSetListAdapter(Context context, List<String> names,
			ImageView addView, ListView listView, ScrollView scrollView,
			DataChangeListener listener,int trafficType) {
		this.context = context;
		this.names = names;
		this.addView = addView;
		this.listView = listView;
		this.scrollView = scrollView;
		this.listener = listener;
		this.trafficType=trafficType;
		mInflater = LayoutInflater.from(context);
		// The cast requires context to be an Activity; any other Context throws
		// ClassCastException.
		typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
		
	}

	/**
	 * Tools.setListViewHeightBasedOnChildren runs after names is replaced and before the refresh,
	 * with focusPostion passed through unchanged.
	 */
	public void setData(List<String> names, int focusPostion) {
		this.names = names;
		Tools.setListViewHeightBasedOnChildren(context, listView, scrollView,
				focusPostion);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call; convertView is not reused.
		View inflate = mInflater.inflate(R.layout.item_routesetting, null);
		ImageView imageDrag = (ImageView) inflate
				.findViewById(R.id.imageDrag);
		ImageView removeImg = (ImageView) inflate
				.findViewById(R.id.imageRemove);
		ImageView leftImg  = (ImageView) inflate.findViewById(R.id.imageleft);
		TextView headText  = (TextView) inflate.findViewById(R.id.headtext);
		
		headText.setText(names.get(position));

		// This local TypedArray shadows the field and is recycled right after the color is read,
		// so the field used by getImgDrawable is left alone; Color.BLACK applies when the theme
		// lacks the attribute.
		TypedArray typedArray = ThemeChangeLogic
				.getViewTyped((Activity) context);
		int color = typedArray.getColor(
				R.styleable.myView_primary_text_color, Color.BLACK);
		headText.setTextColor(color);
		
		typedArray.recycle();

		removeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						// position is the index captured when the row was bound, used when the
						// posted runnable runs.
						CTopWnd.deleteWaypoint(position);
						if (listener != null) {
							listener.onChange("onchange");
						}
					}
				});
			}
		});

		imageDrag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The swap is posted, so the notifyDataSetChanged below does not wait for it and
				// redraws the current names.
				changeRank(position);
				notifyDataSetChanged();
			}
		});
		
		leftImg.setImageDrawable(getImgDrawable(position));
		
		// For trafficType 4 or 6 no row can be dragged or removed.
		if(trafficType==4||trafficType==6){
			imageDrag.setVisibility(View.GONE);
			removeImg.setVisibility(View.GONE);
		}else{
			// Example with 4 names: rows 0 and 3 show neither button, row 1 shows both, and row 2
			// has remove hidden while drag keeps the visibility the layout gives it.
			if (position == 0 || position == names.size()-1) {
				imageDrag.setVisibility(View.GONE);
				removeImg.setVisibility(View.GONE);
			} else {
				if(position == names.size()-2){
					removeImg.setVisibility(View.GONE);
				}else {
					imageDrag.setVisibility(View.VISIBLE);
					removeImg.setVisibility(View.VISIBLE);
				}
				
			}
		}
		
		return inflate;
	}
	
	/**
	 * The drag button never calls this with position 0, because that button is hidden on the first
	 * row.
	 */
	public void changeRank(final int position) {
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.swapWaypoint(position,position-1);
				if (listener != null) {
					listener.onChange("onchange");
				}
			}
		});
	
	}

	@Override
	public int getCount() {
		return names == null ? 0 : names.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Unlike the other adapter, the old array is recycled before the new one is fetched; it
	 * reloads theme attributes and redraws, setting no text color directly.
	 */
	public void setTextColor() {
		if (typedArray != null) {
			typedArray.recycle();
		}
		typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
		notifyDataSetChanged();
	}

	/**
	 * 不同的navi显示不同的点名称图片
	 */
	public Drawable getImgDrawable(int position) {
		
		// The end checks come before the index checks, so they take priority. For example, 5 names
		// give route_start_icon, route_waypoint1_icon, route_waypoint2_icon, route_end_icon, 245,
		// and 3 names give route_start_icon, route_end_icon, 245.
		if (getCount() == 2) {
			// The two-name branch keeps the second row on the end icon; without it, 2 names would
			// reach the size-1 check and get 245 instead.
			if (position == 0) {
				return typedArray
						.getDrawable(R.styleable.myView_route_start_icon);
			} else if (position == 1) {
				return typedArray
						.getDrawable(R.styleable.myView_route_end_icon);
			}
		} else {
			if (position == 0) {
				return typedArray
						.getDrawable(R.styleable.myView_route_start_icon);
			} else if (position == names.size() - 2) {
				return typedArray
						.getDrawable(R.styleable.myView_route_end_icon);
			}else if (position == names.size() - 1) {
				return typedArray
						.getDrawable(245);
			}else if (position == 1) {
				return typedArray
						.getDrawable(R.styleable.myView_route_waypoint1_icon);
			} else if (position == 2) {
				return typedArray
						.getDrawable(R.styleable.myView_route_waypoint2_icon);
			} else if (position == 3) {
				return typedArray
						.getDrawable(R.styleable.myView_route_waypoint3_icon);
			} else if (position == 4) {
				return typedArray
						.getDrawable(R.styleable.myView_route_waypoint4_icon);
			} else if (position == 5) {
				return typedArray
						.getDrawable(R.styleable.myView_route_waypoint5_icon);
			} else if (position == 6) {
				return typedArray
						.getDrawable(R.styleable.myView_route_waypoint6_icon);
			}
		}
		return null;
	}

}
