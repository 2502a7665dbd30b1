/*
 * Receives WeChat SDK responses: onCreate builds and registers the API object and passes the
 * launching intent to handleIntent, which calls onReq or onResp, and onNewIntent does the same for
 * later intents. onResp stores a status value through SynoriaApplication.setWxCallBack for each
 * outcome. A successful authorization response has its code exchanged with the server through
 * weChatLogin. The user fields are stored as JSON in SettingUtil, and the "action_wechat_login"
 * broadcast carries a boolean "login" extra. Other successful responses add a statistic record
 * chosen by Constant.bShareWechatFriends.
 */
package com.synoria.buz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements
	IWXAPIEventHandler {
	
	private IWXAPI api;

	@Override
	public void onReq(BaseReq baseReq) {
		Debuglog.i("eeee", "222-->"+baseReq.getType());
		
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Debuglog.i("eeee", "333-->"+baseResp.getType());
		// The error code picks the branch: success, user cancel, auth denied, or anything else,
		// and each branch passes a different value to setWxCallBack.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			SynoriaApplication.setWxCallBack(4);
			final String ACTION_WECHAT_LOGIN = "action_wechat_login";
			// Only an authorization response carries a code to exchange for a login; other
			// successful responses take the statistic branch.
			if(baseResp instanceof SendAuth.Resp){
				SendAuth.Resp resp = (SendAuth.Resp) baseResp;
				String code = resp.code;
				HttpServicesImp.getInstance().weChatLogin(code, "YOUR_WECHAT_APP_ID", "", "", Tools.getIemi(), "nav/" + Tools.getIemi(), "1", new HttpServicesImp.HttpRequestCallBack() {

					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if (isSuccess) {
							try {
								// Fields read with getInt, getLong or getString are required, so a
								// missing one throws JSONException and lands in the catch; the opt
								// reads fall back to an empty string or 0.
								JSONObject jsonObject = new JSONObject(result);
								String loginId = jsonObject.optString("loginId");
								jsonObject.optInt("sameDevice");
								int userType = jsonObject.getInt("userType");
								long userId = jsonObject.getLong("id");
								String nick = jsonObject.getString("nickName");
								int userCertify = jsonObject.optInt("certify");
								String passwordstr = jsonObject.optString("pwd");
								String imageUrl = jsonObject.optString("imageurl");
								int sex = jsonObject.optInt("sex");
								UserInfoBean user = new UserInfoBean();
								user.setLoginId(loginId);
								user.setUserType(userType);
								user.setUserId(userId);
								user.setNickName(nick);
								user.setCertify(userCertify);
								user.setPassword(passwordstr);
								user.setImage(imageUrl);
								user.setGender(sex);
								// Every login that comes through this path is tagged with the
								// identity type "weixin".
								user.setIdentityType("weixin");
								Gson gson = new Gson();
								// The whole bean is turned into one JSON string with Gson and
								// stored as the user info.
								String userinfo =  gson.toJson(user);
								SettingUtil.getInstance().setUserInfo(userinfo);

								Intent intent = new Intent(ACTION_WECHAT_LOGIN);
								intent.putExtra("login", true);
								SynoriaApplication.getInstance().sendBroadcast(intent);
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
								SettingUtil.getInstance().setUserInfo(result);
								Intent intent = new Intent(ACTION_WECHAT_LOGIN);
								intent.putExtra("login", false);
								SynoriaApplication.getInstance().sendBroadcast(intent);
								finish();
							}
						}else{
							Intent intent = new Intent(ACTION_WECHAT_LOGIN);
							intent.putExtra("login", false);
							SynoriaApplication.getInstance().sendBroadcast(intent);
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Debuglog.i("failed", msg);
						Intent intent = new Intent(ACTION_WECHAT_LOGIN);
						intent.putExtra("login", false);
						SynoriaApplication.getInstance().sendBroadcast(intent);
						finish();
					}
				});
			}else{
				if (Constant.bShareWechatFriends) {
					StaticRecordLogic.getInstance().addRecord(100000009);
				}else{
					StaticRecordLogic.getInstance().addRecord(100000010);
				}
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			SynoriaApplication.setWxCallBack(0);
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			SynoriaApplication.setWxCallBack(1);
			finish();
			break;
		default:
			SynoriaApplication.setWxCallBack(3);
			finish();
			break;
		}
		// Every branch ends here, so the activity finishes after any one response; the login
		// callbacks send their broadcasts through the application instance instead of this
		// activity.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");

        // Exceptions from handling the launching intent are caught and printed here, while
        // onNewIntent lets them propagate.
        try {
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so that later getIntent calls return the newest one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

}
