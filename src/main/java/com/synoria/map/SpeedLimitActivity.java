/*
 * Shows a speed-limit picker and returns the chosen limit to the caller as the int extra "limit"
 * with RESULT_OK. The caller's "SLunitkph" extra selects the km/h or mi/h preset list and the unit
 * label. Miles are converted to km/h before they are returned. A grid of presets finishes the
 * screen on a single tap, and a typed value is sent by the submit button. A shared Timer closes
 * the screen after six seconds without input; touches and typing cancel and rearm it, and onPause
 * stops it.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.map.adapters.SpeedLimitAdapter;
import com.synoria.views.SpeedLimitGridView;
import com.synoria.worldlist.R;

import java.util.Timer;
import java.util.TimerTask;

public class SpeedLimitActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private TextView title;
	private Button mButton;
	private EditText mEditText;
	private SpeedLimitGridView mGridView;
	private TextView unitTv;
	private Timer timer;
	private LinearLayout layout;
	private ScrollView mScrollView;
	/**
	 * True when the caller works in km/h. It picks the preset array, the unit label and whether
	 * mi/h is converted to km/h.
	 */
	private boolean bSLunitkph;

	/**
	 * Only passed on to the adapter.
	 */
	private boolean bNormalSLType = false;
	/**
	 * The km/h presets shown when bSLunitkph is true. A grid position indexes into the same array
	 * that the adapter was given, so both arrays keep twelve entries.
	 */
	private int[] normalDatas = { 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130 };
	/**
	 * The mi/h presets. After a tap they are converted to km/h, for example 35 * 1.609344 = 56.33,
	 * which rounds to 56.
	 */
	private int[] unnormalDatas = { 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70 };
	private SpeedLimitAdapter adapter;
	private Context context = this;
	private int selectValue;
	/**
	 * Idle time in milliseconds before FinishTask closes the screen.
	 */
	private final long FINISH_DELAY =6000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speedlimit);
		Intent intent = getIntent();
		bNormalSLType = intent.getBooleanExtra("NormalSLType", false);
		bSLunitkph = intent.getBooleanExtra("SLunitkph", false);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(com.login.R.id.top_bar_title);
		title.setText(com.login.R.string.sSpeedLimit);
		layout = (LinearLayout) findViewById(R.id.layout);
		layout.setOnTouchListener(this);
		mScrollView = (ScrollView) findViewById(R.id.ScrollView);
		mScrollView.setOnTouchListener(this);

		findViewById(com.login.R.id.btnBack).setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.speedlimitEt);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The submit button is only clickable and blue while the field holds text, so
				// onClick never parses an empty string.
				if (TextUtils.isEmpty(s)) {
					mButton.setClickable(false);
					mButton.setBackgroundColor(Color.parseColor("#C1C1C1"));
				} else {
					mButton.setClickable(true);
					mButton.setBackgroundColor(Color.parseColor("#0069D2"));
				}
				// A cancelled java.util.Timer cannot schedule again, so a new Timer replaces it
				// for the six-second countdown to restart after each edit.
				timer.cancel();
				timer.purge();
				timer = new Timer();
				timer.schedule(new FinishTask(), FINISH_DELAY);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mGridView = (SpeedLimitGridView) findViewById(R.id.mGridView);
		mGridView.setOnTouchListener(this);
		Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		// Four columns in landscape and three in portrait lay the twelve presets out in 3 or 4
		// full rows.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			mGridView.setNumColumns(4);
		} else {
			mGridView.setNumColumns(3);
		}
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    if(bSLunitkph){
			        // Position 4 gives 60 here. In the mi/h list it gives 35, which is sent as 56.
			        selectValue=normalDatas[position];
				}else{
					selectValue=unnormalDatas[position];
					// Math.rint rounds to the nearest integer, with ties going to the even one: 15
					// mi/h gives 24.14, which becomes 24.
					selectValue = (int) Math.rint(selectValue*1.609344);
				}
				Intent intent = new Intent();
				intent.putExtra("limit", selectValue);
				setResult(RESULT_OK, intent);
				finish();
			}

		});
		mButton = (Button) findViewById(R.id.btn_submit);
		mButton.setOnClickListener(this);
		mButton.setClickable(false);
		mEditText = (EditText) findViewById(R.id.speedlimitEt);
		unitTv = (TextView) findViewById(R.id.speedUnitTv);
		// The layout's default unit text is kept for km/h and replaced only for miles.
		if(!bSLunitkph){
			unitTv.setText("mi/h");
		}
		if (bSLunitkph) {
			adapter = new SpeedLimitAdapter(context, normalDatas, bNormalSLType);
		} else {
			adapter = new SpeedLimitAdapter(context, unnormalDatas, bNormalSLType);
		}
		mGridView.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The timer is created here and not in onCreate, so the watchers and touch handlers that
		// cancel it rely on onResume having run.
		timer = new Timer();
		timer.schedule(new FinishTask(), FINISH_DELAY);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the countdown while the screen is hidden. onResume starts a new one.
		timer.cancel();
		timer.purge();
	}

	/**
	 * Runs on the Timer's background thread and simply closes the screen with no result set.
	 */
	public class FinishTask extends TimerTask {

		@Override
		public void run() {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_submit) {
			selectValue=Integer.parseInt(mEditText.getText().toString());
			if(!bSLunitkph){
				// A typed mi/h value is converted the same way as a tapped one, for example 50
				// gives 80.47, which becomes 80.
				selectValue=(int) Math.rint(selectValue*1.609344);;
			}
			Intent intent = new Intent();
			intent.putExtra("limit", selectValue);
			setResult(RESULT_OK, intent);
			finish();
		} else if (id == com.login.R.id.btnBack) {
			finish();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A press pauses the auto-close and the release restarts the full six seconds. Returning
		// false lets the grid, scroll view and layout still handle the event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			timer.cancel();
			timer.purge();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			timer = new Timer();
			timer.schedule(new FinishTask(), FINISH_DELAY);
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the same column rule as initView when the orientation changes while the activity
		// stays alive.
		Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			mGridView.setNumColumns(4);
		} else {
			mGridView.setNumColumns(3);
		}
	}

}
