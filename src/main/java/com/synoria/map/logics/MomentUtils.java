/*
 * Builds the JSON that names whose moments to request, parses the server's moment id list, and
 * keeps a changed moment in step between the shared cache and the database. Both request builders
 * take the signed-in user id from SettingUtil and decide whether a contact is visible from its
 * "isCanSeeExperience" and "isSeeOtherExperience" flags, read through ExperienceUtils.
 * updateMomentCacheAndDb writes to SynoriaApplication.momentBeanList first and then to
 * FriendMomentOperDb.
 */
package com.synoria.map.logics;

import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.db.FriendMomentOperDb;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.MomentIdInfo;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentUtils {
	
	/**
	 * 我的时刻
	 */
	public static String getRequestUserString( List<Long> rids) {
		// Ids from rids that are neither the user nor a visible contact get one type-2 entry each
		// and come first; the user and each contact passing both flags then get a type-2 and a
		// type-8 entry. Example: user 1, rids [5, 7], contact 7 visible: ridList is [5, 7, 1, 7],
		// visibleList is [1, 7], pruning leaves [5], and the entries are {5:2}, {1:2}, {1:8},
		// {7:2}, {7:8}.
		long mineId = SettingUtil.getInstance().getUserId();
		List<BaseContactBean> list = ImDb.getAllContact();
		List<Long> ridList = new LinkedList<Long>();
		List<Long> visibleList = new LinkedList<Long>();
		// With null or empty rids nothing is seeded, so the contacts added below are all pruned
		// again and only visible ids are sent.
		if (rids != null && rids.size() > 0) {
			ridList.addAll(rids);
			ridList.add(mineId);
		}
		visibleList.add(mineId);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				BaseContactBean contactBean = list.get(i);
				boolean isCanSeeExperience = ExperienceUtils.isCanSeeExperience(contactBean, "isCanSeeExperience");
				boolean isSeeOtherExperience = ExperienceUtils.isCanSeeExperience(contactBean, "isSeeOtherExperience");
				if (isCanSeeExperience && isSeeOtherExperience) {
					ridList.add(contactBean.rid);
					visibleList.add(contactBean.rid);
				}
			}
		}

		// Removes every occurrence of each visible id from ridList; Long.equals is needed because
		// == on boxed Longs compares references. An id repeated in rids and not visible stays
		// repeated.
		for (int i = 0; i < visibleList.size(); i++) {// 所有可见朋友
			Long userId_V = visibleList.get(i);
			for (int j = 0; j < ridList.size(); j++) {
				if (userId_V.equals(ridList.get(j))) {
					ridList.remove(j);
					// Steps back so the element that shifted into slot j is checked too; otherwise
					// the second of two adjacent equal ids would survive.
					j--;
				}
			}
		}

		List<Map<Long, Integer>> userInfo = new LinkedList<Map<Long, Integer>>();

		for (int i = 0; i < ridList.size(); i++) {// 朋友
			Map<Long, Integer> map = new HashMap<>();
			map.put(ridList.get(i), 2);
			userInfo.add(map);
		}

		for (int i = 0; i < visibleList.size(); i++) {// 我的
			Map<Long, Integer> map = new HashMap<>();
			Long userId = visibleList.get(i);
			map.put(userId, 2);
			userInfo.add(map);
			Map<Long, Integer> map1 = new HashMap<>();
			map1.put(userId, 8);
			userInfo.add(map1);
		}
		JSONArray data = ToJsonUtils.getMonmentUserInfo(userInfo);
		return data.toString();
	}
	
	
	
	
	
	
	
	/**
	 * 个人时刻
	 */
	public static String getPersonalUserString( long personalId, boolean isOnlyFlushFriMoment) {

		// The user gets a type-2 and a type-8 entry. A contact gets the same pair only if it
		// passes the visibility check, and otherwise yields "[]". An id with no contact record
		// gets a single type-2 entry.
		long mineId = SettingUtil.getInstance().getUserId();
		boolean isContain = false;
		BaseContactBean contactBean = null;
		
		boolean isMine = false;
		if (personalId == mineId) {
			isMine = true;
		} else {
			contactBean = ImDb.getContact(personalId, 1);
			
			if(contactBean!=null){
				isContain=true;
			}
		}

		JSONArray jsonArray = new JSONArray();
		try {
			if (isMine) {// 我的时刻
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userId", personalId);
				jsonObject.put("momentType", 2);
				jsonArray.put(jsonObject);

				JSONObject jsonObject_me = new JSONObject();
				jsonObject_me.put("userId", personalId);
				jsonObject_me.put("momentType", 8);
				jsonArray.put(jsonObject_me);
			} else {
				if (isContain) {// 联系人时刻
					boolean isCanSeeExperience = ExperienceUtils.isCanSeeExperience(contactBean, "isCanSeeExperience");
					boolean isSeeOtherExperience = ExperienceUtils.isCanSeeExperience(contactBean, "isSeeOtherExperience");
					// When only a friend's moments are refreshed, "isCanSeeExperience" alone is
					// enough; otherwise "isSeeOtherExperience" must also hold.
					if(isOnlyFlushFriMoment){
						if(isCanSeeExperience){
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("userId", personalId);
							jsonObject.put("momentType", 2);
							jsonArray.put(jsonObject);

							JSONObject jsonObject_me = new JSONObject();
							jsonObject_me.put("userId", personalId);
							jsonObject_me.put("momentType", 8);
							jsonArray.put(jsonObject_me);
						}
					}else{
						if (isCanSeeExperience && isSeeOtherExperience) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("userId", personalId);
							jsonObject.put("momentType", 2);
							jsonArray.put(jsonObject);

							JSONObject jsonObject_me = new JSONObject();
							jsonObject_me.put("userId", personalId);
							jsonObject_me.put("momentType", 8);
							jsonArray.put(jsonObject_me);
						}
					}
				} else {// 非朋友

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userId", personalId);
					jsonObject.put("momentType", 2);
					jsonArray.put(jsonObject);
				}
			}
		} catch (Exception e) {
		}

		return jsonArray.toString();
	}
	
	/**
	 * Returns an empty list unless "code" is 1, and missing numeric fields read as 0. An
	 * unparseable response, or an element that is not a JSON object, ends parsing silently and
	 * keeps the records already collected.
	 */
	public static List<MomentIdInfo> getMomentInfo(String response){
		
		List<MomentIdInfo> list = new LinkedList<MomentIdInfo>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			int code = jsonObject.optInt("code");
			if (code == 1) {
				JSONArray momentObjs = jsonObject.optJSONArray("momentObjs");
				if (momentObjs != null && momentObjs.length() > 0) {
					for (int i = 0; i < momentObjs.length(); i++) {
						MomentIdInfo momentIdInfo = new MomentIdInfo();
						JSONObject momentObj = (JSONObject) momentObjs.get(i);
						int momentType = momentObj.optInt("momentType");
						long updateTime = momentObj.optLong("updateTime");
						long momentId = momentObj.optLong("momentId");
						momentIdInfo.setMomentType(momentType);
						momentIdInfo.setUpdateTime(updateTime);
						momentIdInfo.setMomentId(momentId);
						list.add(momentIdInfo);
					}
				}
			}
		} catch (Exception e) {
		}
		
		return list;
	}
	
	
	/**
	 * Replaces every cached entry with this moment id, not only the first one. The database is
	 * written whether or not the cache held the moment.
	 */
	public static void updateMomentCacheAndDb(MomentBean momentBean){
		
		if(SynoriaApplication.momentBeanList!=null&&SynoriaApplication.momentBeanList.size()>0){
			for (int i = 0; i < SynoriaApplication.momentBeanList.size(); i++) {
				if(SynoriaApplication.momentBeanList.get(i).getMomentId()==momentBean.getMomentId()){
					SynoriaApplication.momentBeanList.set(i, momentBean);
				}
			}
		}
		FriendMomentOperDb.getInstance().updateFriendDb(momentBean);
	}
}
