/*
 * Serializable holder for one comment on a point of interest. It stores author, title and text,
 * rating, like count, online and local photo references, send state and nested replies. Fields are
 * public and filled directly; the constructor only sets defaults.
 */
package com.synoria.bean;

import com.synoria.shopplatform.bean.PhotoInfo;

import java.io.Serializable;
import java.util.List;

public class RecommendationBean implements Serializable
{
    public int m_nCommentId;
    public String m_strTitle;
    public String m_strUser;
    public String m_strContent;
    public int m_nPicId;
    public int m_nBigPicId;
    public long m_lDateTime;
    public long m_nUserId;
    public long m_nUserPhotoPicId;
    public String m_sUserPhotoZipFullPath;
    public float m_fRank;
    public int m_nLikeNum;
    public boolean m_bLikeByMe;
    public int m_nPackageId;
    public boolean m_bSnapComment;

    public String[] m_onLinePhotoThumbUrls;

    public String m_sZipFullPath;
    public String m_sOnlineRelativePath;

    public String[] m_onLinePhotoUrls;
    public int[] m_localPhotoThumbIds;
    public long[] m_localPhotoIds;
    public String m_ownerReply;      //作者回复
    /**
     * Replies use this same type, so an instance can hold a tree of replies, and Java
     * serialization walks it recursively.
     */
    public RecommendationBean[] m_Replys;
    public int m_recState;   //0本地表示发送中 1 表示发送完成 2表示发送失败 即如果m_recState==0获取不到服务器返回的数据
    public String sPhotosString;
    public boolean isOnLineReco;
    public boolean isRecReply;
    public boolean isShowMoreReply;
    public  int replyPageNum;
    public int sendStatus;
    public boolean isOnLinePoi;
    public boolean isAutoSend;
    public boolean isFirstOffline;
    public boolean isOnlineInfo;

    public long id;
    public int lat;
    public int lng;
    public int nType;
    public int mPoiId;
    public long voiceTime;
    public String voiceUrl;
    public int replyNum;
    public int parentId;
    public List<PhotoInfo> photoInfos;
    /**
     * A second reply list with a different element type from m_Replys. It, photoInfos and the
     * other fields from id onward are left null or zero by the constructor.
     */
    public List<OnLineRecBean.ReplyBean> replies;
    public long poiResourceType;
    public long poiId;
    public String photoString;
    public String videoString;
    public long replyId;
    public String poiName;

    /**
     * Starts m_recState at 2, the state the field's own comment gives as send failed. Every field
     * declared after isOnlineInfo keeps its Java default of 0, false or null.
     */
    public RecommendationBean()
    {
        m_nCommentId = 0;
        m_strTitle = "";
        m_strUser = "";
        m_strContent = "";
        m_nPicId = 0;
        m_nBigPicId = 0;
        m_lDateTime = 0;
        m_nUserId = 0;
        m_nUserPhotoPicId = 0;
        m_sUserPhotoZipFullPath="";
        m_fRank = 0;
        m_nLikeNum = 0;
        m_bLikeByMe = false;
        m_nPackageId = 0;
        m_bSnapComment = false;
        m_onLinePhotoThumbUrls = null;
        m_onLinePhotoUrls = null;
        m_localPhotoThumbIds = null;
        m_localPhotoIds = null;
        m_ownerReply="";
        m_Replys = null;
        m_recState = 2;
        sPhotosString = "";
        isOnLineReco = false;
        isRecReply = false;
        isShowMoreReply = false;
        replyPageNum = 0;
        sendStatus = 0;
        isOnLinePoi = false;
        m_sZipFullPath = "";
        isAutoSend = false;
        isFirstOffline = false;
        m_sOnlineRelativePath = "";
        isOnlineInfo = false;
    }
}
