package com.synoria.utils;

import android.text.TextUtils;
import com.common.utils.tools.CommonTools;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.SendExperienceBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.MapExpireTimeBean;
import com.synoria.map.bean.PhotoInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.login.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the app's HTTP upload, experience, purchase and POI services. Each call builds its
 * own HttpUtils with the shared timeout and reports back through one of the callback interfaces
 * below.
 */
public class HttpServicesImp {
	/**
	 * Passed to every HttpUtils constructor, in milliseconds (15 s). Only the two file uploads
	 * also set a socket timeout, of 20 s.
	 */
	private int timeout = 15000;
	/**
	 * result is the raw response body. On failure the exception can be null, as when uploadPhoto
	 * finds no network.
	 */
	public interface HttpRequestCallBack {
		void onSuccess(String result, boolean isSuccess);

		void onFailure(HttpException e, String msg);
	}

	/**
	 * Same methods as HttpRequestCallBack in the other order. It is a separate type, so an
	 * implementation of one cannot be passed where the other is expected.
	 */
	public interface HttpRequestCallBack2 {
		void onFailure(HttpException e, String msg);

		void onSuccess(String result, boolean isSuccess);
	}

	public interface SendExpCallBack {
		void sendExpCallBack(SendExperienceBean sendExperienceBean, String result, boolean isSuccess);
	}

