/*
 * Shows a row of tab views above a ViewPager of fragments, under a top bar with a title, a back
 * button and a send button. onCreate only finds the views; the page content comes later from
 * setFragmentTabs, which inflates one tab view per fragment into tabLayout, then gives the pager
 * its adapter, binds the sliding strip to the pager and jumps to the chosen page. Child i of
 * tabLayout stands for page i, which changeTabIcon and selectMode rely on. onConfigurationChanged
 * resizes every tab from the screen width and the per-orientation tab counts.
 */
package com.synoria.taxi.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.views.PagerSlidingTabView;
import com.synoria.worldlist.R;

import java.util.List;

public class NormalSlideTabFragmentActivity extends BaseFragmentActivity implements View.OnClickListener{

	/** tab布局的容器 */
    private LinearLayout tabLayout;

    private PagerSlidingTabView pagerTabStrip;
    public ViewPager viewPager;

    public View sortBtn;
    public View filterBtn;
    public View filterLayout;

    private TextView titleTv;

	private LayoutInflater mInflater;
	private PagerSlidingTabAdapter slidTabAdapter;
	private TextView send_btn;

	/**
	 * 横屏情况下一页显示多少个item
	 */
	public int landspaceNumber = 8;
	/**
	 * 竖屏情况下一页显示多少个item
	 */
	public int portraitNumber = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_slide_tabfragment);
		mInflater = LayoutInflater.from(this);
		tabLayout = (LinearLayout) findViewById(com.login.R.id.tab_layout);
		pagerTabStrip = (PagerSlidingTabView) findViewById(com.login.R.id.slidingTabStrip);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		titleTv = (TextView) findViewById(com.login.R.id.top_bar_title);
		send_btn = (TextView) findViewById(com.login.R.id.send_btn);
		// Both the send button and the back button report to this activity's onClick, which does
		// nothing here, so a subclass must override it to react.
		send_btn.setOnClickListener(this);
		send_btn.setVisibility(View.VISIBLE);
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);
	}

	public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listener){
		pagerTabStrip.setOnPageChangeListener(listener);
	}

	public void setTitleText(int idResId){
		titleTv.setText(idResId);
	}

	public void setTitleText(String title){
		titleTv.setText(title);
	}

	public void setOffscreenPageLimit(int limit){
		viewPager.setOffscreenPageLimit(limit);
	}

	/**
	 * tabIds needs at least list.size() entries, because it is indexed once per fragment.
	 */
	public void setFragmentTabs(List<Fragment> list, int[] newIds, int[] tabIds, int checkedIndex){
		int tabsSize = list.size();
		for(int i = 0; i < tabsSize; i++){
			View tabView = mInflater.inflate(R.layout.activity_normal_tab, null);
			TextView tv = (TextView) tabView.findViewById(com.login.R.id.tab_name);

			// A zero entry is not a valid string resource, so that tab keeps the label from its
			// layout.
			if (tabIds[i]!=0){
				tv.setText(tabIds[i]);
			}

			// Tabs are added in list order, which keeps child i of tabLayout matched to page i of
			// the pager.
			tabLayout.addView(tabView);
		}

        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(),list);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(checkedIndex,true);
	}

    /**
     * Works like the int[] overload, but every tab label comes straight from the strings, with no
     * skip for empty entries.
     */
    public void setFragmentTabs(List<Fragment> list, int[] newIds, String[] tabIds, int checkedIndex) {
        int tabsSize = list.size();
        for (int i = 0; i < tabsSize; i++) {
            View tabView = mInflater.inflate(R.layout.activity_normal_tab, null);
            TextView tv = (TextView) tabView.findViewById(com.login.R.id.tab_name);

            tv.setText(tabIds[i]);

            tabLayout.addView(tabView);
        }

        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(),list);
        viewPager.setAdapter(slidTabAdapter);
        pagerTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(checkedIndex, true);
    }

	public int getCurrItem() {
		return viewPager.getCurrentItem();
	}

	public void setCurrItem(int currItem) {
		// A value of -1 means no page is chosen, and the pager stays where it is.
		if (currItem!=-1) {
			viewPager.setCurrentItem(currItem);
		}
	}

	/**
	 * Each tab view must be a LinearLayout whose first child is an ImageView, and both indices
	 * must be valid for tabLayout and for newIds.
	 */
	public void changeTabIcon(int[] newIds, int oldTabId, int newTabId){
		((ImageView)((LinearLayout)tabLayout.getChildAt(oldTabId)).getChildAt(0)).setImageResource(newIds[oldTabId]);
		((ImageView)((LinearLayout)tabLayout.getChildAt(newTabId)).getChildAt(0)).setImageResource(newIds[newTabId]);
	}

	public PagerSlidingTabView getTabStrip(){
		return pagerTabStrip;
	}
	public LinearLayout getTabLayout(){
		return tabLayout;
	}

    @Override
    public void onClick(View view) {

    }

    /**
	 * 选择某项，使它显示出来
	 * @param pos
	 */
	protected void selectMode(int pos){
		LinearLayout itemLayout = (LinearLayout) tabLayout.getChildAt(pos);
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		// Example: screen 1080 px, tab left 900 and width 200 gives 900 - 540 + 100 = 460, so the
		// tab's centre at 1000 lands at 1000 - 460 = 540, the middle of the screen.
		int xPos = itemLayout.getLeft() - widthPixels / 2 + itemLayout.getWidth() / 2; //减去中间位置，然后加上自身item的宽度，这样显示的item在中间位置	
		pagerTabStrip.smoothScrollTo(xPos, 0);//滑动到指定位置
	}

	//获取屏幕宽度
	public int getScreenWidth(){
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lLayoutParams = getWindow().getAttributes();
		return display.getWidth();
	}

	//是否横向
	public boolean isLandspace(){
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 获取新的宽度，每一个显示的tab的大小发生变化都和屏幕宽度变化有关
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lLayoutParams = getWindow().getAttributes();
		// The window is widened to the display's current width so that it follows the new
		// orientation.
		lLayoutParams.width = display.getWidth();
		getWindow().setAttributes(lLayoutParams);
		int count = tabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			// Example: in portrait with 6 tabs on a 1080 px screen, each tab is 1080 / 5 = 216 px
			// wide; with only 3 tabs the else branch gives each one MATCH_PARENT.
			if (count>=portraitNumber&&!isLandspace()) {
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));

			}else if(count>=landspaceNumber&&isLandspace()){
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth() / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));

			}else{
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			}

		}
		super.onConfigurationChanged(newConfig);
	}

}
