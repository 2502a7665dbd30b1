/*
 * Caches the signed-in user's match list as FollowerBean rows tagged with the current owner id and
 * type 1. saveOrUpdateAll replaces that whole set. getMatchList reads the set back and rebuilds
 * each bean's photo list from the JSON text stored in photoJson. The owner id is read from
 * SettingUtil on every call, and database errors are printed and swallowed.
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
import java.util.List;

public class MatchOperDb {

    private MatchOperDb() {
    }

    private static MatchOperDb instance;

    public static MatchOperDb getInstance() {
        if (instance == null) {
            synchronized (MatchOperDb.class) {
                if (instance == null) {
                    instance = new MatchOperDb();
                }
            }
        }
        return instance;
    }


    public void saveOrUpdateAll(List<FollowerBean> followerBeens) {

        // Beans are changed in place before the write, so the caller's objects also end up with
        // this owner id and type 1.
        long ownerId = SettingUtil.getInstance().getUserId();
        if (followerBeens != null && followerBeens.size()>0) {
            for (int i = 0; i < followerBeens.size(); i++) {
                followerBeens.get(i).setOwnerId(ownerId);
                followerBeens.get(i).setType(1);
            }
        }
        
        //将原来的数据删除
        try {
            // The delete runs first, even when followerBeens is null or empty, so passing null or
            // an empty list clears the stored match list; if the delete fails, the save still
            // runs.
            DbUtilDao.getDb().delete(FollowerBean.class, 
            		WhereBuilder.b("ownerId", "=", ownerId).and("type", "=", 1));
        } catch (DbException e) {
            e.printStackTrace();
        }

        try {
            if (followerBeens != null) {
                DbUtilDao.getDb().saveOrUpdateAll(followerBeens);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<FollowerBean> getMatchList() {

        List<FollowerBean> followerBeens = new ArrayList<FollowerBean>();

        try {
            // On success this replaces the empty ArrayList; if the query throws, the empty list is
            // returned.
            followerBeens = DbUtilDao.getDb().findAll(Selector.from(FollowerBean.class).where("ownerId", "=", SettingUtil.getInstance().getUserId()).and("type","=",1));
        } catch (DbException e) {
            e.printStackTrace();
        }
        
        if (followerBeens != null && followerBeens.size()>0) {
			for (int i = 0; i < followerBeens.size(); i++) {
				FollowerBean followerBean = followerBeens.get(i);
				// Photos are stored only as JSON text and rebuilt here, so a JSON array of two
				// objects becomes a list of two PhotoInfo; Gson's unchecked parse exception is not
				// caught here.
				if (!TextUtils.isEmpty(followerBean.getPhotoJson())) {
					Gson gson = new Gson();
					List<PhotoInfo> listtt = gson.fromJson(followerBean.getPhotoJson(), new TypeToken<List<PhotoInfo>>(){}.getType());
					followerBean.setPhoto(listtt);
				}
			}
		}
        return followerBeens;
    }
}
