/*
 * Builds a country list for the user to pick one from and returns the choice to the caller.
 * initData walks each entry of CountryId.COUNTRY_ID_CODE and resolves each id to a localized name.
 * It then sorts the beans with a rule chosen by the current app language, may put one pinned bean
 * in front, and wraps the list in a CountrySelectAdapter. initView must run after initData because
 * it hands that adapter to the LetterListView. A tap on a row with a non-zero id returns its
 * CountryBean under the "country" extra and closes the screen, and a configuration change resizes
 * the window to the display height and rebuilds the letter index.
 */
package com.synoria.buz.login.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synoria.buz.login.adapters.CountrySelectAdapter;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.utils.Constant;
import com.synoria.utils.CountryId;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SortListView.LetterListView;
import com.synoria.worldlist.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CountrySelectActivity extends BaseActivity implements View.OnClickListener {
    private LetterListView mListView;
    private CountrySelectAdapter adapter;
    private List<CountryBean> datas;
    /**
     * Bean put at position 0 after sorting; stays null when the language id is not 4, 8 or 10 or
     * its name resource is never matched.
     */
    private CountryBean topBean;
    private TextView titleTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iddcode);
        initData();
        initView();
    }

    private void initData() {
        int language = SettingUtil.getInstance().getLanguage();
        // LANGUAGE_LIST maps the stored language index to the id tested by both switch statements
        // below; only ids 4, 8 and 10 get a sort or a pinned entry, so any other language keeps
        // the map's iteration order.
        int langId = Constant.LANGUAGE_LIST[language];
        datas = new ArrayList<>();
        Resources resources = getResources();
        for (Map.Entry<String, Integer> entry : CountryId.COUNTRY_ID_CODE.entrySet()) {
            int idValue = entry.getValue();
            CountryBean bean = new CountryBean();
            int textId = Tools.getCountryNameTextId(resources, idValue, getPackageName());
            bean.setId(idValue);
            String countryName = "";
            // If getString fails for this id the exception is swallowed and the bean is still
            // added with an empty name, so one missing resource does not abort the whole list.
            try {
                countryName = getString(textId);
            } catch (Exception e) {
            }
            bean.setCountryName(countryName);
            datas.add(bean);
            // the country pinned to the top depends on the app language
            switch (langId) {
                case 4:
                    if (textId == com.login.R.string.sCountry_1) {
                        topBean = bean;
                    }
                    break;
                case 8:
                    if (textId == com.login.R.string.sCountry_2000000) {
                        topBean = bean;
                    }
                    break;
                case 10:
                    if (textId == com.login.R.string.sCountry_7000000) {
                        topBean = bean;
                    }
                    break;
            }
        }
        switch (langId) {
            case 8:
                // Plain String.compareTo orders by UTF-16 code units, so accented or mixed-case
                // names are not ordered linguistically as in the Collator branches.
                Collections.sort(datas, new Comparator<CountryBean>() {
                    @Override
                    public int compare(CountryBean arg0, CountryBean arg1) {
                       if(arg0 == null || arg1 == null ||
                               arg0.getCountryName() == null || arg1.getCountryName() == null){
                           return 1;
                       }
                       return arg0.getCountryName().compareTo(arg1.getCountryName());
                    }
                });
                break;
            case 4:
                // Collator for the Chinese locale gives locale-aware ordering; the comparator only
                // folds its result into -1, 0 or 1.
                final Collator cmp = Collator.getInstance(java.util.Locale.CHINA);
                Collections.sort(datas, new Comparator<CountryBean>() {
                    @Override
                    public int compare(CountryBean arg0, CountryBean arg1) {
                        if (cmp.compare(arg0.getCountryName(), arg1.getCountryName()) > 0) {
                            return 1;
                        } else if (cmp.compare(arg0.getCountryName(), arg1.getCountryName()) < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                break;
            case 10:
                // Same scheme as the branch above, but with French collation rules.
                final Collator cmp2 = Collator.getInstance(java.util.Locale.FRANCE);
                Collections.sort(datas, new Comparator<CountryBean>() {
                    @Override
                    public int compare(CountryBean arg0, CountryBean arg1) {
                        if (cmp2.compare(arg0.getCountryName(), arg1.getCountryName()) > 0) {
                            return 1;
                        } else if (cmp2.compare(arg0.getCountryName(), arg1.getCountryName()) < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                break;
        }
        // topBean was already added to datas inside the loop, so after this insert it appears
        // twice: pinned at index 0 and again at its sorted position.
        if (topBean != null) {
            datas.add(0, topBean);
        }
        adapter = new CountrySelectAdapter(this, datas);
    }

    private void initView() {
        mListView = (LetterListView) findViewById(R.id.lv);
        mListView.setAdapter(adapter);
        // The second argument tells the letter index whether the screen is in portrait; the same
        // call is repeated on configuration changes.
        mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose bean id is 0 are ignored, so such a row can never be returned as the
                // selection.
                if (((CountryBean) adapter.getItem(position)).getId() != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("country", (CountryBean) adapter.getItem(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // Stretches the window to the full display height before the letter index is rebuilt for
        // the new orientation.
        p.height = d.getHeight();
        getWindow().setAttributes(p);
        mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

}
