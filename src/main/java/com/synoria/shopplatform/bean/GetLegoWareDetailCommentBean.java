/*
 * Holds the comment-and-consultation data for one item as a serializable bean: counts, display
 * texts, flags, tag lists, questions and comment entries. Each field has a plain getter and
 * setter, and nothing is computed. Most counts and flags are kept as String rather than as numbers
 * or booleans, so values pass through exactly as received and any arithmetic or test needs parsing
 * by the caller. toString concatenates every field, printing nested beans and lists through their
 * own toString.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.List;

public class GetLegoWareDetailCommentBean implements Serializable{

    private String consultBtnName;//底部咨询按钮上显示的文字
    /**
     * Plain text fields. The bean checks no format or value.
     */
    private String mdKey;
    private String currentSkuStatus;
    /**
     * Counts here and below, such as goodCnt, badCnt and allCnt, are Strings.
     * Integer.parseInt("0") gives 0, but parsing null or text like "2.5" throws
     * NumberFormatException, so guard before parsing.
     */
    private String normalCnt;
    private String consultationCount;

    public String getConsultBtnName() {
        return consultBtnName;
    }

    public void setConsultBtnName(String consultBtnName) {
        this.consultBtnName = consultBtnName;
    }

    public String getMdKey() {
        return mdKey;
    }

    public void setMdKey(String mdKey) {
        this.mdKey = mdKey;
    }

    public String getCurrentSkuStatus() {
        return currentSkuStatus;
    }

    public void setCurrentSkuStatus(String currentSkuStatus) {
        this.currentSkuStatus = currentSkuStatus;
    }

    /**
     * Null when never set. Callers that iterate it must check for null as well as for an empty
     * list.
     */
    private List<TagStatisticsinfoBean> tagStatisticsinfoList;

    public String getNormalCnt() {
        return normalCnt;
    }

    public void setNormalCnt(String normalCnt) {
        this.normalCnt = normalCnt;
    }

    public String getConsultationCount() {
        return consultationCount;
    }

    public void setConsultationCount(String consultationCount) {
        this.consultationCount = consultationCount;
    }

    public List<TagStatisticsinfoBean> getTagStatisticsinfoList() {
        return tagStatisticsinfoList;
    }

    public void setTagStatisticsinfoList(List<TagStatisticsinfoBean> tagStatisticsinfoList) {
        this.tagStatisticsinfoList = tagStatisticsinfoList;
    }

    /**
     * isAllDefaultGoodComment : false
     * questionGeneralInfo : {"messageCount":5,"praisePercentage":"20.00","praiseCount":1}
     * canConsultFlag : true
     * defaultGoodCountText : 咨询总数 2730
     * noQuestionText : 谁先来给我提问？
     * goodCnt : 0
     */

    private String isAllDefaultGoodComment;
    /**
     * A nested object rather than text, so reading one of its values needs a null check on this
     * field first.
     */
    private QuestionGeneralInfoBean questionGeneralInfo;
    /**
     * This flag and isAllDefaultGoodComment are text, not booleans. "true".equals(flag) treats
     * null as false, while flag.equals("true") throws NullPointerException on null.
     */
    private String canConsultFlag;
    /**
     * Display text kept ready to show, including its own count, separate from the numeric-looking
     * count fields.
     */
    private String defaultGoodCountText;
    private String noQuestionText;
    private String goodCnt;

    public String getIsAllDefaultGoodComment() {
        return isAllDefaultGoodComment;
    }

    public void setIsAllDefaultGoodComment(String isAllDefaultGoodComment) {
        this.isAllDefaultGoodComment = isAllDefaultGoodComment;
    }

    public QuestionGeneralInfoBean getQuestionGeneralInfo() {
        return questionGeneralInfo;
    }

    public void setQuestionGeneralInfo(QuestionGeneralInfoBean questionGeneralInfo) {
        this.questionGeneralInfo = questionGeneralInfo;
    }

    public String getCanConsultFlag() {
        return canConsultFlag;
    }

    public void setCanConsultFlag(String canConsultFlag) {
        this.canConsultFlag = canConsultFlag;
    }

    public String getDefaultGoodCountText() {
        return defaultGoodCountText;
    }

    public void setDefaultGoodCountText(String defaultGoodCountText) {
        this.defaultGoodCountText = defaultGoodCountText;
    }

    public String getNoQuestionText() {
        return noQuestionText;
    }

    public void setNoQuestionText(String noQuestionText) {
        this.noQuestionText = noQuestionText;
    }

    public String getGoodCnt() {
        return goodCnt;
    }

    public void setGoodCnt(String goodCnt) {
        this.goodCnt = goodCnt;
    }
    /**
     * commentTitle : 用户评价
     * commentButtonText : 写评价
     * showPicCnt : 2444
     * defaultGoodLogo : http://d.kaola.com/img/app/comment/label/c574693310345019bfab3852fea7e84d.png  图片路径
     * badCnt : 0
     * styleType : 1
     * abTest : 0

     */

    private String commentTitle;
    private String commentButtonText;
    /**
     * Text, as the sample value above shows, so sorting or adding needs parsing first.
     */
    private String showPicCnt;
    /**
     * Holds the image address as a String; no URL validation is done here.
     */
    private String defaultGoodLogo;
    private String badCnt;
    /**
     * styleType and abTest hold codes as text, such as "1" and "0" in the sample, so compare them
     * with String.equals and not with ==.
     */
    private String styleType;
    private String abTest;

    public String getCommentTitle() {
        return commentTitle;
    }

    public void setCommentTitle(String commentTitle) {
        this.commentTitle = commentTitle;
    }

    public String getCommentButtonText() {
        return commentButtonText;
    }

    public void setCommentButtonText(String commentButtonText) {
        this.commentButtonText = commentButtonText;
    }

    public String getShowPicCnt() {
        return showPicCnt;
    }

    public void setShowPicCnt(String showPicCnt) {
        this.showPicCnt = showPicCnt;
    }

    public String getDefaultGoodLogo() {
        return defaultGoodLogo;
    }

    public void setDefaultGoodLogo(String defaultGoodLogo) {
        this.defaultGoodLogo = defaultGoodLogo;
    }

    public String getBadCnt() {
        return badCnt;
    }

    public void setBadCnt(String badCnt) {
        this.badCnt = badCnt;
    }

    public String getStyleType() {
        return styleType;
    }

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    public String getAbTest() {
        return abTest;
    }

    public void setAbTest(String abTest) {
        this.abTest = abTest;
    }
    /**
     * sendFlag : 1
     * tagName : 颜色正
     * type : 1
     */

    private List<SemanticTagBean> semanticTagList;

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes items changes
     * this bean's state. The same holds for every list getter here.
     */
    public List<SemanticTagBean> getSemanticTagList() {
        return semanticTagList;
    }

    public void setSemanticTagList(List<SemanticTagBean> semanticTagList) {
        this.semanticTagList = semanticTagList;
    }

    private String noCommentText;
    /**
     * A primitive, so it reads false when no value was set.
     */
    private boolean isShowYoutuShaituBtn;
    private String pictureCnt;
    private String testId;
    private String mainPicName;
    /**
     * CommentVideoInfoBean has no fields, so the only information this list carries is its size,
     * and null versus empty.
     */
    private List<CommentVideoInfoBean> commentVideoInfoList;
    /**
     * Each CommentInfoBean exposes public String fields plus a wareAttribute list, so per-comment
     * scores and counts also need parsing.
     */
    private List<CommentInfoBean> commentInfoList;

    public String getNoCommentText() {
        return noCommentText;
    }

    public void setNoCommentText(String noCommentText) {
        this.noCommentText = noCommentText;
    }

    /**
     * Under JavaBeans naming this getter and setShowYoutuShaituBtn describe the property
     * showYoutuShaituBtn, while the field is isShowYoutuShaituBtn. A mapper that goes by accessors
     * and one that goes by fields therefore use different keys.
     */
    public boolean isShowYoutuShaituBtn() {
        return isShowYoutuShaituBtn;
    }

    public void setShowYoutuShaituBtn(boolean showYoutuShaituBtn) {
        isShowYoutuShaituBtn = showYoutuShaituBtn;
    }

    public String getPictureCnt() {
        return pictureCnt;
    }

    public void setPictureCnt(String pictureCnt) {
        this.pictureCnt = pictureCnt;
    }





    /**
     * Questions kept as their own list, independent of questionGeneralInfo. Either can be set
     * without the other.
     */
    private List<QuestionBean> questionList;

    public List<QuestionBean> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<QuestionBean> questionList) {
        this.questionList = questionList;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getMainPicName() {
        return mainPicName;
    }

    public void setMainPicName(String mainPicName) {
        this.mainPicName = mainPicName;
    }

    public List<CommentVideoInfoBean> getCommentVideoInfoList() {
        return commentVideoInfoList;
    }

    public void setCommentVideoInfoList(List<CommentVideoInfoBean> commentVideoInfoList) {
        this.commentVideoInfoList = commentVideoInfoList;
    }

    public List<CommentInfoBean> getCommentInfoList() {
        return commentInfoList;
    }

    public void setCommentInfoList(List<CommentInfoBean> commentInfoList) {
        this.commentInfoList = commentInfoList;
    }



    /**
     * Primitive booleans, so both are false until set. isShowConsultBtn has the same accessor
     * naming as isShowYoutuShaituBtn, which gives the property name showConsultBtn.
     */
    private boolean newCommentStyle;
    private boolean isShowConsultBtn;
    private String code;
    private String newStyleText;
    /**
     * allCntStr and allCnt are two separate Strings. Setting one never updates the other.
     */
    private String allCntStr;
    private String allCnt;
    private String biData;
    /**
     * Text, not a number, so compute with it only after parsing, and guard against null.
     */
    private String goodRate;//好评率

    public boolean isNewCommentStyle() {
        return newCommentStyle;
    }

    public void setNewCommentStyle(boolean newCommentStyle) {
        this.newCommentStyle = newCommentStyle;
    }

    public boolean isShowConsultBtn() {
        return isShowConsultBtn;
    }

    public void setShowConsultBtn(boolean showConsultBtn) {
        isShowConsultBtn = showConsultBtn;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNewStyleText() {
        return newStyleText;
    }

    public void setNewStyleText(String newStyleText) {
        this.newStyleText = newStyleText;
    }

    public String getAllCntStr() {
        return allCntStr;
    }

    public void setAllCntStr(String allCntStr) {
        this.allCntStr = allCntStr;
    }

    public String getAllCnt() {
        return allCnt;
    }

    public void setAllCnt(String allCnt) {
        this.allCnt = allCnt;
    }

    public String getBiData() {
        return biData;
    }

    public void setBiData(String biData) {
        this.biData = biData;
    }

    public String getGoodRate() {
        return goodRate;
    }

    public void setGoodRate(String goodRate) {
        this.goodRate = goodRate;
    }



    /**
     * A switch kept as text. Compare it with String.equals, as with the other text flags.
     */
    private String videoAutoPlaySwitch;

    public String getVideoAutoPlaySwitch() {
        return videoAutoPlaySwitch;
    }

    public void setVideoAutoPlaySwitch(String videoAutoPlaySwitch) {
        this.videoAutoPlaySwitch = videoAutoPlaySwitch;
    }

    private String userVideoStyleType;

    public String getUserVideoStyleType() {
        return userVideoStyleType;
    }

    public void setUserVideoStyleType(String userVideoStyleType) {
        this.userVideoStyleType = userVideoStyleType;
    }

    private String youTuOrShaiTu;

    public String getYouTuOrShaiTu() {
        return youTuOrShaiTu;
    }

    public void setYouTuOrShaiTu(String youTuOrShaiTu) {
        this.youTuOrShaiTu = youTuOrShaiTu;
    }

    /**
     * A real boolean, unlike the String abTest above, so the two must be tested in different ways.
     */
    private boolean questionAbTest;

    public boolean isQuestionAbTest() {
        return questionAbTest;
    }

    public void setQuestionAbTest(boolean questionAbTest) {
        this.questionAbTest = questionAbTest;
    }

    private boolean cardStyle;//卡片样式

    public boolean isCardStyle() {
        return cardStyle;
    }

    public void setCardStyle(boolean cardStyle) {
        this.cardStyle = cardStyle;
    }

    /**
     * Builds one line in which String fields sit in single quotes, so null shows as 'null' and
     * empty as ''. Booleans, nested beans and lists print without quotes, and lists recurse into
     * each element's toString.
     */
    @Override
    public String toString() {
        return "GetLegoWareDetailCommentBean{" +
                "consultBtnName='" + consultBtnName + '\'' +
                ", mdKey='" + mdKey + '\'' +
                ", currentSkuStatus='" + currentSkuStatus + '\'' +
                ", normalCnt='" + normalCnt + '\'' +
                ", consultationCount='" + consultationCount + '\'' +
                ", tagStatisticsinfoList=" + tagStatisticsinfoList +
                ", isAllDefaultGoodComment='" + isAllDefaultGoodComment + '\'' +
                ", questionGeneralInfo=" + questionGeneralInfo +
                ", canConsultFlag='" + canConsultFlag + '\'' +
                ", defaultGoodCountText='" + defaultGoodCountText + '\'' +
                ", noQuestionText='" + noQuestionText + '\'' +
                ", goodCnt='" + goodCnt + '\'' +
                ", commentTitle='" + commentTitle + '\'' +
                ", commentButtonText='" + commentButtonText + '\'' +
                ", showPicCnt='" + showPicCnt + '\'' +
                ", defaultGoodLogo='" + defaultGoodLogo + '\'' +
                ", badCnt='" + badCnt + '\'' +
                ", styleType='" + styleType + '\'' +
                ", abTest='" + abTest + '\'' +
                ", semanticTagList=" + semanticTagList +
                ", noCommentText='" + noCommentText + '\'' +
                ", isShowYoutuShaituBtn=" + isShowYoutuShaituBtn +
                ", pictureCnt='" + pictureCnt + '\'' +
                ", questionList=" + questionList +
                ", testId='" + testId + '\'' +
                ", mainPicName='" + mainPicName + '\'' +
                ", commentVideoInfoList=" + commentVideoInfoList +
                ", commentInfoList=" + commentInfoList +
                ", newCommentStyle=" + newCommentStyle +
                ", isShowConsultBtn=" + isShowConsultBtn +
                ", code='" + code + '\'' +
                ", newStyleText='" + newStyleText + '\'' +
                ", allCntStr='" + allCntStr + '\'' +
                ", allCnt='" + allCnt + '\'' +
                ", biData='" + biData + '\'' +
                ", goodRate='" + goodRate + '\'' +
                ", videoAutoPlaySwitch='" + videoAutoPlaySwitch + '\'' +
                ", userVideoStyleType='" + userVideoStyleType + '\'' +
                ", youTuOrShaiTu='" + youTuOrShaiTu + '\'' +
                ", questionAbTest=" + questionAbTest +
                ", cardStyle=" + cardStyle +
                '}';
    }
}
