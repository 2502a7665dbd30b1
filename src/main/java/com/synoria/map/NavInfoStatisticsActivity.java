/*
 * Shows trip statistics (total distance, highest and lowest altitude, total, driving and stopping
 * time, and top, average and average driving speed) in a swipe-back screen that closes by itself.
 * At start, and again on each position broadcast, a job posted to CommonApplication.zorroHandler
 * fetches a NavStatisticBean from CTopWnd and sends message 1 to myHandler, which calls
 * setInformation on the main thread. A java.util.Timer counts FINISH_DELAY down from onResume;
 * onPause and touches stop it, and touches restart it. The reset view zeroes the display at once
 * and asks CTopWnd, on zorroHandler, to reset its statistics.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import com.synoria.bean.NavStatisticBean;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;

import java.util.Timer;
import java.util.TimerTask;

public class NavInfoStatisticsActivity extends SwipeBackTopActivity implements View.OnTouchListener {
    /**
     * Replaced whole by each fetch on zorroHandler's thread and read by setInformation on the main
     * thread.
     */
    NavStatisticBean mStatisticsMsg = new NavStatisticBean();
    private TextView total_distance, max_altitude, min_altitude, total_time, driving_time, stopping_time, max_speed, average_speed, average_drive, reset;
    private LinearLayout ll1, ll2, ll3, ll4, ll5, ll6, ll7, ll8, ll9;
    /**
     * Milliseconds without a touch before FinishTask closes the screen: six seconds.
     */
    private final long FINISH_DELAY = 6000;
    private ScrollView mScrollView;
    private View layout;
    /**
     * Current countdown. A cancelled Timer cannot schedule again, so every restart builds a new
     * one; it stays null until the first onResume.
     */
    private Timer timer;
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    private Button btn_return;
    private GPSBroadcastReceiver gpsReceiver;

    /**
     * Bound to the main thread that constructs the activity, so setInformation may touch views;
     * message 1 is the only one handled.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setInformation();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eco_driving);
        Tools.setStatusBarStyle(NavInfoStatisticsActivity.this, 0, true);
        findView();
        init();
        // Registered here and removed in onDestroy, so a fresh fetch follows every position
        // broadcast while the activity exists.
        gpsReceiver = new GPSBroadcastReceiver(gpsListener);
        IntentFilter mFilter=new IntentFilter();
        mFilter.addAction("com.synoria.action.service.position");
        registerReceiver(gpsReceiver, mFilter);
    }

    private GPSBroadcastReceiver.GpsListener gpsListener=new GPSBroadcastReceiver.GpsListener() {

        @Override
        public void onGpsReceive(Context context, Intent intent) {
            // CTopWnd is queried only on zorroHandler, and the result comes back through
            // myHandler.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    mStatisticsMsg = CTopWnd.GetNavStatistic();
                    Message msg = new Message();
                    msg.what = 1;
                    myHandler.sendMessage(msg);// 在当前窗口中通过Message类对象
                }
            });

        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        // onResume schedules a new countdown.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(gpsReceiver!=null){
            unregisterReceiver(gpsReceiver);
        }
    }

    /**
     * Only the blank area, overlay and return button get click listeners, and each one closes the
     * screen. Rows and the scroll view get only the touch listener, so touching them just restarts
     * the countdown.
     */
    private void findView() {
        reset = (TextView) findViewById(R.id.reset);
        layout = findViewById(R.id.layout);
        mScrollView= (ScrollView) findViewById(R.id.mScrollView);
        mScrollView.setOnTouchListener(this);
        layout.setOnTouchListener(this);
        total_distance = (TextView) findViewById(R.id.total_distance2);
        max_altitude = (TextView) findViewById(R.id.max_altitude2);
        min_altitude = (TextView) findViewById(R.id.min_altitude2);
        total_time = (TextView) findViewById(R.id.total_time2);
        driving_time = (TextView) findViewById(R.id.driving_time2);
        stopping_time = (TextView) findViewById(R.id.stopping_time2);
        max_speed = (TextView) findViewById(R.id.max_speed2);
        average_speed = (TextView) findViewById(R.id.average_speed2);
        average_drive = (TextView) findViewById(R.id.average_drive2);
        ll1 = (LinearLayout) findViewById(R.id.layout_distance);
        ll2 = (LinearLayout) findViewById(R.id.layout_max_altitude);
        ll3 = (LinearLayout) findViewById(R.id.layout_min_altitude);
        ll4 = (LinearLayout) findViewById(R.id.layout_total_time);
        ll5 = (LinearLayout) findViewById(R.id.layout_driving_time);
        ll6 = (LinearLayout) findViewById(R.id.layout_stopping_time);
        ll7 = (LinearLayout) findViewById(R.id.layout_max_speed);
        ll8 = (LinearLayout) findViewById(R.id.layout_avarage_speed);
        ll9 = (LinearLayout) findViewById(R.id.layout_average_drive);
        ll1.setOnTouchListener(this);
        ll2.setOnTouchListener(this);
        ll3.setOnTouchListener(this);
        ll4.setOnTouchListener(this);
        ll5.setOnTouchListener(this);
        ll6.setOnTouchListener(this);
        ll7.setOnTouchListener(this);
        ll8.setOnTouchListener(this);
        ll9.setOnTouchListener(this);
        View view = findViewById(R.id.transparentView);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_return = (Button) findViewById(R.id.btn_return);
        btn_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // 横屏时左侧留出边距
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The cast requires the scroll view's parent to be a LinearLayout; only the left
            // margin changes, to 200 dp converted to pixels.
            LinearLayout.LayoutParams Params1 = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
            Params1.setMargins(Tools.dp2Px(this, 200), Params1.topMargin, Params1.rightMargin, Params1.bottomMargin);
            mScrollView.setLayoutParams(Params1);
        }

    }

    private void init() {
        // Zeros show until the first fetch arrives.
        restoreDefault();
        CommonApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                mStatisticsMsg = CTopWnd.GetNavStatistic();
                Message msg = new Message();
                msg.what = 1;
                myHandler.sendMessage(msg);// 在当前窗口中通过Message类对象
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancelling the old timer first leaves exactly one FinishTask pending after each resume.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new FinishTask(), FINISH_DELAY);
    }

    /**
     * Acts only for the reset view and ignores any other. It zeroes the display first, then
     * restarts the countdown so the reset counts as activity. Last, it posts ResetNavStatistic to
     * zorroHandler, the thread that also fetches, so a fetch already queued there runs before the
     * reset; the reset values show from the next broadcast.
     */
    public void onclick(View v) {
        if (v.getId() == R.id.reset) {
            restoreDefault();
            timer.cancel();
            timer.purge();
            timer = new Timer();
            timer.schedule(new FinishTask(), FINISH_DELAY);
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    CTopWnd.ResetNavStatistic();
                }
            });
        }
    }

    /**
     * Altitudes go through the same ChangeUnit as distance, the three times go through
     * CalRemainTime, and all three speeds go through ChangeSpeedToMile.
     */
    private void setInformation() {
        // 单位换算
        total_distance.setText(UnitConvert.ChangeUnit(mStatisticsMsg.getnTotalDistance()));
        max_altitude.setText(UnitConvert.ChangeUnit(mStatisticsMsg.getnMaxheight()));
        min_altitude.setText(UnitConvert.ChangeUnit(mStatisticsMsg.getnMinHeight()));
        total_time.setText(UnitConvert.CalRemainTime(mStatisticsMsg.getnTotalTime()));
        driving_time.setText(UnitConvert.CalRemainTime(mStatisticsMsg.getnDriveTime()));
        stopping_time.setText(UnitConvert.CalRemainTime(mStatisticsMsg.getnStopTime()));
        max_speed.setText(UnitConvert.ChangeSpeedToMile(mStatisticsMsg.getnMaxSpeed()));
        average_speed.setText(UnitConvert.ChangeSpeedToMile(mStatisticsMsg.getnAvgSpeed()));
        average_drive.setText(UnitConvert.ChangeSpeedToMile(mStatisticsMsg.getnAvgDriveSpeed()));
    }

    /**
     * Puts zero in every field using the same converters as setInformation for distance, altitude
     * and speed, while the three times are written directly as "0 s".
     */
    private void restoreDefault() {
        total_distance.setText(UnitConvert.ChangeUnit(0));
        max_altitude.setText(UnitConvert.ChangeUnit(0));
        min_altitude.setText(UnitConvert.ChangeUnit(0));
        total_time.setText("0 s");
        driving_time.setText("0 s");
        stopping_time.setText("0 s");
        max_speed.setText(UnitConvert.ChangeSpeedToMile(0));
        average_speed.setText(UnitConvert.ChangeSpeedToMile(0));
        average_drive.setText(UnitConvert.ChangeSpeedToMile(0));
    }

    /**
     * Runs on the Timer's background thread FINISH_DELAY ms after it is scheduled, and calls
     * finish with no transition override.
     */
    public class FinishTask extends TimerTask {
        @Override
        public void run() {
            finish();
        }
    }

    // 点击空白区域关闭，触摸其他区域时重新计时
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Down stops the countdown. Up either closes the screen on a tap or restarts the
        // countdown. Cancel restarts the countdown.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the blank area and overlay record a start point, but any touch stops the
            // countdown. timer is set here because onResume has already run.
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
                // Tap test: a move under 40 px on both axes closes the screen. Down at (50, 80)
                // and up at (70, 110) differ by 20 and 30 and close it; a 45 px sideways move
                // restarts the countdown instead.
                if (Math.abs(x1 - x2) < 40f && Math.abs(y1 - y2) < 40f) {
                    this.finish();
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
        // true consumes the blank area's and overlay's events, so closing on touch comes from the
        // tap test above rather than from the click listeners set in findView. Rows and the scroll
        // view return false, which keeps scrolling working.
        if (view.getId() == R.id.transparentView || view.getId() == R.id.layout) {
            return true;
        } else {
            return false;
        }
    }
}
