/*
 * Lets the user pay for a named item with Alipay or WeChat Pay and returns the outcome to the
 * caller as a boolean "result" extra with RESULT_OK. getIntentData reads the name and price before
 * initView wires the two buttons. Alipay reports through its callback. The WeChat outcome is read
 * from SettingUtil when the screen resumes after the WeChat flow, and bWechatPay marks that such a
 * payment was started.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.billing.AlipayUtils;
import com.synoria.billing.WXPayClientUtils;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class SelectPayActivity extends BaseActivity implements View.OnClickListener{
	private Context context=this;
    private TextView title;
    private TextView alipay,wechatpay;
    private String name;
    private float price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay);
		getIntentData();
		initView();
	}
	
	private void initView() {
        title = (TextView) findViewById(com.login.R.id.top_bar_title);
        title.setText(getString(com.login.R.string.sSelectPayment));
		alipay = (TextView) findViewById(R.id.alipay);
		wechatpay = (TextView) findViewById(R.id.wechatpay);
		clicklistener();
	}
    private void getIntentData() {
        Intent intent = getIntent();
		name =intent.getStringExtra("name");
		price=intent.getFloatExtra("price",0f);
    }
    private void clicklistener() {
       alipay.setOnClickListener(this);
       wechatpay.setOnClickListener(this);
	}
	/**
	 * Set only when WeChat is chosen, so the onResume that follows creation does not finish the
	 * screen.
	 */
	private boolean bWechatPay;
	@Override
	public void onClick(View v) {
		// Clicks do nothing without an item name, and show a network toast when offline.
		if (TextUtils.isEmpty(name)) {
			return;
		}
		if(!Tools.isNetworkConnected())
		{
			Toast.makeText(context,getString(com.login.R.string.sGPRSNetException),Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.alipay:
			bWechatPay=false;
			// The Alipay boolean goes back directly; the message text is not passed on.
			AlipayUtils.alipayNoService(this, name, price, new AlipayUtils.PayCallBack() {
				@Override
				public void callback(String msg, boolean payResult) {
					Intent intent = new Intent();
					intent.putExtra("result", payResult);
					setResult(RESULT_OK,intent);
					finish();
				}
			});
			break;
		case R.id.wechatpay:
			bWechatPay=true;
			wechatpay(0.01f, name);
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reads the stored WeChat result, resets it to "01" so it is used once, and reports
		// success only for "0".
		if (bWechatPay) {
			DialogShowLogic.dimissDialog();
			String result = SettingUtil.getInstance().getWeChatPayResult();
			SettingUtil.getInstance().setWeChatPayResult("01");
			boolean wechatPayResult=result.equals("0");
			Intent intent = new Intent();
			intent.putExtra("result", wechatPayResult);
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	/**
	 * The callback closes the dialog only on failure; a successful result is picked up in
	 * onResume.
	 */
	private void wechatpay(float total,String name){
		WXPayClientUtils.init(context);
		WXPayClientUtils.pay(total, name, new WXPayClientUtils.CallBack() {
			@Override
			public void callback(boolean bsuccess) {
				if (!bsuccess) {
					DialogShowLogic.dimissDialog();
				}
			}
		});
	}
}
