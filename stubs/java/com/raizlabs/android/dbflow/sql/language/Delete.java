// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.sql.language;

/**
 * Starts a DELETE. new Delete().from(X.class).where(..).query() deletes the matching rows;
 * without where() every row goes.
 */
public class Delete {

    public <ModelClass> From<ModelClass> from(Class<ModelClass> table) {
        return new From<>(this, table);
    }

    /**
     * Deletes every row of the model's table.
     */
    public static <ModelClass> void table(Class<ModelClass> table) {
        new Delete().from(table).query();
    }
}
