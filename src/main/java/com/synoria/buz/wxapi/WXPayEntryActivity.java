/*
 * Shows the pay result layout and receives WeChat Pay responses through the SDK handler, passing
 * both the launching intent and any later intent to handleIntent. onResp handles only pay-command
 * responses and reports each outcome through the static PayResultLogic.back. When the client
 * reports success, the trade status of PayResultLogic.order is confirmed with the server first,
 * and then the activity finishes.
 */
package com.synoria.buz.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.taxi.logic.PayResultLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private TextView pay_result;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		pay_result=(TextView) findViewById(R.id.pay_result);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_PAY_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Debuglog.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Responses of any other type are ignored and leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// The code is compared as a string: 0 is WeChat's success code, -1 a general error and
			// -2 a user cancel, and any other code is reported the same way as a failure.
			String result = String.valueOf(resp.errCode);
			String resultInfo = "";
			if (result.equals("0")) {
			// 向服务器确认支付结果
				resultInfo = getString(com.login.R.string.sPaymentSucceed);
				// Client-side success is not final: the server's trade query decides which result
				// is reported, and a request failure is reported like a failed payment.
				HttpServicesImp.getInstance().queryTradeStatus(SettingUtil.getInstance().getUserId(), Long.parseLong("" + PayResultLogic.order), new HttpServicesImp.HttpRequestCallBack() {
								
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if(isSuccess){
							PayResultLogic.back.payResult(4, 3);
						}else{
							PayResultLogic.back.payResult(4, 4);
						}
					}
								
					@Override
					public void onFailure(HttpException error, String msg) {
						PayResultLogic.back.payResult(4, 4);
					}
				});
			
			} else if (result.equals("-1")) {
				PayResultLogic.back.payResult(4, 4);
				resultInfo = getString(com.login.R.string.sPaymentFail);
			} else if (result.equals("-2")) {
				PayResultLogic.back.payResult(4, 4);
				resultInfo = getString(com.login.R.string.sPaymentCancel);
			} else {
				PayResultLogic.back.payResult(4, 4);
				resultInfo =getString( com.login.R.string.sPaymentFail);
			}
			// The activity finishes right after starting the query, so the query's callback
			// reports through the static PayResultLogic.back, not through this activity.
			finish();
		}
	}
}
