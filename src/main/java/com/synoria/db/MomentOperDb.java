/*
 * Persists SendMomentBean records through a lazily created singleton, finding rows either by
 * numeric id or by the strTime value. Status updates and lookups match on strTime, while full
 * updates and deletes match on id. Each database error is printed and swallowed, leaving a null
 * result or no change.
 */
package com.synoria.db;

import com.synoria.map.bean.SendMomentBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class MomentOperDb {
	private MomentOperDb() {
    }

    private static MomentOperDb instance;

    public static MomentOperDb getInstance() {
        if (instance == null) {
            synchronized (MomentOperDb.class) {
                if (instance == null) {
                    instance = new MomentOperDb();
                }
            }
        }
        return instance;
    }
    public void saveMoment(SendMomentBean sendMomentBean)
    {

        try {
        	// Inserts without checking for an existing row with the same strTime.
        	DbUtilDao.getDb().save(sendMomentBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void deleteMomentById(long id)
    {

        try {
        	DbUtilDao.getDb().deleteById(SendMomentBean.class, id);
         } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void updateMomentStatus(SendMomentBean sendMomentBean)
    {
    	try {
            // Writes only the status column, on every row whose strTime matches the bean's.
            DbUtilDao.getDb().update(sendMomentBean, WhereBuilder.b("strTime", "=", sendMomentBean.getStrTime()), "status");
		} catch (DbException e) {
			e.printStackTrace();
		}
    }
    public List<SendMomentBean> getAllMomentList()
    {
        try {
        	 // Returns null on failure rather than an empty list.
        	 return DbUtilDao.getDb().findAll(Selector.from(SendMomentBean.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Static, unlike the other methods, so it can be called without getInstance; it returns the
     * first row with the same strTime, or null.
     */
    public static SendMomentBean getLastMoment(SendMomentBean sendMomentBean)
    {
    	try {
		   return DbUtilDao.getDb().findFirst(Selector.from(SendMomentBean.class).where("strTime", "=", sendMomentBean.getStrTime()));			
		} catch (DbException e) {
		e.printStackTrace();
	     }
	    return null;
    }
    public void updateMoment(SendMomentBean sendMomentBean)
    {
    	try {
            // Writes every column to the row with the bean's id; nothing changes when no row has
            // that id.
            DbUtilDao.getDb().update(sendMomentBean, WhereBuilder.b("id", "=", sendMomentBean.getId()));
		} catch (DbException e) {
		e.printStackTrace();
	     }
    }
}
