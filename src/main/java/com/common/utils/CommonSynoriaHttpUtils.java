/*
 * Sends form parameters to fixed statistics endpoints and an order-deletion endpoint using OkGo,
 * and offers generic GET and POST helpers. Every statistics method delegates to the untagged
 * executePost. Every POST helper first hands the map to CommonTools.setSdkPwd, and no GET helper
 * does. Results arrive asynchronously through the caller's Callback. Tag helpers cancel or look up
 * requests by scanning the shared OkHttp dispatcher's queued and running calls, so they only work
 * for requests sent with a tag.
 */
package com.common.utils;

import android.text.TextUtils;

import com.common.utils.tools.CommonTools;
import com.common.utils.tools.CommonVersionDef;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;

import okhttp3.Call;

public class CommonSynoriaHttpUtils {

    /**
     * Every record and event URL below is this base plus a path, so changing the host here moves
     * all of them; the order-deletion call uses CommonVersionDef.SERVICEURL instead.
     */
    private static final String BaseUpUrl = "http://stats-host.example:9080/stats-web/stats/v1";
    private static final String queryaddStaticRecordURL = BaseUpUrl + "/record/addStaticRecord";
    private static final String queryaddStartRecordURL = BaseUpUrl + "/record/addStartRecord";
    private static final String queryaddRegRecordURL = BaseUpUrl + "/record/addRegRecord";
    private static final String queryaddNavigationEventURL =  BaseUpUrl + "/event/addNavigationEvent";
    private static final String queryaddMapdownloadURL =  BaseUpUrl + "/record/addMapdownload";
    private static final String queryaddPathCalculationEventURL =  BaseUpUrl + "/event/addPathCalculationEvent";
    private static final String queryaddSearchEventURL =  BaseUpUrl + "/event/addSearchEvent";
    private static final String queryaddInterestEventURL =  BaseUpUrl + "/event/addInterestEvent";
    private static final String queryaddEventBobcommentEventURL =  BaseUpUrl + "/event/addEventBobcommentEvent";
    private static final String queryaddPageRecordURL = BaseUpUrl + "/record/addPageRecord";
    private static final String querydeleteOrderByTypeURL = CommonVersionDef.SERVICEURL + "deleteOrderByType.do";
    private static final String queryBatchAddStaticRecordURL =  BaseUpUrl + "/record/batchAddStaticRecord";
    private static final String queryaddAllPageRecordURL =  BaseUpUrl + "/record/addNPageRecord";

    public static void sendBatchAddStaticRecord(Map<String, String> getParams,Callback callback){
        executePost(queryBatchAddStaticRecordURL, getParams, callback);
    }
    /**
     * Posts to the addNPageRecord path, which differs from the addPageRecord path used by
     * queryaddPageRecord.
     */
    public static void sendPageRecord(Map<String, String> getParams,Callback callback){
        executePost(queryaddAllPageRecordURL, getParams, callback);
    }
    /**
     * 删除订单
     */
    public static void querydeleteOrderByType(Map<String, String> getParams,Callback callback){
        // The URL is built inline under the order/ segment of the service root at each call.
        executePost(CommonVersionDef.SERVICEURL + "order/deleteOrderByType.do", getParams, callback);
    }
    /**
     * 静态地图
     *
     * @param getParams
     * @param callback
     */
    public static void queryaddStaticRecord(Map<String, String> getParams,Callback callback){
        executePost(queryaddStaticRecordURL, getParams, callback);
    }
    /**
     * 启动
     *
     * @param getParams
     * @param callback
     */
    public static void queryaddStartRecord(Map<String, String> getParams,Callback callback){
        executePost(queryaddStartRecordURL, getParams, callback);
    }
    /**
     * 注册
     *
     * @param getParams
     * @param callback
     */
    public static void queryaddRegRecord(Map<String, String> getParams,Callback callback){		executePost(queryaddRegRecordURL, getParams, callback);
    }
    /**
     * 导航
     *
     * @param getParams
     * @param callback
     */
    public static void queryaddNavigationEvent(Map<String, String> getParams,Callback callback){		executePost(queryaddNavigationEventURL, getParams, callback);
    }

    /**
     * queryaddPageRecord
     * @param getParams
     * @param callback
     */
    public static void queryaddPageRecord(Map<String, String> getParams,Callback callback){
        executePost(queryaddPageRecordURL, getParams, callback);
    }

    /**
     * 地图下载
     *
     * @param getParams
     * @param callback
     */
    public static void queryaddMapdownload(Map<String, String> getParams,Callback callback){		executePost(queryaddMapdownloadURL, getParams, callback);
    }
    /**
     * 路径计算
     *
     * @param getParams
     * @param callback
     */
    public static void queryaddPathCalculationEvent(Map<String, String> getParams,Callback callback){		executePost(queryaddPathCalculationEventURL, getParams, callback);
    }
    /**
     * 查询
     *
     * @param getParams
     * @param callback
     */
    public static void queryaddSearchEvent(Map<String, String> getParams,Callback callback){		executePost(queryaddSearchEventURL, getParams, callback);
    }

