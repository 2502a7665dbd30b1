/*
 * A started Service that downloads one city's TTS package as a zip. Each start command carrying a
 * DownloadInfo extra sets the temp and final paths from the map id. It then starts an HttpUtils
 * download into the temp file and keeps its handler in CommonApplication.ttsDownloadHandler.
 * During the download, a one-second timer writes the latest byte counts to the database. On
 * completion or failure, the temp file size is compared with the total from the last onLoading to
 * choose between renaming to .zip with success, or reporting failure. A receiver registered from
 * onCreate to onDestroy reports network loss, and binding is refused.
 */
package com.common.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.common.CommonApplication;
import com.common.beans.DownloadInfo;
import com.common.db.DownloadOperDb;
import com.common.file.FileUtil;
import com.common.utils.tools.CommonVersionDef;
import com.common.utils.tools.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadTTSService extends Service {

    private HttpUtils httpUtils;
    private DownloadInfo downloadInfo;
    private String zipTempPath;
    private String zipSavePath;
    private Timer timer;
    /**
     * onLoading updates totalByte and finishByte. SaveTask reads them on the timer thread, and the
     * completion callbacks read them too. totalByte stays 0 until the first progress report.
     */
    private long totalByte = 0;
    private long finishByte;
    private long startFileSize = 0;
    private Receiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("internet_inavailable");
        filter.addAction("internet_available");
        filter.addAction("pause_download");
        registerReceiver(receiver, filter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Every command with this extra replaces the current info and paths, which SaveTask reads.
        downloadInfo = (DownloadInfo) intent.getSerializableExtra("downloadInfo");
        if (downloadInfo == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            // 初始化下载工具类
            if (httpUtils == null) {
                httpUtils = new HttpUtils();
                // Created once per service and reused, with a pool of five request threads.
                httpUtils.configRequestThreadPoolSize(5);
            }
            //初始化路径
            zipTempPath = DownloadMapUtils.getZipFolderPath() + downloadInfo.getMapId() + ".zipTemp";
            zipSavePath = DownloadMapUtils.getZipFolderPath() + downloadInfo.getMapId() + ".zip";

            download(downloadInfo);

            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started use is supported, so binding throws.
        throw new UnsupportedOperationException("Can not Start Service");
    }

    /**
     * 下载TTS
     *
     * @param info 下载信息
     */
    public void download(DownloadInfo info) {
        // A missing TTS path is filled from DownloadTTSUtils and stored back on the info before
        // the base URL is prepended.
        if (TextUtils.isEmpty(info.getTtsUrl())) {
            info.setTtsUrl(DownloadTTSUtils.getTTSDownloadUrl(info.getMapId()));
        }
        //拼接路径
        String urlString = CommonVersionDef.DOWNLOADURL + info.getTtsUrl();
        // These copies let the callback keep this request's paths and id even if a later start
        // command overwrites the fields. SaveTask and the byte counters still use the shared
        // fields.
        final String tempPath = zipTempPath;
        final String savePath = zipSavePath;
        final int mapId = info.getMapId();
        CommonApplication.ttsDownloadHandler = httpUtils.download(urlString, zipTempPath, true,
                true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                // Any timer from an earlier download is stopped before a new one is made, so one
                // SaveTask runs. It fires at once and then every second.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                timer = new Timer();
                SaveTask saveTask = new SaveTask();
                timer.schedule(saveTask, 0, 1000);
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                File file = new File(savePath);
                File zipTempFile = new File(tempPath);
                if (zipTempFile.exists()) {
                    long offset = DownloadMapUtils.getFileSize(tempPath);

                    // Success needs the temp size to equal the last reported total exactly. For
                    // example, 5000 of 5000 bytes renames to .zip. 4000 keeps the partial file and
                    // 6000 deletes it, and both report failure. If the temp file is gone, nothing
                    // is reported.
                    if (offset == totalByte) {

                        //判断是否下载完，下载完直接重命名
                        zipTempFile.renameTo(file);
                        DownloadTTSUtils.downloadSuccess(mapId);
                    } else {
                        //下载失败了,临时文件大于文件总大小，就应该删除
                        if (offset > totalByte)
                            FileUtil.deleteFile(zipTempFile);
                        DownloadTTSUtils.downloadFailed(mapId);

                    }
                }

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                totalByte = total;
                finishByte = current;
                Log.i("!!@@", "onLoading-->" + total + " current: " + current);

                DownloadLogic.getInstance().notifiLoading(mapId, current, total, "");

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("!!@@", "onFailure-->" + msg);

                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }

                // Without Wi-Fi, a failure is not reported. With Wi-Fi, a complete temp file still
                // counts as success. The offset != 0 check stops an empty file with a zero total
                // from being taken as complete.
                if (Tools.isWifiOk()) {
                    //长度相等的时候返回下载成功了
                    long offset = DownloadMapUtils.getFileSize(tempPath);
                    if (offset == totalByte && offset != 0) {
                        //如果两个文件大小相等，直接修改文件名
                        File file = new File(savePath);
                        File zipTemp = new File(tempPath);
                        zipTemp.renameTo(file);
                        DownloadTTSUtils.downloadSuccess(mapId);

                    } else {
                        //下载失败了
                        DownloadTTSUtils.downloadFailed(mapId);
                    }
                }
            }
        });
    }

    class SaveTask extends TimerTask {
        @Override
        public void run() {

            DownloadMapUtils.getFileSize(zipTempPath);
            long time = startFileSize;
            // Nothing is written until a total is known. Database errors are swallowed so that an
            // exception does not end the timer thread.
            if (totalByte != 0) {
                try {
                    DownloadOperDb.getInstance().updateDownloadSize(downloadInfo.getMapId(), finishByte, totalByte);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 监听广播接收器
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            // Of the three actions registered in onCreate, only internet_inavailable leads to any
            // work here.
            if (actionName.equals("internet_available")) {
            } else if (actionName.equals("internet_inavailable")) {
                DownloadMapUtils.netError(true);
            }
        }
    }
}
