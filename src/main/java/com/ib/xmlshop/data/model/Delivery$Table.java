/*
 * Holds the delivery table's name and column names as string constants, which Delivery$Adapter
 * uses for ContentValues keys, cursor lookups and where-clauses. Each value must match the
 * spelling in the adapter's CREATE TABLE query.
 */
package com.ib.xmlshop.data.model;

public final class Delivery$Table {

    public static final String TABLE_NAME = "delivery";

    public static final String GUID = "GUID";

    public static final String ID = "id";

    public static final String DELIVERYNAME = "deliveryName";

    public static final String DELIVERYPRICE = "deliveryPrice";

    public static final String DELIVERYFREE = "deliveryFree";

    public static final String DELIVERYSALE = "deliverySale";

    public static final String DELIVERYDISTANCEPRICE = "deliveryDistancePrice";

    public static final String DELIVERYDISTANCEMAX = "deliveryDistanceMax";

    public static final String DELIVERYDISCOUNT = "deliveryDiscount";

    public static final String DELIVERYOPTIONS = "deliveryOptions";

    public static final String NEEDS_ADDRESS = "needs_address";

}
