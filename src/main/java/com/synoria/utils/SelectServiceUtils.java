/*
 * Chooses which backend servers the app talks to, then hands control back through CallBack. When
 * GPS-Parameter.flag exists in the personal path, it deletes GPS-parameter.ini and shows a
 * five-item list. Each choice rewrites static endpoint fields in VersionDef and CommonVersionDef,
 * and saves the MQTT host, the company-test flag and a selection index in SettingUtil; it clears
 * the stored SendMomentBean rows when the index changes. Without the flag file no dialog appears:
 * the current MQTT test host is saved, selection 0 is stored and the callback runs at once. The
 * endpoint fields are process-wide statics, so a choice affects every later reader in that run.
 */
package com.synoria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.db.DbUtilDao;
import com.synoria.map.Utils;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.worldlist.cityinfo.FileUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;

public class SelectServiceUtils {
    /**
     * context must be able to show an AlertDialog when the flag file exists. callBack runs only on
     * the no-flag path or after a list item is picked; no cancel handling is set, so closing the
     * dialog without a choice never calls it.
     */
    public static void selectService(Context context, final CallBack callBack) {
        String personalPath = Utils.getPersonalPath();
        // personalPath is joined to the file names without a separator, so it must already end
        // with one for these files to resolve inside it.
        File file = new File(personalPath+"GPS-Parameter.flag");
        // The previously saved selection index, read once and captured by the listener to decide
        // whether the SendMomentBean table must be cleared.
        final int service = SettingUtil.getInstance().getSelectService();
        if (file.exists()){
            File file0 = new File(personalPath + "GPS-parameter.ini");
            // The active GPS parameter file is removed before the dialog appears; choices 1 to 3
            // copy a variant back into its place, while the first and last choices leave it
            // absent.
            if (file0.exists()){
                file0.delete();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("选择要连接的服务器");
            builder.setItems(new String[]{
                            "正式服务器",
                            "内部连接180",
                            "外部连接236",
                            "李明服务器",
                            "王伟服务器"},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // No endpoint fields are reassigned here, so the saved host is
                                    // whatever VersionDef.MQTT_TEST_HOST holds now, including a
                                    // value written by an earlier choice in the same process.
                                    SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                                    SettingUtil.getInstance().setIsCompanyTest(false);
                                    // Stored moments are cleared only when the selection changes;
                                    // picking the server that is already saved keeps them.
                                    if (service!=0){
                                        SettingUtil.getInstance().setSelectService(0);
                                        try {
                                            DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    callBack.callback();
                                    break;
                                case 1:

                                    // This choice assigns the widest set of fields, including the
                                    // online map, file upload, download, version file and XMPP
                                    // settings; any field a choice does not assign keeps its
                                    // earlier value.
                                    VersionDef.SERVICEURL = "http://192.168.16.180:8076/TravelAction/outer/";
                                    CommonVersionDef.SERVICEURL = "http://192.168.16.238:8086/TravelAction/outer/";
                                    CommonVersionDef.ONLINEMAP_DATA = "http://192.168.16.180:8080/OnlineSearch-map/";
                                    VersionDef.UPLOADFILEURL = "http://192.168.16.180:8001/FileServer/";
                                    VersionDef.UPLOADSERVICEURL = "http://192.168.16.238:6001/SocialAction/";
                                    VersionDef.bCompanyPushServerTest = true;
                                    VersionDef.MQTT_TEST_HOST = "192.168.16.180";
                                    VersionDef.SERVICEURL_STATISTIC = "http://192.168.16.238:7001/Statistics/outer/";
                                    VersionDef.DOWNLOADURL = "http://192.168.16.231/";
                                    CommonVersionDef.DOWNLOADURL = "http://192.168.16.231/";
                                    CommonVersionDef.VERSION_FILE_URL = "http://192.168.16.231/Version_16.json";
                                    VersionDef.MQTT_DOMAIN = "";
                                    VersionDef.MQTT_DOMAIN_DEFAULT_IP = "";
                                    VersionDef.MAPPURCHASEURL = "http://192.168.16.180:7001/MapPurchaseService/mapPurchase/";
                                    CommonVersionDef.ONLINEMAP_SERVICEURL = "http://192.168.16.180:8081/OnlineSearch-web/es/";
                                    VersionDef.XMPP_HOST = "192.168.16.112";
                                    VersionDef.XMPP_SERVICE_NAME = "local.cluster.openfire";
                                    VersionDef.XMPP_PORT=5222;
                                    // Must follow the MQTT_TEST_HOST assignment above, so that the
                                    // newly chosen host is the one saved.
                                    SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                                    SettingUtil.getInstance().setIsCompanyTest(true);
                                    if (service!=1) {
                                        SettingUtil.getInstance().setSelectService(1);
                                        try {
                                            DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        // A copy failure is only printed and leaves
                                        // GPS-parameter.ini absent, since it was deleted before
                                        // the dialog.
                                        FileUtils.copyFile(new File(personalPath + "GPS-Parameter-CompanyWifi.ini"), new File(personalPath + "GPS-parameter.ini"));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    callBack.callback();
                                    break;
                                case 2:
                                    // This choice assigns fewer fields than choice 1. The file
                                    // upload URL, the online map and XMPP settings, the version
                                    // file URL and CommonVersionDef's download URL keep whatever
                                    // values they already held.
                                    VersionDef.SERVICEURL = "http://203.0.113.10:8086/TravelAction/outer/";
                                    CommonVersionDef.SERVICEURL = "http://203.0.113.10:8086/TravelAction/outer/";
                                    VersionDef.UPLOADSERVICEURL = "http://203.0.113.10:6001/SocialAction/";
                                    VersionDef.bCompanyPushServerTest = true;
                                    VersionDef.MQTT_TEST_HOST = "203.0.113.10";
                                    VersionDef.DOWNLOADURL = "http://download.example/zip/";
                                    VersionDef.MQTT_DOMAIN = "";
                                    VersionDef.MQTT_DOMAIN_DEFAULT_IP = "";
                                    VersionDef.SERVICEURL_STATISTIC = "http://203.0.113.10/Statistics/outer/";
                                    VersionDef.MAPPURCHASEURL = "http://203.0.113.10:7001/MapPurchaseService/mapPurchase/";
                                    SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                                    SettingUtil.getInstance().setIsCompanyTest(true);
                                    if (service!=2) {
                                        SettingUtil.getInstance().setSelectService(2);
                                        try {
                                            DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        // Copies the Company4G variant of the GPS parameters into
                                        // the active file.
                                        FileUtils.copyFile(new File(personalPath + "GPS-Parameter-Company4G.ini"), new File(personalPath + "GPS-parameter.ini"));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    callBack.callback();
                                    break;
                                case 3:
                                     // This choice points the main service, statistics and MQTT
                                     // test host at one host, and file upload, map purchase and
                                     // XMPP at another. Unlike choice 1, it leaves
                                     // CommonVersionDef's download URL and online map fields
                                     // unchanged.
                                     CommonVersionDef.SERVICEURL = "http://192.168.16.238:8086/TravelAction/outer/";
                                     VersionDef.SERVICEURL = "http://192.168.16.238:8086/TravelAction/outer/";
                                     VersionDef.UPLOADSERVICEURL = "http://192.168.16.238:6001/SocialAction/";
                                     VersionDef.bCompanyPushServerTest=true;
                                     VersionDef.MQTT_TEST_HOST = "192.168.16.238";

                                     VersionDef.UPLOADFILEURL = "http://192.168.16.236:8001/FileServer/";

                                     VersionDef.SERVICEURL_STATISTIC = "http://192.168.16.238:7001/Statistics/outer/";
                                     VersionDef.DOWNLOADURL = "http://192.168.16.231/";
                                     CommonVersionDef.VERSION_FILE_URL = "http://192.168.16.231/Version_16.json";
                                     VersionDef.MQTT_DOMAIN = "";
                                     VersionDef.MQTT_DOMAIN_DEFAULT_IP="";
                                     VersionDef.MAPPURCHASEURL = "http://192.168.16.236:8086/MapPurchaseService/mapPurchase/";

                                     VersionDef.XMPP_HOST = "192.168.16.236";
                                     VersionDef.XMPP_SERVICE_NAME = "192.168.16.236";
                                     VersionDef.XMPP_PORT=5222;

                                    SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                                    SettingUtil.getInstance().setIsCompanyTest(true);
                                    if (service!=3) {
                                        SettingUtil.getInstance().setSelectService(3);
                                        try {
                                            DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        // Copies this choice's own debug variant of the GPS
                                        // parameters into the active file.
                                        FileUtils.copyFile(new File(personalPath + "GPS-Parameter-DebugLiming.ini"), new File(personalPath + "GPS-parameter.ini"));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    callBack.callback();
                                    break;
                                case 4:
                                    // This choice spreads the endpoints over several hosts. It
                                    // copies no GPS parameter file, so the active one stays
                                    // deleted after the dialog.
                                    VersionDef.SERVICEURL = "http://192.168.16.222:8080/TravelAction/outer/";
                                    CommonVersionDef.SERVICEURL = "http://192.168.16.222:8080/TravelAction/outer/";
                                    VersionDef.UPLOADFILEURL = "http://192.168.16.236:8001/FileServer/";
                                    VersionDef.UPLOADSERVICEURL = "http://192.168.16.236:6001/SocialAction/";
                                    VersionDef.bCompanyPushServerTest = true;
                                    VersionDef.MQTT_TEST_HOST = "192.168.16.28";
                                    VersionDef.SERVICEURL_STATISTIC = "http://192.168.16.28:7001/Statistics/outer/";
                                    VersionDef.DOWNLOADURL = "http://192.168.16.231/";
                                    CommonVersionDef.VERSION_FILE_URL = "http://192.168.16.231/Version_16.json";
                                    VersionDef.MQTT_DOMAIN = "";
                                    VersionDef.MQTT_DOMAIN_DEFAULT_IP = "";
                                    VersionDef.MAPPURCHASEURL = "http://192.168.16.28:7001/MapPurchaseService/mapPurchase/";

                                    VersionDef.XMPP_HOST = "192.168.16.28";
                                    VersionDef.XMPP_SERVICE_NAME = "local.cluster.openfire";
                                    VersionDef.XMPP_PORT=5222;

                                    SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                                    SettingUtil.getInstance().setIsCompanyTest(true);
                                    if (service!=5) {
                                        SettingUtil.getInstance().setSelectService(5);
                                        try {
                                            DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    callBack.callback();
                                    break;
                                // Positions outside 0 to 4 change nothing and do not call back.
                                default:
                                    break;

                            }
                        }
                    });
            // show returns immediately; the settings change and the callback run later from the
            // click listener, so callers must not expect the servers to be set when selectService
            // returns.
            builder.create().show();
        }else {
            // Without the flag file the dialog is skipped and GPS-parameter.ini is not touched;
            // the saved host is the current VersionDef.MQTT_TEST_HOST.
            SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
            // Resetting to selection 0 clears stored moments only if a different server was saved
            // before.
            if (service!=0){
                SettingUtil.getInstance().setSelectService(0);
                try {
                    DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            callBack.callback();
        }
    }

    /**
     * Single-method callback run once the server settings for this call are in place.
     * selectService calls it directly on the no-flag path and from the dialog's click listener
     * otherwise.
     */
    public interface CallBack{
         void callback();
    }
}
