/*
 * Keeps at most one saved filter per city and filter type in the DBFilterBean table, and expires
 * stale entries when they are read. insertFilterBean copies a FilterConditionBean plus the current
 * currency setting into a type 2 DBFilterBean and passes it to insert, which replaces any row with
 * the same cityId and type. getRecord looks that pair up and compares the stored check-in time
 * with the current clock. If the entry has lapsed, it deletes the row instead of returning it.
 * Database errors are printed and swallowed, so callers see null or no effect.
 */
package com.synoria.db;

import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.Date;

public class FilterOperDb
{
    private static FilterOperDb instance;
    private FilterOperDb(){}

    public static FilterOperDb getInstance()
    {
        if (instance == null)
        {
            synchronized (FilterOperDb.class)
            {
                if (instance == null)
                    instance = new FilterOperDb();
            }
        }
        return instance;
    }

    public void insert(DBFilterBean bean)
    {
        try
        {
            // Deleting the same cityId and type first turns save into a replace, which keeps the
            // pair unique. If the delete throws, the save is skipped too.
            DbUtilDao.getDb().delete(DBFilterBean.class, WhereBuilder.b("cityId", "=", bean.getCityId()).and("type", "=", bean.getType()));
            DbUtilDao.getDb().save(bean);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes a row by primary key. getRecord calls it to purge expired entries.
     */
    public void delete(int id)
    {
        try {
            DbUtilDao.getDb().deleteById(DBFilterBean.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void update(DBFilterBean bean)
    {
        try {
            // Writes the bean's columns onto every row that matches its cityId and type, not onto
            // the row with its own id.
            DbUtilDao.getDb().update(bean, WhereBuilder.b("cityId", "=",bean.getCityId()).and("type", "=", bean.getType()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public DBFilterBean getRecord(int cityId, int type)
    {
        DBFilterBean dbFilterBean = null;
        try {
            dbFilterBean = DbUtilDao.getDb().findFirst(Selector.from(DBFilterBean.class).where("cityId", "=", cityId).and("type","=",type));
        } catch (DbException e) {
            e.printStackTrace();
        }
        long currentTimeMillis = System.currentTimeMillis();
        if(dbFilterBean == null)
        {
            return null;
        }
        switch (type)
        {
            // Type 1 keeps a record only while its check-in time has not passed. For example, a
            // check-in one hour ago is deleted and null is returned.
            case 1:
                if(dbFilterBean.getCheckIn() < currentTimeMillis)
                {
                    delete(dbFilterBean.getId());
                    return null;
                }
                return dbFilterBean;

            case 2:
            case 3:
            case 4:
                // Types 2 to 4 also keep an earlier check-in from today. A future time, or one
                // that Tools.isSameDay puts on the same day as now, is returned. Anything else is
                // deleted.
                if(dbFilterBean.getCheckIn() > currentTimeMillis || Tools.isSameDay(new Date(currentTimeMillis), new Date(dbFilterBean.getCheckIn())))
                {
                    return dbFilterBean;
                }
                delete(dbFilterBean.getId());
                break;

        }
        // Reached for expired types 2 to 4 and for any other type. Other types get null without
        // their row being deleted.
        return null;
    }

    public void insertFilterBean(FilterConditionBean filterConditionBean)
    {
        DBFilterBean dbFilterBean = new DBFilterBean();
        dbFilterBean.setCheckIn(filterConditionBean.getCheckIn());
        dbFilterBean.setCheckOut(filterConditionBean.getCheckOut());
        dbFilterBean.setCityId(filterConditionBean.getCityId());
        dbFilterBean.setAdultCount(filterConditionBean.getAdultCount());
        dbFilterBean.setChildCount(filterConditionBean.getChildCount());
        dbFilterBean.setMaxPrice(filterConditionBean.getMaxPrice());
        dbFilterBean.setMinPrice(filterConditionBean.getMinPrice());
        dbFilterBean.setMaxCoupon(filterConditionBean.getMaxDiscount());
        dbFilterBean.setMinCoupon(filterConditionBean.getMinDiscount());
        dbFilterBean.setRoomGroup(filterConditionBean.getRoomGroup());
        dbFilterBean.setCurrencyCode(SettingUtil.getInstance().getCurrency());
        // Joins the selected stars with commas, so [3, 4, 5] becomes "3,4,5". A null or empty
        // selection leaves starListStr unset.
        if((filterConditionBean.getSelectStar() != null) && (filterConditionBean.getSelectStar().size() != 0))
        {
            String string = "";
            for(int i=0;i<filterConditionBean.getSelectStar().size();++i)
            {
                string += String.valueOf(filterConditionBean.getSelectStar().get(i));
                if(i != filterConditionBean.getSelectStar().size()-1)
                {
                    string += ",";
                }
            }
            dbFilterBean.setStarListStr(string);
        }
        dbFilterBean.setLeftIndex(filterConditionBean.getThumbLeftIndex());
        dbFilterBean.setRightIndex(filterConditionBean.getThumbRightIndex());
        dbFilterBean.setType(2);
        FilterOperDb.getInstance().insert(dbFilterBean);
    }

}
