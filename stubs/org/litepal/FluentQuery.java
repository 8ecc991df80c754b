/*
 * Stand-in for LitePal's FluentQuery: a chained where/select/order/limit/offset query over one
 * model's table.
 */
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FluentQuery {

    private String[] conditions;
    private String[] columns;
    private String order;
    private String limit;
    private String offset;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    public FluentQuery order(String order) {
        this.order = order;
        return this;
    }

    public FluentQuery limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public FluentQuery offset(int offset) {
        this.offset = String.valueOf(offset);
        return this;
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public <T> List<T> find(Class<T> modelClass) {
        Table table = Table.of(modelClass);
        String lim = limit == null ? null : (offset == null ? limit : offset + "," + limit);
        String[] cols = columns;
        if (cols != null && !Arrays.asList(cols).contains("id")) {
            cols = Arrays.copyOf(cols, cols.length + 1);
            cols[cols.length - 1] = "id";
        }
        List<T> result = new ArrayList<>();
        try (Cursor c = LitePal.getDatabase().query(table.name, cols, clause(conditions), args(conditions),
                null, null, order, lim)) {
            while (c.moveToNext()) result.add(table.read(modelClass, c));
        }
        return result;
    }

    public <T> T findFirst(Class<T> modelClass) {
        String saved = limit;
        limit = "1";
        List<T> list = find(modelClass);
        limit = saved;
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        Table table = Table.of(modelClass);
        StringBuilder sql = new StringBuilder("select count(1) from ").append(table.name);
        String where = clause(conditions);
        if (where != null) sql.append(" where ").append(where);
        try (Cursor c = LitePal.getDatabase().rawQuery(sql.toString(), args(conditions))) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
