package com.synoria.db;

import android.content.Intent;

import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.GroupMemberBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton gateway to the group chat tables: the group sessions (ChatSessionBean rows keyed by
 * roomJid, owned by toUserId = the signed-in user), their messages (MultiChatMsgBean) and the
 * group members (GroupMemberBean for avatars, ChatGroupMemberBean per owner for search). Each
 * DbException is printed and swallowed, so callers get false, 0, null or nothing.
 * <p>
 * Message changes are announced with the "db.chat.action.multi.msg" broadcast (operation_type 1
 * insert, 2 delete, 3 update, or isSetSelected true to reload), session changes with
 * "db.chat.action.session", unread changes with "db.chat.action.unread.msg" and a new group name
 * with "db.chat.action.groupname.change". Received messages have isComing 0, sent ones 1.
 */
public class MultiChatOperDb {

    private static final String ACTION_MULTI_MSG = "db.chat.action.multi.msg";
    private static final String ACTION_SESSION = "db.chat.action.session";
    private static final String ACTION_UNREAD = "db.chat.action.unread.msg";
    private static final String ACTION_GROUP_NAME = "db.chat.action.groupname.change";
    private static final int OP_INSERT = 1;
    private static final int OP_DELETE = 2;
    private static final int OP_UPDATE = 3;

    private static MultiChatOperDb instance;

    private MultiChatOperDb() {
    }

    public static MultiChatOperDb getInstance() {
        if (instance == null) {
            synchronized (MultiChatOperDb.class) {
                if (instance == null) {
                    instance = new MultiChatOperDb();
                }
            }
        }
        return instance;
    }

    private static long me() {
        return SettingUtil.getInstance().getUserId();
    }

    private static void broadcast(Intent intent) {
        SynoriaApplication.getInstance().sendBroadcast(intent);
    }

    private static void msgBroadcast(MultiChatMsgBean bean, String messageId, int operationType) {
        Intent intent = new Intent(ACTION_MULTI_MSG);
        intent.putExtra("isSetSelected", false);
        if (bean != null) {
            intent.putExtra("chatMsgBean", bean);
        }
        if (messageId != null) {
            intent.putExtra("messageId", messageId);
        }
        intent.putExtra("operation_type", operationType);
        broadcast(intent);
    }

    private static void reloadBroadcast() {
        Intent intent = new Intent(ACTION_MULTI_MSG);
        intent.putExtra("isSetSelected", true);
        broadcast(intent);
    }

    // ---------------------------------------------------------------- sessions

