// Stands in for xUtils 2 DbModelSelector: a query for chosen columns of an entity's table, read as DbModel rows.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbModelSelector {
    private final Selector selector;
    private String[] columns;

    private DbModelSelector(Class<?> entityType) {
        selector = Selector.from(entityType);
    }

    public static DbModelSelector from(Class<?> entityType) {
        return new DbModelSelector(entityType);
    }

    public DbModelSelector where(String columnName, String op, Object value) {
        selector.where(columnName, op, value);
        return this;
    }

    public DbModelSelector and(String columnName, String op, Object value) {
        selector.and(columnName, op, value);
        return this;
    }

    public DbModelSelector orderBy(String columnName, boolean desc) {
        selector.orderBy(columnName, desc);
        return this;
    }

    public DbModelSelector select(String... columnExpressions) {
        columns = columnExpressions;
        return this;
    }

    public Class<?> getEntityType() {
        return selector.getEntityType();
    }

    public String toSql(int maxRows, List<Object> args) throws DbException {
        String list = null;
        if (columns != null && columns.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String column : columns) {
                sb.append(sb.length() == 0 ? "" : ", ").append(TableInfo.quote(column.trim()));
            }
            list = sb.toString();
        }
        return selector.toSql(list, maxRows, args);
    }
}
