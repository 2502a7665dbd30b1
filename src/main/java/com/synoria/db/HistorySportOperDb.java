/*
 * Persists HistorySportBean records through the shared DbUtilDao handle, looking them up and
 * removing them by their userid column. insert does not check for an existing row, so one userid
 * can have several rows, and getHistorySportBean returns only the first. Database errors are
 * printed and replaced by a fallback value.
 */
package com.synoria.db;

import com.synoria.lvtusport.LvtuSportBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.LinkedList;
import java.util.List;

public class HistorySportOperDb
{
    private HistorySportOperDb(){}

    private static HistorySportOperDb instance;

    public static HistorySportOperDb getInstance()
    {
        if (instance == null)
        {
            synchronized (HistorySportOperDb.class)
            {
                if (instance == null)
                    instance = new HistorySportOperDb();
            }
        }
        return instance;
    }

    public void insert(LvtuSportBean.HistorySportBean sportBean)
    {
        try {
            DbUtilDao.getDb().save(sportBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteHistorySportBean(long userId)
    {
        try {
            DbUtilDao.getDb().delete(LvtuSportBean.HistorySportBean.class, WhereBuilder.b("userid", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public void updateHistorySportBean(LvtuSportBean.HistorySportBean historyBean)
    {
        try {
            historyBean.setId(historyBean.getId());
            // update matches the row by the bean's id, so the bean needs the id of a stored row.
            DbUtilDao.getDb().update(historyBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public LvtuSportBean.HistorySportBean getHistorySportBean(long userid)
    {
        try {
            // Returns null when no row matches but a new empty bean when the query throws. A null
            // check therefore cannot tell an error from a blank record.
            return DbUtilDao.getDb().findFirst(Selector.from(LvtuSportBean.HistorySportBean.class).where("userid", "=", userid));
        } catch (DbException e) {
            e.printStackTrace();
            return new LvtuSportBean.HistorySportBean();
        }
    }

    public List<LvtuSportBean.HistorySportBean> getAllHistorySportBean()
    {
        try {
            return DbUtilDao.getDb().findAll(LvtuSportBean.HistorySportBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new LinkedList<>();
    }

    public void clearAllHistorySportBean()
    {
        try {
            DbUtilDao.getDb().deleteAll(LvtuSportBean.HistorySportBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
