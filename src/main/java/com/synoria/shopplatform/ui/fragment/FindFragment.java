/*
 * Hosts a three-page swipeable feed of moments (friends, recent public and filtered) under a tab
 * strip, with three text headers that mirror the selected page. onCreateView inflates the layout,
 * then initFragment builds the child fragments, wires the ViewPager and TabLayout, and starts on
 * the recent page. Header taps and page swipes both go through setTitleSelect, which takes the
 * page index plus one. The friends page needs a successful login check, and swiping to it without
 * one bounces back to the recent page. A listener registered with MapCenterLogic for the life of
 * the fragment resets the filtered page and refreshes the saved map-state snapshot.
 */
package com.synoria.shopplatform.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.bean.MapStateBean;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.map.EditMomentActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.waterfalldynamic.WaterFallFriendMomentFragment;
import com.synoria.map.fragments.waterfalldynamic.WaterFallWorldMomentFragment;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FindFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Bundle key under which newInstance stores the string argument and onCreate reads it back.
     */
    public static final String ARGUMENT = "argument";
    private String mArgument;
    private Context mActivity;
    private MapStateBean mapStateBean;
    private TextView tv_sMenuFriend;
    private TextView tv_more;
    private TextView tv_new;
    private ImageView message_img;
    /**
     * setTitleSelect codes are page index plus one, so page 0 maps to PAGE_POSITION - 1 (1), page
     * 1 to 2 and page 2 to PAGE_POSITION + 1 (3).
     */
    public static final int PAGE_POSITION = 2;

    private ViewPager viewPager;
    private TabLayout tablayout;
    private PagerSlidingTabAdapter slidTabAdapter;
    /**
     * Page shown first: index 1, the recent-moments page, which needs no login.
     */
    private int showPos = 1;

    private List<Fragment> listFragments;
    private WaterFallFriendMomentFragment fristFragment;
    private WaterFallWorldMomentFragment secondFragment;
    private WaterFallWorldMomentFragment thirdFragment;

    private LinearLayout linearlayout;
    private ImageView imageview_sead_moment;
    /**
     * Passes the argument through the fragment arguments bundle so that onCreate can read it back
     * from getArguments.
     */
    public static FindFragment newInstance(String argument) {
        Bundle bundle = new Bundle();
        bundle.putString(FindFragment.ARGUMENT, argument);
        FindFragment moduleFragment = new FindFragment();
        moduleFragment.setArguments(bundle);
        return moduleFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            mArgument = args.getString(ARGUMENT);
        }
        // Applies the theme from ThemeChangeLogic; onDestroy cancels its alarm.
        ThemeChangeLogic.setTheme(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        initView(view);
        initFragment();

        // Registered here and removed in onDestroy, so change callbacks reach this fragment until
        // it is destroyed.
        MapCenterLogic.getInstance().addListener(mDataChangeListener);
        // Takes an initial map-state snapshot; mDataChangeListener replaces it on every change.
        mapStateBean = MapStateBean.saveMapState();
        return view;
    }

    private void initView(View view) {
        // The shared back button is hidden on this screen.
        view.findViewById(com.login.R.id.btnBack).setVisibility(View.INVISIBLE);

        tv_sMenuFriend = (TextView) view.findViewById(R.id.tv_sMenuFriend);
        tv_more = (TextView) view.findViewById(R.id.tv_sPublic);
        tv_new = (TextView) view.findViewById(R.id.tv_travel);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tablayout = (TabLayout) view.findViewById(R.id.tablayout);
        message_img = (ImageView) view.findViewById(R.id.message_img);
        imageview_sead_moment = (ImageView) view.findViewById(R.id.imageview_sead_moment);
        // The three headers, the message icon and the send-moment icon all route to this
        // fragment's onClick.
        tv_sMenuFriend.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        tv_new.setOnClickListener(this);

        message_img.setOnClickListener(this);

        imageview_sead_moment.setOnClickListener(this);
        imageview_sead_moment.setVisibility(View.VISIBLE);

        linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
    }

    /**
     * Builds the three child pages in order (friends, recent, filtered); the title list below must
     * keep the same order, because the adapter pairs fragments and titles by index.
     */
    private void initFragment(){
        listFragments = new LinkedList<>();
        fristFragment = new WaterFallFriendMomentFragment();
        Bundle bundle1 = new Bundle();
        // Friend feed arguments: not personal, user id 0 and an empty moment-type list.
        bundle1.putBoolean("isPersonal", false);
        bundle1.putLong("userId", 0L);
        bundle1.putSerializable("momentType", new LinkedList<>());
        fristFragment.setArguments(bundle1);
        listFragments.add(fristFragment);
        secondFragment = new WaterFallWorldMomentFragment();
        Bundle bundle2 = new Bundle();
        // The second and third pages use the same class and differ only in these flags:
        // recent/public unfiltered for the second, and filtered for the third.
        bundle2.putBoolean("isRecentFragment", true);
        bundle2.putBoolean("isPublicRecentMoment", true);
        bundle2.putBoolean("isFilter", false);
        secondFragment.setArguments(bundle2);
        listFragments.add(secondFragment);

        thirdFragment = new WaterFallWorldMomentFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putBoolean("isRecentFragment", false);
        bundle3.putBoolean("isPublicRecentMoment", false);
        bundle3.putBoolean("isFilter", true);
        thirdFragment.setArguments(bundle3);
        listFragments.add(thirdFragment);

        ArrayList<String> mTitles = new ArrayList<>();
        mTitles.add(getString(com.login.R.string.sFriendFollowMoment));
        mTitles.add(getString(com.login.R.string.sNewTravelMoments));
        mTitles.add(getString(com.login.R.string.sMoreTravelMoments));
        slidTabAdapter = new PagerSlidingTabAdapter(getChildFragmentManager(), listFragments, mTitles);
        // With three pages, a limit of 3 keeps every child fragment alive while it is off screen,
        // so swiping does not rebuild the feeds.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(slidTabAdapter);
        // Selects page 1 on startup, matching the setTitleSelect(PAGE_POSITION) call below.
        viewPager.setCurrentItem(showPos, true);

        // setupWithViewPager fills the tabs from the adapter's titles; the custom header TextViews
        // are then synced by hand.
        tablayout.setupWithViewPager(viewPager);
        setTitleSelect(PAGE_POSITION);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the selected page to a header code: 0 to PAGE_POSITION - 1, 1 to
                // PAGE_POSITION, and any other page to PAGE_POSITION + 1.
                if (position == 0){
                    // the friends page needs a login; otherwise fall back to the recent page
                    boolean isLogin = UserLogic.isLoginSuccess(getActivity(), null);
                    if (isLogin) {
                        setTitleSelect(PAGE_POSITION - 1);
                    } else {
                        // Without a login, the pager jumps back to page 1 and the recent header
                        // stays highlighted.
                        viewPager.setCurrentItem(PAGE_POSITION - 1);
                        setTitleSelect(PAGE_POSITION);
                    }
                }else if (position == 1){
                    setTitleSelect(PAGE_POSITION);
                }else{
                    setTitleSelect(PAGE_POSITION + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Highlights exactly one header (selected state and white text) and gives the other two the
     * historical colour. Because PAGE_POSITION is a compile-time constant, the case labels are 1,
     * 2 and 3, and any other value changes nothing.
     */
    private void setTitleSelect(int i){

        switch (i) {
            case PAGE_POSITION - 1:
                tv_sMenuFriend.setSelected(true);
                tv_more.setSelected(false);
                tv_new.setSelected(false);
                tv_sMenuFriend.setTextColor(getResources().getColor(com.login.R.color.white));
                tv_new.setTextColor(getResources().getColor(R.color.color_bg_historical));
                tv_more.setTextColor(getResources().getColor(R.color.color_bg_historical));
                break;
            case PAGE_POSITION :
                tv_sMenuFriend.setSelected(false);
                tv_new.setSelected(true);
                tv_more.setSelected(false);
                tv_sMenuFriend.setTextColor(getResources().getColor(R.color.color_bg_historical));
                tv_new.setTextColor(getResources().getColor(com.login.R.color.white));
                tv_more.setTextColor(getResources().getColor(R.color.color_bg_historical));
                break;
            case PAGE_POSITION + 1 :
                tv_sMenuFriend.setSelected(false);
                tv_new.setSelected(false);
                tv_more.setSelected(true);
                tv_sMenuFriend.setTextColor(getResources().getColor(R.color.color_bg_historical));
                tv_new.setTextColor(getResources().getColor(R.color.color_bg_historical));
                tv_more.setTextColor(getResources().getColor(com.login.R.color.white));
                break;
        }
    }


    /**
     * Called by MapCenterLogic when its data changes: only the third (filtered) page is reset, and
     * then the map-state snapshot is refreshed.
     */
    private DataChangeListener mDataChangeListener = new DataChangeListener() {
        @Override
        public void onChange(Object data) {
            // The null check covers callbacks that arrive before initFragment has created the
            // page.
            if(thirdFragment!=null){
                thirdFragment.resetData();
            }
            mapStateBean = MapStateBean.saveMapState();
        }
    };




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreateView, so MapCenterLogic no longer calls back
        // into this fragment after it is destroyed.
        MapCenterLogic.getInstance().removeListener(mDataChangeListener);
        ThemeChangeLogic.cancelThemeAlarm();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.login.R.id.btnBack:
                getActivity().finish();
                break;
            case R.id.tv_sMenuFriend:
                // Same login rule as swiping: the friends page is opened only if the login check
                // passes; otherwise the tap does nothing.
                if (UserLogic.isLoginSuccess(getActivity(), null)) {
                    setTitleSelect(PAGE_POSITION - 1);
                    viewPager.setCurrentItem(0);
                }

                break;
            // The tv_sPublic header (field tv_more) opens page 2, and tv_travel (field tv_new)
            // opens page 1.
            case R.id.tv_sPublic:
                setTitleSelect(PAGE_POSITION + 1);
                viewPager.setCurrentItem(2);
                break;
            case R.id.tv_travel:
                setTitleSelect(PAGE_POSITION);
                viewPager.setCurrentItem(1);
                break;
            case R.id.message_img:
                // Switches the item display of all three pages together. The first fragment's
                // resulting item type then picks the icon: type 1 shows one drawable, and any
                // other value shows the other.
                if (fristFragment != null)
                fristFragment.setSwitchItem();
                if (secondFragment != null)
                secondFragment.setSwitchItem();
                if (thirdFragment != null)
                thirdFragment.setSwitchItem();
                if (fristFragment.getItemType() == 1){
                    message_img.setImageDrawable(getActivity().getDrawable(com.login.R.drawable.iconset0194));
                }else{
                    message_img.setImageDrawable(getActivity().getDrawable(com.login.R.drawable.caidan));
                }
                break;
            case R.id.imageview_sead_moment:
                // Opens the moment editor with style 9 only when the login check succeeds;
                // otherwise nothing starts.
                boolean isLogin = UserLogic.isLoginSuccess(getActivity(), null);
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), EditMomentActivity.class);
                    intent.putExtra("style", 9);
                    startActivity(intent);
                }
                break;
        }
    }
}
