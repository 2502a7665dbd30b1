/*
 * Runs a search screen with an edit box and a tab row over a ViewPager of four fragments: all
 * results, contacts, groups and users. onCreate sets the tab labels, finds the views, attaches the
 * text, key and clear listeners, and builds the pager with the empty starting key. Each non-empty
 * text change goes through initTabLayout(false), which pushes the current text into every fragment
 * through updateKey and keeps the selected tab. Tab taps move the pager and page swipes move the
 * tab highlight, which keeps SearchTabAdapter's selected position in step with the pager's current
 * item. The map hooks from the base class return the container, no gesture callback and false
 * flags.
 */
package com.synoria.chat.activitys;

import android.app.Activity;
import android.content.res.TypedArray;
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
import com.synoria.chat.fragments.BuzSearchAllFragment;
import com.synoria.chat.fragments.BuzSearchContactFragment;
import com.synoria.chat.fragments.BuzSearchGroupFragment;
import com.synoria.chat.fragments.BuzSearchUserFragment;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.map.BaseFragmentMapActivity;
import com.synoria.map.adapters.FragmentAdapter;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.SearchTabAdapter;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class BuzSearchActivity extends BaseFragmentMapActivity implements View.OnClickListener, SearchTabAdapter.OnItemClickTabListener {

    private LinearLayout layout_net_search;
    private TextView textview_tip;

    View viewLine;
    private List<SearchUserResultBean> netSearchList = new ArrayList<>();
    private CustomListView boobuzListView;
    private List<ContactBean> contactBeans = new ArrayList<>();
    private List<SearchUserResultBean> lastResultList = new ArrayList<>();
    private TextView tvBottomMore;
    private TypedArray typedArray;
    private ViewPager mViewPager;
    private List<Fragment> mFragments;
    private FragmentAdapter mFragmentAdapter;
    private BuzSearchAllFragment mbuzSearchAllFragment;
    private BuzSearchContactFragment buzSearchContactFragment;
    private BuzSearchGroupFragment buzSearchGroupFragment;
    private BuzSearchUserFragment buzFriendFragment;
    private RecyclerView rvTab;
    private SearchTabAdapter searchTabAdapter;
    private int[] tabStringList;
    private TextView searchTv;
    private View viewBoobuzLine;
    private FrameLayout mapContainer;
    private ImageView mClearButton;
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buz_search);
        typedArray = ThemeChangeLogic.getViewTyped(this);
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

    /**
     * The label order must match the fragment order built in initTabLayout (all, contact, group,
     * user), because FragmentAdapter receives both lists.
     */
    private void initData() {
        tabStringList = new int[]{com.login.R.string.sSearchResultCategoryAll, com.login.R.string.sContacts, com.login.R.string.btnGroup, com.login.R.string.sCallCenterGroup1};
    }

    private void initView() {
        mapContainer = (FrameLayout) findViewById(R.id.fl_map_container);
        textview_tip = (TextView) findViewById(R.id.textview_tip);
        viewBoobuzLine = findViewById(R.id.view_boobuz_line);
        viewLine = findViewById(R.id.view_line);
        searchTv = (TextView) findViewById(com.login.R.id.search_tv);
        searchTv.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 4 covers all three other pages, so no fragment is torn down while the user
        // swipes between tabs.
        mViewPager.setOffscreenPageLimit(4);
        rvTab = (RecyclerView) findViewById(R.id.rvTab);
        mClearButton = (ImageView) findViewById(com.login.R.id.ivclearbutton);
        findViewById(com.login.R.id.local_img).setVisibility(View.GONE);
        layout_net_search = (LinearLayout) findViewById(R.id.layout_net_search);
        tvBottomMore = (TextView) findViewById(com.login.R.id.tv_bottom_more);
        tvBottomMore.setOnClickListener(this);
        boobuzListView = (CustomListView) findViewById(R.id.listview_boobuz);
        boobuzListView.setOnTouchListener(listTouchListener);
        searchEdit = (EditText) findViewById(com.login.R.id.search_edit);
        // Focuses the edit box and asks for the keyboard as soon as the screen opens.
        showSoftInputFromWindow(BuzSearchActivity.this, searchEdit);
        SpannableString ss = new SpannableString(getString(com.login.R.string.sChatSearchTip));
        searchEdit.setHint(ss);
        // 输入法搜索按钮监听
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 当按了搜索之后关闭软键盘
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    textview_tip.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(searchEdit.getText())) {
                        netSearchList.clear();
                        return false;
                    }
                    Tools.hideKeyBoard(searchEdit, BuzSearchActivity.this);
                }
                return false;
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTab.setLayoutManager(linearLayoutManager);
        searchTabAdapter = new SearchTabAdapter(this, this, null);
        searchTabAdapter.setDatas(tabStringList);
        // The row width is the screen width less 10dp on each side, split into four equal tabs.
        // For example, a 1080px screen at density 3 gives 1080 − 2×30 = 1020, so each tab is
        // 255px. Equal widths are skipped when the result is not positive.
        int width = Tools.getScreenWidth(this) - 2 * Tools.dip2px(this, 10);
        if (width > 0) {
            int averageWidth = width / 4;
            searchTabAdapter.setSameWidth(true, averageWidth);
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

    /**
     * The view is made focusable, including in touch mode, before requestFocus so the focus
     * request can take effect; ALWAYS_VISIBLE then shows the keyboard when the window gets focus.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Maps type 0, 1 and 2 to pages 1, 2 and 3 (contacts, groups, users) without animation; any
     * other value leaves the page unchanged, and page 0 is not reachable here.
     */
    public void changeTab(int type) {
        switch (type) {
            case 0:
                mViewPager.setCurrentItem(1, false);
                break;
            case 1:
                mViewPager.setCurrentItem(2, false);
                break;
            case 2:
                mViewPager.setCurrentItem(3, false);
                break;
        }
    }

    /**
     * The first call, from onCreate with mFragments still null, creates the four fragments and the
     * adapter. Later calls reuse them, select tab 0 when first is true or reapply the current tab
     * otherwise, and then pass the current text to each fragment through updateKey. Each call also
     * shows the pager, tab row and line, and hides the search text view and net-search row.
     */
    private void initTabLayout(boolean first) {
        searchTv.setVisibility(View.GONE);
        layout_net_search.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        rvTab.setVisibility(View.VISIBLE);
        viewLine.setVisibility(View.VISIBLE);
        String key = searchEdit.getText().toString();
        if (mFragments == null) {
            mFragments = new ArrayList<>();
            mbuzSearchAllFragment = new BuzSearchAllFragment();
            Bundle bundle = new Bundle();
            // One Bundle is shared by all four fragments; at creation the key is the empty
            // starting text.
            bundle.putString("key", key);
            mbuzSearchAllFragment.setArguments(bundle);
            mFragments.add(mbuzSearchAllFragment);
            buzSearchContactFragment = new BuzSearchContactFragment();
            buzSearchContactFragment.setArguments(bundle);
            mFragments.add(buzSearchContactFragment);
            buzSearchGroupFragment = new BuzSearchGroupFragment();
            buzSearchGroupFragment.setArguments(bundle);
            mFragments.add(buzSearchGroupFragment);
            buzFriendFragment = new BuzSearchUserFragment();
            buzFriendFragment.setArguments(bundle);
            mFragments.add(buzFriendFragment);
            mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, tabStringList);
            mViewPager.setAdapter(mFragmentAdapter);
            if (first) {
                mViewPager.setCurrentItem(0);
                searchTabAdapter.setCurrSelectPos(0);
            } else {
                // Passing the adapter its own current position back reapplies the highlight after
                // the pager's adapter is set.
                mViewPager.setCurrentItem(searchTabAdapter.getCurrSelectPos());
                searchTabAdapter.setCurrSelectPos(searchTabAdapter.getCurrSelectPos());
            }
        } else {
            if (first) {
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

    /**
     * Enter is consumed only on key-up, where it hides the keyboard; key-down and other keys
     * return false and pass through.
     */
    private View.OnKeyListener searchEditListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                hideKeyBoard();
                return true;
            }
            return false;
        }
    };

    public void hideKeyBoard() {
        Tools.hideKeyBoard(searchEdit, this);
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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

    @Override
    public void onClick(View v) {
        int ivClearButtonId = com.login.R.id.ivclearbutton;
        if (v.getId() == ivClearButtonId) {
            searchEdit.setText("");
            mClearButton.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            layout_net_search.setVisibility(View.GONE);
        }
    }

    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        // Vertical position at touch-down, kept for comparison during the same gesture.
        private float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float v1 = event.getY() - downY;
                    // A vertical drag of more than 2dp from touch-down hides the keyboard;
                    // returning false lets the list still handle the scroll.
                    if (Math.abs(v1) > Tools.dp2Px(BuzSearchActivity.this, 2)) {
                        Tools.hideKeyBoard(searchEdit, BuzSearchActivity.this);
                    }
                    break;
            }
            return false;
        }
    };

    @Override
    public void onItemClick(View view, int position, Object o) {
        // Animated page change; onPageSelected then moves the tab highlight only if the tab
        // adapter has not already done so.
        mViewPager.setCurrentItem(position);
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return null;
    }

    @Override
    public boolean isScale() {
        return false;
    }

    @Override
    public boolean isExistDemView() {
        return false;
    }


}
