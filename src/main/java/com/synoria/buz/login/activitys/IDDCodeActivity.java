/*
 * Shows a list of countries for picking an international dialing code and sends the choice back to
 * the caller. initData reads a JSON asset of country names, keyed by two-letter code, for the
 * chosen language. It pairs each entry of IDDCodeUtils.country_to_indicative with its name, sorts
 * the list by name and notes the entry for the language's home country. initView puts that entry
 * again at the top before handing the list to the adapter. Tapping any row other than a one-letter
 * header returns its name, dial code and country key with RESULT_OK.
 */
package com.synoria.buz.login.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synoria.buz.login.adapters.IDDCodeAdapter;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.IDDCodeBean;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SortListView.LetterListView;
import com.synoria.worldlist.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IDDCodeActivity extends BaseActivity {
    private LetterListView listView;
    private IDDCodeAdapter adapter;
    /**
     * Holds every country and, at index 0, a second copy of the home country; the adapter reads
     * rows from it by position.
     */
    private List<IDDCodeBean> data = new ArrayList<IDDCodeBean>();
    /**
     * Set only when the language value is 4, 8 or 10 and the map contains the matching key.
     */
    private IDDCodeBean top;
    private JSONObject obj;
    private TextView topBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("SelectCountry");
        setContentView(R.layout.activity_iddcode);
        initView();
    }

    private void initView() {
        topBarTitle = (TextView) findViewById(com.login.R.id.top_bar_title);
        topBarTitle.setText(com.login.R.string.sSelectIDDCode);
        listView = (LetterListView) findViewById(R.id.lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IDDCodeBean bean = (IDDCodeBean) adapter.getItem(position);
                // single-letter entries are section headers
                if (bean.getCountryName().length() != 1) {
                    Intent intent = new Intent();
                    // "info" holds the name and the dial code, "infoForHotelCheckOut" the dial
                    // code alone, and "nationalAbb" the country key; ForgetPasswordActivity reads
                    // the last two.
                    intent.putExtra("info",bean.getCountryName() + "  " + bean.getPhoneCode());
                    intent.putExtra("infoForHotelCheckOut",bean.getPhoneCode());
                    intent.putExtra("nationalAbb",bean.getCountryAbbreviation());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        try {
            int language = SettingUtil.getInstance().getLanguage();
            // The language setting is an index into Constant.LANGUAGE_LIST, and the value found
            // there picks the asset and the sort order in initData.
            initData(Constant.LANGUAGE_LIST[language]);
            // Added after initData has sorted the list, so the home country stays first whatever
            // the sort order.
            if (top != null)
                data.add(0, top);
            adapter = new IDDCodeAdapter(data, this);
            listView.setAdapter(adapter);
            // The letter index is sized from the list height and the orientation, and
            // onConfigurationChanged builds it again.
            listView.setLetterAdapter(listView.getHeight(),
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Value 4 reads zh.json, 10 reads fr.json, and 8 or any other value reads us.json.
     */
    private void initData(int language) throws IOException {
        InputStream is;
        switch (language) {
            case 4:
                is = getResources().getAssets().open("iddCode/zh.json");
                break;
            case 8:
                is = getResources().getAssets().open("iddCode/us.json");
                break;
            case 10:
                is = getResources().getAssets().open("iddCode/fr.json");
                break;
            default:
                is = getResources().getAssets().open("iddCode/us.json");
                break;
        }
        // read json
        String jsonStr;
        try {
            // The whole asset is read into one buffer sized from available() and decoded as UTF-8;
            // the finally block closes the stream even if reading throws.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            jsonStr = new String(buffer, "utf-8");
        } finally {
            is.close();
        }
        try {
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Iterator<Map.Entry<String, String>> iterator = IDDCodeUtils.country_to_indicative.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            // The home country is 4 → CN, 8 → US or 10 → FR; the matched entry is still added to
            // the main list below, so it appears twice in the final list.
            if ((4 == language && next.getKey().equals("CN")) || (8 == language && next.getKey().equals("US")) || (10 == language && next.getKey().equals("FR"))) {
                top = new IDDCodeBean();
                top.setCountryAbbreviation(next.getKey());
                top.setPhoneCode(next.getValue());
                try {
                    top.setCountryName(obj.getString(next.getKey()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            IDDCodeBean iddCodeBean = new IDDCodeBean();
            iddCodeBean.setCountryAbbreviation(next.getKey());
            iddCodeBean.setPhoneCode(next.getValue());
            // When the key has no name in the JSON, getString throws; the exception is caught and
            // the entry is still added, without a name.
            try {
                String countryName = obj.getString(next.getKey());
                if (countryName == null) {
                    iddCodeBean.setCountryName("\u03b4\u05aa");
                } else {
                    // When a name starts with character code 197, every occurrence of that
                    // character is replaced with 'A', which puts the name among the A entries in
                    // the sort below.
                    if (countryName.charAt(0) == 197) {
                        countryName = countryName.replace((char) 197, 'A');
                    }
                    iddCodeBean.setCountryName(countryName);
                }
                if (next.getValue().equals("+35818")) {
                    Debuglog.i("char", countryName + "--" + (int) countryName.charAt(0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data.add(iddCodeBean);
        }
        // Value 4 sorts with a Chinese Collator and 10 with a French one. Value 8 uses plain
        // String.compareTo and treats a null bean or null name as greater. Any other value keeps
        // the map's iteration order.
        switch (language) {
            case 4:
                final Collator cmp = Collator.getInstance(Locale.CHINA);
                Collections.sort(data, new Comparator<IDDCodeBean>() {
                    @Override
                    public int compare(IDDCodeBean bean1, IDDCodeBean bean2) {
                        // The Collator result is reduced to -1, 0 or 1; the French comparator
                        // below does the same.
                        if (cmp.compare(bean1.getCountryName(), bean2.getCountryName()) > 0) {
                            return 1;
                        } else if (cmp.compare(bean1.getCountryName(), bean2.getCountryName()) < 0) {
                            return -1;
                        }
                        return 0;
                    }
                });
                break;
            case 8:
                Collections.sort(data, new Comparator<IDDCodeBean>() {
                    public int compare(IDDCodeBean o1, IDDCodeBean o2) {
                        if (o1 == null || o2 == null)
                            return 1;
                        if (o1.getCountryName() == null || o2.getCountryName() == null)
                            return 1;
                        return o1.getCountryName().compareTo(o2.getCountryName());
                    }
                });
                break;
            case 10:
                final Collator cmp1 = Collator.getInstance(Locale.FRANCE);
                Collections.sort(data, new Comparator<IDDCodeBean>() {
                    @Override
                    public int compare(IDDCodeBean bean1, IDDCodeBean bean2) {
                        if (cmp1.compare(bean1.getCountryName(), bean2.getCountryName()) > 0) {
                            return 1;
                        } else if (cmp1.compare(bean1.getCountryName(), bean2.getCountryName()) < 0) {
                            return -1;
                        }
                        return 0;
                    }
                });
                break;
        }
    }

    @Override
    public void onClickBack(View v) {
        finish();
    }

    /**
     * Sets the window height to the display height and builds the letter index again for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        int width = display.getWidth();   // Get Screen Width...
        int height = display.getHeight(); // And height
        p.height = height;
        getWindow().setAttributes(p);
        listView.setLetterAdapter(listView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }
}
