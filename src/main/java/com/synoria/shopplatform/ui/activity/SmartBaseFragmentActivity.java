/*
 * Base FragmentActivity that keeps a shared registry of live activities and shuts down app-wide
 * work when the registry empties. onCreate adds each instance to ActivityUtils and onDestroy
 * removes it. When Tools.isHasActivity then returns false, the destroy path cancels notifications
 * and stops SynoriaForeService, MapDownloadService, UpdateApkService, DownloadTTSService and
 * LocationService. It also cancels the theme alarm and quits the top window.
 */
package com.synoria.shopplatform.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.common.download.DownloadTTSService;
import com.common.download.MapDownloadService;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.services.SynoriaForeService;
import com.synoria.services.LocationService;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.synoria.worldlist.download.UpdateApkService;

/**
 * //smart app FragmentActivity 公共部分
 */

public class SmartBaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.view_null);
        ActivityUtils.remove(this);
        // The shutdown block runs only when Tools.isHasActivity returns false; otherwise a destroy
        // only swaps in the empty layout and unregisters itself.
        if(!Tools.isHasActivity())
        {
            Tools.cancelNotification(com.login.R.string.sMenuNotification, this);
            Tools.cancelNotification(com.login.R.string.sShare, this);
            stopService(new Intent(SynoriaApplication.getInstance(),SynoriaForeService.class));
            stopService(new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
            stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
            stopService(new Intent(SynoriaApplication.getInstance(), DownloadTTSService.class));
            Tools.cancelNotification(100, this);
            Tools.cancelAllNotification(this);
            Tools.cancelNotification(99,this);
            Tools.cancelNotification(101,this);
            stopService(new Intent(this, LocationService.class));
            ThemeChangeLogic.cancelThemeAlarm();
            if(SynoriaApplication.m_topWnd != null)
            {
                // The static reference is cleared after quitting, so a later destroy with no
                // activities left does not call QuitApplication a second time.
                SynoriaApplication.m_topWnd.QuitApplication();
                SynoriaApplication.m_topWnd = null;
            }
        }
    }
}
