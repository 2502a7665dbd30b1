/*
 * Shows one set of emoji strings as a horizontally paged set of grids with a row of page dots
 * beneath it. The strings are split into groups of 23, and each group gets one GridView page and
 * one dot. The pager adapter serves pages straight from the grids list, and page changes update
 * which dot is highlighted. Taps resolve the emoji from that page's adapter and go to a single
 * listener. The history page can be rebuilt later through initHistoryEmoji.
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

public class Emoji_ExpView extends LinearLayout{
    /**
     * One grid per page; stays null when the view is built without emojis, which
     * onConfigurationChangedView and selectPosition check for.
     */
    private List<GridView> grids;
    private Context context;
    private ViewPager normal_VP;
    private LinearLayout page_select_dot;
    private List<ImageView> dots;
    private String[] emojis;
    private EmojiExpAdapter emojiExpAdapter;
    private EmojiItemClickListener emojiItemClickListener;
    /**
     * The constructors taking an AttributeSet leave emojis null, so init builds no pages for them.
     */
    public Emoji_ExpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public Emoji_ExpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public Emoji_ExpView(Context context,String[] emojis) {
        super(context);
        this.context = context;
        this.emojis = emojis;
        init();
    }

    public void onConfigurationChangedView(boolean isLandscape){
        // The cast requires the pager's parent in normal_viewpager to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) normal_VP.getLayoutParams();
        if (isLandscape){
            // Landscape halves the pager height, 68 dp versus 136 dp, while the columns below
            // double from 6 to 12.
            layoutParams.height = Tools.dp2Px(context,68);
        }else {
            layoutParams.height = Tools.dp2Px(context,136);
        }
        normal_VP.setLayoutParams(layoutParams);
        // Height is set even with no grids, so a view built empty still resizes.
        if (grids == null || grids.size() == 0){
            return;
        }
        for (int a = 0; a<grids.size(); a++){
            if (isLandscape){
                grids.get(a).setNumColumns(12);
            }else {
                grids.get(a).setNumColumns(6);
            }
        }
    }

    private void init(){
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as root, so the lookups below search this view's own children.
        mInflater.inflate(R.layout.normal_viewpager, this);
        normal_VP = (ViewPager) findViewById(R.id.normal_VP);
        page_select_dot = (LinearLayout) findViewById(R.id.page_select_dot);
        initViewPager();
    }

    private void initViewPager(){
        // Empty input returns before dots and grids exist, leaving both null and no adapter on the
        // pager.
        if (emojis == null || emojis.length== 0){
            return;
        }
        // 23 emojis per page
        List<List<String>> outListMax = NewExpressionUtil.groupListByQuantity(Arrays.asList(emojis), 23);
        dots = new ArrayList<>();
        for(int i=0; i<outListMax.size(); i++){
            ImageView img = (ImageView)LayoutInflater.from(context).inflate(R.layout.select_dot, null);
            dots.add(img);
            // Dot size and margin are raw pixels, not dp: each dot is 20 by 20 with 10 to its
            // right.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.setMargins(0, 0, 10, 0);
            img.setLayoutParams(lp);
            page_select_dot.addView(img);
        }
        grids = new ArrayList<>();
        for(int i=0; i<outListMax.size(); i++){
            final GridView gv = (GridView)LayoutInflater.from(context).inflate(R.layout.expression_grid, null);
            // Only landscape sets a column count here; portrait keeps whatever expression_grid
            // declares.
            if (Tools.isLandscape(context)){
                gv.setNumColumns(12);
            }
            // Each page gets its own adapter, captured by the click listener, so position indexes
            // into that page's group and not the whole array.
            final EmojiExpAdapter emojiExpAdapter = new EmojiExpAdapter(context,outListMax.get(i));
            gv.setAdapter(emojiExpAdapter);
            grids.add(gv);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    emojiItemClickListener.emojiItemClick(emojiExpAdapter.getItem(position));
                }
            });
        }
        NormalPagerAdapter pagerAdapter = new NormalPagerAdapter();
        normal_VP.setAdapter(pagerAdapter);
        normal_VP.setOnPageChangeListener(new NormalGuidePageChangeListener());
        // Highlights the first dot to match the pager's starting page.
        selectDot(0);
    }


    public void initHistoryEmoji(String[] histoeyEmojis){
        // An empty history keeps the pages already shown instead of clearing them.
        if (histoeyEmojis == null || histoeyEmojis.length== 0){
            return;
        }
        this.emojis = histoeyEmojis;
        List<List<String>> outListMax = NewExpressionUtil.groupListByQuantity(Arrays.asList(emojis), 23);
        // Old dots are removed because this can run many times on the same view, unlike
        // initViewPager, which runs once on a freshly inflated layout.
        page_select_dot.removeAllViews();
        dots = new ArrayList<>();
        for(int i=0; i<outListMax.size(); i++){
            ImageView img = (ImageView)LayoutInflater.from(context).inflate(R.layout.select_dot, null);
            dots.add(img);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.setMargins(0, 0, 10, 0);
            img.setLayoutParams(lp);
            page_select_dot.addView(img);
        }
        grids = new ArrayList<>();
        for(int i=0; i<outListMax.size(); i++){
            final GridView gv = (GridView)LayoutInflater.from(context).inflate(R.layout.expression_grid, null);
            if (Tools.isLandscape(context)){
                gv.setNumColumns(12);
            }
            final EmojiExpAdapter emojiExpAdapter = new EmojiExpAdapter(context,outListMax.get(i));
            gv.setAdapter(emojiExpAdapter);
            grids.add(gv);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    emojiItemClickListener.emojiItemClick(emojiExpAdapter.getItem(position));
                }
            });
        }
        NormalPagerAdapter pagerAdapter = new NormalPagerAdapter();
        // A new adapter replaces every page, since the old grids list was swapped for a new one.
        normal_VP.setAdapter(pagerAdapter);
        normal_VP.setOnPageChangeListener(new NormalGuidePageChangeListener());
        selectDot(0);
    }


    public List<GridView> getGrids(){
        return grids;
    }

    private void selectDot(int selected_pos){
        // Requires dots to be built. Every dot but the chosen one is reset, so at most one is
        // highlighted.
        for(int i = 0; i< dots.size(); i++){
            if(i == selected_pos){
                dots.get(i).setImageResource(com.login.R.drawable.dot_chosed);
            }else{
                dots.get(i).setImageResource(com.login.R.drawable.dot_nor);
            }
        }
    }

    class NormalGuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int arg0) {
            selectDot(arg0);
        }
    }

    class NormalPagerAdapter extends PagerAdapter {
        public NormalPagerAdapter() {
            super();
        }
        @Override
        public int getCount() {
            return grids.size();
        }
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(grids.get(arg1));
            return grids.get(arg1);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * true jumps to the first page; false jumps to the last, for example index 2 when there are 3
     * grids, and does nothing when there are no grids.
     */
    public void selectPosition(boolean isSelectTransparent){
        if(isSelectTransparent){
            selectDot(0);
            normal_VP.setCurrentItem(0);
        }else {
            if(grids!=null && grids.size()>0){
                selectDot(grids.size()-1);
                normal_VP.setCurrentItem(grids.size()-1);
            }
        }
    }

    /**
     * Must be set before the first tap reaches a grid.
     */
    public void setEmojiItemClickListener(EmojiItemClickListener emojiItemClickListener) {
        this.emojiItemClickListener = emojiItemClickListener;
    }

    public interface EmojiItemClickListener{
        void emojiItemClick(String emoji);
    }
}
