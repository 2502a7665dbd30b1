/*
 * Shows a small, top-anchored, non-focusable voice overlay that starts a speech recognition
 * session when created, animates its status as recognizer callbacks arrive, and acts on the
 * outcome before closing itself. MessageStatusRecogListener updates the views and posts the final
 * text (SHIBIE_JIESHU) and the semantic JSON (FENXI) to MyHandler. MyHandler passes the text to
 * DealVoiceLogic, or reads intent and slots to open a search, a nearby map search or a brand page.
 * A recognition error plays a spoken hint and closes the overlay after 3 seconds. getId fills the
 * location and region ids used by nearby search, later and from a posted task. The overlay
 * broadcasts "voice.show" on creation and "voice.disappeared" when it closes.
 */
package com.synoria.baiduspeech.core.mini;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.baiduspeech.DealVoiceLogic;
import com.synoria.baiduspeech.VoickeSkill.VoiceSkillActivity;
import com.synoria.baiduspeech.core.recog.MyRecognizer;
import com.synoria.baiduspeech.core.recog.RecogResult;
import com.synoria.baiduspeech.core.recog.listener.StatusRecogListener;
import com.synoria.bean.LatLngPoint;
import com.synoria.map.BaseActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.fragments.MapNearFragment;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.TTsUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * - 识别控制器，使用MyRecognizer控制识别的流程
 */

public class ActivityMiniUnit extends BaseActivity {
    /**
     * Root panel whose background is swapped between the three full-panel animations as
     * recognition moves through its stages.
     */
    private LinearLayout rlAll;
    /**
     * Full-panel animations: listening runs from onCreate, recognizing replaces it in onAsrBegin,
     * and analyzing replaces that in onAsrEnd; each one is stopped before the next starts.
     */
    private AnimationDrawable allListenDrawable;
    private AnimationDrawable allShiBieDrawable;
    private AnimationDrawable allFenxiDrawable;
    /**
     * Shown on btn_head_left only in gotoSpeak, after a recognition error.
     */
    private AnimationDrawable leftTopDrawable;
    /**
     * Status icon animation set in onCreate; gotoSpeak stops it and puts say_animation in its
     * place.
     */
    private AnimationDrawable listenDrawable;
    private AnimationDrawable say_animation;
    private AnimationDrawable sikaoDrawable;
    private LinearLayout ll_bottom;
    private TextView tvMore;
    private TextView tvQuit, tvResult, tvTry;
    private ImageView ivStatusAn;
    private TextView tvstatue;
    private Button btn_head_left;
    private Window dialogWindow;
    /**
     * Pixel height of 50dp; gotoSpeak shrinks the window to this height once the bottom bar is
     * hidden.
     */
    private int topHeight;
    private MPoint mPoint;
    /**
     * Written by the task getId posts to CommonApplication.zorroHandler and read in MyHandler's
     * FENXI branch; volatile makes the written reference visible across threads. It stays null
     * until that task has run.
     */
    private volatile LatLngPoint latLngPoint;
    /**
     * These three ids start at 0 and change only when getId's task, or its online lookup,
     * succeeds. NEARBY search passes them as they are at that moment.
     */
    private int adminId;//当前adminid
    private int provinceId;//当前napProvinceId;
    private int countryId;
    private boolean logTime = true;
    /**
     * True from the permission request until its result arrives. onPause uses it to keep the
     * activity open while the system dialog covers it, and onRequestPermissionsResult uses it to
     * restart recognition once.
     */
    private boolean requestingPermission = false;

    /**
     * When true, start() adds "decoder" = 2 to the parameters and AutoCheck is told to check
     * offline settings as well.
     */
    protected boolean enableOffline = false; // 测试离线命令词，需要改成true

    private String BOT_ID = "47762";
    /**
     * Outcome of DealVoiceLogic for the final text; once it is true, FENXI messages are ignored so
     * a handled command is not acted on twice.
     */
    private boolean dealed = false;
    /**
     * A Handler created without a Looper binds to the looper of the thread building the activity,
     * the main thread, so MyHandler's cases run where views may be changed.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * What codes for MyHandler: the final recognized text, and the online semantic (NLU) JSON.
     */
    private final int SHIBIE_JIESHU = 0;
    private final int FENXI = 1;
    private boolean startSpeak = false;

