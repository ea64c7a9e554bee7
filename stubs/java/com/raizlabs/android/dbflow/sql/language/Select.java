// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

/**
 * Starts a SELECT. With no columns it selects *; count() turns the projection into COUNT(..),
 * and with distinct() into COUNT(DISTINCT ..).
 */
public class Select {

    private final String[] columns;

    private boolean distinct;

    private boolean count;

    public Select(String... columns) {
        this.columns = columns;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public Select count() {
        count = true;
        return this;
    }

    public <ModelClass> From<ModelClass> from(Class<ModelClass> table) {
        return new From<>(this, table);
    }

    boolean isCount() {
        return count;
    }

    void appendSelect(QueryBuilder queryBuilder) {
        queryBuilder.append("SELECT ");
        if (count) {
            queryBuilder.append("COUNT(");
            if (distinct && columns.length > 0) {
                queryBuilder.append("DISTINCT ");
            }
            appendColumns(queryBuilder);
            queryBuilder.append(")");
        } else {
            if (distinct) {
                queryBuilder.append("DISTINCT ");
            }
            appendColumns(queryBuilder);
        }
    }

    private void appendColumns(QueryBuilder queryBuilder) {
        if (columns.length == 0) {
            queryBuilder.append("*");
            return;
        }
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                queryBuilder.append(", ");
            }
            queryBuilder.appendQuoted(columns[i]);
        }
    }
}
