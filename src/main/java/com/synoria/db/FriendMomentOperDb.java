/*
 * Caches moment records for the logged-in user in the DbFriendMomentBean table and reads them
 * back. Writes go through saveOrUpdateMoment, which removes any row with the same momentId and
 * momentType before saving. This makes saveFriendMomentBeans and updateFriendDb act as replace
 * operations. saveOrUpdateFriendMoment instead reuses the id of a row found by momentId alone.
 * Reads filter on the current SettingUtil user as loginUserId and on sendState 0, and database
 * errors are printed and swallowed.
 */
package com.synoria.db;

import com.synoria.bean.DbFriendMomentBean;
import com.synoria.bean.DbWorldMomentBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.MomentBean;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.LinkedList;
import java.util.List;

public class FriendMomentOperDb
{
    private static FriendMomentOperDb instance;
    private FriendMomentOperDb()
    {

    }
    public static FriendMomentOperDb getInstance()
    {
        if (instance == null)
        {
            synchronized (FriendMomentOperDb.class)
            {
                if (instance == null)
                    instance = new FriendMomentOperDb();
            }
        }
        return instance;
    }

    public void clearFriendMomentBean()
    {
        try {
            // Deletes every row but keeps the table, unlike deleteAllFriendMomentBean, which drops
            // the table.
            DbUtilDao.getDb().deleteAll(DbFriendMomentBean.class);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveFriendMomentBeans(List<DbFriendMomentBean> dbFriendMomentBeans)
    {
        try {
            // A null or empty list returns at once. Otherwise each element is replaced on its own,
            // and because saveOrUpdateMoment catches its own errors, one failure does not stop the
            // loop.
            if(dbFriendMomentBeans == null || dbFriendMomentBeans.size()==0){
                return;
            }
            for(int i=0;i<dbFriendMomentBeans.size();i++){
                saveOrUpdateMoment(dbFriendMomentBeans.get(i));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void deleteFriendMomentBean(MomentBean worldMomentBean)
    {
        try {
            DbUtilDao.getDb().delete(DbFriendMomentBean.class,WhereBuilder.b("momentId","=",worldMomentBean.getMomentId()).and("momentType","=",worldMomentBean.getMomentType()));


        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveOrUpdateMoment(DbFriendMomentBean bean) {
        try {
            // Deleting by momentId and momentType before saving keeps one row per pair. If the
            // delete throws, the new bean is not saved.
            DbUtilDao.getDb().delete(DbFriendMomentBean.class,WhereBuilder.b("momentId","=",bean.getMomentId()).and("momentType","=",bean.getMomentType()));
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<DbFriendMomentBean> getAllExperienceBean(List<Long> toUserIdList)
    {
        List<DbFriendMomentBean> dbFriendMomentBeans;
        try {
            long userId = SettingUtil.getInstance().getUserId();
            // Limits rows to the logged-in user, sendState 0 and authors listed in toUserIdList,
            // ordered on createTime with the descending flag set.
            dbFriendMomentBeans = DbUtilDao.getDb().findAll(Selector.from(DbFriendMomentBean.class).where("loginUserId","=",userId).and("sendState","=",0).and("userId","in",toUserIdList)
                    .orderBy("createTime",true));
        } catch (DbException e) {
            e.printStackTrace();
            return new LinkedList<>();
        }
        return dbFriendMomentBeans;
    }

    public List<DbFriendMomentBean> getAddFriendMoment(boolean isPersonal)
    {
        List<DbFriendMomentBean> dbFriendNewMomentBeans;
        try {
            long userId = SettingUtil.getInstance().getUserId();
            //筛选出已发布地md信息
            dbFriendNewMomentBeans =
                    DbUtilDao.getDb().findAll(Selector
                            .from(DbFriendMomentBean.class)
                            .where("loginUserId","=",userId)
                            .and("sendState","=",0)
                            .and("isPersonal","=",isPersonal)
                            .orderBy("createTime",true));

            // Drops repeats while keeping the first one seen and the original order. contains
            // relies on DbFriendMomentBean's equals, and the scan takes time quadratic in the row
            // count. A null result from findAll yields an empty list.
            List<DbFriendMomentBean> dbFriendNewMomentBeans1 = new LinkedList<>();
            if(dbFriendNewMomentBeans!=null){
                for (int i=0;i<dbFriendNewMomentBeans.size();i++){
                    DbFriendMomentBean momentBean = dbFriendNewMomentBeans.get(i);
                    if(!dbFriendNewMomentBeans1.contains(momentBean)){
                        dbFriendNewMomentBeans1.add(momentBean);
                    }
                }
            }
            return dbFriendNewMomentBeans1;

        } catch (DbException e) {
            e.printStackTrace();
            return new LinkedList<>();
        }
    }

    /**
     * 已有相同momentId的记录时沿用其id，再保存或更新
     * @param dbFriendMomentBean
     */
    public void saveOrUpdateFriendMoment(DbFriendMomentBean dbFriendMomentBean) {
        try {
            // The lookup ignores momentType, so a row of another type with the same momentId lends
            // its id and is then overwritten by saveOrUpdate.
            DbWorldMomentBean dbWorldMomentBean = DbUtilDao.getDb().findFirst(Selector.from(DbFriendMomentBean.class).where("momentId", "=", dbFriendMomentBean.getMomentId()));
            if (dbWorldMomentBean != null)
                dbFriendMomentBean.setId(dbWorldMomentBean.getId());

            DbUtilDao.getDb().saveOrUpdate(dbFriendMomentBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllFriendMomentBean()
    {
        try {
            DbUtilDao.getDb().dropTable(DbFriendMomentBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteFriendMomentBeanById(long momentId)
    {
        try {
            // Matches momentId only, so rows of every momentType with that id are removed.
            DbUtilDao.getDb().delete(DbFriendMomentBean.class, WhereBuilder.b("momentId", "=", momentId));
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }

    public DbFriendMomentBean getFriendBeanById(long friendId)
    {
        try {
            // The argument is compared with momentId, and the first matching row of any type is
            // returned. Null means either no row or a caught error.
            return DbUtilDao.getDb().findFirst(Selector.from(DbFriendMomentBean.class).where("momentId", "=", friendId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
    public void deleteDbFilterbean(){
        try {
            // Empties the DBFilterBean table that FilterOperDb reads, removing saved filters for
            // every city and type.
            DbUtilDao.getDb().deleteAll(DBFilterBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateFriendDb(MomentBean momentBean)
    {
        // Wraps the MomentBean in a new DbFriendMomentBean and routes it through
        // saveFriendMomentBeans, so it replaces any row with the same momentId and momentType.
        DbFriendMomentBean dbFriendMomentBean = new DbFriendMomentBean();
        dbFriendMomentBean.setMomentBean(momentBean);
        List<DbFriendMomentBean> dbFriendMomentBeans = new LinkedList<>();
        dbFriendMomentBeans.add(dbFriendMomentBean);
        FriendMomentOperDb.getInstance().saveFriendMomentBeans(dbFriendMomentBeans);
    }
}
