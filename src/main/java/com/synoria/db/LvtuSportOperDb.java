/*
 * Stores LvtuSportBean records, which are looked up and deleted by their date value, behind a
 * lazily created singleton. When a query throws, reads fall back to a fresh bean or an empty list,
 * while writes print the error and return.
 */
package com.synoria.db;

import com.synoria.lvtusport.LvtuSportBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.LinkedList;
import java.util.List;

public class LvtuSportOperDb {

    private LvtuSportOperDb() {
    }

    private static LvtuSportOperDb instance;

    public static LvtuSportOperDb getInstance() {
        if (instance == null) {
            synchronized (LvtuSportOperDb.class) {
                if (instance == null) {
                    instance = new LvtuSportOperDb();
                }
            }
        }
        return instance;
    }

    public void insert(LvtuSportBean lvtuSportBean) { 
        try {
        	// Plain insert: another row with the same date is kept, and getLvtuSportBean then
        	// returns whichever matching row the query finds first.
        	DbUtilDao.getDb().save(lvtuSportBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 彻底删除本条数据
     * @param date
     */
    public void deleteLvtuSportBean(long date) {
        try {
            // Removes every row whose date equals the argument, not just one.
            DbUtilDao.getDb().delete(LvtuSportBean.class, WhereBuilder.b("date", "=", date));
            
			} catch (DbException e) {
				e.printStackTrace();
			}

    }
    public void updateLvtuSportBean(LvtuSportBean lvtuSportBean) {
        try {
            lvtuSportBean.setId(lvtuSportBean.getId());
            // An update with no where clause matches the row by the bean's id, so the bean must
            // carry the id of a stored row.
            DbUtilDao.getDb().update(lvtuSportBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public LvtuSportBean getLvtuSportBean(long data) {
        LvtuSportBean lvtuSportBean = null;
        try {
		    // Three outcomes: the matching row, null when no row has this date, or a new empty
		    // bean when the query throws; callers still need a null check.
		    lvtuSportBean =	DbUtilDao.getDb().findFirst(Selector.from(LvtuSportBean.class).where("date", "=", data));
        } catch (DbException e) {
            e.printStackTrace();
            lvtuSportBean = new LvtuSportBean();
        }
        return lvtuSportBean;
    }

    /**
     * 获取本地所有lvtusport数据
     * @return
     */
    public List<LvtuSportBean> getAllLvtuSportBean() {
        List<LvtuSportBean> lvtuSportBeans = null;
        try {
            lvtuSportBeans = DbUtilDao.getDb().findAll(LvtuSportBean.class);
        } catch (DbException e) {
            e.printStackTrace();
            // On error an empty list replaces the null initial value.
            lvtuSportBeans = new LinkedList<LvtuSportBean>();
        }
        return lvtuSportBeans;
    }
    
    public void clearAllLvtuSportBean() {
    	try {
			// Clears the whole table, for every date.
			DbUtilDao.getDb().deleteAll(LvtuSportBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
    }
}
