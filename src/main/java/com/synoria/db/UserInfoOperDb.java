/*
 * Stores the signed-in user's profile as UserInfo rows in the shared database and serves each
 * field from it. Most getters read the first row found, with no filter, so they rely on the table
 * holding one user; findUserInfo and saveOrUpdateUser match on userId instead. Each update method
 * writes a single column onto the row whose userId equals SettingUtil's current user id.
 * DbException is printed and swallowed, and the getters then fall back to -1, 0, false, an empty
 * string or null.
 */
package com.synoria.db;

import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class UserInfoOperDb {
    private UserInfoOperDb (){
    }
    public static UserInfoOperDb instance = null;
    /**
     * Builds the single instance lazily and returns it on every later call.
     */
    public static UserInfoOperDb getInstance() {
        if (instance == null) {
            synchronized (UserInfoOperDb.class) {
                if (instance == null) {
                    instance = new UserInfoOperDb();
                }
            }
        }
        return instance;
    }

    public void saveOrUpdateUser(UserInfo user){
        try {
            // Upserts by userId. If a row with this userId exists, its primary key is copied onto
            // user so that update(user) rewrites that row in full; otherwise a new row is saved.
            // The lookup keeps one row per userId even when the incoming bean has no id set.
            UserInfo user1 = DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class).where("userId", "=", user.getUserId()));
            if (user1!=null){
                user.setId(user1.getId());
                DbUtilDao.getDb().update(user);
            }else {
                DbUtilDao.getDb().save(user);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public UserInfo getUserInfo(){
        try {
           // Returns whichever row findFirst yields first. The result is null when the table is
           // empty or the query fails.
           return DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public UserInfo findUserInfo(long userId){
        try {
            return DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class).where("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteUserInfo() {
        try {
            // Removes every UserInfo row, after which the getters return their fallback values.
            DbUtilDao.getDb().deleteAll(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public long getUserId(){
        try {
            // Returns -1 both when no row is stored and when the query fails, so -1 means no user
            // id is available.
            UserInfo info =DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class));
            if (info!=null)
            return info.getUserId();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public String getUserImage(){
        try {
            // Returns the empty string when there is no row or the query fails. Otherwise it
            // returns whatever image the row holds, which may be null; the other string getters
            // below behave the same way.
            UserInfo info =DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class));
            if (info!=null)
                return info.getImage();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getUserNickName(){
        try {
            UserInfo info =DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class));
            if (info!=null)
                return info.getNickName();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getUserMobile(){
        try {
            UserInfo info =DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class));
            if (info!=null)
                return info.getMobile();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getUserGender(){
        try {
            // Returns 0 when there is no row or the query fails, the same value a stored gender of
            // 0 gives, so the two cases look alike.
            UserInfo info =DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class));
            if (info!=null)
                return info.getGender();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getUserEmail(){
        try {
            UserInfo info =DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class));
            if (info!=null)
                return info.getEmail();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getUserLoginId(){
        try {
            UserInfo info =DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class));
            if (info!=null)
                return info.getLoginId();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAvatar(){
        try {
            UserInfo info =DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class));
            if (info!=null)
                return info.getAvatar();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean getVisible(){
        try {
            // True only when a row exists and both visible and visibleToFriends are non-null and
            // true. For example, visible=true with visibleToFriends=null returns false.
            UserInfo info =DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class));
            if (info!=null)
                if(info.getVisible()!=null&&info.getVisibleToFriends()!=null){
                    return info.getVisible()&&info.getVisibleToFriends();
                }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getUserPwd(){
        try {
            UserInfo info =DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class));
            if (info!=null)
                return info.getPassword();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getUserMiles(){
        try {
            // A row whose miles is unset gives 0, the same as no row at all.
            UserInfo info =DbUtilDao.getDb().findFirst(Selector.from(UserInfo.class));
            if (info!=null)
                return info.getMiles() != null ? info.getMiles() : 0;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void updateImage(String image){
        // A fresh bean carrying only the new image. Passing "image" as the column list below makes
        // update write that one column and leave the rest of the row as stored.
        UserInfo newUserInfo = new UserInfo();
        newUserInfo.setImage(image);
        try {
            // Rows are matched on SettingUtil's user id, not on an id read from this table. If no
            // row has that userId, nothing changes and no error is raised; the other update
            // methods below use the same match.
            DbUtilDao.getDb().update(newUserInfo,WhereBuilder.b("userId", "=", SettingUtil.getInstance().getUserId()),"image");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateNickName(String nickName){
        UserInfo newUserInfo = new UserInfo();
        newUserInfo.setNickName(nickName);
        try {
            DbUtilDao.getDb().update(newUserInfo,WhereBuilder.b("userId", "=", SettingUtil.getInstance().getUserId()),"nickName");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateMiles(Integer miles){
        UserInfo newUserInfo = new UserInfo();
        newUserInfo.setMiles(miles);
        try {
            DbUtilDao.getDb().update(newUserInfo,WhereBuilder.b("userId", "=", SettingUtil.getInstance().getUserId()),"miles");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updatePassword(String password){
        UserInfo newUserInfo = new UserInfo();
        newUserInfo.setPassword(password);
        try {
            DbUtilDao.getDb().update(newUserInfo,WhereBuilder.b("userId", "=", SettingUtil.getInstance().getUserId()),"password");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateMobile(String mobile){
        UserInfo newUserInfo = new UserInfo();
        newUserInfo.setMobile(mobile);
        try {
            DbUtilDao.getDb().update(newUserInfo,WhereBuilder.b("userId", "=", SettingUtil.getInstance().getUserId()),"mobile");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateEmail(String email){
        UserInfo newUserInfo = new UserInfo();
        newUserInfo.setEmail(email);
        try {
            DbUtilDao.getDb().update(newUserInfo,WhereBuilder.b("userId", "=", SettingUtil.getInstance().getUserId()),"email");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateAvatar(String avatar){
        UserInfo newUserInfo = new UserInfo();
        newUserInfo.setAvatar(avatar);
        try {
            DbUtilDao.getDb().update(newUserInfo,WhereBuilder.b("userId", "=", SettingUtil.getInstance().getUserId()),"avatar");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updatePaymentCode(String paymentCode){
        UserInfo newUserInfo = new UserInfo();
        newUserInfo.setPaymentCode(paymentCode);
        try {
            DbUtilDao.getDb().update(newUserInfo,WhereBuilder.b("userId", "=", SettingUtil.getInstance().getUserId()),"paymentCode");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
