/*
 * Downloads a language-specific text-to-speech voice archive in a started service and shows its
 * progress in an ongoing custom notification. When the download completes it hands the zip to
 * UnZipTTSThread. Intents carrying start, pause, cancel and continue actions arrive in
 * onStartCommand, and the notification's buttons send those same intents back to the service, so
 * the notification drives the download. downloadTTS picks the archive by language, skips the
 * network if the voice is already available or the zip already exists, and otherwise downloads
 * into a temp file. The download callback and the pause logic share totalByte, finishByte,
 * connectCount and the static isPause flag. A registered receiver pauses the download when
 * connectivity is lost, unless the start intent allowed mobile-data downloads.
 */
package com.synoria.worldlist.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.common.download.UnZipTTSThread;
import com.common.file.FileUtil;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Started-only service; every notify and cancel call in it uses notification id 106, so each
 * redraw replaces the same entry.
 */
public class DownloadTTSService extends Service {

/**
 * Rebuilt by each showUpdateApkNotification call; the download callbacks change it in place and
 * then repost notify, whose content is this same RemoteViews.
 */
RemoteViews view_custom;
private Context mContext;
private HttpUtils httpUtils;
private HttpHandler<File> httpHandler;
NotificationManager manager ;
Notification notify;
NotificationCompat.Builder mBuilder;
/**
 * Static, so it is shared by all instances; while it is true, onLoading stops redrawing, so late
 * progress events do not overwrite the paused notification.
 */
public static boolean isPause = false;
/**
 * Re-read from the extra on every start intent, with a default of false; the receiver consults it
 * on connectivity loss.
 */
boolean can4Gdownload = false;
/**
 * Counts failures while the network is up; onLoading, onSuccess and onCancelled reset it to zero.
 */
private int connectCount = 0;
private int ttsId = 0;
private Receiver receiver;
/**
 * Starting at 100 and 0 gives an empty bar before the first onLoading; onSuccess compares the file
 * size with totalByte, the total from the most recent progress event.
 */
private long totalByte = 100, finishByte = 0;

@Nullable
@Override
public IBinder onBind(Intent intent) {
    // The service is driven only through startService intents, so binding is refused.
    throw new UnsupportedOperationException("Can not Start Service");
}

@Override
public void onCreate() {
    super.onCreate();
    mContext = this;

    // Registered here and unregistered in onDestroy, so each instance holds exactly one
    // registration.
    receiver = new Receiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("internet_inavailable");
    intentFilter.addAction("internet_available");
    intentFilter.addAction("pause_download");
    registerReceiver(receiver,intentFilter);
}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {
    mContext = this;
    if (httpUtils == null){
        httpUtils = new HttpUtils();
        httpUtils.configRequestThreadPoolSize(1);
    }
    if (intent != null){
        // Read before the switch, so a pause or cancel intent without the extra also resets this
        // to false.
        can4Gdownload = intent.getBooleanExtra("4Gdownload" , false);
        switch (intent.getAction()){
            case "com.synoria.worldlist.start":
                downloadTTS();
                break;
            case "com.synoria.worldlist.pause":
                pauseDownload();
                break;
            case "com.synoria.worldlist.cancel":
                cancelDownload();
                break;
            case "com.synoria.worldlist.continue":
                continueDownload();
                break;
        }
    }
    return super.onStartCommand(intent, flags, startId);
}

/**
 * Resuming works because downloadTTS passes autoResume true to xUtils, which continues from the
 * bytes already in the temp file.
 */
private void continueDownload() {
    downloadTTS();
}

private void pauseDownload() {
    // The flag is set before cancelling, so any progress event that races with the cancel no
    // longer redraws; the temp file is kept for a later continue.
    isPause = true;
    if (httpHandler != null){
        httpHandler.cancel();
    }
    showUpdateApkNotification(false);
}

/**
 * onDestroy, triggered by stopSelf, cancels the handler and notification again, which is harmless.
 */
private void cancelDownload() {
    if (httpHandler != null){
        httpHandler.cancel();
    }
    if (manager != null){
        manager.cancel(106);
    }
    stopSelf();
}

private void downloadTTS() {
    // Nothing to download if the voice is already usable.
    if (Tools.isSynoriaTTSAvailable(mContext)){
        stopSelf();
        return;
    }

    int language = SettingUtil.getInstance().getLanguage();
    String ttsName = "";
    // Example: language 1 gives ttsId 9997 and tts_english.zip, so the paths become the zip folder
    // plus 9997.zipTemp and 9997.zip.
    switch (language){
        case 0://ZH
            ttsId = 9998;
            // nothing to do , default
            break;
        case 1://En
            ttsId = 9997;
            ttsName = "tts_english.zip";
            break;
        case 2://FR
            ttsId = 9996;
            ttsName = "tts_french.zip";
            break;

    }

    // Language 0, and any language not listed, leaves ttsName empty, so the service stops without
    // a request.
    if (TextUtils.isEmpty(ttsName)){
        stopSelf();
        return;
    }

    // Bytes land in the .zipTemp file and are renamed to .zip only when complete, so an existing
    // .zip means a finished download.
    final String zipTempPath = DownloadMapUtils.getZipFolderPath() +ttsId+ ".zipTemp";
    final String zipSavePath = DownloadMapUtils.getZipFolderPath() +ttsId+ ".zip";
    // A finished zip from an earlier run is unzipped directly, with no network access.
    if (new File(zipSavePath).exists()){
        new UnZipTTSThread(CommonApplication.mContext , ttsId).start();
        stopSelf();
        return;
    }
    // Building the notification first ensures view_custom, notify and manager exist before any
    // callback touches them.
    showUpdateApkNotification(true);
    httpUtils = new HttpUtils();
    httpUtils.configRequestThreadPoolSize(1);
    // The third argument true asks for a resume from the existing temp file; the fourth is xUtils'
    // autoRename flag.
    httpHandler = httpUtils.download(CommonVersionDef.DOWNLOADURL + ttsName,zipTempPath, true, true, new
            RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    connectCount = 0;
                    File outFile = new File(zipSavePath);
                    File tempFile = new File(zipTempPath);
                    if (tempFile.exists()){
                        final long fileSize = DownloadMapUtils.getFileSize(zipTempPath);
                        // Example: total 5,000,000 and a file of 5,000,000 bytes renames and
                        // unzips; a file of 5,000,001 bytes is deleted and reported as failed; a
                        // smaller file is left in place for a later resume.
                        if (fileSize == totalByte){
                            tempFile.renameTo(outFile);
                            new UnZipTTSThread(CommonApplication.mContext , ttsId).start();
                            // The bar is drawn full and posted, and then the notification is
                            // removed.
                            view_custom.setProgressBar(R.id.progressbar, (int)totalByte, (int)totalByte, false);
                            if (manager != null){
                                manager.notify(106, notify);
                                manager.cancel(106);
                            }
                        }else if (fileSize > totalByte){
                            FileUtil.deleteFile(tempFile);
                            view_custom.setTextViewText(R.id.download_message, mContext.getString(R.string.sDownloadFail));
                            view_custom.setProgressBar(R.id.progressbar, (int)totalByte, (int)totalByte, false);
                            if (manager != null){
                                manager.notify(106, notify);
                            }
                        }
                    }

                    // Every success outcome, including the unmatched smaller-file case, ends the
                    // service.
                    stopSelf();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // When offline, the notification switches to the start icon, keeps the reached
                    // progress and arms its button with a continue intent.
                    if (!Tools.isNetworkConnected()){
                        view_custom.setImageViewResource(R.id.city_down, R.drawable.statusbaricon_start);
                        view_custom.setTextViewText(R.id.download_message, mContext.getString(R.string.sDownloadFail));
                        view_custom.setProgressBar(R.id.progressbar, (int) totalByte, (int) finishByte, false);
                        Intent startIntent = new Intent(mContext, DownloadTTSService.class);
                        startIntent.setAction("com.synoria.worldlist.continue");
                        PendingIntent popPendingIntent = PendingIntent.getService(mContext, 1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        view_custom.setOnClickPendingIntent(R.id.city_down, popPendingIntent);
                        if (manager != null){
                            manager.notify(106, notify);
                        }
                    }else{
                        // connectCount is incremented before the check, so the first four failures
                        // retry through a fresh downloadTTS call, and a count of 5 shows the
                        // failure instead.
                        if (++connectCount < 5){
                            httpHandler.cancel();
                            downloadTTS();
                        }else{
                            // Same end state as the offline branch: a failure message plus a
                            // continue button.
                            view_custom.setImageViewResource(R.id.city_down, R.drawable.statusbaricon_start);
                            view_custom.setTextViewText(R.id.download_message, mContext.getString(R.string.sDownloadFail));
                            Intent startIntent = new Intent(mContext, DownloadTTSService.class);
                            startIntent.setAction("com.synoria.worldlist.continue");
                            PendingIntent popPendingIntent = PendingIntent.getService(mContext, 1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            view_custom.setOnClickPendingIntent(R.id.city_down, popPendingIntent);
                            view_custom.setProgressBar(R.id.progressbar, (int) totalByte, (int) finishByte, false);
                            if (manager != null){
                                manager.notify(106, notify);
                            }
                        }
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // Any progress resets the counter, so the retry limit applies only to failures
                    // without progress in between.
                    connectCount = 0;
                    totalByte = total;
                    finishByte = current;
                    if (!isPause){
                        String sSize = DownloadMapUtils.kb2Mb(total);
                        String sReaded = DownloadMapUtils.kb2Mb(current);
                        view_custom.setTextViewText(R.id.download_message, sReaded + "/" + sSize);
                        // Sizes are cast to int, so the bar is exact only below Integer.MAX_VALUE
                        // bytes.
                        view_custom.setProgressBar(R.id.progressbar, (int)total, (int)current, false);
                        if (manager != null){
                            manager.notify(106, notify);
                        }
                    }
                }

                @Override
                public void onStart() {
                    // A new request clears the pause flag, so continue resumes redrawing progress.
                    isPause = false;
                    super.onStart();
                }

                @Override
                public void onCancelled() {
                    // Cancellation from pause, cancel or a retry marks the download paused and
                    // clears the failure count.
                    connectCount = 0;
                    isPause = true;
                    super.onCancelled();
                }

            });
}

@Override
public void onDestroy() {
    // The handler is cancelled and the notification removed before unregistering the receiver; the
    // static flag is cleared so a later instance starts unpaused.
    if (httpHandler != null){
        httpHandler.cancel();
    }
    if (manager != null){
        manager.cancel(106);
    }
    unregisterReceiver(receiver);
    isPause = false;
    super.onDestroy();
}

public void showUpdateApkNotification(boolean isDownloading) {
    // API 26 is Android O.
    if(Build.VERSION.SDK_INT >= 26){
        // Android O and above need a notification channel
        showChannelNotify(isDownloading);
    }else{
        showNormalNotify(isDownloading);
    }
}

@RequiresApi(api = Build.VERSION_CODES.O)
private void showChannelNotify(boolean isDownloading) {
    manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Creating a channel whose id already exists does not reset the settings it had.
    NotificationChannel notificationChannel = new NotificationChannel("DownloadTTSService1", "DownloadTTSService1", NotificationManager.IMPORTANCE_DEFAULT);
    // 设置是否允许震动
    notificationChannel.enableVibration(false);
    // 设置静音
    notificationChannel.setSound(null, null);
    // 创建渠道
    manager.createNotificationChannel(notificationChannel);

    //Notification.Builder：
//第一个参数:Context context
//第二个参数:渠道ID
    Notification.Builder builder = new Notification.Builder(this, "DownloadTTSService1");
    //设置图标
    builder.setSmallIcon(R.drawable.icon);
        /*
            RemoteViews是一个在其他程序中运行的view,可以支持自定义的布局，像通知栏。
            通知栏状态显示都是RemoteViews
        */
    view_custom = new RemoteViews(this.getPackageName(), R.layout.foreign_tts_notification_layout);
    view_custom.setImageViewResource(R.id.city_icon, R.drawable.icon);
    view_custom.setTextViewText(R.id.city_name, mContext.getString(R.string.sNavigationTTS));

    Intent cancelIntent = new Intent(mContext, DownloadTTSService.class);
    cancelIntent.setAction("com.synoria.worldlist.cancel");
    // All PendingIntents here use request code 1 but differ by action, so Intent.filterEquals
    // keeps them distinct and FLAG_UPDATE_CURRENT only refreshes one with the same action.
    PendingIntent cancelPendingIntent = PendingIntent.getService(mContext, 1, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    view_custom.setOnClickPendingIntent(R.id.cancel, cancelPendingIntent);

    // While downloading, the button shows pause and sends the pause action; otherwise it shows
    // start and sends continue.
    if (isDownloading){
        view_custom.setImageViewResource(R.id.city_down, R.drawable.statusbaricon_pause);
        view_custom.setProgressBar(R.id.progressbar, (int)totalByte, (int) finishByte, false);

        Intent intent = new Intent(mContext, DownloadTTSService.class);
        intent.setAction("com.synoria.worldlist.pause");
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view_custom.setOnClickPendingIntent(R.id.city_down, pendingIntent);
    }else{
        view_custom.setImageViewResource(R.id.city_down, R.drawable.statusbaricon_start);
        view_custom.setProgressBar(R.id.progressbar, (int)totalByte, (int) finishByte, false);

        Intent intent = new Intent(mContext, DownloadTTSService.class);
        intent.setAction("com.synoria.worldlist.continue");
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view_custom.setOnClickPendingIntent(R.id.city_down, pendingIntent);
    }
    String tickerText = "TTS "+ mContext.getString(R.string.downloading);
    // Ongoing keeps the user from swiping the notification away mid-download; cancelling goes
    // through the cancel button.
    builder.setContent(view_custom).setWhen(0).setTicker(tickerText).setSmallIcon(R.drawable.download_start_w
    ).setOngoing(true);

    builder.setCustomContentView(view_custom);
    notify = builder.build();

    // Posting under id 106 replaces whatever state was shown before.
    manager.notify(106, notify);
}

/**
 * Pre-O path: same layout and buttons, built with NotificationCompat and no channel.
 */
private void showNormalNotify(boolean isDownloading) {
    manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    mBuilder = new NotificationCompat.Builder(this);
    /*
        RemoteViews是一个在其他程序中运行的view,可以支持自定义的布局，像通知栏。
        通知栏状态显示都是RemoteViews
    */
    view_custom = new RemoteViews(this.getPackageName(), R.layout.foreign_tts_notification_layout);
    view_custom.setImageViewResource(R.id.city_icon, R.drawable.icon);
    view_custom.setImageViewResource(R.id.city_down, R.drawable.download_start);
    view_custom.setTextViewText(R.id.city_name, mContext.getString(R.string.sNavigationTTS));

    Intent cancelIntent = new Intent(mContext, DownloadTTSService.class);
    cancelIntent.setAction("com.synoria.worldlist.cancel");
    PendingIntent cancelPendingIntent = PendingIntent.getService(mContext, 1, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    view_custom.setOnClickPendingIntent(R.id.cancel, cancelPendingIntent);

    if (isDownloading){
        view_custom.setImageViewResource(R.id.city_down, R.drawable.statusbaricon_pause);
        view_custom.setProgressBar(R.id.progressbar, (int)totalByte, (int) finishByte, false);

        Intent intent = new Intent(mContext, DownloadTTSService.class);
        intent.setAction("com.synoria.worldlist.pause");
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view_custom.setOnClickPendingIntent(R.id.city_down, pendingIntent);
    }else{
        view_custom.setImageViewResource(R.id.city_down, R.drawable.statusbaricon_start);
        view_custom.setProgressBar(R.id.progressbar, (int)totalByte, (int) finishByte, false);

        Intent intent = new Intent(mContext, DownloadTTSService.class);
        intent.setAction("com.synoria.worldlist.continue");
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view_custom.setOnClickPendingIntent(R.id.city_down, pendingIntent);
    }
    mBuilder = new NotificationCompat.Builder(this);
    String tickerText = "TTS "+ mContext.getString(R.string.downloading);
    mBuilder.setContent(view_custom).setWhen(0).setTicker(tickerText).setSmallIcon(R.drawable.download_start_w
    ).setVibrate(new long[] {0}).setOngoing(true);

    notify = mBuilder.build();
    // Sound and vibration are cleared on the built notification so progress redraws stay silent,
    // and contentView is set directly to the custom layout.
    notify.sound = null;
    notify.vibrate = null;
    notify.contentView = view_custom;
    manager.notify(106 , notify);
}

/**
 * Reacts to connectivity broadcasts; a regained connection does nothing, so resuming is left to
 * the continue button.
 */
class Receiver extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("internet_available")){
        }else if (action.equals("internet_inavailable")){
            // Losing the network pauses only when the start intent did not allow mobile-data
            // downloads.
            if (!can4Gdownload){
                pauseDownload();
            }
        }
    }
}
}
