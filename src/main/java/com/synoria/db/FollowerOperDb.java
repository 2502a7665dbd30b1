/*
 * Caches the logged-in user's followers in the FollowerBean table. Each row is stamped with the
 * current user id as ownerId and with type 0, and every query filters on that pair.
 * saveOrUpdateAll replaces the owner's whole set. getMyFollowerList reads the set back and
 * rebuilds each bean's photo list from its stored JSON. The id, membership and removal methods add
 * a match on the follower's id column. Database errors are printed and swallowed.
 */
package com.synoria.db;

import android.text.TextUtils;

import com.synoria.bean.FollowerBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FollowerOperDb {

    private static FollowerOperDb instance;
    private FollowerOperDb(){}

    public static FollowerOperDb getInstance() {
        if (instance == null) {
            synchronized (FollowerOperDb.class) {
                if (instance == null)
                    instance = new FollowerOperDb();
            }
        }
        return instance;
    }

    public void saveOrUpdateAll(List<FollowerBean> list){
        // The owner id is read once, so the stamped rows and the delete that follows use the same
        // value.
        long userId = SettingUtil.getInstance().getUserId();
        if(list!=null&&list.size()>0){
            for (int i=0;i<list.size();i++){
                FollowerBean followerBean = list.get(i);
                followerBean.setOwnerId(userId);
                followerBean.setType(0);
            }
        }

        try {
            // Clears the owner's previous rows before saving, so followers missing from the new
            // list disappear. It also runs for a null or empty list, which leaves the owner with
            // no cached followers.
            DbUtilDao.getDb().delete(FollowerBean.class,WhereBuilder.b("ownerId", "=", userId).and("type","=",0));
        } catch (DbException e) {
            e.printStackTrace();
        }

        if(list!=null){
            try {
                DbUtilDao.getDb().saveOrUpdateAll(list);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    public List<FollowerBean> getMyFollowerList(){
        List<FollowerBean> followerBeanList = new ArrayList<>();
        try {
            // If the query throws, the empty ArrayList created above is returned. A null from
            // findAll is passed through to the caller.
            followerBeanList = DbUtilDao.getDb().findAll(Selector.from(FollowerBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId()).and("type","=",0));
        } catch (DbException e) {
            e.printStackTrace();
        }

        if(followerBeanList!=null&&followerBeanList.size()>0){
            for (int i=0;i<followerBeanList.size();i++){
                FollowerBean followerBean = followerBeanList.get(i);
                String photoJson = followerBean.getPhotoJson();
                // Only non-empty photoJson is parsed. The TypeToken is what makes Gson produce a
                // List<PhotoInfo> rather than generic maps.
                if(!TextUtils.isEmpty(photoJson)){
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<List<PhotoInfo>>(){}.getType();
                    List<PhotoInfo> photoInfoList = gson.fromJson(photoJson,type);
                    followerBean.setPhoto(photoInfoList);
                }
            }
        }
        return followerBeanList;
    }

    public List<Long> getMyFollowerIds() {
        List<Long> followIds = new LinkedList<>();
        List<FollowerBean> followerBeanList = getMyFollowerList();
        if(followerBeanList!=null&&followerBeanList.size()>0){
            for (int i=0;i<followerBeanList.size();i++){
                FollowerBean followerBean = followerBeanList.get(i);
                // A follower's id column holds that follower's user id, the same column that
                // isMyFollower and removeFollower match against.
                long id = followerBean.getId();
                followIds.add(id);
            }
        }

        return followIds;
    }

    public boolean isMyFollower(long userId){

        try {
            FollowerBean followerBean = DbUtilDao.getDb().findFirst(Selector.from(FollowerBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId()).and("type","=",0).and("id","=",userId));
            if(followerBean!=null){
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void removeFollower(long followerUserId){
        try{
            DbUtilDao.getDb().delete(FollowerBean.class,WhereBuilder.b("ownerId","=",SettingUtil.getInstance().getUserId()).and("type","=",0).and("id","=",followerUserId));
        }catch (DbException e){
            e.printStackTrace();
        }
    }

}
