// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.sql.builder;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions of a WHERE clause for one model class (the class argument only fixes the type).
 * Conditions given to the constructor are joined with AND.
 */
public class ConditionQueryBuilder<ModelClass> {

    private final List<Condition> conditions = new ArrayList<>();

    private final List<String> separators = new ArrayList<>();

    public ConditionQueryBuilder(Class<ModelClass> table, Condition... conditions) {
        for (Condition condition : conditions) {
            and(condition);
        }
    }

    public ConditionQueryBuilder<ModelClass> and(Condition condition) {
        return add("AND", condition);
    }

    public ConditionQueryBuilder<ModelClass> or(Condition condition) {
        return add("OR", condition);
    }

    /**
     * Adds every condition of the other builder, keeping its separators; the first one is joined
     * with AND.
     */
    public ConditionQueryBuilder<ModelClass> putConditions(ConditionQueryBuilder<?> other) {
        for (int i = 0; i < other.conditions.size(); i++) {
            add(i == 0 ? "AND" : other.separators.get(i - 1), other.conditions.get(i));
        }
        return this;
    }

    private ConditionQueryBuilder<ModelClass> add(String separator, Condition condition) {
        if (!conditions.isEmpty()) {
            separators.add(separator);
        }
        conditions.add(condition);
        return this;
    }

    public int size() {
        return conditions.size();
    }

    public void appendConditionsToQuery(QueryBuilder queryBuilder) {
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                queryBuilder.append(" ").append(separators.get(i - 1)).append(" ");
            }
            conditions.get(i).appendConditionToQuery(queryBuilder);
        }
    }
}
