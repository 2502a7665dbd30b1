package com.synoria.utils;
import android.os.Build;
import android.text.TextUtils;

import com.amazonaws.util.StringUtils;
import com.common.beans.hotelbean.RoomInfo;
import com.common.utils.tools.CommonVersionDef;
import com.common.utils.tools.HeaderUtils;
import com.synoria.CTopWnd;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.MomentId;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method builds its own RequestParams and HttpUtils, so calls share no per-request state. The
 * last argument to sendRequest is a tag string for the request.
 */
public class HttpServicesImp {
	/**
	 * Each channel name is sent with the sign from the matching helper: order with
	 * getOrderSignSHA1, pay with getWeChatSignSHA1, and expedia_module with getExpediaSignSHA1.
	 */
	private String orderChannel = "order_module";
	private String payChannel = "pay_module";
	private String expediaChannel = "expedia_module";
	/**
	 * This timeout in milliseconds is passed to each new HttpUtils, giving 15 seconds per request.
	 */
	private int timeout = 15000;

    public interface HttpRequestCallBack {
		void onSuccess(String result, boolean fromCache);

		void onFailure(HttpException error, String msg);
	}

    /**
     * This interface has the same shape as HttpRequestCallBack. The moment and hotel booking calls
     * take this type, so the two interfaces are not interchangeable at the call site.
     */
    public interface HttpRequestCallBack2 {
		void onSuccess(String result, boolean fromCache);

		void onFailure(HttpException error, String msg);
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
		RequestParams params = new RequestParams();
		// Every field of this POST goes into the query string, not the body. This includes the
		// JSON order list and the sign.
		params.addQueryStringParameter("userId", newOrderInfoBean.getUserId()+"");
		params.addQueryStringParameter("totalAmount",newOrderInfoBean.getTotalAmount()+"");

		params.addQueryStringParameter("loginId", SettingUtil.getInstance().getLoginId());
        // The sign is computed from the user id held by SettingUtil, not from the bean's userId
        // sent above. The two ids come from different sources.
        String sign = getWeChatSignSHA1(SettingUtil.getInstance().getUserId() + "");
        params.addQueryStringParameter("sign",sign);
		params.addQueryStringParameter("channel", payChannel);

