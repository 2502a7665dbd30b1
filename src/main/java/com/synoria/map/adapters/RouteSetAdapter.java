/*
 * Backs a route list of waypoint names, one row each with a position icon, a divider and a remove
 * button. A remove click, or a changeRank call, posts work to CommonApplication.zorroHandler that
 * calls CTopWnd.deleteWaypoint or swapWaypoint with the row's index and then sends "onchange" to
 * the DataChangeListener. The adapter never edits names itself, so the shown list only changes
 * when setData supplies new names. Every icon comes from the theme TypedArray loaded in the
 * constructor and replaced by setTextColor.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.worldlist.R;

import java.util.List;

public class RouteSetAdapter extends BaseAdapter {

	private Context context;
	private List<String> names;
	private DataChangeListener listener;
	private TypedArray typedArray;
	private LayoutInflater mInflater;

	public RouteSetAdapter(Context context, List<String> names,
			DataChangeListener listener) {
		this.context = context;
		this.names = names;
		this.listener = listener;

		mInflater = LayoutInflater.from(context);
		// The cast requires context to be an Activity; any other Context throws ClassCastException
		// here.
		typedArray = ThemeChangeLogic.getViewTyped((Activity) context);

	}

	public void setData(List<String> names) {
		this.names = names;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so every call inflates a new row.
		View inflate = mInflater.inflate(R.layout.item_route_set, null);
		ImageView removeImg = (ImageView) inflate
				.findViewById(R.id.remove_img);
		ImageView leftImg  = (ImageView) inflate.findViewById(R.id.left_img);
		View divideView = inflate.findViewById(R.id.divide_view);
		
		TextView pointNameTv = (TextView) inflate
				.findViewById(R.id.point_name_tv);
		pointNameTv.setText(names.get(position));
		// position is captured when the row is bound, and the posted delete runs later with that
		// index.
		removeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CommonApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.deleteWaypoint(position);
						if (listener != null) {
							listener.onChange("onchange");
						}
					}
				});
			}
		});
		
		
		// Only the last row drops its divider: with 3 names, rows 0 and 1 show one and row 2 does
		// not.
		if (position == names.size() -1) { //分割线
			divideView.setVisibility(View.GONE);
		}else {
			divideView.setVisibility(View.VISIBLE);
		}
		
		leftImg.setImageDrawable(getImgDrawable(position));
		// INVISIBLE rather than GONE keeps the button's space, so start and end rows line up with
		// the middle rows while offering no remove.
		if (position == 0 || position == names.size()-1) {
			removeImg.setVisibility(View.INVISIBLE);
		}else {
			removeImg.setVisibility(View.VISIBLE);
		}
		
		return inflate;
	}
	
	
	/**
	 * Swaps the waypoint at position with the one before it, e.g. 3 with 2, on the handler, then
	 * reports "onchange"; names is not reordered here.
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
	 * Sets no color directly: it reloads the theme TypedArray, recycles the old one only if a
	 * different object came back, and redraws so icons follow the new theme.
	 */
	public void setTextColor() {
		TypedArray oldTypedArray = typedArray;
		typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
		if (oldTypedArray != null && oldTypedArray != typedArray) {
			oldTypedArray.recycle();
		}
		notifyDataSetChanged();
	}

	/**
	 * 不同的navi显示不同的点名称图片
	 */
	public Drawable getImgDrawable(int position) {
		// Icons are picked by index, and waypoints after position 6 get null. For example, 5 names
		// give route_start_icon, route_waypoint1_icon to route_waypoint3_icon, route_end_icon.
		if (getCount() == 2) {
			// With exactly two names, positions other than 0 and 1 fall through to null.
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
			} else if (position == names.size() - 1) {
				return typedArray
						.getDrawable(R.styleable.myView_route_end_icon);
			} else if (position == 1) {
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
