/*
 * Converts experience records between the display form (ExperienceInfo), the stored database row
 * (ExperienceSaveBean) and the upload form (SendExperienceBean), and drives sending, resending and
 * deleting them. A send with media goes sendExperience, then sendHavePicExperience, then
 * sendPicCallBack or sendExpPicFailed, then HttpServicesImp.sendExperience with the shared static
 * callBack, and ends in sendExpSuccess or sendExpFailed. Those two update the row found by flag
 * time and post a SendExperienceSuccessEvent through ExperienceLogic. Stored send states are 0
 * after success, 1 while a resend runs, 2 after failure and 3 for unsent rows at auto-resend
 * start. Partly failed uploads are kept as semicolon-separated records of comma-separated fields,
 * so a retry uploads only the failed items.
 */
package com.synoria.chat.logic;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.chat.bean.ExperienceAttachmentBean;
import com.synoria.chat.bean.ExperienceBean;
import com.synoria.chat.bean.ExperienceInfo;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.chat.bean.SendExperienceBean;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.db.OperDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.FileUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.views.DelDialog;
import com.synoria.views.TranslateDialog;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static helpers. The one piece of shared state is the static callBack field, which handles
 * the server reply for every send, whether it is a first try or a resend.
 */
public class ExperienceUtils {
	/**
	 * Builds one save bean per ExperienceInfo, in list order. A null bean or a null info list
	 * gives an empty list, never null. Each row is stamped with the logged-in user id from
	 * SettingUtil, so rows belong to the current account.
	 */
	public static List<ExperienceSaveBean> expBean2ExpSaveBean(ExperienceBean experienceBean){
		List<ExperienceSaveBean> experienceSaveBeans = new LinkedList<ExperienceSaveBean>();
		if(experienceBean == null || experienceBean.getExperienceInfos() == null){
			return experienceSaveBeans;
		}

		if(experienceBean != null && experienceBean.getExperienceInfos().size() > 0){
			for (int i = 0; i < experienceBean.getExperienceInfos().size(); i++) {
				ExperienceSaveBean experienceSaveBean = new ExperienceSaveBean();
				ExperienceInfo experienceInfo = experienceBean.getExperienceInfos().get(i);
				experienceSaveBean.setExpId(experienceInfo.getId());
				experienceSaveBean.setTitle(experienceInfo.getTitle());
				experienceSaveBean.setContent(experienceInfo.getContent());
				experienceSaveBean.setCommentNum(experienceInfo.getCommentNum());
				experienceSaveBean.setLikeNum(experienceInfo.getLikeNumber());
				experienceSaveBean.setCreateTime(experienceInfo.getCreateTime());
				experienceSaveBean.setUpdateTime(experienceInfo.getUpdateTime());
				experienceSaveBean.setLiked(experienceInfo.isliked());
				experienceSaveBean.setReadNum(experienceInfo.getReadNumber());
				experienceSaveBean.setX((float)experienceInfo.getX());
				experienceSaveBean.setY((float)experienceInfo.getY());
				experienceSaveBean.setUserId(experienceInfo.getUserId());
				experienceSaveBean.setCity(experienceInfo.getCity());
				experienceSaveBean.setAttatchment(experienceInfo.getAttachJsonString());
				experienceSaveBean.setLoginUserId(SettingUtil.getInstance().getUserId());
				// exp3 holds the rank, exp1 flags a deleted experience
				experienceSaveBean.setExp3(experienceInfo.getRank() + "");
				if(experienceInfo.isDelete()){
					experienceSaveBean.setExp1(1);
				}else{
					experienceSaveBean.setExp1(0);
				}
				experienceSaveBeans.add(experienceSaveBean);
			}
		}
		return experienceSaveBeans;
	}
	/**
	 * Reverse of expBean2ExpSaveBean. It also restores upload state and rebuilds the attachment
	 * list, the flat photo list and the per-attachment picture map. The argument must not be null.
	 */
	public static ExperienceInfo saveBean2ExpInfo(ExperienceSaveBean experienceSaveBean){
		ExperienceInfo info = new ExperienceInfo();
		info.setX(experienceSaveBean.getX());
		info.setY(experienceSaveBean.getY());
		info.setIsliked(experienceSaveBean.isLiked());
		info.setUserId(experienceSaveBean.getUserId());
		info.setId(experienceSaveBean.getExpId());
		info.setCommentNum(experienceSaveBean.getCommentNum());
		info.setLikeNumber(experienceSaveBean.getLikeNum());
		info.setReadNumber(experienceSaveBean.getReadNum());
		info.setTitle(experienceSaveBean.getTitle());
		info.setCity(experienceSaveBean.getCity());
		info.setContent(experienceSaveBean.getContent());
		info.setSendState(experienceSaveBean.getSendState());
		info.setPhotoString(experienceSaveBean.getPhotoString());
		info.setVideoString(experienceSaveBean.getVideoString());
		info.setFlagTime(experienceSaveBean.getFlagTime());
		info.setCreateTime(experienceSaveBean.getCreateTime());
		info.setUpdateTime(experienceSaveBean.getUpdateTime());
		// string2AttList returns an empty list for null or malformed JSON, so the attachment loop
		// below then runs zero times.
		info.setAttachmentBeans(string2AttList(experienceSaveBean.getAttatchment()));
		info.setSuccessPictureString(experienceSaveBean.getSuccessPictureString());
		info.setFailedPictureString(experienceSaveBean.getFailedPictureString());
		info.setVideoSaveString(experienceSaveBean.getVideoSaveString());
		info.setPhotoSaveString(experienceSaveBean.getPhotoSaveString());
		info.setVideoPicNumber(experienceSaveBean.getVideoPicNumber());
		// exp2 holds the "some pictures failed to upload" flag, which sendExpFailed writes.
		// expBean2SendExpBean passes it on so a resend retries only the failed media.
		info.setPictureSendFailed(experienceSaveBean.isExp2());
		String ratingString = experienceSaveBean.getExp3();
		// Parsing null or non-numeric text throws. The exception is caught and the rank falls back
		// to 5, so "3.5" gives 3.5f while "" or null gives 5.
		try {
			float r = Float.parseFloat(ratingString);
			info.setRank(r);
		} catch (Exception e) {
			info.setRank(5);
		}
		// exp1 equal to 1 marks a soft-deleted row. expBean2ExpSaveBean and deleteFriendExp write
		// it the same way.
		if(experienceSaveBean.getExp1() == 1){
			info.setDelete(true);
		}else{
			info.setDelete(false);
		}
		List<PhotoInfo> photoList = new LinkedList<PhotoInfo>();
		Map<Integer,List<PhotoInfo>> picMap = new HashMap<Integer, List<PhotoInfo>>();
		if(info.getAttachmentBeans() != null){
			// Only the first attachment whose x and y are both non-zero replaces the stored
			// coordinates. An attachment at x=0, y=5 is passed over, and any match after the first
			// is ignored.
			boolean canSet = false;
			for (int i = 0; i < info.getAttachmentBeans().size(); i++) {
				ExperienceAttachmentBean experienceAttachmentBean = info.getAttachmentBeans().get(i);
				if(!canSet && experienceAttachmentBean.getY() != 0 && experienceAttachmentBean.getX() != 0){
					info.setX(experienceAttachmentBean.getX());
					info.setY(experienceAttachmentBean.getY());
					canSet = true;
				}
				List<PhotoInfo> picInfos = experienceAttachmentBean.getPhotos();
				// The map key is the attachment's position. photoList joins all attachments'
				// photos in that same order, so attachments [2 photos, 1 photo] give a photoList
				// of 3 entries.
				picMap.put(i, picInfos);
				info.setPicMap(picMap);
				photoList.addAll(picInfos);
			}
			info.setPhotoList(photoList);
		}

		return info;
	}
	/**
	 * Converts every row first. When isLimit is true, state acts as a maximum count and only the
	 * first state entries are kept. For example, 12 rows with state 10 returns the first 10. A
	 * null or empty input gives an empty list.
	 */
	public static List<ExperienceInfo> saveExpBean2ExpInfo(List<ExperienceSaveBean> experienceSaveBeans, int state,boolean isLimit){
		List<ExperienceInfo> experienceInfos = new LinkedList<ExperienceInfo>();
		if(experienceSaveBeans == null || experienceSaveBeans.size() == 0){
			return experienceInfos;
		}
		for (int i = 0; i < experienceSaveBeans.size(); i++) {
			ExperienceSaveBean saveBean = experienceSaveBeans.get(i);
			experienceInfos.add(saveBean2ExpInfo(saveBean));
		}
		if(isLimit){
			if(experienceInfos.size() > state){
				List<ExperienceInfo> infos = new LinkedList<ExperienceInfo>();
				for (int i = 0; i < state; i++) {
					infos.add(experienceInfos.get(i));
				}
				return infos;
			}
		}

		return experienceInfos;
	}

