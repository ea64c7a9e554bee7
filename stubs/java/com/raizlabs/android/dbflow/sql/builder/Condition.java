// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.sql.builder;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.ColumnAlias;

import java.util.ArrayList;
import java.util.List;

/**
 * One column test such as `name` LIKE ?. The value is bound as an argument when the query runs;
 * a ColumnAlias value is written into the SQL instead, for join conditions like `O`.`id`=`C`.`offerId`.
 */
public class Condition {

    private final String column;

    private String operation;

    private Object value;

    private boolean valueSet;

    private Condition(String column) {
        this.column = column;
    }

    public static Condition column(String columnName) {
        return new Condition(QueryBuilder.quote(columnName));
    }

    public static Condition column(ColumnAlias columnAlias) {
        return new Condition(columnAlias.getQuery());
    }

    public Condition is(Object value) {
        return operation("=", value);
    }

    public Condition eq(Object value) {
        return is(value);
    }

    public Condition isNot(Object value) {
        return operation("!=", value);
    }

    public Condition like(String likeRegex) {
        return operation(" LIKE ", likeRegex);
    }

    public Condition greaterThan(Object value) {
        return operation(">", value);
    }

    public Condition lessThan(Object value) {
        return operation("<", value);
    }

    public Condition isNull() {
        operation = " IS NULL";
        valueSet = false;
        return this;
    }

    public Condition isNotNull() {
        operation = " IS NOT NULL";
        valueSet = false;
        return this;
    }

    private Condition operation(String operation, Object value) {
        this.operation = operation;
        this.value = value;
        this.valueSet = true;
        return this;
    }

    public void appendConditionToQuery(QueryBuilder queryBuilder) {
        queryBuilder.append(column).append(operation);
        if (valueSet) {
            if (value instanceof ColumnAlias) {
                queryBuilder.append(((ColumnAlias) value).getQuery());
            } else {
                // The value becomes a bound "?" argument here, whereas DBFlow 2.x writes the
                // converted value, quoted and escaped, straight into the SQL text.
                queryBuilder.appendArg(value);
            }
        }
    }

    /**
     * A bracketed group of conditions joined by AND/OR, for example
     * (`name` LIKE ? OR `vendor` LIKE ?). and() and or() add to this same group.
     */
    public static class CombinedCondition extends Condition {

        private final List<Condition> conditions = new ArrayList<>();

        private final List<String> separators = new ArrayList<>();

        private CombinedCondition() {
            super(null);
        }

        public static CombinedCondition begin(Condition condition) {
            CombinedCondition combined = new CombinedCondition();
            combined.conditions.add(condition);
            return combined;
        }

        public CombinedCondition and(Condition condition) {
            return add("AND", condition);
        }

        public CombinedCondition or(Condition condition) {
            return add("OR", condition);
        }

        private CombinedCondition add(String separator, Condition condition) {
            separators.add(separator);
            conditions.add(condition);
            return this;
        }

        @Override
        public void appendConditionToQuery(QueryBuilder queryBuilder) {
            queryBuilder.append("(");
            for (int i = 0; i < conditions.size(); i++) {
                if (i > 0) {
                    queryBuilder.append(" ").append(separators.get(i - 1)).append(" ");
                }
                conditions.get(i).appendConditionToQuery(queryBuilder);
            }
            queryBuilder.append(")");
        }
    }
}
