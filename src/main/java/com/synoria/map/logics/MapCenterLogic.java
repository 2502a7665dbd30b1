/*
 * Resolves a readable name for the area around a map point and shows it in up to two text views,
 * or hands it to a callback. When the native lookup returns a nonzero type, it falls back to the
 * saved last-admin map, and then to an online admin lookup. Native and JNI calls run on
 * CommonApplication.zorroHandler, and every view update is posted to the UI thread of the given
 * Context, which must be an Activity. The singleton keeps the last resolved admin id in nAdminId.
 * A plain listener list lets callers broadcast data to each registered DataChangeListener.
 */
package com.synoria.map.logics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchCenterAndCity;
import com.synoria.CTopWnd;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.login.R;
import com.dorlanor.OnlineMapLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton; all state below is shared by every caller of getInstance.
 */
public class MapCenterLogic {
    private static MapCenterLogic instance;
    /**
     * Plain ArrayList with no locking; a listener must not add or remove listeners from inside
     * onChange, because notifyChange walks this list with a for-each.
     */
    private List<DataChangeListener> listeners = new ArrayList<>();
    /**
     * Written by SetMapCenterName from the native result, the cached map or the online reply; when
     * the online lookup fails it keeps its previous value.
     */
    private int nAdminId;
    public void setnAdminId(int nAdminId) {
        this.nAdminId = nAdminId;
    }

    public int getnAdminId() {
        return nAdminId;
    }

    OnSetMapCenterNameListener onSetMapCenterNameListene;
    public void setOnSetMapCenterNameListener(OnSetMapCenterNameListener onSetMapCenterNameListener) {
        onSetMapCenterNameListene=onSetMapCenterNameListener;
    }

    /**
     * Double-checked creation: the lock is only taken while no instance exists yet.
     */
    public static MapCenterLogic getInstance() {
        if(instance==null) {
            synchronized (MapCenterLogic.class) {
                if(instance==null){
                    instance=new MapCenterLogic();
                }
            }
        }
        return instance;
    }

    private MapCenterLogic() {
    }


    /**
     * Duplicates are allowed, so a listener added twice gets onChange twice; remove drops only the
     * first matching entry.
     */
    public void addListener(DataChangeListener listener){
        listeners.add(listener);
    }

    public void removeListener(DataChangeListener listener){
        listeners.remove(listener);
    }

    /**
     * Listeners run synchronously on the caller's thread, in the order they were added, and all
     * receive the same data object.
     */
    public void notifyChange(Object data){
        for (DataChangeListener listener:listeners){
            listener.onChange(data);
        }
    }


