package com.synoria.db;

import android.content.Intent;

import com.synoria.im.dbutil.ImDb;
import com.synoria.map.bean.NotificationBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton gateway to the stored notifications (NotificationBean rows of the signed-in user,
 * userId): their kind (msgType, e.g. "notifi_moment", "notifi_boobuz"), the item they are about
 * (msgTypeId), the status-bar notification shown for them (notificationId), the time and whether
 * they were read (isReaded 1) or not (0). Each change is announced with the
 * "db.notification.action.change" broadcast. Each DbException is printed and swallowed.
 */
public class NotificationOperDb {

    private static final String ACTION_CHANGE = "db.notification.action.change";
    private static final String TYPE_BOOBUZ = "notifi_boobuz";
    private static final String TYPE_MOMENT = "notifi_moment";

    private static NotificationOperDb instance;

    private NotificationOperDb() {
    }

    public static NotificationOperDb getInstance() {
        if (instance == null) {
            synchronized (NotificationOperDb.class) {
                if (instance == null) {
                    instance = new NotificationOperDb();
                }
            }
        }
        return instance;
    }

    private static long me() {
        return SettingUtil.getInstance().getUserId();
    }

    private static void changed() {
        SynoriaApplication.getInstance().sendBroadcast(new Intent(ACTION_CHANGE));
    }

    private static NotificationBean readValues() {
        NotificationBean values = new NotificationBean();
        values.setIsReaded(1);
        return values;
    }

    public void save(NotificationBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
            changed();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** All notifications of the signed-in user, newest first. */
    public List<NotificationBean> getAllNotification() {
        try {
            List<NotificationBean> list = DbUtilDao.getDb().findAll(Selector.from(NotificationBean.class)
                    .where("userId", "=", me()).orderBy("time", true));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<NotificationBean>();
    }

    /** The signed-in user's notifications of one kind, newest first. */
    public List<NotificationBean> getNotificationByMsgType(String msgType) {
        try {
            List<NotificationBean> list = DbUtilDao.getDb().findAll(Selector.from(NotificationBean.class)
                    .where("userId", "=", me()).and("msgType", "=", msgType).orderBy("time", true));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<NotificationBean>();
    }

    /** The six latest unread notifications of the signed-in user. */
    public List<NotificationBean> getTop6UnreadNotifications() {
        try {
            List<NotificationBean> list = DbUtilDao.getDb().findAll(Selector.from(NotificationBean.class)
                    .where("userId", "=", me()).and("isReaded", "=", 0).orderBy("time", true).limit(6));
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<NotificationBean>();
    }

    /** The count of the signed-in user's unread notifications. */
    public long getAllUnreadNotificationCount() {
        try {
            return DbUtilDao.getDb().count(Selector.from(NotificationBean.class)
                    .where("userId", "=", me()).and("isReaded", "=", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** The count of the signed-in user's unread notifications of one kind. */
    public long getUnreadNotiCountByMsgType(String msgType) {
        try {
            return DbUtilDao.getDb().count(Selector.from(NotificationBean.class)
                    .where("userId", "=", me()).and("msgType", "=", msgType).and("isReaded", "=", 0));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** Whether an unread boobuz notification is waiting. */
    public boolean isHasBoobuzUnreadNoti() {
        return getUnreadNotiCountByMsgType(TYPE_BOOBUZ) > 0;
    }

    /**
     * Everything waiting for the user, for the app icon's badge: unread chat messages, friend
     * invitations and unread notifications.
     */
    public int getAllUnreadMessageCount() {
        return (int) (ImDb.getAllUnreadMsgCount() + ImDb.getNewInvitedCount() + getAllUnreadNotificationCount());
    }

    /** Marks the notification with this row id read. */
    public void unreadToReaded(int id) {
        try {
            DbUtilDao.getDb().update(readValues(), WhereBuilder.b("id", "=", id), "isReaded");
            changed();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the notification with this row id read and, since one item can be notified several
     * times, the other unread notifications of its kind about the same item too.
     */
    public void unreadToReaded(int id, String msgType) {
        try {
            NotificationBean bean = DbUtilDao.getDb().findFirst(Selector.from(NotificationBean.class).where("id", "=", id));
            DbUtilDao.getDb().update(readValues(), WhereBuilder.b("id", "=", id), "isReaded");
            if (bean != null) {
                DbUtilDao.getDb().update(readValues(), WhereBuilder.b("userId", "=", me()).and("msgType", "=", msgType)
                        .and("msgTypeId", "=", bean.getMsgTypeId()).and("isReaded", "=", 0), "isReaded");
            }
            changed();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Marks the signed-in user's notification of this time read (a tapped status-bar one). */
    public void unreadToReaded(long time) {
        try {
            DbUtilDao.getDb().update(readValues(), WhereBuilder.b("userId", "=", me()).and("time", "=", time), "isReaded");
            changed();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Marks the signed-in user's notifications about this item read. */
    public void unreadToReadedByMsgId(long msgTypeId) {
        try {
            DbUtilDao.getDb().update(readValues(), WhereBuilder.b("userId", "=", me()).and("msgTypeId", "=", msgTypeId).and("isReaded", "=", 0), "isReaded");
            changed();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Marks all the signed-in user's unread notifications read. */
    public void allUnreadToReaded() {
        markAllUnreadToReadNotification();
    }

    public void markAllUnreadToReadNotification() {
        try {
            DbUtilDao.getDb().update(readValues(), WhereBuilder.b("userId", "=", me()).and("isReaded", "=", 0), "isReaded");
            changed();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Removes the status-bar notifications shown for this item. */
    public void cancelNotificationByMsgId(long msgTypeId) {
        try {
            List<NotificationBean> list = DbUtilDao.getDb().findAll(Selector.from(NotificationBean.class)
                    .where("userId", "=", me()).and("msgTypeId", "=", msgTypeId));
            if (list != null) {
                for (NotificationBean bean : list) {
                    Tools.cancelNotification(bean.getNotificationId(), SynoriaApplication.getInstance());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteNotification(int id) {
        try {
            DbUtilDao.getDb().deleteById(NotificationBean.class, id);
            changed();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllNotification() {
        try {
            DbUtilDao.getDb().delete(NotificationBean.class, WhereBuilder.b("userId", "=", me()));
            changed();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllUnreadNotification() {
        try {
            DbUtilDao.getDb().delete(NotificationBean.class, WhereBuilder.b("userId", "=", me()).and("isReaded", "=", 0));
            changed();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Removes the signed-in user's notifications about this item that carry this message. */
    public void deletePublishMoment(long msgTypeId, String msgBody) {
        try {
            DbUtilDao.getDb().delete(NotificationBean.class, WhereBuilder.b("userId", "=", me())
                    .and("msgTypeId", "=", msgTypeId).and("msgBody", "=", msgBody));
            changed();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Removes the signed-in user's moment notification about this moment sent at this time. */
    public void deletePublishMomentNotification(long momentId, long time) {
        try {
            DbUtilDao.getDb().delete(NotificationBean.class, WhereBuilder.b("userId", "=", me())
                    .and("msgType", "=", TYPE_MOMENT).and("msgTypeId", "=", momentId).and("time", "=", time));
            changed();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
