/*
 * Saves, deletes and lists records of several bean types in a local database through the handle
 * returned by CommonDbUtilDao.getDb(), with one group of methods per bean class. Callers get the
 * shared object from getInstance. They then use the overloaded insert methods to save a bean and
 * get its id, the delete methods to remove one row by id, and the getters to load every row of one
 * type. Each insert stamps the bean with the current time, saves it, and then looks the row up
 * again by that time to find its id. Every method catches any exception, prints the stack trace
 * and returns a default result instead of throwing.
 */
package com.common.db;

import com.common.beans.EventBobcommentEventBean;
import com.common.beans.InterestEventBean;
import com.common.beans.NavigationEventBean;
import com.common.beans.StaticMapdownloadBean;
import com.common.beans.StaticPageRecordBean;
import com.common.beans.StaticPathCalculationEvenBean;
import com.common.beans.StaticRecordBean;
import com.common.beans.StaticRegRecordBean;
import com.common.beans.StaticSearchEventBean;
import com.common.beans.StaticStartRecordBean;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.List;

/**
 * 库操作类
 *
 */
public class StaticStartRecordDb {


    /**
     * Creates the shared object lazily with double-checked locking. The first null test skips the
     * lock once the object exists. The second test, inside the synchronized block, stops two
     * threads that both saw null from each building an object.
     */
    public static StaticStartRecordDb getInstance() {
        if (instance == null) {
            synchronized (StaticStartRecordDb.class) {
                if (instance == null) {
                    instance = new StaticStartRecordDb();
                }
            }
        }
        return instance;
    }

    /**
     * Volatile, so a thread that reads a non-null value in the unsynchronized first check of
     * getInstance also sees a fully constructed object.
     */
    private static volatile StaticStartRecordDb instance;

