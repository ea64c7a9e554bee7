/*
 * Reads and clears stored filters and the FilterSet rows that belong to them through filterId.
 */
package com.ib.xmlshop.data.repositories;

import com.ib.xmlshop.data.model.FilterSet;
import com.ib.xmlshop.data.model.Filters;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

public class FilterRepository {

    public static Filters getFiltersId(long filterId) {
        return new Select().from(Filters.class)
                .where(Condition.column("id").eq(filterId))
                .querySingle();
    }

    public static List<FilterSet> getFilterset(long filterId) {
        return new Select().from(FilterSet.class)
                .where(Condition.column("filterId").eq(filterId))
                .queryList();
    }

    /**
     * Deletes only the set rows of one filter; its Filters row stays.
     */
    public static void deleteFiltersSet(long filterId) {
        new Delete()
                .from(FilterSet.class)
                .where(Condition.column("filterId").eq(filterId))
                .query();
    }

    /**
     * Clears both tables together, so no set rows remain without their filter.
     */
    public static void cleanup() {
        Delete.table(Filters.class);
        Delete.table(FilterSet.class);
    }
}
