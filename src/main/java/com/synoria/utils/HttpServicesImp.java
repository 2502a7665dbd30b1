/*
 * Turns app actions into HTTP calls to several backend services: each public method puts its
 * arguments into a RequestParams (or a Map on the okgo and okhttp paths), adds a channel name and
 * a SHA-1 signature when the endpoint needs one, and passes the request to a shared send helper.
 * The helpers check connectivity, set timeouts and the request pool size, add SDK credentials
 * through CommonTools.setSdkPwd, and turn the reply into a callback. One instance, reached through
 * getInstance, holds the channel names, per-channel keys and timeouts that every call reads.
 * sendRequest and sendECabRequest count a JSON "code" of "00" as success and force a logout on
 * "95", while the HttpRequestCallBack2 overload counts a numeric code of 1 as success. A few
 * methods skip the helpers to upload files, download an avatar or write a multipart body on their
 * own thread, and several POI methods upload images through SendPhotoUtils before posting the
 * photo JSON.
 */
package com.synoria.utils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.common.utils.CommonSynoriaHttpUtils;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.tablebean.UserInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.login.R;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.bean.PaymentBean;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import android.content.Intent;
import android.text.TextUtils;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.map.bean.PaypalOrderBean;
import com.synoria.taxi.bean.CommercialTenantBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.bean.TradeOrderBean;
import com.google.gson.Gson;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.SendExperienceBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.MapExpireTimeBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import java.util.ArrayList;
import java.util.Collections;
import com.synoria.map.bean.PoiGenInfoBean;
import java.util.LinkedList;
import com.synoria.map.bean.SendSnapshotBean;
import com.albetor.sdk.instrumentation.HttpInstrumentation;
import com.albetor.ndk.common.io.IoUtils;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.amazonaws.util.StringUtils;
import com.common.utils.tools.HeaderUtils;
import com.synoria.bean.viator.AgeBand;
import com.synoria.bean.viator.CalculateItem;
import com.synoria.bean.viator.ViatorBookerBean;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.bean.viator.ViatorPayDetailBean;
import android.os.Build;
import com.common.beans.hotelbean.RoomInfo;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.MomentId;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.bean.SendMomentBean;
import okhttp3.Call;

@SuppressWarnings("deprecation")
public class HttpServicesImp {
	/**
	 * volatile, so that a thread reading instance outside the lock sees a fully built object. The
	 * double-checked locking in getInstance depends on this: without it a second thread could see
	 * a non-null reference before the constructor's field initializers had finished.
	 */
	private static volatile HttpServicesImp instance;

	/**
	 * The first null check skips the class lock once the instance exists. The second check, inside
	 * the lock, stops two threads that both saw null from each building an instance, which would
	 * split the timeout and key state between two copies.
	 */
	public static HttpServicesImp getInstance() {
		if (instance == null) {
			synchronized (HttpServicesImp.class) {
				if (instance == null) {
					instance = new HttpServicesImp();
				}
			}
		}
		return instance;
	}
	/**
	 * Static suffix added to every signature input after the channel, key and signed value. For
	 * example, getUserSignSHA1("42") hashes userChannel, then userKey, then "42", then "@", all
	 * joined with no separators.
	 */
	private static String specialChar = "@";

	/**
	 * Private, so getInstance is the only way to get an object. The channel, key and timeout
	 * fields are declared further down, but Java runs all instance field initializers before this
	 * body, so every method sees them set whatever their place in the source.
	 */
	private HttpServicesImp() {
		
	}

	
	/**
	 * User-channel signature: SHA-1 over userChannel, userKey, the signed value and specialChar,
	 * joined with no separators. Each caller chooses what to sign (a user id, a mobile number, an
	 * e-mail or a login code), and the server must hash the same value, so changing the signed
	 * argument of any user call changes the hash the server receives. A null sign is joined as the
	 * text "null".
	 */
	public String getUserSignSHA1(String sign){
		String sha1 = SHA1Util.toSHA1(userChannel + userKey + sign + specialChar);
		return sha1;
	}
	/**
	 * Order-channel signature built the same way with orderChannel and orderKey. Order state calls
	 * sign the order id, list calls sign the user id, and getBoobuzInforAround and its two
	 * siblings sign the device IMEI.
	 */
	public String getOrderSignSHA1(String sign){
		String sha1 = SHA1Util.toSHA1(orderChannel + orderKey + sign + specialChar);
		return sha1;
	}
	/**
	 * Payment-channel signature from paymentChannel and payKey. The payment account methods
	 * (addCreditCard through getMyPaymentAccount) sign the user id with it and send paymentChannel
	 * as the channel.
	 */
	public String getPaymentSignSHA1(String sign){
		String sha1 = SHA1Util.toSHA1(paymentChannel + payKey + sign + specialChar);
		return sha1;
	}

	/**
	 * Comment-channel signature from commentChannel and commentKey, built the same way as the
	 * other sign helpers: the signed value sits between the key and specialChar.
	 */
	public String getCommentSignSHA1(String sign) {
		String sha1 = SHA1Util.toSHA1(commentChannel + commentKey + sign + specialChar);
		return sha1;
	}
	/**
	 * Push-channel signature from pushChannel and pushKey. getMsgContentById signs the
	 * notification id with it.
	 */
	public String getPushSignSHA1(String sign) {
		String sha1 = SHA1Util.toSHA1(pushChannel + pushKey + sign + specialChar);
		return sha1;
	}

