package com.synoria.db;

import com.synoria.taxi.bean.DefaultUser;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * Singleton gateway to the stored user profiles (UserInfoBean rows, one per userId) and to the
 * sign-in data of the last user. Each DbException is printed and swallowed.
 */
public class UserOperDb {

    private static UserOperDb instance;

    private UserOperDb() {
    }

    public static UserOperDb getInstance() {
        if (instance == null) {
            synchronized (UserOperDb.class) {
                if (instance == null) {
                    instance = new UserOperDb();
                }
            }
        }
        return instance;
    }

    /** The stored profile of the user, or null. */
    public UserInfoBean getUserInfo(long userId) {
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(UserInfoBean.class).where("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Stores the profile; a stored profile of the same user is replaced, not doubled. */
    public void saveUser(UserInfoBean bean) {
        try {
            UserInfoBean old = getUserInfo(bean.getUserId());
            if (old != null) {
                DbUtilDao.getDb().update(bean, WhereBuilder.b("userId", "=", bean.getUserId()));
            } else {
                DbUtilDao.getDb().save(bean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Writes the whole profile onto the stored one of userId. */
    public void updateUser(UserInfoBean bean, long userId) {
        try {
            DbUtilDao.getDb().update(bean, WhereBuilder.b("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Writes only the path of the downloaded avatar onto the stored profile of userId. */
    public void updateUserNativeImg(UserInfoBean bean, long userId) {
        try {
            DbUtilDao.getDb().update(bean, WhereBuilder.b("userId", "=", userId), "nativeImageUrl");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** The server address of the user's avatar, or null. */
    public String getUsrAvatarUrl(long userId) {
        UserInfoBean bean = getUserInfo(userId);
        return bean == null ? null : bean.getImage();
    }

    /** The signed-in user's nickname, or null. */
    public String getNickName() {
        UserInfoBean bean = getUserInfo(SettingUtil.getInstance().getUserId());
        return bean == null ? null : bean.getNickName();
    }

    public void delUser(long userId) {
        try {
            DbUtilDao.getDb().delete(UserInfoBean.class, WhereBuilder.b("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Keeps the sign-in data of the last user, replacing the one kept before. */
    public void saveDefaultUser(DefaultUser user) {
        try {
            DbUtilDao.getDb().deleteAll(DefaultUser.class);
            DbUtilDao.getDb().save(user);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
