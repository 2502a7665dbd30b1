/*
 * Builds eight SQLite tables holding place records with coordinates, trip entries, download
 * progress and GPS fixes. Android calls onCreate when the database file is first created and
 * onUpgrade when the stored version is lower than the one given to super. onUpgrade drops every
 * table named in dropTable and then runs the same createTables as a fresh install. As a result,
 * rows in those tables do not survive a version change.
 */
package com.synoria.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;

/**
 * Owns the schema of "synoria.db"; the version number passed to super decides when onUpgrade
 * runs.
 */
public class SynoriaOpenHelper extends SQLiteOpenHelper {

	/**
	 * Prefix for most of the tables. IF NOT EXISTS lets those CREATE statements run again without
	 * error when the table is already there.
	 */
	private String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
	
	public SynoriaOpenHelper() {

		// Takes the application-wide context from SynoriaApplication and supplies no cursor
		// factory.
		super(SynoriaApplication.getInstance(), "synoria.db", null, 30);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		// Falls back to the helper's own writable database when given none or a read-only one.
		if(db==null||db.isReadOnly()){
			db = this.getWritableDatabase();
		}

		// SQLite accepts type names such as varchar(50), float(10,8) and number and derives a
		// column affinity from them. The sizes in parentheses are not enforced.
		db.execSQL(new StringBuffer().append(CREATE_TABLE).append(Constant.TABLE_ADRESS_HISTORY_RECORD).append(" (")
				.append("id").append(" integer PRIMARY KEY AUTOINCREMENT, ")
				.append("sPlaceName").append(" varchar(50), ")
				.append("recordTime").append(" number, ")
				.append("pointx").append(" float(10,8), ")
				.append("pointy").append(" float(10,8), ")
				.append("m_poiType").append(" int(4), ")
				.append("m_PoiId").append(" int(4), ")
				.append("m_simpleName").append(" varchar(50), ")
				.append("sImageName").append(" varchar(30))").toString());

		db.execSQL(new StringBuffer().append(CREATE_TABLE).append(Constant.TABLE_POI_HISTORY_RECORD).append(" (")
				.append("id").append(" integer PRIMARY KEY AUTOINCREMENT, ")
				.append("nPoitype").append(" int(4), ")
				.append("recordTime").append(" varchar(10))").toString());

        // This statement and the next two use a plain CREATE TABLE without IF NOT EXISTS. Each
        // throws an SQLiteException if a table of that name already exists.
        db.execSQL(new StringBuffer().append("CREATE TABLE poi_trip_record").append("(").append("id").append(" INTEGER PRIMARY KEY").append(", ")
                .append("tPlaceName Text").append(", ").append("tripTime").append(" number)").toString());
		
		db.execSQL(new StringBuffer().append("CREATE TABLE poi_trip_detail_record").append("(").append("id").append(" INTEGER PRIMARY KEY").append(", ")
				.append("tdPlaceName Text").append(", ").append("tdStreet Text").append(",")
				.append("tdpointx Text").append(",").append("tdpointy Text").append(",")
				.append("tdParentID integer").append(",").append("tdRank integer")
				.append(",m_poiType integer").append(",m_PoiId integer")
				.append(",m_simpleName text").append(",m_nPicId integer").append(",m_strSummary text")
				.append(")").toString());

        db.execSQL("create table "+ Constant.TABLE_DOWNLOAD_DATA+" ("
                    +"id integer primary key"
                    +",cityId integer"
                    +",statePos integer"
                    +",countryPos integer"
                    +",cityPos integer"
                    +",downloadState integer"
                    +", completeSize integer"
                    +",totalSize integer"
                    +",title text)");

        db.execSQL(new StringBuffer().append(CREATE_TABLE).append(Constant.TABLE_FAVORITE).append(" (")
                .append("id").append(" integer PRIMARY KEY AUTOINCREMENT, ")
                .append("sPlaceName").append(" varchar(50), ")
                .append("recordTime").append(" number, ")
                .append("pointx").append(" float(10,8), ")
                .append("m_poiType").append(" int(4), ")
                .append("m_PoiId").append(" int(4), ")
                .append("m_simpleName").append(" varchar(50), ")
                .append("pointy").append(" float(10,8))").toString());

        db.execSQL(new StringBuffer().append(CREATE_TABLE).append(Constant.TABLE_COMMON_ADDR).append(" (")
                .append("id").append(" integer PRIMARY KEY AUTOINCREMENT, ")
                .append("sPlaceName").append(" varchar(50), ")
                .append("recordTime").append(" number, ").append("type").append(" int(4), ")
                .append("pointx").append(" float(10,8), ")
                .append("m_poiType").append(" int(4), ")
                .append("m_PoiId").append(" int(4), ")
                .append("m_simpleName").append(" varchar(50), ")
                .append("pointy").append(" float(10,8))").toString());

        db.execSQL(new StringBuffer().append(CREATE_TABLE).append(Constant.TABLE_GPS_DATA).append(" (")
                .append("id").append(" integer PRIMARY KEY AUTOINCREMENT, ")
                .append("bValid").append(" int, ").append("nTime").append(" int, ")
                .append("dAtl").append(" double, ").append("fSpeed").append(" float, ")
                .append("fheading").append(" float, ").append("dlat").append(" double, ")
                .append("dlong").append(" double, ").append("bNetworkPos").append(" int, ")
                .append("bBaiduNetworkPos").append(" int, ").append("nRadius").append(" int, ")
                .append("bMMValid").append(" int, ").append("fMMHeading").append(" float, ")
                .append("mapName").append(" char(100))").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Drops before recreating. oldVersion and newVersion are not consulted, so any upgrade
		// step discards the data in the listed tables and rebuilds the current schema.
		dropTable(db);
		createTables(db);
	}
	
	private synchronized void dropTable(SQLiteDatabase db){
		if(db==null||db.isReadOnly()){
			db = this.getWritableDatabase();
		}

		// IF EXISTS lets each drop succeed when the table is absent, for example history_record,
		// which createTables never creates.
		db.execSQL(getDropTableSql(Constant.TABLE_FAVORITE));
		db.execSQL(getDropTableSql(Constant.TABLE_COMMON_ADDR));
		db.execSQL(getDropTableSql(Constant.TABLE_ADRESS_HISTORY_RECORD));
		db.execSQL(getDropTableSql(Constant.TABLE_POI_HISTORY_RECORD));
		db.execSQL(getDropTableSql("history_record"));
		db.execSQL(getDropTableSql(Constant.TABLE_GPS_DATA));
        db.execSQL(getDropTableSql(Constant.TABLE_TRIP_RECORD));
		db.execSQL(getDropTableSql(Constant.TABLE_TRIP_DETAIL_RECORD));
        db.execSQL(getDropTableSql(Constant.TABLE_DOWNLOAD_DATA));
	}
	
	private String getDropTableSql(String tableName){
		return new StringBuffer().append("DROP TABLE IF EXISTS ").append(tableName).toString();
	}
}
