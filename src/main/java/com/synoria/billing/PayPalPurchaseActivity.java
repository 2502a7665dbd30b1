/*
 * Screenless activity that runs one PayPal payment. onCreate starts PayPalService with a sandbox
 * or production configuration, reads the first order from the intent, and opens PayPal's
 * PaymentActivity. onActivityResult takes the payment id from the confirmation, sends it with the
 * order number to the server through verifyPay2x, reports through PayResultLogic.back.payResult,
 * and then finishes. The second argument of payResult is 3 for a verified payment, 4 for a
 * rejected or unparsable one, 6 for a network failure and 5 for a cancel.
 */
package com.synoria.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.synoria.map.bean.PaypalOrderBean;
import com.synoria.taxi.bean.TradeOrderResultBean;
import com.synoria.taxi.logic.PayResultLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.exception.HttpException;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalPurchaseActivity extends Activity{

	private PayPalConfiguration config;
	private Intent service;
	private String name;
	private float price;
	private int currency;
	
	private List<TradeOrderResultBean.Order> orderList;
	private String tradeOrder;
	
	private String client_id="YOUR_PAYPAL_CLIENT_ID";
	private String sanbox_client_id="YOUR_PAYPAL_SANDBOX_CLIENT_ID";
	private boolean bSandbox=true;
	
	private int BUY_CODE=1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configPayPal();
		getIntentData();
		buy();
	}
	
	
	private void configPayPal(){
		// bSandbox selects which client id and PayPal environment the service is configured with.
		if(bSandbox){
			config=new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_SANDBOX).clientId(sanbox_client_id);
		}else {
			config=new PayPalConfiguration().environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION).clientId(client_id);
		}
		
		service = new Intent(this,PayPalService.class);
		service.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,config);
		// The service is started before PaymentActivity is launched and stopped in onDestroy, so
		// it lives exactly as long as this activity.
		startService(service);
	}

	private void getIntentData(){
		Intent it=getIntent();
		name=it.getStringExtra("name");
		currency=it.getIntExtra("currency", 0);
		// Unchecked cast of the list put in by PayPalUtils.singlePay. The list must be non-null
		// and non-empty, or get(0) throws during onCreate; only the first order's amount and
		// number are used.
		orderList=(List<TradeOrderResultBean.Order>)(it.getSerializableExtra("orderList"));
		price=orderList.get(0).getPayAmount();
		tradeOrder=orderList.get(0).getOrderNo();
	}
	
	private void buy(){
		// Going through Float.toString keeps the amount as printed, e.g. 12.3f becomes 12.3 rather
		// than the 12.300000190734863 that new BigDecimal(double) would give.
		PayPalPayment payPal=new PayPalPayment(new BigDecimal(Float.toString(price)),
				"EUR",name,PayPalPayment.PAYMENT_INTENT_SALE);
		Intent it=new Intent(this,PaymentActivity.class);
		it.putExtra(PaymentActivity.EXTRA_PAYMENT, payPal);
		startActivityForResult(it, BUY_CODE);
	}
	
	
	
	@Override
	public void onDestroy(){
		stopService(service);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK and RESULT_CANCELED are handled; requestCode is not checked.
		if(resultCode==Activity.RESULT_OK){
			PaymentConfirmation pc=data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
			try {
				JSONObject obj=pc.toJSONObject();
				// The payment id comes from response.id of the confirmation JSON; if it is
				// missing, getString throws and the catch below reports 4.
				String payid = obj.getJSONObject("response").getString("id");
				PaypalOrderBean pob=new PaypalOrderBean();
				pob.setAmount(price);
				// The currency sent to the server is the integer index from the intent, not a
				// currency code.
				pob.setCurrency(currency);
				pob.setOrderNo(tradeOrder);
				pob.setPaymentId(payid);
				List<PaypalOrderBean> paymentList=new ArrayList<PaypalOrderBean>();
				paymentList.add(pob);
				
				HttpServicesImp.getInstance().verifyPay2x(SettingUtil.getInstance().getUserId(), 
						paymentList, new HttpServicesImp.HttpRequestCallBack() {
					
					@Override
					public void onSuccess(String response, boolean success) {
							if(success){
								try {
									JSONObject json = new JSONObject(response);
									String code = json.getString("code");
									// Only a server code of "00" counts as verified.
									if(code.equals("00")){
										PayResultLogic.back.payResult(5, 3);
									}else{
										PayResultLogic.back.payResult(5, 4);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									PayResultLogic.back.payResult(5, 4);
								}
							}else{
								PayResultLogic.back.payResult(5, 4);
							}
							finish();
					}
					
					@Override
					public void onFailure(HttpException e, String msg) {
						PayResultLogic.back.payResult(5, 6);
						finish();
					}
					
				});
			} catch (JSONException e) {
				e.printStackTrace();
				PayResultLogic.back.payResult(5, 4);
				finish();
			}
		}else if(resultCode==Activity.RESULT_CANCELED){
			PayResultLogic.back.payResult(5, 5);
			finish();
		}
	}

}