    /**
     * queryaddInterestEvent
     * @param getParams
     * @param callback
     */
    public static void queryaddInterestEvent(Map<String, String> getParams,Callback callback){		executePost(queryaddInterestEventURL, getParams, callback);
    }

    /**
     * queryaddEventBobcommentEvent
     * @param getParams
     * @param callback
     */
    public static void queryaddEventBobcommentEvent(Map<String, String> getParams,Callback callback){		executePost(queryaddEventBobcommentEventURL, getParams, callback);
    }
    /**
     * 发送post请求
     *
     * @param url
     * @param getParams
     * @param callback
     */
    public static void executePost(String url, Map<String, String> getParams,Callback callback) {
        // This runs before params(getParams) reads the map, so anything it places in the map is
        // sent with the request.
        CommonTools.setSdkPwd(getParams);
        // No tag is set, so cancelTagPost cannot single this request out; only cancelPost, which
        // cancels everything, stops it.
        OkGo.post(url)
                .params(getParams)
                .execute(callback);
    }



    /**
     * The lock only serializes enqueueing, because execute(callback) returns at once and the
     * download runs asynchronously.
     */
    public synchronized static void downloadFile(String url, String tag,Callback callback) {
        OkGo.get(url)
            .tag(tag)
            .execute(callback);
    }

    /**
     *
     * 发送post请求
     *
     * @param url
     * @param getParams
     * @param callback
     */
    public static void executePost(String url, Map<String, String> getParams, String tag, Callback callback) {
        // The tag is what cancelTagPost, cancelTagExceptIsz and isExistTagRequest match against
        // later.
        CommonTools.setSdkPwd(getParams);
        OkGo.post(url)
                .tag(tag)
                .params(getParams)
                .execute(callback);
    }
    /**
     * 发送get请求
     *
     * @param url
     * @param tag
     * @param callback
     */
    public static void executeGet(String url, String tag,Callback callback) {
        // Sends no parameters and skips setSdkPwd.
        OkGo.get(url)
                .tag(tag)
                .execute(callback);
    }

    /**
     * 发送get请求
     *
     * @param url
     * @param getParams
     * @param callback
     */
    public static void executeGet(String url, Map<String, String> getParams,Callback callback) {

        // Unlike the POST helpers, the map is sent as query parameters without passing through
        // setSdkPwd.
        OkGo.get(url)
                .params(getParams)
                .execute(callback);
    }

    /**
     * 通过tag来取消特定的网络请求
     * @param o
     */
    public static void cancelTagPost(Object o){
        // Cancels every request whose tag equals o.
        OkGo.getInstance().cancelTag(o);
    }
    /**
     * Cancels queued and running calls whose tag text contains o's text but not isz's text. For
     * example, with o="map" and isz="map_1", a call tagged "map_2" is cancelled and one tagged
     * "map_1_x" is kept. A null isz cancels nothing, and the "" + o form turns a null o into the
     * text "null".
     */
    public static void cancelTagExceptIsz(Object o, Object isz){
        if (isz != null) {
            for (Call call : OkGo.getInstance().getOkHttpClient().dispatcher().queuedCalls()) {
                Object tag = call.request().tag();
                if (tag.toString() != null && !TextUtils.isEmpty(tag.toString()) && tag.toString().contains("" + o) && !tag.toString().contains("" + isz)) {
                    call.cancel();
                }
            }
            // Calls already on the network are checked with the same rule as queued ones.
            for (Call call : OkGo.getInstance().getOkHttpClient().dispatcher().runningCalls()) {
                Object tag = call.request().tag();

                if (tag.toString() != null && !TextUtils.isEmpty(tag.toString()) && tag.toString().contains("" + o) && !tag.toString().contains("" + isz)) {
                    call.cancel();
                }
            }
        }
    }
    /**
     * Matches with equals rather than substring, so only an identical tag counts.
     */
    public static boolean isExistTagRequest(Object tag){
        boolean isv = false;
        if (tag != null) {
            for (Call call : OkGo.getInstance().getOkHttpClient().dispatcher().queuedCalls()) {
                Object calltag = call.request().tag();
                if (tag.equals(calltag)) {
                    isv = true;
                    break;
                }
            }
            // A queued match only breaks the first loop, so this loop still runs, but the result
            // can only stay true.
            for (Call call : OkGo.getInstance().getOkHttpClient().dispatcher().runningCalls()) {
                Object calltag = call.request().tag();

                if (tag.equals(calltag)) {
                    isv = true;
                    break;
                }
            }
        }
        return isv;
    }
    /**
     * 取消全部post请求
     */

    public static void cancelPost() {
        // Cancels every call on the client, tagged or not.
        OkGo.getInstance().cancelAll();
    }

}
