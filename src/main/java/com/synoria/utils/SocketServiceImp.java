/*
 * Static helpers that send user content and actions to the server and report back through small
 * callback interfaces. They cover reviews and replies, product add, update and delete for offline
 * POIs, likes and dislikes, review and reply deletion, and queued snapshots and moments. Most
 * methods wrap an HttpServicesImp request in an HttpRequestCallBack2 and turn its outcome into a
 * callback string, where null means failure. Image-bearing items go through a SendPhotoUtils
 * upload first, and the server request starts only when every image came back. Snapshots and
 * moments are database rows whose status is updated around each attempt and which are deleted
 * after a confirmed send; the MoreTimes wrappers, the reset methods and sendDBMoment resend them,
 * while the batch product methods fan out one request per item and join the results through a
 * shared map.
 */
package com.synoria.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.db.LikeOperDb;
import com.synoria.db.MomentOperDb;
import com.synoria.db.SendServiceOperDB;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.RecommendationItem;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.map.bean.SendSnapshotBean;
import com.synoria.map.logics.RecommendationLogic;
import com.synoria.taxi.bean.ProductInfoBean;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 得到评论属性
 * 发送评论
 * 发送零碎服务
 */
public class SocketServiceImp {

    /**
     * Callback for string results. In most methods here a null argument signals failure and a
     * non-null one carries the server reply; the batch product methods pass two spaces to signal
     * that every item succeeded.
     */
    public interface SendServiceCallBack{
        void callback(String result);
    }

    /**
     * Callback that hands over a result string together with a list of PhotoInfo entries.
     */
    public interface SendServiceCallBack2{
        void callback(String result,List<PhotoInfo> datas);
    }

    /**
     * Boolean outcome callback used by the review and reply deletion methods: true only when the
     * server reply parsed as JSON and its code was 1.
     */
    public interface SendServiceCallBack3{
        void callback(boolean isSuccess);
    }




