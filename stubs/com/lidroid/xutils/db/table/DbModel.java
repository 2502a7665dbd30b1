// Stands in for xUtils 2 DbModel: one row of a DbModelSelector query, its values by column name.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class DbModel {
    private final Map<String, String> values = new HashMap<String, String>();

    /** The cursor's current row. */
    public DbModel(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            values.put(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
        }
    }

    /** The column's value as an int (0 when null). */
    public int getInt(String columnName) {
        String value = values.get(columnName);
        return value == null ? 0 : (int) Double.parseDouble(value);
    }
}