	/**
	 * Wallet signature from walletModule and walletKey. getWalletInfor, getBillingDetaillist and
	 * the promo-code calls sign the user id with it.
	 */
	public String getWalletSignSHA1(String sign){
		String sha1 = SHA1Util.toSHA1(walletModule + walletKey + sign + specialChar);
		return sha1;
	}
	/**
	 * Pairs payChannel with walletKey rather than with a key of its own. The pay/ calls
	 * (addTradeOrder, preWeixinPay, getPrepayId, queryTradeStatus, verifyPay2x, addAlipayTrade,
	 * payEcabByCash) sign with it, and most of them also send payChannel as the channel.
	 */
	public String getWeChatSignSHA1(String sign){
		String sha1 = SHA1Util.toSHA1(payChannel + walletKey + sign + specialChar);
		return sha1;
	}
    /**
     * Signature from expediaChannel and expediaKey. The hotel booking calls sign the stored user
     * id with it and send expediaChannel as the channel, in the request body.
     */
    public String getExpediaSignSHA1(String sign){
        String sha1 = SHA1Util.toSHA1(expediaChannel + expediaKey + sign + specialChar);
        return sha1;
    }
    /**
     * Signature from viatorChannel and viatorKey. bookTourgrades and bookCalculateprice sign the
     * stored user id with it.
     */
    public String getViatorSignSHA1(String sign){
        String sha1 = SHA1Util.toSHA1(viatorChannel + viatorKey + sign + specialChar);
        return sha1;
    }
	/**
	 * Logs in with mobile and password through the okgo-based CommonSynoriaHttpUtils.executePost
	 * rather than sendRequest, so the timeout and pool settings in sendRequest do not apply. The
	 * parameters are a plain map signed over the mobile, and CommonTools.setSdkPwd adds its
	 * entries to that map before the post.
	 */
	public void login(String password,String mobile,String countryCode, final HttpRequestCallBack callback) {

		if (Tools.isNetworkConnected()) {
			Map<String,String> map = new HashMap<String,String>();
			map.put("channel", userChannel);
			map.put("sign", getUserSignSHA1(mobile));
			map.put("imei", Tools.getIemi());
			map.put("mobile", mobile);
			map.put("countryCode", countryCode);
			map.put("password",password);
			map.put("platform",platform+"");
			// The push token is "nav/" followed by the IMEI, the same form that updateDeviceRegion
			// sends and that updateDeviceToken builds from its token argument.
			map.put("token","nav/"+ Tools.getIemi());
			CommonTools.setSdkPwd(map);
			CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/loginV2.do", map, new StringCallback(){
				@Override
				public void onSuccess(Response<String> response) {
					// Only a successful response with HTTP code 200 reaches the caller, and only
					// when a callback was given. isSuccess judges the body under the action name
					// "login", so a "95" code also runs the forced-logout handling.
					if (response.isSuccessful() && response.code() == 200&&callback!=null){
						String result= response.body();
						callback.onSuccess(result, isSuccess(result, "login"));
					}
				}

				@Override
				public void onError(Response<String> response) {
					super.onError(response);
					// The response body becomes both the HttpException message and msg, so the
					// caller gets the server's text on an error.
					if (callback!=null)
						callback.onFailure(new HttpException(response.body()), response.body());
				}

			});
		} else {
			// Offline branch: nothing is sent, and onFailure gets a null exception with the
			// localized network-error string, so every HttpRequestCallBack must accept a null
			// exception.
			if (callback != null) {
				callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}

		}
	}
	
	/**
	 * Reads the user's own profile. It is synchronized on the singleton, as sendRequest is, and
	 * calls it while holding the lock; HttpUtils.send only queues the request and returns, so the
	 * lock is held only while the request is built. Signed over userId, with loginId from
	 * SettingUtil.
	 */
	public synchronized void getMyselfInfoById(long userId,  HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("userId", userId + "");
		HttpUtils http = new HttpUtils(timeout);
        Debuglog.i("sendrequestdd","loginid="+CommonVersionDef.SERVICEURL);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/getMyselfInfor.do", params, callback, "getMyselfInfor");
	}
    /**
     * Fetches another user's photo and name. Unlike getMyselfInfoById it sends no loginId, only
     * the channel, the id-based sign and userId.
     */
    public void getUserPhotoAndNameById(long userId, final HttpRequestCallBack callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
        params.addQueryStringParameter("userId", userId + "");
        HttpUtils http = new HttpUtils(timeout);
        sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/getUserInfo.do", params, callback, "getUserInfo");
    }

    /**
     * Sends the logout through HttpUtils itself instead of sendRequest, so it calls setSdkPwd
     * itself and sets the socket timeout explicitly; the connection timeout comes from the
     * HttpUtils constructor. The id is sent under "id", not "userId".
     */
    public void loginout(long userId,  final HttpRequestCallBack callback) {
		if(Tools.isNetworkConnected()){
			final RequestParams params = new RequestParams();
			params.addQueryStringParameter("channel", userChannel);
			params.addQueryStringParameter("sign", getUserSignSHA1(userId+""));
			params.addQueryStringParameter("id", userId+"");
			CommonTools.setSdkPwd(params);
			HttpUtils http = new HttpUtils(timeout);
			http.configSoTimeout(soTimeout);
			http.send(HttpRequest.HttpMethod.POST,CommonVersionDef.SERVICEURL + "user/logout.do",
			params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Tools.addDebuglog("logout :failure "+msg);
					// On failure only the query-string text length is counted, because no response
					// body arrived. onSuccess adds the response's contentLength to the same
					// figure.
					long len = params.getQueryStringParams().toString().length();
					statisticReqCount("logout", len);
					if(callback != null){
						callback.onFailure(error, msg);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					long len = params.getQueryStringParams().toString().length() + arg0.contentLength;
					Tools.addDebuglog("logout : len== "+len+",result="+arg0.result);
					statisticReqCount("logout", len);
					if(callback != null){
						// isSuccess runs under the action name "loginout", so a "95" reply here
						// also opens the forced-logout screen if a user id is still stored.
						callback.onSuccess(arg0.result,isSuccess(arg0.result, "loginout"));
					}
				}
			});
		}else{
			if(callback != null){
				Tools.addDebuglog("loginout :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}
	}

	/**
	 * Token-based logout against the chat server's base URL. There is no callback: the result goes
	 * only to the debug logs, and nothing happens at all when offline. The xAuthToken from
	 * SettingUtil is the only parameter besides the SDK credentials.
	 */
	public void loginoutNew() {
		if(Tools.isNetworkConnected()){
			final RequestParams params = new RequestParams();
			params.addQueryStringParameter("xAuthToken", SettingUtil.getInstance().getxAuthoToken());
			CommonTools.setSdkPwd(params);
			HttpUtils http = new HttpUtils(timeout);
			http.configSoTimeout(soTimeout);
            http.send(HttpRequest.HttpMethod.POST, ChatHttpImp.baseUrl+"u/loginOut",params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Tools.addDebuglog("logout :failure "+msg);
					Debuglog.d("logoutfailure",msg);
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// Logged length is the query text length plus the response length; it is
					// written to the log only.
					long len = params.getQueryStringParams().toString().length() + arg0.contentLength;
					Tools.addDebuglog("logout : len== "+len+",result="+arg0.result);
					Debuglog.d("logoutsuccess",len+",result="+arg0.result);
				}
			});
		}
	}
	
	/**
	 * Sends every profile field of userInfo as a query parameter under the user channel. The sign
	 * covers only the user id, so the other fields can change freely without changing the sign.
	 * gender is turned into text with "" concatenation.
	 */
	public void editUserBaseInfo(UserInfo userInfo,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userInfo.getUserId() + ""));
		params.addQueryStringParameter("id", userInfo.getUserId() + "");
		params.addQueryStringParameter("email", userInfo.getEmail());
		params.addQueryStringParameter("mobile", userInfo.getMobile());
		params.addQueryStringParameter("countryCode", userInfo.getCountryCode());
		params.addQueryStringParameter("nickName", userInfo.getNickName());
		params.addQueryStringParameter("gender", userInfo.getGender() + "");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/editUser.do", params, callback, "editUser");
	}
	
	/**
	 * Both the current and the new password go out as query parameters next to the id-based sign;
	 * no hashing happens in this method.
	 */
	public void modifyPassword(long userId,String pwd,String newPwd,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("id", userId + "");
		params.addQueryStringParameter("password", pwd);
		params.addQueryStringParameter("newPassword", newPwd);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/modifyPassword.do", params, callback, "modifyPassword");
	}
	
	/**
	 * Checks whether a name is taken. The name goes out under the mobile key and the sign is
	 * computed over that same name, so the server must hash the mobile value to check it.
	 */
	public void validUserName(String name,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(name));
		params.addQueryStringParameter("mobile", name);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/validUserName.do", params, callback, "validUserName");
	}
	
	/**
	 * Reads the user's mile total. It is signed over the user id and sends the id under "id".
	 */
	public void getMiles(long userId,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("id", userId + "");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/getMiles.do", params, callback, "getMiles");
	}

	/**
	 * Adds miles of the given type. miles and the short mileType are sent as decimal text, for
	 * example 120 and 2, and the user id goes out under "userId" rather than "id".
	 */
	public void upLoadMiles(long userId,int miles,short mileType,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams(); 
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("userId", userId + "");
		params.addQueryStringParameter("miles", miles + "");
		params.addQueryStringParameter("mileType", mileType+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/addMiles.do", params, callback, "addMiles");
	}

	/**
	 * Numeric and boolean fields are turned into text with "" concatenation, so visible goes out
	 * as "true" or "false", and a null language or city is sent as given after concatenation
	 * ("null" for language).
	 */
	public void updateBoobuzGeneralInfor(long userId,String language,String city,int country,int avatar,int category, boolean visible,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("id", "" + userId);
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("language", "" + language);
		params.addQueryStringParameter("city", city);
		params.addQueryStringParameter("country", "" + country);
		params.addQueryStringParameter("avatar", "" + avatar);
		params.addQueryStringParameter("visible", ""+visible);
		params.addQueryStringParameter("category", "" + category);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/updateBoobuzGeneralInfor.do", params, callback, "updateBoobuzGeneralInfor");
	}
	
	/**
	 * Reads the user's profile with the user id sent as boobuzId; the sign is over the same id.
	 */
	public void getBoobuzInfor(long userId,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("boobuzId", "" + userId);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/getBoobuzInfor.do", params, callback, "getBoobuzInfor");
	}
	
	/**
	 * The fields arrive as strings and are sent as given, keyed by boobuzId with the sign over the
	 * same id. The visibleToFriends value is chosen from visible before the request is sent.
	 */
	public void editBoobuzInfor(long userId,String language,String city,String country,String avatar,String category,String visible,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("boobuzId", "" + userId);
		params.addQueryStringParameter("language", language);
		params.addQueryStringParameter("city", city);
		params.addQueryStringParameter("country", country);
		params.addQueryStringParameter("avatar", avatar);
		params.addQueryStringParameter("visible", visible);
		if("true".equals(visible))
			params.addQueryStringParameter("visibleToFriends", visible);
		else
			params.addQueryStringParameter("visibleToFriends", "true");
		
		
		params.addQueryStringParameter("category", category);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/editBoobuzInfor.do", params, callback, "editBoobuzInfor");
	}

	/**
	 * Posts to the same editBoobuzInfor path and action name as editBoobuzInfor, but takes
	 * visibleToFriends from the caller instead of working it out from visible.
	 */
	public void setShareLocationVisibility(long userId,String language,String city,String country,String avatar,String category,String visibleToFriends,String visible,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("boobuzId", "" + userId);
		params.addQueryStringParameter("language", language);
		params.addQueryStringParameter("city", city);
		params.addQueryStringParameter("country", country);
		params.addQueryStringParameter("avatar", avatar);
		params.addQueryStringParameter("visibleToFriends", visibleToFriends);
		params.addQueryStringParameter("category", category);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/editBoobuzInfor.do", params, callback, "editBoobuzInfor");
	}
	/**
	 * loginId stays in the query string while channel, sign, id and imageURL are body parameters,
	 * so this POST carries a form entity. The length of that entity is what onSuccess adds to the
	 * response length.
	 */
	public void editAvatar(long userId,String imageUrl,final HttpRequestCallBack callback) {
		if(Tools.isNetworkConnected()){
			final RequestParams params = new RequestParams();
			params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
			params.addBodyParameter("channel", userChannel);
			params.addBodyParameter("sign", getUserSignSHA1(userId + ""));
			params.addBodyParameter("id", userId + "");
			params.addBodyParameter("imageURL", imageUrl);
			CommonTools.setSdkPwd(params);
			HttpUtils http = new HttpUtils(timeout);
			http.configSoTimeout(soTimeout);
			http.send(HttpRequest.HttpMethod.POST,CommonVersionDef.SERVICEURL + "user/modifyImageURL.do",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Tools.addDebuglog("modifyImageURL :failure "+msg);
							long len = params.getQueryStringParams().toString().length();
							statisticReqCount("modifyImageURL", len);
							if(callback != null){
								callback.onFailure(error, msg);
							}
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// The body parameters are counted through the entity's content length,
							// since they are not in the query string.
							long len = params.getEntity().getContentLength()+ arg0.contentLength;
							Tools.addDebuglog("modifyImage : len="+len+",result="+arg0.result);
							statisticReqCount("modifyImageURL", len);
							if(callback != null){
								callback.onSuccess(arg0.result,isSuccess(arg0.result, "editAvatar"));
							}
						}
					});
		}else{
			if(callback != null){
				Tools.addDebuglog("modifyImageURL :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}
	}
	
	/**
	 * Downloads url into the local path target. On success the caller gets a decoded Bitmap with
	 * isCode true, or the raw ResponseInfo with false if no file is there afterwards, so callers
	 * must check the flag before casting filePath. Offline it reports the network-error string
	 * with a null exception.
	 */
	public void downloadAvatar(String url,String target,final HttpDownloadCallBack callBack) {
		if(Tools.isNetworkConnected()){
			HttpUtils http = new HttpUtils(timeout);
			http.configSoTimeout(soTimeout);
			http.download(url, target, new RequestCallBack<File>() {
			
				@Override
				public void onFailure(HttpException error, String msg) {
					Tools.addDebuglog("downloadAvatar :failure "+msg);
					if(callBack != null){
						callBack.onFailure(error, msg);
					}
				}
				
				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
					Tools.addDebuglog("downloadAvatar : len="+arg0.contentLength+",result="+arg0.result);
					statisticReqCount("downloadAvatar", arg0.contentLength);
					if(callBack != null){
						if (arg0.result.exists()) {
							  try {
								FileInputStream fis = new FileInputStream(arg0.result);
								Bitmap bit;
								try {
									// BitmapFactory.decodeStream returns null for data it cannot
									// decode, so a corrupt file still arrives as onSuccess(null,
									// true). The finally block closes the stream even when
									// decoding throws.
									bit = BitmapFactory.decodeStream(fis);
								} finally {
									IoUtils.closeQuietly(fis);
								}
								callBack.onSuccess(bit, true);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							
						 }else{
							callBack.onSuccess(arg0, false);
						 }
					}
				}
			});
		}else{
			if(callBack != null){
				Tools.addDebuglog("downloadAvatar :failure "+SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callBack.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}
	}
	
	/**
	 * id is the caller and userId the passenger being looked up; the sign covers the caller's id.
	 */
	public void getPassengerInfo(long userId,long pId,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("id", userId + "");
		params.addQueryStringParameter("userId", pId + "");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/getPassengerInfor.do", params, callback, "getPassengerInfor");
	}
	/**
	 * The caller's id signs the request and is sent as id; driverId names the driver whose details
	 * are returned.
	 */
	public void getDriverInfor(long userId,long driverId,String time,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("id", userId + "");
		params.addQueryStringParameter("driverId", driverId + "");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/getDriverInfor.do", params, callback, "getDriverInfor");
	}
	
	/**
	 * The sign is built here from userChannel with orderKey, a pairing that none of the
	 * get*SignSHA1 helpers produce. Replacing it with getUserSignSHA1 or getOrderSignSHA1 would
	 * change the hash. The four bounds form the rectangle to search.
	 */
	public void getDriverPosAround(long userId,double xMin,double yMin,double xMax,double yMax,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", SHA1Util.toSHA1(userChannel + orderKey + userId + specialChar));
		params.addQueryStringParameter("id", userId + "");
		params.addQueryStringParameter("xMin", xMin + "");
		params.addQueryStringParameter("yMin", yMin + "");
		params.addQueryStringParameter("xMax", xMax + "");
		params.addQueryStringParameter("yMax", yMax + "");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "order/getDriverposAround.do", params, callback, "getDriverposAround");
	}
	/**
	 * x is sent as lng, y as lat and distance as radius. The sign pairs searchChannel with
	 * orderKey, like queryUserAround.
	 */
	public void queryDriverAround(long userId,double x,double y,int distance,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", searchChannel);
		params.addQueryStringParameter("sign", SHA1Util.toSHA1(searchChannel + orderKey  + userId + specialChar));
		params.addQueryStringParameter("userId", userId + "");
		params.addQueryStringParameter("lng", x + "");
		params.addQueryStringParameter("lat", y + "");
		params.addQueryStringParameter("radius", distance + "");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "search/queryDriverAround.do", params, callback, "queryDriverAround");
	}
    /**
     * Public, static and not final. sendRequest, sendECabRequest and the HttpRequestCallBack2
     * overload read it on every call to size the HttpUtils request pool, so a change made anywhere
     * affects every later request.
     */
    public static int THREADPOOLSIZE = 20;
    /**
     * Each channel name is sent as the channel parameter and also starts the signature input, so
     * it has to stay paired with the key its sign helper uses. Changing either one changes every
     * hash on that channel.
     */
    private String userChannel = "user_module";
	private String userKey = "USER_KEY_PLACEHOLDER";
	private String orderChannel = "order_module";
	private String orderKey = "ORDER_KEY_PLACEHOLDER";
	
	private String paymentChannel = "payment_module";
	private String payKey = "PAY_KEY_PLACEHOLDER";

	private String commentChannel = "comment_module";
	private String commentKey = "COMMENT_KEY_PLACEHOLDER";

	private String pushChannel = "notification_module";
	private String pushKey = "PUSH_KEY_PLACEHOLDER";

	private String walletModule = "wallet_module";
	private String walletKey = "WALLET_KEY_PLACEHOLDER";

	private String searchChannel = "search_module";
	private String payChannel = "pay_module";
	private String viatorChannel  = "viator_module";
	private String viatorKey = "VIATOR_KEY_PLACEHOLDER";
	private String expediaChannel = "expedia_module";
	private String expediaKey = "EXPEDIA_KEY_PLACEHOLDER";

	/**
	 * Result contract for most calls. onSuccess gets the raw reply text and whether isSuccess
	 * found code "00"; a reply that is not JSON still arrives here, with false. onFailure gets the
	 * transport error, or a null exception and a localized message when the device was offline.
	 */
	public interface HttpRequestCallBack
	{
		public void onSuccess(String msg, boolean isSuccess);

		public void onFailure(HttpException exception, String msg);
	}
	
	/**
	 * Used only by downloadAvatar, whose onSuccess passes either a Bitmap with isCode true or the
	 * ResponseInfo with false.
	 */
	public interface HttpDownloadCallBack{
		 public void onSuccess(Object filePath,boolean isCode);
		 public void onFailure(HttpException ex, String strMsg);
	 }
	/**
	 * Sent as platform by login and updateDeviceToken; updatePosition writes the literal "1"
	 * instead of reading this field.
	 */
	private int platform = 1;
	private String token = "nav/deviceID";
    /**
     * Connection timeout in milliseconds (15 s) passed to every HttpUtils constructor here.
     * sendRequest and its two siblings apply it again with configTimeout.
     */
    private int timeout = 15000;
    /**
     * Socket read timeout in milliseconds (30 s). uploadVideo uses 50 s and uploadPhoto and
     * uploadVoice use 20 s instead.
     */
    private int soTimeout = 30000;

	/**
	 * Lists users within radius of a point. The sign pairs searchChannel with orderKey over the
	 * user id, as queryDriverAround does.
	 */
	public void queryUserAround(long userId, double lng, double lat, int radius, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", searchChannel);
		params.addQueryStringParameter("sign", SHA1Util.toSHA1(searchChannel + orderKey + userId + specialChar));
		params.addQueryStringParameter("userId", "" + userId);
		params.addQueryStringParameter("lng", "" + lng);
		params.addQueryStringParameter("lat", "" + lat);
		params.addQueryStringParameter("radius", "" + radius);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "search/queryAllUserAroundV2.do", params, back, "queryAllUserAroundV2");
	}

	/**
	 * The sign is built here, but since it uses userChannel with userKey it equals
	 * getUserSignSHA1("" + userId). The four bounds form the rectangle for taxi users.
	 */
	public void queryTaxiUserAround(long userId, double xMin, double yMin, double xMax, double yMax, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", SHA1Util.toSHA1(userChannel + userKey + userId + specialChar));
		params.addQueryStringParameter("userId", "" + userId);
		params.addQueryStringParameter("xMin", "" + xMin);
		params.addQueryStringParameter("yMin", "" + yMin);
		params.addQueryStringParameter("xMax", "" + xMax);
		params.addQueryStringParameter("yMax", "" + yMax);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "search/queryTaxiUserAround.do", params, back, "queryTaxiUserAround");
	}

	/**
	 * The float x, y and heading are sent as Java decimal text, for example 1.5f becomes "1.5",
	 * and the heading goes out under fheading.
	 */
	public void sendPosition(long userId, float x, float y, float heading, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1("" + userId));
		params.addQueryStringParameter("id", "" + userId);
		params.addQueryStringParameter("x", "" + x);
		params.addQueryStringParameter("y", "" + y);
		params.addQueryStringParameter("fheading", "" + heading);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "user/sendPostion.do", params, back, "sendPostion");
	}

	/**
	 * Stores a position as lng and lat doubles with heading and userType; signed over the user id
	 * and sent under userId.
	 */
	public void savePosition(long userId, double lng, double lat, float heading, int userType, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1("" + userId));
		params.addQueryStringParameter("userId", "" + userId);
		params.addQueryStringParameter("lng", "" + lng);
		params.addQueryStringParameter("lat", "" + lat);
		params.addQueryStringParameter("fheading", "" + heading);
		params.addQueryStringParameter("userType", "" + userType);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "user/savePostion.do", params, back, "savePostion");
	}

	/**
	 * Before building the request it appends the user, city and country ids to updateposition.txt
	 * through Tools.addDebuglogFile. The IMEI and a literal platform "1" go with the coordinates.
	 */
	public void updatePosition(long userId, double lng, double lat, double alt, float heading, int userType, int cityId,
			int countryId, boolean flag, HttpRequestCallBack back)
	{
		Tools.addDebuglogFile("userid=" + userId + ",cityId=" + cityId + ",countryId=" + countryId, "updateposition.txt");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1("" + userId));
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("IMEI", Tools.getIemi());
		params.addQueryStringParameter("platform", "1");
		params.addQueryStringParameter("userId", "" + userId);
		params.addQueryStringParameter("lng", "" + lng);
		params.addQueryStringParameter("lat", "" + lat);
		params.addQueryStringParameter("alt", "" + alt);
		params.addQueryStringParameter("fheading", "" + heading);
		params.addQueryStringParameter("userType", "" + userType);
		params.addQueryStringParameter("countryID", "" + countryId);
		params.addQueryStringParameter("cityID", "" + cityId);
		// flag is turned into text the other way round: true sends "0" and false sends "1".
		params.addQueryStringParameter("flag", flag ? "0" : "1");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "user/updatePostion.do", params, back, "updatePostion");
	}

	/**
	 * Posted to the online map service base rather than SERVICEURL, with no channel, sign or
	 * loginId. deviceId goes through "" concatenation, so a null id is sent as the text "null".
	 */
	public void updatePositionToServer(double lon, double lat, String deviceId, long userId, long clientTime,
			HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lon", "" + lon);
		params.addQueryStringParameter("lat", "" + lat);
		params.addQueryStringParameter("deviceId", "" + deviceId);
		params.addQueryStringParameter("userId", "" + userId);
		params.addQueryStringParameter("clientTime", "" + clientTime);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.getOnlineMapServiceUrl() + "user/addLocation", params, back, "updatePositionToServer");
	}

	/**
	 * Asks for the last position of posOfUserId on behalf of userId, which signs the request.
	 */
	public void getPosition(long userId, long posOfUserId, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1("" + userId));
		params.addQueryStringParameter("userId", "" + userId);
		params.addQueryStringParameter("posOfUserId", "" + posOfUserId);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "user/getPostionNew.do", params, back, "getPostionNew");
	}

	/**
	 * Signed over the e-mail, so a null e-mail is hashed as the text "null". Mobile, country code
	 * and language go out next to it.
	 */
	public void forgotPassword(String email, String mobile, String countryCode, String language, HttpRequestCallBack httpRequestCallBack)
	{
		com.lidroid.xutils.http.RequestParams parameter = new RequestParams();
		
		parameter.addQueryStringParameter("channel", userChannel);
		parameter.addQueryStringParameter("sign", getUserSignSHA1(email));
		parameter.addQueryStringParameter("email", email);
		parameter.addQueryStringParameter("mobile", mobile);
		parameter.addQueryStringParameter("countryCode", countryCode);
		parameter.addQueryStringParameter("language", language);
        sendRequest(new HttpUtils(timeout),HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/resetUserPassword.do", parameter, httpRequestCallBack, "resetUserPassword");
	}

	/**
	 * Sends all driver and vehicle fields of the bean as query parameters, signed over the bean's
	 * user id. The plate number uses the key platNum and the seat count seatsNum, and birthDate is
	 * turned into text.
	 */
	public void editDriverInfo(UserInfoBean bean, HttpRequestCallBack httpRequestCallBack)
	{

		com.lidroid.xutils.http.RequestParams parameter = new RequestParams();
		parameter.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		parameter.addQueryStringParameter("channel", userChannel);
		parameter.addQueryStringParameter("sign", getUserSignSHA1("" + bean.getUserId()));
		parameter.addQueryStringParameter("id", bean.getUserId()+"");
		parameter.addQueryStringParameter("gender", bean.getGender()+"");
		parameter.addQueryStringParameter("lastName", bean.getLastName());
		parameter.addQueryStringParameter("firstName", bean.getFirstName());
		parameter.addQueryStringParameter("birthDate", bean.getBirthDate()+"");
		parameter.addQueryStringParameter("driverLicenseNum", bean.getDriverLicenseNum());
		parameter.addQueryStringParameter("driverLicensePostcode", bean.getDriverLicensePostcode());
		parameter.addQueryStringParameter("taxiLicenseNum", bean.getTaxiLicenseNum());
		parameter.addQueryStringParameter("taxiLicensePostcode", bean.getTaxiLicensePostcode());
		parameter.addQueryStringParameter("platNum", bean.getPlateNum());
		parameter.addQueryStringParameter("company", bean.getCompany());
		parameter.addQueryStringParameter("constructor", bean.getConstructor());
		parameter.addQueryStringParameter("model", bean.getModel());
		parameter.addQueryStringParameter("color", bean.getColor());
		parameter.addQueryStringParameter("seatsNum", bean.getSeatNum()+"");
        sendRequest(new HttpUtils(timeout),HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/editDriverInfor.do", parameter, httpRequestCallBack, "editDriverInfor");
	}

	/**
	 * Takes loginId as an argument instead of reading SettingUtil, and sends through HttpUtils
	 * directly with setSdkPwd applied here. The token gets the "nav/" prefix, for example "abc"
	 * becomes "nav/abc". Unlike loginout, no socket timeout is set on this HttpUtils.
	 */
	public void updateDeviceToken(String loginId, long userId, String token, final HttpRequestCallBack callback)
	{
		if (Tools.isNetworkConnected())
		{
			final RequestParams params = new RequestParams();
			params.addQueryStringParameter("loginId", loginId);
			params.addQueryStringParameter("channel", userChannel);
			params.addQueryStringParameter("sign", getUserSignSHA1("" + userId));
			params.addQueryStringParameter("id", "" + userId);
			params.addQueryStringParameter("platform", "" + platform);
			params.addQueryStringParameter("token", "nav/" + token);
			CommonTools.setSdkPwd(params);
			new HttpUtils(timeout).send(HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/updateUserToken.do",
					params, new RequestCallBack<String>()
			{
				@Override
				public void onFailure(HttpException exception, String msg)
				{
					Tools.addDebuglog(" updateUserToken:failure " + msg);
					if (callback != null)
					{
						callback.onFailure(exception, msg);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> info)
				{
					Tools.addDebuglog("updateUserToken : len== "
							+ (params.getQueryStringParams().toString().length() + info.contentLength) + ",result="
							+ info.result);
					if (callback != null)
					{
						callback.onSuccess(info.result, isSuccess(info.result, "updateDeviceToken"));
					}
				}
			});
		}
		else if (callback != null)
		{
			// no network: report the failure without sending the request
			Tools.addDebuglog("updateUserToken :failure "
					+ SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
		}
	}

	/**
	 * Unsigned rectangle query: only the four bounds are sent, plus whatever setSdkPwd adds in
	 * sendRequest.
	 */
	public void queryBoobuzTestPosition(double xMin, double yMin, double xMax, double yMax, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("xMin", "" + xMin);
		params.addQueryStringParameter("yMin", "" + yMin);
		params.addQueryStringParameter("xMax", "" + xMax);
		params.addQueryStringParameter("yMax", "" + yMax);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "user/queryBoobuzTestPosition.do", params, back,
				"queryBoobuzTestPosition");
	}

	/**
	 * boobuzId is the account being followed and also the signed value; followerId is the account
	 * being added.
	 */
	public void addAsMyFollower(long boobuzId, long followerId, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1("" + boobuzId));
		params.addQueryStringParameter("boobuzId", "" + boobuzId);
		params.addQueryStringParameter("followerId", "" + followerId);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "follower/addAsMyFollower.do", params, back, "addAsMyFollower");
	}

	/**
	 * Sends the same fields as addAsMyFollower to the cancelFollow path.
	 */
	public void cancelFollow(long boobuzId, long followerId, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1("" + boobuzId));
		params.addQueryStringParameter("boobuzId", "" + boobuzId);
		params.addQueryStringParameter("followerId", "" + followerId);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "follower/cancelFollow.do", params, back, "addAsMyFollower");
	}

	/**
	 * Lists followers of boobuzId, signed over that id with the stored loginId.
	 */
	public void getMyFollowers(long boobuzId, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1("" + boobuzId));
		params.addQueryStringParameter("boobuzId", "" + boobuzId);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "follower/getMyFollowers.do", params, back, "getMyFollowers");
	}

	/**
	 * Takes the same follower-style arguments, but the request goes to search/getMatchList.
	 */
	public void getMyMatchs(long boobuzId, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1("" + boobuzId));
		params.addQueryStringParameter("boobuzId", "" + boobuzId);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "search/getMatchList.do", params, back, "getMatchList");
	}

	/**
	 * Identified by the device rather than a login: the IMEI is sent and signed on the order
	 * channel. It is read once into iemi so the signed value and the sent value are the same.
	 * count limits how many results come back.
	 */
	public void getBoobuzInforAround(double lng, double lat, int radius, String category, int count, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		String iemi = Tools.getIemi();
		params.addQueryStringParameter("imei", iemi);
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(iemi));
		params.addQueryStringParameter("lng", "" + lng);
		params.addQueryStringParameter("lat", "" + lat);
		params.addQueryStringParameter("radius", "" + radius);
		params.addQueryStringParameter("category", category);
		params.addQueryStringParameter("count", "" + count);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "search/getBoobuzInforAroundV2.do", params, back,
				"getBoobuzInforAroundV2");
	}

	/**
	 * Same IMEI-based signing as getBoobuzInforAround; returns ids only, without the count limit.
	 */
	public void getBoobuzIdAround(double lng, double lat, int radius, String category, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		String iemi = Tools.getIemi();
		params.addQueryStringParameter("imei", iemi);
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(iemi));
		params.addQueryStringParameter("lng", "" + lng);
		params.addQueryStringParameter("lat", "" + lat);
		params.addQueryStringParameter("radius", "" + radius);
		params.addQueryStringParameter("category", category);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "search/getBoobuzIdAround.do", params, back, "getBoobuzIdAround");
	}

	/**
	 * boobuzIds is passed through unchanged as prepared by the caller; the request is signed over
	 * the IMEI.
	 */
	public void getBoobuzInforList(String boobuzIds, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		String iemi = Tools.getIemi();
		params.addQueryStringParameter("imei", iemi);
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(iemi));
		params.addQueryStringParameter("boobuzIds", boobuzIds);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "search/getBoobuzInforList.do", params, back, "getBoobuzInforList");
	}

	/**
	 * Tools.getOrderServerState maps the bean's client-side state to the server's numbering before
	 * it is sent. The sign covers the creator's id from getFromUserId, which is also sent as
	 * userId.
	 */
	public void submitOrder(OrderBean bean, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1("" + bean.getFromUserId()));
		params.addQueryStringParameter("userId", "" + bean.getFromUserId());
		params.addQueryStringParameter("passengerNum", "" + bean.getPassengerNum());
		params.addQueryStringParameter("orderType", "" + bean.getOrderType());
		// The server receives the mapped state, not bean.getState() itself, so a new client state
		// needs a mapping in Tools.getOrderServerState.
		params.addQueryStringParameter("state", "" + Tools.getOrderServerState(bean.getState()));
		params.addQueryStringParameter("depX", "" + bean.getDepX());
		params.addQueryStringParameter("depY", "" + bean.getDepY());
		params.addQueryStringParameter("depAdd", bean.getDepAdd());
		params.addQueryStringParameter("desX", "" + bean.getDesX());
		params.addQueryStringParameter("desY", "" + bean.getDesY());
		params.addQueryStringParameter("desAdd", bean.getDesAdd());
		params.addQueryStringParameter("time", "" + bean.getTime());
		params.addQueryStringParameter("message", bean.getMessage());
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "order/submitOrderNew.do", params, back, "submitOrderNew");
	}

	/**
	 * driverId both signs the request and names the driver; lat is added before lng and radius
	 * bounds the search.
	 */
	public void getOrderAround(long driverId, double lat, double lng, int radius, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1("" + driverId));
		params.addQueryStringParameter("driverId", "" + driverId);
		params.addQueryStringParameter("lat", "" + lat);
		params.addQueryStringParameter("lng", "" + lng);
		params.addQueryStringParameter("radius", "" + radius);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "order/getOrderAroundNew.do", params, back, "getOrderAroundNew");
	}

	/**
	 * The order transitions from here to arriveDestination share one form: signed over the order
	 * id, with userId, orderId and the target state; only the path differs.
	 */
	public void payForCreateOrder(long userId, long orderId, int state, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1("" + orderId));
		params.addQueryStringParameter("userId", "" + userId);
		params.addQueryStringParameter("orderId", "" + orderId);
		params.addQueryStringParameter("state", "" + state);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "order/payForCreateOrder.do", params, back, "payForCreateOrder");
	}

	/**
	 * Driver accepts the order: same fields as payForCreateOrder, sent to driverTakeOrderNew.
	 */
	public void driverTakeOrder(long userId, long orderId, int state, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1("" + orderId));
		params.addQueryStringParameter("userId", "" + userId);
		params.addQueryStringParameter("orderId", "" + orderId);
		params.addQueryStringParameter("state", "" + state);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "order/driverTakeOrderNew.do", params, back, "driverTakeOrderNew");
	}

	/**
	 * Same fields as the other transitions, sent to payForTakeOrder.
	 */
	public void payForTakeOrder(long userId, long orderId, int state, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1("" + orderId));
		params.addQueryStringParameter("userId", "" + userId);
		params.addQueryStringParameter("orderId", "" + orderId);
		params.addQueryStringParameter("state", "" + state);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "order/payForTakeOrder.do", params, back, "payForTakeOrder");
	}

	/**
	 * Builds HttpUtils with no arguments, but sendRequest applies timeout through configTimeout
	 * anyway, so this call also gets 15 s.
	 */
	public void pickUpPassenger(long userId, long orderId, int state, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1("" + orderId));
		params.addQueryStringParameter("userId", "" + userId);
		params.addQueryStringParameter("orderId", "" + orderId);
		params.addQueryStringParameter("state", "" + state);
		sendRequest(new HttpUtils(), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "order/pickUpPassenger.do", params, back, "pickUpPassenger");
	}

	/**
	 * Same fields as the other transitions, sent to arriveAtDestination.
	 */
	public void arriveDestination(long userId, long orderId, int state, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1("" + orderId));
		params.addQueryStringParameter("userId", "" + userId);
		params.addQueryStringParameter("orderId", "" + orderId);
		params.addQueryStringParameter("state", "" + state);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "order/arriveAtDestination.do", params, back, "arriveAtDestination");
	}
	
	
	/**
	 * The reason text is sent as given next to the order fields; the sign covers the order id.
	 */
	public void passengerCancelOrder(long userId,long orderId,int state,String reason,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("orderId",orderId+"");
		params.addQueryStringParameter("state",state+"");
		params.addQueryStringParameter("reason",reason);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/passengerCancleOrderNew.do", params, callBack, "passengerCancleOrderNew");
	}
	
	/**
	 * Driver-side counterpart of passengerCancelOrder, sending the same fields to a different
	 * path.
	 */
	public void driverCancelOrder(long userId,long orderId,int state,String reason,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("orderId",orderId+"");
		params.addQueryStringParameter("state",state+"");
		params.addQueryStringParameter("reason",reason);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/driverCancleOrderNew.do", params, callBack, "driverCancleOrderNew");
	}
	
	
	/**
	 * The payment-stage methods from here to payByCash send the same PaymentBean fields and differ
	 * only in path: signed over the order id, with price and currency turned into text.
	 */
	public void sendOrderPrice(PaymentBean entity, final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(entity.getOrderId()+""));
		params.addQueryStringParameter("userId",entity.getUserId()+"");
		params.addQueryStringParameter("orderId",entity.getOrderId()+"");
		params.addQueryStringParameter("state",entity.getState()+"");
		params.addQueryStringParameter("price",entity.getPrice()+"");
		params.addQueryStringParameter("currency",entity.getCurrency()+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/sendTripPrice.do", params, callBack, "sendTripPrice");
	}
	
	/**
	 * Same PaymentBean fields as sendOrderPrice, sent to startPayTrip.
	 */
	public void startPayOrder(PaymentBean entity, final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(entity.getOrderId()+""));
		params.addQueryStringParameter("userId",entity.getUserId()+"");
		params.addQueryStringParameter("orderId",entity.getOrderId()+"");
		params.addQueryStringParameter("state",entity.getState()+"");
		params.addQueryStringParameter("price",entity.getPrice()+"");
		params.addQueryStringParameter("currency",entity.getCurrency()+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/startPayTrip.do", params, callBack, "startPayTrip");
	}
	
	/**
	 * Same PaymentBean fields as sendOrderPrice, sent to succeedPayTrip.
	 */
	public void succeedPayOrder(PaymentBean entity, final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(entity.getOrderId()+""));
		params.addQueryStringParameter("userId",entity.getUserId()+"");
		params.addQueryStringParameter("orderId",entity.getOrderId()+"");
		params.addQueryStringParameter("state",entity.getState()+"");
		params.addQueryStringParameter("price",entity.getPrice()+"");
		params.addQueryStringParameter("currency",entity.getCurrency()+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/succeedPayTrip.do", params, callBack, "succeedPayTrip");
	}
	
	/**
	 * Same PaymentBean fields, sent to succeedPayTripTemp; the action name handed to sendRequest
	 * is the one succeedPayOrder uses.
	 */
	public void succeedPayOrderTemp(PaymentBean entity, final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(entity.getOrderId()+""));
		params.addQueryStringParameter("userId",entity.getUserId()+"");
		params.addQueryStringParameter("orderId",entity.getOrderId()+"");
		params.addQueryStringParameter("state",entity.getState()+"");
		params.addQueryStringParameter("price",entity.getPrice()+"");
		params.addQueryStringParameter("currency",entity.getCurrency()+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/succeedPayTripTemp.do", params, callBack, "succeedPayTrip");
	}
	
	/**
	 * Same PaymentBean fields, sent to payTripByCash.
	 */
	public void payByCash(PaymentBean entity, final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(entity.getOrderId()+""));
		params.addQueryStringParameter("userId",entity.getUserId()+"");
		params.addQueryStringParameter("orderId",entity.getOrderId()+"");
		params.addQueryStringParameter("state",entity.getState()+"");
		params.addQueryStringParameter("price",entity.getPrice()+"");
		params.addQueryStringParameter("currency",entity.getCurrency()+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/payTripByCash.do", params, callBack, "payTripByCash");
	}
	
	/**
	 * Paging uses the dotted keys page.count and page.currPage; signed over the user id on the
	 * order channel.
	 */
	public void getMyOrderList(long userId,int count,int currPage,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(userId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("page.count",count+"");
		params.addQueryStringParameter("page.currPage",currPage+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/getMyOrderlist.do", params, callBack, "getMyOrderlist");
	}
	
	/**
	 * Same paging keys as getMyOrderList, listing orders taken by the user instead.
	 */
	public void getTakenOrderList(long userId,int count,int currPage,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(userId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("page.count",count+"");
		params.addQueryStringParameter("page.currPage",currPage+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/getTakenOrderlist.do", params, callBack, "getTakenOrderlist");
	}
	
	
	/**
	 * Passenger view of one order; driverGetOrderInfo sends the same fields to the driver path.
	 */
	public void passGetOrderInfo(long userId,long orderId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("orderId",orderId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/getOrderInforPassenger.do", params, callBack, "getOrderInforPassenger");
	}
	
	
	/**
	 * Driver view of one order, signed over the order id.
	 */
	public void driverGetOrderInfo(long userId,long orderId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("orderId",orderId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/getOrderInforDriver.do", params, callBack, "getOrderInforDriver");
	}
	
	/**
	 * Queries by user and userType only, with no order id, and is signed over the user id.
	 */
	public void noTravelOrderInfo(long userId,int userType,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(userId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("userType",userType+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/getOrderInfor.do", params, callBack, "getOrderInfor");
	}
	
	/**
	 * Removes an order; signed over the order id with the owner's userId.
	 */
	public void deleteOrder(long userId,long orderId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("orderId",orderId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/deleteOrder.do", params, callBack, "deleteOrder");
	}
	
	/**
	 * orderlist must not be null, since size() is called first. The ids are joined with ';', for
	 * example [12, 15, 20] becomes "12;15;20"; an empty list sends orderIds as an empty string.
	 */
	public void getOrderUpdateInfo(long userId,List<Long> orderlist,int userType,final HttpRequestCallBack callBack){
		int nOrderCount=orderlist.size();
		String currentOrderlist ="";
		if(nOrderCount!=0){	
			// join the order ids with ';'
			StringBuffer currentBuffer = new StringBuffer();
			for(int i=0;i<nOrderCount;i++){
				currentBuffer.append(orderlist.get(i)+";");
			}
			String temp=currentBuffer.toString();
			// Removes the ';' the loop adds after the last id. This is safe because the branch
			// runs only when at least one id was appended.
			temp = temp.substring(0, temp.length()-1);
			currentOrderlist = temp;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(userId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("orderIds",currentOrderlist);
		params.addQueryStringParameter("userType",userType+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/getOrderUpdateInfor.do", params, callBack, "getOrderUpdateInfor");
	}
	
	/**
	 * Adds a rating and text for an order, signed over the order id. The params carry a text/plain
	 * UTF-8 Content-Type header, and the content is sent as given.
	 */
	public void orderComment(long toUserId,long fromUserId,long orderId,int grade,String content,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.setHeader("Content-Type", "text/plain; charset=UTF-8");
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("toUserId",toUserId+"");
		params.addQueryStringParameter("fromUserId",fromUserId+"");
		params.addQueryStringParameter("orderId",orderId+"");
		params.addQueryStringParameter("grade",grade+"");
		params.addQueryStringParameter("content",content);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/addOrderComment.do", params, callBack, "addOrderComment");
	}
	
	public void modifyOrderComment(long toUserId,long fromUserId,long orderId,int grade,String content,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("toUserId",toUserId+"");
		params.addQueryStringParameter("fromUserId",fromUserId+"");
		params.addQueryStringParameter("orderId",orderId+"");
		params.addQueryStringParameter("grade",grade+"");
		try {
			// content is URL-decoded before sending, for example "nice%20ride+ok" becomes "nice
			// ride ok". A malformed % escape makes URLDecoder throw IllegalArgumentException,
			// which this catch does not cover.
			params.addQueryStringParameter("content",URLDecoder.decode(content,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/modifyOrderComment.do", params, callBack, "modifyOrderComment");
	}
	
	/**
	 * Reads the comment between two users on an order; signed over the order id.
	 */
	public void getOrderComment(long orderId,long fromUserId,long toUserId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("orderId",orderId+"");
		params.addQueryStringParameter("fromUserId",fromUserId+"");
		params.addQueryStringParameter("toUserId",toUserId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/getOrderComment.do", params, callBack, "getOrderComment");
	}
	
	/**
	 * Files a complaint with free text; it has the same shape as orderComment but no grade.
	 */
	public void addOrderComplain(long toUserId,long fromUserId,long orderId,String reason,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("toUserId",toUserId+"");
		params.addQueryStringParameter("fromUserId",fromUserId+"");
		params.addQueryStringParameter("orderId",orderId+"");
		params.addQueryStringParameter("reason",reason);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/addOrderComplain.do", params, callBack, "addOrderComplain");
	}
	
	/**
	 * Card number, expiry and security code are body parameters, so they travel in the POST body
	 * rather than the URL; the names and card type stay in the query string.
	 */
	public void addCreditCard(long userId,String firstName,String lastName,String cardNum,String expireTime,String securityCode,String cardType,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",paymentChannel);
		params.addQueryStringParameter("sign", getPaymentSignSHA1(userId+ ""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("firstName",firstName);
		params.addQueryStringParameter("lastName",lastName);
		params.addBodyParameter("cardNum",cardNum);
		params.addBodyParameter("expireTime",expireTime);
		params.addBodyParameter("securityCode",securityCode);
		params.addQueryStringParameter("cardType",cardType);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"payment/addCreditCard.do", params, callBack, "addCreditCard");
	}
	
	/**
	 * Registers a wallet account with its balance and currency, both turned into text; signed on
	 * the payment channel over the user id.
	 */
	public void addGoogleWallet(long userId,String googleWallet,float balance,int currency,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",paymentChannel);
		params.addQueryStringParameter("sign", getPaymentSignSHA1(userId+ ""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("walletId",googleWallet);
		params.addQueryStringParameter("availableBalance",balance+"");
		params.addQueryStringParameter("currency",currency+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"payment/addGoogleWallet.do", params, callBack, "addGoogleWallet");
	}
	
	/**
	 * Registers an account id sent as paypalId; it has the same signing as the other payment
	 * account calls.
	 */
	public void addPaypal(long userId,String paypal,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",paymentChannel);
		params.addQueryStringParameter("sign", getPaymentSignSHA1(userId+ ""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("paypalId",paypal);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"payment/addPaypal.do", params, callBack, "addPaypal");
	}
	
	/**
	 * paymentMode and accountId together pick the default account; both are sent as text.
	 */
	public void setDefaultPaymentAccount(long userId,int paymentMode,long accountId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",paymentChannel);
		params.addQueryStringParameter("sign", getPaymentSignSHA1(userId+ ""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("paymentMode",paymentMode+"");
		params.addQueryStringParameter("accountId",accountId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"payment/setDefaultPaymentAccount.do", params, callBack, "setDefaultPaymentAccount");
	}
	
	/**
	 * Reads the default account; only the login, channel, sign and userId are sent.
	 */
	public void getDefaultPaymentAccount(long userId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",paymentChannel);
		params.addQueryStringParameter("sign", getPaymentSignSHA1(userId+ ""));
		params.addQueryStringParameter("userId",userId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"payment/getDefaultPaymentAccount.do", params, callBack, "getDefaultPaymentAccount");
	}
	
	/**
	 * Lists all payment accounts of the user, with the same fields as getDefaultPaymentAccount.
	 */
	public void getMyPaymentAccount(long userId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",paymentChannel);
		params.addQueryStringParameter("sign", getPaymentSignSHA1(userId+ ""));
		params.addQueryStringParameter("userId",userId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"payment/getMyPaymentAccount.do", params, callBack, "getMyPaymentAccount");
	}
	
	
	/**
	 * Reads the user's wallet, signed with getWalletSignSHA1 over the user id.
	 */
	public void getWalletInfor(long userId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",walletModule);
		params.addQueryStringParameter("sign", getWalletSignSHA1(userId+""));
		params.addQueryStringParameter("userId",userId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"wallet/getWalletInfor.do", params, callBack, "getWalletInfor");
	}
	
	/**
	 * Paged bill history using the dotted page.count and page.currPage keys, filtered by walletId
	 * and billType.
	 */
	public void getBillingDetaillist(long userId,long walletId,int billType,int count,int currPage,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",walletModule);
		params.addQueryStringParameter("sign", getWalletSignSHA1(userId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("walletId",walletId+"");
		params.addQueryStringParameter("billType",billType+"");
		params.addQueryStringParameter("page.count",count+"");
		params.addQueryStringParameter("page.currPage",currPage+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"wallet/getBillingDetaillist.do", params, callBack, "getBillingDetaillist");
	}

	
	/**
	 * Same wallet-signed fields as getAvailablePromoCode, sent to the path ending in C.
	 */
	public void getAvailablePromoCodeC(long userId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",walletModule);
		params.addQueryStringParameter("sign", getWalletSignSHA1(userId+""));
		params.addQueryStringParameter("userId",userId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"wallet/getAvailablePromoCodeC.do", params, callBack, "getAvailablePromoCodeC");
	}
	
	/**
	 * Lists usable promo codes, signed with the wallet key over the user id.
	 */
	public void getAvailablePromoCode(long userId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",walletModule);
		params.addQueryStringParameter("sign", getWalletSignSHA1(userId+""));
		params.addQueryStringParameter("userId",userId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"wallet/getAvailablePromoCode.do", params, callBack, "getAvailablePromoCode");
	}
	
	/**
	 * Paired with the sendRequest overload that judges replies with isSuccess2 (numeric code 1),
	 * so isCode never reflects the "00" rule, and no forced logout happens on this path.
	 */
	public interface HttpRequestCallBack2{
		 public void onSuccess(String result,boolean isCode);
		 public void onFailure(HttpException ex, String strMsg);
	 }



    /**
     * Sends only loginId, channel, sign and userId.
     */
    public void getAllPromoCode(long userId,int currPage,int pageSize,final HttpRequestCallBack httpRequestCallBack)
    {
        RequestParams requestParams = new RequestParams();
        String loginId = SettingUtil.getInstance().getLoginId();
        requestParams.addQueryStringParameter("loginId",loginId);
        requestParams.addQueryStringParameter("channel",walletModule);
        String sign = getWalletSignSHA1(""+userId);
        requestParams.addQueryStringParameter("sign",sign);
        requestParams.addQueryStringParameter("userId",userId+"");

        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "wallet/getAllPromoCode.do", requestParams, httpRequestCallBack,"getAllPromoCode");
    }

    /**
     * The sign is computed over the notification id, and the request is sent with the push
     * channel.
     */
    public void getMsgContentById(long notifaciId,final HttpRequestCallBack httpRequestCallBack)
    {
        // No loginId is sent; the notification id alone picks the message.
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("channel", pushChannel);
        String sign = getPushSignSHA1(""+notifaciId);
        requestParams.addQueryStringParameter("sign", sign);
        requestParams.addQueryStringParameter("notificationId",notifaciId+"");
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "notification/getNotification.do", requestParams, httpRequestCallBack,"getNotification");
    }


    /**
     * Unsigned rectangle query; the float bounds are sent as decimal text.
     */
    public void queryTaxiTestPosition(float minX,float minY,float maxX,float maxY,HttpRequestCallBack httpRequestCallBack)
    {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("xMin", minX+"");
        requestParams.addQueryStringParameter("xMax", maxX+"");
        requestParams.addQueryStringParameter("yMin", minY+"");
        requestParams.addQueryStringParameter("yMax", maxY+"");
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/queryTaxiTestPosition.do", requestParams, httpRequestCallBack,"queryTaxiTestPosition");
    }

    /**
     * Multipart upload to the upload server: fileType and the file go in the body, with poiId and
     * activeId fixed at "0". On success it adds the elapsed milliseconds to SettingUtil's time
     * total and adds one to its request count; failures change neither.
     */
    public void uploadCommentPhoto(String fileType, String filePath, final HttpRequestCallBack callback) {
        if (Tools.isNetworkConnected()) {
            final RequestParams params = new RequestParams();
            params.addBodyParameter("poiId", "0");
            params.addBodyParameter("activeId", "0");
            params.addBodyParameter("fileType", fileType);
            CommonTools.setSdkPwd(params);
            File file = new File(filePath);
            params.addBodyParameter("file", file);

            HttpUtils http = new HttpUtils(timeout);
            http.configSoTimeout(soTimeout);

            // Read before the send so onSuccess can measure the round trip. It is final so the
            // anonymous callback can read it.
            final long currTime = System.currentTimeMillis();

            http.send(HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "UploadPhotoServer/upload", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    Tools.addDebuglog("upload :" + "failure " + msg);
                    if (callback != null)
                        callback.onFailure(error, msg);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // For example, a start at 1000 ms and success at 1800 ms gives tenTime 800,
                    // which is added to the stored total.
                    long tenTime = System.currentTimeMillis() - currTime;
                    long time = SettingUtil.getInstance().getTime();
                    SettingUtil.getInstance().setTime(time + tenTime);
                    int reqCount = SettingUtil.getInstance().getReqCount();
                    SettingUtil.getInstance().setReqCount(reqCount + 1);
                    // Request size is taken from the multipart entity, because the parameters are
                    // in the body rather than the query string.
                    long contentLength = params.getEntity().getContentLength();
                    contentLength = contentLength + responseInfo.contentLength;
                    Tools.addDebuglog("upload : len== " + contentLength + ",result=" + responseInfo.result);
                    statisticReqCount("upload", contentLength);
                    if (callback != null)
                        callback.onSuccess(responseInfo.result, isSuccess(responseInfo.result, "uploadCommentPhoto"));
                }

            });
        } else {
            if (callback != null) {
                Tools.addDebuglog("upload :" + "failure " + SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
                callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
            }
        }
    }

    
    /**
     * Parses ret as JSON and reads "code" as text. "00" means success. "95" means the session is
     * gone: if a user id is stored, the history session status is reset to 0 and
     * ForceLogoutActivity is opened, and the method still returns false. Any other code, a missing
     * code or text that is not JSON returns false.
     */
    public boolean isSuccess(String ret,String actionName )
    {
    	boolean isSuc=false;
		try {
			JSONObject jsonObject = new JSONObject(ret);
			String retCode = jsonObject.optString("code");
			if ("00".equals(retCode)) {
				isSuc=true;
				Debuglog.i("sendrequestdd", "actionName="+actionName);
			}else if("95".equals(retCode))
			{
				Debuglog.i("sendrequestdd", "95 actionName="+actionName);
				// The userId check means the logout screen opens only while a user is stored;
				// without a stored user a "95" reply just returns false.
				if (SettingUtil.getInstance().getUserId() > 0) {
					SettingUtil.getInstance().setHistorySessionStatus(0);
					showAlert();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuc;
    }

    /**
     * Numeric rule used by the HttpRequestCallBack2 overload: optInt gives 0 for a missing code,
     * so only a code equal to 1 counts. For example, {"code":1} is true and {"code":"00"} is
     * false.
     */
    public boolean isSuccess2(String json){
        boolean isSuc=false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.optInt("code");
            if (code==1) {
                isSuc=true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSuc;
    }

	/**
	 * Started from the application context, which is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
	 * required or startActivity throws.
	 */
	public void showAlert()
	{
		Intent intent = new Intent(SynoriaApplication.getInstance(),ForceLogoutActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SynoriaApplication.getInstance().startActivity(intent);
	}
    /**
     * Returns the raw "code" text, or "-1" when ret is not JSON or has no code. getString throws
     * for a missing key, unlike the optString in isSuccess.
     */
    public  String  getServerRetCode(String ret){
    	String retCode = "-1";
    	try {
			JSONObject jsonObject = new JSONObject(ret);
			retCode = jsonObject.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return retCode;
    }

    /**
     * Same pipeline as sendRequest without the URL log. Replies are always judged under the action
     * name "sendECabRequest", so actionName only labels the offline log line.
     */
    public  synchronized void sendECabRequest(final HttpUtils http, HttpRequest.HttpMethod httpMethod, String url, final RequestParams params, final HttpRequestCallBack callBack,String actionName) {
        if (Tools.isNetworkConnected()) {
            // Timeouts and pool size are set on the caller's HttpUtils on every call, overriding
            // whatever its constructor received.
            http.configTimeout(timeout);
            http.configSoTimeout(soTimeout);
            http.configRequestThreadPoolSize(THREADPOOLSIZE);

            // Credentials are added last, after the caller has put in all its own parameters.
            CommonTools.setSdkPwd(params);

            http.send(httpMethod, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    if (callBack != null)
                        callBack.onFailure(error, msg);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (callBack != null) {
                        // Only the logged action name differs from sendRequest; "95" still opens
                        // the forced-logout screen.
                        callBack.onSuccess(responseInfo.result,isSuccess(responseInfo.result,"sendECabRequest"));
                    }
                }
            });
        } else {
            if (callBack != null) {
                Tools.addDebuglog(actionName + " :" + "failure " + SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
                callBack.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
            }
        }
    }
    /**
     * Main send path for most calls. It checks connectivity first, then configures the given
     * HttpUtils, adds SDK credentials, logs the URL and sends asynchronously. The reply text is
     * passed on whole, with the boolean from isSuccess under actionName, which also forces a
     * logout on "95". It is synchronized on the singleton, so concurrent calls are set up one at a
     * time while the sends run in the pool.
     */
    public  synchronized void sendRequest(final HttpUtils http, HttpRequest.HttpMethod httpMethod,
                                          String url, final RequestParams params, final HttpRequestCallBack callBack,final String actionName) {
    	 if (Tools.isNetworkConnected()) {
    	      http.configTimeout(timeout);
    	      http.configSoTimeout(soTimeout);
    	        http.configRequestThreadPoolSize(THREADPOOLSIZE);

    	        CommonTools.setSdkPwd(params);

    	        Debuglog.i("sendrequestdd", "url="+url);

    	        http.send(httpMethod, url, params, new RequestCallBack<String>() {
    	            @Override
    	            public void onFailure(HttpException error, String msg) {
    	                // Transport errors pass straight through; no code check and no logout
    	                // handling happens on failure.
    	                if (callBack != null)
    	                    callBack.onFailure(error, msg);
    	            }

    	            @Override
    	            public void onSuccess(ResponseInfo<String> responseInfo) {
    	                if (callBack != null) {
    	                    callBack.onSuccess(responseInfo.result,isSuccess(responseInfo.result,actionName));
    	                }
    	            }
    	        });
        } else {
            if (callBack != null) {
                Tools.addDebuglog(actionName + " :" + "failure " + SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
                callBack.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
            }
        }
    	
    }
    /**
     * Twin of sendRequest for HttpRequestCallBack2 callers, using isSuccess2 and no URL log. Java
     * picks the overload from the callback's static type, so an anonymous HttpRequestCallBack2
     * always lands here.
     */
    public  synchronized void sendRequest(final HttpUtils http, HttpRequest.HttpMethod httpMethod,
    		String url, final RequestParams params, final HttpRequestCallBack2 callBack,final String actionName) {
    	if (Tools.isNetworkConnected()) {
			http.configTimeout(timeout);
			http.configSoTimeout(soTimeout);
    		http.configRequestThreadPoolSize(THREADPOOLSIZE);

    		CommonTools.setSdkPwd(params);

    		http.send(httpMethod, url, params, new RequestCallBack<String>() {
    			@Override
    			public void onFailure(HttpException error, String msg) {
    				if (callBack != null)
    					callBack.onFailure(error, msg);
    			}

    			@Override
    			public void onSuccess(ResponseInfo<String> responseInfo) {
    				if (callBack != null) {
    					// A "95" reply is not acted on here, because isSuccess2 never looks at
    					// that code.
    					callBack.onSuccess(responseInfo.result,isSuccess2(responseInfo.result));
    				}
    			}
    		});
    	} else {
    		if (callBack != null) {
    			Tools.addDebuglog(actionName + " :" + "failure " + SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
    			callBack.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
    		}
    	}

    }

	/**
	 * Uses the stored user id for both the sign and userId. lastName goes in the query string
	 * while the other personal fields are body parameters. The request goes to
	 * VersionDef.SERVICEURL, not CommonVersionDef.
	 */
	public void sendCommercialTenantInfo(CommercialTenantBean bean,HttpRequestCallBack callBack){
		long userId = SettingUtil.getInstance().getUserId();
		RequestParams requestParams = new RequestParams();
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",userChannel);
		String sign = getUserSignSHA1(""+userId);
		requestParams.addQueryStringParameter("sign",sign);
		requestParams.addQueryStringParameter("userId",""+userId);
		requestParams.addQueryStringParameter("lastName",bean.getLastName());
		requestParams.addBodyParameter("firstName",bean.getFirstName());
		requestParams.addBodyParameter("birthDate",""+bean.getBirthDate());
		requestParams.addBodyParameter("birthCity",bean.getBirthCity());
		requestParams.addBodyParameter("birthCountry",""+bean.getBirthCountry());
		requestParams.addBodyParameter("IDNum",bean.getIDNum());
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "user/updatePOIOwnerGeneralInfor.do", requestParams, callBack,"updatePOIOwnerGeneralInfor");
	}

	/**
	 * Keyed by businessId and sends only fields that have text. birthDate and birthCountry are
	 * turned into text before the emptiness test, and "" plus a value is never empty, so those two
	 * are always sent; a 0 date goes out as "0".
	 */
	public void updateCommercialTenantInfo(CommercialTenantBean bean,HttpRequestCallBack callBack){
		long userId = SettingUtil.getInstance().getUserId();
		RequestParams requestParams = new RequestParams();
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",userChannel);
		String sign = getUserSignSHA1(""+userId);
		requestParams.addQueryStringParameter("sign",sign);
		requestParams.addQueryStringParameter("businessId",""+userId);
		if (!TextUtils.isEmpty(bean.getLastName())){
			requestParams.addQueryStringParameter("lastName",bean.getLastName());
		}
		if (!TextUtils.isEmpty(bean.getFirstName())){
			requestParams.addBodyParameter("firstName",bean.getFirstName());
		}
		if (!TextUtils.isEmpty(bean.getBirthDate()+"")){
			requestParams.addBodyParameter("birthDate",""+bean.getBirthDate());
		}
		if (!TextUtils.isEmpty(bean.getBirthCity())){
			requestParams.addBodyParameter("birthCity",bean.getBirthCity());
		}

		if (!TextUtils.isEmpty(bean.getBirthCountry()+"")){
			requestParams.addBodyParameter("birthCountry",""+bean.getBirthCountry());
		}
		if (!TextUtils.isEmpty(bean.getIDNum())){
			requestParams.addBodyParameter("IDNum",bean.getIDNum());
		}
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "user/editBusinessInfor.do", requestParams, callBack,"editBusinessInfor");
	}
	/**
	 * Reads the stored user's business info, keyed by businessId, which is the user id.
	 */
	public void getCommercialTenantInfo(HttpRequestCallBack callBack){
		long userId = SettingUtil.getInstance().getUserId();
		RequestParams requestParams = new RequestParams();
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",userChannel);
		String sign = getUserSignSHA1(""+userId);
		requestParams.addQueryStringParameter("sign",sign);
		requestParams.addQueryStringParameter("businessId",""+userId);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "user/getBusinessInfor.do", requestParams, callBack,"getBusinessInfor");
	}

	public void test(UserInfoBean bean){
		try {
			String json = new Gson().toJson(bean);
			new RequestParams().setBodyEntity(new StringEntity(json, "UTF-8"));
			new HttpUtils().send(HttpRequest.HttpMethod.POST, null, null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Pay-channel call: channel is payChannel and the sign comes from getWeChatSignSHA1 over
	 * userId. orderInfor is the bean's order list made into a JSON array by ToJsonUtils.
	 */
	public void addTradeOrder(long userId,TradeOrderBean bean,HttpRequestCallBack callBack){
		RequestParams requestParams = new RequestParams();
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",payChannel);
		String sign = getWeChatSignSHA1(""+userId);
		requestParams.addQueryStringParameter("sign",sign);
		requestParams.addQueryStringParameter("userId",userId+"");
		requestParams.addQueryStringParameter("useCurrency",""+bean.getUseCurrency());
		requestParams.addQueryStringParameter("payType",""+bean.getPayType());
		requestParams.addQueryStringParameter("orderInfor",""+ToJsonUtils.getStringListJsonArray(bean.getOrderInfor()));
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "pay/addTradeOrder.do", requestParams, callBack,"addTradeOrder");
	}
	/**
	 * orderNoList is a Gson JSON array, for example ["A1","B2"]; the sign covers userId.
	 */
	public void preWeixinPay(long userId,List<String> orderNos,HttpRequestCallBack callBack){
		RequestParams requestParams = new RequestParams();
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",payChannel);
		String sign = getWeChatSignSHA1(""+userId);
		requestParams.addQueryStringParameter("sign",sign);
		requestParams.addQueryStringParameter("userId",userId+"");
		requestParams.addQueryStringParameter("orderNoList" ,new Gson().toJson(orderNos));
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "pay/preWechatPay.do", requestParams, callBack,"preWechatPay");
	}
	/**
	 * Signs twice: sign covers the stored user id and key covers infoBean's user id, so the two
	 * are equal only when infoBean belongs to the logged-in user. It posts to the same
	 * preWechatPay path as preWeixinPay, with the order list as Gson JSON.
	 */
	public void getPrepayId(NewOrderInfoBean infoBean,HttpRequestCallBack callBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("userId",infoBean.getUserId()+"");
		requestParams.addQueryStringParameter("totalAmount",infoBean.getTotalAmount()+"");
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",payChannel);
		String sign = getWeChatSignSHA1(""+SettingUtil.getInstance().getUserId());
		requestParams.addQueryStringParameter("sign",sign);
		requestParams.addQueryStringParameter("receiptAmount",infoBean.getReceiptAmount()+"");
		requestParams.addQueryStringParameter("orderInfo" ,new Gson().toJson(infoBean.getList()));
		requestParams.addQueryStringParameter("currency" ,infoBean.getCurrency());
		requestParams.addQueryStringParameter("key",getWeChatSignSHA1(""+infoBean.getUserId()));
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "pay/preWechatPay.do", requestParams, callBack,"preWechatPay");
	}
	/**
	 * Checks a trade by tradeId; this one uses VersionDef.SERVICEURL where the other pay/ calls
	 * use CommonVersionDef.
	 */
	public void queryTradeStatus(long userId,long tradeId,HttpRequestCallBack callBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("userId",userId+"");
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",payChannel);
		requestParams.addQueryStringParameter("tradeId",tradeId+"");
		String sign = getWeChatSignSHA1(""+userId);
		requestParams.addQueryStringParameter("sign",sign);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL + "pay/queryTradeStatus.do", requestParams, callBack,"queryTradeStatus");
	}
	/**
	 * Order-channel call signed over orderNo rather than a numeric id.
	 */
	public void succeedPayTrip(long userId,String orderNo,HttpRequestCallBack callBack){
		RequestParams requestParams = new RequestParams();
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",orderChannel);
		String sign = getOrderSignSHA1(orderNo);
		requestParams.addQueryStringParameter("sign",sign);
		requestParams.addQueryStringParameter("userId",""+userId);
		requestParams.addQueryStringParameter("orderNo",orderNo);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "order/succeedPayTrip.do", requestParams, callBack,"succeedPayTrip");
	}
	/**
	 * Same fields as succeedPayTrip, but the sign covers userId instead of orderNo.
	 */
	public void succeedPayForTakeOrder(long userId,String orderNo,HttpRequestCallBack callBack){
		RequestParams requestParams = new RequestParams();
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",orderChannel);
		String sign = getOrderSignSHA1(""+userId);
		requestParams.addQueryStringParameter("sign",sign);
		requestParams.addQueryStringParameter("userId",""+userId);
		requestParams.addQueryStringParameter("orderNo",orderNo);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "order/succeedPayForTakeOrder.do", requestParams, callBack,"succeedPayForTakeOrder");
	}
	/**
	 * orderList is the PaypalOrderBean list as Gson JSON; the sign is on the pay channel over
	 * userId.
	 */
	public void verifyPay2x(long userId,List<PaypalOrderBean> list,HttpRequestCallBack callBack){
		RequestParams requestParams = new RequestParams();
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",payChannel);
		String sign = getWeChatSignSHA1(""+userId);
		requestParams.addQueryStringParameter("sign",sign);
		requestParams.addQueryStringParameter("userId",""+userId);
		requestParams.addQueryStringParameter("orderList",new Gson().toJson(list));
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "pay/verifyPay2x.do", requestParams, callBack,"verifyPay2x");
	}
	/**
	 * The page size is fixed at 50, and the sign and userId come from the stored user rather than
	 * an argument.
	 */
	public void searchUser(String key,int pageNum,HttpRequestCallBack callBack){
		RequestParams requestParams = new RequestParams();
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",userChannel);
		String sign = getUserSignSHA1(""+SettingUtil.getInstance().getUserId());
		requestParams.addQueryStringParameter("sign",sign);
		requestParams.addQueryStringParameter("userId",SettingUtil.getInstance().getUserId()+"");
		requestParams.addQueryStringParameter("key", key);
		requestParams.addQueryStringParameter("pageNum", pageNum+"");
		requestParams.addQueryStringParameter("count",50+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/searchUser.do", requestParams, callBack,"searchUser");
	}

	/**
	 * ltype is fixed at "3"; x and y are ints, and boDesc carries bosDesc as "true" or "false".
	 */
	public void searchPlay(List<Integer> cityIds,long adminId,boolean bosDesc,int lang,int x,int y, final HttpRequestCallBack callBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("ltype","3");
		requestParams.addQueryStringParameter("adminId",adminId+"");
		requestParams.addQueryStringParameter("boDesc",bosDesc+"");
		requestParams.addQueryStringParameter("lang",lang+"");
		requestParams.addQueryStringParameter("x",""+x);
		requestParams.addQueryStringParameter("y",""+y);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.getOnlineMapServiceUrl() + "/travelbook/firstReviewInCity", requestParams, callBack,"searchUser");
	}
	/**
	 * No parameters are built: params and actionName reach sendRequest as null.
	 */
	public void searchAPP(HttpRequestCallBack callBack){
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/getAppInfor.do", null, callBack,null);
	}
	/**
	 * Uploads a photo and a video in one multipart request with a 50 s socket timeout. Neither
	 * file is checked for existence before it is attached, and unlike uploadCommentPhoto no timing
	 * or size statistics are kept.
	 */
	public void uploadVideo(final String photoType, String photoFile, final String videoType, final  String videoFile, final HttpRequestCallBack callback) {
		if (Tools.isNetworkConnected()) {
			final RequestParams params = new RequestParams();
			params.addBodyParameter("photoType", photoType);
			File file = new File(photoFile);
			params.addBodyParameter("photo", file);
			params.addBodyParameter("videoType", videoType);
			CommonTools.setSdkPwd(params);
			file = new File(videoFile);
			params.addBodyParameter("video", file);
			HttpUtils http = new HttpUtils(timeout);
			http.configSoTimeout(50000);
			final long currTime = System.currentTimeMillis();
			http.send(HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "UploadVideoServer/uploadVideo",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Tools.addDebuglog("upload :" + "failure " + msg);
							if (callback != null)
								callback.onFailure(error, msg);
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (callback != null)
								callback.onSuccess(responseInfo.result,isSuccess(responseInfo.result,"uploadVideo"));
						}
					});
		} else {
			if (callback != null) {
				Tools.addDebuglog("upload :" + "failure " + SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}
	}
	/**
	 * Returns the bean that was sent so the caller can match a reply to its experience; on failure
	 * strResult holds the error message.
	 */
	public interface SendExpCallBack{
		public void sendExpCallBack(SendExperienceBean expBean, String strResult, boolean bIsSuccess); 
	}

	/*
	 * 上传照片
	 */
	public void uploadPhoto(String origType, String origPath, String thumbType, String thumbPath, final HttpRequestCallBack callback) {
		// Each of the original and the thumbnail is attached only if its file exists, so a missing
		// file gives a request without that part rather than an error. The socket timeout is 20 s.
		if (Tools.isNetworkConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("origType", origType);
			File origFile = new File(origPath);
			if (origFile.exists()) {
				params.addBodyParameter("origPhotoPath", origFile);
			}
			params.addBodyParameter("thumbType", thumbType);
			File thumbFile = new File(thumbPath);
			if (thumbFile.exists()) {
				params.addBodyParameter("thumbPhotoPath", thumbFile);
			}
            CommonTools.setSdkPwd(params);
			HttpUtils http = new HttpUtils(timeout);
			http.configSoTimeout(20 * 1000);
			http.send(HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "UploadPhotoServer/newUpload",
					params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Tools.addDebuglog("upload :failure " + arg1);
							if (callback != null) {
								callback.onFailure(arg0, arg1);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (callback != null) {
								callback.onSuccess(arg0.result, isSuccess(arg0.result, "uploadPhoto"));
							}
						}
					});
		} else {
			if (callback != null) {
				Tools.addDebuglog("upload :failure " + SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}
	}

	/*
	 * 获取足迹
	 */
	public void getFootprint(long userId, int optionType, final HttpRequestCallBack2 back) {
		// Uses the HttpRequestCallBack2 overload, so success means a numeric code of 1 from this
		// server.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId + "");
		params.addQueryStringParameter("optionType", optionType + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "footprint/getFootprint.action", params, back, "getFootprint");
	}

	/*
	 * 查找指定位置周围的足迹
    * @param x        协议的X
     * @param y        协议的Y
     * @param range  附近的范围
     * @param count    需要的个数
     * @param optionType  选项类型
	 */
	public void getFootprintAround(float x, float y, int range, int count, int optionType, final HttpRequestCallBack back) {
		// Float coordinates and integer limits are all sent as text to the upload server, without
		// a sign.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("x", x + "");
		params.addQueryStringParameter("y", y + "");
		params.addQueryStringParameter("range", range + "");
		params.addQueryStringParameter("count", count + "");
		params.addQueryStringParameter("optionType", optionType + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "footprint/getFootprintAround.action", params, back, "getFootprintAround");
	}

	/*
	 * 删除经验
	 */
	public void deleteExperienceById(long experienceid, final HttpRequestCallBack back) {
		// user carries the JSON from ToJsonUtils.getUserJson; the upload-server calls send it in
		// place of loginId and sign.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("experienceId", experienceid + "");
		params.addQueryStringParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/deleteExperience.action", params, back, "deleteExpById");
	}

	/*
	 * 请求经验
	 */
	public void getExperience(String typeList, int beginNumber, int needcount, long clientLatestId, final HttpRequestCallBack back) {
		// since carries clientLatestId, the newest id the client already holds; page and count
		// control paging.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("rosterIds", typeList);
		params.addQueryStringParameter("page", beginNumber + "");
		params.addQueryStringParameter("count", needcount + "");
		params.addQueryStringParameter("since", clientLatestId + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/getNewExperience.action", params, back, "getExperience");
	}

	/*
	 * 请求历史经验
	 */
	public void loadMoreExperience(String typeList, int beginNumber, int needcount, long fromId, final HttpRequestCallBack back) {
		// Companion of getExperience with fromId sent as from; it goes to the path that returns
		// experience ids.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("rosterIds", typeList);
		params.addQueryStringParameter("page", beginNumber + "");
		params.addQueryStringParameter("count", needcount + "");
		params.addQueryStringParameter("from", fromId + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/getMoreExperienceIDs.action", params, back, "loadMoreExperience");
	}

	/*
	 * 通过Id数组请求经验
	 */
	public void getExperienceById(String Ids, final HttpRequestCallBack back) {
		// idArray is passed through unchanged in the format the caller built.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("idArray", Ids);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/getExperienceDetails.action", params, back, "getExperienceById");
	}

	/*
	 * 发送经验
	 */
	public void sendExperience(final SendExperienceBean sendExperienceBean, boolean isHasAttachMents, final SendExpCallBack callBack) {
		// Posts an experience with position, title, content and user JSON, plus optional
		// attachments. Each step is logged to newExperience.txt, and the outcome is reported to
		// SendExpCallBack with the original bean.
		RequestParams params = new RequestParams();
		params.addBodyParameter("createTime", sendExperienceBean.getCreateTime() + "");
		params.addBodyParameter("x", sendExperienceBean.getX() + "");
		params.addBodyParameter("y", sendExperienceBean.getY() + "");
		params.addBodyParameter("title", sendExperienceBean.getTitle() + "");
		params.addBodyParameter("content", sendExperienceBean.getContent() + "");
		Utils.writeLog(Tools.getSecondTime()+sendExperienceBean.getContent() + " start Send", "newExperience.txt",Utils.getZipPath());
		// A null or empty city is sent as an empty value, so the field is always present.
		if (TextUtils.isEmpty(sendExperienceBean.getCity())) {
			params.addBodyParameter("city", "");
		} else {
			params.addBodyParameter("city", sendExperienceBean.getCity());
		}
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		if (isHasAttachMents) {
			List<PhotoInfo> photoList = sendExperienceBean.getPhotos();
			if (null != photoList) {
				for (int i = 0; i < photoList.size(); i++) {
					// The text "null" and a real null both end up as null, so the attachment JSON
					// has one form for a missing video URL.
					if (photoList.get(i).getVideoUrl() == null || photoList.get(i).getVideoUrl().equals("null")) {
						photoList.get(i).setVideoUrl(null);
					}
				}
			}
			String params0 = ToJsonUtils.getExpAttachmentsJson(sendExperienceBean.getPhotos()).toString();
			// CTopWnd.RevertJSONPhotoSequence rewrites the photo JSON before it is sent; the same
			// call is applied to photo JSON throughout this class.
			String params1 = CTopWnd.RevertJSONPhotoSequence(params0);
			params.addBodyParameter("attachments", params1);
		}
		// Adapts HttpRequestCallBack to SendExpCallBack: a reply passes its text and isSuccess,
		// and a transport failure passes msg with false.
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/shareExperience.action", params, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				Utils.writeLog(Tools.getSecondTime()+sendExperienceBean.getContent()  + " Send onSuccess-->" + result, "newExperience.txt",Utils.getZipPath());
				if (callBack != null) {
					callBack.sendExpCallBack(sendExperienceBean, result, isSuccess);
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Utils.writeLog(Tools.getSecondTime()+sendExperienceBean.getContent() + " Send Failed " + msg, "newExperience.txt",Utils.getZipPath());
				if (callBack != null) {
					callBack.sendExpCallBack(sendExperienceBean, msg, false);
				}
			}
		}, "sendExperience");
	}

	/*
	 * 点赞
	 */
	public void likeExperience(long experienceid, final HttpRequestCallBack back) {
		// Sends the experience id in the query string and the user JSON that identifies who liked
		// it.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("experienceId", experienceid + "");
		params.addQueryStringParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/likeExperience.action", params, back, "likeExperience");
	}

	/*
	 * 购买信息
	 */
	public void updatePurchaseRecord(final MapExpireTimeBean mapExpireTimeBean, float price, String payMode, long purchaseTime, int purchaseDays, final HttpRequestCallBack back) {
		// infor is a JSON object with deviceId, packageId, optionType 0 and the time window; a
		// begin or expire time of 0 is replaced by the current time. A failing put only prints its
		// stack trace and leaves the object partly filled.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceId", Utils.getDeviceID(SynoriaApplication.getInstance()));
			jsonObject.put("packageId", mapExpireTimeBean.getPackageId());
			jsonObject.put("optionType", 0);
			if (mapExpireTimeBean.getBeginTime() != 0) {
				jsonObject.put("beginTime", mapExpireTimeBean.getBeginTime());
			} else {
				jsonObject.put("beginTime", System.currentTimeMillis());
			}
			if (mapExpireTimeBean.getExpireTime() != 0) {
				jsonObject.put("expireTime", mapExpireTimeBean.getExpireTime());
			} else {
				jsonObject.put("expireTime", System.currentTimeMillis());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("infor", jsonObject.toString());
		params.addQueryStringParameter("price", price + "");
		params.addQueryStringParameter("payMode", payMode + "");
		// A purchaseTime of 0 also falls back to the current time.
		if (purchaseTime != 0)
			params.addQueryStringParameter("purchaseTime", purchaseTime + "");
		else
			params.addQueryStringParameter("purchaseTime", System.currentTimeMillis() + "");
		params.addQueryStringParameter("purchaseDays", purchaseDays + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL + "updatePurchaseRecord.do", params, back, "updatePurchaseRecord");
	}
	/**
	 * Records an imported package: price 0, a fixed payMode label, optionType from dataType, and
	 * the begin, expire and purchase times all set to now. currentTimeMillis is read separately
	 * each time, so the values can differ by a few milliseconds.
	 */
	public void updatePurchaseRecord(String packageId,int dataType, int purchaseDays,String deviceId, final HttpRequestCallBack back) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("packageId", packageId);
			jsonObject.put("optionType", dataType);
			jsonObject.put("beginTime", System.currentTimeMillis());
			jsonObject.put("expireTime", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("infor", jsonObject.toString());
		params.addQueryStringParameter("price", 0+ "");
		params.addQueryStringParameter("payMode", "导入"+ "");
		params.addQueryStringParameter("purchaseTime", System.currentTimeMillis() + "");
		params.addQueryStringParameter("purchaseDays", purchaseDays + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL + "updatePurchaseRecord.do", params, back, "updatePurchaseRecord");
	}

	/*
	 * 查询过期时间
	 */
	public void queryExpireTime(final HttpRequestCallBack back) {
		// Looks up the expiry by this device's id from Utils.getDeviceID.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("deviceId", Utils.getDeviceID(SynoriaApplication.getInstance()));
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL + "queryExpireTime.do", params, back, "queryExpireTime");
	}

	/*
	 * 请求经验时间
	 */
	public void getExpUpdateTime(String Ids, final HttpRequestCallBack back) {
		// Same idArray form as getExperienceById, asking only for update times.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("idArray", Ids);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/getExperiencesUpdatetime.action", params, back, "getExpUpdateTime");
	}

	/*
	 * 上传语音
	 */

	public void uploadVoice(String fileType, String fileUrl, final HttpRequestCallBack callback) {
		// Checks connectivity first, then the file. A missing file reports onFailure(null, "file
		// not found: " + path) without sending anything. The socket timeout is 20 s.
		if (Tools.isNetworkConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("fileType", fileType);
			File thumbFile = new File(fileUrl);
			if (thumbFile.exists()) {
				params.addBodyParameter("file", thumbFile);
				HttpUtils http = new HttpUtils(timeout);
				http.configSoTimeout(20 * 1000);
                CommonTools.setSdkPwd(params);
				http.send(HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "UploadFileServer/uploadFile",
						params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Tools.addDebuglog("uploadFile :failure " + arg1);
								if (callback != null) {
									callback.onFailure(arg0, arg1);
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								if (callback != null) {
									callback.onSuccess(arg0.result, isSuccess(arg0.result, "uploadVoice"));
								}
							}
						});
			} else if (callback != null) {
				callback.onFailure(null, "file not found: " + fileUrl);
			}
		} else {
			if (callback != null) {
				Tools.addDebuglog("uploadFile :failure " + SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}

	}

	/*
	 * 查询价格
	 */
	public void queryPrice(final HttpRequestCallBack back) {
		// No parameters; queryMapSellPrice below differs only in its V2 path.
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL + "queryPrice.do", null, back, "queryPrice");
	}
	/*
     * 查询价格
     */
	public void queryMapSellPrice(final HttpRequestCallBack back) {
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL + "queryPriceV2.do", null, back, "queryPrice");
	}

	/**
	 * Two-stage update. With no images the profile fields go straight to updatePOIProfile and the
	 * caller gets (result, null). Otherwise the images are uploaded first through SendPhotoUtils,
	 * and only when every one came back is the photo JSON added and the profile posted; the
	 * uploaded PhotoInfo list is always the second argument. datas must not be null.
	 */
	public void updateOnlinePoiInfor(final ArrayList<ImageItem> datas, long poiId, int poiResourceType, String content, String summary, final SocketServiceImp.SendServiceCallBack2 callBack) {
		final RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", poiId + "");
		params.addBodyParameter("poiResourceType", poiResourceType + "");
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		if (null != content) {
			params.addBodyParameter("content", content);
		}
		if (null != summary) {
			params.addBodyParameter("summary", summary);
		}
		if (datas.size() == 0) {
			HttpUtils httpUtils = new HttpUtils(timeout);
			sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIProfile.action", params, new HttpRequestCallBack2() {
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					// isSuccess is not checked here: any reply text is passed on, and only a
					// transport failure gives null.
					callBack.callback(result, null);
				}

				@Override
				public void onFailure(HttpException ex, String msg) {
					callBack.callback(null, null);
				}
			}, "poiinfor/updatePOIProfile");
		} else {
			SendPhotoUtils.uploadPhotos(datas, "boobuzinfo", new SendPhotoUtils.SendPhotoCallback() {
				@Override
				public void success(final List<PhotoInfo> data) {
					// Failed uploads leave null entries. Removing them lets the size check catch
					// failures: 3 images with one null give 2, which is not 3, so the profile is
					// not posted.
					data.removeAll(Collections.singleton(null));
					// 失败
					if (datas.size() != data.size()) {
						if (callBack != null) {
							callBack.callback(null, data);
						}
					} else {
						String params1 = CTopWnd.RevertJSONPhotoSequence(ToJsonUtils.getPhotoJson(data).toString());
						// params is final and shared with the outer method, so photos is added
						// after the fields set before the upload started.
						params.addBodyParameter("photos", params1);
						HttpUtils httpUtils = new HttpUtils(timeout);
						sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIProfile.action", params, new HttpRequestCallBack2() {
							@Override
							public void onSuccess(String result, boolean isSuccess) {
								if (isSuccess) {
									callBack.callback(result, data);
								} else {
									callBack.callback(null, data);
								}
							}

							@Override
							public void onFailure(HttpException ex, String msg) {
								callBack.callback(null, data);
							}
						}, "poiinfor/updatePOIProfile");
					}
				}
			});
		}
	}

	/*
	 * 获取InPoi信息
	 */
	public void getOnlinePoiInfo(final long poiId, int poiResourceType, final SocketServiceImp.SendServiceCallBack callBack) {
		// The reply is reordered and passed on whatever isSuccess says; a transport failure gives
		// null.
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", poiId + "");
		params.addBodyParameter("poiResourceType", poiResourceType + "");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/getPOIFullInfor.action", params, new HttpRequestCallBack2() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				String result2 = CTopWnd.RevertJSONPhotoSequence(result);
				callBack.callback(result2);
			}

			@Override
			public void onFailure(HttpException ex, String msg) {
				callBack.callback(null);
			}
		}, "poiinfor/getPOIFullInfor.action");
	}

	/*
	 * 获取offlinePoi信息
	 */
	public void getOfflinePoiInfo(final String name, int cordX, int cordY, final SocketServiceImp.SendServiceCallBack callBack) {
		// cordX is sent as poiLat and cordY as poiLng, and name + "" turns a null into "null".
		// Unlike getOnlinePoiInfo, a reply whose code is not 1 is reported as null.
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", name + "");
		params.addBodyParameter("poiLat", cordX + "");
		params.addBodyParameter("poiLng", cordY + "");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/getPOIFullInfor.action", params, new HttpRequestCallBack2() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					String result2 = CTopWnd.RevertJSONPhotoSequence(result);
					callBack.callback(result2);
				} else {
					callBack.callback(null);
				}
			}

			@Override
			public void onFailure(HttpException ex, String msg) {
				callBack.callback(null);
			}
		}, "offlinepoiinfor/getPOIFullInfor.action");
	}

	/*
	 * 查询是否允许更新离线POI
	 */
	public void allowUpdateOfflinePOI(final String name, int cordX, int cordY, final HttpRequestCallBack2 back) {
		// Same name and position keys as getOfflinePoiInfo, plus the user JSON, so the server can
		// answer for this user.
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", name + "");
		params.addBodyParameter("poiLat", cordX + "");
		params.addBodyParameter("poiLng", cordY + "");
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/allowUpdatePOI.action", params, back, "offlinepoiinfor/allowUpdatePOI.action");
	}

	/**
	 * 2次码登录
	 */
	public void twoQrcodeLoginI(final String sToken, String s, final HttpRequestCallBack2 callBack) {
		// The token is sent both as a header and appended to s after "&", so s must already
		// contain a query string; "base?code=7" becomes "base?code=7&xAuthToken=" followed by the
		// token.
		RequestParams params = new RequestParams();
		params.addHeader("xAuthToken", sToken);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, s + "&xAuthToken=" + sToken, params, callBack, "im/codeloginMessage");
	}

	/**
	 * Uploads the images under the boobuzphoto type, then posts the PhotoInfo JSON to
	 * updatePOIPhotos with option add. paramsLast is a final alias so the upload callback can add
	 * photos to the same params.
	 */
	public void addOnlinePoiPhoto(List<ImageItem> pList, long poiId, int poiResourceType, final SocketServiceImp.SendServiceCallBack2 callBack) {
		final List<ImageItem> imageItems = pList;
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", poiId + "");
		params.addBodyParameter("poiResourceType", poiResourceType + "");
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		params.addBodyParameter("option", "add");
		final RequestParams paramsLast = params;
		SendPhotoUtils.uploadPhotos(imageItems, "boobuzphoto", new SendPhotoUtils.SendPhotoCallback() {
			@Override
			public void success(final List<PhotoInfo> photoInfos) {
				photoInfos.removeAll(Collections.singleton(null));
				// 有照片上传失败
				if (imageItems.size() != photoInfos.size()) {
					callBack.callback(null, photoInfos);
				} else {
					String params1 = CTopWnd.RevertJSONPhotoSequence(ToJsonUtils.getPhotoJson(photoInfos).toString());
					paramsLast.addBodyParameter("photos", params1);
					HttpUtils httpUtils = new HttpUtils(timeout);
					sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIPhotos.action", paramsLast, new HttpRequestCallBack2() {
						@Override
						public void onSuccess(String result, boolean isSuccess) {
							if (isSuccess) {
								callBack.callback(result, photoInfos);
							} else {
								callBack.callback(null, photoInfos);
							}
						}

						@Override
						public void onFailure(HttpException ex, String msg) {
							callBack.callback(null, photoInfos);
						}
					}, "poiinfor/updatePOIPhotos.action");
				}
			}
		});
	}

	/**
	 * Uses the same updatePOIPhotos endpoint as addOnlinePoiPhoto; option delete selects removal
	 * of the listed photos.
	 */
	public void deleteOnlinePoiPhotos(List<PhotoInfo> pList, long poiId, int poiResourceType, HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", poiId + "");
		params.addBodyParameter("option", "delete");
		params.addBodyParameter("poiResourceType", poiResourceType + "");
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());

		String params0 = ToJsonUtils.getPhotoJson(pList).toString();
		String params1 = CTopWnd.RevertJSONPhotoSequence(params0);
		params.addBodyParameter("photos", params1.toString());
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIPhotos.action", params, callBack, "poiinfor/updatePOIPhotos.action");
	}


	/**
	 * 获取图片(分页)
	 */
	public void getOnlinePoiPhotoByPage(long poiId, int poiResourceType, HttpRequestCallBack2 callBack) {
		// Always asks for page 1 with 50 items; the caller cannot change either.
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", poiId + "");
		params.addBodyParameter("poiResourceType", poiResourceType + "");
		params.addBodyParameter("page", 1 + "");
		params.addBodyParameter("count", 50 + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/getPOIPhotos.action", params, callBack, "poiinfor/getPOIPhotos.action");
	}



    /**
     * The poi id is sent under inforId here, and the photo JSON skips RevertJSONPhotoSequence,
     * unlike deleteOnlinePoiPhotos.
     */
    public void deleteOnlinePoiInforPhoto(List<PhotoInfo> photos,long poiId,int poiResoureType,HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("inforId",""+poiId);
        params.addBodyParameter("poiResourceType",""+poiResoureType);
        params.addBodyParameter("option","delete");
        params.addBodyParameter("photos", ToJsonUtils.getPhotoJson(photos).toString());
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"poiinfor/updatePOIProfilePhotos.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,url, params,callBack,"poiinfor/updatePOIProfilePhotos.action");
    }

    /**
     * Only a non-empty telephone, website or e-mail is set on the bean; openTime is set whenever
     * it is not null, even if empty. Gson leaves null fields out by default, so fields that were
     * not set are missing from poiGenInfo rather than sent as null.
     */
    public void updateOnlinePoiGenInfor(long poiId, int poiResourceType,String telephone,String website,String email, String openTime, final HttpRequestCallBack2 callBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", ""+poiId);
        params.addBodyParameter("poiResourceType", ""+poiResourceType);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        PoiGenInfoBean poiGenInfoBean = new PoiGenInfoBean();
        if(!TextUtils.isEmpty(telephone)){
            poiGenInfoBean.setTelephone(telephone);
        }
        if(!TextUtils.isEmpty(website)){
            poiGenInfoBean.setWebSite(website);
        }
        if(!TextUtils.isEmpty(email)){
            poiGenInfoBean.setEmail(email);
        }
        if(openTime!=null){
            poiGenInfoBean.setProperty(openTime);
        }
        params.addBodyParameter("poiGenInfo", new Gson().toJson(poiGenInfoBean));
        String url = VersionDef.UPLOADSERVICEURL+"poiinfor/modifyPOIGenInfo.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,url, params,callBack,"poiinfor/modifyPOIGenInfo.action");
    }

    /**
     * 获取下要下载的POI的数据信息
     * @param poiId
     * @param poiResourceType 资源类型
     * @param callBack
     */
    public void getOnlinePoiGeneInfor(long poiId, int poiResourceType, final HttpRequestCallBack2 callBack) {
        // Read-only request: no user JSON is sent, only the poi id and resource type.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", ""+poiId);
        params.addBodyParameter("poiResourceType", ""+poiResourceType);
        String url = VersionDef.UPLOADSERVICEURL+"poiinfor/getPOIGenInfor.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,url, params,callBack,"poiinfor/getPOIGenInfor.action");
    }
    /**
     * sort, page and count control ordering and paging, and the user JSON identifies the reader.
     */
    public void getOnlinePoiCommentByPage(long poiId, int poiResourceType, int sort, int page, int count,boolean increase,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", ""+poiId);
        params.addBodyParameter("poiResourceType", ""+poiResourceType);
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("count",""+count);
        params.addBodyParameter("sort",""+sort);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        params.addBodyParameter("increaseViewNum",""+increase);  //是否增加浏览次数
        String url = VersionDef.UPLOADSERVICEURL+"comment/getCommentByPage.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,url, params,callBack,"comment/getCommentByPage.action");
    }
    /**
     * title, content and photos are optional; voiceUrl and voiceTime are sent together only when
     * voicePath has text. The poi id goes out as objId, with objType and parentId passed as given
     * and createTime always present.
     */
    public void submitCommentOnOnlinePoi(String voicePath,long voiceTime,long poiId, long parentId, int rank,
                                         String title, int objType, String content, List<PhotoInfo> photos,long createTime, final HttpRequestCallBack2 callBack){
        String url = VersionDef.UPLOADSERVICEURL+"comment/submitCommentJSON.action";
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        if(title!=null)
            params.addBodyParameter("title",title);
        if(content!=null)
            params.addBodyParameter("content",content);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String photoJson=null;
        if(photos!=null) {
            photoJson = ToJsonUtils.getPhotoJson(photos).toString();
            params.addBodyParameter("photos", CTopWnd.RevertJSONPhotoSequence(photoJson));
        }
        if(!TextUtils.isEmpty(voicePath)) {
            params.addBodyParameter("voiceUrl", voicePath);
            params.addBodyParameter("voiceTime", "" + voiceTime);
        }
        params.addBodyParameter("rank",""+rank);
        params.addBodyParameter("objId",""+poiId);
        params.addBodyParameter("parentId",""+parentId);
        params.addBodyParameter("objType",""+objType);
        params.addBodyParameter("createTime", ""+createTime);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack,"comment/submitCommentJSON.action");
    }
    /**
     * title is sent as nickName. A null photo list is replaced by an empty list, so photos is
     * always present in the body.
     */
    public void replyComment(String voicePath,long voiceTime,long commentId,String title,List<PhotoInfo> list,
                             String content, final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        if(title!=null)
            params.addBodyParameter("nickName", title);
        if(content!=null)
            params.addBodyParameter("content", content);
        if(list==null)
            list = new LinkedList<PhotoInfo>();
        String photoString = ToJsonUtils.getPhotoJson(list).toString();
        params.addBodyParameter("photos", CTopWnd.RevertJSONPhotoSequence(photoString));
        params.addBodyParameter("commentId", ""+commentId);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        if(!TextUtils.isEmpty(voicePath)) {
            params.addBodyParameter("voiceUrl", voicePath);
            params.addBodyParameter("voiceTime", "" + voiceTime);
        }
        String url = VersionDef.UPLOADSERVICEURL+"comment/replyComment.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack,"comment/replyComment.action");
    }
    /**
     * Paged replies to one comment, with the user JSON identifying the reader.
     */
    public void getCommentReply(long commentId,int page,int count,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("commentId",""+commentId);
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("count", ""+count);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"comment/getCommentReplyByPage.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack,"comment/getCommentReplyByPage.action");
    }

    /**
     * 获取Online poi的基本信息
     * @param userId 当前用户id，不是记录id
     * @param idArray
     * @param callBack
     */
    public void getOnlinePoiInfoList3(long userId,String idArray,final HttpRequestCallBack2 callBack){
        // idArray is passed through unchanged to the V3 list path next to the user JSON.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", "" + userId);
        params.addBodyParameter("idArray",idArray);
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"poiinfor/getPOIInforListV3.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack,"poiinfor/getPOIInforListV3.action");
    }
    /**
     * 获取Offline poi的基本信息
     * @param userId 当前用户id，不是记录id
     * @param callBack
     */
    public void getOfflinePoiInfoList2(long userId,String idArray,final HttpRequestCallBack2 callBack){
        // Offline counterpart of getOnlinePoiInfoList3, sent to the V2 offline path.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", "" + userId);
        params.addBodyParameter("idArray",idArray);
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/getPOIInforListV2.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack, "offlinepoiinfor/getPOIInforListV2.action");
    }
    /**
     * Like keyed by poi id and resource type, with the user JSON identifying who likes it.
     */
    public void likeOnlinePoi(long poiId, int poiResourceType,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId",""+poiId);
        params.addBodyParameter("poiResourceType",""+poiResourceType);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"poiinfor/likePOI.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack, "poiinfor/likePOI.action");
    }
    /**
     * Same fields as likeOnlinePoi, sent to dislikePOI.
     */
    public void dislikeOnLinePoi(long poiId,int poiResourceType,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId",""+poiId);
        params.addBodyParameter("poiResourceType",""+poiResourceType);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"poiinfor/dislikePOI.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params,callBack, "poiinfor/disLike.action");
    }
    /**
     * Offline pois have no id: the name plus integer lat and lng identify them, and every offline
     * call repeats those three keys. name + "" sends a null as "null".
     */
    public void dislikeOffLinePoi(String poiName,int lat,int lng,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+lat);
        params.addBodyParameter("poiLng",""+lng);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/dislikePOI.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params,callBack, "offlinepoiinfor/dislikePOI.action");
    }
    /**
     * Likes a comment by id on behalf of the user in the user JSON.
     */
    public void likeComment(long commentId,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("commentId",""+commentId);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"comment/likeComment.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,url, params,callBack, "comment/likeComment.action");
    }
    /**
     * Offline version of submitCommentOnOnlinePoi without voice fields; createTime is always sent
     * and photos only when given.
     */
    public void submitCommentOnOfflinePoi(String poiName,int poiLat,int poiLng,long parentId, int rank, String title, int objType, String content, List<PhotoInfo> photos,long createTime, final HttpRequestCallBack2 callBack){
        String url = VersionDef.UPLOADSERVICEURL+"commentofflinePOI/submitComment.action";
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("createTime", ""+createTime);
        if(title!=null)
            params.addBodyParameter("title",title);
        if(content!=null)
            params.addBodyParameter("content",content);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());

        String photoJson=null;
        if(photos!=null) {
            photoJson = ToJsonUtils.getPhotoJson(photos).toString();
            params.addBodyParameter("photos",CTopWnd.RevertJSONPhotoSequence(photoJson));
        }

        params.addBodyParameter("rank",""+rank);
        params.addBodyParameter("parentId",""+parentId);
        params.addBodyParameter("objType",""+objType);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack, "commentofflinePOI/submitComment.action");
    }
    /**
     * Same name and position keys as the other offline calls, with sort and paging.
     */
    public void getOfflinePoiCommentByPage(String poiName, int poiLat, int poiLng, int sort, int page, int count, final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", "" + poiName);
        params.addBodyParameter("poiLat", ""+poiLat);
        params.addBodyParameter("poiLng",""+poiLng);
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("sort", ""+sort);
        params.addBodyParameter("count","" + count);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"commentofflinePOI/getCommentByPage.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack, "commentofflinePOI/getCommentByPage.action");
    }
    /**
     * Uploads the images under offlinepoiphoto, then posts them with option add. If any upload
     * failed the callback gets null and nothing is posted; otherwise the reply text is passed on
     * for either value of isSuccess, and null only on a transport failure.
     */
    public void addOfflinePoiPhotos(String poiName,int poiLat,int poiLng, final List<ImageItem> imageItems, final SocketServiceImp.SendServiceCallBack callBack){
        final RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("option", "add");
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        SendPhotoUtils.uploadPhotos(imageItems, "offlinepoiphoto", new SendPhotoUtils.SendPhotoCallback() {
            @Override
            public void success(List<PhotoInfo> photos) {
                photos.removeAll(Collections.singleton(null));
                if(imageItems.size()!=photos.size()){
                    callBack.callback(null);
                    return;
                }
                String picture = ToJsonUtils.getPhotoJson(photos).toString();
                picture = CTopWnd.RevertJSONPhotoSequence(picture);
                params.addBodyParameter("photos", picture);
                sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/updatePOIPhotos.action", params, new HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(String json, boolean isSuccess) {
                        if(isSuccess){
                            callBack.callback(json);
                        }else{
                            callBack.callback(json);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        callBack.callback(null);
                    }
                },"offlinepoiinfor/updatePOIPhotos.action");
            }
        });
    }
    /**
     * Photo JSON goes out without RevertJSONPhotoSequence, with option delete.
     */
    public void deleteOfflinePoiPhotos(String poiName,int poiLat,int poiLng,List<PhotoInfo> photos,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        params.addBodyParameter("photos",ToJsonUtils.getPhotoJson(photos).toString());
        params.addBodyParameter("option", "delete");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/updatePOIPhotos.action", params,callBack,"offlinepoiinfor/updatePOIPhotos.action");
    }
    /**
     * Always page 1 with 50 items, as with getOnlinePoiPhotoByPage.
     */
    public void getOfflinePoiPhotosByPage(String poiName,int poiLat,int poiLng,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("page","1");
        params.addBodyParameter("count","50");
        String url = VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/getPOIPhotos.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params,callBack,"offlinepoiinfor/getPOIPhotos.action");
    }
    /**
     * Same two-stage shape as updateOnlinePoiInfor for offline pois. After a successful post with
     * photos, Bimp.delSelectFile(datas) runs on a new thread so it does not hold up the callback
     * thread.
     */
    public void updateOfflinePoiInfor(final String poiName,int poiLat,int poiLng,final ArrayList<ImageItem> datas,String content,String summary,final SocketServiceImp.SendServiceCallBack callBack){
        final HttpUtils httpUtils = new HttpUtils(timeout);
        final RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        if(content!=null)
            params.addBodyParameter("content",content);
        if(summary!=null)
            params.addBodyParameter("summary",summary);
        if(datas.size()==0){
            sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/updatePOIInfor.action", params, new HttpRequestCallBack2() {
                @Override
                public void onSuccess(String json, boolean isSuccess) {
                    callBack.callback(json);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    callBack.callback(null);
                }
            }, "offlinepoiinfor/updatePOIProfile.action");
        }else {
            SendPhotoUtils.uploadPhotos(datas, "offlinepoiphoto", new SendPhotoUtils.SendPhotoCallback() {
                @Override
                public void success(List<PhotoInfo> photos) {
                    photos.removeAll(Collections.singleton(null));
                    if(datas.size()!=photos.size()){
                        if(callBack!=null)
                            callBack.callback(null);
                        return;
                    }

                    String picture = ToJsonUtils.getPhotoJson(photos).toString();
                    picture = CTopWnd.RevertJSONPhotoSequence(picture);
                    params.addBodyParameter("photos", picture);
                    sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/updatePOIInfor.action", params, new HttpRequestCallBack2() {
                        @Override
                        public void onSuccess(String json, boolean isSuccess) {
                            // A reply whose code is not 1 is reported as null, and only a non-null
                            // result starts the cleanup thread.
                            if(!isSuccess)
                                json=null;
                            callBack.callback(json);
                            if(json!=null) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bimp.delSelectFile(datas);
                                    }
                                }).start();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            callBack.callback(null);
                        }
                    }, "offlinepoiinfor/updatePOIProfile.action");
                }
            });
        }
    }
    /**
    * 修改离线POI的座机号码、网址、邮箱和营业时间，只需带上修改的字段，其他字段可以不用带上。
    */
    public void updateOfflinePoiGenInfor(String poiName,int poiLat,int poiLng,String telephone,String website,String email,JSONObject propertyObj,final HttpRequestCallBack2 callBack) {
        // property is always put, even when empty, so object is never empty and poiGenInfo is
        // always sent; with every argument null it is {"property":{}}. openTime sits inside
        // property.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        JSONObject object = new JSONObject();
        if(!TextUtils.isEmpty(telephone)){
            try {
                object.put("telephone",telephone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(website)){
            try {
                object.put("website",website);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(email)){
            try {
                object.put("email",email);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject property = new JSONObject();
            if(propertyObj!=null) {
                property.put("openTime", propertyObj);
            }
            object.put("property",property);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(object.length()!=0)
            params.addBodyParameter("poiGenInfo",object.toString());
        String url = VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/modifyPOIGenInfo.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params,callBack,"offlinepoiinfor/modifyPOIGenInfo.action");
    }
    /**
     * Deletes profile photos by name and position, with option delete and photo JSON that skips
     * reordering.
     */
    public void deleteOfflinePoiInfoPhotos(String poiName,int poiLat,int poiLng,List<PhotoInfo> photos,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        params.addBodyParameter("option", "delete");
        params.addBodyParameter("photos",ToJsonUtils.getPhotoJson(photos).toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/updatePOIProfilePhotos.action", params, callBack,"offlinepoiinfor/updatePOIProfilePhotos.action");
    }
    /**
     * Adds profile photos that were already uploaded, with option add; no upload happens here.
     */
    public void addOfflinePoiInfoPhotos(String poiName,int poiLat,int poiLng,List<PhotoInfo> photos,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        params.addBodyParameter("option", "add");
        params.addBodyParameter("photos",ToJsonUtils.getPhotoJson(photos).toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/updatePOIProfilePhotos.action", params, callBack,"offlinepoiinfor/updatePOIProfilePhotos.action");
    }
    /**
     * 申请拥有POI
     */
    public void amOfflinePoiOwner(String poiName,int poiLat,int poiLng,String poiName1,String licenseNum,String licensePostcode,final HttpRequestCallBack2 callBack) {
        // poiName, poiLat and poiLng pick the poi, while poiName1 is a separate name field sent
        // with the licence number and postcode.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng",""+poiLng);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        params.addBodyParameter("poiName1",poiName1);
        params.addBodyParameter("licenseNum",licenseNum);
        params.addBodyParameter("licensePostcode",licensePostcode);
        String url = VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/amPOIOwner.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params,callBack,"offlinepoiinfor/amPOIOwner.action");
    }

    // add poi as favorite
    public void likeOfflinePoi(String poiName, int lat, int lng, HttpRequestCallBack2 httpRequestCallBack) {
        // Name and integer position identify the offline poi; the user JSON says who likes it.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", lat + "");
        params.addBodyParameter("poiLng", lng + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/likePOI.action", params, httpRequestCallBack, "offlinepoiinfor/likePOI.action");
    }

    // dislike offline poi
    public void dislikeOfflinePoi(String poiName, int lat, int lng, HttpRequestCallBack2 httpRequestCallBack) {
        // Same fields as likeOfflinePoi, sent to dislikePOI.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", lat + "");
        params.addBodyParameter("poiLng", lng + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/dislikePOI.action", params, httpRequestCallBack, "offlinepoiinfor/dislikePOI.action");
    }

    // get poi general info
    public void getOfflinePoiGeneInfor(String poiName, int lat, int lng, HttpRequestCallBack2 httpRequestCallBack) {
        // Read-only: no user JSON, only the three identifying keys.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", lat + "");
        params.addBodyParameter("poiLng", lng + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/getPOIGenInfor.action", params, httpRequestCallBack, "offlinepoiinfor/getPOIGenInfor.action");
    }

    // i have been here(checkin)
    public void checkInOnlinePoi(long userId, long poiId, int poiResourceType, HttpRequestCallBack2 httpRequestCallBack) {
        // Check-in by explicit userId instead of user JSON.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", poiId + "");
        params.addBodyParameter("poiResourceType", poiResourceType + "");
        params.addBodyParameter("userId", userId + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "poiinfor/checkInPOI.action", params, httpRequestCallBack, "poiinfor/checkInPOI.action");
    }

    // i have been here(checkin),offline poi
    public void checkInOfflinePoi(long userId, String poiName, int lat, int lng, HttpRequestCallBack2 httpRequestCallBack) {
        // Offline check-in, keyed by name and position with an explicit userId.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", lat + "");
        params.addBodyParameter("poiLng", lng + "");
        params.addBodyParameter("userId", userId + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/checkInPOI.action", params, httpRequestCallBack, "offlinepoiinfor/checkInPOI.action");
    }

    // my offline pois
    public void getMyOfflinePois(long userId, HttpRequestCallBack2 httpRequestCallBack) {
        // Lists the offline pois of userId; nothing else is sent.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/getMyPOIs.action", params, httpRequestCallBack, "offlinepoiinfor/getMyPOIs.action");
    }

    /** add one snapshot */
    public void addSnapshot(SendSnapshotBean snapshotBean, HttpRequestCallBack2 httpRequestCallBack) {
        // summary and content are sent only when they have text, photos only when present. The
        // user JSON is built for the snapshot's own user id, and createTime is the bean's string
        // time.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("x", snapshotBean.getX() + "");
        params.addBodyParameter("y", snapshotBean.getY() + "");
        params.addBodyParameter("type", snapshotBean.getType() + "");
        if (!TextUtils.isEmpty(snapshotBean.getSummary()))
            params.addBodyParameter("summary", snapshotBean.getSummary());
        if (!TextUtils.isEmpty(snapshotBean.getContent()))
            params.addBodyParameter("content", snapshotBean.getContent());
        if (null != snapshotBean.getPhoto()) {
            String photos = ToJsonUtils.getPhotoJson(snapshotBean.getPhoto()).toString();
            photos = CTopWnd.RevertJSONPhotoSequence(photos);
            params.addBodyParameter("photos", photos);
        }
        params.addBodyParameter("user", ToJsonUtils.getUserJson(snapshotBean.getUserId()).toString());
        params.addBodyParameter("createTime", snapshotBean.getStrTime());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "waze/addSnapshort.action", params, httpRequestCallBack, "waze/addSnapshort.action");
    }

    // add poi product
    public void addOnlinePoiProduct(long poiId, int poiResourceType, int orderNum, String productName, String productKeyWords, String productDes,
            List<PhotoInfo> photos, String htmlUrl, String category, String strDetail, String strBrandName, String strPevice, HttpRequestCallBack2 httpRequestCallBack) {
        // Optional fields are sent only when not null, and photos only when the list has entries.
        // An empty or null category becomes "0-0", and currency comes from the user's stored
        // setting.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", poiId + "");
        params.addBodyParameter("poiResourceType", poiResourceType + "");
        params.addBodyParameter("orderNum", orderNum + "");
        if (photos != null && (photos.size() != 0)) {
            String strPhotos = ToJsonUtils.getPhotoJson(photos).toString();
            strPhotos = CTopWnd.RevertJSONPhotoSequence(strPhotos);
            params.addBodyParameter("photos", strPhotos);
        }
        if (productName != null)
            params.addBodyParameter("name", productName);
        if (strDetail != null)
            params.addBodyParameter("productDetails", strDetail);
        if (productKeyWords != null)
            params.addBodyParameter("keyWords", productKeyWords);
        if (productDes != null)
            params.addBodyParameter("description", productDes);
        if (htmlUrl != null)
            params.addBodyParameter("url", htmlUrl);
        if(strBrandName!=null)
            params.addBodyParameter("brand", strBrandName);
        if(strPevice!=null)
            params.addBodyParameter("productTye", strPevice); // the server key is spelled productTye

        if (TextUtils.isEmpty(category)) {
            category = "0-0";
        }
        params.addBodyParameter("category", category);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        int currency = SettingUtil.getInstance().getCurrency();
        params.addBodyParameter("currency", currency + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "poiproduct/addProduct.action", params, httpRequestCallBack, "poiproduct/addProduct.action");
    }

    // add offline poi product
    public void addOfflinePoiProduct(String poiName, int poiLat, int poiLng, int orderNum, String productName, String productKeyWords, String productDes,
            List<PhotoInfo> photos, String htmlUrl, String category, String strDetail, String strBrandName, String strPevice, HttpRequestCallBack2 httpRequestCallBack) {
        // Same optional-field rules and "0-0" category default as addOnlinePoiProduct, keyed by
        // poi name and position.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", poiLat + "");
        params.addBodyParameter("poiLng", poiLng + "");
        params.addBodyParameter("orderNum", orderNum + "");
        if (photos != null && (photos.size() != 0)) {
            String strPhotos = ToJsonUtils.getPhotoJson(photos).toString();
            strPhotos = CTopWnd.RevertJSONPhotoSequence(strPhotos);
            params.addBodyParameter("photos", strPhotos);
        }
        if (productName != null)
            params.addBodyParameter("name", productName);
        if (strDetail != null)
            params.addBodyParameter("productDetails", strDetail);
        if (productKeyWords != null)
            params.addBodyParameter("keyWords", productKeyWords);
        if (productDes != null)
            params.addBodyParameter("description", productDes);
        if (htmlUrl != null)
            params.addBodyParameter("url", htmlUrl);
        if(strBrandName!=null)
            params.addBodyParameter("brand", strBrandName);
        if(strPevice!=null)
            params.addBodyParameter("productTye", strPevice); // the server key is spelled productTye
        if (TextUtils.isEmpty(category)) {
            category = "0-0";
        }
        params.addBodyParameter("category", category);
        // offline poi product always uses currency 1
        params.addBodyParameter("currency", 1 + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiproduct/addProduct.action", params, httpRequestCallBack, "offlinepoiproduct/addProduct.action");
    }

    /**
     * Targets productId. Unlike the add methods, category is sent as given, with no "0-0" default.
     */
    public void updateOfflinePoiProduct(String poiName, int poiLat, int poiLng, long productId, String productName, String productKeyWords, String productDes,
                            List<PhotoInfo> photos, String htmlUrl, String category, String strDetail, String strBrandName, String strPevice, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", poiLat + "");
        params.addBodyParameter("poiLng", poiLng + "");
        params.addBodyParameter("productId", productId + "");

        if (photos != null && (photos.size() != 0)) {
            String strPhotos = ToJsonUtils.getPhotoJson(photos).toString();
            strPhotos = CTopWnd.RevertJSONPhotoSequence(strPhotos);
            params.addBodyParameter("photos", strPhotos);
        }
        if (productName != null)
            params.addBodyParameter("name", productName);
        if (strDetail != null)
            params.addBodyParameter("productDetails", strDetail);
        if (productKeyWords != null)
            params.addBodyParameter("keyWords", productKeyWords);
        if (productDes != null)
            params.addBodyParameter("description", productDes);
        if (htmlUrl != null)
            params.addBodyParameter("url", htmlUrl);
        if(strBrandName!=null)
            params.addBodyParameter("brand", strBrandName);
        if(strPevice!=null)
            params.addBodyParameter("productTye", strPevice); // the server key is spelled productTye
        params.addBodyParameter("category", category);

        // offline poi product always uses currency 1
        params.addBodyParameter("currency", 1 + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiproduct/updateProduct.action", params, httpRequestCallBack, "offlinepoiproduct/updateProduct.action");
    }

    /**
     * Online counterpart of updateOfflinePoiProduct, with currency from the stored setting and no
     * category default.
     */
    public void updateOnlinePoiProduct(long poiId, int poiResourceType, long productId, String productName, String productKeyWords, String productDes,
            List<PhotoInfo> photos, String htmlUrl, String category, String strDetail, String strBrandName, String strPevice, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", poiId + "");
        params.addBodyParameter("poiResourceType", poiResourceType + "");
        params.addBodyParameter("productId", productId + "");

        if (photos != null && (photos.size() != 0)) {
            String strPhotos = ToJsonUtils.getPhotoJson(photos).toString();
            strPhotos = CTopWnd.RevertJSONPhotoSequence(strPhotos);
            params.addBodyParameter("photos", strPhotos);
        }
        if (productName != null)
            params.addBodyParameter("name", productName);
        if (strDetail != null)
            params.addBodyParameter("productDetails", strDetail);
        if (productKeyWords != null)
            params.addBodyParameter("keyWords", productKeyWords);
        if (productDes != null)
            params.addBodyParameter("description", productDes);
        if (htmlUrl != null)
            params.addBodyParameter("url", htmlUrl);
        if(strBrandName!=null)
            params.addBodyParameter("brand", strBrandName);
        if(strPevice!=null)
            params.addBodyParameter("productTye", strPevice); // the server key is spelled productTye
        params.addBodyParameter("category", category);

        int currency = SettingUtil.getInstance().getCurrency();
        params.addBodyParameter("currency", currency + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "poiproduct/updateProduct.action", params, httpRequestCallBack, "poiproduct/updateProduct.action");
    }

    // delete online poi product
    public void deleteOnlinePoiProduct(long poiId, int poiResourceType, long productId, HttpRequestCallBack2 httpRequestCallBack) {
        // Deletes productId from the poi given by id and resource type, on behalf of the user
        // JSON.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", poiId + "");
        params.addBodyParameter("poiResourceType", poiResourceType + "");
        params.addBodyParameter("productId", productId + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "poiproduct/deleteProduct.action", params, httpRequestCallBack, "poiproduct/deleteProduct.action");
    }

    // delete offline poi product
    public void deleteOfflinePoiProduct(String poiName, int lat, int lng, long productId, HttpRequestCallBack2 httpRequestCallBack) {
        // Offline counterpart of deleteOnlinePoiProduct, keyed by name and position.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", lat + "");
        params.addBodyParameter("poiLng", lng + "");
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        params.addBodyParameter("productId", productId + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiproduct/deleteProduct.action", params, httpRequestCallBack, "offlinepoiproduct/deleteProduct.action");
    }

    /**
     * Lists products by poi id and resource type; no user JSON.
     */
    public void getOnlinePoiProducts(long poiId, int poiResourceType, HttpRequestCallBack2 httpRequestCallBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", poiId + "");
        params.addBodyParameter("poiResourceType", poiResourceType + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "poiproduct/getProduct.action", params, httpRequestCallBack, "poiproduct/getProduct.action");
    }

    // get offline poi products
    public void getOfflinePoiProducts(String poiName, int lat, int lng, HttpRequestCallBack2 httpRequestCallBack) {
        // Lists offline poi products by name and integer position.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", poiName);
        params.addBodyParameter("poiLat", lat + "");
        params.addBodyParameter("poiLng", lng + "");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADSERVICEURL + "offlinepoiproduct/getProduct.action", params, httpRequestCallBack, "offlinepoiproduct/getProduct.action");
    }

    // upload a single file
    public void uploadFile(File file, HttpRequestCallBack httpRequestCallBack) {
        // Single-file multipart upload through sendRequest, with the part's MIME type set to
        // multipart/form-data.
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", file, "multipart/form-data");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,
                VersionDef.UPLOADFILEURL + "Upload/uploadFiles.do", params, httpRequestCallBack, "uploadFiles");
    }

        /**
         * multipart post of the given files, run on a background thread;
         * the result is reported through the callback
         */
    public void uploadFiles(final Map<String, File> files,final HttpRequestCallBack httpRequestCallBack) {
        // Callbacks run on the worker thread, not the caller's, so code that touches views must
        // switch threads itself. Each map entry becomes one part named "file" whose filename is
        // the map key.
        final String newLine = "\r\n";
        final String prefix = "--";
        // Must match the boundary in the Content-Type header, and its text must not appear inside
        // any file's bytes.
        final String boundary = "Boundary-b1ed-4060-99b9-fca7ff59c113";

            new Thread(new Runnable() {
                public void run() {
                    HttpURLConnection connection = null;
                    DataOutputStream outputStream = null;
                    BufferedReader reader = null;
                    long tag = System.currentTimeMillis();
                    Tools.addDebuglog(("tag=" + tag + ",uploadFile start time" + DateUtils.longToStr(tag, DateUtils.ZH_TIME_FORMAT_ONE)), "appUploadFile.txt");

                    try {
                        URL url = new URL(VersionDef.UPLOADFILEURL + "Upload/uploadFiles.do");
                        // Connect timeout 60 s and read timeout 120 s, longer than the HttpUtils
                        // settings elsewhere in this class.
                        connection = (HttpURLConnection) HttpInstrumentation.openConnection( url );
                        connection.setDoOutput( true );
                        connection.setConnectTimeout(60000);
                        connection.setReadTimeout(2*60*1000);
                        connection.setRequestMethod("POST");
                        connection.setUseCaches( false );
                        connection.setInstanceFollowRedirects( true );
                        connection.setRequestProperty("Content-Type",	"multipart/form-data;boundary="
                                + boundary);
                        connection.connect();
                        outputStream = new DataOutputStream(connection.getOutputStream());
                        if (files != null) {
                            for (Map.Entry<String, File> fileEntry : files.entrySet()) {
                                Tools.addDebuglog(("tag=" + tag + ",uploadFileName=" + fileEntry.getValue().getName()), "appUploadFile.txt");
                                // For a map {"a.jpg": f} the part is "--" plus the boundary, the
                                // two header lines, a blank line, the bytes of f, then CRLF.
                                outputStream.writeBytes(prefix + boundary + newLine);
                                outputStream.writeBytes("Content-Type: application/octet-stream" + newLine);
                                // writeBytes keeps only the low eight bits of each char, so map
                                // keys should be ASCII or the filename arrives garbled.
                                outputStream.writeBytes("Content-Disposition: form-data; filename=\"" + fileEntry.getKey() + "\"; name=" + "\"file\"" + newLine + newLine);

                                FileInputStream in = new FileInputStream(fileEntry.getValue());
                                try {
                                    int bytes = 0;
                                    byte[] bufferOut = new byte[1024];
                                    // Copies in 1024-byte chunks until read returns -1.
                                    while ((bytes = in.read(bufferOut)) != -1) {
                                        outputStream.write(bufferOut, 0, bytes);
                                    }
                                } finally {
                                    // Closed in finally, so a failed write still releases the
                                    // file.
                                    in.close();
                                }
                                outputStream.writeBytes(newLine);
                            }
                        }
                        // Closing delimiter. Together with the CRLF written after the last part,
                        // the body ends with a blank line and then "--" boundary "--".
                        outputStream.writeBytes(newLine + prefix + boundary + prefix + newLine);
                        Tools.addDebuglog(("tag=" + tag+",uploadFile size="+outputStream.size()), "appUploadFile.txt");
                        outputStream.flush();
                        outputStream.close();
                        // Any status other than 200, other 2xx codes included, is reported as a
                        // failure with the status as msg, for example "500".
                        int codeStats = connection.getResponseCode();
                        if (codeStats != 200) {
                            HttpException httpException = new HttpException();
                            if (null != httpRequestCallBack) {
                                httpRequestCallBack.onFailure(httpException, codeStats + "");
                            }
                            return;
                        } else {
                            long time = System.currentTimeMillis();
                            Tools.addDebuglog(("tag=" + tag+",uploadFile end time=" + DateUtils.longToStr(time, DateUtils.ZH_TIME_FORMAT_ONE)+" use time="+(time-tag)), "appUploadFile.txt");
                            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            StringBuffer buffer = new StringBuffer();
                            String line = "";
                            while ((line = reader.readLine()) != null){
                                buffer.append(line);
                            }
                            if (null != httpRequestCallBack) {
                                // Response lines are joined with no separators, then judged by
                                // isSuccess under uploadFiles.
                                httpRequestCallBack.onSuccess(buffer.toString(), isSuccess(buffer.toString(), "uploadFiles"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Wraps any exception in a new HttpException carrying its stack trace; msg
                        // is the original exception's message, which can be null.
                        HttpException httpException = new HttpException();
                        httpException.setStackTrace(e.getStackTrace());
                        if(null!=httpRequestCallBack){
                            httpRequestCallBack.onFailure(httpException, e.getMessage());
                        }
                    }finally {
                        // Cleanup closes the stream and reader and disconnects; an IOException
                        // here is only printed.
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            if (reader != null) {
                                reader.close();
                            }
                                if (connection != null) {
                                    connection.disconnect();
                                }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();
   }

    // hotels around a position
    public void getHotelGenInforByPosition(double lat, double lng, float radius, final int maxhotels, String dates,
                                    String language, String currency, String adults, String childAges, final String sort
            , boolean reverse,final HttpRequestCallBack httpRequestCallBack) {
        // Posts to a fixed external host rather than a VersionDef base. reverse picks the order:
        // true sends "desc" and false "asc". Only available hotels are asked for, not all room
        // types, and childages is sent only when given.
        String getHotelGenInforUrl = "http://203.0.113.16:8086/TravelAction/outer/hotel/getHotelGenInfor.do";
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("lat", lat + "");
        params.addBodyParameter("lng", lng + "");
        params.addBodyParameter("radius",  radius + "");
        params.addBodyParameter("maxhotels",  maxhotels + "");
        params.addBodyParameter("dates", dates);
        params.addBodyParameter("language", language);
        params.addBodyParameter("currency", currency);
        params.addBodyParameter("adults", adults);
        if(null != childAges){
            params.addBodyParameter("childages", childAges);
        }
        params.addBodyParameter("sort", sort);
        if(reverse){
            params.addBodyParameter("order", "desc");
        }else{
            params.addBodyParameter("order", "asc");
        }
        params.addBodyParameter("allroomtypes", "false");
        params.addBodyParameter("availonly", "true");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, getHotelGenInforUrl, params, httpRequestCallBack, "getHotelGenInforByPosition");
    }

	/**
	 * hcom carries hasDiscount as text, and results are sorted by price, highest first.
	 */
	public void getHotelGenInfoByIds(String ids, boolean hasDiscount, String checkInTimeAndCount,
									 String language, String currencyCode,
									 String adultCount, String childAgeString,HttpRequestCallBack callBack){
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addBodyParameter("hotelids",ids);
		params.addBodyParameter("hcom",hasDiscount+"");
		params.addBodyParameter("dates",checkInTimeAndCount);
		params.addBodyParameter("language",language);
		params.addBodyParameter("currency",currencyCode);
		params.addBodyParameter("adults",adultCount);
		if(childAgeString != null) {
			params.addBodyParameter("childages", childAgeString);
		}
		params.addBodyParameter("sort","price");
		params.addBodyParameter("order","desc");
		params.addBodyParameter("allroomtypes","false");
		params.addBodyParameter("availonly","true");

		String urlString = "http://203.0.113.16:8086/TravelAction/outer/hotel/getHotelGenInfor.do";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "getHotelGenInforByIds");
	}

	/**
	 * Unlike getHotelGenInfoByIds, childages is always added and the sort is by price, lowest
	 * first.
	 */
	public void getHotelDetailInfor(String ids, boolean hasDiscount, String checkInTimeAndCount,
									String language, String currencyCode,
									String adultCount, String childAgeString,HttpRequestCallBack callBack){
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addBodyParameter("hotelids",ids);
		params.addBodyParameter("hcom",hasDiscount+"");
		params.addBodyParameter("dates",checkInTimeAndCount);
		params.addBodyParameter("language",language);
		params.addBodyParameter("currency",currencyCode);
		params.addBodyParameter("adults",adultCount);
		params.addBodyParameter("childages", childAgeString);
		params.addBodyParameter("sort","price");
		params.addBodyParameter("order","asc");
		params.addBodyParameter("allroomtypes","false");
		params.addBodyParameter("availonly","true");

		String urlString = "http://203.0.113.16:8086/TravelAction/outer/hotel/getHotelDetailInfor.do";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "getHotelGenInforByIds");
	}

	/**
	 * snapshotIds is passed through under ids to the upload server.
	 */
	public void deleteSnapshots(String snapshotIds,HttpRequestCallBack callBack){
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ids",snapshotIds);
		String urlString =  VersionDef.UPLOADSERVICEURL+"waze/deleteSnapShot.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "getHotelGenInforByIds");
	}

	//BoobuzInfoForApp Boobuz info
	public void getBoobuzInfo(long poiId,int type,final SocketServiceImp.SendServiceCallBack callBack){
		// Despite its name, onSuccess's second argument is isSuccess, and it is not checked: any
		// reply is reordered and passed on, and a failure gives null.
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId",""+poiId);
		params.addBodyParameter("poiResourceType",""+type);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		String urlString =  VersionDef.UPLOADSERVICEURL+"poiinfor/getBoobuzInfo.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, new  HttpRequestCallBack2() {
			@Override
			public void onSuccess(String content, boolean isfromCache) {
				content = CTopWnd.RevertJSONPhotoSequence(content);
				callBack.callback(content);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				callBack.callback(null);
			}
		}, "poiinfor/getBoobuzInfo.action");
	}

//      my comment list
	public void getCommentByPageByType(long userId,int type,int page,int count,HttpRequestCallBack2 callBack){
		// Pages the user's comments of one type.
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",""+userId);
		params.addBodyParameter("type",""+type);
		params.addBodyParameter("page",""+page);
		params.addBodyParameter("count",""+count);
		String urlString =  VersionDef.UPLOADSERVICEURL+"comment/getCommentByPageByType.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "comment/getCommentByPageByType.action");
	}

//  delete snapshots
	public void deleteSnapshot(long snapshotId,int type,HttpRequestCallBack2 callBack){
	    // Deletes one snapshot by id and type on behalf of the user JSON.
	    HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addBodyParameter("snapshotId",""+snapshotId);
		params.addBodyParameter("type",""+type);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		String urlString =  VersionDef.UPLOADSERVICEURL+"waze/deleteSnapshort.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "waze/deleteSnapshort.action");
	}

	/**
	 * The experience id goes in the query string and the user JSON in the body.
	 */
	public void dislikeExperience(long experienceId,HttpRequestCallBack callBack){
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("experienceId",""+experienceId);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		String urlString =  VersionDef.UPLOADSERVICEURL+"experience/dislikeExperience.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "dislikeExperience.action");
	}

//  delete my comment online
	public void deleteOnLineReview(long commentId,long poiId,int poiResourceType,HttpRequestCallBack callBack){
		// Comment id and object keys go in the query string, with the poi id as objId and the user
		// JSON in the body.
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("commentId",""+commentId);
		params.addQueryStringParameter("objId",""+poiId);
		params.addQueryStringParameter("objType",""+poiResourceType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		String urlString =  VersionDef.UPLOADSERVICEURL+"comment/deleteCommentJSON.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "deleteCommentJSON.action");
	}

	/**
	 * Offline review removal keyed by comment id plus poi name and position.
	 */
	public void deleteOfflineReview(long commentId,String poiName,int poiLat,int poiLng,HttpRequestCallBack callBack){
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("commentId",""+commentId);
		params.addQueryStringParameter("poiName",poiName);
		params.addQueryStringParameter("poiLat",""+poiLat);
		params.addQueryStringParameter("poiLng",""+poiLng);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		String urlString =  VersionDef.UPLOADSERVICEURL+"commentofflinePOI/deleteOfflinePOIComment.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "deleteOfflinePoiReview.action");
	}

	/**
	 * Removes one reply, identified by both commentId and replyId.
	 */
	public void deleteReply(long commentId,long replyId,HttpRequestCallBack callBack){
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("commentId",""+commentId);
		params.addQueryStringParameter("replyId",""+replyId);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		String urlString =  VersionDef.UPLOADSERVICEURL+"comment/deleteReply.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "deleteReply.action");
	}

	/**
	 * Query-string comment id, body user JSON, same as dislikeExperience.
	 */
	public void dislikeComment(long commentId,final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("commentId", "" + commentId);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		String urlString = VersionDef.UPLOADSERVICEURL + "comment/dislikeComment.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "dislikeComment.action");
	}

	/**
	 * Posts through sendECabRequest. An option id of 0 is sent as an empty value rather than "0".
	 * Street names pass through CTopWnd.GetAddressFromDBstr and the passenger name through
	 * Tools.getPinYin before sending.
	 */
	public void createCabRide(ECabOrderBean bean, final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		String sign = getOrderSignSHA1("" + bean.getUserId());
		params.addQueryStringParameter("sign", sign);
		params.addQueryStringParameter("userId",""+bean.getUserId());
		params.addQueryStringParameter("serviceLevel",bean.getServiceLevel());
		params.addQueryStringParameter("advanceRide",""+bean.isAdvanceRide());
		params.addQueryStringParameter("appointmentDate",""+bean.getAppointmentDate());
		params.addQueryStringParameter("orderedCarTypeID",""+bean.getOrderedCarTypeID());
		String optionID = bean.getOrderedCarOptionID()==0?"":""+bean.getOrderedCarOptionID();
		params.addQueryStringParameter("orderedCarOptionID",optionID);
		params.addQueryStringParameter("depLng",""+bean.getDepLng());
		params.addQueryStringParameter("depLat",""+bean.getDepLat());
		params.addQueryStringParameter("depStreetName",CTopWnd.GetAddressFromDBstr(bean.getDepStreetName()));
		params.addQueryStringParameter("depStreetNum",bean.getDepStreetNum());
		params.addQueryStringParameter("depCity",bean.getDepCity());
		params.addQueryStringParameter("desLng",""+bean.getDesLng());
		params.addQueryStringParameter("desLat",""+bean.getDesLat());
		params.addQueryStringParameter("desStreetName",CTopWnd.GetAddressFromDBstr(bean.getDesStreetName()));
		params.addQueryStringParameter("desStreetNum",bean.getDesStreetNum());
		params.addQueryStringParameter("desCity",bean.getDesCity());
		params.addQueryStringParameter("passengerName", Tools.getPinYin(bean.getPassengerName()));
		params.addQueryStringParameter("passengerPhone", bean.getPassengerPhone());
		params.addQueryStringParameter("customerInformation", bean.getLeaveMsg());
		String urlString =  VersionDef.SERVICEURL+"/order/createECabRide.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "createECabRide");
	}

	/**
	 * Builds on createCabRide's fields with a normalized phone number, the fare as rate, currency
	 * fixed to CNY and createTime set to now, and posts to submitECabRide.
	 */
	public void createCabRideNew(ECabOrderBean bean, final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		String sign = getOrderSignSHA1("" + bean.getUserId());
		params.addQueryStringParameter("sign", sign);
		params.addQueryStringParameter("userId",""+bean.getUserId());
		params.addQueryStringParameter("serviceLevel",bean.getServiceLevel());
		params.addQueryStringParameter("advanceRide",""+bean.isAdvanceRide());
		params.addQueryStringParameter("appointmentDate",""+bean.getAppointmentDate());
		params.addQueryStringParameter("orderedCarTypeID",""+bean.getOrderedCarTypeID());
		String optionID = bean.getOrderedCarOptionID()==0?"":""+bean.getOrderedCarOptionID();
		params.addQueryStringParameter("orderedCarOptionID",optionID);
		params.addQueryStringParameter("depLng",""+bean.getDepLng());
		params.addQueryStringParameter("depLat",""+bean.getDepLat());
		params.addQueryStringParameter("depStreetName",CTopWnd.GetAddressFromDBstr(bean.getDepStreetName()));
		params.addQueryStringParameter("depStreetNum",bean.getDepStreetNum());
		params.addQueryStringParameter("depCity",bean.getDepCity());
		params.addQueryStringParameter("desLng",""+bean.getDesLng());
		params.addQueryStringParameter("desLat",""+bean.getDesLat());
		params.addQueryStringParameter("desStreetName",CTopWnd.GetAddressFromDBstr(bean.getDesStreetName()));
		params.addQueryStringParameter("desStreetNum",bean.getDesStreetNum());
		params.addQueryStringParameter("desCity",bean.getDesCity());
		params.addQueryStringParameter("passengerName", Tools.getPinYin(bean.getPassengerName()));
		String regionCode = SettingUtil.getInstance().getRegionCodeMobile();
		String phoneNumber = bean.getPassengerPhone();
		// replace a leading trunk prefix "0" with the region code
		phoneNumber = phoneNumber.startsWith("0")?regionCode+bean.getPassengerPhone().substring(1, phoneNumber.length()):(regionCode+bean.getPassengerPhone());
		// For example, region "33" with "0612345678" gives "33612345678", and "612345678" gives
		// "33612345678" too. A null phone throws before anything is sent.
		params.addQueryStringParameter("passengerPhone", phoneNumber);
		params.addQueryStringParameter("customerInformation", bean.getLeaveMsg());
		params.addQueryStringParameter("rate", bean.getFareAmount());
		params.addQueryStringParameter("currency", "CNY");
		params.addQueryStringParameter("createTime", System.currentTimeMillis()+"");
		String urlString =  VersionDef.SERVICEURL+"/order/submitECabRide.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "submitECabRide");
	}

	/**
	 * Sends the bean's oid as orderId; the sign covers the user id.
	 */
	public void prePayECabRideSucceed(ECabOrderBean bean, final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		String sign = getOrderSignSHA1("" + bean.getUserId());
		params.addQueryStringParameter("sign", sign);
		params.addQueryStringParameter("userId",""+bean.getUserId());
		params.addQueryStringParameter("orderId",""+bean.getOid());
		String urlString =  VersionDef.SERVICEURL+"/order/prePayECabRideSucceed.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "prePayECabRideSucceed");
	}

	/**
	 * id is sent as rideReference; signed over userId.
	 */
	public void cancelECabRide(long userId,String id, final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		String sign = getOrderSignSHA1("" + userId);
		params.addQueryStringParameter("sign", sign);
		params.addQueryStringParameter("userId",""+userId);
		params.addQueryStringParameter("rideReference",id);
		String urlString =  VersionDef.SERVICEURL+"/order/cancelECabRide.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "cancelECabRide");
	}

	/**
	 * Same fields as cancelECabRide, sent to queryECabRide.
	 */
	public void queryECabRide(long userId,String id, final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		String sign = getOrderSignSHA1("" + userId);
		params.addQueryStringParameter("sign", sign);
        params.addQueryStringParameter("userId",""+userId);
		params.addQueryStringParameter("rideReference",id);
		String urlString =  VersionDef.SERVICEURL+"/order/queryECabRide.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "queryECabRide");
	}

	/**
	 * Paging here uses pageNum and count, not the page.* keys of the order lists.
	 */
	public void getECabOrderList(long userId,int pageNo, int pageSize,  HttpRequestCallBack callBack){
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("userId",""+userId);
		params.addQueryStringParameter("pageNum",""+pageNo);
		params.addQueryStringParameter("count",""+pageSize);
		params.addQueryStringParameter("channel", orderChannel);
		String sign = getOrderSignSHA1("" + userId);
		params.addQueryStringParameter("sign", sign);
		String urlString =  VersionDef.SERVICEURL+"/order/getMyECabOrderlist.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "getMyECabOrderlist");
	}

	/**
	 * Goes through sendRequest rather than sendECabRequest, and the getWeChatSignSHA1 value is
	 * sent only as key; no sign parameter is added.
	 */
	public void payEcabByCash(NewOrderInfoBean bean, HttpRequestCallBack callBack){
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId",bean.getUserId()+"");
		params.addQueryStringParameter("totalAmount",bean.getTotalAmount()+"");
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",payChannel);
		params.addQueryStringParameter("receiptAmount",bean.getReceiptAmount()+"");
		Gson gson = new Gson();
		String detailLst = gson.toJson(bean.getList());
		params.addQueryStringParameter("orderInfo",detailLst);
		params.addQueryStringParameter("currency", bean.getCurrency());
		String sign = getWeChatSignSHA1("" + bean.getUserId());
		params.addQueryStringParameter("key", sign);
		String urlString =  CommonVersionDef.SERVICEURL+"pay/payByCash.do";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "preWechatPay");
	}

	/**
	 * Unsigned: only the state and the id under rideReferencePartner are sent.
	 */
	public void changeEcabOrderState(String ecabOrderId,String status, final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("eCabOrderState",status);
		params.addQueryStringParameter("rideReferencePartner",""+ecabOrderId);
		String urlString =  VersionDef.SERVICEURL+"/order/changeState.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "queryECabRide");
	}

	/**
	 * The position sent is the lng and lat arguments; carID and optionID are sent as empty values.
	 */
	public void queryECabDriverAround(double lng,double lat ,int radius, int carTypeId, int carOptionId, String serviceLevel, final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		String sign = getOrderSignSHA1("");
		params.addQueryStringParameter("sign", sign);
		MathLib.Mercat2LatLon(CTopWnd.GetPosition());
		params.addQueryStringParameter("lng",""+lng);
		params.addQueryStringParameter("lat",""+lat);
		params.addQueryStringParameter("radius",""+radius);
		params.addQueryStringParameter("serviceLevel",serviceLevel);
		params.addQueryStringParameter("carID","");
		params.addQueryStringParameter("optionID","");
		String urlString =  VersionDef.SERVICEURL+"/order/queryECabDriverAround.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "queryECabDriverAround");
	}

	/**
	 * time is sent as date, and the two points as depLng, depLat, desLng and desLat.
	 */
	public void estimateECabRide(long userId,long time,String serviceLevelID,int carTypeID,int carOptionID,double orgLon,double orgLat,double desLon,double desLat,final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		String sign = getOrderSignSHA1("" + userId);
		params.addQueryStringParameter("sign", sign);
		params.addQueryStringParameter("userId",""+userId);
		params.addQueryStringParameter("date",time+"");
		params.addQueryStringParameter("serviceLevel",serviceLevelID);
		params.addQueryStringParameter("carTypeID",""+carTypeID);
		params.addQueryStringParameter("carOptionID",""+ carOptionID);
		params.addQueryStringParameter("depLng",orgLon+"");
		params.addQueryStringParameter("depLat",orgLat+"");
		params.addQueryStringParameter("desLng",desLon+"");
		params.addQueryStringParameter("desLat",desLat+"");
		String urlString =  VersionDef.SERVICEURL+"/order/estimateECabRide.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "estimateECabRide");
	}

	/**
	 * Uses the same addOrderComment path as orderComment, with resource "Ecab", but goes through
	 * sendECabRequest; the ids here are strings.
	 */
	public void orderEcabComment(String driverId,long clientId, String orderId, int rate,String content, final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.setHeader("Content-Type", "text/plain; charset=UTF-8");
		params.addQueryStringParameter("channel", orderChannel);
		String sign = getOrderSignSHA1(""+orderId);
		params.addQueryStringParameter("sign", sign);
		params.addQueryStringParameter("toUserId",""+driverId);
		params.addQueryStringParameter("fromUserId",""+clientId);
		params.addQueryStringParameter("orderId",""+orderId);
		params.addQueryStringParameter("grade", ""+rate);
		params.addQueryStringParameter("content",content);
		params.addQueryStringParameter("resource","Ecab");
		String urlString =  VersionDef.SERVICEURL+"/order/addOrderComment.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "addOrderComment");
	}

	/**
	 * Reads the comment for a ride, marked with resource "Ecab" and signed over the order id
	 * string.
	 */
	public void getECabOrderComment(String orderId, long userId, String driverId, final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("orderId",""+orderId);
		params.addQueryStringParameter("fromUserId",""+userId);
		params.addQueryStringParameter("toUserId",""+driverId);
		params.addQueryStringParameter("resource","Ecab");
		params.addQueryStringParameter("channel", orderChannel);
		String sign = getOrderSignSHA1(orderId);
		params.addQueryStringParameter("sign", sign);
		String urlString =  VersionDef.SERVICEURL+"/order/getOrderComment.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "getECabOrderComment.do");
	}

	/**
	 * Pages comments about one driver, signed over the driver id.
	 */
	public void getECabDriverComment(String driverId, int pageNo, int pageSize, final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("toUserId",""+driverId);
		params.addQueryStringParameter("resource","Ecab");
		params.addQueryStringParameter("count",""+pageSize);
		params.addQueryStringParameter("pageNum",""+pageNo);
		params.addQueryStringParameter("channel", orderChannel );
		String sign = getOrderSignSHA1(driverId+"");
		params.addQueryStringParameter("sign", sign);
		String urlString =  VersionDef.SERVICEURL+"/order/getDriverComment.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "getDriverComment.do");
	}

	

	
	/*****************expedia*******************/

	public void searchExpediaHotelByLocation(String requestCurren, double northLatitude,double eastLongitude, int searchRadius,String searchRadiusUnit,String arrivalDate, String departureDate, int pageCount, String roomGroup,boolean isNextPage, String sort, float minGrade,float maxGrade,String hotelType,HttpRequestCallBack callBack)
	{
		// customerIpAddress is sent only when the phone header has a non-blank address.
		// customerUserAgent joins a fixed prefix, the version name and the client, with a trailing
		// space. The currency comes from UnitConvert rather than an argument.
		RequestParams params = new RequestParams();
		String customerIpAddress = HeaderUtils.getPhoneHeader().getIpAddress();
		if(!StringUtils.isBlank(customerIpAddress))
		{
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		
		String customUserName =HeaderUtils.getPhoneHeader().getVersionName();
		String customUserClient =HeaderUtils.getPhoneHeader().getClient();
		String customerUserAgent = "boobuz/"+customUserName+" ("+customUserClient+") ";
		
		params.addQueryStringParameter("customerUserAgent", customerUserAgent);
		params.addQueryStringParameter("locale", requestCurren+"");
		params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr()+"");
		
		params.addQueryStringParameter("latitude", northLatitude+"");
		params.addQueryStringParameter("longitude", eastLongitude+"");
		params.addQueryStringParameter("searchRadius", searchRadius+"");
		params.addQueryStringParameter("searchRadiusUnit", searchRadiusUnit+"");
		params.addQueryStringParameter("arrivalDate", arrivalDate+"");
		params.addQueryStringParameter("departureDate", departureDate+"");
		params.addQueryStringParameter("numberOfResults", pageCount+"");
		params.addQueryStringParameter("RoomGroup",roomGroup);
		params.addQueryStringParameter("sort", sort);
		
		params.addQueryStringParameter("options", "ROOM_RATE_DETAILS");
		params.addQueryStringParameter("includeDetails", "1");
		params.addQueryStringParameter("rateType", "MerchantStandard|DirectAgency");
		params.addQueryStringParameter("moreResultsAvailable", isNextPage+"");
		// 0 means no limit: minGrade and maxGrade are sent as minRate and maxRate only when they
		// are not zero.
		if(minGrade!=0f)
		{
			params.addQueryStringParameter("minRate", minGrade+"");
		}
		if(maxGrade!=0f)
		{
			params.addQueryStringParameter("maxRate", maxGrade+"");
		}
		if(!TextUtils.isEmpty(hotelType))
		{
			params.addQueryStringParameter("propertyCategory", hotelType+"");
		}
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"hotel/searchExpediaHotelByLocation.do",params,callBack,"searchExpediaHotelByLocation");
	}
	
	/**
	 * Continuation request: cacheKey and cacheLocation from an earlier search, plus the customer
	 * session id, pick the next page.
	 */
	public void queryMoreHotelByLocation(String requestCurren, String sessionId,String cacheKey, String cacheLocation,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		String customerIpAddress = HeaderUtils.getPhoneHeader().getIpAddress();
		if(!StringUtils.isBlank(customerIpAddress))
		{
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		
		String customUserName =HeaderUtils.getPhoneHeader().getVersionName();
		String customUserClient =HeaderUtils.getPhoneHeader().getClient();
		String customerUserAgent = "boobuz/"+customUserName+" ("+customUserClient+") ";	
		
		params.addQueryStringParameter("customerUserAgent", customerUserAgent);
		
		Debuglog.d("queryMoreHotelByLocation-customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
		
		params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
	
		params.addQueryStringParameter("locale", requestCurren+"");
		params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr()+"");
		params.addQueryStringParameter("cacheKey", cacheKey+"");
		params.addQueryStringParameter("cacheLocation", cacheLocation+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"hotel/queryMoreHotelByLocation.do",params,callBack,"queryMoreHotelByLocation");
	}
	
	/**
	 * Looks up the hotels in eanHotelIds for the dates, without extra details.
	 */
	public void searchExpediaHotelByIdList(String requestCurren, String searchType,String eanHotelIds, String arrivalDate, String departureDate, int numberOfResults, String roomGroup,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		
		String customerIpAddress = HeaderUtils.getPhoneHeader().getIpAddress();
		if(!StringUtils.isBlank(customerIpAddress))
		{
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		
		String customUserName =HeaderUtils.getPhoneHeader().getVersionName();
		String customUserClient =HeaderUtils.getPhoneHeader().getClient();
		String customerUserAgent = "boobuz/"+customUserName+" ("+customUserClient+") ";
		
		params.addQueryStringParameter("customerUserAgent", customerUserAgent);
		
		params.addQueryStringParameter("locale", requestCurren+"");
		params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr());
		params.addQueryStringParameter("hotelIdList", eanHotelIds+"");
		params.addQueryStringParameter("includeDetails", "false");
		params.addQueryStringParameter("arrivalDate", arrivalDate+"");
		params.addQueryStringParameter("departureDate", departureDate+"");
		params.addQueryStringParameter("numberOfResults", numberOfResults+"");
		params.addQueryStringParameter("RoomGroup",roomGroup+"");		
		params.addQueryStringParameter("options", "ROOM_RATE_DETAILS");
		params.addQueryStringParameter("rateType", "MerchantStandard|DirectAgency");

		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,CommonVersionDef.SERVICEURL+"hotel/searchExpediaHotelByIdList.do",params,callBack,"searchExpediaHotelByIdList.do");
	}
	
	/**
	 * locale comes from Tools.getHotelLocale rather than an argument, and room images are
	 * requested.
	 */
	public void searchExpediaAvailableRoom(String hotelId, String arrivalDate, String departureDate,String roomGroup,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		String customerIpAddress = HeaderUtils.getPhoneHeader().getIpAddress();
		if(!StringUtils.isBlank(customerIpAddress))
		{
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		String customUserName =HeaderUtils.getPhoneHeader().getVersionName();
		String customUserClient =HeaderUtils.getPhoneHeader().getClient();
		String customerUserAgent = "boobuz/"+customUserName+" ("+customUserClient+") ";
		params.addQueryStringParameter("customerUserAgent", customerUserAgent);

		params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
		params.addQueryStringParameter("locale", Tools.getHotelLocale()+"");
		params.addQueryStringParameter("currencyCode", UnitConvert.getRequestCurrencyStr());
		params.addQueryStringParameter("hotelId", hotelId+"");
		params.addQueryStringParameter("includeDetails", "false");
		params.addQueryStringParameter("arrivalDate", arrivalDate+"");
		params.addQueryStringParameter("departureDate", departureDate+"");
		params.addQueryStringParameter("options","HOTEL_DETAILS,ROOM_TYPES,ROOM_AMENITIES,PROPERTY_AMENITIES");
		params.addQueryStringParameter("RoomGroup", roomGroup+"");
		params.addQueryStringParameter("includeRoomImages", "true");
		params.addQueryStringParameter("rateType", "MerchantStandard|DirectAgency");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,CommonVersionDef.SERVICEURL+"hotel/searchExpediaAvailableRoom.do",params,callBack,"searchExpediaAvailableRoom.do");	
	}
	
	/**
	 * Checks the payment terms of one rate and room type for the dates.
	 */
	public void checkExpediaRoomPayment(String locale, String currencyCode, long hotelId, String arrivalDate, String departureDate,String roomGroup,String rateCode,String roomTypeCode, boolean includeDetails,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("locale",locale+"");
		params.addQueryStringParameter("currencyCode", currencyCode+"");
		params.addQueryStringParameter("hotelId", hotelId+"");
		params.addQueryStringParameter("includeDetails", "false");
		params.addQueryStringParameter("arrivalDate", arrivalDate+"");
		params.addQueryStringParameter("departureDate", departureDate+"");
		params.addQueryStringParameter("rateCode", rateCode+"");
		params.addQueryStringParameter("RoomGroup", roomGroup+"");
		params.addQueryStringParameter("roomTypeCode", roomTypeCode+"");
		params.addQueryStringParameter("includeDetails",includeDetails+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,CommonVersionDef.SERVICEURL+"hotel/checkExpediaRoomPayment.do",params,callBack,"checkExpediaRoomPayment.do");	
	}
	

	
	/********************Friends********************/
	public void discoverNewFriends(long userId, String objtypes, String processTypes,int page, int pageCount,
			HttpRequestCallBack2 callBack)
	{ 
		// objTypes and processTypes are passed through as given to the V2 discover path.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId+"");
		params.addQueryStringParameter("objTypes", objtypes + "");

		params.addQueryStringParameter("processTypes", processTypes + "");
		params.addQueryStringParameter("page", page+"");
		params.addQueryStringParameter("count", pageCount+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"discover/discoverNewFriendsV2.action",params,callBack,"discoverNewFriends.do");
	}
	
	/**
	 * 
	 * @param userLeftId :current user id
	 * @param userRightId :target user id
	 */
	public void banUser(long userLeftId, long userRightId,HttpRequestCallBack callBack)
	{
		// Signed over the current user's id on the user channel.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign",getUserSignSHA1(userLeftId+""));
		params.addQueryStringParameter("userId", userLeftId+"");
		params.addQueryStringParameter("bannedId", userRightId+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"user/banUser.do",params,callBack,"banUser");
	}
	
	/**
	 * 
	 * @param boobuzId to viewid
	 * @param callBack call back
	 */
	public void getViewBoobuzSpace(long boobuzId,HttpRequestCallBack callBack)
	{
		// The viewer is the stored user, who signs; boobuzId is the profile being viewed.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		long userId = SettingUtil.getInstance().getUserId();
		params.addQueryStringParameter("sign",getUserSignSHA1(userId+""));
		params.addQueryStringParameter("userId", userId+"");
		params.addQueryStringParameter("boobuzId", boobuzId+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"user/viewBoobuzSpace.do",params,callBack,"viewBoobuzSpace");
	}
	
	
	/**
	 * Same fields as banUser, sent to cancelBanUser.
	 */
	public void cancelBanUser(long userLeftId,long userRightId,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign",getUserSignSHA1(userLeftId+""));
		params.addQueryStringParameter("userId", userLeftId+"");
		params.addQueryStringParameter("bannedId", userRightId+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"user/cancelBanUser.do",params,callBack,"cancelBanUser");
	}
	/**
	 * Pages the banned list with pageNum and count.
	 */
	public void getBanUserByPage(long userId,int pageNum,int count,HttpRequestCallBack callBack)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign",getUserSignSHA1(userId+""));
		params.addQueryStringParameter("userId", userId+"");
		params.addQueryStringParameter("pageNum", pageNum+"");
		params.addQueryStringParameter("count", count+"");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"user/getBanUserByPage.do",params,callBack,"getBanUserByPage");
	}
	
	/******************viator******************/
	/**
	 * Checks product availability for the given month.
	 * @param productCode
	 * @param month
	 * @param year
	 * @param currencyCode not sent; the Viator currency setting is used instead
	 * @param ageBands
	 * @param callBack
	 */
	public void bookAvailability(String productCode, String month, String year,  String currencyCode,List<AgeBand> ageBands,HttpRequestCallBack callBack){
		// ageBands is sent as a Gson JSON array.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("productCode", "" + productCode);
		params.addQueryStringParameter("month", "" + month);
		params.addQueryStringParameter("year", "" + year);
		params.addQueryStringParameter("currencyCode", "" + Tools.getViatorCurrencyCode());
		params.addQueryStringParameter("ageBands", ""+ new Gson().toJson(ageBands).toString());
	
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookAvailability.do",params,callBack, "bookAvailability.do");
	}
	/**
	 * Searches Viator products; always deals only, sorted by top sellers.
	 * @param startDate
	 * @param endDate
	 * @param topCount
	 * @param topX
	 * @param currencyCode
	 * @param catId
	 * @param subCatId also sent as destId
	 * @param isDealsOnly
	 * @param callBack
	 */
	public void viatorSearchProduct(String startDate,String endDate,long topCount, String topX, String currencyCode,long catId,long subCatId,boolean isDealsOnly,HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("startDate", startDate);
		params.addQueryStringParameter("endDate", endDate);
		params.addQueryStringParameter("topX", "" + topX);
		params.addQueryStringParameter("destId", "" + subCatId);
		params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());
		params.addQueryStringParameter("catId", "" + catId);
		params.addQueryStringParameter("subCatId", "" + subCatId);	

		params.addQueryStringParameter("dealsOnly", "true");			
		params.addQueryStringParameter("sortOrder", "TOP_SELLERS");	
		
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/searchProducts.do",params,callBack, "searchProducts.do");
	}
	
	/**
	 * 
	 * @param booker
	 * @param ccPayDetail
	 * @param items
	 * @param callBack
	 */
	public void bookTourgrades(ViatorBookerBean booker,ViatorPayDetailBean ccPayDetail,List<ViatorItemBean> items,HttpRequestCallBack callBack){
		// booker, payment details and items are each turned into Gson JSON and sent as query
		// parameters. demo is "false", and the sign covers the stored user id on the viator
		// channel.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("currencyCode",Tools.getViatorCurrencyCode());
		params.addQueryStringParameter("demo", "false");
		params.addQueryStringParameter("sign",getViatorSignSHA1(SettingUtil.getInstance().getUserId()+""));
		params.addQueryStringParameter("channel",viatorChannel);
		params.addQueryStringParameter("booker", ""+new Gson().toJson(booker).toString());
		params.addQueryStringParameter("ccPayDetail", ""+new Gson().toJson(ccPayDetail).toString());
		params.addQueryStringParameter("items", ""+new Gson().toJson(items).toString());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookTourgrades.do",params,callBack, "bookTourgrades.do");
	}
	
	
	/**
	 * Empty params; sendRequest still adds the SDK credentials.
	 */
	public void taxonomyLocations(HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/taxonomyLocations.do",params,callBack, "taxonomyLocations.do");
	}
	/**
	 * searchProducts
	 * @param keyword sent as destId
	 * @param callBack
	 */
	public void searchProducts(String keyword,HttpRequestCallBack callBack){
		// Sends keyword as destId along with the stored currency.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("destId", "" + keyword);
		params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/searchProducts.do",params,callBack, "searchProducts.do");
	}
	/**
	 * 
	 * @param productCode
	 * @param callBack
	 */
	public void bookAvailabilityDates(String productCode,HttpRequestCallBack callBack)
	{
		// Only the product code is sent.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("productCode", "" + productCode);
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookAvailabilityDates.do",params,callBack, "bookAvailabilityDates.do");
	}
	/**
	 *
	 * @param productCode
	 * @param bookingDate
	 * @param currencyCode not sent; the Viator currency setting is used instead
	 * @param ageBands
	 * @param callBack
	 */
	public void bookAvailabilityTourgrades(String productCode,String bookingDate,String currencyCode,List<AgeBand> ageBands,HttpRequestCallBack callBack){
		// ageBands as Gson JSON, with currency from Tools.getViatorCurrencyCode.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("productCode", "" + productCode);
		params.addQueryStringParameter("bookingDate", "" + bookingDate);
		params.addQueryStringParameter("currencyCode",Tools.getViatorCurrencyCode());
		params.addQueryStringParameter("ageBands", ""+new Gson().toJson(ageBands).toString());
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookAvailabilityTourgrades.do",params,callBack, "bookAvailabilityTourgrades.do");
	}
	
	/**
	 * 
	 * @param productCode
	 * @param month
	 * @param year
	 * @param currencyCode not sent; the Viator currency setting is used instead
	 * @param callBack
	 */
	public void tourgradesPricingmatrix(String productCode,String month,String year,String currencyCode,HttpRequestCallBack callBack){
		// Month and year are sent as given, with currency from the stored setting.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("productCode", "" + productCode);
		params.addQueryStringParameter("month", "" + month);
		params.addQueryStringParameter("year", "" + year);
		params.addQueryStringParameter("currencyCode",Tools.getViatorCurrencyCode());
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/tourgradesPricingmatrix.do",params,callBack, "tourgradesPricingmatrix.do");
	}
	
	/**
	 * sign, channel, userId and loginId are body parameters, while currencyCode and items are in
	 * the query string.
	 */
	public void bookCalculateprice(List<CalculateItem> items,HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("sign",getViatorSignSHA1(SettingUtil.getInstance().getUserId()+""));
		params.addBodyParameter("channel",viatorChannel);
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("loginId", SettingUtil.getInstance().getLoginId()+"");
		params.addQueryStringParameter("currencyCode", Tools.getViatorCurrencyCode());		
		params.addQueryStringParameter("items", "" + new Gson().toJson(items));

		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookCalculateprice.do",params,callBack,"bookCalculateprice.do");
	}
	
	/**
	 * Only non-empty filters are sent.
	 */
	public void bookStatus(String bookingDateFrom,String bookingDateTo,String itemIds,String itineraryIds,String distributorRefs,String distributorItemRefs,String leadFirstName,String leadSurname,HttpRequestCallBack callBack){
		// Each filter is turned into text only after its emptiness check has passed.
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(bookingDateFrom))
			params.addQueryStringParameter("bookingDateFrom", "" + bookingDateFrom);	
		if (!TextUtils.isEmpty(bookingDateTo))
			params.addQueryStringParameter("bookingDateTo", "" + bookingDateTo);	
		if (!TextUtils.isEmpty(itemIds))
			params.addQueryStringParameter("itemIds", "" + itemIds);	
		if (!TextUtils.isEmpty(itineraryIds))
			params.addQueryStringParameter("itineraryIds", "" + itineraryIds);	
		if (!TextUtils.isEmpty(distributorRefs))
			params.addQueryStringParameter("distributorRefs", "" + distributorRefs);	
		if (!TextUtils.isEmpty(distributorItemRefs))
			params.addQueryStringParameter("distributorItemRefs", "" + distributorItemRefs);	
		if (!TextUtils.isEmpty(leadFirstName))
			params.addQueryStringParameter("leadFirstName", "" + leadFirstName);	
		if (!TextUtils.isEmpty(leadSurname))
			params.addQueryStringParameter("leadSurname", "" + leadSurname);	
		

		params.addQueryStringParameter("test", "true");	
				
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookStatus.do",params,callBack, "bookStatus.do");
	}
	
	/**
	 * currencyCode is sent as given here, unlike the other availability calls, and
	 * specialReservation is "false".
	 */
	public void bookPricingMatrix(String productCode,String tourGradeCode,String bookingDate,String currencyCode,HttpRequestCallBack callBack){
	    RequestParams params = new RequestParams();
		params.addQueryStringParameter("productCode", "" + productCode);	

		params.addQueryStringParameter("tourGradeCode", "" + tourGradeCode);
		params.addQueryStringParameter("bookingDate", "" + bookingDate);	
		params.addQueryStringParameter("bookingDate", "" + bookingDate);	
		params.addQueryStringParameter("currencyCode", "" + currencyCode);	
		params.addQueryStringParameter("specialReservation", "false");	
		
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookPricingMatrix.do",params,callBack, "bookPricingMatrix.do");
	}
	
	/**
	 * Every argument is joined to "" first, so a null goes out as "null".
	 */
	public void bookMybookings(long userId,String loginId,String itineraryId,String itemId,String email,String voucherKey,String lastCCFourDigits,HttpRequestCallBack callBack){
	    RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", "" + userId);	

		params.addQueryStringParameter("loginId", "" + loginId);
		params.addQueryStringParameter("itineraryId", "" + itineraryId);	
		params.addQueryStringParameter("itemId", "" + itemId);	
		params.addQueryStringParameter("email", "" + email);	
		params.addQueryStringParameter("voucherKey", "" + voucherKey);	
		params.addQueryStringParameter("lastCCFourDigits", "" + lastCCFourDigits);	
		
		HttpUtils httpUtils = new HttpUtils(timeout);	
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookMybookings.do",params,callBack, "bookMybookings.do");
	}
	/**
	 * 
	 * @param userId
	 * @param loginId
	 * @param itineraryId
	 * @param type
	 * @param message 
	 * @param otherQuestion
	 * @param otherQuestionId
	 * @param respondInFL
	 * @param callBack
	 */
	public void bookMybookings(long userId,String loginId,String itineraryId,String type,String message,String otherQuestion,String otherQuestionId,boolean respondInFL,HttpRequestCallBack callBack){
	    // Message form of bookMybookings; respondInFL goes out as "true" or "false".
	    RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", "" + userId);	

		params.addQueryStringParameter("loginId", "" + loginId);
		params.addQueryStringParameter("itineraryId", "" + itineraryId);	
		params.addQueryStringParameter("type", "" + type);	
		params.addQueryStringParameter("message", "" + message);	
		params.addQueryStringParameter("otherQuestion", "" + otherQuestion);	
		params.addQueryStringParameter("otherQuestionId", "" + otherQuestionId);	
		params.addQueryStringParameter("respondInFL", "" + respondInFL);	
		
		HttpUtils httpUtils = new HttpUtils(timeout);
		
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST,VersionDef.SERVICEURL+"viator/bookMybookings.do",params,callBack, "bookMybookings.do");
	}

/*
doc:/pay/addAlipayTrade.do
Parameters:
userId (long): 用户id
totalAmount (double): 总付款金额
orderInfo (json): 订单信息
receiptAmount (double): 实际付款金额
*/

	public void addAlipayTrade(NewOrderInfoBean newOrderInfoBean,HttpRequestCallBack callBack) {
		// sign covers the stored user id while userId comes from the bean; orderInfo is the bean's
		// list as Gson JSON.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", newOrderInfoBean.getUserId()+"");
		params.addQueryStringParameter("totalAmount",newOrderInfoBean.getTotalAmount()+"");

		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        String sign = getWeChatSignSHA1(SettingUtil.getInstance().getUserId() + "");
        params.addQueryStringParameter("sign",sign);
		params.addQueryStringParameter("channel", payChannel);

		params.addQueryStringParameter("receiptAmount",newOrderInfoBean.getReceiptAmount()+"");
		params.addQueryStringParameter("orderInfo", new Gson().toJson(newOrderInfoBean.getList()));
		params.addQueryStringParameter("currency", newOrderInfoBean.getCurrency());
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL +"pay/addAlipayTrade.do", params, callBack,"addAlipayTrade");
	}

	/**
	 * Only the trade id is sent.
	 */
	public void alipayNotify(long tradeId, HttpRequestCallBack callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("tradeId", tradeId+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL +"pay/alipayNotify.do", params, callBack,"alipayNotify");
	}

	/**
	 * token is "nav/" plus the IMEI, the same form login sends.
	 */
	public void updateDeviceRegion(HttpRequestCallBack callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", "nav/"+Tools.getIemi());
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL +"device/updateDeviceRegion.do", params, callBack,"updateDeviceRegion");
	}


	/**
	 * photos, friendsList, address and content are sent only when present. The position, type,
	 * time and onMap flag are always sent.
	 */
	public void submitMoment(SendMomentBean momentBean, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", momentBean.getUserId()+"");
		if(momentBean.getPhoto()!=null){
			params.addBodyParameter("photos", CTopWnd.RevertJSONPhotoSequence(ToJsonUtils.getPhotoJson(momentBean.getPhoto()).toString()));
		}
		if(!TextUtils.isEmpty(momentBean.getFriendsList())){
			params.addBodyParameter("friendsList", momentBean.getFriendsList());
		}
		if (!TextUtils.isEmpty(momentBean.getAddress())) {
			params.addBodyParameter("address",momentBean.getAddress());
		}
		params.addBodyParameter("momentType", momentBean.getMomentType()+"");
		params.addBodyParameter("posX", momentBean.getPosX()+"");
		params.addBodyParameter("posY", momentBean.getPosY()+"");
		params.addBodyParameter("createTime", momentBean.getStrTime()+"");
		if(!TextUtils.isEmpty(momentBean.getContent())){
			params.addBodyParameter("content", momentBean.getContent());
		}
		params.addBodyParameter("onMap", momentBean.isOnMap()+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/submitMoment.action", params, callBack, "Moment/submitMoment.action");
	}

	public void getMomentPosByRect(float xMin,float yMin,float xMax,float yMax, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("xMin", xMin+"");
		params.addBodyParameter("yMin", yMin+"");
		params.addBodyParameter("xMax", xMax+"");
		params.addBodyParameter("yMax", yMax+"");
		// isChina is the reverse of CTopWnd.GetChinaMapIsClose(): a closed map sends "false".
		if(CTopWnd.GetChinaMapIsClose()){
			params.addBodyParameter("isChina", "false");
		}else
		{
			params.addBodyParameter("isChina", "true");
		}
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getMomentPosByRect.action", params, callBack, "Moment/getMomentPosByRect.action");
	}

	/**
	 * Same rectangle and isChina rule as getMomentPosByRect, plus mapMomentOnly.
	 */
	public void getWorldMomentPosByRect(float xMin,float yMin,float xMax,float yMax, boolean showMapMomentOnly,HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("xMin", xMin+"");
		params.addBodyParameter("yMin", yMin+"");
		params.addBodyParameter("xMax", xMax+"");
		params.addBodyParameter("yMax", yMax+"");
		params.addBodyParameter("mapMomentOnly",showMapMomentOnly+"");
		if(CTopWnd.GetChinaMapIsClose()){
			params.addBodyParameter("isChina", "false");
		}else
		{
			params.addBodyParameter("isChina", "true");
		}
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getWorldMomentPosByRect.action", params, callBack, "Moment/getWorldMomentPosByRect.action");
	}

	/**
	 * showType is sent as sortBy, and pageSize as count.
	 */
	public void getNearbyWorldMoments(float posx,float posy, float radius, int page , int pageSize,int showType, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("x", posx+"");
		params.addBodyParameter("y", posy+"");
		params.addBodyParameter("radius", radius+"");
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("count", pageSize+"");
		params.addBodyParameter("sortBy", showType+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getNearbyWorldMoments.action", params, callBack, "Moment/getNearbyWorldMoments.action");
	}
	/**
	 * Plain paging over public moments.
	 */
	public void getRecentPublicMoments(int page,int pageSize, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("count", pageSize+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getPublicMomentByPage.action", params, callBack,"Moment/getPublicMomentByPage.action");
	}

	/**
	 * The id list goes out as Gson JSON under momentIds.
	 */
	public void getMomentsByUserlist(List<MomentId> list,HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("momentIds", new Gson().toJson(list).toString());
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getMomentsByUserlist.action", params, callBack, "Moment/getMomentsByUserlist.action");
	}

	/**
	 * before carries id, so the server returns moments before it; userInfo is passed through.
	 */
	public void getNewMomentsByUserlist(String userInfo,long id,int page,int pageSize, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("count", pageSize+"");
		params.addBodyParameter("before",id+"");
		params.addBodyParameter("userInfo", userInfo);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getNewMomentsByUserlist.action", params, callBack, "Moment/getNewMomentsByUserlist.action");
	}

	/**
	 * Moments between since and until for the users described in userInfo.
	 */
	public void getMomentsBetweenByUserlist(long since,long until,String userInfo, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("since",since+"");
		params.addBodyParameter("until",until+"");
		params.addBodyParameter("userInfo", userInfo);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getMomentsBetweenByUserlist.action", params, callBack, "Moment/getMomentsBetweenByUserlist.action");
	}

	/**
	 * after carries id; otherwise it matches getNewMomentsByUserlist.
	 */
	public void getMoreMomentsByUserlist(String userInfo,long id, int page,int pageSize,HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("count", pageSize+"");
		params.addBodyParameter("after",id+"");
		params.addBodyParameter("userInfo", userInfo);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getMoreMomentsByUserlist.action", params, callBack,"Moment/getMoreMomentsByUserlist.action");
	}
	/**
	 * Sends the stored nickname along with the like.
	 */
	public void likeMoment(long momentId,int type,HttpRequestCallBack2 callBack){
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("nickName",SettingUtil.getInstance().getUserNick());
		params.addBodyParameter("momentId", momentId+"");
		params.addBodyParameter("momentType", type+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/likeMoment.action", params, callBack,"Moment/ likeMoment.action");
	}

	/**
	 * Same fields as likeMoment minus the nickname.
	 */
	public void dislikeMoment(long momentId,int type,HttpRequestCallBack2 callBack){
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("momentId", momentId+"");
		params.addBodyParameter("momentType", type+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/dislikeMoment.action", params, callBack,"Moment/ likeMoment.action");
	}

	/**
	 * Removes a moment by id and type for the stored user.
	 */
	public void deleteMoment(long momentId,int type,HttpRequestCallBack2 callBack){
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("momentId", momentId+"");
		params.addBodyParameter("momentType", type+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/deleteMoment.action", params, callBack, "Moment/deleteMoment.action");
	}

	/**
	 * userId here is contentOwnerId, the owner of the shared content, not the stored user.
	 */
	public void addShareNum(int shareType,long momentId,int momentType,long contentOwnerId,HttpRequestCallBack2 callBack){
		RequestParams params=new RequestParams();
		params.addBodyParameter("shareType", shareType+"");
		params.addBodyParameter("userId", contentOwnerId+"");
		params.addBodyParameter("momentId", momentId+"");
		params.addBodyParameter("momentType", momentType+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/addShareNum.action", params, callBack, "Moment/addShareNum.action");
	}


	/**
	 * code carries productCode, and the currency comes from Tools.getViatorCurrencyCode.
	 */
	public void getViatorProduct(String productCode,String currency,HttpRequestCallBack2 callBack){
		RequestParams params=new RequestParams();
		params.addBodyParameter("code", productCode+"");
		params.addBodyParameter("currencyCode", Tools.getViatorCurrencyCode());
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"viator/product.do", params, callBack, "viator/product.do");
	}

/*
doc:/hotel/submitExpediaHotelRecord.do
Parameters:
userId (long): 用户id
loginId (long): 用户loginId
hotelId (string): 酒店id
arrivalDate (string): 到达时间
departureDate (string): 离开时间
RoomGroup (List<RoomInfo>): 房间列表
affiliateConfirmationId (string)
rateType (string): 房间费用类型
affiliateCustomerId (string)
supplierType (string): 为空时为 E
rateCode (string)
roomTypeCode (string): 房间类型号
numberOfRoomsRequested (string): 房间数量
ReservationInfo (ReservationInfo): 订单信息
includeDetails (boolean): true
additionInfo (string)
*/
	public void submitExpediaHotelRecord(String hotelId, String arrivalDate, String departureDate, String supplierType, String rateType,
										 int roomCount,List<RoomInfo> arrayOfRoomInfos, String rateCode, String roomTypeCode,long afiliateConfirmId,long afiliateCustomerId,
										 ReservationInfo reservationInfo, String additionInfo, HttpRequestCallBack2 callBack){
		// Customer headers go in the query string and everything else in the body. RoomGroup and
		// ReservationInfo are Gson JSON, and the request is signed with the expedia channel over
		// the stored user id.
		RequestParams params=new RequestParams();
		if (!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())) {
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		params.addQueryStringParameter("customerUserAgent","boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");
		params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
		String sign = getExpediaSignSHA1(SettingUtil.getInstance().getUserId() + "");
		params.addBodyParameter("sign",sign);
		params.addBodyParameter("channel", expediaChannel);
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("loginId", SettingUtil.getInstance().getLoginId()+"");
		params.addBodyParameter("locale", Tools.getHotelLocale()+"");
		params.addBodyParameter("currencyCode",UnitConvert.getRequestCurrencyStr()+"");
		params.addBodyParameter("hotelId", hotelId+"");
		params.addBodyParameter("arrivalDate", arrivalDate+"");
		params.addBodyParameter("departureDate", departureDate+"");
		params.addBodyParameter("RoomGroup", new Gson().toJson(arrayOfRoomInfos).toString());
		params.addBodyParameter("affiliateConfirmationId", afiliateConfirmId+"");
		params.addBodyParameter("rateType", rateType+"");
		params.addBodyParameter("affiliateCustomerId", afiliateCustomerId+"");
		params.addBodyParameter("supplierType",TextUtils.isEmpty(supplierType)?"E":supplierType+"");
		params.addBodyParameter("rateCode",rateCode+"");
		params.addBodyParameter("roomTypeCode", roomTypeCode+"");
		params.addBodyParameter("numberOfRoomsRequested", roomCount+"");
		params.addBodyParameter("ReservationInfo", new Gson().toJson(reservationInfo).toString());
		params.addBodyParameter("includeDetails", true+"");
		params.addBodyParameter("additionInfo", additionInfo);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/submitExpediaHotelRecord.do", params, callBack, "hotel/submitExpediaHotelRecord.do");
	}

	/**
	 * orderInfo is the whole bean as Gson JSON, and reason is sent only when not empty; no sign or
	 * channel.
	 */
	public void cancelExpediaReservation(NewOrderInfoBean newOrderInfoBean,String reason,HttpRequestCallBack2 callBack){
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("loginId", SettingUtil.getInstance().getLoginId()+"");
		params.addBodyParameter("orderInfo", new Gson().toJson(newOrderInfoBean).toString());
		if (!TextUtils.isEmpty(reason)) {
			params.addBodyParameter("reason",reason+"");
		}
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/cancelExpediaReservation.do", params, callBack,"hotel/cancelExpediaReservation.do");
	}

	/*
			doc:/hotel/reservExpediaHotel.do
			Parameters:
			userId (long): 用户id
			loginId (long): 用户loginId
			orderInfo (NewOrderInfoBean): 订单信息
		*/
	public void reservExpediaHotel(NewOrderInfoBean newOrderInfoBean,HttpRequestCallBack2 callBack){
		// Unsigned variant: only the ids and the bean as JSON are sent.
		RequestParams params=new RequestParams();

		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("loginId", SettingUtil.getInstance().getLoginId()+"");
		params.addBodyParameter("orderInfo", new Gson().toJson(newOrderInfoBean).toString());
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/reservExpediaHotel.do", params, callBack,"hotel/reservExpediaHotel.do");
	}
	/**
	 * orderInfo is a small JSON object, for example {"id":"N1","orderType":"T"}, and unlike the
	 * bean overload this request is signed.
	 */
	public void reservExpediaHotel(String orderNo, String orderType,HttpRequestCallBack callBack){
		JSONObject object=new JSONObject();
		try {
			object.put("id",orderNo);
			object.put("orderType",orderType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String loginId=SettingUtil.getInstance().getLoginId()+"";
		RequestParams params=new RequestParams();
		String sign = getExpediaSignSHA1(SettingUtil.getInstance().getUserId() + "");
		params.addBodyParameter("sign",sign);
		params.addBodyParameter("channel", expediaChannel);
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("loginId", loginId);
		params.addBodyParameter("orderInfo", object.toString());

		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/reservExpediaHotel.do", params, callBack,"hotel/reservExpediaHotel.do");
	}
	/**
	 * Reservation and address beans go out as Gson JSON next to the signed ids.
	 */
	public void reservCreditPayedHotel(long orderId, ReservationInfo reservationInfoBean, AddressInfoBean addressInfoBean, HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		if (!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())) {
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		params.addQueryStringParameter("customerUserAgent","boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");
		String sign = getExpediaSignSHA1(SettingUtil.getInstance().getUserId() + "");
		params.addBodyParameter("sign",sign);
		params.addBodyParameter("channel", expediaChannel);
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("loginId", SettingUtil.getInstance().getLoginId()+"");
		params.addBodyParameter("orderId", orderId+"");
		params.addBodyParameter("ReservationInfo", new Gson().toJson(reservationInfoBean));
		params.addBodyParameter("AddressInfo", new Gson().toJson(addressInfoBean));
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/reservCreditPayedHotel.do", params, callBack,"hotel/reservCreditPayedHotel.do");
	}
/*
doc:/order/getOrderByTypeByPage.do
Parameters:
userId (long): 用户id
loginId (long): 用户loginId
pageNum (int): 第几页
count (int): 每页多少object
type (string): 订单类型，为空时不传
*/
	public void getOrderByTypeByPage(int pageNum, int count,String type, final HttpRequestCallBack callBack) {
		// type is sent only when not empty. The wrapper passes on the isSuccess value it receives
		// as its second argument.
		RequestParams params = new RequestParams();
		String sign = getOrderSignSHA1(SettingUtil.getInstance().getUserId() + "");
		params.addBodyParameter("sign",sign);
		params.addBodyParameter("channel", orderChannel);
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("loginId", SettingUtil.getInstance().getLoginId()+"");
		params.addBodyParameter("pageNum", pageNum+"");
		params.addBodyParameter("count", count+"");
		if (!TextUtils.isEmpty(type)) {
			params.addBodyParameter("type", type+"");
		}

		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"order/getOrderByTypeByPage.do", params, new HttpRequestCallBack(){
			@Override
			public void onSuccess(String result, boolean fromCache) {
				if(callBack!=null){
                    callBack.onSuccess(result, fromCache);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if(callBack!=null){
                    // failures are passed on through onSuccess with fromCache false
                    callBack.onSuccess(msg, false);
				}
			}
		} ,"order/getOrderByTypeByPage.do");
	}

	/**
	 * Mixes query parameters (customer headers, locale, currency) with body parameters (ids,
	 * itinerary and e-mail).
	 */
	public void queryExpediaItineray(long itineraryId,String email, HttpRequestCallBack callBack){
		RequestParams params=new RequestParams();
		if (!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())) {
			params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());
		}
		params.addQueryStringParameter("customerUserAgent","boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");
		params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("loginId", SettingUtil.getInstance().getLoginId()+"");
		params.addBodyParameter("itineraryId", itineraryId+"");
		params.addQueryStringParameter("locale",Tools.getHotelLocale()+"");
		params.addBodyParameter("email", email);
		params.addQueryStringParameter("currencyCode",UnitConvert.getRequestCurrencyStr()+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/queryExpediaItineray.do", params, callBack,"hotel/queryExpediaItineray.do");
	}

	/**
	 * A userId of -1 is sent as 0. phoneBrand joins Build.BRAND, the optional setModel and
	 * Build.MODEL: brand "B", setModel "S" and model "M" give "B S, M", or "B, M" without
	 * setModel. phoneModel carries CommonVersionDef.APP_CHANNEL.
	 */
	public void addStaticRecord(long userId, double lat, double lng,int brandType,String setModel, HttpRequestCallBack callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",(userId==-1?0:userId)+"");
		params.addBodyParameter("IMEI", (Tools.getIemi())+"");
		params.addBodyParameter("dLat", lat + "");
		params.addBodyParameter("dLng", lng + "");
		String phoneBrand=Build.BRAND;
		if (!TextUtils.isEmpty(setModel)) {
			phoneBrand+=" "+setModel;
		}
		phoneBrand+=", "+ Build.MODEL;
		params.addBodyParameter("phoneBrand", phoneBrand+"");
		params.addBodyParameter("phoneModel", CommonVersionDef.APP_CHANNEL);
		params.addBodyParameter("optionCode", brandType+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"user/addStaticRecord.do", params, callBack,"user/addStaticRecord.do");
	}

	//预定Expedia--直推
	public void reservExpediaHotelDirect(String hotelId,String arrivalDate,String departureDate,String supplierType,String rateType,int NumberOfRooms,List<RoomInfo> roomInfos,String rateCode,String roomTypeCode,long AffiliateConfirmationId,
										 long AffiliateCustomerId,ReservationInfo reservInfo,String rateKey,AddressInfoBean addressInfo,String chargeableRate,String currencyCode,
										 long orderId,String orderType,final HttpRequestCallBack2 httpCallback){
		// The path and the action name both come from methodName. orderInfo is a JSON object
		// holding orderId and orderType.
		String methodName = "hotel/reservExpediaHotelDirect.do";
		RequestParams params = new RequestParams();	
		if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
			 params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());//客户IP地址
		}		
		params.addQueryStringParameter("customerUserAgent","boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");//customerUserAgent
		params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());//客户会话ID
		params.addBodyParameter("sign", getExpediaSignSHA1("" + SettingUtil.getInstance().getUserId()));
		params.addBodyParameter("channel", expediaChannel);
		params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
				
		params.addBodyParameter("locale", ""+ Tools.getHotelLocale());//String	
		params.addBodyParameter("currencyCode", ""+ UnitConvert.getRequestCurrencyStr());//String	
				
		params.addBodyParameter("hotelId", ""+ hotelId);//String
		params.addBodyParameter("arrivalDate", ""+ arrivalDate);//入住时间
		params.addBodyParameter("departureDate", ""+ departureDate);//离开时间
		params.addBodyParameter("RoomGroup", ""+ new Gson().toJson(roomInfos).toString());//List<RoomInfo>
		params.addBodyParameter("affiliateConfirmationId", ""+ AffiliateConfirmationId);
		params.addBodyParameter("rateType", ""+ rateType);//String	
		params.addBodyParameter("affiliateCustomerId", ""+ AffiliateCustomerId);//long
		params.addBodyParameter("supplierType", ""+ supplierType);//String
		params.addBodyParameter("rateCode", ""+ rateCode);//String
		params.addBodyParameter("roomTypeCode", ""+ roomTypeCode);//String	
		params.addBodyParameter("numberOfRoomsRequested", ""+ NumberOfRooms);
		params.addBodyParameter("ReservationInfo", ""+ new Gson().toJson(reservInfo).toString());//ReservationInfo
		params.addBodyParameter("AddressInfo", ""+ new Gson().toJson(addressInfo).toString());	//AddressInfo
		params.addBodyParameter("rateKey", ""+ rateKey);	//String
		params.addBodyParameter("chargeableRate", ""+ chargeableRate);	//String
		params.addBodyParameter("currencyCode", ""+ currencyCode);	//String

		//订单信息
		JSONObject orderInfoJson = new JSONObject();
		try {
			orderInfoJson.put("id", orderId);//long
			orderInfoJson.put("orderType",orderType);//String
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addBodyParameter("orderInfo", ""+ orderInfoJson.toString());	//String
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL
				+ methodName, params, httpCallback, methodName);
		
	}
	
	//获取Expedia支付方式
	public void getExpediaPaymode(String locale,String currencyCode,String hotelId,String supplierType,String rateType,final HttpRequestCallBack httpCallback){
		// methodName is used both as the part after hotel/ in the path and as the action name.
		String methodName = "getExpediaPaymode.do";
		RequestParams params = new RequestParams();
		if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
			 params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());//客户IP地址
		}
		params.addQueryStringParameter("customerUserAgent","boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");//customerUserAgent
		params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());//客户会话ID
		
		params.addQueryStringParameter("locale", ""+ locale);//String	
		params.addQueryStringParameter("currencyCode", ""+ currencyCode);//String	
		params.addQueryStringParameter("hotelId", ""+ hotelId);//String
		params.addQueryStringParameter("supplierType", ""+ supplierType);//String
		params.addQueryStringParameter("rateType", ""+ rateType);//String
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL
				+ "hotel/" + methodName, params, httpCallback, methodName);
	}

	//取消
	public void cancelExpediaReservation(
								   String id,String orderType,
								   String confirmationNumber,String reason,
								   final HttpRequestCallBack httpCallback){
		// All fields go in the query string. orderInfo holds id, orderType and confirmationNumber,
		// and reason is sent only when not empty.
		String methodName = "cancelExpediaReservation.do";
		RequestParams params = new RequestParams();
		if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
			 params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());//客户IP地址
		}		
		params.addQueryStringParameter("customerUserAgent","boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");//customerUserAgent
		params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());//客户会话ID
		
		if (!TextUtils.isEmpty(reason)) {
			params.addQueryStringParameter("reason", ""+ reason);
		}
		
		//订单信息
		JSONObject orderInfoJson = new JSONObject();
		try {
			orderInfoJson.put("id", id);
			orderInfoJson.put("orderType",orderType);//String	
			orderInfoJson.put("confirmationNumber",confirmationNumber);	//String
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("orderInfo", orderInfoJson.toString());	//String
		params.addQueryStringParameter("userId", ""+ SettingUtil.getInstance().getUserId());
		params.addQueryStringParameter("loginId", ""+ SettingUtil.getInstance().getLoginId());;
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL
				+ "hotel/" + methodName, params, httpCallback, methodName);
	}

	public void bookPast(
			String voucherKey,
			final HttpRequestCallBack httpCallback){
		// voucherKey plus the stored user and login ids.
		String methodName = "bookPast.do";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("voucherKey",""+voucherKey);
		params.addQueryStringParameter("userId", ""+ SettingUtil.getInstance().getUserId());
		params.addQueryStringParameter("loginId", ""+ SettingUtil.getInstance().getLoginId());;
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL
				+ "viator/" + methodName, params, httpCallback, methodName);
	}

	//viator预定的保存留言
	public void bookMybookingsMsg(long itineraryId,
			long itemId,
			String type,
			String message,
			HttpRequestCallBack httpCallBack
			){
		// message is sent only when not empty; the other fields always are.
		String methodName = "bookMybookingsMsg.do";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("itineraryId", ""+ itineraryId);
		params.addQueryStringParameter("itemId", ""+ itemId);
		params.addQueryStringParameter("type", ""+ type);
		if (!TextUtils.isEmpty(message)) {
			params.addQueryStringParameter("message", ""+ message);
		}
		params.addQueryStringParameter("userId", ""+ SettingUtil.getInstance().getUserId());
		params.addQueryStringParameter("loginId", ""+ SettingUtil.getInstance().getLoginId());;
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL
				+ "viator/" + methodName, params, httpCallBack, methodName);
	}

	//拉取pickuphotels
	public void pickupHotels(String productCode,
								HttpRequestCallBack httpCallBack){
		// Lists pickup hotels for a product code.
		String method = "pickupHotels.do";
		RequestParams params = new RequestParams();	
		params.addQueryStringParameter("productCode",""+productCode);
		params.addQueryStringParameter("userId", ""+ SettingUtil.getInstance().getUserId());
		params.addQueryStringParameter("loginId", ""+ SettingUtil.getInstance().getLoginId());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL
				+ "viator/" + method, params, httpCallBack, method);
	}

	public void weChatLogin(String code,String appId,String language,String country,String imei,String token,String platform,
							HttpRequestCallBack httpCallback){
		
		// sign and channel go in the body and the rest in the query string; the sign covers the
		// login code.
		String methodName = "weChatLogin.do";
		RequestParams params = new RequestParams();
		params.addBodyParameter("sign", getUserSignSHA1(code ));
		params.addBodyParameter("channel", userChannel);
		params.addQueryStringParameter("code", code);
		params.addQueryStringParameter("appid", appId);
		params.addQueryStringParameter("language", language);
		params.addQueryStringParameter("country", country);
		params.addQueryStringParameter("imei", imei);
		params.addQueryStringParameter("token", token);
		params.addQueryStringParameter("platform", platform);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils,HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL
				+ "user/" + methodName, params, httpCallback, methodName);
	}
	
	/**
	 * flag returns the requestflag given to searchUser, so the caller can tell which request a
	 * reply answers.
	 */
	public interface SearchUserCallBack{
		public void searchUserCallBack(boolean isSuccess,String strategyStr,int flag); 
	}
	public interface HttpRequestCallBacks{
		 public void onSuccess(String result,boolean isCode,String requestName);
		 public void onFailure(HttpException ex, String strMsg);
	 }

	public void feedBack(Object feedbackData){
	}

	public void reservExpediaHotel(long userId,String hotellID,String rooms,String adults,long rateType,String phone,String roomtype) {
	}

	public void statisticReqCount(String requestName, long count) {
	}

	public void uploadAndDownloadInfo(long userId, long startTime, long endTime, long uploadSize, String type, int state,
			long downloadSize, long duration, String info, HttpRequestCallBack httpCallback) {
	}

	// nearby tips 接口
	public void discoverSearch(double longitude, double latitude, HttpRequestCallBack httpCallback) {
		// Empty action name: only the isSuccess debug log and the offline log line use it.
		String methodName = "discover/discoverSearch";
		final String URL = CommonVersionDef.getOnlineMapServiceUrl() + methodName;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lon", String.valueOf(longitude));
		params.addQueryStringParameter("lat", String.valueOf(latitude));
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, URL, params, httpCallback, "");
	}

	//根据noteId获取tips信息
	public void discoverSearchByNoteId(String noteId, HttpRequestCallBack httpCallback) {
		// noteId is sent under the key nodeId.
		String methodName = "discover/discoverSearchByNoteId";
		final String URL = CommonVersionDef.getOnlineMapServiceUrl() + methodName;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("nodeId", noteId);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, URL, params, httpCallback, "");
	}

	//根据多个noteIds获取tips信息
	public void discoverSearchByNoteIds(String noteIds, HttpRequestCallBack httpCallback) {
		// The id list is sent under nodeIds as given.
		String methodName = "discover/discoverSearchByNoteIds";
		final String URL = CommonVersionDef.getOnlineMapServiceUrl() + methodName;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("nodeIds", noteIds);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, URL, params, httpCallback, "");
	}
	
	/**
	 * Posts to a fixed external host, with the coordinates as decimal text.
	 */
	public void getTypeByXY(double x, double y, HttpRequestCallBack httpCallback) {
		String methodName = "poi/getByXY";
		final String URL = "https://store.example:9443/" + methodName;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("x", "" + x);
		params.addQueryStringParameter("y", "" + y);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, URL, params,
				httpCallback, "");
	}
	
	/**
	 * typeid goes out as type, url as image, next to the name and poi id.
	 */
	public void submitOneShop(int typeid, String poiid, String url, String name, HttpRequestCallBack httpCallback) {
		String methodName = "shop/save";
		final String URL = "https://store.example:9443/" + methodName;
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("type", "" + typeid);

		params.addQueryStringParameter("image", url);

		params.addQueryStringParameter("name", name);
		params.addQueryStringParameter("poiId", poiid);
		
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, URL, params,
				httpCallback, "submitOneShop");
	}

	/**
	 * Same fields as the RequestParams searchUser, sent as a Map through HttpUtiils.searchUser
	 * with an okhttp StringCallback. Success passes the raw reply and true, an error passes "" and
	 * false, and both carry requestflag.
	 */
	public void searchUser(String key, final int pageNum, final int requestflag, final SearchUserCallBack callBack) {
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("loginId", "" + SettingUtil.getInstance().getLoginId());
		paramMap.put("channel", userChannel);
		paramMap.put("sign", getUserSignSHA1("" + SettingUtil.getInstance().getUserId()));
		paramMap.put("userId", "" + SettingUtil.getInstance().getUserId());
		paramMap.put("key", key);
		paramMap.put("pageNum", "" + pageNum);
		paramMap.put("count", "50");
		HttpUtiils.searchUser(paramMap, new com.zhy.http.okhttp.callback.StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						if(callBack!=null){
							callBack.searchUserCallBack(false,"",requestflag); 
						}					
					}

					@Override
					public void onResponse(String response, int id) {
						callBack.searchUserCallBack(true,response,requestflag); 
					}
				});
	}

	/**
	 * Signed over userId on the user channel with the stored loginId.
	 */
	public void getMySelfCounts(long userId, final HttpRequestCallBack callBack){
		String methodName = CommonVersionDef.SERVICEURL + "user/getMySelfCounts.do";
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("userId", userId + "");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, methodName, params,callBack,"getMySelfCounts");
	}

	/**
	 * type, page and count choose the kind of info and the page.
	 */
	public void getMySelfInforsByType(long userId,int type,int page,int count,final HttpRequestCallBack callback){
		String methodName = CommonVersionDef.SERVICEURL + "user/getMySelfInfors.do";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("userId", userId + "");
		params.addQueryStringParameter("type", type+"");
		params.addQueryStringParameter("pageNum", page+"");
		params.addQueryStringParameter("count", count+"");
		Debuglog.i("forcelogout", "loginid="+SettingUtil.getInstance().getLoginId());
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, methodName,params,callback,"getMySelfInfors");
	}

	/**
	 * Ids are joined with commas, for example ["7","9"] becomes "7,9", and an empty list gives "".
	 * adBorderIds must not be null.
	 */
	public void getAdminBorderById(List<String> adBorderIds, final HttpRequestCallBack httpCallback) {
		String methodName = "admin/searchAdminBorderById";
		final String URL = CommonVersionDef.getOnlineMapServiceUrl() + methodName;
		RequestParams params = new RequestParams();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < adBorderIds.size(); i++) {
			buffer.append((adBorderIds.get(i)) + ",");
		}
		//去掉最后一个逗号
		String id = buffer.length() > 0 ? buffer.toString().substring(0, buffer.length() - 1) : "";
		params.addQueryStringParameter("ids", id);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, URL, params,
				httpCallback, "searchAdminBorderById");
	}
	
	/**
	 * Only the poi id is sent; the reply is judged with isSuccess2.
	 */
	public void getPoiCallcenterInfoByPoiId(String poiId, final HttpRequestCallBack2 httpCallback) {
		String methodName = "poiinfor/getCallCenterByPoiId.action";
		final String URL = VersionDef.UPLOADSERVICEURL + methodName;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("poiId", poiId);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, URL, params, httpCallback, "getCallCenterByPoiId");
	}

	/**
	 * Registers the account in bean (mobile, country code, e-mail, nick name, gender and the
	 * hashed password). The reply's "code" is "00" on success, "04" when the mobile is taken and
	 * "11" when the nick name is.
	 */
	public void signIn(UserInfoBean bean, HttpRequestCallBack callback) {
		// Goes through sendRequest, unlike login, so the "95" check and setSdkPwd apply. It is
		// signed over the mobile with no loginId.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(bean.getMobile()));
		params.addQueryStringParameter("imei", Tools.getIemi());
		params.addQueryStringParameter("mobile", bean.getMobile());
		params.addQueryStringParameter("countryCode", bean.getCountryCode());
		params.addQueryStringParameter("email", bean.getEmail());
		params.addQueryStringParameter("nickName", bean.getNickName());
		params.addQueryStringParameter("gender", bean.getGender() + "");
		params.addQueryStringParameter("password", bean.getPassword());
		params.addQueryStringParameter("platform", platform + "");
		params.addQueryStringParameter("token", "nav/" + Tools.getIemi());
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/signIn.do", params, callback, "signIn");
	}

	/**
	 * Stores url (the uploaded image) as the logged-in user's payment code. success in the
	 * callback follows ChatHttpImp.isSuccess.
	 */
	public void modifyMyPaymentCode(String url, final ChatHttpImp.ChatCallback callback) {
		// Uses the okgo path to the chat server, authenticated by xAuthToken, with the user id
		// under the lowercase key userid. On error the response's exception is wrapped in a new
		// Exception and msg is the HTTP message.
		Map<String, String> params = new HashMap<>();
		params.put("xAuthToken", SettingUtil.getInstance().getxAuthoToken());
		params.put("userid", "" + SettingUtil.getInstance().getUserId());
		params.put("paymentCode", url);
		CommonSynoriaHttpUtils.executePost(ChatHttpImp.baseUrl + "u/modifyPaymentCode", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				if (callback != null) {
					callback.onSuccess(response.body(), response.code() == 200 && ChatHttpImp.isSuccess(response.body()));
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				if (callback != null) {
					callback.onFailure(new Exception(response.getException()), response.message());
				}
			}
		});
	}
}
