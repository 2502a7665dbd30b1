/*
 * Wraps the WeChat SDK's IWXAPI in a process-wide singleton that handles login and payment
 * requests. getInstance registers the app on first use, and unregisterApp undoes that and clears
 * the instance.
 */
package com.common.utils.tools;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxTools {

	private IWXAPI wxApi;
	private static WxTools instance;

	private WxTools(Context context, String appId) {
		regToWx(context, appId);
	}

	/**
	 * Double-checked creation; the first call's context and appId fix the instance, and later
	 * appIds are ignored until unregisterApp runs.
	 */
	public static WxTools getInstance(Context context, String appId) {
		if (instance == null) {
			synchronized (WxTools.class) {
				if (instance == null) {
					instance = new WxTools(context, appId);
				}
			}
		}
		return instance;
	}

	/**
	 * 注册到微信,可以将该APPID放置到配置文件中
	 * 
	 * @param context
	 * @param appId
	 */
	private void regToWx(Context context, String appId) {
		wxApi = WXAPIFactory.createWXAPI(context, appId, true);
		wxApi.registerApp(appId);
	}

	/**
	 * 注销
	 */
	public void unregisterApp() {
		if (instance != null) {
			synchronized (WxTools.class) {
				if (instance != null) {
					instance.wxApi.unregisterApp();
					// Clearing the instance makes the next getInstance register again.
					instance = null;
				}
			}
		}
	}

	/**
	 * 登录
	 */
	public void wxLogin() {
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state value is sent with the request; compare it with the value returned in the auth
		// response.
		req.state = "wechat_sdk_demo_test";
		wxApi.sendReq(req);
	}

	/**
	 * 微信支付请求
	 * 
	 * @param paramJson
	 */
	public void pay(String paramJson) {
		try {
			PayReq req = new PayReq();
			JSONObject json = new JSONObject(paramJson);

			// A missing key throws JSONException before sendReq, so no payment request is sent and
			// only a stack trace is logged.
			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.packageValue = json.getString("package");
			req.prepayId = json.getString("prepayid");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.sign = json.getString("paysign");
			wxApi.sendReq(req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断微信是否已安装且支持当前API
	 */
	public boolean isWXAppInstalled() {
		// Returns true only when WeChat is installed and also supports this SDK's API.
		if (!wxApi.isWXAppInstalled()) {
			return false;
		}

		if (!wxApi.isWXAppSupportAPI()) {
			return false;
		}
		return true;
	}
}
