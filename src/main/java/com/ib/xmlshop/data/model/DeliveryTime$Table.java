/*
 * Holds the DeliveryTime table name and column names as constants, so queries can refer to columns
 * without retyping the strings; each value matches a column in DeliveryTime$Adapter's creation
 * query.
 */
package com.ib.xmlshop.data.model;

public final class DeliveryTime$Table {
    public static final String GUID = "GUID";
    public static final String TABLE_NAME = "DeliveryTime";
    public static final String ID = "id";
    public static final String DELIVERYID = "deliveryId";
    public static final String DELIVERYTIMEDELAY = "deliveryTimeDelay";
    public static final String DELIVERYTIMELASTORDER = "deliveryTimeLastOrder";
    public static final String DELIVERYFROMDAY = "deliveryFromDay";
    public static final String DELIVERYTODAY = "deliveryToDay";
    public static final String DELIVERYTIMEOPTIONS = "deliveryTimeOptions";
    public static final String DELIVERYHOLLYDAYS = "deliveryHollydays";
    
    public DeliveryTime$Table() {
        super();
    }
}
