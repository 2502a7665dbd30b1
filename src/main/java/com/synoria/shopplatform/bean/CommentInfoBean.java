package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One user comment. Every field is a public String, including flags and counts such as
 * commentOfficerStatus ("false") and replyCnt ("0"). Callers must parse them, and a field that is
 * never set stays null.
 */
public class CommentInfoBean implements Serializable {

    /**
     * commentOfficerStatus : false
     * replyCnt : 0
     * commentShareUrl : https://lego-api.kaola.com/topic/get.html?topicId=26139243
     * plusLogoId : 3
     * plusAddress : 美国
     * testId : 02
     * isShowPlusPendant : true
     * carTagInfo : {"attrList":[]}
     * userImgURL : https://kaola-haitao.nosdn.127.net/4c46608c59640a7b246189bfd416d0a895e7c905
     * commentType : App
     * maidianInfo : {"startShowTime":"2018-01-01 00:00:00","duration":5}
     * plusAvailable : true
     * isShowUserLevel : true
     * noCommentMessage :
     * userNickName : user0001
     * guid : 26139243
     * commentScore : 50
     * plusLogoType : 1
     * ckeKeyWordBury : null
     * praiseCnt : 0
     * commentDate : 2021-05-20
     * userLevel : 1
     * commentData : 希望大家和我一样，记得领取优惠券，98元到手
     * wareAttribute : [{"atrributeCodes":"699-2692-0018_2","atrributeNames":"口味:原味_数量:七片装共189g"}]
     * commentId : 26139243
     */

    public String commentOfficerStatus;
    public String replyCnt;
    public String commentShareUrl;
    public String plusLogoId;
    public String plusAddress;
    public String testId;
    public String isShowPlusPendant;
    public String carTagInfo;
    public String userImgURL;
    public String commentType;
    public String maidianInfo;
    public String plusAvailable;
    public String isShowUserLevel;
    public String noCommentMessage;
    public String userNickName;
    public String guid;
    public String commentScore;
    public String plusLogoType;
    public String ckeKeyWordBury;
    public String praiseCnt;
    public String commentDate;
    public String userLevel;
    public String commentData;
    public String commentId;
    /**
     * The only structured field. Each element mirrors one entry of the sample's wareAttribute
     * array.
     */
    public List<WareAttributeBean> wareAttribute;
}
