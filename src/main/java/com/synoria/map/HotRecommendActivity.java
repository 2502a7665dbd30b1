/*
 * Shows a grid of recommended places for one of four category codes passed in the intent. A list
 * passed with the intent is shown as it stands; when it is missing or empty, an online hot search
 * is run for the matching search type and the grid is refilled from its result. The title, the
 * search type and the adapter all depend on the type code read in getIntentData, so that method
 * has to run before initView.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.JniMethods;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.HotRecommendAdapter;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.utils.Constant;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import java.util.List;

/**
 * 热门推荐跳转的列表页面
 */

public class HotRecommendActivity extends BaseSlideTabFragmentActivity {

    GridView gridView;
    private HotRecommendAdapter adapter;

    String title = "";
    int type = 0;
    private ProgressBar progressBar;
	private TextView tv_noResult;
    private List<RecommendPOIBean> recommendList;
    private boolean subType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_book_list);
        getIntentData();
        initView();
    }

    /**
     * Two columns in portrait and four in any other orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (gridView != null) {
                gridView.setNumColumns(2);
            }
        } else {
            if (gridView != null) {
                gridView.setNumColumns(4);
            }
        }
    }

    /**
     * The codes 3001, 3002, 3003 and 3005 each pick a title string; any other code leaves the
     * title empty.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            recommendList = (List<RecommendPOIBean>) intent.getSerializableExtra(Constant.HOT_RECOMMEND);
            type = intent.getIntExtra(Constant.HOT_RECOMMEND_TYPE, 0);
            subType = intent.getBooleanExtra("subType",false);
            if (type == 3002) {
                title = getString(com.login.R.string.sPopularSleep);
            } else if (type == 3003) {
                title = getString(com.login.R.string.sPopularEat);
            } else if (type == 3005) {
                title = getString(com.login.R.string.sPopularShopping);
            } else if (type == 3001) {
                title = getString(com.login.R.string.sPopularAttraction);
            }
        }
    }

    public void initView() {
        TextView topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(title);

        gridView = (GridView) findViewById(R.id.trip_gridView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_noResult = (TextView) findViewById(R.id.tv_noResult);
        adapter = new HotRecommendAdapter(this, recommendList, type);
        gridView.setAdapter(adapter);
        // Only a null or empty list triggers a search; a list passed in is shown without one.
        if (recommendList == null || recommendList.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            initData();
        }

    }

    /**
     * Each of the four type codes maps to a fixed search type, and 3001 splits on subType (29 when
     * set, 10 otherwise). Any other code returns before a request is made.
     */
    private void initData() {
        // map the recommend type to the online hot search type
        int searchType;
        if (type == 3002) {
            searchType = 11;
        } else if (type == 3003) {
            searchType = 12;
        } else if (type == 3005) {
            searchType = 20;
        } else if (type == 3001) {
            if (subType) {
                searchType = 29;
            } else {
                searchType = 10;
            }
        } else {
            return;
        }

        // The saved language setting is an index into Constant.LANGUAGE_LIST; the value found
        // there is what the request sends.
        int searchLanguage = Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()];
        // For search type 29 only, the language value 4 is replaced by 8 before the request is
        // sent.
        if (searchType == 29 && searchLanguage == 4) {
            searchLanguage = 8;
        }
        int mapCenterProvinceId = JniMethods.GetProvinceIdByMapCenter();
        // The search type goes out as a string, together with the province found at the map
        // centre.
        OnlineMapLogic.getInstance().asyncSearchHot("" + searchType, mapCenterProvinceId, 0, 50, true, searchLanguage,
                new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object result, boolean complete) {
                        // Only a complete BasePoiSearcBean with an OnlineObjBean updates the
                        // list. An answer that is not complete ends the loading as a failure.
                        if (complete && result instanceof BasePoiSearcBean) {
                            BasePoiSearcBean bean = (BasePoiSearcBean) result;
                            if (bean.getObj() != null && bean.getObj() instanceof OnlineObjBean) {
                                OnlineObjBean obj = (OnlineObjBean) bean.getObj();
                                List poilist = obj.getPoilist();
                                List guidelist = obj.getGuidelist();
                                recommendList = PoiUtils.getRecommendBeanByPoiGuideList(obj.getAdminlist(), poilist, guidelist, false);
                                // The views are updated in a Runnable posted to a Handler, after
                                // the new list has been built from the admin, POI and guide lists.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        adapter.setData(recommendList);
                                        // An empty result still goes to the adapter, and the
                                        // no-result text is shown over the empty grid.
                                        if (recommendList == null || recommendList.size() == 0) {
											tv_noResult.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        } else {
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String s) {
                        // Also reached for an incomplete answer, so both cases end with the
                        // load-failed text in place of the list.
                        progressBar.setVisibility(View.GONE);
                        tv_noResult.setText(com.login.R.string.sLoadFailed);
                        tv_noResult.setVisibility(View.VISIBLE);
                    }
                });
    }

}
