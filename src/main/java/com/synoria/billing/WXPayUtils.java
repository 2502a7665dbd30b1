/*
 * Builds and sends in-app payment requests through the WeChat SDK (IWXAPI). init creates the
 * shared msgApi client and the single static req, and must run before genPayReq or sendPayReq,
 * because both read those fields. preWeixinPay asks the app server for prepay data. For each entry
 * it fills req with genPayReq and then sends it with sendPayReq, so those two calls must stay in
 * that order. decodeXml is a standalone helper that flattens a simple XML reply into a map, and
 * isWXAppInstalled checks the client app without needing init.
 */
package com.synoria.billing;

import android.content.Context;
import android.util.Xml;

import com.synoria.taxi.logic.PayResultLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.exception.HttpException;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;


import net.sourceforge.simcpux.MD5;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class WXPayUtils {
    static IWXAPI msgApi;
    private static PayReq req;

    public static void init(Context context) {
        msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        req = new PayReq();
    }

    /**
     * Joins the pairs as name=value& in list order, without sorting, then appends key= and the API
     * key constant. It digests those bytes with MD5.getMessageDigest and upper-cases the result.
     * For the pairs appid=A and noncestr=N the input is appid=A&noncestr=N&key= followed by the
     * key, so callers must pass the pairs already in the order that is to be signed.
     */
    private static String genAppSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WX_API_KEY");


        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Debuglog.e("orion", appSign);
        return appSign;
    }

    /**
     * Maps each start tag under the root xml element to its text, so xml containing prepay_id p1
     * gives {prepay_id=p1}, and a repeated tag keeps its last value. Any error is logged and
     * returns null rather than a partial map. That includes null content and a tag with child
     * elements, since nextText throws on those.
     */
    public static Map<String, String> decodeXml(String content) {

        try {
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (!"xml".equals(nodeName)) {
                            // nextText leaves the parser on this element's END_TAG, so the
                            // parser.next() below moves past the whole element.
                            xml.put(nodeName, parser.nextText());
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }


            return xml;
        } catch (Exception e) {
            Debuglog.e("orion", e.toString());
        }
        return null;

    }

    /**
     * Draws 16 fresh bytes from SecureRandom and digests them, so each request gets its own nonce.
     */
    private static String genNonceStr() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return MD5.getMessageDigest(bytes);
    }

    /**
     * Whole seconds since the epoch, truncated: 1700000000999 ms becomes 1700000000.
     */
    private static long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Reads only prepay_id from the map. App id, partner id and package are fixed, and the nonce
     * and timestamp are regenerated here, so the nonceStr, timeStamp and paySign from the server
     * are not carried into req.
     */
    public static void genPayReq(Map<String, String> resultunifiedorder) {

        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = "YOUR_WX_PARTNER_ID";
        req.prepayId = resultunifiedorder.get("prepay_id");
        req.packageValue = "Sign=WXPay";
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(genTimeStamp());

        // The pairs are added in ascending name order, and genAppSign signs them exactly as
        // listed, so a new field belongs at its sorted position.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));


        req.sign = genAppSign(signParams);
        Debuglog.e("orion", signParams.toString());

    }

    public static void sendPayReq() {
        msgApi.registerApp("YOUR_WX_APP_ID");
        msgApi.sendReq(req);
    }

    /**
     * The reply's preInfor string is parsed as a JSON array, and each element supplies a sign
     * object and a prepayid and triggers its own genPayReq and sendPayReq. If a JSON error occurs
     * midway, the earlier sends stand and payResult(4, 6) is still called. The same call is made
     * for an unsuccessful reply and for an HTTP failure.
     */
    public static void preWeixinPay(Context context, final List<String> orderNo) {


        HttpServicesImp.getInstance().preWeixinPay(SettingUtil.getInstance().getUserId(), orderNo, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONArray array = new JSONArray(object.getString("preInfor"));
                        for (int i = 0; i<array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            JSONObject sign = obj.getJSONObject("sign");
                            Map<String, String> payResult = new HashMap<String, String>();
                            payResult.put("appId", sign.getString("appId"));
                            payResult.put("nonceStr", sign.getString("nonceStr"));
                            payResult.put("package", sign.getString("package"));
                            payResult.put("paySign", sign.getString("paySign"));
                            payResult.put("signType", sign.getString("signType"));
                            payResult.put("timeStamp", sign.getString("timeStamp"));
                            payResult.put("prepay_id", obj.getString("prepayid"));

                            WXPayUtils.genPayReq(payResult);
                            WXPayUtils.sendPayReq();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PayResultLogic.back.payResult(4, 6);
                    }
                } else {
                    PayResultLogic.back.payResult(4, 6);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                PayResultLogic.back.payResult(4, 6);
            }
        });
    }


    /**
     * Uses its own IWXAPI instance, so it works before init. It returns true only when the client
     * app is installed and the SDK's API-support check passes.
     */
    public static boolean isWXAppInstalled(Context context) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        return msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
    }

    public interface PayCallBack {
        void callback(String json, boolean bSuccess);
    }
}
