// Stand-in for DBFlow 2.x (com.raizlabs.android.dbflow), written for this project.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.builder.Condition;

/**
 * Starts an UPDATE. set(Condition.column("c").eq(v)) writes `c`=? for every row, or for the rows
 * chosen by a following where(..); queryClose() runs it.
 */
public class Update<ModelClass> {

    private final Class<ModelClass> table;

    public Update(Class<ModelClass> table) {
        this.table = table;
    }

    public Where<ModelClass> set(Condition... conditions) {
        return new Where<>(new From<>(this, table, conditions));
    }
}
