/*
 * Shows live navigation figures (GPS time, remaining distance, altitude, current speed, speed
 * limit, current time, arrival time and remaining time) in a swipe-back screen that closes by
 * itself. At start, and again on each position broadcast, a job posted to
 * CommonApplication.zorroHandler fetches a fresh NavRealTimeInfoBean from CTopWnd and sends
 * message 1 to myHandler, which formats every field into the text views. A java.util.Timer holds a
 * FINISH_DELAY countdown: onResume starts it, onPause and onDestroy cancel it, and onTouch stops
 * and restarts it as the user touches the screen. A tap on the blank area, the overlay or the
 * return button closes the screen, and a tap on a row opens the road book.
 */
package com.synoria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.NavRealTimeInfoBean;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.util.Timer;
import java.util.TimerTask;

public class NavInfoRealTimeActivity extends SwipeBackTopActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Replaced whole by each fetch inside the job posted to zorroHandler and read in myHandler, so
     * volatile makes each new reference visible if those run on different threads.
     */
    volatile NavRealTimeInfoBean mRealtimeInfo = new NavRealTimeInfoBean();
    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
    private Button btn_return;
    LinearLayout lin1, lin2, lin3, lin4, lin5, lin6, lin7;
    /**
     * Milliseconds without a touch before FinishTask closes the screen: 6000 ms, six seconds.
     */
    private final long FINISH_DELAY = 6000;
    private ScrollView mScrollView;
    private View layout;
    /**
     * Holds the current countdown and is null until the first onResume. A cancelled
     * java.util.Timer cannot schedule again, so every restart creates a new one.
     */
    private Timer timer;
    /**
     * Touch-down and touch-up points on the blank area or overlay, compared in onTouch to tell a
     * tap from a drag.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    private GPSBroadcastReceiver gpsReceiver;
    /**
     * Read from the launching intent's isAnalogNavi extra, false when absent; it picks the
     * fromFlag passed to the road book.
     */
    private boolean isAnalogNavi;

    private GPSBroadcastReceiver.GpsListener gpsListener=new GPSBroadcastReceiver.GpsListener() {

        @Override
        public void onGpsReceive(Context context, Intent intent) {
            // The fetch runs on zorroHandler's thread, and the views are only touched later in
            // myHandler, which was created on the main thread.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRealtimeInfo = CTopWnd.GetNavRealTimeInfo();
                    Message msg = new Message();
                    msg.what = 1;
                    myHandler.sendMessage(msg);// 在当前窗口中通过Message类对象
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realtime);
        Tools.setStatusBarStyle(NavInfoRealTimeActivity.this, 0, true);
        findview();
        init();
        isAnalogNavi = getIntent().getBooleanExtra("isAnalogNavi", false);
        // Registered here and unregistered in onDestroy, so updates keep arriving for the whole
        // life of the activity, including while it is paused.
        gpsReceiver = new GPSBroadcastReceiver(gpsListener);
        IntentFilter mFilter=new IntentFilter();
        mFilter.addAction("com.synoria.action.service.position");
        registerReceiver(gpsReceiver, mFilter);
    }

    class PositionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * Binds the views and routes input: the blank area, the transparent overlay and each row get
     * both listeners, the scroll view gets only the touch listener, and the return button gets
     * only the click listener.
     */
    private void findview() {

        layout = findViewById(R.id.layout);
        mScrollView= (ScrollView) findViewById(R.id.mScrollView);
        mScrollView.setOnTouchListener(this);
        layout.setOnClickListener(this);
        layout.setOnTouchListener(this);
        tv1 = (TextView) findViewById(R.id.gps_time2);
        tv2 = (TextView) findViewById(R.id.remaining_distance2);
        tv3 = (TextView) findViewById(R.id.altitude2);
        tv4 = (TextView) findViewById(R.id.current_speed2);
        tv5 = (TextView) findViewById(R.id.speed_limit2);
        tv6 = (TextView) findViewById(R.id.current_time2);
        tv7 = (TextView) findViewById(R.id.arrival_time2);
        tv8 = (TextView) findViewById(R.id.remaining_time2);

        lin1 = (LinearLayout) findViewById(R.id.gps_time_lin);
        lin1.setOnClickListener(this);
        lin1.setOnTouchListener(this);
        lin2 = (LinearLayout) findViewById(R.id.remaining_distance_lin);
        lin2.setOnClickListener(this);
        lin2.setOnTouchListener(this);
        lin3 = (LinearLayout) findViewById(R.id.altitude);
        lin3.setOnClickListener(this);
        lin3.setOnTouchListener(this);
        lin4 = (LinearLayout) findViewById(R.id.current_speed);
        lin4.setOnClickListener(this);
        lin4.setOnTouchListener(this);
        lin5 = (LinearLayout) findViewById(R.id.current_time);
        lin5.setOnClickListener(this);
        lin5.setOnTouchListener(this);
        lin6 = (LinearLayout) findViewById(R.id.arrival_time);
        lin6.setOnClickListener(this);
        lin6.setOnTouchListener(this);
        lin7 = (LinearLayout) findViewById(R.id.remaining_time);
        lin7.setOnClickListener(this);
        lin7.setOnTouchListener(this);

        View view = findViewById(R.id.transparentView);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
        btn_return = (Button) findViewById(R.id.btn_return);
        btn_return.setOnClickListener(this);
        // 横屏时左侧留出边距
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            // The cast requires the scroll view's parent to be a LinearLayout; 200 dp is converted
            // to pixels and only the left margin changes.
            LinearLayout.LayoutParams Params1 = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
            Params1.setMargins(Tools.dp2Px(this, 200), Params1.topMargin, Params1.rightMargin, Params1.bottomMargin);
            mScrollView.setLayoutParams(Params1);
        }
    }

    private void init() {
        // Dashes show until the first fetch finishes, and later wherever a value is unavailable.
        restoreDefault();
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mRealtimeInfo = CTopWnd.GetNavRealTimeInfo();
                Message msg = new Message();
                msg.what = 1;
                myHandler.sendMessage(msg);// 在当前窗口中通过Message类对象
            }
        });
    }

    private void restoreDefault() {
        tv1.setText("---");
        tv2.setText("---");
        tv3.setText("---");
        tv4.setText("---");
        tv5.setText("---");
        tv6.setText("---");
        tv7.setText("---");
        tv8.setText("---");
    }

    /**
     * Created with no Looper argument in a field initialiser, so it is bound to the main thread
     * that constructs the activity and may update views.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                tv1.setText(bundle.getString("gps_time"));
                tv2.setText(bundle.getString("remaining_distance2"));
                tv3.setText(bundle.getString("altitude2"));
                tv4.setText(bundle.getString("current_speed2"));
                tv5.setText(bundle.getString("speed_limit2"));
                tv6.setText(bundle.getString("current_time2"));
                tv7.setText(bundle.getString("arrival_time2"));
                tv8.setText(bundle.getString("remaining_time2"));
                // Time, altitude and current speed need a GPS fix; without one they show dashes.
                // lGPStime is multiplied by 1000 because CalTime takes milliseconds, as
                // System.currentTimeMillis is passed to it below; for example, 60 s becomes 60000
                // ms.
                if (mRealtimeInfo.isbGPSValid()) {
                    tv1.setText(UnitConvert.CalTime(mRealtimeInfo.getlGPStime() * 1000,true));
                    tv3.setText(UnitConvert.GetAltitudeDisValue(mRealtimeInfo.getnHeight()));

                    // isbSLkph picks the unit for both speeds: a km/h figure is shown as is,
                    // otherwise ChangeSpeedToMile converts it.
                    if (mRealtimeInfo.isbSLkph()) {
                        tv4.setText(mRealtimeInfo.getnCurSpeed() + " Km/h");
                    } else {
                        tv4.setText(UnitConvert.ChangeSpeedToMile(mRealtimeInfo.getnCurSpeed()));
                    }
                } else {
                    tv1.setText("---");
                    tv3.setText("---");
                    tv4.setText("---");
                }

                // -1 means no limit is known and shows dashes; any other value, including 0, is
                // formatted.
                if (mRealtimeInfo.getnSpeedLimit() != -1) {
                    if (mRealtimeInfo.isbSLkph()) {
                        tv5.setText(mRealtimeInfo.getnSpeedLimit() + " km/h");
                    } else {
                        tv5.setText(UnitConvert.ChangeSpeedToMile(mRealtimeInfo.getnSpeedLimit()));
                    }
                } else {
                    tv5.setText("---");
                }

                tv2.setText(UnitConvert.ChangeUnit(mRealtimeInfo.getnRemainDis()));

                // One clock reading feeds both the current time and the arrival time. For example,
                // an nRemainTime of 90 s gives an arrival 90,000 ms after l, while CalRemainTime
                // formats the 90 s itself.
                long l = System.currentTimeMillis();
                tv6.setText(UnitConvert.CalTime(l,false));
                long remaindLong = l + mRealtimeInfo.getnRemainTime() * 1000;
                tv7.setText(UnitConvert.CalTime(remaindLong, false));
                tv8.setText(UnitConvert.CalRemainTime(mRealtimeInfo.getnRemainTime()));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending countdown so FinishTask cannot fire after destruction, then drops the
        // receiver registered in onCreate.
        if (timer != null) {
            timer.cancel();
        }
        if(gpsReceiver!=null){
            unregisterReceiver(gpsReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The blank area, overlay and return button close the screen with no exit animation; any
        // other clicked view is one of the rows.
        if (id == R.id.transparentView || id == R.id.btn_return || id == R.id.layout) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            // A row opens the road book; from a simulated drive it can start the simulation
            // again, and then this screen closes too (REQUEST_TO_ROUTE_BOOK).
            Intent intent = new Intent(this, RouteBookActivity.class);
            // fromFlag is 3 for a simulated drive and 2 otherwise.
            intent.putExtra("fromFlag", isAnalogNavi ? 3 : 2);
            startActivityForResult(intent, REQUEST_TO_ROUTE_BOOK);
        }
    }

    /**
     * Request code matched in onActivityResult, where a RESULT_OK from the road book closes this
     * screen as well.
     */
    private final int REQUEST_TO_ROUTE_BOOK = 1000;

    // 6秒延迟
    @Override
    protected void onResume() {
        super.onResume();
        // Cancels a countdown left over from an earlier resume, so only one FinishTask is pending,
        // then starts a fresh FINISH_DELAY countdown.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new FinishTask(), FINISH_DELAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels only; onResume builds a new Timer because a cancelled one cannot be reused.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == REQUEST_TO_ROUTE_BOOK && resultCode == RESULT_OK){
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Runs on the Timer's own background thread FINISH_DELAY ms after it is scheduled, unless the
     * timer is cancelled first.
     */
    public class FinishTask extends TimerTask {
        @Override
        public void run() {
            NavInfoRealTimeActivity.this.finish();
            NavInfoRealTimeActivity.this.overridePendingTransition(0, 0);
        }
    }

    // 点击空白区域关闭，触摸其他区域时重新计时
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A finger going down stops the countdown. Lifting it either closes the screen or starts a
        // new FINISH_DELAY countdown; a cancelled gesture starts a new one too.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the blank area and overlay record a start point, but the countdown stops for
            // any view. timer is non-null here because onResume has already run.
            if (view.getId() == R.id.transparentView || view.getId() == R.id.layout) {
                x1 = event.getX();
                y1 = event.getY();
            }
            timer.cancel();
            timer.purge();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (view.getId() == R.id.transparentView || view.getId() == R.id.layout) {
                x2 = event.getX();
                y2 = event.getY();
                // A tap moves less than 40 px on both axes. Down at (100, 200) and up at (130,
                // 215) differ by 30 and 15, so the screen closes; up at (100, 250) differs by 50,
                // so the countdown restarts instead.
                if (Math.abs(x1 - x2) < 40f && Math.abs(y1 - y2) < 40f) {
                    finish();
                    return false;
                }
                timer = new Timer();
                timer.schedule(new FinishTask(), FINISH_DELAY);
            } else {
                // The scroll view gets the up of a drag it took over, after the cancel below has
                // already restarted the countdown.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new FinishTask(), FINISH_DELAY);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            timer.cancel();
            timer = new Timer();
            timer.schedule(new FinishTask(), FINISH_DELAY);
        }
        // Returning true consumes every event on the blank area and overlay, so closing on touch
        // comes from the tap test above rather than from their click handling. Rows and the scroll
        // view return false and keep their clicks and scrolling.
        if (view.getId() == R.id.transparentView || view.getId() == R.id.layout) {
            return true;
        } else {
            return false;
        }

    }
}