    /**
     * 分页获取在线Poi的照片
     * @param poiId
     * @param poiResourceType
     * @param page
     * @param count
     * @param callback
     */
    public static void getOnlinePOIPhotoByPage( final long poiId, final int poiResourceType, final int page,int count, final SendServiceCallBack callback) {
        // The socket call returns its reply directly, so it runs on a new plain thread, and
        // callback is invoked on that same background thread; a caller that updates views has to
        // switch to the main thread itself.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Builds the paging request JSON from the four arguments and passes it with
                // command 8 to CTopWnd. Whatever string comes back, including null, goes to
                // callback unchecked, so callback must be non-null.
                String res = CTopWnd.DirectSocketFunction(8, ToJsonUtils.getOnlinePOIPhotosJson(poiId, poiResourceType, page, count).toString());
                callback.callback(res);
            }
        }.start();
    }
    /**
     * 最新的发送评论
     * 内部判断了是否是回复
     * @param sendReviewBean
     * @param callBack
     */
    public static void sendRecommendation(final SendReviewBean sendReviewBean, final SendServiceCallBack callBack){
        // One handler is shared by all three request routes below, so reply, online and offline
        // submissions report back the same way. Each outcome is also appended to sendReview.txt
        // under the zip path with a timestamp and the review text.
        HttpServicesImp.HttpRequestCallBack2 httpRequestCallBack2 = new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean result) {
                Utils.writeLog(Tools.getSecondTime()+" : "+ sendReviewBean.getContent()+ " send Success-->" + s, "sendReview.txt", Utils.getZipPath());
                // Only a reply flagged successful is passed through
                // CTopWnd.RevertJSONPhotoSequence before delivery. A reply flagged unsuccessful is
                // forwarded unchanged, so a non-null string from this method does not by itself
                // mean success.
                if (result) {
                    if (s != null) {
                        s = CTopWnd.RevertJSONPhotoSequence(s);
                    }
                    // callBack may be null; every delivery in this method is guarded.
                    if (callBack!=null){
                        callBack.callback(s);
                    }
                }else {
                    if (callBack!=null){
                        callBack.callback(s);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String failedResult) {
                // Transport failures deliver null to callBack; the failure text is only written to
                // the log file.
                Utils.writeLog(Tools.getSecondTime()+" : "+ sendReviewBean.getContent()+ " send Faiiled-->" + failedResult, "sendReview.txt", Utils.getZipPath());
                if (callBack!=null){
                    callBack.callback(null);
                }
            }
        };
        // Route choice: isReply is checked before isOnline. A reply is addressed by parent id and
        // nickname, an online review by POI id, and an offline review by POI name and
        // latitude/longitude; both review routes pass an empty string in the same position, plus
        // the send time.
        if (sendReviewBean.isReply){
            Utils.writeLog(Tools.getSecondTime()+" : "+ sendReviewBean.getContent()+ "(Reply)"+" startSend", "sendReview.txt", Utils.getZipPath());
            HttpServicesImp.getInstance().replyComment(sendReviewBean.getExpand1(), sendReviewBean.getExpand6(), sendReviewBean.getParentId(), sendReviewBean.getNickName(), sendReviewBean.getPhotoInfos(), sendReviewBean.getContent(), httpRequestCallBack2);
        }else {
            if (sendReviewBean.isOnline){
                Utils.writeLog(Tools.getSecondTime()+" : "+ sendReviewBean.getContent()+" startSend", "sendReview.txt", Utils.getZipPath());
                HttpServicesImp.getInstance().submitCommentOnOnlinePoi(sendReviewBean.getExpand1(), sendReviewBean.getExpand6(), sendReviewBean.getPoiId(), sendReviewBean.parentId, sendReviewBean.getRank(), "", sendReviewBean.getnType(), sendReviewBean.getContent(), sendReviewBean.getPhotoInfos(),sendReviewBean.getSendTime(), httpRequestCallBack2);
            }else {
                Utils.writeLog(Tools.getSecondTime()+" : "+ sendReviewBean.getContent()+" startSend", "sendReview.txt", Utils.getZipPath());
                HttpServicesImp.getInstance().submitCommentOnOfflinePoi(sendReviewBean.getPoiName(), sendReviewBean.getLat(), sendReviewBean.getLng(), sendReviewBean.parentId, sendReviewBean.getRank(), "", sendReviewBean.getnType(), sendReviewBean.getContent(), sendReviewBean.getPhotoInfos(),sendReviewBean.getSendTime(), httpRequestCallBack2);
            }
        }

    }

    /**
     * 添加离线Poi的产品或折扣
     * @param poiName
     * @param poiLat
     * @param poiLng
     * @param bean
     * @param callBack 如果为空 表示失败
     */
    public static void addOfflinePoiProduct(final String poiName, final int poiLat, final int poiLng, final ProductInfoBean bean, final SendServiceCallBack callBack){
        // Images are uploaded first under the "product" category, and the server call is issued
        // from the upload callback only after that. callBack is invoked without a null check, so
        // it must be non-null.
        SendPhotoUtils.uploadPhotos(bean.getImages(), "product", new SendPhotoUtils.SendPhotoCallback() {
            @Override
            public void success(List<PhotoInfo> datas) {
                // Null entries mark failed uploads. After removing them, a list shorter than
                // bean.getImages() means at least one upload failed, and the product is not
                // submitted. Example: 3 images with one null leave 2 entries, and callBack gets
                // null.
                datas.removeAll(Collections.singleton(null));
                if (datas.size()!=bean.getImages().size()){
                    callBack.callback(null);
                    return;
                }
                // Product details are serialized to a JSON string through ToJsonUtils; the two
                // trailing empty strings are passed as they are.
                HttpServicesImp.getInstance().addOfflinePoiProduct(poiName, poiLat, poiLng, bean.getOrderNum(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(), datas, bean.getUrl(), bean.getCategory(), ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), "", "", new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(String s, boolean result) {
                        // On success the locally selected image files are deleted on a separate
                        // thread, keeping that file work off the callback's thread. An
                        // unsuccessful reply is replaced by null, so callers see one failure
                        // value.
                        if (result){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bimp.delSelectFile(bean.getImages());
                                }
                            }).start();
                        }else {
                            s=null;
                        }
                        callBack.callback(s);
                    }

                    @Override
                    public void onFailure(HttpException e, String failedResult) {
                        callBack.callback(null);
                    }
                });
            }
        });
    }

    /**
     * Same upload-then-submit flow as addOfflinePoiProduct, with identical failure rules and local
     * file cleanup.
     */
    public static void addOfflinePoiProductNew(String poiName, int poiLat, int poiLng, ProductInfoBean bean, final SendServiceCallBack callBack){
        SendPhotoUtils.uploadPhotos(bean.getImages(), "product", new SendPhotoUtils.SendPhotoCallback() {
            @Override
            public void success(List<PhotoInfo> datas) {
                datas.removeAll(Collections.singleton(null));
                if (datas.size()!=bean.getImages().size()){
                    callBack.callback(null);
                    return;
                }
                HttpServicesImp.getInstance().addOfflinePoiProduct(poiName, poiLat, poiLng, bean.getOrderNum(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(), datas, bean.getUrl(), bean.getCategory(), ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), "",  "", new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(String s, boolean result) {
                        if (result){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bimp.delSelectFile(bean.getImages());
                                }
                            }).start();
                        }else {
                            s=null;
                        }
                        callBack.callback(s);
                    }

                    @Override
                    public void onFailure(HttpException e, String failedResult) {
                        callBack.callback(null);
                    }
                });
            }
        });
    }


    /**
     * 添加离线Poi的产品或折扣
     * @param poiName
     * @param poiLat
     * @param poiLng
     * @param datas
     * @param callBack 如果为空 表示失败
     */
    public static void addOfflinePoiProducts(final String poiName, final int poiLat, final int poiLng, final List<ProductInfoBean> datas, final SendServiceCallBack callBack){
        // size is captured up front because datas shrinks as successful items are removed from it.
        final int size = datas.size();
        // Maps each bean to its result string; the join fires once the map holds one entry per
        // item. Access is synchronized on this map so the put, the removal and the size check
        // happen together.
        final Map<ProductInfoBean,String> count = new HashMap<ProductInfoBean,String>();
        for (int i=0;i<datas.size();i++){
            final ProductInfoBean bean = datas.get(i);
            addOfflinePoiProduct(poiName, poiLat, poiLng, bean, new SendServiceCallBack() {
                @Override
                public void callback(String result) {
                    synchronized (count) {
                        count.put(bean, result);
                        // Successful items are removed from the caller's list, so afterwards datas
                        // holds only the products that were not sent, and the same list can be
                        // passed again to retry them.
                        if (result!=null)datas.remove(bean);
                        // When all results are in, any null means at least one product failed and
                        // the caller gets null; otherwise it gets two spaces as a non-null success
                        // marker. Example: 3 products with results "ok", null, "ok" leave one item
                        // in datas and deliver null. An empty list starts no request and never
                        // calls callBack.
                        if (count.size()==size){
                            if (count.containsValue(null)){
                                callBack.callback(null);
                            }else {
                                callBack.callback("  ");
                            }
                        }
                    }
                }
            });

        }
    }
    /**
     * 删除线下Poi的产品
     * @param poiName
     * @param poiLat
     * @param poiLng
     * @param datas
     * @param callBack 如果为空 表示失败
     */
    public static void delOfflinePoiProducts(final String poiName, final int poiLat, final int poiLng, final List<ProductInfoBean> datas, final SendServiceCallBack callBack){
        // Same fan-out and join as addOfflinePoiProducts, but each item is a direct delete request
        // by product id with no upload step.
        final int size = datas.size();
        final Map<ProductInfoBean,String> count = new HashMap<ProductInfoBean,String>();
        for (int i=0;i<datas.size();i++){
            final ProductInfoBean bean = datas.get(i);
            HttpServicesImp.getInstance().deleteOfflinePoiProduct(poiName, poiLat, poiLng,bean.getId(), new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String s, boolean isSuccess) {
                    // An unsuccessful reply is normalized to null so the containsValue(null) test
                    // counts it as a failure.
                    if (!isSuccess){s=null;}
                    count.put(bean,s);
                    if (s!=null)datas.remove(bean);
                    if (count.size()==size){
                        if (count.containsValue(null)){
                            callBack.callback(null);
                        }else {
                            callBack.callback("  ");
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String failedResult) {
                    // A transport failure records null for this bean and leaves it in datas. The
                    // same completion test runs here, so the join still fires when the last result
                    // to arrive is a failure.
                    count.put(bean,null);
                    if (count.size()==size){
                        if (count.containsValue(null)){
                            callBack.callback(null);
                        }else {
                            callBack.callback("  ");
                        }
                    }
                }
            });


        }
    }




    /**
     * 修改离线Poi的产品或折扣
     * @param poiName
     * @param poiLat
     * @param poiLng
     * @param bean
     * @param callBack 如果为空 表示失败
     */
    public static void updateOfflinePoiProduct(final String poiName, final int poiLat, final int poiLng, final ProductInfoBean bean, final SendServiceCallBack callBack){
        // Shared handler for both branches below. Local image cleanup runs only when the bean had
        // images, since only then were files selected; an unsuccessful reply is normalized to
        // null.
        HttpServicesImp.HttpRequestCallBack2 httpRequestCallBack2 = new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean result) {
                if (result){
                    if (bean.getImages() != null && bean.getImages().size()!=0){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bimp.delSelectFile(bean.getImages());
                            }
                        }).start();
                    }
                }else {
                    s=null;
                }
                callBack.callback(s);
            }

            @Override
            public void onFailure(HttpException e, String failedResult) {
                callBack.callback(null);
            }
        };
        // Without images the update goes straight to the server with a null photo list. With
        // images they are uploaded first, and the update is sent only if every upload succeeded,
        // as in addOfflinePoiProduct.
        if ( bean.getImages() == null ||  bean.getImages().size()==0){
            HttpServicesImp.getInstance().updateOfflinePoiProduct(poiName, poiLat, poiLng, bean.getId(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(),null , bean.getUrl(), bean.getCategory(), ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), "", "", httpRequestCallBack2);
        }else {
            SendPhotoUtils.uploadPhotos(bean.getImages(), "product", new SendPhotoUtils.SendPhotoCallback() {
                @Override
                public void success(List<PhotoInfo> datas) {
                    datas.removeAll(Collections.singleton(null));
                    if (datas.size()!=bean.getImages().size()){
                        callBack.callback(null);
                        return;
                    }

                    HttpServicesImp.getInstance().updateOfflinePoiProduct(poiName, poiLat, poiLng, bean.getId(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(), datas, bean.getUrl(), bean.getCategory(), ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(),"", "", httpRequestCallBack2);
                }
            });
        }
    }
    /**
     * 修改离线Poi的产品或折扣
     * @param poiName
     * @param poiLat
     * @param poiLng
     * @param datas
     * @param callBack 如果为空 表示失败
     */
    public static void updateOfflinePoiProducts(final String poiName, final int poiLat, final int poiLng, final List<ProductInfoBean> datas, final SendServiceCallBack callBack){
        // Fan-out and join for updates, with the same contract as addOfflinePoiProducts:
        // successful items leave datas, null means at least one failed, two spaces means all
        // succeeded.
        final int size = datas.size();
        final Map<ProductInfoBean,String> count = new HashMap<ProductInfoBean,String>();
        for (int i=0;i<datas.size();i++){
            final ProductInfoBean bean = datas.get(i);
            updateOfflinePoiProduct(poiName, poiLat, poiLng, bean, new SendServiceCallBack() {
                @Override
                public void callback(String result) {
                    synchronized (count) {
                        count.put(bean, result);
                        if (result!=null)datas.remove(bean);
                        if (count.size()==size){
                            if (count.containsValue(null)){
                                callBack.callback(null);
                            }else {
                                callBack.callback("  ");
                            }
                        }
                    }
                }
            });

        }
    }

    //说某个Poi不好
    public static void disLikeOnLinePoi(InfoBarItem infoBarItem, int id, final SendServiceCallBack callBack) {
        // Resource type starts as 6 when the item has a trip id and 2 otherwise. An item whose
        // original POI type is 902 overrides both, sending its own m_nPoiId with type 7 instead of
        // the id argument. Example: m_lTripId 0 and m_OrigPoitype 902 send (m_nPoiId, 7);
        // m_lTripId 5 with another type sends (id, 6).
        int resourceType = infoBarItem.m_lTripId != 0 ? 6 : 2;
        long Id;
        if (infoBarItem.m_OrigPoitype == 902) {
            Id = infoBarItem.m_nPoiId;
            resourceType = 7;
        } else {
            Id = id;
        }
        // An unsuccessful reply and a transport failure both deliver null; callBack may be null.
        HttpServicesImp.getInstance().dislikeOnLinePoi(Id, resourceType, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean result) {
                if (!result) {
                    s = null;
                }
                if (callBack!=null)callBack.callback(s);
            }

            @Override
            public void onFailure(HttpException e, String failedResult) {
                if (callBack!=null)callBack.callback(null);
            }
        });
    }

    //给线上某个Poi点赞
    public static void onLinePoiLikeClick(InfoBarItem infoBarItem, int id, final SendServiceCallBack callBack) {
        // Same id and resource type selection as disLikeOnLinePoi, so a like and a dislike of the
        // same item address the same server resource.
        int resourceType = infoBarItem.m_lTripId != 0 ? 6 : 2;
        long Id;
        if (infoBarItem.m_OrigPoitype == 902) {
            Id = infoBarItem.m_nPoiId;
            resourceType = 7;
        } else {
            Id = id;
        }
        HttpServicesImp.getInstance().likeOnlinePoi(Id, resourceType, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean result) {
                if (!result) {
                    s = null;
                }
                if (callBack!=null)callBack.callback(s);
            }

            @Override
            public void onFailure(HttpException e, String failedResult) {
                if (callBack!=null)callBack.callback(null);
            }
        });
    }

    //加载更多的回复
    public static void loadMoreReply(long commentId, int page, final SendServiceCallBack callBack) {
        // Requests page number page of the replies to commentId, with a fixed page size of 5. A
        // successful reply goes through CTopWnd.RevertJSONPhotoSequence; unlike
        // sendRecommendation, an unsuccessful reply is delivered as null.
        HttpServicesImp.getInstance().getCommentReply(commentId, page, 5, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean result) {
                if (result){
                    if (s != null) {
                        s = CTopWnd.RevertJSONPhotoSequence(s);
                    }
                    if (callBack!=null){
                        callBack.callback(s);
                    }
                }else {
                    if (callBack!=null){
                        callBack.callback(null);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String failedResult) {
                if (callBack!=null){
                    callBack.callback(null);
                }
            }
        });
    }



    /**
     * 重发Snapshot
     * @param sendSnapshotBean
     * @param callBack
     */
    public static synchronized void sendOnlinePoiMoreTimes(final SendSnapshotBean sendSnapshotBean, final SendServiceCallBack callBack){
        // The list serves only as a counter: its size is the number of attempts started. It is
        // created per call, so each snapshot gets its own count.
        final List timeCount=new ArrayList();
        // A non-zero status makes sendOnlinePoi return without calling back, so the check is
        // repeated here to report null at once instead of leaving the caller waiting.
        if (sendSnapshotBean.getStatus()!=0){
            if (callBack!=null)callBack.callback(null);
            return;
        }
        sendOnlinePoi(sendSnapshotBean, new SendServiceCallBack() {
            @Override
            public void callback(String result) {
                // Retry loop: each null result resends with this same callback and increments the
                // count. Trace: after the first send the count is 1; failures at counts 1 to 4
                // start attempts 2 to 5, and a failure at count 5 ends the loop. At most five
                // attempts are made, and the caller then receives null.
                if (timeCount.size() == 5 || result!=null){
                    Debuglog.i("snapshot","callback");
                    if (callBack!=null)callBack.callback(result);
                }else {
                    // The resend passes sendOnlinePoi's status guard because every failure path
                    // there writes status 0 back before calling back.
                    sendOnlinePoi(sendSnapshotBean, this);
                    timeCount.add("");
                }
            }
        });
        // The first attempt is counted after sendOnlinePoi returns; the trace above assumes its
        // callback arrives after that.
        timeCount.add("");
    }

    /**
     * Moment counterpart of sendOnlinePoiMoreTimes with the same five-attempt count, but with no
     * status precheck, because sendMoment has no status guard.
     */
    public static synchronized void sendMonmentMoreTimes(final SendMomentBean sendMomentBean, final SendServiceCallBack callBack){
        Tools.addSendMom("send","sendMonmentMoreTimes");
        Log.i("sendMOM","sendMonmentMoreTimes");
        final List timeCount=new ArrayList();
        Tools.addSendMom("send","bean.getStatus()" + sendMomentBean.getStatus());
        sendMoment(sendMomentBean, new SendServiceCallBack() {
            @Override
            public void callback(String result) {

                // On the fifth attempt only a success is passed on. After five failures callBack
                // is not invoked, and the moment stays in the database with status 1.
                if (timeCount.size() == 5){
                    Log.i("sendMOM", "count.size() == 5");
                    if (result!=null && callBack!=null)callBack.callback(result);
                }else {
                    if (result!=null){
                        if (callBack!=null)callBack.callback(result);
                    }
                    else {
                        Tools.addSendMom("send"," re sendMonmentMoreTimes");
                        // Each resend runs sendMoment again from the start, which writes status 0
                        // and persists it before the new attempt.
                        sendMoment(sendMomentBean, this);
                        timeCount.add("");
                        Log.i("sendMOM", "count.size() " + timeCount.size());
                    }


                }
            }
        });
        // As in sendOnlinePoiMoreTimes, the first attempt is counted after sendMoment returns.
        timeCount.add("");
    }


    public static synchronized void sendMoment(final SendMomentBean momentBean, final SendServiceCallBack callBack){
        Tools.addSendMom("send","sendMoment");
        Log.i("sendMOM", "sendMoment");
        // Moment status: 0 is written at the start of every attempt, 1 after any failure, and the
        // row is deleted after a confirmed send.
        momentBean.setStatus(0);
        MomentOperDb.getInstance().updateMomentStatus(momentBean);
        // Coordinates are parsed from their stored strings on each attempt; a non-numeric string
        // throws NumberFormatException from Float.parseFloat before any request is made.
        momentBean.setPosX(Float.parseFloat(momentBean.getPosXString()));
        momentBean.setPosY(Float.parseFloat(momentBean.getPosYString()));
        // No attached media: the moment is submitted directly. Success here depends only on the
        // isSuccess flag, while the media branch below also requires code 1 in the JSON reply.
        if (TextUtils.isEmpty(momentBean.getsPhotosString())){
            HttpServicesImp.getInstance().submitMoment(momentBean, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String s, boolean isSuccess) {
                    Tools.addSendMom("sendMoment"," submitMoment onSuccess");
                    Log.i("sendMOM","submitMoment onSuccess");

                    if (isSuccess){
                        Log.i("sendMOM","submitMoment isSuccess true");
                        // The sender is credited through MileRule.addMiles with the same arguments
                        // used for snapshots, and the row is removed so resetDbMoment and
                        // sendDBMoment do not resend it.
                        MileRule.addMiles(4, 7, SynoriaApplication.getInstance(), momentBean.getUserId());
                        MomentOperDb.getInstance().deleteMomentById(momentBean.getId());
                        if (callBack!=null) callBack.callback(s);
                    }else {
                        Tools.addSendMom("sendMoment","submitMoment isSuccess false");
                        Log.i("sendMOM","submitMoment isSuccess false");
                        momentBean.setStatus(1);
                        MomentOperDb.getInstance().updateMomentStatus(momentBean);
                        if (callBack!=null) callBack.callback(null);
                    }
                }

                @Override
                public void onFailure(HttpException e, String failedResult) {
                    Tools.addSendMom("sendMoment","onFailure");
                    Tools.addSendMom("","exception" + e.toString());
                            Log.i("sendMOM","submitMoment onFailure " + "exception" + e.toString());
                    // The exception is also written through Tools.addExceptionLog; status 1 and a
                    // null callback follow, as on the other failure paths.
                    Tools.addExceptionLog(e);
                    momentBean.setStatus(1);
                    MomentOperDb.getInstance().updateMomentStatus(momentBean);
                    if (callBack!=null) callBack.callback(null);
                }
            });
        }else {

            // Media paths, video thumbnails and photo thumbnails are stored as parallel
            // comma-separated strings. videoThums has one entry per video in order, while
            // photoThums is read by the same index as the upload results; an empty string becomes
            // null rather than a one-element array.
            final String[] photos = momentBean.getsPhotosString().split(",");
            final String[] videoThums = TextUtils.isEmpty(momentBean.getVideoThumString()) ? null : momentBean.getVideoThumString().split(",");
            final String[] photoThums = TextUtils.isEmpty(momentBean.getPhotoThumString()) ? null : momentBean.getPhotoThumString().split(",");
            if (photos != null) {

                // uploadPhotos4 uploads every path under the "snapshot" category, with videoThums
                // passed along. The moment is submitted only from inside this callback.
                SendPhotoUtils.uploadPhotos4(photos, videoThums, "snapshot", new SendPhotoUtils.SendPhotoCallback() {
                    @Override
                    public void success(List<PhotoInfo> datas) {
                        // Null entries mark failed uploads. If any item failed, the attempt ends
                        // with status 1 and a null callback before any string is rewritten.
                        datas.removeAll(Collections.singleton(null));
                        if (datas.size() != photos.length) {
                            momentBean.setStatus(1);
                            MomentOperDb.getInstance().updateMomentStatus(momentBean);
                            Log.i("sendMOM","uploadPhotos4 success  datas.size() != photos.length");
                            Tools.addSendMom("sendMoment"," uploadPhotos4 successTime:\" + System.currentTimeMillis() + \",creatTime:\" + bean.getStrTime() + \",id\" + bean.getId() + \",result:photo fial\" + \",name:\" + bean.getContent() + \",\", \"snapshot.txt\", Utils.getZipPath()");
                            if (callBack != null) callBack.callback(null);
                            return;
                        }else {
                            Log.i("sendMOM","uploadPhotos4 success  datas.size() == photos.length");
                        }
                        // The three comma strings are rebuilt from the upload results so the
                        // stored row and the request refer to uploaded locations. Example: photos
                        // [a.jpg, b.mp4, c.jpg] with videoThums [t1], uploaded as URL U1, video V2
                        // and URL U3, give photosString "U1,V2,U3" and videoThumString "t1"; each
                        // trailing comma is trimmed afterwards.
                        String photoThumString = "";
                        String photosString = "";
                        String videoThumString = "";

                        // i2 walks videoThums on its own because it advances only on video items,
                        // while i indexes datas and photoThums.
                        int i2 = 0;
                        int fla = 0;
                        for (int i = 0; i < datas.size(); i++) {
                            PhotoInfo photoInfo = datas.get(i);
                            if (photoInfo.getVideoUrl() != null) {
                                photosString += photoInfo.getVideoUrl() + ",";
                                videoThumString += videoThums[i2] + ",";
                                i2++;
                            } else {
                                photosString += photoInfo.getUrl() + ",";
                            }
                            // An item still flagged local gets the literal "null" thumbnail and
                            // sets fla, which stops the submit after the strings are saved.
                            // Otherwise the server thumbnail is used, falling back to the stored
                            // thumbnail at the same index, or to "null" when none were stored.
                            if (photoInfo.isbLocal()) {
                                photoThumString += "null" + ",";
                                fla = 1;
                            } else {
                                if (photoInfo.getThumUrl() == null) {
                                    photoThumString += (photoThums == null ? "null" : photoThums[i]) + ",";
                                } else {
                                    photoThumString += photoInfo.getThumUrl() + ",";
                                }
                            }
                            // Copies the stored thumbnail into the PhotoInfo when the upload
                            // returned none, skipping the literal "null" placeholder. The catch
                            // absorbs a null photoThums or an index past its end and leaves the
                            // thumbnail unset.
                            if (photoInfo.getThumUrl() == null) {
                                try {
                                    if (!photoThums[i].equals("null")) {
                                        photoInfo.setThumUrl(photoThums[i]);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Every piece was appended with a trailing comma, so the last character is
                        // dropped. An empty string, as for a moment without videos, is left as it
                        // is.
                        if (!TextUtils.isEmpty(photoThumString)) {
                            photoThumString = photoThumString.substring(0, photoThumString.length() - 1);
                        }
                        if (!TextUtils.isEmpty(photosString)) {
                            photosString = photosString.substring(0, photosString.length() - 1);
                        }
                        if (!TextUtils.isEmpty(videoThumString)) {
                            videoThumString = videoThumString.substring(0, videoThumString.length() - 1);
                        }

                        // The rewritten strings are persisted even when the submit is stopped
                        // below, so the stored row keeps the upload results that were obtained.
                        momentBean.setPhotoThumString(photoThumString);
                        momentBean.setsPhotosString(photosString);
                        momentBean.setVideoThumString(videoThumString);
                        MomentOperDb.getInstance().updateMoment(momentBean);
                        // Any still-local item fails the whole attempt with status 1, and no
                        // server request is made.
                        if (fla == 1) {
                            Tools.addSendMom("sendMoment","flag 1");
                            Log.i("sendMOM","sendMoment flag 1");
                            momentBean.setStatus(1);
                            MomentOperDb.getInstance().updateMomentStatus(momentBean);
                            if (callBack != null) callBack.callback(null);
                            return;
                        }
                        // The upload results are attached as the photo list, then the moment is
                        // submitted; success requires both isSuccess and code 1 in the reply JSON.
                        momentBean.setPhoto(datas);
                        HttpServicesImp.getInstance().submitMoment(momentBean, new HttpServicesImp.HttpRequestCallBack2() {
                            @Override
                            public void onSuccess(String s, boolean isSuccess) {
                                Log.i("sendMOM","submitMoment onSuccess " + "************** ");
                                Utils.writeLog("successTime:" + System.currentTimeMillis() + ",creatTime:" + momentBean.getStrTime() + ",id" + momentBean.getId() + ",result:" + s + ",name:" + momentBean.getContent() + ",", "snapshot.txt", Utils.getZipPath());
                                if (isSuccess) {
                                    // code starts at 0, so a reply that is not JSON or lacks an
                                    // integer code is handled as a failure.
                                    int code = 0;
                                    try {
                                        Tools.addSendMom("sendMoment","code before" + code);
                                        Log.i("sendMOM", "code before" + code);
                                        JSONObject object = new JSONObject(s);
                                        code = object.getInt("code");
                                        Tools.addSendMom("sendMoment","code after" + code);
                                        Log.i("sendMOM", "code after" + code);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Tools.addSendMom("sendMoment","JSONObject exception" + e.toString());
                                        Log.i("sendMOM", "JSONObject exception" + e.toString());
                                    }
                                    Tools.addSendMom("sendMoment","code" + code);
                                    Log.i("sendMoment", "code" + code);
                                    // Confirmed send: credit miles, delete the row, clean up local
                                    // files in the background, then pass the raw reply to
                                    // callBack.
                                    if (code == 1) {
                                        MileRule.addMiles(4, 7, SynoriaApplication.getInstance(), momentBean.getUserId());
                                        MomentOperDb.getInstance().deleteMomentById(momentBean.getId());
                                        // This runs after the database row was removed. It reads
                                        // sPhotosString as rewritten above and deletes only
                                        // entries containing "com.synoria", while every video
                                        // thumbnail entry is deleted. An empty string splits into
                                        // a single empty entry, which the ps[0] check skips.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (momentBean != null) {
                                                    if (momentBean.getsPhotosString() != null) {
                                                        String[] ps = momentBean.getsPhotosString().split(",");
                                                        if (!TextUtils.isEmpty(ps[0])) {
                                                            for (int i = 0; i < ps.length; i++) {
                                                                if (ps[i].contains("com.synoria")) {
                                                                    FileUtils.delFile(ps[i]);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (momentBean.getVideoThumString() != null) {
                                                        String[] ps = momentBean.getVideoThumString().split(",");
                                                        if (!TextUtils.isEmpty(ps[0])) {
                                                            for (int i = 0; i < ps.length; i++) {
                                                                FileUtils.delFile(ps[i]);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }).start();
                                        if (callBack != null) callBack.callback(s);
                                    } else {
                                        // The server answered but without code 1, so the moment is
                                        // marked failed and null is reported, as on a transport
                                        // failure.
                                        momentBean.setStatus(1);
                                        MomentOperDb.getInstance().updateMomentStatus(momentBean);
                                        if (callBack != null) callBack.callback(null);
                                    }
                                } else {
                                    Tools.addSendMom("sendMoment","isSuccess false");
                                    Log.i("sendMOM","submitMoment onSuccess " + "************** " + "isSuccess false");
                                    momentBean.setStatus(1);
                                    MomentOperDb.getInstance().updateMomentStatus(momentBean);
                                    if (callBack != null) callBack.callback(null);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String failedResult) {
                                // e is checked for null only for logging; the status and callback
                                // handling are the same either way.
                                if (e!=null){
                                    Tools.addSendMom("sendMoment","onFailure have pic" + e.toString());
                                    Log.i("sendMOM","submitMoment onFailure " + "************** " + e.toString());
                                }else {
                                    Tools.addSendMom("sendMoment","onFailure have pic");
                                    Log.i("sendMOM","submitMoment onFailure " + "************** ");
                                }
                                momentBean.setStatus(1);
                                MomentOperDb.getInstance().updateMomentStatus(momentBean);
                                if (callBack != null) callBack.callback(null);
                            }
                        });
                    }
                });
            }
        }
    }




    public static synchronized void sendOnlinePoi(final SendSnapshotBean sendSnapshotBean,final SendServiceCallBack callBack){
        // Snapshot status: 0 means idle and sendable, 1 means an attempt is in progress. A bean
        // that is not at 0 is skipped without calling callBack, which keeps a second send of the
        // same snapshot from starting while one runs.
        if (sendSnapshotBean.getStatus()!=0){
            return;
        }
        Debuglog.i("snapshot","send");
        // Status 1 is persisted before the request so the database row reflects the running
        // attempt. Every failure path below writes 0 back so the snapshot can be retried, and
        // success deletes the row.
        sendSnapshotBean.setStatus(1);
        SendServiceOperDB.getInstance().updatePhotoBean(sendSnapshotBean);
        // Coordinates are parsed from their stored strings on each attempt; Float.parseFloat
        // throws NumberFormatException on a non-numeric value.
        sendSnapshotBean.setX(Float.parseFloat(sendSnapshotBean.getxString()));
        sendSnapshotBean.setY(Float.parseFloat(sendSnapshotBean.getyString()));
        // Without media the snapshot is submitted directly, and success depends only on isSuccess.
        // Each outcome is appended to snapshot.txt under the zip path.
        if (TextUtils.isEmpty(sendSnapshotBean.getsPhotosString())) {
            HttpServicesImp.getInstance().addSnapshot(sendSnapshotBean, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String s, boolean isSuccess) {
                    Utils.writeLog("successTime:"+ System.currentTimeMillis()+",creatTime:"+sendSnapshotBean.getStrTime()+",id"+ sendSnapshotBean.getId()+ ",result:" + s+",name:"+ sendSnapshotBean.getContent()+",","snapshot.txt",Utils.getZipPath());
                    if (isSuccess) {
                        MileRule.addMiles(4, 7, SynoriaApplication.getInstance(), sendSnapshotBean.getUserId());
                        SendServiceOperDB.getInstance().deletePhotoBean(sendSnapshotBean.getId());
                        if (callBack!=null)callBack.callback(s);
                    }else {
                        // An unsuccessful reply restores status 0 so a resend or resetDBSnapShot
                        // can pick the row up again.
                        sendSnapshotBean.setStatus(0);
                        SendServiceOperDB.getInstance().updatePhotoBean(sendSnapshotBean);
                        if (callBack!=null)callBack.callback(null);
                    }
                }

                @Override
                public void onFailure(HttpException e, String failedResult) {
                    Utils.writeLog("fialTime:"+ System.currentTimeMillis()+",creatTime:"+sendSnapshotBean.getStrTime()+",id"+ sendSnapshotBean.getId()+ ",result:" + failedResult +",name:"+ sendSnapshotBean.getContent()+",","snapshot.txt",Utils.getZipPath());
                    sendSnapshotBean.setStatus(0);
                    SendServiceOperDB.getInstance().updatePhotoBean(sendSnapshotBean);
                    if (callBack!=null)callBack.callback(null);
                }
            });
        } else {

            // Media branch: same comma-string layout and rebuild as in sendMoment, but snapshot
            // rows are saved through updatePhotoBeanPhoto, and failures restore status 0 instead
            // of setting 1.
            final String[] photos = sendSnapshotBean.getsPhotosString().split(",");
            final String[] videoThums = TextUtils.isEmpty(sendSnapshotBean.getVideoThumString()) ? null : sendSnapshotBean.getVideoThumString().split(",");
            final String[] photoThums = TextUtils.isEmpty(sendSnapshotBean.getPhotoThumString()) ? null : sendSnapshotBean.getPhotoThumString().split(",");
            if (photos != null) {

                SendPhotoUtils.uploadPhotos4(photos, videoThums, "snapshot", new SendPhotoUtils.SendPhotoCallback() {
                    @Override
                    public void success(List<PhotoInfo> datas) {
                        datas.removeAll(Collections.singleton(null));
                        // Any failed upload restores status 0 and reports null without submitting.
                        if (datas.size() != photos.length) {
                            sendSnapshotBean.setStatus(0);
                            SendServiceOperDB.getInstance().updatePhotoBean(sendSnapshotBean);
                            Utils.writeLog("successTime:"+ System.currentTimeMillis()+",creatTime:"+sendSnapshotBean.getStrTime()+",id"+ sendSnapshotBean.getId()
                                    + ",result:" + "photo fial"+",name:"+ sendSnapshotBean.getContent()+",","snapshot.txt",Utils.getZipPath());
                            if (callBack != null) callBack.callback(null);
                            return;
                        }
                        String photoThumString = "";
                        String photosString = "";
                        String videoThumString = "";

                        int i2 = 0;
                        int fla = 0;
                        // Same rebuild as sendMoment: videos contribute their video URL and the
                        // next videoThums entry, photos contribute their URL, and local items stop
                        // the submit through fla.
                        for (int i = 0; i < datas.size(); i++) {
                            PhotoInfo photoInfo = datas.get(i);
                            if (photoInfo.getVideoUrl() != null) {
                                photosString += photoInfo.getVideoUrl() + ",";
                                videoThumString += videoThums[i2] + ",";
                                i2++;
                            } else {
                                photosString += photoInfo.getUrl() + ",";
                            }
                            if (photoInfo.isbLocal()) {
                                photoThumString += "null" + ",";
                                fla = 1;
                            } else {
                                if (photoInfo.getThumUrl() == null) {
                                    photoThumString += (photoThums == null ? "null" : photoThums[i]) + ",";
                                } else {
                                    photoThumString += photoInfo.getThumUrl() + ",";
                                }
                            }
                            if (photoInfo.getThumUrl() == null) {
                                try {
                                    if (!photoThums[i].equals("null")) {
                                        photoInfo.setThumUrl(photoThums[i]);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(photoThumString)) {
                            photoThumString = photoThumString.substring(0, photoThumString.length() - 1);
                        }
                        if (!TextUtils.isEmpty(photosString)) {
                            photosString = photosString.substring(0, photosString.length() - 1);
                        }
                        if (!TextUtils.isEmpty(videoThumString)) {
                            videoThumString = videoThumString.substring(0, videoThumString.length() - 1);
                        }

                        sendSnapshotBean.setPhotoThumString(photoThumString);
                        sendSnapshotBean.setsPhotosString(photosString);
                        sendSnapshotBean.setVideoThumString(videoThumString);
                        // The rewritten strings are saved before the fla check, so a stopped
                        // attempt still stores the upload results.
                        SendServiceOperDB.getInstance().updatePhotoBeanPhoto(sendSnapshotBean);
                        if (fla == 1) {
                            Debuglog.i("daqige", "fail");
                            sendSnapshotBean.setStatus(0);
                            SendServiceOperDB.getInstance().updatePhotoBean(sendSnapshotBean);
                            if (callBack != null) callBack.callback(null);
                            return;
                        }
                        sendSnapshotBean.setPhoto(datas);
                        HttpServicesImp.getInstance().addSnapshot(sendSnapshotBean, new HttpServicesImp.HttpRequestCallBack2() {
                            @Override
                            public void onSuccess(String s, boolean isSuccess) {
                                Utils.writeLog("successTime:"+System.currentTimeMillis()+",creatTime:"+sendSnapshotBean.getStrTime()+",id"+ sendSnapshotBean.getId()+ ",result:" + s+",name:"+ sendSnapshotBean.getContent()+",","snapshot.txt",Utils.getZipPath());
                                if (isSuccess) {
                                    // A reply that is not JSON or lacks an integer code leaves
                                    // code at 0 and is handled as a failure that restores status
                                    // 0.
                                    int code = 0;
                                    try {
                                        JSONObject object = new JSONObject(s);
                                        code = object.getInt("code");
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }
                                    // Confirmed send: credit miles, delete the row, clean up local
                                    // files in the background, then pass the raw reply to
                                    // callBack.
                                    if (code == 1) {
                                        MileRule.addMiles(4, 7, SynoriaApplication.getInstance(), sendSnapshotBean.getUserId());
                                        SendServiceOperDB.getInstance().deletePhotoBean(sendSnapshotBean.getId());
                                        // This reads sPhotosString as rewritten above. Only
                                        // entries containing "com.synoria" are deleted, while all
                                        // video thumbnail entries are deleted.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (sendSnapshotBean != null) {
                                                    if (sendSnapshotBean.getsPhotosString() != null) {
                                                        String[] ps = sendSnapshotBean.getsPhotosString().split(",");
                                                        if (!TextUtils.isEmpty(ps[0])) {
                                                            for (int i = 0; i < ps.length; i++) {
                                                                if (ps[i].contains("com.synoria")) {
                                                                    FileUtils.delFile(ps[i]);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (sendSnapshotBean.getVideoThumString() != null) {
                                                        String[] ps = sendSnapshotBean.getVideoThumString().split(",");
                                                        if (!TextUtils.isEmpty(ps[0])) {
                                                            for (int i = 0; i < ps.length; i++) {
                                                                FileUtils.delFile(ps[i]);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }).start();
                                        if (callBack != null) callBack.callback(s);
                                    } else {
                                        // The server answered without code 1, so status goes back
                                        // to 0 and null is reported.
                                        sendSnapshotBean.setStatus(0);
                                        SendServiceOperDB.getInstance().updatePhotoBean(sendSnapshotBean);
                                        if (callBack != null) callBack.callback(null);
                                    }
                                } else {
                                    sendSnapshotBean.setStatus(0);
                                    SendServiceOperDB.getInstance().updatePhotoBean(sendSnapshotBean);
                                    if (callBack != null) callBack.callback(null);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String failedResult) {
                                Utils.writeLog("failTime:"+System.currentTimeMillis()+",creatTime:"+sendSnapshotBean.getStrTime()+",id"+ sendSnapshotBean.getId()+ ",result:" + failedResult+",name:"+ sendSnapshotBean.getContent()+",","snapshot.txt",Utils.getZipPath());
                                sendSnapshotBean.setStatus(0);
                                SendServiceOperDB.getInstance().updatePhotoBean(sendSnapshotBean);
                                if (callBack != null) callBack.callback(null);
                            }
                        });
                    }
                });
            }
        }


    }
    /**
     * 重置数据库里面的Snapshot的状态
     */
    public static void resetDBSnapShot() {
        // Runs over every stored snapshot. It first forces the status back to 0 so rows left at 1
        // pass sendOnlinePoi's guard again, then starts the five-attempt resend with no callback
        // when the network gate allows it.
        List<SendSnapshotBean> snapshotBeen = SendServiceOperDB.getInstance().getAllPhotoBean();
        if (snapshotBeen != null && snapshotBeen.size() > 0) {
            for (int i = 0; i < snapshotBeen.size(); i++) {
                SendSnapshotBean snapshotBean = snapshotBeen.get(i);
                // The status reset is persisted even when no network is available, so a later call
                // can still send the row.
                if (snapshotBean.getStatus() != 0) {
                    snapshotBean.setStatus(0);
                    SendServiceOperDB.getInstance().updatePhotoBean(snapshotBean);
                }
                // Network gate: Wi-Fi always allows sending; mobile data allows it only when
                // SettingUtil's snapshot traffic setting is on. Example: mobile data with the
                // setting off leaves the row reset but unsent.
                if (Utils.isWifiOk()||(Utils.isMobileOk() && SettingUtil.getInstance().getSnapshotTrafficshotShowState())) {
                    sendOnlinePoiMoreTimes(snapshotBean,null);
                }
            }
        }
    }


    public static void resetDbMoment() {
        // Moment counterpart of resetDBSnapShot, with the same status reset and network gate. Each
        // successful send posts a SendExperienceSuccessEvent with receiveSuccess true through
        // ExperienceLogic.
        List<SendMomentBean> momentBeen = MomentOperDb.getInstance().getAllMomentList();
        if (momentBeen != null && momentBeen.size() > 0) {
            for (int i = 0; i < momentBeen.size(); i++) {
                SendMomentBean snapshotBean = momentBeen.get(i);
                if (snapshotBean.getStatus() != 0) {
                    snapshotBean.setStatus(0);
                    MomentOperDb.getInstance().updateMomentStatus(snapshotBean);
                }
                if (Utils.isWifiOk()||(Utils.isMobileOk() && SettingUtil.getInstance().getSnapshotTrafficshotShowState())) {
                    sendMonmentMoreTimes(snapshotBean, new SendServiceCallBack() {
                        @Override
                        public void callback(String result) {
                            if (result!=null){
                                SendExperienceSuccessEvent event=new SendExperienceSuccessEvent();
                                event.setReceiveSuccess(true);
                                ExperienceLogic.getInstance().notificationChange(event);
                            }
                        }
                    });
                }
            }
        }
    }

    public static void sendDBMoment(){
        // Resends every stored moment through the five-attempt wrapper, with no status pass of its
        // own and without the network gate used by resetDbMoment; sendMoment writes status 0 at
        // the start of each attempt. Successes post the same SendExperienceSuccessEvent.
        List<SendMomentBean> momentBeen = MomentOperDb.getInstance().getAllMomentList();
        if (momentBeen != null && momentBeen.size() > 0){
            for (int i=0 ; i<momentBeen.size(); i++){
                SendMomentBean momentBean = momentBeen.get(i);
                sendMonmentMoreTimes(momentBean, new SendServiceCallBack() {
                    @Override
                    public void callback(String result) {
                        if (result!=null){
                            SendExperienceSuccessEvent event=new SendExperienceSuccessEvent();
                            event.setReceiveSuccess(true);
                            ExperienceLogic.getInstance().notificationChange(event);
                        }
                    }
                });
            }
        }
    }


    public static void addOfflinePoiProductNew(int voucherId, double latitude, double longitude, List<String> keyWords, String productDes, List<Integer> catagorys, List<String> phone, final SendServiceCallBack callBack) {
    }

    /**
     * Optimistic like: the model item and the visible count change before the server answers. The
     * click listener is swapped so the next tap calls dislikeComment, which swaps it back, so the
     * two methods toggle each other.
     */
    public static void likeRecommendation(final Context context, final TextView tvLike, final View lay_Like, final ImageView img_like, final int selectedId, final List<RecommendationItem> dataList, final SendServiceCallBack callback) {
        // Without a network connection nothing changes except a short toast.
        if (!Utils.isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.sAlertNetError), Toast.LENGTH_SHORT).show();
            return;
        }
        // Marks the selected item liked and stores its model count plus one.
        dataList.get(selectedId).setLiked(true);
        int likeNum = dataList.get(selectedId).getLikeNum() + 1;
        dataList.get(selectedId).setLiked(true);
        dataList.get(selectedId).setLikeNum(likeNum);

        // The shown count is read back from the TextView rather than from the model, so the two
        // are updated separately. Integer.parseInt throws NumberFormatException if the text is not
        // a plain integer. Example: a shown "12" becomes "13".
        final int showLikeNum = Integer.parseInt(tvLike.getText().toString()) + 1;
        tvLike.setText("" + showLikeNum);
        img_like.setSelected(true);
        lay_Like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dislikeComment(context, tvLike, lay_Like, img_like, selectedId, dataList, callback);
            }
        });
        // selectedId indexes dataList here and again in the reply handler, so the list must keep
        // its order while the request is pending.
        final long commentId = dataList.get(selectedId).getId();
        HttpServicesImp.getInstance().likeComment(commentId, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean isSuccess) {
                // The reply is parsed whatever isSuccess says. A code other than 1 or unparseable
                // JSON shows only the send-failure toast, and the optimistic UI change stays in
                // place.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {//点赞成功
                        // A confirmed like is recorded locally for the current user, with
                        // commentId as the id and poiResourceType -1. RecommendationLogic is then
                        // notified through a SendReviewBean carrying the comment id, its creation
                        // time, expand8 set to 1 and the new shown count in expand3.
                        LikeRecordBean likeRecordBean = new LikeRecordBean();
                        likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
                        likeRecordBean.setPoiId(commentId);
                        likeRecordBean.setPoiResourceType(-1);
                        LikeOperDb.getInstance().addLikeRecord(likeRecordBean);
                        SendReviewBean sendBean = new SendReviewBean();
                        sendBean.setCommentId(commentId);
                        sendBean.setSendTime(dataList.get(selectedId).getCreateTime());
                        sendBean.setExpand8(1);
                        sendBean.setExpand3(showLikeNum + "");
                        RecommendationLogic.getInstance().notificeChange(sendBean);
                    } else {
                        Tools.showToast(R.string.sSendFail);
                    }
                } catch (JSONException e) {
                    Tools.showToast(R.string.sSendFail);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String failedResult) {
                // A transport failure shows the toast only when failedResult is null; either way
                // the optimistic count stays.
                if (failedResult == null) {
                    Tools.showToast(R.string.sSendFail);
                    return;
                }
            }
        });
    }

    /**
     * Mirror of likeRecommendation: decrements the model and shown counts, clears the selection
     * and swaps the listener back to likeRecommendation. Example: a shown "13" becomes "12".
     */
    public static void dislikeComment(final Context context, final TextView tvLike, final View lay_Like, final ImageView img_like, final int selectedId, final List<RecommendationItem> dataList, final SendServiceCallBack callback) {
        if (!Utils.isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.sAlertNetError), Toast.LENGTH_SHORT).show();
            return;
        }
        dataList.get(selectedId).setLiked(true);
        int likeNum = dataList.get(selectedId).getLikeNum() - 1;
        dataList.get(selectedId).setLiked(false);
        dataList.get(selectedId).setLikeNum(likeNum);
        final int showLikeNum = Integer.parseInt(tvLike.getText().toString()) - 1;
        tvLike.setText("" + showLikeNum);
        img_like.setSelected(false);
        lay_Like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeRecommendation(context, tvLike, lay_Like, img_like, selectedId, dataList, callback);
            }
        });
        final long commentId = dataList.get(selectedId).getId();
        // Uses HttpRequestCallBack rather than HttpRequestCallBack2; here any transport failure
        // shows the send-failure toast.
        HttpServicesImp.getInstance().dislikeComment(commentId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String s, boolean isSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {//取消点赞成功
                        // A confirmed unlike deletes the matching local like record, same user,
                        // commentId and type -1, then sends the same change notification as a like
                        // with the lowered count.
                        LikeRecordBean likeRecordBean = new LikeRecordBean();
                        likeRecordBean.setPoiId(commentId);
                        likeRecordBean.setPoiResourceType(-1);
                        likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
                        LikeOperDb.getInstance().deleteLikeRecord(likeRecordBean);
                        SendReviewBean sendBean = new SendReviewBean();
                        sendBean.setCommentId(commentId);
                        sendBean.setSendTime(dataList.get(selectedId).getCreateTime());
                        sendBean.setExpand8(1);
                        sendBean.setExpand3(showLikeNum + "");
                        RecommendationLogic.getInstance().notificeChange(sendBean);
                    } else {
                        Tools.showToast(R.string.sSendFail);
                    }
                } catch (JSONException e) {
                    Tools.showToast(R.string.sSendFail);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String failedResult) {
                Tools.showToast(R.string.sSendFail);
            }
        });

    }

    /**
     * Resource type 1 routes to the offline deletion, which identifies the review by POI id, name
     * and coordinates; any other type goes to the online deletion by POI id, comment id and type.
     * commentId therefore matters only for online reviews, and poiName, latitude and longitude
     * only for offline ones.
     */
    public static void deleteReview(final Context mContext, int poiResourceType,long poiId,long commentId, String poiName, int latitude, int longitude, final SendServiceCallBack3 sendServiceCallBack3){
        if (poiResourceType == 1){
            deleteOffLinePoiReview(mContext, poiId,poiName, latitude, longitude,sendServiceCallBack3);
        }else {
            deleteOnLinePoiReview(mContext, poiId, commentId, poiResourceType,sendServiceCallBack3);
        }
    }

    /**
     * Success means the reply parses as JSON with code 1: the callback then gets true and
     * SynoriaApplication.isExperienceChanged is set. Any other code, a parse failure or a
     * transport failure shows the sFailed toast and reports false, and the callback may be null.
     */
    public static void deleteOnLinePoiReview(final Context mContext, long poiId, long commentId, int poiResourceType, final SendServiceCallBack3 sendServiceCallBack3) {
        HttpServicesImp.getInstance().deleteOnLineReview(poiId,commentId, poiResourceType, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String s, boolean isSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code != 1) {
                        Tools.showToast(R.string.sFailed);
                        if (sendServiceCallBack3!=null){
                            sendServiceCallBack3.callback(false);
                        }
                    }else {
                        if (sendServiceCallBack3!=null){
                            sendServiceCallBack3.callback(true);
                        }
                        SynoriaApplication.isExperienceChanged =true;

                    }
                } catch (JSONException e) {
                    Tools.showToast(R.string.sFailed);
                    if (sendServiceCallBack3!=null){
                        sendServiceCallBack3.callback(false);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String failedResult) {
                Tools.showToast(R.string.sFailed);
                if (sendServiceCallBack3!=null){
                    sendServiceCallBack3.callback(false);
                }
            }
        });
    }
    /**
     * 删除离线的评论*/
    public static void deleteOffLinePoiReview(final Context mContext,long poiId, String poiName, int poiLat, int poiLng,  final SendServiceCallBack3 sendServiceCallBack3){
        // Same outcome handling as deleteOnLinePoiReview, for reviews on offline POIs addressed by
        // POI id, name and coordinates.
        HttpServicesImp.getInstance().deleteOfflineReview(poiId,poiName, poiLat, poiLng, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String s, boolean isSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code != 1) {
                        Tools.showToast(R.string.sFailed);
                        if (sendServiceCallBack3!=null){
                            sendServiceCallBack3.callback(false);
                        }
                    }else {
                        if (sendServiceCallBack3!=null){
                            sendServiceCallBack3.callback(true);
                        }
                        SynoriaApplication.isExperienceChanged =true;

                    }
                } catch (JSONException e) {
                    Tools.showToast(R.string.sFailed);
                    if (sendServiceCallBack3!=null){
                        sendServiceCallBack3.callback(false);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String failedResult) {
                Tools.showToast(R.string.sFailed);
                if (sendServiceCallBack3!=null){
                    sendServiceCallBack3.callback(false);
                }
            }
        });

    }

    /**
     * Deletes one reply under commentId with the same code 1 rule and flag update; unlike the
     * review deletions, a transport failure reports false without a toast.
     */
    public static void deleteReply(final Context mContext,long commentId,long replyId, final SendServiceCallBack3 sendServiceCallBack3){
        HttpServicesImp.getInstance().deleteReply(commentId,replyId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String s, boolean isSuccess) {

                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int code=jsonObject.getInt("code");
                    if (code!=1){
                        Tools.showToast(R.string.sFailed);
                        if (sendServiceCallBack3!=null){
                            sendServiceCallBack3.callback(false);
                        }
                    }else {
                        if (sendServiceCallBack3!=null){
                            sendServiceCallBack3.callback(true);
                        }
                        SynoriaApplication.isExperienceChanged =true;
                    }
                } catch (JSONException e) {
                    Tools.showToast(R.string.sFailed);
                    if (sendServiceCallBack3!=null){
                        sendServiceCallBack3.callback(false);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String failedResult) {
                if (sendServiceCallBack3!=null){
                    sendServiceCallBack3.callback(false);
                }
            }
        });
    }
}
