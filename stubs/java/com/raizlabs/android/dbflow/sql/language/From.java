// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The table part of a SELECT, DELETE or UPDATE: `table` [AS `alias`] [joins]. Rows are loaded
 * into ModelClass, the model of the first table.
 */
public class From<ModelClass> {

    private final Object statement;

    private final Class<ModelClass> table;

    private final Condition[] sets;

    private final List<Join<?, ModelClass>> joins = new ArrayList<>();

    private String alias;

    From(Object statement, Class<ModelClass> table) {
        this(statement, table, new Condition[0]);
    }

    From(Object statement, Class<ModelClass> table, Condition[] sets) {
        this.statement = statement;
        this.table = table;
        this.sets = sets;
    }

    public From<ModelClass> as(String alias) {
        this.alias = alias;
        return this;
    }

    public <JoinClass> Join<JoinClass, ModelClass> join(Class<JoinClass> table, Join.JoinType joinType) {
        Join<JoinClass, ModelClass> join = new Join<>(this, table, joinType);
        joins.add(join);
        return join;
    }

    public Where<ModelClass> where(Condition... conditions) {
        Where<ModelClass> where = new Where<>(this);
        for (Condition condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    public Where<ModelClass> where(ConditionQueryBuilder<ModelClass> conditionQueryBuilder) {
        return new Where<>(this).where(conditionQueryBuilder);
    }

    public Where<ModelClass> orderBy(String orderBy) {
        return new Where<>(this).orderBy(orderBy);
    }

    public Where<ModelClass> orderBy(boolean ascending, String... columns) {
        return new Where<>(this).orderBy(ascending, columns);
    }

    public Cursor query() {
        return new Where<>(this).query();
    }

    public List<ModelClass> queryList() {
        return new Where<>(this).queryList();
    }

    public ModelClass querySingle() {
        return new Where<>(this).querySingle();
    }

    Class<ModelClass> getTable() {
        return table;
    }

    boolean isSelect() {
        return statement instanceof Select;
    }

    boolean isSelectCount() {
        return statement instanceof Select && ((Select) statement).isCount();
    }

    /**
     * Writes everything before WHERE.
     */
    void appendStatement(QueryBuilder queryBuilder) {
        String tableName = FlowManager.getModelAdapter(table).getTableName();
        if (statement instanceof Select) {
            ((Select) statement).appendSelect(queryBuilder);
            queryBuilder.append(" FROM ").appendQuoted(tableName);
            if (alias != null) {
                queryBuilder.append(" AS ").appendQuoted(alias);
            }
            for (Join<?, ModelClass> join : joins) {
                join.appendJoin(queryBuilder);
            }
        } else if (statement instanceof Delete) {
            queryBuilder.append("DELETE FROM ").appendQuoted(tableName);
        } else {
            queryBuilder.append("UPDATE ").appendQuoted(tableName).append(" SET ");
            for (int i = 0; i < sets.length; i++) {
                if (i > 0) {
                    queryBuilder.append(", ");
                }
                sets[i].appendConditionToQuery(queryBuilder);
            }
        }
    }
}
