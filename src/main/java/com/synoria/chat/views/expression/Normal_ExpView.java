/*
 * Shows the static expressions as a horizontally paged set of grids, with a row of page-indicator
 * dots. At construction, Expressions.Imgs and Expressions.ImgNames are split into groups of 23;
 * each group becomes one GridView page and one dot, and page changes keep exactly one dot
 * highlighted. Grid clicks pass the clicked item's resource id and encoding to the single
 * ExpItemClickListener, which must be set before a click arrives. onConfigurationChangedView
 * resizes the pager and the column counts for the new orientation, and selectPosition jumps to the
 * first or last page.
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

public class Normal_ExpView extends LinearLayout {
    private ExpItemClickListener expItemClickListener;
    private List<GridView> grids;
    private ViewPager normal_VP;
    private LinearLayout page_select_dot;
    private Context context;
    private List<ImageView> dots;

    public Normal_ExpView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public Normal_ExpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public Normal_ExpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * The normal_viewpager layout must contain normal_VP and page_select_dot, because
     * initViewPager uses both right away.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.normal_viewpager, this);

        normal_VP = (ViewPager) findViewById(R.id.normal_VP);
        page_select_dot = (LinearLayout) findViewById(R.id.page_select_dot);
        initViewPager();
    }

    /**
     * viewpager初始化
     */
    private void initViewPager() {
        // Images and names are grouped separately, so the two arrays must be the same length and
        // aligned by index. Otherwise page i pairs images with the wrong names, or
        // nameGroups.get(i) is out of range.
        List<String> names = Arrays.asList(Expressions.ImgNames);
        List<Integer> imgs = Arrays.asList(Expressions.Imgs);

        List<List<String>> nameGroups = NewExpressionUtil.groupListByQuantity(names, 23);//23个一组
        List<List<Integer>> imgGroups = NewExpressionUtil.groupListByQuantity(imgs, 23);//23个一组

        // 每组表情一个小圆点
        dots = new ArrayList<ImageView>();
        // Dot size and margin are raw pixels, not dp: each dot is a 20 by 20 square with a 10
        // pixel gap on its right.
        for (int i = 0; i < imgGroups.size(); i++) {
            ImageView dot = (ImageView) LayoutInflater.from(context).inflate(R.layout.select_dot, null);
            dots.add(dot);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.setMargins(0, 0, 10, 0);
            dot.setLayoutParams(params);
            page_select_dot.addView(dot);
        }

        grids = new ArrayList<GridView>();

        // All pages are built up front and kept in grids; the pager adapter adds and removes these
        // same instances instead of creating new ones.
        for (int i = 0; i < imgGroups.size(); i++) {
            GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.expression_grid, null);
            // Only the landscape case is set here, to 12 columns; in portrait the grid keeps the
            // column count from expression_grid until onConfigurationChangedView sets 6.
            if (Tools.isLandscape(context)) {
                grid.setNumColumns(12);
            }
            // The adapter is final so the click listener below reads from this page's group. The
            // click position is relative to the page, not to the whole expression list.
            final NormalExpAdapter adapter = new NormalExpAdapter(context, imgGroups.get(i), nameGroups.get(i));
            grid.setAdapter(adapter);
            grids.add(grid);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    expItemClickListener.expItemClick(adapter.getItem(position), adapter.getExp(position));
                }
            });
        }

        NormalPagerAdapter pagerAdapter = new NormalPagerAdapter();
        normal_VP.setAdapter(pagerAdapter);

        normal_VP.setOnPageChangeListener(new NormalGuidePageChangeListener());
        // Highlights the first dot to match the pager's starting page, because the page listener
        // is only set just above.
        selectDot(0);
    }

    public void onConfigurationChangedView(boolean iflLandscape) {
        // The cast requires normal_VP's parent in normal_viewpager to be a RelativeLayout.
        // Landscape halves the height to 68dp while doubling the columns to 12, so a page of 23
        // items needs 2 rows instead of the 4 rows it needs at 6 columns.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) normal_VP.getLayoutParams();
        if (iflLandscape) {
            params.height = Tools.dp2Px(context, 68.0F);

        } else {
            params.height = Tools.dp2Px(context, 136.0F);
        }
        normal_VP.setLayoutParams(params);

        for (int i = 0; i < grids.size(); i++) {
            if (iflLandscape) {
                grids.get(i).setNumColumns(12);
            } else {
                grids.get(i).setNumColumns(6);
            }
        }
    }

    public List<GridView> getGrids() {
        return grids;
    }

    /**
     * Sets the chosen drawable on the dot at position and the normal drawable on every other dot;
     * a position outside 0 to dots.size() minus 1 leaves every dot normal.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            if (i == position) {
                dots.get(i).setImageResource(com.login.R.drawable.dot_chosed);
            } else {
                dots.get(i).setImageResource(com.login.R.drawable.dot_nor);
            }
        }
    }

    /**
     * true jumps to page 0 and false to the last page; the matching dot is set directly before the
     * pager moves.
     */
    public void selectPosition(boolean isFirst) {
        if (isFirst) {
            selectDot(0);
            normal_VP.setCurrentItem(0);
        } else {
            selectDot(grids.size() - 1);
            normal_VP.setCurrentItem(grids.size() - 1);
        }
    }

    public void setExpItemClickListener(ExpItemClickListener expItemClickListener) {
        this.expItemClickListener = expItemClickListener;
    }

    class NormalGuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position) {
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
     * Serves the prebuilt grids. Because instantiateItem returns the grid itself, isViewFromObject
     * can compare by identity.
     */
    class NormalPagerAdapter extends PagerAdapter {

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

    public interface ExpItemClickListener {
        void expItemClick(int resId, String encoding);
    }
}
