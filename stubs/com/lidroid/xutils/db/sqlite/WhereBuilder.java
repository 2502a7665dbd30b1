// Stands in for xUtils 2 WhereBuilder: builds a WHERE clause from (column, operator, value) terms joined by AND/OR,
// with the values as bound parameters ("in"/"not in" take arrays or collections, "between" two values, null means IS NULL).
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    /** Joins another builder's clause in parentheses. */
    WhereBuilder append(String connector, WhereBuilder other) {
        if (other != null && other.sql.length() > 0) {
            connect(connector);
            sql.append('(').append(other.sql).append(')');
            args.addAll(other.args);
        }
        return this;
    }

    boolean isEmpty() {
        return sql.length() == 0;
    }

    /** Writes the clause (without WHERE) into out and its values into outArgs. */
    void appendTo(StringBuilder out, List<Object> outArgs) {
        out.append(sql);
        outArgs.addAll(args);
    }

    private void connect(String connector) {
        if (sql.length() > 0) {
            sql.append(' ').append(connector == null ? "AND" : connector).append(' ');
        }
    }

    private WhereBuilder append(String connector, String columnName, String op, Object value) {
        connect(connector);
        String operator = op == null ? "=" : op.trim();
        String upper = operator.toUpperCase();
        sql.append(TableInfo.quote(columnName.trim())).append(' ');
        if (value == null) {
            if ("=".equals(operator) || "==".equals(operator) || "IS".equals(upper)) {
                sql.append("IS NULL");
            } else if ("!=".equals(operator) || "<>".equals(operator) || "IS NOT".equals(upper)) {
                sql.append("IS NOT NULL");
            } else {
                sql.append(operator).append(" NULL");
            }
        } else if ("IN".equals(upper) || "NOT IN".equals(upper)) {
            List<Object> items = items(value);
            sql.append(upper).append(" (");
            for (int i = 0; i < items.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(TableInfo.toDbValue(items.get(i)));
            }
            sql.append(')');
        } else if ("BETWEEN".equals(upper) || "NOT BETWEEN".equals(upper)) {
            List<Object> items = items(value);
            if (items.size() != 2) {
                throw new IllegalArgumentException(op + " needs two values");
            }
            sql.append(upper).append(" ? AND ?");
            args.add(TableInfo.toDbValue(items.get(0)));
            args.add(TableInfo.toDbValue(items.get(1)));
        } else {
            sql.append(operator).append(" ?");
            args.add(TableInfo.toDbValue(value));
        }
        return this;
    }

    private static List<Object> items(Object value) {
        List<Object> list = new ArrayList<Object>();
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                list.add(item);
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }
}
