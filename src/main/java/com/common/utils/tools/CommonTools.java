package com.common.utils.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.utils.CommonConstant;
import com.lidroid.xutils.http.RequestParams;
import com.synoria.utils.Constant;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the online search and the common modules: the request language, the display texts
 * of online results, online picture addresses, prices, and small device checks.
 */
public class CommonTools {

    /**
     * Language words sent to the servers, in the order of CommonConstant.LANGUAGE_LIST.
     */
    private static final String[] LANGUAGE_STR = {"zh", "en", "fr"};

    private static final int LANGUAGE_CHINESE = 4;
    private static final int LANGUAGE_ENGLISH = 8;
    private static final int LANGUAGE_FRENCH = 10;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The app's language index; the system language's while none is set.
     */
    private static int languageIndex() {
        int index = CommonApplication.currentLanguage;
        if (index < 0 || index >= CommonConstant.LANGUAGE_LIST.length) {
            String lan = Locale.getDefault().getLanguage();
            index = "zh".equals(lan) ? 0 : "fr".equals(lan) ? 2 : 1;
        }
        return index;
    }

    /**
     * Language code of the online requests (4 Chinese, 8 English, 10 French) for the app's
     * language.
     */
    public static int getRequestLanguage() {
        return CommonConstant.LANGUAGE_LIST[languageIndex()];
    }

    /**
     * The app's language as a word ("zh", "en" or "fr").
     */
    public static String getLanguageStr() {
        return LANGUAGE_STR[languageIndex()];
    }

    /**
     * The display texts of an online result, as the map engine formats them from the names in
     * every language: index 0 is the title, 1 the address, 2 the result line, 3 the name of the
     * place in its own country, 4 its local address. The level says what the names belong to
     * (0 POI, 1 area, 2 address, 3 crossroad, 4 house number, 5 trip, 6 travel book). "" when the
     * engine gives no such text.
     */
    public static String getOnlineResult(Map<String, String> names, int adminId, int level, int index) {
        if (names == null) {
            return "";
        }
        HashMap<String, String> input = new HashMap<String, String>(names);
        int countryId = adminId > 0 ? JniMethods.GetCountryIdByAdminId(adminId) : 0;
        HashMap<Integer, String> result = JniMethods.FormatOnlineResultNames(input, level, countryId);
        if (result == null) {
            return "";
        }
        String text = result.get(index);
        return text == null ? "" : text;
    }

    /**
     * The name of a brand or a POI type in the language: "nameCN" for Chinese, "namePY" (which
     * holds the French name) for French, else "nameEN". An empty name falls back to the English
     * one.
     */
    public static String getOnlineBrandResult(Map<String, String> names, int language) {
        if (names == null) {
            return "";
        }
        String name;
        if (language == LANGUAGE_CHINESE) {
            name = names.get("nameCN");
        } else if (language == LANGUAGE_FRENCH) {
            name = names.get("namePY");
        } else {
            name = names.get("nameEN");
        }
        if (TextUtils.isEmpty(name) || "null".equals(name)) {
            name = names.get("nameEN");
        }
        return name == null ? "" : name;
    }

    /**
     * The joined names of an area from the map of all areas (keyed by area id); an empty map
     * when the area is not in it.
     */
    public static Map<String, String> adminNameMap(String adminId, Map<String, Map<String, String>> adminMap) {
        Map<String, String> map = null;
        if (adminMap != null) {
            map = adminMap.get(adminId);
        }
        return map != null ? map : new HashMap<String, String>();
    }

    /**
     * The ids joined with commas, as the requests by ids take them.
     */
    public static String getRequestPoiIdStr(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (Long id : ids) {
                if (id == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }
        }
        return sb.toString();
    }

    /**
     * Address of an online picture on the map data server: relativePath + picId + ".jpg"; the
     * thumbnail sits in the folder of the same name with "s" added ("a/b/" gives "a/bs/").
     */
    public static String getOnlinePicUrl(String relativePath, String picId, boolean isThumb) {
        String folder = relativePath == null ? "" : relativePath;
        if (folder.length() > 0 && !folder.endsWith("/")) {
            folder = folder + "/";
        }
        if (isThumb && folder.endsWith("/") && !folder.endsWith("s/")) {
            folder = folder.substring(0, folder.length() - 1) + "s/";
        }
        String url = folder + picId + ".jpg";
        if (!url.startsWith("http")) {
            url = CommonVersionDef.getOnlineMapDataUrl() + url;
        }
        return url;
    }

    /**
     * The time of an online review ("yyyy-MM-dd HH:mm:ss", or just the date) in milliseconds;
     * 0 when it cannot be read.
     */
    public static long getOnLineReviewTime(String publishDate) {
        if (TextUtils.isEmpty(publishDate)) {
            return 0;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(publishDate.trim()).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        return 0;
    }

    /**
     * A price given in currency unit (0 CNY, 1 USD, 2 EUR, 3 GBP) in the user's currency.
     */
    public static float getPriceByUnit(int price, int unit) {
        return CommonUnitConvert.getShowPrice(price, unit);
    }

    /**
     * Photo category of a POI type for the blurred top picture: CULTURAL 1, FOOD 2, PERSON 3,
     * NATURAL 4, none 0.
     */
    public static int GetPoiCategoryType(int origPoiType) {
        if (Constant.IsRecom_RESTAURANT(origPoiType)) {
            return 2;
        }
        if (Constant.IsPhotoTextPOIType(origPoiType)) {
            return 3;
        }
        if (Constant.IsRecom_ATTRACTION(origPoiType)) {
            return 1;
        }
        return 0;
    }

    /**
     * Width of a voice message bubble: from a sixth of the screen for a short message to half of
     * it at maxSeconds and longer.
     */
    public static int getVoiceShowWidth(int screenWidth, int maxSeconds, int seconds) {
        int min = screenWidth / 6;
        int max = screenWidth / 2;
        if (maxSeconds <= 0) {
            return min;
        }
        int length = Math.max(0, Math.min(seconds, maxSeconds));
        return min + (max - min) * length / maxSeconds;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the app of the package is installed.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A short toast with the text, shown on the main thread.
     */
    public static void showToast(final int resId) {
        final Context context = CommonApplication.mContext;
        if (context == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds the SDK credentials to a request. They exist only when the map is built as an SDK
     * library inside another app (CommonVersionDef.SDK_LIBRARY); this app is not, and its requests
     * go without them.
     */
    public static void setSdkPwd(Map<String, String> params) {
    }

    /**
     * As setSdkPwd(Map), for xUtils request parameters.
     */
    public static void setSdkPwd(RequestParams params) {
    }

    /**
     * As setSdkPwd(Map), for a JSON body.
     */
    public static void setSdkPwdJson(JSONObject json) {
    }
}
