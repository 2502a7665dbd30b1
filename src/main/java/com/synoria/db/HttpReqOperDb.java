/*
 * Keeps one row per request method name in the HttpReqCountBean table, holding a call count and a
 * total size, behind a lazily created singleton. Writes update the row matched by methodName or
 * insert a new one, and reads return null when nothing matches or the query fails. writeLog2Sd
 * reads every row back and sends the rows to the debug log as one text block. Every database error
 * is printed and swallowed, so callers see only null or no effect.
 */
package com.synoria.db;

import com.synoria.map.bean.HttpReqCountBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class HttpReqOperDb {
	
	private HttpReqOperDb() {
    }

    private static HttpReqOperDb instance;

    /**
     * Double-checked locking: the inner null test stops two threads that both passed the outer
     * test from each creating an instance.
     */
    public static HttpReqOperDb getInstance() {
        if (instance == null) {
            synchronized (HttpReqOperDb.class) {
                if (instance == null) {
                    instance = new HttpReqOperDb();
                }
            }
        }
        return instance;
    }
    public void saveOrUpdateHttpReqBean(HttpReqCountBean bean) {

    	try {
			// The lookup only chooses between update and save; the stored values always come from
			// bean, so an existing row takes the caller's count and size as they are.
			HttpReqCountBean httpReqCountBean = DbUtilDao.getDb().findFirst(Selector.from(HttpReqCountBean.class).where("methodName", "=", bean.getMethodName()));
			if(httpReqCountBean!=null)
			{
				DbUtilDao.getDb().update(bean, WhereBuilder.b("methodName", "=", bean.getMethodName()));
			}else
			{
				DbUtilDao.getDb().save(bean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
    }
    public HttpReqCountBean getHttpReqBean(String method) {

    	 try {
        	HttpReqCountBean httpReqCountBean = DbUtilDao.getDb().findFirst(Selector.from(HttpReqCountBean.class).where("methodName", "=", method));
    		if(httpReqCountBean!=null)
    			return httpReqCountBean;
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Reached both when no row has this method name and when the query throws.
		return null;
    }
    public List<HttpReqCountBean> getAllHttpReqCount() {

    	try {
   		  return DbUtilDao.getDb().findAll(Selector.from(HttpReqCountBean.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
    }
    
    public void delReqCountTab() {

    	try {
			DbUtilDao.getDb().deleteAll(HttpReqCountBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
    }

    /**
     * 把请求的次数，大小写到本地
     */
    public void writeLog2Sd() {

    	// Each row becomes one line such as "login,count:3,total:2048" between start and end
    	// markers; with no rows, or a failed query, nothing is logged.
    	List<HttpReqCountBean> httpDBs = getAllHttpReqCount();
        if (httpDBs != null && httpDBs.size() > 0) {
    		int mapSize = httpDBs.size();
    		StringBuffer sb = new StringBuffer();
    		sb.append("start-----------------------------------------start\r\n");
    		for (int i = 0; i < mapSize; i++) {
    			HttpReqCountBean hb = httpDBs.get(i);
    			sb.append(hb.getMethodName()+",count:"+hb.getCount()+",total:"+hb.getTotalSize()+"\r\n");
			}
    		sb.append("end------------------------------------------------end");
    		// The time and request count from SettingUtil follow the end marker directly, with no
    		// line break between them.
    		sb.append((SettingUtil.getInstance().getTime()+"&&&&&&&&&&&&&&&"+SettingUtil.getInstance().getReqCount()));
    		Tools.addDebuglog(sb.toString());
		}
    }
}
