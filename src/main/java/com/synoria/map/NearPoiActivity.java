/*
 * Builds the nearby screen: a vertical list of category rows whose header is a paged strip of
 * category grids with a two-dot page indicator. onCreate shows either the search bar or the title
 * bar, depending on the launch extras. It then calls initHead to inflate the header and pager, and
 * initData1 to fill the first grid's type array and post the per-category lookups to
 * CommonApplication.zorroHandler. Unless CommonVersionDef.IS_FOUR_DIMENSIONS is set, initData2
 * builds the second grid's fixed entries. The lookup sends LOAD_POI_TYPE_DATA to mHandler, which
 * wires every adapter and layout manager in one pass, so the content appears only once that
 * message is handled.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.adapters.HeardAndFootWrapper;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.CTopWnd;
import com.synoria.chat.adapters.MyViewPagerAdapter;
import com.synoria.map.adapters.PoiHead2Adapter;
import com.synoria.map.adapters.PoiHeadAdapter;
import com.synoria.map.adapters.PoiTypeAdapter;
import com.synoria.map.bean.SearchPlaceNearbyBean;
import com.synoria.utils.KeywordUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Description:周边页面
 */
public class NearPoiActivity extends SwipeBackActivity {

    private Context mContext;
    /**
     * Filled by the runnable posted in initData1, in a fixed order of seven categories; mHandler
     * reads this same field, not the message object, when handing it to the list adapter.
     */
    private List<SearchPlaceNearbyBean> placeNearbyBeans = new LinkedList<>();
    private boolean type;//true 显示搜索栏，false 显示标题栏
    private String name;//啟動的名字
    private RecyclerView recyclerView;
    private HeardAndFootWrapper mHeardAndFootWrapper;
    PoiTypeAdapter poiTypeAdapter;
    private int[] shopTypeQuick = CTopWnd.GetPoiTypesByCategory(9001);
    /**
     * Sized for the five leading codes plus every type returned for category 9001. For example,
     * three returned types give a length of eight, and indices 5 to 7 are copied from
     * shopTypeQuick in initData1.
     */
    private int[] shopTypeQuickAll = new int[shopTypeQuick.length + 5];
    private View headView;
    private MyViewPagerAdapter myViewPagerAdapter;
    private PoiHeadAdapter headAdapter1;
    private PoiHead2Adapter headAdapter2;
    private RecyclerView rvHead1;//第一页
    private RecyclerView rvHead2;
    /**
     * Holds the pager pages in order: rvHead1 always, and rvHead2 only when IS_FOUR_DIMENSIONS is
     * false, which matches the two dots built in initHead.
     */
    private List<View> viewPagerList = new ArrayList<>();
    private ViewPager viewPager;
    private LinearLayout group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_more_poitypes);
        SetTitleText(com.login.R.string.sNearby);
        Intent intent = getIntent();
        // A missing extra defaults to false, which shows the title bar and hides the search bar.
        type = intent.getBooleanExtra("type", false);
        name = intent.getStringExtra("name");
        RelativeLayout re_Search = findViewById(R.id.re_search);
        RelativeLayout jump_Search = findViewById(R.id.jump_search);
        ImageView img_back = findViewById(R.id.img_back);
        TextView tvName = findViewById(R.id.name);
        View title = findViewById(com.login.R.id.title);
        jump_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NearPoiActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (type) {
            re_Search.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
        } else {
            re_Search.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
        }

        // The heading is replaced only when a name was passed; the formatted sSearchAroundxxx
        // text, the name and a color resource are handed to KeywordUtil.matcherSearchTitle.
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(KeywordUtil.matcherSearchTitle(com.login.R.color.downLoadBackPressed, Tools.formateString(com.login.R.string.sSearchAroundxxx, name), name));
        }
        // Order matters here. initHead must create headView, rvHead1 and rvHead2 before initData1
        // posts the lookup whose result mHandler attaches to them, and headAdapter1 is assigned
        // inside initData1 before that post.
        initHead();
        initData1();
        if (!CommonVersionDef.IS_FOUR_DIMENSIONS){
            initData2();
            // Steps the pager to the second page after two seconds and back to the first after
            // four, through the same handler that later receives LOAD_POI_TYPE_DATA; this runs
            // only when the second page exists.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                }
            },2000);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(0);
                }
            },4000);

        }
    }


    private void initHead() {
        recyclerView = findViewById(com.login.R.id.recyclerview);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so explicit layout params are set to fill the width and wrap
        // the height; mHandler later adds this view as the list's header.
        headView = mInflater.inflate(R.layout.near_head, null);
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewPager = headView.findViewById(R.id.viewpager);
        group = headView.findViewById(R.id.select_dot);
        // The two grid pages are created in code rather than inflated, and their layout managers
        // and adapters are attached only when mHandler handles LOAD_POI_TYPE_DATA.
        rvHead1 = new RecyclerView(this);
        rvHead2 = new RecyclerView(this);
        int padding = Tools.dp2Px(this, 10);
        rvHead1.setPadding(padding, padding, padding, padding);
        rvHead2.setPadding(padding, padding, padding, padding);

        viewPagerList.add(rvHead1);
        if (!CommonVersionDef.IS_FOUR_DIMENSIONS){
            viewPagerList.add(rvHead2);
        }

        myViewPagerAdapter = new MyViewPagerAdapter(viewPagerList);
        viewPager.setAdapter(myViewPagerAdapter);

        if (!CommonVersionDef.IS_FOUR_DIMENSIONS){

            // Adds one dot per page, so the loop count of two matches the two pages added above;
            // the first dot starts selected because the pager opens on page 0.
            for (int i = 0; i < 2; i++) {
                View view = mInflater.inflate(R.layout.dot, null);
                group.addView(view);
            }
            group.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
                @Override
                public void onPageSelected(int position) {
                    // Marks the dot at the selected position and resets the other one, so exactly
                    // one dot is highlighted after each page change.
                    for (int i = 0; i < 2; i++) {

                        if (i == position) {
                            group.getChildAt(i).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                        } else {
                            group.getChildAt(i).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                        }
                    }
                }
            });
        }


    }

    private final int LOAD_POI_TYPE_DATA = 1;

    /**
     * Writes the five fixed codes into slots 0 to 4 and the category 9001 types after them,
     * creates the first grid adapter from that array, then posts the per-category lookups.
     */
    private void initData1() {
        shopTypeQuickAll[0] = 3002;
        shopTypeQuickAll[1] = 3003;
        shopTypeQuickAll[2] = 3001;
        shopTypeQuickAll[3] = 3007;
        shopTypeQuickAll[4] = 3005;

        for (int i = 0; i < shopTypeQuick.length; i++) {
            shopTypeQuickAll[i + 5] = shopTypeQuick[i];
        }
        headAdapter1 = new PoiHeadAdapter(this, shopTypeQuickAll);

        // The lookups and bean building run on that shared handler; their result reaches the views
        // only through mHandler, which performs every view change.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int[] hotelType = CTopWnd.GetPoiTypesByCategory(3002);
                int[] restaurantType = CTopWnd.GetPoiTypesByCategory(3003);
                int[] attractionType = CTopWnd.GetPoiTypesByCategory(3001);
                int[] todoType = CTopWnd.GetPoiTypesByCategory(3006);
                int[] foursFarsType = CTopWnd.GetPoiTypesByCategory(3007);
                int[] fiveStarsType = CTopWnd.GetPoiTypesByCategory(3004);
                int[] fiveType = CTopWnd.GetPoiTypesByCategory(3005);
                // Each adapter field is set only when its lookup returned entries, so an empty
                // result leaves that field as it was. fiveType takes the second entry and needs at
                // least two: a result of length 1 leaves it unset.
                if (hotelType.length > 0)
                    headAdapter1.fiType = hotelType[0];
                if (restaurantType.length > 0)
                    headAdapter1.sType = restaurantType[0];
                if (attractionType.length > 0)
                    headAdapter1.tType = attractionType[0];
                if (foursFarsType.length > 0)
                    headAdapter1.fType = foursFarsType[0];
                if (fiveType.length > 1)
                    headAdapter1.fiveType = fiveType[1];

                // Seven beans are appended in the order 3002, 3003, 3001, 3006, 3007, 3004, 3005.
                // Each carries its localized name, its looked-up type array and its category code,
                // and the list adapter receives them in that order.
                SearchPlaceNearbyBean searchPlaceNearbyBean = new SearchPlaceNearbyBean();
                searchPlaceNearbyBean.setPlaceNearbyName(mContext.getString(com.login.R.string.s3002));
                searchPlaceNearbyBean.setTypeArrays(hotelType);
                searchPlaceNearbyBean.setPlaceNearbyType(3002);
                placeNearbyBeans.add(searchPlaceNearbyBean);

                SearchPlaceNearbyBean searchPlaceNearbyBean1 = new SearchPlaceNearbyBean();
                searchPlaceNearbyBean1.setPlaceNearbyName(mContext.getString(com.login.R.string.s3003));
                searchPlaceNearbyBean1.setTypeArrays(restaurantType);
                searchPlaceNearbyBean1.setPlaceNearbyType(3003);
                placeNearbyBeans.add(searchPlaceNearbyBean1);

                SearchPlaceNearbyBean searchPlaceNearbyBean11 = new SearchPlaceNearbyBean();
                searchPlaceNearbyBean11.setPlaceNearbyName(mContext.getString(com.login.R.string.s3001));
                searchPlaceNearbyBean11.setTypeArrays(attractionType);
                searchPlaceNearbyBean11.setPlaceNearbyType(3001);
                placeNearbyBeans.add(searchPlaceNearbyBean11);

                SearchPlaceNearbyBean searchPlaceNearbyBead = new SearchPlaceNearbyBean();
                searchPlaceNearbyBead.setPlaceNearbyName(mContext.getString(com.login.R.string.s3006));
                searchPlaceNearbyBead.setTypeArrays(todoType);
                searchPlaceNearbyBead.setPlaceNearbyType(3006);
                placeNearbyBeans.add(searchPlaceNearbyBead);

                SearchPlaceNearbyBean searchPlaceNearbyBufour = new SearchPlaceNearbyBean();
                searchPlaceNearbyBufour.setPlaceNearbyName(mContext.getString(com.login.R.string.s3007));
                searchPlaceNearbyBufour.setTypeArrays(foursFarsType);
                searchPlaceNearbyBufour.setPlaceNearbyType(3007);
                placeNearbyBeans.add(searchPlaceNearbyBufour);

                SearchPlaceNearbyBean searchPlaceNearbyBufour2 = new SearchPlaceNearbyBean();
                searchPlaceNearbyBufour2.setPlaceNearbyName(mContext.getString(com.login.R.string.s3004));
                searchPlaceNearbyBufour2.setTypeArrays(fiveStarsType);
                searchPlaceNearbyBufour2.setPlaceNearbyType(3004);
                placeNearbyBeans.add(searchPlaceNearbyBufour2);

                SearchPlaceNearbyBean searchPlaceNearbyBufour3 = new SearchPlaceNearbyBean();
                searchPlaceNearbyBufour3.setPlaceNearbyName(mContext.getString(com.login.R.string.s3005));
                searchPlaceNearbyBufour3.setTypeArrays(fiveType);
                searchPlaceNearbyBufour3.setPlaceNearbyType(3005);
                placeNearbyBeans.add(searchPlaceNearbyBufour3);
                // The list is sent as the message object, but handleMessage reads the
                // placeNearbyBeans field directly.
                mHandler.sendMessage(mHandler.obtainMessage(LOAD_POI_TYPE_DATA, placeNearbyBeans));
            }
        });
    }

    /**
     * 如果是四维，不家在第二套数据
     */
    private void initData2() {
        //加载出榜单分类
        List<PoiHead2Adapter.PoiHead2> list = new LinkedList<>();
        // Entries one to four and five to eight share titles and category codes and differ only in
        // their drawable, so each of the four codes appears twice in the second grid.
        list.add(new PoiHead2Adapter.PoiHead2(getString(com.login.R.string.sHotels), 3002, R.drawable.icon_poitype_hotel));
        list.add(new PoiHead2Adapter.PoiHead2(getString(com.login.R.string.sRestaurant), 3003, R.drawable.icon_poitype_restaurant));
        list.add(new PoiHead2Adapter.PoiHead2(getString(com.login.R.string.sAttraction), 3001, R.drawable.icon_poitype_attraction));
        list.add(new PoiHead2Adapter.PoiHead2(getString(com.login.R.string.s3005), 3005, R.drawable.icon_poitype_todo));
        list.add(new PoiHead2Adapter.PoiHead2(getString(com.login.R.string.sHotels), 3002, R.drawable.icon_poitype_hotel_star));
        list.add(new PoiHead2Adapter.PoiHead2(getString(com.login.R.string.sRestaurant), 3003, R.drawable.icon_poitype_restaurant_star));
        list.add(new PoiHead2Adapter.PoiHead2(getString(com.login.R.string.sAttraction), 3001, R.drawable.icon_poitype_attraction_star));
        list.add(new PoiHead2Adapter.PoiHead2(getString(com.login.R.string.s3005), 3005, R.drawable.icon_poitype_todo_star));

        // The last four entries use the two-argument constructor: a title plus an image reference
        // from Tools.getPoiTypeImgId2 instead of a category code and drawable.
        String url = Tools.getPoiTypeImgId2(15295, 0);
        list.add(new PoiHead2Adapter.PoiHead2(getString(com.login.R.string.s15295), url));
        String url2 = Tools.getPoiTypeImgId2(15193, 0);
        list.add(new PoiHead2Adapter.PoiHead2(getString(com.login.R.string.s15193), url2));
        String url3 = Tools.getPoiTypeImgId2(15238, 0);
        list.add(new PoiHead2Adapter.PoiHead2(getString(com.login.R.string.s15238), url3));
        String url4 = Tools.getPoiTypeImgId2(15322, 0);
        list.add(new PoiHead2Adapter.PoiHead2(getString(com.login.R.string.s15322), url4));
        // Created only here, so headAdapter2 stays null when IS_FOUR_DIMENSIONS skips this method.
        // mHandler still assigns it to rvHead2, which in that case is not among the pager pages.
        headAdapter2 = new PoiHead2Adapter(this,list);


    }

    /**
     * Created with no Looper argument while the activity is constructed, so it is bound to the
     * main thread; its messages and the delayed page changes run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Builds fresh adapters on each LOAD_POI_TYPE_DATA message. The header is added to the
            // wrapper before the wrapper is set on recyclerView, and the data is set afterwards.
            if (msg.what == LOAD_POI_TYPE_DATA) {
                LinearLayoutManager llm = new LinearLayoutManager(mContext);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(llm);
                poiTypeAdapter = new PoiTypeAdapter(NearPoiActivity.this);
                mHeardAndFootWrapper = new HeardAndFootWrapper(poiTypeAdapter);
                // Gives the inner adapter a reference to the wrapper that contains it.
                poiTypeAdapter.setParentAdapter(mHeardAndFootWrapper);
                mHeardAndFootWrapper.addHeaderView(headView);
                recyclerView.setAdapter(mHeardAndFootWrapper);
                poiTypeAdapter.setData(placeNearbyBeans);
                // The first header page lays out its type grid in five columns and the second
                // page's entries in four.
                GridLayoutManager gridLayoutManager1 = new GridLayoutManager(mContext, 5);
                gridLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
                rvHead1.setLayoutManager(gridLayoutManager1);
                rvHead1.setAdapter(headAdapter1);
                GridLayoutManager gridLayoutManager2 = new GridLayoutManager(mContext, 4);
                gridLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                rvHead2.setLayoutManager(gridLayoutManager2);
                rvHead2.setAdapter(headAdapter2);
            }

        }
    };

}
