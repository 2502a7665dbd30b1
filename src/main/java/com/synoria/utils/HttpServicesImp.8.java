package com.synoria.utils;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.CTopWnd;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpServicesImp {

	private String orderChannel = "order_module";
	private String payChannel = "pay_module";

	private int timeout = 1000*15;

	public interface HttpRequestCallBack {
		public void onSuccess(String content, boolean isfromCache);

		public void onFailure(HttpException exception, String msg);
	}

	public interface HttpRequestCallBack2 {
		public void onSuccess(String content, boolean isfromCache);

		public void onFailure(HttpException exception, String msg);
	}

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

	public void deleteSnapshots(String snapshotIds,HttpRequestCallBack callBack){
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ids",snapshotIds);
		String urlString =  VersionDef.UPLOADSERVICEURL+"waze/deleteSnapShot.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "getHotelGenInforByIds");
	}

	//BoobuzInfoForApp Boobuz info
	public void getBoobuzInfo(long poiId,int type,final SocketServiceImp.SendServiceCallBack callBack){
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
	    HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addBodyParameter("snapshotId",""+snapshotId);
		params.addBodyParameter("type",""+type);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		String urlString =  VersionDef.UPLOADSERVICEURL+"waze/deleteSnapshort.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "waze/deleteSnapshort.action");
	}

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
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("commentId",""+commentId);
		params.addQueryStringParameter("objId",""+poiId);
		params.addQueryStringParameter("objType",""+poiResourceType);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		String urlString =  VersionDef.UPLOADSERVICEURL+"comment/deleteCommentJSON.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "deleteCommentJSON.action");
	}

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

	public void deleteReply(long commentId,long replyId,HttpRequestCallBack callBack){
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("commentId",""+commentId);
		params.addQueryStringParameter("replyId",""+replyId);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		String urlString =  VersionDef.UPLOADSERVICEURL+"comment/deleteReply.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "deleteReply.action");
	}

	public void dislikeComment(long commentId,final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("commentId", "" + commentId);
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		String urlString = VersionDef.UPLOADSERVICEURL + "comment/dislikeComment.action";
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "dislikeComment.action");
	}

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
		params.addQueryStringParameter("passengerPhone", phoneNumber);
		params.addQueryStringParameter("customerInformation", bean.getLeaveMsg());
		params.addQueryStringParameter("rate", bean.getFareAmount());
		params.addQueryStringParameter("currency", "CNY");
		params.addQueryStringParameter("createTime", System.currentTimeMillis()+"");
		String urlString =  VersionDef.SERVICEURL+"/order/submitECabRide.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "submitECabRide");
	}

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

	public void changeEcabOrderState(String ecabOrderId,String status, final HttpRequestCallBack callBack) {
		HttpUtils httpUtils = new HttpUtils(timeout);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("eCabOrderState",status);
		params.addQueryStringParameter("rideReferencePartner",""+ecabOrderId);
		String urlString =  VersionDef.SERVICEURL+"/order/changeState.do";
		sendECabRequest(httpUtils, HttpRequest.HttpMethod.POST, urlString, params, callBack, "queryECabRide");
	}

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

}