	/**
	 * Expects a JSON array of objects. Each object needs x, y (read with getDouble) and a photos
	 * array (read with getJSONArray), and a missing one throws. Any exception ends parsing, and
	 * the attachments built before it are returned, so a bad third object leaves a list of two.
	 */
	public static List<ExperienceAttachmentBean> string2AttList(String attString){
		List<ExperienceAttachmentBean> attachmentBeans = new LinkedList<ExperienceAttachmentBean>();
		try {
			JSONArray array = new JSONArray(attString);
			if(array.length() > 0){
				for (int i = 0; i < array.length(); i++) {
					ExperienceAttachmentBean attachmentBean = new ExperienceAttachmentBean();
					JSONObject object = (JSONObject) array.get(i);
					float x = (float) object.getDouble("x");
					float y = (float) object.getDouble("y");
					attachmentBean.setX(x);
					attachmentBean.setY(y);
					JSONArray photos = object.getJSONArray("photos");
					if(photos != null){
						List<PhotoInfo> picInfos = new LinkedList<PhotoInfo>();
						for (int j = 0; j < photos.length(); j++) {
							PhotoInfo photoInfo = new PhotoInfo();
							JSONObject picObject = (JSONObject) photos.get(j);
							// The opt readers return 0 or an empty string for missing keys instead
							// of throwing, so photo fields are optional.
							long id = picObject.optLong("photoId");
							String thumUrl = picObject.optString("thumUrl");
							String url = picObject.optString("url");
							String videoUrl = picObject.optString("videoUrl");
							photoInfo.setPhotoId(id);
							photoInfo.setThumUrl(thumUrl);
							photoInfo.setUrl(url);
							photoInfo.setVideoUrl(videoUrl);
							picInfos.add(photoInfo);
						}
						attachmentBean.setPhotos(picInfos);
					}
					attachmentBeans.add(attachmentBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return attachmentBeans;
	}

	/**
	 * Fills photoList and picMap in place for beans received from the server and returns the same
	 * bean. Unlike saveBean2ExpInfo, it never changes coordinates. Infos with a null attachment
	 * list keep whatever photo list they already had.
	 */
	public static ExperienceBean dealOnLineExpBean(ExperienceBean bean){
		if(bean != null && bean.getExperienceInfos() != null){
			for (int i = 0; i < bean.getExperienceInfos().size(); i++) {
				ExperienceInfo experienceInfo = bean.getExperienceInfos().get(i);

				List<PhotoInfo> photoList = new LinkedList<PhotoInfo>();
				Map<Integer,List<PhotoInfo>> picMap = new HashMap<Integer, List<PhotoInfo>>();
				if(experienceInfo.getAttachmentBeans() != null){
					for (int j = 0; j < experienceInfo.getAttachmentBeans().size(); j++) {
						ExperienceAttachmentBean experienceAttachmentBean = experienceInfo.getAttachmentBeans().get(j);
						List<PhotoInfo> picInfos = experienceAttachmentBean.getPhotos();
						picMap.put(j, picInfos);
						experienceInfo.setPicMap(picMap);
						photoList.addAll(picInfos);
					}
					bean.getExperienceInfos().get(i).setPhotoList(photoList);
				}
			}
		}

		return bean;
	}

	/**
	 * Chooses the path by send state and owner. A sent experience (state 0) that is your own is
	 * deleted on the server, and the local row is removed only when the reply code is 1. Another
	 * user's sent experience is only marked deleted locally. An unsent one is removed locally by
	 * flag time. Every path except the offline one calls the callback with 1.
	 */
	public static void deleteExperience(final ExperienceInfo experienceInfo,final ClickCallBack clickCallBack){
		if(experienceInfo.getSendState() == 0){
			if(experienceInfo.isMineExp()){
				if(!Tools.isNetworkConnected()){
					Tools.showToast(R.string.sAlertNetError);
					return;
				}
				if(clickCallBack != null){
					// The callback runs before the request is made. A later failure is reported
					// only by the toast.
					clickCallBack.onCallBack(1);
				}
				HttpServicesImp.getInstance().deleteExperienceById(experienceInfo.getId(), new HttpServicesImp.HttpRequestCallBack() {
					
					@Override
					public void onSuccess(String result, boolean isCache) {
						if(!TextUtils.isEmpty(result)){
							try {
								JSONObject object = new JSONObject(result);
								// getInt throws when "code" is missing. That lands in the
								// JSONException handler, which shows the same delete-failed toast.
								int code = object.getInt("code");
								if(code == 1){
									OperDb.getInstance().deleteExperienceById(experienceInfo.getId());
								}else{
									Tools.showToast(R.string.sDeleteFail);
								}
							} catch (JSONException e) {
								Tools.showToast(R.string.sDeleteFail);
								e.printStackTrace();
							}
						}else{
							Tools.showToast(R.string.sDeleteFail);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						Tools.showToast(R.string.sDeleteFail);
					}
				});
			}else {
				if(experienceInfo.isPersonalExp()){
					SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
					event.setDelete(true);
					// The event takes an int id, so the long id is cast. For personal experiences,
					// listeners get the delete event before the row is marked.
					int expId = (int) experienceInfo.getId();
					event.setExpId(expId);
					ExperienceLogic.getInstance().notificationChange(event);
				}
				deleteFriendExp(experienceInfo.getId(), experienceInfo.isPersonalExp());
				if(clickCallBack != null){
					clickCallBack.onCallBack(1);
				}

			}
		}else{
			// Unsent rows have no server id. Flag time is the key that identifies them, and the
			// send callbacks use the same key.
			OperDb.getInstance().deleteExperienceByTime(experienceInfo.getFlagTime());
			if(clickCallBack != null){
				clickCallBack.onCallBack(1);
			}
		}
	}
	/**
	 * Soft delete: sets exp1 to 1 on the stored row and saves it. If no row has that id, nothing
	 * happens.
	 */
	public static void deleteFriendExp(long expId,boolean isAllExp){
			ExperienceSaveBean findExperienceById = OperDb.getInstance().getExperienceById(expId);
			if(findExperienceById != null){
				findExperienceById.setExp1(1);
				OperDb.getInstance().updateExperience(findExperienceById);
			}
	}
	/**
	 * Splits both strings on commas. A path counts as an image when it contains jpg, JPG, jpeg,
	 * JPEG, png or PNG anywhere in it; any other path is treated as a video. Thumbnails are taken
	 * in order, one per video, not one per position. For example, "a.jpg,b.mp4,c.png,d.mp4" with
	 * thumbnails "t1,t2" gives b the thumbnail t1 and d the thumbnail t2. Videos beyond the number
	 * of thumbnails get none.
	 */
	public static List<ImageItem> photoString2ImageItem(String photoString,String videoThumbString){
		List<ImageItem> images = new LinkedList<ImageItem>();
		String[] photoArray = null;
		String[] videoArray = null;
		if(!TextUtils.isEmpty(photoString)){
			photoArray = photoString.split(",");
		}
		if(!TextUtils.isEmpty(videoThumbString)){
			videoArray = videoThumbString.split(",");
		}
		if(photoArray != null){
			int videoThumbIndex = 0;
			for (int i = 0; i < photoArray.length; i++) {
				ImageItem imageItem = new ImageItem();
				String path = photoArray[i];
				if(path.contains("jpg") || path.contains("JPG") || path.contains("jpeg") || path.contains("JPEG") || path.contains("png") || path.contains("PNG")){
					imageItem.setVideo(false);
					imageItem.setSourcePath(path);
					imageItem.setZipPath(path);
				}else{
					imageItem.setVideo(true);
					imageItem.setZipPath(path);
					if(videoArray != null && videoArray.length > videoThumbIndex){
						imageItem.setVideoThumbPath(videoArray[videoThumbIndex]);
						videoThumbIndex = videoThumbIndex + 1;
					}

				}
				images.add(imageItem);
			}
		}
		return images;
	}
	/**
	 * A null bean is ignored. A bean whose earlier upload partly failed is rebuilt from its stored
	 * success and failed strings, so only the failed media is uploaded again. Otherwise any photo
	 * or video goes through the upload path, and text alone is sent directly.
	 */
	public static void sendExperience(final SendExperienceBean experienceBean){
		if(experienceBean == null){
			return;
		}
		if(experienceBean.isPictureSendFailed()){
			List<PhotoInfo> failPics = new LinkedList<PhotoInfo>();
			List<PhotoInfo> successPics = new LinkedList<PhotoInfo>();
			if(!TextUtils.isEmpty(experienceBean.getFailedPicString())){
				// Each failed record is "index,photoPath,videoPath", matching what
				// sendExpPicFailed writes. For example, "2,/a.jpg,null" gives index 2 and the
				// literal video path "null". Records that do not split into exactly three fields,
				// or whose index is not a number, are skipped.
				String[] pictures = experienceBean.getFailedPicString().split(";");
				if(pictures != null && pictures.length > 0){
					for (int i = 0; i < pictures.length; i++) {
						String picUrl = pictures[i];
						String[] picArray = picUrl.split(",");
						if(picArray.length == 3){
							try {
							PhotoInfo photo = new PhotoInfo();
							String picIndex = picArray[0];
							String photoUrl = picArray[1];
							String videoPath = picArray[2];
							
								photo.setPicIndex(Integer.parseInt(picIndex));
								photo.setPhotoPath(photoUrl);
								photo.setVideoPath(videoPath);
								failPics.add(photo);
							} catch (Exception e) {
								continue;
							}

						}
					}
				}
			}
			// Each success record is "index,thumUrl,url,videoUrl", for example
			// "0,t.jpg,u.jpg,null". A record with a field count other than four, or a bad index,
			// is skipped.
			if(!TextUtils.isEmpty(experienceBean.getSuccessPicString())){
				String[] successPictureString = experienceBean.getSuccessPicString().split(";");
				if(successPictureString != null && successPictureString.length > 0){
					for (int i = 0; i < successPictureString.length; i++) {
						String picString = successPictureString[i];
						String[] successArray = picString.split(",");
						if(successArray != null && successArray.length == 4){
							try {
								PhotoInfo photoInfo = new PhotoInfo();
								int picIndex = Integer.parseInt(successArray[0]);
								String thumUrl = successArray[1];
								String url = successArray[2];
								String videoUrl = successArray[3];
								photoInfo.setPicIndex(picIndex);
								photoInfo.setThumUrl(thumUrl);
								photoInfo.setUrl(url);
								photoInfo.setVideoUrl(videoUrl);
								successPics.add(photoInfo);
							} catch (Exception e) {
								continue;
							}
						}
					}
				}
			}
			// Earlier successes stay on the bean as photos and the failed items go into a separate
			// list. sendPicCallBack and sendExpPicFailed later use both to put new results back
			// into their original slots.
			experienceBean.setPhotos(successPics);
			experienceBean.setFailedPhotoInfo(failPics);
			StringBuilder photoBuilder = new StringBuilder();
			StringBuilder videoBuilder = new StringBuilder();
			for (int i = 0; i < failPics.size(); i++) {
				// For a failed item with a real video path (not empty and not "null"), the video
				// path goes into the photo builder and the photo path into the video builder.
				// Without one, the photo path goes into the photo builder and the video field into
				// the video builder.
				if(!TextUtils.isEmpty(failPics.get(i).getVideoPath()) && !failPics.get(i).getVideoPath().equals("null")){
						photoBuilder.append(failPics.get(i).getVideoPath());
						videoBuilder.append(failPics.get(i).getPhotoPath());
						if(i != -failPics.size() - 1){
							photoBuilder.append(",");
							videoBuilder.append(",");
						}
				}else{
					photoBuilder.append(failPics.get(i).getPhotoPath());
					videoBuilder.append(failPics.get(i).getVideoPath());
					if(i != -failPics.size() - 1){
						photoBuilder.append(",");
						videoBuilder.append(",");
					}
				}
			}
			experienceBean.setPhotoString(photoBuilder.toString());
			experienceBean.setVideoString(videoBuilder.toString());
			sendHavePicExperience(experienceBean);
		}else{
			// Despite its name, the flag is true when either the photo string or the video string
			// is non-empty. So "a.jpg" with an empty video string still takes the upload path.
			boolean hasVideo = false;
			if(!TextUtils.isEmpty(experienceBean.getPhotoString()) || !TextUtils.isEmpty(experienceBean.getVideoString())){
				hasVideo = true;
			}
			if(hasVideo){
				sendHavePicExperience(experienceBean);
			}else{
				// Text-only send: no upload step. The shared callBack handles the server reply.
				HttpServicesImp.getInstance().sendExperience(experienceBean,hasVideo,callBack);
			}
		}

			

	}

	/**
	 * The save strings are split into arrays and kept on the bean so deletePic can remove those
	 * files after a successful send. The photo and video strings become the path arrays to upload,
	 * and each stays null when its string is empty.
	 */
	public static void sendHavePicExperience(final SendExperienceBean experienceBean){
		if(!TextUtils.isEmpty(experienceBean.getPhotoSaveString())){
			String[] photoNames = experienceBean.getPhotoSaveString().split(",");
			experienceBean.setPhotoArray(photoNames);
		}
		if(!TextUtils.isEmpty(experienceBean.getVideoSaveString())){
			String[] videoNames = experienceBean.getVideoSaveString().split(",");
			experienceBean.setVideoArray(videoNames);
		}
		String[] photoPath = null;
		String[] videoPath = null;
		if(!TextUtils.isEmpty(experienceBean.getPhotoString())){
			photoPath = experienceBean.getPhotoString().split(",");
		
		}
		if(!TextUtils.isEmpty(experienceBean.getVideoString())){
			videoPath = experienceBean.getVideoString().split(",");
		
		}
		SendPhotoUtils.uploadPhotos4(photoPath, videoPath, "expperience",new SendPhotoUtils.SendPhotoCallback() {
			@Override
			public void success(List<PhotoInfo> photoInfos) {
				boolean isOk = true;
				for(int i = 0; i < photoInfos.size(); i++){
					// A result still flagged as local counts as not uploaded. A single such entry
					// sends the whole batch down the partial-failure path. Null entries are
					// skipped by this check.
					if((photoInfos.get(i)!= null) && photoInfos.get(i).isbLocal()){
						isOk = false;
						break;
					}
				}
				if(!isOk){
					// Appends a timestamped line with the experience content to newExperience.txt
					// under the zip path before recording the failure.
					Utils.writeLog(Tools.getSecondTime()+" Send Picture Failed" + experienceBean.getContent(), "newExperience.txt", Utils.getZipPath());
					sendExpPicFailed(photoInfos, experienceBean);
				}else{
					sendPicCallBack(photoInfos, experienceBean);
				}
			}
		});
	}
	/**
	 * Splits the upload results into the success and failed strings that sendExperience reads
	 * back. The index is the result's position unless failedPhotoInfo has the same size as the
	 * results, as on a retry. In that case each result keeps its original index. Null results are
	 * left out of both strings. Ends by storing the bean as failed.
	 */
	public static void sendExpPicFailed(List<PhotoInfo> photoInfos,SendExperienceBean experienceBean){
		StringBuilder successPicString = new StringBuilder();
		StringBuilder failedPicString = new StringBuilder();
		for (int i = 0; i < photoInfos.size(); i++) {
			PhotoInfo photo = photoInfos.get(i);
			int picIndex = i;
			List<PhotoInfo> failedPhotoInfos = experienceBean.getFailedPhotoInfo();
			if(failedPhotoInfos != null && failedPhotoInfos.size() == photoInfos.size()){
				picIndex = failedPhotoInfos.get(i).getPicIndex();
			}
			if(photo != null){
				if(photo.isbLocal()){
					// Example: on a first try of three items where only the item at position 1 is
					// still local, the failed string becomes "1,<url>,null;" and the other two go
					// into the success string.
					failedPicString.append(picIndex);
					failedPicString.append(",");
					failedPicString.append(photo.getUrl());
					failedPicString.append(",");
					if(photo.getVideoUrl() == null){
						failedPicString.append("null");
					}else{
						failedPicString.append(photo.getVideoUrl());
					}
					failedPicString.append(";");
				}else{
					successPicString.append(picIndex);
					successPicString.append(",");
					successPicString.append(photo.getThumUrl());
					successPicString.append(",");
					successPicString.append(photo.getUrl());
					successPicString.append(",");
					if(photo.getVideoUrl() != null){
						successPicString.append(photo.getVideoUrl());
					}else{
						successPicString.append("null");
					}
					successPicString.append(";");
				}
			}

		}
		// Successes from earlier attempts are added back so the stored success string stays
		// complete. Without this, the next retry would lose items that had already uploaded.
		if(experienceBean.getPhotos() != null && experienceBean.getPhotos().size() > 0){
			for (int i = 0; i < experienceBean.getPhotos().size(); i++) {
				PhotoInfo photo = experienceBean.getPhotos().get(i);
				successPicString.append(photo.getPicIndex());
				successPicString.append(",");
				successPicString.append(photo.getThumUrl());
				successPicString.append(",");
				successPicString.append(photo.getUrl());
				successPicString.append(",");
				if(photo.getVideoUrl() != null){
					successPicString.append(photo.getVideoUrl());
				}else{
					successPicString.append("null");
				}
				successPicString.append(";");
			}
		}
		experienceBean.setSuccessPicString(successPicString.toString());
		experienceBean.setFailedPicString(failedPicString.toString());
		experienceBean.setPictureSendFailed(true);
		sendExpFailed(experienceBean);
	}
	/**
	 * Shared reply handler for every send. An empty reply, a code other than "1" or a JSON error
	 * marks the send as failed. On success, createTime and Id are read with throwing getters, so a
	 * missing field also counts as failure. Both are set before sendExpSuccess because it writes
	 * them to the row and the event.
	 */
	static HttpServicesImp.SendExpCallBack callBack = new HttpServicesImp.SendExpCallBack() {

		@Override
		public void sendExpCallBack(SendExperienceBean experienceBean, String result,
				boolean isCache) {
			if(TextUtils.isEmpty(result)){
				sendExpFailed(experienceBean);
				return;
			}
			try {
				JSONObject object = new JSONObject(result);
				String code = object.optString("code");
				// optString turns a numeric code into text, so both 1 and "1" in the reply match.
				if("1".equals(code)){
					long createTime = object.getLong("createTime");
					experienceBean.setCreateTime(createTime);
					experienceBean.setExpId(object.getInt("Id"));
					// Local media files are deleted only after the server accepts the experience,
					// so a failed send keeps them for a retry.
					ExperienceUtils.deletePic(experienceBean);
					experienceBean.getPicBeans();
					ExperienceUtils.sendExpSuccess(experienceBean);
				}else{
					sendExpFailed(experienceBean);
				}
			} catch (JSONException e) {
				sendExpFailed(experienceBean);
				e.printStackTrace();
			}


		}
	};

	/**
	 * Resends every waiting or failed row. Each row is copied into a send bean with a blank title.
	 * The partial-upload strings are not copied, so the plain media path of sendExperience is
	 * taken. Before each send, the row is set to state 1 and an event with state 1 is posted, so
	 * listeners can show progress.
	 */
	public static void autoSend(){
		List<ExperienceSaveBean> experienceSaveBeans = OperDb.getInstance().getWaittingFailedSendExperience();
		List<SendExperienceBean> sendExperienceBeans = new LinkedList<SendExperienceBean>();
		if(experienceSaveBeans != null && experienceSaveBeans.size() > 0){
			for (int i = 0; i < experienceSaveBeans.size(); i++) {
				SendExperienceBean experienceBean = new SendExperienceBean();
				ExperienceSaveBean saveBean = experienceSaveBeans.get(i);
				experienceBean.setX(saveBean.getX());
				experienceBean.setY(saveBean.getY());
				experienceBean.setFlagTime(saveBean.getFlagTime());
				experienceBean.setCreateTime(saveBean.getCreateTime());
				experienceBean.setCity(saveBean.getCity());
				experienceBean.setTitle("");
				experienceBean.setContent(saveBean.getContent());
				experienceBean.setPhotoString(saveBean.getPhotoString());
				experienceBean.setVideoString(saveBean.getVideoString());
				experienceBean.setVideoSaveString(saveBean.getVideoSaveString());
				experienceBean.setPhotoSaveString(saveBean.getPhotoSaveString());
				sendExperienceBeans.add(experienceBean);
			}
		}
		if(sendExperienceBeans.size() > 0){
			for (int i = 0; i < sendExperienceBeans.size(); i++) {
				SendExperienceBean sendExperienceBean = sendExperienceBeans.get(i);
				// The row is looked up again by flag time, the key the success and failure
				// handlers also use to update it.
				ExperienceSaveBean experienceSaveBean = OperDb.getInstance().findExperienceSaveBean(sendExperienceBean.getFlagTime());
				experienceSaveBean.setSendState(1);
				OperDb.getInstance().updateExperience(experienceSaveBean);
				sendExperienceBean.setAutoSend(true);
				SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
				event.setSendState(1);
				ExperienceLogic.getInstance().notificationChange(event);
				ExperienceUtils.sendExperience(sendExperienceBean);
			}
		}

	}

	/**
	 * First sets every row from getAllUnSendExperience to state 3, even when offline. Then it
	 * resends like autoSend, but only with a network and only when Wi-Fi is usable or the traffic
	 * setting returns true. No state-1 events are posted here.
	 */
	public static void autoSendExperience(){
		List<ExperienceSaveBean> sendingExperiences = OperDb.getInstance().getAllUnSendExperience();
		if(sendingExperiences != null && sendingExperiences.size() > 0){
			for (int i = 0; i < sendingExperiences.size(); i++) {
				sendingExperiences.get(i).setSendState(3);
				OperDb.getInstance().updateExperience(sendingExperiences.get(i));
			}
		}
		if(!Utils.isNetworkConnected()){
			return;
		}
		// For example, on mobile data with the setting off, the method returns after the state-3
		// marking and sends nothing.
		if(!(Utils.isWifiOk() || SettingUtil.getInstance().getSnapshotTrafficshotShowState())){
			return;
		}
		List<ExperienceSaveBean> experienceSaveBeans = OperDb.getInstance().getWaittingFailedSendExperience();
		List<SendExperienceBean> sendExperienceBeans = new LinkedList<SendExperienceBean>();
		if(experienceSaveBeans != null && experienceSaveBeans.size() > 0){
			for (int i = 0; i < experienceSaveBeans.size(); i++) {
				SendExperienceBean experienceBean = new SendExperienceBean();
				ExperienceSaveBean saveBean = experienceSaveBeans.get(i);
				experienceBean.setX(saveBean.getX());
				experienceBean.setY(saveBean.getY());
				experienceBean.setFlagTime(saveBean.getFlagTime());
				experienceBean.setCreateTime(saveBean.getCreateTime());
				experienceBean.setCity(saveBean.getCity());
				experienceBean.setTitle("");
				experienceBean.setContent(saveBean.getContent());
				experienceBean.setPhotoString(saveBean.getPhotoString());
				experienceBean.setVideoString(saveBean.getVideoString());
				experienceBean.setVideoSaveString(saveBean.getVideoSaveString());
				experienceBean.setPhotoSaveString(saveBean.getPhotoSaveString());
				sendExperienceBeans.add(experienceBean);
			}
		}
		if(sendExperienceBeans.size() > 0){
			for (int i = 0; i < sendExperienceBeans.size(); i++) {
				SendExperienceBean sendExperienceBean = sendExperienceBeans.get(i);
				ExperienceSaveBean experienceSaveBean = OperDb.getInstance().findExperienceSaveBean(sendExperienceBean.getFlagTime());
				experienceSaveBean.setSendState(1);
				OperDb.getInstance().updateExperience(experienceSaveBean);
				sendExperienceBean.setAutoSend(true);
				ExperienceUtils.sendExperience(sendExperienceBean);
			}
		}
	}


	/**
	 * Unlike the copies in autoSend, this one carries the success and failed picture strings and
	 * the failure flag. A manual resend of a partly uploaded experience therefore retries only the
	 * failed media.
	 */
	public static SendExperienceBean expBean2SendExpBean(ExperienceInfo expinfo){
		SendExperienceBean Bean = new SendExperienceBean();
		Bean.setX((float)expinfo.getX());
		Bean.setY((float)expinfo.getY());
		Bean.setFlagTime(expinfo.getFlagTime());
		Bean.setCreateTime(expinfo.getCreateTime());
		Bean.setCity(expinfo.getCity());
		Bean.setTitle("");
		Bean.setContent(expinfo.getContent());
		Bean.setPhotoString(expinfo.getPhotoString());
		Bean.setVideoString(expinfo.getVideoString());
		Bean.setSuccessPicString(expinfo.getSuccessPictureString());
		Bean.setFailedPicString(expinfo.getFailedPictureString());
		Bean.setPictureSendFailed(expinfo.isPictureSendFailed());
		Bean.setPhotoSaveString(expinfo.getPhotoSaveString());
		Bean.setVideoSaveString(expinfo.getVideoSaveString());
		Bean.setVideoPicNumber(expinfo.getVideoPicNumber());
		return Bean;
	}
	/**
	 * Updates the row found by flag time: state 0, the server's create time and id, and an
	 * attachment JSON built from the uploaded photos. The success event is posted even when no row
	 * is found.
	 */
	public static void sendExpSuccess(SendExperienceBean experienceBean){
		ExperienceSaveBean findExperienceSaveBean = OperDb.getInstance().findExperienceSaveBean(experienceBean.getFlagTime());
		if(findExperienceSaveBean != null){
			findExperienceSaveBean.setSendState(0);
			findExperienceSaveBean.setCreateTime(experienceBean.getCreateTime());
			findExperienceSaveBean.setExpId(experienceBean.getExpId());
			findExperienceSaveBean.setAttatchment(ToJsonUtils.photoInfo2AttachJson(experienceBean.getPhotos()).toString());
			OperDb.getInstance().updateExperience(findExperienceSaveBean);
		}
		SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
		event.setSendState(0);
		event.setCreateTime(experienceBean.getCreateTime());
		event.setFlagTime(experienceBean.getFlagTime());
		event.setPhotoInfos(experienceBean.getPhotos());
		event.setExpId(experienceBean.getExpId());
		ExperienceLogic.getInstance().notificationChange(event);
	}

	/**
	 * Runs after a successful send. A photo path is deleted only when it contains "com.synoria",
	 * while every video path is deleted. If an array's first entry is empty, that whole array is
	 * skipped.
	 */
	public static void deletePic(SendExperienceBean experienceBean){
		if(experienceBean != null){
			String[] picArray = experienceBean.getPhotoArray();
			String[] videoArray = experienceBean.getVideoArray();
			if(picArray != null && !TextUtils.isEmpty(picArray[0])){
				for (int i = 0; i < picArray.length; i++) {
					if(picArray[i].contains("com.synoria")){
						FileUtils.delFile(picArray[i]);
					}
				}
			}
			if(videoArray != null && !TextUtils.isEmpty(videoArray[0])){
				for (int i = 0; i < videoArray.length; i++) {
					FileUtils.delFile(videoArray[i]);
				}
			}
		}
	}


	/**
	 * Stores the success and failed picture strings and the failure flag, then sets state 2. The
	 * event carries only state 2 and is posted even when no row matches the flag time.
	 */
	public static void sendExpFailed(SendExperienceBean experienceBean){
		ExperienceSaveBean findExperienceById2 = OperDb.getInstance().findExperienceSaveBean(experienceBean.getFlagTime());
		if(findExperienceById2 != null){
			findExperienceById2.setSuccessPictureString(experienceBean.getSuccessPicString());
			findExperienceById2.setFailedPictureString(experienceBean.getFailedPicString());
			findExperienceById2.setExp2(experienceBean.isPictureSendFailed());
			findExperienceById2.setSendState(2);
			OperDb.getInstance().updateExperience(findExperienceById2);
		}
		SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
		event.setSendState(2);
		ExperienceLogic.getInstance().notificationChange(event);
	}
	/**
	 * Called when every item uploaded. On a retry (failedPhotoInfo the same size as the results),
	 * each result takes its original index. When earlier successes exist, both lists are merged in
	 * index order. For example, earlier successes at 0 and 2 plus a retried item at 1 give the
	 * order 0, 1, 2. The experience is then sent with the media flag set.
	 */
	public static void sendPicCallBack(List<PhotoInfo> picBeans,SendExperienceBean experienceBean){
		List<PhotoInfo> picInfos = new LinkedList<PhotoInfo>();
		if(picBeans != null && picBeans.size() > 0){
			List<PhotoInfo> failedPhotoInfos = experienceBean.getFailedPhotoInfo();
			if(failedPhotoInfos.size() == picBeans.size()){
				for (int i = 0; i < picBeans.size(); i++) {
					picBeans.get(i).setPicIndex(failedPhotoInfos.get(i).getPicIndex());
				}
			}
		}
		if(experienceBean.getPhotos() != null && experienceBean.getPhotos().size() > 0){
			// total is the combined count. Each index from 0 to total-1 takes at most one item
			// from each list, so only items whose index is below total are carried over.
			int total = picBeans.size() + experienceBean.getPhotos().size();
			for (int i = 0; i < total; i++) {
				for (int j = 0; j < picBeans.size(); j++) {
					if(picBeans.get(j).getPicIndex() == i){
						picInfos.add(picBeans.get(j));
						break;
					}
				}
				for (int j = 0; j < experienceBean.getPhotos().size(); j++) {
					if(experienceBean.getPhotos().get(j).getPicIndex() == i){
						picInfos.add(experienceBean.getPhotos().get(j));
						break;
					}
				}

			}
		}
		// The merged order replaces the list contents in place only when something was merged. A
		// first try with no earlier successes keeps the upload order.
		if(picInfos.size() > 0){
			picBeans.clear();
			picBeans.addAll(picInfos);
		}
		if(experienceBean != null && picBeans != null){
			if(experienceBean.isAutoSend()){
				experienceBean.setPhotos(picBeans);
				HttpServicesImp.getInstance().sendExperience(experienceBean,true, callBack);
			}else{
				experienceBean.setPhotos(picBeans);
				HttpServicesImp.getInstance().sendExperience(experienceBean,true, callBack);
			}
		}else{
			ExperienceUtils.sendExpFailed(experienceBean);
		}

	}

	/**
	 * Removes from addExperiences, in place, every entry whose id is already in experiences, and
	 * every deleted entry, then returns that same list. For example, existing ids {1,2} with
	 * additions {2, 3, 4 (deleted)} leave {3}. The checks sit inside the inner loop, so when
	 * experiences is empty nothing is removed. A null or empty addExperiences is returned
	 * unchanged.
	 */
	public static List<ExperienceInfo> add2Experiences(List<ExperienceInfo> experiences,List<ExperienceInfo> addExperiences){
		if(experiences == null){
			experiences = new LinkedList<ExperienceInfo>();
		}
		if(addExperiences == null || addExperiences.size() == 0){
			return addExperiences;
		}
		for (int i = 0; i < addExperiences.size(); i++) {
			ExperienceInfo info = addExperiences.get(i);
			for (int j = 0; j < experiences.size(); j++) {
				if(experiences.get(j).getId() == info.getId() || info.isDelete()){
					addExperiences.remove(i);
					// Stepping i back after a removal makes the next element, which has moved into
					// slot i, get checked.
					if(i >= 0){
						i = i -1;
					}
					break;
				}
			}
		}
		return addExperiences;

	}

	/**
	 * Shows a dialog with copy, translate and cancel. Copy puts the text on the clipboard and
	 * shows a toast. Translate picks a target language label from the app locale and shows the
	 * result in a TranslateDialog on success; failure does nothing.
	 */
	public static void showCopyDialog(final Context  mContext,final String text){
		final DelDialog delDialog = new DelDialog(mContext);
		delDialog.showCopyView(new DelDialog.DelDialogCallback() {
			
			@Override
			public void onClickBack(int id) {
				if(id == com.synoria.worldlist.R.id.copy_view){
					ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);  
					cm.setText(text);
					Tools.showToast(R.string.sCopySuccess);
					delDialog.dismiss();
				}else if(id == com.synoria.worldlist.R.id.translate_view){
					
					Locale locale = Tools.getAppLocale();
					String translateFromLan = "自动";
					String translateToLan = "自动";
					// The locale text must match "en", "zh_CN" or "fr_FR" exactly. For example,
					// "en_US" matches none of them, so the target label stays the same as the
					// source label.
					if(locale.toString().equals("en")){
						translateToLan = "英文";
					}else if(locale.toString().equals("zh_CN")){
						translateToLan = "中文";
					}else if(locale.toString().equals("fr_FR")){
						translateToLan = "法文";
					}
					YouDaoTranslate.translate(text, translateFromLan, translateToLan, new YouDaoTranslateListener() {
						
						@Override
						public void translateSuccess(String result) {
							TranslateDialog translateDialog = new TranslateDialog(mContext,result);
							translateDialog.show();
						}
						
						@Override
						public void translateFailure() {
						}
					});
					// The menu closes as soon as the translation request starts. The result dialog
					// opens on its own later.
					delDialog.dismiss();
				}else if(id == R.id.cancel_view){
					delDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Saves the list, skipping experiences whose id is already stored in the database
	 * @param experienceSaveBeans
	 */
	public static void saveExperienceList(List<ExperienceSaveBean> experienceSaveBeans){
		// Ids are compared with ==, and removals change the caller's list in place. When the
		// database returns null or no rows, the whole list is saved. Duplicates inside the
		// incoming list itself are not filtered.
		List<ExperienceSaveBean> allExperienceBean = OperDb.getInstance().getAllExperienceBean();
		if(allExperienceBean != null && allExperienceBean.size() > 0){

			for (int i = 0; i < experienceSaveBeans.size(); i++) {
				ExperienceSaveBean saveBean = experienceSaveBeans.get(i);
				boolean isContain = false;
				for (int j = 0; j < allExperienceBean.size(); j++) {
					if(allExperienceBean.get(j).getExpId() == saveBean.getExpId()){
						isContain = true;
						break;
					}
				}
				if(isContain){
					experienceSaveBeans.remove(i);
					if(i >= 0){
						i = i -1;
					}
				}
			}
		}
		OperDb.getInstance().saveExperienceBeanList(experienceSaveBeans);
	}
	/**
	 * Listeners get the removed user's id through the event, which is posted before the database
	 * delete. The database call takes no argument.
	 */
	public static void deleteContact(long userId){
		SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
		event.setDeleteContact(true);
		event.setDeleteUserId(userId);
		ExperienceLogic.getInstance().notificationChange(event);
		OperDb.getInstance().deleteExperienceByUser();
	}

	/**
	 * The key "isSeeOtherExperience" reads fpermission, and any other key reads permission. Null
	 * gives false and "default" gives true. For JSON, a missing key counts as true, so "{}" gives
	 * true and {"isSeeOtherExperience":false} gives false. Text that does not parse as JSON is
	 * caught and also gives true.
	 */
	public static boolean isCanSeeExperience(BaseContactBean baseContactBean,String key){
		String permission = null;
		if(key.equals("isSeeOtherExperience")){
			permission = baseContactBean.getFpermission();
		}else{
			permission = baseContactBean.getPermission();
		}
		if(permission == null){
			return false;
		}
		if(permission.equals("default")){
			return true;
		}
		try {
			JSONObject object = new JSONObject(permission);
			boolean value = object.optBoolean(key, true);
			if(value){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}
	/**
	 * Collects, row by row, every photo path and then every video path of unsent rows that
	 * contains "cachePic". Duplicates are kept. A null result from the database gives an empty
	 * list.
	 */
	public static List<String> getUnSendExpString(){
		List<String> unSendExpStrings = new LinkedList<String>();
		List<ExperienceSaveBean> experienceSaveBeans = OperDb.getInstance().getAllUnSendExp();
		if(experienceSaveBeans == null){
			return unSendExpStrings;
		}
		for (int i = 0; i < experienceSaveBeans.size(); i++) {
			ExperienceSaveBean saveBean = experienceSaveBeans.get(i);
			String photoString = saveBean.getPhotoString();
			if(!TextUtils.isEmpty(photoString)){
				String[] strings = photoString.split(",");
				if(strings != null && strings.length > 0){
					for (int j = 0; j < strings.length; j++) {
						if(!TextUtils.isEmpty(strings[j]) && strings[j].contains("cachePic")){
							unSendExpStrings.add(strings[j]);
						}
					}
				}
			}
			String videoString = saveBean.getVideoString();
			if(!TextUtils.isEmpty(videoString)){
				String[] strings = videoString.split(",");
				if(strings != null && strings.length > 0){
					for (int j = 0; j < strings.length; j++) {
						if(!TextUtils.isEmpty(strings[j]) && strings[j].contains("cachePic")){
							unSendExpStrings.add(strings[j]);
						}
					}
				}
			}
		}
		return unSendExpStrings;

	}
}
