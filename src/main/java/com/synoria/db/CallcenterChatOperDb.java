/*
 * Persists call-center chat messages, call-center rooms and two kinds of group-member rows through
 * the DbUtilDao database handle, and runs the queries the chat screens page through. Message reads
 * and writes are mostly scoped to the current user through the toUserId column, filled from
 * SettingUtil. Many message writes then send an app-wide broadcast on the callcenter message
 * action, whose extras say what changed: operation_type 1 for insert, 2 for delete by messageId, 3
 * for update, or isSetSelected=true for a bulk change. Methods whose names end in NoRefresh or
 * Norefresh write the same rows without a broadcast. Each method catches DbException, prints it
 * and returns a default value (0, false, null or an empty list) instead of throwing.
 */
package com.synoria.db;

import android.content.Intent;
import android.database.Cursor;

import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.GroupMemberBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own beyond the singleton; every call reaches the database through
 * DbUtilDao.getDb().
 */
public class CallcenterChatOperDb {
	public static CallcenterChatOperDb instance;

    private CallcenterChatOperDb(){

    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static CallcenterChatOperDb getInstance(){
        if (instance == null){
            synchronized (CallcenterChatOperDb.class){
                if (instance == null){
                    instance = new CallcenterChatOperDb();
                }
            }
        }
        return instance;
    }
    /**
     * Saves the message, reads back its generated id, stores it on the bean and broadcasts the
     * bean with operation_type 1. Returns 0 if the id lookup finds nothing or the database throws.
     */
    public int insertCallcenterMsg(CallCenterChatMsgBean chatMsg)
	{
        int dbId = 0;
        try {
            DbUtilDao.getDb().save(chatMsg);
            // The id is found by matching the message date and taking the highest id. If two saved
            // messages share the date 1700, the newer insert has the larger id (say 42 against
            // 41), so 42 is chosen.
            DbModel dbModel = DbUtilDao.getDb().findDbModelFirst(DbModelSelector.from(CallCenterChatMsgBean.class).where("date", "=", chatMsg.getDate()).orderBy("id", true).select("id"));
            if (dbModel != null) {
                dbId = dbModel.getInt("id");
            }
            // The id is set before the broadcast so receivers get the bean carrying its row id.
            chatMsg.setId(dbId);
            Intent intent2 = new Intent();
			intent2.putExtra("isSetSelected", false);
			intent2.putExtra("chatMsgBean", chatMsg);
            intent2.putExtra("operation_type",1);
            intent2.setAction("db.chat.action.callcenter.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent2);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return dbId;
    }
    public void insertCallcenterMsgNorefresh(CallCenterChatMsgBean chatMsg)
    {

        try {
            DbUtilDao.getDb().save(chatMsg);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the whole list in one call and sends a single isSetSelected=true broadcast, without a
     * bean or operation_type, instead of one broadcast per message.
     */
    public void insertCallcenterMsgs(List<CallCenterChatMsgBean> list)
	{
        try {
            DbUtilDao.getDb().saveAll(list);

            Intent intent2 = new Intent();
			intent2.putExtra("isSetSelected", true);
			intent2.setAction("db.chat.action.callcenter.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent2);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
	
	//check if the msg exists 
    public synchronized boolean isExistChatMsgByMessageId(String messageId)
	{
        try {
            CallCenterChatMsgBean chatMsg = (CallCenterChatMsgBean)DbUtilDao.getDb().findFirst(Selector.from(CallCenterChatMsgBean.class).where("messageId", "=", messageId).and("toUserId", "=", SettingUtil.getInstance().getUserId()));
            if(chatMsg != null){
                return true;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overwrites every row whose messageId matches, even if the bean's id is not set, then
     * broadcasts the bean with operation_type 3.
     */
    public void updateMUltiChatMsg3(CallCenterChatMsgBean chatMsgBean) {
        try {
            DbUtilDao.getDb().update(chatMsgBean, WhereBuilder.b("messageId", "=", chatMsgBean.getMessageId()));
            Intent intent3 = new Intent();
			intent3.putExtra("isSetSelected", false);
			intent3.putExtra("chatMsgBean", chatMsgBean);
			intent3.putExtra("operation_type",3);
			intent3.setAction("db.chat.action.callcenter.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent3);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates by the bean's primary key, so the bean must carry the id that insertCallcenterMsg
     * returned; broadcasts with operation_type 3.
     */
    public void updateMUltiChatMsg(CallCenterChatMsgBean chatMsgBean) {
        try {
            DbUtilDao.getDb().update(chatMsgBean);
            Intent intent3 = new Intent();
			intent3.putExtra("isSetSelected", false);
			intent3.putExtra("chatMsgBean", chatMsgBean);
			intent3.putExtra("operation_type",3);
			intent3.setAction("db.chat.action.callcenter.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent3);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same key-based update as updateMUltiChatMsg but sends no broadcast.
     */
    public void updateMUltiChatMsg2(CallCenterChatMsgBean chatMsgBean) {
        try {
            DbUtilDao.getDb().update(chatMsgBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole conversation for one room and user, oldest first (date ascending), or null
     * on error.
     */
    public List<CallCenterChatMsgBean> getMultiChatRecordList(String fromJid,long toUserId) {
        try {
            List<CallCenterChatMsgBean> chatMsgBeans = DbUtilDao.getDb()
                    .findAll(
                            Selector.from(CallCenterChatMsgBean.class)
                                    .where("roomJid", "=", fromJid)
                                    .and("toUserId", "=", toUserId)
                                    .orderBy("date", false)
                    );
            return chatMsgBeans;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Page query sorted newest first; page is used directly as the number of rows to skip. With
     * page 20 and pageSize 20 it returns rows 21 to 40 of the newest-first list.
     */
    public List<CallCenterChatMsgBean> getCallcenterListByPage(String fromJid,long toUserId, int page, int pageSize) {
        try {
            List<CallCenterChatMsgBean> chatMsgBeans = DbUtilDao.getDb()
                    .findAll(
                            Selector.from(CallCenterChatMsgBean.class)
                                    .where("roomJid", "=", fromJid)
                                    .and("toUserId", "=", toUserId)
                                    .limit(pageSize)
									.offset(page)
                                    .orderBy("date", true)
                    );
            return chatMsgBeans;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cursor paging: returns up to pageSize messages strictly older than time, newest first.
     * Passing the date of the oldest message already shown fetches the next older batch, so no
     * message is returned twice.
     */
    public List<CallCenterChatMsgBean> getCallcenterListByTime(String fromJid,long toUserId, long time, int pageSize) {
        try {
            List<CallCenterChatMsgBean> chatMsgBeans = DbUtilDao.getDb()
                    .findAll(
                            Selector.from(CallCenterChatMsgBean.class)
                                    .where("roomJid", "=", fromJid)
                                    .and("toUserId", "=", toUserId)
                                    .and("date", "<", time)
                                    .limit(pageSize)
                                    .orderBy("date", true)
                    );
            return chatMsgBeans;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

	
	/**
	 * Writes only the fromUserNativeImgUrl column from chatMsg onto every message from that sender
	 * in that room for that recipient. All other columns stay as they are.
	 */
	public void updateAvatarNativeUrl(CallCenterChatMsgBean chatMsg)
	{
		try {
            DbUtilDao.getDb().update(chatMsg,WhereBuilder.b("roomJid", "=",chatMsg.getRoomJid()).and("toUserId","=",chatMsg.getToUserId()).and("fromJid","=",chatMsg.getFromJid()),"fromUserNativeImgUrl");
            } catch (DbException e) {
			e.printStackTrace();
		}
	}

    /**
     * Deletes by the bean's primary key and sends no broadcast.
     */
    public void deleteMultiChatMsg(CallCenterChatMsgBean chatMsgBean) {
        try {
            DbUtilDao.getDb().delete(chatMsgBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters on fromJid, not roomJid, and sends no broadcast. deleteMultiMsgs(String, long) below
     * filters on roomJid instead.
     */
    public void deleteMultiChatMsgs(String groupJid,long toUid) {
        try {
            DbUtilDao.getDb().delete(CallCenterChatMsgBean.class,WhereBuilder.b("toUserId","=",toUid).and("fromJid","=",groupJid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears every message of a room for one user, then sends an isSetSelected=true broadcast so
     * listeners reload instead of removing one item.
     */
    public void deleteMultiMsgs(String roomJID,long toUid) {
        try {
            DbUtilDao.getDb().delete(CallCenterChatMsgBean.class, WhereBuilder.b("toUserId", "=", toUid).and("roomJid", "=", roomJID));
            Intent intent2 = new Intent();
			intent2.putExtra("isSetSelected", true);
			intent2.setAction("db.chat.action.callcenter.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent2);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row with the messageId and broadcasts the id with operation_type 2, since the
     * deleted bean is no longer available to send.
     */
    public void deleteMultiMsgs(String messageId) {
        try {
            DbUtilDao.getDb().delete(CallCenterChatMsgBean.class, WhereBuilder.b("messageId", "=", messageId));
            Intent intent2 = new Intent();
			intent2.putExtra("isSetSelected", false);
			intent2.putExtra("messageId", messageId);
			intent2.putExtra("operation_type",2);
			intent2.setAction("db.chat.action.callcenter.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent2);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteCallcenterByMessageIdNoRefresh(String messageId) {
        try {
            DbUtilDao.getDb().delete(CallCenterChatMsgBean.class, WhereBuilder.b("messageId", "=", messageId));

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one row by primary key; the broadcast carries neither the id nor an operation_type.
     */
    public void deleteCallcenterMsgById(int id){
        try {
            DbUtilDao.getDb().deleteById(CallCenterChatMsgBean.class, id);
            Intent intent2 = new Intent();
            intent2.putExtra("isSetSelected", false);
            intent2.setAction("db.chat.action.callcenter.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent2);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void deleteCallcenterMsgByIdNoRefresh(int id){

        try {
            DbUtilDao.getDb().deleteById(CallCenterChatMsgBean.class, id);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Counts incoming unread messages (isReaded=0, isComing=0) of one room for the current user
     * with raw SQL. Returns 0 if the cursor is null or the database throws.
     */
    public long findUnReadCount(String roomJid) {
        Cursor cursor = null;
        try {
            long unReadCount = 0;
            // The raw query names the table directly, so the table is created first; otherwise the
            // count would fail with an error before any message had been saved.
            DbUtilDao.getDb().createTableIfNotExist(CallCenterChatMsgBean.class);
            // quotes are doubled so the room jid stays inside the SQL string literal
            String safeRoomJid = String.valueOf(roomJid).replace("'", "''");
            // The table name and the isComing=0, isReaded=0 filter match the ones
            // updateUnreadToRead and markAllUnreadToRead clear. A null roomJid becomes the text
            // null through String.valueOf, so it matches only rows whose roomJid literally holds
            // that text.
            String sql = "select count(*) from com_synoria_chat_tablebean_CallCenterChatMsgBean where isReaded=0 and isComing="+0+" and toUserId="+ SettingUtil.getInstance().getUserId()+ " and roomJid="+"'"+safeRoomJid+"'";
            cursor = DbUtilDao.getDb().execQuery(sql);
            if (null == cursor) {
                return 0;
            }
            // count(*) always yields exactly one row, so the first row holds the count even when
            // it is 0.
            cursor.moveToFirst();
             unReadCount = cursor.getLong(0);
            return unReadCount;
        } catch(DbException e){
            e.printStackTrace();
        }finally {
            // The cursor is closed in finally, so it is released on both the early return and the
            // error path.
            if (cursor != null){
                cursor.close();
            }
        }
        return 0;
    }


    /**
     * Writes only the isReaded column, taking its value from the bean, so the caller must set
     * isReaded on the bean first. Room and user are also read from the bean. It broadcasts on the
     * separate unread action, not the callcenter message action.
     */
    public void updateUnreadToRead(CallCenterChatMsgBean chatMsgBean) {
        try {
            DbUtilDao.getDb().update(chatMsgBean,WhereBuilder.b("roomJid", "=",chatMsgBean.getRoomJid()).and("toUserId","=",chatMsgBean.getToUserId()).and("isComing","=",0).and("isReaded","=",0),"isReaded");
            Intent intent2 = new Intent();
            intent2.setAction("db.chat.action.unread.msg");
            SynoriaApplication.getInstance().sendBroadcast(intent2);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a userId-to-member map for one room. Returns null, not an empty map, when the room
     * has no members or the query fails. If two rows share a userId, the later one replaces the
     * earlier.
     */
    public Map<Long, GroupMemberBean> getGroupMembersByRoomId(long roomId){
        Map<Long, GroupMemberBean> returnMap = null;
        try {
            List<GroupMemberBean> list = DbUtilDao.getDb().findAll(Selector.from(GroupMemberBean.class).where("roomId","=",roomId));
            if(list != null && list.size() > 0){
                returnMap = new HashMap<Long, GroupMemberBean>();
                for(GroupMemberBean bean : list){
                    returnMap.put(bean.getUserId(),bean);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return returnMap;
    }

    /**
     * Sets nativeImgUrl on every GroupMemberBean row of this user in all rooms. Returns true
     * whenever no exception is thrown, even if no row matched.
     */
    public boolean updateMemberNativeImg(long userId,String nativeImgUrl){
        boolean result = false;
        GroupMemberBean bean = new GroupMemberBean();
        bean.setNativeImgUrl(nativeImgUrl);
        try {
            DbUtilDao.getDb().update(bean,WhereBuilder.b("userId", "=", userId),"nativeImgUrl");
            result = true;
        } catch (DbException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks the member up by userId only, ignoring room. If any row exists, only nativeImgUrl is
     * written to all of that user's rows, and the other fields of member are not stored. If none
     * exists, the whole bean is inserted.
     */
    public void saveOrUpdateNativeImg(GroupMemberBean member){

       try{
           GroupMemberBean temp = DbUtilDao.getDb().findFirst(Selector.from(GroupMemberBean.class).where("userId","=",member.getUserId()));
           if(temp != null){
               DbUtilDao.getDb().update(member,WhereBuilder.b("userId", "=", member.getUserId()),"nativeImgUrl");
           }else{
               DbUtilDao.getDb().save(member);
           }
       }catch (DbException e){
           e.printStackTrace();
       }
    }

    /**
     * Inserts all items as new rows; existing rows are not checked first.
     */
    public void saveGroupMembers(List<GroupMemberBean> items){
        try {
            DbUtilDao.getDb().saveAll(items);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the newest message (highest date) of the room for the current user, or null when the
     * room is empty or the query fails.
     */
    public synchronized CallCenterChatMsgBean getMultiLastMsg(String fromJid) {
        try {
            CallCenterChatMsgBean chatMsg = DbUtilDao.getDb()
                    .findFirst(
                            Selector.from(CallCenterChatMsgBean.class).where("roomJid", "=",fromJid).and("toUserId","=",SettingUtil.getInstance().getUserId())
									.orderBy("date", true));
            return chatMsg;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes one user from one room in the GroupMemberBean table; the ChatGroupMemberBean table
     * is handled by delChatGroupMember.
     */
    public void delGroupMember(long userId,long roomId){
        try{
            DbUtilDao.getDb().delete(GroupMemberBean.class, WhereBuilder.b("roomId", "=", roomId).and("userId","=",userId));
        }catch (DbException e){
            e.printStackTrace();
        }
    }
    public void delChatGroupMember(long userId,long roomId){
        try{
            DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("roomId", "=", roomId).and("userId","=",userId));

        }catch (DbException e){
            e.printStackTrace();
        }
    }
    /**
     * Builds and inserts a GroupMemberBean from the given fields; no duplicate check, so calling
     * it twice stores two rows.
     */
    public void addMemberToGroup(long userId,long roomId,String nickName,String imgUrl){
        GroupMemberBean bean = new GroupMemberBean();
        bean.setRoomId(roomId);
        bean.setImgUrl(imgUrl);
        bean.setUserId(userId);
        bean.setNickName(nickName);
        try{
            DbUtilDao.getDb().save(bean);
        }catch (DbException e){
            e.printStackTrace();
        }
    }
    /**
     * Stamps the row with the current user as ownerId, which is what deleteMemberByRoomId and
     * searchGroupMember filter on.
     */
    public void addMemberToChatGroup(long userId,long roomId,String nickName,String imgUrl){
        ChatGroupMemberBean bean = new ChatGroupMemberBean();
        bean.setRoomId(roomId);
        bean.setImgUrl(imgUrl);
        bean.setUserId(userId);
        bean.setOwnerId(SettingUtil.getInstance().getUserId());
        bean.setNickName(nickName);
        try{
            DbUtilDao.getDb().save(bean);
        }catch (DbException e){
            e.printStackTrace();
        }
    }


    /**
     * Removes only the current owner's member rows for the room. delChatGroupMemebersByRoomId
     * removes them for every owner.
     */
    public void deleteMemberByRoomId(long roomId) {
        try{
            DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("ownerId","=",SettingUtil.getInstance().getUserId()).and("roomId","=",roomId));
        }catch (DbException e){
            e.printStackTrace();
        }
    }


    public void addMemberToGroup(GroupMemberBean bean){
        try{
            DbUtilDao.getDb().save(bean);
        }catch (DbException e){
            e.printStackTrace();
        }
    }
    public void addMembersToGroup(List<GroupMemberBean> items){
        try{
            DbUtilDao.getDb().saveAll(items);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    /**
     * Not filtered by ownerId, so rows saved under any account on the device are returned; null on
     * error.
     */
    public List<ChatGroupMemberBean> getChatGroupMembersByRoomId(long roomId){
        try{
            return DbUtilDao.getDb().findAll(Selector.from(ChatGroupMemberBean.class).where("roomId","=",roomId));
        }catch (DbException e){
            e.printStackTrace();
        }
        return null;
    }

    public void delChatGroupMemebersByRoomId(long roomId){
        try{
           DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("roomId","=",roomId));
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public void saveChatGroupMemebers(List<ChatGroupMemberBean> items){
        try{
            DbUtilDao.getDb().saveAll(items);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public void saveChatGroupMember(ChatGroupMemberBean bean){
        try{
            DbUtilDao.getDb().save(bean);
        }catch (DbException e){
            e.printStackTrace();
        }
    }
    /**
     * Substring match on nickName among the current owner's members. A % or _ inside str also
     * works as a wildcard, and a null str searches for the text null.
     */
    public List<ChatGroupMemberBean> searchGroupMember(String str){
        try{
            return DbUtilDao.getDb().findAll(Selector.from(ChatGroupMemberBean.class).where("nickName","like","%"+str+"%").and("ownerId","=",SettingUtil.getInstance().getUserId()));
        }catch (DbException e){
            e.printStackTrace();
        }
        return null;
    }

	
	/**
	 * Returns up to 20 messages with uniqueTime strictly below time, newest first, across all
	 * rooms and users.
	 */
	public List<CallCenterChatMsgBean> getChatMsgsByTime(long time)
	{

		 try {
	            List<CallCenterChatMsgBean> chatMsgBeans = DbUtilDao.getDb()
	                    .findAll(
	                            Selector.from(CallCenterChatMsgBean.class)
	                                    .where("uniqueTime", "<", time)
										.orderBy("uniqueTime", true).limit(20));
	            return chatMsgBeans;
	        } catch (DbException e) {
	            e.printStackTrace();
	        }
	        return null;
    
	}
	
	 /**
	  * Unlike the other list queries, returns an empty list rather than null when the database
	  * throws.
	  */
	 public List<CallCenterChatMsgBean> getAllMultiChatMsg()
	 {
	        try {
	            return DbUtilDao.getDb().findAll(CallCenterChatMsgBean.class);
	        } catch (DbException e) {
	            e.printStackTrace();
	        }

	        return new ArrayList<CallCenterChatMsgBean>();
	 }
	 
	    /**
	     * Writes only sendStatus onto the row with this id; the other fields of the blank bean are
	     * not written.
	     */
	    public void updateMsgState(int id,int state){
	        CallCenterChatMsgBean bean = new CallCenterChatMsgBean();
	        bean.setSendStatus(state);
	        try {
	            DbUtilDao.getDb().update(bean,WhereBuilder.b("id", "=", id),"sendStatus");
	        } catch (DbException e) {
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * Lists the current user's messages with isComing=1 and sendStatus=0. These are rows that
	     * updateMsgState has not yet moved off status 0.
	     */
	    public List<CallCenterChatMsgBean> findSendingMultiMsg()
		 {
	            try {
	                List<CallCenterChatMsgBean> chatMsgLs = DbUtilDao.getDb()
	                        .findAll(
	                                Selector.from(CallCenterChatMsgBean.class)
	                                        .where("isComing", "=", 1)
	                                        .and("sendStatus","=",0)
                                            .and("toUserId","=",SettingUtil.getInstance().getUserId()));

	                return chatMsgLs;
	            } catch (DbException e) {
	                e.printStackTrace();
	            }

	            return null;
	     }
	    
	    /**
	     * Plain insert of every room; nothing checks isExistCallcenterRoom first, so duplicates
	     * are possible.
	     */
	    public void saveCallcenterRooms(List<CallCenterRoomBean> items){
	        try{
	            DbUtilDao.getDb().saveAll(items);
	        }catch (DbException e){
	            e.printStackTrace();
	        }
	    }

	    public void saveCallcenterRoom(CallCenterRoomBean item){
	        try{
	            DbUtilDao.getDb().save(item);
	        }catch (DbException e){
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * Checks for a room with this callcenterID stored for the current user; rows under other
	     * accounts do not count.
	     */
	    public boolean isExistCallcenterRoom(long callcenterID)
		{
	        try {
	            CallCenterRoomBean authenticationBean = (CallCenterRoomBean)  DbUtilDao.getDb().findFirst(Selector.from(CallCenterRoomBean.class).where("callcenterID", "=",callcenterID).and("toUserId","=",SettingUtil.getInstance().getUserId()));
	            if(authenticationBean != null)
	            {
	                return true;
	            }

	        } catch (DbException e) {
	            e.printStackTrace();
	        }
	        return false;
	    }
	    
	    /**
	     * Deletes every room with this callcenterID regardless of toUserId.
	     */
	    public void deleteCallcenterByID(long callcenterID)
		{
	        try
			{
	        	DbUtilDao.getDb().delete(CallCenterRoomBean.class, WhereBuilder.b("callcenterID", "=", callcenterID));
	        } catch (DbException e) {
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * Returns the current user's room with this callcenterID, or null if absent or on error.
	     */
	    public CallCenterRoomBean getCallcenterRoomByJid(long callcenterID)
		{
	        CallCenterRoomBean groupFriendBean = null;
	        try {
				groupFriendBean = (CallCenterRoomBean) DbUtilDao.getDb().findFirst(Selector.from(CallCenterRoomBean.class).where("callcenterID", "=",callcenterID).and("toUserId","=",SettingUtil.getInstance().getUserId()));
	        } catch (DbException e) {
	            e.printStackTrace();
	        }
	        return groupFriendBean;
	    }
	    
	    public List<CallCenterRoomBean> getCallcenterByType(int callcenterType)
		{
	        List<CallCenterRoomBean> callcenters = null;
	        try {
	        	callcenters = DbUtilDao.getDb().findAll(Selector.from(CallCenterRoomBean.class).where("callcenterType", "=",callcenterType).and("toUserId","=",SettingUtil.getInstance().getUserId()));
	        } catch (DbException e) {
	            e.printStackTrace();
	        }
	        return callcenters;
	    }
	    
	    /**
	     * Deletes rooms of this type for all users. Returns true whenever no exception is thrown,
	     * even if no row was deleted.
	     */
	    public boolean delCallcenterByType(int callcenterType)
		{
			boolean result = false;
			try {
				DbUtilDao.getDb().delete(CallCenterRoomBean.class, WhereBuilder.b("callcenterType", "=", callcenterType));
				result = true;
			} catch (DbException e) {
				e.printStackTrace();
			}
			return result;
		}
	    
	    
	    /**
	     * Narrows getCallcenterByType by the country code as well; null on error.
	     */
	    public List<CallCenterRoomBean> getCallcenterByTypeAndCode(int callcenterType,String countryCode)
	    {
	        List<CallCenterRoomBean> callcenters = null;
	        try {
	        	callcenters = DbUtilDao.getDb().findAll(Selector.from(CallCenterRoomBean.class).where("callcenterType", "=",callcenterType)
                        .and("callcenterCountryCode","=",countryCode)
                        .and("toUserId","=",SettingUtil.getInstance().getUserId()));
	        } catch (DbException e) {
	            e.printStackTrace();
	        }
	        return callcenters;
	    }
	    
	    /**
	     * Sets only the isByReply column to true on the row with this id.
	     */
	    public void updateToByReply(int id)
	    {
	        CallCenterChatMsgBean chatMsgBean = new CallCenterChatMsgBean();
	        chatMsgBean.setId(id);
	        chatMsgBean.setByReply(true);
	        try {
	            DbUtilDao.getDb().update(chatMsgBean,WhereBuilder.b("id", "=",id),"isByReply");
	        } catch (DbException e) {
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Sets isByReply to true on every row with this messageId.
	     */
	    public void updateToByReply(String messageId)
	    {
	        CallCenterChatMsgBean chatMsgBean = new CallCenterChatMsgBean();
	        chatMsgBean.setByReply(true);
	        try {
	            DbUtilDao.getDb().update(chatMsgBean,WhereBuilder.b("messageId", "=",messageId),"isByReply");
	        } catch (DbException e) {
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * Same column update as updateUnreadToRead, but across all rooms of the current user and
	     * without any broadcast.
	     */
	    public void markAllUnreadToRead(){
	        CallCenterChatMsgBean chatMsgBean = new CallCenterChatMsgBean();
	        chatMsgBean.setIsReaded(1);
	        try {
	            DbUtilDao.getDb().update(chatMsgBean,WhereBuilder.b("toUserId","=",SettingUtil.getInstance().getUserId()).and("isComing","=",0).and("isReaded","=",0),"isReaded");
	        } catch (DbException e) {

	            e.printStackTrace();
	        }
	    }

	    /**
	     * Returns null when no row has the id or the query fails.
	     */
	    public CallCenterChatMsgBean getMsgBeanById(int id){
            CallCenterChatMsgBean msg = null;
	        try {
	            msg = (CallCenterChatMsgBean)DbUtilDao.getDb().findFirst(Selector.from(CallCenterChatMsgBean.class).where("id", "=", id));
	        } catch (DbException e) {
	            e.printStackTrace();
	        }
            return msg;
	    }
}
