/*
 * In release builds only, collects the app's version name and details about the device, and
 * forwards them with the given download type to com.common.staticrecord.MapdownloadLogic. The
 * singleton has no state of its own that affects the record. addRecord is synchronized, so
 * concurrent calls are passed on one at a time.
 */
package com.synoria.map.logics;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.common.jnibean.MPoint;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.map.Utils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;

public class MapdownloadLogic {
    private String TAG = "StaticRecordLogic";


    private static MapdownloadLogic instance;
    public static MapdownloadLogic getInstance() {
        if(instance==null) {
            synchronized (MapdownloadLogic.class) {
                if(instance==null){
                    instance=new MapdownloadLogic();
                }
            }
        }
        return instance;
    }

    private MPoint firstLocation = new MPoint();

    public synchronized void addRecord(int downloadType) {
        // In non-release builds the method returns before any lookup or record.
        if(!VersionDef.RELEASE_VERSION){
            return;
        }

        PackageInfo info = null;
        try {
            PackageManager manager = SynoriaApplication.getInstance().getPackageManager();
            info = manager.getPackageInfo(SynoriaApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        // getPackageInfo must have succeeded; after NameNotFoundException info is still null here.
        String versionName = info.versionName;

        // The arguments are Wi-Fi state, device id, user id, download type, channel, version name,
        // the constant 1, brand, model and the current time.
        com.common.staticrecord.MapdownloadLogic.getInstance().addRecord(Utils.isWifiOk(),Tools.getIemi(), SettingUtil.getInstance().getUserId(),downloadType,CommonVersionDef.APP_CHANNEL,
                versionName,1,Build.BRAND,Build.MODEL,System.currentTimeMillis());
    }
}
