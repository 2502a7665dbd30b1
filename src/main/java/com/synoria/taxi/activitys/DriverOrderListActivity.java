/*
 * Hosts a tab strip over a ViewPager of fragments, with a title bar and a "search around"
 * subtitle. In onCreate, a task posted to CommonApplication.zorroHandler reads the current
 * position from CTopWnd, makes it the search center and current admin area, and builds the
 * subtitle from the center's name. It sends that text to mHandler, which sets it on the subtitle
 * view. Callers supply the pages through setFragmentTabs, which adds one tab view per fragment
 * before attaching the adapter. The public setters adjust the title, subtitle, right button,
 * off-screen limit and tab icons.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.views.MarqueeTextView;
import com.synoria.CTopWnd;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabView;
import com.synoria.worldlist.R;

import java.util.List;

public class DriverOrderListActivity extends BaseFragmentActivity implements View.OnClickListener {
	private PagerSlidingTabView pagerTabStrip;
	private ViewPager viewPager;
	private PagerSlidingTabAdapter slidTabAdapter;
	private LinearLayout tabLayout;
	private LayoutInflater mInflater;
	private TextView titleTv;
	private ImageView rightBtn;
	private MarqueeTextView nearbyTitleTv;
	private View llNearbyTitle;
	private ImageView nearLeftImg;
	/**
	 * The what-code of the only message mHandler acts on; other codes are ignored.
	 */
	private final int SET_NEARBY_TITLE=1;
	/**
	 * Created as a field during construction, so it binds to the looper of the thread building the
	 * activity, normally the main thread, and delivers the subtitle there.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==SET_NEARBY_TITLE){
				String title = (String)msg.obj;
				setNearTitleText(title);
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_nearby_fragment_view);
		mInflater = LayoutInflater.from(this);
		tabLayout = (LinearLayout) findViewById(com.login.R.id.tab_layout);
		pagerTabStrip = (PagerSlidingTabView) findViewById(com.login.R.id.slidingTabStrip);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);
		rightBtn = (ImageView) findViewById(com.login.R.id.map_btn);
		rightBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(com.login.R.id.title);	
		nearLeftImg =(ImageView) findViewById(com.login.R.id.near_left_img);
		llNearbyTitle=findViewById(com.login.R.id.ll_nearby_title);
		nearbyTitleTv = (MarqueeTextView) findViewById(com.login.R.id.nearby_title);
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				MPoint centerPoint = CTopWnd.GetPosition();
				// The search center is set before GetSearchCenterName is read, so the subtitle
				// names the position just fetched.
				CTopWnd.SetSearchCenter(centerPoint.x, centerPoint.y);
				CTopWnd.SetCurAdmin(centerPoint.x, centerPoint.y);
        		String title = Tools.formateString(com.login.R.string.sSearchAroundxxx, CTopWnd.GetSearchCenterName());	
        		// The text is handed to mHandler instead of being set here, because this runs on
        		// zorroHandler's thread and the view belongs to mHandler's thread.
        		Message msg = mHandler.obtainMessage(SET_NEARBY_TITLE, title);
        		mHandler.sendMessage(msg);
			}
		});
		
	}
	
	public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listener){
		pagerTabStrip.setOnPageChangeListener(listener);
	}
	
	public void setTitleText(int id){
		titleTv.setText(id);
	}
	
	public void setTitleText(String title){
		titleTv.setText(title);
	}
	
	public void setNearTitleText(int id){
		nearbyTitleTv.setText(id);
	}
	public void setNearTitleText(String title){
		nearbyTitleTv.setText(title);
	}
	public void setNearTitleGone(){
		nearbyTitleTv.setVisibility(View.GONE);
		nearLeftImg.setVisibility(View.GONE);
	}
	
	public void setRightBtnShow(){
		rightBtn.setVisibility(View.VISIBLE);
	}
	
	public void setRightBtnGone(){
		rightBtn.setVisibility(View.GONE);
	}
	
	public void setRightBtnImg(int id){
		rightBtn.setImageResource(id);
	}
	
	public void setOffscreenPageLimit(int limit){
		viewPager.setOffscreenPageLimit(limit);
	}

	/**
	 * Labels each tab from stringIds as string resource ids using driver_tab_title_item; resIds is
	 * not read. stringIds needs at least fragments.size() entries, and checkedItem is selected
	 * with a smooth scroll.
	 */
	public void setFragmentTabs(List<Fragment> fragments, int[] resIds, int[] stringIds, int checkedItem) {
		int length = fragments.size();
		for (int i = 0; i < length; i++) {
			View view = mInflater.inflate(R.layout.driver_tab_title_item, null);
			((TextView) view.findViewById(com.login.R.id.tab_name)).setText(stringIds[i]);
			tabLayout.addView(view);
		}
		
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(slidTabAdapter);
		// The strip is bound after the adapter is set so it can read the pager's page count.
		pagerTabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(checkedItem, true);
	}	
	
	/**
	 * Variant that takes literal label strings and also sets each tab's icon from resIdes; both
	 * arrays need at least as many entries as there are fragments.
	 */
	public void setFragmentTabs(List<Fragment> fragments, int resIdes[], String[] stringIdes, int checkedItem) {
		final int length = fragments.size();
		for(int i=0; i<length; ++i){
			View view = mInflater.inflate(com.login.R.layout.nearby_tab_title_item, null);
			TextView textView = (TextView) view.findViewById(com.login.R.id.tab_name);
			ImageView imageView = (ImageView) view.findViewById(com.login.R.id.tab_img);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
			// Forces the label to size to its text instead of the width from
			// nearby_tab_title_item.
			layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			textView.setLayoutParams(layoutParams	);
			textView.setText(stringIdes[i]);
			imageView.setImageResource(resIdes[i]);
			tabLayout.addView(view);
		}
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(checkedItem, true);
	}
	public int getCurrItem(){
		return viewPager.getCurrentItem();
	}
	/**
	 * Expects each tab view to be a LinearLayout whose first child is an ImageView, as the casts
	 * require. Each tab takes the icon at its own index, so callers pass an array already holding
	 * the wanted icons, e.g. a highlighted icon at 2 and a plain one at 0 to move selection from
	 * tab 0 to tab 2.
	 */
	public void changeTabIcon( int[] resIdes , int checkedIndex ,  int restoreIndex)
	{
		View tabView_1 = tabLayout.getChildAt(checkedIndex);
		ImageView icon_1 = (ImageView)((LinearLayout)tabView_1).getChildAt(0);
		icon_1.setImageResource(resIdes[checkedIndex]);
		
		View tabView_2 = tabLayout.getChildAt(restoreIndex);
		ImageView icon_2 = (ImageView)((LinearLayout)tabView_2).getChildAt(0);
		icon_2.setImageResource(resIdes[restoreIndex]);
	}

	@Override
	public void onClick(View view) {
	}
	public LinearLayout getTabLayout(){
		return tabLayout;
	}

	
}