    /**
     * 识别控制器，使用MyRecognizer控制识别的流程
     */
    protected MyRecognizer myRecognizer;

    /**
     * Builds the recognition parameters, has AutoCheck check them asynchronously and log the
     * result, then sends "asr.start" with the parameters as JSON. myRecognizer must already exist.
     * It runs from onCreate and again after the permission result.
     */
    @SuppressLint("HandlerLeak")
    private void start() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // 设置识别参数
        if(enableOffline) {
            params.put("decoder", 2);
        }
        params.put("accept-audio-volume", false);

        params.put("pid", 15363);
        params.put("sound_start", R.raw.bdspeech_recognition_start);
        params.put("sound_end", R.raw.bdspeech_speech_end);
        params.put("sound_success", R.raw.bdspeech_recognition_success);
        params.put("sound_error", R.raw.bdspeech_recognition_error);
        params.put("sound_cancel", R.raw.bdspeech_recognition_cancel);
        params.put("disable-punctuation", "true");

        // 检查识别参数，结果打印到logcat
        new AutoCheck(getApplicationContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainErrorMessage();
                        Log.i(getClass().getName(), message);
                    }
                }
            }
        }, enableOffline).checkAsr(params);

        // JSONObject(Map) turns each map entry into a JSON member, so every put above becomes a
        // key of the start command.
        String json = new JSONObject(params).toString(); // 这里可以替换成你需要测试的json
        // Only the JSON string carries the parameters; the byte-array argument is null with offset
        // and length 0.
        myRecognizer.asr.send("asr.start", json, null, 0, 0); //调用sdk的Asr的send方法开始识别
        printLog("输入参数：" + json);
    }

    /**
     * 结束识别并关闭界面。
     */
    private void stop() {
        // Announces the overlay's disappearance before finishing, so receivers of
        // "voice.disappeared" hear it even though finish() then runs onPause and onDestroy.
        printLog("停止识别：ASR_STOP");
        disppear();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static flag other code can read: false while this overlay is alive, set back to true in
        // onDestroy.
        finished = false;

        // Built with a null handler, so every sendMessage in the listener only writes to logcat.
        StatusRecogListener listener = new MessageStatusRecogListener(null);
        setContentView(R.layout.common_mini);
        // Views must be looked up here, after setContentView and before any recognizer callback or
        // start() uses them.
        initView();
        // The permission request is asynchronous, so recognition starts below whether or not the
        // permissions are granted yet. It is started again once the result arrives.
        initPermission();
        // The recognizer gets the listener, so every callback updates this activity's views.
        myRecognizer = new MyRecognizer(this, listener);


        tvQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stop();
            }
        });
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityMiniUnit.this, VoiceSkillActivity.class);
                startActivity(intent);
            }
        });


        // Places the window near the top, centered horizontally. FLAG_NOT_FOCUSABLE keeps it from
        // taking key focus, so keys go to the window behind it.
        dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dialogWindow
                .setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);


        // The window is 10dp narrower than the screen on each side and sits 80dp below the top;
        // e.g. if 10dp is 30 px on a 1080 px screen, the width is 1080 - 60 = 1020 px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int height = Tools.dip2px(this, 80);
        int padding = Tools.dip2px(this, 10);
        topHeight = Tools.dip2px(this, 50);
        lp.y = height;
        lp.x = 0;
        lp.width = screenWidth - padding * 2;
        lp.alpha = 1f;
        dialogWindow.setAttributes(lp);
        // Recognition starts here; the animations are loaded after this call.
        start();
        listenDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.listen_animation);
        say_animation = (AnimationDrawable) getResources().getDrawable(R.drawable.say_animation);
        sikaoDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.sikao_animation);
        allListenDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.listen_all_bg_animation);
        allShiBieDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.shibie_all_bg_animation);
        allFenxiDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.fenxi_all_bg_animation);
        leftTopDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.left_top_animation);
        ivStatusAn.setBackgroundDrawable(listenDrawable);
        rlAll.setBackgroundDrawable(allListenDrawable);

        listenDrawable.start();
        allListenDrawable.start();
        // Pairs with the "voice.disappeared" broadcast sent by disppear().
        Intent intent = new Intent();
        intent.setAction("voice.show");
        SynoriaApplication.getInstance().sendBroadcast(intent);
        // Starts the background lookup of position and region ids that nearby search needs.
        getId();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Starting any other activity from here (the "more" link, search, the map) pauses this
        // one, so the overlay never outlives navigation. Each pause cancels recognition and closes
        // the window, except while the permission dialog is shown, which only cancels recognition.
        myRecognizer.asr.send("asr.cancel", "{}", null, 0, 0);
        if (requestingPermission) {
            Log.i("ActivityMiniRecog", "On pause");
            return;
        }
        // Closing on every other pause broadcasts "voice.disappeared" first, as stop() does.
        disppear();
        finish();
        Log.i("ActivityMiniRecog", "On pause");
    }

    @Override
    protected void onDestroy() {
        // Cancels any running session before releasing the recognizer, then marks the overlay as
        // gone through the static flag.
        super.onDestroy();
        // 退出时释放连接
        myRecognizer.asr.send("asr.cancel", "{}", null, 0, 0);
        myRecognizer.release();
        finished = true;
    }

    /**
     * With logTime on, "停止识别：ASR_STOP" is logged as "停止识别：ASR_STOP  ;time=<millis>" plus a
     * newline, under the class name as tag.
     */
    private void printLog(String text) {
        String line;
        if (logTime) {
            line = text + "  ;time=" + System.currentTimeMillis();
        } else {
            line = text;
        }
        line += "\n";
        Log.i(this.getClass().getName(), line);
    }

    private void initView() {
        ivStatusAn = (ImageView) findViewById(R.id.ivStatusAn);
        tvstatue = (TextView) findViewById(R.id.tvstatue);
        tvMore = (TextView) findViewById(R.id.tvMore);
        tvQuit = (TextView) findViewById(R.id.tvQuit);
        tvResult = (TextView) findViewById(R.id.tvResult);
        tvTry = (TextView) findViewById(R.id.tvTry);
        rlAll = (LinearLayout) findViewById(R.id.rlAll);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        btn_head_left = (Button) findViewById(R.id.btn_head_left);
    }
