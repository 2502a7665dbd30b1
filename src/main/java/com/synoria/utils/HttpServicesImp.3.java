package com.synoria.utils;

import com.common.utils.tools.CommonVersionDef;
import com.synoria.taxi.bean.PaymentBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Request methods for orders, payments and wallets.
 * Each method builds its query parameters, signs them and sends them through sendRequest.
 */
public class HttpServicesImp {
	
	private String orderChannel="order_module";
	private String paymentChannel="payment_module";
	private String walletModule="wallet_module";
	
	private int timeout = 15000;
	public interface HttpRequestCallBack {
		public void onSuccess(String methodName,boolean result);
		public void onFailure(HttpException error, String msg);
	}
	
	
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
	
	
	public void passGetOrderInfo(long userId,long orderId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("orderId",orderId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/getOrderInforPassenger.do", params, callBack, "getOrderInforPassenger");
	}
	
	
	public void driverGetOrderInfo(long userId,long orderId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("orderId",orderId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/getOrderInforDriver.do", params, callBack, "getOrderInforDriver");
	}
	
	public void noTravelOrderInfo(long userId,int userType,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(userId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("userType",userType+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/getOrderInfor.do", params, callBack, "getOrderInfor");
	}
	
	public void deleteOrder(long userId,long orderId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",orderChannel);
		params.addQueryStringParameter("sign", getOrderSignSHA1(orderId+""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("orderId",orderId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/deleteOrder.do", params, callBack, "deleteOrder");
	}
	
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
			params.addQueryStringParameter("content",URLDecoder.decode(content,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"order/modifyOrderComment.do", params, callBack, "modifyOrderComment");
	}
	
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
	
	public void addPaypal(long userId,String paypal,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",paymentChannel);
		params.addQueryStringParameter("sign", getPaymentSignSHA1(userId+ ""));
		params.addQueryStringParameter("userId",userId+"");
		params.addQueryStringParameter("paypalId",paypal);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"payment/addPaypal.do", params, callBack, "addPaypal");
	}
	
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
	
	public void getDefaultPaymentAccount(long userId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",paymentChannel);
		params.addQueryStringParameter("sign", getPaymentSignSHA1(userId+ ""));
		params.addQueryStringParameter("userId",userId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"payment/getDefaultPaymentAccount.do", params, callBack, "getDefaultPaymentAccount");
	}
	
	public void getMyPaymentAccount(long userId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",paymentChannel);
		params.addQueryStringParameter("sign", getPaymentSignSHA1(userId+ ""));
		params.addQueryStringParameter("userId",userId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"payment/getMyPaymentAccount.do", params, callBack, "getMyPaymentAccount");
	}
	
	
	public void getWalletInfor(long userId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",walletModule);
		params.addQueryStringParameter("sign", getWalletSignSHA1(userId+""));
		params.addQueryStringParameter("userId",userId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"wallet/getWalletInfor.do", params, callBack, "getWalletInfor");
	}
	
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

	
	public void getAvailablePromoCodeC(long userId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",walletModule);
		params.addQueryStringParameter("sign", getWalletSignSHA1(userId+""));
		params.addQueryStringParameter("userId",userId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"wallet/getAvailablePromoCodeC.do", params, callBack, "getAvailablePromoCodeC");
	}
	
	public void getAvailablePromoCode(long userId,final HttpRequestCallBack callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginId",SettingUtil.getInstance().getLoginId());
		params.addQueryStringParameter("channel",walletModule);
		params.addQueryStringParameter("sign", getWalletSignSHA1(userId+""));
		params.addQueryStringParameter("userId",userId+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL+"wallet/getAvailablePromoCode.do", params, callBack, "getAvailablePromoCode");
	}

}
