package com.synoria.utils;

import android.content.Intent;
import android.text.TextUtils;
import com.common.utils.tools.CommonTools;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.map.bean.PaypalOrderBean;
import com.synoria.taxi.bean.CommercialTenantBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.bean.TradeOrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.login.R;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpServicesImp 
{
    /**
     * Applied to every HttpUtils that goes through sendRequest or sendECabRequest. It is a public
     * mutable static, so a change affects later requests from every instance.
     */
    public static int THREADPOOLSIZE = 20;
    /**
     * The channel values are sent as the "channel" parameter. Each caller pairs one of them with a
     * specific sign helper.
     */
    private String userChannel = "user_module";
    private String orderChannel = "order_module";
    private String paymentChannel = "payment_module";
    private String walletModule = "wallet_module";

    private String payChannel = "pay_module";
    /**
     * The connect timeout is in milliseconds (15 s). It is passed to each HttpUtils constructor
     * and set again in sendRequest.
     */
    private int timeout = 15000;
    /**
     * The socket read timeout is in milliseconds (30 s). It is used by sendRequest and
     * uploadCommentPhoto.
     */
    private int soTimeout = 30000;


    // Callback for responses judged by isSuccess ("00" code)
    public interface HttpRequestCallBack {
        void onFailure(HttpException e, String strMsg);

        void onSuccess(String srtObj, boolean success);
    }
    // Callback for responses judged by isSuccess2 (code 1)
    public interface HttpRequestCallBack2 {
        void onFailure(HttpException e, String strMsg);

        void onSuccess(String srtObj, boolean success);
    }



    /**
     * The sign is computed over the user id as a decimal string, so "userId" must carry the same
     * value.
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
     * The sign is computed over the notification id, and the request is sent with the payment
     * channel.
     */
    public void getMsgContentById(long notifaciId,final HttpRequestCallBack httpRequestCallBack)
    {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("channel", paymentChannel);
        String sign = getPushSignSHA1(""+notifaciId);
        requestParams.addQueryStringParameter("sign", sign);
        requestParams.addQueryStringParameter("notificationId",notifaciId+"");
        sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "notification/getNotification.do", requestParams, httpRequestCallBack,"getNotification");
    }


    /**
     * Bounding-box query. It carries no loginId, channel or sign, only the four float bounds in
     * min/max order.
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
     * The upload goes to the upload server, not SERVICEURL. poiId and activeId are always "0". The
     * file is attached from the path given, without any check that it exists.
     */
    public void uploadCommentPhoto(String fileType, String filePath, final HttpRequestCallBack callback) {
        // When offline, no request is built. The failure goes to the callback with a null
        // exception, and nothing is logged when the callback is null.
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

            // Captured just before send, so the elapsed time covers the upload and the server's
            // handling.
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
                    // Upload statistics: the elapsed time is added to the stored total time, and
                    // the stored request count goes up by one. Both are read and written back in
                    // separate steps.
                    long tenTime = System.currentTimeMillis() - currTime;
                    long time = SettingUtil.getInstance().getTime();
                    SettingUtil.getInstance().setTime(time + tenTime);
                    int reqCount = SettingUtil.getInstance().getReqCount();
                    SettingUtil.getInstance().setReqCount(reqCount + 1);
                    // The traffic figure is the request entity length plus the response length.
                    // For example, a 2000-byte upload with a 100-byte reply passes 2100 to
                    // statisticReqCount.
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
     * Success rule for HttpRequestCallBack: true only when the top-level "code" field is the
     * string "00". A body that does not parse as a JSON object, or that lacks "code", yields
     * false. A missing code reads as "" through optString.
     */
    public boolean isSuccess(String ret,String actionName )
    {
    	boolean isSuc=false;
		try {
			JSONObject jsonObject = new JSONObject(ret);
			String retCode = jsonObject.optString("code");
			// A "95" code only triggers the logout path and still returns false, so the caller's
			// onSuccess receives success == false for it.
			if ("00".equals(retCode)) {
				isSuc=true;
				Debuglog.i("sendrequestdd", "actionName="+actionName);
			}else if("95".equals(retCode))
			{
				Debuglog.i("sendrequestdd", "95 actionName="+actionName);
				// The forced logout runs only when a stored user id is greater than 0. Without a
				// stored user, a "95" is treated as a plain failure with no screen shown.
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
     * Success rule for HttpRequestCallBack2: true only when "code" is 1. optInt returns 0 for a
     * missing or non-numeric code, so such replies count as failures. Unlike isSuccess, this never
     * triggers a forced logout.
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
	 * The activity is started from the application context, not an activity. That requires
	 * FLAG_ACTIVITY_NEW_TASK, and startActivity rejects the call without it.
	 */
	public void showAlert()
	{
		Intent intent = new Intent(SynoriaApplication.getInstance(),ForceLogoutActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SynoriaApplication.getInstance().startActivity(intent);
	}
    /**
     * Returns "-1" when the body does not parse or has no "code". getString throws JSONException
     * in that case, and the default is kept.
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
     * Same flow as sendRequest, except that the success check always logs the action name as
     * "sendECabRequest" whatever the request was.
     */
    public  synchronized void sendECabRequest(final HttpUtils http, HttpRequest.HttpMethod httpMethod, String url, final RequestParams params, final HttpRequestCallBack callBack,String actionName) {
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
     * Shared request path. It overwrites the timeouts and pool size on the HttpUtils passed in and
     * adds the SDK password to params before sending. Because of that, params must be the instance
     * that is actually sent. When offline, onFailure is called synchronously on the calling thread
     * with a null HttpException. Callbacks must therefore accept a null exception.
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
     * Same flow as the HttpRequestCallBack overload. The only difference is that success is judged
     * by isSuccess2, so the endpoint must answer with a numeric code of 1.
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
	 * Every field is sent unconditionally. Null bean values for the numeric fields become the text
	 * "null" through string concatenation. "lastName" travels in the query string and the
	 * remaining fields in the body.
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

	public void updateCommercialTenantInfo(CommercialTenantBean bean,HttpRequestCallBack callBack){
		long userId = SettingUtil.getInstance().getUserId();
		RequestParams requestParams = new RequestParams();
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",userChannel);
		String sign = getUserSignSHA1(""+userId);
		requestParams.addQueryStringParameter("sign",sign);
		// The business is identified by the stored user id, passed as "businessId" rather than
		// "userId".
		requestParams.addQueryStringParameter("businessId",""+userId);
		// Each field is sent only when its string form is non-empty. An update may therefore carry
		// any subset of the fields.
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
	 * Read counterpart of updateCommercialTenantInfo. It is keyed and signed by the stored user
	 * id.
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
	 * The sign covers only the user id. The currency, pay type and order list are sent unsigned
	 * beside it.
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
	 * The order numbers are sent as a Gson JSON array in "orderNoList". The sign covers the user
	 * id only.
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
	public void getPrepayId(NewOrderInfoBean infoBean,HttpRequestCallBack callBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("userId",infoBean.getUserId()+"");
		requestParams.addQueryStringParameter("totalAmount",infoBean.getTotalAmount()+"");
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",payChannel);
		// The sign uses the stored user id. The "key" parameter is computed with the same helper
		// over the bean's user id, so the two differ when the bean belongs to another user.
		String sign = getWeChatSignSHA1(""+SettingUtil.getInstance().getUserId());
		requestParams.addQueryStringParameter("sign",sign);
		requestParams.addQueryStringParameter("receiptAmount",infoBean.getReceiptAmount()+"");
		requestParams.addQueryStringParameter("orderInfo" ,new Gson().toJson(infoBean.getList()));
		requestParams.addQueryStringParameter("currency" ,infoBean.getCurrency());
		requestParams.addQueryStringParameter("key",getWeChatSignSHA1(""+infoBean.getUserId()));
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "pay/preWechatPay.do", requestParams, callBack,"preWechatPay");
	}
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
	public void succeedPayTrip(long userId,String orderNo,HttpRequestCallBack callBack){
		RequestParams requestParams = new RequestParams();
		String loginId = SettingUtil.getInstance().getLoginId();
		requestParams.addQueryStringParameter("loginId",loginId);
		requestParams.addQueryStringParameter("channel",orderChannel);
		// Signed over the order number, while succeedPayForTakeOrder signs the user id with the
		// order helper.
		String sign = getOrderSignSHA1(orderNo);
		requestParams.addQueryStringParameter("sign",sign);
		requestParams.addQueryStringParameter("userId",""+userId);
		requestParams.addQueryStringParameter("orderNo",orderNo);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "order/succeedPayTrip.do", requestParams, callBack,"succeedPayTrip");
	}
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
	 * The PayPal orders are serialized with Gson into "orderList". The sign covers only the user
	 * id.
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
	 * The user searched with is always the stored one, not a parameter. The sign is computed over
	 * that same user id.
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
		// The page size is fixed at 50 results per pageNum.
		requestParams.addQueryStringParameter("count",50+"");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/searchUser.do", requestParams, callBack,"searchUser");
	}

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
	public void searchAPP(HttpRequestCallBack callBack){
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, CommonVersionDef.SERVICEURL + "user/getAppInfor.do", null, callBack,null);
	}
	/**
	 * Sends a photo and a video in one multipart request. The SDK password is added before the
	 * video part, and both files are read from the given paths.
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
			// Video uploads use a fixed 50 s socket timeout instead of soTimeout. Unlike
			// uploadCommentPhoto, they record no request statistics.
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
}
