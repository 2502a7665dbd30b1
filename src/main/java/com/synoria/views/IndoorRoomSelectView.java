/*
 * Lists indoor map floors as rows in a vertical scroll view and paints a theme drawable behind the
 * current row. setItems builds one row per floor; a tap on a row, or a press on the highlighted
 * row followed by a drag, moves the current position. While dragging, onTouchEvent stores the
 * finger's content offset, and onDraw both moves the highlight and recomputes the position from
 * it, so the drawing pass also holds selection logic. Selections are reported through
 * OnFloorClickListener with the floor bean and its index.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.jnibean.IndoorMapFloorBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.login.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * 
 * 室内楼层显示类
 * 
 * 
 */
public class IndoorRoomSelectView extends ScrollView {
	private Context mContext;
	private OnFloorClickListener listener;
	private int currentPosition;
	private int currentColor;
	private List<IndoorMapFloorBean> items;
	private LayoutInflater mInflater;
	private LinearLayout mLinearLayout;
	private Drawable selectDrawable;
	/**
	 * Finger position in content coordinates, the touch y plus the scroll amount, used as the
	 * centre of the dragged highlight.
	 */
	private float offset;
	/**
	 * True from a press inside the highlighted row until the next up event; it switches onDraw
	 * into drag mode.
	 */
	private boolean bTouchSelectedItem;
	private int defaultColor;
	private int count;

