// Stands in for xUtils 2 Selector: a query on an entity's table (where/and/or, order by, limit, offset) for DbUtils.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private final List<String> orderBy = new ArrayList<String>();
    private int limit;
    private int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        where = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        where().and(columnName, op, value);
        return this;
    }

    public Selector and(WhereBuilder whereBuilder) {
        where().append("AND", whereBuilder);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        where().or(columnName, op, value);
        return this;
    }

    public Selector or(WhereBuilder whereBuilder) {
        where().append("OR", whereBuilder);
        return this;
    }

    public Selector orderBy(String columnName) {
        orderBy.add(TableInfo.quote(columnName.trim()));
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(TableInfo.quote(columnName.trim()) + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT statement for the given column list (or *), at most maxRows rows when maxRows > 0; values go to args. */
    public String toSql(String columns, int maxRows, List<Object> args) throws DbException {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns == null ? "*" : columns)
                .append(" FROM ").append(TableInfo.quote(TableInfo.get(entityType).tableName));
        appendWhere(sql, args);
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < orderBy.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(orderBy.get(i));
            }
        }
        int rows = maxRows > 0 && (limit <= 0 || maxRows < limit) ? maxRows : limit;
        if (rows > 0 || offset > 0) {
            sql.append(" LIMIT ").append(rows > 0 ? rows : -1).append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }

    /** " WHERE ..." when there is a condition. */
    public void appendWhere(StringBuilder sql, List<Object> args) {
        if (where != null && !where.isEmpty()) {
            sql.append(" WHERE ");
            where.appendTo(sql, args);
        }
    }

    private WhereBuilder where() {
        if (where == null) {
            where = WhereBuilder.b();
        }
        return where;
    }
}
