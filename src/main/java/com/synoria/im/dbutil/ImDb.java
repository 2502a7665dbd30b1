/*
 * Static helpers that keep an IM client's conversations, chat messages, contacts, group members
 * and chat backgrounds in the local xUtils database, and announce changes to the rest of the app
 * through broadcasts. Nearly every query and write is scoped to the signed-in account by adding
 * selfId equal to SettingUtil's user id, so rows for several accounts share the same tables.
 * Conversations and contacts are matched by rid plus ctype, messages by clientid or key, and
 * members by groupid. Most writes look up the first matching row, then save or update it, then
 * send an Intent on a db.chat.action.* action; the NoRefresh variants skip that broadcast. Each
 * DbException is caught and printed, and the method then falls through to its default of null,
 * false, 0 or the unchanged key.
 */
package com.synoria.im.dbutil;

import android.content.Intent;

import com.synoria.db.DbUtilDao;
import com.synoria.im.tablebean.BaseChatMsgBean;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.im.tablebean.GroupMemberBean;
import com.synoria.im.tablebean.ImChatBackgroundBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static. The synchronized ones lock on ImDb.class, so their check-then-save
 * sequences exclude only each other; the unsynchronized methods can still interleave with them.
 */
public class ImDb {
	/**
	 * 插入所有会话列表 
	 * @param list
	 */
	public synchronized static void insertConversationList(List<ConversationBean> list) {
		
		try {
			if (list != null && list.size() > 0) {
				
				// An item is saved only when no row with the same rid, ctype and current selfId
				// exists. Existing conversations are left as stored, not updated, so newer field
				// values in the list are dropped. Duplicates inside the list are also caught,
				// because each save lands before the next item's lookup.
				for (ConversationBean item : list) {
					ConversationBean conversionBean = DbUtilDao.getDb().findFirst(Selector
							.from(ConversationBean.class)
							.where("rid", "=", item.rid)
							.and("ctype", "=", item.ctype)
							.and("selfId", "=", SettingUtil.getInstance().getUserId()));
					if (conversionBean == null) {
						DbUtilDao.getDb().save(item);
					}
				}
				
				// 刷新
				Intent intent = new Intent();
				// A single session broadcast follows the whole loop and carries no rid, ctype or
				// operation_type, so receivers must reload the full list. A null or empty list
				// sends nothing.
				intent.setAction("db.chat.action.session");
				SynoriaApplication.getInstance().sendBroadcast(intent);
				
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same insert-if-absent loop as insertConversationList, but no session broadcast is sent
	 * afterwards.
	 */
	public synchronized static void insertConversationListNoRefresh(List<ConversationBean> list) {
		
		try {
			if (list != null && list.size() > 0) {
				
				for (ConversationBean item : list) {
					ConversationBean conversionBean = DbUtilDao.getDb().findFirst(Selector
							.from(ConversationBean.class)
							.where("rid", "=", item.rid)
							.and("ctype", "=", item.ctype)
							.and("selfId", "=", SettingUtil.getInstance().getUserId()));
					if (conversionBean == null) {
						DbUtilDao.getDb().save(item);
					}
				}
				
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入一条会话
	 */
	public synchronized static void insertConversation(ConversationBean conversation) {
		// A null conversation returns before any lookup or broadcast.
		if (conversation == null) { return; }
		
		try {
			ConversationBean conversionBean = DbUtilDao.getDb().findFirst(Selector
					.from(ConversationBean.class)
					.where("rid", "=", conversation.rid)
					.and("ctype", "=", conversation.ctype)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			// If the conversation already exists, nothing is written and nothing is broadcast.
			// Only a fresh insert emits the session broadcast.
			if (conversionBean == null) {
				if (conversation != null) {
					DbUtilDao.getDb().save(conversation);

					Intent intent = new Intent();
					intent.setAction("db.chat.action.session");
					// In this class, operation_type 1 accompanies inserts and 3 accompanies
					// updates.
					intent.putExtra("operation_type", 1);
					SynoriaApplication.getInstance().sendBroadcast(intent);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入or更新一条会话
	 * @param conversation
	 */
	public synchronized static void insertOrUpdateConversation(ConversationBean conversation) {
		if (conversation == null) { return; }
		
		try {
			ConversationBean conversionBean = DbUtilDao.getDb().findFirst(Selector
					.from(ConversationBean.class)
					.where("rid", "=", conversation.rid)
					.and("ctype", "=", conversation.ctype)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			// The lookup on rid, ctype and selfId chooses between insert (operation_type 1) and
			// update (operation_type 3). Both broadcasts carry rid and ctype so a receiver can
			// refresh a single entry.
			if (conversionBean == null) {
				DbUtilDao.getDb().save(conversation);
				
				Intent intent = new Intent();
				intent.setAction("db.chat.action.session");
				intent.putExtra("rid", conversation.rid);
				intent.putExtra("ctype", conversation.ctype);
				intent.putExtra("operation_type", 1);
				SynoriaApplication.getInstance().sendBroadcast(intent);
			} else {
				// Copying the stored row's id onto the incoming bean lets update(conversation)
				// target that row. Every column is then written from the bean, including fields
				// the caller left at their defaults.
				conversation.id = conversionBean.id;
				DbUtilDao.getDb().update(conversation);
				
				Intent intent = new Intent();
				intent.setAction("db.chat.action.session");
				intent.putExtra("rid", conversation.rid);
				intent.putExtra("ctype", conversation.ctype);
				intent.putExtra("operation_type", 3);
				SynoriaApplication.getInstance().sendBroadcast(intent);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public synchronized static void updateConversationTime(ConversationBean bean) {
		try {
			// Only the uptime column is written, on every row matching rid, ctype and the current
			// user; the bean's other fields are ignored. getAllConversation sorts by uptime
			// descending, so this changes the conversation's position in that list.
			DbUtilDao.getDb().update(bean, 
					WhereBuilder.b("rid", "=", bean.rid)
						.and("ctype", "=", bean.ctype)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()),
						"uptime" );
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		// The broadcast comes after the catch, so it is sent even when the update threw.
		Intent intent = new Intent();
		intent.setAction("db.chat.action.session");
		intent.putExtra("rid", bean.rid);
		intent.putExtra("ctype", bean.ctype);
		intent.putExtra("operation_type", 3);
		SynoriaApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * 插入会话的一条消息
	 * @param baseBean
	 */
	public static int insertChatMsg(BaseChatMsgBean baseBean) {
		try {
			// The new row's key is not taken from the bean. It is read back by clientid and selfId
			// and copied onto baseBean, so the broadcast and the return value carry it. If no row
			// matches, key becomes 0; if several rows share the clientid, the first one found
			// supplies it.
			DbUtilDao.getDb().save(baseBean);
			DbModel dbModel = DbUtilDao.getDb().findDbModelFirst(DbModelSelector
					.from(BaseChatMsgBean.class)
					.where("clientid", "=", baseBean.clientid)
					.and("selfId", "=", SettingUtil.getInstance().getUserId())
					.select("key"));
			baseBean.key = dbModel != null ? dbModel.getInt("key") : 0;
			
			Intent intent = new Intent();
			// For ctype 1 the conversation is identified by the sender, otherwise by the target.
			// For example, fromId 42 and toId 7 give rid 42 when ctype is 1, and rid 7 when ctype
			// is 2 or 3. The same split appears in getLastMsgBean, the paging queries,
			// updateUnreadToRead and delConversionAndMsg.
			intent.putExtra("rid", baseBean.ctype == 1 ? baseBean.fromId : baseBean.toId);
			intent.putExtra("ctype", baseBean.ctype);
			intent.setAction("db.chat.action.unread.msg");
			// setPackage limits this broadcast to receivers inside the app's own package.
			intent.setPackage(SynoriaApplication.getInstance().getPackageName());
			SynoriaApplication.getInstance().sendBroadcast(intent);

			Intent intent2 = new Intent();
			intent2.putExtra("isSetSelected", false);
			// The full message travels as an extra, so BaseChatMsgBean must be Parcelable or
			// Serializable for this putExtra overload to accept it.
			intent2.putExtra("chatMsgBean", baseBean);
			intent2.putExtra("operation_type", 1);
			intent2.setAction("db.chat.action.msg");
			intent2.setPackage(SynoriaApplication.getInstance().getPackageName());
			SynoriaApplication.getInstance().sendBroadcast(intent2);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// If the save or the lookup throws, the value returned is whatever baseBean.key held on
		// entry.
		return baseBean.key;
	}

	public static void insertChatMsgs(List<BaseChatMsgBean> msgBeans) {
		try {
			// This is a bulk save with no clientid existence check and no unread broadcast. The
			// one msg broadcast carries isSetSelected true and no message, and it is not
			// restricted to the app package, unlike insertChatMsg's.
			DbUtilDao.getDb().saveAll(msgBeans);
			Intent intent2 = new Intent();
			intent2.putExtra("isSetSelected", true);
			intent2.setAction("db.chat.action.msg");
			SynoriaApplication.getInstance().sendBroadcast(intent2);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isExistMsg(String clientid) {
		try {
			// Serves as a duplicate check by clientid for the current user. A DbException also
			// yields false, so a database error reads as "not stored".
			BaseChatMsgBean baseBean = (BaseChatMsgBean) DbUtilDao.getDb().findFirst(Selector
					.from(BaseChatMsgBean.class)
					.where("clientid", "=", clientid)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			if (baseBean != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isExistCallMsg(String roomNumber) {
		try {
			// Same existence check, keyed on roomNumber instead of clientid.
			BaseChatMsgBean baseBean = (BaseChatMsgBean) DbUtilDao.getDb().findFirst(Selector
					.from(BaseChatMsgBean.class)
					.where("roomNumber", "=", roomNumber)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			if (baseBean != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void insertContactList(List<BaseContactBean> beans) {
		if (beans != null && beans.size() > 0) {
			try {
				BaseContactBean contactBean = null;
				for (BaseContactBean bean:beans) {
					// Each contact is upserted by rid, ctype and selfId. An existing row receives
					// the stored id and is fully overwritten from the bean.
					contactBean = DbUtilDao.getDb().findFirst(Selector
							.from(BaseContactBean.class)
							.where("rid", "=", bean.rid)
							.and("ctype", "=", bean.ctype)
							.and("selfId", "=", SettingUtil.getInstance().getUserId()));
					if (contactBean == null) {
						DbUtilDao.getDb().save(bean);
					} else {
						bean.setId(contactBean.id);
						DbUtilDao.getDb().update(bean);
					}
					// For ctype 2 and 3 the member set is replaced wholesale. delGroupMember
					// removes every member whose groupid equals the contact's rid for this user,
					// then the bean's list is saved. A null or empty list therefore leaves no
					// stored members. Saved members are found later by getGroupMemberList only if
					// their own groupid and selfId match.
					if (bean.ctype == 3 ||
							bean.ctype == 2) {
						List<GroupMemberBean> list = bean.getGroupmembers();
						delGroupMember(bean.rid);
						if (list != null && list.size() > 0) {
							DbUtilDao.getDb().saveAll(list);
						}
					}
				}
				// One contact broadcast with no extras follows all contacts. A DbException part
				// way through skips it, while contacts written earlier stay written.
				Intent intent = new Intent();
				intent.setAction("db.chat.action.contact");
				SynoriaApplication.getInstance().sendBroadcast(intent);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void insertContactListNoRefresh(List<BaseContactBean> beans) {
		if (beans != null && beans.size() > 0) {
			try {
				BaseContactBean contactBean = null;
				List<BaseContactBean> insertList=new ArrayList<BaseContactBean>();
				List<BaseContactBean> updateList=new ArrayList<BaseContactBean>();
				for (BaseContactBean bean:beans) {
					// Lookups happen per contact, but saves and updates are deferred to two
					// batches after the loop. Because inserts are deferred, two beans in the list
					// with the same rid and ctype both land in insertList and are both saved.
					contactBean = DbUtilDao.getDb().findFirst(Selector
							.from(BaseContactBean.class)
							.where("rid", "=", bean.rid)
							.and("ctype", "=", bean.ctype)
							.and("selfId", "=", SettingUtil.getInstance().getUserId()));
					if (contactBean == null) {
						insertList.add(bean);
					} else {
						bean.setId(contactBean.id);
						updateList.add(bean);
						// 同步更新会话的头像和昵称
						ConversationBean conversationBean = new ConversationBean();
						Debuglog.i("updateContact", bean.toString());
						conversationBean.image = bean.image;
						conversationBean.nickName = bean.name;
						DbUtilDao.getDb().update(conversationBean,
								WhereBuilder.b("rid", "=", bean.rid)
									.and("ctype", "=", bean.ctype)
									.and("selfId", "=", SettingUtil.getInstance().getUserId()),
									"image", "nickName");
					}
					// Group members are replaced inside the loop, before the contact rows
					// themselves are batch-written below.
					if (bean.ctype == 3 ||
							bean.ctype == 2) {
						List<GroupMemberBean> list = bean.getGroupmembers();
						delGroupMember(bean.rid);
						if (list != null && list.size() > 0) {
							DbUtilDao.getDb().saveAll(list);
						}
					}
				}
				// If anything in the loop throws, neither batch runs, yet member and conversation
				// changes made earlier in the loop remain. No contact broadcast is sent in any
				// case.
				if (insertList.size() > 0) {
					DbUtilDao.getDb().saveAll(insertList);
				}
				if (updateList.size() > 0) {
					DbUtilDao.getDb().updateAll(updateList);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 插入or更新一条联系人
	 * @param bean
	 */
	public static synchronized void insertContact(BaseContactBean bean) {
		if (bean != null) {
			try {
				// Upsert keyed on rid, ctype and the current user. It is synchronized, so its
				// lookup and save do not interleave with the other synchronized methods.
				BaseContactBean contactBean = DbUtilDao.getDb().findFirst(Selector
						.from(BaseContactBean.class)
						.where("rid", "=", bean.rid)
						.and("ctype", "=", bean.ctype)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()));
				if (contactBean == null) {
					DbUtilDao.getDb().save(bean);
				} else {
					bean.setId(contactBean.id);
					DbUtilDao.getDb().update(bean);
				}
				// Unlike insertContactList, the contact broadcast goes out here before the group
				// member rows below are replaced.
				Intent intent = new Intent();
				intent.setAction("db.chat.action.contact");
				SynoriaApplication.getInstance().sendBroadcast(intent);
				if (bean.ctype == 3 ||
						bean.ctype == 2) {
					List<GroupMemberBean> list = bean.getGroupmembers();
					delGroupMember(bean.rid);
					if (list != null && list.size() > 0) {
						DbUtilDao.getDb().saveAll(list);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	} 

	/**
	 * 判断会话是否存在
	 * @param rid
	 * @param ctype
	 * @return
	 */
	public static boolean isExistConversion(long rid, int ctype) {
		try {
			// Returns true when a conversation for rid and ctype exists for this user. A
			// DbException also reports false.
			ConversationBean conversionBean = DbUtilDao.getDb().findFirst(Selector
					.from(ConversationBean.class)
					.where("rid", "=", rid)
					.and("ctype", "=", ctype)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			if (conversionBean != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 查询某联系人信息
	 * @param rid
	 * @return
	 */
	public static BaseContactBean getSingleContactFriend(long rid) {
		try {
			// Only a ctype 1 row with relation 3 counts; a stored contact with any other relation
			// value yields null.
			return DbUtilDao.getDb().findFirst(Selector
					.from(BaseContactBean.class)
					.where("rid", "=", rid)
					.and("ctype", "=", 1)
					.and("relation", "=", 3)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static BaseContactBean getContact(long rid, int ctype) {
		try {
			// For ctype 1 the same relation 3 filter applies as in getSingleContactFriend. For
			// every other ctype any relation matches.
			if(ctype == 1){
				return DbUtilDao.getDb().findFirst(Selector
						.from(BaseContactBean.class)
						.where("rid", "=", rid)
						.and("ctype", "=", ctype)
						.and("relation", "=", 3)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			}else{
				return DbUtilDao.getDb().findFirst(Selector
						.from(BaseContactBean.class)
						.where("rid", "=", rid)
						.and("ctype", "=", ctype)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 该联系人是否是好友
	 * @param rid
	 * @return
	 */
	public static boolean isFriend(long rid) {
		BaseContactBean contactBean = null;
		try {
			// Uses the same filter as getSingleContactFriend. A DbException leaves contactBean
			// null, so errors read as "not a friend".
			contactBean = DbUtilDao.getDb().findFirst(Selector
					.from(BaseContactBean.class)
					.where("rid", "=", rid)
					.and("ctype", "=", 1)
					.and("relation", "=", 3)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return contactBean != null;
	}

	public static List<GroupMemberBean> getGroupMemberList(long groupId) {
		try {
			// Returns all members stored under groupId for the current user, or null if the query
			// threw.
			return DbUtilDao.getDb().findAll(Selector
					.from(GroupMemberBean.class)
					.where("groupid", "=", groupId)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 查询所有的会话
	 * @return
	 */
	public static List<ConversationBean> getAllConversation() {
		try {
			// The second argument to orderBy requests descending order, so the most recently
			// touched conversation (largest uptime) comes first.
			return DbUtilDao.getDb().findAll(Selector
					.from(ConversationBean.class)
					.where("selfId", "=", SettingUtil.getInstance().getUserId())
					.orderBy("uptime", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 查询某条会话的详情
	 */
	public static ConversationBean findConversationBean(long rid,long ctype) {
		try {
			// ctype is a long here, but it is compared against the same column as in the int-typed
			// lookups.
			return DbUtilDao.getDb().findFirst(Selector
					.from(ConversationBean.class)
					.where("rid","=",rid)
					.and("ctype","=",ctype)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 查询所有群组详情
	 * @return
	 */
	public static List<BaseContactBean> getAllGroup() {
		try {
			// Returns every ctype 2 contact of the user, whatever their relation.
			return DbUtilDao.getDb().findAll(Selector
					.from(BaseContactBean.class)
					.where("ctype", "=", 2)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 查询所有好友和群组
	 * @return
	 */
	public static List<BaseContactBean> getAllContactAndGroup() {
		try {
			// Friends (ctype 1, relation 3) come first, then ctype 2 rows. The result is a new
			// list that is empty when neither query finds anything; null is returned only on a
			// DbException.
			List<BaseContactBean> contactList = DbUtilDao.getDb().findAll(Selector
					.from(BaseContactBean.class)
					.where("ctype", "=", 1)
					.and("relation", "=", 3)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			List<BaseContactBean> grouplist = DbUtilDao.getDb().findAll(Selector
					.from(BaseContactBean.class)
					.where("ctype", "=", 2)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			List<BaseContactBean> contactandgrouplist=new ArrayList<BaseContactBean>();
			if (contactList !=null && contactList.size()>0) {
				contactandgrouplist.addAll(contactList);
			}
			if (grouplist !=null && grouplist.size()>0) {
				contactandgrouplist.addAll(grouplist);
			}
			
			return contactandgrouplist;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询所有好友
	 * @return
	 */
	public static List<BaseContactBean> getAllContact() {
		try {
			// Uses the same friend filter as isFriend, returning all matches instead of one.
			return DbUtilDao.getDb().findAll(Selector
					.from(BaseContactBean.class)
					.where("ctype", "=", 1)
					.and("relation", "=", 3)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));

		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List<BaseContactBean> getAllContactGroupAndCallcenter() {
		try {
			// There is no ctype or relation filter, so every contact row of the user is included,
			// including those with relation 0 or -1.
			List<BaseContactBean> allList = DbUtilDao.getDb().findAll(Selector
					.from(BaseContactBean.class)
					.where("selfId", "=", SettingUtil.getInstance().getUserId()));
			return allList;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static List<BaseContactBean> getAllWorldCallcenter() {
		try {
			// ctype 3 rows with callcenterType 2; getAllPrivateCallcenter uses callcenterType 4
			// instead.
			return DbUtilDao.getDb().findAll(Selector
					.from(BaseContactBean.class)
					.where("selfId", "=", SettingUtil.getInstance().getUserId())
					.and("ctype", "=", 3)
					.and("callcenterType", "=", 2));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static List<BaseContactBean> getAllPrivateCallcenter(){
		try {
			return DbUtilDao.getDb().findAll(Selector
					.from(BaseContactBean.class)
					.where("selfId", "=", SettingUtil.getInstance().getUserId())
					.and("ctype", "=", 3)
					.and("callcenterType", "=", 4));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static BaseContactBean getCallcenterInfo(long rid) {
		try {
			// Looks up a ctype 3 contact by rid, with no callcenterType filter.
			return DbUtilDao.getDb().findFirst(Selector
					.from(BaseContactBean.class)
					.where("rid", "=", rid)
					.and("ctype", "=", 3)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得最后一条消息
	 * @param id
	 * @param type
	 * @return
	 */
	public static BaseChatMsgBean getLastMsgBean(long id, int type) {
		try {
			// Sorting by ct descending makes findFirst return the newest message. For ctype 2 or 3
			// the match is on toId, for ctype 1 on fromId. Any other type falls through and
			// returns null without querying.
			if (type == 3
					|| type == 2) {
				return DbUtilDao.getDb().findFirst(Selector
						.from(BaseChatMsgBean.class)
						.where("toId", "=", id)
						.and("ctype", "=", type)
						.and("selfId", "=", SettingUtil.getInstance().getUserId())
						.orderBy("ct", true));
			} else if (type == 1) {
				return DbUtilDao.getDb().findFirst(Selector
						.from(BaseChatMsgBean.class)
						.where("fromId", "=", id)
						.and("ctype", "=", type)
						.and("selfId", "=", SettingUtil.getInstance().getUserId())
						.orderBy("ct", true));
			} 
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得未读消息条数
	 * @param rid
	 * @param ctype
	 * @return
	 */
	public static long getUnreadCountByRid(long rid, int ctype) {
		long count = 0;
		try {
			// Counts only received (isSend false) and unread messages. Any ctype other than 1
			// takes the toId branch, unlike getLastMsgBean, where an unknown type returns null.
			if (ctype == 1) {
				count = DbUtilDao.getDb().count(Selector
						.from(BaseChatMsgBean.class)
						.where("fromId", "=", rid)
						.and("isSend", "=", false)
						.and("ctype", "=", ctype)
						.and("isReaded", "=", false)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			} else {
				count = DbUtilDao.getDb().count(Selector
						.from(BaseChatMsgBean.class)
						.where("toId", "=", rid)
						.and("isSend", "=", false)
						.and("ctype", "=", ctype)
						.and("isReaded", "=", false).
						and("selfId", "=", SettingUtil.getInstance().getUserId()));
			} 
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 修改消息内容（根据clientid）
	 * @param msgBean
	 */
	public static void updateChatMsg2(BaseChatMsgBean msgBean) {
		try {
			// Every column of each row with this clientid for the current user is overwritten from
			// msgBean, and no broadcast is sent. updateChatMsg matches by the bean's id instead.
			DbUtilDao.getDb().update(msgBean, 
					WhereBuilder.b("clientid", "=", msgBean.clientid)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()) );
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 修该消息内容（根据key）
	 * @param msgBean
	 */
	public static void updateChatMsg(BaseChatMsgBean msgBean) {
		try {
			// update(msgBean) locates the row through the bean's id field, so msgBean must already
			// carry the stored identity. The msg broadcast then reports operation_type 3 with the
			// message attached.
			DbUtilDao.getDb().update(msgBean);
			Intent intent = new Intent();
			intent.putExtra("isSetSelected", false);
			intent.putExtra("chatMsgBean", msgBean);
			intent.putExtra("operation_type", 3);
			intent.setAction("db.chat.action.msg");
			intent.setPackage(SynoriaApplication.getInstance().getPackageName());
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 按offset分页查询
	 */
	public static List<BaseChatMsgBean> getChatRecordListByOffset(long id, int type, int offset, int pageSize) {
		try {
			if (type == 3
					|| type == 2) {
				// Results come newest first: pageSize rows after skipping offset. For example,
				// offset 40 and pageSize 20 return the 41st to 60th most recent messages. Messages
				// inserted between page loads shift every offset, so consecutive pages can repeat
				// a message. Any type other than 1, 2 or 3 returns null.
				List<BaseChatMsgBean> chatList=DbUtilDao.getDb().findAll(Selector
						.from(BaseChatMsgBean.class)
						.where("toId", "=", id)
						.and("ctype", "=", type)
						.and("selfId", "=", SettingUtil.getInstance().getUserId())
						.limit(pageSize)
						.orderBy("ct", true)
						.offset(offset));
				return chatList;
			} else if (type == 1) {
				List<BaseChatMsgBean> chatList = DbUtilDao.getDb().findAll(Selector
						.from(BaseChatMsgBean.class)
						.where("fromId", "=", id)
						.and("ctype", "=", type)
						.and("selfId", "=", SettingUtil.getInstance().getUserId())
						.limit(pageSize)
						.orderBy("ct", true)
						.offset(offset));
				return chatList;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据时间分页查询
	 * @param id
	 * @param type
	 * @param pageSize 
	 * @param time
	 * @return
	 */
	public static List<BaseChatMsgBean> getChatRecordListByTime(long id, int type, long time, int pageSize) {
		try {
			if (type == 3
					|| type == 2) {
				// Only messages with ct strictly earlier than time are returned, newest first.
				// Passing the oldest ct of the previous page therefore yields the next older page.
				// Other messages with exactly that ct are excluded by the strict comparison.
				List<BaseChatMsgBean> chatList=DbUtilDao.getDb().findAll(Selector
						.from(BaseChatMsgBean.class)
						.where("toId", "=", id)
						.and("ctype", "=", type)
						.and("selfId", "=", SettingUtil.getInstance().getUserId())
						.and("ct", "<", time)
						.limit(pageSize)
						.orderBy("ct", true));
				return chatList;
			} else if (type == 1) {
				List<BaseChatMsgBean> list = DbUtilDao.getDb().findAll(Selector
						.from(BaseChatMsgBean.class)
						.where("fromId", "=", id)
						.and("ctype", "=", type)
						.and("selfId", "=", SettingUtil.getInstance().getUserId())
						.and("ct", "<", time)
						.limit(pageSize)
						.orderBy("ct", true));
				return list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
		
	}

	/**
	 * 获得联系人权限信息
	 * @param id
	 * @return
	 */
	public static String getPermissionToMe(long id) {
		try {
			// Reads the permission column of the friend row (ctype 1, relation 3). It returns null
			// when no friend row exists or the query threw, and getPermissionToFriend reads
			// fpermission instead.
			BaseContactBean contactBean = DbUtilDao.getDb().findFirst(Selector
					.from(BaseContactBean.class)
					.where("selfId", "=", SettingUtil.getInstance().getUserId())
					.and("rid", "=", id)
					.and("ctype", "=", 1)
					.and("relation", "=", 3));
			if(contactBean!=null){
				return contactBean.permission;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得联系人定位权限信息
	 * @param id
	 * @return
	 */
	public static String getPermissionToFriend(long id) {
		try {
			BaseContactBean contactBean=DbUtilDao.getDb().findFirst(Selector
					.from(BaseContactBean.class)
					.where("selfId", "=", SettingUtil.getInstance().getUserId())
					.and("rid", "=", id)
					.and("ctype", "=", 1)
					.and("relation", "=", 3));
			if(contactBean != null){
				return contactBean.fpermission;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 群成员
	 * @param userid 群成员id
	 * @param id 群id
	 */
	public static GroupMemberBean getGroupMember(long userid, long id) {
		try {
			// Looks up one member by userid and group id for the current user; returns null if the
			// member is absent or the query threw.
			return DbUtilDao.getDb().findFirst(Selector
					.from(GroupMemberBean.class)
					.where("userid", "=", userid)
					.and("groupid", "=", id)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 更改一条消息的阅读状况
	 * @param msgBean
	 */
	public static void updateUnreadToRead(BaseChatMsgBean msgBean) {
		try {
			// Only the isReaded column is written, and its value comes from msgBean, so the caller
			// sets that field first. Every received unread message of the conversation gets it,
			// not just this message. The selfId filter uses msgBean.selfId rather than
			// SettingUtil's current user.
			if (msgBean.ctype == 3
					|| msgBean.ctype == 2) {
				DbUtilDao.getDb().update(msgBean, 
						WhereBuilder.b("toId", "=", msgBean.toId)
							.and("ctype", "=", msgBean.ctype)
							.and("selfId", "=", msgBean.selfId)
							.and("isSend", "=", false)
							.and("isReaded", "=", false),
							"isReaded");
				// The unread broadcast names the conversation the way insertChatMsg does: toId for
				// ctype 2 and 3, fromId for ctype 1. Unlike insertChatMsg, it has no package
				// restriction.
				Intent intent = new Intent();
				intent.setAction("db.chat.action.unread.msg");
				intent.putExtra("rid", msgBean.toId);
				intent.putExtra("ctype", msgBean.ctype);
				SynoriaApplication.getInstance().sendBroadcast(intent);
			}else if(msgBean.ctype == 1){
				DbUtilDao.getDb().update(msgBean, 
						WhereBuilder.b("fromId", "=", msgBean.fromId)
							.and("selfId", "=", msgBean.selfId)
							.and("isSend", "=", false)
							.and("ctype", "=", msgBean.ctype)
							.and("isReaded", "=", false),
							"isReaded");
				Intent intent=new Intent();
				intent.setAction("db.chat.action.unread.msg");
				intent.putExtra("rid", msgBean.fromId);
				intent.putExtra("ctype", msgBean.ctype);
				SynoriaApplication.getInstance().sendBroadcast(intent);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除session消息 
	 * @param rid
	 * @param ctype
	 */
	public static void delConversionAndMsg(long rid, int ctype) {
		try {
			// The conversation row is deleted first and the messages second. If the message delete
			// throws, the conversation is already gone and the unread broadcast is skipped. For a
			// ctype other than 1, 2 or 3, only the conversation is removed.
			DbUtilDao.getDb().delete(ConversationBean.class, 
					WhereBuilder.b("rid", "=", rid)
						.and("ctype", "=", ctype)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			if (ctype == 3
					|| ctype == 2) {
				DbUtilDao.getDb().delete(BaseChatMsgBean.class, 
						WhereBuilder.b("toId", "=", rid)
							.and("ctype", "=", ctype)
							.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			}else if(ctype == 1){
				DbUtilDao.getDb().delete(BaseChatMsgBean.class, 
						WhereBuilder.b("fromId", "=", rid)
							.and("ctype", "=", ctype)
							.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			}
			
			Intent intent = new Intent();
			intent.setAction("db.chat.action.unread.msg");
			intent.putExtra("rid", rid);
			intent.putExtra("ctype", ctype);
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 不刷新删除消息
	 * @param id
	 */
	public static void delChatMsgByIdNoRefresh(String id) {
		try {
			// Deletes by clientid for the current user and sends no broadcast.
			DbUtilDao.getDb().delete(BaseChatMsgBean.class,
					WhereBuilder.b("clientid","=",id)
							.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除群成员
	 * @param groupId
	 */
	public static void delGroupMember(long groupId) {
		try {
			// Removes every member row of the group for the current user. The contact upserts call
			// this before saving the incoming member list.
			DbUtilDao.getDb().delete(GroupMemberBean.class,
					WhereBuilder.b("groupid","=",groupId)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除单个群成员
	 * @param userId
	 * @param groupId
	 */
	public static void delGroupMemberById(long userId, long groupId) {
		try {
			// Removes one member, matched by group id, user id and the current user.
			DbUtilDao.getDb().delete(GroupMemberBean.class,
					WhereBuilder.b("groupid","=",groupId)
						.and("userid", "=", userId)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除好友
	 * @param rid
	 */
	public static void delContact(long rid, int ctype) {
		try {
			// Only the contact row is removed; its conversation, messages and group members stay.
			DbUtilDao.getDb().delete(BaseContactBean.class,
					WhereBuilder.b("rid", "=", rid)
					.and("ctype", "=", ctype)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除所有好友
	 */
	public static void delAllContact() {
		try {
			// Removes every contact row of the current user, across all ctype and relation values.
			DbUtilDao.getDb().delete(BaseContactBean.class,
					WhereBuilder.b("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除群成员
	 * @param groupMembers
	 */
	public static void delGroupMemberList(List<GroupMemberBean> groupMembers) {
		try {
			// The rows are identified by the beans themselves. This method adds no groupid or
			// selfId condition.
			DbUtilDao.getDb().deleteAll(groupMembers);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存群成员
	 * @param groudMembers
	 */
	public static void saveGroupMemberList(List<GroupMemberBean> groudMembers) {
		try {
			// A null or empty list is skipped rather than handed to saveAll.
			if (groudMembers != null && groudMembers.size() > 0) {
				DbUtilDao.getDb().saveAll(groudMembers);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改群聊名
	 * @param groupname
	 * @param rid
	 */
	public static void updateGroupName(String groupname, long rid, int ctype) {
		BaseContactBean contactBean = new BaseContactBean();
		contactBean.name = groupname;
		contactBean.rid = rid;
		contactBean.ctype = ctype;
		try {
			// Only the name column is written, on rows matching rid, ctype and the current user.
			DbUtilDao.getDb().update(contactBean, 
					WhereBuilder.b("rid", "=", rid)
						.and("ctype", "=", ctype)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()),
						"name");
			
			ConversationBean conversionBean = new ConversationBean();
			conversionBean.nickName = groupname;
			// The conversation's nickName is updated as well, so the session list shows the new
			// name. Then a session broadcast (operation_type 3) goes out, followed by a
			// package-restricted groupname change broadcast carrying roomName, groupId and ctype.
			DbUtilDao.getDb().update(conversionBean, 
					WhereBuilder.b("rid", "=", rid)
						.and("ctype", "=", ctype)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()),
						"nickName");
			Intent intent = new Intent();
			intent.setAction("db.chat.action.session");
			intent.putExtra("rid", rid);
			intent.putExtra("ctype", ctype);
			intent.putExtra("operation_type", 3);
			SynoriaApplication.getInstance().sendBroadcast(intent);
			
			Intent i = new Intent();
			i.setAction("db.chat.action.groupname.change");
			i.setPackage(SynoriaApplication.getInstance().getPackageName());
			i.putExtra("roomName", groupname);
			i.putExtra("groupId", rid);
			i.putExtra("ctype", ctype);
			SynoriaApplication.getInstance().sendBroadcast(i);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void updateSessionGroupName(String groupName, long rid, int ctype) {
		ConversationBean conversationBean = new ConversationBean();
		conversationBean.nickName = groupName;
		conversationBean.rid = rid;
		try {
			// Only the conversation's nickName changes. The contact row keeps its old name, and
			// only the session broadcast goes out.
			DbUtilDao.getDb().update(conversationBean,
					WhereBuilder.b("rid", "=", rid)
							.and("ctype", "=", ctype)
							.and("selfId", "=", SettingUtil.getInstance().getUserId()),
					"nickName") ;
			Intent intent = new Intent();
			intent.setAction("db.chat.action.session");
			intent.putExtra("rid", rid);
			intent.putExtra("ctype", ctype);
			intent.putExtra("operation_type", 3);
			SynoriaApplication.getInstance().sendBroadcast(intent);
			Intent i = new Intent();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新消息状态，已发送未发送
	 * @param key
	 * @param sendStatus
	 */
	public static void updateMsgState(int key, int sendStatus) {
		try {
			BaseChatMsgBean msgBean=new BaseChatMsgBean();
			msgBean.sendStatus = sendStatus;
			// The fresh bean carries only the new status. Naming sendStatus as the sole column
			// keeps the bean's default fields from overwriting the rest of the row. The same
			// pattern is used by the other partial updates here.
			DbUtilDao.getDb().update(msgBean, 
					WhereBuilder.b("key", "=", key)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()),
					"sendStatus");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得所有未读消息条数
	 * @return
	 */
	public static long getAllUnreadMsgCount() {
		long count = 0;
		try {
			// Total of received unread messages across all conversations of the user. It uses the
			// filters of getUnreadCountByRid without any ctype or peer condition.
			count = DbUtilDao.getDb().count(Selector
					.from(BaseChatMsgBean.class)
					.where("isReaded", "=", false)
					.and("isSend", "=", false)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 获得好友邀请列表
	 * @return
	 */
	public static List<BaseContactBean> getNewFriendList() {
		try {
			// ctype 1 rows with relation 0. getNewInvitedCount counts these same rows.
			return DbUtilDao.getDb().findAll(Selector
					.from(BaseContactBean.class)
					.where("relation", "=", 0)
					.and("ctype", "=", 1)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得自己发送的好友邀请
	 * @return
	 */
	public static List<BaseContactBean> getMeInvitedFriends() {
		try {
			// ctype 1 rows with relation -1. isExistMeInvited checks one of these by rid.
			return DbUtilDao.getDb().findAll(Selector
					.from(BaseContactBean.class)
					.where("relation", "=", -1)
					.and("ctype", "=", 1)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void delInvitedFriendBean(long rid) {
		try {
			// Every ctype 1 row for rid is deleted whatever its relation, so a relation 3 row for
			// the same rid is removed too.
			DbUtilDao.getDb().delete(BaseContactBean.class, 
					WhereBuilder.b("rid", "=", rid)
						.and("ctype", "=", 1)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void insertInvitedFriendBean(BaseContactBean contactBean) {
		try {
			// The lookup only decides whether to call delInvitedFriendBean. Any ctype 1 row for
			// this rid is cleared and contactBean is then saved as a new row.
			BaseContactBean bean = DbUtilDao.getDb().findFirst(Selector
					.from(BaseContactBean.class)
					.where("rid", "=", contactBean.rid)
					.and("ctype", "=", 1)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			if(bean!=null){
				delInvitedFriendBean(bean.rid);
			}
			DbUtilDao.getDb().save(contactBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static long getNewInvitedCount() {
		try {
			// Same filter as getNewFriendList. Returns 0 on a DbException.
			return DbUtilDao.getDb().count(Selector
					.from(BaseContactBean.class)
					.where("relation", "=", 0)
					.and("ctype", "=", 1)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 是否是自己发出的邀请
	 * @param rid
	 * @return
	 */
	public static boolean isExistMeInvited(long rid) {
		BaseContactBean contactBean = null;
		try {
			// Returns true only when a relation -1 row exists for rid. A DbException reads as
			// false.
			contactBean = DbUtilDao.getDb().findFirst(Selector
					.from(BaseContactBean.class)
					.where("rid", "=", rid)
					.and("ctype", "=", 1)
					.and("relation", "=", -1)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return (contactBean != null);
	}

	/**
	 * 是否是新邀请人
	 * @param rid
	 * @return
	 */
	public static boolean isNewInvted(long rid) {
		BaseContactBean contactBean = null;
		try {
			// Returns true only when a relation 0 row exists for rid. A DbException reads as
			// false.
			contactBean = DbUtilDao.getDb().findFirst(Selector
					.from(BaseContactBean.class)
					.where("rid", "=", rid)
					.and("ctype", "=", 1)
					.and("relation", "=", 0)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return (contactBean != null);
	}

	public static BaseContactBean getNewInvitedInfoById(long rid) {
		try {
			// Returns the relation 0 row for rid, or null when none exists or the query threw.
			BaseContactBean contactBean = DbUtilDao.getDb().findFirst(Selector
					.from(BaseContactBean.class)
					.where("rid", "=", rid)
					.and("ctype", "=", 1)
					.and("relation", "=", 0)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			return contactBean;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void deleteCallcenterByID(long rid) {
		try {
			// Removes only the ctype 3 contact row for rid.
			DbUtilDao.getDb().delete(BaseContactBean.class,
					WhereBuilder.b("rid", "=", rid)
						.and("ctype", "=", 3)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static List<BaseChatMsgBean> getAllSendingMsgList() {
		try {
			// Returns messages this user sent whose sendStatus is still 0, the value that
			// updateMsgState overwrites by key.
			return DbUtilDao.getDb().findAll(Selector
					.from(BaseChatMsgBean.class)
					.where("isSend", "=", true)
					.and("sendStatus", "=", 0)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void updateFriendPermission(long userId, String permission) {
		try {
			BaseContactBean contactBean = new BaseContactBean();
			contactBean.setFpermission(permission);
			// Only fpermission is written, on the ctype 1 row for userId with any relation. No
			// broadcast is sent, unlike updateToMePermission.
			DbUtilDao.getDb().update(contactBean, 
					WhereBuilder.b("selfId", "=", SettingUtil.getInstance().getUserId())
					.and("rid", "=", userId)
					.and("ctype", "=", 1),
					"fpermission");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void updateToMePermission(long userId, String permission) {
		try {
			BaseContactBean contactBean = new BaseContactBean();
			contactBean.setPermission(permission);
			// Writes the permission column and then sends action.permission.change with no extras
			// and no package restriction.
			DbUtilDao.getDb().update(contactBean, 
					WhereBuilder.b("selfId", "=", SettingUtil.getInstance().getUserId())
					.and("rid", "=", userId)
					.and("ctype", "=", 1),
					"permission");
			
			Intent intent = new Intent();
			intent.setAction("action.permission.change");
			SynoriaApplication.getInstance().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static void updateGroupNoDisturbFlag(long rid, int ctype, int isNotice) {
		BaseContactBean contactBean = new BaseContactBean();
		contactBean.isNotice = isNotice;
		try {
			// Only isNotice is written, on the contact matching rid, ctype and the current user.
			DbUtilDao.getDb().update(contactBean, 
					WhereBuilder.b("rid", "=", rid)
						.and("ctype", "=", ctype)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()),
						"isNotice");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查找群成员
	 * @param userName
	 * @return
	 */
	public static List<GroupMemberBean> searchGroupMember(String userName) {
		try {
			// userName is wrapped in % for a LIKE match, so any substring matches. Any % or _
			// inside userName also acts as a wildcard, and a null name becomes the pattern
			// "%null%".
			return DbUtilDao.getDb().findAll(Selector
					.from(GroupMemberBean.class)
					.where("userName", "like", "%" + userName + "%")
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static List<BaseChatMsgBean> getAllChatMsg() {
		try {
			// Returns every message row of the current user, with no ordering requested.
			return DbUtilDao.getDb().findAll(Selector
					.from(BaseChatMsgBean.class)
					.where("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static BaseChatMsgBean getMsgBeanById(int key) {
		try {
			return DbUtilDao.getDb().findFirst(Selector
					.from(BaseChatMsgBean.class)
					.where("key", "=", key)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void insertOrUpdateBackground(ImChatBackgroundBean bg) {
		if (bg == null) {
			return;
		}
		try {
			// backgroundType 1 is one row per user. backgroundType 2 is one row per rid and ctype.
			// Any other backgroundType writes nothing.
			if (bg.getBackgroundType() == 1) {
				ImChatBackgroundBean dbBg = DbUtilDao.getDb().findFirst(Selector
						.from(ImChatBackgroundBean.class)
						.where("backgroundType", "=", 1)
						.and("selfId", "=", SettingUtil.getInstance().getUserId()));
				//所有背景设定后 删除已标记删除的个人背景
				DbUtilDao.getDb().delete(ImChatBackgroundBean.class,
						WhereBuilder.b("backgroundType", "=", 2)
							.and("selfId", "=", SettingUtil.getInstance().getUserId())
							.and("isDeleted", "=", true));
				// An existing row gets the stored id, and then only its path column is updated, so
				// its other stored fields keep their values.
				if (dbBg == null) {
					DbUtilDao.getDb().save(bg);
				} else {
					bg.setId(dbBg.getId());
					DbUtilDao.getDb().update(bg, "path");
				}
			} else if (bg.getBackgroundType() == 2) {
				ImChatBackgroundBean dbBg = DbUtilDao.getDb().findFirst(Selector
						.from(ImChatBackgroundBean.class)
						.where("backgroundType", "=", 2)
						.and("rid", "=", bg.getRid())
						.and("ctype", "=", bg.getCtype())
						.and("selfId", "=", SettingUtil.getInstance().getUserId()));
				if (dbBg == null) {
					DbUtilDao.getDb().save(bg);
				} else {
					bg.setId(dbBg.getId());
					// As with type 1, only path is written to an existing per-conversation row.
					DbUtilDao.getDb().update(bg, "path");
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void delAllChatBackground() {
		try {
			DbUtilDao.getDb().delete(ImChatBackgroundBean.class, 
					WhereBuilder.b("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void delPersonalChatBackground(long rid, int ctype) {
		// The row is kept as a marker with isDeleted set and a blank path instead of being
		// removed. Such rows are purged the next time a type 1 background is saved.
		ImChatBackgroundBean bg = new ImChatBackgroundBean();
		bg.setPath("");
		bg.setDeleted(true);
		bg.setCtype(ctype);
		bg.setRid(rid);
		bg.setBackgroundType(2);
		try {
			ImChatBackgroundBean dbBg = DbUtilDao.getDb().findFirst(Selector
					.from(ImChatBackgroundBean.class)
					.where("backgroundType", "=", 2)
					.and("rid", "=", rid)
					.and("ctype", "=", ctype)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			if (dbBg == null) {
				DbUtilDao.getDb().save(bg);
			} else {
				// The update is matched by where clause rather than by id and writes just
				// isDeleted and path.
				DbUtilDao.getDb().update(bg, 
						WhereBuilder.b("backgroundType", "=", 2)
							.and("rid", "=", rid)
							.and("ctype", "=", ctype)
							.and("selfId", "=", SettingUtil.getInstance().getUserId()),
							"isDeleted", "path");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static ImChatBackgroundBean getPersonalChatBackground(long rid, int ctype) {
		try {
			// Rows marked isDeleted are returned too; isExistPersonalBg is the check that excludes
			// them.
			return DbUtilDao.getDb().findFirst(Selector
					.from(ImChatBackgroundBean.class)
					.where("rid", "=", rid)
					.and("ctype", "=", ctype)
					.and("backgroundType", "=", 2)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 是否存在个人背景设定
	 * @param rid
	 * @param ctype
	 * @return
	 */
	public static boolean isExistPersonalBg(long rid, int ctype) {
		try {
			// Counts only per-conversation rows that are not marked deleted. A DbException reports
			// false.
			ImChatBackgroundBean dbBg = DbUtilDao.getDb().findFirst(Selector
					.from(ImChatBackgroundBean.class)
					.where("rid", "=", rid)
					.and("ctype", "=", ctype)
					.and("backgroundType", "=", 2)
					.and("isDeleted", "=", false)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
			return dbBg != null;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static ImChatBackgroundBean getAllChatBackground() {
		try {
			// Returns the user's single backgroundType 1 row, or null if none has been saved.
			return DbUtilDao.getDb().findFirst(Selector
					.from(ImChatBackgroundBean.class)
					.where("backgroundType", "=", 1)
					.and("selfId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

}