	public IndoorRoomSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttribute(context, attrs);
		initView(context);
	}

	public IndoorRoomSelectView(Context context) {
		super(context);
		initView(context);
	}

	public IndoorRoomSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttribute(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		// The context is cast to Activity, so this view must be created from an Activity context.
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
		selectDrawable = typedArray.getDrawable(R.styleable.position_view_select_drawable);
		typedArray.recycle();
		setVerticalScrollBarEnabled(false);

		// DateUtils.isDayNight() chooses between the day pair and the night pair of plain and
		// highlight text colours.
		if (DateUtils.isDayNight()) {
			defaultColor = context.getResources().getColor(R.color.title_text_day);
			currentColor = mContext.getResources().getColor(R.color.blue_day);
		} else {
			defaultColor = context.getResources().getColor(R.color.title_text_night);
			currentColor = mContext.getResources().getColor(R.color.blue);
		}
		
		mInflater = LayoutInflater.from(context);
		mLinearLayout = new LinearLayout(context);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mLinearLayout);
	}

	private void initAttribute(Context context, AttributeSet attrs) {
	}

	/**
	 * A null list updates the fields and returns before the old rows are removed. Rows are added
	 * in list order, so each row's child index, also stored as its tag, matches its index in
	 * items.
	 */
	public void setItems(List<IndoorMapFloorBean> items, int default_position) {
		this.items = items;
		currentPosition = default_position;
		if (items == null) {
			return;
		}
		mLinearLayout.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			IndoorMapFloorBean data = items.get(i);
			View view = mInflater.inflate(com.synoria.worldlist.R.layout.view_indoor_room_select, null);
			TextView tvFloorName = (TextView) view.findViewById(com.synoria.worldlist.R.id.tv_floor_name);
			ImageView ivHide = (ImageView) view.findViewById(com.synoria.worldlist.R.id.iv_hide_floor);
			if (data.nFloorNumber == 999) {
				ivHide.setVisibility(View.VISIBLE);
				tvFloorName.setVisibility(View.GONE);
			} else {
				tvFloorName.setText(data.strFloorName);
			}
			if (default_position == i) {
				TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
				tvFloorName.setTextColor(currentColor);
				typedArray.recycle();
			} else {
				tvFloorName.setTextColor(defaultColor);
				// Only non-default rows lose their background; the selection itself is marked by
				// the drawable painted in onDraw.
				view.setBackgroundDrawable(null);
			}
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					if (listener != null) {
						listener.onClick(items.get(position), position);
					}
					View lastView = mLinearLayout.getChildAt(currentPosition);
					TextView lastTvPosition = (TextView) lastView.findViewById(com.synoria.worldlist.R.id.tv_floor_name);
					lastTvPosition.setTextColor(defaultColor);
					ImageView lastIvHide = (ImageView) lastView.findViewById(com.synoria.worldlist.R.id.iv_hide_floor);
					lastIvHide.setImageResource(R.drawable.icon_hide_indoor_map_off);
					currentPosition = position;
					invalidate();
				}
			});
			mLinearLayout.addView(view);
			count = mLinearLayout.getChildCount();
		}
	}

	public void setOnFloorClickListener(OnFloorClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press on the highlighted row is consumed here, so the following moves are handled
			// as a drag of that row.
			this.bTouchSelectedItem = isbTouchSelectedItem(ev.getY());
			if (bTouchSelectedItem) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (bTouchSelectedItem) {
				invalidate();
				if (listener != null && items != null) {
					// currentPosition is whatever onDraw last computed during the drag, so the
					// floor under the released highlight is the one reported.
					listener.onClick(items.get(currentPosition), currentPosition);
				}
			}
			bTouchSelectedItem = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (bTouchSelectedItem) {
				// Adding getScrollY puts the touch in the same content space as the row tops.
				offset = ev.getY() + getScrollY();
				invalidate();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Checks whether a view-relative y, shifted by the scroll, falls strictly between the top and
	 * bottom of the current row. Returns false when no row exists at currentPosition, as with an
	 * empty list.
	 */
	private boolean isbTouchSelectedItem(float y) {
		View currentView = mLinearLayout.getChildAt(currentPosition);
		if (currentView == null) {
			return false;
		}
		Debuglog.i("cccc", y + "," + currentView.getTop() + "," + currentView.getMeasuredHeight() + "," + getScrollY());
		return y + getScrollY() > currentView.getTop() && y + getScrollY() < currentView.getTop() + currentView.getMeasuredHeight() ? true : false;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLinearLayout != null && mLinearLayout.getChildCount() > 0 && selectDrawable != null) {
			View currentView = mLinearLayout.getChildAt(currentPosition);
			if (currentView != null) {
				if (bTouchSelectedItem) {
					// Keeps the highlight's centre inside the list: for 100 px rows in a 500 px
					// list the centre stays between 50 and 450.
					if (offset + currentView.getMeasuredHeight() / 2 > mLinearLayout.getMeasuredHeight()) {
						offset = mLinearLayout.getMeasuredHeight() - currentView.getMeasuredHeight() / 2;
					}
					if (offset < currentView.getMeasuredHeight() / 2) {
						offset = currentView.getMeasuredHeight() / 2;
					}
					TextView lastTvPosition = (TextView) currentView.findViewById(com.synoria.worldlist.R.id.tv_floor_name);
					lastTvPosition.setTextColor(defaultColor);
					ImageView lastIvHide = (ImageView) currentView.findViewById(com.synoria.worldlist.R.id.iv_hide_floor);
					lastIvHide.setImageResource(R.drawable.icon_hide_indoor_map_off);
					selectDrawable.setBounds(0, (int) (offset - currentView.getMeasuredHeight() / 2), getWidth(), (int) (offset + currentView.getMeasuredHeight() / 2));
					// The row index is the highlight's top divided by the row height, rounded half
					// up, which assumes every row is as tall as the current one. With 100 px rows,
					// an offset of 260 gives (260 - 50) / 100 = 2.1, so row 2; an offset of 300
					// gives 2.5, so row 3. The result is then held within the child range.
					BigDecimal bd = new BigDecimal((offset - currentView.getMeasuredHeight() / 2) / currentView.getMeasuredHeight());
					currentPosition = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					if (currentPosition < 0) {
						currentPosition = 0;
					}
					if (currentPosition >= mLinearLayout.getChildCount()) {
						currentPosition = mLinearLayout.getChildCount() - 1;
					}
					Debuglog.i("dddd",currentPosition+"");
					TextView currentTvPosition = (TextView) mLinearLayout.getChildAt(currentPosition).findViewById(com.synoria.worldlist.R.id.tv_floor_name);
					currentTvPosition.setTextColor(currentColor);
					ImageView currentIvHide = (ImageView) mLinearLayout.getChildAt(currentPosition).findViewById(com.synoria.worldlist.R.id.iv_hide_floor);
					currentIvHide.setImageResource(R.drawable.icon_hide_indoor_map_on);
				} else {
					TextView currentTvPosition = (TextView) currentView.findViewById(com.synoria.worldlist.R.id.tv_floor_name);
					currentTvPosition.setTextColor(currentColor);
					ImageView currentIvHide = (ImageView) currentView.findViewById(com.synoria.worldlist.R.id.iv_hide_floor);
					currentIvHide.setImageResource(R.drawable.icon_hide_indoor_map_on);
					selectDrawable.setBounds(0, currentView.getTop(), getWidth(), currentView.getTop() + currentView.getMeasuredHeight());
				}
				selectDrawable.draw(canvas);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			bTouchSelectedItem = isbTouchSelectedItem(ev.getY());
			Debuglog.i("dddd",bTouchSelectedItem+"");
			if (bTouchSelectedItem) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public interface OnFloorClickListener {
		public void onClick(IndoorMapFloorBean data, int position);
	}

	public void refreshUI() {
	}

	private void flushTextColor() {
	}
}
