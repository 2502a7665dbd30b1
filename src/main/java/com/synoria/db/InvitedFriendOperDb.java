/*
 * Looks up and removes the signed-in user's friend records, with the owner id read from
 * SettingUtil on every call, so results follow whichever user id is current. One lazily created
 * singleton serves all callers. Database errors are printed and become a null list, false, or no
 * change.
 */
package com.synoria.db;

import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class InvitedFriendOperDb {


    private InvitedFriendOperDb() {
    }

    private static InvitedFriendOperDb instance;

    public static InvitedFriendOperDb getInstance() {
        if (instance == null) {
            synchronized (InvitedFriendOperDb.class) {
                if (instance == null) {
                    instance = new InvitedFriendOperDb();
                }
            }
        }
        return instance;
    }

    public void remove(long ownerId, long userId) {
        try {
            // Rows must match both the current user id from SettingUtil and userId, so only the
            // signed-in user's record for that friend is deleted.
            DbUtilDao.getDb().delete(InvitedFriendsBean.class,
                    WhereBuilder.b("ownerId", "=", SettingUtil.getInstance().getUserId()).and("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<InvitedFriendsBean> getInvitedFriends() {
        List<InvitedFriendsBean> invitedFriendsBeans = null;
        try {
            // A failed query leaves the null initial value, so callers must handle null as well as
            // an empty list.
            invitedFriendsBeans = DbUtilDao.getDb().findAll(Selector.from(InvitedFriendsBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return invitedFriendsBeans;
    }

    public boolean isExist(long userId) {
        boolean isExist = false;

        try {

            // True only when a row with this userId exists for the current owner; a query error
            // also reports false.
            InvitedFriendsBean friendsBean = DbUtilDao.getDb().findFirst(Selector.from(InvitedFriendsBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId()).and("userId", "=", userId));

            if (friendsBean != null) {
                isExist = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return isExist;
    }
}
