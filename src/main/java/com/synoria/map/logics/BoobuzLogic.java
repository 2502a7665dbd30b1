/*
 * Shared helper for the map's user entries (boobuz) and the user's followers. It turns profile
 * type codes into labels, filters lists by category or nickname, and sorts them by distance to the
 * map centre, time, likes, reads, rank or pinyin name. The sort methods reorder the given list in
 * place, while the filter methods return either a new list or the input list itself. It also
 * compares remote and local id sets, and fetches followers in two network steps: the second step
 * adds stats and photos to each follower before the callback receives the list.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.text.TextUtils;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.FollowerBean;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.bean.PhotoIdPosBean;
import com.synoria.db.FollowerOperDb;
import com.synoria.jnibean.WazeObj;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.OnlinePhotoBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoobuzLogic {
	private static BoobuzLogic instance;
	private BoobuzLogic(){}
	/**
	 * Creates the one shared instance on the first call; later calls return the same object.
	 */
	public static BoobuzLogic getInstance(){
		if(instance == null){
			synchronized (BoobuzLogic.class) {
				if(instance == null){
					instance = new BoobuzLogic();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Types 2 to 17 have labels, and 15, 16 and 17 reuse the labels of 5, 6 and 7. Any other type
	 * returns null.
	 */
	public String getBoobuzCategory(Context context, int type){
		String category = null;
		switch (type) {
		case 2:
			category = context.getString(R.string.sBoobuzProfile2);
			break;
		case 3:
			category = context.getString(R.string.sBoobuzProfile3);
			break;
		case 4:
			category = context.getString(R.string.sBoobuzProfile4);
			break;
		case 5:
			category = context.getString(R.string.sBoobuzProfile5);
			break;
		case 6:
			category = context.getString(R.string.sBoobuzProfile6);
			break;
		case 7:
			category = context.getString(R.string.sBoobuzProfile7);
			break;
		case 8:
			category = context.getString(R.string.sBoobuzProfile8);
			break;
		case 9:
			category = context.getString(R.string.sBoobuzProfile9);
			break;
		case 10:
			category = context.getString(R.string.sBoobuzProfile10);
			break;
		case 11:
			category = context.getString(R.string.sBoobuzProfile11);
			break;
		case 12:
			category = context.getString(R.string.sBoobuzProfile12);
			break;
		case 13:
			category = context.getString(R.string.sBoobuzProfile13);
			break;
		case 14:
			category = context.getString(R.string.sBoobuzProfile14);
			break;
		case 15:
			category = context.getString(R.string.sBoobuzProfile5);
			break;
		case 16:
			category = context.getString(R.string.sBoobuzProfile6);
			break;
		case 17:
			category = context.getString(R.string.sBoobuzProfile7);
			break;
		default:
			break;
		}
		return category;
	}
	
	/**
	 * Looks up "sBoobuzProfile" + type by name at run time and returns 0 when no such string
	 * exists. Unlike getBoobuzCategory, type 15 looks up sBoobuzProfile15 instead of reusing type
	 * 5's label.
	 */
	public int getCategoryStr(Context context, int type){
		String strId = "sBoobuzProfile" + type;
		return context.getResources().getIdentifier(strId, "string", context.getPackageName());
	}
	
	/**
	 * Answers at once from the local follower table, so followCallBack runs before this method
	 * returns, with a Boolean as its argument.
	 */
	public void isHasFollow(long userId, final long followId, FollowCallBack followCallBack){
		boolean isFollow = FollowerOperDb.getInstance().isMyFollower(followId);
		followCallBack.onCallback(isFollow);
	}
	
	public interface FollowCallBack{
		void onCallback(Object obj);
	}
	
	public List<BoobuzInfoBean> getBoobuzByCategory(List<BoobuzInfoBean> nearBoobuzList, String category){
		// category must not be null. "all" returns the input list itself, not a copy.
		if (category.equals("all")) {
			return nearBoobuzList;
		}
		if(nearBoobuzList!=null && nearBoobuzList.size()>0){
			List<BoobuzInfoBean> boobuzByCategory = new ArrayList<>();
			for(int i=0,size=nearBoobuzList.size(); i<size; i++){
				BoobuzInfoBean boobuzInfoBean = nearBoobuzList.get(i);
				String nearCategory = boobuzInfoBean.getCategory();
				// Entries with a null category never match, because equals is called on category.
				if(category.equals(nearCategory)){
					boobuzByCategory.add(boobuzInfoBean);
				}
			}
			return boobuzByCategory;
		}else{
			return nearBoobuzList;
		}
	}
	
	public void sortBoobuz(List<BoobuzInfoBean> nearBoobuzList){
		if(nearBoobuzList!=null && nearBoobuzList.size()>0){
			// Orders entries nearest the current map centre first. Each comparison projects both
			// lat/lng pairs to Mercator coordinates again before measuring the distance.
			Collections.sort(nearBoobuzList, new Comparator<BoobuzInfoBean>() {
				@Override
				public int compare(BoobuzInfoBean boobuzInfoBean1, BoobuzInfoBean boobuzInfoBean2) {
					MPoint point1 = MathLib.LatLon2Mercat(boobuzInfoBean1.getLat(), boobuzInfoBean1.getLng());
					MPoint point2 = MathLib.LatLon2Mercat(boobuzInfoBean2.getLat(), boobuzInfoBean2.getLng());
					int distance1 = SearchLogic.getInstance().toCenterDis(point1.x, point1.y);
					int distance2 = SearchLogic.getInstance().toCenterDis(point2.x, point2.y);
					return distance1 - distance2;
				}
			});
		}
	}
	
	public void sortBoobuz(List<BoobuzInfoBean> nearBoobuzList, int sctypeId){
		// Lists with fewer than two entries are left alone, and any sctypeId outside 0 to 5 keeps
		// the current order.
		if(nearBoobuzList!=null && nearBoobuzList.size()>1){
			switch (sctypeId) {
				case 0:
					// nearest first
					Collections.sort(nearBoobuzList, new Comparator<BoobuzInfoBean>() {
						@Override
						public int compare(BoobuzInfoBean boobuz1, BoobuzInfoBean boobuz2) {
							MPoint boobuzMap1 = MathLib.LatLon2Mercat(boobuz1.getLat(), boobuz1.getLng());
							MPoint boobuzMap2 = MathLib.LatLon2Mercat(boobuz2.getLat(), boobuz2.getLng());
							int distancePoi1 = SearchLogic.getInstance().toCenterDis(boobuzMap1.x, boobuzMap1.y);
							int distancePoi2 = SearchLogic.getInstance().toCenterDis(boobuzMap2.x, boobuzMap2.y);
							return distancePoi1 - distancePoi2;
						}
					});
					break;
				case 1:
					// newest first
					Collections.sort(nearBoobuzList, new Comparator<BoobuzInfoBean>() {
						@Override
						public int compare(BoobuzInfoBean arg1, BoobuzInfoBean arg2) {
							// Compares explicitly and returns -1, 0 or 1 instead of subtracting.
							// For example, with times 100 and 200, the entry at 200 sorts first.
							if(arg2.getUpdateTime()>arg1.getUpdateTime()){
								return 1;
							}else if(arg2.getUpdateTime()==arg1.getUpdateTime()){
								return 0;
							}else {
								return -1;
							}
						}
					});
					break;
				case 2:
					// most liked first
					Collections.sort(nearBoobuzList, new Comparator<BoobuzInfoBean>() {
						@Override
						public int compare(BoobuzInfoBean arg1, BoobuzInfoBean arg2) {
							// Subtracting in reverse gives descending order. For likeNum 7 and 3,
							// the result is 3 - 7 = -4, so the entry with 7 comes first.
							return arg2.getLikeNum() - arg1.getLikeNum();
						}
					});
					break;
				case 3:
					// most read first
					Collections.sort(nearBoobuzList, new Comparator<BoobuzInfoBean>() {
						@Override
						public int compare(BoobuzInfoBean arg1, BoobuzInfoBean arg2) {
							return arg2.getReadNum() - arg1.getReadNum();
						}
					});
					break;
				case 4:
					// highest rank first
					Collections.sort(nearBoobuzList, new Comparator<BoobuzInfoBean>() {
						@Override
						public int compare(BoobuzInfoBean arg1, BoobuzInfoBean arg2) {
							// Ranks are compared exactly, so ranks less than 1 apart still
							// order. For example, 4.7 comes before 4.2.
							return Double.compare(arg2.getRank(), arg1.getRank());
						}
					});
					break;
				case 5:
					// by nickname, a-z
					Collections.sort(nearBoobuzList, new Comparator<BoobuzInfoBean>() {
						@Override
						public int compare(BoobuzInfoBean arg0, BoobuzInfoBean arg1) {
							String pinyin1 ;
							String pinyin2 ;
							// Both nicknames become lowercase pinyin before comparing, so Chinese
							// and Latin names share one a-z order.
							pinyin1= Tools.getPinYin(arg0.getNickname()).toLowerCase();
							pinyin2 = Tools.getPinYin(arg1.getNickname()).toLowerCase();
							return pinyin1.compareTo(pinyin2);
						}
					});
					break;
				default:
					break;
			}
		}
	}
	
	public List<FollowerBean> filterFollowers(List<FollowerBean> mFollowerList, String filterStr, int sortType){
		// Returns null for a null or empty list. Callers must tell this apart from an empty
		// result, which is returned when nothing matches.
		if(mFollowerList==null || mFollowerList.size()<1){
			return null;
		}
		// Sorts the caller's list in place before filtering, so the returned subset keeps the
		// sorted order. An empty filter returns that same sorted list object.
		sortFollowers(mFollowerList, sortType);
		if(TextUtils.isEmpty(filterStr)){
			return mFollowerList;
		}
		List<FollowerBean> followerList = new ArrayList<>();
		for(int i=0,size=mFollowerList.size(); i<size; i++){
			FollowerBean followerBean = mFollowerList.get(i);
			String nickName = followerBean.getNickName();
			// Matches a case-insensitive substring. For example, filter "AN" matches "Joanne",
			// while followers without a nickname never match.
			if(!TextUtils.isEmpty(nickName) && nickName.toLowerCase().contains(filterStr.toLowerCase())){
				followerList.add(followerBean);
			}
		}
		return followerList;
	}
	
	public void sortFollowers(List<FollowerBean> followerList, int sortType){
		if(followerList ==null || followerList.size()<=1){
			return;
		}
		// Only 1 (distance to the map centre) and 3 (pinyin name) reorder the list; every other
		// value leaves it as is.
		switch (sortType) {
			case 1:
				//按照距离排序
				Collections.sort(followerList, new Comparator<FollowerBean>() {
					@Override
					public int compare(FollowerBean mr1, FollowerBean mr2) {
						MPoint boobuzMap1 = MathLib.LatLon2Mercat(mr1.getLat(), mr1.getLng());
						MPoint boobuzMap2 = MathLib.LatLon2Mercat(mr2.getLat(), mr2.getLng());
						int distancePoi1 = SearchLogic.getInstance().toCenterDis(boobuzMap1.x, boobuzMap1.y);
						int distancePoi2 = SearchLogic.getInstance().toCenterDis(boobuzMap2.x, boobuzMap2.y);
						return distancePoi1 - distancePoi2;
					}
				});
				break;
			case 3:
				//按照名字排序
				Collections.sort(followerList, new Comparator<FollowerBean>() {
					@Override
					public int compare(FollowerBean mr1, FollowerBean mr2) {
						String pinyin1 = Tools.getPinYin(mr1.getNickName()).toLowerCase();
						String pinyin2 = Tools.getPinYin(mr2.getNickName()).toLowerCase();
						return pinyin1.compareTo(pinyin2);
					}
				});
				break;
			default:
				break;
		}
	}
	
	/**
	 * Both paths return the local ids that are missing from remoteIds. When both lists have at
	 * most 800 ids, a plain list scan is used; otherwise a hash map avoids the quadratic cost.
	 */
	public List<Long> getDiffIds(List<Long> remoteIds, List<Long> localIds){
		if(remoteIds.size()<=800 && localIds.size()<=800){
			return getDiff2(remoteIds, localIds);
		}else{
			return getDiff1(remoteIds, localIds);
		}
	}
	
	private List<Long> getDiff1(List<Long> remoteIds, List<Long> localIds){
        // Each local id starts at count 1, and every remote occurrence raises it. Ids still at 1
        // were never seen remotely. For local [1,2,3] and remote [2,5], the map becomes {1:1, 2:2,
        // 3:1}, so the result is [1,3] and 5 is ignored.
        Map<Long,Integer> map = new HashMap<Long,Integer>(localIds.size());
        List<Long> diff = new ArrayList<Long>();

        for (Long id : localIds) {
            map.put(id, 1);
        }
        for (Long id : remoteIds) {
            Integer result = map.get(id);
            if(result!=null){
               map.put(id, result+1);
            }
        }
        // The result follows HashMap iteration order, not the local order, and duplicate local ids
        // appear once. getDiff2, by contrast, keeps both the order and the duplicates.
        Iterator<Map.Entry<Long,Integer>> iter = map.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry<Long,Integer> entry = iter.next();
            if(entry.getValue()==1){
                diff.add(entry.getKey());
            }
        }
        return diff;
	}
	
	public List<Long> getDiff2(List<Long> remoteIds, List<Long> localIds) {
		List<Long> newList = new ArrayList<>();
		for(int i = 0,size=localIds.size(); i < size; i++) {
			// List.contains makes this O(local × remote), which is why getDiffIds only uses it for
			// short lists.
			if(!remoteIds.contains(localIds.get(i))) {
				newList.add(localIds.get(i));
			}
		}
		return newList;
	}
	
	
	/**
	 * Keeps the objects whose id is in diffIds, in array order. wazeobjs must not be null.
	 */
	public List<WazeObj> getDiffPhotoIdsBeans(List<Long> diffIds, WazeObj[] wazeobjs){
		List<WazeObj> poiLists = new ArrayList<>();
		for(WazeObj wazeObj : wazeobjs){
			if(diffIds.contains(wazeObj.id)){
				poiLists.add(wazeObj);
			}
		}
		return poiLists;
	}
	
	/**
	 * Does the opposite of getDiffPhotoIdsBeans: it drops entries whose id is in diffIds. A null
	 * or empty diffIds returns the input list itself.
	 */
	public List<BoobuzInfoBean> getDiffBoobuzBean(List<Long> diffIds, List<BoobuzInfoBean> boobuzList){
		if(diffIds==null || diffIds.size()==0){
			return boobuzList;
		}
		List<BoobuzInfoBean> diffBoobuzList = new ArrayList<>();
		for(int i=0, length = boobuzList.size(); i<length; i++){
			BoobuzInfoBean boobuzInfoBean = boobuzList.get(i);
			if(!diffIds.contains(boobuzInfoBean.getId())){
				diffBoobuzList.add(boobuzInfoBean);
			}
		}
		return diffBoobuzList;
	}
	
	public List<BoobuzInfoBean> filterBoobuz(List<BoobuzInfoBean> boobuzList, String mStrFilter){
		// An empty filter returns the input list itself. Otherwise a new list holds the nicknames
		// that contain the filter, ignoring case.
		if(TextUtils.isEmpty(mStrFilter)){
			return boobuzList;
		}
		List<BoobuzInfoBean> mFilterList = new ArrayList<>();
		for(int i=0, length = boobuzList.size(); i<length; i++){
			BoobuzInfoBean boobuzInfoBean = boobuzList.get(i);
			String nickName = boobuzInfoBean.getNickname();
			if(!TextUtils.isEmpty(nickName) && nickName.toLowerCase().contains(mStrFilter.toLowerCase())){
				mFilterList.add(boobuzInfoBean);
			}
		}
		return mFilterList;
	}
	/**
	 * 获取关注者列表
	 */
	public void getMyFollowers(final FollowCallBack callBack) {
		// First step: asks for the current user's followers. In every failure path below, callBack
		// receives null.
		HttpServicesImp.getInstance().getMyFollowers(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String json, boolean result) {
				if(result) {
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONArray followerArray = jsonObj.optJSONArray("followers");
						// A missing or empty "followers" array gives an empty list, not null, so
						// callers can tell "no followers" apart from an error.
						if(followerArray!=null && followerArray.length()>0){
							Gson gson = new Gson();
							final List<FollowerBean> mFollowerList = gson.fromJson(followerArray.toString(), new TypeToken<List<FollowerBean>>(){}.getType());
							if(mFollowerList!=null && mFollowerList.size() > 0) {
								// The rest runs later on zorroHandler's thread, so getMyFollowers
								// returns before callBack is called on this path.
								CommonApplication.zorroHandler.post(new Runnable() {
									
									@Override
									public void run() {
										MrBoobuzIconBean[] allFriendsBoobuz = new MrBoobuzIconBean[mFollowerList.size()];
										
										for(int i=0; i<mFollowerList.size(); i++) {
											FollowerBean followerObj = mFollowerList.get(i);
											MrBoobuzIconBean boobuzObj = new MrBoobuzIconBean();
											MPoint mPoint = MathLib.LatLon2Mercat(followerObj.getLat(), followerObj.getLng());
											boobuzObj.x = mPoint.x;
											boobuzObj.y = mPoint.y;
											boobuzObj.bIsMe = followerObj.getId()==SettingUtil.getInstance().getUserId();
											boobuzObj.bMale = followerObj.getGender() == 2 ? false : true;
											boobuzObj.bIsMyFollower = true;
											try {
												boobuzObj.nAvatarType = Integer.parseInt(followerObj.getAvatar());
											} catch (Exception e) {
												boobuzObj.nAvatarType = 0;
											}
											boobuzObj.nHatType = followerObj.getMiles();
											try {
												boobuzObj.nProfileType = Integer.parseInt(followerObj.getCategory());
											} catch (Exception e) {
												boobuzObj.nProfileType = 0;
											}
											boobuzObj.lBoobuzId = followerObj.getId();
											boobuzObj.sImageUrl = followerObj.getImage();
											boobuzObj.sNickName = followerObj.getNickName();
											allFriendsBoobuz[i] = boobuzObj;
										}
										
										BoobuzParameter boobuzParameter = new BoobuzParameter();
										boobuzParameter.setUserId(SettingUtil.getInstance().getUserId());
										List<BoobuzParamInfo> poiInfos = new ArrayList<>();
										// Second step: each follower id goes into the request as a
										// poi with resource type 3.
										for(int i=0;i<mFollowerList.size();i++) {
											FollowerBean followerBean = mFollowerList.get(i);
											followerBean.setPoiId(0);
											BoobuzParamInfo poiInfo = new BoobuzParamInfo();
											poiInfo.setPoiId(followerBean.getId());
											poiInfo.setPoiResourceType(3);
											poiInfos.add(poiInfo);
										}
										boobuzParameter.setIdArray(poiInfos);
										// The stats request starts from a new thread. callBack is
										// then invoked from that request's callback, not from the
										// caller's code.
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												String strInputVal = null;
												Tools.addDebuglog("DirectSocketFunction input parameters="+strInputVal);
												String idArr = new Gson().toJson(boobuzParameter.getIdArray()).toString();
												
												HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), idArr, new HttpServicesImp.HttpRequestCallBack2() {
													
													@Override
													public void onSuccess(String json, boolean result) {
														if(json != null) {
															try {
																// The reply passes through
																// CTopWnd.RevertJSONPhotoSequence before it is
																// parsed.
																json = CTopWnd.RevertJSONPhotoSequence(json);
																
																JSONObject jsonObj = new JSONObject(json);
																JSONArray jsonArray = jsonObj.optJSONArray("infor");
																if(jsonArray!=null && jsonArray.length()>0) {
																	int length = jsonArray.length();
																	for(int i = 0; i < length; i++) {
																		JSONObject poiObj = jsonArray.optJSONObject(i);
																		long poiId = poiObj.optLong("poiId");
																		// Finds the follower by a linear search and stops at
																		// the first match, so when ids repeat only the first
																		// follower gets the stats.
																		for(int j = 0, size = mFollowerList.size(); j < size; j++) {
																			FollowerBean followerObj = mFollowerList.get(j);
																			if(poiId == followerObj.getId()) {
																				followerObj.setLikeNum(poiObj.optInt("likeNum"));
																				followerObj.setTalkNum(poiObj.optInt("talkNum"));
																				followerObj.setReadNum(poiObj.optInt("readNum"));
																				// org.json's optDouble returns NaN when "rank" is
																				// missing, and NaN is then stored as a float.
																				followerObj.setRank((float)poiObj.optDouble("rank"));
																				JSONObject sucArticleObj = poiObj.optJSONObject("profile");
																				if(sucArticleObj != null) {
																					followerObj.setSummary(sucArticleObj.optString("content"));
																				}
																				
																				JSONArray photos = poiObj.optJSONArray("poiPhotos");
																				if(photos != null) {
																					List<PhotoInfo> photoList = new ArrayList<>();
																					for (int k=0; k<photos.length(); k++) {
																						// getJSONObject throws when a photo entry is not an
																						// object. That sends null to callBack, even though
																						// the followers themselves were fetched.
																						JSONObject photoObj = photos.getJSONObject(k);
																						PhotoInfo photoInfo = new PhotoInfo();
																						photoInfo.setPhotoId(photoObj.optLong("photoId"));
																						photoInfo.setThumUrl(photoObj.optString("thumUrl"));
																						photoInfo.setUrl(photoObj.optString("url"));
																						photoInfo.setVideoUrl(photoObj.optString("videoUrl"));
																						photoList.add(photoInfo);
																					}
																					followerObj.setPhoto(photoList);
																				}
																				break;
																			}
																		}
																	}
																	
																}
																// With or without "infor" entries (then without stats), the followers fetched are
																// returned.
																callBack.onCallback(mFollowerList);
															} catch (JSONException e) {
																e.printStackTrace();
																callBack.onCallback(null);
															}
														}else {
															callBack.onCallback(null);
														}
													}
													
													@Override
													public void onFailure(HttpException httpException, String strMsg) {
														callBack.onCallback(null);
													}
												});
											}
										}).start();
									}
								});
							}
							
						}else{
							callBack.onCallback(new ArrayList<FollowerBean>());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						callBack.onCallback(null);
					}
				}else {
					callBack.onCallback(null);
				}
			}
			
			@Override
			public void onFailure(HttpException httpException, String strMsg) {
				callBack.onCallback(null);
			}
		});
	}

	/**
	 * Keeps the photo positions whose id is in diffIds, in array order. photoIds must not be null.
	 */
	public List<PhotoIdPosBean> getDiffPhotoIdsBeans(List<Long> diffIds, PhotoIdPosBean[] photoIds){
		List<PhotoIdPosBean> poiLists = new ArrayList<>();
		// Keeps the positions whose m_lWazeObjId is in diffIds, so the result is a subset of
		// photoIds in array order.
		for(PhotoIdPosBean photoId : photoIds){
			if(diffIds.contains(photoId.m_lWazeObjId)){
				poiLists.add(photoId);
			}
		}
		return poiLists;
	}

	/**
	 * Sorts snapshot photos in place, newest first.
	 */
	public void sortSnapPhoto(List<OnlinePhotoBean> photoList){
		if(photoList!=null && photoList.size()>1){
			Collections.sort(photoList, new Comparator<OnlinePhotoBean>() {
				@Override
				public int compare(OnlinePhotoBean photo1, OnlinePhotoBean photo2) {
					// Compares explicitly and returns -1, 0 or 1; for create times 5 and 9, the
					// photo at 9 sorts first.
					if(photo2.getCreateTime()>photo1.getCreateTime()){
						return 1;
					}else if(photo2.getCreateTime()==photo1.getCreateTime()){
						return 0;
					}else {
						return -1;
					}
				}
			});
		}
	}

	/**
	 * Sorts snapshot photos in place, nearest to the current map centre first. The sort is
	 * stable, so photos at the same distance keep their order (newest first after sortSnapPhoto).
	 */
	public void sortOnlineSnap(List<OnlinePhotoBean> photoList){
		if(photoList!=null && photoList.size()>1){
			Collections.sort(photoList, new Comparator<OnlinePhotoBean>() {
				@Override
				public int compare(OnlinePhotoBean photo1, OnlinePhotoBean photo2) {
					// Photos already carry map x/y values, so unlike the boobuz sorts no lat/lng
					// projection is needed.
					int distance1 = SearchLogic.getInstance().toCenterDis(photo1.getX(), photo1.getY());
					int distance2 = SearchLogic.getInstance().toCenterDis(photo2.getX(), photo2.getY());
					return distance1 - distance2;
				}
			});
		}
	}
}
