/*
 * Shows a single-choice list of shopping types read from a string array resource, with the row
 * saved in SettingUtil preselected. A pick saves its index and sets the global
 * Constant.SHOPPING_TYPE. onCreate inflates the layout before initView looks up the list view, and
 * initView calls initData only after that lookup, so the adapter always has a list to attach to.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.LanguageSingleAdapter;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.shopplatform.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SwipeBackActivity;
import com.login.R;

public class ShoppingTypeActivity extends SwipeBackActivity implements View.OnClickListener {
    private ListView mListView;
    /**
     * Labels from R.array.shopping_type; a row's position is the index passed to the click
     * callback and saved in settings.
     */
    private String[] languageArrs ;
    @Override
    public void recreate() {
        super.recreate();
        // After recreation, any dialog held by DialogShowLogic is closed.
        DialogShowLogic.dimissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_language);
        SetTitleText("choose shopping type");
        initView();
    }

    private void initView() {
        mListView = (ListView) findViewById(com.synoria.worldlist.R.id.listView);
        // Both rows are routed to onClick, whose body is empty, so tapping them has no effect
        // here.
        findViewById(com.synoria.worldlist.R.id.android_tts_layout).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.synoria_tts_layout).setOnClickListener(this);

        initData();
    }

    private void initData() {
        languageArrs = this.getResources().getStringArray(R.array.shopping_type);
        LanguageSingleAdapter langAdapter = new LanguageSingleAdapter(this, languageArrs, SettingUtil.getInstance().getShopping(), false, new ClickCallBack() {

            @Override
            public void onCallBack(int clickIndex) {
                // The saved value is the row index, while the global gets a mapped code: index 0
                // gives 1000, index 1 gives 2000, and any other index gives 0. For example,
                // picking the second row saves 1 and sets SHOPPING_TYPE to 2000.
                SettingUtil.getInstance().saveShopping(clickIndex);
                if (clickIndex == 0) {
                    Constant.SHOPPING_TYPE = 1000;
                }else if (clickIndex == 1){
                    Constant.SHOPPING_TYPE = 2000;
                }else {
                    Constant.SHOPPING_TYPE = 0;
                }
            }
        });
        mListView.setAdapter(langAdapter);
    }

    @Override
    public void onClick(View v) {
    }

    LanguageChangeLogic.LanguageChangeListener languageListener = new LanguageChangeLogic.LanguageChangeListener() {

        @Override
        public void onChange() {
            SetTitleText(R.string.sLangSetting);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