		params.addQueryStringParameter("receiptAmount",newOrderInfoBean.getReceiptAmount()+"");
		params.addQueryStringParameter("orderInfo", new Gson().toJson(newOrderInfoBean.getList()));
		params.addQueryStringParameter("currency", newOrderInfoBean.getCurrency());
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL +"pay/addAlipayTrade.do", params, callBack,"addAlipayTrade");
	}

	public void alipayNotify(long tradeId, HttpRequestCallBack callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("tradeId", tradeId+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL +"pay/alipayNotify.do", params, callBack,"alipayNotify");
	}

	public void updateDeviceRegion(HttpRequestCallBack callBack) {
		RequestParams params = new RequestParams();
		// The token is the IMEI with a "nav/" prefix. For example, an IMEI of "123" gives
		// "nav/123".
		params.addQueryStringParameter("token", "nav/"+Tools.getIemi());
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL +"device/updateDeviceRegion.do", params, callBack,"updateDeviceRegion");
	}


	public void submitMoment(SendMomentBean momentBean, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", momentBean.getUserId()+"");
		// Only a null photo list is skipped. A non-null list is converted to JSON and passed
		// through CTopWnd.RevertJSONPhotoSequence before it is sent.
		if(momentBean.getPhoto()!=null){
			params.addBodyParameter("photos", CTopWnd.RevertJSONPhotoSequence(ToJsonUtils.getPhotoJson(momentBean.getPhoto()).toString()));
		}
		// friendsList, address and content are omitted when null or empty, so the server sees no
		// key at all instead of an empty value.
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
		// isChina is the inverse of GetChinaMapIsClose(). A closed China map sends "false", and an
		// open one sends "true".
		if(CTopWnd.GetChinaMapIsClose()){
			params.addBodyParameter("isChina", "false");
		}else
		{
			params.addBodyParameter("isChina", "true");
		}
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getMomentPosByRect.action", params, callBack, "Moment/getMomentPosByRect.action");
	}

	public void getWorldMomentPosByRect(float xMin,float yMin,float xMax,float yMax, boolean showMapMomentOnly,HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("xMin", xMin+"");
		params.addBodyParameter("yMin", yMin+"");
		params.addBodyParameter("xMax", xMax+"");
		params.addBodyParameter("yMax", yMax+"");
		params.addBodyParameter("mapMomentOnly",showMapMomentOnly+"");
		// This uses the same isChina rule as getMomentPosByRect. mapMomentOnly is sent as "true"
		// or "false".
		if(CTopWnd.GetChinaMapIsClose()){
			params.addBodyParameter("isChina", "false");
		}else
		{
			params.addBodyParameter("isChina", "true");
		}
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getWorldMomentPosByRect.action", params, callBack, "Moment/getWorldMomentPosByRect.action");
	}

	public void getNearbyWorldMoments(float posx,float posy, float radius, int page , int pageSize,int showType, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("x", posx+"");
		params.addBodyParameter("y", posy+"");
		params.addBodyParameter("radius", radius+"");
		params.addBodyParameter("page", page+"");
		// The server expects pageSize under the name count and showType under sortBy.
		params.addBodyParameter("count", pageSize+"");
		params.addBodyParameter("sortBy", showType+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getNearbyWorldMoments.action", params, callBack, "Moment/getNearbyWorldMoments.action");
	}
	public void getRecentPublicMoments(int page,int pageSize, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("count", pageSize+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getPublicMomentByPage.action", params, callBack,"Moment/getPublicMomentByPage.action");
	}

	public void getMomentsByUserlist(List<MomentId> list,HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("momentIds", new Gson().toJson(list).toString());
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getMomentsByUserlist.action", params, callBack, "Moment/getMomentsByUserlist.action");
	}

	public void getNewMomentsByUserlist(String userInfo,long id,int page,int pageSize, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("count", pageSize+"");
		// id is sent as before, so this call pages toward newer or older entries relative to id.
		// getMoreMomentsByUserlist sends the same id as after.
		params.addBodyParameter("before",id+"");
		params.addBodyParameter("userInfo", userInfo);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getNewMomentsByUserlist.action", params, callBack, "Moment/getNewMomentsByUserlist.action");
	}

	public void getMomentsBetweenByUserlist(long since,long until,String userInfo, HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		// since and until are sent as raw long text with no range check. An inverted range reaches
		// the server unchanged.
		params.addBodyParameter("since",since+"");
		params.addBodyParameter("until",until+"");
		params.addBodyParameter("userInfo", userInfo);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getMomentsBetweenByUserlist.action", params, callBack, "Moment/getMomentsBetweenByUserlist.action");
	}

	public void getMoreMomentsByUserlist(String userInfo,long id, int page,int pageSize,HttpRequestCallBack2 callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("count", pageSize+"");
		// This mirrors getNewMomentsByUserlist, except that id is sent as after instead of before.
		params.addBodyParameter("after",id+"");
		params.addBodyParameter("userInfo", userInfo);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/getMoreMomentsByUserlist.action", params, callBack,"Moment/getMoreMomentsByUserlist.action");
	}
	public void likeMoment(long momentId,int type,HttpRequestCallBack2 callBack){
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("nickName",SettingUtil.getInstance().getUserNick());
		params.addBodyParameter("momentId", momentId+"");
		params.addBodyParameter("momentType", type+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/likeMoment.action", params, callBack,"Moment/ likeMoment.action");
	}

	public void dislikeMoment(long momentId,int type,HttpRequestCallBack2 callBack){
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("momentId", momentId+"");
		params.addBodyParameter("momentType", type+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/dislikeMoment.action", params, callBack,"Moment/ likeMoment.action");
	}

	public void deleteMoment(long momentId,int type,HttpRequestCallBack2 callBack){
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("momentId", momentId+"");
		params.addBodyParameter("momentType", type+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/deleteMoment.action", params, callBack, "Moment/deleteMoment.action");
	}

	public void addShareNum(int shareType,long momentId,int momentType,long contentOwnerId,HttpRequestCallBack2 callBack){
		RequestParams params=new RequestParams();
		params.addBodyParameter("shareType", shareType+"");
		// userId here is the owner of the shared content, not the logged-in user. Every other
		// moment call reads the logged-in user from SettingUtil.
		params.addBodyParameter("userId", contentOwnerId+"");
		params.addBodyParameter("momentId", momentId+"");
		params.addBodyParameter("momentType", momentType+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"Moment/addShareNum.action", params, callBack, "Moment/addShareNum.action");
	}


	public void getViatorProduct(String productCode,String currency,HttpRequestCallBack2 callBack){
		RequestParams params=new RequestParams();
		params.addBodyParameter("code", productCode+"");
		// The currency code comes from Tools.getViatorCurrencyCode(), not from the currency
		// argument.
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
		RequestParams params=new RequestParams();
		// The IP address is added only when it is not blank, so the server may receive no
		// customerIpAddress at all. The user agent and session id are always added.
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
		// Concatenating with "" turns a null String into the text "null". A null hotelId,
		// rateType, rateCode or roomTypeCode is therefore sent as "null", not left out.
		// additionInfo is passed without this conversion.
		params.addBodyParameter("hotelId", hotelId+"");
		params.addBodyParameter("arrivalDate", arrivalDate+"");
		params.addBodyParameter("departureDate", departureDate+"");
		// Gson serialises a null list as "null", and an empty list as "[]".
		params.addBodyParameter("RoomGroup", new Gson().toJson(arrayOfRoomInfos).toString());
		params.addBodyParameter("affiliateConfirmationId", afiliateConfirmId+"");
		params.addBodyParameter("rateType", rateType+"");
		params.addBodyParameter("affiliateCustomerId", afiliateCustomerId+"");
		// An empty or null supplierType is sent as "E", which matches the documented default. Any
		// other value is sent as given.
		params.addBodyParameter("supplierType",TextUtils.isEmpty(supplierType)?"E":supplierType+"");
		params.addBodyParameter("rateCode",rateCode+"");
		params.addBodyParameter("roomTypeCode", roomTypeCode+"");
		params.addBodyParameter("numberOfRoomsRequested", roomCount+"");
		params.addBodyParameter("ReservationInfo", new Gson().toJson(reservationInfo).toString());
		// includeDetails is always sent as "true".
		params.addBodyParameter("includeDetails", true+"");
		params.addBodyParameter("additionInfo", additionInfo);
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/submitExpediaHotelRecord.do", params, callBack, "hotel/submitExpediaHotelRecord.do");
	}

	public void cancelExpediaReservation(NewOrderInfoBean newOrderInfoBean,String reason,HttpRequestCallBack2 callBack){
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("loginId", SettingUtil.getInstance().getLoginId()+"");
		// The whole order bean is serialised with Gson, so every non-null field of
		// NewOrderInfoBean reaches the server.
		params.addBodyParameter("orderInfo", new Gson().toJson(newOrderInfoBean).toString());
		// reason is sent only when it is non-empty.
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
		RequestParams params=new RequestParams();

		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("loginId", SettingUtil.getInstance().getLoginId()+"");
		params.addBodyParameter("orderInfo", new Gson().toJson(newOrderInfoBean).toString());
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/reservExpediaHotel.do", params, callBack,"hotel/reservExpediaHotel.do");
	}
	/**
	 * This overload hits the same endpoint as the one above, but it sends only id and orderType
	 * inside orderInfo, plus sign and channel. It also reports through HttpRequestCallBack rather
	 * than HttpRequestCallBack2.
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
		// orderId is sent in the body next to the serialised reservation and address beans. A null
		// bean is serialised by Gson as "null".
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
		RequestParams params = new RequestParams();
		String sign = getOrderSignSHA1(SettingUtil.getInstance().getUserId() + "");
		params.addBodyParameter("sign",sign);
		params.addBodyParameter("channel", orderChannel);
		params.addBodyParameter("userId", SettingUtil.getInstance().getUserId()+"");
		params.addBodyParameter("loginId", SettingUtil.getInstance().getLoginId()+"");
		params.addBodyParameter("pageNum", pageNum+"");
		params.addBodyParameter("count", count+"");
		// type is left out when empty, as the endpoint notes require.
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
				// A null callBack is tolerated on both paths. Because failures also arrive through
				// onSuccess, a caller cannot tell an error message from a result by the callback
				// alone.
				if(callBack!=null){
                    // failures are passed on through onSuccess with fromCache false
                    callBack.onSuccess(msg, false);
				}
			}
		} ,"order/getOrderByTypeByPage.do");
	}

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
		// locale and currencyCode go into the query string here, while the user and itinerary
		// fields go into the body. submitExpediaHotelRecord sends these two in the body.
		params.addQueryStringParameter("locale",Tools.getHotelLocale()+"");
		params.addBodyParameter("email", email);
		params.addQueryStringParameter("currencyCode",UnitConvert.getRequestCurrencyStr()+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"hotel/queryExpediaItineray.do", params, callBack,"hotel/queryExpediaItineray.do");
	}

	public void addStaticRecord(long userId, double lat, double lng,int brandType,String setModel, HttpRequestCallBack callBack) {
		RequestParams params = new RequestParams();
		// A userId of -1 is sent as 0, and any other value is sent unchanged. For example, -1
		// becomes "0" and 42 stays "42".
		params.addBodyParameter("userId",(userId==-1?0:userId)+"");
		params.addBodyParameter("IMEI", (Tools.getIemi())+"");
		params.addBodyParameter("dLat", lat + "");
		params.addBodyParameter("dLng", lng + "");
		// The brand string is built as BRAND, then an optional setModel after a space, then ", "
		// and MODEL. For example, brand "B", setModel "S" and model "M" give "B S, M", and an
		// empty setModel gives "B, M".
		String phoneBrand=Build.BRAND;
		if (!TextUtils.isEmpty(setModel)) {
			phoneBrand+=" "+setModel;
		}
		phoneBrand+=", "+ Build.MODEL;
		params.addBodyParameter("phoneBrand", phoneBrand+"");
		// The field named phoneModel carries the app channel constant, not the device model. The
		// device model is already part of phoneBrand.
		params.addBodyParameter("phoneModel", CommonVersionDef.APP_CHANNEL);
		params.addBodyParameter("optionCode", brandType+"");
		HttpUtils http = new HttpUtils(timeout);
		sendRequest(http, HttpRequest.HttpMethod.POST, VersionDef.SERVICEURL+"user/addStaticRecord.do", params, callBack,"user/addStaticRecord.do");
	}
}
