/*
 * Stores and queries chat expression records through the shared database handle from DbUtilDao,
 * using a singleton created lazily by getInstance. Each operation catches DbException, prints it
 * and returns a default instead: nothing for writes, null for the history list and false for the
 * existence check. Records are matched by their encoding column, so isExist and delete use the
 * same key that callers pass in.
 */
package com.synoria.db;

import com.synoria.chat.bean.ExpressionBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class ExpressionOperDb
{
    public static ExpressionOperDb instance;
    private ExpressionOperDb(){}

    public static ExpressionOperDb getInstance()
    {
        if (instance == null)
        {
            synchronized (ExpressionOperDb.class)
            {
                if (instance == null)
                    instance = new ExpressionOperDb();
            }
        }
        return instance;
    }

    /**
     * Saves without looking for an existing row, so inserting a repeated encoding gives a second
     * row unless isExist was checked first.
     */
    public void insert(ExpressionBean expression)
    {
        try {
            DbUtilDao.getDb().save(expression);

        } catch (DbException e) {
            e.printStackTrace();
        }

    }



    public List<ExpressionBean> getHistoryExp()
    {
        try {
            return DbUtilDao.getDb().findAll(Selector.from(ExpressionBean.class));

        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }


    public boolean isExist(String encoding)
    {
        try {
            ExpressionBean temp_bean = DbUtilDao.getDb().findFirst(Selector.from(ExpressionBean.class).where("encoding", "=", encoding));
            if(temp_bean!=null){
                return true;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void delete(String encoding)
    {
        try {
            DbUtilDao.getDb().delete(ExpressionBean.class, WhereBuilder.b("encoding", "=", encoding));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }



}
