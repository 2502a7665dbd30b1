package com.synoria.utils;

import android.text.TextUtils;
import com.synoria.CTopWnd;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method builds a fresh POST form for one server action under VersionDef.UPLOADSERVICEURL and
 * hands it to sendRequest. The last argument to sendRequest is an action path string. Every method
 * except getOnlinePoiGeneInfor and getOfflinePoiPhotosByPage also sends the current user as JSON
 * from ToJsonUtils.getUserJson().
 */
public class HttpServicesImp {
    /**
     * Connection timeout in milliseconds, 15 s, passed to the new HttpUtils created for every
     * request.
     */
    private int timeout = 15000;



    /**
     * Result callback for sendRequest. onSuccess carries the response text together with an
     * isSuccess flag; onFailure carries the HttpException and a message.
     */
    public interface HttpRequestCallBack2{
        void onSuccess(String json, boolean isSuccess);
        void onFailure(HttpException error,String msg);
    }



    public void deleteOnlinePoiInforPhoto(List<PhotoInfo> photos,long poiId,int poiResoureType,HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("inforId",""+poiId);
        params.addBodyParameter("poiResourceType",""+poiResoureType);
        params.addBodyParameter("option","delete");
        params.addBodyParameter("photos", ToJsonUtils.getPhotoJson(photos).toString());
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"poiinfor/updatePOIProfilePhotos.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,url, params,callBack,"poiinfor/updatePOIProfilePhotos.action");
    }

    /**
     * Only the non-empty contact fields are set on the bean before it is serialized with Gson into
     * poiGenInfo.
     */
    public void updateOnlinePoiGenInfor(long poiId, int poiResourceType,String telephone,String website,String email, String openTime, final HttpRequestCallBack2 callBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", ""+poiId);
        params.addBodyParameter("poiResourceType", ""+poiResourceType);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        PoiGenInfoBean poiGenInfoBean = new PoiGenInfoBean();
        if(!TextUtils.isEmpty(telephone)){
            poiGenInfoBean.setTelephone(telephone);
        }
        if(!TextUtils.isEmpty(website)){
            poiGenInfoBean.setWebSite(website);
        }
        if(!TextUtils.isEmpty(email)){
            poiGenInfoBean.setEmail(email);
        }
        // openTime is checked only for null, not for emptiness, so an empty string is still set.
        // The other three fields are skipped when null or empty.
        if(openTime!=null){
            poiGenInfoBean.setProperty(openTime);
        }
        // A new Gson instance serializes the bean for every call.
        params.addBodyParameter("poiGenInfo", new Gson().toJson(poiGenInfoBean));
        String url = VersionDef.UPLOADSERVICEURL+"poiinfor/modifyPOIGenInfo.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,url, params,callBack,"poiinfor/modifyPOIGenInfo.action");
    }

