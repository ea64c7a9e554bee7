// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * WHERE, GROUP BY, ORDER BY, LIMIT and OFFSET of a statement, and the methods that run it.
 * and()/or() join each new condition to the ones before it, without brackets.
 */
public class Where<ModelClass> {

    private final From<ModelClass> from;

    private final ConditionQueryBuilder<ModelClass> conditions;

    private String groupBy;

    private String orderBy;

    private Object limit;

    private Object offset;

    Where(From<ModelClass> from) {
        this.from = from;
        this.conditions = new ConditionQueryBuilder<>(from.getTable());
    }

    public Where<ModelClass> where(ConditionQueryBuilder<ModelClass> conditionQueryBuilder) {
        conditions.putConditions(conditionQueryBuilder);
        return this;
    }

    public Where<ModelClass> and(Condition condition) {
        conditions.and(condition);
        return this;
    }

    public Where<ModelClass> or(Condition condition) {
        conditions.or(condition);
        return this;
    }

    public Where<ModelClass> groupBy(String... columns) {
        groupBy = joinQuoted(columns);
        return this;
    }

    /**
     * The text is used as it is, so it may hold several terms, functions or ASC/DESC.
     */
    public Where<ModelClass> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public Where<ModelClass> orderBy(boolean ascending, String... columns) {
        orderBy = joinQuoted(columns) + (ascending ? " ASC" : " DESC");
        return this;
    }

    public Where<ModelClass> limit(Object limit) {
        this.limit = limit;
        return this;
    }

    public Where<ModelClass> offset(Object offset) {
        this.offset = offset;
        return this;
    }

    /**
     * Runs the statement. A SELECT returns its cursor, which the caller closes; DELETE and
     * UPDATE return null.
     */
    public Cursor query() {
        QueryBuilder queryBuilder = build();
        SQLiteDatabase db = database();
        if (from.isSelect()) {
            return queryBuilder.query(db);
        }
        queryBuilder.execute(db);
        return null;
    }

    public void queryClose() {
        Cursor cursor = query();
        if (cursor != null) {
            cursor.close();
        }
    }

    public List<ModelClass> queryList() {
        ModelAdapter<ModelClass> adapter = FlowManager.getModelAdapter(from.getTable());
        List<ModelClass> list = new ArrayList<>();
        Cursor cursor = query();
        try {
            while (cursor.moveToNext()) {
                ModelClass model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The first row, or null when there is none. Without an explicit limit the query gets LIMIT 1.
     */
    public ModelClass querySingle() {
        if (limit == null) {
            limit = 1;
        }
        ModelAdapter<ModelClass> adapter = FlowManager.getModelAdapter(from.getTable());
        Cursor cursor = query();
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ModelClass model = adapter.newInstance();
            adapter.loadFromCursor(cursor, model);
            return model;
        } finally {
            cursor.close();
        }
    }

    /**
     * For new Select().count()... the value of that COUNT; for any other SELECT the number of rows
     * it returns.
     */
    public long count() {
        QueryBuilder queryBuilder;
        if (from.isSelectCount()) {
            queryBuilder = build();
        } else {
            queryBuilder = new QueryBuilder().append("SELECT COUNT(*) FROM (");
            appendTo(queryBuilder);
            queryBuilder.append(")");
        }
        return queryBuilder.longForQuery(database());
    }

    public boolean hasData() {
        Cursor cursor = query();
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    private QueryBuilder build() {
        QueryBuilder queryBuilder = new QueryBuilder();
        appendTo(queryBuilder);
        return queryBuilder;
    }

    private void appendTo(QueryBuilder queryBuilder) {
        from.appendStatement(queryBuilder);
        if (conditions.size() > 0) {
            queryBuilder.append(" WHERE ");
            conditions.appendConditionsToQuery(queryBuilder);
        }
        if (groupBy != null) {
            queryBuilder.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            queryBuilder.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            queryBuilder.append(" LIMIT ").appendArg(limit);
        } else if (offset != null) {
            queryBuilder.append(" LIMIT -1");
        }
        if (offset != null) {
            queryBuilder.append(" OFFSET ").appendArg(offset);
        }
    }

    private SQLiteDatabase database() {
        return FlowManager.getDatabaseForTable(from.getTable()).getWritableDatabase();
    }

    private static String joinQuoted(String[] columns) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(QueryBuilder.quote(columns[i]));
        }
        return builder.toString();
    }
}
