/*
 * Lets the user pay for the orders passed in the intent's "list" extra by tapping one of two
 * payment buttons. getIntentData folds the list into one NewOrderInfoBean. initView shows the
 * amount and wires the buttons. onClick hands the bean to PayUtils.pay with way 4 or 3 and blocks
 * further taps until the callback returns. On result 3 the screen opens PublishOrderDetailActivity
 * and finishes. onRestart also finishes it when the application's WeChat callback value is 4.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.tripsharing.PublishOrderDetailActivity;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PayUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private String currency;
	String orderType;
	String totalAmount;

	private float totalPrice = 0;
	/**
	 * Gets one id per order in the list.
	 */
	private List<Long> idList = new ArrayList<>();
	
	private NewOrderInfoBean orderInfoBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		getIntentData();
		initView();
	}
	
	private void getIntentData() {
		// Unchecked cast of the serialized extra. An empty list leaves currency, orderType and
		// totalAmount null.
		List<NewOrderBean> list = (List<NewOrderBean>) getIntent().getSerializableExtra("list");
		// Each pass overwrites currency, orderType and totalAmount, so after the loop they hold
		// the last order's values.
		for (int i = 0; i < list.size(); i++) {
			NewOrderBean bean = list.get(i);
			currency = bean.getCurrency();
			orderType = bean.getOrderType();
			idList.add(bean.getId());
			totalAmount = bean.getTotalAmount();
		}
		
		orderInfoBean = new NewOrderInfoBean();
		orderInfoBean.setCurrency(currency);
		orderInfoBean.setList(list);
		orderInfoBean.setOrderType(orderType);
		orderInfoBean.setUserId(SettingUtil.getInstance().getUserId());
		
		// When RELEASE_VERSION is false, both amounts are set to "0.01" whatever the orders total.
		// Only release builds charge totalAmount.
		if(VersionDef.RELEASE_VERSION){
			orderInfoBean.setTotalAmount(totalAmount);
			orderInfoBean.setReceiptAmount(totalAmount);
		}else{
			orderInfoBean.setTotalAmount("0.01");
			orderInfoBean.setReceiptAmount("0.01");
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		// This runs when the user comes back to this screen. If the application-wide WeChat
		// callback value is 4, the screen closes.
		if (SynoriaApplication.getWxCallBack() == 4) {
			finish();
		}
	}

	private void initView(){
		findViewById(R.id.textview_ali).setOnClickListener(this);
		findViewById(R.id.textview_wechat).setOnClickListener(this);
		((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sPayment);
		((TextView)findViewById(R.id.textview_price_des)).setText(totalAmount);
	}

	/**
	 * Turned off when a payment starts and back on in its callback, so taps during a payment are
	 * ignored.
	 */
	public boolean isOnclic = true;
	@Override
	public void onClick(View v) {
		if (!isOnclic) {
			return;
		}
		switch (v.getId()) {
		case R.id.textview_wechat:
			isOnclic = false;
			// Only the WeChat path shows a dialog, and its callback dismisses it before checking
			// the result.
			DialogShowLogic.showDialog(this, "",false);
			PayUtils.pay(this, 4, orderInfoBean, new PayUtils.PayCallBack() {
				@Override
				public void payResult(int paymentWay, int result) {
					Debuglog.i("sddsd",paymentWay+","+result);
					isOnclic = true;
					DialogShowLogic.dimissDialog();
					// Any result other than 3 leaves the user on this screen with the buttons
					// enabled again.
					if(result == 3){
						Intent intent = new Intent(OrderPayActivity.this, PublishOrderDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", "pay");
						intent.putExtras(bundle);
						intent.putExtra("pushType", "nopush");
						startActivity(intent);
						finish();
					}
				}
			});
			break;
		case R.id.textview_ali:
			isOnclic = false;
			// Same flow as the WeChat case, but with way 3 and no dialog.
			PayUtils.pay(this, 3, orderInfoBean, new PayUtils.PayCallBack() {
				@Override
				public void payResult(int paymentWay, int result) {
					isOnclic = true;
					if(result == 3){
						Intent intent = new Intent(OrderPayActivity.this, PublishOrderDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", "pay");
						intent.putExtra("pushType", "nopush");
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				}
			});
			break;
		default:
			break;
		}
	}
}
