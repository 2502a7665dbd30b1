/*
 * Shows flash-sale time slots as tabs over a ViewPager, with one SeckillListFragment page per
 * slot. onCreate reads id, time and title from the launching intent, wires the back and chat
 * buttons, then calls getSeckillTimes. Its asynchronous response feeds initViewPger, so the tabs,
 * fragments and adapter exist only after that callback, and mFragments and mAdapter stay null
 * until then. The slot whose time equals the intent's time opens first; otherwise the first slot
 * does. A TabLayout listener keeps tab styling in step with the selection, and tab 0 is styled by
 * hand at setup.
 */
package com.synoria.shopplatform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.shopplatform.bean.SeckillTimeBean;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.ui.fragment.SeckillListFragment;
import com.synoria.worldlist.R;

import java.text.SimpleDateFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *  秒杀列表
 */

public class SeckillListActivity extends SmartBaseFragmentActivity implements View.OnClickListener {
    TabLayout mTabLayout;
    ViewPager mViewPager;
    FragmentPagerAdapter mAdapter;
    private Activity mActivity;
    private Fragment[] mFragments;
    /**
     * Seckill id from the intent extra "id", -1 when absent; it is sent as the first argument of
     * getSeckillTime and returned by getId.
     */
    private int id;
    /**
     * Slot time from the intent, -1 when absent; initViewPger opens the tab whose slot time equals
     * it.
     */
    private long time;
    private String title;
    /**
     * Index of the tab shown first; it stays 0 when no slot time matches time.
     */
    private int selectItem = 0;

    private TextView tvTitle;

