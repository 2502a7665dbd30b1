/*
 * Keeps a running kilometre total in NavigationRecordBean rows looked up by countryId, through a
 * lazily created singleton. Both methods are synchronized, so the read and the write in
 * addKilometers are not interleaved with another call. Errors are printed, and the methods then
 * return 0.
 */
package com.synoria.db;

import com.synoria.map.bean.NavigationRecordBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class NavigationRecordOper {

	
	private NavigationRecordOper() {
    }

    private static NavigationRecordOper instance;

    public static NavigationRecordOper getInstance() {
        if (instance == null) {
            synchronized (NavigationRecordOper.class) {
                if (instance == null) {
                    instance = new NavigationRecordOper();
                }
            }
        }
        return instance;
    }
	
    public synchronized int getKilometersByCountryId(int countryId){
        NavigationRecordBean record;
        try {
            // Returns 0 when no row matches or the query fails.
            record=DbUtilDao.getDb().findFirst(Selector.from(NavigationRecordBean.class).where("countryId", "=", countryId));
            if(record!=null){
            	return record.getKilometers();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public synchronized int addKilometers(String countryId,int kilometers){
        NavigationRecordBean record = null;
        try {
            record=DbUtilDao.getDb().findFirst(Selector.from(NavigationRecordBean.class).where("countryId", "=", countryId));
        } catch (DbException e) {
            e.printStackTrace();
        }

        // When no row matches, a new record starts at the given kilometres.
        if(record==null){
        	record=new NavigationRecordBean();
        	record.setCountryId(0);
        	record.setKilometers(kilometers);
        }else{
        	// Once the stored total is above 100000, it is returned unchanged and nothing is added
        	// or saved: 100001 plus 50 still returns 100001, while 100000 plus 50 is saved as
        	// 100050.
        	if(record.getKilometers()>100000)
        	{
        		return record.getKilometers();
        	}
        	int mil = record.getKilometers();
        	int en = mil+kilometers;
        	record.setKilometers(en);
        }
        try {
			// Returns the saved total; on a save error the method returns 0, even though the
			// in-memory record holds the new sum.
			DbUtilDao.getDb().saveOrUpdate(record);
			return record.getKilometers();
		} catch (DbException e) {
			e.printStackTrace();
		}
        return 0;
    }

	
}
