// Stands in for xUtils 2 DbUtils: an object store over android.database.sqlite. Each entity class is a table
// (see db.table.TableInfo); tables are made on first save; new SQL binds its values as parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private boolean allowTransaction;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /** Where the database lives: a name in the app's database folder, or an absolute path. */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void setDbName(String dbName) {
            if (dbName != null && dbName.length() > 0) {
                this.dbName = dbName;
            }
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    private DbUtils(DaoConfig config) throws DbException {
        try {
            if (config.dbName.startsWith("/")) {
                File file = new File(config.dbName);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                database = SQLiteDatabase.openOrCreateDatabase(file, null);
            } else {
                database = config.context.openOrCreateDatabase(config.dbName, 0, null);
            }
        } catch (RuntimeException e) {
            throw new DbException("cannot open " + config.dbName, e);
        }
    }

    /** One DbUtils per database name; a version change calls the upgrade listener, or, without one, drops every table. */
    public static synchronized DbUtils create(DaoConfig config) throws DbException {
        DbUtils db = INSTANCES.get(config.dbName);
        if (db == null) {
            db = new DbUtils(config);
            INSTANCES.put(config.dbName, db);
        }
        int oldVersion = db.database.getVersion();
        int newVersion = config.dbVersion;
        if (oldVersion != newVersion) {
            if (oldVersion != 0) {
                if (config.dbUpgradeListener != null) {
                    config.dbUpgradeListener.onUpgrade(db, oldVersion, newVersion);
                } else {
                    db.dropDb();
                }
            }
            db.database.setVersion(newVersion);
        }
        return db;
    }

    /** Whether writes of several rows run in one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    // ---- writes ----

    /** Inserts the entity (an auto-increment id is left to the database and not written back). */
    public void save(Object entity) throws DbException {
        begin();
        try {
            insert(entity, false);
            commit();
        } finally {
            end();
        }
    }

    /** Inserts the entity and writes the new auto-increment id into it; false if the insert failed. */
    public boolean saveBindingId(Object entity) throws DbException {
        begin();
        try {
            boolean saved = insert(entity, true);
            commit();
            return saved;
        } finally {
            end();
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                insert(entity, false);
            }
            commit();
        } finally {
            end();
        }
    }

    /** Replaces the row with the entity's id, or inserts (binding the new id) when an auto-increment id is unset. */
    public void saveOrUpdate(Object entity) throws DbException {
        begin();
        try {
            saveOrUpdateRow(entity);
            commit();
        } finally {
            end();
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                saveOrUpdateRow(entity);
            }
            commit();
        } finally {
            end();
        }
    }

    /** Writes the entity's columns (or only the named ones) into the row with its id. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        begin();
        try {
            updateRow(entity, null, updateColumnNames);
            commit();
        } finally {
            end();
        }
    }

    /** Writes the entity's columns (or only the named ones) into every row the condition matches. */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        begin();
        try {
            updateRow(entity, whereBuilder, updateColumnNames);
            commit();
        } finally {
            end();
        }
    }

    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        if (entities == null || entities.isEmpty() || !tableIsExist(entities.get(0).getClass())) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                updateRow(entity, null, updateColumnNames);
            }
            commit();
        } finally {
            end();
        }
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        TableInfo table = TableInfo.get(entity.getClass());
        deleteRows(entity.getClass(), WhereBuilder.b(table.id.getName(), "=", idOf(table, entity)));
    }

    /** Deletes the rows the condition matches (all rows when it is null). */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        deleteRows(entityType, whereBuilder);
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        deleteRows(entityType, WhereBuilder.b(TableInfo.get(entityType).id.getName(), "=", idValue));
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    /** Deletes the rows of these entities, by id. */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty() || !tableIsExist(entities.get(0).getClass())) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                TableInfo table = TableInfo.get(entity.getClass());
                deleteRows(entity.getClass(), WhereBuilder.b(table.id.getName(), "=", idOf(table, entity)));
            }
            commit();
        } finally {
            end();
        }
    }

    // ---- reads ----

    /** The entity with that id, or null. */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        return findFirst(Selector.from(entityType).where(TableInfo.get(entityType).id.getName(), "=", idValue));
    }

    /** The first row the selector finds, or null (also when the table doesn't exist yet). */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = find(selector, 1);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    /** Every row the selector finds; null when the table doesn't exist yet. */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return find(selector, 0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** The first row of the selected columns, or null. */
    public DbModel findDbModelFirst(DbModelSelector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        List<Object> args = new ArrayList<Object>();
        Cursor cursor = query(selector.toSql(1, args), args);
        try {
            return cursor.moveToFirst() ? new DbModel(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** How many rows the selector matches (0 when the table doesn't exist yet). */
    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return 0;
        }
        List<Object> args = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ")
                .append(TableInfo.quote(TableInfo.get(selector.getEntityType()).tableName));
        selector.appendWhere(sql, args);
        Cursor cursor = query(sql.toString(), args);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    // ---- tables and raw SQL ----

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        List<Object> args = new ArrayList<Object>();
        args.add(TableInfo.get(entityType).tableName);
        Cursor cursor = query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", args);
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        execNonQuery(TableInfo.get(entityType).createTableSql());
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS " + TableInfo.quote(TableInfo.get(entityType).tableName));
    }

    public void execNonQuery(String sql) throws DbException {
        exec(sql, new ArrayList<Object>());
    }

    /** Runs the query; the caller closes the cursor. */
    public Cursor execQuery(String sql) throws DbException {
        return query(sql, new ArrayList<Object>());
    }

    // ---- inner work ----

    private <T> List<T> find(Selector selector, int maxRows) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        TableInfo table = TableInfo.get(selector.getEntityType());
        List<Object> args = new ArrayList<Object>();
        Cursor cursor = query(selector.toSql(null, maxRows, args), args);
        try {
            List<T> list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                list.add(table.<T>fromCursor(cursor));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    private boolean insert(Object entity, boolean bindId) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        createTableIfNotExist(entity.getClass());
        List<Object[]> values = table.keyValues(entity, table.autoIncrement);
        long rowId = insertRow(table, values, "INSERT INTO ");
        if (rowId == -1) {
            return false;
        }
        if (bindId && table.autoIncrement) {
            table.setIdValue(entity, rowId);
        }
        return true;
    }

    private void saveOrUpdateRow(Object entity) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        if (table.autoIncrement && table.getIdValue(entity) == null) {
            insert(entity, true);
        } else {
            createTableIfNotExist(entity.getClass());
            insertRow(table, table.keyValues(entity, false), "REPLACE INTO ");
        }
    }

    private long insertRow(TableInfo table, List<Object[]> values, String verb) throws DbException {
        StringBuilder sql = new StringBuilder(verb).append(TableInfo.quote(table.tableName)).append(" (");
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Object[] kv : values) {
            sql.append(args.isEmpty() ? "" : ", ").append(TableInfo.quote((String) kv[0]));
            marks.append(args.isEmpty() ? "?" : ", ?");
            args.add(kv[1]);
        }
        if (args.isEmpty()) {
            sql.setLength(sql.length() - 2);
            sql.append(" DEFAULT VALUES");
        } else {
            sql.append(") VALUES (").append(marks).append(')');
        }
        try {
            SQLiteStatement statement = database.compileStatement(sql.toString());
            try {
                bind(statement, args);
                return statement.executeInsert();
            } finally {
                statement.close();
            }
        } catch (RuntimeException e) {
            throw new DbException(e.getMessage() + " in: " + sql, e);
        }
    }

    private void updateRow(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        WhereBuilder where = whereBuilder != null ? whereBuilder : WhereBuilder.b(table.id.getName(), "=", idOf(table, entity));
        List<Object[]> values = table.keyValues(entity, true, updateColumnNames);
        if (values.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(TableInfo.quote(table.tableName)).append(" SET ");
        List<Object> args = new ArrayList<Object>();
        for (Object[] kv : values) {
            sql.append(args.isEmpty() ? "" : ", ").append(TableInfo.quote((String) kv[0])).append(" = ?");
            args.add(kv[1]);
        }
        Selector.from(entity.getClass()).where(where).appendWhere(sql, args);
        exec(sql.toString(), args);
    }

    private void deleteRows(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(TableInfo.quote(TableInfo.get(entityType).tableName));
        List<Object> args = new ArrayList<Object>();
        Selector.from(entityType).where(whereBuilder).appendWhere(sql, args);
        exec(sql.toString(), args);
    }

    private static Object idOf(TableInfo table, Object entity) throws DbException {
        Object id = table.getIdValue(entity);
        if (id == null) {
            throw new DbException("the id of this " + entity.getClass().getSimpleName() + " is not set");
        }
        return id;
    }

    private void dropDb() throws DbException {
        Cursor cursor = query("SELECT name FROM sqlite_master WHERE type = 'table' AND name <> 'sqlite_sequence'"
                + " AND name <> 'android_metadata'", new ArrayList<Object>());
        List<String> names = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            execNonQuery("DROP TABLE IF EXISTS " + TableInfo.quote(name));
        }
    }

    private void exec(String sql, List<Object> args) throws DbException {
        try {
            database.execSQL(sql, args.toArray());
        } catch (RuntimeException e) {
            throw new DbException(e.getMessage() + " in: " + sql, e);
        }
    }

    /** A query with its values bound by type. */
    private Cursor query(String sql, final List<Object> args) throws DbException {
        try {
            return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    bind(query, args);
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sql, null, null);
        } catch (RuntimeException e) {
            throw new DbException(e.getMessage() + " in: " + sql, e);
        }
    }

    /** Binds values with their own types (numbers as numbers), not all as strings. */
    private static void bind(SQLiteProgram program, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            int index = i + 1;
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof Double || value instanceof Float) {
                program.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                program.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof byte[]) {
                program.bindBlob(index, (byte[]) value);
            } else {
                program.bindString(index, value.toString());
            }
        }
    }

    private void begin() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void commit() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }
}