	/*
	 * 上传照片
	 */
	public void uploadPhoto(String origType, String origPath, String thumbType, String thumbPath, final HttpRequestCallBack callback) {
		// Without a network no request is built. The callback gets onFailure with a null exception
		// and the localized network-error text.
		if (Tools.isNetworkConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("origType", origType);
			File origFile = new File(origPath);
			// Each file part is attached only if the file exists on disk, while the type fields
			// are always sent. If both paths are missing, the request goes out with types only.
			if (origFile.exists()) {
				params.addBodyParameter("origPhotoPath", origFile);
			}
			params.addBodyParameter("thumbType", thumbType);
			File thumbFile = new File(thumbPath);
			if (thumbFile.exists()) {
				params.addBodyParameter("thumbPhotoPath", thumbFile);
			}
            CommonTools.setSdkPwd(params);
			HttpUtils http = new HttpUtils(timeout);
			// A socket timeout longer than the 15 s connect timeout, so a slow photo upload has
			// more time to finish.
			http.configSoTimeout(20 * 1000);
			http.send(HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "UploadPhotoServer/newUpload",
					params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Tools.addDebuglog("upload :failure " + arg1);
							if (callback != null) {
								callback.onFailure(arg0, arg1);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (callback != null) {
								callback.onSuccess(arg0.result, isSuccess(arg0.result, "uploadPhoto"));
							}
						}
					});
		} else {
			// The debug log line is written only when a callback is present.
			if (callback != null) {
				Tools.addDebuglog("upload :failure " + SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}
	}

	/*
	 * 获取足迹
	 */
	public void getFootprint(long userId, int optionType, final HttpRequestCallBack2 back) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId + "");
		params.addQueryStringParameter("optionType", optionType + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "footprint/getFootprint.action", params, back, "getFootprint");
	}

	/*
	 * 查找指定位置周围的足迹
    * @param x        协议的X
     * @param y        协议的Y
     * @param range  附近的范围
     * @param count    需要的个数
     * @param optionType  选项类型
	 */
	public void getFootprintAround(float x, float y, int range, int count, int optionType, final HttpRequestCallBack back) {
		RequestParams params = new RequestParams();
		// Float-to-string uses Java formatting. For example, 12345678f is sent as "1.2345678E7",
		// not as a plain integer.
		params.addQueryStringParameter("x", x + "");
		params.addQueryStringParameter("y", y + "");
		params.addQueryStringParameter("range", range + "");
		params.addQueryStringParameter("count", count + "");
		params.addQueryStringParameter("optionType", optionType + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "footprint/getFootprintAround.action", params, back, "getFootprintAround");
	}

	/*
	 * 删除经验
	 */
	public void deleteExperienceById(long experienceid, final HttpRequestCallBack back) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("experienceId", experienceid + "");
		params.addQueryStringParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/deleteExperience.action", params, back, "deleteExpById");
	}

	/*
	 * 请求经验
	 */
	public void getExperience(String typeList, int beginNumber, int needcount, long clientLatestId, final HttpRequestCallBack back) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("rosterIds", typeList);
		// beginNumber goes out as the "page" field, not as an item offset.
		params.addQueryStringParameter("page", beginNumber + "");
		params.addQueryStringParameter("count", needcount + "");
		// This call fetches entries newer than clientLatestId ("since"). loadMoreExperience sends
		// "from" to a different endpoint for older IDs.
		params.addQueryStringParameter("since", clientLatestId + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/getNewExperience.action", params, back, "getExperience");
	}

	/*
	 * 请求历史经验
	 */
	public void loadMoreExperience(String typeList, int beginNumber, int needcount, long fromId, final HttpRequestCallBack back) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("rosterIds", typeList);
		params.addQueryStringParameter("page", beginNumber + "");
		params.addQueryStringParameter("count", needcount + "");
		params.addQueryStringParameter("from", fromId + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/getMoreExperienceIDs.action", params, back, "loadMoreExperience");
	}

	/*
	 * 通过Id数组请求经验
	 */
	public void getExperienceById(String Ids, final HttpRequestCallBack back) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("idArray", Ids);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/getExperienceDetails.action", params, back, "getExperienceById");
	}

	/*
	 * 发送经验
	 */
	public void sendExperience(final SendExperienceBean sendExperienceBean, boolean isHasAttachMents, final SendExpCallBack callBack) {
		RequestParams params = new RequestParams();
		// String concatenation turns a null getter result into the literal text "null", so these
		// fields are never absent.
		params.addBodyParameter("createTime", sendExperienceBean.getCreateTime() + "");
		params.addBodyParameter("x", sendExperienceBean.getX() + "");
		params.addBodyParameter("y", sendExperienceBean.getY() + "");
		params.addBodyParameter("title", sendExperienceBean.getTitle() + "");
		params.addBodyParameter("content", sendExperienceBean.getContent() + "");
		Utils.writeLog(Tools.getSecondTime()+sendExperienceBean.getContent() + " start Send", "newExperience.txt",Utils.getZipPath());
		// A null or empty city is sent as an empty string. Unlike title and content, it is never
		// sent as "null".
		if (TextUtils.isEmpty(sendExperienceBean.getCity())) {
			params.addBodyParameter("city", "");
		} else {
			params.addBodyParameter("city", sendExperienceBean.getCity());
		}
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		if (isHasAttachMents) {
			List<PhotoInfo> photoList = sendExperienceBean.getPhotos();
			if (null != photoList) {
				// Rewrites a video URL that is null or the text "null" to a real null on the
				// bean's own PhotoInfo objects. This has to run before the attachments JSON is
				// built below.
				for (int i = 0; i < photoList.size(); i++) {
					if (photoList.get(i).getVideoUrl() == null || photoList.get(i).getVideoUrl().equals("null")) {
						photoList.get(i).setVideoUrl(null);
					}
				}
			}
			String params0 = ToJsonUtils.getExpAttachmentsJson(sendExperienceBean.getPhotos()).toString();
			String params1 = CTopWnd.RevertJSONPhotoSequence(params0);
			params.addBodyParameter("attachments", params1);
		}
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/shareExperience.action", params, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				Utils.writeLog(Tools.getSecondTime()+sendExperienceBean.getContent()  + " Send onSuccess-->" + result, "newExperience.txt",Utils.getZipPath());
				if (callBack != null) {
					callBack.sendExpCallBack(sendExperienceBean, result, isSuccess);
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Utils.writeLog(Tools.getSecondTime()+sendExperienceBean.getContent() + " Send Failed " + msg, "newExperience.txt",Utils.getZipPath());
				if (callBack != null) {
					// On failure the listener gets the error message in the result slot and
					// isSuccess false.
					callBack.sendExpCallBack(sendExperienceBean, msg, false);
				}
			}
		}, "sendExperience");
	}

	/*
	 * 点赞
	 */
	public void likeExperience(long experienceid, final HttpRequestCallBack back) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("experienceId", experienceid + "");
		params.addQueryStringParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/likeExperience.action", params, back, "likeExperience");
	}

	/*
	 * 购买信息
	 */
	public void updatePurchaseRecord(final MapExpireTimeBean mapExpireTimeBean, float price, String payMode, long purchaseTime, int purchaseDays, final HttpRequestCallBack back) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceId", Utils.getDeviceID(SynoriaApplication.getInstance()));
			jsonObject.put("packageId", mapExpireTimeBean.getPackageId());
			jsonObject.put("optionType", 0);
			// A zero begin or expire time on the bean is replaced with the current time in
			// milliseconds.
			if (mapExpireTimeBean.getBeginTime() != 0) {
				jsonObject.put("beginTime", mapExpireTimeBean.getBeginTime());
			} else {
				jsonObject.put("beginTime", System.currentTimeMillis());
			}
			if (mapExpireTimeBean.getExpireTime() != 0) {
				jsonObject.put("expireTime", mapExpireTimeBean.getExpireTime());
			} else {
				jsonObject.put("expireTime", System.currentTimeMillis());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("infor", jsonObject.toString());
		params.addQueryStringParameter("price", price + "");
		// A null payMode is sent as the text "null".
		params.addQueryStringParameter("payMode", payMode + "");
		// A purchaseTime of 0 means "now": the current time in milliseconds is sent instead.
		if (purchaseTime != 0)
			params.addQueryStringParameter("purchaseTime", purchaseTime + "");
		else
			params.addQueryStringParameter("purchaseTime", System.currentTimeMillis() + "");
		params.addQueryStringParameter("purchaseDays", purchaseDays + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL + "updatePurchaseRecord.do", params, back, "updatePurchaseRecord");
	}
	/**
	 * Variant with fixed values: price 0, a fixed payMode label, and begin, expire and purchase
	 * times all set to now. dataType goes into optionType, where the other overload always sends
	 * 0.
	 */
	public void updatePurchaseRecord(String packageId,int dataType, int purchaseDays,String deviceId, final HttpRequestCallBack back) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("packageId", packageId);
			jsonObject.put("optionType", dataType);
			jsonObject.put("beginTime", System.currentTimeMillis());
			jsonObject.put("expireTime", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("infor", jsonObject.toString());
		params.addQueryStringParameter("price", 0+ "");
		params.addQueryStringParameter("payMode", "导入"+ "");
		params.addQueryStringParameter("purchaseTime", System.currentTimeMillis() + "");
		params.addQueryStringParameter("purchaseDays", purchaseDays + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL + "updatePurchaseRecord.do", params, back, "updatePurchaseRecord");
	}

	/*
	 * 查询过期时间
	 */
	public void queryExpireTime(final HttpRequestCallBack back) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("deviceId", Utils.getDeviceID(SynoriaApplication.getInstance()));
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL + "queryExpireTime.do", params, back, "queryExpireTime");
	}

	/*
	 * 请求经验时间
	 */
	public void getExpUpdateTime(String Ids, final HttpRequestCallBack back) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("idArray", Ids);
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "experience/getExperiencesUpdatetime.action", params, back, "getExpUpdateTime");
	}

	/*
	 * 上传语音
	 */

	public void uploadVoice(String fileType, String fileUrl, final HttpRequestCallBack callback) {
		if (Tools.isNetworkConnected()) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("fileType", fileType);
			File thumbFile = new File(fileUrl);
			if (thumbFile.exists()) {
				params.addBodyParameter("file", thumbFile);
				HttpUtils http = new HttpUtils(timeout);
				http.configSoTimeout(20 * 1000);
                CommonTools.setSdkPwd(params);
				http.send(HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "UploadFileServer/uploadFile",
						params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Tools.addDebuglog("uploadFile :failure " + arg1);
								if (callback != null) {
									callback.onFailure(arg0, arg1);
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								if (callback != null) {
									callback.onSuccess(arg0.result, isSuccess(arg0.result, "uploadVoice"));
								}
							}
						});
			}
		} else {
			if (callback != null) {
				Tools.addDebuglog("uploadFile :failure " + SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
				callback.onFailure(null, SynoriaApplication.getInstance().getString(R.string.sAlertNetError));
			}
		}

	}

	/*
	 * 查询价格
	 */
	public void queryPrice(final HttpRequestCallBack back) {
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL + "queryPrice.do", null, back, "queryPrice");
	}
	/*
     * 查询价格
     */
	public void queryMapSellPrice(final HttpRequestCallBack back) {
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.MAPPURCHASEURL + "queryPriceV2.do", null, back, "queryPrice");
	}

	/**
	 * datas must not be null, since its size is read directly. callBack must not be null on every
	 * path except the photo-count mismatch, because only that branch checks it.
	 */
	public void updateOnlinePoiInfor(final ArrayList<ImageItem> datas, long poiId, int poiResourceType, String content, String summary, final SocketServiceImp.SendServiceCallBack2 callBack) {
		// Final so the upload callback below can add the "photos" field to the same params later.
		final RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", poiId + "");
		params.addBodyParameter("poiResourceType", poiResourceType + "");
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		if (null != content) {
			params.addBodyParameter("content", content);
		}
		if (null != summary) {
			params.addBodyParameter("summary", summary);
		}
		// With no images, only the profile fields are posted and no photo upload takes place.
		if (datas.size() == 0) {
			HttpUtils httpUtils = new HttpUtils(timeout);
			sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIProfile.action", params, new HttpRequestCallBack2() {
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					callBack.callback(result, null);
				}

				@Override
				public void onFailure(HttpException ex, String msg) {
					callBack.callback(null, null);
				}
			}, "poiinfor/updatePOIProfile");
		} else {
			SendPhotoUtils.uploadPhotos(datas, "boobuzinfo", new SendPhotoUtils.SendPhotoCallback() {
				@Override
				public void success(final List<PhotoInfo> data) {
					// Null entries are removed, and the remaining count is compared with datas.
					// Any shortfall means at least one photo failed to upload, so the profile is
					// not posted.
					data.removeAll(Collections.singleton(null));
					// 失败
					if (datas.size() != data.size()) {
						if (callBack != null) {
							callBack.callback(null, data);
						}
					} else {
						// Every photo uploaded, so their JSON is added to the profile request and
						// posted in one call.
						String params1 = CTopWnd.RevertJSONPhotoSequence(ToJsonUtils.getPhotoJson(data).toString());
						params.addBodyParameter("photos", params1);
						HttpUtils httpUtils = new HttpUtils(timeout);
						sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIProfile.action", params, new HttpRequestCallBack2() {
							@Override
							public void onSuccess(String result, boolean isSuccess) {
								if (isSuccess) {
									callBack.callback(result, data);
								} else {
									// The server answered but isSuccess is false. The caller gets
									// a null result and still receives the uploaded photo list.
									callBack.callback(null, data);
								}
							}

							@Override
							public void onFailure(HttpException ex, String msg) {
								callBack.callback(null, data);
							}
						}, "poiinfor/updatePOIProfile");
					}
				}
			});
		}
	}

	/*
	 * 获取InPoi信息
	 */
	public void getOnlinePoiInfo(final long poiId, int poiResourceType, final SocketServiceImp.SendServiceCallBack callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", poiId + "");
		params.addBodyParameter("poiResourceType", poiResourceType + "");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/getPOIFullInfor.action", params, new HttpRequestCallBack2() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				String result2 = CTopWnd.RevertJSONPhotoSequence(result);
				callBack.callback(result2);
			}

			@Override
			public void onFailure(HttpException ex, String msg) {
				callBack.callback(null);
			}
		}, "poiinfor/getPOIFullInfor.action");
	}

	/*
	 * 获取offlinePoi信息
	 */
	public void getOfflinePoiInfo(final String name, int cordX, int cordY, final SocketServiceImp.SendServiceCallBack callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", name + "");
		params.addBodyParameter("poiLat", cordX + "");
		params.addBodyParameter("poiLng", cordY + "");
		HttpUtils httpUtils = new HttpUtils(timeout);
		sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + " ", params, new HttpRequestCallBack2() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					String result2 = CTopWnd.RevertJSONPhotoSequence(result);
					callBack.callback(result2);
				} else {
					callBack.callback(null);
				}
			}

			@Override
			public void onFailure(HttpException ex, String msg) {
				callBack.callback(null);
			}
		}, "offlinepoiinfor/getPOIFullInfor.action");
	}

	/*
	 * 查询是否允许更新离线POI
	 */
	public void allowUpdateOfflinePOI(final String name, int cordX, int cordY, final HttpRequestCallBack2 back) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiName", name + "");
		params.addBodyParameter("poiLat", cordX + "");
		params.addBodyParameter("poiLng", cordY + "");
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "offlinepoiinfor/allowUpdatePOI.action", params, back, "offlinepoiinfor/allowUpdatePOI.action");
	}

	/**
	 * 2次码登录
	 */
	public void twoQrcodeLoginI(final String sToken, String s, final HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		// The token is sent twice: as an "xAuthToken" header and as a URL parameter.
		params.addHeader("xAuthToken", sToken);
		// The token is joined with "&", so s must already carry a query string.
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, s + "&xAuthToken=" + sToken, params, callBack, "im/codeloginMessage");
	}

	/**
	 * Uploads pList first, then posts the resulting photo list to the POI with option "add". pList
	 * and callBack must not be null. If any upload fails, callBack gets a null result with the
	 * photos that did succeed, and no POI request is sent.
	 */
	public void addOnlinePoiPhoto(List<ImageItem> pList, long poiId, int poiResourceType, final SocketServiceImp.SendServiceCallBack2 callBack) {
		final List<ImageItem> imageItems = pList;
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", poiId + "");
		params.addBodyParameter("poiResourceType", poiResourceType + "");
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());
		params.addBodyParameter("option", "add");
		final RequestParams paramsLast = params;
		SendPhotoUtils.uploadPhotos(imageItems, "boobuzphoto", new SendPhotoUtils.SendPhotoCallback() {
			@Override
			public void success(final List<PhotoInfo> photoInfos) {
				photoInfos.removeAll(Collections.singleton(null));
				// 有照片上传失败
				if (imageItems.size() != photoInfos.size()) {
					callBack.callback(null, photoInfos);
				} else {
					String params1 = CTopWnd.RevertJSONPhotoSequence(ToJsonUtils.getPhotoJson(photoInfos).toString());
					paramsLast.addBodyParameter("photos", params1);
					HttpUtils httpUtils = new HttpUtils(timeout);
					sendRequest(httpUtils, HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIPhotos.action", paramsLast, new HttpRequestCallBack2() {
						@Override
						public void onSuccess(String result, boolean isSuccess) {
							if (isSuccess) {
								callBack.callback(result, photoInfos);
							} else {
								callBack.callback(null, photoInfos);
							}
						}

						@Override
						public void onFailure(HttpException ex, String msg) {
							callBack.callback(null, photoInfos);
						}
					}, "poiinfor/updatePOIPhotos.action");
				}
			}
		});
	}

	/**
	 * Uses the same endpoint as addOnlinePoiPhoto, told apart only by option "delete". The photos
	 * JSON is built the same way as for adding.
	 */
	public void deleteOnlinePoiPhotos(List<PhotoInfo> pList, long poiId, int poiResourceType, HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", poiId + "");
		params.addBodyParameter("option", "delete");
		params.addBodyParameter("poiResourceType", poiResourceType + "");
		params.addBodyParameter("user", ToJsonUtils.getUserJson().toString());

		String params0 = ToJsonUtils.getPhotoJson(pList).toString();
		String params1 = CTopWnd.RevertJSONPhotoSequence(params0);
		params.addBodyParameter("photos", params1.toString());
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/updatePOIPhotos.action", params, callBack, "poiinfor/updatePOIPhotos.action");
	}


	/**
	 * 获取图片(分页)
	 */
	public void getOnlinePoiPhotoByPage(long poiId, int poiResourceType, HttpRequestCallBack2 callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("poiId", poiId + "");
		params.addBodyParameter("poiResourceType", poiResourceType + "");
		// Always asks for page 1 with 50 items, so at most the first 50 photos are returned.
		params.addBodyParameter("page", 1 + "");
		params.addBodyParameter("count", 50 + "");
		sendRequest(new HttpUtils(timeout), HttpRequest.HttpMethod.POST, VersionDef.UPLOADSERVICEURL + "poiinfor/getPOIPhotos.action", params, callBack, "poiinfor/getPOIPhotos.action");
	}
}
