/*
 * Keeps the user's favorites, trips, home and company addresses and history as rows in one local
 * store, split by favorite type (3 favorites, 5 trips, 4 history, 1 home, 2 company), and mirrors
 * them to an online favorite service. Each row's upload state marks what the server still needs: 0
 * to add, 3 to modify, 2 to delete, and 1 once synced. The add and save paths write through
 * OnlineRecordDbUtils and then call syncFavoriteRecord, which sends all pending rows in one batch
 * and writes the server's answer back. getOnlineFavoriteRecord sends the same batch with the flag
 * "true" and replaces the user's local rows with the list the server returns. The flag
 * CommonApplication.isSyncingFavorite is read but never set in this class.
 */
package com.synoria.utils;

import com.common.CommonApplication;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.bean.InfoBarItem;
import com.google.gson.Gson;
import com.dorlanor.OnlineFavoriteRequestUtils;
import com.dorlanor.bean.OnlineBatchFavoriteBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineRecordLogic {

	/**
	 * Builds a favorite bean from the POI and stamps it with the current user id, so the lookup
	 * among type 3 rows is scoped to that user; the int from the store is returned unchanged.
	 */
	public static int isExistFavorite(POIDetailInfoBean poiDetailInfoBean) {
		OnlineBatchFavoriteBean batchFavBean = OnlineRecordTools.getOnLineFavoriteBean(poiDetailInfoBean);
		batchFavBean.setUserId(SettingUtil.getInstance().getUserId());
		return OnlineRecordDbUtils.getInstance().isFavoriteExist(batchFavBean, true, 3);
	}

	/**
	 * Stores the POI as a new favorite and calls syncFavoriteRecord on the calling thread before
	 * returning the id that the store assigned.
	 */
	public static int addFavorite(POIDetailInfoBean poiDetailInfoBean) {
		Debuglog.i("tag", "=== addFavorite poiDetailInfoBean.m_nAdminId ="+ poiDetailInfoBean.m_nAdminId);
		OnlineBatchFavoriteBean batchFavBean = OnlineRecordTools.getOnLineFavoriteBean(poiDetailInfoBean);
		int favoriteId = OnlineRecordDbUtils.getInstance().addFavorite(batchFavBean);
		syncFavoriteRecord();
		return favoriteId;
	}

	/**
	 * Sets the caller's bean to type 5 before storing it, so it appears in getAllMyTripFavorite
	 * and not among ordinary favorites.
	 */
	public static int addMyTrip(OnlineBatchFavoriteBean batchFavoriteBean){
		batchFavoriteBean.setFavoriteType(5);
		int favoriteId = OnlineRecordDbUtils.getInstance().addFavorite(batchFavoriteBean);
		syncFavoriteRecord();
		return favoriteId;
	}
	
	/**
	 * No sync is started here, unlike the add paths.
	 */
	public static void deleteFavoriteById(int favoriteId) {
		
		OnlineRecordDbUtils.getInstance().deleteFavoriteById(favoriteId, true);
		
	}

	/**
	 * Reverses the store's order in place, so [A, B, C] comes back as [C, B, A]; a null result is
	 * passed through as null.
	 */
	public static List<OnlineBatchFavoriteBean> getAllFavorite() {
		
		long userId = SettingUtil.getInstance().getUserId();
		List<OnlineBatchFavoriteBean> listOnLineBatchFav = OnlineRecordDbUtils.getInstance()
				.getAllFavoriteByUserId(userId,
						3);
		if (listOnLineBatchFav != null) {
			Collections.reverse(listOnLineBatchFav);
		}
		return listOnLineBatchFav;
	}

	public static List<OnlineBatchFavoriteBean> getAllMyTripFavorite(){
		long userId = SettingUtil.getInstance().getUserId();
		List<OnlineBatchFavoriteBean> listMyTrip =  OnlineRecordDbUtils.getInstance().getAllFavoriteByUserId(userId, 5);
		if (listMyTrip!=null) {
			Collections.reverse(listMyTrip);
			// A trip in state 2 is waiting to be deleted on the server and is left out, as the
			// favorite and history lists leave out theirs.
			for (int i = listMyTrip.size() - 1; i >= 0; i--) {
				// Walking from the end means remove(i) only shifts entries already checked; with
				// size 3 and index 2 removed, index 1 is still checked next, where a forward loop
				// would skip the entry after each removal.
				if (listMyTrip.get(i).getUploadState() == 2) {
					listMyTrip.remove(i);
				}
			}
		}
		return listMyTrip;
	}

	/**
	 * Runs the same sync on a new thread, so the caller returns before the store is read and the
	 * request is built.
	 */
	public static void uploadFavoriteRecord() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				syncFavoriteRecord();
			}
		}).start();
	}

	// uploads local adds, modifications and deletions, then marks them as synced
	public static void syncFavoriteRecord() {
		
		// A sync already in progress makes this call a no-op, so the same pending rows are not
		// sent twice.
		if (CommonApplication.isSyncingFavorite) {
			return;
		}
		long userId = SettingUtil.getInstance().getUserId();
		String loginId = SettingUtil.getInstance().getLoginId()+"";
		List<OnlineBatchFavoriteBean> listOnlineBatchFav = OperSDDb
				.getInstance().getUnSyncFavorite(userId);
		// The unsynced rows are read first; nothing is sent when there are none or when no user is
		// logged in (userId of 0 or below).
		if (listOnlineBatchFav == null || listOnlineBatchFav.size() == 0
				|| userId <= 0) {
			return;
		}
		final List<String> listDeleteId = new ArrayList<String>();
		final List<OnlineBatchFavoriteBean> listAdd = new ArrayList<OnlineBatchFavoriteBean>();
		final List<OnlineBatchFavoriteBean> listModify = new ArrayList<OnlineBatchFavoriteBean>();
		// Each row lands in at most one list; rows in state 1 or any other state are skipped.
		for (int i = 0; i < listOnlineBatchFav.size(); i++) {
			OnlineBatchFavoriteBean onlineBatchFavoriteBean = listOnlineBatchFav
					.get(i);
			int uploadState = onlineBatchFavoriteBean.getUploadState();
			if (uploadState == 2) {
				// Deletions go out as favoriteId strings, and the same strings are parsed back to
				// longs when the rows are removed on success.
				listDeleteId.add(onlineBatchFavoriteBean.getFavoriteId() + "");
			} else if (uploadState == 3) {
				listModify.add(onlineBatchFavoriteBean);
			} else if (uploadState == 0) {
				listAdd.add(onlineBatchFavoriteBean);
			}
		}

		// The "false" flag asks only for per-list results (ladd, lmodify, ldelete);
		// getOnlineFavoriteRecord passes "true" and reads a full list back.
		OnlineFavoriteRequestUtils.getInstance().updateBatchFavorite(userId + "",
				loginId,
				listAdd, listModify,
				listDeleteId, "false",
				new OnlineFavoriteRequestUtils.OnlineFavoriteCallback() {

					@Override
					public void onSuccess(Object response,
							boolean uploadLastSuccess) {
						Debuglog.i("syncFavoriteRecord", "response" + response);
						try {
							JSONObject jsonObject = new JSONObject((String)response);
							String responseCode = jsonObject.getString("code");
							// A top-level code other than "00" changes nothing locally, so every
							// row keeps its upload state.
							if (responseCode.equals("00")) {//success
								JSONArray addArr = jsonObject.optJSONArray("ladd");
								JSONArray modifyArr = jsonObject.optJSONArray("lmodify");
								JSONArray delArray = jsonObject.optJSONArray("ldelete");
								// Each add result is matched to a sent bean by cId. For example,
								// {code:"00", cId:"c7", oid:"42"} gives the bean with cId c7 the
								// oid 42 and state 1 and writes it back; entries with another code
								// are ignored.
								if (addArr!=null&&addArr.length()>0) {
									for (int i = 0; i < addArr.length(); i++) {
										JSONObject jsonObject2 = (JSONObject) addArr.get(i);
										String oid = jsonObject2.optString("oid");
										String cId = jsonObject2.optString("cId");
										for (int j = 0; j < listAdd.size(); j++) {
											if (jsonObject2.optString("code").equals("00")) {
												OnlineBatchFavoriteBean batchFavoriteBean = listAdd.get(j);
												if (batchFavoriteBean.getcId().equals(cId)) {
													batchFavoriteBean.setOid(Long.parseLong(oid+""));
													batchFavoriteBean.setOnlineFavoriteId(oid);
													batchFavoriteBean.setUploadState(1);
													OnlineRecordDbUtils.getInstance().changeDbFavoriteState(batchFavoriteBean, true);
												}
											}
										}
									}
								}

								// Any non-empty lmodify marks every sent modification as synced;
								// its entries are not matched one by one.
								if (modifyArr!=null&&modifyArr.length()>0) {
									for (int j = 0; j < listModify.size(); j++) {
										OnlineBatchFavoriteBean batchFavoriteBean = listModify.get(j);
											batchFavoriteBean.setUploadState(1);
											OnlineRecordDbUtils.getInstance().changeDbFavoriteState(batchFavoriteBean, false);
									}
								}

								// Any non-empty ldelete removes every sent deletion from the store
								// by its favoriteId.
								if (delArray!=null&&delArray.length()>0) {
									for (int j = 0; j < listDeleteId.size(); j++) {
										OperSDDb.getInstance().delDbOnlineBatchFavorite(Long.parseLong(listDeleteId.get(j)));
									}
								}
							}
						} catch (JSONException e) {
							// A malformed response is only printed, and the rows stay in their
							// pending states.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Exception exception,
							String errorMessage) {
						// A failed request is only logged, so the pending rows remain as they
						// were.
						Debuglog.i("syncFavoriteRecord", "onFailure" + exception);
					}
				});

	}

	/**
	 * Unlike syncFavoriteRecord, this checks neither the sync flag nor the user id, and it sends
	 * the batch even when all three lists are empty.
	 */
	public static void getOnlineFavoriteRecord() {
		final long userId = SettingUtil.getInstance().getUserId();
		String loginId = SettingUtil.getInstance().getLoginId()+"";
		List<OnlineBatchFavoriteBean> listOnlineBatchFav = OperSDDb
				.getInstance().getUnSyncFavorite(userId);
		final List<String> listDeleteId = new ArrayList<String>();
		final List<OnlineBatchFavoriteBean> listAdd = new ArrayList<OnlineBatchFavoriteBean>();
		final List<OnlineBatchFavoriteBean> listModify = new ArrayList<OnlineBatchFavoriteBean>();
		if (listOnlineBatchFav != null) {
			for (int i = 0; i < listOnlineBatchFav.size(); i++) {
				OnlineBatchFavoriteBean onlineBatchFavoriteBean = listOnlineBatchFav
						.get(i);
				int uploadState = onlineBatchFavoriteBean.getUploadState();
				if (uploadState == 2) {
					listDeleteId.add(onlineBatchFavoriteBean.getFavoriteId() + "");
				} else if (uploadState == 3) {
					listModify.add(onlineBatchFavoriteBean);
				} else if (uploadState == 0) {
					listAdd.add(onlineBatchFavoriteBean);
				}
			}
		}
		
		OnlineFavoriteRequestUtils.getInstance().updateBatchFavorite(userId + "",
				loginId,
				listAdd, listModify,
				listDeleteId, "true",
				new OnlineFavoriteRequestUtils.OnlineFavoriteCallback() {
					
					@Override
					public void onSuccess(final Object response,
							final boolean isSuccess) {
						// The store rewrite runs on its own thread, off the callback's thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// When isSuccess is false, nothing is read and the local rows are
								// left alone.
								if (isSuccess) {
									final List<OnlineBatchFavoriteBean> listFavorite = new LinkedList<OnlineBatchFavoriteBean>();
									try {
										JSONObject jsonObject = new JSONObject(response.toString());
										String responseCode = jsonObject.optString("code");
										// If the code is not "00" or lfavorites is absent,
										// listFavorite stays empty but the delete and save below
										// still run.
										if (responseCode.equals("00")) {
											JSONArray getFavoriteArr = jsonObject.optJSONArray("lfavorites");
											if (getFavoriteArr!=null&&getFavoriteArr.length()>0) {
												for (int j = 0; j < getFavoriteArr.length(); j++) {
													JSONObject getFavoritesObj = (JSONObject) getFavoriteArr.get(j);
													// Gson maps each server entry onto the bean by field
													// name; state 1 is set because the row already
													// exists on the server.
													OnlineBatchFavoriteBean onlineBatchFavoriteBean = new Gson().fromJson(getFavoritesObj.toString(), OnlineBatchFavoriteBean.class);
													onlineBatchFavoriteBean.setUploadState(1);
													listFavorite.add(onlineBatchFavoriteBean);
												}
											}
										}
										// The user's rows are removed before the fetched list is
										// saved, so these two calls must stay in this order.
										OnlineRecordDbUtils.getInstance().permanentDeleteRecordsByUserId(userId);
										OnlineRecordDbUtils.getInstance().saveFavoriteList(listFavorite);
									} catch (Exception e) {
										e.printStackTrace();
									}
									
								}
								
							}
						}).start();
						
					}
					
					@Override
					public void onFailure(Exception exception, String errorMessage) {
						com.synoria.shopplatform.utils.Debuglog.i("!!@@", "get Failed");
					}
				});
		
	}
	
	public static void delAllFavorite(){
		OnlineRecordDbUtils.getInstance().deleteAllFavorite();
	}

	/**
	 * The name comes first here, but the store call takes the id first.
	 */
	public static void updateFavoriteById(String newName, int i) {
		OnlineRecordDbUtils.getInstance().modifyFavoriteById(i, newName);
	}

	public static void updateMytripFavoriteById(OnlineBatchFavoriteBean batchFavoriteBean){
		OnlineRecordDbUtils.getInstance().modifyMyTripFavoriteById(batchFavoriteBean);
	}

	/**
	 * userId is read before the thread starts, so the delete applies to the user who was current
	 * at the time of the call.
	 */
	public static void deleteFavoriteByUserId(final int recordType) {
		final long userId = SettingUtil.getInstance().getUserId();
		new Thread(new Runnable() {

			@Override
			public void run() {

				OnlineRecordDbUtils.getInstance().deleteFavoriteByUserId(userId, recordType);

			}
		}).start();
	}

	/**
	 * A home row in state 2 is waiting for deletion and is reported as no home.
	 */
	public static CommUseAddrBean getHomeByUser() {
		CommUseAddrBean commUseAddrBean = null;
		OnlineBatchFavoriteBean batchFavoriteBean = getHomeOrCompany(true, SettingUtil.getInstance().getUserId());
		if (batchFavoriteBean!=null&&batchFavoriteBean.getUploadState()!=2) {
			// 1:home , 2 company
			commUseAddrBean = OnlineRecordLogic.onlineFavorite2CommonUseAddrBean(batchFavoriteBean);

		}
		return commUseAddrBean;
	}

	public static CommUseAddrBean getCompanyByUser() {
		CommUseAddrBean commUseAddrBean = null;
		OnlineBatchFavoriteBean batchFavoriteBean = getHomeOrCompany(false, SettingUtil.getInstance().getUserId());
		if (batchFavoriteBean!=null&&batchFavoriteBean.getUploadState()!=2) {
			// 1:home , 2 company
			commUseAddrBean = OnlineRecordLogic.onlineFavorite2CommonUseAddrBean(batchFavoriteBean);
		}
		return commUseAddrBean;
	}

	/**
	 * Only the first row of type 1 or 2 is used and any further rows are ignored; a null or empty
	 * result gives null.
	 */
	private static OnlineBatchFavoriteBean getHomeOrCompany(boolean isHome,long userId){
		// 1:home
		if (isHome) {
			List<OnlineBatchFavoriteBean> tempList = OnlineRecordDbUtils.getInstance().getAllFavoriteByUserId(userId, 1);
			if (tempList==null||tempList.size()==0) {
				return null;
			}
			return tempList.get(0);
		}else {
			// 2:company
			List<OnlineBatchFavoriteBean> tempList = OnlineRecordDbUtils.getInstance().getAllFavoriteByUserId(userId, 2);
			if (tempList==null||tempList.size()==0) {
				return null;
			}
			return tempList.get(0);
		}

	}

	/**
	 * Adds a new row without removing an existing home or company; getHomeOrCompany later reads
	 * only the first row of that type.
	 */
	public static void addHomeOrCompany(CommUseAddrBean commUseAddrBean){
		OnlineBatchFavoriteBean batchFavoriteBean = OnlineRecordLogic.commonUseAddrBean2OnlineFavorite(commUseAddrBean);
		OnlineRecordDbUtils.getInstance().addFavorite(batchFavoriteBean);
		OnlineRecordLogic.syncFavoriteRecord();
	}

	// whether is home(true) or company(false)
	public static void deleteHomeOrCompany(boolean isHome){
		// Unlike getHomeByUser, this does not skip a row in state 2; the row is removed through
		// its local getId, not its favoriteId.
		OnlineBatchFavoriteBean batchFavoriteBean = getHomeOrCompany(isHome, SettingUtil.getInstance().getUserId());
		if (batchFavoriteBean!=null) {
			OnlineRecordLogic.deleteFavoriteById(batchFavoriteBean.getId());
		}
	}

	// commonUseAddrBean change to onlineBatchFavorite
	public static OnlineBatchFavoriteBean commonUseAddrBean2OnlineFavorite(CommUseAddrBean commUseAddrBean){
		OnlineBatchFavoriteBean onlineBatchFavoriteBean = new OnlineBatchFavoriteBean();
		// The two type codes are swapped between the two beans: address type 2 becomes favorite
		// type 1 and address type 1 becomes favorite type 2; any other address type leaves the
		// favorite type at the bean's default.
		if (commUseAddrBean.getType()==2) {
			onlineBatchFavoriteBean.setFavoriteType(1);
		}else if (commUseAddrBean.getType()==1) {
			onlineBatchFavoriteBean.setFavoriteType(2);
		}
		onlineBatchFavoriteBean.setMercatX(commUseAddrBean.getPointx());
		onlineBatchFavoriteBean.setMercatY(commUseAddrBean.getPointy());
		onlineBatchFavoriteBean.setPoiRecomType(commUseAddrBean.getM_poiRecommendedType());
		onlineBatchFavoriteBean.setPoiType(commUseAddrBean.m_OrigPoitype);
		onlineBatchFavoriteBean.setPoiSubType(commUseAddrBean.getM_poiSponsorType());
		onlineBatchFavoriteBean.setPoiStaticLat(commUseAddrBean.getM_nStaticLat());
		onlineBatchFavoriteBean.setPoiStaticLng(commUseAddrBean.getM_nStaticLng());
		onlineBatchFavoriteBean.setPoiStaticName(commUseAddrBean.getM_sStaticName());
		// POI types 801 and 802 get item type 2; every other POI type gets 1.
		if (commUseAddrBean.getM_OrigPoitype()==801 || commUseAddrBean.getM_OrigPoitype()==802) {
			onlineBatchFavoriteBean.setItemType(2);
		}else {
			onlineBatchFavoriteBean.setItemType(1);
		}
		onlineBatchFavoriteBean.setName(commUseAddrBean.getSimpleName());
		onlineBatchFavoriteBean.setAddressName(commUseAddrBean.getsPlaceName());
		onlineBatchFavoriteBean.setOfflinePhotoPath(commUseAddrBean.m_sZipFullPath);
		onlineBatchFavoriteBean.setMainPhoto(commUseAddrBean.getM_nSmallPicId());
		// The extra info is always empty, and expand1 carries the online photo path, which
		// onlineFavorite2CommonUseAddrBean copies back through expand1.
		onlineBatchFavoriteBean.setAddtionInfo("");
		onlineBatchFavoriteBean.setExpand1(commUseAddrBean.getOnlinePhotoPath());
		return onlineBatchFavoriteBean;
	}

	// onlineBatchFavorite change to commonUseAddrBean
	public static CommUseAddrBean onlineFavorite2CommonUseAddrBean(
			OnlineBatchFavoriteBean onlineBatchFavoriteBean) {
		// A null bean gives null, so getHomeByUser and getCompanyByUser can pass their lookup
		// result straight through.
		if (onlineBatchFavoriteBean==null) {
			return null;
		}
		CommUseAddrBean commonUseAddrBean = new CommUseAddrBean();
		// Reverses the swap in commonUseAddrBean2OnlineFavorite; a favorite type other than 1 or 2
		// leaves the address type at its default.
		if (onlineBatchFavoriteBean.getFavoriteType()==1) {
			commonUseAddrBean.setType(2);
		}else if (onlineBatchFavoriteBean.getFavoriteType()==2) {
			commonUseAddrBean.setType(1);
		}
		commonUseAddrBean.setPointx(onlineBatchFavoriteBean.getMercatX());
		commonUseAddrBean.setPointy(onlineBatchFavoriteBean.getMercatY());
		commonUseAddrBean.setM_poiRecommendedType(onlineBatchFavoriteBean.getPoiRecomType());
		commonUseAddrBean.setM_OrigPoitype(onlineBatchFavoriteBean.getPoiType());
		commonUseAddrBean.setM_poiSponsorType(onlineBatchFavoriteBean.getPoiSubType());
		commonUseAddrBean.setM_sStaticName(onlineBatchFavoriteBean.getPoiStaticName());
		commonUseAddrBean.setM_nStaticLat(onlineBatchFavoriteBean.getPoiStaticLat());
		commonUseAddrBean.setM_nStaticLng(onlineBatchFavoriteBean.getPoiStaticLng());
		commonUseAddrBean.setSimpleName(onlineBatchFavoriteBean.getName());
		commonUseAddrBean.setsPlaceName(onlineBatchFavoriteBean.getAddressName());
		commonUseAddrBean.setM_sZipFullPath(onlineBatchFavoriteBean.getOfflinePhotoPath());
		commonUseAddrBean.setM_nSmallPicId(onlineBatchFavoriteBean.getMainPhoto());
		commonUseAddrBean.setM_nStaticLng(onlineBatchFavoriteBean.getPoiStaticLng());
		commonUseAddrBean.setM_nStaticLat(onlineBatchFavoriteBean.getPoiStaticLat());
		commonUseAddrBean.expand1 = onlineBatchFavoriteBean.expand1;
		return commonUseAddrBean;
	}

	/**
	 * History rows come back in the store's order, neither reversed nor filtered by upload state.
	 */
	public static List<OnlineBatchFavoriteBean> getHistoryRecord() {
		long userId = SettingUtil.getInstance().getUserId();
		return OnlineRecordDbUtils.getInstance().getAllFavoriteByUserId(userId, 4);
	}

	public static void saveHistory(InfoBarItem infoBarItem) {
		// traffic signs and a few other poi types are not kept in history
		if (infoBarItem.m_OrigPoitype == 171
				|| Constant.IsTrafficSignPoi(infoBarItem.m_OrigPoitype)
				|| infoBarItem.m_OrigPoitype == 901
				|| infoBarItem.m_OrigPoitype == 174
				|| infoBarItem.m_OrigPoitype == 903
				) {
			return;
		}
		// Skipped POIs return before any conversion; the rest are saved as type 4 and then synced
		// at once.
		OnlineBatchFavoriteBean onlineBatchFavoriteBean = OnlineRecordTools.infoIte2OnlineBatch(infoBarItem);
		onlineBatchFavoriteBean.setFavoriteType(4);
		OnlineRecordDbUtils.getInstance().saveHistoryRecord(onlineBatchFavoriteBean);
		OnlineRecordLogic.syncFavoriteRecord();
	}

	/**
	 * The delete runs on a background thread, so this returns before the history rows are gone.
	 */
	public static void deleteAllHistory(){
		OnlineRecordLogic.deleteFavoriteByUserId(4);
	}

}
