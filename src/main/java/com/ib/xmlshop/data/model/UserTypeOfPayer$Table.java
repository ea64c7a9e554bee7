/*
 * Column and table name strings shared by the adapter and the model's queries.
 */
package com.ib.xmlshop.data.model;

public final class UserTypeOfPayer$Table {
    public static final String ID = "id";
    public static final String NAME = "NAME";
    public static final String TABLE_NAME = "UserTypeOfPayer";
}
