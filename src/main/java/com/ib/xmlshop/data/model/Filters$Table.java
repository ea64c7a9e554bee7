/*
 * Holds the table name and the column names shared by Filters$Adapter, so its bindings, cursor
 * reads and conditions all refer to the same strings.
 */
package com.ib.xmlshop.data.model;

public final class Filters$Table {
        /**
         * The creation and insert queries in Filters$Adapter take their table name from this
         * value.
         */
        public static final String TABLE_NAME = "filters_v2";
        public static final String ID = "id";
        public static final String CATEGORYID = "categoryId";
        public static final String PARENT = "parent";
        public static final String MINPRICE = "minPrice";
        public static final String MAXPRICE = "maxPrice";
        public static final String SALE = "sale";
        public static final String SALESNOTES = "salesNotes";
        public static final String PRICEFILTER = "priceFilter";
        public static final String SALESNOTESLIST = "salesNotesList";
        public static final String PARAMETERFILTER = "parameterFilter";
        public static final String VENDOR = "vendor";
    }
