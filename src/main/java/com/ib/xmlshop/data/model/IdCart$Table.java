/*
 * Holds the table and column names of the IdCart table as constants, so that queries can refer to
 * columns without repeating literal strings.
 */
package com.ib.xmlshop.data.model;

public final class IdCart$Table {
    /**
     * Must stay equal to the table name in IdCart$Adapter's creation query.
     */
    public static final String TABLE_NAME = "IdCart";
    public static final String ID = "id";
    public static final String OFFERID = "offerId";
    public static final String CARTPRICE = "cartPrice";
    public static final String BASECARTPRICE = "baseCartPrice";
    public static final String SIZE = "size";
    public static final String PARAMS = "params";
    public static final String OFFEROPTION = "offerOption";
    public static final String COUNT = "count";
}
