/*
 * Lets the user ask to cancel or amend a booked order and sends the request text to the server.
 * onCreate reads the order beans and the isCancel flag from the intent, binds the views and fills
 * in the title and order details. Tapping submit posts the text through
 * HttpServicesImp.bookMybookingsMsg, with "CANCEL" or "AMEND" chosen by that flag, and shows a
 * loading dialog until the callback arrives.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.bean.viator.ViatorOrderDetailBean;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class AttractionCancellationActivity extends SwipeBackActivity implements View.OnClickListener {

	private MyOrderBean bean;
	/**
	 * Read from the "isCancel" extra, defaulting to false; it picks the request heading and the
	 * action string sent to the server.
	 */
	private boolean isCancel;
	private TextView nameTv, infoTv, requestTitleTv, skipTv, giftTv;
	private EditText mEditText;
	private ViatorOrderDetailBean viatorOrderDetailBean;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viator_amendment);
		getIntentData();
		initView();
		initData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		bean = (MyOrderBean) intent.getSerializableExtra("MyOrderBean");
		viatorOrderDetailBean = (ViatorOrderDetailBean) intent.getSerializableExtra("ViatorOrderDetailBean");
		isCancel = intent.getBooleanExtra("isCancel", false);

	}

	private void initView() {
		((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sCancellation);
		nameTv = (TextView) findViewById(R.id.amendment_title);
		infoTv = (TextView) findViewById(R.id.order_detail);
		requestTitleTv = (TextView) findViewById(R.id.request_amendment);
		skipTv = (TextView) findViewById(R.id.amendment_policy);
		giftTv = (TextView) findViewById(com.login.R.id.textview_boobuz_gift);
		mEditText = (EditText) findViewById(R.id.edittext);
		findViewById(R.id.layout_boobuz_gift).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	private void initData() {
		// Uses the first item summary of the order, so the order must contain at least one item.
		nameTv.setText(String.format(getString(com.login.R.string.sAmendmentRequestFor), bean.getViator().getItemSummaries().get(0).getProductTitle()));
		infoTv.setText(viatorOrderDetailBean.getOrderInfo(this));
		requestTitleTv.setText(isCancel ? com.login.R.string.sRequestCancellation : com.login.R.string.sRequestAmendment);
		giftTv.setVisibility(View.GONE);
	}

	@Override public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.submit) {
				// Empty text is refused with a toast before any request is made.
				if ( TextUtils.isEmpty(mEditText.getText())) {
					Tools.showToast(com.login.R.string.sAlertContentNotNull);
					return;
				}
				DialogShowLogic.showDialog(this, getString(com.login.R.string.sLoading), true);
				// The itinerary id and the first item's id identify the booking; the callback
				// dismisses the dialog on both success and failure.
				HttpServicesImp.getInstance().bookMybookingsMsg(bean.getViator().getItineraryId(), bean.getViator().getItemSummaries().get(0).getItemId(), isCancel ? "CANCEL": "AMEND", mEditText.getText().toString(), new HttpServicesImp.HttpRequestCallBack() {
					@Override public void onSuccess(String str, boolean isFromCache) {
						Debuglog.i("@@@", str);
						DialogShowLogic.dimissDialog();
						try {
							JSONObject json = new JSONObject(str);
							String code = json.optString("code");
							// The request counts as a success only when code is "200" and the
							// parsed response has an empty responseObj; its "data" text is then
							// shown and the screen closes. Any other code, a non-empty responseObj
							// or unparsable JSON falls through to the failure toast below.
							if (TextUtils.equals(code, "200")) {
								JSONObject resp_json = new JSONObject(json.optString("response"));
								String responseObj = resp_json.optString("responseObj");
								if (TextUtils.isEmpty(responseObj)) {
									Tools.showToast(resp_json.optString("data"));
									AttractionCancellationActivity.this.finish();
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Tools.showToast(com.login.R.string.sFailed);
					}

					@Override public void onFailure(HttpException error, String msg) {
						Tools.showToast(com.login.R.string.sFailed);
						DialogShowLogic.dimissDialog();
						Debuglog.i("@@@", msg);
					}
				});
		} else if (id == R.id.layout_boobuz_gift) {
				Tools.jump2BoobuzGiftInstruction(this, false);
		}
	}
}
