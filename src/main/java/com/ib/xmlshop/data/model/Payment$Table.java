/*
 * Holds the payments table name and its column names as constants, shared with Payment$Adapter so
 * that the SQL and the Java code use one spelling.
 */
package com.ib.xmlshop.data.model;

/**
 * Keys table
 */
public final class Payment$Table {

    public static final String TABLE_NAME = "payments";

    public static final String ID = "id";

    public static final String PAYMENTS_ID = "payments_id";

    public static final String PAYMENTS_NAME = "payments_name";
    public static final String PAYMENTS_ONLINE = "payments_online";
    public static final String PAYMENTS_FREE = "payments_free";
    public static final String DESCRIPTION = "description";
}
