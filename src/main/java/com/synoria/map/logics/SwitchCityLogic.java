/*
 * Supplies hot and all cities from a bundled JSON asset and keeps a short per-language history of
 * chosen cities. loadCities reads the asset, parses the "hotcity" and "allcity" arrays of
 * "citylist" with Gson, fills display names for the given language, optionally sorts all cities
 * and returns both lists under those keys. The history is stored as a JSON list in SettingUtil
 * under a Chinese or an English key, newest first and capped at eight. saveHistoryFromAdminSearch
 * builds an entry from a search result and saves it through the same path.
 */
package com.synoria.map.logics;

import android.content.res.AssetManager;
import android.util.ArrayMap;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.utils.CommonConstant;
import com.synoria.bean.LatLngPoint;
import com.synoria.map.bean.SwitchCityBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwitchCityLogic {
    private final String TAG = "SwitchCityPage";

    private SwitchCityLogic() {
    }

    private static SwitchCityLogic instance;

    public static SwitchCityLogic getInstance() {
        if (instance == null) {
            synchronized (SwitchCityLogic.class) {
                if (instance == null) {
                    instance = new SwitchCityLogic();
                }
            }
        }
        return instance;
    }

    /**
     * With isFirstLetter false, all cities are sorted by their "name (country)" text. With true,
     * they keep file order.
     */
    public Map<String, List<SwitchCityBean>> loadCities(boolean isFirstLetter, int currentLanguage) {
        long t1 = System.currentTimeMillis();
        Map<String, List<SwitchCityBean>> map = new ArrayMap<String, List<SwitchCityBean>>();
        List<SwitchCityBean> hotCities = new ArrayList<SwitchCityBean>();
        List<SwitchCityBean> allCities = new ArrayList<SwitchCityBean>();
        // Null when the asset can't be read, so the parse below fails and both lists stay empty.
        String jsonStr = readJsonFile();
        long t2 = System.currentTimeMillis();
        try {
            // A parse error anywhere is swallowed. A list assigned before the error keeps its
            // value, so hot cities may load while all cities stay empty.
            JSONObject dataJson = new JSONObject(jsonStr);
            JSONObject result = dataJson.getJSONObject("citylist");
            JSONArray hotcityJsonArray = result.getJSONArray("hotcity");
            JSONArray allcityJsonArray = result.getJSONArray("allcity");
            Gson gson = new Gson();
            hotCities = gson.fromJson(hotcityJsonArray.toString(), new TypeToken<List<SwitchCityBean>>() {
            }.getType());
            allCities = gson.fromJson(allcityJsonArray.toString(), new TypeToken<List<SwitchCityBean>>() {
            }.getType());
        } catch (Exception e) {
        }
        long t3 = System.currentTimeMillis();
        // Hot cities get only the localized name, while all cities also get "name (country)",
        // which the sort relies on.
        createLanguageDisplayResult(hotCities, currentLanguage, false);
        createLanguageDisplayResult(allCities, currentLanguage, true);

        if (!isFirstLetter) {
            // Compares the combined strings in String order, and returns 1 when either side or its
            // string is null.
            Collections.sort(allCities, new Comparator<SwitchCityBean>() {
                @Override
                public int compare(SwitchCityBean lhs, SwitchCityBean rhs) {
                    if (lhs != null && rhs != null && lhs.getCityWithCountryStr() != null
                            && rhs.getCityWithCountryStr() != null) {
                        return lhs.getCityWithCountryStr().compareTo(rhs.getCityWithCountryStr());
                    } else {
                        return 1;
                    }
                }
            });
        }
        // Callers read the lists back under these keys.
        map.put("hotcity", hotCities);
        map.put("allcity", allCities);

        long t4 = System.currentTimeMillis();

        // Logs the total time split into file read, parsing, and the display-and-sort step.
        Debuglog.i(TAG, "loadtime:" + (t4 - t1) + "(file:" + (t2 - t1) + ", json:" + (t3 - t2) + ", sort:" + (t4 - t3) + ")");

        return map;
    }

    private void createLanguageDisplayResult(List<SwitchCityBean> list, int currentLanguage, boolean withCountry) {
        for (SwitchCityBean city : list) {
            city.setHistoryNameStr(city.getNameByLan(currentLanguage));
            if (withCountry) {
                city.setCityWithCountryStr(city.getNameByLan(currentLanguage) + " (" + city.getCountryNameByLan(currentLanguage) + ")");
            }
        }
    }

    /**
     * Reads the asset as UTF-8 line by line, adding a newline after each line. Returns null on any
     * failure, and closes the stream either way.
     */
    private String readJsonFile() {
        String resultString = null;
        AssetManager mAssetManager = CommonApplication.mContext.getAssets();
        InputStream is = null;
        try {
            is = mAssetManager.open("city_list/citylist_android.json");

            BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }

            resultString = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultString;
    }

    private final String SWITCH_CITY_HISTORY_CN = "SWITCH_CITY_HISTORY_CN";
    private final String SWITCH_CITY_HISTORY_EN = "SWITCH_CITY_HISTORY_EN";
    /**
     * Maximum number of cities kept in each history list.
     */
    private final int HISTORY_CITY_NUM = 8;

    public List<SwitchCityBean> getHistoryCity(boolean isCn) {
        String key = "";
        if (isCn) {
            key = SWITCH_CITY_HISTORY_CN;
        } else {
            key = SWITCH_CITY_HISTORY_EN;
        }
        // The empty default makes Gson return null, which is replaced by an empty list below.
        String historyCities = SettingUtil.getInstance().getString(key, "");
        Gson gson = new Gson();
        List<SwitchCityBean> cities = null;
        cities = gson.fromJson(historyCities, new TypeToken<List<SwitchCityBean>>() {
        }.getType());
        if (cities == null) {
            cities = new ArrayList<SwitchCityBean>();
        }
        return cities;
    }

    /**
     * Changes historyCities in place and then stores it. Cities with admin id 0 are ignored.
     */
    public void saveHistoryCity(boolean isCn, List<SwitchCityBean> historyCities, SwitchCityBean sendClick) {
        if (sendClick.getAdminid() == 0) {
            return;
        }

        String key = "";
        if (isCn) {
            key = SWITCH_CITY_HISTORY_CN;
        } else {
            key = SWITCH_CITY_HISTORY_EN;
        }

        // Membership uses SwitchCityBean equality. A match is moved to the front and replaced by
        // the new instance, so the size is unchanged.
        if (historyCities.contains(sendClick)) {
            int index = historyCities.indexOf(sendClick);
            historyCities.remove(index);
            historyCities.add(0, sendClick);
        } else {
            historyCities.add(0, sendClick);
            // Inserting into a full list of 8 gives 9 entries, and removing index 8 brings it back
            // to 8.
            if (historyCities.size() > HISTORY_CITY_NUM) {
                // drop the oldest entry at the end
                historyCities.remove(HISTORY_CITY_NUM);
            }
        }
        Gson gson = new Gson();
        String jsonStr = gson.toJson(historyCities);
        SettingUtil.getInstance().putString(key, jsonStr);
    }

    public void saveHistoryFromAdminSearch(String cityName, int admin_id, float mPointx, float mPointy) {
        boolean isChinese = false;
        // The Chinese history is used only when the current language maps to 4 in
        // CommonConstant.LANGUAGE_LIST.
        if (CommonConstant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 4) {
            isChinese = true;
        }
        List<SwitchCityBean> historyList = SwitchCityLogic.getInstance().getHistoryCity(isChinese);
        SwitchCityBean historyBean = new SwitchCityBean();
        historyBean.setAdminid(admin_id);
        historyBean.setHistoryNameStr(cityName);
        // The search point is converted to latitude and longitude, and only the admin id, name and
        // coordinates are set on the entry.
        LatLngPoint latlng = MathLib.Mercat2LatLon(new MPoint(mPointx, mPointy));
        historyBean.setLat(latlng.dlat);
        historyBean.setLng(latlng.dlng);
        // Goes through saveHistoryCity, so admin id 0 saves nothing.
        SwitchCityLogic.getInstance().saveHistoryCity(isChinese, historyList, historyBean);
    }
}
