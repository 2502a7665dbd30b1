// Stands in for xUtils 2's table mapping: an entity class's table (class name, dots as underscores), its id
// (the @Id field, else the field id or _id) and its columns (the other fields of storable types, by field name).
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<Class<?>, TableInfo>();

    public final String tableName;
    public final Field id;
    public final boolean autoIncrement;
    /** Every column but the id, by name. */
    public final Map<String, Field> columns;
    private final Class<?> type;

    private TableInfo(Class<?> type) throws DbException {
        this.type = type;
        tableName = type.getName().replace('.', '_');
        Map<String, Field> all = new LinkedHashMap<String, Field>();
        Field annotated = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || !storable(f.getType())) {
                    continue;
                }
                if (annotated == null && f.isAnnotationPresent(Id.class)) {
                    annotated = f;
                }
                if (!all.containsKey(f.getName())) {
                    f.setAccessible(true);
                    all.put(f.getName(), f);
                }
            }
        }
        Field idField = annotated != null ? annotated : all.containsKey("id") ? all.get("id") : all.get("_id");
        if (idField == null) {
            throw new DbException("no id field (@Id, id or _id) in " + type.getName());
        }
        id = idField;
        all.remove(idField.getName());
        columns = all;
        Class<?> t = idField.getType();
        autoIncrement = t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    public static TableInfo get(Class<?> type) throws DbException {
        TableInfo info = CACHE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    /** `name` quoted for SQL when it is a plain identifier (so a keyword can be a column); anything else as written. */
    public static String quote(String name) {
        return name.matches("[A-Za-z_][A-Za-z0-9_$]*") ? "`" + name + "`" : name;
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName)).append(" (");
        sql.append(quote(id.getName())).append(autoIncrement ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + sqlType(id.getType()) + " PRIMARY KEY");
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sql.append(", ").append(quote(e.getKey())).append(' ').append(sqlType(e.getValue().getType()));
        }
        return sql.append(')').toString();
    }

    /** The id's value, or null when an auto-increment id is still unset (0). */
    public Object getIdValue(Object entity) throws DbException {
        Object value = toDbValue(read(id, entity));
        if (autoIncrement && value instanceof Number && ((Number) value).longValue() == 0) {
            return null;
        }
        return value;
    }

    public void setIdValue(Object entity, long rowId) throws DbException {
        try {
            Class<?> t = id.getType();
            if (t == int.class || t == Integer.class) {
                id.set(entity, (int) rowId);
            } else {
                id.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public Object getColumnValue(Object entity, String column) throws DbException {
        Field f = column.equals(id.getName()) ? id : columns.get(column);
        if (f == null) {
            throw new DbException("no column " + column + " in " + type.getName());
        }
        return toDbValue(read(f, entity));
    }

    /** A new entity filled from the cursor's current row (columns the class lacks are ignored). */
    @SuppressWarnings("unchecked")
    public <T> T fromCursor(Cursor cursor) throws DbException {
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object entity = ctor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                Field f = name.equals(id.getName()) ? id : columns.get(name);
                if (f != null) {
                    setField(f, entity, cursor, i);
                }
            }
            return (T) entity;
        } catch (Exception e) {
            throw new DbException("cannot build " + type.getName() + " from a row", e);
        }
    }

    /** Values as SQLite keeps them: booleans as 1/0, dates as milliseconds, chars as numbers. */
    public static Object toDbValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character) {
            return (int) (Character) value;
        }
        return value;
    }

    /** Column names and values of an entity: the id first (unless skipId), then the other columns. */
    public List<Object[]> keyValues(Object entity, boolean skipId, String... only) throws DbException {
        List<Object[]> list = new ArrayList<Object[]>();
        if (!skipId) {
            list.add(new Object[]{id.getName(), getIdValue(entity)});
        }
        if (only != null && only.length > 0) {
            for (String name : only) {
                list.add(new Object[]{name, getColumnValue(entity, name)});
            }
        } else {
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                list.add(new Object[]{e.getKey(), toDbValue(read(e.getValue(), entity))});
            }
        }
        return list;
    }

    private static Object read(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void setField(Field f, Object entity, Cursor c, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            return;
        }
        if (t == int.class || t == Integer.class) {
            put(f, entity, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            put(f, entity, c.getLong(i));
        } else if (t == String.class) {
            put(f, entity, c.getString(i));
        } else if (t == boolean.class || t == Boolean.class) {
            put(f, entity, c.getInt(i) == 1);
        } else if (t == double.class || t == Double.class) {
            put(f, entity, c.getDouble(i));
        } else if (t == float.class || t == Float.class) {
            put(f, entity, c.getFloat(i));
        } else if (t == short.class || t == Short.class) {
            put(f, entity, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            put(f, entity, (byte) c.getInt(i));
        } else if (t == char.class || t == Character.class) {
            put(f, entity, (char) c.getInt(i));
        } else if (t == Date.class) {
            put(f, entity, new Date(c.getLong(i)));
        } else if (t == java.sql.Date.class) {
            put(f, entity, new java.sql.Date(c.getLong(i)));
        } else if (t == byte[].class) {
            put(f, entity, c.getBlob(i));
        }
    }

    /** Through the field's setter where the class has one (it may keep other fields in step), else the field. */
    private static void put(Field f, Object entity, Object value) throws IllegalAccessException {
        String name = f.getName();
        try {
            f.getDeclaringClass().getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), f.getType())
                    .invoke(entity, value);
        } catch (NoSuchMethodException e) {
            f.set(entity, value);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private static boolean storable(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class || t == Boolean.class
                || t == Double.class || t == Float.class || t == Short.class || t == Byte.class || t == Character.class
                || t == Date.class || t == java.sql.Date.class || t == byte[].class;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }
}
