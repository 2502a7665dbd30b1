/*
 * Carries one online recommendation or comment entry, with author, text, rating, photos and
 * replies, as a serializable set of public fields with no methods.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.List;

/**
 * the bean is used for on line recommendation
 */

public class RecommendationBean implements Serializable {
    public long id;
    public long poiId;
    public long poiResourceType;
    public int parentId;
    public int nType;
    public int m_nCommentId=0;
    public String m_strTitle="";
    public String m_strUser="";
    public String m_strContent="";
    public int m_nPicId=0;
    public int m_nBigPicId=0;
    public long m_lDateTime=0;
    public long m_nUserId=0;
    public long m_nUserPhotoPicId=0;
    public String m_sUserPhotoZipFullPath="";
    public float m_fRank=0;
    public int m_nLikeNum=0;

    public boolean m_bLikeByMe=false;
    public int m_nPackageId=0;//0 for not in package

    public boolean m_bSnapComment=false;
    public String[] m_onLinePhotoThumbUrls=null;
    public String[] m_onLinePhotoUrls=null;
    public int[] m_localPhotoThumbIds=null;
    public long[] m_localPhotoIds=null;

    public String m_ownerReply="";

    public int replyNum;

    public long replyId;

    public String poiName;

    public int lng;

    /**
     * Each reply is itself a RecommendationBean, so serializing a bean also serializes its whole
     * reply tree; null by default.
     */
    public RecommendationBean[] m_Replys=null;

    /**
     * Defaults to 2, the show-success value in the code list beside it.
     */
    public int m_recState=2;//-1 fail, 0 in Progress, 1 success, 2 show success, 3 show in progress, 4 show fail

    public String sPhotosString = "";
    
    public boolean isOnLineReco =  false;
    
    public boolean isRecReply = false;
    
    public boolean isShowMoreReply = false;
    
    public int replyPageNum = 0;
    
    /**
     * Serializing a bean with a non-null list needs PhotoInfo to be Serializable, or Java
     * serialization throws NotSerializableException.
     */
    public List<PhotoInfo> photoInfos;
    
    public int mPoiId;
    
    public int sendStatus = 0; //0 send success, 1 sending, 2 send failed
	
    public boolean isOnLinePoi = false;
    
    public String m_sZipFullPath = "";

    public String photoString;

    public String videoString;

    public boolean isAutoSend = false;

    public boolean isFirstOffline = false;
    public String m_sOnlineRelativePath = "";

    public int lat;

    public boolean isOnlineInfo = false;
}
