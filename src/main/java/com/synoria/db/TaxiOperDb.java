/*
 * Keeps taxi orders (OrderBean) and their evaluations (EvaBean) in the shared database from
 * DbUtilDao.getDb(). An order is tied to one user through fromUserId and to another through
 * toUserId. Lookups either take that column name from the caller or pick it from SettingUtil's
 * driver-UI flag. Fixed sets of state codes split orders into finished and unfinished histories,
 * both sorted by time. DbException is printed and swallowed: list queries then return empty lists
 * and single lookups return null.
 */
package com.synoria.db;

import com.synoria.taxi.bean.EvaBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TaxiOperDb {
    private TaxiOperDb(){}

    private static TaxiOperDb instance = null;
    /**
     * Builds the single instance lazily and returns it on every later call.
     */
    public static TaxiOperDb getInstance() {
        if (instance == null) {
            synchronized (TaxiOperDb.class) {
                if (instance == null) {
                    instance = new TaxiOperDb();
                }
            }
        }
        return instance;
    }

    public List<OrderBean> getAllOrders(){
        try {
            return DbUtilDao.getDb().findAll(Selector.from(OrderBean.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public List<OrderBean> getOrdersById(String columnName, long id){
        try {
            // columnName goes straight into the where clause, so it must be a real OrderBean
            // column. For example, ("toUserId", 42) returns every order whose toUserId is 42.
            return DbUtilDao.getDb().findAll(Selector.from(OrderBean.class).where(columnName, "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void deleteOrderById(long fromUserId) {
        try {
            // Deletes every order whose fromUserId matches, not just one. These are the same rows
            // that deletePassengerOrderById removes.
            DbUtilDao.getDb().delete(OrderBean.class,WhereBuilder.b("fromUserId", "=", fromUserId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deletePassengerOrderById(long fromUserId) {
        try {
            DbUtilDao.getDb().delete(OrderBean.class,WhereBuilder.b("fromUserId", "=", fromUserId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteDriverOrderById(long toUserId) {
        try {
            DbUtilDao.getDb().delete(OrderBean.class,WhereBuilder.b("toUserId", "=", toUserId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveOrder(OrderBean bean){
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveOrderList(List<OrderBean> list){
        try {
            for(int i=0;i<list.size();i++){
            }
            // Saves the whole list in one saveAll call. list must not be null, because list.size()
            // is read first.
            DbUtilDao.getDb().saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delOrder(long orderId){
        try {
            DbUtilDao.getDb().delete(OrderBean.class,WhereBuilder.b("orderId", "=", orderId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllData(){
        try {
            // Empties the order table for all users.
            DbUtilDao.getDb().deleteAll(OrderBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateOrderState(OrderBean bean){
        try {
            // Writes only the state column onto the rows whose orderId equals bean's.
            DbUtilDao.getDb().update(bean, WhereBuilder.b("orderId", "=", bean.getOrderId()),"state");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateOrder(OrderBean bean){
        try {
            // Writes every mapped column of bean onto the rows whose orderId equals bean's.
            DbUtilDao.getDb().update(bean, WhereBuilder.b("orderId", "=", bean.getOrderId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //获取完成的订单
    public List<OrderBean> getFinishedOrders(long userId, String userColumn){
        try {
            // Returns the orders of userId, matched through userColumn, whose state is 62, 71, 110
            // or 100. They are sorted ascending by the time column.
            return DbUtilDao.getDb().findAll(Selector.from(OrderBean.class).where("state","in",new int[]{62,71,110,100}).and(WhereBuilder.b(userColumn, "=",userId)).orderBy("time"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new LinkedList<>();
    }

    public List<OrderBean> getUnFinishedOrders(long userId, String userColumn){
        try {
            // Uses the nine unfinished state codes. A state in neither this set nor the finished
            // set is returned by neither query.
            return DbUtilDao.getDb().findAll(Selector.from(OrderBean.class).where("state", "in", new int[]{2, 10, 11, 12, 20, 30, 60, 61, 63}).and(WhereBuilder.b(userColumn, "=", userId)).orderBy("time"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new LinkedList<>();
    }

    //获取当前的未完成订单
    public List<OrderBean> getCurrentUnFinishedOrder(long userId, String userColumn){
        try {
            // Same filter as getUnFinishedOrders, narrowed further to orderType 0, so orders of
            // any other type are left out.
            return DbUtilDao.getDb().findAll(Selector.from(OrderBean.class).where("state", "in", new int[]{2, 10, 11, 12, 20, 30, 60, 61, 63}).and(WhereBuilder.b(userColumn, "=", userId)).and("orderType", "=", 0).orderBy("time"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new LinkedList<>();
    }

    public OrderBean getOrderById(long orderId,long userId){
        try {
            // The UI side chooses the ownership column: in the driver UI userId is compared with
            // toUserId, otherwise with fromUserId. The same orderId can therefore yield an order
            // on one side and null on the other.
            if (SettingUtil.getInstance().isDriverUI()){
                return DbUtilDao.getDb().findFirst(Selector.from(OrderBean.class).where(WhereBuilder.b("orderId", "=", orderId).and("toUserId", "=", userId)));
            }else {
                return DbUtilDao.getDb().findFirst(Selector.from(OrderBean.class).where(WhereBuilder.b("orderId", "=", orderId).and("fromUserId", "=", userId)));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public EvaBean getOrderEvaByOrderId(long orderId){
        try {
            // Evaluations are linked to orders through their oid column. Returns the first one for
            // orderId, or null.
            return DbUtilDao.getDb().findFirst(Selector.from(EvaBean.class).where("oid", "=", orderId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveOrderEva(EvaBean bean){
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
