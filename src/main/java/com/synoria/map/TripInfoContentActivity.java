package com.synoria.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.synoria.worldlist.R;

/**
 * Full text of a trip's description, opened from the shortened description on the trip page: the
 * "title" extra stands in the top bar and the "content" extra below it, scrollable.
 */
public class TripInfoContentActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_info_content);
		findViewById(R.id.btnBack).setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.top_bar_title);
		TextView contentTv = (TextView) findViewById(R.id.content_tv);
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}
		contentTv.setText(content == null ? "" : content);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}
}