/**
 * Stays true while no overlay is alive; onCreate clears it and onDestroy sets it again.
 */
public static boolean finished=true;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // requestCode 这里用不到。
        if (requestingPermission) {
            requestingPermission = false;
            start();
        }
    }

    /**
     * Collects each listed permission that is not yet granted and asks for all of them at once;
     * nothing is requested, and requestingPermission stays false, when all are held.
     */
    private void initPermission() {
        String permissions[] = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.

            }
        }
        // The array is sized to the list, so toArray fills it and returns it.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            requestingPermission = true;
            // 123 is the request code; onRequestPermissionsResult does not check it.
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }


    }

    /**
     * Tells receivers that the overlay is leaving; stop() and onPause send it just before
     * finish().
     */
    private void disppear() {
        Intent intentdisppear = new Intent();
        intentdisppear.setAction("voice.disappeared");
        SynoriaApplication.getInstance().
                sendBroadcast(intentdisppear);
    }

    private void getId() {
        if (adminId <= 0 || provinceId <= 0 || countryId <= 0) {

        }
        // The work runs on CommonApplication.zorroHandler. It reads the map position, converts it
        // from Mercator to latitude/longitude, and gets the ids from the native lookups when
        // Tools.isPANfileExist() is true, otherwise from an asynchronous online lookup.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();

                latLngPoint = MathLib.Mercat2LatLon(
                        mPoint);
                if (Tools.isPANfileExist()) {
                    adminId = JniMethods.GetAdminIdByMapCenter();
                    provinceId = JniMethods.GetProvinceIdByMapCenter();
                    // The country id is looked up from the admin id just fetched, so these two
                    // calls must stay in this order.
                    countryId = JniMethods.GetCountryIdByAdminId(adminId);
                } else {
                    Tools.getAdminId(mPoint.x, mPoint.y,  new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object value, boolean isCache) {
                            // The online result is a string map; the ids are replaced only when
                            // "isSucess" is "true", and on failure the old values, 0 at first,
                            // stay in place.
                            Map<String, String> map = (Map<String, String>) value;
                            String isSucess = map.get("isSucess");
                            if (isSucess.equals("true")) {
                                adminId = Integer.parseInt(map.get("adminId"));
                                provinceId = Integer.parseInt(map.get("provinceId"));
                                countryId = Integer.parseInt(map.get("countryId"));
                            }

                        }

                        @Override
                        public void onFailure(Exception e, String errorMsg) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs after a recognition error: speaks a fixed hint, switches to the speaking animation,
     * hides the bottom bar, shrinks the window to topHeight, shows the corner animation and calls
     * stop() 3000 ms later through myHandler.
     */
    private void gotoSpeak() {
        String msg = "想快速回家下次说导航回家";
        TTsUtils.getInstance().speak(msg, 3);
        tvstatue.setText("旅图正在说");
        rlAll.setBackground(null);

        allFenxiDrawable.stop();
        allListenDrawable.stop();
        allShiBieDrawable.stop();
        listenDrawable.stop();

        ivStatusAn.setBackground(say_animation);

        say_animation.start();
        ll_bottom.setVisibility(View.GONE);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Only the height changes; width and position keep the values set in onCreate.
        lp.height = topHeight;
        dialogWindow.setAttributes(lp);

        btn_head_left.setVisibility(View.VISIBLE);
        btn_head_left.setBackground(leftTopDrawable);
        leftTopDrawable.start();

        // The delayed stop leaves time for the hint to be heard before the overlay closes.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }, 3000);
    }

    /**
     * 识别回调，更新界面并输出日志
     */
    private class MessageStatusRecogListener extends StatusRecogListener {
        private static final String TAG = "MesStatusRecogListener";
        /**
         * Time of onAsrEnd in milliseconds, 0 when no end was seen; a result or error uses it to
         * log the delay, e.g. end at 1000 and final result at 1450 gives "450ms", and then resets
         * it to 0.
         */
        private long speechEndTime = 0;
        /**
         * When true, sendMessage appends the current time to every message except those with
         * status 6.
         */
        private boolean needTime = true;
        /**
         * Target for status messages; null here, which sends them to logcat instead.
         */
        private Handler handler;


        public MessageStatusRecogListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onAsrReady() {
            super.onAsrReady();
            // A new session clears any end time left from an earlier utterance.
            speechEndTime = 0;
            tvstatue.setText("旅图正在听");
            sendStatusMessage("wp.ready", "引擎就绪，可以开始说话。");
        }

        @Override
        public void onAsrBegin() {
            super.onAsrBegin();
            tvTry.setVisibility(View.GONE);
            allListenDrawable.stop();
            // Speech detected: the listening background is replaced by the recognizing one.
            rlAll.setBackgroundDrawable(allShiBieDrawable);
            allShiBieDrawable.start();
            sendStatusMessage("asr.begin", "检测到用户说话");
        }

        @Override
        public void onAsrEnd() {
            super.onAsrEnd();
            tvstatue.setText("说话结束");
            tvTry.setVisibility(View.GONE);
            speechEndTime = System.currentTimeMillis();
            allShiBieDrawable.stop();
            // Speech ended: the recognizing background is replaced by the analyzing one while the
            // result is awaited.
            rlAll.setBackgroundDrawable(allFenxiDrawable);
            allFenxiDrawable.start();
            sendMessage("【asr.end事件】检测到用户说话结束");
        }

        @Override
        public void onAsrPartialResult(String[] results, RecogResult recogResult) {
            String msg = "临时识别结果，结果是“" + results[0] + "”；原始json："
                    + recogResult.getOrigalJson();
            sendStatusMessage("asr.partial", msg);
            super.onAsrPartialResult(results, recogResult);
        }

        @Override
        public void onAsrFinalResult(String[] results, RecogResult recogResult) {
            // Only the first candidate, results[0], is acted on; it goes to MyHandler as
            // SHIBIE_JIESHU before the logging below.
            super.onAsrFinalResult(results, recogResult);

            String message = "识别结束，结果是”" + results[0] + "”";

            // 交给myHandler处理识别文本
            Message message1 = myHandler.obtainMessage();
            message1.what = SHIBIE_JIESHU;
            message1.obj = results[0];
            myHandler.sendMessage(message1);

            String orgJson = recogResult.getOrigalJson();
            sendStatusMessage("asr.partial", message + "；原始json：" + orgJson);
            // The elapsed time is only meaningful when onAsrEnd was seen for this utterance;
            // otherwise the plain message is logged.
            if (speechEndTime > 0) {
                long currentTime = System.currentTimeMillis();
                long time = currentTime - speechEndTime;
                String text = message + "；说话结束到识别结束耗时【" + time + "ms】" + currentTime;
                speechEndTime = 0;
                sendMessage(text, status, true);
            } else {
                speechEndTime = 0;
                sendMessage(message, status, true);
            }

        }

        @Override
        public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, RecogResult recogResult) {
            // After logging the error, and the delay since the end of speech when known, the
            // overlay switches to the spoken hint and closes through gotoSpeak.
            super.onAsrFinishError(errorCode, subErrorCode, descMessage, recogResult);
            String errorMessage = "【asr.finish事件】识别错误, 错误码：" + errorCode + " ," + subErrorCode + " ; " + descMessage;
            sendStatusMessage("asr.partial", errorMessage);
            if (speechEndTime > 0) {
                long currentTime = System.currentTimeMillis();
                long time = currentTime - speechEndTime;
                String text = errorMessage + "。说话结束到识别结束耗时【" + time + "ms】";
                speechEndTime = 0;
                sendMessage(text, status, true);
            } else {
                speechEndTime = 0;
                sendMessage(errorMessage, status, true);
            }
            speechEndTime = 0;
            gotoSpeak();
        }

        @Override
        public void onAsrOnlineNluResult(String nluResult) {
            super.onAsrOnlineNluResult(nluResult);
            sendStatusMessage("asr.partial", "原始语义识别结果json：" + nluResult);
            // Only non-empty semantic JSON is posted; MyHandler's FENXI case parses it.
            if (!nluResult.isEmpty() && !TextUtils.isEmpty(nluResult)) {
                Message message = myHandler.obtainMessage();
                message.what = FENXI;
                message.obj = nluResult;
                myHandler.sendMessage(message);
            }
        }


        @Override
        public void onAsrFinish(RecogResult recogResult) {
            super.onAsrFinish(recogResult);
            sendStatusMessage("asr.finish", "识别一段话结束。如果是长语音的情况会继续识别下段话。");
        }

        @Override
        public void onAsrLongFinish() {
            super.onAsrLongFinish();
            sendStatusMessage("asr.long-speech.finish", "长语音识别结束。");
        }

        @Override
        public void onOfflineLoaded() {
            sendStatusMessage("asr.loaded", "离线资源加载成功。没有此回调可能离线语法功能不能使用。");
        }

        @Override
        public void onOfflineUnLoaded() {
            sendStatusMessage("asr.unloaded", "离线资源卸载成功。");
        }

        @Override
        public void onAsrExit() {
            super.onAsrExit();
            sendStatusMessage("asr.exit", "识别引擎结束并空闲中");
        }

        /**
         * Wraps the event name in brackets, e.g. "[asr.begin]检测到用户说话", and sends it with the
         * listener's status.
         */
        private void sendStatusMessage(String eventName, String message) {
            sendMessage("[" + eventName + "]" + message, status);
        }

        /**
         * Plain messages use the fixed code 9001 as their status.
         */
        private void sendMessage(String message) {
            sendMessage(message, 9001);
        }

        private void sendMessage(String message, int status) {
            sendMessage(message, status, false);
        }

        /**
         * With a handler, the message goes out with what set to the given status, arg1 set to the
         * listener's own status and arg2 set to 1 when highlight is set; with no handler it is
         * only logged.
         */
        private void sendMessage(String message, int status, boolean highlight) {
            if (needTime && status != 6) {
                message += "  ;time=" + System.currentTimeMillis();
            }
            if (handler == null) {
                Log.i(TAG, message);
            } else {
                Message msg = Message.obtain();
                msg.what = status;
                msg.arg1 = this.status;
                if (highlight) {
                    msg.arg2 = 1;
                }
                msg.obj = message + "\n";
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Keeps only a weak reference to the activity and drops each message once the activity has
     * been collected; the cases use the outer activity's views and fields.
     */
    private class MyHandler extends Handler {
        WeakReference<Activity> references;


        MyHandler(Activity activity) {
            this.references = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = references.get();
            if (activity != null) {
                switch (msg.what) {
                    case SHIBIE_JIESHU:
                        // Removes commas and both ASCII and full-width question marks before
                        // display and dispatch, e.g. "导航回家？" becomes "导航回家".
                        String results = msg.obj.toString();

                        String str = results.replace(",", "");
                        String strOne = str.replace("?", "");
                        String strTwo = strOne.replace("？", "");
                        tvResult.setText(strTwo);
                        tvstatue.setText("分析中");

                        // An empty result after cleaning closes the overlay without calling
                        // DealVoiceLogic.
                        if (TextUtils.isEmpty(strTwo)) {
                            stop();
                            return;
                        }
                        // Saving the outcome in dealed lets a FENXI message arriving after this
                        // one see that the text was already handled.
                        dealed = DealVoiceLogic.dealVoice(strTwo, ActivityMiniUnit.this);


                        // Both branches close the overlay; only an unhandled text first speaks
                        // "无法识别".
                        if (!dealed) {
                            TTsUtils.getInstance().speak("无法识别", 3);
                            stop();
                        } else {
                            stop();
                        }

                        break;
                    case FENXI:
                        // A command that DealVoiceLogic already handled is not searched again from
                        // the semantic result.
                        if (dealed) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());

                            // The "results" value is read as a string and every bracket is
                            // removed, turning e.g. "[{...}]" into "{...}", so it is parsed as the
                            // single object inside.
                            String results2 = jsonObject.getString("results");
                            String result = results2.replace("[", "");
                            String result2 = result.replace("]", "");
                            Log.i("mini", "result" + result2);

                            if (TextUtils.isEmpty(result2)) {
                                stop();
                                return;
                            }
                            final JSONObject json = new JSONObject(result2);
                            String type;
                            // An NLU object without "intent" or "slots" closes the overlay.
                            if (json.has("intent")) {
                                type = json.getString("intent");
                            } else {
                                stop();
                                return;
                            }
                            String slots;
                            if (json.has("slots")) {
                                slots = json.getString("slots");
                            } else {
                                stop();
                                return;
                            }

                            JSONObject slotJson = new JSONObject(slots);
                            String target2 = "";
                            // When both slots exist, "user_target" replaces "user_poi"; the
                            // target's brackets are removed so it parses as one object.
                            if (slotJson.has("user_poi")) {
                                target2 = slotJson.getString("user_poi");
                            }
                            if (slotJson.has("user_target")) {
                                target2 = slotJson.getString("user_target");
                            }
                            if (!TextUtils.isEmpty(target2)) {
                                target2 = target2.replace("[", "").replace("]", "");
                            }
                            JSONObject jsons = null;
                            if (!TextUtils.isEmpty(target2)) {
                                jsons = new JSONObject(target2);
                            }
                            // Without a target the handler returns without calling stop(), so the
                            // overlay stays open.
                            if (jsons == null) {
                                return;
                            }
                            final String value = jsons.getString("word");

                            // Takes one snapshot of the volatile point so the null check and the
                            // coordinate reads below use the same object.
                            final LatLngPoint point = latLngPoint;
                            int lang = Tools.getRequestLanguage();

                            Log.i("mini", "type" + type);
                            // "POI" opens SearchActivity with the spoken word as the query and
                            // closes the overlay; "Route" does nothing; "NEARBY" needs a known
                            // position.
                            if (type.equals("POI")) {
                                Intent intent = new Intent(ActivityMiniUnit.this, SearchActivity.class);
                                intent.putExtra("key", value);
                                startActivity(intent);
                                stop();
                            } else if (type.equals("Route")) {
                            } else if (type.equals("NEARBY")) {
                                if (point == null) {
                                    stop();
                                    return;
                                }
                                final double lat = point.dlat;
                                final double lng = point.dlng;
                                // The online nearby search runs on the shared executor with the
                                // current region ids, coordinates and request language; its
                                // callback is where the next screen is chosen.
                                SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        OnlineMapLogic.getInstance().voiceSearch(value, adminId, provinceId, countryId, lat, lng, 100000f, 0, 20, lang, new OnlineMapLogic.OnlineMapCallback() {
                                            @Override
                                            public void onSuccess(Object value, boolean isCache) {
                                                try {
                                                    JSONObject jsonObjectResult = new JSONObject(value.toString());
                                                    String obj = jsonObjectResult.getString("obj");
                                                    JSONObject jsonObjectObj = new JSONObject(obj);
                                                    // The raw obj string is checked for "poitype" first,
                                                    // then "brand": a poitype opens the map's nearby
                                                    // fragment with category and subtype, a brand jumps
                                                    // to the brand page.
                                                    if (!TextUtils.isEmpty(obj)) {
                                                        if (obj.contains("poitype")) {
                                                            String poitypeStr = jsonObjectObj.getString("poitype");
                                                            JSONObject jsonObjectPoitype = new JSONObject(poitypeStr);
                                                            int id = jsonObjectPoitype.getInt("id");
                                                            int parentID = jsonObjectPoitype.getInt("parentID");
                                                            Bundle bundle = new Bundle();
                                                            bundle.putInt("category", parentID);
                                                            bundle.putInt("subType", id);
                                                            int currState = SynoriaApplication.currState;
                                                            // The nearby fragment may scroll only when
                                                            // SynoriaApplication.currState is 0.
                                                            if (currState == 0) {
                                                                bundle.putBoolean("canScroll", true);
                                                            } else {
                                                                bundle.putBoolean("canScroll", false);
                                                            }
                                                            bundle.putString("fragmentName", MapNearFragment.class.getName());
                                                            MapActivity.startMapActivityWithNearSearchFragment(ActivityMiniUnit.this, bundle);
                                                        } else if (obj.contains("brand")) {
                                                            String brandStr = jsonObjectObj.getString("brand");
                                                            JSONObject jsonObjectBrand = new JSONObject(brandStr);
                                                            int brandID = jsonObjectBrand.getInt("brandID");
                                                            int sponsorID = jsonObjectBrand.getInt("sponsorID");
                                                            int poiType = jsonObjectBrand.getInt("poiType");
                                                            int countryID = jsonObjectBrand.getInt("countryID");
                                                            String nameCN = jsonObjectBrand.getString("nameCN");
                                                            PoiFragmentLogic.getInstance().ClickBrandJump(ActivityMiniUnit.this, poiType, sponsorID, brandID, nameCN);
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // The overlay closes after each success, whether or
                                                // not a screen was opened or parsing failed, and
                                                // after each failure.
                                                stop();
                                            }

                                            @Override
                                            public void onFailure(Exception e, String errorMsg) {
                                                stop();
                                            }
                                        });
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            // Any JSON parse failure in the FENXI case is only printed, and stop()
                            // is not called.
                            e.printStackTrace();
                        }

                        break;
                }
            }

        }

    }
}