    /**
     * Returns at once; all work happens on zorroHandler. Both views may be null, and mContext is
     * cast to Activity for every UI update.
     */
    public void SetMapCenterName(final Context mContext, final MPoint ptPos, final TextView tv_poi_state, final TextView tv_state) {
        CommonApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                // The point is stored in the native layer as both search center and current admin
                // before names are queried for the same coordinates.
                CTopWnd.SetSearchCenter(ptPos.x, ptPos.y);
                CTopWnd.SetCurAdmin(ptPos.x, ptPos.y);
                final SearchCenterAndCity searchCenterAndCity = CTopWnd.GetSearchCenterAndCity(ptPos.x, ptPos.y);
                // A type of 0 means the native result already holds usable names; any other value
                // takes the cache or online path below.
                if(searchCenterAndCity.nRetType == 0)
                {
                    // The search center name fills the sSearchAroundxxx format resource, and that
                    // string goes to tv_poi_state.
                    final String strCenterName = Tools.formateString(R.string.sSearchAroundxxx, new Object[]{searchCenterAndCity.searchcentername});
                    final String cityName = searchCenterAndCity.cityname;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(tv_poi_state != null)
                            {
                                tv_poi_state.setText(strCenterName);
                            }
                            if(tv_state != null)
                            {
                                tv_state.setText(cityName);
                            }
                            // The id is stored inside the UI runnable, so getnAdminId still
                            // returns the old id until this runnable has run.
                            setnAdminId(searchCenterAndCity.nAdminId);
                        }
                    });
                }
                else
                {
                    // Kept so it can prefix the admin full name in the form "street, full name".
                    final String strCenterStreet = searchCenterAndCity.strCenterStreet;
                    final Map<String, String> lastAdminMap = Tools.getLastAdminMap();
                    // Stays 0 when the map is null or its adminId is missing or not numeric,
                    // because every exception is swallowed; 0 never passes the cache check below.
                    // For example, "1203" matching a native id of 1203 takes the cache path, while
                    // "abc" falls through to the online lookup.
                    int lastAdminID = 0;
                    try {
                        lastAdminID = Integer.parseInt(lastAdminMap.get("adminId"));
                    }catch (Exception e){
                    }
                    if(lastAdminMap != null && lastAdminID!=0 && lastAdminID == searchCenterAndCity.nAdminId) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String name = lastAdminMap.get("adminName");
                                // These two values are parsed with parseInt, so the cached map
                                // must hold numeric provinceId and packageId, or the runnable
                                // throws.
                                final int nProvinceId = Integer.parseInt(lastAdminMap.get("provinceId"));
                                final int packageId = Integer.parseInt(lastAdminMap.get("packageId"));
                                String adminFullName = lastAdminMap.get("adminFullName");
                                if(!TextUtils.isEmpty(name)) {
                                    if(tv_state != null)
                                    {
                                        tv_state.setText(name);
                                    }
                                }
                                if(!TextUtils.isEmpty(adminFullName)) {
                                    // For example, street "A St" and full name "B City" give "A
                                    // St, B City"; an empty street leaves the full name unchanged.
                                    if (!strCenterStreet.isEmpty())
                                        adminFullName = strCenterStreet + ", " + adminFullName;
                                    String tvText = Tools.formateString(R.string.sSearchAroundxxx, new Object[]{adminFullName});
                                    if(tv_poi_state != null)
                                    {
                                        tv_poi_state.setText(tvText);
                                    }
                                }
                                setnAdminId(searchCenterAndCity.nAdminId);
                                // The copy is needed because adminFullName was reassigned and the
                                // inner class needs an effectively final value. On this path the
                                // cached full name includes the street prefix.
                                final String finalAdminFullName = adminFullName;
                                // The cache write goes back to zorroHandler, so JniMethods runs on
                                // the same thread as the CTopWnd calls.
                                CommonApplication.zorroHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The admin id is read from the field when this runnable
                                        // runs, after the UI runnable has stored the native id.
                                        JniMethods.SetOnlineAdminCache(MapCenterLogic.this.nAdminId, nProvinceId, packageId,ptPos.x,ptPos.y,name, finalAdminFullName);
                                    }
                                });
                            }
                        });

                        // A cache hit skips the native-name display and the online lookup below.
                        return;
                    }
                    // Native names are shown first, so the views are never left blank; a
                    // successful online reply later overwrites them.
                    final String strCenterName = Tools.formateString(R.string.sSearchAroundxxx, new Object[]{searchCenterAndCity.searchcentername});
                    final String cityName = searchCenterAndCity.cityname;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(tv_poi_state != null)
                            {
                                tv_poi_state.setText(strCenterName);
                            }
                            if(tv_state != null)
                            {
                                tv_state.setText(cityName);
                            }
                        }
                    });
                    // The online lookup uses the current map position from GetPosition, not ptPos,
                    // and these coordinates are what go into SetOnlineAdminCache.
                    final MPoint point = CTopWnd.GetPosition();
                    // On failure nothing happens: the views keep the native names and nAdminId
                    // keeps its old value.
                    Tools.getAdminId(point.x, point.y, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object response, boolean isCache) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The reply is cast to a string map without a check; the keys
                                    // read here match those of the last-admin map.
                                    Map<String, String> map = (Map<String, String>) response;
                                    String name = map.get("adminName");
                                    String adminFullName = map.get("adminFullName");
                                    if(!TextUtils.isEmpty(name)) {
                                        if(tv_state != null)
                                        {
                                            tv_state.setText(name);
                                        }
                                    }
                                    if(!TextUtils.isEmpty(adminFullName)) {
                                        String tvText = Tools.formateString(R.string.sSearchAroundxxx, new Object[]{!strCenterStreet.isEmpty()
                                                ? strCenterStreet + ", " + adminFullName : adminFullName});
                                        if(tv_poi_state != null)
                                        {
                                            tv_poi_state.setText(tvText);
                                        }
                                    }
                                    // These ids go through safeConvertIntFromString, while the
                                    // cache path uses parseInt.
                                    int nAdminId = Tools.safeConvertIntFromString(map.get("adminId"));
                                    final int nProvinceId = Tools.safeConvertIntFromString(map.get("provinceId"));
                                    final int packageId = Tools.safeConvertIntFromString(map.get("packageId"));
                                    Debuglog.i("MapcenterLogic", "=== 111 nAdminId = " + nAdminId);
                                    setnAdminId(nAdminId);
                                    CommonApplication.zorroHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The full name cached here has no street prefix,
                                            // unlike the text shown in tv_poi_state.
                                            JniMethods.SetOnlineAdminCache(nAdminId, nProvinceId, packageId,point.x,point.y,name, adminFullName);
                                        }
                                    });

                                }
                            });

                        }

                        @Override
                        public void onFailure(Exception cause, String errorMsg) {

                        }
                    });
                }
            }
        });
    }


    /**
     * On the online path the callback can fire twice: first with native names on the zorroHandler
     * thread, then with online names on the UI thread. Callers must accept both calls and both
     * threads. On the type-0 and cache-hit paths it fires once.
     */
    public void getFullCityNameByPosition(final Context mContext, final MPoint ptPos, GetCityNameCallback getCityNameCallback) {
        CommonApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                SearchCenterAndCity searchCenterAndCity = CTopWnd.GetSearchCenterAndCity(ptPos.x, ptPos.y);
                if(searchCenterAndCity.nRetType == 0)
                {
                    String strCenterName = searchCenterAndCity.cityname;
                    String strFullCityName = searchCenterAndCity.strFullCityName;
                    String cityName = searchCenterAndCity.cityname;
                    // The arguments are the full name, the short name and the admin id, in that
                    // order.
                    getCityNameCallback.onGetName(strFullCityName, cityName, searchCenterAndCity.nAdminId);
                }
                else
                {
                    Map<String, String> lastAdminMap = Tools.getLastAdminMap();
                    int lastAdminID = 0;
                    try {
                        // Same check as in SetMapCenterName: any parse failure leaves 0, which
                        // never matches.
                        lastAdminID = Integer.parseInt(lastAdminMap.get("adminId"));
                    }catch (Exception e){
                    }
                    if(lastAdminMap != null && lastAdminID!=0 && lastAdminID == searchCenterAndCity.nAdminId) {
                        String adminFullName = lastAdminMap.get("adminFullName");
                        String name = lastAdminMap.get("adminName");
                        int adminId = Integer.parseInt(lastAdminMap.get("adminId"));
                        // A cache hit returns cached names at once and makes no online request.
                        getCityNameCallback.onGetName(adminFullName, name, adminId);
                        return;
                    }
                    String strCenterName = searchCenterAndCity.cityname;
                    String strFullCityName = searchCenterAndCity.strFullCityName;
                    String cityName = searchCenterAndCity.cityname;
                    // Native names are delivered before the online request starts.
                    getCityNameCallback.onGetName(strFullCityName, cityName, searchCenterAndCity.nAdminId);
                    // Unlike SetMapCenterName, this lookup uses ptPos rather than the current map
                    // position.
                    Tools.getAdminId(ptPos.x, ptPos.y, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object response, boolean isCache) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> map = (Map<String, String>) response;
                                    String adminFullName = map.get("adminFullName");
                                    String name = map.get("adminName");
                                    // The reply must hold a numeric adminId, or parseInt throws
                                    // inside the UI runnable.
                                    int adminId = Integer.parseInt(map.get("adminId"));
                                    getCityNameCallback.onGetName(adminFullName, name, adminId);
                                }
                            });

                        }

                        // On failure the caller has only the earlier native-name callback.
                        @Override
                        public void onFailure(Exception cause, String errorMsg) {

                        }
                    });
                }


            }
        });
    }

    public interface OnSetMapCenterNameListener {
        void onSetMapCenterName(Map<String, String> adminInfo);
    }
    /**
     * The first argument is the full name and the second the short name.
     */
    public interface GetCityNameCallback {
        void onGetName(String strFullCityName, String cityName, int nAdminId);
    }
}