    /**
     * Adds the group session, or (same roomJid and owner) updates its last message, time, sender
     * and room name; the unread count is kept. Sessions without a roomJid are not stored.
     */
    public synchronized void insertOrUpdateMultiSession(ChatSessionBean bean) {
        if (bean == null || bean.getRoomJid() == null) {
            return;
        }
        try {
            ChatSessionBean old = DbUtilDao.getDb().findFirst(Selector.from(ChatSessionBean.class)
                    .where("roomJid", "=", bean.getRoomJid()).and("toUserId", "=", bean.getToUserId()));
            if (old != null) {
                bean.setId(old.getId());
                DbUtilDao.getDb().update(bean, WhereBuilder.b("id", "=", old.getId()),
                        "content", "time", "type", "fromUserId", "fromUserNickName", "fromUserAvatarUrl", "fromJid", "roomID", "roomName", "chatType");
            } else {
                DbUtilDao.getDb().saveBindingId(bean);
            }
            Intent intent = new Intent(ACTION_SESSION);
            intent.putExtra("ChatSessionBean", bean);
            broadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** The signed-in user's session of the group with this room id, or null. */
    public ChatSessionBean getSessionByRoomid(long roomId) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(ChatSessionBean.class)
                    .where("roomID", "=", roomId).and("toUserId", "=", me()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The stored name of the group with this room id, or null. */
    public String getGroupName(long roomId) {
        ChatSessionBean session = getSessionByRoomid(roomId);
        return session == null ? null : session.getRoomName();
    }

    /** Removes the group session of toUserId. */
    public void delMultiSession(String roomJid, long toUserId) {
        try {
            DbUtilDao.getDb().delete(ChatSessionBean.class, WhereBuilder.b("roomJid", "=", roomJid).and("toUserId", "=", toUserId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Adds count unread messages to the signed-in user's session of the group. */
    public synchronized void updateSessionUnreadCount(int count, String roomJid) {
        try {
            ChatSessionBean session = DbUtilDao.getDb().findFirst(Selector.from(ChatSessionBean.class)
                    .where("roomJid", "=", roomJid).and("toUserId", "=", me()));
            if (session == null) {
                return;
            }
            session.setNotReadCount(session.getNotReadCount() + count);
            DbUtilDao.getDb().update(session, WhereBuilder.b("id", "=", session.getId()), "notReadCount");
            broadcast(new Intent(ACTION_UNREAD));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Writes the bean's unread count (usually 0) to its group session. */
    public void updateSessionUnreadToRead(ChatSessionBean bean) {
        try {
            DbUtilDao.getDb().update(bean, WhereBuilder.b("roomJid", "=", bean.getRoomJid()).and("toUserId", "=", me()), "notReadCount");
            broadcast(new Intent(ACTION_UNREAD));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Stores the group name carried by the session bean and announces it. */
    public void updateGroupNickname(ChatSessionBean bean) {
        updateRoomNickName(bean.getRoomName(), bean.getRoomJid());
    }

    /** Renames the group in the signed-in user's session and announces the new name. */
    public void updateRoomNickName(String roomName, String roomJid) {
        try {
            ChatSessionBean values = new ChatSessionBean();
            values.setRoomName(roomName);
            DbUtilDao.getDb().update(values, WhereBuilder.b("roomJid", "=", roomJid).and("toUserId", "=", me()), "roomName");
            Intent intent = new Intent(ACTION_GROUP_NAME);
            intent.putExtra("roomJid", roomJid);
            intent.putExtra("roomName", roomName);
            broadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** The total of unread messages over all the signed-in user's sessions. */
    public long getAllUnreadCount() {
        long count = 0;
        try {
            List<ChatSessionBean> sessions = DbUtilDao.getDb().findAll(Selector.from(ChatSessionBean.class)
                    .where("toUserId", "=", me()).and("notReadCount", ">", 0));
            if (sessions != null) {
                for (ChatSessionBean session : sessions) {
                    count += session.getNotReadCount();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /** The six latest sessions of the signed-in user that have unread messages, newest first. */
    public List<ChatSessionBean> getTop6UnreadSessionMsgs() {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(ChatSessionBean.class)
                    .where("toUserId", "=", me()).and("notReadCount", ">", 0)
                    .orderBy("time", true).limit(6));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<ChatSessionBean>();
    }

    // ---------------------------------------------------------------- messages

    /** Saves the message, announces it (operation 1) and returns its new row id (0 on failure). */
    public int insertMultiChatMsg(MultiChatMsgBean bean) {
        try {
            DbUtilDao.getDb().saveBindingId(bean);
            msgBroadcast(bean, null, OP_INSERT);
            return bean.getId();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** Saves the message without telling the open screens. */
    public void insertMultiChatMsgNorefresh(MultiChatMsgBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Saves the messages; the open screens reload. */
    public void insertMultiChatMsgs(List<MultiChatMsgBean> beans) {
        try {
            DbUtilDao.getDb().saveAll(beans);
            reloadBroadcast();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Whether the signed-in user already has a message with this id. */
    public synchronized boolean isExistChatMsgByMessageId(String messageId) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(MultiChatMsgBean.class)
                    .where("messageId", "=", messageId).and("toUserId", "=", me())) != null;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Whether a message with the bean's message id is stored. */
    public boolean isExistChatMsgbean(MultiChatMsgBean bean) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(MultiChatMsgBean.class)
                    .where("messageId", "=", bean.getMessageId())) != null;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Updates the message row (by its id) and announces it (operation 3). */
    public void updateMUltiChatMsg(MultiChatMsgBean bean) {
        try {
            DbUtilDao.getDb().update(bean);
            msgBroadcast(bean, null, OP_UPDATE);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Updates the message row (by its id) without telling the open screens. */
    public void updateMUltiChatMsg2(MultiChatMsgBean bean) {
        try {
            DbUtilDao.getDb().update(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Writes only the send status of the message with this row id. */
    public void updateMsgState(int id, int state) {
        MultiChatMsgBean values = new MultiChatMsgBean();
        values.setSendStatus(state);
        try {
            DbUtilDao.getDb().update(values, WhereBuilder.b("id", "=", id), "sendStatus");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the received unread messages of the bean's group read, writing the bean's isReaded
     * value (the caller sets it to 1).
     */
    public void updateUnreadToRead(MultiChatMsgBean bean) {
        try {
            DbUtilDao.getDb().update(bean, WhereBuilder.b("roomJid", "=", bean.getRoomJid()).and("toUserId", "=", me())
                    .and("isComing", "=", 0).and("isReaded", "=", 0), "isReaded");
            broadcast(new Intent(ACTION_UNREAD));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** The count of received unread messages of the signed-in user in the group. */
    public long findUnReadCount(String roomJid) {
        try {
            return DbUtilDao.getDb().count(Selector.from(MultiChatMsgBean.class)
                    .where("roomJid", "=", roomJid).and("toUserId", "=", me())
                    .and("isComing", "=", 0).and("isReaded", "=", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** All messages of the group for toUserId, oldest first, or null on failure. */
    public List<MultiChatMsgBean> getMultiChatRecordList(String roomJid, long toUserId) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(MultiChatMsgBean.class)
                    .where("roomJid", "=", roomJid).and("toUserId", "=", toUserId).orderBy("date", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Up to limit messages of the group, newest first, skipping the offset newest. */
    public List<MultiChatMsgBean> getMultiChatRecordListByOffset(String roomJid, long toUserId, int offset, int limit) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(MultiChatMsgBean.class)
                    .where("roomJid", "=", roomJid).and("toUserId", "=", toUserId)
                    .orderBy("date", true).limit(limit).offset(offset));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Up to limit messages of the group older than time, newest first. */
    public List<MultiChatMsgBean> getMultiChatRecordListByTime(String roomJid, long toUserId, long time, int limit) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(MultiChatMsgBean.class)
                    .where("roomJid", "=", roomJid).and("toUserId", "=", toUserId).and("date", "<", time)
                    .orderBy("date", true).limit(limit));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The newest message of the group for the signed-in user, or null. */
    public synchronized MultiChatMsgBean getMultiLastMsg(String roomJid) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(MultiChatMsgBean.class)
                    .where("roomJid", "=", roomJid).and("toUserId", "=", me()).orderBy("date", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The stored message with this message id, or null. */
    public MultiChatMsgBean findMsgByMessageId(String messageId) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(MultiChatMsgBean.class).where("messageId", "=", messageId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The signed-in user's sent messages still waiting to be sent. */
    public List<MultiChatMsgBean> findSendingMultiMsg() {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(MultiChatMsgBean.class)
                    .where("isComing", "=", 1).and("sendStatus", "=", 0).and("toUserId", "=", me()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Deletes the message row and announces it (operation 2). */
    public void deleteMultiChatMsg(MultiChatMsgBean bean) {
        try {
            DbUtilDao.getDb().delete(bean);
            msgBroadcast(bean, bean.getMessageId(), OP_DELETE);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Deletes the message row with this row id, without telling the open screens. */
    public void deleteMultiMsgByIdNoRefresh(int id) {
        try {
            DbUtilDao.getDb().deleteById(MultiChatMsgBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Deletes the messages with this message id and announces it (operation 2). */
    public void deleteMultiMsgs(String messageId) {
        try {
            DbUtilDao.getDb().delete(MultiChatMsgBean.class, WhereBuilder.b("messageId", "=", messageId));
            msgBroadcast(null, messageId, OP_DELETE);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Deletes all messages of the group for toUserId; the open screens reload. */
    public void deleteMultiMsgs(String roomJid, long toUserId) {
        try {
            DbUtilDao.getDb().delete(MultiChatMsgBean.class, WhereBuilder.b("roomJid", "=", roomJid).and("toUserId", "=", toUserId));
            reloadBroadcast();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- members

    /** The group's members (for avatars) by user id, or null when there are none. */
    public Map<Long, GroupMemberBean> getGroupMembersByRoomId(long roomId) {
        try {
            List<GroupMemberBean> list = DbUtilDao.getDb().findAll(Selector.from(GroupMemberBean.class).where("roomId", "=", roomId));
            if (list != null && !list.isEmpty()) {
                Map<Long, GroupMemberBean> map = new HashMap<Long, GroupMemberBean>();
                for (GroupMemberBean bean : list) {
                    map.put(bean.getUserId(), bean);
                }
                return map;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveGroupMembers(List<GroupMemberBean> members) {
        try {
            DbUtilDao.getDb().saveAll(members);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Stores the member's avatar file: on its existing rows, or as a new row. */
    public void saveOrUpdateNativeImg(GroupMemberBean member) {
        try {
            GroupMemberBean old = DbUtilDao.getDb().findFirst(Selector.from(GroupMemberBean.class).where("userId", "=", member.getUserId()));
            if (old != null) {
                DbUtilDao.getDb().update(member, WhereBuilder.b("userId", "=", member.getUserId()), "nativeImgUrl");
            } else {
                DbUtilDao.getDb().save(member);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void addMemberToGroup(long userId, long roomId, String nickName, String imgUrl) {
        GroupMemberBean bean = new GroupMemberBean();
        bean.setRoomId(roomId);
        bean.setUserId(userId);
        bean.setNickName(nickName);
        bean.setImgUrl(imgUrl);
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delGroupMember(long userId, long roomId) {
        try {
            DbUtilDao.getDb().delete(GroupMemberBean.class, WhereBuilder.b("roomId", "=", roomId).and("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Adds a member to the signed-in user's member list of the group (used by the search). */
    public void addMemberToChatGroup(long userId, long roomId, String nickName, String imgUrl) {
        ChatGroupMemberBean bean = new ChatGroupMemberBean();
        bean.setRoomId(roomId);
        bean.setUserId(userId);
        bean.setOwnerId(me());
        bean.setNickName(nickName);
        bean.setImgUrl(imgUrl);
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delChatGroupMember(long userId, long roomId) {
        try {
            DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("roomId", "=", roomId).and("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<ChatGroupMemberBean> getChatGroupMembersByRoomId(long roomId) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(ChatGroupMemberBean.class).where("roomId", "=", roomId).and("ownerId", "=", me()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveChatGroupMemebers(List<ChatGroupMemberBean> members) {
        try {
            DbUtilDao.getDb().saveAll(members);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Removes the group's member list of every owner. */
    public void delChatGroupMemebersByRoomId(long roomId) {
        try {
            DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("roomId", "=", roomId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Removes the signed-in user's member list of the group. */
    public void deleteMemberByRoomId(long roomId) {
        try {
            DbUtilDao.getDb().delete(ChatGroupMemberBean.class, WhereBuilder.b("ownerId", "=", me()).and("roomId", "=", roomId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** The signed-in user's group members whose nickname contains key. */
    public List<ChatGroupMemberBean> searchGroupMember(String key) {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(ChatGroupMemberBean.class)
                    .where("nickName", "like", "%" + key + "%").and("ownerId", "=", me()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
}
