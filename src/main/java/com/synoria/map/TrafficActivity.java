/*
 * Shows a scrollable list of traffic sign rows. Tapping a row returns its numeric code as the
 * "nType" extra of a RESULT_OK intent and closes the screen. The countryType intent extra hides or
 * shows some rows and swaps the risk-area image. A Timer started in onResume closes the screen
 * after FINISH_DELAY. Any touch cancels the timer on press and starts a new one on release, and
 * onPause cancels it.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.worldlist.R;

import java.util.Timer;
import java.util.TimerTask;

public class TrafficActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{
    private LinearLayout layout;
    private ScrollView mScrollView;
    private Timer timer;
    /**
     * 6 * 1000 ms, so the screen closes after six seconds without a touch.
     */
    private static final long FINISH_DELAY = 6*1000;
    private TextView topText;
    private View btnBack;
    /**
     * Code returned to the caller. It is set only in onClick.
     */
    private int nType = 0;
    private ImageView imgRiskArea;
    private int countryType;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic);
		// The default of -1 matches neither branch in initView, so all rows keep their layout
		// visibility.
		countryType = getIntent().getIntExtra("countryType", -1);
		initView();
	}

    public void initView() {
        layout = (LinearLayout) findViewById(R.id.layout);
        // The same touch listener is set on the container, the scroll view and every row, so a
        // touch anywhere restarts the close timer.
        layout.setOnTouchListener(this);
        mScrollView = (ScrollView) findViewById(R.id.ScrollView);
        mScrollView.setOnTouchListener(this);
        topText = (TextView) findViewById(com.login.R.id.top_bar_title);
        topText.setText(com.login.R.string.sTrafficSigns);
        btnBack = findViewById(com.login.R.id.btnBack);
        btnBack.setOnClickListener(this);
        View BusLanesCamera = findViewById(R.id.layoutBusLanesCamera);
        BusLanesCamera.setOnClickListener(this);
        View layoutForbidTurn = findViewById(R.id.layoutForbidTurn);
        layoutForbidTurn.setOnClickListener(this);
        View layoutEnterExit = findViewById(R.id.layoutEnterExit);
        layoutEnterExit.setOnClickListener(this);
        View layoutSectionStart = findViewById(R.id.layoutSectionStart);
        layoutSectionStart.setOnClickListener(this);
        View layoutSectionEnd = findViewById(R.id.layoutSectionEnd);
        layoutSectionEnd.setOnClickListener(this);
        View layoutDistance = findViewById(R.id.layoutDistance);
        layoutDistance.setOnClickListener(this);
        View layoutDangerZone = findViewById(R.id.layoutDangerZone);
        layoutDangerZone.setOnClickListener(this);
        View layoutIncident = findViewById(R.id.layoutIncident);
        layoutIncident.setOnClickListener(this);
        View layoutLaneClose = findViewById(R.id.layoutlaneClose);
        layoutLaneClose.setOnClickListener(this);
        View layoutRoadClose = findViewById(R.id.layoutRoadClose);
        layoutRoadClose.setOnClickListener(this);
        View layoutRoadHazard = findViewById(R.id.layoutRoadHazard);
        layoutRoadHazard.setOnClickListener(this);
        View layoutStrongWind = findViewById(R.id.layoutStrongWind);
        layoutStrongWind.setOnClickListener(this);
        View layoutRain = findViewById(R.id.layoutRain);
        layoutRain.setOnClickListener(this);
        View layoutHeavyFog = findViewById(R.id.layoutHeavyFog);
        layoutHeavyFog.setOnClickListener(this);
        View layoutIce = findViewById(R.id.layoutIce);
        layoutIce.setOnClickListener(this);
        View layoutSnow = findViewById(R.id.layoutSnow);
        layoutSnow.setOnClickListener(this);
        View layoutHail = findViewById(R.id.layoutHail);
        layoutHail.setOnClickListener(this);
        View layoutRiskArea = findViewById(R.id.layoutRiskArea);
        layoutRiskArea.setOnClickListener(this);
        imgRiskArea = (ImageView) findViewById(R.id.imgRiskArea);
        BusLanesCamera.setOnTouchListener(this);
        layoutForbidTurn.setOnTouchListener(this);
        layoutEnterExit.setOnTouchListener(this);
        layoutSectionStart.setOnTouchListener(this);
        layoutSectionEnd.setOnTouchListener(this);
        layoutDistance.setOnTouchListener(this);
        layoutDangerZone.setOnTouchListener(this);
        layoutIncident.setOnTouchListener(this);
        layoutLaneClose.setOnTouchListener(this);
        layoutRoadClose.setOnTouchListener(this);
        layoutRoadHazard.setOnTouchListener(this);
        layoutStrongWind.setOnTouchListener(this);
        layoutRain.setOnTouchListener(this);
        layoutHeavyFog.setOnTouchListener(this);
        layoutIce.setOnTouchListener(this);
        layoutSnow.setOnTouchListener(this);
        layoutHail.setOnTouchListener(this);
        layoutRiskArea.setOnTouchListener(this);
        View view = findViewById(R.id.view);
        // Country 0 hides the section and distance rows, shows the turn and enter/exit rows, and
        // swaps the risk-area image. Country 1 also hides the bus-lane camera row and shows the
        // danger-zone row.
        if(countryType == 0)
        {
        	layoutSectionStart.setVisibility(View.GONE);
        	layoutSectionEnd.setVisibility(View.GONE);
        	layoutDistance.setVisibility(View.GONE);
        	layoutForbidTurn.setVisibility(View.VISIBLE);
        	layoutEnterExit.setVisibility(View.VISIBLE);   
        	imgRiskArea.setImageDrawable(this.getResources().getDrawable(com.login.R.drawable.z_205_122_cn));
        }
        else if(countryType == 1)
        {
        	BusLanesCamera.setVisibility(View.GONE);
        	layoutSectionStart.setVisibility(View.GONE);
        	layoutSectionEnd.setVisibility(View.GONE);
        	layoutDistance.setVisibility(View.GONE);
        	layoutDangerZone.setVisibility(View.VISIBLE);
        	// INVISIBLE keeps the view's space in the layout, unlike GONE.
        	view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new Timer is made each time, because a cancelled java.util.Timer cannot schedule
        // further tasks.
        timer= new Timer();
        timer.schedule(new FinishTask(), FINISH_DELAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel drops the pending close task, so the screen does not close while it is in the
        // background. purge clears the cancelled task from the queue.
        timer.cancel();
        timer.purge();
    }
    
	@Override
	public void onClick(View v) {
		 int id = v.getId();
		 // Maps each row id to its sign code, e.g. the rain row gives 142.
		 if (id == R.id.layoutBusLanesCamera) {
	     	nType = 112;
		 } else if (id == R.id.layoutForbidTurn) {
	     	nType = 115;
		 } else if (id == R.id.layoutIncident) {
	     	nType = 161;
		 } else if (id == R.id.layoutEnterExit) {
	     	nType = 114;
		 } else if (id == R.id.layoutlaneClose) {
	     	nType = 164;
		 } else if (id == R.id.layoutRoadClose) {
	     	nType = 165;
		 } else if (id == R.id.layoutRoadHazard) {
	     	nType = 166;
		 } else if (id == R.id.layoutStrongWind) {
	     	nType = 143;
		 } else if (id == R.id.layoutRain) {
	     	nType = 142;
		 } else if (id == R.id.layoutHeavyFog) {
	     	nType = 141;
		 } else if (id == R.id.layoutIce) {
	     	nType = 145;
		 } else if (id == R.id.layoutSnow) {
	     	nType = 146;
		 } else if (id == R.id.layoutHail) {
	     	nType = 144;
		 } else if (id == R.id.layoutSectionStart) {
	     	nType = 103;
		 } else if (id == R.id.layoutSectionEnd) {
	     	nType = 104;
		 } else if (id == R.id.layoutDistance) {
	     	nType = 113;
		 } else if (id == R.id.layoutDangerZone) {
	     	nType = 110;
		 } else if (id == R.id.layoutRiskArea) {
	    	nType = 122;
		 } else if (id == com.login.R.id.btnBack) {
	     	finish();
	     	return;
		 }
		 // Any other click returns the current nType.
		 Intent intent = new Intent();
		 intent.putExtra("nType", nType);
		 setResult(RESULT_OK,intent);
		 finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // A press stops the countdown, and a release starts a new six-second one with a new Timer,
        // since the cancelled one cannot be reused.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            timer.cancel();
            timer.purge();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            timer = new Timer();
            timer.schedule(new FinishTask(), FINISH_DELAY);
        }
		// Returning false leaves the event unconsumed, so clicks and scrolling still reach the
		// views.
		return false;
	}
	
    /**
     * Runs on the Timer's own background thread and calls finish on the activity from there.
     */
    public class FinishTask extends TimerTask {

        @Override
        public void run() {
            TrafficActivity.this.finish();
        }
    }
}
