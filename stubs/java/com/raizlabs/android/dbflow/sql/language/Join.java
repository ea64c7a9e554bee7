// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

/**
 * A JOIN of another model's table onto a From. on(..) ends it and returns the From.
 *
 * @param <JoinClass>  the joined model
 * @param <FromClass>  the model the query loads
 */
public class Join<JoinClass, FromClass> {

    public enum JoinType {
        INNER,
        LEFT
    }

    private final From<FromClass> from;

    private final Class<JoinClass> table;

    private final JoinType type;

    private String alias;

    private ConditionQueryBuilder<JoinClass> on;

    Join(From<FromClass> from, Class<JoinClass> table, JoinType type) {
        this.from = from;
        this.table = table;
        this.type = type;
    }

    public Join<JoinClass, FromClass> as(String alias) {
        this.alias = alias;
        return this;
    }

    public From<FromClass> on(Condition... conditions) {
        on = new ConditionQueryBuilder<>(table, conditions);
        return from;
    }

    void appendJoin(QueryBuilder queryBuilder) {
        queryBuilder.append(" ").append(type.name()).append(" JOIN ")
                .appendQuoted(FlowManager.getModelAdapter(table).getTableName());
        if (alias != null) {
            queryBuilder.append(" AS ").appendQuoted(alias);
        }
        if (on != null && on.size() > 0) {
            queryBuilder.append(" ON ");
            on.appendConditionsToQuery(queryBuilder);
        }
    }
}
