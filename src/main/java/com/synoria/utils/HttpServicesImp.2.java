package com.synoria.utils;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.login.R;

/**
 * 处理发送到服务器请求的类。
 *
 */
public class HttpServicesImp {
	/**
	 * Appended last to the sign input built locally in queryUserAround and queryTaxiUserAround.
	 */
	private static String specialChar = "@";
	private String userChannel = "user_module";
	private String userKey = "USER_KEY_PLACEHOLDER";
	private String orderChannel = "order_module";
	private String orderKey = "ORDER_KEY_PLACEHOLDER";
	private String searchChannel = "search_module";
	/**
	 * Sent as the platform parameter by updateDeviceToken.
	 */
	private int platform = 1;
	/**
	 * Timeout handed to HttpUtils in milliseconds, so 15000 is 15 seconds.
	 */
	private int timeout = 15000;

	/**
	 * Receives the outcome of each request made by this class.
	 */
	public interface HttpRequestCallBack
	{
		/**
		 * msg is the raw response text; isSuccess is the verdict the caller acts on.
		 */
		public void onSuccess(String msg, boolean isSuccess);

		/**
		 * exception can be null, as updateDeviceToken passes null when there is no network.
		 */
		public void onFailure(HttpException exception, String msg);
	}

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
	 * The box is given by its min and max corners. The values are sent as given, with no check
	 * that min is below max.
	 */
	public void queryTaxiUserAround(long userId, double xMin, double yMin, double xMax, double yMax, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("channel", userChannel);
		// The sign is SHA-1 over channel, key, user id and the "@" suffix, joined with no
		// separators. User 42 hashes userChannel + userKey + "42@". Changing the order or the
		// suffix changes every sign.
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
	 * x and y are floats sent as given, unlike the double lng and lat of savePosition.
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
		// The path is spelled sendPostion, and the URL has to match that spelling exactly.
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "user/sendPostion.do", params, back, "sendPostion");
	}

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

	public void updatePosition(long userId, double lng, double lat, double alt, float heading, int userType, int cityId,
			int countryId, boolean flag, HttpRequestCallBack back)
	{
		// Written to the debug log file before the request is built, so the ids are recorded even
		// if the request fails.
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
		// The mapping is inverted: true is sent as "0" and false as "1".
		params.addQueryStringParameter("flag", flag ? "0" : "1");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "user/updatePostion.do", params, back, "updatePostion");
	}

	public void updatePositionToServer(double lon, double lat, String deviceId, long userId, long clientTime,
			HttpRequestCallBack back)
	{
		// This call goes to the online map service URL and carries no channel, sign or loginId.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lon", "" + lon);
		params.addQueryStringParameter("lat", "" + lat);
		// deviceId passes through string concatenation, so a null deviceId is sent as the text
		// "null".
		params.addQueryStringParameter("deviceId", "" + deviceId);
		params.addQueryStringParameter("userId", "" + userId);
		params.addQueryStringParameter("clientTime", "" + clientTime);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.getOnlineMapServiceUrl() + "user/addLocation", params, back, "updatePositionToServer");
	}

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

	public void forgotPassword(String email, String mobile, String countryCode, String language, HttpRequestCallBack httpRequestCallBack)
	{
		com.lidroid.xutils.http.RequestParams parameter = new RequestParams();
		
		parameter.addQueryStringParameter("channel", userChannel);
		// Signed over the email rather than over a numeric id.
		parameter.addQueryStringParameter("sign", getUserSignSHA1(email));
		parameter.addQueryStringParameter("email", email);
		parameter.addQueryStringParameter("mobile", mobile);
		parameter.addQueryStringParameter("countryCode", countryCode);
		parameter.addQueryStringParameter("language", language);
        sendRequest(new HttpUtils(timeout),HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/resetUserPassword.do", parameter, httpRequestCallBack, "resetUserPassword");
	}

	public void editDriverInfo(UserInfoBean bean, HttpRequestCallBack httpRequestCallBack)
	{

		com.lidroid.xutils.http.RequestParams parameter = new RequestParams();
		parameter.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		parameter.addQueryStringParameter("channel", userChannel);
		parameter.addQueryStringParameter("sign", getUserSignSHA1("" + bean.getUserId()));
		parameter.addQueryStringParameter("id", bean.getUserId()+"");
		// Numeric and date fields are turned into text by concatenation, so they are never null.
		// The string fields are passed through unchanged.
		parameter.addQueryStringParameter("gender", bean.getGender()+"");
		parameter.addQueryStringParameter("lastName", bean.getLastName());
		parameter.addQueryStringParameter("firstName", bean.getFirstName());
		parameter.addQueryStringParameter("birthDate", bean.getBirthDate()+"");
		parameter.addQueryStringParameter("driverLicenseNum", bean.getDriverLicenseNum());
		parameter.addQueryStringParameter("driverLicensePostcode", bean.getDriverLicensePostcode());
		parameter.addQueryStringParameter("taxiLicenseNum", bean.getTaxiLicenseNum());
		parameter.addQueryStringParameter("taxiLicensePostcode", bean.getTaxiLicensePostcode());
		// The key is platNum while the getter is getPlateNum. The key is what the server receives.
		parameter.addQueryStringParameter("platNum", bean.getPlateNum());
		parameter.addQueryStringParameter("company", bean.getCompany());
		parameter.addQueryStringParameter("constructor", bean.getConstructor());
		parameter.addQueryStringParameter("model", bean.getModel());
		parameter.addQueryStringParameter("color", bean.getColor());
		parameter.addQueryStringParameter("seatsNum", bean.getSeatNum()+"");
        sendRequest(new HttpUtils(timeout),HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/editDriverInfor.do", parameter, httpRequestCallBack, "editDriverInfor");
	}

	public void updateDeviceToken(String loginId, long userId, String token, final HttpRequestCallBack callback)
	{
		// Without a network the request is never built. The caller only hears back through
		// onFailure, and hears nothing at all when callback is null.
		if (Tools.isNetworkConnected())
		{
			// params is final because the success callback reads it to log the request length.
			final RequestParams params = new RequestParams();
			params.addQueryStringParameter("loginId", loginId);
			params.addQueryStringParameter("channel", userChannel);
			params.addQueryStringParameter("sign", getUserSignSHA1("" + userId));
			params.addQueryStringParameter("id", "" + userId);
			params.addQueryStringParameter("platform", "" + platform);
			// The token is sent with a "nav/" prefix, so a token "abc" goes up as "nav/abc".
			params.addQueryStringParameter("token", "nav/" + token);
			CommonTools.setSdkPwd(params);
			// This request goes through HttpUtils.send directly, not sendRequest. The params carry
			// the extra entries added by CommonTools.setSdkPwd, and success is judged by isSuccess
			// under the "updateDeviceToken" tag.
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
					// The logged len is the query string's length plus the response's content
					// length. For example, 180 characters of parameters and a 40-byte body log
					// 220.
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
			// The exception argument is null on this path, so an onFailure implementation has to
			// check it before using it.
			callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
		}
	}

	/**
	 * No channel, sign or loginId goes with this query.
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

	public void addAsMyFollower(long boobuzId, long followerId, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		// Signed over boobuzId. followerId is not part of the sign.
		params.addQueryStringParameter("sign", getUserSignSHA1("" + boobuzId));
		params.addQueryStringParameter("boobuzId", "" + boobuzId);
		params.addQueryStringParameter("followerId", "" + followerId);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "follower/addAsMyFollower.do", params, back, "addAsMyFollower");
	}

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

	public void getBoobuzInforAround(double lng, double lat, int radius, String category, int count, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		// The IMEI is read once, so the imei parameter and the signed value are the same string.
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

	public void submitOrder(OrderBean bean, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		// Signed over the submitting user's id. The per-order calls below sign over the order id
		// instead.
		params.addQueryStringParameter("sign", getOrderSignSHA1("" + bean.getFromUserId()));
		params.addQueryStringParameter("userId", "" + bean.getFromUserId());
		params.addQueryStringParameter("passengerNum", "" + bean.getPassengerNum());
		params.addQueryStringParameter("orderType", "" + bean.getOrderType());
		// state is sent as the value returned by Tools.getOrderServerState, not the bean's own
		// state.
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
	 * Unlike the other position methods, this one takes lat before lng. Callers passing (lng, lat)
	 * by habit would swap the coordinates.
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

	public void payForCreateOrder(long userId, long orderId, int state, HttpRequestCallBack back)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", orderChannel);
		// Signed over orderId. The userId sent alongside is not part of the sign.
		params.addQueryStringParameter("sign", getOrderSignSHA1("" + orderId));
		params.addQueryStringParameter("userId", "" + userId);
		params.addQueryStringParameter("orderId", "" + orderId);
		params.addQueryStringParameter("state", "" + state);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,
				CommonVersionDef.SERVICEURL + "order/payForCreateOrder.do", params, back, "payForCreateOrder");
	}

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
}
