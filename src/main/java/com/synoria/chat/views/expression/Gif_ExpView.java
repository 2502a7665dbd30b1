/*
 * Shows a paged grid of GIF expressions with a row of page dots beneath it. The first constructor
 * stores parallel arrays of drawable ids and names, then init() inflates the layout and
 * initViewPager() splits both arrays into pages of 12, building one GridView and one dot per page.
 * GifPagerAdapter hands the prebuilt grids to the ViewPager, and GifGuidePageChangeListener keeps
 * the highlighted dot in step with the page shown. A tap on a cell reports the name at the same
 * page and position to the listener set through setGifExpressionListener().
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Gif_ExpView extends LinearLayout {

	private Context context;
	private ViewPager gif_VP;
	private LinearLayout page_select_dot;
	private List<ImageView> dots;
	private List<GridView> grids;
	private GifExpressionListener gifExpressionListener;
	/**
	 * Drawable ids and names are paired by index, so both arrays need the same length and order
	 * for a tap to report the name of the image that was shown.
	 */
	private Integer[] gifExpressions;
	private String[] gifExpressionNames;
	
	public Gif_ExpView(Context context, Integer[] gifExpressions,
			String[] gifExpressionNames) {
		super(context);
		this.context = context;
		this.gifExpressions = gifExpressions;
		this.gifExpressionNames = gifExpressionNames;
		
		// init() reads both arrays, so they are assigned before it runs.
		init();
	}

	public Gif_ExpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public Gif_ExpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public Gif_ExpView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public interface GifExpressionListener {
		void clickGif(String gifUrl);
	}
	
	public void setGifExpressionListener(GifExpressionListener gifExpressionListener) {
		this.gifExpressionListener = gifExpressionListener;
	}
	
	private void init() {
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children directly to this
		// LinearLayout, so the lookups below find the pager and dot row.
		View view = factory.inflate(R.layout.normal_viewpager, this);
		gif_VP = (ViewPager) view.findViewById(R.id.normal_VP);
		page_select_dot = (LinearLayout) view.findViewById(R.id.page_select_dot);
		initViewPager();
	}

	private void initViewPager() {
		List<Integer> emoticonsList = Arrays.asList(gifExpressions);
		final List<String> gifExpressionNamesList = Arrays.asList(gifExpressionNames);
		// Both lists are cut the same way, 12 per page; for 30 GIFs that gives pages of 12, 12 and
		// 6, so three grids and three dots.
		List<List<Integer>> views = NewExpressionUtil.groupListByQuantity(emoticonsList, 12);
		final List<List<String>> viewsName = NewExpressionUtil.groupListByQuantity(gifExpressionNamesList, 12);

		dots = new ArrayList<ImageView>();
		
		for (int i = 0; i < views.size(); i++) {
			ImageView dotImage = (ImageView) LayoutInflater.from(context).inflate(R.layout.select_dot, null);
			dots.add(dotImage);
			// Each dot gets a fixed 20 by 20 pixel box with a 10 pixel gap on its right.
			LayoutParams l = new LayoutParams(20, 20);
			l.setMargins(0, 0, 10, 0);
			dotImage.setLayoutParams(l);
			page_select_dot.addView(dotImage);
		}

		grids = new ArrayList<GridView>();

		for (int i = 0; i < views.size(); i++) {
			GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.expression_grid, null);
		    // In landscape the grid shows 12 columns, one row per page; otherwise the column count
		    // from the inflated layout is kept until onConfigurationChangedView() sets it.
		    if (Tools.isLandscape(context)) {
		    	grid.setNumColumns(12);
		    }
		    final List<String> groupExpName = viewsName.get(i);
		    grid.setAdapter(new GifExpAdapter(context,views.get(i)));
		    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The name comes from this page's own group, so position 3 on the second page
					// gives index 15 of the full name array. The listener is called without a null
					// check, so it must be set before the user can tap.
					gifExpressionListener.clickGif(groupExpName.get(position));
				}
			});
			grids.add(grid);
		}

		gif_VP.setAdapter(new GifPagerAdapter());
		gif_VP.setOnPageChangeListener(new GifGuidePageChangeListener());
		selectDot(0);
	}

	public List<GridView> getGrids() {
		return grids;
	}

	/**
	 * The grids are created once up front; this adapter only adds them to and removes them from
	 * the pager, and the grid object itself is the page key compared in isViewFromObject().
	 */
	class GifPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return grids.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(grids.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(grids.get(position));
			return grids.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	class GifGuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			selectDot(position);
		}

	}
	
	/**
	 * Sets the chosen image on the dot at position and the normal image on every other dot, so
	 * exactly one dot is highlighted when position is in range.
	 */
	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			if (i == position) {
				dots.get(i).setImageResource(
						com.login.R.drawable.dot_chosed);
			} else {
				dots.get(i).setImageResource(
						com.login.R.drawable.dot_nor);
			}
		}
	}

	/**
	 * Jumps to the first page, or to the last when first is false; the dot is set directly because
	 * setCurrentItem does not report a page change when the page is already current.
	 */
	public void selectPosition(boolean first) {
		if (first) {
			selectDot(0);
			gif_VP.setCurrentItem(0);
		} else {
			selectDot(grids.size() - 1);
			gif_VP.setCurrentItem(grids.size() - 1);
		}
	}

	/**
	 * The pager's layout params are cast to RelativeLayout.LayoutParams, so the inflated layout
	 * must place the pager inside a RelativeLayout. Landscape uses half the height, 68dp against
	 * 136dp, and twice the columns, 12 against 6, so each 12-cell page fills one row or two.
	 */
	public void onConfigurationChangedView(boolean isLandscape) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gif_VP
				.getLayoutParams();
		if (isLandscape) {
			layoutParams.height = Tools.dp2Px(context, 68);
		} else {
			layoutParams.height = Tools.dp2Px(context, 136);
		}
		gif_VP.setLayoutParams(layoutParams);

		for (int i = 0; i < grids.size(); i++) {
			if (isLandscape) {
				grids.get(i).setNumColumns(12);
			} else {
				grids.get(i).setNumColumns(6);
			}
		}
	}
	
}
