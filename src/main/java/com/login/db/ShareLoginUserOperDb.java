/*
 * Keeps the signed-in user's profile as one UserInfoBean row in the login database and offers
 * typed reads and single-field updates over it. Every method reaches the table through
 * LoginDbUtilDao.getDb, and all but deleteShareUserInfo act only on the first row found. Database
 * errors are printed and swallowed. Readers then return a fallback value, and boolean methods
 * return false.
 */
package com.login.db;

import com.login.tablebean.UserInfoBean;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class ShareLoginUserOperDb {
    private static ShareLoginUserOperDb instance = null;

    private ShareLoginUserOperDb() {
    }

    public static ShareLoginUserOperDb getInstance() {
        if (instance == null) {
            synchronized (ShareLoginUserOperDb.class) {
                if (instance == null) {
                    instance = new ShareLoginUserOperDb();
                }
            }
        }
        return instance;
    }


    /**
     * saveOrUpdateShareUserInfo:保存或者更新用户信息
     *
     * @param userInfoBean
     */
    public void saveOrUpdateShareUserInfo(UserInfoBean userInfoBean) {
        // Copying the existing row's id into the incoming bean makes update overwrite that row
        // instead of adding a second one; the caller's bean is changed in place. With no row yet,
        // save inserts it.
        try {
            UserInfoBean temp = LoginDbUtilDao.getDb().selector(UserInfoBean.class).findFirst();
            if (temp != null) //更新
            {
                userInfoBean.setId(temp.getId());
                LoginDbUtilDao.getDb().update(userInfoBean);
            } else {
                LoginDbUtilDao.getDb().save(userInfoBean);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * getShareUserInfo:获取用户信息
     *
     * @return
     */
    public UserInfoBean getShareUserInfo() {
        UserInfoBean userInfoBean = null;
        try {
            // Returns null when no row exists or the query fails.
            userInfoBean = LoginDbUtilDao.getDb().findFirst(UserInfoBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userInfoBean;
    }


    /**
     * 获取用户ID:
     *
     * @return
     */
    public long getShareUserId() {
        // -1 is returned both when no row exists and when the query fails.
        try {
            UserInfoBean userInfoBean = LoginDbUtilDao.getDb().findFirst(UserInfoBean.class);
            if (userInfoBean != null) {
                return userInfoBean.getUserId();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * updateShareUserNickName:更新昵称
     *
     * @param nickName
     * @return
     */
    public boolean updateShareUserNickName(String nickName) {
        try {
            UserInfoBean userInfoBean = LoginDbUtilDao.getDb().findFirst(UserInfoBean.class);
            if (userInfoBean != null) {
                // Only the nickName column of the first row changes, matched by its id. true means
                // a row existed and the update did not throw, not that the value differed.
                LoginDbUtilDao.getDb().update(UserInfoBean.class, WhereBuilder.b("id", "=", userInfoBean.getId()), new KeyValue("nickName", nickName));
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns an empty string, not null, with no row or on error.
     */
    public String getShareUserName() {
        try {
            UserInfoBean userInfoBean = LoginDbUtilDao.getDb().findFirst(UserInfoBean.class);
            if (userInfoBean != null) {
                return userInfoBean.getNickName();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * getShareUserType:获取用户类型
     *
     * @return
     */
    public int getShareUserType() {
        try {
            UserInfoBean userInfoBean = LoginDbUtilDao.getDb().findFirst(UserInfoBean.class);
            if (userInfoBean != null) {
                return userInfoBean.getUserType();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // 0 is returned with no row or on error, so it cannot be told apart from a stored type of
        // 0.
        return 0;
    }

    /**
     * updateShareUserImgeUrl:更新用户头像的网络地址
     *
     * @param imgeUrl
     * @return
     */
    public boolean updateShareUserImgeUrl(String imgeUrl) {
        try {
            UserInfoBean userInfoBean = LoginDbUtilDao.getDb().findFirst(UserInfoBean.class);
            if (userInfoBean != null) {
                // Same pattern as updateShareUserNickName, writing imgeUrl into the image column
                // of the first row.
                LoginDbUtilDao.getDb().update(UserInfoBean.class, WhereBuilder.b("id", "=", userInfoBean.getId()), new KeyValue("image", imgeUrl));
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }

    public String getShareUserImgeUrl() {
        try {
            UserInfoBean userInfoBean = LoginDbUtilDao.getDb().findFirst(UserInfoBean.class);
            if (userInfoBean != null) {
                return userInfoBean.getImage();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * No method in this class writes the native image value; it holds whatever the last saved bean
     * carried, or "" with no row or on error.
     */
    public String getShareUserNativeImgeUrl() {
        try {
            UserInfoBean userInfoBean = LoginDbUtilDao.getDb().findFirst(UserInfoBean.class);
            if (userInfoBean != null) {
                return userInfoBean.getNativeImageUrl();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "";
    }


    public boolean updateShareUserBoobuzFilled(boolean isFilled) {
        try {
            UserInfoBean userInfoBean = LoginDbUtilDao.getDb().findFirst(UserInfoBean.class);
            if (userInfoBean != null) {
                // Updates the boobuzFilled column of the first row in the same way as the nickname
                // update.
                LoginDbUtilDao.getDb().update(UserInfoBean.class, WhereBuilder.b("id", "=", userInfoBean.getId()), new KeyValue("boobuzFilled", isFilled));
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }


    public boolean isBoobuzFilled() {
        try {
            UserInfoBean userInfoBean = LoginDbUtilDao.getDb().findFirst(UserInfoBean.class);
            if (userInfoBean != null) {
                return userInfoBean.isBoobuzFilled();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // false is returned with no row or on error.
        return false;
    }


    /**
     * 删除用户信息
     *
     * @return
     */
    public boolean deleteShareUserInfo() {
        try {
            // Deletes every UserInfoBean row, not just the first; true means the delete raised no
            // exception.
            LoginDbUtilDao.getDb().delete(UserInfoBean.class);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
}
