/*
 * Image view that records voice messages while pressed: a touch starts a MediaRecorder writing a
 * new mono AAC file, shows a centered indicator dialog, and launches a thread that reads the
 * microphone level every 200 ms. The thread feeds a Handler that changes the mic icon and
 * elapsed-time text on the UI thread, and it posts the end of the recording once MAX_TIME passes.
 * Release, the dialog's buttons or the limit reach finishRecord or cancelRecord. Those two share
 * the synchronized stopRecording with the thread. In navigation mode only the press is handled,
 * and ending is left to the dialog.
 */
package com.synoria.chat.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ImgRecordViews extends AppCompatImageView {
    private TextView time, tip, send, cancel;
    private MediaRecorder recorder;
    private String mFileName = null;
    private boolean recording;
    /**
     * Static and shared by every instance; each press resets it, and elapsed-time checks, the
     * timer text and the limit all subtract from it.
     */
    private static long startTime;
    /**
     * Minimum length in milliseconds; anything shorter is deleted rather than delivered.
     */
    private static final int MIN_INTERVAL_TIME = 1000;
    /**
     * Limit in milliseconds, 180.5 s, after which the poll thread ends the recording and a release
     * stops calling finishRecord.
     */
    public static final int MAX_TIME = 180500;
    private Dialog recordIndicator;
    /**
     * Four mic icons matching the levels 0 to 3 produced by the poll thread.
     */
    private static int[] res = {R.drawable.mic_2, R.drawable.mic_3, R.drawable.mic_4, R.drawable.mic_5};
    private ImageView mic;
    private ObtainDecibelThread thread;
    private Handler volumeHandler;
    /**
     * Touch y relative to the view; below zero means the finger is above the view, which arms
     * cancel and suppresses level icons.
     */
    private float y;
    private RecordButton.OnFinishedRecordListener finishedListener;
    private boolean isFromNavi;//是否来自导航页

    private Context context;

    public ImgRecordViews(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ImgRecordViews(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ImgRecordViews(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setIsFromNavi(boolean isNavi) {
        this.isFromNavi = isNavi;
    }

    /**
     * Closing the indicator by any route stops the recorder, but it leaves the file in place and
     * skips the listener.
     */
    private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {

        public void onDismiss(DialogInterface dialog) {
            stopRecording();
        }
    };

    /**
     * Only finishRecord calls this listener, and only when the recording lasted at least
     * MIN_INTERVAL_TIME.
     */
    public void setOnFinishedRecordListener(RecordButton.OnFinishedRecordListener listener) {
        finishedListener = listener;
    }

    /**
     * Constructed here, the Handler uses the Looper of the thread creating the view, which is
     * where the poll thread's messages are handled.
     */
    private void init() {
        volumeHandler = new ImgRecordViews.ShowVolumeHandler();
    }

    /**
     * Halts any voice message currently playing, then consumes every event so MOVE and UP keep
     * arriving after DOWN.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (ChatVoicePlayClickListener.isPlaying)
            ChatVoicePlayClickListener.currentPlayListener.stopPlayVoice();
        if (isFromNavi)
            ttsRecord(event);
        else
            normalRecord(event);
        return true;
    }

    /**
     * DOWN starts recording, a slide above the view arms cancel, and UP or CANCEL either sends or
     * discards. Example: releasing at y = -25 deletes the file; releasing at y = 5 after 2 s sends
     * about 2000 ms.
     */
    private void normalRecord(MotionEvent event) {
        int action = event.getAction();
        Log.i("RecordButton", "action" + action);
        y = event.getY();
        // tip and mic exist only after DOWN has built the dialog, so this relies on a preceding
        // ACTION_DOWN.
        if (y < 0) {
            mic.setImageResource(R.drawable.mic_cancel);
            tip.setText(com.login.R.string.sReleaseToCancel);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initDialogAndStartRecord();
                tip.setText(com.login.R.string.sChatReleaseToSend);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                tip.setText(com.login.R.string.sChatPressToRecord);
                // ACTION_CANCEL is treated like UP. Past MAX_TIME with y >= 0 nothing happens
                // here; the poll thread posts its end.
                if (y >= 0 && (System.currentTimeMillis() - startTime) <= MAX_TIME)
                    finishRecord();
                else if (y < 0)
                    cancelRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (y >= 0)
                    tip.setText(com.login.R.string.sChatReleaseToSend);
                break;
        }
    }

    /**
     * Only DOWN is acted on; the dialog's send or cancel, a dismissal, or the time limit ends the
     * recording.
     */
    private void ttsRecord(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            initDialogAndStartRecord();
            tip.setText(com.login.R.string.sChatRecording);
        }
    }

    /**
     * startTime and recording come before the dialog; each press inflates a new dialog and
     * repoints time, mic and tip at its views.
     */
    private void initDialogAndStartRecord() {
        startTime = System.currentTimeMillis();
        startRecording();


        recordIndicator = new Dialog(getContext(), com.login.R.style.like_toast_dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.recording_view_dialog, null);
        time = (TextView) view.findViewById(com.login.R.id.time);
        mic = (ImageView) view.findViewById(R.id.mic);
        LinearLayout llSendCancel = (LinearLayout) view.findViewById(R.id.ll_send_cancel);

        // The send and cancel buttons appear only in navigation mode, which has no release
        // gesture.
        if (isFromNavi)
            llSendCancel.setVisibility(View.VISIBLE);

        tip = (TextView) view.findViewById(R.id.tip);
        send = (TextView) view.findViewById(R.id.send);
        cancel = (TextView) view.findViewById(com.login.R.id.cancel);

        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRecord();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRecord();
            }
        });
        recordIndicator.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        mic.setImageResource(R.drawable.mic_2);
        time.setText("  0\"  最长20\"");
        time.setTextSize(15);
        // Set before show, so every later dismissal stops the recorder.
        recordIndicator.setOnDismissListener(onDismiss);
        recordIndicator.getWindow().getAttributes().gravity = Gravity.CENTER;
        recordIndicator.show();


    }

    /**
     * The recorder is stopped before the duration is measured. Example: after 700 ms it shows too
     * short, deletes the file and closes 500 ms later; after 4000 ms it closes at once and reports
     * the path and 4000.
     */
    private void finishRecord() {
        stopRecording();
        long intervalTime = System.currentTimeMillis() - startTime;
        if (intervalTime < MIN_INTERVAL_TIME) {

            mic.setImageResource(R.drawable.mic_too_short);
            tip.setText(com.login.R.string.sVoiceMassageTooShort);

            File file = new File(mFileName);
            file.delete();

            // The 500 ms delay keeps the too-short message on screen; the dismissal then reruns
            // stopRecording, which finds nothing to stop.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    recordIndicator.dismiss();
                }
            }, 500);
            return;
        }
        // This dismissal fires onDismiss, whose stopRecording call now has nothing left to stop.
        recordIndicator.dismiss();

        if (finishedListener != null)
            finishedListener.onFinishedRecord(mFileName, intervalTime);
    }

    /**
     * Stops, closes the dialog and deletes the file at mFileName, the output of the latest
     * startRecording.
     */
    public void cancelRecord() {
        stopRecording();
        recordIndicator.dismiss();

        File file = new File(mFileName);
        file.delete();
    }

    /**
     * Callback shape holding the audio file path and its duration in milliseconds.
     */
    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath, long time);
    }

    /**
     * Releases any previous recorder first. It then configures in the order MediaRecorder
     * requires: source, format, encoder settings, output file, prepare. The file is named by the
     * current millisecond inside Tools.getVoicePath.
     */
    private void startRecording() {
        try {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }

            recorder = new MediaRecorder();// 创建MediaRecorder
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioChannels(1);// 设置录制的音频通道数
            recorder.setAudioSamplingRate(8000);// 设置录制的音频采样率，单位是hz。
            recorder.setAudioEncodingBitRate(64);// 设置录制的音频编码比特率。
            mFileName = new File(Tools.getVoicePath(context),
                    System.currentTimeMillis() + ".aac").getAbsolutePath();// 指定录音文件保存路径
            recorder.setOutputFile(mFileName);// 设置输出文件的路径
            recorder.prepare();// 准备录制
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The poll thread, the recording flag and the 100 ms vibration all begin before start() is
        // attempted.
        thread = new ObtainDecibelThread();
        thread.start();
        recording = true;
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        // Any Throwable from start() is caught and logged, so the method returns normally, and the
        // caller goes on to show the dialog.
        try {
            recorder.start();// 开始录制
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The poll thread is signalled before release, and it reads the amplitude under the same
     * lock, so it never calls getMaxAmplitude on a released recorder. stop() throws a
     * RuntimeException when too little audio exists, but release still runs. Both fields are
     * nulled, so repeat calls do nothing.
     */
    private synchronized void stopRecording() {
        if (thread != null) {
            thread.exit();
            thread = null;
        }
        if (recorder != null) {
            try {
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                recorder.setPreviewDisplay(null);
                recorder.stop();
                recording = false;
            } catch (IllegalStateException e) {
                Log.i("Exception", Log.getStackTraceString(e));
            } catch (RuntimeException e) {
                Log.i("Exception", Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.i("Exception", Log.getStackTraceString(e));
            }

            recorder.release();
            recorder = null;
        }
    }

    /**
     * Poller tied to one recording; exit() clears the volatile flag read by the loop and by the
     * runnables it posts.
     */
    private class ObtainDecibelThread extends Thread {

        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                int volume;
                synchronized (ImgRecordViews.this) {
                    if (recorder == null || !running) {
                        break;
                    }
                    volume = recorder.getMaxAmplitude();
                }
                // Zero is skipped since log(0) is negative infinity, and levels are not shown
                // while the finger is above the view. Level is 10*log10(volume): 300 gives about
                // 25, index 0; 2000 gives 33, index 2.
                if (volume != 0 && y >= 0) {
                    // volume 振幅的最大值

                    double db = 10 * Math.log(volume) / Math.log(10);//振幅的分贝 ;
                    if (db < 26)
                        volumeHandler.sendEmptyMessage(0);
                    else if (db < 32)
                        volumeHandler.sendEmptyMessage(1);
                    else if (db < 38)
                        volumeHandler.sendEmptyMessage(2);
                    else volumeHandler.sendEmptyMessage(3);

                }
                // Sent every pass, so the timer text updates about five times per second.
                volumeHandler.sendEmptyMessage(-1);

                // Past MAX_TIME the recording is ended on the UI thread, where release and the
                // dialog end it too; finishRecord calls exit() on this thread, so a pass posted
                // after the recording already ended does nothing.
                if (System.currentTimeMillis() - startTime > MAX_TIME) {
                    volumeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (running)
                                finishRecord();
                        }
                    });
                }
                try {
                    // getMaxAmplitude returns the peak since its last call, so each sample spans
                    // this 200 ms pause.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Handles messages on the Looper it was created on: what == -1 redraws elapsed whole seconds,
     * and 0 to 3 pick an icon from res.
     */
    class ShowVolumeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Seconds come from integer division, so 9999 ms shows 9.
            if (msg.what == -1)
                time.setText("  " + (System.currentTimeMillis() - startTime) / 1000 + "\"  " + context.getString(com.login.R.string.sAtMost60s));
            else
                mic.setImageResource(res[msg.what]);
        }
    }
}
