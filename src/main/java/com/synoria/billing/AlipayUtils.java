/*
 * Runs an Alipay payment on a new background thread and reports the outcome once through a
 * PayCallBack. alipayNoService builds and signs the order string on the device, then passes it to
 * the Alipay SDK. pay instead asks the server (addAlipayTrade) for a ready order string and trade
 * id, runs the SDK with it, and on a "9000" status confirms the trade with queryTradeStatus before
 * reporting success. Callbacks can arrive on the spawned payment thread rather than the caller's
 * thread.
 */
package com.synoria.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.synoria.aplipay.OrderInfoUtil2_0;
import com.synoria.aplipay.PayResult;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.exception.HttpException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayUtils {
	/**
	 * Called once per attempt. success carries the outcome; msg is empty on success, every failure
	 * in pay passes ALI_GET_SIGN_FALI, and alipayNoService always passes an empty message.
	 */
	public interface PayCallBack{
		public void callback(String msg, boolean success);
	}
	public static String ALI_GET_SIGN_FALI="get sign fail";
	public static String ALI_TRADE_QUERY="QUERY TRADE　FAIL";
	/**
	 * context must be an Activity, because run() casts it for PayTask; a bad cast throws on the
	 * payment thread, not in this call.
	 */
	public static void alipayNoService(final Context context, String subject
			, float totalFee, final PayCallBack callBack){
		// 订单
		String orderInfo = "";
		Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("YOUR_ALIPAY_APP_ID", false, totalFee, subject);
		String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
		// 对订单做RSA 签名
		String privateKey = "YOUR_RSA_PRIVATE_KEY";
		String sign = OrderInfoUtil2_0.getSign(params, privateKey, false);
		// The encoded parameters and the signature are joined with "&" into the single order
		// string that payV2 expects.
		orderInfo = orderParam + "&" + sign;
		
		// The anonymous Runnable can only capture effectively final locals, so the reassigned
		// orderInfo is copied here.
		final String finalOrderInfo = orderInfo;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);
				// 调用支付接口，获取支付结果
				Map<String,String> result = alipay.payV2(finalOrderInfo, true);
				PayResult payResult = new PayResult(result);
				// 支付结果确认结果状态码
				String resultStatus = payResult.getResultStatus();
				// Only an exact "9000" status counts as success; any other value, including a null
				// status, compares unequal and is reported as failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					callBack.callback("", true);
				}else{
					callBack.callback("", false);
				}
			};
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	public static void pay(final Context context, NewOrderInfoBean orderInfoBean, final PayCallBack callBack){
		Debuglog.i("支付", "调用支付宝支付");
		HttpServicesImp.getInstance().addAlipayTrade(orderInfoBean, new HttpServicesImp.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String response, boolean success) {
				if(success){
					try {
						JSONObject json = new JSONObject(response);
						final String sign = json.optString("sign");
						// optInt reads the id as an int and falls back to 0 when the key is
						// missing or not numeric.
						final long tradeId = json.optInt("tradeId");
						// optString returns "" for a missing key, so a response without a sign
						// ends as a failure without opening the SDK.
						if(!TextUtils.isEmpty(sign)){
							Runnable payRunnable = new Runnable() {

								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask((Activity) context);
									// 调用支付接口，获取支付结果
									Map<String,String> result = alipay.payV2(sign, true);
									Debuglog.i("msp", result.toString() + "   " + alipay.getVersion());
									PayResult payResult = new PayResult(result);
									// 支付结果确认结果状态码
									String resultStatus = payResult.getResultStatus();
									if (TextUtils.equals(resultStatus, "9000")) {
										// A client-side "9000" alone is not reported as success:
										// the server query for this user and tradeId must also
										// succeed.
										HttpServicesImp.getInstance().queryTradeStatus(SettingUtil.getInstance().getUserId(),
												tradeId, new HttpServicesImp.HttpRequestCallBack() {
											
											@Override
											public void onSuccess(String response, boolean success) {
												if(!success){
													callBack.callback(ALI_GET_SIGN_FALI, false);
												}else{
													callBack.callback("", true);
												}
											}
											
											@Override
											public void onFailure(HttpException e, String msg) {
												callBack.callback(ALI_GET_SIGN_FALI, false);
											}
										});
									}else{
										callBack.callback(ALI_GET_SIGN_FALI, false);
									}
								};
							};

							// 必须异步调用
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						}else{
							callBack.callback(ALI_GET_SIGN_FALI, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callBack.callback(ALI_GET_SIGN_FALI, false);
					}
				}else{
					callBack.callback(ALI_GET_SIGN_FALI, false);
				}
			}
			
			@Override
			public void onFailure(HttpException e, String msg) {
				callBack.callback(ALI_GET_SIGN_FALI, false);
			}
		});
	}

}
