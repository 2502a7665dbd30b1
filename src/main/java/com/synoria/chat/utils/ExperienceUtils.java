/*
 * Converts experience records between three forms: the online ExperienceBean wrapper of
 * ExperienceInfo items, the flat ExperienceSaveBean rows kept in the database, and ExperienceInfo
 * objects ready for display. On the way to storage, attachments travel as a JSON string. On the
 * way back, string2AttList parses that string into attachment beans. After parsing, the same step
 * runs as in dealOnLineExpBean: the first attachment with nonzero coordinates supplies the
 * position, and photos are collected both per attachment and into one flat list. All methods are
 * static and share no state.
 */
package com.synoria.chat.utils;

import com.synoria.chat.bean.ExperienceAttachmentBean;
import com.synoria.chat.bean.ExperienceBean;
import com.synoria.chat.bean.ExperienceInfo;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.db.OperDb;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperienceUtils {

    /***
     * 将线上的Bean 转换为  存储数据库的Bean  --> ExperienceBean2ExpSaveBean
     * 主要是经纬度、评论数、喜欢数、阅读数、时间信息以及附件的JSON字符串
     *
     ***/
    public static List<ExperienceSaveBean> expBean2ExpSaveBean(ExperienceBean onLineBean) {
        // The result is never null: a null bean or an empty info list yields an empty list, and
        // otherwise there is one save bean per info, in the same order.
        List<ExperienceSaveBean> experienceBeans = new LinkedList<ExperienceSaveBean>();
        if (onLineBean != null && onLineBean.getExperienceInfos().size() > 0) {
            for (int i = 0; i < onLineBean.getExperienceInfos().size(); i++) {
                ExperienceSaveBean saveBean = new ExperienceSaveBean();
                ExperienceInfo experienceInfo = onLineBean.getExperienceInfos().get(i);
                saveBean.setExpId(experienceInfo.getId());
                saveBean.setTitle(experienceInfo.getTitle());
                saveBean.setContent(experienceInfo.getContent());
                saveBean.setCommentNum(experienceInfo.getCommentNum());
                saveBean.setLikeNum(experienceInfo.getLikeNumber());
                saveBean.setCreateTime(experienceInfo.getCreateTime());
                saveBean.setUpdateTime(experienceInfo.getUpdateTime());
                saveBean.setLiked(experienceInfo.isliked());
                saveBean.setReadNum(experienceInfo.getReadNumber());
                // The online coordinates are doubles and are narrowed to float for storage, so
                // some precision can be lost.
                saveBean.setX((float) experienceInfo.getX());
                saveBean.setY((float) experienceInfo.getY());
                saveBean.setUserId(experienceInfo.getUserId());
                // The attachments are stored as their JSON string; saveBean2ExpInfo later rebuilds
                // them through string2AttList.
                saveBean.setAttatchment(experienceInfo.getAttachJsonString());
                // Each row is stamped with the currently logged-in user id from SettingUtil, not
                // the author id set above.
                saveBean.setLoginUserId(SettingUtil.getInstance().getUserId());
                experienceBeans.add(saveBean);
            }
            return experienceBeans;
        }
        return experienceBeans;
    }


    /**
     * 将数据库的Bean转成ExperienceInfo（用于显示）
     */
    public static ExperienceInfo saveBean2ExpInfo(ExperienceSaveBean experienceSaveBean) {
        ExperienceInfo experienceInfo = new ExperienceInfo();
        experienceInfo.setX(experienceSaveBean.getX());
        experienceInfo.setY(experienceSaveBean.getY());
        experienceInfo.setIsliked(experienceSaveBean.isLiked());
        experienceInfo.setUserId(experienceSaveBean.getUserId());
        experienceInfo.setId(experienceSaveBean.getExpId());
        experienceInfo.setCommentNum(experienceSaveBean.getCommentNum());
        experienceInfo.setLikeNumber(experienceSaveBean.getLikeNum());
        experienceInfo.setReadNumber(experienceSaveBean.getReadNum());
        experienceInfo.setTitle(experienceSaveBean.getTitle());
        experienceInfo.setContent(experienceSaveBean.getContent());
        experienceInfo.setCreateTime(experienceSaveBean.getCreateTime());
        experienceInfo.setUpdateTime(experienceSaveBean.getUpdateTime());
        // string2AttList returns a list even when the stored string fails to parse, so a bad
        // attachment string leaves this info with fewer or no attachments instead of failing.
        experienceInfo.setAttachmentBeans(string2AttList(experienceSaveBean.getAttatchment()));

        // Only the first attachment whose x and y are both nonzero overrides the stored position.
        // For attachments (0, 30.5) then (120.1, 30.5), the first is skipped because x is zero,
        // and the second sets the position to 120.1, 30.5.
        boolean isSetPos = false;
        List<PhotoInfo> photoInfo = new LinkedList<>();
        // Maps each attachment's index to its own photo list, so the display can group photos by
        // attachment while photoInfo holds all of them in attachment order.
        Map<Integer, List<PhotoInfo>> picMap = new HashMap<>();
        if (experienceInfo.getAttachmentBeans() != null) {
            for (int j = 0; j < experienceInfo.getAttachmentBeans().size(); j++) {
                ExperienceAttachmentBean experienceAttachmentBean = experienceInfo.getAttachmentBeans().get(j);
                if (!isSetPos && (experienceAttachmentBean.getY() != 0 && experienceAttachmentBean.getX() != 0)) {
                    experienceInfo.setX(experienceAttachmentBean.getX());
                    experienceInfo.setY(experienceAttachmentBean.getY());
                    isSetPos = true;
                }
                List<PhotoInfo> photos = experienceAttachmentBean.getPhotos();
                picMap.put(j, photos);
                // The same map object is set on each pass, so after the loop it holds every
                // attachment's entry.
                experienceInfo.setPicMap(picMap);
                photoInfo.addAll(photos);
            }
            experienceInfo.setPhotoList(photoInfo);
            return experienceInfo;
        }
        return experienceInfo;
    }

    /**
     * 将数据库Bean列表转为线上Bean列表，最多返回pageCount条
     */
    public static List<ExperienceInfo> saveExpBean2ExpInfo(List<ExperienceSaveBean> saveBeans, int pageCount) {
        // Every saved bean is converted before the list is cut to the page size.
        List<ExperienceInfo> expList = new LinkedList<ExperienceInfo>();
        if (saveBeans == null || saveBeans.size() == 0) {
            return expList;
        }
        for (int i = 0; i < saveBeans.size(); i++) {
            ExperienceInfo experienceInfo = saveBean2ExpInfo(saveBeans.get(i));
            expList.add(experienceInfo);
        }
        // For example, 25 saved beans with a pageCount of 10 return the first 10 converted infos.
        // A pageCount of 0 or less gives an empty list whenever there is at least one bean.
        if (expList.size() > pageCount) {
            List<ExperienceInfo> retList = new LinkedList<ExperienceInfo>();
            for (int i = 0; i < pageCount; i++) {
                retList.add(expList.get(i));
            }
            return retList;
        }
        return expList;
    }


    /***
     * 将附件的JSON字符串解析为附件列表（含经纬度和图片）
     */
    public static List<ExperienceAttachmentBean> string2AttList(String jsonString) {
        // The loop fills ret as it goes, so if an exception occurs partway through, the
        // attachments parsed before it are still returned.
        List<ExperienceAttachmentBean> ret = new LinkedList<ExperienceAttachmentBean>();
        try {
            JSONArray attArray = new JSONArray(jsonString);
            if (attArray != null && attArray.length() > 0) {
                for (int j = 0; j < attArray.length(); j++) {
                    ExperienceAttachmentBean attachmentBean = new ExperienceAttachmentBean();
                    JSONObject attObj = (JSONObject) attArray.get(j);
                    // x and y are required. A missing or non-numeric value throws, which stops
                    // parsing at this attachment.
                    float attX = (float) attObj.getDouble("x");
                    float attY = (float) attObj.getDouble("y");
                    attachmentBean.setX(attX);
                    attachmentBean.setY(attY);
                    // photos is also required: if the key is absent, getJSONArray throws, so
                    // neither this attachment nor any later one is added.
                    JSONArray photos = attObj.getJSONArray("photos");
                    if (photos != null) {
                        List<PhotoInfo> photoInfoList = new LinkedList<PhotoInfo>();
                        for (int k = 0; k < photos.length(); k++) {
                            PhotoInfo photoInfo = new PhotoInfo();
                            JSONObject photoObj = (JSONObject) photos.get(k);
                            // The photo fields use the opt getters, so a missing field gets a
                            // default value instead of aborting the parse.
                            long photoId = photoObj.optLong("photoId");
                            String thuml = photoObj.optString("thumUrl");
                            String url = photoObj.optString("url");
                            String videoUrl = photoObj.optString("videoUrl");
                            photoInfo.setPhotoId(photoId);
                            photoInfo.setThumUrl(thuml);
                            photoInfo.setUrl(url);
                            photoInfo.setVideoUrl(videoUrl);
                            photoInfoList.add(photoInfo);
                        }
                        attachmentBean.setPhotos(photoInfoList);
                    }
                    ret.add(attachmentBean);
                }
                return ret;
            } else {
                return ret;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }
    }


    /**
     * ********* 处理线上ExperienceBean***********
     * <p/>
     * 1 对线上体验bean处理，主要是把图片提取出来并求出经纬度对应 为了显示时方便
     */
    public static ExperienceBean dealOnLineExpBean(ExperienceBean onLineExpBean) {
        // The bean is changed in place and the same reference is returned. A null bean or a null
        // info list is handed back unchanged.
        if (onLineExpBean == null || onLineExpBean.getExperienceInfos() == null) {
            return onLineExpBean;
        }
        for (int i = 0; i < onLineExpBean.getExperienceInfos().size(); i++) {
            // The position flag is reset for each info, so each experience takes its position from
            // its own first attachment with nonzero coordinates, using the same rule as
            // saveBean2ExpInfo.
            boolean isSetPos = false;
            ExperienceInfo experienceInfo = onLineExpBean.getExperienceInfos().get(i);
            List<PhotoInfo> photoInfo = new LinkedList<>();
            Map<Integer, List<PhotoInfo>> picMap = new HashMap<>();
            if (experienceInfo.getAttachmentBeans() != null) {
                for (int j = 0; j < experienceInfo.getAttachmentBeans().size(); j++) {
                    ExperienceAttachmentBean experienceAttachmentBean = experienceInfo.getAttachmentBeans().get(j);
                    if (!isSetPos && (experienceAttachmentBean.getY() != 0 && experienceAttachmentBean.getX() != 0)) {
                        experienceInfo.setX(experienceAttachmentBean.getX());
                        experienceInfo.setY(experienceAttachmentBean.getY());
                        isSetPos = true;
                    }
                    List<PhotoInfo> photos = experienceAttachmentBean.getPhotos();
                    picMap.put(j, photos);
                    experienceInfo.setPicMap(picMap);
                    photoInfo.addAll(photos);
                }
                // The flat photo list is set only when the info has attachments; infos without any
                // keep their existing photo list.
                onLineExpBean.getExperienceInfos().get(i).setPhotoList(photoInfo);
            }
        }
        return onLineExpBean;
    }


    /**
     * Writes the title, content and create time of every stored experience row to the debug log
     * under the tag "##".
     */
    public static void logSaveBean() {
        List<ExperienceSaveBean> allExperienceBean = OperDb.getInstance().getAllExperienceBean();
        for (int i = 0; i < allExperienceBean.size(); i++) {
            ExperienceSaveBean experienceSaveBean = allExperienceBean.get(i);
            Debuglog.d("##", "saveBean-->" +
                    "title " + " " + experienceSaveBean.getTitle() +
                    "-->" +
                    " content :" + experienceSaveBean.getContent() +
                    "-->" +
                    "createTime " + " :" + experienceSaveBean.getCreateTime());
        }
    }
}
