/*
 * Names the SettingsJSON table and its two columns as constants for queries and the adapter.
 */
package com.ib.xmlshop.data.model;

/**
 * Keys table
 */
public final class SettingsJSON$Table {

    public static final String TABLE_NAME = "SettingsJSON";

    public static final String ID = "id";

    public static final String JSON = "JSON";
}
