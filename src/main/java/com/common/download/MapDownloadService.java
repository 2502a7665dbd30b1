/*
 * Downloads one map package zip per start request through xUtils HttpUtils into a resumable
 * .ziptemp file, then renames it to the final .zip when its size matches the reported total.
 * onStartCommand reads the DownloadInfo extra, resolves the navi, trip and merge versions for its
 * map id, builds the URL and both paths, and then calls startDownload. The request callback
 * reports progress to DownloadLogic, and from onStart a Timer runs SaveTask every five seconds.
 * SaveTask estimates speed and remaining time from the temp file size and stores progress in
 * DownloadOperDb. Fields such as cityId, tempPath and totalByte are shared by the setup, the
 * callback and the timer thread, and each start replaces them.
 */
package com.common.download;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.db.DownloadOperDb;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.file.FileUtil;
import com.common.utils.R;
import com.common.utils.tools.CommonSettingUtil;
import com.common.utils.tools.CommonVersionDef;
import com.common.utils.tools.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MapDownloadService extends Service {
    private String TAG = MapDownloadService.class.getSimpleName();

    private DownloadInfo downloadInfo;
    private String downloadUrl;
    private  Context mContext;
    /**
     * Created in each download's onStart and cancelled in onSuccess, onFailure and onCancelled; it
     * drives SaveTask.
     */
    private Timer timer;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android hands a null intent when it restarts the service without redelivering one; there
        // is then no DownloadInfo and nothing is started.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // A fresh HttpUtils with a single request thread is made per start, and startDownload
        // issues its request through this instance.
        httpUtils = new HttpUtils();
        httpUtils.configRequestThreadPoolSize(1);
        downloadInfo = (DownloadInfo) intent.getSerializableExtra("downloadInfo");
        if (downloadInfo!=null){
            cityId = downloadInfo.getMapId();
            // All three versions are resolved, but only packageVersion gates the start: an empty
            // navi version marks the map failed and returns without downloading, even when a trip
            // or merge package was asked for.
            packageVersion = NewMapDownLoadUtils.getNaviVersion(downloadInfo.getMapId());
            tripPackageVersion = NewMapDownLoadUtils.getTripVersion(downloadInfo.getMapId());
            mergePackageVersion = NewMapDownLoadUtils.getMergeVersion(downloadInfo.getMapId());
            if (TextUtils.isEmpty(packageVersion)){
                DownloadMapUtils.downloadFailed(cityId);
                return super.onStartCommand(intent, flags, startId);
            }
            // -1 means the map is not in CommonApplication.downloadQueue, and then no queue entry
            // gets the version.
            int downloadQueuePos = DownloadQueueUtils.getDownloadQueuePos(cityId);
            if (downloadQueuePos != -1) {
                CommonApplication.downloadQueue.get(downloadQueuePos).setPackageVersion(packageVersion);
            }
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
        // Map id 9999 is fetched remotely as "-1-<version>.zip" but stored locally under 9999; for
        // packageVersion 5 the URL ends in "-1-5.zip" and the temp file is 9999_5.ziptemp in the
        // zip folder.
        if (downloadInfo.getMapId()==9999){
            downloadUrl = CommonVersionDef.DOWNLOADURL + "-1" + "-" + packageVersion
                    + ".zip";
            tempPath = DownloadMapUtils.getZipFolderPath() + cityId + "_" + packageVersion + ".ziptemp";
            zipSavePath = DownloadMapUtils.getZipFolderPath() + cityId + "_" + packageVersion
                    + ".zip";
        }else {
            // Merge is checked before trip. The URL suffix is "m-" for merge, "t-" for trip and
            // "-" otherwise, and local names likewise carry "m_", "t_" or "_", so variants with
            // equal versions do not share a path.
            if (downloadInfo.isDownloadMerge()){
                downloadUrl = CommonVersionDef.DOWNLOADURL + cityId + "m-"+ mergePackageVersion + ".zip";
                tempPath = DownloadMapUtils.getZipFolderPath() + cityId + "m_" + mergePackageVersion + ".ziptemp";
                zipSavePath = DownloadMapUtils.getZipFolderPath() + cityId + "m_" + mergePackageVersion
                        + ".zip";
            }else if (downloadInfo.isDownloadTrip()) {
                downloadUrl = CommonVersionDef.DOWNLOADURL + cityId + "t" + "-"+ tripPackageVersion + ".zip";
                tempPath = DownloadMapUtils.getZipFolderPath() + cityId + "t_" + tripPackageVersion + ".ziptemp";
                zipSavePath = DownloadMapUtils.getZipFolderPath() + cityId + "t_" + tripPackageVersion
                        + ".zip";
            } else {
                downloadUrl = CommonVersionDef.DOWNLOADURL + cityId + "-" + packageVersion + ".zip";
                tempPath = DownloadMapUtils.getZipFolderPath() + cityId + "_" + packageVersion + ".ziptemp";
                zipSavePath = DownloadMapUtils.getZipFolderPath() + cityId + "_" + packageVersion
                        + ".zip";
            }
        }

        Log.i(TAG,"url-->"+downloadUrl+"======="+tempPath+"====="+zipSavePath);
        // The temp file's current length is the baseline for SaveTask's first period, so bytes
        // left by an earlier partial download are not counted as new in that period.
        startFileSize = DownloadMapUtils.getFileSize(tempPath);
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }

    private HttpUtils httpUtils ;
    public void startDownload() {
        Log.e(TAG,"startDownload");
        // The two true flags are xUtils' auto-resume and auto-rename, so an existing .ziptemp
        // continues from its length. The returned handler is kept in the static
        // CommonApplication.mapDownloadHandler.
        CommonApplication.mapDownloadHandler = httpUtils.download(downloadUrl, tempPath, true, true, new RequestCallBack<File>() {

            @Override
            public void onStart() {
                Log.i(TAG,"onStart "+cityId);
                // The listener gets zero progress and the last formatted remaining time before any
                // bytes arrive.
                if (DownloadLogic.listener!=null){
                    DownloadLogic.listener.loading(cityId, 0, 0,
                            callBackTime);
                }
                DownloadLogic.getInstance().notifiStart();
                // The first run is 5 seconds after onStart, repeating every 5 seconds; SaveTask
                // adds 5 to its second counter on that assumption.
                timer = new Timer();
                SaveTask task = new SaveTask();
                timer.schedule(task, 5 * 1000, 5 * 1000);
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // These are written on the callback and read by SaveTask on the timer thread.
                totalByte = total;
                finishByte = current;
                DownloadLogic.getInstance().notifiLoading(cityId, current, total,
                        callBackTime);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Log.i(TAG,"onSuccess ");
                // The timer is stopped first so SaveTask no longer writes progress once the
                // outcome is known.
                if (timer!=null){
                    timer.cancel();
                    timer.purge();
                }
                File file = new File(zipSavePath);
                File dir = new File(tempPath);
                // Success is accepted only when the temp file length equals the total from
                // onLoading: then .ziptemp is renamed to .zip and the completion flag is set. A
                // longer file is deleted so the next start begins from zero, a shorter one is kept
                // for resume, and both report failure. With no temp file, neither success nor
                // failure is reported.
                if (dir.exists()){
                    long fileSize = DownloadMapUtils.getFileSize(tempPath);
                    if (fileSize ==totalByte){
                        dir.renameTo(file);
                        // The completion flag key is "basemap_download" for 9999 and the decimal
                        // city id otherwise, for example "42".
                        if (cityId==9999){
                            CommonSettingUtil.getInstance(mContext).putBool("basemap_download",true);
                        }else {
                            CommonSettingUtil.getInstance(mContext).putBool(cityId + "",true);
                        }
                        NewMapDownLoadUtils.downloadSuccess(mContext,cityId);
                    }else {
                        if (fileSize>totalByte){
                            FileUtil.deleteFile(dir);
                        }
                        NewMapDownLoadUtils.downloadFailed(mContext,cityId);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e(TAG, "onFailure "+s+"exception"+e.toString());
                Tools.addDebuglog("下载失败"+cityId);
                if (timer!=null){
                    timer.cancel();
                    timer.purge();
                }
                // The temp file is left in place, so a later start resumes from its current
                // length.
                NewMapDownLoadUtils.downloadFailed(mContext,cityId);
            }

            @Override
            public void onCancelled() {
                Log.e(TAG, "onCancelled ");
                // Cancellation only stops the timer; no success or failure is reported and the
                // temp file stays.
                super.onCancelled();
                if (timer!=null){
                    timer.cancel();
                    timer.purge();
                }
            }
        });
    }

    // 已下载用时
    private int second = 0;
    // 已下载字节数
    private long finishByte;
    // 总字节数
    private long totalByte = 0;
    // 已下载/该时间段开始前 大小
    private long startFileSize = 0;
    private String packageVersion;
    private String tripPackageVersion;
    private String mergePackageVersion;
    /**
     * Placeholder until SaveTask computes a remaining time; it is sent with every loading
     * notification.
     */
    private String callBackTime ="-- :-- : --";
    private String zipSavePath;
    private String tempPath;
    /**
     * Map id of the current download, used as the key for the queue entry, the database row and
     * the completion flag.
     */
    private int cityId;
    /**
     * Example: startFileSize 1,000,000 and the file now 1,500,000 give subSize 500,000; second
     * becomes 5, and with finishByte 1,500,000 speed is 300,000 bytes/s, so with totalByte
     * 3,000,000 the 1,500,000 left takes 5 seconds. Speed is cumulative bytes over counted
     * seconds, not this period's delta.
     */
    class SaveTask extends TimerTask {
        @Override
        public void run() {
            // 获取当前大小
            long fileSize = DownloadMapUtils.getFileSize(tempPath);
            // 当前大小 - 之前大小 = 本周期下载的大小
            long subSize = fileSize - startFileSize;
            // 更新总大小
            DownloadInfo downloadQueue = DownloadQueueUtils.getDownloadQueueById(cityId);
            // The queue entry's total is refreshed even in periods with no new bytes.
            if (downloadQueue != null) {
                downloadQueue.getCityItemInfo().setTotalSize(totalByte);
            }
            // 剩余大小
            long surplusSize = totalByte - fileSize;
            // Remaining size in KB, computed before the early return; it feeds only the log line
            // below.
            String downloadMapSize = DownloadMapUtils.getDownloadMapSize((int) surplusSize / 1024, true);
            // 本周期没有新下载的数据则跳过
            if (subSize == 0) {
                return;
            }
            // second counts only periods with progress, so stalled periods do not lower the
            // average speed.
            second+=5;
            // speed starts at 1 so the division below cannot be by zero; with no finished bytes
            // yet, the remaining time equals the remaining byte count.
            long speed = 1;
            // 避免除数为0
            if (finishByte != 0 && second != 0) {
                // 下载speed/s
                speed = finishByte / second;
            }
            String formatTime = "";
            // 剩余时间
            if (speed != 0) {
                long time = surplusSize / speed;
                formatTime = DownloadMapUtils.second2String(time);
                String downloadMapSize2 = DownloadMapUtils.getDownloadMapSize(finishByte / 1024, true);
                String downloadSpeedString = DownloadMapUtils.getDownloadMapSize(speed / 1024, true);
                Log.i(TAG, "time:" + second + " downloadSize:" + downloadMapSize2 + " speed:" + downloadSpeedString + "/s 剩余大小:" + downloadMapSize
                        + " 剩余时间:" + formatTime);
                // The new estimate goes out with the next onLoading notification.
                callBackTime = formatTime;
            }
            // 记录当前大小
            startFileSize = fileSize;

            // Progress is stored only once a total is known; any exception from the write is
            // swallowed so it cannot end the timer thread.
            if (totalByte != 0) {
                try {
                    DownloadOperDb.getInstance().updateDownloadSize(cityId, finishByte, totalByte);
                } catch (Exception e) {
                }
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mContext is set before any start request; the success and failure handlers use it.
        mContext = this;
         // Four actions are registered, but only internet_inavailable has an effect: it passes 8
         // to changeNotificationState and calls netError.
         receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pause_download");
        filter.addAction("internet_inavailable");
        filter.addAction("internet_available");
        filter.addAction("unzip_done");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the receiver is released here; the timer and request are stopped only by the
        // download callbacks.
        unregisterReceiver(receiver);
    }

    /**
     * Builds an ongoing, maximum-priority notification titled with the app name.
     */
    private Notification buildForegroundNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setOngoing(true);

        builder.setContentTitle(getString(R.string.app_name)).setContentText("正在下载地图").setSmallIcon(R.drawable.icon_chat_btn_app).setTicker(getString(R.string.app_name));

        builder.setPriority(Notification.PRIORITY_MAX);
        return builder.build();
    }

    Receiver receiver;

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            if (action.equals("pause_download")) {
            } else if (action.equals("internet_inavailable")) {
                MapDownloadNotificationUtils.changeNotificationState(8);
                netError();

            } else if (action.equals("internet_available")) {
            }

        }

    }

    public void netError() {

    }
}
