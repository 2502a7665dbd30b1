package com.synoria.utils;
import android.text.TextUtils;

import com.amazonaws.util.StringUtils;
import com.common.beans.hotelbean.RoomInfo;
import com.common.utils.tools.CommonVersionDef;
import com.common.utils.tools.HeaderUtils;
import com.synoria.chat.bean.SendExperienceBean;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.ReservationInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the parameters for each backend call and hands them to sendRequest. The request name
 * passed last is sometimes a path such as "hotel/…", sometimes a bare name, and sometimes "".
 */
public class HttpServicesImp {
	private String userChannel = "user_module";
	private String expediaChannel = "expedia_module";
	/**
	 * 15 * 1000 = 15000 ms. Each request builds a new HttpUtils with this value instead of sharing
	 * one client.
	 */
	private int timeout = 15*1000;

	//预定Expedia--直推
	public void reservExpediaHotelDirect(String hotelId,String arrivalDate,String departureDate,String supplierType,String rateType,int NumberOfRooms,List<RoomInfo> roomInfos,String rateCode,String roomTypeCode,long AffiliateConfirmationId,
										 long AffiliateCustomerId,ReservationInfo reservInfo,String rateKey,AddressInfoBean addressInfo,String chargeableRate,String currencyCode,
										 long orderId,String orderType,final HttpRequestCallBack2 httpCallback){
		// The "hotel/" prefix lives in methodName here, so it is also part of the request name
		// passed to sendRequest. The other hotel calls append "hotel/" only to the URL.
		String methodName = "hotel/reservExpediaHotelDirect.do";
		RequestParams params = new RequestParams();	
		// The customer IP is sent only when it is non-blank. The other customer fields are always
		// sent.
		if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
			 params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());//客户IP地址
		}		
		// Produces the fixed prefix, then "/" + versionName + " (" + client + ") ", keeping the
		// trailing space. For example, versionName "3.1" and client "android" give "…/3.1
		// (android) ".
		params.addQueryStringParameter("customerUserAgent","boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");//customerUserAgent
		params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());//客户会话ID
		// The sign is computed over the same user-id text that is sent as "userId" below. Both
		// must come from the same SettingUtil value.
		params.addBodyParameter("sign", getExpediaSignSHA1("" + SettingUtil.getInstance().getUserId()));
		params.addBodyParameter("channel", expediaChannel);
		params.addBodyParameter("userId", "" + SettingUtil.getInstance().getUserId());
		params.addBodyParameter("loginId", "" + SettingUtil.getInstance().getLoginId());
				
		params.addBodyParameter("locale", ""+ Tools.getHotelLocale());//String	
		params.addBodyParameter("currencyCode", ""+ UnitConvert.getRequestCurrencyStr());//String	
				
		// The ""+ prefix turns a null argument into the text "null" rather than omitting the
		// field.
		params.addBodyParameter("hotelId", ""+ hotelId);//String
		params.addBodyParameter("arrivalDate", ""+ arrivalDate);//入住时间
		params.addBodyParameter("departureDate", ""+ departureDate);//离开时间
		// Gson turns a null list or bean into the JSON text "null", so the field is still sent.
		params.addBodyParameter("RoomGroup", ""+ new Gson().toJson(roomInfos).toString());//List<RoomInfo>
		// Long ids are sent as plain decimal text, for example 12345 becomes "12345".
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
		// org.json removes a key when its value is null, so a null orderType leaves "orderType"
		// out of orderInfo. If put throws, the stack trace is printed and the partly filled object
		// is still sent.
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
		String methodName = "getExpediaPaymode.do";
		RequestParams params = new RequestParams();
		// The payment-mode request sends everything in the query string. It carries no sign,
		// channel or user id.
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
		String methodName = "cancelExpediaReservation.do";
		RequestParams params = new RequestParams();
		if(!StringUtils.isBlank(HeaderUtils.getPhoneHeader().getIpAddress())){
			 params.addQueryStringParameter("customerIpAddress", HeaderUtils.getPhoneHeader().getIpAddress());//客户IP地址
		}		
		params.addQueryStringParameter("customerUserAgent","boobuz/"+HeaderUtils.getPhoneHeader().getVersionName()+" ("+HeaderUtils.getPhoneHeader().getClient()+") ");//customerUserAgent
		params.addQueryStringParameter("customerSessionId", HeaderUtils.getPhoneHeader().getCustomerSessionId());//客户会话ID
		
		// A null or empty reason is left out entirely rather than sent as an empty value.
		if (!TextUtils.isEmpty(reason)) {
			params.addQueryStringParameter("reason", ""+ reason);
		}
		
		//订单信息
		JSONObject orderInfoJson = new JSONObject();
		try {
			// The id is a String here, so it appears as a JSON string, unlike the long id in the
			// booking call. A null id or confirmationNumber drops that key.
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
		String methodName = "bookPast.do";
		RequestParams params = new RequestParams();
		// A null voucherKey is sent as the text "null".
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
		String methodName = "bookMybookingsMsg.do";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("itineraryId", ""+ itineraryId);
		params.addQueryStringParameter("itemId", ""+ itemId);
		params.addQueryStringParameter("type", ""+ type);
		// A null or empty message is omitted. All other fields are always sent.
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
		
		// The sign here is computed over the WeChat code, not the user id, and uses the user
		// channel. sign and channel go in the body, the rest in the query string.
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

	//和服务器通信
	public interface HttpRequestCallBack{
		 public void onSuccess(String result,boolean isCode);
		 public void onFailure(HttpException ex, String strMsg);
	 }
	
	public interface HttpDownloadCallBack{
		 public void onSuccess(Object filePath,boolean isCode);
		 public void onFailure(HttpException ex, String strMsg);
	 }
	public interface SendExpCallBack{
		public void sendExpCallBack(SendExperienceBean expBean, String strResult, boolean bIsSuccess); 
	}
	
	public interface SearchUserCallBack{
		public void searchUserCallBack(boolean isSuccess,String strategyStr,int flag); 
	}
	
	/**
	 * This has the same methods as HttpRequestCallBack but is a separate type, so implementations
	 * of one cannot be passed where the other is declared.
	 */
	public interface HttpRequestCallBack2{
		 public void onSuccess(String result,boolean isCode);
		 public void onFailure(HttpException ex, String strMsg);
	 }
	/**
	 * This variant also hands back the request name, so one listener can tell several calls apart.
	 */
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
		// These map-service paths have no ".do" suffix and send an empty request name.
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
		String methodName = "discover/discoverSearchByNoteId";
		final String URL = CommonVersionDef.getOnlineMapServiceUrl() + methodName;
		RequestParams params = new RequestParams();
		// The id is sent under the parameter name "nodeId".
		params.addQueryStringParameter("nodeId", noteId);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, URL, params, httpCallback, "");
	}

	//根据多个noteIds获取tips信息
	public void discoverSearchByNoteIds(String noteIds, HttpRequestCallBack httpCallback) {
		String methodName = "discover/discoverSearchByNoteIds";
		final String URL = CommonVersionDef.getOnlineMapServiceUrl() + methodName;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("nodeIds", noteIds);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, URL, params, httpCallback, "");
	}
	
	public void getTypeByXY(double x, double y, HttpRequestCallBack httpCallback) {
		String methodName = "poi/getByXY";
		// This call and submitOneShop use a fixed host and port instead of a configured base URL.
		final String URL = "https://store.example:9443/" + methodName;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("x", "" + x);
		params.addQueryStringParameter("y", "" + y);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, URL, params,
				httpCallback, "");
	}
	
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
	 * Results come back through the okhttp StringCallback. requestflag is echoed unchanged in both
	 * outcomes so the caller can match replies to requests.
	 */
	public void searchUser(String key, final int pageNum, final int requestflag, final SearchUserCallBack callBack) {
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("loginId", "" + SettingUtil.getInstance().getLoginId());
		paramMap.put("channel", userChannel);
		paramMap.put("sign", getUserSignSHA1("" + SettingUtil.getInstance().getUserId()));
		paramMap.put("userId", "" + SettingUtil.getInstance().getUserId());
		paramMap.put("key", key);
		paramMap.put("pageNum", "" + pageNum);
		// The page size is fixed at 50.
		paramMap.put("count", "50");
		HttpUtiils.searchUser(paramMap, new com.zhy.http.okhttp.callback.StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// On error the caller gets false and an empty string, never the error
						// itself.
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

	public void getMySelfCounts(long userId, final HttpRequestCallBack callBack){
		// methodName holds the full URL here, not just the path.
		String methodName = CommonVersionDef.SERVICEURL + "user/getMySelfCounts.do";
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel", userChannel);
		// The sign and userId use the userId argument, while loginId comes from SettingUtil.
		params.addQueryStringParameter("sign", getUserSignSHA1(userId + ""));
		params.addQueryStringParameter("userId", userId + "");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, methodName, params,callBack,"getMySelfCounts");
	}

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

	public void getAdminBorderById(List<String> adBorderIds, final HttpRequestCallBack httpCallback) {
		String methodName = "admin/searchAdminBorderById";
		final String URL = CommonVersionDef.getOnlineMapServiceUrl() + methodName;
		RequestParams params = new RequestParams();
		StringBuffer buffer = new StringBuffer();
		// This joins the ids with commas, for example ["a","b","c"] gives "a,b,c" and an empty
		// list gives "". A null element becomes "null", and a null list throws at size().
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
	
	public void getPoiCallcenterInfoByPoiId(String poiId, final HttpRequestCallBack2 httpCallback) {
		String methodName = "poiinfor/getCallCenterByPoiId.action";
		// The call-center lookup goes to the upload service base URL, not the main service URL.
		final String URL = VersionDef.UPLOADSERVICEURL + methodName;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("poiId", poiId);
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, URL, params, httpCallback, "getCallCenterByPoiId");
	}
}
