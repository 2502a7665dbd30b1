/*
 * Singleton wrapper around the shared DbUtils handle that saves, updates, deletes and queries
 * CustomerChatBean rows. insertCustomerChatMsg and updateChatMsg also send broadcasts carrying the
 * message so screens can refresh, and updateUnreadToRead sends a change notice. Every DbException
 * is printed and swallowed, so callers see null, false or 0 instead of an exception. Column names
 * are passed as strings and must match CustomerChatBean's columns.
 */
package com.dravifen.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dravifen.tablebean.CustomerChatBean;
import com.dravifen.utils.CustomerServiceConstant;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class CustomerServiceOperDb
{
    private static CustomerServiceOperDb _self;

    private CustomerServiceOperDb()
    {
    }

    public static CustomerServiceOperDb getInstance()
    {
        if (_self == null)
        {
            synchronized (CustomerServiceOperDb.class)
            {
                if (_self == null)
                {
                    _self = new CustomerServiceOperDb();
                }
            }
        }
        return _self;
    }

    /**
     * Stores the row and sends two broadcasts: an insert action with isSetSelected true, then the
     * general change notice. A DbException from the save skips both broadcasts.
     */
    public void insertCustomerChatMsg(Context context, CustomerChatBean msg)
    {
        try
        {
            DbUtilsDao.getDb(context).saveBindingId(msg);
            Intent intent = new Intent();
            intent.putExtra("isSetSelected", true);
            intent.setAction(CustomerServiceConstant.ACTION_INSERT_CUSTOM_SERVICE_MSG);
            intent.putExtra("msg", msg);
            context.sendBroadcast(intent);
            Intent changeIntent = new Intent();
            changeIntent.putExtra("isSetSelected", true);
            changeIntent.setAction(CustomerServiceConstant.DB_CUSTOMER_MSG_CHANGE);
            changeIntent.putExtra("msg", msg);
            context.sendBroadcast(changeIntent);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Saves the row without sending any broadcast.
     */
    public void insertCustomerChatMsgNoRefresh(Context context, CustomerChatBean msg)
    {
        try
        {
            DbUtilsDao.getDb(context).save(msg);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Updates the row matched by the bean's id. The per-message broadcast carries isSetSelected
     * false, while the change notice carries true.
     */
    public void updateChatMsg(Context context, CustomerChatBean msg)
    {
        try
        {
            DbUtilsDao.getDb(context).update(msg);
            Intent intent = new Intent();
            intent.putExtra("isSetSelected", false);
            intent.setAction(CustomerServiceConstant.ACTION_UPDATE_CUSTOM_SERVICE_MSG);
            intent.putExtra("msg", msg);
            context.sendBroadcast(intent);
            Intent changeIntent = new Intent();
            changeIntent.putExtra("isSetSelected", true);
            changeIntent.setAction(CustomerServiceConstant.DB_CUSTOMER_MSG_CHANGE);
            changeIntent.putExtra("msg", msg);
            context.sendBroadcast(changeIntent);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The throwaway bean carries only sendStatus, and the update writes just that column for the
     * row whose id equals msgId, leaving its other columns alone.
     */
    public void updateMessageState(Context context, int msgId,
            int messageState)
    {
        try
        {
            CustomerChatBean msg = new CustomerChatBean();
            msg.setSendStatus(messageState);
            DbUtilsDao.getDb(context).update(msg,
                    WhereBuilder.b("id", "=", msgId), "sendStatus");
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * synchronized only serializes callers of this method on the singleton. A database error
     * returns false, the same answer as no row found.
     */
    public synchronized boolean isExistChatMsgByMessageId(Context context,
            String messageId)
    {
        try
        {
            CustomerChatBean msg = (CustomerChatBean) DbUtilsDao
                    .getDb(context)
                    .findFirst(
                            Selector.from(CustomerChatBean.class).where(
                                    "messageId", "=", messageId));
            if (msg != null)
            {
                return true;
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the given bean's isReaded into every row with isComing=0 and isReaded=0; the bean's
     * id plays no part. For example, a bean with isReaded=1 marks all rows that findUnReadCount
     * counts.
     */
    public void updateUnreadToRead(Context context,
            CustomerChatBean customerChatBean)
    {
        try
        {
            DbUtilsDao.getDb(context).update(customerChatBean,
                    WhereBuilder.b("isComing", "=", 0)
                            .and("isReaded", "=", 0), "isReaded");
            Intent intent = new Intent();
            intent.setAction(CustomerServiceConstant.DB_CUSTOMER_MSG_CHANGE);
            context.sendBroadcast(intent);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * An orderBy flag of false sorts sortTime ascending. Returns null on a database error.
     */
    public List<CustomerChatBean> getChatRecordList(Context context)
    {
        try
        {
            return DbUtilsDao
                    .getDb(context)
                    .findAll(
                            Selector.from(CustomerChatBean.class).orderBy(
                                    "sortTime", false));
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Rows with isComing=1 and sendStatus=0; null on error.
     */
    public List<CustomerChatBean> findSendingMsg(Context context)
    {
        try
        {
            return DbUtilsDao
                    .getDb(context)
                    .findAll(Selector.from(CustomerChatBean.class)
                            .where("isComing", "=", 1).and("sendStatus", "=", 0));
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The table is created first so the raw query below cannot fail on a fresh database. The
     * result stays 0 when an error occurs.
     */
    public long getLastTime(Context context)
    {
        long serviceTime = 0;
        try
        {
            DbUtilsDao.getDb(context).createTableIfNotExist(
                    CustomerChatBean.class);
            // The table name is the class name with dots turned into underscores, e.g.
            // com.dravifen.tablebean.CustomerChatBean becomes
            // com_dravifen_tablebean_CustomerChatBean.
            String sql = "select min(serviceTime) from "
                    + CustomerChatBean.class.getName().replaceAll("\\.", "_")
                    + " where sendStatus=1";
            Cursor cursor = DbUtilsDao.getDb(context).execQuery(sql);
            if (cursor != null)
            {
                cursor.moveToFirst();
                serviceTime = cursor.getLong(0);
                cursor.close();
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return serviceTime;
    }

    /**
     * page is used directly as the row offset. For example, page=20 with pageCount=10 returns rows
     * 21 to 30 in ascending sortTime order.
     */
    public List<CustomerChatBean> getChatRecordListByPage(Context context,
            int page, int pageCount)
    {
        try
        {
            return DbUtilsDao
                    .getDb(context)
                    .findAll(
                            Selector.from(CustomerChatBean.class)
                                    .limit(pageCount).offset(page)
                                    .orderBy("sortTime", false));
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the row matching the bean, without a broadcast.
     */
    public void deleteMsg(Context context, CustomerChatBean msg)
    {
        try
        {
            DbUtilsDao.getDb(context).delete(msg);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes every row whose messageId equals the argument.
     */
    public void deleteMsgByMsgId(Context context, String messageID)
    {
        try
        {
            DbUtilsDao.getDb(context).delete(CustomerChatBean.class,
                    WhereBuilder.b("messageId", "=", messageID));
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Empties the whole message table.
     */
    public void deleteMsgs(Context context)
    {
        try
        {
            DbUtilsDao.getDb(context).deleteAll(CustomerChatBean.class);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same row update as updateChatMsg, but no broadcast is sent.
     */
    public void updateMsg(Context context, CustomerChatBean msg)
    {
        try
        {
            DbUtilsDao.getDb(context).update(msg);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The finally block closes the cursor whether the query succeeded or threw.
     */
    public long findUnReadCount(Context context)
    {
        Cursor cursor = null;

        long unReadCount = 0;
        try
        {
            DbUtilsDao.getDb(context).createTableIfNotExist(
                    CustomerChatBean.class);
            String sql = "select count(*) from "
                    + CustomerChatBean.class.getName().replaceAll("\\.", "_")
                    + " where isReaded=0 and isComing=0";

            cursor = DbUtilsDao.getDb(context).execQuery(sql);

            if (cursor != null)
            {
                cursor.moveToFirst();
                unReadCount = cursor.getLong(0);
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return unReadCount;
    }

    /**
     * Sorting with the descending flag set makes findFirst return the row with the largest
     * sortTime; the result is null on error.
     */
    public CustomerChatBean getLastMsg(Context context)
    {
        CustomerChatBean msg = null;
        try
        {
            msg = (CustomerChatBean) DbUtilsDao
                    .getDb(context)
                    .findFirst(
                            Selector.from(CustomerChatBean.class)
                                    .orderBy("sortTime", true));
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return msg;
    }
}
