/*
 * Moves review and recommendation data between its forms: Gson parses server JSON into bean
 * containers, converters copy fields between RecommendationBean, RecommendationItem, reply beans
 * and ReviewBean arrays, and fillRecyclerView shows a review's photos in a horizontal list.
 * Several paths also stamp display state while converting. This includes like status looked up in
 * LikeOperDb for the current user from SettingUtil, online and reply flags, and reply page numbers
 * with a show-more marker once more than page*5 replies exist. Parse failures are printed, and a
 * default or partly filled result is returned instead of an exception.
 */
package com.synoria.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.OnLineRecBean;
import com.synoria.bean.OnLineRecoJsonBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.bean.RecommendationBeans;
import com.synoria.bean.ReplyBeans;
import com.synoria.db.LikeOperDb;
import com.synoria.jnibean.ReviewBean;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.adapters.RecShowNativePicAdapter;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.RecommendationItem;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class RecommendationUtils {

    /**
     * If parsing throws, the empty bean created first is returned; otherwise whatever Gson yields
     * is returned, null included.
     */
    public static OnLineRecoJsonBean getOnLineRecommendations(String result) {
        OnLineRecoJsonBean onLineRecoJsonBean = new OnLineRecoJsonBean();
        try {
            Gson gson = new Gson();
            onLineRecoJsonBean = gson.fromJson(result, OnLineRecoJsonBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return onLineRecoJsonBean;
    }

    public static RecommendationBeans getRecommendationBeans(String result) {
        RecommendationBeans recBeans = new RecommendationBeans();
        // Null or empty input returns an empty container before Gson or the database is touched.
        if (result == null || result.equals("")) {
            return recBeans;
        }
        try {
            Gson gson = new Gson();
            recBeans = gson.fromJson(result, RecommendationBeans.class);
            // For every parsed comment, asks LikeOperDb whether the current user liked that
            // comment id with resource type -1, and marks it liked if so; every comment is also
            // flagged as an online review. An exception part way through leaves the earlier
            // comments flagged, and the parsed bean is still returned.
            for (int j=0;j<recBeans.getComments().size();j++){
                RecommendationItem item = recBeans.getComments().get(j);
                LikeRecordBean likeRecordBean = new LikeRecordBean();
                likeRecordBean.setPoiId(item.getId());
                likeRecordBean.setPoiResourceType((byte) -1);
                likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
                if (LikeOperDb.getInstance().hasLikeRecord(likeRecordBean)){
                    recBeans.getComments().get(j).setLiked(true);
                }
                recBeans.getComments().get(j).setOnLineReview(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       return recBeans;
    }

    // replies are paged five at a time; the last reply of a page flags that more exist
    public static RecommendationBeans formatRecommendation(RecommendationBeans beans,int page){
        boolean showMore = false;
        // A null comment list returns the bean untouched; otherwise the same bean is edited in
        // place and returned, with every comment marked online.
        if (beans.getComments()!=null){
            for (int j=0;j<beans.getComments().size();j++){
                beans.getComments().get(j).setOnLine(true);
                RecommendationItem item = beans.getComments().get(j);
                int totalNum = item.getReplyNum();
                // Worked example with page 2: a comment with 12 replies passes 12 > 10, so each of
                // its replies gets page number 2 and the last one gets the show-more flag. With
                // exactly 10 replies the test fails, and its replies keep their page numbers
                // unchanged.
                if (totalNum>page*5){
                    showMore = true;
                    for (int i=0;i<item.getReplies().size();i++){
                        beans.getComments().get(j).getReplies().get(i).setReplyPageNum(page);
                        if (totalNum>page*5&&i == item.getReplies().size()-1){
                            beans.getComments().get(j).getReplies().get(i).setShowMoreComments(showMore);
                        }
                    }
                }

            }
        }
        return beans;
    }

    /**
     * Parses one page of replies for a comment that has replyNum replies in total, with the same
     * five-per-page rule. With replyNum 7, page 1 flags its last reply as show-more (7 > 5), and
     * page 2 flags none (7 > 10 fails). A parse error or a missing comment list returns an empty
     * or partly filled list.
     */
    public static List<OnLineRecBean.ReplyBean> getReplyByPage(String result, int page,int replyNum) {
        boolean showMore = false;
        List<OnLineRecBean.ReplyBean> replyData =new LinkedList<>();
        try {
            if (replyNum>page*5){
                 showMore = true;
            }
            ReplyBeans replyBeans = new Gson().fromJson(result, ReplyBeans.class);
            if (replyBeans!=null){
                List<OnLineRecBean.ReplyBean> replyBeanList = replyBeans.getComments();
                for (int i=0;i<replyBeanList.size();i++){
                    OnLineRecBean.ReplyBean replyBean = replyBeanList.get(i);
                    replyBean.setReplyPageNum(page);
                    if (i == replyBeanList.size()-1&&showMore){
                        replyBean.setShowMoreComments(true);
                    }
                    replyData.add(replyBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return replyData;
    }

    /**
     * Copies each ReviewBean into a new RecommendationBean in the same order, and only the first
     * result gets isFirstOffline; a null array gives an empty list.
     */
    public static List<RecommendationBean> reviewBean2RecBean(ReviewBean[] reviewBeans) {
        List<RecommendationBean> recommendationBeans = new LinkedList<>();
        if (reviewBeans == null){
            return recommendationBeans;
        }
        for (int i = 0; i < reviewBeans.length; i++) {
            ReviewBean tempRecoBean = reviewBeans[i];
            RecommendationBean recommendationBean = new RecommendationBean();
            if (i == 0) {
                recommendationBean.isFirstOffline = true;
            }
            recommendationBean.m_strUser = tempRecoBean.GetUserName();
            recommendationBean.m_nUserPhotoPicId = tempRecoBean.m_nUserPhotoPicId;
            recommendationBean.m_strTitle = tempRecoBean.GetTitle();
            recommendationBean.m_strContent = tempRecoBean.GetContent();
            recommendationBean.m_fRank = tempRecoBean.m_fRank;
            recommendationBean.m_nPackageId = tempRecoBean.m_nPackageId;
            recommendationBean.m_nLikeNum = tempRecoBean.m_nLikeNumber;
            recommendationBean.m_lDateTime = tempRecoBean.m_lDateTime;
            recommendationBean.m_localPhotoIds = tempRecoBean.m_lLocalPhotoIds;
            recommendationBean.m_sZipFullPath = tempRecoBean.m_sZipFullPath;
            recommendationBean.m_sUserPhotoZipFullPath = tempRecoBean.m_sUserPhotoZipFullPath;
            recommendationBean.m_sOnlineRelativePath = tempRecoBean.m_sOnlineRelativePath;
            recommendationBeans.add(recommendationBean);
        }
        return recommendationBeans;
    }

    /**
     * Builds a bean for one online reply: both the online and reply flags are set, the title is
     * blanked, and the reply's comment id, narrowed to int, becomes parentId.
     */
    public static RecommendationBean replyBean2RecoBean(OnLineRecBean.ReplyBean tempRecoBean) {
        RecommendationBean recommendationBean = new RecommendationBean();
        recommendationBean.m_lDateTime = tempRecoBean.getCreateTime();
        recommendationBean.m_nUserId = tempRecoBean.getUserId();
        recommendationBean.m_strContent = tempRecoBean.getContent();
        recommendationBean .isOnLineReco = true;
        recommendationBean.m_strTitle = "";
        recommendationBean.photoInfos = tempRecoBean.getPhotos();
        recommendationBean.sendStatus = tempRecoBean.getSendStatus();
        recommendationBean.photoString = tempRecoBean.getPhotoString();
        recommendationBean.videoString = tempRecoBean.getVideoString();
        recommendationBean.isRecReply = true;
        recommendationBean.parentId = (int) tempRecoBean.getCommentId();
        recommendationBean.id= tempRecoBean.getId();
        return recommendationBean;
    }

    /**
     * Converts online comments or replies, as isReply says, into an array of the same length and
     * order. It keeps the reply list and count, voice data, photo infos and the current user's
     * like state from LikeOperDb. The list must not be null, and the narrowed id is stored both as
     * id and as m_nCommentId.
     */
    public static RecommendationBean[] onLineRec2Rev(List<OnLineRecBean> onLineRecBeans, boolean isReply) {
        RecommendationBean[] recommendationBeans = new RecommendationBean[onLineRecBeans.size()];
        for (int i = 0; i < onLineRecBeans.size(); i++) {
            OnLineRecBean tempRecoBean = onLineRecBeans.get(i);
            RecommendationBean recBean = new RecommendationBean();
            if (tempRecoBean.getPhotos() != null) {
                recBean.m_onLinePhotoThumbUrls = new String[tempRecoBean.getPhotos().size()];
            }
            recBean.m_strContent = tempRecoBean.getContent();
            recBean.m_fRank = tempRecoBean.getRank();
            recBean.m_lDateTime = tempRecoBean.getCreateTime();
            recBean.m_nUserId = tempRecoBean.getUserId();
            recBean.m_strTitle = tempRecoBean.getTitle();
            recBean.m_nLikeNum = tempRecoBean.getLikeNum();
            recBean.id = (int) tempRecoBean.getId();
            recBean.m_nCommentId = (int) tempRecoBean.getId();
            recBean.replies = tempRecoBean.getReplies();
            recBean.isOnLineReco = true;
            recBean.photoInfos = tempRecoBean.getPhotos();
            recBean.replyNum = tempRecoBean.getReplyNum();
            recBean.voiceUrl = tempRecoBean.getVoiceUrl();
            recBean.voiceTime = tempRecoBean.getVoiceTime();
            LikeRecordBean likeRecordBean = new LikeRecordBean();
            likeRecordBean.setPoiId(tempRecoBean.getId());
            likeRecordBean.setPoiResourceType((byte) -1);
            likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
            if (LikeOperDb.getInstance().hasLikeRecord(likeRecordBean)) {
                recBean.m_bLikeByMe = true;
            }
            if (isReply) {
                recBean.isRecReply = true;
            } else {
                recBean.isRecReply = false;
            }
            recommendationBeans[i] = recBean;
        }
        return recommendationBeans;
    }

    /**
     * Same core mapping as onLineRec2Rev, but without replies, voice data or the like lookup.
     * Instead, the photo list is flattened into parallel arrays: thumbUrls[j] and urls[j] both
     * come from photo j, so three photos give two arrays of length three.
     */
    public static RecommendationBean[] onLineRec2Rec(List<OnLineRecBean> onLineRecBeans, boolean isReply) {
        RecommendationBean[] recommendationBeans = new RecommendationBean[onLineRecBeans.size()];
        for (int i = 0; i < onLineRecBeans.size(); i++) {
            OnLineRecBean tempRecoBean = onLineRecBeans.get(i);
            String[] thumbUrls = tempRecoBean.getPhotos() == null ? null : new String[tempRecoBean.getPhotos().size()];
            RecommendationBean recBean = new RecommendationBean();
            recBean.m_strContent = tempRecoBean.getContent();
            recBean.m_fRank = tempRecoBean.getRank();
            recBean.m_lDateTime = tempRecoBean.getCreateTime();
            recBean.m_nUserId = tempRecoBean.getUserId();
            recBean.m_strTitle = tempRecoBean.getTitle();
            recBean.m_nLikeNum = tempRecoBean.getLikeNum();
            recBean.id = (int) tempRecoBean.getId();
            recBean.m_nCommentId = (int) tempRecoBean.getId();
            // The array is put on the bean before the loop fills it; because it is the same array
            // object, the bean sees the URLs written later. Without photos both URL fields stay
            // unset.
            recBean.m_onLinePhotoThumbUrls = thumbUrls;
            recBean.isOnLineReco = true;
            if (tempRecoBean.getPhotos() != null) {
                String[] urls = new String[tempRecoBean.getPhotos().size()];
                for (int j = 0; j < tempRecoBean.getPhotos().size(); j++) {
                    PhotoInfo imgUrlBean = tempRecoBean.getPhotos().get(j);
                    thumbUrls[j] = imgUrlBean.getThumUrl();
                    urls[j]  = imgUrlBean.getUrl();
                }
                recBean.m_onLinePhotoUrls = urls;

            }
            if (isReply) {
                recBean.isRecReply = true;
            } else {
                recBean.isRecReply = false;
            }
            recommendationBeans[i] = recBean ;
        }
        return recommendationBeans;
    }

    /**
     * Online: photos come from photoInfos when isUserOld is set and from item otherwise, so item
     * may be null only together with isUserOld. With no photos, the method returns after setting
     * the layout manager, and no adapter is attached. Offline: item must not be null, since the
     * adapter reads its local photo ids and package id.
     */
    public static void fillRecyclerView(Context mContext,RecyclerView recyclerView,final RecommendationItem item,List<PhotoInfo> photoInfos ,boolean isOnline,final String title,boolean isUserOld) {
        if (isOnline) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            final List<PhotoInfo> photos =isUserOld? photoInfos:item.getPhotos();
            if (photos == null) {
                return;
            }
            RecShowNativePicAdapter imgAdapter = new RecShowNativePicAdapter(mContext, null, photos);
            if (item!=null){
                imgAdapter.setZipFullPath(item.getZipFullPath());
            }
            imgAdapter.setOnItemClickListener(new RecShowNativePicAdapter.RvOnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                    intent.putExtra("clickPos", pos);
                    // The cast lets the list travel as an intent extra, so the runtime list type
                    // must be serializable or a ClassCastException is thrown.
                    intent.putExtra("linePictures", (Serializable) photos);
                    intent.putExtra("title", title);
                    if (item!=null) {
                        intent.putExtra("zipFullPath", item.getZipFullPath());
                    }
                    mContext.startActivity(intent);
                }
            });
            recyclerView.setAdapter(imgAdapter);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            RecShowNativePicAdapter imgAdapter = new RecShowNativePicAdapter(mContext, item.m_localPhotoIds, item.packageId);
            imgAdapter.setOnLinePath(item.m_sOnlineRelativePath);
            imgAdapter.setZipFullPath(item.getZipFullPath());
            imgAdapter.setOnItemClickListener(new RecShowNativePicAdapter.RvOnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                    intent.putExtra("clickPos", pos);
                    // Offline taps pass the local photo ids and the online relative path instead
                    // of a photo list.
                    intent.putExtra("isSnap", false);
                    intent.putExtra("localPictures", item.m_localPhotoIds);
                    intent.putExtra("title", title);
                    intent.putExtra("zipFullPath", item.getZipFullPath());
                    intent.putExtra("OnlineRelativePath", item.m_sOnlineRelativePath);
                    mContext.startActivity(intent);
                }
            });
            recyclerView.setAdapter(imgAdapter);
        }
    }

    /**
     * Wraps each bean as an item with package id 0, and stamps the same static name and
     * coordinates on all of them; the list must not be null.
     */
    public static List<RecommendationItem> recoBean2RecoItemBean(List<RecommendationBean> recommendationBeanList, String staticName, int staticLat, int staticLng) {
        List<RecommendationItem> recommendationItemList = new LinkedList<>();
        for (int i = 0; i < recommendationBeanList.size(); i++) {
            RecommendationBean recommendationBean = recommendationBeanList.get(i);
            RecommendationItem myrecommendationItem = recBean2RecItem(recommendationBean,0);
            myrecommendationItem.m_sStaticName = staticName;
            myrecommendationItem.m_nStaticLat = staticLat;
            myrecommendationItem.m_nStaticLng = staticLng;
            recommendationItemList.add(myrecommendationItem);
        }
        return recommendationItemList;
    }

    /**
     * isOnLine() feeds both isOnLineReco and isOnLinePoi. The parent id is cast to int.
     */
    public static RecommendationBean recItem2RecoBean(RecommendationItem drBean){
        // recBean2RecItem is the counterpart of this copy. It takes the package id from its
        // argument and recounts replies, so a round trip through both need not return the same
        // values.
        RecommendationBean recommendationBean = new RecommendationBean();
        recommendationBean.isRecReply = drBean.isReply;
        recommendationBean.m_strTitle = drBean.getTitle();
        recommendationBean.m_lDateTime = drBean.getCreateTime();
        recommendationBean.m_strContent = drBean.getContent();
        // The item's id lands in m_nCommentId, which is the field recBean2RecItem reads back as
        // the id.
        recommendationBean.m_nCommentId = drBean.getId();
        recommendationBean.m_nUserId = drBean.getUserId();
        recommendationBean.m_nUserPhotoPicId = drBean.getUserPicId();
        recommendationBean.m_fRank = drBean.getRank();
        recommendationBean.parentId = (int) drBean.getParentId();
        recommendationBean.m_nLikeNum = drBean.getLikeNum();
        recommendationBean.m_strUser = drBean.getStrUser();
        recommendationBean.isOnLineReco = drBean.isOnLine();
        recommendationBean.m_localPhotoIds = drBean.m_localPhotoIds;
        recommendationBean.m_localPhotoThumbIds = drBean.m_localPhotoThumbIds;
        recommendationBean.m_nPackageId = drBean.getPackageId();
        recommendationBean.replies = drBean.getReplies();
        recommendationBean.sendStatus = drBean.getSendStatus();
        recommendationBean.photoString = drBean.getPhotoString();
        recommendationBean.videoString = drBean.getVideoString();
        recommendationBean.isFirstOffline = drBean.isFirstOffline();
        recommendationBean.photoInfos = drBean.getPhotos();
        recommendationBean.m_sZipFullPath =drBean.getZipFullPath();
        recommendationBean.lat = drBean.getLat();
        recommendationBean.lng = drBean.getLng();
        recommendationBean.poiName = drBean.getPoiName();
        recommendationBean.nType = drBean.nType;
        recommendationBean.poiId = drBean.poiId;
        recommendationBean.isOnLinePoi = drBean.isOnLine();
        return recommendationBean ;
    }

    /**
     * Copies a bean into a new item. The package id comes from packId, not from the bean, and the
     * reply count is recounted from replies rather than taken from the bean: three replies give 3,
     * and null gives 0.
     */
    public static RecommendationItem recBean2RecItem(RecommendationBean drBean,int packId) {
        RecommendationItem myrecommendationItem = new RecommendationItem() ;
        myrecommendationItem.setTitle(drBean.m_strTitle);
        myrecommendationItem.setParentId(drBean.parentId);
        myrecommendationItem.setContent(drBean.m_strContent);
        myrecommendationItem.setCreateTime(drBean.m_lDateTime);
        myrecommendationItem.setId(drBean.m_nCommentId);
        myrecommendationItem.setUserId(drBean.m_nUserId);
        myrecommendationItem.setUserPicId(drBean.m_nUserPhotoPicId);
        myrecommendationItem.setRank(drBean.m_fRank);
        myrecommendationItem.setLikeNum(drBean.m_nLikeNum);
        myrecommendationItem.setStrUser(drBean.m_strUser);
        // A later setOnLine(isOnLinePoi) call overwrites this, so the item's online flag ends up
        // from isOnLinePoi. isOnLineReco still reaches the item through the online-review flag.
        myrecommendationItem.setOnLine(drBean.isOnLineReco);
        myrecommendationItem.m_localPhotoIds = drBean.m_localPhotoIds;
        myrecommendationItem.m_localPhotoThumbIds = drBean.m_localPhotoThumbIds;
        myrecommendationItem.setPackageId(packId);
        myrecommendationItem.setReplies(drBean.replies);
        myrecommendationItem.setSendStatus(drBean.sendStatus);
        myrecommendationItem.photoString = drBean.photoString;
        myrecommendationItem.videoString = drBean.videoString;
        myrecommendationItem.setFirstOffline(drBean.isFirstOffline);
        myrecommendationItem.setLng(drBean.lng);
        myrecommendationItem.setLat(drBean.lat);
        myrecommendationItem.setPoiName(drBean.poiName) ;
        myrecommendationItem.nType = drBean.nType ;
        myrecommendationItem.poiId = drBean.poiId ;
        myrecommendationItem.setOnLine(drBean.isOnLinePoi);
        // An item counts as an online review when the bean is either an online recommendation or
        // online info.
        myrecommendationItem.setOnLineReview(drBean.isOnLineReco||drBean.isOnlineInfo);
        myrecommendationItem.isReply = drBean.isRecReply;
        myrecommendationItem.m_sUserPhotoZipFullPath =drBean.m_sUserPhotoZipFullPath;
        myrecommendationItem.zipFullPath =drBean.m_sZipFullPath;
        myrecommendationItem.m_sOnlineRelativePath = drBean.m_sOnlineRelativePath;
        myrecommendationItem.voiceTime = drBean.voiceTime;
        myrecommendationItem.voiceUrl = drBean.voiceUrl;
        if (drBean.replies == null) {
            myrecommendationItem.setReplyNum(0);
        } else {
            myrecommendationItem.setReplyNum(drBean.replies.size());
        }
        myrecommendationItem.setPhotos(drBean.photoInfos);
        return myrecommendationItem ;
    }
}