    /**
     * 获取下要下载的POI的数据信息
     * @param poiId
     * @param poiResourceType 资源类型
     * @param callBack
     */
    public void getOnlinePoiGeneInfor(long poiId, int poiResourceType, final HttpRequestCallBack2 callBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", ""+poiId);
        params.addBodyParameter("poiResourceType", ""+poiResourceType);
        String url = VersionDef.UPLOADSERVICEURL+"poiinfor/getPOIGenInfor.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,url, params,callBack,"poiinfor/getPOIGenInfor.action");
    }
    /**
     * sort, page and count are passed through as given, with no range check.
     */
    public void getOnlinePoiCommentByPage(long poiId, int poiResourceType, int sort, int page, int count,boolean increase,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId", ""+poiId);
        params.addBodyParameter("poiResourceType", ""+poiResourceType);
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("count",""+count);
        params.addBodyParameter("sort",""+sort);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        // The boolean is sent as the text "true" or "false".
        params.addBodyParameter("increaseViewNum",""+increase);  //是否增加浏览次数
        String url = VersionDef.UPLOADSERVICEURL+"comment/getCommentByPage.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,url, params,callBack,"comment/getCommentByPage.action");
    }
    public void submitCommentOnOnlinePoi(String voicePath,long voiceTime,long poiId, long parentId, int rank,
                                         String title, int objType, String content, List<PhotoInfo> photos,long createTime, final HttpRequestCallBack2 callBack){
        String url = VersionDef.UPLOADSERVICEURL+"comment/submitCommentJSON.action";
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        if(title!=null)
            params.addBodyParameter("title",title);
        if(content!=null)
            params.addBodyParameter("content",content);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String photoJson=null;
        // Photos are optional here. Without them, no "photos" field is sent.
        if(photos!=null) {
            photoJson = ToJsonUtils.getPhotoJson(photos).toString();
            params.addBodyParameter("photos", CTopWnd.RevertJSONPhotoSequence(photoJson));
        }
        // voiceTime is sent only together with a non-empty voicePath, so a duration never goes out
        // without its recording.
        if(!TextUtils.isEmpty(voicePath)) {
            params.addBodyParameter("voiceUrl", voicePath);
            params.addBodyParameter("voiceTime", "" + voiceTime);
        }
        params.addBodyParameter("rank",""+rank);
        // The POI id travels as objId on this endpoint, unlike the poiId field the other online
        // POI calls use.
        params.addBodyParameter("objId",""+poiId);
        params.addBodyParameter("parentId",""+parentId);
        params.addBodyParameter("objType",""+objType);
        params.addBodyParameter("createTime", ""+createTime);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack,"comment/submitCommentJSON.action");
    }
    public void replyComment(String voicePath,long voiceTime,long commentId,String title,List<PhotoInfo> list,
                             String content, final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        if(title!=null)
            params.addBodyParameter("nickName", title);
        if(content!=null)
            params.addBodyParameter("content", content);
        // A reply always carries a "photos" field; a null list is sent as an empty photo JSON. A
        // new comment instead leaves "photos" out entirely when the list is null.
        if(list==null)
            list = new LinkedList<PhotoInfo>();
        String photoString = ToJsonUtils.getPhotoJson(list).toString();
        params.addBodyParameter("photos", CTopWnd.RevertJSONPhotoSequence(photoString));
        params.addBodyParameter("commentId", ""+commentId);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        // As with new comments, voiceTime accompanies voiceUrl only when a voice path is present.
        if(!TextUtils.isEmpty(voicePath)) {
            params.addBodyParameter("voiceUrl", voicePath);
            params.addBodyParameter("voiceTime", "" + voiceTime);
        }
        String url = VersionDef.UPLOADSERVICEURL+"comment/replyComment.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack,"comment/replyComment.action");
    }
    /**
     * page and count are forwarded unchanged for paging through the replies of one comment.
     */
    public void getCommentReply(long commentId,int page,int count,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("commentId",""+commentId);
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("count", ""+count);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"comment/getCommentReplyByPage.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack,"comment/getCommentReplyByPage.action");
    }

    /**
     * 获取Online poi的基本信息
     * @param userId 当前用户id，不是记录id
     * @param idArray
     * @param callBack
     */
    public void getOnlinePoiInfoList3(long userId,String idArray,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", "" + userId);
        params.addBodyParameter("idArray",idArray);
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"poiinfor/getPOIInforListV3.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack,"poiinfor/getPOIInforListV3.action");
    }
    /**
     * 获取Offline poi的基本信息
     * @param userId 当前用户id，不是记录id
     * @param callBack
     */
    public void getOfflinePoiInfoList2(long userId,String idArray,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", "" + userId);
        params.addBodyParameter("idArray",idArray);
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/getPOIInforListV2.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack, "offlinepoiinfor/getPOIInforListV2.action");
    }
    public void likeOnlinePoi(long poiId, int poiResourceType,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId",""+poiId);
        params.addBodyParameter("poiResourceType",""+poiResourceType);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"poiinfor/likePOI.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack, "poiinfor/likePOI.action");
    }
    public void dislikeOnLinePoi(long poiId,int poiResourceType,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiId",""+poiId);
        params.addBodyParameter("poiResourceType",""+poiResourceType);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"poiinfor/dislikePOI.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params,callBack, "poiinfor/disLike.action");
    }
    /**
     * Latitude and longitude are ints, so the caller supplies them already in the integer form the
     * server expects.
     */
    public void dislikeOffLinePoi(String poiName,int lat,int lng,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        // Offline POIs have no id here; they are identified by name plus integer latitude and
        // longitude. A null name is sent as the text "null" because of the string concatenation.
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+lat);
        params.addBodyParameter("poiLng",""+lng);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/dislikePOI.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params,callBack, "offlinepoiinfor/dislikePOI.action");
    }
    public void likeComment(long commentId,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("commentId",""+commentId);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"comment/likeComment.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,url, params,callBack, "comment/likeComment.action");
    }
    public void submitCommentOnOfflinePoi(String poiName,int poiLat,int poiLng,long parentId, int rank, String title, int objType, String content, List<PhotoInfo> photos,long createTime, final HttpRequestCallBack2 callBack){
        String url = VersionDef.UPLOADSERVICEURL+"commentofflinePOI/submitComment.action";
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        // As elsewhere, a null poiName becomes the string "null". Title and content are sent only
        // when non-null.
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("createTime", ""+createTime);
        if(title!=null)
            params.addBodyParameter("title",title);
        if(content!=null)
            params.addBodyParameter("content",content);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());

        String photoJson=null;
        if(photos!=null) {
            photoJson = ToJsonUtils.getPhotoJson(photos).toString();
            params.addBodyParameter("photos",CTopWnd.RevertJSONPhotoSequence(photoJson));
        }

        params.addBodyParameter("rank",""+rank);
        params.addBodyParameter("parentId",""+parentId);
        params.addBodyParameter("objType",""+objType);
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack, "commentofflinePOI/submitComment.action");
    }
    public void getOfflinePoiCommentByPage(String poiName, int poiLat, int poiLng, int sort, int page, int count, final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName", "" + poiName);
        params.addBodyParameter("poiLat", ""+poiLat);
        params.addBodyParameter("poiLng",""+poiLng);
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("sort", ""+sort);
        params.addBodyParameter("count","" + count);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        String url = VersionDef.UPLOADSERVICEURL+"commentofflinePOI/getCommentByPage.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params, callBack, "commentofflinePOI/getCommentByPage.action");
    }
    /**
     * imageItems must not be null, because its size is compared after the upload. The callback
     * receives the server json on success, or null when an upload is missing or the request fails.
     */
    public void addOfflinePoiPhotos(String poiName,int poiLat,int poiLng, final List<ImageItem> imageItems, final SocketServiceImp.SendServiceCallBack callBack){
        // The params are built before the upload and completed inside its callback. "photos" is
        // added only once all images are uploaded, and the request is sent from that callback.
        final RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("option", "add");
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        SendPhotoUtils.uploadPhotos(imageItems, "offlinepoiphoto", new SendPhotoUtils.SendPhotoCallback() {
            @Override
            public void success(List<PhotoInfo> photos) {
                // Null entries from failed uploads are removed, then the counts are compared. Any
                // missing photo aborts the whole update with callback(null), so no partial photo
                // set is ever posted. For example, 4 items with 3 photos sends no request.
                photos.removeAll(Collections.singleton(null));
                if(imageItems.size()!=photos.size()){
                    callBack.callback(null);
                    return;
                }
                String picture = ToJsonUtils.getPhotoJson(photos).toString();
                // Photo JSON for uploads and new comments passes through
                // CTopWnd.RevertJSONPhotoSequence before sending. The delete requests send
                // ToJsonUtils output unchanged.
                picture = CTopWnd.RevertJSONPhotoSequence(picture);
                params.addBodyParameter("photos", picture);
                // A new HttpUtils is created for this second request, since it is sent from the
                // upload callback after the outer method has returned.
                sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/updatePOIPhotos.action", params, new HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(String json, boolean isSuccess) {
                        if(isSuccess){
                            callBack.callback(json);
                        }else{
                            callBack.callback(json);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        callBack.callback(null);
                    }
                },"offlinepoiinfor/updatePOIPhotos.action");
            }
        });
    }
    public void deleteOfflinePoiPhotos(String poiName,int poiLat,int poiLng,List<PhotoInfo> photos,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        params.addBodyParameter("photos",ToJsonUtils.getPhotoJson(photos).toString());
        params.addBodyParameter("option", "delete");
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/updatePOIPhotos.action", params,callBack,"offlinepoiinfor/updatePOIPhotos.action");
    }
    public void getOfflinePoiPhotosByPage(String poiName,int poiLat,int poiLng,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        // Only the first page of at most 50 photos is requested; any further photos are never
        // fetched by this call.
        params.addBodyParameter("page","1");
        params.addBodyParameter("count","50");
        String url = VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/getPOIPhotos.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params,callBack,"offlinepoiinfor/getPOIPhotos.action");
    }
    public void updateOfflinePoiInfor(final String poiName,int poiLat,int poiLng,final ArrayList<ImageItem> datas,String content,String summary,final SocketServiceImp.SendServiceCallBack callBack){
        final HttpUtils httpUtils = new HttpUtils(timeout);
        final RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        if(content!=null)
            params.addBodyParameter("content",content);
        if(summary!=null)
            params.addBodyParameter("summary",summary);
        // datas must not be null, because its size is read here. With no images, the photo upload
        // is skipped and the profile update is posted directly without a "photos" field.
        if(datas.size()==0){
            sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/updatePOIInfor.action", params, new HttpRequestCallBack2() {
                @Override
                public void onSuccess(String json, boolean isSuccess) {
                    // On this path the server's isSuccess flag is not checked; whatever json
                    // arrives is passed on.
                    callBack.callback(json);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    callBack.callback(null);
                }
            }, "offlinepoiinfor/updatePOIProfile.action");
        }else {
            SendPhotoUtils.uploadPhotos(datas, "offlinepoiphoto", new SendPhotoUtils.SendPhotoCallback() {
                @Override
                public void success(List<PhotoInfo> photos) {
                    // Every null entry is removed first, because a failed upload leaves a null in
                    // the list. If the count then differs from the number of selected items,
                    // nothing is sent and the callback gets null. For example, 3 selected items
                    // with 2 uploaded photos counts as a failure.
                    photos.removeAll(Collections.singleton(null));
                    if(datas.size()!=photos.size()){
                        if(callBack!=null)
                            callBack.callback(null);
                        return;
                    }

                    String picture = ToJsonUtils.getPhotoJson(photos).toString();
                    picture = CTopWnd.RevertJSONPhotoSequence(picture);
                    params.addBodyParameter("photos", picture);
                    sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/updatePOIInfor.action", params, new HttpRequestCallBack2() {
                        @Override
                        public void onSuccess(String json, boolean isSuccess) {
                            // A server-reported failure is turned into null, so the caller sees
                            // the same null here as on a transport failure in onFailure.
                            if(!isSuccess)
                                json=null;
                            callBack.callback(json);
                            // Local files are removed only after a successful update, and only
                            // after the caller's callback has run. The deletion runs on its own
                            // thread so it does not hold up the thread that delivered the
                            // response.
                            if(json!=null) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bimp.delSelectFile(datas);
                                    }
                                }).start();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            callBack.callback(null);
                        }
                    }, "offlinepoiinfor/updatePOIProfile.action");
                }
            });
        }
    }
    /**
    * 修改离线POI的座机号码、网址、邮箱和营业时间，只需带上修改的字段，其他字段可以不用带上。
    */
    public void updateOfflinePoiGenInfor(String poiName,int poiLat,int poiLng,String telephone,String website,String email,JSONObject propertyObj,final HttpRequestCallBack2 callBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        JSONObject object = new JSONObject();
        if(!TextUtils.isEmpty(telephone)){
            // A JSONException from put is only logged, and that field is left out of poiGenInfo.
            try {
                object.put("telephone",telephone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(website)){
            try {
                object.put("website",website);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(email)){
            try {
                object.put("email",email);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject property = new JSONObject();
            // The opening times go inside a nested "property" object. When propertyObj is null, an
            // empty property object is still sent.
            if(propertyObj!=null) {
                property.put("openTime", propertyObj);
            }
            object.put("property",property);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This condition always passes, because "property" is put unconditionally above.
        // poiGenInfo is therefore always sent, with at least an empty property object.
        if(object.length()!=0)
            params.addBodyParameter("poiGenInfo",object.toString());
        String url = VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/modifyPOIGenInfo.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params,callBack,"offlinepoiinfor/modifyPOIGenInfo.action");
    }
    public void deleteOfflinePoiInfoPhotos(String poiName,int poiLat,int poiLng,List<PhotoInfo> photos,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        params.addBodyParameter("option", "delete");
        params.addBodyParameter("photos",ToJsonUtils.getPhotoJson(photos).toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/updatePOIProfilePhotos.action", params, callBack,"offlinepoiinfor/updatePOIProfilePhotos.action");
    }
    public void addOfflinePoiInfoPhotos(String poiName,int poiLat,int poiLng,List<PhotoInfo> photos,final HttpRequestCallBack2 callBack){
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        params.addBodyParameter("poiName",""+poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng", ""+poiLng);
        params.addBodyParameter("user",ToJsonUtils.getUserJson().toString());
        params.addBodyParameter("option", "delete");
        params.addBodyParameter("photos",ToJsonUtils.getPhotoJson(photos).toString());
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST,VersionDef.UPLOADSERVICEURL+"offlinepoiinfor/updatePOIProfilePhotos.action", params, callBack,"offlinepoiinfor/updatePOIProfilePhotos.action");
    }
    /**
     * 申请拥有POI
     */
    public void amOfflinePoiOwner(String poiName,int poiLat,int poiLng,String poiName1,String licenseNum,String licensePostcode,final HttpRequestCallBack2 callBack) {
        HttpUtils httpUtils = new HttpUtils(timeout);
        RequestParams params = new RequestParams();
        // poiName is passed without "" concatenation here, unlike the other offline calls, so a
        // null name is not turned into "null".
        params.addBodyParameter("poiName",poiName);
        params.addBodyParameter("poiLat",""+poiLat);
        params.addBodyParameter("poiLng",""+poiLng);
        params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
        params.addBodyParameter("poiName1",poiName1);
        params.addBodyParameter("licenseNum",licenseNum);
        params.addBodyParameter("licensePostcode",licensePostcode);
        String url = VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/amPOIOwner.action";
        sendRequest(httpUtils, HttpRequest.HttpMethod.POST, url, params,callBack,"offlinepoiinfor/amPOIOwner.action");
    }

}
