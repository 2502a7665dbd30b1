/*
 * Reads and writes ContactBean rows that the local database keeps per owner. The owner id scopes
 * each row, the user id names the other party, and the type column separates rows the contact
 * methods use (0) from those the group methods use (7). Bulk deletes and lists take the owner as
 * an argument; most single lookups and permission updates use SettingUtil's current user id
 * instead. Permission is a string that is either "default" or a JSON object, and both
 * isShowPosition overloads decode it the same way. Database errors become null, false, or true for
 * the existence checks.
 */
package com.synoria.db;

import com.synoria.chat.tablebean.ContactBean;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactOperDb {
	private static ContactOperDb instance;
	private ContactOperDb(){
		
	}
	
	public static ContactOperDb getInstance(){
		if (instance == null) {
			synchronized (ContactOperDb.class) {
				if (instance == null) {
					instance = new ContactOperDb();
				}
			}
		}
		return instance;
	}
	
	public void save(ContactBean bean){
		try {
			DbUtilDao.getDb().saveOrUpdate(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteAllContacts(long ownerId){
		try {
			// Only this owner's type 0 rows are removed. The owner's type 7 rows stay;
			// deleteAllGroups removes those.
			DbUtilDao.getDb().delete(ContactBean.class, WhereBuilder.b("ownerId", "=", ownerId).and("type", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteAllGroups(long ownerId){
		try {
			DbUtilDao.getDb().delete(ContactBean.class, WhereBuilder.b("ownerId", "=", ownerId).and("type", "=", 7));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteContact(long userId, long ownerId){
		try {
			DbUtilDao.getDb().delete(ContactBean.class, WhereBuilder.b("ownerId", "=", ownerId).and("userId", "=", userId)
					.and("type", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteGroup(long userId, long ownerId){
		try {
			DbUtilDao.getDb().delete(ContactBean.class, WhereBuilder.b("ownerId", "=", ownerId).and("userId", "=", userId)
					.and("type", "=", 7));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void saveOrUpdateAll(List<ContactBean> list){
		try {
			DbUtilDao.getDb().saveOrUpdateAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public List<ContactBean> getAllContacts(long ownerId){
		try {
			// Each list query returns null rather than an empty list when it throws, so callers
			// must check for null.
			return DbUtilDao.getDb().findAll(Selector.from(ContactBean.class).where("ownerId", "=", ownerId).and("type", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<ContactBean> getAllGroups(long ownerId){
		try {
			return DbUtilDao.getDb().findAll(Selector.from(ContactBean.class).where("ownerId", "=", ownerId).and("type", "=", 7));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<ContactBean> getContactAndGroup(long ownerId){
		try {
			// There is no type filter here, so the result mixes this owner's type 0 and type 7
			// rows.
			return DbUtilDao.getDb().findAll(Selector.from(ContactBean.class).where("ownerId", "=", ownerId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public ContactBean getContact(long userId, long ownerId){
		try {
			return DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class).where("userId", "=", userId)
					.and("ownerId", "=", ownerId).and("type", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	public ContactBean getGroup(long userId, long ownerId){
		try {
			ContactBean contactBean = DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class).where("userId", "=", userId)
					.and("ownerId", "=", ownerId).and("type", "=", 7));
			return contactBean;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void updatePermission(ContactBean bean){
		try {
			// Only the permission column is written. The filter has no type condition, so a type 0
			// row and a type 7 row with the same userId under this owner would both change.
			DbUtilDao.getDb().update(bean, WhereBuilder.b("ownerId", "=", bean.getOwnerId())
					.and("userId", "=", bean.getUserId()), "permission");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void updateContactPermissionInfo(ContactBean mContactBean){
		try {
			// Same single-column update as updatePermission, but the owner is the current user
			// instead of the bean's ownerId.
			DbUtilDao.getDb().update(mContactBean, WhereBuilder.b("ownerId", "=", SettingUtil.getInstance().getUserId())
					.and("userId", "=", mContactBean.getUserId()), "permission");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public String getPermission(long userId){
		try {
			ContactBean contactBean = DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId())
					.and("userId", "=", userId).and("type", "=", 0));
			if(contactBean!=null)
				return contactBean.getPermission();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * whether user exist myContactList
	 * @param userId
	 */
	public boolean isExistContact(long userId) {
		ContactBean contactBean = null;
		try {
			contactBean = DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class)
					.where("userId", "=", userId).and("type", "=", 0).and("ownerId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
			// A failed query answers true, so on a database error the user counts as already being
			// a contact.
			return true;
		}
		
		return contactBean != null;
	}

	public List<ContactBean> searchContactByKey(String key) {
		try {
			// The key is wrapped in % on both sides for a substring LIKE match on nickName. For
			// example, key "an" matches both "Dan" and "Hank".
			return DbUtilDao.getDb().findAll(Selector.from(ContactBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId())
					.and("nickName", "like", "%" + key + "%").and("type", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * whether chatroom exist our group chat
	 * @param userId
	 */
	public boolean isExistGroup(long userId) {
		ContactBean bean = null;
		try {
			bean = DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class)
					.where("userId", "=", userId).and("type", "=", 7).and("ownerId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
			// As in isExistContact, a query error reports the group as existing.
			return true;
		}
		return bean != null;
	}
	
	/**
	 * 更新群组名称
	 * @param nickName
	 * @param chatRoomId
	 */
	public void updateRoomNickName(String nickName, long chatRoomId) {
		// The bean only carries the new name. Only its nickName column is written, to rows matched
		// by room id, type 7 and the current owner.
		ContactBean bean = new ContactBean();
		bean.setNickName(nickName);
		bean.setOwnerId(SettingUtil.getInstance().getUserId());
		try {
			DbUtilDao.getDb().update(bean, WhereBuilder.b("userId", "=", chatRoomId).
					and("type", "=", 7).and("ownerId", "=", SettingUtil.getInstance().getUserId()), "nickName");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 是否允许查看其位置信息
	 * @param userId
	 */
	public boolean isShowPosition(long userId){
		// Asking about your own id returns true without any database lookup.
		if(userId==SettingUtil.getInstance().getUserId())
			return true;
		ContactBean contactBean = null;
		boolean isShow = false;
		try {
			contactBean = DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class).where("userId", "=", userId)
					.and("type", "=", 0).and("ownerId", "=", SettingUtil.getInstance().getUserId()));
			if (contactBean == null) {
				return false;
			}
			String permission = contactBean.getPermission();
			if (null == permission) {
				return false;
			}
			// The literal "default" yields false without any JSON parsing.
			if(permission.equals("default")) {
				return isShow;
			}
			JSONObject permissionObj = new JSONObject(permission);
			// A missing isAllowContactsGetPosition counts as allowed; only an explicit false
			// blocks, and otherwise isCanSeePos decides. For example, {"isCanSeePos":true} gives
			// true, while {"isAllowContactsGetPosition":false,"isCanSeePos":true} gives false.
			boolean isAllowGroup = permissionObj.optBoolean("isAllowContactsGetPosition", true);
			if(!isAllowGroup) {
				return isShow;
			}
			// getBoolean throws when isCanSeePos is missing, and the JSONException path leaves the
			// result false.
			isShow = permissionObj.getBoolean("isCanSeePos");
		} catch (DbException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isShow;
	}
	
	/**
	 * 解析权限信息，判断是否可以查看位置
	 * @param permission
	 */
	public boolean isShowPosition(String permission){
		// Same decoding as the lookup overload, for a permission string the caller already holds.
		// Null and "default" both give false.
		if(permission==null){
			return false;
		}
		boolean isShow=false;
		try {
			if(permission.equals("default")){
				return isShow;
			}
			JSONObject permissionObj=new JSONObject(permission);
			boolean isAllowInfo = permissionObj.optBoolean("isAllowContactsGetPosition", true);
			if(!isAllowInfo)
				return isShow;
			isShow=permissionObj.getBoolean("isCanSeePos");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isShow;
	}
	
	public void updateContactPermissionToRoster(long userId, String permissionToRoster) {
		try {
			ContactBean contactBean = new ContactBean();
			// Only permissionToRoster is written. The userId set on the bean just feeds the where
			// clause.
			contactBean.setPermissionToRoster(permissionToRoster);
			contactBean.setUserId(userId);
			DbUtilDao.getDb().update(contactBean, WhereBuilder.b("ownerId", "=", SettingUtil.getInstance().getUserId())
					.and("userId", "=", contactBean.getUserId()).and("type", "=", 0), "permissionToRoster");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public String getPermissionToRoster(long userId){
		ContactBean contactBean = null;
		try {
			contactBean = DbUtilDao.getDb().findFirst(Selector.from(ContactBean.class).where("userId", "=", userId)
					.and("ownerId", "=", SettingUtil.getInstance().getUserId()).and("type", "=", 0));
		} catch (Exception e) {
			return null;
		}
		if(contactBean == null)
			return null;
		return contactBean.getPermissionToRoster();
	}
}
