/*
 * Shows an "other issue" page for an attraction order read from the "AttractionOrderBean" intent
 * extra. onCreate reads the order, then initView binds views in the amendment layout and reveals
 * the other-issue row, and initData fills the title, order info, heading and support-policy text.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.bean.AttractionOrderBean;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;

public class AttractionOtherIssueActivity extends SwipeBackActivity implements View.OnClickListener {
	private TextView nameTv;
	private TextView infoTv;
	private TextView requestTitleTv;
	private TextView skipTv;
	private AttractionOrderBean bean;
	private TextView giftTv;
	private View otherIssueLayout;
	public AttractionOtherIssueActivity() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viator_amendment);
		getIntentData();
		initView();
		initData();
	}
	
	private void getIntentData(){
		// Must run before initData, which dereferences the order.
		bean = (AttractionOrderBean)getIntent().getSerializableExtra("AttractionOrderBean");
	}
	

	private void initView(){
		((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sOtherIssue);
		nameTv = (TextView)findViewById(R.id.amendment_title);
		infoTv = (TextView)findViewById(R.id.order_detail);
		requestTitleTv = (TextView)findViewById(R.id.request_amendment);
		skipTv = (TextView)findViewById(R.id.amendment_policy);
        // Shown here because this screen uses the amendment layout with an extra question row.
        otherIssueLayout = findViewById(R.id.other_issue_question_about);
        otherIssueLayout.setVisibility(View.VISIBLE);
        otherIssueLayout.setOnClickListener(this);
        giftTv = (TextView)findViewById(com.login.R.id.textview_boobuz_gift);
	}
	
	private void initData(){
		// The title string takes the attraction name as its one format argument.
		nameTv.setText(String.format(getString(com.login.R.string.sAmendmentRequestFor), bean.getAttractionName()));
		infoTv.setText(bean.getOrderInfo(this));
		requestTitleTv.setText(com.login.R.string.sOtherIssue);
		// The policy string's format slot is filled with the support contact.
		skipTv.setText(String.format(getString(com.login.R.string.sOtherIssuePolicy), "support@mail.example"));
        giftTv.setVisibility(View.GONE);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId())
		{

		}
	}

}
