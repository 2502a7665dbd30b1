/*
 * A TimerTask that retries one city's map download when it fires. run only posts message 1; the
 * Handler handles it on the thread whose Looper it bound to when the task was built. There it
 * clears the city's auto-download task and, only on Wi-Fi, restarts the queued download and stops
 * the timer.
 */
package com.common.download;

import android.os.Handler;
import android.os.Message;

import com.common.beans.DownloadInfo;
import com.common.utils.tools.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadFailedTask extends TimerTask {
    int cityId;
    Timer timer;

    public DownloadFailedTask(int cityId, Timer timer) {
        this.timer = timer;
        this.cityId = cityId;
    }

    public int getTaskId() {
        return cityId;
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                DownloadMapUtils.deleteAutoDownloadTask(cityId);
                if (!Tools.isWifiOk()) {
                    return;
                }

                DownloadInfo info = DownloadQueueUtils.getDownloadQueueById(cityId);
                if (info != null) {
                    DownloadMapUtils.autoDownload(info);
                }
                // The timer is stopped only on this Wi-Fi path, because the early return above
                // skips it and leaves the timer running.
                timer.cancel();
                timer.purge();
            }
        }
    };

    @Override
    public void run() {
        mHandler.sendEmptyMessage(1);
    }

}
