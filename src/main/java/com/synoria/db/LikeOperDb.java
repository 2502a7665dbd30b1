/*
 * Saves, checks and deletes like records, each identified by the user id, poi id and poi resource
 * type together, through a lazily created singleton. Database errors are printed and swallowed.
 */
package com.synoria.db;

import com.synoria.bean.LikeRecordBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class LikeOperDb {
	private LikeOperDb() {
    }

    private static LikeOperDb instance;

    public static LikeOperDb getInstance() {
        if (instance == null) {
            synchronized (LikeOperDb.class) {
                if (instance == null) {
                    instance = new LikeOperDb();
                }
            }
        }
        return instance;
    }
    public void addLikeRecord(LikeRecordBean likeRecordBean)
    {
    	try {
			// Inserts without looking for an existing row with the same three values.
			DbUtilDao.getDb().save(likeRecordBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
    }
    public boolean hasLikeRecord(LikeRecordBean likeRecordBean)
    {
    	boolean result = false;
    	try {
			// All three fields must match; a query error returns false, the same as no match.
			LikeRecordBean likeRecord = DbUtilDao.getDb().findFirst(Selector.from(LikeRecordBean.class).where("userId", "=", likeRecordBean.getUserId()).and("poiId", "=", likeRecordBean.getPoiId()).and("poiResourceType", "=", likeRecordBean.getPoiResourceType()));
			if(likeRecord!=null)
			{
				result = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
    	
    	return result;
    }
    public void deleteLikeRecord(LikeRecordBean likeRecordBean)
    {
    	try {
			// Deletes every row that matches all three values, so any duplicates are removed
			// together.
			DbUtilDao.getDb().delete(LikeRecordBean.class, WhereBuilder.b("poiId", "=", likeRecordBean.getPoiId()).and("poiResourceType", "=", likeRecordBean.getPoiResourceType()).and("userId", "=", likeRecordBean.getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
    }
}
