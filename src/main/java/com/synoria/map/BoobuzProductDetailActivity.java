/*
 * Pages through the bookable products of a place in a ViewPager, one fragment per product.
 * onCreate reads a ProductIntentBean and a start position from the intent, sets the title and back
 * button, then initData keeps only entries flagged as products with trip id 0, finds the index of
 * the current product and builds fragments that share most of their arguments. Each page change
 * stops auto-play on the previous fragment, starts it on the new one, and updates currentPos and
 * the title. The caller gets cartBeans back on back press, onDestroy saves a copy of the shared
 * CartUtils cart on a worker thread, and showFloatButton adds a draggable partner button that
 * opens an agreement page only when tapped.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.CartOperDb;
import com.synoria.db.FilterOperDb;
import com.synoria.map.adapters.BoobuzProductDetailAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.BoobuzProductDetailFragment;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.worldlist.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class BoobuzProductDetailActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener{

    private Context mContext;

    private ViewPager viewPager; // viewpager
    private BoobuzProductDetailAdapter adapter; // adapter of viewpager
    private List<Fragment> fragmentList;

    /**
     * Index from the "position" extra; used only to pick the first title from the unfiltered
     * array.
     */
    private int position;
    /**
     * Index into the filtered productList of the page shown; the slide buttons step from it.
     */
    private int currentPos = 0;
    /**
     * Page whose fragment must stop auto-play on the next page change.
     */
    private int prePosition;
    private List<POIDetailBookInfoBean> productList;
    private TextView topTitleTv;
    private ProductIntentBean productIntentBean;
	/**
	 * Raw screen coordinates of the previous touch event in a drag, used for per-move deltas.
	 */
	private int lastX, lastY;
	public ImageButton alertWinImg;
        /**
         * Where the touch started; compared on release to tell a tap from a drag.
         */
        private int downX,downY;
        /**
         * True when the last gesture was a tap, false when it was a drag.
         */
        private boolean clickormove;
        /**
         * Size of the fragment layout from its size callback; the drag bounds for the floating
         * button, 0 until the first callback.
         */
        private int screenWidth;
        private int screenHeight;
        /**
         * Layout size minus 60 dp, the size of the floating button; recomputed on each size
         * change.
         */
        private int maxLeftMargin,maxTopMargin;
        private RelativeLayout.LayoutParams alertImgBtnParams;
    /**
     * Sent back to the caller as the "cartBeans" result extra on back press.
     */
    public List<CartBean> cartBeans = new LinkedList<>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boobuz_product_detail_layout);
		mContext=this;
		getIntentData();
		initView();
		initStatusBar();
		initData();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.product_viepager);
        final CustomRelativeLayout mFragmentLayout = (CustomRelativeLayout) findViewById(com.login.R.id.fragment_layout);
        mFragmentLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged( int w, int h,
                                       int oldw, int oldh) {
                // Bounds come from the custom layout's own size, not the device display.
                screenWidth = w;
                screenHeight = h;
                maxLeftMargin = w-Tools.dip2px(BoobuzProductDetailActivity.this,60);
                maxTopMargin = h-Tools.dip2px(BoobuzProductDetailActivity.this, 60);
            }
        });
		topTitleTv=(TextView) findViewById(R.id.product_name);
		// Reads the raw intent array at the intent's position, before initData filters it;
		// onPageSelected later sets titles from the filtered list.
		if(productIntentBean.bookInfoBeans[position] !=null){
			topTitleTv.setText(productIntentBean.bookInfoBeans[position].m_PartnerName);
		}
		findViewById(com.login.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** *获取Intent相关信息*/
	private void getIntentData() {
		// Must run before initView, which reads productIntentBean and position.
		productIntentBean = (ProductIntentBean) getIntent().getSerializableExtra("productIntentBean");
		position=getIntent().getIntExtra("position",0);

	}

	/** *初始化数据*/
	private void initData() {
        // Copied into an ArrayList because Arrays.asList is fixed-size and the remove below would
        // throw UnsupportedOperationException.
        if(productIntentBean != null && productIntentBean.bookInfoBeans != null)
            productList =new ArrayList<>(Arrays.asList(productIntentBean.bookInfoBeans));
		if (productList !=null){
			for(int i=0; i<productList.size();i++) {
                POIDetailBookInfoBean poiDetailBookInfoBean = productList.get(i);
                // Removing shifts later items left, so i-- checks the same index again: with
                // [A,B,C] and B removed at i=1, C moves to index 1 and is checked next.
                if(!poiDetailBookInfoBean.m_bIsProduct || poiDetailBookInfoBean.m_lTripId !=0 ){
                    productList.remove(poiDetailBookInfoBean);
                    if(currentPos != 0)
                        currentPos--;
                    i--;
                }
            }
            // Keeps the last match: non-Expedia items match on product id, Expedia items on both
            // rate code and room type code, where TextUtils.equals counts two nulls as equal. With
            // no match currentPos stays 0.
            for(int i=0; i<productList.size();i++) {
                POIDetailBookInfoBean poiDetailBookInfoBean = productList.get(i);
                if((!productIntentBean.currBookInfoBean.m_bIsExpedia && productIntentBean.currBookInfoBean.m_lProductId == poiDetailBookInfoBean.m_lProductId) ||
                        (productIntentBean.currBookInfoBean.m_bIsExpedia && TextUtils.equals(poiDetailBookInfoBean.rateCode,productIntentBean.currBookInfoBean.rateCode) && TextUtils.equals(poiDetailBookInfoBean.roomTypeCode, productIntentBean.currBookInfoBean.roomTypeCode)) ) {
                    currentPos = i;
                }

			}
			fragmentList = new ArrayList<Fragment>();
			for (int i = 0; i < productList.size(); i++) {
				POIDetailBookInfoBean productBookInfoBean = productList.get(i);
				BoobuzProductDetailFragment fragment = new BoobuzProductDetailFragment();
                Bundle build = new Bundle();
                // Every fragment gets the same shared values plus its own index "position" and the
                // selected index "currPos"; bBoobuz is true when poiResourceType is 3, and
                // "userId" carries poiId.
                build.putBoolean("bBoobuz",productIntentBean.poiResourceType == 3);
                build.putInt("currPos",currentPos);
                build.putInt("position",i);
                build.putLong("userId",productIntentBean.poiId);
                build.putInt("poiType", productIntentBean.poiRecommendedType);
                build.putInt("packageId",productIntentBean.packageId);
                build.putInt("packageId",productIntentBean.packageId);
                build.putString("iconName",productIntentBean.iconName);
                build.putLong("pictureId",productIntentBean.smallPicId);
                build.putSerializable("bookInfoBean",productBookInfoBean);
                fragment.setArguments(build);
                fragmentList.add(fragment);
	}
		}
        // Starting prePosition at the first page lets the first page change stop auto-play on the
        // fragment shown at start.
        prePosition = currentPos;
		adapter = new BoobuzProductDetailAdapter(getSupportFragmentManager(), fragmentList); // 创建fragment的适配器
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(currentPos);
        // Only hotel-recommended places load a stored filter record for the city; for any other
        // type dbFilterBean stays null.
        if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
            dbFilterBean = FilterOperDb.getInstance().getRecord(productIntentBean.cityId,2);
        }

    }

    private DBFilterBean dbFilterBean;

    @Override
    public void onBackPressed() {
	    // The result is set before super.onBackPressed finishes the activity, so the caller
	    // receives it; the LinkedList is Serializable, so the cast holds.
	    Intent intent = new Intent();
	    intent.putExtra("cartBeans",(Serializable)cartBeans);
	    setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    public void onPageSelected(int position) {
        // Auto-play on the old fragment stops before it starts on the new one, so at most one
        // fragment plays at a time.
        Fragment preFragment = fragmentList.get(prePosition);
        if(null!=preFragment&& preFragment instanceof BoobuzProductDetailFragment){
            ((BoobuzProductDetailFragment)preFragment).stopAutoPlayThread();
        }
        Fragment currFragment = fragmentList.get(position);
        if(null!=currFragment&& currFragment instanceof BoobuzProductDetailFragment){
            ((BoobuzProductDetailFragment)currFragment).startAutoPlayThread();
        }
        prePosition = position;
        currentPos = position;
        topTitleTv.setText(productList.get(position).m_PartnerName);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    @Override
    public void onPageScrollStateChanged(int arg0) {}

    /**
     * Handles the two slide buttons: at the first or last page the press is ignored, otherwise the
     * pager moves one page and onPageSelected updates currentPos.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void selectPos(int viewId) {
            if(viewId == R.id.detail_slide_left_button){
                if(currentPos == 0)
                    return;
                viewPager.setCurrentItem(currentPos-1);
            }else if(viewId == R.id.detail_slide_right_button){
                if(currentPos == productList.size() - 1)
                    return;
                viewPager.setCurrentItem(currentPos+1);
            }
        }
    };

    /**
     * Callback through which the slide buttons report the view id pressed; ids other than the two
     * slide buttons do nothing.
     */
    public interface ClickListener{
        void selectPos(int viewId);
    }

	@Override
    public Resources getResources() {
        // Every resource lookup in this activity goes through Tools.getResource.
        Resources resources = super.getResources();
        return Tools.getResource(resources);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
		// The shared cart is copied on the main thread before the worker starts, so later changes
		// to CartUtils.cartBeanList do not reach the save; a null list is passed on as null.
		final List<CartBean> cartSnapshot = CartUtils.cartBeanList == null ? null : new ArrayList<>(CartUtils.cartBeanList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				CartOperDb.getInstance().saveAll(cartSnapshot);
			}
		}).start();
    }

	@SuppressLint("ClickableViewAccessibility")
	public void showFloatButton(final boolean bExpedia){
		alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
		alertWinImg.setVisibility(View.VISIBLE);
		if(VersionDef.RELEASE_VERSION)
			alertWinImg.setBackgroundResource(bExpedia?R.drawable.partner_expedia:R.drawable.partner_viator);
		else
			alertWinImg.setBackgroundResource(bExpedia?R.drawable.partner_expedia_debug:R.drawable.partner_viator);
		alertWinImg.setOnTouchListener(new View.OnTouchListener() {
		  public boolean onTouch(View v, MotionEvent event) {
		    final int action = event.getAction();
		    switch (action) {
		       case MotionEvent.ACTION_DOWN:
					  	// The down point is both the first drag anchor and the tap origin.
					  	lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
                        downX = lastX;
                        downY = lastY;
                        break;
		       case MotionEvent.ACTION_UP:
                        // A tap means at most 5 px of movement on each axis: down at (100,200) and
                        // up at (104,197) is a tap, while up at (110,200) is a drag.
                        if(Math.abs((int)(event.getRawX() - downX))<=5
                                && Math.abs((int)(event.getRawY() - downY))<=5)
                            clickormove = true;
                        else
                            clickormove = false;


					  	// Writing the dropped spot into 60 dp layout params keeps the button
					  	// there; a position set only by v.layout is lost on the next layout pass.
					  	alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(BoobuzProductDetailActivity.this,60), Tools.dip2px(BoobuzProductDetailActivity.this,60));
				   	alertImgBtnParams.leftMargin = v.getLeft();
				   	alertImgBtnParams.topMargin = v.getTop();
				   	Debuglog.i("buttonmargin", "onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop() );
				   	alertImgBtnParams.setMargins(v.getLeft(), v.getTop(),0,0);				   	
				    v.setLayoutParams(alertImgBtnParams);
					break;
				case MotionEvent.ACTION_MOVE:
					     // Movement since the previous event: last x 300 and now 320 gives dx 20,
					     // moving the button 20 px right.
					     int dx = (int) event.getRawX() - lastX;
		                 int dy = (int) event.getRawY() - lastY;

		                 int left = v.getLeft() + dx;
		                 int top = v.getTop() + dy;
		                 int right = v.getRight() + dx;
		                 int bottom = v.getBottom() + dy;
		                 // keep the button inside the layout bounds
		                 if (left < 0) {
		                     left = 0;
		                     right = left + v.getWidth();
		                  }

		                  // With screenWidth 1080 and a 180 px wide button, right 1100 becomes
		                  // 1080 and left becomes 900.
		                  if (right > screenWidth) {
		                     right = screenWidth;
		                     left = right - v.getWidth();
		                  }

		                  if (top < 0) {
		                     top = 0;
		                     bottom = top + v.getHeight();
		                  }

		                  if (bottom > screenHeight) {
		                      bottom = screenHeight;
		                      top = bottom - v.getHeight();
		                  }

		                v.layout(left, top, right, bottom);

		                // The anchor moves on each event, so each delta covers only the latest
		                // step.
		                lastX = (int) event.getRawX();
		                lastY = (int) event.getRawY();
					   break;
				default:
					   break;
		    }
		    // Returning false leaves the event to the view, so its click listener still runs on
		    // release, after clickormove has been set.
		    return false;
		  }
		});

        alertWinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A drag ends with clickormove false, so releasing after a drag opens nothing.
                if(clickormove){
                    Intent intent = new Intent(BoobuzProductDetailActivity.this, UserAgreementActivity.class);
                    intent.putExtra("type",bExpedia?5:6);
                    startActivity(intent);
                }
            }
        });
	}
}
