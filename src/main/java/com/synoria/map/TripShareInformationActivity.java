/*
 * Shows the trip-sharing text passed in the "tripShareInformation" extra in a CustomUrlTextView
 * that also reacts to long presses, under a fixed title. It also makes itself the shared
 * CommonApplication.mContext.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

/** @desc:  行程信息
 */
public class TripShareInformationActivity extends SwipeBackActivity implements View.OnClickListener {
	private TripSharBean tripSharBean;
	private String tripShareInformation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_share_information);
		// This makes the static application context point at this activity for as long as nothing
		// else replaces it.
		CommonApplication.mContext = TripShareInformationActivity.this;
		getIntentData();
		initView();
	}

	private void initView() {
		TextView topbarTitleView = (TextView)findViewById(com.login.R.id.top_bar_title);
		// The title view comes from a shared layout id and may be absent, so the null check guards
		// it.
		if (topbarTitleView!=null) {
			topbarTitleView.setText(com.login.R.string.sInformation);
		}
		CustomUrlTextView informationDesc = (CustomUrlTextView)findViewById(R.id.information_desc);
		// The text is null when the intent has no such extra. The same text is given to the
		// long-click handler.
		informationDesc.setText(tripShareInformation);
		informationDesc.setTextLongClick(tripShareInformation);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent!=null){
			tripShareInformation = intent.getStringExtra("tripShareInformation");
		}
	}

}
