/*
 * Receives WeChat SDK callbacks for this app and reports payment outcomes through
 * PayResultLogic.back. Each intent, whether at creation or on reuse, goes to the IWXAPI, which
 * calls back into onResp; for a pay response, a success code first queries the server's trade
 * status for PayResultLogic.order, while any other code reports at once.
 */
package com.synoria.map.wxapi;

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
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    
	private TextView pay_result;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
    	pay_result = (TextView)findViewById(R.id.pay_result);
    	//初始化API
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// handleIntent dispatches the intent's request or response to onReq or onResp on this
		// activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the intent being handled
		// now.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	  
	}

	@Override
	public void onResp(BaseResp resp) {
		Debuglog.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: pay response type
		if(resp.getType() == 5){
			// The numeric code is compared as text, so errCode 0 becomes "0" and takes the success
			// branch.
			String payErrCode=String.valueOf(resp.errCode);
			if(payErrCode.equals("0")){
				getString(com.common.utils.R.string.sPaymentSucceed);
				// order is printed and reparsed as a long, so anything not decimal throws
				// NumberFormatException here.
				HttpServicesImp.getInstance().queryTradeStatus(SettingUtil.getInstance().getUserId(), Long.parseLong(PayResultLogic.order+""),new HttpServicesImp.HttpRequestCallBack() {
					@Override
					public void onSuccess(String result, boolean statusHasSend) {
						// Only a confirmed sent status reports 3; an unsent status or a failed
						// request reports 4, like a failed payment.
						if(statusHasSend){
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
			}else if(payErrCode.equals("-1")){
				PayResultLogic.back.payResult(4, 4);
				getString(com.common.utils.R.string.sPaymentFail);
			}else if(payErrCode.equals("-2")){
				PayResultLogic.back.payResult(4, 4);
				getString(com.common.utils.R.string.sPaymentCancel);
			}else{
				PayResultLogic.back.payResult(4, 4);
				getString(com.common.utils.R.string.sPaymentFail);
			}
			// This runs right after the query starts, so the callback reports through the static
			// PayResultLogic.back after the activity has finished.
			finish();
		}
	}
}