    /**
     * Clears only the StaticStartRecordBean table; rows of the other bean types stay in place.
     */
    public void deleteAll() {
        try {
            CommonDbUtilDao.getDb().deleteAll(StaticStartRecordBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 插入数据
    public int insert(StaticStartRecordBean bean) {

        // Zero is returned whenever the saved row cannot be found again or any step throws, so
        // callers can treat 0 as meaning no id was obtained.
        int r = 0;

        try {
            // The time is set here and overwrites any value the caller put on the bean, because
            // the lookup below depends on this exact value to locate the row.
            bean.setTime(System.currentTimeMillis());
            CommonDbUtilDao.getDb().save(bean);

            // The new row is found by matching its time column to the value just stamped. For
            // example, a bean stamped 1500 is read back as the first row whose time equals 1500,
            // and that row's id becomes the result.
            StaticStartRecordBean b = CommonDbUtilDao.getDb().findFirst(Selector.from(StaticStartRecordBean.class).where(
                    "time", "=", bean.getTime()));

            if (b != null) {
                r = b.getId();
            }

        } catch (Exception e) {
            // A failure in save or in the lookup is only printed. r is still 0 at that point, so
            // the method returns 0 normally.
            e.printStackTrace();
        }

        return r;
    }

    // 插入数据
    public int insert(StaticRegRecordBean bean) {

        // Uses the same stamp, save and read-back-by-time steps as the StaticStartRecordBean
        // overload, applied to StaticRegRecordBean rows.
        int r = 0;

        try {
            bean.setTime(System.currentTimeMillis());
            CommonDbUtilDao.getDb().save(bean);

            StaticRegRecordBean b = CommonDbUtilDao.getDb().findFirst(Selector.from(StaticRegRecordBean.class).where(
                    "time", "=", bean.getTime()));

            if (b != null) {
                r = b.getId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return r;
    }

    // 插入数据
    public  int insert(StaticMapdownloadBean bean) {

        // Same steps for StaticMapdownloadBean. Because the result depends on a second query, a
        // save that succeeds can still return 0 if that query throws.
        int r = 0;

        try {
            bean.setTime(System.currentTimeMillis());
            CommonDbUtilDao.getDb().save(bean);

            StaticMapdownloadBean b = CommonDbUtilDao.getDb().findFirst(Selector.from(StaticMapdownloadBean.class).where(
                    "time", "=", bean.getTime()));

            if (b != null) {
                r = b.getId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return r;
    }

    // 插入数据
    public  int insert(StaticPageRecordBean bean) {

        // Same save-then-find-by-time steps for StaticPageRecordBean. The id comes from the row
        // read back, not from the bean passed in.
        int r = 0;

        try {
            bean.setTime(System.currentTimeMillis());
            CommonDbUtilDao.getDb().save(bean);

            StaticPageRecordBean b = CommonDbUtilDao.getDb().findFirst(Selector.from(StaticPageRecordBean.class).where(
                    "time", "=", bean.getTime()));

            if (b != null) {
                r = b.getId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return r;
    }

    // 插入数据
    public  int insert(StaticSearchEventBean bean) {

        // Same steps for StaticSearchEventBean rows; 0 again means the id was not obtained.
        int r = 0;

        try {
            bean.setTime(System.currentTimeMillis());
            CommonDbUtilDao.getDb().save(bean);

            StaticSearchEventBean b = CommonDbUtilDao.getDb().findFirst(Selector.from(StaticSearchEventBean.class).where(
                    "time", "=", bean.getTime()));

            if (b != null) {
                r = b.getId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return r;
    }

    // 插入数据
    public  int insert(StaticPathCalculationEvenBean bean) {

        // Same steps for StaticPathCalculationEvenBean rows.
        int r = 0;

        try {
            bean.setTime(System.currentTimeMillis());
            CommonDbUtilDao.getDb().save(bean);

            StaticPathCalculationEvenBean b = CommonDbUtilDao.getDb().findFirst(Selector.from(StaticPathCalculationEvenBean.class).where(
                    "time", "=", bean.getTime()));

            if (b != null) {
                r = b.getId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return r;
    }

    // 插入数据
    public int insert(NavigationEventBean bean) {

        // Same steps for NavigationEventBean rows.
        int r = 0;

        try {
            bean.setTime(System.currentTimeMillis());
            CommonDbUtilDao.getDb().save(bean);

            NavigationEventBean b = CommonDbUtilDao.getDb().findFirst(Selector.from(NavigationEventBean.class).where(
                    "time", "=", bean.getTime()));

            if (b != null) {
                r = b.getId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return r;
    }

    // 插入数据
    public int insert(InterestEventBean bean) {

        // Same steps for InterestEventBean rows.
        int r = 0;

        try {
            bean.setTime(System.currentTimeMillis());
            CommonDbUtilDao.getDb().save(bean);

            InterestEventBean b = CommonDbUtilDao.getDb().findFirst(Selector.from(InterestEventBean.class).where(
                    "time", "=", bean.getTime()));

            if (b != null) {
                r = b.getId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return r;
    }

    // 插入数据
    public int insert(EventBobcommentEventBean bean) {

        // Same steps for EventBobcommentEventBean rows.
        int r = 0;

        try {
            bean.setTime(System.currentTimeMillis());
            CommonDbUtilDao.getDb().save(bean);

            EventBobcommentEventBean b = CommonDbUtilDao.getDb().findFirst(Selector.from(EventBobcommentEventBean.class).where(
                    "time", "=", bean.getTime()));

            if (b != null) {
                r = b.getId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return r;
    }

    // 插入数据
    public int insert(StaticRecordBean bean) {

        // Same steps for StaticRecordBean rows; this overload and deleteStaticRecordById work on
        // the same table.
        int r = 0;

        try {
            bean.setTime(System.currentTimeMillis());
            CommonDbUtilDao.getDb().save(bean);

            StaticRecordBean b = CommonDbUtilDao.getDb().findFirst(Selector.from(StaticRecordBean.class).where(
                    "time", "=", bean.getTime()));

            if (b != null) {
                r = b.getId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return r;
    }

    // 根据id删除
    public void deleteById(String id) {

        // Passes the String id straight to deleteById for the StaticStartRecordBean table. If the
        // id matches no row, or the delete throws, the caller is not told; the only sign is a
        // printed trace.
        try {
            CommonDbUtilDao.getDb().deleteById(StaticStartRecordBean.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 根据id删除
    public void deleteStaticRecordById(String id) {

        try {
            // Removes one StaticRecordBean row. A caller can pass an id returned by the matching
            // insert overload, converted to a String.
            CommonDbUtilDao.getDb().deleteById(StaticRecordBean.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据id删除
    public void deleteEventBobcommentEventById(String id) {

        try {
            // Removes one EventBobcommentEventBean row; failures are printed and the method
            // returns normally.
            CommonDbUtilDao.getDb().deleteById(EventBobcommentEventBean.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据id删除
    public void deleteInterestEventById(String id) {

        try {
            // Removes one InterestEventBean row; failures are printed and the method returns
            // normally.
            CommonDbUtilDao.getDb().deleteById(InterestEventBean.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据id删除
    public void deleteStaticMapdownloadById(String id) {

        try {
            // Removes one StaticMapdownloadBean row; failures are printed and the method returns
            // normally.
            CommonDbUtilDao.getDb().deleteById(StaticMapdownloadBean.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据id删除
    public void deleteNavigationEventById(String id) {

        try {
            // Removes one NavigationEventBean row; failures are printed and the method returns
            // normally.
            CommonDbUtilDao.getDb().deleteById(NavigationEventBean.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据id删除
    public void deleteStaticPageRecordById(String id) {

        try {
            // Removes one StaticPageRecordBean row; failures are printed and the method returns
            // normally.
            CommonDbUtilDao.getDb().deleteById(StaticPageRecordBean.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据id删除
    public void deleteStaticPathCalculationEvenById(String id) {

        try {
            // Removes one StaticPathCalculationEvenBean row; failures are printed and the method
            // returns normally.
            CommonDbUtilDao.getDb().deleteById(StaticPathCalculationEvenBean.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据id删除
    public void deleteStaticSearchEventById(String id) {

        try {
            // Removes one StaticSearchEventBean row; failures are printed and the method returns
            // normally.
            CommonDbUtilDao.getDb().deleteById(StaticSearchEventBean.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据id删除
    public void deleteStaticRegRecordById(String id) {

        try {
            // Removes one StaticRegRecordBean row; failures are printed and the method returns
            // normally.
            CommonDbUtilDao.getDb().deleteById(StaticRegRecordBean.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 得到所有的记录
    public List<StaticStartRecordBean> getAllRecords() {

        // This empty list is returned only when findAll throws. Otherwise whatever findAll returns
        // replaces it and is handed back unchanged.
        List<StaticStartRecordBean> infos = new ArrayList<StaticStartRecordBean>();

        try {
            infos = CommonDbUtilDao.getDb().findAll(StaticStartRecordBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infos;
    }


    // 得到所有的记录
    public List<StaticRecordBean> getStaticRecords() {

        // Same pattern for StaticRecordBean: an empty list if the query throws, otherwise the
        // query's own result.
        List<StaticRecordBean> infos = new ArrayList<StaticRecordBean>();

        try {
            infos = CommonDbUtilDao.getDb().findAll(StaticRecordBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infos;
    }


    // 得到所有的记录
    public List<StaticRegRecordBean> getRegRecordRecords() {

        // Same pattern for StaticRegRecordBean rows.
        List<StaticRegRecordBean> infos = new ArrayList<StaticRegRecordBean>();

        try {
            infos = CommonDbUtilDao.getDb().findAll(StaticRegRecordBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infos;
    }


    // 得到所有的记录
    public List<StaticSearchEventBean> SearchEventRecords() {

        // Same pattern for StaticSearchEventBean rows. This getter's name starts with a capital
        // letter, unlike the others.
        List<StaticSearchEventBean> infos = new ArrayList<StaticSearchEventBean>();

        try {
            infos = CommonDbUtilDao.getDb().findAll(StaticSearchEventBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infos;
    }


    // 得到所有的记录
    public List<StaticPageRecordBean> getPageRecords() {

        // Same pattern for StaticPageRecordBean rows.
        List<StaticPageRecordBean> infos = new ArrayList<StaticPageRecordBean>();

        try {
            infos = CommonDbUtilDao.getDb().findAll(StaticPageRecordBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infos;
    }


    // 得到所有的记录
    public List<StaticMapdownloadBean> getMapdownloadRecords() {

        // Same pattern for StaticMapdownloadBean rows.
        List<StaticMapdownloadBean> infos = new ArrayList<StaticMapdownloadBean>();

        try {
            infos = CommonDbUtilDao.getDb().findAll(StaticMapdownloadBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infos;
    }

    // 得到所有的记录
    public List<NavigationEventBean> getNavigationEventRecords() {

        // Same pattern for NavigationEventBean rows.
        List<NavigationEventBean> infos = new ArrayList<NavigationEventBean>();

        try {
            infos = CommonDbUtilDao.getDb().findAll(NavigationEventBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infos;
    }

    // 得到所有的记录
    public List<StaticPathCalculationEvenBean> getPathCalculationEvenRecords() {

        // Same pattern for StaticPathCalculationEvenBean rows.
        List<StaticPathCalculationEvenBean> infos = new ArrayList<StaticPathCalculationEvenBean>();

        try {
            infos = CommonDbUtilDao.getDb().findAll(StaticPathCalculationEvenBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infos;
    }

    // 得到所有的记录
    public List<InterestEventBean> getInterestEventRecords() {

        // Same pattern for InterestEventBean rows.
        List<InterestEventBean> infos = new ArrayList<InterestEventBean>();

        try {
            infos = CommonDbUtilDao.getDb().findAll(InterestEventBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infos;
    }

    // 得到所有的记录
    public List<EventBobcommentEventBean> getEventBobcommentEventRecords() {

        // Same pattern for EventBobcommentEventBean rows. As with every getter here, an empty
        // result can mean either that the table has no rows or that the query threw.
        List<EventBobcommentEventBean> infos = new ArrayList<EventBobcommentEventBean>();

        try {
            infos = CommonDbUtilDao.getDb().findAll(EventBobcommentEventBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infos;
    }

}
