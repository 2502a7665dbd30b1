package com.synoria.utils;

import android.text.TextUtils;

import com.synoria.bean.OnLineRecBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.bean.SendReviewBean;
import com.synoria.db.SendReviewOperDb;
import com.synoria.map.Utils;
import com.synoria.map.bean.RecommendationItem;
import com.synoria.map.logics.RecommendationLogic;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendReviewUtils {
    public static void sendReview(final SendReviewBean sendReviewBean, final boolean isAutoSend){

        SendPhotoUtils.sendRecommendation(sendReviewBean, new SocketServiceImp.SendServiceCallBack() {
            @Override
            public void callback(String result) {
                if (TextUtils.isEmpty(result)) {
                    sendReviewFailed(sendReviewBean);
                    return;
                }
                try {
                    JSONObject object=new JSONObject(result);
                    if ("1".equals(object.optString("code"))) {
                        try {
                            if(!sendReviewBean.isReply){
                                SynoriaApplication.isExperienceChanged = true;
                                long commentId = object.optLong("commentId");
                                long createTime = object.optLong("createTime");
                                sendReviewBean.setShowTime(createTime);
                                sendReviewBean.setCommentId(commentId);
                            }else{
                                long id = object.optLong("id");
                                sendReviewBean.setExpand7((int) id);
                            }
                            sendReviewBean.setAutoSend(isAutoSend);
                            sendReviewSuccess(sendReviewBean);
                        } catch (Exception e) {
                            sendReviewFailed(sendReviewBean);
                        }
                    } else {
                        sendReviewFailed(sendReviewBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendReviewFailed(sendReviewBean);
                }
            }
        });

    }

    public static void autoSendReview(){
        List<SendReviewBean> beanList = SendReviewOperDb.getInstance().getUnSendReview();
        if(beanList==null||beanList.size()<=0){
            return;
        }else{
            for(int i=0;i<beanList.size();i++){
                SendReviewBean bean = beanList.get(i);
                bean.setStatus(1);
                SendReviewOperDb.getInstance().updateReviewBean(bean);
                RecommendationLogic.getInstance().notificeChange(bean);
                sendReview(bean,true);
            }
        }
    }

  //重置数据库中的评论状态，网络条件允许时自动发送
  public static void resetReview(){
      List<SendReviewBean> clickSendbeans = SendReviewOperDb.getInstance().resetReviewState();
//    判断是否有网络，是否wifi,是否自动上传
      if(Utils.isWifiOk()||(Utils.isNetworkConnected()&& SettingUtil.getInstance().getSnapshotTrafficshotShowState())){
          if(clickSendbeans!=null&&clickSendbeans.size()>0){
              for(int i=0;i<clickSendbeans.size();i++){
                  SendReviewBean bean = clickSendbeans.get(i);
                  bean.setStatus(3);
                  SendReviewOperDb.getInstance().updateReviewBean(bean);
              }
          }
          autoSendReview();
      }
  }

    public static void sendReviewFailed(SendReviewBean sendReviewBean) {
        sendReviewBean.setStatus(2);
        RecommendationLogic.getInstance().notificeChange(sendReviewBean);
        SendReviewOperDb.getInstance().updateReviewBean(sendReviewBean);
    }

    public static void sendReviewSuccess(SendReviewBean sendReviewBean) {
        if (sendReviewBean.getnType()==903) {
            SynoriaApplication.isExperienceChanged = true;
        }
        SendReviewOperDb.getInstance().deleteReviewBean(sendReviewBean);
        sendReviewBean.setStatus(0);
        RecommendationLogic.getInstance().notificeChange(sendReviewBean);
        //清除缓存图片
        String videoThumStr=sendReviewBean.getVideoThumString();
        String photoStr=sendReviewBean.getPhotosString();
        deleteCachePic(videoThumStr,photoStr);
    }

    public static void deleteCachePic(String videoThumStr,String photoStr){
        if(!TextUtils.isEmpty(photoStr) ){
            String[]  photoStrings = photoStr.split(",");
            if(photoStrings!=null && !TextUtils.isEmpty(photoStrings[0])){
                for(int i=0;i<photoStrings.length;i++){
                    if(photoStrings[i].contains("com.synoria"))
                        FileUtils.delFile(photoStrings[i]);
                }
            }
        }
        if(!TextUtils.isEmpty(videoThumStr)){
            String[]  videoThumStrings = videoThumStr.split(",");
            if(videoThumStrings!=null && !TextUtils.isEmpty(videoThumStrings[0])){
                for(int i=0;i<videoThumStrings.length;i++){
                    FileUtils.delFile(videoThumStrings[i]);
                }
            }
        }

    }

    public static void systemAllReview(){
        List<SendReviewBean> sendReviewBeans = SendReviewOperDb.getInstance().getAllReviewBean();
        if(sendReviewBeans==null)
            return;
        for(int i=0;i<sendReviewBeans.size();i++){
            Debuglog.d("~~",i+"-->"+sendReviewBeans.get(i).toString());
        }
    }

    public static RecommendationBean sendReviewBean2RecBean(SendReviewBean sendReviewBean){
        RecommendationBean recBean=new RecommendationBean();
        recBean.m_strContent=sendReviewBean.getContent();
        recBean.m_fRank=sendReviewBean.getRank();
        recBean.m_lDateTime=sendReviewBean.getSendTime();
        recBean.m_nUserId=sendReviewBean.getUserId();
        recBean.m_strUser=sendReviewBean.getNickName();
        recBean.sendStatus=sendReviewBean.getStatus();
        recBean.poiId=sendReviewBean.getPoiId();
        recBean.isOnLineReco=true;
        recBean.photoString=sendReviewBean.getPhotosString();
        recBean.videoString=sendReviewBean.getVideoThumString();
        recBean.photoInfos=sendReviewBean.getPhotoInfos();
        recBean.isAutoSend=sendReviewBean.isAutoSend();
        recBean.isRecReply=sendReviewBean.isReply;
        recBean.parentId=(int)sendReviewBean.parentId;
        recBean.m_nCommentId=(int) sendReviewBean.getCommentId();
        recBean.nType=sendReviewBean.getnType();
        recBean.poiName=sendReviewBean.getPoiName();
        recBean.lat=sendReviewBean.getLat();
        recBean.lng=sendReviewBean.getLng();
        recBean.isOnLinePoi = sendReviewBean.isOnline;
        recBean.parentId = (int) sendReviewBean.getParentId();
        recBean.replyId = sendReviewBean.getExpand7();

        if(!TextUtils.isEmpty(sendReviewBean.getExpand1())){
            recBean.voiceUrl=sendReviewBean.getExpand1();
            recBean.voiceTime= sendReviewBean.getExpand6();
        }

        return recBean;
    }

    public static SendReviewBean sendReviewBean2RecBean(RecommendationBean recBean){
        SendReviewBean sendReview = new SendReviewBean();
        sendReview.setContent(recBean.m_strContent);
        sendReview.setRank((int) recBean.m_fRank);
        sendReview.setSendTime(recBean.m_lDateTime);
        sendReview.setUserId(recBean.m_nUserId);
        sendReview.setNickName(recBean.m_strUser);
        sendReview.setStatus(recBean.sendStatus);
        sendReview.setOnline(recBean.isOnLinePoi);
        sendReview.setPhotosString(recBean.photoString);
        sendReview.setVideoThumString(recBean.videoString);
        sendReview.setPhotoInfos(recBean.photoInfos);
        sendReview.setAutoSend(recBean.isAutoSend);
        sendReview.setReply(recBean.isRecReply);
        sendReview.setParentId(recBean.parentId);
        sendReview.setCommentId(recBean.m_nCommentId);
        sendReview.setPoiName(recBean.poiName);
        sendReview.setLat(recBean.lat);
        sendReview.setLng(recBean.lng);
        sendReview.setnType(recBean.nType);
        sendReview.setPoiId(recBean.poiId);
        return sendReview;
    }

    /**
     * 将待发送的评论转换成回复bean
     */
    public static OnLineRecBean.ReplyBean sendReview2ReplyBean(RecommendationBean recommendationBean){

        OnLineRecBean.ReplyBean replyBean=new OnLineRecBean().getReplyBean();
        replyBean.setContent(recommendationBean.m_strContent);
        replyBean.setCreateTime(recommendationBean.m_lDateTime);
        replyBean.setUserId((int) recommendationBean.m_nUserId);
        replyBean.setNickName(recommendationBean.m_strUser);
        replyBean.setCommentId(recommendationBean.parentId);
        replyBean.setPhotos(recommendationBean.photoInfos);
        replyBean.setSendStatus(recommendationBean.sendStatus);
        replyBean.setPhotoString(recommendationBean.photoString);
        replyBean.setVideoString(recommendationBean.videoString);

        return replyBean;
    }

    public static RecommendationItem reply2RecommendationItem(OnLineRecBean.ReplyBean replyBean){
        RecommendationItem recommendationItem=new RecommendationItem();
        recommendationItem.photoString=replyBean.getPhotoString();
        recommendationItem.videoString=replyBean.getVideoString();
        return recommendationItem;
    }

    public static List<String> getUnSendReviewPhotoString(){
        List<String> listCachePhoto=new LinkedList<>();
        List<SendReviewBean> listInfo=SendReviewOperDb.getInstance().getUnSendReviewBean();
        if(listInfo!=null&&listInfo.size()>0) {
            for (int i = 0; i < listInfo.size(); i++) {
                SendReviewBean sendReviewBean1 = listInfo.get(i);
                String photos = sendReviewBean1.getPhotosString();
                if (!TextUtils.isEmpty(photos)) {
                    String[] photoStrings = photos.split(",");
                    if(photoStrings!=null&&photoStrings.length>0){
                        for(int j=0;j<photoStrings.length;j++){
                            if(!TextUtils.isEmpty(photoStrings[j])&& photoStrings[j].contains("cachePic")){
                                listCachePhoto.add(photoStrings[j]);
                            }
                        }
                    }
                }

                String videos = sendReviewBean1.getVideoThumString();
                if (!TextUtils.isEmpty(videos)) {
                    String[] videoStrings = videos.split(",");
                    if(videoStrings!=null&&videoStrings.length>0){
                        for(int j=0;j<videoStrings.length;j++){
                            if(!TextUtils.isEmpty(videoStrings[j])&& videoStrings[j].contains("cachePic")){
                                listCachePhoto.add(videoStrings[j]);
                            }
                        }
                    }
                }
            }
        }
        return listCachePhoto;
    }


}
