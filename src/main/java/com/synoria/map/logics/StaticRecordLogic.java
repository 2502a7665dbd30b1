/*
 * Records usage events tagged with a position. addRecord does nothing unless
 * VersionDef.RELEASE_VERSION is set. Codes 100004103 and 100000014 go straight to StartRecordLogic
 * with device and version details, and every other code is saved to a local table on a background
 * thread. The position is used only once positioning has succeeded: code 100004104 takes the
 * stored first location and other codes take the car position.
 */
package com.synoria.map.logics;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.common.beans.BatchAddStaticRecordBean;
import com.common.db.BatchAddStaticRecordOperDb;
import com.common.jnibean.MPoint;
import com.common.staticrecord.StartRecordLogic;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.map.Utils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;

/**
 * 埋点动作
 */
public class StaticRecordLogic {
    private String TAG = "StaticRecordLogic";

    private static StaticRecordLogic instance;

    /**
     * Position used for code 100004104. It stays an empty MPoint until setFirstLocation replaces
     * it.
     */
    private MPoint firstLocation = new MPoint();

    public static StaticRecordLogic getInstance() {
        if (instance == null) {
            synchronized (StaticRecordLogic.class) {
                if (instance == null) {
                    instance = new StaticRecordLogic();
                }
            }
        }
        return instance;
    }

    public void setFirstLocation(MPoint mPoint) {
        firstLocation = mPoint;
    }

    /**
     * Synchronised, so concurrent callers build records one at a time.
     */
    public synchronized void addRecord(int optionCode) {
        if (!VersionDef.RELEASE_VERSION) {
            return;
        }
        PackageInfo info = null;
        double lat = 0;
        double lng = 0;
        try {
            info = SynoriaApplication.getInstance().getPackageManager().getPackageInfo(SynoriaApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;

        // Without a position fix, the record carries 0, 0 instead of a converted position.
        if (SynoriaApplication.isPositionSuccess) {
            MPoint mPoint = null;
            if (optionCode == 100004104) {
                mPoint = firstLocation;
            } else {
                mPoint = CTopWnd.GetCarPosition();
            }

            // MathLib.Mercat2LatLon turns the chosen MPoint into the latitude and longitude sent
            // with the record.
            LatLngPoint latLngPoint = MathLib.Mercat2LatLon(mPoint);

            lat = latLngPoint.dlat;
            lng = latLngPoint.dlng;
            
        } else {
            lat = 0;
            lng = 0;
        }

        // app start records go straight to StartRecordLogic, everything else is stored locally
        if (optionCode == 100004103 || optionCode == 100000014) {
            // The final argument is 1 for code 100004103 and 0 for 100000014.
            StartRecordLogic.getInstance().addRecord(Utils.isWifiOk(), SettingUtil.getInstance().getUserId(), Tools.getIemi(), (float) lat,
                    (float) lng, 0, 0, CommonVersionDef.APP_CHANNEL, version, 1, Build.BRAND, Build.MODEL, System.currentTimeMillis(),
                    optionCode == 100004103 ? 1 : 0);
        } else {
            // The timestamp is taken here, before the thread runs, so it marks when addRecord was
            // called.
            updateRecordDb(optionCode, System.currentTimeMillis());
        }
    }

    /**
     * The position is read again inside the thread, so it may be newer than the timestamp. Without
     * a fix, lat and lng are never set on the bean.
     */
    private synchronized void updateRecordDb(final int code, final long currentTime) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                BatchAddStaticRecordBean bean = new BatchAddStaticRecordBean();
                if (SynoriaApplication.isPositionSuccess) {
                    MPoint mPoint = null;
                    if (100004104 == code) {
                        mPoint = firstLocation;
                    } else {
                        mPoint = CTopWnd.GetCarPosition();
                    }
                    LatLngPoint latLngPoint = MathLib.Mercat2LatLon(mPoint);
                    bean.setLat(latLngPoint.dlat);
                    bean.setLng(latLngPoint.dlng);
                }
                bean.setOptionCode(code);
                bean.setCreateDate(currentTime);
                // Saving runs on a separate thread, so addRecord returns before the row is stored.
                BatchAddStaticRecordOperDb.getInstance().saveBatchAddStaticRecordBean(bean);
            }
        }).start();

    }

    public void sendAllRecords() {
        StartRecordLogic.getInstance().sendAllRecords(true);
    }

}
