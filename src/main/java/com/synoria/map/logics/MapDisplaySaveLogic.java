/*
 * Saves and restores the map's last view, meaning its center x, its center y and its zoom level,
 * as JSON under one preference key through SettingUtil and Gson. saveMapStatus reads the live
 * values from CTopWnd. getLastMapStatus returns the stored bean, or a built-in default when
 * nothing has been saved.
 */
package com.synoria.map.logics;

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.map.bean.MapDisplayStatusBean;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;

public class MapDisplaySaveLogic {
    /**
     * If this key changes, earlier saved values are no longer found and getLastMapStatus returns
     * the default.
     */
    private static final String PREF_KEY_LASTMAP = "lastMapStatus_v2";

    private static MapDisplaySaveLogic instance;
    public static MapDisplaySaveLogic getInstance() {
        if(instance==null) {
            synchronized (MapDisplaySaveLogic.class) {
                if(instance==null){
                    instance=new MapDisplaySaveLogic();
                }
            }
        }
        return instance;
    }

    private MapDisplaySaveLogic() {
    }


    public MapDisplayStatusBean getLastMapStatus() {
        Gson gson = new Gson();
        // The default is turned into JSON so it can serve as getString's fallback and then go
        // through the same fromJson path as a stored value.
        MapDisplayStatusBean defaultValue = new MapDisplayStatusBean.Builder().fx(9650798).fy(1429250).fZoomLevel(27).build();
        String defaultJson = gson.toJson(defaultValue);
        SettingUtil util = SettingUtil.getInstance();
        String lastMapStatusJson = util.getString(PREF_KEY_LASTMAP, defaultJson);
        return gson.fromJson(lastMapStatusJson, MapDisplayStatusBean.class);
    }


    /**
     * Each call overwrites the previous saved view.
     */
    public void saveMapStatus() {
        MPoint mPoint = CTopWnd.GetPosition();
        MapDisplayStatusBean bean = new MapDisplayStatusBean.Builder()
                .fx(mPoint.x)
                .fy(mPoint.y)
                .fZoomLevel(CTopWnd.GetLevel())
                .build();
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        SettingUtil.getInstance().putString(PREF_KEY_LASTMAP,json);
    }
}
