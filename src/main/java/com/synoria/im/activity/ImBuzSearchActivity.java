package com.synoria.im.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.im.fragment.ImBuzSearchAllFragment;
import com.synoria.im.fragment.ImBuzSearchContactFragment;
import com.synoria.im.fragment.ImBuzSearchGroupFragment;
import com.synoria.im.fragment.ImBuzSearchUserFragment;
import com.synoria.map.BaseFragmentMapActivity;
import com.synoria.map.adapters.FragmentAdapter;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.SearchTabAdapter;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class ImBuzSearchActivity extends BaseFragmentMapActivity implements View.OnClickListener, SearchTabAdapter.OnItemClickTabListener {
    private FrameLayout mapContainer;
    private EditText searchEdit;
    private LinearLayout layout_net_search;
    private View viewBoobuzLine;
    View viewLine;
    private CustomListView boobuzListView;
    private TextView tvBottomMore,textview_tip,searchTv;
    private List<SearchUserResultBean> netSearchList = new ArrayList<>();


    private ImageView mClearButton;
    private float downY;
    private RecyclerView rvTab;
    private SearchTabAdapter searchTabAdapter;
    private ViewPager mViewPager;

    private List<Fragment> mFragments;
    private FragmentAdapter mFragmentAdapter;
    private int[] tabStringList;

    private ImBuzSearchAllFragment mbuzSearchAllFragment;
    private ImBuzSearchContactFragment buzSearchContactFragment;
    private ImBuzSearchGroupFragment buzSearchGroupFragment;
    private ImBuzSearchUserFragment buzFriendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buz_search);


        initData();
        initView();
        initListener();
        initTabLayout(true);
    }

    @Override
    public ViewGroup getMapContainer() {
        return mapContainer;
    }


    private void initListener() {


        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnKeyListener(searchEditListener);

        mClearButton.setOnClickListener(this);

    }

    private void initData() {



        tabStringList = new int[]{com.login.R.string.sSearchResultCategoryAll, com.login.R.string.sContacts,com.login.R.string.btnGroup,
                com.login.R.string.sCallCenterGroup1};
    }

    private void initView() {


        mapContainer = (FrameLayout) findViewById(R.id.fl_map_container);
        textview_tip = (TextView) findViewById(R.id.textview_tip);

        viewBoobuzLine = findViewById(R.id.view_boobuz_line);
        viewLine= findViewById(R.id.view_line);
        searchTv= (TextView) findViewById(com.login.R.id.search_tv);
        searchTv.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setOffscreenPageLimit(4);
        rvTab = (RecyclerView) findViewById(R.id.rvTab);
        mClearButton = (ImageView)findViewById(com.login.R.id.ivclearbutton);
        findViewById(com.login.R.id.local_img).setVisibility(View.GONE);

        layout_net_search = (LinearLayout) findViewById(R.id.layout_net_search);
        tvBottomMore = (TextView) findViewById(com.login.R.id.tv_bottom_more);
        tvBottomMore.setOnClickListener(this);

        boobuzListView = (CustomListView) findViewById(R.id.listview_boobuz);
        boobuzListView.setOnTouchListener(listTouchListener);

        searchEdit = (EditText) findViewById(com.login.R.id.search_edit);
        showSoftInputFromWindow(this, searchEdit);

        SpannableString hint = new SpannableString(getString(com.login.R.string.sChatSearchTip));
        searchEdit.setHint(hint);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    textview_tip.setVisibility(View.GONE);
                    String key = searchEdit.getText().toString();
                    if (TextUtils.isEmpty(key)) {
                        netSearchList.clear();
                        return false;
                    }
                    Tools.hideKeyBoard(searchEdit, ImBuzSearchActivity.this);
                }
                return false;
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTab.setLayoutManager(mLayoutManager);

        searchTabAdapter = new SearchTabAdapter(this, this, null);
        searchTabAdapter.setDatas(tabStringList);
        int total_width = Tools.getScreenWidth(this) - 2 * Tools.dip2px(this, 10);
        if (total_width > 0) {
            int width = total_width / 4;
            searchTabAdapter.setSameWidth(true, width);
        }
        rvTab.setAdapter(searchTabAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (searchTabAdapter != null) {
                    if (searchTabAdapter.getCurrSelectPos() != position) {
                        rvTab.scrollToPosition(position);
                        searchTabAdapter.setCurrSelectPos(position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    public void changeTab(int pos) {
        switch (pos) {
            case 0: {
                mViewPager.setCurrentItem(1, false);
            }
            break;
            case 1: {
                mViewPager.setCurrentItem(2, false);
            }
            break;
            case 2: {
                mViewPager.setCurrentItem(3, false);
            }
            break;
            default:
                break;
        }
    }

    private void initTabLayout(boolean isSearchAll) {
        searchTv.setVisibility(View.GONE);
        layout_net_search.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        rvTab.setVisibility(View.VISIBLE);
       viewLine.setVisibility(View.VISIBLE);
        String key = searchEdit.getText().toString();
        if (mFragments == null) {
            mFragments = new ArrayList<>();


            mbuzSearchAllFragment=new ImBuzSearchAllFragment();
            Bundle b = new Bundle();
            b.putString("key", key);

            mbuzSearchAllFragment.setArguments(b);
            mFragments.add(mbuzSearchAllFragment);

            buzSearchContactFragment=new ImBuzSearchContactFragment();
            buzSearchContactFragment.setArguments(b);
            mFragments.add(buzSearchContactFragment);

            buzSearchGroupFragment=new ImBuzSearchGroupFragment();
            buzSearchGroupFragment.setArguments(b);
            mFragments.add(buzSearchGroupFragment);

            buzFriendFragment=new ImBuzSearchUserFragment();
            buzFriendFragment.setArguments(b);
            mFragments.add(buzFriendFragment);


            mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, tabStringList);
            mViewPager.setAdapter(mFragmentAdapter);
            if (isSearchAll) {
                mViewPager.setCurrentItem(0);
                searchTabAdapter.setCurrSelectPos(0);
            } else {
                mViewPager.setCurrentItem(searchTabAdapter.getCurrSelectPos());
                searchTabAdapter.setCurrSelectPos(searchTabAdapter.getCurrSelectPos());
            }
        } else {
            if (isSearchAll) {
                mViewPager.setCurrentItem(0);
                searchTabAdapter.setCurrSelectPos(0);
            } else {
                mViewPager.setCurrentItem(searchTabAdapter.getCurrSelectPos());
                searchTabAdapter.setCurrSelectPos(searchTabAdapter.getCurrSelectPos());
            }
            mbuzSearchAllFragment.updateKey(key);
            buzSearchContactFragment.updateKey(key);
            buzSearchGroupFragment.updateKey(key);
            buzFriendFragment.updateKey(key);
        }


    }

    public void hideKeyBoard() {
        Tools.hideKeyBoard(searchEdit, this);
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                layout_net_search.setVisibility(View.VISIBLE);

                searchTv.setVisibility(View.VISIBLE);
                mClearButton.setVisibility(View.VISIBLE);
                initTabLayout(false);
            } else {
                mViewPager.setVisibility(View.INVISIBLE);
                layout_net_search.setVisibility(View.GONE);
                mClearButton.setVisibility(View.GONE);
            }
        }
    };

    private View.OnKeyListener searchEditListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                Tools.hideKeyBoard(searchEdit, ImBuzSearchActivity.this);
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == com.login.R.id.ivclearbutton) {
            searchEdit.setText("");
            mClearButton.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            layout_net_search.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, int position, Object obj) {
        mViewPager.setCurrentItem(position);
    }

    @Override
    public boolean isExistDemView() {
        return false;
    }

    @Override
    public boolean isScale() {
        return false;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return null;
    }

    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = event.getY();
                    float transY = Math.abs(currentY - downY);
                    if (transY > Tools.dp2Px(ImBuzSearchActivity.this, 2)) {
                        Tools.hideKeyBoard(searchEdit, ImBuzSearchActivity.this);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return false;
        }
    };



}
