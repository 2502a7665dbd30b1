/*
 * Downloads an update APK in the background, shows its progress in notification 101, and sends it
 * out as "update_apk" broadcasts. After the download it checks the file and then either installs
 * it or opens UpdateApkActivity. onStartCommand starts downloadApk only once
 * CommonApplication.apkVersionInfo is set. downloadApk must build the notification first, because
 * its download callbacks later update the shared view_custom, notify and manager fields. A file
 * counts as usable only when its size matches the size the server announced and hasSameSignature
 * accepts it. The running request is kept in SynoriaApplication.updateApkHandler, which is cleared
 * when the request ends.
 */
package com.synoria.worldlist.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.synoria.map.UpdateApkActivity;
import com.synoria.map.Utils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateApkService extends Service {
    /**
     * Set only on the pre-O path in showNormalNotify.
     */
    NotificationCompat.Builder mBuilder;
    /**
     * notify, view_custom and manager are set by showChannelNotify or showNormalNotify; the
     * download callbacks change view_custom and re-post notify under id 101.
     */
    Notification notify;
    RemoteViews view_custom;
    NotificationManager manager;
    private Context mContext;
    /**
     * Picks what happens after a good download: true opens UpdateApkActivity, false installs at
     * once; it defaults to true when the extra is missing and keeps its old value when the intent
     * is null.
     */
    private boolean isWifi;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only be used through startService.
        throw new UnsupportedOperationException("Can not Start Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        if(intent!=null) {
            isWifi = intent.getBooleanExtra("isWifi",true);
        }
        // Without version info there is no target version to name the file after, so the code
        // calls Tools.setVersionCode instead of downloading.
        if(CommonApplication.apkVersionInfo!=null){
            downloadApk();
        }else{
            Tools.setVersionCode();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void downloadApk() {
        // Must run first: onLoading and the failure paths use view_custom and notify without null
        // checks.
        showUpdateApkNotification();
        final HttpUtils httpUtils = new HttpUtils();
        String downLoadDirPath = Utils.getUnZipTempPath();
        int apkVersionCode=0;
        if(CommonApplication.apkVersionInfo!=null)
            apkVersionCode = CommonApplication.apkVersionInfo.getCheckNewVersion();
        // For version 42 this gives "Update42.download" and "Update42.apk" in the unzip temp
        // directory; without version info the number is 0.
        final String fileName = downLoadDirPath + "Update" + apkVersionCode + ".download";
        final String apkName = downLoadDirPath + "Update" + apkVersionCode + ".apk";
        final File downloadFile = new File(fileName);
        final File apkFile = new File(apkName);
        // A leftover APK that fails the signature check is deleted, so it is downloaded again
        // instead of installed.
        if (apkFile.exists() && !hasSameSignature(apkName)) {
            apkFile.delete();
        }
        // A file that passed the check is installed straight away, with no download or progress
        // broadcasts.
        if (apkFile.exists()) {
            Tools.installApk(apkName, mContext);
        } else {
            // A one-element array lets the anonymous callback record the total from onLoading for
            // the size check in onSuccess.
            final long[] totalSize = new long[1];
            // The handle is stored in a static field so code elsewhere can cancel the download;
            // each end path below clears it.
            SynoriaApplication.updateApkHandler = httpUtils.download(VersionDef.NEW_APK_URL, fileName, true, false, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    totalSize[0] = total;
                    String strTotal = DownloadMapUtils.kb2Mb(total);
                    String strCurrent = DownloadMapUtils.kb2Mb(current);
                    view_custom.setTextViewText(R.id.download_message, strCurrent + "/" + strTotal);
                    // Progress uses total as the maximum and current as the position, both cast to
                    // int.
                    view_custom.setProgressBar(R.id.progressbar, (int) total, (int) current, false);
                    if (manager != null) {

                        manager.notify(101, notify);
                    }
                    sendUpdateBroadCast(total, current, "", false);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // The download counts as complete only if the file size equals the last total
                    // from onLoading; e.g. total 10485760 with a file of 10485760 bytes goes on to
                    // rename and signature check. If onLoading never ran, the total is 0 and any
                    // non-empty file fails.
                    long length2 = DownloadMapUtils.getFileSize(fileName);
                    boolean verified = false;
                    if (length2 == totalSize[0]) {
                        // The result of the rename is not used; if it fails, the .apk is missing,
                        // the archive info is null, and verified stays false.
                        downloadFile.renameTo(apkFile);
                        verified = hasSameSignature(apkName);
                        if (!verified) {
                            apkFile.delete();
                        }
                    }
                    if (verified) {
                        // On success the progress notification is removed and isSuccess=true is
                        // sent.
                        Tools.cancelNotification(101,mContext);
                        sendUpdateBroadCast(0, 0, "", true);
                        if(!isWifi){
                            Tools.installApk(apkName, mContext);
                        }else {
                            // NEW_TASK is needed because the activity is started from a service
                            // context; isForceUpdate false passes a non-forced update to
                            // UpdateApkActivity.
                            Intent foreUpdateIntent = new Intent(mContext, UpdateApkActivity.class);
                            foreUpdateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            foreUpdateIntent.putExtra("isForceUpdate",false);
                            mContext.startActivity(foreUpdateIntent);
                        }
                        if (SynoriaApplication.updateApkHandler != null) {
                            SynoriaApplication.updateApkHandler.cancel();
                            SynoriaApplication.updateApkHandler = null;
                        }
                        // The service stops itself only on this verified path; on failure it keeps
                        // running.
                        stopSelf();
                    } else {
                        // Failure shows the failed text in the notification; the failure broadcast
                        // is sent only when a notification manager exists.
                        view_custom.setTextViewText(R.id.download_message, mContext.getString(R.string.sFailed));
                        if (manager != null) {
                            manager.notify(101, notify);
                            sendUpdateBroadCast(0, 0, mContext.getString(R.string.sDownloadFail), false);
                        }
                        if (SynoriaApplication.updateApkHandler != null) {
                            SynoriaApplication.updateApkHandler.cancel();
                            SynoriaApplication.updateApkHandler = null;
                        }
                        // A file larger than announced is corrupt; drop it so the next attempt starts fresh
                        if (length2 > totalSize[0]) {
                            File file = new File(fileName);
                            file.delete();
                        }

                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A network failure gets the same notification, broadcast and handle cleanup
                    // as a failed check, but the partial file is left in place.
                    view_custom.setTextViewText(R.id.download_message, mContext.getString(R.string.sFailed));
                    if (manager != null) {
                        manager.notify(101, notify);
                        sendUpdateBroadCast(0, 0, mContext.getString(R.string.sDownloadFail), false);
                    }
                    if (SynoriaApplication.updateApkHandler != null) {
                        SynoriaApplication.updateApkHandler.cancel();
                        SynoriaApplication.updateApkHandler = null;
                    }
                }
            });

        }
    }

    /**
     * Accepts the archive only if it can be parsed, has signatures, and has this app's package
     * name. It then compares its signatures with those of the installed package as sets, so their
     * order does not matter. Any missing piece, or a NameNotFoundException, gives false.
     */
    private boolean hasSameSignature(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Listeners get the bytes so far and the total; isSuccess is true only after verification; msg
     * is empty for progress and holds the failure text otherwise.
     */
    public void sendUpdateBroadCast(long total, long current, String msg, boolean isok) {
        Intent intent = new Intent();
        intent.setAction("update_apk");
        intent.putExtra("current", current);
        intent.putExtra("total", total);
        intent.putExtra("isSuccess", isok);
        intent.putExtra("msg", msg);
        sendBroadcast(intent);
    }

    public void showUpdateApkNotification() {
            // Android O and later need a notification channel; older versions use the compat
            // builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showChannelNotify();
            }else{
                showNormalNotify();
            }

    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showChannelNotify() {
        manager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        String channelId = "UpdateApkService";
        String channelName = "UpdateApkService";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

        // Vibration and sound are turned off because onLoading re-posts the notification on every
        // progress tick. Creating the channel again with the same id does not add a second
        // channel.
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null,null);

        manager.createNotificationChannel(notificationChannel);
        Notification.Builder builder=new Notification.Builder(this,channelId);
        builder.setSmallIcon(R.drawable.icon);
        view_custom = new RemoteViews(getPackageName(), R.layout.tts_notification_layout);
        view_custom.setImageViewResource(R.id.city_icon, R.drawable.icon);
        view_custom.setImageViewResource(R.id.city_down,R.drawable.download_start);
        view_custom.setTextViewText(R.id.city_name, mContext.getString(R.string.sUpdating));
        // The bar starts as indeterminate until onLoading supplies real totals.
        view_custom.setProgressBar(R.id.progressbar, 100, 50, true);
        String msg = mContext.getString(R.string.sMap) + " " + mContext.getString(R.string.downloading);
        builder.setContent(view_custom).setContentIntent(getDefalutIntent()).setWhen(0)
                .setTicker(msg).setSmallIcon(R.drawable.download_start_w);
        builder.setCustomContentView(view_custom);
        notify=builder.build();
        manager.notify(101,notify);
    }
    private void showNormalNotify() {
        manager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        view_custom = new RemoteViews(getPackageName(),
                R.layout.tts_notification_layout);
        view_custom.setImageViewResource(R.id.city_icon, R.drawable.icon);
        view_custom.setImageViewResource(R.id.city_down,R.drawable.download_start);
        view_custom.setTextViewText(R.id.city_name, mContext.getString(R.string.sUpdating));
        view_custom.setProgressBar(R.id.progressbar, 100, 50, true);
        mBuilder = new NotificationCompat.Builder(this);
        String msg = mContext.getString(R.string.sMap) + " " + mContext.getString(R.string.downloading);
        mBuilder.setContent(view_custom).setContentIntent(getDefalutIntent()).setWhen(0)
                .setTicker(msg).setSmallIcon(R.drawable.download_start_w);
        notify = mBuilder.build();
        // contentView is also set directly so older platforms show the custom layout.
        notify.contentView = view_custom;
        manager.notify(101, notify);
    }
    /**
     * Tapping the notification opens UpdateApkActivity; FLAG_CANCEL_CURRENT replaces any earlier
     * PendingIntent with request code 1.
     */
    public PendingIntent getDefalutIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(mContext, UpdateApkActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("msg", "msg");
        return PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
