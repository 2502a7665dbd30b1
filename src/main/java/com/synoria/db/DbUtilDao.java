/*
 * Owns the app's xUtils DbUtils handle and the schema upgrade path for it. getDb opens
 * "synoria.db" on first use with RELEASE_DB_VERSION and the upgrade listener, and the OperDb
 * classes here all go through that handle. When the stored version is older, the listener calls
 * updateDb for the affected bean classes. updateDb compares each class's fields with the table's
 * current columns and adds the missing ones, leaving existing rows in place.
 */
package com.synoria.db;

import android.database.Cursor;

import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.lvtusport.LvtuSportBean;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.NotificationBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbUtilDao {
	private static DbUtils db;
	/**
	 * Raising this number sends an existing database through onUpgrade. Any table whose bean
	 * gained fields then needs an oldVersion branch there, or its new columns are never added.
	 */
	public final static int RELEASE_DB_VERSION = 6;
	
	public static DbUtils getDb() throws DbException {
		if (db == null) {
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(SynoriaApplication.getInstance());
			config.setDbUpgradeListener(dbUpgradeListener);
			config.setDbName("synoria.db");
			config.setDbVersion(RELEASE_DB_VERSION);
			
			db = DbUtils.create(config);
			db.configAllowTransaction(true);
		}
		return db;
	}
	
	private static DbUtils.DbUpgradeListener dbUpgradeListener = new DbUtils.DbUpgradeListener() {
		@Override
		public void onUpgrade(DbUtils utils, int oldVersion, int newVersion) {
			try {
				// Every branch from the old version onward runs, in order. Each branch only adds
				// missing columns to tables that already exist.
				if(oldVersion <= 1) {
					// Passing isSuper as true makes each call also add columns for fields declared
					// in the direct superclass.
					updateDb(utils, NotificationBean.class.getName(), true);
					updateDb(utils, MomentBean.class.getName(), true);
					updateDb(utils, ChatSessionBean.class.getName(), true);
					updateDb(utils, UserInfoBean.class.getName(), true);
				}if(oldVersion <= 2){
					updateDb(utils, UserInfoBean.class.getName(), true);
				}if(oldVersion <= 3){
					updateDb(utils, ContactBean.class.getName(), true);
				}if(oldVersion <= 4){
					updateDb(utils, CallCenterRoomBean.class.getName(), true);
				}if(oldVersion <= 5){
					updateDb(utils ,LvtuSportBean.class.getName(), true);
					updateDb(utils ,LvtuSportBean.HistorySportBean.class.getName(), true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public synchronized static void updateDb(DbUtils db, String fullName, boolean isSuper) {
		try {
			Class classBean = Class.forName(fullName);
			// Tables that do not exist yet are skipped; only existing tables are altered.
			if (db.tableIsExist(classBean)==false) return ;
			Field[] fields = classBean.getDeclaredFields();
			Field[] superFields = null;
			String sql = null;
			Cursor cursor = null;
			int colindex = 0;
			// The table name is the class name with dots as underscores, e.g.
			// com.synoria.map.bean.MomentBean becomes com_synoria_map_bean_MomentBean.
			String tablename = classBean.getName().replace(".", "_");
			List<String> attrList = new ArrayList<String>();
			// The query is read only for its column names, and the cursor is closed right after.
			sql = "select * from " + tablename;
			Debuglog.i("cursor", tablename+" 1");
			cursor = db.execQuery(sql);
			
			int colcount = cursor.getColumnCount();//表的列的个数
			for (colindex=0; colindex<colcount; colindex++) attrList.add(cursor.getColumnName(colindex));
			
			cursor.close();
			// Only one level of inheritance is examined; fields of the superclass's own parent are
			// not added.
			if (isSuper==true) {
				Class ASuper = classBean.getSuperclass();
				if (ASuper != null) superFields = ASuper.getDeclaredFields();
				if (superFields != null) {
					for (int n = 0; n < superFields.length; n++) {
						String attrName = superFields[n].getName();
						if (attrName.equals("serialVersionUID"))continue;
						String attrType = superFields[n].getType().toString();
						if (attrList.contains(attrName)==false) {
							try{
							// Field types map to SQLite types by their Class.toString text: String
							// becomes TEXT, and int, long and boolean become INTEGER. Any other
							// type, such as double or a nested object, gets no column.
							if (attrType.equals("class java.lang.String")) {
								db.execNonQuery("alter table "+tablename+" add "+attrName+" TEXT ");
							} else if (attrType.equals("int")||attrType.equals("long")||attrType.equals("boolean")) {
								db.execNonQuery("alter table "+tablename+" add "+attrName+" INTEGER ");
							}}catch(Exception e){Debuglog.i("cursor", fullName+" 2 "+e.toString());}
						}
					}
				}
			}
			if (fields != null) {
				for (int n = 0; n < fields.length; n++) {
					String attrName = fields[n].getName();
					if (attrName.equals("serialVersionUID"))continue;
					String attrType = fields[n].getType().toString();
					if (attrList.contains(attrName)==false) {
						// A failed ALTER is logged, and the loop goes on with the next field.
						try{
						if (attrType.equals("class java.lang.String")) {
							db.execNonQuery("alter table "+tablename+" add "+attrName+" TEXT ");
						}else if (attrType.equals("int")||attrType.equals("long")||attrType.equals("boolean")) {
							db.execNonQuery("alter table "+tablename+" add "+attrName+" INTEGER ");
						}}catch(Exception e){Debuglog.i("cursor", fullName+" 3 "+e.toString());}
					}
				}
			}
						
		} catch (Exception e) {
			// Any failure before the loops, such as an unknown class name, ends the whole call
			// with only a log entry. The number in each log message tells which step failed.
			Debuglog.i("cursor", fullName+" 1 "+e.toString());
		}
    }
}
