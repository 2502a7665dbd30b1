/*
 * Shows a swipeable banner of ad images with page dots and timed auto-advance. setData stores the
 * list and sets totalPage to its size. When the list is non-empty, it builds one ImageView per
 * item, loads each image with Glide, installs the adapter, builds dots for two or more pages and
 * starts the loop. The loop is a Runnable on a shared static Handler that reposts itself every
 * interval milliseconds; touching the pager stops it and lifting the finger restarts it. The
 * isLoop flag guards startLoop and stopLoop, and currentPosition is shared by the auto-advance and
 * the page listener.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.chat.views.WrapContentHeightViewPager;
import com.synoria.map.adapters.MomentAdapter;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class MomentAdsView extends LinearLayout implements View.OnClickListener{
    private WrapContentHeightViewPager viewPager;
    private Context context;
    private LinearLayout group;
    private LayoutInflater mInflater;
    private View view;
    private List<MomentAdapter.MomAd> dataList;
    /**
     * Sets how many dots are drawn and where auto-advance wraps; setData replaces it with the list
     * size.
     */
    private int totalPage = 3;// 轮播图的数量
    private List<ImageView> viewPagerList = new ArrayList<>();
    /**
     * Delay in milliseconds between automatic page changes, used for the first post and for each
     * repost.
     */
    private int interval = 5000;
    private int currentPosition = 0;
    private boolean isLoop = false;
    /**
     * Static and with no message handling, it serves only to schedule mRunnable;
     * removeCallbacks(mRunnable) removes only this instance's runnable.
     */
    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    public MomentAdsView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MomentAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }



    public MomentAdsView(Context context,List<MomentAdapter.MomAd> dataList) {
        super(context);
        this.context = context;
        this.dataList = dataList;
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(){
        mInflater = LayoutInflater.from(context);
        view = mInflater.inflate(R.layout.moment_ads_layout,null);
        viewPager = view.findViewById(R.id.viewpager);
        group = view.findViewById(R.id.select_dot);
        addView(view);

        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // isLoop is forced to true so stopLoop's guard passes and pending advances
                        // are removed while the finger is down.
                        isLoop = true;
                        stopLoop();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Clearing isLoop lets startLoop pass its guard and post a fresh advance;
                        // returning false below lets the ViewPager still handle the swipe.
                        isLoop = false;
                        startLoop();
                        break;
                }
                return false;
            }
        });
    }

    public void setData(List<MomentAdapter.MomAd> dataList){
        this.dataList = dataList;
        totalPage = this.dataList.size();

        initData();
    }

    public boolean hasData(){
        return dataList != null;
    }

    private void initData() {
        // An empty or null list leaves the pager without an adapter and the loop unstarted.
        if (dataList != null && dataList.size() > 0) {
            // 记录轮播图展示
            if (Tools.isChinese())
                StaticRecordLogic.getInstance().addRecord(100030010);
            initViewpager();
        }
    }

    private void initViewpager() {
        // 1.设置适配器
        LayoutInflater inflater = LayoutInflater.from(getContext());
        viewPagerList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            ImageView img = new ImageView(context);
            // The view id is its index in dataList, which onClick uses to find the clicked ad's
            // link.
            img.setId(i);
            img.setAdjustViewBounds(true);
            img.setOnClickListener(this);
            viewPagerList.add(img);
        }
        for (int i = 0; i < dataList.size(); i++) {
            // A failed image load is ignored so the remaining images still load; the placeholder
            // icon shows until each load finishes.
            try {
                Glide.with(context).load(dataList.get(i).getImgUrl()).apply(new RequestOptions().placeholder(R.drawable.icon)).into(viewPagerList.get(i));
            }catch (Exception e){}
        }
        viewPager.setAdapter(new MyViewPagerAdapter(viewPagerList));

        if (totalPage >= 2) {
            group.setVisibility(View.VISIBLE);
            group.removeAllViews();
            // 2.设置小点
            for (int i = 0; i < totalPage; i++) {
                View view = inflater.inflate(R.layout.dot, null);
                group.addView(view);
            }
            // Only the first dot starts selected, matching page 0 as the initial item.
            group.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);

            // 3.设置viewpager监听事件
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Keeping currentPosition in step with manual swipes makes the next
                    // auto-advance continue from the page the user left.
                    currentPosition = position;
                    for (int i = 0; i < totalPage; i++) {
                        if (i == position) {
                            group.getChildAt(i).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                        } else {
                            group.getChildAt(i).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                        }
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the dot row's space in the layout when there is a
            // single image.
            group.setVisibility(View.INVISIBLE);
            viewPager.setOnPageChangeListener(null);// 清空监听
        }

        startLoop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (Tools.isChinese()) {
            // A click opens the link and records it only when Tools.isChinese is true; the
            // recorded code is the base plus the index, so the image at index 2 records 100030013.
            PhoneUtils.openWebPage(context,dataList.get(id).getImgLink());
            // 记录轮播图点击，按位置区分
            StaticRecordLogic.getInstance().addRecord(100030011 + id);
        }
    }

    /*重写onMeasure，高度取子View的最大值*/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is remeasured with an unspecified height so it reports its full natural
        // height, and this view takes the tallest; for example, children of 120 and 300 give 300.
        // If every child measures 0, the height from super is kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        int maxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int measuredHeight = view.getMeasuredHeight();
            if (measuredHeight > maxHeight) {
                maxHeight = measuredHeight;
            }
        }
        if (maxHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
        }
    }


    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The check counts pages attached to the pager, not data items, so with a single image
            // the loop stops without reposting.
            if (viewPager.getChildCount() > 1) {
                // Reposting before advancing keeps the cycle going; with totalPage 3 the position
                // runs 1, then 2, then 3 wraps to 0.
                mHandler.postDelayed(this, interval);
                currentPosition++;
                if (currentPosition == totalPage) {
                    // return to start
                    currentPosition = 0;
                }
                viewPager.setCurrentItem(currentPosition, true);
            }
        }
    };

    public class MyViewPagerAdapter extends PagerAdapter {
        private List<ImageView> viewList;

        public MyViewPagerAdapter(List<ImageView> viewList) {
            this.viewList = viewList;
        }

        @Override
        public int getCount() {
            return viewList != null ? viewList.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt ImageView is itself the page key, which is why isViewFromObject
            // compares by identity.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private void startLoop() {
        if (!isLoop && null != viewPager) {
            mHandler.postDelayed(mRunnable, interval);
            isLoop = true;
        }
    }

    public void stopLoop() {
        if (isLoop && null != viewPager) {
            mHandler.removeCallbacks(mRunnable);
            isLoop = false;
        }
    }
}
