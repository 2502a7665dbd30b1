package com.synoria.map;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.chat.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.fragments.BoobuzFavoriteFragment;
import com.synoria.map.fragments.FollowFragment;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowActivity extends SearchBaseSlideFragmentActivity {
    private ImageView btnBack;
    private int type;
    /**
     * Tab title ids per group, in the same order as the fragments added in fillTab and as the
     * count arrays below.
     */
    private int[] follow = new int[]{R.string.sBoobuzProfile1, R.string.sFollower};
    private int[] liked = new int[]{R.string.sWhoLikedMe, R.string.sILikedWho, R.string.sMatch};
    private int[] visitor = new int[]{R.string.sVisitor, R.string.sIViewdWho, R.string.sBoobuzBanned};
    /**
     * Per-tab counts for each group, indexed by pager position alongside the title arrays.
     */
    private int[] followCount = new int[]{0, 0};
    private int[] likedCount = new int[]{0, 0, 0};
    private int[] visitorCount = new int[]{0, 0, 0};
    long userId;
    private TextView textviewTitle, textviewCount;
    private View view;
    private LinearLayout topLayout;
    private ImageView mapImg;
    private RelativeLayout topLayoutTwo;
    /**
     * Counts from the intent. loadStatisticsCount fills indexes 0 to 7 from myFocus, myFans,
     * myLiks, myPairing, myVisitors, myLike, myVisitor and myBanned in that order, and initView
     * also reads index 8 for type 0.
     */
    private int[] countValues;


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = SettingUtil.getInstance().getUserId();
        // getIntentDate must run before initView and fillTab, which both read type and
        // countValues.
        getIntentDate();
        initView();
        initFilterLayout();
        fillTab();
        setOffscreenPageLimit(2);
    }

    //加载统计数量
    public void loadStatisticsCount() {
        // Nothing is requested without a positive user id.
        if (userId > 0) {
            HttpServicesImp.getInstance().getMySelfCounts(userId, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String object, boolean fromCache) {
                    if (!fromCache)
                        return;
                    JSONObject jobj = null;
                    try {
                        jobj = new JSONObject(object);
                        jobj = jobj.optJSONObject("userCounts");
                        // Missing fields default to 0. A missing userCounts object keeps the old
                        // values, but the tab arrays are still rebuilt from them.
                        if (jobj != null) {
                            countValues[0] = jobj.optInt("myFocus", 0);
                            countValues[1] = jobj.optInt("myFans", 0);
                            countValues[2] = jobj.optInt("myLiks", 0);
                            countValues[3] = jobj.optInt("myPairing", 0);
                            countValues[4] = jobj.optInt("myVisitors", 0);
                            countValues[5] = jobj.optInt("myLike", 0);
                            countValues[6] = jobj.optInt("myVisitor", 0);
                            countValues[7] = jobj.optInt("myBanned", 0);
                        }
                        // Only the group of the current type is rebuilt, and the header text is
                        // left as it is until the next page selection. For example, type 4 with
                        // myLiks 5, myLike 2 and myPairing 1 gives likedCount {5, 2, 1}.
                        if (type == 1 || type == 2) {
                            followCount = new int[]{countValues[0], countValues[1]};
                        }
                        if (type == 3 || type == 4 || type == 5) {
                            likedCount = new int[]{countValues[2], countValues[5], countValues[3]};
                        }
                        if (type == 6 || type == 7 || type == 8) {
                            visitorCount = new int[]{countValues[4], countValues[6], countValues[7]};
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On failure only the dialog is closed, and the counts keep their previous
                    // values.
                    DialogShowLogic.dimissDialog();
                }
            });
        }
    }

    private void initFilterLayout() {
        setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (type == 0) {
                    textviewTitle.setText(follow[position]);
                    textviewCount.setText("(" + followCount[position] + ")");
                }
                if (type == 1 || type == 2) {
                    textviewTitle.setText(follow[position]);
                    textviewCount.setText("(" + followCount[position] + ")");
                }
                if (type == 3 || type == 4 || type == 5) {
                    textviewTitle.setText(liked[position]);
                    textviewCount.setText("(" + likedCount[position] + ")");
                }
                if (type == 6 || type == 7 || type == 8) {
                    textviewTitle.setText(visitor[position]);
                    textviewCount.setText("(" + visitorCount[position] + ")");

                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void initView() {
        textviewCount = (TextView) findViewById(com.synoria.worldlist.R.id.textview_count);
        btnBack = (ImageView) findViewById(com.login.R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FollowActivity.this.finish();
            }
        });
        view = findViewById(com.synoria.worldlist.R.id.view);
        view.setVisibility(View.VISIBLE);
        topLayout = (LinearLayout) findViewById(com.synoria.worldlist.R.id.common_top);
        topLayoutTwo = (RelativeLayout) findViewById(com.synoria.worldlist.R.id.common_top_two);
        topLayout.setVisibility(View.GONE);
        topLayoutTwo.setVisibility(View.VISIBLE);
        textviewTitle = (TextView) findViewById(com.login.R.id.textview_title);
        // Sets the header before any page change: type 6 and type 3 show their first tab, type 0
        // shows the buddy title with countValues[8], and all other types show the following title
        // with countValues[0].
        if (type == 6) {
            textviewTitle.setText(R.string.sVisitor);
            textviewCount.setText("(" + countValues[4] + ")");
        } else if (type == 3) {
            textviewTitle.setText(R.string.sWhoLikedMe);
            textviewCount.setText("(" + countValues[2] + ")");
        } else if(type==0){
            textviewTitle.setText(R.string.sBuddy);
            textviewCount.setText("(" + countValues[8] + ")");
        }else {
            textviewTitle.setText(R.string.sBoobuzProfile1);
            textviewCount.setText("(" + countValues[0] + ")");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void fillTab() {
        // searchIcon and searchTitle come from the base class, and their clicks go to this
        // activity.
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        // Type 0 has a single BoobuzFavoriteFragment tab with no arguments.
        if (type == 0) {
            List<Fragment> fragmentList = new ArrayList<Fragment>();
            BoobuzFavoriteFragment boobuzFavoriteFragment = new BoobuzFavoriteFragment();
            fragmentList.add(boobuzFavoriteFragment);

            int[] tabTitles = {R.string.sBuddy};
            setFragmentFollollowTabs(fragmentList, tabTitles, null, type);

        }
        // All types within a group build the same tabs, so type only selects the group. Each
        // FollowFragment gets a followType from 1 to 8 that matches its list, in tab order.
        if (type == 1 || type == 2) {
            List<Fragment> fragmentList = new ArrayList<Fragment>();
            FollowFragment weibaoFollowFragment = new FollowFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putInt("followType", 1);
            weibaoFollowFragment.setArguments(bundle1);
            fragmentList.add(weibaoFollowFragment);

            FollowFragment weibaoFollowFragment1 = new FollowFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putInt("followType", 2);
            weibaoFollowFragment1.setArguments(bundle2);
            fragmentList.add(weibaoFollowFragment1);
            int[] tabTitles = {R.string.sBoobuzProfile1, R.string.sFollower};
            setFragmentFollollowTabs(fragmentList, tabTitles, null, type);

        }
        if (type == 3 || type == 4 || type == 5) {
            List<Fragment> fragmentList = new ArrayList<Fragment>();
            FollowFragment weibaoFollowFragment = new FollowFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putInt("followType", 3);
            weibaoFollowFragment.setArguments(bundle1);
            fragmentList.add(weibaoFollowFragment);

            FollowFragment weibaoFollowFragment1 = new FollowFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putInt("followType", 4);
            weibaoFollowFragment1.setArguments(bundle2);
            fragmentList.add(weibaoFollowFragment1);


            FollowFragment weibaoFollowFragment2 = new FollowFragment();
            Bundle bundle3 = new Bundle();
            bundle3.putInt("followType", 5);
            weibaoFollowFragment2.setArguments(bundle3);
            fragmentList.add(weibaoFollowFragment2);
            int[] tabTitles = {R.string.sWhoLikedMe, R.string.sILikedWho, R.string.sMatch};
            setFragmentFollollowTabs(fragmentList, tabTitles, null, type);

        }
        if (type == 6 || type == 7 || type == 8) {
            List<Fragment> fragmentList = new ArrayList<Fragment>();
            FollowFragment weibaoFollowFragment = new FollowFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putInt("followType", 6);
            weibaoFollowFragment.setArguments(bundle1);
            fragmentList.add(weibaoFollowFragment);

            FollowFragment weibaoFollowFragment1 = new FollowFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putInt("followType", 7);
            weibaoFollowFragment1.setArguments(bundle2);
            fragmentList.add(weibaoFollowFragment1);


            FollowFragment weibaoFollowFragment2 = new FollowFragment();
            Bundle bundle3 = new Bundle();
            bundle3.putInt("followType", 8);
            weibaoFollowFragment2.setArguments(bundle3);
            fragmentList.add(weibaoFollowFragment2);
            int[] tabTitles = {R.string.sVisitor, R.string.sIViewdWho, R.string.sBoobuzBanned};
            setFragmentFollollowTabs(fragmentList, tabTitles, null, type);

        }

    }

    public void getIntentDate() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing type extra falls back to 1, the following group.
        type = intent.getIntExtra("type", 1);
        // The intent must carry extras with a countValues int array long enough for the indexes
        // read below.
        countValues = getIntent().getExtras().getIntArray("countValues");
        if (type == 0) {
            followCount = new int[]{countValues[0]};
        }
        if (type == 1 || type == 2) {
            // Only the first type of each group sets a page name.
            if (1 == type) {
                setPageName("FollowList");
            }
            followCount = new int[]{countValues[0], countValues[1]};

        }
        if (type == 3 || type == 4 || type == 5) {
            if (3 == type) {
                setPageName("LikeList");
            }
            likedCount = new int[]{countValues[2], countValues[5], countValues[3]};
        }
        if (type == 6 || type == 7 || type == 8) {
            if (6 == type) {
                setPageName("VisitorList");
            }
            visitorCount = new int[]{countValues[4], countValues[6], countValues[7]};
        }


    }

    @Override
    public void initFilterCondtion(int i, boolean isComplete) {

    }
}
