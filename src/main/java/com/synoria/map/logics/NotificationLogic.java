/*
 * Turns moment notification payloads into InfoBarItem objects, and marks notifications and chat
 * messages read in the database. The read-marking methods update single-chat, group and
 * service-chat message tables and session rows, then broadcast "db.chat.action.session" so session
 * lists reload. markAllNotificationToReaded updates the notification table first and then makes
 * the full chat pass.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.content.Intent;

import com.synoria.CTopWnd;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.DbUtilDao;
import com.synoria.db.MultiChatOperDb;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.login.R;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationLogic {

    private static NotificationLogic instance;

    private NotificationLogic() {
    }

    public static NotificationLogic getInstance() {
        if (instance == null) {
            synchronized (NotificationLogic.class) {
                if (instance == null) {
                    instance = new NotificationLogic();
                }
            }
        }

        return instance;
    }

    /**
     * 把时刻转换成InfoBarItem
     */
    public InfoBarItem moment2InfoBarItem(String content, int momentType) {
        // Returns null only when content is not valid JSON; no later step throws JSONException.
        // Missing "x" or "y" read as 0. optString gives an empty msgType rather than null, so the
        // equals checks below are always reached.
        InfoBarItem item = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            String msgType = jsonObject.optString("msgType");
            item = new InfoBarItem();
            item.notificationMsgType = msgType;
            item.momentType = momentType;
            item.m_fx = jsonObject.optDouble("x", 0);
            item.m_fy = jsonObject.optDouble("y", 0);
            item.m_strSimpleName = SynoriaApplication.getInstance().getString(R.string.sMoments);

            item.m_OrigPoitype = 903;

            long fcatogory;
            if (msgType.equals("reply comment") || msgType.equals("like comment")) {
                fcatogory = jsonObject.optLong("objId", 0);// 如果是评论或者点赞，取ID时，用objId
            } else {
                fcatogory = jsonObject.optLong("id", 0);
            }
            // The int cast keeps only the low 32 bits of the id, and that int is what
            // GetPoiIdByOnLineId receives.
            item.experienceId = (int) fcatogory;
            item.m_nPoiId = CTopWnd.GetPoiIdByOnLineId(item.experienceId);
            item.experienceInfo = null;

            item.typeNameRemark = SynoriaApplication.getInstance().getString(R.string.sMomentsNotification);
            item.isClickNotification = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    public void markAllNotificationToReaded() {
        NotificationOperDb.getInstance().markAllUnreadToReadNotification();
        markAllChatNotificationToReaded();
    }

    /**
     * Marks the session's received messages and its unread count read, as its chat screen does
     * when it opens, and tells the session lists to reload.
     */
    public void chatUnreadToRead(Context context, ChatSessionBean chatSessionBean) {
        // The count is cleared in memory first. A session of any other chat type therefore still
        // shows zero unread and still triggers the broadcast, though no table is touched.
        chatSessionBean.setNotReadCount(0);
        if ("chat".equals(chatSessionBean.getChatType())) {
            ChatMsgBean msgBean = new ChatMsgBean();
            msgBean.setFromUserId(chatSessionBean.getFromUserId());
            msgBean.setToUserId(chatSessionBean.getToUserId());
            msgBean.setIsReaded(1);
            msgBean.setIsComing(0);
            ChatOperDb.getInstance().updateUnreadToRead(msgBean);
            ChatOperDb.getInstance().updateSessionUnreadToRead(chatSessionBean);
        } else if ("groupChat".equals(chatSessionBean.getChatType()) || "callcenterChat".equals(chatSessionBean.getChatType())) {
            // A service room's messages have their own table; both kinds of room session are
            // MultiChatOperDb's.
            boolean callcenter = "callcenterChat".equals(chatSessionBean.getChatType());
            // A CallCenterChatMsgBean is built for service rooms so that the cast below holds;
            // group rooms never reach that cast.
            MultiChatMsgBean msgBean = callcenter ? new CallCenterChatMsgBean() : new MultiChatMsgBean();
            msgBean.setRoomJid(chatSessionBean.getRoomJid());
            msgBean.setToUserId(chatSessionBean.getToUserId());
            msgBean.setIsReaded(1);
            if (callcenter) {
                CallcenterChatOperDb.getInstance().updateUnreadToRead((CallCenterChatMsgBean) msgBean);
            } else {
                MultiChatOperDb.getInstance().updateUnreadToRead(msgBean);
            }
            MultiChatOperDb.getInstance().updateSessionUnreadToRead(chatSessionBean);
        }
        // The broadcast is sent after the database writes so that receivers reload the updated
        // rows.
        Intent sessionIntent = new Intent();
        sessionIntent.setAction("db.chat.action.session");
        context.sendBroadcast(sessionIntent);
    }

    /**
     * Marks all received chat, group and service messages of the signed-in user read, empties the
     * unread counts of all the user's sessions and tells the session lists to reload.
     */
    public void markAllChatNotificationToReaded() {
        ChatOperDb.getInstance().markAllUnreadToRead();
        CallcenterChatOperDb.getInstance().markAllUnreadToRead();
        long userId = SettingUtil.getInstance().getUserId();
        MultiChatMsgBean msgBean = new MultiChatMsgBean();
        msgBean.setIsReaded(1);
        try {
            // Writes only the isReaded column, taken from msgBean, to group messages whose
            // toUserId is the user and whose isComing and isReaded are both 0.
            DbUtilDao.getDb().update(msgBean, WhereBuilder.b("toUserId", "=", userId).and("isComing", "=", 0).and("isReaded", "=", 0), "isReaded");
            // Copies only notReadCount, taken from a freshly built ChatSessionBean, into every
            // session row whose toUserId is the user.
            DbUtilDao.getDb().update(new ChatSessionBean(), WhereBuilder.b("toUserId", "=", userId), "notReadCount");
        } catch (DbException e) {
            e.printStackTrace();
        }
        // If the first update fails the second is skipped, but this broadcast is still sent. It
        // goes through the application because no Context is passed in.
        Intent sessionIntent = new Intent();
        sessionIntent.setAction("db.chat.action.session");
        SynoriaApplication.getInstance().sendBroadcast(sessionIntent);
    }
}
