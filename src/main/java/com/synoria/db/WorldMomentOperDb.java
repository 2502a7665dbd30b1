/*
 * Caches world-moment posts (DbWorldMomentBean) in the shared database, keeping one row per
 * momentId, and finds the cached posts near a map point. saveOrUpdateAll replaces the whole cache
 * with a new list. findAroundMoment filters rows by a box on posX and posY. DbException is printed
 * and swallowed.
 */
package com.synoria.db;

import com.common.jnibean.MPoint;
import com.synoria.bean.DbWorldMomentBean;
import com.synoria.bean.MRect;
import com.synoria.utils.MathLib;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * @Description:世界圈操作
 */
public class WorldMomentOperDb {

    private WorldMomentOperDb(){}

    private static WorldMomentOperDb instance = null;
    public static WorldMomentOperDb getInstance() {
        if (instance == null) {
            synchronized (WorldMomentOperDb.class) {
                if (instance == null) {
                    instance = new WorldMomentOperDb();
                }
            }
        }
        return instance;
    }

    public void saveOrUpdate(DbWorldMomentBean dbWorldMomentBean) {
        try {
            // Copying the stored primary key onto the incoming bean makes saveOrUpdate replace the
            // existing row for this momentId instead of adding a second one.
            DbWorldMomentBean moment = DbUtilDao.getDb().findFirst(Selector.from(DbWorldMomentBean.class).where("momentId", "=", dbWorldMomentBean.getMomentId()));
            if (moment!=null){
                dbWorldMomentBean.setId(moment.getId());
            }
            DbUtilDao.getDb().saveOrUpdate(dbWorldMomentBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveOrUpdateAll(List<DbWorldMomentBean> list) {
        try {
            // Clears the table first, so afterwards it holds only the given entries, and a null
            // list leaves it empty. The delete runs even if the list is null.
            DbUtilDao.getDb().deleteAll(DbWorldMomentBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list!=null){
            for (int i=0;i<list.size();i++){
                saveOrUpdate(list.get(i));
            }
        }
    }

    public List<DbWorldMomentBean> findAroundMoment(MPoint pt) {
        // MathLib turns pt and the radius 2000 into a rectangle. The comparisons below are strict,
        // so a moment lying exactly on an edge is excluded. The method returns null when the query
        // fails.
        MRect rect = MathLib.GetRectByPtRadius(pt, 2000);
        try {
            return DbUtilDao.getDb().findAll(Selector.from(DbWorldMomentBean.class)
                    .where("posX", "<", rect.m_xMax).and("posX", ">", rect.m_xMin)
                    .and("posY", "<", rect.m_yMax).and("posY", ">", rect.m_yMin));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

}
