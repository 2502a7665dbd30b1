/*
 * Sends signed statistics requests about the device, its location, app updates and map downloads
 * to a statistics server. Each reporting method builds a fresh HTTP client and a parameter set
 * that starts with channel, SHA-1 sign, IMEI and platform. It then appends its own fields and
 * hands everything to sendRequest with an endpoint path under httpUrl. sendRequest checks
 * connectivity, applies the shared timeouts, and returns the server reply to the caller's callback
 * together with the verdict from isSuccess. The single instance comes from getInstance, and every
 * request reads the same fixed fields.
 */
package com.synoria.utils;

import android.content.Context;
import android.os.Build;

import com.synoria.worldlist.R;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpStaisAnalysisUtil {

	/**
	 * Created lazily by getInstance; because the constructor is private, this is the only instance
	 * handed out.
	 */
	private static HttpStaisAnalysisUtil instance = null;

	/**
	 * Base address; each method appends an endpoint path such as "user/addUser.do".
	 */
	private String httpUrl = VersionDef.SERVICEURL_STATISTIC;
	/**
	 * Sent as the channel parameter and also used as the first part of the string that is hashed
	 * into sign.
	 */
	private String userChannel = "user_module";
	private String userKey = "YOUR_USER_KEY";
	/**
	 * Appended after the IMEI as the last piece of the signed string.
	 */
	private String specialChar = "@";
	/**
	 * Sent as platform by every reporting method except addUser, which writes the literal "1".
	 */
	private int platform = 1;

	private int timeout = 15000;// 连接超时的时间
	/**
	 * Applied together with timeout in sendRequest through configSoTimeout, overriding whatever
	 * the client was constructed with.
	 */
	private int soTimeout = 30000;

	private HttpStaisAnalysisUtil() {
	}

	public static HttpStaisAnalysisUtil getInstance() {
		if (instance == null) {
			instance = new HttpStaisAnalysisUtil();

		}
		return instance;
	}

	/**
	 * Concatenates channel, key, IMEI and specialChar with no separators and hashes the result.
	 * For IMEI "123" the hashed text is "user_module", then userKey, then "123@", so changing any
	 * of these fields changes every sign.
	 */
	public String getUserSignSHA1(String imei) {
		String str = userChannel + userKey + imei + specialChar;
		return SHA1Util.toSHA1(str);
	}

	/**
	 * 
	 * 1.	 添加用户
	 * @param context
	 * @param callBack
	 */
	public void addUser(Context context, HttpServicesImp.HttpRequestCallBack callBack) {
		// The constructor timeout is set again in sendRequest, so the timeout and soTimeout
		// applied there are what take effect.
		HttpUtils_2 httpUtils = new HttpUtils_2(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		// The sign is computed from the same Tools.getIemi() value that the next parameter sends
		// as imei.
		params.addQueryStringParameter("sign", getUserSignSHA1(Tools.getIemi()));
		params.addQueryStringParameter("imei", Tools.getIemi());
		params.addQueryStringParameter("platform", "1");
		params.addQueryStringParameter("phoneType", Build.MODEL);
		params.addQueryStringParameter("phoneBrand", Build.BRAND);
		// Only the language code of the current locale is sent, for example "en" for an English
		// locale.
		params.addQueryStringParameter("phoneLanguage",
				context.getResources().getConfiguration().locale.getLanguage());
		params.addQueryStringParameter("appChannel", "DebugTest");
		params.addQueryStringParameter("appVersion", Tools.getAppVersion());
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl + "user/addUser.do", params,
				callBack, "addUser");

	}
	/**
	 * 
	 * 2.上传用户位置
	 * @param cityId
	 * @param countyId
	 * @param lat
	 * @param lng
	 * @param callBack
	 */
	public void uploadActiveRecord(int cityId, int countyId, double lat,
			double lng, HttpServicesImp.HttpRequestCallBack callBack) {
		HttpUtils_2 httpUtils = new HttpUtils_2(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(Tools.getIemi()));
		params.addQueryStringParameter("imei", Tools.getIemi());
		params.addQueryStringParameter("platform", platform + "");
		params.addQueryStringParameter("cityId", cityId + "");
		// The countyId argument travels under the key "countryId".
		params.addQueryStringParameter("countryId", countyId + "");
		// Coordinates become text through string concatenation, so 31.25 is sent as "31.25" in
		// Java's default double formatting.
		params.addQueryStringParameter("lat", lat + "");
		params.addQueryStringParameter("lng", lng + "");
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl
				+ "user/uploadActiveRecord.do", params, callBack,
				"uploadActiveRecord");

	}
	/**
	 * 
	 * 3.	用户第一次进入当前城市，上传用户当前位置
	 * @param cityId
	 * @param countyId
	 * @param lat
	 * @param lng
	 * @param callBack
	 */
	public void uploadFirstPos(int cityId, int countyId, double lat, double lng,
			HttpServicesImp.HttpRequestCallBack callBack) {
		// Sends exactly the same parameters as uploadActiveRecord; only the endpoint path differs.
		HttpUtils_2 httpUtils = new HttpUtils_2(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(Tools.getIemi()));
		params.addQueryStringParameter("imei", Tools.getIemi());
		params.addQueryStringParameter("platform", platform + "");
		params.addQueryStringParameter("cityId", cityId + "");
		params.addQueryStringParameter("countryId", countyId + "");
		params.addQueryStringParameter("lat", lat + "");
		params.addQueryStringParameter("lng", lng + "");
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl
				+ "user/uploadFirstPos.do", params, callBack, "uploadFirstPos");

	}
	/**
	 * 
	 * 4.	上传应用版本更新信息
	 * @param currentVersion
	 * @param updateVersion
	 * @param lat
	 * @param lng
	 * @param callBack
	 */
	public void addAppUpdateInfor(String currentVersion, String updateVersion,
			double lat, double lng, HttpServicesImp.HttpRequestCallBack callBack) {
		HttpUtils_2 httpUtils = new HttpUtils_2(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(Tools.getIemi()));
		params.addQueryStringParameter("imei", Tools.getIemi());
		params.addQueryStringParameter("platform", platform + "");
		params.addQueryStringParameter("currentVersion", currentVersion);
		params.addQueryStringParameter("updateVersion", updateVersion);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl
				+ "user/addAppUpdateInfor.do", params, callBack,
				"addAppUpdateInfor");

	}
	
	/**
	 * 
	 * 5.	地图下载开始
	 * @param mapId
	 * @param callBack
	 */
	public void mapDownloadStart(int mapId, HttpServicesImp.HttpRequestCallBack callBack) {
		HttpUtils_2 httpUtils = new HttpUtils_2(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(Tools.getIemi()));
		params.addQueryStringParameter("imei", Tools.getIemi());
		params.addQueryStringParameter("platform", platform + "");
		params.addQueryStringParameter("appVersion", Tools.getAppVersion());
		// mapDownloadStart and mapDownloadEnd send identical parameters for a given mapId and
		// differ only in the endpoint path.
		params.addQueryStringParameter("mapId", mapId + "");
		params.addQueryStringParameter("appChannel", "DebugTest");
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl
				+ "user/mapDownloadStart.do", params, callBack,
				"mapDownloadStart");

	}
	/**
	 * 
	 * 6.	地图下载结束
	 * @param mapId
	 * @param callBack
	 */
	public void mapDownloadEnd(int mapId, HttpServicesImp.HttpRequestCallBack callBack) {
		HttpUtils_2 httpUtils = new HttpUtils_2(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		params.addQueryStringParameter("sign", getUserSignSHA1(Tools.getIemi()));
		params.addQueryStringParameter("imei", Tools.getIemi());
		params.addQueryStringParameter("platform", platform + "");
		params.addQueryStringParameter("appVersion", Tools.getAppVersion());
		params.addQueryStringParameter("mapId", mapId + "");
		params.addQueryStringParameter("appChannel", "DebugTest");
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, httpUrl
				+ "user/mapDownloadEnd.do", params, callBack, "mapDownloadEnd");

	}
	

	/**
	 * 
	 * 发送网络请求
	 * @param httpUtils
	 * @param httpMethod
	 * @param url
	 * @param params
	 * @param callBack
	 * @param methodName
	 */
	public synchronized void sendRequest(HttpUtils_2 httpUtils,
			HttpRequest.HttpMethod httpMethod, String url, RequestParams params,
			final HttpServicesImp.HttpRequestCallBack callBack, final String methodName) {
		// With no connection, no request is made and the callback fails at once on the calling
		// thread.
		if (Tools.isNetworkConnected(SynoriaApplication.getInstance())) {
			// 设置http请求超时时间覆盖默认参数
			httpUtils.configTimeout(timeout);
			httpUtils.configSoTimeout(soTimeout);
			// The reply body arrives as a String. onFailure and onSuccess forward to the caller
			// only when a callback was given, so a null callBack makes the request
			// fire-and-forget.
			httpUtils.send(httpMethod, url, params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (callBack != null) {
								callBack.onFailure(arg0, arg1);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (callBack != null) {
								// isSuccess parses the same body again and may reset stored user
								// settings before the callback sees the result.
								callBack.onSuccess(responseInfo.result,
										isSuccess(responseInfo.result));
							}

						}
					});
		} else {
			if (callBack != null) {
				// The exception passed in this offline case is always null, so onFailure
				// implementations must not dereference it; the message is the localized
				// network-error string.
				HttpException httpException = null;
				callBack.onFailure(httpException, SynoriaApplication
						.getInstance().getString(R.string.sAlertNetError));
			}
		}
	}

	
	/**
	 * 判断 请求是否成功
	 * 
	 * @param response
	 * @return
	 */
	public boolean isSuccess(String response) {
		// Returns true only when the body parses as a JSON object whose code field is the string
		// "00". optString yields an empty string for a missing code, which counts as false.
		boolean isSuccess = false;
		JSONObject json;
		try {
			json = new JSONObject(response);
			if (json != null) {
				String code = json.optString("code");
				if ("00".equals(code)) {// 成功
					isSuccess = true;
				} else if ("95".equals(code)) {
					SettingUtil.getInstance().setUserId(-1L);
					SettingUtil.getInstance().setIsPublic(true);
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is logged and reported as false rather than thrown.
			e.printStackTrace();
		}
		return isSuccess;
	}
	
}
