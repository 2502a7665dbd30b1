/*
 * Base activity that registers each instance with ActivityUtils in onCreate and unregisters it in
 * onDestroy. When Tools.isHasActivity() returns false after that removal, it winds down app-wide
 * work. It stops the foreground, map download, APK update, TTS download and location services,
 * cancels notifications and the theme alarm, and calls QuitApplication on
 * SynoriaApplication.m_topWnd.
 */
package com.synoria.shopplatform.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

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

public class SmartBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.view_null);
        // Removal comes before the isHasActivity check, so the activity being destroyed is already
        // unregistered when the check runs.
        ActivityUtils.remove(this);
        if (!Tools.isHasActivity()) {
            Tools.cancelNotification(com.login.R.string.sMenuNotification, this);
            Tools.cancelNotification(com.login.R.string.sShare, this);
            Intent stopIntent = new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class);
            stopService(stopIntent);
            Intent stopIntent2 = new Intent(SynoriaApplication.getInstance(), MapDownloadService.class);
            stopService(stopIntent2);
            Intent stopIntent3 = new Intent(SynoriaApplication.getInstance(), UpdateApkService.class);
            stopService(stopIntent3);
            Intent stopIntent4 = new Intent(SynoriaApplication.getInstance(), DownloadTTSService.class);
            stopService(stopIntent4);

            Tools.cancelNotification(100,this);
            Tools.cancelAllNotification(this);
            Tools.cancelNotification(99, this);
            Tools.cancelNotification(101, this);

            stopService(new Intent(this, LocationService.class));//停止定位
            ThemeChangeLogic.cancelThemeAlarm();
            // m_topWnd is cleared after QuitApplication, so a later teardown finds null and skips
            // the call.
            if (SynoriaApplication.m_topWnd!=null) {
                SynoriaApplication.m_topWnd.QuitApplication();
                SynoriaApplication.m_topWnd = null;
            }
        }
    }
}
