/*
 * Shows the amendment screen for an attraction order passed in as the "AttractionOrderBean" intent
 * extra: the title gets the attraction name, the body gets the bean's order info, and the gift row
 * is hidden. onCreate must keep its order, since initData uses both the views found in initView
 * and the bean read in getIntentData.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.map.bean.AttractionOrderBean;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

public class AttractionAmendmentActivity extends SwipeBackActivity {

	private AttractionOrderBean bean;
	private TextView nameTv, infoTv, requestTitleTv, skipTv, giftTv;
	private EditText mEditText;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viator_amendment);
		getIntentData();
		initView();
		initData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// A missing extra leaves bean null, and initData then fails on it.
		bean = (AttractionOrderBean) intent.getSerializableExtra("AttractionOrderBean");

	}

	private void initView() {
		((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sAmendment);
		nameTv = (TextView) findViewById(R.id.amendment_title);
		infoTv = (TextView) findViewById(R.id.order_detail);
		requestTitleTv = (TextView) findViewById(R.id.request_amendment);
		skipTv = (TextView) findViewById(R.id.amendment_policy);
		mEditText = (EditText) findViewById(R.id.edittext);
		giftTv = (TextView) findViewById(com.login.R.id.textview_boobuz_gift);
	}

	private void initData() {
		nameTv.setText(String.format(getString(com.login.R.string.sAmendmentRequestFor), bean.getAttractionName()));
		infoTv.setText(bean.getOrderInfo(this));
		requestTitleTv.setText(com.login.R.string.sRequestAmendment);
		giftTv.setVisibility(View.GONE);
	}
}
