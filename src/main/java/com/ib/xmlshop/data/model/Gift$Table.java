/*
 * Table and column names used by Gift$Adapter for its queries, bindings and cursor lookups.
 */
package com.ib.xmlshop.data.model;

public final class Gift$Table  {
        public static final String TABLE_NAME = "Gift";
        public static final String ID = "id";
        public static final String GIFTID = "giftId";
        public static final String MINPRICE = "minPrice";
        public static final String HEADER = "header";
    }
