/*
 * Deletes chat sessions and their messages on background threads and exposes unread-message
 * queries from the group chat database. After each delete, it broadcasts the session and
 * unread-message actions so that listening screens can refresh. The optional callback then runs
 * with null on that same background thread, not on the main thread.
 */
package com.synoria.chat.logic;

import android.content.Intent;

import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.utils.SynoriaApplication;

import java.util.List;

public class SessionLogic {

    public static SessionLogic instance;
    private SessionLogic() {

    }

    public static SessionLogic getInstance() {
        if (instance == null) {
            synchronized (SessionLogic.class) {
                if (instance == null) {
                    instance = new SessionLogic();
                }
            }
        }
        return instance;
    }

    // deletes the session and its messages in the background, then notifies listeners
    public void delSingleSession(final long fromUserId, final long toUserId, final SessionCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChatOperDb.getInstance().delSession(fromUserId, toUserId);
                ChatOperDb.getInstance().delChatMsgs(fromUserId, toUserId);
                Intent receiver1 = new Intent();
                receiver1.setAction("db.chat.action.session");
                SynoriaApplication.getInstance().sendBroadcast(receiver1);
                Intent receiver3 = new Intent();
                receiver3.setAction("db.chat.action.unread.msg");
                SynoriaApplication.getInstance().sendBroadcast(receiver3);
                if (callback != null) {
                    callback.onCallBack(null);
                }
            }
        }).start();
    }

    /**
     * chatType must not be null, because equals is called on it. Only "callcenterChat" and
     * "groupChat" delete messages, from their respective stores; any other value removes only the
     * session row.
     */
    public void delMultiSession(final String roomJid, final long roomId, final String chatType,final SessionCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MultiChatOperDb.getInstance().delMultiSession(roomJid, roomId);
                if (chatType.equals("callcenterChat")) {
                    CallcenterChatOperDb.getInstance().deleteMultiMsgs(roomJid, roomId);
                } else if (chatType.equals("groupChat")) {
                    MultiChatOperDb.getInstance().deleteMultiMsgs(roomJid, roomId);
                }
                Intent receiver1 = new Intent();
                receiver1.setAction("db.chat.action.session");
                SynoriaApplication.getInstance().sendBroadcast(receiver1);
                Intent receiver3 = new Intent();
                receiver3.setAction("db.chat.action.unread.msg");
                SynoriaApplication.getInstance().sendBroadcast(receiver3);
                if (callback != null) {
                    callback.onCallBack(null);
                }
            }
        }).start();
    }

    /**
     * Counts unread messages through MultiChatOperDb only.
     */
    public long getAllUnreadMsgCount() {
        return MultiChatOperDb.getInstance().getAllUnreadCount();
    }


    public interface SessionCallBack {
        void onCallBack(Object bean);
    }

    public List<ChatSessionBean> getTop6UnreadSessionMsgs() {
        return MultiChatOperDb.getInstance().getTop6UnreadSessionMsgs();
    }
}
