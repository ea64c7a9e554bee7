// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

/**
 * A column name written into SQL as it is, such as `O`.`id`. Used on either side of a join
 * condition.
 */
public class ColumnAlias {

    private final String query;

    private ColumnAlias(String query) {
        this.query = query;
    }

    /**
     * Gives `tableName`.`columnName`.
     */
    public static ColumnAlias columnWithTable(String tableName, String columnName) {
        return new ColumnAlias(QueryBuilder.quote(tableName) + "." + QueryBuilder.quote(columnName));
    }

    public String getQuery() {
        return query;
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
