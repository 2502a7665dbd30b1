/*
 * Shows a tabbed list of brand POI types within one category, with a switch for showing local
 * names. onCreate registers with EventBus, themes the search bar and reads the Intent, then calls
 * initData. initData resolves the category and its POI type list on CommonApplication.zorroHandler
 * and builds the tabs back on the UI thread in initTabDisplay. The page listener moves the
 * highlighted icon as tabs change. The local-name switch saves the setting, pushes it to CTopWnd
 * on the worker thread, and through mHandler asks every list fragment to reset. onResume refreshes
 * the switch through mHandler as well, and onDestroy unregisters from EventBus.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.jnibean.BrandPoiTypes;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.BrandListFragment;
import com.synoria.map.fragments.MapNearFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页界面
 *
 */
public class BrandActivity extends BaseSlideTabFragmentActivity {
    private int countryId;
    /**
     * The -1 initial value is replaced in getIntentData, which defaults to 0. The index search in
     * initData therefore runs only when the Intent passes a negative value.
     */
    private int position = -1;
    private int poiType;
    /**
     * The POI types shown as tabs, one per tab. It stays null when no brand entry matches the
     * category, which leads to zero tabs.
     */
    private int[] poiTypes;
    private int nCategory;
    private boolean isShowLocalButton;
    private ImageView localImg;
    /**
     * What codes for mHandler: LOCAL_IMAGE refreshes the switch icon, LOCAL resets the list
     * fragments.
     */
    private final int LOCAL_IMAGE = 3;
    private final int LOCAL = 4;
    private List<Fragment> listFragment;
    /**
     * imgIds, lightImgIds and tempImgIds run parallel to poiTypes. They hold the normal icon, the
     * highlighted icon and the icon currently shown for each tab.
     */
    private String[] imgIds;
    private String[] lightImgIds;
    private String[] tempImgIds;
    /**
     * Index of the tab whose icon is currently highlighted.
     */
    private int lastPos;
    private int titleId;
    private LinearLayout linearlayoutSearch;
    /**
     * When true, and MapNearFragment.poistion is not -1, the tab chosen through positions is
     * opened instead of position.
     */
    private boolean correspondingIndex;
    /**
     * Stays 0 unless a tab label matches the text of MapNearFragment.poistion.
     */
    private int positions;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOCAL_IMAGE:
                    if (isShowLocalButton) {
                        if (SettingUtil.getInstance().getShowLocalNameState()) {
                            localImg.setImageResource(R.drawable.icon_local_switch_on);
                        } else {
                            localImg.setImageResource(R.drawable.icon_local_switch_off);
                        }
                    } else {
                        localImg.setVisibility(View.GONE);
                    }
                    break;
                case LOCAL:
                    // listFragment is null until initTabDisplay runs, so a LOCAL message that
                    // arrives earlier resets nothing.
                    if (listFragment != null && listFragment.size() != 0) {
                        for (Fragment fragment : listFragment) {
                            if (fragment != null) {
                                ((BrandListFragment) fragment).resetData();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        linearlayoutSearch = (LinearLayout) findViewById(R.id.linearlayout_search);
        TypedArray appThemeTyped = ThemeChangeLogic.getViewTyped(this);
        linearlayoutSearch.setBackground(appThemeTyped.getDrawable(com.synoria.worldlist.R.styleable.myView_search_bar_bg));
        // The TypedArray is recycled once its drawable has been read.
        appThemeTyped.recycle();
        // Must run before initData, which reads poiType and position.
        getIntentData();
        initData();
        setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // For example, moving from tab 1 to tab 3 restores tempImgIds[1] to its normal
                // icon, lights tempImgIds[3], and sets lastPos to 3.
                tempImgIds[lastPos] = imgIds[lastPos];
                tempImgIds[arg0] = lightImgIds[arg0];
                changeTabIcon2(tempImgIds, lastPos, arg0);
                lastPos = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The saved state is flipped and the icon is changed at once on the UI thread. The
                // matching CTopWnd preference, 0 for off and 1 for on, is set on zorroHandler, and
                // the lists are then reset through LOCAL.
                if (SettingUtil.getInstance().getShowLocalNameState()) {
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localImg.setImageResource(R.drawable.icon_local_switch_off);
                    CommonApplication.zorroHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 0, false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });

                } else {
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    localImg.setImageResource(R.drawable.icon_local_switch_on);
                    CommonApplication.zorroHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(4, 1, false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });
                }
            }
        });
    }

    @Subscribe
    public void onEventMainThread(SearchResultClickEvent event) {
        // Closes this screen only for a non-null event whose finish flag is set.
        if (event != null && event.isFinish()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                // The query runs on zorroHandler. Its result is handed to mHandler, which updates
                // or hides the switch.
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(LOCAL_IMAGE);
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Defaults to 0 when absent, which selects the first tab.
        position = intent.getIntExtra("position", 0);
        poiType = intent.getIntExtra("poiType", 0);
        // Defaults to true when absent.
        correspondingIndex = intent.getBooleanExtra("corresponding_index", true);
    }

    private void initData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // poiType is replaced by its main type before the category lookup. Later code
                // compares against this converted value.
                poiType = CTopWnd.ConvertMergePoiTypeToMainType(poiType);
                nCategory = CTopWnd.GetCategoryInfoPoiTypes(poiType, false);
                BrandPoiTypes[] brandPoiTypes = CTopWnd.GetBrandPoiTypes();
                // Returning here skips runOnUiThread, so no tabs are built.
                if (brandPoiTypes == null) {
                    return;
                }
                countryId = JniMethods.GetCountryIdByMapCenter();
                // The first entry whose category equals nCategory supplies the tab types.
                for (BrandPoiTypes brandPoiType : brandPoiTypes) {
                    if (nCategory == brandPoiType.m_nPoiCategory) {
                        poiTypes = brandPoiType.m_PoiTypes;
                        // A negative position is replaced by poiType's index, e.g. poiType 9 in
                        // {5, 9, 12} gives 1. If poiType is not found, position and lastPos keep
                        // their earlier values.
                        if (position < 0) {
                            for (int i = 0; i < brandPoiType.m_PoiTypes.length; i++) {
                                if (brandPoiType.m_PoiTypes[i] == poiType) {
                                    position = i;
                                    lastPos = position;
                                    break;
                                }
                            }
                        } else {
                            lastPos = position;
                        }
                        break;
                    }
                }

                // The tabs are views, so they are built on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        initTabDisplay();
                    }
                });

            }
        });
    }

    private void initTabDisplay() {
        titleId = Tools.getPoiTypeTextId(getResources(), nCategory, getPackageName());
        // A title id of 0 means no text resource was found, and the title is left unchanged.
        if (titleId != 0) {
            setTitleText(titleId);
        }
        Resources res = getResources();
        String packageName = getPackageName();
        // A null poiTypes gives zero-length arrays, so both loops below are skipped.
        int[] poiTypeTextds = new int[poiTypes == null ? 0 : poiTypes.length];
        imgIds = new String[poiTypes == null ? 0 : poiTypes.length];
        lightImgIds = new String[poiTypes == null ? 0 : poiTypes.length];
        tempImgIds = new String[poiTypes == null ? 0 : poiTypes.length];
        for (int i = 0; i < poiTypeTextds.length; i++) {
            poiTypeTextds[i] = Tools.getPoiTypeTextId(res, poiTypes[i], packageName);
            // Sponsor types use the same icon in both states. Other types pick suffixes from
            // DateUtils.isDayNight(): "" and "_b" when it returns true, otherwise "_w" and "_lb".
            if (Constant.isSponsorType(poiTypes[i])) {
                imgIds[i] = Tools.getPoiTypeImgId2(poiTypes[i], "");
                lightImgIds[i] = Tools.getPoiTypeImgId2(poiTypes[i], "");
            } else {
                if (DateUtils.isDayNight()) {
                    imgIds[i] = Tools.getPoiTypeImgId2(poiTypes[i], "");
                    lightImgIds[i] = Tools.getPoiTypeImgId2(poiTypes[i], "_b");
                } else {
                    imgIds[i] = Tools.getPoiTypeImgId2(poiTypes[i], "_w");
                    lightImgIds[i] = Tools.getPoiTypeImgId2(poiTypes[i], "_lb");
                }
            }

            // Only the tab at position starts highlighted.
            if (i == position) {
                tempImgIds[i] = lightImgIds[i];
            } else {
                tempImgIds[i] = imgIds[i];
            }
        }
        listFragment = new ArrayList<Fragment>();
        // Each fragment gets its POI type and the country id read in initData.
        for (int i = 0; i < poiTypeTextds.length; i++) {
            BrandListFragment fragment = new BrandListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("poiType", poiTypes[i]);
            bundle.putInt("countryId", countryId);
            fragment.setArguments(bundle);
            listFragment.add(fragment);
        }
        if (MapNearFragment.poistion != -1) {
            ArrayList<String> str = new ArrayList<String>();
            for (int i = 0; i < poiTypeTextds.length; i++) {
                str.add(getResources().getText(poiTypeTextds[i]) + "");
            }

            // poistion is read as a string resource id. positions becomes the index of the last
            // label equal to that text, because the loop does not break.
            if (MapNearFragment.poistion > 0) {
                CharSequence text = getResources().getText(MapNearFragment.poistion);
                if (str.contains(text)) {
                    for (int i = 0; i < str.size(); i++) {
                        if (str.get(i).equals(text)) {
                            positions = i;
                        }
                    }
                }
            }
            if (correspondingIndex) {
                // The highlight is moved to positions only when it is a valid index.
                // setFragmentTabs2 receives positions either way.
                if (positions < tempImgIds.length) {
                    for (int i = 0; i < tempImgIds.length; i++) {
                        tempImgIds[i] = i == positions ? lightImgIds[i] : imgIds[i];
                    }
                    lastPos = positions;
                }
                setFragmentTabs2(listFragment, tempImgIds, poiTypeTextds, null, positions);
            } else {
                setFragmentTabs2(listFragment, tempImgIds, poiTypeTextds, null, position);
            }
        } else {
            // When MapNearFragment.poistion is -1, the tab at position is opened.
            setFragmentTabs2(listFragment, tempImgIds, poiTypeTextds, null, position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
