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

public class HttpServicesImp {
	private static HttpServicesImp instance;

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

	private  static String specialChar = "@";

	private HttpServicesImp() {
		
	}

	
	public String getUserSignSHA1(String sign){
		String sha1 = SHA1Util.toSHA1(userChannel + userKey + sign + specialChar);
		return sha1;
	}
	public String getOrderSignSHA1(String sign){
		String sha1 = SHA1Util.toSHA1(orderChannel + orderKey + sign + specialChar);
		return sha1;
	}
	public String getPaymentSignSHA1(String sign){
		String sha1 = SHA1Util.toSHA1(paymentChannel + payKey + sign + specialChar);
		return sha1;
	}

	public String getCommentSignSHA1(String sign) {
		String sha1 = SHA1Util.toSHA1(commentChannel + commentKey + sign + specialChar);
		return sha1;
	}
	public String getPushSignSHA1(String sign) {
		String sha1 = SHA1Util.toSHA1(pushChannel + pushKey + sign + specialChar);
		return sha1;
	}

	public String getWalletSignSHA1(String sign){
		String sha1 = SHA1Util.toSHA1(walletModule + walletKey + sign + specialChar);
		return sha1;
	}
	public String getWeChatSignSHA1(String sign){
		String sha1 = SHA1Util.toSHA1(payChannel + walletKey + sign + specialChar);
		return sha1;
	}
    public String getExpediaSignSHA1(String sign){
        String sha1 = SHA1Util.toSHA1(expediaChannel + expediaKey + sign + specialChar);
        return sha1;
    }
    public String getViatorSignSHA1(String sign){
        String sha1 = SHA1Util.toSHA1(viatorChannel + viatorKey + sign + specialChar);
        return sha1;
    }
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
			map.put("token","nav/"+ Tools.getIemi());
			CommonTools.setSdkPwd(map);
			CommonSynoriaHttpUtils.executePost(CommonVersionDef.SERVICEURL + "user/loginV2.do", map, new StringCallback(){
				@Override
				public void onSuccess(Response<String> response) {
					if (response.isSuccessful() && response.code() == 200&&callback!=null){
						String result= response.body();
						callback.onSuccess(result, isSuccess(result, "login"));
					}
				}

				@Override
				public void onError(Response<String> response) {
					super.onError(response);
					if (callback!=null)
						callback.onFailure(new HttpException(response.body()), response.body());
				}

			});
		} else {
			if (callback != null) {
				callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}

		}
	}
	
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
    public void getUserPhotoAndNameById(long userId, final HttpRequestCallBack callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("channel", userChannel);
        params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
        params.addQueryStringParameter("userId", userId + "");
        HttpUtils http = new HttpUtils(timeout);
        sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/getUserInfo.do", params, callback, "getUserInfo");
    }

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
					long len = params.getQueryStringParams().toString().length() + arg0.contentLength;
					Tools.addDebuglog("logout : len== "+len+",result="+arg0.result);
					Debuglog.d("logoutsuccess",len+",result="+arg0.result);
				}
			});
		}
	}
	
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
	
	public void validUserName(String name,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(name));
		params.addQueryStringParameter("mobile", name);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/validUserName.do", params, callback, "validUserName");
	}
	
	public void getMiles(long userId,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("id", userId + "");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/getMiles.do", params, callback, "getMiles");
	}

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
	
	public void getBoobuzInfor(long userId,HttpRequestCallBack callback) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("boobuzId", "" + userId);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/getBoobuzInfor.do", params, callback, "getBoobuzInfor");
	}
	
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
								Bitmap bit =BitmapFactory.decodeStream(new FileInputStream(arg0.result));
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

	public static int THREADPOOLSIZE = 20;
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
	private String viatorChannel = "viator_module";
	private String viatorKey = "VIATOR_KEY_PLACEHOLDER";
	private String expediaChannel = "expedia_module";
	private String expediaKey = "EXPEDIA_KEY_PLACEHOLDER";
	

	public interface HttpRequestCallBack {
		void onSuccess(String result, boolean good);
		void onFailure(HttpException error, String msg);
	}
	public interface HttpDownloadCallBack {
		void onSuccess(Object result, boolean good);
		void onFailure(HttpException error, String msg);
	}

	private int platform = 1;
	private String token = "nav/deviceID";
	private int timeout = 1000 * 15;
	private int soTimeout = 30 * 1000;
}