    /**
     * Starts the activity with no extras, so getIntentData leaves id and time at -1 and title
     * null, and the layout's own title text stays.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SeckillListActivity.class);
        ContextCompat.startActivity(context, intent, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // From API 21 the status bar is made transparent and the layout extends under it; the
        // light-status-bar flag asks for dark status icons so they stay visible over a light
        // header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);//设置透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        if (savedInstanceState != null)
            id = savedInstanceState.getInt("id", -1);

        setContentView(R.layout.activity_seckill);
        // The extras must be read before the title TextView is filled and before getSeckillTimes,
        // which sends id.
        getIntentData();
        mTabLayout = (TabLayout) findViewById(R.id.seckill_time_tab);
        mViewPager = (ViewPager) findViewById(R.id.seckill_view_pager);
        tvTitle = (TextView) findViewById(com.login.R.id.title_tv);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.ll_chat).setOnClickListener(this);
        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }

        // The request is asynchronous; until it answers, the pager has no adapter.
        getSeckillTimes();
    }

    private void getIntentData(){
        Intent intent  = getIntent();
        if(intent!=null){
            id = intent.getIntExtra("id",-1);
            time = intent.getLongExtra("time",-1);
            title = intent.getStringExtra("title");

        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Stores id under the same "id" key that onCreate reads from the saved bundle.
        outState.putInt("id", id);
    }

    private void getSeckillTimes() {
        // Requests the slots for this id with the fixed arguments 0 and 5. Only an HTTP 200 with a
        // non-null body reaches initViewPger; other responses and failures leave the pager unset.
        RetrofitManager.getInstance().getAccountService()
                .getSeckillTime(id,0,5)
                .enqueue(new Callback<BaseResultEntity<List<SeckillTimeBean>>>() {
                    @Override
                    public void onResponse(Call<BaseResultEntity<List<SeckillTimeBean>>> call, Response<BaseResultEntity<List<SeckillTimeBean>>> response) {
                        if (200 == response.code()) {
                            BaseResultEntity<List<SeckillTimeBean>> result = response.body();
                            if (result != null) {
                                List<SeckillTimeBean> bean = result.getObj();
                                initViewPger(bean);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResultEntity<List<SeckillTimeBean>>> call, Throwable t) {
                    }
                });

    }

    /**
     * Builds the pages and tabs from the slot list; mList is final because the adapter and
     * listeners created here read it later.
     */
    private void initViewPger(final List<SeckillTimeBean> mList) {
        // For a null or empty list the tab strip is hidden and no adapter is set, so the pager
        // stays empty.
        if (mList==null||mList.size() == 0) {
            mTabLayout.setVisibility(View.GONE);
            return;
        }
        mTabLayout.setVisibility(View.VISIBLE);

        //创建新的fragment所用的数组
        mFragments = new Fragment[mList.size()];

        //从前一个页面传进来的秒杀时间设置该秒杀时间的fragment
        for (int i = 0; i < mList.size(); i++) {
            // Only the first slot's fragment also receives that slot's getGoodsMsItem(), and its
            // time goes into the static SeckillListFragment.currentSeckillTime; later slots get
            // only their time, as a decimal string.
            if (i == 0) {
                SeckillListFragment.currentSeckillTime = mList.get(i).getTime();
                mFragments[i] = SeckillListFragment.newInstance(mList.get(i).getTime() + "", mList.get(i).getGoodsMsItem());
            } else {
                mFragments[i] = SeckillListFragment.newInstance(mList.get(i).getTime() + "");
            }

            // Example: with slot times t0, t1, t2 and an intent time equal to t2, selectItem
            // becomes 2; an intent time of -1 matches none of them and selectItem stays 0.
            if (time == mList.get(i).getTime())
                selectItem = i;
        }


        // getItem hands back the prebuilt fragments by index; getCount and mFragments both take
        // mList's size, so every position the pager asks for is in range.
        mAdapter = new FragmentPagerAdapter(((FragmentActivity) mActivity).getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

        };
        mViewPager.setAdapter(mAdapter);

        // This creates one tab per adapter page, so getTabAt(i) below is non-null for each i in
        // mList.
        mTabLayout.setupWithViewPager(mViewPager);    // 将 TabLayout 和 ViewPager 关联
        for (int i = 0; i < mList.size(); i++) {
            TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
            View view = getLayoutInflater().inflate(R.layout.item_seckill_tab, mTabLayout, false);
            TextView titleTv = (TextView) view.findViewById(R.id.tab_tv);
            TextView stateTv = (TextView) view.findViewById(R.id.state_tv);
            // getTime() is formatted as epoch milliseconds into hour:minute in the device's
            // default time zone; the first tab is labelled as selling now and every other tab as
            // starting soon.
            titleTv.setText(new SimpleDateFormat("HH:mm").format(mList.get(i).getTime()));
            stateTv.setText(i == 0 ? "抢购中" : "即将开始");
            tabAt.setCustomView(view);
        }

        // The selected tab gets 16dp white text and deselected tabs return to 13dp in
        // text_no_selector; a tap also moves the pager to that tab.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView titleTv = (TextView) customView.findViewById(R.id.tab_tv);
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                titleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                TextView stateTv = (TextView) customView.findViewById(R.id.state_tv);
                stateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView titleTv = (TextView) customView.findViewById(R.id.tab_tv);
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                titleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.text_no_selector));
                TextView stateTv = (TextView) customView.findViewById(R.id.state_tv);
                stateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.text_no_selector));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            // Keeps the tab indicator on the page reached by swiping.
            @Override
            public void onPageSelected(int position) {
                //该方法是viewpager选中的回调方法,其传参是页面的位置0、1、2
                mTabLayout.setScrollPosition(position, 0f, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //  触发切换
        View customView = mTabLayout.getTabAt(0).getCustomView();
        // setupWithViewPager selected tab 0 before the listener above was added, so onTabSelected
        // never ran for it and its custom view gets the selected style here.
        TextView titleTv = (TextView) customView.findViewById(R.id.tab_tv);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
        TextView stateTv = (TextView) customView.findViewById(R.id.state_tv);
        stateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
        // When selectItem is not 0, moving the pager makes TabLayout select that tab, which fires
        // onTabUnselected for tab 0 and onTabSelected for the new tab, so the styling follows;
        // setScrollPosition then places the indicator at once.
        mViewPager.setCurrentItem(selectItem);
        mTabLayout.setScrollPosition(selectItem, 0f, true);
    }

    public int getId() {
        return id;
    }

    /**
     * The back button finishes the activity; ll_chat calls jump2Chat with this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ll_chat:
                BaseContactUtil.getInstance().jump2Chat(this);
                break;
        }
    }
}
