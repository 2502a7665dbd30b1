/*
 * Shows a scrollable grid of road-warning icons, lets the user pick one, and returns its integer
 * code to the caller as the "nType" extra with RESULT_OK. The icons load asynchronously: initImage
 * requests each code through getImageName, which posts the name lookup to
 * CommonApplication.zorroHandler and sends the result to mHandler, whose switch routes it to the
 * matching ImageView. The same integer codes appear in initImage, in the handleMessage cases and
 * in onClick, so a new warning type has to be added in all three places. A Timer closes the screen
 * after FINISH_DELAY of inactivity; onResume starts it, onPause cancels it and touches restart it.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.Timer;
import java.util.TimerTask;

public class TrafficMapActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Icon targets that mHandler fills in once each warning icon name arrives; each field pairs
     * with exactly one code in handleMessage.
     */
    private ImageView imageTrafficLight;
    private ImageView imageStop;
    private ImageView imageYield;
    private ImageView imageCrossingFromRight;
    private ImageView imageBendToLeft;
    private ImageView imageBendToRight;
    private ImageView imageDoubendRight;
    private ImageView imageDoubleBendLeft;
    private ImageView imagePriority;
    private ImageView imageOvertaking;
    private ImageView imageEndOfCar;
    private ImageView imageEndOfVehicles;
    private ImageView imageAccident;

    private ImageView imageRoadClosed;
    private ImageView imageMissRoad;

    private ImageView imageHillUp;
    private ImageView imageRailwayNoGuard;
    private ImageView imageLanemergencenter;
    private TextView topText;
    /**
     * The ScrollView and its inner layout also get the touch listener, so scrolling the list
     * counts as activity and postpones the auto-close.
     */
    private ScrollView mScrollView;
    private LinearLayout layout;

    // warning type chosen by the user, returned as the "nType" result extra
    private int nType=0;
    private View btnBack;
    /**
     * Clickable rows that wrap the icons; onClick maps each row's id to a warning code, and
     * onTouch on each row restarts the idle timer.
     */
    private View layoutTrafficLight;

    private View layoutStop;
    private View layoutYield;
    private View layoutCrossingFromRight;
    private View layoutBendtoleft;
    private View layoutBendtoright;
    private View layoutDoubendRight;
    private View layoutDoubleBendLeft;
    private View layoutPriority;
    private View layoutOvertaking;
    private View layoutEndOfCar;
    private View layoutEndOfVehicles;
    private View layoutAccident;

    private View layoutRoadClosed;
    private View layoutMissRoad;

    private View layoutHillUp;
    private View layoutRailwayNoGuard;
    private View layoutLanemergencenter;

    // the screen closes itself after this long without touches
    private static final long FINISH_DELAY = 3*1000*2;
    /**
     * A new instance is assigned after each cancel because a cancelled java.util.Timer accepts no
     * further tasks; FINISH_DELAY works out to 3*1000*2 = 6000 ms, or 6 seconds.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trafficmap);
        // initView runs first so that the ImageView fields are assigned before any icon result can
        // reach mHandler.
        initView();
        initImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh Timer is created on each resume because onPause cancelled the previous one; the
        // task fires after 6000 ms unless a touch cancels it.
        timer = new Timer();
        timer.schedule(new FinishTask(), FINISH_DELAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pending auto-close while the screen is not in the foreground.
        timer.cancel();
    }

    private void initImage(){
        // Requests all 18 icons; each call returns at once and the image appears later, and
        // arrival order does not matter because each message carries its own code.
        getImageName(99);
        getImageName(20);
        getImageName(42);
        getImageName(37);

        getImageName(12);
        getImageName(13);
        getImageName(14);
        getImageName(15);
        getImageName(6);
        getImageName(1);

        getImageName(7);
        getImageName(11);
        getImageName(34);
        getImageName(8);
        getImageName(10);
        getImageName(18);

        getImageName(193);
        getImageName(194);
    }

    /**
     * The parameter shadows the field nType and only the parameter is used, so loading icons never
     * changes the user's selection; the result comes back as a Message whose what is the code and
     * whose obj is the looked-up path.
     */
    private void getImageName(final int nType){
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String filePath = CTopWnd.GetWarningIconAliasName(nType);
                mHandler.sendMessage(mHandler.obtainMessage(nType, filePath));
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to that thread's looper, and handleMessage runs there, where the ImageView fields are
     * updated.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The path is shortened with Tools.cutPicName before it goes to PoiLogic; the cast
            // expects obj to be the String that getImageName sent.
            String name = Tools.cutPicName((String) msg.obj);
            // A code without a case is ignored and leaves its icon blank; 14 fills
            // imageDoubleBendLeft and 15 fills imageDoubendRight, matching the mapping in onClick.
            switch (msg.what) {
                case 99:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageTrafficLight,true);
                    break;
                case 20:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageStop,true);
                    break;
                case 42:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageYield,true);
                    break;
                case 37:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageCrossingFromRight,true);
                    break;
                case 12:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageBendToLeft,true);
                    break;
                case 13:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageBendToRight,true);
                    break;
                case 14:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageDoubleBendLeft,true);
                    break;
                case 15:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageDoubendRight,true);
                    break;
                case 6:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imagePriority,true);
                    break;
                case 1:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageOvertaking,true);
                    break;
                case 7:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageEndOfCar,true);
                    break;
                case 11:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageEndOfVehicles,true);
                    break;
                case 34:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageAccident,true);
                    break;
                case 8:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageLanemergencenter,true);
                    break;
                case 10:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageRailwayNoGuard,true);
                    break;
                case 18:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageHillUp,true);
                    break;
                case 193:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageRoadClosed,true);
                    break;
                case 194:
                    PoiLogic.getInstance().displayPoiBrandPic(TrafficMapActivity.this,name,null,imageMissRoad,true);
                    break;
            }
        }
    };

    public void initView(){
        // The title bar views come from the com.login resource package, while the warning rows
        // come from com.synoria.worldlist.
        topText=(TextView)findViewById(com.login.R.id.top_bar_title);
        topText.setText(com.login.R.string.sMap);
        btnBack=findViewById(com.login.R.id.btnBack);


        // Each row gets a click listener that picks its code and, further down, a touch listener
        // that restarts the idle timer; the ImageView inside the row is kept for mHandler.
        layoutTrafficLight=findViewById(R.id.layoutTrafficLight);
        layoutTrafficLight.setOnClickListener(this);
        imageTrafficLight =(ImageView)findViewById(R.id.imageTrafficLight);
        layoutStop=findViewById(R.id.layoutStop);
        layoutStop.setOnClickListener(this);
        imageStop=(ImageView)findViewById(R.id.imageStop);
        layoutYield =findViewById(R.id.layoutYield);
        layoutYield.setOnClickListener(this);
        imageYield =(ImageView)findViewById(R.id.imageYield);
        layoutAccident =findViewById(R.id.layoutAccident);
        layoutAccident.setOnClickListener(this);
        imageAccident =(ImageView)findViewById(R.id.imageAccident);
        layoutBendtoleft =findViewById(R.id.layoutBendtoleft);
        layoutBendtoleft.setOnClickListener(this);
        imageBendToLeft =(ImageView)findViewById(R.id.imageBendToLeft);
        layoutBendtoright =findViewById(R.id.layoutBendtoright);
        layoutBendtoright.setOnClickListener(this);
        imageBendToRight =(ImageView)findViewById(R.id.imageBendToRight);
        layoutDoubendRight =findViewById(R.id.layoutDoubendRight);
        layoutDoubendRight.setOnClickListener(this);
        imageDoubendRight =(ImageView)findViewById(R.id.imageDoubendRight);
        layoutDoubleBendLeft =findViewById(R.id.layoutDoubleBendLeft);
        layoutDoubleBendLeft.setOnClickListener(this);
        imageDoubleBendLeft =(ImageView)findViewById(R.id.imageDoubleBendLeft);
        layoutPriority =findViewById(R.id.layoutPriority);
        layoutPriority.setOnClickListener(this);
        imagePriority =(ImageView)findViewById(R.id.imagePriority);
        layoutOvertaking =findViewById(R.id.layoutOvertaking);
        layoutOvertaking.setOnClickListener(this);
        imageOvertaking =(ImageView)findViewById(R.id.imageOvertaking);
        layoutEndOfCar =findViewById(R.id.layoutEndOfCar);
        layoutEndOfCar.setOnClickListener(this);
        imageEndOfCar =(ImageView)findViewById(R.id.imageEndOfCar);
        layoutEndOfVehicles =findViewById(R.id.layoutEndOfVehicles);
        layoutEndOfVehicles.setOnClickListener(this);
        imageEndOfVehicles =(ImageView)findViewById(R.id.imageEndOfVehicles);
        layoutRoadClosed =findViewById(R.id.layoutRoadClosed);
        layoutRoadClosed.setOnClickListener(this);
        imageRoadClosed =(ImageView)findViewById(R.id.imageRoadClosed);
        layoutMissRoad =findViewById(R.id.layoutMissRoad);
        layoutMissRoad.setOnClickListener(this);
        imageMissRoad =(ImageView)findViewById(R.id.imageMissRoad);
        layoutHillUp =findViewById(R.id.layoutHillUp);
        layoutHillUp.setOnClickListener(this);
        imageHillUp =(ImageView)findViewById(R.id.imageHillUp);
        layoutRailwayNoGuard =findViewById(R.id.layoutRailwayNoGuard);
        layoutRailwayNoGuard.setOnClickListener(this);
        imageRailwayNoGuard =(ImageView)findViewById(R.id.imageRailwayNoGuard);
        layoutLanemergencenter =findViewById(R.id.layoutLanemergencenter);
        layoutLanemergencenter.setOnClickListener(this);
        imageLanemergencenter =(ImageView)findViewById(R.id.imageLanemergencenter);
        layoutCrossingFromRight =findViewById(R.id.layoutCrossingFromRight);
        layoutCrossingFromRight.setOnClickListener(this);
        imageCrossingFromRight =(ImageView)findViewById(R.id.imageCrossingFromRight);

        btnBack.setOnClickListener(this);

        // Touch listeners on every row, on the container and on the ScrollView mean that any touch
        // inside the list postpones the auto-close.
        layoutTrafficLight.setOnTouchListener(this);
        layoutStop.setOnTouchListener(this);
        layoutYield.setOnTouchListener(this);
        layoutAccident.setOnTouchListener(this);
        layoutBendtoleft.setOnTouchListener(this);
        layoutBendtoright.setOnTouchListener(this);
        layoutDoubendRight.setOnTouchListener(this);
        layoutDoubleBendLeft.setOnTouchListener(this);
        layoutPriority.setOnTouchListener(this);
        layoutOvertaking.setOnTouchListener(this);
        layoutEndOfCar.setOnTouchListener(this);
        layoutEndOfVehicles.setOnTouchListener(this);
        layoutRoadClosed.setOnTouchListener(this);
        layoutMissRoad.setOnTouchListener(this);
        layoutHillUp.setOnTouchListener(this);
        layoutRailwayNoGuard.setOnTouchListener(this);
        layoutLanemergencenter.setOnTouchListener(this);
        layoutCrossingFromRight.setOnTouchListener(this);

        layout =(LinearLayout)findViewById(R.id.layout);
        layout.setOnTouchListener(this);
        mScrollView =(ScrollView)findViewById(R.id.ScrollView);
        mScrollView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked row's id to its warning code; an id with no branch leaves nType at its
        // last value, which is 0 if nothing was chosen before.
        int id = v.getId();
        if (id == R.id.layoutTrafficLight) {
            nType=99;
        } else if (id == R.id.layoutStop) {
            nType=20;
        } else if (id == R.id.layoutYield) {
            nType=42;
        } else if (id == R.id.layoutCrossingFromRight) {
            nType=37;
        } else if (id == R.id.layoutBendtoleft) {
            nType=12;
        } else if (id == R.id.layoutBendtoright) {
            nType=13;
        } else if (id == R.id.layoutDoubendRight) {
            nType=15;
        } else if (id == R.id.layoutDoubleBendLeft) {
            nType=14;
        } else if (id == R.id.layoutPriority) {
            nType=6;
        } else if (id == R.id.layoutOvertaking) {
            nType=1;
        } else if (id == R.id.layoutEndOfCar) {
            nType=7;
        } else if (id == R.id.layoutEndOfVehicles) {
            nType=11;
        } else if (id == R.id.layoutHillUp) {
            nType=18;
        } else if (id == R.id.layoutRailwayNoGuard) {
            nType=10;
        } else if (id == R.id.layoutLanemergencenter) {
            nType=8;
        } else if (id == R.id.layoutAccident) {
            nType=34;
        } else if (id == R.id.layoutRoadClosed) {
            nType=193;
        } else if (id == R.id.layoutMissRoad) {
            nType=194;
        } else if (id == com.login.R.id.btnBack) {
            finish();
        }
        // The chosen code goes back in the "nType" extra with RESULT_OK and the screen closes; for
        // example, tapping layoutStop returns nType 20.
        Intent in=new Intent();
        in.putExtra("nType", nType);
        setResult(RESULT_OK,in);
        finish();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN cancels the countdown and purges its queue so the screen does not close in
        // the middle of a touch; ACTION_UP starts a new 6000 ms countdown on a fresh Timer.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            timer.cancel();
            timer.purge();
        }else if(event.getAction()==MotionEvent.ACTION_UP){
            timer=new Timer();
            timer.schedule(new FinishTask(), FINISH_DELAY);
        }
        // Returning false leaves the event unconsumed, so the views' click handling and scrolling
        // still run.
        return false;
    }

    /**
     * Runs on the Timer's own thread once FINISH_DELAY passes without a cancel, and closes the
     * screen without setting a result, so the caller receives no nType extra.
     */
    public class FinishTask extends TimerTask {
        @Override
        public void run() {
            finish();
        }
    }
}
