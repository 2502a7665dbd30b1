/*
 * Shows a tabbed reservation screen: a ViewPager of ReservationFragment pages under a custom tab
 * strip, plus a cart bar whose count, total and items live in static fields of CartUtils. onCreate
 * runs initView, getIntentData and initData in that order, because initData reads both the views
 * and the intent bean. The expanded cart list is built only on the first tap of the price area or
 * cart icon. Its count-change listener updates the CartUtils totals, pushes the new count to every
 * fragment, and switches between the cart bar and the empty-cart placeholder. deleteCart clears
 * the shared cart state and tells every fragment to clear as well.
 */
package com.synoria.map;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.ReservationFragment;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Tools;
import com.synoria.views.MaxHeightListView;
import com.synoria.views.PagerSlidingTabView;
import com.synoria.worldlist.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NewReservationActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private PagerSlidingTabAdapter slidTabAdapter;
	private PagerSlidingTabView pagerTabStrip;
	private TextView titleTv;
	private ProductIntentBean productIntentBean;
	private Context mContext;
	private LinearLayout tabLayout;
	/**
	 * These two numbers are tab-count thresholds. At or above the one for the current orientation,
	 * each tab gets a fixed width of screen width divided by it; below it, tabs use MATCH_PARENT.
	 * For example, 5 tabs in portrait on a 1080 px screen gives 216 px each.
	 */
	public int landspaceNumber=8;
	public int portraitNumber=5;
	
	private LayoutInflater mInflater;
	private List<Fragment> listFragments;
	public View cartView;
	public View cartEmptyView;
	public View cartsView;
	public CartAdapter cartAdapter;
	public MaxHeightListView cartListView;
	public TextView cartPriceTv;
	public TextView cartCountTv;
	/**
	 * Holds the page that was selected before, so onPageSelected can tell which page is being
	 * left.
	 */
	private int prePosition=0;
	/**
	 * Stays true until createCartsView has run, and decides whether a tap must first build the
	 * cart list.
	 */
	private boolean isFirst=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newreservation);
		initView();
		getIntentData();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.view_translucent:
			// Tapping the translucent overlay only closes the expanded cart list; the cart bar
			// stays.
			if(cartsView.getVisibility()==View.VISIBLE){
				cartsView.setVisibility(View.GONE);
			}
			break;
		case R.id.layout_delall:
			deleteCart();
			break;

		case R.id.layout_price:
		case R.id.imageview:
			// The first tap builds the adapter and shows the list. Later taps toggle it, and
			// reopening refreshes the rows from the current CartUtils.cartBeanList.
			if (isFirst) {
				createCartsView();
				cartsView.setVisibility(View.VISIBLE);
			} else {
				if (cartsView.getVisibility() == View.GONE) {
					cartsView.setVisibility(View.VISIBLE);
					cartAdapter.notifyDataSetChanged();
				} else if (cartsView.getVisibility() == View.VISIBLE) {
					cartsView.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.button_buy:
			Toast.makeText(NewReservationActivity.this, getString(R.string.sBuyNotSupport), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
   @Override
	protected void onResume() {
		super.onResume();
		// Restores the cart bar only when the cart is non-empty; with a zero count the views are
		// left as they are. The price uses the unit of the first cart entry, so cartBeanList is
		// expected to hold an item whenever cartCount is nonzero.
		if(CartUtils.cartCount!=0){
			if(cartEmptyView.getVisibility()==View.VISIBLE){
				cartEmptyView.setVisibility(View.GONE);
			}
			if(cartView.getVisibility()==View.GONE){
				cartView.setVisibility(View.VISIBLE);
			}
			cartCountTv.setText(""+CartUtils.cartCount);
			Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice,CartUtils.cartBeanList.get(0).getUnit());
		}
	}

	private void initView() {
		mInflater=LayoutInflater.from(this);
		cartView = findViewById(R.id.layout_cart);
		cartEmptyView = findViewById(R.id.layout_cart_empty);

		findViewById(R.id.imageview).setOnClickListener(this);
		findViewById(R.id.layout_delall).setOnClickListener(this);
		findViewById(R.id.view_translucent).setOnClickListener(this);
		cartPriceTv = (TextView) findViewById(R.id.textview_price);
		View totalView=findViewById(R.id.textview_total);
		findViewById(R.id.layout_price).setOnClickListener(this);
		// Price and total are both hidden
		cartPriceTv.setVisibility(View.INVISIBLE);
		// INVISIBLE rather than GONE keeps both views' space in the bar, and later Tools.setPrice
		// calls still write into the hidden price view.
		totalView.setVisibility(View.INVISIBLE);
		cartCountTv = (TextView) findViewById(R.id.textview_count2);
		cartsView = findViewById(R.id.cart_list);
		findViewById(R.id.button_buy).setOnClickListener(this);
		tabLayout=(LinearLayout) findViewById(R.id.tab_layout);
		pagerTabStrip = (PagerSlidingTabView) findViewById(R.id.slidingTabStrip);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		titleTv=(TextView) findViewById(R.id.top_bar_title);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	private void getIntentData() {
		productIntentBean = (ProductIntentBean) getIntent().getSerializableExtra("productIntentBean");
		// A limit of 5 on each side covers every page built by initData (at most 5), so all
		// fragments stay instantiated while paging and the cart loops reach each of them.
		viewPager.setOffscreenPageLimit(5);
	}

	private void initData() {
		mContext=this;
		// productIntentBean is dereferenced here without a null check, so the activity needs the
		// "productIntentBean" extra.
		if(productIntentBean.title!=null)
			titleTv.setText(productIntentBean.title);
		listFragments = new ArrayList<Fragment>();
		// Any sponsor type other than 15193 gets five pages flagged bMarque with positions 0 to 4,
		// and only the last page receives the intent bean. Type 15193 gets a bHamburger page
		// carrying the bean, followed by three fragments with no arguments.
		if (productIntentBean.poiSponsorType != 15193) {
			ReservationFragment femmeFragment = new ReservationFragment();
			Bundle femmeBundle = new Bundle();
			femmeBundle.putBoolean("bMarque", true);
			femmeBundle.putInt("pos", 0);
			femmeFragment.setArguments(femmeBundle);
			listFragments.add(femmeFragment);
			
			
			ReservationFragment hommeFragment = new ReservationFragment();
			Bundle hommeBundle = new Bundle();
			hommeBundle.putBoolean("bMarque", true);
			hommeBundle.putInt("pos", 1);
			hommeFragment.setArguments(hommeBundle);
			listFragments.add(hommeFragment);
			
			ReservationFragment enfantFragment = new ReservationFragment();
			Bundle enfantBundle = new Bundle();
			enfantBundle.putBoolean("bMarque", true);
			enfantBundle.putInt("pos", 2);
			enfantFragment.setArguments(enfantBundle);
			listFragments.add(enfantFragment);
			
			ReservationFragment beauteFragment = new ReservationFragment();
			Bundle beauteBundle = new Bundle();
			beauteBundle.putBoolean("bMarque", true);
			beauteBundle.putInt("pos", 3);
			beauteFragment.setArguments(beauteBundle);
			listFragments.add(beauteFragment);
			
			ReservationFragment marqueFragment = new ReservationFragment();
			Bundle hamBundle = new Bundle();
			hamBundle.putBoolean("bMarque", true);
			hamBundle.putInt("pos", 4);
			hamBundle.putSerializable("productIntentBean", productIntentBean);
			marqueFragment.setArguments(hamBundle);
			listFragments.add(marqueFragment);
			
			// The titles array is indexed by fragment position in setFragmentTabs, so it must be
			// at least as long as the fragment list.
			setFragmentTabs(listFragments, new String[] { "Femme", "Homme", "Enfant", "Beauté", "Marque " },0);
		} else {
			ReservationFragment hamburFragment = new ReservationFragment();
			Bundle hamBundle = new Bundle();
			hamBundle.putBoolean("bHamburger", true);
			hamBundle.putSerializable("productIntentBean", productIntentBean);
			hamburFragment.setArguments(hamBundle);
			listFragments.add(hamburFragment);

			listFragments.add(new ReservationFragment());
			listFragments.add(new ReservationFragment());
			listFragments.add(new ReservationFragment());

			setFragmentTabs(listFragments, new String[] { "Hamburgers", "Snack", "Drink", "Dessert" },0);
		}
		// Registered on the tab strip after setFragmentTabs has bound the strip to the pager.
		pagerTabStrip.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Builds the tab titles and binds the fragments to the pager
	 * @param listFragments
	 * @param strIds
	 */
	public void setFragmentTabs(List<Fragment> listFragments, String[] strIds,int showPos) {
		// widthSize is the width actually passed to addView, and those params replace the ones set
		// on the view just before.
		int widthSize;
		final int size=listFragments.size();
		for(int i=0;i<size;i++){
			View view=mInflater.inflate(R.layout.nearby_tab_title_item, null);
			// Example: 5 fragments in portrait meets the threshold of 5, giving fixed widths. The
			// same 5 in landscape is below 8, so each tab falls to MATCH_PARENT and the tabs share
			// the strip.
			if(size>=portraitNumber&&!isLandspace()){
				widthSize=getScreenWidth()/portraitNumber;
				view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
			}else if(size>=landspaceNumber&&isLandspace()){
				widthSize=getScreenWidth()/landspaceNumber;
				view.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
			}else{
				widthSize=LinearLayout.LayoutParams.MATCH_PARENT;
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			final TextView tabName=(TextView) view.findViewById(R.id.tab_name);
			final ImageView tabImg=(ImageView) view.findViewById(R.id.tab_img);
			// An empty title keeps the item layout's default text and size.
			if (!TextUtils.isEmpty(strIds[i])) {
				tabName.setText(strIds[i]);
				tabName.setTextSize(13);
			}
			tabImg.setVisibility(View.GONE);
			tabLayout.addView(view, new LinearLayout.LayoutParams(widthSize, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		
		// The adapter must be on the pager before the strip is bound to it, and the initial page
		// is selected last so the strip follows it.
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(showPos, true);
	}

	public boolean isLandspace(){
		Configuration mConfiguration = this.getResources().getConfiguration(); //get configuration
		int ori = mConfiguration.orientation;
		// Any orientation other than landscape, including undefined, counts as not landscape.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}
	
	public int getScreenWidth(){
		getWindow();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		getWindow().getAttributes();
		// Width of the default display in pixels, which follows the current rotation.
		return display.getWidth();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Stretches the window to the new display width, then resizes each tab with the same
		// thresholds as setFragmentTabs so the strip matches the new orientation.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
		final int size=tabLayout.getChildCount();
		for(int i=0;i<size;i++){
			if(size>=portraitNumber && !isLandspace())
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
			else if(size>=landspaceNumber && isLandspace())
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth()/landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
			else
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		super.onConfigurationChanged(newConfig);
	}
	
	private void createCartsView() {
		cartListView = (MaxHeightListView) findViewById(R.id.mListView);
		// The expanded cart list is capped at half the screen height.
		cartListView.setListViewHeight(Tools.getScreenHeight(mContext) * 1 / 2);
		isFirst = false;
		cartAdapter = new CartAdapter(this, CartUtils.cartBeanList);
		cartAdapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {
			
			@Override
			public void countChange(CartBean datas, int count,boolean bAdd) {
				for (int i = 0; i < listFragments.size(); i++) {
					ReservationFragment reservationFragment = (ReservationFragment) listFragments.get(i);
					if (reservationFragment != null) {
						reservationFragment.resetSelectCount(datas,count);
					}
				}
				
				// An item whose quantity reaches zero is removed from the shared list and the rows
				// are refreshed.
				if(count==0){
					CartUtils.cartBeanList.remove(datas);
					cartAdapter.notifyDataSetChanged();
				}
				
				// Negative prices count as zero. Going through BigDecimal built from
				// Float.toString keeps decimal sums exact: 0.1 plus 0.2 gives 0.3 before
				// converting back to float.
				float price=datas.getPrice();
				if(price<0)
					price=0;
				BigDecimal itemPrice=new BigDecimal(Float.toString(price));
				BigDecimal totalPrice=new BigDecimal(Float.toString(CartUtils.cartPrice));
				// Each callback moves the totals by exactly one unit. For example, a total of 12.5
				// with an item price of 2.5 becomes 10.0 on removal, and cartCount drops by one.
				if(bAdd){
					CartUtils.cartCount++;
					CartUtils.cartPrice = totalPrice.add(itemPrice).floatValue();
				}else{
					CartUtils.cartCount--;
					CartUtils.cartPrice = totalPrice.subtract(itemPrice).floatValue();
				}
				cartCountTv.setText(""+CartUtils.cartCount);
				Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice,datas.getUnit());
				// Mirrors deleteCart's view state once the last unit is gone, and restores the bar
				// otherwise.
				if(CartUtils.cartCount==0){
					if(cartsView.getVisibility()==View.VISIBLE)
						cartsView.setVisibility(View.GONE);
					
					if(cartView.getVisibility()==View.VISIBLE)
						cartView.setVisibility(View.GONE);
					if(cartEmptyView.getVisibility()==View.GONE)
						cartEmptyView.setVisibility(View.VISIBLE);
				}else{
					if(cartEmptyView.getVisibility()==View.VISIBLE)
						cartEmptyView.setVisibility(View.GONE);
					if(cartView.getVisibility()==View.GONE)
						cartView.setVisibility(View.VISIBLE);
				}
			}
		});
		cartListView.setAdapter(cartAdapter);
	}

	/**
	 * Left Cart icon clear
	 */
	public void deleteCart() {
		CartUtils.cartBeanList.clear();
		// cartAdapter is still null if the cart list was never opened.
		if (cartAdapter != null)
			cartAdapter.notifyDataSetChanged();
		if (cartsView.getVisibility() == View.VISIBLE)
			cartsView.setVisibility(View.GONE);
		
		if (cartView.getVisibility() == View.VISIBLE)
			cartView.setVisibility(View.GONE);
		if(cartEmptyView.getVisibility()==View.GONE)
			cartEmptyView.setVisibility(View.VISIBLE);
		
		// The totals are reset after the list, so onResume and later callbacks see an empty cart.
		CartUtils.cartCount=0;
		CartUtils.cartPrice=0;
		for (int i = 0; i < listFragments.size(); i++) {
			ReservationFragment reservationFragment = (ReservationFragment) listFragments.get(i);
			if (reservationFragment != null) {
				reservationFragment.clearCart();
			}
		}
	}
	private ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Leaving the "Marque" tab resets its state
			if(prePosition==4){
				// Only the five-page layout has a position 4; the four-page layout never enters
				// this branch.
				ReservationFragment fragment=(ReservationFragment) listFragments.get(prePosition);
				if(fragment!=null){
					fragment.reset();
				}
			}
			// Recorded for every page, so the next selection knows which page was left.
			prePosition=position;
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
}
